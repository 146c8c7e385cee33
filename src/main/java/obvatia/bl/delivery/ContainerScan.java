/*
 * Mutable persistent record of one scan of a Container: the transaction type id, the stay the
 * container was in, the scan time and a business unit. Container.makeScan sets the container,
 * type, stay and date, and leaves the business unit for the caller.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

public class ContainerScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Points back to the scanned container; makeScan sets it to the container that built the scan.
	 */
	private Container container;
	/**
	 * A bare long id rather than an object, so nothing here checks that it names an existing
	 * transaction type.
	 */
	private long transactionTypeID;
	private Stay stay;
	private Timestamp scanDate;
	private BusinessUnit businessUnit;

	public ContainerScan() {
	}

	public ContainerScan(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getScanDate() {
		return scanDate;
	}

	public void setScanDate(Timestamp scanDate) {
		this.scanDate = scanDate;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public long getTransactionTypeID() {
		return transactionTypeID;
	}

	public void setTransactionTypeID(long transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
