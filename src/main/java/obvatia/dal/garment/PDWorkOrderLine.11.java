package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Database component for workorderlines.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements
		IPDWorkOrderLine {

	@Override
	public ArrayList changeFinishingMethod(Transaction trans,
			final long dipID,
			final long customerID,
			final long productID,
			final long sizeID,
			final long sourceFinMethID,
			final long destinationFinMethID,
			final long sizeStarID)
			throws ServerArchipelException {
		Connection conn = trans.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ArrayList result = null;
		try {
			// First find the applicable workorder lines based on DIP,
			// Customer or Employee, product, size and source finishing method.
			StringBuffer sql = new StringBuffer();
			sql.append("select wl.workorderline_id ");
			sql.append("	from workorder w, workorderline wl, weareremployment we ");
			sql.append("	where w.workorder_id = wl.workorder_id and ");
			sql.append("				w.weareremployment_link_id = we.weareremployment_id and ");
			sql.append("				we.distributionpoint_id = ? and ");
			sql.append("				wl.product_link_id = ? and ");
			// The union has two branches. The first finds orders linked to a wearer employment at
			// the given distribution point. The second finds orders with no wearer employment,
			// matched on customer instead. The size filter is left out when sizeStarID is passed.
			if (sizeID != sizeStarID) {
				sql.append("				wl.sizedefinition_link_id = ? and ");
			}
			sql.append("				wl.finishingmethod_id = ? and ");
			sql.append("				w.status_id in (?, ?) ");
			sql.append("union all ");
			sql.append("select wl.workorderline_id ");
			sql.append("	from workorder w, workorderline wl ");
			sql.append("	where w.workorder_id = wl.workorder_id and ");
			sql.append("				nvl(w.weareremployment_link_id, 0) = 0 and ");
			sql.append("				w.customer_link_id = ? and ");
			sql.append("				wl.product_link_id = ? and ");
			if (sizeID != sizeStarID) {
				sql.append("				wl.sizedefinition_link_id = ? and ");
			}
			sql.append("				wl.finishingmethod_id = ? and ");
			sql.append("				w.status_id in (?, ?)");
			stmt = conn.prepareStatement(sql.toString());
			// Now set the updated field of all applicable workorder lines to
			// the new finishing method.
			sql = new StringBuffer();
			sql.append("update workorderline ");
			sql.append("	set finishingmethod_id = ?, ");
			sql.append("systemuser_id = ?, ");
			sql.append("timestamp = ? ");
			sql.append("	where workorderline_id = ?");
			stmtUpd = conn.prepareStatement(sql.toString());
			int i = 1;
			stmt.setLong(i++, dipID);
			stmt.setLong(i++, productID);
			// Values are bound in the order of the placeholders built above, so every optional SQL
			// fragment needs the matching conditional setLong here. When sizeID equals sizeStarID
			// no size is bound and lines of every size match.
			if (sizeID != sizeStarID) {
				stmt.setLong(i++, sizeID);
			}
			stmt.setLong(i++, sourceFinMethID);
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"10", getSession().getLocale()));
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"20", getSession().getLocale()));
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, productID);
			if (sizeID != sizeStarID) {
				stmt.setLong(i++, sizeID);
			}
			stmt.setLong(i++, sourceFinMethID);
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"10", getSession().getLocale()));
			stmt.setLong(i++, AppServer.getInstance().getStatusID("WO",
					"20", getSession().getLocale()));
			rs = stmt.executeQuery();
			// Now loop through all the results and update the applicable
			// workorder lines.
			while (rs.next()) {
				try {
					stmtUpd.setLong(1, destinationFinMethID);
					stmtUpd.setLong(2, getSession().getSysUserProfile().getID());
					stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtUpd.setLong(4, rs.getLong(1));
					stmtUpd.executeUpdate();
					countUpdated++;
				} catch(Exception ex) {
					// A duplicate-index error means a line with the destination finishing method
					// already exists, so this row is counted as not updated and the loop moves on.
					// Any other error closes the statements and is rethrown to the outer handler.
					if (ex instanceof SQLException && ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
						// Row already exists with new finishing so cannot be updated. 
						countNotUpdated++;
					} else {
						if (rs != null) {
							rs.close();
						}
						if (stmt != null) {
							stmt.close();
						}
						if (stmtUpd != null) {
							stmtUpd.close();
						}
						throw ex;
					}
				}
			}
			// The result holds two counts, updated first and not updated second. If the exception
			// handler returns instead of throwing, null is returned.
			result = new ArrayList(2);
			result.add(Integer.valueOf(countUpdated));
			result.add(Integer.valueOf(countNotUpdated));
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
				if (stmtUpd != null) {
					stmtUpd.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	@Override
	public void updateSubstituteQuantity(Transaction trans,
			final long workOrderLineID,
			final int quantity) 
					throws ServerArchipelException {
		final Connection con = trans.getConnection();

		PreparedStatement stmt = null;

		try {
			// The subtraction is clamped at zero. For example, a substitute of 3 less 5 gives 0,
			// and 8 less 5 gives 3. The quantity is bound twice because it appears in both the
			// test and the subtraction.
			final String sqlStatement = " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYSUBSTITUTE = (case when WORKORDERLINE.QUANTITYSUBSTITUTE < ? then 0 else WORKORDERLINE.QUANTITYSUBSTITUTE - ? end)," +
					" WORKORDERLINE.TIMESTAMP          = ?, WORKORDERLINE.SYSTEMUSER_ID      = ? WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setInt(1, quantity);
			stmt.setInt(2, quantity);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setLong(5, workOrderLineID);
			
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	@Override
	public WorkOrderLine getWorkOrderLineForReplacement(Transaction trans,
			final long workOrderID,
			final long productID,
			final long sizeID,
			final long finishingMethodID,
			final long reasonCodeID) 
					throws ServerArchipelException {
	Connection con = trans.getConnection();
	
	PreparedStatement stmt = null;
	
	ResultSet rs = null;

	try {
		final String sqlStatement = "select a.workorderline_id from workorderline a " +
									"where a.workorder_id = ? and a.product_link_id = ? and a.sizedefinition_link_id = ? and a.finishingmethod_id = ? and a.reasoncode_id = ? ";

		stmt = con.prepareStatement(sqlStatement);
		
		stmt.setLong(1, workOrderID);
		stmt.setLong(2, productID);
		stmt.setLong(3, sizeID);
		stmt.setLong(4, finishingMethodID);
		stmt.setLong(5, reasonCodeID);
		
		rs = stmt.executeQuery();
		
		// Only the first matching row is used. With no order by, which line is returned when
		// several match is not fixed. Null is returned when none match.
		if (rs.next()) {
			final WorkOrderLine wOL = new WorkOrderLine(rs.getLong(1));
			load(trans, wOL);
			return wOL;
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
	
	return null;
	}

	/**
	 * This method checks if a given order line is based on a plpc.
	 * 
	 * @param trans					The transaction to use for the db connection
	 * @param workOrderLineID		The id of the order line
	 * @return						boolean based on plpc or not
	 * @throws ServerArchipelException 
	 */
	public boolean isWorkOrderLineFromPLPC(Transaction trans, 
			final long workOrderLineID) 
					throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line is taken as coming from a product list per customer when customer, product
			// and finishing method match. The size must match exactly or the list entry's size
			// code must be '*'. The entry must also be active today, with both range ends
			// inclusive.
			String sqlStatement = "select a.productlistpercustomer_id " +
								   "from productlistpercustomer a, workorderline b, sizedefinition c, workorder d " +
								   "where b.workorderline_id = ? and b.workorder_id = d.workorder_id and d.customer_link_id = a.customer_id " +
								   "and a.sizedefinition_id = c.sizedefinition_id and b.product_link_id = a.product_id " +
								   "and ((b.sizedefinition_link_id = a.sizedefinition_id) or (c.code = '*')) " +
								   "and b.finishingmethod_id = a.finishingmethod_id " +
								   "and a.dateactive <= ? and a.dateinactive >= ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			if (rs.next()){
				return true;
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
		return false;
	}
	
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans,
			final BusinessUnit invoiceBU,
			final Customer customer,
            final Date startDate,
            final Date endDate,
            final boolean tgForecastGen,
            final ArrayList customerActivities,
            final boolean loadWOLE)
		throws ServerArchipelException{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A null or empty activity list means no product-group activity filter is applied.
		final boolean isInvoicedPerActivity = customerActivities!=null && customerActivities.size()>0;
		try {
		    String sqlStatement  = 
		        "select "
		        +"WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, "
		        +"WOL.QUANTITYFILLED, WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, "
		        +"WO.ORIGIN, WO.COMPLETIONDATE, WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID "
		        +(loadWOLE? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE ":"")
		        +"from WORKORDER WO ";
		 
      		// Outside forecast generation the selected work orders are locked against concurrent
      		// invoicing. This uses a holdlock/rowlock hint on SQL Server and "for update" on
      		// Oracle, and only orders without an invoice header are selected.
      		if (!tgForecastGen) { 
			    sqlStatement = sqlStatement + (isOracleServer() ? "" : " with (holdlock,rowlock) ");     		
     		}
     		

		    sqlStatement = sqlStatement +
		        ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL "+
		        (loadWOLE? "left outer join WORKORDERLINEEMBLEM WOLE on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null)":"")+
		        (isInvoicedPerActivity? ", PRODUCTGROUP PG, PRODUCT PR ":" ")+
		        " where "+
		        (isInvoicedPerActivity?
		        		" PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and " +
		        		" PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and " +
		        		" PG.ACTIVITY_ID in  "+ABSUtil.addMarksInSQLStatement(customerActivities.size())+" and " :" ") +
		        (invoiceBU != null? " (WO.INVOICEBUSINESSUNIT_ID = ? or WO.BUSINESSUNIT_ID = ? or WO.INTERNALPROCESSINGBU_ID = ?) and " : "") +
		        
		        " WO.CUSTOMER_LINK_ID = ? and " +
		        (isOracleServer() ? " ((WO.SALESNOTEREADYFORINVOICING = ? and TRUNC(WO.COMPLETIONDATE) >= ?) or (WO.SALESNOTEREADYFORINVOICING = ? and WO.NEEDEDDATE <= ?)) and "+ 
		                                                   " TRUNC(WO.COMPLETIONDATE) <= ? and " 
		                                                   : 
		                                                   " CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,WO.COMPLETIONDATE))) >= ? AND "+
		                                                   " CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,WO.COMPLETIONDATE))) <= ? AND ") ;
		        if (!tgForecastGen) {
		            sqlStatement = sqlStatement + "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
		        }
		        
		        // Origin 6 requires a filled quantity and origin 7 a returned quantity. The same
		        // two values are bound below in this order.
		        sqlStatement +="(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) AND "+ 
		                       "WO.STATUS_ID = ? AND WO.DIRECTINVOICE <> 'Y' AND "+
		                       "WO.WORKORDER_ID = WOL.WORKORDER_ID AND "+
		                       "WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "+		                       
		                       "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID " ;
		        if (!tgForecastGen) {
			        sqlStatement = sqlStatement + (isOracleServer() ? "for update of WO.WORKORDER_ID " : "");
		        }
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// Activity ids come first because their placeholders are the first ones in the where
			// clause. There is one placeholder per activity, in iteration order.
			if (isInvoicedPerActivity){
				final Iterator cua = customerActivities.iterator();
				while (cua.hasNext()){
					stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
				}
			}
			// The same business unit is bound three times. It matches the invoice, owning or
			// internal processing business unit. With a null invoiceBU this filter is omitted
			// entirely.
			if (invoiceBU != null){
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}
			stmt.setLong(index++, customer.getID());
			// In the Oracle form, orders with flag 0 must be completed on or after startDate.
			// Orders with flag 1 must be needed by endDate. All orders must be completed by
			// endDate, with completion dates truncated to the day.
			stmt.setLong(index++, 0);
			stmt.setDate(index++, startDate);
			stmt.setLong(index++, 1);
			stmt.setDate(index++, endDate);
			stmt.setDate(index++, endDate);
			stmt.setInt(index++, 6);
			stmt.setInt(index++, 7);
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
					"30", getSession().getLocale()));
			rs = stmt.executeQuery();
			return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);
		} catch (SQLException e) {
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
		return null;
	}
	
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans,
			final BusinessUnit invoiceBU,
			final Customer customer,
    		final long routeID,
            final boolean tgForecastGen,
            final boolean loadWOLE)
		throws ServerArchipelException{
		// The route filter is applied by default.
		return getLinesToInvoiceForSalesCreditNotes(trans, invoiceBU, customer, routeID, tgForecastGen, loadWOLE, true);
	}
	
	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans,
			final BusinessUnit invoiceBU,
			final Customer customer,
    		final long routeID,
            final boolean tgForecastGen,
            final boolean loadWOLE,
            final boolean shouldCheckRoute)
		throws ServerArchipelException{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
		    String sqlStatement  = 
		        "select "
		        +"WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, "
		        +"WOL.QUANTITYFILLED, WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, "
		        +"WO.ORIGIN, WO.COMPLETIONDATE, WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID "
		        +(loadWOLE? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE ":"")
		        +"from WORKORDER WO ";
		 
      		if (!tgForecastGen) { 
			    sqlStatement = sqlStatement + (isOracleServer() ? "" : " with (holdlock,rowlock) ");     		
     		}
      		

		    sqlStatement = sqlStatement +
		        ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL "+
		        (loadWOLE? "left outer join WORKORDERLINEEMBLEM WOLE "+
		        		"   on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null) ":"")+
		        "where WO.INVOICEBUSINESSUNIT_ID = ? and " +
		        "WO.CUSTOMER_LINK_ID = ? and ";
		        // With the route check, orders with no route or the given route are selected.
		        // Without it, routeID is not bound at all.
		        if(shouldCheckRoute){
		        	sqlStatement += "(nvl(WO.ROUTE_ID, 0) = 0 OR ROUTE_ID = ?) and ";
		        }
		        
		        if (!tgForecastGen) {
		            sqlStatement = sqlStatement + "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
		        }
		        
		        sqlStatement +=
		        "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) AND "+ 
		        "WO.STATUS_ID = ? AND WO.DIRECTINVOICE <> 'Y' AND "+
		        "WO.WORKORDER_ID = WOL.WORKORDER_ID AND "+
		        "WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "+ 
		        "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, " +
		        "WOL.FINISHINGMETHOD_ID " ;
		        // The lock clause is added after the order by because Oracle requires "for update"
		        // at the end of the query.
		        if (!tgForecastGen) {
			        sqlStatement = sqlStatement + (isOracleServer() ? "for update of WO.WORKORDER_ID " : "");
		        }
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// invoiceBU and customer must not be null here, since their ids are always bound.
			// Unlike the date-based variant, only the invoice business unit is matched.
			stmt.setLong(index++, invoiceBU.getID());
			stmt.setLong(index++, customer.getID());
			if(shouldCheckRoute){
				stmt.setLong(index++, routeID);
			}
			stmt.setInt(index++, 6);
			stmt.setInt(index++, 7);
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
					"30", getSession().getLocale()));
			rs = stmt.executeQuery();
			return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);
		} catch (SQLException e) {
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
		return null;
	}
	
}
