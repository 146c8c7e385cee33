/*
 * Adds an extra error text to a ServerArchipelException built from an error code and an original
 * message. The one-argument constructor passes empty strings for both texts, not null.
 */
package obvatia.exceptions;

public class ABSWebServiceException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final String aditionalErrorMessage;

	public ABSWebServiceException(String errorCode) {
		this(errorCode, "", "");
	}

	public ABSWebServiceException(String errorCode, String originalMessage, String aditionalErrorMessage) {
		super(errorCode, originalMessage);
		this.aditionalErrorMessage = aditionalErrorMessage;
	}

	public String getAditionalErrorMessage() {
		return aditionalErrorMessage;
	}
}
