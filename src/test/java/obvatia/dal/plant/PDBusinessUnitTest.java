/*
 * These tests cover the IPDBusinessUnit data access bean. Each test binds the server session and
 * takes the bean and a server transaction from it, and these are released after every test. The
 * tests load the seeded unit and look up a plant's first unit. They create, store and remove a
 * unit along with its document sequences, and count inscan batch numbers through a workstation
 * login. They also find the unit of a stop or route control. Most data is inserted through
 * `trans`, while the batch-number test inserts through the plain helper and queries through its
 * own client transaction.
 */
package obvatia.dal.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import java.text.SimpleDateFormat;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.Region;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Business units: the seeded unit loads (an unknown id raises), and the first unit of a plant is its lowest id. */
class PDBusinessUnitTest {

	/**
	 * The bean is fetched again before every test, after the server session is bound.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdBusinessUnit = Main.applicationContext.getBean(IPDBusinessUnit.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	/**
	 * The transaction is released first and the session unbound after it, the reverse of the setup
	 * order.
	 */
	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * The seeded unit 1 belongs to plant 1 and has no active-stock label layout and no legal
	 * entity. Loading unit 9199, which does not exist, must throw ServerArchipelException.
	 */
	@Test
	void loadInfoReadsTheSeededBusinessUnit() throws Exception {
		BusinessUnit bu = new BusinessUnit(1);
		pdBusinessUnit.loadInfo(trans, bu);
		assertEquals("01", bu.getCode());
		assertEquals("Business unit 01", bu.getDescription());
		assertEquals(1, bu.getPlant().getID());
		assertNull(bu.getLabelLayoutActiveStock());
		assertNull(bu.getLegalEntity());
		assertThrows(ServerArchipelException.class, () -> pdBusinessUnit.loadInfo(trans, new BusinessUnit(9199)));
	}

