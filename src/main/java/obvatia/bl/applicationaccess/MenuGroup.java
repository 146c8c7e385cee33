/*
 * Persistent menu group that points back to one Menu and holds an ordered list of MenuItem
 * children, plus a sequence number, visibility and two char flags. setMenu does not add this group
 * to the menu's own list, so keeping both sides consistent is up to the caller.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.PersistentObjectDesc;

public class MenuGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private Menu menu;
	private int sequenceNumber;
	private boolean visible;
	private char dbFlag;
	private char dbUserFlag;
	/**
	 * Initialised empty and shared by reference with callers of getMenuItems and setMenuItems.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	public MenuGroup() {
	}

	public MenuGroup(long id) {
		super(id);
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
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

	public ArrayList<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(ArrayList<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * Appends rather than replaces. It recreates the list when setMenuItems has stored null.
	 */
	public void setMenuItem(MenuItem menuItem) {
		if (menuItems == null) {
			menuItems = new ArrayList<MenuItem>();
		}
		menuItems.add(menuItem);
	}
}
