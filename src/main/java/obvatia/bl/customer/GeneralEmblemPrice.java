/*
 * Adds a Product, a SizeDefinition and an EmblemTemplateLine to the price, start date, price list
 * and flag inherited from GenericPrice.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.garment.EmblemTemplateLine;

public class GeneralEmblemPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Null until set, as are the other two references; no constructor fills them.
	 */
	private EmblemTemplateLine emblemTemplateLine;

	public GeneralEmblemPrice() {
	}

	public GeneralEmblemPrice(long id) {
		super(id);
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

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}
}
