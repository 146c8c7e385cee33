/*
 * Runs the server-side scan procedures for residential items that carry a unique ID code: presort,
 * inscan (per client or bulk), outscan (normal, late or from a sort device), special scans,
 * product assignment and label creation. Plant settings and module checks are read once in the
 * constructor and steer every later decision. The getURIfor... methods look up and validate a
 * scanned code and return a URIScanInfo for display. The process... methods then lock the item,
 * change its stay and write client delivery notes, note lines, line scans, batches, presort
 * batches and a ResidentialItemScan log record in the caller's Transaction. Item flags pass
 * through getFlagsList and updateFlagsList on every scan path.
 */
package obvatia.bl.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchColor;
import obvatia.dal.pwb.IPDBatchPickUp;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDLTXSortingStation;
import obvatia.dal.pwb.IPDPresortBatch;
import obvatia.dal.pwb.IPDRaggedResidentialItem;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UnknownIDCodeException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

/**
 * The PWBProcedures class contains the PWB scan procedures. It updates and
 * creates PWB entities in DB if necessary.
 */
public class PWBProcedures extends MethodObject implements IPWBProcedures {
	/**
	 * Used only by generateLabel, to generate an ID code when the caller supplies none.
	 */
	private ScanService scanService;
	/**
	 * Used to create residential printer queue records (generateLabel) and to point existing queue
	 * records at a client delivery note after inscan or outscan.
	 */
	private ApplicationAccessService applicationAccessService;
	/**
	 * Supplies the invoice business unit for a new client delivery note when a weighing category
	 * is given.
	 */
	private PwbService pwbService;

	/**
	 * Source of the current business unit, plant, locale, language, user profile and workstation
	 * code that every procedure here reads.
	 */
	private Session session;

	/**
	 * Data-access objects for each entity this class reads or writes; most calls pass the caller's
	 * Transaction, so their work commits or rolls back with it.
	 */
	private IPDBatch pdBatch;
	private IPDPresortBatch pdPresortBatch;
	private IPDBatchPickUp pdBatchPickUp;
	private IPDBatchColor pdBatchColor;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDClient pdClient;
	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
	private IPDCustomer pdCustomer;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDDay pdDay;
	private IPDFlag pdFlag;
	private IPDProduct pdProduct;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDStatus pdStatus;
	private IPDStay pdStay;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDRaggedResidentialItem pdRaggedResidentialItem;
	private IPDResidentialItemScan pdResidentialItemScan;
	private IPDRoute pdRoute;
	private IPDRouteStop pdRouteStop;
	private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private IPDWashingProcess pdWashingProcess;
	private IPDProductGroup pdProductGroup;
	private IPDLTXSortingStation pdLTXSortingStation;
	private IPDClientBillingInfo pdClientBillingInfo;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	private IPDPlant pdPlant;
	private IPDRouteControl pdRouteControl;

	/**
	 * Used when a new route control is created, to find the stop that a client delivery note
	 * belongs to.
	 */
	private DeliveryService deliveryService;

