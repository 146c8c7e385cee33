/*
 * Stores UHF regions in UHFREGION: a name, a maximum power and a flag that disables fixed
 * frequency mode. create and loadInfo fill a caller-prepared statement in the column order readRow
 * reads. getUniqueUhfRegionByName finds a region by its name.
 */
package obvatia.dal.uhf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDUhfRegion extends PersistenceDelegate<UhfRegion> implements IPDUhfRegion {

	private static final String FIELDS = "UHFREGION_ID, NAME, MAXPOWER, DISABLEFIXEDFREQMODE, SYSTEMUSER_ID, TIMESTAMP";

	private final String sqlByName;

	public PDUhfRegion() {
		TABLENAME = "UHFREGION";
		TABLENAME_ID = "UHFREGION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UHFREGION (" + FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + FIELDS + " from UHFREGION where UHFREGION_ID = ?";
		REMOVE = "delete from UHFREGION where UHFREGION_ID = ?";
		// Lookup by name in id order, so if a name is repeated the region with the lowest id is
		// returned.
		sqlByName = "select " + FIELDS + " from UHFREGION where NAME = ? order by UHFREGION_ID";
	}

	private void readRow(ResultSet rs, UhfRegion obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setName(rs.getString(2));
		obj.setMaxPower(rs.getDouble(3));
		// Only the text Y reads as true; N, NULL or any other value gives false. A NULL MAXPOWER
		// reads as 0.0.
		obj.setDisableFixedFreqMode("Y".equals(rs.getString(4)));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UhfRegion obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "UHFREGION");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setString(2, obj.getName());
		stmt.setDouble(3, obj.getMaxPower());
		// The flag is stored as Y or N, the form readRow expects.
		stmt.setString(4, obj.isDisableFixedFreqMode() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
		stmt.execute();
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UhfRegion obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<UhfRegion> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Listing by criteria is not offered for regions; every call throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * The region of this name, or null when there is none.
	 */
	@Override
	public UhfRegion getUniqueUhfRegionByName(Transaction trans, String name) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlByName);
			// A null name is bound as SQL NULL. NAME = NULL is never true in SQL, so that call
			// gives null.
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			if (rs.next()) {
				UhfRegion region = new UhfRegion();
				readRow(rs, region);
				// Returning from inside try still runs the finally block, which closes the result
				// set and the statement.
				return region;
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
		return null;
	}
}
