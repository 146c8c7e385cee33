/*
 * Checked subclass of ServerArchipelException for a jar that is not found; each constructor
 * delegates to the parent.
 */
package obvatia.exceptions;

public class JarNotFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public JarNotFoundException() {
		super();
	}

	public JarNotFoundException(String message) {
		super(message);
	}

	public JarNotFoundException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
