package obvatia.dal.garment;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines. This file holds the query that collects sales order lines
 * ready to be invoiced, within the caller's transaction.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
    /**
     * Returns the lines of one customer that can be invoiced: first those on partially invoiceable
     * work orders, then those on the others. A null invoiceBU drops the business unit filter. A
     * routeID of -1 drops the route filter. Any failure is passed to the exception handler and
     * null is returned, so callers must expect null.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesOrder(Transaction trans, 
                                                    BusinessUnit invoiceBU, Customer customer, 
                                                    long routeID, boolean loadWOLE) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Lines from both queries go into this one list. The two queries cannot return the same
        // work order, because one needs ALLOWPARTIALINVOICING 'Y' and the other 'N'.
        ArrayList arWol = new ArrayList();

        int origin;
        try
        { 
            // Lines of work orders that allow partial invoicing and are on packing notes
            // with the requested status
            String sqlStatement = "SELECT WOL.WORKORDERLINE_ID,\n" + 
                "       WOL.PRODUCT_LINK_ID,\n" + 
                "       WOL.SIZEDEFINITION_LINK_ID,\n" + 
                "       WOL.FINISHINGMETHOD_ID,\n" + 
                "       WOL.DISCOUNTPERCENTAGE,\n" + 
                "       WOL.SALESPRICE,\n" + 
                "       WO.WORKORDER_ID,\n" + 
                "       WO.COMPLETIONDATE,\n" + 
                "       WO.ORIGIN,\n" + 
                "       WO.DISTRIBUTIONPOINT_LINK_ID,\n" + 
                "       (SELECT DP.COSTCENTER_ID\n" + 
                "          FROM DISTRIBUTIONPOINT DP\n" + 
                "         WHERE DP.DISTRIBUTIONPOINT_ID = " + 
                "WO.DISTRIBUTIONPOINT_LINK_ID),\n" + 
                "       WO.WORKORDERNUMBER,\n" + 
                "       WO.BUSINESSUNIT_ID,\n" + 
                "       WO.DISCOUNTPERCENTAGE,\n" + 
                "       WO.DELIVERYTERM_ID,\n" + 
                "       WO.REQUESTDATE,\n" + 
                "       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " + 
                "       GSH.GARMENTSALESHISTORY_ID,\n" + 
                "       GSH.QUANTITY\n" + 
                "  FROM GARMENTSALESHISTORY GSH,\n" + 
                "       WORKORDER           WO,\n" + 
                "       PACKINGNOTELINE     PNL,\n" + 
                "       PACKINGNOTE         PN,\n" + 
                "       WORKORDERLINE       WOL\n" + 
                " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + 
                "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" + 
                "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" + 
                "   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" + 
                "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" + 
                "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" + 
                "   AND PN.STATUS_ID = ? \n" + 
                "   AND WO.BLOCKEDFORINVOICING = 'N'\n" + 
                "   AND WO.DIRECTINVOICE = 'N'\n" + 
                "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" + 
                "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" + 
                "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" + 
                "   AND WO.CUSTOMER_LINK_ID = ? \n" + 
                ((invoiceBU != null) ? 
                 "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n" + 
                 "       WO.INTERNALPROCESSINGBU_ID = ?)\n" : "") + 
                "   AND WO.STATUS_ID IN (?, ?, ?)\n" + 
                "   AND WO.ALLOWPARTIALINVOICING = 'Y'\n" + 
              ((routeID != -1) ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") + 
               " ORDER BY 1, 16\n" +  
                "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
            // Placeholders are bound in the order they appear in the SQL. The business unit and
            // route parts are optional, so the binds below must follow the same conditions or
            // every later index shifts.
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // These two values pair with the two WO.ORIGIN placeholders. The same values decide
            // below whether the summed quantity counts as filled or returned.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, 
            AppServer.getInstance().getStatusID("PN", "30",
                                                    getSession().getLocale()));
            stmt.setLong(index++, customer.getID());
            // Three binds, one for each column in the OR group that is only added when invoiceBU
            // is not null.
            if (invoiceBU != null)
            {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
                                                                   "20",
                                                                   getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
                                                                   "25",
                                                                   getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO",
                                                                   "30",
                                                                   getSession().getLocale()));

            // Also matches work orders with no route (NULL or 0), not only the given route.
            if (routeID != -1)            
                stmt.setLong(index++, routeID);
            rs = stmt.executeQuery();
            // Running total of sales history quantities for the current line. Starting prevWolID
            // at -1 makes the first row start a new line.
            int billedQty = 0;
            long prevWolID = -1;
            WorkOrderLine wol = null;
            while (rs.next())
            {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                // Rows are ordered by WORKORDERLINE_ID first, so all sales history rows of a line
                // come together. Only because of that can the object be reused and the total
                // carried between rows.
                if (wolID != prevWolID)  // New work order line
                    wol = new WorkOrderLine(wolID);
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol.setDiscount(rs.getDouble(idx++));
                wol.setSalesPrice(rs.getDouble(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                origin = rs.getInt(idx++);
                wol.getWorkOrder().setOrigin(origin);
                wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(customer);
                wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol.getWorkOrder().setRequestDate(rs.getDate(idx++));
                // wasNull must be called right after the getDouble it checks. A NULL column is
                // stored as -999.0, while a real 0 stays 0.
                double weight = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTheoreticalWeight(weight);
                else
                    wol.getWorkOrder().setTheoreticalWeight(-999.0);
                double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTransportCosts(transportCost);
                else
                    wol.getWorkOrder().setTransportCosts(-999.0);
                // Sales history
                long gshID = rs.getLong(idx++);                
                // The line collects every sales history ID it was built from. The SELECT locks
                // these rows FOR UPDATE until the transaction ends.
                wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                int gshQty = rs.getInt(idx++);
                // Example: two sales history rows of 3 and 5 for one line give 8. A new line
                // restarts the total with its first row.
                if (prevWolID == wolID) // Partial dispatching
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                // Origin 6 stores the total as quantity filled. Any other origin (only 7 passes
                // the SQL) stores it as quantity returned.
                if (origin == 6)
                    wol.setQuantityFilled(billedQty);
                else
                    wol.setQuantityReturned(billedQty);
                // Emblems are left unset here. They are only loaded when loadWOLE asks for it, at
                // the end.
                wol.setAllEmblems(null);
                prevWolID = wolID;        
                // The same object comes back once per sales history row of a line. This check
                // keeps it to a single entry in the list.
                if (!arWol.contains(wol))
                    arWol.add(wol);
            }
            // The first statement has to be closed here: the variables are reused for the second
            // query, and the finally block only sees whichever objects are assigned last.
            rs.close();
            stmt.close();
            
            // Lines of work orders that do not allow partial invoicing and have no
            // packing note with another status
            sqlStatement = "SELECT WOL.WORKORDERLINE_ID,\n" + 
            "       WOL.PRODUCT_LINK_ID,\n" + 
            "       WOL.SIZEDEFINITION_LINK_ID,\n" + 
            "       WOL.FINISHINGMETHOD_ID,\n" + 
            "       WOL.DISCOUNTPERCENTAGE,\n" + 
            "       WOL.SALESPRICE,\n" + 
            "       WO.WORKORDER_ID,\n" + 
            "       WO.COMPLETIONDATE,\n" + 
            "       WO.ORIGIN,\n" + 
            "       WO.DISTRIBUTIONPOINT_LINK_ID,\n" + 
            "       (SELECT DP.COSTCENTER_ID\n" + 
            "          FROM DISTRIBUTIONPOINT DP\n" + 
            "         WHERE DP.DISTRIBUTIONPOINT_ID = " + 
            "WO.DISTRIBUTIONPOINT_LINK_ID),\n" + 
            "       WO.WORKORDERNUMBER,\n" + 
            "       WO.BUSINESSUNIT_ID,\n" + 
            "       WO.DISCOUNTPERCENTAGE,\n" + 
            "       WO.DELIVERYTERM_ID,\n" + 
            "       WO.REQUESTDATE,\n" + 
            "       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " + 
            "       GSH.GARMENTSALESHISTORY_ID,\n" + 
            "       GSH.QUANTITY\n" + 
            "  FROM GARMENTSALESHISTORY GSH,\n" + 
            "       WORKORDER           WO,\n" + 
            "       PACKINGNOTELINE     PNL,\n" + 
            "       WORKORDERLINE       WOL\n" + 
            " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + 
            "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" + 
            "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" + 
            "   AND NOT EXISTS\n" + 
            " (SELECT PN.PACKINGNOTE_ID\n" + 
            "          FROM PACKINGNOTE PN\n" + 
            "         WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" + 
            "           AND PN.STATUS_ID <> ?)\n" + 
            "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" + 
            "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" + 
            "   AND WO.BLOCKEDFORINVOICING = 'N'\n" + 
            "   AND WO.DIRECTINVOICE = 'N'\n" + 
            "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" + 
            "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" + 
            "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" + 
            "   AND WO.CUSTOMER_LINK_ID = ? \n" + 
            ((invoiceBU != null) ? 
             "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n" + 
             "       WO.INTERNALPROCESSINGBU_ID = ?)\n" : "") + 
            "   AND WO.STATUS_ID = ? \n" + 
            "   AND WO.ALLOWPARTIALINVOICING = 'N'\n" + 
            ((routeID != -1) ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") + 
            " ORDER BY 1, 16\n" + 
            "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID\n";
            
            stmt = con.prepareStatement(sqlStatement);

            // In this query the packing note status placeholder sits in the NOT EXISTS clause,
            // before the origin ones. That is why the bind order differs from the first query.
            int index1 = 1;
            // Lines qualify only if none of their packing notes has a status other than this one.
            stmt.setLong(index1++, 
            AppServer.getInstance().getStatusID("PN", "30",
                                                    getSession().getLocale()));
            stmt.setInt(index1++, 6);
            stmt.setInt(index1++, 7);
            stmt.setLong(index1++, customer.getID());
            if (invoiceBU != null)
            {
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
            }
            
            // Only one work order status here, compared with the three allowed in the first query.
            stmt.setLong(index1++, AppServer.getInstance().getStatusID("WO",
                      "30", getSession().getLocale()));
            if (routeID != -1)            
                stmt.setLong(index1++, routeID);                        
            rs = stmt.executeQuery();
            // Reset so that no line or total from the first query carries over into this one.
            billedQty = 0;
            prevWolID = -1;
            wol = null;
            while (rs.next())
            {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID)  // New work order line
                    wol = new WorkOrderLine(wolID);
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol.setDiscount(rs.getDouble(idx++));
                wol.setSalesPrice(rs.getDouble(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                origin = rs.getInt(idx++);
                wol.getWorkOrder().setOrigin(origin);
                wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(customer);
                wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol.getWorkOrder().setRequestDate(rs.getDate(idx++));
                double weight = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTheoreticalWeight(weight);
                else
                    wol.getWorkOrder().setTheoreticalWeight(-999.0);
                double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull())
                    wol.getWorkOrder().setTransportCosts(transportCost);
                else
                    wol.getWorkOrder().setTransportCosts(-999.0);
                // Sales history
                long gshID = rs.getLong(idx++);                
                wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                int gshQty = rs.getInt(idx++);
                if (prevWolID == wolID) // Partial dispatching
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                if (origin == 6)
                    wol.setQuantityFilled(billedQty);
                else
                    wol.setQuantityReturned(billedQty);
                wol.setAllEmblems(null);
                prevWolID = wolID;        
                if (!arWol.contains(wol))
                    arWol.add(wol);
            }
            // The list is either returned as is or handed on so emblems are attached to its lines.
            if (loadWOLE)
                return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(trans, invoiceBU, customer, arWol, routeID);
            else
                return arWol;
        }
        catch(Exception e)
        {
            // The handler deals with the error and null is returned, not a partial list.
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            // Closes the statement and result set in use when the method ended. The connection
            // belongs to the transaction and stays open.
            try
            {
                if (rs!=null)  rs.close();
                if (stmt!=null)  stmt.close(); 
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

    }    

}
