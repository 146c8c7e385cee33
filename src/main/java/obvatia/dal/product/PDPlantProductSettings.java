/*
 * Stores and reads plant-specific product settings in the PLANTPRODUCTSETTINGS table, one row per
 * plant and product pair, using plain JDBC on the connection of the supplied Transaction. Readers
 * map result columns by position into PlantProductSettings objects and keep SQL NULL as null where
 * the field allows it. Writers go through createOrStore, which binds the 18 columns in insert
 * order and, for updates, binds the plant and product key last. The bulk operations try an update
 * first and insert when the update reports NO_DATA_FOUND: saving a list, copying between plants,
 * and applying one template to a product group. Methods that open statements pass caught errors to
 * ExceptionHandlerServer.handle and close their statements and result sets in finally.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for PlantProductSettings built on PDPOChild. The constructor gives PDPOChild
 * this class's insert, full update and delete SQL.
 */
@Repository
public final class PDPlantProductSettings extends PDPOChild<PlantProductSettings> implements IPDPlantProductSettings {

    /**
     * loadAll and load use this to fill in the washing process a settings row refers to, within
     * the same transaction.
     */
    private IPDWashingProcess pdWashingProcess;

    /**
     * Used only by hasModuleBKLINTERNET, to turn a plant id into the plant code that the module
     * check needs.
     */
    private IPDPlant pdPlant;

    public PDPlantProductSettings() {
        // The update given here is the full 18-column form with the key in the WHERE clause, the
        // same text createOrStore binds when createOperation is false. getSQLUpdatePPS is a
        // narrower update used only by updatePlantProduct.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * Returns every settings row of one plant as new PlantProductSettings objects; parentID is the
     * plant id bound to the single placeholder. Values are read by a running index rather than by
     * column name, so the reads must follow getSQLSelectAll's select list exactly. An empty result
     * gives an empty list.
     */
    public ArrayList<PlantProductSettings> loadAll(Transaction trans, long parentID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        PlantProductSettings plantproductsettings;
        ArrayList<PlantProductSettings> al = null;

        try {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);

            rs = stmtLoadAll.executeQuery();
            // index restarts at 1 for every row and each get call advances it, so adding a column
            // to the SQL means shifting every read that comes after it.
            int index = 1;
            long id = -1;
            int amt = 0;
            al = new ArrayList<PlantProductSettings>();
            while (rs.next()) {
                index = 1;
                plantproductsettings = new PlantProductSettings();
                // wasNull must be checked right after each get, because getLong and getInt return
                // 0 for SQL NULL. This keeps a missing plant, product or quantity as null rather
                // than 0.
                id = rs.getLong(index++); //1
                if (rs.wasNull()) {
                    plantproductsettings.setPlant(null);
                } else {
                    plantproductsettings.setPlant(new Plant(id));
                }

                id = rs.getLong(index++); //2
                if (rs.wasNull()) {
                    plantproductsettings.setProduct(null);
                } else {
                    plantproductsettings.setProduct(new Product(id));
                }

                amt = rs.getInt(index++); //3
                if (rs.wasNull()) {
                    plantproductsettings.setPackingSequence(null);
                } else {
                    plantproductsettings.setPackingSequence(amt);
                }

                amt = rs.getInt(index++); //4
                if (rs.wasNull()) {
                    plantproductsettings.setMaxCartQty(null);
                } else {
                    plantproductsettings.setMaxCartQty(amt);
                }

                // User and timestamp are read as stored. createOrStore ignores them and writes the
                // caller's user id and the current time on every save.
                plantproductsettings.setSystemUserID(rs.getLong(index++)); //5
                plantproductsettings.setTimestamp(rs.getTimestamp(index++)); //6

                amt = rs.getInt(index++); //7
                if (!rs.wasNull()) {
                    plantproductsettings.setFulfillmentGroup(amt);
                } else {
                    plantproductsettings.setFulfillmentGroup(null);
                }

                amt = rs.getInt(index++); //8
                if (!rs.wasNull()) {
                    plantproductsettings.setFillPercentage(amt);
                } else {
                    plantproductsettings.setFillPercentage(null);
                }

                // Put-up type is read as a plain int, so a NULL column becomes 0.
                plantproductsettings.setPutUpType(rs.getInt(index++)); //9

                long treatmentCheckScheme_id = rs.getLong(index++); //10
                if (rs.wasNull()) {
                    plantproductsettings.setTreatmentCheckScheme(null);
                } else {
                    plantproductsettings.setTreatmentCheckScheme(new TreatmentCheckScheme(treatmentCheckScheme_id));
                }

                // Only the exact string Y counts as active; N, NULL or any other text gives false.
                plantproductsettings.setActive("Y".equals(rs.getString(index++))); //11

                // Column 12. When a washing process id is present, a WashingProcess with that id
                // is created and then filled by pdWashingProcess.load on the same transaction,
                // which costs one extra load per row that has one.
                long washId = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setWashProcess(null);
                } else {
                    plantproductsettings.setWashProcess(new WashingProcess(washId));
                    pdWashingProcess.load(trans, plantproductsettings.getWashProcess());
                }

                // Columns 13 and 14. The stockroom object is always created, so a NULL
                // DEFAULTSTOCKROOM_ID gives a StockRoom built from 0 rather than null, because
                // getLong returns 0 for NULL.
                plantproductsettings.setDefaultStockroom(new StockRoom(rs.getLong(index++)));
                plantproductsettings.setFixedStockroom("Y".equals(rs.getString(index++)));

                // Columns 15 and 16 hold the route-assistant flag and the minimum approval
                // quantity. The quantity is read as a plain int, so NULL reads as 0.
                plantproductsettings.setAllowRouteAssistantAdd(rs.getString(index++).equals("Y"));

                plantproductsettings.setMinApprovalQty(rs.getInt(index++));
                
                // Packing group keeps null distinct from 0. Packing product type, column 18, is
                // read as a plain int, so NULL reads as 0, and createOrStore writes any value
                // below 1 back as NULL.
                amt = rs.getInt(index++); //17
                if (rs.wasNull()) {
                    plantproductsettings.setPackingGroup(null);
                } else {
                    plantproductsettings.setPackingGroup(amt);
                }
                
                plantproductsettings.setPackingProductType(rs.getInt(index++));
                
                al.add(plantproductsettings);
            }

        } catch (Exception e) {
            // Any exception from the query, the column mapping or the nested washing-process load
            // is passed to ExceptionHandlerServer.handle.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closes the result set before its statement, each only if it was opened, so a failure
            // in prepareStatement or executeQuery does not lead to a null dereference here.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

    @Override
    public void load(Transaction trans, PlantProductSettings po) throws ServerArchipelException {
        int index = 1;
        PlantProductSettings plantproductsettings = po;
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index++, plantproductsettings.getPlant().getID());
            stmt.setLong(index++, plantproductsettings.getProduct().getID());
            rs = stmt.executeQuery();

            if (rs.next()) {
                index = 1;
                // The key columns are read back and replace plant and product with new objects
                // that hold only ids, so any other data attached to po's Plant and Product objects
                // is dropped.
                long id = rs.getLong(index++); //1
                if (rs.wasNull()) {
                    plantproductsettings.setPlant(null);
                } else {
                    plantproductsettings.setPlant(new Plant(id));
                }
                id = rs.getLong(index++); //2
                if (rs.wasNull()) {
                    plantproductsettings.setProduct(null);
                } else {
                    plantproductsettings.setProduct(new Product(id));
                }
                int amt = rs.getInt(index++); //3
                if (rs.wasNull()) {
                    plantproductsettings.setPackingSequence(null);
                } else {
                    plantproductsettings.setPackingSequence(amt);
                }
                amt = rs.getInt(index++); //4
                if (rs.wasNull()) {
                    plantproductsettings.setMaxCartQty(null);
                } else {
                    plantproductsettings.setMaxCartQty(amt);
                }
                plantproductsettings.setSystemUserID(rs.getLong(index++)); //5
                plantproductsettings.setTimestamp(rs.getTimestamp(index++)); //6

                // Same NULL handling as loadAll: fulfillment group and fill percentage stay null
                // when the column is NULL.
                amt = rs.getInt(index++); //7
                if (rs.wasNull()) {
                    plantproductsettings.setFulfillmentGroup(null);
                } else {
                    plantproductsettings.setFulfillmentGroup(amt);
                }

                amt = rs.getInt(index++); //8
                if (rs.wasNull()) {
                    plantproductsettings.setFillPercentage(null);
                } else {
                    plantproductsettings.setFillPercentage(amt);
                }

                plantproductsettings.setPutUpType(rs.getInt(index++)); //9

                long treatmentCheckScheme_id = rs.getLong(index++); //10
                if (rs.wasNull()) {
                    plantproductsettings.setTreatmentCheckScheme(null);
                } else {
                    plantproductsettings.setTreatmentCheckScheme(new TreatmentCheckScheme(treatmentCheckScheme_id));
                }

                plantproductsettings.setActive("Y".equals(rs.getString(index++))); //11

                long washId = rs.getLong(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setWashProcess(null);
                } else {
                    plantproductsettings.setWashProcess(new WashingProcess(washId));
                    pdWashingProcess.load(trans, plantproductsettings.getWashProcess());
                }

                plantproductsettings.setDefaultStockroom(new StockRoom(rs.getLong(index++)));
                plantproductsettings.setFixedStockroom("Y".equals(rs.getString(index++)));

                // Comparing with Y.equals makes a NULL route-assistant column read as false.
                plantproductsettings.setAllowRouteAssistantAdd("Y".equals(rs.getString(index++)));
                plantproductsettings.setMinApprovalQty(rs.getInt(index++));
                
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    plantproductsettings.setPackingGroup(null);
                } else {
                    plantproductsettings.setPackingGroup(amt);
                }
                
                plantproductsettings.setPackingProductType(rs.getInt(index++));
                
            } else {
                // The message and SQL state are empty. Callers tell this case apart by the vendor
                // code NO_DATA_FOUND, which they read with getErrorCode.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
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
    }

