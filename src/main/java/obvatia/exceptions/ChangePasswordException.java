/*
 * Carries an int reason code. The one-argument constructor builds the message as "Change password:
 * " plus the code, so reason 3 gives "Change password: 3". numberOfExpirationDays is the only
 * mutable field and stays 0 unless set after construction.
 */
package obvatia.exceptions;

public class ChangePasswordException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final int reason;
	private int numberOfExpirationDays;

	public ChangePasswordException(int reason) {
		super("Change password: " + reason);
		this.reason = reason;
	}

	public ChangePasswordException(int reason, String message) {
		super(message);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	public int getNumberOfExpirationDays() {
		return numberOfExpirationDays;
	}

	public void setNumberOfExpirationDays(int numberOfExpirationDays) {
		this.numberOfExpirationDays = numberOfExpirationDays;
	}
}
