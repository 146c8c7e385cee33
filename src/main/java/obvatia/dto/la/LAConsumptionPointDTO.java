/*
 * Serializable consumption point with its own id, its customer's id, a code and a description.
 * Only the default constructor exists, every field is filled through setters, and ids left unset
 * stay 0.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAConsumptionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;
	/**
	 * Links to the customer by id only.
	 */
	private long customerID;
	private String code;
	private String description;

	public LAConsumptionPointDTO() {
	}


	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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
