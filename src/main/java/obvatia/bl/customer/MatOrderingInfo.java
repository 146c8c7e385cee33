/*
 * Holds a ProductListPerCustomer reference and a logoMat flag under a persistent id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class MatOrderingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, while the flag defaults to false.
	 */
	private ProductListPerCustomer productListPerCustomer;
	private boolean logoMat;

	public MatOrderingInfo() {
	}

	public MatOrderingInfo(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public boolean isLogoMat() {
		return logoMat;
	}

	public void setLogoMat(boolean logoMat) {
		this.logoMat = logoMat;
	}
}
