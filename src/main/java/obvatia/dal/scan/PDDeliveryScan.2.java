package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence for delivery scans. It assigns scans not yet on a packing note to a note and lists
 * the ones still unassigned.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

    private IPDPackingNoteLine pdPackingNoteLine;


    /**
     * Stamps the packing note on unassigned scans that match each of its lines for the given
     * business unit, distribution point and delivery point. Plant department and date filters
     * apply only when they are positive or non-null.
     */
    @Override
    public void setDeliveryScansToProcess(Transaction trans,
                                          long businessUnitID,
                                          long distributionPointID,
                                          long deliveryPointID,
                                          long routeControlID,
                                          long packingNoteID,
                                          long plantDepartmentID,
                                          Date date) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        try {
            // An empty or null line list leaves every scan untouched and prepares no statement.
            ArrayList pnl = pdPackingNoteLine.loadAll(trans, packingNoteID);
            if (pnl != null && pnl.size() > 0) {
                // Only scans not yet on a packing note (null or 0) are matched, so scans already
                // assigned to a note are never moved. Each packing note line matches on product,
                // size definition and finishing method within the given distribution point and
                // delivery point.
                String sqlStatement1 =
                        "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan " +
                                "set packingnote_id = ?, " +
                                "timestamp = ?, " +
                                "SYSTEMUSER_ID = ? " +
                                "where businessunit_id = ? and " +
                                "nvl(packingnote_id, 0) = 0 and " +
                                "distributionpoint_link_id = ? and " +
                                "deliverypoint_link_id = ? and " +
                                "product_link_id = ? and " +
                                "sizedefinition_link_id = ? and " +
                                "finishingmethod_id = ? ";
                if (plantDepartmentID > 0) {
                    sqlStatement1 += "and plantdepartment_id = ? ";
                }
                // A positive id restricts the update to that route control. Zero or any negative
                // value other than -2 applies no route filter.
                if (routeControlID > 0) {
                    sqlStatement1 += "and routecontrol_id = ? ";
                }
                // -2 selects the scans without a route control
                if (routeControlID == -2) {
                    sqlStatement1 += "and nvl(routecontrol_id, 0) = 0 ";
                }
                // With a date, scans whose unique item is planned for delivery after that date
                // stay unassigned. Scans with no matching unique item row are still taken.
                if (date != null) {
                    sqlStatement1 += " and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
                }

                // This must keep exactly the same optional clauses, in the same order, as the
                // first statement, because both are bound with the same idx sequence below.
                String sqlStatement2 =
                        "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan " +
                                "set packingnote_id = ?, " +
                                "timestamp = ?, " +
                                "SYSTEMUSER_ID = ?, " +
                                "chargewashing = ? " +
                                "where businessunit_id = ? and " +
                                "nvl(packingnote_id, 0) = 0 and " +
                                "distributionpoint_link_id = ? and " +
                                "deliverypoint_link_id = ? and " +
                                "product_link_id = ? and " +
                                "sizedefinition_link_id = ? and " +
                                "finishingmethod_id = ? ";
                if (plantDepartmentID > 0) {
                    sqlStatement2 += "and plantdepartment_id = ? ";
                }
                if (routeControlID > 0) {
                    sqlStatement2 += "and routecontrol_id = ? ";
                }
                if (routeControlID == -2) {
                    sqlStatement2 += "and nvl(routecontrol_id, 0) = 0 ";
                }
                if (date != null) {
                    sqlStatement2 += " and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
                }

                stmt1 = con.prepareStatement(sqlStatement1);
                stmt2 = con.prepareStatement(sqlStatement2);
                PackingNoteLine pl;

                for (Iterator it = pnl.iterator(); it.hasNext(); ) {
                    pl = (PackingNoteLine) it.next();
                    // A line carrying any no-charge quantity uses the second statement, which also
                    // sets chargewashing to 'N' on the matched scans. All other lines only get the
                    // packing note, timestamp and user stamped.
                    if (pl.getNoChargeActiveSeason() > 0 || pl.getNoChargeFirstIssue() > 0 || pl.getNoChargeFirstIssueCog() > 0) {
                        stmt2.setLong(1, packingNoteID);
                        // The timestamp is taken fresh for each line, so scans assigned to one
                        // note can differ by a few milliseconds.
                        stmt2.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                        stmt2.setLong(3, trans.getSysUserID());
                        stmt2.setString(4, "N");
                        stmt2.setLong(5, businessUnitID);
                        stmt2.setLong(6, distributionPointID);
                        stmt2.setLong(7, deliveryPointID);
                        stmt2.setLong(8, pl.getProduct().getID());
                        stmt2.setLong(9, pl.getSizeDefinition().getID());
                        stmt2.setLong(10, pl.getFinishingMethod().getID());
                        // Placeholders 1 to 10 are fixed. The optional ones follow in the order
                        // the SQL appended them: plant department, route control, then date. Route
                        // control -2 adds no placeholder, so it is never bound here.
                        int idx = 11;
                        if (plantDepartmentID > 0) {
                            stmt2.setLong(idx++, plantDepartmentID);
                        }
                        if (routeControlID > 0) {
                            stmt2.setLong(idx++, routeControlID);
                        }
                        if (date != null) {
                            stmt2.setDate(idx++, date);
                        }
                        stmt2.executeUpdate();
                    } else {
                        stmt1.setLong(1, packingNoteID);
                        stmt1.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                        stmt1.setLong(3, trans.getSysUserID());
                        stmt1.setLong(4, businessUnitID);
                        stmt1.setLong(5, distributionPointID);
                        stmt1.setLong(6, deliveryPointID);
                        stmt1.setLong(7, pl.getProduct().getID());
                        stmt1.setLong(8, pl.getSizeDefinition().getID());
                        stmt1.setLong(9, pl.getFinishingMethod().getID());
                        // This uses the same binding order as the branch above, shifted down by
                        // one because this statement has no chargewashing parameter.
                        int idx = 10;
                        if (plantDepartmentID > 0) {
                            stmt1.setLong(idx++, plantDepartmentID);
                        }
                        if (routeControlID > 0) {
                            stmt1.setLong(idx++, routeControlID);
                        }
                        if (date != null) {
                            stmt1.setDate(idx++, date);
                        }
                        stmt1.executeUpdate();
                    }
                }
            }
        } catch(Exception e){
            // An error on any line goes to the server handler. Updates already executed for
            // earlier lines stay in the transaction, which this method neither commits nor rolls
            // back.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt1 != null)
                    stmt1.close();
                if (stmt2 != null)
                    stmt2.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Builds the extra SELECT, FROM, WHERE, GROUP BY and ORDER BY fragments for a per-product
     * breakdown, returned at indexes 0 to 4 in that order. When perProduct is false all five are
     * empty strings, so the caller's query is unchanged.
     */
    private String[] getProductSqlStrings(Language language, boolean perProduct, long routeControlId, long customerId, long departmentId, long distributionPointId, long deliveryPointId){
        String sqlProductsColumns = "";
        String sqlProductsTables = "";
        String sqlProductsWhere = "";
        String sqlProductsGroupBy = "";
        String sqlProductsOrderBy = "";

        if (perProduct){
            // Adds three columns: product id, product code and its description in the given
            // language. The caller reads them last, in that order.
            sqlProductsColumns = "       , d.product_link_id, " +
                    " p.code, \n" + PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT", String.valueOf(language.getID())) +
                    " \n ";
            // The distribution point link table is joined only when a department filter is given,
            // since only that filter uses it.
            sqlProductsTables = " , product p " + (departmentId > 0 ? ", DISTRIBUTIONPOINT_LINK dLink " : "") + "\n";
            sqlProductsWhere = "      and d.product_link_id = p.product_id \n";
            // Placeholders are appended in the order customer, route control, department,
            // distribution point, delivery point. The caller binds them in that same order.
            if (customerId > 0)
                sqlProductsWhere += "      and d.customer_link_id = ? \n";
            if (routeControlId > 0)
                sqlProductsWhere += "      and d.routecontrol_id = ? \n";
            // -2 keeps only scans without a route control and adds no placeholder.
            if (routeControlId == -2)
                sqlProductsWhere += "      and nvl(d.routecontrol_id, 0) = 0 \n";
            if (departmentId > 0){
                sqlProductsWhere += "      and d.DISTRIBUTIONPOINT_LINK_ID = dLink.DISTRIBUTIONPOINT_LINK_ID \n" +
                        "      and dLink.DEPARTMENT_LINK_ID = ? \n";
            }
            if (distributionPointId > 0)
                sqlProductsWhere += "      and d.distributionpoint_link_id = ? \n";
            if (deliveryPointId > 0)
                sqlProductsWhere += "      and d.deliverypoint_link_id = ? \n";

            sqlProductsGroupBy = "      , d.product_link_id, p.code \n";
            sqlProductsOrderBy = "      , d.product_link_id \n";
        }

        String[] sqlParts = new String[5];
        sqlParts[0] = sqlProductsColumns;
        sqlParts[1] = sqlProductsTables;
        sqlParts[2] = sqlProductsWhere;
        sqlParts[3] = sqlProductsGroupBy;
        sqlParts[4] = sqlProductsOrderBy;
        return sqlParts;
    }

    /**
     * Loads the scans not yet on a packing note, grouped per customer, planned delivery date,
     * distribution point and delivery point. Route is added when scanByRoute is set, and product
     * when perProduct is set. Each row becomes one summary DeliveryScan, not a single scan.
     */
    private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_All(Transaction trans,
                                                                            boolean scanByRoute,
                                                                            boolean hasInternalCalc,
                                                                            String sqlTotalNumberOfPieces,
                                                                            String sqlTotalNotDelivered,
                                                                            String sqlBusinessUnits,
                                                                            String sqlDepartments,
                                                                            Date date,
                                                                            long processingBusinessUnitID,
                                                                            long internalBusinessUnitID,
                                                                            long processingPlantID,
                                                                            long internalPlantID,
                                                                            long plantDepartmentID,
                                                                            int plantDepartmentSelection,
                                                                            boolean perProduct,
                                                                            long routeControlId,
                                                                            long customerId,
                                                                            long departmentId,
                                                                            long distributionPointId,
                                                                            long deliveryPointId) throws ServerArchipelException {

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
        try {
            String sqlStatement = "";
            Language language  = getSession().getCurrentLanguage();
            String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId );
            String sqlProductsColumns = sqlProducts[0];
            String sqlProductsTables = sqlProducts[1];
            String sqlProductsWhere = sqlProducts[2];
            String sqlProductsGroupBy = sqlProducts[3];
            String sqlProductsOrderBy = sqlProducts[4];

            if (scanByRoute) {
                // The route query adds route number and description after the delivery point
                // columns. After the totals it adds the lowest stop number of the customer on that
                // route, counting only stops not tied to a delivery point. The row reader below
                // depends on this column order.
                sqlStatement =
                        "select d.customer_link_id, c.customernumber, c.name, \n" +
                        "       d.planneddeliverydate, \n" +
                        "       d.distributionpoint_link_id, \n" +
                        "       dp.distributionpointnumber, \n" +
                        "       dp.description, \n" +
                        "       dep.departmentnumber, \n" +
                        "       dep.description, \n" +
                        "       d.deliverypoint_link_id, \n" +
                        "       dlp.code, \n" +
                        "       dlp.description, \n"+
                        "       d.routecontrol_id, r.routenumber, r.description \n" +
                        sqlTotalNumberOfPieces +
                        sqlTotalNotDelivered +
                        ", ( select min(s.stopnumber) from routestop rs, stop s \n" +
                        "    where rs.customer_id = d.customer_link_id \n" +
                        "          and s.routecontrol_id = d.routecontrol_id \n" +
                        "       and s.routestop_id = rs.routestop_id \n" +
                        "   and nvl(s.deliverypoint_id, 0) = 0 ) \n" +
                        sqlProductsColumns +
                        "from deliveryscan d " +
                        " join distributionpoint dp\n" +
                        "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"+
                        " join department dep\n"+
                        "    on dep.department_id = dp.department_id\n"+
                        " join deliverypoint dlp\n"+
                        "    on dlp.deliverypoint_id = d.deliverypoint_link_id"+
                        "     left outer join (routecontrol rc join route r on rc.route_id = r.route_id) on d.routecontrol_id = rc.routecontrol_id \n" +
                        "     , customer_link c, uniqueitem ui \n" +
                        sqlProductsTables +
                        "where nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n" +
                        sqlBusinessUnits +
                        sqlDepartments;
                // Scans without a planned delivery date compare as 01-01-1900, so they are
                // included for any later date. Only the route query has this date filter.
                if (date != null)
                    sqlStatement += "      and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n";
                sqlStatement += "      and d.customer_link_id = c.customer_link_id \n" +
                        sqlProductsWhere +
                        " group by d.customer_link_id, c.customernumber, c.name, \n" +
                        "      d.planneddeliverydate, \n" +
                        "      d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description, \n" +
                        "      d.routecontrol_id, r.routenumber, r.description,  rc.route_id \n" +
                        sqlProductsGroupBy +
                        "order by c.customernumber, d.distributionpoint_link_id, d.deliverypoint_link_id \n" +
                        sqlProductsOrderBy +
                        "";
            } else {
                sqlStatement =
                        "select d.customer_link_id, c.customernumber, c.name, \n" +
                        "       d.planneddeliverydate, \n" +
                        "       d.distributionpoint_link_id, \n" +
                        "       dp.distributionpointnumber, \n" +
                        "       dp.description, \n" +
                        "       dep.departmentnumber, \n" +
                        "       dep.description, \n" +
                        "       d.deliverypoint_link_id, \n" +
                        "       dlp.code, \n" +
                        "       dlp.description \n"+
                        sqlTotalNumberOfPieces +
                        sqlTotalNotDelivered +
                        sqlProductsColumns +
                        "from deliveryscan d \n" +
                        " join distributionpoint dp\n" +
                        "    on dp.distributionpoint_id = d.distributionpoint_link_id\n"+
                        "  join department dep\n"+
                        "    on dep.department_id = dp.department_id\n"+
                        "  join deliverypoint dlp\n"+
                        "    on dlp.deliverypoint_id = d.deliverypoint_link_id, \n "+
                        "   customer_link c \n" +
                        sqlProductsTables +
                        "where nvl(d.packingnote_id, 0) = 0 \n" +
                        sqlBusinessUnits +
                        sqlDepartments +
                        "      and d.customer_link_id = c.customer_link_id \n" +
                        sqlProductsWhere +
                        " group by d.customer_link_id, c.customernumber, c.name, d.planneddeliverydate, \n" +
                        "      d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" +
                        sqlProductsGroupBy +
                        "order by c.customernumber \n" +
                        sqlProductsOrderBy +
                        "";
            }
            stmt = con.prepareStatement(sqlStatement);

            // Bind order follows the fragments as they appear in the SQL: business unit filter,
            // internal business unit when internal calculation applies, plant department filter,
            // date (route query only), then the product filters. sqlBusinessUnits therefore has to
            // start its placeholders with the processing business unit.
            int idx = 1;
            stmt.setLong(idx++, processingBusinessUnitID);
            if (hasInternalCalc){
                stmt.setLong(idx++, internalBusinessUnitID);
            }
            // -1 means no plant department filter, so no plant department values are bound.
            if (plantDepartmentSelection != -1) {
                idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc,
                        plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID());
            }

            if (scanByRoute && date != null) {
                stmt.setDate(idx++, date);
            }

            if (perProduct){
                if (customerId > 0)
                    stmt.setLong(idx++, customerId);
                if (routeControlId > 0)
                    stmt.setLong(idx++, routeControlId);
                if (departmentId > 0)
                    stmt.setLong(idx++, departmentId);
                if (distributionPointId > 0)
                    stmt.setLong(idx++, distributionPointId);
                if (deliveryPointId > 0)
                    stmt.setLong(idx++, deliveryPointId);
            }

            rs = stmt.executeQuery();
            DeliveryScan ds = null;
            while (rs.next()) {
                long id;
                idx = 1;
                ds = new DeliveryScan();
                // The business unit is not selected, so each row is tagged with the processing
                // business unit passed in.
                ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
                ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
                ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
                ds.getCustomerLink().setName(rs.getString(idx++));
                // Rows are aggregated, so the unique item link carries no item (id -1) and holds
                // only the planned delivery date.
                ds.setUniqueItemLink(new UniqueItemLink(-1));
                ds.getUniqueItemLink().setPlannedDeliveryDate(rs.getDate(idx++));
                id = rs.getLong(idx++);
                DistributionPointLink dpl = new DistributionPointLink(id);
                ds.setDistributionPointLink(dpl);
                DistributionPoint dp = new DistributionPoint(id);
                dp.setDistributionPointNumber(rs.getLong(idx++));
                dp.setDescription(rs.getString(idx++));
                dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
                dpl.setDescription(dp.getDescription());
                Department d = new Department();
                d.setNumber(rs.getLong(idx++));
                d.setDescription(rs.getString(idx++));
                dp.setDepartment(d);
                DepartmentLink dl = new DepartmentLink(d.getID());
                dl.setDepartmentNumber(d.getNumber());
                dl.setDescription(d.getDescription());
                dpl.setDepartmentLink(dl);
                id = rs.getLong(idx++);
                ds.setDeliveryPointLink(new DeliveryPointLink(id));
                DeliveryPoint dlp = new DeliveryPoint(id);
                dlp.setCode(rs.getString(idx++));
                dlp.setDescription(rs.getString(idx++));
                ds.getDeliveryPointLink().setCode(dlp.getCode());
                ds.getDeliveryPointLink().setDescription(dlp.getDescription());
                if (scanByRoute) {
                    ds.setRouteControl(new RouteControl(rs.getLong(idx++)));
                    // The route control's driving date is taken from the row's planned delivery
                    // date.
                    ds.getRouteControl().setDrivingDate(ds.getUniqueItemLink().getPlannedDeliveryDate());
                    ds.getRouteControl().setRoute(new Route());
                    ds.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                    ds.getRouteControl().getRoute().setDescription(rs.getString(idx++));
                }
                // sqlTotalNumberOfPieces must yield exactly one column, because it is always read
                // here. The not-delivered total is read only when its fragment is non-blank, and
                // then it must also be exactly one column.
                ds.setTotalNumberOfPieces(rs.getInt(idx++));
                if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())){
                    ds.setTotalNotDelivered(rs.getInt(idx++));
                }
                if (scanByRoute) {
                    // In the route query the minimum stop number comes right after the totals and
                    // is stored as delNotAdjustment.
                    ds.setDelNotAdjustment(rs.getInt(idx++));
                }
                if (perProduct){
                    ProductLink prodLink = new ProductLink(rs.getLong(idx++));
                    prodLink.setCode(rs.getString(idx++));
                    prodLink.setAllDescriptions(language, rs.getString(idx++));
                    ds.setProductLink(prodLink);
                }
                ret.add(ds);
            }
        } catch (Exception e) {
            // A failure discards the rows read so far, so callers get null rather than a partial
            // list.
            ret = null;
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return ret;
    }

}
