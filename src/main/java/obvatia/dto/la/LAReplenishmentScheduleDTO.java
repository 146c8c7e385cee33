/*
 * Serializable schedule header with its own ID, the owning customer ID and a code and description
 * string. LAReplenishmentScheduleDeptDTO carries the same schedule ID, so a schedule's consumption
 * points are matched through that value.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAReplenishmentScheduleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long replenishmentScheduleID;
	private long customerID;
	/**
	 * Code and description stay null until set.
	 */
	private String code;
	private String description;

	public LAReplenishmentScheduleDTO() {
	}


	public long getReplenishmentScheduleID() {
		return replenishmentScheduleID;
	}

	public void setReplenishmentScheduleID(long replenishmentScheduleID) {
		this.replenishmentScheduleID = replenishmentScheduleID;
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
