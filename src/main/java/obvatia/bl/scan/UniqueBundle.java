/*
 * A persistent record tying a code to a Customer, a Product and an integer quantity; the setters
 * store values as given.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;

public class UniqueBundle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Customer customer;
	private Product product;
	/**
	 * The quantity is 0 for a new instance, and the setter accepts any int, negative values
	 * included.
	 */
	private int quantity;

	public UniqueBundle() {
	}

	public UniqueBundle(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
