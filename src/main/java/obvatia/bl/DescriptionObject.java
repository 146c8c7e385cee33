/*
 * Holds one description text in one language together with a one-character database flag. It is
 * serializable so it can travel with the object it describes.
 */
package obvatia.bl;

import java.io.Serializable;

import obvatia.bl.customer.Language;

public class DescriptionObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank, which is also the flag PersistentObjectDesc.setAllDescriptions gives each
	 * new entry.
	 */
	private char dbFlag = ' ';
	private Language language;
	private String description;

	public DescriptionObject() {
	}

	public DescriptionObject(char dbFlag, Language language, String description) {
		this.dbFlag = dbFlag;
		this.language = language;
		this.description = description;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// A missing text shows as an empty string, never as null.
		return description == null ? "" : description;
	}
}
