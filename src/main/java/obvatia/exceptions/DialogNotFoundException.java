/*
 * Adds no state; both constructors forward a message, optionally with an original message, to
 * ServerArchipelException.
 */
package obvatia.exceptions;

public class DialogNotFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DialogNotFoundException(String message) {
		super(message);
	}

	public DialogNotFoundException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
