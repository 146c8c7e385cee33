/*
 * Describes a reason code as plain bean properties: a code string, several boolean flags and three
 * int settings, all at Java defaults until set, with no checks in the setters.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class ReasonCode extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as int, like inventoryTrigger and cancelInvoice, so it can carry more than two values;
	 * this class fixes no meaning for them and accepts any int.
	 */
	private int invoiceAdjustment;
	private boolean customerUndelivered;
	private String code;
	/**
	 * Garment and linen flags are independent, so one code may be marked for both, either or
	 * neither.
	 */
	private boolean garmentReason;
	private boolean linenReason;
	private boolean affectCurrentInvoice;
	private int inventoryTrigger;
	private int cancelInvoice;
	/**
	 * A plain flag; nothing here ensures that only one reason code has it set.
	 */
	private boolean defaultForLabeling;

	public ReasonCode() {
	}

	public ReasonCode(long id) {
		super(id);
	}

	public int getInvoiceAdjustment() {
		return invoiceAdjustment;
	}

	public void setInvoiceAdjustment(int invoiceAdjustment) {
		this.invoiceAdjustment = invoiceAdjustment;
	}

	public boolean isCustomerUndelivered() {
		return customerUndelivered;
	}

	public void setCustomerUndelivered(boolean customerUndelivered) {
		this.customerUndelivered = customerUndelivered;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isGarmentReason() {
		return garmentReason;
	}

	public void setGarmentReason(boolean garmentReason) {
		this.garmentReason = garmentReason;
	}

	public boolean isLinenReason() {
		return linenReason;
	}

	public void setLinenReason(boolean linenReason) {
		this.linenReason = linenReason;
	}

	public boolean isAffectCurrentInvoice() {
		return affectCurrentInvoice;
	}

	public void setAffectCurrentInvoice(boolean affectCurrentInvoice) {
		this.affectCurrentInvoice = affectCurrentInvoice;
	}

	public int getInventoryTrigger() {
		return inventoryTrigger;
	}

	public void setInventoryTrigger(int inventoryTrigger) {
		this.inventoryTrigger = inventoryTrigger;
	}

	public int getCancelInvoice() {
		return cancelInvoice;
	}

	public void setCancelInvoice(int cancelInvoice) {
		this.cancelInvoice = cancelInvoice;
	}

	public boolean isDefaultForLabeling() {
		return defaultForLabeling;
	}

	public void setDefaultForLabeling(boolean defaultForLabeling) {
		this.defaultForLabeling = defaultForLabeling;
	}
}
