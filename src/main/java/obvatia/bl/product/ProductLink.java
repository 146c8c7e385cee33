/*
 * Ties a code to one Product by direct reference. Both fields start null, and the setters store
 * values with no checks.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class ProductLink extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private Product product;

	public ProductLink() {
	}

	public ProductLink(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
