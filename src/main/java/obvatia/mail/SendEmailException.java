package obvatia.mail;

/**
 * Thrown when an e-mail cannot be sent.
 */
public class SendEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public SendEmailException(String message) {
		super(message);
	}

	public SendEmailException(String message, Throwable cause) {
		super(message, cause);
	}
}
