/*
 * Tests the performance listing of unique bundles: for one customer it returns that customer's
 * bundles ordered by code, with the customer number and the product code filled in. The test seeds
 * a customer, a product and three bundles, one of which belongs to another customer. It then reads
 * them back through getCollectionPerf within the server transaction bound before the test.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The unique bundles list of the client's bundle dialog. */
class PDUniqueBundleTest {

	/**
	 * Taken in bind and released in unbind; the bean itself is fetched inside the test.
	 */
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
	void bundlesOfACustomerComeWithItsNumberAndTheProductCode() throws Exception {
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (5301, 53010, 'Bundles')");
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE) values (5302, 'P5302')");
		// The two bundles of customer 5301 are inserted in reverse code order, and bundle 5313
		// belongs to customer 5399, so it must be left out.
		sql(trans, "insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, CODE, CUSTOMER_ID, PRODUCT_ID, QUANTITY) values (5311, 'B2', 5301, 5302, 10)");
		sql(trans, "insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, CODE, CUSTOMER_ID, PRODUCT_ID, QUANTITY) values (5312, 'B1', 5301, 5302, 5)");
		sql(trans, "insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, CODE, CUSTOMER_ID, PRODUCT_ID, QUANTITY) values (5313, 'B3', 5399, 5302, 5)");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer", 5301);

		List<UniqueBundle> bundles = Main.applicationContext.getBean(IPDUniqueBundle.class).getCollectionPerf(trans, sc);

		// B1 comes first although it was inserted second, so the list is ordered by code.
		assertEquals(List.of("B1", "B2"), bundles.stream().map(UniqueBundle::getCode).toList());
		// The first element is B1, so its quantity is 5, and the customer number and product code
		// come from the joined rows.
		assertEquals(53010, bundles.get(0).getCustomer().getNumber());
		assertEquals("P5302", bundles.get(0).getProduct().getCode());
		assertEquals(5, bundles.get(0).getQuantity());
	}
}
