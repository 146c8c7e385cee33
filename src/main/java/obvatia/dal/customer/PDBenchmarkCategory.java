/*
 * Loads a BenchmarkCategory by id from the BENCHMARKCATEGORY table, reading only the system user
 * and timestamp. The constructor sets only LOAD, and getCollection is unsupported.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDBenchmarkCategory extends PersistenceDelegate<BenchmarkCategory> implements IPDBenchmarkCategory {

	public PDBenchmarkCategory() {
		super();
		LOAD = "select BENCHMARKCATEGORY_id, systemuser_id, timestamp from BENCHMARKCATEGORY where BENCHMARKCATEGORY_id = ? ";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, BenchmarkCategory obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An id with no row is signalled as an SQLException carrying NO_DATA_FOUND instead of
			// leaving the object silently unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setSystemUserID(rs.getLong(2));
			obj.setTimestamp(rs.getTimestamp(3));
		} finally {
			// The finally block releases the result set on both the normal path and the not-found
			// throw; the statement itself stays with the caller.
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<BenchmarkCategory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
