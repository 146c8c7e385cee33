/*
 * Stores and reads PrintQueueResidentialItem objects in PRINTQUEUERESIDENTIALITEM and serves a few
 * targeted updates and lookups on that table. The constructor builds the base class templates and
 * five extra statements that the methods below prepare themselves. create and store share
 * bindValues for columns 2 to 20, and readRow is their inverse, turning nullable ids into null
 * references. getDTOCollection reads a joined view of the queue with printer and item data,
 * filtered by the same SelectionCriteria columns as getCollection. loadAdditionalPrintInformation
 * fills the item's primary id and the client's number and name on an object already loaded.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPrintQueueResidentialItem extends PersistenceDelegate<PrintQueueResidentialItem> implements IPDPrintQueueResidentialItem {

	/**
	 * Twenty columns; their order fixes parameter 1 (the key), parameters 2 to 20 in bindValues
	 * and the getter indices in readRow.
	 */
	private static final String FIELDS = "PRINTQUEUERESIDENTIALITEM_ID, LABELPRINTER_ID, LABELLAYOUT_ID, CREATIONDATE, PROCESSED, UNIQUERESIDENTIALITEM_ID, CLIENT_ID, "
			+ "STATIONNUMBER, QUANTITY, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICELINE_ID, PRICE, AMOUNT, CLIENTDELIVERYNOTE_ID, CHARGEABLE, PREPRINTED, "
			+ "PATCHING, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Statements filled in by the constructor and run through execute or
	 * loadAdditionalPrintInformation rather than through the base class templates.
	 */
	private String SET_PROCESSED = null;
	private String UPDATE_CLIENTDELIVERYNOTE = null;
	private String LOAD_ITEM_INFO = null;
	private String LOAD_CLIENT_INFO = null;
	private String SELECT_DTO = null;

	public PDPrintQueueResidentialItem() {
		TABLENAME = "PRINTQUEUERESIDENTIALITEM";
		TABLENAME_ID = "PRINTQUEUERESIDENTIALITEM_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PRINTQUEUERESIDENTIALITEM (" + FIELDS + ") values (" + getParams(20) + ")";
		STORE = "update PRINTQUEUERESIDENTIALITEM set PRINTQUEUERESIDENTIALITEM_ID = ?, LABELPRINTER_ID = ?, LABELLAYOUT_ID = ?, CREATIONDATE = ?, PROCESSED = ?, "
				+ "UNIQUERESIDENTIALITEM_ID = ?, CLIENT_ID = ?, STATIONNUMBER = ?, QUANTITY = ?, BUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, INVOICELINE_ID = ?, "
				+ "PRICE = ?, AMOUNT = ?, CLIENTDELIVERYNOTE_ID = ?, CHARGEABLE = ?, PREPRINTED = ?, PATCHING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PRINTQUEUERESIDENTIALITEM_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
		SET_PROCESSED = "update PRINTQUEUERESIDENTIALITEM set PROCESSED = 'Y' where PRINTQUEUERESIDENTIALITEM_ID = ?";
		// Only the unprocessed queue rows of the given item with no note yet, that is a NULL or
		// non-positive CLIENTDELIVERYNOTE_ID, receive the note; processed rows and rows that
		// already hold a note keep theirs.
		UPDATE_CLIENTDELIVERYNOTE = "update PRINTQUEUERESIDENTIALITEM set CLIENTDELIVERYNOTE_ID = ? where UNIQUERESIDENTIALITEM_ID = ? "
				+ "and PROCESSED = 'N' and (CLIENTDELIVERYNOTE_ID is null or CLIENTDELIVERYNOTE_ID <= 0)";
		LOAD_ITEM_INFO = "select PRIMARYID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
		LOAD_CLIENT_INFO = "select CLIENTNUMBER, NAME from CLIENT where CLIENT_ID = ?";
		// The joins sit inside the derived table x so that a where clause from getSQLWhere and the
		// order by can use plain column names such as PROCESSED or CLIENT_ID; the outer joins keep
		// queue rows that have no printer or item, whose joined columns are then NULL.
		SELECT_DTO = "select PRINTQUEUERESIDENTIALITEM_ID, CREATIONDATE, PROCESSED, QUANTITY, STATIONNUMBER, CHARGEABLE, AMOUNT, CLIENTDELIVERYNOTE_ID, "
				+ "LABELPRINTERCODE, LABELPRINTERDESC, PRIMARYID, SYSTEMUSER_ID, TIMESTAMP from ("
				+ "select pq.*, lp.CODE LABELPRINTERCODE, lp.DESCRIPTION LABELPRINTERDESC, uri.PRIMARYID "
				+ "from PRINTQUEUERESIDENTIALITEM pq "
				+ "left outer join LABELPRINTER lp on lp.LABELPRINTER_ID = pq.LABELPRINTER_ID "
				+ "left outer join UNIQUERESIDENTIALITEM uri on uri.UNIQUERESIDENTIALITEM_ID = pq.UNIQUERESIDENTIALITEM_ID) x";
	}

	/**
	 * The id argument is used only when po is non-null, which is why callers pass 0 for a missing
	 * reference.
	 */
	private static void setId(PreparedStatement stmt, int index, Object po, long id) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, id);
		}
	}

	private void bindValues(PreparedStatement stmt, PrintQueueResidentialItem obj, long sysUserID, Timestamp now) throws SQLException {
		// Each optional reference becomes either its id or SQL NULL, which readRow reads back as a
		// null reference.
		setId(stmt, 2, obj.getLabelPrinter(), obj.getLabelPrinter() == null ? 0 : obj.getLabelPrinter().getID());
		setId(stmt, 3, obj.getLabelLayout(), obj.getLabelLayout() == null ? 0 : obj.getLabelLayout().getID());
		stmt.setTimestamp(4, obj.getCreationDate());
		// Flags are stored as the strings 'Y' and 'N'.
		stmt.setString(5, obj.isProcessed() ? "Y" : "N");
		setId(stmt, 6, obj.getUniqueResidentialItem(), obj.getUniqueResidentialItem() == null ? 0 : obj.getUniqueResidentialItem().getID());
		setId(stmt, 7, obj.getClient(), obj.getClient() == null ? 0 : obj.getClient().getID());
		stmt.setString(8, obj.getStationNumber());
		stmt.setInt(9, obj.getQuantity());
		setId(stmt, 10, obj.getBusinessUnit(), obj.getBusinessUnit() == null ? 0 : obj.getBusinessUnit().getID());
		setId(stmt, 11, obj.getInvoicedBusinessUnit(), obj.getInvoicedBusinessUnit() == null ? 0 : obj.getInvoicedBusinessUnit().getID());
		setId(stmt, 12, obj.getInvoiceLine(), obj.getInvoiceLine() == null ? 0 : obj.getInvoiceLine().getID());
		// Price may be absent and is then bound as a NUMERIC NULL, while amount is always written
		// as a double.
		if (obj.getPrice() == null) {
			stmt.setNull(13, Types.NUMERIC);
		} else {
			stmt.setDouble(13, obj.getPrice().doubleValue());
		}
		stmt.setDouble(14, obj.getAmount());
		// The note id is written as a plain long, so an item with no note stores 0, which
		// UPDATE_CLIENTDELIVERYNOTE treats like NULL.
		stmt.setLong(15, obj.getClientDeliveryNoteID());
		stmt.setString(16, obj.isChargeable() ? "Y" : "N");
		stmt.setString(17, obj.isPreprinted() ? "Y" : "N");
		stmt.setInt(18, obj.getPatching());
		stmt.setLong(19, sysUserID);
		stmt.setTimestamp(20, now);
	}

	private void readRow(ResultSet rs, PrintQueueResidentialItem obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// One variable is reused for every nullable id; each wasNull has to follow its own getLong
		// before the next column is read.
		long id = rs.getLong(2);
		obj.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(id));
		id = rs.getLong(3);
		obj.setLabelLayout(rs.wasNull() ? null : new LabelLayout(id));
		obj.setCreationDate(rs.getTimestamp(4));
		// Any value other than "Y", NULL included, reads as false.
		obj.setProcessed("Y".equals(rs.getString(5)));
		id = rs.getLong(6);
		obj.setUniqueResidentialItem(rs.wasNull() ? null : new UniqueResidentialItem(id));
		id = rs.getLong(7);
		obj.setClient(rs.wasNull() ? null : new Client(id));
		obj.setStationNumber(rs.getString(8));
		obj.setQuantity(rs.getInt(9));
		id = rs.getLong(10);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(11);
		obj.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(12);
		obj.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(id));
		// getDouble returns 0 for a NULL price, so wasNull keeps an absent price apart from a
		// price of 0.0.
		double price = rs.getDouble(13);
		obj.setPrice(rs.wasNull() ? null : Double.valueOf(price));
		obj.setAmount(rs.getDouble(14));
		obj.setClientDeliveryNoteID(rs.getLong(15));
		obj.setChargeable("Y".equals(rs.getString(16)));
		obj.setPreprinted("Y".equals(rs.getString(17)));
		obj.setPatching(rs.getInt(18));
		obj.setSystemUserID(rs.getLong(19));
		obj.setTimestamp(rs.getTimestamp(20));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PrintQueueResidentialItem obj, long sysUserID) throws Exception {
		// The key comes from getTableNextID before the insert, and the object gets id, user and
		// timestamp only after execute returns.
		long id = getTableNextID(conn, "PRINTQUEUERESIDENTIALITEM");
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
	public void store(Connection conn, PreparedStatement stmt, PrintQueueResidentialItem obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Parameter 21 is the key in the where clause, after the twenty set columns.
		stmt.setLong(21, obj.getID());
		// Zero updated rows means no row has this id, reported as NO_DATA_FOUND before the
		// object's audit fields are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PrintQueueResidentialItem obj) throws Exception {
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

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Matching ignores case; the returned names are bare columns, valid on the base table and
		// on the derived table of SELECT_DTO, and any other property gives null.
		switch (property.toLowerCase()) {
			case "processed":
				return "PROCESSED";
			case "labelprinter":
				return "LABELPRINTER_ID";
			case "client":
				return "CLIENT_ID";
			case "uniqueresidentialitem":
				return "UNIQUERESIDENTIALITEM_ID";
			case "businessunit":
				return "BUSINESSUNIT_ID";
			case "creationdate":
				return "CREATIONDATE";
			case "chargeable":
				return "CHARGEABLE";
			case "clientdeliverynoteid":
				return "CLIENTDELIVERYNOTE_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<PrintQueueResidentialItem> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PrintQueueResidentialItem> result = new ArrayList<PrintQueueResidentialItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PRINTQUEUERESIDENTIALITEM";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PRINTQUEUERESIDENTIALITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrintQueueResidentialItem obj = new PrintQueueResidentialItem();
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
	public ArrayList<DTOPrintQueueResidentialItem> getDTOCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOPrintQueueResidentialItem> result = new ArrayList<DTOPrintQueueResidentialItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The criteria are applied to the derived table x, so they filter on queue columns
			// even though the outer list shows only some of them.
			String sql = SELECT_DTO;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PRINTQUEUERESIDENTIALITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOPrintQueueResidentialItem dto = new DTOPrintQueueResidentialItem();
				// Indices follow the outer select list of SELECT_DTO, not FIELDS; for example 9
				// and 10 are the printer code and description from the join.
				dto.setId(rs.getLong(1));
				dto.setCreationDate(rs.getTimestamp(2));
				dto.setProcessed("Y".equals(rs.getString(3)));
				dto.setQuantity(rs.getInt(4));
				dto.setStationNr(rs.getString(5));
				dto.setChargeable("Y".equals(rs.getString(6)));
				dto.setAmount(rs.getDouble(7));
				dto.setClientDeliveryNoteID(rs.getLong(8));
				dto.setLabelPrinterCode(rs.getString(9));
				dto.setLabelPrinterDesc(rs.getString(10));
				dto.setPrimaryID(rs.getString(11));
				dto.setSystemUserID(rs.getLong(12));
				dto.setTimestamp(rs.getTimestamp(13));
				result.add(dto);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public void setPrintQueueToProcessed(Transaction trans, long printQueueId) throws ServerArchipelException {
		// Sets the flag on one row by key; the update count is not checked, so an unknown id
		// changes nothing and raises no error.
		execute(trans, SET_PROCESSED, Long.valueOf(printQueueId));
	}

	@Override
	public void updateClientDeliveryNote(Transaction trans, long uniqueResidentialItemID, long clientDeliveryNoteID) throws ServerArchipelException {
		// The note id comes first and the item id second, in the order of the ? marks in
		// UPDATE_CLIENTDELIVERYNOTE.
		execute(trans, UPDATE_CLIENTDELIVERYNOTE, Long.valueOf(clientDeliveryNoteID), Long.valueOf(uniqueResidentialItemID));
	}

	@Override
	public void loadAdditionalPrintInformation(Transaction trans, PrintQueueResidentialItem printQueue) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each lookup runs only when its reference is present, and a missing row leaves that
			// object's fields unchanged.
			if (printQueue.getUniqueResidentialItem() != null) {
				stmt = trans.getConnection().prepareStatement(LOAD_ITEM_INFO);
				stmt.setLong(1, printQueue.getUniqueResidentialItem().getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					printQueue.getUniqueResidentialItem().setPrimaryid(rs.getString(1));
				}
				// Closing and clearing both variables before the client lookup lets the finally
				// close only what is still open, so the first statement is never closed twice.
				close(rs, stmt);
				rs = null;
				stmt = null;
			}
			if (printQueue.getClient() != null) {
				stmt = trans.getConnection().prepareStatement(LOAD_CLIENT_INFO);
				stmt.setLong(1, printQueue.getClient().getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					printQueue.getClient().setClientNumber(rs.getLong(1));
					printQueue.getClient().setName(rs.getString(2));
				}
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * Binds params by position with setObject and returns the update count; the final return of 0
	 * is reached only when the handler returns instead of throwing.
	 */
	private int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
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
	 * Closes the result set before its statement; a failure while closing is only logged, so it
	 * never replaces the method's result or exception.
	 */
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

	@Override
	public ArrayList getNotProcessedJobs(Transaction trans, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAllPrintQueueResidentialItem(Transaction trans, long firstId, long secondId, double firstValue, double secondValue)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getAmountForClientDeliveryNote(Transaction trans, long clientDeliveryNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesToInvoice(Transaction trans, BusinessUnit businessUnit, ArrayList items, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLinesToInvoiced(Transaction trans, ArrayList lines) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getPrintQueueResidentialItemsPerClient(Transaction trans, long clientId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAllPrintQueueResidentialItem(Transaction trans, ArrayList items, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
