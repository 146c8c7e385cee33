// Stand-in for a response message of the WinWash SOAP service (an outside service).
package obvatia.ws;

import java.io.Serializable;

public class WinWashResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean success;
	private final String message;

	public WinWashResponse(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
