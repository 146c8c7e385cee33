/*
 * Logs a workstation client in once for the class after a server start-up, then runs one product
 * change in a nested session of that workstation. The change goes through the nested session's
 * transaction, is committed, and the item's product row and scan log are queried directly.
 */
package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** modifyProduct of a residential item through PwbService, in the session of a scan workstation of business unit 1. */
class PwbServiceMoreTest {

	private static UserSession client;

	@BeforeAll
	static void seedAndLogin() throws Exception {
		ServerTestSupport.bindServerSession();
		// Transaction type 830081 with code 81 is seeded before startUp, and the final assertion
		// expects the scan log to use it; merge keeps reruns from failing on an existing key.
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (830081, '81')");
		AppServer.getInstance().stopTimers();
		AppServer.getInstance().startUp();
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (830001, 1, 'WS83PWB', 'Residential scan', 1, 'UTC')");
		client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WS83PWB", "127.0.0.1", 0, "", false);
		// The server session is unbound after login, so the test runs only in the workstation's
		// nested session.
		ServerTestSupport.unbindSession();
	}

	@AfterAll
	static void logout() {
		AppServer.getInstance().logout(client.getObjectID());
	}

	@Test
	void aModifiedProductIsStoredOnTheItemAndLoggedAsAProductChange() throws Exception {
		sql("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (830010, 'Main street 1', 'Ghent')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (830010, 830010, 'Residential home', 830010)");
		sql("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTTYPE, CLIENTNUMBER, NAME) values (830010, 830010, 1, 1, 'Resident')");
		sql("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID, BUSINESSUNIT_ID, TIMESTAMP) "
				+ "values (830011, 'R830011', 830010, 1, CURRENT_TIMESTAMP)");
		// The item starts with product 830021; the size and finishing IDs passed to modifyProduct
		// below are the ones it already has.
		sql("insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (830011, 830021, 830022, 830023)");

		Session session = AppServer.getInstance().getSessionByWorkStation("WS83PWB");
		// The transaction comes from the workstation's session; in finally it is released before
		// endNestedSession, the reverse of setup.
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		try {
			Main.applicationContext.getBean(PwbService.class).modifyProduct(trans, 830011, 830031, 830022, 830023, -1, -1, -1, false);
			// Committed so the rows queried below are stored.
			trans.commit();
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
			AppServer.endNestedSession();
		}

		assertEquals(830031L, ((Number) column("select PRODUCT_ID from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 830011")
				.get(0)).longValue());
		assertEquals(List.of("R830011"), column("select PRIMARYID from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 830011 "
				+ "and TRANSACTIONTYPE_ID = 830081"));
	}
}
