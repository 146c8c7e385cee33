/*
 * Maps rows of CLIENTDELIVERYNOTELINESCAN to ClientDeliveryNoteLineScan objects, each tying an
 * item to the delivery note line it was scanned in on and the line it was scanned out on. The base
 * class runs the SQL strings set in the constructor and hands the prepared statements to create,
 * store and loadInfo. Those three share bind and read, so every statement uses the same column
 * positions as FIELDS. The per-item lookups go through latest, which returns the highest scan ID
 * that matches an extra filter. getInscanBatch instead joins through the line and its note to
 * reach the batch.
 */
package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Links a unique residential item to the client delivery note lines it was scanned in and out with
 * (CLIENTDELIVERYNOTELINESCAN).
 */
@Repository
public class PDClientDeliveryNoteLineScan extends PersistenceDelegate<ClientDeliveryNoteLineScan> implements IPDClientDeliveryNoteLineScan {

	/**
	 * The ID comes last so that parameter 10 is the ID in both statements: the insert takes it as
	 * the tenth column, and the update takes it in its where clause after nine set columns.
	 */
	private static final String FIELDS = "UNIQUERESIDENTIALITEM_ID, INSCANCLIENTDELNOTELINE_ID, OUTSCANCLIENTDELNOTELINE_ID, INSCANTIMESTAMP, "
			+ "OUTSCANTIMESTAMP, DELAYED, BOXLOAD, SYSTEMUSER_ID, TIMESTAMP, CLIENTDELIVERYNOTELINESCAN_ID";

	/**
	 * Used only by getClientDeliveryNoteLineScanForSortDeviceScan, to load the in and out lines of
	 * the scan it finds.
	 */
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;

	public PDClientDeliveryNoteLineScan() {
		TABLENAME = "CLIENTDELIVERYNOTELINESCAN";
		TABLENAME_ID = "CLIENTDELIVERYNOTELINESCAN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTDELIVERYNOTELINESCAN (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update CLIENTDELIVERYNOTELINESCAN set UNIQUERESIDENTIALITEM_ID = ?, INSCANCLIENTDELNOTELINE_ID = ?, "
				+ "OUTSCANCLIENTDELNOTELINE_ID = ?, INSCANTIMESTAMP = ?, OUTSCANTIMESTAMP = ?, DELAYED = ?, BOXLOAD = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where CLIENTDELIVERYNOTELINESCAN_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELIVERYNOTELINESCAN where CLIENTDELIVERYNOTELINESCAN_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTELINESCAN where CLIENTDELIVERYNOTELINESCAN_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ClientDeliveryNoteLineScan obj, long sysUserID) throws Exception {
		// The sequence value is set on obj before bind runs, because bind writes obj.getID() as
		// parameter 10.
		obj.setID(getSequenceNextVal(conn, "SEQ_CLIENTDELIVERYNOTELINESCAN"));
		bind(stmt, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ClientDeliveryNoteLineScan obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		// Zero updated rows means no row has this ID, which is reported as a NO_DATA_FOUND
		// SQLException rather than ignored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes all ten parameters in FIELDS order. It then stamps obj with the same user and the
	 * same time value that were bound, so the object matches the stored row.
	 */
	private static void bind(PreparedStatement stmt, ClientDeliveryNoteLineScan obj, long sysUserID) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A missing reference and a reference with ID 0 are both stored as NULL, through setID.
		setID(stmt, 1, obj.getUniqueResidentialItem() == null ? 0 : obj.getUniqueResidentialItem().getID());
		setID(stmt, 2, obj.getInscanClientDeliveryNoteLine() == null ? 0 : obj.getInscanClientDeliveryNoteLine().getID());
		setID(stmt, 3, obj.getOutscanClientDeliveryNoteLine() == null ? 0 : obj.getOutscanClientDeliveryNoteLine().getID());
		stmt.setTimestamp(4, obj.getInscanTimestamp());
		stmt.setTimestamp(5, obj.getOutscanTimestamp());
		// Booleans are stored as 'Y' or 'N'. read turns anything other than "Y", including NULL,
		// back into false.
		stmt.setString(6, obj.isDelayed() ? "Y" : "N");
		stmt.setString(7, obj.isBoxLoad() ? "Y" : "N");
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, now);
		stmt.setLong(10, obj.getID());
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Only positive IDs are written; for example, an unsaved object with ID 0 becomes a NULL
	 * column.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ClientDeliveryNoteLineScan obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * wasNull must be checked right after each getLong, because getLong returns 0 for NULL. A NULL
	 * column gives a null reference; any other value gives a new object that carries only the ID.
	 */
	private static void read(ResultSet rs, ClientDeliveryNoteLineScan cdls) throws SQLException {
		long id = rs.getLong(1);
		cdls.setUniqueResidentialItem(rs.wasNull() ? null : new UniqueResidentialItem(id));
		id = rs.getLong(2);
		cdls.setInscanClientDeliveryNoteLine(rs.wasNull() ? null : new ClientDeliveryNoteLine(id));
		id = rs.getLong(3);
		cdls.setOutscanClientDeliveryNoteLine(rs.wasNull() ? null : new ClientDeliveryNoteLine(id));
		cdls.setInscanTimestamp(rs.getTimestamp(4));
		cdls.setOutscanTimestamp(rs.getTimestamp(5));
		cdls.setDelayed("Y".equals(rs.getString(6)));
		cdls.setBoxLoad("Y".equals(rs.getString(7)));
		cdls.setSystemUserID(rs.getLong(8));
		cdls.setTimestamp(rs.getTimestamp(9));
		cdls.setID(rs.getLong(10));
	}

	/**
	 * filter is appended verbatim after the item condition, so it must start with "and". Sorting
	 * by ID descending and reading only the first row yields the newest matching scan. The method
	 * returns null when no row matches, and also when ExceptionHandlerServer.handle returns
	 * without throwing.
	 */
	private ClientDeliveryNoteLineScan latest(Transaction trans, long uniqueResidentialItemID, String filter) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from CLIENTDELIVERYNOTELINESCAN where UNIQUERESIDENTIALITEM_ID = ? "
					+ filter + " order by CLIENTDELIVERYNOTELINESCAN_ID desc");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ClientDeliveryNoteLineScan cdls = new ClientDeliveryNoteLineScan();
				read(rs, cdls);
				return cdls;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	/**
	 * The item's line scan that is still open: scanned in and not yet out.
	 */
	@Override
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan(Transaction trans, long uniqueResidentialItemID)
			throws ServerArchipelException {
		// An open scan has an in line and no out line yet.
		return latest(trans, uniqueResidentialItemID, "and INSCANCLIENTDELNOTELINE_ID is not null and OUTSCANCLIENTDELNOTELINE_ID is null");
	}

