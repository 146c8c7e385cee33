package obvatia.util;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.session.IAppServerCommon;

/**
 * Base of the invoice appendix printing: the hooks that read the data behind each appendix, implemented
 * on the server by PrintAppendixesReportsUtilsServer.
 */
public abstract class PrintAppendixesReportsAbstract {

	protected final IAppServerCommon appServer;

	protected PrintAppendixesReportsAbstract(IAppServerCommon appServer) {
		this.appServer = appServer;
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
