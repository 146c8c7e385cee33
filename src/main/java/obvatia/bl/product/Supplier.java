/*
 * Supplier record holding only an int supplier type, which defaults to 0; it extends
 * PersistentObject rather than PersistentObjectDesc.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class Supplier extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int supplierType;

	public Supplier() {
	}

	public Supplier(long id) {
		super(id);
	}

	public int getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}
}
