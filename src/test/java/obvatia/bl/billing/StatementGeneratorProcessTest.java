/*
 * Runs the finance-charge and statement plant processes end to end against the database and checks
 * the rows they leave behind. Each test binds a server session and seeds data through
 * BillingTestData and plain SQL: a plant, a debtor, AR transaction types and open AR transactions.
 * It then starts one process with runNow and reads the results back with column queries. Every
 * test uses its own block of IDs and its own business-unit code, so the seeded rows of one test do
 * not feed the sums of another. Amounts are compared with compareTo, because BigDecimal equals
 * would also compare scale.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDARTransaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Finance charges (process 105) and statements (process 106) of a plant, started now. */
class StatementGeneratorProcessTest {

	/**
	 * runNow, sql and the DAO lookup below all run in the session bound here.
	 */
	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	/**
	 * Unbinding after each test means the next test binds a fresh server session.
	 */
	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void financeChargeIsTheAgedBalanceOfTheDebtorAtThePlantPercentage() throws Exception {
		// Seeds the plant, its business unit B11 and one setting name/value pair. The combined
		// test passes two pairs, so the trailing arguments come in name, value order.
		BillingTestData.plantWithBusinessUnit(64911, "B11", "ARAGINGMETHOD", "1");
		BillingTestData.debtor(64912, 64911, 30, 0);
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64913, 'INV', 'D', 1)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64918, 'PAY', 'C', 1)");
		// The expected AMOUNTDUE of 300 is this 400 debit less the 100 credit below. The 50 debit
		// is left out, and it differs from this one only in amount and in its last argument.
		BillingTestData.arTransaction(64914, 64911, 64912, 64913, "D", 400, 60);
		BillingTestData.arTransaction(64915, 64911, 64912, 64918, "C", 100, 45);
		BillingTestData.arTransaction(64916, 64911, 64912, 64913, "D", 50, 5);

		// The assertions run straight after this call, so runNow must have finished the process
		// before it returns.
		BillingTestData.runNow(64917, 105, 64911);

		List<Object> due = column("select AMOUNTDUE from FINANCECHARGE where CUSTOMER_LINK_ID = 64912");
		// There is one FINANCECHARGE row for the debtor, not one per open transaction.
		assertEquals(1, due.size());
		assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) due.get(0)));
		// No SQL in this test writes the 1.5 percentage, so it comes from the data seeded by the
		// BillingTestData helpers.
		assertEquals(0, new BigDecimal("1.5").compareTo((BigDecimal) column("select PERCENTAGE from FINANCECHARGE where CUSTOMER_LINK_ID = 64912").get(0)));
	}

	@Test
	void noNewFinanceChargeWithin25DaysOfTheLastOne() throws Exception {
		BillingTestData.plantWithBusinessUnit(64811, "B81", "ARAGINGMETHOD", "1");
		// The debtor's last argument differs from the first test's, so this test does not share
		// the first test's debtor settings.
		BillingTestData.debtor(64812, 64811, 30, 1);
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64813, 'INV', 'D', 1)");
		BillingTestData.arTransaction(64814, 64811, 64812, 64813, "D", 400, 60);
		// This is an existing charge whose cutoff lies 25 days back. Its DATEPROCESSED is not
		// today.
		sql("insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, PERCENTAGE, DATEPROCESSED) "
				+ "values (64815, 64812, DATEADD('DAY', -25, CURRENT_DATE), 400, 1.5, DATE '2099-12-31')");

		BillingTestData.runNow(64816, 105, 64811);

		// The seeded row is the only one, so the run added no charge although the 400 debit is
		// still open. Mapping through Number lets the check hold whatever numeric type the driver
		// returns for the ID.
		assertEquals(List.of(64815L), column("select FINANCECHARGE_ID from FINANCECHARGE where CUSTOMER_LINK_ID = 64812").stream()
				.map(v -> ((Number) v).longValue()).toList());
	}

	@Test
	void statementListsTheOpenItemsAndPutsTheOutstandingFinanceChargeOnIt() throws Exception {
		BillingTestData.plantWithBusinessUnit(64921, "B21", "MAXDISCOUNTCASHAPPL", "5.0");
		BillingTestData.debtor(64922, 64921, 30, 2);
		// The debtor gets payment terms through its CUSTOMERBILLINGINFO row. The later statement
		// tests seed the same terms.
		sql("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (64932, 'N30', 30)");
		sql("update CUSTOMERBILLINGINFO set PAYMENTTERMS_ID = 64932 where CUSTOMER_ID = 64922");
		// The sequence is named after the business-unit code B21, and its first value 5001 becomes
		// the statement number. The no-sequence test leaves this step out.
		sql("create sequence SEQ_STATEMENT_B21 start with 5001");
		sql("insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (64923, 'ST', '2')");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64924, 'INV', 'D', 1)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64925, 'PAY', 'C', 1)");
		// The finance-charge type is a debit with TYPENUMBER 3. The query at the AR-transaction
		// check finds the posted charge by exactly that pair.
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64926, 'FC', 'D', 3)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64931, 'AUTO', 'C', 5)");
		BillingTestData.arTransaction(64927, 64921, 64922, 64924, "D", 400, 20);
		BillingTestData.arTransaction(64928, 64921, 64922, 64925, "C", 150, 10);
		// This outstanding charge of 200 at 2% has today's cutoff and a DATEPROCESSED that is not
		// today.
		sql("insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, PERCENTAGE, DATEPROCESSED) "
				+ "values (64929, 64922, CURRENT_DATE, 200, 2, DATE '2099-12-31')");

		BillingTestData.runNow(64930, 106, 64921);

		// INVOICENUMBER is concatenated with '.0000' and parsed, so the parsed value has the same
		// scale as the expected BigDecimal and list equals holds. Only one header with
		// DOCUMENTTYPE 2 is expected.
		assertEquals(List.of(new BigDecimal("5001.0000")), column("select INVOICENUMBER || '.0000' from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = 64922 and DOCUMENTTYPE = 2")
				.stream().map(v -> new BigDecimal(v.toString())).toList());
		// 400 - 150 + 2% of 200
		assertEquals(0, new BigDecimal("254").compareTo((BigDecimal) column("select PREBILLAMOUNT from INVOICEHEADER where INVOICENUMBER = 5001").get(0)));
		// Three lines are expected: as many as the two seeded AR transactions plus the charge
		// debit that the run posts.
		assertEquals(3, column("select STATEMENTLINE_ID from STATEMENTLINE SL, INVOICEHEADER IH where SL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
				+ "and IH.INVOICENUMBER = 5001").size());
		// The run posts the charge as a debit AR transaction of 4, which is 2% of the 200
		// AMOUNTDUE.
		assertEquals(0, new BigDecimal("4").compareTo((BigDecimal) column("select A.AMOUNT from ARTRANSACTION A, ARTRANSACTIONTYPE T where A.BILLTOCUSTOMER_LINK_ID = 64922 "
				+ "and T.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and T.DEBITCREDIT = 'D' and T.TYPENUMBER = 3").get(0)));
		// The run moves DATEPROCESSED to today. The no-sequence test shows that the date stays
		// unchanged when no statement is stored.
		assertEquals(1, column("select FINANCECHARGE_ID from FINANCECHARGE where FINANCECHARGE_ID = 64929 and DATEPROCESSED = CURRENT_DATE").size());

		// a remittance of the statement pays its open debits: the invoice and the finance charge
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			// The lookup is by statement number 5001. The 150 payment credit does not appear among
			// the returned items.
			ArrayList debits = Main.applicationContext.getBean(IPDARTransaction.class).findPaymentsForStatement(trans, 5001);
			// Sorting in descending order makes the check independent of the order the DAO
			// returns.
			assertEquals(List.of(400.0, 4.0), debits.stream().map(a -> ((ARTransaction) a).getAppliedAmount()).sorted(Comparator.reverseOrder()).toList());
		} finally {
			// Releasing in finally returns the server transaction even when an assertion above
			// fails.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Test
	void withoutAStatementSequenceForTheBusinessUnitNoStatementIsStoredAndTheChargeStaysOutstanding() throws Exception {
		// Business unit B01 gets no SEQ_STATEMENT_B01 sequence, which is the only setup difference
		// that matters here.
		BillingTestData.plantWithBusinessUnit(64901, "B01", "MAXDISCOUNTCASHAPPL", "5.0");
		BillingTestData.debtor(64902, 64901, 30, 2);
		sql("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (64903, 'N30', 30)");
		sql("update CUSTOMERBILLINGINFO set PAYMENTTERMS_ID = 64903 where CUSTOMER_ID = 64902");
		sql("insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (64904, 'ST', '2')");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64905, 'INV', 'D', 1)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64909, 'FC', 'D', 3)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64910, 'AUTO', 'C', 5)");
		BillingTestData.arTransaction(64906, 64901, 64902, 64905, "D", 80, 3);
		sql("insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, PERCENTAGE, DATEPROCESSED) "
				+ "values (64907, 64902, CURRENT_DATE, 100, 2, DATE '2099-12-31')");

		BillingTestData.runNow(64908, 106, 64901);

		// No INVOICEHEADER row of any document type exists for the debtor.
		assertEquals(List.of(), column("select INVOICEHEADER_ID from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = 64902"));
		// DATEPROCESSED keeps its seeded value, so the charge remains open for a later run.
		assertEquals(1, column("select FINANCECHARGE_ID from FINANCECHARGE where FINANCECHARGE_ID = 64907 and DATEPROCESSED = DATE '2099-12-31'").size());
	}

	@Test
	void combinedRunPutsTheFinanceChargeItGeneratesOnTheStatement() throws Exception {
		// Two setting pairs are passed, the aging one and the discount one, because a single run
		// does both jobs.
		BillingTestData.plantWithBusinessUnit(64891, "B91", "ARAGINGMETHOD", "1", "MAXDISCOUNTCASHAPPL", "5.0");
		BillingTestData.debtor(64892, 64891, 30, 2);
		// The first statement of this run gets number 6001.
		sql("create sequence SEQ_STATEMENT_B91 start with 6001");
		sql("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (64893, 'N30', 30)");
		sql("update CUSTOMERBILLINGINFO set PAYMENTTERMS_ID = 64893 where CUSTOMER_ID = 64892");
		sql("insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (64894, 'ST', '2')");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64895, 'INV', 'D', 1)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64896, 'FC', 'D', 3)");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64897, 'AUTO', 'C', 5)");
		// One 300 debit and no credits, so the charge base is 300.
		BillingTestData.arTransaction(64898, 64891, 64892, 64895, "D", 300, 60);

		// Process 114 both creates the charge and includes it on the statement, as the two checks
		// below show.
		BillingTestData.runNow(64899, 114, 64891);

		// 300 open plus 1.5% of it as finance charge
		assertEquals(0, new BigDecimal("304.5").compareTo((BigDecimal) column("select PREBILLAMOUNT from INVOICEHEADER where INVOICENUMBER = 6001 "
				+ "and BILLTOCUSTOMER_LINK_ID = 64892").get(0)));
		// The charge row created in this run is already stamped with today's date, which shows the
		// statement step of the same run took it up.
		assertEquals(1, column("select FINANCECHARGE_ID from FINANCECHARGE where CUSTOMER_LINK_ID = 64892 and DATEPROCESSED = CURRENT_DATE").size());
	}
}
