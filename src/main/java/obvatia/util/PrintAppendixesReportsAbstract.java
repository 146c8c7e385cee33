package obvatia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.session.IAppServerCommon;

/**
 * Base of the invoice appendix printing: the hooks that read the data behind each appendix, implemented
 * on the server by PrintAppendixesReportsUtilsServer.
 */
public abstract class PrintAppendixesReportsAbstract {

	public static final int APPENDIX_TO_BE_RETURNED_GARMENTS = 1;
	public static final int APPENDIX_GARMENT_CHARGES = 2;
	public static final int APPENDIX_INVOICE_ADDITIONS = 3;
	public static final int APPENDIX_PWB_DATA = 4;

	protected final IAppServerCommon appServer;

	protected PrintAppendixesReportsAbstract(IAppServerCommon appServer) {
		this.appServer = appServer;
	}

	/**
	 * The appendixes of the invoice that have records, each with the report run of its parameters: the
	 * invoice header id, for the garment charges followed by its six subreport flags (1 or 0). The PWB
	 * data appendix is read only for a plant with the PWB module. With a csvExportSessionNo above 0 each
	 * of them is also prepared for the CSV export of that session, its appendix type as CSV type.
	 * Returns appendix type to report run id, in the order above.
	 */
	public LinkedHashMap<Integer, Long> prepareAppendixes(String plantCode, InvoiceHeader ih, long customerNumber,
			String languageCode, long csvExportSessionNo) throws Exception {
		long invID = ih.getID();
		LinkedHashMap<Integer, Long> reportRuns = new LinkedHashMap<Integer, Long>();

		if (toBeReturnedGarmentsReportHasRecords(customerNumber, languageCode, invID)) {
			reportRuns.put(APPENDIX_TO_BE_RETURNED_GARMENTS, createReportParams(reportParams(invID, null)));
		}
		if (garmentChargesReportHasRecords(invID)) {
			reportRuns.put(APPENDIX_GARMENT_CHARGES,
					createReportParams(reportParams(invID, garmentChargesSubreportHasRecords(invID, languageCode))));
		}
		if (invoiceAdditionsReportHasRecords(invID, languageCode)) {
			reportRuns.put(APPENDIX_INVOICE_ADDITIONS, createReportParams(reportParams(invID, null)));
		}
		if (hasModule(plantCode, "PWB")) {
			ArrayList pwbData = retrievePwbData(invID);
			if (pwbData != null && !pwbData.isEmpty()) {
				reportRuns.put(APPENDIX_PWB_DATA, createReportParams(reportParams(invID, null)));
			}
		}

		if (csvExportSessionNo > 0 && !reportRuns.isEmpty()) {
			InvoiceHeader ihExport = getInvoiceInfoForExport(ih);
			for (Iterator<Integer> it = reportRuns.keySet().iterator(); it.hasNext();) {
				prepareCsvExport(ihExport, csvExportSessionNo, it.next().intValue());
			}
		}
		return reportRuns;
	}

	private static ArrayList reportParams(long invID, ArrayList flags) {
		ArrayList params = new ArrayList();
		params.add(new ReportParam(invID));
		if (flags != null) {
			for (Iterator it = flags.iterator(); it.hasNext();) {
				params.add(new ReportParam(Boolean.TRUE.equals(it.next()) ? 1 : 0));
			}
		}
		return params;
	}

	protected abstract boolean toBeReturnedGarmentsReportHasRecords(long customerNumber, String languageCode, long invHeaderId);

	protected abstract ArrayList garmentChargesSubreportHasRecords(long invID, String languageCode);

	protected abstract boolean garmentChargesReportHasRecords(long invHeaderID);

	protected abstract boolean invoiceAdditionsReportHasRecords(long invHeaderID, String languageCode);

	protected abstract boolean getBooleanSystemSetting(String settingName) throws Exception;

	protected abstract String getStringSystemSetting(String settingName) throws Exception;

	protected abstract long getTaxCountryID() throws Exception;

	protected abstract ArrayList retrievePwbData(long invoiceHeaderID) throws Exception;

	protected abstract long createReportParams(ArrayList parameters) throws Exception;

	protected abstract void handle(Exception e);

	protected abstract boolean hasModule(String plantCode, String moduleName) throws Exception;

	protected abstract InvoiceHeader getInvoiceInfoForExport(InvoiceHeader ihExt) throws Exception;

	protected abstract ArrayList getAllDays(SelectionCriteria sc) throws Exception;

	protected abstract void prepareCsvExport(InvoiceHeader ih, long csvExportSessionNo, int appendixCsvType) throws Exception;
}
