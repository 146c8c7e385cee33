/*
 * Persists StandardDeliveryLine objects in STANDARDDELIVERYLINE. The constructor fills the
 * inherited statement strings; create, store and loadInfo bind values into statements prepared
 * from them, while the list queries run their own SQL. Every read goes through readRow, which maps
 * the nine columns by position, so each select must list them in TABLE_FIELDS order. Writes stamp
 * the row with the given system user and the current time. The helpers loadList and execute
 * prepare, bind by position and close their own statements on the transaction's connection,
 * passing failures to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDeliveryLine extends PersistenceDelegate<StandardDeliveryLine> implements IPDStandardDeliveryLine {

	public PDStandardDeliveryLine() {
		TABLE_FIELDS = "STANDARDDELIVERYLINE_ID,PRODUCTLISTPERDISTRIBPOINT_ID,DELIVERYSCHEME_ID,DATEACTIVE,DATEINACTIVE,FIXEDRENTQUANTITY,STANDARDAMOUNT,SYSTEMUSER_ID,TIMESTAMP";
		// The count 9 matches the nine TABLE_FIELDS columns that create binds, in the same order.
		CREATE = "insert into STANDARDDELIVERYLINE (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?";
		STORE = "update STANDARDDELIVERYLINE set PRODUCTLISTPERDISTRIBPOINT_ID = ?, DELIVERYSCHEME_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, FIXEDRENTQUANTITY = ?, STANDARDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERYLINE_ID = ?";
		REMOVE = "delete from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StandardDeliveryLine obj, long sysUserID) throws Exception {
		// The new id is fetched before the insert and copied into obj only after executeUpdate
		// returns, so a failed insert leaves obj's id unchanged.
		long id = getTableNextID(conn, "STANDARDDELIVERYLINE");
		stmt.setLong(1, id);
		// A missing product list or delivery scheme is written as SQL NULL instead of being
		// dereferenced; store does the same.
		if (obj.getProductListPerDistributionPoint() != null) {
			stmt.setLong(2, obj.getProductListPerDistributionPoint().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getDeliveryScheme() != null) {
			stmt.setLong(3, obj.getDeliveryScheme().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setDate(4, obj.getDateActive());
		stmt.setDate(5, obj.getDateInactive());
		stmt.setInt(6, obj.getFixedRentQuantity());
		stmt.setInt(7, obj.getStandardAmount());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StandardDeliveryLine obj, long sysUserID) throws Exception {
		if (obj.getProductListPerDistributionPoint() != null) {
			stmt.setLong(1, obj.getProductListPerDistributionPoint().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		if (obj.getDeliveryScheme() != null) {
			stmt.setLong(2, obj.getDeliveryScheme().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		stmt.setDate(3, obj.getDateActive());
		stmt.setDate(4, obj.getDateInactive());
		stmt.setInt(5, obj.getFixedRentQuantity());
		stmt.setInt(6, obj.getStandardAmount());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(9, obj.getID());
		// Zero updated rows means no row has this id, for example after a delete, and is reported
		// as NO_DATA_FOUND like a failed load.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StandardDeliveryLine obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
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

	private void readRow(ResultSet rs, StandardDeliveryLine obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong returns 0 for SQL NULL, so wasNull, checked straight after each read, tells a
		// missing reference from id 0 and leaves it null; referenced objects get only their id.
		long productListPerDistributionPointID = rs.getLong(2);
		obj.setProductListPerDistributionPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(productListPerDistributionPointID));
		long deliverySchemeID = rs.getLong(3);
		obj.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deliverySchemeID));
		obj.setDateActive(rs.getDate(4));
		obj.setDateInactive(rs.getDate(5));
		obj.setFixedRentQuantity(rs.getInt(6));
		obj.setStandardAmount(rs.getInt(7));
		obj.setSystemUserID(rs.getLong(8));
		obj.setTimestamp(rs.getTimestamp(9));
	}

	/**
	 * Binds params in order to placeholders 1, 2, ... with setObject and returns every row mapped
	 * by readRow, or an empty list when nothing matches.
	 */
	private ArrayList<StandardDeliveryLine> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> list = new ArrayList<StandardDeliveryLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDeliveryLine obj = new StandardDeliveryLine();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	@Override
	public ArrayList<StandardDeliveryLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> list = new ArrayList<StandardDeliveryLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from STANDARDDELIVERYLINE ";
			// Without criteria the where clause is left out and every line is selected; variables
			// are bound only when a where clause was added, so both null checks must agree.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by STANDARDDELIVERYLINE_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDeliveryLine obj = new StandardDeliveryLine();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	@Override
	public ArrayList getAllDeliverySchemes(Transaction trans, long plpcID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		// readRow reads by position, so the getTableFields select list must keep the TABLE_FIELDS
		// order.
		return loadList(trans, "select " + getTableFields("SDL") + " from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD, "
				+ "DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "
				+ "and PLPD.PRODUCT_ID = PLPC.PRODUCT_ID and PLPD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
				+ "and PLPD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID and PLPD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
				+ "and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID "
				+ "and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?) order by SDL.STANDARDDELIVERYLINE_ID",
				Long.valueOf(plpcID), today, today);
	}

	/**
	 * The standard delivery lines of the distribution point product list that start first are moved to the start date.
	 */
	@Override
	public void updateStartDateForConfirmMountingOrder(Transaction trans, long plpdID, Date startDate)
			throws ServerArchipelException {
		// Only rows whose DATEACTIVE equals the earliest DATEACTIVE of that product list move, and
		// ties all move: lines starting on days 5, 5 and 12 become startDate, startDate and 12.
		// plpdID is bound twice, for the outer filter and for the subquery.
		execute(trans, "update STANDARDDELIVERYLINE set DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PRODUCTLISTPERDISTRIBPOINT_ID = ? and DATEACTIVE = (select min(S2.DATEACTIVE) from STANDARDDELIVERYLINE S2 "
				+ "where S2.PRODUCTLISTPERDISTRIBPOINT_ID = ?)", startDate, Long.valueOf(trans.getSysUserID()),
				new Timestamp(System.currentTimeMillis()), Long.valueOf(plpdID), Long.valueOf(plpdID));
	}

	/**
	 * Binds params to placeholders in order, returns the count from executeUpdate and closes the
	 * statement in every case.
	 */
	private int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		int rows = 0;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rows = stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return rows;
	}
}
