/*
 * Checked subclass of ServerArchipelException for an inactive system user; each constructor hands
 * its arguments straight to the parent.
 */
package obvatia.exceptions;

public class InactiveSysUserException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InactiveSysUserException() {
		super();
	}

	public InactiveSysUserException(String message) {
		super(message);
	}

	public InactiveSysUserException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
