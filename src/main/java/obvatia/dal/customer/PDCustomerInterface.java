/*
 * Reads and writes rows of the CUSTOMERINTERFACE table and turns them into CustomerInterface
 * objects, whose ID is the row's EXTERNALCUSTOMERID and whose RecNum is the row's RECNUM. The
 * constructor builds the insert, update, delete, load and lock SQL once into inherited fields, and
 * createOrStore, loadInfo and the lock query bind their parameters in the same column order.
 * AddChainAndNationalAccount and changeChainAndNationalAccount turn the chain and national account
 * codes into CHAIN and NATIONALACCOUNT rows through the injected delegates.
 * changeChainAndNationalAccount also links those rows to the CUSTOMER row, resets the interface
 * update status, calls exportCustomerInterface to write a bill-to XML file, and commits all of
 * that in one step. Failures are passed to ExceptionHandlerServer, except in loadInfo and
 * createOrStore, which let them reach the caller.
 */
package obvatia.dal.customer;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for the  class CustomerInterface
 *
 */

@Repository
public  final class  PDCustomerInterface extends PersistenceDelegate<CustomerInterface>
										implements IPDCustomerInterface
{
    /**
     * Delegate for CHAIN rows, used by both chain and national account methods to load, create and
     * rename a chain; it must be set before those methods run.
     */
    private IPDChain pdChain;
    /**
     * Delegate for NATIONALACCOUNT rows, used in the same way as pdChain for the national account
     * code and description.
     */
    private IPDNationalAccount pdNationalAccount;
    /**
     * Delegate used only by exportCustomerInterface, to fill the default business unit's plant
     * before its code is written.
     */
    private IPDPlant pdPlant;

	// Newline character for output-file.
	private static final String NEWLINE = "\r\n";

	// Tab character for output-file.
	private static final String TAB = "	";

	// Space character for output-file.
	private static final String SPACE = " ";

	//	A simple date format used to create date-time pattern in file-name
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Fills the inherited SQL fields once per instance, so every call to create, store, remove and
     * load reuses the same strings.
     */
    public PDCustomerInterface()
    {
        // The insert lists 18 columns without RECNUM, so createOrStore binds EXTERNALCUSTOMERID
        // first and then the 17 remaining values.
        CREATE = getSQLInsert();
        // Store rows by EXTERNALCUSTOMERID and PLANTNUMBER instead of RECNUM. The replace only
        // works while getSQLUpdate ends with exactly "where RECNUM = ? ", spaces included. If that
        // text changes, the replace does nothing and STORE keeps the RECNUM condition.
        STORE = getSQLUpdate().replace("where RECNUM = ? ", "where EXTERNALCUSTOMERID = ? and PLANTNUMBER = ? ");
        REMOVE = getSQLDelete();
        // LOAD needs three parameters (external id, plant, delivery-to number); loadInfo replaces
        // it with a two-parameter query when the delivery-to number is empty.
        LOAD = getSQLSelectOneRecord();
        // The locking query depends on the database type reported by isOracleServer.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /*
     * @see obvatia.dal.PersistenceDelegate#getCollection(obvatia.dal.Transaction,
     * obvatia.util.SelectionCriteria)
     */
    @Override
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc)
                   throws ServerArchipelException
    {
        // Runs one query over CUSTOMERINTERFACE, joined to the customer whose number equals the
        // row's delivery-to number, and builds one CustomerInterface per row. Chain and national
        // account objects are filled from that customer, not from the interface's own code
        // columns. The list is ordered by delivery-to number.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            // "WHERE 0 = 0" lets the selection criteria be appended with " AND ..." without
            // checking for an existing WHERE. The left outer joins keep interface rows that have
            // no matching customer; their customer, chain and national account columns come back
            // as NULL.
            String sqlStatement = "SELECT CI.EXTERNALCUSTOMERID, CI.PLANTNUMBER,   CI.CUSTOMERNAME, CI.INSERTSTATUS, CI.ADDRESS, CI.ZIPCODE, CI.CITY, CI.COUNTRYCODE, CI.PHONENUMBER, CI.ABSDELTOCUSTOMERNR, CI.ABSBILLTOCUSTOMERNR, CI.UPDATESTATUS, CI.NATIONALACCOUNTCODE, CI.NATIONALACCOUNTDESC, CI.CHAINCODE, CI.CHAINDESC, CI.SYSTEMUSER_ID, CI.TIMESTAMP, C.CHAIN_ID, CH.CODE, CH.NAME, C.NATIONALACCOUNT_ID, NA.CODE, NA.NAME, CI.RECNUM, c.name \nfrom  CUSTOMERINTERFACE CI    left outer join  (CUSTOMER C         left outer join CHAIN CH  ON C.CHAIN_ID = CH.CHAIN_ID   left outer join NATIONALACCOUNT NA ON C.NATIONALACCOUNT_ID = NA.NATIONALACCOUNT_ID   )   on C.CUSTOMERNUMBER = CI.ABSDELTOCUSTOMERNR  WHERE 0 = 0";

            
            // Criteria are appended as SQL with placeholders and bound after prepareStatement, so
            // the same SelectionCriteria object must be passed to getSQLWhere and doBindVariables.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

//          Indicate in which ORDER the records must be fetched
            sqlStatement += " ORDER BY CI.ABSDELTOCUSTOMERNR ";

            stmt = con.prepareStatement(sqlStatement);
            /* If selection criteria were used,
               then bind the wildcard column values and
               compose a new SQL-string */
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size is only the list's starting capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                // Column 1 is EXTERNALCUSTOMERID and becomes the object's ID; RECNUM is read
                // separately at column 25.
                long id = rs.getLong(1);
               int index = 1;

                // create the entity
                index = 2;
                CustomerInterface customerinterface = new CustomerInterface(id);
                customerinterface.setPlantNumber(rs.getString(index++));
                customerinterface.setCustomerName(rs.getString(index++));
                customerinterface.setInsertStatus(rs.getInt(index++));
                customerinterface.setAddress(rs.getString(index++));
                customerinterface.setZipCodeNotNull(rs.getString(index++));
                customerinterface.setCity(rs.getString(index++));
                customerinterface.setCountrycode(rs.getString(index++));
                customerinterface.setPhonenumber(rs.getString(index++));
                String ABSDelCusr =	rs.getString(index++);
                // A NULL delivery-to number becomes "", which loadInfo and
                // changeChainAndNationalAccount then treat as "no delivery-to number" and match
                // with nvl(...) = 0.
                if(rs.wasNull()) customerinterface.setAbsDelToCustNr("");
                else customerinterface.setAbsDelToCustNr(ABSDelCusr);
                customerinterface.setAbsBillToCustNr(rs.getLong(index++));
                customerinterface.setUpdateStatus(rs.getInt(index++));
                customerinterface.setNationalAccountCode(rs.getString(index++));
                customerinterface.setNationalAccountDesc(rs.getString(index++));
                customerinterface.setChainCode(rs.getString(index++));
                customerinterface.setChainDesc(rs.getString(index++));
                customerinterface.setSystemUserID(rs.getLong(index++));
                customerinterface.setTimestamp(rs.getTimestamp(index++));

                // The chain is read from the JOINED table (not customerinterface).
                // If there is a value then get the CODE and NAME variables also so to prepare the
                // Chain object
                long idChain = rs.getLong(index++);
                // Columns 19 to 21 are the joined customer's CHAIN_ID, CH.CODE and CH.NAME.
                // wasNull refers to the CHAIN_ID just read, so a chain is built only when the
                // customer has one.
                if (!rs.wasNull())
                {
                	Chain c = new Chain(idChain);
                	c.setCode(rs.getString(index++));
                	c.setName(rs.getString(index++));
                	customerinterface.setChain(c);
                }
                else{
                	// Skipping two columns keeps the index aligned. With no chain, index moves
                	// from 20 to 22, so the national account id is still read from column 22.
                	index++;index++;
                } 
                
                // Columns 22 to 24 are the national account id, code and name, handled the same
                // way as the chain.
                long idNatAcc = rs.getLong(index++);
                if (!rs.wasNull())
                {
                	NationalAccount na = new NationalAccount(idNatAcc);
                	na.setCode(rs.getString(index++));
                	na.setName(rs.getString(index++));
                	customerinterface.setNationalAccount(na);
                }
                else{
                	index++;index++;
                }
                // Column 25 is RECNUM and column 26 is the joined customer's name, which is null
                // when no customer matched.
                customerinterface.setRecNum(rs.getLong(index++));
                customerinterface.setCustomerNameFromCustomerTable(rs.getString(index++));
                
                al.add(customerinterface);

            }  // while
        }  // try
        catch (Exception e)
        {
        	// Any failure in the query or the row mapping goes to the handler. If the handler
        	// returns, the method returns whatever al holds at that point.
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
        }  // finally
        // al is null when the failure happened before the query ran, and otherwise holds the rows
        // read so far.
        return al;
    }

    /*
     * @see obvatia.dal.PersistenceDelegate#loadInfoOnRecNum(obvatia.dal.Transaction, obvatia.bl.PersistentObject)
     */
    @Override
    public void loadInfoOnRecNum(Transaction trans, PersistentObject po)
                   throws Exception
    {
	        // Refreshes the given CustomerInterface from the single row whose RECNUM equals the
	        // object's RecNum.
	        int index = 1;
	        ResultSet rs = null;
	        Connection conn = trans.getConnection();
	        PreparedStatement stmt = null;

	        try
	        {
	            CustomerInterface customerinterface = (CustomerInterface) po;
	            String sqlSelect = "select "+
		    			    "EXTERNALCUSTOMERID, "+
		    			    "PLANTNUMBER, "+
		    			    "CUSTOMERNAME, "+
		    			    "INSERTSTATUS, "+
		    			    "ADDRESS, "+
		    			    "ZIPCODE, "+
		    			    "CITY, "+
		    			    "COUNTRYCODE, "+
		    			    "PHONENUMBER, "+
		    			    "ABSDELTOCUSTOMERNR, "+
		    			    "ABSBILLTOCUSTOMERNR, "+
		    			    "UPDATESTATUS, "+
		    			    "NATIONALACCOUNTCODE, "+
		    			    "NATIONALACCOUNTDESC, "+
		    			    "CHAINCODE, "+
		    			    "CHAINDESC, "+
		    			    "SYSTEMUSER_ID, "+
		    			    "TIMESTAMP, "+
		    			    "RECNUM "+
				            "from CUSTOMERINTERFACE "+  
				            "where RECNUM = ? ";

	            stmt = conn.prepareStatement(sqlSelect);

	            // Only the RecNum of the object is used to find the row; its ID and plant number
	            // play no part.
	            stmt.setLong(1, customerinterface.getRecNum());

	            rs = stmt.executeQuery();

	            // No matching row is reported as an SQLException carrying the NO_DATA_FOUND code,
	            // which the catch below hands to the handler.
	            if (!rs.next()) {
	                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	            }

	            // Reading starts at column 2, so the object's ID is not replaced by the row's
	            // EXTERNALCUSTOMERID, and column 19 (RECNUM) is selected but not read.
	            index = 2;
	              customerinterface.setPlantNumber(rs.getString(index++));
	              customerinterface.setCustomerName(rs.getString(index++));
	              customerinterface.setInsertStatus(rs.getInt(index++));
	              customerinterface.setAddress(rs.getString(index++));
	              customerinterface.setZipCodeNotNull(rs.getString(index++));
	              customerinterface.setCity(rs.getString(index++));
	              customerinterface.setCountrycode(rs.getString(index++));
	              customerinterface.setPhonenumber(rs.getString(index++));
	              String sABSDelToCust = rs.getString(index++);
	              if(rs.wasNull())
	            	  customerinterface.setAbsDelToCustNr("");
	              else
	            	  customerinterface.setAbsDelToCustNr(sABSDelToCust);
	              customerinterface.setAbsBillToCustNr(rs.getLong(index++));
	              customerinterface.setUpdateStatus(rs.getInt(index++));
	              customerinterface.setNationalAccountCode(rs.getString(index++));
	              customerinterface.setNationalAccountDesc(rs.getString(index++));
	              customerinterface.setChainCode(rs.getString(index++));
	              customerinterface.setChainDesc(rs.getString(index++));
	              customerinterface.setSystemUserID(rs.getLong(index++));
	              customerinterface.setTimestamp(rs.getTimestamp(index++));

	        }
	        catch (Exception e)
	        {
	             // Both the NO_DATA_FOUND case and JDBC errors end here, so the caller does not
	             // see them directly unless the handler rethrows.
	             ExceptionHandlerServer.handle(e);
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
	            catch (Exception e)
	            {
	                ExceptionHandlerServer.handle(e);
	            }
	        }
        }

    /*
	 * @see obvatia.dal.PersistenceDelegate#loadInfo(obvatia.dal.Transaction, obvatia.bl.PersistentObject)
     */
    @Override
    public void loadInfo(Connection conn, PreparedStatement stmt, CustomerInterface po) throws Exception
    {
        // Fills the object from one row matched by ID, plant number and delivery-to number. The
        // given statement must be the prepared LOAD query, and this method closes it in every
        // case. getAbsDelToCustNr must not be null, because equals is called on it.
        ResultSet rs = null;
        try
        {
            int index = 1;
            CustomerInterface customerinterface = po;

            // An empty delivery-to number cannot match "ABSDELTOCUSTOMERNR = ?", so the LOAD
            // statement is closed and replaced by a query that treats NULL and 0 as "none" via
            // nvl.
            if (customerinterface.getAbsDelToCustNr().equals(""))
            {
	            stmt.close();
	            // This query keeps the column list of getSQLSelectOneRecord, so the reads below
	            // work for both statements.
	            stmt = conn.prepareStatement(

		    					"select "+

		    			    "EXTERNALCUSTOMERID, "+
		    			    "PLANTNUMBER, "+
		    			    "CUSTOMERNAME, "+
		    			    "INSERTSTATUS, "+
		    			    "ADDRESS, "+
		    			    "ZIPCODE, "+
		    			    "CITY, "+
		    			    "COUNTRYCODE, "+
		    			    "PHONENUMBER, "+
		    			    "ABSDELTOCUSTOMERNR, "+
		    			    "ABSBILLTOCUSTOMERNR, "+
		    			    "UPDATESTATUS, "+
		    			    "NATIONALACCOUNTCODE, "+
		    			    "NATIONALACCOUNTDESC, "+
		    			    "CHAINCODE, "+
		    			    "CHAINDESC, "+
		    			    "SYSTEMUSER_ID, "+
		    			    "TIMESTAMP , "+
		    			    "RECNUM "+

				            "from CUSTOMERINTERFACE "+

				            "where EXTERNALCUSTOMERID = ? and PLANTNUMBER = ? AND  nvl(ABSDELTOCUSTOMERNR, 0) = 0 "
				            		);

            }

            	// Parameters 1 and 2 are shared by both queries. Example: a delivery-to number
            	// "4711" binds three values, while an empty one binds only these two.
            	stmt.setLong(1, customerinterface.getID());
	            stmt.setString(2, customerinterface.getPlantNumber());
	            if (!customerinterface.getAbsDelToCustNr().equals(""))
	            	stmt.setString(3, customerinterface.getAbsDelToCustNr());

	            rs = stmt.executeQuery();

            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Column 1 is skipped, so the ID used for matching stays as it was. Unlike
            // loadInfoOnRecNum, this method also reads RECNUM from column 19.
            index = 2;
              customerinterface.setPlantNumber(rs.getString(index++));
              customerinterface.setCustomerName(rs.getString(index++));
              customerinterface.setInsertStatus(rs.getInt(index++));
              customerinterface.setAddress(rs.getString(index++));
              customerinterface.setZipCodeNotNull(rs.getString(index++));
              customerinterface.setCity(rs.getString(index++));
              customerinterface.setCountrycode(rs.getString(index++));
              customerinterface.setPhonenumber(rs.getString(index++));
              String sABSDelToCust = rs.getString(index++);
              if(rs.wasNull())
            	  customerinterface.setAbsDelToCustNr("");
              else
            	  customerinterface.setAbsDelToCustNr(sABSDelToCust);
              customerinterface.setAbsBillToCustNr(rs.getLong(index++));
              customerinterface.setUpdateStatus(rs.getInt(index++));
              customerinterface.setNationalAccountCode(rs.getString(index++));
              customerinterface.setNationalAccountDesc(rs.getString(index++));
              customerinterface.setChainCode(rs.getString(index++));
              customerinterface.setChainDesc(rs.getString(index++));
              customerinterface.setSystemUserID(rs.getLong(index++));
              customerinterface.setTimestamp(rs.getTimestamp(index++));
              // RecNum is taken from the row, so a later storeOnUniqueIndex on the same object
              // updates exactly this row.
              customerinterface.setRecNum(rs.getLong(index++));
        }
        finally
        {
            // This closes the statement the caller passed in, or the replacement prepared above.
            // There is no catch, so every SQLException, including NO_DATA_FOUND, reaches the
            // caller.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /*
     * @see obvatia.dal.PersistenceDelegate#loadDetails(obvatia.dal.Transaction, obvatia.bl.PersistentObject)
     */
    @Override
    public void loadDetails(Transaction trans, CustomerInterface po) throws ServerArchipelException
    {
    }

    /**
     * Insert or update the CustomerInterface in the database
     * @param conn connection to work with
     * @param stmt preparedstatement to use
     * @param po persistent object with the relevant info (and customerinterface attributes)
     * @param sysUserID id of the systemuser to update the time-stamp fields with
     * @param createOperation Indicator to see if it is a create operation.
     * @return newly generated key
     * @exception Exception thrown to Transaction where it can be handled <br>
     *                      e.g. for deadlock checking
     */
    public long createOrStore(
                    Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID,
                    boolean createOperation)
             throws Exception
    {
        // Binds the CustomerInterface to either the INSERT (create) or the rewritten STORE update.
        // For create, it returns the new ID; for store, it returns 0.
        long id = 0;
        int index = 1;
        CustomerInterface customerinterface = (CustomerInterface) po;
        if (createOperation)
        {
            try
            {
                // The new EXTERNALCUSTOMERID comes from the table's ID sequence helper before the
                // insert runs, and is written back into the object.
                id = getTableNextID(conn, "CUSTOMERINTERFACE");
            }
            catch (Exception ex)
            {
                // Any failure to get the next ID is turned into an SQLException with a localized
                // message, and no insert is attempted.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            customerinterface.setID(id);
            // In the insert, the ID is parameter 1, so the shared field bindings below start at 2
            // for create and at 1 for store.
            stmt.setLong(1, customerinterface.getID());
            index ++;
        }

        // The order must match both getSQLInsert and getSQLUpdate: plant, name, insert status,
        // address, zip, city, country, phone, delivery-to, bill-to, update status, national
        // account code and description, chain code and description, system user, timestamp. That
        // is 17 values.
        stmt.setString(index ++, customerinterface.getPlantNumber());
        stmt.setString(index ++, customerinterface.getCustomerName());
        stmt.setInt(index ++, customerinterface.getInsertStatus());
        stmt.setString(index ++, customerinterface.getAddress());
        // A null zip code is bound with an explicit VARCHAR null type instead of being passed to
        // setString.
        if(customerinterface.getZipcode()!=null)
        	stmt.setString(index ++, customerinterface.getZipcode());
        else
        	stmt.setNull(index ++, Types.VARCHAR);
        stmt.setString(index ++, customerinterface.getCity());
        stmt.setString(index ++, customerinterface.getCountrycode());
        stmt.setString(index ++, customerinterface.getPhonenumber());
        stmt.setString(index ++, customerinterface.getAbsDelToCustNr());
        stmt.setLong(index ++, customerinterface.getAbsBillToCustNr());
        stmt.setInt(index ++, customerinterface.getUpdateStatus());
        stmt.setString(index ++, customerinterface.getNationalAccountCode());
        stmt.setString(index ++, customerinterface.getNationalAccountDesc());
        stmt.setString(index ++, customerinterface.getChainCode());
        stmt.setString(index ++, customerinterface.getChainDesc());
        stmt.setLong(index ++, sysUserID);
        // The timestamp is always the current server time, not a value carried by the object.
        stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
        // For store, parameters 18 and 19 fill the WHERE clause set up in the constructor
        // (EXTERNALCUSTOMERID and PLANTNUMBER). The plant number is therefore both updated and
        // used for matching, so it can never change through this path.
        if (!createOperation)
        {
 	        stmt.setLong(index ++, po.getID());
	        stmt.setString(index ++, customerinterface.getPlantNumber());
        }

        // An insert that affects no rows is not checked; only an update that matches nothing
        // raises NO_DATA_FOUND.
        int rows = stmt.executeUpdate();

        /* It is possible that there is nothing updated
           in the store operation, in case no record matches */
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        // For store, this is still 0, because id is assigned only in the create branch.
        return id;
    }

    /*
     * @see obvatia.dal.PersistenceDelegate#create
     */
    @Override
    public long create(Connection conn, PreparedStatement stmt, CustomerInterface po, long sysUserID)
           throws Exception
    {
    	// Returns the EXTERNALCUSTOMERID generated inside createOrStore.
    	return createOrStore(conn, stmt, po, sysUserID, true);
    }

    /*
     * @see obvatia.dal.PersistenceDelegate#store
     */
    @Override
    public void store(Connection conn, PreparedStatement stmt, CustomerInterface po, long sysUserID) throws Exception
    {
        // Uses the STORE statement built in the constructor, which matches on ID and plant number.
        createOrStore(conn, stmt, po, sysUserID, false);
    }
	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#storeOnUniqueIndex(obvatia.dal.Transaction, obvatia.bl.PersistentObject)
	 */
	@Override
    public void storeOnUniqueIndex(Transaction trans, PersistentObject newObj )
                   throws Exception
    {
        // Updates the one row identified by the object's RecNum, using the unmodified getSQLUpdate
        // with 18 parameters. Unlike store, it can change the plant number.
        CustomerInterface customerinterface = (CustomerInterface) newObj;
        PreparedStatement stmt = null;
        try
        {
            Connection con = trans.getConnection();
            // A new statement is prepared on each call instead of using the STORE field, because
            // STORE's WHERE clause was rewritten to ID and plant.
            String sqlStatement = getSQLUpdate();
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
          stmt.setString(index ++, customerinterface.getPlantNumber());
          stmt.setString(index ++, customerinterface.getCustomerName());
          stmt.setInt(index ++, customerinterface.getInsertStatus());
          stmt.setString(index ++, customerinterface.getAddress());

          if(customerinterface.getZipcode()!= null)
          	stmt.setString(index ++, customerinterface.getZipcode());
          else
          	stmt.setNull(index ++, Types.VARCHAR);

          stmt.setString(index ++, customerinterface.getCity());
          stmt.setString(index ++, customerinterface.getCountrycode());
          stmt.setString(index ++, customerinterface.getPhonenumber());
	      stmt.setString(index ++, customerinterface.getAbsDelToCustNr());
	      stmt.setLong(index ++, customerinterface.getAbsBillToCustNr());
	      stmt.setInt(index ++, customerinterface.getUpdateStatus());
	      stmt.setString(index ++, customerinterface.getNationalAccountCode());
	      stmt.setString(index ++, customerinterface.getNationalAccountDesc());
	      stmt.setString(index ++, customerinterface.getChainCode());
	      stmt.setString(index ++, customerinterface.getChainDesc());
	      // The system user comes from the transaction here, not from a parameter as in
	      // createOrStore.
	      stmt.setLong(index ++, trans.getSysUserID());
          stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
          // Parameter 18 is the RECNUM condition; a RecNum that matches no row raises
          // NO_DATA_FOUND, which the catch hands to the handler.
          stmt.setLong(index ++, customerinterface.getRecNum() );
          int rows = stmt.executeUpdate();
          if (rows == 0)
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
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
     * Updates the bill-to customer number of the customer interface record of the
     * current plant that has the given delivery-to customer number.
     * @param trans The transaction in which to access the database.
     * @param custNr the AbsDelToCust_Nr of the record to update.
     * @param debtorNr The bill-to customer number to set.
     * @return A code indicating how many record(s) were matching the WHERE clause:<br>
     * 		0 Corresponds to the case that more the one single record was found and that
     * 		  as a consequence the update was not executed.
     * 	   -1 Corresponds to the case that no record was found. In this case no update
     * 		  was executed and the caller of this method should insert a new record in the
     * 		  database.
     * 		1 Corresponds to the case that exactly one record was found and that it was updated.
     * @throws Exception thrown in case of an error.
     */
    @Override
    public int updateBillCust(Transaction trans, long custNr, long debtorNr)
    throws Exception {

        // Looks up the interface rows of the session's current plant that have the given
        // delivery-to number. The bill-to number is changed only when exactly one such row exists.
        PreparedStatement stmt = null;
        ResultSet rs = null;
    	int result = -1;
    	try
    	{
    	    Connection con = trans.getConnection();

    			// Only EXTERNALCUSTOMERID is selected; the objects built from it serve just to
    			// count the matches and to carry the ID of the single match.
    			String sqlStatement = "select ci.externalcustomerid from customerinterface ci where ci.plantnumber = ? and  ci.absdeltocustomernr = ? ";
    			stmt = con.prepareStatement(sqlStatement);
    			// The plant is taken from the session's current business unit, not from a
    			// parameter.
    			stmt.setString(1, getSession().getCurrentBusinessUnit().getPlant().getCode());
    			stmt.setLong(2, custNr);
    			rs = stmt.executeQuery();
	            // The fetch size is only the starting capacity of the list.
	            ArrayList al = new ArrayList(rs.getFetchSize());

	            while (rs.next())
	            {
	                long id = rs.getLong(1);
		            // create the entity
	                CustomerInterface customerinterface = new CustomerInterface(id);
	                al.add(customerinterface);
	            }  // while

	            // Example: two rows for delivery-to 1001 in the current plant give 0 with no
	            // update; none gives -1; one gives an update and 1.
	            if(al.size()>1)
	            {
	            	result = 0;
	            }
	            else if(al.size()<1)
			    {
			    	result = -1;
			    }
			    else
			    {
	                // Closing the query statement also closes its result set; the finally block
	                // then closes rs again and closes the update statement.
	                stmt.close();
	                sqlStatement = " update CUSTOMERINTERFACE set "
	                                + "   ABSBILLTOCUSTOMERNR = ? , "
	                                + "SYSTEMUSER_ID = ?, "
	                                + "TIMESTAMP = ?  "
	                                + "where EXTERNALCUSTOMERID = ? and PLANTNUMBER = ? and  ABSDELTOCUSTOMERNR = ?   ";
	                stmt = con.prepareStatement(sqlStatement);
	                int index = 1;
	                stmt.setLong(index ++, debtorNr);
	                stmt.setLong(index ++, trans.getSysUserID());
	                stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
	                // The update is narrowed by external ID, plant and delivery-to number, so it
	                // touches the row counted above and any other rows that share all three
	                // values.
	                stmt.setLong(index ++, ((CustomerInterface)al.get(0)).getID());
	                stmt.setString(index ++, getSession().getCurrentBusinessUnit().getPlant().getCode());
	                stmt.setLong(index ++, custNr);
	                int rows = stmt.executeUpdate();
	                // Zero updated rows here means the row disappeared between the select and the
	                // update. This is reported as NO_DATA_FOUND to the handler, and result stays
	                // -1.
	                if (rows == 0)
	                {
	                    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	                }
	                else
	                {
	                	result = 1;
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
	        // After a handled failure, this is the value set before the failure, which is -1 when
	        // nothing was decided yet.
	        return result;
	}

	/*
	 * @see obvatia.dal.PersistenceDelegate#getDBColumnByProperty(java.lang.String)
	 */
	@Override
	public String getDBColumnByProperty(String propertyName)
	{
        // Maps object property names to CUSTOMERINTERFACE columns. Only these three exact,
        // case-sensitive names are known.
        if (propertyName.equals("plantNumber"))
		    return "PLANTNUMBER";
	    if (propertyName.equals("updateStatus"))
		    return "UPDATESTATUS";
        if (propertyName.equals("insertStatus"))
		    return "INSERTSTATUS";
	    // Any other name, including one that differs only in case, is rejected with an exception.
	    throw new IllegalArgumentException("Wrong property : " + propertyName);
	}

    /**
     * The column order here is the order loadInfo reads by index, and loadInfo's nvl variant
     * repeats it; all three must change together.
     */
    private static String getSQLSelectOneRecord() {
        return "select "+
    			    "EXTERNALCUSTOMERID, "+
    			    "PLANTNUMBER, "+
    			    "CUSTOMERNAME, "+
    			    "INSERTSTATUS, "+
    			    "ADDRESS, "+
    			    "ZIPCODE, "+
    			    "CITY, "+
    			    "COUNTRYCODE, "+
    			    "PHONENUMBER, "+
    			    "ABSDELTOCUSTOMERNR, "+
    			    "ABSBILLTOCUSTOMERNR, "+
    			    "UPDATESTATUS, "+
    			    "NATIONALACCOUNTCODE, "+
    			    "NATIONALACCOUNTDESC, "+
    			    "CHAINCODE, "+
    			    "CHAINDESC, "+
    			    "SYSTEMUSER_ID, "+
    			    "TIMESTAMP, "+
    			    "RECNUM "+
		            "from CUSTOMERINTERFACE "+

		            "where EXTERNALCUSTOMERID = ? and PLANTNUMBER = ? AND  ABSDELTOCUSTOMERNR = ? ";
    }

    /**
     * RECNUM is not in the column list, so this insert does not set it; the 18 placeholders are
     * the 18 listed columns.
     */
    private static String getSQLInsert() {
        return "insert into CUSTOMERINTERFACE ("+
    			    "EXTERNALCUSTOMERID, "+
    			    "PLANTNUMBER, "+
    			    "CUSTOMERNAME, "+
    			    "INSERTSTATUS, "+
    			    "ADDRESS, "+
    			    "ZIPCODE, "+
    			    "CITY, "+
    			    "COUNTRYCODE, "+
    			    "PHONENUMBER, "+
    			    "ABSDELTOCUSTOMERNR, "+
    			    "ABSBILLTOCUSTOMERNR, "+
    			    "UPDATESTATUS, "+
    			    "NATIONALACCOUNTCODE, "+
    			    "NATIONALACCOUNTDESC, "+
    			    "CHAINCODE, "+
    			    "CHAINDESC, "+
    			    "SYSTEMUSER_ID, "+
    			    "TIMESTAMP "+
                    ") values ( "+ getParams(18) +")";

    }

    /**
     * The SET order matches the bind order in createOrStore and storeOnUniqueIndex. The trailing
     * "where RECNUM = ? " text is what the constructor searches for when it builds STORE.
     */
    private static String getSQLUpdate() {
        return "update CUSTOMERINTERFACE set "+
			    "PLANTNUMBER = ? ,  " +
			    "CUSTOMERNAME = ?, " +
			    "INSERTSTATUS = ?, " +
			    "ADDRESS = ?, " +
			    "ZIPCODE = ?, " +
			    "CITY = ?, " +
			    "COUNTRYCODE = ?, " +
			    "PHONENUMBER = ?, " +
			    "ABSDELTOCUSTOMERNR = ?, " +
			    "ABSBILLTOCUSTOMERNR = ?, " +
			    "UPDATESTATUS = ?, " +
			    "NATIONALACCOUNTCODE = ?, " +
			    "NATIONALACCOUNTDESC = ?, " +
			    "CHAINCODE = ?, " +
			    "CHAINDESC = ?, " +
			    "SYSTEMUSER_ID = ?, " +
			    "TIMESTAMP = ?  "+

		            "where RECNUM = ? ";
    }

    /**
     * The delete matches only EXTERNALCUSTOMERID, so it removes that ID's rows in every plant.
     */
    private static String getSQLDelete() {
        return "delete from CUSTOMERINTERFACE " +

		            "where EXTERNALCUSTOMERID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Both variants read the row's SYSTEMUSER_ID and TIMESTAMP while taking an update lock on
        // it. Oracle uses FOR UPDATE; other servers use SQL Server table hints, with holdlock
        // keeping the lock until the transaction ends.
        if (isOracleServer())

            return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINTERFACE "+ "where EXTERNALCUSTOMERID = ? for update ";

        else
            return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINTERFACE with (updlock,holdlock,rowlock) "+ "where EXTERNALCUSTOMERID = ? ";
    }
    
	/** 
	 * 	This method adds the given chain and national account code and
	 * description to the system if it doesn't exist already. Otherwise it
	 * sets those values to the CustomerInterface object(if they exist).
	 */
    @Override
	public void AddChainAndNationalAccount(Transaction trans, CustomerInterface custInterface)
	        throws ServerArchipelException
	{
    	// Finds or creates the chain and the national account named by the interface's codes, and
    	// attaches them to custInterface. Each part is handled only when both its code and its
    	// description are non-empty. Existing names are not changed here.
    	long chainID = -1;
    	NationalAccount na = null;
    	Chain c = null;
		try 
		{
			// When either the chain code or the chain description is null or empty, the chain step
			// is skipped and custInterface keeps the chain it already had.
			if ((custInterface.getChainCode()!=null && !custInterface.getChainCode().equals("")) &&
				(custInterface.getChainDesc()!=null && !custInterface.getChainDesc().equals("")) )
			{
				
				try{
	    			// A found ID is loaded through pdChain, so the chain attached below carries
	    			// the stored name, not the interface's description.
	    			chainID = HelperService.getIDByCode(trans, "CHAIN", "CODE", "CHAIN_ID", custInterface.getChainCode());
	    			c = new Chain(chainID);
					this.pdChain.load(trans, c);
				}
				catch(Exception e)
				{
					// Only a "not found" result creates a new chain. Any other failure is passed
					// on to the outer catch.
					if(e instanceof ExhaustedResultSetException)
					{
						c = new Chain();
						c.setCode(custInterface.getChainCode());
						c.setName(custInterface.getChainDesc());
	    				this.pdChain.create(trans, c);
	    				// The new chain is committed at once, so a later rollback in this method
	    				// cannot undo it; the national account step runs after this commit.
	    				trans.commit();
	    			}
					else throw e;
	    		}
				// The chain is set on the interface object only; nothing here writes it to the
				// CUSTOMER table.
				custInterface.setChain(c);
			}

			// Add the national account if it does not exist in the system yet.
            long natAccID = -1;
			// The same rule as for the chain: both code and description must be non-empty.
			if ((custInterface.getNationalAccountCode()!=null  && !custInterface.getNationalAccountCode().equals("")) &&
				(custInterface.getNationalAccountDesc()!=null  && !custInterface.getNationalAccountDesc().equals(""))	)
			{
				try
				{
	    			natAccID = HelperService.getIDByCode(trans, "NATIONALACCOUNT", "CODE", "NATIONALACCOUNT_ID", custInterface.getNationalAccountCode());
	    			na = new NationalAccount(natAccID);
					this.pdNationalAccount.load(trans, na);
	    		}
	    		catch(Exception e)
				{
					if(e instanceof ExhaustedResultSetException)
					{
						na = new NationalAccount();
						na.setCode(custInterface.getNationalAccountCode());
						na.setName(custInterface.getNationalAccountDesc());
	    				this.pdNationalAccount.create(trans, na);
	    				// This commit also makes the national account permanent before the method
	    				// returns.
	    				trans.commit();
	    			}
					else throw e;
	    		}
				// As with the chain, only the in-memory interface object receives the national
				// account.
				custInterface.setNationalAccount(na);
			}
		}
		catch( Exception e)
		{
            // The rollback covers only work since the last commit, so a chain committed above
            // stays in place when the national account step fails.
            trans.rollback();
			ExceptionHandlerServer.handle(e);
		}
	}

    /** 
	 * 	This method changes the chain and national account code  and
	 * description as expected. It replaces the chain and national account code and description
	 * with that code that is given from CRMI if it is not already saved and sets the new values for those
	 * keys also in customer.
	 * @param trans
	 * @param custInterface
	 * @throws ServerArchipelException
	 */
    @Override
	public void changeChainAndNationalAccount(Transaction trans, CustomerInterface custInterface, Plant plant, Customer cust)
	        throws ServerArchipelException
	{
		// Resolves the chain and national account codes into rows, creating them or updating their
		// names. It then points the CUSTOMER row whose number is the delivery-to number at them,
		// resets the interface row's update status to 0, exports the customer, and commits
		// everything at the end.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		try 
		{
			NationalAccount na = null;
			Chain c = null;

			/** Insert chain in the DB if it does not exist.
			 * If it does and it has difference in the text
			 * then we need to change the existing. If the chain
			 * is not changed then we just put it's key in the
			 * customer table.
			 */
			if ((custInterface.getChainCode()!=null && !custInterface.getChainCode().equals("")) )
			{
				long chainID = -1;
				// Unlike AddChainAndNationalAccount, not-found is recognised here by an ID of zero
				// or less. An exception from the lookup goes to the outer catch and rolls back.
				chainID = HelperService.getIDByCode(trans, "CHAIN", "CODE", "CHAIN_ID", custInterface.getChainCode());
				// The description is not checked for emptiness, so an existing chain is renamed to
				// whatever the interface holds, including an empty or null value.
				if(chainID>0)
				{
	    			c = new Chain(chainID);
					this.pdChain.load(trans, c);

					// The chain is stored only when its name differs, which avoids writing an
					// unchanged row.
					if(!c.getName().equals(custInterface.getChainDesc()))
					{
						c.setName(custInterface.getChainDesc());
						this.pdChain.store(trans, c);
					}
				}
				else 
				{
					// A new chain gets the interface's code and description; its ID is used below
					// after create.
					c = new Chain();
					c.setCode(custInterface.getChainCode());
					c.setName(custInterface.getChainDesc());
					this.pdChain.create(trans, c);
				}
			}

			/** the same with national account
			 */
			if ((custInterface.getNationalAccountCode()!=null  && !custInterface.getNationalAccountCode().equals(""))	)
			{
	            long natAccID = -1;
				// The national account follows the same lookup, rename and create rules as the
				// chain.
				natAccID = HelperService.getIDByCode(trans, "NATIONALACCOUNT", "CODE", "NATIONALACCOUNT_ID", custInterface.getNationalAccountCode());

				if(natAccID>0)
				{
	    			na = new NationalAccount(natAccID);
					this.pdNationalAccount.load(trans, na);

					if(!na.getName().equals(custInterface.getNationalAccountDesc()))
					{
						na.setName(custInterface.getNationalAccountDesc());
						this.pdNationalAccount.store(trans, na);
					}
				}
				else 
				{
					na = new NationalAccount();
					na.setCode(custInterface.getNationalAccountCode());
					na.setName(custInterface.getNationalAccountDesc());
					this.pdNationalAccount.create(trans, na);
				}
			}

			/***************** Now we do update Customer ******************/
			String sqlStatement = "update customer " +
									" set systemuser_id = ?, timestamp = ? ";

			// With no chain code on the interface, c stays null and the customer's chain_id is set
			// to NULL. An interface without a chain therefore clears the customer's chain.
			if(c != null)
				sqlStatement += ", chain_id = ? ";
			else sqlStatement += ", chain_id = null ";
			
			// The same applies to the national account: a missing code clears the customer's
			// nationalaccount_id.
			if(na != null)
				sqlStatement += ", nationalaccount_id = ? ";
			else sqlStatement += ", nationalaccount_id = null ";

			sqlStatement += "where customernumber = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, trans.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			// Parameters after the first two depend on which IDs are bound. Example: chain
			// present, national account absent gives chain ID at 3 and customer number at 4; both
			// absent gives customer number at 3.
			int index = 3;

			if(c != null)
				stmt.setLong(index ++, c.getID());

			if(na != null)
				stmt.setLong(index ++, na.getID());

			// The customer is matched by customer number, using the interface's delivery-to number
			// as a string. The number of updated rows is not checked.
			stmt.setString(index, custInterface.getAbsDelToCustNr());

			stmt.executeUpdate();
			
			// change update status to 0.
            sqlStatement =	" update customerinterface " +
            				" set updatestatus = ?, " +
            				" systemuser_id = ?, " +
            				"timestamp = ? " +
            				" where externalcustomerid = ? and plantnumber = ? ";

            // An empty delivery-to number stands for NULL or 0 in the table, as in loadInfo, so it
            // is matched with nvl instead of a bound value.
            if(custInterface.getAbsDelToCustNr().equals(""))
            	sqlStatement += " and nvl(absdeltocustomernr, 0) = 0 ";
            else
            	sqlStatement += " and absdeltocustomernr = ? ";

            if(stmt!=null) stmt.close();
            // The customer update statement is closed before this one is prepared, because stmt is
            // reused and only its last value is closed in finally.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 0);
            stmt.setLong(2, trans.getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, custInterface.getID());
            stmt.setString(5, custInterface.getPlantNumber());
            // Parameter 6 exists only in the non-empty branch, which matches the SQL chosen above.
            if(!custInterface.getAbsDelToCustNr().equals(""))
            	stmt.setString(6, custInterface.getAbsDelToCustNr());

            stmt.executeUpdate();

    		/** Export the changed customer to an xml file.
    		 */
    		try
    		{
    			// The resolved chain and national account go onto the customer before export. If
    			// anything in this block throws, the commit below is skipped and the error is
    			// passed on to the outer catch.
    			long custID = -1;
    			cust.setChain(c);
    			cust.setNationalAccount(na);
    			this.exportCustomerInterface(trans, plant, cust, null, "C");
    			// This is the only commit in the method, so chain and national account writes,
    			// both updates and the export finish together.
    			trans.commit();
    		}catch(Exception e){ throw e; }
		}

		catch (Exception e) 
		{
			// Any failure before the commit undoes the chain, national account, customer and
			// interface updates made in this call.
			trans.rollback();
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) 
			{
				trans.rollback();
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * 	With this method we clean some special characters in the text.
	 * @param originalText
	 * @return
	 */
	private String getTextToExport(String originalText)
	{
		// A null value is exported as an empty attribute instead of the text "null".
		if(originalText == null) return "";

		// "&" is escaped first so the entities added by the next lines are not escaped again.
		// Double quotes become spaces because every value is written inside a double-quoted
		// attribute. Example: A&B "x" becomes A&amp;B  x .
		originalText = originalText.replaceAll("&", "&amp;");
		originalText = originalText.replaceAll("<", "&lt;");
		originalText = originalText.replaceAll(">", "&gt;");
		originalText = originalText.replaceAll("\"", " ");

		return originalText;
	}

	/** 
	 * Writes the given customer as a bill-to customer to an xml file
	 * in the export directory of the plant.
	 * @param trans
	 * @param plant
	 * @param cust
	 * @param custInterface
	 * @param status
	 * @throws ServerArchipelException
	 */
    @Override
	public void exportCustomerInterface(Transaction trans, Plant plant, Customer cust,
						CustomerInterface custInterface, String status)
	        throws ServerArchipelException
	{
		// Only customers that are their own debtor are exported.
		if(cust.getDebtor().getNumber() != cust.getNumber()) return;

	//		retreive the setting for the export-charset as an int
		int chset = 0;
		// The character set setting selects both the file encoding and the encoding named in the
		// XML declaration.
		try			{chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");}
		catch(Exception ex )	{//unknown settingname
			ExceptionHandlerServer.handle(ex);
			// An unknown or unreadable setting falls back to code 0 after the failure is reported.
			chset = 0;//set sys default
		}
		// The same name is used for the writer and for the XML declaration, so the declared and
		// actual encodings agree.
		String charsetName = ABSUtil.getCharsetForSystemSetting(chset);

        //Initialize directory to handle export-files!
		String exportDirName = null;
		try{
			// Without an export directory setting, the failure is reported and no file is written.
			exportDirName = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRAXAPTA");
			}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex," ",null,Locale.getDefault());
			// The method returns normally here, so callers such as changeChainAndNationalAccount
			// still commit.
			return;
		}

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

//        file name: BTC_<customer number>_<date-time>.xml
        String stamp;
        // sdf is a shared static SimpleDateFormat, which is not thread-safe, so formatting is
        // serialized on it.
        synchronized (sdf)
        {
            stamp = sdf.format(new Timestamp(System.currentTimeMillis()));
        }
        // Example: customer 1234 gives "BTC_1234_" followed by the timestamp in yyyyMMdd_HHmmss
        // form and ".xml". Two exports of the same customer in the same second produce the same
        // name.
        String FileName = "BTC_" + cust.getNumber() + "_" + stamp + ".xml";
		try {
            File file = new File(exportDirName, FileName);
            // Append is false, so an existing file with the same name is overwritten.
            fos = new FileOutputStream(file.getAbsolutePath(), false);

			osw = new OutputStreamWriter(fos, charsetName);

			// Each attribute of Account is written on its own line, and the start tag is closed by
			// the ">" after CHAINDESC. CHAINDESC must therefore stay the last attribute.
			osw.write("<?xml version=\"1.0\" encoding =\"" +charsetName+"\"?>" + NEWLINE);
			osw.write("<BillToCustomer>" + NEWLINE);
			osw.write(TAB+"<Account" + NEWLINE);
			osw.write(TAB+TAB+"STATUS=" + "\"" + status +"\"" + NEWLINE);
			osw.write(TAB+TAB+"ACCOUNTNR=" + "\"" + cust.getNumber() +"\"" + NEWLINE);

			// REG when the customer has neither chain nor national account. Otherwise INT when the
			// market segment code is "XX", else KEY. The market segment is read only in that
			// second case.
			if(cust.getChain()==null && cust.getNationalAccount()==null)
				osw.write(TAB+TAB+"KEYAMIND=" + "\"REG\"" + NEWLINE);
			else
				if(cust.getMarketSegment().getCode().equals("XX"))
					osw.write(TAB+TAB+"KEYAMIND=" + "\"INT\"" + NEWLINE);
				else
					osw.write(TAB+TAB+"KEYAMIND=" + "\"KEY\"" + NEWLINE);


			osw.write(TAB+TAB+"CURRENCY=" + "\""+ cust.getCurrency().getCode() +"\"" + NEWLINE);

			// Only the language code "NL_NL" gives NL; a missing language or any other code gives
			// EN-GB.
			if(cust.getLanguage() != null && cust.getLanguage().getCode() != null && cust.getLanguage().getCode().equals("NL_NL"))
				osw.write(TAB+TAB+"LANGUAGE=" + "\"NL\"" + NEWLINE);
			else
				osw.write(TAB+TAB+"LANGUAGE=" + "\"EN-GB\"" + NEWLINE);

			// Market segment "XX" gives tax group IC; any other segment uses the country's journal
			// code. The market segment must be set for every exported customer.
			if(cust.getMarketSegment().getCode().equals("XX"))
				osw.write(TAB+TAB+"TAXGROUP=" + "\"IC\"" + NEWLINE);
			else
				osw.write(TAB+TAB+"TAXGROUP=" + "\"" + getTextToExport(cust.getCountry().getJournalCode()) +"\"" + NEWLINE);

			osw.write(TAB+TAB+"VATNUMBER=" + "\"" + getTextToExport(cust.getVatNumber()) +"\"" + NEWLINE);

			// Without an invoice address, ZIPCODE, ADDRESS and CITY are written as empty
			// attributes.
			if(cust.getInvoiceAddress() != null)
				osw.write(TAB+TAB+"ZIPCODE=" + "\"" + getTextToExport(cust.getInvoiceAddress().getZipCode()) +"\"" + NEWLINE);
			else
				osw.write(TAB+TAB+"ZIPCODE=" + "\"\"" + NEWLINE);

			osw.write(TAB+TAB+"COUNTRY=" + "\"" + getTextToExport(cust.getCountry().getCode()) +"\"" + NEWLINE);

			osw.write(TAB+TAB+"FAX=" + "\"" + getTextToExport(cust.getFaxNo()) +"\"" + NEWLINE);

			if(cust.getCustomerBillingInfo() != null)
				osw.write(TAB+TAB+"PAYMENTTERM=" + "\"" + getTextToExport(cust.getCustomerBillingInfo().getPaymentTerms().getCode()) +"\"" + NEWLINE);
			else
				osw.write(TAB+TAB+"PAYMENTTERM=" + "\"\"" + NEWLINE);

			// Payment type 6 is written as INCC; every other value is written as Manual.
			if(cust.getPaymentType()==6)
				osw.write(TAB+TAB+"PAYMENTTYPE=" + "\"INCC\"" + NEWLINE);
			else
				osw.write(TAB+TAB+"PAYMENTTYPE=" + "\"Manual\"" + NEWLINE);

			if(cust.getCustomerBillingInfo() != null)
			{
				String bankAcc = getTextToExport(cust.getCustomerBillingInfo().getBankAccount());
				// A bank account of "0" is exported as an empty value, the same as missing billing
				// info.
				if(!bankAcc.equals("0"))
					osw.write(TAB+TAB+"BANKACCOUNT=" + "\"" + bankAcc +"\"" + NEWLINE);
				else
					osw.write(TAB+TAB+"BANKACCOUNT=" + "\"\"" + NEWLINE);
			}
			else
				osw.write(TAB+TAB+"BANKACCOUNT=" + "\"\"" + NEWLINE);

			// The plant is loaded through pdPlant before its code is read for PLANTNR.
			if(cust.getDefaultBU() != null && cust.getDefaultBU().getPlant() != null)
				this.pdPlant.loadInfo(trans, cust.getDefaultBU().getPlant());

			if(cust.getDefaultBU() != null && cust.getDefaultBU().getPlant() != null)
				osw.write(TAB+TAB+"PLANTNR=" + "\"" + getTextToExport(cust.getDefaultBU().getPlant().getCode()) +"\"" + NEWLINE);
			else
				osw.write(TAB+TAB+"PLANTNR=" + "\"\"" + NEWLINE);

			osw.write(TAB+TAB+"NAME=" + "\"" + getTextToExport(cust.getLegalName()) +"\"" + NEWLINE);

			if(cust.getInvoiceAddress() != null)
			{
				// The address is street, then a space and the house number when that is above 0,
				// then the extension with no separator. Example: street "Main", number 12,
				// extension "a" gives "Main 12a".
				osw.write(TAB+TAB+"ADDRESS=" + "\"" + getTextToExport(cust.getInvoiceAddress().getStreet()));
				if(cust.getInvoiceAddress().getHouseNr()>0)
					osw.write(SPACE + cust.getInvoiceAddress().getHouseNr());
				if(cust.getInvoiceAddress().getHouseNrExt()!= null)
					osw.write(getTextToExport(cust.getInvoiceAddress().getHouseNrExt()));
				osw.write("\"" + NEWLINE);
			}
			else
			{
				osw.write(TAB+TAB+"ADDRESS=" + "\"" + "\"" + NEWLINE);
			}

			if(cust.getInvoiceAddress() != null)
				osw.write(TAB+TAB+"CITY=" + "\"" + getTextToExport(cust.getInvoiceAddress().getCity()) +"\"" + NEWLINE);
			else				
				osw.write(TAB+TAB+"CITY=" + "\"" + "\"" + NEWLINE);

			osw.write(TAB+TAB+"TELEPHONE=" + "\"" + getTextToExport(cust.getPhoneNo()) +"\"" + NEWLINE);

			if(cust.getNationalAccount() != null)
			{
				osw.write(TAB+TAB+"NATIONALACCOUNTCODE=" + "\"" + getTextToExport(cust.getNationalAccount().getCode()) +"\"" + NEWLINE);
				osw.write(TAB+TAB+"NATIONALACCOUNTDESC=" + "\"" + getTextToExport(cust.getNationalAccount().getName()) +"\"" + NEWLINE);
			}
			else
			{
				osw.write(TAB+TAB+"NATIONALACCOUNTCODE=" + "\"" + "\"" + NEWLINE);
				osw.write(TAB+TAB+"NATIONALACCOUNTDESC=" + "\"" + "\"" + NEWLINE);
			}

			if(cust.getChain() != null)
			{
				osw.write(TAB+TAB+"CHAINCODE=" + "\"" + getTextToExport(cust.getChain().getCode()) +"\"" + NEWLINE);
				// The ">" after CHAINDESC closes the Account start tag in both branches; Account
				// has no content before its end tag.
				osw.write(TAB+TAB+"CHAINDESC=" + "\"" + getTextToExport(cust.getChain().getName()) +"\"" + ">" + NEWLINE);
			}
			else
			{
				osw.write(TAB+TAB+"CHAINCODE=" + "\"" + "\"" + NEWLINE);
				osw.write(TAB+TAB+"CHAINDESC=" + "\"" + "\"" + ">"  + NEWLINE);
			}

			// The root element holds exactly one Account element.
			osw.write(TAB+"</Account>" + NEWLINE);
			osw.write("</BillToCustomer>" + NEWLINE);
		}
		catch (IOException ex){
			ExceptionHandlerServer.handle(ex," ",null,Locale.getDefault());
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex,
			" ",
			null,Locale.getDefault());
		}
		finally
		{
			try
			{
				// Closing the writer first flushes its buffered text to the stream; fos is closed
				// afterwards.
				if (osw != null) osw.close();
				if (fos != null) fos.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex," ",null,Locale.getDefault());
			}
		}
	}
	
	@Override
	public void updatePlantForCustomer(Transaction trans, String plantCode, long custNo) throws ServerArchipelException
	{
		// Sets the plant number on every interface row with the given delivery-to number, in all
		// plants. Zero matching rows is not reported.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        // The plant code is written as given, without a check that it names an existing plant.
        String sqlStatement =	" update customerinterface " +
        					"    set plantnumber = ? " +
        					"  where absdeltocustomernr = ? ";

        try
        {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, plantCode);
            stmt.setLong(2, custNo);
            // The number of updated rows is ignored.
            stmt.executeUpdate();
        }
        catch(Exception ex)
        {
        	ExceptionHandlerServer.handle(ex);
        }
        finally {
        	try {
        		if(stmt != null) stmt.close();
        	} catch(Exception ex)
        	{
              	ExceptionHandlerServer.handle(ex);
        	}
        }
	}
	
	@Override
	public void updateStatusForCRMI(Transaction trans,
									long crmi_ID, 
									String plantNumber, 
									long recnum, 
									int status)
	throws ServerArchipelException
	{
		// Sets INSERTSTATUS on the single row identified by external ID, plant number and RECNUM
		// together.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        // All three conditions must match; if the RecNum does not belong to that external ID and
        // plant, nothing is updated.
        String sqlStatement =	" update customerinterface " +
        					"    set INSERTSTATUS = ? " +
        					"  where EXTERNALCUSTOMERID = ? " +
        					"  AND PLANTNUMBER=? " +
        					"  AND RECNUM=? ";

        try
        {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, status);
            stmt.setLong(2, crmi_ID);
            stmt.setString(3, plantNumber);
            stmt.setLong(4, recnum);
            // Zero updated rows is not reported; only JDBC failures reach the handler.
            stmt.executeUpdate();
        }
        catch(Exception ex)
        {
        	ExceptionHandlerServer.handle(ex);
        }
        finally {
        	try {
        		if(stmt != null) stmt.close();
        	} catch(Exception ex)
        	{
              	ExceptionHandlerServer.handle(ex);
        	}
        }
	}
}
