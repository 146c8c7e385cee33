/*
 * Drives AllocationProcessor against rows inserted straight into the test database, then reads the
 * resulting rows back with SQL. Each test builds its own customer from a separate id base through
 * customerWithTwoPoints, so the tests' rows do not overlap. bind and unbind wrap every test in the
 * server session with business unit 1 and one server transaction. Tests commit that transaction
 * before they query. The cases cover a PDA reallocation, a web reallocation, creating and updating
 * an allocation status, and a web reallocation that meets a status held by another web user.
 */
package obvatia.bl.delivery;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.la.LACountTransactionDTO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Allocation of count transactions between the consumption points of a customer, run on the
 * AllocationProcessor as the Linen Assistant service builds it for its session.
 */
class AllocationProcessorTest {

	/**
	 * Delivery day passed to the processor, and also the key that delivered() uses to read
	 * DELIVERYHISTORY, so both sides must agree on it.
	 */
	private static final Date DAY = Date.valueOf("2030-01-08");

	/**
	 * Server transaction fetched in bind and released in unbind; tests commit it before reading
	 * results with column().
	 */
	private Transaction trans;
	private AllocationProcessor processor;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
		// Business unit 1 is loaded and set on the server session before the processor is created
		// with that session.
		BusinessUnit bu = new BusinessUnit(1);
		Main.applicationContext.getBean(IPDBusinessUnit.class).loadInfo(trans, bu);
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
		processor = new AllocationProcessor(AppServer.getInstance().getServerSession());
	}

	@AfterEach
	void unbind() {
		// Undoes bind in reverse order: the business unit is cleared so later tests on the same
		// server session do not inherit unit 1, then the transaction is released and the session
		// unbound.
		AppServer.getInstance().getServerSession().setBusinessUnit(null);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Customer base with consumption points base (to, department base) and base + 1 (from,
	 * department base + 1): the source row is found by department. Product base.
	 */
	private static void customerWithTwoPoints(long base) throws Exception {
		// Parents are inserted before the rows that name them: customer, the two departments,
		// their points, then the product and the customer product list with size definition 1 and
		// finishing method 1. The web user row reuses base as its id.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Allocation', 1)", base, base);
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (?, ?, 1)", base, base);
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (?, ?, 2)", base + 1, base);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (?, ?, 1)", base, base);
		// Both points carry number 1, so they differ only by their departments, base and base + 1.
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (?, ?, 1)", base + 1, base + 1);
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (?, ?)", base, "A" + base);
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (?, ?, ?, 1, 1)", base, base, base);
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME) values (?, 'counter')", base);
	}

	/**
	 * Returns the first AMOUNTDELIVERED for the point on DAY; get(0) throws when no delivery
	 * history row was written, which fails the test.
	 */
	private static Object delivered(long distributionPointID) throws Exception {
		return column("select AMOUNTDELIVERED from DELIVERYHISTORY where DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ?", distributionPointID, DAY)
				.get(0);
	}

	@Test
	void pdaReallocationRecordsTheTransactionAndMovesTheQuantityBetweenThePoints() throws Exception {
		customerWithTwoPoints(8831);
		LACountTransactionDTO ct = new LACountTransactionDTO();
		ct.setCustomerID(8831);
		ct.setConsumptionPointID(8831);
		ct.setFromConsumptionPointID(8832);
		ct.setReplenishmentSchedule(-1);
		ct.setRequestedDelDate(DAY.getTime());
		ct.setProductID(8831);
		ct.setStandardDelQty(3);
		ct.setNormStockQty(10);
		// Worked case: 5 is entered for a move from point 8832 to 8831. The asserts below expect
		// +5 delivered at 8831, -5 at 8832, and a type 1 allocation transaction with STOCKED 5.
		ct.setEnteredQuantity(5);

		processor.processReallocatePDA(trans, ct, 8831);
		trans.commit();

		assertEquals(new BigDecimal(5), column("select STOCKED from ALLOCATIONTRANSACTION where DISTRIBUTIONPOINT_ID = 8831 and TRANSACTIONTYPE = 1")
				.get(0));
		assertEquals(new BigDecimal(5), delivered(8831));
		assertEquals(new BigDecimal(-5), delivered(8832));
		// The PDA path leaves the status at 1, while the web path in the next test is expected to
		// give 2.
		assertEquals(new BigDecimal(1), column("select STATUS from ALLOCATIONSTATUS where DISTRIBUTIONPOINT_ID = 8831").get(0));
	}

	@Test
	void webReallocationOfEveryStockedLineMarksTheConsumptionPointCounted() throws Exception {
		customerWithTwoPoints(8833);
		AllocationTransaction at = new AllocationTransaction();
		at.setAllocationDate(DAY);
		at.setProduct(new ProductLink(8833));
		at.setSizeDefinitionLink(new SizeDefinitionLink(1));
		at.setFinishingMethod(new FinishingMethod(1));
		at.setParLevel(3);
		at.setOnHand(10);
		// Stocked 4 is the quantity the test expects delivered at point 8833 after the web
		// reallocation.
		at.setStocked(4);
		ArrayList<AllocationTransaction> lines = new ArrayList<>();
		lines.add(at);

		// The list holds the point's only product-list line, so every stocked line is reallocated;
		// the test name ties that case to status 2.
		processor.processReallocateWeb(trans, lines, -1, DAY, 8833, 8834, 8833, 8833);
		trans.commit();

		assertEquals(new BigDecimal(2), column("select STATUS from ALLOCATIONSTATUS where DISTRIBUTIONPOINT_ID = 8833").get(0));
		assertEquals(new BigDecimal(1), column("select ORIGIN from ALLOCATIONTRANSACTION where DISTRIBUTIONPOINT_ID = 8833").get(0));
		assertEquals(new BigDecimal(4), delivered(8833));
	}

	@Test
	void allocationStatusIsCreatedOnceAndThenUpdated() throws Exception {
		customerWithTwoPoints(8835);
		AllocationStatus created = processor.findAndCreateAllocationStatus(trans, 8835, DAY, -1, 8835, 1, 2);
		// The second call with the same arguments must return the row made by the first, not a new
		// one, so the ids are compared.
		AllocationStatus found = processor.findAndCreateAllocationStatus(trans, 8835, DAY, -1, 8835, 1, 2);
		assertEquals(created.getID(), found.getID());

		// The commit comes only after the update, so the read-back sees status 2 on the row
		// created above.
		processor.updateAllocationStatus(trans, found.getID(), 2, 8835);
		trans.commit();

		assertEquals(new BigDecimal(2), column("select STATUS from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?", created.getID()).get(0));
	}
	@Test
	void webReallocationLeavesACountedStatusOfAnotherUserAsItIs() throws Exception {
		customerWithTwoPoints(8837);
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME) values (8839, 'other')");
		// The status row is created for web user 8839 before the reallocation runs for user 8837.
		AllocationStatus counted = processor.findAndCreateAllocationStatus(trans, 8839, DAY, -1, 8837, 2, 1);
		AllocationTransaction at = new AllocationTransaction();
		at.setAllocationDate(DAY);
		at.setProduct(new ProductLink(8837));
		at.setSizeDefinitionLink(new SizeDefinitionLink(1));
		at.setFinishingMethod(new FinishingMethod(1));
		at.setParLevel(3);
		at.setOnHand(10);
		at.setEmergency(2);
		ArrayList<AllocationTransaction> lines = new ArrayList<>();
		lines.add(at);

		processor.processReallocateWeb(trans, lines, -1, DAY, 8837, 8838, 8837, 8837);
		trans.commit();

		// Both STATUS and the owning web user are checked: a reallocation by another user must
		// neither change the status nor take over the row.
		assertEquals(new BigDecimal(2), column("select STATUS from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?", counted.getID()).get(0));
		assertEquals(new BigDecimal(8839), column("select WEBUSER_ID from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?", counted.getID()).get(0));
	}
}