	/**
	 * Unit 9103 is inserted before 9102, so insertion order differs from id order and the lowest
	 * id, 9102, must win. The returned unit also carries its plant's code. A plant with no units,
	 * 9199, gives null.
	 */
	@Test
	void firstBusinessUnitOfAPlantIsItsLowestIdWithThePlantCode() throws Exception {
		sql(trans, "insert into PLANT (PLANT_ID, CODE, NAME) values (9101, 'T9', 'Test plant')");
		sql(trans, "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9103, 'T9B', 'B', 9101)");
		sql(trans, "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9102, 'T9A', 'A', 9101)");

		BusinessUnit first = pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, 9101);
		assertEquals(9102, first.getID());
		assertEquals("T9A", first.getCode());
		assertEquals("T9", first.getPlant().getCode());
		assertNull(pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, 9199));
	}

	private static final String[] DOCUMENT_SEQUENCES = { "SEQ_DELIVERYNOTE", "SEQ_CONSIGNMENT", "SEQ_WEIGHINGTICKET", "SEQ_INVOICE",
			"SEQ_STATEMENT", "SEQ_SOILTICKET", "SEQ_REMITBATCH", "SEQ_CONTACTMGR", "SEQ_WORKORDER", "SEQ_PURCHASEORDER",
			"SEQ_CLIENTINVOICE", "SEQ_PICKLIST", "SEQ_WEBORDER", "SEQ_WOREFERENCENUMBER", "SEQ_EXTPRINTINVOICES", "SEQ_SHIPMENTLIST" };

	/**
	 * Builds an unsaved unit in division 1, region 1 and plant 1. Only the code, the description
	 * and the pack-note prefix change between calls.
	 */
	private static BusinessUnit newUnit(String code, String packNotePrefix) {
		BusinessUnit bu = new BusinessUnit();
		bu.setCode(code);
		bu.setDescription("Unit " + code);
		bu.setPackNoteNumberPrefix(packNotePrefix);
		bu.setDivision(new Division(1));
		bu.setRegion(new Region(1));
		bu.setPlant(new Plant(1));
		return bu;
	}

	/**
	 * The second unit has a different code but reuses pack-note prefix P11, so create must refuse
	 * it with UniqueConstrainedException. The loaded unit shows the stored description and the
	 * seeded plant name "Plant 01".
	 */
	@Test
	void aUnitIsCreatedStoredAndRemovedWithItsSequencesAndADuplicatePrefixIsRefused() throws Exception {
		BusinessUnit bu = newUnit("U11", "P11");
		long id = pdBusinessUnit.create(trans, bu);
		bu.setDescription("Stored unit");
		pdBusinessUnit.store(trans, bu);
		assertThrows(UniqueConstrainedException.class, () -> pdBusinessUnit.create(trans, newUnit("U12", "P11")));

		BusinessUnit loaded = new BusinessUnit(id);
		pdBusinessUnit.load(trans, loaded);
		assertEquals("Stored unit", loaded.getDescription());
		assertEquals("Plant 01", loaded.getPlant().getName());

		for (String seq : DOCUMENT_SEQUENCES) {
			sql(trans, "create sequence " + seq + "_U11");
		}
		// After removal, the unit row must be gone and hasSequences must report no sequences left
		// for code U11.
		pdBusinessUnit.remove(trans, id);
		assertEquals(List.of(), column("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", id));
		assertFalse(pdBusinessUnit.hasSequences(trans, "U11"));
	}

	/**
	 * A batch number is today's date as yyyyMMdd followed by a four-digit counter. Two calls in a
	 * row give 0001 and then 0002, and the last value is written to both the workstation and the
	 * business unit. The unit and workstation share id 9121, and the login is made at WSBATCH so
	 * the session belongs to that workstation.
	 */
	@Test
	void theNextInscanBatchNumberCountsUpWithinTheDayAndIsKeptOnUnitAndWorkstation() throws Exception {
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9121, 'B21', 'Batches', 1)");
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (9121, 1, 'WSBATCH', 'Inscan', 9121, 'UTC')");
		UserSession client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WSBATCH", "127.0.0.1", 0, "", false);
		Session session = AppServer.getInstance().getSessionByWorkStation("WSBATCH");
		AppServer.startNestedSession(session);
		Transaction clientTrans = TransactionManager.getInstance().getTransaction(session);
		try {
			// SimpleDateFormat uses the JVM's default time zone to build the expected date prefix.
			String today = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
			assertEquals(today + "0001", pdBusinessUnit.getNextBatchNrInscan(clientTrans, 9121));
			assertEquals(today + "0002", pdBusinessUnit.getNextBatchNrInscan(clientTrans, 9121));
			assertEquals(List.of(today + "0002"), column("select CURRENTBATCHNO from WORKSTATION where WORKSTATION_ID = 9121"));
			assertEquals(List.of(today + "0002"), column("select CURRENTBATCHNO from BUSINESSUNIT where BUSINESSUNIT_ID = 9121"));
		} finally {
			TransactionManager.getInstance().releaseTransaction(clientTrans);
			AppServer.endNestedSession();
			AppServer.getInstance().logout(client.getObjectID());
		}
	}

	/**
	 * Both stops are for customer link 9131, whose customer has default unit 9131 in plant 1.
	 * Route control 9131 is in plant 1 and yields that unit. Route control 9132 is in plant 9139,
	 * so no unit is returned.
	 */
	@Test
	void theUnitOfAStopIsItsCustomersDefaultUnitAndARouteControlsOnlyWhenInItsPlant() throws Exception {
		sql(trans, "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, DIVISION_ID, REGION_ID) values (9131, 'R31', 'Route unit', 1, 1, 1)");
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9131, 9131, 'Stop customer', 9131)");
		sql(trans, "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID) values (9131, 9131)");
		sql(trans, "insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID) values (9131, 1)");
		sql(trans, "insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID) values (9132, 9139)");
		sql(trans, "insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (9131, 9131, 9131)");
		sql(trans, "insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (9132, 9132, 9131)");

		assertEquals(9131, pdBusinessUnit.getBusinessUnitOfStop(trans, 9131).getID());
		assertEquals(9131, pdBusinessUnit.getBusinessUnitOfRouteControl(trans, 9131).getID());
		assertNull(pdBusinessUnit.getBusinessUnitOfRouteControl(trans, 9132));
	}
}
