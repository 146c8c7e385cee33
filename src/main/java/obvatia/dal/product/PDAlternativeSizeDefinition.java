/*
 * Maps alternative size definitions onto the ALTERNATIVESIZEDEFINITION table as children of a size
 * definition. Neither create nor store reads the parent size definition from the object: both
 * receive it as parentID. getParentID supplies that ID from the object's size definition, so that
 * reference must be set. Rows are mapped back by readRow, which is shared by loadInfo for a single
 * row and by loadList for all children of a parent. create and store both stamp the acting system
 * user and the current time.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDAlternativeSizeDefinition extends PDPOChild<AlternativeSizeDefinition> implements IPDAlternativeSizeDefinition {

	/**
	 * These statements fix the parameter positions that create, store and loadInfo bind by number,
	 * so changing a column order means changing the matching bind calls too.
	 */
	public PDAlternativeSizeDefinition() {
		TABLE_FIELDS = "ALTERNATIVESIZEDEF_ID,SIZEDEFINITION_ID,ALTERNATIVESIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into ALTERNATIVESIZEDEFINITION (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ALTERNATIVESIZEDEFINITION where ALTERNATIVESIZEDEF_ID = ?";
		STORE = "update ALTERNATIVESIZEDEFINITION set SIZEDEFINITION_ID = ?, ALTERNATIVESIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ALTERNATIVESIZEDEF_ID = ?";
		REMOVE = "delete from ALTERNATIVESIZEDEFINITION where ALTERNATIVESIZEDEF_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, AlternativeSizeDefinition obj, long sysUserID) throws Exception {
		Connection conn = stmt.getConnection();
		// The ID is drawn on the connection the insert statement belongs to.
		long id = getTableNextID(conn, "ALTERNATIVESIZEDEFINITION");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		// A missing alternative is written as SQL NULL instead of calling getID on null.
		if (obj.getAlternativesizedefinition() != null) {
			stmt.setLong(3, obj.getAlternativesizedefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// The object gets its new ID only after the insert has returned, so a failing insert
		// leaves the object's ID as it was.
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, AlternativeSizeDefinition obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		if (obj.getAlternativesizedefinition() != null) {
			stmt.setLong(2, obj.getAlternativesizedefinition().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// Zero updated rows means no row has this ID; this is raised as the NO_DATA_FOUND SQL
		// exception instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * parentID is boxed to a Long and bound by loadList through setObject; the children come back
	 * in ID order.
	 */
	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		return loadList(trans, "select " + TABLE_FIELDS + " from ALTERNATIVESIZEDEFINITION where SIZEDEFINITION_ID = ? order by ALTERNATIVESIZEDEF_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((AlternativeSizeDefinition) po).getSizeDefinition().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ALTERNATIVESIZEDEFINITION " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AlternativeSizeDefinition obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Column positions follow TABLE_FIELDS. wasNull is checked right after reading column 3,
	 * because getLong alone returns 0 for SQL NULL; a NULL therefore yields no alternative.
	 */
	private void readRow(ResultSet rs, AlternativeSizeDefinition obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
		long alternativeSizeDefinitionID = rs.getLong(3);
		obj.setAlternativesizedefinition(rs.wasNull() ? null : new SizeDefinition(alternativeSizeDefinitionID));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Binds params to the placeholders in order, one-based, and builds one object per row. The
	 * result set is closed before the statement, and errors from the query or from closing go to
	 * ExceptionHandlerServer.
	 */
	private ArrayList<AlternativeSizeDefinition> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<AlternativeSizeDefinition> list = new ArrayList<AlternativeSizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AlternativeSizeDefinition obj = new AlternativeSizeDefinition();
				readRow(rs, obj);
				list.add(obj);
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}
}
