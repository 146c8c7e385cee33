package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AccessRightsList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UserGroup userGroup;
	private String dialogCode;
	private String controlName;
	private int accessRight;

	public AccessRightsList() {
	}

	public AccessRightsList(long id) {
		super(id);
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public int getAccessRight() {
		return accessRight;
	}

	public void setAccessRight(int accessRight) {
		this.accessRight = accessRight;
	}
}
