/*
 * Holds a department's number, description, occupancy, owning Customer, CostCenter, a flag for
 * sending consignment notes by email, and a list of all its delivery days, under a persistent id.
 * It has plain accessors and no logic.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Department extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean consignmentnoteToEmail;
	/**
	 * Null until set. The setter keeps the caller's list object and the getter returns that same
	 * object, so changes through either reference show on the department.
	 */
	private java.util.ArrayList<Day> allDeliveryDays;

	private long number;
	private String description;
	/**
	 * A short, so it is limited to -32768..32767; no check is made here.
	 */
	private short occupancy;
	private Customer customer;
	private CostCenter costCenter;

	public Department() {
	}

	public Department(long id) {
		super(id);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public java.util.ArrayList<Day> getAllDeliveryDays() {
		return allDeliveryDays;
	}

	public void setAllDeliveryDays(java.util.ArrayList<Day> allDeliveryDays) {
		this.allDeliveryDays = allDeliveryDays;
	}
}
