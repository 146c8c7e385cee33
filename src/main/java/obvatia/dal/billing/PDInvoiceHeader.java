/*
 * Persists invoice headers across two tables: INVOICEHEADER holds the main row, and
 * INVOICEHEADEREXTRAINFO holds a row with the same id for pay-by customer, payment discount and
 * due date. create and store write both rows through setValues and setExtraInfoValues, whose
 * binding order follows TABLE_FIELDS and the extra-info SQL. LOAD left-joins the two tables, so
 * readInvoiceHeader reads the header columns followed by five extra ones, and selectInvoiceHeaders
 * reuses LOAD without its id condition for the list queries. Other methods run targeted SQL: batch
 * job assignment, finalizing with a number sequence per business unit, the unsettled-invoice
 * check, statement due dates, appendixes, signatures, removal of a schedule's invoices, and DTOs
 * for a stop.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceHeader extends PersistenceDelegate<InvoiceHeader> implements IPDInvoiceHeader {
	/**
	 * Loads the full customer and its invoice-related info in getCustomerInfoForPrint.
	 */
	private IPDCustomer pdCustomer;

	/**
	 * Eight placeholders: the caller binds INVOICEHEADER_ID at 1, and setExtraInfoValues binds the
	 * other seven starting at 2.
	 */
	private static final String CREATE_EXTRA_INFO = "insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PAYBYCUSTOMER_LINK_ID, "
			+ "PAYMENTDISCOUNT, DISCOUNTDAYS, DISCOUNTDAYS2, PAYMENTTERMSDUEDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
	/**
	 * INVOICEHEADER_ID is the where-clause value at position 8, after the seven values bound by
	 * setExtraInfoValues from 1.
	 */
	private static final String STORE_EXTRA_INFO = "update INVOICEHEADEREXTRAINFO set PAYBYCUSTOMER_LINK_ID = ?, PAYMENTDISCOUNT = ?, "
			+ "DISCOUNTDAYS = ?, DISCOUNTDAYS2 = ?, PAYMENTTERMSDUEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?";

	public PDInvoiceHeader() {
		// These 55 columns fix both the binding order of setValues (columns 2 to 55) and the read
		// order of readInvoiceHeader. A new column must be added in all three places and in the
		// getParams count.
		TABLE_FIELDS = "INVOICEHEADER_ID,INVOICENUMBER,DOCUMENTTYPE,INVOICETYPE,INVOICEDATE,DELTOCUSTOMER_LINK_ID,"
				+ "BILLTOCUSTOMER_LINK_ID,INVOICEBUSINESSUNIT_ID,PARENTINVOICEHEADER_ID,INVOICEJOBSCHEDULE_ID,FINALINVOICE,"
				+ "STATUS_ID,ROUTECONTROL_ID,ROUTESTOP_ID,ROUTENUMBER,INVOICEFREQUENCY_ID,CLUSTER_ID,ADDRESS_ID,"
				+ "DELIVERYADDRESS_ID,STARTDATE,ENDDATE,NEXTPERIODSTARTDATE,STARTYEAR,ENDYEAR,STARTWEEK,ENDWEEK,STARTMONTH,"
				+ "ENDMONTH,TOTALAMOUNTEXCLVAT,PAYTHISAMOUNT,PREBILLAMOUNT,TOTALPLUSADJUSTMENT,TOTALMINUSADJUSTMENT,"
				+ "CASHCOLLECTED,NETPAYMENTDAYS,REALCOLLECTIONTYPE,ORIGINALCOLLECTIONTYPE,ADJUSTMENTREASON_ID,CHECKNUMBER,"
				+ "PURCHASEORDER,CONTRACTCODE,CONTRACTSTARTDATE,CONTRACTENDDATE,INVOICECOMMENTS,EMAILSTATUS,EXPORTED,"
				+ "STATEMENTGENERATED,SPLITUPCODE,SPLITUPDESCRIPTION,DELTOCUSTOMERNUMBER,BILLTOCUSTOMERNUMBER,CURRENCY_ID,"
				+ "CONTACTPERSONNAME,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into INVOICEHEADER (" + TABLE_FIELDS + ") values (" + getParams(55) + ")";
		// The outer join keeps headers that have no extra-info row. Their five extra columns read
		// as NULL, which readInvoiceHeader turns into a null pay-by customer, 0 for the amounts
		// and days, and a null due date.
		LOAD = "select " + getTableFields("IH") + ", IHE.PAYBYCUSTOMER_LINK_ID, IHE.PAYMENTDISCOUNT, IHE.DISCOUNTDAYS, "
				+ "IHE.DISCOUNTDAYS2, IHE.PAYMENTTERMSDUEDATE from INVOICEHEADER IH left outer join INVOICEHEADEREXTRAINFO IHE "
				+ "on IHE.INVOICEHEADER_ID = IH.INVOICEHEADER_ID where IH.INVOICEHEADER_ID = ?";
		// Derived from TABLE_FIELDS: the first column (the id) is cut off and each remaining comma
		// becomes " = ?, ". For "ID,A,B" this gives "set A = ?, B = ? where INVOICEHEADER_ID = ?",
		// so here there are 54 set placeholders plus the id at 55.
		STORE = "update INVOICEHEADER set " + TABLE_FIELDS.substring(TABLE_FIELDS.indexOf(',') + 1).replace(",", " = ?, ")
				+ " = ? where INVOICEHEADER_ID = ?";
		REMOVE = "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceHeader obj, long sysUserID) throws Exception {
		// Both rows share this id. The header row is inserted first and the extra-info row after
		// it, on the same connection.
		long id = getTableNextID(conn, "INVOICEHEADER");
		obj.setID(id);
		stmt.setLong(1, id);
		setValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		PreparedStatement stmtExtra = conn.prepareStatement(CREATE_EXTRA_INFO);
		try {
			stmtExtra.setLong(1, id);
			setExtraInfoValues(stmtExtra, 2, obj, sysUserID);
			stmtExtra.execute();
		}
		finally {
			// The extra-info statement is closed even when its insert fails.
			stmtExtra.close();
		}
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceHeader obj, long sysUserID) throws Exception {
		// setValues starts at 1, binds 54 values and returns 55, the position of the where-clause
		// id.
		int idx = setValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// If no header row matches, the method stops with NO_DATA_FOUND before touching the
		// extra-info table.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		PreparedStatement stmtExtra = conn.prepareStatement(STORE_EXTRA_INFO);
		try {
			idx = setExtraInfoValues(stmtExtra, 1, obj, sysUserID);
			stmtExtra.setLong(idx, obj.getID());
			// A header that has no extra-info row gets one here: an update that hits no row falls
			// back to an insert with the same values.
			if (stmtExtra.executeUpdate() == 0) {
				// The update statement is closed before the variable is reused, so the finally
				// block closes only the insert statement.
				stmtExtra.close();
				stmtExtra = conn.prepareStatement(CREATE_EXTRA_INFO);
				stmtExtra.setLong(1, obj.getID());
				setExtraInfoValues(stmtExtra, 2, obj, sysUserID);
				stmtExtra.execute();
			}
		}
		finally {
			stmtExtra.close();
		}
	}

	/**
	 * Binds the 54 non-id columns in TABLE_FIELDS order starting at idx, and returns the index
	 * after the last one. Every reference goes through setID, so a missing object or an id of 0 is
	 * stored as NULL. Boolean flags are stored as "Y" or "N".
	 */
	private static int setValues(PreparedStatement stmt, int idx, InvoiceHeader obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getInvoiceNumber());
		stmt.setInt(idx++, obj.getDocumentType());
		stmt.setInt(idx++, obj.getInvoiceType());
		stmt.setDate(idx++, obj.getInvoiceDate());
		setID(stmt, idx++, obj.getCustomer() != null ? obj.getCustomer().getID() : 0);
		setID(stmt, idx++, obj.getDebtor() != null ? obj.getDebtor().getID() : 0);
		setID(stmt, idx++, obj.getInvoiceBusinessUnit() != null ? obj.getInvoiceBusinessUnit().getID() : 0);
		// The parent and job schedule ids are plain numbers, and setID also turns a value of 0 or
		// less into NULL.
		setID(stmt, idx++, obj.getParentInvoiceHeaderID());
		setID(stmt, idx++, obj.getInvoiceJobScheduleID());
		stmt.setString(idx++, obj.isFinalInvoice() ? "Y" : "N");
		setID(stmt, idx++, obj.getStatus() != null ? obj.getStatus().getID() : 0);
		setID(stmt, idx++, obj.getRouteControl() != null ? obj.getRouteControl().getID() : 0);
		setID(stmt, idx++, obj.getRouteStop() != null ? obj.getRouteStop().getID() : 0);
		stmt.setInt(idx++, obj.getRouteNumber());
		setID(stmt, idx++, obj.getInvoiceFrequency() != null ? obj.getInvoiceFrequency().getID() : 0);
		setID(stmt, idx++, obj.getCluster() != null ? obj.getCluster().getID() : 0);
		setID(stmt, idx++, obj.getAddress() != null ? obj.getAddress().getID() : 0);
		setID(stmt, idx++, obj.getDeliveryAddress() != null ? obj.getDeliveryAddress().getID() : 0);
		stmt.setDate(idx++, obj.getStartDate());
		stmt.setDate(idx++, obj.getEndDate());
		stmt.setDate(idx++, obj.getNextPeriodStartDate());
		stmt.setInt(idx++, obj.getStartYear());
		stmt.setInt(idx++, obj.getEndYear());
		stmt.setInt(idx++, obj.getStartWeek());
		stmt.setInt(idx++, obj.getEndWeek());
		stmt.setInt(idx++, obj.getStartMonth());
		stmt.setInt(idx++, obj.getEndMonth());
		stmt.setDouble(idx++, obj.getTotalAmountExclVAT());
		stmt.setDouble(idx++, obj.getPayThisAmount());
		stmt.setDouble(idx++, obj.getPreBilledAmount());
		stmt.setDouble(idx++, obj.getTotalPlusAdjustment());
		stmt.setDouble(idx++, obj.getTotalMinusAdjustment());
		stmt.setDouble(idx++, obj.getCashCollected());
		stmt.setInt(idx++, obj.getNetPaymentDays());
		stmt.setInt(idx++, obj.getRealCollectionType());
		stmt.setInt(idx++, obj.getOriginalCollectionType());
		setID(stmt, idx++, obj.getAdjustmentReason() != null ? obj.getAdjustmentReason().getID() : 0);
		stmt.setString(idx++, obj.getCheckNumber());
		stmt.setString(idx++, obj.getPurchaseOrder());
		stmt.setString(idx++, obj.getContractCode());
		stmt.setDate(idx++, obj.getContractStartDate());
		stmt.setDate(idx++, obj.getContractEndDate());
		stmt.setString(idx++, obj.getInvoiceComments());
		stmt.setInt(idx++, obj.getEmailStatus());
		stmt.setString(idx++, obj.isExported() ? "Y" : "N");
		stmt.setString(idx++, obj.isStatementGenerated() ? "Y" : "N");
		stmt.setString(idx++, obj.getSplitUpCode());
		stmt.setString(idx++, obj.getSplitUpDesc());
		// The customer and debtor numbers are copied onto the invoice row through setID, so a
		// number of 0 is stored as NULL.
		setID(stmt, idx++, obj.getCustomer() != null ? obj.getCustomer().getNumber() : 0);
		setID(stmt, idx++, obj.getDebtor() != null ? obj.getDebtor().getNumber() : 0);
		setID(stmt, idx++, obj.getCurrency() != null ? obj.getCurrency().getID() : 0);
		stmt.setString(idx++, obj.getContactPerson() != null ? obj.getContactPerson().getName() : null);
		stmt.setLong(idx++, sysUserID);
		// setValues and setExtraInfoValues each take their own timestamp, so the header row and
		// the extra-info row can differ by a few milliseconds.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Binds the seven extra-info values in the column order of CREATE_EXTRA_INFO and
	 * STORE_EXTRA_INFO after their id, and returns the next free index.
	 */
	private static int setExtraInfoValues(PreparedStatement stmt, int idx, InvoiceHeader obj, long sysUserID) throws SQLException {
		setID(stmt, idx++, obj.getPayByCustomer() != null ? obj.getPayByCustomer().getID() : 0);
		stmt.setDouble(idx++, obj.getPaymentDiscount());
		stmt.setInt(idx++, obj.getPaymentDiscountDays());
		stmt.setInt(idx++, obj.getDiscountdays2());
		stmt.setDate(idx++, obj.getPaymentTermsDueDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Only positive ids are written. An id of 0 or below becomes SQL NULL, which readInvoiceHeader
	 * reads back as a null reference.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		}
		else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceHeader obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readInvoiceHeader(rs, obj);
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads a LOAD row. Related objects hold only their id, apart from the customer and debtor
	 * numbers kept on the invoice.
	 */
	private static void readInvoiceHeader(ResultSet rs, InvoiceHeader obj) throws SQLException {
		// Reads by a running index in LOAD order: the 55 header columns at 1 to 55, then the five
		// extra-info columns at 56 to 60.
		int idx = 1;
		obj.setID(rs.getLong(idx++));
		obj.setInvoiceNumber(rs.getLong(idx++));
		obj.setDocumentType(rs.getInt(idx++));
		obj.setInvoiceType(rs.getInt(idx++));
		obj.setInvoiceDate(rs.getDate(idx++));
		// wasNull must be checked right after each getLong, because getLong returns 0 for NULL.
		// Each reference object gets only its id.
		long customerID = rs.getLong(idx++);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long debtorID = rs.getLong(idx++);
		obj.setDebtor(rs.wasNull() ? null : new Customer(debtorID));
		long id = rs.getLong(idx++);
		obj.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		// The parent and job schedule ids are kept as plain numbers, so a NULL reads as 0.
		obj.setParentInvoiceHeaderID(rs.getLong(idx++));
		obj.setInvoiceJobScheduleID(rs.getLong(idx++));
		obj.setFinalInvoice("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		obj.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(idx++);
		obj.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(idx++);
		obj.setRouteStop(rs.wasNull() ? null : new RouteStop(id));
		obj.setRouteNumber(rs.getInt(idx++));
		id = rs.getLong(idx++);
		obj.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		id = rs.getLong(idx++);
		obj.setCluster(rs.wasNull() ? null : new Cluster(id));
		id = rs.getLong(idx++);
		obj.setAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(idx++);
		obj.setDeliveryAddress(rs.wasNull() ? null : new Address(id));
		obj.setStartDate(rs.getDate(idx++));
		obj.setEndDate(rs.getDate(idx++));
		obj.setNextPeriodStartDate(rs.getDate(idx++));
		obj.setStartYear(rs.getInt(idx++));
		obj.setEndYear(rs.getInt(idx++));
		obj.setStartWeek(rs.getInt(idx++));
		obj.setEndWeek(rs.getInt(idx++));
		obj.setStartMonth(rs.getInt(idx++));
		obj.setEndMonth(rs.getInt(idx++));
		obj.setTotalAmountExclVAT(rs.getDouble(idx++));
		obj.setPayThisAmount(rs.getDouble(idx++));
		obj.setPreBilledAmount(rs.getDouble(idx++));
		obj.setTotalPlusAdjustment(rs.getDouble(idx++));
		obj.setTotalMinusAdjustment(rs.getDouble(idx++));
		obj.setCashCollected(rs.getDouble(idx++));
		obj.setNetPaymentDays(rs.getInt(idx++));
		obj.setRealCollectionType(rs.getInt(idx++));
		obj.setOriginalCollectionType(rs.getInt(idx++));
		id = rs.getLong(idx++);
		obj.setAdjustmentReason(rs.wasNull() ? null : new ReasonCode(id));
		obj.setCheckNumber(rs.getString(idx++));
		obj.setPurchaseOrder(rs.getString(idx++));
		obj.setContractCode(rs.getString(idx++));
		obj.setContractStartDate(rs.getDate(idx++));
		obj.setContractEndDate(rs.getDate(idx++));
		obj.setInvoiceComments(rs.getString(idx++));
		obj.setEmailStatus(rs.getInt(idx++));
		obj.setExported("Y".equals(rs.getString(idx++)));
		obj.setStatementGenerated("Y".equals(rs.getString(idx++)));
		obj.setSplitUpCode(rs.getString(idx++));
		obj.setSplitUpDesc(rs.getString(idx++));
		// The number columns are applied only when the customer or debtor object exists, so the
		// link ids must be read first.
		long number = rs.getLong(idx++);
		if (obj.getCustomer() != null) {
			obj.getCustomer().setNumber(number);
		}
		number = rs.getLong(idx++);
		if (obj.getDebtor() != null) {
			obj.getDebtor().setNumber(number);
		}
		id = rs.getLong(idx++);
		obj.setCurrency(rs.wasNull() ? null : new Currency(id));
		String contactPersonName = rs.getString(idx++);
		// A contact person is created only for a non-null name; otherwise whatever the header
		// already held is left unchanged.
		if (contactPersonName != null) {
			obj.setContactPerson(new ContactPerson());
			obj.getContactPerson().setName(contactPersonName);
		}
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		// From here on the columns come from the outer-joined extra-info row.
		id = rs.getLong(idx++);
		obj.setPayByCustomer(rs.wasNull() ? null : new Customer(id));
		obj.setPaymentDiscount(rs.getDouble(idx++));
		obj.setPaymentDiscountDays(rs.getInt(idx++));
		obj.setDiscountdays2(rs.getInt(idx++));
		obj.setPaymentTermsDueDate(rs.getDate(idx++));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names map to columns qualified with the IH alias, because list queries run on LOAD's
		// join. Matching is exact, and an unknown name gives null.
		if ("invoiceNumber".equals(property)) {
			return "IH.INVOICENUMBER";
		}
		if ("invoiceJobSchedule".equals(property)) {
			return "IH.INVOICEJOBSCHEDULE_ID";
		}
		if ("customer".equals(property)) {
			return "IH.DELTOCUSTOMER_LINK_ID";
		}
		if ("debtor".equals(property)) {
			return "IH.BILLTOCUSTOMER_LINK_ID";
		}
		return null;
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// No fixed values are passed, so the criteria variables start at position 1.
		return selectInvoiceHeaders(trans, where, sc, new Object[0]);
	}

	/**
	 * Headers from the LOAD select with the given condition (on alias IH) and bound values.
	 */
	private ArrayList<InvoiceHeader> selectInvoiceHeaders(Transaction trans, String where, SelectionCriteria sc, Object[] values)
			throws ServerArchipelException {
		ArrayList<InvoiceHeader> result = new ArrayList<InvoiceHeader>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The select list and join are taken from LOAD by cutting it at its id condition, so
			// list queries read the same columns as loadInfo and can use readInvoiceHeader.
			String sql = LOAD.substring(0, LOAD.indexOf(" where IH.INVOICEHEADER_ID = ?"));
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by IH.INVOICEHEADER_ID");
			int idx = 1;
			// Fixed values fill the first placeholders in order, and the criteria variables
			// continue after them. With two fixed values, the first criteria variable binds at 3.
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(idx++, values[i]);
			}
			// Criteria variables are bound only when criteria are given and they produced a
			// condition.
			if (sc != null && where != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeader ih = new InvoiceHeader();
				readInvoiceHeader(rs, ih);
				result.add(ih);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public void updateInvoiceJob(Transaction trans, ArrayList invoiceHeaderIDs, long invoiceJobScheduleID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"update INVOICEHEADER set INVOICEJOBSCHEDULE_ID = ? where INVOICEHEADER_ID = ?");
			// One statement is rebound for each id. The elements must be Long, and an id with no
			// matching row is skipped without error.
			for (Iterator it = invoiceHeaderIDs.iterator(); it.hasNext();) {
				stmt.setLong(1, invoiceJobScheduleID);
				stmt.setLong(2, ((Long) it.next()).longValue());
				stmt.executeUpdate();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(null, stmt);
		}
	}

	/**
	 * The schedule's invoices of the business unit, final or not as asked, without consolidated
	 * parents.
	 */
	@Override
	public ArrayList getInvoiceHeadersForSchedule(Transaction trans, long invoiceJobScheduleID, long businessUnitID,
			boolean finalized) throws ServerArchipelException {
		// The IS NULL test is needed because a comparison with NULL is never true in SQL, so
		// headers without a parent would otherwise be dropped. The criteria are null, so only
		// these three values are bound.
		return selectInvoiceHeaders(trans, "IH.INVOICEJOBSCHEDULE_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ? and IH.FINALINVOICE = ?"
				+ " and (IH.PARENTINVOICEHEADER_ID is null or IH.PARENTINVOICEHEADER_ID <> IH.INVOICEHEADER_ID)", null,
				new Object[] { Long.valueOf(invoiceJobScheduleID), Long.valueOf(businessUnitID), finalized ? "Y" : "N" });
	}

	/**
	 * The final invoice whose posting is to be sent again; empty when the invoice is not final.
	 */
	@Override
	public ArrayList getExportResendPostingToAxapta(Transaction trans, long invoiceHeaderID) throws ServerArchipelException {
		// FINALINVOICE is compared with the literal 'Y', so the invoice id is the only bound
		// value.
		return selectInvoiceHeaders(trans, "IH.INVOICEHEADER_ID = ? and IH.FINALINVOICE = 'Y'", null,
				new Object[] { Long.valueOf(invoiceHeaderID) });
	}

	@Override
	public void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// No transaction is involved; the header is handed as it is to resendPosting.
		AxaptaInterface.resendPosting(invoiceHeader);
	}

	/**
	 * The invoice's appendixes matching the criteria (property reporttype), only active ones when
	 * asked, and only those marked for printing or for e-mail when asked.
	 */
	@Override
	public ArrayList getAppendixesToPrintForInvoiceWithSC(Transaction trans, long invoiceHeaderID, SelectionCriteria sc,
			boolean onlyActive, boolean onlyPrinted, boolean onlyEmailed) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The optional filters are added as literals, so the header id is the only placeholder
			// before the criteria.
			String sql = "select INVOICEAPPENDIX_ID, INVOICEAPPENDIXTYPE, DESCRIPTION from INVOICEAPPENDIX where INVOICEHEADER_ID = ?"
					+ (onlyActive ? " and ACTIVE = 'Y'" : "") + (onlyPrinted ? " and PRINT = 'Y'" : "")
					+ (onlyEmailed ? " and EMAIL = 'Y'" : "");
			String where = getSQLWhere(sc);
			if (where != null) {
				// The criteria condition is joined with "and" because the query already has a
				// where clause, and its variables start at position 2.
				sql += " and " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by INVOICEAPPENDIXTYPE, INVOICEAPPENDIX_ID");
			stmt.setLong(1, invoiceHeaderID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only the id, type and description are filled, and the header reference carries
				// only the id.
				InvoiceAppendix ia = new InvoiceAppendix(rs.getLong(1));
				ia.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
				ia.setInvoiceAppendixType(rs.getInt(2));
				ia.setDescription(rs.getString(3));
				result.add(ia);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * The invoice's customer with what printing and sending need (billing info, language).
	 */
	@Override
	public Customer getCustomerInfoForPrint(Transaction trans, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A header without a customer reference is reloaded from the database to obtain its
		// customer link.
		if (invoiceHeader.getCustomer() == null) {
			loadInfo(trans, invoiceHeader);
		}
		// A fresh Customer is loaded, so the header's own reference, which holds only the id,
		// stays unchanged.
		Customer customer = new Customer(invoiceHeader.getCustomer().getID());
		pdCustomer.loadInfo(trans, customer);
		pdCustomer.loadCustomerInfoForInvoice(trans, customer);
		return customer;
	}

	/**
	 * The number of the first of the customers (ids) that has a final invoice dated on or before
	 * the cut-off that is neither settled nor cancelled; 0 when there is none.
	 */
	@Override
	public long getCustomerWithNotSettledInvoice(Transaction trans, ArrayList customers, Date cutOffDate) throws ServerArchipelException {
		// A null or empty list returns 0 without querying, which also avoids building an empty IN
		// list.
		if (customers == null || customers.isEmpty()) {
			return 0;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			AppServer appServer = AppServer.getInstance();
			// The settled and cancelled status ids are looked up through the application server,
			// in the session's locale.
			long settled = appServer.getStatusID("IN", "2", getSession().getLocale());
			long cancelled = appServer.getStatusID("IN", "3", getSession().getLocale());
			// One placeholder per customer: three customers give "?,?,?". The cut-off date and the
			// two status ids follow at positions n+1 to n+3.
			StringBuilder in = new StringBuilder();
			for (int i = 0; i < customers.size(); i++) {
				in.append(i == 0 ? "?" : ",?");
			}
			// With several matches, min gives the lowest debtor number. With no match, the
			// aggregate still returns one row holding NULL, which getLong reads as 0.
			stmt = trans.getConnection().prepareStatement("select min(IH.BILLTOCUSTOMERNUMBER) from INVOICEHEADER IH"
					+ " where IH.BILLTOCUSTOMER_LINK_ID in (" + in + ") and IH.DOCUMENTTYPE = 1 and IH.FINALINVOICE = 'Y'"
					+ " and IH.INVOICEDATE <= ? and (IH.STATUS_ID is null or IH.STATUS_ID not in (?, ?))");
			int idx = 1;
			for (Iterator it = customers.iterator(); it.hasNext();) {
				Object c = it.next();
				// Items may be Customer objects or Long ids; any other type raises
				// ClassCastException.
				stmt.setLong(idx++, c instanceof Customer ? ((Customer) c).getID() : ((Long) c).longValue());
			}
			stmt.setDate(idx++, cutOffDate);
			stmt.setLong(idx++, settled);
			stmt.setLong(idx++, cancelled);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Reads the discount and due date of the invoice's extra info into the header.
	 */
	@Override
	public void getDiscountInfoFromIHEI(Transaction trans, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select PAYMENTDISCOUNT, DISCOUNTDAYS, DISCOUNTDAYS2, PAYMENTTERMSDUEDATE"
					+ " from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			// Unlike LOAD's outer join, a missing extra-info row is raised here as NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			invoiceHeader.setPaymentDiscount(rs.getDouble(1));
			invoiceHeader.setPaymentDiscountDays(rs.getInt(2));
			invoiceHeader.setDiscountdays2(rs.getInt(3));
			invoiceHeader.setPaymentTermsDueDate(rs.getDate(4));
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
	}

	/**
	 * The customer's final invoices up to the cut-off take the due date of the statement.
	 */
	@Override
	public void updateDueDateForInvoicesAfterGenerateStatement(Transaction trans, Date cutOffDate, Customer customer,
			long statementID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Each matching invoice copies the due date from the extra-info row of header
			// statementID. If that row is missing, the subquery yields NULL and the due dates are
			// cleared.
			stmt = trans.getConnection().prepareStatement("update INVOICEHEADEREXTRAINFO set PAYMENTTERMSDUEDATE ="
					+ " (select S.PAYMENTTERMSDUEDATE from INVOICEHEADEREXTRAINFO S where S.INVOICEHEADER_ID = ?)"
					+ " where INVOICEHEADER_ID in (select IH.INVOICEHEADER_ID from INVOICEHEADER IH"
					+ " where IH.BILLTOCUSTOMER_LINK_ID = ? and IH.DOCUMENTTYPE = 1 and IH.FINALINVOICE = 'Y'"
					+ " and IH.INVOICEDATE <= ?)");
			stmt.setLong(1, statementID);
			stmt.setLong(2, customer.getID());
			stmt.setDate(3, cutOffDate);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(null, stmt);
		}
	}

	@Override
	public ArrayList getInvoiceDTOsForPDAStop(Transaction trans, Stop stop, long statusCancelledID) throws ServerArchipelException {
		ArrayList<InvoiceDTO> invoiceDTOs = new ArrayList<InvoiceDTO>();
		StopDTO stopDTO = new StopDTO();
		stopDTO.setOriginalID(stop.getID());
		stopDTO.setStopNumber(stop.getStopNumber());
		// One StopDTO is shared by every invoice DTO built in this loop.
		for (Object o : getInvoicesForPDAStop(trans, stop, statusCancelledID)) {
			InvoiceHeader invoice = (InvoiceHeader) o;
			InvoiceDTO invoiceDTO = new InvoiceDTO();
			invoiceDTO.setOriginal_id(invoice.getID());
			invoiceDTO.setInvoiceNumber(invoice.getInvoiceNumber());
			// The customer id is taken from the stop, which matches the query condition, rather
			// than from the invoice.
			invoiceDTO.setCustomerID(stop.getCustomer().getID());
			// The invoice date is sent as a number produced by ABSUtil.fromDateToLong.
			invoiceDTO.setInvoiceDate(ABSUtil.fromDateToLong(invoice.getInvoiceDate()));
			invoiceDTO.setPrebilledAmount(invoice.getPreBilledAmount());
			invoiceDTO.setStop(stopDTO);
			invoiceDTOs.add(invoiceDTO);
		}
		return invoiceDTOs;
	}

	/**
	 * The invoices of the stop's customer on the stop's route control that are not cancelled.
	 */
	@Override
	public ArrayList getInvoicesForPDAStop(Transaction trans, Stop stop, long statusCancelledID) throws ServerArchipelException {
		// The stop must carry both a route control and a customer, since both ids are read here.
		return selectInvoiceHeaders(trans, "IH.ROUTECONTROL_ID = ? and IH.DELTOCUSTOMER_LINK_ID = ?"
				+ " and (IH.STATUS_ID is null or IH.STATUS_ID <> ?)", null, new Object[] {
				Long.valueOf(stop.getRouteControl().getID()), Long.valueOf(stop.getCustomer().getID()),
				Long.valueOf(statusCancelledID) });
	}

	@Override
	public ArrayList getSpecChargeCodes(Transaction trans, long invoiceHeaderID) throws ServerArchipelException {
		ArrayList<String> codes = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select CODE from INVOICELINE where INVOICEHEADER_ID = ? "
					+ "and INVOICELINETYPE_ID = 16 group by CODE order by min(LINENUMBER)");
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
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
		return codes;
	}

	@Override
	public void createInvoiceSignature(Transaction trans, long invoiceHeaderID, String personIdentification,
			InternalImage signature) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement("insert into INVOICESIGNATURE (INVOICESIGNATURE_ID, INVOICEHEADER_ID, "
					+ "PERSONIDENTIFICATION, SIGNATURE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")");
			// Each call inserts a new signature row with its own id, so signing twice stores two
			// rows.
			stmt.setLong(1, getTableNextID(conn, "INVOICESIGNATURE"));
			stmt.setLong(2, invoiceHeaderID);
			stmt.setString(3, personIdentification);
			stmt.setBytes(4, signature.getInternalImageData());
			stmt.setLong(5, trans.getSysUserID());
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			stmt.execute();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(null, stmt);
		}
	}

	@Override
	public void updateInvoiceCheckNumber(Transaction trans, long invoiceHeaderID, String checkNumber) throws ServerArchipelException {
		// Writes only CHECKNUMBER through the inherited updateColumn, typed as VARCHAR.
		updateColumn(trans, "INVOICEHEADER", "CHECKNUMBER", invoiceHeaderID, checkNumber, Types.VARCHAR);
	}

	/**
	 * The invoice as stored, for the repair history export.
	 */
	@Override
	public InvoiceHeader getInvoiceHeaderInfoForStralfors(Transaction trans, long invoiceHeaderID, Language language)
			throws ServerArchipelException {
		// The language parameter is not used here; the header is filled through the inherited
		// loadInfo.
		InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID);
		loadInfo(trans, ih);
		return ih;
	}

	@Override
	public void removeInvoicesForInvoiceJobSchedule(Transaction trans, long invoiceJobScheduleID, long invoiceJobBusinessUnitID)
			throws ServerArchipelException {
		// Selects the schedule's headers whose business unit is the one behind the given job
		// business unit id. Each delete embeds this subquery with the same two values.
		String headers = "select IH.INVOICEHEADER_ID from INVOICEHEADER IH where IH.INVOICEJOBSCHEDULE_ID = ?"
				+ " and IH.INVOICEBUSINESSUNIT_ID = (select BUSINESSUNIT_ID from INVOICEJOBBUSINESSUNIT"
				+ " where INVOICEJOBBUSINESSUNIT_ID = ?)";
		// Dependent rows are deleted first and the headers last, because the subquery finds the
		// headers only while their rows still exist.
		String[] deletes = { "delete from ACTIVITYPERINVOICE where INVOICEHEADER_ID in (" + headers + ")",
				"delete from INVOICEAPPENDIX where INVOICEHEADER_ID in (" + headers + ")",
				"delete from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID in (" + headers + ")",
				"delete from INVOICEHEADER where INVOICEHEADER_ID in (" + headers + ")" };
		PreparedStatement stmt = null;
		try {
			for (int i = 0; i < deletes.length; i++) {
				stmt = trans.getConnection().prepareStatement(deletes[i]);
				stmt.setLong(1, invoiceJobScheduleID);
				stmt.setLong(2, invoiceJobBusinessUnitID);
				stmt.executeUpdate();
				// Each statement is closed and nulled inside the loop, so the finally block closes
				// only one left open by a failure.
				stmt.close();
				stmt = null;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(null, stmt);
		}
	}

	/**
	 * The number comes from the invoice sequence of the invoice's business unit
	 * (SEQ_INVOICE_&lt;business unit code&gt;).
	 */
	@Override
	public long finalizeInvoiceHeader(Transaction trans, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long invoiceNumber = 0;
		try {
			Connection conn = trans.getConnection();
			// The business unit code comes from the header's own row in the database, not from the
			// passed object.
			stmt = conn.prepareStatement("select BU.CODE from INVOICEHEADER IH, BUSINESSUNIT BU"
					+ " where IH.INVOICEHEADER_ID = ? and BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID");
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// Raised when the header is missing or its business unit does not exist.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			String buCode = rs.getString(1);
			// The lookup statement is closed and rs is nulled before stmt is reassigned, so the
			// finally block closes only the update statement.
			close(rs, stmt);
			rs = null;
			// The sequence name is built from the code, so code "X1" draws from SEQ_INVOICE_X1.
			// Each business unit therefore numbers its invoices separately.
			invoiceNumber = getSequenceNextVal(conn, "SEQ_INVOICE_" + buCode);
			stmt = conn.prepareStatement("update INVOICEHEADER set INVOICENUMBER = ?, FINALINVOICE = 'Y', SYSTEMUSER_ID = ?,"
					+ " TIMESTAMP = ? where INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceNumber);
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, invoiceHeader.getID());
			stmt.executeUpdate();
			// The passed header is updated only after the database update has run. If it fails and
			// the handler does not throw, 0 is returned.
			invoiceHeader.setInvoiceNumber(invoiceNumber);
			invoiceHeader.setFinalInvoice(true);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return invoiceNumber;
	}

	@Override
	public void updateParentInvoiceHeader(Transaction trans, long invoiceHeaderID, long parentInvoiceHeaderID)
			throws ServerArchipelException {
		// The parent id is passed as a Long with the NUMERIC type to the inherited updateColumn.
		updateColumn(trans, "INVOICEHEADER", "PARENTINVOICEHEADER_ID", invoiceHeaderID, Long.valueOf(parentInvoiceHeaderID),
				Types.NUMERIC);
	}

	/**
	 * Closes the result set and then the statement. A failure while closing goes to
	 * ExceptionHandlerServer.handle and can raise ServerArchipelException from a finally block.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
