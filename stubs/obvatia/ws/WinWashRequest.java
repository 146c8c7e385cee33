// Stand-in for a request message of the WinWash SOAP service (an outside service).
package obvatia.ws;

import java.io.Serializable;

public class WinWashRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String operation;
	private String payload;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
