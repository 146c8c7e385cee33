/*
 * Checks three things the plant manager does for a unit: listing its depots, handling a district
 * plant, and choosing the service teams that serve a customer. The district plant is added, read,
 * listed, checked for a route and deleted. One test seeds a plant, two units, a depot, a district,
 * three teams and a customer activity, then walks through each call in turn.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static obvatia.ServerTestSupport.sql;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Depots of a business unit, district plants with their routes, and the service teams a customer may use. */
class PlantMgrDepotTest {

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

	@Test
	void depotsDistrictPlantsAndServiceTeamsOfAUnit() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (9191, 'D1', 'District plant')");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9191, 'D91', 'Depots', 9191)");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9192, 'D92', 'Processing', 9191)");
		sql("insert into DEPOT (DEPOT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9191, 'DP1', 'Depot', 9191)");
		sql("insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION) values (9191, 'N', 'North')");
		// Team T1 belongs to unit 9191. T2 belongs to unit 9192, which processes customer 9191's
		// activity. T3 belongs to unit 1, which has no tie to that customer.
		sql("insert into SERVICETEAM (SERVICETEAM_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9191, 'T1', 'Own team', 9191)");
		sql("insert into SERVICETEAM (SERVICETEAM_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9192, 'T2', 'Processing team', 9192)");
		sql("insert into SERVICETEAM (SERVICETEAM_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9193, 'T3', 'Other team', 1)");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (9191, 9191, 1, 9192)");

		assertEquals(List.of("DP1"), mgr.getAllDepotsPerBU(9191).stream().map(d -> ((Depot) d).getCode()).toList());

		// The district plant's ID is the district ID, and its description North comes from the
		// district row rather than being set here.
		DistrictPlant dp = new DistrictPlant();
		dp.setID(9191);
		dp.setPlant(new Plant(9191));
		mgr.addDistrictPlant(dp);
		assertEquals("North", ((DistrictPlant) mgr.getDistrictPlant(9191, 9191)).getDescription());
		assertEquals(1, mgr.getDistrictPlantsForBU(9191).size());
		// The route check stays false until a route row with this plant and district exists.
		assertFalse(mgr.checkExistRoute(9191, 9191));
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, DISTRICT_ID) values (9191, 91, 9191, 9191)");
		assertTrue(mgr.checkExistRoute(9191, 9191));
		mgr.deleteDistrictPlant(9191, 9191);
		assertEquals(0, mgr.getDistrictPlantsForBU(9191).size());
		assertThrows(ServerArchipelException.class, () -> mgr.getDistrictPlant(9191, 9191));

		// Only T1 and T2 are listed, the unit's own team and the team of the customer's processing
		// unit; T3 is left out.
		assertEquals(List.of("T1", "T2"), mgr.getAllServiceTeamsForCustomersBU(9191, 9191).stream()
				.map(t -> ((ServiceTeam) t).getCode()).toList());
	}
}
