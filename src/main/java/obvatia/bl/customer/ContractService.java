/*
 * Works out delivery dates and standard delivery amounts for customers.
 * getNextDeliveryDateWithRouteStop asks DeliverySchemeProcedures for the customer's next route
 * stop and counts forward from the given date to that route's driving day.
 * averageCalculationStandardDeliveries runs as a plant process. It reads the plant's active
 * standard delivery lines with JDBC on the transaction's connection, averages each line's packing
 * note deliveries over recent weeks and writes the rounded result back.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.stereotype.Service;

/**
 * Contract side of the customer: standard deliveries and the delivery dates that follow from the customer's route
 * stops.
 */
@Service
public class ContractService extends GenericService {

	/**
	 * Number of weeks averaged when the process has no parameter.
	 */
	private static final int DEFAULT_AVERAGE_WEEKS = 4;

	/**
	 * The first date on or after date (after date when excludeDate) on which the customer's next route stop is driven,
	 * for the delivery point (-1 any).
	 */
	public Date getNextDeliveryDateWithRouteStop(Transaction trans, Date date, long customerID, long routeID,
			int deliveryType, boolean excludeDate, long deliveryPointID) throws ServerArchipelException {
		RouteStop routeStop = new DeliverySchemeProcedures().getNextRouteStopForCustomer(trans, date, customerID, routeID,
				deliveryType, excludeDate, deliveryPointID);
		// Any of these three nulls leaves no driving day to use, and all of them lead to the same
		// exception naming the customer ID.
		if (routeStop == null || routeStop.getRoute() == null || routeStop.getRoute().getDrivingDay() == null) {
			throw new ServerArchipelException(getResourceBundle().getString("msgNoRouteStopForCustomer") + " " + customerID);
		}
		// The driving day's ID is used as a day-of-week number in the same numbering that
		// ABSUtil.getABSDayOfWeek returns.
		int drivingDay = (int) routeStop.getRoute().getDrivingDay().getID();
		// Days from date forward to the driving day. The +7 keeps the left operand non-negative,
		// since Java's % keeps its sign. Example: driving day 2 and a date on day 5 give (2 - 5 +
		// 7) % 7 = 4, so four days later.
		int offset = (drivingDay - ABSUtil.getABSDayOfWeek(date) + 7) % 7;
		// An offset of 0 means the date itself is a driving day; with excludeDate the driving day
		// of the following week is taken instead.
		if (offset == 0 && excludeDate) {
			offset = 7;
		}
		return ABSUtil.getDatePlusDays(date, offset);
	}

