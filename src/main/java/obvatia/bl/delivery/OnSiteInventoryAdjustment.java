/*
 * Records one stock adjustment: an int origin, a java.sql.Date, an int quantity and a free-text
 * reference, tied to a ProductListPerDistributionPoint entry. The accessors only store and return,
 * so a negative quantity or a null date is kept as given.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;

public class OnSiteInventoryAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int origin;
	private Date inventoryDate;
	private int quantity;
	private String reference;
	/**
	 * The only link to a product or distribution point here; it is null until set and is not
	 * checked against inventoryDate or quantity.
	 */
	private ProductListPerDistributionPoint productListPerDistribPoint;

	public OnSiteInventoryAdjustment() {
	}

	public OnSiteInventoryAdjustment(long id) {
		super(id);
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Date getInventoryDate() {
		return inventoryDate;
	}

	public void setInventoryDate(Date inventoryDate) {
		this.inventoryDate = inventoryDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public ProductListPerDistributionPoint getProductListPerDistribPoint() {
		return productListPerDistribPoint;
	}

	public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
		this.productListPerDistribPoint = productListPerDistribPoint;
	}
}
