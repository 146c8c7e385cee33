/*
 * Persists finishing methods with the same split as colors: the FINISHINGMETHOD row holds the
 * code, and FINISHINGMETHOD_DESC, through DescriptionObjectPDHelper, holds the descriptions.
 * Unlike colors, finishing methods can also be listed by selection criteria, sorted by code, and
 * the lowest ID in the table can be looked up. The query methods share the static close helper for
 * releasing the result set and the statement.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDFinishingMethod extends PersistenceDelegate<FinishingMethod> implements IPDFinishingMethod {

	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("FINISHINGMETHOD_DESC");

	public PDFinishingMethod() {
		TABLE_FIELDS = "FINISHINGMETHOD_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into FINISHINGMETHOD (" + TABLE_FIELDS + ") values (?, ?, ?, ?)";
		LOAD = "select " + TABLE_FIELDS + " from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
		STORE = "update FINISHINGMETHOD set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGMETHOD_ID = ?";
		REMOVE = "delete from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, FinishingMethod obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "FINISHINGMETHOD");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, FinishingMethod obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		// A missing row stops the call before any description is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, FinishingMethod obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Column positions follow TABLE_FIELDS; readRow does not load descriptions, so its callers add
	 * them.
	 */
	private void readRow(ResultSet rs, FinishingMethod obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setSystemUserID(rs.getLong(3));
		obj.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public ArrayList<FinishingMethod> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<FinishingMethod> list = new ArrayList<FinishingMethod>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from FINISHINGMETHOD";
			// Without a where clause the statement is prepared as is and nothing is bound, so
			// criteria that produce no clause need no bind values.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FinishingMethod obj = new FinishingMethod();
				readRow(rs, obj);
				list.add(obj);
			}
			// Descriptions are fetched in a second pass, one helper call per method, after the
			// result set has been read to the end.
			for (FinishingMethod obj : list) {
				obj.setAllDescriptions(descHelper.loadDescriptions(trans, obj.getID()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return list;
	}

	/**
	 * The result is ordered by code, like every getCollection list.
	 */
	@Override
	public ArrayList getAllFinishingMethodsForRA(Transaction trans) throws ServerArchipelException {
		return getCollection(trans, null);
	}

	/**
	 * Returns -1 for an empty table: min over no rows yields one row holding SQL NULL, and wasNull
	 * catches this because getLong would give 0. With IDs 4, 9 and 15 the result is 4.
	 */
	@Override
	public long getFinishingMethodMinID(Transaction trans) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// -1 is the starting value and is kept when no row comes back.
		long id = -1;
		try {
			stmt = trans.getConnection().prepareStatement("select min(FINISHINGMETHOD_ID) from FINISHINGMETHOD");
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getLong(1);
				if (rs.wasNull()) {
					id = -1;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return id;
	}

	/** The schema holds no sort address column for a finishing method: loads its code and descriptions. */
	@Override
	public void loadSortAddress(Transaction trans, FinishingMethod finishingMethod) throws ServerArchipelException {
		loadInfo(trans, finishingMethod);
	}

	/**
	 * Closes the result set before its statement, and a failure in either goes to
	 * ExceptionHandlerServer. A failure while closing the result set skips the statement close.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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
}
