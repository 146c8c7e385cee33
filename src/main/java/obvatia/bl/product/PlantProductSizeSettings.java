/*
 * Holds a packing amount for one combination of plant, product and size definition. Unlike
 * PlantProductSettings, it does not implement IPOChild and has no dbFlag.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantProductSizeSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Integer, so it is null until set and throws NullPointerException if unboxed into an int in
	 * that state.
	 */
	private Integer packingAmount;

	public PlantProductSizeSettings() {
	}

	public PlantProductSizeSettings(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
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

	public Integer getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(Integer packingAmount) {
		this.packingAmount = packingAmount;
	}
}
