package obvatia.dal.garment;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

// Data-access methods that read and update work order lines for picking, stock delivery,
// purchase orders and active stock.
@Repository
@SuppressWarnings({"rawtypes", "unchecked", "checkstyle:flowcontrol"})
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {
 private IPDQualityGrade pdQualityGrade;

 // get a list of work order lines related to a picking order line
 public ArrayList getWorkOrderLinesForMountingOrder(Transaction trans, long pickListLineID) throws ServerArchipelException {
  // The connection belongs to the transaction. Only the statement and result set are closed here.
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  ArrayList result = new ArrayList();
  String sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.QUANTITYFIRSTDELIVERY, WOL.REASONCODE_ID, WO.WORKORDER_ID, "
   + " \t\t\t\tWO.ORIGIN, WOL.QUANTITYORDERED, WOL.QUANTITYCANCELLED "
   + " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, WORKORDER WO , PICKLISTLINE PL, PICKLIST P "
   + " WHERE PLO.PICKLISTLINE_ID = ? " + "        AND PLO.BASELINETABLE = ? "
   + "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " + "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID "
   + "        AND PL.PICKLIST_ID = P.PICKLIST_ID " + "        AND PLO.BASELINETYPE = WO.ORIGIN "
   + "        AND WO.ORIGIN IN( 10, 6 ) "
   + "  \t\t\tAND P.ORIGIN =  2" + "        AND WO.WORKORDER_ID = WOL.WORKORDER_ID  ORDER BY (PLO.QTYTOPICK - PLO.QTYPICKED) DESC";/*lines with the highest quantity still to pick come first*/
  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, pickListLineID);
   // The table name is bound as a parameter and must match PLO.BASELINETABLE exactly.
   stmt.setString(idx++, "WORKORDERLINE");
   rs = stmt.executeQuery();// invoke the sql statement

   WorkOrderLine wol = null;
   while (rs.next()) {
    wol = new WorkOrderLine();
    // The index must follow the column order of the SELECT above.
    int index = 1;
    // the first element is the id of the work order line
    wol.setID(rs.getLong(index++));
    // the second element is the quantityFirstDelivery
    wol.setQtyFirstDelivery(rs.getInt(index++));
    // getLong gives 0 for SQL NULL, so a line without a reason code gets ReasonCode 0.
    wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
    wol.setWorkOrder(new WorkOrder(rs.getLong(index++)));
    // The origin is stored on the WorkOrder created just above, so that call must come first.
    wol.getWorkOrder().setOrigin(rs.getInt(index++));
    wol.setQuantityOrdered(rs.getInt(index++));
    wol.setQuantityCancelled(rs.getInt(index++));
    result.add(wol);
   }
  } catch (Exception e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   // The result set is closed before its statement.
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
  return result;
 }

 @Override
 public ArrayList getWOLsForRegisterStockMovements(Transaction trans, long woID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  ArrayList result = new ArrayList();
  String sqlStatement = "select t.stockroomlocation_id, " + "       pl.stockreservationpergrade_id, " + "       wol.workorderline_id, " + "       wol.quantityfirstdelivery, "
   + "       wol.reasoncode_id, " + "       wol.codeuniquely, " + "\t\t\t\twol.salesitem," + "\t\t\t\twol.quantitymounted "
   + "  from workorder wo, workorderline wol, picklistlineorigin po, picklistline pl, route r, routecontrol rc "
   + "  left outer join truck t on t.code = rc.truckcode " + "                         and t.plant_id = rc.plant_id " + " where wo.workorder_id = ? "
   + "   and wol.workorder_id = wo.workorder_id " + "   and rc.routecontrol_id = wo.routecontrol_id " + "   and r.route_id = rc.route_id " + "   and po.baselinetype = 10 "
   + "  and po.baselinetable_link_id=wol.workorderline_id " + "   and po.baselinetable='WORKORDERLINE' " + "   and pl.picklistline_id = po.picklistline_id ";

  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, woID);
   rs = stmt.executeQuery();// invoke the sql statement

   WorkOrderLine wol = null;
   while (rs.next()) {
    wol = new WorkOrderLine();
    int index = 1;

    // the stockroom location and the stock reservation ids are carried in the size definition and finishing method
    long locID = rs.getLong(index++);
    // The truck join is a left outer join, so the location can be null. The size definition is
    // then left unset instead of being built with id 0.
    if (!rs.wasNull()) {
     wol.setSizeDefinition(new SizeDefinition(locID));
    }

    // getLong gives 0 for SQL NULL, so a missing reservation id arrives as 0.
    wol.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
    wol.setID(rs.getLong(index++));
    wol.setQtyFirstDelivery(rs.getInt(index++));
    wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
    // Only "Y", in either case, counts as true.
    wol.setCodeUniquely((rs.getString(index++)).equalsIgnoreCase("Y"));
    wol.setSalesItem((rs.getString(index++)).equalsIgnoreCase("Y"));
    // Get the quantity mounted
    wol.setQtyMounted(rs.getInt(index++));
    result.add(wol);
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
  return result;
 }

 @Override
 public boolean existsWOsForPurchaseOrderHeaders(Transaction trans, ArrayList purchaseOrderHeaders) throws ServerArchipelException {

  // A null or empty list returns false without a query, and so never builds an empty IN list.
  if (purchaseOrderHeaders == null || purchaseOrderHeaders.size() == 0) {
   return false;
  }
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  try {

   String sqlStatement = "   select count(1) "
    + "    from workorderline wol, purchaseorderline pol, purchaseorderheader poh"
    + "    where wol.purchaseorderline_id = pol.purchaseorderline_id" + "      and pol.purchaseorderheader_id = poh.purchaseorderheader_id"
    + "      and poh.purchaseorderheader_id in (" + getParams(purchaseOrderHeaders.size()) + ") ";
   stmt = con.prepareStatement(sqlStatement);
   int index = 1;
   Iterator it = purchaseOrderHeaders.iterator();
   while (it.hasNext()) {
    // Elements must be Long. They are bound in iteration order to the placeholders made by
    // getParams.
    stmt.setLong(index++, (Long) it.next());
   }
   rs = stmt.executeQuery(); // invoke the sql statement with parameters
   if (!rs.next()) {
    throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
   }
   // A nonzero count means at least one work order line references one of the headers.
   return rs.getInt(1) != 0;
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
  // This is reached only after an exception was passed to the handler.
  return false;
 }

 public ArrayList getPurchaseWorkOrderLinesWebSrv(Transaction trans, long purchaseOrderLineID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList al = new ArrayList();

  try {

   String sqlStatement = "select w.workorderline_id from workorderline w where w.purchaseorderline_id = ? ";
   stmt = con.prepareStatement(sqlStatement);
   stmt.setLong(1, purchaseOrderLineID);
   rs = stmt.executeQuery();
   while (rs.next()) {
    WorkOrderLine line = new WorkOrderLine();
    line.setID(rs.getLong(1));
    al.add(line);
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
  return al;
 }

 public int updateIssuedQuantitiesForActiveStockPicking(Transaction trans, long pickListID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  int noOfRecs = 0;

  // DECODE sets QUANTITYFILLED to QUANTITYFIRSTDELIVERY when the work order origin is 10, and
  // otherwise to ordered minus cancelled. For example, 12 ordered and 2 cancelled gives 10.
  String sqlStatement = " UPDATE WORKORDERLINE WOL   SET " + "  WOL.QUANTITYFILLED = DECODE("
   + "                       (SELECT WO.ORIGIN FROM WORKORDER WO WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID), 10,"
   + "                         WOL.QUANTITYFIRSTDELIVERY, (WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) ) "
   + " WHERE WOL.WORKORDERLINE_ID IN " + " (SELECT WOL.WORKORDERLINE_ID "
   + " FROM PICKLISTLINEORIGINAS PLOAS, PICKLISTLINEAS PLLAS, WORKORDERLINE WOL, WORKORDER WO "
   + "    WHERE PLOAS.PICKLISTLINEAS_ID = PLLAS.PICKLISTLINEAS_ID " + "  AND WO.WORKORDER_ID = WOL.WORKORDER_ID " + " AND PLLAS.PICKLIST_ID = ? "
   + "   AND UPPER(PLOAS.BASELINETABLE) = UPPER(?) " + "   AND PLOAS.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID "
   + "   AND PLOAS.BASELINETYPE = WO.ORIGIN ) " + " ";
  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, pickListID);
   // The table name is compared with UPPER on both sides, so its case does not matter.
   stmt.setString(idx++, "WORKORDERLINE");
   // The return value is the number of work order lines updated. It is 0 when the pick list has no
   // work order origins.
   noOfRecs = stmt.executeUpdate();// invoke the sql statement

   if (logger.isDebugEnabled()) {
    logger.debug(" UPDATE WOL FOR ACTIVE STOCK, rows updated = " + noOfRecs);
   }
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
  return noOfRecs;
 }

 public ArrayList getSRGForPickedSN(Transaction trans, long woID) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList result = new ArrayList();

  // The parameter is matched against workorderline_id, even though the argument is named woID.
  String sqlStatement = "select pl.stockreservationpergrade_id, po.qtypicked " + "  from  workorderline wol, picklistlineorigin po, picklistline pl "
   + " where  po.baselinetype = 6 " + "  and po.baselinetable_link_id=wol.workorderline_id " + "   and po.baselinetable='WORKORDERLINE' "
   + "   and pl.picklistline_id = po.picklistline_id " + "   and wol.workorderline_id = ?";

  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, woID);
   rs = stmt.executeQuery();

   // Only the first row is used. The result is empty or holds one pair of reservation id (Long)
   // and quantity picked (Integer).
   if (rs.next()) {
    ArrayList result1 = new ArrayList(2);
    result1.add(rs.getLong(1));
    result1.add(rs.getInt(2));
    result.add(result1);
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
  return result;
 }

 @Override
 public boolean isWorkOrderLineLinkedToPickList(Transaction trans, long workOrderLineID, ArrayList possibleStatuses) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  boolean result = false;

  // The STATUS join and its filter are added only when possibleStatuses is non-null. The status
  // placeholders follow the two fixed parameters.
  String sqlStatement = " SELECT COUNT(*) " + " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, PICKLISTLINE PL, PICKLIST P "
   + (possibleStatuses != null ? ", STATUS S " : "") + " WHERE WOL.WORKORDERLINE_ID = ? " + "        AND PLO.BASELINETABLE = ? "
   + "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " + "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID "
   + "        AND PL.PICKLIST_ID = P.PICKLIST_ID " +

   (possibleStatuses != null ? " AND S.STATUS_ID = P.STATUS_ID AND S.STATUSTYPE='PL' AND " + ABSUtil.prepareConditionsForSqlInSplitted("S.CODE", possibleStatuses.size(), 999)
    : "");
  try {
   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, workOrderLineID);
   stmt.setString(idx++, "WORKORDERLINE");
   if (possibleStatuses != null)
    for (int i = 0; i < possibleStatuses.size(); i++)
     stmt.setString(idx++, (Integer) possibleStatuses.get(i) + "");
   rs = stmt.executeQuery();// invoke the sql statement
   // COUNT always returns exactly one row, so the result of next() is not checked.
   rs.next();
   if (rs.getInt(1) > 0)
    result = true;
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
  return result;
 }

 public WorkOrderLine getStockDeliveryLine(Transaction trans, long workOrderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;

  WorkOrderLine wol = null;

  // Only grades with priority at or above the given grade's priority qualify. Ascending order
  // makes the first row the closest such grade. Q.PRIORITY is selected but never read.
  String sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, Q.PRIORITY " + " FROM WORKORDERLINE WOL, QUALITYGRADE Q "
   + " WHERE  WOL.WORKORDER_ID = ? " + " AND WOL.PRODUCT_LINK_ID = ? " + " AND WOL.SIZEDEFINITION_LINK_ID = ? "
   + " AND WOL.REQUESTEDGRADE_ID = Q.QUALITYGRADE_ID " + " AND Q.PRIORITY >= ? " + " ORDER BY Q.PRIORITY ASC";
  try {
   QualityGrade qq = new QualityGrade(qualityGradeID);
   // The requested grade's priority is loaded first because it is the bound value for Q.PRIORITY.
   // pdQualityGrade must be set before this method is called.
   pdQualityGrade.loadInfo(trans, qq);

   stmt = con.prepareStatement(sqlStatement);
   int idx = 1;
   stmt.setLong(idx++, workOrderID);
   stmt.setLong(idx++, productID);
   stmt.setLong(idx++, sizeDefinitionID);
   stmt.setInt(idx++, qq.getPriority());
   rs = stmt.executeQuery();// invoke the sql statement

   if (rs.next()) {
    wol = new WorkOrderLine();
    int index = 1;

    wol.setID(rs.getLong(index++));
    wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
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
  // This is null when no line matches the order, product, size and grade.
  return wol;
 }

 public int updateQtyFilledForActiveStock(Transaction trans, ArrayList workOrderLineIDs) throws ServerArchipelException {

  Connection con = trans.getConnection();
  PreparedStatement stmt = null;
  int noOfRecs = 0;

  // The same IN list is written into the SQL text twice and is not bound as parameters, so the
  // list must hold plain ids.
  String conditions = ABSUtil.prepareConditionsForSqlIn(workOrderLineIDs);

  // Every listed line gets the same value: the remaining quantity (QTYTOPICK minus QTYPICKED)
  // summed over all listed lines, not only its own. For example, lines with 3 and 5 still to pick
  // both get 8. NVL turns "no origin rows" into 0.
  String sqlStatement = new StringBuilder()
   .append(" UPDATE WORKORDERLINE WOL")
   .append(" SET WOL.QUANTITYFILLED =  (SELECT NVL(SUM(PLLOAS.QTYTOPICK-PLLOAS.QTYPICKED), 0) FROM PICKLISTLINEORIGINAS PLLOAS")
   .append(" WHERE  PLLOAS.BASELINETABLE_LINK_ID IN ( ").append(conditions).append(" ) ")
   .append(" AND PLLOAS.BASELINETABLE='").append("WORKORDERLINE").append("' ")
   .append(" AND PLLOAS.BASELINETYPE=").append(6)
   .append("  ) ")
   .append("WHERE WOL.WORKORDERLINE_ID in ( ").append(conditions).append("  ) ")
   .toString();

  try {
   stmt = con.prepareStatement(sqlStatement);
   noOfRecs = stmt.executeUpdate();// invoke the sql statement

   if (logger.isDebugEnabled()) {
    logger.debug(" UPDATE WOL.QUANTITYFILLED FOR ACTIVE STOCK, rows updated = " + noOfRecs);
   }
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
  return noOfRecs;
 }

}
