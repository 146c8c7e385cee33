/*
 * Checks creating, listing, changing and removing two kinds of per-unit records through the plant
 * manager: prewash-day definitions and ordering customers. The day-3 value of the definitions is
 * read back through the business-unit persistence bean. Both tests use unit 9601, and the first
 * builds one definition already in force and one that starts in ten days.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import static obvatia.ServerTestSupport.sql;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Prewash-day definitions of a business unit: the one in force on today's date gives the prewash days of a day. */
class PlantMgrTest {

	/**
	 * Milliseconds per day: 24 × 3,600 × 1,000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600L * 1000L;
	private static final long BU = 9601;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Sets only the unit, the start date and the day-3 value; the other days keep their defaults.
	 */
	private static BUPreWashDaysDefinition definition(long startMillis, int day3) {
		BUPreWashDaysDefinition def = new BUPreWashDaysDefinition();
		def.setBusinessUnit(new BusinessUnit(BU));
		def.setStartDate(new Date(startMillis));
		def.setPrewashDay3(day3);
		return def;
	}

	/**
	 * Reads the unit's day-3 prewash days in a server transaction of its own, released in finally.
	 */
	private static int prewashDaysOnDay3() throws Exception {
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			return Main.applicationContext.getBean(IPDBusinessUnit.class).getPrewashDays(trans, BU, 3);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Returns the IDs of the unit's definitions in the order the manager lists them.
	 */
	@SuppressWarnings("unchecked")
	private static List<Long> listedIDs(IPlantMgr mgr) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("businessUnit", 1, Long.valueOf(BU), 9);
		ArrayList<BUPreWashDaysDefinition> listed = mgr.getCollectionForBUPreWashDaysDefinitionTable(sc);
		return listed.stream().map(BUPreWashDaysDefinition::getID).toList();
	}

	@Test
	void prewashDayDefinitionsAreCreatedListedChangedAndRemoved() throws Exception {
		IPlantMgr mgr = Main.applicationContext.getBean(IPlantMgr.class);
		long now = System.currentTimeMillis();
		// Started ten days ago, so this is the definition in force today; the second starts ten
		// days ahead and is not yet in force.
		BUPreWashDaysDefinition inForce = definition(now - 10 * DAY, 2);
		long inForceID = mgr.createBUPreWashDaysDefinition(inForce);
		long futureID = mgr.createBUPreWashDaysDefinition(definition(now + 10 * DAY, 5));

		assertEquals(List.of(inForceID, futureID), listedIDs(mgr));
		// Day 3 reads 2, the value of the definition in force, not 5 from the future one.
		assertEquals(2, prewashDaysOnDay3());

		inForce.setPrewashDay3(4);
		mgr.storeBUPreWashDaysDefinition(inForce);
		assertEquals(4, prewashDaysOnDay3());

		mgr.removeBUPreWashsDayDefinition(inForceID);
		assertEquals(List.of(futureID), listedIDs(mgr));
		// With only the future definition left, nothing is in force today, so day 3 reads 0.
		assertEquals(0, prewashDaysOnDay3());
	}

	@SuppressWarnings("unchecked")
	@Test
	void orderingCustomersOfAUnitAreCreatedListedAndRemoved() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9602, 9602, 'Ordering customer')");
		IPlantMgr mgr = Main.applicationContext.getBean(IPlantMgr.class);
		BusinessUnitOrderingCustomer boc = new BusinessUnitOrderingCustomer();
		boc.setBusinessUnit(new BusinessUnit(BU));
		boc.setCustomerID(9602);
		long id = mgr.createBUOrderingCustomers(boc);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("businessUnit", 1, Long.valueOf(BU), 9);
		ArrayList<BusinessUnitOrderingCustomer> listed = mgr.getCollectionForBUOrderingCustomersTable(sc);
		// The listed name comes from the seeded customer row, found through the stored customer
		// ID.
		assertEquals(List.of("Ordering customer"), listed.stream().map(BusinessUnitOrderingCustomer::getCustomerName).toList());
		mgr.removeBUOrderingCustomers(id);
		assertEquals(0, mgr.getCollectionForBUOrderingCustomersTable(sc).size());
	}
}
