/*
 * Unchecked exception for a locked session; the no-argument form uses a fixed message.
 */
package obvatia.bl.session;

public class SessionLockedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SessionLockedException() {
		super("Session is locked");
	}

	public SessionLockedException(String message) {
		super(message);
	}
}
