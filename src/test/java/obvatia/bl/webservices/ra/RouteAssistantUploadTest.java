/*
 * Drives RouteAssistantEndpoint.uploadRouteData end to end against the test database and checks
 * the rows each uploaded transaction leaves behind. The @BeforeAll step seeds one driver login,
 * phone and employee for the whole class. Each test then seeds its own routes, invoices or items
 * under ids in a range of its own, builds TransactionDTO objects and sends them through the upload
 * helper. It reads the results back with column queries. Every upload must answer "OK" before any
 * row is checked.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.ScanTestData;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Route Assistant's upload of what the driver did on the route, through the endpoint as Main
 * publishes it.
 */
class RouteAssistantUploadTest {

	/**
	 * JUnit 5 creates a new test instance for every test method by default, so each test gets a
	 * fresh endpoint.
	 */
	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		// The password column gets the encrypted form of "up", the same string upload sends as the
		// password.
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (810000, 1, 1, 'RAUPDRIVER', ?, 'Upload driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("up"));
		// Device code RAU1 is what upload passes as the device. The employee row below ties device
		// 810000 to the driver.
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (810000, 1, 'RAU1', 'Upload phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (810000, 8100, 'Upload driver', 1, 810000)");
	}

	/**
	 * Sends the given transactions in one call, in argument order, as user RAUPDRIVER on device
	 * RAU1, and returns the endpoint's reply string.
	 */
	private String upload(TransactionDTO... transactions) throws Exception {
		return endpoint.uploadRouteData("4.00", "upload", "RAUPDRIVER", ABSCripto.encryptPassword("up"), "01", "RAU1", Arrays.asList(transactions));
	}

	/**
	 * Builds a transaction on route and stop 810010 aimed at one invoice. lineID is null when the
	 * transaction concerns the whole invoice, as the settlement does.
	 */
	private static TransactionDTO invoiceTransaction(int type, long invoiceID, Long lineID) {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(type);
		dto.setRouteID(810010L);
		dto.setStopID(810010L);
		dto.setInvoiceID(invoiceID);
		dto.setInvoiceLineID(lineID);
		return dto;
	}

	@Test
	void invoiceAdjustmentSettlementAndOrderAreStoredOnTheInvoice() throws Exception {
		// Only status 1's id is kept, as the invoice's seeded status. Status 2 is created as well
		// but not read directly here.
		long open = ScanTestData.status("IN", "1");
		ScanTestData.status("IN", "2");
		// A merge keyed on the id writes line type 16 whether or not an earlier test already
		// created it, where a plain insert would fail on the duplicate key.
		sql("merge into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE) key (INVOICELINETYPE_ID) values (16, 'SC')");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (810010, 'DAMG', 0)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (810010, 1, DATE '2026-03-02', 1)");
		// The prebill amount of 30 equals the two lines below, 10 plus 20, before any adjustment.
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DELTOCUSTOMER_LINK_ID, STATUS_ID, ROUTECONTROL_ID, "
				+ "PREBILLAMOUNT) values (810010, 81001, DATE '2026-03-02', 1, ?, 810010, 30)", open);
		sql("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, CODE, INVOICELINETYPE_ID, BILLEDQTY, AMOUNT, EXTEND) "
				+ "values (810011, 810010, 1, 'DEL', 16, 1, 10, 'Y')");
		sql("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, CODE, INVOICELINETYPE_ID, BILLEDQTY, AMOUNT, EXTEND) "
				+ "values (810012, 810010, 2, 'FUEL', 16, 2, 20, 'Y')");
		TransactionDTO adjust = invoiceTransaction(701, 810010L, 810012L);
		adjust.setLong1(1L);
		adjust.setDouble1(-5.0);
		adjust.setReasonCodeID(810010L);
		TransactionDTO order = invoiceTransaction(310, 810010L, 810011L);
		order.setLong1(4L);
		order.setReasonCodeID(810010L);
		// Type 700 settles the whole invoice. string2 is expected back as the check number, and
		// double2 as both the pay-this amount and the cash collected.
		TransactionDTO settle = invoiceTransaction(700, 810010L, null);
		settle.setString2("CHK-77");
		settle.setDouble2(25.0);

		// All three go in one upload with the adjustment ahead of the settlement, and the header
		// totals checked below already include the -5 change.
		assertEquals("OK", upload(adjust, order, settle));

		// Values are read through Number so the comparison does not depend on the JDBC type the
		// database returns for each numeric column.
		assertEquals(Arrays.asList(15.0, 1L, 810010L), Arrays.asList(
				((Number) column("select ADJUSTMENTAMOUNT from INVOICELINE where INVOICELINE_ID = 810012").get(0)).doubleValue(),
				((Number) column("select ADJUSTMENTBILLEDQTY from INVOICELINE where INVOICELINE_ID = 810012").get(0)).longValue(),
				((Number) column("select ADJUSTMENTREASON_ID from INVOICELINE where INVOICELINE_ID = 810012").get(0)).longValue()));
		assertEquals(Arrays.asList(25.0, 0.0, 5.0, 25.0, 25.0), Arrays.asList(
				((Number) column("select PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = 810010").get(0)).doubleValue(),
				((Number) column("select TOTALPLUSADJUSTMENT from INVOICEHEADER where INVOICEHEADER_ID = 810010").get(0)).doubleValue(),
				((Number) column("select TOTALMINUSADJUSTMENT from INVOICEHEADER where INVOICEHEADER_ID = 810010").get(0)).doubleValue(),
				((Number) column("select TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = 810010").get(0)).doubleValue(),
				((Number) column("select CASHCOLLECTED from INVOICEHEADER where INVOICEHEADER_ID = 810010").get(0)).doubleValue()));
		assertEquals("CHK-77", column("select CHECKNUMBER from INVOICEHEADER where INVOICEHEADER_ID = 810010").get(0));
		// the customer has no delivery days: the order starts a week after the invoice date
		assertEquals(Arrays.asList(4L, 810010L, "2026-03-09"), Arrays.asList(
				((Number) column("select QUANTITY from INVOICELINEADJUST where INVOICELINE_ID = 810011").get(0)).longValue(),
				((Number) column("select REASONCODE_ID from INVOICELINEADJUST where INVOICELINE_ID = 810011").get(0)).longValue(),
				String.valueOf(column("select STARTDATE from INVOICELINEADJUST where INVOICELINE_ID = 810011").get(0)).substring(0, 10)));
	}

