/*
 * Child row of a ProductConversion that names one ProductListPerDistributionPoint entry, a new
 * rental quantity for it and a free-text remark. It keeps a back reference to its conversion. The
 * quantity is an unchecked int, so zero or a negative value is stored as given, and remark may be
 * null.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ProductConversionCPL extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ProductConversion productConversion;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private int newRentalQuantity;
	private String remark;
	private char dbFlag;

	public ProductConversionCPL() {
	}

	public ProductConversionCPL(long id) {
		super(id);
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public int getNewRentalQuantity() {
		return newRentalQuantity;
	}

	public void setNewRentalQuantity(int newRentalQuantity) {
		this.newRentalQuantity = newRentalQuantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
