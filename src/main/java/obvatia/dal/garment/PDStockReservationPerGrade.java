/*
 * Maps StockReservationPerGrade to STOCKRESERVATIONPERGRADE, which holds, per stock definition and
 * quality grade, the quantities ordered, ordered for direct issue and reserved, plus the
 * non-unique stock. create, store and loadInfo move the whole row, with create and store sharing
 * bind. The two getStockReservationPerGrade lookups find an ID, either by stock definition or by
 * the stockroom, product, size, ownership and customer key, and load it through loaded.
 * updateQtyOrdered and updateQtyOrderedDirectIssue lower the counters directly in the database,
 * and getRestrictionForOOSAction combines the key lookup with the out-of-service tables.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the stock counters per grade of a stock definition (STOCKRESERVATIONPERGRADE): the quantities ordered
 * from suppliers (and the part of them for direct issue), the quantities reserved for work orders and the
 * non-unique stock.
 */
@Repository
public class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

	private static final String FIND_BY_SDI = "select STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE"
			+ " where STOCKDEFINITIONPERITEM_ID = ? and QUALITYGRADE_ID = ?";
	/**
	 * Uses the same key as the stock definition lookup, joined to the grade row. A customer ID of
	 * 0 matches a null CUSTOMER_ID through nvl.
	 */
	private static final String FIND = "select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
			+ " where SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SDI.CUSTOMEROWNED = ?"
			+ " and nvl(SDI.CUSTOMER_ID, 0) = ? and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SRG.QUALITYGRADE_ID = ?";
	/**
	 * Each decrement floors at 0 through greatest, so 3 ordered minus 5 stores 0, not -2. These
	 * statements change only the database row, not any object in memory.
	 */
	private static final String ORDERED_UNIQUE = "update STOCKRESERVATIONPERGRADE set QTYUNIQUEORDERED = greatest(QTYUNIQUEORDERED - ?, 0)"
			+ " where STOCKRESERVATIONPERGRADE_ID = ?";
	private static final String ORDERED_NONUNIQUE = "update STOCKRESERVATIONPERGRADE set QTYNONUNIQUEORDERED = greatest(QTYNONUNIQUEORDERED - ?, 0)"
			+ " where STOCKRESERVATIONPERGRADE_ID = ?";
	/**
	 * Lowers both the ordered counter and its direct-issue part by the same amount, each floored
	 * at 0 on its own. For example, ordered 10 and direct issue 2, minus 4, give 6 and 0.
	 */
	private static final String DIRECT_ISSUE_UNIQUE = "update STOCKRESERVATIONPERGRADE set QTYUNIQUEORDERED = greatest(QTYUNIQUEORDERED - ?, 0),"
			+ " QTYUNIQUEORDEREDDIRECTISSUE = greatest(QTYUNIQUEORDEREDDIRECTISSUE - ?, 0) where STOCKRESERVATIONPERGRADE_ID = ?";
	private static final String DIRECT_ISSUE_NONUNIQUE = "update STOCKRESERVATIONPERGRADE set QTYNONUNIQUEORDERED = greatest(QTYNONUNIQUEORDERED - ?, 0),"
			+ " QTYNONUNIQUEORDEREDDIRECTISSUE = greatest(QTYNONUNIQUEORDEREDDIRECTISSUE - ?, 0) where STOCKRESERVATIONPERGRADE_ID = ?";
	/**
	 * Picks the out-of-service row with the highest SEQUENCENUMBER for the grade and keeps it only
	 * while its STATUS is above 0. It then returns the stockroom's restriction for the given
	 * action. The two tables share no join column, so the action row is chosen only by the
	 * stockroom and action parameters.
	 */
	private static final String OOS_RESTRICTION = "select SA.OOSRESTRICTION_ID from OUTOFSERVICEPRODUCT OSP, STOCKROOMOOSACTIONS SA"
			+ " where OSP.STOCKRESERVATIONPERGRADE_ID = ? and OSP.STATUS > 0 and OSP.SEQUENCENUMBER = (select max(O2.SEQUENCENUMBER)"
			+ " from OUTOFSERVICEPRODUCT O2 where O2.STOCKRESERVATIONPERGRADE_ID = OSP.STOCKRESERVATIONPERGRADE_ID)"
			+ " and SA.STOCKROOM_ID = ? and SA.OOSACTION_ID = ?";

	public PDStockReservationPerGrade() {
		// Thirteen columns in this order: bind covers positions 2 to 13 on insert, and loadInfo
		// reads them back by the same positions.
		TABLE_FIELDS = "STOCKRESERVATIONPERGRADE_ID,STOCKDEFINITIONPERITEM_ID,QUALITYGRADE_ID,QTYUNIQUEORDERED,QTYUNIQUEORDEREDDIRECTISSUE,"
				+ "QTYNONUNIQUEORDERED,QTYNONUNIQUEORDEREDDIRECTISSUE,QTYUNIQUERESERVED,QTYNONUNIQUERESERVED,QTYUNIQUEWIITHMODIFRESERVED,"
				+ "QTYNONUNIQUE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into STOCKRESERVATIONPERGRADE (" + TABLE_FIELDS + ") values (" + getParams(13) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?";
		STORE = "update STOCKRESERVATIONPERGRADE set STOCKDEFINITIONPERITEM_ID = ?, QUALITYGRADE_ID = ?, QTYUNIQUEORDERED = ?,"
				+ " QTYUNIQUEORDEREDDIRECTISSUE = ?, QTYNONUNIQUEORDERED = ?, QTYNONUNIQUEORDEREDDIRECTISSUE = ?, QTYUNIQUERESERVED = ?,"
				+ " QTYNONUNIQUERESERVED = ?, QTYUNIQUEWIITHMODIFRESERVED = ?, QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STOCKRESERVATIONPERGRADE_ID = ?";
		REMOVE = "delete from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StockReservationPerGrade obj, long sysUserID) throws Exception {
		// bind fills positions 2 to 13 after the ID. The object gets its ID only after the insert
		// succeeds.
		long id = getTableNextID(conn, "STOCKRESERVATIONPERGRADE");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StockReservationPerGrade obj, long sysUserID) throws Exception {
		// bind fills positions 1 to 12 and returns 13, which is where the ID of the WHERE clause
		// goes.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the ID does not exist. This is raised with NO_DATA_FOUND as the
		// vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the twelve columns after the ID in STORE's order and returns the next free position.
	 * The system user and timestamp come from the caller and the clock, not from the object.
	 */
	private static int bind(PreparedStatement stmt, int idx, StockReservationPerGrade obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getStockDefinitionPerItem());
		GarmentSQL.setID(stmt, idx++, obj.getQualityGrade());
		stmt.setLong(idx++, obj.getQtyUniqueOrdered());
		stmt.setLong(idx++, obj.getQtyUniqueOrderedDirectIssue());
		stmt.setLong(idx++, obj.getQtyNonUniqueOrdered());
		stmt.setLong(idx++, obj.getQtyNonUniqueOrderedDirectIssue());
		stmt.setLong(idx++, obj.getQtyUniqueReserved());
		stmt.setLong(idx++, obj.getQtyNonUniqueReserved());
		stmt.setLong(idx++, obj.getQtyUniqueWithModifReserved());
		stmt.setLong(idx++, obj.getQtyNonUnique());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StockReservationPerGrade obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			// IDs that are not positive become null references. The counters are copied as read,
			// and getLong reads SQL null as 0.
			obj.setStockDefinitionPerItem((id = GarmentSQL.getID(rs, 2)) > 0 ? new StockDefinitionPerItem(id) : null);
			obj.setQualityGrade((id = GarmentSQL.getID(rs, 3)) > 0 ? new QualityGrade(id) : null);
			obj.setQtyUniqueOrdered(rs.getLong(4));
			obj.setQtyUniqueOrderedDirectIssue(rs.getLong(5));
			obj.setQtyNonUniqueOrdered(rs.getLong(6));
			obj.setQtyNonUniqueOrderedDirectIssue(rs.getLong(7));
			obj.setQtyUniqueReserved(rs.getLong(8));
			obj.setQtyNonUniqueReserved(rs.getLong(9));
			obj.setQtyUniqueWithModifReserved(rs.getLong(10));
			obj.setQtyNonUnique(rs.getLong(11));
			obj.setSystemUserID(rs.getLong(12));
			obj.setTimestamp(rs.getTimestamp(13));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<StockReservationPerGrade> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Turns a looked-up ID into a fully loaded object, or returns null when the ID is 0 or less.
	 */
	private StockReservationPerGrade loaded(Transaction trans, long id) throws ServerArchipelException {
		if (id <= 0) {
			return null;
		}
		StockReservationPerGrade srg = new StockReservationPerGrade(id);
		loadInfo(trans, srg);
		return srg;
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGrade(Transaction trans, long stockDefinitionPerItemID, long qualityGradeID)
			throws ServerArchipelException {
		// Looks up by stock definition and grade; the result is null when the lookup gives no
		// positive ID.
		return loaded(trans, GarmentSQL.number(trans, 0, FIND_BY_SDI, stockDefinitionPerItemID, qualityGradeID));
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGrade(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID, long qualityGradeID) throws ServerArchipelException {
		// A customerID of 0 or less is sent as 0 so that it matches stock of no customer through
		// nvl.
		return loaded(trans, GarmentSQL.number(trans, 0, FIND, stockRoomID, productID, sizeDefinitionID, GarmentSQL.flag(customerOwned),
				customerID > 0 ? customerID : 0L, qualityGradeID));
	}

	@Override
	public void updateQtyOrdered(Transaction trans, long stockReservationPerGradeID, int quantity, boolean unique)
			throws ServerArchipelException {
		// The quantity is bound before the ID to match the placeholder order of whichever
		// statement is chosen.
		GarmentSQL.update(trans, unique ? ORDERED_UNIQUE : ORDERED_NONUNIQUE, quantity, stockReservationPerGradeID);
	}

	@Override
	public void updateQtyOrderedDirectIssue(Transaction trans, long stockReservationPerGradeID, int quantity, boolean unique)
			throws ServerArchipelException {
		// The quantity is bound twice, once for each counter in the SET clause, followed by the
		// ID. A quantity of 4 lowers both the ordered counter and its direct-issue part by 4.
		GarmentSQL.update(trans, unique ? DIRECT_ISSUE_UNIQUE : DIRECT_ISSUE_NONUNIQUE, quantity, quantity, stockReservationPerGradeID);
	}

	/**
	 * The restriction that the stockroom sets for the action while the latest out-of-service record of the grade's stock
	 * is active (status above 0); null when the stock is in service or the stockroom sets none.
	 */
	@Override
	public OOSRestriction getRestrictionForOOSAction(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			long qualityGradeID, boolean customerOwned, long customerID, long action) throws ServerArchipelException {
		// This method takes qualityGradeID before customerOwned but passes it last to the key
		// lookup. Without a reservation row there is no out-of-service record to check, so null is
		// returned.
		StockReservationPerGrade srg = getStockReservationPerGrade(trans, stockRoomID, productID, sizeDefinitionID, customerOwned, customerID,
				qualityGradeID);
		if (srg == null) {
			return null;
		}
		// Binds the row ID, the stockroom and the action in the order of OOS_RESTRICTION's
		// placeholders.
		long restrictionID = GarmentSQL.number(trans, 0, OOS_RESTRICTION, srg.getID(), stockRoomID, action);
		return restrictionID > 0 ? new OOSRestriction(restrictionID) : null;
	}
}
