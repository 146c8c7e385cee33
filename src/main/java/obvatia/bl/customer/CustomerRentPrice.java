/*
 * Extends GenericRentPrice with a link to a ProductListPerCustomer entry and three int settings:
 * changes per week, rent type and invoice frequency.
 */
package obvatia.bl.customer;

public class CustomerRentPrice extends GenericRentPrice {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until set. Neither constructor fills it.
	 */
	private ProductListPerCustomer productListPerCustomer;

	/**
	 * All three ints start at 0 and are stored without range checks. No values for them are
	 * defined in this class.
	 */
	private int changesPerWeek;
	private int typeOfRent;
	private int invoiceFrequencyNumber;

	public CustomerRentPrice() {
	}

	public CustomerRentPrice(long id) {
		super(id);
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
