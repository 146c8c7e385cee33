/*
 * Carries the shared state of an invoice run and the messaging its subclasses use. The constructor
 * copies the plant's module flags and one setting; initializeGeneralData checks the business unit
 * and clears the first-draft marker before customers are processed. For each customer,
 * checkInfoAndProcessCustomer or its correction variant rejects a missing customer or unit, asks
 * InvoiceCalculation for drafts and hands them to keepDrafts, which stores, collects and reports
 * them. Messages reach the progress listener, the run's log and log4j together.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.billing.IPDActivityPerInvoice;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Base of the invoice runs: the state of a run per business unit, its log files, and the
 * per-customer processing that hands the invoice calculation its input and stores the drafts it
 * returns.
 */
public class InvoiceGenerator extends MethodObject {
	private static final Logger logger = Logger.getLogger(InvoiceGenerator.class);

	/**
	 * Protected and not final, so each instance holds its own copy that a subclass can reassign.
	 */
	protected String NOT_CLOSED_BATCHES_FILE_NAME = "NotClosedBatches";
	protected String NOT_INVOICED_ACTIVITTIES_FILE_NAME = "NotInvoicedActivities";

	/**
	 * Kept from the constructor; locale, current business unit and plant are all read through it.
	 */
	protected Session session;
	protected ABSResourceBundle res;

	protected IPDPlantProcess pdPlantProcess;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceFrequency pdInvoiceFrequency;
	protected IPDActivityPerInvoice pdActivityPerInvoice;

	protected SQInCirculationStatements pdSQItemInCirculation = new SQInCirculationStatements("ITEMS");
	protected SQInCirculationStatements pdSQMatInCirculation = new SQInCirculationStatements("MATS");
	protected SQInCirculationStatements pdSQSetInCirculation = new SQInCirculationStatements("SETS");

	/**
	 * Only hasPWBBasis, hasInvoicePerActivity, hasModuleCorrectionsInvoicesInAdvance and
	 * checkInvoicedBU are set in this class, once in the constructor; the other three stay false
	 * unless a subclass sets them.
	 */
	protected boolean hasPWBBasis;
	protected boolean checkInvoicedBU;
	protected boolean hasModuleCorrectionsInvoicesInAdvance;
	protected boolean hasInvoicePerActivity;
	protected boolean isRunFromInvoiceJob;
	protected boolean useReferenceSQItems;
	protected boolean useReferenceSQMats;

	/**
	 * Running counts across customers; this class only increments noOfNotProcessedNotes, and
	 * initializeGeneralData resets none of them.
	 */
	protected int noOfMissingPrices;
	protected int noOfNotProcessedNotes;
	protected int noOfNotClosedBatches;

	/**
	 * Gets every draft kept, whether stored or not, and is never emptied in this class.
	 */
	protected ArrayList invoiceCreated = new ArrayList();
	protected InvoiceFinalization invoiceFinalization;
	/**
	 * The first draft kept since initializeGeneralData last ran; null before any.
	 */
	protected InvoiceHeader firstInvoiceCreated;
	protected HashSet activitiesNotInvoiced;

	/**
	 * Reads the plant of the session's current business unit at once, so that unit and its plant
	 * must exist before construction, unlike initializeGeneralData, which checks for them.
	 */
	public InvoiceGenerator(Session session) throws ServerArchipelException {
		this.session = session;
		res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", session.getLocale());
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		AppServer appServer = AppServer.getInstance();
		hasPWBBasis = appServer.hasModule(plant.getCode(), "PWB");
		hasInvoicePerActivity = appServer.hasModule(plant.getCode(), "INVOICEPERACTIVITY");
		hasModuleCorrectionsInvoicesInAdvance = appServer.hasModule(plant.getCode(), "CORRECTIONSINVOICESINADVANCE");
		checkInvoicedBU = appServer.getBooleanSettingValue(plant, "CHECKINVOICEDBU");
	}

