/*
 * Records on-site inventory adjustments in ONSITEINVENTORYADJUSTMENT, one row per distribution
 * point product line, inventory date, origin and allocation type. The create, store and loadInfo
 * methods fill statements built from the SQL set in the constructor, and bind supplies the first
 * eight parameters for both insert and update. The update entry points find the product line
 * active on the date, then lock an existing row and add to it, or insert a new one, all on the
 * transaction's connection. Lookups by product line, date and origin load the lowest matching id
 * through loadInfo.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * On-site inventory adjustments per product of a distribution point (PRODUCTLISTPERDISTRIBPOINT), date and origin.
 * Allocation moves also record the allocation type (1 replenishment, 2 emergency, 3 return) and the counted on-hand.
 */
@Repository
public class PDOnSiteInventoryAdjustment extends PersistenceDelegate<OnSiteInventoryAdjustment> implements IPDOnSiteInventoryAdjustment {

	/**
	 * Column order fixes the parameter positions in bind and the read positions in loadInfo;
	 * remark, allocationtype and onhand are not listed, so these statements neither write nor read
	 * them.
	 */
	private static final String FIELDS = "onsiteinventoryadjustment_id, productlistperdistribpoint_id, inventorydate, origin, quantity, reference, "
			+ "systemuser_id, timestamp";

	public PDOnSiteInventoryAdjustment() {
		super();
		CREATE = "insert into ONSITEINVENTORYADJUSTMENT (" + FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + FIELDS + " from ONSITEINVENTORYADJUSTMENT where onsiteinventoryadjustment_id = ? ";
		// The key is set to itself: bind puts the id at position 1, and store adds it again at
		// position 9 for the where clause.
		STORE = "update ONSITEINVENTORYADJUSTMENT set onsiteinventoryadjustment_id = ?, productlistperdistribpoint_id = ?, inventorydate = ?, "
				+ "origin = ?, quantity = ?, reference = ?, systemuser_id = ?, timestamp = ? where onsiteinventoryadjustment_id = ? ";
		REMOVE = "delete from ONSITEINVENTORYADJUSTMENT where onsiteinventoryadjustment_id = ? ";
	}

