/*
 * Keeps one COUNTRYPOSTALINFO row per country, holding only the system user and the timestamp. The
 * object's country ID is the key: create writes it, and store and loadInfo use it to find the row.
 * store only refreshes the audit values and fails with NO_DATA_FOUND when the country has no row.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CountryPostalInfo;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCountryPostalInfo extends PersistenceDelegate<CountryPostalInfo> implements IPDCountryPostalInfo {

	public PDCountryPostalInfo() {
		super();
		CREATE = "insert into COUNTRYPOSTALINFO (country_id, systemuser_id, timestamp) values (" + getParams(3) + ")";
		LOAD = "select country_id, systemuser_id, timestamp from COUNTRYPOSTALINFO where country_id = ? ";
		STORE = "update COUNTRYPOSTALINFO set systemuser_id = ?, timestamp = ? where country_id = ? ";
		REMOVE = "delete from COUNTRYPOSTALINFO where country_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CountryPostalInfo obj, long sysUserID) throws Exception {
		// The key comes from obj rather than a sequence, and the same value is returned.
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CountryPostalInfo obj, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CountryPostalInfo obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the key, is not read back; only the audit values in obj change.
			obj.setSystemUserID(rs.getLong(2));
			obj.setTimestamp(rs.getTimestamp(3));
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<CountryPostalInfo> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
