/*
 * Sets up a plant whose FINEXPORTDIRECTORY setting points at a fresh temp directory, a debtor and
 * two debit AR transactions, then runs plant process 46. It then checks the single CSV written
 * there and each transaction's EXPORTSTATUS.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The invoice export to Axapta (plant process 46): a CSV line per invoice to export, then marked exported. */
class AxaptaExportTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void invoicesToExportAreWrittenToTheExportFolderAndMarkedExported() throws Exception {
		File dir = Files.createTempDirectory("axapta").toFile();
		// The export folder setting points at the temp directory; the plant code 981 reappears in
		// the file name and in the CSV line.
		BillingTestData.plantWithBusinessUnit(64981, "981", "FINEXPORTDIRECTORY", dir.getPath());
		BillingTestData.debtor(64982, 64981, 0, 0);
		sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (64983, 'INV', 'D', 1)");
		BillingTestData.arTransaction(64984, 64981, 64982, 64983, "D", 1234.5, 1);
		BillingTestData.arTransaction(64985, 64981, 64982, 64983, "D", 10, 1);
		// Only 64984 is flagged for export; 64985 keeps its default status and must not be
		// written.
		sql("update ARTRANSACTION set EXPORTSTATUS = 1 where ARTRANSACTION_ID = 64984");

		BillingTestData.runNow(64986, 46, 64981);

		// The file name has prefix INV_981_ and suffix .csv.
		File[] files = dir.listFiles((d, name) -> name.startsWith("INV_981_") && name.endsWith(".csv"));
		assertEquals(1, files.length);
		// The transaction was dated one day ago, so the expected date is yesterday in dd-MM-yyyy
		// format.
		String day = column("select FORMATDATETIME(DATEADD('DAY', -1, CURRENT_DATE), 'dd-MM-yyyy') from DUAL").get(0).toString();
		// Fields: debtor 64982; invoice number 64984, which equals the transaction id; 1234.5
		// written as 1234,50; the date; and code 981.
		assertEquals(List.of("64982;64984;1234,50;" + day + ";981"), Files.readAllLines(files[0].toPath()));
		files[0].delete();
		dir.delete();
		// Sorted descending: the exported row moves to status 2 and the other stays at 0.
		assertEquals(List.of(2, 0), column("select EXPORTSTATUS from ARTRANSACTION where ARTRANSACTION_ID in (64984, 64985) order by 1 desc")
				.stream().map(v -> ((Number) v).intValue()).toList());
	}
}
