/*
 * Maps LabelPrintEngine objects (code and description) to the LABELPRINTENGINE table with the same
 * delegate pattern as the grid classes: constructor SQL, readRow and bindValues in FIELDS order,
 * and create and store binding the key around them. Beyond the generic collection query it handles
 * the engine code SPARK specially. One method drops SPARK engines from a criteria-based list
 * unless the caller allows them, and another counts a plant's label printers that use a SPARK
 * engine. Both compare the code without regard to case.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.LabelPrintEngine;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDLabelPrintEngine extends PersistenceDelegate<LabelPrintEngine> implements IPDLabelPrintEngine {

	/**
	 * Order fixes the indexes in readRow, bindValues and the five CREATE placeholders.
	 */
	private static final String FIELDS = "LABELPRINTENGINE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Engine code that both SPARK methods compare against, ignoring case.
	 */
	private static final String SPARK = "SPARK";

	public PDLabelPrintEngine() {
		TABLENAME = "LABELPRINTENGINE";
		TABLENAME_ID = "LABELPRINTENGINE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into LABELPRINTENGINE (" + FIELDS + ") values (" + getParams(5) + ")";
		// The key is bound at parameter 1 as the new value and at parameter 6 in WHERE.
		STORE = "update LABELPRINTENGINE set LABELPRINTENGINE_ID = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELPRINTENGINE_ID = ?";
		LOAD = "select " + FIELDS + " from LABELPRINTENGINE where LABELPRINTENGINE_ID = ?";
		REMOVE = "delete from LABELPRINTENGINE where LABELPRINTENGINE_ID = ?";
	}

	protected void readRow(ResultSet rs, LabelPrintEngine obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Fills parameters 2 to 5; the caller binds the key.
	 */
	private void bindValues(PreparedStatement stmt, LabelPrintEngine obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, LabelPrintEngine obj, long sysUserID) throws Exception {
		// The key is fetched before the insert so it can be bound; the object is updated only
		// after execute returns.
		long id = getTableNextID(conn, "LABELPRINTENGINE");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, LabelPrintEngine obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// Zero rows updated means the ID is absent, reported with vendor code NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, LabelPrintEngine obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// No row for the ID raises NO_DATA_FOUND; the result set is closed either way.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<LabelPrintEngine> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<LabelPrintEngine> result = new ArrayList<LabelPrintEngine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is appended verbatim and params fill its placeholders in order; rows
			// are sorted by key.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from LABELPRINTENGINE" + (where == null ? "" : " where " + where) + " order by LABELPRINTENGINE_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LabelPrintEngine obj = new LabelPrintEngine();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	protected int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
		// Reached only if the handler returns without throwing.
		return 0;
	}

	/**
	 * Closes the result set before the statement; close failures are only logged.
	 */
	protected static void close(ResultSet rs, PreparedStatement stmt) {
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

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Case-insensitive: "Description" gives "DESCRIPTION"; unknown names and null give null.
		switch (property.toLowerCase()) {
			case "code":
				return "CODE";
			case "description":
				return "DESCRIPTION";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<LabelPrintEngine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<LabelPrintEngine> result = new ArrayList<LabelPrintEngine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from LABELPRINTENGINE";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by LABELPRINTENGINE_ID");
			// Criteria values are bound only when a WHERE clause was built.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LabelPrintEngine obj = new LabelPrintEngine();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList getLabelPrinterEngines(Transaction trans, SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException {
		// Reuses getCollection, so criteria and key ordering apply; with hasSpark false, engines
		// coded "SPARK", "Spark" or "spark" are removed from the list in place and the rest keep
		// their order.
		ArrayList<LabelPrintEngine> engines = getCollection(trans, sc);
		if (!hasSpark) {
			engines.removeIf(engine -> SPARK.equalsIgnoreCase(engine.getCode()));
		}
		return engines;
	}

	@Override
	public int countSparkPrinterEngines(Transaction trans, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Counts printers of the plant whose engine code, uppercased in SQL, equals SPARK;
			// since the constant is already uppercase, any casing of the stored code matches.
			stmt = trans.getConnection().prepareStatement("select count(*) from LABELPRINTER lp, LABELPRINTENGINE e"
					+ " where lp.LABELPRINTENGINE_ID = e.LABELPRINTENGINE_ID and upper(e.CODE) = ? and lp.PLANT_ID = ?");
			stmt.setString(1, SPARK);
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();
			// count(*) returns one row even with no matches, giving 0; the 0 fallback covers a
			// missing row.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		// Reached only if the handler returns without throwing.
		return 0;
	}
}
