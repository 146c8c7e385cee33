/*
 * Holds a customer's schedule as a persistent bean with a code, a description and an int
 * replenishment type. StockCountScheduleDist rows point to it to list the distribution points it
 * counts.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * A stock count (replenishment) schedule of a customer.
 */
public class StockCountSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Plain int; the class defines no values and checks no range.
	 */
	private int replenishmentType;
	private String code;
	private String description;

	public StockCountSchedule() {
	}

	public StockCountSchedule(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getReplenishmentType() {
		return replenishmentType;
	}

	public void setReplenishmentType(int replenishmentType) {
		this.replenishmentType = replenishmentType;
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
}
