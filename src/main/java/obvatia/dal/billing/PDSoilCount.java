/*
 * Creates soil count headers and, for a route control, builds the lines of products to be counted
 * at each distribution point. create stamps a header with the business unit of the current
 * session, and loadInfo reads a header back by ID. getSoilCountID finds an existing header for a
 * point and date. getLinesToCountForRouteControl returns lines that are not stored, grouped under
 * one new SoilCount per distribution point; that SoilCount has no ID and is not stored either.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the soil counts (SOILCOUNT): one per distribution point and count date, processed by
 * the business unit of the session that creates it. Its lines are in PDSoilCountLine.
 */
@Repository
public class PDSoilCount extends PersistenceDelegate<SoilCount> implements IPDSoilCount {

	private final String SOILCOUNT_OF_DAY;
	private final String LINES_TO_COUNT;

	public PDSoilCount() {
		TABLE_FIELDS = "SOILCOUNT_ID,COUNTDATE,DISTRIBUTIONPOINT_LINK_ID,PROCESSBUSINESSUNIT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SOILCOUNT (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from SOILCOUNT where SOILCOUNT_ID = ?";
		REMOVE = "delete from SOILCOUNT where SOILCOUNT_ID = ?";
		// Ordered by ID so that, when several counts exist for the same point and date, the lowest
		// ID is the one returned.
		SOILCOUNT_OF_DAY = "select SOILCOUNT_ID from SOILCOUNT where DISTRIBUTIONPOINT_LINK_ID = ? and COUNTDATE = ? order by SOILCOUNT_ID";
		// Pairs each active distribution point of the departments of a customer visited by the
		// route control with each product, size and finishing method on that customer's product
		// list that is active on the count date. A stop ID of -1 takes every stop of the route
		// control; any other value limits the query to that stop. With flag 'N' every active list
		// entry counts; with 'Y' only straight even exchange entries whose SOILCOUNTMETHOD is not
		// 3 count. The grouping in getLinesToCountForRouteControl depends on this ordering by
		// distribution point first.
		LINES_TO_COUNT = "select distinct DP.DISTRIBUTIONPOINT_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID "
				+ "from STOP S, DEPARTMENT D, DISTRIBUTIONPOINT DP, PRODUCTLISTPERCUSTOMER PLPC "
				+ "where S.ROUTECONTROL_ID = ? and (? = -1 or S.STOP_ID = ?) and D.CUSTOMER_ID = S.CUSTOMER_LINK_ID "
				+ "and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and DP.ACTIVE = 'Y' and PLPC.CUSTOMER_ID = S.CUSTOMER_LINK_ID "
				+ "and PLPC.DATEACTIVE <= ? and PLPC.DATEINACTIVE >= ? "
				+ "and (? = 'N' or (PLPC.STRAIGHTEVENEXCHANGE = 'Y' and PLPC.SOILCOUNTMETHOD <> 3)) "
				+ "order by DP.DISTRIBUTIONPOINT_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SoilCount obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "SOILCOUNT");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setDate(2, obj.getCountDate());
		stmt.setLong(3, obj.getDistributionPoint().getID());
		// Without a session or a current business unit, PROCESSBUSINESSUNIT_ID is written as NULL
		// and the insert still goes ahead.
		if (getSession() != null && getSession().getCurrentBusinessUnit() != null) {
			stmt.setLong(4, getSession().getCurrentBusinessUnit().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
		stmt.execute();
		// ID, user and timestamp are copied onto the object only after the insert succeeds. The
		// same now value goes to the row and to the object, so the two match.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SoilCount obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 4 (PROCESSBUSINESSUNIT_ID) is not read back onto the object. The distribution
			// point comes back as a shell that holds only its ID.
			obj.setCountDate(rs.getDate(2));
			obj.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			// Only the result set is closed here; the statement that was passed in stays open for
			// its owner.
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<SoilCount> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getSoilCountID(Transaction trans, long distributionPointID, Date countDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(SOILCOUNT_OF_DAY);
			stmt.setLong(1, distributionPointID);
			stmt.setDate(2, countDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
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
		// -1 means no count exists for the point and date. It is also returned if handle returns
		// after an error.
		return -1;
	}

	@Override
	public ArrayList<SoilCountLine> getLinesToCountForRouteControl(Transaction trans, long routeControlID, long stopID, Date countDate,
			boolean straightEvenExchange) throws ServerArchipelException {
		ArrayList<SoilCountLine> lines = new ArrayList<SoilCountLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LINES_TO_COUNT);
			stmt.setLong(1, routeControlID);
			// The stop ID is bound twice, once for the -1 test and once for the STOP_ID match. The
			// count date also fills two parameters, so a list entry counts when DATEACTIVE <= date
			// <= DATEINACTIVE.
			stmt.setLong(2, stopID);
			stmt.setLong(3, stopID);
			stmt.setDate(4, countDate);
			stmt.setDate(5, countDate);
			stmt.setString(6, straightEvenExchange ? "Y" : "N");
			rs = stmt.executeQuery();
			SoilCount soilCount = null;
			while (rs.next()) {
				long distributionPointID = rs.getLong(1);
				// Consecutive rows with the same distribution point share one SoilCount, and a new
				// one starts when the ID changes. Example: rows for points 5, 5, 7 give two
				// SoilCount objects, the first shared by two lines. Without the query's ordering,
				// a point that reappeared later would get a second SoilCount.
				if (soilCount == null || soilCount.getDistributionPoint().getID() != distributionPointID) {
					soilCount = new SoilCount();
					soilCount.setDistributionPoint(new DistributionPoint(distributionPointID));
					soilCount.setCountDate(countDate);
				}
				SoilCountLine line = new SoilCountLine();
				line.setSoilCount(soilCount);
				line.setProduct(new Product(rs.getLong(2)));
				line.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				line.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				// Each line returned carries -999 in all three counts; no count values are read
				// from the database here.
				line.setCountConverted(-999);
				line.setCountKeyPad(-999);
				line.setCountLightFrame(-999);
				lines.add(line);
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
}
