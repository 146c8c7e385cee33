package obvatia.dal.garment;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans, BusinessUnit invoiceBU, Customer customer, ArrayList workOrders, boolean loadWOLE)
        throws ServerArchipelException {
        
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Column order here is the contract with getWOLinesFromRS. Columns 1-14 are the base
            // fields, 15-24 the extended fields, 25 the discount and 26 the business unit. With
            // loadWOLE, 27-30 are the emblem product, size, quantity and price. Adding or moving a
            // column means shifting those indexes. On Oracle the matched work orders are also
            // locked with "for update" until the transaction ends.
            String sqlStatement = 
                "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, " +
                "WOL.QUANTITYFILLED, WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, " +
                "WO.ORIGIN, WO.COMPLETIONDATE, WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WO.ROUTECONTROL_ID, " +
                "WO.MOUNTINGORDER_ID, WO.PROCESSINGSTOCKROOM_ID, WOL.REQUESTEDGRADE_ID, WOL.CODEUNIQUELY, WOL.REASONCODE_ID, " +
                "WO.NEEDEDDATE, WO.DRIVERSALES, WO.WORKORDERPICKED, P.DELIVERFROMONPICKLISTRSC_SN, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
                (loadWOLE ? 
                    ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
                "from WORKORDER WO, DISTRIBUTIONPOINT DIP, " +
                "WORKORDERLINE WOL" + (loadWOLE ? 
                    " left outer join WORKORDERLINEEMBLEM WOLE on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null)" : "") +
                ", PRODUCT P " +
                "where WO.CUSTOMER_LINK_ID = ? and " + getEquivalentINStatement("WO.WORKORDER_ID", workOrders, false) + " AND " +
                    "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) AND " + 
                    "WO.WORKORDER_ID = WOL.WORKORDER_ID AND " + 
                    "WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
                    "AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID "+
                "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID " +
                (isOracleServer() ? "for update of WO.WORKORDER_ID " : "");
            
            stmt = con.prepareStatement(sqlStatement);
            
            int index = 1;
            stmt.setLong(index++, customer.getID());
            // These bind in the order of the placeholders in the origin clause: origin 6 is kept
            // only with QUANTITYFILLED > 0, origin 7 only with QUANTITYRETURNED > 0.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            
            rs = stmt.executeQuery();

            // Extended loading is always requested here, so columns 15-24 must stay in the select.
            return getWOLinesFromRS(rs, customer, invoiceBU, true, loadWOLE);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Any failure is passed to the handler and the caller gets null instead of a list.
            return null;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Turns each result row into its own WorkOrderLine; rows are not merged. With emblems joined,
     * a line with several emblem rows yields one WorkOrderLine per row, each holding one emblem. A
     * line with no matching emblem still yields one row with a null emblem product and size.
     */
    private ArrayList getWOLinesFromRS(ResultSet rs, 
                                       Customer customer, 
                                       BusinessUnit invoiceBU, 
                                       boolean loadExtended, 
                                       boolean loadWOLE) throws SQLException, ServerArchipelException {
        
        // The fetch size is only a capacity hint; a value of 0 still gives a valid empty list.
        ArrayList al = new ArrayList(rs.getFetchSize());
        ArrayList allEmblems = null;
        while (rs.next()) {
            WorkOrderLine wol = new WorkOrderLine(rs.getLong(1));
            wol.setProduct(new Product(rs.getLong(2)));
            wol.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
            wol.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
            wol.setQuantityFilled(rs.getInt(5));
            wol.setSalesPrice(rs.getDouble(6));

            wol.setWorkOrder(new WorkOrder(rs.getLong(7)));
            wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(8)));
            wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(9)));

            wol.getWorkOrder().setOrigin(rs.getInt(10));
            wol.getWorkOrder().setCompletionDate(rs.getDate(11));
            wol.getWorkOrder().setWorkOrderNumber(rs.getLong(12));
            wol.getWorkOrder().setCustomer(customer);
            wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
            wol.getWorkOrder().setRemark(rs.getString(14));
            wol.setQuantityReturned(rs.getInt(13));

            // Without the extended block, the discount and business unit are read from columns 15
            // and 16, so a query built for that case must put them there.
            int index = 15;
            if (loadExtended) {
                
                // Route control, mounting order and stock room are nullable, so wasNull leaves
                // them unset instead of pointing at id 0.
                long routeControlID = rs.getLong(15);
                if (!rs.wasNull()) wol.getWorkOrder().setRouteControl(new RouteControl(routeControlID));
                
                long mountingOrderID = rs.getLong(16);
                if (!rs.wasNull()) wol.getWorkOrder().setMountingOrder(new WorkOrder(mountingOrderID));
                
                long stockRoomID = rs.getLong(17);
                if (!rs.wasNull()) wol.getWorkOrder().setProcessingStockRoom(new StockRoom(stockRoomID));
    
                wol.setRequestedGrade(new QualityGrade(rs.getLong(18)));
                // Both flag columns are expected to be non-null here; a null would throw and end
                // the whole load.
                wol.setCodeUniquely(rs.getString(19).equalsIgnoreCase("Y"));
                wol.setReasonCode(new ReasonCode(rs.getLong(20)));
                wol.getWorkOrder().setNeededDate(rs.getDate(21));
                wol.getWorkOrder().setDriverSales(rs.getString(22).equalsIgnoreCase("Y"));
                // Columns 23 and 24 may be absent from some result sets. Any failure reading them
                // is ignored and both fields keep their defaults.
                try {
                    wol.getWorkOrder().setWorkOrderPicked("Y".equalsIgnoreCase(rs.getString(23)));
                    wol.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(24));
                } catch (Exception e) {
                    // no errors if fields not there
                }
                // Moves past the extended block so the shared reads below start at the discount
                // column.
                index = 25;
            }

            wol.setDiscount(rs.getDouble(index++));
            wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            
            if (loadWOLE) {
                allEmblems = wol.getAllEmblems();
                if (allEmblems == null) allEmblems = new ArrayList();
                
                // The query selects no emblem id, so the emblem is built with id -1.
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(-1L);
                long id = rs.getLong(index++);
                // A null id from the outer join becomes a null product or size, not an object with
                // id 0.
                if (!rs.wasNull()) wole.setProduct(new Product(id)); else wole.setProduct(null);
                
                id = rs.getLong(index++);
                if (!rs.wasNull()) wole.setSizeDefinition(new SizeDefinition(id)); else wole.setSizeDefinition(null);
                
                wole.setQtyIssued(rs.getInt(index++));
                wole.setSalesPrice(rs.getDouble(index++));
                
                allEmblems.add(wole);
                wol.setAllEmblems(allEmblems);
            }
            
            al.add(wol);
        }

        return al;
    }
    
    public int getHighestPriorityReserved(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = 
                "select min(QG.PRIORITY) " +
                "from WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG " + 
                "where WOLR.WORKORDERLINE_ID = ? and " +
                    "WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and " +
                    "SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID";
            
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, workOrderLineID);
            
            rs = stmt.executeQuery();
            // An aggregate query returns one row even when no reservation matches. In that case
            // min is SQL NULL and getInt yields 0.
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Errors also return 0, the same value as a line without reservations.
            return 0;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    public int updateWorkOrderLineFromAxapta(
        Transaction trans,
        long woNumber,
        String productCode,
        String sizeCode,
        String modifCode,
        String reasonCode,
        java.sql.Date slaDeliveryDate,
        java.sql.Date expectedCompletedDate
    ) throws ServerArchipelException {
        Connection conn = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "";
        int rows = 0;
        
        try {
            // A non-empty modifCode other than "0" only matches lines whose modification at
            // sequence number 3 has that code.
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                sqlStatement = 
                   "update workorderline set workorderline.sladeliverydate = ?, " +
                        (expectedCompletedDate != null ? "workorderline.expecteddate = ?, " : "") +
                   "     systemuser_id = ?, timestamp = ? " +
                   "where workorderline_id in (select wol.workorderline_id " +
                   "                           from workorder wo, workorderline wol, workorderlinemodification wolm, " +
                   "                                 product p, sizedefinition s, modification m, reasoncode r " +
                   "                           where wo.workorder_id = wol.workorder_id and " +
                   "                           \t\t\twol.workorderline_id = wolm.workorderline_id and " +
                   "                           \t\t\twol.product_link_id = p.product_id and " +
                   "                           \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and " +
                   "                           \t\t\twolm.modification_id = m.modification_id and " +
                   "                           \t\t\twol.reasoncode_id = r.reasoncode_id and " +
                   "                           \t\t\two.workordernumber = ? and " +
                   "                           \t\t\tp.code = ? and " +
                   "                           \t\t\ts.code = ? and " +
                   "                           \t\t\tr.code = ? and " +
                   "                           \t\t\tm.code = ? and " +
                   "                           \t\t\twolm.sequencenumber = 3)";
            }
            // An empty modifCode or "0" matches lines with no modification rows, or none at
            // sequence number 3. The two conditions are complementary, so exactly one statement is
            // chosen. A null modifCode throws here and the method returns 0.
            if (modifCode.equals("") || modifCode.equals("0")) {
                sqlStatement = 
                    "update workorderline set workorderline.sladeliverydate = ?, " +
                        (expectedCompletedDate != null ? "workorderline.expecteddate = ?, " : "") +
                    "     systemuser_id = ?, timestamp = ? " +
                    "where workorderline_id in (select wol.workorderline_id " +
                    "                           from workorder wo, workorderline wol,  " +
                    "                           \t\t\tproduct p, sizedefinition s, reasoncode r " +
                    "                           where wo.workorder_id = wol.workorder_id and " +
                    "                           \t\t\twol.product_link_id = p.product_id and " +
                    "                           \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and " +
                    "                           \t\t\twol.reasoncode_id = r.reasoncode_id and " +
                    "                           \t\t\two.workordernumber = ? and " +
                    "                           \t\t\tp.code = ? and " +
                    "                           \t\t\ts.code = ? and " +
                    "                           \t\t\tr.code = ? and " +
                    "                           \t\t\t(not exists (select wolm.workorderline_id from workorderlinemodification wolm " +
                    "                           \t\t\t              where wolm.workorderline_id = wol.workorderline_id) or " +
                    "                           \t\t\t not exists (select wolm.workorderline_id from workorderlinemodification wolm " +
                    "                           \t\t\t              where wolm.workorderline_id = wol.workorderline_id and " +
                    "                           \t\t\t                    wolm.sequencenumber = 3) ) )";
                
            }

            stmt = conn.prepareStatement(sqlStatement);

            int i = 1;

            // Binding order must follow the placeholders: SLA date, optional expected date, user,
            // timestamp, then work order number, product, size and reason code. The modification
            // code comes last and only in the first statement.
            stmt.setDate(i++, slaDeliveryDate);
            if (expectedCompletedDate != null) {
                stmt.setDate(i++, expectedCompletedDate);
            }
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            
            stmt.setLong(i++, woNumber);
            stmt.setString(i++, productCode);
            stmt.setString(i++, sizeCode);
            stmt.setString(i++, reasonCode);
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                stmt.setString(i++, modifCode);
            }

            // Returns the number of lines updated; one work order number and code combination can
            // match several lines. Errors are handled and leave the count at 0.
            rows = stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return rows;
    }

    @Override
    public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(Transaction trans, long workOrderID, long rentalQuantityAdjustmentID) throws ServerArchipelException {
    	Connection conn = trans.getConnection();
    	PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLine wol = null;
    		     
    	try {
            String sqlStatement = 
            	"select wol.workorderline_id, wol.quantitymounted, wol.quantityordered, wol.quantityfirstdelivery, p.product_id, p.percentagefirstdelivery from workorderline wol, product p where wol.product_link_id=p.product_id and "+
                "\t\t\t wol.workorder_id = ?       and wol.rentalqtyadjustment_id = ? ";
            
            stmt = conn.prepareStatement(sqlStatement);
            
            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, rentalQuantityAdjustmentID);
                        
            rs = stmt.executeQuery();
 
            // Only the first matching line is used. The method returns null when nothing matches
            // or when reading fails.
            if(rs.next()) {
            	idx = 1;
            	wol = new WorkOrderLine(rs.getLong(idx++));
            	wol.setQtyMounted(rs.getInt(idx++));
            	wol.setQuantityOrdered(rs.getInt(idx++));
            	wol.setQtyFirstDelivery(rs.getInt(idx++));
            	wol.setProduct(new Product(rs.getLong(idx++)));
                wol.getProduct().setPercentageFirstDelivery(rs.getInt(idx++));
            }
 
			return wol;
    		
    	} catch (Exception ex) {
    		ExceptionHandlerServer.handle(ex);
    		return wol;
    	} finally {
    		try {
    			if (rs != null) rs.close();
    			if (stmt != null) stmt.close();
    		} catch (Exception ex) { ExceptionHandlerServer.handle(ex); }
        }
    	
	}

    @Override
    public boolean isSales(Transaction trans, long reasonCodeID, long wolID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        boolean resultOk = false;
        // The same instant is bound as both the activity start and end bound, so only entries
        // active today qualify.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        try {            
            // A customer product-list entry counts if its size is the line's size or the size
            // coded '*'. The finishing method must match and the entry must be active today with
            // automatic sales set.
            sqlStatement = 
                " select plpc.automaticsales " +
                "  from productlistpercustomer plpc " +
                ", workorderline wol " +
                "  ,   workorder wo" +
                ", sizedefinition sd" +
                "   where plpc.product_id = wol.product_link_id" +
                " and  (sd.sizedefinition_id = wol.sizedefinition_link_id or sd.code='*' ) " +
                "and   plpc.finishingmethod_id = wol.finishingmethod_id" +
                " and  plpc.sizedefinition_id=sd.sizedefinition_id" +
                " and   wol.workorder_id = wo.workorder_id" +
                " and wo.customer_link_id = plpc.customer_id" +
                " and plpc.dateactive <= ?" +
                " and plpc.dateinactive >= ?" +
                " and   plpc.automaticsales = 'Y'" +
                " and wol.workorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, today);
            stmt.setDate(2, today);
            stmt.setLong(3, wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                resultOk = rs.getString(1) != null && rs.getString(1).equals("Y");  
            }            
            
            // The first statement and result set are closed before reuse, since the variables are
            // reassigned; the finally block then closes only the second pair.
            if (!resultOk) {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                stmt = con.prepareStatement(
                    " select rc.inventorytrigger " +
                    "from reasoncode rc " +
                    "where rc.reasoncode_id = ? ");
                stmt.setLong(1, reasonCodeID);
                rs = stmt.executeQuery();

                if (rs.next()) {
                    // Without a product-list match, the line counts as a sale only when its reason
                    // code has inventory trigger 9. A missing reason code gives false.
                    resultOk = rs.getInt(1) == 9;  
                }            
                
            }
            return resultOk;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Errors are reported as false, the same as "not a sale".
            return false;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception ex) { ExceptionHandlerServer.handle(ex); }
        }
    }
    
    /**
     * Writes the line's current price and discount and stamps the time and session user. The
     * affected row count is not checked, so an unknown id changes nothing without notice. Errors
     * are passed to the handler, not thrown.
     */
    public void updatePriceAndDiscount(Transaction trans, WorkOrderLine wol) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = " UPDATE WORKORDERLINE"+
                                  " SET "+
                                  " SALESPRICE = ?, "+
                                  " DISCOUNTPERCENTAGE= ?, "+
                                  " WORKORDERLINE.TIMESTAMP = ?, "+
                                  " WORKORDERLINE.SYSTEMUSER_ID = ? "+
                                  " WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDouble(1, wol.getSalesPrice());
            stmt.setDouble(2, wol.getDiscount());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, getSession().getSysUserProfile().getID());
            stmt.setLong(5, wol.getID());
            
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public int getParentOrigin(Transaction trans, long wolID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned both when the line does not exist and when the query fails.
        int origin = -1;
        try {            
            sqlStatement = 
                " select wo.origin" +
                "   from workorderline wol, workorder wo" +
                "   where wol.workorder_id = wo.workorder_id" +
                "   and wol.workorderline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                origin = rs.getInt(1);  
            }            

            return origin;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return origin;
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception ex) { ExceptionHandlerServer.handle(ex); }
        }
    }

}
