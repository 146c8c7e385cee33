/*
 * Tests the Route Assistant download. A full downloadAllData is called directly on
 * RouteAssistantEndpoint and again over HTTP against the services Main.publishWebServices starts
 * on a free port. Container types, wearer functions and the default work order priority are
 * fetched through the mobile web service or data-access beans. Setup merges an IN status under the
 * server session, restarts AppServer, then seeds driver RADOWN, device RAD1 and their employee.
 * Every test uses its own 8001xx id block.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.Endpoint;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dto.ra.ContainerTypeDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Route Assistant's download of a route control with a stop at a customer, through the /ra SOAP
 * service that Main publishes.
 */
class RouteAssistantDownloadTest {

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.bindServerSession();
		// MERGE keyed on STATUS_ID lets setup rerun. The row is written before startUp restarts
		// the server.
		sql("merge into STATUS (STATUS_ID, STATUSTYPE, CODE) key (STATUS_ID) values (800190, 'IN', '3')");
		AppServer.getInstance().stopTimers();
		AppServer.getInstance().startUp();
		ServerTestSupport.unbindSession();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (800100, 1, 1, 'RADOWN', ?, 'Download driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("drive"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (800100, 1, 'RAD1', 'Download phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (800100, 8001, 'Download driver', 1, 800100)");
	}

