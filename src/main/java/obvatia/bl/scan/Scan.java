/*
 * Persistent record of one garment scan. It holds which unique item was scanned, the transaction
 * type, when, at which business unit and workstation, and for which wearer employment. Values are
 * stored unchecked.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;

public class Scan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private UniqueItem uniqueItem;
	private TransactionType transactionType;
	/**
	 * Timestamp, so the scan keeps its time of day and not only the date.
	 */
	private Timestamp scanTimestamp;
	/**
	 * May stay null; nothing here requires a wearer employment to be set.
	 */
	private WearerEmployment wearerEmployment;
	/**
	 * The workstation is held as a code string, not as a linked object.
	 */
	private String workstationCode;

	public Scan() {
	}

	public Scan(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
}
