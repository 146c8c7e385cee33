/*
 * Child row of a ProductConversion mapping one source FinishingMethod to a destination
 * FinishingMethod, with a back reference to the conversion. Either method may be null, since
 * nothing here checks them, and several rows may name the same source without any check.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;

public class ProductConversionFM extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ProductConversion productConversion;
	private FinishingMethod sourceFM;
	private FinishingMethod destinationFM;
	private char dbFlag;

	public ProductConversionFM() {
	}

	public ProductConversionFM(long id) {
		super(id);
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public FinishingMethod getSourceFM() {
		return sourceFM;
	}

	public void setSourceFM(FinishingMethod sourceFM) {
		this.sourceFM = sourceFM;
	}

	public FinishingMethod getDestinationFM() {
		return destinationFM;
	}

	public void setDestinationFM(FinishingMethod destinationFM) {
		this.destinationFM = destinationFM;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
