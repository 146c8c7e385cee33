/*
 * Reads COSTPRICELISTDETAIL rows in three ways: filtered by criteria, all lines of one price list,
 * or the single best-matching line for a product on a date. The list queries go through query,
 * which appends a fixed ordering and binds an optional price list ID before the criteria. Every
 * row becomes a CostPriceListDetail through readRow, whose referenced objects carry only IDs and
 * are null where the column is NULL.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCostPriceListDetail extends PersistenceDelegate<CostPriceListDetail> implements IPDCostPriceListDetail {

	private static final String FIELDS = "COSTPRICELISTDETAIL_ID, COSTPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
			+ "DEPRECIATIONPERCENTAGEPOOL, DEPRECIATIONPERCENTAGESTOCK, DEPRECIATIONSTARTWEEK, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * These SQL strings are instance finals built in the constructor from FIELDS.
	 */
	private final String SELECT;
	private final String EXISTS;
	private final String SELECT_FOR_ITEM;

	public PDCostPriceListDetail() {
		TABLENAME = "COSTPRICELISTDETAIL";
		TABLENAME_ID = "COSTPRICELISTDETAIL_ID";
		TABLE_FIELDS = FIELDS;
		SELECT = "select " + FIELDS + " from COSTPRICELISTDETAIL";
		EXISTS = "select count(*) from COSTPRICELISTDETAIL where COSTPRICELIST_ID = ?";
		// Size and finishing match either exactly or through a NULL wildcard, and the date must
		// fall within the optional start and end. The ordering puts exact matches before
		// wildcards, size before finishing, and the newest start first. For example, for size 3
		// and finishing 5, a row with (3, NULL) sorts ahead of one with (NULL, 5) because size is
		// compared first.
		SELECT_FOR_ITEM = SELECT + " where COSTPRICELIST_ID = ? and PRODUCT_ID = ? "
				+ "and (SIZEDEFINITION_ID = ? or SIZEDEFINITION_ID is null) and (FINISHINGMETHOD_ID = ? or FINISHINGMETHOD_ID is null) "
				+ "and (STARTDATE is null or STARTDATE <= ?) and (ENDDATE is null or ENDDATE >= ?) "
				+ "order by SIZEDEFINITION_ID nulls last, FINISHINGMETHOD_ID nulls last, STARTDATE desc nulls last";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("costPriceList")) {
			return "COSTPRICELIST_ID";
		} else if (property.equals("product")) {
			return "PRODUCT_ID";
		} else if (property.equals("sizeDefinition")) {
			return "SIZEDEFINITION_ID";
		} else if (property.equals("finishingMethod")) {
			return "FINISHINGMETHOD_ID";
		}
		return null;
	}

	@Override
	public ArrayList<CostPriceListDetail> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Callers use dynamicGetCollection or loadAll instead; this one always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList dynamicGetCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// -1 tells query not to bind a leading price list ID.
		return query(trans, SELECT + (sqlWhere != null ? " where " + sqlWhere : ""), -1, sqlWhere != null ? sc : null);
	}

	@Override
	public ArrayList loadAll(Transaction trans, long costPriceList_ID, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The price list ID fills placeholder 1, and any criteria follow from position 2.
		return query(trans, SELECT + " where COSTPRICELIST_ID = ?" + (sqlWhere != null ? " and " + sqlWhere : ""), costPriceList_ID,
				sqlWhere != null ? sc : null);
	}

	@Override
	public boolean existsCostPriceListDetail(Transaction trans, long priceListID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(EXISTS);
			stmt.setLong(1, priceListID);
			rs = stmt.executeQuery();
			// count(*) returns a single row, so this is true only when the list has at least one
			// detail.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return false;
	}

	@Override
	public CostPriceListDetail getCostPriceListDetail(Transaction trans, long costPriceListID, long productID, long sizeDefinitionID,
			long finishingMethodID, java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(SELECT_FOR_ITEM);
			stmt.setLong(1, costPriceListID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setDate(5, date);
			stmt.setDate(6, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the first row is used, which by the ordering is the most specific and the
				// latest match.
				return readRow(rs);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	private ArrayList<CostPriceListDetail> query(Transaction trans, String sql, long costPriceListID, SelectionCriteria sc)
			throws ServerArchipelException {
		ArrayList<CostPriceListDetail> list = new ArrayList<CostPriceListDetail>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The ordering is appended here, so SQL passed in must not already carry an order by
			// clause.
			stmt = trans.getConnection().prepareStatement(sql + " order by COSTPRICELIST_ID, PRODUCT_ID, COSTPRICELISTDETAIL_ID");
			int idx = 1;
			// idx is the next free placeholder; once the ID is bound, the criteria start at 2.
			if (costPriceListID >= 0) {
				stmt.setLong(idx++, costPriceListID);
			}
			if (sc != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return list;
	}

	private CostPriceListDetail readRow(ResultSet rs) throws SQLException {
		CostPriceListDetail cpd = new CostPriceListDetail(rs.getLong(1));
		cpd.setCostPriceList(new CostPriceList(rs.getLong(2)));
		// Each ID is checked with wasNull straight after being read, because getLong returns 0 for
		// NULL.
		long id = rs.getLong(3);
		cpd.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(4);
		cpd.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(5);
		cpd.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		// NULL percentages and week read as 0 through getDouble and getInt.
		cpd.setDepreciationPercentagePool(rs.getDouble(6));
		cpd.setDepreciationPercentageStock(rs.getDouble(7));
		cpd.setDepreciationStartWeek(rs.getInt(8));
		cpd.setSystemUserID(rs.getLong(9));
		cpd.setTimestamp(rs.getTimestamp(10));
		return cpd;
	}

	private static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}
}
