/*
 * Maps invoice line types to INVOICELINETYPE rows and looks up the turnover group a type is booked
 * on. create and store share bindValues for the type, the factory description, the user and the
 * timestamp, and the id is supplied by the caller rather than generated. The turnover group column
 * is not in TABLE_FIELDS, so loadInfo never sets it. getTurnoverGroupOfInvoiceLineType instead
 * reads that column with its own query and then loads the group through the turnover group
 * delegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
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
public class PDInvoiceLineType extends PersistenceDelegate<InvoiceLineType> implements IPDInvoiceLineType {

	/**
	 * Used only to fill in the turnover group after its id has been read.
	 */
	private IPDTurnoverGroup pdTurnoverGroup;

	private final String TURNOVERGROUP_OF_TYPE;

	public PDInvoiceLineType() {
		TABLE_FIELDS = "INVOICELINETYPE_ID,TYPE,FACTORYDESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into INVOICELINETYPE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
		STORE = "update INVOICELINETYPE set TYPE = ?, FACTORYDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINETYPE_ID = ?";
		REMOVE = "delete from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
		TURNOVERGROUP_OF_TYPE = "select TURNOVERGROUP_ID from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceLineType obj, long sysUserID) throws Exception {
		// The caller-assigned id goes first, and the remaining four columns start at parameter 2.
		stmt.setLong(1, obj.getID());
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceLineType obj, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 4 and returns 5 for the id in the where clause.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int idx, InvoiceLineType obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getType());
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceLineType obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setType(rs.getString(2));
			obj.setFactoryDescription(rs.getString(3));
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * The turnover group that lines of this invoice line type (its number is its id) are booked on,
	 * or null when the type has none.
	 */
	@Override
	public TurnoverGroup getTurnoverGroupOfInvoiceLineType(Transaction trans, int invoiceLineTypeNumber) throws ServerArchipelException {
		TurnoverGroup turnoverGroup = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(TURNOVERGROUP_OF_TYPE);
			// The int type number is widened and bound as the INVOICELINETYPE_ID.
			stmt.setLong(1, invoiceLineTypeNumber);
			rs = stmt.executeQuery();
			// A missing row for the type and a NULL TURNOVERGROUP_ID both leave the result null.
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull()) {
					turnoverGroup = new TurnoverGroup(id);
				}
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
			} catch (SQLException e) {
				// Close failures here go to handleWithLogOnly instead of handle.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		// The group is loaded after the statement is closed, and only when an id was found.
		if (turnoverGroup != null) {
			pdTurnoverGroup.loadInfo(trans, turnoverGroup);
		}
		return turnoverGroup;
	}

	@Override
	public ArrayList<InvoiceLineType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
