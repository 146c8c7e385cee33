/*
 * Persisted web menu group whose descriptions come from PersistentObjectDesc, with a
 * factoryDescription fallback, a remark, a sequence number, an active flag and the list of its
 * WebMenuDialog entries.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class WebMenuGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String factoryDescription;
	private String remark;
	private int sequenceNumber;
	private boolean active;
	/**
	 * Null until setAllMenuDialogs is called; the getter hands out this same list, so a caller's
	 * changes to it show up in the group.
	 */
	private ArrayList<WebMenuDialog> allMenuDialogs;

	public WebMenuGroup() {
	}

	public WebMenuGroup(long id) {
		super(id);
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<WebMenuDialog> getAllMenuDialogs() {
		return allMenuDialogs;
	}

	public void setAllMenuDialogs(ArrayList<WebMenuDialog> allMenuDialogs) {
		this.allMenuDialogs = allMenuDialogs;
	}

	/**
	 * Uses the first inherited description and falls back to factoryDescription only when
	 * getFirstDescription returns null. With no descriptions and a factoryDescription of "Orders",
	 * the result is "Orders". A description object whose text is null still wins and yields null.
	 */
	public String getStrDescription() {
		DescriptionObject first = getFirstDescription();
		return first == null ? factoryDescription : first.getDescription();
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
