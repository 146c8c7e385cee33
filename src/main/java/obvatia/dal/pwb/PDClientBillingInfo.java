/*
 * Reads and writes one row of billing info per client, keyed by the client's own ID rather than by
 * a sequence value. The constructor builds the insert, select, update and delete statements from
 * one column list. create, store and loadInfo then bind or read parameters by position, so their
 * indexes must follow the insert and select column order, or the update's SET order with the key
 * last. A missing row on update or load is raised as an SQLException carrying the NO_DATA_FOUND
 * vendor code.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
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
 * Persists the billing info of a residential client (CLIENTBILLINGINFO, keyed by the client ID).
 */
@Repository
public class PDClientBillingInfo extends PersistenceDelegate<ClientBillingInfo> implements IPDClientBillingInfo {

	public PDClientBillingInfo() {
		TABLE_FIELDS = "CLIENT_ID,SELFPAYMENT,LABELSFREEOFCHARGE,DEBTORNUMBER,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CLIENTBILLINGINFO (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CLIENTBILLINGINFO where CLIENT_ID = ?";
		STORE = "update CLIENTBILLINGINFO set SELFPAYMENT = ?, LABELSFREEOFCHARGE = ?, DEBTORNUMBER = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where CLIENT_ID = ?";
		REMOVE = "delete from CLIENTBILLINGINFO where CLIENT_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ClientBillingInfo obj, long sysUserID) throws Exception {
		// Positions 1 to 6 follow TABLE_FIELDS; the client's ID is reused as the key, so create
		// returns it unchanged.
		stmt.setLong(1, obj.getID());
		stmt.setInt(2, obj.getSelfPayment());
		stmt.setInt(3, obj.getLabelsFreeOfCharge());
		stmt.setLong(4, obj.getDebtorNr());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ClientBillingInfo obj, long sysUserID) throws Exception {
		// Positions follow STORE, where CLIENT_ID is the last parameter, in the where clause.
		stmt.setInt(1, obj.getSelfPayment());
		stmt.setInt(2, obj.getLabelsFreeOfCharge());
		stmt.setLong(3, obj.getDebtorNr());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		// Zero updated rows means no billing info exists for this client; it is reported as
		// NO_DATA_FOUND rather than inserted.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ClientBillingInfo obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the CLIENT_ID already on the object, so reading starts at column 2.
			obj.setSelfPayment(rs.getInt(2));
			obj.setLabelsFreeOfCharge(rs.getInt(3));
			obj.setDebtorNr(rs.getLong(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<ClientBillingInfo> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
