/*
 * Tests ScanService.recalculateEndDateForRent on one non-pool item of customer 92050 with last
 * issue 2026-03-02 and a residual value scheme whose INTERNALVALUEMAXWEEKS is 10. The worked
 * result is 2026-03-02 plus 10 weeks (70 days) = 2026-05-11. A test run over an issue-date window
 * must report the item and that date through the Progress callback and leave ENDDATEFULLRENT at
 * 2030-01-01. A real run, filtered by product and scheme, must write 2026-05-11. A server session
 * is bound around each test.
 */
package obvatia.bl.scan;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client's recalculation of the full-rent end date through ScanService, with its progress callback. */
class RecalculateEndDateForRentTest {

	/** A client's progress listener: keeps what the server reports. */
	static class Progress implements CallbackObject {
		/**
		 * Collects normal and error messages alike, in the order received.
		 */
		final List<String> messages = new ArrayList<String>();
		/**
		 * Last count passed to setNoOfUnitsBar.
		 */
		int units;
		/**
		 * Counts incrementBar calls.
		 */
		int increments;

		public void startProcess() {
		}

		public void endProcess() {
		}

		public void setMessage(String message) {
			messages.add(message);
		}

		public void setErrorMessage(String message) {
			messages.add(message);
		}

		public void setWarningMessage(String message) {
		}

		public void setCancelledMessage(String message) {
		}

		public void setNoOfUnitsBar(int noOfUnits) {
			units = noOfUnits;
		}

		public void setNoOfSubunitsBar(int noOfSubunits) {
		}

		public void incrementBar() {
			increments++;
		}

		public void incrementSubUnitsBar() {
		}

		public void addProcessedObject(Serializable processedObject) {
		}

		/**
		 * Never cancels, so the process runs through every item.
		 */
		public boolean isCancelled() {
			return false;
		}
	}

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Reads item 9201's stored end date; the row must exist.
	 */
	private static Object endDate() throws Exception {
		return column("select ENDDATEFULLRENT from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 9201").get(0);
	}

	@Test
	void endDateIsLastIssuePlusTheSchemesWeeksAndATestRunOnlyReports() throws Exception {
		ScanTestData.productAndSize(9202, "P9202", 9203, "S9203");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9204, 'F9204')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER) values (9205, 92050)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9206, 9205, 1)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (9207, 9206)");
		sql("insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CALCULATIONBASIS, INTERNALVALUEMAXWEEKS) values (9208, 1, 10)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, RESIDUALVALUESCHEME_ID) values (9209, 9205, 9202, 9203, 9204, DATE '2020-01-01', 9208)");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BUSINESSUNIT_ID) "
				+ "values (9201, 'RE9201', 9202, 9203, 9204, 1)");
		sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (9201, 9207)");
		sql("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, LASTISSUEDATE, ENDDATEFULLRENT) values (9201, DATE '2026-03-02', DATE '2030-01-01')");
		ScanService scanService = Main.applicationContext.getBean(ScanService.class);

		Progress testRun = new Progress();
		// Test run (flag true) with the issue-date window 2026-03-01 to 2026-03-31, which contains
		// the item's 2026-03-02; the other filters are null.
		scanService.recalculateEndDateForRent(testRun, 92050, 92050, null, null, null, null, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31"), true, -1);
		// One unit and one increment: exactly one item was processed.
		assertEquals(1, testRun.units);
		assertEquals(1, testRun.increments);
		assertTrue(testRun.messages.stream().anyMatch(m -> m.contains("RE9201") && m.contains("2026-05-11")), testRun.messages.toString());
		assertTrue(testRun.messages.contains("From last issue date: 2026-03-01       to 2026-03-31"), testRun.messages.toString());
		// The test run only reported; the stored date is unchanged.
		assertEquals(Date.valueOf("2030-01-01"), endDate());

		// Real run over product range P9202 to P9202 and scheme 9208, with no date window.
		scanService.recalculateEndDateForRent(new Progress(), 92050, 92050, "P9202", "P9202", null, null, null, null, false, 9208);
		assertEquals(Date.valueOf(LocalDate.of(2026, 5, 11)), endDate());
	}
}
