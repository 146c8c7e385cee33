/*
 * Extends GenericWashPrice with a link to a ProductListPerCustomer entry and an int price type.
 */
package obvatia.bl.customer;

public class CustomerWashPrice extends GenericWashPrice {

	private static final long serialVersionUID = 1L;
	private ProductListPerCustomer productListPerCustomer;

	/**
	 * Starts at 0 and is stored without checks. No values for it are defined here.
	 */
	private int priceType;

	public CustomerWashPrice() {
	}

	public CustomerWashPrice(long id) {
		super(id);
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
