/*
 * Reads and writes EMPLOYEE rows and runs the employee lookups the plant layer needs. Single-row
 * create, store and loadInfo bind the statements built in the constructor. The list queries start
 * from SELECT, which yields ID, number and name, and several of them share queryEmployees, which
 * binds fixed parameters first and SelectionCriteria values after them. Methods taking a
 * Transaction use the caller's connection, while getAllEmployeesForPlant opens and releases its
 * own. On failure, the list queries pass the exception to ExceptionHandlerServer.handle and then
 * return what they built so far or a sentinel.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployee extends PersistenceDelegate<Employee> implements IPDEmployee {

	/**
	 * Ends with a space so callers can append where or other clauses directly. Both row mappers
	 * below read these three columns by position 1 to 3.
	 */
	private static final String SELECT = "select EMPLOYEE.EMPLOYEE_ID, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME from EMPLOYEE ";

	public PDEmployee() {
		TABLENAME = "EMPLOYEE";
		TABLENAME_ID = "EMPLOYEE_ID";

		CREATE = "insert into EMPLOYEE (employee_id, employeenumber, name, systemuser_id, timestamp) values (" + getParams(5) + ")";
		LOAD = "select employeenumber, name, systemuser_id, timestamp from EMPLOYEE where employee_id = ? ";
		STORE = "update EMPLOYEE set employeenumber = ?, name = ?, systemuser_id = ?, timestamp = ? where employee_id = ? ";
		REMOVE = "delete from EMPLOYEE where employee_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Employee obj, long sysUserID) throws Exception {
		// The ID is fetched first because it is both the first insert column and the return value.
		long id = getTableNextID(conn, "EMPLOYEE");
		// One now value is bound and also stored on obj, so the in-memory timestamp matches the
		// row exactly.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getEmployeeNumber());
		stmt.setString(3, obj.getName());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Employee obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getEmployeeNumber());
		stmt.setString(2, obj.getName());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.setLong(5, obj.getID());
		// No updated row means the employee ID is unknown. obj keeps its old user and timestamp
		// because the exception leaves before they are set.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Employee obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Positions follow the LOAD column list, which leaves out employee_id because obj
			// already carries it.
			obj.setEmployeeNumber(rs.getLong(1));
			obj.setName(rs.getString(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names used in selection criteria to qualified EMPLOYEE columns and returns
		// null for any other name.
		if (property.equals("plant")) {
			return "EMPLOYEE.PLANT_ID";
		} else if (property.equals("employeeNumber")) {
			return "EMPLOYEE.EMPLOYEENUMBER";
		} else if (property.equals("name")) {
			return "EMPLOYEE.NAME";
		} else if (property.equals("mobileDevice")) {
			return "EMPLOYEE.MOBILEDEVICE_ID";
		}
		return null;
	}

	@Override
	public ArrayList<Employee> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Employee> employees = new ArrayList<Employee>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// SELECT ends with a space, so the where clause appends directly. Binding is skipped
			// when there are no conditions, because the statement then has no placeholders.
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by EMPLOYEE.NAME";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Employee employee = new Employee(rs.getLong(1));
				employee.setEmployeeNumber(rs.getLong(2));
				employee.setName(rs.getString(3));
				employees.add(employee);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller gets whatever rows were read
			// before the failure.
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
		return employees;
	}

	@Override
	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Builds a single condition on the plant column and reuses the criteria overload.
		sc.addCondition("EMPLOYEE.PLANT_ID", 1, plantID, 9);
		return getAllEmployeesForPlant(sc);
	}

	@Override
	public ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		try {
			// A transaction is taken for the session and released in finally, so it is handed back
			// whether getCollection succeeds or throws.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return getCollection(trans, sc);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public Employee getEmployeeNameNumberDate(Transaction trans, long employeeID) throws ServerArchipelException {
		// Only the ID is set here; the inherited loadInfo overload fills in the rest.
		Employee employee = new Employee(employeeID);
		loadInfo(trans, employee);
		return employee;
	}

	@Override
	public ArrayList getRCDrivers(Transaction trans, long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException {
		// With includeWebServiceTransfer the parenthesised clause also admits employees flagged
		// WEBSERVICETRANSFER = 'Y'. With false it reduces to (EMPLOYEE.DRIVER = 'Y').
		String sql = SELECT + "where EMPLOYEE.PLANT_ID = ? and (EMPLOYEE.DRIVER = 'Y'"
				+ (includeWebServiceTransfer ? " or EMPLOYEE.WEBSERVICETRANSFER = 'Y'" : "") + ") order by EMPLOYEE.NAME";
		// plantID is the only parameter and no criteria are passed.
		return queryEmployees(trans, sql, null, plantID);
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean justCollectionResponsibles, boolean justDrivers)
			throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// where 1 = 1 lets every optional clause below start with and, whether or not criteria
		// exist.
		String sql = SELECT + "where 1 = 1";
		if (sqlWhere != null) {
			sql += " and " + sqlWhere;
		}
		if (justCollectionResponsibles) {
			sql += " and EMPLOYEE.COLLECTIONRESPONSIBLE = 'Y'";
		}
		if (justDrivers) {
			sql += " and EMPLOYEE.DRIVER = 'Y'";
		}
		sql += " order by EMPLOYEE.NAME";
		// Criteria are passed only when they produced a fragment, which matches whether any of
		// their placeholders are in the SQL.
		return queryEmployees(trans, sql, sqlWhere != null ? sc : null);
	}

	@Override
	public ArrayList getCollectionForSearchField(Transaction trans, SelectionCriteria sc, String dialogCode) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		String sql = SELECT + "where exists (select 1 from EMPLOYEEFUNCTIONDIALOGS EFD, DIALOGS D"
				+ " where EFD.EMPLOYEEFUNCTION_ID = EMPLOYEE.EMPLOYEEFUNCTION_ID and EFD.DIALOG_ID = D.DIALOG_ID"
				+ " and EFD.ALLOWED = 'Y' and D.CODE = ?)";
		if (sqlWhere != null) {
			sql += " and " + sqlWhere;
		}
		sql += " order by EMPLOYEE.NAME";
		// dialogCode binds position 1 because its placeholder comes before the criteria fragment.
		// queryEmployees then binds the criteria from position 2.
		return queryEmployees(trans, sql, sqlWhere != null ? sc : null, dialogCode);
	}

	@Override
	public Plant getPlantForEmployeeAndWorkspot(Transaction trans, long plantID, long employeeNumber, int workspotType, long employeeID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With employeeID > 0 the employee is matched by ID, otherwise by employee number. The
			// order by puts the row for plantID first, and only the first row is read. Example:
			// rows for plants 3 and 7 with plantID 7 return plant 7.
			String sql = "select PLANT.PLANT_ID, PLANT.CODE, PLANT.NAME from EMPLOYEE, PLANT where EMPLOYEE.PLANT_ID = PLANT.PLANT_ID and "
					+ (employeeID > 0 ? "EMPLOYEE.EMPLOYEE_ID = ?" : "EMPLOYEE.EMPLOYEENUMBER = ?")
					+ " order by case when PLANT.PLANT_ID = ? then 0 else 1 end";
			stmt = trans.getConnection().prepareStatement(sql);
			// One position carries either the ID or the number, matching the clause chosen above.
			stmt.setLong(1, employeeID > 0 ? employeeID : employeeNumber);
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			Plant plant = new Plant(rs.getLong(1));
			plant.setCode(rs.getString(2));
			plant.setName(rs.getString(3));
			return plant;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		// Reached only when the handler returns without throwing.
		return null;
	}

	@Override
	public long checkEmployeeDialog(Transaction trans, String employeeNumber, long plantId, Date theDate, String dialogCode)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select EMPLOYEE.EMPLOYEE_ID from EMPLOYEE"
					+ " where EMPLOYEE.EMPLOYEENUMBER = ? and EMPLOYEE.PLANT_ID = ?"
					+ " and (EMPLOYEE.STARTDATE is null or EMPLOYEE.STARTDATE <= ?) and (EMPLOYEE.ENDDATE is null or EMPLOYEE.ENDDATE >= ?)"
					+ " and exists (select 1 from EMPLOYEEFUNCTIONDIALOGS EFD, DIALOGS D where EFD.EMPLOYEEFUNCTION_ID = EMPLOYEE.EMPLOYEEFUNCTION_ID"
					+ " and EFD.DIALOG_ID = D.DIALOG_ID and EFD.ALLOWED = 'Y' and D.CODE = ?)");
			// Trimmed before parsing, so " 42 " matches employee number 42. A non-numeric value
			// raises NumberFormatException and returns -1. A null value fails in trim and goes to
			// the general handler.
			stmt.setLong(1, Long.parseLong(employeeNumber.trim()));
			stmt.setLong(2, plantId);
			// One date bounds both start and end, so the employee must be employed on that day
			// inclusive. A null STARTDATE or ENDDATE leaves that side open.
			stmt.setDate(3, theDate);
			stmt.setDate(4, theDate);
			stmt.setString(5, dialogCode);
			rs = stmt.executeQuery();
			// Returns the first matching employee ID, or -1 when no employee of that number at
			// that plant is employed on the date with the dialog allowed.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (NumberFormatException e) {
			return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return -1;
	}

	/**
	 * params are bound with setObject from position 1, then doBindVariables continues at the next
	 * free index. Fixed placeholders must therefore appear in the SQL before the criteria
	 * fragment.
	 */
	private ArrayList<Employee> queryEmployees(Transaction trans, String sql, SelectionCriteria sc, Object... params)
			throws ServerArchipelException {
		ArrayList<Employee> employees = new ArrayList<Employee>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			int idx = 1;
			for (Object param : params) {
				stmt.setObject(idx++, param);
			}
			if (sc != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Employee employee = new Employee(rs.getLong(1));
				employee.setEmployeeNumber(rs.getLong(2));
				employee.setName(rs.getString(3));
				employees.add(employee);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return employees;
	}

	/**
	 * Closes the result set before its statement; a failure in either is passed to the handler.
	 */
	private void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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
}
