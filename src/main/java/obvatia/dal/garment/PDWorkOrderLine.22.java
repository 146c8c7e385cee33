package obvatia.dal.garment;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDStockRoomServicingBU pdStockRoomServicingBU;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDNonBusinessDay pdNonBusinessDay;

    /**
     * Checks if work order line is linked to Purchase request or purchase order.
     *
     * @param woID
     * @param wolID
     * @param checkPRLink
     * @param checkPOLink
     * @return boolean
     * @throws ServerArchipelException
     */

    @Override
    public boolean linkedToPurchReqOrPurchOrder(Transaction trans, long woID, long wolID,
                                                boolean checkPRLink, boolean checkPOLink, boolean checkBoth)
            throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // A negative woID or wolID drops that filter. i then counts only the placeholders that
            // were actually added, so the bind order must follow the order of the appended
            // clauses. max(nvl(...,0)) turns a missing link into 0, so any line with a direct
            // purchase order or request reference makes the maximum non-zero.
            String sqlStatement =
                    "select max(nvl(wol.purchaseorderline_id, 0)), "
                            + " max(nvl(wol.purchaserequest_id, 0)) "
                            + " from workorderline wol, workorder wo "
                            + " where wo.workorder_id = wol.workorder_id "
                            + (woID >= 0 ? " and wo.workorder_id = ? " : "")
                            + (wolID >= 0 ? " and wol.workorderline_id = ?" : "");

            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            if (woID >= 0)
            {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0)
            {
                stmt.setLong(i++, wolID);
            }

            rs = stmt.executeQuery();
            if (rs.next())
            {
                // With checkBoth, checkPOLink and checkPRLink are ignored, and both links must be
                // found by the same query. A direct purchase order column on one query and a
                // purchase request link on the other do not count together.
                if (!checkBoth)
                {
                    if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0))
                    {
                        return true;
                    }
                }
                else if (rs.getLong(1) != 0 && rs.getLong(2) != 0)
                {
                    return true;
                }
            }

            // The first result set and statement are closed here because the variables are reused.
            // The finally block only closes the last pair.
            rs.close();
            stmt.close();
            // If the direct columns show no link, the link tables are checked. With only a work
            // order filter this query returns one row per line, and only the first row read is
            // tested.
            sqlStatement =
                    "select (select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id), "
                            + " (select count(1) from workorderlinepurchreq wolpr where wolpr.workorderline_id = wol.workorderline_id) "
                            + " from workorderline wol, workorder wo "
                            + " where wo.workorder_id = wol.workorder_id "
                            + (woID >= 0 ? " and wo.workorder_id = ? " : "")
                            + (wolID >= 0 ? " and wol.workorderline_id = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            i = 1;
            if (woID >= 0)
            {
                stmt.setLong(i++, woID);
            }
            if (wolID >= 0)
            {
                stmt.setLong(i++, wolID);
            }
            rs = stmt.executeQuery();

            if (rs.next())
            {
                if (!checkBoth)
                {
                    if ((checkPOLink && rs.getLong(1) != 0) || (checkPRLink && rs.getLong(2) != 0))
                    {
                        return true;
                    }
                }
                else if (rs.getLong(1) != 0 && rs.getLong(2) != 0)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            // If the handler returns instead of throwing, the method falls through and reports
            // false.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e1)
            {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return false;
    }

    /**
     * Gets the workOrderLine
     *
     * @param workOrderID
     * @param productID
     * @param sizeDefinitionID
     * @param codeUniquely
     * @return WorkOrderLine
     * @throws ServerArchipelException
     */
    @Override
    public WorkOrderLine getWOL(Transaction trans, long workOrderID,
                                long productID, long sizeDefinitionID, boolean codeUniquely)
            throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLine wol = null;

        try
        {
            // Only lines whose reason code equals the work order's reason code match.
            String sqlStatement =
                    " SELECT WOL.WORKORDERLINE_ID, WOL.REQUESTEDGRADE_ID, WOL.QUANTITYORDERED, "
                            + "WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED "
                            + " FROM WORKORDERLINE WOL, WORKORDER WO "
                            + " WHERE  WOL.WORKORDER_ID = ? "
                            + " AND WOL.PRODUCT_LINK_ID = ? "
                            + " AND WOL.SIZEDEFINITION_LINK_ID = ? "
                            + " AND WOL.REASONCODE_ID = WO.REASONCODE_ID "
                            + " AND WOL.WORKORDER_ID=WO.WORKORDER_ID "
                            + " AND WOL.codeuniquely=?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            // The codeuniquely column holds 'Y' or 'N', not a boolean.
            stmt.setString(idx++, codeUniquely ? "Y" : "N");

            rs = stmt.executeQuery();
            // Returns null when nothing matches. If several lines match, the first row read is
            // used.
            if (rs.next())
            {
                wol = new WorkOrderLine();
                int index = 1;
                wol.setID(rs.getLong(index++));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                wol.setQuantityOrdered(rs.getInt(index++));
                wol.setQuantityFilled(rs.getInt(index++));
                wol.setQuantityCancelled(rs.getInt(index++));
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return wol;
    }

    /**
     * Obtains the processing business unit ID for workorderline
     *
     * @param workOrderLineID
     * @return long
     * @throws ServerArchipelException
     */
    public long getProcessingBusinessUnitForWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // -1 is returned when no customer activity row matches the line.
        long buID = -1;

        try
        {
            // The internal processing business unit takes precedence over the customer activity's
            // process business unit. The joins pick the customer activity whose activity matches
            // the product group's activity.
            String sqlStatement =
                    " SELECT NVL(CA.INTERNALPROCESSINGBU_ID, CA.PROCESSBUSINESSUNIT_ID) "
                            + " FROM WORKORDERLINE WOL, WORKORDER WO, CUSTOMER C, PRODUCT P, "
                            + "      PRODUCTGROUP PG, ACTIVITY A, CUSTOMERACTIVITIES CA "
                            + " WHERE WOL.WORKORDER_ID = WO.WORKORDER_ID "
                            + " AND WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
                            + " AND C.CUSTOMER_ID = CA.CUSTOMER_ID "
                            + " AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID "
                            + " AND P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID "
                            + " AND PG.ACTIVITY_ID = A.ACTIVITY_ID "
                            + " AND A.ACTIVITY_ID = CA.ACTIVITY_ID "
                            + " AND WOL.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            if (rs.next())
            {
                buID = rs.getLong(1);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return buID;
    }

    public int calculateWOLPrewash(Transaction trans, long woOrigin,
                                   Date wolExpectedDate,
                                   long customerID,
                                   long productID,
                                   long sizeDefinitionID,
                                   long finishingMethodID)
            throws ServerArchipelException
    {
        int wolPrewash = 0;
        int productPrewash = 0;
        int prewashForGarments = AppServer
                .getIntSettingValue("PREWASHFORGARMENTS");
        boolean isPrewashForGarmentsDefault = AppServer.getInstance()
                .isSettingUsedAsDefault(getSession().getCurrentBusinessUnit()
                                .getPlant(),
                        "PREWASHFORGARMENTS");

        // A positive customer ID enables the customer-specific path. Otherwise the product's own
        // ALLOWPREWASH is used and the settings are not consulted.
        if (customerID > 0)
        {
            ProductListPerCustomer plpc = null;

            // Prewash is turned off for customer lines only when the setting is 0 and was
            // explicitly set rather than taken as the default.
            if (prewashForGarments == 0 && !isPrewashForGarmentsDefault)
            {
                return wolPrewash;
            }

            try
            {
                plpc = pdProductListPerCustomer
                        .getProductListPerCustomer(trans, wolExpectedDate,
                                customerID, productID,
                                sizeDefinitionID,
                                finishingMethodID,
                                -1,
                                false, true);
                // A matching customer product list entry overrides the product's own ALLOWPREWASH
                // value.
                if (plpc != null)
                {
                    wolPrewash = plpc.getAllowPreWash();
                    return wolPrewash;
                }
                else
                {
                    // ABSUtil.toInt with 0 makes a missing product value mean no prewash.
                    productPrewash = ABSUtil.toInt(
                            HelperService.getObjectByCode(trans,
                                    "PRODUCT",
                                    "ALLOWPREWASH", 1,
                                    new String[]{"PRODUCT_ID"},
                                    new Long[]{productID}),
                            0);
                }
            }
            catch (ServerArchipelException e)
            {
                // A lookup failure is only logged, and the method returns 0.
                ExceptionHandler.handleWithLogOnly(e, "");
            }
        }
        else
        {
            productPrewash = ABSUtil.toInt(
                    HelperService.getObjectByCode(trans,
                            "PRODUCT",
                            "ALLOWPREWASH",
                            1,
                            new String[]{"PRODUCT_ID"},
                            new Long[]{productID}),
                    0);
        }
        return productPrewash;
    }

    public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(Transaction trans,
                                                                                        long stockRoomID,
                                                                                        long customerID,
                                                                                        long businessUnitID,
                                                                                        long lminimumInternalShippingDate,
                                                                                        int wolPreWashForGarments,
                                                                                        long processingBusinessUnitID)
            throws ServerArchipelException
    {

        int addDays = 0;
        int serviceDays = 0;
        int numberPrewashDaysPerBU = 0;
        int nonBusinessDays = 0;
        int dayNo = 0;
        int calcMethodWOISD = 0;
        long plantID = 0;

        // If the incoming long does not convert to a date, non-business days are counted from
        // today.
        Date minimumFutureDate =
                ABSUtil.fromLongToDate(lminimumInternalShippingDate);
        Date today = new java.sql.Date(System.currentTimeMillis());
        minimumFutureDate =
                minimumFutureDate != null ? minimumFutureDate : today;

        try
        {
            try
            {
                calcMethodWOISD = AppServer
                        .getIntSettingValue("CALCMETHODWOISD");
            }
            catch (ServerArchipelException sae)
            {
                ExceptionHandlerServer.handleWithLogOnly(sae, "");
            }

            // Non-business days for processing are taken from the plant of the processing business
            // unit, not from the business unit itself.
            plantID =
                    pdBusinessUnit.getPlantIdForBusinessUnitId(trans,
                            processingBusinessUnitID);

            // get service days for the stockroom and business unit
            StockRoomServicingBU srbu =
                    pdStockRoomServicingBU.loadSRBU(trans,
                            stockRoomID,
                            businessUnitID);
            // If no stock room to business unit servicing row exists, the service period is 0
            // days.
            serviceDays = (srbu != null) ? srbu.getServiceDays() : 0;

            addDays = serviceDays;

            // count non business days from serviceDays period starting from the minimum date
            addDays +=
                    pdNonBusinessDay.addNonBusinessDaysForStockroom(trans,
                            addDays,
                            stockRoomID,
                            minimumFutureDate);

            // A CALCMETHODWOISD of 0 adds prewash days and the processing plant's non-business
            // days. Any other value stops after the stock room's service days and their
            // non-business days. If the setting cannot be read, it stays 0 and the full
            // calculation runs.
            if (calcMethodWOISD == 0)
            {
                // add prewash days to the period
                // look first for day of arrive
                Date dateTemp = ABSUtil.getDatePlusDays(minimumFutureDate,
                        addDays);
                // Prewash days depend on the weekday the goods arrive. That is the minimum date
                // plus service days plus stock room non-business days. Example: 3 service days and
                // 1 closed day give addDays 4, so the weekday of the minimum date plus 4 is looked
                // up.
                dayNo = ABSUtil.getABSDayOfWeek(dateTemp);

                // and get prewash days (if any)
                if (wolPreWashForGarments == 1)
                {
                    numberPrewashDaysPerBU =
                            pdBusinessUnit.getPrewashDays(trans,
                                    processingBusinessUnitID,
                                    dayNo);
                }

                addDays += numberPrewashDaysPerBU;

                // compute non-businessdays for processing BU
                addDays +=
                        pdNonBusinessDay.addNonBusinessDaysForProcessingBU(trans,
                                addDays,
                                plantID,
                                ABSUtil.getDatePlusDays(minimumFutureDate,
                                        addDays));
            }
        }
        catch (ServerArchipelException e)
        {
            // A failure part way through is only logged. The date is still moved by whatever
            // addDays had reached, so the result can be earlier than a full calculation would
            // give.
            ExceptionHandlerServer.addToLog(
                    "Err. on calculateDefaultDeliveryDate: " + e.getMessage()
                            + ABSUtil.getPrintStackTrace(0, -1));
        }

        // The shift is applied to the incoming value, not to minimumFutureDate. So the today
        // fallback only affects where non-business days are counted, not the date returned.
        lminimumInternalShippingDate = ABSUtil.fromDateToLong(
                ABSUtil.getDatePlusDays(
                        ABSUtil.fromLongToDate(
                                lminimumInternalShippingDate),
                        addDays)); // add all consecutive days to min date

        logger.debug(
                "calculateInternalShippingDate: crt BU = " + getSession().getCurrentBusinessUnit()
                        + ", input params: stockRoomID / customerID / businessUnitID / lminimumInternalShippingDate="
                        + stockRoomID + " / "
                        + customerID + " / "
                        + businessUnitID + " / "
                        + lminimumInternalShippingDate
                        + "/n" +
                        " serviceDays, wolPreWashForGarments, numberPrewashDaysPerBU, dayNo =  "
                        + serviceDays + " / "
                        + wolPreWashForGarments + " / "
                        + numberPrewashDaysPerBU + " / "
                        + dayNo + " / "
        );

        return new DTOWorkOrderDelivery(-1,
                ABSUtil.fromLongToDate(lminimumInternalShippingDate),
                0,
                serviceDays,
                wolPreWashForGarments,
                numberPrewashDaysPerBU, dayNo, 0);
    }
}
