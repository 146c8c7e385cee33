/*
 * Tests four scan plant processes. Each test starts its process through
 * PlantProcessRun.startNowAndWait and checks the rows left afterwards. Each test inserts its own
 * settings and data under its own ID range, expects end status 2, then asserts which rows were
 * deleted or written. A server session is bound around each test. After all tests the server
 * leaves the test cluster again.
 */
package obvatia.bl.scan;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The scan part's plant processes, started through ApplicationAccessMgr.startNowProcess. */
class ScanPlantProcessTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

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
	 * Inserts a delivery scan of business unit 1 stamped daysAgo days before now. A null
	 * packingNoteID makes an unpacked scan.
	 */
	private static void deliveryScan(long uniqueItemLinkID, int daysAgo, Long packingNoteID) throws Exception {
		sql("insert into DELIVERYSCAN (BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, PACKINGNOTE_ID) "
				+ "values (1, DATEADD('DAY', ?, CURRENT_TIMESTAMP), ?, ?)", -daysAgo, uniqueItemLinkID, packingNoteID);
	}

	@Test
	void deliveryScanCleanUpDeletesOnlyPackedScansOlderThanTheSettingsWeeks() throws Exception {
		// Keeps 4 weeks, i.e. 28 days. The plant's settings are reloaded so the run sees the new
		// value.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (9741, 1, 'CLEANUPDELIVERYSCANS', '4', 'I')");
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		// a run deletes at most 35 days past the oldest packed scan: other tests' older ones go first
		sql("delete from DELIVERYSCAN where PACKINGNOTE_ID is not null and SCANTIMESTAMP < DATEADD('DAY', -39, CURRENT_TIMESTAMP)");
		// 40 days old and packed, so past 28 days and expected to go. The 2-day packed scan and
		// the 40-day unpacked scan must stay.
		deliveryScan(9742, 40, 9749L);
		deliveryScan(9743, 2, 9749L);
		deliveryScan(9744, 40, null);

		// Plant process 9740 runs process 74.
		assertEquals(2, PlantProcessRun.startNowAndWait(9740, 74));

		assertEquals(List.of(9743L, 9744L), column("select UNIQUEITEM_LINK_ID from DELIVERYSCAN where UNIQUEITEM_LINK_ID between 9742 and 9744 order by 1")
				.stream().map(v -> ((Number) v).longValue()).toList());
		// Takes the newest log file named Process74_… in the log folder; get() throws if none
		// exists.
		File log = Stream.of(new File(ABSFolders.getInstance().getLogFolder()).listFiles((dir, name) -> name.startsWith("Process74_")))
				.max(Comparator.comparing(File::lastModified)).get();
		// The lines must match exactly, padding included.
		assertTrue(Files.readAllLines(log.toPath()).containsAll(List.of("Clean-up of delivery scans of plant     : 01",
				"Weeks of delivery scans kept            : 4")));
	}

	@Test
	void internalValueProcessWritesThisWeeksPercentagePerItemFromTheCostPriceList() throws Exception {
		// Items are given the UI/20 status; UI/30 and UI/10 are only ensured to exist.
		long inCirculation = ScanTestData.status("UI", "20");
		ScanTestData.status("UI", "30");
		ScanTestData.status("UI", "10");
		// The history row 9378, dated year 2000, is expected gone after the run.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (9371, 1, 'PURGEINTERNALVALUEHISTORY', '52', 'I')");
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		ScanTestData.productAndSize(9372, "P9372", 9373, "S9373");
		sql("insert into COSTPRICELIST (COSTPRICELIST_ID, PRICETYPE, ACTIVE) values (9374, 1, 'Y')");
		// The price list is valid for plant 1 from ten days ago to ten days ahead.
		sql("insert into COSTPRICELISTPERPLANT (COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID, PRICETYPE, PRIORITY, STARTDATE, ENDDATE) "
				+ "values (9375, 1, 9374, 1, 1, DATEADD('DAY', -10, CURRENT_DATE), DATEADD('DAY', 10, CURRENT_DATE))");
		// Pool percentage 2, stock percentage 1.5, depreciation from week 0.
		sql("insert into COSTPRICELISTDETAIL (COSTPRICELISTDETAIL_ID, COSTPRICELIST_ID, PRODUCT_ID, DEPRECIATIONPERCENTAGEPOOL, "
				+ "DEPRECIATIONPERCENTAGESTOCK, DEPRECIATIONSTARTWEEK) values (9376, 9374, 9372, 2, 1.5, 0)");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, BUSINESSUNIT_ID) "
				+ "values (9377, 'IV9377', 1, 9372, 9373, ?, 1)", inCirculation);
		// 14 days in stock is 2 weeks, and 2 × 1.5 = 3, giving 97.0.
		sql("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE, DAYSINSTOCKPREVIOUS) "
				+ "values (9377, DATEADD('DAY', -3, CURRENT_DATE), 0, 14)");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, BUSINESSUNIT_ID) "
				+ "values (9379, 'IV9379', 1, 9372, 9373, ?, 1)", inCirculation);
		// 7 days is 1 week, which gives 1.5 less and so 98.5.
		sql("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE, DAYSINSTOCKPREVIOUS) "
				+ "values (9379, DATEADD('DAY', -3, CURRENT_DATE), 0, 7)");
		sql("insert into INTERNALVALUEHISTORY (INTERNALVALUEHISTORY_ID, UNIQUEITEM_ID, YEAR, WEEK, PERCENTAGE, PLANT_ID) values (9378, 9999, 2000, 1, 50, 1)");

		assertEquals(2, PlantProcessRun.startNowAndWait(9370, 37));

		// no history: 100 less the weeks of stock at 1.5 (the pool percentage counts washes, none yet)
		assertEquals(List.of(97.0, 98.5), column("select PERCENTAGE from INTERNALVALUEHISTORY where UNIQUEITEM_ID in (9377, 9379) order by UNIQUEITEM_ID")
				.stream().map(v -> ((Number) v).doubleValue()).toList());
		// The run removed the old history row.
		assertEquals(List.of(), column("select PERCENTAGE from INTERNALVALUEHISTORY where INTERNALVALUEHISTORY_ID = 9378"));
	}

	@Test
	void moveGarmentToOriginalCustomerStopsAtTheModuleCheckWithoutALicence() throws Exception {
		// The item was moved 30 days ago from employment 9504 to 9503.
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (9501, 'MV9501', 1)");
		sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, ORIGINALWEAREREMPLOYMENT_ID, "
				+ "ORIGINALWEARERINVENTORY_ID, MOVEDDATE) values (9501, 9502, 9503, 9504, 9505, DATEADD('DAY', -30, CURRENT_DATE))");

		assertEquals(2, PlantProcessRun.startNowAndWait(9500, 50));

		// After an ended run the item still has employment 9503 and its moved date, so nothing was
		// moved back.
		assertEquals(List.of(9503L), column("select WEAREREMPLOYMENT_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 9501 and MOVEDDATE is not null")
				.stream().map(v -> ((Number) v).longValue()).toList());
	}

	@Test
	void scanCleanUpKeepsThePlantsScansOfTheConfiguredWeeks() throws Exception {
		// Plant 1 keeps 4 weeks of table SCAN.
		sql("insert into PURGETABLE (PURGETABLE_ID, TABLENAME) values (9331, 'SCAN')");
		sql("insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP) values (9332, 1, 9331, 4)");
		// Scans of item 9339, with scan ID, business unit and age in days as parameters.
		String scan = "insert into SCAN (SCAN_ID, BUSINESSUNIT_ID, UNIQUEITEM_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (?, ?, 9339, 1, DATEADD('DAY', ?, CURRENT_TIMESTAMP))";
		// Unit 1 at 40 days is expected deleted. Unit 1 at 3 days and unit 9399 at 40 days must
		// stay.
		sql(scan, 9333, 1, -40);
		sql(scan, 9334, 1, -3);
		sql(scan, 9335, 9399, -40);

		assertEquals(2, PlantProcessRun.startNowAndWait(9330, 33));

		assertEquals(List.of(9334L, 9335L), column("select SCAN_ID from SCAN where UNIQUEITEM_ID = 9339 order by 1")
				.stream().map(v -> ((Number) v).longValue()).toList());
	}

	@Test
	void internalValueProcessChargesThePoolPercentageOnTheWashesSinceTheLastHistoryRecord() throws Exception {
		long inCirculation = ScanTestData.status("UI", "20");
		ScanTestData.status("UI", "30");
		ScanTestData.status("UI", "10");
		// Inserted only when absent, since the other internal-value test may already have added
		// the setting.
		if (column("select 1 from SYSTEMSETTING where PLANT_ID = 1 and NAME = 'PURGEINTERNALVALUEHISTORY'").isEmpty()) {
			sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (9391, 1, 'PURGEINTERNALVALUEHISTORY', '52', 'I')");
			AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		}
		ScanTestData.productAndSize(9392, "P9392", 9393, "S9393");
		sql("insert into COSTPRICELIST (COSTPRICELIST_ID, PRICETYPE, ACTIVE) values (9394, 1, 'Y')");
		sql("insert into COSTPRICELISTPERPLANT (COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID, PRICETYPE, PRIORITY, STARTDATE, ENDDATE) "
				+ "values (9395, 1, 9394, 1, 2, DATEADD('DAY', -10, CURRENT_DATE), DATEADD('DAY', 10, CURRENT_DATE))");
		sql("insert into COSTPRICELISTDETAIL (COSTPRICELISTDETAIL_ID, COSTPRICELIST_ID, PRODUCT_ID, DEPRECIATIONPERCENTAGEPOOL, "
				+ "DEPRECIATIONPERCENTAGESTOCK, DEPRECIATIONSTARTWEEK) values (9396, 9394, 9392, 2, 1.5, 0)");
		// 210 washes against the history row's 200 leaves 10 washes, charged at 2 each: 90 − 20 =
		// 70.
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID, BUSINESSUNIT_ID, WASHESTOTAL) "
				+ "values (9397, 'IV9397', 1, 9392, 9393, ?, 1, 210)", inCirculation);
		sql("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE, DAYSINSTOCKPREVIOUS) "
				+ "values (9397, DATEADD('DAY', -30, CURRENT_DATE), 0, 0)");
		// Two weeks ago, stored as that date's year-of-week and week number.
		java.sql.Date twoWeeksAgo = new java.sql.Date(System.currentTimeMillis() - 14L * 24 * 3600 * 1000);
		sql("insert into INTERNALVALUEHISTORY (INTERNALVALUEHISTORY_ID, UNIQUEITEM_ID, YEAR, WEEK, PERCENTAGE, NUMBEROFWASHES, PLANT_ID) "
				+ "values (9398, 9397, ?, ?, 90, 200, 1)", obvatia.util.ABSUtil.getYearNumberOfWeek(twoWeeksAgo), obvatia.util.ABSUtil.getWeekNumber(twoWeeksAgo));

		assertEquals(2, PlantProcessRun.startNowAndWait(9390, 37));

		// 90 less the pool percentage 2 on the 10 washes since the record's 200
		assertEquals(List.of(70.0), column("select PERCENTAGE from INTERNALVALUEHISTORY where UNIQUEITEM_ID = 9397 and INTERNALVALUEHISTORY_ID <> 9398")
				.stream().map(v -> ((Number) v).doubleValue()).toList());
	}
}
