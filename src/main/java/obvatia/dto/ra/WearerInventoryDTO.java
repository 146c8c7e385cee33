/*
 * A flat serializable record of ids and two counts, with every field a primitive. A new instance
 * holds 0 in each id and count until set, so an id of 0 cannot be told apart from one never
 * assigned.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * An inventory line of a wearer's employment as the route assistant gets it.
 */
public class WearerInventoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long wearerInventoryID;
	private long wearerEmploymentID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * circInventory and maxInventory are independent ints. Nothing here keeps the circulating
	 * count at or below the maximum, so a record may carry, say, 12 circulating against a maximum
	 * of 10.
	 */
	private int circInventory;
	private int maxInventory;

	public WearerInventoryDTO() {
	}

	public long getWearerInventoryID() {
		return wearerInventoryID;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}

	public long getWearerEmploymentID() {
		return wearerEmploymentID;
	}

	public void setWearerEmploymentID(long wearerEmploymentID) {
		this.wearerEmploymentID = wearerEmploymentID;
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

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}
}
