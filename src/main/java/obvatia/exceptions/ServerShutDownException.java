/*
 * Checked subclass of ServerArchipelException for a server shutdown; each constructor hands its
 * arguments straight to the parent.
 */
package obvatia.exceptions;

public class ServerShutDownException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ServerShutDownException() {
		super();
	}

	public ServerShutDownException(String message) {
		super(message);
	}

	public ServerShutDownException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
