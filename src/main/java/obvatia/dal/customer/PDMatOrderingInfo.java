/*
 * Persists MatOrderingInfo rows: an optional link to a product list per customer and a logo-mat
 * flag stored as 'Y' or 'N'. create and store bind the same values in the order of their
 * statements. loadInfo and getCollection both map rows through readRow, so TABLE_FIELDS fixes the
 * column positions for both. isLogoMat answers its existence question through selectIDs. Query
 * errors in getCollection and selectIDs are passed to ExceptionHandlerServer.handle and are not
 * thrown directly.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDMatOrderingInfo extends PersistenceDelegate<MatOrderingInfo> implements IPDMatOrderingInfo {

	public PDMatOrderingInfo() {
		TABLE_FIELDS = "MATORDERINGINFO_ID,PRODUCTLISTPERCUSTOMER_ID,LOGOMAT,SYSTEMUSER_ID,TIMESTAMP";
		// The count passed to getParams must equal the five columns of TABLE_FIELDS.
		CREATE = "insert into MATORDERINGINFO (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from MATORDERINGINFO where MATORDERINGINFO_ID = ?";
		STORE = "update MATORDERINGINFO set PRODUCTLISTPERCUSTOMER_ID = ?, LOGOMAT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATORDERINGINFO_ID = ?";
		REMOVE = "delete from MATORDERINGINFO where MATORDERINGINFO_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, MatOrderingInfo obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "MATORDERINGINFO");
		stmt.setLong(1, id);
		// A missing product list becomes SQL NULL, which readRow turns back into a null reference.
		if (obj.getProductListPerCustomer() != null) {
			stmt.setLong(2, obj.getProductListPerCustomer().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		// Only "Y" is read back as true in readRow, so a stored "N", or any other value, loads as
		// false.
		stmt.setString(3, obj.isLogoMat() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, MatOrderingInfo obj, long sysUserID) throws Exception {
		if (obj.getProductListPerCustomer() != null) {
			stmt.setLong(1, obj.getProductListPerCustomer().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		stmt.setString(2, obj.isLogoMat() ? "Y" : "N");
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// No row with this ID is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, MatOrderingInfo obj) throws Exception {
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

	private void readRow(ResultSet rs, MatOrderingInfo obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long productListPerCustomerID = rs.getLong(2);
		// getLong returns 0 for NULL, so wasNull is what separates "no product list" from ID 0. A
		// non-null value yields a ProductListPerCustomer holding only its ID.
		obj.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		obj.setLogoMat("Y".equals(rs.getString(3)));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public ArrayList<MatOrderingInfo> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<MatOrderingInfo> list = new ArrayList<MatOrderingInfo>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from MATORDERINGINFO ";
			// If getSQLWhere gives null, the query has no where clause and no variables are bound.
			// For example, it then reads "select ... from MATORDERINGINFO  order by
			// MATORDERINGINFO_ID".
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			// The leading space keeps "order by" apart from the where text.
			sqlStatement += " order by MATORDERINGINFO_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MatOrderingInfo obj = new MatOrderingInfo();
				readRow(rs, obj);
				list.add(obj);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method goes on and returns the rows read
			// before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set is closed before its statement, and close failures go to the same
			// handler.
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
	public boolean isLogoMat(Transaction trans, long plpcID) throws ServerArchipelException {
		// The result is true as soon as at least one row for the product list has LOGOMAT 'Y'; the
		// number of such rows does not matter.
		return !selectIDs(trans, "select MATORDERINGINFO_ID from MATORDERINGINFO where PRODUCTLISTPERCUSTOMER_ID = ? and LOGOMAT = 'Y'",
				Long.valueOf(plpcID)).isEmpty();
	}

	/**
	 * Binds each parameter with setObject from position 1 in the given order, and collects column
	 * 1 of every row as a Long. The list is empty when no row matches.
	 */
	private ArrayList<Long> selectIDs(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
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
		return ids;
	}
}
