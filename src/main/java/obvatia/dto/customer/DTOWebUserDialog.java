/*
 * Flattens a WebUserDialog, and the menu dialog, dialog, menu group and web user reached through
 * it, into strings, ids and languages on top of PersistentObject's id. createDTOWebUserDialog
 * walks those links one by one and null-checks each, so a missing link leaves its fields null or 0
 * instead of failing. The factory never fills menuGroup2, active or webUserPlantLanguage, which
 * stay null or false unless their setters are called.
 */
package obvatia.dto.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.Language;

public class DTOWebUserDialog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long webMenuDialogID;
	private String menuGroup;
	private String menuGroup2;
	private String factoryDescription;
	private String dialog;
	private String dialogCode;
	private String dialogFactoryDescription;
	private boolean active;
	private Language webUserLanguage;
	private Language webUserPlantLanguage;

	public DTOWebUserDialog(long id) {
		super(id);
	}

	public static DTOWebUserDialog createDTOWebUserDialog(WebUserDialog webUserDialog) {
		// The source itself must not be null, since getID is called on it before any check.
		DTOWebUserDialog dto = new DTOWebUserDialog(webUserDialog.getID());
		WebMenuDialog wmd = webUserDialog.getWebMenuDialog();
		if (wmd != null) {
			dto.setWebMenuDialogID(wmd.getID());
			// Only the menu dialog's first description goes into dialog; if there is none, dialog
			// stays null.
			DescriptionObject wmdDesc = wmd.getFirstDescription();
			if (wmdDesc != null) {
				dto.setDialog(wmdDesc.getDescription());
			}
			// The code and description come from the dialog object linked to the menu dialog,
			// separate from the menu dialog's own description above.
			if (wmd.getDialog() != null) {
				dto.setDialogCode(wmd.getDialog().getCode());
				dto.setDialogFactoryDescription(wmd.getDialog().getDescription());
			}
			WebMenuGroup wmg = wmd.getWebMenuGroup();
			if (wmg != null) {
				// The group's two descriptions go to different fields: getStrDescription into
				// menuGroup and getFactoryDescription into factoryDescription.
				dto.setMenuGroup(wmg.getStrDescription());
				dto.setFactoryDescription(wmg.getFactoryDescription());
			}
		}
		if (webUserDialog.getWebUser() != null) {
			dto.setWebUserLanguage(webUserDialog.getWebUser().getLanguage());
		}
		// The system user id and timestamp are copied last into fields held by PersistentObject,
		// whatever links were missing.
		dto.setSystemUserID(webUserDialog.getSystemUserID());
		dto.setTimestamp(webUserDialog.getTimestamp());
		return dto;
	}

	public long getWebMenuDialogID() {
		return webMenuDialogID;
	}

	public void setWebMenuDialogID(long webMenuDialogID) {
		this.webMenuDialogID = webMenuDialogID;
	}

	public String getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(String menuGroup) {
		this.menuGroup = menuGroup;
	}

	public String getMenuGroup2() {
		return menuGroup2;
	}

	public void setMenuGroup2(String menuGroup2) {
		this.menuGroup2 = menuGroup2;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getDialog() {
		return dialog;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getDialogFactoryDescription() {
		return dialogFactoryDescription;
	}

	public void setDialogFactoryDescription(String dialogFactoryDescription) {
		this.dialogFactoryDescription = dialogFactoryDescription;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Language getWebUserLanguage() {
		return webUserLanguage;
	}

	public void setWebUserLanguage(Language webUserLanguage) {
		this.webUserLanguage = webUserLanguage;
	}

	public Language getWebUserPlantLanguage() {
		return webUserPlantLanguage;
	}

	public void setWebUserPlantLanguage(Language webUserPlantLanguage) {
		this.webUserPlantLanguage = webUserPlantLanguage;
	}
}
