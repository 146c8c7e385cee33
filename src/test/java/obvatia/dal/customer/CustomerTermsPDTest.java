/*
 * Reads customer billing info, payment terms, contracts and non-business days through their DAOs.
 * The rows are inserted through one server transaction, taken in bind and released in unbind. Each
 * test fetches its own DAO beans, so the tests share only the session and transaction setup.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Billing info, payment terms, contracts and non-business days that the billing and work-order jobs read. */
class CustomerTermsPDTest {

	/**
	 * Passed to every insert and DAO call, so the DAOs see rows inserted earlier in the same test.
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
	void billingInfoWithItsPaymentTermsAndStatementCutOffDate() throws Exception {
		IPDCustomerBillingInfo pdBillingInfo = Main.applicationContext.getBean(IPDCustomerBillingInfo.class);
		IPDPaymentTerms pdPaymentTerms = Main.applicationContext.getBean(IPDPaymentTerms.class);
		sql(trans, "insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (97900, 'N30', 30)");
		sql(trans, "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID) values (97901, 97900)");
		assertTrue(pdBillingInfo.existsCBIForCustomer(trans, 97901));
		// Customer 97902 has no billing info row, so the check is false.
		assertFalse(pdBillingInfo.existsCBIForCustomer(trans, 97902));

		pdBillingInfo.updateStatementCutOffDate(trans, 97901, Date.valueOf("2030-01-31"));
		CustomerBillingInfo info = new CustomerBillingInfo(97901);
		// loadInfo fills in the object whose ID is set, reading back the cut-off date written just
		// before.
		pdBillingInfo.loadInfo(trans, info);
		assertEquals(Date.valueOf("2030-01-31"), info.getStatementCutOffDate());
		PaymentTerms terms = info.getPaymentTerms();
		// The terms taken from the billing info get their own loadInfo call before their net
		// payment days are read.
		pdPaymentTerms.loadInfo(trans, terms);
		assertEquals(30, terms.getNetPaymentDays());
	}

	@Test
	void contractsAreActiveBetweenTheirDatesAndOnlyMarkedOnesHaveAnAnniversaryPriceUpdate() throws Exception {
		IPDContractCustomer pdContractCustomer = Main.applicationContext.getBean(IPDContractCustomer.class);
		IPDContractsPerCustomer pdContractsPerCustomer = Main.applicationContext.getBean(IPDContractsPerCustomer.class);
		sql(trans, "insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CUSTOMER_ID, CODE, STARTDATE, ENDDATE) values (97903, 97904, 'MA1', DATE '2030-01-01', DATE '2030-12-31')");
		sql(trans, "insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, CODE, ANIVERSARYPRICE, DATEACTIVE) values (97905, 97904, 'C1', 'N', DATE '2030-01-01')");
		assertEquals("MA1", pdContractCustomer.getActiveContractCustomer(trans, 97904, Date.valueOf("2030-06-01")).getCode());
		// The contract customer runs for one year, so a date inside that year finds it and the day
		// after its end date finds nothing.
		assertNull(pdContractCustomer.getActiveContractCustomer(trans, 97904, Date.valueOf("2031-01-01")));
		assertEquals("C1", pdContractsPerCustomer.getActiveContract(trans, 97904, Date.valueOf("2030-06-01")).getCode());
		// C1 is stored with ANIVERSARYPRICE N, so although it is the active contract there is no
		// anniversary price.
		assertFalse(pdContractsPerCustomer.hasAniversaryPrice(trans, 97904, Date.valueOf("2030-06-01")));
	}

	@Test
	void nonBusinessDaysLengthenThePeriodUntilItHoldsNoneMore() throws Exception {
		IPDNonBusinessDay pd = Main.applicationContext.getBean(IPDNonBusinessDay.class);
		sql(trans, "insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, STOCKROOM_ID, NONBUSINESSDATE) values (97906, 97907, DATE '2030-01-03')");
		sql(trans, "insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, STOCKROOM_ID, NONBUSINESSDATE) values (97908, 97907, DATE '2030-01-04')");
		sql(trans, "insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, STOCKROOM_ID, NONBUSINESSDATE) values (97909, 97907, DATE '2030-01-10')");
		// A 3-day period from day 1 covers the closed day 3, so it grows by one to day 4, which is
		// also closed, and then to day 5, which is open. That makes 2 added days, and day 10 stays
		// outside.
		assertEquals(2, pd.addNonBusinessDaysForStockroom(trans, 3, 97907, Date.valueOf("2030-01-01")));
		// The rows are stored under STOCKROOM_ID, and passing the same ID as processing business
		// unit adds no days.
		assertEquals(0, pd.addNonBusinessDaysForProcessingBU(trans, 3, 97907, Date.valueOf("2030-01-01")));
	}
}
