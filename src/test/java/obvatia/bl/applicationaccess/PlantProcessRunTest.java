/*
 * Runs plant processes through the manager and checks the STATUS its PLANTPROCESS row ends with,
 * along with what the process did. Helpers seed DATABASESCRIPT rows and process-90 plant processes
 * with optional pre, scheduled and post script ids, then load them through IPDPlantProcess.
 * Scripts write into a PROCESS row's DESCRIPTION, which the log helper reads back to show which
 * scripts ran and in what order. The cluster test joins this server to a cluster of its own while
 * it runs, and leaves it again after. It guards both steps with a lock on AppServer.class.
 */
package obvatia.bl.applicationaccess;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plant processes run through the manager: status 1 while running, 2 after, 3/4/5 on failures, with pre and post scripts. */
class PlantProcessRunTest {

	/**
	 * Fetched anew in each test's setup, after the session is bound.
	 */
	private IApplicationAccessMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IApplicationAccessMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * The script code is "S" plus its id. EXECUTIONHISTORY 'Y' matters to the first test, which
	 * reads the DATABASESCRIPTEXECUTION results of its scripts.
	 */
	private static void script(long id, String text) throws Exception {
		sql("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, SCRIPT, ACTIVE, EXECUTIONHISTORY) values (?, ?, ?, 'Y', 'Y')", id, "S" + id, text);
	}

