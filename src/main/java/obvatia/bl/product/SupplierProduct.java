/*
 * Joins one Supplier, one Product and one SizeDefinition by direct references, with a unique flag
 * that is false by default. Nothing here requires the size definition to be set, or compares the
 * supplier with the one stored on the product.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SupplierProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Supplier supplier;
	private Product product;
	private SizeDefinition sizeDefinition;
	private boolean unique;

	public SupplierProduct() {
	}

	public SupplierProduct(long id) {
		super(id);
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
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

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
