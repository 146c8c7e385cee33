/*
 * Tests how the planned delivery of a customer's goods is found from the routes that stop at that
 * customer. The test seeds two routes with different driving days, each with a stop for the same
 * customer. Only one of them has a route control and a stop for its drive. It then asks for the
 * clean delivery date, the soil delivery date, and the soil date for a customer with no route
 * stop.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The planned delivery of a customer's clean goods: the next drive of a route that stops there. */
class PDUniqueItemRouteTest {

	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void nextDriveOfTheCustomersRouteWithItsRouteControlAndStop() throws Exception {
		// Day rows are seeded by number: route 10 drives on day 5 and route 11 on day 3, and both
		// routes have a stop for customer 5401.
		sql(trans, "insert into DAY (DAY_ID, DAYNUMBER) values (5403, 3)");
		sql(trans, "insert into DAY (DAY_ID, DAYNUMBER) values (5405, 5)");
		sql(trans, "insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, DRIVINGDAY_ID) values (5410, 10, 1, 5405)");
		sql(trans, "insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, DRIVINGDAY_ID) values (5411, 11, 1, 5403)");
		sql(trans, "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID) values (5420, 5410, 4, 5401)");
		sql(trans, "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID) values (5421, 5411, 2, 5401)");
		// Only route 11 has a planned drive, on the Wednesday, with its stop 5440.
		sql(trans, "insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (5430, 5411, 1, DATE '2026-03-04')");
		sql(trans, "insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (5440, 5430, 5421, 5401, 2)");
		IPDUniqueItemRoute pd = Main.applicationContext.getBean(IPDUniqueItemRoute.class);

		// Monday 2 March 2026: route 11 drives on Wednesday, route 10 on Friday
		UniqueItemRoute uir = pd.determineDeliveryDateRouteClean(trans, 1, 5401, -1, -1, 5, Date.valueOf("2026-03-02"), -1, -1, "N", false);
		// Route 11, two days later, wins over route 10, four days later; the route control and
		// stop come from the rows seeded for that drive.
		assertEquals(Date.valueOf("2026-03-04"), uir.getPlannedOutDate());
		assertEquals(11, uir.getPlannedOutRoute().getRouteNumber());
		assertEquals(5430, uir.getPlannedOutRouteControl().getID());
		assertEquals(5440, uir.getLastOutStop().getID());

		UniqueItemRoute soil = pd.determineDeliveryDatePWBSoil(trans, 1, 5401, -1, -1, Date.valueOf("2026-03-05"), -1, "N", false);
		// From a Thursday the next drive is route 10 the next day, which has no route control, so
		// that part stays null.
		assertEquals(Date.valueOf("2026-03-06"), soil.getPlannedOutDate());
		assertNull(soil.getPlannedOutRouteControl());

		// Customer 5499 has no route stop, so the planned date is the date passed in.
		assertEquals(Date.valueOf("2026-03-05"), pd.determineDeliveryDatePWBSoil(trans, 1, 5499, -1, -1, Date.valueOf("2026-03-05"), -1, "N", false)
				.getPlannedOutDate());
	}
}
