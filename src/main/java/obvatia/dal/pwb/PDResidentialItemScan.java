/*
 * Writes the scan log of unique residential items, plus one RESIDENTIALITEMSCANFLAG row for each
 * flag answered at the scan. create inserts the scan row with a sequence ID and then the flag rows
 * on the same connection. actionsBeforeRemovePO deletes the flag rows before the base removal
 * deletes the scan row. The other methods are targeted queries: the last scan time of an item, the
 * scan ID for a unit, code and time, and linking an item's newest scan to a delivery note line.
 */
package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The scan log of unique residential items (RESIDENTIALITEMSCAN), with the flags answered at the scan
 * (RESIDENTIALITEMSCANFLAG).
 */
@Repository
public class PDResidentialItemScan extends PersistenceDelegate<ResidentialItemScan> implements IPDResidentialItemScan {

	/**
	 * The order of these 25 columns is the order create binds in, with the ID first and the
	 * timestamp last at 25.
	 */
	private static final String FIELDS = "RESIDENTIALITEMSCAN_ID, UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID, CUSTOMER_ID, "
			+ "BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STATUS_ID, STAY_ID, ROUTE_ID, TRANSACTIONTYPE_ID, "
			+ "SCANTIMESTAMP, SCANSTATION, YEAR, WEEK, DAYNO, DEPARTMENTROOM, BATCH_ID, BATCHNUMBER, CLIENTDELIVERYNOTENUMBER, "
			+ "CLIENTDELIVERYNOTELINE_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * The flag rows refer to their scan through RESIDENTIALITEMSCAN_ID.
	 */
	private static final String INSERT_FLAG = "insert into RESIDENTIALITEMSCANFLAG (RESIDENTIALITEMSCAN_ID, FLAG_ID, FLAGRESPONSE) values (?, ?, ?)";

	public PDResidentialItemScan() {
		TABLENAME = "RESIDENTIALITEMSCAN";
		TABLENAME_ID = "RESIDENTIALITEMSCAN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into RESIDENTIALITEMSCAN (" + FIELDS + ") values (" + getParams(25) + ")";
		REMOVE = "delete from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ResidentialItemScan obj, long sysUserID) throws Exception {
		// The new ID is bound first, used as the key of every flag row, and returned.
		long id = getSequenceNextVal(conn, "SEQ_RESIDENTIALITEMSCAN");
		// One time value is used for the row and for the object, so both carry the same timestamp.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int idx = 1;
		stmt.setLong(idx++, id);
		// References that are missing or have an ID of 0 or less are stored as NULL, through
		// setID.
		setID(stmt, idx++, obj.getUniqueResidentialItem());
		stmt.setString(idx++, obj.getPrimaryID());
		setID(stmt, idx++, obj.getClient());
		setID(stmt, idx++, obj.getCustomer());
		setID(stmt, idx++, obj.getBusinessUnit());
		setID(stmt, idx++, obj.getProduct());
		setID(stmt, idx++, obj.getSizeDefinition());
		setID(stmt, idx++, obj.getFinishingMethod());
		setID(stmt, idx++, obj.getStatus());
		setID(stmt, idx++, obj.getStay());
		setID(stmt, idx++, obj.getRoute());
		setID(stmt, idx++, obj.getTransactionType());
		stmt.setTimestamp(idx++, obj.getScanTimestamp());
		stmt.setString(idx++, obj.getScanStation());
		stmt.setInt(idx++, obj.getYear());
		stmt.setInt(idx++, obj.getWeek());
		stmt.setInt(idx++, obj.getDayNo());
		stmt.setString(idx++, obj.getDepartmentRoom());
		setID(stmt, idx++, obj.getBatch());
		stmt.setObject(idx++, obj.getBatchNumber(), Types.NUMERIC);
		stmt.setObject(idx++, obj.getClientDeliveryNoteNumber(), Types.NUMERIC);
		setID(stmt, idx++, obj.getClientDeliveryNoteLine());
		stmt.setLong(idx++, sysUserID);
		// idx is 25 here, the last column.
		stmt.setTimestamp(idx, now);
		stmt.executeUpdate();
		// Flags are inserted only after the scan row exists, and only when the list is not empty.
		if (obj.getAllFlags() != null && !obj.getAllFlags().isEmpty()) {
			try (PreparedStatement flagStmt = conn.prepareStatement(INSERT_FLAG)) {
				for (Object flag : obj.getAllFlags()) {
					ScanFlagVO vo = ScanFlagVO.extractVO(flag);
					flagStmt.setLong(1, id);
					flagStmt.setLong(2, vo.getFlagID());
					flagStmt.setString(3, vo.getFlagResponse());
					flagStmt.executeUpdate();
				}
			}
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Runs before the scan row is removed, so that no flag row is left pointing at a deleted scan.
	 */
	@Override
	protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement("delete from RESIDENTIALITEMSCANFLAG where RESIDENTIALITEMSCAN_ID = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public Timestamp getLastResidentialItemScanDate(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The aggregate always returns one row. Its value is NULL, which getTimestamp returns
			// as null, when the item was never scanned.
			stmt = trans.getConnection().prepareStatement("select max(SCANTIMESTAMP) from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = ?");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	/**
	 * The ID of the scan of the primary ID in the business unit at the scan time; -1 when there is none.
	 */
	@Override
	public long getResidentialItemScanDate(Transaction trans, long businessUnitID, String primaryID, Timestamp scanTimestamp)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The scan time must match exactly. When several scans match, the highest ID wins, and
			// NULL (no match) becomes -1.
			stmt = trans.getConnection().prepareStatement("select max(RESIDENTIALITEMSCAN_ID) from RESIDENTIALITEMSCAN "
					+ "where BUSINESSUNIT_ID = ? and PRIMARYID = ? and SCANTIMESTAMP = ?");
			stmt.setLong(1, businessUnitID);
			stmt.setString(2, primaryID);
			stmt.setTimestamp(3, scanTimestamp);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				return rs.wasNull() ? -1 : id;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Links the latest logged scan of the primary ID to the client delivery note line.
	 */
	@Override
	public void updateResidentialItemScanClientDeliveryNoteLine(Transaction trans, long clientDeliveryNoteLineID, String primaryID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The subquery picks the newest scan of the primary ID in any business unit. When
			// there is none, no row is updated and no error is raised.
			stmt = trans.getConnection().prepareStatement("update RESIDENTIALITEMSCAN set CLIENTDELIVERYNOTELINE_ID = ? "
					+ "where RESIDENTIALITEMSCAN_ID = (select max(RESIDENTIALITEMSCAN_ID) from RESIDENTIALITEMSCAN where PRIMARYID = ?)");
			stmt.setLong(1, clientDeliveryNoteLineID);
			stmt.setString(2, primaryID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public ArrayList<ResidentialItemScan> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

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
