/*
 * Maps contact resolutions between ContactResolution objects and the CONTACTRESOLUTION table, and
 * reads their per-language texts from CONTACTRESOLUTION_DESC. The constructor builds the SQL
 * strings. create, store and loadInfo each fill a statement handed to them by the caller. bind
 * writes the code, default flag, user and time, and read reads them back, both in TABLE_FIELDS
 * order. Descriptions are only read, never written, and they are loaded after the main row, both
 * in loadInfo and for every row returned by getCollection.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the resolutions of customer contacts (CONTACTRESOLUTION, descriptions in CONTACTRESOLUTION_DESC).
 */
@Repository
public class PDContactResolution extends PersistenceDelegate<ContactResolution> implements IPDContactResolution {

	/**
	 * Query for all description rows of one resolution id; it is run once per loaded resolution.
	 */
	private final String LOAD_DESCRIPTIONS;

	public PDContactResolution() {
		TABLE_FIELDS = "CONTACTRESOLUTION_ID,CODE,DEFAULTRESOLUTION,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CONTACTRESOLUTION (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CONTACTRESOLUTION where CONTACTRESOLUTION_ID = ?";
		STORE = "update CONTACTRESOLUTION set CODE = ?, DEFAULTRESOLUTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTRESOLUTION_ID = ?";
		REMOVE = "delete from CONTACTRESOLUTION where CONTACTRESOLUTION_ID = ?";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from CONTACTRESOLUTION_DESC where CONTACTRESOLUTION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ContactResolution obj, long sysUserID) throws Exception {
		// The new id comes from getTableNextID and is put on the object before the insert runs,
		// then bound as parameter 1.
		long id = getTableNextID(conn, "CONTACTRESOLUTION");
		obj.setID(id);
		stmt.setLong(1, id);
		// Starting at index 2, bind fills parameters 2 to 5 after the id, matching the five
		// placeholders of CREATE.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ContactResolution obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills CODE, DEFAULTRESOLUTION, SYSTEMUSER_ID and TIMESTAMP at
		// positions 1 to 4 and returns 5, the index of the where-clause id.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no row has this id; that is raised as an SQLException carrying
		// NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the four non-id columns from idx on and returns the next free index, so create (idx 2,
	 * returns 6) and store (idx 1, returns 5) can share it. The timestamp is the current time at
	 * binding, and it is not copied back onto the object.
	 */
	private static int bind(PreparedStatement stmt, int idx, ContactResolution obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.isDefaultResolution() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ContactResolution obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// A missing row is reported as NO_DATA_FOUND, so the object is never left half-filled
			// from an empty result.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
		// Descriptions are read with their own statement on the same connection, after the main
		// result set is closed by the try block.
		loadDescriptions(conn, obj);
	}

	/**
	 * Reads by column position in TABLE_FIELDS order. Any DEFAULTRESOLUTION value other than "Y",
	 * null included, gives false.
	 */
	private static void read(ResultSet rs, ContactResolution obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDefaultResolution("Y".equals(rs.getString(3)));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	private void loadDescriptions(Connection conn, ContactResolution obj) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(LOAD_DESCRIPTIONS)) {
			stmt.setLong(1, obj.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each description row becomes a DescriptionObject with flag ' ' and a
					// Language built from the id alone, and it is added to the object in
					// language-row order.
					obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
				}
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("defaultResolution".equals(property)) {
			return "DEFAULTRESOLUTION";
		}
		return null;
	}

	@Override
	public ArrayList<ContactResolution> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContactResolution> result = new ArrayList<ContactResolution>();
		// No criteria means no where clause, so every resolution is returned, ordered by CODE.
		String where = sc == null ? null : getSQLWhere(sc);
		try {
			Connection conn = trans.getConnection();
			try (PreparedStatement stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from CONTACTRESOLUTION"
					+ (where != null ? " where " + where : "") + " order by CODE")) {
				// Variables are bound only when a where clause was added, so the placeholder count
				// matches the SQL.
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ContactResolution o = new ContactResolution();
						read(rs, o);
						result.add(o);
					}
				}
			}
			// Descriptions are loaded after the main result set is closed, with one extra query
			// per resolution.
			for (ContactResolution o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
