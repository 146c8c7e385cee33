/*
 * Reaches two protected checks of PrintAppendixesReportsUtilsServer through an inner subclass
 * built on the server session and a server transaction. That transaction is opened after the
 * session is bound, before each test. Teardown releases it before unbinding the session.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.PrintAppendixesReportsUtilsServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server's appendix printing checks: whether an appendix has records, and the report parameters of a run. */
class AppendixPrintingTest {

	/**
	 * Shared by setup, the Printing constructor and teardown; it must be set before a Printing is
	 * built.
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

	/** The printing as the appendix report reaches it: the checks are its protected hooks. */
	private class Printing extends PrintAppendixesReportsUtilsServer {
		/**
		 * An inner class, so the constructor can pass the test's transaction field.
		 */
		Printing() {
			super(AppServer.getInstance().getServerSession(), trans);
		}

		boolean additions(long invoiceHeaderID) {
			// Checks the invoice additions appendix with language code "EN_US".
			return invoiceAdditionsReportHasRecords(invoiceHeaderID, "EN_US");
		}

		/**
		 * Wraps each value in a ReportParam and returns the run id createReportParams gives, which
		 * keys the REPORTPARAM rows.
		 */
		long reportRun(long... values) throws Exception {
			ArrayList params = new ArrayList();
			for (long value : values) {
				params.add(new ReportParam(value));
			}
			return createReportParams(params);
		}
	}

	@Test
	void invoiceAdditionsAppendixHasRecordsOnlyForAnInvoiceWithAdjustmentsAndReportParametersShareOneRun() throws Exception {
		// 64871 has an adjustment total of 12.5, 64872 has none; only the first should report
		// records.
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, TOTALPLUSADJUSTMENT) values (64871, 1, 12.5)");
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE) values (64872, 1)");
		Printing printing = new Printing();

		assertTrue(printing.additions(64871));
		assertFalse(printing.additions(64872));

		// Both ids go into one run, read back in value order under that run id.
		long run = printing.reportRun(64871, 64872);
		assertEquals(List.of(64871L, 64872L), column("select PARAMVALUE from REPORTPARAM where REPORTRUN_ID = ? order by 1", run)
				.stream().map(v -> ((Number) v).longValue()).toList());
	}
}
