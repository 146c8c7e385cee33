/*
 * Persists WEBUser objects and answers the web-user queries: lookup by login name, users per
 * customer, the departments a user is limited to, phone id upkeep and the login data read into
 * LAWebUserDTO. Single-object loads use LOAD, which adds a tenth column, the plant's language,
 * while lists read only the nine TABLE_FIELDS columns through readRow. ACTIVE is held as the
 * strings Y and N. The private helpers prepare a statement on the transaction's connection, bind
 * by position, close what they opened and pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDWEBUser extends PersistenceDelegate<WEBUser> implements IPDWEBUser {

	public PDWEBUser() {
		TABLE_FIELDS = "WEBUSER_ID,LOGINNAME,LANGUAGE_ID,PLANT_ID,EMAILADDRESS,ACTIVE,PHONEID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WEBUSER (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		// The scalar subquery gives the language of the user's plant as column 10, NULL when
		// PLANT_ID is null or the plant has no language; only loadInfo reads it.
		LOAD = "select " + TABLE_FIELDS + ", (select p.LANGUAGE_ID from PLANT p where p.PLANT_ID = WEBUSER.PLANT_ID) from WEBUSER where WEBUSER_ID = ?";
		STORE = "update WEBUSER set LOGINNAME = ?, LANGUAGE_ID = ?, PLANT_ID = ?, EMAILADDRESS = ?, ACTIVE = ?, PHONEID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?";
		REMOVE = "delete from WEBUSER where WEBUSER_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WEBUser obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WEBUSER");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getLoginName());
		// Language and plant are optional: a null reference is written as SQL NULL, and readRow
		// turns NULL back into null.
		if (obj.getLanguage() != null) {
			stmt.setLong(3, obj.getLanguage().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getPlant() != null) {
			stmt.setLong(4, obj.getPlant().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setString(5, obj.getEmailAddress());
		stmt.setString(6, obj.isActive() ? "Y" : "N");
		stmt.setString(7, obj.getPhoneID());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WEBUser obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getLoginName());
		if (obj.getLanguage() != null) {
			stmt.setLong(2, obj.getLanguage().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getPlant() != null) {
			stmt.setLong(3, obj.getPlant().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setString(4, obj.getEmailAddress());
		stmt.setString(5, obj.isActive() ? "Y" : "N");
		stmt.setString(6, obj.getPhoneID());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(9, obj.getID());
		// Zero rows updated means the id no longer exists and is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WEBUser obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
			// wasNull refers to this getLong, so it must be checked before another column is read;
			// the plant language is attached only when the user has a plant and the subquery found
			// a language.
			long languageID = rs.getLong(10);
			if (obj.getPlant() != null && !rs.wasNull()) {
				obj.getPlant().setLanguage(new Language(languageID));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void readRow(ResultSet rs, WEBUser obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setLoginName(rs.getString(2));
		long languageID = rs.getLong(3);
		// getLong yields 0 for NULL; wasNull right after it keeps a missing language or plant as
		// null instead of an object with id 0.
		obj.setLanguage(rs.wasNull() ? null : new Language(languageID));
		long plantID = rs.getLong(4);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setEmailAddress(rs.getString(5));
		// Only the exact text Y reads as active; N, NULL or any other value gives false.
		obj.setActive("Y".equals(rs.getString(6)));
		obj.setPhoneID(rs.getString(7));
		obj.setSystemUserID(rs.getLong(8));
		obj.setTimestamp(rs.getTimestamp(9));
	}

	/**
	 * Users built here carry no plant language, since the select lists hold only the nine
	 * TABLE_FIELDS columns.
	 */
	private ArrayList<WEBUser> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<WEBUser> list = new ArrayList<WEBUser>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WEBUser obj = new WEBUser();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	@Override
	public ArrayList<WEBUser> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WEBUser> list = new ArrayList<WEBUser>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from WEBUSER ";
			// With no criteria the where clause is left out and all users are returned in id
			// order; variables are bound only when a where clause exists.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by WEBUSER_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WEBUser obj = new WEBUser();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	@Override
	public WEBUser getWEBUserByLoginName(Transaction trans, String loginName) throws ServerArchipelException {
		// The match ignores case on both sides, so ABC and abc are the same login; with no match
		// null is returned, and if several rows match, the first one returned wins.
		ArrayList<WEBUser> list = loadList(trans, "select " + TABLE_FIELDS + " from WEBUSER where upper(LOGINNAME) = upper(?)", loginName);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ArrayList getWebUsersPerCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		// Users linked to the customer through WEBUSERCUSTOMER, sorted by login name; readRow
		// needs the getTableFields list in TABLE_FIELDS order.
		return loadList(trans, "select " + getTableFields("WU") + " from WEBUSER WU, WEBUSERCUSTOMER WUC "
				+ "where WUC.WEBUSER_ID = WU.WEBUSER_ID and WUC.CUSTOMER_ID = ? order by WU.LOGINNAME", Long.valueOf(customerID));
	}

	/**
	 * The departments of the customer to which the web user is restricted; empty when the web user may see them all.
	 */
	@Override
	public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(Transaction trans, long webUserID, long customerID)
			throws ServerArchipelException {
		// A department is returned only when the user has a WEBUSERCUSTOMER link to this customer
		// and a WEBUSERDEPARTMENT row under that link.
		return loadDepartments(trans, "select DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.CUSTOMER_ID "
				+ "from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD, DEPARTMENT DEP "
				+ "where WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = ? and WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID "
				+ "and DEP.DEPARTMENT_ID = WUD.DEPARTMENT_ID order by DEP.DEPARTMENTNUMBER",
				Long.valueOf(webUserID), Long.valueOf(customerID));
	}

	@Override
	public boolean existsDepartmentsForWEBUserAndCustomer(Transaction trans, long webUserID, long customerID)
			throws ServerArchipelException {
		// Runs the full department query and tests whether it returned anything.
		return !getAllDepartmentsForWEBUserAndCustomer(trans, webUserID, customerID).isEmpty();
	}

	/**
	 * The departments the web user is restricted to, over all its customers.
	 */
	@Override
	public ArrayList getWebUserDepartments(Transaction trans, long webUserID) throws ServerArchipelException {
		// Sorting by customer and then number keeps each customer's departments together.
		return loadDepartments(trans, "select DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.CUSTOMER_ID "
				+ "from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD, DEPARTMENT DEP "
				+ "where WUC.WEBUSER_ID = ? and WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID "
				+ "and DEP.DEPARTMENT_ID = WUD.DEPARTMENT_ID order by DEP.CUSTOMER_ID, DEP.DEPARTMENTNUMBER", Long.valueOf(webUserID));
	}

	/**
	 * Sets (or with setPhoneID false clears) the phone id of the web user; with resetOthers the phone id is first taken
	 * from every other web user that has it.
	 */
	@Override
	public void updatePhoneId(Transaction trans, long webUserID, String phoneID, boolean setPhoneID, boolean resetOthers)
			throws ServerArchipelException {
		// One timestamp is shared by every update of this call, so all touched rows carry the same
		// time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Other users are cleared only for a non-null phoneID, and the WEBUSER_ID <> ? condition
		// keeps the target user out of that update.
		if (resetOthers && phoneID != null) {
			execute(trans, "update WEBUSER set PHONEID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PHONEID = ? and WEBUSER_ID <> ?",
					Long.valueOf(trans.getSysUserID()), now, phoneID, Long.valueOf(webUserID));
		}
		// A null phoneID always ends in the clearing branch, even when setPhoneID is true:
		// setPhoneID true with phoneID null clears this user's phone id and skips resetOthers.
		if (setPhoneID && phoneID != null) {
			execute(trans, "update WEBUSER set PHONEID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?", phoneID,
					Long.valueOf(trans.getSysUserID()), now, Long.valueOf(webUserID));
		} else {
			execute(trans, "update WEBUSER set PHONEID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?",
					Long.valueOf(trans.getSysUserID()), now, Long.valueOf(webUserID));
		}
	}

	/**
	 * The web user with this login name as the linen assistant sees it (id, encrypted password, flags); null if none.
	 */
	@Override
	public LAWebUserDTO getWebUserLALogin(Transaction trans, String loginName) throws ServerArchipelException {
		LAWebUserDTO dto = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// PASSWORD and READONLY are not in TABLE_FIELDS, so they are read only here and never
			// into WEBUser; the login match ignores case as in getWebUserByLoginName, and only the
			// first row is used.
			stmt = trans.getConnection().prepareStatement("select WEBUSER_ID, PASSWORD, ACTIVE, READONLY from WEBUSER where upper(LOGINNAME) = upper(?)");
			stmt.setString(1, loginName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				dto = new LAWebUserDTO();
				dto.setWebUserID(rs.getLong(1));
				dto.setPassword(rs.getString(2));
				dto.setActive("Y".equals(rs.getString(3)));
				dto.setReadOnly("Y".equals(rs.getString(4)));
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
		return dto;
	}

	private ArrayList<Department> loadDepartments(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Department> departments = new ArrayList<Department>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each department gets its id, number, description and a Customer holding only its
				// id.
				Department dep = new Department(rs.getLong(1));
				dep.setNumber(rs.getLong(2));
				dep.setDescription(rs.getString(3));
				dep.setCustomer(new Customer(rs.getLong(4)));
				departments.add(dep);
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

	/**
	 * Binds params to placeholders in order, returns the row count from executeUpdate and closes
	 * the statement in every case.
	 */
	private int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		int rows = 0;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rows = stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return rows;
	}
}
