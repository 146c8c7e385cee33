/*
 * Persists pack contents: each PACKCONTENTS row says how many of a product, in a size and
 * finishing method, belong to a pack product, and over which active and inactive dates. Rows are
 * written with create and store and mapped back by readRow, which loadInfo and getCollection
 * share. getAggregateContent answers a different question: it sums the amounts valid on a given
 * date per product, size and finishing method. It returns fresh PackContents that carry no ID,
 * dates or audit fields.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPackContents extends PersistenceDelegate<PackContents> implements IPDPackContents {

	public PDPackContents() {
		// Ten columns in this order; CREATE's placeholders, readRow's positions and the bind
		// indices 1 to 10 in create all depend on it.
		TABLE_FIELDS = "PACKCONTENTS_ID,PACKPRODUCT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,AMOUNT,DATEACTIVE,DATEINACTIVE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PACKCONTENTS (" + TABLE_FIELDS + ") values (" + getParams(10) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PACKCONTENTS where PACKCONTENTS_ID = ?";
		STORE = "update PACKCONTENTS set PACKPRODUCT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, AMOUNT = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKCONTENTS_ID = ?";
		REMOVE = "delete from PACKCONTENTS where PACKCONTENTS_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PackContents obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PACKCONTENTS");
		stmt.setLong(1, id);
		// Each of the four references is optional: a null object is written as SQL NULL, otherwise
		// its ID is written.
		if (obj.getPackProduct() != null) {
			stmt.setLong(2, obj.getPackProduct().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getProduct() != null) {
			stmt.setLong(3, obj.getProduct().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getSizeDefinition() != null) {
			stmt.setLong(4, obj.getSizeDefinition().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		if (obj.getFinishingMethod() != null) {
			stmt.setLong(5, obj.getFinishingMethod().getID());
		} else {
			stmt.setNull(5, Types.NUMERIC);
		}
		// Amount is a primitive int and is always written; the two dates are passed straight to
		// setDate.
		stmt.setInt(6, obj.getAmount());
		stmt.setDate(7, obj.getDateActive());
		stmt.setDate(8, obj.getDateInactive());
		stmt.setLong(9, sysUserID);
		stmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PackContents obj, long sysUserID) throws Exception {
		// store binds the same values as create, each one position lower, with the row ID last for
		// the where clause.
		if (obj.getPackProduct() != null) {
			stmt.setLong(1, obj.getPackProduct().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		if (obj.getProduct() != null) {
			stmt.setLong(2, obj.getProduct().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getSizeDefinition() != null) {
			stmt.setLong(3, obj.getSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getFinishingMethod() != null) {
			stmt.setLong(4, obj.getFinishingMethod().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setInt(5, obj.getAmount());
		stmt.setDate(6, obj.getDateActive());
		stmt.setDate(7, obj.getDateInactive());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(10, obj.getID());
		// No row with this ID gives NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PackContents obj) throws Exception {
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

	/**
	 * Each nullable reference column is checked with wasNull directly after getLong, because
	 * getLong returns 0 for SQL NULL. A NULL column therefore becomes a null reference instead of
	 * an object with ID 0.
	 */
	private void readRow(ResultSet rs, PackContents obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long packProductID = rs.getLong(2);
		obj.setPackProduct(rs.wasNull() ? null : new Product(packProductID));
		long productID = rs.getLong(3);
		obj.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(4);
		obj.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(5);
		obj.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		obj.setAmount(rs.getInt(6));
		obj.setDateActive(rs.getDate(7));
		obj.setDateInactive(rs.getDate(8));
		obj.setSystemUserID(rs.getLong(9));
		obj.setTimestamp(rs.getTimestamp(10));
	}

	@Override
	public ArrayList<PackContents> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PackContents> list = new ArrayList<PackContents>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The trailing space lets the where clause be appended without one; the order by is
			// always added, so rows come back in ID order.
			String sqlStatement = "select " + TABLE_FIELDS + " from PACKCONTENTS ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by PACKCONTENTS_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			// Values are bound only when getSQLWhere produced a clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackContents obj = new PackContents();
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
	 * The contents of the pack valid on date, one entry per product, size and finishing method with the summed amount.
	 */
	@Override
	public ArrayList getAggregateContent(Transaction trans, long packProductID, Date date) throws ServerArchipelException {
		ArrayList<PackContents> contents = new ArrayList<PackContents>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A row counts on the date when its active date is on or before it and its inactive
			// date is after it, with a missing date meaning no bound. A row that becomes inactive
			// on that very date is excluded. Matching rows are grouped by product, size and
			// finishing method, so two rows of 3 and 2 for the same triple give one entry with
			// amount 5.
			stmt = trans.getConnection().prepareStatement("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, sum(AMOUNT) "
					+ "from PACKCONTENTS where PACKPRODUCT_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?) "
					+ "and (DATEINACTIVE is null or DATEINACTIVE > ?) "
					+ "group by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID order by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID");
			stmt.setLong(1, packProductID);
			// The date is bound twice, once for each bound check.
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackContents pc = new PackContents();
				pc.setPackProduct(new Product(packProductID));
				// Unlike readRow, no wasNull check is made here: a grouped NULL size or finishing
				// method comes back as an object with ID 0.
				pc.setProduct(new Product(rs.getLong(1)));
				pc.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				pc.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				pc.setAmount(rs.getInt(4));
				contents.add(pc);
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
		return contents;
	}
}
