package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines; the method here merges emblem sales history that has no
 * invoice header yet into the caller's lines.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    /**
     * Fills the WorkOrderLine objects already in arWorkOrderLines and returns that same list, in
     * two passes: work orders allowing partial invoicing, then those that don't. Lines not already
     * in the list are skipped, so only emblems are ever added or replaced. A null invoiceBU drops
     * the business unit filter, and routeID -1 drops the route filter.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU,
            Customer customer, ArrayList arWorkOrderLines, long routeID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // ORDER BY 1, 2 keeps all rows of one emblem adjacent, which the running quantity
            // below depends on. FOR UPDATE locks the selected sales history rows until trans ends.
            String sqlStatement = ""
                + "SELECT WOL.WORKORDERLINE_ID,\n"
                + "       WOLE.WORKORDERLINEEMBLEM_ID,\n"
                + "       WOLE.PRODUCT_ID,\n"
                + "       WOLE.SIZEDEFINITION_ID,\n"
                + "       WOLE.SALESPRICE, \n"
                + "       GSH.GARMENTSALESHISTORY_ID, \n"
                + "       GSH.QUANTITY \n"
                + "   FROM WORKORDERLINEEMBLEM WOLE,\n"
                + "       GARMENTSALESHISTORY GSH,\n"
                + "       WORKORDER           WO,\n"
                + "       PACKINGNOTELINE     PNL,\n"
                + "       PACKINGNOTE         PN,\n"
                + "       WORKORDERLINE       WOL\n"
                + " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n"
                + "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
                + "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n"
                + "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n"
                + "   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n"
                + "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n"
                + "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n"
                + "   AND PN.STATUS_ID = ? \n"
                + "   AND WO.BLOCKEDFORINVOICING = 'N'\n"
                + "   AND WO.DIRECTINVOICE = 'N'\n"
                + "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND WO.CUSTOMER_LINK_ID = ? \n"
                + ((invoiceBU != null) ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? )\n" : "")
                + "   AND WO.STATUS_ID IN (?, ?, ?)\n"
                + "   AND WO.ALLOWPARTIALINVOICING = 'Y'\n"
                + ((routeID != -1L) ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                + " ORDER BY 1, 2\n"
                + "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
            
            stmt = con.prepareStatement(sqlStatement);
            // Binding order must follow the placeholders exactly, including the optional business
            // unit and route ones; editing the SQL means editing these calls too.
            int index = 1;
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            stmt.setLong(index++, customer.getID());
            // The same id is bound three times, once per column in the OR.
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            // With a route given, work orders with no route (null or 0) still match.
            if (routeID != -1L) {
                stmt.setLong(index++, routeID);
            }
            rs = stmt.executeQuery();

            // -1 means no previous row, so the first row always starts a new quantity.
            long prevWolID = -1;
            long prevWolEmbID = -1;
            WorkOrderLine wol = null;
            int billedQty = 0;
            while (rs.next()) {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                // A new WorkOrderLine is built only when the line id changes; it is used only to
                // look up the caller's line.
                if (wolID != prevWolID) {
                    wol = new WorkOrderLine(wolID);
                }

                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                long woleID = wole.getID();
                long id = rs.getLong(idx++);
                // wasNull is needed because getLong returns 0 for SQL NULL; a missing product
                // stays null instead of becoming id 0.
                if (!rs.wasNull()) {
                    wole.setProduct(new Product(id));
                } else {
                    wole.setProduct(null);
                }
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wole.setSizeDefinition(new SizeDefinition(id));
                } else {
                    wole.setSizeDefinition(null);
                }
                wole.setSalesPrice(rs.getDouble(idx++));
                long gshID = rs.getLong(idx++);

                wole.getGarmentSalesHistoryIDs().add(gshID);

                int gshQty = rs.getInt(idx++);

                // Running total per emblem over adjacent rows: sales history quantities 3 then 2
                // give qtyIssued 3, then 5.
                if (prevWolID == wolID && prevWolEmbID == woleID) {
                    billedQty += gshQty;
                } else {
                    billedQty = gshQty;
                }
                wole.setQtyIssued(billedQty);

                // contains and indexOf go through WorkOrderLine.equals.
                if (arWorkOrderLines.contains(wol)) {
                    // For an emblem already on the line, the new object keeps the running total
                    // and its own sales history id, takes over the earlier object's ids and
                    // replaces it at the same position. Example: earlier ids [11], new row 12,
                    // result [12, 11].
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
                        // quantity for an already added workorderlineemblem will get set by another row (i.e. gsh id)
                        // keep on collecting as many IDs as possible
                        ArrayList allEmblems = new ArrayList();
                        allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            WorkOrderLineEmblem emb = (WorkOrderLineEmblem) it.next();
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }
                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
                    } else {
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);
                    }
                }
                // Saved after the merge so the next row can tell whether it continues the same
                // emblem.
                prevWolID = wolID;
                prevWolEmbID = woleID;
            }

            // Closed before reuse, since finally only closes the last statement and result set.
            rs.close();
            stmt.close();
            // Second pass: work orders without partial invoicing and a single status; a row
            // qualifies only if no packing note of its line has a status other than the bound one.
            sqlStatement = ""
                + "SELECT WOL.WORKORDERLINE_ID,\n"
                + "       WOLE.WORKORDERLINEEMBLEM_ID,\n"
                + "       WOLE.PRODUCT_ID,\n"
                + "       WOLE.SIZEDEFINITION_ID,\n"
                + "       WOLE.SALESPRICE, \n"
                + "       GSH.GARMENTSALESHISTORY_ID, \n"
                + "       GSH.QUANTITY \n"
                + "   FROM GARMENTSALESHISTORY GSH,\n"
                + "       WORKORDER           WO,\n"
                + "       PACKINGNOTELINE     PNL,\n"
                + "       WORKORDERLINE       WOL,\n"
                + "       WORKORDERLINEEMBLEM WOLE\n"
                + " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n"
                + "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"
                + "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n"
                + "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n"
                + "   AND NOT EXISTS\n"
                + " (SELECT PN.PACKINGNOTE_ID\n"
                + "          FROM PACKINGNOTE PN\n"
                + "         WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
                + "           AND PN.STATUS_ID <> ?)\n"
                + "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n"
                + "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n"
                + "   AND WO.BLOCKEDFORINVOICING = 'N'\n"
                + "   AND WO.DIRECTINVOICE = 'N'\n"
                + "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n"
                + "   AND WO.CUSTOMER_LINK_ID = ? \n"
                + ((invoiceBU != null) ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?)\n" : "")
                + "   AND WO.STATUS_ID = ? \n"
                + "   AND WO.ALLOWPARTIALINVOICING = 'N'\n"
                + ((routeID != -1L) ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                + " ORDER BY 1, 2\n"
                + "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID ";

            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            // The packing note status comes first here because the NOT EXISTS subquery precedes
            // the ORIGIN test.
            stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            if (routeID != -1L) {
                stmt.setLong(index++, routeID);
            }

            rs = stmt.executeQuery();

            // Separate state, so the first pass's running total never carries into this one.
            WorkOrderLine wol1 = null;
            long prevWolID1 = -1;
            long prevWolEmbID1 = -1;
            int billedQty1 = 0;
            while (rs.next()) {
                int idx = 1;
                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID1) {
                    wol1 = new WorkOrderLine(wolID);
                }
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                long woleID = wole.getID();
                long id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wole.setProduct(new Product(id));
                } else {
                    wole.setProduct(null);
                }
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    wole.setSizeDefinition(new SizeDefinition(id));
                } else {
                    wole.setSizeDefinition(null);
                }
                wole.setSalesPrice(rs.getDouble(idx++));
                long gshID = rs.getLong(idx++);

                wole.getGarmentSalesHistoryIDs().add(gshID);

                int gshQty = rs.getInt(idx++);

                if (prevWolID1 == wolID && prevWolEmbID1 == woleID) {
                    billedQty1 += gshQty;
                } else {
                    billedQty1 = gshQty;
                }
                wole.setQtyIssued(billedQty1);

                if (arWorkOrderLines.contains(wol1)) {
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().contains(wole)) {
                        // quantity for an already added workorderlineemblem will get set by another row
                        // keep on collecting as many IDs as possible
                        ArrayList allEmblems = new ArrayList();
                        allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems();
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            WorkOrderLineEmblem emb = (WorkOrderLineEmblem) it.next();
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }

                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).setAllEmblems(allEmblems);
                    } else {
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1))).getAllEmblems().add(wole);
                    }
                }
                prevWolID1 = wolID;
                prevWolEmbID1 = woleID;
            }
            return arWorkOrderLines;
        } catch (Exception e) {
            // When handle returns, the result is null, yet the caller's list may already hold
            // emblems added before the failure.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            // Close failures go to the same handler.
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
    }
}
