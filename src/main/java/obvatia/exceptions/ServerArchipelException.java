/*
 * Base checked exception of the package: besides the normal message it holds a separate, mutable
 * originalMessage.
 */
package obvatia.exceptions;

public class ServerArchipelException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless the two-string constructor or setOriginalMessage supplies it.
	 */
	private String originalMessage;

	public ServerArchipelException() {
		super();
	}

	public ServerArchipelException(String message) {
		super(message);
	}

	public ServerArchipelException(String message, String originalMessage) {
		super(message);
		this.originalMessage = originalMessage;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}

	public void setOriginalMessage(String originalMessage) {
		this.originalMessage = originalMessage;
	}
}
