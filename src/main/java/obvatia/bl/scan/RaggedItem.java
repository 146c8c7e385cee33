/*
 * Persistent record of a ragged garment, exposed through IUniqueItem: its primary ID, the time it
 * was ragged, and links to its product and size definition. Setters store values unchecked.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class RaggedItem extends PersistentObject implements IUniqueItem {

	private static final long serialVersionUID = 1L;

	private String primaryID;
	/**
	 * Timestamp keeps the time of day too, unlike the java.sql.Date fields used elsewhere in this
	 * package.
	 */
	private Timestamp ragTimestamp;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;

	public RaggedItem() {
	}

	/**
	 * Hands the ID to PersistentObject; the other fields stay null.
	 */
	public RaggedItem(long id) {
		super(id);
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Timestamp getRagTimestamp() {
		return ragTimestamp;
	}

	public void setRagTimestamp(Timestamp ragTimestamp) {
		this.ragTimestamp = ragTimestamp;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}
}