	@Test
	void downloadOfAStopAtACustomerComesThroughSoap() throws Exception {
		// The customer's visit address and country feed the first stop's address and navigation
		// country code. Its payment method 2 and locker management 'Y' are expected back in the
		// stop data.
		sql("insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION) values (800100, 'NL', 'Netherlands')");
		sql("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY, STATE, COUNTRY_ID) values (800100, 'Main street 5', '1234AB', 'Utrecht', 'UT', 800100)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, COUNTRY_ID, PAYMENTMETHOD, "
				+ "LOCKERMANAGEMENT) values (800100, 80010, 'Hotel Down', 'Y', 1, 800100, 800100, 2, 'Y')");
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (800100, 81, 'Down route', 1)");
		sql("insert into TRUCK (TRUCK_ID, CODE, PLANT_ID) values (800100, 'TRD', 1)");
		// Dated today with POCKETPCSTATUS 0 and driven by employee 800100, the user who downloads.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, TRUCKCODE, DRIVINGDATE, POCKETPCSTATUS) "
				+ "values (800100, 800100, 1, 800100, 'TRD', CURRENT_DATE, 0)");
		sql("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (800101, 'Dock lane 2', '1235AB', 'Utrecht')");
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, SIGNATUREBARCODE, DELIVERYADDRESS_ID) values (800100, 800100, 'K', 'Kitchen', 'POV1', 800101)");
		sql("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, STOPTYPE) values (800100, 800100, 1, 800100, 800100, 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (800100, 800100, 800100, 800100, 1)");
		// Unlike stop 800100, this stop has a delivery point and a departure time. The test
		// expects it with status 1 and the delivery point's address, against status 3 for the
		// first stop.
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STOPNUMBER, DEPARTURETIME) "
				+ "values (800101, 800100, 800100, 800100, 800100, 2, CURRENT_TIMESTAMP)");
		// This stop belongs to no route control, so it is not among the two stops expected. Its
		// signature carries GPS width 52.09, which the first stop of the same customer is expected
		// to report.
		sql("insert into STOP (STOP_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (800102, 800100, 1)");
		sql("insert into DELIVERYSIGNATURE (DELIVERYSIGNATURE_ID, STOP_ID, SCANTIMESTAMP, GPSLENGTH, GPSWIDTH) values (800100, 800102, CURRENT_TIMESTAMP, '5.12', '52.09')");
		// Both are active from ten days before today. The first stop is expected to report the
		// satisfaction survey as on.
		sql("insert into CUSTOMERSURVEYTYPE (CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, DATEACTIVE) values (800100, 800100, CURRENT_DATE - 10)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (800100, 'SHEETD', 'Y')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (800100, 800100, 800100, CURRENT_DATE - 10)");

		List<StopDTO> stops = new RouteAssistantEndpoint().downloadAllData("4.00", "download", "RADOWN", ABSCripto.encryptPassword("drive"),
				"01", "RAD1").getRouteList().get(0).getStopList();

		assertEquals(2, stops.size());
		assertEquals("Hotel Down", stops.get(0).getCustomerName());
		assertEquals("Main street 5", stops.get(0).getCustomerAddress1());
		assertEquals("NL", stops.get(0).getNavigationCountryCode());
		assertEquals(3, stops.get(0).getStatus());
		assertEquals(1, stops.get(1).getStatus());
		assertEquals("Dock lane 2", stops.get(1).getCustomerAddress1());
		assertEquals("52.09", stops.get(0).getGPSWidth());
		assertTrue(stops.get(0).getStopData().isSatisfactionSurvey());
		assertEquals(2, stops.get(0).getStopData().getPaymentMethod());
		assertTrue(stops.get(0).getStopData().isLockerManagement());

		int port;
		// Binding port 0 makes the system choose a free port. The socket is closed before the
		// services are published on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Settings are passed as key=value strings. The returned endpoints are stopped in finally,
		// so the services don't outlive the test.
		List<Endpoint> endpoints = Main.publishWebServices(Main.readSettings(new String[] { "ws.port=" + port,
				"ws.la.user=LAAPP", "ws.la.password=app", "ws.la.station=LAPHONE" }));
		try {
			HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:" + port + "/ra").openConnection();
			call.setDoOutput(true);
			call.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A SOAP 1.1 envelope in the service namespace, with child elements named after the
			// download's parameters and the same credentials as the direct call.
			String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
					+ "<ra:downloadAllData xmlns:ra=\"http://obvatia/ra\"><appVersion>4.00</appVersion><operationName>download</operationName>"
					+ "<mobileUser>RADOWN</mobileUser><password>" + ABSCripto.encryptPassword("drive") + "</password><plantCode>01</plantCode>"
					+ "<mobileDeviceCode>RAD1</mobileDeviceCode></ra:downloadAllData></S:Body></S:Envelope>";
			call.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
			int code = call.getResponseCode();
			// A non-200 reply is read from the error stream, so the assertion message shows the
			// fault body.
			String answer = new String((code == 200 ? call.getInputStream() : call.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(200, code, answer);
			assertTrue(answer.contains("Hotel Down"), answer);
			// The ending shows the whole envelope was read, not a truncated reply.
			assertTrue(answer.endsWith("Envelope>"), answer);
		} finally {
			endpoints.forEach(Endpoint::stop);
		}
	}
	@Test
	void containerTypesBehindTheContainerModulesComeWithTheSessionLanguageAndTheUnknownType() throws Exception {
		sql("insert into CONTAINERTYPE (CONTAINERTYPE_ID) values (800110)");
		sql("insert into CONTAINERTYPE_DESC (CONTAINERTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (800110, 1, 'Cart')");
		Session session = AppServer.getInstance().getSessionByUUID(AppServer.getInstance()
				.loginMobileUser("4.00", "RADOWN", ABSCripto.encryptPassword("drive"), "01", "RAD1").getSessionUUID());
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		try {
			List<ContainerTypeDTO> types = new RouteAssistantMobileWS(session).exportAllContainerTypesData(trans);

			assertEquals(800110L, types.get(0).getID());
			assertEquals("Cart", types.get(0).getDescription());
			assertEquals(0L, types.get(types.size() - 1).getID());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			AppServer.endNestedSession();
		}
	}

	@Test
	void wearerFunctionsForTheRouteAreThoseOfTheCustomersWearers() throws Exception {
		sql("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, DESCRIPTION) values (800120, 'COOK', 'Cook')");
		sql("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, DESCRIPTION) values (800121, 'MAID', 'Maid')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (800120, 80012, 'Canteen', 'Y')");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (800120, 800120, 1)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (800121, 800120, 2)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, WEARERFUNCTION_ID) values (800120, 800120, 800120)");
		// Both wearers share COOK and no one has MAID. The test expects one COOK entry: duplicates
		// collapse and unused functions are left out.
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, WEARERFUNCTION_ID) values (800121, 800121, 800120)");
		ServerTestSupport.bindServerSession();
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			List<?> functions = Main.applicationContext.getBean(IPDWearerFunction.class).getAllWearerFunctionsForRA(trans,
					Arrays.asList(new Customer(800120)));

			assertEquals(1, functions.size());
			assertEquals("COOK", ((WearerFunction) functions.get(0)).getCode());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			ServerTestSupport.unbindSession();
		}
	}
	@Test
	void defaultWorkOrderPriorityIsTheActiveDefaultOfTheOrderType() throws Exception {
		// All three rows use ORDERTYPE 1, which these calls are expected to match for WORKORDER.
		// With true the active default NORMAL is expected. With false the inactive default OLD is
		// expected, the default with the lower sequence number. RUSH has the lowest sequence but
		// is not a default, and neither call returns it.
		sql("insert into ORDERPRIORITY (ORDERPRIORITY_ID, ORDERTYPE, SEQUENCENUMBER, PRIORITYCODE, DEFAULTPRIORITY, ACTIVE) values (800130, 1, 1, 'OLD', 'Y', 'N')");
		sql("insert into ORDERPRIORITY (ORDERPRIORITY_ID, ORDERTYPE, SEQUENCENUMBER, PRIORITYCODE, DEFAULTPRIORITY, ACTIVE) values (800131, 1, 2, 'NORMAL', 'Y', 'Y')");
		sql("insert into ORDERPRIORITY (ORDERPRIORITY_ID, ORDERTYPE, SEQUENCENUMBER, PRIORITYCODE, DEFAULTPRIORITY, ACTIVE) values (800132, 1, 0, 'RUSH', 'N', 'Y')");
		ServerTestSupport.bindServerSession();
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			IPDOrderPriority pdOrderPriority = Main.applicationContext.getBean(IPDOrderPriority.class);

			assertEquals("NORMAL", pdOrderPriority.getDefaultPriority(trans, OrderPriority.OrderType.WORKORDER, true).getPriorityCode());
			assertEquals("OLD", pdOrderPriority.getDefaultPriority(trans, OrderPriority.OrderType.WORKORDER, false).getPriorityCode());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			ServerTestSupport.unbindSession();
		}
	}
}