	/**
	 * The file that the log made by createNewLogFileForInvoiceJob with the same arguments writes.
	 */
	public File createLogFileForInvoiceJob(String logDir, String invoiceJobCode, String logName, String buCode,
			Timestamp startTimestamp) {
		// Folder, process name and timestamp text come from the same helpers that
		// createNewLogFileForInvoiceJob uses: job INV, log Errors and unit BU1 give
		// INV_Errors_BU1_ followed by the 14-digit start time and .log.
		return new File(getLogFolder(logDir), getLogProcessName(invoiceJobCode, logName, buCode) + "_"
				+ formatLogTimestamp(startTimestamp) + ".log");
	}

	/**
	 * A log in the invoice job log folder (the general log folder when none is set), named after
	 * the job, the log and the business unit, with the run's start time.
	 */
	public ScheduledProcessLogFile createNewLogFileForInvoiceJob(String logDir, String invoiceJobCode, String logName,
			String buCode, Timestamp startTimestamp, long absLogProcessJobID) {
		// -1 stays when reading the setting fails; the failure is only logged and the log object
		// is still built.
		int logDestination = -1;
		try {
			logDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_writing_log"));
		}
		return new ScheduledProcessLogFile(getLogProcessName(invoiceJobCode, logName, buCode),
				formatLogTimestamp(startTimestamp), absLogProcessJobID, logDestination, getLogFolder(logDir));
	}

	private static String getLogFolder(String logDir) {
		// A blank or whitespace-only logDir falls back to the general log folder; a non-blank one
		// is used as given, untrimmed.
		return logDir != null && logDir.trim().length() > 0 ? logDir : ABSFolders.getInstance().getLogFolder();
	}

	private static String getLogProcessName(String invoiceJobCode, String logName, String buCode) {
		// A null or empty buCode drops the unit part, so INV, Errors and null give INV_Errors; a
		// null job code or log name becomes the text null.
		return invoiceJobCode + "_" + logName + (buCode != null && buCode.length() > 0 ? "_" + buCode : "");
	}