    /**
     * Binds one settings object to either the insert statement or the full update statement and
     * executes it. Parameters 1 to 18 follow the insert column order. For an update, the plant and
     * product ids are bound again as 19 and 20 for the WHERE clause, so the key columns are
     * rewritten with the same values. parentID is not read. The return value is always 0.
     * SQLException goes to the caller and is not handled here.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        PlantProductSettings plantproductsettings = (PlantProductSettings) po;
        int index = 1;

        // Plant and product may be bound as NULL on insert. The update path, however, calls getID
        // on both without a check, so an update needs both set.
        if (plantproductsettings.getPlant() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, plantproductsettings.getPlant().getID());
        }
        if (plantproductsettings.getProduct() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, plantproductsettings.getProduct().getID());
        }
        if (plantproductsettings.getPackingSequence() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getPackingSequence());
        }
        if (plantproductsettings.getMaxCartQty() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getMaxCartQty());
        }
        // Every insert or update writes the caller's user id and the current server time, whatever
        // values the object carries.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // A negative fulfillment group is stored as NULL. For example, -1 is written as NULL,
        // while 0 or 3 are written as given.
        if (plantproductsettings.getFulfillmentGroup() == null || plantproductsettings.getFulfillmentGroup() < 0) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getFulfillmentGroup());
        }

        if (plantproductsettings.getFillPercentage() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getFillPercentage());
        }

        // Put-up type is bound as an int and is never written as NULL here.
        stmt.setInt(index++, plantproductsettings.getPutUpType());

        if (plantproductsettings.getTreatmentCheckScheme() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, plantproductsettings.getTreatmentCheckScheme().getID());
        }
        stmt.setString(index++, plantproductsettings.isActive() ? "Y" : "N");

        if (plantproductsettings.getWashProcess() != null) {
            stmt.setLong(index++, plantproductsettings.getWashProcess().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }

        if (plantproductsettings.getDefaultStockroom() != null) {
            stmt.setLong(index++, plantproductsettings.getDefaultStockroom().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }

        stmt.setString(index++, plantproductsettings.isFixedStockroom() ? "Y" : "N");

        stmt.setString(index++, plantproductsettings.isAllowRouteAssistantAdd() ? "Y" : "N");

        stmt.setInt(index++, plantproductsettings.getMinApprovalQty());

        if (plantproductsettings.getPackingGroup() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, plantproductsettings.getPackingGroup());
        }

        // Packing product type is written only when it is set and at least 1; null, 0 or -2 all
        // become NULL. loadAll reads NULL as 0, and this step turns that 0 back into NULL on the
        // next save.
        if (plantproductsettings.getPackingProductType() != null && (plantproductsettings.getPackingProductType() == null || plantproductsettings.getPackingProductType() >= 1)) {
            stmt.setInt(index++, plantproductsettings.getPackingProductType());
        } else {
            stmt.setNull(index++, Types.INTEGER);
        }
        
        // This is the key for the update's WHERE clause. The statement passed in must match
        // createOperation, because the insert statement has only the 18 placeholders bound above.
        if (!createOperation) {
            stmt.setLong(index++, plantproductsettings.getPlant().getID());
            stmt.setLong(index++, plantproductsettings.getProduct().getID());
        }

        // On update, zero affected rows raises an SQLException with vendor code NO_DATA_FOUND.
        // saveAllPlantProductSettings and copyPlantProductSettings catch that code and retry the
        // same object with the insert statement. The insert path does not check the row count.
        int rows = stmt.executeUpdate();
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

        return id;
    }

    /**
     * Insert path of createOrStore; it always returns 0.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, PlantProductSettings po, long sysUserID) throws SQLException {
        return this.createOrStore(stmt, parentID, po, sysUserID, true);
    }

    /**
     * Update path of createOrStore; a missing row shows up as the NO_DATA_FOUND SQLException.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, PlantProductSettings po, long sysUserID) throws SQLException {
        this.createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Uses the plant as the parent key and returns -1 when no plant is set.
     */
    public long getParentID(PersistentObject po) {
        PlantProductSettings plantproductsettings = (PlantProductSettings) po;

        if (plantproductsettings.getPlant() == null) {
            return -1;
        }
        return plantproductsettings.getPlant().getID();
    }

    /**
     * The message text depends on PlantProductSettings.toString.
     */
    public String getErrorMessage(PersistentObject po) {
        PlantProductSettings plantproductsettings = (PlantProductSettings) po;
        return "PlantProductSettings: " + plantproductsettings;
    }

