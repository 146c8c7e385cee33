/*
 * Maps InternalValueHistory objects to INTERNALVALUEHISTORY rows. create and store share
 * bindValues for the item, week and value columns; create adds PLANT_ID from the session's current
 * business unit, which store never touches. readHistory serves both loadInfo and loadRows, and
 * loadRows backs getCollection (every matching row, oldest first) as well as
 * getLastInternalValueHistory (the newest row). Both delete methods go through executeDelete,
 * which binds its parameters according to the SQL text it is given.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.Session;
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
 * Persists the weekly internal value (the remaining percentage of its value) of unique and
 * non-unique items in INTERNALVALUEHISTORY. A row belongs to the plant of the session's business
 * unit that wrote it.
 */
@Repository
public class PDInternalValueHistory extends PersistenceDelegate<InternalValueHistory> implements IPDInternalValueHistory {

	public PDInternalValueHistory() {
		// Ten columns; readHistory reads them by these positions but skips the eighth, PLANT_ID.
		TABLE_FIELDS = "INTERNALVALUEHISTORY_ID,UNIQUEITEM_ID,NONUNIQUEITEM_ID,YEAR,WEEK,PERCENTAGE,NUMBEROFWASHES,PLANT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into INTERNALVALUEHISTORY (" + TABLE_FIELDS + ") values (" + getParams(10) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INTERNALVALUEHISTORY where INTERNALVALUEHISTORY_ID = ?";
		// PLANT_ID is not in the update, so a row keeps the plant it was created under.
		STORE = "update INTERNALVALUEHISTORY set UNIQUEITEM_ID = ?, NONUNIQUEITEM_ID = ?, YEAR = ?, WEEK = ?, PERCENTAGE = ?, "
				+ "NUMBEROFWASHES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNALVALUEHISTORY_ID = ?";
		REMOVE = "delete from INTERNALVALUEHISTORY where INTERNALVALUEHISTORY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InternalValueHistory obj, long sysUserID) throws Exception {
		// A new ID is always taken, replacing any ID already on the object.
		long id = getTableNextID(conn, "INTERNALVALUEHISTORY");
		obj.setID(id);
		stmt.setLong(1, id);
		// bindValues fills indexes 2 to 7 and returns 8, so PLANT_ID goes to 8, the user to 9 and
		// the timestamp to 10.
		int idx = bindValues(stmt, 2, obj);
		Session session = getSession();
		// Each link is checked for null; without a session, a business unit or its plant the row
		// gets a null PLANT_ID, and such rows are never matched by the plant-filtered deletes.
		if (session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null) {
			stmt.setLong(idx++, session.getCurrentBusinessUnit().getPlant().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InternalValueHistory obj, long sysUserID) throws Exception {
		// bindValues fills indexes 1 to 6 and returns 7, so the user goes to 7, the timestamp to 8
		// and the ID to 9.
		int idx = bindValues(stmt, 1, obj);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds six values from idx on and returns the next free index. Either item reference may be
	 * null and is then written as SQL NULL; nothing here requires that exactly one is set.
	 */
	private static int bindValues(PreparedStatement stmt, int idx, InternalValueHistory obj) throws SQLException {
		if (obj.getUniqueItem() != null) {
			stmt.setLong(idx++, obj.getUniqueItem().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		if (obj.getNonUniqueItem() != null) {
			stmt.setLong(idx++, obj.getNonUniqueItem().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setInt(idx++, obj.getYear());
		stmt.setInt(idx++, obj.getWeek());
		stmt.setDouble(idx++, obj.getPercentage());
		stmt.setInt(idx++, obj.getNumberOfWashes());
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InternalValueHistory obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readHistory(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Each wasNull check directly follows its getLong, because a NULL reads as 0. Column 8 is
	 * skipped, so a loaded object has no plant set.
	 */
	private static void readHistory(ResultSet rs, InternalValueHistory obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long id = rs.getLong(2);
		obj.setUniqueItem(rs.wasNull() ? null : new UniqueItem(id));
		id = rs.getLong(3);
		obj.setNonUniqueItem(rs.wasNull() ? null : new NonUniqueItem(id));
		obj.setYear(rs.getInt(4));
		obj.setWeek(rs.getInt(5));
		obj.setPercentage(rs.getDouble(6));
		obj.setNumberOfWashes(rs.getInt(7));
		obj.setSystemUserID(rs.getLong(9));
		obj.setTimestamp(rs.getTimestamp(10));
	}

	@Override
	public void deleteHistory(Transaction trans, int year, int week, long plantID) throws ServerArchipelException {
		// The arguments are passed as year, week and plant; executeDelete binds them in the
		// placeholder order plant, year, week.
		executeDelete(trans, "delete from INTERNALVALUEHISTORY where PLANT_ID = ? and YEAR = ? and WEEK = ?", year, week, plantID);
	}

	/**
	 * Removes the plant's rows up to and including the given year and week.
	 */
	@Override
	public void deleteHistoryUntil(Transaction trans, int year, int week, long plantID) throws ServerArchipelException {
		// For example, with year Y and week 10 this removes every row of earlier years plus weeks
		// 1 to 10 of Y.
		executeDelete(trans, "delete from INTERNALVALUEHISTORY where PLANT_ID = ? and (YEAR < ? or (YEAR = ? and WEEK <= ?))", year, week,
				plantID);
	}

	/**
	 * Binds plant, then year, then a second year only when the SQL contains "YEAR < ?", then week.
	 * deleteHistoryUntil thus gets four values and deleteHistory three. Any other SQL passed here
	 * must keep this placeholder order. indexOf is compared with > 0 because that text never
	 * starts the statement.
	 */
	private void executeDelete(Transaction trans, String sql, int year, int week, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			int idx = 1;
			stmt.setLong(idx++, plantID);
			stmt.setInt(idx++, year);
			if (sql.indexOf("YEAR < ?") > 0) {
				stmt.setInt(idx++, year);
			}
			stmt.setInt(idx++, week);
			int rows = stmt.executeUpdate();
			logger.debug(rows + " internal value history rows of plant " + plantID + " removed (" + year + "/" + week + ")");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public InternalValueHistory getLastInternalValueHistory(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Newest first, with the ID descending as a tie-break within the same week; maxRows 1
		// keeps only the first row, and an empty result gives null.
		ArrayList<InternalValueHistory> rows = loadRows(trans, sc, " order by YEAR desc, WEEK desc, INTERNALVALUEHISTORY_ID desc", 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Unaliased columns, since loadRows reads from this table alone; an unknown property gives
		// null.
		if ("uniqueItem".equals(property)) {
			return "UNIQUEITEM_ID";
		}
		if ("nonUniqueItem".equals(property)) {
			return "NONUNIQUEITEM_ID";
		}
		if ("year".equals(property)) {
			return "YEAR";
		}
		if ("week".equals(property)) {
			return "WEEK";
		}
		if ("plant".equals(property)) {
			return "PLANT_ID";
		}
		return null;
	}

	@Override
	public ArrayList<InternalValueHistory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// A maxRows of -1 means no limit.
		return loadRows(trans, sc, " order by YEAR, WEEK, INTERNALVALUEHISTORY_ID", -1);
	}

	private ArrayList<InternalValueHistory> loadRows(Transaction trans, SelectionCriteria sc, String orderBy, int maxRows)
			throws ServerArchipelException {
		ArrayList<InternalValueHistory> result = new ArrayList<InternalValueHistory>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from INTERNALVALUEHISTORY";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + orderBy);
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The limit is applied here rather than in the SQL. rs.next() runs before the size
			// check, so with maxRows 1 the loop adds one row, advances once more and then stops
			// because the size has reached 1.
			while (rs.next() && (maxRows < 0 || result.size() < maxRows)) {
				InternalValueHistory ivh = new InternalValueHistory();
				readHistory(rs, ivh);
				result.add(ivh);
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
