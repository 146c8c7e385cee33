/*
 * Persisted grid settings for one WEBUser on one page, where page and value are both plain
 * strings. The value is not parsed here, so its format belongs to the code that reads and writes
 * it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebUserGridSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;
	private String page;
	private String value;

	public WebUserGridSettings() {
	}

	public WebUserGridSettings(long id) {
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
