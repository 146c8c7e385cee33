/*
 * Runs plant processes and a wearer update end to end against the server database and checks the
 * rows they write. Each test binds its own session and unbinds it in finally. leaveCluster runs
 * once after all tests so the process runner leaves the cluster it joined. Purchase-order delivery
 * and the seasonal flag go through PlantProcessRun.startNowAndWait with a run id and process
 * number. The wearer test starts the server and a nested session with business unit 1 and calls
 * GarmentService directly.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.PlantProcessRun;
import obvatia.bl.scan.ScanTestData;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Stock delivery of purchase orders (plant process 73), the seasonal flag (plant process 29) and the garment
 * dispenser transactions of a wearer whose date inactive changes.
 */
class GarmentProcessesTest {

	/**
	 * Needs a bound server session to leave the cluster, and unbinds it even when leaving fails.
	 */
	@AfterAll
	static void leaveCluster() throws Exception {
		ServerTestSupport.bindServerSession();
		try {
			PlantProcessRun.leaveCluster();
		} finally {
			ServerTestSupport.unbindSession();
		}
	}

	/**
	 * Reads the first column of the first row as a long and needs at least one row.
	 */
	private static long number(String query, Object... params) throws Exception {
		return ((Number) column(query, params).get(0)).longValue();
	}

	@Test
	void dueConfirmedPurchaseOrderIsDeliveredIntoStockAndCompleted() throws Exception {
		ServerTestSupport.bindServerSession();
		try {
			long confirmed = ScanTestData.status("PO", "25");
			long completed = ScanTestData.status("PO", "40");
			ScanTestData.productAndSize(680001, "P680001", 680002, "S680002");
			sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (680003, 'Q680003', 26803)");
			sql("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED)"
					+ " values (680005, 680004, 680001, 680002, 'N')");
			sql("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUEORDERED,"
					+ " QTYNONUNIQUEORDEREDDIRECTISSUE, QTYNONUNIQUE) values (680006, 680005, 680003, 10, 2, 1)");
			// Order 680007 was confirmed yesterday and is due. Order 680009 is confirmed for
			// tomorrow and must stay untouched.
			sql("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STATUS_ID, BUSINESSUNIT_ID, STOCKROOM_ID, CONFIRMEDDATE)"
					+ " values (680007, 680007, ?, 1, 680004, DATEADD('DAY', -1, CURRENT_DATE))", confirmed);
			sql("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STATUS_ID, BUSINESSUNIT_ID, STOCKROOM_ID, CONFIRMEDDATE)"
					+ " values (680009, 680009, ?, 1, 680004, DATEADD('DAY', 1, CURRENT_DATE))", confirmed);
			// Both lines have ordered 10, received 3 and direct-issue 2 with none received,
			// leaving 7 open on each.
			for (long[] line : new long[][] { { 680008, 680007 }, { 680010, 680009 } }) {
				sql("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID,"
						+ " UNIQUEITEM, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYRECEIVED, QUANTITYORDEREDDIRECTISSUE, QUANTITYRECEIVEDDIRECTISSUE)"
						+ " values (?, ?, 680001, 680002, 680003, 'N', 10, 0, 3, 2, 0)", line[0], line[1]);
			}

			// The run is expected to return 2.
			assertEquals(2, PlantProcessRun.startNowAndWait(680000, 73));

			// The due line is received in full today, and its direct-issue part reaches its 2.
			assertEquals(10, number("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 680008 and LASTRECEIVEDDATE = CURRENT_DATE"));
			assertEquals(2, number("select QUANTITYRECEIVEDDIRECTISSUE from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 680008"));
			assertEquals(3, number("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 680010"));
			// 7 open: 2 for direct issue, 5 into stock; the ordered counters give the 7 back
			assertEquals(List.of(3L, 0L, 6L), List.of(number("select QTYNONUNIQUEORDERED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 680006"),
					number("select QTYNONUNIQUEORDEREDDIRECTISSUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 680006"),
					number("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 680006")));
			// Only the due order moves to completed, and the later one keeps its confirmed status.
			assertEquals(completed, number("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 680007"));
			assertEquals(confirmed, number("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 680009"));
		} finally {
			ServerTestSupport.unbindSession();
		}
	}

