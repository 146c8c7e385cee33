/*
 * Holds a persisted cost price list made up of an active flag, an integer price type and a raw
 * list of detail entries.
 */
package obvatia.bl.plant;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;

public class CostPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int priceType;
	/**
	 * Starts as an empty list, so the getter returns null only if a caller passes null to the
	 * setter. The getter returns this same list, not a copy, so changes made through it alter this
	 * object.
	 */
	private ArrayList costPriceListDetails = new ArrayList();

	public CostPriceList() {
	}

	public CostPriceList(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public ArrayList getCostPriceListDetails() {
		return costPriceListDetails;
	}

	public void setCostPriceListDetails(ArrayList costPriceListDetails) {
		this.costPriceListDetails = costPriceListDetails;
	}
}
