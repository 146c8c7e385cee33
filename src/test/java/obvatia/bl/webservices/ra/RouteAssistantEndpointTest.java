/*
 * Exercises the Route Assistant endpoint's download, mark and upload calls against the shared test
 * database, and checks both the returned DTOs and the rows the calls leave behind. Every endpoint
 * call passes the app version, operation name, user, encrypted password, plant code and device
 * code, so each call logs in on its own. The class fixture makes one driver user and three
 * devices: RA1 is linked to employee 9500, RA3 to employee 9502, and RA2 has no employee. One test
 * logs in through AppServer and runs the mobile service inside a nested session. The last test
 * publishes the services through Main and posts a raw SOAP envelope over HTTP.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.Endpoint;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dto.ra.ContactCategoryDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Route Assistant's calls through its SOAP endpoint class, as Main publishes it: each call logs
 * the driver in at the plant and device and runs the service in that mobile user session.
 */
class RouteAssistantEndpointTest {

	/**
	 * JUnit builds a new test instance for each test method by default, so each test gets a fresh
	 * endpoint and no state is carried between calls.
	 */
	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	@BeforeAll
	static void start() throws Exception {
		// Each test class in this document calls start and then inserts rows with its own id
		// range, here the 9500s.
		ServerTestSupport.start();
		// The stored password is encrypted the same way as password(), which the calls send, so
		// the login can compare the two values.
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (9500, 1, 1, 'RADRIVER', ?, 'Route driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("drive"));
		// RA2 has no EMPLOYEE row pointing at it, which is what the refusal test relies on to get
		// ERR_LOGIN_004.
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9500, 1, 'RA1', 'Truck phone', 1)");
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9501, 1, 'RA2', 'Spare phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (9500, 950, 'Driver', 1, 9500)");
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9502, 1, 'RA3', 'Van phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (9502, 952, 'Van driver', 1, 9502)");
	}

	/**
	 * Encrypts on every call, so each call sends exactly what the fixture stored for RADRIVER.
	 */
	private static String password() throws Exception {
		return ABSCripto.encryptPassword("drive");
	}

	/**
	 * No ROUTECONTROL row in this class has DRIVER_ID 9500, the employee on RA1, so the download
	 * finds no route for this driver whatever order the tests run in.
	 */
	@Test
	void downloadForADriverWithoutRouteControlsAnswersERR_ROUTE_002() throws Exception {
		WebServicesException ex = assertThrows(WebServicesException.class,
				() -> endpoint.downloadAllData("4.00", "download", "RADRIVER", password(), "01", "RA1"));

		assertEquals("ERR_ROUTE_002", ex.getErrorCode());
	}

