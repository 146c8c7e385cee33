/*
 * Keeps wearer employments in WEAREREMPLOYMENT in step with their link row and their inventories.
 * Create and store share one binder that writes the fourteen columns after the ID in the same
 * order, so the insert puts the ID first and the update puts it last. The create hook adds the
 * link row and then writes the attached inventories, the store hook writes only the inventories,
 * and the remove hook deletes inventories and link row by the employment ID. A wearer set per
 * thread stands in whenever an employment carries none, both when binding and when building the
 * dispenser transactions. The remaining methods read lists, counts and budget figures, or shift
 * sequence numbers, through GarmentSQL.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the employments of a wearer (WEAREREMPLOYMENT, numbered per wearer) with the link row that orders and
 * history refer to (WEAREREMPLOYMENT_LINK, same ID).
 */
@Repository
public class PDWearerEmployment extends PersistenceDelegate<WearerEmployment> implements IPDWearerEmployment {

	/**
	 * Lists a wearer's employment IDs in SEQUENCENUMBER order; getInfoCollection loads each one
	 * from it.
	 */
	private static final String EMPLOYMENTS = "select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER";
	private static final String COUNT = "select count(*) from WEAREREMPLOYMENT where WEARER_ID = ?";
	/**
	 * Moves every employment of the wearer numbered above the given number down by one: with
	 * numbers 1, 3 and 4 left and 2 passed in, 3 becomes 2 and 4 becomes 3, while 1 is untouched.
	 */
	private static final String RENUMBER = "update WEAREREMPLOYMENT set SEQUENCENUMBER = SEQUENCENUMBER - 1 where WEARER_ID = ? and SEQUENCENUMBER > ?";
	private static final String REMOVE_LINK = "delete from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = ?";
	private static final String REMOVE_INVENTORY = "delete from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?";
	/**
	 * Copies the employment into WEAREREMPLOYMENT_LINK under the same ID, taking the distribution
	 * point from the employment and the number and full name from the wearer row as they are at
	 * that moment. Because it selects from WEAREREMPLOYMENT, it inserts nothing unless the
	 * employment row already exists, and no store path in this class refreshes it.
	 */
	private static final String INSERT_LINK = "insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEAREREMPLOYMENT_ID, WEARER_ID,"
			+ " DISTRIBUTIONPOINT_LINK_ID, WEARERNUMBER, WEARERNAME) select WE.WEAREREMPLOYMENT_ID, WE.WEAREREMPLOYMENT_ID, WE.WEARER_ID,"
			+ " WE.DISTRIBUTIONPOINT_ID, W.WEARERNUMBER, W.FULLNAME from WEAREREMPLOYMENT WE, WEARER W"
			+ " where WE.WEAREREMPLOYMENT_ID = ? and W.WEARER_ID = WE.WEARER_ID";
	/**
	 * Newest first, with the higher transaction ID winning between two transactions on the same
	 * date, so the first row is the latest state on or before the bound date.
	 */
	private static final String BUDGET = "select WEARERBUDGETTRANSACTION_ID, ACTUALBUDGET, ACTUALRESERVED from WEARERBUDGETTRANSACTION"
			+ " where WEAREREMPLOYMENT_ID = ? and TRANSACTIONDATE <= ? order by TRANSACTIONDATE desc, WEARERBUDGETTRANSACTION_ID desc";
	/**
	 * Inserts one GDTRANSACTION row per wearer inventory of the employment, each with the next
	 * SEQ_GDTRANSACTION value. The nine placeholders are dispenser, employment, wearer number,
	 * wearer name, date inactive, cost center code, system user, timestamp, and finally the
	 * employment again for the filter.
	 */
	private static final String GD_CHANGE_WEARER = "insert into GDTRANSACTION (GDTRANSACTION_ID, GARMENTDISPENSER_ID, WEAREREMPLOYMENT_ID,"
			+ " WEARERINVENTORY_ID, WEARERNUMBER, WEARERNAME, DATEINACTIVE, COSTCENTERCODE, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select SEQ_GDTRANSACTION.nextval, ?, ?, WEARERINVENTORY_ID, ?, ?, ?, ?, ?, ? from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?";
	/**
	 * Between includes both bounds, so adjustments dated exactly on fromDate or toDate are summed.
	 */
	private static final String BUDGET_PERIOD = "select sum(RESERVEDADJUSTMENT) from WEARERBUDGETTRANSACTION"
			+ " where WEAREREMPLOYMENT_ID = ? and TRANSACTIONDATE between ? and ?";

