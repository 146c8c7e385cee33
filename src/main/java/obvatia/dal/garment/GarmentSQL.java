/*
 * Static helpers for garment statements. rows runs a query with positional parameters and returns
 * every row as an array of its column values, and number builds on it. update binds its parameters
 * the same way and returns the count of changed rows. setID and getID form a pair: a reference
 * that is missing, or whose ID is zero or below, is written as NULL, and a NULL read back gives 0.
 * Each call opens and closes its own statement on the transaction's connection.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Statements of the garment PDs that bind their values and read plain rows.
 */
final class GarmentSQL {

	/**
	 * Not instantiable; every member is static.
	 */
	private GarmentSQL() {
	}

	static void setID(PreparedStatement stmt, int idx, PersistentObject obj) throws SQLException {
		if (obj == null || obj.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, obj.getID());
		}
	}

	static long getID(ResultSet rs, int idx) throws SQLException {
		long id = rs.getLong(idx);
		// Here 0, not -1, stands for NULL, which matches setID writing any ID at or below 0 as
		// NULL.
		return rs.wasNull() ? 0 : id;
	}

	static String flag(boolean value) {
		return value ? "Y" : "N";
	}

	/**
	 * Parameters bind by position starting at 1. A null value is bound as a NUMERIC NULL, whatever
	 * the column's actual type.
	 */
	private static void bindAll(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				stmt.setNull(i + 1, Types.NUMERIC);
			} else {
				stmt.setObject(i + 1, params[i]);
			}
		}
	}

	/** Every row of the query, each as its column values. */
	static ArrayList<Object[]> rows(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			bindAll(stmt, params);
			rs = stmt.executeQuery();
			// The column count is read once from the metadata, so each row array has one slot per
			// selected column.
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				result.add(row);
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	/** The first column of the first row as a number, or the default when there is no row or it is null. */
	static long number(Transaction trans, long dflt, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object[]> rows = rows(trans, sql, params);
		// The first column must hold a number, otherwise the cast throws ClassCastException. For
		// example, a sum over no rows yields NULL and so returns dflt.
		if (rows.isEmpty() || rows.get(0)[0] == null) {
			return dflt;
		}
		return ((Number) rows.get(0)[0]).longValue();
	}

	static int update(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			bindAll(stmt, params);
			// Returns the number of rows changed; 0 is also returned when the handler returns
			// after a failure.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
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
}
