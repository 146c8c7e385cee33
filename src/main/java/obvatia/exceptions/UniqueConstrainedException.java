/*
 * Checked subclass of ServerArchipelException for unique-constraint errors; each constructor hands
 * its arguments straight to the parent.
 */
package obvatia.exceptions;

public class UniqueConstrainedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UniqueConstrainedException() {
		super();
	}

	public UniqueConstrainedException(String message) {
		super(message);
	}

	public UniqueConstrainedException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
