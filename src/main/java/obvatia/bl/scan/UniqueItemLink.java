/*
 * Holds a planned delivery date, a customer-owned flag and a primary id as a persistent object,
 * storing them as given; it keeps no reference to a UniqueItem, only fields named like some of
 * UniqueItem's.
 */
package obvatia.bl.scan;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class UniqueItemLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date plannedDeliveryDate;
	private boolean customerOwned;
	private String primaryID;

	public UniqueItemLink() {
	}

	public UniqueItemLink(long id) {
		super(id);
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}
}
