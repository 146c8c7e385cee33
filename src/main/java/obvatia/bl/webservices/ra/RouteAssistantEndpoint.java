/*
 * Exposes three SOAP operations, and each of them hands its work to call() as a lambda. call()
 * logs in, opens a nested session around a new RouteAssistantMobileWS, and turns failures into
 * WebServicesException. The password only reaches the login and is never passed to an operation.
 * The operations get the remaining request fields unchanged.
 */
package obvatia.bl.webservices.ra;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.WebServicesException;

/**
 * The Route Assistant app's SOAP service. Each call logs the mobile user in at its plant and
 * device (AppServer.loginMobileUser, which gives back the user's session when it is already
 * logged in there) and runs the service in that MobileUserSession. A refused call answers a
 * fault with the service's error code (ERR_LOGIN_001-004, ERR_ROUTE_002, 998, 999).
 */
@WebService(serviceName = "RouteAssistantService", targetNamespace = "http://obvatia/ra")
public class RouteAssistantEndpoint {

	/**
	 * Lets each operation throw any checked exception, which call() then maps to a fault code.
	 */
	private interface Call<T> {
		T run(RouteAssistantMobileWS ra) throws Exception;
	}

	/**
	 * Login comes first and runs outside the nested session. Only after it succeeds is the session
	 * started, and the finally block always ends it.
	 */
	private <T> T call(String appVersion, String mobileUser, String password, String plantCode, String mobileDeviceCode,
			Call<T> call) throws WebServicesException {
		Session session;
		try {
			AppServer appServer = AppServer.getInstance();
			UserSession userSession = appServer.loginMobileUser(appVersion, mobileUser, password, plantCode, mobileDeviceCode);
			// The login result only carries a UUID, and the full Session object is fetched by that
			// UUID.
			session = appServer.getSessionByUUID(userSession.getSessionUUID());
		} catch (WebServicesException ex) {
			// Codes raised by the login itself pass through unchanged; any other login failure
			// becomes ERR_LOGIN_001.
			throw ex;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Route Assistant login failed for " + mobileUser);
			throw new WebServicesException("ERR_LOGIN_001", ex.getMessage());
		}
		// This sits before the try, so endNestedSession runs only when the start succeeded.
		AppServer.startNestedSession(session);
		try {
			// Every call builds a new service object, so the plant, device, employee and log of
			// one request never carry over to the next.
			return call.run(new RouteAssistantMobileWS(session));
		} catch (WebServicesException ex) {
			throw ex;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Route Assistant call failed for " + mobileUser);
			// Any failure that is not already a WebServicesException is logged and answered with
			// code 999 and the exception's message.
			throw new WebServicesException("999", ex.getMessage());
		} finally {
			AppServer.endNestedSession();
		}
	}

	@WebMethod
	public MobileDeviceDataDTO downloadAllData(@WebParam(name = "appVersion") String appVersion,
			@WebParam(name = "operationName") String operationName, @WebParam(name = "mobileUser") String mobileUser,
			@WebParam(name = "password") String password, @WebParam(name = "plantCode") String plantCode,
			@WebParam(name = "mobileDeviceCode") String mobileDeviceCode) throws WebServicesException {
		return call(appVersion, mobileUser, password, plantCode, mobileDeviceCode,
				ra -> ra.downloadAllData(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode));
	}

	@WebMethod
	public String markRoutesAsExportedToPDA(@WebParam(name = "appVersion") String appVersion,
			@WebParam(name = "operationName") String operationName, @WebParam(name = "mobileUser") String mobileUser,
			@WebParam(name = "password") String password, @WebParam(name = "plantCode") String plantCode,
			@WebParam(name = "mobileDeviceCode") String mobileDeviceCode,
			@WebParam(name = "routesList") List<RouteDownloadedDTO> routesList) throws WebServicesException {
		return call(appVersion, mobileUser, password, plantCode, mobileDeviceCode,
				ra -> ra.markRoutesAsExportedToPDA(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, routesList));
	}

	@WebMethod
	public String uploadRouteData(@WebParam(name = "appVersion") String appVersion,
			@WebParam(name = "operationName") String operationName, @WebParam(name = "mobileUser") String mobileUser,
			@WebParam(name = "password") String password, @WebParam(name = "plantCode") String plantCode,
			@WebParam(name = "mobileDeviceCode") String mobileDeviceCode,
			@WebParam(name = "transactionList") List<TransactionDTO> transactionList) throws WebServicesException {
		return call(appVersion, mobileUser, password, plantCode, mobileDeviceCode,
				ra -> ra.uploadRouteData(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, transactionList));
	}
}
