/*
 * Persists contact person functions: a code row in CONTACTPERSONFUNCTION plus per-language
 * descriptions in CONTACTPERSONFUNCTION_DESC, which are only read here. loadInfo and getCollection
 * both fill the main fields with read and then attach descriptions with loadDescriptions. Writes
 * cover the code row alone, stamped with the system user and current time. getCollection filters
 * through SelectionCriteria and orders by code.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the functions of contact persons (CONTACTPERSONFUNCTION, descriptions in CONTACTPERSONFUNCTION_DESC).
 */
@Repository
public class PDContactPersonFunction extends PersistenceDelegate<ContactPersonFunction> implements IPDContactPersonFunction {

	/**
	 * Query for all descriptions of one function, keyed by its ID, with no ordering.
	 */
	private final String LOAD_DESCRIPTIONS;

	public PDContactPersonFunction() {
		TABLE_FIELDS = "CONTACTPERSONFUNCTION_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CONTACTPERSONFUNCTION (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CONTACTPERSONFUNCTION where CONTACTPERSONFUNCTION_ID = ?";
		STORE = "update CONTACTPERSONFUNCTION set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSONFUNCTION_ID = ?";
		REMOVE = "delete from CONTACTPERSONFUNCTION where CONTACTPERSONFUNCTION_ID = ?";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from CONTACTPERSONFUNCTION_DESC where CONTACTPERSONFUNCTION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ContactPersonFunction obj, long sysUserID) throws Exception {
		// Unlike the contact person insert, the new key is also written back into obj before
		// binding.
		long id = getTableNextID(conn, "CONTACTPERSONFUNCTION");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ContactPersonFunction obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds code, system user and current time from idx and returns the next index. From 2 for the
	 * insert it returns 5; from 1 for the update it returns 4, the position of the key in STORE.
	 */
	private static int bind(PreparedStatement stmt, int idx, ContactPersonFunction obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ContactPersonFunction obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
		// Descriptions are read on the same connection after the main result set is closed, so a
		// function with no description rows keeps an empty set of descriptions.
		loadDescriptions(conn, obj);
	}

	private static void read(ResultSet rs, ContactPersonFunction obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setSystemUserID(rs.getLong(3));
		obj.setTimestamp(rs.getTimestamp(4));
	}

	private void loadDescriptions(Connection conn, ContactPersonFunction obj) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(LOAD_DESCRIPTIONS)) {
			stmt.setLong(1, obj.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each row becomes a DescriptionObject holding a Language with only its ID
					// set.
					obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
				}
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the property "code" maps to a column; any other property gives null.
		if ("code".equals(property)) {
			return "CODE";
		}
		return null;
	}

	@Override
	public ArrayList<ContactPersonFunction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContactPersonFunction> result = new ArrayList<ContactPersonFunction>();
		// A null criteria object skips getSQLWhere, and then no where clause is added and nothing
		// is bound.
		String where = sc == null ? null : getSQLWhere(sc);
		try {
			Connection conn = trans.getConnection();
			try (PreparedStatement stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from CONTACTPERSONFUNCTION"
					+ (where != null ? " where " + where : "") + " order by CODE")) {
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ContactPersonFunction o = new ContactPersonFunction();
						read(rs, o);
						result.add(o);
					}
				}
			}
			// Descriptions are fetched only after the list statement is closed, so at most two
			// statements are open at once. This costs one extra query per function.
			for (ContactPersonFunction o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