	/**
	 * The item's latest line scan that a scan out (by the sort device) closed, with its lines loaded.
	 */
	@Override
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScanForSortDeviceScan(Transaction trans, long uniqueResidentialItemID)
			throws ServerArchipelException {
		// The filter requires an out line, so the out line passed to loadInfo below is never null.
		// The in line can still be null and is checked.
		ClientDeliveryNoteLineScan cdls = latest(trans, uniqueResidentialItemID, "and OUTSCANCLIENTDELNOTELINE_ID is not null");
		if (cdls != null) {
			if (cdls.getInscanClientDeliveryNoteLine() != null) {
				pdClientDeliveryNoteLine.loadInfo(trans, cdls.getInscanClientDeliveryNoteLine());
			}
			pdClientDeliveryNoteLine.loadInfo(trans, cdls.getOutscanClientDeliveryNoteLine());
		}
		return cdls;
	}

	/**
	 * The batch of the note the item is scanned in with and not yet out; null when it is not in.
	 */
	@Override
	public Batch getInscanBatch(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only open scans (no out line) whose in-line note has a batch are joined. The newest
			// such scan comes first.
			stmt = trans.getConnection().prepareStatement("select CDN.BATCH_ID from CLIENTDELIVERYNOTELINESCAN CDLS, CLIENTDELIVERYNOTELINE CDL, "
					+ "CLIENTDELIVERYNOTE CDN where CDLS.INSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID "
					+ "and CDL.CLIENTDELIVERYNOTE_ID = CDN.CLIENTDELIVERYNOTE_ID and CDLS.OUTSCANCLIENTDELNOTELINE_ID is null "
					+ "and CDLS.UNIQUERESIDENTIALITEM_ID = ? and CDN.BATCH_ID is not null order by CDLS.CLIENTDELIVERYNOTELINESCAN_ID desc");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The returned Batch carries only its ID.
				return new Batch(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList<ClientDeliveryNoteLineScan> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The result set is closed before its statement. A failure while closing goes to the exception
	 * handler.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
