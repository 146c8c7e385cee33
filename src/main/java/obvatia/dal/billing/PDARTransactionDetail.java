/*
 * Persists the lines of an AR transaction, each splitting part of the amount by business unit and
 * turnover group. It works as a child delegate: create and store receive the parent transaction's
 * ID and share one binding routine. loadAll reads every detail of one transaction in ID order.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDARTransactionDetail extends PDPOChild<ARTransactionDetail> implements IPDARTransactionDetail {

	public PDARTransactionDetail() {
		// The insert and update SQL list the same six data columns in the same order, which lets
		// bind serve both of them.
		super("insert into ARTRANSACTIONDETAIL (ARTRANSACTIONDETAIL_ID, ARTRANSACTION_ID, BUSINESSUNIT_ID, TURNOVERGROUP_ID, AMOUNT, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
				"update ARTRANSACTIONDETAIL set ARTRANSACTION_ID = ?, BUSINESSUNIT_ID = ?, TURNOVERGROUP_ID = ?, AMOUNT = ?, "
						+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSACTIONDETAIL_ID = ?",
				"delete from ARTRANSACTIONDETAIL where ARTRANSACTIONDETAIL_ID = ?");
		// LOAD leaves out the ID column, so its columns start at ARTRANSACTION_ID.
		LOAD = "select ARTRANSACTION_ID, BUSINESSUNIT_ID, TURNOVERGROUP_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP "
				+ "from ARTRANSACTIONDETAIL where ARTRANSACTIONDETAIL_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ARTransactionDetail po, long sysUserID) throws Exception {
		// The connection is taken from the statement, since this create receives no connection of
		// its own.
		long id = getTableNextID(stmt.getConnection(), "ARTRANSACTIONDETAIL");
		po.setID(id);
		stmt.setLong(1, id);
		// Binding starts at 2 because parameter 1 is the new ID, so bind fills parameters 2 to 7.
		bind(stmt, 2, parentID, po, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ARTransactionDetail po, long sysUserID) throws Exception {
		// For the update, bind fills parameters 1 to 6, and the row ID in the where clause goes to
		// 7.
		bind(stmt, 1, parentID, po, sysUserID);
		stmt.setLong(7, po.getID());
		// An update that matches no row is raised as NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes six parameters from position i: the parent, business unit, turnover group, amount,
	 * user and timestamp. With i = 2 they occupy 2 to 7, and with i = 1 they occupy 1 to 6.
	 */
	private static void bind(PreparedStatement stmt, int i, long parentID, ARTransactionDetail po, long sysUserID) throws SQLException {
		stmt.setLong(i++, parentID);
		// A null business unit or turnover group is bound as SQL NULL.
		if (po.getBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getBusinessUnit().getID());
		}
		if (po.getTurnoverGroup() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getTurnoverGroup().getID());
		}
		stmt.setDouble(i++, po.getAmount());
		stmt.setLong(i++, sysUserID);
		// The last parameter uses i without incrementing it, since nothing follows.
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select ARTRANSACTIONDETAIL_ID, BUSINESSUNIT_ID, TURNOVERGROUP_ID, AMOUNT, "
					+ "SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTIONDETAIL where ARTRANSACTION_ID = ? order by ARTRANSACTIONDETAIL_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARTransactionDetail detail = new ARTransactionDetail(rs.getLong(1));
				// Each detail gets a parent object holding only parentID, not the loaded
				// transaction.
				detail.setArtransaction(new ARTransaction(parentID));
				// getLong yields 0 for SQL NULL, so a NULL or 0 column becomes a null reference.
				// For example, BUSINESSUNIT_ID NULL gives getBusinessUnit() == null.
				detail.setBusinessUnit(rs.getLong(2) > 0 ? new BusinessUnit(rs.getLong(2)) : null);
				detail.setTurnoverGroup(rs.getLong(3) > 0 ? new TurnoverGroup(rs.getLong(3)) : null);
				detail.setAmount(rs.getDouble(4));
				detail.setSystemUserID(rs.getLong(5));
				detail.setTimestamp(rs.getTimestamp(6));
				// Every loaded detail gets the blank db flag.
				detail.setDbFlag(' ');
				list.add(detail);
			}
		} catch (Exception e) {
			// Any failure, including a failed prepare, is passed to the server exception handler.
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
				// Errors while closing are only logged, so they never replace the outcome of the
				// query.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return list;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ARTransaction at = ((ARTransactionDetail) po).getArtransaction();
		return at == null ? 0 : at.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ARTransactionDetail detail = (ARTransactionDetail) po;
		return detail.getTurnoverGroup() == null ? String.valueOf(detail.getID()) : String.valueOf(detail.getTurnoverGroup().getID());
	}
}
