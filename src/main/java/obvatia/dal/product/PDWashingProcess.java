/*
 * Maps WashingProcess objects to WASHINGPROCESS rows, each holding a code and an integer color.
 * Their translated descriptions are kept in WASHINGPROCESS_DESC through a
 * DescriptionObjectPDHelper. create and store write the row first and the descriptions second,
 * keyed by the row id, and loadInfo reads both back. getCollection returns rows only, so its
 * objects carry no descriptions. All row reads go through readRow in TABLE_FIELDS order.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.product.WashingProcess;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDWashingProcess extends PersistenceDelegate<WashingProcess> implements IPDWashingProcess {

	/**
	 * One helper per delegate, bound to the description table. It receives the caller's connection
	 * on each call, so the descriptions are written through the same connection as the row.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("WASHINGPROCESS_DESC");

	public PDWashingProcess() {
		TABLE_FIELDS = "WASHINGPROCESS_ID,CODE,COLOR,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WASHINGPROCESS (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		STORE = "update WASHINGPROCESS set CODE = ?, COLOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WASHINGPROCESS_ID = ?";
		REMOVE = "delete from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WashingProcess obj, long sysUserID) throws Exception {
		// The key comes from getTableNextID; parameters follow TABLE_FIELDS: id, code, color,
		// user, timestamp.
		long id = getTableNextID(conn, "WASHINGPROCESS");
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setInt(3, obj.getColor());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		// Descriptions are stored only after the insert and after obj has its id, so they are
		// filed under the new key.
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WashingProcess obj, long sysUserID) throws Exception {
		// STORE lists the id last, at 5, so the other values move down one place from create.
		stmt.setString(1, obj.getCode());
		stmt.setInt(2, obj.getColor());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// Zero updated rows means the id is unknown. NO_DATA_FOUND is thrown before any
		// description is touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WashingProcess obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
			// The descriptions are loaded with the id just read; this is the only read that loads
			// them.
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void readRow(ResultSet rs, WashingProcess obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setColor(rs.getInt(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public ArrayList<WashingProcess> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WashingProcess> list = new ArrayList<WashingProcess>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from WASHINGPROCESS ";
			// getSQLWhere gives a where clause or null. Values are bound only when a clause
			// exists, and sorting by id keeps the list order stable.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by WASHINGPROCESS_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WashingProcess obj = new WashingProcess();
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
