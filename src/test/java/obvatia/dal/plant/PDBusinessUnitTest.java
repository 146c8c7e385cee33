package obvatia.dal.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import static obvatia.ServerTestSupport.sql;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Business units: the seeded unit loads (an unknown id raises), and the first unit of a plant is its lowest id. */
class PDBusinessUnitTest {

	private IPDBusinessUnit pdBusinessUnit;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdBusinessUnit = Main.applicationContext.getBean(IPDBusinessUnit.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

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
}
