/*
 * Runs plant processes 64 and 65 through the access manager against contracts with dates relative
 * to today, then reads the CONTRACT columns back. run registers the process and a plant process
 * for plant 1, loads the plant process through its DAO and hands it to runProcess. contract
 * inserts a contract priced 100, with a 3 percent increase and a 12-month extension.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plant processes 64 (contract prices at the anniversary) and 65 (automatic contract extension), run through the manager. */
class ContractProcessesTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	private static void run(long plantProcessID, long processID) throws Exception {
		// Merge keyed on PROCESS_ID lets several runs register the same process without a
		// duplicate key.
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (?, ?, ?)", processID, "P" + processID, "Process " + processID);
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID) "
				+ "values (?, 1, ?, 13, CURRENT_TIMESTAMP, 0, 'N', 1)", plantProcessID, processID);
		PlantProcess pp = new PlantProcess(plantProcessID);
		Main.applicationContext.getBean(IPDPlantProcess.class).load(pp);
		Main.applicationContext.getBean(IApplicationAccessMgr.class).runProcess(pp, false);
	}

	private static void contract(long id, long customerID, LocalDate start, LocalDate end) throws Exception {
		// A null end date is passed through as SQL NULL, so the contract has no end.
		sql("insert into CONTRACT (CONTRACT_ID, CUSTOMER_ID, STARTDATE, ENDDATE, PRICE, PRICEINCREASEPERCENTAGE, EXTENSIONMONTHS) "
				+ "values (?, ?, ?, ?, 100, 3, 12)", id, customerID, Date.valueOf(start), end == null ? null : Date.valueOf(end));
	}

	private static Object value(String col, long contractID) throws Exception {
		return column("select " + col + " from CONTRACT where CONTRACT_ID = ?", contractID).get(0);
	}

	@Test
	void contractPriceRisesOnceAtTheAnniversaryOfItsStart() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (880100, 880100, 'Contract hotel', 'Y', 1)");
		// The first contract started two years before a day ten days back, so its anniversary has
		// passed. The second started 100 days ago and has no anniversary yet.
		LocalDate anniversary = LocalDate.now().minusDays(10);
		contract(880100, 880100, anniversary.minusYears(2), null);
		contract(880101, 880100, LocalDate.now().minusDays(100), null);

		run(880100, 64);
		// Process 64 runs twice. The first contract still ends at 103 (100 plus 3 percent), so the
		// second run does not raise it again, and its last price update is the anniversary date.
		run(880101, 64);

		assertEquals(103.0, ((Number) value("PRICE", 880100)).doubleValue());
		assertEquals(Date.valueOf(anniversary), value("LASTPRICEUPDATE", 880100));
		assertEquals(100.0, ((Number) value("PRICE", 880101)).doubleValue());
	}

	@Test
	void endedContractToExtendAutomaticallyGetsItsExtensionPeriod() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (880110, 880110, 'Extended hotel', 'Y', 1)");
		LocalDate yesterday = LocalDate.now().minusDays(1);
		contract(880110, 880110, yesterday.minusYears(1), yesterday);
		contract(880111, 880110, yesterday.minusYears(1), yesterday);
		// Both contracts ended yesterday; only 880110 is marked for automatic extension.
		sql("update CONTRACT set AUTOMATICEXTENSION = 'Y' where CONTRACT_ID = 880110");

		run(880110, 65);

		// The marked contract's end date moves 12 extension months on from yesterday, while the
		// unmarked contract keeps yesterday.
		assertEquals(Date.valueOf(yesterday.plusMonths(12)), value("ENDDATE", 880110));
		assertEquals(Date.valueOf(yesterday), value("ENDDATE", 880111));
	}
}
