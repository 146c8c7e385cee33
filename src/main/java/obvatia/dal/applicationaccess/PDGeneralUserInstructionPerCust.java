/*
 * Maps GENERALUSERINSTRUCTIONPERCUST rows, an instruction text tied to an optional customer, to
 * GeneralUserInstructionPerCust objects and back through JDBC. create, store and loadInfo run
 * statements prepared from the constructor's templates and share bindValues and readRow. select,
 * execute and getCollection prepare their own statements on the transaction's connection and
 * release them in close. remove builds on execute to delete a row only when it belongs to the
 * given customer.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.bl.customer.Customer;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralUserInstructionPerCust extends PersistenceDelegate<GeneralUserInstructionPerCust> implements IPDGeneralUserInstructionPerCust {

	private static final String FIELDS = "GENERALUSERINSTRUCTIONPERCUST_ID, CUSTOMER_ID, INSTRUCTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDGeneralUserInstructionPerCust() {
		TABLENAME = "GENERALUSERINSTRUCTIONPERCUST";
		TABLENAME_ID = "GENERALUSERINSTRUCTIONPERCUST_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into GENERALUSERINSTRUCTIONPERCUST (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID is written onto itself, so parameters 2 to 5 line up with CREATE and the key is
		// parameter 6.
		STORE = "update GENERALUSERINSTRUCTIONPERCUST set GENERALUSERINSTRUCTIONPERCUST_ID = ?, CUSTOMER_ID = ?, INSTRUCTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALUSERINSTRUCTIONPERCUST_ID = ?";
		LOAD = "select " + FIELDS + " from GENERALUSERINSTRUCTIONPERCUST where GENERALUSERINSTRUCTIONPERCUST_ID = ?";
		REMOVE = "delete from GENERALUSERINSTRUCTIONPERCUST where GENERALUSERINSTRUCTIONPERCUST_ID = ?";
	}

	protected void readRow(ResultSet rs, GeneralUserInstructionPerCust obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong gives 0 for a SQL NULL, so wasNull decides whether the customer is null.
		long customerID = rs.getLong(2);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		obj.setInstruction(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	private void bindValues(PreparedStatement stmt, GeneralUserInstructionPerCust obj, long sysUserID, Timestamp now) throws SQLException {
		// A missing customer is bound as a NUMERIC NULL; callers bind the ID and the update key.
		if (obj.getCustomer() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getCustomer().getID());
		}
		stmt.setString(3, obj.getInstruction());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralUserInstructionPerCust obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GENERALUSERINSTRUCTIONPERCUST");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// Set only after execute succeeds, so a failed insert leaves obj as it was.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, GeneralUserInstructionPerCust obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// An update matching no row raises NO_DATA_FOUND and leaves obj's audit fields unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, GeneralUserInstructionPerCust obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// Only the result set is closed here; the statement belongs to the caller.
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<GeneralUserInstructionPerCust> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<GeneralUserInstructionPerCust> result = new ArrayList<GeneralUserInstructionPerCust>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// where is appended unchanged, and params bind in order from position 1; with a null
			// where, every row comes back ordered by ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from GENERALUSERINSTRUCTIONPERCUST" + (where == null ? "" : " where " + where) + " order by GENERALUSERINSTRUCTIONPERCUST_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstructionPerCust obj = new GeneralUserInstructionPerCust();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// If handle returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns the affected row count; when handle returns after an SQLException, it returns 0,
	 * which remove treats as no row found.
	 */
	protected int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
		return 0;
	}

	/**
	 * Closes the result set first, then the statement; a close SQLException is caught and passed
	 * to handleWithLogOnly.
	 */
	protected static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// The lookup is case-insensitive: "Customer" maps to CUSTOMER_ID and "Instruction" to
		// INSTRUCTION, while other names give null.
		switch (property.toLowerCase()) {
			case "customer":
				return "CUSTOMER_ID";
			case "instruction":
				return "INSTRUCTION";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<GeneralUserInstructionPerCust> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GeneralUserInstructionPerCust> result = new ArrayList<GeneralUserInstructionPerCust>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from GENERALUSERINSTRUCTIONPERCUST";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by GENERALUSERINSTRUCTIONPERCUST_ID");
			// Without a where clause there are no placeholders to bind.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstructionPerCust obj = new GeneralUserInstructionPerCust();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public void remove(Transaction trans, long generalUserInstructionID, long customerID) throws ServerArchipelException {
		// Both the row ID and the customer must match, so ID 7 with another customer's ID deletes
		// nothing. Zero deleted rows is reported through handle as NO_DATA_FOUND, which also
		// happens after a failed execute whose handle returned.
		if (execute(trans, "delete from GENERALUSERINSTRUCTIONPERCUST where GENERALUSERINSTRUCTIONPERCUST_ID = ? and CUSTOMER_ID = ?",
				Long.valueOf(generalUserInstructionID), Long.valueOf(customerID)) == 0) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}
}
