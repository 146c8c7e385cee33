/*
 * Link record that pairs one UserDefinedReport with one UserGroup and holds only those two
 * references plus the inherited id. Nothing here stops the same pair being stored twice or either
 * side being null.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class UserGroupPerUserDefinedRpt extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private UserDefinedReport userDefinedReport;
	private UserGroup userGroup;

	public UserGroupPerUserDefinedRpt() {
	}

	public UserGroupPerUserDefinedRpt(long id) {
		super(id);
	}

	public UserDefinedReport getUserDefinedReport() {
		return userDefinedReport;
	}

	public void setUserDefinedReport(UserDefinedReport userDefinedReport) {
		this.userDefinedReport = userDefinedReport;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
}
