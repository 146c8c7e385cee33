/*
 * Reads DISTRIBUTIONPOINT rows, alone or joined with DEPARTMENT, and returns them as
 * DistributionPoint objects, ID-only web entries or consumption-point DTOs. The constructor sets
 * the inherited TABLE_FIELDS and LOAD, and loadInfo and getCollection map full rows through read,
 * whose positions follow SELECT. Several lookups first gather IDs in department-number and
 * point-number order, close the result set and then call load on each. None of the methods here
 * writes to the database.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDDistributionPoint extends PersistenceDelegate<DistributionPoint> implements IPDDistributionPoint {
	/**
	 * Every point of a customer together with its ACTIVE flag, ordered by department number and
	 * then point number. The flag is selected so getFirstDistributionPointOfCustomer can filter
	 * inactive points in Java.
	 */
	private static final String FIRST_DP_OF_CUSTOMER = "select DP.DISTRIBUTIONPOINT_ID, DP.ACTIVE from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? order by D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER";

	/**
	 * Active points at the delivery point of a stop. The stop must also belong to the given route
	 * control, otherwise no rows come back. Placeholder one is the stop and placeholder two is the
	 * route control.
	 */
	private static final String ACTIVE_DP_OF_STOP = "select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, STOP S where S.STOP_ID = ? and S.ROUTECONTROL_ID = ? and DP.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID and DP.ACTIVE = 'Y' order by DP.DISTRIBUTIONPOINTNUMBER";
	/**
	 * Same rows and order as FIRST_DP_OF_CUSTOMER, but without the flag, so inactive points are
	 * included.
	 */
	private static final String DP_OF_CUSTOMER = "select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? order by D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER";


	/**
	 * Ten columns that read consumes in exactly this order. The trailing space allows a where or
	 * order by suffix.
	 */
	private static final String SELECT = "select DP.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID, DP.DELIVERYPOINT_ID, DP.COSTCENTER_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DP.ACTIVE, DP.REMARKONDELIVERYNOTE, DP.SYSTEMUSER_ID, DP.TIMESTAMP from DISTRIBUTIONPOINT DP ";
	/**
	 * Picks the lowest ID, not the lowest point number, among the active points of a department.
	 * Being an aggregate, it returns one row even with no match, and that row holds null.
	 */
	private static final String FIRST_OF_DEPARTMENT = "select min(DISTRIBUTIONPOINT_ID) from DISTRIBUTIONPOINT where DEPARTMENT_ID = ? and ACTIVE = 'Y'";
	/**
	 * Active points of active departments that the web user may see. If the user has no
	 * WEBUSERDEPARTMENT rows for the customer, all qualify; otherwise only points of the listed
	 * departments. The web user ID fills placeholders two and three.
	 */
	private static final String WEB_DISTRIBPOINTS = "select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ? and D.ACTIVE = 'Y' and DP.ACTIVE = 'Y' "
			+ "and (not exists (select 1 from WEBUSERDEPARTMENT WD, WEBUSERCUSTOMER WC where WD.WEBUSERCUSTOMER_ID = WC.WEBUSERCUSTOMER_ID and WC.WEBUSER_ID = ? and WC.CUSTOMER_ID = D.CUSTOMER_ID) "
			+ "or exists (select 1 from WEBUSERDEPARTMENT WD, WEBUSERCUSTOMER WC where WD.WEBUSERCUSTOMER_ID = WC.WEBUSERCUSTOMER_ID and WC.WEBUSER_ID = ? and WC.CUSTOMER_ID = D.CUSTOMER_ID and WD.DEPARTMENT_ID = D.DEPARTMENT_ID)) "
			+ "order by D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER";
	/**
	 * Active points of active departments of one customer, with only the fields the LA DTO needs.
	 */
	private static final String LA_POINTS = "select DP.DISTRIBUTIONPOINT_ID, D.CUSTOMER_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION from DISTRIBUTIONPOINT DP, DEPARTMENT D "
			+ "where DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ? and D.ACTIVE = 'Y' and DP.ACTIVE = 'Y' order by D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER";

	public PDDistributionPoint() {
		TABLE_FIELDS = "DISTRIBUTIONPOINT_ID,DEPARTMENT_ID,DELIVERYPOINT_ID,COSTCENTER_ID,DISTRIBUTIONPOINTNUMBER,DESCRIPTION,ACTIVE,REMARKONDELIVERYNOTE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = SELECT + "where DP.DISTRIBUTIONPOINT_ID = ?";
	}

	/**
	 * Copies one SELECT row into dp by position. Only the cost center is optional: wasNull right
	 * after getLong(4) leaves it unset for null. A null department or delivery point ID would
	 * instead become a reference with ID 0. ACTIVE is true only for exactly Y.
	 */
	private void read(ResultSet rs, DistributionPoint dp) throws SQLException {
		dp.setID(rs.getLong(1));
		dp.setDepartment(new Department(rs.getLong(2)));
		dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(3)));
		long costCenterID = rs.getLong(4);
		if (!rs.wasNull()) {
			dp.setCostCenter(new CostCenter(costCenterID));
		}
		dp.setDistributionPointNumber(rs.getLong(5));
		dp.setDescription(rs.getString(6));
		dp.setActive("Y".equals(rs.getString(7)));
		dp.setRemarkOnDeliveryNote(rs.getString(8));
		dp.setSystemUserID(rs.getLong(9));
		dp.setTimestamp(rs.getTimestamp(10));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DistributionPoint obj) throws Exception {
		// Binds the ID to the single placeholder of LOAD. An ID with no row raises SQLException
		// with NO_DATA_FOUND as its vendor code.
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps department, deliveryPoint and distributionPointNumber to DP-qualified columns. Any
		// other name yields null.
		if (property.equals("department")) {
			return "DP.DEPARTMENT_ID";
		} else if (property.equals("deliveryPoint")) {
			return "DP.DELIVERYPOINT_ID";
		} else if (property.equals("distributionPointNumber")) {
			return "DP.DISTRIBUTIONPOINTNUMBER";
		}
		return null;
	}

	@Override
	public ArrayList<DistributionPoint> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DistributionPoint> list = new ArrayList<DistributionPoint>();
		String sqlWhere = getSQLWhere(sc);
		// The where clause is appended only for non-empty criteria. Results are sorted by
		// department ID, not department number, and then by point number.
		String sql = SELECT + (sqlWhere != null && sqlWhere.length() > 0 ? "where " + sqlWhere : "") + " order by DP.DEPARTMENT_ID, DP.DISTRIBUTIONPOINTNUMBER";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null && sqlWhere.length() > 0) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					DistributionPoint dp = new DistributionPoint();
					read(rs, dp);
					list.add(dp);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * The aggregate row always exists, so a department without active points gives null, which
	 * getLong turns into 0. The final return of 0 produces the same result. Example: active points
	 * with IDs 40 and 35 give 35.
	 */
	public long getFirstDistributionPointOfDepartment(Transaction trans, long depID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(FIRST_OF_DEPARTMENT)) {
			stmt.setLong(1, depID);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					return rs.getLong(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;
	}

	/**
	 * Wraps each visible point ID in a DepartmentStockForWeb without loading the point. The order
	 * follows the query.
	 */
	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(Transaction trans, long stockCountScheduleID, long customerID, long webUserID, java.sql.Date date) throws ServerArchipelException {
		ArrayList<DepartmentStockForWeb> list = new ArrayList<DepartmentStockForWeb>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(WEB_DISTRIBPOINTS)) {
			stmt.setLong(1, customerID);
			stmt.setLong(2, webUserID);
			stmt.setLong(3, webUserID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new DepartmentStockForWeb(rs.getLong(1)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(Transaction trans, long stockCountScheduleID, long customerID, long webUserID, java.util.Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds one DTO per active point. The code is the point number as decimal text, so number 7
	 * becomes "7" with no padding. Order is by department number, then point number.
	 */
	public ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(Transaction trans, long customerID) throws ServerArchipelException {
		ArrayList<LAConsumptionPointDTO> list = new ArrayList<LAConsumptionPointDTO>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(LA_POINTS)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					LAConsumptionPointDTO dto = new LAConsumptionPointDTO();
					dto.setConsumptionPointID(rs.getLong(1));
					dto.setCustomerID(rs.getLong(2));
					dto.setCode(String.valueOf(rs.getLong(3)));
					dto.setDescription(rs.getString(4));
					list.add(dto);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Gathers the IDs of active points at the stop, then loads each one after the result set
	 * closes. The bind order is stopID first and routeControlID second, matching
	 * ACTIVE_DP_OF_STOP.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(Transaction trans, long routeControlID, long stopID) throws ServerArchipelException {
		ArrayList<DistributionPoint> list = new ArrayList<DistributionPoint>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(ACTIVE_DP_OF_STOP)) {
			stmt.setLong(1, stopID);
			stmt.setLong(2, routeControlID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new DistributionPoint(rs.getLong(1)));
				}
			}
			for (DistributionPoint o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Loads every point of the customer, inactive ones included, in department-number and then
	 * point-number order.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		ArrayList<DistributionPoint> list = new ArrayList<DistributionPoint>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DP_OF_CUSTOMER)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new DistributionPoint(rs.getLong(1)));
				}
			}
			for (DistributionPoint o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Walks the customer's points in order and returns the first active one, or simply the first
	 * one when inactiveToo is true. With load false only the ID is set; with load true the object
	 * is read fully. The boolean parameter does not hide the method load, because Java resolves
	 * method calls apart from variables. If nothing matches, or the customer has no points, the
	 * result is null.
	 */
	public DistributionPoint getFirstDistributionPointOfCustomer(Transaction trans, long customerID, boolean inactiveToo, int p3, boolean load) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(FIRST_DP_OF_CUSTOMER)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					if (inactiveToo || "Y".equals(rs.getString(2))) {
						DistributionPoint dp = new DistributionPoint(rs.getLong(1));
						if (load) {
							load(trans, dp);
						}
						return dp;
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
}
