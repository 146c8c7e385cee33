/*
 * A persistent record that links a wearer inventory, held in the field phaseInWearerInventory, to
 * a product conversion size. It stores only these two references.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversionSize;

public class PhaseOutWearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WearerInventory phaseInWearerInventory;
	/**
	 * Both references are null until set, and the class does not check that they belong together.
	 */
	private ProductConversionSize productConversionSize;

	public PhaseOutWearerInventory() {
	}

	public PhaseOutWearerInventory(long id) {
		super(id);
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public ProductConversionSize getProductConversionSize() {
		return productConversionSize;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize) {
		this.productConversionSize = productConversionSize;
	}
}