	@Test
	void downloadGivesTheDriversOpenRouteControlsDueSafetyChecksAndContactData() throws Exception {
		// Both route controls belong to driver 9502, the employee on RA3. 9510 has POCKETPCSTATUS
		// 0 and 9511 has 1, and only 9510 is expected back.
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (9510, 51, 'North', 1)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, TRUCKCODE, DRIVINGDATE, POCKETPCSTATUS) "
				+ "values (9510, 9510, 1, 9502, 'TR1', CURRENT_DATE, 0)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, TRUCKCODE, DRIVINGDATE, POCKETPCSTATUS) "
				+ "values (9511, 9510, 1, 9502, 'TR1', CURRENT_DATE, 1)");
		sql("insert into TRUCK (TRUCK_ID, CODE, PLANT_ID) values (9510, 'TR1', 1)");
		// Both checks were last done yesterday on truck TR1. The test expects only BRAKES
		// (frequency 0) to be due and TYRES (frequency 1) not.
		sql("insert into SAFETYCHECK (SAFETYCHECK_ID, CODE, DESCRIPTION, FREQUENCY) values (9510, 'BRAKES', 'Brakes', 0)");
		sql("insert into SAFETYCHECK (SAFETYCHECK_ID, CODE, DESCRIPTION, FREQUENCY) values (9511, 'TYRES', 'Tyres', 1)");
		sql("insert into SAFETYCHECKPERTRUCK (SAFETYCHECKPERTRUCK_ID, SAFETYCHECK_ID, TRUCK_ID, LASTCHECKDATE) values (9510, 9510, 9510, CURRENT_DATE - 1)");
		sql("insert into SAFETYCHECKPERTRUCK (SAFETYCHECKPERTRUCK_ID, SAFETYCHECK_ID, TRUCK_ID, LASTCHECKDATE) values (9511, 9511, 9510, CURRENT_DATE - 1)");
		sql("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY) values (9510, 'PHONE', 'Y')");
		sql("insert into CONTACTCATEGORY_DESC (CONTACTCATEGORY_ID, LANGUAGE_ID, DESCRIPTION) values (9510, 1, 'Phone call')");

		MobileDeviceDataDTO data = endpoint.downloadAllData("4.00", "download", "RADRIVER", password(), "01", "RA3");

		assertEquals(1, data.getRouteList().size());
		assertEquals(9510L, data.getRouteList().get(0).getOriginalRouteID());
		assertEquals(51, data.getRouteList().get(0).getRouteNumber());
		assertEquals("TR1", data.getRouteList().get(0).getTruckCode());
		assertEquals(1, data.getRouteList().get(0).getSafetyList().size());
		assertEquals("BRAKES", data.getRouteList().get(0).getSafetyList().get(0).getSafetycode());
		// The category list is filtered by id because it may also hold categories that other tests
		// put in the same database.
		ContactCategoryDTO phone = data.getContactCategoriesList().stream().filter(c -> c.getContactCategory_ID() == 9510).findFirst().get();
		assertEquals("Phone call", phone.getDescription());
		// The description comes from the LANGUAGE_ID 1 row, which matches the driver's language,
		// and DEFAULTCONTACTCATEGORY 'Y' is expected to come back as isDefault true.
		assertEquals(true, phone.isDefault());
	}

	@Test
	void downloadFromADeviceWithoutTheDriverIsRefused() throws Exception {
		WebServicesException ex = assertThrows(WebServicesException.class,
				() -> endpoint.downloadAllData("4.00", "download", "RADRIVER", password(), "01", "RA2"));

		// A known device with no employee gives ERR_LOGIN_004. A device code with no MOBILEDEVICE
		// row gives ERR_LOGIN_003.
		assertEquals("ERR_LOGIN_004", ex.getErrorCode());
		assertEquals("ERR_LOGIN_003", assertThrows(WebServicesException.class,
				() -> endpoint.downloadAllData("4.00", "download", "RADRIVER", password(), "01", "NODEVICE")).getErrorCode());
	}

	@Test
	void markedRoutesGetPocketPcStatus1() throws Exception {
		// Three route controls with no driver. Only 9501 and 9502 are sent, so 9503 shows that
		// unlisted rows keep status 0.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS) values (9501, 1, null, CURRENT_DATE, 0)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS) values (9502, 1, null, CURRENT_DATE, 0)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS) values (9503, 1, null, CURRENT_DATE, 0)");
		RouteDownloadedDTO first = new RouteDownloadedDTO();
		first.setRouteID(9501);
		RouteDownloadedDTO second = new RouteDownloadedDTO();
		second.setRouteID(9502);

		assertEquals("OK", endpoint.markRoutesAsExportedToPDA("4.00", "mark", "RADRIVER", password(), "01", "RA1",
				Arrays.asList(first, second)));

		// Ordering by id makes the list 9501, 9502, 9503 and so gives [1, 1, 0]. Values are mapped
		// through Number because the JDBC type of the column is not fixed here.
		assertEquals(Arrays.asList(1, 1, 0), column("select POCKETPCSTATUS from ROUTECONTROL where ROUTECONTROL_ID in (9501, 9502, 9503) "
				+ "order by ROUTECONTROL_ID").stream().map(o -> ((Number) o).intValue()).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	void uploadForAnotherUserThanTheSessionsIsRefused() throws Exception {
		// Logs in through AppServer directly and looks the session up by its UUID, so the mobile
		// service can be built on a real session.
		Session session = AppServer.getInstance().getSessionByUUID(AppServer.getInstance()
				.loginMobileUser("4.00", "RADRIVER", password(), "01", "RA1").getSessionUUID());
		List<TransactionDTO> none = new ArrayList<TransactionDTO>();

		// The nested session is bound only around the call, and the finally ends it even when the
		// assertion fails, so later tests do not run inside it.
		AppServer.startNestedSession(session);
		try {
			WebServicesException ex = assertThrows(WebServicesException.class,
					() -> new RouteAssistantMobileWS(session).uploadRouteData("4.00", "upload", "SOMEONEELSE", "01", "RA1", none));
			assertEquals("ERR_LOGIN_001", ex.getErrorCode());
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Test
	void routeStartAndEndAreStoredOnTheRouteControlAndTheTruck() throws Exception {
		sql("insert into TRUCK (TRUCK_ID, CODE, PLANT_ID, MILEAGE) values (9504, 'TR4', 1, 0)");
		// The route starts at status 1 with driving date 2026-03-02, and the upload is expected to
		// move it to 2.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, TRUCKCODE, DRIVINGDATE, POCKETPCSTATUS) values (9504, 1, 'TR4', DATE '2026-03-02', 1)");
		TransactionDTO start = new TransactionDTO();
		// Type 100 carries the start time in LongDate1 and the start mileage in Double1. Type 101
		// carries the same fields for the end.
		start.setType(100);
		start.setRouteID(9504L);
		start.setLongDate1(java.sql.Time.valueOf("07:15:00").getTime());
		start.setDouble1(12345.5);
		TransactionDTO end = new TransactionDTO();
		end.setType(101);
		end.setRouteID(9504L);
		end.setLongDate1(java.sql.Time.valueOf("16:40:00").getTime());
		end.setDouble1(12480.0);

		// App version "3.2.1" is expected to be stored as 3 in RAANDROIDVERSION.
		assertEquals("OK", endpoint.uploadRouteData("3.2.1", "upload", "RADRIVER", password(), "01", "RA1", Arrays.asList(start, end)));

		assertEquals(12345.5, ((Number) column("select STARTMILEAGE from ROUTECONTROL where ROUTECONTROL_ID = 9504").get(0)).doubleValue());
		assertEquals(3, ((Number) column("select RAANDROIDVERSION from ROUTECONTROL where ROUTECONTROL_ID = 9504").get(0)).intValue());
		// RETURNTIME is the end's 16:40:00 and RETURNDATE is the route's driving date. The truck's
		// mileage takes the end reading 12480.0, not the start reading.
		assertEquals("16:40:00", String.valueOf(column("select RETURNTIME from ROUTECONTROL where ROUTECONTROL_ID = 9504").get(0)));
		assertTrue(String.valueOf(column("select RETURNDATE from ROUTECONTROL where ROUTECONTROL_ID = 9504").get(0)).startsWith("2026-03-02"));
		assertEquals(2, ((Number) column("select POCKETPCSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9504").get(0)).intValue());
		assertEquals(12480.0, ((Number) column("select MILEAGE from TRUCK where TRUCK_ID = 9504").get(0)).doubleValue());
	}

	@Test
	void safetyCheckDoneOnTheRouteIsDatedAndKeptInTheHistory() throws Exception {
		sql("insert into TRUCK (TRUCK_ID, CODE, PLANT_ID) values (9506, 'TR6', 1)");
		sql("insert into SAFETYCHECK (SAFETYCHECK_ID, CODE, DESCRIPTION, FREQUENCY) values (9506, 'LIGHTS6', 'Lights', 1)");
		// The check was last done 2026-01-05 and the upload is expected to move it to the route's
		// driving date, 2026-03-02, not to today.
		sql("insert into SAFETYCHECKPERTRUCK (SAFETYCHECKPERTRUCK_ID, SAFETYCHECK_ID, TRUCK_ID, LASTCHECKDATE) values (9506, 9506, 9506, DATE '2026-01-05')");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, TRUCKCODE, DRIVINGDATE, POCKETPCSTATUS) values (9506, 1, 'TR6', DATE '2026-03-02', 1)");
		TransactionDTO check = new TransactionDTO();
		check.setType(102);
		check.setRouteID(9506L);
		// String1 names the check by its code. String3 "N" is expected to produce a history row
		// with NEEDSMAINTENANCE "Y".
		check.setString1("LIGHTS6");
		check.setString3("N");

		assertEquals("OK", endpoint.uploadRouteData("4.00", "upload", "RADRIVER", password(), "01", "RA1", Arrays.asList(check)));

		assertTrue(String.valueOf(column("select LASTCHECKDATE from SAFETYCHECKPERTRUCK where SAFETYCHECKPERTRUCK_ID = 9506").get(0))
				.startsWith("2026-03-02"));
		assertEquals("Y", column("select NEEDSMAINTENANCE from SAFETYCHECKHISTORY where TRUCK_ID = 9506").get(0));
	}

	@Test
	void arrivalAtAStopIsStoredOnTheStopAndTheTransactionMarkedProcessed() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (9505, 95050, 'Stop customer', 'Y', 1)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (9505, 1, DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (9505, 9505, 9505, 1)");
		// Type 200 is set to not need manual approval, and the test expects the transaction to
		// reach PROCESSSTATUS 2.
		sql("insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) values (200, 'N')");
		TransactionDTO arrival = new TransactionDTO();
		arrival.setType(200);
		arrival.setRouteID(9505L);
		arrival.setStopID(9505L);
		// The device's transaction id 77 is stored as DEVICETRANSACTION_ID, which is how the
		// assertion finds the row.
		arrival.setTransactionDtoID(77L);
		arrival.setLongDate1(java.sql.Timestamp.valueOf("2026-03-02 09:30:00").getTime());
		arrival.setLong1(25L);
		arrival.setCreationSystemUserID(9500L);
		arrival.setCreationTimestamp(java.sql.Timestamp.valueOf("2026-03-02 09:31:00").getTime());

		assertEquals("OK", endpoint.uploadRouteData("4.00", "upload", "RADRIVER", password(), "01", "RA1", Arrays.asList(arrival)));

		// ARRIVALTIME is expected to take the 09:30:00 in LongDate1, not the 09:31:00 creation
		// timestamp.
		assertTrue(String.valueOf(column("select ARRIVALTIME from STOP where STOP_ID = 9505").get(0)).endsWith("09:30:00.0"));
		assertEquals(2, ((Number) column("select PROCESSSTATUS from ROUTETRANSACTION where STOP_ID = 9505 and DEVICETRANSACTION_ID = 77")
				.get(0)).intValue());
	}

	@Test
	void mainPublishesTheServiceAndARefusalComesBackAsAFaultWithTheCode() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port. The socket is closed before publishing so
		// the endpoint can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// readSettings takes key=value strings. The ws.la.* settings are passed so that every
		// service Main publishes gets its settings.
		List<Endpoint> endpoints = Main.publishWebServices(Main.readSettings(new String[] { "ws.port=" + port,
				"ws.la.user=LAAPP", "ws.la.password=app", "ws.la.station=LAPHONE" }));
		try {
			// The Route Assistant service is published under the /ra path on the chosen port.
			HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:" + port + "/ra").openConnection();
			call.setDoOutput(true);
			call.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
					+ "<ra:downloadAllData xmlns:ra=\"http://obvatia/ra\"><appVersion>4.00</appVersion><operationName>download</operationName>"
					+ "<mobileUser>RADRIVER</mobileUser><password>" + password() + "</password><plantCode>01</plantCode>"
					+ "<mobileDeviceCode>NODEVICE</mobileDeviceCode></ra:downloadAllData></S:Body></S:Envelope>";
			call.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
			// A refused call comes back as HTTP 500 with a SOAP fault, so the body is read from
			// the error stream and must carry the error code.
			assertEquals(500, call.getResponseCode());
			String answer = new String(call.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer.contains("<errorCode>ERR_LOGIN_003</errorCode>"), answer);
		} finally {
			// Stopping every published endpoint frees the port even when an assertion failed.
			endpoints.forEach(Endpoint::stop);
		}
	}
}
