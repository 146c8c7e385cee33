/*
 * Checks AppServer's server-side services against the test database while bound to the server
 * session. These cover settings and the plant cache, counter settings, status and stay lookups,
 * sequences and modules. They also cover process-job logging, a scheduled plant process, report
 * server clusters, cross-session locks, admin file access, predefined report seeding and the
 * database version check. Several caches are loaded only at certain points, so tests insert rows
 * and then reload explicitly. Settings reload through updateSystemSettingsListForPlant or
 * updateServerCache, and lookups reload by stopTimers followed by startUp. Rows that other tests
 * could see are removed in finally blocks, and a renamed version column is renamed back.
 */
package obvatia.bl.session;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;

/**
 * The server's own jobs: settings and lookup caches, module checks, process-job logging, report
 * server lists, cross-session locks and the admin file calls.
 */
class AppServerServicesTest {

	/**
	 * Plant 1, the plant the plant-specific setting rows are inserted for.
	 */
	private static final Plant PLANT_01 = new Plant(1);

	private AppServer appServer;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		appServer = AppServer.getInstance();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * A null plantID makes a default row, which the tests show applies to plant 1 when it has no
	 * row of its own.
	 */
	private static void setting(long id, Long plantID, String name, String value, String type, long max) throws Exception {
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE, MAXVALUE) values (?, ?, ?, ?, ?, ?)", id,
				plantID, name, value, type, max);
	}

	@Test
	void settingValuesComeFromThePlantRowsAndTheDefaults() throws Exception {
		setting(9201, 1L, "TINT", "12", "I", 0);
		setting(9202, 1L, "TBOOL", "Y", "B", 0);
		setting(9203, 1L, "TCHAR", "X", "C", 0);
		setting(9204, 1L, "TFLOAT", "1.5", "F", 0);
		setting(9205, null, "TDEFAULT", "7", "I", 0);
		// The plant's settings are read from this cache, so the inserted rows count only after
		// this reload.
		appServer.updateSystemSettingsListForPlant(PLANT_01);

		assertEquals(12, appServer.getIntSettingValue(PLANT_01, "TINT"));
		assertTrue(appServer.getBooleanSettingValue(PLANT_01, "TBOOL"));
		assertEquals('X', appServer.getCharSettingValue(PLANT_01, "TCHAR"));
		assertEquals(1.5f, appServer.getFloatSettingValue(PLANT_01, "TFLOAT"));
		assertEquals("12", appServer.getStringSettingValue(PLANT_01, "TINT"));
		// TDEFAULT exists only as a default row, so plant 1 gets its value 7 and
		// isSettingUsedAsDefault reports true; TINT has a plant row and reports false.
		assertEquals(7, appServer.getIntSettingValue(PLANT_01, "TDEFAULT"));
		assertTrue(appServer.isSettingUsedAsDefault(1, "TDEFAULT"));
		assertFalse(appServer.isSettingUsedAsDefault(1, "TINT"));
		// An unknown setting read as an int yields -1 rather than an exception.
		assertEquals(-1, appServer.getIntSettingValue(PLANT_01, "TNOSUCHSETTING"));
	}

	@Test
	void settingsCacheOfTheStartAndTheTimerHoldsEveryPlant() throws Exception {
		setting(9206, null, "TSTARTDEFAULT", "3", "I", 0);
		setting(9216, 1L, "TSTARTPLANT", "4", "I", 0);
		// One call refreshes both the default and the plant rows, as both values read back below
		// show.
		appServer.updateServerCache();
		assertEquals(3, appServer.getIntSettingValue(PLANT_01, "TSTARTDEFAULT"));
		assertEquals(4, appServer.getIntSettingValue(PLANT_01, "TSTARTPLANT"));
	}

	@Test
	void counterSettingStopsAtItsMax() throws Exception {
		// Counter type L at 41 with a maximum of 42: the first getSSNextVal returns 42 and stores
		// it, and the second would exceed 42 and throws, leaving the stored value at 42.
		setting(9207, 1L, "TCOUNTER", "41", "L", 42);
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			assertEquals(42, appServer.getSSNextVal(trans, PLANT_01, "TCOUNTER", Locale.ENGLISH));
			assertThrows(ServerArchipelException.class, () -> appServer.getSSNextVal(trans, PLANT_01, "TCOUNTER", Locale.ENGLISH));
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		assertEquals("42", column("select VALUE from SYSTEMSETTING where SYSTEMSETTING_ID = 9207").get(0));
	}

	@Test
	void lookupsSequencesAndModules() throws Exception {
		sql("insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (9208, 'TSTAT', 'T1')");
		sql("insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (9209, 92, 3)");
		sql("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) values (9210, '92')");
		// the lookup caches are built at the start: a restart of the server's jobs reads the row
		appServer.stopTimers();
		appServer.startUp();
		// An unknown status code throws instead of returning a sentinel id.
		assertEquals(9208, appServer.getStatusID("TSTAT", "T1", Locale.ENGLISH));
		assertThrows(ServerArchipelException.class, () -> appServer.getStatusID("TSTAT", "NONE", Locale.ENGLISH));
		assertEquals(9209, appServer.getStayID(92, 3, Locale.ENGLISH));
		assertEquals(9210, appServer.getTransactionTypeID("92", Locale.ENGLISH));

		// Each call draws a new value, so the second is larger than the first.
		long first = appServer.getSequenceNextVal("SEQ_PROCESS");
		assertTrue(appServer.getSequenceNextVal("SEQ_PROCESS") > first);

		// With no FAXMODULE licence, hasModule is false and isExpiredModule returns -1.
		assertFalse(appServer.hasModule("01", "FAXMODULE"));
		assertEquals(-1, appServer.isExpiredModule("01", "FAXMODULE"));
	}

	@Test
	void processJobLogIsWrittenInThousandCharacterLines() throws Exception {
		// The job is created for plant 1, as the PLANT_ID read back below confirms.
		AbsLogProcessJob job = appServer.createAbsLogProcessJobObject(null, 1, -1, 1, null);
		assertNotNull(job);
		AbsLogProcessJobPart part = new AbsLogProcessJobPart();
		part.setAbsLogProcessJob(job);
		part.setProcessName("TEST PART");
		long partID = appServer.createAbsLogProcessJobPart(part).getID();
		assertTrue(partID > 0);

		// A 2500-character message is stored as lines of 1000, 1000 and 500 characters, in line id
		// order.
		char[] message = new char[2500];
		Arrays.fill(message, 'm');
		appServer.writeAbsProcessLogLineToDB(partID, new String(message));

		assertEquals(List.of(1L), column("select PLANT_ID from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ?", job.getID())
				.stream().map(v -> ((Number) v).longValue()).toList());
		assertEquals(List.of(1000, 1000, 500), column("select length(MESSAGE) from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID = ? "
				+ "order by ABSLOGPROCESSJOBLINE_ID", partID).stream().map(v -> ((Number) v).intValue()).toList());
	}

	@Test
	void scheduledPlantProcessRunsAndIsLogged() throws Exception {
		sql("insert into PROCESS (PROCESS_ID, CODE, DESCRIPTION) values (9300, 'TPROC', 'Test process')");
		// The process row is inactive with status 0, for this application server and user 2; the
		// task is then run directly on the test thread instead of by a timer.
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, APPLICATIONSERVER_ID, "
				+ "SYSTEMUSER_ID) values (9300, 1, 9300, 1, CURRENT_TIMESTAMP, 0, 'N', ?, 2)", appServer.getRegisteredDBObject().getID());
		PlantProcess pp = new PlantProcess(9300);
		Main.applicationContext.getBean(IPDPlantProcess.class).load(pp);
		TaskScheduledProcess task = new TaskScheduledProcess(pp, null, null, null);
		task.setRescheduleProcess(false);
		task.run();

		assertEquals(null, task.getException());
		// After the run the row's status reads 2 and exactly one process job log refers to it.
		assertEquals(2, ((Number) column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = 9300").get(0)).intValue());
		assertEquals(1, column("select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where PLANTPROCESS_ID = 9300").size());
	}

	@Test
	void reportServersAreGroupedByActiveCluster() throws Exception {
		// Two active clusters, where 9209 is the default one and gets no servers.
		sql("insert into REPORTSERVERCLUSTER (REPORTSERVERCLUSTER_ID, CODE, DEFAULTSERVERCLUSTER, REPORTTYPE, ACTIVE) values (9209, 'TDEF', 'Y', 0, 'Y')");
		sql("insert into REPORTSERVERCLUSTER (REPORTSERVERCLUSTER_ID, CODE, DEFAULTSERVERCLUSTER, REPORTTYPE, ACTIVE) values (9210, 'TRS', 'N', 0, 'Y')");
		// Four servers in cluster 9210; only the first three are active.
		for (int i = 0; i < 4; i++) {
			sql("insert into REPORTSERVER (REPORTSERVER_ID, SERVERNAME, SERVERPORT, REPORTSERVERCLUSTER_ID, ACTIVE) values (?, ?, 1100, 9210, ?)",
					9210 + i, "rs" + i, i < 3 ? "Y" : "N");
		}
		try {
			HashMap<Long, ReportServerCluster> clusters = appServer.buildListOfReportServers();
			assertTrue(clusters.get(9209L).getAllReportServers().isEmpty());
			ReportServerCluster cluster = clusters.get(9210L);
			// Only the three active servers are listed, each pointing back at its cluster, and the
			// round-robin index lies within 0 to 2.
			assertEquals(3, cluster.getAllReportServers().size());
			assertTrue(cluster.getAllReportServers().stream().allMatch(rs -> rs.getReportServerCluster() == cluster));
			assertTrue(cluster.getRoundRobin() >= 0 && cluster.getRoundRobin() < 3);
		} finally {
			// Cleanup in finally keeps these clusters out of the report server lists other tests
			// build.
			sql("delete from REPORTSERVER where REPORTSERVERCLUSTER_ID = 9210");
			sql("delete from REPORTSERVERCLUSTER where REPORTSERVERCLUSTER_ID in (9209, 9210)");
		}
	}

	@Test
	void lockOfOneSessionIsSeenByTheOthers() throws Exception {
		Session server = appServer.getServerSession();
		Session other = appServer.createDummySession(PLANT_01);
		try {
			appServer.setRptSoilLocked(server, true);
			appServer.registerPackingNoteLinePerSession(server, 9211);
			assertTrue(appServer.isRptSoilLocked(other));
			assertFalse(appServer.isRptSoilLocked(server));
			assertTrue(appServer.isPackingNoteLineProcessedByOtherSession(other, 9211));
			assertFalse(appServer.isPackingNoteLineProcessedByOtherSession(server, 9211));
		} finally {
			appServer.setRptSoilLocked(server, false);
			appServer.unregisterPackingNoteLinePerSession(server);
		}
		assertFalse(appServer.isPackingNoteLineProcessedByOtherSession(other, 9211));
	}

	@Test
	void adminReadsAndRemovesAFile(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("server.log"), "log line");
		// getFile returns a remote stream; RemoteInputStreamClient wraps it into a plain
		// InputStream that yields the file's bytes.
		try (InputStream in = RemoteInputStreamClient.wrap(appServer.getFile(file.toString()))) {
			assertArrayEquals("log line".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
		}
		// removeFile returns true when it deletes the file and false when the file is already
		// gone.
		assertTrue(appServer.removeFile(file.toString()));
		assertFalse(Files.exists(file));
		assertFalse(appServer.removeFile(file.toString()));
	}

	@Test
	void predefinedReportsAreSeededOncePerDialogAndReport() throws Exception {
		// Two stores for dialog 96 still leave one row per report, four in all, with the English
		// description set.
		sql("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (96, 'Batch', 'Y')");
		appServer.storeFixedInfoPredefinedReport();
		appServer.storeFixedInfoPredefinedReport();
		assertEquals(Arrays.asList("BatchSortList", "ClientDeliveryNote", "DeliveryNote", "Invoice"),
				column("select RPTFILENAME from PREDEFINEDREPORT where DIALOG_ID = 96 order by RPTFILENAME"));
		assertEquals(Arrays.asList("Batch sort list"),
				column("select ENDESCRIPTION from PREDEFINEDREPORT where DIALOG_ID = 96 and RPTFILENAME = 'BatchSortList'"));
	}

	@Test
	void databaseVersionIsReadFromTheVersionTableColumns() throws Exception {
		// With the seeded table the database version equals the server version.
		appServer.retrieveDBVersions();
		assertEquals(appServer.getServerVer(), appServer.getDatabaseVer());
		// Renaming MINOR_0 to MINOR_1 makes the minor version read as 1, which shows the version
		// is taken from the column names; the rename is undone and the versions re-read in
		// finally.
		sql("alter table ABSSOLUTEDBVERSION alter column MINOR_0 rename to MINOR_1");
		try {
			appServer.retrieveDBVersions();
			assertEquals("1", appServer.getDatabaseVer().getMinor());
			assertFalse(appServer.getServerVer().equals(appServer.getDatabaseVer()));
		} finally {
			sql("alter table ABSSOLUTEDBVERSION alter column MINOR_1 rename to MINOR_0");
			appServer.retrieveDBVersions();
		}
	}
}
