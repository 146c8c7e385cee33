/*
 * Adds no state to ServerArchipelException. Its three constructors take nothing, a message, or a
 * message with the original message.
 */
package obvatia.exceptions;

public class ExhaustedResultSetException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ExhaustedResultSetException() {
		super();
	}

	public ExhaustedResultSetException(String message) {
		super(message);
	}

	public ExhaustedResultSetException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
