/*
 * Persists child rows that tie a product conversion, their parent, to a wearer inventory, with an
 * optional destination size definition and emblem template. create and store take the parent ID
 * from the caller, and getParentID reads it from the object's product conversion. loadInfo and
 * loadList share readRow. PHASE_IN_WEARER_INVENTORIES is embedded in the queries of two methods
 * and used on its own by a third, and all three run through selectIDs with the conversion ID as
 * the only bound value. loadAllIncludingWearerDetails combines loadAll with pdWearerInventory to
 * fill in wearer details.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductConvWrInventory extends PDPOChild<ProductConvWrInventory> implements IPDProductConvWrInventory {

	public PDProductConvWrInventory() {
		TABLE_FIELDS = "PRODUCTCONVWRINVENTORY_ID,PRODUCTCONVERSION_ID,WEARERINVENTORY_ID,DESTINATIONWISIZEDEFINITION_ID,DESTINATIONWIEMBLEMTEMPLATE_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRODUCTCONVWRINVENTORY (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCONVWRINVENTORY where PRODUCTCONVWRINVENTORY_ID = ?";
		STORE = "update PRODUCTCONVWRINVENTORY set PRODUCTCONVERSION_ID = ?, WEARERINVENTORY_ID = ?, DESTINATIONWISIZEDEFINITION_ID = ?, DESTINATIONWIEMBLEMTEMPLATE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVWRINVENTORY_ID = ?";
		REMOVE = "delete from PRODUCTCONVWRINVENTORY where PRODUCTCONVWRINVENTORY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ProductConvWrInventory obj, long sysUserID) throws Exception {
		// The child create receives no connection, so it takes the statement's own connection to
		// draw the next ID.
		Connection conn = stmt.getConnection();
		long id = getTableNextID(conn, "PRODUCTCONVWRINVENTORY");
		stmt.setLong(1, id);
		// PRODUCTCONVERSION_ID always gets parentID; obj's own product conversion is not consulted
		// here.
		stmt.setLong(2, parentID);
		// Each optional reference is bound as NULL when absent, and readRow maps NULL back to null
		// through wasNull.
		if (obj.getWearerInventory() != null) {
			stmt.setLong(3, obj.getWearerInventory().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getDestinationSizeDefinition() != null) {
			stmt.setLong(4, obj.getDestinationSizeDefinition().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		if (obj.getDestinationEmblemTemplate() != null) {
			stmt.setLong(5, obj.getDestinationEmblemTemplate().getID());
		} else {
			stmt.setNull(5, Types.NUMERIC);
		}
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ProductConvWrInventory obj, long sysUserID) throws Exception {
		// store rebinds PRODUCTCONVERSION_ID from parentID as well, overwriting the stored parent
		// with the one passed in.
		stmt.setLong(1, parentID);
		if (obj.getWearerInventory() != null) {
			stmt.setLong(2, obj.getWearerInventory().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getDestinationSizeDefinition() != null) {
			stmt.setLong(3, obj.getDestinationSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getDestinationEmblemTemplate() != null) {
			stmt.setLong(4, obj.getDestinationEmblemTemplate().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, obj.getID());
		// No row with this ID is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		// Returns all children of one conversion in ID order; parentID is boxed and bound through
		// setObject.
		return loadList(trans, "select " + TABLE_FIELDS + " from PRODUCTCONVWRINVENTORY where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVWRINVENTORY_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the object's product conversion to be set.
		return ((ProductConvWrInventory) po).getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Yields text such as "PRODUCTCONVWRINVENTORY 42" for the object with ID 42.
		return "PRODUCTCONVWRINVENTORY " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductConvWrInventory obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void readRow(ResultSet rs, ProductConvWrInventory obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// The parent column is not checked for NULL, and the conversion object holds only its ID.
		obj.setProductConversion(new ProductConversion(rs.getLong(2)));
		long wearerInventoryID = rs.getLong(3);
		// wasNull must be checked right after each getLong, because it reports only on the last
		// column read.
		obj.setWearerInventory(rs.wasNull() ? null : new WearerInventory(wearerInventoryID));
		long destinationSizeDefinitionID = rs.getLong(4);
		obj.setDestinationSizeDefinition(rs.wasNull() ? null : new SizeDefinition(destinationSizeDefinitionID));
		long destinationEmblemTemplateID = rs.getLong(5);
		obj.setDestinationEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(destinationEmblemTemplateID));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Binds parameters by position with setObject and maps each row through readRow. If handle
	 * returns after a failure, the rows read so far are returned.
	 */
	private ArrayList<ProductConvWrInventory> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<ProductConvWrInventory> list = new ArrayList<ProductConvWrInventory>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConvWrInventory obj = new ProductConvWrInventory();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	/**
	 * Yields the phase-in wearer inventory IDs recorded on the phase-out rows of the conversion's
	 * sizes, skipping rows without a phase-in. It has exactly one placeholder, so every query that
	 * embeds it binds only the conversion ID.
	 */
	private static final String PHASE_IN_WEARER_INVENTORIES = "select POW.PHASEINWEARERINVENTORY_ID from PHASEOUTWEARERINVENTORY POW, PRODUCTCONVERSIONSIZE PCS where POW.PRODUCTCONVERSIONSIZE_ID = PCS.PRODUCTCONVERSIONSIZE_ID and PCS.PRODUCTCONVERSION_ID = ? and POW.PHASEINWEARERINVENTORY_ID is not null";

	/**
	 * Used only in loadAllIncludingWearerDetails; it must be set before that method meets a row
	 * with a wearer inventory.
	 */
	private IPDWearerInventory pdWearerInventory;

	/**
	 * The conversion's wearer inventories, each loaded with its wearer details.
	 */
	@Override
	public ArrayList loadAllIncludingWearerDetails(Transaction trans, ProductConversion productConversion)
			throws ServerArchipelException {
		ArrayList<ProductConvWrInventory> list = loadAll(trans, productConversion.getID());
		for (ProductConvWrInventory pcwi : list) {
			// Each row's ID-only conversion is replaced by the caller's instance, so all children
			// share it.
			pcwi.setProductConversion(productConversion);
			if (pcwi.getWearerInventory() != null) {
				// The wearer inventory object already attached to the row is filled in place.
				pdWearerInventory.loadInfo(trans, pcwi.getWearerInventory());
			}
		}
		return list;
	}

	/**
	 * Whether a work order line not yet completed holds the conversion's destination product for one of its phase-in
	 * wearer inventories.
	 */
	@Override
	public boolean hasOutstandingWorkOrdersForPhaseInProduct(Transaction trans, ProductConversion productConversion)
			throws ServerArchipelException {
		// A work order line counts when its work order belongs to the inventory's wearer
		// employment, its product equals the inventory's product, and it has no completion date.
		// One such line is enough for true.
		return !selectIDs(trans, "select WOL.WORKORDERLINE_ID from WORKORDERLINE WOL, WORKORDER WO, WEARERINVENTORY WI "
				+ "where WI.WEARERINVENTORY_ID in (" + PHASE_IN_WEARER_INVENTORIES + ") and WO.WORKORDER_ID = WOL.WORKORDER_ID "
				+ "and WO.WEAREREMPLOYMENT_LINK_ID = WI.WEAREREMPLOYMENT_ID and WOL.PRODUCT_LINK_ID = WI.PRODUCT_ID "
				+ "and WOL.COMPLETIONDATE is null", Long.valueOf(productConversion.getID())).isEmpty();
	}

	/**
	 * Whether a phase-in wearer inventory of the conversion already has garments in circulation or returned.
	 */
	@Override
	public boolean existsWearerInventoryChanesForPhaseInProducts(Transaction trans, long productConversionID)
			throws ServerArchipelException {
		// In SQL a NULL quantity does not satisfy "> 0", so only positive circulating or returned
		// quantities count.
		return !selectIDs(trans, "select WI.WEARERINVENTORY_ID from WEARERINVENTORY WI where WI.WEARERINVENTORY_ID in ("
				+ PHASE_IN_WEARER_INVENTORIES + ") and (WI.CIRCINVENTORY > 0 or WI.RETURNEDQTY > 0)",
				Long.valueOf(productConversionID)).isEmpty();
	}

	@Override
	public ArrayList<Long> getAllPhaseInWearerInventoriesForProductConversion(Transaction trans, long productConversionID)
			throws ServerArchipelException {
		// The list is empty when no phase-out row of the conversion has a phase-in inventory.
		return selectIDs(trans, PHASE_IN_WEARER_INVENTORIES, Long.valueOf(productConversionID));
	}

	/**
	 * Binds the parameters in order from position 1 and returns column 1 of each row as a Long. If
	 * handle returns after a failure, the IDs collected so far are returned.
	 */
	private ArrayList<Long> selectIDs(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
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
		return ids;
	}
}
