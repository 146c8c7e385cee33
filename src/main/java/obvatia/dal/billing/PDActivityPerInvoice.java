/*
 * Persists the link between an invoice header and an activity in ACTIVITYPERINVOICE, together with
 * a Y/N restore-cut-off-date flag. The constructor builds the insert, select, update and delete
 * SQL. create, store and loadInfo then bind or read the columns by position on a statement built
 * from that SQL, so the order in TABLE_FIELDS, STORE and the set/get calls must stay in step. Each
 * write stamps the given system user and the current time.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.Activity;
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

@Repository
public class PDActivityPerInvoice extends PersistenceDelegate<ActivityPerInvoice> implements IPDActivityPerInvoice {

	public PDActivityPerInvoice() {
		TABLE_FIELDS = "ACTIVITYPERINVOICE_ID,INVOICEHEADER_ID,ACTIVITY_ID,RESTORECUTOFFDATE,SYSTEMUSER_ID,TIMESTAMP";
		// The count passed to getParams matches the six columns of TABLE_FIELDS, so change both
		// together when a column is added.
		CREATE = "insert into ACTIVITYPERINVOICE (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ACTIVITYPERINVOICE where ACTIVITYPERINVOICE_ID = ?";
		STORE = "update ACTIVITYPERINVOICE set INVOICEHEADER_ID = ?, ACTIVITY_ID = ?, RESTORECUTOFFDATE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where ACTIVITYPERINVOICE_ID = ?";
		REMOVE = "delete from ACTIVITYPERINVOICE where ACTIVITYPERINVOICE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ActivityPerInvoice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ACTIVITYPERINVOICE");
		// The new id is put on the object before the insert runs, so the object keeps that id even
		// if execute throws.
		obj.setID(id);
		stmt.setLong(1, id);
		// The invoice header and the activity must be non-null here, because a null one raises a
		// NullPointerException before the statement executes.
		stmt.setLong(2, obj.getInvoiceHeader().getID());
		stmt.setLong(3, obj.getActivity().getID());
		stmt.setString(4, obj.isRestoreCutOffDate() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ActivityPerInvoice obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getInvoiceHeader().getID());
		stmt.setLong(2, obj.getActivity().getID());
		stmt.setString(3, obj.isRestoreCutOffDate() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		// An update that touches zero rows means the id is not in the table, and it is turned into
		// an SQLException carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ActivityPerInvoice obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setInvoiceHeader(new InvoiceHeader(rs.getLong(2)));
			obj.setActivity(new Activity(rs.getLong(3)));
			// Any value other than "Y", NULL included, loads as false.
			obj.setRestoreCutOffDate("Y".equals(rs.getString(4)));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<ActivityPerInvoice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
