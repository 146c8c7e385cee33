/*
 * Holds a sequence number, a one-character dbFlag and a stock flag for one modification, as a
 * plain IPOChild bean with no logic between the fields.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WearerInventoryModification extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * A short, so only values up to 32767 fit; a larger int must be cast by the caller and then
	 * wraps.
	 */
	private short sequenceNumber;
	private char dbFlag;
	private boolean stockWithStandardSize;

	public WearerInventoryModification() {
	}

	public WearerInventoryModification(long id) {
		super(id);
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}
}
