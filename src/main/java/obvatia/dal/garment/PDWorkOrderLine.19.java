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
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * <p>Description: Persistence definition of WorkOrderLine object</p>
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {



  /**
   * Collects uninvoiced work order lines of one customer, optionally limited to one business unit
   * and to given packing notes. Lines allowing partial invoicing come first, then lines that do
   * not. Each line carries the IDs of its locked history rows and its summed quantity. Returns
   * null on failure.
   */
  @Override
  public ArrayList getLinesToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU, Customer customer, ArrayList arDeliveryNoteIDs, boolean loadWOLE) throws  ServerArchipelException {
    // The connection belongs to the transaction and is not closed here.
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList arWol = new ArrayList();

    try {
      String sqlIn = "";
      StringBuilder sb = new StringBuilder(sqlIn);
      // A null or empty list adds no packing note filter. Every element must be a Long; otherwise
      // the cast throws and the method returns null.
      if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
        ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{" AND PN.PACKINGNOTE_ID IN ("});
        for (int i = 0; i < arDeliveryNoteIDs.size(); i++) {
          ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{"" + (((Long)arDeliveryNoteIDs.get(i)).longValue()) + (i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
        }
        ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{") "});
      }
      sqlIn = sb.toString();

      // Only history rows not yet invoiced on the history, packing note line or work order
      // qualify. FOR UPDATE locks those history rows until the caller's transaction ends.
      String sqlStatement =
          "SELECT WOL.WORKORDERLINE_ID,\n" +
          "               WOL.PRODUCT_LINK_ID,\n" +
          "               WOL.SIZEDEFINITION_LINK_ID,\n" +
          "               WOL.FINISHINGMETHOD_ID,\n" +
          "               WOL.DISCOUNTPERCENTAGE,\n" +
          "               WOL.SALESPRICE,\n" +
          "               WO.WORKORDER_ID,\n" +
          "               WO.COMPLETIONDATE,\n" +
          "               WO.ORIGIN,\n" +
          "               WO.DISTRIBUTIONPOINT_LINK_ID,\n" +
          "               (SELECT DP.COSTCENTER_ID\n" +
          "                  FROM DISTRIBUTIONPOINT DP\n" +
          "                 WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID),\n" +
          "               WO.WORKORDERNUMBER,\n" +
          "               WO.BUSINESSUNIT_ID,\n" +
          "               WO.DISCOUNTPERCENTAGE,\n" +
          "               WO.DELIVERYTERM_ID,\n" +
          "               WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS," +
               "               GSH.GARMENTSALESHISTORY_ID,\n" +
          "               GSH.QUANTITY\n" +
          "          FROM GARMENTSALESHISTORY GSH,\n" +
          "               WORKORDER           WO,\n" +
          "               PACKINGNOTELINE     PNL,\n" +
          "               PACKINGNOTE         PN,\n" +
          "               WORKORDERLINE       WOL\n" +
          "         WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
          "           AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
          "           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" +
          "           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
          "           AND PN.STATUS_ID = ? \n" +
          "           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" +
          "           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" +
          "           AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" +
          "           AND WO.CUSTOMER_LINK_ID = ? \n" + (invoiceBU != null ? "           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n" +
                     "               WO.INTERNALPROCESSINGBU_ID = ?) \n" : "") +
          "           AND WO.ALLOWPARTIALINVOICING = 'Y'\n" + sqlIn +
          "         ORDER BY 1, 16\n" +
          "           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

      // Placeholders are bound in text order: packing note status, customer, then the three
      // business unit slots only when invoiceBU is set.
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
      stmt.setLong(index++, customer.getID());
      if (invoiceBU != null) {
         stmt.setLong(index++, invoiceBU.getID());
         stmt.setLong(index++, invoiceBU.getID());
         stmt.setLong(index++, invoiceBU.getID());
      }
      rs = stmt.executeQuery();
      int idx;
      int billedQty = 0;
      WorkOrderLine wol = null;
      long prevWolID = -1;
      // Rows arrive sorted by work order line ID, so all history rows of one line are consecutive.
      // The same line object is reused for them, its history IDs accumulate, and billedQty keeps a
      // running total. Example: two rows of line 100 with quantities 5 and 3 give 5, then 8.
      while (rs.next()) {
        idx = 1;
        long wolID = rs.getLong(idx++);
        if (wolID != prevWolID)
          wol = new WorkOrderLine(wolID);

        wol.setProduct(new Product(rs.getLong(idx++)));
        wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        wol.setDiscount(rs.getDouble(idx++));
        wol.setSalesPrice(rs.getDouble(idx++));
        wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
        wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
        int origin = rs.getInt(idx++);
        wol.getWorkOrder().setOrigin(origin);
        wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
        wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
        wol.getWorkOrder().setCustomer(customer);
        wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
        wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
        wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
        wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
        // -999 marks an unknown weight or transport cost
        double weight = rs.getDouble(idx++);
        // wasNull must be checked right after reading this column, before the next getter runs.
        if (!rs.wasNull())
          wol.getWorkOrder().setTheoreticalWeight(weight);
        else
          wol.getWorkOrder().setTheoreticalWeight(-999.0);
        double transportCost = rs.getDouble(idx++);
        if (!rs.wasNull())
          wol.getWorkOrder().setTransportCosts(transportCost);
        else
          wol.getWorkOrder().setTransportCosts(-999.0);

        long gshID = rs.getLong(idx++);
        wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
        int gshQty = rs.getInt(idx++);
        // The running total resets whenever a new line ID starts. This is only correct while the
        // ORDER BY keeps the line ID as the first sort key.
        if (prevWolID == wolID) {
          billedQty += gshQty;
        } else {
          billedQty = gshQty;
        }
        // Origin 6 stores the summed quantity as the filled quantity; any other origin stores it
        // as the returned quantity.
        if (origin == 6) {
          wol.setQuantityFilled(billedQty);
        } else {
          wol.setQuantityReturned(billedQty);
        }
        // Emblems are cleared here; they are loaded only through the emblem query when loadWOLE is
        // set.
        wol.setAllEmblems(null);
        prevWolID = wolID;
        // A repeated row of the same line reuses the object that is already in the list, so it is
        // added only once.
        if (!arWol.contains(wol)) {
          arWol.add(wol);
        }
      }
      // The first statement is closed here because the variables are reused below, and the finally
      // block only sees the last statement.
      rs.close();
      stmt.close();


      // Lines of work orders that do not allow partial invoicing,
      // only where no packing note of the line has another status
      String sqlIn1 = "";
      StringBuilder sb1 = new StringBuilder(sqlIn1);
      if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
        ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{" AND PNL.PACKINGNOTE_ID IN ("});
        for (int i = 0; i < arDeliveryNoteIDs.size(); i++) {
          ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{"" + (((Long)arDeliveryNoteIDs.get(i)).longValue()) + (i == arDeliveryNoteIDs.size() - 1 ? "" : ", ")});
        }
        ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{") "});
      }
      sqlIn1 = sb1.toString();

      sqlStatement =
          "SELECT WOL.WORKORDERLINE_ID, \n" +
          "                     WOL.PRODUCT_LINK_ID, \n" +
          "                     WOL.SIZEDEFINITION_LINK_ID, \n" +
          "                     WOL.FINISHINGMETHOD_ID, \n" +
          "                     WOL.DISCOUNTPERCENTAGE, \n" +
          "                     WOL.SALESPRICE, \n" +
          "                     WO.WORKORDER_ID, \n" +
          "                     WO.COMPLETIONDATE, \n" +
          "                     WO.ORIGIN, \n" +
          "                     WO.DISTRIBUTIONPOINT_LINK_ID, \n" +
          "                     (SELECT DP.COSTCENTER_ID \n" +
          "                        FROM DISTRIBUTIONPOINT DP \n" +
          "                       WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID), \n" +
          "                     WO.WORKORDERNUMBER, \n" +
          "                     WO.BUSINESSUNIT_ID, \n" +
          "                     WO.DISCOUNTPERCENTAGE, \n" +
          "                     WO.DELIVERYTERM_ID,\n" +
          "                     WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " +
               "                     GSH.GARMENTSALESHISTORY_ID, \n" +
          "                     GSH.QUANTITY \n" +
          "                FROM GARMENTSALESHISTORY GSH, \n" +
          "                     WORKORDER           WO, \n" +
          "                     PACKINGNOTELINE     PNL, \n" +
          "                     WORKORDERLINE       WOL \n" +
          "               WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" +
          "                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
          "                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n" +
          "                 AND NOT EXISTS \n" +
          "               (SELECT PN.PACKINGNOTE_ID \n" +
          "                        FROM PACKINGNOTE PN \n" +
          "                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" +
          "                         AND PN.STATUS_ID <> ?) \n" +
          "                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" +
          "                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" +
          "                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n" +
          "                 AND WO.CUSTOMER_LINK_ID = ?  \n" + (invoiceBU != null ? "                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR \n" +
                     "                     WO.INTERNALPROCESSINGBU_ID = ?) \n" : "") +
          "                 AND WO.STATUS_ID = ?  \n" +
          "                 AND WO.ALLOWPARTIALINVOICING = 'N' \n" + sqlIn1 +
          "               ORDER BY 1, 16 \n" +
          "                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

      stmt = con.prepareStatement(sqlStatement);
      int index1 = 1;
      stmt.setLong(index1++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale())); // packing note status, not the work order status
      stmt.setLong(index1++, customer.getID());
      if (invoiceBU != null) {
         stmt.setLong(index1++, invoiceBU.getID());
         stmt.setLong(index1++, invoiceBU.getID());
         stmt.setLong(index1++, invoiceBU.getID());
      }
      // This parameter binds last because its placeholder follows the optional business unit
      // condition.
      stmt.setLong(index1++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale())); // work order status
      rs = stmt.executeQuery();
      int billedQty1 = 0;
      WorkOrderLine wol1 = null;
      long prevWolID1 = -1;
      while (rs.next()) {
        idx = 1;
        long wolID = rs.getLong(idx++);
        if (wolID != prevWolID1)
          wol1 = new WorkOrderLine(wolID);

        wol1.setProduct(new Product(rs.getLong(idx++)));
        wol1.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        wol1.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        wol1.setDiscount(rs.getDouble(idx++));
        wol1.setSalesPrice(rs.getDouble(idx++));
        wol1.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
        wol1.getWorkOrder().setCompletionDate(rs.getDate(idx++));
        int origin = rs.getInt(idx++);
        wol1.getWorkOrder().setOrigin(origin);
        wol1.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
        wol1.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
        wol1.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
        wol1.getWorkOrder().setCustomer(customer);
        wol1.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
        wol1.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
        wol1.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
        wol1.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
        // -999 marks an unknown weight or transport cost
        double weight = rs.getDouble(idx++);
        if (!rs.wasNull())
          wol1.getWorkOrder().setTheoreticalWeight(weight);
        else
          wol1.getWorkOrder().setTheoreticalWeight(-999.0);
        double transportCost = rs.getDouble(idx++);
        if (!rs.wasNull())
          wol1.getWorkOrder().setTransportCosts(transportCost);
        else
          wol1.getWorkOrder().setTransportCosts(-999.0);

        long gshID = rs.getLong(idx++);
        wol1.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
        int gshQty = rs.getInt(idx++);
        if (prevWolID1 == wolID) {
          billedQty1 += gshQty;
        } else {
          billedQty1 = gshQty;
        }
        // Same per-line running total as the first query.
        if (origin == 6) {
          wol1.setQuantityFilled(billedQty1);
        } else {
          wol1.setQuantityReturned(billedQty1);
        }
        wol1.setAllEmblems(null);
        prevWolID1 = wolID;
        // Lines from the two queries cannot collide, because one takes only ALLOWPARTIALINVOICING
        // 'Y' and the other only 'N'.
        if (!arWol.contains(wol1)) {
          arWol.add(wol1);
        }
      }

      // With loadWOLE the collected lines are passed on to the emblem query, and its result is
      // returned instead of arWol.
      if(loadWOLE)
        return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(trans, invoiceBU, customer, arDeliveryNoteIDs, arWol);
      else
        return arWol;
    }
    catch (Exception e) {
      // Any failure is handed to the server exception handler, and the method then falls through
      // to return null.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return null;
  }


}
