/*
 * Runs the plant manager bean against seeded database rows: plant update and department listing,
 * business-unit lookups, activity and internal-calc records, and per-unit document sequences. Each
 * test seeds rows with the sql helper, calls the manager taken from the application context, and
 * checks results through the manager or by querying columns directly. A server session is bound
 * before and unbound after every test. The invoice-unit test also logs a workstation client in and
 * calls the manager through a remote invocation, so the client's session supplies the fallback
 * unit.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.RemoteInvocation;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plant reference data, business-unit lookups, activities and internal-calc info, and document sequences. */
class PlantMgrBusinessUnitTest {

	/**
	 * Fetched again before every test, after the server session is bound.
	 */
	private IPlantMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IPlantMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Maps each element to its ID in list order; an element that is not a PersistentObject makes
	 * the cast throw ClassCastException.
	 */
	private static long[] ids(List<?> list) {
		return list.stream().mapToLong(o -> ((obvatia.bl.PersistentObject) o).getID()).toArray();
	}

	@Test
	void updatingAPlantWithoutTimezoneDifferenceTakesTheServersAndItsDepartmentsAreListed() throws Exception {
		// The stored hour difference starts at -999, so the later assertion passes only if
		// updatePlant writes the server's own offset over it.
		sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE, LANGUAGE_ID, TIMEZONEHRSDIFF) values (9131, 'R1', 'Reference plant', 'Y', 1, -999)");
		// Departments go in with the higher ID first, so the final assertion checks the manager's
		// ordering rather than insert order; here ID order and code order (A before B) agree.
		sql("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (9132, 9131, 'B', 'Second')");
		sql("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (9131, 9131, 'A', 'First')");
		Plant plant = new Plant(9131);
		// The plant is loaded in a server transaction that is released in finally even if loadInfo
		// throws, so only the name differs from the stored row when updatePlant runs.
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			Main.applicationContext.getBean(IPDPlant.class).loadInfo(trans, plant);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		plant.setName("Renamed plant");
		mgr.updatePlant(plant);

