/*
 * Maps route controls to ROUTECONTROL rows and offers further queries and updates around them.
 * create and store share bind, which writes the fifteen columns after the id in TABLE_FIELDS
 * order, and loadInfo reads the same positions back. The truck is stored only by its code, so a
 * loaded route control carries a Truck that has only a code; getRouteControlforPDA replaces it
 * with one that also holds the TRUCK_ID from a join. The remaining methods each run one prepared
 * statement on the caller's transaction. They cover the truck's previous mileage, the distinct
 * customers of several route controls, and status updates.
 */
package obvatia.dal.billing;

import obvatia.bl.customer.Customer;
import java.util.List;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the route controls (ROUTECONTROL): one drive of a route on a date.
 */
@Repository
public class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {
	/**
	 * Returns the customer links of the stops of one route control, leaving out stops without a
	 * customer link.
	 */
	private static final String CUSTOMERS_OF_RC = "select distinct CUSTOMER_LINK_ID from STOP where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID is not null";
	/**
	 * Orders the truck's earlier drives newest first, and the higher id wins on the same date, so
	 * the first row is the most recent previous drive.
	 */
	private static final String MILEAGE_PREV_DAY = "select ENDMILEAGE from ROUTECONTROL where TRUCKCODE = ? and DRIVINGDATE < ? order by DRIVINGDATE desc, ROUTECONTROL_ID desc";
	private static final String POCKETPCSTATUS = "update ROUTECONTROL set POCKETPCSTATUS = ? where ROUTECONTROL_ID = ?";

	/**
	 * Selects the route controls with POCKETPCSTATUS 0 for the driver with the given employee
	 * number at one plant. The inner join requires a driver. Route and truck are left joined, so a
	 * control without them still appears, with NULL in those columns.
	 */
	private static final String RC_FOR_PDA = "select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, E.EMPLOYEENUMBER, E.NAME, RC.TRUCKCODE, T.TRUCK_ID from ROUTECONTROL RC "
			+ "join EMPLOYEE E on E.EMPLOYEE_ID = RC.DRIVER_ID left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID "
			+ "left join TRUCK T on T.CODE = RC.TRUCKCODE and T.PLANT_ID = RC.PLANT_ID "
			+ "where E.EMPLOYEENUMBER = ? and RC.PLANT_ID = ? and RC.POCKETPCSTATUS = 0 order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID";
	private static final String EMAIL_CNT_USAGE_RPT = "update ROUTECONTROL set EMAILSTATUSCNTUSAGERPT = ? where ROUTECONTROL_ID = ?";


