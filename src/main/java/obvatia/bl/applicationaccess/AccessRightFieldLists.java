/*
 * Holds one row of three strings: a dialog code, a list name and a field name in that list. The
 * dialog is a bare code here, not a Dialogs reference as in AccessRightsList.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AccessRightFieldLists extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String dialogCode;
	private String listName;
	private String fieldName;

	public AccessRightFieldLists() {
	}

	public AccessRightFieldLists(long id) {
		super(id);
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
