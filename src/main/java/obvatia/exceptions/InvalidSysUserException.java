/*
 * Checked subclass of ServerArchipelException for an invalid system user; each constructor hands
 * its arguments straight to the parent.
 */
package obvatia.exceptions;

public class InvalidSysUserException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidSysUserException() {
		super();
	}

	public InvalidSysUserException(String message) {
		super(message);
	}

	public InvalidSysUserException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
