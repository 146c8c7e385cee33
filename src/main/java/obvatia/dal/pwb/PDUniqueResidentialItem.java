/*
 * Maps UNIQUERESIDENTIALITEM rows to UniqueResidentialItem objects. For the
 * UniqueResidentialItemProduct subtype it also handles columns 14 to 24 (sequence, status history,
 * repair, price, print and remark). create writes all 24 columns in one insert. store runs the
 * base update and then, for product items, a second update for the product columns.
 * getProductionInformation reads the newest delivery note line scan through LAST_LINESCAN, and
 * getLastInScanDeliveryNote and loadBatchInfo build on it. loadInfoForOUTSCAN loads the item and
 * then its client, customer, department and visit address through the injected delegates.
 */
package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchColor;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists unique residential items (UNIQUERESIDENTIALITEM). An item that carries a product
 * (UniqueResidentialItemProduct) also keeps its status history, print and repair data here.
 */
@Repository
public class PDUniqueResidentialItem extends PersistenceDelegate<UniqueResidentialItem> implements IPDUniqueResidentialItem {

	/**
	 * Columns 1 to 13 are the base data, with the user at 12 and the time at 13. Columns 14 to 24
	 * are the product data. Both create and loadInfo rely on this order.
	 */
	private static final String FIELDS = "UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID, BUSINESSUNIT_ID, STATUS_ID, STAY_ID, LASTSTAY_ID, "
			+ "LASTSTAYDATE, LASTINSCANDATE, LASTOUTSCANDATE, NUMBEROFWASHES, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER, STATUSCHANGEDATE, "
			+ "LASTSTATUS_ID, LASTREPAIRDATE, LASTREWASHDATE, LASTCHANGEDATE, NUMBEROFREPAIRS, NUMBEROFREWASHES, PRICE, PRINTDATE, REMARK";

	/**
	 * Eleven product values, with the ID as parameter 12.
	 */
	private static final String STORE_PRODUCT_INFO = "update UNIQUERESIDENTIALITEM set SEQUENCENUMBER = ?, STATUSCHANGEDATE = ?, "
			+ "LASTSTATUS_ID = ?, LASTREPAIRDATE = ?, LASTREWASHDATE = ?, LASTCHANGEDATE = ?, NUMBEROFREPAIRS = ?, NUMBEROFREWASHES = ?, "
			+ "PRICE = ?, PRINTDATE = ?, REMARK = ? where UNIQUERESIDENTIALITEM_ID = ?";

	/**
	 * Column 1 is the scan ID. Columns 2 to 4 are the in line, its note and batch, and columns 5
	 * to 7 the same for the out line, so line reads each triple. Outer joins keep the scan row
	 * when a line or note is missing. The newest scan comes first.
	 */
	private static final String LAST_LINESCAN = "select CDLS.CLIENTDELIVERYNOTELINESCAN_ID, CDLS.INSCANCLIENTDELNOTELINE_ID, "
			+ "CDLI.CLIENTDELIVERYNOTE_ID, CDNI.BATCH_ID, CDLS.OUTSCANCLIENTDELNOTELINE_ID, CDLO.CLIENTDELIVERYNOTE_ID, CDNO.BATCH_ID, "
			+ "CDLS.INSCANTIMESTAMP, CDLS.OUTSCANTIMESTAMP, CDNI.CLIENTDELIVERYNOTENUMBER "
			+ "from CLIENTDELIVERYNOTELINESCAN CDLS "
			+ "left outer join CLIENTDELIVERYNOTELINE CDLI on CDLI.CLIENTDELIVERYNOTELINE_ID = CDLS.INSCANCLIENTDELNOTELINE_ID "
			+ "left outer join CLIENTDELIVERYNOTE CDNI on CDNI.CLIENTDELIVERYNOTE_ID = CDLI.CLIENTDELIVERYNOTE_ID "
			+ "left outer join CLIENTDELIVERYNOTELINE CDLO on CDLO.CLIENTDELIVERYNOTELINE_ID = CDLS.OUTSCANCLIENTDELNOTELINE_ID "
			+ "left outer join CLIENTDELIVERYNOTE CDNO on CDNO.CLIENTDELIVERYNOTE_ID = CDLO.CLIENTDELIVERYNOTE_ID "
			+ "where CDLS.UNIQUERESIDENTIALITEM_ID = ? order by CDLS.CLIENTDELIVERYNOTELINESCAN_ID desc";

