/*
 * Runs CustomerMgr.updatePrices and updatePricePerChain against seeded price tables and checks the
 * rows they add on one start date. Setup starts the server and opens a nested session for business
 * unit 1 of plant 1, so the manager sees a current business unit and language; it then takes the
 * CustomerMgr bean. Each test seeds a currency with 2 decimals, the owner of the prices and one
 * older price row. It then calls the manager and reads back only rows whose STARTDATE is START. A
 * value equal to the old price plus a percentage or a fixed amount proves a new row was written;
 * an empty list proves none was.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mass price updates run through CustomerMgr: each written price is a new row dated on the start date. */
class PriceUpdatesTest {

	/**
	 * START is both the start date passed to the manager and the filter in prices(). Seeded rows
	 * start earlier, so they never show up in prices().
	 */
	private static final Date START = Date.valueOf("2030-01-01");

	private CustomerMgr customerMgr;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		// The session takes its user profile and, below, its language from the server session.
		// Only the business unit is set by the test.
		Session session = new Session(10098L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		// The nested session started here is the one the teardown unbinds.
		AppServer.startNestedSession(session);
		customerMgr = Main.applicationContext.getBean(CustomerMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * The size definition and finishing method take id + 1 and id + 2. For example, product 97811
	 * gives 97812 and 97813, the IDs the seeded price rows refer to.
	 */
	private static void product(long id, String code) throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (?, ?)", id, code);
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", id + 1, code + "S");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (?, ?)", id + 2, code + "F");
	}

	/**
	 * Fixes list type 1, the type the wash tests use.
	 */
	private void updateWashPrices(boolean general, String priceList, long customerNumber, double percentage, double fixed,
			boolean excludeAniversary, boolean canCommit) throws Exception {
		updatePrices(1, general, priceList, customerNumber, percentage, fixed, excludeAniversary, canCommit);
	}

	private void updatePrices(int listType, boolean general, String priceList, long customerNumber, double percentage, double fixed,
			boolean excludeAniversary, boolean canCommit) throws Exception {
		// Each "all" flag before a range is true exactly when no value is given, that is a null
		// price list or customer number 0. Both ends of the range get the same value. The
		// percentage and fixed-amount flags are set only for non-zero amounts, and START and
		// canCommit go last.
		customerMgr.updatePrices(null, 1, -1, 0, general, listType, true, null, null, priceList == null, priceList, priceList,
				true, null, null, true, null, null, customerNumber == 0, customerNumber, customerNumber, true, true, true,
				true, true, true, true, true, true, null, null, null, null, null, null, null, null, null, null, 0, 0, 0,
				0, null, null, null, null, null, null, false, false, percentage != 0, percentage, fixed != 0, fixed, false,
				0, START, false, excludeAniversary, false, canCommit);
	}

	private static List<Object> prices(String table, String parentColumn, long parentID) throws Exception {
		List<Object> prices = new ArrayList<Object>();
		for (Object price : column("select PRICE from " + table + " where " + parentColumn + " = ? and STARTDATE = ?",
				parentID, START)) {
			// setScale(2) makes equals match values such as "11.00". It throws ArithmeticException
			// if a stored price has more than two decimals.
			prices.add(((BigDecimal) price).setScale(2));
		}
		return prices;
	}

