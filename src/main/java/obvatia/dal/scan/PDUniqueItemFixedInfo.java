/*
 * Maps rows of the UNIQUEITEMFIXEDINFO table to UniqueItemFixedInfo objects and back over JDBC.
 * The constructor sets the CREATE, STORE, LOAD and REMOVE SQL templates, and their column order is
 * what loadInfo reads and what createOrStore binds. loadInfo fills an object from its own row and
 * leaves references holding only their ids. loadDetails then asks other delegates to fill those
 * references within the same transaction. Further methods update one or two columns directly, look
 * up loss-charge items and check out-of-service status; most of them pass failures to
 * ExceptionHandlerServer.handle and close their statements in a finally block.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
 * The PersistenceDelegate-object PDUniqueItemFixedInfo controls all
 * communication between the presentation layer and the data access layer for
 * UniqueItemFixedInfo objects.
 */
@Repository
public final class PDUniqueItemFixedInfo extends PersistenceDelegate<UniqueItemFixedInfo> implements IPDUniqueItemFixedInfo {

    /**
     * Delegates for referenced objects, used only by loadDetails to fill in the references that
     * loadInfo created with just an id.
     */
    private IPDReasonCode pdReasonCode;
    private IPDQualityGrade pdQualityGrade;
    private IPDCurrency pdCurrency;
    private IPDSupplier pdSupplier;
    private IPDWorkOrder pdWorkOrder;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    /**
     * Constructor.
     */
    public PDUniqueItemFixedInfo() {
        // Lists the 27 columns in the order that createOrStore binds them, indexes 0-26 in the
        // trailing comments; getParams(27) supplies the placeholder list, so adding a column means
        // changing this list, the count and the bind sequence together.
        CREATE = "insert into UNIQUEITEMFIXEDINFO (uniqueitem_id, purchasedate, lastonstockdate, firstissuedate, lastissuedate, numberofissues "	//0-5
                + "\t, enddatefullrent, daysincircprevissue, daysinstockprevious, purchaseprice, remark, qualitygrade_id "						//6-11
                + "\t, supplier_id, currency_id, issuedbyworkorder_id, reasoncode_id, systemuser_id, timestamp "							//12-17
                + "\t, stockroomlocation_id, temporaryid, losschargedate, losschargeinvoiceline_id, wearerinventorycredit_id, purchaseorderline_id, supplierdelnotenumber, histreplacementpricefirstissue, histreplacementpricelastissue)  "	//18-26
                + "values ( " + getParams(27) + " ) ";

        // Assigns the same 27 columns in the same order as CREATE, so createOrStore can bind both
        // with one sequence; the 28th placeholder is the key in the where clause.
        STORE = "update UNIQUEITEMFIXEDINFO set uniqueitem_id = ?, purchasedate = ?, lastonstockdate = ?, firstissuedate = ?, lastissuedate = ?, "	//0-4
                + " \tnumberofissues = ?, enddatefullrent = ?, daysincircprevissue = ?, daysinstockprevious = ?, purchaseprice = ?, remark = ?, "			//5-10
                + " \tqualitygrade_id = ?, supplier_id = ?, currency_id = ?, issuedbyworkorder_id = ?, reasoncode_id = ?, systemuser_id = ?, "	//11-16
                + " \ttimestamp = ?, stockroomlocation_id = ?, temporaryid = ?, losschargedate = ?, losschargeinvoiceline_id = ?, wearerinventorycredit_id = ?, purchaseorderline_id = ?, supplierdelnotenumber = ?, histreplacementpricefirstissue = ?, histreplacementpricelastissue = ?  "	//17-26
                + " where uniqueitem_id = ?";

        // loadInfo reads this result by position (column 2 = purchasedate through 27 =
        // histreplacementpricelastissue), so reordering the select list silently shifts every
        // field.
        LOAD = "select uniqueitem_id, purchasedate, lastonstockdate, firstissuedate, lastissuedate, numberofissues "
                + "\t, enddatefullrent, daysincircprevissue, daysinstockprevious, purchaseprice, remark, qualitygrade_id "
                + "\t, supplier_id, currency_id, issuedbyworkorder_id, reasoncode_id, systemuser_id, timestamp "
                + "\t, stockroomlocation_id, temporaryid, losschargedate, losschargeinvoiceline_id, wearerinventorycredit_id, purchaseorderline_id, supplierdelnotenumber, histreplacementpricefirstissue, histreplacementpricelastissue "
                + "from UNIQUEITEMFIXEDINFO where uniqueitem_id = ? ";

        REMOVE = "delete from UNIQUEITEMFIXEDINFO where uniqueitem_id = ?";

    }