	private static String formatLogTimestamp(Timestamp timestamp) {
		// A null timestamp means now; the 24-hour, fixed 14-digit pattern in the default time zone
		// keeps names of one process sortable by start time.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(
				timestamp != null ? timestamp : new Timestamp(System.currentTimeMillis()));
	}

	protected void initLogMissingPricesInvoiceJob(ScheduledProcessLogFile log) {
		addToLog(log, res.getString("Header_missing_prices"), 3);
	}

	protected void initLogNotProcessedNotes(ScheduledProcessLogFile log) {
		addToLog(log, res.getString("Header_not_processed"), 3);
	}

	protected void initLogNotClosedBatches(ScheduledProcessLogFile log) {
		addToLog(log, res.getString("Header_not_closed_batches"), 3);
	}

	/**
	 * Starts a run for the session's business unit: clears the results of an earlier run. False,
	 * with a warning, when the session has no business unit with a plant.
	 */
	protected boolean initializeGeneralData(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log,
			Transaction trans, boolean manualRun) throws ServerArchipelException {
		BusinessUnit bu = session.getCurrentBusinessUnit();
		// No unit or plant gives false before any field is touched; the warning still reaches log
		// when it is non-null.
		if (bu == null || bu.getPlant() == null) {
			showWarningMessage(proxyPL, log, res.getString("No_business_unit"));
			return false;
		}
		// Only replaced when null, so drafts kept by an earlier run on the same object stay in
		// invoiceCreated.
		if (invoiceCreated == null) {
			invoiceCreated = new ArrayList();
		}
		// Cleared so keepDrafts records the first draft of this run.
		firstInvoiceCreated = null;
		showMessage(proxyPL, log, res.getString("Business_Unit") + ": " + bu.getCode()
				+ (manualRun ? "" : " (" + res.getString("Invoice_job") + ")"));
		return true;
	}

	/**
	 * The earliest cut-off date of the customer's activities, or null when none has one.
	 */
	protected Date calculateMinInvoicedTillDate(ArrayList customerActivities) {
		Date min = null;
		if (customerActivities != null) {
			for (Iterator it = customerActivities.iterator(); it.hasNext();) {
				// Elements must be CustomerActivities or the cast fails; null cut-offs are
				// skipped, so cut-offs D2, null and D1, with D1 earlier, give D1 as a new
				// java.sql.Date.
				java.util.Date cutOff = ((CustomerActivities) it.next()).getCutOffDate();
				if (cutOff != null && (min == null || cutOff.before(min))) {
					min = new Date(cutOff.getTime());
				}
			}
		}
		return min;
	}

	protected void actionsAfterSwitchingCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log,
			Customer customer) {
		showMessage(proxyPL, log, res.getString("Customer") + ": " + customer.getNumber() + " " + customer.getName());
	}

	/**
	 * Hands the customer and period to the invoice calculation and keeps the drafts it returns:
	 * stored unless this is a simulation that keeps no test invoices, and added to invoiceCreated.
	 * customerActivities is null or [Boolean, list of CustomerActivities].
	 */
	protected void checkInfoAndProcessCustomer(ProxyCallbackProgressListener proxyPL, Transaction trans,
			Customer customer, BusinessUnit businessUnit, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate,
			Cluster cluster, InvoiceFrequency invoiceFrequency, Date fromDateInAdvance, Date toDateInAdvance,
			ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,
			ScheduledProcessLogFile logNotProcessedNotes, boolean manualRun, boolean allDeliveryPoints,
			int residentialServices, boolean includeRent, long minCustomerNumber, long maxCustomerNumber,
			boolean includeCharges, boolean simulationJob, ArrayList customerActivities, ArrayList onlyActivities,
			boolean usePrevSQ, boolean storeTestInvoices, boolean generateRevenueInvoices, boolean onlyRevenue,
			boolean closeActivitiesForPeriod, ScheduledProcessLogFile logNotInvoicedActivities,
			ScheduledProcessLogFile logNotClosedBatches, ArrayList onlyProducts, ArrayList onlyDepartments,
			ArrayList onlyCostCenters, ArrayList onlyDeliveryPoints, ArrayList onlyInvoiceLineTypes,
			boolean recalculate, boolean customerChanged) throws ServerArchipelException {
		// A null customer or business unit ends here, counted as one not-processed note.
		if (!checkCustomerInfo(proxyPL, customer, businessUnit, logNotProcessedNotes)) {
			return;
		}
		// keepDrafts calls isEmpty on this list, so the calculation must return a list, empty when
		// there is nothing to invoice.
		ArrayList drafts = InvoiceCalculation.calculateInvoices(trans, customer, businessUnit, cutOffDate, fromDate, toDate,
				invoiceDate, cluster, invoiceFrequency, fromDateInAdvance, toDateInAdvance, minCustomerNumber,
				maxCustomerNumber, customerActivities, generateRevenueInvoices);
		keepDrafts(proxyPL, trans, customer, drafts, simulationJob, storeTestInvoices, logProcessing, logNotProcessedNotes);
	}

	protected void checkInfoAndProcessCustomerForCorrectionInvoice(ProxyCallbackProgressListener proxyPL,
			Transaction trans, Customer customer, BusinessUnit businessUnit, Date invoiceDate, Cluster cluster,
			ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,
			ScheduledProcessLogFile logNotProcessedNotes, boolean manualRun, boolean allDeliveryPoints,
			int residentialServices, boolean includeRent, long minCustomerNumber, long maxCustomerNumber,
			boolean includeCharges, boolean generateCreditInvoice, boolean simulationJob, ArrayList activities,
			boolean storeTestInvoices) throws ServerArchipelException {
		if (!checkCustomerInfo(proxyPL, customer, businessUnit, logNotProcessedNotes)) {
			return;
		}
		// Same check and keeping as the regular path; only the calculation differs, receiving the
		// credit flag and the activities.
		ArrayList drafts = InvoiceCalculation.calculateCorrectionInvoices(trans, customer, businessUnit, invoiceDate, cluster,
				minCustomerNumber, maxCustomerNumber, generateCreditInvoice, activities);
		keepDrafts(proxyPL, trans, customer, drafts, simulationJob, storeTestInvoices, logProcessing, logNotProcessedNotes);
	}

	private boolean checkCustomerInfo(ProxyCallbackProgressListener proxyPL, Customer customer,
			BusinessUnit businessUnit, ScheduledProcessLogFile logNotProcessedNotes) {
		if (customer == null || businessUnit == null) {
			noOfNotProcessedNotes++;
			// The entry is the customer number, a semicolon and the reason; with a null customer
			// the number part is empty, giving just a semicolon before the reason.
			addToLog(logNotProcessedNotes, (customer != null ? String.valueOf(customer.getNumber()) : "")
					+ ";" + res.getString("No_customer_or_business_unit"), 3);
			return false;
		}
		return true;
	}

	private void keepDrafts(ProxyCallbackProgressListener proxyPL, Transaction trans, Customer customer,
			ArrayList drafts, boolean simulationJob, boolean storeTestInvoices, ScheduledProcessLogFile logProcessing,
			ScheduledProcessLogFile logNotProcessedNotes) throws ServerArchipelException {
		// An empty list counts as one not-processed note and logs the nothing-to-invoice line for
		// the customer.
		if (drafts.isEmpty()) {
			noOfNotProcessedNotes++;
			addToLog(logNotProcessedNotes, customer.getNumber() + ";" + res.getString("Nothing_to_invoice"), 3);
			return;
		}
		for (Iterator it = drafts.iterator(); it.hasNext();) {
			InvoiceHeader ih = (InvoiceHeader) it.next();
			// Stored unless this is a simulation without storeTestInvoices: a normal run stores, a
			// simulation with storeTestInvoices stores, and a simulation without it keeps the
			// draft in memory only.
			if (!simulationJob || storeTestInvoices) {
				// The header is created before its lines, then each line from getAllInvoiceLines
				// in list order; a null line list stores the header alone.
				pdInvoiceHeader.create(trans, ih);
				if (ih.getAllInvoiceLines() != null) {
					for (Iterator itLines = ih.getAllInvoiceLines().iterator(); itLines.hasNext();) {
						pdInvoiceLine.create(trans, (InvoiceLine) itLines.next());
					}
				}
			}
			// Added whether stored or not, so after a simulation invoiceCreated can hold headers
			// that were never created in storage.
			invoiceCreated.add(ih);
			if (firstInvoiceCreated == null) {
				firstInvoiceCreated = ih;
			}
			showMessage(proxyPL, logProcessing, res.getString("Invoice_created") + " " + customer.getNumber() + ": "
					+ (ih.getStartDate() != null ? ih.getStartDate() + " - " : "") + ih.getEndDate());
		}
	}

	protected void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, String message) {
		if (proxyPL != null) {
			proxyPL.setMessage(message);
		}
		addToLog(log, message, 1);
		logger.info(message);
	}

	protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log,
			String message) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		addToLog(log, message, 2);
		logger.warn(message);
	}

	protected void addToLog(ScheduledProcessLogFile log, String message, int level) {
		// A null log is allowed; messages from showMessage and showWarningMessage then reach only
		// the listener and log4j.
		if (log == null) {
			return;
		}
		try {
			log.addMessageLinePlusNewLine(message, level);
		}
		catch (Exception e) {
			// Write failures are only logged, so a failing log file does not stop the run.
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_writing_log"));
		}
	}

	/**
	 * Same null and failure handling as addToLog, for the IScheduledProcessLogFile interface and
	 * without a level.
	 */
	protected void addToLogForInvoiceJob(IScheduledProcessLogFile log, String message) {
		if (log == null) {
			return;
		}
		try {
			log.addMessageLinePlusNewLine(message);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_writing_log"));
		}
	}
}
