/*
 * Keeps licence counts and logged-in user counts in the PEAKUSERS table and decides whether a
 * login may take a licence. The row with the highest PEAKUSERS_ID is the current state.
 * checkLogin, storeUsers and updateTotalPeakUsers read it through getCurrent, change counts,
 * recompute the peaks with updatePeaks and write it back with storeInfo, while
 * addPeakUsersTotalsRow inserts a new row that copies it. The constructor fills the superclass SQL
 * strings, and create, store, loadInfo and readRow bind or read columns by position in FIELDS
 * order. storeLicenses must run first on an empty table, because every other read path throws
 * NoDataFoundException when no row exists.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPeakUsers extends PersistenceDelegate<PeakUsers> implements IPDPeakUsers {

	/**
	 * Column order here fixes the parameter positions used by readRow (1 to 11), bindValues (2 to
	 * 11) and the STORE statement, so any added column must be placed consistently in all four.
	 */
	private static final String FIELDS = "PEAKUSERS_ID, PEAKDATE, SINGLELICENSES, FULLLICENSES, SINGLEUSERS, FULLUSERS, PEAKSINGLEUSERS, PEAKFULLUSERS, TOTALPEAKUSERS, SYSTEMUSER_ID, TIMESTAMP";

	public PDPeakUsers() {
		TABLENAME = "PEAKUSERS";
		TABLENAME_ID = "PEAKUSERS_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(11) must match the eleven columns of FIELDS, or the insert fails on a
		// parameter count mismatch.
		CREATE = "insert into PEAKUSERS (" + FIELDS + ") values (" + getParams(11) + ")";
		// Twelve parameters: the eleven columns in FIELDS order, then the ID again for the where
		// clause at position 12.
		STORE = "update PEAKUSERS set PEAKUSERS_ID = ?, PEAKDATE = ?, SINGLELICENSES = ?, FULLLICENSES = ?, SINGLEUSERS = ?, FULLUSERS = ?, PEAKSINGLEUSERS = ?, PEAKFULLUSERS = ?, TOTALPEAKUSERS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PEAKUSERS_ID = ?";
		LOAD = "select " + FIELDS + " from PEAKUSERS where PEAKUSERS_ID = ?";
		REMOVE = "delete from PEAKUSERS where PEAKUSERS_ID = ?";
	}

	/**
	 * Reads the columns by position, so the result set must come from a select of FIELDS in its
	 * declared order.
	 */
	protected void readRow(ResultSet rs, PeakUsers obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setPeakDate(rs.getDate(2));
		obj.setSingleLicenses(rs.getLong(3));
		obj.setFullLicenses(rs.getLong(4));
		obj.setSingleUsers(rs.getLong(5));
		obj.setFullUsers(rs.getLong(6));
		obj.setPeakSingleUsers(rs.getLong(7));
		obj.setPeakFullUsers(rs.getLong(8));
		obj.setTotalPeakUsers(rs.getLong(9));
		obj.setSystemUserID(rs.getLong(10));
		obj.setTimestamp(rs.getTimestamp(11));
	}

	/**
	 * Leaves positions 1 (and 12 for updates) to the caller, so create and store can share the
	 * same bindings for the data columns.
	 */
	private void bindValues(PreparedStatement stmt, PeakUsers obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setDate(2, obj.getPeakDate());
		stmt.setLong(3, obj.getSingleLicenses());
		stmt.setLong(4, obj.getFullLicenses());
		stmt.setLong(5, obj.getSingleUsers());
		stmt.setLong(6, obj.getFullUsers());
		stmt.setLong(7, obj.getPeakSingleUsers());
		stmt.setLong(8, obj.getPeakFullUsers());
		stmt.setLong(9, obj.getTotalPeakUsers());
		stmt.setLong(10, sysUserID);
		stmt.setTimestamp(11, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PeakUsers obj, long sysUserID) throws Exception {
		// The new ID is bound at position 1 and written back into obj only after the insert has
		// executed.
		long id = getTableNextID(conn, "PEAKUSERS");
		// A single timestamp goes both to the row and to obj, so the object matches what was
		// stored.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PeakUsers obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(12, obj.getID());
		// Zero updated rows means no row has this ID, which is reported as an SQLException
		// carrying the NO_DATA_FOUND vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PeakUsers obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			// Only the result set is closed here. The statement passed in is left open.
			rs.close();
		}
	}

	/**
	 * The where text is appended verbatim, and params fill its placeholders in order through
	 * setObject. For example, where "PEAKUSERS_ID = ?" with one param binds it at position 1.
	 */
	protected ArrayList<PeakUsers> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<PeakUsers> result = new ArrayList<PeakUsers>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where selects every row, ordered by ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from PEAKUSERS" + (where == null ? "" : " where " + where) + " order by PEAKUSERS_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers obj = new PeakUsers();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes the result set before its statement. A close failure goes to handleWithLogOnly
	 * instead of handle.
	 */
	protected static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Only the default branch exists, so every non-null property yields null.
		switch (property.toLowerCase()) {

			default:
				return null;
		}
	}

	@Override
	public ArrayList<PeakUsers> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PeakUsers> result = new ArrayList<PeakUsers>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PEAKUSERS";
			// A null where clause means the criteria impose no filter, so nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PEAKUSERS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers obj = new PeakUsers();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}


	/**
	 * The latest row holds the licences and the users now logged in (cumulative licensing). A
	 * single-task user takes a single-task licence, or a full licence when none is left.
	 */
	private PeakUsers getCurrent(Transaction trans) throws ServerArchipelException {
		// The subquery picks the single row with the highest ID.
		ArrayList<PeakUsers> rows = select(trans, "PEAKUSERS_ID = (select max(PEAKUSERS_ID) from PEAKUSERS)");
		if (rows.isEmpty()) {
			throw new NoDataFoundException("No licence row in PEAKUSERS", "");
		}
		return rows.get(0);
	}

	/**
	 * Peaks only grow. For example, with a total peak of 7, 4 single users and 4 full users, the
	 * total peak becomes 8, while a drop to 3 and 2 leaves it at 7.
	 */
	private void updatePeaks(PeakUsers pu) {
		pu.setPeakSingleUsers(Math.max(pu.getPeakSingleUsers(), pu.getSingleUsers()));
		pu.setPeakFullUsers(Math.max(pu.getPeakFullUsers(), pu.getFullUsers()));
		pu.setTotalPeakUsers(Math.max(pu.getTotalPeakUsers(), pu.getSingleUsers() + pu.getFullUsers()));
	}

	/**
	 * 0 when the user may log in (the user is then counted), -1 when no licence is left for a
	 * single-task user, -2 when no full licence is left for a full user, -3 when there are no
	 * licences at all. Throws NoDataFoundException when no licences are stored yet.
	 */
	@Override
	public int checkLogin(Transaction trans, boolean singleTaskUser) throws ServerArchipelException {
		PeakUsers pu = getCurrent(trans);
		// Checked first, so a table holding only zero licences returns -3 before the kind of user
		// matters.
		if (pu.getSingleLicenses() + pu.getFullLicenses() <= 0) {
			return -3;
		}
		if (singleTaskUser) {
			// With 5 single licences and 5 single users, a single-task user falls through to the
			// full pool. If full users are 2 of 3, they become 3.
			if (pu.getSingleUsers() < pu.getSingleLicenses()) {
				pu.setSingleUsers(pu.getSingleUsers() + 1);
			} else if (pu.getFullUsers() < pu.getFullLicenses()) {
				pu.setFullUsers(pu.getFullUsers() + 1);
			} else {
				return -1;
			}
		} else {
			// A full user never takes a single-task licence. With full users at 3 of 3 this
			// returns -2 even if single licences are free.
			if (pu.getFullUsers() >= pu.getFullLicenses()) {
				return -2;
			}
			pu.setFullUsers(pu.getFullUsers() + 1);
		}
		// The peaks are recomputed before the row is stored, so a login that raises the count also
		// raises the peaks in the same write.
		updatePeaks(pu);
		storeInfo(trans, pu);
		return 0;
	}

	@Override
	public void storeLicenses(Transaction trans, long singleTaskLicenses, long fullLicenses) throws ServerArchipelException {
		PeakUsers pu;
		try {
			pu = getCurrent(trans);
		} catch (NoDataFoundException ex) {
			pu = new PeakUsers();
			pu.setPeakDate(new java.sql.Date(System.currentTimeMillis()));
			pu.setSingleLicenses(singleTaskLicenses);
			pu.setFullLicenses(fullLicenses);
			createInfo(trans, pu);
			return;
		}
		// Otherwise the licence counts of the latest row are overwritten in place, and its user
		// counts and peaks are kept.
		pu.setSingleLicenses(singleTaskLicenses);
		pu.setFullLicenses(fullLicenses);
		storeInfo(trans, pu);
	}

	@Override
	public void storeUsers(Transaction trans, long singleUsers, long fullUsers) throws ServerArchipelException {
		PeakUsers pu = getCurrent(trans);
		// The counts are replaced rather than added to, and the peaks can only rise from them.
		pu.setSingleUsers(singleUsers);
		pu.setFullUsers(fullUsers);
		updatePeaks(pu);
		storeInfo(trans, pu);
	}

	@Override
	public void updateTotalPeakUsers(Transaction trans) throws ServerArchipelException {
		PeakUsers pu = getCurrent(trans);
		updatePeaks(pu);
		storeInfo(trans, pu);
	}

	/**
	 * Starts a new row for today with the current licences and users; the peaks start again
	 * from the users logged in now.
	 */
	@Override
	public void addPeakUsersTotalsRow(Transaction trans) throws ServerArchipelException {
		PeakUsers pu = getCurrent(trans);
		// The previous row is not changed, so earlier rows keep their own totals.
		PeakUsers next = new PeakUsers();
		next.setPeakDate(new java.sql.Date(System.currentTimeMillis()));
		next.setSingleLicenses(pu.getSingleLicenses());
		next.setFullLicenses(pu.getFullLicenses());
		next.setSingleUsers(pu.getSingleUsers());
		next.setFullUsers(pu.getFullUsers());
		updatePeaks(next);
		createInfo(trans, next);
	}
}