	/**
	 * These delegates are used only by loadBatchInfo, loadInfoForOUTSCAN and actionsAfterCreatePO.
	 */
	private IPDBatch pdBatch;
	private IPDClient pdClient;
	private IPDCustomer pdCustomer;
	private IPDAddress pdAddress;
	private IPDBatchColor pdBatchColor;
	private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;

	public PDUniqueResidentialItem() {
		TABLENAME = "UNIQUERESIDENTIALITEM";
		TABLENAME_ID = "UNIQUERESIDENTIALITEM_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UNIQUERESIDENTIALITEM (" + FIELDS + ") values (" + getParams(24) + ")";
		STORE = "update UNIQUERESIDENTIALITEM set PRIMARYID = ?, CLIENT_ID = ?, BUSINESSUNIT_ID = ?, STATUS_ID = ?, STAY_ID = ?, "
				+ "LASTSTAY_ID = ?, LASTSTAYDATE = ?, LASTINSCANDATE = ?, LASTOUTSCANDATE = ?, NUMBEROFWASHES = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where UNIQUERESIDENTIALITEM_ID = ?";
		LOAD = "select " + FIELDS + " from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
		// for update locks the row in the current transaction while its user and timestamp are
		// read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ? for update";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UniqueResidentialItem obj, long sysUserID) throws Exception {
		// The sequence value is set on obj so that the object and the inserted row share the ID.
		long id = getSequenceNextVal(conn, "SEQ_UNIQUERESIDENTIALITEM");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		obj.setID(id);
		stmt.setLong(1, id);
		// bindBase fills 2 to 11 and returns 12. The user goes at 12 and the time at 13, so idx is
		// 14 when the product columns start.
		int idx = bindBase(stmt, 2, obj);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, now);
		// A plain item gets SEQUENCENUMBER 0 at 14 and NULL at 15 to 24, ten NULLs in all.
		if (obj instanceof UniqueResidentialItemProduct) {
			bindProductInfo(stmt, idx, (UniqueResidentialItemProduct) obj);
		} else {
			stmt.setInt(idx++, 0);
			for (int i = idx; i <= 24; i++) {
				stmt.setNull(i, Types.NULL);
			}
		}
		stmt.executeUpdate();
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, UniqueResidentialItem obj) throws ServerArchipelException {
		// The product row is created only after the item row exists, and only when a product is
		// set.
		if (obj instanceof UniqueResidentialItemProduct && ((UniqueResidentialItemProduct) obj).getProduct() != null) {
			pdUniqueResidentialItemProduct.create(trans, (UniqueResidentialItemProduct) obj);
		}
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UniqueResidentialItem obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// bindBase fills 1 to 10 and returns 11. The user goes at 11, the time at 12 and the ID at
		// 13.
		int idx = bindBase(stmt, 1, obj);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, now);
		stmt.setLong(idx, obj.getID());
		// A missing row stops here, before the product update runs.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		if (obj instanceof UniqueResidentialItemProduct) {
			// The product columns get a second update on the same connection, and its row count is
			// not checked.
			try (PreparedStatement ps = conn.prepareStatement(STORE_PRODUCT_INFO)) {
				bindProductInfo(ps, 1, (UniqueResidentialItemProduct) obj);
				ps.setLong(12, obj.getID());
				ps.executeUpdate();
			}
		}
		// The object is stamped only after both updates have succeeded.
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Writes ten values starting at idx and returns the next free index; for example, starting at
	 * 1 it returns 11.
	 */
	private int bindBase(PreparedStatement stmt, int idx, UniqueResidentialItem obj) throws SQLException {
		stmt.setString(idx++, obj.getPrimaryid());
		setID(stmt, idx++, obj.getClient() == null ? 0 : obj.getClient().getID());
		setID(stmt, idx++, obj.getBusinessunit() == null ? 0 : obj.getBusinessunit().getID());
		setID(stmt, idx++, obj.getStatus() == null ? 0 : obj.getStatus().getID());
		setID(stmt, idx++, obj.getStay() == null ? 0 : obj.getStay().getID());
		setID(stmt, idx++, obj.getLastStay() == null ? 0 : obj.getLastStay().getID());
		stmt.setTimestamp(idx++, obj.getLastStayDate());
		stmt.setTimestamp(idx++, obj.getLastInScanDate());
		stmt.setTimestamp(idx++, obj.getLastOutScanDate());
		stmt.setInt(idx++, obj.getNumberOfWashes());
		return idx;
	}

	/**
	 * Writes eleven values starting at idx: from 14 they fill 14 to 24, and from 1 they fill 1 to
	 * 11.
	 */
	private void bindProductInfo(PreparedStatement stmt, int idx, UniqueResidentialItemProduct urip) throws SQLException {
		stmt.setInt(idx++, urip.getSequenceNumber());
		stmt.setTimestamp(idx++, urip.getStatusChangeDate());
		setID(stmt, idx++, urip.getLastStatus() == null ? 0 : urip.getLastStatus().getID());
		// Repair and rewash dates are converted from java.util.Date. The change and print dates go
		// to setDate directly.
		stmt.setDate(idx++, toSqlDate(urip.getLastRepairDate()));
		stmt.setDate(idx++, toSqlDate(urip.getLastRewashDate()));
		stmt.setDate(idx++, urip.getLastChangeDate());
		stmt.setInt(idx++, urip.getNumberOfRepairs());
		stmt.setInt(idx++, urip.getNumberOfRewashes());
		stmt.setDouble(idx++, urip.getPrice());
		stmt.setDate(idx++, urip.getPrintDate());
		stmt.setString(idx, urip.getRemark());
	}

	/**
	 * null stays null; any other date keeps its milliseconds.
	 */
	private static java.sql.Date toSqlDate(java.util.Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	/**
	 * Only positive IDs are written; 0 or less becomes NULL.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UniqueResidentialItem obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the ID, which is already on obj.
			obj.setPrimaryid(rs.getString(2));
			// Each wasNull check follows its getLong, because NULL reads as 0.
			long id = rs.getLong(3);
			obj.setClient(rs.wasNull() ? null : new Client(id));
			id = rs.getLong(4);
			obj.setBusinessunit(rs.wasNull() ? null : new BusinessUnit(id));
			id = rs.getLong(5);
			obj.setStatus(rs.wasNull() ? null : new Status(id));
			id = rs.getLong(6);
			obj.setStay(rs.wasNull() ? null : new Stay(id));
			id = rs.getLong(7);
			obj.setLastStay(rs.wasNull() ? null : new Stay(id));
			obj.setLastStayDate(rs.getTimestamp(8));
			obj.setLastInScanDate(rs.getTimestamp(9));
			obj.setLastOutScanDate(rs.getTimestamp(10));
			obj.setNumberOfWashes(rs.getInt(11));
			obj.setSystemUserID(rs.getLong(12));
			obj.setTimestamp(rs.getTimestamp(13));
			// Columns 14 to 24 are read only for product items; a plain item ignores them.
			if (obj instanceof UniqueResidentialItemProduct) {
				UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) obj;
				urip.setSequenceNumber(rs.getInt(14));
				urip.setStatusChangeDate(rs.getTimestamp(15));
				id = rs.getLong(16);
				urip.setLastStatus(rs.wasNull() ? null : new Status(id));
				urip.setLastRepairDate(rs.getDate(17));
				urip.setLastRewashDate(rs.getDate(18));
				urip.setLastChangeDate(rs.getDate(19));
				urip.setNumberOfRepairs(rs.getInt(20));
				urip.setNumberOfRewashes(rs.getInt(21));
				urip.setPrice(rs.getDouble(22));
				urip.setPrintDate(rs.getDate(23));
				urip.setRemark(rs.getString(24));
			}
		}
	}

	@Override
	public long getUniqueResidentialItemID(Transaction trans, String idCode) throws ServerArchipelException {
		// Searches only the session's unit, logs a miss, and does not search secondary or all IDs.
		return getUniqueResidentialItemID(trans, idCode, true, false, false);
	}

	/**
	 * Looks the code up in every business unit.
	 */
	@Override
	public long getUniqueResidentialItemID(Transaction trans, String idCode, boolean logNoDataFound) throws ServerArchipelException {
		return getUniqueResidentialItemID(trans, idCode, logNoDataFound, false, true);
	}

	/**
	 * The item with the code as its primary ID, in the session's business unit unless searchAllIDs; -1 when there is
	 * none. Residential items carry only a primary ID, so searchSecondaryID finds nothing more.
	 */
	@Override
	public long getUniqueResidentialItemID(Transaction trans, String idCode, boolean logNoDataFound, boolean searchSecondaryID,
			boolean searchAllIDs) throws ServerArchipelException {
		// Without a session, or without a current unit, the search covers every unit.
		BusinessUnit bu = trans.getSession() == null ? null : trans.getSession().getCurrentBusinessUnit();
		boolean ownUnit = !searchAllIDs && bu != null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ascending order makes the lowest ID win when several units hold the code.
			stmt = trans.getConnection().prepareStatement("select UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM where PRIMARYID = ?"
					+ (ownUnit ? " and BUSINESSUNIT_ID = ?" : "") + " order by UNIQUERESIDENTIALITEM_ID");
			stmt.setString(1, idCode);
			if (ownUnit) {
				stmt.setLong(2, bu.getID());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
			// A miss is logged only when no row was found and logNoDataFound is set.
			if (logNoDataFound) {
				logger.info("No unique residential item with ID code " + idCode);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return -1;
	}

	@Override
	public String getBusinessUnit(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select B.CODE, B.DESCRIPTION from UNIQUERESIDENTIALITEM U, BUSINESSUNIT B "
					+ "where U.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID and U.UNIQUERESIDENTIALITEM_ID = ?");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Returns code and description joined by a space, and an empty string when the
				// item has no unit row.
				return rs.getString(1) + " " + rs.getString(2);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return "";
	}

	@Override
	public ClientDeliveryNote getLastInScanDeliveryNote(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException {
		// Returns null when the item has no line scan, or when its newest scan has no in line.
		ClientDeliveryNoteLineScan cdls = getProductionInformation(trans, uniqueResidentialItemID);
		if (cdls == null || cdls.getInscanClientDeliveryNoteLine() == null) {
			return null;
		}
		return cdls.getInscanClientDeliveryNoteLine().getClientDeliveryNote();
	}

	/**
	 * The item's latest client delivery note line scan, with its in and out lines, their notes and batches by ID.
	 */
	@Override
	public ClientDeliveryNoteLineScan getProductionInformation(Transaction trans, long uniqueResidentialItemID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LAST_LINESCAN);
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			// Only the first row, the newest scan, is used.
			if (!rs.next()) {
				return null;
			}
			// The scan, its item, lines, notes and batches carry IDs only.
			ClientDeliveryNoteLineScan cdls = new ClientDeliveryNoteLineScan(rs.getLong(1));
			cdls.setUniqueResidentialItem(new UniqueResidentialItem(uniqueResidentialItemID));
			cdls.setInscanClientDeliveryNoteLine(line(rs, 2));
			cdls.setOutscanClientDeliveryNoteLine(line(rs, 5));
			cdls.setInscanTimestamp(rs.getTimestamp(8));
			cdls.setOutscanTimestamp(rs.getTimestamp(9));
			// Column 10 is the in-line note's number, so it is set only when that note exists.
			if (cdls.getInscanClientDeliveryNoteLine() != null && cdls.getInscanClientDeliveryNoteLine().getClientDeliveryNote() != null) {
				cdls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().setNoteNumber(rs.getInt(10));
			}
			return cdls;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	/**
	 * Reads the line, note and batch IDs at idx, idx+1 and idx+2; for example, idx 5 reads columns
	 * 5, 6 and 7. A NULL line gives null, a NULL note leaves the line without a note, and a NULL
	 * batch gives a null batch.
	 */
	private static ClientDeliveryNoteLine line(ResultSet rs, int idx) throws SQLException {
		long lineID = rs.getLong(idx);
		if (rs.wasNull()) {
			return null;
		}
		ClientDeliveryNoteLine line = new ClientDeliveryNoteLine(lineID);
		long cdnID = rs.getLong(idx + 1);
		if (!rs.wasNull()) {
			ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
			long batchID = rs.getLong(idx + 2);
			cdn.setBatch(rs.wasNull() ? null : new Batch(batchID));
			line.setClientDeliveryNote(cdn);
		}
		return line;
	}

	/**
	 * Fills the scan info with the batch the item was last scanned in with.
	 */
	@Override
	public void loadBatchInfo(Transaction trans, URIScanInfo scanInfo) throws ServerArchipelException {
		// The scan info's ID is used as the unique residential item ID.
		ClientDeliveryNote cdn = getLastInScanDeliveryNote(trans, scanInfo.getId());
		if (cdn == null || cdn.getBatch() == null) {
			return;
		}
		Batch batch = cdn.getBatch();
		// The batch is loaded in full before its code, year, week and color are read.
		pdBatch.load(trans, batch);
		// The setting is read for the plant of the session's current business unit, so a session
		// with a current unit is required.
		int batchCodeUsage = AppServer.getInstance().getIntSettingValue(trans.getSession().getCurrentBusinessUnit().getPlant(),
				"BATCHCODEUSAGE");
		scanInfo.setBatchProductionCode(batch.getBatchProductionCode(batchCodeUsage));
		scanInfo.setBatchYear(batch.getYear());
		scanInfo.setBatchWeek(batch.getWeek());
		BatchColor color = batch.getBatchColor();
		if (color != null) {
			pdBatchColor.loadInfo(trans, color);
			scanInfo.setBatchColorNumber(color.getBatchColorNumber());
			scanInfo.setBatchColorDescription(color.getDescription());
		}
	}

	/**
	 * Loads the item with its client's customer in full (addresses) and the department and room of the client. A
	 * client already loaded on the item is kept.
	 */
	@Override
	public void loadInfoForOUTSCAN(Transaction trans, UniqueResidentialItem uri) throws ServerArchipelException {
		// The caller's client is kept aside because loadInfo replaces it with an ID-only client.
		Client client = uri.getClient();
		loadInfo(trans, uri);
		// The kept client is reused only if it has a customer and the same ID as the loaded one;
		// otherwise it is fetched by ID. The item must have a client.
		if (client != null && client.getCustomer() != null && client.getID() == uri.getClient().getID()) {
			uri.setClient(client);
		} else {
			uri.setClient(pdClient.getClientByID(trans, uri.getClient().getID()));
		}
		Customer customer = uri.getClient().getCustomer();
		pdCustomer.loadInfo(trans, customer);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The outer join leaves the department columns NULL when the client has none, and
			// getLong reads a NULL number as 0.
			stmt = trans.getConnection().prepareStatement("select D.DEPARTMENTNUMBER, D.DESCRIPTION, C.DEPARTMENTROOM, CU.VISITADDRESS_ID "
					+ "from CLIENT C join CUSTOMER CU on CU.CUSTOMER_ID = C.CUSTOMER_ID left outer join DEPARTMENT D on D.DEPARTMENT_ID = C.DEPARTMENT_ID "
					+ "where C.CLIENT_ID = ?");
			stmt.setLong(1, uri.getClient().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				uri.setDepNumber(rs.getLong(1));
				uri.setDepDescription(rs.getString(2));
				uri.setDepRoomNumber(rs.getString(3));
				long addressID = rs.getLong(4);
				// The visit address is loaded only when the customer has one.
				if (!rs.wasNull()) {
					customer.setVisitAddress(new Address(addressID));
					pdAddress.loadInfo(trans, customer.getVisitAddress());
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three property names map to columns; any other gives null.
		if (property.equals("client")) {
			return "CLIENT_ID";
		} else if (property.equals("status")) {
			return "STATUS_ID";
		} else if (property.equals("businessUnit")) {
			return "BUSINESSUNIT_ID";
		}
		return null;
	}

	@Override
	public ArrayList<UniqueResidentialItem> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UniqueResidentialItem> list = new ArrayList<UniqueResidentialItem>();
		// A null where clause means no filter, and then no variables are bound.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRIMARYID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// Only IDs are collected here. Each item is loaded after this statement is closed,
			// with one LOAD query per item.
			while (rs.next()) {
				list.add(new UniqueResidentialItem(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		for (UniqueResidentialItem uri : list) {
			loadInfo(trans, uri);
		}
		return list;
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
