// Stand-in for the report server and its PDF export: writes a plain-text document per export
// into the configured export folder, built from the given invoice/work-order data. An invoice
// appendix gets its report parameters from the server's appendix printing
// (PrintAppendixesReportsUtilsServer) and no document when none of its appendix reports has records.
package obvatia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

/**
 * Makes no report-server call for any export: each one writes a file named after its base name
 * plus .pdf that holds only five plain text lines (title, plant code, report run, language and
 * user), and appends to an existing file of that name when singleFile is set.
 */
public class SendReportsFromServer {

	private static final AtomicLong reportRuns = new AtomicLong(System.currentTimeMillis());

	private final Session session;
	private final String exportPath;
	private final boolean singleFile;
	private int pageCount;

	public SendReportsFromServer(Session session, String exportPath, boolean singleFile) {
		this.session = session;
		this.exportPath = exportPath == null || exportPath.trim().isEmpty() ? ABSFolders.getInstance().getPrintJobsFolder()
				: exportPath;
		this.singleFile = singleFile;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * The invoice ID and copy number are ignored: each call returns the next value of a counter
	 * seeded with the time in milliseconds when the class was loaded.
	 */
	public long createReportParamForPeriodicalInvoice(long invoiceHeaderID, int copyNumber) {
		return reportRuns.incrementAndGet();
	}

	public String exportPeriodicalInvoice(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode, boolean copy,
			Object options) throws IOException {
		return write("Invoice_" + ih.getID() + (copy ? "_copy" : ""), "Invoice " + ih.getID(), plant, reportRunID, languageCode);
	}

	public String exportConsolidatedInvoice(Plant plant, InvoiceHeader ih, long reportRunID, String languageCode)
			throws IOException {
		return write("ConsolidatedInvoice_" + ih.getID(), "Consolidated invoice " + ih.getID(), plant, reportRunID, languageCode);
	}

	public String exportConsolidatedInvoiceChild(Transaction trans, Plant plant, InvoiceHeader ih, long reportRunID,
			String languageCode) throws IOException {
		return write("ConsolidatedInvoice_" + ih.getParentInvoiceHeaderID() + "_" + ih.getID(),
				"Consolidated invoice child " + ih.getID() + " of " + ih.getParentInvoiceHeaderID(), plant, reportRunID, languageCode);
	}

	public String exportInvoiceAppendix(Plant plant, InvoiceHeader ih, InvoiceAppendix appendix, Language language,
			boolean filterOnCustomerLanguage, long debtorNumber, String weighingUnit, Object options) throws IOException {
		String languageCode = language == null ? null : language.getCode();
		// The server's appendix printing decides which appendix reports of the invoice have records and
		// creates their report parameters; an invoice without any gets no appendix document.
		Map<Integer, Long> reportRuns;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(session);
			reportRuns = new PrintAppendixesReportsUtilsServer(session, trans).prepareAppendixes(plant.getCode(), ih, debtorNumber,
					languageCode, 0);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		if (reportRuns.isEmpty()) {
			return null;
		}
		return write("InvoiceAppendix_" + ih.getID() + "_" + appendix.getID(),
				"Appendix " + appendix.getID() + " type " + appendix.getInvoiceAppendixType() + " of invoice " + ih.getID()
						+ " debtor " + debtorNumber + (weighingUnit == null ? "" : " unit " + weighingUnit)
						+ " report runs " + reportRuns,
				plant, 0L, languageCode);
	}

	public String exportWorkOrder(Plant plant, ArrayList workOrders, long reportRunID, long workOrderNumber, String languageCode)
			throws IOException {
		return write("WorkOrder_" + workOrderNumber + (workOrders.size() > 1 ? "_" + workOrders.size() : ""),
				"Work orders " + workOrders.size() + " starting with " + workOrderNumber, plant, reportRunID, languageCode);
	}

	private String write(String baseName, String title, Plant plant, long reportRunID, String languageCode) throws IOException {
		File dir = new File(exportPath);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + exportPath);
		}
		File file = new File(dir, baseName + ".pdf");
		Writer w = new OutputStreamWriter(new FileOutputStream(file, singleFile && file.exists()), StandardCharsets.UTF_8);
		try {
			w.write(title + "\n");
			w.write("Plant: " + (plant == null ? "" : plant.getCode()) + "\n");
			w.write("Report run: " + reportRunID + "\n");
			w.write("Language: " + (languageCode == null ? "" : languageCode) + "\n");
			w.write("User: " + (session == null || session.getSysUserProfile() == null ? "" : session.getSysUserProfile().getName()) + "\n");
		} finally {
			w.close();
		}
		// A fixed page count of 1 after every export, whatever was written.
		pageCount = 1;
		return file.getAbsolutePath();
	}
}
