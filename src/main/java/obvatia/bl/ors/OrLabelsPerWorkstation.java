/*
 * Refers to a Product, a FinishingMethod, a SizeDefinition and a SterilizationRun as object
 * references behind getters and setters. Unlike DTOOrLabelsPerWorkstation it has no workstation or
 * quantity field, and it holds objects where that class holds long IDs.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class OrLabelsPerWorkstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;
	private FinishingMethod finishingMethod;
	/**
	 * The field and its accessors are named size, while WorkOrderLineEmblem names its
	 * SizeDefinition field sizeDefinition, so code mapping between them must pair these names
	 * explicitly.
	 */
	private SizeDefinition size;
	private SterilizationRun sterilizationRun;

	public OrLabelsPerWorkstation() {
	}

	public OrLabelsPerWorkstation(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}
}
