/*
 * Persisted settings record holding an NLS language, an NLS territory and a date format string,
 * all stored as given with no parsing or validation.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Dwh_Settings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String nlsLanguage;
	private String nlsTerritory;
	/**
	 * Kept as text; nothing here checks its syntax.
	 */
	private String dateFormat;

	public Dwh_Settings() {
	}

	public Dwh_Settings(long id) {
		super(id);
	}

	public String getNlsLanguage() {
		return nlsLanguage;
	}

	public void setNlsLanguage(String nlsLanguage) {
		this.nlsLanguage = nlsLanguage;
	}

	public String getNlsTerritory() {
		return nlsTerritory;
	}

	public void setNlsTerritory(String nlsTerritory) {
		this.nlsTerritory = nlsTerritory;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}
