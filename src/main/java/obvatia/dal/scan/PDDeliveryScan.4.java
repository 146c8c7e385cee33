package obvatia.dal.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan{

	/**
	 * Returns the stops of the routes driven on the given date, optionally
	 * limited to one route control and one customer.
	 * 
	 * @return the stops, or null if an error occurred
	 * @throws ServerArchipelException
	 */
	private ArrayList<Stop> getAllStopsForRoute(Transaction trans, boolean hasDispatchCards, Date drivingDate, long routeControlId, long customerId) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> ret = new ArrayList<Stop>();

		try {
			// MAX(stopnumber) with the GROUP BY merges repeated stops of one customer and delivery
			// point within a route control into one row carrying the highest stop number. When
			// dispatch cards are used, the soil tickets expression is grouped too so it can be
			// selected.
			String sqlStatement =
					"SELECT MAX(s.stopnumber), rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, c.customernumber, c.name, s.deliverypoint_id \n"
							+ ((hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : "")) + "FROM routecontrol rc join ROUTE r on r.route_id = rc.route_id \n"
							+ "     , STOP s LEFT OUTER JOIN routestop rs ON rs.routestop_id = s.routestop_id \n" + "     , customer c \n" + "WHERE s.routecontrol_id = rc.routecontrol_id\n"
							+ "      AND rc.drivingdate = ? \n" + (routeControlId > 0 ? "      AND rc.routecontrol_id = ? \n" : "") + "      AND s.status IN (?, ?) \n"
							+ "      AND s.customer_link_id = c.customer_id \n" + (customerId > 0 ? "      AND s.customer_link_id = ? \n" : "") 
							+ "group by rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, c.customernumber, c.name, s.deliverypoint_id \n" 
							+ ((hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : ""))
					+ "ORDER BY rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, s.deliverypoint_id ASC NULLS FIRST ";

			stmt = con.prepareStatement(sqlStatement);
			// Binding order must match the placeholder order in the SQL: date, optional route
			// control, the two status values, then optional customer.
			int idx = 1;
			stmt.setDate(idx++, drivingDate);
			if (routeControlId > 0)
				stmt.setLong(idx++, routeControlId);
			// These two values fill "s.status IN (?, ?)".
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 3);
			if (customerId > 0)
				stmt.setLong(idx++, customerId);

			// do not allow delivery point null and an delivery point for the
			// same customer
			long prevCustId = -1;
			boolean delpointWasNull = false;
			rs = stmt.executeQuery();
			Stop s = null;
			while (rs.next()) {
				s = new Stop();
				idx = 1;
				s.setStopNumber(rs.getInt(idx++));
				s.setRouteControl(new RouteControl(rs.getLong(idx++)));
				s.getRouteControl().setRoute(new Route());
				s.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
				s.getRouteControl().getRoute().setDescription(rs.getString(idx++));
				s.setCustomer(new Customer(rs.getLong(idx++)));

				// if the customer was already returned without a delivery point,
				// skip its further rows
				if (prevCustId == s.getCustomer().getID() && delpointWasNull) {
					continue;
				}

				prevCustId = s.getCustomer().getID();
				s.getCustomer().setNumber(rs.getLong(idx++));
				s.getCustomer().setName(rs.getString(idx++));
				s.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// delivery point. It must follow that getLong directly, before the soil tickets
				// column is read.
				if (rs.wasNull()) {
					s.setDeliveryPoint(null);
					delpointWasNull = true;
				} else {
					delpointWasNull = false;
				}
				if (hasDispatchCards)
					s.setNoOfBagsToSort(rs.getInt(idx++));
				ret.add(s);
			}
		} catch (Exception e) {
			// On any error null is returned instead of a partial list.
			ret = null;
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
		return ret;
	}

	
	
	/**
	 * Maps each result row to a DeliveryScan that carries the stop's route control, customer and
	 * stop number. Column reads assume the select order of the caller: eight fixed columns, one
	 * piece-count column, the optional not-delivered column, then three product columns. The
	 * result set is not closed here.
	 */
	private ArrayList<DeliveryScan> mapResultSetToDeliveryScan(ResultSet rs, Stop stop, 
			boolean hasDispatchCards, String sqlTotalNotDelivered, long processingBusinessUnitId, boolean perProduct, Language language)
			throws SQLException, ServerArchipelException {

		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		DeliveryScan ds = null;
		while (rs.next()) {
			long id = -1;
			ds = new DeliveryScan();
			ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitId));
			ds.setRouteControl(stop.getRouteControl());
			ds.setDelNotAdjustment(stop.getStopNumber());
			ds.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
			ds.getCustomerLink().setCustomerNumber(stop.getCustomer().getNumber());
			ds.getCustomerLink().setName(stop.getCustomer().getName());
			if (stop.getDeliveryPoint() == null) {
				// Without a delivery point, -1 is stored instead of a delivery point id.
				ds.getCustomerLink().setSystemUserID(-1);
			} else {
				ds.getCustomerLink().setSystemUserID(stop.getDeliveryPoint().getID());
			}
			if (hasDispatchCards) {
				ds.setNumberOfDispatchCards(stop.getNoOfBagsToSort());
			}

			int idx = 1;
			id = rs.getLong(idx++);
			DistributionPointLink dpl = new DistributionPointLink(id);
			ds.setDistributionPointLink(dpl);
			DistributionPoint dp = new DistributionPoint(id);
			dp.setDistributionPointNumber(rs.getLong(idx++));
			dp.setDescription(rs.getString(idx++));
			dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
			dpl.setDescription(dp.getDescription());
			Department d = new Department();
			d.setNumber(rs.getLong(idx++));
			d.setDescription(rs.getString(idx++));
			dp.setDepartment(d);
			DepartmentLink dl = new DepartmentLink(d.getID());
			dl.setDepartmentNumber(d.getNumber());
			dl.setDescription(d.getDescription());
			dpl.setDepartmentLink(dl);
			id = rs.getLong(idx++);
			ds.setDeliveryPointLink(new DeliveryPointLink(id));
			DeliveryPoint dlp = new DeliveryPoint(id);
			dlp.setCode(rs.getString(idx++));
			dlp.setDescription(rs.getString(idx++));
			ds.getDeliveryPointLink().setCode(dlp.getCode());
			ds.getDeliveryPointLink().setDescription(dlp.getDescription());
			ds.setTotalNumberOfPieces(rs.getInt(idx++));
			// This column exists only when the not-delivered fragment is non-blank. This check
			// must match how that fragment was appended, or the product columns shift by one.
			if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())) {
				ds.setTotalNotDelivered(rs.getInt(idx++));
			}
			
			// If product then get product details
			if (perProduct) {
				// Product id, code and description, in the order sqlProductsColumns selects them.
				ProductLink prodLink = new ProductLink(rs.getLong(idx++));
				prodLink.setCode(rs.getString(idx++));
				prodLink.setAllDescriptions(language, rs.getString(idx++));
				ds.setProductLink(prodLink);
			}
			
			ret.add(ds);
		}

		return ret;
	}
	
	/**
	 * Collects the not yet packed delivery scans of the stops driven on the
	 * given date, first for stops with a delivery point, then for stops
	 * without one.
	 * 
	 * @return the delivery scans, or null if an error occurred
	 * @throws ServerArchipelException
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Route(Transaction trans, boolean hasInternalCalc, boolean hasDispatchCards,
			String sqlTotalNumberOfPieces, String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments, Date drivingDate,
			long routeControlId,
			long processingBusinessUnitId, long internalBusinessUnitId,
			long processingPlantID, long internalPlantID, 
			long plantDepartmentID, int plantDepartmentSelection,
			boolean perProduct, long customerId
	) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try {
			ArrayList<Stop> stops = getAllStopsForRoute(trans, hasDispatchCards, drivingDate, routeControlId, customerId);

			// An empty list is returned, not null, both when no stops exist and when loading the
			// stops failed.
			if (stops == null || stops.size() == 0) {
				return ret;
			}

			Language language = this.getSession().getCurrentLanguage();
			
			// The four product fragments are empty unless perProduct. They must be used together
			// so the select list, joins and GROUP BY stay consistent.
			String sqlProductsColumns = perProduct ? 
					"       , d.product_link_id,  p.code, \n" + 
			PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT",
					String.valueOf(language.getID()))
					+ " \n "
			: "";
			
			String sqlProductsTables = perProduct ? " , product p \n" : "";
			
			String sqlProductsWhere = perProduct ? "      and d.product_link_id = p.product_id \n" : "";

			String sqlProductsGroupBy = perProduct ? "      , d.product_link_id, p.code \n" : "";

			
			
			int idx = 1;
			
			String sqlStatement = "SELECT d.distributionpoint_link_id, \n" 
					+ "        dp.distributionpointnumber, \n"
					+ "       dp.description, \n" 
					+ "       dep.departmentnumber, \n"
					+ "       dep.description, \n" 
					+ "       d.deliverypoint_link_id, \n" 
					+ "       dlp.code, \n" 
					+ "       dlp.description \n"
					+ sqlTotalNumberOfPieces 
					+ sqlTotalNotDelivered
					+ sqlProductsColumns
					+ " "
					+ "FROM deliveryscan d \n" 
					+ " join distributionpoint dp\n" 
					+ "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"
					+ " join department dep\n"
					+ "    on dep.department_id = dp.department_id\n" 
					+ " join deliverypoint dlp\n"
					+ "    on dlp.deliverypoint_id = d.deliverypoint_link_id \n"
					+ sqlProductsTables
					+ ", uniqueitem ui "
					+ "WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n"
					+ "      AND d.customer_link_id = ? \n" 
					+ "      AND d.deliverypoint_link_id = ? \n"
					+ "      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null \n" 
					+ sqlBusinessUnits
					+ sqlDepartments
					+ sqlProductsWhere
					+ " GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber,"
					+ " dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n"
					+ sqlProductsGroupBy
					+ " ";

			stmt = con.prepareStatement(sqlStatement);

			// Running size of ret across both loops, used to log how many scans each stop added.
			long prev = 0;

			// With a delivery point
			for (Stop stop : stops) {

				if (stop.getDeliveryPoint() == null)
					continue;

				idx = 1;
				// The statement is reused for every stop, so parameters from the previous stop are
				// cleared first.
				stmt.clearParameters();
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setLong(idx++, stop.getDeliveryPoint().getID());
				// The query uses planneddeliverydate <= this date, so unpacked scans planned for
				// earlier days are also collected.
				stmt.setDate(idx++, drivingDate);
				// The binding assumes sqlBusinessUnits holds one placeholder, or two when
				// hasInternalCalc.
				stmt.setLong(idx++, processingBusinessUnitId);
				if (hasInternalCalc)
					stmt.setLong(idx++, internalBusinessUnitId);
				
				// The helper returns the next free index. With selection -1 nothing is bound, so
				// the binding assumes sqlDepartments then holds no placeholders.
				if (plantDepartmentSelection != -1) {
					idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx,
							plantDepartmentSelection, hasInternalCalc,
							plantDepartmentID, plantDepartmentID, 
							processingPlantID, 
							internalPlantID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
				}
				
				rs = stmt.executeQuery();
			    ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
				if (ret.size() != prev) {
					System.out.println("del point " + stop.getCustomer().getNumber() + " / " + stop.getDeliveryPoint().getID() + " = " + (ret.size() - prev));
					prev = ret.size();
				}
				if (rs != null) {
					rs.close();
				}

			}
			
			// The statement is replaced below, and finally closes only the last one, so this one
			// is closed here.
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}

			// Same select without the delivery point filter and without the uniqueitem join. It
			// covers every delivery point of a customer whose stop had none.
			sqlStatement = "SELECT d.distributionpoint_link_id, \n" 
					+ "        dp.distributionpointnumber, \n"
					+ "       dp.description, \n" 
					+ "       dep.departmentnumber, \n"
					+ "       dep.description, \n" 
					+ "       d.deliverypoint_link_id, \n" 
					+ "       dlp.code, \n" 
					+ "       dlp.description \n" 
					+ sqlTotalNumberOfPieces 
					+ sqlTotalNotDelivered
					+ sqlProductsColumns
					+ " "
					+ "FROM deliveryscan d \n" 
					+ " join distributionpoint dp\n" 
					+ "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"
					+ " join department dep\n"
					+ "    on dep.department_id = dp.department_id\n" 
					+ " join deliverypoint dlp\n"
					+ "    on dlp.deliverypoint_id = d.deliverypoint_link_id \n"
					+ sqlProductsTables
					+ "WHERE nvl(d.packingnote_id, 0) = 0 \n"
					+ "      AND d.customer_link_id = ? \n" 
					+ "      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null  \n"
					+ sqlBusinessUnits
					+ sqlDepartments
					+ sqlProductsWhere
					+ " GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber,"
					+ " dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" 
					+ sqlProductsGroupBy
					+ " "
					;
			
			stmt = con.prepareStatement(sqlStatement);

			// With a delivery point NULL
			for (Stop stop : stops) {

				if (stop.getDeliveryPoint() != null)
					continue;

				idx = 1;
				stmt.clearParameters();
				stmt.setLong(idx++, stop.getCustomer().getID());
				stmt.setDate(idx++, drivingDate);
				stmt.setLong(idx++, processingBusinessUnitId);
				if (hasInternalCalc)
					stmt.setLong(idx++, internalBusinessUnitId);
			
				if (plantDepartmentSelection != -1) {
					idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx,
							plantDepartmentSelection, hasInternalCalc,
							plantDepartmentID, plantDepartmentID, 
							processingPlantID, 
							internalPlantID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
				}
				
				rs = stmt.executeQuery();
				
			    ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
				if (ret.size() != prev) {
					System.out.println("del point " + stop.getCustomer().getNumber() + " / null " + " = " + (ret.size() - prev));
					prev = ret.size();
				}

				if (rs != null) {
					rs.close();
				}

			}

		} catch (Exception e) {
			// Any failure discards the partial list and returns null after handling.
			ret = null;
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

		return ret;
	}
}
