/*
 * Stand-in for the Oracle stored procedure PACK_UTILITIES.CREATENOTESEQUENCE on H2 (alias in
 * dbstubs/note_sequence_functions.sql). It does what the SQL Server twin
 * PDBusinessUnit.createNoteSequenceMSSql does, with a real database sequence instead of an
 * MSSQL_SEQUENCE row: it refuses when a note of the business unit already has a number in the
 * range, and otherwise (re)creates the sequence <name>_<buCode> over [min, max].
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class NoteSequenceFunctions {

	private NoteSequenceFunctions() {
	}

	public static void createNoteSequence(Connection conn, String sequenceName, String unused, String tableName,
			String noteColumnName, String businessUnitCode, long minValue, long maxValue, String businessUnitColumnName,
			String filter) throws SQLException {
		String fullName = sequenceName + "_" + businessUnitCode;
		String sql = "select count(a." + noteColumnName + ") from " + tableName + " a, businessunit b where a."
				+ businessUnitColumnName + " = b.businessunit_id and b.code = ? and a." + noteColumnName + " >= ? and a."
				+ noteColumnName + " <= ?" + (filter == null ? "" : filter);
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			stmt.setString(1, businessUnitCode);
			stmt.setLong(2, minValue);
			stmt.setLong(3, maxValue);
			try (ResultSet rs = stmt.executeQuery()) {
				long found = rs.next() ? rs.getLong(1) : 0;
				if (found > 0) {
					throw new SQLException("Cannot create " + fullName + " sequence inside range( " + minValue + ", " + maxValue
							+ ")!  " + found + " " + tableName + "'s exist in this range !");
				}
			}
		}
		try (Statement st = conn.createStatement()) {
			st.execute("drop sequence if exists \"" + fullName.toUpperCase() + "\"");
			st.execute("create sequence \"" + fullName.toUpperCase() + "\" start with " + minValue + " minvalue " + minValue
					+ " maxvalue " + maxValue);
		}
	}
}
