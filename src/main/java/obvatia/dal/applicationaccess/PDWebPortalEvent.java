/*
 * Records web portal session events in WEBPORTALEVENT. Events are inserted through create and read
 * back through loadInfo, getCollection or the active-session query. readRow converts the first
 * seven columns of each row for every read. The active-session query joins WEBUSER to add the
 * login name as column 8, and can be limited to the plant of the current session.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** Events of web portal sessions (LOGIN, LOGOUT ...), written by the web portal. */
@Repository
public class PDWebPortalEvent extends PersistenceDelegate<WebPortalEvent> implements IPDWebPortalEvent {

	/**
	 * readRow reads positions 1 to 7 in this order, and create binds the same seven positions.
	 */
	private static final String FIELDS = "WEBPORTALEVENT_ID, WEBUSER_ID, SESSIONID, EVENTTYPE, EVENTDATE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Filled by the constructor. It ends in a space, so the plant condition and the order by
	 * clause can be appended directly.
	 */
	private String ACTIVE_SESSIONS = null;

	public PDWebPortalEvent() {
		TABLENAME = "WEBPORTALEVENT";
		TABLENAME_ID = "WEBPORTALEVENT_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into WEBPORTALEVENT (" + FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + FIELDS + " from WEBPORTALEVENT where WEBPORTALEVENT_ID = ?";
		REMOVE = "delete from WEBPORTALEVENT where WEBPORTALEVENT_ID = ?";
		// A session counts as active when no LOGOUT event shares its SESSIONID. The inner join
		// with WEBUSER drops events that have no web user.
		ACTIVE_SESSIONS = "select e.WEBPORTALEVENT_ID, e.WEBUSER_ID, e.SESSIONID, e.EVENTTYPE, e.EVENTDATE, e.SYSTEMUSER_ID, e.TIMESTAMP, wu.LOGINNAME "
				+ "from WEBPORTALEVENT e, WEBUSER wu "
				+ "where wu.WEBUSER_ID = e.WEBUSER_ID and e.EVENTTYPE = 'LOGIN' "
				+ "and not exists (select 1 from WEBPORTALEVENT o where o.SESSIONID = e.SESSIONID and o.EVENTTYPE = 'LOGOUT') ";
	}

	private void readRow(ResultSet rs, WebPortalEvent obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long webUserID = rs.getLong(2);
		// getLong returns 0 for NULL, so wasNull decides whether a WEBUser is created. An event
		// without a user keeps a null web user.
		obj.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		obj.setSessionID(rs.getString(3));
		obj.setEventType(rs.getString(4));
		obj.setEventDate(rs.getTimestamp(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WebPortalEvent obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WEBPORTALEVENT");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		if (obj.getWebUser() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getWebUser().getID());
		}
		stmt.setString(3, obj.getSessionID());
		stmt.setString(4, obj.getEventType());
		// When the event has no date, the insert time is used, so EVENTDATE is never bound as
		// null.
		stmt.setTimestamp(5, obj.getEventDate() == null ? now : obj.getEventDate());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
		stmt.execute();
		// The object gets its ID, user and timestamp only after the insert succeeds.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WebPortalEvent obj) throws Exception {
		stmt.setLong(1, obj.getID());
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
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Comparison is in lower case, so "EventDate" maps to EVENTDATE. A null or unknown
		// property returns null.
		switch (property.toLowerCase()) {
			case "webuser":
				return "WEBUSER_ID";
			case "sessionid":
				return "SESSIONID";
			case "eventtype":
				return "EVENTTYPE";
			case "eventdate":
				return "EVENTDATE";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<WebPortalEvent> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WebPortalEvent> result = new ArrayList<WebPortalEvent>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from WEBPORTALEVENT";
			String sqlWhere = getSQLWhere(sc);
			// Variables are bound only when getSQLWhere produced a clause. Results are ordered by
			// event date, and the ID orders events with the same date.
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by EVENTDATE, WEBPORTALEVENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebPortalEvent obj = new WebPortalEvent();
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

	@Override
	public ArrayList dynamicGetCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(trans, sc);
	}

	/**
	 * The login events of the sessions that have no logout event yet, with the web user's login
	 * name; with onlyCurrentPlant only the web users of the session's plant.
	 */
	@Override
	public ArrayList getActiveWebUserSessions(Transaction trans, boolean onlyCurrentPlant) throws ServerArchipelException {
		ArrayList<WebPortalEvent> result = new ArrayList<WebPortalEvent>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = ACTIVE_SESSIONS;
			// The plant placeholder is the only parameter, so it is index 1. It is taken from the
			// current session's business unit.
			if (onlyCurrentPlant) {
				sql = sql + "and wu.PLANT_ID = ? ";
			}
			stmt = trans.getConnection().prepareStatement(sql + "order by e.EVENTDATE, e.WEBPORTALEVENT_ID");
			if (onlyCurrentPlant) {
				stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebPortalEvent obj = new WebPortalEvent();
				readRow(rs, obj);
				// The inner join ensures every row has a web user, so getWebUser is non-null here.
				obj.getWebUser().setLoginName(rs.getString(8));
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
	 * The result set is closed before the statement. A close failure is only logged.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) {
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
}
