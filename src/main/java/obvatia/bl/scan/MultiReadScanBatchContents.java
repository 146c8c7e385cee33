/*
 * Persistent record of one entry in a multi-read scan batch: the batch it belongs to, its
 * sub-batch number, the ID code read, and the customer and distribution point tied to it. Setters
 * store values as given, with no checks.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;

public class MultiReadScanBatchContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private MultiReadScanBatch multiReadScanBatch;
	/**
	 * Primitive, so it reads 0 until set; the class puts no range on it.
	 */
	private int subBatchNumber;
	private String IDCode;
	private Customer customer;
	private DistributionPoint distributionPoint;

	public MultiReadScanBatchContents() {
	}

	/**
	 * Passes the ID on to PersistentObject; the other fields stay unset.
	 */
	public MultiReadScanBatchContents(long id) {
		super(id);
	}

	public MultiReadScanBatch getMultiReadScanBatch() {
		return multiReadScanBatch;
	}

	public void setMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) {
		this.multiReadScanBatch = multiReadScanBatch;
	}

	public int getSubBatchNumber() {
		return subBatchNumber;
	}

	public void setSubBatchNumber(int subBatchNumber) {
		this.subBatchNumber = subBatchNumber;
	}

	public String getIDCode() {
		return IDCode;
	}

	public void setIDCode(String IDCode) {
		this.IDCode = IDCode;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
