/*
 * Plain bean for a product group: a code on top of PersistentObjectDesc, created empty or with an
 * id.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class ProductGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public ProductGroup() {
	}

	public ProductGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
