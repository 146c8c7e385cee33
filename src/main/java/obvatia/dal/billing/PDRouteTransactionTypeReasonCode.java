/*
 * Maps the links between a route transaction type and a reason code to ROUTETRANSTYPEREASONCODE
 * rows. create and store share bind, which writes the two IDs, the caller's user and the current
 * time, and returns the next free parameter index; the key therefore goes at 1 on insert and at 5
 * on update. loadInfo and getAllTransTypeReasonCodesForRA share read, which takes the columns back
 * by position.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.RouteTransactionTypeReasonCode;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists which reason codes a route transaction type accepts (ROUTETRANSTYPEREASONCODE).
 */
@Repository
public class PDRouteTransactionTypeReasonCode extends PersistenceDelegate<RouteTransactionTypeReasonCode> implements
		IPDRouteTransactionTypeReasonCode {

	/**
	 * Selects every link with no filter, sorted by type and then by reason code.
	 */
	private final String ALL_FOR_RA;

	public PDRouteTransactionTypeReasonCode() {
		TABLE_FIELDS = "ROUTETRANSTYPEREASONCODE_ID,ROUTETRANSACTIONTYPE_ID,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into ROUTETRANSTYPEREASONCODE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ROUTETRANSTYPEREASONCODE where ROUTETRANSTYPEREASONCODE_ID = ?";
		STORE = "update ROUTETRANSTYPEREASONCODE set ROUTETRANSACTIONTYPE_ID = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where ROUTETRANSTYPEREASONCODE_ID = ?";
		REMOVE = "delete from ROUTETRANSTYPEREASONCODE where ROUTETRANSTYPEREASONCODE_ID = ?";
		ALL_FOR_RA = "select " + TABLE_FIELDS + " from ROUTETRANSTYPEREASONCODE order by ROUTETRANSACTIONTYPE_ID, REASONCODE_ID";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, RouteTransactionTypeReasonCode obj, long sysUserID) throws Exception {
		// The key comes from getTableNextID and is set on obj before the insert runs.
		long id = getTableNextID(conn, "ROUTETRANSTYPEREASONCODE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, RouteTransactionTypeReasonCode obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero rows updated means the link ID does not exist; this is reported with vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Both references must be set, because getID is called on them without a null check. Starting
	 * at 1, it fills 1 to 4 and returns 5; starting at 2, it fills 2 to 5.
	 */
	private static int bind(PreparedStatement stmt, int idx, RouteTransactionTypeReasonCode obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getRouteTransactionType().getID());
		stmt.setLong(idx++, obj.getReasonCode().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RouteTransactionTypeReasonCode obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * Builds reference objects from the raw IDs even when a column is NULL. In that case getLong
	 * gives 0 and the reference holds ID 0.
	 */
	private static void read(ResultSet rs, RouteTransactionTypeReasonCode obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setRouteTransactionType(new RouteTransactionType(rs.getLong(2)));
		obj.setReasonCode(new ReasonCode(rs.getLong(3)));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public ArrayList getAllTransTypeReasonCodesForRA(Transaction trans) throws ServerArchipelException {
		ArrayList<RouteTransactionTypeReasonCode> list = new ArrayList<RouteTransactionTypeReasonCode>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(ALL_FOR_RA); ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				RouteTransactionTypeReasonCode o = new RouteTransactionTypeReasonCode();
				read(rs, o);
				list.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public ArrayList<RouteTransactionTypeReasonCode> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
