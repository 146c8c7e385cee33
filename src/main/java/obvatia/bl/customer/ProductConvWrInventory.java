/*
 * Child record of a ProductConversion that ties one WearerInventory to the size definition and
 * emblem template it is to get on the destination side. It keeps a back reference to its
 * conversion, but nothing here adds it to any list of that conversion, so callers set both sides
 * themselves. All references are null until their setters run, and none of them is checked against
 * the others.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;

public class ProductConvWrInventory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ProductConversion productConversion;
	private WearerInventory wearerInventory;
	private SizeDefinition destinationSizeDefinition;
	private EmblemTemplate destinationEmblemTemplate;
	private char dbFlag;

	public ProductConvWrInventory() {
	}

	public ProductConvWrInventory(long id) {
		super(id);
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public void setDestinationSizeDefinition(SizeDefinition destinationSizeDefinition) {
		this.destinationSizeDefinition = destinationSizeDefinition;
	}

	public EmblemTemplate getDestinationEmblemTemplate() {
		return destinationEmblemTemplate;
	}

	public void setDestinationEmblemTemplate(EmblemTemplate destinationEmblemTemplate) {
		this.destinationEmblemTemplate = destinationEmblemTemplate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
