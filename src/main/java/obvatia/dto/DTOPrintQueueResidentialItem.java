/*
 * Serializable flat row for one residential item print queue entry: its own id, printer code and
 * description, primary id, delivery note id, quantity, and charge data. Having no declared
 * constructor, it gets only the default one, so every field starts at 0, false or null until its
 * setter is called.
 */
package obvatia.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class DTOPrintQueueResidentialItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private Timestamp creationDate;
	private boolean processed;
	private int quantity;
	private String stationNr;
	/**
	 * chargeable and amount are set independently; nothing here zeroes amount when an item is not
	 * chargeable.
	 */
	private boolean chargeable;
	private double amount;
	/**
	 * Refers to the delivery note by id only, and 0 is also its value before
	 * setClientDeliveryNoteID runs.
	 */
	private long clientDeliveryNoteID;
	private String labelPrinterCode;
	private String labelPrinterDesc;
	private String primaryID;
	private long systemUserID;
	private Timestamp timestamp;

	/**
	 * Named getId, so introspection reports the property as id, whereas DTOPrintQueue2 exposes ID.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getStationNr() {
		return stationNr;
	}

	public void setStationNr(String stationNr) {
		this.stationNr = stationNr;
	}

	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getClientDeliveryNoteID() {
		return clientDeliveryNoteID;
	}

	public void setClientDeliveryNoteID(long clientDeliveryNoteID) {
		this.clientDeliveryNoteID = clientDeliveryNoteID;
	}

	public String getLabelPrinterCode() {
		return labelPrinterCode;
	}

	public void setLabelPrinterCode(String labelPrinterCode) {
		this.labelPrinterCode = labelPrinterCode;
	}

	public String getLabelPrinterDesc() {
		return labelPrinterDesc;
	}

	public void setLabelPrinterDesc(String labelPrinterDesc) {
		this.labelPrinterDesc = labelPrinterDesc;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
