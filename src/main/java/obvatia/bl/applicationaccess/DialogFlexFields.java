/*
 * Persisted child record that ties a Dialogs entry to an entity ID. It implements IPOChild, so its
 * database state can be tracked through a one-character flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class DialogFlexFields extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;
	/**
	 * A raw ID that is 0 until set; the kind of entity is not recorded here.
	 */
	private long entityID;
	/**
	 * Starts as a space, unlike GeneralAccessRightsList and GridColumn, whose flags start as the
	 * zero char.
	 */
	private char dbFlag = ' ';

	public DialogFlexFields() {
	}

	public DialogFlexFields(long id) {
		super(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public long getEntityID() {
		return entityID;
	}

	public void setEntityID(long entityID) {
		this.entityID = entityID;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
