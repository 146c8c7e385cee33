/*
 * Persists the finishing method mappings of a product conversion. Each row pairs an optional
 * source finishing method and an optional destination finishing method under a parent conversion
 * ID. The constructor derives all four statements from one six-field list, and create, store and
 * readRow bind and read in that same column order. loadAll lists one conversion's rows through
 * loadList and readRow.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductConversionFM extends PDPOChild<ProductConversionFM> implements IPDProductConversionFM {

	public PDProductConversionFM() {
		// Six columns, matching getParams(6) and the positions that readRow reads.
		TABLE_FIELDS = "PRODUCTCONVERSIONFM_ID,PRODUCTCONVERSION_ID,SOURCEFINMETHOD_ID,DESTINATIONFINMETHOD_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRODUCTCONVERSIONFM (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONFM where PRODUCTCONVERSIONFM_ID = ?";
		STORE = "update PRODUCTCONVERSIONFM set PRODUCTCONVERSION_ID = ?, SOURCEFINMETHOD_ID = ?, DESTINATIONFINMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONFM_ID = ?";
		REMOVE = "delete from PRODUCTCONVERSIONFM where PRODUCTCONVERSIONFM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ProductConversionFM obj, long sysUserID) throws Exception {
		Connection conn = stmt.getConnection();
		long id = getTableNextID(conn, "PRODUCTCONVERSIONFM");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		if (obj.getSourceFM() != null) {
			stmt.setLong(3, obj.getSourceFM().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getDestinationFM() != null) {
			stmt.setLong(4, obj.getDestinationFM().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ProductConversionFM obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		if (obj.getSourceFM() != null) {
			stmt.setLong(2, obj.getSourceFM().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getDestinationFM() != null) {
			stmt.setLong(3, obj.getDestinationFM().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		return loadList(trans, "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONFM where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONFM_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ProductConversionFM) po).getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PRODUCTCONVERSIONFM " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductConversionFM obj) throws Exception {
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

	private void readRow(ResultSet rs, ProductConversionFM obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setProductConversion(new ProductConversion(rs.getLong(2)));
		// wasNull refers to the column read just before it, so each ID is read and tested as a
		// pair. For example, a NULL in column 3 gives a null source method even though getLong
		// returned 0.
		long sourceFMID = rs.getLong(3);
		obj.setSourceFM(rs.wasNull() ? null : new FinishingMethod(sourceFMID));
		long destinationFMID = rs.getLong(4);
		obj.setDestinationFM(rs.wasNull() ? null : new FinishingMethod(destinationFMID));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds params from position 1, maps each row with readRow, and closes the result set, then
	 * the statement; errors go to ExceptionHandlerServer.handle.
	 */
	private ArrayList<ProductConversionFM> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<ProductConversionFM> list = new ArrayList<ProductConversionFM>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionFM obj = new ProductConversionFM();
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
}
