/*
 * A ServerArchipelException subtype with no fields of its own. Its three constructors pass
 * nothing, a message, or a message and original message up unchanged.
 */
package obvatia.exceptions;

public class ImportShuttleProcessException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ImportShuttleProcessException() {
		super();
	}

	public ImportShuttleProcessException(String message) {
		super(message);
	}

	public ImportShuttleProcessException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
