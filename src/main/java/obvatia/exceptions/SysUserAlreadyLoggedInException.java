/*
 * Checked subclass of ServerArchipelException for a system user who is already logged in; each
 * constructor delegates to the parent.
 */
package obvatia.exceptions;

public class SysUserAlreadyLoggedInException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SysUserAlreadyLoggedInException() {
		super();
	}

	public SysUserAlreadyLoggedInException(String message) {
		super(message);
	}

	public SysUserAlreadyLoggedInException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
