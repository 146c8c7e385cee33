/*
 * Spring service for residential scanning. Each scan, product, flag, label and export method
 * builds a fresh PWBProcedures and forwards its arguments, so no procedure object outlives a call.
 * getInvoiceBusinessUnit is the one method with its own logic: it resolves a weighing category to
 * the business unit that invoices it.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.SpecialScan;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Residential laundry scanning: each call runs PWBProcedures for the transaction's session.
 */
@Service
public class PwbService extends GenericService {

	/**
	 * Used only by getInvoiceBusinessUnit, to load the details of a business unit built from a
	 * bare id.
	 */
	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * The business unit that invoices the weighing category; the session's business unit when the
	 * category names none.
	 */
	public BusinessUnit getInvoiceBusinessUnit(Transaction trans, WeighingCategory wc) throws ServerArchipelException {
		long buID;
		try {
			// Reads the BUSINESSUNIT_ID stored for the weighing category's id. wc must not be
			// null, or wc.getID() throws NullPointerException.
			buID = HelperService.getIDByCode(trans, "WEIGHINGCATEGORY", "WEIGHINGCATEGORY_ID", "BUSINESSUNIT_ID",
					Long.valueOf(wc.getID()));
		} catch (ExhaustedResultSetException e) {
			// A category with no row is treated like one with no unit, so the session fallback
			// below applies.
			buID = -1;
		}
		// Also catches a stored id of 0 or below. A category with BUSINESSUNIT_ID 0 gets the
		// session's current business unit; one with 12 gets unit 12 loaded below.
		if (buID <= 0) {
			return trans.getSession().getCurrentBusinessUnit();
		}
		// A new object holding only the id; loadInfo fills in the rest, so every call returns a
		// separate instance.
		BusinessUnit bu = new BusinessUnit(buID);
		pdBusinessUnit.loadInfo(trans, bu);
		return bu;
	}

	public URIScanInfo getURIforINSCAN(Transaction trans, String idCode, long batchID, boolean bulk, ArrayList allowedFlags)
			throws ServerArchipelException {
		// Always passes true as shouldTriggerUnknownIDException, so service callers cannot switch
		// that behaviour off.
		return new PWBProcedures(trans.getSession()).getURIforINSCAN(trans, idCode, batchID, bulk, allowedFlags, true);
	}

	public void processURIforINSCANClient(Transaction trans, long uriID, long cdnID, ArrayList allScanFlags,
			ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException {
		new PWBProcedures(trans.getSession()).processURIforINSCANClient(trans, uriID, cdnID, allScanFlags, allowedFlags,
				updateLabel, newClientID);
	}

	public URIScanInfo getURIforOUTSCAN(Transaction trans, String idCode, long batchID, boolean bulk, boolean late,
			int presortNumber, ArrayList allowedFlags) throws ServerArchipelException {
		// The same holds for outscan: throwUnknownIDException is always true.
		return new PWBProcedures(trans.getSession()).getURIforOUTSCAN(trans, idCode, batchID, bulk, late, presortNumber,
				allowedFlags, true);
	}

	public ClientDeliveryNote processURIForOUTSCAN(Transaction trans, long uriID, long batchID, boolean accept,
			ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags) throws ServerArchipelException {
		// Uses the eight-argument overload, so no cdnIDToUse, presort reopening or client move is
		// possible through the service.
		return new PWBProcedures(trans.getSession()).processURIForOUTSCAN(trans, uriID, batchID, accept, scanFlags, late,
				updateLabel, allowedFlags);
	}

	public URIScanInfo getURIforPRESORT(Transaction trans, String idCode, ArrayList allowedFlags)
			throws ServerArchipelException {
		return new PWBProcedures(trans.getSession()).getURIforPRESORT(trans, idCode, allowedFlags);
	}

	public void processURIforPRESORT(Transaction trans, long uriID, ArrayList allScanFlags, ArrayList allowedFlags)
			throws ServerArchipelException {
		new PWBProcedures(trans.getSession()).processURIforPRESORT(trans, uriID, allScanFlags, allowedFlags);
	}

	public void assignProduct(Transaction trans, long uriID, long productID, long sizeDefinitionID, long finMethID, long wpID,
			long colorID) throws ServerArchipelException {
		// uriID is passed where the interface names the parameter uiID.
		new PWBProcedures(trans.getSession()).assignProduct(trans, uriID, productID, sizeDefinitionID, finMethID, wpID, colorID);
	}

	public void modifyProduct(Transaction trans, long uriID, long productID, long sizeDefinitionID, long finMethID, long wpID,
			long colorID, long cdnID, boolean outscan) throws ServerArchipelException {
		new PWBProcedures(trans.getSession()).modifyProduct(trans, uriID, productID, sizeDefinitionID, finMethID, wpID, colorID, cdnID,
				outscan);
	}

	public ArrayList getFlagsList(Transaction trans, long uriID, ArrayList allowedFlags) throws ServerArchipelException {
		return new PWBProcedures(trans.getSession()).getFlagsList(trans, uriID, allowedFlags);
	}

	public void updateFlagsList(Transaction trans, long uriID, ArrayList scanFlags, ArrayList allowedFlags)
			throws ServerArchipelException {
		new PWBProcedures(trans.getSession()).updateFlagsList(trans, uriID, scanFlags, allowedFlags);
	}

	public byte checkExportPathForLCTSort(Transaction trans, String path) throws ServerArchipelException {
		// trans only supplies the session here; the path check itself gets no transaction.
		return new PWBProcedures(trans.getSession()).checkExportPathForLCTSort(path);
	}

	public void exportLCTSort(Transaction trans, URIScanInfo uisi, String path, String charset) throws ServerArchipelException {
		// Likewise, the export runs without the transaction.
		new PWBProcedures(trans.getSession()).exportLCTSort(uisi, path, charset);
	}

	public void cancelSortDeviceScan(Transaction trans, long uriID) throws ServerArchipelException {
		new PWBProcedures(trans.getSession()).cancelSortDeviceScan(trans, uriID);
	}

	public ClientDeliveryNote createClientDeliveryNote(Transaction trans, Batch batch, Client client, int originType, boolean bulk,
			boolean presort) throws ServerArchipelException {
		// Fills the 17-argument overload with null for the note number, address, remark, weighing
		// category, sequence number, timestamp and route stop, with 0 for both weights and the
		// decimals, and with false for fromOutscan. Only batch, client, originType, bulk and
		// presort come from the caller.
		return new PWBProcedures(trans.getSession()).createClientDeliveryNote(trans, batch, client, null, null, null, null, 0, 0, 0, null, null,
				null, originType, false, bulk, presort);
	}

	public void processURIforSpecialScan(Transaction trans, long uriID, ArrayList allScanFlags, ArrayList allowedFlags,
			SpecialScan specialScan) throws ServerArchipelException {
		new PWBProcedures(trans.getSession()).processURIforSpecialScan(trans, uriID, allScanFlags, allowedFlags, specialScan);
	}

	public ArrayList generateLabel(Transaction trans, long labelPrinterID, long clientID, long productID, long sizeDefinitionID,
			long finMethID, long washProcessID, long colorID, long cdnID, boolean userSaysToInvoice, String idCode, int dialogType)
			throws Exception {
		// Declares Exception because the procedure's generateLabel does.
		return new PWBProcedures(trans.getSession()).generateLabel(trans, labelPrinterID, clientID, productID, sizeDefinitionID, finMethID,
				washProcessID, colorID, cdnID, userSaysToInvoice, idCode, dialogType);
	}
}
