/*
 * Checks the WEEKSTATISTICS rows written for invoices, once through a full invoice-job run and
 * once by calling IPDWeekStatistics.fillWeekStatistics directly with its flag set to true. The
 * first test seeds a customer with a delivered packing note, a wash price and an invoice job whose
 * schedule has WEEKSTATISTICS 'Y'. It then runs plant process 75 and expects one row keyed by the
 * ISO week-based year and week of today. The second test seeds an old row for an invoice header
 * and shows that the call leaves only the new values. Each row is compared as one concatenated
 * string, so a single equals covers every column.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.product.IPDWeekStatistics;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The invoice job (plant process 75) with the week-statistics flag writes a row per finalized invoice. */
class WeekStatisticsInvoiceJobTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void scheduleWithWeekStatisticsWritesTheFinalizedInvoiceInTheWeekOfItsInvoiceDate() throws Exception {
		BillingTestData.plantWithBusinessUnit(703001, "W70");
		// The first invoice of this run gets number 7001 from this sequence.
		sql("create sequence SEQ_INVOICE_W70 start with 7001");
		// Frequency 703002 is given both to the customer and to the invoice job, which links the
		// two.
		sql("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, CODE) values (703002, 703, 'M70')");
		BillingTestData.debtor(703003, 703001, 0, 0);
		// Setting the default business unit to the plant's unit ties the customer to the business
		// unit row of the job.
		sql("update CUSTOMER set INVOICEFREQUENCY_ID = 703002, DEFAULTBUSINESSUNIT_ID = 703001 where CUSTOMER_ID = 703003");
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (703015, 'INV', 'D', 1)");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (703004, 703003, 1, 'Y')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (703005, 703004, 1, 'Y')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (703006, 703003, 703007)");
		// The price starts well before today, so it applies to the delivery.
		sql("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) "
				+ "values (703008, 703006, 1, 1.25, DATE '2000-01-01')");
		// The delivery three days ago falls inside the schedule's range, which runs from ten days
		// back to today.
		sql("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (703009, 703009, 703005, DATEADD('DAY', -3, CURRENT_DATE))");
		// 40 delivered at 1.25 gives the 50 expected as TOTALAMOUNTEXCLVAT.
		sql("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (703010, 703009, 703007, 40)");
		// merge keyed on the ID makes the row exist whether or not it is already there. The job
		// uses it as GENERATIONRUNFREQUENCY_ID.
		sql("merge into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, CODE) key (INVOICEFREQUENCY_ID) values (10, 10, 'W')");
		sql("insert into INVOICEJOB (INVOICEJOB_ID, CODE, INVOICETYPE, INVOICEFREQUENCY_ID, GENERATIONRUNFREQUENCY_ID, ACTIVE) "
				+ "values (703011, 'IJ70', 1, 703002, 10, 'Y')");
		sql("insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID, GENERATIONRUN) values (703012, 703011, 703001, 'Y')");
		// The schedule has today's processing and invoice date and WEEKSTATISTICS 'Y'. That flag
		// is what makes the run write statistics.
		sql("insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, PROCESSINGDATE, TYPERUN, STATUS, AUTOSCHEDULENEXTRUN, "
				+ "CUTOFFDATE, FROMDATE, TODATE, INVOICEDATE, WEEKSTATISTICS) values (703013, 703011, CURRENT_DATE, 1, 1, 'N', CURRENT_DATE, "
				+ "DATEADD('DAY', -10, CURRENT_DATE), CURRENT_DATE, CURRENT_DATE, 'Y')");

		BillingTestData.runNow(703014, 75, 703001);

		// Week-based year and week of week-based year are used, so that near a year boundary the
		// expected year matches the ISO week rather than the calendar year.
		LocalDate today = LocalDate.now();
		// The cast to int drops the decimals of the stored amount, so 50 compares as the text
		// "50".
		assertEquals(List.of(today.get(IsoFields.WEEK_BASED_YEAR) + " " + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + " 703001 7001 50"),
				column("select YEARNUMBER || ' ' || WEEKNUMBER || ' ' || BUSINESSUNIT_ID || ' ' || INVOICENUMBER || ' ' || cast(TOTALAMOUNTEXCLVAT as int) "
						+ "from WEEKSTATISTICS where CUSTOMER_ID = 703003"));
	}

	@Test
	void aCorrectionRunReplacesTheRowsOfItsInvoices() throws Exception {
		// An old row for header 703021 with invoice number 1 and amount 10.
		sql("insert into WEEKSTATISTICS (WEEKSTATISTICS_ID, INVOICEHEADER_ID, INVOICENUMBER, TOTALAMOUNTEXCLVAT) values (703020, 703021, 1, 10)");
		// The header exists only in memory. It carries the invoice number 2 and amount 12 that the
		// new row must hold.
		InvoiceHeader ih = new InvoiceHeader(703021);
		ih.setInvoiceNumber(2);
		ih.setInvoiceDate(java.sql.Date.valueOf("2031-01-08"));
		ih.setInvoiceBusinessUnit(new BusinessUnit(703022));
		ih.setCustomer(new Customer(703023));
		ih.setTotalAmountExclVAT(12);
		ArrayList invoices = new ArrayList();
		invoices.add(ih);
		Transaction trans = TransactionManager.getInstance().getTransaction(AppServer.getInstance().getServerSession());
		try {
			// This call passes true where the job test passes no flag. The test name calls this a
			// correction run.
			Main.applicationContext.getBean(IPDWeekStatistics.class).fillWeekStatistics(trans, invoices, true);
			// The write is committed before the transaction is released, and the check below reads
			// the table afterwards.
			trans.commit();
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}

		// Exactly one row remains, so the row with number 1 is gone. The invoice date lies in ISO
		// week 2, which gives WEEKNUMBER 2.
		assertEquals(List.of("2031 2 2 12"), column("select YEARNUMBER || ' ' || WEEKNUMBER || ' ' || INVOICENUMBER || ' ' || cast(TOTALAMOUNTEXCLVAT as int) "
				+ "from WEEKSTATISTICS where INVOICEHEADER_ID = 703021"));
	}
}
