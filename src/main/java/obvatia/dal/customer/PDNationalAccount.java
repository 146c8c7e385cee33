/*
 * Maps a NationalAccount, meaning a code and a name, to the NATIONALACCOUNT table. The constructor
 * sets CREATE, LOAD, STORE and REMOVE but not TABLE_FIELDS. create assigns a new ID from
 * getTableNextID, store updates by ID, and loadInfo fills the remaining fields from the row.
 * getCollection throws UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.NationalAccount;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDNationalAccount extends PersistenceDelegate<NationalAccount> implements IPDNationalAccount {

	public PDNationalAccount() {
		super();
		CREATE = "insert into NATIONALACCOUNT (NATIONALACCOUNT_id, code, name, systemuser_id, timestamp) values (" + getParams(5) + ")";
		LOAD = "select NATIONALACCOUNT_id, code, name, systemuser_id, timestamp from NATIONALACCOUNT where NATIONALACCOUNT_id = ? ";
		STORE = "update NATIONALACCOUNT set code = ?, name = ?, systemuser_id = ?, timestamp = ? where NATIONALACCOUNT_id = ? ";
		REMOVE = "delete from NATIONALACCOUNT where NATIONALACCOUNT_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, NationalAccount obj, long sysUserID) throws Exception {
		// The new ID is bound as the first column and set on obj only after the insert runs.
		long id = getTableNextID(conn, "NATIONALACCOUNT");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getName());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		// The insert outcome is not inspected; obj gets its ID whenever execute returns without an
		// exception.
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, NationalAccount obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setString(2, obj.getName());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// No row with this ID is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, NationalAccount obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the ID, is not read back; obj keeps the ID it was looked up with. Columns
			// 2 to 5 follow the LOAD select list.
			obj.setCode(rs.getString(2));
			obj.setName(rs.getString(3));
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
		} finally {
			// The result set is closed even when NO_DATA_FOUND is thrown.
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<NationalAccount> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
