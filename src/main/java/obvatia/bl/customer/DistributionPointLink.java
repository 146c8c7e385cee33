/*
 * Carries a distribution point number, a description, a legacy number kept as a String, a
 * DepartmentLink and a DeliveryPoint under a persistent id.
 * DistributionPoint.makeDistributionPointLink fills only the id, number, description and delivery
 * point.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DistributionPointLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long distributionPointNumber;
	private String description;
	/**
	 * A String kept apart from the numeric distributionPointNumber. A link built by
	 * DistributionPoint leaves it null, as it does departmentLink.
	 */
	private String legacyDistributionPointNumber;
	private DepartmentLink departmentLink;
	private DeliveryPoint deliveryPoint;

	public DistributionPointLink() {
	}

	public DistributionPointLink(long id) {
		super(id);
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

	public String getLegacyDistributionPointNumber() {
		return legacyDistributionPointNumber;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}
}
