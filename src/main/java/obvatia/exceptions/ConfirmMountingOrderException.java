/*
 * Carries an error type and any number of arguments through varargs. Called with no extra
 * arguments, getArguments returns an empty array rather than null. The array is kept and returned
 * as passed, and date stays null until setDate is called.
 */
package obvatia.exceptions;

import java.util.Date;

public class ConfirmMountingOrderException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final int errorType;
	private final Object[] arguments;
	private Date date;

	public ConfirmMountingOrderException(String message, String originalMessage, int errorType, Object... arguments) {
		super(message, originalMessage);
		this.errorType = errorType;
		this.arguments = arguments;
	}

	public int getErrorType() {
		return errorType;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
