/*
 * Maps RouteTransaction objects to and from ROUTETRANSACTION rows, using SQL strings built once in
 * the constructor and helpers that bind and read columns by position. create and store share bind,
 * which writes the 59 non-key columns in TABLE_FIELDS order, so the two differ only in where the
 * key goes: parameter 1 on insert, parameter 60 on update. loadInfo, getCollection and selectFirst
 * share read, which walks the same column order and turns NULL foreign keys into null references.
 * UpdateTransactionsForNewlyAddedPerson copies NUMBERVALUE1 from qualifying type 214 rows onto
 * later matching type 216 rows of the same route and device.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the transactions the route assistant devices send (ROUTETRANSACTION): their type, route
 * control, stop and device, the approval and processing state, and the value slots whose meaning
 * the transaction type gives.
 */
@Repository
public class PDRouteTransaction extends PersistenceDelegate<RouteTransaction> implements IPDRouteTransaction {

	/**
	 * Selects every column for one type and route control, lowest ROUTETRANSACTION_ID first;
	 * selectFirst keeps only that first row.
	 */
	private final String FOR_ROUTECONTROL;
	/**
	 * Same full-column select, keyed by invoice header, invoice line and type, bound in that
	 * order.
	 */
	private final String FOR_INVOICELINE;
	/**
	 * Returns exactly four columns: ID, device, device transaction and NUMBERVALUE1.
	 * UpdateTransactionsForNewlyAddedPerson reads them by positions 1 to 4, so their order here
	 * must not change.
	 */
	private final String NEW_PERSONS_OF_ROUTE;
	/**
	 * Rewrites NUMBERVALUE3 of type 216 rows with PROCESSSTATUS 0 on one route and device. It
	 * touches only rows whose ID is above a given transaction's ID and whose NUMBERVALUE3 still
	 * holds a given value.
	 */
	private final String UPDATE_REPLACEMENT_PERSON;

