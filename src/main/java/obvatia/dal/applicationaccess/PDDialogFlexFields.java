/*
 * Stores DialogFlexFields rows, each linking an entity id to an optional dialog. readRow and
 * bindValues share one positional layout: 1 id, 2 dialog, 3 entity, 4 user, 5 timestamp. create,
 * store and loadInfo rely on that layout. loadAll finds an entity's rows for a dialog given by its
 * code, through a join with DIALOGS. storeAll walks a changed list and sends each item to insert,
 * update or delete according to its db flag. removeAll deletes every row of one entity and dialog
 * id, and getCollection is not supported.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDialogFlexFields extends PersistenceDelegate<DialogFlexFields> implements IPDDialogFlexFields {

	/**
	 * The column order here fixes the parameter and column positions used by readRow and
	 * bindValues.
	 */
	private static final String FIELDS = "DIALOGFLEXFIELDS_ID, DIALOG_ID, ENTITY_ID, SYSTEMUSER_ID, TIMESTAMP";

	private String LOAD_ALL = null;
	private String REMOVE_ALL = null;

	public PDDialogFlexFields() {
		TABLENAME = "DIALOGFLEXFIELDS";
		TABLENAME_ID = "DIALOGFLEXFIELDS_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into DIALOGFLEXFIELDS (" + FIELDS + ") values (" + getParams(5) + ")";
		// The id column is set to itself as parameter 1, so bindValues can fill positions 2 to 5
		// for both insert and update; the where-clause id is parameter 6.
		STORE = "update DIALOGFLEXFIELDS set DIALOGFLEXFIELDS_ID = ?, DIALOG_ID = ?, ENTITY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOGFLEXFIELDS_ID = ?";
		LOAD = "select " + FIELDS + " from DIALOGFLEXFIELDS where DIALOGFLEXFIELDS_ID = ?";
		REMOVE = "delete from DIALOGFLEXFIELDS where DIALOGFLEXFIELDS_ID = ?";
		// Filters by dialog code rather than id by joining DIALOGS on DIALOG_ID, ordered by flex
		// field id.
		LOAD_ALL = "select f.DIALOGFLEXFIELDS_ID, f.DIALOG_ID, f.ENTITY_ID, f.SYSTEMUSER_ID, f.TIMESTAMP from DIALOGFLEXFIELDS f, DIALOGS d "
				+ "where d.DIALOG_ID = f.DIALOG_ID and f.ENTITY_ID = ? and d.CODE = ? order by f.DIALOGFLEXFIELDS_ID";
		REMOVE_ALL = "delete from DIALOGFLEXFIELDS where ENTITY_ID = ? and DIALOG_ID = ?";
	}

	private void readRow(ResultSet rs, DialogFlexFields obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long dialogID = rs.getLong(2);
		// getLong returns 0 for SQL NULL, so wasNull tells a missing dialog (null) from a real
		// one, which becomes a Dialogs holding only the id.
		obj.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		obj.setEntityID(rs.getLong(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Fills positions 2 to 5 only; the caller binds the id at 1 and, for an update, the where id
	 * at 6.
	 */
	private void bindValues(PreparedStatement stmt, DialogFlexFields obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getDialog() == null) {
			// With no dialog, the column is written as a NUMERIC null, which readRow turns back
			// into a null dialog.
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getDialog().getID());
		}
		stmt.setLong(3, obj.getEntityID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DialogFlexFields obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "DIALOGFLEXFIELDS");
		// One timestamp is both written to the row and copied onto the object, so the object
		// matches what was stored.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// Id, user and timestamp are put on the object only after the insert succeeded.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, DialogFlexFields obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Position 6 is the where-clause id; it holds the same value as position 1.
		stmt.setLong(6, obj.getID());
		// No updated row means the id is unknown, raised as NO_DATA_FOUND; the object keeps its
		// old user and timestamp.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DialogFlexFields obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// The result set is closed in finally, whether a row was found or NO_DATA_FOUND was
		// thrown.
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

	@Override
	public ArrayList loadAll(Transaction trans, long entityID, String dialogCode) throws ServerArchipelException {
		ArrayList<DialogFlexFields> result = new ArrayList<DialogFlexFields>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LOAD_ALL);
			stmt.setLong(1, entityID);
			stmt.setString(2, dialogCode);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DialogFlexFields obj = new DialogFlexFields();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// Only SQLExceptions go to the handler; the result and statement are still closed by
			// the finally block.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				// Failures while closing are passed to handleWithLogOnly rather than to handle.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return result;
	}

	@Override
	public void storeAll(Transaction trans, long entityID, ArrayList flexFields) throws ServerArchipelException {
		// A null list is a no-op.
		if (flexFields == null) {
			return;
		}
		for (Object o : flexFields) {
			DialogFlexFields dff = (DialogFlexFields) o;
			// Every item gets the given entity id before its operation, so new rows are stored
			// under that owner.
			dff.setEntityID(entityID);
			// 'I' inserts, 'U' updates and 'D' deletes by id; any other flag leaves the item
			// untouched.
			switch (dff.getDbFlag()) {
				case 'I':
					create(trans, dff);
					break;
				case 'U':
					store(trans, dff);
					break;
				case 'D':
					remove(trans, dff.getID());
					break;
				default:
					break;
			}
			// The flag is cleared after each item, so a second call does not repeat the change. If
			// an operation throws, that item and all later ones keep their flags.
			dff.setDbFlag(' ');
		}
	}

	@Override
	public void removeAll(Transaction trans, long entityID, long dialogID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(REMOVE_ALL);
			stmt.setLong(1, entityID);
			stmt.setLong(2, dialogID);
			// The deleted row count is ignored, so an entity with no rows for the dialog is not an
			// error.
			stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}

	@Override
	public ArrayList<DialogFlexFields> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Every call throws UnsupportedOperationException; rows are read through loadAll instead.
		throw new UnsupportedOperationException();
	}
}
