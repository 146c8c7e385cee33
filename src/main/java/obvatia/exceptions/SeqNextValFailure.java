/*
 * Checked subclass of ServerArchipelException that always takes a message, optionally with an
 * original message.
 */
package obvatia.exceptions;

public class SeqNextValFailure extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SeqNextValFailure(String message) {
		super(message);
	}

	public SeqNextValFailure(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
