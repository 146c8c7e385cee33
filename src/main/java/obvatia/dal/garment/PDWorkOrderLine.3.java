package obvatia.dal.garment;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductLink;
import obvatia.dal.product.IPDSizeDefinitionLink;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {
    private final String loadAllColumns;
    private final String loadAllFrom;
    private final String loadAllWhere;
    private IPDProductLink pdProductLink;
    private IPDProduct pdProduct;
    private IPDSizeDefinitionLink pdSizeDefinitionLink;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDReasonCode pdReasonCode;
    private IPDQualityGrade pdQualityGrade;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDEmblemTemplate pdEmblemTemplate;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDSupplier pdSupplier;
    private GarmentService garmentService;

    @Override
    protected void actionsAfterCreate(Transaction trans, WorkOrderLine po) throws ServerArchipelException {
        // store workOrderLineModifications
        WorkOrderLine wo = (WorkOrderLine) po;
        storeAllModifications(trans, wo.getID(), wo.getAllWorkOrderLineModification());

        updateWorkOrderLineExecutedBy(trans, wo.getID());

        // A failure to update the work order's executed-by is swallowed. The line's own update
        // above and the steps below still run.
        try {
            garmentService.updateWorkOrderExecutedBy(trans, wo.getWorkOrder().getID());
        } catch (Exception e) {
            // failures here are ignored
        }

        // store emblems
        pdWorkOrderLineEmblem.storeAll(trans, wo.getID(), wo.getAllEmblems());

        // update Internal BU on WO when this is its only line
        if (hasInternalCalc() && (wo.getWorkOrder() != null)) {
            // The internal BU is set only when the work order now has exactly one line, counted in
            // this transaction, so only its first line decides it. Later lines leave it unchanged.
            if (wo.getWorkOrder().getOrigin() == 2 ||
                    wo.getWorkOrder().getOrigin() == 1) {

                int noLines = getNoWOLines(trans, wo.getWorkOrder().getID());
                if (noLines == 1) {
                    WorkOrder parentWO = getWorkOrderMinInfo(trans, wo.getWorkOrder().getID());
                    if (parentWO != null) {
                        BusinessUnit internalBU = pdCustomerActivities.
                                getInternalBUForProduct(
                                        trans,
                                        parentWO.getCustomer().getID(),
                                        wo.getProduct().getID(),
                                        parentWO.getBusinessUnit().getID());
                        // A BU counts as missing when it is null or has ID 0. The lookup is tried
                        // for the work order's own BU first, then with -1 in its place, and last
                        // falls back to the session's current BU.
                        if (internalBU == null || internalBU.getID() == 0) {
                            internalBU = pdCustomerActivities.
                                    getInternalBUForProduct(
                                            trans,
                                            parentWO.getCustomer().getID(),
                                            wo.getProduct().getID(),
                                            -1L);
                        }
                        if (internalBU == null || internalBU.getID() == 0) {
                            internalBU = getSession().getCurrentBusinessUnit();
                        }
                        updateWorkOrderInternalBU(trans, wo.getWorkOrder().getID(), internalBU.getID());
                    }
                }
            }
        }

        // update Invoice BU on WO if origin = trade
        if (hasTrade() && (wo.getWorkOrder() != null)) {
            if (wo.getWorkOrder().getOrigin() == 4) {
                int noLines = getNoWOLines(trans, wo.getWorkOrder().getID());
                if (noLines == 1) {
                    WorkOrder parentWO = getWorkOrderMinInfo(trans, wo.getWorkOrder().getID());
                    if (parentWO != null) {
                        long invoiceBU;

                        invoiceBU = pdCustomerActivities.
                                getInvoiceBUForCustProduct(
                                        trans,
                                        parentWO.getCustomer().getID(),
                                        wo.getProduct().getID(),
                                        parentWO.getBusinessUnit().getID()
                                );
                        // An ID of 0 or below counts as not found. The lookup falls back from
                        // customer product for the work order's BU, to customer product, then to
                        // the session's current BU.
                        if (invoiceBU <= 0) {
                            invoiceBU = pdCustomerActivities.
                                    getInvoiceBUForProduct(
                                            trans,
                                            parentWO.getCustomer().getID(),
                                            wo.getProduct().getID()
                                    );
                        }
                        if (invoiceBU <= 0) {
                            invoiceBU = getSession().getCurrentBusinessUnit().getID();
                        }
                        updateWorkOrderInvoiceBU(trans, wo.getWorkOrder().getID(), invoiceBU);
                    }
                }
            }
        }
    }

    @Override
    protected void actionsAfterStore(Transaction trans, WorkOrderLine po) throws ServerArchipelException {
        // Every store re-runs all create steps, so modifications, executed-by, emblems and the BU
        // updates are written again each time.
        actionsAfterCreate(trans, po);
    }

    @Override
    public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
        // Each shorter overload passes false for the flags it omits.
        return loadAll(trans, parentID, false, false);
    }

    @Override
    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo) throws ServerArchipelException {
        return loadAll(trans, parentID, loadProductInfo, false);
    }

    @Override
    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo) throws ServerArchipelException {
        return loadAll(trans, parentID, loadProductInfo, loadFulfillmentGroupInfo, false);
    }

    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales) throws ServerArchipelException {
        return loadAll(trans, parentID, loadProductInfo, loadFulfillmentGroupInfo, forSales, false);
    }

    @SuppressWarnings({"unchecked", "static-access"})
    @Override
    public ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;

        int settingEmblemsOnSalesNote = 0;

        try {
            // If the setting cannot be read, it stays 0 and the sales columns are not loaded.
            settingEmblemsOnSalesNote = AppServer.getIntSettingValue("EMBLEMSONSALESNOTE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            String sql = "";
            // A plant-level fulfillment group overrides the product's own value. The second column
            // counts the line's emblems, and any count above 0 later marks the line as direct
            // embroidery.
            String loadAllColumnsFulfill = ", nvl( FULFILL.FULFILLMENTGROUP, P.FULFILLMENTGROUP ) "
                    + " , (SELECT COUNT(*) "
                    + " FROM WORKORDERLINEEMBLEM WOLE "
                    + " WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID "
                    + ")";
            // The (+) outer join keeps the business unit row even when its plant has no settings
            // for a product. The FULFILL columns are then NULL and nvl falls back to the product.
            String loadAllFromFulfill = "   from WORKORDERLINE A" +
                    "   left outer join PRODUCT P on A.PRODUCT_LINK_ID = P.PRODUCT_ID" +
                    "   left outer join employee e1 on e1.employee_id = a.salesemployee1_id" +
                    "   left outer join employee e2 on e2.employee_id = a.salesemployee2_id" +
                    "   left outer join" +
                    "   ( SELECT BU.BUSINESSUNIT_ID, PPS_1.PRODUCT_ID, PPS_1.FULFILLMENTGROUP" +
                    "     FROM BUSINESSUNIT" +
                    "         BU," +
                    "          PLANTPRODUCTSETTINGS PPS_1" +
                    "    WHERE PPS_1.PLANT_ID(+) = BU.PLANT_ID" +
                    "    AND BU.BUSINESSUNIT_ID = ? )" +
                    "    FULFILL on a.PRODUCT_LINK_ID = FULFILL.PRODUCT_ID," +
                    "   WORKORDER B ";


            // Line amount is the discounted unit price rounded to the currency's decimals, times
            // the open quantity. For example, price 20.00, discount 10 and 2 decimals give 18.00;
            // with 5 ordered and 1 cancelled, that is 18.00 * 4 = 72.00. Emblem prices use the
            // line's discount and count only emblems with both a product and a size.
            String loadAllColumnsForSales = ", (ROUND(A.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n" +
                    "              CR.DECIMALS) * (A.QUANTITYORDERED - A.QUANTITYCANCELLED)),\n" +
                    "       (SELECT SUM(ROUND(WOLE.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n" +
                    "                         CR.DECIMALS) * WOLE.QTYREQUESTED)\n" +
                    "          FROM WORKORDERLINEEMBLEM WOLE\n" +
                    "         WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID\n" +
                    "           AND WOLE.PRODUCT_ID IS NOT NULL\n" +
                    "           AND WOLE.SIZEDEFINITION_ID IS NOT NULL)"
            ;

            // This join refers to alias B, so it must follow a FROM clause that already defines
            // WORKORDER B.
            String loadAllFromSales = " " +
                    "LEFT OUTER JOIN(CUSTOMER\n" +
                    "  JOIN CURRENCY CR\n" +
                    "    ON CR.CURRENCY_ID = CUSTOMER.CURRENCY_ID)" +
                    " ON B.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID" +
                    "";

            // The fulfillment branch takes precedence: when loadFulfillmentGroupInfo is true, the
            // sales columns are not selected, whatever forSales and the setting say. The extra
            // columns of either branch come after loadAllColumns and are read last, in the order
            // they are appended here.
            if (loadFulfillmentGroupInfo) {
                sql = loadAllColumns + loadAllColumnsFulfill + loadAllFromFulfill + loadAllWhere;
            } else if (forSales && (settingEmblemsOnSalesNote == 1)) {
                sql = loadAllColumns + loadAllColumnsForSales + loadAllFrom + loadAllFromSales + loadAllWhere;
            } else {
                sql = loadAllColumns + loadAllFrom + loadAllWhere;
            }
            stmtLoadAll = con.prepareStatement(sql);
            int index = 1;
            // The fulfillment FROM holds a placeholder for the business unit inside the FULFILL
            // subquery. It comes before the parent-ID placeholder in the text, so it must be bound
            // first.
            if (loadFulfillmentGroupInfo) {
                stmtLoadAll.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            }
            stmtLoadAll.setLong(index++, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                // Each read must follow the SELECT column order exactly. Inserting or moving a
                // read shifts every later column.
                int idx = 1;

                long id = rs.getLong(idx++);
                WorkOrderLine workorderline = new WorkOrderLine(id);

                long id2 = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setWorkOrder(null);
                } else {
                    workorderline.setWorkOrder(new WorkOrder(id2));
                }

                workorderline.setProduct(new Product(rs.getLong(idx++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));

                long id5 = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setFinishingMethod(null);
                } else {
                    workorderline.setFinishingMethod(new FinishingMethod(id5));
                }

                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));

                long id7 = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setReasonCode(null);
                } else {
                    workorderline.setReasonCode(new ReasonCode(id7));
                }

                workorderline.setQuantityOrdered(rs.getInt(idx++));
                workorderline.setCompletionDate(rs.getDate(idx++));
                workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
                workorderline.setInstructions(rs.getString(idx++));
                workorderline.setQuantityFilled(rs.getInt(idx++));
                workorderline.setQuantityPendingOrder(rs.getInt(idx++));
                workorderline.setQuantityCancelled(rs.getInt(idx++));
                workorderline.setSystemUserID(rs.getLong(idx++));
                workorderline.setTimestamp(rs.getTimestamp(idx++));

                long id17 = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setPurchaseOrderLine(null);
                } else {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id17));
                }

                long id18 = rs.getLong(idx++);
                if (rs.wasNull()) {
                    workorderline.setEmblemTemplate(null);
                } else {
                    workorderline.setEmblemTemplate(new EmblemTemplate(id18));
                }

                workorderline.setQuantityPicked(rs.getInt(idx++));
                workorderline.setQuantitySubstitute(rs.getInt(idx++));
                workorderline.setSalesPrice(rs.getDouble(idx++));
                workorderline.setQuantityToBeCredited(rs.getInt(idx++));
                workorderline.setQuantityReturned(rs.getInt(idx++));

                workorderline.getWorkOrder().setOrigin(rs.getInt(idx++));
                workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
                workorderline.getProduct().setRecordPassiveStock("Y".equals(rs.getString(idx++)));

                workorderline.setSLADeliveryDate(rs.getDate(idx++));
                workorderline.setExpectedDate(rs.getDate(idx++));
                workorderline.setWearerGarmentBudgetValue(rs.getInt(idx++));
                workorderline.setDiscount(rs.getDouble(idx++));

                workorderline.setSalesItem("Y".equals(rs.getString(idx++)));
                workorderline.setStartService("Y".equals(rs.getString(idx++)));

                workorderline.setToBeMounted("Y".equals(rs.getString(idx++)));
                workorderline.setQtyFirstDelivery(rs.getInt(idx++));
                workorderline.setQtyMounted(rs.getInt(idx++));

                long rentID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
                }

                if (loadProductInfo) {
                    pdProduct.loadInfo(trans, workorderline.getProduct());
                }
                workorderline.getProduct().setUseGradeCategoryDefect(rs.getString(idx++).equals("Y"));
                workorderline.getProduct().setDeliverFromOnPickListRSC(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCMO(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(idx++));
                workorderline.getProduct().setShowOnPickListRsc(rs.getString(idx++).equalsIgnoreCase("Y"));

                // sales employees: id, number and name each; skip number and name when the id is null
                long salesEmplID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee1(new Employee(salesEmplID));
                    workorderline.getSalesEmployee1().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee1().setName(rs.getString(idx++));
                } else {
                    // Both skips keep idx aligned with the employee number and name columns, which
                    // are still in the row when the ID is NULL.
                    idx++;
                    idx++;
                }

                salesEmplID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee2(new Employee(salesEmplID));
                    workorderline.getSalesEmployee2().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee2().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }

                // load modifications
                workorderline.setAllWorkOrderLineModification(loadAllModifications(trans, workorderline.getID()));

                // load product link
                ProductLink pl = new ProductLink(workorderline.getProduct().getID());
                pdProductLink.loadInfo(trans, pl);
                workorderline.getProduct().setCode(pl.getCode());
                workorderline.getProduct().setAllDescriptions(pl.getAllDescriptions());

                // load size definition link
                SizeDefinitionLink sl = new SizeDefinitionLink(workorderline.getSizeDefinition().getID());
                pdSizeDefinitionLink.loadInfo(trans, sl);
                workorderline.getSizeDefinition().setCode(sl.getCode());
                workorderline.getSizeDefinition().setAllDescriptions(sl.getAllDescriptions());

                // load finishing method
                pdFinishingMethod.loadInfo(trans, workorderline.getFinishingMethod());

                // load quality grade
                pdQualityGrade.loadInfo(trans, workorderline.getRequestedGrade());

                // load reason code
                pdReasonCode.loadInfo(trans, workorderline.getReasonCode());

                // load all stock rooms
                workorderline.setAllStockRooms(loadStockrooms(trans, id));

                // load emblem template
                if (workorderline.getEmblemTemplate() != null) {
                    pdEmblemTemplate.loadInfo(trans, workorderline.getEmblemTemplate());
                }
                // load availability
                workorderline.setAvailability(rs.getInt(idx++));

                // load sales price origin
                workorderline.setSalesPriceOrigin(rs.getInt(idx++));
                workorderline.setManualPriceChange(rs.getInt(idx++));

                workorderline.setQuantityPhaseIn(rs.getInt(idx++));
                long idPhaseInWearerInventory = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
                }

                workorderline.setExecutedBy(rs.getInt(idx++));

                // default supplier for line
                int supplier_id = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    pdSupplier.loadInfo(trans, supplier);
                    workorderline.setDefaultSupplier(supplier);
                }
                workorderline.setInitialIssued(rs.getInt(idx++));
                workorderline.setPrewash(rs.getInt(idx++));

                workorderline.setInternalShippingDate(rs.getDate(idx++));

                if (forSales && (settingEmblemsOnSalesNote == 1)) {
                    // The emblem SUM is NULL when no emblem matches, and getDouble returns 0 for
                    // NULL, so the net amount then equals the line amount.
                    double totalAmount = rs.getDouble(idx++);
                    double totalEmblemAmount = rs.getDouble(idx++);
                    double totalNetAmount = totalAmount + totalEmblemAmount;
                    workorderline.setTotalNetAmount(totalNetAmount);
                }
                if (loadFulfillmentGroupInfo) {
                    int fulfill = rs.getInt(idx++);
                    // A NULL fulfillment group stays null instead of becoming 0.
                    if (!rs.wasNull()) {
                        workorderline.setFulfillmentGroup(fulfill);
                    } else {
                        workorderline.setFulfillmentGroup(null);
                    }

                    workorderline.setDirectEmbroidery(rs.getInt(idx++) > 0);
                }

                if (loadEmblems)
                    workorderline.setAllEmblems(pdWorkOrderLineEmblem.loadAll(workorderline.getID()));

                al.add(workorderline);
            }
        } catch (Exception e) {
            // If handle returns, al is null when the failure came before the list was created.
            // Otherwise it holds the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // The result set is closed before its statement. Both are null-checked because
            // preparing or executing may have failed.
            try {
                if (rs != null)
                    rs.close();
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
}
