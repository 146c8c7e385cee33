/*
 * Persistent menu item, the leaf below Menu and MenuGroup. It links its group to a Dialogs object
 * and carries a sequence number, visibility, read-only and two char flags. Unlike its parents it
 * has no child list, and setMenuGroup only sets the back reference; it does not add the item to
 * the group's item list, so the caller must do both.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class MenuItem extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private MenuGroup menuGroup;
	private Dialogs dialogs;
	private int sequenceNumber;
	private boolean visible;
	private boolean readOnly;
	private char dbFlag;
	private char dbUserFlag;

	public MenuItem() {
	}

	public MenuItem(long id) {
		super(id);
	}

	public MenuGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(MenuGroup menuGroup) {
		this.menuGroup = menuGroup;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public char getDbUserFlag() {
		return dbUserFlag;
	}

	public void setDbUserFlag(char dbUserFlag) {
		this.dbUserFlag = dbUserFlag;
	}
}