	/**
	 * Scheduled process: sets the standard amount of every standard delivery line of the plant active today to the
	 * average amount delivered per packing note for its distribution point product over the last weeks (the process
	 * parameter, else 4 weeks).
	 */
	public void averageCalculationStandardDeliveries(Transaction trans, PlantProcess plantProcess)
			throws ServerArchipelException {
		int weeks = DEFAULT_AVERAGE_WEEKS;
		// A null or blank parameter keeps the default; otherwise the trimmed text must be an
		// integer, so " 6 " gives 6 weeks.
		if (plantProcess.getParameters() != null && plantProcess.getParameters().trim().length() > 0) {
			try {
				weeks = Integer.parseInt(plantProcess.getParameters().trim());
			} catch (NumberFormatException e) {
				// Thrown before the try block below, so it reaches the caller directly and not
				// through ExceptionHandlerServer.
				throw new ServerArchipelException(getResourceBundle().getString("msgInvalidProcessParameter") + " "
						+ plantProcess.getParameters());
			}
		}
		Date today = new Date(System.currentTimeMillis());
		// Start of the averaging window; with 4 weeks it is 28 days before today. A parameter of 0
		// makes from equal today, so the window is empty and no line is updated.
		Date from = ABSUtil.getDatePlusDays(today, -7 * weeks);
		// Each entry holds the standard delivery line ID, distribution point, product, size
		// definition and finishing method, in that order.
		ArrayList<long[]> lines = new ArrayList<long[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selects the lines of customers whose default business unit belongs to the plant and
			// that are active today. DATEACTIVE must be on or before today and DATEINACTIVE null
			// or after today, so a line ending today is left out.
			stmt = trans.getConnection().prepareStatement(
					"SELECT SDL.STANDARDDELIVERYLINE_ID, PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, "
							+ "PLPD.FINISHINGMETHOD_ID "
							+ "FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, "
							+ "CUSTOMER C, BUSINESSUNIT BU "
							+ "WHERE SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "
							+ "AND PLPD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
							+ "AND DEP.CUSTOMER_ID = C.CUSTOMER_ID AND C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
							+ "AND BU.PLANT_ID = ? AND SDL.DATEACTIVE <= ? AND (SDL.DATEINACTIVE IS NULL OR SDL.DATEINACTIVE > ?)");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, today);
			stmt.setDate(3, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5) });
			}
			// All lines are read into memory and this statement is closed before the per-line
			// statements open. Nulling rs and stmt stops the outer finally from closing them a
			// second time.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;

			// Counts distinct packing notes and sums the delivered amounts for one distribution
			// point product in the window, from inclusive to today exclusive. COALESCE turns a sum
			// over no rows into 0.
			PreparedStatement stmtAvg = trans.getConnection().prepareStatement(
					"SELECT COUNT(DISTINCT PN.PACKINGNOTE_ID), COALESCE(SUM(PNL.DELIVEREDAMOUNT), 0) "
							+ "FROM PACKINGNOTE PN, PACKINGNOTELINE PNL WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
							+ "AND PN.DISTRIBUTIONPOINT_ID = ? AND PNL.PRODUCT_ID = ? AND PNL.SIZEDEFINITION_ID = ? "
							+ "AND PNL.FINISHINGMETHOD_ID = ? AND PN.DELIVERYDATE >= ? AND PN.DELIVERYDATE < ?");
			// Besides the amount, each update stamps the transaction's system user and the current
			// time on the line.
			PreparedStatement stmtUpd = trans.getConnection().prepareStatement(
					"UPDATE STANDARDDELIVERYLINE SET STANDARDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
							+ "WHERE STANDARDDELIVERYLINE_ID = ?");
			try {
				for (long[] line : lines) {
					stmtAvg.setLong(1, line[1]);
					stmtAvg.setLong(2, line[2]);
					stmtAvg.setLong(3, line[3]);
					stmtAvg.setLong(4, line[4]);
					stmtAvg.setDate(5, from);
					stmtAvg.setDate(6, today);
					rs = stmtAvg.executeQuery();
					long notes = 0;
					double delivered = 0;
					if (rs.next()) {
						notes = rs.getLong(1);
						delivered = rs.getDouble(2);
					}
					// Closed and nulled per line, so that if a later step throws, the outer
					// finally does not close this result set again.
					rs.close();
					rs = null;
					// With no packing notes in the window, the line keeps its current standard
					// amount, and the division below never divides by zero.
					if (notes == 0) {
						continue;
					}
					// Average per packing note, rounded half up: 250 delivered over 3 notes is
					// 83.33, stored as 83.
					stmtUpd.setLong(1, Math.round(delivered / notes));
					stmtUpd.setLong(2, trans.getSysUserID());
					stmtUpd.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
					stmtUpd.setLong(4, line[0]);
					stmtUpd.executeUpdate();
				}
			} finally {
				// Closed here whatever happens in the loop, since the outer finally only handles
				// stmt and rs.
				stmtAvg.close();
				stmtUpd.close();
			}
			// Logs the number of lines read, not the number updated; lines without packing notes
			// are counted here but skipped above.
			if (logger.isInfoEnabled()) {
				logger.info("average calculation of standard deliveries: " + lines.size() + " lines, plant "
						+ plantProcess.getPlant().getID() + ", " + weeks + " weeks");
			}
		} catch (Exception e) {
			// Any failure in the JDBC work, including an SQLException, is passed to
			// ExceptionHandlerServer.handle; this method does not rethrow it.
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
	}
}
