/*
 * Carries one count transaction as flat values: a transaction type, customer and consumption point
 * ids, dates, product, size and finishing method ids, and several quantities. Every numeric field
 * is a long that starts at 0. Only setters fill them, and none of them checks a value or relates
 * one field to another. overruleStandardDelQty alone is a String, so it starts null rather than 0.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A count transaction sent by the linen assistant: stock count (2), replenishment, emergency or return.
 */
public class LACountTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a long with no range check, and no constants for its values are defined here.
	 */
	private long transactionType;
	private long customerID;
	private long consumptionPointID;
	/**
	 * A second consumption point id, set separately from consumptionPointID, and 0 is also its
	 * value when unset.
	 */
	private long fromConsumptionPointID;
	private long replenishmentSchedule;
	/**
	 * requestedDelDate and transactionTimestamp are raw longs; no unit or conversion to a date
	 * type is applied here.
	 */
	private long requestedDelDate;
	private long transactionTimestamp;
	private long productListPerDistributionPointID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * Entered and scanned quantities are kept side by side; nothing in this class compares them or
	 * picks one.
	 */
	private long enteredQuantity;
	private long scannedQuantity;
	private long normStockQty;
	private long standardDelQty;
	/**
	 * The accessors are getMDiff and setMDiff, so JavaBeans introspection names the property
	 * MDiff, not mDiff.
	 */
	private long mDiff;
	/**
	 * A String rather than a number, unlike standardDelQty, and no parsing happens here.
	 */
	private String overruleStandardDelQty;

	public LACountTransactionDTO() {
	}

	public long getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(long transactionType) {
		this.transactionType = transactionType;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getFromConsumptionPointID() {
		return fromConsumptionPointID;
	}

	public void setFromConsumptionPointID(long fromConsumptionPointID) {
		this.fromConsumptionPointID = fromConsumptionPointID;
	}

	public long getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

	public void setReplenishmentSchedule(long replenishmentSchedule) {
		this.replenishmentSchedule = replenishmentSchedule;
	}

	public long getRequestedDelDate() {
		return requestedDelDate;
	}

	public void setRequestedDelDate(long requestedDelDate) {
		this.requestedDelDate = requestedDelDate;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getEnteredQuantity() {
		return enteredQuantity;
	}

	public void setEnteredQuantity(long enteredQuantity) {
		this.enteredQuantity = enteredQuantity;
	}

	public long getScannedQuantity() {
		return scannedQuantity;
	}

	public void setScannedQuantity(long scannedQuantity) {
		this.scannedQuantity = scannedQuantity;
	}

	public long getNormStockQty() {
		return normStockQty;
	}

	public void setNormStockQty(long normStockQty) {
		this.normStockQty = normStockQty;
	}

	public long getStandardDelQty() {
		return standardDelQty;
	}

	public void setStandardDelQty(long standardDelQty) {
		this.standardDelQty = standardDelQty;
	}

	public long getMDiff() {
		return mDiff;
	}

	public void setMDiff(long mDiff) {
		this.mDiff = mDiff;
	}

	public String getOverruleStandardDelQty() {
		return overruleStandardDelQty;
	}

	public void setOverruleStandardDelQty(String overruleStandardDelQty) {
		this.overruleStandardDelQty = overruleStandardDelQty;
	}
}
