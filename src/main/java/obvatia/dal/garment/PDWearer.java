/*
 * Loads and saves WEARER rows, and after each create or store saves the wearer's employments
 * through pdWearerEmployment; loadDetails reloads them in SEQUENCENUMBER order. create and store
 * share bind, which writes the sixteen columns from CUSTOMER_ID to TIMESTAMP and returns the next
 * index, used by create for CREATIONTIMESTAMP and by store for the WHERE id. The other methods
 * pick wearer numbers per customer, find an employment's delivery point, give back reserved
 * garment budget when a wearer turns inactive, write the plant's line card file and read wearers
 * with their inventory lines for RA.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.ra.WearerDTO;
import obvatia.dto.ra.WearerInventoryDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Persists the wearers of a customer (WEARER). Storing a wearer with its actions also stores its employments.
 */
@Repository
public class PDWearer extends PersistenceDelegate<Wearer> implements IPDWearer {

	private static final String NUMBER_USED = "select count(*) from WEARER where CUSTOMER_ID = ? and WEARERNUMBER = ?";
	/**
	 * Finds the smallest n + 1 where n > 0 is in use and n + 1 is not. Example: numbers 1, 2, 3, 5
	 * give candidates 4 and 6, so 4. A gap below the lowest used number is never found, which is
	 * why getFirstFreeWearerNumber checks number 1 first.
	 */
	private static final String FIRST_FREE = "select min(W.WEARERNUMBER + 1) from WEARER W where W.CUSTOMER_ID = ? and W.WEARERNUMBER > 0"
			+ " and not exists (select 1 from WEARER W2 where W2.CUSTOMER_ID = W.CUSTOMER_ID and W2.WEARERNUMBER = W.WEARERNUMBER + 1)";
	/**
	 * Same search, but only from numbers at or above the one given. Example: 10 and 11 in use,
	 * asked from 10, gives 12.
	 */
	private static final String FIRST_FREE_FROM = "select min(W.WEARERNUMBER + 1) from WEARER W where W.CUSTOMER_ID = ? and W.WEARERNUMBER >= ?"
			+ " and not exists (select 1 from WEARER W2 where W2.CUSTOMER_ID = W.CUSTOMER_ID and W2.WEARERNUMBER = W.WEARERNUMBER + 1)";
	private static final String MAX_NUMBER = "select max(WEARERNUMBER) from WEARER where CUSTOMER_ID = ?";
	private static final String WEARER_OF_EMPLOYMENT = "select WEARER_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
	/**
	 * The employment's own delivery point wins, then its locker's, then its distribution point's.
	 */
	private static final String DELIVERY_POINT = "select coalesce(WE.DELIVERYPOINT_ID, L.DELIVERYPOINT_ID, DIP.DELIVERYPOINT_ID)"
			+ " from WEAREREMPLOYMENT WE left outer join LOCKER L on L.LOCKER_ID = WE.LOCKER_ID"
			+ " left outer join DISTRIBUTIONPOINT DIP on DIP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
			+ " where WE.WEARER_ID = ? and WE.SEQUENCENUMBER = ?";
	private static final String EMPLOYMENTS = "select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER";
	/**
	 * One row per employment of wearers whose customer's default business unit belongs to the
	 * plant and who are active on the bound date. A null DATEACTIVE or DATEINACTIVE leaves that
	 * side open.
	 */
	private static final String LINE_CARDS = "select C.CUSTOMERNUMBER, W.WEARERNUMBER, W.FULLNAME, WE.SEQUENCENUMBER, L.BANK, L.LOCKER,"
			+ " DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION"
			+ " from WEARER W join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
			+ " join WEAREREMPLOYMENT WE on WE.WEARER_ID = W.WEARER_ID"
			+ " left outer join LOCKER L on L.LOCKER_ID = WE.LOCKER_ID"
			+ " left outer join DISTRIBUTIONPOINT DIP on DIP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
			+ " where BU.PLANT_ID = ? and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
			+ " order by C.CUSTOMERNUMBER, W.WEARERNUMBER, WE.SEQUENCENUMBER";

