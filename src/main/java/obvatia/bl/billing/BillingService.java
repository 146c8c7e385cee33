/*
 * Spring service for invoice and AR queries. It runs direct SQL on the connection of the caller's
 * Transaction, loads invoices through an IPDInvoiceHeader, and ages AR transactions read through
 * an IPDARTransaction. Each SQL method prepares one statement, binds a single long, reads the
 * first row, and closes the result set and statement in a finally block. Exceptions go to
 * ExceptionHandlerServer.handle, and if that returns, the method yields its default: false, null,
 * or the flags gathered so far.
 */
package obvatia.bl.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {

	/**
	 * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000; the long suffix keeps the product in
	 * long arithmetic.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDARTransaction pdARTransaction;

	/**
	 * Shared FROM clause and joins that reach a wearer's inventory rows through the employment to
	 * the wearer, whose CUSTOMER_ID the later joins restrict.
	 */
	private static final String WEARERINVENTORY_OF_CUSTOMER = " from WEARERINVENTORY WI"
			+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
			+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID";

	/**
	 * Narrows the wearers to the delivery customer of one invoice and leaves the invoice id as the
	 * only ? parameter.
	 */
	private static final String OF_INVOICE = " join CUSTOMER_LINK CL on CL.CUSTOMER_ID = W.CUSTOMER_ID"
			+ " join INVOICEHEADER IH on IH.DELTOCUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID"
			+ " where IH.INVOICEHEADER_ID = ?";

	/**
	 * Binds customerNumber, not invHeaderID, and does not use languageCode. Returns true when any
	 * inventory row of that customer has a positive sum of the two to-be-returned quantities, with
	 * NVL turning nulls into 0.
	 */
	public boolean checkAppendixToBeReturnedGarments(Transaction trans, long customerNumber, String languageCode,
			long invHeaderID) throws ServerArchipelException {
		return exists(trans, "select count(*)" + WEARERINVENTORY_OF_CUSTOMER
				+ " join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID"
				+ " where C.CUSTOMERNUMBER = ?"
				+ " and (NVL(WI.QTYTOBERETURNEDREPLACEMENT, 0) + NVL(WI.QTYTOBERETURNEDDECREASEMAX, 0)) > 0", customerNumber);
	}

	/**
	 * True when at least one inventory row of the invoice's delivery customer has a loss charge
	 * invoice line.
	 */
	public boolean checkAppendixGarmentCharges(Transaction trans, long invHeaderID) throws ServerArchipelException {
		return exists(trans, "select count(*)" + WEARERINVENTORY_OF_CUSTOMER + OF_INVOICE
				+ " and WI.LOSSCHARGEINVOICELINE_ID is not null", invHeaderID);
	}

	/**
	 * One flag per garment charges subreport: loss charges, to be returned (replacement), to be
	 * returned (decrease of maximum), decreased inventory, returned garments, free of charge garments.
	 */
	public ArrayList checkAppendixGarmentCharges(Transaction trans, long invHeaderID, String languageCode)
			throws ServerArchipelException {
		// Stays empty if the query fails and handle returns, so callers can get zero flags instead
		// of six.
		ArrayList flags = new ArrayList(6);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement("select"
					+ " sum(case when WI.LOSSCHARGEINVOICELINE_ID is not null then 1 else 0 end),"
					+ " sum(NVL(WI.QTYTOBERETURNEDREPLACEMENT, 0)),"
					+ " sum(NVL(WI.QTYTOBERETURNEDDECREASEMAX, 0)),"
					+ " sum(NVL(WI.DECREASEINVENTORY, 0)),"
					+ " sum(NVL(WI.RETURNEDQTY, 0)),"
					+ " sum(NVL(WI.FREEOFCHARGERQTY, 0))"
					+ WEARERINVENTORY_OF_CUSTOMER + OF_INVOICE);
			stmt.setLong(1, invHeaderID);
			rs = stmt.executeQuery();
			// With no matching inventory the sums are SQL NULL, which getLong reads as 0, so every
			// flag comes out false; found also covers the case of no row at all.
			boolean found = rs.next();
			// Column i maps to flag i-1: a RETURNEDQTY sum of 3 makes the fifth flag true.
			for (int i = 1; i <= 6; i++) {
				flags.add(Boolean.valueOf(found && rs.getLong(i) > 0));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return flags;
	}

	/**
	 * True when the invoice has a non-zero plus or minus adjustment total; languageCode is not
	 * used.
	 */
	public boolean checkAppendixInvoiceAdditions(Transaction trans, long invHeaderID, String languageCode)
			throws ServerArchipelException {
		return exists(trans, "select count(*) from INVOICEHEADER where INVOICEHEADER_ID = ?"
				+ " and (NVL(TOTALPLUSADJUSTMENT, 0) <> 0 or NVL(TOTALMINUSADJUSTMENT, 0) <> 0)", invHeaderID);
	}

	public ArrayList getAdditionalPwbDataForInvoiceAppendix(Transaction trans, long invoiceHeaderID)
			throws ServerArchipelException {
		// The header is built from the id alone and filled by load before the appendix data is
		// derived from it.
		InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID);
		pdInvoiceHeader.load(trans, ih);
		return InvoiceAppendixReportData.getAdditionalPwbData(ih);
	}

	public PersistentObject getInvoiceInfoForExport(Transaction trans, InvoiceHeader ihExt) throws ServerArchipelException {
		pdInvoiceHeader.load(trans, ihExt);
		return ihExt;
	}

	public <T extends PersistentObject> ArrayList genericGetAll(Transaction trans, SelectionCriteria sc, Class<T> entityClass)
			throws ServerArchipelException {
		return DependencyInjector.getPersistenceDelegate(entityClass).getCollection(trans, sc);
	}

	public void prepareCSVExport(Transaction trans, InvoiceHeader ih, long csvExportSessionNo, int decimals,
			int appendixCsvType) throws ServerArchipelException {
		try {
			// Failures are passed to ExceptionHandlerServer.handle rather than propagating
			// directly.
			InvoiceAppendixReportData.prepareCsvExport(ih, csvExportSessionNo, decimals, appendixCsvType);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Ages the open amounts of the AR transactions that sc selects: debits by days since their date
	 * (under 30, 30, 60, 90, 120 and more), credits as unapplied.
	 */
	public ARAgingControlDTO getFinancialAggingInformation(Transaction trans, SelectionCriteria sc)
			throws ServerArchipelException {
		ARAgingControlDTO aging = new ARAgingControlDTO();
		long today = System.currentTimeMillis();
		for (Iterator it = pdARTransaction.getCollection(trans, sc, false).iterator(); it.hasNext();) {
			ARTransaction ar = (ARTransaction) it.next();
			double open = ar.getAmount() - ar.getTotalAppliedAmount();
			// Credits skip the date test entirely and all go into unapplied.
			if ("C".equals(ar.getDebitCredit())) {
				aging.setAmountUnapplied(aging.getAmountUnapplied() + open);
				continue;
			}
			// Integer division truncates partial days: a date 29.9 days back counts as 29 and
			// stays current, and a null date counts as current.
			long days = ar.getArtransactionDate() == null ? 0 : (today - ar.getArtransactionDate().getTime()) / DAY_MILLIS;
			// Buckets are half-open: exactly 30 days lands in amount30, and 120 days or more in
			// amount120.
			if (days < 30) {
				aging.setAmountCurrent(aging.getAmountCurrent() + open);
			} else if (days < 60) {
				aging.setAmount30(aging.getAmount30() + open);
			} else if (days < 90) {
				aging.setAmount60(aging.getAmount60() + open);
			} else if (days < 120) {
				aging.setAmount90(aging.getAmount90() + open);
			} else {
				aging.setAmount120(aging.getAmount120() + open);
			}
		}
		return aging;
	}

	public CreditCardTransaction findCreditCardTransaction(Transaction trans, long arTransactionID)
			throws ServerArchipelException {
		CreditCardTransaction cct = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = trans.getConnection();
			// Descending id order puts the highest-id credit card transaction for the AR
			// transaction first, and only that row is read.
			stmt = conn.prepareStatement("select CREDITCARDTRANSACTION_ID, STATUS from CREDITCARDTRANSACTION"
					+ " where ARTRANSACTION_ID = ? order by CREDITCARDTRANSACTION_ID desc");
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();
			// No row leaves cct null; only the id and status are set on the returned object.
			if (rs.next()) {
				cct = new CreditCardTransaction(rs.getLong(1));
				cct.setStatus(rs.getInt(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return cct;
	}

	private boolean exists(Transaction trans, String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Meant for count queries: a count of 0, or no row, gives false.
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * Closes the result set before its statement; a failure is logged as a warning and not
	 * rethrown.
	 */
	private void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
	}
}
