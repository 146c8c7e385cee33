/*
 * Checked subclass of ServerArchipelException for an invalid version; each constructor hands its
 * arguments straight to the parent.
 */
package obvatia.exceptions;

public class InvalidVersionException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidVersionException() {
		super();
	}

	public InvalidVersionException(String message) {
		super(message);
	}

	public InvalidVersionException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