	/**
	 * TABLE_FIELDS fixes the column order that bind, read, CREATE and STORE all depend on. Adding
	 * or moving a column means changing all of them and the placeholder counts together.
	 */
	public PDRouteTransaction() {
		TABLE_FIELDS = "ROUTETRANSACTION_ID,ROUTETRANSACTIONTYPE_ID,ROUTECONTROL_ID,STOP_ID,MOBILEDEVICE_ID,"
				+ "WEARER_ID,WEARERINVENTORY_ID,REASONCODE_ID,INVOICEHEADER_ID,INVOICELINE_ID,"
				+ "PRODUCTLISTPERCUSTOMER_ID,MASTERROUTETRANSACTION_ID,SIGNATUREIMAGE,PDACREATIONTIMESTAMP,"
				+ "IMPORTEDTIMESTAMP,APPROVALTIMESTAMP,PROCESSEDTIMESTAMP,APPROVALSTATUS,PROCESSSTATUS,"
				+ "PROCESSERRORMESSAGE,APPROVEDBYSYSTEMUSER_ID,CREATIONSYSTEMUSER_ID,NUMBERVALUE1,"
				+ "NUMBERVALUE2,NUMBERVALUE3,NUMBERVALUE4,NUMBERVALUE5,NUMBERVALUE6,NUMBERVALUE7,NUMBERVALUE8,"
				+ "NUMBERVALUE9,NUMBERVALUE10,STRINGVALUE1,STRINGVALUE2,STRINGVALUE3,STRINGVALUE4,"
				+ "STRINGVALUE5,STRINGVALUE6,STRINGVALUE7,STRINGVALUE8,STRINGVALUE9,STRINGVALUE10,"
				+ "DOUBLEVALUE1,DOUBLEVALUE2,DOUBLEVALUE3,DOUBLEVALUE4,DOUBLEVALUE5,DOUBLEVALUE6,DOUBLEVALUE7,"
				+ "DOUBLEVALUE8,DOUBLEVALUE9,DOUBLEVALUE10,DATEVALUE1,DATEVALUE2,DATEVALUE3,DATEVALUE4,"
				+ "DATEVALUE5,DEVICETRANSACTION_ID,SYSTEMUSER_ID,TIMESTAMP";
		// Sixty placeholders, one for each column in TABLE_FIELDS, the key included.
		CREATE = "insert into ROUTETRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(60) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?";
		// The SET list repeats TABLE_FIELDS without the key. Its 59 placeholders line up with bind
		// starting at 1, and the key lands at 60 in the WHERE.
		STORE = "update ROUTETRANSACTION set " + "ROUTETRANSACTIONTYPE_ID = ?, ROUTECONTROL_ID = ?, STOP_ID = ?, MOBILEDEVICE_ID = ?, "
				+ "WEARER_ID = ?, WEARERINVENTORY_ID = ?, REASONCODE_ID = ?, INVOICEHEADER_ID = ?, "
				+ "INVOICELINE_ID = ?, PRODUCTLISTPERCUSTOMER_ID = ?, MASTERROUTETRANSACTION_ID = ?, "
				+ "SIGNATUREIMAGE = ?, PDACREATIONTIMESTAMP = ?, IMPORTEDTIMESTAMP = ?, "
				+ "APPROVALTIMESTAMP = ?, PROCESSEDTIMESTAMP = ?, APPROVALSTATUS = ?, PROCESSSTATUS = ?, "
				+ "PROCESSERRORMESSAGE = ?, APPROVEDBYSYSTEMUSER_ID = ?, CREATIONSYSTEMUSER_ID = ?, "
				+ "NUMBERVALUE1 = ?, NUMBERVALUE2 = ?, NUMBERVALUE3 = ?, NUMBERVALUE4 = ?, NUMBERVALUE5 = ?, "
				+ "NUMBERVALUE6 = ?, NUMBERVALUE7 = ?, NUMBERVALUE8 = ?, NUMBERVALUE9 = ?, "
				+ "NUMBERVALUE10 = ?, STRINGVALUE1 = ?, STRINGVALUE2 = ?, STRINGVALUE3 = ?, "
				+ "STRINGVALUE4 = ?, STRINGVALUE5 = ?, STRINGVALUE6 = ?, STRINGVALUE7 = ?, STRINGVALUE8 = ?, "
				+ "STRINGVALUE9 = ?, STRINGVALUE10 = ?, DOUBLEVALUE1 = ?, DOUBLEVALUE2 = ?, "
				+ "DOUBLEVALUE3 = ?, DOUBLEVALUE4 = ?, DOUBLEVALUE5 = ?, DOUBLEVALUE6 = ?, DOUBLEVALUE7 = ?, "
				+ "DOUBLEVALUE8 = ?, DOUBLEVALUE9 = ?, DOUBLEVALUE10 = ?, DATEVALUE1 = ?, DATEVALUE2 = ?, "
				+ "DATEVALUE3 = ?, DATEVALUE4 = ?, DATEVALUE5 = ?, DEVICETRANSACTION_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTION_ID = ?";
		REMOVE = "delete from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?";
		FOR_ROUTECONTROL = "select " + TABLE_FIELDS + " from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = ? and ROUTECONTROL_ID = ? "
				+ "order by ROUTETRANSACTION_ID";
		FOR_INVOICELINE = "select " + TABLE_FIELDS + " from ROUTETRANSACTION where INVOICEHEADER_ID = ? and INVOICELINE_ID = ? "
				+ "and ROUTETRANSACTIONTYPE_ID = ? order by ROUTETRANSACTION_ID";
		// Rows with no DEVICETRANSACTION_ID are skipped, because that value is what the update
		// matches NUMBERVALUE3 against.
		NEW_PERSONS_OF_ROUTE = "select ROUTETRANSACTION_ID, MOBILEDEVICE_ID, DEVICETRANSACTION_ID, NUMBERVALUE1 from ROUTETRANSACTION "
				+ "where ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID = 214 and PROCESSSTATUS = 2 and DEVICETRANSACTION_ID is not null";
		// Once a row is rewritten, its NUMBERVALUE3 no longer equals the device transaction ID
		// unless NUMBERVALUE1 happened to be the same value. A second run therefore passes over
		// rows it has already changed.
		UPDATE_REPLACEMENT_PERSON = "update ROUTETRANSACTION set NUMBERVALUE3 = ? where ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID = 216 "
				+ "and PROCESSSTATUS = 0 and MOBILEDEVICE_ID = ? and ROUTETRANSACTION_ID > ? and NUMBERVALUE3 = ?";
	}

