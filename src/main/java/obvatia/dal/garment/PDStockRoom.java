/*
 * Maps StockRoom to STOCKROOM and answers stockroom questions with single-value queries. create,
 * store, loadInfo and getCollection convert the FIXEDSTOCKROOM flag between the boolean and "Y" or
 * "N". isAlternativeSizeReservation, isBUServicingStockroom and getDefaultStockroomForPLPC all go
 * through queryString, which binds long parameters in order and returns the first column of the
 * first row as text or null. getDefaultStockroomForPLPC then loads the chosen stockroom in full.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoom;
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
public class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	/**
	 * For a product-list entry of the customer, takes the customer's ordering stockroom and falls
	 * back to the product's default stockroom when the customer has none.
	 */
	private static final String DEFAULT_FOR_PLPC = "select coalesce(c.ORDERINGSTOCKROOM_ID, p.DEFAULTSTOCKROOM_ID)"
			+ " from PRODUCTLISTPERCUSTOMER plpc, CUSTOMER c, PRODUCT p"
			+ " where plpc.CUSTOMER_ID = ? and plpc.PRODUCT_ID = ? and plpc.SIZEDEFINITION_ID = ? and plpc.FINISHINGMETHOD_ID = ?"
			+ " and c.CUSTOMER_ID = plpc.CUSTOMER_ID and p.PRODUCT_ID = plpc.PRODUCT_ID";
	/**
	 * Appended only when onlyActive is set. The entry counts from DATEACTIVE inclusive until
	 * DATEINACTIVE exclusive, and a null date leaves that side open.
	 */
	private static final String ONLY_ACTIVE = " and (plpc.DATEACTIVE is null or plpc.DATEACTIVE <= sysdate)"
			+ " and (plpc.DATEINACTIVE is null or plpc.DATEINACTIVE > sysdate)";

	public PDStockRoom() {
		TABLE_FIELDS = "STOCKROOM_ID,CODE,NAME,FIXEDSTOCKROOM,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into STOCKROOM (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKROOM where STOCKROOM_ID = ?";
		STORE = "update STOCKROOM set CODE = ?, NAME = ?, FIXEDSTOCKROOM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ?";
		REMOVE = "delete from STOCKROOM where STOCKROOM_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StockRoom obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "STOCKROOM");
		// The ID is put on the object before the insert executes.
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getName());
		// The flag is stored as "Y" or "N". loadInfo and getCollection treat only "Y" as true, so
		// null or any other value loads as false.
		stmt.setString(4, obj.isFixedStockroom() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StockRoom obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setString(2, obj.getName());
		stmt.setString(3, obj.isFixedStockroom() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		// Zero updated rows means there is no stockroom with that ID. This is raised as an
		// SQLException with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StockRoom obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setCode(rs.getString(2));
			obj.setName(rs.getString(3));
			obj.setFixedStockroom("Y".equals(rs.getString(4)));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<StockRoom> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<StockRoom> result = new ArrayList<StockRoom>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select STOCKROOM_ID, CODE, NAME, FIXEDSTOCKROOM, SYSTEMUSER_ID, TIMESTAMP from STOCKROOM";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Results are sorted by code. Criteria values are bound only when a WHERE clause was
			// built from them.
			stmt = trans.getConnection().prepareStatement(sql + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Rows are built here directly rather than through loadInfo, so these column
				// positions must stay in step with the select above.
				StockRoom sr = new StockRoom(rs.getLong(1));
				sr.setCode(rs.getString(2));
				sr.setName(rs.getString(3));
				sr.setFixedStockroom("Y".equals(rs.getString(4)));
				sr.setSystemUserID(rs.getLong(5));
				sr.setTimestamp(rs.getTimestamp(6));
				result.add(sr);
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
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Lists the property names usable in selection criteria. Any other name returns null.
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("name".equals(property)) {
			return "NAME";
		}
		return null;
	}

	@Override
	public boolean isAlternativeSizeReservation(Transaction trans, long productID) throws ServerArchipelException {
		// True only when the product's flag is "Y"; a missing product or a null flag gives false.
		return "Y".equals(queryString(trans, "select ALTERNATIVESIZERESERVATION from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public boolean isBUServicingStockroom(Transaction trans, long stockRoomID, long businessUnitID) throws ServerArchipelException {
		// True when a STOCKROOMSERVICINGBU row links the stockroom to the business unit. The
		// selected STOCKROOM_ID is only tested for presence.
		return queryString(trans, "select STOCKROOM_ID from STOCKROOMSERVICINGBU where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?",
				stockRoomID, businessUnitID) != null;
	}

	@Override
	public StockRoom getDefaultStockroomForPLPC(Transaction trans, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, long reasonCodeID, boolean onlyActive, long stockRoomID) throws ServerArchipelException {
		// An explicit stockroom ID above 0 wins and is loaded without looking at the product list.
		if (stockRoomID > 0) {
			StockRoom sr = new StockRoom(stockRoomID);
			load(trans, sr);
			return sr;
		}
		// The bind order (customer, product, size, finishing method) matches DEFAULT_FOR_PLPC. The
		// active-date clause adds no placeholders. No matching entry, or both stockrooms null,
		// gives null.
		String id = queryString(trans, DEFAULT_FOR_PLPC + (onlyActive ? ONLY_ACTIVE : ""), customerID, productID,
				sizeDefinitionID, finishingMethodID);
		if (id == null) {
			return null;
		}
		// The coalesced ID comes back as text from queryString and is parsed into a long before
		// loading.
		StockRoom sr = new StockRoom(Long.parseLong(id));
		load(trans, sr);
		return sr;
	}

	/**
	 * Parameters go to positions 1 to n in the order given. The method returns the text of the
	 * first column of the first row, or null when there is no row or the value is SQL null. On an
	 * exception the error goes to ExceptionHandlerServer.handle, and null is returned if handle
	 * returns.
	 */
	private static String queryString(Transaction trans, String sql, long... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
}
