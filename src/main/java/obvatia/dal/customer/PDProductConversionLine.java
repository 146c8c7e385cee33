/*
 * Persists conversion lines, each mapping a source customer product list to a destination one
 * under a product conversion, and finds the line a source list converts to. Unlike the sibling
 * classes, it extends PersistenceDelegate. The conversion ID is therefore an ordinary nullable
 * field taken from obj rather than a parent ID. getCollection filters through getSQLWhere and
 * doBindVariables. getProductLineToConvertTo joins the conversion and the destination list to
 * return one enriched line.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductConversionLine extends PersistenceDelegate<ProductConversionLine> implements IPDProductConversionLine {

	public PDProductConversionLine() {
		TABLE_FIELDS = "PRODUCTCONVERSIONLINE_ID,PRODUCTCONVERSION_ID,SOURCEPLPC_ID,DESTINATIONPLPC_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRODUCTCONVERSIONLINE (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONLINE where PRODUCTCONVERSIONLINE_ID = ?";
		STORE = "update PRODUCTCONVERSIONLINE set PRODUCTCONVERSION_ID = ?, SOURCEPLPC_ID = ?, DESTINATIONPLPC_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONLINE_ID = ?";
		REMOVE = "delete from PRODUCTCONVERSIONLINE where PRODUCTCONVERSIONLINE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ProductConversionLine obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and assigned to obj after it. The conversion, source
		// list and destination list may each be null, and are then stored as SQL NULL.
		long id = getTableNextID(conn, "PRODUCTCONVERSIONLINE");
		stmt.setLong(1, id);
		if (obj.getProductConversion() != null) {
			stmt.setLong(2, obj.getProductConversion().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getSourcePLPC() != null) {
			stmt.setLong(3, obj.getSourcePLPC().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getDestinationPLPC() != null) {
			stmt.setLong(4, obj.getDestinationPLPC().getID());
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
	public void store(Connection conn, PreparedStatement stmt, ProductConversionLine obj, long sysUserID) throws Exception {
		// Positions 1 to 5 are the data columns and 6 is the key, matching STORE; zero rows
		// updated raises NO_DATA_FOUND.
		if (obj.getProductConversion() != null) {
			stmt.setLong(1, obj.getProductConversion().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		if (obj.getSourcePLPC() != null) {
			stmt.setLong(2, obj.getSourcePLPC().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getDestinationPLPC() != null) {
			stmt.setLong(3, obj.getDestinationPLPC().getID());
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
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductConversionLine obj) throws Exception {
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

	private void readRow(ResultSet rs, ProductConversionLine obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// Each nullable ID is read and tested with wasNull at once, so a NULL column becomes a
		// null reference rather than an object with ID 0.
		long productConversionID = rs.getLong(2);
		obj.setProductConversion(rs.wasNull() ? null : new ProductConversion(productConversionID));
		long sourcePLPCID = rs.getLong(3);
		obj.setSourcePLPC(rs.wasNull() ? null : new ProductListPerCustomer(sourcePLPCID));
		long destinationPLPCID = rs.getLong(4);
		obj.setDestinationPLPC(rs.wasNull() ? null : new ProductListPerCustomer(destinationPLPCID));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public ArrayList<ProductConversionLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ProductConversionLine> list = new ArrayList<ProductConversionLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONLINE ";
			// With no where clause the whole table is read, and variables are bound only when a
			// clause was built.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by PRODUCTCONVERSIONLINE_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionLine obj = new ProductConversionLine();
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

	/**
	 * The conversion line of the source product list per customer (of the given conversion, or of any when -1), with its
	 * conversion (status, start date, destination product) and the destination list's finishing method; the active
	 * conversion with the latest start date first. Null when there is none.
	 */
	@Override
	public ProductConversionLine getProductLineToConvertTo(Transaction trans, long sourcePLPCID, long productConversionID)
			throws ServerArchipelException {
		ProductConversionLine line = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Four extra columns follow the PCL-prefixed table fields. The inner joins drop lines
			// without a conversion or a destination list, so both are non-null on a returned line.
			// Status 1 sorts first, then later start dates. Example: for source list 40, a line
			// whose conversion has status 2 and starts later loses to one with status 1.
			String sql = "select " + getTableFields("PCL") + ", PC.STATUS, PC.STARTDATE, PC.DESTINATIONPRODUCT_ID, DPLPC.FINISHINGMETHOD_ID "
					+ "from PRODUCTCONVERSIONLINE PCL, PRODUCTCONVERSION PC, PRODUCTLISTPERCUSTOMER DPLPC "
					+ "where PCL.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID and PCL.DESTINATIONPLPC_ID = DPLPC.PRODUCTLISTPERCUSTOMER_ID "
					+ "and PCL.SOURCEPLPC_ID = ?" + (productConversionID > 0 ? " and PCL.PRODUCTCONVERSION_ID = ?" : "")
					+ " order by case when PC.STATUS = 1 then 0 else 1 end, PC.STARTDATE desc";
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, sourcePLPCID);
			if (productConversionID > 0) {
				stmt.setLong(2, productConversionID);
			}
			rs = stmt.executeQuery();
			// Only the first row in sort order is used; any further rows are ignored.
			if (rs.next()) {
				line = new ProductConversionLine();
				readRow(rs, line);
				// Reading resumes one past the table field count, where PC.STATUS sits.
				int idx = getTableFieldsCount() + 1;
				ProductConversion pc = line.getProductConversion();
				pc.setStatus(rs.getInt(idx++));
				pc.setStartDate(rs.getDate(idx++));
				long destProductID = rs.getLong(idx++);
				pc.setDestinationProduct(rs.wasNull() ? null : new Product(destProductID));
				long fmID = rs.getLong(idx++);
				// getDestinationPLPC is non-null here because the join requires DESTINATIONPLPC_ID
				// to match a list row.
				line.getDestinationPLPC().setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(fmID));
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
		return line;
	}
}
