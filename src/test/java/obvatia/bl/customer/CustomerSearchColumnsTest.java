/*
 * Runs a customer search the way a remote client does. It looks up the RMI registry on the
 * server's port, logs in through the RemoteBridge, invokes IPDCustomer.getCollection with the
 * session UUID, and logs out. The test runs one SelectionCriteria twice: without a row range the
 * result is a one-element count, and with rows 1 to 2 it is a page of DTOCustomer objects.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.UserSession;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.customer.DTOCustomer;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Customer search with visible columns, as a client calls IPDCustomer.getCollection through the remote bridge. */
class CustomerSearchColumnsTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/** Logs in as ABSADM through the remote bridge, runs the search and logs out. */
	private static ArrayList<?> search(SelectionCriteria sc) throws Throwable {
		// The registry lookup uses the RMI port of the running ServerMgr, so the bridge must have
		// been started by the bound server.
		IRemoteBridge bridge = (IRemoteBridge) LocateRegistry.getRegistry("localhost", ServerMgr.getInstance().getRmiPort())
				.lookup("RemoteBridge");
		// Each bridge reply is wrapped. recreate() yields the returned value, here the UserSession
		// whose UUID and ID the calls below use.
		UserSession session = (UserSession) bridge.invoke(new RemoteInvocation(IAppServer.class, "login",
				new Class<?>[] { String.class, String.class, boolean.class, String.class, String.class, int.class, String.class, boolean.class },
				new Object[] { "ABSADM", ABSCripto.encryptPassword(""), false, "SEARCH", "127.0.0.1", 0, "", false }, null)).recreate();
		try {
			// Only this call carries the session UUID; the login and logout calls pass null.
			return (ArrayList<?>) bridge.invoke(new RemoteInvocation(IPDCustomer.class, "getCollection",
					new Class<?>[] { SelectionCriteria.class }, new Object[] { sc }, session.getSessionUUID())).recreate();
		} finally {
			// Logging out in finally closes the server-side session even when the search throws.
			bridge.invoke(new RemoteInvocation(IAppServer.class, "logout", new Class<?>[] { long.class },
					new Object[] { session.getSessionID() }, null)).recreate();
		}
	}

	@Test
	void visibleColumnsGiveOnePageOfCustomerRowsInTheOrderedColumnsOrder() throws Throwable {
		sql("insert into ADDRESS (ADDRESS_ID) values (931001)");
		String insert = "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, DATEACTIVE, DATEINACTIVE, "
				+ "VISITADDRESS_ID, DEBTOR_ID, MASTERACCOUNT_ID, DEFAULTBUSINESSUNIT_ID) values (?, ?, ?, ?, 'Y', DATE '2020-01-01', "
				+ "DATE '2099-12-31', 931001, ?, ?, 1)";
		sql(insert, 931002, 931002, "Beta", "SRCHCOL B", 931002, 931002);
		sql(insert, 931003, 931003, "Alpha", "SRCHCOL A", 931003, 931003);
		sql(insert, 931004, 931004, "Gamma", "SRCHCOL G", 931004, 931004);

		SelectionCriteria sc = new SelectionCriteria();
		// All three seeded search names start with SRCHCOL.
		sc.addCondition("searchname", 8, "SRCHCOL", 9);
		sc.addVisibleColumn(1);
		sc.addOrderedColumn(2);
		// Without a row range, the search returns only the count of matches, 3, as a Long.
		assertEquals(List.of(3L), search(sc));
		sc.setBeginRow(1);
		sc.setEndRow(2);
		// Rows 1 to 2 give two entries, so the range starts at 1 and includes both ends.
		ArrayList<?> page = search(sc);

		assertEquals(2, page.size());
		assertTrue(page.get(0) instanceof DTOCustomer);
		// Alpha comes first although its number 931003 is higher than Beta's 931002, so the
		// ordered column sorts by name.
		assertEquals("Alpha", ((DTOCustomer) page.get(0)).getName());
		assertEquals(931003, ((DTOCustomer) page.get(0)).getNumber());
		assertEquals("Beta", ((DTOCustomer) page.get(1)).getName());
	}
}
