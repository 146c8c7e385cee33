/*
 * Keeps flags and their descriptions per language. create and store share bind for the code, user
 * and timestamp columns. loadInfo and getCollection read rows with read and then run one
 * description query per flag, while getFlagForAutomaticFlagID reads the flag tied to an automatic
 * flag without descriptions. getAllFlagsForRA lists every flag ID in code order and loads each one
 * fully.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the flags (FLAG, descriptions in FLAG_DESC) put on garments, wearers and items.
 */
@Repository
public class PDFlag extends PersistenceDelegate<Flag> implements IPDFlag {
	private static final String ALL_FLAGS = "select FLAG_ID from FLAG order by CODE";


	/**
	 * Yields one language ID and description text per row.
	 */
	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from FLAG_DESC where FLAG_ID = ?";

	public PDFlag() {
		TABLE_FIELDS = "FLAG_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into FLAG (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS + " from FLAG where FLAG_ID = ?";
		STORE = "update FLAG set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ?";
		REMOVE = "delete from FLAG where FLAG_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Flag obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "FLAG");
		// The ID is set on obj before the insert runs, so obj keeps it even when the insert fails.
		obj.setID(id);
		stmt.setLong(1, id);
		// bind fills placeholders 2 to 4, after FLAG_ID, matching the TABLE_FIELDS order.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Flag obj, long sysUserID) throws Exception {
		// Example: bind from 1 fills CODE, SYSTEMUSER_ID and TIMESTAMP at 1 to 3 and returns 4,
		// the FLAG_ID placeholder of STORE.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the flag no longer exists, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Returns the index after the last one it filled, so callers can bind what follows. The
	 * timestamp is always the current time.
	 */
	private static int bind(PreparedStatement stmt, int idx, Flag obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Flag obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Runs after the flag's result set is closed, on the same connection.
		loadDescriptions(conn, obj);
	}

	/**
	 * Expects columns in TABLE_FIELDS order with the cursor on a row; it leaves descriptions
	 * alone.
	 */
	static void read(ResultSet rs, Flag obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setSystemUserID(rs.getLong(3));
		obj.setTimestamp(rs.getTimestamp(4));
	}

	private static void loadDescriptions(Connection conn, Flag obj) throws SQLException {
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

	@Override
	public String getDBColumnByProperty(String property) {
		// Only code maps to a column; any other property gives null.
		if ("code".equals(property)) {
			return "CODE";
		}
		return null;
	}

	@Override
	public ArrayList<Flag> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Flag> result = new ArrayList<Flag>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from FLAG";
			String where = getSQLWhere(sc);
			// With no criteria the query selects every flag; bind variables are applied only when
			// a where clause exists.
			if (where != null) {
				sql += " where " + where;
			}
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement(sql + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Flag o = new Flag();
				read(rs, o);
				result.add(o);
			}
			// Descriptions load after all rows are read, so n flags cost n plus one queries.
			for (Flag o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Failures while closing go to the handler instead of leaving as SQLException.
	 */
	static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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


	@Override
	public Flag getFlagForAutomaticFlagID(Transaction trans, long automaticFlagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + getTableFields("F") + " from FLAG F, AUTOMATICFLAG AF "
					+ "where F.FLAG_ID = AF.FLAG_ID and AF.AUTOMATICFLAG_ID = ?");
			stmt.setLong(1, automaticFlagID);
			rs = stmt.executeQuery();
			// Only the first joined row is used; without one the method returns null.
			if (rs.next()) {
				Flag flag = new Flag();
				read(rs, flag);
				return flag;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	public ArrayList<Flag> getAllFlagsForRA(Transaction trans) throws ServerArchipelException {
		ArrayList<Flag> list = new ArrayList<Flag>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(ALL_FLAGS)) {
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new Flag(rs.getLong(1)));
				}
			}
			// Full loads run after the ID query's result set is closed.
			for (Flag o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
