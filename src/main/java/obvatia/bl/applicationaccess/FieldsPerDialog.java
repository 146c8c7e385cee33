/*
 * Persisted entry that names one field of a dialog and gives its description. The dialog is
 * referred to by its code string rather than by a Dialogs object or ID.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class FieldsPerDialog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain code string, so no reference to a Dialogs object is kept or checked here.
	 */
	private String dialogCode;
	private String fieldName;
	private String description;

	public FieldsPerDialog() {
	}

	public FieldsPerDialog(long id) {
		super(id);
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
