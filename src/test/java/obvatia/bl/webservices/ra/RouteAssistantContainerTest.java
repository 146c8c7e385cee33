/*
 * Tests drive Route Assistant cart handling against a database seeded with raw SQL through
 * ServerTestSupport.sql, and check the rows or objects that result. The static setup seeds stays
 * and transaction types and restarts AppServer so they are loaded. It then resolves their ids and
 * creates the driver user, mobile device and employee that every upload logs in with. Each test
 * inserts its own rows in a separate id block (890010, 890020 and so on), so tests sharing one
 * database don't collide. Tests then call the endpoint, the mobile web service or a data-access
 * bean, using the helpers stopAtCustomer, container, upload and number.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Carts (containers) in the Route Assistant: unload (212) and pick-up (213) through the upload endpoint, the
 * containers and packing note containers of the download behind the KNT/RACONTAINER checks, and the standard
 * inventory of the garment part of the download.
 */
class RouteAssistantContainerTest {

	/**
	 * Stay id for stay type 2, number 21. It is resolved once in start, and unload tests expect a
	 * cart's STAY_ID to become this value.
	 */
	private static long atCustomer;
	/**
	 * Stay id for stay type 2, number 22, which a pick-up is expected to give the cart.
	 */
	private static long pickedUp;
	/**
	 * Transaction type id of code 546, which the tests expect on the CONTAINERSCAN row of a 212
	 * upload.
	 */
	private static long unload;
	/**
	 * Transaction type id of code 547, which the tests expect on the CONTAINERSCAN row of a 213
	 * upload.
	 */
	private static long pickUp;

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		// The "where not exists" guard leaves an existing stay of type 2 and number 21 in place.
		// The id 890001 may therefore not be the one in use, which is why the ids are looked up
		// below instead of being hard-coded.
		sql("insert into STAY (STAY_ID, STAYTYPE, STAYNR) select 890001, 2, 21 from dual where not exists "
				+ "(select 1 from STAY where STAYTYPE = 2 and STAYNR = 21)");
		sql("insert into STAY (STAY_ID, STAYTYPE, STAYNR) select 890002, 2, 22 from dual where not exists "
				+ "(select 1 from STAY where STAYTYPE = 2 and STAYNR = 22)");
		// Inserted without a guard. Every cart made by container() starts in stay 890003, so tests
		// expect it back as PREVSTAY_ID or as an unchanged STAY_ID.
		sql("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (890003, 2, 89)");
		// The same guard as for the stays: an existing code 546 or 547 keeps its own id.
		sql("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) select 890001, '546' from dual where not exists "
				+ "(select 1 from TRANSACTIONTYPE where CODE = '546')");
		sql("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) select 890002, '547' from dual where not exists "
				+ "(select 1 from TRANSACTIONTYPE where CODE = '547')");
		// stays and transaction types are read into AppServer's lists at the start
		ServerTestSupport.bindServerSession();
		AppServer.getInstance().stopTimers();
		AppServer.getInstance().startUp();
		ServerTestSupport.unbindSession();
		// Looked up only after startUp, by stay type and number and by code, because the guarded
		// inserts may have kept rows with other ids.
		atCustomer = AppServer.getInstance().getStayID(2, 21, Locale.ENGLISH);
		pickedUp = AppServer.getInstance().getStayID(2, 22, Locale.ENGLISH);
		unload = AppServer.getInstance().getTransactionTypeID("546", Locale.ENGLISH);
		pickUp = AppServer.getInstance().getTransactionTypeID("547", Locale.ENGLISH);

