/*
 * Adds a RepairType and a price per minute to the fields inherited from GenericPrice through
 * GenericRepairPrice.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

public class GeneralRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	private RepairType repairType;
	/**
	 * Held next to the inherited price; nothing here combines the two values.
	 */
	private double pricePerMinute;

	public GeneralRepairPrice() {
	}

	public GeneralRepairPrice(long id) {
		super(id);
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}
}