    /**
     * Reads the rows by position from SELECT *, so it relies on the table's physical column order
     * matching the first 18 columns of LOAD; only those 18 are read, and stock room location,
     * temporary flag, loss-charge and later fields stay unset on the returned objects.
     */
    @Override
    public ArrayList<UniqueItemFixedInfo> getCollection(Transaction trans,
            SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueItemFixedInfo> al = null;
        try {

            // The always-true 0=0 lets an optional condition be appended with a plain AND.
            String sqlStatement = "SELECT * FROM UNIQUEITEMFIXEDINFO" +
                    " WHERE 0=0 ";

            String sqlWhere = getSQLWhere( sc );

            // When getSQLWhere yields null, nothing is appended and nothing is bound, so every row
            // of the table is returned.
            if( sqlWhere != null ) {
                sqlStatement += " AND " + sqlWhere;
            }

            stmt = con.prepareStatement( sqlStatement );

            if( sqlWhere != null ) {
                doBindVariables( stmt, sc );
            }

            rs = stmt.executeQuery();

            // The fetch size only seeds the list's initial capacity; the list grows as rows are
            // added.
            al = new ArrayList<UniqueItemFixedInfo>(rs.getFetchSize());

            while( rs.next() ) {
                int i = 1; // JDBC SQL index starts at 1.
                long uniqueItemId = rs.getLong( i++ );

                UniqueItemFixedInfo uniqueitemfixedinfo = new UniqueItemFixedInfo(uniqueItemId);
                uniqueitemfixedinfo.setPurchaseDate(rs.getDate(i++));
                uniqueitemfixedinfo.setLastOnStockDate(rs.getDate(i++));
                uniqueitemfixedinfo.setFirstIssueDate(rs.getDate(i++));
                uniqueitemfixedinfo.setLastIssueDate(rs.getDate(i++));
                uniqueitemfixedinfo.setNumberOfIssues(rs.getInt(i++));
                uniqueitemfixedinfo.setEndDateFullRent(rs.getDate(i++));

                uniqueitemfixedinfo.setDaysInCircPrevIssue(rs.getInt(i++));
                uniqueitemfixedinfo.setDaysInStockPrevious(rs.getInt(i++));
                uniqueitemfixedinfo.setPurchasePrice(rs.getDouble(i++));
                uniqueitemfixedinfo.setRemark(rs.getString(i++));

                // getLong returns 0 for SQL NULL, so wasNull is what tells an absent reference
                // apart from a stored id; a present id becomes a new object holding only that id.
                long qualityGradeId = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemfixedinfo.setQualityGrade(null);
                } else {
                    uniqueitemfixedinfo.setQualityGrade(new QualityGrade(qualityGradeId));
                }

                long supplierId = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemfixedinfo.setSupplier(null);
                } else {
                    uniqueitemfixedinfo.setSupplier(new Supplier(supplierId));
                }

                long currencyId = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemfixedinfo.setCurrency(null);
                } else {
                    uniqueitemfixedinfo.setCurrency(new Currency(currencyId));
                }


