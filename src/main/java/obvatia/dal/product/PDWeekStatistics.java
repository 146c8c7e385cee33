/*
 * Writes one WEEKSTATISTICS row for each finalized invoice in a caller-supplied list, on the
 * caller's transaction connection. Each row holds the year and week number that ABSUtil derives
 * from the invoice date. When revenueInvoices is set, the invoice's existing rows are deleted
 * first, so a rerun replaces rows instead of adding to them. The delete and insert statements are
 * prepared once per call, reused for every invoice, and closed in finally. Reading is not offered:
 * getCollection throws UnsupportedOperationException.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Week statistics of finalized invoices (WEEKSTATISTICS): one row per invoice, in the year and week
 * of its invoice date. A correction run replaces the rows of its invoices.
 */
@Repository
public class PDWeekStatistics extends PersistenceDelegate<PersistentObject> implements IPDWeekStatistics {

	/**
	 * Deletes every week row of one invoice header; it is prepared next to the inherited CREATE in
	 * fillWeekStatistics.
	 */
	private final String REMOVE_FOR_INVOICE;

	public PDWeekStatistics() {
		super();
		// Twelve columns match getParams(12), and fillWeekStatistics binds parameters 1 to 12 in
		// exactly this column order.
		CREATE = "insert into WEEKSTATISTICS (WEEKSTATISTICS_ID, YEARNUMBER, WEEKNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID, "
				+ "INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(12) + ")";
		REMOVE_FOR_INVOICE = "delete from WEEKSTATISTICS where INVOICEHEADER_ID = ?";
	}

	@Override
	public void fillWeekStatistics(Transaction trans, ArrayList allFinalizedInvoices, boolean revenueInvoices) throws ServerArchipelException {
		// A null list writes nothing and opens no statements; an empty list still prepares and
		// closes both statements without writing any row.
		if (allFinalizedInvoices == null) {
			return;
		}
		PreparedStatement stmtRemove = null;
		PreparedStatement stmt = null;
		try {
			Connection conn = trans.getConnection();
			stmtRemove = conn.prepareStatement(REMOVE_FOR_INVOICE);
			stmt = conn.prepareStatement(CREATE);
			for (Iterator it = allFinalizedInvoices.iterator(); it.hasNext();) {
				InvoiceHeader ih = (InvoiceHeader) it.next();
				// The delete runs only for revenue invoices; otherwise an invoice that already has
				// rows gets one more row.
				if (revenueInvoices) {
					stmtRemove.setLong(1, ih.getID());
					stmtRemove.executeUpdate();
				}
				// Each row takes its own ID from getTableNextID on the same connection as the
				// insert.
				stmt.setLong(1, getTableNextID(conn, "WEEKSTATISTICS"));
				// Year and week both come from ABSUtil for the same date, so the pair stays
				// consistent.
				stmt.setInt(2, ABSUtil.getYearNumberOfWeek(ih.getInvoiceDate()));
				stmt.setInt(3, ABSUtil.getWeekNumber(ih.getInvoiceDate()));
				// A missing business unit or customer is written as 0, not as NULL.
				stmt.setLong(4, ih.getInvoiceBusinessUnit() != null ? ih.getInvoiceBusinessUnit().getID() : 0);
				stmt.setLong(5, ih.getCustomer() != null ? ih.getCustomer().getID() : 0);
				stmt.setLong(6, ih.getID());
				stmt.setLong(7, ih.getInvoiceNumber());
				stmt.setDate(8, ih.getInvoiceDate());
				stmt.setDouble(9, ih.getTotalAmountExclVAT());
				stmt.setDouble(10, ih.getPayThisAmount());
				stmt.setLong(11, trans.getSysUserID());
				// Every row gets its own current time as its audit timestamp.
				stmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The statements are closed in their own try, so a failure while closing is also
			// passed to the handler.
			try {
				if (stmtRemove != null) {
					stmtRemove.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public ArrayList<PersistentObject> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
