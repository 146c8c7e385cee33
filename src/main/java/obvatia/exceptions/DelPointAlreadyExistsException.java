/*
 * Adds no state to ServerArchipelException. Both constructors forward their texts unchanged, and
 * there is no no-argument form.
 */
package obvatia.exceptions;

public class DelPointAlreadyExistsException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DelPointAlreadyExistsException(String message) {
		super(message);
	}

	public DelPointAlreadyExistsException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
