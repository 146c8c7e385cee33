/*
 * Describes a configured invoicing job as a persistent object: code and description, invoice type,
 * target cluster with an exclude flag, billing frequency, separate frequencies and job days for
 * simulation and generation runs, a summary e-mail address, an active flag and a list of business
 * units. The fields are plain stored values with get/set access; the class computes no schedule
 * from the frequencies and days. The business-unit list starts empty, and adding to it sets no
 * back reference on the added elements.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;

public class InvoiceJob extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private int invoiceType;
	private Cluster cluster;
	private InvoiceFrequency invoiceFrequency;
	/**
	 * Flag is stored only; how it changes the cluster selection is up to the code that reads it.
	 */
	private boolean excludeCustomersIncluster;
	private InvoiceFrequency simulationRunFrequency;
	/**
	 * Job days are raw ints with no range check; each pairs with the run frequency declared just
	 * above it.
	 */
	private int simulationRunJobDay;
	private InvoiceFrequency generationRunFrequency;
	private int generationRunJobDay;
	private String emailAddressSummary;
	private boolean active;
	/**
	 * Starts as an empty list, so the getter returns a list rather than null unless
	 * setAllInvoiceJobBusinessUnits is given null; the raw type accepts any element.
	 */
	private ArrayList allInvoiceJobBusinessUnits = new ArrayList();

	public InvoiceJob() {
	}

	public InvoiceJob(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public boolean isExcludeCustomersIncluster() {
		return excludeCustomersIncluster;
	}

	public void setExcludeCustomersIncluster(boolean excludeCustomersIncluster) {
		this.excludeCustomersIncluster = excludeCustomersIncluster;
	}

	public InvoiceFrequency getSimulationRunFrequency() {
		return simulationRunFrequency;
	}

	public void setSimulationRunFrequency(InvoiceFrequency simulationRunFrequency) {
		this.simulationRunFrequency = simulationRunFrequency;
	}

	public int getSimulationRunJobDay() {
		return simulationRunJobDay;
	}

	public void setSimulationRunJobDay(int simulationRunJobDay) {
		this.simulationRunJobDay = simulationRunJobDay;
	}

	public InvoiceFrequency getGenerationRunFrequency() {
		return generationRunFrequency;
	}

	public void setGenerationRunFrequency(InvoiceFrequency generationRunFrequency) {
		this.generationRunFrequency = generationRunFrequency;
	}

	public int getGenerationRunJobDay() {
		return generationRunJobDay;
	}

	public void setGenerationRunJobDay(int generationRunJobDay) {
		this.generationRunJobDay = generationRunJobDay;
	}

	public String getEmailAddressSummary() {
		return emailAddressSummary;
	}

	public void setEmailAddressSummary(String emailAddressSummary) {
		this.emailAddressSummary = emailAddressSummary;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the stored list itself; adding to it changes this job's business units.
	 */
	public ArrayList getAllInvoiceJobBusinessUnits() {
		return allInvoiceJobBusinessUnits;
	}

	public void setAllInvoiceJobBusinessUnits(ArrayList allInvoiceJobBusinessUnits) {
		this.allInvoiceJobBusinessUnits = allInvoiceJobBusinessUnits;
	}
}