    /**
     * Selects the 18 columns in the order loadAll reads them, filtered by plant only.
     */
    private static String getSQLSelectAll() {
        return "select PLANT_ID, PRODUCT_ID, "
                + "PACKINGSEQUENCE, MAXCARTQTY, SYSTEMUSER_ID, TIMESTAMP, FULFILLMENTGROUP, "
                + "      FILLPERCENTAGE,PUTUPTYPE, TREATMENTCHECKSCHEME_ID, ACTIVE,WASHINGPROCESS_ID, "
                + "DEFAULTSTOCKROOM_ID, "
                + "       FIXEDSTOCKROOM, ALLOWROUTEASSISTANTADD, MINAPPROVALQTY, PACKINGGROUP, PACKINGPRODUCTTYPE "
                + "from     PLANTPRODUCTSETTINGS where PLANT_ID = ? ";
    }

    /**
     * Same 18 columns as getSQLSelectAll, keyed by plant and product, for use by load.
     */
    private static String getSQLSelectOneRecord() {
        return "select PLANT_ID, PRODUCT_ID, PACKINGSEQUENCE, MAXCARTQTY, SYSTEMUSER_ID, TIMESTAMP, FULFILLMENTGROUP, "
                + "      FILLPERCENTAGE,PUTUPTYPE, TREATMENTCHECKSCHEME_ID,ACTIVE,WASHINGPROCESS_ID, DEFAULTSTOCKROOM_ID, "
                + "       FIXEDSTOCKROOM, ALLOWROUTEASSISTANTADD, MINAPPROVALQTY, PACKINGGROUP, "
                + "PACKINGPRODUCTTYPE  "
                + "from "
                + "      PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    /**
     * This column order sets the bind order in createOrStore. The 18 passed to getParams matches
     * the 18 columns listed.
     */
    private static String getSQLInsert() {
        return "insert into PLANTPRODUCTSETTINGS ("
                + "PLANT_ID, PRODUCT_ID, PACKINGSEQUENCE, MAXCARTQTY, SYSTEMUSER_ID, TIMESTAMP, "
                + "            FULFILLMENTGROUP, FILLPERCENTAGE,PUTUPTYPE, TREATMENTCHECKSCHEME_ID,ACTIVE,WASHINGPROCESS_ID, "
                + "           DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM, ALLOWROUTEASSISTANTADD, MINAPPROVALQTY, PACKINGGROUP, "
                + "PACKINGPRODUCTTYPE )  "
                + "values ( " + getParams(18) + " )";
    }

    /**
     * Narrower update used by updatePlantProduct. FILLPERCENTAGE and WASHINGPROCESS_ID are not in
     * the SET list, so those columns keep their stored values when a template is applied.
     * updatePPS binds the 14 SET values and then the plant and product key, in this order.
     */
    private static String getSQLUpdatePPS() {
        return "update PLANTPRODUCTSETTINGS set PACKINGSEQUENCE = ?, MAXCARTQTY = ?, "
                + "SYSTEMUSER_ID = ?, TIMESTAMP = ?, FULFILLMENTGROUP = ?, "
                + "       PUTUPTYPE = ?, TREATMENTCHECKSCHEME_ID = ?, ACTIVE = ?, DEFAULTSTOCKROOM_ID = ?, FIXEDSTOCKROOM = ?, ALLOWROUTEASSISTANTADD = ?, "
                + "MINAPPROVALQTY = ?, "
                + "       PACKINGGROUP = ?, PACKINGPRODUCTTYPE = ? "
                + " where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    /**
     * Full update: all 18 columns including the key, then the key again in the WHERE clause, for
     * 20 placeholders in all.
     */
    private static String getSQLUpdate() {
        return "update PLANTPRODUCTSETTINGS set PLANT_ID = ?, PRODUCT_ID = ?, PACKINGSEQUENCE = ?, "
                + "MAXCARTQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, FULFILLMENTGROUP = ?, "
                + "       FILLPERCENTAGE = ?, PUTUPTYPE = ?, TREATMENTCHECKSCHEME_ID = ?, ACTIVE = ?,"
                + "WASHINGPROCESS_ID = ?, "
                + "       DEFAULTSTOCKROOM_ID = ?, FIXEDSTOCKROOM = ?, ALLOWROUTEASSISTANTADD = ?, MINAPPROVALQTY = ?, PACKINGGROUP = ?, "
                + "PACKINGPRODUCTTYPE = ? "
                + " where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    /**
     * Deletes by the composite key of plant and product.
     */
    private static String getSQLDelete() {
        return "delete from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ? ";
    }

    /**
     * Locks one row and reads its user and timestamp columns. When isOracleServer() is true it
     * uses FOR UPDATE; otherwise it uses the updlock, holdlock and rowlock table hints. Both forms
     * take plant and product as parameters.
     */
    private static String getLockAndGetUpdateInfo() {
        if (isOracleServer()) {
            return "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ? for update ";
        } else {
            return "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSETTINGS with (updlock,holdlock,rowlock) where PLANT_ID = ? and PRODUCT_ID = ? ";
        }
    }

    /**
     * Lists every active product of the selected merchandise types together with its settings for
     * one plant, one entry per product, ordered by product code. The outer join on
     * plantproductsettings keeps products that have no row for the plant. Those entries come back
     * with the plant set, null settings fields and the product's own defaults filled in. The
     * method changes sc: the three include flags are removed before the rest of it becomes SQL.
     */
    public ArrayList getAllProductsForPlant(Transaction trans, long plantID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = new ArrayList();
        SelectionCriteria.ConditionObject co;

        // Each include flag is taken from sc and removed, repeating while another condition for
        // the same field exists. The last one read wins, and none of them reaches getSQLWhere.
        // Defaults are garments on, sales off and emblems off.
        boolean includeGarments = true;
        co = sc.getConditionForField("includeGarments");
        while (co != null) {
            includeGarments = (Boolean) co.value;
            sc.removeCondition(co);
            co = sc.getConditionForField("includeGarments");
        }

        boolean includeSales = false;
        co = sc.getConditionForField("includeSales");
        while (co != null) {
            includeSales = (Boolean) co.value;
            sc.removeCondition(co);
            co = sc.getConditionForField("includeSales");
        }

        boolean includeEmblems = false;
        co = sc.getConditionForField("includeEmblems");
        while (co != null) {
            includeEmblems = (Boolean) co.value;
            sc.removeCondition(co);
            co = sc.getConditionForField("includeEmblems");
        }

        try {
            // The mapping below reads the 41 columns by position. Columns 1 to 10 are product and
            // product-group data. Columns 24 to 26, 29 to 32 and 39 are product-level defaults.
            // Columns 11 to 23, 27, 28, 33 to 38, 40 and 41 come from the plant's settings row or
            // depend on it.
            sqlStatement = "select p.product_id, p.code, p.typeofmerchandise, "
                    + "       pd.description, "
                    + "       p.packingsequence, p.maxcartqty, "
                    + "       p.productgroup_id, pg.code, "
                    + "       (select pgd.description from productgroup_desc pgd "
                    + "             where pgd.productgroup_id = p.productgroup_id and pgd.language_id = ?), p.fulfillmentgroup, "
                    + "       pp.plant_id, pp.product_id, pp.packingsequence, pp.maxcartqty, "
                    + "       pp.systemuser_id, pp.timestamp, pp.fulfillmentgroup, "
                    + "\t\t\t\tpp.fillpercentage,pp.putuptype,pp.treatmentcheckscheme_id,"
                    + "\t\t\t\t(select tcs.description from treatmentcheckscheme tcs where tcs.treatmentcheckscheme_id = nvl(pp.treatmentcheckscheme_id, -1)),"
                    + "\t\t\t\tpp.active,pp.washingprocess_id, p.washingprocess_id,"
                    + "       (select code FROM WASHINGPROCESS  where WASHINGPROCESS.washingprocess_id = p.washingprocess_id),"
                    + "" + PDPOChild.getCFsDescriptionSubSelect("p.WASHINGPROCESS_ID", "WASHINGPROCESS") + ","
                    + "       (select code FROM WASHINGPROCESS  where WASHINGPROCESS.washingprocess_id = nvl(pp.washingprocess_id,-1)),"
                    + "" + PDPOChild.getCFsDescriptionSubSelect("nvl(pp.washingprocess_id,-1)", "WASHINGPROCESS") + ","
                    + "       (select sr.stockroom_id from stockroom sr where p.defaultstockroom_id = sr.stockroom_id),"
                    + "\t\t\t\t(select sr.code from stockroom sr where p.defaultstockroom_id = sr.stockroom_id),"
                    + "\t\t\t\t(select sr.name from stockroom sr where p.defaultstockroom_id = sr.stockroom_id),"
                    + "\t\t\t\tp.fixedstockroom, "
                    + "       (select ssr.stockroom_id from stockroom ssr where pp.defaultstockroom_id = ssr.stockroom_id),"
                    + "\t\t\t\t(select ssr.code from stockroom ssr where pp.defaultstockroom_id = ssr.stockroom_id),"
                    + "\t\t\t\t(select ssr.name from stockroom ssr where pp.defaultstockroom_id = ssr.stockroom_id), "
                    + "\t\t\t\tpp.fixedstockroom, pp.allowrouteassistantadd, pp.minapprovalqty, p.minapprovalqty, "
                    + "       pp.packinggroup, pp.packingproducttype "
                    + " from product p left outer join plantproductsettings pp on p.product_id = pp.product_id and pp.plant_id = ? "
                    + " left outer join product_desc pd on pd.product_id = p.product_id and pd.language_id = ? "
                    + " left outer join systemuser su on su.systemuser_id = pp.systemuser_id, "
                    + "     productgroup pg "
                    + "where p.active = 'Y' "
                    + "      and p.productgroup_id = pg.productgroup_id "
                    + "      and p.typeofmerchandise in ( 1";

            // Merchandise type 1 is always included, and the flags add 2, 3 and 4. For example,
            // includeGarments and includeEmblems both true give the list 1, 2, 4.
            if (includeGarments) {
                sqlStatement += " , 2";
            }

            if (includeSales) {
                sqlStatement += " , 3";
            }
            if (includeEmblems) {
                sqlStatement += " ,  4";
            }
            sqlStatement += " ) ";

            // Conditions left in sc are ANDed after the type list. Their bind values follow the
            // five fixed parameters, which is why doBindVariables receives the current index, 6.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement += " ORDER BY p.code ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Five values are bound in placeholder order: the language for the product-group
            // description, two more language values for placeholders before the plant join, the
            // plant id for the join on plantproductsettings, and the language for product_desc.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, plantID);
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());

            if (sqlWhere != null) {
                this.doBindVariables(index, stmt, sc);
            }

            PlantProductSettings pps = null;
            long id = -1;
            int amt = 0;
            WashingProcess wp;

            rs = stmt.executeQuery();

            while (rs.next()) {
                pps = new PlantProductSettings();

                //product
                index = 1;
                // Columns 1 to 10 are filled for every product whether or not a settings row
                // exists. The numbers read with getInt here turn NULL into 0.
                pps.setProduct(new Product(rs.getLong(index++))); // 1 
                pps.getProduct().setCode(rs.getString(index++)); // 2 
                pps.getProduct().setTypeOfMerchandise(rs.getInt(index++)); // 3 
                pps.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++))); // 4 
                pps.getProduct().setPackingSequence(rs.getInt(index++)); // 5 
                pps.getProduct().setMaxCartQty(rs.getInt(index++)); // 6 

                //product group
                pps.getProduct().setProductGroup(new ProductGroup(rs.getLong(index++))); // 7 
                pps.getProduct().getProductGroup().setCode(rs.getString(index++)); // 8 
                pps.getProduct().getProductGroup().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++))); // 9 

                //fulfillment group from product
                pps.getProduct().setFulFillmentGroup(rs.getInt(index++)); // 10 

                // The plant comes from the argument, not from column 11, so products without a
                // settings row still carry the plant. DbFlag is set to X for every entry.
                pps.setPlant(new Plant(plantID));
                pps.setDbFlag('X');

                // Column 11 is pp.plant_id. NULL means the outer join found no settings row for
                // this product at this plant.
                id = rs.getLong(index++); // 11

                if (rs.wasNull()) {
                    // Columns 12 to 23 belong to the missing row and are skipped, leaving index at
                    // 24. The settings fields are set to null explicitly.
                    index++; // 12
                    index++; // 13
                    pps.setPackingSequence(null);
                    index++; // 14
                    pps.setMaxCartQty(null);
                    index++; // 15
                    index++; // 16
                    index++; // 17
                    pps.setFulfillmentGroup(null);
                    index++; // 18
                    pps.setFillPercentage(null);
                    index++; // 19
                    index++; // 20
                    index++; // 21
                    index++; // 22
                    index++; // 23
                    pps.setWashProcess(null);
                    // The product's washing process (24 to 26) and its stockroom with fixed flag
                    // (29 to 32) are still read, so the entry shows the product defaults. Columns
                    // 27 and 28 are skipped.
                    wp = new WashingProcess(rs.getLong(index++)); // 24
                    wp.setCode(rs.getString(index++)); // 25
                    wp.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++))); // 26
                    pps.getProduct().setWashingProcess(wp);
                    index++;
                    index++;

                    StockRoom stockRoom;
                    stockRoom = new StockRoom(rs.getLong(index++)); // 29
                    stockRoom.setCode(rs.getString(index++)); // 30
                    stockRoom.setName(rs.getString(index++)); // 31
                    pps.getProduct().setDefaultStockroom(stockRoom);
                    String fixedStockroom = rs.getString(index++); // 32
                    if (fixedStockroom.equals("Y")) {
                        pps.getProduct().setFixedStockRoom(true);
                    } else {
                        pps.getProduct().setFixedStockRoom(false);
                    }
                    // These increments skip the plant-row columns that follow; nothing more is
                    // read in this branch.
                    index++;
                    index++;
                    index++;
                    index++;
                    index++;
                    index++;
                    index++;
                } else {
                    // Column 12 repeats the product id and is skipped. The ID is set to 1 only on
                    // this branch; entries without a settings row keep their default ID.
                    index++; //12

                    pps.setID(1);
                    amt = rs.getInt(index++); //13
                    if (rs.wasNull()) {
                        pps.setPackingSequence(null);
                    } else {
                        pps.setPackingSequence(amt);
                    }

                    amt = rs.getInt(index++); //14
                    if (rs.wasNull()) {
                        pps.setMaxCartQty(null);
                    } else {
                        pps.setMaxCartQty(amt);
                    }

                    pps.setSystemUserID(rs.getLong(index++)); //15
                    pps.setTimestamp(rs.getTimestamp(index++)); // 16

                    amt = rs.getInt(index++); //17
                    if (!rs.wasNull()) {
                        pps.setFulfillmentGroup(amt);
                    } else {
                        pps.setFulfillmentGroup(null);
                    }

                    amt = rs.getInt(index++); //18
                    if (!rs.wasNull()) {
                        pps.setFillPercentage(amt);
                    } else {
                        pps.setFillPercentage(null);
                    }

                    pps.setPutUpType(rs.getInt(index++)); //19

                    long tcsID = rs.getLong(index++); //20
                    if (rs.wasNull()) {
                        pps.setTreatmentCheckScheme(null);
                    } else {
                        pps.setTreatmentCheckScheme(new TreatmentCheckScheme(tcsID));
                    }

                    // Column 21 is the scheme description from the subselect. It is attached only
                    // when column 20 produced a scheme and is otherwise discarded.
                    String desc = rs.getString(index++); //21
                    if (pps.getTreatmentCheckScheme() != null) {
                        pps.getTreatmentCheckScheme().setDescription(desc);
                    }
                    pps.setActive("Y".equals(rs.getString(index++))); //22

                    long washId = rs.getLong(index++); //23
                    if (rs.wasNull()) {
                        pps.setWashProcess(null);
                    } else {
                        pps.setWashProcess(new WashingProcess(washId));
                    }
                    // Columns 24 to 26, the product's washing process, are read in both branches.
                    // The plant row's washing process, when present, gets its code and description
                    // from columns 27 and 28.
                    wp = new WashingProcess(rs.getLong(index++)); // 24
                    wp.setCode(rs.getString(index++)); //25
                    wp.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++))); //26
                    pps.getProduct().setWashingProcess(wp);

                    if (pps.getWashProcess() != null) {
                        pps.getWashProcess().setCode(rs.getString(index++)); //27
                        pps.getWashProcess().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++)));//28
                    } else {
                        index++;
                        index++;
                    }

                    StockRoom stockRoom;
                    stockRoom = new StockRoom(rs.getLong(index++)); //29
                    stockRoom.setCode(rs.getString(index++)); //30
                    stockRoom.setName(rs.getString(index++)); //31
                    pps.getProduct().setDefaultStockroom(stockRoom);
                    String fixedStockroom = rs.getString(index++); //32
                    if (fixedStockroom.equals("Y")) {
                        pps.getProduct().setFixedStockRoom(true);
                    } else {
                        pps.getProduct().setFixedStockRoom(false);
                    }

                    // Column 33 is NULL when the plant row has no stockroom or its id matches no
                    // stockroom row. In that case defaultStockroom is null and columns 34 and 35
                    // are skipped.
                    long stockRoomID = rs.getLong(index++); //after left outer join
                    stockRoom = null;
                    if (rs.wasNull()) {
                        index++; //34
                        index++; //35
                    } else {
                        stockRoom = new StockRoom(stockRoomID);
                        stockRoom.setCode(rs.getString(index++)); //34
                        stockRoom.setName(rs.getString(index++)); //35
                    }

                    pps.setDefaultStockroom(stockRoom);
                    pps.setFixedStockroom("Y".equals(rs.getString(index++))); //36
                    pps.setAllowRouteAssistantAdd("Y".equals(rs.getString(index++))); //37
                    // Both minimum approval quantities are kept: the plant value goes on pps, and
                    // the product value from column 39 goes on its product.
                    pps.setMinApprovalQty(rs.getInt(index++)); //38
                    pps.getProduct().setMinApprovalQty(rs.getInt(index++)); //39
                    
                    amt = rs.getInt(index++); //40
                    if (!rs.wasNull()) {
                        pps.setPackingGroup(amt);
                    } else {
                        pps.setPackingGroup(null);
                    }
                    
                    // Column 41 is read with getInt, so a NULL packing product type reads as 0.
                    pps.setPackingProductType(rs.getInt(index++)); //41
                }
                al.add(pps);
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

    /**
     * Translates property names used in selection criteria into column expressions from
     * getAllProductsForPlant's query, using its aliases p, pd, pp and su. Matching is exact and
     * case-sensitive: productcode works, but PRODUCTCODE throws IllegalArgumentException, as does
     * any name not listed.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("product")) {
            return "p.product_id";
        }
        if (property.equals("product.productGroup")) {
            return "p.productgroup_id";
        }
        if (property.equals("productcode")) {
            return "p.code";
        }
        if (property.equals("productdesc")) {
            return "pd.description";
        }
        if (property.equals("FILLPERCENTAGE")) {
            return "pp.fillpercentage";
        }
        if (property.equals("SYSTEMUSER")) {
            return "su.username";
        }
        if (property.equals("TIMESTAMP")) {
            return "pp.timestamp";
        }
        if (property.equals("typeofmerchandise")) {
            return "p.typeofmerchandise";
        }
        if (property.equals("productsettings_active")) {
            return "pp.active";
        }
        if (property.equals("product_active")) {
            return "p.active";
        }
        if (property.equals("productFixedStockroom")) {
            return "p.fixedstockroom";
        }

        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Saves a list of settings objects, which may belong to different plants. Each one is tried as
     * an update first and inserted when the update finds no row. Any other SQLException ends the
     * loop, goes to the handler and leaves the remaining lines unsaved. Both statements are
     * prepared once and rebound for each line. Elements must be PlantProductSettings with a plant
     * set, since getPlant().getID() is called on each.
     */
    public void saveAllPlantProductSettings(Transaction trans, ArrayList lines) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        try {
            PlantProductSettings pps;
            long sysUserID = trans.getSysUserID();
            stmtStore = con.prepareStatement(getSQLUpdate());
            stmtCreate = con.prepareStatement(getSQLInsert());
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                pps = (PlantProductSettings) it.next();
                try {
                    this.createOrStore(stmtStore, pps.getPlant().getID(), pps, sysUserID, false);
                } catch (SQLException sqle) {
                    // Only this vendor code marks a missing row. For example, an update that
                    // matches 0 rows is retried with the same object on the insert statement.
                    if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                        this.createOrStore(stmtCreate, pps.getPlant().getID(), pps, sysUserID, true);
                    } else {
                        throw sqle;
                    }
                }

            }
            // Runs after all lines are written and removes rows left without meaningful values
            // across the whole table, not only for the plants in the list.
            this.deleteObsoleteData(trans);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmtStore != null) {
                    stmtStore.close();
                }
                if (stmtCreate != null) {
                    stmtCreate.close();
                }

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

