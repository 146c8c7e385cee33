/*
 * Maps Stay objects to the STAY table and their per-language texts in STAY_DESC, with create,
 * store and loadInfo binding the statements set up in the constructor. A single load and
 * getCollection both read the row through readStay and then query STAY_DESC once per stay through
 * loadDescriptions. getInnitialCollection builds a lookup from stay type and number to ID,
 * getAllStaysForSpecialScans lists the stays referenced by SPECIALSCAN, and the private close
 * helper releases the result set and statement in the collection methods.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Stay;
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
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

/**
 * Persists the stays (STAY, descriptions in STAY_DESC): where an item is, known by its stay type
 * and its number within that type.
 */
@Repository
public class PDStay extends PersistenceDelegate<Stay> implements IPDStay {

	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from STAY_DESC where STAY_ID = ?";

	public PDStay() {
		TABLE_FIELDS = "STAY_ID,STAYTYPE,STAYNR,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into STAY (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STAY where STAY_ID = ?";
		STORE = "update STAY set STAYTYPE = ?, STAYNR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STAY_ID = ?";
		REMOVE = "delete from STAY where STAY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Stay obj, long sysUserID) throws Exception {
		// The new ID is put on the object before the insert runs, so the object carries it even if
		// execute fails.
		long id = getTableNextID(conn, "STAY");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setInt(2, obj.getStayType());
		stmt.setInt(3, obj.getStayNr());
		stmt.setLong(4, sysUserID);
		// SYSTEMUSER_ID and TIMESTAMP come from the caller and the current clock, not from the
		// object.
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Stay obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getStayType());
		stmt.setInt(2, obj.getStayNr());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// No updated row means no stay with this ID exists. This is raised as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Stay obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readStay(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Descriptions are loaded only after the STAY row was found and its result set closed; a
		// missing row has already thrown before this point.
		loadDescriptions(conn, obj);
	}

	private static void readStay(ResultSet rs, Stay obj) throws SQLException {
		// Also sets the ID, because getCollection passes stays that were created without one.
		obj.setID(rs.getLong(1));
		obj.setStayType(rs.getInt(2));
		obj.setStayNr(rs.getInt(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	private static void loadDescriptions(Connection conn, Stay obj) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(LOAD_DESCRIPTIONS);
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each STAY_DESC row adds one description, with its language known only by its ID.
				obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public Hashtable getInnitialCollection(Transaction trans) throws ServerArchipelException {
		// Builds a two-level map from stay type to a map of stay number to STAY_ID. For example,
		// rows (ID 7, type 1, nr 3) and (ID 9, type 1, nr 4) give {1={3=7, 4=9}}. A later row with
		// the same type and number replaces the earlier ID.
		Hashtable result = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select STAY_ID, STAYTYPE, STAYNR from STAY");
			rs = stmt.executeQuery();
			while (rs.next()) {
				Integer stayType = Integer.valueOf(rs.getInt(2));
				Hashtable perType = (Hashtable) result.get(stayType);
				if (perType == null) {
					perType = new Hashtable();
					result.put(stayType, perType);
				}
				perType.put(Integer.valueOf(rs.getInt(3)), Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getAllStaysForSpecialScans(Transaction trans) throws ServerArchipelException {
		StringBuilder result = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"select distinct STAY_ID from SPECIALSCAN where STAY_ID is not null order by STAY_ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A comma goes before every ID except the first, so IDs 4, 9 and 12 give "4,9,12".
				// With no rows the result is an empty string.
				if (result.length() > 0) {
					result.append(',');
				}
				result.append(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result.toString();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps selection-criteria property names to STAY columns. Any other name returns null.
		if ("stayType".equals(property)) {
			return "STAYTYPE";
		}
		if ("stayNr".equals(property)) {
			return "STAYNR";
		}
		return null;
	}

	@Override
	public ArrayList<Stay> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Stay> result = new ArrayList<Stay>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from STAY";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			Connection conn = trans.getConnection();
			// Results are ordered by type and then number. Criteria values are bound only when
			// getSQLWhere produced a condition.
			stmt = conn.prepareStatement(sql + " order by STAYTYPE, STAYNR");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stay s = new Stay();
				readStay(rs, s);
				result.add(s);
			}
			// Descriptions are fetched in a second pass after all rows are read, with one
			// STAY_DESC query per stay on the same connection.
			for (Stay s : result) {
				loadDescriptions(conn, s);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes the result set before the statement. Close failures go to
	 * ExceptionHandlerServer.handle, the same as query failures.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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
}
