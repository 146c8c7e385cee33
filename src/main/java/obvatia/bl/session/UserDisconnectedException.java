/*
 * Unchecked exception that Session.checkLogin throws for a session marked logged out.
 */
package obvatia.bl.session;

public class UserDisconnectedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserDisconnectedException(String message) {
		super(message);
	}
}
