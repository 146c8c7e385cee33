/*
 * Stores turnover groups in the TURNOVERGROUP table. The constructor fixes the column list and the
 * insert, select, update and delete SQL. create, store and loadInfo each receive a prepared
 * statement and bind its parameters in the order that SQL expects. Descriptions are kept in
 * separate rows through a DescriptionObjectPDHelper. They are written after every insert or update
 * and read after every load. Listing by selection criteria is not offered here.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDTurnoverGroup extends PersistenceDelegate<TurnoverGroup> implements IPDTurnoverGroup {

	/**
	 * One helper per delegate, keyed on TURNOVERGROUP_DESC. It is shared by create, store and
	 * loadInfo for the description rows tied to a group ID.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("TURNOVERGROUP_DESC");

	public PDTurnoverGroup() {
		TABLE_FIELDS = "TURNOVERGROUP_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into TURNOVERGROUP (" + TABLE_FIELDS + ") values (?, ?, ?, ?)";
		LOAD = "select " + TABLE_FIELDS + " from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
		STORE = "update TURNOVERGROUP set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TURNOVERGROUP_ID = ?";
		REMOVE = "delete from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
	}

	@Override
	public ArrayList<TurnoverGroup> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Any call fails with UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, TurnoverGroup obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "TURNOVERGROUP");
		// The new ID is set on the object before binding, so the caller holds the same ID that is
		// inserted and used for the descriptions.
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setLong(3, sysUserID);
		// The timestamp comes from the JVM clock, not the database clock. store does the same.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// Descriptions are written only after the main row exists, using the freshly assigned ID.
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, TurnoverGroup obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		// Zero updated rows means no group has this ID. The NO_DATA_FOUND error stops the method
		// before any descriptions are written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, TurnoverGroup obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is TURNOVERGROUP_ID, which is already on the object, so reading starts at
			// column 2.
			readDataIntoObject(rs, obj, 2);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Descriptions are loaded only after the result set is closed and the main row was found.
		obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
	}

	/** Reads the TABLE_FIELDS columns after TURNOVERGROUP_ID, starting at idx. */
	@Override
	public int readDataIntoObject(ResultSet rs, TurnoverGroup po, int idx) throws SQLException {
		po.setCode(rs.getString(idx++));
		po.setSystemUserID(rs.getLong(idx++));
		po.setTimestamp(rs.getTimestamp(idx++));
		// Returns the next unread column. Starting at 2, it reads CODE, SYSTEMUSER_ID and
		// TIMESTAMP from columns 2 to 4 and returns 5.
		return idx;
	}
}
