/*
 * Maps AutomaticFlag objects to AUTOMATICFLAG rows. The constructor fills the inherited CREATE,
 * LOAD, STORE and REMOVE statements, and create and store bind their parameters in the column
 * order of those statements, sharing bind for the columns between the ID and the end. Every read
 * goes through readAutomaticFlag, which both loadInfo and getCollection use on the SELECT that
 * joins FLAG for the flag code. getDBColumnByProperty turns selection-criteria properties into the
 * aliased columns that getCollection filters on, while getFlagForAutomaticFlag answers the
 * plant-specific lookup with its own query.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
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
 * Persists the automatic flags (AUTOMATICFLAG): the flag that an event puts on an item. Rows
 * without a plant hold the defaults, one per event type, with the type as ID; a plant row
 * overrides the default of its event for that plant.
 */
@Repository
public class PDAutomaticFlag extends PersistenceDelegate<AutomaticFlag> implements IPDAutomaticFlag {

	/**
	 * The outer join keeps rows without a flag, which come back with a null code;
	 * readAutomaticFlag reads these seven columns by position, so their order must not change.
	 */
	private static final String SELECT = "select AF.AUTOMATICFLAG_ID, AF.EVENT, AF.FLAG_ID, F.CODE, AF.PLANT_ID, AF.SYSTEMUSER_ID, AF.TIMESTAMP "
			+ "from AUTOMATICFLAG AF left outer join FLAG F on F.FLAG_ID = AF.FLAG_ID";

	public PDAutomaticFlag() {
		TABLE_FIELDS = "AUTOMATICFLAG_ID,EVENT,FLAG_ID,PLANT_ID,SYSTEMUSER_ID,TIMESTAMP";
		// TABLE_FIELDS has six columns, so the count given to getParams must stay six; adding a
		// column means changing both, plus bind.
		CREATE = "insert into AUTOMATICFLAG (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = SELECT + " where AF.AUTOMATICFLAG_ID = ?";
		// Parameters follow the bind order (event, flag, plant, user, timestamp) with the ID last
		// in the where clause, at index 6.
		STORE = "update AUTOMATICFLAG set EVENT = ?, FLAG_ID = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AUTOMATICFLAG_ID = ?";
		REMOVE = "delete from AUTOMATICFLAG where AUTOMATICFLAG_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AutomaticFlag obj, long sysUserID) throws Exception {
		// A positive ID on the object is kept, which lets a default row be inserted under its
		// event type's ID; otherwise, for example with ID 0, the next table ID is taken and
		// written back to the object.
		long id = obj.getID() > 0 ? obj.getID() : getTableNextID(conn, "AUTOMATICFLAG");
		obj.setID(id);
		stmt.setLong(1, id);
		// Starting at index 2 after the ID, bind fills EVENT through TIMESTAMP at indexes 2 to 6.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AutomaticFlag obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills indexes 1 to 5 and returns 6, the index of the ID in the where
		// clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID does not exist; this is reported as a NO_DATA_FOUND
		// SQLException.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes five values from idx on and returns the next free index, e.g. idx 2 gives back 7. A
	 * missing flag or plant is written as SQL NULL, a null plant making the row a default; the
	 * timestamp is always the current time, never the object's.
	 */
	private static int bind(PreparedStatement stmt, int idx, AutomaticFlag obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getEvent());
		if (obj.getFlag() != null) {
			stmt.setLong(idx++, obj.getFlag().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		if (obj.getPlant() != null) {
			stmt.setLong(idx++, obj.getPlant().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AutomaticFlag obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// No row for the ID is reported as NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readAutomaticFlag(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * getLong returns 0 for SQL NULL, so wasNull is checked right after each read; a null FLAG_ID
	 * gives no flag and a null PLANT_ID no plant, and the plant is built holding only its ID.
	 */
	private static void readAutomaticFlag(ResultSet rs, AutomaticFlag obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setEvent(rs.getString(2));
		long flagID = rs.getLong(3);
		obj.setFlag(rs.wasNull() ? null : new Flag(flagID, rs.getString(4)));
		long plantID = rs.getLong(5);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Returns the flag set for the event on exactly this plant, or null when there is none. The
	 * inner join skips rows without a flag, and rows without a plant never match PLANT_ID = ?, so
	 * no fallback to the default happens here. Only the first matching row is used.
	 */
	@Override
	public PersistentObject getFlagForAutomaticFlag(Transaction trans, String event, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"select F.FLAG_ID, F.CODE from AUTOMATICFLAG AF, FLAG F where F.FLAG_ID = AF.FLAG_ID and AF.EVENT = ? and AF.PLANT_ID = ?");
			stmt.setString(1, event);
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new Flag(rs.getLong(1), rs.getString(2));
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return null;
	}

	/**
	 * Columns carry the AF alias because getCollection's query also joins FLAG; an unknown
	 * property gives null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("plant".equals(property)) {
			return "AF.PLANT_ID";
		}
		if ("event".equals(property)) {
			return "AF.EVENT";
		}
		if ("flag".equals(property)) {
			return "AF.FLAG_ID";
		}
		return null;
	}

	@Override
	public ArrayList<AutomaticFlag> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AutomaticFlag> result = new ArrayList<AutomaticFlag>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where clause must come before the order by, and variables are bound only when
			// there is one, since otherwise the statement has no placeholders.
			String sql = SELECT;
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Ordering by ID gives a stable result order.
			stmt = trans.getConnection().prepareStatement(sql + " order by AF.AUTOMATICFLAG_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AutomaticFlag af = new AutomaticFlag();
				readAutomaticFlag(rs, af);
				result.add(af);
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
