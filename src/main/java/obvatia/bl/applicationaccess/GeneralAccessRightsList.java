/*
 * Persisted link between a system user and an access rights list, both held as numeric IDs, with a
 * one-character database flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class GeneralAccessRightsList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long sysUserID;
	private long accessRightsListID;
	/**
	 * Starts as the zero char, not the space used by DialogFlexFields, and this class does not
	 * implement IPOChild.
	 */
	private char dbFlag;

	public GeneralAccessRightsList() {
	}

	public GeneralAccessRightsList(long id) {
		super(id);
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public long getAccessRightsListID() {
		return accessRightsListID;
	}

	public void setAccessRightsListID(long accessRightsListID) {
		this.accessRightsListID = accessRightsListID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
