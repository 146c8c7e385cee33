/*
 * Holds one reason code in a Serializable bean: a long key, code and description strings, five
 * further reason strings and an int option. Each is read and written directly, with no parsing or
 * checks.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ReasonCodeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int with no range check; it reads 0 until set.
	 */
	private int undeliverableOption;
	/**
	 * These five reasons are stored as text, not booleans. Nothing here says which values count as
	 * set, so readers must handle null for any one left unset.
	 */
	private String orderingReason;
	private String billingReason;
	private String lossChargeReason;
	private String inventoryReason;
	private String undeliverableReason;
	private String description;
	private String code;
	/**
	 * Reads 0 until set, the same as a stored key of 0.
	 */
	private long reasonCode_ID;

	public ReasonCodeDTO() {
	}

	public long getReasonCode_ID() {
		return reasonCode_ID;
	}

	public void setReasonCode_ID(long reasonCode_ID) {
		this.reasonCode_ID = reasonCode_ID;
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

	public String getUndeliverableReason() {
		return undeliverableReason;
	}

	public void setUndeliverableReason(String undeliverableReason) {
		this.undeliverableReason = undeliverableReason;
	}

	public String getInventoryReason() {
		return inventoryReason;
	}

	public void setInventoryReason(String inventoryReason) {
		this.inventoryReason = inventoryReason;
	}

	public String getLossChargeReason() {
		return lossChargeReason;
	}

	public void setLossChargeReason(String lossChargeReason) {
		this.lossChargeReason = lossChargeReason;
	}

	public String getBillingReason() {
		return billingReason;
	}

	public void setBillingReason(String billingReason) {
		this.billingReason = billingReason;
	}

	public String getOrderingReason() {
		return orderingReason;
	}

	public void setOrderingReason(String orderingReason) {
		this.orderingReason = orderingReason;
	}

	public int getUndeliverableOption() {
		return undeliverableOption;
	}

	public void setUndeliverableOption(int undeliverableOption) {
		this.undeliverableOption = undeliverableOption;
	}
}
