/*
 * Represents a modification entry on a work order line, with a sequence number, a
 * stockWithStandardSize flag, an executedBy value, a dbFlag, an inactive date and a code. It can
 * be built empty, from an id, or from a WearerInventoryModification, in which case it takes over
 * that object's ID and flag.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WorkOrderLineModification extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean stockWithStandardSize;
	/**
	 * A short holds -32768 to 32767; a cast such as (short) 40000 wraps to -25536 before it is
	 * stored.
	 */
	private short sequenceNumber;
	private int executedBy;
	private char dbFlag;
	/**
	 * java.sql.Date is mutable and the getter returns the stored object, so changing it through
	 * the getter also changes this entity.
	 */
	private Date dateInactive;
	private String code;

	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		super(id);
	}

	/**
	 * Reuses the source modification's ID as this object's ID, copies only stockWithStandardSize
	 * and sets dbFlag to 'I'; executedBy, dateInactive and code keep their defaults of 0 and null.
	 * A null modification throws NullPointerException at getID.
	 */
	public WorkOrderLineModification(WearerInventoryModification modification, short sequenceNumber) {
		super(modification.getID());
		this.sequenceNumber = sequenceNumber;
		this.stockWithStandardSize = modification.isStockWithStandardSize();
		this.dbFlag = 'I';
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
