/*
 * Checked subclass of ServerArchipelException for a locked-out system user; each constructor hands
 * its arguments straight to the parent.
 */
package obvatia.exceptions;

public class SysUserLockedOutException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SysUserLockedOutException() {
		super();
	}

	public SysUserLockedOutException(String message) {
		super(message);
	}

	public SysUserLockedOutException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
