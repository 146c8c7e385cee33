package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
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
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan
{
	/**
	 * Collects unprocessed delivery scans per stop for one driving date, querying each stop
	 * separately. Returns an empty list when no stops are found and null when any step fails, so
	 * callers must tell these two cases apart.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Day(Transaction trans, 
		boolean hasInternalCalc,
		boolean hasDispatchCards,
		String sqlTotalNumberOfPieces, String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments,
		Date drivingDate, long processingBusinessUnitId, long internalBusinessUnitId,
		long processingPlantID, long internalPlantID, long plantDepartmentID, int plantDepartmentSelection, boolean perProduct, long customerId) 
		throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try 
		{
			ArrayList<Stop> stops = getAllStopsForRoute(trans, hasDispatchCards, drivingDate, -1, customerId);
			// With a null or empty stop list no statement is prepared and the empty list is
			// returned.
			if (stops != null && stops.size() > 0)
			{
				Language language = getSession().getCurrentLanguage();

				// The product fragments are either all empty or all filled. When filled, they add
				// three columns per row (link id, code, description), and the mapping reads them
				// only when perProduct is set.
				String sqlProductsColumns = perProduct ? 
					"       , d.product_link_id,  p.code, \n" + PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT", String.valueOf(language.getID())) + " \n " : "";
				String sqlProductsTables = perProduct ? " , product p \n" : "";
				String sqlProductsWhere = perProduct ? "      and d.product_link_id = p.product_id \n" : "";
				String sqlProductsGroupBy = perProduct ? "      , d.product_link_id, p.code \n" : "";

				int idx = 1;
				// Placeholders come in this order: customer, delivery point, driving date, then
				// those inside sqlBusinessUnits and sqlDepartments, and the binding loop must
				// follow it. Scans planned on or before the driving date are included, so older
				// ones still open are carried forward. A null or zero packing note counts as not
				// processed.
				String sqlStatement = 
					new StringBuilder("SELECT d.distributionpoint_link_id, d.deliverypoint_link_id \n")
					.append(sqlTotalNumberOfPieces)
					.append(sqlTotalNotDelivered)
					.append(sqlProductsColumns)
					.append(" ").append("FROM deliveryscan d, uniqueitem ui \n").append(sqlProductsTables).append("WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n").append("      AND d.customer_link_id = ? \n").append("      AND d.deliverypoint_link_id = ? \n").append("      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null \n").append(sqlBusinessUnits)
					.append(sqlDepartments).append(sqlProductsWhere).append("GROUP BY d.customer_link_id, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy).append(" ").toString();
       
				stmt = con.prepareStatement(sqlStatement);
				
				// stops with a delivery point
				long prev = 0;
				for(Stop stop: stops)
				{
					if (stop.getDeliveryPoint() == null)
						continue;
					idx = 1;
					// The one prepared statement is reused for every stop in this pass, so
					// parameters are reset each time.
					stmt.clearParameters();
					stmt.setLong(idx++, stop.getCustomer().getID());           
					stmt.setLong(idx++, stop.getDeliveryPoint().getID());    
					stmt.setDate(idx++, drivingDate);
					// sqlBusinessUnits is bound with one value, or two when hasInternalCalc is
					// set, and its placeholders must match that count.
					stmt.setLong(idx++, processingBusinessUnitId);
					if (hasInternalCalc)
						stmt.setLong(idx++, internalBusinessUnitId);

					// With -1 nothing is bound for the department filter. Otherwise the helper
					// binds its values and returns the next free index.
					if (plantDepartmentSelection != -1)
					{
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
							hasInternalCalc, 
							plantDepartmentID, 
							plantDepartmentID, 
							processingPlantID, 
							internalPlantID,
							getSession().getCurrentBusinessUnit().getPlant().getID());
					}

					rs = stmt.executeQuery();
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
					// prev is shared by both passes, so each printed count is the rows this stop
					// added. For example, a total of 12 after one stop and 15 after the next
					// prints 3.
					if (ret.size() != prev)
					{
						System.out.println("del point " + stop.getCustomer().getNumber() + " / " + stop.getDeliveryPoint().getID() + " = " + (ret.size() - prev));
						prev = ret.size();
					}
				}

				// The first statement is closed here before the variable is reused for the second
				// query. Only the last one is closed in finally.
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}

				// This is the same query without the delivery point condition, so for a stop with
				// no delivery point all of the customer's open scans match. Placeholders:
				// customer, driving date, then the fragments.
				sqlStatement = 
					new StringBuilder("SELECT d.distributionpoint_link_id, d.deliverypoint_link_id \n")
					.append(sqlTotalNumberOfPieces)
					.append(sqlTotalNotDelivered)
					.append(sqlProductsColumns)
					.append(" ").append("FROM deliveryscan d \n").append(sqlProductsTables).append("WHERE nvl(d.packingnote_id, 0) = 0 \n").append("      AND d.customer_link_id = ? \n")
					.append("      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null  \n").append(sqlBusinessUnits)
					.append(sqlDepartments).append(sqlProductsWhere).append("GROUP BY d.customer_link_id, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy).append(" ").toString();
       
				stmt = con.prepareStatement(sqlStatement); 
				// stops without a delivery point
				for(Stop stop: stops)
				{
					if (stop.getDeliveryPoint() != null)
						continue;
					idx = 1;
					stmt.clearParameters();
					stmt.setLong(idx++, stop.getCustomer().getID());             
					stmt.setDate(idx++, drivingDate);
					stmt.setLong(idx++, processingBusinessUnitId);
					if (hasInternalCalc)
						stmt.setLong(idx++, internalBusinessUnitId);

					if (plantDepartmentSelection != -1)
					{
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
							hasInternalCalc, 
							plantDepartmentID, 
							plantDepartmentID, 
							processingPlantID, 
							internalPlantID,
							getSession().getCurrentBusinessUnit().getPlant().getID());
					}

					rs = stmt.executeQuery();
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, processingBusinessUnitId, perProduct, language));
					if (ret.size() != prev)
					{
						System.out.println("del point " + stop.getCustomer().getNumber() + " / null " + " = " + (ret.size() - prev));
						prev = ret.size();			
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure discards the rows gathered so far, and the caller gets null rather than
			// a shortened list.
			ret = null;
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return ret;	
	}
	
	/**
	 * Returns one row per route control, stop, customer and delivery point (and product when
	 * perProduct) for the exact driving date. This is a single three-part UNION ALL, ordered by
	 * route number, stop number and customer number. Returns null on failure.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Day2(Transaction trans, 
		boolean hasInternalCalc,
		String sqlTotalNumberOfPieces, String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments,
		String sqlCustomerDeliveryDaysCheck, Date date,	long processingBusinessUnitID, long internalBusinessUnitID,
		long processingPlantID, long internalPlantID, long plantDepartmentID, int plantDepartmentSelection,	
		boolean perProduct, long routeControlId, long customerId, long departmentId, long distributionPointId, long deliveryPointId) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			Language language = getSession().getCurrentLanguage();
			
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere = sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];
			String sqlProductsOrderBy = sqlProducts[4];
      
			// Part one matches routestop stops whose delivery point equals the scan's. Part two
			// matches stops without a routestop, by customer link. Part three matches routestop
			// stops without a delivery point, but only for scans whose delivery point has no stop
			// of its own in the same route control, so rows from part one are not counted again.
			// Every part appends the fragments in the same order, so a new placeholder must go
			// into all three.
			String sqlStatement = 
				new StringBuilder("select d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id ")
				.append(", c.customernumber ")
				.append(", c.name")
				.append(", d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlTotalNumberOfPieces).append(sqlTotalNotDelivered).append(sqlProductsColumns)
				.append("from deliveryscan d join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n")
				.append("     , route r, routestop rs , stop s, customer_link c, uniqueitem ui, distributionpoint dp \n").append(sqlProductsTables)
				.append("where nvl(d.packingnote_id, 0) = 0 \n")
				.append("      and d.uniqueitem_link_id = ui.uniqueitem_id \n")
				.append("      and rc.drivingdate = ? \n")
				.append("      and rc.route_id = r.route_id \n")
				.append("      and rs.customer_id = c.customer_id \n")
				.append("      and s.routecontrol_id = rc.routecontrol_id \n")
				.append("      and s.routestop_id = rs.routestop_id \n")
				.append("      and d.customer_link_id = c.customer_link_id \n").append(sqlBusinessUnits).append(sqlDepartments).append(sqlCustomerDeliveryDaysCheck).append(sqlProductsWhere)
				.append("      and s.deliverypoint_id = d.deliverypoint_link_id \n")
				.append("      and dp.distributionpoint_id = d.distributionpoint_link_id \n")
				.append("group by d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n")
				.append(sqlProductsGroupBy).append("\n")
				.append(" UNION ALL ")
				.append("\n")
				.append("select d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n")
				.append(sqlTotalNumberOfPieces).append(sqlTotalNotDelivered).append(sqlProductsColumns)
				.append("from deliveryscan d join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n")
				.append("     , route r, stop s, customer_link c, uniqueitem ui, distributionpoint dp \n").append(sqlProductsTables)
				.append("where nvl(d.packingnote_id, 0) = 0 \n")
				.append("      and d.uniqueitem_link_id = ui.uniqueitem_id \n")
				.append("      and rc.drivingdate = ? \n").append(sqlBusinessUnits).append(sqlDepartments).append(sqlCustomerDeliveryDaysCheck).append(sqlProductsWhere)
				.append("      and rc.route_id = r.route_id \n")
				.append("      and s.routecontrol_id = rc.routecontrol_id \n")
				.append("      and nvl(s.routestop_id, 0) = 0 \n")
				.append("      AND s.customer_link_id = d.customer_link_id \n")
				.append("      and d.customer_link_id = c.customer_link_id \n")
				.append("      AND dp.distributionpoint_id = d.distributionpoint_link_id \n")
				.append("group by d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy).append("\n")
				.append(" UNION ALL ")
				.append("\n")
				.append("select d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n")
				.append(sqlTotalNumberOfPieces).append(sqlTotalNotDelivered).append(sqlProductsColumns)
				.append("from deliveryscan  d join routecontrol rc on d.routecontrol_id = rc.routecontrol_id, \n")
				.append("     route r, routestop rs, stop s, customer_link c, uniqueitem ui, distributionpoint dp \n").append(sqlProductsTables)
				.append("where nvl(d.packingnote_id, 0) = 0 \n")
				.append("      and d.uniqueitem_link_id = ui.uniqueitem_id \n")
				.append("      and rc.drivingdate = ? \n")
				.append("      and rc.route_id = r.route_id \n")
				.append("      and rs.customer_id = c.customer_id \n")
				.append("      and s.routecontrol_id = rc.routecontrol_id \n")
				.append("      and s.routestop_id = rs.routestop_id \n")
				.append("      and d.customer_link_id = c.customer_link_id \n")
				.append("      and dp.distributionpoint_id = d.distributionpoint_link_id \n") 
				.append(sqlBusinessUnits).append(sqlDepartments).append(sqlCustomerDeliveryDaysCheck).append(sqlProductsWhere)
				.append("      and nvl(s.deliverypoint_id, 0) = 0 \n")
				.append("      and not exists (select 1 from stop ss, routestop rss \n")
				.append("                      where ss.routecontrol_id = rc.routecontrol_id \n")
				.append("                            and ss.routestop_id = rss.routestop_id \n")
				.append("                            and ss.deliverypoint_id = d.deliverypoint_link_id) \n")
				.append("group by d.routecontrol_id, r.routenumber, r.description, s.stopnumber, c.customer_id, c.customernumber, c.name, d.distributionpoint_link_id, d.deliverypoint_link_id \n").append(sqlProductsGroupBy)
				.append("order by 2, 4, 6").toString();
       
			stmt = con.prepareStatement(sqlStatement); 
       
			// the same parameters are bound once for each of the three union parts
			int idx = 1;
			// Order within each part: date, business unit ids, department filter, delivery-days
			// values, product ids. This block appears three times and all copies must change
			// together.
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
					hasInternalCalc, 
					plantDepartmentID, 
					plantDepartmentID, 
					processingPlantID, 
					internalPlantID,
					getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			// A non-blank delivery-days fragment must hold exactly two placeholders. A null or
			// blank one binds nothing.
			if (sqlCustomerDeliveryDaysCheck != null && !"".equals(sqlCustomerDeliveryDaysCheck.trim()))
			{
				stmt.setInt(idx++, 2);
				stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
			}
			
			// Only ids greater than zero are bound, in this order: customer, route control,
			// department, distribution point, delivery point. getProductSqlStrings must emit its
			// placeholders under the same conditions and in the same order.
			if (perProduct)
			{
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);
			}
			
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
					hasInternalCalc, 
					plantDepartmentID, 
					plantDepartmentID, 
					processingPlantID, 
					internalPlantID,
					getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if (sqlCustomerDeliveryDaysCheck != null && !"".equals(sqlCustomerDeliveryDaysCheck.trim()))
			{
				stmt.setInt(idx++, 2);
				stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
			}
			
			if (perProduct)
			{
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);
			}

			stmt.setDate(idx++, date);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
					hasInternalCalc, 
					plantDepartmentID, 
					plantDepartmentID, 
					processingPlantID, 
					internalPlantID,
					getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if (sqlCustomerDeliveryDaysCheck != null && !"".equals(sqlCustomerDeliveryDaysCheck.trim()))
			{
				stmt.setInt(idx++, 2);
				stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
			}
			
			if (perProduct)
			{
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);
			}
			
			rs = stmt.executeQuery();
			DeliveryScan ds = null;
			while (rs.next()) 
			{
				ds = new DeliveryScan();
				ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
				// Columns are read by position, so this sequence must follow the select list, from
				// route control id first to delivery point id ninth.
				idx = 1;
				ds.setRouteControl(new RouteControl(rs.getLong(idx++)));
				ds.getRouteControl().setRoute(new Route());
				ds.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
				ds.getRouteControl().getRoute().setDescription(rs.getString(idx++));
				ds.setDelNotAdjustment(rs.getInt(idx++));
				ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
				ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ds.getCustomerLink().setName(rs.getString(idx++));
				ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(idx++)));
				ds.setDeliveryPointLink(new DeliveryPointLink(rs.getLong(idx++)));
				// sqlTotalNumberOfPieces must add exactly one column. sqlTotalNotDelivered adds
				// one more only when non-blank, and the product columns come after it.
				ds.setTotalNumberOfPieces(rs.getInt(idx++));
				if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim()))
					ds.setTotalNotDelivered(rs.getInt(idx++));
				if (perProduct)
				{
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
				}
				ret.add(ds);
			}
		}
		catch (Exception e)
		{
			// As in the first query, a failure yields null instead of partial rows.
			ret = null;
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return ret;
	}

}
