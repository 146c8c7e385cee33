/*
 * Persistent presort batch tying a Batch to a presort number and a delivery date, with a closed
 * flag and an int rdnCreated. IPWBProcedures.createPresortBatchIfNotExists takes the same three
 * values and returns a long.
 */
package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class PresortBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Batch batch;
	private boolean closed;
	private Date deliveryDate;
	private int presortNumber;
	/**
	 * An int, not a boolean, so it can hold more than created or not created.
	 */
	private int rdnCreated;

	public PresortBatch() {
	}

	public PresortBatch(long id) {
		super(id);
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getPresortNumber() {
		return presortNumber;
	}

	public void setPresortNumber(int presortNumber) {
		this.presortNumber = presortNumber;
	}

	public int getRdnCreated() {
		return rdnCreated;
	}

	public void setRdnCreated(int rdnCreated) {
		this.rdnCreated = rdnCreated;
	}
}
