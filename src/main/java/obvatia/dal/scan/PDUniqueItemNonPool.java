/*
 * Maps garment items to the UNIQUEITEMNONPOOL table and runs the SQL this table needs. The
 * constructor sets the insert, update, load and delete texts. createOrStore binds one object's
 * fields for both the insert and the update, and loadInfo fills an object from one LOAD row. The
 * query methods take the connection from the given Transaction, close their own statements and
 * result sets, and pass errors to ExceptionHandlerServer. They look up garment sequence numbers,
 * replacement work order lines, outscan batches and customers, set or clear the charged-for-loss
 * flag for wearer inventories, and move temporarily moved garments back to their original wearer.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that extends the generic PersistenceDelegate for UniqueItemNonPool. It
 * adds the table-specific SQL, row mapping and batch operations listed by IPDUniqueItemNonPool.
 */
@Repository
final public class PDUniqueItemNonPool extends PersistenceDelegate<UniqueItemNonPool>
        implements IPDUniqueItemNonPool {

    /**
     * Sets the four SQL texts. Their placeholder order is the contract that createOrStore and
     * loadInfo follow, so a column added here must also be added at the matching bind or read
     * position there.
     */
    public PDUniqueItemNonPool() {
        // Seventeen placeholders with uniqueitem_id first. createOrStore binds the ID at index 1
        // only when creating, and the other sixteen values follow in exactly this column order.
        CREATE = "insert into UNIQUEITEMNONPOOL (uniqueitem_id, garmentsequencenumber, wearerinventory_id, weareremployment_id, washesthisissue, repairsthisissue " + "\t, rewashthisissue, replacementworkorderline_id, freeextragarment, enddatefreeextra, systemuser_id, timestamp, DEPOSITSTOCKLOCATION, originalweareremployment_id, originalwearerinventory_id, moveddate, chargedforloss) values " + "(?, ?, ?, ?, ?, " + "?, ?, ?, ?, ?, " + "?, ?, ?, ?, ?, " + "?, ? )";
        // Sixteen SET placeholders in the same order as the insert without the ID, followed by the
        // ID in the WHERE clause as the seventeenth parameter.
        STORE = "update UNIQUEITEMNONPOOL set garmentsequencenumber = ?, wearerinventory_id = ?, weareremployment_id = ?, washesthisissue = ?,  " + "\trepairsthisissue = ?, rewashthisissue = ?, replacementworkorderline_id = ?, freeextragarment = ?, enddatefreeextra = ?, systemuser_id = ?, " + " \ttimestamp = ?, DEPOSITSTOCKLOCATION = ?, originalweareremployment_id = ?, originalwearerinventory_id = ?, moveddate = ?, chargedforloss = ?   "
                + "where uniqueitem_id = ?";
        // Joins UNIQUEITEM on the ID, so a row is found only when both tables hold the item. The
        // timestamp read back is UNIQUEITEM.timestamp, not the one this table stores. loadInfo
        // reads the columns by position from column 2 on.
        LOAD = "select UNIQUEITEMNONPOOL.uniqueitem_id, garmentsequencenumber, wearerinventory_id, " +
                "       weareremployment_id, washesthisissue, repairsthisissue, \t      rewashthisissue, replacementworkorderline_id, freeextragarment, enddatefreeextra, " +
                "\t      UNIQUEITEMNONPOOL.systemuser_id, UNIQUEITEM.timestamp, DEPOSITSTOCKLOCATION, originalweareremployment_id, originalwearerinventory_id, moveddate, chargedforloss " +
                " from UNIQUEITEMNONPOOL, UNIQUEITEM " +
                " where UNIQUEITEMNONPOOL.uniqueitem_id = UNIQUEITEM.uniqueitem_id and UNIQUEITEMNONPOOL.uniqueitem_id = ? ";
        // Deletes only the row in this table; the matching UNIQUEITEM row is left as it is.
        REMOVE = "delete from UNIQUEITEMNONPOOL where uniqueitem_id = ?";
    }

    /**
     * Delegates for related objects. loadDetails and moveGarmentToOriginalCustomer use them to
     * fill in referenced objects and write inventories and scans.
     */
    private IPDDeliveryPoint pdDeliveryPoint;

    private IPDLocker pdLocker;

    private IPDGarmentDispenser pdGarmentDispenser;

    private IPDFlag pdFlag;

    private IPDWearerEmployment pdWearerEmployment;

    private IPDWearerInventory pdWearerInventory;

    /**
     * Used only to create the scan that moveGarmentToOriginalCustomer records for each garment
     * moved back.
     */
    private IPDScan pdScan;

    /**
     * Loads the shared unique item fields (business unit, primary ID and the like) onto a
     * UniqueItemNonPool before a scan is built from it.
     */
    private IPDUniqueItem pdUniqueItem;

    /**
     * Loads the fixed info whose quality grade is then loaded through pdQualityGrade.
     */
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

    private IPDQualityGrade pdQualityGrade;

    /*
     * 
     *	@see	obvatia.dal.PersistenceDelegate#getCollection(obvatia.dal.Transaction, obvatia.util.SelectionCriteria)
     */
    @Override
    public ArrayList<UniqueItemNonPool> getCollection(Transaction trans, SelectionCriteria sc)
            throws ServerArchipelException {
        // Builds a SELECT * with optional criteria and maps each row to a new UniqueItemNonPool.
        // If an exception is passed to ExceptionHandlerServer and that call returns, the list may
        // be null or hold only the rows read so far.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueItemNonPool> al = null;
        try {
            // The always-true 0=0 lets the criteria be appended with a plain AND, whether or not
            // any are given.
            String sqlStatement = "SELECT * FROM UNIQUEITEMNONPOOL WHERE 0=0 ";
            String sqlWhere;
            if ((sqlWhere = getSQLWhere(sc)) != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity hint and may be 0. The list still grows
            // to hold every row.
            al = new ArrayList<UniqueItemNonPool>(rs.getFetchSize());
            while (rs.next()) {
                // Columns are read by position from SELECT *, so this mapping depends on the
                // table's physical column order. Here column 3 is taken as the wearer employment
                // and column 4 as the wearer inventory.
                int i = 1;
                long id = rs.getLong(i++);
                UniqueItemNonPool uniqueitemnonpool = new UniqueItemNonPool(id);
                uniqueitemnonpool.setGarmentSequenceNumber(rs.getInt(i++));
                long wearerEmploymentID = rs.getLong(i++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference
                // from an ID of 0. A missing one is stored as null.
                if (rs.wasNull()) {
                    uniqueitemnonpool.setWearerEmployment(null);
                } else {
                    uniqueitemnonpool.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
                }
                long wearerInventoryID = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemnonpool.setWearerInventory(null);
                } else {
                    uniqueitemnonpool.setWearerInventory(new WearerInventory(wearerInventoryID));
                }
                uniqueitemnonpool.setWashesThisIssue(rs.getInt(i++));
                uniqueitemnonpool.setRepairsThisIssue(rs.getInt(i++));
                uniqueitemnonpool.setRewashThisIssue(rs.getInt(i++));
                long replacementWorkOrderLineID = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemnonpool.setReplacementWorkOrderLine(null);
                } else {
                    uniqueitemnonpool.setReplacementWorkOrderLine(new WorkOrderLine(replacementWorkOrderLineID));
                }
                // The flag is stored as a character. Only "Y" gives true, so "N", any other value
                // or NULL gives false.
                uniqueitemnonpool.setFreeExtraGarment("Y".equals(rs.getString(i++)));
                uniqueitemnonpool.setEndDateFreeExtra(rs.getDate(i++));
                uniqueitemnonpool.setSystemUserID(rs.getLong(i++));
                uniqueitemnonpool.setTimestamp(rs.getTimestamp(i++));
                // Only the first twelve columns are mapped. Deposit stock location, the original
                // employment and inventory, moved date and charged-for-loss are not set on objects
                // returned from here.
                al.add(uniqueitemnonpool);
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

    /*(non-Javadoc)
     * @see obvatia.dal.PersistenceDelegate#loadInfo(java.sql.Connection, java.sql.PreparedStatement, obvatia.bl.PersistentObject)
     */
    @Override
    public void loadInfo(Connection conn, PreparedStatement stmt, UniqueItemNonPool po) throws Exception {
        // The statement must be prepared from LOAD: parameter 1 is the item ID, and the columns
        // are read in LOAD's select order. The caller owns the statement, so only the result set
        // is closed here.
        ResultSet rs = null;
        try {
            UniqueItemNonPool uniqueitemnonpool = po;
            stmt.setLong(1, uniqueitemnonpool.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // An absent row is reported as an SQLException carrying the NO_DATA_FOUND code,
                // which lets callers treat a missing item differently from other SQL errors.
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Starts at column 2 because column 1 is the ID the object already holds.
            int i = 2;
            uniqueitemnonpool.setGarmentSequenceNumber(rs.getInt(i++));
            // LOAD lists wearerinventory_id before weareremployment_id, so the inventory is read
            // first here.
            long wearerInventoryID = rs.getLong(i++);
            if (rs.wasNull()) {
                uniqueitemnonpool.setWearerInventory(null);
            } else {
                uniqueitemnonpool.setWearerInventory(new WearerInventory(wearerInventoryID));
            }
            long wearerEmploymentID = rs.getLong(i++);
            if (rs.wasNull()) {
                uniqueitemnonpool.setWearerEmployment(null);
            } else {
                uniqueitemnonpool.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
            }
            uniqueitemnonpool.setWashesThisIssue(rs.getInt(i++));
            uniqueitemnonpool.setRepairsThisIssue(rs.getInt(i++));
            uniqueitemnonpool.setRewashThisIssue(rs.getInt(i++));
            long replacementWorkOrderLineID = rs.getLong(i++);
            if (rs.wasNull()) {
                uniqueitemnonpool.setReplacementWorkOrderLine(null);
            } else {
                uniqueitemnonpool.setReplacementWorkOrderLine(new WorkOrderLine(replacementWorkOrderLineID));
            }
            uniqueitemnonpool.setFreeExtraGarment("Y".equals(rs.getString(i++)));
            uniqueitemnonpool.setEndDateFreeExtra(rs.getDate(i++));
            uniqueitemnonpool.setSystemUserID(rs.getLong(i++));
            // Column 12 of LOAD is UNIQUEITEM.timestamp, because of the join.
            uniqueitemnonpool.setTimestamp(rs.getTimestamp(i++));
            uniqueitemnonpool.setDepositStockLocation(rs.getString(i++));
            long originalWearerEmploymentID = rs.getLong(i++);
            if (rs.wasNull()) {
                uniqueitemnonpool.setOriginalWearerEmployment(null);
            } else {
                uniqueitemnonpool.setOriginalWearerEmployment(new WearerEmployment(originalWearerEmploymentID));
            }
            long originalWearerInventoryID = rs.getLong(i++);
            if (rs.wasNull()) {
                uniqueitemnonpool.setOriginalWearerInventory(null);
            } else {
                uniqueitemnonpool.setOriginalWearerInventory(new WearerInventory(originalWearerInventoryID));
            }
            uniqueitemnonpool.setMovedDate(rs.getDate(i++));
            // Reads the last LOAD column. "Y" means charged; any other value, including NULL, is
            // read as not charged.
            uniqueitemnonpool.setChargedForLoss("Y".equals(rs.getString(i++)));
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    @Override
    public void loadDetails(Transaction trans, UniqueItemNonPool po) throws ServerArchipelException {
        // Requires a non-null wearer employment. loadRelatedInfo must also leave a non-null
        // wearer, because getWearer() is dereferenced without a check. Each optional reference is
        // loaded only when present.
        UniqueItemNonPool uniqueItemNonPool = po;
        WearerEmployment weareremployment = uniqueItemNonPool.getWearerEmployment();
        // Loads the employment's related objects first, since the flag, locker, delivery point and
        // dispenser checked below are read from what it fills in.
        pdWearerEmployment.loadRelatedInfo(trans, weareremployment);
        if (weareremployment.getFlag() != null) {
            pdFlag.loadInfo(trans, weareremployment.getFlag());
        }
        if (weareremployment.getWearer().getFlag() != null) {
            pdFlag.loadInfo(trans, weareremployment.getWearer().getFlag());
        }
        if (weareremployment.getLocker() != null) {
            pdLocker.loadInfo(trans, weareremployment.getLocker());
        }
        if (weareremployment.getDeliveryPoint() != null) {
            pdDeliveryPoint.loadInfo(trans, weareremployment.getDeliveryPoint());
        }
        if (weareremployment.getGarmentDispenser() != null) {
            pdGarmentDispenser.loadInfo(trans, weareremployment.getGarmentDispenser());
        }
    }

    /*
     * Binds the fields for an insert or an update and executes the statement.
     */
    public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        // Binds every field for either statement and executes it. On create the ID is parameter 1.
        // On store it is parameter 17, at the end of the WHERE clause. For create the sequence is:
        // 1 ID, 2 sequence, 3 inventory, 4 employment, 5-7 counters, 8 replacement line, 9 free
        // extra, 10 end date, 11 user, 12 timestamp, 13 deposit location, 14-15 originals, 16
        // moved date, 17 charged.
        int rows;
        int i = 1;
        UniqueItemNonPool uniqueitemnonpool = (UniqueItemNonPool) po;
        if (createOperation) {
            stmt.setLong(i++, uniqueitemnonpool.getID());
        }
        stmt.setInt(i++, uniqueitemnonpool.getGarmentSequenceNumber());
        // Null references are bound as NUMERIC NULL, which matches how loadInfo turns SQL NULL
        // back into a null reference.
        if (uniqueitemnonpool.getWearerInventory() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemnonpool.getWearerInventory().getID());
        }
        if (uniqueitemnonpool.getWearerEmployment() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemnonpool.getWearerEmployment().getID());
        }
        stmt.setInt(i++, uniqueitemnonpool.getWashesThisIssue());
        stmt.setInt(i++, uniqueitemnonpool.getRepairsThisIssue());
        stmt.setInt(i++, uniqueitemnonpool.getRewashThisIssue());
        if (uniqueitemnonpool.getReplacementWorkOrderLine() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemnonpool.getReplacementWorkOrderLine().getID());
        }
        // Booleans are written as "Y"/"N", which is what the readers and the charged-for-loss
        // updates compare against.
        stmt.setString(i++, uniqueitemnonpool.isFreeExtraGarment() ? "Y" : "N");
        stmt.setDate(i++, uniqueitemnonpool.getEndDateFreeExtra());
        stmt.setLong(i++, sysUserID);
        // The stored timestamp is always the current server time. Any timestamp held by the object
        // is ignored.
        stmt.setTimestamp(i++, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
        stmt.setString(i++, uniqueitemnonpool.getDepositStockLocation());
        if (uniqueitemnonpool.getOriginalWearerEmployment() != null) {
            stmt.setLong(i++, uniqueitemnonpool.getOriginalWearerEmployment().getID());
        } else {
            stmt.setNull(i++, Types.NUMERIC);
        }
        if (uniqueitemnonpool.getOriginalWearerInventory() != null) {
            stmt.setLong(i++, uniqueitemnonpool.getOriginalWearerInventory().getID());
        } else {
            stmt.setNull(i++, Types.NUMERIC);
        }
        stmt.setDate(i++, uniqueitemnonpool.getMovedDate());
        stmt.setString(i++, uniqueitemnonpool.isChargedForLoss() ? "Y" : "N");
        // Only the update has the trailing WHERE parameter, so the ID is bound last, after the
        // sixteen SET values.
        if (!createOperation) {
            stmt.setLong(i++, po.getID());
        }
        rows = stmt.executeUpdate();
        // An update that matches no row raises NO_DATA_FOUND. An insert is not checked, because a
        // failed insert already throws from executeUpdate.
        if (!createOperation && rows == 0) {
            throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns the object's existing ID unchanged. The ID must be set before create is called,
        // because it is bound as the primary key.
        return uniqueitemnonpool.getID();
    }

    /*(non-Javadoc)
	 * @see obvatia.dal.scan.IPDUniqueItemNonPool#create(java.sql.Connection, java.sql.PreparedStatement, obvatia.bl.scan.UniqueItemNonPool, long)
	 */
    @Override
    public long create(Connection conn, PreparedStatement stmt, UniqueItemNonPool po, long sysUserID) throws Exception {
        // The statement passed in must be prepared from CREATE so the seventeen binds line up.
        return createOrStore(conn, stmt, po, sysUserID, true);
    }

    /* (non-Javadoc)
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#store(java.sql.Connection, java.sql.PreparedStatement, obvatia.bl.scan.UniqueItemNonPool, long)
     */
    @Override
    public void store(Connection conn, PreparedStatement stmt, UniqueItemNonPool po, long sysUserID) throws Exception {
        // The statement passed in must be prepared from STORE; a missing row surfaces as
        // NO_DATA_FOUND from createOrStore.
        createOrStore(conn, stmt, po, sysUserID, false);
    }

    /**
     * Return available sequences for a Wearer Inventory 
     * @param 	Transaction trans
     * @param long wearerInventoryID
     * @return	ArrayList
     * @exception ServerArchipelException 
     */
    public ArrayList getAvailableSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
        // Returns the free sequence numbers that come right after a used one, ascending and
        // without duplicates. On an error passed to the handler, it returns null if the handler
        // returns.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            // For each used number n, n+1 is returned when no row of the same inventory already
            // has n+1. Example: used 1, 2 and 4 give the candidates 2, 3 and 5; 2 is taken, so the
            // result is [3, 5]. Gaps below the lowest used number are never returned, and an
            // inventory with no rows gives an empty list.
            String sqlStatement =
                    "select distinct UINP.GARMENTSEQUENCENUMBER + 1 " +
                            "from UNIQUEITEMNONPOOL UINP " +
                            "where UINP.WEARERINVENTORY_ID = ? " +
                            "and not exists (select * from UNIQUEITEMNONPOOL UINP1 " +
                            "where UINP1.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID " +
                            "and UINP1.GARMENTSEQUENCENUMBER = (UINP.GARMENTSEQUENCENUMBER + 1)) " +
                            "order by 1 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerInventoryID);
            rs = stmt.executeQuery();
            ArrayList al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Values are added as boxed Integers into a raw list, so callers must cast
                // elements to Integer.
                al.add(rs.getInt(1));
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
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

    /* (non-Javadoc)
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#getUsedSequencesWI(obvatia.dal.Transaction, long)
     */
    @Override
    public ArrayList getUsedSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
        // Returns every sequence number used in the inventory, ascending. Duplicates are kept if
        // several rows share a number. The result is null after a handled error.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            String sqlStatement =
                    "select UINP.GARMENTSEQUENCENUMBER " +
                            "from UNIQUEITEMNONPOOL UINP " +
                            "where UINP.WEARERINVENTORY_ID = ? " +
                            "order by 1 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerInventoryID);
            rs = stmt.executeQuery();
            ArrayList al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                al.add(rs.getInt(1));
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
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

    /*	
     *	@see obvatia.dal.scan.IPDUniqueItemNonPool#moveGarmentToOriginalCustomer(obvatia.dal.Transaction, obvatia.bl.applicationaccess.PlantProcess, obvatia.util.ABSResourceBundle)
     */
    @Override
    public void moveGarmentToOriginalCustomer(Transaction trans, PlantProcess process, ABSResourceBundle res) throws ServerArchipelException {
        // Scheduled job for one plant. It finds garments moved away longer than the configured
        // number of days, moves each back to its original wearer inventory and employment, adjusts
        // both inventories' counts, records a scan, and writes a report line per garment to the
        // process log.
        ScheduledProcessLogFile log = null;
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The log is opened before anything else so that the licence check, the report and any
            // error message all go into it. The finally block always ends it, early return
            // included.
            log = new ScheduledProcessLogFile(
                    process.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(process.getLastRun()),
                    "",
                    3,
                    ScheduledProcessLogFile.getSettingLogDestination(process.getPlant()));
            // Without the TEMPMOVEGARMENT module in the plant's licence, only a message is logged
            // and nothing is changed.
            if (!AppServer.getInstance().hasModule(process.getPlant().getCode(), "TEMPMOVEGARMENT")) {
                log.addMessageLine("Module TempMoveGarment is not in the licence of the plant " + process.getPlant().getCode());
                return;
            }
            // If the period setting cannot be read, the error is only logged and the period stays
            // 0, so the age condition compares against 0.
            int days = 0;
            try {
                days = AppServer.getInstance().getIntSettingValue(process.getPlant(), "MOVEGARMENTPERIODDAY");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
            // Selects items of the plant's business units whose original employment, original
            // inventory and moved date are all set. The current customer (c1) is the "from" side
            // and the original customer (c2) the "to" side. On servers other than Oracle the date
            // function is called with the dbo. schema prefix.
            String sqlStatement =
                    "select a.uniqueitem_id, c1.customernumber, c2.customernumber, c1.name, c2.name, p.code from " +
                            "uniqueitemnonpool a, " +
                            "uniqueitem b, " +
                            "businessunit c, " +
                            "weareremployment we1, " +
                            "weareremployment we2, " +
                            "wearer w1, " +
                            "wearer w2, " +
                            "customer c1, " +
                            "customer c2, " +
                            "product p " +
                            "where a.uniqueitem_id = b.uniqueitem_id and " +
                            "b.businessunit_id = c.businessunit_id and " +
                            "c.plant_id = ? and " +
                            "a.originalweareremployment_id is not null and " +
                            "a.originalwearerinventory_id is not null and " +
                            "a.moveddate is not null and " +
                            (isOracleServer() ? "" : "dbo.") + "getdatediff(?, a.moveddate) >= ? " +
                            "and we1.weareremployment_id = a.weareremployment_id " +
                            "and we1.wearer_id = w1.wearer_id " +
                            "and w1.customer_id = c1.customer_id " +
                            "and we2.weareremployment_id = a.originalweareremployment_id " +
                            "and we2.wearer_id = w2.wearer_id " +
                            "and w2.customer_id = c2.customer_id " +
                            "and b.product_id = p.product_id";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters in query order: plant ID, today's date as the first argument of the
            // date-difference function, then the minimum number of days.
            stmt.setLong(1, process.getPlant().getID());
            stmt.setDate(2, new Date(java.lang.System.currentTimeMillis()));
            stmt.setInt(3, days);
            rs = stmt.executeQuery();
            boolean first = true;
            while (rs.next()) {
                UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
                // Loads the full row through LOAD, because the original inventory and employment
                // needed below are not in the selected columns.
                loadInfo(trans, uinp);
                long fromCustNr = rs.getLong(2);
                long toCustNr = rs.getLong(3);
                String fromCustName = rs.getString(4);
                String toCustName = rs.getString(5);
                String product = rs.getString(6);

                // Update wearerinventory:
                WearerInventory wi = uinp.getWearerInventory();
                // Takes one garment off the current inventory before the item is switched. wi is
                // read before setWearerInventory, so this decrement hits the inventory the garment
                // is leaving.
                pdWearerInventory.loadInfo(trans, wi);
                // Both counts are decremented and floored at 0, so an inventory already at 0 stays
                // at 0 instead of going negative.
                wi.setCircInventory(wi.getCircInventory() - 1);
                if (wi.getCircInventory() < 0) {
                    wi.setCircInventory(0);
                }
                wi.setMaxInventory(wi.getMaxInventory() - 1);
                if (wi.getMaxInventory() < 0) {
                    wi.setMaxInventory(0);
                }
                pdWearerInventory.store(trans, wi);

                // Update uniqueitemnonpool:
                uinp.setWearerInventory(uinp.getOriginalWearerInventory());
                // The original employment and inventory become current, and the originals and
                // moved date are cleared. A stored item therefore no longer matches the selection,
                // so a second run does not move it again.
                uinp.setWearerEmployment(uinp.getOriginalWearerEmployment());
                uinp.setOriginalWearerEmployment(null);
                uinp.setOriginalWearerInventory(null);
                uinp.setMovedDate(null);
                // Uses the Transaction-based store, which leads to createOrStore and refreshes the
                // user and timestamp columns.
                store(trans, uinp);

                // Update wearerinventory:
                wi = uinp.getWearerInventory();
                // Reloads the original inventory, which is now current, before incrementing, so
                // the store does not overwrite its counts with stale values.
                pdWearerInventory.loadInfo(trans, wi);
                // The increments are not capped. Example: circulation 3 and maximum 5 become 4 and
                // 6.
                wi.setCircInventory(wi.getCircInventory() + 1);
                wi.setMaxInventory(wi.getMaxInventory() + 1);
                pdWearerInventory.store(trans, wi);

                // Load the item details needed to make the scan
                pdUniqueItem.loadInfo(trans, uinp);
                // Loads the shared item data, fixed info, quality grade and employment details
                // onto the item, because makeScan builds the scan from the fully loaded object.
                UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uinp.getID());
                pdUniqueItemFixedInfo.loadInfo(trans, uif);
                if (uif.getQualityGrade() != null) {
                    pdQualityGrade.loadInfo(trans, uif.getQualityGrade());
                }
                uinp.setUniqueItemFixedInfo(uif);
                pdWearerEmployment.loadRelatedInfo(trans, uinp.getWearerEmployment());

                // Builds the scan with the session user and the transaction type looked up by code
                // "89" in the session's locale. The item's business unit is then set on it before
                // it is created.
                Scan scan = uinp.makeScan(getSession().toUserSession(), AppServer.getInstance().getTransactionTypeID("89", getSession().getLocale()));
                scan.setBusinessUnit(uinp.getBusinessUnit());
                pdScan.create(trans, scan);

                // The header and dash line are written only before the first garment, so an empty
                // run logs just the "no garments found" message.
                if (first) {
                    log.addMessageLine(ABSUtil.rightPad(getResourceBundle().getString("msgBarcode"), 25, ' ') +
                            ABSUtil.rightPad(getResourceBundle().getString("Product"), 10, ' ') +
                            ABSUtil.rightPad(getResourceBundle().getString("From_customer"), 50, ' ') +
                            ABSUtil.rightPad(getResourceBundle().getString("To_customer"), 50, ' '));
                    log.addMessageLine(ABSUtil.rightPad("", 105, '-'));
                    first = false;
                }
                // Each report line pads the barcode to 25 characters, the product code to 10, and
                // each customer number and name to 50.
                log.addMessageLine(ABSUtil.rightPad(uinp.getPrimaryID(), 25, ' ') +
                        ABSUtil.rightPad(product, 10, ' ') +
                        ABSUtil.rightPad(fromCustNr + " " + fromCustName, 50, ' ') +
                        ABSUtil.rightPad(toCustNr + " " + toCustName, 50, ' '));
            }
            // first is still true only when the loop found no rows.
            if (first) {
                log.addMessageLine(getResourceBundle().getString("msgNoGarmentsFound"));
            }
        } catch (Exception ex) {
            // log is assigned as the first step. If its constructor throws, log is still null and
            // no message is written.
            if (log != null) {
                // The exception text is added to the log before the handler is called, so the
                // process log shows why the run stopped.
                log.addMessageLine(ex.getMessage());
            }
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (log != null) {
                    // Ends the log before closing the cursor, so the log is finalised even if
                    // closing the result set or statement fails.
                    log.end();
                }
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /*
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#getUniqueItemsForOutscanWorkOrdersInBatch(obvatia.dal.Transaction, long, long, long, long, long, java.util.ArrayList, java.util.ArrayList, java.sql.Date, java.sql.Date)
     */
    @Override
    public ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(Transaction trans, long customerID, long minWearer, long maxWearer, long minWorkOrder, long maxWorkOrder, ArrayList workorderIDs, ArrayList shipmentListLineIDs, Date minAssignDate, Date maxAssignDate) throws ServerArchipelException {
        // Selects items for a batch outscan in the session's current business unit, optionally
        // limited by shipment lists and then by either work order IDs or customer, wearer range,
        // work order range and issue date range. Only the ID and business unit of each item are
        // filled in.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // Status and stay filter: status code "30" with a stay number outside 20 to 29, or
            // status code "20" with stay number 10. The work order is left-outer-joined, so items
            // not issued by a work order remain unless a work-order condition is added.
            String sqlStatement =
                    "select a.uniqueitem_id, a.businessunit_id " +
                            "from uniqueitem a, " +
                            "uniqueitemnonpool b, " +
                            "uniqueitemfixedinfo c left outer join workorder wo on c.issuedbyworkorder_id = wo.workorder_id ," +
                            "status st, " +
                            "weareremployment we, " +
                            "wearer w, " +
                            "product p, " +
                            "sizedefinition s, " +
                            "stay " +
                            "where a.businessunit_id = ? and " +
                            "a.uniqueitem_id = b.uniqueitem_id and " +
                            "b.uniqueitem_id = c.uniqueitem_id and " +
                            "a.product_id = p.product_id and " +
                            "a.sizedefinition_id = s.sizedefinition_id and " +
                            "a.status_id = st.status_id and " +
                            "a.stay_id = stay.stay_id and " +
                            "((st.code = ? and (stay.staynr < 20 or stay.staynr > 29)) or ((st.code = ?) and (stay.staynr = 10)) )and " +
                            "b.weareremployment_id = we.weareremployment_id and " +
                            "we.wearer_id = w.wearer_id ";
            if (shipmentListLineIDs != null && shipmentListLineIDs.size() > 0) {
                sqlStatement = sqlStatement +
                        " and exists ( select 1 from  issuehistory ih, shipmentlistline sll, workorderline wol \n   where ih.uniqueitem_link_id=a.uniqueitem_id and \n   sll.shipmentlistline_id=ih.shipmentlistline_id\n   and sll.workorderline_id=wol.workorderline_id\n   and wol.workorder_id = wo.workorder_id    " +
                        "and " + ABSUtil.prepareConditionsForSqlInSplitted("sll.shipmentlist_id", shipmentListLineIDs.size(), 999);
                sqlStatement = sqlStatement + " ) ";
            }
            // A work order ID list replaces the customer and range filters completely. Customer,
            // wearer, work order and date limits apply only when no IDs are given.
            if (workorderIDs != null && workorderIDs.size() > 0) {
                sqlStatement = sqlStatement +
                        " and " + ABSUtil.prepareConditionsForSqlInSplitted("wo.workorder_id", workorderIDs.size(), 999);
            } else {
                sqlStatement = sqlStatement +
                        "and w.customer_id = ? " +
                        (minWearer > 0 ? "and w.wearernumber >= ? " : "") +
                        (maxWearer > 0 ? "and w.wearernumber <= ? " : "") +
                        (minWorkOrder > 0 ? "and wo.workordernumber >= ? " : "") +
                        (maxWorkOrder > 0 ? "and wo.workordernumber <= ? " : "") +
                        (minAssignDate != null ? "and c.lastissuedate >= ? " : "") +
                        (maxAssignDate != null ? "and c.lastissuedate <= ? " : "");
            }
            // Rows are ordered by wearer, work order, product code and size code, which is the
            // order callers receive the items in.
            sqlStatement = sqlStatement + "order by w.wearernumber, wo.workordernumber, p.code, s.code ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The business unit comes from the session, not from a parameter. Binding follows the
            // order in which SQL fragments were appended: unit, the two status codes, shipment
            // list IDs, then either work order IDs or the customer and ranges.
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            stmt.setString(index++, "30");
            stmt.setString(index++, "20");
            if (shipmentListLineIDs != null && shipmentListLineIDs.size() > 0) {
                Iterator itSLL = shipmentListLineIDs.iterator();
                while (itSLL.hasNext()) {
                    stmt.setLong(index++, ((DTONumber) itSLL.next()).getID());
                }
            }
            if (workorderIDs != null && workorderIDs.size() > 0) {
                Iterator itWO = workorderIDs.iterator();
                while (itWO.hasNext()) {
                    stmt.setLong(index++, ((Long) itWO.next()).longValue());
                }
            } else {
                stmt.setLong(index++, customerID);
                if (minWearer > 0) {
                    stmt.setLong(index++, minWearer);
                }
                if (maxWearer > 0) {
                    stmt.setLong(index++, maxWearer);
                }
                if (minWorkOrder > 0) {
                    stmt.setLong(index++, minWorkOrder);
                }
                if (maxWorkOrder > 0) {
                    stmt.setLong(index++, maxWorkOrder);
                }
                if (minAssignDate != null) {
                    stmt.setDate(index++, minAssignDate);
                }
                if (maxAssignDate != null) {
                    stmt.setDate(index++, maxAssignDate);
                }
            }
            rs = stmt.executeQuery();
            al = new ArrayList<UniqueItemNonPool>(rs.getFetchSize());
            while (rs.next()) {
                int i = 1;
                long id = rs.getLong(i++);
                UniqueItemNonPool uniqueitemnonpool = new UniqueItemNonPool(id);
                // Column 2 is the item's own business unit, which with this filter equals the
                // session's current unit.
                id = rs.getLong(i++);
                uniqueitemnonpool.setBusinessUnit(new BusinessUnit(id));
                al.add(uniqueitemnonpool);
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

    /* (non-Javadoc)
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#getOneUniqueItemNonPoolForReplacementWorkOrderLine(obvatia.dal.Transaction, long)
     */
    @Override
    public long getOneUniqueItemNonPoolForReplacementWorkOrderLine(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns the highest item ID that references the work order line. MAX always yields one
        // row, so when no item matches, the NULL is read as 0. The value -1 comes back only if the
        // query fails and the handler returns.
        long id = -1;
        try {
            String sqlStatement =
                    " select MAX(u.uniqueitem_id) from uniqueitemnonpool u where u.replacementworkorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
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
        return id;
    }

    /*
     * Returns the creation timestamp of the work order of the given replacement work order line, or null.
     */
    public Timestamp isPosibleToScan(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns the creation timestamp of the work order that owns the given replacement line
        // when at least one item references that line, and null otherwise or after a handled
        // error.
        Timestamp result = null;
        try {

            // All matching rows belong to the same work order line and therefore the same work
            // order, so taking the first row's timestamp is enough.
            String sqlStatement = " select u.replacementworkorderline_id, w.creationtimestamp \n " +
                    "from uniqueitemnonpool u, workorderline wol, workorder w\n " +
                    "where u.replacementworkorderline_id = wol.workorderline_id and\n" +
                    " wol.workorder_id = w.workorder_id  and u.replacementworkorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getTimestamp(2);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            result = null;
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

    /*(non-Javadoc)
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#updateChargedForLoss(obvatia.dal.Transaction, java.util.ArrayList, java.util.ArrayList, java.sql.Date)
     */
    @Override
    public void updateChargedForLoss(Transaction trans, ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, java.sql.Date invoiceDate) throws ServerArchipelException {
        // Sets chargedforloss to 'Y' in two passes, writing the current user and time. The first
        // pass covers in-circulation, non-customer-owned, non-free-extra items of each qualifying
        // inventory in wearerInventories. The second covers flagged items in certain stays of each
        // qualifying inventory in wearerInventoriesReplacement.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            // Only rows still 'N' are touched, so repeating the call for the same inventory
            // changes nothing further. The one prepared statement is rebound and executed once per
            // qualifying inventory.
            String sqlStatementUI =
                    "update uniqueitemnonpool unip\n" +
                            "set unip.chargedforloss = 'Y',\n" +
                            "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? " +
                            "where unip.uniqueitem_id in ( " +
                            "select u1.uniqueitem_id " +
                            "from uniqueitemnonpool u1, uniqueitem u2\n" +
                            "   where u1.uniqueitem_id = u2.uniqueitem_id\n" +
                            "     and u2.customerowned = 'N'\n" +
                            "     and u1.chargedforloss = 'N'\n" +
                            "     and u1.freeextragarment = 'N' \n" +
                            "     and u2.status_id = ? \n and u1.wearerinventory_id = ? )";
            stmt = con.prepareStatement(sqlStatementUI);
            if (wearerInventories != null && wearerInventories.size() != 0) {
                Iterator it = wearerInventories.iterator();
                while (it.hasNext()) {
                    WearerInventory wInv = (WearerInventory) it.next();
                    // An inventory qualifies when it has a loss charge invoice line or a positive
                    // decrease in inventory; any other inventory is skipped.
                    if (wInv.getLossChargeInvoiceLine() != null ||
                            (wInv.getLossChargeInvoiceLine() != null && wInv.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0) ||
                            wInv.getDecreaseInventory() > 0) {
                        stmt.setLong(1, trans.getSysUserID());
                        stmt.setTimestamp(2, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
                        // The in-circulation status ID is looked up for every inventory through
                        // PDUniqueItem using the current session.
                        stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
                        stmt.setLong(4, wInv.getID());
                        stmt.executeUpdate();
                    }
                }
            }
            if (wearerInventoriesReplacement != null && wearerInventoriesReplacement.size() != 0) {
                // The second pass charges only items in stay type 1 with stay number 20, 22, 23,
                // 24, 25 or 26 that carry the automatic flag with a start date on or before the
                // invoice date.
                sqlStatementUI =
                        "update uniqueitemnonpool unip\n" +
                                "set unip.chargedforloss = 'Y',\n" +
                                "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? where unip.uniqueitem_id in ( " +
                                "select UNP.uniqueitem_id " +
                                "FROM UNIQUEITEMNONPOOL UNP, UNIQUEITEM UI, UNIQUEITEMFLAG UIF, STAY S " +
                                "WHERE UI.UNIQUEITEM_ID = UNP.UNIQUEITEM_ID " +
                                "AND UI.STAY_ID = S.STAY_ID " +
                                "AND S.STAYTYPE = 1\n" +
                                "AND S.STAYNR IN ( 20, 22, 23, 24, 25, 26 )\n" +
                                "AND UI.STATUS_ID = ? AND UI.customerowned = 'N' " +
                                "AND UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID " +
                                "AND UIF.FLAG_ID = ? AND UIF.STARTDATE <= ? " +
                                "AND UNP.CHARGEDFORLOSS = 'N' " +
                                "and UNP.wearerinventory_id = ? )";
                // The first statement is closed before the variable is reused, because the finally
                // block closes only the statement it still refers to.
                if (stmt != null) {
                    stmt.close();
                }
                stmt = con.prepareStatement(sqlStatementUI);

                // Looks up automatic flag kind 4 for the session's plant, or for plant -1 when the
                // session, business unit or plant is missing.
                Flag autoReplacementFlag = AppServer.getInstance().getAutoFlag(trans, 4,
                        ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
                Iterator it = wearerInventoriesReplacement.iterator();
                while (it.hasNext()) {
                    WearerInventory wInv = (WearerInventory) it.next();
                    // Skipped when there is no loss line and either no dummy loss line or the
                    // dummy start date is absent or the maximum date with no positive decrease.
                    // Inventories already handled in the first pass are also skipped, and contains
                    // relies on WearerInventory's equals. Example: no loss line, a dummy loss line
                    // and a real dummy start date means the inventory is processed.
                    if ((wInv.getLossChargeInvoiceLine() == null && (wInv.getDummyLossChargeInvoiceLine() == null || (wInv.getDummyFlagStartDate() == null || ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0) && wInv.getDecreaseInventory() <= 0))
                            || (wearerInventories != null && wearerInventories.contains(wInv))) {
                        continue;
                    }
                    stmt.setLong(1, trans.getSysUserID());
                    stmt.setTimestamp(2, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
                    stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
                    stmt.setLong(4, autoReplacementFlag.getID());
                    // The invoice date limits which flag start dates count: a flag starting after
                    // it leaves the item uncharged.
                    stmt.setDate(5, invoiceDate);
                    stmt.setLong(6, wInv.getID());
                    stmt.executeUpdate();
                }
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

    }

    /*(non-Javadoc)
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#updateChargedForLossDecreaseMaxInv(obvatia.dal.Transaction, java.util.ArrayList, java.sql.Date)
     */
    @Override
    public void updateChargedForLossDecreaseMaxInv(Transaction trans, ArrayList wearerInventoriesDecreaseMax,
                                                   java.sql.Date invoiceDate) throws ServerArchipelException {
        // Charges items flagged with automatic flag kind 7, using the same stay and status
        // conditions as the replacement pass above, for each qualifying inventory in the list. An
        // empty or null list does nothing.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatementUI = null;
        try {
            if (wearerInventoriesDecreaseMax != null && wearerInventoriesDecreaseMax.size() != 0) {
                sqlStatementUI =
                        "update uniqueitemnonpool unip\n" +
                                "set unip.chargedforloss = 'Y',\n" +
                                "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? where unip.uniqueitem_id in ( " +
                                "select UNP.uniqueitem_id " +
                                "FROM UNIQUEITEMNONPOOL UNP, UNIQUEITEM UI, UNIQUEITEMFLAG UIF, STAY S " +
                                "WHERE UI.UNIQUEITEM_ID = UNP.UNIQUEITEM_ID " +
                                "AND UI.STAY_ID = S.STAY_ID " +
                                "AND S.STAYTYPE = 1\n" +
                                "AND S.STAYNR IN ( 20, 22, 23, 24, 25, 26 )\n" +
                                "AND UI.STATUS_ID = ? AND UI.customerowned = 'N' " +
                                "AND UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID " +
                                "AND UIF.FLAG_ID = ? AND UIF.STARTDATE <= ? " +
                                "AND UNP.CHARGEDFORLOSS = 'N' " +
                                "and UNP.wearerinventory_id = ? )";
                if (stmt != null) {
                    stmt.close();
                }
                stmt = con.prepareStatement(sqlStatementUI);
                Flag autoDecreaseMaxInvFlag = AppServer.getInstance().getAutoFlag(trans, 7,
                        ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
                Iterator it = wearerInventoriesDecreaseMax.iterator();
                while (it.hasNext()) {
                    WearerInventory wInv = (WearerInventory) it.next();
                    // Skipped only when there is no loss line and either no dummy start date, or a
                    // dummy start date equal to the maximum date together with a decrease of 0 or
                    // less. Example: no loss line, a dummy start date at the maximum date and a
                    // decrease of 2 means the inventory is processed.
                    if (wInv.getLossChargeInvoiceLine() == null &&
                            (wInv.getDummyFlagStartDate() == null ||
                                    ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0 &&
                                            wInv.getDecreaseInventory() <= 0)) {
                        continue;
                    }
                    stmt.setLong(1, trans.getSysUserID());
                    stmt.setTimestamp(2, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
                    stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
                    stmt.setLong(4, autoDecreaseMaxInvFlag.getID());
                    stmt.setDate(5, invoiceDate);
                    stmt.setLong(6, wInv.getID());
                    stmt.executeUpdate();
                }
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
    }

    /*(non-Javadoc)
     * @see obvatia.dal.scan.IPDUniqueItemNonPool#updateChargedForLossToNo(obvatia.dal.Transaction, java.util.ArrayList, java.sql.Date)
     */
    @Override
    public void updateChargedForLossToNo(Transaction trans, ArrayList wearerInventories, java.sql.Date invoiceDate) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        String sqlStatementUI = null;
        try {
            // Resets chargedforloss to 'N' for in-circulation, non-customer-owned, non-free-extra
            // items in stay type 1 with stay number 20, 22, 23, 24, 25 or 26. Only rows currently
            // 'Y' are touched, which makes this the counterpart of the charging updates.
            sqlStatementUI =
                    "update uniqueitemnonpool unip\n" +
                            "set unip.chargedforloss = 'N',\n" +
                            "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? where unip.uniqueitem_id in ( select u1.uniqueitem_id " +
                            "   from uniqueitemnonpool u1, uniqueitem u2, stay s\n" +
                            "   where u1.uniqueitem_id = u2.uniqueitem_id\n" +
                            "     and u2.status_id = ?\n" +
                            "     and u2.customerowned = 'N'\n" +
                            "     and u1.chargedforloss = 'Y'\n" +
                            "     and u2.stay_id = s.stay_id\n" +
                            "     and s.staytype = 1\n" +
                            "     and s.staynr in ( 20, 22, 23, 24, 25, 26 )\n" +
                            "     and u1.freeextragarment = 'N' \n and u1.wearerinventory_id = ? )";
            stmt = con.prepareStatement(sqlStatementUI);
            if (wearerInventories != null && wearerInventories.size() != 0) {
                Iterator it = wearerInventories.iterator();
                while (it.hasNext()) {
                    WearerInventory wInv = (WearerInventory) it.next();
                    // Uses the same skip rule as updateChargedForLossDecreaseMaxInv, so only
                    // inventories with a loss line, a real dummy start date or a positive decrease
                    // are reset.
                    if (wInv.getLossChargeInvoiceLine() == null &&
                            (wInv.getDummyFlagStartDate() == null ||
                                    ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0 &&
                                            wInv.getDecreaseInventory() <= 0)) {
                        continue;
                    }
                    stmt.setLong(1, trans.getSysUserID());
                    stmt.setTimestamp(2, new java.sql.Timestamp(java.lang.System.currentTimeMillis()));
                    stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
                    stmt.setLong(4, wInv.getID());
                    stmt.executeUpdate();
                }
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
    }


    @Override
    public long getCustomerForUINP(Transaction trans, long uniqueItemID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns the customer ID of the item's current wearer. The result is -1 when the item
        // does not exist or has no employment, because the inner joins then yield no row.
        long result = -1;
        try {
            String sqlStatement = " select w.customer_id\n" +
                    "   from uniqueitemnonpool ui, weareremployment we, wearer w\n" +
                    "  where ui.weareremployment_id = we.weareremployment_id\n" +
                    "    and we.wearer_id = w.wearer_id\n" +
                    "    and ui.uniqueitem_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueItemID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1);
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
    public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(Transaction trans, long workOrderID)
            throws ServerArchipelException {
        // Lists the items replaced by a work order from two sources. Each row starts with a type
        // tag that decides which object is built. The product description subselect is expected to
        // hold one placeholder for the language, which is why each half binds the language before
        // the work order ID. UNION removes duplicate rows.
        String sqlStatement = "select 'UNIQUEITEM', ui.uniqueitem_id, ui.primaryid, uinp.freeextragarment, ui.lastscandate," +
                "       p.product_id, p.code," + PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + ", " +
                "       sd.sizedefinition_id, sd.code " +
                "  from uniqueitem ui " +
                "  left outer join uniqueitemnonpool uinp " +
                "    on uinp.uniqueitem_id = ui.uniqueitem_id " +
                "  join product p " +
                "    on ui.product_id = p.product_id " +
                "  join sizedefinition sd " +
                "    on ui.sizedefinition_id = sd.sizedefinition_id " +
                " where ui.replacementworkorder_id = ? " +
                " UNION " +
                " select 'RAGGEDITEM', ri.raggeditem_id, ri.primaryid, 'N', ri.ragtimestamp," +
                "       p.product_id," +
                "       p.code," + PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + ", " +
                "       sd.sizedefinition_id," +
                "       sd.code " +
                " from raggeditem ri " +
                " join product_link p " +
                "    on ri.product_link_id = p.product_link_id " +
                "  join sizedefinition_link sd " +
                "    on ri.sizedefinition_link_id = sd.sizedefinition_link_id " +
                " where ri.replacementworkorder_id = ? ";

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Created before the query, so the method returns an empty list rather than null when
        // nothing matches or an SQLException is handled.
        ArrayList<IUniqueItem> result = new ArrayList<IUniqueItem>();
        try {
            stmt = con.prepareStatement(sqlStatement);
            // Parameter order is language, work order, language, work order, matching the two
            // description subselects and the two WHERE clauses.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, workOrderID);
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setLong(4, workOrderID);
            rs = stmt.executeQuery();
            int i = 1;
            while (rs.next()) {
                i = 1;
                String type = rs.getString(i++);

                if ("UNIQUEITEM".equals(type)) {
                    // Every unique item row becomes a UniqueItemNonPool, even when the outer join
                    // finds no row in this table.
                    UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(i++));
                    uinp.setPrimaryID(rs.getString(i++));
                    // With no UNIQUEITEMNONPOOL row the free extra column is NULL, which reads as
                    // false.
                    uinp.setFreeExtraGarment("Y".equals(rs.getString(i++)));
                    Timestamp lastScanDate = rs.getTimestamp(i++);
                    // The last scan date is set only when present, leaving the object's own value
                    // untouched for NULL.
                    if (!rs.wasNull()) {
                        uinp.setLastScanDate(lastScanDate);
                    }
                    uinp.setProduct(new Product(rs.getLong(i++)));
                    uinp.getProduct().setCode(rs.getString(i++));
                    String description = rs.getString(i++);
                    if (!rs.wasNull()) {
                        uinp.getProduct().addDescription(new DescriptionObject('X',
                                getSession().getCurrentLanguage(), description));
                    }
                    uinp.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
                    uinp.getSizeDefinition().setCode(rs.getString(i++));
                    result.add(uinp);
                } else {
                    // Ragged items carry product and size links instead of direct references.
                    // Their description goes onto the product link.
                    RaggedItem ri = new RaggedItem(rs.getLong(i++));
                    ri.setPrimaryID(rs.getString(i++));
                    i++; // skip the free extra garment column
                    Timestamp ragTimestam = rs.getTimestamp(i++);
                    if (!rs.wasNull()) {
                        ri.setRagTimestamp(ragTimestam);
                    }
                    ri.setProductLink(new ProductLink(rs.getLong(i++)));
                    ri.getProductLink().setProduct(new Product(ri.getProductLink().getID()));
                    ri.getProductLink().setCode(rs.getString(i++));
                    String description = rs.getString(i++);
                    if (!rs.wasNull()) {
                        ri.getProductLink().addDescription(new DescriptionObject('X',
                                getSession().getCurrentLanguage(), description));
                    }
                    ri.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(i++)));
                    ri.getSizeDefinitionLink().setSizeDefinition(new SizeDefinition(ri.getSizeDefinitionLink().getID()));
                    ri.getSizeDefinitionLink().setCode(rs.getString(i++));
                    result.add(ri);
                }
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; any other runtime exception from the mapping
            // propagates to the caller.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }

}