	@Test
	void flagPlacedOnAGarmentOnTheRouteIsPutOnTheItem() throws Exception {
		// A flag transaction needs an existing flag code and a garment whose primary id equals the
		// transaction's string1.
		sql("insert into FLAG (FLAG_ID, CODE) values (810020, 'TORN')");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (810020, '810020000001', 1)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (810020, 1, DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER) values (810020, 810020, 1)");
		// Type 800: long1 names the flag, string1 the garment's primary id, and string2 the free
		// text expected on the UNIQUEITEMFLAG row.
		TransactionDTO flag = new TransactionDTO();
		flag.setType(800);
		flag.setRouteID(810020L);
		flag.setStopID(810020L);
		flag.setWearerID(0L);
		flag.setWearerInvID(0L);
		// Device transaction id 8120 reappears as DEVICETRANSACTION_ID in ROUTETRANSACTION, which
		// is how the last assertion finds the row.
		flag.setTransactionDtoID(8120L);
		flag.setCreationTimestamp(java.sql.Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		flag.setString1("810020000001");
		flag.setString2("sleeve torn");
		flag.setCreationSystemUserID(810000L);
		flag.setLong1(810020L);

		assertEquals("OK", upload(flag));

		assertEquals("sleeve torn", column("select FREETEXT from UNIQUEITEMFLAG where UNIQUEITEM_ID = 810020 and FLAG_ID = 810020").get(0));
		// Only rows with a processed timestamp are counted, so 1 means the route transaction was
		// both logged and marked processed.
		assertEquals(1, column("select PROCESSEDTIMESTAMP from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8120 and PROCESSEDTIMESTAMP is not null").size());
	}

	@Test
	void garmentOrdersOfOneStopAndGroupShareTheFirstAsMaster() throws Exception {
		// Type 300 is marked for manual approval before the orders arrive. The second order is
		// then expected at approval status 0.
		sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (300, 'Y')");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (810030, 1, DATE '2026-03-02', 1)");
		// The two orders differ only in device transaction id, so they share route, stop, creator,
		// time, long1 and long7.
		TransactionDTO first = garmentOrder(8131L);
		TransactionDTO second = garmentOrder(8132L);

		assertEquals("OK", upload(first, second));

		// Ordered by device id, so index 0 is the first order and index 1 the second.
		List<Object> masters = column("select MASTERROUTETRANSACTION_ID from ROUTETRANSACTION where DEVICETRANSACTION_ID in (8131, 8132) "
				+ "order by DEVICETRANSACTION_ID");
		// The first order is expected to be its own master, and the second to point at that same
		// route transaction.
		assertEquals(column("select ROUTETRANSACTION_ID from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8131").get(0), masters.get(0));
		assertEquals(masters.get(0), masters.get(1));
		assertEquals(0, ((Number) column("select APPROVALSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 8132").get(0)).intValue());
	}

