/*
 * Checks that a replacement scan (type 801) uploaded by a driver creates a work order for the
 * garment's wearer and links the garment to the new order line. The class fixture builds its own
 * plant PW63 with business unit W63, a device and an employee there, and a work-order sequence for
 * W63. It also sets up statuses, and flags with automatic events, for that plant. The single test
 * adds a customer, wearer, employment, inventory line, product and garment. It uploads one 801
 * transaction and checks the result with a single join query.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.ScanTestData;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A garment the driver scans for replacement (801) is ordered again for its wearer, through the endpoint as Main
 * publishes it.
 */
class RouteAssistantReplaceTest {

	/**
	 * A fresh endpoint per test instance. The upload passes WIDRIVER's credentials and the PW63
	 * plant and RAW63 device codes itself.
	 */
	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (631000, 1, 1, 'WIDRIVER', ?, 'Replace driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("wi"));
		// A separate plant and business unit keep this test's work orders apart from plant 1,
		// which the other classes use.
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (631090, 'PW63', 'Replace plant')");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (631091, 'W63', 631090)");
		// The sequence is named after business unit code W63 and starts at 63100.
		sql("create sequence SEQ_WORKORDER_W63 start with 63100");
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (631000, 631090, 'RAW63', 'Replace phone', 631091)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (631000, 6310, 'Replace driver', 631090, 631000)");
		// A merge, not an insert, so the fixture does not fail if type 801 already exists in the
		// shared database.
		sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (801, 'N')");
		// ScanTestData.status is called here for each needed status; the garment insert below uses
		// its return value for "UI"/"20" as STATUS_ID.
		ScanTestData.status("WO", "05");
		ScanTestData.status("WO", "10");
		ScanTestData.status("UI", "20");
		sql("insert into FLAG (FLAG_ID, CODE) values (631001, 'F20')");
		sql("insert into FLAG (FLAG_ID, CODE) values (631002, 'F4')");
		// Automatic flags for events '20' and '4' on plant PW63, pointing at flags F20 and F4.
		sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (631003, '20', 631001, 631090)");
		sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (631004, '4', 631002, 631090)");
	}

	@Test
	void scannedGarmentIsOrderedAgainForItsWearerByTheCustomersBusinessUnit() throws Exception {
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (631010, 'Q6310', 31992)");
		// The customer's default business unit 631091 is the unit the work order is expected to
		// land in.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, QUALITYGRADE_ID) values (631011, 631011, 'Replace customer', 'Y', 631091, 631010)");
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (631012, 631090, DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (631012, 631012, 631011, 1)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE, DUMMYFORPOOL) values (631013, 631011, 1, 'Ann Example', date '2020-01-01', date '2099-12-31', 'N')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID) values (631014)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (631015, 631013, 1, 631014)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (631016, 'P631016')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (631017, 'S631017')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (631018, 'F631018')");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PERSONALIZEDGARMENT, MAXINVENTORY, CHANGESPERWEEK, DATEACTIVE, DATEINACTIVE)"
				+ " values (631019, 631015, 631016, 631017, 631018, 'Y', 1, 1, date '2020-01-01', date '2099-12-31')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (631020, 631011, 631016, 631017, 631018, date '2020-01-01')");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BUSINESSUNIT_ID, STATUS_ID) values (631021, 'WI631021', 0, 631016, 631017, 631018, 631091, ?)",
				ScanTestData.status("UI", "20"));
		sql("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE) values (631021, date '2025-01-01', 0)");
		sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (631021, 631019, 631015)");
		// INVENTORYTRIGGER 0 on the reason code. The uploaded Long1 points at this code, and the
		// order is found by it.
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (631022, 'R6310', 0)");
		TransactionDTO replace = new TransactionDTO();
		replace.setType(801);
		replace.setRouteID(631012L);
		replace.setStopID(631012L);
		replace.setWearerID(631013L);
		replace.setWearerInvID(631019L);
		replace.setTransactionDtoID(6310L);
		// Each key the mobile sends is set: route, stop, wearer, wearer inventory and device
		// transaction id.
		replace.setCreationSystemUserID(631000L);
		replace.setCreationTimestamp(Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		// String1 is the garment's PRIMARYID, String2 a free-text remark, and Long1 the reason
		// code id.
		replace.setString1("WI631021");
		replace.setString2("torn sleeve");
		replace.setLong1(631022L);

		assertEquals("OK", endpoint.uploadRouteData("4.00", "upload", "WIDRIVER", ABSCripto.encryptPassword("wi"), "PW63", "RAW63", Arrays.asList(replace)));

		// One row is expected, joining the order on wearer employment 631015 and reason 631022 to
		// a line that the garment's REPLACEMENTWORKORDERLINE_ID points at. The row is
		// "631091/631016/1", meaning business unit 631091, product 631016 and quantity 1.
		assertEquals(List.of("631091/631016/1"), column("select WO.BUSINESSUNIT_ID || '/' || WOL.PRODUCT_LINK_ID || '/' || WOL.QUANTITYORDERED from WORKORDER WO, WORKORDERLINE WOL, UNIQUEITEMNONPOOL UNP"
				+ " where WO.WEAREREMPLOYMENT_LINK_ID = 631015 and WO.REASONCODE_ID = 631022 and WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and UNP.UNIQUEITEM_ID = 631021 and UNP.REPLACEMENTWORKORDERLINE_ID = WOL.WORKORDERLINE_ID"));
	}
}
