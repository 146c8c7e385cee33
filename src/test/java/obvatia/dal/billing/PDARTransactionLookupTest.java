/*
 * Checks two lookups of the AR transaction DAO: finding an invoice by number for a remittance, and
 * finding the driver of a route. bind takes the DAO bean and a server transaction. The insert
 * helper, the inserts and the DAO calls all pass that one transaction, so the lookups see the rows
 * the test just inserted without a commit. unbind releases the transaction before dropping the
 * session.
 */
package obvatia.dal.billing;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The remittance and driver lookups of AR transactions. */
class PDARTransactionLookupTest {

	private IPDARTransaction pdARTransaction;
	/**
	 * Shared by every insert and lookup in a test; taken in bind and released in unbind.
	 */
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdARTransaction = Main.applicationContext.getBean(IPDARTransaction.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Inserts an invoice header with a pay-this amount of 100, billed to the given customer, plus
	 * the extra-info row that shares its ID.
	 */
	private void invoice(long id, long invoiceNumber, long customerID) throws Exception {
		sql(trans, "insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT)"
				+ " values (?, ?, 1, ?, 100)", id, invoiceNumber, customerID);
		sql(trans, "insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID) values (?)", id);
	}

	@Test
	void remittanceFindsTheOpenDebitsRemainderOrAPaidInvoice() throws Exception {
		sql(trans, "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (65101, 'EUR', 2, 2)");
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CURRENCY_ID) values (65101, 65101, 'Remitter', 'Y', 65101)");
		sql(trans, "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID) values (65101)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (65102, 'FC', 'D', 2)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (65103, 'INV', 'D', 1)");
		invoice(65104, 651041, 65101);
		invoice(65105, 651051, 65101);
		// Only the first invoice gets an open debit: 100, with 30 already applied. The second
		// invoice has no AR transaction behind it.
		sql(trans, "insert into ARTRANSACTION (ARTRANSACTION_ID, INVOICEHEADER_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT,"
				+ " TOTALAPPLIEDAMOUNT, ISOPEN_YN) values (65106, 65104, 65103, 'D', 100, 30, 'Y')");

		// The open debit comes back with the remainder as the amount to pay: 100 minus 30 applied
		// gives 70. Its debtor is the bill-to customer 65101.
		ARTransaction open = pdARTransaction.getInvoiceHeaderFromARTransactionForRemittance(trans, 651041, 1, 1, false, 1);
		assertEquals(65106, open.getID());
		assertEquals(70.0, open.getInvoiceHeader().getPayThisAmount());
		assertFalse(open.getInvoiceHeader().isAlreadyPaid());
		assertEquals(65101, open.getInvoiceHeader().getDebtor().getNumber());

		// With no AR transaction behind the invoice, the result has ID 0 and its header is marked
		// as already paid.
		ARTransaction paid = pdARTransaction.getInvoiceHeaderFromARTransactionForRemittance(trans, 651051, 1, 1, false, 1);
		assertEquals(0, paid.getID());
		assertTrue(paid.getInvoiceHeader().isAlreadyPaid());
	}

	@Test
	void commissionDriverIsFoundOnlyOnACommissionPayableRouteActiveOnTheDate() throws Exception {
		// Route 65111 pays commission to its driver and route 65112 does not. Only the first route
		// has a stop, for customer 65116.
		sql(trans, "insert into ROUTE (ROUTE_ID, DRIVER_ID, COMMISSIONPAYABLEDRIVER) values (65111, 65119, 'Y')");
		sql(trans, "insert into ROUTE (ROUTE_ID, DRIVER_ID, COMMISSIONPAYABLEDRIVER) values (65112, 65118, 'N')");
		sql(trans, "insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, ROUTE_ID) values (65113, 1, 65111)");
		sql(trans, "insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, ROUTE_ID) values (65114, 1, 65112)");
		sql(trans, "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE)"
				+ " values (65115, 65111, 65116, DATE '2026-01-01', DATE '2026-07-01')");

		assertEquals(65119, pdARTransaction.getDriverForInvoiceHeaderRoute(trans, 65111));
		// The header lookup gives -1 for the route whose commission flag is N, even though that
		// route has a driver.
		assertEquals(-1, pdARTransaction.getDriverForInvoiceHeaderRoute(trans, 65112));
		// The stop is looked up by customer and date. A date between its active and inactive dates
		// finds driver 65119, while the inactive date itself gives -1, so that end of the range is
		// excluded.
		assertEquals(65119, pdARTransaction.getDriverForRoute(trans, 65116, Date.valueOf("2026-03-01")));
		assertEquals(-1, pdARTransaction.getDriverForRoute(trans, 65116, Date.valueOf("2026-07-01")));
	}
}