	/**
	 * When true, delivery notes copy route and stop number from an earlier note of the same batch,
	 * new notes may take their date from the route lookup, and outscan looks up the next route
	 * through the delivery scheme.
	 */
	private boolean pwbScanByRoute = false;
	/**
	 * Value 1 makes client delivery notes carry a route control and a stop besides the route and
	 * stop number.
	 */
	private int pwbRouteControlCreation;
	/**
	 * Any non-zero value, together with pwbScanByRoute, makes new notes take their delivery date
	 * and route from computeRouteInfoUsingPackDeliveryBasics instead of the weekday calculation.
	 */
	private int pwbDelDateDetermination;
	/**
	 * Wash limit passed to Batch.isBatchFull; the 1000 here is only the value before the
	 * constructor reads the plant setting.
	 */
	private int batchMaxWashes = 1000;
	/**
	 * Passed to Batch.getBatchProductionCode to build the code shown to the operator and put in
	 * error messages.
	 */
	private int batchUsage;
	/**
	 * Minimum number of hours between two inscans of the same item; 0 or less turns that duplicate
	 * check off.
	 */
	private int inscanHours;
	/**
	 * Minimum number of hours between two outscans of the same item; 0 or less turns that
	 * duplicate check off.
	 */
	private int outscanHours;
	/**
	 * True when the plant has the RESIDENTDELNOTE module; it controls presort numbers on notes and
	 * the creation and closing checks of presort batches.
	 */
	boolean hasRESIDENTDELNOTE;
	/**
	 * True when the plant has the INTERNALCALC module; it makes notes carry processing and
	 * internal processing business units looked up per customer and product.
	 */
	boolean hasINTERNALCALC;
	/**
	 * Set from the company short name; it takes part only in the rule that decides whether a new
	 * note reuses the delivery date of an earlier note.
	 */
	boolean isSMG = false;
	/**
	 * Localised message texts for every error and warning thrown here, taken from the TSPWB_Res
	 * bundle in the session locale.
	 */
	private ABSResourceBundle res;
	/**
	 * Value 1 makes createClientDeliveryNote compute a fresh delivery date even when an earlier
	 * note of the customer exists in the batch.
	 */
	private int settingBatchPickUp;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            < Session >
	 * @throws ServerArchipelException
	 */
	public PWBProcedures(Session session) throws ServerArchipelException {
		// The session must already have a current business unit with a plant, because every
		// setting below is read for that plant.
		this.session = session;

		// load setting
		pwbScanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
				"PWBSCANBYROUTE");
		pwbRouteControlCreation = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit()
				.getPlant(), "PWBROUTECONTROLCREATION");

		// Replaces the 1000 default with the plant setting.
		batchMaxWashes = AppServer.getInstance()
				.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHMAXWASHES");
		batchUsage = AppServer.getInstance()
				.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHCODEUSAGE");
		outscanHours = AppServer.getInstance()
				.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBOUTSCANHOURS");
		inscanHours = AppServer.getInstance()
				.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBINSCANHOURS");

		settingBatchPickUp = AppServer.getInstance()
				.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHPICKUP");
		// The setting key is read exactly as spelled here; a corrected spelling would look up a
		// different setting.
		pwbDelDateDetermination = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(), "PWBDELDATEDETERMNATION");

		// Check for the existence of some modules
		try {
			// A failure while asking for a module counts as the module being absent, so
			// construction never fails on these two checks.
			hasRESIDENTDELNOTE = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"RESIDENTDELNOTE");
		} catch (Exception ex) {
			hasRESIDENTDELNOTE = false;
		}
		try {
			hasINTERNALCALC = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
					"INTERNALCALC");
		} catch (Exception ex) {
			hasINTERNALCALC = false;
		}
		// The literal stands on the left, so a null company short name just gives false; the
		// comparison ignores case.
		isSMG = "SMG".equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());

		// Messages follow the session locale, so one instance serves one language.
		res = ABSResourceBundle.getBundle("TSPWB_Res", session.getLocale());
	}

	/**
	 * A method to main create delivery note. It finds client delivery note
	 * number and calculates delivery date if needed. A seq number of client
	 * delivery note is inserted in DB.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param b
	 *            < Batch >
	 * @param c
	 *            < Client >
	 * @param dclN
	 *            < String >
	 * @param addrDestination
	 *            < Address
	 * @param dsRemark
	 *            < String >
	 * @param wc
	 *            < WeighingCategory >
	 * @param grossWeight
	 *            < double >
	 * @param tareWeight
	 *            < double >
	 * @param weightDecimals
	 *            < int >
	 * @param weightSequenceNumber
	 *            < String >
	 * @param weightTimestamp
	 *            < Timestamp >
	 * @param rs
	 *            < RouteStop >
	 * @param originType
	 *            < int >
	 * @param fromOutscan
	 *            < boolean >
	 * @param bulk
	 *            < boolean >
	 * @param presort
	 *            < boolean >
	 * @return ClientDeliveryNote
	 * @throws ServerArchipelException
	 */

	public ClientDeliveryNote createClientDeliveryNote(Transaction tr, Batch b, Client c, String dclN,
			Address addrDestination, String dsRemark, WeighingCategory wc, double grossWeight, double tareWeight,
			int weightDecimals, String weightSequenceNumber, Timestamp weightTimestamp, RouteStop rs, int originType,
			boolean fromOutscan, boolean bulk, boolean presort) throws ServerArchipelException {

		// Short form: the session's current business unit becomes the processing unit and the note
		// is written to the database (create is true).
		return createClientDeliveryNote(tr, b, c, dclN, addrDestination, dsRemark, wc, grossWeight, tareWeight,
				weightDecimals, weightSequenceNumber, weightTimestamp, rs, originType, fromOutscan, bulk, presort,
				session.getCurrentBusinessUnit(), true);
	}

	/**
	 * A method to create client delivery note. It finds client delivery note
	 * number and calculates delivery date if needed. A seq number of client
	 * delivery note is inserted in DB.
	 * 
	 * @param tr
	 *            < Transaction
	 * @param b
	 *            < Batch>
	 * @param c
	 *            < Client>
	 * @param dclN
	 *            < String >
	 * @param addrDestination
	 *            < Address >
	 * @param dsRemark
	 *            < String>
	 * @param wc
	 *            < WeighingCategory >
	 * @param grossWeight
	 *            < double >
	 * @param tareWeight
	 *            < double >
	 * @param weightDecimals
	 *            < int >
	 * @param weightSequenceNumber
	 *            < String >
	 * @param weightTimestamp
	 *            < Timestamp >
	 * @param rs
	 *            < RouteStop >
	 * @param originType
	 *            < int >
	 * @param fromOutscan
	 *            < boolean >
	 * @param bulk
	 *            < boolean >
	 * @param presort
	 *            < boolean >
	 * @param processBu
	 *            <BusinessUnit >
	 * @param create
	 *            < boolean >
	 * @return < ClientDeliveryNote >
	 * @throws ServerArchipelException
	 */

	public ClientDeliveryNote createClientDeliveryNote(Transaction tr, Batch b, Client c, String dclN,
			Address addrDestination, String dsRemark, WeighingCategory wc, double grossWeight, double tareWeight,
			int weightDecimals, String weightSequenceNumber, Timestamp weightTimestamp, RouteStop rs, int originType,
			boolean fromOutscan, boolean bulk, boolean presort, BusinessUnit processBu, boolean create)

	throws ServerArchipelException {
		// Passes no product, so with INTERNALCALC the business units are looked up for the
		// customer's PWB product rather than for one product.
		return createClientDeliveryNote(tr, b, c, dclN, addrDestination, dsRemark, wc, grossWeight, tareWeight,
				weightDecimals, weightSequenceNumber, weightTimestamp, rs, originType, fromOutscan, bulk, presort,
				processBu, create, null);
	}

	/**
	 * Builds the note in memory and, when create is true, inserts it. The steps run in order:
	 * address and remark; business units; department; reuse of date and route from an earlier note
	 * of the same customer in the batch; possibly a fresh delivery date; scan stamps; box,
	 * sequence and presort numbers; insert with retry; presort batch. The note number stays 0 in
	 * this method.
	 */
	public ClientDeliveryNote createClientDeliveryNote(Transaction tr, Batch b, Client c, String dclN,
			Address addrDestination, String dsRemark, WeighingCategory wc, double grossWeight, double tareWeight,
			int weightDecimals, String weightSequenceNumber, Timestamp weightTimestamp, RouteStop rs, int originType,
			boolean fromOutscan, boolean bulk, boolean presort, BusinessUnit processBu, boolean create, Product p)
			throws ServerArchipelException {
		ClientDeliveryNote cdn = new ClientDeliveryNote();
		cdn.setProcessBU(processBu);
		cdn.setNoteNumber(0);
		cdn.setBatch(b);
		cdn.setCustomer(c.getCustomer());
		cdn.setClient(c);
		cdn.setName(dclN);
		cdn.setStreet(addrDestination == null ? null : addrDestination.getStreet());
		// A null address gives a null zip code, but an address without a zip code gives an empty
		// string.
		cdn.setZipCode(addrDestination == null ? null : (addrDestination.getZipCode() != null ? addrDestination
				.getZipCode() : ""));
		cdn.setCity(addrDestination == null ? null : addrDestination.getCity());
		cdn.setRemark(dsRemark);
		cdn.setRoomNumber((String) null);

		// The internal processing unit is set first; the processing unit is replaced only when the
		// caller passed none or passed the session's own unit, so a caller's foreign unit is kept.
		if (hasINTERNALCALC) {
			BusinessUnit internalProcessingBU = null;
			if (p != null) {
				internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(tr, c.getCustomer().getID(), p
						.getID());
			} else {
				internalProcessingBU = pdCustomerActivities.getInternalProcessBUForPWBProduct(tr, c.getCustomer()
						.getID());
			}
			cdn.setInternalProcessingBU(internalProcessingBU);

			if (processBu == null || processBu.equals(session.getCurrentBusinessUnit())) {
				long processingBU = -1;
				if (p != null) {
					processingBU = pdCustomerActivities.getProcessBUForProduct(tr, c.getCustomer().getID(), p.getID());
				} else {
					processingBU = pdCustomerActivities.getProcessBUForPWBProduct(tr, c.getCustomer().getID());
				}
				// A lookup result of -1 means no processing unit is configured, and the caller's
				// processBu (possibly null) stays on the note; any other value becomes a bare
				// BusinessUnit with that id.
				cdn.setProcessBU(processingBU != -1 ? new BusinessUnit(processingBU) : processBu);
			}
		}

		// deliver to residents at their department
		long idOld = -1;
		ClientDeliveryNote cdnOld = null;
		Department department = null;
		// Private persons and residents without a loaded department get their invoicing details
		// loaded first, which fills the department; other clients fall back to the department id
		// stored for the client.
		if (c.getDepartmentByTypeOfClient() == null
				&& (c instanceof ClientPrivatePerson || c instanceof ClientResident)) {
			pdClient.loadClientExtraInfoForInvoicing(tr, c);
			department = c.getDepartmentByTypeOfClient();
		} else {
			department = (cdn.getClient().getDepartmentByTypeOfClient() != null ? cdn.getClient()
					.getDepartmentByTypeOfClient() : new Department(pdClient.getClientDepartmentID(tr, cdn.getClient()
					.getID())));
		}
		// -1 stands for no department and is passed on to the lookup of an earlier note.
		long departmentID = (department != null ? department.getID() : -1);

		try {
			// An earlier note of the same customer, batch and department passes on its delivery
			// date and, when scanning by route, its route and stop number, plus route control and
			// stop when pwbRouteControlCreation is 1.
			idOld = pdClientDeliveryNote.getAnyClientDelNoteIDInBatch(tr, c.getCustomer().getID(), b.getID(),
					departmentID);
			if (idOld > 0) {
				cdnOld = new ClientDeliveryNote(idOld);
				pdClientDeliveryNote.loadInfo(tr, cdnOld);

				cdn.setDeliveryDate(cdnOld.getDeliveryDate());
				if (pwbScanByRoute) {
					cdn.setRoute(cdnOld.getRoute());
					cdn.setStopNumber(cdnOld.getStopNumber());

					if (pwbRouteControlCreation == 1) {
						cdn.setRouteControl(cdnOld.getRouteControl());
						cdn.setStop(cdnOld.getStop());
					}
				}
			}
		} catch (Exception ex) {
			// A failed lookup is only logged; if it fails before idOld is assigned, idOld stays -1
			// and the note gets a freshly computed delivery date below.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		// Reuse needs all of: isSMG, the RESIDENTDELNOTE module, an outscan, a presort batch, a
		// client presort number above 0, and a copied delivery date later than today. A note
		// copied with a date of today or earlier gives false here.
		boolean reuseForSMG = isSMG && hasRESIDENTDELNOTE && fromOutscan && b.isPresortBatch()
				&& c.getPresortNumber() > 0
				&& ABSUtil.compareSQLDates(cdn.getDeliveryDate(), new Date(System.currentTimeMillis())) > 0;

		// A fresh date is computed when isSMG holds without reuse, when no earlier note was found
		// (idOld -1), or when one was found and settingBatchPickUp is 1. Example:
		// settingBatchPickUp 0, isSMG false and an earlier note found means the copied date stays.
		if ((isSMG && !reuseForSMG) || idOld == -1 || (idOld != -1 && settingBatchPickUp == 1)) {
			// Route-based computation also sets route, stop number and possibly route control and
			// stop, so the branch below is skipped completely.
			if (pwbScanByRoute && pwbDelDateDetermination != 0) {
				computeRouteInfoUsingPackDeliveryBasics(tr, b, c, fromOutscan, cdn);
			} else {
				// Outscan and inscan use different weekday rules; the inscan rule also needs the
				// return route of the route stop, if any.
				if (fromOutscan) {
					cdn.setDeliveryDate(getNextDeliveryDateAtOutscan(tr, c.getCustomer(), b, department));
				} else {
					cdn.setDeliveryDate(getNextDeliveryDateAtInscan(tr, c.getCustomer(), b, rs == null ? null : rs
							.getReturnRoute(), c, department));
				}

				// The delivery point is set before the route update, which reads it from the note.
				cdn.setDeliveryPoint(c.getDeliveryPointByTypeOfClient());

				// Derives route information on the note from the delivery date just computed.
				new ClientDeliveryNoteProcessing(session).updateDeliveryDateAndRouteInfoOnCDN(tr, cdn, cdn
						.getDeliveryDate(), null, true, false);
			}
		}
		// The original delivery date keeps the value chosen here, whatever later changes the
		// delivery date.
		cdn.setOriginalDeliveryDate(cdn.getDeliveryDate());
		cdn.setOrigin(originType);

		// Only a note created at outscan gets a start-of-outscan stamp; the inscan stamp is set
		// later by the inscan procedures when the first item arrives.
		if (fromOutscan) {
			cdn.setStartInscan(null);
			cdn.setStartOutscan(new Timestamp(System.currentTimeMillis()));
		} else {
			cdn.setStartInscan(null);
			cdn.setStartOutscan(null);
		}
		cdn.setCreationDate(new Timestamp(System.currentTimeMillis()));
		cdn.setCreationUserID(session.getSysUserProfile().getID());
		cdn.setClosingDate(null);
		cdn.setClosingUserID(null);

		// Box number 0 is used for bulk notes and for notes created outside outscan whose origin
		// is not 4. Otherwise the next box is the batch's highest box number plus one, counted per
		// presort number for presort batches; with highest box 4 the note gets box 5.
		if ((originType != 4 && !fromOutscan) || bulk) {
			cdn.setBoxNumber(0);
		} else {

			cdn.setBoxNumber((pdClientDeliveryNote.getHighestBoxNumberInBatch(tr, b.getID(), presort ? c
					.getPresortNumber() : 0) + 1));
		}

		cdn.setWeighingCategory(wc);
		cdn.setGrossWeight(grossWeight);
		cdn.setTareWeight(tareWeight);
		cdn.setWeightDecimals(weightDecimals);
		cdn.setWeightSequenceNumber(weightSequenceNumber);
		cdn.setWeighingTimestamp(weightTimestamp);

		// Without a weighing category the invoice business unit stays null.
		if (wc != null) {
			cdn.setInvoiceBU(pwbService.getInvoiceBusinessUnit(tr, wc));
		} else {
			cdn.setInvoiceBU(null);
		}

		// Sequence number is one above the batch's highest; a clash on insert is handled by the
		// retry loop below.
		cdn.setSequenceNumber(1 + pdClientDeliveryNote.getHighestSequenceNumberInBatch(tr, b.getID()));

		// Only presort customers under the RESIDENTDELNOTE module carry a presort number; the
		// settings object of the customer must already be loaded, or this line fails.
		if (hasRESIDENTDELNOTE && c.getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
			cdn.setPresortNumber(c.getPresortNumber());
		} else {
			cdn.setPresortNumber(null);
		}

		cdn.setPackingNote(null);

		// With create false the note is returned unsaved, so no presort batch is created either.
		if (create) {
			// now create, retrying on sequence or box number collisions
			while (true) {
				try {
					pdClientDeliveryNote.create(tr, cdn);
					break;
				} catch (ServerArchipelException e) {
					// A unique-key clash on the sequence number or a box number check in the
					// database makes the loop recompute that number and insert again; any other
					// error is rethrown. The loop ends only on success or on a different error.
					if (e.getOriginalMessage().contains("XAK2CLIENTDELIVERYNOTE")) {
						cdn.setSequenceNumber(1 + pdClientDeliveryNote.getHighestSequenceNumberInBatch(tr, b.getID()));
						continue;
					}

					if (e.getOriginalMessage().contains("CHECK_BOXNR_AFTER_CREATE_CDN")) {
						cdn.setBoxNumber((pdClientDeliveryNote.getHighestBoxNumberInBatch(tr, b.getID(), presort ? c
								.getPresortNumber() : 0) + 1));
						continue;
					}

					throw e;
				}
			}

			// Notes of origin 7 never create a presort batch here; every other origin with a
			// presort number makes sure one exists for the batch and number.
			if (cdn.getPresortNumber() != null) {
				if (originType != 7) {
					createPresortBatchIfNotExists(tr, b.getID(), cdn.getPresortNumber(), cdn.getDeliveryDate());
				}
			}
		}

		return cdn;
	} // createClientDeliveryNote

	/**
	 * A method to compute route info. It checks out the client object. Then it
	 * does the computing using the method below.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param b
	 *            < Batch >
	 * @param c
	 *            < Client >
	 * @param fromO
	 *            < boolean >
	 * @param cdn
	 *            < ClientDeliveryNote
	 * @throws ServerArchipelException
	 */
	public void computeRouteInfoUsingPackDeliveryBasics(Transaction tr, Batch b, Client c, boolean fromO,
			ClientDeliveryNote cdn) throws ServerArchipelException {
		// Null client leaves the note untouched.
		if (c == null) {
			return;
		}

		// determine the department, distribution point and delivery point
		long departmentID = -1;
		long distributionPointID = -1;
		long deliveryPointID = -1;

		// Distribution point (with its department) and delivery point are read per client id; -1
		// stands for anything that is missing.
		if (c instanceof Client) {
			// returns also the CC info:
			DistributionPoint dip = pdClient.getDipAndCC(tr, c.getID());
			departmentID = (dip == null ? -1 : (dip.getDepartment() == null ? -1 : dip.getDepartment().getID()));
			distributionPointID = (dip == null ? -1 : dip.getID());

			DeliveryPoint dp = pdClient.getClientDeliveryPoint(tr, c.getID());
			deliveryPointID = (dp == null ? -1 : dp.getID());
		} else {
			// loads all three afterwards:
			pdClient.loadDetails(tr, c);

			departmentID = c.getDepartmentByTypeOfClient().getID();
			distributionPointID = c.getDistributionPointByTypeOfClient().getID();
			deliveryPointID = c.getDeliveryPointByTypeOfClient().getID();
		}

		// just call the based method with the extracted info...
		computeRouteInfoUsingPackDeliveryBasics(tr, b, departmentID, distributionPointID, deliveryPointID, fromO, cdn);
	} // computeRouteInfoUsingPackDeliveryBasics

	/**
	 * A method to compute route info basic method.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param b
	 *            < Batch >
	 * @param departmentID
	 *            < long >
	 * @param distributionPointID
	 *            < long >
	 * @param deliveryPointID
	 *            < long >
	 * @param fromO
	 *            < boolean >
	 * @param cdn
	 *            < ClientDeliveryNote >
	 * @throws ServerArchipelException
	 */
	public void computeRouteInfoUsingPackDeliveryBasics(Transaction tr, Batch b, long departmentID,
			long distributionPointID, long deliveryPointID, boolean fromO, ClientDeliveryNote cdn)
			throws ServerArchipelException {
		// Null note means nothing to fill.
		if (cdn == null) {
			return;
		}

		// With INTERNALCALC the plant is the one of the note's processing unit, so the note must
		// carry a processing unit; otherwise the plant of the session's business unit is used.
		long plantID = (hasINTERNALCALC ? pdPlant.getPlantForBusinessUnit(tr, cdn.getProcessBU().getID()) : session
				.getCurrentBusinessUnit().getPlant().getID());

		Date tsPickUpDayDate = null;
		try {
			// A pick-up date registered for the batch and customer overrides the reference date
			// below; lookup errors are only logged and leave it null.
			tsPickUpDayDate = pdBatchPickUp.determinePickUpDateForBPU(tr, b.getID(), cdn.getCustomer().getID());
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}

		Date sysDate = new Date(System.currentTimeMillis());
		Date aDate = null;
		// Outscan counts from the later of today and the batch date, inscan from the batch date
		// alone; a pick-up date replaces both.
		if (fromO) {
			aDate = ABSUtil.getMaxDateNoMessage(sysDate, b.getBatchDate());
		} else {
			aDate = b.getBatchDate();
		}
		if (tsPickUpDayDate != null) {
			aDate = tsPickUpDayDate;
		}

		UniqueItemRoute uir = null;
		if (fromO) {
			// Outscan lookup: the fixed arguments 5, -1, "N" and false are passed through
			// unchanged.
			uir = pdUniqueItemRoute.determineDeliveryDateRouteClean(tr, plantID, cdn.getCustomer().getID(),
					deliveryPointID, departmentID, 5, aDate, -1, distributionPointID, "N", false);

			// The last out stop found becomes the planned out stop used below.
			uir.setPlannedOutStop(uir.getLastOutStop());

			// Stop numbers are read straight from the stop or route stop table; an unreadable
			// value becomes 0.
			if (uir.getPlannedOutStop() != null) {
				uir.getPlannedOutStop().setStopNumber(
						ABSUtil.toInt(pdUniqueItemRoute.selectOneColumnGeneric(tr,
								"select stopnumber from stop where stop_id = " + uir.getPlannedOutStop().getID()), 0));
			} else if (uir.getPlannedOutRS() != null) {
				uir
						.getPlannedOutRS()
						.setStopNumber(
								ABSUtil.toInt(pdUniqueItemRoute.selectOneColumnGeneric(tr,
										"select stopnumber from routestop where routestop_id = "
												+ uir.getPlannedOutRS().getID()), 0));
			}
		} else {
			uir = pdUniqueItemRoute.determineDeliveryDatePWBSoil(tr, plantID, cdn.getCustomer().getID(), deliveryPointID,
					departmentID, aDate, distributionPointID, "N", false);
		}

		// The planned date is taken even when no route stop or stop was found; route and stop
		// number are set only when one of them exists, the stop winning over the route stop.
		cdn.setDeliveryDate(uir.getPlannedOutDate());
		if (uir.getPlannedOutRS() != null || uir.getPlannedOutStop() != null) {
			cdn.setRoute(uir.getPlannedOutRoute());
			cdn.setStopNumber(uir.getPlannedOutStop() != null ? uir.getPlannedOutStop().getStopNumber() : uir
					.getPlannedOutRS().getStopNumber());

			// Without a route control for the route and date, one is created and a stop determined
			// for it; both go on the note only when the stop has an id above 0, otherwise both are
			// cleared. With a route control but no planned stop both are cleared; otherwise the
			// planned pair is used.
			if (pwbRouteControlCreation == 1) {
				if (uir.getPlannedOutRouteControl() == null) {
					RouteControl routeControl = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, tr,
							uir.getPlannedOutRoute(), uir.getPlannedOutDate(), new Plant(plantID), 1, false);
					// determineStop reads the delivery point from the note, so it is set first.
					cdn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));

					Stop stop = deliveryService.determineStop(tr, null, cdn, routeControl, false, uir
							.getPlannedOutRS());

					if (stop != null && stop.getID() > 0) {
						cdn.setRouteControl(routeControl);
						cdn.setStop(stop);
					} else {
						cdn.setRouteControl(null);
						cdn.setStop(null);
					}
				} else if (uir.getPlannedOutStop() == null) {
					cdn.setRouteControl(null);
					cdn.setStop(null);
				} else {
					cdn.setRouteControl(uir.getPlannedOutRouteControl());
					cdn.setStop(uir.getPlannedOutStop());
				}

			}

		}
	} // computeRouteInfoUsingPackDeliveryBasics(2)

	/**
	 * A method to create a presort batch if it does not exist yet.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param iBatchID
	 *            < long >
	 * @param iPresortNumber
	 *            < int >
	 * @param tsDeliveryDate
	 *            < Date >
	 * @return < long >
	 * @throws ServerArchipelException
	 */
	public long createPresortBatchIfNotExists(Transaction tr, long iBatchID, int iPresortNumber, Date tsDeliveryDate)
			throws ServerArchipelException {
		// Without the RESIDENTDELNOTE module nothing is looked up or created and -1 is returned.
		if (!hasRESIDENTDELNOTE) {
			return -1;
		}

		long iPresortBatchID = pdPresortBatch.getUniquePresortBatch(tr, iBatchID, iPresortNumber);

		// A result of 0 or less counts as not found; the new presort batch starts open with
		// RdnCreated 0 and the given delivery date, and its new id is returned.
		if (iPresortBatchID <= 0) {
			PresortBatch pb = new PresortBatch();
			pb.setBatch(new Batch(iBatchID));
			pb.setClosed(false);
			pb.setDeliveryDate(tsDeliveryDate);
			pb.setPresortNumber(iPresortNumber);
			pb.setRdnCreated(0);

			iPresortBatchID = pdPresortBatch.create(tr, pb);
			pb.setID(iPresortBatchID);
		}

		return iPresortBatchID;
	} // createPresortBatchIfNotExists

	/**
	 * A method to get delivery date of the next day when the outscan takes
	 * place.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param customer
	 *            < Customer >
	 * @param b
	 *            < Batch >
	 * @param department
	 *            <Department >
	 * @return < Date >
	 * @throws ServerArchipelException
	 */
	public Date getNextDeliveryDateAtOutscan(Transaction tr, Customer customer, Batch b, Department department)
			throws ServerArchipelException {
		// Delivery days come from the department's visit days when a department with an id above 0
		// is given, otherwise from all delivery days of the customer; the 5 is passed through
		// unchanged.
		ArrayList deliveryDays = null;
		// take bulk and presort customers per departments
		if (department != null && department.getID() > 0) {
			deliveryDays = ABSUtil.fromIntegerToDay(pdCustomer.getVisitDaysOfCustomer(tr, customer.getID(), department
					.getID(), 5));
		} else {
			deliveryDays = pdCustomer.getAllDeliveryDays(tr, customer.getID(), 5);
		}

		Date tsPickUpDayDate = null;
		try {
			tsPickUpDayDate = pdBatchPickUp.determinePickUpDateForBPU(tr, b.getID(), customer.getID());
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}

		Date sysDate = new Date(System.currentTimeMillis());
		// Starts from the later of today and the batch date, or from the pick-up date when one is
		// registered.
		Date aDate = ABSUtil.getMaxDateNoMessage(sysDate, b.getBatchDate());
		if (tsPickUpDayDate != null) {
			aDate = tsPickUpDayDate;
		}
		Date result = getNextDeliveryDateAfterADate(deliveryDays, aDate);

		// A result equal to today is moved on: the search restarts one day later. Example: batch
		// date and today the same, delivery found for today, then the search starts from tomorrow
		// and returns the next delivery day after tomorrow.
		if (ABSUtil.compareSQLDates(sysDate, result) == 0) {
			aDate = ABSUtil.getDatePlusDays(aDate, 1);
			result = getNextDeliveryDateAfterADate(deliveryDays, aDate);
		}
		return result;
	}

	/**
	 * A method to get delivary date at inscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param customer
	 *            < Customer >
	 * @param b
	 *            < Batch >
	 * @param retRoute
	 *            < Route >
	 * @param client
	 *            < Client >
	 * @param department
	 *            < Department >
	 * @return < Date >
	 * @throws ServerArchipelException
	 */
	public Date getNextDeliveryDateAtInscan(Transaction tr, Customer customer, Batch b, Route retRoute, Client client,
			Department department) throws ServerArchipelException {
		// Same delivery-day choice as at outscan, but a department is used only when a client is
		// also given.
		ArrayList deliveryDays = null;
		// take bulk and presort customers per departments
		if (client != null && department != null && department.getID() > 0) {
			deliveryDays = ABSUtil.fromIntegerToDay(pdCustomer.getVisitDaysOfCustomer(tr, customer.getID(), department
					.getID(), 5));
		} else {
			deliveryDays = pdCustomer.getAllDeliveryDays(tr, customer.getID(), 5);
		}

		// take the pick up date from there, if available
		Date tsPickUpDayDate = null;
		try {
			tsPickUpDayDate = pdBatchPickUp.determinePickUpDateForBPU(tr, b.getID(), customer.getID());
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}

		RouteStop routeStop = null;
		Route returnRoute = retRoute;

		// With a pick-up date the return route is taken from the customer's last in-route stop on
		// that date, replacing the retRoute argument when such a stop exists.
		if (tsPickUpDayDate != null) {
			DeliveryPoint deliveryPoint = null;

			if (client != null) {
				deliveryPoint = pdClient.getClientDeliveryPoint(tr, client.getID());
			}

			ArrayList lastInRoute = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(tr, customer.getID(),
					tsPickUpDayDate, 5, (deliveryPoint != null ? deliveryPoint.getID() : -1));
			// Element 2 of the returned list holds the route stop.
			routeStop = (RouteStop) lastInRoute.get(2);
			if (routeStop != null) {
				returnRoute = routeStop.getReturnRoute();

			}
		}

		// The receive date is the pick-up date or batch date when it is a delivery day, otherwise
		// the latest delivery day before it.
		Date receiveDate = getReceiveDate((tsPickUpDayDate != null ? tsPickUpDayDate : b.getBatchDate()), deliveryDays);

		// A customer without loaded residential settings gets no delivery date.
		if (customer.getCustomerResidentialSettings() == null) {
			return null;
		}

		Date sysDate = new Date(System.currentTimeMillis());

		// The customer's return-items setting selects the rule; values other than 1, 2 and 3 give
		// null.
		switch (customer.getCustomerResidentialSettings().getReturnItems()) {
		case 1: {
			// Rule 1: next delivery day after the later of today and the batch date, or after the
			// pick-up date.
			Date aDate = ABSUtil.getMaxDateNoMessage(sysDate, b.getBatchDate());
			if (tsPickUpDayDate != null) {
				aDate = tsPickUpDayDate;
			}

			return getNextDeliveryDateAfterADate(deliveryDays, aDate);
		}

		case 2: {
			if (tsPickUpDayDate != null) {
				// Rule 2 with a pick-up date: the next Saturday after it.
				return ABSUtil.getNextDayAfterDate(tsPickUpDayDate, Calendar.SATURDAY);
			} else {

				// Rule 2 without a pick-up date: whole weeks after the receive date until the date
				// lies after today. Example: received 10 days ago gives 3 days ago, still not
				// after today, so one more week gives 4 days from now.
				Date aDate = ABSUtil.getDatePlusDays(receiveDate, 7);
				while (ABSUtil.compareSQLDates(sysDate, aDate) >= 0) {
					aDate = ABSUtil.getDatePlusDays(aDate, 7);
				}

				return aDate;
			}
		}

		case 3:
			// Rule 3 with a return route: the driving day of that route after the later of
			// tomorrow and the pick-up date (or the day after the batch date).
			if (returnRoute != null) {
				Date tomorrowDate = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);

				// not earlier than tomorrow
				Date referenceDate = ABSUtil.getMaxDateNoMessage(tomorrowDate,
						(tsPickUpDayDate != null ? tsPickUpDayDate : ABSUtil.getDatePlusDays(b.getBatchDate(), 1)));

				return ABSUtil.getNextDayAfterDate(
						referenceDate,
						ABSUtil
								.fromABSToJavaDayOfWeek((int) returnRoute.getDrivingDay()
										.getID()));
			} else {
				// Rule 3 without a return route: the receive date when a pick-up date exists, else
				// the next delivery day after the later of today and the batch date.
				if (tsPickUpDayDate != null) {
					return receiveDate;
				} else {
					return getNextDeliveryDateAfterADate(deliveryDays, ABSUtil.getMaxDateNoMessage(sysDate, b
							.getBatchDate()));
				}
			}

		default:
			return null;
		}
	}

	/**
	 * A method to get delivery date after a date.
	 * 
	 * @param deliveryDays
	 *            < ArrayList >
	 * @param aDate
	 *            < Date >
	 * @return < Date >
	 */
	private Date getNextDeliveryDateAfterADate(ArrayList deliveryDays, Date aDate) {
		// The search starts on the weekday after aDate in ABS numbering, wrapping 7 back to 1, so
		// aDate itself is never returned.
		int dayOfWeek = ABSUtil.getABSDayOfWeek(aDate);

		// next technical day (tomorrow for instance)
		if (++dayOfWeek > 7) {
			dayOfWeek = 1;
		}

		// next delivery day
		int nextday = Day.getNextDeliveryDay(dayOfWeek, deliveryDays);
		// Day works in ABS weekday numbers, while getNextDayAfterDate takes Java Calendar numbers,
		// so the value is converted in between.
		nextday = ABSUtil.fromABSToJavaDayOfWeek(nextday);

		// result:
		return ABSUtil.getNextDayAfterDate(aDate, nextday);
	}

	/**
	 * A method to get received date.
	 * 
	 * @param d
	 *            < Date >
	 * @param deliveryDays
	 *            < ArrayList >
	 * @return < Date >
	 */
	public Date getReceiveDate(Date d, ArrayList deliveryDays) {
		// When d falls on a delivery day, d itself is the receive date; otherwise the date of the
		// previous delivery day before d.
		int absDayOfWeek = ABSUtil.getABSDayOfWeek(d);
		int day = Day.getPreviousDeliveryDay(absDayOfWeek, deliveryDays);

		if (day == absDayOfWeek) {
			return d;
		} else {
			return ABSUtil.getPrevDayBeforeDate(d, ABSUtil.fromABSToJavaDayOfWeek(day));
		}
	}

	/**
	 * A method to get URI for PRESORT.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param idCode
	 *            < String >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */
	public URIScanInfo getURIforPRESORT(Transaction tr, String idCode, ArrayList allowedFlags)
			throws ServerArchipelException {
		long id;
		UniqueResidentialItem uri;
		URIScanInfo uisi;
		Stay stay;

		// The lookup order gives the operator the most specific message: item of another business
		// unit, item taken out, then unknown code. Only the ADDUNKNOWNIDCODE value 2 turns the
		// last case into UnknownIDCodeException, which callers can tell apart.
		id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode);
		if (id == -1) {
			id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode, false, true, true);
			if (id != -1) {
				throw new ServerArchipelException(res.getString("IDCode_belongs_diff_BU"));
			}
			id = pdRaggedResidentialItem.getRaggedResidentialItemID(tr, idCode);
			if (id != -1) {
				throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
			}
			int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
			if (addUnknownUniqueItem != 2) {
				throw new ServerArchipelException(res.getString("IDCodeNotFound"));
			} else {
				throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
			}
		}
		// Items are tried first as product items; when no product record exists the plain item
		// type is used, and the product fields below stay empty.
		uri = new UniqueResidentialItemProduct(id);
		try {
			pdUniqueResidentialItemProduct.loadInfo(tr, (UniqueResidentialItemProduct) uri);
		} catch (NoDataFoundException ndfe) {
			uri = new UniqueResidentialItem(id);
		}
		pdUniqueResidentialItem.loadInfo(tr, uri);
		stay = uri.getStay();
		pdStay.loadInfo(tr, stay);
		pdStatus.loadInfo(tr, uri.getStatus());
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			pdProduct.loadInfo(tr, urip.getProduct());
			pdSizeDefinition.loadInfo(tr, urip.getSizeDefinition());
			pdFinishingMethod.loadInfo(tr, urip.getFinishingMethod());
			// check max washes for the product
			if (urip.getProduct().getMaxWashes() > 0 && urip.getNumberOfWashes() > urip.getProduct().getMaxWashes() + 0) {
				throw new ServerArchipelException(res.getString("ItemHasReachedMaximum"));
			}
		}

		// The client is reloaded in full and replaces the one loaded with the item, so its
		// customer and presort number are available.
		Client client = pdClient.getClientByID(tr, uri.getClient().getID());
		uri.setClient(client);

		pdCustomer.loadInfo(tr, client.getCustomer());
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(tr, crs);

		Batch batch = null;
		// if clientdeliverynoteline found for uri
		if (uri.getStay().getStayNr() == 20 || uri.getStay().getStayNr() == 90) {
			// Items whose stay number is 20 or 90 take the presort batch for today only when the
			// customer allows bulk inscan; other items take the batch of the note line their last
			// inscan went to.
			if (crs.getInscanBulkAllowed() != 0) {
				batch = pdClientDeliveryNote.getBatchForPresort(tr, uri.getClient().getID(), (new Date(System
						.currentTimeMillis())));
			}
		} else {
			ClientDeliveryNoteLineScan oldcds = pdUniqueResidentialItem.getProductionInformation(tr, uri.getID());
			if (oldcds != null) {
				ClientDeliveryNoteLine cdl = oldcds.getInscanClientDeliveryNoteLine();
				if (cdl != null) {
					pdClientDeliveryNoteLine.loadInfo(tr, cdl);
					pdClientDeliveryNote.loadInfo(tr, cdl.getClientDeliveryNote());
					pdBatch.load(tr, cdl.getClientDeliveryNote().getBatch());
					batch = cdl.getClientDeliveryNote().getBatch();
				}
			}
		}
		// batch
		if (batch != null) {
			// Batch color must be loaded before the color number, description and screen color are
			// read below.
			pdBatchColor.loadInfo(tr, batch.getBatchColor());
		}

		uisi = new URIScanInfo();
		uisi.setId(uri.getID());

		// customer
		uisi.setCustomerID(uri.getClient().getCustomer().getID());
		uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
		uisi.setCustomerName(uri.getClient().getCustomer().getName());

		// client
		uisi.setClientID(uri.getClient().getID());
		uisi.setClientNumber(uri.getClient().getClientNumber());
		uisi.setClientName(uri.getClient().getName());

		// product
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			uisi.setProductID(urip.getProduct().getID());
			uisi.setProductCode(urip.getProduct().getCode());
			DescriptionObject dObj = urip.getProduct().getDescription(session.getCurrentLanguage());
			uisi.setProductDescription(dObj == null ? null : dObj.getDescription());

			uisi.setSizeID(urip.getSizeDefinition().getID());
			uisi.setSizeCode(urip.getSizeDefinition().getCode());
			dObj = urip.getSizeDefinition().getDescription(session.getCurrentLanguage());
			uisi.setSizeDescription(dObj == null ? null : dObj.getDescription());

			uisi.setFinishingMethodID(urip.getFinishingMethod().getID());
			uisi.setFinishingMethodCode(urip.getFinishingMethod().getCode());
			dObj = urip.getFinishingMethod().getDescription(session.getCurrentLanguage());
			uisi.setFinishingMethodDescr(dObj == null ? null : dObj.getDescription());
		} else {
			uisi.setProductID(-1);
			uisi.setProductCode(null);
			uisi.setProductDescription(null);
			uisi.setSizeID(-1);
			uisi.setSizeCode(null);
			uisi.setSizeDescription(null);
			uisi.setFinishingMethodID(-1);
			uisi.setFinishingMethodCode(null);
			uisi.setFinishingMethodDescr(null);
		}

		// status
		DescriptionObject dObj = uri.getStatus().getDescription(session.getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? null : dObj.getDescription());

		// stay
		uisi.setStayNr(uri.getStay().getStayNr());
		dObj = uri.getStay().getDescription(session.getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? null : dObj.getDescription());

		// stay change date
		uisi.setStayChangeDate(uri.getLastStayDate());

		// color and production code
		uisi.setSortingInfo1("");
		// SortingInfo1 defaults to an empty string and is replaced by the batch production code
		// when a batch is known; presort customers also get their presort number as SortingInfo2.
		if (crs.isPresortCustomer()) {
			uisi.setSortingInfo2("" + client.getPresortNumber());
		}
		if (batch != null) {
			uisi.setSortingInfo1(batch.getBatchProductionCode(batchUsage));
			uisi.setSortingInfoColor(batch.getBatchColor().getScreenColor());

			uisi.setBatchProductionCode(uisi.getSortingInfo1());
			uisi.setBatchYear(batch.getYear());
			uisi.setBatchWeek(batch.getWeek());
			uisi.setBatchColorNumber(batch.getBatchColor().getBatchColorNumber());
			uisi.setBatchColorDescription(batch.getBatchColor().getDescription());
			// day
			pdDay.loadInfo(tr, batch.getDay());
			dObj = batch.getDay().getDescription(session.getCurrentLanguage());
			uisi.setBatchDayDescription(dObj == null ? null : dObj.getDescription());
		}
		// Any status code other than "20" counts as assigned.
		uisi.setAssigned(!uri.getStatus().getCode().equals("20"));

		// flags
		ArrayList flags = getFlagsList(tr, id, allowedFlags);
		// Client's flag
		if (client.getFlag() != null) {
			// The client's own flag is added in front when the item does not carry it, then the
			// list is sorted by the order of allowedFlags.
			pdFlag.loadInfo(tr, client.getFlag());
			if (!flags.contains(client.getFlag())) {
				flags.add(0, client.getFlag());
			}
			Collections.sort(flags, new ABSUtil.MyFlagComparator(allowedFlags));
		}
		uisi.setFlags(flags);

		return uisi;
	} // getURIforPRESORT

	/**
	 * A method to get URI for INSCAN.
	 * 
	 * @see obvatia.bl.pwb.IPWBProcedures#getURIforINSCAN(obvatia.dal.Transaction
	 *      *
	 * @see java.lang.String * @see
	 * @see long * @see
	 * @see boolean * @see
	 * @see java.util.ArrayList
	 */
	public URIScanInfo getURIforINSCAN(Transaction tr, String idCode, long batchID, boolean bulk,
			ArrayList allowedFlags, boolean shouldTriggerUnknownIDException) throws ServerArchipelException {
		long id;
		UniqueResidentialItem uri;
		URIScanInfo uisi;
		Stay stay;

		// check if the item exists already
		id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode);
		// Unlike the presort lookup, items of other business units are not checked here.
		// ADDUNKNOWNIDCODE 0 always throws; otherwise the typed exception is thrown only when the
		// caller asks for it.
		if (id == -1) {

			id = pdRaggedResidentialItem.getRaggedResidentialItemID(tr, idCode);
			if (id != -1) {
				throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
			}

			int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
			if (addUnknownUniqueItem == 0) {
				throw new ServerArchipelException(res.getString("IDCodeNotFound"));
			} else if (shouldTriggerUnknownIDException) {
				throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
			}

		}

		// load it
		uri = new UniqueResidentialItemProduct(id);
		// Product record first, plain item when none exists, as in the presort lookup.
		try {
			pdUniqueResidentialItemProduct.loadInfo(tr, (UniqueResidentialItemProduct) uri);
		} catch (NoDataFoundException ndfe) {
			uri = new UniqueResidentialItem(id);
		}
		pdUniqueResidentialItem.loadInfo(tr, uri);
		stay = uri.getStay();
		pdStay.loadInfo(tr, stay);

		Client client = pdClient.getClientByID(tr, uri.getClient().getID());
		uri.setClient(client);

		// product
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			pdProduct.loadInfo(tr, urip.getProduct());
			pdSizeDefinition.loadInfo(tr, urip.getSizeDefinition());
			pdFinishingMethod.loadInfo(tr, urip.getFinishingMethod());
		}

		// if not first scanned in
		if ((uri.getStay().getStayType() == 5
				&& uri.getStay().getStayNr() == 10 && inscanHours > 0 && uri
				.getLastInScanDate() != null)
				&& ABSUtil.getNoHoursInBetween(uri.getLastInScanDate(), (new java.util.Date())) < inscanHours + 0) {
			// Duplicate scan
			PWBException ex = new PWBException(res.getString("ItemWasScannedLess") + " " + inscanHours + " "
					+ res.getString("HoursAgo"));
			// A scan within inscanHours of the last inscan of an item in stay (5, 10) is refused;
			// the exception carries the filled scan info so the client can still show the item.
			// Example: inscanHours 4 and last inscan 2 hours ago throws.
			ex.setURIScanInfo(fillScanInfoForInscan(tr, uri, id, bulk, allowedFlags));
			throw ex;
		}
		// An item in stay (5, 10) already in the selected batch is refused, again with scan info
		// attached.
		if ((uri.getStay().getStayType() == 5
				&& uri.getStay().getStayNr() == 10 && (pdBatch.isUIScannedInBatch(tr,
				batchID, uri.getID())))) {
			// Duplicate scan
			PWBException ex = new PWBException(res.getString("ItemAlreadyScannedIn"));
			ex.setURIScanInfo(fillScanInfoForInscan(tr, uri, id, bulk, allowedFlags));
			throw ex;
		}

		// check max washes for the product
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			if (urip.getProduct().getMaxWashes() > 0 && urip.getNumberOfWashes() > urip.getProduct().getMaxWashes() + 0) {
				throw new ServerArchipelException(res.getString("ItemHasReachedMaximum"));
			}
		}

		// check customers for the batch
		Batch batch = new Batch(batchID);
		pdBatch.load(tr, batch);
		// A batch bound to a customer accepts only items of that customer.
		if (batch.getCustomer() != null && batch.getCustomer().getID() != uri.getClient().getCustomer().getID()) {
			throw new ServerArchipelException(res.getString("ItemNotScannedThis"));
		}

		// check batch for max washes, client delivery note
		if (batch.isBatchFull(batchMaxWashes) && !bulk) {

			// A full batch still takes items in non-bulk mode when the item's client already has a
			// note in it; otherwise the item is refused.
			long idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatch(tr, uri.getClient().getID(), batch.getID(), -1);
			if (idCDN == -1) {
				throw new ServerArchipelException(res.getString("BatchIsFullIt"));
			}
		}

		uisi = fillScanInfoForInscan(tr, uri, id, bulk, allowedFlags);

		return uisi;
	} // getURIforINSCAN

	/**
	 * A method to fill scan info for inscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param id
	 *            < long >
	 * @param bulk
	 *            < boolean >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */
	private URIScanInfo fillScanInfoForInscan(Transaction tr, UniqueResidentialItem uri, long id, boolean bulk,
			ArrayList allowedFlags) throws ServerArchipelException {
		URIScanInfo uisi;
		DescriptionObject dObj;

		// Customer and status are loaded here because both callers reach this method before
		// loading them.
		pdCustomer.loadInfo(tr, uri.getClient().getCustomer());
		pdStatus.loadInfo(tr, uri.getStatus());

		uisi = new URIScanInfo();
		uisi.setId(uri.getID());

		// Batch details for the display come from the item's own batch information, not from the
		// batch the operator selected.
		pdUniqueResidentialItem.loadBatchInfo(tr, uisi);

		// customer
		uisi.setCustomerID(uri.getClient().getCustomer().getID());
		uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
		uisi.setCustomerName(uri.getClient().getCustomer().getName());

		// client
		uisi.setClientID(uri.getClient().getID());
		uisi.setClientNumber(uri.getClient().getClientNumber());
		uisi.setClientName(uri.getClient().getName());

		// product
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			uisi.setProductID(urip.getProduct().getID());
			uisi.setProductCode(urip.getProduct().getCode());
			dObj = urip.getProduct().getDescription(session.getCurrentLanguage());
			uisi.setProductDescription(dObj == null ? null : dObj.getDescription());
			uisi.setSizeID(urip.getSizeDefinition().getID());
			uisi.setSizeCode(urip.getSizeDefinition().getCode());
			dObj = urip.getSizeDefinition().getDescription(session.getCurrentLanguage());
			uisi.setSizeDescription(dObj == null ? null : dObj.getDescription());
			uisi.setFinishingMethodID(urip.getFinishingMethod().getID());
			uisi.setFinishingMethodCode(urip.getFinishingMethod().getCode());
			dObj = urip.getFinishingMethod().getDescription(session.getCurrentLanguage());
			uisi.setFinishingMethodDescr(dObj == null ? null : dObj.getDescription());
		} else {
			uisi.setProductID(-1);
			uisi.setProductCode(null);
			uisi.setProductDescription(null);
			uisi.setSizeID(-1);
			uisi.setSizeCode(null);
			uisi.setSizeDescription(null);
			uisi.setFinishingMethodID(-1);
			uisi.setFinishingMethodCode(null);
			uisi.setFinishingMethodDescr(null);
		}

		// status
		dObj = uri.getStatus().getDescription(session.getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? null : dObj.getDescription());

		// stay
		uisi.setStayNr(uri.getStay().getStayNr());
		dObj = uri.getStay().getDescription(session.getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? null : dObj.getDescription());

		// stay change date
		uisi.setStayChangeDate(uri.getLastStayDate());

		// wash process
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			// The item's specific washing process wins; otherwise the product's washing process is
			// shown as code, description and color.
			WashingProcess wp = urip.getSpecificWashingProcess();
			if (wp == null) {
				wp = urip.getProduct().getWashingProcess();
			}
			pdWashingProcess.loadInfo(tr, wp);
			dObj = wp.getDescription(session.getCurrentLanguage());
			uisi.setSortingInfo1(wp.getCode());
			uisi.setSortingInfo2(dObj == null ? null : dObj.getDescription());
			uisi.setSortingInfoColor(wp.getColor());
		} else {
			uisi.setSortingInfo1(null);
			uisi.setSortingInfo2(null);
			uisi.setSortingInfoColor(null);
		}

		uisi.setAssigned(!uri.getStatus().getCode().equals("20"));

		// flags
		ArrayList flags = getFlagsList(tr, id, allowedFlags);
		// Client's flag
		Client client = uri.getClient();
		// In bulk mode the client's flag is added only once its start date is today or earlier;
		// the list is re-sorted whenever the client has a flag.
		if (bulk && client.getFlag() != null) {
			pdFlag.loadInfo(tr, client.getFlag());
			if (ABSUtil.compareSQLDates(client.getFlagStartDate(), new Date(System.currentTimeMillis())) <= 0) {
				if (!flags.contains(client.getFlag())) {
					flags.add(0, client.getFlag());
				}
			}
			Collections.sort(flags, new ABSUtil.MyFlagComparator(allowedFlags));
		}
		uisi.setFlags(flags);

		// presort number
		uisi.setClientPresortNumber(uri.getClient().getPresortNumber());

		return uisi;
	}

	/**
	 * A method to process URI for PRESORT.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param allscanFlags
	 *            < ArrayList >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @throws ServerArchipelException
	 */
	public void processURIforPRESORT(Transaction tr, long uriID, ArrayList allscanFlags, ArrayList allowedFlags)
			throws ServerArchipelException {
		ResidentialItemScan ris;
		long stayID;
		ClientDeliveryNoteLine cdl;
		UniqueResidentialItemProduct urip;
		ClientDeliveryNoteLineScan oldcds;
		Batch batch;
		Timestamp now;
		Date today;

		// Presort needs a product record; there is no fallback to a plain item here.
		urip = new UniqueResidentialItemProduct(uriID);
		pdUniqueResidentialItemProduct.loadInfo(tr, urip);
		pdUniqueResidentialItem.loadInfo(tr, urip);
		// The item row is locked before its stay is changed, so concurrent scans of the same item
		// wait for this transaction.
		pdUniqueResidentialItem.lockAndGetUpdateInfo(tr, urip);

		urip.setClient(pdClient.getClientByID(tr, urip.getClient().getID()));
		pdStatus.loadInfo(tr, urip.getStatus());
		now = new Timestamp(System.currentTimeMillis());
		today = new Date(System.currentTimeMillis());

		// change stay to presort
		// -- with a new stay
		urip.setLastStay(urip.getStay());
		// The item moves to stay (5, 30) and its previous stay is kept as last stay.
		stayID = AppServer.getInstance().getStayID(5, 30, session.getLocale());
		urip.setStay(new Stay(stayID));
		urip.setLastStayDate(now);
		pdUniqueResidentialItem.storeInfo(tr, urip);

		// log the scan
		ris = new ResidentialItemScan(session.toUserSession(), urip, null, new TransactionType(AppServer
				.getInstance().getTransactionTypeID("6", session.getLocale())));

		// load, if available, the corresponding client delivery note line scan
		if (!urip.getStatus().getCode().equals("20")) {
			// Only items with a status other than "20" look for their inscan note line, so the log
			// record can name batch and note number.
			oldcds = pdUniqueResidentialItem.getProductionInformation(tr, urip.getID());
			if (oldcds != null) {
				cdl = oldcds.getInscanClientDeliveryNoteLine();

				if (cdl != null) {
					pdClientDeliveryNoteLine.loadInfo(tr, cdl);
					pdClientDeliveryNote.loadInfo(tr, cdl.getClientDeliveryNote());
					pdBatch.load(tr, cdl.getClientDeliveryNote().getBatch());
					batch = cdl.getClientDeliveryNote().getBatch();
					ris.setBatchNumber(batch.getBatchNumber());
					ris.setBatch(batch);
					ris.setClientDeliveryNoteNumber(cdl.getClientDeliveryNote().getNoteNumber());
					ris.setClientDeliveryNoteLine(cdl);
				}
			}
		}

		// Flags are stored before the log record, which carries the list of scan flags as the
		// caller passed it.
		updateFlagsList(tr, urip.getID(), allscanFlags, allowedFlags);
		ris.setAllFlags(allscanFlags);

		pdResidentialItemScan.create(tr, ris);
	} // processURIforPRESORT

	/**
	 * A method to process URI for special scan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param allScanFlags
	 *            < ArrayList >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param specialScan
	 *            < SpecialScan >
	 * @throws ServerArchipelException
	 */
	public void processURIforSpecialScan(Transaction tr, long uriID, ArrayList allScanFlags, ArrayList allowedFlags,
			SpecialScan specialScan) throws ServerArchipelException {
		ResidentialItemScan ris;
		UniqueResidentialItemProduct urip;
		Timestamp now;

		urip = new UniqueResidentialItemProduct(uriID);
		pdUniqueResidentialItemProduct.loadInfo(tr, urip);
		pdUniqueResidentialItem.loadInfo(tr, urip);
		// Same locking and stay change as presort, but stay and transaction type come from the
		// special scan definition.
		pdUniqueResidentialItem.lockAndGetUpdateInfo(tr, urip);

		urip.setClient(pdClient.getClientByID(tr, urip.getClient().getID()));
		pdStatus.loadInfo(tr, urip.getStatus());
		now = new Timestamp(System.currentTimeMillis());

		// change stay
		// -- with a new stay
		urip.setLastStay(urip.getStay());
		urip.setStay(specialScan.getStay());
		urip.setLastStayDate(now);
		pdUniqueResidentialItem.storeInfo(tr, urip);

		// log the scan
		ris = new ResidentialItemScan(session.toUserSession(), urip, null, new TransactionType(specialScan
				.getTransactionType().getID()));

		updateFlagsList(tr, urip.getID(), allScanFlags, allowedFlags);
		ris.setAllFlags(allScanFlags);

		pdResidentialItemScan.create(tr, ris);
	} // processURIforSpecialScan

	/**
	 * A method to process URI for inscan client.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param cdnID
	 *            < long >
	 * @param allScanFlags
	 *            < ArrayList >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param updateLabel
	 *            < boolean >
	 * @param newClientID
	 *            < long >
	 * @throws ServerArchipelException
	 */
	public void processURIforINSCANClient(Transaction tr, long uriID, long cdnID, ArrayList allScanFlags,
			ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException {
		// Puts the item onto a client's delivery note at inscan. A finishing method with a max
		// sort limit can redirect the item to an additional note, creating one when needed. The
		// note is then locked, stamped and possibly moved to other business units before
		// processInscan writes line, line scan, stay and log record.
		UniqueResidentialItemProduct urip;
		ClientDeliveryNote cdn;
		Timestamp now;
		Date today;

		urip = new UniqueResidentialItemProduct(uriID);
		pdUniqueResidentialItemProduct.loadInfo(tr, urip);
		pdUniqueResidentialItem.loadInfo(tr, urip);
		// update the client id if necessary
		if (newClientID > -1) {
			// A client change is stored before the item row is locked, so the lock reads the new
			// client.
			urip.setClient(pdClient.getClientByID(tr, newClientID));
			pdUniqueResidentialItem.store(tr, urip);
		}
		pdUniqueResidentialItem.lockAndGetUpdateInfo(tr, urip);
		urip.setClient(pdClient.getClientByID(tr, urip.getClient().getID()));

		// client delivery note
		cdn = new ClientDeliveryNote(cdnID);
		try {
			// Max sort of the finishing method is read by id; a value of 0 or less switches the
			// limit off.
			long finishingMethodMaxSort = HelperService.getIDByCode(tr, "finishingmethod", "finishingmethod_id",
					"maxsort", urip.getFinishingMethod().getID());
			ClientDeliveryNote additionalClientDeliveryNote = null;
			boolean exceedsMaxSort = false;
			if (finishingMethodMaxSort > 0) {
				exceedsMaxSort = pdClientDeliveryNote.exceedsMaxSort(tr, cdnID, urip.getFinishingMethod().getID(),
						finishingMethodMaxSort);
				if (exceedsMaxSort) {
					// When the note already exceeds the limit, an existing additional note for the
					// same finishing method is used if one is found.
					additionalClientDeliveryNote = pdClientDeliveryNote.determineAdditionalClientDeliveryNote(tr,
							cdnID, urip.getFinishingMethod().getID(), finishingMethodMaxSort);
				}
			}

			if (additionalClientDeliveryNote != null) {
				// use the additional note
				cdn = additionalClientDeliveryNote;
			}
			pdClientDeliveryNote.loadInfo(tr, cdn);
			// No additional note exists yet: a copy of the loaded note gets id -1, a new note
			// number for the current business unit, the next sequence number in the batch and a
			// link back to the full note, then it is inserted and takes over as the note for this
			// item.
			if (finishingMethodMaxSort > 0 && exceedsMaxSort && additionalClientDeliveryNote == null) {
				additionalClientDeliveryNote = (ClientDeliveryNote) cdn.makeCopy();
				additionalClientDeliveryNote.setID(-1);
				additionalClientDeliveryNote.setNoteNumber(pdClientDeliveryNote.getNoteNumber(tr, session
						.getCurrentBusinessUnit().getCode()));
				additionalClientDeliveryNote.setSequenceNumber(pdClientDeliveryNote.getHighestSequenceNumberInBatch(
						tr, cdn.getBatch().getID())
						+ 1);
				additionalClientDeliveryNote.setAdditionalToNote(cdn);

				if (hasINTERNALCALC) {
					BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(tr, urip
							.getClient().getCustomer().getID(), urip.getProduct().getID());
					additionalClientDeliveryNote.setInternalProcessingBU(internalProcessingBU);
				}

				// Residential settings are attached to the customer if missing and reloaded,
				// because the presort decision below reads them.
				if (urip.getClient().getCustomer().getCustomerResidentialSettings() == null) {
					urip.getClient().getCustomer().setCustomerResidentialSettings(
							new CustomerResidentialSettings(urip.getClient().getCustomer().getID()));
				}
				pdCustomerResidentialSettings.loadInfo(tr, urip.getClient().getCustomer()
						.getCustomerResidentialSettings());
				if (hasRESIDENTDELNOTE
						&& urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
					additionalClientDeliveryNote.setPresortNumber(urip.getClient().getPresortNumber());
				} else {
					additionalClientDeliveryNote.setPresortNumber(null);
				}
				additionalClientDeliveryNote.setPackingNote(null);

				pdClientDeliveryNote.create(tr, additionalClientDeliveryNote);
				if (additionalClientDeliveryNote.getBatch() != null
						&& additionalClientDeliveryNote.getPresortNumber() != null) {
					createPresortBatchIfNotExists(tr, additionalClientDeliveryNote.getBatch().getID(),
							additionalClientDeliveryNote.getPresortNumber(), additionalClientDeliveryNote
									.getDeliveryDate());
				}
				cdn = additionalClientDeliveryNote;
			}
		} catch (ServerArchipelException e) {
			// Errors in the max sort handling go to ExceptionHandlerServer.handle; the item then
			// goes to whichever note cdn holds at that point.
			ExceptionHandlerServer.handle(e);
		}

		// The chosen note is locked before its fields change, so concurrent inscans of the same
		// note wait.
		pdClientDeliveryNote.lockAndGetUpdateInfo(tr, cdn);
		pdBatch.load(tr, cdn.getBatch());

		// timestamp
		now = new Timestamp(System.currentTimeMillis());
		today = new Date(System.currentTimeMillis());

		// .... and (if it was already empty) the begin stamp of the inscan
		if (cdn.getStartInscan() == null) {
			// Only the first inscan into a note sets its start stamp.
			cdn.setStartInscan(now);
		}

		// try to change the business unit and go on!
		// only if no lines are created and an internal BU is populated
		if (hasINTERNALCALC && cdn.getInternalProcessingBU() == null) {
			@SuppressWarnings("unchecked")
			ArrayList<ClientDeliveryNoteLine> lines = (ArrayList<ClientDeliveryNoteLine>) pdClientDeliveryNoteLine
					.loadAll(tr, cdn.getID());
			// With INTERNALCALC and no internal processing unit yet, an empty note is moved to the
			// processing units configured for this product and given a note number for that unit;
			// a note that already has lines keeps its units.
			if (lines == null || lines.size() == 0) {
				BusinessUnit processingBU = null;
				processingBU = pdBusinessUnit.getBusinessUnitCodeAndDesc(tr, pdCustomerActivities
						.getProcessBUForProduct(tr, cdn.getCustomer().getID(), urip.getProduct().getID()));

				if (processingBU != null) {
					cdn.setProcessBU(processingBU);
				}

				BusinessUnit internalProcessingBU = null;
				internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(tr, cdn.getCustomer().getID(),
						urip.getProduct().getID());
				cdn.setInternalProcessingBU(internalProcessingBU);
				try {
					// processingBU can be null here; any failure in getting the number is passed
					// to the exception handler and the note keeps its number.
					cdn.setNoteNumber(pdClientDeliveryNote.getNoteNumber(tr, processingBU.getCode()));
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
		}

		pdClientDeliveryNote.storeInfo(tr, cdn);

		processInscan(tr, urip, cdn, now, today, allScanFlags, allowedFlags, updateLabel, newClientID);
	} // processURIforINSCANClient

	/**
	 * A method to process URI for inscan bulk.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            <long >
	 * @param batchID
	 *            < long >
	 * @param customerID
	 *            < long >
	 * @param routeID
	 *            < long >
	 * @param cdnID
	 *            < long >
	 * @param allScanFlags
	 *            < ArrayList >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param updateLabel
	 *            < boolean >
	 * @param newClientID
	 *            < long >
	 * @throws ServerArchipelException
	 */
	public void processURIforINSCANBulk(Transaction tr, long uriID, long batchID, long customerID, long routeID,
			long cdnID, ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID)
			throws ServerArchipelException {
		// Bulk inscan into a batch. The first item scanned into a batch with status 0 turns it
		// into its own bulk master, status 2, and binds it to the customer for presort or
		// outscan-bulk customers. Later items of an outscan-bulk customer must match that
		// customer. The max sort handling and processInscan follow the client procedure.
		Timestamp now;
		Date today;
		UniqueResidentialItemProduct urip;
		ClientDeliveryNote cdn;
		Batch batch;
		CustomerResidentialSettings crs;

		// timestamp
		now = new Timestamp(System.currentTimeMillis());
		today = new Date(System.currentTimeMillis());

		urip = new UniqueResidentialItemProduct(uriID);
		pdUniqueResidentialItemProduct.loadInfo(tr, urip);
		pdUniqueResidentialItem.loadInfo(tr, urip);
		// allow to change the client if requested
		if (newClientID > -1) {
			// The client change is stored before locking, as in the client procedure.
			urip.setClient(pdClient.getClientByID(tr, newClientID));
			pdUniqueResidentialItem.store(tr, urip);
		}

		pdUniqueResidentialItem.lockAndGetUpdateInfo(tr, urip);
		urip.setClient(pdClient.getClientByID(tr, urip.getClient().getID()));

		// batch
		batch = new Batch(batchID);
		pdBatch.load(tr, batch);
		// The batch row is locked because the first scan may change its status and customer.
		pdBatch.lockAndGetUpdateInfo(tr, batch);

		// client delivery note
		cdn = new ClientDeliveryNote(cdnID);

		try {
			long finishingMethodMaxSort = HelperService.getIDByCode(tr, "finishingmethod", "finishingmethod_id",
					"maxsort", urip.getFinishingMethod().getID());
			ClientDeliveryNote additionalClientDeliveryNote = null;
			boolean exceedsMaxSort = false;
			if (finishingMethodMaxSort > 0) {
				exceedsMaxSort = pdClientDeliveryNote.exceedsMaxSort(tr, cdnID, urip.getFinishingMethod().getID(),
						finishingMethodMaxSort);
				if (exceedsMaxSort) {
					additionalClientDeliveryNote = pdClientDeliveryNote.determineAdditionalClientDeliveryNote(tr,
							cdnID, urip.getFinishingMethod().getID(), finishingMethodMaxSort);
				}
			}

			if (additionalClientDeliveryNote != null) {
				// use the additional note
				cdn = additionalClientDeliveryNote;
			}
			pdClientDeliveryNote.loadInfo(tr, cdn);
			// A note without a batch gets the scanned batch so the sequence number and presort
			// batch below have one.
			if (cdn.getBatch() == null) {
				cdn.setBatch(batch);
			} else {
				pdBatch.load(tr, cdn.getBatch());
			}
			if (finishingMethodMaxSort > 0 && exceedsMaxSort && additionalClientDeliveryNote == null) {
				additionalClientDeliveryNote = (ClientDeliveryNote) cdn.makeCopy();
				additionalClientDeliveryNote.setID(-1);
				additionalClientDeliveryNote.setNoteNumber(pdClientDeliveryNote.getNoteNumber(tr, session
						.getCurrentBusinessUnit().getCode()));
				additionalClientDeliveryNote.setSequenceNumber(pdClientDeliveryNote.getHighestSequenceNumberInBatch(
						tr, cdn.getBatch().getID())
						+ 1);
				additionalClientDeliveryNote.setAdditionalToNote(cdn);

				if (hasINTERNALCALC) {
					BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(tr, urip
							.getClient().getCustomer().getID(), urip.getProduct().getID());
					additionalClientDeliveryNote.setInternalProcessingBU(internalProcessingBU);
				}

				if (urip.getClient().getCustomer().getCustomerResidentialSettings() == null) {
					urip.getClient().getCustomer().setCustomerResidentialSettings(
							new CustomerResidentialSettings(urip.getClient().getCustomer().getID()));
				}
				pdCustomerResidentialSettings.loadInfo(tr, urip.getClient().getCustomer()
						.getCustomerResidentialSettings());
				if (hasRESIDENTDELNOTE
						&& urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
					additionalClientDeliveryNote.setPresortNumber(urip.getClient().getPresortNumber());
				} else {
					additionalClientDeliveryNote.setPresortNumber(null);
				}
				additionalClientDeliveryNote.setPackingNote(null);

				pdClientDeliveryNote.create(tr, additionalClientDeliveryNote);
				if (additionalClientDeliveryNote.getBatch() != null
						&& additionalClientDeliveryNote.getPresortNumber() != null) {
					createPresortBatchIfNotExists(tr, additionalClientDeliveryNote.getBatch().getID(),
							additionalClientDeliveryNote.getPresortNumber(), additionalClientDeliveryNote
									.getDeliveryDate());
				}
				cdn = additionalClientDeliveryNote;
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}

		pdClientDeliveryNote.lockAndGetUpdateInfo(tr, cdn);

		// first scan
		crs = new CustomerResidentialSettings(urip.getClient().getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(tr, crs);
		// Status 0 marks a batch with no scans yet.
		if (batch.getStatus() == 0) {
			batch.setStatus(2);
			batch.setBulkMasterBatch(batch);
			// presort customers get the appropriate customer
			if (crs.isPresortCustomer() || crs.isOutscanBulk()) {
				batch.setCustomer(urip.getClient().getCustomer());
			}
			// get route if available
			if (routeID != -1) {
				batch.setRoute(new Route(routeID));
			}
			pdBatch.storeInfo(tr, batch);
		} else {
			// check if customer is set...
			if (crs.isOutscanBulk()) {
				// A bound batch refuses items of other customers; an unbound batch refuses
				// outscan-bulk customers too, so their items are never mixed.
				if (batch.getCustomer() == null
						|| batch.getCustomer().getID() != urip.getClient().getCustomer().getID()) {
					throw new ServerArchipelException(res.getString("CustomerIsScannedAlready"));
				}
			}
		}

		// .... and (if it was already empty) the begin stamp of the inscan
		if (cdn.getStartInscan() == null) {
			cdn.setStartInscan(now);
			// The note is stored only when its start stamp was set here; the stamp is kept
			// otherwise.
			pdClientDeliveryNote.storeInfo(tr, cdn);
		}

		processInscan(tr, urip, cdn, now, today, allScanFlags, allowedFlags, updateLabel, newClientID);
	} // processURIforINSCANBulk

	// //////////
	// BULK //
	// //////////

	/**
	 * A method to get client delivery note for bulk scanning
	 * 
	 * @see obvatia.bl.pwb.IPWBProcedures#getClientDeliveryNoteForBulk(obvatia.dal.Transaction
	 *      *
	 * @see long * @see
	 * @see long * @see
	 * @see long * @see
	 * @see obvatia.bl.pwb.ClientDeliveryNote
	 */
	public ClientDeliveryNote getClientDeliveryNoteForBulk(Transaction tr, long clientID, long masterBatchID,
			long routeID) throws ServerArchipelException {
		// Returns the client's note in the bulk master batch when one exists; otherwise creates
		// one (origin 3, not from outscan) in the first batch of the master that is not full,
		// throwing BatchNotFoundException when all are full.
		long cdnID;
		ClientDeliveryNote cdn;
		Batch batch;
		Route route;
		RouteStop rs;
		Client client;
		CustomerResidentialSettings crs;

		// get the client delivery note id for master batch id (if not full)
		cdnID = pdClientDeliveryNote.getClientDelNoteIDInBulkBatch(tr, clientID, masterBatchID);
		// if non available create one
		if (cdnID != -1) {
			cdn = new ClientDeliveryNote(cdnID);
			pdClientDeliveryNote.loadInfo(tr, cdn);
			return cdn;
		} else {
			// firstly, find the batch for master batch
			batch = getNotFullBatch(tr, masterBatchID);
			// if no batch available...
			if (batch == null) {
				throw new BatchNotFoundException();
			}

			// get route for scanned route id
			route = routeID == -1 ? null : new Route(routeID);
			rs = null;

			client = pdClient.getClientByID(tr, clientID);

			if (route != null) {
				// With a scanned route, the customer's route stop on it supplies the return route
				// used for the inscan delivery date.
				rs = pdRouteStop.getRouteStopForCustomerForRoute(tr, client.getCustomer().getID(), route.getID());
				if (rs != null) {
					pdRouteStop.loadInfo(tr, rs);
					if (rs.getReturnRoute() != null) {
						pdRoute.loadInfo(tr, rs.getReturnRoute());
					}
				}
			}

			// presort number
			crs = new CustomerResidentialSettings(client.getCustomer().getID());
			pdCustomerResidentialSettings.loadInfo(tr, crs);
			// Residential settings and invoicing details are attached first, because
			// createClientDeliveryNote reads presort settings and the department from them.
			client.getCustomer().setCustomerResidentialSettings(crs);
			pdClient.loadClientExtraInfoForInvoicing(tr, client);

			// and create a client delivery note that is accepted
			cdn = createClientDeliveryNote(tr, batch, client, null, null, null, null, 0, 0, 0, null, null, rs,
					3, false, false, false);

			return cdn;
		}

	} // getCDNoteforBulk

	private Batch getNotFullBatch(Transaction tr, long masterBatchID) throws ServerArchipelException {
		Batch b;
		CustomerResidentialSettings crs;
		ArrayList al;

		// firstly, check the master batch:
		Batch mb = new Batch(masterBatchID);
		pdBatch.load(tr, mb);
		// A master batch with status 0, or one not yet full, is used itself.
		if (mb.getStatus() == 0) {
			return mb;
		}
		if (!mb.isBatchFull(batchMaxWashes)) {
			return mb;
		}

		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("bulkMasterBatch", masterBatchID);
		// Otherwise the batches whose bulk master is this batch are tried in the order returned,
		// and the first one not full is used.
		al = pdBatch.getCollection(tr, sc);
		if (al == null || al.size() == 0) {
			return null;
		} else {
			Iterator it = al.iterator();
			while (it.hasNext()) {
				b = (Batch) it.next();
				// presort customers get the appropriate CRS
				if (b.getCustomer() != null && b.getCustomer().getCustomerResidentialSettings() == null) {
					// Residential settings are loaded for a bound customer before the batch is
					// asked whether it is full.
					b.setCustomer(pdCustomer.getCustomerMinimalInfo(tr, b.getCustomer().getID()));
					crs = new CustomerResidentialSettings(b.getCustomer().getID());
					pdCustomerResidentialSettings.loadInfo(tr, crs);
					b.getCustomer().setCustomerResidentialSettings(crs);
				}
				if (b.isBatchFull(batchMaxWashes) == false) {
					return b;
				}

			} // while
		} // else

		// when there is no empty batch, return null
		return null;
	} // getNotFullBatch

	/**
	 * A method to create/update inscan line.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param cdn
	 *            < ClientDeliveryNote >
	 * @param p
	 *            < Product >
	 * @param s
	 *            < SizeDefinition >
	 * @param fm
	 *            < FinishingMethod >
	 * @param scannedIN
	 *            < int >
	 * @param cntIN
	 *            < int >
	 * @param scannedOUT
	 *            < int >
	 * @param cntOUT
	 *            < int >
	 * @return < ClientDeliveryNoteLine >
	 * @throws ServerArchipelException
	 */
	private ClientDeliveryNoteLine createOrUpdateCDNLine(Transaction tr, ClientDeliveryNote cdn, Product p,
			SizeDefinition s, FinishingMethod fm, int scannedIN, int cntIN, int scannedOUT, int cntOUT)
			throws ServerArchipelException {
		long cdnlID;
		ClientDeliveryNoteLine cdnl;

		// Adds one scanned-in item to the note's line with this product, size and finishing
		// method; -1 means no such line exists. The only caller here passes 1,0,0,0, so both paths
		// count one scanned-in item.
		cdnlID = pdClientDeliveryNoteLine.updateLine(tr, cdn.getID(), p.getID(), s.getID(), fm.getID(), 1, 0, 0, 0);
		cdnl = null;

		// create line, if not found
		if (cdnlID == -1) {
			cdnl = new ClientDeliveryNoteLine();
			cdnl.setClientDeliveryNote(cdn);
			// Lines created here have origin 2; outscan creates its lines with origin 4.
			cdnl.setOrigin(2);
			cdnl.setProduct(p);
			cdnl.setSizeDefinition(s);
			cdnl.setFinishingMethod(fm);
			cdnl.setQtyScannedIn(scannedIN);
			cdnl.setQtyCountedIn(cntIN);
			cdnl.setQtyScannedOut(scannedOUT);
			cdnl.setQtyCountedOut(cntOUT);

			// Invoice unit and self payment are fixed when the line is created.
			cdnl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(tr, cdn.getCustomer().getID(), p.getID()));

			// self payment
			updateSelfPaymentOnClientDeliveryNoteLine(tr, cdnl, cdn.getCustomer().getID(), cdn.getClient().getID());

			pdClientDeliveryNoteLine.create(tr, cdnl);
		} else {

			cdnl = new ClientDeliveryNoteLine(cdnlID);
		}

		return cdnl;
	}

	/**
	 * A method to update self payment on client delivery note line.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param cdnl
	 *            < ClientDeliveryNoteLine >
	 * @param customerId
	 *            <long >
	 * @param clientId
	 *            < long >
	 * @throws ServerArchipelException
	 */
	private void updateSelfPaymentOnClientDeliveryNoteLine(Transaction tr, ClientDeliveryNoteLine cdnl,
			long customerId, long clientId) throws ServerArchipelException {
		ClientBillingInfo cbi;

		// Missing customer, client, line, product, size or finishing method leaves the line's self
		// payment unchanged.
		if (customerId <= 0 || clientId <= 0 || cdnl == null || cdnl.getProduct() == null
				|| cdnl.getSizeDefinition() == null || cdnl.getFinishingMethod() == null) {
			return;
		}

		cbi = new ClientBillingInfo(clientId);
		pdClientBillingInfo.loadInfo(tr, cbi);

		// A self payment above 0 on the client's billing info wins; otherwise the value from the
		// customer's product list for this product, size and finishing method is used.
		if (cbi != null && cbi.getSelfPayment() > 0) {
			cdnl.setSelfPayment(cbi.getSelfPayment());
		} else {
			// Get Self payment from product list per customer record
			int sp = pdProductListPerCustomer.getPLPCSelfPayment(tr, customerId, cdnl.getProduct().getID(), cdnl
					.getSizeDefinition().getID(), cdnl.getFinishingMethod().getID());
			cdnl.setSelfPayment(sp);
		}
	}

	/**
	 * A method to process inscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param urip
	 *            < UniqueResidentialItemProduct >
	 * @param cdn
	 *            < ClientDeliveryNote >
	 * @param now
	 *            < Timestamp >
	 * @param today
	 *            < Date >
	 * @param allScanFlags
	 *            < ArrayList >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param updateLabel
	 *            < boolean >
	 * @param newClientID
	 *            < long >
	 * @throws ServerArchipelException
	 */
	private void processInscan(Transaction tr, UniqueResidentialItemProduct urip, ClientDeliveryNote cdn, Timestamp now,
			Date today, ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID)
			throws ServerArchipelException {
		ClientDeliveryNoteLine cdnl;
		ClientDeliveryNoteLineScan cdls;
		long stayID;
		ResidentialItemScan ris;
		ClientDeliveryNote cdn1;
		CustomerResidentialSettings crs;
		long id;

		// create the client delivery note line for 'scanned in'
		cdnl = createOrUpdateCDNLine(tr, cdn, urip.getProduct(), urip.getSizeDefinition(), urip.getFinishingMethod(),
				1, 0, 0, 0);

		// now create the client delivery note line scan
		cdls = new ClientDeliveryNoteLineScan();
		// The line scan records only the inscan half; outscan later fills line and stamp of its
		// own half.
		cdls.setUniqueResidentialItem(urip);
		cdls.setInscanClientDeliveryNoteLine(cdnl);
		cdls.setOutscanClientDeliveryNoteLine(null);
		cdls.setInscanTimestamp(now);
		cdls.setOutscanTimestamp(null);
		cdls.setDelayed(false);
		pdClientDeliveryNoteLineScan.create(tr, cdls);

		// change stay
		urip.setLastStay(urip.getStay());
		// The item moves to stay (5, 10), the stay the inscan duplicate checks look for, and its
		// last inscan date is set for the hours check.
		stayID = AppServer.getInstance().getStayID(5, 10, session.getLocale());
		urip.setStay(new Stay(stayID));
		urip.setLastStayDate(now);
		urip.setLastInScanDate(now);
		pdUniqueResidentialItem.storeInfo(tr, urip);

		updateFlagsList(tr, urip.getID(), allScanFlags, allowedFlags);

		// log the inscan
		if (newClientID <= 0) {
			// A normal inscan is logged under transaction type code "1"; one that changed the
			// client (newClientID above 0) under "83".
			ris = new ResidentialItemScan(session.toUserSession(), urip, cdn.getRoute(), new TransactionType(AppServer
					.getInstance().getTransactionTypeID("1", session.getLocale())));
		} else { // log the client change
			ris = new ResidentialItemScan(session.toUserSession(), urip, cdn.getRoute(), new TransactionType(AppServer
					.getInstance().getTransactionTypeID("83", session.getLocale())));
		}
		ris.setBatchNumber(cdn.getBatch().getBatchNumber());
		ris.setBatch(cdn.getBatch());
		ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
		ris.setClientDeliveryNoteLine(cdnl);
		ris.setAllFlags(allScanFlags);
		pdResidentialItemScan.create(tr, ris);

		// when not matching (and the customer has acceptOtherClients) then make
		// type 6 client delivery note
		if (cdn.getClient().getID() != urip.getClient().getID()) {
			// The note may belong to another client than the item when the item arrived on another
			// client's note. Only customers whose AcceptOtherClients setting is 2 get a separate
			// origin 6 note for the item's own client in the same batch, created once and reused
			// by later scans.
			crs = new CustomerResidentialSettings(urip.getClient().getCustomer().getID());
			pdCustomerResidentialSettings.loadInfo(tr, crs);
			if (crs.getAcceptOtherClients() == 2) {
				// check for a 'type 6' client delivery note that already exists
				id = pdClientDeliveryNote.getClientDelNoteIDInBatch(tr, urip.getClient().getID(), cdn.getBatch()
						.getID(), 6);
				if (id == -1) {
					// The copy keeps dates, batch and route of the receiving note; note number 0,
					// the item's client and customer, origin 6 and the next sequence number make
					// it a separate note.
					cdn1 = (ClientDeliveryNote) cdn.makeCopy();
					cdn1.setNoteNumber(0);
					cdn1.setClient(urip.getClient());
					cdn1.setCustomer(urip.getClient().getCustomer());
					cdn1.setOrigin(6);
					cdn1.setSequenceNumber(pdClientDeliveryNote.getHighestSequenceNumberInBatch(tr, cdn1.getBatch()
							.getID())
							+ 1);

					// try to change the business unit and go on!
					if (hasINTERNALCALC) {
						BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(tr, urip
								.getClient().getCustomer().getID(), urip.getProduct().getID());
						cdn1.setInternalProcessingBU(internalProcessingBU);
					}

					if (urip.getClient().getCustomer().getCustomerResidentialSettings() == null) {
						urip.getClient().getCustomer().setCustomerResidentialSettings(
								new CustomerResidentialSettings(urip.getClient().getCustomer().getID()));
					}

					pdCustomerResidentialSettings.loadInfo(tr, urip.getClient().getCustomer()
							.getCustomerResidentialSettings());
					if (hasRESIDENTDELNOTE
							&& urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
						cdn1.setPresortNumber(urip.getClient().getPresortNumber());
					} else {
						cdn1.setPresortNumber(null);
					}
					cdn1.setPackingNote(null);

					pdClientDeliveryNote.create(tr, cdn1);
					if (cdn1.getBatch() != null && cdn1.getPresortNumber() != null) {
						createPresortBatchIfNotExists(tr, cdn1.getBatch().getID(), cdn1.getPresortNumber(), cdn1
								.getDeliveryDate());
					}

					// Printer queue records are pointed at the note the item now belongs to;
					// failures to update them are ignored so the inscan itself still completes.
					if (updateLabel && cdn1 != null) {
						try {
							applicationAccessService.updateCDNResidentialPrinterQueueRecord(tr, urip.getID(), cdn1
									.getID());

						} catch (ServerArchipelException e) {
						}
					}
				} else {
					if (updateLabel) {
						try {
							applicationAccessService.updateCDNResidentialPrinterQueueRecord(tr, urip.getID(), id);
						} catch (ServerArchipelException e) {

						}
					}
				}
			}
		} else {
			if (updateLabel && cdn != null) {
				try {
					applicationAccessService.updateCDNResidentialPrinterQueueRecord(tr, urip.getID(), cdn.getID());
				} catch (ServerArchipelException e) {
				}
			}
		}
	} // processInscan

	// /////////
	// OUTSCAN
	// /////////

	/**
	 * A method to get URI for OUTSCAN.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param idCode
	 *            < String >
	 * @param batchID
	 *            < long >
	 * @param bulk
	 *            < boolean >
	 * @param late
	 *            < boolean >
	 * @param presortNumber
	 *            < int >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param throwUnknownIDException
	 *            < boolean >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */

	public URIScanInfo getURIforOUTSCAN(Transaction tr, String idCode, long batchID, boolean bulk, boolean late,
			int presortNumber, ArrayList allowedFlags, boolean throwUnknownIDException)
			throws ServerArchipelException {
		// Validates an item for outscan and returns its display info. Duplicate or already-sorted
		// items throw a PWBException carrying scan info so the client can still show them. A
		// closed presort batch that may be reopened is passed on as warning "1". Non-late scans
		// check the selected batch in a fixed order; late scans only check the stay.
		long id;
		UniqueResidentialItem uri;
		URIScanInfo uisi;
		Stay stay;
		Batch batch;
		long idCDN;
		Route routeInfo;
		boolean loadScanInfo;
		CustomerResidentialSettings crs;
		boolean askReopenPresortBatch;

		id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode);
		if (id == -1) {
			// Unknown code handling: taken-out item first, then the typed exception when requested
			// and ADDUNKNOWNIDCODE is 2, then a search outside this business unit that names the
			// owning unit in the message.
			id = pdRaggedResidentialItem.getRaggedResidentialItemID(tr, idCode);
			if (id != -1) {
				throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
			}
			int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
			if (throwUnknownIDException == true) {
				if (addUnknownUniqueItem == 2) {
					throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
				}
			}

			id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode, false);
			if (id > 0) {
				String bu = pdUniqueResidentialItem.getBusinessUnit(tr, id);
				throw new ServerArchipelException(res.getString("ItemBelongsToBusiness") + " " + bu);
			} else {
				throw new ServerArchipelException(res.getString("IDCodeNotFound"));
			}
		}

		// load it
		uri = new UniqueResidentialItemProduct(id);
		try {
			// Product record first, plain item when none exists.
			pdUniqueResidentialItemProduct.loadInfo(tr, (UniqueResidentialItemProduct) uri, false);
		} catch (NoDataFoundException ndfe) {
			uri = new UniqueResidentialItem(id);
		}
		pdUniqueResidentialItem.loadInfo(tr, uri);

		// residential Client
		Client client = pdClient.getClientByID(tr, uri.getClient().getID());
		uri.setClient(client);

		crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(tr, crs);
		// Residential settings are attached to the customer here because fillScanInfoForOutscan
		// and the sorting info read them from it.
		client.getCustomer().setCustomerResidentialSettings(crs);

		// product info, product group
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			pdProduct.loadInfo(tr, urip.getProduct());
			if (urip.getProduct().getProductGroup() != null) {
				pdProductGroup.loadInfo(tr, urip.getProduct().getProductGroup());
			}
			pdSizeDefinition.loadInfo(tr, urip.getSizeDefinition());
			pdFinishingMethod.loadInfo(tr, urip.getFinishingMethod());
			// check max washes for the product
			if (urip.getProduct().getMaxWashes() > 0
					&& urip.getNumberOfWashes() > urip.getProduct().getMaxWashes() + 0) {
				throw new ServerArchipelException(res.getString("ItemHasReachedMaximum"));
			}
		}

		stay = uri.getStay();
		pdStay.loadInfo(tr, stay);

		batch = null;
		idCDN = 0;
		loadScanInfo = false;
		askReopenPresortBatch = false;

		if (!late) {

			// check batch
			batch = new Batch(batchID);
			pdBatch.load(tr, batch);
			// -1 from this lookup means the client has no note in the batch; it feeds the
			// full-batch check and the display warning.
			idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatch(tr, uri.getClient().getID(), batch.getID(), -1);

			Batch inscanBatch = pdClientDeliveryNoteLineScan.getInscanBatch(tr, uri.getID());
			if (inscanBatch != null) {
				pdBatch.load(tr, inscanBatch);
			}

			// An item in stay (5, 10) whose inscan batch is another batch that does not have
			// status 4 must be scanned out through its inscan batch.
			if ((uri.getStay().getStayType() == 5
					&& uri.getStay().getStayNr() == 10 && inscanBatch != null && inscanBatch
					.getID() != batchID && inscanBatch.getStatus() != 4)) {
				throw new ServerArchipelException(res.getString("ItemMustBeScanned") + " "
						+ inscanBatch.getBatchProductionCode(batchUsage));
			}

			// if not first scanned out
			if ((uri.getStay().getStayType() == 5
					&& uri.getStay().getStayNr() == 20)) {
				// Item in stay (5, 20) scanned again into its own inscan batch: refused as already
				// scanned out, with rescan info attached so the box number can be shown.
				if (inscanBatch != null && inscanBatch.getID() == batchID) {
					// Duplicate scan
					PWBException ex = new PWBException(res.getString("ItemHasAlreadyBeen"));
					ex.setItemAlreadyScannedOut(true);
					try {
						pdUniqueResidentialItem.loadInfoForOUTSCAN(tr, uri);
						loadScanInfo = true;
					} catch (Exception e) {
						throw new ServerArchipelException(res.getString("CouldNotLoadINFO"));
					}

					URIScanInfo uisi1 = fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, null,
							true, true);
					ex.setURIScanInfo(uisi1);
					throw ex;
				} else {
					// items scanned in via another open batch must be sorted
					// via that batch
					if (crs.getInscanBulkAllowed() != 0) {
						// Customers allowing bulk inscan must sort a stay (5, 20) item through its
						// inscan batch while that batch does not have status 4.
						if (inscanBatch != null && inscanBatch.getStatus() != 4) {
							throw new ServerArchipelException(res.getString("PleaseSortViaBatch") + " "
									+ inscanBatch.getBatchProductionCode(batchUsage));
						}
					}
				}
			}

			// check customers for the batch
			if (batch.getCustomer() != null && batch.getCustomer().getID() != uri.getClient().getCustomer().getID()) {
				throw new ServerArchipelException(res.getString("ItemBelongsToDifferent"));
			}

			// check not registered out at customer
			if (crs.getOutRegistration() == 1) {
				// The checks run in this order, and the first that fails decides the message:
				// foreign customer on a bound batch, out registration setting 1, outscan-bulk or
				// presort customer on an unbound batch, then presort number mismatch.
				throw new ServerArchipelException(res.getString("notRegisteredOut"));
			}

			// outscan bulk customers can be scanned 'out' only
			// per customer
			if (batch.getCustomer() == null && crs.isOutscanBulk()) {
				throw new ServerArchipelException(res.getString("CustomerIsScannedOut"));
			}

			if (batch.getCustomer() == null && crs.isPresortCustomer()) {
				throw new ServerArchipelException(res.getString("CustomerIsPresortedMust"));
			}

			// or presort: client has other presort number
			if (crs.isPresortCustomer() && client.getPresortNumber() != presortNumber) {
				boolean error = true;

				// A deceased resident of a presort customer on a bound batch may still pass when
				// the note the item would go to carries the scanned presort number; a note with
				// another presort number names that number in the error instead.
				if (hasRESIDENTDELNOTE && batch.getCustomer() != null && crs.isPresortCustomer()
						&& client instanceof ClientResident && ((ClientResident) client).getDeceseadDate() != null) {

					Object[] cdnObjects = computeClientDeliveryNote(tr, uri, batchID);
					if (cdnObjects[0] != null) {
						ClientDeliveryNote cdn = (ClientDeliveryNote) cdnObjects[0];

						if (cdn != null && cdn.getPresortNumber().intValue() != presortNumber) {
							throw new ServerArchipelException(res.getString("ClientBelongsToPresort") + " "
									+ cdn.getPresortNumber());
						} else if (cdn != null && cdn.getPresortNumber().intValue() == presortNumber) {
							error = false;
						}

					}
				}

				if (error) {
					throw new ServerArchipelException(res.getString("ClientBelongsToPresort") + " "
							+ client.getPresortNumber());
				}
			}

			// duplicate scan
			if (outscanHours > 0 && uri.getLastOutScanDate() != null
					&& ABSUtil.getNoHoursInBetween(uri.getLastOutScanDate(), (new java.util.Date())) < outscanHours + 0) {
				// A scan within outscanHours of the last outscan is refused; the attached info is
				// marked as a rescan in the inscan batch only when the item's last outscan line
				// lies in this same batch.
				PWBException ex = new PWBException(res.getString("ItemWasScannedLess") + " " + outscanHours + " "
						+ res.getString("HoursAgo"));
				ex.setItemAlreadyScannedOut(true);
				try {
					pdUniqueResidentialItem.loadInfoForOUTSCAN(tr, uri);
					loadScanInfo = true;
				} catch (Exception e) {
					throw new ServerArchipelException(res.getString("CouldNotLoadINFO"));
				}
				URIScanInfo uisi1 = null;
				ClientDeliveryNoteLineScan cdnls = pdUniqueResidentialItem.getProductionInformation(tr, uri.getID());
				if (cdnls != null
						&& cdnls.getOutscanClientDeliveryNoteLine() != null
						&& cdnls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote() != null
						&& cdnls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch() != null
						&& cdnls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getID() == batchID) {
					uisi1 = fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, null, true, true);
				} else {
					uisi1 = fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, true);
				}
				ex.setURIScanInfo(uisi1);
				throw ex;

			}

			// check batch for max washes
			if (batch.isBatchFull(batchMaxWashes) && idCDN == -1) {
				// A full batch without a note for the client is refused, unless the item was
				// inscanned into this batch and the customer's AcceptOtherClients setting is 1.
				if (!(inscanBatch != null && inscanBatch.getID() == batchID && crs.getAcceptOtherClients() == 1)) {
					throw new ServerArchipelException(res.getString("BatchIsFullIt"));
				}
			}

			// check, if batch is closed for presort purposes
			if (hasRESIDENTDELNOTE && batch.getCustomer() != null && crs.isPresortCustomer()) {
				// A closed presort batch with RdnCreated 2 refuses the item; a closed one with any
				// other RdnCreated lets it pass and raises the reopen warning.
				long idPb = pdPresortBatch.getUniquePresortBatch(tr, batchID, presortNumber);
				if (idPb > 0) {
					PresortBatch pb = new PresortBatch(idPb);
					pdPresortBatch.loadInfo(tr, pb);

					if (pb.isClosed() && pb.getRdnCreated() == 2) {
						throw new ServerArchipelException(res.getString("BatchClosedForPresort") + " "
								+ presortNumber + ". " + res.getString("ItemNotAccepted"));
					} else if (pb.isClosed() && pb.getRdnCreated() != 2) {
						askReopenPresortBatch = true;
					}
				}
			}

		}
		if (late) {
			// A late scan needs no batch; a batch id of 0 or less leaves batch null.
			batch = ((batchID > 0) ? new Batch(batchID) : null);

			// Late scans accept only items in stay number 60 among stay type 5.
			if (uri.getStay().getStayType() == 5
					&& uri.getStay().getStayNr() != 60) {
				throw new ServerArchipelException(res.getString("ItemIs") + " "
						+ uri.getStay().getDescription(session.getCurrentLanguage()));
			}
		}

		// try to determine via delivery scheme, if active, the next route...
		routeInfo = null;
		if (pwbScanByRoute) {

			DeliveryPoint delp = pdClient.getClientDeliveryPoint(tr, client.getID());

			RouteStop rs = null;
			Date dateD = new Date(System.currentTimeMillis());

			DeliverySchemeProcedures delSchemeProcedures = new DeliverySchemeProcedures();

			// Route for the display: the customer's next route stop from today through the
			// delivery scheme, for the client's delivery point or -1.
			rs = delSchemeProcedures.getNextRouteStopForCustomer(tr, dateD, client.getCustomer().getID(), -1,
					5, false, (delp == null ? -1 : delp.getID()));

			if (rs != null) {
				routeInfo = rs.getRoute();
			}
		}

		// Outscan details are loaded once; the duplicate paths above already loaded them.
		if (!loadScanInfo) {
			try {
				pdUniqueResidentialItem.loadInfoForOUTSCAN(tr, uri);
			} catch (Exception e) {
				throw new ServerArchipelException(res.getString("CouldNotLoadINFO"));
			}
		}

		uisi = fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, routeInfo);

		if (uisi != null && askReopenPresortBatch) {
			// Warning "1" tells the client to ask whether the closed presort batch should be
			// reopened; it replaces any warning set while filling.
			uisi.setWarning(String.valueOf(1));
		}

		return uisi;
	}

	/**
	 * A method to get URI for OUTSCANSORTDEVICE.
	 * 
	 * @see obvatia.bl.pwb.IPWBProcedures#getURIforOUTSCANSORTDEVICE(obvatia.dal.Transaction
	 *      *
	 * @see java.lang.String * @see
	 * @see long * @see
	 * @see boolean * @see
	 * @see boolean * @see
	 * @see int * @see
	 * @see java.util.ArrayList * @see
	 * @see long
	 */

	public URIScanInfo getURIforOUTSCANSORTDEVICE(Transaction tr, String IDCode, long selectedBatchID, boolean bulk,
			boolean late, int presortNumber, ArrayList allowedFlags, long sortSessionID)
			throws ServerArchipelException {
		URIScanInfo usi;

		// Unknown codes never throw the typed exception here, because the last argument is false.
		usi = getURIforOUTSCAN(tr, IDCode, selectedBatchID, bulk, late, presortNumber, allowedFlags, false);

		// ...is selected sort session is able to scan an appropriate location?
		pdLTXSortingStation.checkSortSessionLocationForClient(tr, sortSessionID, usi.getClientID());

		// ...fill usi from sort session and position (= zone)
		pdLTXSortingStation.loadRowCodeAndPositionCode(tr, usi, sortSessionID);

		return usi;
	} // getURIforOUTSCANSORTDEVICE

	/**
	 * A method to fill scan info for outscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param late
	 *            < boolean >
	 * @param idCDN
	 *            < long >
	 * @param batch
	 *            < Batch >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param bulk
	 *            < boolean >
	 * @param isRescanned
	 *            < boolean >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */

	private URIScanInfo fillScanInfoForOutscan(Transaction tr, UniqueResidentialItem uri, boolean late, long idCDN,
			Batch batch, ArrayList allowedFlags, boolean bulk, boolean isRescanned) throws ServerArchipelException {
		// Overload chain: no route info; the 9-argument form then sets rescannedInInscanBatch to
		// false.
		return fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, null, isRescanned);
	} // fillScanInfoForOutscan

	/**
	 * A method to fill scan info for outscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param late
	 *            < boolean >
	 * @param idCDN
	 *            < long >
	 * @param batch
	 *            < Batch >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param bulk
	 *            < boolean >
	 * @param routeInfo
	 *            < Route >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */
	
	private URIScanInfo fillScanInfoForOutscan(Transaction tr, UniqueResidentialItem uri, boolean late, long idCDN,
			Batch batch, ArrayList allowedFlags, boolean bulk, Route routeInfo) throws ServerArchipelException {
		// Not a rescan.
		return fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, routeInfo, false);
	} // fillScanInfoForOutscan

	/**
	 * A method to fill scan info for outscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param late
	 *            < boolean >
	 * @param idCDN
	 *            < long >
	 * @param batch
	 *            < Batch >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param bulk
	 *            < boolean >
	 * @param routeInfo
	 *            < Route >
	 * @param isRescanned
	 *            < boolean >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */

	private URIScanInfo fillScanInfoForOutscan(Transaction tr, UniqueResidentialItem uri, boolean late, long idCDN,
			Batch batch, ArrayList allowedFlags, boolean bulk, Route routeInfo, boolean isRescanned)
			throws ServerArchipelException {
		// The rescan mark shown to the operator needs both flags, so this form never sets it.
		return fillScanInfoForOutscan(tr, uri, late, idCDN, batch, allowedFlags, bulk, routeInfo, isRescanned, false);
	} // end fillScanInfoForOutscan

	/**
	 * A method to fill scan info for outscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param late
	 *            < boolean >
	 * @param idCDN
	 *            < long >
	 * @param batch
	 *            < Batch >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param bulk
	 *            < boolean >
	 * @param routeInfo
	 *            < Route >
	 * @param isRescanned
	 *            < boolean >
	 * @param rescannedInInscanBatch
	 *            < boolean >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */

	private URIScanInfo fillScanInfoForOutscan(Transaction tr, UniqueResidentialItem uri, boolean late, long idCDN,
			Batch batch, ArrayList allowedFlags, boolean bulk, Route routeInfo, boolean isRescanned,
			boolean rescannedInInscanBatch) throws ServerArchipelException {
		URIScanInfo uisi;
		DescriptionObject dObj;
		ArrayList flags;

		uisi = new URIScanInfo();

		pdStatus.loadInfo(tr, uri.getStatus());

		// item
		uisi.setId(uri.getID());

		// unique item id
		uisi.setUriPrimaryID(uri.getPrimaryid());

		// customer
		uisi.setCustomerAddressCity(uri.getClient().getCustomer().getVisitAddress().getCity());
		// Visit address city, street and zip code come from the customer; a missing zip code
		// becomes an empty string.
		uisi.setCustomerAddressStreet(uri.getClient().getCustomer().getVisitAddress().getStreet());
		uisi.setCustomerAddressZIP(uri.getClient().getCustomer().getVisitAddress().getZipCode() != null ? uri
				.getClient().getCustomer().getVisitAddress().getZipCode() : "");

		// department number and description
		uisi.setDepartmentNo(uri.getDepNumber());
		uisi.setDepartmentDescription(uri.getDepDescription());

		uisi.setRoomNo(uri.getDepRoomNumber());

		pdCustomer.loadInfo(tr, uri.getClient().getCustomer());
		// The customer reload may replace the settings object, so the settings are loaded again
		// into whatever the customer then holds.
		pdCustomerResidentialSettings.loadInfo(tr, uri.getClient().getCustomer().getCustomerResidentialSettings());

		uisi.setCustomerID(uri.getClient().getCustomer().getID());
		uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
		uisi.setCustomerName(uri.getClient().getCustomer().getName());

		uisi.setClientID(uri.getClient().getID());
		uisi.setClientNumber(uri.getClient().getClientNumber());
		uisi.setClientName(uri.getClient().getName());

		// product stuff
		if (uri instanceof UniqueResidentialItemProduct) {

			// Warns when this outscan will reach the product's maximum washes. Example: max 50 and
			// 49 washes gives the warning.
			if (((UniqueResidentialItemProduct) uri).getNumberOfWashes() + 1 == ((UniqueResidentialItemProduct) uri)
					.getProduct().getMaxWashes()) {
				uisi.setWarning("Item has reached maximum washings.");
			}

			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			uisi.setProductID(urip.getProduct().getID());
			uisi.setProductCode(urip.getProduct().getCode());
			dObj = urip.getProduct().getDescription(session.getCurrentLanguage());
			uisi.setProductDescription(dObj == null ? null : dObj.getDescription());

			uisi.setSizeID(urip.getSizeDefinition().getID());
			uisi.setSizeCode(urip.getSizeDefinition().getCode());
			dObj = urip.getSizeDefinition().getDescription(session.getCurrentLanguage());
			uisi.setSizeDescription(dObj == null ? null : dObj.getDescription());

			if (urip.getProduct().getProductGroup() != null) {
				uisi.setProductGroupCode(urip.getProduct().getProductGroup().getCode());
				dObj = urip.getProduct().getProductGroup().getDescription(session.getCurrentLanguage());
				uisi.setProductGroupDescription(dObj == null ? null : dObj.getDescription());
			}

			uisi.setFinishingMethodID(urip.getFinishingMethod().getID());
			uisi.setFinishingMethodCode(urip.getFinishingMethod().getCode());
			dObj = urip.getFinishingMethod().getDescription(session.getCurrentLanguage());
			uisi.setFinishingMethodDescr(dObj == null ? null : dObj.getDescription());
			uisi.setFinishingMethodPrintStickerAtOutscan(urip.getFinishingMethod().isPrintStickerAtOutscan());

		} else {
			uisi.setProductID(-1);
			uisi.setProductCode(null);
			uisi.setProductDescription(null);
			uisi.setSizeID(-1);
			uisi.setSizeCode(null);
			uisi.setSizeDescription(null);
			uisi.setFinishingMethodID(-1);
			uisi.setFinishingMethodCode(null);
			uisi.setFinishingMethodDescr(null);
			uisi.setFinishingMethodPrintStickerAtOutscan(false);
		}

		// status
		dObj = uri.getStatus().getDescription(session.getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? null : dObj.getDescription());

		// stay
		uisi.setStayNr(uri.getStay().getStayNr());
		dObj = uri.getStay().getDescription(session.getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? null : dObj.getDescription());

		// stay change date
		uisi.setStayChangeDate(uri.getLastStayDate());

		// check the item status
		uisi.setAssigned(!uri.getStatus().getCode().equals("20"));

		// mark the warning when the customer has no client delivery note in
		// this batch yet
		if (!late && idCDN <= 0 && uri.getClient().getCustomer().getCustomerResidentialSettings()
				.getInscanBulkAllowed() != 0
				&& (batch == null || batch.getOrigin() != 4)) {
			// Non-late scans of customers allowing bulk inscan, into a batch whose origin is not
			// 4, get "xxx" appended to the warning when the customer has no note at all in the
			// batch.
			long idCDN2 = pdClientDeliveryNote.getAnyClientDelNoteIDInBatch(tr, uri.getClient().getCustomer().getID(),
					(batch == null ? 0 : batch.getID()), -1);
			if (idCDN2 <= 0) {
				uisi.setWarning(uisi.getWarning() + "xxx");
			}
		}

		flags = getFlagsList(tr, uri.getID(), allowedFlags);

		// the client flag

		if (uri.getClient().getFlag() != null) {
			// has date started
			if (ABSUtil.compareSQLDates(uri.getClient().getFlagStartDate(), new Date(System.currentTimeMillis())) <= 0) {
				// The client's flag is added in front once its start date has passed; the list is
				// sorted whenever the client has a flag.
				pdFlag.loadInfo(tr, uri.getClient().getFlag());
				if (!flags.contains(uri.getClient().getFlag())) {
					flags.add(0, uri.getClient().getFlag());
				}
			}
			Collections.sort(flags, new ABSUtil.MyFlagComparator(allowedFlags));
		}

		uisi.setFlags(flags);

		// Route number 0 and a null description when no route was found.
		uisi.setRouteNumber(routeInfo != null ? routeInfo.getRouteNumber() : 0);
		uisi.setRouteDescription(routeInfo != null ? routeInfo.getDescription() : null);

		// sorting info:
		fillSortingInfoForOutscan(tr, uri, uisi, (batch == null ? 0 : batch.getID()), isRescanned);

		// Marked as rescanned only when both flags are set, as the duplicate path in the own
		// inscan batch does.
		uisi.setRescanned(isRescanned && rescannedInInscanBatch);

		return uisi;
	}

	/**
	 * A method to fill sorting info for outscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param uisi
	 *            < URIScannInfo >
	 * @param batchID
	 *            < long >
	 * @param isRescanned
	 *            < boolean >
	 * @throws ServerArchipelException
	 */

	private void fillSortingInfoForOutscan(Transaction tr, UniqueResidentialItem uri, URIScanInfo uisi, long batchID,
			boolean isRescanned) throws ServerArchipelException {
		String sortingInfo1, sortingInfo2;
		int outScanSortBatchInfoType;
		Client client;

		// The customer's outscan sort setting picks what the sorting fields show; the type itself
		// is always passed on, even when the method returns early.
		outScanSortBatchInfoType = uri.getClient().getCustomer().getCustomerResidentialSettings().getOutScanSort();
		client = uri.getClient();

		uisi.setSortingInfo(outScanSortBatchInfoType);

		// private persons only get sorting info for the sort types 3 to 6
		if (client instanceof ClientPrivatePerson) {
			// Private persons return before any sorting info or box number is set unless the sort
			// type is 3, 4, 5 or 6.
			if (outScanSortBatchInfoType != 6
					&& outScanSortBatchInfoType != 5
					&& outScanSortBatchInfoType != 4
					&& outScanSortBatchInfoType != 3) {
				return;
			}
		}

		// determine sorting Device info
		sortingInfo1 = null;
		sortingInfo2 = null;

		switch (outScanSortBatchInfoType) {
		case 1:
		case 2:
		case 4:
		case 5:
			// Types 1, 2, 4 and 5 show the client sorting info from the client lookup as the first
			// field.
			String clientSortingInfo = pdClient.getClientSortingInfo(tr, outScanSortBatchInfoType, client.getID(),
					(client instanceof ClientPrivatePerson));
			sortingInfo1 = clientSortingInfo;
			sortingInfo2 = null;
			break;

		case 3:
		case 7:
			// Type 7 shows the client sorting info in the second field; type 3 shows nothing.
			if (outScanSortBatchInfoType == 7) {
				sortingInfo2 = pdClient.getClientSortingInfo(tr, outScanSortBatchInfoType, client.getID(),
						(client instanceof ClientPrivatePerson));
				sortingInfo1 = null;
			} else {
				sortingInfo1 = null;
				sortingInfo2 = null;
			}
			break;

		case 6:
			// Type 6 shows the client number.
			sortingInfo1 = "" + client.getClientNumber();
			sortingInfo2 = null;
			break;

		default:
			sortingInfo1 = null;
			sortingInfo2 = null;
			break;
		}
		if (isRescanned) {
			ClientDeliveryNote cdn = null;
			int boxNumber = 0;
			// A rescan shows the box of the note the item would go to; without such a note the
			// next free box in the batch, counted per presort number for presort customers.
			Object[] cdnObjects = computeClientDeliveryNote(tr, uri, batchID);
			if (cdnObjects[0] != null) {
				cdn = (ClientDeliveryNote) cdnObjects[0];
				boxNumber = cdn.getBoxNumber();
			} else {
				boolean presort = uri.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer();
				boxNumber = (pdClientDeliveryNote.getHighestBoxNumberInBatch(tr, batchID,
						presort ? client.getPresortNumber() : 0)) + 1;
			}

			uisi.setBoxNumber(boxNumber);

		}

		uisi.setSortingInfo1(sortingInfo1);
		uisi.setSortingInfo2(sortingInfo2);
	} // fillSortingInfoForOutscan

	/**
	 * Compute client delivery note.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param batchID
	 *            < long >
	 * @return < Object[] >
	 * @throws ServerArchipelException
	 */

	private Object[] computeClientDeliveryNote(Transaction tr, UniqueResidentialItem uri, long batchID)
			throws ServerArchipelException {
		ClientDeliveryNote cdn = null;
		ClientDeliveryNoteLine cdnl = null;
		ClientDeliveryNoteLineScan cdnls = null;
		// Items in stay number 10 use the note of their inscan line scan, unless that note belongs
		// to another client and AcceptOtherClients is not 1, or the note is closed; then, like
		// items in other stays, they use the note found through the batch.
		if (uri.getStay().getStayNr() == 10) {
			cdnls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScan(tr, uri.getID());
			if (cdnls == null) {
				cdn = getClientDeliveryNoteFromIdBatch(tr, uri, batchID);
			} else {
				cdnl = cdnls.getInscanClientDeliveryNoteLine();

				pdClientDeliveryNoteLine.loadInfo(tr, cdnl);

				cdn = cdnl.getClientDeliveryNote();
				pdClientDeliveryNote.loadInfo(tr, cdn);
				if ((cdn.getClient().getID() != uri.getClient().getID() && uri.getClient().getCustomer()
						.getCustomerResidentialSettings().getAcceptOtherClients() != 1)
						|| cdn.getClosingDate() != null) {
					// cdn and cdnl are cleared, but the line scan stays in element 2 so the caller
					// can still update it.
					cdn = null;
					cdnl = null;
					cdn = getClientDeliveryNoteFromIdBatch(tr, uri, batchID);
				}
			}
		} else {
			cdn = getClientDeliveryNoteFromIdBatch(tr, uri, batchID);
		}
		// Element 0 is the note, 1 the inscan line and 2 the line scan; each may be null.
		Object[] cdnObjects = new Object[3];
		cdnObjects[0] = cdn;
		cdnObjects[1] = cdnl;
		cdnObjects[2] = cdnls;
		return cdnObjects;

	}

	/**
	 * Get client delivery note from idbatch.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param batchID
	 *            < long >
	 * @return < ClientDeliveryNote >
	 * @throws ServerArchipelException
	 */

	private ClientDeliveryNote getClientDeliveryNoteFromIdBatch(Transaction tr, UniqueResidentialItem uri, long batchID)
			throws ServerArchipelException {
		long idCDN;
		ClientDeliveryNote cdn;
		
		idCDN = -1;

		cdn = null;

		// The note reached through this item's outscan in the batch is preferred; otherwise the
		// client's note in the batch is looked up, and only ids above 0 are loaded.
		idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatchFromOutscan(tr, batchID, uri.getID());
		if (idCDN < 0) {
			idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatch(tr, uri.getClient().getID(), batchID, -1, true);
		}

		if (idCDN > 0) {
			cdn = new ClientDeliveryNote(idCDN);
			pdClientDeliveryNote.loadInfo(tr, cdn);
		}
		return cdn;
	}

	/**
	 * A method to process URI for 'outscan'.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param batchID
	 *            < long >
	 * @param accept
	 *            < boolean >
	 * @param scanFlags
	 *            < ArrayList >
	 * @param late
	 *            < boolean >
	 * @param updateLabel
	 *            < boolean >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @return < ClientDeliveryNote >
	 * @throws ServerArchipelException
	 */

	public ClientDeliveryNote processURIForOUTSCAN(Transaction tr, long uriID, long batchID, boolean accept,
			ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags)
			throws ServerArchipelException {
		// No note chosen by the caller, no presort batch reopening.
		return processURIForOUTSCAN(tr, uriID, batchID, accept, scanFlags, late, updateLabel, allowedFlags, -1, false);
	}

	/**
	 * A method to process URI for 'outscan'.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param batchID
	 *            < long >
	 * @param accept
	 *            < boolean >
	 * @param scanFlags
	 *            < ArrayList >
	 * @param late
	 *            < boolean >
	 * @param updateLabel
	 *            < boolean >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param cdnIDToUse
	 *            < long >
	 * @param reopenPresortBatch
	 *            < boolean >
	 * @return < ClientDeliveryNote >
	 * @throws ServerArchipelException
	 */

	public ClientDeliveryNote processURIForOUTSCAN(Transaction tr, long uriID, long batchID, boolean accept,
			ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse,
			boolean reopenPresortBatch) throws ServerArchipelException {

		// No client move.
		return processURIForOUTSCAN(tr, uriID, batchID, accept, scanFlags, late, updateLabel, allowedFlags, cdnIDToUse,
				reopenPresortBatch, -1L);
	}

	/**
	 * A method to process URI for 'outscan'.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param batchID
	 *            < long >
	 * @param accept
	 *            < boolean >
	 * @param scanFlags
	 *            < ArrayList >
	 * @param late
	 *            < boolean >
	 * @param updateLabel
	 *            < boolean >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @param cdnIDToUse
	 *            < long >
	 * @param reopenPresortBatch
	 *            < boolean>
	 * @param moveToClientID
	 *            < long >
	 * @return < ClientDeliveryNote >
	 * @throws ServerArchipelException
	 */
	public ClientDeliveryNote processURIForOUTSCAN(Transaction tr, long uriID, long batchID, boolean accept,
			ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse,
			boolean reopenPresortBatch, long moveToClientID) throws ServerArchipelException {
		// Records an outscan. Non-late scans choose or create the note, stamp it, set business and
		// presort data, count the item on a note line, record the line scan, move the item to stay
		// (5, 20) and add a wash. Late scans only move the item to stay (5, 70). Both paths update
		// flags, remove certain flags and log the scan, then point printer queue records at the
		// note and refresh its route number.
		UniqueResidentialItem uri;
		Batch batch;

		ClientDeliveryNote cdn;
		ClientDeliveryNoteLine cdnl;
		ClientDeliveryNoteLineScan cdnls;
		long transactionTypeID;
		Client client;
		CustomerResidentialSettings crs;
		boolean somethingChanged;

		uri = new UniqueResidentialItemProduct(uriID);
		try {
			pdUniqueResidentialItemProduct.loadInfo(tr, (UniqueResidentialItemProduct) uri);
		} catch (NoDataFoundException ndfe) {
			// only a late outscan takes an item without a product: the note line needs one
			if (!late) {
				throw ndfe;
			}
			uri = new UniqueResidentialItem(uriID);
		}
		batch = null;
		if (batchID > 0) {
			batch = new Batch(batchID);
			// A batch id of 0 or less leaves batch null, which only a late scan can handle.
			pdBatch.load(tr, batch);
		}

		pdUniqueResidentialItem.loadInfo(tr, uri);

		client = pdClient.getClientByID(tr, uri.getClient().getID());
		pdCustomer.loadInfo(tr, client.getCustomer());

		uri.setClient(client);
		crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(tr, crs);
		client.getCustomer().setCustomerResidentialSettings(crs);

		cdn = null;
		cdnl = null;
		cdnls = null;

		if (!late) {

			pdStay.loadInfo(tr, uri.getStay());

			// look for an existing client delivery note...
			// look for a client delivery note in which you can put this item:
			if (cdnIDToUse != -1) {
				// A note chosen by the caller is used without the client and closing checks of
				// computeClientDeliveryNote.
				cdn = new ClientDeliveryNote(cdnIDToUse);
				pdClientDeliveryNote.loadInfo(tr, cdn);
			} else {
				Object[] cdnObjects = computeClientDeliveryNote(tr, uri, batchID);
				if (cdnObjects[0] != null) {
					cdn = (ClientDeliveryNote) cdnObjects[0];
				}
				if (cdnObjects[1] != null) {
					cdnl = (ClientDeliveryNoteLine) cdnObjects[1];
				}
				if (cdnObjects[2] != null) {
					cdnls = (ClientDeliveryNoteLineScan) cdnObjects[2];
				}
			}

			// use loaded clientdelivery note
			if (cdn == null) {
				// but, first check, if the item can be MOVED to another CLIENT
				if (moveToClientID > -1 && uri.getClient() instanceof ClientResident
						&& ((ClientResident) uri.getClient()).getDeceseadDate() != null
						&& ((ClientResident) uri.getClient()).getDeceseadDate().before(
								new Date(System.currentTimeMillis())) && uri.getClient().getCustomer() != null
						&& crs != null) {
					// Items of a client who died before today can be moved to moveToClientID: the
					// new client takes the same customer and settings, and the new note is created
					// for that client.
					Customer cs = uri.getClient().getCustomer();
					cs.setCustomerResidentialSettings(crs);
					client = pdClient.getClientByID(tr, moveToClientID);
					pdClient.loadClientExtraInfoForInvoicing(tr, client);
					client.setCustomer(cs);
					uri.setClient(client);
				} else {
					pdClient.loadClientExtraInfoForInvoicing(tr, uri.getClient());
				}

				// when non available create one
				// create clientDeliveryNote

				cdn = createClientDeliveryNote(tr, batch, uri.getClient(), "", null, "", null, 0, 0, 0, "", null,
						null, 4, true, uri.getClient().getCustomer()
								.getCustomerResidentialSettings().isOutscanBulk(), uri.getClient().getCustomer()
								.getCustomerResidentialSettings().isPresortCustomer());
			} else {
				// An existing note is stored only when its start-outscan stamp or box number
				// changed here.
				somethingChanged = false;
				// === timestamp ====
				if (cdn.getStartOutscan() == null) {

					cdn.setStartOutscan(new Timestamp(System.currentTimeMillis()));
					somethingChanged = true;
				}

				if (uri.getClient().getCustomer().getCustomerResidentialSettings().isOutscanBulk() == false) {
					if (cdn.getBoxNumber() == 0) {

						// A note without a box gets the batch's highest box plus one, per presort
						// number for presort customers.
						cdn.setBoxNumber((pdClientDeliveryNote.getHighestBoxNumberInBatch(tr, batch.getID(), (uri
								.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer() ? client
								.getPresortNumber()
								: 0)) + 1));
						somethingChanged = true;
					}
				}

				if (somethingChanged == true) {
					pdClientDeliveryNote.store(tr, cdn);
				}
			}

			// we change the status, so the 'finishedproduct' can be counted
			// now
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;

			// persmission to internal BU change and so on
			if (hasINTERNALCALC) {
				// This cast needs the product record, which only a non-late scan guarantees.
				BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(tr, urip.getClient()
						.getCustomer().getID(), urip.getProduct().getID());
				cdn.setInternalProcessingBU(internalProcessingBU);
			}

			// Presort Number
			if (urip.getClient().getPresortNumber() > 0) {
				if (hasRESIDENTDELNOTE && (urip.getClient().getCustomer() != null)
						&& urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
					cdn.setPresortNumber(urip.getClient().getPresortNumber());
				} else {
					cdn.setPresortNumber(null);
				}

			}

			pdClientDeliveryNote.storeInfo(tr, cdn);

			// create the presort batch or reopen it if requested
			if (hasRESIDENTDELNOTE && batch.getCustomer() != null
					&& client.getCustomer().getCustomerResidentialSettings().isPresortCustomer()
					&& client.getPresortNumber() > 0) {
				// For presort customers on a bound batch a missing presort batch (id 0) is created
				// open; an existing one is reopened, with the note's delivery date, only when the
				// caller asks for it.
				long pbID = pdPresortBatch.getUniquePresortBatch(tr, batch.getID(), client.getPresortNumber());
				if (pbID == 0) {
					PresortBatch pb = new PresortBatch();

					pb.setBatch(batch);
					pb.setClosed(false);
					pb.setDeliveryDate(cdn.getDeliveryDate());
					pb.setPresortNumber(client.getPresortNumber());

					pdPresortBatch.create(tr, pb);

				} else if (reopenPresortBatch == true) {

					PresortBatch pb = new PresortBatch(pbID);
					pdPresortBatch.loadInfo(tr, pb);

					// open it again... to create the values
					pb.setClosed(false);
					pb.setDeliveryDate(cdn.getDeliveryDate());
					pdPresortBatch.store(tr, pb);

				}
			}

			if (cdnl == null) {
				// try to load the cdnl
				long cdnlID = pdClientDeliveryNoteLine.getUniqueClientDeliveryNoteLine(tr, cdn.getID(), urip
						.getProduct().getID(), urip.getSizeDefinition().getID(), urip.getFinishingMethod().getID());
				// The item is counted on the note's line for its product, size and finishing
				// method: an existing line gets one more scanned-out item, otherwise a new origin
				// 4 line with one scanned-out item is created.
				if (cdnlID > 0) {
					cdnl = new ClientDeliveryNoteLine(cdnlID);
					pdClientDeliveryNoteLine.loadInfo(tr, cdnl);
					cdnl.setQtyScannedOut(cdnl.getQtyScannedOut() + 1);
					pdClientDeliveryNoteLine.store(tr, cdnl);
				} else {
					cdnl = new ClientDeliveryNoteLine();
					cdnl.setClientDeliveryNote(cdn);
					cdnl.setOrigin(4);
					cdnl.setProduct(urip.getProduct());
					cdnl.setSizeDefinition(urip.getSizeDefinition());
					cdnl.setFinishingMethod(urip.getFinishingMethod());
					cdnl.setQtyScannedOut(1);
					cdnl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(tr, uri.getClient().getCustomer()
							.getID(), urip.getProduct().getID()));

					// self payment
					updateSelfPaymentOnClientDeliveryNoteLine(tr, cdnl, uri.getClient().getCustomer().getID(), uri
							.getClient().getID());
					pdClientDeliveryNoteLine.create(tr, cdnl);
				}
			} else {
				// A line returned by computeClientDeliveryNote is the inscan line, so the outscan
				// is counted on that same line.
				cdnl.setQtyScannedOut(cdnl.getQtyScannedOut() + 1);
				pdClientDeliveryNoteLine.store(tr, cdnl);
			}

			// Items in stays 10 and 20 were already handled by computeClientDeliveryNote; other
			// stays look up their line scan here.
			if (cdnls == null && uri.getStay().getStayNr() != 10
					&& uri.getStay().getStayNr() != 20) {
				cdnls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScan(tr, uri.getID());
			}
			if (cdnls == null) {
				// insert new cdnls
				cdnls = new ClientDeliveryNoteLineScan();
				cdnls.setUniqueResidentialItem(uri);
				cdnls.setOutscanClientDeliveryNoteLine(cdnl);
				cdnls.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));
				// Items in stay 60 or 70 are marked delayed; the box load takes the note's emptied
				// value.
				if (uri.getStay().getStayNr() == 60
						|| uri.getStay().getStayNr() == 70) {
					cdnls.setDelayed(true);
				} else {
					cdnls.setDelayed(false);
				}
				cdnls.setBoxLoad(cdn.getEmptied());
				pdClientDeliveryNoteLineScan.create(tr, cdnls);
			} else {
				// or move it or delete it
				cdnls.setOutscanClientDeliveryNoteLine(cdnl);
				cdnls.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));

				if (uri.getStay().getStayNr() == 60
						|| uri.getStay().getStayNr() == 70) {
					cdnls.setDelayed(true);
				} else {
					cdnls.setDelayed(false);
				}
				cdnls.setBoxLoad(cdn.getEmptied());

				pdClientDeliveryNoteLineScan.store(tr, cdnls);
			}

			// Stay (5, 20) and the last outscan date feed the duplicate checks of the next
			// outscan; the wash count goes up by one.
			long stayID = AppServer.getInstance().getStayID(5, 20, session.getLocale());
			uri.setLastStay(uri.getStay());
			uri.setStay(new Stay(stayID));
			uri.setLastStayDate(new Timestamp(System.currentTimeMillis()));
			uri.setLastOutScanDate(new Timestamp(System.currentTimeMillis()));

			uri.setNumberOfWashes(uri.getNumberOfWashes() + 1);

			pdUniqueResidentialItem.store(tr, uri);

			// Accepted items are logged as transaction type code "2", others as "0".
			transactionTypeID = AppServer.getInstance().getTransactionTypeID((accept ? "2" : "0"), session.getLocale());

			updateFlagsList(tr, uri.getID(), scanFlags, allowedFlags);

			// Flags are updated first, then flags of the item matching the date and the value 20
			// are removed.
			pdUniqueResidentialItemFlag.removeFlags(tr, uri.getID(), new Date(System.currentTimeMillis()), 20);

			// log the scan
			makeResidentialItemScan(tr, uri, cdn, cdnl, batch, transactionTypeID, scanFlags);
		} else {
			// just update the stay and log it
			long stayID = AppServer.getInstance().getStayID(5, 70, session.getLocale());
			uri.setLastStay(uri.getStay());
			uri.setStay(new Stay(stayID));
			uri.setLastStayDate(new Timestamp(System.currentTimeMillis()));
			pdUniqueResidentialItem.store(tr, uri);

			// Late scans log type "5" when accepted, "0" otherwise, without note, line or batch.
			transactionTypeID = AppServer.getInstance().getTransactionTypeID((accept ? "5" : "0"), session.getLocale());

			updateFlagsList(tr, uri.getID(), scanFlags, allowedFlags);

			pdUniqueResidentialItemFlag.removeFlags(tr, uri.getID(), new Date(System.currentTimeMillis()), 20);

			makeResidentialItemScan(tr, uri, null, null, null, transactionTypeID, scanFlags);
		}

		// if we create a residential printer queue record
		if (updateLabel == true && cdn != null) {
			// Printer queue failures are ignored so the outscan still completes.
			try {
				applicationAccessService.updateCDNResidentialPrinterQueueRecord(tr, uriID, cdn.getID());
			} catch (ServerArchipelException e) {

			}
		}
		// Update ROUTE NUMBER
		if (cdn != null && cdn.getRoute() != null) {
			try {
				// The route number is read by route id for the caller; a failure is reported and
				// leaves -1.
				long nr = HelperService.getIDByCode(tr, "ROUTE", "ROUTE_ID", "ROUTENUMBER", cdn.getRoute().getID());

				cdn.getRoute().setRouteNumber((int) nr);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
				cdn.getRoute().setRouteNumber(-1);
			}
		}

		return cdn;
	}

	/**
	 * A method to get new client to move.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @param late
	 *            < boolean >
	 * @return < Client >
	 * @throws ServerArchipelException
	 */
	
	public Client getClientToMove(Transaction tr, long uriID, boolean late) throws ServerArchipelException {
		// Returns null for late scans and for items not of a resident who died before today. For
		// such items it returns the first active client of type 1 of the same customer, or a
		// Client with id -1 when there is none.
		UniqueResidentialItem uri;
		CustomerResidentialSettings crs;
		Client client;

		// load item
		uri = new UniqueResidentialItemProduct(uriID);
		try {
			pdUniqueResidentialItemProduct.loadInfo(tr, (UniqueResidentialItemProduct) uri);
		} catch (NoDataFoundException ndfe) {
			uri = new UniqueResidentialItem(uriID);
		}
		pdUniqueResidentialItem.loadInfo(tr, uri);

		client = pdClient.getClientByID(tr, uri.getClient().getID());
		pdCustomer.loadInfo(tr, client.getCustomer());

		uri.setClient(client);
		crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(tr, crs);
		client.getCustomer().setCustomerResidentialSettings(crs);

		if (!late) {

			pdStay.loadInfo(tr, uri.getStay());

			// WARNING - ITEM of a DECEASED CLIENT - FOR RESIDENTIAL ONLY
			if (uri.getClient() instanceof ClientResident
					&& ((ClientResident) uri.getClient()).getDeceseadDate() != null
					&& ((ClientResident) uri.getClient()).getDeceseadDate().before(
							new Date(System.currentTimeMillis()))) {
				ArrayList clients = new ArrayList();
				try {
					SelectionCriteria sc = new SelectionCriteria();
					// The condition codes are passed unchanged to SelectionCriteria.
					sc.addCondition("customer", 1, Long.valueOf(uri.getClient().getCustomer().getID()), 9);
					sc.addCondition("clientType", 1, Integer.valueOf(1), 9);
					sc.addCondition("dateInactive", 3, new Date(System.currentTimeMillis()), 9);
					sc.addCondition("dateActive", 6, new Date(System.currentTimeMillis()), 9);
					clients = pdClient.getCollectionForCombo(tr, sc);

				} catch (Exception ex) {
					// A failed query is reported and leaves the empty list, so the -1 client is
					// returned.
					ExceptionHandler.handle(ex);
				}

				if (clients.size() > 0) {
					return (Client) clients.get(0);
				} else {
					return new Client(-1);
				}
			}
		}
		return null;
	}

	/**
	 * A method to make ResidentialItemScan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uri
	 *            < UniqueResidentialItem >
	 * @param cdn
	 *            < ClientDeliveryNote >
	 * @param cdnl
	 *            < ClientDeliveryNoteLine >
	 * @param batch
	 *            < Batch >
	 * @param transactionTypeID
	 *            < long >
	 * @param scanFlags
	 *            < ArrayList >
	 * @throws ServerArchipelException
	 */
	
	private void makeResidentialItemScan(Transaction tr, UniqueResidentialItem uri, ClientDeliveryNote cdn,
			ClientDeliveryNoteLine cdnl, Batch batch, long transactionTypeID, ArrayList scanFlags)
			throws ServerArchipelException {
		ResidentialItemScan ris;
		ris = new ResidentialItemScan();
		// Unlike the constructor-based log records of inscan and presort, every field here is set
		// explicitly; year, week and ABS day number come from the current date.
		ris.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		ris.setUniqueResidentialItem(uri);
		ris.setBusinessUnit(uri.getBusinessunit());
		ris.setPrimaryID(uri.getPrimaryid());
		ris.setCustomer(uri.getClient().getCustomer());
		ris.setClient(uri.getClient());
		if (uri.getClient() instanceof ClientResident) {
			// Residents add their department room.
			ris.setDepartmentRoom(((ClientResident) uri.getClient()).getDepartmentRoom());
		}

		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			ris.setProduct(urip.getProduct());
			ris.setSizeDefinition(urip.getSizeDefinition());
			ris.setFinishingMethod(urip.getFinishingMethod());
		}

		ris.setStatus(uri.getStatus());
		ris.setStay(uri.getStay());
		ris.setScanStation(session.getWorkstationCode());
		// Route and note number are set only when a note is given, which a late outscan never
		// passes.
		if (cdn != null) {
			ris.setRoute(cdn.getRoute());
		}
		ris.setYear(ABSUtil.getYearNumber(new Date(System.currentTimeMillis())));
		ris.setWeek(ABSUtil.getWeekNumber(new Date(System.currentTimeMillis())));
		ris.setDayNo(ABSUtil.getABSDayOfWeek(new Date(System.currentTimeMillis())));
		ris.setTransactionType(new TransactionType(transactionTypeID));
		ris.setBatch(batch);
		if (batch != null) {
			ris.setBatchNumber(batch.getBatchNumber());
		}
		if (cdn != null) {
			ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
		}
		ris.setClientDeliveryNoteLine(cdnl);
		ris.setAllFlags(scanFlags);
		pdResidentialItemScan.create(tr, ris);
	} // makeResidentialItemScan

	//
	// MISC ACTIONS
	//

	/**
	 * A method to get Flag List.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uniqueItemID
	 *            < long >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @return < ArrayList >
	 * @throws ServerArchipelException
	 */
	
	public ArrayList getFlagsList(Transaction tr, long uniqueItemID, ArrayList allowedFlags)
			throws ServerArchipelException {
		ArrayList allFlags;
		// The item's flags from the database, with null treated as an empty list.
		allFlags = pdUniqueResidentialItemFlag.loadAll(tr, uniqueItemID, true);
		if (allFlags == null) {
			allFlags = new ArrayList();
		}

		Flag flag;
		// find out if we should show each flag
		Iterator it = allFlags.iterator();
		while (it.hasNext()) {
			flag = (Flag) it.next();
			// A null allowedFlags keeps every flag; otherwise flags not in it are dropped. The
			// comparator orders by allowedFlags.
			if (allowedFlags != null && !allowedFlags.contains(flag)) {
				it.remove();
			}
		}

		Collections.sort(allFlags, new ABSUtil.MyFlagComparator(allowedFlags));

		return allFlags;
	} // getAllFlags

	/**
	 * A method to update flags list.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uiID
	 *            < long >
	 * @param scanFlags
	 *            < ArrayList >
	 * @param allowedFlags
	 *            < ArrayList >
	 * @throws ServerArchipelException
	 */
	
	public void updateFlagsList(Transaction tr, long uiID, ArrayList scanFlags, ArrayList allowedFlags)
			throws ServerArchipelException {
		ArrayList uiFlags;
		Flag f;
		UniqueResidentialItemFlag uiFlag;
		FlagOptions fo;
		Iterator it;
		int index;
		// Rewrites the item's flags from its current allowed ones. Flags whose options need no
		// confirmation are added to scanFlags; removable flags are marked 'D' directly or after a
		// "Y" response when confirmation is needed. Flags that are not item flags or not allowed
		// are left out of the list passed to storeAll.
		int sIndex = -1;
		ScanFlagVO sFlag = null;

		// With null allowedFlags an empty list is used, which filters out every flag in
		// getFlagsList, so storeAll then receives an empty list.
		if (allowedFlags == null) {
			allowedFlags = new ArrayList();
		}

		uiFlags = getFlagsList(tr, uiID, allowedFlags);

		if (uiFlags != null && uiFlags.size() != 0) {
			it = uiFlags.iterator();

			while (it.hasNext()) {
				f = (Flag) it.next();
				index = allowedFlags.indexOf(f);

				if (index != -1) {
					fo = (FlagOptions) allowedFlags.get(allowedFlags.indexOf(f));
					if (!fo.isConfirm()) {
						// A scanFlags list created here stays local; the caller's null argument is
						// not replaced.
						if (scanFlags == null) {
							scanFlags = new ArrayList();
						}
						if (!scanFlags.contains(f)) {
							scanFlags.add(new ScanFlag(f, null));
						}
					}

					if ((Object) f instanceof UniqueResidentialItemFlag) {
						uiFlag = (UniqueResidentialItemFlag) (Object) f;
						if (fo.isRemove()) {
							if (!fo.isConfirm()) {
								uiFlag.setDbFlag('D');
							} else {
								if (scanFlags != null) {
									sIndex = scanFlags.indexOf(f);
									if (sIndex != -1) {
										sFlag = ScanFlagVO.extractVO(scanFlags.get(sIndex));
										// A confirmed removal needs the scanned response "Y" for
										// that flag.
										if ("Y".equals(sFlag.getFlagResponse())) {
											uiFlag.setDbFlag('D');
										}
									}
								}
							}
						}
					} else {
						it.remove();
					}
				} else {
					it.remove();
				}
			} // while
		} // if

		pdUniqueResidentialItemFlag.storeAll(tr, uiID, uiFlags);
	} // updateFlags

	// /////////
	// ASSIGN
	// /////////

	/**
	 * A method to modify product.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uiID
	 *            < long >
	 * @param productID
	 *            < long >
	 * @param sizeDefinitionID
	 *            < long >
	 * @param finMethID
	 *            < long >
	 * @param wpID
	 *            < long >
	 * @param colorID
	 *            < long >
	 * @param cdnID
	 *            < long >
	 * @param outscan
	 *            < boolean >
	 * @throws ServerArchipelException
	 */
	
	public void modifyProduct(Transaction tr, long uiID, long productID, long sizeDefinitionID, long finMethID,
			long wpID, long colorID, long cdnID, boolean outscan) throws ServerArchipelException {

		// Changes the item's product, size and finishing method, and its specific washing process
		// and color (-1 clears them). When one of the first three changed, the item's note lines
		// are moved with it, and the change is logged: "81" for a product change, "82" for a size
		// change, "80" otherwise.
		Date today;
		Timestamp now;
		UniqueResidentialItemProduct urip;
		ClientDeliveryNote cdn;
		ClientDeliveryNoteLine cdnl;
		boolean productChange, sizeChange, fmChange;

		today = new Date(System.currentTimeMillis());
		now = new Timestamp(System.currentTimeMillis());

		// load the item
		urip = new UniqueResidentialItemProduct(uiID);
		pdUniqueResidentialItem.loadInfo(tr, urip);
		pdUniqueResidentialItemProduct.loadInfo(tr, urip);
		pdUniqueResidentialItem.lockAndGetUpdateInfo(tr, urip);

		urip.setClient(pdClient.getClientByID(tr, urip.getClient().getID()));

		// Differences are taken before the new values overwrite the item.
		productChange = urip.getProduct().getID() != productID;
		sizeChange = urip.getSizeDefinition().getID() != sizeDefinitionID;
		fmChange = urip.getFinishingMethod().getID() != finMethID;

		// modify assignment of item
		urip.setProduct(new Product(productID));
		urip.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		urip.setFinishingMethod(new FinishingMethod(finMethID));
		if (wpID != -1) {
			urip.setSpecificWashingProcess(new WashingProcess(wpID));
		} else {
			urip.setSpecificWashingProcess(null);
		}
		if (colorID != -1) {
			urip.setSpecificColor(new Color(colorID));
		} else {
			urip.setSpecificColor(null);
		}
		pdUniqueResidentialItemProduct.storeInfo(tr, urip);

		cdn = null;
		// load clientdeliverynote if exist
		if (cdnID != -1) {
			cdn = new ClientDeliveryNote(cdnID);
			pdClientDeliveryNote.loadInfo(tr, cdn);
			pdBatch.load(tr, cdn.getBatch());
		}

		// now the cdnl specific info
		cdnl = null;

		// when the product has changed...
		if (productChange || sizeChange || fmChange) {
			cdnl = updateProductionInfoForResidentialItem(tr, urip.getID(), urip.getProduct(), urip.getSizeDefinition(),
					urip.getFinishingMethod(), outscan);

			// Without a note from the caller, the note of the returned line is used for the log
			// record.
			if (cdnl != null && cdn == null) {
				pdClientDeliveryNoteLine.loadInfo(tr, cdnl);
				cdn = cdnl.getClientDeliveryNote();
				pdClientDeliveryNote.loadInfo(tr, cdn);
				pdBatch.load(tr, cdn.getBatch());
			}
		}

		// log the scan
		String transType = "80";
		if (productChange) {
			transType = "81";
		} else if (sizeChange) {
			transType = "82";
		}

		ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(), urip, null, new TransactionType(
				AppServer.getInstance().getTransactionTypeID(transType, session.getLocale())));
		// Batch number and note number stay null when no note is known.
		ris.setBatchNumber(cdn == null ? null : Long.valueOf(cdn.getBatch().getBatchNumber()));
		ris.setBatch(cdn == null ? null : cdn.getBatch());
		ris.setClientDeliveryNoteNumber(cdn == null ? null : Long.valueOf(cdn.getNoteNumber()));
		ris.setClientDeliveryNoteLine(cdnl);
		pdResidentialItemScan.create(tr, ris);
	}

	/**
	 * A method to assign product.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uiID
	 *            < long >
	 * @param productID
	 *            < long >
	 * @param sizeDefinitionID
	 *            < long >
	 * @param finMethID
	 *            < long >
	 * @param wpID
	 *            < long >
	 * @param colorID
	 *            < long >
	 * @throws ServerArchipelException
	 */
	
	public void assignProduct(Transaction tr, long uiID, long productID, long sizeDefinitionID, long finMethID,
			long wpID, long colorID) throws ServerArchipelException {
		// Creates the product record of an item that had none: status UR/10 with assign date
		// today, the given product, size and finishing method, and washing process and color only
		// when not -1. Logged under transaction type code "34".
		Date today;
		Timestamp now;
		UniqueResidentialItemProduct urip;

		today = new Date(System.currentTimeMillis());
		now = new Timestamp(System.currentTimeMillis());

		urip = new UniqueResidentialItemProduct(uiID);
		pdUniqueResidentialItem.loadInfo(tr, urip);
		// The item row is locked before its status changes.
		pdUniqueResidentialItem.lockAndGetUpdateInfo(tr, urip);
		urip.setClient(pdClient.getClientByID(tr, urip.getClient().getID()));

		// assignment of item
		urip.setLastChangeDate(today);
		urip.setLastStatus(urip.getStatus());
		urip.setStatus(new Status(AppServer.getInstance().getStatusID("UR", "10", session
				.getLocale())));
		urip.setStatusChangeDate(now);
		urip.setAssignDate(today);
		pdUniqueResidentialItem.storeInfo(tr, urip);

		urip.setProduct(new Product(productID));
		urip.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		urip.setFinishingMethod(new FinishingMethod(finMethID));
		if (wpID != -1) {
			urip.setSpecificWashingProcess(new WashingProcess(wpID));
		}
		if (colorID != -1) {
			urip.setSpecificColor(new Color(colorID));
		}
		pdUniqueResidentialItemProduct.create(tr, urip);

		// log the scan
		ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(), urip, null, new TransactionType(
				AppServer.getInstance().getTransactionTypeID("34", session.getLocale())));
		pdResidentialItemScan.create(tr, ris);
	} // assignProduct

	/**
	 * A method to generate label.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param labelPrinterID
	 *            < long >
	 * @param clientID
	 *            < long >
	 * @param productID
	 *            < long >
	 * @param sizeDefinitionID
	 *            < long >
	 * @param finMethID
	 *            < long >
	 * @param washProcessID
	 *            < long >
	 * @param colorID
	 *            < long >
	 * @param cdnID
	 *            < long >
	 * @param userSaysToInvoice
	 *            < boolean >
	 * @param IDCode
	 *            < String >
	 * @param dialogType
	 *            < int >
	 * @return <ArrayList>
	 * @throws Exception
	 */
	
	public ArrayList generateLabel(Transaction tr, long labelPrinterID, long clientID, long productID,
			long sizeDefinitionID, long finMethID, long washProcessID, long colorID, long cdnID,
			boolean userSaysToInvoice, String IDCode, int dialogType) throws Exception {
		// Creates a new item for the client with sequence number 1, status UR/10 and the given
		// product data. The returned list holds its primary id and, only when a new code was
		// generated here, the result of creating its printer queue record.
		int stayNr;
		Date today;
		Timestamp now;
		Client client;
		UniqueResidentialItemProduct urip;
		CustomerResidentialSettings crs;
		ArrayList IDCodeAndPrintQueue;

		today = new Date(System.currentTimeMillis());
		now = new Timestamp(System.currentTimeMillis());

		client = pdClient.getClientByID(tr, clientID);

		urip = new UniqueResidentialItemProduct();
		urip.setBusinessunit(session.getCurrentBusinessUnit());

		if (IDCode == null) {
			urip.setPrimaryid(scanService.generateIdCode(tr, 5));
		} else {
			urip.setPrimaryid(IDCode);
		}
		urip.setSequenceNumber(1);
		urip.setClient(client);
		urip.setPrintDate(today);
		urip.setStatus(new Status(AppServer.getInstance().getStatusID("UR", "10", session
				.getLocale())));
		urip.setStatusChangeDate(now);
		urip.setLastStatus(null);
		// An existing code scanned in dialog type 20 starts in stay 60; every other new item
		// starts in stay 90.
		stayNr = (dialogType == 20 && IDCode != null ? 60 : 90);

		urip.setStay(new Stay(AppServer.getInstance().getStayID(5, stayNr, session.getLocale())));

		urip.setLastStayDate(now);
		urip.setLastStay(null);
		urip.setLastChangeDate(today);
		urip.setProduct(new Product(productID));
		urip.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		urip.setFinishingMethod(new FinishingMethod(finMethID));

		if (washProcessID != -1) {
			urip.setSpecificWashingProcess(new WashingProcess(washProcessID));
		}

		if (colorID != -1) {
			urip.setSpecificColor(new Color(colorID));
		}

		urip.setAssignDate(today);

		pdUniqueResidentialItem.create(tr, urip);

		IDCodeAndPrintQueue = new ArrayList();
		IDCodeAndPrintQueue.add(urip.getPrimaryid());

		// The label layout comes from the customer's residential settings; a supplied ID code gets
		// no print record.
		if (IDCode == null) {
			crs = new CustomerResidentialSettings(client.getCustomer().getID());
			pdCustomerResidentialSettings.loadInfo(tr, crs);
			// create the corresponding record in the ResidentialPrinterQueue
			IDCodeAndPrintQueue.add(applicationAccessService.createResidentialPrinterQueueRecord(tr, urip,
					labelPrinterID, crs.getLabelLayout().getID(), cdnID, 1, false, userSaysToInvoice, true));
		}
		return IDCodeAndPrintQueue;
	} // generateLabelResidentialItem

	// ///////////////////////
	//
	// PRODUCTION INFO
	//
	// ///////////////////////

	/**
	 * A method to update client delivery note line for production info. It
	 * just updates the product/size/finmeth itself when originally scanned
	 * in/out or splits it correctly.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param cdl
	 *            < ClientDeliveryNoteLine >
	 * @param np
	 *            < Product >
	 * @param newSizeDefinition
	 *            < SizeDefinition>
	 * @param newFinishingMethod
	 *            < FinishingMethod >
	 * @param scanIN
	 *            < boolean >
	 * @param outscan
	 *            < boolean >
	 * @return < ClientDeliveryNoteLine >
	 * @throws ServerArchipelException
	 */
	
	public ClientDeliveryNoteLine updateClientDeliveryNoteLineForProductionInfo(Transaction tr,
			ClientDeliveryNoteLine cdl, Product np, SizeDefinition newSizeDefinition,
			FinishingMethod newFinishingMethod, boolean scanIN, boolean outscan) throws ServerArchipelException {
		// Moves one item's count on a note line to another product, size and finishing method. A
		// closed note gives null. A line holding only this one item, with no target line, is
		// changed in place and null returned. Otherwise the old line loses one and the target line
		// gains one or is created, and the target line is returned.
		ClientDeliveryNoteLine newCdl;
		boolean sameLine;

		// return null if the clientdelnot is already closed!
		if (cdl.getClientDeliveryNote().getClosingDate() != null) {
			return null;
		}

		// append it to an existing line or create a new one?
		newCdl = pdClientDeliveryNoteLine.getClientDeliveryNoteLine(tr, cdl.getClientDeliveryNote().getID(),
				np.getID(), newSizeDefinition.getID(), newFinishingMethod.getID());

		// if the old line before had qty's for additional items
		// split it out off the existing line
		sameLine = (cdl.getQtyCountedIn() == 0 && cdl.getQtyCountedOut() == 0);

		// Example: an inscan line with 1 scanned in, 0 scanned out and no counted quantities is
		// changed in place; a line with 3 scanned in drops to 2 and the item goes to another line.
		if (scanIN) {
			sameLine = (cdl.getQtyScannedIn() == 1 && cdl.getQtyScannedOut() == 0 && sameLine);
		} else {
			sameLine = (cdl.getQtyScannedOut() == 1 && cdl.getQtyScannedIn() == 0 && sameLine);
		}

		sameLine = sameLine && newCdl == null;

		// if the cdl is the same as the old one (Qty = 1) and there is no
		// 'newCdl'
		// --> only update the information on the start cdl (maybe a rename
		// action)
		if (sameLine) {
			cdl.setProduct(np);
			cdl.setSizeDefinition(newSizeDefinition);
			cdl.setFinishingMethod(newFinishingMethod);

			pdClientDeliveryNoteLine.store(tr, cdl);

			return null;
		}

		// scanned in?
		// ok, reduce the old line by one
		if (scanIN) {
			if (cdl.getQtyScannedIn() > 0) {

				cdl.setQtyScannedIn(cdl.getQtyScannedIn() - 1);
				pdClientDeliveryNoteLine.store(tr, cdl);
			}
		} else {
			if (cdl.getQtyScannedOut() > 0) {

				cdl.setQtyScannedOut(cdl.getQtyScannedOut() - 1);
				pdClientDeliveryNoteLine.store(tr, cdl);
			}
		}

		// already available?
		// which line has been found? rescan or outscan?
		if (newCdl != null) {
			pdClientDeliveryNote.loadInfo(tr, newCdl.getClientDeliveryNote());
			pdBatch.load(tr, newCdl.getClientDeliveryNote().getBatch());

			// increase the existing CDL
			if (outscan && !scanIN) {
				// The target line is counted as scanned out only for the outscan line of an
				// outscan change; every other case counts it as scanned in.
				newCdl.setQtyScannedOut(newCdl.getQtyScannedOut() + 1);
			} else {
				newCdl.setQtyScannedIn(newCdl.getQtyScannedIn() + 1);
			}
			pdClientDeliveryNoteLine.store(tr, newCdl);
		} else {
			// A new target line copies the old one with id -1, gets one item in the right column,
			// zero counted quantities, and its own invoice unit and self payment.
			newCdl = (ClientDeliveryNoteLine) cdl.makeCopy();
			pdClientDeliveryNoteLine.loadInfo(tr, newCdl);
			pdClientDeliveryNote.loadInfo(tr, newCdl.getClientDeliveryNote());
			pdBatch.load(tr, newCdl.getClientDeliveryNote().getBatch());

			newCdl.setID(-1);
			newCdl.setProduct(np);
			newCdl.setSizeDefinition(newSizeDefinition);
			newCdl.setFinishingMethod(newFinishingMethod);

			if (outscan && !scanIN) {
				newCdl.setQtyScannedIn(0);
				newCdl.setQtyScannedOut(1);
			} else {
				newCdl.setQtyScannedIn(1);
				newCdl.setQtyScannedOut(0);
			}
			newCdl.setQtyCountedIn(0);
			newCdl.setQtyCountedOut(0);
			newCdl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(tr, newCdl.getClientDeliveryNote()
					.getCustomer().getID(), np.getID()));

			// self payment
			updateSelfPaymentOnClientDeliveryNoteLine(tr, newCdl, newCdl.getClientDeliveryNote().getCustomer().getID(),
					newCdl.getClientDeliveryNote().getClient().getID());
			pdClientDeliveryNoteLine.create(tr, newCdl);
		}

		return newCdl;
	} // updateClientDelNoteLineForProdInfo

	// wrapper for the method below
	/**
	 * A method to update production info for residential item.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uniqueResidentialItem_ID
	 *            < long >
	 * @param np
	 *            < Product >
	 * @param newSizeDefinition
	 *            < SizeDefinition>
	 * @param newFinishingMethod
	 *            < FinishingMethod >
	 * @return < ClientDeliveryNoteLine >
	 * @throws ServerArchipelException
	 */

	public ClientDeliveryNoteLine updateProductionInfoForResidentialItem(Transaction tr, long uniqueResidentialItem_ID,
			Product np, SizeDefinition newSizeDefinition, FinishingMethod newFinishingMethod)
			throws ServerArchipelException {
		return updateProductionInfoForResidentialItem(tr, uniqueResidentialItem_ID, np, newSizeDefinition,
				newFinishingMethod, false);
	} // updateItemInformationForResidentialItem(2)

	/**
	 * A method to updated production information for residential item.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uniqueResidentialItem_ID
	 *            < long >
	 * @param np
	 *            < Product >
	 * @param newSizeDefinition
	 *            < SizeDefinition >
	 * @param newFinishingMethod
	 *            < FinishingMethod >
	 * @param outscan
	 *            < boolean >
	 * @return < ClientDeliveryNoteLine >
	 * @throws ServerArchipelException
	 */

	public ClientDeliveryNoteLine updateProductionInfoForResidentialItem(Transaction tr, long uniqueResidentialItem_ID,
			Product np, SizeDefinition newSizeDefinition, FinishingMethod newFinishingMethod, boolean outscan)
			throws ServerArchipelException {
		// Applies a product change to both the inscan and outscan lines of the item's line scan. A
		// line scan is rewritten with the new line when there was a split or move, and an old line
		// left with all quantities 0 is removed. The log records pointing at the old line are
		// updated. The result is the last new line, else the inscan line, else the outscan line,
		// or null without production information.
		ClientDeliveryNoteLineScan oldcds;

		ClientDeliveryNoteLine cdi;
		ClientDeliveryNoteLine cdo;
		ClientDeliveryNoteLine newCdl;
		ClientDeliveryNoteLineScan cds;
		String primaryID;

		oldcds = pdUniqueResidentialItem.getProductionInformation(tr, uniqueResidentialItem_ID);
		newCdl = null;
		cds = null;

		if (oldcds != null) {
			primaryID = (oldcds.getUniqueResidentialItem() != null ? oldcds.getUniqueResidentialItem().getPrimaryid()
					: null);

			// scanned in?
			cdi = oldcds.getInscanClientDeliveryNoteLine();
			if (cdi != null) {

				pdClientDeliveryNoteLine.loadInfo(tr, cdi);
				pdClientDeliveryNote.loadInfo(tr, cdi.getClientDeliveryNote());
				pdBatch.load(tr, cdi.getClientDeliveryNote().getBatch());
				// Inscan side: the line loses or renames one scanned-in item.
				newCdl = updateClientDeliveryNoteLineForProductionInfo(tr, cdi, np, newSizeDefinition,
						newFinishingMethod, true, outscan);

				// if there was a split or modification
				if (newCdl != null) {
					cds = (ClientDeliveryNoteLineScan) oldcds.makeCopy();
					pdClientDeliveryNoteLineScan.loadInfo(tr, cds);
					cds.setInscanClientDeliveryNoteLine(newCdl);
					cds.setDelayed(false);
					cds.setInscanTimestamp(new Timestamp(System.currentTimeMillis()));
					pdClientDeliveryNoteLineScan.store(tr, cds);

					// does the oldcdl need to be eliminated?
					if (cdi.getQtyScannedIn() == 0 && cdi.getQtyScannedOut() == 0 && cdi.getQtyCountedIn() == 0
							&& cdi.getQtyCountedOut() == 0) {
						pdClientDeliveryNoteLine.remove(tr, cdi.getID());
					}
				}

				// also update the client delivery note line inside the logged
				// scan
				pdResidentialItemScan.updateResidentialItemScanClientDeliveryNoteLine(tr, cdi.getID(), primaryID);
			}

			// scanned out?
			cdo = oldcds.getOutscanClientDeliveryNoteLine();
			if (cdo != null) {
				pdClientDeliveryNoteLine.loadInfo(tr, cdo);
				pdClientDeliveryNote.loadInfo(tr, cdo.getClientDeliveryNote());
				pdBatch.load(tr, cdo.getClientDeliveryNote().getBatch());
				// split or modify the cdl...
				newCdl = updateClientDeliveryNoteLineForProductionInfo(tr, cdo, np, newSizeDefinition,
						newFinishingMethod, false, true);

				// if there was a split or a modification
				if (newCdl != null) {
					cds = (ClientDeliveryNoteLineScan) oldcds.makeCopy();
					pdClientDeliveryNoteLineScan.loadInfo(tr, cds);
					cds.setOutscanClientDeliveryNoteLine(newCdl);
					cds.setDelayed(false);
					cds.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));
					pdClientDeliveryNoteLineScan.store(tr, cds);

					// does the oldcdl need to be eliminated?
					if (cdo.getQtyScannedIn() == 0 && cdo.getQtyScannedOut() == 0 && cdo.getQtyCountedIn() == 0
							&& cdo.getQtyCountedOut() == 0) {
						pdClientDeliveryNoteLine.remove(tr, cdo.getID());
					}
				}

				// also update the client delivery note line inside the logged
				// scan
				pdResidentialItemScan.updateResidentialItemScanClientDeliveryNoteLine(tr, cdo.getID(), primaryID);
			}

			return (newCdl != null ? newCdl : (cdi != null ? cdi : cdo));
		}

		return null;
	} // updateProductionInfoForResidentialItem(3)

	// //////////////////////
	//
	// SORT DEVICES
	//
	// //////////////////////

	/**
	 * A method to check export path for LTXSort. Bit 1 is set when the path
	 * exists, bit 2 when it contains files.
	 * 
	 * @param path
	 *            < String >
	 * @return < byte >
	 * @throws ServerArchipelException
	 */
	
	public byte checkExportPathForLCTSort(String path) throws ServerArchipelException {
		byte result;
		try {
			// Result bits: 0 for an empty or missing path, 1 for an existing path, 3 for an
			// existing path that contains entries.
			result = 0;
			File file = new File(path);

			if (!path.equals("")) {

				if (file.exists()) {
					result |= 1;

					if (hasFiles(file)) {
						result |= 2;
					}

				}
			}

		} catch (Exception e) {

			// Any failure is rethrown as ServerArchipelException with the original message.
			throw new ServerArchipelException(e.getMessage());

		}
		return result;
	}

	/**
	 * A method to check if file is empty or has files in it.
	 * 
	 * @param parent
	 *            < File >
	 * @return < boolean >
	 */
	
	public boolean hasFiles(File parent) {
		if (parent == null) {
			return false;
		}

		else {
			// false for null, for a path that is not a listable directory, and for an empty one.
			if (parent.listFiles() != null) {

				if (parent.listFiles() != null && parent.listFiles().length > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	} // hasFiles

	/**
	 * A method to delete files from the file export directory.
	 * 
	 * @param parent
	 *            < File >
	 */

	public void deleteFiles(File parent) {
		try {
			// Deletes each entry directly under parent; results of the single deletes are not
			// checked, and any exception, including a null listing, is only logged.
			File[] lf = parent.listFiles();

			if (lf.length > 0) {
				boolean b = false;
				for (int i = 0; i < lf.length; i++) {
					b = lf[i].delete();

				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}

	/**
	 * A method to write a file with scan information gotten from the sort
	 * device.
	 */

	public void exportLCTSort(URIScanInfo uisi, String path, String charset) throws ServerArchipelException {

		File f = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		try {
			// The file name is the time as HHmmssSS; SS prints at least two digits, so
			// milliseconds such as 123 give nine characters, and the substring keeps the first
			// eight.
			SimpleDateFormat sdfLogAndExportFile = new SimpleDateFormat("HHmmssSS");
			String timeMask = sdfLogAndExportFile.format(Calendar.getInstance().getTime());
			timeMask = timeMask.substring(0, 8);

			f = new File(new File(path), timeMask + ".txt");

			// A file of the same name written in the same time slot is overwritten, because
			// FileOutputStream truncates it.
			fos = new FileOutputStream(f);
			osw = new OutputStreamWriter(fos, charset);

			// write to file
			osw.write("P" + "\r\n");
			// One CRLF-terminated line per field in a fixed order after the leading "P"; fields
			// without a null check are written as the text "null" when empty, while the product
			// group, product and size fields write an empty line instead.
			osw.write(uisi.getUriPrimaryID() + "\r\n");

			osw.write(uisi.getCustomerNumber() + "" + "\r\n");
			osw.write(uisi.getCustomerName() + "" + "\r\n");
			osw.write(uisi.getCustomerAddressStreet() + "" + "\r\n");
			osw.write(uisi.getCustomerAddressZIP() + "" + "\r\n");
			osw.write(uisi.getCustomerAddressCity() + "" + "\r\n");

			osw.write(uisi.getDepartmentNo() + "" + "\r\n");
			osw.write(uisi.getDepartmentDescription() + "" + "\r\n");

			osw.write(uisi.getClientNumber() + "" + "\r\n");
			osw.write(uisi.getClientName() + "" + "\r\n");
			osw.write(uisi.getRoomNo() + "" + "\r\n");

			osw.write((uisi.getProductGroupCode() != null ? uisi.getProductGroupCode() : "") + "" + "\r\n");
			osw.write((uisi.getProductGroupDescription() != null ? uisi.getProductGroupDescription() : "") + "" + "\r\n");
			osw.write((uisi.getProductCode() != null ? uisi.getProductCode() : "") + "" + "\r\n");
			osw.write((uisi.getProductDescription() != null ? uisi.getProductDescription() : "") + "" + "\r\n");
			osw.write((uisi.getSizeCode() != null ? uisi.getSizeCode() : "") + "" + "\r\n");

		} catch (FileNotFoundException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			// A missing directory or unwritable file is rethrown; other write errors are only
			// logged and the partial file is kept.
			throw new ServerArchipelException(e.getMessage());

		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			// The writer is closed before its underlying stream; errors on close are only logged.
			try {
				if (osw != null) {
					osw.close();
				}

				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");

			}
		}

	}

	/**
	 * A method to cancel the scan made from a sort device without affecting
	 * inscan.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param uriID
	 *            < long >
	 * @throws ServerArchipelException
	 */
	
	public void cancelSortDeviceScan(Transaction tr, long uriID) throws ServerArchipelException {

		// Reverts a sort device outscan: the line scan loses its outscan half or is removed, the
		// scanned-out count of its line drops by one (removing a line left with all quantities 0),
		// the item returns to its last stay with one wash less, and the latest scan log record of
		// the item is deleted. Any failure is only logged.
		UniqueResidentialItem uri;
		ClientDeliveryNoteLineScan cdls;
		Timestamp time;
		

		try {

			uri = new UniqueResidentialItemProduct(uriID);
			pdUniqueResidentialItem.loadInfo(tr, uri);

			cdls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScanForSortDeviceScan(tr, uriID);
			if (cdls != null) {
				// A line scan without an inscan line came from the sort device alone and is
				// removed; otherwise only its outscan half is cleared, so the inscan is kept.
				if (cdls.getInscanClientDeliveryNoteLine() == null) {
					pdClientDeliveryNoteLineScan.remove(cdls.getID());

				} else {
					cdls.setOutscanTimestamp(null);
					cdls.setOutscanClientDeliveryNoteLine(null);
					pdClientDeliveryNoteLineScan.store(tr, cdls);

				}
			}

			// The inscan line is decremented when present, otherwise the outscan line; counts
			// never go below 0.
			if (cdls != null && cdls.getInscanClientDeliveryNoteLine() != null) {
				cdls.getInscanClientDeliveryNoteLine().setQtyScannedOut(
						cdls.getInscanClientDeliveryNoteLine().getQtyScannedOut() > 0 ? cdls
								.getInscanClientDeliveryNoteLine().getQtyScannedOut() - 1 : 0);

				if (cdls.getInscanClientDeliveryNoteLine().getQtyCountedIn() == 0
						&& cdls.getInscanClientDeliveryNoteLine().getQtyCountedOut() == 0
						&& cdls.getInscanClientDeliveryNoteLine().getQtyScannedIn() == 0
						&& cdls.getInscanClientDeliveryNoteLine().getQtyScannedOut() == 0) {
					pdClientDeliveryNoteLine.remove(tr, cdls.getInscanClientDeliveryNoteLine());

				} else {
					// Only the QTYSCANNEDOUT column is written, leaving the line's other columns
					// as stored.
					pdClientDeliveryNote.updateColumn(tr, "CLIENTDELIVERYNOTELINE", "CLIENTDELIVERYNOTELINE_ID", cdls
							.getInscanClientDeliveryNoteLine().getID(), "QTYSCANNEDOUT", cdls
							.getInscanClientDeliveryNoteLine().getQtyScannedOut(), 2);

				}
			} else if (cdls != null && cdls.getOutscanClientDeliveryNoteLine() != null) {
				cdls.getOutscanClientDeliveryNoteLine().setQtyScannedOut(
						cdls.getOutscanClientDeliveryNoteLine().getQtyScannedOut() > 0 ? cdls
								.getOutscanClientDeliveryNoteLine().getQtyScannedOut() - 1 : 0);

				if (cdls.getOutscanClientDeliveryNoteLine().getQtyCountedIn() == 0
						&& cdls.getOutscanClientDeliveryNoteLine().getQtyCountedOut() == 0
						&& cdls.getOutscanClientDeliveryNoteLine().getQtyScannedIn() == 0
						&& cdls.getOutscanClientDeliveryNoteLine().getQtyScannedOut() == 0) {
					pdClientDeliveryNoteLine.remove(tr, cdls.getOutscanClientDeliveryNoteLine());

				} else {
					pdClientDeliveryNote.updateColumn(tr, "CLIENTDELIVERYNOTELINE", "CLIENTDELIVERYNOTELINE_ID", cdls
							.getOutscanClientDeliveryNoteLine().getID(), "QTYSCANNEDOUT", cdls
							.getOutscanClientDeliveryNoteLine().getQtyScannedOut(), 2);

				}
			}

			uri.setStay(uri.getLastStay());
			// The wash count drops by one but never below 0.
			uri.setNumberOfWashes(uri.getNumberOfWashes() > 0 ? uri.getNumberOfWashes() - 1 : 0);
			pdUniqueResidentialItem.storeInfo(tr, uri);

			ResidentialItemScan residentialItemScan = null;
			// The log record matched by business unit, primary id and the item's last scan date is
			// deleted.
			time = pdResidentialItemScan.getLastResidentialItemScanDate(tr, uri.getID());
			long residentialItemScanID = pdResidentialItemScan.getResidentialItemScanDate(tr, session
					.getCurrentBusinessUnit().getID(), uri.getPrimaryid(), time);
			if (residentialItemScanID > 0) {
				residentialItemScan = new ResidentialItemScan(residentialItemScanID);
				pdResidentialItemScan.remove(tr, residentialItemScan.getID());
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}

	/**
	 * A method to get URI info for INSCAN.
	 * 
	 * @param tr
	 *            < Transaction >
	 * @param idCode
	 *            < String >
	 * @return < URIScanInfo >
	 * @throws ServerArchipelException
	 */
	
	public URIScanInfo getURIforINSCAN(Transaction tr, String idCode) throws ServerArchipelException {
		// Light lookup for inscan: the same unknown-code handling as presort, then only client,
		// customer, presort number and batch information are filled, with none of the inscan
		// checks.
		long id;
		UniqueResidentialItem uri;
		URIScanInfo uisi;

		// check if the item exists already
		id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode);
		if (id == -1) {
			id = pdUniqueResidentialItem.getUniqueResidentialItemID(tr, idCode, false, true, true);
			if (id != -1) {
				throw new ServerArchipelException(res.getString("IDCode_belongs_diff_BU"));
			}
			id = pdRaggedResidentialItem.getRaggedResidentialItemID(tr, idCode);
			if (id != -1) {
				throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
			}
			int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
			if (addUnknownUniqueItem != 2) {
				throw new ServerArchipelException(res.getString("IDCodeNotFound"));
			} else {
				throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
			}
		}

		// load it
		uri = new UniqueResidentialItem(id);
		pdUniqueResidentialItem.loadInfo(tr, uri);

		Client client = pdClient.getClientByID(tr, uri.getClient().getID());
		uri.setClient(client);

		// fill the scan info
		uisi = new URIScanInfo();
		uisi.setId(uri.getID());
		uisi.setUriPrimaryID(uri.getPrimaryid());
		pdUniqueResidentialItem.loadBatchInfo(tr, uisi);

		uisi.setClientID(uri.getClient().getID());
		uisi.setClientNumber(uri.getClient().getClientNumber());
		uisi.setClientName(uri.getClient().getName());
		uisi.setClientPresortNumber(uri.getClient().getPresortNumber());

		uisi.setCustomerID(uri.getClient().getCustomer().getID());
		uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
		uisi.setCustomerName(uri.getClient().getCustomer().getName());

		return uisi;
	} // getURIforINSCAN

}
