/*
 * Finds which business units handle a customer's work by reading its CUSTOMERACTIVITIES rows, and
 * lists the activities a business unit invoices for a customer. Every business-unit lookup goes
 * through businessUnits, which runs one of two queries, optionally narrowed to a process business
 * unit, and returns the three unit ids of the lowest-id matching row. businessUnit and
 * businessUnitID then pick one of those ids and return it as an object or as a raw id. The
 * activity listing builds its query from optional date and frequency filters.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The activities of a customer with the business units that process, internally process and invoice
 * them. A product belongs to the activity of its product group; a residential (PWB) item without a
 * product takes the customer's first activity.
 */
@Repository
public class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> implements IPDCustomerActivities {

	/**
	 * Joins product to product group to activity, so a product matches the activity row of its
	 * group; the parameters are customer, then product.
	 */
	private final String BU_FOR_PRODUCT;

	/**
	 * There is no activity condition, so every activity row of the customer matches and the lowest
	 * id wins.
	 */
	private final String BU_FOR_PWB;

	/**
	 * The parameters are customer, then invoicing business unit; optional filters follow.
	 */
	private final String ACTIVITIES_INVOICED_BY_BU;

	/**
	 * Every fragment ends in a space, so the conditions and the order by appended later join into
	 * valid SQL.
	 */
	public PDCustomerActivities() {
		super();
		BU_FOR_PRODUCT = "select ca.processbusinessunit_id, ca.internalprocessingbu_id, ca.invoicebusinessunit_id "
				+ "from CUSTOMERACTIVITIES ca, PRODUCT p, PRODUCTGROUP pg "
				+ "where ca.customer_id = ? and p.product_id = ? and pg.productgroup_id = p.productgroup_id and ca.activity_id = pg.activity_id ";
		BU_FOR_PWB = "select ca.processbusinessunit_id, ca.internalprocessingbu_id, ca.invoicebusinessunit_id "
				+ "from CUSTOMERACTIVITIES ca where ca.customer_id = ? ";
		ACTIVITIES_INVOICED_BY_BU = "select ca.CUSTOMERACTIVITIES_id, ca.activity_id, ca.cutoffdate, ca.includenotactivityrelcharges, "
				+ "ca.systemuser_id, ca.timestamp from CUSTOMERACTIVITIES ca where ca.customer_id = ? and ca.invoicebusinessunit_id = ? ";
	}

	/**
	 * The business unit ids (process, internal processing, invoice) of the first matching activity,
	 * or null when the customer has none.
	 */
	private long[] businessUnits(Transaction trans, String sql, long customerID, long productID, String extraWhere, long extraValue)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// extraWhere must begin with "and" and end with a space, because the order by follows
			// it directly.
			stmt = trans.getConnection().prepareStatement(sql + (extraWhere == null ? "" : extraWhere) + "order by ca.CUSTOMERACTIVITIES_id");
			int idx = 1;
			stmt.setLong(idx++, customerID);
			// A negative productID means the query has no product placeholder, as with BU_FOR_PWB.
			// Placeholders are bound customer, product, extra, in the order they appear in the
			// SQL.
			if (productID >= 0) {
				stmt.setLong(idx++, productID);
			}
			if (extraWhere != null) {
				stmt.setLong(idx++, extraValue);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// Columns 1 to 3 are the process, internal processing and invoice units, and a NULL
			// becomes -1: NULL, 7, NULL gives [-1, 7, -1].
			long[] ids = new long[3];
			for (int i = 0; i < 3; i++) {
				ids[i] = rs.getLong(i + 1);
				if (rs.wasNull()) {
					ids[i] = -1;
				}
			}
			return ids;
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
		// This is reached only when the handler returns after a failure.
		return null;
	}

	/**
	 * No row, or a unit id of 0 or less, gives null: for [-1, 7, -1], index 1 gives business unit
	 * 7 and index 0 gives null.
	 */
	private static BusinessUnit businessUnit(long[] ids, int index) {
		return ids == null || ids[index] <= 0 ? null : new BusinessUnit(ids[index]);
	}

	/**
	 * Passes the stored id through, so -1 means either no row or a NULL column.
	 */
	private static long businessUnitID(long[] ids, int index) {
		return ids == null ? -1 : ids[index];
	}

	@Override
	public BusinessUnit getInternalProcessBUForPWBProduct(Transaction trans, long customerID) throws ServerArchipelException {
		return businessUnit(businessUnits(trans, BU_FOR_PWB, customerID, -1, null, 0), 1);
	}

