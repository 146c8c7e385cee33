package obvatia.dal.garment;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Reads and writes WORKORDERLINE rows through the connection of the given transaction. Each method
 * closes its own statement and result set but leaves the connection open.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {
  private IPDProduct pdProduct; 
  private IPDFinishingMethod pdFinishingMethod;
  private IPDSizeDefinition pdSizeDefinition;
  private IPDEmployee pdEmployee;
/**
   * Searches an ArrayList of long which contains ids of workorders in 
   * function of a purchaseOrder with id poID
   *  	
   * @param   Transaction trans
   * @param   long poID The id of the purchase order.
   * @return  ArrayList which contains id's of workorders.
   * @exception  ServerArchipelException from standard interface
   */
  @Override
  public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(Transaction trans, long poID) throws ServerArchipelException {
    // The connection belongs to the transaction and is not closed here.
    Connection con = trans.getConnection();
    PreparedStatement stmt=null;
    ResultSet rs=null;
    String sqlStatement=null;
    ArrayList wolIDs=new ArrayList();			
       try {
         sqlStatement = "  select distinct pol.workorder_id, pol.workordernumber"
           + "     from V_PURCHASEORDERLINE pol"
           + "    where pol.purchaseorderheader_id = ?"
           + "  order by pol.workordernumber "
           ;       
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1,poID);        
         rs = stmt.executeQuery(); 
         // The work order number is selected only so the DISTINCT rows can be sorted by it. Only
         // the id is returned.
         while (rs.next()) { wolIDs.add(Long.valueOf(rs.getLong(1))); }        
       } catch (Exception e) { ExceptionHandlerServer.handle(e);
       } finally {
          try {
             if (rs != null) {rs.close();}
             if (stmt != null) { stmt.close(); }
          } catch (Exception e) { ExceptionHandlerServer.handle(e);}
       }
    return wolIDs;
  }

  /**
   * Searches an ArrayList of long which contains ids of workorders for a given stockroom 
   * with id stockRoomID and language code languageCode
   *  	
   * @param   Transaction trans
   * @param   long stockRoomID The id of the stockRoom.
   * @param   string languageCode The language code.
   * @param   ArrayList worders The Arraylist which contains workorders.
   * @return  ArrayList which contains id's of workorders.
   * @exception  ServerArchipelException from standard interface
   */
  @Override
  public ArrayList getWorkOrderIDsForReport(Transaction trans, long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt=null;
    ResultSet rs=null;
    String sqlStatement=null;			
    ArrayList wolIDs=new ArrayList();	
    Long obj = null;
       try {
         sqlStatement = "select distinct x.workorder_id, x.uniqueyn, x.pickingsequence, x.rowcode, x.locationcode, " +
         				"\t\t\t\t\t\t" + "x.productcode,  x.sizedefinitioncode, x.routenumber, x.daycode, " +
         				" x.wearernumber, x.workordernumber " +
         				" from " +
         				"(select v.workorder_id, " +
         				"               v.uniqueyn, " +
         				"               v.pickingsequence, " +
         				"               v.rowcode, " +
         				"               v.locationcode, " +
         				"               v.productcode, " +
         				"               v.sizedefinitioncode, " +
         				"               v.routenumber, " +
         				"               v.daycode, " +
         				"               v.wearernumber, " +
         				"               v.workordernumber " +
         				"         from v_stockroompicklist_amm v, stockroom s " +
         				"         where v.stockroomcode = s.code " +
         				"           and s.stockroom_id = ? " +
         				"           and v.languagecode = ? " +
         				"           and v.workordernumber in (" + getParams(worders.size()) + ") " +
         				"           ) x " +
         				" order by x.uniqueyn, " +
         				"          x.pickingsequence, " +
         				"          x.rowcode, " +
         				"          x.locationcode, " +
         				"          x.productcode, " +
         				"          x.sizedefinitioncode desc, " +
         				"          x.routenumber, " +
         				"          x.daycode, " +
         				"          x.wearernumber, " +
         				"          x.workordernumber " 
         				;
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         stmt.setLong(idx++,stockRoomID);
         stmt.setString(idx++,languageCode);        
         Iterator it = worders.iterator();
         WorkOrder workOrder;
         // One workorder number is bound per element of worders, after the stockroom and language
         // values and in list order. Every element must be a WorkOrder.
         while (it.hasNext()){
        	 workOrder = (WorkOrder) it.next();
        	 stmt.setLong(idx++, workOrder.getWorkOrderNumber());
         }
         rs = stmt.executeQuery(); 
         // The DISTINCT covers every sort column, so one workorder_id can come back on several
         // rows. Only its first row is kept, which keeps the ids in picking order.
         while (rs.next()) { 
        	 obj = rs.getLong(1);
        	 if (!wolIDs.contains(obj)){ wolIDs.add(obj); }        
         }
       } catch (Exception e) { ExceptionHandlerServer.handle(e);
       } finally {
          try {
             if (rs != null) {rs.close();}
             if (stmt != null) { stmt.close(); }
          } catch (Exception e) { ExceptionHandlerServer.handle(e);}
       }
    return wolIDs;
  }

  /**
* Gets an ArrayList of WorkOrderLine objects from the SQL database.
* The query is executed with the filters contained in the parameter sc.
*                            
* @param   Transaction tn
* @param   SelectionCriteria sc Selectioncriteria for the query.
* @return  ArrayList of objects that fullfill the selection criteria.
* @exception ServerArchipelException thrown by the method if it does not succeed.
*/
@Override
public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
  Connection con = trans.getConnection();
  PreparedStatement stmt=null;
  ResultSet rs=null;
  ArrayList al=null;
  long id;
  try {
    // The column order here must match the order of the reads below. "where 0=0" lets a filter
    // always be appended with AND.
    String sqlStatement = "select WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID "
                      + "  , REASONCODE_ID, QUANTITYORDERED, COMPLETIONDATE, CODEUNIQUELY, INSTRUCTIONS, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED"
                      + "  , QUANTITYPENDINGORDER, QUANTITYCANCELLED, PURCHASEORDERLINE_ID, EMBLEMTEMPLATE_ID, PURCHASEREQUEST_ID "
                      + "  , QUANTITYPICKED, EXPECTEDDATE, AUXILIARYSTATUS, QUANTITYSUBSTITUTE, SALESPRICE, QUANTITYTOBECREDITED, QUANTITYRETURNED"
              		  + "  , SLADELIVERYDATE, WEARERGARMENTSBUDGETVALUE, DISCOUNTPERCENTAGE, SALESITEM, STARTSERVICE, TOBEMOUNTED, QUANTITYFIRSTDELIVERY"
            		  + "  , QUANTITYMOUNTED, RENTALQTYADJUSTMENT_ID, SALESEMPLOYEE1_ID, SALESEMPLOYEE2_ID, REPLACEOPTION, OLDWEARERINVENTORY_ID "
                      + "  from WORKORDERLINE where 0=0 ";    
    
    String sqlWhere = getSQLWhere(sc); // Gets the filter criteria.
    
    if (sqlWhere != null) {
      sqlStatement = sqlStatement.concat(" AND " + sqlWhere); // Adds the filter to the query.
    }
    
    stmt = con.prepareStatement(sqlStatement);    
    // Variables are bound only when a filter was added, since only then does the statement have
    // placeholders.
    if (sqlWhere != null) {
      doBindVariables(stmt,sc); // Binds the bind variables of the filter.
    }
    rs = stmt.executeQuery();       
    // The fetch size is a driver hint for rows per round trip, not the row count, so it only sets
    // the starting capacity. If the handler returns after an exception thrown before this line,
    // null is returned.
    al = new ArrayList(rs.getFetchSize()); // Speed up the inserting of values into the ArrayList. 
    while (rs.next()) {
      int i=1;      
      WorkOrderLine workorderline = new WorkOrderLine(rs.getLong(i++));
      workorderline.setWorkOrder(new WorkOrder(rs.getLong(i++)));
      workorderline.setProduct(new Product(rs.getLong(i++)));
      // Each row triggers further lookups for the product, size definition and finishing method on
      // the same transaction.
      pdProduct.loadInfo(trans,workorderline.getProduct());      
      workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
      pdSizeDefinition.loadInfo(trans,workorderline.getSizeDefinition());      
      workorderline.setFinishingMethod(new FinishingMethod(rs.getLong(i++)));
      pdFinishingMethod.loadInfo(trans,workorderline.getFinishingMethod());        
      workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++)));
      workorderline.setReasonCode(new ReasonCode(rs.getLong(i++)));
      workorderline.setQuantityOrdered(rs.getInt(i++));
      workorderline.setCompletionDate(rs.getDate(i++));
      // Any value other than "Y", including NULL, reads as false.
      workorderline.setCodeUniquely("Y".equals(rs.getString(i++)));        
      workorderline.setInstructions(rs.getString(i++));
      workorderline.setSystemUserID(rs.getLong(i++));
      workorderline.setTimestamp(rs.getTimestamp(i++));
      workorderline.setQuantityFilled(rs.getInt(i++));
      workorderline.setQuantityPendingOrder(rs.getInt(i++));
      workorderline.setQuantityCancelled(rs.getInt(i++));
      // Optional references are set only when the column is not NULL. The plain getLong and getInt
      // reads above return 0 for NULL.
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id)); }
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setEmblemTemplate(new EmblemTemplate(id)); }
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setPurchaseRequestID(new PurchaseRequest(id)); }
      workorderline.setQuantityPicked(rs.getInt(i++));
      workorderline.setExpectedDate(rs.getDate(i++));
      workorderline.setAuxiliaryStatus(rs.getInt(i++));
      workorderline.setQuantitySubstitute(rs.getInt(i++));
      workorderline.setSalesPrice(rs.getDouble(i++));
      workorderline.setQuantityToBeCredited(rs.getInt(i++));
      workorderline.setQuantityReturned(rs.getInt(i++));
      workorderline.setSLADeliveryDate(rs.getDate(i++));
      workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
      workorderline.setDiscount(rs.getDouble(i++));
      workorderline.setSalesItem("Y".equals(rs.getString(i++)));
      workorderline.setStartService("Y".equals(rs.getString(i++)));
      workorderline.setToBeMounted("Y".equals(rs.getString(i++)));
      workorderline.setQtyFirstDelivery(rs.getInt(i++));
      workorderline.setQtyMounted(rs.getInt(i++));
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(id)); }
      // The employee details are loaded only when a sales employee is present.
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setSalesEmployee1(new Employee(id)); pdEmployee.loadInfo(trans,workorderline.getSalesEmployee1());}
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setSalesEmployee2(new Employee(id)); pdEmployee.loadInfo(trans,workorderline.getSalesEmployee2());}
      workorderline.setReplaceOption(rs.getInt(i++));
      id = rs.getLong(i++); if (!rs.wasNull()) { workorderline.setOldWearerInventory(new WearerInventory(id)); }
      al.add(workorderline);                                         
    }
  } catch (Exception e) { ExceptionHandlerServer.handle(e);
  } finally {
    try {
      if (rs != null) {rs.close();}
      if (stmt != null) { stmt.close(); }
    } catch (Exception e) { ExceptionHandlerServer.handle(e);}  
  }
  return al;
  }

	/**
	   * Searches all workorderlines that are still not total filled.
	   *
	   * @param   Transaction trans
	   * @param   long wearerEmploymentId The employment id of the wearer.
	   * @param   long productId The product id of the product of the workorderline. 
	 * @param   long sizeDefinitionId The size definition id of the workorderline. 
	   * @return  An ArrayList of WorkOrderline id's.
	   * @exception  ServerArchipelException from standard interface
	   */
	  public ArrayList<Long> getOtstandingWorkOrderLineIDs(Transaction trans, long wearerEmploymentId, long productId, long sizeDefinitionId) throws ServerArchipelException {
	    Connection con = trans.getConnection();
	    PreparedStatement stmt=null;
	    ResultSet rs=null;
	    String sqlStatement=null;			
	    ArrayList<Long> al=null;
	    try {
	  sqlStatement = 
		  "SELECT wol.workorderline_id \n" +
		  "FROM workorderline wol, workorder w, status s \n" +
		  "WHERE wol.workorder_id = w.workorder_id \n" +
		  "      AND w.weareremployment_link_id = ? \n" +  
		  "      AND w.status_id = s.status_id \n" +
		  "      AND s.statustype = ? \n" +
		  "      AND s.code IN (?, ?, ?, ?, ?) \n" +
		  "      AND wol.product_link_id = ? \n" +
		  "      AND wol.sizedefinition_link_id = ? \n" +
		  "      AND wol.quantityordered > wol.quantityfilled + wol.quantitycancelled \n"; 
		int idx = 1;
	         stmt = con.prepareStatement(sqlStatement);
	         stmt.setLong(idx++,wearerEmploymentId);
	         // The status type and the five status codes fill the placeholders in the order they
	         // appear in the query.
	         stmt.setString(idx++, "WO");
	         stmt.setString(idx++, "05");
	         stmt.setString(idx++, "10");
	         stmt.setString(idx++, "15");
	         stmt.setString(idx++, "20");
	         stmt.setString(idx++, "25");
	         stmt.setLong(idx++, productId);
	         stmt.setLong(idx++, sizeDefinitionId);
	         rs = stmt.executeQuery();       
	         // The initial capacity comes only from the driver's fetch size hint.
	         al = new ArrayList<Long>(rs.getFetchSize());
	         while (rs.next()) {         
	        	 al.add(rs.getLong(1)); 
	         }
	       } catch (Exception e) { ExceptionHandlerServer.handle(e);
	       } finally {
	          try {
	             if (rs != null) {rs.close();}
	             if (stmt != null) { stmt.close(); }
	          } catch (Exception e) { ExceptionHandlerServer.handle(e);}
	       }
	    return al;
	  }
   
	@Override
	public WorkOrderLine createOrUpdateWOLForPushOrder(Transaction trans, WorkOrder wo, int nrIssuedItems, long productID, long sizeID, long finMethID, 
			long gradeID,
			boolean codeUniquely,
			long rentalQtyAdjustmentId) throws ServerArchipelException {
		Connection con = trans.getConnection();
	    WorkOrderLine wol = null;
	    PreparedStatement stmt = null;
	    String sqlStatement;
	    int linesUpdated = 0;
	    try {
	    	sqlStatement = 
	    		" UPDATE WORKORDERLINE WOL SET WOL.QUANTITYORDERED = WOL.QUANTITYORDERED + ?, " +
	    						"										WOL.QUANTITYFILLED = WOL.QUANTITYFILLED + ?, " +
	    						"										WOL.SYSTEMUSER_ID = ?, " +
	    						"										WOL.TIMESTAMP = ? " +
	    						"							    WHERE WOL.WORKORDER_ID = ?  " +
	    						"									AND WOL.PRODUCT_LINK_ID = ?   " +
	    						"									AND WOL.SIZEDEFINITION_LINK_ID = ?   " +
	    						"									AND WOL.REQUESTEDGRADE_ID = ?   " +
	    						"									AND  WOL.REASONCODE_ID = ?                              " +
	    						"									AND WOL.CODEUNIQUELY = ?   " +
	    						(rentalQtyAdjustmentId > 0 ? "									AND WOL.RENTALQTYADJUSTMENT_ID = ?   " : " ");
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx = 1;
	    	// The same amount is added to ordered and filled, so the outstanding quantity does not
	    	// change. For example, ordered 5 and filled 3 plus 2 issued becomes 7 and 5, still 2
	    	// outstanding.
	    	stmt.setInt(idx++, nrIssuedItems);
	    	stmt.setInt(idx++, nrIssuedItems);
	    	// The session user's id and the current time stamp every updated row.
	    	stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
	    	stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	    	stmt.setLong(idx++, wo.getID());
	    	stmt.setLong(idx++, productID);
	    	stmt.setLong(idx++, sizeID);
	    	stmt.setLong(idx++, gradeID);
	    	stmt.setLong(idx++, wo.getReasonCode().getID());
	    	stmt.setString(idx++, codeUniquely ? "Y" : "N");
	    	if (rentalQtyAdjustmentId > 0){
	    		stmt.setLong(idx++, rentalQtyAdjustmentId);
	    	}
	    	linesUpdated = stmt.executeUpdate();
	    	// When no existing line matched, a new one is built holding only the issued quantity,
	    	// so ordered and filled start equal and nothing is outstanding. When at least one row
	    	// matched, that line is read back through the same key values used in the WHERE
	    	// clause.
	    	if (linesUpdated < 1){
	    		wol = new WorkOrderLine(-1L);
	    		wol.setWorkOrder(wo);
	    		wol.setProduct(new Product(productID));
	    		wol.setSizeDefinition(new SizeDefinition(sizeID));
	    		// A finishing method id of -1 means none was given, and the lowest finishing
	    		// method id is used instead.
	    		finMethID = finMethID == -1 ? pdFinishingMethod.getFinishingMethodMinID(trans) : finMethID;
	    		wol.setFinishingMethod(new FinishingMethod(finMethID));
	    		wol.setRequestedGrade(new QualityGrade(gradeID));
	    		wol.setReasonCode(wo.getReasonCode());
	    		wol.setCodeUniquely(true);
	    		wol.setQuantityOrdered(nrIssuedItems);
	    		wol.setQuantityFilled(nrIssuedItems);
	    		// New lines get the application's maximum date as their completion date.
	    		wol.setCompletionDate(ABSUtil.getABSMaxDate());
	    		if (rentalQtyAdjustmentId > 0){
	    			wol.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentalQtyAdjustmentId));
	    		}
	    		try{
	    			create(trans, wol);
	    		} catch (ServerArchipelException sae){
	    			ExceptionHandlerServer.handle(sae);
	    		}

	    	}
	    	else{
	    		// This reads back the line changed by the UPDATE, with the same keys and the same
	    		// rental adjustment rule.
	    		wol = getWorkOrderLineByUniqueIndex(trans, wo.getID(), productID, sizeID, gradeID, wo.getReasonCode().getID(), codeUniquely, rentalQtyAdjustmentId);
	    	}
	    } catch (Exception e) { ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	         if (stmt != null) { stmt.close(); }
	      } catch (Exception e) { ExceptionHandlerServer.handle(e);}
	    }
	    return wol;

	}



}
