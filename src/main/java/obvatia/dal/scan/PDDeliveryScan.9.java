package obvatia.dal.scan;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reads and writes DELIVERYSCAN rows on the transaction's connection, which these methods never
 * close. Errors go to ExceptionHandlerServer rather than being thrown from the method bodies.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan

{

    @Override
    public ArrayList getOutstandingRecordsForRouteControl(Transaction trans, long rcID) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        try
        {

            // The three union branches split unpacked scans by how their stop is linked. The first
            // covers a stop without a route stop when no route stop for that customer matches the
            // scan's delivery point or has none, and yields a null route stop. The second matches
            // a route stop whose stop carries the scan's delivery point. The third uses a route
            // stop without a delivery point, but only when no route stop of that customer has one
            // and no stop lacks a route stop. In Oracle, descending order puts nulls first, so
            // scans without a route stop come first, then rows are sorted by customer link.
            String sqlStatement = "select null, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, product p, route r, routecontrol rc " + " WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = rc.routecontrol_id " + "   and rc.route_id = r.route_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and nvl(s.routestop_id, 0) = 0 " + "   and not exists  " + "(select 1 " + "          from Stop s1, routestop rs " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs.routestop_id " + "           and rs.customer_id = d.customer_link_id " + "           and (nvl(s1.deliverypoint_id, 0) = 0 or " + "               s1.deliverypoint_id = d.deliverypoint_link_id)) " + "union all " + 
					"select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r " + " WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and s.deliverypoint_id = d.deliverypoint_link_id " + "   and rs.route_id = r.route_id " + "union all " + "select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r " + " WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and rs.route_id = r.route_id " + "   and nvl(rs.deliverypoint_id, 0) = 0 " + "   and not exists (select 1 " + "          from stop s1, routestop rs1 " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs1.routestop_id " + "           and rs1.customer_id = d.customer_link_id " + "           and rs1.deliverypoint_id is not null) " + "   and not exists (select 1 " + "          from stop s2 " + "         where s2.routecontrol_id = d.routecontrol_id " + "           and s2.customer_link_id = d.customer_link_id " + "           and nvl(s2.routestop_id, 0) = 0) " + "order by 1 desc, 2 " + "            ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // All three placeholders take the same ID, one per union branch, in this order.
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, rcID);
            stmt.setLong(index++, rcID);
            rs = stmt.executeQuery();
            long id = -1;
            while (rs.next())
            {
                DeliveryScan ds = new DeliveryScan();
                // The first union branch selects null here. getLong would give 0, so wasNull
                // decides whether a route stop is set.
                id = rs.getLong(1);
                if (rs.wasNull())
                {
                    ds.setRouteStop(null);
                }
                else
                {
                    ds.setRouteStop(new RouteStop(id));
                }
                ds.setCustomerLink(new CustomerLink(rs.getLong(2)));
                ds.setDeliveryPointLink(new DeliveryPointLink(rs.getLong(3)));
                ds.setProductLink(new ProductLink(rs.getLong(4)));
                ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(5)));
                ds.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
                ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(7)));
                ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(8)));
                ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(9)));
                // The product is built from the product link's ID because the query joins
                // product_id to product_link_id.
                ds.getProductLink().setProduct(new Product(ds.getProductLink().getID()));
                ds.getProductLink().getProduct().setTypeOfMerchandise(rs.getInt(10));
                // The route control is always the requested ID. The route comes from the route
                // control in the first branch and from the route stop in the others.
                ds.setRouteControl(new RouteControl(rcID));
                ds.getRouteControl().setRoute(new Route(rs.getLong(11)));
                ds.setBusinessUnit(new BusinessUnit(rs.getLong(12)));
                ds.setScanTimeStamp(rs.getTimestamp(13));
                result.add(ds);

            } // End while

            return result;
        } // End try
        catch (Exception e)
        {
            // If the handler returns, the caller gets the scans read before the failure.
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Update routecontrolID
     */

    @Override
    public void updateRouteControlOnly(Transaction trans, DeliveryScan ds) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try
        {
            // A scan row is identified by business unit, unique item and scan timestamp. The
            // update also records when and by which system user it was changed.
            String sqlStatement = "UPDATE DELIVERYSCAN SET routecontrol_id = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " + "WHERE BUSINESSUNIT_ID = ? AND UNIQUEITEM_LINK_ID = ? AND scantimestamp = ? ";

            stmt = con.prepareStatement(sqlStatement);
            if (ds.getRouteControl() == null) // Clear current data
            {
                stmt.setNull(1, Types.NUMERIC);
            }
            else
            // Specify
            {
                stmt.setLong(1, ds.getRouteControl().getID());
            }
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, trans.getSysUserID());
            stmt.setLong(4, ds.getBusinessUnit().getID());
            stmt.setLong(5, ds.getUniqueItemLink().getID());
            stmt.setTimestamp(6, ds.getScanTimeStamp());
            stmt.executeUpdate();

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void cleanUpDeliveryScans(Transaction trans, PlantProcess plantprocess, int cleanUpdeliveryScans) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        String sqlStatement1 = null;
        ResultSet rs = null;
        boolean tooOldData = false;

        AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
        long absLogProcessJobID = -1;
        int systemSettingLogDestination = 1;
        ScheduledProcessLogFile logOk = null;

        try
        {
            if (absLogProcessJob != null)
            {
                absLogProcessJobID = absLogProcessJob.getID();
                // The destination is 1 without a job, 2 when the job also writes to a file, and 0
                // otherwise.
                systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
            }

            logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID, systemSettingLogDestination);

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_1"),
                        40,
                        ' ')
                    + ": "
                    + plantprocess.getPlant().getCode());

            // In Oracle, adding a number to a date adds days, so this is the oldest packed scan of
            // the plant plus 35 days.
            sqlStatement1 = " select \n" + "   min(ds.scantimestamp) + 35 " + "   from deliveryscan ds " + "   where exists (select 1 " + "          from businessunit b " + "         where b.businessunit_id = ds.businessunit_id " + "           and b.plant_id = ? ) " + "   and ds.packingnote_id is not null";

            stmt = con.prepareStatement(sqlStatement1);
            stmt.setLong(1, plantprocess.getPlant().getID());

            rs = stmt.executeQuery();
            Date minDate = null;
            Date currentDate = new java.sql.Date(System.currentTimeMillis());

            // MIN without GROUP BY always returns exactly one row. minDate is null only when the
            // plant has no packed scans.
            if (rs.next())
            {
                minDate = rs.getDate(1);
            }

            // The first statement must be closed here, because stmt is reassigned below and the
            // finally block only closes the last one.
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();

            // cleanUpdeliveryScans counts weeks. With 4 weeks the cutoff is today plus (1 - 28) =
            // today minus 27 days.
            Date cleanUpDate = ABSUtil.getDatePlusDays(currentDate, ((1 - (cleanUpdeliveryScans * 7))));
            // Delete at most up to 35 days past the oldest packed scan per run
            if (minDate == null || minDate.compareTo(cleanUpDate) < 0)
                tooOldData = true;

            // Only scans already on a packing note are deleted, so outstanding scans stay.
            sqlStatement = " delete " + "/*+ index(ds, XSP1DELIVERYSCAN) */ " + "deliveryscan ds " + " where exists (select 1 from businessunit b where b.businessunit_id = ds.businessunit_id and b.plant_id = ?)" + "       and  ds.packingnote_id is not null" + "       and ds.scantimestamp < ? ";

            stmt = con.prepareStatement(sqlStatement);

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_1"),
                        40,
                        ' ')
                    + ": "
                    + String.valueOf(cleanUpdeliveryScans));

            // The format is used only for the log. The statement binds the Date itself.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String logDate;
            stmt.setLong(1, plantprocess.getPlant().getID());
            if (!tooOldData)
            {
                stmt.setDate(2, cleanUpDate);
                logDate = df.format(cleanUpDate);
            }
            else
            {
                stmt.setDate(2, minDate);
                logDate = df.format(minDate);
                logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_4"),
                            40,
                            ' '));
            }

            int x = stmt.executeUpdate();

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_3"),
                        40,
                        ' ')
                    + ": "
                    + logDate);

            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_2"),
                        40,
                        ' ')
                    + ": "
                    + String.valueOf(x));

        } // try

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
                // Ending the log after closing the statements means it is ended even when the
                // delete fails.
                logOk.end();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Reads the delivery scans of a packing note for the unique items with the given pool flag.
     */

    @Override
    public ArrayList getAllDeliveryScansForRestoreORPacks(Transaction trans, long packingNoteID, int poolItem) throws ServerArchipelException

    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try
        {
            // An explicit join binds tighter than the commas, so the outer join applies to DS and
            // RC only. Its ON clause must not refer to PN or UI. Scans without a route control are
            // kept, with null RC columns.
            String sqlStatement = "SELECT DISTINCT UI.UNIQUEITEM_ID,\n" + "                DS.CUSTOMER_LINK_ID,\n" + "                DS.DISTRIBUTIONPOINT_LINK_ID,\n" + "                RC.ROUTECONTROL_ID,\n" + "                RC.ROUTE_ID \n" + "  FROM PACKINGNOTE PN, UNIQUEITEM UI , DELIVERYSCAN DS\n" + "  left outer join ROUTECONTROL RC on DS.ROUTECONTROL_ID = RC.ROUTECONTROL_ID \n" + " WHERE DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" + "   AND PN.PACKINGNOTE_ID = ? \n   AND UI.POOLITEM = ? \n   AND DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            stmt.setInt(2, poolItem);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                DeliveryScan deliveryscan = new DeliveryScan();
                deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(1)));
                deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(2)));
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(3)));
                long id1 = rs.getLong(4);
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell that there is
                // no route control. The route is read only when a route control exists.
                if (rs.wasNull())
                    deliveryscan.setRouteControl(null);
                else
                {
                    deliveryscan.setRouteControl(new RouteControl(id1));
                    deliveryscan.getRouteControl().setRoute(new Route(rs.getLong(5)));
                }
                al.add(deliveryscan);

            }
            return al;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return al;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    @Override
    public void createOrUpdateDeliveryScansFromOutscanSortBatch(Transaction trans, UniqueItem uniqueItem) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;

        try
        {
            // This needs a current batch job with a plant department. Unlike makeDeliveryScan,
            // there is no fallback to the session's department here.
            long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();

            String sqlStatement = null;
            // OUTSCANNODELIVERY changes 0 to 1 and 3 to 2, and sets any other value to 0. Every
            // scan of today for the item in that department is changed, not only one.
            sqlStatement = "UPDATE DELIVERYSCAN DS SET DS.OUTSCANNODELIVERY = ( CASE WHEN DS.OUTSCANNODELIVERY = 0 THEN 1                                                    "
                    + "\t\t\t\t\t\t\t\tELSE DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) END )" + "\t,TIMESTAMP = ?, SYSTEMUSER_ID = ? " + " WHERE TRUNC (DS.SCANTIMESTAMP) = ? AND DS.UNIQUEITEM_LINK_ID = ? AND DS.PLANTDEPARTMENT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(idx++, trans.getSysUserID());
            // This is compared with TRUNC(SCANTIMESTAMP), so any scan made on the same day
            // matches.
            stmt.setDate(idx++, ABSUtil.getTruncSysdate());
            stmt.setLong(idx++, uniqueItem.getID());
            stmt.setLong(idx++, plantDepID);

            int rows = stmt.executeUpdate();

            // No scan of today matched, so a new one is built and inserted instead.
            if (rows < 1)
            {
                // No delivery scan of today for this item: create one
                DeliveryScan ds = makeDeliveryScan(trans, uniqueItem);

                create(trans, ds);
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
                if (stmt != null)
                    stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Builds a DeliveryScan for the given unique item.
     * 
     * @param trans
     * @param uniqueItem
     * @return DeliveryScan
     * @throws ServerArchipelException
     */
    @Override
    public DeliveryScan makeDeliveryScan(Transaction trans, UniqueItem uniqueItem) throws ServerArchipelException
    {
        DeliveryScan deliveryScan = new DeliveryScan();

        // The item must be a UniqueItemNonPool, because wearer employment, distribution point and
        // locker are read from it.
        UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;

        // This timestamp, with the business unit and item, later identifies the row in
        // updateRouteControlOnly.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);

        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));

        deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));

        deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));

        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(getDeliveryPointForMakeDeliveryScan(trans, uinp.getWearerEmployment().getID())));

        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));

        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());

        // A new scan has no route control and no packing note. It only shows up as outstanding for
        // a route control after updateRouteControlOnly assigns one.
        deliveryScan.setRouteControl(null);
        deliveryScan.setPackingNote(null);

        // A scan from stock has no previous stay. Otherwise fromStock is left as DeliveryScan sets
        // it by default.
        if (uniqueItem.isDeliveryFromStock())
        {
            deliveryScan.setFromStock(true);
            deliveryScan.setPreviousStay(null);
        }
        else
        {
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        }

        deliveryScan.setReasonCode(null);

        long plantDepartmentID = -1;

        // The batch job's plant department wins. The session's current department is used only
        // when there is no batch job or it has no department.
        if (getSession().getCurrentBatchJob() == null || getSession().getCurrentBatchJob().getPlantDepartment() == null)
            plantDepartmentID = getSession().getCurrentPlantDepartmentID();
        else
            plantDepartmentID = getSession().getCurrentBatchJob().getPlantDepartment().getID();

        deliveryScan.setPlantDepartment(new PlantDepartment(plantDepartmentID));

        // Washing is charged unless the item comes from stock and the customer does not charge
        // washing on first issue.
        if (deliveryScan.isFromStock() && !uniqueItem.getCustomer().isChargeWashFirstIssue())
            deliveryScan.setChargeWashing(false);
        else
            deliveryScan.setChargeWashing(true);

        deliveryScan.setLocker(uinp.getWearerEmployment().getLocker());

        return deliveryScan;
    } // makeDeliveryScan

}
