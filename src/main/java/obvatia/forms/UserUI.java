/*
 * Serializable record of one connected user: the name, session ID and single-task flag are fixed
 * at construction, and the workstation can change, so updateUser edits the entry in place.
 */
package obvatia.forms;

import java.io.Serializable;

/**
 * A connected user as the users page shows it.
 */
public class UserUI implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private long sessionID;
	private boolean singleTaskUser;
	/**
	 * The only mutable field, changed by ServerPage1Users.updateUser for every entry with a
	 * matching session ID.
	 */
	private String workstation;

	public UserUI(String name, long sessionID, boolean singleTaskUser, String workstation) {
		this.name = name;
		this.sessionID = sessionID;
		this.singleTaskUser = singleTaskUser;
		this.workstation = workstation;
	}

	public String getName() {
		return name;
	}

	public long getSessionID() {
		return sessionID;
	}

	public boolean isSingleTaskUser() {
		return singleTaskUser;
	}

	public String getWorkstation() {
		return workstation;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}
}
