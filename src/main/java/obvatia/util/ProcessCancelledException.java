/*
 * Unchecked exception that ends a running process when its progress listener reports a
 * cancellation.
 */
package obvatia.util;

public class ProcessCancelledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ProcessCancelledException() {
		super("Process cancelled");
	}

	public ProcessCancelledException(String message) {
		super(message);
	}
}
