/*
 * Seeds customers through two helpers and runs ReplacementRenewalProcedure and GarmentService
 * against them. wearerWithInventoryLine builds a whole wearer from one id base, so each test picks
 * a base and reads rows back by base plus offset. replacementSetUp adds the plant-wide rows a
 * replacement run needs, inserting most of them only the first time any test calls it in a
 * database. The replacement tests go through replaceForWearer, which fills the destination
 * modifications and passes a fixed set of arguments. The other tests call GarmentService or
 * IPDWearer beans from the application context directly on the test transaction.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.scan.ScanTestData;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.ABSUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rules of a wearer's inventory lines that the replacement run and the wearer maintenance rest on: the business unit
 * of the first line, the wearer function's standard package, the flags of a reactivated wearer's garments and the
 * phase-out of a new line by a product conversion.
 */
class WearerInventoryRulesTest {

	private Session session;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		session = new Session(10099L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(630900));
		// The code "01" matches the SEQ_WORKORDER_01 sequence that replacementSetUp makes sure
		// exists, and plant 630900 is the plant its flags and setting are stored under.
		businessUnit.setCode("01");
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		AppServer.startNestedSession(session);
		// Taken after the nested session is started, so the transaction belongs to the session
		// just bound.
		trans = TransactionManager.getInstance().getTransaction(session);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		AppServer.endNestedSession();
	}

	/** A customer with a wearer, employment and one inventory line of a personal product (ids base+0 ... base+6). */
	private static void wearerWithInventoryLine(long base, String inactive) throws Exception {
		// Offsets from base are: customer +0, wearer +1, distribution point +2, employment +3,
		// product +4, size +5, finishing method +6 and inventory line +7. Product, size and
		// finishing codes are the base prefixed with P, S and F. The customer points to quality
		// grade 630908, which replacementSetUp inserts.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, QUALITYGRADE_ID) values (?, ?, 'Wearer rules customer', 1, 630908)", base, base);
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE, DUMMYFORPOOL) values (?, ?, 1, 'Ann Example', date '2020-01-01', date '2099-12-31', 'N')",
				base + 1, base);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID) values (?)", base + 2);
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (?, ?, 1, ?)", base + 3, base + 1, base + 2);
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (?, ?)", base + 4, "P" + base);
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", base + 5, "S" + base);
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (?, ?)", base + 6, "F" + base);
		// The inactive argument is pasted into the SQL as text, so callers pass a literal such as
		// date '2021-01-01' or null; the test without active lines relies on the past date.
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PERSONALIZEDGARMENT, MAXINVENTORY, CHANGESPERWEEK, DATEACTIVE, DATEINACTIVE)"
				+ " values (?, ?, ?, ?, ?, 'Y', 1, 1, date '2020-01-01', " + inactive + ")", base + 7, base + 3, base + 4, base + 5, base + 6);
	}

	/** The automatic flags and settings a replacement run needs on the session's plant, and a reason code. */
	private static void replacementSetUp() throws Exception {
		// These status rows are added on every call, outside the guard below.
		ScanTestData.status("WO", "05");
		ScanTestData.status("WO", "10");
		ScanTestData.status("UI", "20");
		// Flag 630901 shows the block already ran in this database, so later tests share one set
		// of rows instead of inserting duplicates. That set is the flags, the setting, the reason
		// code, the plant, business unit 630907 with its sequence, the grade and the residual
		// value scheme.
		if (column("select FLAG_ID from FLAG where FLAG_ID = 630901").isEmpty()) {
			sql("insert into FLAG (FLAG_ID, CODE) values (630901, 'F20')");
			sql("insert into FLAG (FLAG_ID, CODE) values (630902, 'F4')");
			sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (630903, '20', 630901, 630900)");
			sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (630904, '4', 630902, 630900)");
			sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (630905, 630900, 'REPLACEMENTWORKORDER', '2', 'I')");
			// Reloads plant 630900's settings after the REPLACEMENTWORKORDER row is inserted.
			AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(630900));
			sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (630906, 'R6309', 0)");
			sql("insert into PLANT (PLANT_ID, CODE, NAME) values (630900, 'PL63', 'Plant 63')");
			sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (630907, 'B63', 630900)");
			// Named after code B63 of business unit 630907, the unit the first replacement test
			// expects on its work order.
			sql("create sequence SEQ_WORKORDER_B63 start with 63000");
			sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (630908, 'Q6309', 31991)");
			// plant 1's internal-value process reads the scheme of these customers' product lists
			sql("insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CALCULATIONBASIS, INTERNALVALUEMAXWEEKS) values (630909, 1, 10)");
		}
		// Checked separately from the block above because ReplacementRenewalProcedureTest also
		// creates this sequence, so it may already exist.
		if (column("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = 'SEQ_WORKORDER_01'").isEmpty()) {
			sql("create sequence SEQ_WORKORDER_01 start with 70000");
		}
	}

	/**
	 * Fills destination modification slots 0 to 2, then runs the procedure for one customer on the
	 * test transaction with reason code 630906. The wearerID is passed through as given; the
	 * conversion test passes -1. Returns the procedure's message list, whose first entry the tests
	 * expect to be null on success.
	 */
	private ArrayList replaceForWearer(long customerID, long wearerID, ReplacementRenewal replace) throws Exception {
		for (int i = 0; i < 3; i++) {
			replace.setDestModification(i, new WearerInventoryModification(-2));
		}
		Date today = new Date(System.currentTimeMillis());
		return new ReplacementRenewalProcedure(session).replaceSelectionsOnTransProcess(null, trans, true, customerID, new ArrayList(List.of(replace)), false,
				"ref", today, today, new ReasonCode(630906), 2, false, false, 0, "", false, "ReplacementRenewal", -1, wearerID, false, null, false, 1, false, -1, -1,
				null, null, today);
	}

	@Test
	void replacementForAWearerIsOrderedByTheBusinessUnitThatProcessesTheProductOfItsFirstLine() throws Exception {
		replacementSetUp();
		wearerWithInventoryLine(630910, "date '2099-12-31'");
		// Product 630914 is put in group 630920 of activity 630921, and the customer's activity
		// row names 630907 as the processing business unit for that activity.
		sql("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (630920, 'G6309', 630921)");
		sql("update PRODUCT set PRODUCTGROUP_ID = 630920 where PRODUCT_ID = 630914");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (630922, 630910, 630921, 630907)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, RESIDUALVALUESCHEME_ID)"
				+ " values (630923, 630910, 630914, 630915, 630916, date '2020-01-01', 630909)");
		sql("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE) values (630924, 630917, date '2021-01-01')");
		ReplacementRenewal replace = new ReplacementRenewal();
		replace.setProduct(new Product(630914));

		ArrayList result = replaceForWearer(630910, 630911, replace);

		assertEquals(null, result.get(0));
		// The work order carries business unit 630907 from the customer activity, not the
		// session's unit 1; employment 630913 is base 630910 plus 3.
		assertEquals(List.of("630907"), column("select BUSINESSUNIT_ID from WORKORDER where WEAREREMPLOYMENT_LINK_ID = 630913").stream().map(String::valueOf).toList());
	}

	@Test
	void replacementForAWearerWithoutActiveInventoryLinesStopsWithoutABusinessUnit() throws Exception {
		replacementSetUp();
		// The wearer's only inventory line ended on 2021-01-01.
		wearerWithInventoryLine(630930, "date '2021-01-01'");
		ReplacementRenewal replace = new ReplacementRenewal();
		replace.setProduct(new Product(630934));

		ArrayList result = replaceForWearer(630930, 630931, replace);

		// The whole result is this one message, and no work order exists for employment 630933, so
		// the run stops before writing an order.
		assertEquals(List.of("The work order cannot be generated:please contact the laundry."), result);
		assertTrue(column("select WORKORDER_ID from WORKORDER where WEAREREMPLOYMENT_LINK_ID = 630933").isEmpty());
	}

	@Test
	void employmentIsCompleteForItsFunctionOnlyWhenItsInventoryHoldsTheWholeStandardPackage() throws Exception {
		// No replacementSetUp here: this check needs only the wearer rows and the function's
		// standard package.
		wearerWithInventoryLine(630940, "null");
		sql("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE) values (630948, 'WF6309')");
		// The standard package of function 630948 for customer 630940 asks for 2 of product
		// 630944, while the helper's line holds a maximum of 1.
		sql("insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, CUSTOMER_ID, WEARERFUNCTION_ID, PRODUCT_ID, QUANTITY) values (630949, 630940, 630948, 630944, 2)");
		GarmentService garmentService = Main.applicationContext.getBean(GarmentService.class);

		assertFalse(garmentService.isWearerInventoryWFComplete(trans, 630943, 630948));
		// Raising the line's maximum inventory to 2 meets the package quantity, and the same call
		// then answers true.
		sql("update WEARERINVENTORY set MAXINVENTORY = 2 where WEARERINVENTORY_ID = 630947");
		assertTrue(garmentService.isWearerInventoryWFComplete(trans, 630943, 630948));
	}

	@Test
	void reactivatedWearersGarmentsLoseTheWearerInactiveFlag() throws Exception {
		wearerWithInventoryLine(630950, "date '2021-01-01'");
		// Flag 630958 is the plant's automatic flag for event '8', while 630959 has no automatic
		// flag row; the guard keeps a second run from inserting them twice.
		if (column("select FLAG_ID from FLAG where FLAG_ID = 630958").isEmpty()) {
			sql("insert into FLAG (FLAG_ID, CODE) values (630958, 'F8')");
			sql("insert into FLAG (FLAG_ID, CODE) values (630959, 'FX')");
			sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (630960, '8', 630958, 630900)");
		}
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, POOLITEM) values (630961, 'UI630961', 630954, 0)");
		sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (630961, 630957, 630953)");
		sql("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (630961, 630958, date '2021-01-01')");
		sql("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (630961, 630959, date '2021-01-01')");
		Wearer wearer = new Wearer(630951);
		// The wearer is loaded from the database first, then only the inactive date and the
		// activate action are changed.
		Main.applicationContext.getBean(IPDWearer.class).loadInfo(trans, wearer);
		// Sets the inactive date to ABSUtil's maximum date, with REACTIVATE as the action on the
		// next line.
		wearer.setDateInactive(ABSUtil.getABSMaxDate());
		wearer.setActivateAction(Wearer.ActivateAction.REACTIVATE);

		Main.applicationContext.getBean(GarmentService.class).updateWearerAndLockerOnTrans(trans, wearer, true, true, false, false, false);

		// Only the event-8 flag 630958 is removed; the garment's other flag, 630959, stays.
		assertEquals(List.of("630959"), column("select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 630961").stream().map(String::valueOf).toList());
	}
	@Test
	void newLineOfAProductInConversionIsPhasedOutToANewLineOfTheConvertedProduct() throws Exception {
		replacementSetUp();
		wearerWithInventoryLine(630970, "date '2099-12-31'");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (630980, 'P630980')");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (630981, 'P630981')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (630982, 'S630982')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (630983, 'S630983')");
		// Each product list row shares customer 630970, finishing method 630976 and scheme 630909;
		// the three calls add the line's own product and the source and destination of the
		// conversion.
		String plpc = "insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, RESIDUALVALUESCHEME_ID)"
				+ " values (?, 630970, ?, ?, 630976, date '2020-01-01', 630909)";
		sql(plpc, 630984, 630974, 630975);
		sql(plpc, 630985, 630980, 630982);
		sql(plpc, 630986, 630981, 630983);
		// Product 630980 converts to 630981 for customer 630970 from 2099-01-01, with size 630982
		// mapped to 630983 and product list row 630985 mapped to 630986.
		sql("insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, SOURCEPRODUCT_ID, DESTINATIONPRODUCT_ID, CUSTOMER_LINK_ID, STARTDATE, STATUS)"
				+ " values (630987, 630980, 630981, 630970, date '2099-01-01', 1)");
		sql("insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID) values (630988, 630987, 630982, 630983)");
		sql("insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (630989, 630987, 630985, 630986)");
		sql("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE) values (630990, 630977, date '2021-01-01')");
		ReplacementRenewal replace = new ReplacementRenewal();
		replace.setProduct(new Product(630974));
		replace.getProduct().setCode("P630974");
		replace.setSize(new obvatia.bl.product.SizeDefinition(630975));
		replace.getSize().setCode("S630975");
		// The replacement swaps the existing 630974/630975 line for destination 630980/630982, the
		// source side of the conversion above.
		replace.setDestProduct(new Product(630980));
		replace.getDestProduct().setCode("P630980");
		replace.setDestSize(new obvatia.bl.product.SizeDefinition(630982));
		replace.getDestSize().setCode("S630982");
		// No alternative phase-in size or emblem template: both are -1.
		replace.setAlternativePhaseInDestSizeID(-1);
		replace.setAlternativePhaseInDestEmblemTemplateID(-1);
		obvatia.bl.garment.WearerEmployment employment = new obvatia.bl.garment.WearerEmployment(630973);
		employment.setWearerInventories(Main.applicationContext.getBean(IPDWearerInventory.class).loadAll(trans, 630973));
		replace.setWearerEmployment(employment);

		// The message list is not checked; the assertion reads the rows the run leaves.
		replaceForWearer(630970, -1, replace);

		// Expects one new line of product 630980 on employment 630973, phased out into a phase-in
		// line of product 630981 with size 630983, and conversion size 630988 recorded on the
		// phase-out row.
		assertEquals(List.of("630980/630981/630983/630988"), column("select NEWWI.PRODUCT_ID || '/' || PHASEIN.PRODUCT_ID || '/' || PHASEIN.SIZEDEFINITION_ID || '/' || POWI.PRODUCTCONVERSIONSIZE_ID"
				+ " from WEARERINVENTORY NEWWI, PHASEOUTWEARERINVENTORY POWI, WEARERINVENTORY PHASEIN where NEWWI.WEAREREMPLOYMENT_ID = 630973"
				+ " and POWI.PHASEOUTWEARERINVENTORY_ID = NEWWI.WEARERINVENTORY_ID and PHASEIN.WEARERINVENTORY_ID = POWI.PHASEINWEARERINVENTORY_ID"));
	}
}
