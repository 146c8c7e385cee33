/*
 * Maps client delivery note lines to CLIENTDELIVERYNOTELINE and keeps per-note quantities, keyed
 * by product, size and finishing method. Insert, update and select share one column order with the
 * line ID last, so bind and read serve create, store, loadInfo and loadAll alike. updateLine is
 * the main path: it finds the note's line for the item through getClientDeliveryNoteLine and
 * getUniqueClientDeliveryNoteLine, adds the given quantities, and then stores the line or creates
 * it.
 */
package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The lines of client delivery notes (CLIENTDELIVERYNOTELINE): one per product, size and finishing method, with the
 * quantities scanned and counted in and out.
 */
@Repository
public class PDClientDeliveryNoteLine extends PersistenceDelegate<ClientDeliveryNoteLine> implements IPDClientDeliveryNoteLine {

	/**
	 * This order is shared by the insert, the hand-written update and read; the line ID must stay
	 * last.
	 */
	private static final String FIELDS = "CLIENTDELIVERYNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QTYSCANNEDIN, "
			+ "QTYCOUNTEDIN, QTYSCANNEDOUT, QTYCOUNTEDOUT, ORIGIN, INVOICEBUSINESSUNIT_ID, SELFPAYMENT, SYSTEMUSER_ID, TIMESTAMP, "
			+ "CLIENTDELIVERYNOTELINE_ID";

	/**
	 * Ascending ID order means that when several lines match, the one with the lowest ID is used.
	 */
	private static final String SELECT_FOR_ITEM = "select CLIENTDELIVERYNOTELINE_ID from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTE_ID = ? "
			+ "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? order by CLIENTDELIVERYNOTELINE_ID";

	public PDClientDeliveryNoteLine() {
		TABLENAME = "CLIENTDELIVERYNOTELINE";
		TABLENAME_ID = "CLIENTDELIVERYNOTELINE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTDELIVERYNOTELINE (" + FIELDS + ") values (" + getParams(14) + ")";
		// Written out by hand, so any change to FIELDS must be mirrored here in the same order.
		STORE = "update CLIENTDELIVERYNOTELINE set CLIENTDELIVERYNOTE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "QTYSCANNEDIN = ?, QTYCOUNTEDIN = ?, QTYSCANNEDOUT = ?, QTYCOUNTEDOUT = ?, ORIGIN = ?, INVOICEBUSINESSUNIT_ID = ?, "
				+ "SELFPAYMENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTDELIVERYNOTELINE_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ?";
		REMOVE = "delete from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ClientDeliveryNoteLine obj, long sysUserID) throws Exception {
		// The ID comes from the sequence before bind, which writes it as parameter 14.
		obj.setID(getSequenceNextVal(conn, "SEQ_CLIENTDELIVERYNOTELINE"));
		bind(stmt, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ClientDeliveryNoteLine obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		// No updated row means the line's ID is not in the table.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Positions 1 to 14 serve both the insert values and the update, whose where parameter is the
	 * 14th. The user and time written are also set on the line.
	 */
	private static void bind(PreparedStatement stmt, ClientDeliveryNoteLine obj, long sysUserID) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A null reference becomes ID 0, which setID writes as SQL NULL.
		setID(stmt, 1, obj.getClientDeliveryNote() == null ? 0 : obj.getClientDeliveryNote().getID());
		setID(stmt, 2, obj.getProduct() == null ? 0 : obj.getProduct().getID());
		setID(stmt, 3, obj.getSizeDefinition() == null ? 0 : obj.getSizeDefinition().getID());
		setID(stmt, 4, obj.getFinishingMethod() == null ? 0 : obj.getFinishingMethod().getID());
		stmt.setInt(5, obj.getQtyScannedIn());
		stmt.setInt(6, obj.getQtyCountedIn());
		stmt.setInt(7, obj.getQtyScannedOut());
		stmt.setInt(8, obj.getQtyCountedOut());
		stmt.setInt(9, obj.getOrigin());
		setID(stmt, 10, obj.getInvoiceBusinessUnit() == null ? 0 : obj.getInvoiceBusinessUnit().getID());
		stmt.setInt(11, obj.getSelfPayment());
		stmt.setLong(12, sysUserID);
		stmt.setTimestamp(13, now);
		stmt.setLong(14, obj.getID());
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Any ID of 0 or below is written as SQL NULL.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ClientDeliveryNoteLine obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * Each reference column becomes an ID-only object, and becomes null only when the column is
	 * SQL NULL.
	 */
	private static void read(ResultSet rs, ClientDeliveryNoteLine line) throws SQLException {
		long id = rs.getLong(1);
		line.setClientDeliveryNote(rs.wasNull() ? null : new ClientDeliveryNote(id));
		id = rs.getLong(2);
		line.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(3);
		line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(4);
		line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		line.setQtyScannedIn(rs.getInt(5));
		line.setQtyCountedIn(rs.getInt(6));
		line.setQtyScannedOut(rs.getInt(7));
		line.setQtyCountedOut(rs.getInt(8));
		line.setOrigin(rs.getInt(9));
		id = rs.getLong(10);
		line.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		line.setSelfPayment(rs.getInt(11));
		line.setSystemUserID(rs.getLong(12));
		line.setTimestamp(rs.getTimestamp(13));
		line.setID(rs.getLong(14));
	}

	/**
	 * Adds the quantities to the note's line for the product, size and finishing method, creating the line when the
	 * note has none; returns the line's ID.
	 */
	@Override
	public long updateLine(Transaction trans, long clientDeliveryNoteID, long productID, long sizeDefinitionID, long finishingMethodID,
			int qtyScannedIn, int qtyScannedOut, int qtyDelivered, int qtyReturned) throws ServerArchipelException {
		// Looks up the existing line first, so repeated calls for the same item accumulate on one
		// line instead of adding lines.
		ClientDeliveryNoteLine line = getClientDeliveryNoteLine(trans, clientDeliveryNoteID, productID, sizeDefinitionID, finishingMethodID);
		if (line == null) {
			// A new line gets only the note and item references; its other columns keep the
			// object's defaults.
			line = new ClientDeliveryNoteLine();
			line.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteID));
			line.setProduct(new Product(productID));
			line.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
			line.setFinishingMethod(new FinishingMethod(finishingMethodID));
		}
		// The values are deltas added to the current counts: a line with 3 scanned in plus
		// qtyScannedIn 2 holds 5, and a negative value lowers a count. Delivered quantities go to
		// counted out, and returned ones to counted in.
		line.setQtyScannedIn(line.getQtyScannedIn() + qtyScannedIn);
		line.setQtyScannedOut(line.getQtyScannedOut() + qtyScannedOut);
		line.setQtyCountedOut(line.getQtyCountedOut() + qtyDelivered);
		line.setQtyCountedIn(line.getQtyCountedIn() + qtyReturned);
		// A loaded line has a positive ID and is updated; a new line is inserted, and the ID from
		// createInfo is returned.
		if (line.getID() > 0) {
			storeInfo(trans, line);
			return line.getID();
		}
		return createInfo(trans, line);
	}

