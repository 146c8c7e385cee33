/*
 * Reads and writes NONUNIQUEITEM rows as NonUniqueItem objects. Single-item persistence uses the
 * CREATE, STORE, LOAD and REMOVE SQL strings set in the constructor; createOrStore and loadInfo
 * bind and read those placeholders and columns in the same order. Hand-built queries do the rest:
 * they select items to rag, move the start date of items carrying automatic flags from
 * AppServer.getAutoFlag to today, set or clear chargedforloss for each wearer inventory, and pass
 * items to ScanProcedures for residual-value ragging or to an InternalValueCalculationProcess.
 * Connections come from the Transaction or from the caller, and no method here commits or rolls
 * back. Statements and result sets are closed in finally blocks, and caught exceptions go to
 * ExceptionHandlerServer.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for NonUniqueItem. Besides the inherited create/store/load path, it offers
 * bulk flag and charge updates keyed by wearer inventory, work order or work order line.
 */
@Repository
public final class PDNonUniqueItem extends PersistenceDelegate<NonUniqueItem> implements IPDNonUniqueItem {
    /**
     * Delegate that getCollection uses to fill in each loaded item's ReasonCode beyond its bare
     * ID.
     */
    private IPDReasonCode pdReasonCode;
    /**
     * Delegate that getCollection uses to fill in each loaded item's Flag details.
     */
    private IPDFlag pdFlag;
    /**
     * Delegate for wearer inventories. ragInBatch loads each inventory through it, and
     * updateChargedForLoss passes it the replacement inventories it updated.
     */
    private IPDWearerInventory pdWearerInventory;

    /**
     * Values for the flagType criterion of getNonUniqueItemsToRag, which tests the literals 1, 2
     * and 3. 1 filters on the item's own flag, 2 on the wearer's or the employment's flag, and 3
     * on any of the three.
     */
    public final static int FLAG_TYPE_GARMENT = 1;
    public final static int FLAG_TYPE_WEARER = 2;
    public final static int FLAG_TYPE_ALL = 3;

	final static public int maxRecordsLoad=20000; 

    /**
     * Fills the inherited statement strings. Their placeholder and column positions are the
     * contract that createOrStore and loadInfo rely on, so a column added here must be added there
     * at the same index.
     */
    public PDNonUniqueItem()
	{
        // Sixteen placeholders, bound by createOrStore at positions 1 to 16 in this column order.
        // The first takes the new ID from getTableNextID.
        CREATE = 	"insert into NONUNIQUEITEM " +
                    "(nonuniqueitem_id, issuedate, sequencenumber, reasoncode_id, wearerinventory_id, flag_id " +
                    "\t, flagstartdate, startrentdate, freeitem, replacementworkorderline_id, systemuser_id, timestamp " +
                    " , SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, SUBSTITUTEWORKORDERLINE_ID, chargedforloss " +
                    ") " +
                    "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

		// Also rewrites nonuniqueitem_id with itself: position 1 gets the current ID, and the same
		// ID is bound again at position 17 for the WHERE clause.
		STORE = 	"update NONUNIQUEITEM " +
                    "set " +
                    "nonuniqueitem_id = ?, issuedate = ?, sequencenumber = ?, reasoncode_id = ?, wearerinventory_id = ?, " +
                    " \tflag_id = ?, flagstartdate = ?, startrentdate = ?, freeitem = ?, replacementworkorderline_id = ?, systemuser_id = ?, timestamp = ?, " +
                    " SUBSTITUTEFORPRODUCT_ID = ?, SUBSTITUTEFORSIZEDEFINITION_ID = ?, SUBSTITUTEWORKORDERLINE_ID = ?, chargedforloss = ? " +
                    "  where nonuniqueitem_id = ?";

        // Column order differs from getCollection's query. Here replacementworkorderline_id is
        // column 10, systemuser_id 11 and timestamp 12, and loadInfo reads them at those indexes.
        LOAD =  "select nonuniqueitem_id, issuedate, sequencenumber, reasoncode_id, wearerinventory_id, flag_id " +
                "\t, flagstartdate, startrentdate, freeitem, replacementworkorderline_id, systemuser_id, timestamp " +
                " , SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, SUBSTITUTEWORKORDERLINE_ID, chargedforloss " +
                "from NONUNIQUEITEM where nonuniqueitem_id = ? ";

        REMOVE =	"delete from NONUNIQUEITEM where nonuniqueitem_id = ?";
	}


