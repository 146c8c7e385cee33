/*
 * Builds billing setups with BillingTestData and raw SQL, runs plant process 75 through
 * BillingTestData.runNow, and checks the invoices, invoice lines, AR transactions and job
 * schedules it leaves. Each schedule is due today at STATUS 1 with AUTOSCHEDULENEXTRUN 'Y'.
 * Generation run frequency 10 ('W') is expected to put the next schedule 7 days later. The first
 * test covers a plain debtor, a debtor with no deliveries and a consolidated debtor. The second
 * test covers how a type-2 job's date range carries into the next schedule.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The invoice job (plant process 75): a due generation schedule invoices and finalizes, a consolidated debtor's invoice
 * under a parent invoice, each with its debit, and the next run is scheduled.
 */
class InvoiceJobTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void dueScheduleInvoicesTheDeliveriesOfTheFrequencysCustomersAndFinalizesThem() throws Exception {
		BillingTestData.plantWithBusinessUnit(64941, "B41");
		// The sequence named after the business unit code B41 supplies invoice numbers starting at
		// 7001. The plain debtor gets 7001, then the consolidated parent 7002 and child 7003.
		sql("create sequence SEQ_INVOICE_B41 start with 7001");
		// Frequency 64942 links both debtors and the invoice job.
		sql("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, CODE) values (64942, 110, 'M41')");
		BillingTestData.debtor(64943, 64941, 0, 0);
		// Same frequency but no deliveries, so the assertion below expects no invoice for 64955.
		BillingTestData.debtor(64955, 64941, 0, 0);
		sql("update CUSTOMER set INVOICEFREQUENCY_ID = 64942, DEFAULTBUSINESSUNIT_ID = 64941 where CUSTOMER_ID in (64943, 64955)");
		// Debit type number 1 shows as "D1" in the AR transaction check.
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64956, 'INV', 'D', 1)");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (64944, 64943, 1, 'Y')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (64945, 64944, 1, 'Y')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (64946, 64943, 64947)");
		// Price 1.25 for product 64947, valid since 2000, so it applies to today's deliveries.
		sql("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) "
				+ "values (64948, 64946, 1, 1.25, DATE '2000-01-01')");
		// Delivered 3 days ago, inside the schedule's range of 10 days ago to today; 40 × 1.25 =
		// 50.
		sql("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (64949, 64949, 64945, DATEADD('DAY', -3, CURRENT_DATE))");
		sql("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (64950, 64949, 64947, 40)");
		// a debtor billed with consolidated invoicing: 10 x 2.00
		BillingTestData.debtor(64957, 64941, 0, 0);
		sql("update CUSTOMER set INVOICEFREQUENCY_ID = 64942, DEFAULTBUSINESSUNIT_ID = 64941 where CUSTOMER_ID = 64957");
		// Consolidated invoicing: the 20 is billed under a parent invoice and a child invoice.
		sql("update CUSTOMERBILLINGINFO set CONSOLIDATEDINVOICE = 'Y' where CUSTOMER_ID = 64957");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (64958, 64957, 1, 'Y')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (64959, 64958, 1, 'Y')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (64960, 64957, 64947)");
		sql("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) "
				+ "values (64961, 64960, 1, 2.00, DATE '2000-01-01')");
		// Delivered 2 days ago; 10 × 2.00 = 20.
		sql("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (64962, 64962, 64959, DATEADD('DAY', -2, CURRENT_DATE))");
		sql("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (64963, 64962, 64947, 10)");
		// the weekly run frequency, whose id is its frequency number
		sql("merge into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, CODE) key (INVOICEFREQUENCY_ID) values (10, 10, 'W')");
		sql("insert into INVOICEJOB (INVOICEJOB_ID, CODE, INVOICETYPE, INVOICEFREQUENCY_ID, GENERATIONRUNFREQUENCY_ID, ACTIVE) "
				+ "values (64951, 'IJ41', 1, 64942, 10, 'Y')");
		sql("insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID, GENERATIONRUN) values (64952, 64951, 64941, 'Y')");
		// Due today at status 1, with a cutoff of today and a range from 10 days ago to today.
		sql("insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, PROCESSINGDATE, TYPERUN, STATUS, AUTOSCHEDULENEXTRUN, "
				+ "CUTOFFDATE, FROMDATE, TODATE, INVOICEDATE) values (64953, 64951, CURRENT_DATE, 1, 1, 'Y', CURRENT_DATE, "
				+ "DATEADD('DAY', -10, CURRENT_DATE), CURRENT_DATE, CURRENT_DATE)");

		BillingTestData.runNow(64954, 75, 64941);

		// Invoice 7001, finalized (Y), 50 excluding VAT.
		assertEquals(List.of("7001 Y 50"), column("select INVOICENUMBER || ' ' || FINALINVOICE || ' ' || cast(TOTALAMOUNTEXCLVAT as int) "
				+ "from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = 64943 and INVOICEJOBSCHEDULE_ID = 64953"));
		// One line: 40 units at 1.25 for 50.
		assertEquals(List.of("40 1.25 50"), column("select L.BILLEDQTY || ' ' || cast(L.PRICE as decimal(9,2)) || ' ' || cast(L.AMOUNT as int) "
				+ "from INVOICELINE L, INVOICEHEADER H where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.INVOICEJOBSCHEDULE_ID = 64953 and H.BILLTOCUSTOMER_LINK_ID = 64943"));
		assertEquals(List.of(), column("select INVOICEHEADER_ID from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = 64955"));
		// A debit of 50 for invoice 7001 at export status 1. CURRENCY_ID equals 64943 because
		// BillingTestData.debtor gives the currency the debtor's id.
		assertEquals(List.of("D1 7001 50 1 64943"), column("select A.DEBITCREDIT || T.TYPENUMBER || ' ' || A.INVOICENUMBER || ' ' || cast(A.AMOUNT as int) "
				+ "|| ' ' || A.EXPORTSTATUS || ' ' || A.CURRENCY_ID from ARTRANSACTION A, ARTRANSACTIONTYPE T "
				+ "where T.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and A.BILLTOCUSTOMER_LINK_ID = 64943"));
		// the parent invoice's debit, and the child's under it
		assertEquals(List.of("7002 20 root", "7003 20 7002"), column("select A.INVOICENUMBER || ' ' || cast(A.AMOUNT as int) || ' ' "
				+ "|| nvl(cast(P.INVOICENUMBER as varchar), 'root') from ARTRANSACTION A left join ARTRANSACTION P "
				+ "on P.ARTRANSACTION_ID = A.PARENTARTRANSACTION_ID where A.BILLTOCUSTOMER_LINK_ID = 64957 order by A.INVOICENUMBER"));
		// The processed schedule ends at status 4.
		assertEquals(4, ((Number) column("select STATUS from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID = 64953").get(0)).intValue());
		// Exactly one new schedule at status 1, dated 7 days on.
		assertEquals(1, column("select INVOICEJOBSCHEDULE_ID from INVOICEJOBSCHEDULE where INVOICEJOB_ID = 64951 and STATUS = 1 "
				+ "and PROCESSINGDATE = DATEADD('DAY', 7, CURRENT_DATE)").size());
	}

	@Test
	void typeTwoScheduleKeepsItsRangeForTheNextRunUntilTheRangeHasEnded() throws Exception {
		// No invoice sequence is created here; the test checks only the next schedules.
		BillingTestData.plantWithBusinessUnit(64731, "B73");
		sql("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, CODE) values (64732, 110, 'M73')");
		sql("merge into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, CODE) key (INVOICEFREQUENCY_ID) values (10, 10, 'W')");
		// one job whose range runs past the next (weekly) run, one whose range ends before it
		for (long job : new long[] { 64733, 64734 }) {
			sql("insert into INVOICEJOB (INVOICEJOB_ID, CODE, INVOICETYPE, INVOICEFREQUENCY_ID, GENERATIONRUNFREQUENCY_ID, ACTIVE) "
					+ "values (?, ?, 2, 64732, 10, 'Y')", job, "IJ" + job);
			// Business unit link id is job + 10, schedule id job + 20.
			sql("insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID, GENERATIONRUN) values (?, ?, 64731, 'Y')",
					job + 10, job);
			// Job 64733's range ends 20 days ahead, past the next run at +7; job 64734's range
			// ends 3 days ahead, before it.
			sql("insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, PROCESSINGDATE, TYPERUN, STATUS, AUTOSCHEDULENEXTRUN, "
					+ "FROMDATE, TODATE, INVOICEDATE) values (?, ?, CURRENT_DATE, 1, 1, 'Y', DATEADD('DAY', -10, CURRENT_DATE), "
					+ "DATEADD('DAY', ?, CURRENT_DATE), CURRENT_DATE)", job + 20, job, job == 64733 ? 20 : 3);
		}

		BillingTestData.runNow(64735, 75, 64731);

		// Trace: 64733's next schedule at +7 keeps its range -10 to +20. 64734's range ended at
		// +3, so its next range runs +4 to +10, starting the day after the old end.
		assertEquals(List.of("64733 7 -10 20", "64734 7 4 10"), column("select INVOICEJOB_ID || ' ' || DATEDIFF('DAY', CURRENT_DATE, PROCESSINGDATE) "
				+ "|| ' ' || DATEDIFF('DAY', CURRENT_DATE, FROMDATE) || ' ' || DATEDIFF('DAY', CURRENT_DATE, TODATE) from INVOICEJOBSCHEDULE "
				+ "where INVOICEJOB_ID in (64733, 64734) and STATUS = 1 order by INVOICEJOB_ID"));
	}
}
