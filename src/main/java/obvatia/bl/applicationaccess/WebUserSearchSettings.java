/*
 * Persisted search setting for one WEBUser, keyed by a page and a property name, with the value as
 * a plain string. Each row holds a single property, so a page with several search fields needs
 * several rows.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebUserSearchSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;
	private String page;
	private String property;
	private String value;

	public WebUserSearchSettings() {
	}

	public WebUserSearchSettings(long id) {
		super(id);
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