	@Test
	void generalWashPriceGetsANewRowOnTheStartDateAndATestRunWritesNothing() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97810, 'PU1', 2)");
		product(97811, "PU1");
		sql("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (97814, 'GPLPU1', 'Wash', 1, 97810)");
		sql("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE) "
				+ "values (97815, 97814, 97811, 97812, 97813, 10, DATE '2020-01-01')");

		// With canCommit false the run writes no row.
		updateWashPrices(true, "GPLPU1", 0, 10, 0, false, false);
		assertEquals(List.of(), prices("GENERALWASHPRICE", "GENERALPRICELIST_ID", 97814));

		// 10 raised by 10% gives 11.00.
		updateWashPrices(true, "GPLPU1", 0, 10, 0, false, true);
		assertEquals(List.of(new BigDecimal("11.00")), prices("GENERALWASHPRICE", "GENERALPRICELIST_ID", 97814));
	}

	@Test
	void customerWashPriceGetsTheFixedAmountUnlessTheCustomerHasAnAnniversaryPriceUpdate() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97820, 'PU2', 2)");
		product(97821, "PU2");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (97824, 978240, 'Price update', 97820)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (97825, 97824, 1)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (97826, 97824, 97821, 97822, 97823)");
		sql("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) "
				+ "values (97827, 97826, 1, 2, DATE '2020-01-01')");
		// A contract with ANIVERSARYPRICE 'Y' is active for the customer, and the exclude flag
		// below tests against it.
		sql("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, ANIVERSARYPRICE, DATEACTIVE) values (97828, 97824, 'Y', DATE '2020-01-01')");

		// With excludeAniversary true, this customer gets no new row.
		updateWashPrices(false, null, 978240, 0, 0.5, true, true);
		assertEquals(List.of(), prices("CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID", 97826));

		// 2 plus the fixed 0.5 gives 2.50.
		updateWashPrices(false, null, 978240, 0, 0.5, false, true);
		assertEquals(List.of(new BigDecimal("2.50")), prices("CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID", 97826));
	}

	@Test
	void customerRentPerChangesPerWeekGetsANewRowForItsChangesAndRentType() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97850, 'PU5', 2)");
		product(97851, "PU5");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (97854, 978540, 'Rent', 97850)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (97855, 97854, 2)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (97856, 97854, 97851, 97852, 97853)");
		// The rent row has 2 changes per week, rent type 3 and price 5.
		sql("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, CHANGESPERWEEK, TYPEOFRENT, PRICE, STARTDATE) "
				+ "values (97857, 97856, 2, 3, 5, DATE '2020-01-01')");

		// List type 3 at 10% turns 5 into 5.50.
		updatePrices(3, false, null, 978540, 10, 0, false, true);

		assertEquals(List.of(new BigDecimal("5.50")), prices("CUSTOMERRENTPRICE", "PRODUCTLISTPERCUSTOMER_ID", 97856));
		// The new row keeps CHANGESPERWEEK 2 from the old row.
		assertEquals(List.of(new BigDecimal(2)), column("select CHANGESPERWEEK from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 97856 and STARTDATE = ?", START));
	}

	@Test
	void generalWeightPriceUpdatesOnlyThePricesOfTheCleanOrSoilListType() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97860, 'PU6', 2)");
		sql("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (97861, 'PU6')");
		sql("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (97862, 'GPLPU6', 'Clean weight', 6, 97860)");
		String price = "insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, INVOICEMETHOD, PRICE, STARTDATE) "
				+ "values (?, 97862, 97861, ?, ?, DATE '2020-01-01')";
		// The two rows differ in INVOICEMETHOD (3 and 2) and price (2 and 7).
		sql(price, 97863, 3, 2);
		sql(price, 97864, 2, 7);

		// At 50% the only new row is 3.00, from the price-2 row. No 10.50 appears for the other
		// invoice method.
		updatePrices(6, true, "GPLPU6", 0, 50, 0, false, true);

		assertEquals(List.of(new BigDecimal("3.00")), prices("GENERALWEIGHTPRICE", "GENERALPRICELIST_ID", 97862));
	}

	@Test
	void customerSpecialChargePriceGetsANewRowOnTheStartDate() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97870, 'PU7', 2)");
		sql("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (97871, 'PU7')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (97872, 978720, 'Charge', 97870)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (97873, 97872, 10)");
		sql("insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMERSPECIALCHARGEPRICE_ID, CUSTOMER_ID, SPECIALCHARGE_ID, PRICE, STARTDATE) "
				+ "values (97874, 97872, 97871, 8, DATE '2020-01-01')");

		// Fixed amount 1 turns 8 into 9.00.
		updatePrices(20, false, null, 978720, 0, 1, false, true);

		assertEquals(List.of(new BigDecimal("9.00")), prices("CUSTOMERSPECIALCHARGEPRICE", "CUSTOMER_ID", 97872));
	}

	@Test
	void customerSoilWeightPriceGetsANewRowForTheCustomersWeighingCategory() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97880, 'PU8', 2)");
		sql("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (97881, 'PU8')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (97882, 978820, 'Weight', 97880)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (97883, 97882, 5)");
		sql("insert into WEIGHINGCATEGORYPERCUSTOMER (WEIGHINGCATEGORYPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, INVOICEMETHOD) values (97884, 97882, 97881, 2)");
		sql("insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGORYPERCUSTOMER_ID, PRICE, STARTDATE) values (97885, 97884, 4, DATE '2020-01-01')");

		// 25% turns 4 into 5.00 for the row tied to the customer's weighing category.
		updatePrices(5, false, null, 978820, 25, 0, false, true);

		assertEquals(List.of(new BigDecimal("5.00")), prices("CUSTOMERWEIGHTPRICE", "WEIGHINGCATEGORYPERCUSTOMER_ID", 97884));
	}

	@Test
	void customerEmblemPriceGetsANewRowForTheTemplateLinesOfTheCustomer() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97890, 'PU9', 2)");
		product(97891, "PU9");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (97894, 978940, 'Emblem', 97890)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (97895, 97894, 7)");
		sql("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID) values (97896, 'PU9', 97894)");
		sql("insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (97897, 97896, 97891, 97892)");
		sql("insert into EMBLEMTEMPLATELINEPRICE (EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, PRICE, STARTDATE) values (97898, 97897, 1.5, DATE '2020-01-01')");

		// 1.5 plus the fixed 0.25 gives 1.75 on the template line.
		updatePrices(10, false, null, 978940, 0, 0.25, false, true);

		assertEquals(List.of(new BigDecimal("1.75")), prices("EMBLEMTEMPLATELINEPRICE", "EMBLEMTEMPLATELINE_ID", 97897));
	}

	@Test
	void wearerEmploymentPriceGetsANewRowForTheActiveWearersOfTheCustomer() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97910, 'PUA', 2)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (97911, 979110, 'Wearers', 97910)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (97912, 97911, 2)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (97913, 97911, 1, 'A Wearer', DATE '2020-01-01')");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (97914, 97913, 1)");
		sql("insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE) values (97915, 97914, 3, DATE '2020-01-01')");

		// 10% turns 3 into 3.30.
		updatePrices(11, false, null, 979110, 10, 0, false, true);

		assertEquals(List.of(new BigDecimal("3.30")), prices("WEAREREMPPRICE", "WEAREREMPLOYMENT_ID", 97914));
	}

	@Test
	void wearerInventoryPriceGetsANewRowOnlyWhenTheSettingWearerInventPriceIsOn() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (701200, 'PUW', 2)");
		product(701201, "PUW");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (701204, 7012040, 'Inventory', 701200)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (701205, 701204, 2)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (701206, 701204, 1, 'A Wearer', DATE '2020-01-01')");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (701207, 701206, 1)");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
				+ "values (701208, 701207, 701201, 701202, 701203, DATE '2020-01-01')");
		sql("insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE) values (701209, 701208, 4, DATE '2020-01-01')");

		// Without the setting row, no wearer inventory price is written.
		updatePrices(12, false, null, 7012040, 25, 0, false, true);
		assertEquals(List.of(), prices("WEARERINVPRICE", "WEARERINVENTORY_ID", 701208));

		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (701210, 1, 'WEARERINVENTPRICE', 'Y', 'B')");
		// The settings list for plant 1 is reloaded, so the manager sees the row just inserted.
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		try {
			updatePrices(12, false, null, 7012040, 25, 0, false, true);
		} finally {
			// Deleting the row and reloading again in finally keeps the setting from reaching
			// later tests, even when the update fails.
			sql("delete from SYSTEMSETTING where SYSTEMSETTING_ID = 701210");
			AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		}
		// 25% turns 4 into 5.00.
		assertEquals(List.of(new BigDecimal("5.00")), prices("WEARERINVPRICE", "WEARERINVENTORY_ID", 701208));
	}

	@Test
	void wearerFunctionPriceGetsANewRowForTheFunctionsOfTheCustomersWearers() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (702500, 'PUF', 2)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (702501, 7025010, 'Functions', 702500)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE) values (702502, 702501, 11)");
		sql("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, DESCRIPTION) values (702503, 'WF25', 'Cook')");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (702504, 702501, 1, 'A Cook')");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, WEARERFUNCTION_ID) values (702505, 702504, 1, 702503)");
		sql("insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, PRICE, STARTDATE) values (702506, 702503, 8, DATE '2020-01-01')");

		// Fixed 1.5 turns 8 into 9.50. The new row is written for the function held by the
		// customer's wearer.
		updatePrices(25, false, null, 7025010, 0, 1.5, false, true);

		assertEquals(List.of(new BigDecimal("9.50")), prices("DEFAULTWEARERPRICE", "WEARERFUNCTION_ID", 702503));
	}

	@Test
	void chainUpdateRaisesChainAndCustomerPricesAndStampsIndexCodeAndLockDate() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97830, 'PU3', 2)");
		product(97831, "PU3");
		sql("insert into CHAIN (CHAIN_ID, CODE) values (97834, 'CHPU3')");
		sql("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID, CHAIN_ID, PRICEINDEXCODE) "
				+ "values (97835, 'GPLPU3', 'Chain wash', 1, 97830, 97834, 'OLD')");
		sql("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE) "
				+ "values (97836, 97835, 97831, 97832, 97833, 20, DATE '2020-01-01')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID, CHAIN_ID) values (97837, 978370, 'Chain customer', 97830, 97834)");
		sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRICEINDEXCODE) values (97838, 97837, 1, 'OLD')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (97839, 97837, 97831, 97832, 97833)");
		sql("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) "
				+ "values (97840, 97839, 1, 4, DATE '2020-01-01')");
		// The list passed in carries only a code and PRICETYPE 1 for wash.
		GeneralPriceList wash = new GeneralPriceList();
		wash.setCode("WASH");
		wash.setPriceType(1);

		// The call raises prices by 10% on START, stamps index code NEW and sets the lock date to
		// START.
		customerMgr.updatePricePerChain(null, 1, -1, 0, true, "CHPU3", 97834, true, 0, 0, new ArrayList<GeneralPriceList>(List.of(wash)),
				null, true, "", true, 10, START, "NEW", START, null, false, false, true);

		// The chain's general price 20 becomes 22.00.
		assertEquals(List.of(new BigDecimal("22.00")), prices("GENERALWASHPRICE", "GENERALPRICELIST_ID", 97835));
		// The chain customer's price 4 becomes 4.40.
		assertEquals(List.of(new BigDecimal("4.40")), prices("CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID", 97839));
		assertEquals(List.of("NEW"), column("select PRICEINDEXCODE from GENERALPRICELIST where GENERALPRICELIST_ID = 97835"));
		assertEquals(1, column("select 1 from GENERALPRICELIST where GENERALPRICELIST_ID = 97835 and PRICEUPDATELOCKDATE = ?", START).size());
		// The customer's PRICELISTPERCUSTOMER row also gets index code NEW.
		assertEquals(List.of("NEW"), column("select PRICEINDEXCODE from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 97838"));
	}

	@Test
	void undoOfAChainUpdateWritesThePriceInForceTheDayBeforeTheUndoneUpdate() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97841, 'PU4', 2)");
		product(97842, "PU4");
		sql("insert into CHAIN (CHAIN_ID, CODE) values (97845, 'CHPU4')");
		sql("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID, CHAIN_ID) "
				+ "values (97846, 'GPLPU4', 'Chain wash', 1, 97841, 97845)");
		String price = "insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE) "
				+ "values (?, 97846, 97842, 97843, 97844, ?, ?)";
		sql(price, 97847, 10, Date.valueOf("2020-01-01"));
		// This second row, price 11, is the update that the call below undoes.
		sql(price, 97848, 11, Date.valueOf("2029-06-01"));
		GeneralPriceList wash = new GeneralPriceList();
		wash.setCode("WASH");
		wash.setPriceType(1);

		// The undo date equals the second row's start date. The new row on START takes 10, the
		// price in force the day before.
		customerMgr.updatePricePerChain(null, 1, -1, 0, true, "CHPU4", 97845, true, 0, 0, new ArrayList<GeneralPriceList>(List.of(wash)),
				null, true, "", false, 0, START, null, null, Date.valueOf("2029-06-01"), false, false, true);

		assertEquals(List.of(new BigDecimal("10.00")), prices("GENERALWASHPRICE", "GENERALPRICELIST_ID", 97846));
	}

	@Test
	void priceTypeLabelsNameTypesOneToTenAndGiveOtherTypesAsNumbers() throws Exception {
		PriceUpdates priceUpdates = new PriceUpdates(AppServer.getCurrentSession());
		// The labels for types 1 and 9 are checked. Type 8 comes back as its number, "8".
		assertEquals("Wash", priceUpdates.getPriceListTypeCode(1));
		assertEquals("Insurance", priceUpdates.getPriceListTypeCode(9));
		assertEquals("8", priceUpdates.getPriceListTypeCode(8));
	}
}
