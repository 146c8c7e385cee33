/*
 * Maps an Address to one row of the ADDRESS table using the SQL strings set in the constructor.
 * Both writes share bindFields, so they fill the address columns, the system user and a fresh
 * timestamp in one order. create first draws an id from getTableNextID; store binds the id last
 * for its where clause. Collection queries are unsupported.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDAddress extends PersistenceDelegate<Address> implements IPDAddress {

	public PDAddress() {
		// This column order fixes the placeholder order of CREATE and the indexes loadInfo reads,
		// so adding or moving a column means changing bindFields and loadInfo too.
		TABLE_FIELDS = "ADDRESS_ID,STREET,STREET2,HOUSENR,HOUSENREXT,ZIPCODE,CITY,STATE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from ADDRESS where ADDRESS_ID = ?";
		CREATE = "insert into ADDRESS (" + TABLE_FIELDS + ") values (?,?,?,?,?,?,?,?,?,?)";
		STORE = "update ADDRESS set STREET = ?, STREET2 = ?, HOUSENR = ?, HOUSENREXT = ?, ZIPCODE = ?, CITY = ?, STATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ADDRESS_ID = ?";
		REMOVE = "delete from ADDRESS where ADDRESS_ID = ?";
	}

	/**
	 * Binds street through timestamp starting at idx and returns the next free index. Called from
	 * create with 2, it fills 2 to 10. Called from store with 1, it fills 1 to 9 and returns 10
	 * for ADDRESS_ID.
	 */
	private int bindFields(PreparedStatement stmt, Address obj, long sysUserID, int idx) throws SQLException {
		stmt.setString(idx++, obj.getStreet());
		stmt.setString(idx++, obj.getStreet2());
		stmt.setInt(idx++, obj.getHouseNr());
		stmt.setString(idx++, obj.getHouseNrExt());
		stmt.setString(idx++, obj.getZipCode());
		stmt.setString(idx++, obj.getCity());
		stmt.setString(idx++, obj.getState());
		stmt.setLong(idx++, sysUserID);
		// Each write stamps the current time of this JVM, not a value held by the Address.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Address obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ADDRESS");
		stmt.setLong(1, id);
		bindFields(stmt, obj, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Address obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, obj, sysUserID, 1);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no ADDRESS row has this id, which is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Address obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is ADDRESS_ID, already known from the object, so reading starts at 2 in
			// TABLE_FIELDS order.
			obj.setStreet(rs.getString(2));
			obj.setStreet2(rs.getString(3));
			obj.setHouseNr(rs.getInt(4));
			obj.setHouseNrExt(rs.getString(5));
			obj.setZipCode(rs.getString(6));
			obj.setCity(rs.getString(7));
			obj.setState(rs.getString(8));
			obj.setSystemUserID(rs.getLong(9));
			obj.setTimestamp(rs.getTimestamp(10));
		}
	}

	@Override
	public ArrayList<Address> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
