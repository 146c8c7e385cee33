/*
 * Persisted pairing of a user group, held only as a numeric ID, with a BusinessUnit object.
 * Nothing here looks up the group itself.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class BusinessUnitPerUserGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ID rather than an object, so it is 0 when unset.
	 */
	private long userGroupID;
	private BusinessUnit businessUnit;

	public BusinessUnitPerUserGroup() {
	}

	public BusinessUnitPerUserGroup(long id) {
		super(id);
	}

	public long getUserGroupID() {
		return userGroupID;
	}

	public void setUserGroupID(long userGroupID) {
		this.userGroupID = userGroupID;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

}
