/*
 * Holds one business unit's part in an invoice job as a persistent object: references to the job
 * and the unit, an e-mail address, flags for simulation and generation runs, a log file handle,
 * and run results such as invoice counts, first and last invoice number and VAT-inclusive and
 * exclusive totals. All members are plain get/set pairs; nothing here counts invoices or adds
 * amounts, so the values are only what callers set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceJobBusinessUnit extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Back reference to the owning job; setting it does not add this object to the job's
	 * business-unit list.
	 */
	private InvoiceJob invoiceJob;
	private BusinessUnit businessUnit;
	private String emailAddress;
	private boolean simulationRun;
	private boolean generationRun;
	/**
	 * Transient, so Java serialization skips it and a deserialized instance has it null until set
	 * again.
	 */
	private transient IScheduledProcessLogFile fileLogOk;
	/**
	 * Counters default to 0 and are independent; none is derived from another, e.g. created 10 and
	 * failed 2 does not make finalized 8.
	 */
	private int noOfInvoiceCreated;
	private int noOfInvoiceFinalized;
	private int noOfInvoiceFailed;
	/**
	 * First and last invoice number are stored as given; no check that first is not above last.
	 */
	private long firstInvNo;
	private long lastInvNo;
	private double totalAmountInclVATforBU;
	private double totalAmountExclVATforBU;

	public InvoiceJobBusinessUnit() {
	}

	public InvoiceJobBusinessUnit(long id) {
		super(id);
	}

	public InvoiceJob getInvoiceJob() {
		return invoiceJob;
	}

	public void setInvoiceJob(InvoiceJob invoiceJob) {
		this.invoiceJob = invoiceJob;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isSimulationRun() {
		return simulationRun;
	}

	public void setSimulationRun(boolean simulationRun) {
		this.simulationRun = simulationRun;
	}

	public boolean isGenerationRun() {
		return generationRun;
	}

	public void setGenerationRun(boolean generationRun) {
		this.generationRun = generationRun;
	}

	public IScheduledProcessLogFile getFileLogOk() {
		return fileLogOk;
	}

	public void setFileLogOk(IScheduledProcessLogFile fileLogOk) {
		this.fileLogOk = fileLogOk;
	}

	public int getNoOfInvoiceCreated() {
		return noOfInvoiceCreated;
	}

	public void setNoOfInvoiceCreated(int noOfInvoiceCreated) {
		this.noOfInvoiceCreated = noOfInvoiceCreated;
	}

	public int getNoOfInvoiceFinalized() {
		return noOfInvoiceFinalized;
	}

	public void setNoOfInvoiceFinalized(int noOfInvoiceFinalized) {
		this.noOfInvoiceFinalized = noOfInvoiceFinalized;
	}

	public int getNoOfInvoiceFailed() {
		return noOfInvoiceFailed;
	}

	public void setNoOfInvoiceFailed(int noOfInvoiceFailed) {
		this.noOfInvoiceFailed = noOfInvoiceFailed;
	}

	public long getFirstInvNo() {
		return firstInvNo;
	}

	public void setFirstInvNo(long firstInvNo) {
		this.firstInvNo = firstInvNo;
	}

	public long getLastInvNo() {
		return lastInvNo;
	}

	public void setLastInvNo(long lastInvNo) {
		this.lastInvNo = lastInvNo;
	}

	public double getTotalAmountInclVATforBU() {
		return totalAmountInclVATforBU;
	}

	public void setTotalAmountInclVATforBU(double totalAmountInclVATforBU) {
		this.totalAmountInclVATforBU = totalAmountInclVATforBU;
	}

	public double getTotalAmountExclVATforBU() {
		return totalAmountExclVATforBU;
	}

	public void setTotalAmountExclVATforBU(double totalAmountExclVATforBU) {
		this.totalAmountExclVATforBU = totalAmountExclVATforBU;
	}
}
