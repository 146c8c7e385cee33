/*
 * Pairs a user row with one change code. The codes are 1 for added, 2 for updated and 3 for
 * removed.
 */
package obvatia.callback.server;

import java.io.Serializable;

import obvatia.forms.UserUI;

/**
 * A connected user as a change for the remote console: added, updated or removed.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int ADDED = 1;
	public static final int UPDATED = 2;
	public static final int REMOVED = 3;

	private final UserUI userUI;
	/**
	 * A code outside 1 to 3 leaves every check false.
	 */
	private final int change;

	public User(UserUI userUI, int change) {
		this.userUI = userUI;
		this.change = change;
	}

	public UserUI getUserUI() {
		return userUI;
	}

	public boolean isAdded() {
		return change == ADDED;
	}

	public boolean isUpdated() {
		return change == UPDATED;
	}

	public boolean isRemoved() {
		return change == REMOVED;
	}
}
