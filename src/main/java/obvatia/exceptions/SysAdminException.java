/*
 * Checked subclass of ServerArchipelException for system administration errors; each constructor
 * hands its arguments straight to the parent.
 */
package obvatia.exceptions;

public class SysAdminException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SysAdminException() {
		super();
	}

	public SysAdminException(String message) {
		super(message);
	}

	public SysAdminException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
