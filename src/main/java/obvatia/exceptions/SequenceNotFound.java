/*
 * Checked subclass of ServerArchipelException that always takes a message, optionally with an
 * original message.
 */
package obvatia.exceptions;

public class SequenceNotFound extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SequenceNotFound(String message) {
		super(message);
	}

	public SequenceNotFound(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