                long workOrderId = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemfixedinfo.setIssuedByWorkOrder(null);
                } else {
                    uniqueitemfixedinfo.setIssuedByWorkOrder(new WorkOrder(workOrderId));
                }

                long reasonCodeId = rs.getLong(i++);
                if (rs.wasNull()) {
                    uniqueitemfixedinfo.setReasonCode(null);
                } else {
                    uniqueitemfixedinfo.setReasonCode(new ReasonCode(reasonCodeId));
                }

                // systemuser_id and timestamp are the 17th and 18th columns and the last ones this
                // loop reads.
                uniqueitemfixedinfo.setSystemUserID(rs.getLong(i++));
                uniqueitemfixedinfo.setTimestamp(rs.getTimestamp(i++));

                al.add(uniqueitemfixedinfo);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method goes on to return al, which
            // is null when the failure came before the list was created and partly filled
            // otherwise.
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
     * Populates the unique item fixed info object from database.
     * @param conn the connection
     * @param stmt the statement
     * @param po the persistent object
     * @throws java.lang.Exception if the object cannot be found
     */
    @Override
    public void loadInfo(Connection conn, PreparedStatement stmt, UniqueItemFixedInfo po) throws Exception {
        // Expects stmt to be prepared from LOAD, whose single placeholder takes the object's id;
        // the object is filled in place rather than returned.
        ResultSet rs = null;
        try {
            UniqueItemFixedInfo uniqueitemfixedinfo = po;
            stmt.setLong(1, uniqueitemfixedinfo.getID());
            rs = stmt.executeQuery();

            // A missing row raises an SQLException whose vendor code is
            // ExceptionHandlerServer.NO_DATA_FOUND, which lets callers recognise not-found apart
            // from other SQL errors.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // skip column 1 containing the ID:
            uniqueitemfixedinfo.setPurchaseDate(rs.getDate(2));
            uniqueitemfixedinfo.setLastOnStockDate(rs.getDate(3));
            uniqueitemfixedinfo.setFirstIssueDate(rs.getDate(4));
            uniqueitemfixedinfo.setLastIssueDate(rs.getDate(5));
            uniqueitemfixedinfo.setNumberOfIssues(rs.getInt(6));
            uniqueitemfixedinfo.setEndDateFullRent(rs.getDate(7));

            uniqueitemfixedinfo.setDaysInCircPrevIssue(rs.getInt(8));
            uniqueitemfixedinfo.setDaysInStockPrevious(rs.getInt(9));
            uniqueitemfixedinfo.setPurchasePrice(rs.getDouble(10));
            uniqueitemfixedinfo.setRemark(rs.getString(11));


            // Same wasNull pattern as getCollection: NULL gives a null reference, any stored id
            // gives an id-only object that loadDetails may fill later.
            long qualityGradeId = rs.getLong(12);
            if (rs.wasNull()) {
                uniqueitemfixedinfo.setQualityGrade(null);
            } else {
                uniqueitemfixedinfo.setQualityGrade(new QualityGrade(qualityGradeId));
            }

            long supplierId = rs.getLong(13);
            if (rs.wasNull()) {
                uniqueitemfixedinfo.setSupplier(null);
            } else {
                uniqueitemfixedinfo.setSupplier(new Supplier(supplierId));
            }

            long currencyId = rs.getLong(14);
            if (rs.wasNull()) {
                uniqueitemfixedinfo.setCurrency(null);
            } else {
                uniqueitemfixedinfo.setCurrency(new Currency(currencyId));
            }


            long workOrderId = rs.getLong(15);
            if (rs.wasNull()) {
                uniqueitemfixedinfo.setIssuedByWorkOrder(null);
            } else {
                uniqueitemfixedinfo.setIssuedByWorkOrder(new WorkOrder(workOrderId));
            }

            long reasonCodeId = rs.getLong(16);
            if (rs.wasNull()) {
                uniqueitemfixedinfo.setReasonCode(null);
            } else {
                uniqueitemfixedinfo.setReasonCode(new ReasonCode(reasonCodeId));
            }

            uniqueitemfixedinfo.setSystemUserID(rs.getLong(17));
            uniqueitemfixedinfo.setTimestamp(rs.getTimestamp(18));

            // The stock room location follows the same NULL check, written as a ternary.
            long stockRoomLocationId = rs.getLong(19);
            uniqueitemfixedinfo.setStockRoomLocation(rs.wasNull() ? null
                    : new StockRoomLocation(stockRoomLocationId));

            // createOrStore stores the flag as "Y" or "N"; any non-null value other than "Y" reads
            // as false.
            uniqueitemfixedinfo.setTemporaryID( rs.getString(20).equals("Y") ? true : false );
            uniqueitemfixedinfo.setLossChargeDate( rs.getDate(21));
            long lossChargeInvoiceLineId = rs.getLong(22);
            // Unlike the other references, absence is judged by value: 0, a negative id or NULL
            // (read as 0) all give no invoice line, which matches createOrStore writing 0 when the
            // line is absent.
            uniqueitemfixedinfo.setLossChargeInvoiceLine(lossChargeInvoiceLineId > 0 ? new InvoiceLineProduct(lossChargeInvoiceLineId) : null);
            // Stored as a raw id with no wasNull check, so NULL reads as 0.
            uniqueitemfixedinfo.setWearerInventoryCreditID( rs.getLong(23));

            long purchaseOrderLineId = rs.getLong(24);
            if (rs.wasNull()) {
                uniqueitemfixedinfo.setPurchaseOrderLine(null);
            } else {
                uniqueitemfixedinfo.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineId));
            }
            uniqueitemfixedinfo.setSupplierDelNoteNumber( rs.getString(25) );
            // Columns 26 and 27 (…firstissue and …lastissue) feed the FirstUse and LastUse setters
            // respectively.
            uniqueitemfixedinfo.setHistReplacementPriceFirstUse( rs.getDouble(26) );
            uniqueitemfixedinfo.setHistReplacementPriceLastUse( rs.getDouble(27));



        } finally {
            // Only the result set is closed here; the statement came from the caller.
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Load and instantiate all details to this part of the UniqueItem object.
     * In the persistentobject-package we don't know anything about other
     * persistent-objects, except for the ones in our own complete instance. In
     * this transaction we will load this information.
     * @param trans The transaction
     * @param po the persistent object
     * @throws ServerArchipelException
     */
    @Override
    public void loadDetails(Transaction trans, UniqueItemFixedInfo po) throws ServerArchipelException {
        // Each reference loadInfo created holds only its id, and the matching delegate fills it in
        // place within the same transaction; null references are skipped, and the stock room
        // location and loss-charge invoice line are not loaded here.
        UniqueItemFixedInfo uniqueitemfixedinfo = po;
        if (uniqueitemfixedinfo.getCurrency() != null) {
            pdCurrency.loadInfo(trans, uniqueitemfixedinfo.getCurrency());
        }
        if (uniqueitemfixedinfo.getReasonCode() != null) {
            pdReasonCode.loadInfo(trans, uniqueitemfixedinfo.getReasonCode());
        }
        if (uniqueitemfixedinfo.getQualityGrade() != null) {
            pdQualityGrade.loadInfo(trans, uniqueitemfixedinfo.getQualityGrade());
        }
        if (uniqueitemfixedinfo.getSupplier() != null) {
            pdSupplier.loadInfo(trans, uniqueitemfixedinfo.getSupplier());
        }
        if (uniqueitemfixedinfo.getIssuedByWorkOrder() != null) {
            pdWorkOrder.loadInfo(trans, uniqueitemfixedinfo.getIssuedByWorkOrder());
        }
        if (uniqueitemfixedinfo.getPurchaseOrderLine() != null) {
            // The purchase order line is not loaded in full; only its order number is fetched, and
            // a header carrying that number is attached when the number is positive, for example
            // 1234, while 0 or below attaches nothing.
            long pohNumber = pdPurchaseOrderLine.getPurchaseOrderNumber(trans, uniqueitemfixedinfo.getPurchaseOrderLine().getID());
            if( pohNumber > 0 ) {
                uniqueitemfixedinfo.getPurchaseOrderLine().setPurchaseOrderHeader(new PurchaseOrderHeader());
                uniqueitemfixedinfo.getPurchaseOrderLine().getPurchaseOrderHeader().setPurchaseOrderNumber(pohNumber);
            }
        }
    }

    /**
     * Method that does either create or store, uses boolean to distinguish
     * create from store. Does not perform validation.
     * @param conn the connection
     * @param stmt the statement
     * @param po the persistent object
     * @param sysUserID the system user ID
     * @param createOperation create or store operation?
     * @return the id
     * @throws java.lang.Exception
     */
    public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po,
            long sysUserID, boolean createOperation) throws Exception {
        // Binds parameters 1 to 27 in the column order shared by CREATE and STORE; for a store,
        // parameter 28 is the key, so updating item 42 binds 42 at positions 1 and 28 and rewrites
        // uniqueitem_id with its own value.
        long id = 0;

        UniqueItemFixedInfo uniqueitemfixedinfo = (UniqueItemFixedInfo) po;
        int i = 1;

        stmt.setLong(i++, uniqueitemfixedinfo.getID());
        stmt.setDate(i++, uniqueitemfixedinfo.getPurchaseDate());
        stmt.setDate(i++, uniqueitemfixedinfo.getLastOnStockDate());
        stmt.setDate(i++, uniqueitemfixedinfo.getFirstIssueDate());
        stmt.setDate(i++, uniqueitemfixedinfo.getLastIssueDate());
        stmt.setInt(i++, uniqueitemfixedinfo.getNumberOfIssues());
        stmt.setDate(i++, uniqueitemfixedinfo.getEndDateFullRent());
        stmt.setInt(i++, uniqueitemfixedinfo.getDaysInCircPrevIssue());
        stmt.setInt(i++, uniqueitemfixedinfo.getDaysInStockPrevious());
        stmt.setDouble(i++, uniqueitemfixedinfo.getPurchasePrice());
        stmt.setString(i++, uniqueitemfixedinfo.getRemark());

        // A null reference is bound as SQL NULL of type NUMERIC, which loadInfo reads back as null
        // through wasNull.
        if (uniqueitemfixedinfo.getQualityGrade() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getQualityGrade().getID());
        }

        if (uniqueitemfixedinfo.getSupplier() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getSupplier().getID());
        }

        if (uniqueitemfixedinfo.getCurrency() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getCurrency().getID());
        }

        if (uniqueitemfixedinfo.getIssuedByWorkOrder() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getIssuedByWorkOrder().getID());
        }

        if (uniqueitemfixedinfo.getReasonCode() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getReasonCode().getID());
        }

        // The audit columns take the caller's sysUserID and the current time, not values held on
        // the object, so every save stamps who saved it and when.
        stmt.setLong(i++, sysUserID);
        stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

        if (uniqueitemfixedinfo.getStockRoomLocation() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getStockRoomLocation().getID());
        }

        // Written as "Y" or "N" to match how loadInfo decodes the flag.
        stmt.setString(i++, uniqueitemfixedinfo.isTemporaryID() ? "Y" : "N");
        stmt.setDate(i++, uniqueitemfixedinfo.getLossChargeDate());
        // An absent loss-charge line is written as 0 rather than NULL; loadInfo treats 0 as
        // absent, and the loss-charge queries below filter on <> 0 and <= 0.
        stmt.setLong(i++, uniqueitemfixedinfo.getLossChargeInvoiceLine() == null? 0 : uniqueitemfixedinfo.getLossChargeInvoiceLine().getID());
        stmt.setLong(i++, uniqueitemfixedinfo.getWearerInventoryCreditID());

        if (uniqueitemfixedinfo.getPurchaseOrderLine() == null) {
            stmt.setNull(i++, Types.NUMERIC);
        } else {
            stmt.setLong(i++, uniqueitemfixedinfo.getPurchaseOrderLine().getID());
        }
        stmt.setString(i++, uniqueitemfixedinfo.getSupplierDelNoteNumber() );
        stmt.setDouble(i++, uniqueitemfixedinfo.getHistReplacementPriceFirstUse());
        stmt.setDouble(i++, uniqueitemfixedinfo.getHistReplacementPriceLastUse());

        // Only STORE has the trailing where placeholder; binding it for CREATE would exceed the 27
        // insert parameters.
        if (!createOperation) {
            stmt.setLong(i++, po.getID()); // where..
        }

        // An update that matches no row raises NO_DATA_FOUND as loadInfo does, while an insert's
        // row count is not checked.
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // No key is generated by the database; the returned id is the one the object already
        // carries, so it must be set before create is called.
        id = uniqueitemfixedinfo.getID();


        return id;
    }

    /**
     * Insert path: binds the 27 CREATE parameters and returns the object's own id.
     */
    @Override
    public long create(Connection conn, PreparedStatement stmt,
            UniqueItemFixedInfo po, long sysUserID) throws Exception {
        return createOrStore(conn, stmt, po, sysUserID, true);
    }

    /**
     * Update path: binds the 28 STORE parameters and discards the returned id, failing with
     * NO_DATA_FOUND when the item's row does not exist.
     */
    @Override
    public void store(Connection conn, PreparedStatement stmt,
            UniqueItemFixedInfo po, long sysUserID) throws Exception {
        createOrStore(conn, stmt, po, sysUserID, false);
    }

    /**
     * Update the last issue date of this entity
     * @param trans the transaction
     * @param id the unique item ID
     * @param date the date
     * @throws ServerArchipelException
     */
    @Override
    public void updateLastIssueDate(Transaction trans, long id, Date date) throws ServerArchipelException {

        // Sets only the last issue date plus the audit columns; the row count is not checked, so
        // an unknown id changes nothing and raises nothing.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {

            String sqlStatement = "update UNIQUEITEMFIXEDINFO set LASTISSUEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date);
            stmt.setLong(2, trans.getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, id);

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

    /**
     * Update LossChargeDate
     * @param trans
     * @param lossChargeInvoiceLineID
     * @param date
     * @throws ServerArchipelException
     */
    @Override
    public void updateLossChargeDate(Transaction trans,
            long lossChargeInvoiceLineID, Date date) throws ServerArchipelException {
        // Keyed by the loss-charge invoice line rather than the item, so every item referencing
        // that line gets the same date in one statement.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update UNIQUEITEMFIXEDINFO set LOSSCHARGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOSSCHARGEINVOICELINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date );
            stmt.setLong(2, trans.getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, lossChargeInvoiceLineID);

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

    /**
     * This method updates only the stock room location id, nothing else.
     * @param trans the transaction
     * @param uniqueItemId the unique item ID
     * @param newStockRoomLocationId the new stock room location ID
     * @throws ServerArchipelException
     */
    public void updateStockRoomLocation(Transaction trans, long uniqueItemId, long newStockRoomLocationId)
            throws ServerArchipelException {
        // Changes only the location and the audit columns, without loading or validating the item;
        // an unknown item id updates no rows.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        UniqueItemFixedInfo uif = null;

        try {
            String sqlStatement = "UPDATE uniqueitemfixedinfo "+
                "SET stockroomlocation_id = ?, systemuser_id = ?, timestamp = ? " +
                "WHERE uniqueitem_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

            // Bind order follows the placeholders: location, user, time, then the key in the where
            // clause.
            stmt.setLong( idx++, newStockRoomLocationId);
            stmt.setLong( idx++, trans.getSysUserID());
            stmt.setTimestamp( idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong( idx++, uniqueItemId);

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

    /**
     * Look-up the unique-item that the loss charge is made for
     * @param trans the transaction
     * @param wiID the wearer inventory ID
     * @return the unique item to be charged for loss
     */
    @Override
    public PersistentObject getUniqueItemForLossCharge(Transaction trans, long wiID)
            throws ServerArchipelException  {
        // Finds items of the wearer inventory whose loss-charge invoice line is not 0. The result
        // is null when there is none, an id-only object with its loss-charge date when exactly one
        // distinct (id, date) pair matches, and an object with id -1 and no date when two or more
        // do.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueItemFixedInfo uif = null;
        try {
            String sqlStatement = " select distinct uifi.uniqueitem_id, uifi.losschargedate from uniqueitemnonpool uinp, uniqueitemfixedinfo uifi "+
                " where uinp.wearerinventory_id = ? and "+
                "   uinp.uniqueitem_id = uifi.uniqueitem_id and uifi.losschargeinvoiceline_id <> 0 ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wiID);

            rs = stmt.executeQuery();
            if( rs.next() ) {
                uif = new UniqueItemFixedInfo( rs.getLong(1) );
                uif.setLossChargeDate( rs.getDate(2) );

                // More than one item found: return a marker with ID -1
                if(rs.next() ) {
                    // The -1 marker replaces the first match, so its loss-charge date is not
                    // returned.
                    uif = new UniqueItemFixedInfo( -1 );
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
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return uif;
    }


    /**
     * Update the re-wash employee ID
     * @param trans the transaction
     * @param uniqueItemID the unique item ID
     * @param rewashEmployeeID the employee ID
     * @throws ServerArchipelException
     */
    @Override
    public void updateRewashEmployeeID(Transaction trans, long uniqueItemID,
            long rewashEmployeeID) throws ServerArchipelException {
        // Both long values are written into the statement text instead of being bound, so each
        // call prepares a different statement; unlike the other single-column updates, the audit
        // columns are left unchanged.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update UNIQUEITEMFIXEDINFO set rewashemployee_id = " + rewashEmployeeID +
                    " where uniqueitem_id = " + uniqueItemID;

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

    /**
     * Update the loss-charge invoice-line of the unique items belonging to
     * the given wearer-inventories. Only items whose
     * losschargeinvoiceline_id is <= 0 are updated.
     * @param trans the transaction
     * @param wearerInventories a list containing the wearer-inventories for which to
     * update the loss-charge invoice-line ID
     * @throws ServerArchipelException
     */
    @Override
    public void updateLossInvoiceLine(Transaction trans, ArrayList wearerInventories)
            throws ServerArchipelException {
        // Sets the loss-charge line on items of each given wearer inventory that have no line yet
        // (<= 0), so items already charged keep their line. A null or empty list returns at once.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        // Taken once, so every row updated in one call carries the same timestamp.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try {
            if( wearerInventories == null || wearerInventories.size() == 0 ) {
                return;
            }
            // The exists subquery ties its uniqueitemfixedinfo row to the outer row being updated
            // and further requires the inventory's id, product and size to match, so only that
            // inventory's uncharged items change.
            String sqlStatement = "update uniqueitemfixedinfo\n" +
                        "   set  losschargeinvoiceline_id = ? , \n" +
                        "   SYSTEMUSER_ID = ?,    TIMESTAMP = ?  where exists\n" +
                        " (select uif.uniqueitem_id\n" +
                        "          from  wearerinventory wi, uniqueitemfixedinfo uif, uniqueitemnonpool uinp\n" +
                        "         where wi.wearerinventory_id = uinp.wearerinventory_id\n" +
                        "           and uinp.uniqueitem_id = uif.uniqueitem_id\n" +
                        "           and uif.uniqueitem_id = uniqueitemfixedinfo.uniqueitem_id\n" +
                        "           and wi.wearerinventory_id = ?\n" +
                        "           and wi.product_id = ?\n" +
                        "           and wi.sizedefinition_id = ?" +
                        "                               and uif.losschargeinvoiceline_id <= 0 ) ";

            // Prepared once and executed once per qualifying inventory, rebinding all six
            // parameters each time.
            stmt = con.prepareStatement(sqlStatement);

            Iterator it = wearerInventories.iterator();
            while( it.hasNext() ) {
                WearerInventory wInv = (WearerInventory) it.next();
                // Skips an inventory with no real line unless it has a dummy line and either a
                // dummy flag start date other than the max date or a positive decrease; for
                // example, with only a dummy line, no start date and decrease 0 it is skipped,
                // while decrease 2 applies the dummy line.
                if( wInv.getLossChargeInvoiceLine() == null &&
                        (wInv.getDummyLossChargeInvoiceLine() == null ||
                        ((wInv.getDummyFlagStartDate() == null ||
                        ABSUtil.compareSQLDates( wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0) &&
                        wInv.getDecreaseInventory() <= 0) ) ) {
                    continue;
                }
                // A real loss-charge line is preferred; the dummy line is used only when the real
                // one is null.
                stmt.setLong( 1, (wInv.getLossChargeInvoiceLine() != null ? wInv.getLossChargeInvoiceLine().getID() : wInv.getDummyLossChargeInvoiceLine().getID()) );
                stmt.setLong( 2, trans.getSysUserID());
                stmt.setTimestamp( 3, timestamp );
                stmt.setLong( 4, wInv.getID());
                stmt.setLong( 5, wInv.getProduct().getID());
                stmt.setLong( 6, wInv.getSizeDefinition().getID());
                stmt.executeUpdate();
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

    /**
     * Check if the unique item is out of service.
     * This is determined by the current quality grade and location of the unique item
     * matching an existing out-of-service entry.
     * @param trans
     * @param uniqueItemID
     * @return true if the unique item is out of service
     */
    @Override
    public boolean checkOutOfService(Transaction trans, long uniqueItemID) throws ServerArchipelException {
        // Starts at -1 so that only a positive status read from the query counts as out of
        // service.
        long oosID = -1;

        // Finds the out-of-service entry with the highest sequence number for the stock
        // reservation per grade that matches the item's product, size, quality grade, stockroom
        // and customer ownership; the related customer must equal the definition's customer, or
        // both must be null or 0. nvl turns a null status into -1.
        String sqlString = " select nvl( ofsp.status, -1 ) \n" +
            ",ui.relatedcustomer_id, sdi.customer_id, ui.relatedcustomer_id\n"+
        "from \n"+
        "uniqueitemfixedinfo uifi "+
        " join  uniqueitem ui on ui.uniqueitem_id=uifi.uniqueitem_id\n"+
        "join stockroomlocation srl on srl.stockroomlocation_id=uifi.stockroomlocation_id,\n"+
        "outofserviceproduct ofsp, stockreservationpergrade srg, stockdefinitionperitem sdi, qualitygrade qg\n"+
        "where ofsp.stockreservationpergrade_id=srg.stockreservationpergrade_id\n"+
        "and srg.stockdefinitionperitem_id=sdi.stockdefinitionperitem_id\n"+
        "and qg.qualitygrade_id=srg.qualitygrade_id\n"+
        "and sdi.product_id=ui.product_id\n"+
        "and sdi.sizedefinition_id=ui.sizedefinition_id\n"+
        "and qg.qualitygrade_id=uifi.qualitygrade_id\n"+
        "and ui.customerowned = sdi.customerowned\n"+
        "and ((ui.relatedcustomer_id = sdi.customer_id) \n"+
        "or ((nvl(ui.relatedcustomer_id, 0) = 0) and (nvl(sdi.customer_id, 0) = 0))) \n" +
         " and srl.stockroom_id=sdi.stockroom_id " +
        "   and ofsp.sequencenumber = (\n"+
        " select max( ofspmax.sequencenumber ) from outofserviceproduct ofspmax\n"+
        " where ofspmax.stockreservationpergrade_id=ofsp.stockreservationpergrade_id\n"+
        " )";

        SelectionCriteria sc = new SelectionCriteria();
        // Conditions are added to the base query: the item id, plus the status and stay ids that
        // AppServer resolves from the given codes in the session locale.
        sc.addCondition("ui.uniqueitem_id", 1, Long.valueOf(uniqueItemID), 9);
        sc.addCondition("ui.status_id", 1, Long.valueOf(AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale())), 9);
        sc.addCondition("ui.stay_id", 1, Long.valueOf(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())), 9);
        // selectOneColumnGeneric runs the query with these conditions; ABSUtil.toInt converts its
        // result with -1 passed as the fallback.
        oosID = ABSUtil.toInt( selectOneColumnGeneric(trans.getConnection(), sqlString, sc), -1 );

        // For example, status 1 gives true, while status 0 or -1 gives false.
        return (oosID > 0 );
    }

}
