/*
 * Exercises the AR transaction DAO on open items: creating and loading, listing open debits by
 * debtor, delivery customer, card payment and aging criteria, unapplying one payment, reversing a
 * bounced payment with its fee, finding debits for a POS import, and splitting an amount over
 * ledger accounts. Each test inserts its reference rows through the shared server transaction and
 * builds unsaved transactions with arTransaction. It stores them with create, then checks the
 * result through the DAO or with SQL. bind puts business unit 1 on the server session, and unbind
 * clears it before releasing the transaction and the session.
 */
package obvatia.dal.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AR transactions: stored and listed as open items, and a payment's application undone. */
class PDARTransactionTest {

	private IPDARTransaction pdARTransaction;
	/**
	 * Passed to every insert and DAO call, so rows created in a test are visible to the DAO within
	 * that test.
	 */
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdARTransaction = Main.applicationContext.getBean(IPDARTransaction.class);
		trans = TransactionManager.getInstance().getServerTransaction();
		// Set here and set back to null in unbind, so one test's unit does not carry over to the
		// next through the server session that AppServer.getInstance() returns.
		AppServer.getInstance().getServerSession().setBusinessUnit(new BusinessUnit(1));
	}

	@AfterEach
	void unbind() {
		AppServer.getInstance().getServerSession().setBusinessUnit(null);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Creates a currency, a customer and a customer link that all share the given ID, so
	 * arTransaction can reuse that one number for each of them.
	 */
	private void customer(long id) throws Exception {
		sql(trans, "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (?, 'EUR', 2, 2)", id);
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CURRENCY_ID) values (?, ?, 'AR customer', 'Y', ?)", id, id, id);
		sql(trans, "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?, 'AR customer')", id, id, id);
	}

	/**
	 * Builds an unsaved open transaction of business unit 1, dated now. The customer ID doubles as
	 * bill-to link, currency and invoice number, which matches existing rows only because customer
	 * created them under that same ID.
	 */
	private ARTransaction arTransaction(long customerID, long typeID, String debitCredit, double amount) {
		ARTransaction ar = new ARTransaction();
		ar.setBusinessUnit(new BusinessUnit(1));
		ar.setBillToCustomerLinK(new CustomerLink(customerID));
		ar.setArtransactionDate(new Date(System.currentTimeMillis()));
		ar.setDebitCredit(debitCredit);
		ar.setARTransactionType(new ARTransactionType(typeID));
		ar.setCurrency(new Currency(customerID));
		ar.setAmount(amount);
		ar.setInvoiceNumber(customerID);
		ar.setIsOpen_YN(true);
		ar.setOriginalArtransaction(-1);
		return ar;
	}

	@Test
	void createdInvoiceLoadsBackAndIsListedAsOpenDebitWithItsPaidAmount() throws Exception {
		customer(64961);
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64962, 'INV', 'D', 1)");
		long id = pdARTransaction.create(trans, arTransaction(64961, 64962, "D", 120.5));

		ARTransaction loaded = new ARTransaction(id);
		pdARTransaction.load(trans, loaded);
		assertEquals(120.5, loaded.getAmount());
		assertEquals("INV", loaded.getARTransactionType().getCode());
		assertEquals(1, loaded.getProcessBusinessUnit().getID());

		// The list is raw, so each element is cast to read its ID. Exactly the one created debit
		// must be listed.
		ArrayList open = pdARTransaction.getOpenDebitARTransactions(trans, 64961, 1, false, false, false);
		assertEquals(List.of(id), open.stream().map(a -> ((ARTransaction) a).getID()).toList());
	}

	@Test
	void unapplyingTheSelectedPaymentUndoesItsCashApplicationOnly() throws Exception {
		customer(64971);
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64972, 'INV', 'D', 1)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64973, 'PAY', 'C', 1)");
		// One debit of 100 is paid by two credits of 60 and 40, and each credit gets its own
		// applied cash application row.
		long debit = pdARTransaction.create(trans, arTransaction(64971, 64972, "D", 100));
		long payment1 = pdARTransaction.create(trans, arTransaction(64971, 64973, "C", 60));
		long payment2 = pdARTransaction.create(trans, arTransaction(64971, 64973, "C", 40));
		String apply = "insert into CASHAPPLICATION (CASHAPPLICATION_ID, DEBITARTRANSACTION_ID, CREDITARTRANSACTION_ID, AMOUNT, "
				+ "APPLYDATE, UNAPPLIED_YN) values (?, ?, ?, ?, CURRENT_DATE, 'N')";
		sql(trans, apply, 64974, debit, payment1, 60);
		sql(trans, apply, 64975, debit, payment2, 40);

		// Only the application between the debit and payment1 is to be flagged unapplied; the one
		// for payment2 keeps N.
		pdARTransaction.unapplySelectedPayment(trans, debit, payment1, null, -1);
		// Committed before the check because column is given no transaction to read through.
		trans.commit();

		assertEquals(List.of("Y", "N"), column("select UNAPPLIED_YN from CASHAPPLICATION where CASHAPPLICATION_ID in (64974, 64975) "
				+ "order by CASHAPPLICATION_ID"));
	}

	@Test
	void reversedPaymentIsNeutralizedByADebitAndChargedTheNsfFee() throws Exception {
		customer(64851);
		BusinessUnit bu = new BusinessUnit(1);
		// The session unit here carries plant 1, the same plant the NSFFEE setting below is stored
		// under.
		bu.setPlant(new Plant(1));
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
		sql(trans, "insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE, MAXVALUE) values (64852, 1, 'NSFFEE', '7.5', 'F', 0)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64853, 'INV', 'D', 1)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64854, 'PAY', 'C', 1)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64855, 'REV', 'D', 6)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER, USAGE) values (64856, 'NSF', 'D', 7, 5)");
		long debit = pdARTransaction.create(trans, arTransaction(64851, 64853, "D", 100));
		ARTransaction cheque = arTransaction(64851, 64854, "C", 60);
		cheque.setRemitIdentification("CHK9851");
		long payment = pdARTransaction.create(trans, cheque);
		sql(trans, "insert into CASHAPPLICATION (CASHAPPLICATION_ID, DEBITARTRANSACTION_ID, CREDITARTRANSACTION_ID, AMOUNT, APPLYDATE, "
				+ "UNAPPLIED_YN) values (64857, ?, ?, 60, CURRENT_DATE, 'N')", debit, payment);
		// reversePayment takes no transaction argument, so the rows are committed first. The
		// plant's settings list is then refreshed so that it holds the 7.5 fee inserted above.
		trans.commit();
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));

		// Reverses the 60 payment using the REV type 64855, with the remark bounced.
		pdARTransaction.reversePayment(payment, 64855, true, "bounced");

		// Expected rows are a REV debit of 60 that neutralizes the payment and an NSF debit of
		// 7.5, both carrying the remark. Sorting codes descending puts REV first. The replace
		// turns the cast's 60.0 into 60 and leaves 7.5 as it is.
		assertEquals(List.of("REV 60 bounced", "NSF 7.5 bounced"), column("select T.CODE || ' ' || cast(A.AMOUNT as double) || ' ' || A.REMARK "
				+ "from ARTRANSACTION A, ARTRANSACTIONTYPE T where T.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID "
				+ "and A.BILLTOCUSTOMER_LINK_ID = 64851 and T.CODE in ('REV', 'NSF') order by T.CODE desc")
				.stream().map(v -> v.toString().replace(".0 ", " ")).toList());
		// The payment's original application to the invoice is now unapplied, and a new
		// application ties the payment to the reversal debit and stays applied.
		assertEquals(List.of("invoice Y", "reversal N"), column("select case when DEBITARTRANSACTION_ID = ? then 'invoice' else 'reversal' end "
				+ "|| ' ' || UNAPPLIED_YN from CASHAPPLICATION where CREDITARTRANSACTION_ID = ? order by 1", debit, payment));
	}

	@Test
	void posImportFindsTheDebtorsInvoiceByNumberWithItsPlant() throws Exception {
		customer(64831);
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64832, 'INV', 'D', 1)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64833, 'OTH', 'D', 8)");
		long invoice = pdARTransaction.create(trans, arTransaction(64831, 64832, "D", 75));
		// A second debit of the same customer, with the OTH type, must not be found.
		pdARTransaction.create(trans, arTransaction(64831, 64833, "D", 5));

		// Called on the concrete bean. Only the INV debit is expected back, with its business
		// unit's plant filled in, whose code for unit 1 is 01.
		ArrayList found = Main.applicationContext.getBean(PDARTransaction.class).getDebitTransactionsForPosImport(trans, 64831, 64831, 64832, 64832);

		assertEquals(List.of(invoice), found.stream().map(a -> ((ARTransaction) a).getID()).toList());
		assertEquals("01", ((ARTransaction) found.get(0)).getBusinessUnit().getPlant().getCode());
	}

	@Test
	void ledgerSplitBooksEachTurnoverGroupsShareOnItsLedgerAccountsAndTheLastShareTakesTheRest() throws Exception {
		customer(64991);
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64992, 'INV', 'D', 1)");
		sql(trans, "insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (64993, 'WASH')");
		sql(trans, "insert into LEDGERACCTSPERTURNOVERGROUP (TURNOVERGROUP_ID, LEDGERACCOUNTS_ID, PERCENTAGE) values (64993, 64994, 33)");
		sql(trans, "insert into LEDGERACCTSPERTURNOVERGROUP (TURNOVERGROUP_ID, LEDGERACCOUNTS_ID, PERCENTAGE) values (64993, 64995, 67)");
		// A debit of 10.01 with one detail line of 10.01, on a turnover group that is split 33 and
		// 67 percent over two ledger accounts.
		long id = pdARTransaction.create(trans, arTransaction(64991, 64992, "D", 10.01));
		sql(trans, "insert into ARTRANSACTIONDETAIL (ARTRANSACTIONDETAIL_ID, ARTRANSACTION_ID, BUSINESSUNIT_ID, TURNOVERGROUP_ID, AMOUNT) "
				+ "values (64996, ?, 1, 64993, 10.01)", id);
		ARTransaction ar = new ARTransaction(id);
		pdARTransaction.load(trans, ar);
		// Two invoice decimals on the loaded currency give the rounding seen in the booked
		// amounts.
		ar.getCurrency().setInvoiceAmountDecimals(2);

		double booked = Main.applicationContext.getBean(PDARTransaction.class).processTransaction(trans, ar);

		assertEquals(10.01, booked, 0.000001);
		// 33 percent of 10.01 is 3.3033, booked as 3.3. The last account takes the rest, 10.01
		// minus 3.3 = 6.71, instead of its own 67 percent (6.7067), so the shares add up to the
		// full amount. These rows are not committed, so they are read through columnInTrans.
		assertEquals(List.of("64994 3.3", "64995 6.71"), columnInTrans(trans, "select LEDGERACCOUNT_ID || ' ' || cast(AMOUNT as double) "
				+ "from ARTRANSLEDGERACCOUNTS where ARTRANSACTION_ID = ? order by 1", id));
	}

	/**
	 * Runs a query on the connection of the given transaction and returns the first column of
	 * every row, in order. Parameters are bound by position, starting at 1, so rows not yet
	 * committed in that transaction are visible.
	 */
	private static List<Object> columnInTrans(Transaction trans, String query, Object... params) throws Exception {
		List<Object> values = new ArrayList<Object>();
		try (java.sql.PreparedStatement stmt = trans.getConnection().prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			try (java.sql.ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getObject(1));
				}
			}
		}
		return values;
	}

	@Test
	void openTransactionsOfADeliveryCustomerLeaveOutThoseOfTheDebtorsOtherCustomers() throws Exception {
		customer(64751);
		customer(64752);
		customer(64753);
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64754, 'INV', 'D', 1)");
		ARTransaction first = arTransaction(64751, 64754, "D", 30);
		first.setDelToCustomerLink(new CustomerLink(64752));
		long ofFirst = pdARTransaction.create(trans, first);
		ARTransaction second = arTransaction(64751, 64754, "D", 70);
		second.setDelToCustomerLink(new CustomerLink(64753));
		pdARTransaction.create(trans, second);

		// Both debits bill debtor 64751 but are delivered to different customers. Asking for
		// delivery customer 64752 must list only the first debit.
		ArrayList open = pdARTransaction.getAllOpenTransactions(trans, 64751, 64752, null, false);

		assertEquals(List.of(ofFirst), open.stream().map(a -> ((ARTransaction) a).getID()).toList());
	}

	@Test
	void debitsACardPaymentWasAppliedToCarryTheirInvoiceAndType() throws Exception {
		customer(64755);
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64756, 'INV', 'D', 1)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64757, 'CARD', 'C', 1)");
		ARTransaction invoice = arTransaction(64755, 64756, "D", 50);
		invoice.setInvoiceHeader(new obvatia.bl.billing.InvoiceHeader(64758));
		long debit = pdARTransaction.create(trans, invoice);
		long payment = pdARTransaction.create(trans, arTransaction(64755, 64757, "C", 50));
		// The card transaction points at the payment, and the payment is applied in full to the
		// invoice debit.
		sql(trans, "insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, ARTRANSACTION_ID, STATUS) values (64759, ?, 1)", payment);
		sql(trans, "insert into CASHAPPLICATION (CASHAPPLICATION_ID, DEBITARTRANSACTION_ID, CREDITARTRANSACTION_ID, AMOUNT, APPLYDATE, "
				+ "UNAPPLIED_YN) values (64760, ?, ?, 50, CURRENT_DATE, 'N')", debit, payment);

		// Looked up by the card transaction ID rather than an AR ID. The debits reached through
		// the card's payment come back with their invoice header and type filled in.
		ArrayList debits = pdARTransaction.getARTransactionForComboBox(trans, 64759);

		assertEquals(1, debits.size());
		ARTransaction found = (ARTransaction) debits.get(0);
		assertEquals(debit, found.getID());
		assertEquals(64758, found.getInvoiceHeader().getID());
		assertEquals(64756, found.getARTransactionType().getID());
	}

	@Test
	void agingListOfAPayByCustomerWithFurtherCriteriaHoldsItsOwnAndItsPayByCustomersTransactions() throws Exception {
		customer(64761);
		customer(64762);
		sql(trans, "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID) values (64761)");
		// Customer 64762 pays by link 64761, which customer created under the same ID as customer
		// 64761.
		sql(trans, "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYBYCUSTOMER_LINK_ID) values (64762, 64761)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64763, 'INV', 'D', 1)");
		sql(trans, "insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64764, 'PAY', 'C', 1)");
		long own = pdARTransaction.create(trans, arTransaction(64761, 64763, "D", 20));
		pdARTransaction.create(trans, arTransaction(64761, 64764, "C", 5));
		long paidBy = pdARTransaction.create(trans, arTransaction(64762, 64763, "D", 40));
		SelectionCriteria sc = new SelectionCriteria();
		// The criteria select debits where 64761 is debtor or pay-by customer. The 5 credit of
		// 64761 is left out, while its own 20 debit and the 40 debit of 64762 are included.
		sc.addCondition("debtorOrPayByCust", 1, Long.valueOf(64761), 9);
		sc.addCondition("DebitCredit", 1, "D", 9);

		ArrayList aging = Main.applicationContext.getBean(PDARTransaction.class).getARTransForAragingControl(trans, sc);

		// Sorted before comparing, since the list's order is not part of the check.
		assertEquals(List.of(own, paidBy), aging.stream().map(a -> ((ARTransaction) a).getID()).sorted().toList());
	}
}
