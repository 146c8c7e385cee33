/*
 * Reads and writes UNIQUEITEMFLAG rows, each keyed by the pair of unique item ID and flag ID, with
 * the flag's CODE joined in from FLAG on reads. create, store and loadInfo fill a statement handed
 * to them, whose parameter order matches the CREATE, STORE and LOAD strings set in the
 * constructor. The other methods prepare their own statements on the transaction's connection.
 * storeAll writes a list by each entry's db flag, and addUniqueItemFlagRA updates or inserts
 * depending on an existence check. Every write stamps the system user and the current time, and
 * errors go to ExceptionHandlerServer.handle.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persists the flags on unique items (UNIQUEITEMFLAG). A unique item flag is known by its item
 * and its flag: its ID is the flag's ID.
 */
@Repository
public class PDUniqueItemFlag extends PersistenceDelegate<UniqueItemFlag> implements IPDUniqueItemFlag {

	/**
	 * Bind order is item, flag, start date, remark, user, timestamp; create and execute both
	 * follow it.
	 */
	private static final String INSERT = "insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, FREETEXT, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (?, ?, ?, ?, ?, ?)";
	/**
	 * The key columns come last, so bind positions 5 and 6 hold the item and flag IDs.
	 */
	private static final String UPDATE = "update UNIQUEITEMFLAG set STARTDATE = ?, FREETEXT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
			+ "where UNIQUEITEM_ID = ? and FLAG_ID = ?";
	private static final String DELETE = "delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?";

