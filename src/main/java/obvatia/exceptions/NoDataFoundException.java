/*
 * Checked subclass of ServerArchipelException for missing data; each constructor hands its
 * arguments straight to the parent.
 */
package obvatia.exceptions;

public class NoDataFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public NoDataFoundException() {
		super();
	}

	public NoDataFoundException(String message) {
		super(message);
	}

	public NoDataFoundException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
