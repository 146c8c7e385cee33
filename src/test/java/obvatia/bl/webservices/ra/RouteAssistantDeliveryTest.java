/*
 * Tests post Route Assistant uploads through RouteAssistantEndpoint as driver RADELIVDRIVER on
 * device RAD86. They check the STRAIGHTEVENRETURN and ROUTETRANSACTION rows that result. Setup
 * seeds the user, device and employee and resolves the status ids of SR codes 10, 20 and 30, kept
 * as open, pickedUp and processed. straightEvenReturn seeds open returns, delivery builds type 400
 * transactions, and each test works in its own 8600xx id block.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.ScanTestData;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The deliveries and pick-ups of the Route Assistant's upload (straight even exchange), their
 * processing at route end, and the flag transaction's status, through the endpoint as Main
 * publishes it.
 */
class RouteAssistantDeliveryTest {

	/**
	 * A fresh endpoint per test instance, used by upload for every call.
	 */
	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	private static long open;
	private static long pickedUp;
	private static long processed;

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (860000, 1, 1, 'RADELIVDRIVER', ?, 'Delivery driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("dl"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (860000, 1, 'RAD86', 'Delivery phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (860000, 8600, 'Delivery driver', 1, 860000)");
		// Status ids of type SR with codes 10, 20 and 30. The tests expect returns to move from
		// open to picked up and, at route end, to processed.
		open = ScanTestData.status("SR", "10");
		pickedUp = ScanTestData.status("SR", "20");
		processed = ScanTestData.status("SR", "30");
	}

	private String upload(TransactionDTO... transactions) throws Exception {
		return endpoint.uploadRouteData("4.00", "upload", "RADELIVDRIVER", ABSCripto.encryptPassword("dl"), "01", "RAD86", Arrays.asList(transactions));
	}

	/**
	 * Seeds an open return whose packing note line id equals its own id, with nothing returned yet
	 * and pick-up date 2 March 2026.
	 */
	private static void straightEvenReturn(long id, long stopID, int qtyExpected) throws Exception {
		sql("insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, PACKINGNOTELINE_ID, STOP_ID, STATUS_ID, QTYEXPECTED, QTYRETURNED, PICKUPDATE) "
				+ "values (?, ?, ?, ?, ?, 0, DATE '2026-03-02')", id, id, stopID, open, qtyExpected);
	}