	@Test
	void itemsOfInventoryLinesOutOfTheirSeasonGetThePlantsSeasonalFlag() throws Exception {
		ServerTestSupport.bindServerSession();
		try {
			sql("insert into FLAG (FLAG_ID, CODE) values (680021, 'F680021')");
			// Automatic flag for plant 1 whose flag the process puts on items.
			sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (680021, '9', 680021, 1)");
			// The OUT season ended yesterday, and the IN season spans today.
			sql("insert into SEASON (SEASON_ID, CODE, STARTDATE, ENDDATE) values (680022, 'OUT', DATEADD('DAY', -60, CURRENT_DATE), DATEADD('DAY', -1, CURRENT_DATE))");
			sql("insert into SEASON (SEASON_ID, CODE, STARTDATE, ENDDATE) values (680023, 'IN', DATEADD('DAY', -1, CURRENT_DATE), DATEADD('DAY', 60, CURRENT_DATE))");
			// Pass 0 ties inventory 680024 and item 680026 to the OUT season, and pass 1 ties
			// 680025 and 680027 to the IN season.
			for (long i = 0; i < 2; i++) {
				sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, SEASON_ID) values (?, ?)", 680024 + i, 680022 + i);
				sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, BUSINESSUNIT_ID) values (?, ?, 0, 1)", 680026 + i, "S" + (680026 + i));
				sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEARERINVENTORY_ID) values (?, ?)", 680026 + i, 680024 + i);
			}

			assertEquals(2, PlantProcessRun.startNowAndWait(680020, 29));

			// Only the item whose season has ended gets the flag.
			assertEquals(List.of(680026L), column("select UNIQUEITEM_ID from UNIQUEITEMFLAG where FLAG_ID = 680021")
					.stream().map(v -> ((Number) v).longValue()).toList());
		} finally {
			ServerTestSupport.unbindSession();
		}
	}

	@Test
	void wearerWithANewDateInactiveIsSentToTheDispenserOfHisEmployment() throws Exception {
		// A full server start is needed here because the update runs in a nested session rather
		// than the bound server session.
		ServerTestSupport.start();
		Session session = new Session(10680L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		// The nested session carries business unit 1 with plant 1 and the server's language.
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		try {
			sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, TIMESTAMP) values (680030, 680031, 680030, 'GD wearer', current_timestamp)");
			sql("insert into COSTCENTER (COSTCENTER_ID, CODE) values (680032, 'CC680032')");
			sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (680033, 680031)");
			sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (680034, 680033, 680032)");
			sql("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE) values (680035, 'GD680035')");
			// The employment links the wearer to distribution point 680034 and dispenser 680035,
			// and the two inventories hang off it.
			sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, GARMENTDISPENSER_ID)"
					+ " values (680036, 680030, 0, 680034, 680035)");
			sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (680037, 680036)");
			sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (680038, 680036)");
			Wearer wearer = new Wearer(680030);
			Main.applicationContext.getBean(IPDWearer.class).load(trans, wearer);
			// Fixed date, compared exactly in the query below.
			Date inactive = Date.valueOf("2031-05-31");
			wearer.setDateInactive(inactive);

			Main.applicationContext.getBean(GarmentService.class).updateWearer(wearer, false, trans, true, 0);

			// Each inventory of the employment gets one dispenser transaction with the wearer
			// number, new date inactive and the distribution point's cost-center code.
			assertEquals(List.of(680037L, 680038L), column("select WEARERINVENTORY_ID from GDTRANSACTION where WEAREREMPLOYMENT_ID = 680036"
					+ " and GARMENTDISPENSER_ID = 680035 and WEARERNUMBER = 680030 and DATEINACTIVE = ? and COSTCENTERCODE = 'CC680032'"
					+ " order by 1", inactive).stream().map(v -> ((Number) v).longValue()).toList());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			ServerTestSupport.unbindSession();
		}
	}
}
