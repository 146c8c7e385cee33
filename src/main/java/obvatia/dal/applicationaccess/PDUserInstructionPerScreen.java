/*
 * Maps USERINSTRUCTIONPERSCREEN rows, which hold instruction text for a dialog name, with or
 * without a customer. In the queries a row whose customer is null applies to every customer.
 * Single rows use bindValues and readRow as in the other delegates. getCollection also takes a
 * "justFirstRecord" condition that limits the result to one row. getInstructionsPerScreen returns
 * instructions keyed by row ID; hasUserInstructionsDefinedForDialog calls it in check mode, and
 * isAutomaticDisplay runs its own query limited to automatic rows.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.bl.customer.Customer;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDUserInstructionPerScreen extends PersistenceDelegate<UserInstructionPerScreen> implements IPDUserInstructionPerScreen {

	/**
	 * Column order 1–7 here is the index order used by readRow, bindValues and CREATE.
	 */
	private static final String FIELDS = "USERINSTRUCTIONPERSCREEN_ID, CUSTOMER_ID, DIALOGNAME, INSTRUCTION, AUTOMATICDISPLAY, SYSTEMUSER_ID, TIMESTAMP";

	public PDUserInstructionPerScreen() {
		TABLENAME = "USERINSTRUCTIONPERSCREEN";
		TABLENAME_ID = "USERINSTRUCTIONPERSCREEN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into USERINSTRUCTIONPERSCREEN (" + FIELDS + ") values (" + getParams(7) + ")";
		// Parameter 8 is the key in the where clause, bound by store.
		STORE = "update USERINSTRUCTIONPERSCREEN set USERINSTRUCTIONPERSCREEN_ID = ?, CUSTOMER_ID = ?, DIALOGNAME = ?, INSTRUCTION = ?, AUTOMATICDISPLAY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERINSTRUCTIONPERSCREEN_ID = ?";
		LOAD = "select " + FIELDS + " from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?";
		REMOVE = "delete from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?";
	}

	protected void readRow(ResultSet rs, UserInstructionPerScreen obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// wasNull must follow this read at once: a null customer reads as 0 and means the row
		// applies to all customers.
		long customerID = rs.getLong(2);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		obj.setDialogName(rs.getString(3));
		obj.setInstruction(rs.getString(4));
		// Only "Y" means automatic display; NULL or any other text reads as false.
		obj.setAutomaticDisplay("Y".equals(rs.getString(5)));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Binds parameters 2–7 shared by CREATE and STORE; a missing customer is written as NUMERIC
	 * NULL.
	 */
	private void bindValues(PreparedStatement stmt, UserInstructionPerScreen obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getCustomer() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getCustomer().getID());
		}
		stmt.setString(3, obj.getDialogName());
		stmt.setString(4, obj.getInstruction());
		stmt.setString(5, obj.isAutomaticDisplay() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UserInstructionPerScreen obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "USERINSTRUCTIONPERSCREEN");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UserInstructionPerScreen obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Binds the key again for the where clause; a count of 0 below throws NO_DATA_FOUND.
		stmt.setLong(8, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UserInstructionPerScreen obj) throws Exception {
		stmt.setLong(1, obj.getID());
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

	protected ArrayList<UserInstructionPerScreen> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<UserInstructionPerScreen> result = new ArrayList<UserInstructionPerScreen>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from USERINSTRUCTIONPERSCREEN" + (where == null ? "" : " where " + where) + " order by USERINSTRUCTIONPERSCREEN_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserInstructionPerScreen obj = new UserInstructionPerScreen();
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

	/**
	 * Returns the affected row count, or 0 if handle returns after an SQLException.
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
		switch (property.toLowerCase()) {
			case "customer":
				return "CUSTOMER_ID";
			case "dialogname":
			// "code" is accepted as another name for DIALOGNAME.
			case "code":
				return "DIALOGNAME";
			case "instruction":
				return "INSTRUCTION";
			case "automaticdisplay":
				return "AUTOMATICDISPLAY";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<UserInstructionPerScreen> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UserInstructionPerScreen> result = new ArrayList<UserInstructionPerScreen>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean justFirstRecord = false;
		// The flag is removed from the caller's criteria before the where clause is built, so it
		// is never turned into a column condition. This changes sc itself, so the same object
		// reused later no longer carries the flag.
		if (sc != null && sc.getConditionForField("justFirstRecord") != null) {
			sc.removeCondition(sc.getConditionForField("justFirstRecord"));
			justFirstRecord = true;
		}
		try {
			String sql = "select " + FIELDS + " from USERINSTRUCTIONPERSCREEN";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by USERINSTRUCTIONPERSCREEN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserInstructionPerScreen obj = new UserInstructionPerScreen();
				readRow(rs, obj);
				result.add(obj);
				// With the flag set, the loop stops after the first row, which is the one with the
				// lowest ID because of the ordering.
				if (justFirstRecord) {
					break;
				}
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public HashMap getInstructionsPerScreen(Transaction trans, long customerID, String dialogName, boolean checkIfExists) throws ServerArchipelException {
		HashMap<Long, String> result = new HashMap<Long, String>();
		// Matches rows for this dialog that have no customer or this customer. For example,
		// customer 5 gets both global rows and rows of customer 5. Keys are row IDs, so no row is
		// lost, but HashMap iteration order is not ID order.
		for (UserInstructionPerScreen row : select(trans, "DIALOGNAME = ? and (CUSTOMER_ID is null or CUSTOMER_ID = ?)", dialogName, Long.valueOf(customerID))) {
			result.put(Long.valueOf(row.getID()), row.getInstruction());
			// In check mode the map holds at most one entry, which is enough for the existence
			// test below.
			if (checkIfExists) {
				break;
			}
		}
		return result;
	}

	@Override
	public boolean hasUserInstructionsDefinedForDialog(Transaction trans, long customerID, String dialogName) throws ServerArchipelException {
		return !getInstructionsPerScreen(trans, customerID, dialogName, true).isEmpty();
	}

	@Override
	public boolean isAutomaticDisplay(Transaction trans, Customer customer, String dialogName) throws ServerArchipelException {
		// With no customer, -1 is bound, so in practice only rows with a null customer can match.
		long customerID = customer == null ? -1L : customer.getID();
		// True if at least one matching row has AUTOMATICDISPLAY set to 'Y'.
		return !select(trans, "DIALOGNAME = ? and (CUSTOMER_ID is null or CUSTOMER_ID = ?) and AUTOMATICDISPLAY = 'Y'", dialogName, Long.valueOf(customerID)).isEmpty();
	}
}
