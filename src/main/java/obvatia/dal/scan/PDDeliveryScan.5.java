package obvatia.dal.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
	 * Retrieve all not processed delivery scans which can be used to create a delivery note
	 * @param trans
	 * @param processingBusinessUnitID
	 * @param customerID
	 * @param departmentID
	 * @param distributionPointID
	 * @param deliveryPointID
	 * @return list of DeliveryScan objects that have not been processed yet
	 * @throws ServerArchipelException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, 
			boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, 
			Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, 
			int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID) throws ServerArchipelException
	{
		// Delegates with no selection criteria.
		return getDeliveryScansForDeliveryNote(trans, processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID 
				, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID 
				, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, 
					deliveryPoints, useRouteDateOnly, garmentBatchID, null);
	}
	
	
	/**
	 * Retrieve all not processed delivery scans which can be used to create a delivery note
	 * @param trans
	 * @param processingBusinessUnitID
	 * @param customerID
	 * @param departmentID
	 * @param distributionPointID
	 * @param deliveryPointID
	 * @param sc
	 * @return list of DeliveryScan objects that have not been processed yet
	 * @throws ServerArchipelException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, 
			boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, 
			Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, 
			int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID, SelectionCriteria sc)
			throws ServerArchipelException
	{
		// Delegates with false as the final flag.
		return getDeliveryScansForDeliveryNote(trans, processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID 
				, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID 
				, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, 
					deliveryPoints, useRouteDateOnly, garmentBatchID, sc, false);
	}
	
	
	/**
	 * Retrieves the not processed scans of one customer for the customer tab
	 * @param trans
	 * @return list of DeliveryScan objects that have not been processed yet, or null on error
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Customer(Transaction trans, boolean hasInternalCalc, boolean hasDispatchCards, String sqlTotalNumberOfPieces, 
			String sqlTotalNotDelivered, String sqlBusinessUnits, String sqlDepartments, long customerId, Date date, long processingBusinessUnitID, long internalBusinessUnitID, 
			long processingPlantID, long internalPlantID, long plantDepartmentID, int plantDepartmentSelection, boolean perProduct, long routeControlId, 
			long departmentId, long distributionPointId, long deliveryPointId)
		throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			DescriptionObjectPDHelper pdDescriptionObject = new DescriptionObjectPDHelper("TRANSPORTARTICLE_DESC");
			Language language = getSession().getCurrentLanguage();
			
			// Per product
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
			
			// The five fragments are columns, tables, where, group by and order by, in that index
			// order. Each is spliced into the matching part of the statement below.
			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere = sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];
			String sqlProductsOrderBy = sqlProducts[4];
								
			// The route control and route columns are selected only when a date is given. The same
			// condition drives the GROUP BY and the reads below, so all three must change
			// together.
			String sqlStatement = 
			    "SELECT d.customer_link_id,  c.customernumber, c.name, t.department_id, t.departmentnumber, t.description \n"
			  + "       , d.distributionpoint_link_id, p.distributionpointnumber, p.description, dp.deliverypoint_id, dp.code \n"
			  + "       , dp.description, address.street, address.zipcode, address.city \n"
			  + "       , d.planneddeliverydate \n"
			  + (date != null ? "       , d.routecontrol_id, rc.route_id \n" : "")
			  + sqlTotalNumberOfPieces
			  + sqlTotalNotDelivered
			  + "       , tr.transportarticle_id, tr.code \n"
			  + sqlProductsColumns  	// - Per Product
			  + "FROM deliveryscan d \n"
			  + "     join deliverypoint dp join address on dp.deliveryaddress_id = address.address_id \n"
			  + "       on dp.deliverypoint_id = d.deliverypoint_link_id \n"
			  + "     left outer join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n"
			  + "     , distributionpoint_link p \n"
			  + "       left outer join (standarddelivery std join transportarticle tr on std.transportarticle_id = tr.transportarticle_id \n"
			  + "                        and std.sequencenumber = (select min(std1.sequencenumber) from standarddelivery std1 where std1.distributionpoint_id = std.distributionpoint_id)) \n"
			  + "       on p.distributionpoint_link_id = std.distributionpoint_id \n"
			  + "     , department_link t, customer_link c, uniqueitem ui \n"
			  + sqlProductsTables  	// - Per Product
			  + "WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id\n"
			  + "      and d.customer_link_id = ? \n"
			  + sqlBusinessUnits
			  + sqlDepartments;
						  
			if (date != null)
			{
			  // Scans without a planned delivery date fall back to a very early date, so they
			  // always pass the "on or before" filter instead of being dropped by a NULL
			  // comparison.
			  sqlStatement += "      and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n";
			}
	
			sqlStatement += sqlProductsWhere  	// - Per Product
			  + "      and d.customer_link_id = c.customer_link_id \n"
			  + "      and d.distributionpoint_link_id = p.distributionpoint_link_id \n"
			  + "      and p.department_link_id = t.department_link_id \n"
			  + "GROUP BY d.customer_link_id,  c.customernumber, c.name, \n"
			  + "         d.distributionpoint_link_id, p.distributionpointnumber, p.description, \n"
			  + "         dp.code, dp.deliverypoint_id, dp.description,address.street,address.zipcode,address.city, \n"
			  + "         t.department_id, t.departmentnumber, t.description \n"
			  + (date != null ? "         , d.routecontrol_id, rc.route_id \n" : "")
			  + "         , tr.transportarticle_id, tr.code, d.planneddeliverydate \n"
			  + sqlProductsGroupBy  	// - Per Product
			  + "ORDER BY t.departmentnumber, p.distributionpointnumber, dp.code \n"
			  + sqlProductsOrderBy  	// - Per Product
			  + "" ;
	
			stmt = con.prepareStatement(sqlStatement);
			
			// Placeholders are bound in the order they appear in the SQL: customer, processing
			// business unit, internal business unit when hasInternalCalc, plant department filter,
			// date, then the per-product filters. Adding a condition to the statement means
			// inserting its bind at the matching position here.
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
			{
			  stmt.setLong(idx++, internalBusinessUnitID);
			}
				
			if (plantDepartmentSelection != -1)
			{
			  // Returns the next free placeholder index after binding the plant department filter
			  // values. The current business unit's plant is passed as its own argument.
			  idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID
					  , getSession().getCurrentBusinessUnit().getPlant().getID());
			}
				
			if (date != null)
			{
			  stmt.setDate(idx++, date);
			}
	
			//Per product
			if (perProduct)
			{
			  // Each filter is bound only when its id is above 0. This must follow the same order
			  // and conditions as the placeholders in sqlProductsWhere, or the values end up in
			  // the wrong slots.
			  if (customerId > 0)
				{
				  stmt.setLong(idx++, customerId);
				}
			  if (routeControlId > 0)
				{
				  stmt.setLong(idx++, routeControlId);
				}
			  if (departmentId > 0)
				{
				  stmt.setLong(idx++, departmentId);
				}
			  if (distributionPointId > 0)
				{
				  stmt.setLong(idx++, distributionPointId);
				}
			  if (deliveryPointId > 0)
				{
				  stmt.setLong(idx++, deliveryPointId);
				}
			}
	
				
			rs = stmt.executeQuery();
	
			DeliveryScan ds = null;
			while (rs.next())
			{
			  boolean add = true;
			  
			  ds = new DeliveryScan ();
			  ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
	
			  // Columns are read by position in SELECT order, so idx restarts at 1 for every row.
			  // The optional route, not-delivered and product columns must be skipped exactly when
			  // they were left out of the SELECT.
			  idx = 1;
	
			  ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
			  ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
			  ds.getCustomerLink().setName(rs.getString(idx++));
	
			  ds.setDepartmentLink(new DepartmentLink(rs.getLong(idx++)));
			  ds.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
			  ds.getDepartmentLink().setDescription(rs.getString(idx++));

			  ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(idx++)));
			  ds.getDistributionPointLink().setDistributionPointNumber(rs.getLong(idx++));
			  ds.getDistributionPointLink().setDescription(rs.getString(idx++));
			  
			  ds.getDistributionPointLink().setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
			  ds.getDistributionPointLink().getDeliveryPoint().setCode(rs.getString(idx++));
			  ds.getDistributionPointLink().getDeliveryPoint().setDescription(rs.getString(idx++));

			  ds.getDistributionPointLink().getDeliveryPoint().setDeliveryAddress(new Address());
			  ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
			  ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
			  ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));

				// Derive the delivery point link from the distribution point's delivery point
				if (ds.getDeliveryPointLink() == null)
				{
					// The delivery point link is copied from the delivery point already read for
					// the distribution point, so both describe the same point.
					ds.setDeliveryPointLink(new DeliveryPointLink(ds.getDistributionPointLink().getDeliveryPoint().getID()));
					ds.getDeliveryPointLink().setCode(ds.getDistributionPointLink().getDeliveryPoint().getCode());
					ds.getDeliveryPointLink().setDescription(ds.getDistributionPointLink().getDeliveryPoint().getDescription());
				}

				ds.setCalculatedPlannedDeliveryDate(rs.getDate(idx++));
				
				RouteControl rc = null;
				Route route = null;
				if (date != null)
				{
					rc = new RouteControl(rs.getLong(idx++));
					route = new Route(rs.getLong(idx++));
				}
				
				int totalNumberOfPieces = rs.getInt(idx++);
				
				int totalNotDelivered = 0;
				// The not-delivered column exists only when its SQL fragment is non-blank. Reading
				// it unconditionally would shift every later column by one.
				if ((sqlTotalNotDelivered != null) && (!"".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
				{
				  totalNotDelivered = rs.getInt(idx++);
				}
				
				long transportArticleId = rs.getLong(idx++);
				String transportArticleCode = rs.getString(idx++);
			
				//Per product
				if (perProduct)
				{
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
					
				}
			
				// Merge into an already collected scan if one matches
				DeliveryScan ds2 = getMatchDeliveryScan(ret, ds, date, perProduct);
				if (ds2 != null)
				{
					ds = ds2;
					add = false;
				}
			
				if (date != null)
				{
					ds.addRouteControl(rc);
					((RouteControl)ds.getAllRouteControls().get(0)).setRoute(route);
				}
	
					// Totals accumulate onto the merged scan rather than replacing its values,
					// because the GROUP BY can split one scan across several rows (for example by
					// planned delivery date).
					ds.setTotalNumberOfPieces(ds.getTotalNumberOfPieces() + totalNumberOfPieces);
					if ((sqlTotalNotDelivered != null) && (!"".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
					{
					ds.setTotalNotDelivered(ds.getTotalNotDelivered() + totalNotDelivered);
					}
			
				// Retrieve Transport Article Desc
				ds.setTransportArticleDesc(pdDescriptionObject.getDescription(trans.getConnection(), transportArticleId, getSession().getCurrentLanguage().getID()));
				// Retrieve Transport Article Code
				ds.setTransportArticleCode(transportArticleCode);
					
				// Only new scans are appended. A merged row has already updated an entry in the
				// list.
				if (add) {ret.add(ds);}
			}
		}
		catch (Exception e)
		{
		  // On any failure the caller gets null rather than a partial list, so callers must handle
		  // null as well as an empty list.
		  ret = null;
		  ExceptionHandlerServer.handle(e);
		}
		finally
		{
		  // Only the result set and statement are closed. The connection belongs to the
		  // transaction and stays open for its other work.
		  try
			{
				if (rs != null)   rs.close();
				if (stmt != null)  stmt.close();
		  }
		  catch(Exception ex)
			{
		    ExceptionHandlerServer.handle(ex);
		  }
		}

		return ret;
	}
	
	/**
	 * Retrieve all not processed delivery scans for the given tab type
	 * @param trans
	 * @param tableType
	 * @return list of DeliveryScan objects that have not been processed yet
	 * @throws ServerArchipelException
	 */
	@Override
	public synchronized ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans(Transaction trans, int tableType, SelectionCriteria conditions)
		throws ServerArchipelException
	{
		ArrayList<DeliveryScan> ret = null;

		boolean hasOutscanNoDelivery = false;
		// A failed module or setting lookup is only logged. The flag keeps its default (false or
		// 0), and the query is built as if the module or setting were absent.
		try
		{
			hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
		}
		catch(Exception ex4)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex4, "Error reading license module OUTSCANNODELIVERY");
		}

		boolean scanByRoute = false;
		try
		{
			scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
		}
		catch(Exception ex5)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex5, "Error reading system setting SCANBYROUTE");
		}

		boolean hasInternalCalc = false;
		try
		{
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading license module INTERNALCALC");
		}

		boolean hasDispatchCards = false;
		try
		{
			hasDispatchCards = AppServer.getInstance().hasModule("DISPATCHCARDS");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading license module DISPATCHCARDS");
		}
	
		
		int deliveryDateDetermination = 0;
		try
		{
			deliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading system setting DELIVERYDETERMINATION");
		}
		
		long routeControlId = -1;
		long customerId = -1;
		java.sql.Date date = null;
		long processingPlantID = -1;
		long processingBusinessUnitID = -1;
		long internalPlantID = -1;
		long internalBusinessUnitID = -1;
		boolean isProcessingPlantDepartment = true;
		long plantDepartmentID = -1;
		Boolean showFromCurrentPlant = null;
		
		boolean perProduct = false;
		long departmentId = -1;
		long distributionPointId = -1;
		long deliveryPointId = -1;
		
		// Each value is cast to Long, Boolean or java.sql.Date, so a condition holding another
		// type fails with ClassCastException. Fields not given keep -1, null or the default shown
		// above.
		if (conditions != null)
		{
			SelectionCriteria.ConditionObject co = null;

			co = conditions.getConditionForField("BDN_ROUTE_CONTROL_ID");
			if (co != null) {routeControlId = ((Long)co.value).longValue();}

			co = conditions.getConditionForField("BDN_CUSTOMER_ID");
			if (co != null) {customerId = ((Long)co.value).longValue();}

			co = conditions.getConditionForField("BDN_DATE");
			if (co != null) {date = (java.sql.Date)co.value;}

			co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
			if (co != null) {processingBusinessUnitID = ((Long)co.value).longValue();}

			co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
			if (co != null) {processingPlantID = ((Long)co.value).longValue();}
			
			// Internal plant and business unit are read only with the INTERNALCALC module. Without
			// it they stay -1 and get no placeholder.
			if (hasInternalCalc)
			{
				co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
				if (co != null) {internalPlantID = ((Long)co.value).longValue();}
	
				co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
				if (co != null) {internalBusinessUnitID = ((Long)co.value).longValue();}
			}

			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
			if (co != null) {isProcessingPlantDepartment = ((Boolean)co.value).booleanValue();}
			
			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
			if (co != null) {plantDepartmentID = ((Long)co.value).longValue();}
						
			co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
			if (co != null) {showFromCurrentPlant = (Boolean)co.value;}			
			
			co = conditions.getConditionForField("BDN_PER_PRODUCT");
			// Only the presence of this condition enables per-product output. Its value is not
			// read.
			if (co != null) {perProduct = true;}
			
			co = conditions.getConditionForField("BDN_DEPARTMENT_ID");
			if (co != null) {departmentId = ((Long)co.value).longValue();}
			
			co = conditions.getConditionForField("BDN_DISTRIBUTIONPOINT_ID");
			if (co != null) {distributionPointId = ((Long)co.value).longValue();}
			
			co = conditions.getConditionForField("BDN_DELIVERYPOINT_ID");
			if (co != null) {deliveryPointId = ((Long)co.value).longValue();}
			
		}

		String sqlTotalNumberOfPieces = null;
		// Counts scans whose outscannodelivery is 0 or 2 as pieces. All other flags count as not
		// delivered. For example, flags 0, 2, 1 and 8 give 2 pieces and 2 not delivered.
		sqlTotalNumberOfPieces = ", sum ( case when (d.outscannodelivery = 0 or d.outscannodelivery = 2) then 1 else 0 end ) \n";
					
		String sqlTotalNotDelivered = null;
		sqlTotalNotDelivered = ", sum ( case when ((d.outscannodelivery <> 0 and d.outscannodelivery <> 2 )or (d.outscannodelivery = 8)) then 1 else 0 end ) \n";

		int plantDepartmentSelection = 0;
		String sqlDepartments = "";
		// Modes are chosen in priority order: an explicit plant department id wins, then the
		// current-plant flag, then the processing/internal choice. With none of these set, no
		// plant department filter is applied.
		if (plantDepartmentID > 0)
		{
			plantDepartmentSelection = 0;
		}
		else if (showFromCurrentPlant != null)
		{
			if (showFromCurrentPlant.booleanValue())
			{
				plantDepartmentSelection = 6;
			}
			else if (isProcessingPlantDepartment)
			{
				plantDepartmentSelection = 7;
			}
			else
			{
				plantDepartmentSelection = 4;
			}
		}
		else
		{
			plantDepartmentSelection = -1;
		}			

		// -1 means no plant department filter
		if (plantDepartmentSelection != -1)
		{
			sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc, plantDepartmentID, plantDepartmentID, plantDepartmentSelection);
		}
		else
		{
			// A single space keeps the concatenated WHERE clause valid when there is no department
			// filter.
			sqlDepartments = " ";
		}

		// Holds one placeholder, or two with INTERNALCALC. The binds in each tab method must
		// match.
		String sqlBusinessUnits = " and d.businessunit_id = ? \n";
		if (hasInternalCalc)
		{
			sqlBusinessUnits += " and d.internalprocessingbu_id = ? \n";
		}
		
		String sqlCustomerDeliveryDaysCheck = " AND EXISTS (SELECT 1 FROM customerdeliveryday cdd \n" +
												"             WHERE cdd.customer_id = d.customer_link_id \n" +
												"                   AND cdd.typeofmerchadise = ? \n" +
												"                   AND cdd.deliverytype <> 'P' \n" +
												"                   AND cdd.day_id = ? \n" +
												"                   AND NOT EXISTS (SELECT 1 FROM deliveryday dd \n" +
												"                                   WHERE dd.department_id = dp.department_id \n" +
												"                                   AND dd.day_id = cdd.day_id)\n" +
												"             ) \n";
		
		// No customer delivery day check for delivery date determination 1
		if (deliveryDateDetermination == 1)
		{
			// With delivery date determination 1, the check is replaced by a blank so it adds no
			// condition and no placeholders.
			sqlCustomerDeliveryDaysCheck = " ";
		}
		
		// **********************
		// Get Delivery Scans by businessunit and plant
		// **********************
		switch(tableType)
		{
			case 1: // All scans
				ret = getAllNotProcessedDeliveryScans_Tab_All(trans, scanByRoute, hasInternalCalc, sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlBusinessUnits, sqlDepartments ,date
						, processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID, plantDepartmentID, plantDepartmentSelection, perProduct
						, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
				break;
			case 2: // Scans by route
            // Tab types 2 and 3 share the route query.
            case 3: // Scans by route
				ret = getAllNotProcessedDeliveryScans_Tab_Route(trans, hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlBusinessUnits, sqlDepartments,date
						, routeControlId, processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID, plantDepartmentID, plantDepartmentSelection
						, perProduct, customerId);
				break;
			case 4: // Scans by customer
				ret = getAllNotProcessedDeliveryScans_Tab_Customer(trans, hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlBusinessUnits, sqlDepartments, customerId 
						, date, processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID, plantDepartmentID, plantDepartmentSelection, perProduct, routeControlId, departmentId
						, distributionPointId, deliveryPointId);
				break;
			default:
				// An unknown tab type leaves ret null when assertions are disabled.
				assert(false);
				break;
		}
		

		return ret;
	}
		

	
	
}
