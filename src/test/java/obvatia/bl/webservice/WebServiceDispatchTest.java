/*
 * Drives AppServer.processWebServiceRequest the way a remote client does, through the RemoteBridge
 * found in the RMI registry, and checks that a request is served only at a workstation where a
 * session is logged in. Each test runs with a server session bound by the @BeforeEach and unbound
 * by the @AfterEach. The request helper builds an XML header with message ID M1 and the function
 * name, and leaves the body empty.
 */
package obvatia.bl.webservice;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.registry.LocateRegistry;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.UserSession;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The XML web service dispatch of AppServer.processWebServiceRequest, as a client calls it through the
 * bridge: the request runs in the session logged in at its workstation, behind the licence's module check.
 */
class WebServiceDispatchTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * The workstation code decides which logged-in session serves the request, and the header's
	 * MessageID is expected to come back in the response header.
	 */
	private static WebServiceRequest request(String workstation, String function) {
		WebServiceRequest request = new WebServiceRequest();
		request.setWorkStationNumber(workstation);
		request.setWebServiceHeaderRequest("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ABSServiceHeader><MessageID>M1</MessageID>"
				+ "<Function>" + function + "</Function></ABSServiceHeader>");
		request.setWebServiceRequest("");
		return request;
	}

	@Test
	void unlicensedFunctionAnswersABS008ThroughRemoteBridge() throws Throwable {
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (9101, 1, 'WSDISP', 'Web service front end', 1, 'UTC', 1, CURRENT_TIMESTAMP)");
		// Logging in at WSDISP gives the dispatch a session for that workstation; without one the
		// request is answered with null, as the second test shows.
		UserSession frontEnd = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WSDISP", "127.0.0.1", 0, "",
				false);
		WebServiceResponse response;
		try {
			IRemoteBridge bridge = (IRemoteBridge) LocateRegistry.getRegistry("localhost", ServerMgr.getInstance().getRmiPort())
					.lookup("RemoteBridge");
			// The call names the interface, the method and its parameter types, so it takes the
			// same bridge path as a remote client; the bridge's result is recreated before the
			// cast.
			response = (WebServiceResponse) bridge.invoke(new RemoteInvocation(IAppServer.class, "processWebServiceRequest",
					new Class<?>[] { WebServiceRequest.class }, new Object[] { request("WSDISP", "CUSTOMER") }, null)).recreate();
		} finally {
			// Logout is in finally so the front-end session does not stay logged in at WSDISP when
			// the bridge call throws.
			AppServer.getInstance().logout(frontEnd.getObjectID());
		}

		assertNotNull(response);
		assertTrue(response.getWebServiceHeaderResponse().contains("ABS008"), response.getWebServiceHeaderResponse());
		assertTrue(response.getWebServiceHeaderResponse().contains("M1"));
	}

	@Test
	void requestFromUnknownWorkstationIsNotServed() throws Exception {
		assertNull(AppServer.getInstance().processWebServiceRequest(request("NOSUCHWS", "CUSTOMER")));
	}
}
