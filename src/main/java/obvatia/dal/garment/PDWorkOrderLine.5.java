package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for WorkOrderLine rows, their modification links, the filled quantity and the
 * stockrooms holding their reservations.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild < WorkOrderLine > implements IPDWorkOrderLine {
        //=================
        // Data
        //=================
        private static final String ADD_MODIFICATION = "insert into WORKORDERLINEMODIFICATION( WORKORDERLINE_ID, MODIFICATION_ID, "
            + "SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values ("
            + getParams(5)
            + ") ";
        private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
        private IPDPurchaseOrderLine pdPurchaseOrderLine;

        

        //=================
        // Methods
        //=================
        /**
        * Works by deleting all the modifications belonging to the work order line and inserting them again one by one
        */
       public void storeAllModifications(Transaction trans, long workOrderLineID, ArrayList allModifications) throws ServerArchipelException {
        //one timestamp is shared by all inserted details

            java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

            java.sql.Connection con = trans.getConnection();
            long sysUserID = trans.getSysUserID();
            java.sql.PreparedStatement stmtCreate = null, stmtRemove = null;
            try {
                // The insert binds five values in the column order of ADD_MODIFICATION: line ID,
                // modification ID, sequence number, user ID and timestamp.
                stmtCreate = con.prepareStatement(ADD_MODIFICATION);
                // Existing rows are deleted before the null or empty check, so passing null or an
                // empty list clears every modification of the line.
                stmtRemove = con.prepareStatement("delete from WORKORDERLINEMODIFICATION " + "where WORKORDERLINE_ID = ?");
                stmtRemove.setLong(1, workOrderLineID);
                stmtRemove.execute();
                if(allModifications == null || allModifications.size() < 1) {
                    return;
                }
                //now insert all details
                java.util.Iterator it = allModifications.iterator();
                WorkOrderLineModification pmg = null;
                while( it.hasNext() ) {
                    pmg = (WorkOrderLineModification) it.next();
                    // Null entries are skipped. Sequence numbers are taken from each modification
                    // as they are; none are generated here.
                    if( pmg != null) {
                        stmtCreate.setLong(1, workOrderLineID);
                        stmtCreate.setLong(2, pmg.getID());
                        stmtCreate.setShort(3, pmg.getSequenceNumber());
                        stmtCreate.setLong(4, sysUserID);
                        stmtCreate.setTimestamp(5, sysDate);
                        stmtCreate.execute();
                    }
                }
            } catch (Exception sqle) {
                    obvatia.exceptions.ExceptionHandlerServer.handle(sqle);
            } finally {
                    try {
                        if (stmtCreate != null) stmtCreate.close();
                        if (stmtRemove != null) stmtRemove.close();
                    } catch(Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                    }
            }
        }

        @Override
        public void updateQuantity(Transaction trans, long workOrderLineID, int quantity) throws ServerArchipelException {
                java.sql.Connection con = trans.getConnection();
                java.sql.PreparedStatement stmt = null;
                try {
                        // QUANTITYFILLED is increased by quantity inside the UPDATE rather than
                        // overwritten, so a negative quantity lowers it. The addition is done by
                        // the database in one statement, not read and written back.
                        String sqlStatement =
                        " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYFILLED = WORKORDERLINE.QUANTITYFILLED + ?, "
                        + " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? "
                        + " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";

                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setInt(1, quantity);
                        stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                        // The audit user here comes from the session profile, whereas
                        // storeAllModifications takes it from the transaction.
                        stmt.setLong(3, getSession().getSysUserProfile().getID());
                        stmt.setLong(4, workOrderLineID);
                        stmt.execute();
                }
                catch (Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                }
                finally{
                        try {
                                if (stmt != null) stmt.close();
                        }
                        catch (Exception e) {
                                obvatia.exceptions.ExceptionHandlerServer.handle(e);
                        }
                }
        }

        public ArrayList loadAllForIssue(Transaction trans, long parentID, long purchaseOrderLineID) throws ServerArchipelException {
                // No purchase order filter, not linked, receive option 0.
                return this.loadAllForIssue(trans, parentID, purchaseOrderLineID, -1, false, 0);
        }

        /**
         * Same as the three-argument form, optionally filtered by purchase order; -1 means no
         * order filter.
         */
        public ArrayList loadAllForIssue(Transaction trans, long parentID, long purchaseOrderLineID, long purchaseOrderID) throws ServerArchipelException {
                return this.loadAllForIssue(trans, parentID, purchaseOrderLineID, purchaseOrderID, false, 0);
        }


        public ArrayList loadAllForIssue(Transaction trans, long parentID, long purchaseOrderLineID, long purchaseOrderID, boolean linked, int poReceiveOption) throws ServerArchipelException {
                java.sql.Connection con = trans.getConnection();
                java.sql.PreparedStatement stmtLoadAll = null;
                java.sql.ResultSet rs = null;
                ArrayList al = null;
                
                try {
                        // A value of -1 for either ID means that filter is left out of the
                        // generated statement and its parameter is not bound.
                        String sqlStatement = this.getSelectAllForIssue(purchaseOrderLineID != -1, purchaseOrderID != -1, linked, poReceiveOption);
                        


                        stmtLoadAll = con.prepareStatement(sqlStatement);
                        // parameters
                        
                        stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(2, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(3, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(4, getSession().getCurrentLanguage().getID());
                        stmtLoadAll.setLong(5, getSession().getCurrentLanguage().getID());
                        int idx = 6;
                        
                        // Placeholder order must match getSelectAllForIssue for the same flags. It
                        // is five language IDs, then the purchase order line ID, but only when
                        // poReceiveOption is not 1, linked is false and a line ID was given. Then
                        // comes parentID, then the line or order filter.
                        if(poReceiveOption != 1) {
                        if(!linked) {
                            
                            if(purchaseOrderLineID != -1) {
                                stmtLoadAll.setLong(idx++, purchaseOrderLineID);
                            }
                        }
                        
                        }
                        stmtLoadAll.setLong(idx++, parentID);
                        
                        if(purchaseOrderLineID != -1) {
                            
                            stmtLoadAll.setLong(idx++, purchaseOrderLineID);
                        }        
                        else if(purchaseOrderID != -1) {
                            
                            // This literal 7 is reached only when purchaseOrderLineID is -1. The
                            // optional bind above was then skipped, so idx already equals 7 here.
                            // If a placeholder is added to or moved in the generated SQL, this
                            // index must change with it.
                            stmtLoadAll.setLong(7, purchaseOrderID);
                        }        
                        
                        rs = stmtLoadAll.executeQuery();
                        al = new ArrayList();
                        
                        // Columns are read strictly by position through i, so this sequence must
                        // mirror the select list built by getSelectAllForIssue.
                        while( rs.next() ) {
                                int i = 1;
                                long id = rs.getLong(i++);
                                WorkOrderLine workorderline = new WorkOrderLine(id);
                                long id2 = rs.getLong(i++);
                                // getLong returns 0 for NULL, so wasNull decides whether a
                                // WorkOrder is attached or left null.
                                if (rs.wasNull()) workorderline.setWorkOrder(null);
                                else workorderline.setWorkOrder(new WorkOrder(id2));
                                workorderline.setProduct(new Product(rs.getLong(i++)));
                                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
                                long id5 = rs.getLong(i++);
                                if (rs.wasNull()) workorderline.setFinishingMethod(null);
                                else workorderline.setFinishingMethod(new FinishingMethod(id5));
                                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++)));
                                long id7 = rs.getLong(i++);
                                if (rs.wasNull()) workorderline.setReasonCode(null);
                                else workorderline.setReasonCode(new ReasonCode(id7));
                                workorderline.setQuantityOrdered(rs.getInt(i++));
                                workorderline.setCompletionDate(rs.getDate(i++));
                                // A NULL or any value other than "Y" gives false.
                                workorderline.setCodeUniquely("Y".equals(rs.getString(i++)));
                                workorderline.setInstructions(rs.getString(i++));
                                workorderline.setQuantityFilled(rs.getInt(i++));
                                workorderline.setQuantityPendingOrder(rs.getInt(i++));
                                workorderline.setQuantityCancelled(rs.getInt(i++));
                                workorderline.setSystemUserID(rs.getLong(i++));
                                workorderline.setTimestamp(rs.getTimestamp(i++));
                                workorderline.getProduct().setCode(rs.getString(i++));
                                workorderline.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getSizeDefinition().setCode(rs.getString(i++));
                                workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getFinishingMethod().setCode(rs.getString(i++));
                                workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getRequestedGrade().setCode(rs.getString(i++));
                                workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getRequestedGrade().setPriority(rs.getInt(i++));
                                workorderline.getReasonCode().setCode(rs.getString(i++));
                                workorderline.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                                workorderline.getReasonCode().setInventoryTrigger(rs.getInt(i++));
                                long emblemTemplateID = rs.getLong(i++);
                                // When the template ID is NULL, the print-label column is still
                                // stepped over with i++ so every later column keeps its position.
                                if(!rs.wasNull()){
                                    workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                                    workorderline.getEmblemTemplate().setPrintNameLabel(rs.getString(i++).equals("Y"));
                                }
                                else
                                        i++;
                                
                                workorderline.setQuantityPicked(rs.getInt(i++));

                                // These loads run further queries on the same transaction for
                                // every row while this result set is still open.
                                workorderline.setAllWorkOrderLineModification(this.loadAllModifications(trans, workorderline.getID()));
                                workorderline.setAllEmblems(this.pdWorkOrderLineEmblem.loadAll(trans, workorderline.getID()));
                                long polID = rs.getLong(i++);
                                long wolpolID = rs.getLong(i++);


                                // getLong returns 0 for NULL, so a missing ID fails the > 0 test.
                                // When both are set, polID is used and wolpolID is ignored.
                                if(polID >0 ){
                                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(polID));
                                    this.pdPurchaseOrderLine.load(trans, workorderline.getPurchaseOrderLine());

                                }
                                else if(wolpolID> 0) {
                                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(wolpolID));
                                    this.pdPurchaseOrderLine.load(trans, workorderline.getPurchaseOrderLine());
                                }
                                else {
                                    workorderline.setPurchaseOrderLine(null);
                                }
                                
                                String uniqueItem = rs.getString(i++);
                                // The unique-item flag is applied only when a purchase order line
                                // is attached, but the column is read either way so positions stay
                                // aligned.
                                if(uniqueItem != null && workorderline.getPurchaseOrderLine()!= null)
                                    workorderline.getPurchaseOrderLine().setUniqueitem(uniqueItem.equals("Y"));
                                
                                workorderline.getSizeDefinition().setLength(rs.getString(i++));
                                long unfinishedSizeDefID = rs.getLong(i++);
                                // The same alignment rule applies here: the unfinished size code
                                // column is stepped over when its ID is NULL.
                                if(!rs.wasNull()){
                                    workorderline.getSizeDefinition().setUnfinishedSizeDefinition(new SizeDefinition(unfinishedSizeDefID));
                                    workorderline.getSizeDefinition().getUnfinishedSizeDefinition().setCode(rs.getString(i++));                                    
                                }
                                else
                                    i++;
                                workorderline.getProduct().setRecordPassiveStock(rs.getString(i++).equals("Y"));
                                workorderline.setQuantitySubstitute(rs.getInt(i++));
                                workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
                                workorderline.setSalesPrice(rs.getDouble(i++));
                                workorderline.setDiscount(rs.getDouble(i++));
                                
                                workorderline.getProduct().setAlternativeSizeReservation(rs.getString(i++).equals("Y"));   
                                
                                // The received column is stepped over when no purchase order line
                                // is attached, keeping i in step with the select list. A value of
                                // zero or less marks the line as received.
                                if(workorderline.getPurchaseOrderLine()!= null)
                                    
                                    workorderline.getPurchaseOrderLine().setReceived(rs.getInt(i++) <= 0);
                                else
                                    i++;
                                
                                al.add(workorderline);
                }
        }
        catch (SQLException e) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e);
        }
        finally{
                // The result set is closed before its statement. A failure while closing goes to
                // the same handler as query errors.
                try {
                        if (rs != null) rs.close();
                        if (stmtLoadAll != null) stmtLoadAll.close();
                }
                catch (Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                }
        }
        return al;
}

public ArrayList loadStockrooms(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        java.sql.Connection con = trans.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        ArrayList al = null;
        try {
                // DISTINCT lists a stockroom once even when several reservations of the line point
                // to it.
                String sqlStatement = "select distinct d.name from workorderlinereservation a, stockreservationpergrade b, stockdefinitionperitem c, stockroom d where a.workorderline_id = ? and a.stockreservationpergrade_id = b.stockreservationpergrade_id and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id and c.stockroom_id = d.stockroom_id ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, workOrderLineID);
                rs = stmt.executeQuery();
                while( rs.next() ) {
                        // The list is created only on the first row, so the method returns null,
                        // not an empty list, when the line has no reservations.
                        if(al == null) al = new ArrayList();
                        al.add(rs.getString(1));
                }

        }
        catch (Exception e) {
                obvatia.exceptions.ExceptionHandlerServer.handle(e);
        }
        finally{
                try {
                        if (rs != null) rs.close();
                        if (stmt != null) stmt.close();
                }
                catch (Exception e) {
                        obvatia.exceptions.ExceptionHandlerServer.handle(e);
                }
        }
        return al;
}


}
