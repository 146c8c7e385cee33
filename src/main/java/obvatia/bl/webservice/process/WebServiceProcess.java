/*
 * Base class of the web service functions. doExecute unmarshals the request header and body, runs
 * the subclass's execute in the session's transaction, then returns an OK response header carrying
 * the request's message ID, with execute's XML as body. The exchange is logged through
 * InterfaceBOSBasicWebSrv, and the transaction is committed only when that call returns true. The
 * JAXB helpers, listToXML, newItem and required are shared by the subclasses, and
 * createWebServiceSession builds a session bound to a named workstation.
 */
package obvatia.bl.webservice.process;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrv;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceList;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

/**
 * One web service function. doExecute reads the request body, lets the function do its work in
 * the session's transaction, logs the answer and commits; a function reports a refused request
 * with an ABSWebServiceException carrying the error code.
 */
public abstract class WebServiceProcess {

	/**
	 * Sent as the code of every answer doExecute builds and also written to the log; refusals
	 * leave doExecute by exception instead.
	 */
	public static final String OK_CODE = "ABS000";

	/**
	 * Declared only in the response header; bodies from listToXML always declare UTF-8.
	 */
	protected String encodeXML = "UTF-8";

	/**
	 * @return the body XML of the answer
	 */
	protected abstract String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception;

	public void setEncodeXML(String encodeXML) {
		// Null or blank values are ignored, so the previous encoding stays.
		if (encodeXML != null && encodeXML.trim().length() > 0) {
			this.encodeXML = encodeXML;
		}
	}

	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL,
			WebServiceRequest webServiceRequest) throws Exception {
		// The header is read first; a null header string fails here with an UnmarshalException
		// before the body is looked at.
		ABSServiceHeader header = (ABSServiceHeader) convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				webServiceRequest.getWebServiceHeaderRequest());
		ABSServiceRequest request = getRequestBody(webServiceRequest.getWebServiceRequest());
		Transaction trans = session.getTransaction();

		// Any exception from execute leaves doExecute here, so no response is built, nothing is
		// logged and this method commits nothing.
		String body = execute(session, trans, request, proxyPL);

		ABSServiceResponse msgResponse = new ObjectFactory().createABSServiceResponse();
		msgResponse.setMessageID(header.getMessageID());
		msgResponse.setResponseCode("OK");
		msgResponse.setCode(OK_CODE);
		msgResponse.setMessage("");

		WebServiceResponse response = new WebServiceResponse();
		response.setWebServiceHeaderResponse(toXML(ABSServiceResponse.class.getPackage().getName(), msgResponse,
				encodeXML, false));
		response.setWebServiceResponse(body);

		// When logging returns false, the response is still returned but the transaction is not
		// committed.
		if (new InterfaceBOSBasicWebSrv(session, false).setWebServiceLogAndMessageResponse(header, trans, OK_CODE, "",
				"OK", body)) {
			trans.commit();
		}
		return response;
	}

	private static ABSServiceRequest getRequestBody(String xml) throws JAXBException {
		// A null or blank body becomes an empty request, so functions see every field as unset;
		// CUSTOMER then answers all customers.
		if (xml == null || xml.trim().length() == 0) {
			return new ABSServiceRequest();
		}
		return (ABSServiceRequest) convertXMLToObject(ABSServiceRequest.class.getPackage().getName(), xml);
	}

	/**
	 * @param contextPath package of the generated bindings
	 */
	public static Object convertXMLToObject(String contextPath, String xml) throws JAXBException {
		if (xml == null) {
			throw new javax.xml.bind.UnmarshalException("No XML to read");
		}
		Unmarshaller unmarshaller = getContext(contextPath).createUnmarshaller();
		return unmarshaller.unmarshal(new StringReader(xml));
	}

	public static String convertObjectToXML(String contextPath, Object obj) throws JAXBException {
		return toXML(contextPath, obj, "UTF-8", false);
	}

	protected static String toXML(String contextPath, Object obj, String encoding, boolean formatted) throws JAXBException {
		Marshaller marshaller = getContext(contextPath).createMarshaller();
		// JAXB_ENCODING only names the encoding in the XML declaration here, since a StringWriter
		// receives characters, not bytes.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(formatted));
		StringWriter writer = new StringWriter();
		marshaller.marshal(obj, writer);
		return writer.toString();
	}

	/**
	 * Nothing is cached: every marshal or unmarshal builds a new context for the bindings package
	 * with this class's class loader.
	 */
	private static JAXBContext getContext(String contextPath) throws JAXBException {
		return JAXBContext.newInstance(contextPath, WebServiceProcess.class.getClassLoader());
	}

	/**
	 * Answer body of a function: the items as an ABSServiceList.
	 */
	protected static String listToXML(String function, java.util.List<ABSServiceItem> items, boolean formatted)
			throws JAXBException {
		ABSServiceList list = new ABSServiceList();
		list.setFunction(function);
		// A null list yields a list element with only the function set.
		if (items != null) {
			list.getItem().addAll(items);
		}
		return toXML(ABSServiceList.class.getPackage().getName(), list, "UTF-8", formatted);
	}

	protected static ABSServiceItem newItem(long id, Object number, String description, Object parentNumber) {
		ABSServiceItem item = new ABSServiceItem();
		item.setID(id);
		// Number and parent number are written as text through String.valueOf, so customer number
		// 42 becomes '42'; null stays null.
		item.setNumber(number == null ? null : String.valueOf(number));
		item.setDescription(description);
		item.setParentNumber(parentNumber == null ? null : String.valueOf(parentNumber));
		return item;
	}

	protected static String required(String value, String element) throws ABSWebServiceException {
		// Null or blank is refused with ABS006 naming the element; otherwise the trimmed value is
		// returned, so '  7 ' becomes '7'.
		if (value == null || value.trim().length() == 0) {
			throw new ABSWebServiceException("ABS006", "", " " + element);
		}
		return value.trim();
	}

	/**
	 * Session of one web service request: the requesting session's user, business unit and
	 * language on the workstation with the given code.
	 */
	public static Session createWebServiceSession(Transaction trans, Session session, String wsCode)
			throws ServerArchipelException {
		// The lookup runs inside a nested session of the calling session, and the finally block
		// ends it on every path.
		AppServer.startNestedSession(session);
		try {
			IPDWorkstation pdWorkstation = Main.applicationContext.getBean(IPDWorkstation.class);
			Workstation ws = (Workstation) pdWorkstation.getWorkstation(trans, wsCode, false);
			// An unknown workstation code is reported as a ServerArchipelException, which the
			// first catch rethrows unchanged.
			if (ws == null) {
				throw new ServerArchipelException("Workstation " + wsCode + " not found");
			}
			// The new session keeps the caller's object ID, user profile, IP address and client
			// port but uses the found workstation; business unit and language are then copied from
			// the caller.
			Session wsSession = new Session(session.getObjectID(), session.getSysUserProfile(), false, ws,
					session.getIPAddress(), session.getPortClient());
			wsSession.setBusinessUnit(session.getCurrentBusinessUnit());
			wsSession.setCurrentLanguage(session.getCurrentLanguage());
			return wsSession;
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception goes to ExceptionHandlerServer.handle; if that returns, the
			// caller gets null instead of a session.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			AppServer.endNestedSession();
		}
	}
}
