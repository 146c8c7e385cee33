/*
 * Checks the CRM customer-interface staging rows: they are created, listed by plant number 01,
 * renamed through store, and given a bill-to number only when the delivery-to number matches
 * exactly one row. Before each test the server session is given the first business unit of plant
 * 01 and the server transaction is taken. Afterwards the unit is cleared and the transaction
 * released.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The CRM interface staging rows: created, listed per plant, bill-to number set only on a single match. */
class PDCustomerInterfaceTest {

	private IPDCustomerInterface pdCustomerInterface;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdCustomerInterface = Main.applicationContext.getBean(IPDCustomerInterface.class);
		trans = TransactionManager.getInstance().getServerTransaction();
		// The business unit is set on the shared server session, so unbind must clear it again to
		// keep other tests from running under plant 01.
		AppServer.getInstance().getServerSession()
				.setBusinessUnit(Main.applicationContext.getBean(IPDBusinessUnit.class).getMinBusinessUnitForPlantCode(trans, "01"));
	}

	@AfterEach
	void unbind() {
		AppServer.getInstance().getServerSession().setBusinessUnit(null);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Creates a staging row for plant 01 whose name includes the delivery-to number, so rows made
	 * by the test are easy to tell apart.
	 */
	private long create(String deliveryToNumber) throws Exception {
		CustomerInterface row = new CustomerInterface();
		row.setPlantNumber("01");
		row.setCustomerName("CRM customer " + deliveryToNumber);
		row.setAbsDelToCustNr(deliveryToNumber);
		return pdCustomerInterface.create(trans, row);
	}

	/**
	 * Lists the rows for plant number 01 and picks the one with the given id. If that row is not
	 * listed, get() throws NoSuchElementException and the test fails there.
	 */
	private CustomerInterface listed(long id) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plantNumber", 1, "01", 9);
		ArrayList<CustomerInterface> rows = pdCustomerInterface.getCollection(trans, sc);
		return rows.stream().filter(r -> r.getID() == id).findFirst().get();
	}

	@Test
	void createdRowIsListedAndGetsTheBillToNumberOnlyWhenItIsTheOnlyMatch() throws Exception {
		long id = create("9401");
		CustomerInterface row = listed(id);
		assertEquals("CRM customer 9401", row.getCustomerName());
		assertEquals("9401", row.getAbsDelToCustNr());
		assertNull(row.getChain());
		row.setCustomerName("CRM renamed");
		pdCustomerInterface.store(trans, row);
		assertEquals("CRM renamed", listed(id).getCustomerName());

		// Delivery-to number 9401 matches a single row, so the call returns 1 and sets bill-to
		// number 9402 on it.
		assertEquals(1, pdCustomerInterface.updateBillCust(trans, 9401, 9402));
		assertEquals(9402, listed(id).getAbsBillToCustNr());
		// No row has delivery-to number 9409, which gives -1.
		assertEquals(-1, pdCustomerInterface.updateBillCust(trans, 9409, 9402));

		create("9401");
		// A second row now also has delivery-to number 9401. With two matches the call returns 0
		// and sets nothing, so the first row keeps 9402 instead of 9403.
		assertEquals(0, pdCustomerInterface.updateBillCust(trans, 9401, 9403));
		assertEquals(9402, listed(id).getAbsBillToCustNr());
	}
}
