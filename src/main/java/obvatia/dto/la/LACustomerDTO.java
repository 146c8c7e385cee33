/*
 * Serializable holder for one customer entry: a numeric ID, a separate numeric customer number and
 * a name. Each is set through its own setter after the no-argument constructor, and the longs read
 * 0 until set.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A customer of a linen assistant web user.
 */
public class LACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long customerNumber;
	private String name;

	public LACustomerDTO() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
