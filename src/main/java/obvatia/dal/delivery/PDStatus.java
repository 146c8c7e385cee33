/*
 * Maps Status objects to the STATUS table and their per-language descriptions to STATUS_DESC. A
 * status can be loaded by id, by type and code, or as part of a filtered collection. Each of these
 * first reads the STATUS row and then runs a second query for its descriptions on the same
 * connection. getInnitialCollection returns status ids looked up by type and code, without
 * descriptions. Writes touch only the STATUS row; no method here writes STATUS_DESC.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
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
 * Persists the statuses (STATUS, descriptions in STATUS_DESC). A status is known by its type (the
 * kind of object, e.g. "UI" for unique items) and its code within that type.
 */
@Repository
public class PDStatus extends PersistenceDelegate<Status> implements IPDStatus {

	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from STATUS_DESC where STATUS_ID = ?";

	public PDStatus() {
		// This column order fixes the positions that create binds and readStatus reads: id, type,
		// code, user, timestamp.
		TABLE_FIELDS = "STATUS_ID,STATUSTYPE,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into STATUS (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STATUS where STATUS_ID = ?";
		STORE = "update STATUS set STATUSTYPE = ?, CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS_ID = ?";
		REMOVE = "delete from STATUS where STATUS_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Status obj, long sysUserID) throws Exception {
		// The id from getTableNextID is set on the object before the insert runs.
		long id = getTableNextID(conn, "STATUS");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, obj.getStatusType());
		stmt.setString(3, obj.getCode());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Status obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getStatusType());
		stmt.setString(2, obj.getCode());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// An update of zero rows means the id does not exist, and it is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Status obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readStatus(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Descriptions are read only after the STATUS row was found and its result set closed. A
		// missing row throws before this point, so no descriptions are loaded for it.
		loadDescriptions(conn, obj);
	}

	private static void readStatus(ResultSet rs, Status obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setStatusType(rs.getString(2));
		obj.setCode(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Adds one description per STATUS_DESC row of the status, keyed by that row's language. With
	 * no rows, the status keeps whatever descriptions it already had. The statement and result set
	 * are closed even when a read fails.
	 */
	private static void loadDescriptions(Connection conn, Status obj) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(LOAD_DESCRIPTIONS);
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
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

	/**
	 * Resolves a status from its type and code alone and fills in its id, user, timestamp and
	 * descriptions. A pair that matches no row is raised as NO_DATA_FOUND and passed to
	 * ExceptionHandlerServer.
	 */
	@Override
	public void loadByUniqueIndex(Transaction trans, Status status) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from STATUS where STATUSTYPE = ? and CODE = ?");
			stmt.setString(1, status.getStatusType());
			stmt.setString(2, status.getCode());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readStatus(rs, status);
			loadDescriptions(conn, status);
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
	}

	/**
	 * Builds a two-level table from status type to a table of code to status id. For example, rows
	 * (7, UI, A) and (8, UI, B) give {UI={A=7, B=8}}. A later row with the same type and code
	 * replaces the earlier id.
	 */
	@Override
	public Hashtable getInnitialCollection(Transaction trans) throws ServerArchipelException {
		Hashtable result = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select STATUS_ID, STATUSTYPE, CODE from STATUS");
			rs = stmt.executeQuery();
			while (rs.next()) {
				Hashtable perType = (Hashtable) result.get(rs.getString(2));
				if (perType == null) {
					perType = new Hashtable();
					result.put(rs.getString(2), perType);
				}
				perType.put(rs.getString(3), Long.valueOf(rs.getLong(1)));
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

	/**
	 * Maps the Status property names to STATUS columns; any other property gives null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("statusType".equals(property)) {
			return "STATUSTYPE";
		}
		if ("code".equals(property)) {
			return "CODE";
		}
		return null;
	}

	@Override
	public ArrayList<Status> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Status> result = new ArrayList<Status>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from STATUS";
			// When getSQLWhere returns null, neither a where clause nor bind variables are added,
			// and every status is returned.
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement(sql + " order by STATUSTYPE, CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Status s = new Status();
				readStatus(rs, s);
				result.add(s);
			}
			// Descriptions are loaded only after every status row has been read, with one query
			// per status.
			for (Status s : result) {
				loadDescriptions(conn, s);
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