    /**
     * Returns every item matching the criteria. Each row gets shallow ReasonCode, WearerInventory,
     * Flag, WorkOrderLine, Product and SizeDefinition objects holding only IDs. Flags and reason
     * codes are then completed through their delegates, one extra query per item that has them.
     */
    public ArrayList<NonUniqueItem> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {

        Connection  con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<NonUniqueItem> al = null;

        try {

            // The constant "0=0" condition lets any generated filter be appended with a leading
            // AND without checking whether a WHERE clause already exists.
            String sqlStatement =
                    "SELECT NONUNIQUEITEM_ID,ISSUEDATE,SEQUENCENUMBER,REASONCODE_ID,WEARERINVENTORY_ID,FLAG_ID," +
                            "FLAGSTARTDATE,STARTRENTDATE, FREEITEM, SYSTEMUSER_ID,TIMESTAMP, replacementworkorderline_id " +
                            " , SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, SUBSTITUTEWORKORDERLINE_ID, CHARGEDFORLOSS " +
                            "FROM NONUNIQUEITEM WHERE 0=0 ";

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            // Values are bound only when getSQLWhere produced a clause. With no criteria the
            // statement has no placeholders at all.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint for the list. A value of 0 still yields a
            // growable empty list.
            al =new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                NonUniqueItem nonuniqueitem = new NonUniqueItem(id);
                nonuniqueitem.setIssueDate(rs.getDate(2));
                nonuniqueitem.setSequenceNumber(rs.getInt(3));
                // getLong returns 0 for SQL NULL, so wasNull is checked right after each nullable
                // ID. That keeps a missing reference as null instead of an object with ID 0.
                long reasonCodeID = rs.getLong(4);
                if (rs.wasNull()) {
                    nonuniqueitem.setReasonCode(null);
                } else {
                    nonuniqueitem.setReasonCode(new ReasonCode(reasonCodeID));
                }
                long wearerInventoryID = rs.getLong(5);
                if (rs.wasNull()) {
                    nonuniqueitem.setWearerInventory(null);
                } else {
                    nonuniqueitem.setWearerInventory(new WearerInventory(wearerInventoryID));
                }
                long flagID = rs.getLong(6);
                if (rs.wasNull()) {
                    nonuniqueitem.setFlag(null);
                } else {
                    nonuniqueitem.setFlag(new Flag(flagID));
                }
                nonuniqueitem.setFlagStartDate(rs.getDate(7));
                nonuniqueitem.setStartRentDate(rs.getDate(8));
                // FREEITEM holds 'Y' or 'N'. Only an exact "Y" maps to true, so "y" or "N" both
                // give false.
                nonuniqueitem.setFreeItem(rs.getString(9).equals("Y"));
                nonuniqueitem.setSystemUserID(rs.getLong(10));
                nonuniqueitem.setTimestamp(rs.getTimestamp(11));

                // In this query replacementworkorderline_id is column 12, after systemuser_id (10)
                // and timestamp (11). The reads here follow this SELECT, not the LOAD string.
                long replacementWorkOrderLineID = rs.getLong(12);
                if (rs.wasNull()) {
                    nonuniqueitem.setReplacementWorkOrderLine(null);
                } else {
                    nonuniqueitem.setReplacementWorkOrderLine(new WorkOrderLine(replacementWorkOrderLineID));
                }

                long substituteProductID = rs.getLong(13);
                if (rs.wasNull()) {
                    nonuniqueitem.setSubstituteProduct(null);
                } else {
                    nonuniqueitem.setSubstituteProduct(new Product(substituteProductID));
                }

                long substituteSizeDefinitionID = rs.getLong(14);
                if (rs.wasNull()) {
                    nonuniqueitem.setSubstituteSizeDefinition(null);
                } else {
                    nonuniqueitem.setSubstituteSizeDefinition(new SizeDefinition(substituteSizeDefinitionID));
                }

                long substituteWorkOrderLineID = rs.getLong(15);
                if (rs.wasNull()) {
                    nonuniqueitem.setSubstituteWorkOrderLine(null);
                } else {
                    nonuniqueitem.setSubstituteWorkOrderLine(new WorkOrderLine(substituteWorkOrderLineID));
                }

                // Runs after all columns of the row are read. It issues further queries on the
                // same transaction while this result set is still open.
                if (nonuniqueitem.getFlag() != null)
                    pdFlag.loadInfo(trans, nonuniqueitem.getFlag());
                if (nonuniqueitem.getReasonCode() != null)
                    pdReasonCode.loadInfo(trans, nonuniqueitem.getReasonCode());

                // CHARGEDFORLOSS uses the same 'Y'/'N' convention as FREEITEM.
                nonuniqueitem.setChargedForLoss(rs.getString(16).equals("Y"));

                al.add(nonuniqueitem);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return(al);

    }


    /**
     * Fills an existing item from the LOAD statement, which the caller has prepared and which this
     * method does not close. Only the result set is closed here. Column 1 (the ID) is not read
     * back because it is the bound key.
     */
    public void loadInfo(Connection conn, PreparedStatement stmt, NonUniqueItem po) throws Exception {

		ResultSet rs = null;
		try {

			NonUniqueItem nonuniqueitem = po;
			stmt.setLong(1, nonuniqueitem.getID());
			rs = stmt.executeQuery();
			// An absent row is reported as an SQLException carrying NO_DATA_FOUND, so callers can
			// tell "not found" apart from other SQL errors.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			nonuniqueitem.setIssueDate(rs.getDate(2));
			nonuniqueitem.setSequenceNumber(rs.getInt(3));
			long reasonCodeID = rs.getLong(4);
			if (rs.wasNull())
				nonuniqueitem.setReasonCode(null);
			else
				nonuniqueitem.setReasonCode(new ReasonCode(reasonCodeID));
			long wearerInventoryID = rs.getLong(5);
			if (rs.wasNull())
				nonuniqueitem.setWearerInventory(null);
			else
				nonuniqueitem.setWearerInventory(new WearerInventory(wearerInventoryID));
			long flagID = rs.getLong(6);
			if (rs.wasNull())
				nonuniqueitem.setFlag(null);
			else
				nonuniqueitem.setFlag(new Flag(flagID));
			nonuniqueitem.setFlagStartDate(rs.getDate(7));
			nonuniqueitem.setStartRentDate(rs.getDate(8));
			nonuniqueitem.setFreeItem(rs.getString(9).equals("Y"));
			// Index 10 is the replacement work order line here because LOAD lists it before
			// systemuser_id and timestamp.
			long replacementWorkOrderLineID = rs.getLong(10);
			if (rs.wasNull())
				nonuniqueitem.setReplacementWorkOrderLine(null);
			else
				nonuniqueitem.setReplacementWorkOrderLine(new WorkOrderLine(replacementWorkOrderLineID));
			nonuniqueitem.setSystemUserID(rs.getLong(11));
			nonuniqueitem.setTimestamp(rs.getTimestamp(12));	  

            long substituteProductID = rs.getLong(13);
            if (rs.wasNull())
                nonuniqueitem.setSubstituteProduct(null);
            else
                nonuniqueitem.setSubstituteProduct(new Product(substituteProductID));

            long substituteSizeDefinitionID = rs.getLong(14);
            if (rs.wasNull())
                nonuniqueitem.setSubstituteSizeDefinition(null);
            else
                nonuniqueitem.setSubstituteSizeDefinition(new SizeDefinition(substituteSizeDefinitionID));

            long substituteWorkOrderLineID = rs.getLong(15);
            if (rs.wasNull())
                nonuniqueitem.setSubstituteWorkOrderLine(null);
            else
                nonuniqueitem.setSubstituteWorkOrderLine(new WorkOrderLine(substituteWorkOrderLineID));

            nonuniqueitem.setChargedForLoss(rs.getString(16).equals("Y"));

		} 
		finally {
			if (rs != null) rs.close();
		}
	}


	/**
	 * Shared binder for CREATE and STORE. On create it draws a new ID and returns it. On store it
	 * returns 0 and fails with NO_DATA_FOUND when no row matched. The system user and the current
	 * time are always written, whatever the object holds.
	 */
	public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po
										 , long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		NonUniqueItem nonuniqueitem = (NonUniqueItem)po;

		if (createOperation) {
			// The ID comes from getTableNextID on this connection. The po object itself is not
			// given the new ID here; the caller receives it as the return value.
			id = getTableNextID(conn, "NONUNIQUEITEM");
			stmt.setLong(1, id);
		}
		else
			stmt.setLong(1, nonuniqueitem.getID());
		stmt.setDate(2, nonuniqueitem.getIssueDate());
		stmt.setInt(3, nonuniqueitem.getSequenceNumber());
		// Each optional reference is bound as NUMERIC NULL when absent, mirroring the wasNull
		// handling in the load methods.
		if (nonuniqueitem.getReasonCode() == null)
			stmt.setNull(4, java.sql.Types.NUMERIC);
		else
			stmt.setLong(4, nonuniqueitem.getReasonCode().getID());
		if (nonuniqueitem.getWearerInventory() == null)
			stmt.setNull(5, java.sql.Types.NUMERIC);
		else
			stmt.setLong(5, nonuniqueitem.getWearerInventory().getID());
		if (nonuniqueitem.getFlag() == null)
			stmt.setNull(6, java.sql.Types.NUMERIC);
		else
			stmt.setLong(6, nonuniqueitem.getFlag().getID());
		stmt.setDate(7, nonuniqueitem.getFlagStartDate());
		stmt.setDate(8, nonuniqueitem.getStartRentDate());
		stmt.setString(9, nonuniqueitem.isFreeItem() ? "Y" : "N");
		if (nonuniqueitem.getReplacementWorkOrderLine() == null)
			stmt.setNull(10, java.sql.Types.NUMERIC);
		else
			stmt.setLong(10, nonuniqueitem.getReplacementWorkOrderLine().getID());
		stmt.setLong(11, sysUserID);
		// The stored timestamp is the server's clock at write time; any timestamp on the object is
		// ignored.
		stmt.setTimestamp(12, new java.sql.Timestamp(System.currentTimeMillis()));

		if (nonuniqueitem.getSubstituteProduct() == null)
            stmt.setNull(13, java.sql.Types.NUMERIC);
		else
            stmt.setLong(13, nonuniqueitem.getSubstituteProduct().getID());

        if (nonuniqueitem.getSubstituteSizeDefinition() == null)
            stmt.setNull(14, java.sql.Types.NUMERIC);
        else
            stmt.setLong(14, nonuniqueitem.getSubstituteSizeDefinition().getID());

        if (nonuniqueitem.getSubstituteWorkOrderLine() == null)
            stmt.setNull(15, java.sql.Types.NUMERIC);
        else
            stmt.setLong(15, nonuniqueitem.getSubstituteWorkOrderLine().getID());

        stmt.setString(16, nonuniqueitem.isChargedForLoss() ? "Y" : "N");

	// Only STORE has a 17th placeholder, the key in its WHERE clause. Binding it on create would
	// fail because CREATE has 16.
	if (! createOperation )
		stmt.setLong(17, po.getID());		

		int rows = stmt.executeUpdate();
		// An update of a deleted or never-stored item affects 0 rows and is turned into
		// NO_DATA_FOUND. A create with 0 rows is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return(id);

	}


	/**
	 * Create path: returns the new ID drawn inside createOrStore.
	 */
	public long create(Connection conn, PreparedStatement stmt, NonUniqueItem po, long sysUserID) 
																				throws Exception {
		return(createOrStore(conn, stmt, po, sysUserID, true));
	}


	/**
	 * Store path: the return value of createOrStore (always 0 here) is discarded.
	 */
	public void store(Connection conn, PreparedStatement stmt, NonUniqueItem po, long sysUserID) 
																				throws Exception {
		createOrStore(conn, stmt, po, sysUserID, false);
	}

    /**
     * Sets one item's flag and flag start date, stamping the transaction's system user and the
     * current time. The row count is not checked, so an unknown ID changes nothing silently.
     * flagID is a primitive long, so this method cannot clear a flag.
     */
    public void updateFlag(Transaction trans, long id, long flagID, java.sql.Date startDate)
                                                   throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;

        try {

            sqlStatement = "update NONUNIQUEITEM set " +
                           "FLAG_ID = ?, FLAGSTARTDATE = ?, SYSTEMUSER_ID = ?, " +
                           "TIMESTAMP = ? where NONUNIQUEITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, flagID);
            stmt.setDate(2, startDate);
            stmt.setLong(3, trans.getSysUserID());
            stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(5, id);

            stmt.executeUpdate();

        }
        catch(Exception e) {
		    ExceptionHandlerServer.handle(e);

        } finally
        {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Maps the single supported property name "wearerInventory" to its qualified column. Any other
     * name throws IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property)
    {

       if(property.equals("wearerInventory"))
       {
         return("NONUNIQUEITEM.WEARERINVENTORY_ID");
       }
       else
       {
          throw new IllegalArgumentException( "Wrong column property " + property );
       }
    }



    /**
     * Returns the sequence numbers that are free directly above a used one for the given wearer
     * inventory, as Integers in ascending order. On a handled error it returns null.
     */
    public ArrayList getAvailableSequencesWI(Transaction trans, long wearerInventoryID)
                        throws obvatia.exceptions.ServerArchipelException
    {

        Connection  con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // For each used number n, n+1 is returned only when no row already has it. With used
            // numbers 1, 2 and 4 the result is [3, 5]. A gap below the lowest used number is never
            // listed, and an inventory with no items gives an empty list.
            String sqlStatement = "select NUI.SEQUENCENUMBER + 1 from NONUNIQUEITEM NUI " +
                        "where NUI.WEARERINVENTORY_ID = ? " +
                        "and not exists (select * from NONUNIQUEITEM NUI1 " +
                        "where NUI1.WEARERINVENTORY_ID = NUI.WEARERINVENTORY_ID " +
                        "and NUI1.SEQUENCENUMBER = (NUI.SEQUENCENUMBER + 1)) " +
                        "order by 1 ";


            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, wearerInventoryID);

            rs = stmt.executeQuery();

            ArrayList al =new ArrayList(rs.getFetchSize());

            while (rs.next()){

                al.add(rs.getInt(1));

            }

