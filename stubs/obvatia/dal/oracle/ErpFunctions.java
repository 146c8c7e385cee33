/*
 * Stand-in for the ERP interface's procedure PACK_ERP.REPROCESSTRANSFER(tableName, transferId), which
 * PDAbsLog.callErpProcedure calls for an incoming transfer that an ERP log table (ERP_I..._LOG) holds:
 * the ERP interface (an outside system) processes the transfer again and commits. The stand-in marks
 * the transfer processed (PROCESSED 'Y', MESSAGE cleared), commits, and answers 0, or 1 when the table
 * holds no such transfer. H2 calls it through dbstubs/erp_interface.sql.
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class ErpFunctions {

	private ErpFunctions() {
	}

	public static int reprocessTransfer(Connection conn, String tableName, long transferID) throws SQLException {
		int rows;
		try (PreparedStatement stmt = conn.prepareStatement("update " + tableName + " set PROCESSED = 'Y', MESSAGE = null where TRANSFER_ID = ?")) {
			stmt.setLong(1, transferID);
			rows = stmt.executeUpdate();
		}
		conn.commit();
		return rows == 0 ? 1 : 0;
	}
}
