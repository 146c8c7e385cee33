/*
 * Holds a postal code format: a definition id, a country id, a length, a mask, a code, a
 * description and a default-mask flag. It only offers accessors; nothing here checks a postal code
 * against the mask or the length.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PostalCodeDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the persistent id the constructor takes; nothing here keeps the two equal.
	 */
	private long definitionID;
	private long countryID;
	private boolean defaultMask;
	/**
	 * A byte, so a length above 127 cannot be stored.
	 */
	private byte pcLength;
	private String pcMask;
	private String code;
	private String description;

	public PostalCodeDefinition() {
	}

	public PostalCodeDefinition(long id) {
		super(id);
	}

	public long getDefinitionID() {
		return definitionID;
	}

	public void setDefinitionID(long definitionID) {
		this.definitionID = definitionID;
	}

	public long getCountryID() {
		return countryID;
	}

	public void setCountryID(long countryID) {
		this.countryID = countryID;
	}

	public boolean isDefaultMask() {
		return defaultMask;
	}

	public void setDefaultMask(boolean defaultMask) {
		this.defaultMask = defaultMask;
	}

	public byte getPcLength() {
		return pcLength;
	}

	public void setPcLength(byte pcLength) {
		this.pcLength = pcLength;
	}

	public String getPcMask() {
		return pcMask;
	}

	public void setPcMask(String pcMask) {
		this.pcMask = pcMask;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
