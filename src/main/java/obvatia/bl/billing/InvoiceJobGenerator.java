/*
 * Runs scheduled invoice jobs one business unit at a time. The public generateInvoice opens
 * per-run log files and queues some of them for mailing. It then passes each selected customer to
 * the inherited processing routines, totals the created invoices and, for non-simulation runs,
 * finalizes them. finalizeInvoice later finalizes a schedule's stored invoices, handling debtors
 * with consolidated invoicing apart. Counters, the log folder, startTimestamp and filesPerBU are
 * instance state shared by these calls: generateInvoice reads startTimestamp for log names, and
 * closeInvoiceJob mails only what generateInvoice queued in filesPerBU, so the calls build on each
 * other in that order.
 */
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class InvoiceJobGenerator extends InvoiceGenerator {
	/**
	 * Separators joined into the text of log and summary lines.
	 */
	public static final String SPACE = " ";
	public static final String TAB = "\t";
	public static final String POINTS = ":";
	public static final String COMMA = ",";
	/**
	 * Base names handed to the log file factories, together with the job code, the business unit
	 * code and startTimestamp, to name one log of each kind per run.
	 */
	protected String OK_PROCESSING_FILE_NAME = "OK";
	protected String PROCESSING_FILE_NAME = "GenerateInvoiceJob";
	protected String MISSING_PRICE_FILE_NAME = "MissingPrices";
	protected String NOT_PROCESSED_FILE_NAME = "NotProcessedNotes";
	public static final String SUMMARY_FILE_NAME = "Summary";

	/**
	 * Creates follow-up schedules and updates schedule status in closeInvoiceJob; pdEmailSetting
	 * below reads the plant's mail settings in getEmailSetting.
	 */
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private IPDEmailSetting pdEmailSetting;

	/**
	 * Counts for the business unit handled last; generateInvoice and finalizeInvoice overwrite
	 * them, while per-schedule totals are accumulated on InvoiceJobSchedule instead.
	 */
	public int noOfInvoiceCreated = 0;
	public int noOfInvoiceFailed = 0;
	public int noOfInvoiceFinalized = 0;
	
	/**
	 * Maps the key emailAddress + "||" + business-unit link ID to the list of log writers to mail
	 * there; the public generateInvoice fills it, appending on repeated calls with the same key,
	 * and closeInvoiceJob reads it.
	 */
	protected Hashtable filesPerBU = new Hashtable();
	/**
	 * Used to name every log file of a run and written as the start date in the OK log.
	 */
	private Timestamp startTimestamp;

	/**
	 * Shared mailer; getEmailSetting sets its server, port and credentials, so a settings lookup
	 * has to succeed before sendEmail can reach the server.
	 */
	MailSender mailSender = new MailSender();
	/**
	 * Cached settings: sendLogs fetches them only while this is null, sendSummary fetches them on
	 * every call.
	 */
	EmailSetting emailSetting = null;

	/**
	 * Stays -1 until the public generateInvoice stores the caller's value; the private
	 * generateInvoice passes this field to finalization.
	 */
	public long absLogProcessJob_ID = -1;

	/**
	 * Directory that holds the log files. generateInvoice derives it from the processing log path,
	 * and sendLogs builds attachment paths from it, so sendLogs depends on a prior generateInvoice
	 * or setFolder.
	 */
	private String folder = "";

	/**
	 * No grouping and at most six fraction digits with none forced; e.g. 1234.5 prints as 1234.5
	 * and 300.0 as 300, and longer fractions are rounded half-up.
	 */
	DecimalFormat df = new DecimalFormat("###########.######");

	/**
	 * The rounding mode is set once here, so every df.format call in this instance rounds half-up
	 * instead of DecimalFormat's default half-even.
	 */
	public InvoiceJobGenerator(Session session) throws ServerArchipelException {
		super(session);
		df.setRoundingMode(RoundingMode.HALF_UP);
	}

	/**
	 * Sets up the logs for one business unit of a scheduled job and runs generation for it.
	 * Returns true when the inner generation returns normally and false when an exception reaches
	 * this method, which is logged only. Every log writer opened here is ended in the finally
	 * block either way.
	 */
	public boolean generateInvoice(Transaction trans,
			final InvoiceJobSchedule invoiceJobSched, InvoiceJobBusinessUnit ijbu,
			String invoiceJobLogDir, long absLogProcessJob_ID, boolean usePrevSQ,
			boolean settingStoreTestInvoiceJob) throws ServerArchipelException {

		BusinessUnit bu = ijbu.getBusinessUnit();

		// Kept on the instance because the private generateInvoice passes the field, not this
		// parameter, to invoice finalization.
		this.absLogProcessJob_ID = absLogProcessJob_ID;

		File fileLogProcessing = null;
		File fileLogMissingPrices = null;
		File fileLogNotProcessedNotes = null;

		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		ScheduledProcessLogFile logNotProcessedNotes = null;
		ScheduledProcessLogFile logNotInvoicedActivities = null;
		ScheduledProcessLogFile logOkProcessing = null;
		ScheduledProcessLogFile logNotClosedBatches = null;

		try{
			// Only the processing File is read later, for its absolute path, to derive the log
			// folder; the writers used for output come from createNewLogFileForInvoiceJob below.
			fileLogProcessing = createLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), PROCESSING_FILE_NAME, bu.getCode(),
					startTimestamp);
			fileLogMissingPrices = createLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), MISSING_PRICE_FILE_NAME, bu
							.getCode(), startTimestamp);
			fileLogNotProcessedNotes = createLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), NOT_PROCESSED_FILE_NAME, bu
							.getCode(), startTimestamp);

			logProcessing = createNewLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), PROCESSING_FILE_NAME, bu.getCode(),
					startTimestamp, absLogProcessJob_ID);
			logMissingPrices = createNewLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), MISSING_PRICE_FILE_NAME, bu
							.getCode(), startTimestamp, absLogProcessJob_ID);

			// The missing-price and not-processed-notes logs get their initial content before any
			// customer is processed.
			initLogMissingPricesInvoiceJob(logMissingPrices);

			logNotProcessedNotes = createNewLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), NOT_PROCESSED_FILE_NAME, bu
							.getCode(), startTimestamp, absLogProcessJob_ID);
			initLogNotProcessedNotes(logNotProcessedNotes);

			// The not-closed-batches log exists only when the inherited hasPWBBasis flag is set;
			// otherwise it stays null and is passed down as null.
			if(hasPWBBasis) {
				logNotClosedBatches = createNewLogFileForInvoiceJob(invoiceJobLogDir,
						invoiceJobSched.getInvoiceJob().getCode(), NOT_CLOSED_BATCHES_FILE_NAME, bu.getCode(), startTimestamp, absLogProcessJob_ID);
				initLogNotClosedBatches(logNotClosedBatches);
			}

			logOkProcessing = createNewLogFileForInvoiceJob(invoiceJobLogDir, invoiceJobSched
					.getInvoiceJob().getCode(), OK_PROCESSING_FILE_NAME, bu.getCode(), startTimestamp,
					absLogProcessJob_ID);

			logNotInvoicedActivities = createNewLogFileForInvoiceJob(invoiceJobLogDir,
					invoiceJobSched.getInvoiceJob().getCode(), NOT_INVOICED_ACTIVITTIES_FILE_NAME,
					bu.getCode(), startTimestamp, absLogProcessJob_ID);

			// The not-invoiced-activities log is initialised with the same routine as the
			// not-processed-notes log.
			initLogNotProcessedNotes(logNotInvoicedActivities);

			// The inherited counters are reset at the start of each business unit's run, so each
			// run's logs count only their own entries.
			noOfMissingPrices = 0;
			noOfNotProcessedNotes = 0;
			noOfNotClosedBatches = 0;

			// The folder is the processing log's absolute path with its log file name plus .log
			// removed; e.g. a path /logs/run/ABC.log with log name ABC gives /logs/run/ with its
			// trailing separator.
			this.folder = fileLogProcessing.getAbsolutePath().replaceFirst(
					logProcessing.getLogFileName() + ".log", "");
			

			// Copies the job's business-unit entries in order into a fresh list, giving the one
			// whose ID matches ijbu the OK log as well, and writes the list back;
			// writeLogOkInvoiceJob later takes the OK log from ijbu.
			ArrayList invoiceJobBusinessUnits = new ArrayList();
			Iterator itInvoiceJobBusinessUnits = invoiceJobSched.getInvoiceJob()
					.getAllInvoiceJobBusinessUnits().iterator();
			while (itInvoiceJobBusinessUnits.hasNext()) {
				InvoiceJobBusinessUnit invoiceJobBusinessUnit = (InvoiceJobBusinessUnit) itInvoiceJobBusinessUnits
						.next();
				if (ijbu.getID() == invoiceJobBusinessUnit.getID()) {
					invoiceJobBusinessUnit.setFileLogOk(logOkProcessing);
					ijbu.setFileLogOk(logOkProcessing);
				}
				invoiceJobBusinessUnits.add(invoiceJobBusinessUnit);
			}
			invoiceJobSched.getInvoiceJob().setAllInvoiceJobBusinessUnits(invoiceJobBusinessUnits);

			// Only these three logs are mailed; the processing, not-invoiced and
			// not-closed-batches logs are not queued.
			ArrayList logFiles = new ArrayList();
			logFiles.add(logMissingPrices);
			logFiles.add(logNotProcessedNotes);
			logFiles.add(logOkProcessing);

			String emailAddress = ijbu.getEmailAddress();
			ArrayList files = new ArrayList();
			// Logs are queued only when the unit has an address and the run type matches its
			// opt-in: type 0 with isSimulationRun or type 1 with isGenerationRun. Because && binds
			// tighter than ||, the second pair forms its own group.
			if (emailAddress != null && ((invoiceJobSched.getTypeRun() == 0 && ijbu.isSimulationRun())
							|| invoiceJobSched.getTypeRun() == 1
							&& ijbu.isGenerationRun())) {
				// When the same address and unit were queued earlier in this instance, the new
				// logs are appended to that list, so one mail later carries all of them.
				if (filesPerBU.containsKey(emailAddress + "||" + ijbu.getID()))
					files = (ArrayList) filesPerBU.get(emailAddress + "||" + ijbu.getID());
				else
					files = new ArrayList();
				files.addAll(logFiles);
				filesPerBU.put(emailAddress + "||" + ijbu.getID(), files);
			}

			generateInvoice(trans, invoiceJobSched, ijbu, logProcessing,
					logMissingPrices, logNotProcessedNotes, usePrevSQ, settingStoreTestInvoiceJob, logNotInvoicedActivities, 
					logNotClosedBatches);

			return true;
		}
		catch (Exception ex) {
			// The caller sees false while the finally block still ends every log that was opened.
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_"));

			return false;
		}
		finally {
			// All the end calls share one try, so a failure ending one log skips the logs after
			// it.
			try {
				if (logProcessing != null)
					logProcessing.end();
				if (logMissingPrices != null)
					logMissingPrices.end();
				if (logNotProcessedNotes != null)
					logNotProcessedNotes.end();
				if (logOkProcessing != null)
					logOkProcessing.end();
				if (logNotInvoicedActivities != null)
					logNotInvoicedActivities.end();
				if(logNotClosedBatches != null)
					logNotClosedBatches.end();
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
		}
	}

	/**
	 * Generates all invoices of one business unit: prepares the in-circulation statements, selects
	 * the customers and runs each through the per-customer overload. It then totals the created
	 * invoices onto the business-unit entries and, unless the run is a simulation, finalizes them
	 * and adds to the schedule's totals. The prepared statements are closed in the finally block.
	 */
	private void generateInvoice(Transaction trans, InvoiceJobSchedule invoiceJobSched,
			InvoiceJobBusinessUnit ijbu, ScheduledProcessLogFile logProcessing,
			ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, 
			boolean usePrevSQ, boolean settingStoreTestInvoiceJob, ScheduledProcessLogFile logNotInvoicedActivities, 
			ScheduledProcessLogFile logNotClosedBatches) throws Exception {
		// The inherited list is read below for the totals, so it is reset here to start empty for
		// this business unit.
		this.invoiceCreated = new ArrayList();

		boolean simulationJob = true;

		// A cluster's frequency takes precedence over the job's own; e.g. with a cluster whose
		// frequency is null, invFrequency is null even when the job has one.
		InvoiceFrequency invFrequency = invoiceJobSched.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster().getInvoiceFrequency() : invoiceJobSched.getInvoiceJob().getInvoiceFrequency();

		// Sub-type lists for statement preparation: the regular set holds 0 and 2, the reference
		// set 1 and 2, so sub-type 2 is in both.
		ArrayList subTypesRegular = new ArrayList();
		subTypesRegular.add(Integer.valueOf(0));
		subTypesRegular.add(Integer.valueOf(2));
		ArrayList subTypesReference = new ArrayList();
		subTypesReference.add(Integer.valueOf(1));
		subTypesReference.add(Integer.valueOf(2));

		// Read once per business unit from the session's current plant; only a setting value of 1
		// enables closing activities.
		boolean closeActivitiesForPeriod = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(), "CLOSEACTIVITIESFORPERIOD") == 1;

		// The reference flags are looked up per plant only for monthly frequencies; for any other
		// frequency, or none, both are set false so values from an earlier unit do not carry over.
		if(invFrequency != null && invFrequency.isMonthly()) {
			this.useReferenceSQMats = pdPlantProcess.isProcessDefinedPerPlant(trans,
					72L, session.getCurrentBusinessUnit().getPlant().getID());
			this.useReferenceSQItems = pdPlantProcess.isProcessDefinedPerPlant(trans,
					71L, session.getCurrentBusinessUnit().getPlant().getID());
		} else {
			useReferenceSQMats = false;
			useReferenceSQItems = false;
		}

		// The unit ID narrows these statements only when checkInvoicedBU is set; otherwise -1 is
		// passed. Items pass 1, materials 7 and sets 2, and items and materials are each prepared
		// three ways: plain, with the regular sub-types and with the reference sub-types.
		pdSQItemInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 1, subTypesRegular);

		pdSQItemInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 
				1, subTypesRegular, false, true);

		pdSQItemInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 
				1, subTypesReference, true, true);

		pdSQMatInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 7, subTypesRegular);

		pdSQMatInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 
				7, subTypesRegular, false, true);

		pdSQMatInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 
				7, subTypesReference, true, true);

		pdSQSetInCirculation.prepareStatementsForInvInAdvance(trans, (checkInvoicedBU ? ijbu.getBusinessUnit().getID() : -1), 2, null);
		
		try {
			
			// Any run type other than 0 counts as a real run; simulationJob is passed to each
			// customer and to finalization.
			if (invoiceJobSched.getTypeRun() != 0) {
				simulationJob = false;
			}
	
			// Stops before any customer is processed when general data cannot be initialised; the
			// finally block still closes the prepared statements.
			if (!initializeGeneralData(null, logProcessing, trans, false)) {
				return;
			}
	
			// The allowed rent periods depend on invoice type: type 3 allows 2 and 1, type 1
			// allows 0, and any other type leaves the list empty.
			ArrayList allowedCustomerRentPeriods = new ArrayList();
			if (invoiceJobSched.getInvoiceJob().getInvoiceType() == 3) {
				allowedCustomerRentPeriods.add(Integer.valueOf(2));
				allowedCustomerRentPeriods.add(Integer.valueOf(1));
			}
			else if (invoiceJobSched.getInvoiceJob().getInvoiceType() == 1) {
				allowedCustomerRentPeriods.add(Integer.valueOf(0));
			}
	
			ArrayList customers = null;
			
			// Cluster jobs select customers by cluster ID; other jobs select them by frequency ID
			// over the number range 0 to 999999999999.
			if(invoiceJobSched.getInvoiceJob().getCluster() != null) {
				customers = pdCustomer.getCustomersToInvoice(trans,
						invoiceJobSched.getInvoiceJob().getCluster().getID(), false,
						allowedCustomerRentPeriods, ijbu.getBusinessUnit(), invoiceJobSched
								.isCorrections(), false, invoiceJobSched.getResidentialServices() == 1, false, false, false);
				
			} else {
				// This branch runs only when the cluster is null, so the condition is false and
				// the job's own frequency ID is always used.
				customers = pdCustomer.getCustomersToInvoice(trans,
						(invoiceJobSched.getInvoiceJob().getCluster() != null && invoiceJobSched.getInvoiceJob().getCluster().getInvoiceFrequency() != null) ? invoiceJobSched.getInvoiceJob().getCluster().getInvoiceFrequency().getID() : invoiceJobSched.getInvoiceJob().getInvoiceFrequency().getID(),
						0, 999999999999L,
						false, invoiceJobSched.getInvoiceJob().isExcludeCustomersIncluster(),
						allowedCustomerRentPeriods, ijbu.getBusinessUnit(), invoiceJobSched
								.isCorrections(), false, invoiceJobSched.getResidentialServices() == 1, false, false, false);
			}
	
			// A null or empty result is logged as a warning and ends the run with no totals and no
			// OK log entry.
			if (customers == null || customers.size() == 0) {
				showWarningMessage(null, logProcessing, res.getString("No_Customer_invoiced"));
				return;
			}
	
			showMessage(null, logProcessing, "Number of customers to process: " + customers.size());
	
			for (Iterator it = customers.iterator(); it.hasNext();) {
				Customer customer = (Customer) it.next();
				
				// The cut-off check applies to every invoice type except 2 and 3, and to type 3
				// only when hasModuleCorrectionsInvoicesInAdvance is set. It skips a customer
				// whose earliest invoiced-till date across this unit's activities is later than
				// the new cut-off.
				if (invoiceJobSched.getInvoiceJob().getInvoiceType() != 2
						&& (invoiceJobSched.getInvoiceJob().getInvoiceType() != 3 || hasModuleCorrectionsInvoicesInAdvance)) {
					
					ArrayList custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(trans, customer.getID(), ijbu.getBusinessUnit().getID());
					Date lastCutOffDate = calculateMinInvoicedTillDate(custActivities);
					Date newCutOffDate = invoiceJobSched.getCutOffDate();
					// With no explicit cut-off, getDefaultCutOffDate gives the day before the next
					// period start, or before today when that is null, and null when invFrequency
					// is null.
					if(newCutOffDate == null) {
						newCutOffDate = getDefaultCutOffDate(invFrequency, invoiceJobSched.getFromDateNextPeriod());
					}
					// The skip needs both dates and the frequency; only a positive comparison
					// skips, so a customer invoiced till the 31st is skipped for a cut-off on the
					// 30th, but equal dates are still processed.
					if (lastCutOffDate != null && newCutOffDate != null && invFrequency != null && ABSUtil.compareSQLDates(lastCutOffDate, newCutOffDate) > 0) {
						continue;
					}
				}
				
	
				actionsAfterSwitchingCustomer(null, logProcessing, customer);
	
				generateInvoice(trans, invoiceJobSched, ijbu.getBusinessUnit(), customer,
						logProcessing, logMissingPrices, logNotProcessedNotes, simulationJob, invFrequency, usePrevSQ, 
						settingStoreTestInvoiceJob, closeActivitiesForPeriod, logNotInvoicedActivities, logNotClosedBatches);
			}
	
			
			showMessage(null, logProcessing, "All customers were processed for test invoices !!! ");
	
			// Totals sum payThisAmount as the amount including VAT and totalAmountExclVAT as the
			// amount excluding it; e.g. invoices paying 121 and 242 with 100 and 200 excluding VAT
			// give 363 and 300.
			ArrayList invoiceHeadersID = new ArrayList();
			double totalAmountExclVATforBU = 0.0D;
			double totalAmountInclVATforBU = 0.0D;
			InvoiceHeader invoiceHeader;
			if (invoiceCreated != null) {
				for (int k = 0; k < invoiceCreated.size(); k++) {
					invoiceHeader = (InvoiceHeader) invoiceCreated.get(k);
					invoiceHeadersID.add(Long.valueOf(invoiceHeader.getID()));
					totalAmountInclVATforBU += invoiceHeader.getPayThisAmount();
					totalAmountExclVATforBU += invoiceHeader.getTotalAmountExclVAT();
				}
				showMessage(null, logProcessing, "Invoices Created : " + invoiceCreated.size());
			}
			// Only non-simulation runs with invoices link the headers to this schedule; a failure
			// here is logged and does not stop the totals or finalization.
			try {
				if (invoiceJobSched.getTypeRun() != 0
						&& invoiceHeadersID.size() > 0) {
					pdInvoiceHeader.updateInvoiceJob(trans, invoiceHeadersID, invoiceJobSched.getID());
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e,
						"INVOICEJOBSCHEDULE_ID can not be set to one invocieheader_id");
			}
	
			// Same copy-and-replace pass over the job's business-unit entries as in the public
			// method, now storing the count and both totals on the matching entry.
			if (invoiceCreated != null && invoiceCreated.size() > 0) {
				noOfInvoiceCreated = invoiceCreated.size();
	
				ArrayList invoiceJobBusinessUnits = new ArrayList();
				Iterator itInvoiceJobBusinessUnits = invoiceJobSched.getInvoiceJob().getAllInvoiceJobBusinessUnits()
						.iterator();
				while (itInvoiceJobBusinessUnits.hasNext()) {
					InvoiceJobBusinessUnit invoiceJobBusinessUnit = (InvoiceJobBusinessUnit) itInvoiceJobBusinessUnits
							.next();
					if (ijbu.getID() == invoiceJobBusinessUnit.getID()) {
						invoiceJobBusinessUnit.setNoOfInvoiceCreated(noOfInvoiceCreated);
						invoiceJobBusinessUnit.setTotalAmountInclVATforBU(totalAmountInclVATforBU);
						invoiceJobBusinessUnit.setTotalAmountExclVATforBU(totalAmountExclVATforBU);
					}
					invoiceJobBusinessUnits.add(invoiceJobBusinessUnit);
				}
				invoiceJobSched.getInvoiceJob().setAllInvoiceJobBusinessUnits(invoiceJobBusinessUnits);
	
			}
	
			// Finalization and the schedule totals happen only for non-simulation runs; a
			// simulation stops after the business-unit entries and the OK log.
			if (invoiceJobSched.getTypeRun() != 0) {
	
				InvoiceFinalization invoiceFinalization = new InvoiceFinalization(session);
				// A failed finalization is only logged; the finalized count is then whatever the
				// finalizer recorded.
				if (invoiceCreated.size() > 0) {
					try {
						invoiceFinalization.finalizeInvoices(null, trans, invoiceCreated,
								invoiceJobSched.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster().getID() : 0, 
										invoiceJobSched.getInvoiceJob().getInvoiceFrequency() != null ? invoiceJobSched.getInvoiceJob().getInvoiceFrequency().getID() : 0, -1, -1,
								invoiceJobSched.getFromDate() != null ? invoiceJobSched
										.getFromDate() : invoiceJobSched.getFromDateNextPeriod(), false, false,
								false, true, invoiceJobSched.getToDate() != null ? invoiceJobSched
										.getToDate() : invoiceJobSched.getToDateNextPeriod(), true, false, -1, -1,
								false, false, simulationJob, true, absLogProcessJob_ID, null, false, false, false);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, "Finalizing invoice error ! ");
					}
				}
	
				// Failed is derived rather than counted: 10 created and 8 finalized give 2 failed.
				// The schedule's created and failed counts accumulate across business units
				// instead of being overwritten.
				noOfInvoiceFinalized = invoiceFinalization.getNumberOfFinalizedInvoices();
				noOfInvoiceFailed = noOfInvoiceCreated - noOfInvoiceFinalized;
	
				invoiceJobSched
						.setInvoiceCreated(invoiceJobSched.getInvoiceCreated() + noOfInvoiceCreated);
				invoiceJobSched.setInvoiceFailed(invoiceJobSched.getInvoiceFailed() + noOfInvoiceFailed);
	
				// ijbu gets the totals here as well because the OK log and the schedule's value
				// totals read them; e.g. a schedule value of 500 plus this unit's 363 becomes 863.
				ijbu.setTotalAmountInclVATforBU(totalAmountInclVATforBU);
				ijbu.setTotalAmountExclVATforBU(totalAmountExclVATforBU);
				ijbu.setNoOfInvoiceCreated(noOfInvoiceCreated);
	
				invoiceJobSched.setTotalValueInclVAT(invoiceJobSched.getTotalValueInclVAT()
						+ ijbu.getTotalAmountInclVATforBU());
				invoiceJobSched.setTotalValueExclVAT(invoiceJobSched.getTotalValueExclVAT()
						+ ijbu.getTotalAmountExclVATforBU());
			}
	
			// Written for simulation and real runs alike; the call appends the summary lines to
			// ijbu's OK log and ends it.
			writeLogOkInvoiceJob(startTimestamp, ijbu);
			
		}
		catch (Exception e) {
			// Errors from customer selection, processing or totals go to the full handler; the
			// finally block closes the three statement sets.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The three closes share one try, so a failure closing one set skips the sets
				// after it.
				pdSQItemInCirculation.closeStatementsForInvInAdvance();
				pdSQMatInCirculation.closeStatementsForInvInAdvance();
				pdSQSetInCirculation.closeStatementsForInvInAdvance();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
		}
	}

	/**
	 * Generates one customer's invoices for a business unit. It collects the customer's
	 * activities, groups them by cut-off date when the customer is invoiced per activity, and
	 * calls the inherited processing once per group; correction jobs instead make one call to the
	 * correction path. Activities left uninvoiced under per-activity invoicing are logged and,
	 * when enabled, closed for the period.
	 */
	private void generateInvoice(Transaction trans, InvoiceJobSchedule invoiceJobSched,
			BusinessUnit businessUnit, Customer customer, ScheduledProcessLogFile logProcessing,
			ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes,
			boolean simulationJob, InvoiceFrequency invoiceFrequency, boolean usePrevSQ, 
			boolean settingStoreTestInvoiceJob, boolean closeActivitiesForPeriod, ScheduledProcessLogFile logNotInvoicedActivities, 
			ScheduledProcessLogFile logNotClosedBatches) throws Exception {
		try {

			Date cutOffDate = invoiceJobSched.getCutOffDate();
			Date fromDate = invoiceJobSched.getFromDate();
			Date toDate = invoiceJobSched.getToDate();
			Date invoiceDate = invoiceJobSched.getInvoiceDate();

			Date fromDateInAdvance = invoiceJobSched.getFromDateNextPeriod();
			Date toDateInAdvance = invoiceJobSched.getToDateNextPeriod();

			Cluster cluster = invoiceJobSched.getInvoiceJob().getCluster();
			
			// Run type 2 generates revenue invoices.
			boolean generateRevenueInvoices = invoiceJobSched.getTypeRun() == 2 ? true : false;
			
			// A default cut-off is derived only when there is a next-period start but no cut-off:
			// the day before that start, e.g. a period starting on the 1st gives the last day of
			// the previous month; with a null frequency it stays null.
			if (cutOffDate == null && fromDateInAdvance != null) {
				cutOffDate = getDefaultCutOffDate(invoiceFrequency, fromDateInAdvance);
			}

			// Inherited flag read by the inherited processing; it is not reset anywhere in this
			// class.
			isRunFromInvoiceJob = true;			

			java.util.Date cutOffDateCA = null;
			ArrayList custActivities = null;
			// Per-activity splitting needs both the hasInvoicePerActivity flag and the customer's
			// own setting.
			boolean isInvoicedPerActivity = hasInvoicePerActivity ? customer.isSplitInvoicesPerActivity() : false;
			
			// When invoicing per activity the frequency ID narrows the activities; otherwise -1 is
			// passed.
			ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(trans, customer.getID(), businessUnit.getID(), 
					null, -1, isInvoicedPerActivity ? invoiceFrequency.getID() : -1);
			// Builds custActivities as a two-element list: element 0 is a Boolean, true when any
			// activity includes non-activity-related charges, and element 1 is the full activity
			// list. E.g. flags false, true, false stop at the second activity and give [true,
			// activities]. cutOffDateCA takes the first activity's cut-off date.
			if(customerActivities != null) {
				custActivities = new ArrayList();
				for (Iterator it = customerActivities.iterator(); it.hasNext();) {
					CustomerActivities custActivity = (CustomerActivities) it.next();
					if(cutOffDateCA == null) {
						cutOffDateCA = custActivity.getCutOffDate();
					}
					if(custActivity.isIncludeNotActivityRelCharges()) {
						custActivities.add(custActivity.isIncludeNotActivityRelCharges());
						break;
					}
				}
				if(custActivities.isEmpty()) {
					custActivities.add(false);
				}
				custActivities.add(customerActivities);
			}

			Hashtable allCustomerActivitiesPerCutOffDate = null;
			// Grouping by cut-off date happens only for non-revenue per-activity runs with a
			// cut-off and no next-period start. Each group keeps the same two-element shape, with
			// element 0 taken from the first activity placed in it.
			if(!generateRevenueInvoices && isInvoicedPerActivity && fromDateInAdvance == null && cutOffDate != null) {
				if(customerActivities != null) {
					// Inherited state reset per customer here and read after the processing loop
					// below.
					firstInvoiceCreated = null;
					activitiesNotInvoiced = new HashSet();
					for (Iterator it = customerActivities.iterator(); it.hasNext();) {
						CustomerActivities custActivity = (CustomerActivities) it.next();
						if(cutOffDateCA == null) {
							cutOffDateCA = custActivity.getCutOffDate();
						}
						ArrayList customerActivitiesPerCutOffDate = null;
						ArrayList onlyCustomerActivities = null;
						if(allCustomerActivitiesPerCutOffDate == null) {
							allCustomerActivitiesPerCutOffDate = new Hashtable();
						}
						// Keys are the activities' cut-off dates; e.g. three activities with
						// cut-offs on the 15th, 15th and 31st give one group of two and one of
						// one.
						if(allCustomerActivitiesPerCutOffDate.containsKey(custActivity.getCutOffDate())) {
							customerActivitiesPerCutOffDate = (ArrayList)allCustomerActivitiesPerCutOffDate.get(custActivity.getCutOffDate());
							onlyCustomerActivities = (ArrayList) customerActivitiesPerCutOffDate.get(1);
						} else {
							customerActivitiesPerCutOffDate = new ArrayList();
							customerActivitiesPerCutOffDate.add(custActivity.isIncludeNotActivityRelCharges());
							onlyCustomerActivities = new ArrayList();
							customerActivitiesPerCutOffDate.add(onlyCustomerActivities);
						}
						onlyCustomerActivities.add(custActivity);
						// The put is what stores a newly created group; for an existing group the
						// list was already updated in place through the shared reference.
						customerActivitiesPerCutOffDate.set(1, onlyCustomerActivities);
						allCustomerActivitiesPerCutOffDate.put(custActivity.getCutOffDate(), customerActivitiesPerCutOffDate);
					}					
				}
			}

			// Non-correction jobs process each cut-off group in turn; when no grouping happened
			// but a cut-off date was found, the ungrouped two-element list becomes the single
			// group under that date.
			if (!invoiceJobSched.isCorrections()) {
				if(allCustomerActivitiesPerCutOffDate == null && cutOffDateCA != null) {
					allCustomerActivitiesPerCutOffDate = new Hashtable();
					allCustomerActivitiesPerCutOffDate.put(cutOffDateCA, custActivities);
				}
				// With no table of groups the do-while still runs once, with custActivities as
				// built above, which is null when no activities were found.
				Enumeration cutOffDates = null;
				if(allCustomerActivitiesPerCutOffDate != null) {
					cutOffDates = allCustomerActivitiesPerCutOffDate.keys();
				}
				// customerChanged is true only on the first pass, since prevCustID starts at -1
				// and is then set to the customer's ID; later groups of the same customer pass
				// false.
				boolean customerChanged = false;
				long prevCustID = -1;
				do {
					if(cutOffDates != null) {
						cutOffDateCA = (java.util.Date) cutOffDates.nextElement();
						custActivities = (ArrayList) allCustomerActivitiesPerCutOffDate.get(cutOffDateCA);
					}
					customerChanged = !(prevCustID == customer.getID());
					// A failure for one group is logged with the customer number and the loop goes
					// on with the next group.
					try {
						checkInfoAndProcessCustomer(null, trans, customer, businessUnit,
								cutOffDate, fromDate, toDate, invoiceDate, cluster, invoiceFrequency,
								fromDateInAdvance, toDateInAdvance, logProcessing, logMissingPrices,
								logNotProcessedNotes, false, true, invoiceJobSched
										.getResidentialServices(), true, 0, 999999999999L, true,
								simulationJob, custActivities, null, usePrevSQ, settingStoreTestInvoiceJob, 
								generateRevenueInvoices, false, closeActivitiesForPeriod, logNotInvoicedActivities, logNotClosedBatches, null, null, null, null, null, false, customerChanged);
					}
					catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e,
								"Invoice can not be created for customer : " + (customer != null ? customer.getNumber() : -1));
					}
					prevCustID = customer.getID();
				} while(cutOffDates != null && cutOffDates.hasMoreElements());
				
				// Left-over activities are handled only when per-activity invoicing produced a
				// first invoice with no next-period start date. Each entry may be a
				// CustomerActivities or an Activity, so both forms are unwrapped to an Activity.
				if(activitiesNotInvoiced != null && activitiesNotInvoiced.size()>0 && isInvoicedPerActivity 
						&& firstInvoiceCreated != null && firstInvoiceCreated.getNextPeriodStartDate() == null) {					
					Iterator activitiesInvoicedIt = activitiesNotInvoiced.iterator();
					while(activitiesInvoicedIt.hasNext()) {
						Object obj = activitiesInvoicedIt.next();
						Activity activity = null;
						if(obj instanceof CustomerActivities) {
							activity = ((CustomerActivities)obj).getActivity();
						} else {
							activity = (Activity)obj;
						}
						// When activities are closed for the period, each is linked to the first
						// invoice and committed on its own; on failure the transaction is rolled
						// back and the error handled.
						if(closeActivitiesForPeriod) {
							ActivityPerInvoice activityPerInvoice = new ActivityPerInvoice();
							activityPerInvoice.setInvoiceHeader(firstInvoiceCreated);
							activityPerInvoice.setActivity(activity);
							activityPerInvoice.setRestoreCutOffDate(false);

							try {
								pdActivityPerInvoice.create(trans, activityPerInvoice);
								trans.commit();
							} catch (Exception ex) {
								trans.rollback();

								ExceptionHandlerServer.handle(ex);
							}
						}
						// The log line is customer number;activity code;end date, with the date
						// left empty when activities are not closed, e.g. 1042;ACT1; for an open
						// activity.
						addToLog(logNotInvoicedActivities, customer.getNumber()+";"+activity.getCode()+";"+(closeActivitiesForPeriod ? firstInvoiceCreated.getEndDate() : ""), 3);
					}
					
				}
			}
			else {

				// Correction jobs pass only the invoice date; when invoicing per activity, the
				// activity list is element 1 of custActivities.
				checkInfoAndProcessCustomerForCorrectionInvoice(null, trans, customer, businessUnit,
						invoiceDate, cluster, logProcessing, logMissingPrices, logNotProcessedNotes,
						false, true, invoiceJobSched.getResidentialServices(), true, 0,
						999999999999L, true, invoiceJobSched.isGenerateCreditInvoice(), simulationJob, 
						isInvoicedPerActivity ? (ArrayList)custActivities.get(1) : null, false);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Finalizes a schedule's stored invoices for one business unit and returns every finalized
	 * header. Headers whose debtor uses consolidated invoicing are gathered per debtor and run
	 * through a consolidated generator; the rest, if issued by this unit, go to
	 * InvoiceFinalization. Counts, the invoice number range and totals are then written to ijbu,
	 * the job's matching entry and the schedule.
	 */
	public ArrayList finalizeInvoice(Transaction trans, InvoiceJobSchedule invoiceJobSched,
			InvoiceJobBusinessUnit ijbu, long absLogProcessJobID) throws ServerArchipelException {

		ArrayList allFinalizedInvoices = new ArrayList();
		
		// A failure reading the module flag is handled and leaves it false, which skips the export
		// step below.
		boolean hasAxaptaDK = false;
		try {
			hasAxaptaDK = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "AXAPTADK");
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		try {
			ArrayList finalInvoices = null;
			ArrayList invoiceHeaders = pdInvoiceHeader.getInvoiceHeadersForSchedule(trans,
					invoiceJobSched.getID(), ijbu.getBusinessUnit().getID(), false);
			ArrayList invoiceHeadersID = new ArrayList();

			Hashtable consolidateInvoices = new Hashtable();
			InvoiceHeader ih;

			ArrayList invoiceFinalizeConsolidate = new ArrayList();

			// separate regular and corrections invoices from the consolidated ones
			for (int k = 0; k < invoiceHeaders.size(); k++) {
				ih = (InvoiceHeader) invoiceHeaders.get(k);

				Customer customer = ih.getCustomer();
				pdCustomer.loadInfo(trans, customer);
				pdCustomer.loadCustomerInfoForInvoice(trans, customer);

				// Debtors are keys of a Hashtable, so grouping depends on the debtor class's
				// equals and hashCode.
				if (customer.getDebtor().getCustomerBillingInfo() != null
						&& customer.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()) {
					ArrayList invoiceChild = null;
					if (consolidateInvoices.containsKey(customer.getDebtor())) {
						invoiceChild = (ArrayList) consolidateInvoices.get(customer.getDebtor());
					}
					else {
						invoiceChild = new ArrayList();
					}

					// Consolidated children are fully loaded and given the customer loaded above
					// before being grouped.
					pdInvoiceHeader.load(trans, ih);
					ih.setCustomer(customer);
					invoiceChild.add(ih);
					consolidateInvoices.put(customer.getDebtor(), invoiceChild);
				}
				else {
					// Non-consolidated headers are kept only when their invoicing unit is this
					// job's unit.
					if (ih.getInvoiceBusinessUnit().getID() == ijbu.getBusinessUnit().getID()) {
						invoiceHeadersID.add(Long.valueOf(((InvoiceHeader) invoiceHeaders.get(k))
								.getID()));
					}
				}

			}

			if (invoiceHeadersID.size() > 0) {
				// invoiceFinalization is an inherited field assigned only when non-consolidated
				// headers exist; the null checks below fall back to 0 when it is null.
				invoiceFinalization = new InvoiceFinalization(session);
				finalInvoices = invoiceFinalization.finalizeInvoices(null, trans, invoiceHeadersID,
						invoiceJobSched.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster().getID() : 0, 
						invoiceJobSched.getInvoiceJob().getInvoiceFrequency() != null ? invoiceJobSched.getInvoiceJob().getInvoiceFrequency().getID() : 0, -1, -1,
						invoiceJobSched.getFromDate() != null ? invoiceJobSched.getFromDate()
								: invoiceJobSched.getFromDateNextPeriod(), true, false, false, true,
						invoiceJobSched.getToDate() != null ? invoiceJobSched.getToDate()
								: invoiceJobSched.getToDateNextPeriod(), true, false, -1, -1, false, false, false, true,
						absLogProcessJobID, null, invoiceJobSched.getTypeRun() == 2 ? true : false, invoiceJobSched.isExportRevenue(), invoiceJobSched.isWeekStatistics());

				if (finalInvoices != null) {
					allFinalizedInvoices.addAll(finalInvoices);
				}

			}

			// The created count starts from what generation stored on ijbu and grows by one per
			// consolidated debtor; e.g. 8 created plus 2 debtors gives 10.
			noOfInvoiceCreated = ijbu.getNoOfInvoiceCreated();
			noOfInvoiceFinalized = invoiceFinalization != null ? invoiceFinalization
					.getNumberOfFinalizedInvoices() : 0;

			Enumeration debtors = consolidateInvoices.keys();
			if (debtors != null) {
				noOfInvoiceCreated += consolidateInvoices.size();
			}

			int index = 1;
			while (debtors.hasMoreElements()) {
				Customer debtor = (Customer) debtors.nextElement();

				pdCustomer.loadInfo(trans, debtor);
				pdCustomer.loadCustomerInfoForInvoice(trans, debtor);

				ArrayList childInvoices = (ArrayList) consolidateInvoices.get(debtor);

				InvoiceConsolidatedGenerator invoiceFinalizeConsolid = new InvoiceConsolidatedGenerator(
						session);
				// Each debtor gets a new consolidated generator for its child invoices, with the
				// cluster's frequency preferred over the job's own as in generation.
				invoiceFinalizeConsolidate = invoiceFinalizeConsolid.processCustomer(null, trans,
						debtor, invoiceJobSched.getInvoiceDate(), invoiceJobSched.getInvoiceJob()
								.getCluster(), invoiceJobSched.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster().getInvoiceFrequency() 
										: invoiceJobSched.getInvoiceJob().getInvoiceFrequency(), false, childInvoices, invoiceJobSched.getTypeRun() == 2 ? true : false, invoiceJobSched.isExportRevenue(), invoiceJobSched.getID(), invoiceJobSched.isWeekStatistics());
				if (invoiceFinalizeConsolidate != null) {
					allFinalizedInvoices.addAll(invoiceFinalizeConsolidate);
				}
				
				if(invoiceFinalizeConsolidate != null && invoiceFinalizeConsolidate.size()>0) {
					try {
						// With the module flag set, each consolidated header is looked up for
						// re-export and the first result, if any, is exported; an export failure
						// is logged and counting continues.
						if(hasAxaptaDK) {
							for (Iterator ith = invoiceFinalizeConsolidate.iterator() ; ith.hasNext() ; ) {
								ih = (InvoiceHeader)ith.next();
								ArrayList ihList = pdInvoiceHeader.getExportResendPostingToAxapta(trans, ih.getID());
								if(ihList != null && ihList.size() > 0) {
									InvoiceHeader ihexp = (InvoiceHeader)ihList.get(0);
									pdInvoiceHeader.export_AxaptaDK(ihexp);
								}
							}
						}
					}
					catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, res.getString("ExportResendPostingToAxapta failed"));
					}					
										
					// Consolidated invoices add to the finalized count and the first header's
					// number becomes the last invoice number; it sets the first number only when
					// the finalizer has none (0).
					noOfInvoiceFinalized += invoiceFinalizeConsolidate.size();

					if (index == 1 && invoiceFinalization.getFirstInvNo() == 0) {
						invoiceFinalization
								.setFirstInvNo(((InvoiceHeader) invoiceFinalizeConsolidate.get(0))
										.getInvoiceNumber());
					}
					invoiceFinalization.setLastInvNo(((InvoiceHeader) invoiceFinalizeConsolidate
							.get(0)).getInvoiceNumber());
				}

			}

			// Failed is clamped at zero; e.g. 10 created and 12 finalized give 0, not -2.
			noOfInvoiceFailed = (noOfInvoiceCreated - noOfInvoiceFinalized) >= 0 ? (noOfInvoiceCreated - noOfInvoiceFinalized) : 0;

			ijbu.setNoOfInvoiceFinalized(noOfInvoiceFinalized);
			ijbu.setNoOfInvoiceFailed(noOfInvoiceFailed);
			ijbu.setFirstInvNo(invoiceFinalization != null ? invoiceFinalization.getFirstInvNo() : 0);
			ijbu.setLastInvNo(invoiceFinalization != null ? invoiceFinalization.getLastInvNo() : 0);

			ArrayList invoiceJobBusinessUnits = new ArrayList();
			Iterator itInvoiceJobBusinessUnits = invoiceJobSched.getInvoiceJob().getAllInvoiceJobBusinessUnits().iterator();
			while (itInvoiceJobBusinessUnits.hasNext()) {
				InvoiceJobBusinessUnit invoiceJobBusinessUnit = (InvoiceJobBusinessUnit) itInvoiceJobBusinessUnits
						.next();
				if (ijbu.getID() == invoiceJobBusinessUnit.getID()) {
					invoiceJobBusinessUnit.setNoOfInvoiceFinalized(noOfInvoiceFinalized);
					invoiceJobBusinessUnit.setNoOfInvoiceCreated(noOfInvoiceCreated);
					invoiceJobBusinessUnit.setNoOfInvoiceFailed(noOfInvoiceFailed);
					invoiceJobBusinessUnit
							.setFirstInvNo(invoiceFinalization != null ? invoiceFinalization
									.getFirstInvNo() : 0);
					invoiceJobBusinessUnit
							.setLastInvNo(invoiceFinalization != null ? invoiceFinalization
									.getLastInvNo() : 0);
				}
				invoiceJobBusinessUnits.add(invoiceJobBusinessUnit);
			}
			invoiceJobSched.getInvoiceJob().setAllInvoiceJobBusinessUnits(invoiceJobBusinessUnits);

			// The schedule's counts and values accumulate from ijbu, whose totals generation
			// filled for real runs.
			invoiceJobSched.setInvoiceCreated(invoiceJobSched.getInvoiceCreated()
					+ noOfInvoiceCreated);
			invoiceJobSched.setInvoiceFailed(invoiceJobSched.getInvoiceFailed() + noOfInvoiceFailed);

			invoiceJobSched.setTotalValueInclVAT(invoiceJobSched.getTotalValueInclVAT()
					+ ijbu.getTotalAmountInclVATforBU());
			invoiceJobSched.setTotalValueExclVAT(invoiceJobSched.getTotalValueExclVAT()
					+ ijbu.getTotalAmountExclVATforBU());

			// The OK log now carries the finalized counts and invoice number range stored on ijbu.
			writeLogOkInvoiceJob(startTimestamp, ijbu);

		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Finalize Invoices from InvoiceJOB ");

		}
		finally {
			// Returning from finally hands back the collected list even after an exception, and
			// any exception from the try is discarded.
			return allFinalizedInvoices;
		}
	}

	/**
	 * Appends start and end times, invoice count, total including VAT and the first and last
	 * invoice numbers to ijbu's OK log, then ends it; with no OK log nothing is written. Errors
	 * are only logged.
	 */
	public void writeLogOkInvoiceJob(Timestamp startTimestamp, InvoiceJobBusinessUnit ijbu)
			throws IOException {

		IScheduledProcessLogFile logOkForBusinessUnit = null;
		try {
			logOkForBusinessUnit = ijbu.getFileLogOk();

			if (logOkForBusinessUnit != null) {
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("Start_date") + SPACE
						+ startTimestamp);

				// The end time is taken at the moment of writing.
				Timestamp endTimestamp = new Timestamp(System.currentTimeMillis());
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("End_date")
						+ endTimestamp);

				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("Number_of_invoices")
						+ ": " + ijbu.getNoOfInvoiceCreated());

				// Amounts go through df, e.g. 1234.5 is written as 1234.5 and 300.0 as 300.
				addToLogForInvoiceJob(logOkForBusinessUnit, res
						.getString("total_amount_generated")
						+ df.format(ijbu.getTotalAmountInclVATforBU()));

				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("first_inv_no")
						+ ijbu.getFirstInvNo());
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("last_inv_no")
						+ ijbu.getLastInvNo());
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Finalize Invoices from InvoiceJOB ");
		}
		finally {
			try {
				if (logOkForBusinessUnit != null) {
					logOkForBusinessUnit.end();
				}
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
		}

	}

	/**
	 * Writes one summary log per invoice job with each business unit's counts and totals, then
	 * mails the summaries grouped by each job's summary address. With no jobs it writes a single
	 * summary saying none is defined and mails nothing.
	 */
	public void writeSummary(Transaction trans, final Timestamp startTimestamp,
			Hashtable allInvoiceJobSchedForInvJob, String invoiceJobLogDir, long absLogProcessJobID)
			throws IOException {

		// The start time is written as day-month-year followed by hours, a literal h and minutes,
		// e.g. 09h30.
		SimpleDateFormat sdfLog = new SimpleDateFormat("dd-MM-yyyy HH'h'mm");

		Hashtable summaryForInvJob = new Hashtable();

		Enumeration allInvJob = allInvoiceJobSchedForInvJob.keys();

		File fileLogSummary = null;
		ScheduledProcessLogFile logSummary = null;

		String logMask = sdfLog.format(startTimestamp);

		// Here the placeholder job code None_ and an empty business unit code name the file.
		if (allInvoiceJobSchedForInvJob.size() == 0) {

			logSummary = createNewLogFileForInvoiceJob(invoiceJobLogDir, "None_",
					SUMMARY_FILE_NAME, "", startTimestamp, absLogProcessJobID);
			addToLogForInvoiceJob(logSummary, res.getString("Start_date") + SPACE + logMask + "\n");
			addToLogForInvoiceJob(logSummary, res.getString("No_invoice_job_defined"));

			try {
				if (logSummary != null) {
					logSummary.end();
				}
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}

			return;

		}

		while (allInvJob.hasMoreElements()) {

			InvoiceJob invoiceJob = (InvoiceJob) allInvJob.nextElement();

			// The File supplies the path to attach; the writer is created separately for the same
			// job, base name and timestamp.
			fileLogSummary = createLogFileForInvoiceJob(invoiceJobLogDir, invoiceJob.getCode(),
					SUMMARY_FILE_NAME, "", startTimestamp);

			logSummary = createNewLogFileForInvoiceJob(invoiceJobLogDir, invoiceJob.getCode(),
					SUMMARY_FILE_NAME, "", startTimestamp, absLogProcessJobID);

			addToLogForInvoiceJob(logSummary, res.getString("Invoice_job") + POINTS + SPACE
					+ invoiceJob.getCode() + SPACE + invoiceJob.getDescription());
			addToLogForInvoiceJob(logSummary, res.getString("Start_date") + SPACE + logMask + "\n");

			// Each job maps to a list of its schedules; every schedule lists each business unit of
			// its job, preceded by a blank line.
			ArrayList allInvoiceJobSched = (ArrayList) allInvoiceJobSchedForInvJob.get(invoiceJob);

			for (Iterator it = allInvoiceJobSched.iterator(); it.hasNext();) {
				InvoiceJobSchedule invoiceJobSched = (InvoiceJobSchedule) it.next();

				// The units come from the schedule's job, so the counts shown are those last
				// stored on those entries by generation or finalization.
				ArrayList invoiceJobBusinessUnit = invoiceJobSched.getInvoiceJob()
						.getAllInvoiceJobBusinessUnits();

				if (invoiceJobBusinessUnit != null) {
					for (Iterator itIjBu = invoiceJobBusinessUnit.iterator(); itIjBu.hasNext();) {
						addToLogForInvoiceJob(logSummary, "\n" + "");

						InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit) itIjBu.next();

						addToLogForInvoiceJob(logSummary, res.getString("Business_Unit") + POINTS
								+ SPACE + ijbu.getBusinessUnit().getCode() + SPACE
								+ ijbu.getBusinessUnit().getDescription());

						addToLogForInvoiceJob(logSummary, res.getString("Number_of_invoices")
								+ POINTS + SPACE + ijbu.getNoOfInvoiceCreated());

						addToLogForInvoiceJob(logSummary, res
								.getString("Number_of_invoices_failed")
								+ SPACE + ijbu.getNoOfInvoiceFailed());

						addToLogForInvoiceJob(logSummary, res
								.getString("total_amount_generated")
								+ SPACE
								+ res.getString("excluding_VAT")
								+ df.format(ijbu.getTotalAmountExclVATforBU())
								+ SPACE + res.getString("including_VAT")
								+ df.format(ijbu.getTotalAmountInclVATforBU()));

					}

				}

			}

			// The summary is ended before its file is queued for mail.
			try {
				if (logSummary != null) {
					logSummary.end();
				}
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}

			String emailAddressSummary = invoiceJob.getEmailAddressSummary();

			ArrayList summaryfiles = null;
			// Summary files are grouped by the job's summary address, so each address receives one
			// mail. A job without a summary address mails no summary.
			if (emailAddressSummary == null)
				continue;
			if (summaryForInvJob.containsKey(emailAddressSummary))
				summaryfiles = (ArrayList) summaryForInvJob.get(emailAddressSummary);
			else
				summaryfiles = new ArrayList();
			summaryfiles.add(fileLogSummary);
			summaryForInvJob.put(emailAddressSummary, summaryfiles);

		}
		// One mail per address; because the loop sits in one try, the first failure stops the
		// remaining sends.
		Enumeration emailAddresses = summaryForInvJob.keys();
		try {
			while (emailAddresses.hasMoreElements()) {
				String emailAddress = (String) emailAddresses.nextElement();

				sendSummary(trans, session.getCurrentBusinessUnit().getPlant(), emailAddress,
						(ArrayList) summaryForInvJob.get(emailAddress));
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Send Summary from InvoiceJOB "
					+ ex.getMessage());
		}
	}

	/**
	 * Mails each business unit's queued logs, then for each schedule logs the closing step and,
	 * when auto-scheduling is on and the job is active, creates the next schedule. Schedules with
	 * run type 0 are also set to status 5 and committed.
	 */
	public void closeInvoiceJob(Transaction trans, ArrayList invoiceJobSchedules,
			PlantProcess plantprocess, ScheduledProcessLogFile logProcessInvoiceJob, boolean settingStoreTestInvoiceJob)
			throws ServerArchipelException {
		InvoiceJobSchedule invoiceJobSchedule;

		try {
			ABSResourceBundle resInvoiceJob = ABSResourceBundle.getBundle("InvoiceJob_Res", session
					.getLocale());

			for (Iterator it1 = invoiceJobSchedules.iterator(); it1.hasNext();) {
				invoiceJobSchedule = (InvoiceJobSchedule) it1.next();

				for (Iterator it2 = invoiceJobSchedule.getInvoiceJob()
						.getAllInvoiceJobBusinessUnits().iterator(); it2.hasNext();) {
					InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit) it2.next();

					// Uses the same address||ID key the public generateInvoice used to queue logs;
					// units with nothing queued send nothing.
					if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID())) {
						ArrayList files = (ArrayList) filesPerBU.get(ijbu.getEmailAddress() + "||"
								+ ijbu.getID());
						sendLogs(trans, plantprocess.getPlant(), ijbu.getEmailAddress(), files);
					}
				}
			}

			for (Iterator it = invoiceJobSchedules.iterator(); it.hasNext();) {
				invoiceJobSchedule = (InvoiceJobSchedule) it.next();

				logProcessInvoiceJob.addMessageLinePlusNewLine(resInvoiceJob
						.getString("titleInvoiceJob")
						+ SPACE
						+ invoiceJobSchedule.getInvoiceJob().getCode()
						+ SPACE
						+ resInvoiceJob.getString("msgStep4")
						+ SPACE
						+ resInvoiceJob.getString("msgStartAt")
						+ SPACE
						+ DateFormat.getDateTimeInstance().format(
								new Time(System.currentTimeMillis())));

				InvoiceFrequency invFreq = null;

				int jobDay = 0;

				// The job's frequency, from the cluster when present, is loaded because
				// setNextDates uses it for the next-period range of type 3.
				InvoiceFrequency invoiceJobFreq = invoiceJobSchedule.getInvoiceJob().getCluster() != null ? invoiceJobSchedule.getInvoiceJob().getCluster().getInvoiceFrequency() : invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency();

				pdInvoiceFrequency.load(trans, invoiceJobFreq);

				// Run type 0 uses the job's simulation run frequency and job day, other types the
				// generation run's; without that frequency no follow-up schedule is created.
				if (invoiceJobSchedule.getTypeRun() == 0)
					invFreq = invoiceJobSchedule.getInvoiceJob().getSimulationRunFrequency();
				else
					invFreq = invoiceJobSchedule.getInvoiceJob().getGenerationRunFrequency();

				if (invFreq != null) {
					pdInvoiceFrequency.load(trans, invFreq);
					if (invoiceJobSchedule.getTypeRun() == 0)
						jobDay = invoiceJobSchedule.getInvoiceJob().getSimulationRunJobDay();
					else
						jobDay = invoiceJobSchedule.getInvoiceJob().getGenerationRunJobDay();

					if (invoiceJobSchedule.isAutoScheduleNextRun()
							&& invoiceJobSchedule.getInvoiceJob().isActive()) {
						InvoiceJobSchedule invoiceJobSchedule_New = new InvoiceJobSchedule();
						invoiceJobSchedule_New.setInvoiceJob(invoiceJobSchedule.getInvoiceJob());

						// The processing date moves by the run frequency's ID and is then aligned
						// to the job day in getNextProcessingDate.
						invoiceJobSchedule_New.setProcessingDate(getNextProcessingDate(
								invoiceJobSchedule.getProcessingDate(), jobDay, (int) invFreq
										.getID()));
						invoiceJobSchedule_New.setTypeRun(invoiceJobSchedule.getTypeRun());
						invoiceJobSchedule_New.setPriority(invoiceJobSchedule.getPriority());
						// The new schedule gets status 1 and copies run type, priority and the
						// export, statistics, client and residential settings; counts and totals
						// are zeroed below.
						invoiceJobSchedule_New.setStatus((byte) 1);
						invoiceJobSchedule_New.setAutoScheduleNextRun(invoiceJobSchedule
								.isAutoScheduleNextRun());
						invoiceJobSchedule_New.setExportRevenue(invoiceJobSchedule.isExportRevenue());
						invoiceJobSchedule_New.setWeekStatistics(invoiceJobSchedule.isWeekStatistics());
						invoiceJobSchedule_New.setClientInvoices(invoiceJobSchedule
								.isClientInvoices());
						invoiceJobSchedule_New.setResidentialServices(invoiceJobSchedule
								.getResidentialServices());

						// The date fields depend on invoice type; for any type other than 1, 2 and
						// 3 none of them is set here.
						switch (invoiceJobSchedule.getInvoiceJob().getInvoiceType()) {
						case 1:

							// Type 1 moves only the cut-off date forward by one step of the run
							// frequency and clears every range.
							invoiceJobSchedule_New.setCutOffDate(invFreq.getNextDateForFrequency(
									invoiceJobSchedule.getCutOffDate(), 1));
							invoiceJobSchedule_New.setFromDate(null);
							invoiceJobSchedule_New.setToDate(null);

							invoiceJobSchedule_New.setFromDateNextPeriod(null);
							invoiceJobSchedule_New.setToDateNextPeriod(null);
							invoiceJobSchedule_New.setWeeksInAdvance((short) 0);

							invoiceJobSchedule_New.setCorrections(false);
							invoiceJobSchedule_New.setGenerateCreditInvoice(false);

							break;
						case 2:

							invoiceJobSchedule_New.setCutOffDate(null);

							// The range moves forward when test jobs are stored and the job's
							// invoice frequency equals its simulation run frequency. The cluster
							// frequency is used when the job has none. Otherwise the range moves
							// only once the old range ended before the new processing date; if
							// not, it is copied unchanged.
							if(settingStoreTestInvoiceJob && ((invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency() != null && 
									invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency().equals(invoiceJobSchedule.getInvoiceJob().getSimulationRunFrequency())) || 
									(invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency() == null && 
											invoiceJobSchedule.getInvoiceJob().getCluster() != null && 
											invoiceJobSchedule.getInvoiceJob().getCluster().getInvoiceFrequency() != null &&
											invoiceJobSchedule.getInvoiceJob().getCluster().getInvoiceFrequency().equals(invoiceJobSchedule.getInvoiceJob().getSimulationRunFrequency())))) {
								// The new range starts the day after the old end and ends one
								// run-frequency step after that old end; e.g. an old range ending
								// on the 30th starts the new one on the 31st or the 1st.
								invoiceJobSchedule_New.setFromDate(ABSUtil.getDatePlusDays(invoiceJobSchedule.getToDate(), 1));
								invoiceJobSchedule_New.setToDate(invFreq.getNextDateForFrequency(invoiceJobSchedule.getToDate(), 1));
							} else if (ABSUtil.compareSQLDates(invoiceJobSchedule.getToDate(), invoiceJobSchedule_New.getProcessingDate()) < 0) {
								invoiceJobSchedule_New.setFromDate(ABSUtil.getDatePlusDays(
										invoiceJobSchedule.getToDate(), 1));
								invoiceJobSchedule_New.setToDate(invFreq.getNextDateForFrequency(
										invoiceJobSchedule.getToDate(), 1));
							}
							else {
								invoiceJobSchedule_New.setFromDate(invoiceJobSchedule.getFromDate());
								invoiceJobSchedule_New.setToDate(invoiceJobSchedule.getToDate());
							}

							invoiceJobSchedule_New.setFromDateNextPeriod(null);
							invoiceJobSchedule_New.setToDateNextPeriod(null);
							invoiceJobSchedule_New.setWeeksInAdvance((short) 0);

							invoiceJobSchedule_New.setCorrections(false);
							invoiceJobSchedule_New.setGenerateCreditInvoice(false);

							break;
						case 3:
							// Type 3 clears the cut-off and the current range and moves the
							// next-period range under the same test as type 2, but through
							// setNextDates with the job frequency instead of the run frequency.
							invoiceJobSchedule_New.setCutOffDate(null);

							invoiceJobSchedule_New.setFromDate(null);
							invoiceJobSchedule_New.setToDate(null);
							
							if(settingStoreTestInvoiceJob && ((invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency() != null && 
									invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency().equals(invoiceJobSchedule.getInvoiceJob().getSimulationRunFrequency())) || 
									(invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency() == null && 
											invoiceJobSchedule.getInvoiceJob().getCluster() != null && 
											invoiceJobSchedule.getInvoiceJob().getCluster().getInvoiceFrequency() != null &&
											invoiceJobSchedule.getInvoiceJob().getCluster().getInvoiceFrequency().equals(invoiceJobSchedule.getInvoiceJob().getSimulationRunFrequency())))) {

								setNextDates(invoiceJobSchedule_New, invoiceJobFreq, invoiceJobSchedule.getToDateNextPeriod());
		
							} else {
		
								// Without the test-job rule the next period moves only when it
								// ended before the new processing date; otherwise it is copied
								// unchanged.
								if (ABSUtil.compareSQLDates(invoiceJobSchedule.getToDateNextPeriod(), invoiceJobSchedule_New.getProcessingDate()) < 0) {
		
									setNextDates(invoiceJobSchedule_New, invoiceJobFreq, invoiceJobSchedule.getToDateNextPeriod());
		
								} else {
									invoiceJobSchedule_New.setFromDateNextPeriod(invoiceJobSchedule.getFromDateNextPeriod());
									invoiceJobSchedule_New.setToDateNextPeriod(invoiceJobSchedule.getToDateNextPeriod());
								}
		
							}
							// Weeks in advance is recomputed from the new next-period range; the
							// correction and credit flags are copied only for this type.
							invoiceJobSchedule_New
									.setWeeksInAdvance((short) getNoOfWeeksInBetween(invoiceJobSchedule_New));

							invoiceJobSchedule_New.setCorrections(invoiceJobSchedule.isCorrections());

							invoiceJobSchedule_New.setGenerateCreditInvoice(invoiceJobSchedule
									.isGenerateCreditInvoice());

							break;

						}

						// The invoice date moves one step of the run frequency for every type.
						invoiceJobSchedule_New.setInvoiceDate(invFreq.getNextDateForFrequency(
								invoiceJobSchedule.getInvoiceDate(), 1));

						invoiceJobSchedule_New.setStartTimestamp(null);
						invoiceJobSchedule_New.setEndTimestamp(null);
						invoiceJobSchedule_New.setInvoiceCreated(0);
						invoiceJobSchedule_New.setInvoiceFailed(0);
						invoiceJobSchedule_New.setTotalValueExclVAT(0);
						invoiceJobSchedule_New.setTotalValueInclVAT(0);

						// Created in the caller's transaction with no commit of its own here; for
						// run type 0 the commit after the status update below also covers it.
						pdInvoiceJobSchedule.create(trans, invoiceJobSchedule_New);
					}
				}

				// A failure setting the status rolls back the transaction and is passed to the
				// handler.
				if (invoiceJobSchedule.getTypeRun() == 0) {
					try {
						pdInvoiceJobSchedule.updateStatus(trans,
								5L, invoiceJobSchedule
										.getID());
						trans.commit();
					}
					catch (Exception e) {
						if (trans != null) {
							trans.rollback();
						}
						ExceptionHandlerServer.handle(e);
					}
				}

			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Close InvoiceJob for InvoiceJOB ");
		}
	}

	/**
	 * Mails the named log files from folder to toEmail with the plant's CC, BCC, sender, subject
	 * and body. Settings are fetched once and cached in emailSetting. When they cannot be found,
	 * or any file is missing or unreadable, nothing is sent and the failure is only logged.
	 */
	public void sendLogs(Transaction trans, Plant plant, String toEmail, ArrayList filesToSend)
			throws ServerArchipelException {

		try {

			if (emailSetting == null)
				emailSetting = getEmailSetting(trans, plant);

			if (emailSetting == null) {
				throw new Exception();
			}

			boolean error = false;
			ArrayList listFilesToSend = new ArrayList();

			String fileNameToSend = "";
			for (int j = 0; filesToSend != null && j < filesToSend.size(); j++) {
				fileNameToSend = ((ScheduledProcessLogFile) filesToSend.get(j)).getLogFileName();
				// Each path is folder, a separator and the log name plus .log; folder comes from
				// generateInvoice or setFolder.
				File file = new File(folder + File.separatorChar + fileNameToSend + ".log");
				// The first missing or unreadable file stops the check and its name goes into the
				// error message.
				if (!file.exists() || !file.canRead()) {
					error = true;
					break;
				}
				listFilesToSend.add(folder + File.separatorChar + fileNameToSend + ".log");
			}

			if (error)
				throw new Exception(fileNameToSend + " doesn't exist or cannot be read!");

			String[] to = EmailInvoicesProcess.getEmailAddresses(toEmail);
			String[] cc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC());
			String[] bcc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC());
			String[] fileVector = null;
			// With no files the attachment array stays null.
			if (listFilesToSend.size() > 0) {
				fileVector = new String[listFilesToSend.size()];
				for (int i = 0; i < listFilesToSend.size(); i++) {
					fileVector[i] = (String) listFilesToSend.get(i);
				}
			}

			mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting
					.getSubject(), emailSetting.getBody(), fileVector);

		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Send Logs from InvoiceJOB "
					+ ex.getMessage());
		}
	}

	/**
	 * Finds the next run date in two steps. currentDate first moves by the period the frequency ID
	 * selects (weeks, 15 days or months; an unlisted ID leaves it as is), and the result is then
	 * aligned by jobDay. jobDay 1 to 7 picks a weekday, 8 to 12 an offset around the week's last
	 * day and 100 or more a position near a month's end; any other value keeps the moved date. A
	 * null date is returned unchanged.
	 */
	private Date getNextProcessingDate(Date currentDate, int jobDay, int invoiceFrequencyID) {
		if (currentDate == null) {
			return currentDate;
		}
		Date newProcessingDate = currentDate;

		switch (invoiceFrequencyID) {
		case 10:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 1);
			break;
		case 20:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 2);
			break;
		case 30:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 3);
			break;
		case 40:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 4);
			break;
		// Moves by the number of weeks getNoOfWeekdayOfMonth returns for the month after
		// currentDate and currentDate's weekday.
		case 45:
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			int noOfDays = ABSUtil.getNoOfWeekdayOfMonth(ABSUtil.getDatePlusMonths(currentDate, 1),
					day);
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, noOfDays);

			break;
		case 50:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 8);
			break;
		case 60:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 12);
			break;
		case 65:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 16);
			break;
		case 70:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 26);
			break;
		case 80:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 52);
			break;
		case 105:
			newProcessingDate = ABSUtil.getDatePlusDays(currentDate, 15);
			break;
		case 110:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 1);
			break;
		case 111:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 1);
			break;
		case 115:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 1);
			break;
		case 120:
		case 121:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 2);
			break;
		case 130:
		case 131:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 3);
			break;
		case 140:
		case 141:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 4);
			break;
		case 160:
		case 161:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 6);
			break;
		case 170:
		case 171:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 12);
			break;
		}

		// Works with Calendar weekday numbers (Sunday is 1) of the original date. The moved date
		// is replaced by the day numbered jobDay + 1 in its own week, and one week is taken off
		// when that number is above the original weekday; e.g. jobDay 2 from a Monday (2) gives 3
		// > 2, so a week back.
		if (jobDay > 0 && jobDay < 8) {

			Calendar cal = Calendar.getInstance();

			cal.setTime(currentDate);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			// jobDay 7 first adds a week unless the original date is a Sunday, then becomes 0, so
			// the target day number is 1.
			if (jobDay == 7) {
				if (day > 1) {
					newProcessingDate = ABSUtil.getDatePlusWeeks(newProcessingDate, 1);
				}
				jobDay = 0;
			}
			newProcessingDate = ABSUtil.getDateFromYearWeekDay(ABSUtil
					.getYearNumber(newProcessingDate), ABSUtil.getWeekNumber(newProcessingDate),
					jobDay + 1);

			if (jobDay + 1 > day) {
				newProcessingDate = ABSUtil.getDatePlusWeeks(newProcessingDate, -1);
			}

		}
		else if (jobDay > 7 && jobDay < 13) {
			// job days 8..12 are offsets of -2..+2 days from the last day of the week
			newProcessingDate = ABSUtil.getDateABSLastDayOfWeek(newProcessingDate);
			newProcessingDate = ABSUtil.getDatePlusDays(newProcessingDate, jobDay - 10);

			// For 11 and 12 a week is subtracted, so jobDay 12 gives two days after the last day
			// of the week before.
			if (jobDay > 10) {
				newProcessingDate = ABSUtil.getDatePlusWeeks(newProcessingDate, -1);
			}
		}
		else if (jobDay >= 100) {
			// Month-end alignment starts from getLastMonthDate called with the moved date's year
			// and its month number minus one.
			newProcessingDate = ABSUtil.getLastMonthDate(ABSUtil.getYearNumber(newProcessingDate),
					ABSUtil.getMonthNumber(newProcessingDate) - 1);

			// jobDay 100 to 104 shifts that date by jobDay - 102 days, so 100 gives two days
			// before and 104 two days after, and for 103 and 104 the result also moves back a
			// month; 105 and 106 go back one and two weeks, and 107 or more keeps the date.
			if (jobDay < 105) {
				newProcessingDate = ABSUtil.getDatePlusDays(newProcessingDate, jobDay - 102);
				if (jobDay > 102) {
					newProcessingDate = ABSUtil.getDatePlusMonths(newProcessingDate, -1);
				}
			}
			else if (jobDay == 105) {
				newProcessingDate = ABSUtil.getDatePlusDays(newProcessingDate, -7);
			}
			else if (jobDay == 106) {
				newProcessingDate = ABSUtil.getDatePlusDays(newProcessingDate, -14);
			}

		}

		return newProcessingDate;
	}

	/**
	 * Counts weeks from the week of the next period's start to the week of the last end of week
	 * before its end. Each year number comes from getYearNumberOfWeek, keeping week and year
	 * paired for weeks that span two calendar years.
	 */
	private int getNoOfWeeksInBetween(InvoiceJobSchedule invoiceJobSchedule) {
		int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(invoiceJobSchedule
				.getFromDateNextPeriod());
		int nextPeriodStartWeek = ABSUtil.getWeekNumber(invoiceJobSchedule.getFromDateNextPeriod());
		Date prevWeekend = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceJobSchedule
				.getToDateNextPeriod());
		int nextPeriodEndYear = ABSUtil.getYearNumberOfWeek(prevWeekend);
		int nextPeriodEndWeek = ABSUtil.getWeekNumber(prevWeekend);

		int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear,
				nextPeriodStartWeek, nextPeriodEndYear, nextPeriodEndWeek);
		return noOfWeeksInBetween;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * Mails summary files to toEmail. Unlike sendLogs it fetches the email settings on every call
	 * and takes File objects, attaching their absolute paths. Debug output is switched on for the
	 * shared mailer and stays on for its later sends.
	 */
	public void sendSummary(Transaction trans, Plant plant, String toEmail,
			ArrayList filesToSend) throws ServerArchipelException {

		try {
			emailSetting = getEmailSetting(trans, plant);

			if (emailSetting == null) {
				throw new Exception();
			}

			boolean error = false;
			ArrayList listFilesToSend = new ArrayList();
			for (int j = 0; filesToSend != null && j < filesToSend.size(); j++) {
				String fileNameToSend = ((File) filesToSend.get(j)).getAbsolutePath();
				File file = new File(fileNameToSend);
				if (!file.exists() || !file.canRead()) {
					error = true;
					break;
				}
				listFilesToSend.add(fileNameToSend);
			}

			// A missing file raises an exception with no message, so the logged text ends in null.
			if (error) {
				throw new Exception();
			}

			String[] to = EmailInvoicesProcess.getEmailAddresses(toEmail);
			String[] cc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC());
			String[] bcc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC());
			String[] fileVector = null;
			if (listFilesToSend.size() > 0) {
				fileVector = new String[listFilesToSend.size()];
				for (int i = 0; i < listFilesToSend.size(); i++) {
					fileVector[i] = (String) listFilesToSend.get(i);
				}
			}

			mailSender.setDebug(true);

			mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting
					.getSubject(), emailSetting.getBody(), fileVector);

		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Send Summary from InvoiceJOB "
					+ ex.getMessage());
		}
	}

	/**
	 * Reads the plant's SMTP server, user name, password and port settings, each of which must be
	 * present, with a non-zero port, then loads the plant's email setting rows for document type
	 * 6. Exactly one row must match; on success the mailer receives the server, port and
	 * credentials and the row is cached in emailSetting.
	 */
	public EmailSetting getEmailSetting(Transaction trans, Plant plant)
			throws ServerArchipelException {
		String smtpServerName = null;
		int mailPort = 0;
		String mailUserName = null;
		String mailUserPass = null;

		try {
			// Replaces the inherited res bundle with SendInvoice_Res, so later res.getString calls
			// on this instance read that bundle.
			res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());

			String systemSetting = "SMTPSERVERNAME";
			String msg = res.getString("System_Setting") + SPACE + systemSetting + SPACE
					+ res.getString("for_plant") + SPACE + plant.getCode() + SPACE
					+ res.getString("not_defined_process");
			smtpServerName = AppServer.getInstance().getStringSettingValue(plant,
					systemSetting);
			// Each missing setting throws with a localized message naming the setting and plant;
			// the catch logs it and the method returns the current emailSetting, which may hold an
			// earlier value.
			if (smtpServerName == null) {
				throw new Exception(msg);
			}

			systemSetting = "MAILUSERNAME";
			msg = res.getString("System_Setting") + SPACE + systemSetting + SPACE
					+ res.getString("for_plant") + SPACE + plant.getCode() + SPACE
					+ res.getString("not_defined_process");
			mailUserName = AppServer.getInstance().getStringSettingValue(plant,
					systemSetting);
			if (mailUserName == null) {
				throw new Exception(msg);
			}

			systemSetting = "MAILUSERPASSWORD";
			msg = res.getString("System_Setting") + SPACE + systemSetting + SPACE
					+ res.getString("for_plant") + SPACE + plant.getCode() + SPACE
					+ res.getString("not_defined_process");
			mailUserPass = AppServer.getInstance().getStringSettingValue(plant,
					systemSetting);
			if (mailUserPass == null) {
				throw new Exception(msg);
			}

			systemSetting = "MAILPORT";
			msg = res.getString("System_Setting") + SPACE + systemSetting + SPACE
					+ res.getString("for_plant") + SPACE + plant.getCode() + SPACE
					+ res.getString("not_defined_process");
			mailPort = AppServer.getInstance().getIntSettingValue(plant, systemSetting);
			if (mailPort == 0) {
				throw new Exception(msg);
			}

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("PLANT_ID", 1, Long.valueOf(plant.getID()), 9);
			sc.addCondition("documentType", 1, Long.valueOf(6L), 9);

			ArrayList alEmailSettings = pdEmailSetting.getCollection(trans, sc);

			// Zero or several matching rows return null, leaving emailSetting and the mailer as
			// they were.
			if (alEmailSettings == null || alEmailSettings.size() != 1) {
				return null;
			}

			emailSetting = (EmailSetting) alEmailSettings.get(0);

			mailSender.setSmtpServer(smtpServerName);
			mailSender.setMailPort(mailPort);
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "getEmailSetting from InvoiceJOB "
					+ ex.getMessage());
		}

		return emailSetting;
	}

	/**
	 * Returns the day before date, or before today when date is null, and null when no frequency
	 * is given; the frequency plays no other part.
	 */
	private Date getDefaultCutOffDate(InvoiceFrequency invoiceFrequency, Date date) {
		if(date == null) {
			date = new Date(System.currentTimeMillis());
		}
		if(invoiceFrequency == null) {
			return null;
		}
		
		Date newCutOffDate = null;
		newCutOffDate = ABSUtil.getDatePlusDays(date, -1);
		return newCutOffDate;
	}

	/**
	 * Returns the live map that closeInvoiceJob reads, not a copy.
	 */
	public Hashtable getFilesPerBU() {
		return filesPerBU;
	}

	public void setFilesPerBU(Hashtable filesPerBU) {
		this.filesPerBU = filesPerBU;
	}
	
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public String getFolder() {
		return folder;
	}
	

	/**
	 * The next period starts the day after toDateNextPeriod and ends one frequency step after it;
	 * when the frequency number is 110, that end is pushed to the last day of its month, e.g. a
	 * step landing on the 15th ends the period on the month's last day.
	 */
	private void setNextDates(InvoiceJobSchedule invoiceJobSchedule_New, InvoiceFrequency invoiceJobFreq, Date toDateNextPeriod) {																	

		invoiceJobSchedule_New.setFromDateNextPeriod(ABSUtil.getDatePlusDays(toDateNextPeriod, 1));
		invoiceJobSchedule_New.setToDateNextPeriod(invoiceJobFreq.getInvoiceFrequencyNumber() == 110 ? ABSUtil.getDateLastDayOfMonth(invoiceJobFreq.getNextDateForFrequency(toDateNextPeriod, 1)) : invoiceJobFreq.getNextDateForFrequency(toDateNextPeriod, 1));
	}
}
