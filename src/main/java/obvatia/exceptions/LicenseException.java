/*
 * Checked subclass of ServerArchipelException for licence errors; each constructor hands its
 * arguments straight to the parent.
 */
package obvatia.exceptions;

public class LicenseException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
