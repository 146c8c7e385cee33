/*
 * Server-side implementation of the appendix-report hooks declared by
 * PrintAppendixesReportsAbstract, answering whether each invoice appendix has records and
 * supplying settings, extra data and stored report parameters. Every query goes through injected
 * services using the Transaction and Session given at construction. Most check methods log a
 * failure through handle and return a neutral default (false, an empty string or false flags), so
 * report printing can go on. prepareCsvExport is the only method here that commits the shared
 * transaction.
 */
package obvatia.util;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.Day;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.spring.DependencyInjector;

import java.util.ArrayList;

public class PrintAppendixesReportsUtilsServer extends PrintAppendixesReportsAbstract {
	
	private Transaction trans;
	private Session session;
	
	private BillingService billingService;
	
	private ApplicationAccessMgr applicationAccessMgr;
	
	private CustomerMgr customerMgr;

	public PrintAppendixesReportsUtilsServer(Session session, Transaction trans) {
		
		super(AppServer.getInstance());
		
		// Fills the service fields, which every query method dereferences, so this must run before
		// any of them is called.
		DependencyInjector.injectDependencies(this);
		
		this.trans = trans;
		this.session = session;
	}
		
	
	protected boolean toBeReturnedGarmentsReportHasRecords(long customerNumber, String languageCode, long invHeaderId) {
		
		boolean reportOK;
		
		try {
			reportOK = billingService.checkAppendixToBeReturnedGarments(trans, customerNumber, languageCode, invHeaderId);
            
		} catch (Exception ex) {
			handle(ex);
			reportOK = false;
		}
		
		return reportOK;
	}
		
	
	/**
	 * Returns the list from checkAppendixGarmentCharges, or on failure six false flags, one per
	 * subreport.
	 */
	protected ArrayList garmentChargesSubreportHasRecords(long invID, String languageCode) {
		
		ArrayList rs = new ArrayList(6);
	
		try {
			rs = billingService.checkAppendixGarmentCharges(trans, invID, languageCode);
		} catch (Exception ex) {
			handle(ex);
			// The fresh list is still empty when the call throws, so adding at indexes 0 to 5
			// yields exactly six entries; a caller reading index 5 then gets false rather than an
			// index error.
			rs.add(0, false);
			rs.add(1, false);
			rs.add(2, false);
			rs.add(3, false);
			rs.add(4, false);
			rs.add(5, false);
		}
	
		return rs;
	}
	
		
	protected boolean garmentChargesReportHasRecords(long invHeaderID) {

		boolean reportOK;
		
		try {
			reportOK = billingService.checkAppendixGarmentCharges(trans, invHeaderID);
		} catch (Exception ex) {
			handle(ex);
			reportOK =false;
		}
		
		return reportOK;		
	}


	protected boolean invoiceAdditionsReportHasRecords(long invHeaderID, String languageCode) {
		
		boolean reportOK;
		
		try {
			reportOK = billingService.checkAppendixInvoiceAdditions(trans, invHeaderID, languageCode);
		} catch (Exception ex) {
			handle(ex);
			reportOK = false;
		}
		
		return reportOK;
	}


	protected boolean getBooleanSystemSetting(String settingName) throws Exception {
		
		boolean retVal;
		try {
			// The setting is read for the plant of the session's current business unit; any
			// failure, including a missing business unit, gives false.
			retVal = (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName));
		} catch (Exception ex) {
			handle(ex);
			retVal = false;
		}
        
		return retVal;
	}

	
	protected String getStringSystemSetting(String settingName) throws Exception {

		String retVal;
		try {
			retVal = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
		} catch (Exception ex) {
			handle(ex);
			// An empty string stands for an unreadable setting.
			retVal = "";
		}
        
		return retVal;
	}

	
	protected long getTaxCountryID() throws Exception {
		
		long retVal;
		try {
			retVal = customerMgr.getTaxableCountry().getID();
		} catch (Exception ex) {
			// Unlike the other methods, this failure is not logged; -1 marks that no taxable
			// country ID was found.
			retVal = -1;
		}
		
		return retVal;
	}

	
	protected ArrayList retrievePwbData(long invoiceHeaderID) throws Exception {
		return billingService.getAdditionalPwbDataForInvoiceAppendix(trans, invoiceHeaderID);	
	}


	protected long createReportParams(ArrayList parameters) throws Exception {
        
        long id = applicationAccessMgr.createReportParams(parameters);
        
        return id;
	}


	protected void handle(Exception e) {
		// Logs with an empty message and does not rethrow, which lets callers fall back to
		// defaults.
		ExceptionHandlerServer.handleWithLogOnly(e, "");
	}
	

    protected boolean hasModule(String plantCode, String moduleName) throws Exception {
        return AppServer.getInstance().hasModule(plantCode, moduleName);
    }

    protected InvoiceHeader getInvoiceInfoForExport(InvoiceHeader ihExt) throws Exception {
		return (InvoiceHeader) billingService.getInvoiceInfoForExport(trans, ihExt);
    }


    protected ArrayList getAllDays(SelectionCriteria sc) throws Exception {
        return billingService.genericGetAll(trans, null, Day.class);
    }

	
    protected void prepareCsvExport(InvoiceHeader ih, long csvExportSessionNo, int appendixCsvType) throws Exception {
        // The decimal count comes from the invoice's currency, so the prepared CSV data follows
        // that currency's precision.
        billingService.prepareCSVExport(trans, ih, csvExportSessionNo, ih.getCurrency().getDecimals(), appendixCsvType);
        // Commits the shared transaction, making the prepared export data durable for later reads.
        trans.commit();
    }

}
