/*
 * Stand-in for Oracle's own session functions and dictionary data that H2 lacks
 * (SYS_CONTEXT, the NLS territory of the session). H2 calls these through the aliases in
 * dbstubs/oracle_dictionary.sql.
 */
package obvatia.dal.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public final class OracleFunctions {

	private OracleFunctions() {
	}

	public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException {
		if (!"USERENV".equalsIgnoreCase(namespace) || parameter == null) {
			return null;
		}
		String sql;
		switch (parameter.toUpperCase(Locale.ROOT)) {
			case "SID":
			case "SESSIONID":
				sql = "select SESSION_ID()";
				break;
			case "SESSION_USER":
			case "CURRENT_USER":
			case "CURRENT_SCHEMA":
				sql = "select CURRENT_USER";
				break;
			case "DB_NAME":
				sql = "select DATABASE()";
				break;
			default:
				return null;
		}
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Oracle names the United States territory AMERICA, which is also its default when the
	 * session gives none.
	 */
	public static String nlsTerritory() {
		String country = Locale.getDefault().getCountry();
		if (country.isEmpty() || country.equals("US")) {
			return "AMERICA";
		}
		return Locale.getDefault().getDisplayCountry(Locale.ENGLISH).toUpperCase(Locale.ROOT);
	}

	public static String nlsLanguage() {
		return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toUpperCase(Locale.ROOT);
	}
}
