/*
 * Checked exception carrying the POUpdateInfo of a conflicting change, with a message naming that
 * update's system user ID and timestamp.
 */
package obvatia.exceptions;

import obvatia.bl.POUpdateInfo;

public class RecordChangedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final POUpdateInfo updateInfo;

	public RecordChangedException(POUpdateInfo updateInfo) {
		// With a null updateInfo, neither getter is called and the message reads "Record changed
		// by system user ? at ?".
		super("Record changed by system user " + (updateInfo == null ? "?" : String.valueOf(updateInfo.getSystemUserID()))
				+ " at " + (updateInfo == null ? "?" : String.valueOf(updateInfo.getTimestamp())));
		this.updateInfo = updateInfo;
	}

	public POUpdateInfo getUpdateInfo() {
		return updateInfo;
	}
}
