/*
 * Maps client delivery notes to the CLIENTDELIVERYNOTE table and answers lookups about notes
 * within a batch. One column list drives the insert, update and select, so the private bind and
 * read methods use a single position order for create, store and loadInfo, with the note ID last.
 * A referenced object is written as its ID, with SQL NULL for a missing or unsaved reference, and
 * read back as an ID-only object or null. Most lookups go through selectLong, which returns one
 * number, or a fallback when the query gives no row or a NULL.
 */
package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Client delivery notes (CLIENTDELIVERYNOTE): what one client of a residential customer hands in with a batch and
 * gets back. A note's sequence number is unique within its batch (XAK2CLIENTDELIVERYNOTE).
 */
@Repository
public class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {

	/**
	 * This order is the binding and reading order of bind and read; CLIENTDELIVERYNOTE_ID must
	 * stay last, because the update string is derived from it.
	 */
	private static final String FIELDS = "CLIENTDELIVERYNOTENUMBER, PROCESSBUSINESSUNIT_ID, BATCH_ID, CLIENT_ID, CUSTOMER_ID, NAME, STREET, "
			+ "ZIPCODE, CITY, REMARK, ROOMNUMBER, INTERNALPROCESSINGBU_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE, ORIGINALDELIVERYDATE, "
			+ "ROUTE_ID, STOPNUMBER, ROUTECONTROL_ID, STOP_ID, DELIVERYPOINT_ID, ORIGIN, STARTINSCAN, STARTOUTSCAN, CREATIONDATE, "
			+ "CREATIONUSER_ID, CLOSINGDATE, CLOSINGUSER_ID, BOXNUMBER, SEQUENCENUMBER, PRESORTNUMBER, WEIGHINGCATEGORY_ID, GROSSWEIGHT, "
			+ "TAREWEIGHT, WEIGHTDECIMALS, WEIGHTSEQUENCENUMBER, WEIGHINGTIMESTAMP, PACKINGNOTE_ID, ADDITIONALTONOTE_ID, EMPTIED, "
			+ "SYSTEMUSER_ID, TIMESTAMP, CLIENTDELIVERYNOTE_ID";

	/**
	 * Must equal the number of names in FIELDS, or the insert gets the wrong number of
	 * placeholders.
	 */
	private static final int COLUMNS = 42;

	/**
	 * Taking the minimum makes a query that matches several notes return the one with the lowest
	 * ID, and a query that matches none return NULL.
	 */
	private static final String NOTE_IN_BATCH = "select min(CDN.CLIENTDELIVERYNOTE_ID) from CLIENTDELIVERYNOTE CDN where ";