	/**
	 * Outer joins keep wearers without employments or inventory. The inventory date check sits in
	 * the join, so inactive inventory lines drop out without dropping their wearer. The customer
	 * id list is spliced in after "in".
	 */
	private static final String WEARERS_FOR_RA_SELECT = "select W.WEARER_ID, W.CUSTOMER_ID, W.WEARERNUMBER, W.FULLNAME, W.WEARERNAME, W.EMBLEMNAME,"
			+ " WI.WEARERINVENTORY_ID, WE.WEAREREMPLOYMENT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, WI.CIRCINVENTORY,"
			+ " WI.MAXINVENTORY from WEARER W left outer join WEAREREMPLOYMENT WE on WE.WEARER_ID = W.WEARER_ID"
			+ " left outer join WEARERINVENTORY WI on WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID"
			+ " and (WI.DATEACTIVE is null or WI.DATEACTIVE <= ?) and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
			+ " where W.CUSTOMER_ID in ";
	/**
	 * Ordering by wearer id keeps each wearer's rows together, which the grouping loop in
	 * getAllWearersAndWearerInventoriesForRA depends on.
	 */
	private static final String WEARERS_FOR_RA_WHERE = " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
			+ " order by W.CUSTOMER_ID, W.WEARERNUMBER, W.WEARER_ID, WE.SEQUENCENUMBER, WI.WEARERINVENTORY_ID";

	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private IPDCustomer pdCustomer;

