/*
 * Checked subclass of ServerArchipelException for an invalid workstation; each constructor hands
 * its arguments straight to the parent.
 */
package obvatia.exceptions;

public class InvalidWorkstationException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidWorkstationException() {
		super();
	}

	public InvalidWorkstationException(String message) {
		super(message);
	}

	public InvalidWorkstationException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
