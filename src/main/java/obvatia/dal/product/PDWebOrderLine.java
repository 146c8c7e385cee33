/*
 * Persists web order lines and reads them with the product's code and a description attached.
 * Every read selects FIELDS, joins PRODUCT and maps rows with readLine; the description subquery
 * in FIELDS puts two language placeholders ahead of all others. create, store and
 * updateWebOrderQuantity share bindLine for column values. A missing web user or delivery
 * variation is -1 in memory and NULL in the table, with setID and readLine converting between the
 * two. updateWebOrderQuantity updates stored lines and inserts, under their own ids, lines that
 * are not stored yet.
 */
package obvatia.dal.product;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebOrderLine extends PersistenceDelegate<WebOrderLine> implements IPDWebOrderLine {

	/**
	 * Positions 1 and 2 of every query that uses FIELDS take the language id. A negative value
	 * makes the language test true for every row, and min picks one description when several
	 * match. The product code is column 12 and the description column 13.
	 */
	private static final String FIELDS = "WOL.WEBORDERLINE_ID, WOL.WEBORDER_ID, WOL.DISTRIBUTIONPOINT_ID, WOL.PRODUCT_ID, WOL.SIZEDEFINITION_ID, "
			+ "WOL.FINISHINGMETHOD_ID, WOL.QUANTITY, WOL.WEBUSER_ID, WOL.DELIVERYVARIATIONS_ID, WOL.SYSTEMUSER_ID, WOL.TIMESTAMP, P.CODE, "
			+ "(select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID and (PD.LANGUAGE_ID = ? or ? < 0)) ";
	/**
	 * An inner join, so a line whose product row does not exist is not returned.
	 */
	private static final String FROM = "from WEBORDERLINE WOL join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_ID ";

	private final String UPDATE_QUANTITY;

	public PDWebOrderLine() {
		super();
		CREATE = "insert into WEBORDERLINE (WEBORDERLINE_ID, WEBORDER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "QUANTITY, WEBUSER_ID, DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update WEBORDERLINE set WEBORDER_ID = ?, DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "QUANTITY = ?, WEBUSER_ID = ?, DELIVERYVARIATIONS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBORDERLINE_ID = ?";
		LOAD = "select " + FIELDS + FROM + "where WOL.WEBORDERLINE_ID = ?";
		REMOVE = "delete from WEBORDERLINE where WEBORDERLINE_ID = ?";
		// Changes only quantity, web user and the audit columns, keyed by line id.
		UPDATE_QUANTITY = "update WEBORDERLINE set QUANTITY = ?, WEBUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBORDERLINE_ID = ?";
	}

	/**
	 * Ids of 0 or less are bound as NULL, matching the -1 that readLine and callers use for a
	 * missing reference.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Binds the ten columns after the line id, starting at start: create passes 2, while store
	 * passes 1 and binds the id at 11. Order, distribution point, product, size and finishing
	 * method must all be set.
	 */
	private void bindLine(PreparedStatement stmt, WebOrderLine line, long sysUserID, int start) throws SQLException {
		stmt.setLong(start, line.getWebOrder().getID());
		stmt.setLong(start + 1, line.getDistributionPoint().getID());
		stmt.setLong(start + 2, line.getProduct().getID());
		stmt.setLong(start + 3, line.getSizeDefinition().getID());
		stmt.setLong(start + 4, line.getFinishingMethod().getID());
		stmt.setInt(start + 5, line.getQuantity());
		setID(stmt, start + 6, line.getWebUser() != null ? line.getWebUser().getID() : -1);
		setID(stmt, start + 7, line.getDeliveryVariationID());
		stmt.setLong(start + 8, sysUserID);
		stmt.setTimestamp(start + 9, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WebOrderLine line, long sysUserID) throws Exception {
		// The new key comes from getTableNextID and is set on the line before the insert.
		long id = getTableNextID(conn, "WEBORDERLINE");
		line.setID(id);
		stmt.setLong(1, id);
		bindLine(stmt, line, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WebOrderLine line, long sysUserID) throws Exception {
		bindLine(stmt, line, sysUserID, 1);
		stmt.setLong(11, line.getID());
		// No updated row means the id does not exist; it is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Builds a fresh line from the row. Referenced objects carry only their ids, except the
	 * product, which also gets its code and description.
	 */
	private static WebOrderLine readLine(ResultSet rs) throws SQLException {
		WebOrderLine line = new WebOrderLine(rs.getLong(1));
		line.setWebOrder(new WebOrder(rs.getLong(2)));
		line.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
		Product product = new Product(rs.getLong(4));
		product.setCode(rs.getString(12));
		product.setDescription(rs.getString(13));
		line.setProduct(product);
		line.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
		line.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
		line.setQuantity(rs.getInt(7));
		long webUserID = rs.getLong(8);
		line.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		long dvID = rs.getLong(9);
		// wasNull refers to column 9, read just before. NULL becomes -1, which bindLine writes
		// back as NULL.
		line.setDeliveryVariationID(rs.wasNull() ? -1 : dvID);
		line.setSystemUserID(rs.getLong(10));
		line.setTimestamp(rs.getTimestamp(11));
		return line;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WebOrderLine line) throws Exception {
		ResultSet rs = null;
		try {
			// -1 for both language placeholders accepts a description in any language; the line id
			// is the third parameter.
			stmt.setLong(1, -1);
			stmt.setLong(2, -1);
			stmt.setLong(3, line.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Values are copied into the caller's object rather than replacing it, so others
			// holding that object see them. The id is not copied, since it is the key just
			// searched.
			WebOrderLine read = readLine(rs);
			line.setWebOrder(read.getWebOrder());
			line.setDistributionPoint(read.getDistributionPoint());
			line.setProduct(read.getProduct());
			line.setSizeDefinition(read.getSizeDefinition());
			line.setFinishingMethod(read.getFinishingMethod());
			line.setQuantity(read.getQuantity());
			line.setWebUser(read.getWebUser());
			line.setDeliveryVariationID(read.getDeliveryVariationID());
			line.setSystemUserID(read.getSystemUserID());
			line.setTimestamp(read.getTimestamp());
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Binds params by position with setObject, the two language values first, and reads each row
	 * with readLine. On error the handler runs, and if it returns, the lines read so far come
	 * back.
	 */
	private ArrayList<WebOrderLine> query(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<WebOrderLine> lines = new ArrayList<WebOrderLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(readLine(rs));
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
		return lines;
	}

	/**
	 * The lines of the distribution point in the web order, or (webOrderID -1) in the customer's
	 * web orders of the delivery date, with product code and description in the language.
	 */
	public ArrayList<WebOrderLine> getWebOrdersLinesForDistributionPoint(Transaction trans, long customerID, long distributionPointID,
			long webOrderID, Date deliveryDate, long languageID, long webUserID, boolean isCustomerDeliveryDate)
			throws ServerArchipelException {
		// With no positive order id, every order of the customer on that date is searched, so
		// lines from several orders can appear together.
		if (webOrderID > 0) {
			return query(trans, "select " + FIELDS + FROM + "where WOL.WEBORDER_ID = ? and WOL.DISTRIBUTIONPOINT_ID = ? order by P.CODE",
					languageID, languageID, webOrderID, distributionPointID);
		}
		return query(trans, "select " + FIELDS + FROM + "join WEBORDER WO on WO.WEBORDER_ID = WOL.WEBORDER_ID "
				+ "where WO.CUSTOMER_ID = ? and WO.DELIVERYDATE = ? and WOL.DISTRIBUTIONPOINT_ID = ? order by P.CODE",
				languageID, languageID, customerID, deliveryDate, distributionPointID);
	}

	/**
	 * Stores the quantities entered; a line that was only generated for display and never saved
	 * is created with its id.
	 */
	public void updateWebOrderQuantity(Transaction trans, ArrayList<WebOrderLine> lines) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One update statement serves every line; an insert is prepared only for a line that
			// is missing.
			stmt = trans.getConnection().prepareStatement(UPDATE_QUANTITY);
			for (WebOrderLine line : lines) {
				stmt.setInt(1, line.getQuantity());
				setID(stmt, 2, line.getWebUser() != null ? line.getWebUser().getID() : -1);
				stmt.setLong(3, trans.getSysUserID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, line.getID());
				// No updated row means the line is not stored yet. It is inserted with CREATE
				// under its own id, not a new key from getTableNextID.
				if (stmt.executeUpdate() == 0) {
					PreparedStatement insert = trans.getConnection().prepareStatement(CREATE);
					try {
						insert.setLong(1, line.getID());
						bindLine(insert, line, trans.getSysUserID(), 2);
						insert.execute();
					} finally {
						// The insert is closed even when binding or executing fails.
						insert.close();
					}
				}
			}
		} catch (Exception e) {
			// One try covers the whole loop, so a failure stops the remaining lines.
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
	}

	public ArrayList<WebOrderLine> getLinesForWebOrder(Transaction trans, long webOrderID) throws ServerArchipelException {
		// -1L twice accepts any language; lines are grouped by distribution point, then sorted by
		// product code.
		return query(trans, "select " + FIELDS + FROM + "where WOL.WEBORDER_ID = ? order by WOL.DISTRIBUTIONPOINT_ID, P.CODE", -1L, -1L,
				webOrderID);
	}

	@Override
	public ArrayList<WebOrderLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not offered for web order lines.
		throw new UnsupportedOperationException();
	}
}
