/*
 * Runs the daily contract jobs for one plant and moves contracts to a replacement contact person.
 * Both jobs reach the plant's contracts through each customer's default business unit. They keep
 * the selecting result set open while a second prepared statement updates each row, and they stamp
 * the transaction's system user and the current time. The price job raises a price at most once
 * per anniversary of the start date and records that anniversary in LASTPRICEUPDATE; the extension
 * job pushes the end date forward by EXTENSIONMONTHS.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Contracts of the customers (CONTRACT): the contact person, the term with its automatic extension,
 * and the contract price with its yearly increase at the anniversary of the start date.
 */
@Repository
public class PDContract extends PersistenceDelegate<PersistentObject> implements IPDContract {

	private final String CONTRACTS_FOR_PRICE_UPDATE;
	private final String UPDATE_PRICE;
	private final String CONTRACTS_TO_EXTEND;
	private final String UPDATE_ENDDATE;
	private final String UPDATE_CONTACT_PERSON;

	public PDContract() {
		super();
		// Running contracts are those started on or before today, with no end or an end not before
		// today, and with a non-zero increase percentage. Today is bound to both date parameters.
		CONTRACTS_FOR_PRICE_UPDATE = "select c.CONTRACT_ID, c.STARTDATE, c.PRICE, c.PRICEINCREASEPERCENTAGE, c.LASTPRICEUPDATE "
				+ "from CONTRACT c, CUSTOMER cu, BUSINESSUNIT bu where cu.CUSTOMER_ID = c.CUSTOMER_ID "
				+ "and bu.BUSINESSUNIT_ID = cu.DEFAULTBUSINESSUNIT_ID and bu.PLANT_ID = ? "
				+ "and c.STARTDATE <= ? and (c.ENDDATE is null or c.ENDDATE >= ?) and c.PRICEINCREASEPERCENTAGE <> 0";
		UPDATE_PRICE = "update CONTRACT set PRICE = ?, LASTPRICEUPDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ?";
		// Only contracts with positive extension months and an end date on or before today
		// qualify. A contract without an end date never matches, because a comparison with NULL is
		// never true.
		CONTRACTS_TO_EXTEND = "select c.CONTRACT_ID, c.ENDDATE, c.EXTENSIONMONTHS "
				+ "from CONTRACT c, CUSTOMER cu, BUSINESSUNIT bu where cu.CUSTOMER_ID = c.CUSTOMER_ID "
				+ "and bu.BUSINESSUNIT_ID = cu.DEFAULTBUSINESSUNIT_ID and bu.PLANT_ID = ? "
				+ "and c.AUTOMATICEXTENSION = 'Y' and c.EXTENSIONMONTHS > 0 and c.ENDDATE <= ?";
		UPDATE_ENDDATE = "update CONTRACT set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ?";
		// Matches on the old contact person, so one statement moves every contract of that person.
		UPDATE_CONTACT_PERSON = "update CONTRACT set CONTACTPERSON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSON_ID = ?";
	}

	/**
	 * Raises the price of every running contract of the plant's customers by its increase
	 * percentage once a year, at the anniversary of its start date.
	 */
	@Override
	public void updateContractPrices(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		try {
			Date today = ABSUtil.getTruncSysdate();
			stmt = trans.getConnection().prepareStatement(CONTRACTS_FOR_PRICE_UPDATE);
			stmt.setLong(1, plantprocess.getPlant().getID());
			stmt.setDate(2, today);
			stmt.setDate(3, today);
			rs = stmt.executeQuery();
			update = trans.getConnection().prepareStatement(UPDATE_PRICE);
			while (rs.next()) {
				Date anniversary = lastAnniversary(rs.getDate(2), today);
				Date lastPriceUpdate = rs.getDate(5);
				// Skips contracts still in their first year, and those whose last price update is
				// on or after the latest anniversary. This is why a second run on the same day, or
				// later in the same contract year, does not raise a price again. Only one increase
				// is applied even if several anniversaries passed since the last update.
				if (anniversary == null || (lastPriceUpdate != null && !lastPriceUpdate.before(anniversary))) {
					continue;
				}
				// New price = price × (100 + percentage) / 100, passed to ABSUtil.round with 2.
				// For example, 200 with 3.5 gives 207.0; a negative percentage lowers the price.
				update.setDouble(1, ABSUtil.round(rs.getDouble(3) * (100 + rs.getDouble(4)) / 100, 2));
				// Storing the anniversary rather than today keeps the next year's check tied to
				// the start date.
				update.setDate(2, anniversary);
				update.setLong(3, trans.getSysUserID());
				update.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				update.setLong(5, rs.getLong(1));
				update.executeUpdate();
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
				if (update != null) {
					update.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/** The latest anniversary of the start date on or before the day, null within the first year. */
	private static Date lastAnniversary(Date startDate, Date day) {
		// Moves the start date into today's year and steps back one year if that lies after today.
		// With a start in March four years ago, today in June gives this year's March date and
		// today in February gives last year's. A start within the last twelve months ends at or
		// before the start itself, which yields null. Calendar is lenient, so a start on 29
		// February lands on 1 March in other years.
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		Calendar anniversary = (Calendar) start.clone();
		Calendar today = Calendar.getInstance();
		today.setTime(day);
		anniversary.set(Calendar.YEAR, today.get(Calendar.YEAR));
		if (anniversary.after(today)) {
			anniversary.add(Calendar.YEAR, -1);
		}
		return anniversary.after(start) ? new Date(anniversary.getTimeInMillis()) : null;
	}

	/**
	 * Extends every contract of the plant's customers that ends today or earlier and is to be
	 * extended automatically by its extension period.
	 */
	@Override
	public void automaticExtendContracts(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		try {
			Date today = ABSUtil.getTruncSysdate();
			stmt = trans.getConnection().prepareStatement(CONTRACTS_TO_EXTEND);
			stmt.setLong(1, plantprocess.getPlant().getID());
			stmt.setDate(2, today);
			rs = stmt.executeQuery();
			update = trans.getConnection().prepareStatement(UPDATE_ENDDATE);
			while (rs.next()) {
				Calendar endDate = Calendar.getInstance();
				// ENDDATE cannot be null here, because the query requires it to be on or before
				// today.
				endDate.setTime(rs.getDate(2));
				// Adding months clamps the day to the length of the target month, so a 31st plus
				// one month into a 30-day month gives the 30th. An end date more than
				// EXTENSIONMONTHS in the past still lies on or before today afterwards, and the
				// next run extends it again.
				endDate.add(Calendar.MONTH, rs.getInt(3));
				update.setDate(1, new Date(endDate.getTimeInMillis()));
				update.setLong(2, trans.getSysUserID());
				update.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				update.setLong(4, rs.getLong(1));
				update.executeUpdate();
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
				if (update != null) {
					update.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public void updateContractForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// When no contract holds the old contact person, no row changes and no error is
			// raised.
			stmt = trans.getConnection().prepareStatement(UPDATE_CONTACT_PERSON);
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, oldContactPersonID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public ArrayList<PersistentObject> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
