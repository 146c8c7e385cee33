/*
 * Checked exception carrying only a message, with no wrapped cause.
 */
package obvatia.util;

public class SingletonException extends Exception {

	private static final long serialVersionUID = 1L;

	public SingletonException(String message) {
		super(message);
	}
}
