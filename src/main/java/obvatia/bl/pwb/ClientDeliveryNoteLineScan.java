/*
 * Records one unique residential item's passage through delivery notes: the note line it was
 * scanned in on, the line it was scanned out on, the time of each scan, and delayed and box-load
 * flags. The in and out halves are separate fields, so the outscan line and timestamp stay null
 * until a caller sets them.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

public class ClientDeliveryNoteLineScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UniqueResidentialItem uniqueResidentialItem;
	/**
	 * The inscan and outscan lines are independent references and may point at lines on different
	 * notes.
	 */
	private ClientDeliveryNoteLine inscanClientDeliveryNoteLine;
	private ClientDeliveryNoteLine outscanClientDeliveryNoteLine;
	/**
	 * The timestamps are kept as given, with no check that the outscan comes after the inscan.
	 */
	private Timestamp inscanTimestamp;
	private Timestamp outscanTimestamp;
	/**
	 * Both flags are false until set.
	 */
	private boolean delayed;
	private boolean boxLoad;

	public ClientDeliveryNoteLineScan() {
	}

	public ClientDeliveryNoteLineScan(long id) {
		super(id);
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public ClientDeliveryNoteLine getInscanClientDeliveryNoteLine() {
		return inscanClientDeliveryNoteLine;
	}

	public void setInscanClientDeliveryNoteLine(ClientDeliveryNoteLine inscanClientDeliveryNoteLine) {
		this.inscanClientDeliveryNoteLine = inscanClientDeliveryNoteLine;
	}

	public ClientDeliveryNoteLine getOutscanClientDeliveryNoteLine() {
		return outscanClientDeliveryNoteLine;
	}

	public void setOutscanClientDeliveryNoteLine(ClientDeliveryNoteLine outscanClientDeliveryNoteLine) {
		this.outscanClientDeliveryNoteLine = outscanClientDeliveryNoteLine;
	}

	public Timestamp getInscanTimestamp() {
		return inscanTimestamp;
	}

	public void setInscanTimestamp(Timestamp inscanTimestamp) {
		this.inscanTimestamp = inscanTimestamp;
	}

	public Timestamp getOutscanTimestamp() {
		return outscanTimestamp;
	}

	public void setOutscanTimestamp(Timestamp outscanTimestamp) {
		this.outscanTimestamp = outscanTimestamp;
	}

	public boolean isDelayed() {
		return delayed;
	}

	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}

	public boolean isBoxLoad() {
		return boxLoad;
	}

	public void setBoxLoad(boolean boxLoad) {
		this.boxLoad = boxLoad;
	}
}
