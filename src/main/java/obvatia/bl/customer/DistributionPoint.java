/*
 * Holds a distribution point: its Department and DeliveryPoint, a number, a description, a
 * proof-of-visit barcode, a driver instruction, an active flag, a CostCenter, and a delivery-note
 * remark limited to a date window. getRemarkOnDeliveryNote(Date) applies that window.
 * makeDistributionPointLink copies some of these fields into a DistributionPointLink.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DistributionPoint extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Department department;
	private DeliveryPoint deliveryPoint;
	private long distributionPointNumber;
	private String description;
	private String proofOfVisitBarcode;
	private String driverInstruction;
	private boolean active;
	private CostCenter costCenter;
	/**
	 * The plain getter returns this remark whatever the dates are. Only the Date overload checks
	 * remarkStartDate and remarkEndDate.
	 */
	private String remarkOnDeliveryNote;
	/**
	 * Either bound may be null, which leaves that side of the window open.
	 */
	private java.sql.Date remarkStartDate;
	private java.sql.Date remarkEndDate;

	public DistributionPoint() {
	}

	public DistributionPoint(long id) {
		super(id);
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProofOfVisitBarcode() {
		return proofOfVisitBarcode;
	}

	public void setProofOfVisitBarcode(String proofOfVisitBarcode) {
		this.proofOfVisitBarcode = proofOfVisitBarcode;
	}

	public String getDriverInstruction() {
		return driverInstruction;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public String getRemarkOnDeliveryNote() {
		return remarkOnDeliveryNote;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public java.sql.Date getRemarkStartDate() {
		return remarkStartDate;
	}

	public void setRemarkStartDate(java.sql.Date remarkStartDate) {
		this.remarkStartDate = remarkStartDate;
	}

	public java.sql.Date getRemarkEndDate() {
		return remarkEndDate;
	}

	public void setRemarkEndDate(java.sql.Date remarkEndDate) {
		this.remarkEndDate = remarkEndDate;
	}

	/**
	 * Both bounds are inclusive, because only a date strictly before the start or strictly after
	 * the end suppresses the remark. With start S and end E, a date equal to E still gets the
	 * remark and any date after E gets null. A null date skips the check and returns the remark as
	 * stored, which may itself be null.
	 */
	public String getRemarkOnDeliveryNote(java.sql.Date date) {
		if (date != null && ((remarkStartDate != null && date.before(remarkStartDate)) || (remarkEndDate != null && date.after(remarkEndDate)))) {
			return null;
		}
		return remarkOnDeliveryNote;
	}

	/**
	 * Copies the id, number, description and the same DeliveryPoint reference. departmentLink and
	 * legacyDistributionPointNumber stay null, and department, costCenter and the remark fields
	 * are not carried over.
	 */
	public DistributionPointLink makeDistributionPointLink() {
		DistributionPointLink link = new DistributionPointLink(getID());
		link.setDistributionPointNumber(distributionPointNumber);
		link.setDescription(description);
		link.setDeliveryPoint(deliveryPoint);
		return link;
	}
}
