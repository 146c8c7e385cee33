/*
 * Flat record for one order line: the Product, SizeDefinition and FinishingMethod it refers to,
 * several int amounts and codes, and one boolean flag. No member checks or relates the values, so
 * quantity, normStockAmount, standardDeliveryAmount and minStock are set and read independently
 * and may be negative.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class InternetOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private int status;
	private int quantity;
	/**
	 * An int, unlike the long id the constructors take, so it cannot hold a value above
	 * 2147483647.
	 */
	private int deliveryVariationID;
	private int normStockAmount;
	private int standardDeliveryAmount;
	/**
	 * Plain int code with no range check; like the other int fields it reads 0 until its setter is
	 * called.
	 */
	private int type;
	/**
	 * False until set; changing it does not alter any amount field.
	 */
	private boolean fixedAmount;
	private int minStock;

	public InternetOrderLine() {
	}

	/**
	 * Hands the id to PersistentObject; the no-arg form leaves the id at the base class default.
	 */
	public InternetOrderLine(long id) {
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getDeliveryVariationID() {
		return deliveryVariationID;
	}

	public void setDeliveryVariationID(int deliveryVariationID) {
		this.deliveryVariationID = deliveryVariationID;
	}

	public int getNormStockAmount() {
		return normStockAmount;
	}

	public void setNormStockAmount(int normStockAmount) {
		this.normStockAmount = normStockAmount;
	}

	public int getStandardDeliveryAmount() {
		return standardDeliveryAmount;
	}

	public void setStandardDeliveryAmount(int standardDeliveryAmount) {
		this.standardDeliveryAmount = standardDeliveryAmount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public int getMinStock() {
		return minStock;
	}

	public void setMinStock(int minStock) {
		this.minStock = minStock;
	}
}