	@Override
	public long getUniqueClientDeliveryNoteLine(Transaction trans, long clientDeliveryNoteID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Values are bound with setLong, so a line whose key column is NULL never matches.
			stmt = trans.getConnection().prepareStatement(SELECT_FOR_ITEM);
			stmt.setLong(1, clientDeliveryNoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			rs = stmt.executeQuery();
			// Only the first row's ID is taken; -1 means the note has no line for the item.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return -1;
	}

	@Override
	public ClientDeliveryNoteLine getClientDeliveryNoteLine(Transaction trans, long clientDeliveryNoteID, long productID,
			long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		long id = getUniqueClientDeliveryNoteLine(trans, clientDeliveryNoteID, productID, sizeDefinitionID, finishingMethodID);
		// No line (-1) gives null; otherwise the line is loaded in full by its ID.
		if (id <= 0) {
			return null;
		}
		ClientDeliveryNoteLine line = new ClientDeliveryNoteLine(id);
		loadInfo(trans, line);
		return line;
	}

	@Override
	public void remove(Transaction trans, ClientDeliveryNoteLine line) throws ServerArchipelException {
		// Deletes by the line's ID.
		remove(trans, line.getID());
	}

	@Override
	public ArrayList<ClientDeliveryNoteLine> loadAll(Transaction trans, long clientDeliveryNoteID) throws ServerArchipelException {
		ArrayList<ClientDeliveryNoteLine> lines = new ArrayList<ClientDeliveryNoteLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selects FIELDS in the same order, so read can fill each line; a note with no lines
			// gives an empty list.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTE_ID = ? "
					+ "order by CLIENTDELIVERYNOTELINE_ID");
			stmt.setLong(1, clientDeliveryNoteID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientDeliveryNoteLine line = new ClientDeliveryNoteLine();
				read(rs, line);
				lines.add(line);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return lines;
	}

	@Override
	public ArrayList<ClientDeliveryNoteLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Closes the result set before its statement; a failure goes to the exception handler.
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
