/*
 * Holds a quality grade as a bean: a code, a new-garment flag, an internal value percentage and a
 * priority, each with a plain getter and setter and a default of zero, false or null until set.
 * Its static method picks the default grade for a customer's new line from the customer alone.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;

public class QualityGrade extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private boolean newGarment;
	private double internalValuePercentage;
	private int priority;
	private String code;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		super(id);
	}

	public boolean isNewGarment() {
		return newGarment;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	public double getInternalValuePercentage() {
		return internalValuePercentage;
	}

	public void setInternalValuePercentage(double internalValuePercentage) {
		this.internalValuePercentage = internalValuePercentage;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * The grade a new line for the customer gets: the customer's quality grade, else its grade for
	 * first issues; null when the customer has neither.
	 */
	public static QualityGrade determineDefaultGrade(long productID, long sizeDefinitionID, Customer customer,
			WearerEmployment wearerEmployment, ReasonCode reasonCode) {
		// A null customer returns null here rather than failing on the lookups below.
		if (customer == null) {
			return null;
		}
		return customer.getQualityGrade() != null ? customer.getQualityGrade() : customer.getFirstIssueGrade();
	}

}
