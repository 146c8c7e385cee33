/*
 * Records one scheduled run of an invoice job as a persistent object: the job, processing date,
 * run type, priority and status, dates for the current and next period, options for what the run
 * produces, start and end timestamps and the results counted for it. Every member is a plain
 * get/set pair, so nothing here schedules, advances periods or totals results. The job is held as
 * an object, while InvoiceHeader refers back to a schedule only by its long id.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class InvoiceJobSchedule extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private InvoiceJob invoiceJob;
	private Date processingDate;
	private int typeRun;
	private int priority;
	/**
	 * Status is a byte, so values range from -128 to 127 and an int must be cast when passed to
	 * setStatus.
	 */
	private byte status;
	/**
	 * Stored only; this class creates no next run when it is true.
	 */
	private boolean autoScheduleNextRun;
	/**
	 * Cut-off, period and next-period dates are separate java.sql.Date values kept by reference;
	 * none is derived from another, e.g. fromDateNextPeriod is not set from toDate.
	 */
	private Date cutOffDate;
	private Date fromDate;
	private Date toDate;
	private Date fromDateNextPeriod;
	private Date toDateNextPeriod;
	/**
	 * A short, limited to -32768 to 32767; 0 until set.
	 */
	private short weeksInAdvance;
	private Date invoiceDate;
	private boolean corrections;
	private boolean generateCreditInvoice;
	/**
	 * Unlike its neighbours this option is an int code, not a boolean; it is stored without a
	 * range check.
	 */
	private int residentialServices;
	private boolean clientInvoices;
	private boolean exportRevenue;
	private boolean weekStatistics;
	/**
	 * Timestamps carry time of day, unlike the Date fields; both are null until set and nothing
	 * checks that end follows start.
	 */
	private Timestamp startTimestamp;
	private Timestamp endTimestamp;
	/**
	 * Result counts and totals start at 0 and are set, not summed here; they are not read from the
	 * job's business-unit rows.
	 */
	private int invoiceCreated;
	private int invoiceFailed;
	private double totalValueInclVAT;
	private double totalValueExclVAT;

	public InvoiceJobSchedule() {
	}

	/**
	 * Passes the id to PersistentObject; this class has no constructor taking a cached flag.
	 */
	public InvoiceJobSchedule(long id) {
		super(id);
	}

	public InvoiceJob getInvoiceJob() {
		return invoiceJob;
	}

	public void setInvoiceJob(InvoiceJob invoiceJob) {
		this.invoiceJob = invoiceJob;
	}

	public Date getProcessingDate() {
		return processingDate;
	}

	public void setProcessingDate(Date processingDate) {
		this.processingDate = processingDate;
	}

	public int getTypeRun() {
		return typeRun;
	}

	public void setTypeRun(int typeRun) {
		this.typeRun = typeRun;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public boolean isAutoScheduleNextRun() {
		return autoScheduleNextRun;
	}

	public void setAutoScheduleNextRun(boolean autoScheduleNextRun) {
		this.autoScheduleNextRun = autoScheduleNextRun;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public Date getFromDateNextPeriod() {
		return fromDateNextPeriod;
	}

	public void setFromDateNextPeriod(Date fromDateNextPeriod) {
		this.fromDateNextPeriod = fromDateNextPeriod;
	}

	public Date getToDateNextPeriod() {
		return toDateNextPeriod;
	}

	public void setToDateNextPeriod(Date toDateNextPeriod) {
		this.toDateNextPeriod = toDateNextPeriod;
	}

	public short getWeeksInAdvance() {
		return weeksInAdvance;
	}

	public void setWeeksInAdvance(short weeksInAdvance) {
		this.weeksInAdvance = weeksInAdvance;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public boolean isCorrections() {
		return corrections;
	}

	public void setCorrections(boolean corrections) {
		this.corrections = corrections;
	}

	public boolean isGenerateCreditInvoice() {
		return generateCreditInvoice;
	}

	public void setGenerateCreditInvoice(boolean generateCreditInvoice) {
		this.generateCreditInvoice = generateCreditInvoice;
	}

	public int getResidentialServices() {
		return residentialServices;
	}

	public void setResidentialServices(int residentialServices) {
		this.residentialServices = residentialServices;
	}

	public boolean isClientInvoices() {
		return clientInvoices;
	}

	public void setClientInvoices(boolean clientInvoices) {
		this.clientInvoices = clientInvoices;
	}

	public boolean isExportRevenue() {
		return exportRevenue;
	}

	public void setExportRevenue(boolean exportRevenue) {
		this.exportRevenue = exportRevenue;
	}

	public boolean isWeekStatistics() {
		return weekStatistics;
	}

	public void setWeekStatistics(boolean weekStatistics) {
		this.weekStatistics = weekStatistics;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getInvoiceCreated() {
		return invoiceCreated;
	}

	public void setInvoiceCreated(int invoiceCreated) {
		this.invoiceCreated = invoiceCreated;
	}

	public int getInvoiceFailed() {
		return invoiceFailed;
	}

	public void setInvoiceFailed(int invoiceFailed) {
		this.invoiceFailed = invoiceFailed;
	}

	public double getTotalValueInclVAT() {
		return totalValueInclVAT;
	}

	public void setTotalValueInclVAT(double totalValueInclVAT) {
		this.totalValueInclVAT = totalValueInclVAT;
	}

	public double getTotalValueExclVAT() {
		return totalValueExclVAT;
	}

	public void setTotalValueExclVAT(double totalValueExclVAT) {
		this.totalValueExclVAT = totalValueExclVAT;
	}
}
