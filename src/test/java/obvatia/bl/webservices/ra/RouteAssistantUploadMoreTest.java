/*
 * Uploads each remaining stop event type through the endpoint and checks the rows each one leaves:
 * departure, proof of visit, signature, GPS, contact person add and update, contact open and
 * close. The class fixture adds driver RAUP2DRIVER on device RAU85 and marks every event type used
 * here as not needing manual approval. Each test builds a customer, route control and stop sharing
 * one id through stopAtCustomer. It then builds its event with stopEvent, sets the event's own
 * fields, and uploads it through upload. The last test shows that a stored, unprocessed event is
 * applied during a later upload.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;

import obvatia.ServerTestSupport;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stop events of the Route Assistant's upload besides arrival and undeliverable, through the
 * endpoint as Main publishes it.
 */
class RouteAssistantUploadMoreTest {

	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (850000, 1, 1, 'RAUP2DRIVER', ?, 'Stop driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("up"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (850000, 1, 'RAU85', 'Stop phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (850000, 8500, 'Stop driver', 1, 850000)");
		// A merge per type, so rows that other classes already created do not make the fixture
		// fail.
		for (int type : new int[] { 201, 204, 205, 206, 207, 209, 214, 215, 216 }) {
			sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (?, 'N')", type);
		}
	}

	/**
	 * Sends the given transactions in a single upload with this class's driver, plant "01" and
	 * device RAU85.
	 */
	private String upload(TransactionDTO... transactions) throws Exception {
		return endpoint.uploadRouteData("4.00", "upload", "RAUP2DRIVER", ABSCripto.encryptPassword("up"), "01", "RAU85", Arrays.asList(transactions));
	}

