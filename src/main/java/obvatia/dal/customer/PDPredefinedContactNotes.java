/*
 * Rows hold only a sequence number; the texts per language come from a separate query. create and
 * store share bind, so both statements receive the three value columns in the same order. loadInfo
 * and getCollection share read and then call loadDescriptions for each object. No method here
 * writes PREDEFINEDCONTACTNOTES_DESC. getCollection sorts by SEQUENCENUMBER, and
 * getDBColumnByProperty exposes that column for the sequenceNumber property.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the predefined phrases for contact notes (PREDEFINEDCONTACTNOTES, texts in PREDEFINEDCONTACTNOTES_DESC).
 */
@Repository
public class PDPredefinedContactNotes extends PersistenceDelegate<PredefinedContactNotes> implements IPDPredefinedContactNotes {

	/**
	 * Returns one row per language for a given note ID.
	 */
	private final String LOAD_DESCRIPTIONS;

	public PDPredefinedContactNotes() {
		TABLE_FIELDS = "PREDEFINEDCONTACTNOTES_ID,SEQUENCENUMBER,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PREDEFINEDCONTACTNOTES (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PREDEFINEDCONTACTNOTES where PREDEFINEDCONTACTNOTES_ID = ?";
		STORE = "update PREDEFINEDCONTACTNOTES set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PREDEFINEDCONTACTNOTES_ID = ?";
		REMOVE = "delete from PREDEFINEDCONTACTNOTES where PREDEFINEDCONTACTNOTES_ID = ?";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from PREDEFINEDCONTACTNOTES_DESC where PREDEFINEDCONTACTNOTES_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PredefinedContactNotes obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PREDEFINEDCONTACTNOTES");
		// The ID is set on obj before the insert runs, so obj carries it even if execute throws.
		obj.setID(id);
		stmt.setLong(1, id);
		// bind starts at position 2, after the ID.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PredefinedContactNotes obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills sequence, user and timestamp into positions 1 to 3 and returns
		// 4, the position of the ID in the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int idx, PredefinedContactNotes obj, long sysUserID) throws SQLException {
		stmt.setInt(idx++, obj.getSequenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PredefinedContactNotes obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// The result set is closed before the descriptions query opens its own statement.
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
		// Descriptions are looked up with the ID that read has just taken from the row.
		loadDescriptions(conn, obj);
	}

	private static void read(ResultSet rs, PredefinedContactNotes obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setSequenceNumber(rs.getInt(2));
		obj.setSystemUserID(rs.getLong(3));
		obj.setTimestamp(rs.getTimestamp(4));
	}

	private void loadDescriptions(Connection conn, PredefinedContactNotes obj) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(LOAD_DESCRIPTIONS)) {
			stmt.setLong(1, obj.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each row becomes one description whose Language holds only its ID.
					obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
				}
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only sequenceNumber maps to a column; every other property yields null.
		if ("sequenceNumber".equals(property)) {
			return "SEQUENCENUMBER";
		}
		return null;
	}

	@Override
	public ArrayList<PredefinedContactNotes> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PredefinedContactNotes> result = new ArrayList<PredefinedContactNotes>();
		// Null criteria skip getSQLWhere, so the query has no where clause and no variables are
		// bound.
		String where = sc == null ? null : getSQLWhere(sc);
		try {
			Connection conn = trans.getConnection();
			try (PreparedStatement stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from PREDEFINEDCONTACTNOTES"
					+ (where != null ? " where " + where : "") + " order by SEQUENCENUMBER")) {
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						PredefinedContactNotes o = new PredefinedContactNotes();
						read(rs, o);
						result.add(o);
					}
				}
			}
			// Descriptions are fetched after the main statement is closed, with one extra query
			// per note; for example, 10 notes take 11 queries.
			for (PredefinedContactNotes o : result) {
				loadDescriptions(conn, o);
			}
		} catch (Exception e) {
			// If handle returns, the list is returned as far as it was built, possibly with notes
			// lacking descriptions.
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