	/**
	 * The key comes from getTableNextID before the insert and is set on obj first, so obj carries
	 * that ID even if execute then fails.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, RouteTransaction obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ROUTETRANSACTION");
		obj.setID(id);
		stmt.setLong(1, id);
		// bind fills parameters 2 to 60 here; the key owns parameter 1.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, RouteTransaction obj, long sysUserID) throws Exception {
		bind(stmt, 1, obj, sysUserID);
		// bind has filled 1 to 59, so 60 is the WHERE key.
		stmt.setLong(60, obj.getID());
		// No row updated means the ID does not exist. This is reported as an SQLException with
		// empty reason and state and vendor code NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes the 59 non-key columns from index i onward in TABLE_FIELDS order and returns nothing,
	 * so callers hard-code where the key goes. SYSTEMUSER_ID and TIMESTAMP come from the caller's
	 * user and the current clock, not from obj.
	 */
	private static void bind(PreparedStatement stmt, int i, RouteTransaction obj, long sysUserID) throws SQLException {
		// Each reference maps to its ID, and a null reference to 0, which setID writes as NULL.
		// For example, a null Stop and a Stop with ID 0 both store STOP_ID as NULL and both read
		// back as null.
		setID(stmt, i++, obj.getRouteTransactionType() == null ? 0 : obj.getRouteTransactionType().getID());
		setID(stmt, i++, obj.getRouteControl() == null ? 0 : obj.getRouteControl().getID());
		setID(stmt, i++, obj.getStop() == null ? 0 : obj.getStop().getID());
		setID(stmt, i++, obj.getMobileDevice() == null ? 0 : obj.getMobileDevice().getID());
		setID(stmt, i++, obj.getWearer() == null ? 0 : obj.getWearer().getID());
		setID(stmt, i++, obj.getWearerInventory() == null ? 0 : obj.getWearerInventory().getID());
		setID(stmt, i++, obj.getReasonCode() == null ? 0 : obj.getReasonCode().getID());
		setID(stmt, i++, obj.getInvoiceHeader() == null ? 0 : obj.getInvoiceHeader().getID());
		setID(stmt, i++, obj.getInvoiceLine() == null ? 0 : obj.getInvoiceLine().getID());
		setID(stmt, i++, obj.getPlpc() == null ? 0 : obj.getPlpc().getID());
		setID(stmt, i++, obj.getMasterRouteTransaction() == null ? 0 : obj.getMasterRouteTransaction().getID());
		stmt.setBytes(i++, obj.getSignatureImage());
		stmt.setTimestamp(i++, obj.getPdaCreationTimestamp());
		stmt.setTimestamp(i++, obj.getImportedTimestamp());
		stmt.setTimestamp(i++, obj.getApprovalTimestamp());
		stmt.setTimestamp(i++, obj.getProcessedTimestamp());
		// Statuses, user IDs and the number and double slots are primitives, so they are always
		// written as values, never NULL. A NULL read back into them comes in as 0.
		stmt.setInt(i++, obj.getApprovalStatus());
		stmt.setInt(i++, obj.getProcessStatus());
		stmt.setString(i++, obj.getProcessErrorMessage());
		stmt.setLong(i++, obj.getApprovedBySystemUserID());
		stmt.setLong(i++, obj.getCreationSystemUserID());
		stmt.setLong(i++, obj.getNumberValue1());
		stmt.setLong(i++, obj.getNumberValue2());
		stmt.setLong(i++, obj.getNumberValue3());
		stmt.setLong(i++, obj.getNumberValue4());
		stmt.setLong(i++, obj.getNumberValue5());
		stmt.setLong(i++, obj.getNumberValue6());
		stmt.setLong(i++, obj.getNumberValue7());
		stmt.setLong(i++, obj.getNumberValue8());
		stmt.setLong(i++, obj.getNumberValue9());
		stmt.setLong(i++, obj.getNumberValue10());
		stmt.setString(i++, obj.getStringValue1());
		stmt.setString(i++, obj.getStringValue2());
		stmt.setString(i++, obj.getStringValue3());
		stmt.setString(i++, obj.getStringValue4());
		stmt.setString(i++, obj.getStringValue5());
		stmt.setString(i++, obj.getStringValue6());
		stmt.setString(i++, obj.getStringValue7());
		stmt.setString(i++, obj.getStringValue8());
		stmt.setString(i++, obj.getStringValue9());
		stmt.setString(i++, obj.getStringValue10());
		stmt.setDouble(i++, obj.getDoubleValue1());
		stmt.setDouble(i++, obj.getDoubleValue2());
		stmt.setDouble(i++, obj.getDoubleValue3());
		stmt.setDouble(i++, obj.getDoubleValue4());
		stmt.setDouble(i++, obj.getDoubleValue5());
		stmt.setDouble(i++, obj.getDoubleValue6());
		stmt.setDouble(i++, obj.getDoubleValue7());
		stmt.setDouble(i++, obj.getDoubleValue8());
		stmt.setDouble(i++, obj.getDoubleValue9());
		stmt.setDouble(i++, obj.getDoubleValue10());
		// Only DATEVALUE1 goes through ABSUtil: the date is turned into its long form and then a
		// Timestamp. read reverses this with ABSUtil.fromTimestampToDate, while DATEVALUE2 to 5
		// are bound with their own JDBC types directly.
		stmt.setTimestamp(i++, ABSUtil.fromLongToTimestamp(ABSUtil.fromDateToLong(obj.getDateValue1())));
		stmt.setDate(i++, obj.getDateValue2());
		stmt.setDate(i++, obj.getDateValue3());
		stmt.setTimestamp(i++, obj.getDateValue4());
		stmt.setTime(i++, obj.getDateValue5());
		// Unlike the reference IDs, a device transaction ID of 0 is stored as 0. Only a null Long
		// becomes NULL, and read keeps the two apart through wasNull.
		if (obj.getDeviceTransaction_ID() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, obj.getDeviceTransaction_ID());
		}
		stmt.setLong(i++, sysUserID);
		// The last parameter uses i without incrementing it: index 60 when called from create, 59
		// when called from store.
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Any ID of zero or below is written as NULL, so an unset reference leaves the foreign key
	 * column empty.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, id);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RouteTransaction obj) throws Exception {
		// Only the key is bound; read then overwrites obj with every column, the ID included.
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * Reads columns by position in TABLE_FIELDS order, so it fits any query that selects exactly
	 * TABLE_FIELDS. Each foreign key is read with getLong and then checked with wasNull, which
	 * must come directly after that getLong. NULL gives a null reference; any other value gives a
	 * new object holding only that ID.
	 */
	private static void read(ResultSet rs, RouteTransaction obj) throws SQLException {
		int i = 1;
		obj.setID(rs.getLong(i++));
		long id;
		id = rs.getLong(i++);
		obj.setRouteTransactionType(rs.wasNull() ? null : new RouteTransactionType(id));
		id = rs.getLong(i++);
		obj.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(i++);
		obj.setStop(rs.wasNull() ? null : new Stop(id));
		id = rs.getLong(i++);
		obj.setMobileDevice(rs.wasNull() ? null : new MobileDevice(id));
		id = rs.getLong(i++);
		obj.setWearer(rs.wasNull() ? null : new Wearer(id));
		id = rs.getLong(i++);
		obj.setWearerInventory(rs.wasNull() ? null : new WearerInventory(id));
		id = rs.getLong(i++);
		obj.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		id = rs.getLong(i++);
		obj.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		id = rs.getLong(i++);
		obj.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(id));
		id = rs.getLong(i++);
		obj.setPlpc(rs.wasNull() ? null : new ProductListPerCustomer(id));
		id = rs.getLong(i++);
		obj.setMasterRouteTransaction(rs.wasNull() ? null : new RouteTransaction(id));
		obj.setSignatureImage(rs.getBytes(i++));
		obj.setPdaCreationTimestamp(rs.getTimestamp(i++));
		obj.setImportedTimestamp(rs.getTimestamp(i++));
		obj.setApprovalTimestamp(rs.getTimestamp(i++));
		obj.setProcessedTimestamp(rs.getTimestamp(i++));
		obj.setApprovalStatus(rs.getInt(i++));
		obj.setProcessStatus(rs.getInt(i++));
		obj.setProcessErrorMessage(rs.getString(i++));
		obj.setApprovedBySystemUserID(rs.getLong(i++));
		obj.setCreationSystemUserID(rs.getLong(i++));
		obj.setNumberValue1(rs.getLong(i++));
		obj.setNumberValue2(rs.getLong(i++));
		obj.setNumberValue3(rs.getLong(i++));
		obj.setNumberValue4(rs.getLong(i++));
		obj.setNumberValue5(rs.getLong(i++));
		obj.setNumberValue6(rs.getLong(i++));
		obj.setNumberValue7(rs.getLong(i++));
		obj.setNumberValue8(rs.getLong(i++));
		obj.setNumberValue9(rs.getLong(i++));
		obj.setNumberValue10(rs.getLong(i++));
		obj.setStringValue1(rs.getString(i++));
		obj.setStringValue2(rs.getString(i++));
		obj.setStringValue3(rs.getString(i++));
		obj.setStringValue4(rs.getString(i++));
		obj.setStringValue5(rs.getString(i++));
		obj.setStringValue6(rs.getString(i++));
		obj.setStringValue7(rs.getString(i++));
		obj.setStringValue8(rs.getString(i++));
		obj.setStringValue9(rs.getString(i++));
		obj.setStringValue10(rs.getString(i++));
		obj.setDoubleValue1(rs.getDouble(i++));
		obj.setDoubleValue2(rs.getDouble(i++));
		obj.setDoubleValue3(rs.getDouble(i++));
		obj.setDoubleValue4(rs.getDouble(i++));
		obj.setDoubleValue5(rs.getDouble(i++));
		obj.setDoubleValue6(rs.getDouble(i++));
		obj.setDoubleValue7(rs.getDouble(i++));
		obj.setDoubleValue8(rs.getDouble(i++));
		obj.setDoubleValue9(rs.getDouble(i++));
		obj.setDoubleValue10(rs.getDouble(i++));
		obj.setDateValue1(ABSUtil.fromTimestampToDate(rs.getTimestamp(i++)));
		obj.setDateValue2(rs.getDate(i++));
		obj.setDateValue3(rs.getDate(i++));
		obj.setDateValue4(rs.getTimestamp(i++));
		obj.setDateValue5(rs.getTime(i++));
		id = rs.getLong(i++);
		obj.setDeviceTransaction_ID(rs.wasNull() ? null : Long.valueOf(id));
		obj.setSystemUserID(rs.getLong(i++));
		// TIMESTAMP is the sixtieth column, read without incrementing i.
		obj.setTimestamp(rs.getTimestamp(i));
	}

	/**
	 * Only two property names map to columns; any other name, or null, yields null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("routeTransactionType".equals(property)) {
			return "ROUTETRANSACTIONTYPE_ID";
		}
		if ("processedStatus".equals(property)) {
			return "PROCESSSTATUS";
		}
		return null;
	}

	@Override
	public ArrayList<RouteTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<RouteTransaction> result = new ArrayList<RouteTransaction>();
		// A null criteria object skips getSQLWhere. A null where also skips binding, so the query
		// returns every row of the table.
		String where = sc == null ? null : getSQLWhere(sc);
		// Rows always come ordered by ROUTETRANSACTION_ID, with or without a filter.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement("select " + TABLE_FIELDS + " from ROUTETRANSACTION"
				+ (where != null ? " where " + where : "") + " order by ROUTETRANSACTION_ID")) {
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					RouteTransaction rt = new RouteTransaction();
					read(rs, rt);
					result.add(rt);
				}
			}
		} catch (Exception e) {
			// Every failure, in SQL or in binding, goes to ExceptionHandlerServer.handle. If
			// handle returns, the rows collected so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	/**
	 * Binds params as longs at positions 1, 2, ... in the order given, so that order must match
	 * the placeholders in sql. Returns the first row read into a new RouteTransaction, or null
	 * when the query yields no row or when handle returns after an error.
	 */
	private RouteTransaction selectFirst(Transaction trans, String sql, long... params) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					RouteTransaction rt = new RouteTransaction();
					read(rs, rt);
					return rt;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	@Override
	public RouteTransaction getRouteTansactionForRouteControl(Transaction trans, int transactionTypeCode, long routeControlID)
			throws ServerArchipelException {
		// The int type code widens to long. Type then route control matches FOR_ROUTECONTROL's
		// placeholders, so when several rows match, the one with the lowest ID is returned.
		return selectFirst(trans, FOR_ROUTECONTROL, transactionTypeCode, routeControlID);
	}

	@Override
	public void updateRouteTransaction(Transaction trans, RouteTransaction routeTransaction) throws ServerArchipelException {
		store(trans, routeTransaction);
	}

	/**
	 * For each qualifying type 214 row of the route, copies its NUMBERVALUE1 into NUMBERVALUE3 of
	 * the matching type 216 rows. Example: a 214 row with ID 500, device 7, device transaction 42
	 * and NUMBERVALUE1 900 sets NUMBERVALUE3 to 900 on the route's type 216 rows that have
	 * PROCESSSTATUS 0, device 7, an ID above 500 and NUMBERVALUE3 42.
	 */
	@Override
	public void UpdateTransactionsForNewlyAddedPerson(Transaction trans, Long routeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(NEW_PERSONS_OF_ROUTE);
			// routeID is unboxed here, so a null routeID fails before any query runs and lands in
			// the catch.
			stmt.setLong(1, routeID);
			rs = stmt.executeQuery();
			// The update is prepared once and rebound for each row, on the same connection as the
			// select that is still open.
			update = trans.getConnection().prepareStatement(UPDATE_REPLACEMENT_PERSON);
			while (rs.next()) {
				// Mapping from the select: column 4 (NUMBERVALUE1) is the new value, column 2 the
				// device, column 1 the ID the rows must come after, and column 3 the value the
				// rows' NUMBERVALUE3 must equal.
				update.setLong(1, rs.getLong(4));
				update.setLong(2, routeID);
				update.setLong(3, rs.getLong(2));
				update.setLong(4, rs.getLong(1));
				update.setLong(5, rs.getLong(3));
				update.executeUpdate();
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
				if (update != null) {
					update.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public RouteTransaction getRouteTransactionForInvoiceLineAndTransType(Transaction trans, InvoiceHeader invoice, InvoiceLine invoiceLine,
			int transactionTypeCode) throws ServerArchipelException {
		// invoice and invoiceLine must not be null. Their IDs and the type code are bound in
		// FOR_INVOICELINE's order, and when several rows match, the lowest ID is returned.
		return selectFirst(trans, FOR_INVOICELINE, invoice.getID(), invoiceLine.getID(), transactionTypeCode);
	}
}
