/*
 * Checks that a customer's business units for a product are found by following product to product
 * group to activity to the customer's activity row. It also checks that activities listed per
 * invoicing unit carry their cut-off date. All rows are inserted in the server transaction, which
 * is taken before the test and released after it.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerActivities;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A customer's activities give the business units of a product through its product group. */
class PDCustomerActivitiesTest {

	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void productGetsTheBusinessUnitsOfItsActivityAndInvoicedActivitiesCarryTheirCutOffDate() throws Exception {
		IPDCustomerActivities pd = Main.applicationContext.getBean(IPDCustomerActivities.class);
		// Chain used below: product 97962 belongs to group 97960, whose activity 97961 is set for
		// customer 97964. That customer activity has process BU 11, internal processing BU 12 and
		// invoice BU 13.
		sql(trans, "insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (97960, 'AG1', 97961)");
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (97962, 'AP1', 97960)");
		sql(trans, "insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, "
				+ "INTERNALPROCESSINGBU_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE) values (97963, 97964, 97961, 11, 12, 13, DATE '2030-01-31')");

		assertEquals(11, pd.getProcessBUForProduct(trans, 97964, 97962));
		assertEquals(12, pd.getInternalBUForProduct(trans, 97964, 97962, 11).getID());
		// The internal BU is only given when the process BU passed in matches the row's, here 11.
		// Asking with 99 gives null.
		assertNull(pd.getInternalBUForProduct(trans, 97964, 97962, 99));
		assertEquals(13, pd.getInvoiceBUForProduct(trans, 97964, 97962));
		// Customer 97965 has no activity rows, so the process BU look-up answers -1.
		assertEquals(-1, pd.getProcessBUForProduct(trans, 97965, 97962));
		ArrayList activities = pd.getAllActivitiesInvoicedByBU(trans, 97964, 13);
		assertEquals(Date.valueOf("2030-01-31"), ((CustomerActivities) activities.get(0)).getCutOffDate());
		// BU 11 is the customer's process unit, not its invoice unit, so listing activities
		// invoiced by it gives none.
		assertEquals(0, pd.getAllActivitiesInvoicedByBU(trans, 97964, 11).size());
	}
}
