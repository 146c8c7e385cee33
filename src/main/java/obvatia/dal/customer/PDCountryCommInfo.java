/*
 * Stores per-country phone numbering data in COUNTRYCOMMINFO, keyed by the country ID. The key is
 * not generated: create writes obj's own ID and returns it, while store and loadInfo find the row
 * by it. Insert, update and load all handle national prefix, prefix mask and phone number length
 * in that order, together with the system user and a current timestamp.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CountryCommInfo;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCountryCommInfo extends PersistenceDelegate<CountryCommInfo> implements IPDCountryCommInfo {

	public PDCountryCommInfo() {
		super();
		CREATE = "insert into COUNTRYCOMMINFO (country_id, nationalprefix, nationalprefixmask, nationalphonenolength, systemuser_id, timestamp) values ("
				+ getParams(6) + ")";
		LOAD = "select country_id, nationalprefix, nationalprefixmask, nationalphonenolength, systemuser_id, timestamp from COUNTRYCOMMINFO where country_id = ? ";
		STORE = "update COUNTRYCOMMINFO set nationalprefix = ?, nationalprefixmask = ?, nationalphonenolength = ?, systemuser_id = ?, timestamp = ? where country_id = ? ";
		REMOVE = "delete from COUNTRYCOMMINFO where country_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CountryCommInfo obj, long sysUserID) throws Exception {
		// The country ID from obj goes first, matching the column list of CREATE; no sequence
		// value is drawn, so inserting a country twice depends on the table's key.
		stmt.setLong(1, obj.getID());
		stmt.setString(2, obj.getNationalPrefix());
		stmt.setString(3, obj.getNationalPrefixMask());
		stmt.setInt(4, obj.getNationalPhoneLength());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CountryCommInfo obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getNationalPrefix());
		stmt.setString(2, obj.getNationalPrefixMask());
		stmt.setInt(3, obj.getNationalPhoneLength());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CountryCommInfo obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A country without a row raises SQLException with NO_DATA_FOUND as vendor code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the key already held by obj and is not read back.
			obj.setNationalPrefix(rs.getString(2));
			obj.setNationalPrefixMask(rs.getString(3));
			obj.setNationalPhoneLength(rs.getByte(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<CountryCommInfo> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
