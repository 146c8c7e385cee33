package obvatia.bl.product;

/**
 * A size as defined for one product: the size definition (same id) plus the product's settings for it.
 */
public class ProductSize extends SizeDefinition {

	private static final long serialVersionUID = 1L;

	private Product product;
	private int bundleSize;
	private boolean standardSize;

	public ProductSize() {
	}

	public ProductSize(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getBundleSize() {
		return bundleSize;
	}

	public void setBundleSize(int bundleSize) {
		this.bundleSize = bundleSize;
	}

	public boolean isStandardSize() {
		return standardSize;
	}

	public void setStandardSize(boolean standardSize) {
		this.standardSize = standardSize;
	}
}
