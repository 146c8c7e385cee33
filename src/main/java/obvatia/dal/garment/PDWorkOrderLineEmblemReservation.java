/*
 * Stores and reads WORKORDERLINEEMBLEMRESERVATION rows keyed by the pair of emblem ID and stock
 * reservation per grade ID. The constructor fills the inherited SQL strings. create, store and
 * loadInfo then bind parameters into statements prepared from those strings. read maps a row back
 * onto the object for both loadInfo and getCollection. Two extra statements sum one emblem's
 * reserved quantity and delete a single emblem and grade pair.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the stock reserved for the emblems of a work order line (WORKORDERLINEEMBLEMRESERVATION): one row per
 * emblem (its ID is the emblem's) and stock reservation per grade.
 */
@Repository
public class PDWorkOrderLineEmblemReservation extends PersistenceDelegate<WorkOrderLineEmblemReservation>
		implements IPDWorkOrderLineEmblemReservation {

	/**
	 * Sums QUANTITY over every grade reservation of one emblem; getQuantityReserved narrows the
	 * result to int with a cast.
	 */
	private static final String QUANTITY_RESERVED = "select sum(QUANTITY) from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ?";
	/**
	 * Deletes only the row of one emblem and one grade reservation, whereas REMOVE clears every
	 * row of the emblem.
	 */
	private static final String REMOVE_ONE = "delete from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?";

	public PDWorkOrderLineEmblemReservation() {
		// This column order fixes the positions used by create and read: emblem 1, grade
		// reservation 2, quantity 3, user 4, timestamp 5.
		TABLE_FIELDS = "WORKORDERLINEEMBLEM_ID,STOCKRESERVATIONPERGRADE_ID,QUANTITY,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WORKORDERLINEEMBLEMRESERVATION (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?";
		// Quantity, user and timestamp come first and the two key columns last, so store binds the
		// key at positions 4 and 5.
		STORE = "update WORKORDERLINEEMBLEMRESERVATION set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?";
		REMOVE = "delete from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WorkOrderLineEmblemReservation obj, long sysUserID) throws Exception {
		// The object's ID is the emblem ID, so no new ID is generated and the same value is
		// returned.
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, obj.getStockReservationPerGrade().getID());
		stmt.setInt(3, obj.getQuantity());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WorkOrderLineEmblemReservation obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getQuantity());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		stmt.setLong(5, obj.getStockReservationPerGrade().getID());
		// An update count of zero means the emblem and grade pair has no row; this is reported as
		// an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WorkOrderLineEmblemReservation obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			stmt.setLong(2, obj.getStockReservationPerGrade().getID());
			rs = stmt.executeQuery();
			// Only the first row is read; an empty result becomes the NO_DATA_FOUND SQLException.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Maps a row in TABLE_FIELDS order onto the object; the grade reservation is rebuilt as a
	 * StockReservationPerGrade holding only its ID.
	 */
	private static void read(ResultSet rs, WorkOrderLineEmblemReservation obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(2)));
		obj.setQuantity(rs.getInt(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public ArrayList<WorkOrderLineEmblemReservation> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WorkOrderLineEmblemReservation> result = new ArrayList<WorkOrderLineEmblemReservation>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from WORKORDERLINEEMBLEMRESERVATION";
			String where = getSQLWhere(sc);
			// Without criteria, all rows are selected and no variables are bound, since the SQL
			// then has no placeholders.
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by STOCKRESERVATIONPERGRADE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation();
				read(rs, woler);
				result.add(woler);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the properties a SelectionCriteria may name to columns: id to the emblem column,
		// stockReservationPerGrade to its ID column; any other property gives null.
		if ("id".equals(property)) {
			return "WORKORDERLINEEMBLEM_ID";
		}
		if ("stockReservationPerGrade".equals(property)) {
			return "STOCKRESERVATIONPERGRADE_ID";
		}
		return null;
	}

	@Override
	public int getQuantityReserved(Transaction trans, long workOrderLineEmblemID) throws ServerArchipelException {
		return (int) GarmentSQL.number(trans, 0, QUANTITY_RESERVED, workOrderLineEmblemID);
	}

	@Override
	public void remove(Transaction trans, WorkOrderLineEmblemReservation reservation) throws ServerArchipelException {
		// Deletes through REMOVE_ONE by emblem ID and grade reservation ID, leaving the emblem's
		// other grade reservations in place.
		GarmentSQL.update(trans, REMOVE_ONE, reservation.getID(), reservation.getStockReservationPerGrade().getID());
	}
}
