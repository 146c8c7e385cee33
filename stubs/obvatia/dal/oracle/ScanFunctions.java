/*
 * Stand-in for the PL/SQL package PACK_MULTIREAD, which processes an RFID multi-read scan batch
 * (its scanned id codes in MULTIREADSCANBATCHCONTENTS): the scanned unique items get the scan
 * time of the batch as their last scan date. Result 0 is OK; 1 means the batch is unknown.
 * H2 calls these through the aliases in dbstubs/scan_functions.sql.
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class ScanFunctions {

	private ScanFunctions() {
	}

	public static int doMultiReadOnSiteInventScan(Connection conn, long batchID) throws SQLException {
		return registerScans(conn, batchID);
	}

	public static int doMultiReadSendScanBatch(Connection conn, long batchID, long subBatchFrom, long subBatchTo) throws SQLException {
		return registerScans(conn, batchID, subBatchFrom, subBatchTo);
	}

	public static int doMultiReadReceiveScanBatch(Connection conn, long batchID, long subBatchFrom, long subBatchTo) throws SQLException {
		return registerScans(conn, batchID, subBatchFrom, subBatchTo);
	}

	private static int registerScans(Connection conn, long batchID) throws SQLException {
		return registerScans(conn, batchID, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	private static int registerScans(Connection conn, long batchID, long subBatchFrom, long subBatchTo) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select 1 from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?");
		try {
			stmt.setLong(1, batchID);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				return 1;
			}
		} finally {
			stmt.close();
		}
		stmt = conn.prepareStatement("update UNIQUEITEM u set LASTSCANDATE = "
				+ "(select max(c.TIMESTAMP) from MULTIREADSCANBATCHCONTENTS c where c.MULTIREADSCANBATCH_ID = ? "
				+ "and c.SUBBATCHNUMBER between ? and ? and c.IDCODE = u.PRIMARYID) "
				+ "where exists (select 1 from MULTIREADSCANBATCHCONTENTS c where c.MULTIREADSCANBATCH_ID = ? "
				+ "and c.SUBBATCHNUMBER between ? and ? and c.IDCODE = u.PRIMARYID)");
		try {
			for (int i = 0; i < 2; i++) {
				stmt.setLong(3 * i + 1, batchID);
				stmt.setLong(3 * i + 2, subBatchFrom);
				stmt.setLong(3 * i + 3, subBatchTo);
			}
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
		return 0;
	}
}
