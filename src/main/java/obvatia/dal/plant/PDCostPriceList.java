/*
 * Reads COSTPRICELIST header rows and attaches their detail lines through a detail delegate.
 * loadInfo and getCollection both fill objects through readRow, so the column positions in FIELDS
 * apply to both. The constructor sets only the table names and LOAD.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.plant.CostPriceList;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCostPriceList extends PersistenceDelegate<CostPriceList> implements IPDCostPriceList {

	private static final String FIELDS = "COSTPRICELIST_ID, PRICETYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Detail delegate that loadDetails dereferences, so it has to be non-null by the time details
	 * are loaded.
	 */
	private IPDCostPriceListDetail pdCostPriceListDetail;

	public PDCostPriceList() {
		TABLENAME = "COSTPRICELIST";
		TABLENAME_ID = "COSTPRICELIST_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from COSTPRICELIST where COSTPRICELIST_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CostPriceList obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		}
	}

	@Override
	public void loadDetails(Transaction trans, CostPriceList obj) throws ServerArchipelException {
		loadDetails(trans, obj, false);
	}

	@Override
	public void loadDetails(Transaction trans, CostPriceList costPriceList, boolean p2) throws ServerArchipelException {
		// p2 is ignored; every detail row of the list is loaded, because the criteria passed on
		// are null, and the result replaces the list's details.
		costPriceList.setCostPriceListDetails(pdCostPriceListDetail.loadAll(trans, costPriceList.getID(), null));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// priceType matches in any letter case, while active must match exactly.
		if (property.equalsIgnoreCase("priceType")) {
			return "PRICETYPE";
		} else if (property.equals("active")) {
			return "ACTIVE";
		}
		return null;
	}

	@Override
	public ArrayList<CostPriceList> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CostPriceList> list = new ArrayList<CostPriceList>();
		String sqlWhere = getSQLWhere(sc);
		// For example, a filter "ACTIVE = ?" gives "select ... from COSTPRICELIST where ACTIVE = ?
		// order by COSTPRICELIST_ID".
		String sql = "select " + FIELDS + " from COSTPRICELIST" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by COSTPRICELIST_ID";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					CostPriceList cpl = new CostPriceList();
					readRow(rs, cpl);
					list.add(cpl);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	private void readRow(ResultSet rs, CostPriceList cpl) throws SQLException {
		cpl.setID(rs.getLong(1));
		cpl.setPriceType(rs.getInt(2));
		// ACTIVE holds text; only "Y" gives true, and any other value or NULL gives false.
		cpl.setActive("Y".equals(rs.getString(3)));
		cpl.setSystemUserID(rs.getLong(4));
		cpl.setTimestamp(rs.getTimestamp(5));
	}
}