	@Override
	public long getProcessBUForPWBProduct(Transaction trans, long customerID) throws ServerArchipelException {
		return businessUnitID(businessUnits(trans, BU_FOR_PWB, customerID, -1, null, 0), 0);
	}

	@Override
	public BusinessUnit getInternalBUForProduct(Transaction trans, long customerID, long productID) throws ServerArchipelException {
		return businessUnit(businessUnits(trans, BU_FOR_PRODUCT, customerID, productID, null, 0), 1);
	}

	@Override
	public BusinessUnit getInternalBUForProduct(Transaction trans, long customerID, long productID, long processBusinessUnitID)
			throws ServerArchipelException {
		// A process unit of 0 or less drops the extra filter and falls back to the unfiltered
		// lookup.
		if (processBusinessUnitID <= 0) {
			return getInternalBUForProduct(trans, customerID, productID);
		}
		return businessUnit(businessUnits(trans, BU_FOR_PRODUCT, customerID, productID, "and ca.processbusinessunit_id = ? ",
				processBusinessUnitID), 1);
	}

	@Override
	public long getProcessBUForProduct(Transaction trans, long customerID, long productID) throws ServerArchipelException {
		return businessUnitID(businessUnits(trans, BU_FOR_PRODUCT, customerID, productID, null, 0), 0);
	}

	@Override
	public long getInvoiceBUForCustProduct(Transaction trans, long customerID, long productID, long processBusinessUnitID)
			throws ServerArchipelException {
		return businessUnitID(businessUnits(trans, BU_FOR_PRODUCT, customerID, productID, "and ca.processbusinessunit_id = ? ",
				processBusinessUnitID), 2);
	}

	@Override
	public long getInvoiceBUForProduct(Transaction trans, long customerID, long productID) throws ServerArchipelException {
		return businessUnitID(businessUnits(trans, BU_FOR_PRODUCT, customerID, productID, null, 0), 2);
	}

	@Override
	public long getInvoicedBUForPrintQueueResidentialLabels(Transaction trans, long customerID, long currentBusinessUnitID)
			throws ServerArchipelException {
		// Uses the residential query narrowed to the current process unit and returns its invoice
		// unit.
		return businessUnitID(businessUnits(trans, BU_FOR_PWB, customerID, -1, "and ca.processbusinessunit_id = ? ", currentBusinessUnitID), 2);
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(Transaction trans, long customerID, long businessUnitID) throws ServerArchipelException {
		// null and -1 switch off the date and frequency filters.
		return getAllActivitiesInvoicedByBU(trans, customerID, businessUnitID, null, -1, -1);
	}

	/**
	 * With a date, only the activities not invoiced till that date; with an invoice frequency, only
	 * the activities invoiced at that frequency.
	 */
	@Override
	public ArrayList getAllActivitiesInvoicedByBU(Transaction trans, long customerID, long businessUnitID, Date invoicedTill,
			int activityType, long invoiceFrequencyID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = ACTIVITIES_INVOICED_BY_BU;
			// A NULL cutoff date counts as never invoiced. The comparison is strict, so an
			// activity cut off exactly on invoicedTill is left out.
			if (invoicedTill != null) {
				sql += "and (ca.cutoffdate is null or ca.cutoffdate < ?) ";
			}
			if (invoiceFrequencyID > 0) {
				sql += "and ca.invoicefrequency_id = ? ";
			}
			stmt = trans.getConnection().prepareStatement(sql + "order by ca.CUSTOMERACTIVITIES_id");
			// Binding follows the order in which the optional conditions were appended.
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, businessUnitID);
			if (invoicedTill != null) {
				stmt.setDate(idx++, invoicedTill);
			}
			if (invoiceFrequencyID > 0) {
				stmt.setLong(idx++, invoiceFrequencyID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row becomes a CustomerActivities whose Activity carries only its id.
				CustomerActivities ca = new CustomerActivities(rs.getLong(1));
				ca.setActivity(new Activity(rs.getLong(2)));
				ca.setCutOffDate(rs.getDate(3));
				ca.setIncludeNotActivityRelCharges("Y".equals(rs.getString(4)));
				ca.setSystemUserID(rs.getLong(5));
				ca.setTimestamp(rs.getTimestamp(6));
				result.add(ca);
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
		return result;
	}

	@Override
	public ArrayList<CustomerActivities> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not offered for this type; any such call throws.
		throw new UnsupportedOperationException();
	}
}