	public PDRouteControl() {
		TABLE_FIELDS = "ROUTECONTROL_ID,ROUTE_ID,PLANT_ID,DRIVER_ID,DRIVINGDATE,RETURNDATE,POCKETPCSTATUS,STARTTIME,STARTMILEAGE,RAANDROIDVERSION,TRUCKCODE,RETURNTIME,ENDMILEAGE,EMAILSTATUSCNTUSAGERPT,SYSTEMUSER_ID,TIMESTAMP";
		// The 16 placeholders match the 16 columns.
		CREATE = "insert into ROUTECONTROL (" + TABLE_FIELDS + ") values (" + getParams(16) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ROUTECONTROL where ROUTECONTROL_ID = ?";
		STORE = "update ROUTECONTROL set ROUTE_ID = ?, PLANT_ID = ?, DRIVER_ID = ?, DRIVINGDATE = ?, RETURNDATE = ?, "
				+ "POCKETPCSTATUS = ?, STARTTIME = ?, STARTMILEAGE = ?, RAANDROIDVERSION = ?, TRUCKCODE = ?, RETURNTIME = ?, ENDMILEAGE = ?, "
				+ "EMAILSTATUSCNTUSAGERPT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";
		REMOVE = "delete from ROUTECONTROL where ROUTECONTROL_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, RouteControl obj, long sysUserID) throws Exception {
		// The id is taken from the table's next-id source and set on the object before the insert.
		long id = getTableNextID(conn, "ROUTECONTROL");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, RouteControl obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 15 without returning an index, so the id in the where clause
		// is set at the fixed position 16. Adding a column means changing this number.
		bind(stmt, 1, obj, sysUserID);
		stmt.setLong(16, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes the 15 data columns from index i in the order of STORE. An absent route, plant or
	 * driver goes through setID as NULL, and an absent truck is written as a NULL code. Mileages
	 * and status numbers are written as primitives, so they are never NULL.
	 */
	private static void bind(PreparedStatement stmt, int i, RouteControl obj, long sysUserID) throws SQLException {
		setID(stmt, i++, obj.getRoute() == null ? 0 : obj.getRoute().getID());
		setID(stmt, i++, obj.getPlant() == null ? 0 : obj.getPlant().getID());
		setID(stmt, i++, obj.getDriver() == null ? 0 : obj.getDriver().getID());
		stmt.setDate(i++, obj.getDrivingDate());
		stmt.setDate(i++, obj.getReturnDate());
		stmt.setInt(i++, obj.getPocketPCStatus());
		stmt.setTime(i++, obj.getStartTime());
		stmt.setDouble(i++, obj.getStartMileage());
		stmt.setInt(i++, obj.getRaandroidversion());
		stmt.setString(i++, obj.getTruck() == null ? null : obj.getTruck().getCode());
		stmt.setTime(i++, obj.getReturnTime());
		stmt.setDouble(i++, obj.getEndMileage());
		stmt.setInt(i++, obj.getEmailStatusCNTUsageRPT());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		// An id of 0 or less stands for no reference.
		if (id <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, id);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RouteControl obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id = rs.getLong(2);
			obj.setRoute(rs.wasNull() ? null : new Route(id));
			id = rs.getLong(3);
			obj.setPlant(rs.wasNull() ? null : new Plant(id));
			id = rs.getLong(4);
			obj.setDriver(rs.wasNull() ? null : new Employee(id));
			obj.setDrivingDate(rs.getDate(5));
			obj.setReturnDate(rs.getDate(6));
			obj.setPocketPCStatus(rs.getInt(7));
			obj.setStartTime(rs.getTime(8));
			obj.setStartMileage(rs.getDouble(9));
			obj.setRaandroidversion(rs.getInt(10));
			// A NULL code leaves the object's truck untouched; otherwise a new Truck holding only
			// the code is set.
			String truckCode = rs.getString(11);
			if (truckCode != null) {
				Truck truck = new Truck();
				truck.setCode(truckCode);
				obj.setTruck(truck);
			}
			obj.setReturnTime(rs.getTime(12));
			obj.setEndMileage(rs.getDouble(13));
			obj.setEmailStatusCNTUsageRPT(rs.getInt(14));
			obj.setSystemUserID(rs.getLong(15));
			obj.setTimestamp(rs.getTimestamp(16));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<RouteControl> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList<RouteControl> getRouteControlforPDA(Transaction trans, long employeeNumber, long plantID) throws ServerArchipelException {
		ArrayList<RouteControl> list = new ArrayList<RouteControl>();
		// try-with-resources closes the statement and result set even when the loop fails.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(RC_FOR_PDA)) {
			stmt.setLong(1, employeeNumber);
			stmt.setLong(2, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					RouteControl rc = new RouteControl(rs.getLong(1));
					// load fills the control from its own row, and the joined columns then add the
					// route number, description, driver number and name, which that row lacks.
					load(trans, rc);
					// The route may be absent because ROUTE_ID is left joined.
					if (rc.getRoute() != null) {
						rc.getRoute().setRouteNumber(rs.getInt(2));
						rc.getRoute().setDescription(rs.getString(3));
					}
					rc.getDriver().setEmployeeNumber(rs.getLong(4));
					rc.getDriver().setName(rs.getString(5));
					// Replaces the code-only truck from the row with one that also carries the
					// joined TRUCK_ID.
					Truck truck = new Truck(rs.getLong(7));
					truck.setCode(rs.getString(6));
					rc.setTruck(truck);
					list.add(rc);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public void updateRouteControlEmailCNTUsageRpt(Transaction trans, long routeControlID, int emailStatus) throws ServerArchipelException {
		// Updates only the email status column of one route control.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(EMAIL_CNT_USAGE_RPT)) {
			stmt.setInt(1, emailStatus);
			stmt.setLong(2, routeControlID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public List<Customer> getAllCustomerForRC(Transaction trans, List<RouteControl> routeControls) throws ServerArchipelException {
		List<Customer> list = new ArrayList<Customer>();
		// Holds the ids already seen across all route controls, so each customer is added once, in
		// order of first appearance.
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		// A null list yields an empty result, as does an empty list, which never runs the query.
		if (routeControls == null) {
			return list;
		}
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(CUSTOMERS_OF_RC)) {
			for (RouteControl rc : routeControls) {
				// The same prepared statement is rebound and executed once for each route control.
				stmt.setLong(1, rc.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						// HashSet.add returns false for a duplicate, so a customer 7 on the stops
						// of two route controls is listed once.
						if (ids.add(rs.getLong(1))) {
							list.add(new Customer(rs.getLong(1)));
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public double getMileagePrevDay(Transaction trans, String truckCode, java.sql.Date drivingDate) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(MILEAGE_PREV_DAY)) {
			stmt.setString(1, truckCode);
			stmt.setDate(2, drivingDate);
			try (ResultSet rs = stmt.executeQuery()) {
				// Only the first row, the latest earlier drive, is used. Having no earlier drive
				// gives 0, and so does a NULL ENDMILEAGE, which getDouble reads as 0.
				if (rs.next()) {
					return rs.getDouble(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;
	}

	public void updateRouteControlPocketPcStatus(Transaction trans, String routeControlIDs, int pocketPCStatus) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(POCKETPCSTATUS)) {
			// Ids arrive as a comma-separated string and blank entries are skipped, so "12, ,15"
			// updates 12 and 15 with the same status.
			for (String id : routeControlIDs.split(",")) {
				if (id.trim().length() > 0) {
					stmt.setInt(1, pocketPCStatus);
					// A non-numeric entry throws NumberFormatException, which is caught below and
					// passed to handle; updates already run for earlier ids are not undone by this
					// method.
					stmt.setLong(2, Long.parseLong(id.trim()));
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
