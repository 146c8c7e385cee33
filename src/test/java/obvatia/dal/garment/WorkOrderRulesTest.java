/*
 * These tests cover how the REPLACEMENTWORKORDER setting decides whether a later replacement run
 * reuses an open work order or starts a new one, and how a plant process marks the mounting-order
 * lines that stock can serve. The server is started for each test, and rows are seeded with plain
 * SQL. wearerToReplace seeds a wearer at plant `base`. replaceNextGarment then adds one garment
 * and runs the replacement procedure in its own nested session and transaction. ordersOf reads
 * back each work order with its line quantities. The mounting test seeds stock and orders
 * directly, then loads and runs the plant process through the application context.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.scan.ScanTestData;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Which work order a later replacement run appends to (REPLACEMENTWORKORDER 1 and 3), and the plant process that
 * checks which mounting orders the stock can serve.
 */
class WorkOrderRulesTest {

	/**
	 * Runs before every test so each one starts with the server session and data access available.
	 */
	@BeforeEach
	void start() throws Exception {
		ServerTestSupport.start();
	}

	/** A wearer with one inventory line and one garment in it, for the plant given, with REPLACEMENTWORKORDER set. */
	private static void wearerToReplace(long base, String replacementWorkOrder) throws Exception {
		// Makes sure the work order and item statuses that the replacement run refers to exist
		// before any row uses them.
		ScanTestData.status("WO", "05");
		ScanTestData.status("WO", "10");
		ScanTestData.status("UI", "20");
		sql("insert into FLAG (FLAG_ID, CODE) values (?, ?)", base + 1, "T" + (base + 1));
		sql("insert into FLAG (FLAG_ID, CODE) values (?, ?)", base + 2, "T" + (base + 2));
		sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (?, '20', ?, ?)", base + 3, base + 1, base);
		sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (?, '4', ?, ?)", base + 4, base + 2, base);
		// The setting value is passed in as text with datatype 'I', so the two tests differ only
		// in this one row.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (?, ?, 'REPLACEMENTWORKORDER', ?, 'I')", base + 6, base,
				replacementWorkOrder);
		// Refreshes the app server's settings for plant `base` right after the insert, so the
		// replacement runs that follow see the new REPLACEMENTWORKORDER value.
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(base));
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (?, ?, ?)", base + 21, "T" + (base + 21), base / 100);
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, QUALITYGRADE_ID) values (?, ?, 'Replacement customer', ?)", base + 5, base + 5, base + 21);
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE, DUMMYFORPOOL)"
				+ " values (?, ?, 1, 'Ann Example', date '2020-01-01', date '2099-12-31', 'N')", base + 10, base + 5);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID) values (?)", base + 12);
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (?, ?, 1, ?)", base + 11, base + 10,
				base + 12);
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (?, ?)", base + 13, "T" + (base + 13));
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", base + 14, "T" + (base + 14));
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (?, ?)", base + 15, "T" + (base + 15));
		// The inventory line is personalized with a maximum of 1 and one change per week, and it
		// is active over a range that covers the test run.
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PERSONALIZEDGARMENT,"
				+ " MAXINVENTORY, CHANGESPERWEEK, DATEACTIVE, DATEINACTIVE) values (?, ?, ?, ?, ?, 'Y', 1, 1, date '2020-01-01', date '2099-12-31')", base + 16,
				base + 11, base + 13, base + 14, base + 15);
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (?, ?, ?, ?, ?, date '2020-01-01')", base + 22, base + 5, base + 13, base + 14, base + 15);
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (?, ?, 0)", base + 20, "T" + (base + 20));
		// The sequence is created only when USER_SEQUENCES lacks it, so a second test that calls
		// this helper does not fail on an existing sequence.
		if (column("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = 'SEQ_WORKORDER_01'").isEmpty()) {
			sql("create sequence SEQ_WORKORDER_01 start with 70000");
		}
	}

	/** Replaces the wearer's garment not yet replaced (a new one each run) through a final replacement run. */
	private static Object replaceNextGarment(long base, long garmentID) throws Exception {
		sql("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE) values (?, ?, date '2021-01-01')", garmentID, base + 16);
		Session session = new Session(10099L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(base));
		businessUnit.setCode("01");
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		// The nested session starts before the transaction is taken from it, and in finally the
		// transaction is released before the session ends.
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		try {
			ReplacementRenewal replace = new ReplacementRenewal();
			replace.setProduct(new Product(base + 13));
			// All three destination modification slots, 0 to 2, get the same modification object
			// with id -2.
			for (int i = 0; i < 3; i++) {
				replace.setDestModification(i, new WearerInventoryModification(-2));
			}
			Date today = new Date(System.currentTimeMillis());
			// Every date argument is today, so the run does not depend on a fixed calendar date.
			ArrayList result = new ReplacementRenewalProcedure(session).replaceSelectionsOnTransProcess(null, trans, true, base + 5,
					new ArrayList(List.of(replace)), false, "ref", today, today, new ReasonCode(base + 20), 2, false, false, 0, "", false, "ReplacementRenewal",
					-1, -1, false, null, false, 1, false, -1, -1, null, null, today);
			return result.get(0);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			AppServer.endNestedSession();
		}
	}

	/** Per work order of the employment, oldest first: its lines as quantity ordered. */
	private static List<Object> ordersOf(long base) throws Exception {
		return column("select WO.WORKORDER_ID || ':' || listagg(WOL.QUANTITYORDERED, ',') within group (order by WOL.WORKORDERLINE_ID)"
				+ " from WORKORDER WO, WORKORDERLINE WOL where WO.WEAREREMPLOYMENT_LINK_ID = ? and WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " group by WO.WORKORDER_ID order by WO.WORKORDER_ID", base + 11);
	}

	/**
	 * With setting 1, the first run makes one work order and that order is marked printed. The
	 * second run must still add to the same order's single line, so there is one order with
	 * quantity 2 and both garments point at that line.
	 */
	@Test
	void withSetting1ALaterRunAppendsToTheOpenReplacementWorkOrderEvenWhenItWasPrinted() throws Exception {
		wearerToReplace(620100, "1");
		assertEquals(null, replaceNextGarment(620100, 620117));
		// 620111 is base + 11, the employment of this wearer.
		long workOrderID = ((Number) column("select WORKORDER_ID from WORKORDER where WEAREREMPLOYMENT_LINK_ID = 620111").get(0)).longValue();
		sql("update WORKORDER set WORKORDERPRINTED = 'Y' where WORKORDER_ID = ?", workOrderID);

		assertEquals(null, replaceNextGarment(620100, 620118));

		assertEquals(List.of(workOrderID + ":2"), ordersOf(620100));
		// The subquery expects the order to have exactly one line, and both garments must name it
		// as their replacement line.
		assertEquals(List.of(2L), column("select count(*) from NONUNIQUEITEM where NONUNIQUEITEM_ID in (620117, 620118) and REPLACEMENTWORKORDERLINE_ID ="
				+ " (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)", workOrderID));
	}

	/**
	 * With setting 3, two runs before printing share one order whose line reaches 2. After the
	 * order is marked printed, the third run must open a second order with a line of quantity 1.
	 */
	@Test
	void withSetting3ALaterRunMakesANewWorkOrderOnceTheOpenOneWasPrinted() throws Exception {
		wearerToReplace(620200, "3");
		assertEquals(null, replaceNextGarment(620200, 620217));
		assertEquals(null, replaceNextGarment(620200, 620218));
		long workOrderID = ((Number) column("select WORKORDER_ID from WORKORDER where WEAREREMPLOYMENT_LINK_ID = 620211").get(0)).longValue();
		sql("update WORKORDER set WORKORDERPRINTED = 'Y' where WORKORDER_ID = ?", workOrderID);

		// The result is not checked here; only the work orders left behind are asserted.
		replaceNextGarment(620200, 620219);

		List<Object> orders = ordersOf(620200);
		assertEquals(2, orders.size());
		assertEquals(workOrderID + ":2", orders.get(0));
		// The new order's id is not known in advance, so only the part from the colon onward is
		// compared.
		assertEquals(":1", ((String) orders.get(1)).substring(((String) orders.get(1)).indexOf(':')));
	}

	/**
	 * Plant 620800 has one stockroom with 5 on hand, 1 of them reserved. Three mounting orders
	 * each order 10, and their first-delivery quantities are 3, 3 and 1. Process 76 runs once
	 * through plant process 620820, and each line's AVAILABILITY is then read back. Order 620814
	 * has the earliest needed date but status 30, and its line is expected to stay unset.
	 */
	@Test
	void mountOrderAvailabilityMarksTheLinesTheFreeStockServesInNeededDateOrder() throws Exception {
		ScanTestData.status("WO", "10");
		ScanTestData.status("WO", "30");
		sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE) values (620800, 'T620800', 'Plant 620800', 'Y')");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (620801, 'T620801', 620800)");
		sql("insert into STOCKROOM (STOCKROOM_ID, CODE) values (620802, 'T620802')");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (620803, 'T620803')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (620804, 'T620804')");
		sql("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED)"
				+ " values (620805, 620802, 620803, 620804, 'N')");
		// 5 on hand, 1 of them reserved for the second mounting order's line
		sql("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QTYNONUNIQUERESERVED) values (620806, 620805, 1)");
		sql("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (620806, 620807, 5)");
		// The status id is looked up by type 'WO' and the code passed in, so the same insert
		// serves open and completed orders.
		String order = "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID, ORIGIN, NEEDEDDATE, PROCESSINGSTOCKROOM_ID)"
				+ " values (?, ?, 620801, (select STATUS_ID from STATUS where STATUSTYPE = 'WO' and CODE = ?), 10, ?, 620802)";
		// Each line orders 10 with nothing mounted, and only QUANTITYFIRSTDELIVERY varies from
		// line to line.
		String line = "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED,"
				+ " QUANTITYFIRSTDELIVERY, QUANTITYMOUNTED) values (?, ?, 620803, 620804, 10, ?, 0)";
		sql(order, 620810, 620810, "10", Date.valueOf("2030-01-01"));
		sql(line, 620811, 620810, 3);
		sql(order, 620812, 620812, "10", Date.valueOf("2030-01-02"));
		sql(line, 620813, 620812, 3);
		sql("insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY)"
				+ " values (620813, 1, 620806, 1, 1)");
		sql(order, 620814, 620814, "30", Date.valueOf("2029-12-31"));
		sql(line, 620815, 620814, 1);
		// A merge keyed on PROCESS_ID leaves exactly one row for process 76, whether or not it was
		// already seeded.
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (76, 'MOUNTAVAIL', 'Mounting order availability')");
		// The plant process is inserted with STATUS 0 and ACTIVE 'N', and it is started explicitly
		// below rather than by its schedule.
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID)"
				+ " values (620820, 620800, 76, 13, CURRENT_TIMESTAMP, 0, 'N', 1)");

		// The process is loaded and run under the server session, and the session is unbound in
		// finally even if the run throws.
		ServerTestSupport.bindServerSession();
		try {
			PlantProcess plantProcess = new PlantProcess(620820);
			Main.applicationContext.getBean(IPDPlantProcess.class).load(plantProcess);
			Main.applicationContext.getBean(IApplicationAccessMgr.class).runProcess(plantProcess, false);
		} finally {
			ServerTestSupport.unbindSession();
		}

		// After the run, the plant process row is expected to hold STATUS 2.
		assertEquals(2, ((Number) column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 620820").get(0)).intValue());
		// the first order takes 3 of the 4 free; the second has 1 free plus its own 1 reserved for 3; the completed one is not checked
		assertEquals(List.of("1", "0", "-"), column("select NVL(to_char(AVAILABILITY), '-') from WORKORDERLINE"
				+ " where WORKORDERLINE_ID in (620811, 620813, 620815) order by WORKORDERLINE_ID"));
	}
}
