/*
 * Child row of a ProductConversion mapping a source SizeDefinition to a destination
 * SizeDefinition, with a back reference to the conversion.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeDefinition;

public class ProductConversionSize extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ProductConversion productConversion;
	private SizeDefinition sourceSizeDefinition;
	private SizeDefinition destinationSizeDefinition;
	/**
	 * Holds the destination finishing method only as a raw id, not as a FinishingMethod object as
	 * ProductConversionFM does; it is 0 until set, and nothing here checks that the id exists.
	 */
	private long destinationFinishingMethodID;
	private char dbFlag;

	public ProductConversionSize() {
	}

	public ProductConversionSize(long id) {
		super(id);
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public SizeDefinition getSourceSizeDefinition() {
		return sourceSizeDefinition;
	}

	public void setSourceSizeDefinition(SizeDefinition sourceSizeDefinition) {
		this.sourceSizeDefinition = sourceSizeDefinition;
	}

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public void setDestinationSizeDefinition(SizeDefinition destinationSizeDefinition) {
		this.destinationSizeDefinition = destinationSizeDefinition;
	}

	public long getDestinationFinishingMethodID() {
		return destinationFinishingMethodID;
	}

	public void setDestinationFinishingMethodID(long destinationFinishingMethodID) {
		this.destinationFinishingMethodID = destinationFinishingMethodID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
