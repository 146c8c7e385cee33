/*
 * Tests the SQL that PDCustomer.getCollection builds from SelectionCriteria conditions. Setup
 * binds the session, looks up the PDCustomer bean and takes one server transaction, which teardown
 * releases before unbinding. All seed rows go in through that transaction, and the searches run on
 * it, so they see those rows. Each search narrows by a search-name prefix unique to its test, then
 * adds one or two filter conditions, and the customers returned show what the generated SQL lets
 * through.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.PDCustomer;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Customer search built by CustomerPDHelper: a search-name condition, alone and with "inactive". */
class CustomerPDHelperTest {

	/**
	 * Both fields are set in setup and shared by the helpers and tests. They are valid only
	 * between setup and teardown.
	 */
	private PDCustomer pdCustomer;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdCustomer = Main.applicationContext.getBean(PDCustomer.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		// The transaction is released before unbinding, the reverse of the order in setup.
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	private ArrayList<Customer> search(boolean inactive) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		// The prefix CPDH matches both seeded search names, so only the second condition can tell
		// the two customers apart.
		sc.addCondition("searchname", 8, "CPDH", 9);
		if (inactive) {
			sc.addCondition("inactive", 1, "Y", 9);
		}
		return pdCustomer.getCollection(trans, sc);
	}

	@Test
	void searchNameConditionFindsCustomersAndInactiveKeepsOnlyTheInactiveOne() throws Exception {
		sql(trans, "insert into ADDRESS (ADDRESS_ID) values (9901)");
		sql(trans, "insert into CURRENCY (CURRENCY_ID, CODE) values (9904, 'CPD')");
		String insert = "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, DATEACTIVE, DATEINACTIVE, "
				+ "VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (?, ?, ?, ?, ?, DATE '2020-01-01', DATE '2099-12-31', 9901, ?, ?, 1, 9904)";
		// Each customer is its own debtor and master account. The two rows differ only in ACTIVE.
		sql(trans, insert, 9902, 99902, "Active one", "CPDH ACTIVE", "Y", 9902, 9902);
		sql(trans, insert, 9903, 99903, "Inactive one", "CPDH INACTIVE", "N", 9903, 9903);

		// Without the inactive condition both customers match, whatever their ACTIVE value.
		assertEquals(2, search(false).size());
		ArrayList<Customer> inactive = search(true);
		assertEquals(1, inactive.size());
		// The "inactive" condition with "Y" keeps only 9903, the row whose ACTIVE is 'N'.
		assertEquals(9903, inactive.get(0).getID());
	}

	/**
	 * This helper uses prefix CPDB and one or two long-valued conditions. A null field2 skips the
	 * second condition and ignores value2.
	 */
	private ArrayList<Customer> search(String field, long value, String field2, long value2) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("searchname", 8, "CPDB", 9);
		sc.addCondition(field, 1, Long.valueOf(value), 9);
		if (field2 != null) {
			sc.addCondition(field2, 1, Long.valueOf(value2), 9);
		}
		return pdCustomer.getCollection(trans, sc);
	}

	@Test
	void businessUnitFiltersCheckTheCustomersOwnActivitiesAndBindTheirValuesInTextOrder() throws Exception {
		sql(trans, "insert into ADDRESS (ADDRESS_ID) values (9911)");
		sql(trans, "insert into CURRENCY (CURRENCY_ID, CODE) values (9917, 'CPB')");
		String insert = "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, DATEACTIVE, DATEINACTIVE, "
				+ "VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (?, ?, ?, ?, 'Y', DATE '2020-01-01', "
				+ "DATE '2099-12-31', 9911, ?, ?, 1, 9917)";
		sql(trans, insert, 9912, 99912, "Debtor", "CPDB DEBTOR", 9912, 9912);
		// 9913 is billed through debtor 9912 and has no activities row of its own.
		sql(trans, insert, 9913, 99913, "Billed by debtor", "CPDB CHILD", 9912, 9913);
		// Only 9912 has a CUSTOMERACTIVITIES row, pointing to business unit 9915.
		sql(trans, "insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) "
				+ "values (9914, 9912, 9915, 9915)");
		// Only 9913 is in cluster 9916.
		sql(trans, "insert into CUSTOMERSPERCLUSTER (CLUSTER_ID, CUSTOMER_ID) values (9916, 9913)");

		// Both customers have default business unit 1, but 9912 is left out, and it differs from
		// 9913 in having an activities row. So the filter looks at the customer's own activities,
		// not at those of its debtor.
		ArrayList<Customer> noActivities = search("BUSSINESSUNIT_ID_AndNotCA", 1, null, 0);
		assertEquals(1, noActivities.size());
		assertEquals(9913, noActivities.get(0).getID());

		// Two values, 9916 and then 1, are bound for two conditions. 9913 has no activities row,
		// so it can only match through its default business unit, and the result holds only if
		// each value is bound to its own condition.
		ArrayList<Customer> inCluster = search("cluster_id", 9916, "EXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU", 1);
		assertEquals(1, inCluster.size());
		assertEquals(9913, inCluster.get(0).getID());
	}
}