	/**
	 * Builds a type 400 transaction. long1 names the return, long2 the delivered quantity (null
	 * sends none) and long3 the picked-up quantity. The parameter pickedUp hides the static status
	 * field inside this method.
	 */
	private static TransactionDTO delivery(long routeID, long stopID, long serID, Long delivered, long pickedUp, long deviceID) {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(400);
		dto.setRouteID(routeID);
		dto.setStopID(stopID);
		dto.setTransactionDtoID(deviceID);
		dto.setCreationSystemUserID(860000L);
		dto.setCreationTimestamp(Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		dto.setLong1(serID);
		dto.setLong2(delivered);
		dto.setLong3(pickedUp);
		return dto;
	}

	private static long number(String query) throws Exception {
		return ((Number) column(query).get(0)).longValue();
	}

	/**
	 * Delivering 8 and picking up 6 from a return that expected 10 should set QTYEXPECTED to 8,
	 * QTYRETURNED to 6 and the status to picked up. The route transaction is stored with type 400,
	 * process status 2 and the return id in NUMBERVALUE1.
	 */
	@Test
	void deliveryRecordsTheDeliveredAndPickedUpQuantitiesOnTheStraightEvenReturn() throws Exception {
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (860010, 1, DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER) values (860010, 860010, 1)");
		straightEvenReturn(860010L, 860010L, 10);

		assertEquals("OK", upload(delivery(860010L, 860010L, 860010L, 8L, 6L, 8610L)));

		assertEquals(Arrays.asList(8L, 6L, pickedUp), Arrays.asList(
				number("select QTYEXPECTED from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 860010"),
				number("select QTYRETURNED from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 860010"),
				number("select STATUS_ID from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 860010")));
		assertEquals(Arrays.asList(400L, 2L, 860010L), Arrays.asList(
				number("select ROUTETRANSACTIONTYPE_ID from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8610"),
				number("select PROCESSSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8610"),
				number("select NUMBERVALUE1 from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8610")));
	}

	@Test
	void deliveryOfAnUnknownStraightEvenReturnIsStoredAsFailed() throws Exception {
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (860015, 1, DATE '2026-03-02', 1)");

		// Return 869999 and stop 860015 don't exist. The upload still answers "OK", but its route
		// transaction is expected with process status 3.
		assertEquals("OK", upload(delivery(860015L, 860015L, 869999L, null, 1L, 8615L)));

		assertEquals(3L, number("select PROCESSSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8615"));
	}

	@Test
	void routeEndBooksThePickUpsAndReleasesThoseNotPickedUp() throws Exception {
		sql("insert into TRUCK (TRUCK_ID, CODE, PLANT_ID, MILEAGE) values (860020, 'TRD86', 1, 0)");
		// The route control's TRUCKCODE matches the truck inserted above.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, TRUCKCODE, DRIVINGDATE, POCKETPCSTATUS) values (860020, 1, 'TRD86', DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER) values (860021, 860020, 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER) values (860022, 860020, 2)");
		straightEvenReturn(860021L, 860021L, 10);
		straightEvenReturn(860022L, 860022L, 5);
		TransactionDTO end = new TransactionDTO();
		end.setType(101);
		end.setRouteID(860020L);
		end.setLongDate1(Time.valueOf("16:40:00").getTime());
		end.setDouble1(100.0);

		// The delivery comes before the route end in the same upload, so the pick-up of 7 is
		// recorded before route end is processed.
		assertEquals("OK", upload(delivery(860020L, 860021L, 860021L, null, 7L, 8620L), end));

		assertEquals(processed, number("select STATUS_ID from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 860021"));
		// With 7 of 10 picked up, the test expects the original return to be processed and a new
		// open return for the same packing note line with no stop and QTYEXPECTED 3 (10 - 7).
		assertEquals(Arrays.asList(3L, open), Arrays.asList(
				number("select QTYEXPECTED from STRAIGHTEVENRETURN where PACKINGNOTELINE_ID = 860021 and STOP_ID is null"),
				number("select STATUS_ID from STRAIGHTEVENRETURN where PACKINGNOTELINE_ID = 860021 and STOP_ID is null")));
		// Return 860022 had no pick-up, so it is expected to lose its stop and stay open.
		assertNull(column("select STOP_ID from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 860022").get(0));
		assertEquals(open, number("select STATUS_ID from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 860022"));
	}

	@Test
	void placedFlagLeavesItsRouteTransactionProcessed() throws Exception {
		sql("insert into FLAG (FLAG_ID, CODE) values (860030, 'TORN86')");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (860030, '860030000001', 1)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (860030, 1, DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER) values (860030, 860030, 1)");
		TransactionDTO flag = new TransactionDTO();
		flag.setType(800);
		flag.setRouteID(860030L);
		flag.setStopID(860030L);
		flag.setWearerID(0L);
		flag.setWearerInvID(0L);
		flag.setTransactionDtoID(8630L);
		// Digits rather than the epoch milliseconds that delivery sends.
		flag.setCreationTimestamp(20260302100000L);
		flag.setCreationSystemUserID(860000L);
		// string1 is the unique item's PRIMARYID and long1 the flag id 860030.
		flag.setString1("860030000001");
		flag.setLong1(860030L);

		assertEquals("OK", upload(flag));

		assertEquals(2L, number("select PROCESSSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8630"));
		// the device's yyyyMMddHHmmss digits
		assertEquals(Timestamp.valueOf("2026-03-02 10:00:00"), column("select PDACREATIONTIMESTAMP from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8630").get(0));
	}
}
