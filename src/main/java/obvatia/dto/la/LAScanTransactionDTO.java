/*
 * Serializable record of one scan: a long transaction type, customer and consumption point IDs,
 * the scanned ID code string and a long timestamp. All are filled through setters after the
 * no-argument constructor.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAScanTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a long code; this type defines no set of allowed values.
	 */
	private long transactionType;
	private long customerID;
	private long consumptionPointID;
	private String idCode;
	/**
	 * A long with no unit stated in this type; it reads 0 until set.
	 */
	private long scanTimestamp;

	public LAScanTransactionDTO() {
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

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}
}
