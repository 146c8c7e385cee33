package obvatia.dal.garment;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinitionLink;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines, stored as children of a work order whose ID is the parent ID.
 * Also reads and writes the per-line modification rows. Referenced products, sizes, grades,
 * employees and suppliers are filled through their own DAOs during load.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {
	
    /**
     * The five placeholders follow the column order listed here, and
     * createWorkOrderLineModification binds them in that same order.
     */
    private static final String ADD_MODIFICATION = "insert into WORKORDERLINEMODIFICATION( " 
        + "WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) "
        + "values (" + getParams(5) + ") "; 
    private IPDProduct pdProduct;
    private IPDSizeDefinitionLink pdSizeDefinitionLink;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDReasonCode pdReasonCode;
    private IPDQualityGrade pdQualityGrade;
    private IPDModification pdModification;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDEmployee pdEmployee;
    private IPDSupplier pdSupplier;
    private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	
	@Override
	public void load( Transaction trans, WorkOrderLine po) throws ServerArchipelException 
    {
		// The connection belongs to the transaction and is not closed here; only the result set
		// and statement are.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = trans.getConnection();
			stmt = conn.prepareStatement( LOAD );
			WorkOrderLine workorderline = (WorkOrderLine)po;
			stmt.setLong( 1, workorderline.getID() );
			rs = stmt.executeQuery();
			// A missing row is turned into NO_DATA_FOUND and passed to the server exception
			// handler like any other SQL error.
			if( !rs.next() )
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			long workOrderID = rs.getLong(2);
			if( rs.wasNull() )
				workorderline.setWorkOrder( null );
			else
				workorderline.setWorkOrder( new WorkOrder( workOrderID ) );
			workorderline.setProduct( new Product( rs.getLong(3) ) );
			pdProduct.loadInfo( trans, workorderline.getProduct() );
			workorderline.setSizeDefinition( new SizeDefinition( rs.getLong(4) ) );
			// The size's code and descriptions are read through a SizeDefinitionLink with the same
			// ID, then copied onto the size definition.
			SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink( workorderline.getSizeDefinition().getID() );
			pdSizeDefinitionLink.loadInfo( trans, sizeDefinitionLink );
			workorderline.getSizeDefinition().setCode( sizeDefinitionLink.getCode() );
			workorderline.getSizeDefinition().setAllDescriptions( sizeDefinitionLink.getAllDescriptions() );
			workorderline.setFinishingMethod( new FinishingMethod( rs.getLong(5) ) );
			pdFinishingMethod.loadInfo( trans, workorderline.getFinishingMethod() );
			workorderline.setRequestedGrade( new QualityGrade( rs.getLong(6) ) );
			pdQualityGrade.loadInfo( trans, workorderline.getRequestedGrade() );
			long reasonCodeID = rs.getLong(7);
			if( rs.wasNull() )
				workorderline.setReasonCode( null );
			else
				workorderline.setReasonCode( new ReasonCode( reasonCodeID ) );
			pdReasonCode.loadInfo( trans, workorderline.getReasonCode() );			
			workorderline.setQuantityOrdered( rs.getInt(8) );
			workorderline.setCompletionDate( rs.getDate(9) );
			// Only the exact string "Y" gives true; "N", null or any other value gives false.
			// createOrStore writes back only "Y" or "N".
			workorderline.setCodeUniquely( "Y".equals( rs.getString(10) ) );
			workorderline.setInstructions( rs.getString(11) );
			workorderline.setQuantityFilled( rs.getInt(12) );
			workorderline.setQuantityPendingOrder( rs.getInt(13) );
			workorderline.setQuantityCancelled( rs.getInt(14) );
			workorderline.setSystemUserID( rs.getLong(15) );
			workorderline.setTimestamp( rs.getTimestamp(16) );
			long purchaseOrderLineID = rs.getLong(17);
			if( rs.wasNull() )
				workorderline.setPurchaseOrderLine( null );
			else
				workorderline.setPurchaseOrderLine( new PurchaseOrderLine( purchaseOrderLineID ) );
			long emblemTemplateID = rs.getLong(18);
			if( rs.wasNull() )
				workorderline.setEmblemTemplate( null );
			else
				workorderline.setEmblemTemplate( new EmblemTemplate( emblemTemplateID ) );
			workorderline.setQuantityPicked( rs.getInt(19) );
			workorderline.setQuantitySubstitute( rs.getInt(20) );
			workorderline.setSalesPrice( rs.getDouble(21) );
			workorderline.setQuantityToBeCredited( rs.getInt(22) );
			workorderline.setQuantityReturned( rs.getInt(23) );
			workorderline.setSLADeliveryDate( rs.getDate(24) );
			workorderline.setExpectedDate( rs.getDate(25) );
			// These nested loads run extra queries on the same transaction while this result set
			// is still open.
			workorderline.setAllWorkOrderLineModification( loadAllModifications( trans, workorderline.getID()) );
			workorderline.setAllEmblems( pdWorkOrderLineEmblem.loadAll(trans, workorderline.getID()) );
			workorderline.setFromPLPC( isWorkOrderLineFromPLPC( trans, workorderline.getID()) ); 
			workorderline.setWearerGarmentBudgetValue(rs.getInt(26));
			workorderline.setDiscount(rs.getDouble(27));
			workorderline.setSalesItem("Y".equals(rs.getString(28)));
			workorderline.setStartService("Y".equals(rs.getString(29)));
			workorderline.setToBeMounted("Y".equals(rs.getString(30)));
			workorderline.setQtyFirstDelivery(rs.getInt(31));
			workorderline.setQtyMounted(rs.getInt(32));
			long rentID = rs.getLong(33);
			// From here on, a null column leaves the field as it was, instead of setting it to
			// null as the earlier references do. An object loaded twice keeps its old value for
			// these fields.
			if( !rs.wasNull() ) workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
			long emplID = rs.getLong(34);
			if( !rs.wasNull() ){
				workorderline.setSalesEmployee1(new Employee(emplID));
				pdEmployee.loadInfo(trans, workorderline.getSalesEmployee1());
			}
			emplID = rs.getLong(35);
			if( !rs.wasNull() ){
				workorderline.setSalesEmployee2(new Employee(emplID));
				pdEmployee.loadInfo(trans, workorderline.getSalesEmployee2());
			}
			workorderline.setReplaceOption(rs.getInt(36));
			long oldWearerInventoryID = rs.getLong(37);
			if( !rs.wasNull() )
				workorderline.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
			workorderline.setAvailability(rs.getInt(38));
			workorderline.setSalesPriceOrigin(rs.getInt(39));
			workorderline.setManualPriceChange(rs.getInt(40));
			workorderline.setQuantityPhaseIn(rs.getInt(41));
			long idPhaseInWearerInventory = rs.getLong(42);
			if( !rs.wasNull() )
				workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
			workorderline.setExecutedBy(rs.getInt(43));
			// The supplier ID is read as an int, while createOrStore writes it with setLong.
			int supplierID = rs.getInt(44);
			if(!rs.wasNull()) {
				Supplier supplier = new Supplier(supplierID);
				pdSupplier.loadInfo(trans, supplier);
				workorderline.setDefaultSupplier(supplier);
			}
			workorderline.setInitialIssued(rs.getInt(45));
			workorderline.setPrewash(rs.getInt(46));
			workorderline.setInternalShippingDate(rs.getDate(47));
			
			// Quantity reserved
			workorderline.setQtyReserved(pdWorkOrderLineReservation.getQuantityReservedPerWOL(trans, workorderline.getID()));
		}
		catch( SQLException ex )
		{ ExceptionHandlerServer.handle( ex ); }
		finally
		{
			// Close errors go through the same handler as query errors.
			try
			{
				if( rs != null ) rs.close();
				if( stmt != null ) stmt.close();
			}
			catch( Exception ex )
			{ ExceptionHandlerServer.handle( ex ); }
		}
    }

	/**
	 * Binds every column by position for an insert or an update of one work order line. On create
	 * the new ID takes the first slot; on store the line's own ID takes the last slot, after all
	 * data columns. Adding, removing or reordering a setter shifts every later parameter.
	 */
	public long createOrStore( PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation ) throws SQLException
	{
		long id = 0;
		int index = 1;
		WorkOrderLine workorderline = (WorkOrderLine)po;
		if( createOperation )
		{
			try
			{ id = getTableNextID( stmt.getConnection(), "WORKORDERLINE" ); }
			catch( Exception ex )
			{
				// Any failure to get the next ID becomes a plain SQLException with the localized
				// message; the original exception is not attached.
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}
			stmt.setLong( index++, id );
			// The new ID is put on the object before the insert runs, so the object carries it
			// even when executeUpdate throws.
			po.setID(id);
		}
		stmt.setLong( index++, parentID );
		stmt.setLong( index++, workorderline.getProduct().getID() );
		stmt.setLong( index++, workorderline.getSizeDefinition().getID() );
		stmt.setLong( index++, workorderline.getFinishingMethod().getID() );
		stmt.setLong( index++, workorderline.getRequestedGrade().getID() );
		if( workorderline.getReasonCode() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getReasonCode().getID() );
		stmt.setInt( index++, workorderline.getQuantityOrdered() );
		stmt.setDate( index++, workorderline.getCompletionDate() );
		stmt.setString( index++, workorderline.isCodeUniquely() ? "Y" : "N" );
		stmt.setString( index++, workorderline.getInstructions() );
		stmt.setInt( index++, workorderline.getQuantityFilled() );
		stmt.setInt( index++, workorderline.getQuantityPendingOrder() );
		stmt.setInt( index++, workorderline.getQuantityCancelled() );
		stmt.setLong( index++, sysUserID );
		// The timestamp is always the current server time, never the value held on the object. The
		// user ID likewise comes from the caller, not from the line.
		stmt.setTimestamp( index++, new java.sql.Timestamp( System.currentTimeMillis() ) );
		if( workorderline.getPurchaseOrderLine() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getPurchaseOrderLine().getID() );
		if( workorderline.getEmblemTemplate() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getEmblemTemplate().getID() );
		stmt.setInt( index++, workorderline.getQuantityPicked() );
		// The expected date is bound here, right after quantity picked, although load reads it at
		// column 25. The bind order follows the prepared statement, not the LOAD column order.
		stmt.setDate( index++, workorderline.getExpectedDate() );
		stmt.setInt( index++, workorderline.getQuantitySubstitute() );
		stmt.setDouble( index++, workorderline.getSalesPrice() );
		stmt.setInt( index++, workorderline.getQuantityToBeCredited() );
		stmt.setInt( index++, workorderline.getQuantityReturned() );
		stmt.setDate( index++, workorderline.getSLADeliveryDate() );
		stmt.setInt( index++, workorderline.getWearerGarmentBudgetValue() );
		stmt.setDouble( index++, workorderline.getDiscount() );
		stmt.setString( index++, workorderline.isSalesItem() ? "Y" : "N" );
		stmt.setString( index++, workorderline.isStartService() ? "Y" : "N" );
		stmt.setString( index++, workorderline.isToBeMounted() ? "Y" : "N" );
		stmt.setInt( index++, workorderline.getQtyFirstDelivery() );
		stmt.setInt( index++, workorderline.getQtyMounted() );
		if( workorderline.getRentalQuantityAdjustment() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, workorderline.getRentalQuantityAdjustment().getID() );
		if( workorderline.getSalesEmployee1() != null )
			stmt.setLong( index++, workorderline.getSalesEmployee1().getID() );
		else 
			stmt.setNull( index++, Types.NUMERIC );
		if( workorderline.getSalesEmployee2() != null )
			stmt.setLong( index++, workorderline.getSalesEmployee2().getID() );
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setLong( index++, workorderline.getReplaceOption());
		if( workorderline.getOldWearerInventory() != null )
			stmt.setLong( index++, workorderline.getOldWearerInventory().getID() );
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setInt(index++,workorderline.getAvailability());
		stmt.setInt(index++,workorderline.getSalesPriceOrigin());
		stmt.setInt(index++,workorderline.getManualPriceChange());
		stmt.setInt(index++,workorderline.getQuantityPhaseIn());
		if( workorderline.getPhaseInWearerInventory() != null )
			stmt.setLong(index++,workorderline.getPhaseInWearerInventory().getID());
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setInt(index++,workorderline.getExecutedBy());
		
		if( workorderline.getDefaultSupplier() != null ){
			stmt.setLong( index++, workorderline.getDefaultSupplier().getID() );
		} else {
			stmt.setNull(index++, Types.NUMERIC );
		}

		stmt.setInt(index++, workorderline.getInitialIssued());
		stmt.setInt(index++, workorderline.getPrewash());

		stmt.setDate( index++, workorderline.getInternalShippingDate() );
		if( !createOperation )
			stmt.setLong( index++, po.getID() );
		
		int rows = stmt.executeUpdate();
		// Only store checks the row count: zero rows updated raises NO_DATA_FOUND. On create the
		// count is not checked, and the method returns 0 for store.
		if( !createOperation && rows == 0 )
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt,
			long parentID, WorkOrderLine po, long sysUserID) throws SQLException {
		// Returns the newly generated line ID.
		return createOrStore( stmt, parentID, po, sysUserID, true );
	}

	@Override	
	public void store( PreparedStatement stmt, long parentID, WorkOrderLine po, long sysUserID ) throws SQLException
	{ createOrStore( stmt, parentID, po, sysUserID, false ); }

	public long getParentID( PersistentObject po )
	{
		WorkOrderLine workorderline = (WorkOrderLine)po;
		// This requires a work order on the line. load sets it to null when the column is null,
		// and this call then fails.
		return workorderline.getWorkOrder().getID();
	}
	
	public String getErrorMessage( PersistentObject po )
	{
		WorkOrderLine workorderline = (WorkOrderLine)po;
		return workorderline.toString();
	}   
	
	/**
	 * Loads all WorkOrderLineModifications for a specified workorderline
	 * @param trans
	 * @param workOrderLineID
	 * @return ArrayList of WorkOrderLineModification
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList loadAllModifications( Transaction trans, long workOrderLineID ) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try
		{
			// The inner join drops modification rows whose MODIFICATION_ID has no match in
			// MODIFICATION. There is no ORDER BY, so the list order is up to the database.
			stmtLoadAll = con.prepareStatement( "select W.WORKORDERLINE_ID, W.MODIFICATION_ID, W.SEQUENCENUMBER, W.SYSTEMUSER_ID, W.TIMESTAMP, M.EXECUTEDBY " + 
												"from WORKORDERLINEMODIFICATION W, MODIFICATION M " +
												"where W.WORKORDERLINE_ID = ? AND W.MODIFICATION_ID = M.MODIFICATION_ID");
			stmtLoadAll.setLong( 1, workOrderLineID );
			rs = stmtLoadAll.executeQuery();
			ArrayList all = new ArrayList();			
			while( rs.next() )
			{
				// The row's modification ID builds the object, and loadInfo fills in the
				// modification details. The per-line sequence, user and timestamp are then taken
				// from this row; column 1 is not read.
				WorkOrderLineModification workOrderLineModification = new WorkOrderLineModification( rs.getLong(2) );
				pdModification.loadInfo(trans, workOrderLineModification);
				workOrderLineModification.setSequenceNumber( rs.getShort(3) );
				workOrderLineModification.setSystemUserID( rs.getLong(4) );
				workOrderLineModification.setTimestamp( rs.getTimestamp(5) );
				workOrderLineModification.setExecutedBy(rs.getInt(6));
				all.add( workOrderLineModification );
			}
			return all;
		}
		catch( Exception sqle )
		{
			ExceptionHandlerServer.handle( sqle );
			// If the handler returns instead of throwing, callers get null rather than a list. No
			// matching rows gives an empty list.
			return null;
		}
		finally
		{
			try
			{
				if( rs != null ) rs.close();
				if( stmtLoadAll != null ) stmtLoadAll.close();
			}
			catch( SQLException sqle )
			{ ExceptionHandlerServer.handleWithLogOnly( sqle, "" ); }
		}
	}
	
	/**
	 * Creates a workOrderLineModification with the given keys
	 * @param trans
	 * @param workOrderLineId
	 * @param sequenceNumber
	 * @param modificationId
	 * @throws ServerArchipelException
	 */
    public void createWorkOrderLineModification(Transaction trans, long workOrderLineId, short sequenceNumber, long modificationId) 
       throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = ADD_MODIFICATION;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(  idx++, workOrderLineId); // WORKORDERLINE_ID
            stmt.setLong(  idx++, modificationId); // MODIFICATION_ID
            stmt.setShort( idx++, sequenceNumber); // SEQUENCENUMBER
            stmt.setLong(  idx++, trans.getSysUserID()); // SYSTEMUSER_ID
            // The user and time are taken from the transaction and the clock, not from any
            // existing modification object.
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP                    
            stmt.execute();
        }
        catch (Exception sqle) {
            ExceptionHandlerServer.handle (sqle);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handleWithLogOnly(sqle, "");
            }            
        }             
    }
    /**
     * Updates the workOrderLineModification with the given keys
     * @param trans
     * @param workOrderLineId
     * @param sequenceNumber
     * @param modificationId
     * @throws ServerArchipelException
     */
    public void updateWorkOrderLineModification(Transaction trans, long workOrderLineId, short sequenceNumber, long modificationId) 
        throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        try {
            // The row is found by line ID plus sequence number, and only the modification, user
            // and timestamp change. The row count is not checked, so a missing row changes nothing
            // and raises no error.
            String sqlStatement = "UPDATE workorderlinemodification wolm \n" +
                             "SET wolm.modification_id = ?, wolm.systemuser_id = ?, wolm.timestamp = ?\n" +
                             "WHERE wolm.workorderline_id = ? AND wolm.sequencenumber = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(    idx++, modificationId); // MODIFICATION_ID
            stmt.setLong(    idx++, trans.getSysUserID()); // SYSTEMUSER_ID
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP                    
            stmt.setLong(    idx++, workOrderLineId); // WORKORDERLINE_ID
            stmt.setShort(   idx++, sequenceNumber); // SEQUENCENUMBER
            stmt.executeUpdate();
        }
        catch (Exception sqle) {
            ExceptionHandlerServer.handle (sqle);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handleWithLogOnly(sqle, "");
            }            
        }        
    }
    /**
     * Gets the WorkOrderLineModification with the given keys
     * @param trans
     * @param workOrderLineId
     * @param sequenceNumber
     * @return workOrderLineModification
     */
    public WorkOrderLineModification getUniqueWorkOrderLineModification(Transaction trans, long workOrderLineId, short sequenceNumber) 
       throws ServerArchipelException
    {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        WorkOrderLineModification workOrderLineModification = null;
        try {
            String sqlStatement = "SELECT wolm.modification_id, wolm.systemuser_id, wolm.timestamp \n" +
                                  "FROM Workorderlinemodification wolm \n" +
                                  "WHERE wolm.workorderline_id = ? \n" +
                                  "      AND wolm.sequencenumber = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(   idx++, workOrderLineId);
            stmt.setShort(  idx++, sequenceNumber);
            rs = stmt.executeQuery();
            // Returns null when no row matches the line ID and sequence number.
            if (rs.next()) {
            	// The index is reset so the same counter walks the result columns, 1 to 3.
            	idx = 1;
                workOrderLineModification = new WorkOrderLineModification(rs.getLong(idx++));
                // The sequence number is copied from the argument, because the query does not
                // select it.
                workOrderLineModification.setSequenceNumber(sequenceNumber);
                workOrderLineModification.setSystemUserID(rs.getLong(idx++));
                workOrderLineModification.setTimestamp(rs.getTimestamp(idx++));
                workOrderLineModification.setDbFlag('X');
            }
        }
        catch( Exception sqle )
        {
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            try
            {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException sqle) {
                ExceptionHandlerServer.handleWithLogOnly(sqle, "");
            }
        }
        return workOrderLineModification;
    }	
}