////////////////////////////////////////////////// delete PPS-uri care nu au valori completate 
    public void deleteObsoleteData(Transaction trans) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            // A row is deleted only when every setting is empty. nvl makes NULL and 0 count alike,
            // the active and route-assistant flags must be N or NULL, and putuptype must be
            // exactly 0. For example, a row with only fillpercentage 40 stays. A row with
            // putuptype NULL also stays, because NULL = 0 is not true in SQL. There is no plant
            // filter.
            sqlStatement = "delete plantproductsettings where nvl(packingsequence, 0) = 0 "
                    + "and nvl(maxcartqty, 0) = 0 "
                    + "and nvl(fulfillmentgroup, 0) = 0  "
                    + "and nvl(fillpercentage, 0) = 0 "
                    + "and nvl(defaultstockroom_id, 0) = 0 "
                    + "and nvl(washingprocess_id, 0) = 0 "
                    + "and nvl(minapprovalqty, 0) = 0  "
                    + "and nvl(treatmentcheckscheme_id, 0) = 0 "
                    + "and (nvl(active, 'N') = 'N' OR active = 'N')  "
                    + "and putuptype = 0 "
                    + "and nvl(packinggroup, 0) = 0 "
                    + "and nvl(packingproducttype, 0) = 0 "
                    + "and nvl(allowrouteassistantadd, 'N') = 'N' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.executeUpdate();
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
    }
    //will be used when taking the values from a plant and modifing them to another plant

    public void copyPlantProductSettings(Transaction trans, long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException {
        // Copies every settings row of fromPlantID to toPlantID. With copyType 1, only products
        // the target lacks are copied, and they are inserted. Any other copyType overwrites
        // matching target rows and inserts the rest. The minimum approval quantity carries over
        // only when the target plant has the BKLINTERNET module; otherwise it is written as 0.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // The module check runs before the try block and looks at the target plant.
        boolean hasBKLINTERNET = hasModuleBKLINTERNET(trans, toPlantID);
        try {

            // WASHINGPROCESS_ID is selected too, so copied rows keep the source's washing
            // process. In the upsert case this replaces the target's value.
            sqlStatement = "select pps.product_id, pps.packingsequence, "
                    + "pps.maxcartqty, pps.fulfillmentgroup, pps.defaultstockroom_id, "
                    + "      pps.fixedstockroom, pps.ALLOWROUTEASSISTANTADD, "
                    + "\t\t\t\tpps.FILLPERCENTAGE, pps.ACTIVE, pps.PUTUPTYPE, pps.TREATMENTCHECKSCHEME_ID, pps.MINAPPROVALQTY, "
                    + "pps.PACKINGGROUP, pps.PACKINGPRODUCTTYPE, pps.WASHINGPROCESS_ID "
                    + "from plantproductsettings pps "
                    + "where pps.plant_id = ? ";
            if (copyType == 1) { //means we do not want duplicates, just non-existing PP 
                sqlStatement += "and not exists (select * from plantproductsettings pps1 where pps1.plant_id = ? "
                        + "      and pps1.product_id = pps.product_id)";
            }

            // Bind order follows the text. With copyType 1, the second parameter is the target
            // plant for the not-exists subquery.
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, fromPlantID);
            if (copyType == 1) { //means we do not want duplicates, just non-existing PP
                stmt.setLong(index++, toPlantID);
            }
            PlantProductSettings pps = null;
            long id = -1;
            int amt = 0;
            int fillPercentage = 0;
            long tcsID = -1;

            ArrayList lines = new ArrayList();

            rs = stmt.executeQuery();
            while (rs.next()) {
                pps = new PlantProductSettings();

                index = 1;
                // Each copy is keyed to the target plant and keeps the source row's product id.
                pps.setPlant(new Plant(toPlantID));
                pps.setProduct(new Product(rs.getLong(index++)));
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setPackingSequence(null);
                } else {
                    pps.setPackingSequence(amt);
                }

                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setMaxCartQty(null);
                } else {
                    pps.setMaxCartQty(amt);
                }

                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setFulfillmentGroup(null);
                } else {
                    pps.setFulfillmentGroup(amt);
                }

                // A stockroom id of 0 or less, including NULL read as 0, means no default
                // stockroom.
                id = rs.getLong(index++);
                if (id > 0) {
                    pps.setDefaultStockroom(new StockRoom(id));
                } else {
                    pps.setDefaultStockroom(null);
                }
                pps.setFixedStockroom(rs.getString(index++).equals("Y"));
                pps.setAllowRouteAssistantAdd(rs.getString(index++).equals("Y"));
                fillPercentage = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setFillPercentage(null);
                } else {
                    pps.setFillPercentage(fillPercentage);
                }
                pps.setActive("Y".equals(rs.getString(index++)));
                pps.setPutUpType(rs.getInt(index++));
                tcsID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    pps.setTreatmentCheckScheme(new TreatmentCheckScheme(tcsID));
                } else {
                    pps.setTreatmentCheckScheme(null);
                }
                //only if module is active
                int minApprovalQty = rs.getInt(index++);
                pps.setMinApprovalQty(hasBKLINTERNET ? minApprovalQty : 0);
                
                amt = rs.getInt(index++);
                if (rs.wasNull()) {
                    pps.setPackingGroup(null);
                } else {
                    pps.setPackingGroup(amt);
                }
                
                // getInt turns a NULL packing product type into 0, which createOrStore writes back
                // as NULL.
                pps.setPackingProductType(rs.getInt(index++));
                
                long washId = rs.getLong(index++);
                if (rs.wasNull()) {
                    pps.setWashProcess(null);
                } else {
                    pps.setWashProcess(new WashingProcess(washId));
                }

                lines.add(pps);
            }

            // All source rows are collected first and the query is closed before any writing, so
            // the select is finished before rows of the same table are inserted or updated.
            // Closing these again in finally has no effect on JDBC objects that are already
            // closed.
            if (lines != null && lines.size() > 0) {

                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }

                long sysUserID = trans.getSysUserID();
                stmtStore = con.prepareStatement(this.getSQLUpdate());
                stmtCreate = con.prepareStatement(this.getSQLInsert());
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    pps = (PlantProductSettings) it.next();
                    // With copyType 1, the query has already excluded products the target has, so
                    // a plain insert is used. Otherwise the code updates first and inserts on
                    // NO_DATA_FOUND.
                    if (copyType == 1) {
                        this.createOrStore(stmtCreate, pps.getPlant().getID(), pps, sysUserID, true);
                    } else {
                        try {
                            this.createOrStore(stmtStore, pps.getPlant().getID(), pps, sysUserID, false);
                        } catch (SQLException sqle) {
                            if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                                this.createOrStore(stmtCreate, pps.getPlant().getID(), pps, sysUserID, true);
                            } else {
                                throw sqle;
                            }
                        }
                    }
                }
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
                if (stmtStore != null) {
                    stmtStore.close();
                }
                if (stmtCreate != null) {
                    stmtCreate.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Reads one row by plant and product. Only packing sequence, cart quantity, fulfillment group,
     * fill percentage, put-up type, treatment scheme, packing group and packing product type are
     * filled; other fields keep their defaults. Returns null when there is no row. Plant and
     * product are rebuilt from the arguments, and DbFlag is set to X.
     */
    @Override
    public PlantProductSettings getUnique(Transaction trans, long plantID, long productID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PlantProductSettings ps = null;

        try {
            String sqlStatement
                    = "SELECT PS.PACKINGSEQUENCE, PS.MAXCARTQTY, PS.FULFILLMENTGROUP, "
                    + "       PS.FILLPERCENTAGE, PS.PUTUPTYPE, PS.TREATMENTCHECKSCHEME_ID, PS.PACKINGGROUP, PS.PACKINGPRODUCTTYPE "
                    + "FROM PLANTPRODUCTSETTINGS PS "
                    + "WHERE PS.PLANT_ID = ? AND PS.PRODUCT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, plantID);
            stmt.setLong(idx++, productID);

            rs = stmt.executeQuery();
            int nr = 0;
            if (rs.next()) {
                ps = new PlantProductSettings();
                ps.setPlant(new Plant(plantID));
                ps.setProduct(new Product(productID));
                ps.setDbFlag('X');

                idx = 1;
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setPackingSequence(nr);
                } else {
                    ps.setPackingSequence(null);
                }
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setMaxCartQty(nr);
                } else {
                    ps.setMaxCartQty(null);
                }
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setFulfillmentGroup(nr);
                } else {
                    ps.setFulfillmentGroup(null);
                }

                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setFillPercentage(nr);
                } else {
                    ps.setFillPercentage(null);
                }

                ps.setPutUpType(rs.getInt(idx++));

                long tcsID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    ps.setTreatmentCheckScheme(new TreatmentCheckScheme(tcsID));
                } else {
                    ps.setTreatmentCheckScheme(null);
                }
                
                nr = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    ps.setPackingGroup(nr);
                } else {
                    ps.setPackingGroup(null);
                }
                
                // Packing product type is read with getInt, so NULL reads as 0.
                ps.setPackingProductType(rs.getInt(idx++));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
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

        return ps;

    }

    /**
     * Loads every product in a product group, active or not, with the product-level defaults that
     * updatePlantProduct uses when it has to create a settings row. Numbers read with getInt turn
     * NULL into 0, and ids of 0 or less become null references.
     */
    public ArrayList getAllProductsToUpdatePPS(Transaction trans, long productGroupID) throws ServerArchipelException {
        ArrayList productsToUpdate = new ArrayList();
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PlantProductSettings ps = null;

        try {
            String sqlStatement
                    = "select p.product_id, p.packingsequence, p.maxcartqty, p.fulfillmentgroup, p.putuptype, p.treatmentcheckscheme_id, "
                    + "     p.defaultstockroom_id, p.fixedstockroom, p.typeofmerchandise, p.active \n"
                    + "  from product p\n "
                    + " where p.productgroup_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The single placeholder is bound at index 1 without incrementing, since nothing
            // follows it.
            stmt.setLong(idx, productGroupID);

            rs = stmt.executeQuery();
            Product prod = null;
            while (rs.next()) {

                idx = 1;
                prod = new Product(rs.getLong(idx++)); // 1
                prod.setPackingSequence(rs.getInt(idx++)); // 2
                prod.setMaxCartQty(rs.getInt(idx++)); // 3
                prod.setFulFillmentGroup(rs.getInt(idx++)); // 4
                prod.setPutUpType(rs.getInt(idx++)); // 5

                long id = rs.getLong(idx++); // 6
                if (id > 0) {
                    prod.setTreatmentCheckScheme(new TreatmentCheckScheme(id));
                } else {
                    prod.setTreatmentCheckScheme(null);
                }

                id = rs.getLong(idx++); // 7
                if (id > 0) {
                    prod.setDefaultStockroom(new StockRoom(id));
                } else {
                    prod.setDefaultStockroom(null);
                }

                prod.setFixedStockRoom(rs.getString(idx++).equals("Y")); // 8
                prod.setTypeOfMerchandise(rs.getInt(idx++)); // 9
                prod.setActive("Y".equals(rs.getString(idx++))); // 10
                productsToUpdate.add(prod);

            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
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

        return productsToUpdate;
    }

    /**
     * Reads the settings row for one product at one plant; the arguments come in the order
     * product, then plant. Returns null when there is no row. Otherwise it returns an object
     * without plant or product set, carrying the stored values that updatePPS falls back on.
     */
    @Override
    public PlantProductSettings findPlantProductSettingsForProduct(Transaction trans, long productID, long plantID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PlantProductSettings pps = new PlantProductSettings();

        try {
            String sqlStatement
                    = "select pps.packingsequence, pps.maxcartqty, pps.fulfillmentgroup, pps.putuptype, pps.treatmentcheckscheme_id, pps.active, "
                    + "       pps.defaultstockroom_id, pps.fixedstockroom, pps.allowrouteassistantadd, pps.washingprocess_id "
                    + "  from plantproductsettings pps\n "
                    + " where pps.product_id = ? "
                    + "   and pps.plant_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, plantID);

            rs = stmt.executeQuery();
            idx = 1;
            if (rs.next()) {
                int rez = rs.getInt(idx++);
                if (rs.wasNull()) {
                    pps.setPackingSequence(null);
                } else {
                    pps.setPackingSequence(rez);
                }

                rez = rs.getInt(idx++);
                if (rs.wasNull()) {
                    pps.setMaxCartQty(null);
                } else {
                    pps.setMaxCartQty(rez);
                }

                // Fulfillment group is read with getInt, so NULL reads as 0 here, and updatePPS
                // would then fall back on 0 rather than NULL.
                pps.setFulfillmentGroup(rs.getInt(idx++));
                pps.setPutUpType(rs.getInt(idx++));
                // An id of 0 or less, which includes NULL read as 0, means no scheme; the
                // stockroom and washing-process ids below follow the same rule.
                long id = rs.getLong(idx++);
                if (id > 0) {
                    pps.setTreatmentCheckScheme(new TreatmentCheckScheme(id));
                } else {
                    pps.setTreatmentCheckScheme(null);
                }

                pps.setActive("Y".equals(rs.getString(idx++)));
                id = rs.getLong(idx++);
                if (id > 0) {
                    pps.setDefaultStockroom(new StockRoom(id));
                } else {
                    pps.setDefaultStockroom(null);
                }
                pps.setFixedStockroom(rs.getString(idx++).equals("Y"));
                pps.setAllowRouteAssistantAdd(rs.getString(idx++).equals("Y"));

                id = rs.getLong(idx++);
                if (id > 0) {
                    pps.setWashProcess(new WashingProcess(id));
                } else {
                    pps.setWashProcess(null);
                }
            } else {
                pps = null;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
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

        return pps;

    }

    public void updatePlantProduct(Transaction trans,
            PlantProductSettings pps,
            long productGroupID,
            long plantID,
            boolean status) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        // The products are loaded up front. Each one then costs its own lookup through
        // findPlantProductSettingsForProduct plus one write.
        ArrayList products = getAllProductsToUpdatePPS(trans, productGroupID);
        Iterator it = products.iterator();
        long sysUserID = trans.getSysUserID();

        try {
            stmtStore = con.prepareStatement(this.getSQLUpdatePPS());
            stmtCreate = con.prepareStatement(this.getSQLInsert());
            // The module flag is fetched once per call and used for every product in the group.
            boolean hasBKLINTERNET = hasModuleBKLINTERNET(trans, plantID);
            // Six template values that the create branch can overwrite are saved here and restored
            // at the top of each pass, so one product's defaults do not carry over to the next.
            Integer origPackingSequence = pps.getPackingSequence();
            Integer origMaxCartQty = pps.getMaxCartQty();
            Integer origFulfillmentGroup = pps.getFulfillmentGroup();
            int origPutUpType = pps.getPutUpType();
            TreatmentCheckScheme origTreatmentCheckScheme = pps.getTreatmentCheckScheme();
            boolean origAllowRouteAssistantAdd = pps.isAllowRouteAssistantAdd();
            while (it.hasNext()) {
                Product prod = (Product) it.next();
                pps.setPackingSequence(origPackingSequence);
                pps.setMaxCartQty(origMaxCartQty);
                pps.setFulfillmentGroup(origFulfillmentGroup);
                pps.setPutUpType(origPutUpType);
                pps.setTreatmentCheckScheme(origTreatmentCheckScheme);
                pps.setAllowRouteAssistantAdd(origAllowRouteAssistantAdd);
                long productID = prod.getID();
                int typeOfMerchandise = prod.getTypeOfMerchandise();

                // get the base pps for that product
                PlantProductSettings oldPPS = this.findPlantProductSettingsForProduct(trans, productID, plantID);
                // With an existing row, updatePPS writes through the narrower getSQLUpdatePPS
                // statement. Its NO_DATA_FOUND SQLException is not retried as an insert here and
                // reaches the catch block instead.
                if (oldPPS != null) {
                    updatePPS(stmtStore, oldPPS, pps, sysUserID, productID, plantID, status, typeOfMerchandise, hasBKLINTERNET);
                } else { // if no pps exists then create one
                    // pps is the same object for every product without a row. Fields filled in
                    // here from one product's defaults are reset at the start of each pass, and
                    // plant and product are overwritten on each pass.
                    pps.setPlant(new Plant(plantID));
                    pps.setProduct(new Product(productID));
                    if (pps.getPackingSequence() == null) {
                        pps.setPackingSequence(prod.getPackingSequence());
                    }
                    if (pps.getMaxCartQty() == null) {
                        pps.setMaxCartQty(prod.getMaxCartQty());
                    }
                    if (pps.getFulfillmentGroup() == null) {
                        pps.setFulfillmentGroup(prod.getFulFillmentGroup());
                    }
                    // Put-up type -1 marks an unset template value, and any value of 0 or above is
                    // kept. For example, a template value of -1 with a product default of 2
                    // inserts 2.
                    if (pps.getPutUpType() == -1) {
                        pps.setPutUpType(prod.getPutUpType());
                    }
                    if (pps.getTreatmentCheckScheme() == null) {
                        pps.setTreatmentCheckScheme(prod.getTreatmentCheckScheme());
                    }

                    if (!status) {
                        pps.setActive(prod.isActive()); // one dont want to change this status - so we just set the existing status for product
                    }
                    // only merchandise types 1 and 3 may be added by the route assistant
                    if (typeOfMerchandise == 1 || typeOfMerchandise == 3) {
                    } else {
                        pps.setAllowRouteAssistantAdd(false);
                    }
                    // Without the BKLINTERNET module at this plant, the minimum approval quantity
                    // is stored as 0. parentID -1 is passed because createOrStore does not read
                    // it.
                    pps.setMinApprovalQty(hasBKLINTERNET ? pps.getMinApprovalQty() : 0);
                    this.createOrStore(stmtCreate, -1, pps, sysUserID, true);
                }
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmtCreate != null) {
                    stmtCreate.close();
                }
                if (stmtStore != null) {
                    stmtStore.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Binds getSQLUpdatePPS for one product and plant, taking each value from the template when it
     * is set and from the stored row otherwise. Fill percentage and washing process are not
     * written. Packing group, packing product type and minimum approval quantity always come from
     * the template, so a null template packing group clears the stored one. Throws an SQLException
     * with code NO_DATA_FOUND when no row matched; otherwise returns 0.
     */
    public long updatePPS(PreparedStatement stmt, PersistentObject oldPPS, PersistentObject newPPS, long sysUserID, long productID, long plantID, boolean status, int typeOfMerchandise, boolean hasBKLINTERNET) throws SQLException {
        long id = 0;
        PlantProductSettings ppsOld = (PlantProductSettings) oldPPS;
        PlantProductSettings ppsNew = (PlantProductSettings) newPPS;

        int index = 1;
        // For example, a null template value with a stored 5 writes 5, a template value of 8
        // writes 8, and both null writes NULL.
        if (ppsNew.getPackingSequence() == null) {
            if (ppsOld.getPackingSequence() != null) {
                stmt.setInt(index++, ppsOld.getPackingSequence());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setInt(index++, ppsNew.getPackingSequence());
        }
        if (ppsNew.getMaxCartQty() == null) {
            if (ppsOld.getMaxCartQty() != null) {
                stmt.setInt(index++, ppsOld.getMaxCartQty());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setInt(index++, ppsNew.getMaxCartQty());
        }
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (ppsNew.getFulfillmentGroup() == null) {
            if (ppsOld.getFulfillmentGroup() != null) {
                stmt.setInt(index++, ppsOld.getFulfillmentGroup());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setInt(index++, ppsNew.getFulfillmentGroup());
        }

        // Put-up type has no null. A template value below 0, such as -1, keeps the stored put-up
        // type.
        if (ppsNew.getPutUpType() >= 0) {
            stmt.setInt(index++, ppsNew.getPutUpType());
        } else {
            stmt.setInt(index++, ppsOld.getPutUpType());
        }
        if (ppsNew.getTreatmentCheckScheme() == null) {
            if (ppsOld.getTreatmentCheckScheme() != null) {
                stmt.setLong(index++, ppsOld.getTreatmentCheckScheme().getID());
            } else {
                stmt.setNull(index++, Types.INTEGER);
            }
        } else {
            stmt.setLong(index++, ppsNew.getTreatmentCheckScheme().getID());
        }

        // When status is true the template's active flag is written; when it is false the stored
        // flag is kept.
        if (status) {
            stmt.setString(index++, ppsNew.isActive() ? "Y" : "N");
        } else {
            stmt.setString(index++, ppsOld.isActive() ? "Y" : "N");
        }

        // The stockroom and its fixed flag are taken together from one source: the template when
        // it has a stockroom, else the stored row, else NULL with fixed set to N.
        if (ppsNew.getDefaultStockroom() == null) {
            if (ppsOld.getDefaultStockroom() != null) {
                stmt.setLong(index++, ppsOld.getDefaultStockroom().getID());
                stmt.setString(index++, ppsOld.isFixedStockroom() ? "Y" : "N");
            } else {
                stmt.setNull(index++, Types.INTEGER);
                stmt.setString(index++, "N");
            }
        } else {
            stmt.setLong(index++, ppsNew.getDefaultStockroom().getID());
            stmt.setString(index++, ppsNew.isFixedStockroom() ? "Y" : "N");
        }

        // Route-assistant adding is kept only for merchandise types 1 and 3. Every other type is
        // written as N, whatever the template says.
        if (typeOfMerchandise == 1 || typeOfMerchandise == 3) {
            stmt.setString(index++, ppsNew.isAllowRouteAssistantAdd() ? "Y" : "N");
        } else {
            stmt.setString(index++, "N");
        }

        // The minimum approval quantity comes from the template, or is 0 when the plant lacks the
        // BKLINTERNET module.
        stmt.setInt(index++, hasBKLINTERNET ? ppsNew.getMinApprovalQty() : 0);
        
        if (ppsNew.getPackingGroup() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, ppsNew.getPackingGroup());
        }
        
        if (ppsNew.getPackingProductType() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setInt(index++, ppsNew.getPackingProductType());
        }
        
        // The key goes last, matching the WHERE clause of getSQLUpdatePPS.
        stmt.setLong(index++, plantID);
        stmt.setLong(index++, productID);

        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    /**
     * Returns true only when a settings row exists for the product and plant and its
     * allowrouteassistantadd column is Y; no row gives false. If the query fails, the exception
     * goes to the handler, and the method returns false if the handler returns.
     */
    public boolean isAllowToBeAddedByPDA(Transaction trans, long productID, long plantID) throws ServerArchipelException {
        long id = 0;
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PlantProductSettings pps = new PlantProductSettings();

        try {

            String sqlStatement
                    = "select pps.allowrouteassistantadd "
                    + "  from plantproductsettings pps\n "
                    + " where pps.product_id = ? "
                    + "   and pps.plant_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, plantID);

            rs = stmt.executeQuery();
            idx = 1;
            if (rs.next()) {

                // getString(1) reads the only selected column; the running idx is not used for it.
                String addToPDA = rs.getString(1);
                if (!addToPDA.equals("Y")) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return false;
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
    }

    /**
     * Looks up the plant's code through pdPlant and asks the application server whether the
     * BKLINTERNET module is enabled for it. If that fails and the handler returns, the result
     * stays false, and callers then store 0 as the minimum approval quantity.
     */
    protected boolean hasModuleBKLINTERNET(Transaction trans, long plantID) throws ServerArchipelException {
        boolean hasBKLINTERNET = false;

        try {
            hasBKLINTERNET = AppServer.getInstance().hasModule(pdPlant.getPlantCodeByID(trans, plantID), "BKLINTERNET");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return hasBKLINTERNET;
    }
    
}
