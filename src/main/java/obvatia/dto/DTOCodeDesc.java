/*
 * Extends DTOCode with an optional Language. Only the four-argument constructor sets it and the
 * others leave it null; the two-argument one also leaves the description null.
 */
package obvatia.dto;

import obvatia.bl.customer.Language;

public class DTOCodeDesc extends DTOCode {

	private static final long serialVersionUID = 1L;

	private Language language;

	public DTOCodeDesc(long id, String code) {
		super(id, code, null);
	}

	public DTOCodeDesc(long id, String code, String description) {
		super(id, code, description);
	}

	public DTOCodeDesc(long id, String code, Language language, String description) {
		super(id, code, description);
		this.language = language;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}
}
