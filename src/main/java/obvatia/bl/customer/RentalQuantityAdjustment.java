/*
 * Persistent record of a rental quantity change for one ProductListPerDistributionPoint entry on a
 * given day, with a separate quantity for the first delivery and a flag for whether it starts the
 * service. Nothing here relates the two quantities or checks their sign, so zero or a negative
 * value is stored as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class RentalQuantityAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ProductListPerDistributionPoint productListPerDistributionPoint;
	/**
	 * Null until set; held by reference, so changing the passed java.sql.Date later also moves
	 * this adjustment's date.
	 */
	private java.sql.Date adjustmentDate;
	private boolean startService;
	private int quantity;
	private int quantityFirstDelivery;

	public RentalQuantityAdjustment() {
	}

	public RentalQuantityAdjustment(long id) {
		super(id);
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public java.sql.Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(java.sql.Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public boolean isStartService() {
		return startService;
	}

	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityFirstDelivery() {
		return quantityFirstDelivery;
	}

	public void setQuantityFirstDelivery(int quantityFirstDelivery) {
		this.quantityFirstDelivery = quantityFirstDelivery;
	}
}
