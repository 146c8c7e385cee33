/*
 * Holds one access right: a code and a description, the Dialogs object and the control name it
 * applies to, and an access level. The getters and setters are plain and do no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AccessRightsList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Dialogs dialog;
	private String controlName;
	/**
	 * A plain int with no range enforced here; a level that is never set reads 0.
	 */
	private int accessLevel;

	public AccessRightsList() {
	}

	public AccessRightsList(long id) {
		super(id);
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

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
}