           return(al);

        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);
            return(null);

        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Returns all sequence numbers used by the wearer inventory's items, as ascending Integers,
     * duplicates included. On a handled error it returns null.
     */
    public ArrayList getUsedSequencesWI(Transaction trans, long wearerInventoryID)
                        throws obvatia.exceptions.ServerArchipelException
    {

        Connection  con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement = "select NUI.SEQUENCENUMBER from NONUNIQUEITEM NUI " +
                        "where NUI.WEARERINVENTORY_ID = ? " +
                        "order by 1 ";


            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, wearerInventoryID);

            rs = stmt.executeQuery();

            ArrayList al =new ArrayList(rs.getFetchSize());

            while (rs.next()){
                al.add(rs.getInt(1));
            }

           return(al);

        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);
            return(null);

        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

	/**
	 * Builds and runs a dynamic query for items to rag, scoped to the session's current business
	 * unit through CUSTOMERACTIVITIES. The result is ordered by customer number, wearer number,
	 * product code and size code. Each item carries a shallow object graph of wearer inventory,
	 * employment, wearer, customer, product and size, without further loads.
	 */
	public ArrayList getNonUniqueItemsToRag(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
        Connection  con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        String sqlColumns="";
        String sqlTables="";
        String sqlWhere="";    
        SelectionCriteria.ConditionObject co = null;
        
        // Defaults mean "no filter": -1 for the numeric bounds, null for the code bounds and the
        // flag. testRun starts true, so rows are locked only when the criteria explicitly pass
        // testRun false.
        boolean testRun = true;
        long minCustomerNo = -1;
        long maxCustomerNo = -1;
        long minDepartmentNo = -1;
        long maxDepartmentNo = -1;
        long minWearerNo = -1;
        long maxWearerNo = -1;
        long minWearerEmpNo = -1;
        long maxWearerEmpNo = -1;

        String minProductCode = null;
        String maxProductCode = null;
        String minSizeCode = null;
        String maxSizeCode = null;

        Flag  flag = null;
        java.sql.Date flagStartDate_StartDate = null;
        java.sql.Date flagStartDate_EndDate = null;
        int flagType = 0;

        try {
            // MapCriteria
            // -----------
            co = sc.getConditionForField("minCustomerNo");
            // Criterion values are cast directly, so the bounds must be Long, the codes String,
            // the flag Flag, the dates java.sql.Date, testRun Boolean and flagType Integer. Any
            // other type throws ClassCastException.
            if(null != co)
                minCustomerNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("maxCustomerNo");
            if(null != co)
                maxCustomerNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("minDepartmentNo");
            if(null != co)
                minDepartmentNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("maxDepartmentNo");
            if(null != co)
                maxDepartmentNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("minWearerNo");
            if(null != co)
                minWearerNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("maxWearerNo");
            if(null != co)
                maxWearerNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("minWearerEmpNo");
            if(null != co)
                minWearerEmpNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("maxWearerEmpNo");
            if(null != co)
                maxWearerEmpNo = ((Long)co.value).longValue();

            co = sc.getConditionForField("minProductCode");
            if(null != co)
                minProductCode = (String)co.value;

            co = sc.getConditionForField("maxProductCode");
            if(null != co)
                maxProductCode = (String)co.value;

            co = sc.getConditionForField("minSizeCode");
            if(null != co)
                minSizeCode = (String)co.value;

            co = sc.getConditionForField("maxSizeCode");
            if(null != co)
                maxSizeCode = (String)co.value;

            co = sc.getConditionForField("flag");
            if(null != co)
                flag = (Flag)co.value;

            co = sc.getConditionForField("flagStartDate_StartDate");
            if(null != co)
                flagStartDate_StartDate = (java.sql.Date)co.value;

            co = sc.getConditionForField("flagStartDate_EndDate");
            if(null != co)
                flagStartDate_EndDate = (java.sql.Date)co.value;

            co = sc.getConditionForField("testRun");
            if(null != co)
                testRun = ((Boolean)co.value).booleanValue();

            co = sc.getConditionForField("flagType");
            if(null != co)
                flagType = ((Integer)co.value).intValue();

            // RetrieveCriteria: create dynamic SQL
            // ------------------------------------
            sqlColumns = 
            "NONUNIQUEITEM.NONUNIQUEITEM_ID, CUSTOMER.CUSTOMERNUMBER, WEARER.WEARERNUMBER, WEARERINVENTORY.WEARERINVENTORY_ID, " +
            "WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID, WEARER.WEARER_ID, CUSTOMER.CUSTOMER_ID, PRODUCT.PRODUCT_ID, PRODUCT.CODE, "+
            getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID","PRODUCT")+", " +
            "SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, "+
            getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID","SIZEDEFINITION")+ ", " +
            "FREEITEM, ISSUEDATE, WEAREREMPLOYMENT.DISTRIBUTIONPOINT_ID, CUSTOMER.DEFAULTBUSINESSUNIT_ID, "+
            "CUSTOMER.NAME, WEARER.FULLNAME, WEARERINVENTORY.FINISHINGMETHOD_ID, NONUNIQUEITEM.FLAG_ID, NONUNIQUEITEM.FLAGSTARTDATE ";
         
            // The column list holds two description subselects built by
            // getCFsDescriptionSubSelect. Their placeholders come before any in the WHERE clause,
            // which is why binding starts with two language IDs.
            sqlTables = " NONUNIQUEITEM ";

            // Outside a test run on a non-Oracle server, the locking table hint is placed right
            // after NONUNIQUEITEM and before the comma-joined tables, so only that table carries
            // it.
            if (!testRun && !isOracleServer())
                sqlTables = sqlTables + " with (updlock,holdlock,rowlock) ";

            // CUSTOMERACTIVITIES and PRODUCTGROUP are joined only to keep items whose product
            // group's activity is handled for the customer by the current business unit. That
            // unit's ID is concatenated into the text rather than bound.
            sqlTables = sqlTables +
                ", WEARERINVENTORY, WEAREREMPLOYMENT, WEARER, CUSTOMER, CUSTOMERACTIVITIES, "+
                " PRODUCT, PRODUCTGROUP, SIZEDEFINITION ";

            // static part
            // -----------
            sqlWhere = " NONUNIQUEITEM.WEARERINVENTORY_ID = WEARERINVENTORY.WEARERINVENTORY_ID "+
                " AND WEARERINVENTORY.WEAREREMPLOYMENT_ID = WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID "+
                " AND WEAREREMPLOYMENT.WEARER_ID  = WEARER.WEARER_ID "+
                " AND WEARER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
                " AND WEARERINVENTORY.PRODUCT_ID = PRODUCT.PRODUCT_ID "+
                " AND WEARERINVENTORY.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID "+
                " AND CUSTOMERACTIVITIES.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
                " AND PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID "+
                " AND CUSTOMERACTIVITIES.ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID "+
                " AND CUSTOMERACTIVITIES.PROCESSBUSINESSUNIT_ID = "+String.valueOf(getSession().getCurrentBusinessUnit().getID())+ " ";

            // dynamic part
            // ------------
            if( (minProductCode != null && maxProductCode != null ) )
            {
                // Product and size ranges are bound placeholders, and both ends of a range must be
                // present. The size range is added only inside the product-range branch, so size
                // bounds without product bounds are ignored.
                sqlWhere = sqlWhere + " AND PRODUCT.CODE >= ? ";
                sqlWhere = sqlWhere + "AND PRODUCT.CODE <= ? ";

                if(minSizeCode != null && maxSizeCode != null )
                    sqlWhere = sqlWhere +
                        " AND SIZEDEFINITION.CODE >= ? "+
                        " AND SIZEDEFINITION.CODE <= ? ";
            }

            // Numeric ranges are concatenated as literals, and a bound of 0 counts as set. For
            // example, minCustomerNo 100 and maxCustomerNo 200 add "CUSTOMERNUMBER >= 100 AND
            // CUSTOMERNUMBER <= 200". If either bound is -1, no customer filter is added.
            if( minCustomerNo > -1 && maxCustomerNo > -1 )
            {
                sqlWhere = sqlWhere + " AND CUSTOMER.CUSTOMERNUMBER >= "+String.valueOf(minCustomerNo)+
                        " AND CUSTOMER.CUSTOMERNUMBER <= "+String.valueOf(maxCustomerNo);
            }

            if( minWearerNo > -1 && maxWearerNo > -1)
            {
                sqlWhere = sqlWhere + " AND WEARER.WEARERNUMBER >= "+String.valueOf(minWearerNo)+
                        " AND WEARER.WEARERNUMBER <= "+String.valueOf(maxWearerNo);
            }

            if( minWearerEmpNo > -1 && maxWearerEmpNo > -1)
            {
                sqlWhere = sqlWhere + " AND WEAREREMPLOYMENT.SEQUENCENUMBER >= "+String.valueOf(minWearerEmpNo)+
                        " AND WEAREREMPLOYMENT.SEQUENCENUMBER <= "+String.valueOf(maxWearerEmpNo);
            }

            // DEPARTMENT and DISTRIBUTIONPOINT are joined only when a department range is given,
            // so items whose employment has no distribution point are excluded only in that case.
            if( minDepartmentNo > -1 && maxDepartmentNo > -1)
            {
                 sqlTables = sqlTables + ", DEPARTMENT, DISTRIBUTIONPOINT ";

                 sqlWhere = sqlWhere +
                     " AND WEAREREMPLOYMENT.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID "+
                     " AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID "+
                     " AND DEPARTMENT.DEPARTMENTNUMBER >= "+String.valueOf(minDepartmentNo)+
                     " AND DEPARTMENT.DEPARTMENTNUMBER <= "+String.valueOf(maxDepartmentNo);
            }

            // A given flagType adds 3, 6 or 9 placeholders (flag ID, start date, end date per
            // block). The binding code further down adds the same groups in the same order.
            if( flag != null ) {
                if(flagType == 1 )
                    sqlWhere = sqlWhere +
                        " AND NONUNIQUEITEM.FLAG_ID = ? "+
                        " AND NONUNIQUEITEM.FLAGSTARTDATE >= ? "+
                        " AND NONUNIQUEITEM.FLAGSTARTDATE <= ? ";

                if(flagType == 2 )
                    sqlWhere = sqlWhere +
                        " AND ((WEARER.FLAG_ID = ? AND WEARER.FLAGSTARTDATE >= ? AND "+
                        "       WEARER.FLAGSTARTDATE <= ?) OR (WEAREREMPLOYMENT.FLAG_ID = ? AND "+
                        "       WEAREREMPLOYMENT.FLAGSTARTDATE >= ? AND "+
                        "       WEAREREMPLOYMENT.FLAGSTARTDATE <= ?)) ";

                if(flagType == 3)
                    sqlWhere = sqlWhere +
                    " AND ((NONUNIQUEITEM.FLAG_ID = ? " +
                    "     AND NONUNIQUEITEM.FLAGSTARTDATE >= ? " +
                    "     AND NONUNIQUEITEM.FLAGSTARTDATE <= ? ) OR " +
                    "       (WEARER.FLAG_ID = ? AND WEARER.FLAGSTARTDATE >= ? AND "+
                    "       WEARER.FLAGSTARTDATE <= ?) OR (WEAREREMPLOYMENT.FLAG_ID = ? AND "+
                    "       WEAREREMPLOYMENT.FLAGSTARTDATE >= ? AND "+
                    "       WEAREREMPLOYMENT.FLAGSTARTDATE <= ?))";
            }

            // create dynamic statement
            // ------------------------
            String sqlStatement = "SELECT " +sqlColumns+
            " from " +  sqlTables+ " where "+sqlWhere+
            " order by CUSTOMER.CUSTOMERNUMBER, WEARER.WEARERNUMBER, PRODUCT.CODE, SIZEDEFINITION.CODE ";


            // On Oracle the row lock is taken with a trailing FOR UPDATE instead of the table
            // hint. Either way the locks last until the caller's transaction ends.
            if(!testRun  && isOracleServer())
                sqlStatement = sqlStatement + " for update ";

            stmt = con.prepareStatement(sqlStatement);
            int index=1;

            // Both description subselects take the session's current language, so the descriptions
            // stored on products and sizes are in that language.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            if( (minProductCode != null && maxProductCode != null ) ){
                stmt.setString(index++, minProductCode);
                stmt.setString(index++, maxProductCode);
                if(minSizeCode != null && maxSizeCode != null ){
                    stmt.setString(index++, minSizeCode);
                    stmt.setString(index++, maxSizeCode);
                }
            }
            // The first triple matches flagType 1 or the first block of types 2 and 3. Types 2 and
            // 3 bind a second triple, and type 3 a third, giving 3, 6 or 9 values. For flagType 2
            // the two triples match the wearer and employment conditions.
            if(flag != null){
                stmt.setLong(index++, flag.getID());
                stmt.setDate(index++, flagStartDate_StartDate);
                stmt.setDate(index++, flagStartDate_EndDate);
                if(flagType==2 ||flagType==3 ){
                    stmt.setLong(index++, flag.getID());
                    stmt.setDate(index++, flagStartDate_StartDate);
                    stmt.setDate(index++, flagStartDate_EndDate);
                }
                if(flagType==3 ){
                    stmt.setLong(index++, flag.getID());
                    stmt.setDate(index++, flagStartDate_StartDate);
                    stmt.setDate(index++, flagStartDate_EndDate);
                }
            }

            rs = stmt.executeQuery();

            // Columns are read by position from sqlColumns. Indexes 10 and 13 are the two
            // description subselects, and index 14 onward are FREEITEM, ISSUEDATE, distribution
            // point, default business unit, customer name, wearer full name, finishing method,
            // flag and flag start date.
            while (rs.next()){
                NonUniqueItem nonUniqueItem = new NonUniqueItem(rs.getLong(1));
                nonUniqueItem.setWearerInventory(new WearerInventory(rs.getLong(4)));
                nonUniqueItem.getWearerInventory().setWearerEmployment(new WearerEmployment(rs.getLong(5)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().setWearer(new Wearer(rs.getLong(6)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().setCustomer(new Customer(rs.getLong(7)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().setNumber(rs.getLong(2));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(3));
                nonUniqueItem.getWearerInventory().setProduct(new Product(rs.getLong(8)));
                nonUniqueItem.getWearerInventory().getProduct().setCode(rs.getString(9));
                nonUniqueItem.getWearerInventory().getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(10)));
                nonUniqueItem.getWearerInventory().setSizeDefinition(new SizeDefinition(rs.getLong(11)));
                nonUniqueItem.getWearerInventory().getSizeDefinition().setCode(rs.getString(12));
                nonUniqueItem.getWearerInventory().getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(13)));
                nonUniqueItem.setFreeItem(rs.getString(14).equals("Y"));
                nonUniqueItem.setIssueDate(rs.getDate(15));
                nonUniqueItem.getWearerInventory().getWearerEmployment().setDistributionPoint(new DistributionPoint(rs.getLong(16)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(17)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().setName(rs.getString(18));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().setFullName(rs.getString(19));
                nonUniqueItem.getWearerInventory().setFinishingMethod(new FinishingMethod(rs.getLong(20)));

				// Only the item's own flag is nullable here. The other IDs are read with getLong
				// and wrapped as-is, so a NULL would become an object with ID 0.
				long flagID = rs.getLong(21);
				if (rs.wasNull())
					nonUniqueItem.setFlag(null);
				else
					nonUniqueItem.setFlag(new Flag(flagID));

				nonUniqueItem.setFlagStartDate(rs.getDate(22));

                al.add(nonUniqueItem);

            } //while (rs.next())

        }catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return(al);
	}



    /**
     * Convenience overload that uses the transaction's own connection.
     */
    public int updateNonUniqueItemFlagWhenReplaced(Transaction trans, long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity) throws ServerArchipelException
    {
        Connection con = trans.getConnection();

        return(updateNonUniqueItemFlagWhenReplaced(trans, con, replacementWorkOrderLineID, replacementWorkOrderID, quantity));
    }


    /**
     * Starts the automatic replacement flag for items tied to a replacement work order line, or to
     * every line of a work order when the line ID is -1. Matching items get today as flag start
     * date, oldest issue date first, and each one raises its wearer inventory's
     * QTYTOBERETURNEDREPLACEMENT by 1. Returns how many items were processed.
     */
    public int updateNonUniqueItemFlagWhenReplaced(Transaction trans, Connection con, long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity) throws ServerArchipelException
    {
        String sqlStatement;
        PreparedStatement stmt = null, stmt2 = null, stmt3 = null;
        ResultSet rs = null;
        Flag autoReplacementFlag = null;

        try {
            // Auto flag code 4 is looked up for the plant of the session's current business unit,
            // or for -1 when the session, business unit or plant is missing. A lookup failure is
            // only logged and leaves the flag null.
            autoReplacementFlag =
                    AppServer.getInstance().
                            getAutoFlag(
                              trans, 4,
                              getSession() != null && getSession().getCurrentBusinessUnit() != null &&
                                     getSession().getCurrentBusinessUnit().getPlant() != null
                                     ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1
                              );
        }
        catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } // end of catch

        // Without that flag there is nothing to match, so the method reports 0 items.
        if(autoReplacementFlag == null) return(0); // no auto flag defined => return

        int noOfItemsReplaced = 0;

        try {

            // With line ID -1 the text becomes "... FROM NONUNIQUEITEM , WORKORDERLINE WHERE
            // REPLACEMENTWORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID AND
            // WORKORDERLINE.WORKORDER_ID = ? AND ...". Otherwise the single placeholder is
            // compared directly with the line ID.
            sqlStatement = "SELECT NONUNIQUEITEM_ID, WEARERINVENTORY_ID FROM NONUNIQUEITEM " +
                            (replacementWorkOrderLineID==-1 ? ", WORKORDERLINE " : " ") +
                            "WHERE REPLACEMENTWORKORDERLINE_ID = " +
                            (replacementWorkOrderLineID==-1 ?  " WORKORDERLINE.WORKORDERLINE_ID " +
                                                                "AND  WORKORDERLINE.WORKORDER_ID = " : " ") +
                            "? AND " +
                            " FLAG_ID = ? AND FLAGSTARTDATE > ? " +
                            "ORDER BY ISSUEDATE ";

            stmt = con.prepareStatement(sqlStatement);

            // The one leading placeholder takes the line ID, or the work order ID when the line ID
            // is -1.
            stmt.setLong(1, (replacementWorkOrderLineID!=-1 ? replacementWorkOrderLineID : replacementWorkOrderID));
            stmt.setLong(2, autoReplacementFlag.getID());
            // Only items whose flag start date is still after today qualify, so items already
            // started are not counted or incremented twice.
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis() ) );
            rs = stmt.executeQuery();

            sqlStatement = "UPDATE NONUNIQUEITEM SET FLAGSTARTDATE = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE NONUNIQUEITEM_ID = ? ";

            stmt2 = con.prepareStatement(sqlStatement);

            // Both updates run once per selected item on the same connection. Two items of one
            // wearer inventory therefore raise its counter by 2.
            sqlStatement = "UPDATE WEARERINVENTORY SET QTYTOBERETURNEDREPLACEMENT = QTYTOBERETURNEDREPLACEMENT + 1, " +
                           "TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE WEARERINVENTORY_ID = ? ";

            stmt3 = con.prepareStatement(sqlStatement);

            // quantity -1 means no limit. Otherwise the loop stops after quantity items, so
            // quantity 2 with 5 matches updates the 2 oldest and returns 2, and quantity 0 updates
            // none.
            while (rs.next() && ( quantity == -1 || noOfItemsReplaced < quantity))
            {
                long nonUniqueItemToBeReplacedID = rs.getLong(1);
                long wearerInventoryID = rs.getLong(2);

                // update NonUniqueItem flag
                stmt2.setDate(1, new java.sql.Date(System.currentTimeMillis()));
                stmt2.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt2.setLong(3, getSession().getSysUserProfile().getID());
                stmt2.setLong(4, nonUniqueItemToBeReplacedID); // NonUniqueItem_ID to be replaced
                stmt2.execute();

                // update wearerInventory replacementitems counter
                stmt3.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt3.setLong(2,getSession().getSysUserProfile().getID());
                stmt3.setLong(3, wearerInventoryID);
                stmt3.execute();

                noOfItemsReplaced++;
            } // while (rs.next())

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (stmt3 != null) stmt3.close();
                if (rs != null) rs.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return(noOfItemsReplaced);
    }

    /**
     * Moves auto flag code 12 items tied to a substitute work order line (or to the whole work
     * order when the line ID is -1) from the getABSMaxDate start date to today. quantity -1
     * updates all of them in one statement and returns -1. Any other quantity updates up to that
     * many, oldest issue date first, and returns the count.
     */
    public int activateNonUniqueItemFlagForSubstitute(Transaction trans, long substituteWorkOrderID, long substituteWorkOrderLineID, int quantity) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        String sqlStatement = null;
        PreparedStatement stmt = null, stmt2 = null, stmt3 = null;
        ResultSet rs = null;
        Flag autoSubstituteFlag = null;

        try {
            autoSubstituteFlag =
                    AppServer.getInstance().
                            getAutoFlag(
                              trans, 12,
                              getSession() != null && getSession().getCurrentBusinessUnit() != null &&
                                     getSession().getCurrentBusinessUnit().getPlant() != null
                                     ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1
                              );
        }
        catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } // end of catch

        if(autoSubstituteFlag == null) return(0); // no auto flag defined => return

        int qtyActivated = 0;

        try {

            // Bulk path: one UPDATE with a correlated EXISTS. The number of rows changed is not
            // read, which is why this path returns -1 instead of a count.
            if(quantity == -1) {
                int line = 1; // for setPrepared... line nos

                sqlStatement = "update nonuniqueitem set flagstartdate = ?, systemuser_id = ?, timestamp = ? " +
                    "where exists (" +
                    "select wol.workorderline_id " +
                    "from workorderline wol " +
                    (substituteWorkOrderLineID==-1 ? ", workorder wo " : "") +
                    "where nonuniqueitem.substituteworkorderline_id = wol.workorderline_id and " +
                    (substituteWorkOrderLineID == -1 ?
                        "wol.workorder_id = wo.workorder_id and " +
                        "wo.workorder_id = ?) " :
                        "wol.workorderline_id = ? ) " ) +
                    " and flag_id = ? " +
                    " and flagstartdate = ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setDate(line++, new java.sql.Date(System.currentTimeMillis()));
                stmt.setLong(line++, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(line++, new java.sql.Timestamp(System.currentTimeMillis()));
                if(substituteWorkOrderLineID == -1)
                    stmt.setLong(line++, substituteWorkOrderID);
                else stmt.setLong(line++, substituteWorkOrderLineID);
                stmt.setLong(line++, autoSubstituteFlag.getID());
                // Only items still carrying the max date as flag start date are activated. Items
                // already given a real date are left alone.
                stmt.setDate(line++, ABSUtil.getABSMaxDate());
                stmt.execute();
                // This return skips the count path. The finally block still closes stmt, and stmt2
                // and stmt3 are still null.
                return(-1);
            } // if(quantity == -1)

            // Same selection as the bulk path, but as a query so the updates can be limited and
            // ordered by issue date. With line ID -1 it joins workorder and workorderline and
            // binds the work order ID.
            sqlStatement = "select u.nonuniqueitem_id " +
                "from nonuniqueitem u " +
                (substituteWorkOrderLineID == -1 ? ", workorder wo, workorderline wol " : "") +
                "where u.flag_id =  ? " +
                "and u.flagstartdate = ? " +
                "and u.substituteworkorderline_id =  " +
                (substituteWorkOrderLineID == -1 ?
                " wol.workorderline_id and wol.workorder_id = wo.workorder_id and wo.workorder_id = ? " : " ? ") +
                "order by u.issuedate ";

            stmt2 = con.prepareStatement(sqlStatement);

            sqlStatement =
                "update nonuniqueitem  " +
                "set flagstartdate = ?, systemuser_id = ?, timestamp = ? " +
                "where nonuniqueitem_id = ? and flag_id = ? ";

            stmt3 = con.prepareStatement(sqlStatement);

            int line=1; // index to prepared statement
            stmt2.setLong(line++, autoSubstituteFlag.getID());
            stmt2.setDate(line++, ABSUtil.getABSMaxDate());
            if (substituteWorkOrderLineID == -1)
                stmt2.setLong(line++, substituteWorkOrderID);
            else
                stmt2.setLong(line++, substituteWorkOrderLineID);


            rs = stmt2.executeQuery();
            long id = -1;

            // Unlike the replacement method, -1 is handled above, so here a quantity of 0 or below
            // activates nothing and returns 0.
            while (rs.next() && qtyActivated < quantity) {
                id = rs.getLong(1);
                line = 1; // reset index to prepared statement
                stmt3.setDate(line++, new java.sql.Date(System.currentTimeMillis()));
                stmt3.setLong(line++, getSession().getSysUserProfile().getID());
                stmt3.setTimestamp(line++, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt3.setLong(line++, id);
                stmt3.setLong(line++, autoSubstituteFlag.getID());
                // The flag ID is repeated in the update's WHERE clause, so an item whose flag
                // changed since the select is not touched, though it is still counted.
                stmt3.execute();

                qtyActivated++;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (stmt3 != null) stmt3.close();
                if (rs != null) rs.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return(qtyActivated);
    }

    /**
     * Activates auto flag code 12 on items of one substitute work order line whose start date is
     * still getABSMaxDate, setting it to today, oldest first. quantity -1 means all. Returns the
     * number updated, or 0 when no such flag is defined.
     */
    public int updateNonUniqueItemFlagWhenSubstitute(Transaction trans, long workOrderLineID, int quantity) throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null, stmt2 = null;
        ResultSet rs = null;
        Flag autoSubstituteFlag = null;

        try {
            autoSubstituteFlag =
                    AppServer.getInstance().
                            getAutoFlag(
                              trans, 12,
                              getSession() != null && getSession().getCurrentBusinessUnit() != null &&
                                     getSession().getCurrentBusinessUnit().getPlant() != null
                                     ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1
                              );
        }
        catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } // end of catch

        if(autoSubstituteFlag == null) return(0); // no auto flag defined => return

        int noOfItems = 0;

        try {

            String sqlStatement = "SELECT NONUNIQUEITEM_ID FROM NONUNIQUEITEM WHERE SUBSTITUTEWORKORDERLINE_ID = ? AND " +
                            " FLAG_ID = ? AND FLAGSTARTDATE = ? " +
                            "ORDER BY ISSUEDATE ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, workOrderLineID);
            stmt.setLong(2, autoSubstituteFlag.getID());
            // The max date from ABSUtil marks the items not yet activated. Those are the only ones
            // selected.
            stmt.setDate(3, ABSUtil.getABSMaxDate());

            rs = stmt.executeQuery();

            sqlStatement = "UPDATE NONUNIQUEITEM SET FLAGSTARTDATE = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE NONUNIQUEITEM_ID = ? ";

            stmt2 = con.prepareStatement(sqlStatement);

            // Example: quantity 1 with 3 waiting items updates only the one with the earliest
            // issue date and returns 1.
            while (rs.next() && ( quantity == -1 || noOfItems < quantity)) {

                long nonUniqueItemToBeReplacedID = rs.getLong(1);

                // update NonUniqueItem flag
                stmt2.setDate(1, new java.sql.Date(System.currentTimeMillis()));
                stmt2.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt2.setLong(3, getSession().getSysUserProfile().getID());
                stmt2.setLong(4, nonUniqueItemToBeReplacedID); // NonUniqueItem_ID to be replaced
                stmt2.execute();

                noOfItems++;
            } // while (rs.next())

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
                if (stmt2 != null) stmt2.close();
                if (rs != null) rs.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return(noOfItems);
    }


    /**
     * Rags all charged-for-loss items of the listed wearer inventories, without the replaced-item
     * filter or an invoice date.
     */
    public void ragInBatch(Transaction trans, ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason)
                                                                    throws ServerArchipelException
    {
        ragInBatch(trans, wiList, adjustmentReason, ragReason, false, null);
    }

    /**
     * Rag the NonUniqueItems attached to a collection of wearer inventories
     * @param trans Transaction object
     * @param wiList Collection of wearer inventory IDs
     */
    public void ragInBatch(Transaction trans, ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason,
                           boolean onlyReplacedItems, java.sql.Date invoiceDate)
                                                                    throws ServerArchipelException
    {
        // A null or empty list returns before any connection or statement is touched.
        if(wiList == null || (wiList != null && wiList.size() < 1)) return; // *** exit point

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // One NonUniqueItem and one WearerInventory instance are reused for every row and every
        // list entry. Each pass resets the ID and reloads, so ragNonUniqueItem must not keep
        // references to them.
        NonUniqueItem nonUniqueItem = new NonUniqueItem();
        WearerInventory wearerInventory = new WearerInventory();
        Flag autoReplacementFlag = null;

        try {

            ScanProcedures scanProcedures = new ScanProcedures(getSession(), trans);

            // Two variants. With onlyReplacedItems and an invoiceDate, only items carrying auto
            // flag code 4 that started on or before the invoice date are taken. Otherwise every
            // item with chargedforloss 'Y' is taken. Both return the customer, default business
            // unit, employment and distribution point needed for ragging.
            conn = trans.getConnection();

            // get all nonUniqueItems
            if (onlyReplacedItems && invoiceDate != null)
                stmt = conn.prepareStatement(
                "select nui.nonuniqueitem_id, c.customer_id, c.defaultbusinessunit_id, " +
                "      we.weareremployment_id, we.distributionpoint_id " +
                " from nonuniqueitem nui, wearerinventory wi, weareremployment we, wearer w, customer c " +
                " where nui.wearerinventory_id = ? and " +
                " \t\t\tnui.wearerinventory_id = wi.wearerinventory_id and " +
                " \t\t\twi.weareremployment_id = we.weareremployment_id and " +
                " \t\t\twe.wearer_id = w.wearer_id and " +
                " \t\t\tw.customer_id = c.customer_id and " +
                "       nui.FLAG_ID = ? AND " +
                "       nui.FLAGSTARTDATE <= ? and " +
                "       nui.chargedforloss = 'Y' ");
            else
                stmt = conn.prepareStatement(
                "select nui.nonuniqueitem_id, c.customer_id, c.defaultbusinessunit_id, " +
                "      we.weareremployment_id, we.distributionpoint_id " +
                " from nonuniqueitem nui, wearerinventory wi, weareremployment we, wearer w, customer c " +
                " where nui.wearerinventory_id = ? and " +
                " \t\t\tnui.wearerinventory_id = wi.wearerinventory_id and " +
                " \t\t\twi.weareremployment_id = we.weareremployment_id and " +
                " \t\t\twe.wearer_id = w.wearer_id and " +
                " \t\t\tw.customer_id = c.customer_id and " +
                "       nui.chargedforloss = 'Y' ");

            // The flag is looked up only for the replaced-items mode. The plant falls back to -1
            // as in the other auto-flag lookups.
            if(onlyReplacedItems)
                autoReplacementFlag = AppServer.getInstance().
                                            getAutoFlag(
                               trans, 4,
                               getSession() != null && getSession().getCurrentBusinessUnit() != null &&
                                getSession().getCurrentBusinessUnit().getPlant() != null
                                ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1
                               );

            // Without the code 4 flag, the filtered mode rags nothing. With onlyReplacedItems true
            // but no invoiceDate, the flag is looked up but the unfiltered query is still used.
            if(onlyReplacedItems && invoiceDate != null && autoReplacementFlag == null) return; // no auto flag defined => return

            Iterator it = wiList.iterator();
            while(it.hasNext()) {

                // List entries must be Long wearer inventory IDs; other types throw
                // ClassCastException.
                long wiID = ((Long)it.next()).longValue();

                int index = 1;
                stmt.setLong(index++, wiID);
                if(onlyReplacedItems && invoiceDate != null){
                    stmt.setLong(index++, autoReplacementFlag.getID());
                    stmt.setDate(index++, invoiceDate);
                }

                rs = stmt.executeQuery();

                // load wearerInventory
                wearerInventory.setID(wiID);
                // The inventory is loaded once per ID, before the rows are walked. Every item of
                // that inventory then shares the same loaded product, size and finishing method.
                pdWearerInventory.loadInfo(trans, wearerInventory);

                while(rs.next()) {

                    nonUniqueItem.setID(rs.getLong(1));
                    long customerID = rs.getLong(2);
                    long defBusinessUnitID = rs.getLong(3);
                    long weID = rs.getLong(4);
                    long dipID = rs.getLong(5);

                    // loadInfo replaces the item's wearer inventory with a bare ID object. The
                    // loaded inventory is attached again afterwards because ragNonUniqueItem reads
                    // its product, size and finishing method.
                    loadInfo(trans, nonUniqueItem);
                    nonUniqueItem.setWearerInventory(wearerInventory);

                    ragNonUniqueItem(trans, nonUniqueItem, adjustmentReason, ragReason, customerID,
                                                                       defBusinessUnitID, weID, dipID, scanProcedures);

                } // while(rs.next())

                // Closed per iteration, because the statement is executed again for the next
                // wearer inventory.
                rs.close();

            } // while(it.hasNext())

        } catch (SQLException ex) {
            // Only SQLException is handled here. Other exceptions from loading or ragging
            // propagate to the caller after the finally block closes the statement.
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
                if (rs != null) rs.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Rag the NonUniqueItems attached to single wearer inventory
     * @param trans Transaction object
     * @param wInv Wearer inventory
     * @param scanProcedures Scan Procedures
     * @return NonUniqueItems actually ragged
     */
    public int ragInBatch(Transaction trans, WearerInventory wInv, ReasonCode adjustmentReason, RagReason ragReason,
                           ScanProcedures scanProcedures)
                                         throws ServerArchipelException
    {
        // Rags every item of one wearer inventory, regardless of chargedforloss or flag. Returns
        // how many were passed to ragging, or 0 if an exception was handled.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        int count = 0;

        try {

            conn = trans.getConnection();

            // The joins only restrict the result to items whose inventory links through employment
            // and wearer to a customer. No joined column is selected.
            stmt = conn.prepareStatement(
            "select nui.nonuniqueitem_id " +
            " from nonuniqueitem nui, wearerinventory wi, weareremployment we, wearer w, customer c " +
            " where nui.wearerinventory_id = ? and " +
            " \t\t\tnui.wearerinventory_id = wi.wearerinventory_id and " +
            " \t\t\twi.weareremployment_id = we.weareremployment_id and " +
            " \t\t\twe.wearer_id = w.wearer_id and " +
            " \t\t\tw.customer_id = c.customer_id");

            stmt.setLong(1, wInv.getID());

            rs = stmt.executeQuery();

            // Customer, default business unit, employment and distribution point come from wInv
            // itself, so the caller must pass an inventory with that chain loaded. A missing link
            // throws NullPointerException, which is handled and gives a return of 0.
            Customer cust = wInv.getWearerEmployment().getWearer().getCustomer();
            BusinessUnit bu = wInv.getWearerEmployment().getWearer().getCustomer().getDefaultBU();
            WearerEmployment wemp = wInv.getWearerEmployment();
            DistributionPoint dip = wInv.getWearerEmployment().getDistributionPoint();

            while(rs.next()) {

                NonUniqueItem nonUniqueItem = new NonUniqueItem( rs.getLong(1) );

                loadInfo(trans, nonUniqueItem);

                // loadInfo left only a bare inventory ID on the item. The caller's fully loaded
                // wInv replaces it so the product, size and finishing method are available for the
                // residual value.
                nonUniqueItem.setWearerInventory(wInv);

                ragNonUniqueItem(trans, nonUniqueItem, adjustmentReason, ragReason, cust.getID(),
                                            bu.getID(), wemp.getID(), dip.getID(), scanProcedures);

                count++;

            } // while(rs.next())

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return(0);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
                if (rs != null) rs.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        return(count);

    }

    /**
     * Works out the item's residual value from its product, size, finishing method and issue date
     * as of today, then rags it alone through ScanProcedures.ragNonUniqueItem.
     */
    private void ragNonUniqueItem(Transaction trans, NonUniqueItem nonUniqueItem, ReasonCode adjustmentReason,
                                  RagReason ragReason, long customerID, long defBusinessUnitID, long weID,
                                  long dipID, ScanProcedures sp)
                                                 throws ServerArchipelException
    {

        // ***************************************
        // * determine residual value and charge *
        // ***************************************

        ArrayList normValueAndResValue =
                    sp.determineResidualValue(trans, customerID, nonUniqueItem.getWearerInventory().getProduct().getID(),
                                                  nonUniqueItem.getWearerInventory().getSizeDefinition().getID(),
                                                  nonUniqueItem.getWearerInventory().getFinishingMethod().getID(),
                                                  nonUniqueItem.getIssueDate(),
                                                  new java.sql.Date(System.currentTimeMillis()));

        // The returned list is read by position: entry 0 as Integer and entry 1 as Long, cut to
        // int. For example [24, 35L] gives normLifeTime 24 and calculatedPercentage 35.
        int normLifeTime = ((Integer)normValueAndResValue.get(0)).intValue();
        int calculatedPercentage = ((Long)normValueAndResValue.get(1)).intValue();

        ArrayList nonUniqueItems = new ArrayList();

        nonUniqueItems.add(nonUniqueItem);

        // The single item is wrapped in a list because the ScanProcedures method takes a
        // collection. The same percentage is passed for both percentage arguments.
        sp.ragNonUniqueItem(trans, nonUniqueItems, nonUniqueItem.getWearerInventory().getProduct().getID(),
           nonUniqueItem.getWearerInventory().getSizeDefinition().getID(), customerID, defBusinessUnitID,
           weID, dipID, calculatedPercentage, calculatedPercentage, adjustmentReason, ragReason, false,
           normLifeTime, true);

    }

    /**
     * Sets the given flag, with invoiceDate as start date, on every chargedforloss 'Y' item of
     * each listed wearer inventory, stamping the session user and the current time. An empty or
     * null list does nothing.
     */
    public void updateNonUniqueItemFlagWhenMakeCOG(Transaction trans, ArrayList wiList, long flagID,
                                                        java.sql.Date invoiceDate) throws ServerArchipelException
    {

        if(wiList == null || (wiList != null && wiList.size() < 1)) return; // *** exit point

        Connection conn = trans.getConnection();
        PreparedStatement stmt = null;

        try {

            conn = trans.getConnection();

            // One prepared statement is reused for all inventories. Free or not-yet-charged items
            // are left unflagged because of the chargedforloss filter.
            stmt = conn.prepareStatement(
            "update nonuniqueitem " +
            " set flag_id = ?, " +
            "     flagstartdate = ?, " +
            "      systemuser_id = ?, " +
            "      timestamp = ? " +
            " where wearerinventory_id = ? and chargedforloss = 'Y' ");

            Iterator it = wiList.iterator();
            while(it.hasNext()) {

                long wiID = ((Long)it.next()).longValue();

                stmt.setLong(1, flagID);
                stmt.setDate(2, invoiceDate);
                stmt.setLong(3, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt.setLong(5, wiID);

                stmt.executeUpdate();

            } // while(it.hasNext())

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

    }

    /**
     * Sets the flag on all items of one wearer inventory (removeFlag false).
     */
    public void updateNonUniqueItemFlagWhenUpdWearerInv(Transaction trans, long flagID, long reasoncodeID,
                                                    java.sql.Date flagDate, long wearerInvID) throws ServerArchipelException
    {
       updateNonUniqueItemFlagWhenUpdWearerInv(trans, flagID, reasoncodeID, flagDate, wearerInvID, false);
    }

    /**
     * Two modes on all items of one wearer inventory. Without removeFlag it sets flag_id and
     * flagstartdate to the given values. With removeFlag it sets both to NULL, but only on items
     * currently holding flagID. A reasoncodeID above 0 also overwrites reasoncode_id in either
     * mode.
     */
    public void updateNonUniqueItemFlagWhenUpdWearerInv(Transaction trans, long flagID, long reasoncodeID,
                                                        java.sql.Date flagDate, long wearerInvID,
                                                        boolean removeFlag) throws ServerArchipelException
    {
        Connection conn = trans.getConnection();
        PreparedStatement stmt = null;

        try {

            conn = trans.getConnection();

            // Placeholder count depends on both options. For example, removeFlag true with
            // reasoncodeID 5 gives seven values: NULL flag, NULL date, 5, user, timestamp,
            // inventory ID, and flagID for the extra condition.
            stmt = conn.prepareStatement(
                "update nonuniqueitem " +
                " set flag_id = ?, " +
                "     flagstartdate = ?,  " +
                 (reasoncodeID > 0 ? "     reasoncode_id = ?, " : "") +
                "     systemuser_id = ?,  " +
                "     timestamp = ?  " +
                " where wearerinventory_id = ?"+
                (removeFlag ? " and flag_id = ?" : ""));

            int i = 1;

               // Binding must follow the order of the built text, so the reason code goes between
               // the date and the user, and the remove-mode flag ID comes last.
               if(!removeFlag)
                stmt.setLong(i++, flagID);
            else
                stmt.setNull(i++, java.sql.Types.NUMERIC);
            if(!removeFlag)
                stmt.setDate(i++, flagDate);
            else stmt.setNull(i++, java.sql.Types.DATE);
            if(reasoncodeID > 0)
                stmt.setLong(i++, reasoncodeID);
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, wearerInvID);
            // In remove mode flagID is used only to choose which rows are cleared, never written.
            if(removeFlag)
                stmt.setLong(i++, flagID);

            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

    }

    /**
     *	processAllNonUniqueItemsForInternalValue
     *		- determine internal value for all non-unique items of a plant
     *
     */
    public void processAllNonUniqueItemsForInternalValue(FileWriter logProcessing, Transaction trans,
            long plantID, ArrayList<CostPriceListPerPlant> priceLists,
            InternalValueCalculationProcess internalValueCalculationProcess)
        throws ServerArchipelException {

        // Items belong to the plant through their customer's default business unit. The result is
        // ordered by customer, product, size and finishing method, so items with the same pricing
        // inputs reach the process one after another.
        Connection conn = null;
        ResultSet rsNUI = null;
        PreparedStatement stmtNUI = null;

        try {
            conn = trans.getConnection();

            // search for NUI's
            // -----------------

            stmtNUI = conn.prepareStatement(
            "select" +
            " NU.NONUNIQUEITEM_ID," +
            "        NU.ISSUEDATE," +
            "        W.CUSTOMER_ID," +
            "        NU.WEARERINVENTORY_ID," +
            "        WINV.PRODUCT_ID," +
            "        WINV.SIZEDEFINITION_ID," +
            "        WINV.FINISHINGMETHOD_ID," +
            "        P.CODE," +
            "        S.CODE," +
            "        WINV.WEAREREMPLOYMENT_ID," +
            "        WEMP.WEARER_ID," +
            "        W.WEARERNUMBER" +
            "   from NONUNIQUEITEM    NU," +
            "        WEARERINVENTORY  WINV," +
            "        WEAREREMPLOYMENT WEMP," +
            "        WEARER           W," +
            "        CUSTOMER         C," +
            "        BUSINESSUNIT     BU," +
            "        PRODUCT          P," +
            "        SIZEDEFINITION   S" +
            "  where NU.WEARERINVENTORY_ID = WINV.WEARERINVENTORY_ID" +
            "    and WINV.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID" +
            "    and WEMP.WEARER_ID = W.WEARER_ID" +
            "    and W.CUSTOMER_ID = C.CUSTOMER_ID" +
            "    and C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID" +
            "    and BU.PLANT_ID = ?" +
            "    and WINV.PRODUCT_ID = P.PRODUCT_ID" +
            "    and WINV.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID" +
            "  order by W.CUSTOMER_ID," +
            "           WINV.PRODUCT_ID," +
            "           WINV.SIZEDEFINITION_ID," +
            "           WINV.FINISHINGMETHOD_ID");

            // plantID is compared with BUSINESSUNIT.PLANT_ID of the customer's default business
            // unit, not with any unit stored on the item or inventory.
            stmtNUI.setLong(1, plantID);

            rsNUI = stmtNUI.executeQuery();

            // Each row becomes a shallow item. The customer ID goes onto the item itself through
            // setCustID, and only IDs and codes are set on the inventory chain. The process then
            // receives the log writer and the price lists unchanged.
            while (rsNUI.next()) {
                NonUniqueItem nu = new NonUniqueItem(rsNUI.getLong(1));
                nu.setIssueDate(rsNUI.getDate(2));
                nu.setCustID(rsNUI.getLong(3));
                nu.setWearerInventory(new WearerInventory(rsNUI.getLong(4)));
                nu.getWearerInventory().setProduct(new Product(rsNUI.getLong(5)));
                nu.getWearerInventory().setSizeDefinition(new SizeDefinition(rsNUI.getLong(6)));
                nu.getWearerInventory().setFinishingMethod(new FinishingMethod(rsNUI.getLong(7)));
                nu.getWearerInventory().getProduct().setCode(rsNUI.getString(8));
                nu.getWearerInventory().getSizeDefinition().setCode(rsNUI.getString(9));
                nu.getWearerInventory().setWearerEmployment(new WearerEmployment(rsNUI.getLong(10)));
                nu.getWearerInventory().getWearerEmployment().setWearer(new Wearer(rsNUI.getLong(11)));
                nu.getWearerInventory().getWearerEmployment().getWearer().setWearerNumber(rsNUI.getLong(12));

                internalValueCalculationProcess.processNonUniqueItem(logProcessing, trans, nu, priceLists);
            }

        } catch (SQLException | IOException ex) {
            // IOException can only come from processNonUniqueItem writing to the log. Both it and
            // SQLException stop the loop at the failing item and are handled.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (stmtNUI != null) stmtNUI.close();
                if (rsNUI != null) rsNUI.close();
            } catch (SQLException ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

    }

    /**
     * Returns every item of one wearer inventory, each fully loaded through loadInfo, which costs
     * one extra query per item. With lock set, the rows are locked for the rest of the
     * transaction. Returns null on a handled error.
     */
    public ArrayList getAllNonUniqueItemsPerWearerInv(Transaction trans, long wInvID, boolean lock)
                        throws obvatia.exceptions.ServerArchipelException
    {

        Connection  con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement = "select NUI.NONUNIQUEITEM_ID from NONUNIQUEITEM NUI ";
            // The locking syntax depends on the server: a table hint after the table name on
            // non-Oracle servers, or FOR UPDATE OF at the end on Oracle.
            if ( lock && ! isOracleServer())
                sqlStatement = sqlStatement + " with (updlock,holdlock,rowlock) ";
            sqlStatement = sqlStatement + "where NUI.WEARERINVENTORY_ID = ? ";
            if(lock && isOracleServer())
                    sqlStatement = sqlStatement + " for update of NUI.NONUNIQUEITEM_ID ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, wInvID);

            rs = stmt.executeQuery();

            ArrayList al =new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                NonUniqueItem ui = new NonUniqueItem(rs.getLong(1));
                loadInfo(trans, ui);
                al.add(ui);
            } //while (rs.next())

           return(al);

        } catch (Exception e) {

            ExceptionHandlerServer.handle(e);
            return(null);

        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Marks items as charged for loss. The first list sets chargedforloss 'Y' on non-free,
     * not-yet-charged items of each qualifying inventory. The second list sets it on items holding
     * auto flag code 4 that started by invoiceDate, then hands those inventories to
     * pdWearerInventory.updateLossInvoiceLine.
     */
    public void updateChargedForLoss(Transaction trans, ArrayList wearerInventories,
       ArrayList wearerInventoriesReplacement, java.sql.Date invoiceDate) throws ServerArchipelException {

        Connection  con = trans.getConnection();
        String sqlStatementNUI;
        PreparedStatement stmt = null;

        try {

            // The subselect keeps only rows with chargedforloss 'N' and freeitem 'N', so calling
            // this twice changes nothing the second time and free items are never charged here.
            sqlStatementNUI =
             "update nonuniqueitem \n" +
            "set chargedforloss = 'Y',\n" +
            "SYSTEMUSER_ID = ?, TIMESTAMP = ? where nonuniqueitem_id in " +
            "( select nonuniqueitem_id" +
            "    FROM NONUNIQUEITEM A\n" +
            "   WHERE A.chargedforloss = 'N'\n" +
            "   AND A.freeitem = 'N'" +
            "  and A.wearerinventory_id = ? )";
            stmt = con.prepareStatement(sqlStatementNUI);

// update flag charged for loss in NONUNIQUEITEM
// for all lossChargeInvoiceLines in WearerInventory #####################################

            if(wearerInventories != null && wearerInventories.size() != 0) {

                Iterator it = wearerInventories.iterator();

                while(it.hasNext()) {

                    WearerInventory wInv = (WearerInventory)it.next();

                    // Updates when the inventory has a loss charge invoice line, or a dummy one
                    // together with either a real (non-max) dummy flag start date or a positive
                    // decrease. Example: no real line, dummy line set, dummy date a real date,
                    // decrease 0 gives an update. Dummy date at the max date with decrease 0 gives
                    // none.
                    if(!(
                    (wInv.getLossChargeInvoiceLine() == null &&
                        (wInv.getDummyLossChargeInvoiceLine() == null ||
                            (wInv.getDummyFlagStartDate() == null ||
                              ABSUtil.compareSQLDates(
                                  wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0) &&
                                  wInv.getDecreaseInventory() <= 0)))) {

                            stmt.setLong(1, trans.getSysUserID());
                            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                            stmt.setLong(3, wInv.getID());
                            stmt.executeUpdate();
                    }

                } // while(it.hasNext())

            } // if(wearerInventories.size()

// ################# end update flag charged for loss in NONUNIQUEITEM

// update flag charged for loss in NONUNIQUEITEM
// for all lossChargeInvoiceLines in WearerInventory for Replacement

            if(wearerInventoriesReplacement != null && wearerInventoriesReplacement.size() != 0) {

                // The replacement update has no freeitem filter. An item counts once it carries
                // the code 4 flag, started on or before the invoice date and is not yet charged.
                sqlStatementNUI =
                 "update nonuniqueitem n set chargedforloss = 'Y', " +
                 "SYSTEMUSER_ID = ?, TIMESTAMP = ? where nonuniqueitem_id in ( " +
                "select a.nonuniqueitem_id " +
                "from nonuniqueitem a " +
                "         where a.flag_id = ? " +
                "           and a.flagstartdate <= ? " +
                "           and a.chargedforloss = 'N'" +
                " and a.wearerinventory_id = ? )";

                if(stmt != null) stmt.close();
                stmt = con.prepareStatement(sqlStatementNUI);

                Flag autoReplacementFlag =
                      AppServer.getInstance().
                          getAutoFlag(
                               trans, 4,
                               getSession() != null && getSession().getCurrentBusinessUnit() != null &&
                                getSession().getCurrentBusinessUnit().getPlant() != null
                                ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);


                // This return comes after the first list has been written and before
                // updateLossInvoiceLine runs, so without the code 4 flag only the first list's
                // changes remain.
                if(autoReplacementFlag == null) return; // no auto flag defined => return

                Iterator it = wearerInventoriesReplacement.iterator();
                ArrayList wearerInventoriesReplacementForUpdate = new ArrayList();

                while(it.hasNext()) {

                    WearerInventory wInv = (WearerInventory)it.next();

                    // Grouping differs from the first list's test: a null dummy flag start date
                    // alone skips the inventory, whatever the decrease. Inventories also present
                    // in the first list are skipped. Example: no real line, dummy line set, dummy
                    // date null, decrease 2 gives an update in the first list but is skipped here.
                    if(!(
                        (wInv.getLossChargeInvoiceLine() == null &&
                         (wInv.getDummyLossChargeInvoiceLine() == null ||
                            wInv.getDummyFlagStartDate() == null ||
                            ABSUtil.compareSQLDates(
                               wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0 &&
                               wInv.getDecreaseInventory() <= 0))
                      ||
                         (wearerInventories != null && wearerInventories.contains(wInv))
                    )) {
                            stmt.setLong(1, trans.getSysUserID());
                            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                            stmt.setLong(3, autoReplacementFlag.getID());
                            stmt.setDate(4, invoiceDate);
                            stmt.setLong(5, wInv.getID());
                            stmt.executeUpdate();

                            wearerInventoriesReplacementForUpdate.add(wInv);
                    }

                } // while(it.hasNext())

                // Receives only the replacement inventories that passed the test, an empty list
                // when none did. It is called even if no row actually changed.
                pdWearerInventory.updateLossInvoiceLine(trans, wearerInventoriesReplacementForUpdate);

            } // if(wearerInventoriesReplacement.size()
// ################# end update flag charged for loss replacement in NONUNIQUEITEM
        }
        catch(SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Sets chargedforloss 'Y' on not-yet-charged items carrying auto flag code 7 that started on
     * or before invoiceDate, for each qualifying inventory in the list. The test matches the
     * replacement test of updateChargedForLoss but without the exclusion list.
     */
    public void updateChargedForLossDecreaseInv(Transaction trans,
       ArrayList wearerInventoriesReplacement, java.sql.Date invoiceDate)
                                     throws ServerArchipelException {

        Connection  con = trans.getConnection();
        String sqlStatementNUI;
        PreparedStatement stmt = null;

        try {

// update flag charged for loss in NONUNIQUEITEM
// for all lossChargeInvoiceLines in WearerInventory for decrease Inv
            if(
               wearerInventoriesReplacement != null && wearerInventoriesReplacement.size() != 0
            ) {

                sqlStatementNUI =
                 "update nonuniqueitem n set chargedforloss = 'Y', " +
                 "SYSTEMUSER_ID = ?, TIMESTAMP = ? where nonuniqueitem_id in ( " +
                "select a.nonuniqueitem_id " +
                "from nonuniqueitem a " +
                "         where a.flag_id = ? " +
                "           and a.flagstartdate <= ? " +
                "           and a.chargedforloss = 'N'" +
                " and a.wearerinventory_id = ? )";

                if(stmt != null) stmt.close();
                stmt = con.prepareStatement(sqlStatementNUI);

                // Looked up for the session plant, or -1, and not checked for null before its ID
                // is bound.
                Flag autoDecreaseMaxInvFlag =
                      AppServer.getInstance().
                          getAutoFlag(
                               trans, 7,
                               getSession() != null && getSession().getCurrentBusinessUnit() != null &&
                                getSession().getCurrentBusinessUnit().getPlant() != null
                                ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);

                Iterator it = wearerInventoriesReplacement.iterator();

                while(it.hasNext()) {

                    WearerInventory wInv = (WearerInventory)it.next();

                    // Updates when the inventory has a real loss charge invoice line, or a dummy
                    // line with a non-null start date that is not the max date, or a dummy line
                    // with the max date and a decrease above 0.
                    if(!(
                        wInv.getLossChargeInvoiceLine() == null &&
                         (wInv.getDummyLossChargeInvoiceLine() == null ||
                            wInv.getDummyFlagStartDate() == null ||
                            ABSUtil.compareSQLDates(
                              wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0 &&
                              wInv.getDecreaseInventory() <= 0)
                    )) {
                        stmt.setLong(1, trans.getSysUserID());
                            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                        stmt.setLong(3, autoDecreaseMaxInvFlag.getID());
                        stmt.setDate(4, invoiceDate);
                        stmt.setLong(5, wInv.getID());
                        stmt.executeUpdate();

                    }

                } // while(it.hasNext())

            } // if(wearerInventoriesReplacement.size()

// ################# end update flag charged for loss replacement in NONUNIQUEITEM
        }
        catch(SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Reverses charging: sets chargedforloss 'N' on non-free, currently charged items of each
     * qualifying inventory. invoiceDate is accepted but not used in the statement.
     */
    public void updateChargedForLossToNo(Transaction trans, ArrayList wearerInventories, java.sql.Date invoiceDate) throws ServerArchipelException {

        Connection  con = trans.getConnection();
        String sqlStatementNUI;
        PreparedStatement stmt = null;

        try {

            sqlStatementNUI =
             "update nonuniqueitem \n" +
             "set chargedforloss = 'N',\n" +
             "SYSTEMUSER_ID = ?, TIMESTAMP = ? where nonuniqueitem_id in " +
             "( select nonuniqueitem_id" +
             "    FROM NONUNIQUEITEM A\n" +
             "   WHERE A.chargedforloss = 'Y'\n" +
             "   AND A.freeitem = 'N'" +
             "  and A.wearerinventory_id = ? )";
            stmt = con.prepareStatement(sqlStatementNUI);

            if(wearerInventories != null && wearerInventories.size() != 0) {

                Iterator it = wearerInventories.iterator();
                while(it.hasNext()) {
                    WearerInventory wInv = (WearerInventory)it.next();
                    // The dummy invoice line is not consulted here. An inventory qualifies with a
                    // real loss charge line, a non-max dummy flag start date, or the max date with
                    // a decrease above 0. A null dummy date without a real line skips it.
                    if(!(wInv.getLossChargeInvoiceLine() == null &&
                        (wInv.getDummyFlagStartDate() == null ||
                        ABSUtil.compareSQLDates(
                              wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0 &&
                              wInv.getDecreaseInventory() <= 0))) {
                            stmt.setLong(1, trans.getSysUserID());
                            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                            stmt.setLong(3, wInv.getID());
                            stmt.executeUpdate();
                    }
                } // while(it.hasNext())
            } // if(wearerInventories.size()
        }
        catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Tells whether the item's current flag is the flag registered in AUTOMATICFLAG under the
     * given automaticflag_id.
     */
    public boolean existsAutomaticFlagForNonUnique(Transaction trans, int automaticFlag, long nonUniqueItem_ID
                                                               ) throws ServerArchipelException {

        Connection  con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            // Goes through FLAG to AUTOMATICFLAG, so an item with no flag or a flag that is not
            // automatic yields no row and false.
            String sqlStatement =
                    "select af.flag_id\n" +
                    "  from nonuniqueitem nuiq, flag f, automaticflag af \n" +
                    " where nuiq.flag_id = f.flag_id \n" +
                    "   and af.flag_id = f.flag_id \n" +
                    "   and af.automaticflag_id = ? \n" +
                    "   and nuiq.nonuniqueitem_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(1, automaticFlag);
            stmt.setLong(2, nonUniqueItem_ID);

            rs = stmt.executeQuery();

            if (rs.next()) {
               return(true);
            }

            return(false);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Reached only after an exception was handled, so a failed lookup reads as "no automatic
        // flag".
        return(false);
    }

}
