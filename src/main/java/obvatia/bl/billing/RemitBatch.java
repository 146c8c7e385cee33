/*
 * A persistent record that carries a batch number in addition to its inherited state.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class RemitBatch extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private long batchNumber;

	public RemitBatch() {
	}

	public RemitBatch(long id) {
		super(id);
	}

	/**
	 * Sets the id first, then the inherited cached flag through setCached.
	 */
	public RemitBatch(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}
}
