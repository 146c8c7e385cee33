package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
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

	public PDRouteControl() {
		TABLE_FIELDS = "ROUTECONTROL_ID,ROUTE_ID,PLANT_ID,DRIVER_ID,DRIVINGDATE,RETURNDATE,POCKETPCSTATUS,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into ROUTECONTROL (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ROUTECONTROL where ROUTECONTROL_ID = ?";
		STORE = "update ROUTECONTROL set ROUTE_ID = ?, PLANT_ID = ?, DRIVER_ID = ?, DRIVINGDATE = ?, RETURNDATE = ?, "
				+ "POCKETPCSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";
		REMOVE = "delete from ROUTECONTROL where ROUTECONTROL_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, RouteControl obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ROUTECONTROL");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, RouteControl obj, long sysUserID) throws Exception {
		bind(stmt, 1, obj, sysUserID);
		stmt.setLong(9, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static void bind(PreparedStatement stmt, int i, RouteControl obj, long sysUserID) throws SQLException {
		setID(stmt, i++, obj.getRoute() == null ? 0 : obj.getRoute().getID());
		setID(stmt, i++, obj.getPlant() == null ? 0 : obj.getPlant().getID());
		setID(stmt, i++, obj.getDriver() == null ? 0 : obj.getDriver().getID());
		stmt.setDate(i++, obj.getDrivingDate());
		stmt.setDate(i++, obj.getReturnDate());
		stmt.setInt(i++, obj.getPocketPCStatus());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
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
			obj.setSystemUserID(rs.getLong(8));
			obj.setTimestamp(rs.getTimestamp(9));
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
}