	/**
	 * The merge makes PROCESS 90 exist without failing on a repeat call. A null script id leaves
	 * that slot empty, so the run skips that script.
	 */
	private static void plantProcess(long id, Long pre, Long scheduled, Long post) throws Exception {
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (90, 'SCRIPT', 'Database script')");
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID, "
				+ "PRESCRIPT_ID, SCHEDULEDSCRIPT_ID, POSTSCRIPT_ID) values (?, 1, 90, 13, CURRENT_TIMESTAMP, 0, 'N', 1, ?, ?, ?)", id, pre, scheduled, post);
	}

	/**
	 * The constructor only sets the id; load fills the rest from the database before a run.
	 */
	private static PlantProcess loaded(long id) throws Exception {
		PlantProcess pp = new PlantProcess(id);
		Main.applicationContext.getBean(IPDPlantProcess.class).load(pp);
		return pp;
	}

	/**
	 * Reads the first row's STATUS; a missing row fails with an index error rather than a default.
	 */
	private static int status(long plantProcessID) throws Exception {
		return ((Number) column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = ?", plantProcessID).get(0)).intValue();
	}

	/**
	 * Returns null when no script has written the description yet, which the failure test asserts.
	 */
	private static String log(long processID) throws Exception {
		return (String) column("select DESCRIPTION from PROCESS where PROCESS_ID = ?", processID).get(0);
	}

	@Test
	void scriptProcessRunsPreScheduledAndPostScriptInOrderAndEndsWithStatus2() throws Exception {
		// The log row starts with a null description; the pre script sets it outright instead of
		// appending to it.
		sql("insert into PROCESS (PROCESS_ID, CODE) values (579901, 'LOG')");
		// The pre script records the plant process's STATUS as it reads it mid-run, so "pre1"
		// shows status 1 while running.
		script(579902, "update PROCESS set DESCRIPTION = 'pre' || (select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 579905) where PROCESS_ID = 579901;");
		// Two statements split by semicolons, with a comment line and a statement wrapped over a
		// newline; ",run!" in the result shows both ran.
		script(579903, "update PROCESS set DESCRIPTION = DESCRIPTION || ',run' where PROCESS_ID = 579901;\n-- comment\n"
				+ "update PROCESS set DESCRIPTION = DESCRIPTION || '!'\n where PROCESS_ID = 579901;");
		// No trailing semicolon, so a single statement without a terminator must run as well.
		script(579904, "update PROCESS set DESCRIPTION = DESCRIPTION || ',post' where PROCESS_ID = 579901");
		plantProcess(579905, 579902L, 579903L, 579904L);

		mgr.runProcess(loaded(579905), false);

		// Trace: 'pre'||1 gives "pre1", the scheduled script appends ",run" then "!", and the post
		// script appends ",post".
		assertEquals("pre1,run!,post", log(579901));
		assertEquals(2, status(579905));
		// Each of the three scripts has an execution row with RESULT 0.
		assertEquals(List.of(0, 0, 0), column("select RESULT from DATABASESCRIPTEXECUTION where DATABASESCRIPT_ID in (579902, 579903, 579904)")
				.stream().map(v -> ((Number) v).intValue()).toList());
	}

	@Test
	void failingPreScriptGives4FailingPostScript5FailingProcess3() throws Exception {
		// Fails on the missing table; reused as pre, post and scheduled script in turn.
		script(579911, "update NO_SUCH_TABLE set X = 1");
		script(579912, "update PROCESS set DESCRIPTION = 'ran' where PROCESS_ID = 579913");
		sql("insert into PROCESS (PROCESS_ID, CODE) values (579913, 'LOG2')");
		plantProcess(579914, 579911L, 579912L, null);
		// Failing pre script: the run ends at status 4 and the scheduled script never runs, so the
		// log stays null.
		mgr.runProcess(loaded(579914), false);
		assertEquals(4, status(579914));
		assertNull(log(579913));

		plantProcess(579915, null, 579912L, 579911L);
		// Failing post script: status 5, yet the scheduled script's "ran" is kept.
		mgr.runProcess(loaded(579915), false);
		assertEquals(5, status(579915));
		assertEquals("ran", log(579913));

		plantProcess(579916, null, 579911L, null);
		// Failing scheduled script: unlike the pre and post cases, runProcess throws, and the
		// status is still left at 3.
		assertThrows(ServerArchipelException.class, () -> mgr.runProcess(loaded(579916), false));
		assertEquals(3, status(579916));
	}

	@Test
	void startNowRunsTheProcessThroughTheMasterOfThisServersCluster() throws Exception {
		AppServer appServer = AppServer.getInstance();
		boolean joined = false;
		// The check and the join happen under one lock, so two threads can't both see no load
		// balancer and both join.
		synchronized (AppServer.class) {
			// the server masters a cluster of its own for this test, and leaves it again after
			if (appServer.getLoadBalancer() == null) {
				sql("insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE, DESCRIPTION) values (579700, 'TEST', 'Test cluster')");
				sql("insert into APPSERVERCLUSTERCONTENT (APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS) values (?, 579700, 1)",
						appServer.getRegisteredDBObject().getID());
				// Restarts the load balancer so it picks up the new cluster membership.
				appServer.reStartLoadBalancerService(false);
				joined = true;
			}
		}
		try {
			sql("insert into PROCESS (PROCESS_ID, CODE) values (579922, 'LOG3')");
			script(579923, "update PROCESS set DESCRIPTION = 'started now' where PROCESS_ID = 579922");
			plantProcess(579924, null, 579923L, null);
			// Ties the plant process to this server's cluster, which startNowProcess needs to find
			// a master to run it.
			sql("update PLANTPROCESS set APPSERVERCLUSTER_ID = ? where PLANTPROCESS_ID = 579924", appServer.getAppServerClusterId());

			mgr.startNowProcess(new PlantProcess(579924), null, null, -1, false);
			// The run completes outside this call, so the test polls up to 100 times at 100 ms,
			// about 10 seconds, for status 2.
			for (int i = 0; i < 100 && status(579924) != 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, status(579924));
			assertEquals("started now", log(579922));

			plantProcess(579925, null, 579923L, null);
			// Cluster 579926 has no rows here, so starting this process must throw.
			sql("update PLANTPROCESS set APPSERVERCLUSTER_ID = 579926 where PLANTPROCESS_ID = 579925");
			assertThrows(ServerArchipelException.class, () -> mgr.startNowProcess(new PlantProcess(579925), null, null, -1, false));
		} finally {
			// Removes the cluster rows and restarts the load balancer so the server leaves the
			// cluster, only if this test joined it.
			if (joined) {
				synchronized (AppServer.class) {
					sql("delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = 579700");
					sql("delete from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = 579700");
					appServer.reStartLoadBalancerService(true);
				}
			}
		}
	}

	@Test
	void purgeProcessRemovesThePlantsRowsOlderThanItsConfiguredWeeks() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE) values (579931, '93', 'Plant 93', 'Y')");
		sql("insert into PURGETABLE (PURGETABLE_ID, TABLENAME) values (579932, 'ABSLOG')");
		// Keep 2 weeks of ABSLOG rows for plant 579931, which is 14 days.
		sql("insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP) values (579933, 579931, 579932, 2)");
		String row = "insert into ABSLOG (ABSLOG_ID, PLANT_ID, MESSAGE, TIMESTAMP) values (?, ?, 'm', DATEADD('DAY', ?, CURRENT_TIMESTAMP))";
		// 20 days old, older than 14: removed.
		sql(row, 579934, 579931, -20);
		// 3 days old: kept.
		sql(row, 579935, 579931, -3);
		// 20 days old but plant 1, which has no purge config here: kept.
		sql(row, 579936, 1, -20);
		// The plant process below runs process 97 for plant 579931.
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (97, 'PURGE', 'Generic purge')");
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID) "
				+ "values (579937, 579931, 97, 13, CURRENT_TIMESTAMP, 0, 'N', 1)");

		mgr.runProcess(loaded(579937), false);

		assertEquals(2, status(579937));
		// Survivors in id order: the recent row and the other plant's row.
		assertEquals(List.of(579935L, 579936L), column("select ABSLOG_ID from ABSLOG where ABSLOG_ID between 579934 and 579936 order by 1")
				.stream().map(v -> ((Number) v).longValue()).toList());
	}

	@Test
	void normStockRecalculationCallsItsProcedureWithALogJobPartNamedAfterTheProcess() throws Exception {
		// The assert below expects this process description as the log job part's PROCESSNAME.
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (127, 'NORMSTOCK', 'Recalculate norm stock')");
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID) "
				+ "values (579941, 1, 127, 13, CURRENT_TIMESTAMP, 0, 'N', 1)");

		mgr.runProcess(loaded(579941), false);

		assertEquals(2, status(579941));
		// The part is found through its job's PLANTPROCESS_ID, so exactly one part is expected for
		// this run.
		assertEquals(List.of("Recalculate norm stock"), column("select p.PROCESSNAME from ABSLOGPROCESSJOBPART p, ABSLOGPROCESSJOB j "
				+ "where p.ABSLOGPROCESSJOB_ID = j.ABSLOGPROCESSJOB_ID and j.PLANTPROCESS_ID = 579941"));
	}
}
