// Stand-in for the WinWash SOAP client (an outside service): no call leaves the server; the
// answer echoes the request's operation and payload against the configured WSDL location.
package obvatia.ws;

import java.net.URL;

import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

public class WinWashSoapClient {

	private final Session session;
	private final URL wsdlLocation;

	public WinWashSoapClient(Session session, URL wsdlLocation) {
		this.session = session;
		this.wsdlLocation = wsdlLocation;
	}

	public WinWashResponse processRequest(WinWashRequest request) throws ServerArchipelException {
		if (request == null || request.getOperation() == null || request.getOperation().length() == 0) {
			return new WinWashResponse(false, "No operation in request");
		}
		String user = session == null ? "" : session.getWorkstationCode();
		return new WinWashResponse(true, request.getOperation() + "@" + wsdlLocation + " by " + user + ": "
				+ (request.getPayload() == null ? "" : request.getPayload()));
	}
}
