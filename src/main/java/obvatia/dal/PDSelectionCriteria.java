/*
 * Loads, lists, converts and removes saved selection criteria but never inserts or updates them,
 * so create, store and getCollection throw UnsupportedOperationException. Every criteria query
 * reads the FIELDS columns and fills the object through readRow. Removing one criteria deletes its
 * condition rows first through the remove hook, and removing a system user's records also deletes
 * conditions before criteria. convertSelectionCriteria gets and commits its own transaction; the
 * other queries use the caller's.
 */
package obvatia.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Selection criteria saved per grid (SELECTIONCRITERIA, one SELECTIONCONDITION row per
 * condition). A converted criteria has been turned into a grid view and is not offered again.
 */
@Repository
public class PDSelectionCriteria extends PersistenceDelegate<SelectionCriteria> implements IPDSelectionCriteria {

	/**
	 * readRow reads these columns by position, 1 to 5, so any change to this list must match
	 * readRow.
	 */
	private static final String FIELDS = "SELECTIONCRITERIA_ID, NAME, ISGLOBAL, SYSTEMUSER_ID, TIMESTAMP";

	public PDSelectionCriteria() {
		// Set for the inherited generic load and remove. Both LOAD and REMOVE bind the criteria id
		// at parameter 1.
		TABLENAME = "SELECTIONCRITERIA";
		TABLENAME_ID = "SELECTIONCRITERIA_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SELECTIONCRITERIA where SELECTIONCRITERIA_ID = ?";
		REMOVE = "delete from SELECTIONCRITERIA where SELECTIONCRITERIA_ID = ?";
	}

	private void readRow(ResultSet rs, SelectionCriteria obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setName(rs.getString(2));
		// ISGLOBAL is passed on as the raw string from the column.
		obj.setIsGlobal(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SelectionCriteria obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, SelectionCriteria obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SelectionCriteria obj) throws Exception {
		// Binds the id at parameter 1 of the statement the caller passes in.
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// A missing row is raised as an SQLException whose error code is
				// ExceptionHandlerServer.NO_DATA_FOUND, instead of leaving obj unchanged.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			// Closes only the result set; the statement belongs to the caller.
			rs.close();
		}
	}

	@Override
	protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
		// Condition rows go first so none are left for a criteria that is about to be deleted.
		removeRecords(trans, "SELECTIONCONDITION", "SELECTIONCRITERIA_ID", Long.valueOf(id));
	}

	@Override
	public ArrayList<SelectionCriteria> getSelectionCriteriasForGrid(Transaction trans, String gridName)
			throws ServerArchipelException {
		ArrayList<SelectionCriteria> result = new ArrayList<SelectionCriteria>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS
					+ " from SELECTIONCRITERIA where GRIDNAME = ? and CONVERTED = 'N' order by SELECTIONCRITERIA_ID");
			stmt.setString(1, gridName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SelectionCriteria sc = new SelectionCriteria();
				readRow(rs, sc);
				result.add(sc);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<SelectionCondition> getSelectionConditionsForSelectionCriteriaByID(Transaction trans,
			long selectionCriteriaID) throws ServerArchipelException {
		ArrayList<SelectionCondition> result = new ArrayList<SelectionCondition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Conditions come back in ascending SELECTIONCONDITION_ID order, with OPERATOR read as
			// an int.
			stmt = trans.getConnection().prepareStatement("select FIELD, OPERATOR, VALUE from SELECTIONCONDITION"
					+ " where SELECTIONCRITERIA_ID = ? order by SELECTIONCONDITION_ID");
			stmt.setLong(1, selectionCriteriaID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SelectionCondition condition = new SelectionCondition();
				condition.setField(rs.getString(1));
				condition.setOperator(rs.getInt(2));
				condition.setValue(rs.getString(3));
				result.add(condition);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public void convertSelectionCriteria(long selectionCriteriaID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			// Runs in its own transaction, apart from any caller's, and commits it. An id with no
			// row updates nothing and still commits.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			PreparedStatement stmt = trans.getConnection().prepareStatement(
					"update SELECTIONCRITERIA set CONVERTED = 'Y' where SELECTIONCRITERIA_ID = ?");
			try {
				stmt.setLong(1, selectionCriteriaID);
				stmt.executeUpdate();
			} finally {
				// The statement is closed before the commit.
				close(null, stmt);
			}
			trans.commit();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The transaction is released whether or not the update succeeded.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void removeRecordsForSystemUser(Transaction trans, long systemUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Conditions must go before their criteria. Once the criteria rows are gone, this
			// subquery finds no ids and those conditions would remain.
			stmt = trans.getConnection().prepareStatement("delete from SELECTIONCONDITION where SELECTIONCRITERIA_ID in"
					+ " (select SELECTIONCRITERIA_ID from SELECTIONCRITERIA where SYSTEMUSER_ID = ?)");
			stmt.setLong(1, systemUserID);
			stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
		// Deletes the user's criteria rows after their conditions.
		removeRecords(trans, "SELECTIONCRITERIA", "SYSTEMUSER_ID", Long.valueOf(systemUserID));
	}

	@Override
	public ArrayList<SelectionCriteria> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	private static void close(ResultSet rs, PreparedStatement stmt) {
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
}
