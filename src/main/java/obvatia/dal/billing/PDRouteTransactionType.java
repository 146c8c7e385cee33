/*
 * Maps RouteTransactionType objects to ROUTETRANSACTIONTYPE rows, storing the approval flag as Y
 * or N and stamping each write with the caller's user and the current time. Unlike the generated
 * keys in the sibling classes, the ID comes from obj itself, so create inserts and returns
 * whatever ID the caller set.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.RouteTransactionType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the route transaction types (ROUTETRANSACTIONTYPE; the ID is the type's number, 100 route start,
 * 200 arrival at a stop ...) and whether their transactions are approved by hand.
 */
@Repository
public class PDRouteTransactionType extends PersistenceDelegate<RouteTransactionType> implements IPDRouteTransactionType {

	public PDRouteTransactionType() {
		TABLE_FIELDS = "ROUTETRANSACTIONTYPE_ID,APPROVEMANUALLY,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into ROUTETRANSACTIONTYPE (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONTYPE_ID = ?";
		STORE = "update ROUTETRANSACTIONTYPE set APPROVEMANUALLY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTIONTYPE_ID = ?";
		REMOVE = "delete from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONTYPE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, RouteTransactionType obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getID());
		// Only the flag is mapped: true becomes Y, false becomes N.
		stmt.setString(2, obj.isApproveManually_YN() ? "Y" : "N");
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, RouteTransactionType obj, long sysUserID) throws Exception {
		// STORE sets only the flag, user and time, so a type's ID can be changed only by removing
		// the row and creating it again.
		stmt.setString(1, obj.isApproveManually_YN() ? "Y" : "N");
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		// Zero rows updated means no such type ID; this is reported with vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RouteTransactionType obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only an exact Y reads as true; N, NULL or any other text gives false.
			obj.setApproveManually_YN("Y".equals(rs.getString(2)));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
		}
	}

	@Override
	public ArrayList<RouteTransactionType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
