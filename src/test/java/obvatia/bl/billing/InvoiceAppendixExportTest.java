/*
 * Runs the invoice appendix export through ApplicationAccessService for one invoice header at a
 * time, using a JUnit temp directory as the export target of SendReportsFromServer. It checks the
 * returned list, the written document and the REPORTPARAM rows. Invoice 65001 has an adjustment
 * total and 65002 does not; each has an active appendix of type 3.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SendReportsFromServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The appendix export of an invoice, as the invoice job runs it, prepares the appendix reports that have records. */
class InvoiceAppendixExportTest {

	/**
	 * JUnit injects a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path exportDir;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * The header carries only its id and a debtor with id and number 65000. The server transaction
	 * is released in finally, including when the export throws.
	 */
	private ArrayList exportAppendixes(long invoiceHeaderID) throws Exception {
		Session session = AppServer.getInstance().getServerSession();
		InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID);
		Customer debtor = new Customer(65000);
		debtor.setNumber(65000);
		ih.setDebtor(debtor);
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			return Main.applicationContext.getBean(ApplicationAccessService.class).exportInvoiceAppendixes(trans, new Plant(1),
					new SendReportsFromServer(session, exportDir.toString(), false), ih, null, false, 0, null);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Test
	void onlyAnInvoiceWithAdditionsGetsItsAppendixReportParametersAndDocument() throws Exception {
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, TOTALPLUSADJUSTMENT) values (65001, 1, 12.5)");
		sql("insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE) values (65002, 1)");
		String appendix = "insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, INVOICEHEADER_ID, INVOICEAPPENDIXTYPE, REPORTTYPE, ACTIVE)"
				+ " values (?, ?, 3, 1, 'Y')";
		sql(appendix, 65011, 65001);
		sql(appendix, 65012, 65002);

		ArrayList withAdditions = exportAppendixes(65001);
		// The export created exactly one report run holding 65001 as a parameter value.
		List<Object> runs = column("select REPORTRUN_ID from REPORTPARAM where PARAMVALUE = 65001");
		assertEquals(1, runs.size());
		// Element 1 of the result holds the written file paths; exactly one document is expected.
		List files = (List) withAdditions.get(1);
		assertEquals(1, files.size());
		// The document records appendix type 3 mapped to that run id.
		assertTrue(Files.readString(Path.of((String) files.get(0))).contains("report runs {3=" + runs.get(0) + "}"));

		ArrayList withoutRecords = exportAppendixes(65002);
		// Without records the result is [0, []] and no report parameters are written.
		assertEquals(List.of(0, List.of()), withoutRecords);
		assertTrue(column("select REPORTRUN_ID from REPORTPARAM where PARAMVALUE = 65002").isEmpty());
	}
}
