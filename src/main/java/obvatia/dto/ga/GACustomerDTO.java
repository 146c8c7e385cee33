package obvatia.dto.ga;

import java.io.Serializable;

/**
 * A customer of a garment assistant web user.
 */
public class GACustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;

	public GACustomerDTO() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
