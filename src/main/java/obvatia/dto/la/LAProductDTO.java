/*
 * Serializable product record keyed by three longs: the product, size definition and finishing
 * method IDs. Every field is 0 until set, and the setters accept any long, so callers must supply
 * valid IDs themselves.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A product of a linen assistant customer.
 */
public class LAProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;

	public LAProductDTO() {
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
}
