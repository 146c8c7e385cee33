/*
 * Defines how one product in one size is stocked in a stockroom, optionally owned by a customer,
 * with maximum new and used quantities and a default supplier. StockRoomService finds one by
 * stockroom, product, size, ownership and customer, and when none exists it builds one from
 * id-only references, sets both maximums to 999 and stores it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

public class StockDefinitionPerItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private StockRoom stockRoom;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * StockRoomService leaves this null unless customerOwned is set and the customer id is
	 * positive; the setters here accept any combination.
	 */
	private Customer customer;
	private boolean customerOwned;
	/**
	 * Ints with no range check; StockRoomService's new definitions start both at 999.
	 */
	private int maxQtyNew;
	private int maxQtyUsed;
	private Supplier defaultSupplier;

	public StockDefinitionPerItem() {
	}

	public StockDefinitionPerItem(long id) {
		super(id);
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getMaxQtyNew() {
		return maxQtyNew;
	}

	public void setMaxQtyNew(int maxQtyNew) {
		this.maxQtyNew = maxQtyNew;
	}

	public int getMaxQtyUsed() {
		return maxQtyUsed;
	}

	public void setMaxQtyUsed(int maxQtyUsed) {
		this.maxQtyUsed = maxQtyUsed;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}
}
