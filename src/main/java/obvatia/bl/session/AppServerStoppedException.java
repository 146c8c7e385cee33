/*
 * An unchecked exception carrying either the fixed text "Application server is stopped" or a
 * message supplied by the caller.
 */
package obvatia.bl.session;

public class AppServerStoppedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppServerStoppedException() {
		super("Application server is stopped");
	}

	public AppServerStoppedException(String message) {
		super(message);
	}
}
