/*
 * Maps BatchColor objects to BATCHCOLOR rows. create takes the next table ID and binds six
 * parameters. store binds the three editable columns and the audit fields, with the ID last as the
 * key. loadInfo fills the object from its LOAD row. Listing is not offered: getCollection throws.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the batch colours (BATCHCOLOR).
 */
@Repository
public class PDBatchColor extends PersistenceDelegate<BatchColor> implements IPDBatchColor {

	public PDBatchColor() {
		TABLE_FIELDS = "BATCHCOLOR_ID,BATCHCOLORNUMBER,SCREENCOLOR,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		// Six columns, in the same order as the parameters bound in create.
		CREATE = "insert into BATCHCOLOR (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from BATCHCOLOR where BATCHCOLOR_ID = ?";
		STORE = "update BATCHCOLOR set BATCHCOLORNUMBER = ?, SCREENCOLOR = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where BATCHCOLOR_ID = ?";
		REMOVE = "delete from BATCHCOLOR where BATCHCOLOR_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, BatchColor obj, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so the caller holds the new key.
		long id = getTableNextID(conn, "BATCHCOLOR");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setInt(2, obj.getBatchColorNumber());
		stmt.setInt(3, obj.getScreenColor());
		stmt.setString(4, obj.getDescription());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, BatchColor obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getBatchColorNumber());
		stmt.setInt(2, obj.getScreenColor());
		stmt.setString(3, obj.getDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		// Zero updated rows means the colour no longer exists; it is raised as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, BatchColor obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is skipped because the ID is already on the object and was bound as the
			// key.
			obj.setBatchColorNumber(rs.getInt(2));
			obj.setScreenColor(rs.getInt(3));
			obj.setDescription(rs.getString(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<BatchColor> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
