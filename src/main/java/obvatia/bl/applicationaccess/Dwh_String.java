/*
 * Persisted text entry keyed by a code and a Language, holding the description for that language;
 * each object carries one code-and-language pair.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Dwh_String extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A null language is accepted, and nothing here enforces a single entry per code and language.
	 */
	private Language language;
	private String description;

	public Dwh_String() {
	}

	public Dwh_String(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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
}
