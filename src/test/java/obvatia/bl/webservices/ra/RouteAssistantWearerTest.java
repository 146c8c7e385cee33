/*
 * Tests wearers in the Route Assistant: the download's wearer and garment export, the stops'
 * container usage report status set during download, and the upload of a wearer edit. Helper
 * methods build each scenario from SQL. driver seeds a user, phone, employee, route and today's
 * route control under one id, and customer and wearer add the rest. The download helper logs the
 * driver in, opens a nested session and a transaction, sets one field of the service by reflection
 * and runs the route export. release must follow in a finally block. The edit test instead goes
 * through RouteAssistantEndpoint.uploadRouteData.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Wearers in the Route Assistant: the wearers of the download's garment part (behind GARMENTORDERING), the wearer
 * edit (311) of the upload, and the stops' container usage report e-mail status of the download (behind KNT).
 */
class RouteAssistantWearerTest {

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		// Type 311, the wearer edit, is stored once for the class as needing no manual approval.
		// merge keeps this repeatable when the row already exists.
		sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (311, 'N')");
	}

	/** Driver (system user, device and employee, all with id) named code, password "w". */
	private static void driver(long id, String code) throws Exception {
		// The user name and the device code are both code, and every row uses id as its key, so
		// one id identifies the whole driver setup.
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (?, 1, 1, ?, ?, 'Wearer driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", id, code, ABSCripto.encryptPassword("w"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (?, 1, ?, 'Wearer phone', 1)", id, code);
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (?, ?, 'Wearer driver', 1, ?)", id, id, id);
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (?, ?, 'Wearer route', 1)", id, id);
		// The route control is for the database's current date, with the new employee as its
		// driver and pocket PC status 0.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS) "
				+ "values (?, ?, 1, ?, CURRENT_DATE, 0)", id, id, id);
	}

	private static void customer(long id) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Wearer customer', 'Y', 1)", id, id);
	}

	/**
	 * dateInactive is pasted into the SQL text, so callers pass an SQL expression such as "null"
	 * or "CURRENT_DATE", not a quoted value. Each wearer is active from 30 days back and gets
	 * employment row id with sequence 1, which inventory and garment rows refer to.
	 */
	private static void wearer(long id, long customerID, long number, String dateInactive) throws Exception {
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE) values (?, ?, ?, 'W', "
				+ "CURRENT_DATE - 30, " + dateInactive + ")", id, customerID, number);
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (?, ?, 1)", id, id);
	}

	private static void setFlag(Object ws, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on RouteAssistantMobileBasicWS itself and
		// throws NoSuchFieldException otherwise. field.set needs ws to be an instance of that
		// class.
		Field field = RouteAssistantMobileBasicWS.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(ws, value);
	}

	/** Logs the driver in as the endpoint does and runs the route part of the download; returns the service for more. */
	private static RouteAssistantMobileWS download(String code, Transaction[] trans, String flag, Object value) throws Exception {
		// Logs in with the same encrypted "w" that driver stored, with code as both user name and
		// device code, then looks the session up by the UUID the login returned.
		Session session = AppServer.getInstance().getSessionByUUID(AppServer.getInstance()
				.loginMobileUser("4.00", code, ABSCripto.encryptPassword("w"), "01", code).getSessionUUID());
		// The nested session stays open until release calls endNestedSession.
		AppServer.startNestedSession(session);
		// The transaction goes into trans[0] rather than a return value, so the caller's finally
		// block can release it even when a later step throws.
		trans[0] = TransactionManager.getInstance().getTransaction(session);
		RouteAssistantMobileWS ws = new RouteAssistantMobileWS(session);
		ws.validateRequest(trans[0], "01", code, code, "download");
		// The tests use maxWearersPDA with an Integer and hasKNTModuleActive with a Boolean, and
		// the value must fit the field's type.
		setFlag(ws, flag, value);
		// Runs with an empty MobileDeviceDataDTO. The tests read results from the database or from
		// further calls on the returned service.
		ws.exportAllRoutesData(trans[0], new MobileDeviceDataDTO());
		return ws;
	}

	private static void release(Transaction[] trans) {
		// Gives back the transaction before ending the nested session, the reverse of the order in
		// which download opened them.
		TransactionManager.getInstance().releaseTransaction(trans[0]);
		AppServer.endNestedSession();
	}

	@Test
	void downloadGivesTheRoutesActiveWearersWithTheirActiveInventoryLinesUpToTheMaximum() throws Exception {
		driver(900010L, "RAW90A");
		customer(900010L);
		customer(900011L);
		// Customer 900010 has wearers 900010 and 900012 active and 900011 inactive from today, and
		// customer 900011 has 900013. With the maximum of 2, the export expected is 900010 and
		// 900012. 900011 is left out as inactive, and 900013 falls beyond the cap.
		wearer(900010L, 900010L, 1, "null");
		wearer(900011L, 900010L, 2, "CURRENT_DATE");
		wearer(900012L, 900010L, 3, "null");
		wearer(900013L, 900011L, 1, "null");
		// Wearer 900010's one active line, circulating 5 with a maximum of 6. The next line ended
		// yesterday and is expected to be left out.
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY, MAXINVENTORY, "
				+ "DATEACTIVE) values (900010, 900010, 900010, 900011, 5, 6, CURRENT_DATE - 30)");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE) "
				+ "values (900011, 900010, 900012, CURRENT_DATE - 30, CURRENT_DATE - 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (900010, 900010, 900010, 1)");
		// A non-pool garment tied to wearer 900010's employment and inventory line. It is expected
		// in the garment export for route control 900010.
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM) values (900010, 'G900010', 0)");
		sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID) values (900010, 900010, 900010)");
		Transaction[] trans = new Transaction[1];
		try {
			// The maximum is 2, one less than the three active wearers seeded above.
			RouteAssistantMobileWS ws = download("RAW90A", trans, "maxWearersPDA", 2);
			List<WearerDTO> wearers = ws.exportWearersAndWearerInvForRA(trans[0], Arrays.asList(new Customer(900010), new Customer(900011)));

			assertEquals(Arrays.asList(900010L, 900012L), Arrays.asList(wearers.get(0).getWearerID(), wearers.get(1).getWearerID()));
			assertEquals(2, wearers.size());
			assertEquals(1, wearers.get(0).getWearerInventoryList().size());
			assertEquals(Arrays.asList(900010L, 900010L, 900011L, 5), Arrays.asList(wearers.get(0).getWearerInventoryList().get(0).getWearerInventoryID(),
					wearers.get(0).getWearerInventoryList().get(0).getProductID(), wearers.get(0).getWearerInventoryList().get(0).getSizeDefinitionID(),
					wearers.get(0).getWearerInventoryList().get(0).getCircInventory()));
			assertEquals(0, wearers.get(1).getWearerInventoryList().size());
			// Runs on the same transaction as the download, before release.
			assertEquals("G900010", Main.applicationContext.getBean(IPDUniqueItem.class).getAllGartmentIDsForRA(trans[0],
					Arrays.asList(new RouteControl(900010))).get(0).getGarmentID());
		} finally {
			release(trans);
		}
	}

	@Test
	void downloadResetsTheStopsUsageReportStatusAndFlagsTheRouteWhenAPdfIsToBeMade() throws Exception {
		driver(900020L, "RAW90B");
		customer(900020L);
		// D1 asks for the usage report by e-mail and D2 does not. Stop 900020 sits on D1 with
		// status 0, and stop 900021 on D2 with status 2.
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, CNTUSAGEREPORTTOEMAIL) values (900020, 900020, 'D1', 'Y')");
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, CNTUSAGEREPORTTOEMAIL) values (900021, 900020, 'D2', 'N')");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STOPNUMBER, EMAILSTATUSCNTUSAGERPT) "
				+ "values (900020, 900020, 900020, 900020, 1, 0)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STOPNUMBER, EMAILSTATUSCNTUSAGERPT) "
				+ "values (900021, 900020, 900020, 900021, 2, 2)");
		Transaction[] trans = new Transaction[1];
		try {
			download("RAW90B", trans, "hasKNTModuleActive", true);
			// Committed inside the try, because the assertions below read the stop and route rows
			// only after the transaction is released.
			trans[0].commit();
		} finally {
			release(trans);
		}

		// Expected: the stop on D1 goes from 0 to 1, the stop on D2 from 2 back to 0, and the
		// route control gets 1 since one of its stops needs a report.
		assertEquals(Arrays.asList(1, 0), Arrays.asList(
				((Number) column("select EMAILSTATUSCNTUSAGERPT from STOP where STOP_ID = 900020").get(0)).intValue(),
				((Number) column("select EMAILSTATUSCNTUSAGERPT from STOP where STOP_ID = 900021").get(0)).intValue()));
		assertEquals(1, ((Number) column("select EMAILSTATUSCNTUSAGERPT from ROUTECONTROL where ROUTECONTROL_ID = 900020").get(0)).intValue());
	}

	@Test
	void wearerEditedOnTheDeviceGetsItsNewNumberNameAndDepartment() throws Exception {
		driver(900030L, "RAW90C");
		customer(900030L);
		// Distribution point 900030 joins department 900030 to delivery point 900030, so choosing
		// it on the device fixes both ids on the employment.
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (900030, 900030, 1, 'Y')");
		sql("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID) values (900030, 900030)");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) "
				+ "values (900030, 900030, 900030, 1, 'Y')");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (900030, 900030, 900030, 1)");
		wearer(900030L, 900030L, 5, "null");
		// Type 311 carries the new wearer number in long7, the distribution point in long8, the
		// full name in string1 and the search name in string3. string4 is set but not checked.
		TransactionDTO edit = new TransactionDTO();
		edit.setType(311);
		edit.setRouteID(900030L);
		edit.setStopID(900030L);
		edit.setWearerID(900030L);
		edit.setTransactionDtoID(9030L);
		edit.setCreationSystemUserID(900030L);
		edit.setCreationTimestamp(Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		edit.setLong7(6L);
		edit.setLong8(900030L);
		edit.setString1("Anna Berg");
		edit.setString4("Anna");
		edit.setString3("BERG A");

		// Goes through the public endpoint with the RAW90C login and device, as the upload tests
		// do.
		assertEquals("OK", new RouteAssistantEndpoint().uploadRouteData("4.00", "upload", "RAW90C", ABSCripto.encryptPassword("w"), "01",
				"RAW90C", Arrays.asList(edit)));

		// The wearer number changes from the seeded 5 to 6, while the customer stays 900030.
		assertEquals(Arrays.asList(6L, 900030L), Arrays.asList(
				((Number) column("select WEARERNUMBER from WEARER where WEARER_ID = 900030").get(0)).longValue(),
				((Number) column("select CUSTOMER_ID from WEARER where WEARER_ID = 900030").get(0)).longValue()));
		assertEquals(Arrays.asList("Anna Berg", "BERG A"), Arrays.asList(column("select FULLNAME from WEARER where WEARER_ID = 900030").get(0),
				column("select SEARCHNAME from WEARER where WEARER_ID = 900030").get(0)));
		// The device sends no delivery point. Its expected 900030 comes from the chosen
		// distribution point's own delivery point.
		assertEquals(Arrays.asList(900030L, 900030L), Arrays.asList(
				((Number) column("select DISTRIBUTIONPOINT_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 900030").get(0)).longValue(),
				((Number) column("select DELIVERYPOINT_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 900030").get(0)).longValue()));
	}
}
