/*
 * Maps CUSTOMERRESIDENTIALSETTINGS rows, one per customer, where the object's ID is the
 * CUSTOMER_ID key. create and store share bind, which takes a start index. create binds the ID at
 * 1 and the settings at 2 to 11, while store binds the settings at 1 to 10 and the ID at 11 for
 * its where clause. loadInfo reads the same column order back.
 */
package obvatia.dal.pwb;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.CustomerResidentialSettings;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the residential settings of a customer (CUSTOMERRESIDENTIALSETTINGS, keyed by the customer ID).
 */
@Repository
public class PDCustomerResidentialSettings extends PersistenceDelegate<CustomerResidentialSettings> implements
		IPDCustomerResidentialSettings {

	public PDCustomerResidentialSettings() {
		TABLE_FIELDS = "CUSTOMER_ID,PRESORTCUSTOMER,RETURNITEMS,INSCANBULKALLOWED,OUTSCANBULK,ACCEPTOTHERCLIENTS,"
				+ "OUTREGISTRATION,OUTSCANSORT,LABELLAYOUT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CUSTOMERRESIDENTIALSETTINGS (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
		STORE = "update CUSTOMERRESIDENTIALSETTINGS set PRESORTCUSTOMER = ?, RETURNITEMS = ?, INSCANBULKALLOWED = ?, "
				+ "OUTSCANBULK = ?, ACCEPTOTHERCLIENTS = ?, OUTREGISTRATION = ?, OUTSCANSORT = ?, LABELLAYOUT_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerResidentialSettings obj, long sysUserID)
			throws Exception {
		// No ID is generated: the object's ID must already be the customer's ID.
		stmt.setLong(1, obj.getID());
		// Starting at 2 fills parameters 2 to 11, the remaining ten of the insert's eleven.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CustomerResidentialSettings obj, long sysUserID)
			throws Exception {
		bind(stmt, 1, obj, sysUserID);
		// Parameter 11 is the CUSTOMER_ID of the where clause.
		stmt.setLong(11, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes ten values starting at i: from 1 they fill 1 to 10, and from 2 they fill 2 to 11. The
	 * last value is set at i without an increment.
	 */
	private static void bind(PreparedStatement stmt, int i, CustomerResidentialSettings crs, long sysUserID)
			throws SQLException {
		// Yes/no settings are stored as 'Y'/'N'; the other settings are stored as int codes.
		stmt.setString(i++, crs.isPresortCustomer() ? "Y" : "N");
		stmt.setInt(i++, crs.getReturnItems());
		stmt.setInt(i++, crs.getInscanBulkAllowed());
		stmt.setString(i++, crs.isOutscanBulk() ? "Y" : "N");
		stmt.setInt(i++, crs.getAcceptOtherClients());
		stmt.setInt(i++, crs.getOutRegistration());
		stmt.setInt(i++, crs.getOutScanSort());
		// A missing layout, or one with ID 0 or less, is stored as NULL, and loadInfo maps NULL
		// back to null.
		if (crs.getLabelLayout() == null || crs.getLabelLayout().getID() <= 0) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, crs.getLabelLayout().getID());
		}
		stmt.setLong(i++, sysUserID);
		// Neither the user ID nor this time is written back to the object.
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CustomerResidentialSettings obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the customer ID, which is already on obj, so reading starts at column 2.
			obj.setPresortCustomer("Y".equals(rs.getString(2)));
			obj.setReturnItems(rs.getInt(3));
			obj.setInscanBulkAllowed(rs.getInt(4));
			obj.setOutscanBulk("Y".equals(rs.getString(5)));
			obj.setAcceptOtherClients(rs.getInt(6));
			obj.setOutRegistration(rs.getInt(7));
			obj.setOutScanSort(rs.getInt(8));
			long layoutID = rs.getLong(9);
			// wasNull is checked right after getLong, because a NULL layout column reads as 0.
			obj.setLabelLayout(rs.wasNull() ? null : new LabelLayout(layoutID));
			obj.setSystemUserID(rs.getLong(10));
			obj.setTimestamp(rs.getTimestamp(11));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<CustomerResidentialSettings> getCollection(Transaction trans, SelectionCriteria sc)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
