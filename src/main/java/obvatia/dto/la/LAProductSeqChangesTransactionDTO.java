/*
 * Serializable change record that ties a consumption point ID and a
 * product-list-per-distribution-point ID to an int count sequence. All three fields start at 0 and
 * change only through their setters.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAProductSeqChangesTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;
	private long productListPerDistributionPointID;
	/**
	 * Unlike the long IDs this is an int, so a value beyond int range cannot be stored.
	 */
	private int countSequence;

	public LAProductSeqChangesTransactionDTO() {
	}


	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public int getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}
}
