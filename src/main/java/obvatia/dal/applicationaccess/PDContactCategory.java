/*
 * Persists contact categories: a code, a default flag and audit columns in CONTACTCATEGORY, plus
 * per-language descriptions read from CONTACTCATEGORY_DESC. bind fills the shared parameter run
 * for insert and update and returns the next free index, so create and store only add the key
 * around it. loadInfo and getCollection read the main rows, close them, then run one description
 * query per category. This class has no statement that writes descriptions.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the categories of customer contacts (CONTACTCATEGORY, descriptions in CONTACTCATEGORY_DESC).
 */
@Repository
public class PDContactCategory extends PersistenceDelegate<ContactCategory> implements IPDContactCategory {

	/**
	 * Query for one category's descriptions, prepared afresh on each loadDescriptions call.
	 */
	private final String LOAD_DESCRIPTIONS;

	public PDContactCategory() {
		TABLE_FIELDS = "CONTACTCATEGORY_ID,CODE,DEFAULTCONTACTCATEGORY,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CONTACTCATEGORY (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CONTACTCATEGORY where CONTACTCATEGORY_ID = ?";
		// Unlike CREATE, the key comes last, as the where parameter that store binds at the index
		// bind returns.
		STORE = "update CONTACTCATEGORY set CODE = ?, DEFAULTCONTACTCATEGORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTCATEGORY_ID = ?";
		REMOVE = "delete from CONTACTCATEGORY where CONTACTCATEGORY_ID = ?";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from CONTACTCATEGORY_DESC where CONTACTCATEGORY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ContactCategory obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CONTACTCATEGORY");
		// The ID is set on obj before the insert runs, so obj carries it even if execute fails.
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ContactCategory obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills 1 to 4 and returns 5, the where placeholder for the ID. The
		// user ID and time written go to the row but are not copied onto obj.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Returns the index after the last one set; called with 2 it sets 2, 3, 4 and 5 and returns 6.
	 */
	private static int bind(PreparedStatement stmt, int idx, ContactCategory obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.isDefaultContactCategory() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ContactCategory obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
		// Descriptions load into the same obj through addDescription after the main result set
		// closes.
		loadDescriptions(conn, obj);
	}

	private static void read(ResultSet rs, ContactCategory obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		// Only "Y" reads as true.
		obj.setDefaultContactCategory("Y".equals(rs.getString(3)));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	private void loadDescriptions(Connection conn, ContactCategory obj) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(LOAD_DESCRIPTIONS)) {
			stmt.setLong(1, obj.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
				}
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names match case-sensitively; "Code" gives null, as does null, without an exception.
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("defaultContactCategory".equals(property)) {
			return "DEFAULTCONTACTCATEGORY";
		}
		return null;
	}

	@Override
	public ArrayList<ContactCategory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContactCategory> result = new ArrayList<ContactCategory>();
		// A null sc means no filter; categories sort by CODE, not ID.
		String where = sc == null ? null : getSQLWhere(sc);
		try {
			Connection conn = trans.getConnection();
			try (PreparedStatement stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from CONTACTCATEGORY"
					+ (where != null ? " where " + where : "") + " order by CODE")) {
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ContactCategory o = new ContactCategory();
						read(rs, o);
						result.add(o);
					}
				}
			}
			// Each category gets its own description query, run after the main result set is
			// closed.
			for (ContactCategory o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
