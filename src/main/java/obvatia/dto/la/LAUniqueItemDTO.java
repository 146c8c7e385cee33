/*
 * Serializable pair of a product ID and a uniqueItems string, plus a StringBuilder for building
 * text.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAUniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private String uniqueItems;
	/**
	 * Transient, so it is not serialized. Field initializers do not run on deserialization, so
	 * this field is null on a deserialized copy.
	 */
	private transient StringBuilder uniqueItemsSB = new StringBuilder();

	public LAUniqueItemDTO() {
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(String uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public StringBuilder getUniqueItemsSB() {
		return uniqueItemsSB;
	}
}
