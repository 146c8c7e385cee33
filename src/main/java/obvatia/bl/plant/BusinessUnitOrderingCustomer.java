/*
 * Records a customer that orders for a business unit, as a persistent object holding a reference
 * to the unit plus the customer's ID, number and name as separate copied values.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class BusinessUnitOrderingCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	/**
	 * The ID, number and name have independent setters with no link between them, so a caller
	 * switching the customer must update all three itself.
	 */
	private long customerID;
	private String customerNumber;
	private String customerName;

	public BusinessUnitOrderingCustomer() {
	}

	public BusinessUnitOrderingCustomer(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
