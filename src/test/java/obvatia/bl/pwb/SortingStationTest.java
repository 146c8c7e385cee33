/*
 * Tests the sort device's outscan look-up for a resident item. Shared reference rows are inserted
 * only when absent, then the server is restarted, a workstation is registered and a client logs in
 * on it. Next come a customer, department, client, resident item, batch and delivery note, plus
 * two sort stations, one holding a position for the client's department and one without. The item
 * is scanned in through PwbService and committed. It is then looked up twice through PWBProcedures
 * in the same transaction: the first station yields row and position, the second must refuse.
 */
package obvatia.bl.pwb;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The sort device's outscan look-up: the item's client must have a position at the sort session's station. */
class SortingStationTest {

	/**
	 * Session logged in on workstation WS87. It is static so the after-all logout can end it, and
	 * it stays null if the login never ran.
	 */
	private static UserSession client;

	/**
	 * Returns the first value of the query's first row as a long, so the query must return at
	 * least one row.
	 */
	private static long id(String query) throws Exception {
		return ((Number) column(query).get(0)).longValue();
	}

	/**
	 * Inserts only when no row of the table matches the condition, so rows already in the database
	 * are not duplicated. The table and condition are concatenated into the select as given.
	 */
	private static void ensure(String table, String where, String insert) throws Exception {
		if (column("select 1 from " + table + " where " + where).isEmpty()) {
			sql(insert);
		}
	}

	@AfterAll
	static void logout() {
		// Skips the logout when the test failed before logging in.
		if (client != null) {
			AppServer.getInstance().logout(client.getObjectID());
		}
	}

	@Test
	void aScannedInItemGetsTheRowAndPositionOfItsDepartmentAndAStationWithoutOneRefusesIt() throws Exception {
		// A server session is bound for the setup up to the login and unbound right after it.
		ServerTestSupport.bindServerSession();
		ensure("STATUS", "STATUSTYPE = 'UR' and CODE = '20'", "insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (870201, 'UR', '20')");
		ensure("STAY", "STAYTYPE = 5 and STAYNR = 90", "insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (870202, 5, 90)");
		ensure("STAY", "STAYTYPE = 5 and STAYNR = 10", "insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (870203, 5, 10)");
		ensure("TRANSACTIONTYPE", "CODE = '1'", "insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) values (870204, '1')");
		// The restart comes after the reference rows exist: timers stop first, then startUp runs.
		AppServer.getInstance().stopTimers();
		AppServer.getInstance().startUp();
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (870200, 1, 'WS87', 'Sort device', 1, 'UTC')");
		// Logs in on the workstation WS87 inserted just above; the session is found again further
		// down by that workstation code.
		client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WS87", "127.0.0.1", 0, "", false);
		ServerTestSupport.unbindSession();

		sql("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (870210, 'Main street 2', 'Ghent')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (870210, 870210, 'Care home', 870210)");
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (870210, 870210, 3, 'Y')");
		sql("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTTYPE, CLIENTNUMBER, NAME, DEPARTMENT_ID) values (870210, 870210, 1, 1, 'Resident', 870210)");
		// Status and stay are looked up by their codes rather than the IDs 870201/870202, because
		// ensure may have kept existing rows with other IDs.
		sql("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID, BUSINESSUNIT_ID, STATUS_ID, STAY_ID, TIMESTAMP) "
				+ "values (870210, 'R870210', 870210, 1, ?, ?, CURRENT_TIMESTAMP)", id("select STATUS_ID from STATUS where STATUSTYPE = 'UR' and CODE = '20'"),
				id("select STAY_ID from STAY where STAYTYPE = 5 and STAYNR = 90"));
		sql("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID) values (870210)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (870210, 'P87')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (870210, 'XL')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, MAXSORT) values (870210, 'FLAT', 0)");
		sql("insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (870210, 870210, 870210, 870210)");
		sql("insert into DAY (DAY_ID, DAYNUMBER) values (870210, 1)");
		sql("insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION) values (870210, 4, 'Green')");
		sql("insert into BATCH (BATCH_ID, CUSTOMER_ID, BATCHDATE, BATCHNUMBER, BATCHCOLOR_ID, DAY_ID) values (870210, 870210, CURRENT_DATE, 1, 870210, 870210)");
		sql("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, BATCH_ID, CLIENT_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, SEQUENCENUMBER, TIMESTAMP) "
				+ "values (870210, 870210, 870210, 870210, 1, 1, CURRENT_TIMESTAMP)");
		// Station LTX1 holds position R2/P07 for department 870210, the client's department, and
		// sort session 870210 runs on it.
		sql("insert into LTXSORTINGSTATION (LTXSORTINGSTATION_ID, CODE) values (870210, 'LTX1')");
		sql("insert into LTXSORTINGPOSITION (LTXSORTINGPOSITION_ID, LTXSORTINGSTATION_ID, ROWCODE, POSITIONCODE, DEPARTMENT_ID) "
				+ "values (870210, 870210, 'R2', 'P07', 870210)");
		sql("insert into LTXSORTSESSION (LTXSORTSESSION_ID, LTXSORTINGSTATION_ID) values (870210, 870210)");
		// Station LTX2 has no position at all; its sort session 870211 is the refusal case.
		sql("insert into LTXSORTINGSTATION (LTXSORTINGSTATION_ID, CODE) values (870211, 'LTX2')");
		sql("insert into LTXSORTSESSION (LTXSORTSESSION_ID, LTXSORTINGSTATION_ID) values (870211, 870211)");

		// Runs the PWB calls under the session logged in on WS87; the finally block ends the
		// nested session again.
		Session session = AppServer.getInstance().getSessionByWorkStation("WS87");
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		try {
			// The item is scanned in for client 870210 and committed before any outscan look-up.
			Main.applicationContext.getBean(PwbService.class).processURIforINSCANClient(trans, 870210, 870210, null, null, false, -1);
			trans.commit();
			IPWBProcedures procedures = new PWBProcedures(session);

			// The last argument is the sort session, here 870210 on station LTX1.
			URIScanInfo usi = procedures.getURIforOUTSCANSORTDEVICE(trans, "R870210", 870210, false, false, 0, null, 870210);

			// ID, row and position are compared as one list so a failure shows all three.
			assertEquals(Arrays.asList(870210L, "R2", "P07"), Arrays.asList(usi.getId(), usi.getRowCode(), usi.getPositionCode()));
			// The same look-up with sort session 870211, whose station LTX2 has no position, must
			// throw.
			ServerArchipelException refused = assertThrows(ServerArchipelException.class,
					() -> procedures.getURIforOUTSCANSORTDEVICE(trans, "R870210", 870210, false, false, 0, null, 870211));
			assertTrue(refused.getMessage().contains("no position"), refused.getMessage());
		} finally {
			// Releases the transaction and ends the nested session even when an assertion fails.
			TransactionManager.getInstance().releaseTransaction(trans);
			AppServer.endNestedSession();
		}
	}
}
