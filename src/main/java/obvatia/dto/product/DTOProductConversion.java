/*
 * Product conversion data layered on PersistentObjectDesc: an int type, a code, a java.sql.Date
 * start date, an emblem template's ID, code and description, and a product ID. The emblem template
 * is held as three separate fields, so its ID, code and description must be set together to stay
 * consistent.
 */
package obvatia.dto.product;

import obvatia.bl.PersistentObjectDesc;

public class DTOProductConversion extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int type;
	private String code;
	private java.sql.Date startDate;
	private long emblemTemplateID;
	private String emblemTemplateCode;
	private String emblemTemplateDescription;
	private long productID;

	public DTOProductConversion() {
	}

	/**
	 * Passes the ID to the PersistentObjectDesc constructor; the fields declared here stay at
	 * their defaults.
	 */
	public DTOProductConversion(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the stored Date instance itself, which is mutable.
	 */
	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public long getEmblemTemplateID() {
		return emblemTemplateID;
	}

	public void setEmblemTemplateID(long emblemTemplateID) {
		this.emblemTemplateID = emblemTemplateID;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public String getEmblemTemplateDescription() {
		return emblemTemplateDescription;
	}

	public void setEmblemTemplateDescription(String emblemTemplateDescription) {
		this.emblemTemplateDescription = emblemTemplateDescription;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}
}
