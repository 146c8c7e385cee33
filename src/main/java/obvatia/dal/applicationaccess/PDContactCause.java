/*
 * Persists contact causes: code, default flag and audit columns in CONTACTCAUSE, with per-language
 * descriptions read from CONTACTCAUSE_DESC. A single bind helper serves insert and update by
 * returning the next free parameter index. The main row is read by read, then descriptions by one
 * extra query per cause.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the causes of customer contacts (CONTACTCAUSE, descriptions in CONTACTCAUSE_DESC).
 */
@Repository
public class PDContactCause extends PersistenceDelegate<ContactCause> implements IPDContactCause {

	/**
	 * Description query, bound to the cause ID.
	 */
	private final String LOAD_DESCRIPTIONS;

	public PDContactCause() {
		TABLE_FIELDS = "CONTACTCAUSE_ID,CODE,DEFAULTCAUSE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CONTACTCAUSE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CONTACTCAUSE where CONTACTCAUSE_ID = ?";
		// The key sits last, as the where parameter; store binds it at the index bind returns.
		STORE = "update CONTACTCAUSE set CODE = ?, DEFAULTCAUSE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTCAUSE_ID = ?";
		REMOVE = "delete from CONTACTCAUSE where CONTACTCAUSE_ID = ?";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from CONTACTCAUSE_DESC where CONTACTCAUSE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ContactCause obj, long sysUserID) throws Exception {
		// The key is assigned to obj before execute, so obj keeps it if the insert fails.
		long id = getTableNextID(conn, "CONTACTCAUSE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ContactCause obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills CODE, DEFAULTCAUSE, SYSTEMUSER_ID and TIMESTAMP and returns 5
		// for the key. The user and time written are not set on obj.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Advances idx once per column and returns the first unused index, 6 when create calls it with
	 * 2.
	 */
	private static int bind(PreparedStatement stmt, int idx, ContactCause obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.isDefaultCause() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ContactCause obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// An absent row is reported as NO_DATA_FOUND before any field of obj changes.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
		// Descriptions are appended to obj after the main result set is closed.
		loadDescriptions(conn, obj);
	}

	private static void read(ResultSet rs, ContactCause obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDefaultCause("Y".equals(rs.getString(3)));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	private void loadDescriptions(Connection conn, ContactCause obj) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(LOAD_DESCRIPTIONS)) {
			stmt.setLong(1, obj.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each row becomes a description in the language given by LANGUAGE_ID.
					obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
				}
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "CODE";
		}
		// Exact-case match only: "defaultCause" maps, "defaultcause" gives null.
		if ("defaultCause".equals(property)) {
			return "DEFAULTCAUSE";
		}
		return null;
	}

	@Override
	public ArrayList<ContactCause> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContactCause> result = new ArrayList<ContactCause>();
		// sc may be null, which selects every cause, ordered by CODE.
		String where = sc == null ? null : getSQLWhere(sc);
		try {
			Connection conn = trans.getConnection();
			try (PreparedStatement stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from CONTACTCAUSE"
					+ (where != null ? " where " + where : "") + " order by CODE")) {
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ContactCause o = new ContactCause();
						read(rs, o);
						result.add(o);
					}
				}
			}
			// Once the main query closes, each cause gets its own description query, and a failure
			// in any of them goes to the handler.
			for (ContactCause o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
