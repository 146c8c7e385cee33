/*
 * Checked exception carrying an error code; the one-argument constructor also uses that code as
 * the message, while the two-argument constructor takes a separate message.
 */
package obvatia.exceptions;

public class WebServicesException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public WebServicesException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	public WebServicesException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
