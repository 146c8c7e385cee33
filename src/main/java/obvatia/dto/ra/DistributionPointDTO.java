/*
 * Serializable distribution point record: its own ID, the customer ID, a number and a description,
 * department and delivery point IDs, a barcode string, a driver instruction and an active flag.
 * The no-argument constructor leaves the IDs at 0, the strings null and the flag false, and every
 * setter stores its value unchecked. The delivery point ID links by value to DeliveryPointDTO. The
 * department ID shares its name with the departmentID field in LAOccupancyLevelsTransactionDTO.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class DistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read through isActiveYn, with a lower-case n, unlike isActiveYN in DeliveryPointDTO.
	 */
	private boolean activeYn;
	private String driverInstruction;
	private String povBarcode;
	private long deliveryPointID;
	private long departmentID;
	private String distributionPointDescription;
	/**
	 * A long kept separate from distributionPointID; each must be set on its own.
	 */
	private long distributionPointNumber;
	private long customerID;
	private long distributionPointID;

	public DistributionPointDTO() {
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public String getPovBarcode() {
		return povBarcode;
	}

	public void setPovBarcode(String povBarcode) {
		this.povBarcode = povBarcode;
	}

	public String getDriverInstruction() {
		return driverInstruction;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}

	public boolean isActiveYn() {
		return activeYn;
	}

	public void setActiveYn(boolean activeYn) {
		this.activeYn = activeYn;
	}
}