	/**
	 * Fills positions 1 to 8 in FIELDS order for both insert and update; the user comes from the
	 * argument rather than the object, and the timestamp is always the current time, so every
	 * store overwrites both.
	 */
	private void bind(PreparedStatement stmt, OnSiteInventoryAdjustment osia, long sysUserID) throws SQLException {
		stmt.setLong(1, osia.getID());
		stmt.setLong(2, osia.getProductListPerDistribPoint().getID());
		stmt.setDate(3, osia.getInventoryDate());
		stmt.setInt(4, osia.getOrigin());
		stmt.setInt(5, osia.getQuantity());
		stmt.setString(6, osia.getReference());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, OnSiteInventoryAdjustment obj, long sysUserID) throws Exception {
		// The id is set on the object before binding so that position 1 carries the new key and
		// the caller sees it afterwards.
		long id = getTableNextID(conn, "ONSITEINVENTORYADJUSTMENT");
		obj.setID(id);
		bind(stmt, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, OnSiteInventoryAdjustment obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		stmt.setLong(9, obj.getID());
		// An update that touches no row means the id does not exist; it is reported as an
		// SQLException with NO_DATA_FOUND as vendor code.
		if (stmt.executeUpdate() == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, OnSiteInventoryAdjustment osia) throws Exception {
		ResultSet rs = null;
		try {
			// Column 1 is not read back because the id is already known; the statement comes from
			// the caller, so only the result set is closed here.
			stmt.setLong(1, osia.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			// Only the product line id is restored; the line itself is not loaded.
			osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(rs.getLong(2)));
			osia.setInventoryDate(rs.getDate(3));
			osia.setOrigin(rs.getInt(4));
			osia.setQuantity(rs.getInt(5));
			osia.setReference(rs.getString(6));
			osia.setSystemUserID(rs.getLong(7));
			osia.setTimestamp(rs.getTimestamp(8));
		}
		finally {
			if (rs != null) rs.close();
		}
	}

	/**
	 * The product line of the distribution point active on the date, or -1.
	 */
	private long getProductListPerDistribPointID(Connection conn, long distributionPointID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line is active when dateactive is empty or on or before the date and dateinactive
			// is empty or after it, so a line whose dateinactive equals the date is excluded; if
			// several lines qualify, ordering by id makes the lowest win.
			stmt = conn.prepareStatement("select productlistperdistribpoint_id from PRODUCTLISTPERDISTRIBPOINT where distributionpoint_id = ? "
					+ "and product_id = ? and sizedefinition_id = ? and finishingmethod_id = ? and (dateactive is null or dateactive <= ?) "
					+ "and (dateinactive is null or dateinactive > ?) order by productlistperdistribpoint_id");
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setDate(5, date);
			stmt.setDate(6, date);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		}
		finally {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Adds (or with replace sets) the quantity on the row of the product line, date, origin and allocation type;
	 * creates the row when none exists. Products that are not on the distribution point's list are skipped.
	 */
	private void upsert(Transaction trans, Date inventoryDate, long distributionPointID, long productID, long sizeDefinitionID,
			long finishingMethodID, int origin, String reference, int quantity, boolean replace, String remark, int allocationType,
			Long onHand) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = trans.getConnection();
			// The line is resolved for the inventory date itself, so the same product can map to
			// different lines on different dates.
			long plpdID = getProductListPerDistribPointID(conn, distributionPointID, productID, sizeDefinitionID, finishingMethodID, inventoryDate);
			// Without an active line the adjustment is only logged and the method returns without
			// error.
			if (plpdID == -1) {
				logger.warn("No product line for distribution point " + distributionPointID + ", product " + productID + "/" + sizeDefinitionID
						+ "/" + finishingMethodID + ": on-site inventory adjustment skipped");
				return;
			}
			// NVL maps a stored NULL allocation type to 0, so plain adjustments, which pass 0 and
			// are inserted with NULL, find their own rows; for update locks the found row for the
			// rest of the transaction.
			stmt = conn.prepareStatement("select onsiteinventoryadjustment_id from ONSITEINVENTORYADJUSTMENT where productlistperdistribpoint_id = ? "
					+ "and inventorydate = ? and origin = ? and NVL(allocationtype, 0) = ? for update");
			stmt.setLong(1, plpdID);
			stmt.setDate(2, inventoryDate);
			stmt.setInt(3, origin);
			stmt.setInt(4, allocationType);
			rs = stmt.executeQuery();
			// Only the first matching row is used; -1 means none exists yet.
			long id = rs.next() ? rs.getLong(1) : -1;
			// The lookup's result set and statement are closed and nulled before the second
			// statement is prepared, so the finally block closes only what is still open.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (id == -1) {
				id = getTableNextID(conn, "ONSITEINVENTORYADJUSTMENT");
				stmt = conn.prepareStatement("insert into ONSITEINVENTORYADJUSTMENT (onsiteinventoryadjustment_id, productlistperdistribpoint_id, "
						+ "inventorydate, origin, quantity, reference, remark, allocationtype, onhand, systemuser_id, timestamp) values ("
						+ getParams(11) + ")");
				stmt.setLong(1, id);
				stmt.setLong(2, plpdID);
				stmt.setDate(3, inventoryDate);
				stmt.setInt(4, origin);
				stmt.setInt(5, quantity);
				stmt.setString(6, reference);
				stmt.setString(7, remark);
				// A type of 0 or below is stored as NULL, matching the NVL in the lookup.
				if (allocationType > 0)
					stmt.setInt(8, allocationType);
				else
					stmt.setNull(8, Types.NUMERIC);
				if (onHand != null)
					stmt.setLong(9, onHand);
				else
					stmt.setNull(9, Types.NUMERIC);
				stmt.setLong(10, trans.getSysUserID());
				stmt.setTimestamp(11, now);
			}
			else {
				// With replace the quantity is overwritten, otherwise added: stored 5 plus
				// quantity 3 gives 8, while replace with 3 gives 3, and NVL treats an empty
				// quantity as 0; for reference, remark and onhand a null argument keeps the stored
				// value.
				stmt = conn.prepareStatement("update ONSITEINVENTORYADJUSTMENT set quantity = " + (replace ? "?" : "NVL(quantity, 0) + ?")
						+ ", reference = NVL(?, reference), remark = NVL(?, remark), onhand = NVL(?, onhand), systemuser_id = ?, timestamp = ? "
						+ "where onsiteinventoryadjustment_id = ? ");
				stmt.setInt(1, quantity);
				stmt.setString(2, reference);
				stmt.setString(3, remark);
				if (onHand != null)
					stmt.setLong(4, onHand);
				else
					stmt.setNull(4, Types.NUMERIC);
				stmt.setLong(5, trans.getSysUserID());
				stmt.setTimestamp(6, now);
				stmt.setLong(7, id);
			}
			stmt.executeUpdate();
		}
		catch (Exception e) {
			// Any failure, SQL or otherwise, is passed to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void updateOnSiteInventoryAdjustment(Transaction trans, Date inventoryDate, long customerID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, int origin, String reference, int quantity) throws ServerArchipelException {
		// Adds the quantity rather than replacing it and leaves the stored remark unchanged.
		updateOnSiteInventoryAdjustment(trans, inventoryDate, customerID, distributionPointID, productID, sizeDefinitionID, finishingMethodID,
				origin, reference, quantity, false, null);
	}

	@Override
	public void updateOnSiteInventoryAdjustment(Transaction trans, Date inventoryDate, long customerID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, int origin, String reference, int quantity, boolean replace, String remark)
			throws ServerArchipelException {
		// Allocation type 0 and a null on-hand: the row is the plain adjustment, and any stored
		// on-hand value is kept.
		upsert(trans, inventoryDate, distributionPointID, productID, sizeDefinitionID, finishingMethodID, origin, reference, quantity, replace,
				remark, 0, null);
	}

	@Override
	public void updateOnSiteInventoryAdjustmentSource(Transaction trans, int type, long onHand, int quantity, long distributionPointID,
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date inventoryDate, int origin)
			throws ServerArchipelException {
		// The allocation type selects its own row, the quantity is added, and reference and remark
		// stay as stored; onHand is a primitive here, so the counted value is always written.
		upsert(trans, inventoryDate, distributionPointID, productID, sizeDefinitionID, finishingMethodID, origin, null, quantity, false, null,
				type, onHand);
	}

	@Override
	public void updateOnSiteInventoryAdjustmentTarget(Transaction trans, int type, long onHand, int quantity, long distributionPointID,
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date inventoryDate, int origin)
			throws ServerArchipelException {
		// Same call as the source variant; the two differ only in what the caller passes.
		upsert(trans, inventoryDate, distributionPointID, productID, sizeDefinitionID, finishingMethodID, origin, null, quantity, false, null,
				type, onHand);
	}

	@Override
	public ArrayList<OnSiteInventoryAdjustment> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Collection queries are not offered by this delegate; callers get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * The adjustment of the product line on the date with this origin, or null.
	 */
	@Override
	public OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDPAndOrigin(Transaction trans, long productListPerDistributionPointID,
			Date inventoryDate, int origin) throws ServerArchipelException {
		OnSiteInventoryAdjustment osia = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Unlike upsert, the allocation type is not filtered, so a row of any type can be
			// returned; ordering by id returns the lowest.
			stmt = trans.getConnection().prepareStatement("select onsiteinventoryadjustment_id from ONSITEINVENTORYADJUSTMENT "
					+ "where productlistperdistribpoint_id = ? and inventorydate = ? and origin = ? order by onsiteinventoryadjustment_id");
			stmt.setLong(1, productListPerDistributionPointID);
			stmt.setDate(2, inventoryDate);
			stmt.setInt(3, origin);
			rs = stmt.executeQuery();
			if (rs.next()) {
				osia = new OnSiteInventoryAdjustment();
				osia.setID(rs.getLong(1));
				// The remaining fields are filled by loadInfo for the found id.
				loadInfo(trans, osia);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex) {
				// Errors while closing go to handleWithLogOnly rather than handle.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return osia;
	}
}
