/*
 * Stores one invoice line: identity and text fields, wearer details, quantities, prices and
 * amounts, minimum settings and special-charge codes, held in InvoiceDTO's invoiceLineList. Every
 * accessor reads or writes one field directly, with nothing derived, validated or cross-checked.
 * Related values such as delQty, invQty and adjQty, or minAmount and maxAmount, stay consistent
 * only if the caller keeps them so.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class InvoiceLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the two pick quantities are long, and the other counts are int. Copying a pick quantity
	 * into an int field needs a cast that wraps large values: 2,147,483,648 becomes
	 * -2,147,483,648.
	 */
	private long pickUpQty;
	private long qtyToPick;
	private int ser;
	private double minPerc;
	private int minFreq;
	/**
	 * minQty is a double while the other quantities are whole numbers, so a minimum such as 2.5
	 * can be stored here but not in delQty.
	 */
	private double minQty;
	private String specialChargeCode5;
	private String specialChargeCode4;
	private String specialChargeCode3;
	private String specialChargeCode2;
	private String specialChargeCode1;
	/**
	 * The array is separate storage from specialChargeCode1 to specialChargeCode5: setting one
	 * never changes the others. The array is kept by reference, so a caller editing its elements
	 * changes this line too.
	 */
	private String[] specialChargeCodes;
	private boolean isFixedAmountSpecialCharge;
	/**
	 * No check keeps minAmount at or below maxAmount. Both are stored exactly as set and read 0.0
	 * until then.
	 */
	private double maxAmount;
	private double minAmount;
	private boolean subjectToMin;
	/**
	 * Both flags default to false, so a line built without setting them returns false from
	 * isExtend() and isSubjectToMin().
	 */
	private boolean extend;
	private long adjReason_id;
	/**
	 * This raw long passes through unchanged; no date conversion is done here, so its unit is
	 * whatever the producer used.
	 */
	private long transactionDate;
	private double overAmt;
	private double percentage;
	/**
	 * Amounts are double, so decimal values are not exact: 0.1 + 0.2 yields 0.30000000000000004.
	 * Totals built from these fields need rounding before they are compared.
	 */
	private double price;
	private double adjAmt;
	private double prebilledAmt;
	/**
	 * These int quantities accept negative values; nothing here keeps adjusted or prebilled counts
	 * at or above zero.
	 */
	private int adjDelQty;
	private int adjQty;
	private int prebilledQty;
	private int invQty;
	private int delQty;
	private String frequencyCode;
	private int billingMethod;
	private int taxType;
	private String wearerLocker;
	private String wearerName;
	private long wearerNumber;
	private String finMethodCode;
	private String sizeCode;
	private String description;
	private int lineNumber;
	private String code;
	private String lineTypeDesc;
	private String lineType;
	/**
	 * Reads 0 until set, which looks the same as a stored key of 0.
	 */
	private long original_id;

	public InvoiceLineDTO() {
	}

	public long getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(long original_id) {
		this.original_id = original_id;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getLineTypeDesc() {
		return lineTypeDesc;
	}

	public void setLineTypeDesc(String lineTypeDesc) {
		this.lineTypeDesc = lineTypeDesc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinMethodCode() {
		return finMethodCode;
	}

	public void setFinMethodCode(String finMethodCode) {
		this.finMethodCode = finMethodCode;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public String getWearerLocker() {
		return wearerLocker;
	}

	public void setWearerLocker(String wearerLocker) {
		this.wearerLocker = wearerLocker;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public String getFrequencyCode() {
		return frequencyCode;
	}

	public void setFrequencyCode(String frequencyCode) {
		this.frequencyCode = frequencyCode;
	}

	public int getDelQty() {
		return delQty;
	}

	public void setDelQty(int delQty) {
		this.delQty = delQty;
	}

	public int getInvQty() {
		return invQty;
	}

	public void setInvQty(int invQty) {
		this.invQty = invQty;
	}

	public int getPrebilledQty() {
		return prebilledQty;
	}

	public void setPrebilledQty(int prebilledQty) {
		this.prebilledQty = prebilledQty;
	}

	public int getAdjQty() {
		return adjQty;
	}

	public void setAdjQty(int adjQty) {
		this.adjQty = adjQty;
	}

	public int getAdjDelQty() {
		return adjDelQty;
	}

	public void setAdjDelQty(int adjDelQty) {
		this.adjDelQty = adjDelQty;
	}

	public double getPrebilledAmt() {
		return prebilledAmt;
	}

	public void setPrebilledAmt(double prebilledAmt) {
		this.prebilledAmt = prebilledAmt;
	}

	public double getAdjAmt() {
		return adjAmt;
	}

	public void setAdjAmt(double adjAmt) {
		this.adjAmt = adjAmt;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public double getOverAmt() {
		return overAmt;
	}

	public void setOverAmt(double overAmt) {
		this.overAmt = overAmt;
	}

	public long getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}

	public long getAdjReason_id() {
		return adjReason_id;
	}

	public void setAdjReason_id(long adjReason_id) {
		this.adjReason_id = adjReason_id;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public boolean isSubjectToMin() {
		return subjectToMin;
	}

	public void setSubjectToMin(boolean subjectToMin) {
		this.subjectToMin = subjectToMin;
	}

	public double getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(double minAmount) {
		this.minAmount = minAmount;
	}

	public double getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(double maxAmount) {
		this.maxAmount = maxAmount;
	}

	/**
	 * Because both the method and the field carry the is prefix, bean introspection names this
	 * property isFixedAmountSpecialCharge. Renaming either method changes the name that
	 * property-based serializers use.
	 */
	public boolean isIsFixedAmountSpecialCharge() {
		return isFixedAmountSpecialCharge;
	}

	public void setIsFixedAmountSpecialCharge(boolean isFixedAmountSpecialCharge) {
		this.isFixedAmountSpecialCharge = isFixedAmountSpecialCharge;
	}

	public String[] getSpecialChargeCodes() {
		return specialChargeCodes;
	}

	public void setSpecialChargeCodes(String[] specialChargeCodes) {
		this.specialChargeCodes = specialChargeCodes;
	}

	public String getSpecialChargeCode1() {
		return specialChargeCode1;
	}

	public void setSpecialChargeCode1(String specialChargeCode1) {
		this.specialChargeCode1 = specialChargeCode1;
	}

	public String getSpecialChargeCode2() {
		return specialChargeCode2;
	}

	public void setSpecialChargeCode2(String specialChargeCode2) {
		this.specialChargeCode2 = specialChargeCode2;
	}

	public String getSpecialChargeCode3() {
		return specialChargeCode3;
	}

	public void setSpecialChargeCode3(String specialChargeCode3) {
		this.specialChargeCode3 = specialChargeCode3;
	}

	public String getSpecialChargeCode4() {
		return specialChargeCode4;
	}

	public void setSpecialChargeCode4(String specialChargeCode4) {
		this.specialChargeCode4 = specialChargeCode4;
	}

	public String getSpecialChargeCode5() {
		return specialChargeCode5;
	}

	public void setSpecialChargeCode5(String specialChargeCode5) {
		this.specialChargeCode5 = specialChargeCode5;
	}

	public double getMinQty() {
		return minQty;
	}

	public void setMinQty(double minQty) {
		this.minQty = minQty;
	}

	public int getMinFreq() {
		return minFreq;
	}

	public void setMinFreq(int minFreq) {
		this.minFreq = minFreq;
	}

	public double getMinPerc() {
		return minPerc;
	}

	public void setMinPerc(double minPerc) {
		this.minPerc = minPerc;
	}

	public int getSer() {
		return ser;
	}

	public void setSer(int ser) {
		this.ser = ser;
	}

	public long getQtyToPick() {
		return qtyToPick;
	}

	/**
	 * Stored without any check against pickUpQty, so either value may exceed the other.
	 */
	public void setQtyToPick(long qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public long getPickUpQty() {
		return pickUpQty;
	}

	public void setPickUpQty(long pickUpQty) {
		this.pickUpQty = pickUpQty;
	}
}
