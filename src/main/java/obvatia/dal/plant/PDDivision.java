/*
 * Persists divisions. A DIVISION row holds only the ID, the last system user and a timestamp, and
 * the texts go through a DescriptionObjectPDHelper bound to DIVISION_DESC. create, store and
 * loadInfo fill the statements built from the strings in the constructor, binding parameters in
 * the column order of those strings. Each of them handles the descriptions after the main row.
 * Listing divisions through getCollection is not supported.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.Division;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDDivision extends PersistenceDelegate<Division> implements IPDDivision {

	/**
	 * Shared by create, store and loadInfo, so description rows go to one table keyed by the
	 * division ID.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("DIVISION_DESC");

	public PDDivision() {
		TABLE_FIELDS = "DIVISION_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into DIVISION (" + TABLE_FIELDS + ") values (?, ?, ?)";
		LOAD = "select " + TABLE_FIELDS + " from DIVISION where DIVISION_ID = ?";
		STORE = "update DIVISION set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIVISION_ID = ?";
		REMOVE = "delete from DIVISION where DIVISION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Division obj, long sysUserID) throws Exception {
		// The ID comes from getTableNextID before the insert and is set on obj only after
		// executeUpdate returns, so descriptions are written under the ID the row actually got.
		long id = getTableNextID(conn, "DIVISION");
		stmt.setLong(1, id);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Division obj, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, obj.getID());
		// Zero updated rows means no division has this ID. The descriptions are left untouched
		// because the exception leaves before storeDescriptions runs.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Division obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setID(rs.getLong(1));
			obj.setSystemUserID(rs.getLong(2));
			obj.setTimestamp(rs.getTimestamp(3));
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<Division> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
