/*
 * Tests, on the server database, that a web-user/customer link made through the IPDWEBUserCustomer
 * bean is listed for that web user, and that department rows tied to the link decide whether the
 * user is restricted for a customer. The test runs on one server transaction. bind opens it after
 * the session is bound, and unbind releases it before the session is unbound.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Customers of a web user and the departments that restrict them. */
class PDWEBUserCustomerTest {

	/**
	 * Server transaction shared by the test method; it is replaced before each test and released
	 * after it.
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
	void webUserCustomerIsListedForTheLinenAssistantAndRestrictedByItsDepartments() throws Exception {
		IPDWEBUserCustomer pd = Main.applicationContext.getBean(IPDWEBUserCustomer.class);
		WEBUserCustomer link = new WEBUserCustomer();
		link.setWebUserID(9890);
		link.setCustomer(new Customer(9891));
		// The returned id is the link's key, and the WEBUSERDEPARTMENT row inserted below points
		// at it through WEBUSERCUSTOMER_ID.
		long id = pd.create(trans, link);

		assertEquals(9891, pd.getWebUserCustomersForLA(trans, 9890).get(0).getCustomerID());
		assertFalse(pd.hasWEBUserDepartments(trans, 9890, 9891));
		sql(trans, "insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (?, 9892)", id);
		assertTrue(pd.hasWEBUserDepartments(trans, 9890, 9891));
		// Web user 9890 has no link to customer 9893, so the department row on the 9891 link
		// doesn't count for it.
		assertFalse(pd.hasWEBUserDepartments(trans, 9890, 9893));
		// Deleting by link id clears every department row of that link, so the check for customer
		// 9891 goes back to false.
		pd.removeAllDepartments(trans, id);
		assertFalse(pd.hasWEBUserDepartments(trans, 9890, 9891));
	}
}
