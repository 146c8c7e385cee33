/*
 * Checked exception holding an int type that also ends its message, e.g. type 3 gives
 * "ReversePaymentException 3".
 */
package obvatia.exceptions;

public class ReversePaymentException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final int type;

	public ReversePaymentException(int type) {
		super("ReversePaymentException " + type);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
