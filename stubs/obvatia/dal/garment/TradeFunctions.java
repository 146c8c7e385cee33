/*
 * Stand-in for the PL/SQL package PACK_TRADE, whose functions give the figures of a sales order (a work
 * order sold to the customer). H2 calls these through the aliases in dbstubs/trade_functions.sql. They
 * compute from the order's own rows: the open quantity of a line is ordered less cancelled.
 */
package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class TradeFunctions {

	private static final String OPEN = "(WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED)";

	private TradeFunctions() {
	}

	private static double sum(Connection conn, String sql, long workOrderID) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			stmt.setLong(1, workOrderID);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getDouble(1) : 0;
			}
		}
	}

	/** The weight of the open quantities of the order's lines, by the products' theoretical weight. */
	public static double getSalesOrderTheoreticalWeight(Connection conn, long workOrderID) throws SQLException {
		return sum(conn, "select sum(" + OPEN + " * nvl(P.THEORETICALWEIGHT, 0)) from WORKORDERLINE WOL, PRODUCT P"
				+ " where WOL.WORKORDER_ID = ? and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID", workOrderID);
	}

	/** The transport costs the order carries. */
	public static double getSalesOrderTransportCosts(Connection conn, long workOrderID, long plantID) throws SQLException {
		return sum(conn, "select nvl(TRANSPORTCOSTS, 0) from WORKORDER where WORKORDER_ID = ?", workOrderID);
	}

	/** The order's transport costs per unit of the given weight; 0 without weight. */
	public static double getDeliveryTermUnitPrice(Connection conn, long workOrderID, double weight, Date date) throws SQLException {
		if (weight <= 0) {
			return 0;
		}
		return getSalesOrderTransportCosts(conn, workOrderID, 0) / weight;
	}

	/** The sales amount of the open quantities of the order's lines. */
	public static double getSalesOrderLinesTotalAmount(Connection conn, long workOrderID) throws SQLException {
		return sum(conn, "select sum(" + OPEN + " * nvl(WOL.SALESPRICE, 0)) from WORKORDERLINE WOL where WOL.WORKORDER_ID = ?", workOrderID);
	}

	/** The discount on the sales amount of the order's lines, by each line's discount percentage. */
	public static double getSalesOrdLinesTotalDisc(Connection conn, long workOrderID) throws SQLException {
		return sum(conn, "select sum(" + OPEN + " * nvl(WOL.SALESPRICE, 0) * nvl(WOL.DISCOUNTPERCENTAGE, 0) / 100) from WORKORDERLINE WOL"
				+ " where WOL.WORKORDER_ID = ?", workOrderID);
	}

	/** The sales amount of the emblems requested on the order's lines. */
	public static double getSalesOrderLinesEmblTotalAmt(Connection conn, long workOrderID) throws SQLException {
		return sum(conn, "select sum(E.QTYREQUESTED * nvl(E.SALESPRICE, 0)) from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL"
				+ " where WOL.WORKORDER_ID = ? and E.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID", workOrderID);
	}

	/** The discount on the emblems of the order's lines, by the discount percentage of their line. */
	public static double getSalesOrdLinesEmbTotDisc(Connection conn, long workOrderID, long plantID) throws SQLException {
		return sum(conn, "select sum(E.QTYREQUESTED * nvl(E.SALESPRICE, 0) * nvl(WOL.DISCOUNTPERCENTAGE, 0) / 100)"
				+ " from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL where WOL.WORKORDER_ID = ? and E.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID",
				workOrderID);
	}
}
