/*
 * Exception with no message or cause; its only constructor takes no arguments.
 */
package obvatia.bl.pwb;

import obvatia.exceptions.ServerArchipelException;

public class BatchNotFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public BatchNotFoundException() {
	}
}
