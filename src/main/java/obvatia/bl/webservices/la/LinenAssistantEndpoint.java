/*
 * Publishes the Linen Assistant operations as a SOAP service that forwards each call to a new
 * LinenAssistantMobileWS. Every web method goes through call, which gets a server session from
 * getSession, runs the forwarded call inside a nested session of it and ends that nested session
 * afterwards. getSession logs in with the credentials given to the constructor and reuses the
 * stored session UUID until the server reports the session disconnected. A failed login is
 * answered with GENERICERROR instead of an exception.
 */
package obvatia.bl.webservices.la;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserDisconnectedException;
import obvatia.bl.session.UserSession;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The Linen Assistant app's SOAP service. The service runs in the session of the system user and
 * workstation the server is set up with for the app (AppServer.loginWebMobileUser, which gives
 * the workstation's business unit); the app's own web user is checked by the service itself
 * (its login answers WU001-WU005).
 */
@WebService(serviceName = "LinenAssistantService", targetNamespace = "http://obvatia/la")
public class LinenAssistantEndpoint {

	/**
	 * The three credential fields are used only by getSession's loginWebMobileUser call.
	 */
	private final String systemUser;
	private final String password;
	private final String station;
	/**
	 * Shared by all calls on this endpoint; null until the first login and reset when the server
	 * reports the session disconnected.
	 */
	private String sessionUUID;

	public LinenAssistantEndpoint(String systemUser, String password, String station) {
		this.systemUser = systemUser;
		this.password = password;
		this.station = station;
	}

	/**
	 * Lets each web method pass its work as a lambda over the LinenAssistantMobileWS that call
	 * creates.
	 */
	private interface Call {
		LAResponseDTO run(LinenAssistantMobileWS la);
	}

	/**
	 * Synchronized so concurrent first calls log in only once, as later threads find the stored
	 * UUID. Any exception other than UserDisconnectedException from the lookup, and any login
	 * failure, reaches call.
	 */
	private synchronized Session getSession() throws Exception {
		AppServer appServer = AppServer.getInstance();
		if (sessionUUID != null) {
			try {
				return appServer.getSessionByUUID(sessionUUID);
			} catch (UserDisconnectedException ex) {
				// A disconnected session is dropped so the code below logs in again and stores the
				// new UUID.
				sessionUUID = null;
			}
		}
		UserSession userSession = appServer.loginWebMobileUser(systemUser, password, station);
		sessionUUID = userSession.getSessionUUID();
		return appServer.getSessionByUUID(sessionUUID);
	}

	private LAResponseDTO call(Call call) {
		Session session;
		try {
			session = getSession();
		} catch (Exception ex) {
			// Only getting the session is caught here; an exception thrown by the forwarded call
			// itself propagates to the caller.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Linen Assistant service login failed");
			LAResponseDTO response = new LAResponseDTO();
			response.setErrorCode("GENERICERROR");
			return response;
		}
		AppServer.startNestedSession(session);
		try {
			return call.run(new LinenAssistantMobileWS(session));
		} finally {
			AppServer.endNestedSession();
		}
	}

	@WebMethod
	public LAResponseDTO loginWebUserAndRetrieveData(@WebParam(name = "appVersion") String appVersion,
			@WebParam(name = "webUserUsername") String webUserUsername, @WebParam(name = "password") String password,
			@WebParam(name = "deviceId") String deviceId) {
		// Inside the lambda, password is the app user's parameter, which shadows the field holding
		// the service login's password.
		return call(la -> la.loginWebUserAndRetrieveData(appVersion, webUserUsername, password, deviceId));
	}

	@WebMethod
	public LAResponseDTO downloadUIDataLA(@WebParam(name = "appVersion") String appVersion,
			@WebParam(name = "webUserID") long webUserID, @WebParam(name = "customerID") long customerID) {
		return call(la -> la.downloadUIDataLA(appVersion, webUserID, customerID));
	}

	@WebMethod
	public LAResponseDTO downloadCustomerProductDataLA(@WebParam(name = "appVersion") String appVersion,
			@WebParam(name = "webUserID") long webUserID, @WebParam(name = "customerID") long customerID) {
		return call(la -> la.downloadCustomerProductDataLA(appVersion, webUserID, customerID));
	}

	@WebMethod
	public LAResponseDTO downloadCustomerDepartmentDataLA(@WebParam(name = "customerID") long customerID) {
		return call(la -> la.downloadCustomerDepartmentDataLA(customerID));
	}

	@WebMethod
	public LAResponseDTO downloadCustomerPLPDDataLA(@WebParam(name = "customerID") long customerID) {
		return call(la -> la.downloadCustomerPLPDDataLA(customerID));
	}

	@WebMethod
	public LAResponseDTO downloadReplSchedDataLA(@WebParam(name = "customerID") long customerID) {
		return call(la -> la.downloadReplSchedDataLA(customerID));
	}

	@WebMethod
	public LAResponseDTO refreshCustomerDataLA(@WebParam(name = "webUserID") long webUserID) {
		return call(la -> la.refreshCustomerDataLA(webUserID));
	}

	@WebMethod
	public LAResponseDTO processCountTransactions(@WebParam(name = "sysUserId") long sysUserId,
			@WebParam(name = "countTransactions") List<LACountTransactionDTO> countTransactions,
			@WebParam(name = "webUser") long webUser, @WebParam(name = "confirmOrder") boolean confirmOrder) {
		return call(la -> la.processCountTransactions(sysUserId, countTransactions, webUser, confirmOrder));
	}

	@WebMethod
	public LAResponseDTO processScanTransactions(@WebParam(name = "sysUserId") long sysUserId,
			@WebParam(name = "scanTransactions") List<LAScanTransactionDTO> scanTransactions,
			@WebParam(name = "workstation") String workstation) {
		// The workstation parameter comes from the app and is passed on as is; it is separate from
		// the station the service session logs in with.
		return call(la -> la.processScanTransactions(sysUserId, scanTransactions, workstation));
	}

	@WebMethod
	public LAResponseDTO processOccupationLevelsTransactions(@WebParam(name = "sysUserId") long sysUserId,
			@WebParam(name = "olTransactions") List<LAOccupancyLevelsTransactionDTO> olTransactions) {
		return call(la -> la.processOccupationLevelsTransactions(sysUserId, olTransactions));
	}

	@WebMethod
	public LAResponseDTO processProductSeqChangeTransactions(@WebParam(name = "sysUserId") long sysUserId,
			@WebParam(name = "pscTransactions") List<LAProductSeqChangesTransactionDTO> pscTransactions) {
		return call(la -> la.processProductSeqChangeTransactions(sysUserId, pscTransactions));
	}
}
