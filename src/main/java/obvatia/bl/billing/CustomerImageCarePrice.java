/*
 * Same shape as CustomerEasyCarePrice: GenericPrice plus one ProductListPerCustomer link, with the
 * id passed to the superclass.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;

public class CustomerImageCarePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; a new object, with or without an id, has no product list.
	 */
	private ProductListPerCustomer productListPerCustomer;

	public CustomerImageCarePrice() {
	}

	public CustomerImageCarePrice(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
