/*
 * Serializable row for one product entry on a consumption point's product list. It holds its own
 * list ID, the consumption point, the product as product, size definition and finishing method
 * IDs, two long quantities and a count sequence. The no-argument constructor leaves every field at
 * 0, and the setters fill them one by one with no checks. The same three product IDs appear in
 * LAProductDTO, and the list ID and count sequence in LAProductSeqChangesTransactionDTO, so rows
 * can be matched across those types by value.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAProductsPerDistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productListPerDistributionPointID;
	private long consumptionPointID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * Both quantities are plain longs with no lower bound, so a negative value is kept as given.
	 */
	private long normStockQty;
	private long standardDelQty;
	private int countSequence;

	public LAProductsPerDistributionPointDTO() {
	}


	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getNormStockQty() {
		return normStockQty;
	}

	public void setNormStockQty(long normStockQty) {
		this.normStockQty = normStockQty;
	}

	public long getStandardDelQty() {
		return standardDelQty;
	}

	public void setStandardDelQty(long standardDelQty) {
		this.standardDelQty = standardDelQty;
	}

	public int getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}
}
