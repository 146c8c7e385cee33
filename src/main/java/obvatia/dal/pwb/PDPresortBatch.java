/*
 * Maps PRESORTBATCH rows, each holding one batch and presort number, to PresortBatch objects.
 * create takes the new ID from getTableNextID, binds it at 1 and the data at 2 to 8. store binds
 * the data at 1 to 7 and the ID at 8 for the where clause. getUniquePresortBatch finds the row ID
 * for a batch and presort number, returning -1 when there is none.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.PresortBatch;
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

/**
 * Persists the presort batches (PRESORTBATCH): one per batch and presort number.
 */
@Repository
public class PDPresortBatch extends PersistenceDelegate<PresortBatch> implements IPDPresortBatch {

	/**
	 * Used by getUniquePresortBatch to find an existing row for a batch and presort number pair.
	 */
	private static final String UNIQUE_PRESORTBATCH = "select PRESORTBATCH_ID from PRESORTBATCH where BATCH_ID = ? "
			+ "and PRESORTNUMBER = ?";

	public PDPresortBatch() {
		TABLE_FIELDS = "PRESORTBATCH_ID,BATCH_ID,CLOSED,DELIVERYDATE,PRESORTNUMBER,RDNCREATED,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRESORTBATCH (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PRESORTBATCH where PRESORTBATCH_ID = ?";
		STORE = "update PRESORTBATCH set BATCH_ID = ?, CLOSED = ?, DELIVERYDATE = ?, PRESORTNUMBER = ?, RDNCREATED = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRESORTBATCH_ID = ?";
		REMOVE = "delete from PRESORTBATCH where PRESORTBATCH_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PresortBatch obj, long sysUserID) throws Exception {
		// The ID comes from getTableNextID for this table, not from a database sequence. It is set
		// on obj and bound before the data columns.
		long id = getTableNextID(conn, "PRESORTBATCH");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PresortBatch obj, long sysUserID) throws Exception {
		bind(stmt, 1, obj, sysUserID);
		// Parameter 8 is the PRESORTBATCH_ID of the where clause.
		stmt.setLong(8, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes seven values starting at i. The batch must be set, because its ID is read without a
	 * null check.
	 */
	private static void bind(PreparedStatement stmt, int i, PresortBatch pb, long sysUserID) throws SQLException {
		stmt.setLong(i++, pb.getBatch().getID());
		// Closed is stored as 'Y'/'N'; loadInfo treats anything other than "Y" as false.
		stmt.setString(i++, pb.isClosed() ? "Y" : "N");
		stmt.setDate(i++, pb.getDeliveryDate());
		stmt.setInt(i++, pb.getPresortNumber());
		stmt.setInt(i++, pb.getRdnCreated());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PresortBatch obj) throws Exception {
		ResultSet rs = null;
		try {
			// Column 1 is the ID, which is already on obj, so reading starts at column 2.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setBatch(new Batch(rs.getLong(2)));
			obj.setClosed("Y".equals(rs.getString(3)));
			obj.setDeliveryDate(rs.getDate(4));
			obj.setPresortNumber(rs.getInt(5));
			obj.setRdnCreated(rs.getInt(6));
			obj.setSystemUserID(rs.getLong(7));
			obj.setTimestamp(rs.getTimestamp(8));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Returns the first matching row's ID. It returns -1 when no row matches, and also when the
	 * exception handler returns without throwing.
	 */
	@Override
	public long getUniquePresortBatch(Transaction trans, long batchID, int presortNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(UNIQUE_PRESORTBATCH);
			stmt.setLong(1, batchID);
			stmt.setInt(2, presortNumber);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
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
		return -1;
	}

	@Override
	public ArrayList<PresortBatch> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