	/** A route control of 2026-03-02 with stop id at customer id (created with the same id). */
	private static void stopAtCustomer(long id) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Stop customer', 'Y', 1)", id, id);
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (?, 1, DATE '2026-03-02', 1)", id);
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (?, ?, ?, 1)", id, id, id);
	}

	/**
	 * Route and stop get the same id, which matches stopAtCustomer. The creation user 850000 is
	 * the driver's SYSTEMUSER_ID.
	 */
	private static TransactionDTO stopEvent(int type, long stopID, long deviceID) {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(type);
		dto.setRouteID(stopID);
		dto.setStopID(stopID);
		dto.setTransactionDtoID(deviceID);
		dto.setCreationSystemUserID(850000L);
		dto.setCreationTimestamp(Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		return dto;
	}

	/**
	 * The first value of the query as a long, whatever numeric type the driver returns.
	 */
	private static long number(String query) throws Exception {
		return ((Number) column(query).get(0)).longValue();
	}

	@Test
	void departureIsStoredOnTheStopAndClearsItsReason() throws Exception {
		stopAtCustomer(850010L);
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (850010, 'LATE', 0)");
		// The stop starts with a reason code so the test can show that the departure clears it.
		sql("update STOP set REASONCODE_ID = 850010 where STOP_ID = 850010");
		TransactionDTO depart = stopEvent(201, 850010L, 8510L);
		// Long1 and LongDate1 are set for the departure. The test checks only that DEPARTURETIME
		// is filled, the reason cleared and the transaction processed (status 2).
		depart.setLong1(25L);
		depart.setLongDate1(Timestamp.valueOf("2026-03-02 10:25:00").getTime());

		assertEquals("OK", upload(depart));

		assertNotNull(column("select DEPARTURETIME from STOP where STOP_ID = 850010").get(0));
		assertNull(column("select REASONCODE_ID from STOP where STOP_ID = 850010").get(0));
		assertEquals(2L, number("select PROCESSSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8510"));
	}

	@Test
	void proofOfVisitScanIsKeptAsADeliverySignatureOfTheStop() throws Exception {
		stopAtCustomer(850020L);
		TransactionDTO pov = stopEvent(206, 850020L, 8520L);
		// String1 is the scanned barcode and String2 the scanned flag. LongDate1 becomes the
		// signature's SCANTIMESTAMP.
		pov.setString1("POV850020");
		pov.setString2("Y");
		pov.setLongDate1(Timestamp.valueOf("2026-03-02 10:05:00").getTime());

		assertEquals("OK", upload(pov));

		assertEquals(Arrays.asList("POV850020", "Y"), Arrays.asList(
				column("select BARCODE from DELIVERYSIGNATURE where STOP_ID = 850020").get(0),
				column("select SCANNEDYN from DELIVERYSIGNATURE where STOP_ID = 850020").get(0)));
		assertEquals(Timestamp.valueOf("2026-03-02 10:05:00"), column("select SCANTIMESTAMP from DELIVERYSIGNATURE where STOP_ID = 850020").get(0));
	}

	@Test
	void capturedSignatureIsKeptWithTheSignersName() throws Exception {
		stopAtCustomer(850030L);
		byte[] image = { 1, 2, 3, 4 };
		TransactionDTO signed = stopEvent(207, 850030L, 8530L);
		signed.setString1("J. Signer");
		// The four bytes go in as Base64, an 8-character string. The stored SIGNATURE length of 4
		// shows the bytes are kept decoded.
		signed.setImageSignature(Base64.getEncoder().encodeToString(image));

		assertEquals("OK", upload(signed));

		assertEquals("J. Signer", column("select PERSONIDENTIFICATION from DELIVERYSIGNATURE where STOP_ID = 850030").get(0));
		assertEquals(image.length, number("select OCTET_LENGTH(SIGNATURE) from DELIVERYSIGNATURE where STOP_ID = 850030"));
	}

	@Test
	void newGpsCoordinatesGoToTheCustomersDeliveryPointsAndASignature() throws Exception {
		stopAtCustomer(850040L);
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID) values (850040, 850040)");
		TransactionDTO gps = stopEvent(209, 850040L, 8540L);
		// String1 is expected to land in DELIVERYPOINT.GPSLATITUDE and DELIVERYSIGNATURE.GPSWIDTH,
		// and String2 in GPSLENGTH.
		gps.setString1("51.4416");
		gps.setString2("5.4697");
		gps.setLongDate1(Timestamp.valueOf("2026-03-02 10:10:00").getTime());

		assertEquals("OK", upload(gps));

		assertEquals("51.4416", column("select GPSLATITUDE from DELIVERYPOINT where DELIVERYPOINT_ID = 850040").get(0));
		assertEquals(Arrays.asList("51.4416", "5.4697"), Arrays.asList(
				column("select GPSWIDTH from DELIVERYSIGNATURE where STOP_ID = 850040").get(0),
				column("select GPSLENGTH from DELIVERYSIGNATURE where STOP_ID = 850040").get(0)));
	}

	@Test
	void newContactPersonGetsTheCustomersNextNumber() throws Exception {
		stopAtCustomer(850050L);
		sql("insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE) values (850050, 'BUYER')");
		// The customer already has contact person number 3, so the new one is expected to get 4.
		sql("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, ACTIVE) values (850050, 850050, 3, 'Old', 'Y')");
		TransactionDTO person = stopEvent(214, 850050L, 8550L);
		// Long3 is the function id, String1 the name and String4 the e-mail address.
		person.setLong3(850050L);
		person.setString1("New Buyer");
		person.setString4("buyer@example.org");

		assertEquals("OK", upload(person));

		assertEquals(Arrays.asList(4L, 850050L), Arrays.asList(
				number("select CONTACTPERSONNUMBER from CONTACTPERSON where NAME = 'New Buyer'"),
				number("select CONTACTPERSONFUNCTION_ID from CONTACTPERSON where NAME = 'New Buyer'")));
		// The new person's id is written back into the route transaction's NUMBERVALUE1.
		assertEquals(number("select CONTACTPERSON_ID from CONTACTPERSON where NAME = 'New Buyer'"),
				number("select NUMBERVALUE1 from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8550"));
	}

	@Test
	void contactPersonUpdateTakesTheNewNameAndFunction() throws Exception {
		stopAtCustomer(850060L);
		sql("insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE) values (850060, 'CHEF')");
		sql("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, ACTIVE) values (850060, 850060, 1, 'Cook', 'Y')");
		TransactionDTO update = stopEvent(215, 850060L, 8560L);
		// Long1 picks the contact person to update and Long3 the function. String1 and String2
		// give the new name and phone.
		update.setLong1(850060L);
		update.setLong3(850060L);
		update.setString1("Head Cook");
		update.setString2("0401234");

		assertEquals("OK", upload(update));

		assertEquals(Arrays.asList("Head Cook", "0401234"), Arrays.asList(
				column("select NAME from CONTACTPERSON where CONTACTPERSON_ID = 850060").get(0),
				column("select PHONE from CONTACTPERSON where CONTACTPERSON_ID = 850060").get(0)));
		assertEquals(850060L, number("select CONTACTPERSONFUNCTION_ID from CONTACTPERSON where CONTACTPERSON_ID = 850060"));
	}

	@Test
	void contactMadeAtAStopIsOpenAndShownOnTheRouteList() throws Exception {
		stopAtCustomer(850070L);
		// The sequence is named after the code of business unit 1 and is made only if absent, as
		// the contact needs it.
		sql("create sequence if not exists SEQ_CONTACTMGR_" + column("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = 1").get(0));
		sql("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE) values (850070, 'COMPL')");
		sql("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, ACTIVE) values (850070, 850070, 1, 'Manager', 'Y')");
		TransactionDTO contact = stopEvent(204, 850070L, 8570L);
		// Long2 is the contact category, Long8 the contact person and String1 the notes.
		contact.setLong2(850070L);
		contact.setLong8(850070L);
		contact.setString1("stains on towels");

		assertEquals("OK", upload(contact));

		assertEquals(Arrays.asList(2L, 850070L, 850070L), Arrays.asList(
				number("select STATUS from CONTACT where STOP_ID = 850070"),
				number("select CONTACTCATEGORY_ID from CONTACT where STOP_ID = 850070"),
				number("select CONTACTPERSON_ID from CONTACT where STOP_ID = 850070")));
		// The contact person's name is expected to be copied onto the contact, and the contact is
		// flagged to show on the route list.
		assertEquals(Arrays.asList("Manager", "stains on towels", "Y"), Arrays.asList(
				column("select CONTACTPERSONNAME from CONTACT where STOP_ID = 850070").get(0),
				column("select CONTACTNOTES from CONTACT where STOP_ID = 850070").get(0),
				column("select SHOWONROUTELIST from CONTACT where STOP_ID = 850070").get(0)));
	}

	@Test
	void contactClosedOnTheRouteGetsTheDriverAndTheDay() throws Exception {
		stopAtCustomer(850080L);
		// An open contact (status 2) on this stop for the close event to act on.
		sql("insert into CONTACT (CONTACT_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, CALLNUMBER, STATUS, STOP_ID) values (850080, 1, 850080, 1, 2, 850080)");
		TransactionDTO close = stopEvent(205, 850080L, 8580L);
		// Long5 names the contact, Long6 the new status 4 and String2 the follow-up notes.
		close.setLong5(850080L);
		close.setLong6(4L);
		close.setString2("replaced the towels");

		assertEquals("OK", upload(close));

		// The closing user is expected to be user 850000, with CLOSEDBYUSERNAME "Stop driver".
		assertEquals(Arrays.asList(4L, 850000L), Arrays.asList(
				number("select STATUS from CONTACT where CONTACT_ID = 850080"),
				number("select CLOSEDBYUSER_ID from CONTACT where CONTACT_ID = 850080")));
		assertEquals(Arrays.asList("replaced the towels", "Stop driver"), Arrays.asList(
				column("select FOLLOWUPNOTES from CONTACT where CONTACT_ID = 850080").get(0),
				column("select CLOSEDBYUSERNAME from CONTACT where CONTACT_ID = 850080").get(0)));
	}

	@Test
	void contactUpdateOfAStoredEventWithoutSystemUserIsStillApplied() throws Exception {
		stopAtCustomer(850090L);
		sql("insert into CONTACT (CONTACT_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, CALLNUMBER, STATUS, STOP_ID) values (850090, 1, 850090, 1, 2, 850090)");
		// A stored type 205 transaction, still PROCESSSTATUS 0, with SYSTEMUSER_ID 0, NUMBERVALUE5
		// pointing at the contact and NUMBERVALUE6 -1.
		sql("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTETRANSACTIONTYPE_ID, ROUTECONTROL_ID, STOP_ID, APPROVALSTATUS, PROCESSSTATUS, "
				+ "NUMBERVALUE5, NUMBERVALUE6, SYSTEMUSER_ID, TIMESTAMP) values (850090, 205, 850090, 850090, 1, 0, 850090, -1, 0, CURRENT_TIMESTAMP)");

		// The upload carries only an unrelated departure, yet the stored 205 is expected to be
		// applied and leave the contact at status 3.
		assertEquals("OK", upload(stopEvent(201, 850090L, 8590L)));

		assertEquals(3L, number("select STATUS from CONTACT where CONTACT_ID = 850090"));
	}
}
