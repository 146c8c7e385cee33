/*
 * Keeps WORKORDERLINERESERVATION rows, each identified by work order line, stock type, stock
 * reservation per grade and a sequence number. create, store and loadInfo bind into the inherited
 * statements set in the constructor, while loadInfoWithCheck and remove prepare those statements
 * on the transaction's connection. getLastFreeSequence gives the sequence number after a line's
 * highest one. The private queryLong and close helpers run single-value queries and release JDBC
 * resources, passing errors to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineReservation;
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

@Repository
public class PDWorkOrderLineReservation extends PersistenceDelegate<WorkOrderLineReservation> implements IPDWorkOrderLineReservation {

	/**
	 * Shared key clause with three placeholders; STORE and REMOVE add the sequence number as a
	 * fourth, LOAD does not.
	 */
	private static final String KEY = " where WORKORDERLINE_ID = ? and STOCKTYPE = ? and STOCKRESERVATIONPERGRADE_ID = ?";

	public PDWorkOrderLineReservation() {
		TABLE_FIELDS = "WORKORDERLINE_ID,STOCKTYPE,STOCKRESERVATIONPERGRADE_ID,SEQUENCENUMBER,QUANTITY,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WORKORDERLINERESERVATION (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update WORKORDERLINERESERVATION set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + KEY + " and SEQUENCENUMBER = ?";
		REMOVE = "delete from WORKORDERLINERESERVATION" + KEY + " and SEQUENCENUMBER = ?";
		// LOAD matches every sequence number of the key and sorts them descending, so loadInfo
		// reads the highest: with sequences 1, 3 and 4 it reads 4.
		LOAD = "select QUANTITY, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINERESERVATION" + KEY
				+ " order by SEQUENCENUMBER desc";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WorkOrderLineReservation obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getWorkOrderLineID());
		stmt.setInt(2, obj.getStocktype());
		stmt.setLong(3, obj.getStockReservationPerGrade().getID());
		stmt.setLong(4, obj.getSequenceNumber());
		stmt.setLong(5, obj.getQuantity());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The row is keyed by the bound values, so nothing is generated and the object's existing
		// ID is returned unchanged.
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WorkOrderLineReservation obj, long sysUserID) throws Exception {
		// Positions 1 to 3 carry the new values and positions 4 to 7 the full key including the
		// sequence number, matching STORE.
		stmt.setLong(1, obj.getQuantity());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getWorkOrderLineID());
		stmt.setInt(5, obj.getStocktype());
		stmt.setLong(6, obj.getStockReservationPerGrade().getID());
		stmt.setLong(7, obj.getSequenceNumber());
		// An update count of zero is turned into an SQLException with NO_DATA_FOUND as its vendor
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WorkOrderLineReservation obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getWorkOrderLineID());
			stmt.setInt(2, obj.getStocktype());
			stmt.setLong(3, obj.getStockReservationPerGrade().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reads by position in LOAD's select list, which differs from TABLE_FIELDS: quantity,
			// sequence number, user, timestamp.
			obj.setQuantity(rs.getLong(1));
			obj.setSequenceNumber(rs.getLong(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void loadInfoWithCheck(Transaction trans, WorkOrderLineReservation reservation) throws ServerArchipelException, SQLException {
		PreparedStatement stmt = null;
		try {
			// The statement is prepared and closed here around loadInfo; an SQLException such as
			// NO_DATA_FOUND reaches the caller directly, while other exceptions go to
			// ExceptionHandlerServer.
			stmt = trans.getConnection().prepareStatement(LOAD);
			loadInfo(trans.getConnection(), stmt, reservation);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public long getLastFreeSequence(Transaction trans, long workOrderLineID) throws ServerArchipelException {
		// Spans all stock types and grade reservations of the line: with sequences 2 and 7 the
		// result is 8, and with no rows it is 1.
		return queryLong(trans, "select coalesce(max(SEQUENCENUMBER), 0) + 1 from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?",
				workOrderLineID);
	}

	@Override
	public long getQuantityReservedPerWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException {
		// coalesce makes the sum for a line without reservations 0 instead of null.
		return queryLong(trans, "select coalesce(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?",
				workOrderLineID);
	}

	@Override
	public void remove(Transaction trans, long workOrderLineID, int stockType, long stockReservationPerGradeID, long sequenceNumber)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, workOrderLineID);
			stmt.setInt(2, stockType);
			stmt.setLong(3, stockReservationPerGradeID);
			stmt.setLong(4, sequenceNumber);
			// A key that matches no row deletes nothing and raises no error.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public ArrayList<WorkOrderLineReservation> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WorkOrderLineReservation> result = new ArrayList<WorkOrderLineReservation>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from WORKORDERLINERESERVATION";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Rows are grouped by line and ascend by sequence number within each line.
			stmt = trans.getConnection().prepareStatement(sql + " order by WORKORDERLINE_ID, SEQUENCENUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineReservation r = new WorkOrderLineReservation();
				r.setWorkOrderLineID(rs.getLong(1));
				r.setStocktype(rs.getInt(2));
				r.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(3)));
				r.setSequenceNumber(rs.getLong(4));
				r.setQuantity(rs.getLong(5));
				r.setSystemUserID(rs.getLong(6));
				r.setTimestamp(rs.getTimestamp(7));
				result.add(r);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three properties map to columns for selection criteria; any other gives null.
		if ("workOrderLineID".equals(property)) {
			return "WORKORDERLINE_ID";
		}
		if ("stocktype".equals(property)) {
			return "STOCKTYPE";
		}
		if ("sequenceNumber".equals(property)) {
			return "SEQUENCENUMBER";
		}
		return null;
	}

	/**
	 * Binds one long parameter and returns column 1 of the first row, or 0 when there is no row;
	 * if the handler returns instead of throwing, the result is also 0.
	 */
	private static long queryLong(Transaction trans, String sql, long param) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, param);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * Closes the result set before its statement and skips null arguments, which lets remove pass
	 * null for the result set.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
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
}
