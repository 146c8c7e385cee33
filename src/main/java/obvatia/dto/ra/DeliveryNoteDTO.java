/*
 * Serializable delivery note record: an int origin, a distribution point ID, a note number, a stop
 * ID and the note's own ID, each filled by its setter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class DeliveryNoteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code with no allowed values defined in this type; it reads 0 until set.
	 */
	private int origin;
	private long distributionPointID;
	private long noteNumber;
	/**
	 * Shares its name and long type with ContainerDTO's stopID field.
	 */
	private long stopID;
	private long deliveryNoteID;

	public DeliveryNoteDTO() {
	}

	public long getDeliveryNoteID() {
		return deliveryNoteID;
	}

	public void setDeliveryNoteID(long deliveryNoteID) {
		this.deliveryNoteID = deliveryNoteID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}
}
