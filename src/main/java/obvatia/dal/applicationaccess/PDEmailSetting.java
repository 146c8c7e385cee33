/*
 * Maps EMAILSETTING rows, mail settings keyed by plant and document type, to EmailSetting objects
 * and back through JDBC. create, store and loadInfo work on statements prepared from the
 * constructor's templates and share bindValues and readRow; select and getCollection prepare their
 * own statements and release them in close. existEmailSettingForDocType builds on select to test
 * whether a plant already has a setting for a document type.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDEmailSetting extends PersistenceDelegate<EmailSetting> implements IPDEmailSetting {

	private static final String FIELDS = "EMAILSETTING_ID, PLANT_ID, DOCTYPE, FROMACCOUNT, TOCC, TOBCC, SUBJECT, BODY, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmailSetting() {
		TABLENAME = "EMAILSETTING";
		TABLENAME_ID = "EMAILSETTING_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into EMAILSETTING (" + FIELDS + ") values (" + getParams(10) + ")";
		// The ID is written onto itself and the key is bound as an eleventh parameter, so
		// parameters 2 to 10 line up with CREATE for the shared bindValues.
		STORE = "update EMAILSETTING set EMAILSETTING_ID = ?, PLANT_ID = ?, DOCTYPE = ?, FROMACCOUNT = ?, TOCC = ?, TOBCC = ?, SUBJECT = ?, BODY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMAILSETTING_ID = ?";
		LOAD = "select " + FIELDS + " from EMAILSETTING where EMAILSETTING_ID = ?";
		REMOVE = "delete from EMAILSETTING where EMAILSETTING_ID = ?";
	}

	protected void readRow(ResultSet rs, EmailSetting obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong yields 0 for a SQL NULL, so wasNull decides whether the plant is null.
		long plantID = rs.getLong(2);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		// getInt gives 0 for a NULL document type.
		obj.setDocType(rs.getInt(3));
		obj.setFromAccount(rs.getString(4));
		obj.setToCC(rs.getString(5));
		obj.setToBCC(rs.getString(6));
		obj.setSubject(rs.getString(7));
		obj.setBody(rs.getString(8));
		obj.setSystemUserID(rs.getLong(9));
		obj.setTimestamp(rs.getTimestamp(10));
	}

	private void bindValues(PreparedStatement stmt, EmailSetting obj, long sysUserID, Timestamp now) throws SQLException {
		// A missing plant is written as a NUMERIC NULL; callers bind the ID at 1 and, for updates,
		// the key at 11.
		if (obj.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getPlant().getID());
		}
		stmt.setInt(3, obj.getDocType());
		stmt.setString(4, obj.getFromAccount());
		stmt.setString(5, obj.getToCC());
		stmt.setString(6, obj.getToBCC());
		stmt.setString(7, obj.getSubject());
		stmt.setString(8, obj.getBody());
		stmt.setLong(9, sysUserID);
		stmt.setTimestamp(10, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, EmailSetting obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "EMAILSETTING");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// These are set only after execute succeeds, so a failed insert leaves obj untouched.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, EmailSetting obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(11, obj.getID());
		// No updated row means the ID does not exist; this surfaces as NO_DATA_FOUND before obj
		// changes.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, EmailSetting obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// Only the result set is closed here; the statement belongs to the caller.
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

	protected ArrayList<EmailSetting> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<EmailSetting> result = new ArrayList<EmailSetting>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// where is appended verbatim, and params bind its placeholders in order; a null where
			// selects every row. Results come sorted by ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from EMAILSETTING" + (where == null ? "" : " where " + where) + " order by EMAILSETTING_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmailSetting obj = new EmailSetting();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// If handle returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes the result set before the statement; a close SQLException is caught and handed to
	 * handleWithLogOnly.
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
		// The lookup is case-insensitive, so "documentType" maps to DOCTYPE, while any other name,
		// including "docType", gives null.
		switch (property.toLowerCase()) {
			case "plant":
				return "PLANT_ID";
			case "documenttype":
				return "DOCTYPE";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<EmailSetting> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<EmailSetting> result = new ArrayList<EmailSetting>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from EMAILSETTING";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by EMAILSETTING_ID");
			// Only a built where clause has placeholders to bind.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmailSetting obj = new EmailSetting();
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
	public boolean existEmailSettingForDocType(Transaction trans, long plantID, int docType) throws ServerArchipelException {
		// Loads every matching row and tests that the list is non-empty; for plant 5 and docType
		// 2, the query binds 5 and 2 and returns true if any such row exists.
		return !select(trans, "PLANT_ID = ? and DOCTYPE = ?", Long.valueOf(plantID), Integer.valueOf(docType)).isEmpty();
	}
}
