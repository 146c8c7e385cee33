/*
 * A persistent record for one emblem line: the product and size it applies to, an attachment code,
 * the quantity per garment, a placement text, an emblem type, and a flag with up to three lines of
 * embroidery lettering. It only stores values, and no setter validates its input.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class EmblemTemplateLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * attachmentBy and emblemType are plain int codes. Their values are not named or checked here,
	 * and both default to 0.
	 */
	private int attachmentBy;
	/**
	 * Defaults to 0, and the setter enforces no lower or upper bound.
	 */
	private int qtyPerGarment;
	private String placement;
	/**
	 * The flag and the three lettering lines are stored independently: the lines can hold text
	 * while the flag is false, and switching the flag off does not clear them.
	 */
	private boolean embroideryLettering;
	private int emblemType;
	/**
	 * Three fixed fields instead of a list, so lettering is capped at three lines; any of them may
	 * be null.
	 */
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;

	public EmblemTemplateLine() {
	}

	public EmblemTemplateLine(long id) {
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

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public int getQtyPerGarment() {
		return qtyPerGarment;
	}

	public void setQtyPerGarment(int qtyPerGarment) {
		this.qtyPerGarment = qtyPerGarment;
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}
}
