/*
 * Records one counted quantity as a mutable bean. The customer, product, size and finishing method
 * say what was counted, countDate says when, and the processed flag marks whether the count has
 * been handled.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The bag-tag count of one product at a customer on a count date.
 */
public class CustomerInventoryCount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Typed as java.sql.Date, the JDBC type for date values. It stays null until setCountDate is
	 * called.
	 */
	private Date countDate;
	/**
	 * This is an int with no check, so zero or negative counts are stored as given.
	 */
	private int quantity;
	/**
	 * Starts false. Nothing in this class sets it, so it changes only through setProcessed.
	 */
	private boolean processed;

	public CustomerInventoryCount() {
	}

	public CustomerInventoryCount(long id) {
		super(id);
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

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}
}
