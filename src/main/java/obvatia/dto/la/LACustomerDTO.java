package obvatia.dto.la;

import java.io.Serializable;

/**
 * A customer of a linen assistant web user.
 */
public class LACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public LACustomerDTO() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
