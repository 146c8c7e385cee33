/*
 * Stores UHF tag filters in UHFTAGFILTER, each holding a scan prefix filter, a replace prefix and
 * a replace-with text. create, store and loadInfo fill a caller-prepared statement from the
 * constructor's SQL and share the six-column order that readRow reads. getCollection prepares and
 * closes its own statement. The three texts are written and read as they are, with no checks here.
 */
package obvatia.dal.uhf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDUHFTagFilter extends PersistenceDelegate<UHFTagFilter> implements IPDUHFTagFilter {

	/**
	 * Column order for the insert and for every select; readRow reads positions 1 to 6 in this
	 * order.
	 */
	private static final String FIELDS = "UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, SYSTEMUSER_ID, TIMESTAMP";

	public PDUHFTagFilter() {
		TABLENAME = "UHFTAGFILTER";
		TABLENAME_ID = "UHFTAGFILTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UHFTAGFILTER (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update UHFTAGFILTER set SCANPREFIXFILTER = ?, REPLACEPREFIX = ?, REPLACEWITH = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFTAGFILTER_ID = ?";
		LOAD = "select " + FIELDS + " from UHFTAGFILTER where UHFTAGFILTER_ID = ?";
		REMOVE = "delete from UHFTAGFILTER where UHFTAGFILTER_ID = ?";
	}

	private void readRow(ResultSet rs, UHFTagFilter obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setScanPrefixFilter(rs.getString(2));
		obj.setReplacePrefix(rs.getString(3));
		obj.setReplaceWith(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UHFTagFilter obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "UHFTAGFILTER");
		// One timestamp goes to both the row and obj so they agree; the new id is returned, not
		// set on obj.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setString(2, obj.getScanPrefixFilter());
		stmt.setString(3, obj.getReplacePrefix());
		stmt.setString(4, obj.getReplaceWith());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
		stmt.execute();
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UHFTagFilter obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Update placeholders 1 to 5 hold the three texts, the user and the time, with the id last
		// in 6 for the where clause.
		stmt.setString(1, obj.getScanPrefixFilter());
		stmt.setString(2, obj.getReplacePrefix());
		stmt.setString(3, obj.getReplaceWith());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.setLong(6, obj.getID());
		// When no row has this id the update count is 0, reported as an SQLException with
		// NO_DATA_FOUND. obj's timestamp is then kept.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UHFTagFilter obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// Only the result set is closed here; the statement remains the caller's.
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<UHFTagFilter> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UHFTagFilter> result = new ArrayList<UHFTagFilter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from UHFTAGFILTER";
			// Without a where clause nothing is bound; rows come back in id order.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by UHFTAGFILTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UHFTagFilter obj = new UHFTagFilter();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				// Failures during closing are only logged, unlike the query failures above.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return result;
	}
}
