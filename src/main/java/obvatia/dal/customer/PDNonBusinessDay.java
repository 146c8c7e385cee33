/*
 * Both public methods run one shared loop over NONBUSINESSDAY, differing only in whether rows are
 * matched by stock room or by business unit. The loop keeps widening the date window by the
 * non-business days it finds until the count stops growing. It returns just that count of extra
 * days, not a date.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.stereotype.Repository;

/**
 * Non-business days of a stock room or a processing business unit: a period of a number of days
 * from a date is lengthened by every non-business day that falls in it.
 */
@Repository
public class PDNonBusinessDay implements IPDNonBusinessDay {

	/**
	 * Each query counts the non-business dates after fromDate, with the start date excluded and
	 * the end date included.
	 */
	private final String COUNT_FOR_STOCKROOM;

	private final String COUNT_FOR_BUSINESSUNIT;

	public PDNonBusinessDay() {
		COUNT_FOR_STOCKROOM = "select count(*) from NONBUSINESSDAY where stockroom_id = ? and nonbusinessdate > ? and nonbusinessdate <= ? ";
		COUNT_FOR_BUSINESSUNIT = "select count(*) from NONBUSINESSDAY where businessunit_id = ? and nonbusinessdate > ? and nonbusinessdate <= ? ";
	}

	@Override
	public int addNonBusinessDaysForStockroom(Transaction trans, int days, long stockRoomID, Date fromDate) throws ServerArchipelException {
		return addNonBusinessDays(trans, COUNT_FOR_STOCKROOM, days, stockRoomID, fromDate);
	}

	@Override
	public int addNonBusinessDaysForProcessingBU(Transaction trans, int days, long businessUnitID, Date fromDate) throws ServerArchipelException {
		return addNonBusinessDays(trans, COUNT_FOR_BUSINESSUNIT, days, businessUnitID, fromDate);
	}

	/**
	 * Example with days = 5: the window (D, D+5] holds 2 dates, so added becomes 2. The window (D,
	 * D+7] holds 3, so added becomes 3. The window (D, D+8] still holds 3, which equals added, so
	 * 3 is returned. If the first count is 0, it returns 0 at once.
	 */
	private int addNonBusinessDays(Transaction trans, String sql, int days, long ownerID, Date fromDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int added = 0;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			while (true) {
				stmt.setLong(1, ownerID);
				stmt.setDate(2, new java.sql.Date(fromDate.getTime()));
				stmt.setDate(3, ABSUtil.getDatePlusDays(fromDate, days + added));
				rs = stmt.executeQuery();
				// An empty result counts as 0.
				int found = rs.next() ? rs.getInt(1) : 0;
				// The result set is closed on every pass before the same prepared statement is
				// executed again.
				rs.close();
				rs = null;
				if (found == added) {
					return added;
				}
				added = found;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		// This is reached only after an exception was passed to handle and handle returned; it
		// gives the count reached so far.
		return added;
	}
}
