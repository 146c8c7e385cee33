/*
 * Maps rows of BUSINESSUNITACTIVITIES, keyed by activity ID together with business unit ID, to
 * BusinessUnitActivities objects and back. The constructor hands the insert, update and delete SQL
 * to PDPOChild and sets LOAD. Both loadAll and loadInfo fill objects through readRow, whose column
 * positions follow FIELDS. Each write binds the current time and the acting user into the row and
 * then copies the same values onto the object. The Transaction-taking methods pass failures to
 * ExceptionHandlerServer.handle and close their statements through closeQuietly.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnitActivities extends PDPOChild<BusinessUnitActivities> implements IPDBusinessUnitActivities {

	/**
	 * The order here fixes column positions 1 to 5 for readRow and for the insert placeholders, so
	 * any change must be made in both places.
	 */
	private static final String FIELDS = "ACTIVITY_ID, BUSINESSUNIT_ID, INVOICEDBYBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBusinessUnitActivities() {
		// The update changes only the invoicing unit, the user and the timestamp; the composite
		// key fills placeholders 4 and 5 in the where clause.
		super("insert into BUSINESSUNITACTIVITIES (" + FIELDS + ") values (?, ?, ?, ?, ?)",
				"update BUSINESSUNITACTIVITIES set INVOICEDBYBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACTIVITY_ID = ? and BUSINESSUNIT_ID = ?",
				"delete from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ? and BUSINESSUNIT_ID = ?");
		TABLE_FIELDS = FIELDS;
		// LOAD binds the activity ID first and the business unit ID second, which is the order
		// loadInfo uses.
		LOAD = "select " + FIELDS + " from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ? and BUSINESSUNIT_ID = ?";
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList<BusinessUnitActivities> al = new ArrayList<BusinessUnitActivities>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come back in ascending ACTIVITY_ID; a unit with no activities yields an empty
			// list.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ? order by ACTIVITY_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitActivities bua = new BusinessUnitActivities();
				readRow(rs, bua);
				al.add(bua);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			closeQuietly(rs, stmt);
		}
		return al;
	}

	@Override
	public PersistentObject loadBUA(Transaction trans, long activityID, long parentID) throws ServerArchipelException {
		// The key is composite, so both parts are set on bua before loadInfo binds them.
		BusinessUnitActivities bua = new BusinessUnitActivities(activityID);
		bua.setBusinessUnitID(parentID);
		loadInfo(trans, bua);
		return bua;
	}

	@Override
	public ArrayList getAllBusinessUnitActivities(Transaction trans, long businessUnitID) throws ServerArchipelException {
		return loadAll(trans, businessUnitID);
	}

	@Override
	public void store(Transaction trans, BusinessUnitActivities obj, long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(STORE);
			store(stmt, parentID, obj, trans.getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			closeQuietly(null, stmt);
		}
	}

	@Override
	public void remove(Transaction trans, long parentID, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, id);
			stmt.setLong(2, parentID);
			// A delete that hits no row becomes an SQLException with NO_DATA_FOUND as its vendor
			// code, so a missing row goes through the same handler as a database error.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			closeQuietly(null, stmt);
		}
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, BusinessUnitActivities obj, long sysUserID) throws Exception {
		// The parent ID is read from the object itself rather than passed in.
		return create(stmt, obj.getBusinessUnitID(), obj, sysUserID);
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, BusinessUnitActivities obj, long sysUserID) throws Exception {
		store(stmt, obj.getBusinessUnitID(), obj, sysUserID);
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, BusinessUnitActivities po, long sysUserID) throws Exception {
		// A single Timestamp is written to the row and to the object, so the two match exactly.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, po.getID());
		stmt.setLong(2, parentID);
		// A missing invoicing unit is stored as a NUMERIC NULL; readRow turns that back into null
		// through wasNull.
		if (po.getInvoicedByBusinessUnit() != null) {
			stmt.setLong(3, po.getInvoicedByBusinessUnit().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.executeUpdate();
		// The object is updated only after executeUpdate returns, so an insert that throws leaves
		// it unchanged.
		po.setBusinessUnitID(parentID);
		po.setSystemUserID(sysUserID);
		po.setTimestamp(now);
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, BusinessUnitActivities po, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (po.getInvoicedByBusinessUnit() != null) {
			stmt.setLong(1, po.getInvoicedByBusinessUnit().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, now);
		stmt.setLong(4, po.getID());
		stmt.setLong(5, parentID);
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		po.setSystemUserID(sysUserID);
		po.setTimestamp(now);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, BusinessUnitActivities po) throws SQLException {
		stmt.setLong(1, po.getID());
		stmt.setLong(2, parentID);
		// The row count is not checked in this variant.
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, BusinessUnitActivities obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			stmt.setLong(2, obj.getBusinessUnitID());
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

	private void readRow(ResultSet rs, BusinessUnitActivities bua) throws SQLException {
		bua.setID(rs.getLong(1));
		bua.setBusinessUnitID(rs.getLong(2));
		// getLong returns 0 for NULL, so wasNull must be called straight after reading column 3
		// and before any other getter.
		long invoiceBU = rs.getLong(3);
		bua.setInvoicedByBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBU));
		bua.setSystemUserID(rs.getLong(4));
		bua.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((BusinessUnitActivities) po).getBusinessUnitID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "BUSINESSUNITACTIVITIES " + po.getID();
	}

	/**
	 * A failure while closing is only logged, so it does not replace an exception that is already
	 * propagating.
	 */
	private static void closeQuietly(ResultSet rs, PreparedStatement stmt) {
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
