package obvatia.dal.plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * JDBC lookups for business units. Each method closes its own result set and statement, but never
 * the connection, which belongs to the Transaction passed in.
 */
@Repository
@SuppressWarnings("rawtypes")
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

			
	/**
	* Method to get a list of internal processing business units according to a specific customer,
	* based on the current business unit
	* @param trans A Transaction object
	* @param customerID Customer id
	* @param processingBUID processingBUID
	* @param checkDefaultBU Indicates check default BU
	* @return List of internal processing business units
	* @throws ServerArchipelException
	*/
	@Override
	public ArrayList getInternalBUsFromCustomerActivities(Transaction trans, long customerID, long processingBUID, boolean checkDefaultBU) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList dataArray = new ArrayList();
		// The same currentBUID is used both to decide on the OR clause and to bind it, so both
		// steps see one value.
		long currentBUID = getSession().getCurrentBusinessUnit().getID();

		try
		{
			Connection con = trans.getConnection();
			
			//define the sql statement 
			String sqlStatement = 
			  "select distinct ca.internalprocessingbu_id, bu.code, bu.description\n" +
			  "  from customeractivities ca, businessunit bu " +
			  " where ca.internalprocessingbu_id = bu.businessunit_id " +
			  "   and ca.customer_id = ? "+
			  (processingBUID > 0 ?
			   " and ca.processbusinessunit_id = ? " : "" ) +
			  (checkDefaultBU && processingBUID != currentBUID ?
			   " and (ca.processbusinessunit_id = ? or ca.internalprocessingbu_id = ? or ca.invoicebusinessunit_id = ?) " : "" );
			
			//assign the values to the statement
			stmt	= con.prepareStatement(sqlStatement);
			// Placeholders are filled in the same order the optional clauses were appended, so idx
			// tracks the next free position.
			int idx = 1;

			stmt.setLong(idx++,customerID);

			if (processingBUID > 0)
			{
				stmt.setLong(idx++,processingBUID);
			}

			// This condition must stay identical to the one that appends the OR clause, or the
			// placeholder count and the bound values drift apart. Example: processingBUID 0,
			// checkDefaultBU true, currentBUID 5 gives customer_id at index 1 and 5 at indexes 2,
			// 3 and 4.
			if (checkDefaultBU && processingBUID != currentBUID)
			{
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
			}

			rs = stmt.executeQuery();
			
			//read the results
			while (rs.next()) 
			{
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read so far are returned,
			// possibly an empty list.
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
		} finally {
			// The result set is closed before its statement.
			try {
				if (rs != null) 
					rs.close();
				if (stmt != null) 
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	* Method to get a list of invoice business units according to a specific customer,
	* based on the current business unit
	* @param trans A Transaction object
	* @param customerID Customer id
	* @param processingBUID processingBUID
	* @param internalBUID internalBUID
	* @param checkDefaultBU Indicates check default BU
	* @return List of invoice business units
	* @throws ServerArchipelException
	*/
	@Override
	public ArrayList getInvoiceBUsFromCustomerActivities(Transaction trans, long customerID, long processingBUID, long internalBUID, boolean checkDefaultBU) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList dataArray = new ArrayList();
		long currentBUID = getSession().getCurrentBusinessUnit().getID();

		try
		{
			Connection con = trans.getConnection();
			
			//define the sql statement 
			String sqlStatement = 
			  "select distinct ca.invoicebusinessunit_id, bu.code, bu.description\n" +
			  "  from customeractivities ca, businessunit bu " +
			  " where ca.invoicebusinessunit_id = bu.businessunit_id " +
			  "   and ca.customer_id = ? "+
			  (processingBUID > 0 ?
			   " and ca.processbusinessunit_id = ? " : "" ) +
			  (internalBUID > 0 ?
			   " and ca.internalprocessingbu_id = ? " : "" ) +
			  (checkDefaultBU && processingBUID != currentBUID && internalBUID != currentBUID ?
			   " and (ca.processbusinessunit_id = ? or ca.internalprocessingbu_id = ? or ca.invoicebusinessunit_id = ?) " : "" );

			//assign the values to the statement
			stmt = con.prepareStatement(sqlStatement);
			// Binding order must match clause order: customer, optional processing, optional
			// internal, then the three current-unit values.
			int idx = 1;
			
			stmt.setLong(idx++,customerID);

			if (processingBUID > 0)
			{
				stmt.setLong(idx++,processingBUID);
			}

			if (internalBUID > 0)
			{
				stmt.setLong(idx++,internalBUID);
			}

			// The OR filter is skipped when either the processing or the internal id already
			// equals the current business unit. Example: processing 0, internal 0, current 5 adds
			// the filter and binds 5 three times after customerID.
			if (checkDefaultBU && processingBUID != currentBUID && internalBUID != currentBUID)
			{
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
				stmt.setLong(idx++,currentBUID);
			}

			rs = stmt.executeQuery();
			
			//read the results
			while (rs.next()) 
			{
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) 
					rs.close();
				if (stmt != null) 
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	 * Method to get the deposit location setting of a bu
	 * @param trans A Transaction object
	 * @param businessUnitID Business unit id
	 * @return The deposit location setting, or null if none was found
	 */
	@Override
	public String getDepositStockLocationForBU(Transaction trans, long businessUnitID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String result = null;								
		
		try
		{
			String sqlStatement = "SELECT BU.DEPOSITLOCATIONORCONTENTS\n" +
			                      "  FROM BUSINESSUNIT BU\n" +
			                      " WHERE BU.BUSINESSUNIT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int i = 1;	
			stmt.setLong(i++, businessUnitID);
			
			rs = stmt.executeQuery();
			
			// Only the first row is read. Null is returned when no row matches or the column
			// itself is null.
			if (rs.next())
			{
				result = rs.getString(1);
			}
		}
		catch (SQLException e)
		{
			// Only SQLException is routed to the handler here. Other runtime exceptions leave the
			// method after the finally block has run.
			ExceptionHandlerServer.handle(e);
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
		
		return result;
	}
	
	
	
	/**
	 * Method to get a collection of bussinessunits according to a specific subcontractor
	 * 
	 * @return Collection	of bussinessunits
	 */
	@Override
	public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(Transaction trans, int subcontractorValue) throws ServerArchipelException {

		ArrayList<BusinessUnit>	dataArray = new ArrayList<BusinessUnit>();
		Connection con = trans.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		//define the sql statement 
		String sqlStatement = 
		  "select bu.businessunit_id, bu.code, bu.description, bu.plant_id " +
	      "  from businessunit bu " +
		  " where bu.plant_id in " + 
		  "       (select p.plant_id from plant p where p.subcontractor = ?)";
		
		try
		{ 
			//assign the values to the statement
		    stmt = con.prepareStatement(sqlStatement);
		    // Business units are kept when their plant's subcontractor column equals this value.
		    stmt.setInt(1, subcontractorValue);
			//execute the sql statement
			rs = stmt.executeQuery();
			
			while (rs.next()) 
			{
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				// Only the plant id is loaded. The Plant carries no other fields.
				bu.setPlant(new Plant(rs.getLong(4)));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
	
	/**
	 * This method returns the prewashdays of specified business unit at the specified day of the week
	 * (dayID 1 to 7; any other value gives 0)
	 * @param dayID
	 * @return The prewash days of the latest definition that has already started
	 */
	@Override
	public int getPrewashDays(Transaction trans, long businessUnitID, int dayID)throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		
		PreparedStatement stmt = null;
        ResultSet rs = null;
				
		int prewashDays = 0;
		int i = 1;
		
		try
		{
			String sqlStatement =
				" SELECT B.PREWASH_DAY1, B.PREWASH_DAY2, B.PREWASH_DAY3, B.PREWASH_DAY4, " +
				"        B.PREWASH_DAY5, B.PREWASH_DAY6, B.PREWASH_DAY7 " +
				" FROM BUPREWASHDAYSDEFINITION B " +
				" WHERE B.BUSINESSUNIT_ID = ? " +
				" AND B.STARTDATE <= ? " +			    
				" ORDER BY B.STARTDATE DESC ";		
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(i++, businessUnitID);						
			// Today's date is the upper bound, so a definition starting today already counts.
			stmt.setDate(i++, new Date(System.currentTimeMillis()));				
			
			rs = stmt.executeQuery();
					
			// Rows are sorted newest start date first, so this row is the latest definition
			// already in force. With no row the result stays 0.
			if (rs.next())
			{
				// dayID picks the column directly: 1 reads PREWASH_DAY1 and 7 reads PREWASH_DAY7.
				// A null column reads as 0 through getInt.
				switch (dayID)
				{
					case 1:
						prewashDays = rs.getInt(1);
						break;
					case 2:
						prewashDays = rs.getInt(2);
						break;		
					case 3:
						prewashDays = rs.getInt(3);
						break;
					case 4:
						prewashDays = rs.getInt(4);
						break;	
					case 5:
						prewashDays = rs.getInt(5);
						break;	
					case 6:
						prewashDays = rs.getInt(6);
						break;	
					case 7:
						prewashDays = rs.getInt(7);
						break;												
					default:
						prewashDays = 0;
						break;
				}				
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
					rs.close();
				if (stmt != null) 
					stmt.close();
			} 
			catch (Exception e) 
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return prewashDays;
	}	

}