	public PDClientDeliveryNote() {
		TABLENAME = "CLIENTDELIVERYNOTE";
		TABLENAME_ID = "CLIENTDELIVERYNOTE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTDELIVERYNOTE (" + FIELDS + ") values (" + getParams(COLUMNS) + ")";
		// Builds the SET list from FIELDS: for "A, B, CLIENTDELIVERYNOTE_ID" the key is removed,
		// giving "A, B, "; the trailing comma is cut, giving "A, B"; each separator becomes " = ?,
		// ", giving "A = ?, B"; the suffix then adds " = ? where CLIENTDELIVERYNOTE_ID = ?". The
		// 41 set values plus the key take the same 42 positions as the insert.
		STORE = "update CLIENTDELIVERYNOTE set " + FIELDS.replace("CLIENTDELIVERYNOTE_ID", "").replaceAll(", $", "").replace(", ", " = ?, ")
				.trim() + " = ? where CLIENTDELIVERYNOTE_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?";
		// Reads the last-change user and time while locking the row with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ? for update";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ClientDeliveryNote obj, long sysUserID) throws Exception {
		// The ID is drawn from the sequence before binding, because bind writes it as the 42nd
		// parameter.
		obj.setID(getSequenceNextVal(conn, "SEQ_CLIENTDELIVERYNOTE"));
		bind(stmt, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ClientDeliveryNote obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		// No updated row means the note's ID is not in the table.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Fills all 42 parameters in FIELDS order; the counter ends on the key, which is the insert's
	 * last value and the update's where parameter alike. The user and time written are also set on
	 * the object, so it matches the row.
	 */
	private static void bind(PreparedStatement stmt, ClientDeliveryNote cdn, long sysUserID) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int i = 1;
		stmt.setInt(i++, cdn.getNoteNumber());
		setID(stmt, i++, cdn.getProcessBU());
		setID(stmt, i++, cdn.getBatch());
		setID(stmt, i++, cdn.getClient());
		setID(stmt, i++, cdn.getCustomer());
		stmt.setString(i++, cdn.getName());
		stmt.setString(i++, cdn.getStreet());
		stmt.setString(i++, cdn.getZipCode());
		stmt.setString(i++, cdn.getCity());
		stmt.setString(i++, cdn.getRemark());
		stmt.setString(i++, cdn.getRoomNumber());
		setID(stmt, i++, cdn.getInternalProcessingBU());
		setID(stmt, i++, cdn.getInvoiceBU());
		stmt.setDate(i++, cdn.getDeliveryDate());
		stmt.setDate(i++, cdn.getOriginalDeliveryDate());
		setID(stmt, i++, cdn.getRoute());
		stmt.setInt(i++, cdn.getStopNumber());
		setID(stmt, i++, cdn.getRouteControl());
		setID(stmt, i++, cdn.getStop());
		setID(stmt, i++, cdn.getDeliveryPoint());
		stmt.setInt(i++, cdn.getOrigin());
		stmt.setTimestamp(i++, cdn.getStartInscan());
		stmt.setTimestamp(i++, cdn.getStartOutscan());
		stmt.setTimestamp(i++, cdn.getCreationDate());
		stmt.setLong(i++, cdn.getCreationUserID());
		stmt.setTimestamp(i++, cdn.getClosingDate());
		// Closing user and presort number are nullable objects; setObject with NUMERIC writes a
		// null value as SQL NULL.
		stmt.setObject(i++, cdn.getClosingUserID(), Types.NUMERIC);
		stmt.setInt(i++, cdn.getBoxNumber());
		stmt.setInt(i++, cdn.getSequenceNumber());
		stmt.setObject(i++, cdn.getPresortNumber(), Types.NUMERIC);
		setID(stmt, i++, cdn.getWeighingCategory());
		stmt.setDouble(i++, cdn.getGrossWeight());
		stmt.setDouble(i++, cdn.getTareWeight());
		stmt.setInt(i++, cdn.getWeightDecimals());
		stmt.setString(i++, cdn.getWeightSequenceNumber());
		stmt.setTimestamp(i++, cdn.getWeighingTimestamp());
		setID(stmt, i++, cdn.getPackingNote());
		setID(stmt, i++, cdn.getAdditionalToNote());
		// The emptied flag is stored as Y or N; read treats anything other than Y as false.
		stmt.setString(i++, cdn.getEmptied() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, now);
		stmt.setLong(i, cdn.getID());
		cdn.setSystemUserID(sysUserID);
		cdn.setTimestamp(now);
	}

	/**
	 * A null reference, or one whose ID is 0 or below and so not yet saved, is written as SQL
	 * NULL.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * getLong gives 0 for SQL NULL, and wasNull maps that case to 0 explicitly, the same value as
	 * a missing reference, so read can test id > 0.
	 */
	private static long id(ResultSet rs, int idx) throws SQLException {
		long id = rs.getLong(idx);
		return rs.wasNull() ? 0 : id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ClientDeliveryNote obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * Reads the columns in FIELDS order; each reference is rebuilt as a new object holding only
	 * its ID, or null when the column is NULL or not positive.
	 */
	private static void read(ResultSet rs, ClientDeliveryNote cdn) throws SQLException {
		long id;
		cdn.setNoteNumber(rs.getInt(1));
		cdn.setProcessBU((id = id(rs, 2)) > 0 ? new BusinessUnit(id) : null);
		cdn.setBatch((id = id(rs, 3)) > 0 ? new Batch(id) : null);
		cdn.setClient((id = id(rs, 4)) > 0 ? new Client(id) : null);
		cdn.setCustomer((id = id(rs, 5)) > 0 ? new Customer(id) : null);
		cdn.setName(rs.getString(6));
		cdn.setStreet(rs.getString(7));
		cdn.setZipCode(rs.getString(8));
		cdn.setCity(rs.getString(9));
		cdn.setRemark(rs.getString(10));
		cdn.setRoomNumber(rs.getString(11));
		cdn.setInternalProcessingBU((id = id(rs, 12)) > 0 ? new BusinessUnit(id) : null);
		cdn.setInvoiceBU((id = id(rs, 13)) > 0 ? new BusinessUnit(id) : null);
		cdn.setDeliveryDate(rs.getDate(14));
		cdn.setOriginalDeliveryDate(rs.getDate(15));
		cdn.setRoute((id = id(rs, 16)) > 0 ? new Route(id) : null);
		cdn.setStopNumber(rs.getInt(17));
		cdn.setRouteControl((id = id(rs, 18)) > 0 ? new RouteControl(id) : null);
		cdn.setStop((id = id(rs, 19)) > 0 ? new Stop(id) : null);
		cdn.setDeliveryPoint((id = id(rs, 20)) > 0 ? new DeliveryPoint(id) : null);
		cdn.setOrigin(rs.getInt(21));
		cdn.setStartInscan(rs.getTimestamp(22));
		cdn.setStartOutscan(rs.getTimestamp(23));
		cdn.setCreationDate(rs.getTimestamp(24));
		cdn.setCreationUserID(rs.getLong(25));
		cdn.setClosingDate(rs.getTimestamp(26));
		// The closing user is read through id, so NULL becomes null rather than 0.
		cdn.setClosingUserID((id = id(rs, 27)) > 0 ? Long.valueOf(id) : null);
		cdn.setBoxNumber(rs.getInt(28));
		cdn.setSequenceNumber(rs.getInt(29));
		// getInt gives 0 for NULL, so wasNull is needed to keep a missing presort number apart
		// from presort 0.
		int presort = rs.getInt(30);
		cdn.setPresortNumber(rs.wasNull() ? null : Integer.valueOf(presort));
		cdn.setWeighingCategory((id = id(rs, 31)) > 0 ? new WeighingCategory(id) : null);
		cdn.setGrossWeight(rs.getDouble(32));
		cdn.setTareWeight(rs.getDouble(33));
		cdn.setWeightDecimals(rs.getInt(34));
		cdn.setWeightSequenceNumber(rs.getString(35));
		cdn.setWeighingTimestamp(rs.getTimestamp(36));
		cdn.setPackingNote((id = id(rs, 37)) > 0 ? new PackingNote(id) : null);
		cdn.setAdditionalToNote((id = id(rs, 38)) > 0 ? new ClientDeliveryNote(id) : null);
		cdn.setEmptied("Y".equals(rs.getString(39)));
		cdn.setSystemUserID(rs.getLong(40));
		cdn.setTimestamp(rs.getTimestamp(41));
		cdn.setID(rs.getLong(42));
	}

	/**
	 * Binds params in order with setObject and reads only the first column of the first row, which
	 * is why callers order or aggregate their queries. No row, or a NULL value such as max over no
	 * rows, yields ifNone; errors go to ExceptionHandlerServer.handle.
	 */
	private long selectLong(Transaction trans, String sql, long ifNone, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				long value = rs.getLong(1);
				return rs.wasNull() ? ifNone : value;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return ifNone;
	}

	/**
	 * A note of the customer in the batch, for a client of the department when one is given; -1 when there is none.
	 */
	@Override
	public long getAnyClientDelNoteIDInBatch(Transaction trans, long customerID, long batchID, long departmentID) throws ServerArchipelException {
		// With a department, only notes whose client belongs to that department count; the lowest
		// matching ID is returned.
		if (departmentID > 0) {
			return selectLong(trans, NOTE_IN_BATCH + "CDN.CUSTOMER_ID = ? and CDN.BATCH_ID = ? and exists (select 1 from CLIENT C "
					+ "where C.CLIENT_ID = CDN.CLIENT_ID and C.DEPARTMENT_ID = ?)", -1, customerID, batchID, departmentID);
		}
		return selectLong(trans, NOTE_IN_BATCH + "CDN.CUSTOMER_ID = ? and CDN.BATCH_ID = ?", -1, customerID, batchID);
	}

	@Override
	public int getHighestBoxNumberInBatch(Transaction trans, long batchID, int presortNumber) throws ServerArchipelException {
		// nvl maps a NULL presort number to 0, so presort 0 also finds notes that have no presort;
		// an empty batch gives 0.
		return (int) selectLong(trans, "select max(BOXNUMBER) from CLIENTDELIVERYNOTE where BATCH_ID = ? and nvl(PRESORTNUMBER, 0) = ?", 0,
				batchID, presortNumber);
	}

	@Override
	public int getHighestSequenceNumberInBatch(Transaction trans, long batchID) throws ServerArchipelException {
		// max over no rows is NULL, which selectLong turns into 0.
		return (int) selectLong(trans, "select max(SEQUENCENUMBER) from CLIENTDELIVERYNOTE where BATCH_ID = ?", 0, batchID);
	}

	/**
	 * The presort batch that the client's latest note for the date belongs to; null when there is none.
	 */
	@Override
	public Batch getBatchForPresort(Transaction trans, long clientID, Date date) throws ServerArchipelException {
		// Only the first row is read, so the descending order picks the note with the highest ID;
		// no row gives -1, which becomes null.
		long batchID = selectLong(trans, "select CDN.BATCH_ID from CLIENTDELIVERYNOTE CDN, BATCH B where CDN.BATCH_ID = B.BATCH_ID "
				+ "and CDN.CLIENT_ID = ? and B.PRESORTBATCH = 'Y' and B.BATCHDATE = ? order by CDN.CLIENTDELIVERYNOTE_ID desc", -1, clientID, date);
		return batchID > 0 ? new Batch(batchID) : null;
	}

	@Override
	public long getClientDelNoteIDInBatch(Transaction trans, long clientID, long batchID, int status) throws ServerArchipelException {
		// Same lookup without the open-note condition.
		return getClientDelNoteIDInBatch(trans, clientID, batchID, status, false);
	}

	/**
	 * The client's note in the batch, of the origin given as status (-1: any); from an outscan only an open note.
	 */
	@Override
	public long getClientDelNoteIDInBatch(Transaction trans, long clientID, long batchID, int status, boolean fromOutscan)
			throws ServerArchipelException {
		// The status is bound twice: -1 makes the first test true and drops the origin filter,
		// while for example 2 requires ORIGIN = 2. From an outscan, notes that have a closing date
		// are skipped.
		return selectLong(trans, NOTE_IN_BATCH + "CDN.CLIENT_ID = ? and CDN.BATCH_ID = ? and (? = -1 or CDN.ORIGIN = ?)"
				+ (fromOutscan ? " and CDN.CLOSINGDATE is null" : ""), -1, clientID, batchID, status, status);
	}

	@Override
	public long getClientDelNoteIDInBatchFromOutscan(Transaction trans, long batchID, long uniqueResidentialItemID)
			throws ServerArchipelException {
		// Follows the item's scans to their outscan line and on to that line's note in the batch;
		// with several scans, the one with the highest scan ID decides.
		return selectLong(trans, "select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE CDN, CLIENTDELIVERYNOTELINE CDL, "
				+ "CLIENTDELIVERYNOTELINESCAN CDLS where CDN.CLIENTDELIVERYNOTE_ID = CDL.CLIENTDELIVERYNOTE_ID "
				+ "and CDL.CLIENTDELIVERYNOTELINE_ID = CDLS.OUTSCANCLIENTDELNOTELINE_ID and CDN.BATCH_ID = ? "
				+ "and CDLS.UNIQUERESIDENTIALITEM_ID = ? order by CDLS.CLIENTDELIVERYNOTELINESCAN_ID desc", -1, batchID, uniqueResidentialItemID);
	}

	@Override
	public long getClientDelNoteIDInBulkBatch(Transaction trans, long clientID, long masterBatchID) throws ServerArchipelException {
		// The master batch ID is bound twice, so both the master itself and the batches whose
		// BULKMASTERBATCH_ID points to it are searched; only open notes count.
		return selectLong(trans, NOTE_IN_BATCH + "CDN.CLIENT_ID = ? and CDN.CLOSINGDATE is null and CDN.BATCH_ID in (select B.BATCH_ID "
				+ "from BATCH B where B.BATCH_ID = ? or B.BULKMASTERBATCH_ID = ?)", -1, clientID, masterBatchID, masterBatchID);
	}

	/**
	 * True when the note holds the maximum number of items of the finishing method to sort.
	 */
	@Override
	public boolean exceedsMaxSort(Transaction trans, long clientDeliveryNoteID, long finishingMethodID, long finishingMethodMaxSort)
			throws ServerArchipelException {
		// Reaching the maximum already counts: with a maximum of 10 and 10 scanned in, the result
		// is true.
		return scannedIn(trans, clientDeliveryNoteID, finishingMethodID) >= finishingMethodMaxSort;
	}

	private long scannedIn(Transaction trans, long clientDeliveryNoteID, long finishingMethodID) throws ServerArchipelException {
		// Sums the scanned-in quantity over the note's lines for that finishing method; no lines
		// gives 0.
		return selectLong(trans, "select sum(QTYSCANNEDIN) from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTE_ID = ? and FINISHINGMETHOD_ID = ?",
				0, clientDeliveryNoteID, finishingMethodID);
	}

	/**
	 * The first note added to the note that can still take an item of the finishing method; null when there is none.
	 */
	@Override
	public ClientDeliveryNote determineAdditionalClientDeliveryNote(Transaction trans, long clientDeliveryNoteID, long finishingMethodID,
			long finishingMethodMaxSort) throws ServerArchipelException {
		// The IDs are collected and the statement closed before the per-note queries below run, so
		// those queries never run while this cursor is open.
		ArrayList<Long> additional = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE where ADDITIONALTONOTE_ID = ? "
					+ "order by CLIENTDELIVERYNOTE_ID");
			stmt.setLong(1, clientDeliveryNoteID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				additional.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		for (Long id : additional) {
			// Notes are tried in ascending ID order: with a maximum of 10, a note with 10 scanned
			// in is skipped and one with 3 is loaded and returned.
			if (scannedIn(trans, id, finishingMethodID) < finishingMethodMaxSort) {
				ClientDeliveryNote cdn = new ClientDeliveryNote(id);
				loadInfo(trans, cdn);
				return cdn;
			}
		}
		return null;
	}

	/**
	 * The next number of the business unit's client delivery note sequence.
	 */
	@Override
	public int getNoteNumber(Transaction trans, String businessUnitCode) throws ServerArchipelException {
		// The sequence name is built from the business unit code, so each unit has its own
		// numbering; code B1, for example, uses SEQ_CLIENTDELNOTE_B1.
		return (int) getSequenceNextVal(trans, "SEQ_CLIENTDELNOTE_" + businessUnitCode);
	}

	@Override
	public ArrayList<ClientDeliveryNote> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Closes the result set before its statement; a failure is passed to the exception handler.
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
