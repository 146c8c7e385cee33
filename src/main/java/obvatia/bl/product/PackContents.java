/*
 * One line of a pack's contents. It names the pack product, a contained product with its size and
 * finishing method, an int amount, and the dates the line becomes active and inactive.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class PackContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * packProduct and product are both of type Product, so swapping them still compiles.
	 */
	private Product packProduct;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * A primitive int that defaults to 0.
	 */
	private int amount;
	/**
	 * Both dates are java.sql.Date and stay null until set.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;

	public PackContents() {
	}

	public PackContents(long id) {
		super(id);
	}

	public Product getPackProduct() {
		return packProduct;
	}

	public void setPackProduct(Product packProduct) {
		this.packProduct = packProduct;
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

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}
}