		// The password is stored as ABSCripto.encryptPassword("cart"), the same value upload
		// sends, so the endpoint's login matches. User id 890000 is also the creation user of
		// every uploaded transaction.
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (890000, 1, 1, 'RACONTDRIVER', ?, 'Cart driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("cart"));
		// Device code RAC89, tied to the driver through the employee row, is the device code every
		// upload and the download test send.
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (890000, 1, 'RAC89', 'Cart phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (890000, 8900, 'Cart driver', 1, 890000)");
		// MERGE keyed on the id lets setup run again without a duplicate-key error. It sets route
		// transaction types 212 and 213 to APPROVEMANUALLY 'N'.
		for (int type : new int[] { 212, 213 }) {
			sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (?, 'N')", type);
		}
	}

	/** Stop id of route control id at customer id, whose department id has distribution point id (all the same id). */
	private static void stopAtCustomer(long id) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Cart customer', 'Y', 1)", id, id);
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (?, ?, 1, 'Kitchen', 'Y')", id, id);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) "
				+ "values (?, ?, 1, 'Back door', 'Y')", id, id);
		// The route control is dated 2 March 2026, the day of the fixed creation timestamp that
		// upload sends.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (?, 1, DATE '2026-03-02', 1)", id);
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (?, ?, ?, 1)", id, id, id);
	}

	/**
	 * Inserts cart id with IDCODE "C" + id, container type 7, stay 890003 and 10 previous days at
	 * customers. A null distributionPointID leaves the cart at no distribution point. A null
	 * lastOutScan stores a null LASTOUTSCANDATE instead of passing null to Timestamp.valueOf.
	 */
	private static void container(long id, Long distributionPointID, String stayChange, String lastOutScan) throws Exception {
		sql("insert into CONTAINER (CONTAINER_ID, IDCODE, CONTAINERTYPE_ID, LASTBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, STAY_ID, STAYCHANGEDATE, "
				+ "LASTOUTSCANDATE, NUMBEROFDAYSATCUSTPREV) values (?, ?, 7, 1, ?, 890003, ?, ?, 10)", id, "C" + id, distributionPointID,
				Timestamp.valueOf(stayChange), lastOutScan == null ? null : Timestamp.valueOf(lastOutScan));
	}

	/**
	 * Sends one transaction through RouteAssistantEndpoint as the cart driver and returns the
	 * endpoint's answer, which the tests expect to be "OK". Route id and stop id both take stopID,
	 * because stopAtCustomer gives the route control and the stop the same id. long1 carries a
	 * packing note container id and string1 a cart IDCODE. The creation time is fixed at
	 * 2026-03-02 10:00:00, the value the tests later expect on scan and date columns.
	 */
	private static String upload(int type, long stopID, long deviceID, Long long1, String string1) throws Exception {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(type);
		dto.setRouteID(stopID);
		dto.setStopID(stopID);
		dto.setTransactionDtoID(deviceID);
		dto.setCreationSystemUserID(890000L);
		dto.setCreationTimestamp(Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		dto.setLong1(long1);
		dto.setString1(string1);
		return new RouteAssistantEndpoint().uploadRouteData("4.00", "upload", "RACONTDRIVER", ABSCripto.encryptPassword("cart"), "01", "RAC89",
				Arrays.asList(dto));
	}

	/**
	 * Reads the first row of a one-column query with id bound. It casts to Number so any numeric
	 * column type converts to long.
	 */
	private static long number(String query, long id) throws Exception {
		return ((Number) column(query, id).get(0)).longValue();
	}

	/**
	 * The packing note container links cart 890010 to the stop's packing note. The unload is
	 * expected to stamp that row with the upload's creation time, move the cart from stay 890003
	 * to atCustomer (keeping 890003 as the previous stay) and write one unload scan in business
	 * unit 1.
	 */
	@Test
	void unloadOfAPackingNoteContainerPutsTheCartAtTheCustomerAndScansIt() throws Exception {
		stopAtCustomer(890010L);
		sql("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STOP_ID, DISTRIBUTIONPOINT_ID) values (890010, 890010, 890010, 890010)");
		container(890010L, null, "2026-03-01 08:00:00", null);
		sql("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID) values (890010, 890010, 890010)");

		assertEquals("OK", upload(212, 890010L, 8901L, 890010L, null));

		assertEquals(Timestamp.valueOf("2026-03-02 10:00:00"),
				column("select DELIVERYSCANTIMESTAMP from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = 890010").get(0));
		assertEquals(atCustomer, number("select STAY_ID from CONTAINER where CONTAINER_ID = ?", 890010L));
		assertEquals(890003L, number("select PREVSTAY_ID from CONTAINER where CONTAINER_ID = ?", 890010L));
		assertEquals(Arrays.asList(unload, atCustomer, 1L), Arrays.asList(
				number("select TRANSACTIONTYPE_ID from CONTAINERSCAN where CONTAINER_ID = ?", 890010L),
				number("select STAY_ID from CONTAINERSCAN where CONTAINER_ID = ?", 890010L),
				number("select BUSINESSUNIT_ID from CONTAINERSCAN where CONTAINER_ID = ?", 890010L)));
	}

	@Test
	void unloadByIdCodeLeavesTheCartAtTheDistributionPointOfTheStopsPackingNote() throws Exception {
		stopAtCustomer(890020L);
		sql("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STOP_ID, DISTRIBUTIONPOINT_ID) values (890020, 890020, 890020, 890020)");
		container(890020L, null, "2026-03-01 08:00:00", null);

		// There is no packing note container here, so string1 "C890020" names the cart by its
		// IDCODE. The cart has no distribution point of its own, yet the test expects 890020, the
		// distribution point of the stop's packing note.
		assertEquals("OK", upload(212, 890020L, 8902L, null, "C890020"));

		assertEquals(Arrays.asList(atCustomer, 890020L), Arrays.asList(
				number("select STAY_ID from CONTAINER where CONTAINER_ID = ?", 890020L),
				number("select DISTRIBUTIONPOINT_ID from CONTAINER where CONTAINER_ID = ?", 890020L)));
		assertEquals(Timestamp.valueOf("2026-03-02 10:00:00"), column("select LASTOUTSCANDATE from CONTAINER where CONTAINER_ID = 890020").get(0));
		assertEquals(unload, number("select TRANSACTIONTYPE_ID from CONTAINERSCAN where CONTAINER_ID = ?", 890020L));
	}

	/**
	 * The cart stands at distribution point 890030 from 27 February 09:00 until the pick-up on 2
	 * March 10:00. The expected 13 previous days matches the 10 seeded days plus the 3 days
	 * between those dates. The test also expects the distribution point moved into
	 * LASTDISTRIBUTIONPOINT_LINK_ID and cleared.
	 */
	@Test
	void pickUpTakesTheCartFromItsDistributionPoint() throws Exception {
		stopAtCustomer(890030L);
		container(890030L, 890030L, "2026-02-27 09:00:00", "2026-02-27 09:00:00");

		assertEquals("OK", upload(213, 890030L, 8903L, null, "C890030"));

		assertEquals(Arrays.asList(pickedUp, 890030L, 13L), Arrays.asList(
				number("select STAY_ID from CONTAINER where CONTAINER_ID = ?", 890030L),
				number("select LASTDISTRIBUTIONPOINT_LINK_ID from CONTAINER where CONTAINER_ID = ?", 890030L),
				number("select NUMBEROFDAYSATCUSTPREV from CONTAINER where CONTAINER_ID = ?", 890030L)));
		assertNull(column("select DISTRIBUTIONPOINT_ID from CONTAINER where CONTAINER_ID = 890030").get(0));
		assertEquals(pickUp, number("select TRANSACTIONTYPE_ID from CONTAINERSCAN where CONTAINER_ID = ?", 890030L));
	}

	@Test
	void aScanOlderThanTheLastStayChangeIsOnlyRecorded() throws Exception {
		stopAtCustomer(890040L);
		// The stay changed on 5 March, after the scan's 2 March timestamp. The test expects stay
		// 890003 and distribution point 890040 unchanged, yet a pick-up scan is still written.
		container(890040L, 890040L, "2026-03-05 09:00:00", "2026-03-05 09:00:00");

		assertEquals("OK", upload(213, 890040L, 8904L, null, "C890040"));

		assertEquals(Arrays.asList(890003L, 890040L), Arrays.asList(
				number("select STAY_ID from CONTAINER where CONTAINER_ID = ?", 890040L),
				number("select DISTRIBUTIONPOINT_ID from CONTAINER where CONTAINER_ID = ?", 890040L)));
		assertEquals(pickUp, number("select TRANSACTIONTYPE_ID from CONTAINERSCAN where CONTAINER_ID = ?", 890040L));
	}

	@Test
	void downloadSendsTheCartsStandingAtTheRoutesCustomers() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (890050, 890050, 'Cart hotel', 'Y', 1)");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (890050, 890050, 1, 'Y')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (890050, 890050, 1, 'Y')");
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (890050, 89, 'Cart route', 1)");
		// The route control is driven by employee 890000, the driver who logs in below, and is
		// dated today with POCKETPCSTATUS 0.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS) "
				+ "values (890050, 890050, 1, 890000, CURRENT_DATE, 0)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (890050, 890050, 890050, 1)");
		container(890050L, 890050L, "2026-03-01 08:00:00", "2026-03-01 08:00:00");
		// This cart stands at no distribution point, so only cart 890050, at the route customer's
		// distribution point, is expected in the export.
		container(890051L, null, "2026-03-01 08:00:00", null);

		// A real mobile login supplies the session. The nested session and its transaction are
		// ended and released in finally, even when an assertion fails.
		Session session = AppServer.getInstance().getSessionByUUID(AppServer.getInstance()
				.loginMobileUser("4.00", "RACONTDRIVER", ABSCripto.encryptPassword("cart"), "01", "RAC89").getSessionUUID());
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		try {
			RouteAssistantMobileWS ws = new RouteAssistantMobileWS(session);
			// The calls follow the download's order on one web service instance: validation, the
			// route export, then the container export. The container export is checked with stop
			// id 890050, the route's stop.
			ws.validateRequest(trans, "01", "RAC89", "RACONTDRIVER", "download");
			ws.exportAllRoutesData(trans, new MobileDeviceDataDTO());
			List<ContainerDTO> containers = ws.exportAllContainerData(trans);

			assertEquals(1, containers.size());
			assertEquals(Arrays.asList(890050L, "C890050", 7L, 890050L), Arrays.asList(containers.get(0).getID(),
					containers.get(0).getIdCode(), containers.get(0).getContainerTypeID(), containers.get(0).getStopID()));
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			AppServer.endNestedSession();
		}
	}

	@Test
	void theStopsPackingNoteContainersGoWithTheirCartsIdCode() throws Exception {
		stopAtCustomer(890060L);
		// This packing note has no distribution point. The lookup goes only through the stop id,
		// and each packing note container comes back with its cart loaded, so the IDCODE can be
		// read.
		sql("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STOP_ID) values (890060, 890060, 890060)");
		container(890060L, null, "2026-03-01 08:00:00", null);
		sql("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID) values (890060, 890060, 890060)");
		// getServerTransaction runs under the bound server session, which finally unbinds after
		// releasing the transaction.
		ServerTestSupport.bindServerSession();
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			List<?> items = Main.applicationContext.getBean(IPDPackingNoteContainer.class).getPackingNoteContainersForStop(trans, 890060L);

			assertEquals(1, items.size());
			assertEquals(890060L, ((PackingNoteContainer) items.get(0)).getID());
			assertEquals("C890060", ((PackingNoteContainer) items.get(0)).getContainer().getIdCode());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			ServerTestSupport.unbindSession();
		}
	}

	@Test
	void standardInventoryOfTheRoutesCustomersIsDownloaded() throws Exception {
		sql("insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, CUSTOMER_ID, WEARERFUNCTION_ID, PRODUCT_ID, QUANTITY) values (890070, 890070, 890070, 890070, 5)");
		sql("insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, CUSTOMER_ID, WEARERFUNCTION_ID, PRODUCT_ID, QUANTITY) values (890071, 890071, 890070, 890070, 3)");
		ServerTestSupport.bindServerSession();
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			List<?> lines = Main.applicationContext.getBean(IPDStandardInventory.class).getAllStandardInventoryForRA(trans,
					Arrays.asList(new Customer(890070)));

			assertEquals(1, lines.size());
			StandardInventory line = (StandardInventory) lines.get(0);
			// The literal 5 boxes to Integer. The list equality therefore holds only if
			// getQuantity yields an int or Integer; a Long of 5 would not be equal.
			assertEquals(Arrays.asList(890070L, 890070L, 5), Arrays.asList(line.getWearerFunctionID(), line.getProductID(),
					line.getQuantity()));
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			ServerTestSupport.unbindSession();
		}
	}
}
