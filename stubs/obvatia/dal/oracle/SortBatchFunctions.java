/*
 * Stand-in for the PL/SQL procedure SORTBATCHPREPARATION(plantId, forecastCorrection), which prepares
 * the sort batches of a plant for the sorting system: every sort batch definition of the plant gets
 * an open batch (status 0, no batch date) when it has none, and the open batches get their forecast
 * garment total: the average total of the definition's earlier batches, corrected by
 * forecastCorrection percent. H2 calls it through the alias in dbstubs/sortbatch_functions.sql.
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public final class SortBatchFunctions {

	private SortBatchFunctions() {
	}

	public static void sortBatchPreparation(Connection conn, long plantID, double forecastCorrection) throws SQLException {
		List<long[]> definitions = new ArrayList<long[]>();
		PreparedStatement stmt = conn.prepareStatement(
				"select SORTBATCHDEFINITION_ID, DAY_ID, BATCHNUMBER from SORTBATCHDEFINITION where PLANT_ID = ? order by SORTBATCHDEFINITION_ID");
		try {
			stmt.setLong(1, plantID);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				definitions.add(new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3) });
			}
		} finally {
			stmt.close();
		}
		for (long[] def : definitions) {
			long forecast = Math.round(averageTotal(conn, plantID, def[1], def[2]) * (1 + forecastCorrection / 100));
			PreparedStatement upd = conn.prepareStatement("update SORTBATCH set NUMBEROFGARMENTSTOTAL = ?, TIMESTAMP = ? "
					+ "where PLANT_ID = ? and DAY_ID = ? and BATCHNUMBER = ? and STATUS = 0");
			int rows;
			try {
				upd.setLong(1, forecast);
				upd.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				upd.setLong(3, plantID);
				upd.setLong(4, def[1]);
				upd.setLong(5, def[2]);
				rows = upd.executeUpdate();
			} finally {
				upd.close();
			}
			if (rows == 0) {
				PreparedStatement ins = conn.prepareStatement("insert into SORTBATCH (SORTBATCH_ID, STATUS, PLANT_ID, DAY_ID, BATCHNUMBER, "
						+ "SHAREBUFFERRAIL, BYPASSSORTING, NUMBEROFGARMENTSTOTAL, NUMBEROFGARMENTSNOINSCAN, NUMBEROFGARMENTSINSCAN, "
						+ "TIMESTAMP, SORTBATCHDEFINITION_ID) values (SEQ_SORTBATCH.nextval, 0, ?, ?, ?, 'N', 'N', ?, 0, 0, ?, ?)");
				try {
					ins.setLong(1, plantID);
					ins.setLong(2, def[1]);
					ins.setLong(3, def[2]);
					ins.setLong(4, forecast);
					ins.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					ins.setLong(6, def[0]);
					ins.executeUpdate();
				} finally {
					ins.close();
				}
			}
		}
	}

	private static double averageTotal(Connection conn, long plantID, long dayID, long batchNumber) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select avg(NUMBEROFGARMENTSTOTAL) from SORTBATCH "
				+ "where PLANT_ID = ? and DAY_ID = ? and BATCHNUMBER = ? and STATUS > 0");
		try {
			stmt.setLong(1, plantID);
			stmt.setLong(2, dayID);
			stmt.setLong(3, batchNumber);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} finally {
			stmt.close();
		}
	}
}
