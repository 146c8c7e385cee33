/*
 * Reads and writes the STOCKROOMSERVICINGBU rows that link a business unit to the stockrooms
 * serving it, joined with STOCKROOM for code, name and the fixed flag. The constructor builds the
 * insert, update and delete statements, and create, store and remove bind them, keyed by the
 * business unit (parentID) and the stockroom id (po.getID()). Every read goes through query, which
 * binds its long parameters in the order given and turns each row into a StockRoomServicingBU. The
 * reservation reads put the preferred stockroom first, then the optional priority, then the
 * stockroom code.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockRoomServicingBU extends PDPOChild<StockRoomServicingBU> implements IPDStockRoomServicingBU {

	/**
	 * SELECT ends with the business unit placeholder, so conditions and order clauses appended by
	 * callers add their placeholders after it, and query binds them in that order.
	 */
	private static final String SELECT = "select s.STOCKROOM_ID, s.CODE, s.NAME, s.FIXEDSTOCKROOM, b.PURCHASESTOCKROOM, b.SERVICEDAYS,"
			+ " b.SYSTEMUSER_ID, b.TIMESTAMP from STOCKROOMSERVICINGBU b, STOCKROOM s where s.STOCKROOM_ID = b.STOCKROOM_ID"
			+ " and b.BUSINESSUNIT_ID = ?";

	public PDStockRoomServicingBU() {
		TABLE_FIELDS = "BUSINESSUNIT_ID,STOCKROOM_ID,PURCHASESTOCKROOM,SERVICEDAYS,SYSTEMUSER_ID,TIMESTAMP";
		// getParams(6) gives one placeholder for each of the six TABLE_FIELDS columns, which
		// create binds in the same order.
		CREATE = "insert into STOCKROOMSERVICINGBU (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update STOCKROOMSERVICINGBU set PURCHASESTOCKROOM = ?, SERVICEDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where BUSINESSUNIT_ID = ? and STOCKROOM_ID = ?";
		REMOVE = "delete from STOCKROOMSERVICINGBU where BUSINESSUNIT_ID = ? and STOCKROOM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, StockRoomServicingBU po, long sysUserID) throws Exception {
		// parentID is the business unit and the object's own id is the stockroom, so the link row
		// is keyed by both; the booleans are written as "Y" or "N".
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.setString(3, po.isPurchaseStockroom() ? "Y" : "N");
		stmt.setInt(4, po.getServiceDays());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, StockRoomServicingBU po, long sysUserID) throws Exception {
		stmt.setString(1, po.isPurchaseStockroom() ? "Y" : "N");
		stmt.setInt(2, po.getServiceDays());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, parentID);
		stmt.setLong(6, po.getID());
		// An update that touches no row means the link does not exist, and it is reported as an
		// SQLException carrying NO_DATA_FOUND rather than passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, StockRoomServicingBU po) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The stockroom code identifies the failing row in error messages.
		return ((StockRoomServicingBU) po).getCode();
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		return query(trans, SELECT + " order by s.CODE", parentID);
	}

	@Override
	public ArrayList loadAllForEmblems(Transaction trans, long businessUnitID, long preferredStockRoomID, boolean useStockRoomPriority)
			throws ServerArchipelException {
		// Emblem stockrooms need not be purchase stockrooms, but they must have FOREMBLEMS = 'Y'.
		return loadAllForReservation(trans, businessUnitID, false, true, preferredStockRoomID, useStockRoomPriority);
	}

	@Override
	public ArrayList loadAllForReservation(Transaction trans, long businessUnitID, boolean onlyPurchaseStockrooms, boolean forEmblems,
			long preferredStockRoomID, boolean useStockRoomPriority) throws ServerArchipelException {
		// Example: onlyPurchaseStockrooms true, forEmblems false, useStockRoomPriority true gives
		// "... and b.PURCHASESTOCKROOM = 'Y' order by case when b.STOCKROOM_ID = ? then 0 else 1
		// end, b.PRIORITY, s.CODE". If the preferred id matches no row, the order falls through to
		// priority and code.
		String sql = SELECT + (onlyPurchaseStockrooms ? " and b.PURCHASESTOCKROOM = 'Y'" : "")
				+ (forEmblems ? " and b.FOREMBLEMS = 'Y'" : "")
				+ " order by case when b.STOCKROOM_ID = ? then 0 else 1 end, "
				+ (useStockRoomPriority ? "b.PRIORITY, " : "") + "s.CODE";
		// The business unit fills the WHERE placeholder from SELECT, and the preferred stockroom
		// fills the placeholder in the ORDER BY case.
		return query(trans, sql, businessUnitID, preferredStockRoomID);
	}

	@Override
	public void remove(Transaction trans, long businessUnitID, long stockRoomID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes the link by its two ids without loading it first; a delete that matches no
			// row is not treated as an error here.
			stmt = trans.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, stockRoomID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public StockRoomServicingBU loadSRBU(Transaction trans, long stockRoomID, long businessUnitID) throws ServerArchipelException {
		// The business unit is bound before the stockroom because SELECT's own placeholder comes
		// before the appended STOCKROOM_ID one. An empty result gives null, otherwise the first
		// row.
		ArrayList list = query(trans, SELECT + " and b.STOCKROOM_ID = ?", businessUnitID, stockRoomID);
		return list.isEmpty() ? null : (StockRoomServicingBU) list.get(0);
	}

	private static ArrayList<StockRoomServicingBU> query(Transaction trans, String sql, long... params) throws ServerArchipelException {
		ArrayList<StockRoomServicingBU> result = new ArrayList<StockRoomServicingBU>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column positions follow SELECT: stockroom id, code, name and fixed flag from
				// STOCKROOM, then the link's purchase flag, service days, user and timestamp.
				StockRoomServicingBU sr = new StockRoomServicingBU(rs.getLong(1));
				sr.setCode(rs.getString(2));
				sr.setName(rs.getString(3));
				// Only "Y" reads as true; "N" and null both give false.
				sr.setFixedStockroom("Y".equals(rs.getString(4)));
				sr.setPurchaseStockroom("Y".equals(rs.getString(5)));
				sr.setServiceDays(rs.getInt(6));
				sr.setSystemUserID(rs.getLong(7));
				sr.setTimestamp(rs.getTimestamp(8));
				sr.setDbFlag(' ');
				result.add(sr);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The result set is closed before its statement, and close failures go to the same
				// handler.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
