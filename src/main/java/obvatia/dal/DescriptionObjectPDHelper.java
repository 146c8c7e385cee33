/*
 * Reads and writes per-language descriptions in a description table keyed by an owner id and
 * LANGUAGE_ID. The instance methods use the table and id column fixed at construction. The static
 * getDescription derives both names from a base table name. Writes follow each DescriptionObject's
 * flag. SQL failures go to ExceptionHandlerServer instead of leaving as SQLException, and every
 * statement and result set is closed in a finally block.
 */
package obvatia.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

public class DescriptionObjectPDHelper {

	/**
	 * Both names are pasted into the SQL text; only the ids and values are bound as parameters.
	 */
	private final String descTable;
	private final String idColumn;

	public DescriptionObjectPDHelper(String descTable) {
		this.descTable = descTable;
		// Cuts a trailing "_DESC" of any case (5 characters) and appends "_ID". For example,
		// "ITEM_DESC" gives "ITEM_ID", "item_desc" gives "item_ID" because the cut keeps the
		// original case, and "ITEM" gives "ITEM_ID".
		String base = descTable.toUpperCase().endsWith("_DESC") ? descTable.substring(0, descTable.length() - 5) : descTable;
		this.idColumn = base + "_ID";
	}

	public ArrayList<DescriptionObject> loadDescriptions(Transaction trans, long id) throws ServerArchipelException {
		return loadDescriptions(trans.getConnection(), id);
	}

	public ArrayList<DescriptionObject> loadDescriptions(Connection conn, long id) throws ServerArchipelException {
		ArrayList<DescriptionObject> result = new ArrayList<DescriptionObject>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("select LANGUAGE_ID, DESCRIPTION from " + descTable + " where " + idColumn
					+ " = ? order by LANGUAGE_ID");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Loaded rows get flag ' ', which storeDescriptions passes over, so storing an
				// unchanged list again writes nothing.
				result.add(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} catch (SQLException ex) {
			// If the handler returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	public String getDescription(Connection conn, long id, long languageID) throws ServerArchipelException {
		// Uses the default locale for the error message.
		return readDescription(conn, descTable, idColumn, id, languageID, Locale.getDefault());
	}

	public static String getDescription(Connection conn, String tableName, long id, long languageID, Locale locale)
			throws ServerArchipelException {
		// Builds both names by appending. For example, "ITEM" reads ITEM_DESC by ITEM_ID.
		return readDescription(conn, tableName + "_DESC", tableName + "_ID", id, languageID, locale);
	}

	private static String readDescription(Connection conn, String descTable, String idColumn, long id, long languageID,
			Locale locale) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("select DESCRIPTION from " + descTable + " where " + idColumn + " = ? and LANGUAGE_ID = ?");
			stmt.setLong(1, id);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			// No matching row gives null. Only the first row is read.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex, " ", null, locale);
		} finally {
			close(rs, stmt);
		}
		// Reached only when the handler returns without throwing.
		return null;
	}

	public void storeDescriptions(Connection conn, long id, long sysUserID, ArrayList<DescriptionObject> descriptions)
			throws ServerArchipelException {
		// A null list does nothing. An empty list prepares no statement.
		if (descriptions == null) {
			return;
		}
		PreparedStatement insert = null;
		PreparedStatement update = null;
		PreparedStatement delete = null;
		try {
			for (DescriptionObject d : descriptions) {
				// Each row gets its own timestamp at the moment it is written.
				Timestamp now = new Timestamp(System.currentTimeMillis());
				switch (d.getDbFlag()) {
				case 'I':
					// Each statement is prepared on its first use and reused for later rows with
					// the same flag.
					if (insert == null) {
						insert = conn.prepareStatement("insert into " + descTable + " (" + idColumn
								+ ", LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");
					}
					insert.setLong(1, id);
					insert.setLong(2, d.getLanguage().getID());
					insert.setString(3, d.getDescription());
					insert.setLong(4, sysUserID);
					insert.setTimestamp(5, now);
					insert.executeUpdate();
					// Resetting the flag keeps a repeated call from inserting the row twice.
					d.setDbFlag(' ');
					break;
				case 'U':
					if (update == null) {
						update = conn.prepareStatement("update " + descTable
								+ " set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ? and LANGUAGE_ID = ?");
					}
					update.setString(1, d.getDescription());
					update.setLong(2, sysUserID);
					update.setTimestamp(3, now);
					update.setLong(4, id);
					update.setLong(5, d.getLanguage().getID());
					update.executeUpdate();
					d.setDbFlag(' ');
					break;
				case 'D':
					if (delete == null) {
						delete = conn.prepareStatement("delete from " + descTable + " where " + idColumn + " = ? and LANGUAGE_ID = ?");
					}
					delete.setLong(1, id);
					delete.setLong(2, d.getLanguage().getID());
					delete.executeUpdate();
					// Deleted entries keep their 'D' flag and remain in the list.
					break;
				// Any other flag, including ' ', leaves the row untouched.
				default:
					break;
				}
			}
		} catch (SQLException ex) {
			// A failure stops at that row. Rows handled before it were already executed on this
			// connection.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, insert);
			close(null, update);
			close(null, delete);
		}
	}

	/**
	 * Close failures are only logged, so they never replace an exception already thrown from the
	 * try block.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) {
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
}