	/**
	 * Loads the wearer row for loadDetails and loadRelatedInfo.
	 */
	private IPDWearer pdWearer;
	/**
	 * Loads and writes the inventories that hang off an employment.
	 */
	private IPDWearerInventory pdWearerInventory;
	/**
	 * The wearer given to setWearer is held per thread, so concurrent callers sharing this
	 * repository each see their own; it stays set on that thread until setWearer is called there
	 * again.
	 */
	private final ThreadLocal<Wearer> wearer = new ThreadLocal<Wearer>();

	public PDWearerEmployment() {
		// The order of these columns is the order bind fills after the ID and the order loadInfo
		// reads columns 2 to 15, so a column added here must go at the same spot in STORE, bind
		// and loadInfo, with the placeholder count raised.
		TABLE_FIELDS = "WEAREREMPLOYMENT_ID,WEARER_ID,SEQUENCENUMBER,DISTRIBUTIONPOINT_ID,DELIVERYPOINT_ID,LOCKER_ID,EXTERNALLOCKER_ID,"
				+ "GARMENTDISPENSER_ID,WEARERFUNCTION_ID,FLAG_ID,EMBROIDERYLETTERINGLINE1,EMBROIDERYLETTERINGLINE2,EMBROIDERYLETTERINGLINE3,"
				+ "SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WEAREREMPLOYMENT (" + TABLE_FIELDS + ") values (" + getParams(15) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
		STORE = "update WEAREREMPLOYMENT set WEARER_ID = ?, SEQUENCENUMBER = ?, DISTRIBUTIONPOINT_ID = ?, DELIVERYPOINT_ID = ?, LOCKER_ID = ?,"
				+ " EXTERNALLOCKER_ID = ?, GARMENTDISPENSER_ID = ?, WEARERFUNCTION_ID = ?, FLAG_ID = ?, EMBROIDERYLETTERINGLINE1 = ?,"
				+ " EMBROIDERYLETTERINGLINE2 = ?, EMBROIDERYLETTERINGLINE3 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?";
		REMOVE = "delete from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
	}

