/*
 * Extends the residential item with what it is: product, size, finishing method, an item-specific
 * washing process and colour. It adds status, assignment, print, repair and rewash history, a
 * remark and a price. The fields are independent stored values: setting a date here does not
 * change any counter, and the inherited status is not copied into lastStatus. Inherited fields
 * such as client, stay and flags remain available through the superclass accessors.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;

public class UniqueResidentialItemProduct extends UniqueResidentialItem {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private WashingProcess specificWashingProcess;
	private Color specificColor;
	/**
	 * Three date kinds are mixed: java.sql.Date for last change, assignment and print, Timestamp
	 * for the status change, and java.util.Date for the last rewash and repair.
	 */
	private java.sql.Date lastChangeDate;
	private Timestamp statusChangeDate;
	private java.sql.Date assignDate;
	private int sequenceNumber;
	private java.sql.Date printDate;
	/**
	 * Separate from the inherited status field; nothing here moves the current status into it.
	 */
	private Status lastStatus;
	/**
	 * Declared as java.util.Date, so these setters also accept java.sql.Date and Timestamp values,
	 * both of which extend it.
	 */
	private java.util.Date lastRewashDate;
	private java.util.Date lastRepairDate;
	/**
	 * Repair and rewash counts are plain ints starting at 0 and are not raised by setting the
	 * matching last date.
	 */
	private int numberOfRepairs;
	private int numberOfRewashes;
	private String remark;
	/**
	 * Price is a double with no currency or rounding applied here.
	 */
	private double price;

	public UniqueResidentialItemProduct() {
	}

	/**
	 * Passes the id up through UniqueResidentialItem to PersistentObject.
	 */
	public UniqueResidentialItemProduct(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public WashingProcess getSpecificWashingProcess() {
		return specificWashingProcess;
	}

	public void setSpecificWashingProcess(WashingProcess specificWashingProcess) {
		this.specificWashingProcess = specificWashingProcess;
	}

	public Color getSpecificColor() {
		return specificColor;
	}

	public void setSpecificColor(Color specificColor) {
		this.specificColor = specificColor;
	}

	public java.sql.Date getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(java.sql.Date lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public Timestamp getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(Timestamp statusChangeDate) {
		this.statusChangeDate = statusChangeDate;
	}

	public java.sql.Date getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(java.sql.Date assignDate) {
		this.assignDate = assignDate;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public java.sql.Date getPrintDate() {
		return printDate;
	}

	public void setPrintDate(java.sql.Date printDate) {
		this.printDate = printDate;
	}

	public Status getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(Status lastStatus) {
		this.lastStatus = lastStatus;
	}

	public java.util.Date getLastRewashDate() {
		return lastRewashDate;
	}

	public void setLastRewashDate(java.util.Date lastRewashDate) {
		this.lastRewashDate = lastRewashDate;
	}

	public java.util.Date getLastRepairDate() {
		return lastRepairDate;
	}

	public void setLastRepairDate(java.util.Date lastRepairDate) {
		this.lastRepairDate = lastRepairDate;
	}

	public int getNumberOfRepairs() {
		return numberOfRepairs;
	}

	public void setNumberOfRepairs(int numberOfRepairs) {
		this.numberOfRepairs = numberOfRepairs;
	}

	public int getNumberOfRewashes() {
		return numberOfRewashes;
	}

	public void setNumberOfRewashes(int numberOfRewashes) {
		this.numberOfRewashes = numberOfRewashes;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