	/**
	 * Every order built here uses route and stop 810030, creator 810000, one creation time, long1
	 * 2 and long7 5. Only deviceID varies.
	 */
	private static TransactionDTO garmentOrder(long deviceID) {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(300);
		dto.setRouteID(810030L);
		dto.setStopID(810030L);
		dto.setTransactionDtoID(deviceID);
		dto.setCreationSystemUserID(810000L);
		dto.setCreationTimestamp(java.sql.Timestamp.valueOf("2026-03-02 11:00:00").getTime());
		dto.setLong1(2L);
		dto.setLong7(5L);
		return dto;
	}

	@Test
	void undeliverableStopGetsTheReasonAndItsOpenInvoiceAsksNoPayment() throws Exception {
		// Three IN statuses are seeded, and only status 1's id is used, for the open invoice.
		long open = ScanTestData.status("IN", "1");
		ScanTestData.status("IN", "2");
		ScanTestData.status("IN", "3");
		// Type 202 is stored as needing no manual approval, and merge keeps this repeatable when
		// the row already exists.
		sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (202, 'N')");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (810040, 'CLOSED', 0)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (810040, 81004, 'Closed shop', 'Y', 1)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (810040, 1, DATE '2026-03-02', 1)");
		// The stop's CUSTOMER_LINK_ID is the same 810040 the invoice below uses as
		// DELTOCUSTOMER_LINK_ID, which links the open invoice to this stop's customer.
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (810040, 810040, 810040, 1)");
		// Pay-this starts at 40, so the 0 checked at the end has to come from the upload.
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DELTOCUSTOMER_LINK_ID, STATUS_ID, ROUTECONTROL_ID, "
				+ "PREBILLAMOUNT, PAYTHISAMOUNT) values (810040, 81004, DATE '2026-03-02', 810040, ?, 810040, 40, 40)", open);
		TransactionDTO closed = new TransactionDTO();
		closed.setType(202);
		closed.setRouteID(810040L);
		closed.setStopID(810040L);
		closed.setReasonCodeID(810040L);
		closed.setTransactionDtoID(8140L);
		closed.setCreationSystemUserID(810000L);
		closed.setCreationTimestamp(java.sql.Timestamp.valueOf("2026-03-02 12:00:00").getTime());
		// longDate1 is set five minutes before the creation time, and the test expects arrival and
		// departure to end up equal.
		closed.setLongDate1(java.sql.Timestamp.valueOf("2026-03-02 11:55:00").getTime());

		assertEquals("OK", upload(closed));

		// The two column lists are compared whole, so the stop's arrival and departure must hold
		// the same value.
		assertEquals(column("select ARRIVALTIME from STOP where STOP_ID = 810040"), column("select DEPARTURETIME from STOP where STOP_ID = 810040"));
		assertEquals(810040L, ((Number) column("select ADJUSTMENTREASON_ID from INVOICEHEADER where INVOICEHEADER_ID = 810040").get(0)).longValue());
		assertEquals(0.0, ((Number) column("select PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = 810040").get(0)).doubleValue());
	}
}