	@Override
	public void setWearer(Wearer wearer) {
		this.wearer.set(wearer);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WearerEmployment obj, long sysUserID) throws Exception {
		// The new ID goes at index 1 and bind fills 2 to 15 in TABLE_FIELDS order.
		long id = getTableNextID(conn, "WEAREREMPLOYMENT");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WearerEmployment obj, long sysUserID) throws Exception {
		// Binding from 1 fills 1 to 14 and returns 15, the index of the ID in the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no employment with this ID exists; this is reported as a
		// NO_DATA_FOUND SQLException instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes the fourteen non-ID columns starting at idx and returns the next free index.
	 */
	private int bind(PreparedStatement stmt, int idx, WearerEmployment obj, long sysUserID) throws SQLException {
		// An employment without its own wearer takes the one set on this thread; if neither is
		// set, null is handed to GarmentSQL.setID.
		GarmentSQL.setID(stmt, idx++, obj.getWearer() != null ? obj.getWearer() : wearer.get());
		stmt.setShort(idx++, obj.getSequenceNumber());
		GarmentSQL.setID(stmt, idx++, obj.getDistributionPoint());
		GarmentSQL.setID(stmt, idx++, obj.getDeliveryPoint());
		GarmentSQL.setID(stmt, idx++, obj.getLocker());
		GarmentSQL.setID(stmt, idx++, obj.getExternalLocker());
		GarmentSQL.setID(stmt, idx++, obj.getGarmentDispenser());
		GarmentSQL.setID(stmt, idx++, obj.getWearerFunction());
		GarmentSQL.setID(stmt, idx++, obj.getFlag());
		stmt.setString(idx++, obj.getEmbroideryLetteringLine1());
		stmt.setString(idx++, obj.getEmbroideryLetteringLine2());
		stmt.setString(idx++, obj.getEmbroideryLetteringLine3());
		// User and time are those of this write, not values carried by the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WearerEmployment obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An unknown ID surfaces as NO_DATA_FOUND rather than leaving the object with its old
			// field values.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			// Column 1, the ID, is not read back. Each reference column becomes an object holding
			// only its ID when that ID is above zero, and null otherwise.
			obj.setWearer((id = GarmentSQL.getID(rs, 2)) > 0 ? new Wearer(id) : null);
			obj.setSequenceNumber(rs.getShort(3));
			obj.setDistributionPoint((id = GarmentSQL.getID(rs, 4)) > 0 ? new DistributionPoint(id) : null);
			obj.setDeliveryPoint((id = GarmentSQL.getID(rs, 5)) > 0 ? new DeliveryPoint(id) : null);
			obj.setLocker((id = GarmentSQL.getID(rs, 6)) > 0 ? new Locker(id) : null);
			obj.setExternalLocker((id = GarmentSQL.getID(rs, 7)) > 0 ? new Locker(id) : null);
			obj.setGarmentDispenser((id = GarmentSQL.getID(rs, 8)) > 0 ? new GarmentDispenser(id) : null);
			obj.setWearerFunction((id = GarmentSQL.getID(rs, 9)) > 0 ? new WearerFunction(id) : null);
			obj.setFlag((id = GarmentSQL.getID(rs, 10)) > 0 ? new Flag(id) : null);
			obj.setEmbroideryLetteringLine1(rs.getString(11));
			obj.setEmbroideryLetteringLine2(rs.getString(12));
			obj.setEmbroideryLetteringLine3(rs.getString(13));
			obj.setSystemUserID(rs.getLong(14));
			obj.setTimestamp(rs.getTimestamp(15));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void loadDetails(Transaction trans, WearerEmployment obj) throws ServerArchipelException {
		// Only the wearer row and the inventories are loaded; the other references keep just their
		// IDs.
		if (obj.getWearer() != null) {
			pdWearer.loadInfo(trans, obj.getWearer());
		}
		// Replaces whatever inventory list the object had with the rows stored under its ID.
		obj.setWearerInventories(pdWearerInventory.loadAll(trans, obj.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, WearerEmployment obj) throws ServerArchipelException {
		// The link row comes first; the inventories then need obj to already carry its new ID,
		// which create set.
		GarmentSQL.update(trans, INSERT_LINK, obj.getID());
		storeInventories(trans, obj);
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, WearerEmployment obj) throws ServerArchipelException {
		// A store writes only the inventories; the link row keeps the number and name copied at
		// creation.
		storeInventories(trans, obj);
	}

	private void storeInventories(Transaction trans, WearerEmployment obj) throws ServerArchipelException {
		// With a null list nothing is written; inventories already in the table are left as they
		// are.
		if (obj.getWearerInventories() == null) {
			return;
		}
		for (Object o : obj.getWearerInventories()) {
			WearerInventory wi = (WearerInventory) o;
			// Each inventory is pointed at this employment before it is written, so the parent ID
			// taken from it is this employment's, even for inventories that came in without one.
			wi.setWearerEmployment(obj);
			// An ID above zero means the row exists and is updated; zero or below means it is
			// inserted and receives a new ID.
			if (wi.getID() > 0) {
				pdWearerInventory.store(trans, wi);
			} else {
				pdWearerInventory.create(trans, wi);
			}
		}
	}

	@Override
	protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
		// Inventories and the link row are deleted by the employment ID. The link row can be found
		// this way because INSERT_LINK gave it the same ID.
		GarmentSQL.update(trans, REMOVE_INVENTORY, id);
		removeLink(trans, id);
	}

	@Override
	public ArrayList<WearerEmployment> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Tells the garment dispenser of the employment that the wearer changed: one transaction per wearer inventory of
	 * the employment, with the wearer's number, name and date inactive and the cost center of the employment's
	 * distribution point department. The wearer is the one set on this PD when it is the employment's own wearer, else
	 * the employment's.
	 */
	@Override
	public void createGDTransactionsForChangeWearer(Transaction trans, WearerEmployment wearerEmployment) throws ServerArchipelException {
		Wearer set = wearer.get();
		Wearer own = wearerEmployment.getWearer();
		// The thread's wearer is used when the employment has none or has one with the same ID.
		// With different IDs, for example set 5 and own 7, the employment's own wearer 7 is used.
		// At least one of them must be non-null, and the employment needs a dispenser and a
		// distribution point whose department has a cost center, since all of these are
		// dereferenced.
		Wearer changed = set != null && (own == null || set.getID() == own.getID()) ? set : own;
		int rows = GarmentSQL.update(trans, GD_CHANGE_WEARER, wearerEmployment.getGarmentDispenser().getID(), wearerEmployment.getID(),
				changed.getWearerNumber(), changed.getFullName(), changed.getDateInactive(),
				wearerEmployment.getDistributionPoint().getDepartment().getCostCenter().getCode(), trans.getSysUserID(),
				new Timestamp(System.currentTimeMillis()), wearerEmployment.getID());
		logger.info(rows + " garment dispenser transactions for wearer " + changed.getWearerNumber() + " on dispenser "
				+ wearerEmployment.getGarmentDispenser().getID());
	}

	@Override
	public ArrayList getInfoCollection(Transaction trans, long wearerID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// One query fetches the IDs, then each employment is loaded in turn, so the result keeps
		// sequence order; a wearer without employments gives an empty list.
		for (Object[] row : GarmentSQL.rows(trans, EMPLOYMENTS, wearerID)) {
			WearerEmployment we = new WearerEmployment(((Number) row[0]).longValue());
			loadInfo(trans, we);
			result.add(we);
		}
		return result;
	}

	@Override
	public int getNumberOfEmployments(Transaction trans, long wearerID) throws ServerArchipelException {
		// The count is narrowed to int.
		return (int) GarmentSQL.number(trans, 0, COUNT, wearerID);
	}

	/**
	 * [0] the latest budget transaction up to the end of the period (0 when none), [1] its actual budget, [2] its
	 * actual reserved amount, [3] the reserved adjustments booked in the period.
	 */
	@Override
	public long[] getWearerActualBudget(Transaction trans, long wearerEmploymentID, Date fromDate, Date toDate)
			throws ServerArchipelException {
		// Entries 0 to 2 stay 0 when no budget transaction exists up to toDate.
		long[] result = new long[4];
		ArrayList<Object[]> rows = GarmentSQL.rows(trans, BUDGET, wearerEmploymentID, toDate);
		if (!rows.isEmpty()) {
			Object[] row = rows.get(0);
			// Amounts go through longValue, so a fractional amount such as 12.75 becomes 12, and a
			// null amount becomes 0.
			result[0] = ((Number) row[0]).longValue();
			result[1] = row[1] == null ? 0 : ((Number) row[1]).longValue();
			result[2] = row[2] == null ? 0 : ((Number) row[2]).longValue();
		}
		// The period sum uses fromDate and toDate, while the latest-transaction lookup above uses
		// only toDate, so that transaction may lie before the period.
		result[3] = GarmentSQL.number(trans, 0, BUDGET_PERIOD, wearerEmploymentID, fromDate, toDate);
		return result;
	}

	@Override
	public void loadJustInfo(Transaction trans, WearerEmployment wearerEmployment) throws ServerArchipelException {
		// Reads only the employment's own row, without the wearer or the inventories.
		loadInfo(trans, wearerEmployment);
	}

	@Override
	public void loadRelatedInfo(Transaction trans, WearerEmployment wearerEmployment) throws ServerArchipelException {
		// Same as loadJustInfo plus the wearer row, but without the inventories.
		loadInfo(trans, wearerEmployment);
		if (wearerEmployment.getWearer() != null) {
			pdWearer.loadInfo(trans, wearerEmployment.getWearer());
		}
	}

	@Override
	public void removeLink(Transaction trans, long wearerEmploymentID) throws ServerArchipelException {
		// The link ID equals the employment ID, as INSERT_LINK sets it.
		GarmentSQL.update(trans, REMOVE_LINK, wearerEmploymentID);
	}

	@Override
	public void renumberEmployments(Transaction trans, long wearerID, short fromSequenceNumber) throws ServerArchipelException {
		// The employment holding fromSequenceNumber should already be gone; otherwise it ends up
		// sharing its number with its former successor.
		GarmentSQL.update(trans, RENUMBER, wearerID, fromSequenceNumber);
	}
}
