/*
 * Exercises the IStockCountingMgr bean end to end on rows built by customerCountedOnMonday, then
 * checks both its answers and the rows it leaves behind. Schedules and counting days are read and
 * validated. Internet orders are generated, counted, confirmed and turned into delivery
 * variations. Web orders go from creation to processing and back through revocation. Bag-tag
 * counts are booked against the rental quantity, and a hand-held export file is written and a
 * count file read back by plant process 14. Each test uses its own id base, so their rows do not
 * collide.
 */
package obvatia.bl.delivery;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import obvatia.ServerTestSupport;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.scan.PlantProcessRun;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Stock counting through the StockCountingMgr bean: schedules and counting days, internet (count)
 * orders, web orders and bag-tag counts. Each test builds a customer with one department and one
 * distribution point counted on Mondays by a schedule, and one product on its product list.
 */
class StockCountingMgrTest {

	/** A Monday, ABS day 1. */
	private static final Date MONDAY = Date.valueOf("2030-01-07");

	/**
	 * Bean fetched from the application context in bind, after the server session is bound.
	 */
	private IStockCountingMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IStockCountingMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/** Customer, department (number id % 100), point, Monday schedule and product, all with ids from base. */
	private static void customerCountedOnMonday(long base) throws Exception {
		// Every id is base, so a test finds all its rows by that one number. The department number
		// is base % 100: for example, 8812 gives 12, the number that the schedule validation
		// message later names.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?)", base, base, "Customer " + base);
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (?, ?, ?, 'Ward')", base, base, base % 100);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (?, ?, 1, 'Store')",
				base, base);
		// Day row with day number 1, the number that the isDistribuionPointCountedOnDay checks
		// use; it is linked to the schedule, and the schedule to the point.
		sql("insert into DAY (DAY_ID, DAYNUMBER) values (?, 1)", base);
		sql("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, REPLENISHMENTTYPE) values (?, ?, 'MON', 2)", base, base);
		sql("insert into STOCKCOUNTSCHEDULEDAY (STOCKCOUNTSCHEDULE_ID, DAY_ID) values (?, ?)", base, base);
		sql("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID) values (?, ?, ?)",
				base, base, base);
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (?, ?)", base, "P" + base);
		// Norm stock 10 on the point's product list is the figure that generated order lines carry
		// and that counts are compared with.
		sql("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, NORMSTOCKAMOUNT) values (?, ?, ?, 1, 1, 10)", base, base, base);
	}

	@Test
	void schedulesGiveTheCountingDaysAndValidationNamesTheDepartmentAlreadyScheduled() throws Exception {
		customerCountedOnMonday(8812);
		ArrayList<Day> days = mgr.getCountingDaysForDistribPoint(8812);
		assertEquals(1, days.size());
		// Day 1 is the scheduled day; no schedule row covers day 2, so that call answers false.
		assertTrue(mgr.isDistribuionPointCountedOnDay(8812, 1));
		assertFalse(mgr.isDistribuionPointCountedOnDay(8812, 2));
		assertTrue(mgr.existsStockCountScheduleForCustomer(8812));

		Language lang = new Language(1);
		// Day 8812 has the id of the DAY row the helper inserted, so the new schedule lands on the
		// day the stored schedule already uses.
		Day monday = new Day(8812);
		monday.addCode(new DescriptionObject('I', lang, "Monday"));
		StockCountSchedule newSchedule = new StockCountSchedule();
		newSchedule.setCustomer(new Customer(8812));
		newSchedule.setReplenishmentType(2);
		StockCountScheduleDist scsd = new StockCountScheduleDist();
		scsd.setStockCountSchedule(newSchedule);
		DistributionPoint dp = new DistributionPoint(8812);
		obvatia.bl.customer.Department dep = new obvatia.bl.customer.Department(8812);
		// Number 12 matches the department number the helper stored, and it is the number the
		// message reports.
		dep.setNumber(12);
		dp.setDepartment(dep);
		scsd.setDistributionPoint(dp);
		ArrayList<Day> checked = new ArrayList<>();
		checked.add(monday);
		ArrayList<StockCountScheduleDist> selected = new ArrayList<>();
		selected.add(scsd);

		// With -1 as the current schedule id, stored schedule 8812 counts as another schedule on
		// the same day. The result is one line naming department 12 and the day's description.
		assertEquals("\nDepartment(s) 12 already scheduled on Monday",
				mgr.validateStockCountSchedule(checked, selected, newSchedule, -1, lang, Locale.ENGLISH));
		// Passing 8812, the id of the stored schedule itself, yields the empty string, so the
		// clash with that same schedule is not reported.
		assertEquals("", mgr.validateStockCountSchedule(checked, selected, newSchedule, 8812, lang, Locale.ENGLISH));
	}

	@Test
	void internetOrderIsGeneratedCountedConfirmedAndProcessedIntoADeliveryVariation() throws Exception {
		customerCountedOnMonday(8813);
		// Fetching the orders for the counting day produces one order for the point at status 1,
		// with one line at status -1 that carries norm stock 10.
		ArrayList orders = mgr.getAllInternetOrders(MONDAY.getTime(), 8813, -1, -1, true, true, 1, 1, true, -1);
		assertEquals(1, orders.size());
		InternetOrder io = (InternetOrder) orders.get(0);
		assertEquals(1, io.getStatus());
		InternetOrderLine line = (InternetOrderLine) io.getInternetOrderLines().get(0);
		assertEquals(-1, line.getStatus());
		assertEquals(10, line.getNormStockAmount());

		// The count of 4 and order status 2 are stored through updateInternetOrdersForWeb before
		// processing.
		line.setQuantity(4);
		io.setStatus(2);
		mgr.updateInternetOrdersForWeb(io);
		ArrayList processed = mgr.processInternetOrders(null, 8813, "CNT-8813", -1, true, null, MONDAY.getTime());

		assertEquals(1, processed.size());
		// Worked case: norm stock 10 minus the counted 4 gives the delivery variation of 6, stored
		// under the reference passed to processInternetOrders.
		assertEquals(new BigDecimal(6), column("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 8813 and REFERENCE = 'CNT-8813'").get(0));
		assertEquals(new BigDecimal(3), column("select STATUS from INTERNETORDER where INTERNETORDER_ID = ?", io.getID()).get(0));
		// A second run over the same point and day returns an empty list, now that the order is at
		// status 3.
		assertTrue(mgr.processInternetOrders(null, 8813, "CNT-8813", -1, true, null, MONDAY.getTime()).isEmpty());
	}

	@Test
	void webOrderLinesAreCreatedFilledProcessedAndTheConfirmationRevoked() throws Exception {
		customerCountedOnMonday(8814);
		WebOrder order = new WebOrder();
		order.setBusinessUnitID(1);
		order.setCustomer(new Customer(8814));
		order.setDeliveryDate(MONDAY);
		order.setReference("WO-8814");
		order = mgr.createWebOrder(order);
		// The created order must be the one found again by customer and delivery date.
		assertEquals(order.getID(), mgr.getWebOrderIDForDeliveryDate(8814, -1, MONDAY.getTime()));

		// One line comes back per product-list row of the point, and the helper made one.
		ArrayList<WebOrderLine> lines = mgr.getAllWebOrdersLinesForDistributionPoint(8814, 8814, order.getID(), null, MONDAY.getTime(), -1, 1,
				true, true);
		assertEquals(1, lines.size());
		// The quantity, owning order and web user are set on the line before updateWebOrdersByDate
		// saves it.
		lines.get(0).setQuantity(5);
		lines.get(0).setWebOrder(order);
		lines.get(0).setWebUser(new obvatia.bl.customer.WEBUser(8814));
		mgr.updateWebOrdersByDate(lines);
		ArrayList<WebOrder> toProcess = new ArrayList<>();
		toProcess.add(new WebOrder(order.getID()));
		// processWebOrders returns the orders it processed; equality with the input list means the
		// only order went through.
		assertEquals(toProcess, mgr.processWebOrders(8814, -1, toProcess));
		// The quantity of 5 becomes a delivery variation under the order's reference.
		assertEquals(new BigDecimal(5), column("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 8814 and REFERENCE = 'WO-8814'").get(0));

		// Revocation returns an empty list; afterwards the point has no variation rows left, and
		// the order status is back at 1.
		assertTrue(mgr.revokeConfirmationPerWebOrders(toProcess, -1).isEmpty());
		assertTrue(column("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 8814").isEmpty());
		assertEquals(new BigDecimal(1), column("select STATUS from WEBORDER where WEBORDER_ID = ?", order.getID()).get(0));
	}

	@Test
	void bagTagCountBooksItsDifferenceToTheCirculatingInventoryWithTheRealReason() throws Exception {
		customerCountedOnMonday(8815);
		// A rental quantity of 10 is on record for the product-list row before the count day.
		sql("insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) "
				+ "values (8815, 8815, ?, 10)", Date.valueOf("2029-12-01"));
		CustomerInventoryCount cic = new CustomerInventoryCount();
		cic.setProduct(new Product(8815));
		cic.setSizeDefinition(new SizeDefinition(1));
		cic.setFinishingMethod(new FinishingMethod(1));
		cic.setQuantity(7);
		ArrayList<CustomerInventoryCount> counts = new ArrayList<>();
		counts.add(cic);
		// The count is stored first, so its day becomes the newest of the customer's last bag-tag
		// dates.
		mgr.saveCustomerInventoryCount(8815, MONDAY.getTime(), counts);
		assertEquals(MONDAY.getTime(), (long) mgr.getLast6BagTagsDatesForCustomer(8815, MONDAY.getTime()).get(0));

		// Worked case: a count of 7 against a rental quantity of 10 books a variation of -3 under
		// the given reference and reason code. The count row is then marked processed with Y.
		mgr.processCustomerInventoryCount(null, 8815, counts, false, true, null, new ReasonCode(8815), "BT-8815", null);

		assertEquals(new BigDecimal(-3), column("select AMOUNT from DELIVERYVARIATIONS where REFERENCE = 'BT-8815' and ADJUSTMENTREASON_ID = 8815").get(0));
		assertEquals("Y", column("select PROCESSED from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?", cic.getID()).get(0));
	}

	@Test
	void handHeldExportWritesTheCountListAndPlantProcess14BooksTheReturnedCounts() throws Exception {
		customerCountedOnMonday(8816);
		// Exporting the MON schedule writes a count list under the log folder; its first line ends
		// in the norm stock of 10.
		mgr.exportStockCountScheduleToEasyMobiDik(null, 8816, "MON", "MON", MONDAY.getTime());
		File export = new File(ABSFolders.getInstance().getLogFolder(), "easymobidik/ORDERS_8816_20300107.txt");
		assertEquals("8816;2030-01-07;8816;1;1;10", Files.readAllLines(export.toPath(), StandardCharsets.UTF_8).get(0));

		// A return file with one full line and one short line is placed under the log folder for
		// plant process 14 to read.
		File counts = new File(ABSFolders.getInstance().getLogFolder(), "hht/COUNT_8816.txt");
		counts.getParentFile().mkdirs();
		Files.write(counts.toPath(), "8816;2030-01-07;8816;1;1;3\n8816;2030-01-07;x\n".getBytes(StandardCharsets.UTF_8));
		// The assert requires startNowAndWait to return 2 for this run.
		assertEquals(2, PlantProcessRun.startNowAndWait(8816, 14));

		// The counted 3 lands on an internet order line at status 2, next to norm stock 10 and
		// schedule 8816.
		assertEquals("3 10 8816", column("select IOL.QUANTITY || ' ' || IOL.NORMSTOCKAMOUNT || ' ' || IO.STOCKCOUNTSCHEDULE_ID from INTERNETORDERLINE IOL "
				+ "join INTERNETORDER IO on IO.INTERNETORDER_ID = IOL.INTERNETORDER_ID where IO.DISTRIBUTIONPOINT_ID = 8816 and IO.STATUS = 2").get(0));
		// The run must leave COUNT_8816.done beside the input file; the assert fails if it is
		// missing, and the same call deletes it.
		assertTrue(new File(counts.getParentFile(), "COUNT_8816.done").delete());
		export.delete();
	}

	@Test
	void anUnknownCountOrderIsRefused() {
		// No row is inserted for count order 8899, and the lookup is expected to throw
		// ServerArchipelException.
		assertThrows(ServerArchipelException.class, () -> mgr.getStockCountOrderDetails(8899));
	}
}
