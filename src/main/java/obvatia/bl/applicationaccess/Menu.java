/*
 * Persistent menu record holding a plant id, an order number, default and visibility flags, two
 * char flags and an ordered list of MenuGroup children. Groups can be supplied either by replacing
 * the whole list with setMenuGroups or one at a time through setMenuGroup, which appends instead
 * of replacing.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.PersistentObjectDesc;

public class Menu extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private long plantID;
	private int sequenceNumber;
	private boolean defaultMenu;
	private boolean visible;
	private char dbFlag;
	private char dbUserFlag;
	/**
	 * Starts empty rather than null, so a fresh Menu can be iterated at once. The list is stored
	 * and returned by reference, so callers share it with this object.
	 */
	private ArrayList<MenuGroup> menuGroups = new ArrayList<MenuGroup>();

	public Menu() {
	}

	public Menu(long id) {
		super(id);
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isDefaultMenu() {
		return defaultMenu;
	}

	public void setDefaultMenu(boolean defaultMenu) {
		this.defaultMenu = defaultMenu;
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

	public ArrayList<MenuGroup> getMenuGroups() {
		return menuGroups;
	}

	public void setMenuGroups(ArrayList<MenuGroup> menuGroups) {
		this.menuGroups = menuGroups;
	}

	/**
	 * Appends one group to the end of the list. The null check rebuilds the list when
	 * setMenuGroups has stored null.
	 */
	public void setMenuGroup(MenuGroup menuGroup) {
		if (menuGroups == null) {
			menuGroups = new ArrayList<MenuGroup>();
		}
		menuGroups.add(menuGroup);
	}
}