		// Current default-zone offset, daylight saving included, in whole hours by integer
		// division: 3,600,000 ms gives 1, and a 5.5-hour zone (19,800,000 ms) truncates to 5.
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
		assertEquals(List.of("Renamed plant"), column("select NAME from PLANT where PLANT_ID = 9131"));
		assertEquals(offset, ((Number) column("select TIMEZONEHRSDIFF from PLANT where PLANT_ID = 9131").get(0)).intValue());
		assertEquals("R1", mgr.getPlantCodeByID(9131));
		assertEquals(List.of(9131L, 9132L), java.util.Arrays.stream(ids(mgr.getAllPlantDepartments(9131))).boxed().toList());
	}

	@Test
	void businessUnitsAreFoundByCodeAndPerSystemUserAndAnEmptyCodeIsRefused() throws Exception {
		// Linking the unit to user group 1 is what puts it in the per-system-user list checked
		// below.
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9141, 'L41', 'Lookup unit', 1)");
		sql("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (9141, 1, 9141)");

		BusinessUnit bu = mgr.getBusinessUnitPerCode("L41");
		assertEquals(9141, bu.getID());
		assertEquals("Lookup unit", bu.getDescription());
		assertEquals("L41", mgr.getBusinessUnitCodeAndDesc(9141).getCode());
		assertTrue(mgr.getBusinessUnitPerSystemUser().stream().anyMatch(b -> b.getID() == 9141));
		// An empty code finds no row and throws ExhaustedResultSetException instead of returning
		// null.
		assertThrows(ExhaustedResultSetException.class, () -> mgr.getBusinessUnitPerCode(""));
	}

	@Test
	void theInvoiceUnitOfACustomerIsTheOnlyCandidateElseTheSessionsUnit() throws Exception {
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9151, 'C51', 'Processing', 1)");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9152, 'C52', 'Invoicing', 1)");
		// Customer 9151 has two activities that both invoice through 9152; customer 9152 has
		// invoice units 9152 and 1, so it has more than one candidate.
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (9151, 9151, 1, 9151, 9152)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (9152, 9151, 2, 1, 9152)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (9153, 9152, 1, 1, 9152)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (9154, 9152, 2, 1, 1)");

		assertEquals(2, mgr.getBUsFromCustomerActivities(9151).size());
		// The workstation belongs to unit 1, the session's unit that serves as the fallback.
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (9151, 1, 'WSBU51', 'Client', 1, 'UTC')");
		UserSession client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WSBU51", "127.0.0.1", 0, "", false);
		try {
			// Customer 9151 has the single candidate 9152. Customer 9152 has two candidates, so
			// the session's unit 1 is returned. Customer 9159 has no activities and yields null.
			assertEquals(9152, invoiceUnit(client, 9151).getID());
			assertEquals(1, invoiceUnit(client, 9152).getID());
			assertNull(invoiceUnit(client, 9159));
		} finally {
			AppServer.getInstance().logout(client.getObjectID());
		}
	}

	/** Runs the call as a client's remote invocation does, on a thread of its own. */
	private static BusinessUnit invoiceUnit(UserSession client, long customerID) throws Exception {
		// The processing and internal unit arguments stay fixed at 1 and 0; only the customer
		// varies.
		RemoteInvocation call = new RemoteInvocation(IPlantMgr.class, "getInvoiceBusinessUnitByProcessingAndInternalBUs",
				new Class<?>[] { long.class, long.class, long.class }, new Object[] { customerID, 1L, 0L }, client.getSessionUUID());
		ExecutorService rmiThread = Executors.newSingleThreadExecutor();
		try {
			return (BusinessUnit) rmiThread.submit(() -> {
				try {
					// Any Throwable is wrapped in an Exception because the Callable may only throw
					// Exception; get then rethrows it inside an ExecutionException, and the result
					// of recreate is cast to BusinessUnit.
					return AppServer.getInstance().invoke(call).recreate();
				} catch (Throwable t) {
					throw new Exception(t);
				}
			}).get();
		} finally {
			rmiThread.shutdown();
		}
	}

	@Test
	void activitiesAndInternalCalcInfoOfAUnitAreAddedChangedAndRemoved() throws Exception {
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9161, 'A61', 'Activities', 1)");
		// Activity 7 is added for unit 9161 and then updated to be invoiced by unit 1, which the
		// read-back by activity and unit confirms.
		BusinessUnitActivities bua = new BusinessUnitActivities(7);
		bua.setBusinessUnitID(9161);
		mgr.addBusinessUnitActivities(bua);
		bua.setInvoicedByBusinessUnit(new BusinessUnit(1));
		mgr.updateBusinessUnitActivity(bua, 9161);
		assertEquals(1, ((BusinessUnitActivities) mgr.getBusinessUnitActivity(7, 9161)).getInvoicedByBusinessUnit().getID());

		BusinessUnitInternalCalcInfo info = new BusinessUnitInternalCalcInfo();
		info.setBusinessUnit(new BusinessUnit(9161));
		// The add call returns the new record's ID, which keys the read, the delete and the final
		// failed read.
		long infoID = mgr.addBusinessUnitInternalCalcInfo(info);
		BusinessUnitInternalCalcInfo loaded = (BusinessUnitInternalCalcInfo) mgr.getBusinessUnitInternalCalcInfo(9161, infoID);
		assertEquals(9161, loaded.getBusinessUnit().getID());
		mgr.updateBusinessUnitInternalCalcInfo(loaded);

		mgr.deleteBusinessUnitActivities(9161, 7);
		mgr.deleteBusinessUnitInternalCalcInfo(9161, infoID);
		assertEquals(0, mgr.getAllBusinessUnitActivities(9161).size());
		assertEquals(List.of(), column("select 1 from BUSINESSUNITINTERNALCALCINFO where BUSINESSUNIT_ID = 9161"));
		assertThrows(ServerArchipelException.class, () -> mgr.getBusinessUnitInternalCalcInfo(9161, infoID));
	}

	@Test
	void aDocumentSequenceIsCreatedForAUnitButRefusedWhileItsNameIsLocked() throws Exception {
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9171, 'S71', 'Sequences', 1)");
		BusinessUnit bu = (BusinessUnit) mgr.getBusinessUnitInfo(9171);
		// hasSequences finds the unit by its code S71, not its ID, and is false before any
		// sequence exists.
		assertFalse(mgr.hasSequences("S71"));

		// While the name is locked for this unit, creation is refused. Unlocking in finally keeps
		// the lock from blocking the later successful creation if the assertion fails.
		PlantMgr.lockBUSequence(bu, "SEQ_WORKORDER");
		try {
			assertThrows(ServerArchipelException.class, () -> mgr.createSequenceAndUpdateBU("SEQ_WORKORDER", 1000, 1999, bu));
		} finally {
			PlantMgr.unlockBUSequence(bu, "SEQ_WORKORDER");
		}
		assertFalse(mgr.hasSequences("S71"));

		bu.setDescription("Sequences created");
		mgr.createSequenceAndUpdateBU("SEQ_WORKORDER", 1000, 1999, bu);
		assertTrue(mgr.hasSequences("S71"));
		assertEquals(List.of("Sequences created"), column("select DESCRIPTION from BUSINESSUNIT where BUSINESSUNIT_ID = 9171"));
		// The created sequence is named after the requested name, an underscore and the unit code,
		// and its first value is the lower bound 1000.
		assertEquals(1000L, ((Number) column("select SEQ_WORKORDER_S71.nextval from dual").get(0)).longValue());
		// A sequence name the manager does not know is refused with ServerArchipelException.
		assertThrows(ServerArchipelException.class, () -> mgr.createSequenceAndUpdateBU("SEQ_UNKNOWN", 1, 9, bu));
	}
}
