/*
 * Checked subclass of ServerArchipelException that always takes a message, optionally with an
 * original message.
 */
package obvatia.exceptions;

public class UnknownIDCodeException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UnknownIDCodeException(String message) {
		super(message);
	}

	public UnknownIDCodeException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
