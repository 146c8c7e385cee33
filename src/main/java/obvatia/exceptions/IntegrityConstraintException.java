/*
 * Checked subclass of ServerArchipelException with no no-argument constructor, so every instance
 * carries a message and optionally an original message.
 */
package obvatia.exceptions;

public class IntegrityConstraintException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public IntegrityConstraintException(String message) {
		super(message);
	}

	public IntegrityConstraintException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
