/*
 * Persisted assignment of one WebMenuDialog to one WEBUser, with an optional report layout
 * parameter string.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebUserDialog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;
	private WebMenuDialog webMenuDialog;
	private String reportLayoutParameter;

	public WebUserDialog() {
	}

	public WebUserDialog(long id) {
		super(id);
	}

	/**
	 * Builds both references as bare objects that carry only their ids, so no other field of the
	 * user or the menu dialog is filled in. This record's own id is left to PersistentObject's
	 * no-arg constructor.
	 */
	public WebUserDialog(long webUserID, long webMenuDialogID) {
		this.webUser = new WEBUser(webUserID);
		this.webMenuDialog = new WebMenuDialog(webMenuDialogID);
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public WebMenuDialog getWebMenuDialog() {
		return webMenuDialog;
	}

	public void setWebMenuDialog(WebMenuDialog webMenuDialog) {
		this.webMenuDialog = webMenuDialog;
	}

	public String getReportLayoutParameter() {
		return reportLayoutParameter;
	}

	public void setReportLayoutParameter(String reportLayoutParameter) {
		this.reportLayoutParameter = reportLayoutParameter;
	}
}