	public PDUniqueItemFlag() {
		TABLE_FIELDS = "UNIQUEITEM_ID,FLAG_ID,STARTDATE,FREETEXT,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = INSERT;
		STORE = UPDATE;
		// F.CODE is column 7, which read depends on. The inner join means a row whose FLAG_ID has
		// no FLAG row is not found.
		LOAD = "select UIF.UNIQUEITEM_ID, UIF.FLAG_ID, UIF.STARTDATE, UIF.FREETEXT, UIF.SYSTEMUSER_ID, UIF.TIMESTAMP, F.CODE "
				+ "from UNIQUEITEMFLAG UIF join FLAG F on F.FLAG_ID = UIF.FLAG_ID where UIF.UNIQUEITEM_ID = ? and UIF.FLAG_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UniqueItemFlag obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getUniqueItemID());
		stmt.setLong(2, obj.getID());
		stmt.setDate(3, obj.getStartDate());
		stmt.setString(4, obj.getFreeText());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The key is the composite pair and the insert generates no key, so the flag's ID is
		// returned as the object's ID.
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UniqueItemFlag obj, long sysUserID) throws Exception {
		stmt.setDate(1, obj.getStartDate());
		stmt.setString(2, obj.getFreeText());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getUniqueItemID());
		stmt.setLong(6, obj.getID());
		// Zero updated rows means no row exists for this item and flag; this is reported as
		// NO_DATA_FOUND, and nothing is inserted.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UniqueItemFlag obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getUniqueItemID());
			stmt.setLong(2, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// The object is left unchanged when no row matches.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			// Only the result set is closed; the statement was passed in by the caller.
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Column positions must match both LOAD and the select in getCollection. The blank db flag
	 * marks the object as matching the database, so storeAll skips it.
	 */
	private static void read(ResultSet rs, UniqueItemFlag obj) throws SQLException {
		obj.setUniqueItemID(rs.getLong(1));
		obj.setID(rs.getLong(2));
		obj.setStartDate(rs.getDate(3));
		obj.setFreeText(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
		obj.setCode(rs.getString(7));
		obj.setDbFlag(' ');
	}

	@Override
	public boolean existsFlagForUniqueItem(Transaction trans, long flagID, long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select 1 from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			// If handle returns instead of throwing, the method falls through to false.
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return false;
	}

	@Override
	public void removeUniqueItemFlagForFlag(Transaction trans, long uniqueItemID, long flagID) throws ServerArchipelException {
		// Takes the item ID first, unlike existsFlagForUniqueItem, which takes the flag ID first.
		execute(trans, DELETE, uniqueItemID, flagID, null, null);
	}

	@Override
	public void storeAll(Transaction trans, long uniqueItemID, ArrayList uniqueItemFlags) throws ServerArchipelException {
		if (uniqueItemFlags == null) {
			return;
		}
		for (Iterator it = uniqueItemFlags.iterator(); it.hasNext();) {
			UniqueItemFlag uif = (UniqueItemFlag) it.next();
			// Every entry gets the item ID, including entries the switch skips.
			uif.setUniqueItemID(uniqueItemID);
			// Example: flags [I, blank, D] create the first entry, skip the second with its flag
			// untouched, and delete the third; only the first and third are reset to blank.
			switch (uif.getDbFlag()) {
			case 'I':
				createInfo(trans, uif);
				break;
			case 'U':
				storeInfo(trans, uif);
				break;
			case 'D':
				execute(trans, DELETE, uniqueItemID, uif.getID(), null, null);
				break;
			default:
				continue;
			}
			// Reached only after an I, U or D write has returned.
			uif.setDbFlag(' ');
		}
	}

	/**
	 * Puts the flag on the unique item from the start date, or moves the start date and remark of
	 * the flag it already has.
	 */
	@Override
	public void addUniqueItemFlagRA(Transaction trans, long uniqueItemID, long flagID, Date startDate, String remark)
			throws ServerArchipelException {
		// The check and the write are two statements on the same transaction.
		if (existsFlagForUniqueItem(trans, flagID, uniqueItemID)) {
			execute(trans, UPDATE, uniqueItemID, flagID, startDate, remark);
		} else {
			execute(trans, INSERT, uniqueItemID, flagID, startDate, remark);
		}
	}

	/**
	 * The bind layout is chosen by reference identity with INSERT and UPDATE, so callers must pass
	 * those constants themselves. Any other string gets the two-key layout used by DELETE.
	 */
	private void execute(Transaction trans, String sql, long uniqueItemID, long flagID, Date startDate, String remark)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (sql == INSERT) {
				stmt.setLong(1, uniqueItemID);
				stmt.setLong(2, flagID);
				stmt.setDate(3, startDate);
				stmt.setString(4, remark);
				stmt.setLong(5, trans.getSysUserID());
				stmt.setTimestamp(6, now);
			} else if (sql == UPDATE) {
				stmt.setDate(1, startDate);
				stmt.setString(2, remark);
				stmt.setLong(3, trans.getSysUserID());
				stmt.setTimestamp(4, now);
				stmt.setLong(5, uniqueItemID);
				stmt.setLong(6, flagID);
			} else {
				stmt.setLong(1, uniqueItemID);
				stmt.setLong(2, flagID);
			}
			// The row count is ignored, so an UPDATE or DELETE that matches nothing passes
			// silently, unlike store.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Returns aliased UIF columns that fit the select in getCollection; any other property gives
	 * null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("uniqueItemID".equals(property)) {
			return "UIF.UNIQUEITEM_ID";
		}
		if ("flag".equals(property)) {
			return "UIF.FLAG_ID";
		}
		return null;
	}

	@Override
	public ArrayList<UniqueItemFlag> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UniqueItemFlag> result = new ArrayList<UniqueItemFlag>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select UIF.UNIQUEITEM_ID, UIF.FLAG_ID, UIF.STARTDATE, UIF.FREETEXT, UIF.SYSTEMUSER_ID, UIF.TIMESTAMP, F.CODE "
					+ "from UNIQUEITEMFLAG UIF join FLAG F on F.FLAG_ID = UIF.FLAG_ID";
			String where = getSQLWhere(sc);
			// With no criteria, every row is returned.
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by UIF.UNIQUEITEM_ID, UIF.STARTDATE");
			if (where != null) {
				// Variables are bound only when a where clause was added.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFlag uif = new UniqueItemFlag();
				read(rs, uif);
				result.add(uif);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		// If handle returns after a failure, the rows read so far are returned.
		return result;
	}

	/**
	 * The result set is closed before its statement; a close failure is passed to handle.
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