	public PDWearer() {
		TABLE_FIELDS = "WEARER_ID,CUSTOMER_ID,WEARERNUMBER,FULLNAME,WEARERNAME,EMBLEMNAME,SEX,FLAG_ID,FLAGSTARTDATE,DATEACTIVE,DATEINACTIVE,"
				+ "DUMMYFORPOOL,SEARCHNAME,REMARK,CUSTOMEREMPLOYEENUMBER,SYSTEMUSER_ID,TIMESTAMP";
		// Eighteen placeholders: the seventeen TABLE_FIELDS plus CREATIONTIMESTAMP.
		CREATE = "insert into WEARER (" + TABLE_FIELDS + ",CREATIONTIMESTAMP) values (" + getParams(18) + ")";
		// LOAD returns TABLE_FIELDS in order, so column 1 is WEARER_ID and loadInfo reads the
		// fields from column 2.
		LOAD = "select " + TABLE_FIELDS + " from WEARER where WEARER_ID = ?";
		STORE = "update WEARER set CUSTOMER_ID = ?, WEARERNUMBER = ?, FULLNAME = ?, WEARERNAME = ?, EMBLEMNAME = ?, SEX = ?, FLAG_ID = ?,"
				+ " FLAGSTARTDATE = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DUMMYFORPOOL = ?, SEARCHNAME = ?, REMARK = ?,"
				+ " CUSTOMEREMPLOYEENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?";
		REMOVE = "delete from WEARER where WEARER_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Wearer obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WEARER");
		stmt.setLong(1, id);
		// bind fills indexes 2 to 17 and returns 18, the CREATIONTIMESTAMP placeholder.
		int idx = bind(stmt, 2, obj, sysUserID);
		stmt.setTimestamp(idx, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Wearer obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills the sixteen SET columns and returns 17, the WHERE WEARER_ID
		// placeholder.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * The bind order must match both the CREATE columns after WEARER_ID and the SET list of STORE,
	 * because both statements use it.
	 */
	private static int bind(PreparedStatement stmt, int idx, Wearer obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getCustomer());
		stmt.setLong(idx++, obj.getWearerNumber());
		stmt.setString(idx++, obj.getFullName());
		// The first name is written to the WEARERNAME column, and loadInfo reads it back from
		// there.
		stmt.setString(idx++, obj.getFirstName());
		stmt.setString(idx++, obj.getEmblemName());
		// A sex of char 0 is written as null; loadInfo turns null or empty back into char 0.
		stmt.setString(idx++, obj.getSex() == 0 ? null : String.valueOf(obj.getSex()));
		GarmentSQL.setID(stmt, idx++, obj.getFlag());
		stmt.setDate(idx++, obj.getFlagStartDate());
		stmt.setDate(idx++, obj.getDateActive());
		stmt.setDate(idx++, obj.getDateInactive());
		stmt.setString(idx++, GarmentSQL.flag(obj.isDummyForPool()));
		stmt.setString(idx++, obj.getSearchName());
		stmt.setString(idx++, obj.getRemark());
		stmt.setString(idx++, obj.getCustomerEmployeeNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Wearer obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			// An id that is not positive leaves the customer null instead of creating an empty
			// Customer; the flag at column 8 is handled the same way.
			obj.setCustomer((id = GarmentSQL.getID(rs, 2)) > 0 ? new Customer(id) : null);
			obj.setWearerNumber(rs.getLong(3));
			obj.setFullName(rs.getString(4));
			obj.setFirstName(rs.getString(5));
			obj.setEmblemName(rs.getString(6));
			String sex = rs.getString(7);
			obj.setSex(sex == null || sex.isEmpty() ? (char) 0 : sex.charAt(0));
			obj.setFlag((id = GarmentSQL.getID(rs, 8)) > 0 ? new Flag(id) : null);
			obj.setFlagStartDate(rs.getDate(9));
			obj.setDateActive(rs.getDate(10));
			obj.setDateInactive(rs.getDate(11));
			obj.setDummyForPool("Y".equals(rs.getString(12)));
			obj.setSearchName(rs.getString(13));
			obj.setRemark(rs.getString(14));
			obj.setCustomerEmployeeNumber(rs.getString(15));
			obj.setSystemUserID(rs.getLong(16));
			obj.setTimestamp(rs.getTimestamp(17));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void loadDetails(Transaction trans, Wearer obj) throws ServerArchipelException {
		// Each employment is loaded by its own id and linked back to this wearer object; the list
		// replaces whatever the wearer held before.
		ArrayList employments = new ArrayList();
		for (Object[] row : GarmentSQL.rows(trans, EMPLOYMENTS, obj.getID())) {
			WearerEmployment we = new WearerEmployment(((Number) row[0]).longValue());
			pdWearerEmployment.loadInfo(trans, we);
			we.setWearer(obj);
			employments.add(we);
		}
		obj.setWearerEmployments(employments);
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, Wearer obj) throws ServerArchipelException {
		storeEmployments(trans, obj);
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, Wearer obj) throws ServerArchipelException {
		storeEmployments(trans, obj);
	}

	/**
	 * A null employment list skips the step entirely. Employments with a positive id are updated,
	 * the others are inserted, and each is linked to the wearer first.
	 */
	private void storeEmployments(Transaction trans, Wearer obj) throws ServerArchipelException {
		if (obj.getWearerEmployments() == null) {
			return;
		}
		for (Iterator it = obj.getWearerEmployments().iterator(); it.hasNext();) {
			WearerEmployment we = (WearerEmployment) it.next();
			we.setWearer(obj);
			if (we.getID() > 0) {
				pdWearerEmployment.store(trans, we);
			} else {
				pdWearerEmployment.create(trans, we);
			}
		}
	}

	@Override
	public ArrayList<Wearer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * With the module WEARERGARMENTSBUDGET, a wearer of a budget customer who is set inactive gives back the budget
	 * still reserved on each employment.
	 */
	@Override
	public void checkGarmentBudgetTransaction(Transaction trans, Wearer wearer, long webUserID) throws ServerArchipelException {
		// Stops unless the module is licensed, the wearer has a customer that uses wearer garment
		// budgets, and an inactive date is set that is not ABS's maximum date.
		if (!AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET") || wearer.getCustomer() == null
				|| !pdCustomer.isWearerGarmentBudget(trans, wearer.getCustomer().getID()) || wearer.getDateInactive() == null
				|| ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0) {
			return;
		}
		Date today = new Date(System.currentTimeMillis());
		for (Object[] row : GarmentSQL.rows(trans, EMPLOYMENTS, wearer.getID())) {
			long weID = ((Number) row[0]).longValue();
			// From the returned array, index 1 is used as the actual budget and index 2 as the
			// reserved amount. Only employments with something reserved get a transaction, which
			// cancels it: reserved 30 gives an adjustment of -30 and actual reserved 0, with
			// origin 8.
			long[] budget = pdWearerEmployment.getWearerActualBudget(trans, weID, today, today);
			if (budget != null && budget[2] > 0) {
				WearerBudgetTransaction wbt = new WearerBudgetTransaction();
				wbt.setWearerEmployment(new WearerEmployment(weID));
				wbt.setTransactionDate(today);
				wbt.setActualBudget((int) budget[1]);
				wbt.setReservedAdjustment((int) -budget[2]);
				wbt.setActualReserved(0);
				wbt.setOrigin((byte) 8);
				pdWearerBudgetTransaction.create(trans, wbt);
			}
		}
	}

	/**
	 * Plant process 17: writes one line per employment of the plant's active wearers (customer number; wearer number; name;
	 * employment; locker bank; locker; distribution point number; distribution point) to a file in the folder named by
	 * the plant process's parameters.
	 */
	@Override
	public void exportForLineCards(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		// The folder comes from the plant process parameters, trimmed; if it is empty, an
		// exception is raised before any file is opened.
		String folder = plantProcess.getParameters() == null ? "" : plantProcess.getParameters().trim();
		// The name holds the plant code and the current time to the second, so each run writes a
		// new file.
		String fileName = "LINECARDS_" + plantProcess.getPlant().getCode() + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".csv";
		if (folder.length() == 0) {
			throw new ServerArchipelException(getResourceBundle().getString("msgFail_to_create_export_file") + " " + fileName);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BufferedWriter buf = null;
		File exportFile = null;
		int lines = 0;
		try {
			File dir = new File(folder);
			// The folder is created, along with its parents, if it does not exist.
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			exportFile = new File(dir, fileName);
			buf = new BufferedWriter(new FileWriter(exportFile));
			// The truncated system date fills both activity bounds in LINE_CARDS.
			Date today = ABSUtil.getTruncSysdate();
			stmt = trans.getConnection().prepareStatement(LINE_CARDS);
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, today);
			stmt.setDate(3, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Fields are separated by semicolons. Null texts are written as empty, and a null
				// distribution point number is written as empty rather than the 0 that getLong
				// would give.
				buf.write(rs.getLong(1) + ";" + rs.getLong(2) + ";" + text(rs.getString(3)) + ";" + rs.getInt(4) + ";"
						+ text(rs.getString(5)) + ";" + text(rs.getString(6)) + ";" + (rs.getObject(7) == null ? "" : rs.getLong(7)) + ";"
						+ text(rs.getString(8)));
				buf.newLine();
				lines++;
			}
			buf.flush();
			logger.info(lines + " line cards of plant " + plantProcess.getPlant().getID() + " exported to " + exportFile.getPath());
		} catch (Exception e) {
			// The message names the full path once the file object exists, and only the file name
			// before that.
			ExceptionHandlerServer.handle(e, "", getResourceBundle().getString("msgFail_to_create_export_file") + " "
					+ (exportFile == null ? fileName : exportFile.getPath()), false, true, null, Locale.getDefault());
		} finally {
			// The writer is closed first so buffered lines reach the file, then the result set and
			// the statement.
			try {
				if (buf != null) {
					buf.close();
				}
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
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	@Override
	public long getFirstFreeWearerNumber(Transaction trans, long customerID) throws ServerArchipelException {
		// If number 1 is free, it is returned, because FIRST_FREE cannot see a gap below the
		// lowest used number. Example: 2 and 3 in use gives 1.
		if (GarmentSQL.number(trans, 0, NUMBER_USED, customerID, 1L) == 0) {
			return 1;
		}
		return GarmentSQL.number(trans, 1, FIRST_FREE, customerID);
	}

	@Override
	public long getMaxWearerNumber(Transaction trans, long customerID) throws ServerArchipelException {
		// One above the customer's highest wearer number; for example, highest 41 gives 42, even
		// when lower numbers are free.
		return GarmentSQL.number(trans, 0, MAX_NUMBER, customerID) + 1;
	}

	@Override
	public Wearer getWearerInfoFromWearerEmployment(Transaction trans, long wearerEmploymentID) throws ServerArchipelException {
		// A non-positive result means no wearer was found for the employment, and null is
		// returned.
		long wearerID = GarmentSQL.number(trans, 0, WEARER_OF_EMPLOYMENT, wearerEmploymentID);
		if (wearerID <= 0) {
			return null;
		}
		Wearer wearer = new Wearer(wearerID);
		loadInfo(trans, wearer);
		return wearer;
	}

	/**
	 * The wearers of the customers in the id list "(5, 7)" active on the first driving date, each with the inventory lines
	 * of its employments active on that date; at most maxWearers wearers (no limit when not positive).
	 */
	@Override
	public ArrayList getAllWearersAndWearerInventoriesForRA(Transaction trans, StringBuilder customerIDs, Date minRouteDate,
			int maxWearers) throws ServerArchipelException {
		ArrayList<WearerDTO> result = new ArrayList<WearerDTO>();
		// The id list must be a parenthesised SQL list because it is spliced directly after "in";
		// without a closing parenthesis the result is empty and no query runs.
		if (customerIDs == null || customerIDs.indexOf(")") < 0) {
			return result;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(WEARERS_FOR_RA_SELECT + customerIDs + WEARERS_FOR_RA_WHERE);
			// The first two dates bound the inventory lines in the join, and the last two bound
			// the wearers in the WHERE clause.
			stmt.setDate(1, minRouteDate);
			stmt.setDate(2, minRouteDate);
			stmt.setDate(3, minRouteDate);
			stmt.setDate(4, minRouteDate);
			rs = stmt.executeQuery();
			WearerDTO wearer = null;
			while (rs.next()) {
				// A new DTO starts whenever the wearer id changes. The limit is checked only at
				// that moment, so the last wearer keeps all its rows. Example: maxWearers 2 stops
				// at the first row of the third wearer.
				if (wearer == null || wearer.getWearerID() != rs.getLong(1)) {
					if (maxWearers > 0 && result.size() == maxWearers) {
						break;
					}
					wearer = new WearerDTO();
					wearer.setWearerID(rs.getLong(1));
					wearer.setCustomerID(rs.getLong(2));
					wearer.setWearerNumber(rs.getLong(3));
					wearer.setFullName(rs.getString(4));
					wearer.setFirstName(rs.getString(5));
					wearer.setEmblemName(rs.getString(6));
					result.add(wearer);
				}
				long wearerInventoryID = rs.getLong(7);
				// A null inventory id comes from the outer joins and means there is no line to
				// add; the wearer stays in the result with an empty list.
				if (!rs.wasNull()) {
					WearerInventoryDTO line = new WearerInventoryDTO();
					line.setWearerInventoryID(wearerInventoryID);
					line.setWearerEmploymentID(rs.getLong(8));
					line.setProductID(rs.getLong(9));
					line.setSizeDefinitionID(rs.getLong(10));
					line.setFinishingMethodID(rs.getLong(11));
					line.setCircInventory(rs.getInt(12));
					line.setMaxInventory(rs.getInt(13));
					wearer.getWearerInventoryList().add(line);
				}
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public long getDeliveryPointOfEmployment(Transaction trans, long wearerID, int employmentSequenceNumber) throws ServerArchipelException {
		// Uses the employment with the given sequence number, resolved through the DELIVERY_POINT
		// coalesce.
		return GarmentSQL.number(trans, -1, DELIVERY_POINT, wearerID, employmentSequenceNumber);
	}

	/**
	 * The wearer number asked for when no wearer of the customer has it; otherwise a number per DEFAULTWEARERNR (2: the
	 * highest plus one, else the first free one from the number asked for).
	 */
	@Override
	public long getFirstFreeWearerPerCustomerNumber(Transaction trans, long customerID, long wearerNumber, int defaultWearerNr,
			String wearerNumberPrefix) throws ServerArchipelException {
		// Example: asked for 7 and it is free, so 7. If 7 is taken and defaultWearerNr is 2, the
		// result is the highest plus one. If nothing was asked for (0), the result is the first
		// free overall. Otherwise the search starts from 7: with 7 and 8 in use, the result is 9.
		if (wearerNumber > 0 && GarmentSQL.number(trans, 0, NUMBER_USED, customerID, wearerNumber) == 0) {
			return wearerNumber;
		}
		if (defaultWearerNr == 2) {
			return getMaxWearerNumber(trans, customerID);
		}
		if (wearerNumber <= 0) {
			return getFirstFreeWearerNumber(trans, customerID);
		}
		return GarmentSQL.number(trans, wearerNumber + 1, FIRST_FREE_FROM, customerID, wearerNumber);
	}
}
