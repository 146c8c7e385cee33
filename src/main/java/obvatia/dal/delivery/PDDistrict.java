/*
 * Maps District objects to DISTRICT rows. The constructor sets the insert, load, update and delete
 * texts used through PersistenceDelegate. create, store and loadInfo only bind and run a statement
 * handed in, while getCollection prepares its own query. Every read goes through read, which takes
 * the columns by their position in TABLE_FIELDS. Each write stamps the given system user and the
 * current time.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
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

import org.springframework.stereotype.Repository;

/**
 * Persists the districts (DISTRICT) that workstations of the residential plants
 * work for.
 */
@Repository
public class PDDistrict extends PersistenceDelegate<District> implements IPDDistrict {

	public PDDistrict() {
		// Column order that read() depends on, from DISTRICT_ID at position 1 up to TIMESTAMP at
		// position 5.
		TABLE_FIELDS = "DISTRICT_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into DISTRICT (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from DISTRICT where DISTRICT_ID = ?";
		// The id is the last placeholder, so store binds it at position 5, after the four columns
		// it sets.
		STORE = "update DISTRICT set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICT_ID = ?";
		REMOVE = "delete from DISTRICT where DISTRICT_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, District obj, long sysUserID) throws Exception {
		// The id comes from getTableNextID and is set on the object before the insert, so the
		// caller sees it.
		long id = getTableNextID(conn, "DISTRICT");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, District obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setString(2, obj.getDescription());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// An update of zero rows means no district has this id. It is reported as NO_DATA_FOUND
		// rather than passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, District obj) throws Exception {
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
	}

	/**
	 * Shared by loadInfo and getCollection. It also sets the id from column 1, which overwrites
	 * the id already on the object.
	 */
	private static void read(ResultSet rs, District obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the property "code" has a column; any other property gives null.
		if ("code".equals(property)) {
			return "CODE";
		}
		return null;
	}

	@Override
	public ArrayList<District> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<District> result = new ArrayList<District>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from DISTRICT";
			// A null where means the criteria add no condition. Variables are bound only when
			// there is a where clause, because otherwise the query has no placeholders.
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// The order by is appended after the optional where, so rows always come back sorted
			// by CODE.
			stmt = trans.getConnection().prepareStatement(sql + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				District s = new District();
				read(rs, s);
				result.add(s);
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
