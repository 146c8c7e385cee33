package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reads and changes DELIVERYSCAN rows over the connection of the given Transaction. The connection
 * belongs to the transaction and is never closed here, only the statements and result sets. Every
 * error goes to ExceptionHandlerServer.handle; if that returns instead of throwing, the method
 * falls through to its default result.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	/**
	 * It deletes the Deliveryscan records from db conected with parameter
	 * uniqueitem that have no packing note.
	 */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueitemID)
			throws ServerArchipelException {
		// -1 means no packing note was given, so only scans whose PACKINGNOTE_ID is null or 0 are
		// deleted.
		deleteAllDeliveryScansConectedToUniqueItem(trans, uniqueitemID, -1L);
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueitemID, long packingNoteID)
			throws ServerArchipelException {
		deleteAllDeliveryScansConectedToUniqueItem(trans, uniqueitemID, packingNoteID, false);
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(Transaction trans, long uniqueitemID, long packingNoteID,
			boolean exceptOutscanNoDelivery) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		try {
			// nvl maps a null packing note to 0, so passing packingNoteID 0 also deletes scans
			// with a null PACKINGNOTE_ID.
			String sqlStatement = "delete FROM DELIVERYSCAN where " + "UNIQUEITEM_LINK_ID = ?  "
					+ ((packingNoteID != -1L) ? " and nvl(PACKINGNOTE_ID, 0) = ? "
							: " and nvl(PACKINGNOTE_ID, 0) = 0  ");
			// Rows whose OUTSCANNODELIVERY equals the bound 8 are kept. Under SQL rules, rows
			// where it is null also fail the <> test and are kept.
			if (exceptOutscanNoDelivery)
				sqlStatement += " and OUTSCANNODELIVERY <> ? ";
			stmt = con.prepareStatement(sqlStatement);
			// idx must follow the order of the placeholders added above. With a packing note and
			// the exception both set, the packing note is 2 and the 8 is 3.
			int idx = 1;
			stmt.setLong(idx++, uniqueitemID);
			if (packingNoteID != -1L)
				stmt.setLong(idx++, packingNoteID);
			if (exceptOutscanNoDelivery)
				stmt.setInt(idx++, 8);
			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public ArrayList getDeliveryScansStatusNotAssigned(Transaction trans, long businessUnitID, long distributionPointID,
			long deliveryPointID, long routeControlID, long plantDepartmentID) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		getSession().getCurrentLanguage().getID();
		try {
			String sqlStatement = "select u.uniqueitem_id from deliveryscan d, uniqueitem u, status s "
					+ "where d.uniqueitem_link_id = u.uniqueitem_id " + "and nvl(d.packingnote_id, 0) = 0 "
					+ "and d.businessunit_id = ? " + "and d.distributionpoint_link_id = ? "
					+ "and d.deliverypoint_link_id = ? " + "and d.fromstock = 'Y' " + "and u.status_id = s.status_id "
					+ "and s.statustype = 'UI' "
					+ "and s.code = '30' ";
			// A routeControlID of 0 or less selects only scans with no route control, not scans on
			// every route.
			if (routeControlID > 0L)
				sqlStatement += "and d.routecontrol_id = ? ";
			else
				sqlStatement += "and nvl(d.routecontrol_id, 0) = 0 ";
			// A plantDepartmentID of 0 or less adds no plant department filter.
			if (plantDepartmentID > 0L)
				sqlStatement += "and d.plantdepartment_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, distributionPointID);
			stmt.setLong(3, deliveryPointID);
			// Placeholder numbers shift with the optional filters. With a route control, the plant
			// department is 5; without one, it takes 4.
			if (routeControlID > 0L) {
				stmt.setLong(4, routeControlID);
				if (plantDepartmentID > 0L)
					stmt.setLong(5, plantDepartmentID);
			} else if (plantDepartmentID > 0L) {
				stmt.setLong(4, plantDepartmentID);
			}
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(Long.valueOf(rs.getLong(1)));
			}
			return al;
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Reached only when the handler returns after an error. Callers then get null rather than
		// an empty list.
		return null;
	}

	@Override
	public PersistentObject getDeliveryScanInfoForDispatchCards(Transaction trans, long routeControlID, long langID)
			throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Route r = null;
		try {
			// The scalar sub-select gives null when the driving day has no code in langID, so the
			// day code added below may be null.
			String sqlStatement = "select r.route_id, r.routenumber, r.drivingday_id, "
					+ "        (select dd.code from day_desc dd where dd.day_id = r.drivingday_id and dd.language_id = ?)"
					+ " from routecontrol rc, route r where rc.routecontrol_id = ? " + "and r.route_id = rc.route_id ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, langID);
			stmt.setLong(2, routeControlID);
			rs = stmt.executeQuery();
			// Only the first row is used. With no matching route control the method returns null.
			if (rs.next()) {
				r = new Route(rs.getLong(1));
				r.setRouteNumber(rs.getInt(2));
				Day d = new Day(rs.getLong(3));
				d.addCode(new DescriptionObject('X', new Language(langID), rs.getString(4)));
				r.setDrivingDay(d);
				return r;
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return r;
	}

	@Override
	public int getNoOfGarmentsInLocker(Transaction trans, long packingnoteID) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only garments with outscannodelivery 0 are counted here, while getNoOfLockers counts
			// every distinct non-null locker on the packing note.
			String sqlStatement = "select count(*) from deliveryscan where packingnote_id = ? and locker_id is not null and "
					+ "outscannodelivery = 0";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return 0;
	}

	@Override
	public int getNoOfLockers(Transaction trans, long packingnoteID) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(distinct locker_id) from deliveryscan where packingnote_id = ? "
					+ "and locker_id is not null ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return 0;
	}

	/**
	 * Lookup is case-sensitive and accepts both property names and column names. Any other value
	 * throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		String prop = property;
		if (prop.equals("packingNote"))
			return "PACKINGNOTE_ID";
		if (prop.equals("batchnumber"))
			return "BATCHNUMBER";
		if (prop.equals("PRODUCT_LINK_ID"))
			return "PRODUCT_LINK_ID";
		if (prop.equals("UNIQUEITEM_LINK_ID"))
			return "UNIQUEITEM_LINK_ID";
		if (prop.equals("PACKINGNOTE_ID"))
			return "PACKINGNOTE_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public void restoreAllForCancelPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		try {
			// Scans are detached from the packing note, not deleted, and stamped with the current
			// user and time. removeAllForPackingNote deletes them instead.
			String sqlStatement = "UPDATE deliveryscan " + "SET packingnote_id = NULL, " + "systemuser_id = ?, "
					+ "timestamp = ? " + "WHERE packingnote_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, trans.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, packingNoteID);
			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void removeAllForPackingNote(Transaction trans, long packingNoteID) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete from deliveryscan where packingnote_id = ?");
			stmt.setLong(1, packingNoteID);
			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public int getRealDeliveredQty(Transaction trans, long wEmplID, long customerID, long productID, long sizeDefID,
			long finMethID, boolean checkForChargeWashing, ArrayList deliveryNotes) throws ServerArchipelException {

		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null or empty list returns 0 before any statement is prepared.
			if (deliveryNotes == null || deliveryNotes.size() <= 0)
				return 0;
			// With customerID -1 only scans of the wearer employment count. Otherwise scans with
			// no wearer employment also count when their distribution point belongs to a
			// department of that customer. AND binds tighter than OR, so that pair stays together
			// inside the brackets.
			String sqlStatement = "select count(*) from DELIVERYSCAN A WHERE A.PRODUCT_LINK_ID = ? AND A.SIZEDEFINITION_LINK_ID = ? AND A.FINISHINGMETHOD_ID = ? AND "
					+ "(A.WEAREREMPLOYMENT_LINK_ID = ? " + (customerID == -1L ? " ) "
							: " or nvl(A.WEAREREMPLOYMENT_LINK_ID, 0) = 0 AND  " + "A.DISTRIBUTIONPOINT_LINK_ID in "
									+ "(select dip.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT dip, DEPARTMENT dep  "
									+ "where dip.DEPARTMENT_ID = dep.DEPARTMENT_ID and " + "dep.CUSTOMER_ID = ? )) ")
					+ (checkForChargeWashing ? " AND A.CHARGEWASHING = 'Y' " : " ") + " AND A.PACKINGNOTE_ID = ? ";

			// The statement is prepared once and re-bound for each packing note. Every list
			// element must be a PackingNote. Counts add up, e.g. notes with 2, 0 and 5 matching
			// scans give 7.
			stmt = con.prepareStatement(sqlStatement);

			int totalDeliveryScans = 0;
			for (int i = 0; i < deliveryNotes.size(); i++) {
				int index = 1;
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefID);
				stmt.setLong(index++, finMethID);
				stmt.setLong(index++, wEmplID);
				if (customerID != -1L) {
					stmt.setLong(index++, customerID);
				}
				long pnID = ((PackingNote) deliveryNotes.get(i)).getID();
				stmt.setLong(index++, pnID);

				rs = stmt.executeQuery();
				if (rs.next()) {
					totalDeliveryScans += rs.getInt(1);
				}
			}
			return totalDeliveryScans;
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return 0;

	}

	@Override
	public boolean existsDeliveryScanforProduct(Transaction trans, long productID, long sizeDefID, long finMethID,
			long pnID) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsDS = false;
		try {
			// Placeholders are added only for ids above -1, and they are bound below in the same
			// order.
			String sqlStatement = "select * from DELIVERYSCAN A WHERE "
					+ ((productID > -1L) ? "A.PRODUCT_LINK_ID = ? and \n" : "")
					+ ((sizeDefID > -1L) ? "A.SIZEDEFINITION_LINK_ID = ? AND \n" : "")
					+ ((finMethID > -1L) ? "A.FINISHINGMETHOD_ID = ? AND \n" : "")
					+ ((pnID > -1L) ? "A.PACKINGNOTE_ID = ? " : "");

			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			if (productID > -1L) {
				stmt.setLong(index++, productID);
			}
			if (sizeDefID > -1L) {
				stmt.setLong(index++, sizeDefID);
			}
			if (finMethID > -1L) {
				stmt.setLong(index++, finMethID);
			}
			if (pnID > -1L) {
				stmt.setLong(index++, pnID);
			}

			rs = stmt.executeQuery();
			// One row is enough. If the handler returns after an error, the result is false.
			if (rs.next()) {
				existsDS = true;
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return existsDS;
	}

	@Override
	public ArrayList getOutstandingRecords(Transaction trans, long customerID, long buID)
			throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			// Counts scans not yet on a packing note, per department number and product code, in
			// that order. Each result entry is a list of [Integer department number, String code,
			// Integer count].
			String sqlStatement = "select D.DEPARTMENTNUMBER, E.CODE, COUNT(*) from DELIVERYSCAN A, DISTRIBUTIONPOINT C, DEPARTMENT D, PRODUCT E, UNIQUEITEM U WHERE "
					+ "A.BUSINESSUNIT_ID = ? AND A.CUSTOMER_LINK_ID = ? AND A.UNIQUEITEM_LINK_ID = U.UNIQUEITEM_ID AND "
					+ "nvl(A.PACKINGNOTE_ID, 0) = 0 AND U.PRODUCT_ID = E.PRODUCT_ID AND A.DISTRIBUTIONPOINT_LINK_ID = C.DISTRIBUTIONPOINT_ID AND "
					+ "C.DEPARTMENT_ID = D.DEPARTMENT_ID " + " group by D.DEPARTMENTNUMBER, E.CODE "
					+ " order by D.DEPARTMENTNUMBER, E.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, buID);
			stmt.setLong(index++, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList line = new ArrayList();
				line.add(Integer.valueOf(rs.getInt(1)));
				line.add(rs.getString(2));
				line.add(Integer.valueOf(rs.getInt(3)));
				result.add(line);
			}
			return result;
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, long uniqueitemID,
			Timestamp scanTime, int outScanNoDelivery) throws ServerArchipelException {
		Connection con = ((Transaction) trans).getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = null;
			// 0 deletes the matching scans; a positive value instead writes that value into
			// OUTSCANNODELIVERY with the current time and user.
			if (outScanNoDelivery == 0) {
				sqlStatement = "DELETE FROM DELIVERYSCAN ";
			} else {
				sqlStatement = "UPDATE DELIVERYSCAN SET OUTSCANNODELIVERY = ?, " + "TIMESTAMP = ?, "
						+ "SYSTEMUSER_ID = ? ";
			}
			sqlStatement += " where uniqueitem_link_id = ? and GETDATEONLY(scantimestamp) = ? and "
					+ "nvl(packingnote_id, 0) = 0";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The update columns come first in the statement, so they take placeholders 1 to 3
			// ahead of the WHERE values.
			if (outScanNoDelivery > 0) {
				stmt.setInt(idx++, outScanNoDelivery);
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, trans.getSysUserID());
			}
			stmt.setLong(idx++, uniqueitemID);
			// A null scanTime matches against the current date. Only scans still without a packing
			// note are affected.
			Date scanTimestamp = (scanTime == null) ? new Date(System.currentTimeMillis()) : new Date(
					scanTime.getTime() + scanTime.getNanos() / 1000000);
			stmt.setDate(idx++, scanTimestamp);

			stmt.executeUpdate();
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

}
