/*
 * Stand-in for the PL/SQL package PACK_PURGE (the database's own purge of old data). GENERICPURGE
 * purges, for every table configured for the plant in PURGEPLANTCONFIG, the rows last changed
 * (column TIMESTAMP) more than NUMBEROFWEEKSTOKEEP weeks ago; a table with a PLANT_ID column loses
 * only the plant's rows. Result 0 is OK; 1 means a configured table is unknown or has no
 * TIMESTAMP column (nothing is purged then). H2 calls it through dbstubs/purge_functions.sql.
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public final class PurgeFunctions {

	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	private PurgeFunctions() {
	}

	private static boolean hasColumn(Connection conn, String table, String column) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select count(*) from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME = ? and COLUMN_NAME = ?")) {
			stmt.setString(1, table);
			stmt.setString(2, column);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	public static int genericPurge(Connection conn, Long plantID, Long plantProcessID) throws SQLException {
		ArrayList<String> tables = new ArrayList<String>();
		ArrayList<Integer> weeks = new ArrayList<Integer>();
		try (PreparedStatement stmt = conn.prepareStatement("select upper(t.TABLENAME), c.NUMBEROFWEEKSTOKEEP from PURGEPLANTCONFIG c, PURGETABLE t "
				+ "where t.PURGETABLE_ID = c.PURGETABLE_ID and c.PLANT_ID = ? order by t.TABLENAME")) {
			stmt.setObject(1, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					tables.add(rs.getString(1));
					weeks.add(Integer.valueOf(rs.getInt(2)));
				}
			}
		}
		for (String table : tables) {
			if (table == null || !table.matches("[A-Z0-9_]+") || !hasColumn(conn, table, "TIMESTAMP")) {
				return 1;
			}
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < tables.size(); i++) {
			String table = tables.get(i);
			boolean perPlant = hasColumn(conn, table, "PLANT_ID");
			try (PreparedStatement stmt = conn.prepareStatement("delete from " + table + " where TIMESTAMP < ?" + (perPlant ? " and PLANT_ID = ?" : ""))) {
				stmt.setTimestamp(1, new Timestamp(now - weeks.get(i).intValue() * WEEK));
				if (perPlant) {
					stmt.setObject(2, plantID);
				}
				stmt.executeUpdate();
			}
		}
		return 0;
	}
}
