/*
 * Persists PLANTDEPARTMENT rows and answers the department lookups the server needs. The
 * constructor sets the CREATE, LOAD, STORE and REMOVE statements, and create, store and loadInfo
 * bind their parameters in those statements' order. Only the ID, system user and timestamp are
 * written. Every lookup goes through the private select helper, which binds long parameters by
 * position and returns departments holding only their ID. Lookups run on the caller's Transaction,
 * except loadAll, which borrows one from the session.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantDepartment extends PersistenceDelegate<PlantDepartment> implements IPDPlantDepartment {

	public PDPlantDepartment() {
		TABLENAME = "PLANTDEPARTMENT";
		TABLENAME_ID = "PLANTDEPARTMENT_ID";

		// getParams(3) supplies the three value slots that create binds: new ID, system user and
		// current time.
		CREATE = "insert into PLANTDEPARTMENT (plantdepartment_id, systemuser_id, timestamp) values (" + getParams(3) + ")";
		LOAD = "select plantdepartment_id from PLANTDEPARTMENT where plantdepartment_id = ? ";
		STORE = "update PLANTDEPARTMENT set systemuser_id = ?, timestamp = ? where plantdepartment_id = ? ";
		REMOVE = "delete from PLANTDEPARTMENT where plantdepartment_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PlantDepartment obj, long sysUserID) throws Exception {
		// The ID comes from getTableNextID before the insert. It is set on obj only after execute
		// succeeds, so a failed insert leaves obj's ID unchanged.
		long id = getTableNextID(conn, "PLANTDEPARTMENT");
		stmt.setLong(1, id);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PlantDepartment obj, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, obj.getID());
		// Zero updated rows means no department has this ID. That case is reported as an
		// SQLException carrying the vendor code NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PlantDepartment obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// This only checks that the row exists. LOAD selects just the ID, so no fields of obj
			// are filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Maps SelectionCriteria property names to columns qualified with the table name, as
	 * getCollection's query needs. Any other name gives null, and a null property throws
	 * NullPointerException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("plant")) {
			return "PLANTDEPARTMENT.PLANT_ID";
		} else if (property.equals("code")) {
			return "PLANTDEPARTMENT.CODE";
		}
		return null;
	}

	/**
	 * Binds params to placeholders 1 to n in order, so the varargs must match the statement's
	 * placeholder count and order. Only column 1 of each row is read, as the department ID.
	 * Failures while closing are also passed to the exception handler.
	 */
	private ArrayList<PlantDepartment> select(Transaction trans, String sqlStatement, long... params) throws ServerArchipelException {
		ArrayList<PlantDepartment> departments = new ArrayList<PlantDepartment>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				departments.add(new PlantDepartment(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return departments;
	}

	@Override
	public ArrayList<PlantDepartment> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantDepartment> departments = new ArrayList<PlantDepartment>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select PLANTDEPARTMENT.PLANTDEPARTMENT_ID from PLANTDEPARTMENT ";
			// With no criteria, getSQLWhere gives null and every department is returned. Variables
			// are bound only when a where clause was added, which keeps placeholders and bindings
			// in step.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by PLANTDEPARTMENT.CODE";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				departments.add(new PlantDepartment(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return departments;
	}

	@Override
	public ArrayList loadAll(long plantID) throws ServerArchipelException {
		// Borrows a transaction from the session for this one call. The finally block hands it
		// back even when loadAllForCombo fails.
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return loadAllForCombo(trans, plantID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList loadAllForCombo(Transaction trans, long plantID) throws ServerArchipelException {
		return select(trans, "select plantdepartment_id from PLANTDEPARTMENT where plant_id = ? order by code", plantID);
	}

	@Override
	public ArrayList getAllFromOtherPlants(Transaction trans, long plantID) throws ServerArchipelException {
		// Returns the departments of every plant except plantID, grouped by plant and then by
		// code.
		return select(trans, "select plantdepartment_id from PLANTDEPARTMENT where plant_id <> ? order by plant_id, code", plantID);
	}

	@Override
	public ArrayList loadAllWithBUCheck(Transaction trans) throws ServerArchipelException {
		// Returns the departments of all plants that have a business unit granted to the current
		// system user's user group. distinct removes repeats when several units share a plant.
		// plant_id and code are selected so the distinct query can order by them, but only the ID
		// is read.
		return select(trans, "select distinct pd.plantdepartment_id, pd.plant_id, pd.code from PLANTDEPARTMENT pd, BUSINESSUNIT b, "
				+ "BUSINESSUNITSPERUSERGROUP bb, SYSTEMUSER s where s.systemuser_id = ? and bb.usergroup_id = s.usergroup_id "
				+ "and b.businessunit_id = bb.businessunit_id and pd.plant_id = b.plant_id order by pd.plant_id, pd.code",
				trans.getSysUserID());
	}

	@Override
	public ArrayList getAllPlantDepartmentPerCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		// Returns the departments of the plant that the customer's default business unit belongs
		// to.
		return select(trans, "select pd.plantdepartment_id from PLANTDEPARTMENT pd, BUSINESSUNIT b, CUSTOMER c "
				+ "where c.customer_id = ? and b.businessunit_id = c.defaultbusinessunit_id and pd.plant_id = b.plant_id order by pd.code",
				customerID);
	}

	@Override
	public ArrayList getAllPlantDepForCustomersDefOrProcBU(Transaction trans, long customerID) throws ServerArchipelException {
		// Covers the plants of the customer's default business unit and of every process business
		// unit in CUSTOMERACTIVITIES. customerID is passed twice because each subquery has its own
		// placeholder.
		return select(trans, "select distinct pd.plantdepartment_id, pd.code from PLANTDEPARTMENT pd, BUSINESSUNIT b "
				+ "where pd.plant_id = b.plant_id and (b.businessunit_id in (select c.defaultbusinessunit_id from CUSTOMER c where c.customer_id = ?) "
				+ "or b.businessunit_id in (select ca.processbusinessunit_id from CUSTOMERACTIVITIES ca where ca.customer_id = ?)) order by pd.code",
				customerID, customerID);
	}

	@Override
	public PlantDepartment getDefaultPlantDepartment(Transaction trans, long plantID) throws ServerArchipelException {
		// The department with the lowest ID in the plant counts as the default. For IDs 12, 3 and
		// 7 the result is 3. The method returns null when the plant has no departments.
		ArrayList<PlantDepartment> departments = select(trans,
				"select plantdepartment_id from PLANTDEPARTMENT where plant_id = ? order by plantdepartment_id", plantID);
		return departments.isEmpty() ? null : departments.get(0);
	}

	@Override
	public long getPlantDepartmentForWorstation(Transaction trans, long plantID) throws ServerArchipelException {
		PlantDepartment department = getDefaultPlantDepartment(trans, plantID);
		// -1 stands for no department in the plant. Otherwise the result is the default
		// department's ID.
		return department == null ? -1 : department.getID();
	}
}
