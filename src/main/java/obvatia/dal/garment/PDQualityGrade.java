/*
 * Maps quality grades to QUALITYGRADE, with their language descriptions from QUALITYGRADE_DESC.
 * create, store and the readers share one column order. read fills a grade from the current result
 * row, and loadDescriptions runs its own query for one grade. As a result, single loads and
 * collections both return grades with descriptions. The new-garment flag is stored as "Y" or "N".
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the quality grades of garments in stock (QUALITYGRADE, descriptions in QUALITYGRADE_DESC). The grade
 * with priority 1 is the new one.
 */
@Repository
public class PDQualityGrade extends PersistenceDelegate<QualityGrade> implements IPDQualityGrade {

	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from QUALITYGRADE_DESC where QUALITYGRADE_ID = ?";

	public PDQualityGrade() {
		TABLE_FIELDS = "QUALITYGRADE_ID,CODE,PRIORITY,NEWGARMENT,INTERNALVALUEPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into QUALITYGRADE (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from QUALITYGRADE where QUALITYGRADE_ID = ?";
		STORE = "update QUALITYGRADE set CODE = ?, PRIORITY = ?, NEWGARMENT = ?, INTERNALVALUEPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where QUALITYGRADE_ID = ?";
		REMOVE = "delete from QUALITYGRADE where QUALITYGRADE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, QualityGrade obj, long sysUserID) throws Exception {
		// The id is set on obj before the insert, so obj keeps it even if the insert fails.
		long id = getTableNextID(conn, "QUALITYGRADE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, QualityGrade obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Starting at 2 for create, it fills parameters 2 to 7 and returns 8. Starting at 1 for store,
	 * it fills 1 to 6 and returns 7, the index of the key. The timestamp is always the current
	 * time.
	 */
	private static int bind(PreparedStatement stmt, int idx, QualityGrade obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setInt(idx++, obj.getPriority());
		// When read back, only "Y" maps to true, so any other stored value loads as false.
		stmt.setString(idx++, obj.isNewGarment() ? "Y" : "N");
		stmt.setDouble(idx++, obj.getInternalValuePercentage());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, QualityGrade obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Runs after the row's result set has been closed, on the same connection.
		loadDescriptions(conn, obj);
	}

	private static void read(ResultSet rs, QualityGrade obj) throws SQLException {
		// Sets the id too, which getCollection relies on because its grades start without one.
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setPriority(rs.getInt(3));
		obj.setNewGarment("Y".equals(rs.getString(4)));
		obj.setInternalValuePercentage(rs.getDouble(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	private static void loadDescriptions(Connection conn, QualityGrade obj) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(LOAD_DESCRIPTIONS);
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public ArrayList<QualityGrade> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<QualityGrade> result = new ArrayList<QualityGrade>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from QUALITYGRADE";
			// A null where clause means no filter and no bind variables. Parameters are bound only
			// when the clause exists, so they match its placeholders.
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PRIORITY, CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				QualityGrade qg = new QualityGrade();
				read(rs, qg);
				// Descriptions are queried for each grade while the main result set is still open
				// on the same connection.
				loadDescriptions(trans.getConnection(), qg);
				result.add(qg);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	/**
	 * Maps property names used in selection criteria to columns. Any other property gives null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("priority".equals(property)) {
			return "PRIORITY";
		}
		if ("newGarment".equals(property)) {
			return "NEWGARMENT";
		}
		return null;
	}
}
