/*
 * Holds one garment's string ID and three long keys in a Serializable bean whose accessors copy
 * values in and out unchanged; nothing is validated, so an unset key reads 0 and an unset
 * garmentID reads null.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A garment a route assistant may meet on its route: its ID code, item and wearer.
 */
public class GarmentIDDTO implements Serializable {

	/**
	 * Kept at 1L; changing it makes Java serialization reject streams written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	private String garmentID;
	private long wearerID;
	private long wearerInventoryID;

	public GarmentIDDTO() {
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getGarmentID() {
		return garmentID;
	}

	public void setGarmentID(String garmentID) {
		this.garmentID = garmentID;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public long getWearerInventoryID() {
		return wearerInventoryID;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}
}
