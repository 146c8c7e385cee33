/*
 * Persists BusinessUnitInternalCalcInfo rows, each keyed by its own ID together with the owning
 * business unit ID. The Connection-based create takes a new ID from a database sequence and then
 * hands off to the statement-based create, with the parent ID read from the object's BusinessUnit;
 * the Connection-based store hands off in the same way. Only the audit columns, user and
 * timestamp, are ever updated. Reads go through readRow, and the Transaction-taking methods send
 * errors to ExceptionHandlerServer.handle.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitInternalCalcInfo;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnitInternalCalcInfo extends PDPOChild<BusinessUnitInternalCalcInfo> implements IPDBusinessUnitInternalCalcInfo {

	/**
	 * Column order sets positions 1 to 4 for the insert and for readRow.
	 */
	private static final String FIELDS = "BUSINESSUNITINTERNALCALCINFO_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBusinessUnitInternalCalcInfo() {
		// The update binds the user and timestamp first, then the ID and the business unit ID as
		// the key.
		super("insert into BUSINESSUNITINTERNALCALCINFO (" + FIELDS + ") values (?, ?, ?, ?)",
				"update BUSINESSUNITINTERNALCALCINFO set SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNITINTERNALCALCINFO_ID = ? and BUSINESSUNIT_ID = ?",
				"delete from BUSINESSUNITINTERNALCALCINFO where BUSINESSUNITINTERNALCALCINFO_ID = ? and BUSINESSUNIT_ID = ?");
		TABLENAME = "BUSINESSUNITINTERNALCALCINFO";
		TABLENAME_ID = "BUSINESSUNITINTERNALCALCINFO_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BUSINESSUNITINTERNALCALCINFO where BUSINESSUNITINTERNALCALCINFO_ID = ? and BUSINESSUNIT_ID = ?";
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList<BusinessUnitInternalCalcInfo> al = new ArrayList<BusinessUnitInternalCalcInfo>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"select " + FIELDS + " from BUSINESSUNITINTERNALCALCINFO where BUSINESSUNIT_ID = ? order by BUSINESSUNITINTERNALCALCINFO_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitInternalCalcInfo buici = new BusinessUnitInternalCalcInfo();
				readRow(rs, buici);
				al.add(buici);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return al;
	}

	@Override
	public void remove(Transaction trans, long parentID, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, id);
			stmt.setLong(2, parentID);
			// When no row matches, an SQLException carrying NO_DATA_FOUND is raised and then
			// handed to the handler like any other error.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, BusinessUnitInternalCalcInfo obj, long sysUserID) throws Exception {
		// The sequence value is set on obj before the insert, so obj keeps that ID even if
		// executeUpdate throws.
		obj.setID(getSequenceNextVal(conn, "SEQ_BUSINESSUNITINTERNALCALCINFO"));
		// getBusinessUnit() must be non-null here, and the same holds in store, loadInfo and
		// getParentID.
		return create(stmt, obj.getBusinessUnit().getID(), obj, sysUserID);
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, BusinessUnitInternalCalcInfo obj, long sysUserID) throws Exception {
		store(stmt, obj.getBusinessUnit().getID(), obj, sysUserID);
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, BusinessUnitInternalCalcInfo po, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, po.getID());
		stmt.setLong(2, parentID);
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.executeUpdate();
		// parentID is written to the row only; the object's BusinessUnit is left untouched.
		po.setSystemUserID(sysUserID);
		po.setTimestamp(now);
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, BusinessUnitInternalCalcInfo po, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, now);
		stmt.setLong(3, po.getID());
		stmt.setLong(4, parentID);
		// Matching zero rows counts as a missing record, not a silent success.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		po.setSystemUserID(sysUserID);
		po.setTimestamp(now);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, BusinessUnitInternalCalcInfo po) throws SQLException {
		stmt.setLong(1, po.getID());
		stmt.setLong(2, parentID);
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, BusinessUnitInternalCalcInfo obj) throws Exception {
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, obj.getBusinessUnit().getID());
		// try-with-resources closes rs even when the NO_DATA_FOUND exception is thrown.
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		}
	}

	private void readRow(ResultSet rs, BusinessUnitInternalCalcInfo buici) throws SQLException {
		buici.setID(rs.getLong(1));
		// The BusinessUnit is rebuilt from its ID alone; none of its other fields are loaded.
		buici.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
		buici.setSystemUserID(rs.getLong(3));
		buici.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((BusinessUnitInternalCalcInfo) po).getBusinessUnit().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "BUSINESSUNITINTERNALCALCINFO " + po.getID();
	}

	/**
	 * Closes the result set before the statement and only logs close errors.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}
}
