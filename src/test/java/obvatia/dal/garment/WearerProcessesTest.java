/*
 * Runs two plant processes on a seeded plant through IApplicationAccessMgr and checks the status
 * and output each one leaves. Setup binds the server session and creates plant 670001 with
 * business unit 670002; teardown unbinds the session. The run helper registers the process,
 * inserts a plant process row for it, loads it, runs it and reads its status back. The export test
 * reads a written file from a temporary folder. The budget test runs the budget process twice and
 * reads the budget transactions it added.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.ScanTestData;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wearer plant processes 17 (line-card export) and 56 (wearer budget), run through ApplicationAccessMgr. */
class WearerProcessesTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		// The plant and the unit outlive a single test, so they are inserted only when missing.
		if (column("select PLANT_ID from PLANT where PLANT_ID = 670001").isEmpty()) {
			sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE) values (670001, 'W67', 'Plant W67', 'Y')");
			sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (670002, 'W67', 670001)");
		}
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * The merge, keyed on PROCESS_ID, updates an existing row instead of failing on a second
	 * insert, so calls can repeat a process id. The plant process row is a plain insert, so each
	 * call needs a new plantProcessID. Parameters go straight into PARAMETERS and may be null.
	 */
	private static int run(long plantProcessID, long processID, String parameters) throws Exception {
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (?, ?, ?)", processID, "P" + processID, "Process " + processID);
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID, PARAMETERS) "
				+ "values (?, 670001, ?, 13, CURRENT_TIMESTAMP, 0, 'N', 1, ?)", plantProcessID, processID, parameters);
		PlantProcess pp = new PlantProcess(plantProcessID);
		Main.applicationContext.getBean(IPDPlantProcess.class).load(pp);
		Main.applicationContext.getBean(IApplicationAccessMgr.class).runProcess(pp, false);
		// The status is read back with a fresh query after runProcess.
		return ((Number) column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = ?", plantProcessID).get(0)).intValue();
	}

	@Test
	void lineCardExportWritesThePlantsActiveWearersWithLockerAndDistributionPointToTheParametersFolder(@TempDir Path dir) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (670010, 670010, 'Line cards', 670002)");
		// Wearer 670011 became active ten days ago and has a locker and a distribution point;
		// wearer 670012 has been inactive since yesterday and has neither.
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (670011, 670010, 7, 'Anna Line', DATEADD('DAY', -10, CURRENT_DATE))");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEINACTIVE) values (670012, 670010, 8, 'Left Wearer', DATEADD('DAY', -1, CURRENT_DATE))");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (670013, 3, 'Hall A')");
		sql("insert into LOCKER (LOCKER_ID, CUSTOMER_ID, BANK, LOCKER) values (670014, 670010, 'B2', '15')");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, LOCKER_ID, DISTRIBUTIONPOINT_ID) values (670015, 670011, 1, 670014, 670013)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (670016, 670012, 1)");

		// The folder passed as parameters receives the export, and the run leaves status 2.
		assertEquals(2, run(670017, 17, dir.toString()));

		File[] files = dir.toFile().listFiles();
		assertEquals(1, files.length);
		// One line only, for the active wearer: customer number, wearer number, name, 1, locker
		// bank and number, distribution point number and description. The inactive wearer is left
		// out.
		assertEquals(List.of("670010;7;Anna Line;1;B2;15;3;Hall A"), Files.readAllLines(files[0].toPath()));

		// Without a folder parameter the run throws, and its row is left at status 3.
		assertThrows(ServerArchipelException.class, () -> run(670018, 17, null));
		assertEquals(List.of(3), column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 670018").stream().map(v -> ((Number) v).intValue()).toList());
	}

	@Test
	void budgetProcessReservesTheOrderedBudgetOfOpenWorkOrdersOnceAndLeavesCancelledOnes() throws Exception {
		// ScanTestData.status returns the id of the status row, which is used as STATUS_ID below.
		long ordered = ScanTestData.status("WO", "05");
		long cancelled = ScanTestData.status("WO", "50");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, WEARERGARMENTSBUDGET) values (670020, 670020, 'Budget', 670002, 'Y')");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (670021, 670020, 1, 'Bea Budget')");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (670022, 670021, 1)");
		// The latest earlier budget transaction, dated yesterday, with a budget of 500 and 40
		// reserved.
		sql("insert into WEARERBUDGETTRANSACTION (WEARERBUDGETTRANSACTION_ID, WEAREREMPLOYMENT_ID, TRANSACTIONDATE, ACTUALBUDGET, ACTUALRESERVED, ORIGIN) "
				+ "values (670023, 670022, DATEADD('DAY', -1, CURRENT_DATE), 500, 40, 1)");
		String wo = "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, WEAREREMPLOYMENT_LINK_ID) values (?, ?, ?, 670022)";
		String line = "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, "
				+ "WEARERGARMENTSBUDGETVALUE) values (?, ?, ?, ?, 0, ?, ?)";
		sql(wo, 670024, 670024, ordered);
		sql(line, 670025, 670024, 670030, 3, 1, 20);
		sql(line, 670026, 670024, 670031, 2, 0, 0);
		sql(wo, 670027, 670027, cancelled);
		sql(line, 670028, 670027, 670030, 2, 0, 10);

		assertEquals(2, run(670029, 56, null));
		// A second run over the same data, to check that nothing is reserved twice.
		assertEquals(2, run(670032, 56, null));

		List<Object> rows = column("select WORKORDERNUMBER || ';' || PRODUCT_ID || ';' || ACTUALBUDGET || ';' || RESERVEDADJUSTMENT || ';' || ACTUALRESERVED "
				+ "|| ';' || ORIGIN from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = 670022 and WEARERBUDGETTRANSACTION_ID <> 670023");
		assertEquals(List.of("670024;670030;500;40;80;9"), rows);
	}
}
