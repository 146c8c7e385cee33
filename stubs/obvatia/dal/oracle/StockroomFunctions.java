/*
 * Stand-in for the PL/SQL package PACK_STOCKROOM. DETERMINESLOWFASTMOVERS(plantProcessId,
 * systemUserId, INOUT number) is run by plant process 120 (ApplicationAccessService), which passes
 * NULL in the third parameter and does not read it back. No line of the code shows what it changes,
 * so the stand-in changes nothing and hands the parameters back as they came. H2 has no INOUT
 * parameters: a call answers one row whose columns are the out parameters, so the stand-in answers
 * the three parameters as one row. H2 calls it through dbstubs/process_functions.sql.
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

public final class StockroomFunctions {

	private StockroomFunctions() {
	}

	public static ResultSet determineSlowFastMovers(Connection conn, Long plantProcessID, Long systemUserID, Long inOut)
			throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("PLANTPROCESS_ID", Types.NUMERIC, 19, 0);
		rs.addColumn("SYSTEMUSER_ID", Types.NUMERIC, 19, 0);
		rs.addColumn("INOUT", Types.NUMERIC, 19, 0);
		if (!"jdbc:columnlist:connection".equals(conn.getMetaData().getURL())) {
			rs.addRow(plantProcessID, systemUserID, inOut);
		}
		return rs;
	}
}
