/*
 * Standard quantity of a product for a customer and wearer function, held as three long ids and an
 * int quantity with plain accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StandardInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Related records are bare ids, 0 until set, not objects, so reading a customer, function or
	 * product needs a separate lookup by id.
	 */
	private long customerID;
	private long wearerFunctionID;
	private long productID;
	private int quantity;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getWearerFunctionID() {
		return wearerFunctionID;
	}

	public void setWearerFunctionID(long wearerFunctionID) {
		this.wearerFunctionID = wearerFunctionID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
