package obvatia.dal.plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of business units: lookup per system user and plant, activity removal, and number
 * sequences per business unit on Oracle or MS SQL Server.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit>  implements IPDBusinessUnit {

	/**
	 * Range of an existing sequence as read from the sequence table. The no-argument form stands
	 * for "no such sequence". The bounds are doubles because they are read with getDouble.
	 */
	private class MinMax
	{
	    private double min = 0;
	    private double max = 0;
	    private boolean isNull = true;

	    public MinMax()
	    {
	    }

	    public MinMax( double min, double max )
	    {
	        this.min = min;
	        this.max = max;
	        this.isNull = false;
	    }

	    public double getDiff()
	    {
	        return this.max - this.min;
	    }

	    public boolean isNull(  )
	    {
	        return this.isNull;
	    }

	    /**
	     * True when the requested range [minSeqValue, maxSeqValue] shares at least one number with
	     * this range. An empty MinMax never overlaps. Endpoints count, so an existing 1000..2000
	     * clashes with a request for 2000..3000. A request for 500..3000 that encloses it is
	     * caught by the first clause.
	     */
	    public boolean intersect( long minSeqValue, long maxSeqValue )
	    {
	        return !isNull() &&
	                ( (minSeqValue <= min && max <= maxSeqValue)
	                        || (minSeqValue >= min && minSeqValue <= max)
	                        || (maxSeqValue >= min && maxSeqValue <= max) );
	    }
	}

	
	/**
	 * Returns the business units of the given plant that the current system user's user group is
	 * assigned to, ordered by code, or an empty list when there are none. Each Plant carries only
	 * its id.
	 */
	@Override
	public ArrayList getCollectionPerSystemUserAndPlant( Transaction trans, long plantID ) throws ServerArchipelException
	{
	    /* get the businessunits assigned to the systemuser */
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    BusinessUnit bu = null;
	    ArrayList dataArray = new ArrayList();

	    try
	    {
			/* get the businessunits assigned to the user group of the system user */
	    	long sysUserID = trans.getSysUserID();
	    	Connection con = trans.getConnection();
	        String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION, B.PLANT_ID, B.proteuslaundrycode " 
	                + "from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S "
	                + "where S.SYSTEMUSER_ID = ? "
	                + "and S.USERGROUP_ID = BB.USERGROUP_ID "
	                + "and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID "
	                + "and B.PLANT_ID = ? "
	                + "order by B.CODE ";
	        stmt = con.prepareStatement( sqlStatement );
	        stmt.setLong( 1, sysUserID );
	        stmt.setLong( 2, plantID );
	        rs = stmt.executeQuery();
	        while (rs.next())
	        {
	            bu = new BusinessUnit();
	            bu.setID( rs.getLong( 1 ) );
	            bu.setCode( rs.getString( 2 ) );
	            bu.setDescription( rs.getString( 3 ) );
	            bu.setPlant( new Plant( rs.getLong( 4 ) ) );
	            bu.setProteusLaundryCode( rs.getString( 5 ) );
	            dataArray.add( bu );
	        }
	    }
	    catch ( Exception e )
	    {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	    }
	    finally
	    {
	   	 	try
	   	 	{
	   	 		if ( rs != null )
	   	 			rs.close();
	   	 		
	   	 		if ( stmt != null )
		            stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }
	    return dataArray;
	}

	@Override
	public void removeBusinessUnitActivities(Transaction trans, long businessUnitID )
	throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		Timestamp now = new Timestamp( System.currentTimeMillis() );

		try
	    {
	        // Removes every activity row of the business unit. Finding no rows is not an error.
	        stmt = con.prepareStatement( "delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?" );
	        stmt.setLong( 1, businessUnitID );
	        stmt.executeUpdate();
	    }
		catch( SQLException sqle )
		{
			ExceptionHandlerServer.handle( sqle );
		}
		finally
		{
			try
			{
				if ( stmt != null )
	                stmt.close();
			}
			catch ( Exception ex )
	        {
	            ExceptionHandlerServer.handle( ex );
	        }
		}
		
		return;
	}

	private long getLastNoteNumber( Transaction trans, String tableName,
	                                String columnName,
	                                String businessUnitColumnName,
	                                long businessUnitID,
	                                String filter, String prefix, int length )
	        throws ServerArchipelException
	{
	    // Shorter form with no extra table in the FROM list.
	    return getLastNoteNumber( trans, tableName, columnName, businessUnitColumnName, businessUnitID, filter, "", prefix, length );
	}

	private long getLastNoteNumber( Transaction trans, String tableName, String columnName,
	                                String businessUnitColumnName, long businessUnitID, String filter,
	                                String otherTableName, String prefix, int length )
	        throws ServerArchipelException
	{
		Connection con = trans.getConnection();
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    String sql = "";
	    
	    // A null or empty extra table adds nothing. Otherwise it joins the FROM list after a
	    // comma, e.g. "NOTES" becomes ",NOTES".
	    if ( otherTableName == null )
	    	otherTableName = "";
	    if ( otherTableName.length() > 0 )
	    	otherTableName = "," + otherTableName;
	    
	    try
	    {
	        // Only Oracle and MS SQL Server build a statement. The filter is appended unchanged
	        // and must start with " and ".
	        if (PersistenceDelegate.isOracleServer() ) 
	        {
		        sql = " select max(" + columnName + ") " +
		                "from " + tableName + " a " + otherTableName + " where " +
		                businessUnitColumnName + "=? " + filter;
		        // With a prefix, only numbers whose text starts with it are considered. A positive
		        // length also keeps only numbers with that many digits, e.g. prefix "12" and
		        // length 6 limit the maximum to 120000..129999. The prefix goes into the SQL text
		        // as it stands, and the length is ignored without a prefix.
		        if ( prefix != null && prefix.length() > 0 ) 
		        {
	                sql += " and substr(to_char(" + columnName + "),1," + prefix.length() + ")=" + prefix;
	                if ( length > 0 ) 
	                {
	                    sql += " and length(to_char(" + columnName + "))=" + length;
	                }
		        }
		    }
	        if (PersistenceDelegate.isMSSqlServer() ) 
	        {
		        sql = " select max(" + columnName + ") " +
		                "from " + tableName + " a " + otherTableName + " where " +
		                businessUnitColumnName + "=? " +
		                filter;
	        	
		        if ( prefix != null && prefix.length() > 0 ) 
		        {
	                sql += " and substring(cast(" + columnName + " as varchar),1," + prefix.length() + ")=" + prefix;
	                if ( length > 0 )
	                {
	                    sql += " and len(cast(" + columnName + " as varchar))=" + length;
	                }
		    	}
		    }
	        ps = con.prepareStatement( sql );
	        ps.setLong( 1, businessUnitID );
	        rs = ps.executeQuery();
	        // max() over no matching rows is SQL NULL, which getLong returns as 0, so no notes and
	        // no row both give 0.
	        if (rs.next() )
	            return rs.getLong( 1 );
	    }
	    catch ( Exception e )
	    {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName() + " sql=" + sql, getSession() );
	    }
		finally
	    {
	        try
	        {
	        	if ( rs != null )
	        		rs.close();
	        	
	        	if ( ps != null )
	        		ps.close();
	        }
	        catch ( Exception e )
	        {
	            ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	        }
	    }
	    return 0;
	}

	/**
	 * Reads the bounds of the named sequence from USER_SEQUENCES on Oracle, otherwise from
	 * MSSQL_SEQUENCE.
	 */
	private MinMax getFreeGapSequence( Transaction trans, String seqName )
	        throws ServerArchipelException
	{
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    try {

	        String sqlStatement = "";

            if ( isOracleServer() )
		        sqlStatement = "SELECT min_value, max_value FROM USER_SEQUENCES WHERE SEQUENCE_NAME = ?";
            else
		        sqlStatement = "SELECT min_value, max_value FROM MSSQL_SEQUENCE WHERE SEQUENCE_NAME = ?";

	        stmt = con.prepareStatement( sqlStatement );
	        stmt.setString( 1, seqName );
	        rs = stmt.executeQuery();
	        if ( rs.next() )
		        return new MinMax( rs.getDouble(1), rs.getDouble(2) );

	    } catch ( Exception e ) {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	    }
	    finally
	    {
	   	 	try
	   	 	{
		 		if ( rs != null )
		 			rs.close();
	   	 		
	   	 		if ( stmt != null )
		            stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }

	    // A sequence name with no row yields an empty MinMax, which intersect treats as no
	    // overlap.
	    return new MinMax();
	}
	
	/**
	 * @param sequenceName - nume sir sau factura
	 * @param buCode
	 * @param minSeqValue
	 * @param maxSeqValue
	 * @throws ServerArchipelException
	 */
	@Override
	public void createSequence( Transaction trans, String sequenceName, String buCode, long minSeqValue, long maxSeqValue )
	        throws ServerArchipelException
	{
	    String tableName = "";
	    String columnName="";
	    String businessUnitIDcolumnName = "";
	    String filter = "";

	    // Each accepted name maps to the note table, number column and business unit column used
	    // by the creation routine. An unknown name is rejected here before any database work.
	    // SEQ_CONSIGNMENT and SEQ_INVOICE share the same table and document type filter.
	    if ( sequenceName.equals( "SEQ_CONSIGNMENT" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "INVOICENUMBER";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	        filter = " and a.DOCUMENTTYPE=1";
	    }
	    else if ( sequenceName.equals( "SEQ_INVOICE" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "INVOICENUMBER";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	        filter = " and a.DOCUMENTTYPE=1";
	    }
	    else if ( sequenceName.equals( "SEQ_STATEMENT" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "INVOICENUMBER";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_SOILTICKET" ) )
	    {
	        tableName = "SOILTICKET";
	        columnName = "SOILTICKETNUMBER";
	        businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_DELIVERYNOTE" ) )
	    {
	        tableName = "PACKINGNOTE";
	        columnName = "NOTENUMBER";
	        businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_WEIGHINGTICKET" ) )
	    {
	        tableName = "WEIGHINGTICKET";
	        columnName = "TICKETNUMBER";
	        businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_REMITBATCH" ) )
	    {
	        tableName = "REMITBATCH";
	        columnName = "BATCHNUMBER";
	        businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_CONTACTMGR" ) )
	    {
	        tableName = "CONTACT";
	        columnName = "CALLNUMBER";
	        businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_WORKORDER" ) )
	    {
	        tableName = "WORKORDER";
	        columnName = "WORKORDERNUMBER";
	        businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_PURCHASEORDER" ) )
	    {
		    tableName = "PURCHASEORDERHEADER";
		    columnName = "PURCHASEORDERNUMBER";
		    businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_CLIENTDELNOTE" ) )
	    {
		    tableName = "CLIENTDELIVERYNOTE";
		    columnName = "CLIENTDELIVERYNOTENUMBER";
		    businessUnitIDcolumnName = "processbusinessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_CLIENTINVOICE" ) )
	    {
		    tableName = "INVOICEHEADER";
		    columnName = "INVOICENUMBER";
		    businessUnitIDcolumnName = "invoicebusinessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_PICKLIST" ) )
	    {
		    tableName = "PICKLIST";
		    columnName = "PICKLISTNUMBER";
		    businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals(  "SEQ_WEBORDER" ) )
	    {
		    tableName = "WEBORDER";
		    columnName = "WEBORDERNUMBER";
		    businessUnitIDcolumnName = "processingbusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_WOREFERENCENUMBER" ) )
	    {
		    tableName = "WOREFERENCENUMBER";
		    columnName = "REFERENCENUMBER";
		    businessUnitIDcolumnName = "businessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_EXTPRINTINVOICES" ) )
	    {
	        tableName = "INVOICEHEADER";
	        columnName = "EXTERNALPRINTRUN";
	        businessUnitIDcolumnName = "invoicebusinessunit_id";
	    }
	    else if ( sequenceName.equals( "SEQ_SHIPMENTLIST" ) )
	    {
	        tableName = "SHIPMENTLIST";
	        columnName = "SHIPMENTLISTNUMBER";
	        businessUnitIDcolumnName = "SHIPTOBUSINESSUNIT_ID";
	    }
	    else
	        throw new ServerArchipelException( "Sequence not created! ", "Wrong sequence name: " + sequenceName + " !" );

	    Connection conn = null;

	    CallableStatement stmt = null;

	    long sysUserID = 0;
	    boolean settlementActive = false;

	    try {
	        settlementActive = AppServer.getBooleanSettingValue( "SETTLEMENTACTIVE" );
	    }
	    catch( Exception e ) {
	        /* settlement is treated as inactive when the setting cannot be read */
	        settlementActive = false;
	    }

	    try
	    {
	        // Consignment and invoice ranges are only kept apart while settlement is active.
	        // Invoice and client invoice ranges are checked against each other in every case
	        // below.
	        if ( settlementActive )
	        {
		        if ( sequenceName.equals( "SEQ_CONSIGNMENT" ) )
		        {
		            // Compares with the existing sequence of the other kind for the same business
		            // unit code. When that sequence does not exist, the empty MinMax lets creation
		            // go on.
		            MinMax mm = getFreeGapSequence( trans, "SEQ_INVOICE_" + buCode );
		            if ( mm.intersect( minSeqValue, maxSeqValue ) )
		                throw new ServerArchipelException( "\nThe sequence " +
		                        "SEQ_CONSIGNMENT" + "_" + buCode + " overlaps with sequence numbers of " +
		                        "SEQ_INVOICE" + "_" + buCode ,"" );
		        }
		        else if ( sequenceName.equals( "SEQ_INVOICE" ) )
		        {
		            MinMax mm = getFreeGapSequence( trans, "SEQ_CONSIGNMENT_" + buCode );
		            if ( mm.intersect( minSeqValue, maxSeqValue ) )
		                throw new ServerArchipelException( "\nThe sequence " +
		                        "SEQ_INVOICE" + "_" + buCode + " overlaps with sequence numbers of " +
		                        "SEQ_CONSIGNMENT" + "_" + buCode,"" );
		        }
	        }

	        if ( sequenceName.equals( "SEQ_INVOICE" ) )
	        {
	            MinMax mm = getFreeGapSequence( trans, "SEQ_CLIENTINVOICE_" + buCode );
	            if ( mm.intersect( minSeqValue, maxSeqValue ) )
	                throw new ServerArchipelException( "\nThe sequence " +
	                        "SEQ_INVOICE" + "_" + buCode + " overlaps with sequence numbers of " +
	                        "SEQ_CLIENTINVOICE" + "_" + buCode,"" );
	        }else if ( sequenceName.equals( "SEQ_CLIENTINVOICE" ) )
	        {
	            MinMax mm = getFreeGapSequence( trans, "SEQ_INVOICE_" + buCode );
	            if ( mm.intersect( minSeqValue, maxSeqValue ) )
	                throw new ServerArchipelException( "\nThe sequence " +
	                        "SEQ_CLIENTINVOICE" + "_" + buCode + " overlaps with sequence numbers of " +
	                        "SEQ_INVOICE" + "_" + buCode,"" );
	        }
	        
			if ( isOracleServer() )
			{
				String sqlStr =
			        "{call PACK_UTILITIES.CREATENOTESEQUENCE(" + getParams( 9 ) + ")} ";
				conn = trans.getConnection();
				stmt = conn.prepareCall( sqlStr );
				stmt.setString( 1, sequenceName );
				// Parameter 2 is always passed as SQL NULL here.
				stmt.setNull( 2, Types.VARCHAR );
				stmt.setString( 3, tableName );
				stmt.setString( 4, columnName );
				stmt.setString( 5, buCode );
				stmt.setLong( 6, minSeqValue );
				stmt.setLong( 7, maxSeqValue );
				stmt.setString( 8, businessUnitIDcolumnName );
				stmt.setString( 9, filter );
				stmt.execute();
			}
			else
			{
				createNoteSequenceMSSql( trans, sequenceName, tableName, columnName, buCode, minSeqValue, maxSeqValue, businessUnitIDcolumnName, filter );
			}
	    }
	    catch ( SQLException ex )
	    {
	        // SQL errors are logged and thrown again with the driver message, so the caller sees
	        // why the sequence was not created.
	        ExceptionHandlerServer.handleWithLogOnly( ex, ex.getMessage() );
	        throw new ServerArchipelException( "", ex.getMessage() );
	    }
	    catch ( Exception ex )
	    {
	        ExceptionHandlerServer.handle( ex );
	    }
	    finally
	    {
	        try
	        {
		        if ( stmt != null )
		            stmt.close();
	        }
	        catch ( Exception ex )
	        {
	            ExceptionHandlerServer.handle( ex );
	        }
	    }
	}

	// metoda pentru crearea unei secvente de numere pe server MS SQL
	// structura generala pe tabela mssql_sequence
	public void createNoteSequenceMSSql( Transaction trans, String sequenceName, String tableName,
	                                     String noteColumnName,
	                                     String businessUnitCode,
	                                     long minValue, long maxValue,
	                                     String businessUnitColumnName, String filter )
	        throws SQLException, ServerArchipelException
	{
		PreparedStatement stmt = null;
        Connection con = trans.getConnection();
	    ResultSet rs = null;
	    try {
			// The stored name carries the business unit code, e.g. SEQ_INVOICE with code "B1"
			// becomes SEQ_INVOICE_B1, the same form createSequence uses when it looks up ranges
			// for the overlap checks.
			sequenceName += "_" + businessUnitCode;

			// Creation is refused when any note of this business unit already has a number inside
			// the new range, so the sequence cannot hand out a number already in use. The filter
			// is appended as it stands, so it must start with " and " and refer to the note table
			// as alias a.
			String selectStatement = "select COUNT(a." + noteColumnName + ") " +
			        "from " + tableName + " a, businessunit b " +
			        "where a." + businessUnitColumnName + " = b.businessunit_id " +
			        " and b.code = ? " +
			        " and a." + noteColumnName + ">=" + minValue +
			        " and a." + noteColumnName + "<=" + maxValue + filter;
	
			stmt = con.prepareStatement( selectStatement );
			stmt.setString( 1, businessUnitCode );
			rs = stmt.executeQuery();
			
			if ( rs.next() )
			{
				long numberNotesFound = rs.getLong( 1 );
				if ( numberNotesFound > 0 )
				{
					String errorMessage = "Cannot create " + sequenceName + " sequence inside range( " + minValue +
					        ", " + maxValue + ")!  " + numberNotesFound + " " + tableName + "'s exist in this range !";
					Exception ex = new Exception(errorMessage);
					ExceptionHandlerServer.handleWithLogOnly( ex, ex.getMessage() );
					  
					throw new ServerArchipelException( "", ex.getMessage() );
				}
			}
			// Closed here because stmt is reused below. The finally block closes only the
			// statement prepared last.
			rs.close();
			stmt.close();

	
			// stergem pentru siguranta orice secventa ce se doreste a se crea
			selectStatement = "delete from mssql_sequence where sequence_name = ?";
			stmt = con.prepareStatement( selectStatement );
			stmt.setString( 1, sequenceName );
			stmt.executeUpdate();
			stmt.close();
			
			// - creeare a inregistrarii noii secv in baza de date
			selectStatement = "insert into mssql_sequence " +
			        "(sequence_name,min_value,max_value,last_number) values (?,?,?,?)";
			stmt = con.prepareStatement( selectStatement );
			stmt.setString( 1, sequenceName );
			stmt.setLong( 2, minValue );
			stmt.setLong( 3, maxValue );
			stmt.setLong( 4, 0 );
			int rows = stmt.executeUpdate();
	
			// An insert that reports no rows counts as a failed creation.
			if ( rows <= 0 )
			{
				String errorMessage = "Failed to create " + sequenceName;
				Exception ex = new Exception(errorMessage);
				ExceptionHandlerServer.handleWithLogOnly( ex, ex.getMessage() );
				  
				throw new ServerArchipelException( "", ex.getMessage() );
			}
	    }
	    finally
	    {
	   	 	try
	   	 	{
	   	 		if ( rs != null )
	   	 			rs.close();
	   	 		
	   	 		if ( stmt != null )
		            stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }
	}
	
	
	/* keeps the code of the business unit about to be removed in the session */
	@Override
	protected void actionsBeforeRemovePO( Transaction trans, long id ) throws ServerArchipelException
	{
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		String sqlStatement = "SELECT CODE FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = ? ";
	    try
	    {
	        stmt = con.prepareStatement( sqlStatement );
	        stmt.setLong( 1, id );
	        rs = stmt.executeQuery();
	        // The code has to be read before the removal, since the row can no longer be looked up
	        // afterwards. The session variable is left unchanged when no row matches.
	        if ( rs.next() )
	        	setSessionVariable( "businessUnitCode", rs.getString( 1 ) );
	    }
	    catch ( Exception e )
	    {
	        ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
	    }
	    finally
	    {
	   	 	try
	   	 	{
	   	 		if ( rs != null )
	   	 			rs.close();
	   	 		
		        if ( stmt != null )
		        	stmt.close();
	   	 	}
	   	 	catch ( Exception e )
	   	 	{
	   	 		ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );  
	   	  	}
	    }
	}

}
