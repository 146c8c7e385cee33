/*
 * Static helpers that run one-off lookups on the connection of a given Transaction. The
 * getIDByCode overloads build an equality query over one to three columns and hand it to selectID.
 * selectID binds the values, reads the first row's first column as a long and throws when there is
 * no row. getObjectByCode builds a query with one relational operator over any number of columns
 * and returns the first value or null. Statements and result sets are closed in finally blocks,
 * where close failures are only logged; the connection belongs to the transaction and is left
 * open.
 */
package obvatia.bl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

public final class HelperService {

	private HelperService() {
	}

	/**
	 * Here the where column comes before the ID column in the argument list, the reverse of the
	 * other two overloads.
	 */
	public static long getIDByCode(Transaction trans, String tableName, String whereColumn, String idColumn, Object value)
			throws ServerArchipelException {
		return selectID(trans, "select " + idColumn + " from " + tableName + " where " + whereColumn + " = ?", value);
	}

	public static long getIDByCode(Transaction trans, String tableName, String idColumn, String whereColumn1, Object value1,
			String whereColumn2, Object value2) throws ServerArchipelException {
		return selectID(trans, "select " + idColumn + " from " + tableName + " where " + whereColumn1 + " = ? and " + whereColumn2
				+ " = ?", value1, value2);
	}

	public static long getIDByCode(Transaction trans, String tableName, String idColumn, String whereColumn1, Object value1,
			String whereColumn2, Object value2, String whereColumn3, Object value3) throws ServerArchipelException {
		return selectID(trans, "select " + idColumn + " from " + tableName + " where " + whereColumn1 + " = ? and " + whereColumn2
				+ " = ? and " + whereColumn3 + " = ?", value1, value2, value3);
	}

	public static Object getObjectByCode(Transaction trans, String tableName, String column, int relOperator, String[] whereColumns,
			Object[] values) throws ServerArchipelException {
		// Codes 1 to 6 pick =, <>, >, >=, <= and <, and any other code falls back to =. The one
		// operator applies to every column: code 3 with columns A and B gives "where A > ? and B >
		// ?".
		String[] operators = { " = ?", " <> ?", " > ?", " >= ?", " <= ?", " < ?" };
		String operator = relOperator >= 1 && relOperator <= 6 ? operators[relOperator - 1] : " = ?";
		StringBuilder sql = new StringBuilder("select " + column + " from " + tableName);
		for (int i = 0; i < whereColumns.length; i++) {
			sql.append(i == 0 ? " where " : " and ").append(whereColumns[i]).append(operator);
		}
		Connection conn = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql.toString());
			// Values bind in order to the placeholders, so values needs one entry per where
			// column, in the same order.
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row counts, and no row gives null.
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return null;
	}

	private static long selectID(Transaction trans, String sql, Object... values) throws ServerArchipelException {
		Connection conn = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				Object v = values[i];
				// Booleans are bound as the strings Y or N, and characters as one-letter strings.
				if (v instanceof Boolean) {
					v = ((Boolean) v).booleanValue() ? "Y" : "N";
				} else if (v instanceof Character) {
					v = v.toString();
				}
				stmt.setObject(i + 1, v);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		// Reached when no value was returned above; the exception carries the SQL text.
		throw new ExhaustedResultSetException("No data found !", sql);
	}
}
