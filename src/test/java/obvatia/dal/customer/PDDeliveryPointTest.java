/*
 * Checks delivery points of customer 9880 through the server transaction. A code may be used once
 * per customer, and the existence check returns the id or -1. A point whose only route stop
 * becomes active later still lists that stop when loaded. A GPS position sent from the route
 * assistant is written to the one delivery point named in the call.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.DelPointAlreadyExistsException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Delivery points: one code per customer, their route stops and the GPS position from the route assistant. */
class PDDeliveryPointTest {

	private Transaction trans;
	private IPDDeliveryPoint pd;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
		pd = Main.applicationContext.getBean(IPDDeliveryPoint.class);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Builds an active delivery point with the given code for customer 9880 and delivery address
	 * 9881. It is not saved; the tests pass it to create.
	 */
	private DeliveryPoint deliveryPoint(String code) {
		DeliveryPoint dp = new DeliveryPoint();
		dp.setCustomer(new Customer(9880));
		dp.setCode(code);
		dp.setDescription("Dock " + code);
		dp.setDeliveryAddress(new Address(9881));
		dp.setActive(true);
		return dp;
	}

	/**
	 * Reads the stored latitude straight from the table, skipping the data layer's mapping. A NULL
	 * column gives null. The row must exist, since rs.next() is not checked.
	 */
	private String gps(long id) throws Exception {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement("select GPSLATITUDE from DELIVERYPOINT where DELIVERYPOINT_ID = ?")) {
			stmt.setLong(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				rs.next();
				return rs.getString(1);
			}
		}
	}

	@Test
	void secondDeliveryPointWithTheSameCodeIsRefused() throws Exception {
		long id = pd.create(trans, deliveryPoint("D1"));
		// The existence check returns the id of the point that has the code, and -1 for a code the
		// customer lacks.
		assertEquals(id, pd.ExistsDeliveryPoint(trans, 9880, "D1"));
		assertEquals(-1, pd.ExistsDeliveryPoint(trans, 9880, "D9"));
		// A second point with code D1 for the same customer is refused with
		// DelPointAlreadyExistsException, not stored twice.
		assertThrows(DelPointAlreadyExistsException.class, () -> pd.create(trans, deliveryPoint("D1")));
	}

	@Test
	void withoutStopsActiveTodayTheNextStopsAreGivenAndGpsIsSetPerDeliveryPoint() throws Exception {
		long first = pd.create(trans, deliveryPoint("D2"));
		long second = pd.create(trans, deliveryPoint("D3"));
		sql(trans, "insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (9882, 98, 'North')");
		// The only stop, number 7 on route 9882, becomes active and inactive at dates still to
		// come. No stop is active today, which is the case where load lists the next stops.
		sql(trans, "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, DELIVERYPOINT_ID, DATEACTIVE, DATEINACTIVE) "
				+ "values (9883, 9882, 7, ?, DATE '2090-01-01', DATE '2099-01-01')", first);
		// The address row 9881 named by the helper is inserted before load reads the delivery
		// point.
		sql(trans, "insert into ADDRESS (ADDRESS_ID) values (9881)");
		DeliveryPoint loaded = new DeliveryPoint(first);
		pd.load(trans, loaded);
		ArrayList stops = loaded.getAllRouteStops();
		assertEquals(1, stops.size());
		assertEquals(7, ((RouteStop) stops.get(0)).getStopNumber());

		// The first string value is stored as the latitude, as the gps check below shows; the
		// second carries the longitude.
		RouteTransaction position = new RouteTransaction();
		position.setStringValue1("52.1");
		position.setStringValue2("5.3");
		position.setPdaCreationTimestamp(new Timestamp(System.currentTimeMillis()));
		pd.updateGPSCoordinates(trans, first, 9880, position);
		assertEquals("52.1", gps(first));
		// Only the point passed to updateGPSCoordinates is changed. The other point of the same
		// customer keeps a null latitude.
		assertEquals(null, gps(second));
	}
}
