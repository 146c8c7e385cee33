package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Repository that reads work order lines together with their work order, customer, wearer, status,
 * priority, default supplier and business unit.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
	private IPDSupplier pdSupplier;

   /**
    * Get the collection of work order lines, with work order and customer info
    *
    * @param trans transaction to retrieve the collection with.     
    * @param sc selection criteria to retrieve the collection with.
    *
    * @return reference to the collection of work order lines
    */
   @Override
   public ArrayList<WorkOrderLine> getCollectionWithWOInfo(Transaction trans, SelectionCriteria sc)
      throws ServerArchipelException 
   {
      // The connection belongs to the transaction and is not closed here; only the result set and
      // statement are closed below.
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      ArrayList<WorkOrderLine> al = null;
      
      try
      {
    	  boolean includeEmblems = false;
    	  // Used only when includeEmblems is true; otherwise it is never bound.
    	  long requestID = -1L;
    	  if (sc != null)
    	  {
    		  // the "includeEmblems" condition carries the purchase request id
    		  SelectionCriteria.ConditionObject co = sc.getConditionForField("includeEmblems");
    		  if (co != null)
    		  {
    			  // The condition's value must be a Long, or this cast throws ClassCastException.
    			  requestID = (Long)co.value;
    			  // Removed before getSQLWhere runs, so it is not rendered as a column filter;
    			  // this also changes the caller's criteria object.
    			  sc.removeCondition(co);
    			  includeEmblems = true;
    		  }
    	  }
    	  
          String sqlWhere = getSQLWhere(sc);
          String sqlStatement =
             "SELECT WORKORDERLINE.WORKORDERLINE_ID, WORKORDERLINE.QUANTITYORDERED qty,  " +
             "       WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM,  " +
             "       WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID,  " +
             "       C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME,  " +
             "       STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED,  " +
             "       ORDERPRIORITY.ORDERPRIORITY_ID,\n" +
             "       ORDERPRIORITY.SEQUENCENUMBER,\n" +
        	 "       ORDERPRIORITY.PRIORITYCODE,\n" +
             "       ORDERPRIORITY_DESC.DESCRIPTION,\n" +
             "       ORDERPRIORITY.PRIORITYCOLOR,\n" +
             "       WO.EXECUTEDBY,\n" +
             "       WO.ALLOWPHASEDELIVERY,\n" +
             "       WORKORDERLINE.DEFAULTSUPPLIER_ID,\n" +
             "       WO.BUSINESSUNIT_ID,\n" +
             "       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID) " +
             "FROM WORKORDERLINE   " +
             (includeEmblems ? " left outer join workorderlinepurchreq wolpr on wolpr.workorderline_id = WORKORDERLINE.WORKORDERLINE_ID " : "") +
             "     , WORKORDER WO left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
             "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W  " +
             "                                   on WE.WEARER_ID = W.WEARER_ID)  " +
             "                       on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID, " +
             "     STATUS " +
             getCFsDescription("STATUS.STATUS_ID", "STATUS", getSession().getCurrentLanguage().getID()) +
             "   , ORDERPRIORITY " +
             getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY", getSession().getCurrentLanguage().getID()) +
             (includeEmblems ? "   , PURCHASEREQUEST PR " : "") +
             "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND  " +
             "      WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND " +
             "      WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND " +
             "      ORDERPRIORITY.ORDERTYPE = ? AND " +
             "      (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL) ";
          
          if (includeEmblems)
          {
        	  // Restricts lines to the requested purchase request with the same stockroom, product
        	  // and size. The request id comes from the line itself or, failing that, from the
        	  // link table.
        	  sqlStatement +=
        		  "      AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID " +
        		  "      AND WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID " +
        		  "      AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = PR.SIZEDEFINITION_ID " +
        		  "      AND NVL(WORKORDERLINE.PURCHASEREQUEST_ID, WOLPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID " +
        		  "      AND PR.PURCHASEREQUEST_ID = ? ";
          }

          // Criteria placeholders come after the fixed ones, so they are bound after the order
          // type and request id.
          if (sqlWhere != null)
          {
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
          }
          
          if (includeEmblems)
          {
        	  // Adds one row per emblem of a line, carrying the emblem's requested quantity. UNION
        	  // ALL keeps duplicates, so one work order line id can appear in several rows. The
        	  // column order must match the first branch exactly, because the rows are read by
        	  // position.
        	  sqlStatement +=
        		  "UNION ALL " +
        		  "SELECT WORKORDERLINE.WORKORDERLINE_ID, WOLE.QTYREQUESTED qty,  " +
                  "       WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM,  " +
                  "       WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID,  " +
                  "       C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME,  " +
                  "       STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED,\n" +
                  "       ORDERPRIORITY.ORDERPRIORITY_ID,\n" +
                  "       ORDERPRIORITY.SEQUENCENUMBER,\n" +
            	  "       ORDERPRIORITY.PRIORITYCODE,\n" +
                  "       ORDERPRIORITY_DESC.DESCRIPTION,\n" +
                  "       ORDERPRIORITY.PRIORITYCOLOR,\n" +
    			  "       WO.EXECUTEDBY,\n" +
    			  "       WO.ALLOWPHASEDELIVERY,\n" +
    			  "       WORKORDERLINE.DEFAULTSUPPLIER_ID,\n" +
    			  "       WO.BUSINESSUNIT_ID,\n" +
    			  "       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID)  " +
    			  "FROM WORKORDERLINE  " +
                  "   LEFT OUTER JOIN EMBLEMTEMPLATE ET ON WORKORDERLINE.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID " +
                  "   JOIN EMBLEMTEMPLATELINE ETL ON ET.EMBLEMTEMPLATE_ID = ETL.EMBLEMTEMPLATE_ID " +
                  "    , WORKORDERLINEEMBLEM WOLE left outer join workorderlineembpurchreq wolepr on wolepr.workorderlineemblem_id = WOLE.WORKORDERLINEEMBLEM_ID " +
                  "    , WORKORDER WO left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
                  "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W  " +
                  "                                   on WE.WEARER_ID = W.WEARER_ID)  " +
                  "                       on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID,  " +
                  "     STATUS " +
                  getCFsDescription("STATUS.STATUS_ID", "STATUS", getSession().getCurrentLanguage().getID()) +
                  "   , ORDERPRIORITY " +
                  getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY", getSession().getCurrentLanguage().getID()) +
                  "   , PURCHASEREQUEST PR " +
                  "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND  " +
                  "      WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND " +
                  "      WORKORDERLINE.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND " +
                  "      NVL(WOLE.PURCHASEREQUEST_ID, WOLEPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID AND " +
        		  "\t\t\t WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND " +
                  "      ORDERPRIORITY.ORDERTYPE = ? " +
                  "   AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID " +
                  "   AND (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL) " +
                  "   AND NVL(ETL.PRODUCT_ID, WOLE.PRODUCT_ID) = PR.PRODUCT_ID " +
                  "   AND NVL(ETL.SIZEDEFINITION_ID, WOLE.SIZEDEFINITION_ID) = PR.SIZEDEFINITION_ID " +
                  "   AND (WOLE.EMBLEMTEMPLATELINE_ID IS NULL OR WOLE.EMBLEMTEMPLATELINE_ID = ETL.EMBLEMTEMPLATELINE_ID) " +
                  "   AND (ET.CUSTOMER_ID = C.CUSTOMER_ID OR WORKORDERLINE.EMBLEMTEMPLATE_ID IS NULL) " +
                  "   AND PR.PURCHASEREQUEST_ID = ? ";

        	  // The same criteria are appended to the second branch, so their values are bound a
        	  // second time.
        	  if (sqlWhere != null)
        	          {
        	            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        	          }
         }
                   
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         
         // Binding order must follow the order of the ? marks in the text.
         if (includeEmblems)
         {
        	 stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
        	 stmt.setLong(idx++, requestID);
        	 if (sqlWhere != null)
        	 {
        		 doBindVariables(idx, stmt, sc);
        	 }
        	 // sc is non-null here because includeEmblems is only set when a condition was found.
        	 // This skips past the first branch's criteria values.
        	 idx += sc.getNoConditions();
        	 stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
        	 stmt.setLong(idx++, requestID);
        	 if (sqlWhere != null)
        	 {
        		 // This is where the second branch's criteria start. With 2 conditions the order
        		 // is 1 order type, 2 request id, 3-4 criteria, 5 order type, 6 request id, 7-8
        		 // criteria, and 2 + 5 = 7.
        		 doBindVariables(sc.getNoConditions() + 5, stmt, sc);
        	 }
         }
         else
         {
        	 stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
             if (sqlWhere != null)
             {
               doBindVariables(idx, stmt, sc);
             }
         }
        
         rs = stmt.executeQuery();
         // The fetch size is only a capacity hint; the list grows as rows are added.
         al = new ArrayList<WorkOrderLine>(rs.getFetchSize());
         while (rs.next())
         {
            // Columns are read by position in SELECT-list order, so every column must advance idx,
            // even when it is skipped.
            idx = 1;
            // build the object
            WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
            wol.setQuantityOrdered(rs.getInt(idx++));
            wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
            wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
            wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
            wol.getWorkOrder().setDeliverFrom(rs.getLong(idx++));
            wol.getWorkOrder().setWearerEmployment(new WearerEmployment(rs.getLong(idx++)));
            // getLong returns 0 for NULL, so wasNull is the only way to tell that there is no
            // employment.
            if (rs.wasNull()) wol.getWorkOrder().setWearerEmployment(null);
            wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
            if (rs.wasNull()) wol.getWorkOrder().setCustomer(null);
            wol.getWorkOrder().setStatus(new Status(rs.getLong(idx++)));
            if (wol.getWorkOrder().getCustomer() != null)
            {
               wol.getWorkOrder().getCustomer().setNumber(rs.getLong(idx++));
               wol.getWorkOrder().getCustomer().setName(rs.getString(idx++));
            }
            else
            {
               // Skips the customer number and name so later columns stay aligned.
               idx++;
               idx++;
            }

            if (wol.getWorkOrder().getWearerEmployment() != null)
            {
               wol.getWorkOrder().getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
               wol.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
               wol.getWorkOrder().getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
            }
            else
            {
               // Skips the wearer id, number and name.
               idx++;
               idx++;
               idx++;
            }
            
            wol.getWorkOrder().getStatus().setCode(rs.getString(idx++));
            wol.getWorkOrder().getStatus().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
            wol.getWorkOrder().setOrigin(rs.getInt(idx++));
            wol.setQuantityCancelled(rs.getInt(idx++));
            
            wol.getWorkOrder().setOrderPriority(new OrderPriority(rs.getLong(idx++)));
            wol.getWorkOrder().getOrderPriority().setSequenceNumber(rs.getShort(idx++));
            wol.getWorkOrder().getOrderPriority().setPriorityCode(rs.getString(idx++));
            wol.getWorkOrder().getOrderPriority().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
            wol.getWorkOrder().getOrderPriority().setPriorityColor(rs.getString(idx++));
            wol.getWorkOrder().setExecutedBy(rs.getInt(idx++));
            // True only when the column holds "Y".
            wol.getWorkOrder().setAllowPhasedDelivery(rs.getString(idx++).equals("Y"));
            
            // A NULL supplier id leaves no default supplier. Otherwise one extra lookup runs per
            // row in the same transaction.
            int supplier_id = rs.getInt(idx++);
            if (!rs.wasNull())
            {
            	Supplier supplier = new Supplier(supplier_id);
            	try {
					pdSupplier.loadInfo(trans, supplier);
					wol.setDefaultSupplier(supplier);
				} catch (NoDataFoundException e) {} // unknown supplier: no default supplier is set
            }
            	
            // Arguments are evaluated left to right, so the id is read before the business unit
            // code.
            wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++), rs.getString(idx++)));
            al.add(wol);
         }
      }
      catch(SQLException e)
      {
         // If this is reached before the list is created and the handler returns, the method
         // returns null.
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         try
         {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
         }
         catch (Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      
      return al;
   }

}
