/*
 * Extends GenericPrice with a product, a size and a customer id. Each has a plain getter and
 * setter.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
public class CustomerReplacementPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;
	private Product product;
	private SizeDefinition sizeDefinition;

	/**
	 * Held as a long id, while product and size are held as objects. It reads 0 until
	 * setCustomerID is called, and nothing checks it against the other two fields.
	 */
	private long customerID;

	public CustomerReplacementPrice() {
	}

	public CustomerReplacementPrice(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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
}
