/*
 * Persists the size mappings of a product conversion and works out which size a source size
 * converts to. create, store and readRow share the six-column order of TABLE_FIELDS, with the
 * parent conversion ID supplied by the caller. getSizeToConvertTo tries three lookups in turn
 * through selectIDs, from the most specific mapping to a catch-all, and falls back to the source
 * size itself.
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
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductConversionSize extends PDPOChild<ProductConversionSize> implements IPDProductConversionSize {

	public PDProductConversionSize() {
		// Six columns, matching getParams(6) and the positions that readRow reads.
		TABLE_FIELDS = "PRODUCTCONVERSIONSIZE_ID,PRODUCTCONVERSION_ID,SOURCESIZEDEFINITION_ID,DESTINATIONSIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRODUCTCONVERSIONSIZE (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ?";
		STORE = "update PRODUCTCONVERSIONSIZE set PRODUCTCONVERSION_ID = ?, SOURCESIZEDEFINITION_ID = ?, DESTINATIONSIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONSIZE_ID = ?";
		REMOVE = "delete from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ProductConversionSize obj, long sysUserID) throws Exception {
		Connection conn = stmt.getConnection();
		long id = getTableNextID(conn, "PRODUCTCONVERSIONSIZE");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		if (obj.getSourceSizeDefinition() != null) {
			stmt.setLong(3, obj.getSourceSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getDestinationSizeDefinition() != null) {
			stmt.setLong(4, obj.getDestinationSizeDefinition().getID());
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
	public void store(PreparedStatement stmt, long parentID, ProductConversionSize obj, long sysUserID) throws Exception {
		// The key is bound last, at position 6, as in STORE; zero rows updated raises
		// NO_DATA_FOUND.
		stmt.setLong(1, parentID);
		if (obj.getSourceSizeDefinition() != null) {
			stmt.setLong(2, obj.getSourceSizeDefinition().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getDestinationSizeDefinition() != null) {
			stmt.setLong(3, obj.getDestinationSizeDefinition().getID());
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
		return loadList(trans, "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONSIZE_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ProductConversionSize) po).getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PRODUCTCONVERSIONSIZE " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductConversionSize obj) throws Exception {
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

	private void readRow(ResultSet rs, ProductConversionSize obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setProductConversion(new ProductConversion(rs.getLong(2)));
		// Each wasNull test belongs to the getLong just before it, which turns a NULL size column
		// into null.
		long sourceSizeDefinitionID = rs.getLong(3);
		obj.setSourceSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sourceSizeDefinitionID));
		long destinationSizeDefinitionID = rs.getLong(4);
		obj.setDestinationSizeDefinition(rs.wasNull() ? null : new SizeDefinition(destinationSizeDefinitionID));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds params from position 1 and reads each row with readRow. The finally block closes the
	 * result set, then the statement, and errors go to ExceptionHandlerServer.handle.
	 */
	private ArrayList<ProductConversionSize> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<ProductConversionSize> list = new ArrayList<ProductConversionSize>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionSize obj = new ProductConversionSize();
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
	public ProductConversionSize getProductConversionSize(Transaction trans, long productConversionID, long sourceSizeID)
			throws ServerArchipelException {
		// The first row returned is used, and null comes back when no row maps that source size
		// for the conversion.
		ArrayList<ProductConversionSize> list = loadList(trans, "select " + TABLE_FIELDS
				+ " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ?",
				Long.valueOf(productConversionID), Long.valueOf(sourceSizeID));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The destination size: the one set for the wearer inventory in the conversion, else the one of the source size,
	 * else the one of the size "*", else the source size itself.
	 */
	@Override
	public long getSizeToConvertTo(Transaction trans, long productConversionID, long sourceSizeID, long wearerInventoryID)
			throws ServerArchipelException {
		// Step one looks for a destination size set in PRODUCTCONVWRINVENTORY for this wearer
		// inventory. Rows with a NULL destination are excluded, so they cannot stop the later
		// steps from running.
		ArrayList<Long> ids = selectIDs(trans, "select DESTINATIONWISIZEDEFINITION_ID from PRODUCTCONVWRINVENTORY "
				+ "where PRODUCTCONVERSION_ID = ? and WEARERINVENTORY_ID = ? and DESTINATIONWISIZEDEFINITION_ID is not null",
				Long.valueOf(productConversionID), Long.valueOf(wearerInventoryID));
		if (ids.isEmpty()) {
			// Step two runs only when step one found nothing and looks for the mapping of the
			// exact source size.
			ids = selectIDs(trans, "select DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSIONSIZE "
					+ "where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ? and DESTINATIONSIZEDEFINITION_ID is not null",
					Long.valueOf(productConversionID), Long.valueOf(sourceSizeID));
		}
		if (ids.isEmpty()) {
			// Step three looks for the conversion's mapping from the size whose code is '*', still
			// skipping NULL destinations.
			ids = selectIDs(trans, "select PCS.DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSIONSIZE PCS, SIZEDEFINITION SD "
					+ "where PCS.PRODUCTCONVERSION_ID = ? and PCS.SOURCESIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and SD.CODE = '*' "
					+ "and PCS.DESTINATIONSIZEDEFINITION_ID is not null", Long.valueOf(productConversionID));
		}
		// Example: for source size 12 with no wearer override, no mapping for 12 and a '*' mapping
		// to 30, the result is 30; with no '*' mapping either, it is 12.
		return ids.isEmpty() ? sourceSizeID : ids.get(0).longValue();
	}

	/**
	 * Returns the first column of each row as a Long, in result order; the three lookups above
	 * each use element 0.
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
