package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * Title: PDDeliveryScan
 * </p>
 * 
 * <p>
 * Description: Persistence Delegate for DeliveryScan objects
 * </p>
 * 
 */

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan
{

    private IPDBusinessUnit pdBusinessUnit;

    /**
     * <p>
     * Returns all DeliveryScans for the specified Business Unit, Route control (if > 0) and Department (if >
     * 0) and Distribution point link (if > 0) and Delivery point link (if > 0). If deliveryPointLink > 0
     * then only DeliveryScans with that Delivery Point are returned.
     * </p>
     * 
     * @param trans
     * @param processingBusinessUnitID
     * @param customerID
     * @param departmentID
     * @param distributionPointID
     * @param routeControlID
     * @param processingPlantDepartmentID
     * @param calledFromScansAndCountsDialog
     * @param calledFromBatchDNDialog
     * @param deliveryPointID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getDeliveryScansForDeliveryNote(Transaction trans, long processingBusinessUnitID,
            long customerID, long departmentID, long distributionPointID, long routeControlID,
            long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog,
            boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID,
            boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId,
            long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode,
            ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID,
            SelectionCriteria sc, boolean fromOSB) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "", lockStatement = "";
        // Raw list of DeliveryScan. It stays empty when no row matches.
        ArrayList deliveryScans = new ArrayList();
        boolean calledFromTSPacking = false;

        try
        {
            boolean hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
            boolean applyRouteDateFilter = (calledFromScansAndCountsDialog || calledFromBatchDNDialog
                    || calledFromOutscanDialog) && AppServer.getBooleanSettingValue("SCANBYROUTE")
                    && deliveryDateSelectionMode == 1;
            long processingPlantID = this.pdBusinessUnit.getPlantIdForBusinessUnitId(trans,
                    processingBusinessUnitID);
            // -1 marks that the INTERNALCALC module is absent. The plant department selection
            // below tests for it.
            long internalPlantId = hasInternalCalc ? this.pdBusinessUnit.getPlantIdForBusinessUnitId(trans,
                    internalBusinessUnitId) : -1;
            String shipmentListLineIDsClause = null;
            // Both conditions are handled here rather than by the criteria. They are removed from
            // the caller's SelectionCriteria object, so the caller sees them gone after this call.
            if (sc != null)
            {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("TSPacking"); // $NON-NLS-1$
                if (co != null)
                {
                    calledFromTSPacking = true;
                    sc.removeCondition(co);
                }
                co = sc.getConditionForField("shipmentlistline_id"); //$NON-NLS-1$
                if (co != null)
                {
                    // co.value must be a String of comma-separated ids. Any other type throws
                    // ClassCastException.
                    shipmentListLineIDsClause = toIdList((String) co.value);
                    sc.removeCondition(co);
                }
            }
            // The loop below reads these 23 columns by position. Both soil-and-clean UNION
            // branches must return the same number of columns, in the same order and with
            // compatible types.
            sqlStatement = "select d.customer_link_id, d.distributionpoint_link_id, d.routecontrol_id, d.scantimestamp, d.uniqueitem_link_id \n"
                    + "       , d.deliverypoint_link_id, ddpy.code, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id \n"
                    + "       , s.deliverypoint_id, sdpy.code, p.packingsequence, s.distributionpointnumber ,s.remarkondeliverynote, s.remarkonpackingnote \n"
                    + "       , e.departmentnumber, c.customernumber, d.chargewashing, d.fromstock, u.customerowned, 0, d.outscannodelivery \n"
                    + "from deliveryscan d left outer join uniqueitem u  on d.uniqueitem_link_id = u.uniqueitem_id ";
            // Outside Oracle the rows are held with a table hint, because FOR UPDATE is only
            // appended when isOracleServer() is true.
            sqlStatement += ((isOracleServer()) ? "" : " with (holdlock,rowlock) ");
            sqlStatement += " \n"
                    + "     , distributionpoint s, product p, department e, customer c, " + //$NON-NLS-1$
                    " deliverypoint_link ddpy, deliverypoint sdpy \n"
                    + // deliverypoint_link ddpy supplies the delivery point link of the deliveryscan
                    "where nvl(d.packingnote_id, 0) = 0 \n" + "      and s.department_id = e.department_id \n"
                    + "      and e.customer_id = c.customer_id \n" +
                    // map the deliverypoint_link on the deliverypoint_link_id
                    "      and d.deliverypoint_link_id = ddpy.deliverypoint_link_id \n" +
                    // map the delivery point on the deliverypoint_id
                    "      and s.deliverypoint_id = sdpy.deliverypoint_id \n"
                    + (applyRouteDateFilter ? " and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n"
                            : "")
                    + "      and d.businessunit_id = ? \n"
                    + (((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc) ? "      and d.internalprocessingbu_id = ? "
                            : "");
            sqlStatement += "\n";
            if (customerID > 0)
            {
                sqlStatement += "      and d.customer_link_id = ? \n";
            }
            // Route filter. A positive id selects one route unless useRouteDateOnly is set.
            // useRouteDateOnly keeps any routed scan. -2 keeps only scans without a route, and NVL
            // counts 0 as no route. Neither of the last two adds a placeholder.
            if (routeControlID > 0 && !useRouteDateOnly)
            {
                sqlStatement += "      and d.routecontrol_id = ? \n";
            }
            if (useRouteDateOnly)
            {
                sqlStatement += "      and d.routecontrol_id is not null \n";
            }
            if (routeControlID == -2)
            {
                sqlStatement += "      and nvl(d.routecontrol_id, 0) = 0 \n";
            }
            if (distributionPointID > 0)
            {
                sqlStatement += "      and d.distributionpoint_link_id = ? \n";
            }
            if (departmentID > 0)
            {
                sqlStatement += "      and s.department_id = ? \n";
            }
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog)
            {
                // In the scans-and-counts dialog, when an internal plant is known but no internal
                // plant department was chosen, selection mode 4 is forced. The bind call later in
                // the method relies on this changed value.
                plantDepartmentSelection = calledFromScansAndCountsDialog && internalPlantId != -1
                        && internalPlantDepartmentId == -1 ? 4
                        : plantDepartmentSelection;
                sqlStatement += PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id",
                        hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID,
                        plantDepartmentSelection);
            } else if (processingPlantDepartmentID > 0)
            {
                sqlStatement += "      and d.plantdepartment_id = ? \n";
            }
            if (deliveryPointID > 0)
            {
                sqlStatement += "      and d.deliverypoint_link_id = ? \n";
            }
            if (deliveryPoints != null && deliveryPoints.size() > 0)
            {
                sqlStatement += "      and d.deliverypoint_link_id in ("
                        + PersistenceDelegate.getParams(deliveryPoints.size()) + ") \n";
            }

            sqlStatement += "      and d.distributionpoint_link_id = s.distributionpoint_id \n"
                    + "      and d.product_link_id = p.product_id \n";

            if (garmentBatchID > 0)
            {
                // The id is concatenated as a number literal, so no bind variable is added for
                // this clause.
                sqlStatement += "and exists (select 1 from garmentbatchscan gbsc where\n"
                        + "gbsc.uniqueitem_id = d.uniqueitem_link_id\n" + "and gbsc.scantype="
                        + 1 + "\n" + "and gbsc.garmentbatch_id = "
                        + String.valueOf(garmentBatchID) + ")\n";
            }
            if (calledFromTSPacking)
            {
                sqlStatement += " and d.scanstation = ?";
            }

            if (shipmentListLineIDsClause != null)
            {
                sqlStatement += " and exists (select 1 \n"
                        + "          from issuehistory ih \n"
                        + "          join shipmentlistline shl \n"
                        + "            on shl.shipmentlistline_id = ih.shipmentlistline_id \n"
                        + "         where ih.uniqueitem_link_id = u.uniqueitem_id \n"
                        + "           and shl.shipmentlistline_id in ( " + shipmentListLineIDsClause + " ))";
            }

            // Java strings are immutable, so this keeps a snapshot of the deliveryscan-only query.
            // Every later += builds a new string, so the fromOSB filter and the UNION branches
            // never reach lockStatement. This is why the lock binding below stops after the
            // delivery point list.
            lockStatement = sqlStatement.substring(0);

            // Appended after the lock snapshot, so the Oracle lock query does not filter on the
            // unique item's planned delivery date.
            if (fromOSB)
            {
                sqlStatement += "      and (u.planneddeliverydate <= ? or u.planneddeliverydate is null)\n";
            }

            if (soilAndClean)
            {
                // Extra rows for soil-and-clean come from deliveryvariations and
                // cleancountdelivery that have no packing note yet. Route, timestamp and unique
                // item are NULL, chargewashing is 'Y', and the adjustment column is -1 instead of
                // 0.
                sqlStatement += " UNION \n"
                        + "select d1.customer_id, a1.distributionpoint_id, null,a1.deliverydate,null,b1.deliverypoint_id, dpy.code,a1.product_id, a1.sizedefinition_id, \n"
                        + "       a1.finishingmethod_id, b1.deliverypoint_id, dpy.code,p1.packingsequence, b1.distributionpointnumber, b1.remarkondeliverynote, b1.remarkonpackingnote, \n"
                        + "       c1.departmentnumber, d1.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from deliveryvariations a1, distributionpoint b1, department c1, customer d1, product p1, deliverypoint dpy \n"
                        + "where a1.origin in ( " + 1 + ", "
                        + 5 + ") and nvl(a1.packingnote_id, 0) = 0 \n"
                        + "      and a1.distributionpoint_id = b1.distributionpoint_id \n"
                        + "      and b1.department_id = c1.department_id \n"
                        + "      and dpy.deliverypoint_id = b1.deliverypoint_id \n"
                        + "      and c1.customer_id = d1.customer_id \n"
                        + "      and a1.product_id = p1.product_id \n";
                if (customerID > 0)
                {
                    sqlStatement += "      and d1.customer_id = ? ";
                }
                if (departmentID > 0)
                {
                    sqlStatement += "      and c1.department_id = ? ";
                }
                sqlStatement += " AND a1.deliverydate <= ? ";
                if (hasInternalCalc)
                {
                    if (internalPlantDepartmentId > 0)
                    {
                        sqlStatement += "                            and a1.plantdepartment_id = ? \n";
                    } else if (calledFromScansAndCountsDialog)
                    {
                        sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
                    }
                } else if (processingPlantDepartmentID > 0)
                {
                    sqlStatement += "                            and (NVL(a1.plantdepartment_id, 0) = 0 OR a1.plantdepartment_id = ?) \n";
                } else if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += "      AND (NVL(a1.plantdepartment_id, 0) = 0 OR (? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id)) ) \n";
                }
                if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n"
                            + "                  FROM customeractivities ca, productgroup pg \n"
                            + "                  WHERE ca.customer_id = d1.customer_id \n"
                            + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p1.productgroup_id \n"
                            + "                        AND ca.processbusinessunit_id = ?";
                    if (hasInternalCalc)
                    {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ?";
                    }
                    sqlStatement += "                 ) \n";
                }
                // Leaves out a variation when an unpacked deliveryscan in the same business unit
                // already covers the same distribution point, product, size and finishing method.
                sqlStatement += "      and not exists (select 1 from deliveryscan ds, uniqueitem ui \n"
                        + "                      where ds.distributionpoint_link_id = a1.distributionpoint_id \n"
                        + "                            and nvl(ds.packingnote_id, 0) = 0 \n";
                if (processingPlantDepartmentID > 0)
                {
                    sqlStatement += "                            and ds.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds.plantdepartment_id) \n";
                }
                sqlStatement += "                            and ds.businessunit_id = ? \n"
                        + (((calledFromScansAndCountsDialog) && hasInternalCalc) ? "      and ds.internalprocessingbu_id = ? \n"
                                : "")
                        + "                            and ds.uniqueitem_link_id = ui.uniqueitem_id \n"
                        + "                            and ui.product_id = a1.product_id \n"
                        + "                            and ui.sizedefinition_id = a1.sizedefinition_id \n"
                        + "                            and ui.finishingmethod_id = a1.finishingmethod_id) \n";
                if (distributionPointID > 0)
                {
                    sqlStatement += "      and a1.distributionpoint_id = ? ";
                }
                sqlStatement += " UNION \n"
                        + "select d2.customer_id, a2.distributionpoint_id, null,a2.deliverydate,null,b2.deliverypoint_id, dpy.code,a2.product_id, a2.sizedefinition_id, \n"
                        + "       a2.finishingmethod_id, b2.deliverypoint_id, dpy.code,p2.packingsequence, b2.distributionpointnumber, b2.remarkondeliverynote, b2.remarkonpackingnote, \n"
                        + "       c2.departmentnumber, d2.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from cleancountdelivery a2, distributionpoint b2, department c2, customer d2, product p2, deliverypoint dpy \n"
                        + "where nvl(a2.packingnote_id, 0) = 0 \n"
                        + "      and a2.distributionpoint_id = b2.distributionpoint_id \n"
                        + "      and b2.department_id = c2.department_id \n"
                        + "      and dpy.deliverypoint_id = b2.deliverypoint_id \n"
                        + "      and c2.customer_id = d2.customer_id \n"
                        + "      and a2.product_id = p2.product_id \n";
                if (customerID > 0)
                {
                    sqlStatement += "      and d2.customer_id = ? \n";
                }
                if (departmentID > 0)
                {
                    sqlStatement += "      and c2.department_id = ? \n";
                }
                sqlStatement += "      and a2.deliverydate <= ? \n";
                // Same exclusion as for deliveryvariations, applied to the clean-count rows.
                sqlStatement += "      and not exists (select 1 from deliveryscan ds2, uniqueitem ui2 \n"
                        + "                      where ds2.distributionpoint_link_id = a2.distributionpoint_id \n"
                        + "                            and nvl(ds2.packingnote_id, 0) = 0 \n";
                if (processingPlantDepartmentID > 0)
                {
                    sqlStatement += "                            and ds2.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds2.plantdepartment_id) \n";
                }
                sqlStatement += "                            and ds2.businessunit_id = ? \n"
                        + ((calledFromScansAndCountsDialog && hasInternalCalc) ? "      and ds2.internalprocessingbu_id = ? "
                                : "")
                        + "                            and ds2.uniqueitem_link_id = ui2.uniqueitem_id \n"
                        + "                            and ui2.product_id = a2.product_id \n"
                        + "                            and ui2.sizedefinition_id = a2.sizedefinition_id \n"
                        + "                            and ui2.finishingmethod_id = a2.finishingmethod_id) \n";
                if (distributionPointID > 0)
                {
                    sqlStatement += "      and a2.distributionpoint_id = ? \n";
                }
                if (calledFromScansAndCountsDialog)
                {
                    sqlStatement += " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n"
                            + "                  FROM customeractivities ca, productgroup pg, product p \n"
                            + "                  WHERE ca.customer_id = d2.customer_id \n"
                            + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p.productgroup_id \n"
                            + "                        AND p.product_id = a2.product_id \n"
                            + "                        AND ca.processbusinessunit_id = ? \n";
                    if (hasInternalCalc)
                    {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ? \n";
                    }
                    sqlStatement += "                 ) \n";
                }
                // After a UNION the branches use different aliases, so the sort is by column
                // position. It sorts by distribution point (2), delivery point (6), finishing
                // method (10), code (7), product (8), size (9) and unique item (5).
                sqlStatement += " order by 2, 6, 10, 7, 8, 9, 5 ";
            } else
            {
                // Without UNION, Oracle locks the selected deliveryscan rows in the same query, so
                // no second lock query is needed.
                sqlStatement += ((isOracleServer()) ? " for update of d.packingnote_id nowait \n" : "") +
                "order by  d.distributionpoint_link_id, d.deliverypoint_link_id, s.deliverypoint_id, " +
                "d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id ";
            }

            stmt = con.prepareStatement(sqlStatement);

            // Placeholders are numbered in the order their clauses were appended to sqlStatement.
            // Each bind below must repeat the exact condition of its clause, in the same sequence.
            // If a clause is added or moved without its bind, every later parameter shifts by one.
            int index = 1;
            if (applyRouteDateFilter)
            {
                stmt.setDate(index++, deliveryDate);
            }
            stmt.setLong(index++, processingBusinessUnitID);
            if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc)
            {
                stmt.setLong(index++, internalBusinessUnitId);
            }
            if (customerID > 0)
            {
                stmt.setLong(index++, customerID);
            }
            if (routeControlID > 0 && !useRouteDateOnly)
            {
                stmt.setLong(index++, routeControlID);
            }
            if (distributionPointID > 0)
            {
                stmt.setLong(index++, distributionPointID);
            }
            if (departmentID > 0)
            {
                stmt.setLong(index++, departmentID);
            }
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog)
            {
                // The shared helper returns the next free index, because the number of
                // placeholders it binds depends on plantDepartmentSelection. It must get the same
                // selection value that produced the SQL, including the override to 4 made above.
                index = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index,
                        plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId,
                        processingPlantDepartmentID, processingPlantID, internalPlantId, getSession()
                                .getCurrentBusinessUnit().getPlant().getID());
            } else if (processingPlantDepartmentID > 0)
            {
                stmt.setLong(index++, processingPlantDepartmentID);
            }
            if (deliveryPointID > 0)
            {
                stmt.setLong(index++, deliveryPointID);
            }
            if (deliveryPoints != null && deliveryPoints.size() > 0)
            {
                for (Long delPointId : deliveryPoints)
                {
                    stmt.setLong(index++, delPointId);
                }
            }
            if (calledFromTSPacking)
            {
                stmt.setString(index++, getSession().getWorkstationCode());
            }
            // This bind comes after the workstation code and the delivery point list, matching the
            // order in which the clauses were appended.
            if (fromOSB)
            {
                stmt.setDate(index++, deliveryDate);
            }
            if (soilAndClean)
            {
                stmt.setLong(index++, customerID);
                if (departmentID > 0)
                {
                    stmt.setLong(index++, departmentID);
                }
                stmt.setDate(index++, deliveryDate);
                if (hasInternalCalc)
                {
                    if (internalPlantDepartmentId > 0)
                    {
                        stmt.setLong(index++, internalPlantDepartmentId);
                    } else if (calledFromScansAndCountsDialog)
                    {
                        stmt.setLong(index++, internalPlantId);
                    }
                } else if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingPlantID);
                }
                if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc)
                    {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }
                if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingPlantID);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if (calledFromScansAndCountsDialog && hasInternalCalc)
                {
                    stmt.setLong(index++, internalBusinessUnitId);
                }
                if (distributionPointID > 0)
                {
                    stmt.setLong(index++, distributionPointID);
                }
                stmt.setLong(index++, customerID);
                if (departmentID > 0)
                {
                    stmt.setLong(index++, departmentID);
                }
                stmt.setDate(index++, deliveryDate);
                if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingPlantID);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if (calledFromScansAndCountsDialog && hasInternalCalc)
                {
                    stmt.setLong(index++, internalBusinessUnitId);
                }
                if (distributionPointID > 0)
                {
                    stmt.setLong(index++, distributionPointID);
                }
                if (calledFromScansAndCountsDialog)
                {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc)
                    {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }
            }
            // Carries over from reading the delivery point column to the fallback decision further
            // down in the same row.
            boolean isNull = false;
            DeliveryScan ds = null;
            CustomerLink cl = null;
            DistributionPointLink dpl = null;
            DepartmentLink dl = null;

            rs = stmt.executeQuery();
            while (rs.next())
            {
                // Columns are read strictly in select-list order, restarting at 1 for each row.
                int idx = 1;
                ds = new DeliveryScan();

                cl = new CustomerLink(rs.getLong(idx++));
                ds.setCustomerLink(cl);
                dpl = new DistributionPointLink(rs.getLong(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull())
                {
                    ds.setRouteControl(null);
                } else
                {
                    ds.setRouteControl(new RouteControl(id));
                }
                ds.setScanTimeStamp(rs.getTimestamp(idx++));
                ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
                id = rs.getLong(idx++);
                if (rs.wasNull())
                {
                    ds.setDeliveryPointLink(null);
                    isNull = true;
                } else
                {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    isNull = false;
                }
                String code = rs.getString(idx++);
                if (ds.getDeliveryPointLink() != null)
                {
                    ds.getDeliveryPointLink().setCode(code);
                }
                ds.setProductLink(new ProductLink(rs.getLong(idx++)));
                ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
                ds.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                id = rs.getLong(idx++);
                // When the scan has no delivery point link of its own, the delivery point of its
                // distribution point (columns 11 and 12) is used instead. Otherwise column 12 is
                // skipped so that idx stays aligned with the select list.
                if (isNull)
                {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    ds.getDeliveryPointLink().setCode(rs.getString(idx++));
                } else
                {
                    idx++;
                }
                ds.setTotalNumberOfPieces(rs.getInt(idx++));
                dpl.setDistributionPointNumber(rs.getLong(idx++));
                dpl.setDescription(rs.getString(idx++));
                dpl.setLegacyDistributionPointNumber(rs.getString(idx++));
                // Only the department number is selected, not its id, so the link is created with
                // -1.
                dl = new DepartmentLink(-1);
                dl.setDepartmentNumber(rs.getLong(idx++));
                cl.setCustomerNumber(rs.getLong(idx++));
                dl.setCustomerLink(cl);
                dpl.setDepartmentLink(dl);
                ds.setDistributionPointLink(dpl);
                ds.setChargeWashing(rs.getString(idx++).equals("Y")); //$NON-NLS-1$
                ds.setFromStock(rs.getString(idx++).equals("Y")); //$NON-NLS-1$
                // u comes from a left outer join, so customerowned can be NULL. Comparing from the
                // literal maps that case to false.
                ds.getUniqueItemLink().setCustomerOwned("Y".equals(rs.getString(idx++)));
                // 0 for scan rows, -1 for soil-and-clean rows.
                ds.setDelNotAdjustment(rs.getInt(idx++));
                ds.setOutScanNoDelivery(rs.getInt(idx++));
                // The business unit comes from the parameter, not from the row. The query already
                // restricts deliveryscan rows to it.
                ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
                deliveryScans.add(ds);
            }

            // Lock the rows on Oracle
            if (soilAndClean && isOracleServer())
            {
                stmt.close();
                // Oracle does not accept FOR UPDATE in a query that uses UNION, so on the
                // soil-and-clean path the deliveryscan rows are locked by a second query. It uses
                // the snapshot taken before any UNION branch was added. Its result is never read;
                // running it holds the row locks on the transaction's connection until the caller
                // commits or rolls back. With NOWAIT, rows already locked by another session raise
                // a SQLException at once instead of blocking.
                stmt = con.prepareStatement(lockStatement + " for update of d.packingnote_id nowait ");

                index = 1;
                if (applyRouteDateFilter)
                {
                    stmt.setDate(index++, deliveryDate);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc)
                {
                    stmt.setLong(index++, internalBusinessUnitId);
                }
                if (customerID > 0)
                {
                    stmt.setLong(index++, customerID);
                }
                if (routeControlID > 0 && !useRouteDateOnly)
                {
                    stmt.setLong(index++, routeControlID);
                }
                if (distributionPointID > 0)
                {
                    stmt.setLong(index++, distributionPointID);
                }
                if (departmentID > 0)
                {
                    stmt.setLong(index++, departmentID);
                }
                if (calledFromScansAndCountsDialog || calledFromBatchDNDialog)
                {
                    index = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index,
                            plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId,
                            processingPlantDepartmentID, processingPlantID, internalPlantId, getSession()
                                    .getCurrentBusinessUnit().getPlant().getID());
                } else if (processingPlantDepartmentID > 0)
                {
                    stmt.setLong(index++, processingPlantDepartmentID);
                }
                if (deliveryPointID > 0)
                {
                    stmt.setLong(index++, deliveryPointID);
                }
                if (deliveryPoints != null && deliveryPoints.size() > 0)
                {
                    for (Long delPointId : deliveryPoints)
                    {
                        stmt.setLong(index++, delPointId);
                    }
                }

                stmt.executeQuery();
            }
        } catch (SQLException | ServerArchipelException ex)
        {
            // If handle returns without throwing, the rows read so far are still returned below.
            ExceptionHandlerServer.handle(ex);
        } finally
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
            } catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return deliveryScans;
    }

    /**
     * Builds the body of an SQL IN list from comma-separated ids. Blank entries are dropped and
     * each part is parsed as a long. For example " 12, ,7 " becomes "12, 7". A non-numeric part
     * throws NumberFormatException, and null input throws NullPointerException. Neither is caught
     * by the SQLException handler of the caller.
     */
    private static String toIdList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(","))
        {
            String trimmed = part.trim();
            if (trimmed.isEmpty())
            {
                continue;
            }
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(Long.parseLong(trimmed));
        }
        return sb.toString();
    }

}
