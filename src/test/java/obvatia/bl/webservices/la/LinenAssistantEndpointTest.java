/*
 * Calls LinenAssistantEndpoint directly, as Main publishes it, and checks each call's effect in
 * the database. The @BeforeAll starts the test server and adds the system user LAAPP and the
 * workstation LAPHONE that the endpoint field is built with, so each call runs in that user's
 * session at that station. Helpers insert customers, web users, departments, consumption points
 * and count-list products, and most tests call one endpoint method, then check its error code and
 * the rows it wrote. One test instead publishes the service through Main and makes a raw SOAP call
 * over HTTP.
 */
package obvatia.bl.webservices.la;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.ws.Endpoint;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Linen Assistant's calls through its SOAP endpoint class, as Main publishes it: each call
 * runs the service in the session of the system user and workstation set up for the app.
 */
class LinenAssistantEndpointTest {

	private final LinenAssistantEndpoint endpoint = new LinenAssistantEndpoint("LAAPP", "app", "LAPHONE");

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (9400, 1, 1, 'LAAPP', ?, 'Linen Assistant app', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("app"));
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (9400, 1, 'LAPHONE', 'Linen Assistant', 1, 'UTC', 1, CURRENT_TIMESTAMP)");
	}

	/** A web user with one customer. */
	private static void webUser(long id, String login, String password, String active, long customerID) throws Exception {
		// The customer number is the ID times ten, so 9401 becomes 94010, the number the login
		// test expects back.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, ?, 'Y', 1)",
				customerID, customerID * 10, "LA customer " + id);
		// The active flag is passed through, so the same helper makes both the active users and
		// the inactive one the refusal test needs.
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, ACTIVE, READONLY, PLANT_ID) values (?, ?, ?, ?, 'N', 1)", id, login,
				ABSCripto.encryptPassword(password), active);
		sql("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (?, ?, ?)", id, id, customerID);
	}

	@Test
	void webUserLogsInAndGetsCustomersAndDeviceIsStored() throws Exception {
		webUser(9401, "lauser1", "secret", "Y", 9401);

		// The password goes in encrypted, as the app sends it, and the device ID given here is
		// expected to be stored in the web user's PHONEID.
		LAResponseDTO response = endpoint.loginWebUserAndRetrieveData("1.00", "lauser1", ABSCripto.encryptPassword("secret"), "PHONE-1");

		assertEquals("OK", response.getErrorCode());
		assertEquals(1, response.getWebUser().getCustomers().size());
		assertEquals(94010L, response.getWebUser().getCustomers().get(0).getCustomerNumber());
		assertEquals("PHONE-1", column("select PHONEID from WEBUSER where WEBUSER_ID = 9401").get(0));
	}

	@Test
	void wrongPasswordAndInactiveUserAreRefused() throws Exception {
		webUser(9402, "lauser2", "secret", "N", 9402);

		// An inactive user with a wrong password gets WU005, not WU002, so the password is judged
		// before the active flag; the right password for that user gives WU002, and an unknown
		// login name gives WU001.
		assertEquals("WU005", endpoint.loginWebUserAndRetrieveData("1.00", "lauser2", ABSCripto.encryptPassword("wrong"), "P").getErrorCode());
		assertEquals("WU002", endpoint.loginWebUserAndRetrieveData("1.00", "lauser2", ABSCripto.encryptPassword("secret"), "P").getErrorCode());
		assertEquals("WU001", endpoint.loginWebUserAndRetrieveData("1.00", "nosuchuser", ABSCripto.encryptPassword("x"), "P").getErrorCode());
	}

	/** A department of the customer with one consumption point. */
	private static void consumptionPoint(long departmentID, long customerID, long pointID) throws Exception {
		// The department starts with occupancy 0, and the point has number 7, which the download
		// reports as its code.
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, OCCUPANCY) values (?, ?, 1, 'Ward', 'Y', 0)",
				departmentID, customerID);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) "
				+ "values (?, ?, 7, 'Linen room', 'Y')", pointID, departmentID);
	}

	@Test
	void downloadsGiveTheCustomersConsumptionPointsAndSchedules() throws Exception {
		webUser(9403, "lauser3", "secret", "Y", 9403);
		consumptionPoint(9403, 9403, 9403);

		LAResponseDTO response = endpoint.downloadCustomerDepartmentDataLA(9403);

		assertEquals("OK", response.getErrorCode());
		assertEquals(1, response.getConsumptionPoints().size());
		assertEquals("7", response.getConsumptionPoints().get(0).getCode());
		assertEquals("Linen room", response.getConsumptionPoints().get(0).getDescription());

		// The schedule is added only after the first download and is tied to the point through
		// STOCKCOUNTSCHEDULEDIST, so the schedule download reports one schedule and one department
		// entry.
		sql("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9403, 9403, 'MON', 'Mondays')");
		sql("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID) values (9403, 9403, 9403)");
		LAResponseDTO schedules = endpoint.downloadReplSchedDataLA(9403);

		assertEquals("OK", schedules.getErrorCode());
		assertEquals(1, schedules.getReplenishmentSchedules().size());
		assertEquals(1, schedules.getReplenishmentScheduleDepartments().size());
	}

	@Test
	void occupancyLevelsAreStoredOnTheDepartments() throws Exception {
		webUser(9404, "lauser4", "secret", "Y", 9404);
		consumptionPoint(9404, 9404, 9404);
		LAOccupancyLevelsTransactionDTO level = new LAOccupancyLevelsTransactionDTO();
		level.setDepartmentID(9404);
		level.setOccupationLevel(85);

		// The level is written as the department's OCCUPANCY, replacing the 0 that
		// consumptionPoint set.
		LAResponseDTO response = endpoint.processOccupationLevelsTransactions(1, Arrays.asList(level));

		assertEquals("OK", response.getErrorCode());
		assertEquals(85, ((Number) column("select OCCUPANCY from DEPARTMENT where DEPARTMENT_ID = 9404").get(0)).intValue());
	}

	@Test
	void countScansAreRegisteredOnTheItemsThroughAMultiReadBatch() throws Exception {
		webUser(9405, "lauser5", "secret", "Y", 9405);
		consumptionPoint(9405, 9405, 9405);
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (9405, 'E2009405A')");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (9406, 'E2009405B')");
		LAScanTransactionDTO scan = new LAScanTransactionDTO();
		scan.setCustomerID(9405);
		scan.setConsumptionPointID(9405);
		// Both primary IDs go in one comma-separated idCode, and each matching UNIQUEITEM has its
		// LASTSCANDATE set, so two rows must carry the scan time.
		scan.setIdCode("E2009405A,E2009405B");
		scan.setScanTimestamp(Timestamp.valueOf("2026-03-02 10:15:00").getTime());
		scan.setTransactionType(1);

		// The last argument is the workstation code of the station set up in @BeforeAll.
		LAResponseDTO response = endpoint.processScanTransactions(1, Arrays.asList(scan), "LAPHONE");

		assertEquals("OK", response.getErrorCode());
		assertEquals(2, column("select UNIQUEITEM_ID from UNIQUEITEM where UNIQUEITEM_ID in (9405, 9406) and LASTSCANDATE = ?",
				Timestamp.valueOf("2026-03-02 10:15:00")).size());
	}

	/** A product on the consumption point's count list. */
	private static void productOnPoint(long id, long pointID, int countSequence) throws Exception {
		// The product ID equals the row ID, with norm stock 20 and the given count sequence.
		sql("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, NORMSTOCKAMOUNT, COUNTSEQUENCE) values (?, ?, ?, 1, 1, 20, ?)", id, pointID, id, countSequence);
	}

	@Test
	void countSetsTheOnSiteInventoryToTheCountedQuantity() throws Exception {
		webUser(9406, "lauser6", "secret", "Y", 9406);
		consumptionPoint(9406, 9406, 9406);
		productOnPoint(94061, 9406, 1);
		// A prior adjustment of 12, dated the day before the count, gives the on-site inventory a
		// known starting value.
		sql("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, ORIGIN, QUANTITY) "
				+ "values (94061, 94061, DATE '2026-03-01', 1, 12)");
		LACountTransactionDTO count = new LACountTransactionDTO();
		count.setTransactionType(1);
		count.setCustomerID(9406);
		count.setConsumptionPointID(9406);
		count.setProductListPerDistributionPointID(94061);
		count.setTransactionTimestamp(Timestamp.valueOf("2026-03-02 09:00:00").getTime());
		// Entered 15 plus scanned 3 makes a counted 18; against the 12 already on record the count
		// adds an ORIGIN 7 adjustment of 6, so the adjustments sum to 18.
		count.setEnteredQuantity(15);
		count.setScannedQuantity(3);

		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(count), 9406, false);

		assertEquals("OK", response.getErrorCode());
		assertEquals(18, ((Number) column("select sum(QUANTITY) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = 94061")
				.get(0)).intValue());
		assertEquals(6, ((Number) column("select QUANTITY from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = 94061 "
				+ "and ORIGIN = 7").get(0)).intValue());
	}

	@Test
	void orderCountForAnOrderAlreadySentIsRefused() throws Exception {
		webUser(9408, "lauser8", "secret", "Y", 9408);
		consumptionPoint(9408, 9408, 9408);
		productOnPoint(94081, 9408, 1);
		// An order with status 3 already exists for the point on the very date the count asks for
		// delivery, so the order count is refused with ORDER_ALREADY_SENT and gets no line.
		sql("insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS, WEBUSER_ID) values (9408, 9408, DATE '2026-03-05', 3, 9408)");
		LACountTransactionDTO count = new LACountTransactionDTO();
		count.setTransactionType(2);
		count.setCustomerID(9408);
		count.setConsumptionPointID(9408);
		count.setProductListPerDistributionPointID(94081);
		count.setTransactionTimestamp(Timestamp.valueOf("2026-03-04 09:00:00").getTime());
		count.setRequestedDelDate(java.sql.Date.valueOf("2026-03-05").getTime());
		count.setEnteredQuantity(4);

		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(count), 9408, false);

		assertEquals("ORDER_ALREADY_SENT", response.getErrorCode());
		assertEquals(0, column("select 1 from INTERNETORDERLINE where INTERNETORDER_ID = 9408").size());
	}

	@Test
	void movedProductsComeFirstInTheCountSequence() throws Exception {
		webUser(9407, "lauser7", "secret", "Y", 9407);
		consumptionPoint(9407, 9407, 9407);
		productOnPoint(94071, 9407, 1);
		productOnPoint(94072, 9407, 2);
		productOnPoint(94073, 9407, 3);
		LAProductSeqChangesTransactionDTO move = new LAProductSeqChangesTransactionDTO();
		move.setConsumptionPointID(9407);
		move.setProductListPerDistributionPointID(94073);
		// Sequence 0 puts the third product ahead of the others, so the rows read 94073, 94071,
		// 94072 when ordered by COUNTSEQUENCE.
		move.setCountSequence(0);

		LAResponseDTO response = endpoint.processProductSeqChangeTransactions(1, Arrays.asList(move));

		assertEquals("OK", response.getErrorCode());
		assertEquals(Arrays.asList(94073L, 94071L, 94072L), column("select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT "
				+ "where DISTRIBUTIONPOINT_ID = 9407 order by COUNTSEQUENCE").stream().map(v -> ((Number) v).longValue()).collect(Collectors.toList()));
		// The first product in the PLPD download carries sequence 1 even though 0 was sent.
		assertEquals(1, endpoint.downloadCustomerPLPDDataLA(9407).getPlpd().get(0).getCountSequence());
	}

	@Test
	void mainPublishesTheServiceOnTheConfiguredPortAndAnswersSoapCalls() throws Exception {
		int port;
		// Port 0 lets the OS choose a free port, and the socket closes at the end of the try so
		// Main can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// readSettings takes key=value arguments; the ws.la settings name the same user, password
		// and station as the endpoint field.
		List<Endpoint> endpoints = Main.publishWebServices(Main.readSettings(new String[] { "ws.port=" + port,
				"ws.la.user=LAAPP", "ws.la.password=app", "ws.la.station=LAPHONE" }));
		// The WSDL at /la?wsdl must name LinenAssistantService before the SOAP call is tried.
		try (InputStream in = new URL("http://localhost:" + port + "/la?wsdl").openStream()) {
			String wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(wsdl.contains("LinenAssistantService"), wsdl);

			HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:" + port + "/la").openConnection();
			call.setDoOutput(true);
			call.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A hand-written SOAP envelope for loginWebUserAndRetrieveData with an unknown user;
			// the answer must carry WU001, the same code the direct call gives for an unknown
			// login name.
			String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
					+ "<la:loginWebUserAndRetrieveData xmlns:la=\"http://obvatia/la\"><appVersion>1.00</appVersion>"
					+ "<webUserUsername>nobody</webUserUsername><password>x</password><deviceId>P</deviceId>"
					+ "</la:loginWebUserAndRetrieveData></S:Body></S:Envelope>";
			call.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
			String answer = new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer.contains("<errorCode>WU001</errorCode>"), answer);
		} finally {
			// Each published endpoint is stopped in finally, so its port is freed even when an
			// assertion fails.
			endpoints.forEach(Endpoint::stop);
		}
	}

	@Test
	void scansOfCustomersInDifferentTimeZonesAreEachConvertedWithTheirOwnOffset() throws Exception {
		webUser(9409, "lauser9", "secret", "Y", 9409);
		webUser(9410, "lauser10", "secret", "Y", 9410);
		// Only the second customer gets an hours difference of 2 and the first has none, so a
		// single batch holds scans that need different offsets.
		sql("update CUSTOMER set TIMEZONEHRSDIFF = 2 where CUSTOMER_ID = 9410");
		consumptionPoint(9409, 9409, 9409);
		consumptionPoint(9410, 9410, 9410);
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (9409, 'E2009409A')");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (9410, 'E2009410A')");
		List<LAScanTransactionDTO> scans = new ArrayList<>();
		for (long id = 9409; id <= 9410; id++) {
			LAScanTransactionDTO scan = new LAScanTransactionDTO();
			scan.setCustomerID(id);
			scan.setConsumptionPointID(id);
			// The loop builds the ID codes E2009409A and E2009410A, which match the items inserted
			// above.
			scan.setIdCode("E200" + id + "A");
			scan.setScanTimestamp(Timestamp.valueOf("2026-03-02 10:15:00").getTime());
			scan.setTransactionType(1);
			scans.add(scan);
		}

		assertEquals("OK", endpoint.processScanTransactions(1, scans, "LAPHONE").getErrorCode());
		// Both scans were sent at 10:15; the first item keeps 10:15, and the second shows 12:15,
		// with its customer's 2-hour difference added.
		assertEquals(List.of(Timestamp.valueOf("2026-03-02 10:15:00"), Timestamp.valueOf("2026-03-02 12:15:00")),
				column("select LASTSCANDATE from UNIQUEITEM where UNIQUEITEM_ID in (9409, 9410) order by UNIQUEITEM_ID"));
	}
}
