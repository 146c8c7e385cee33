package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientLink;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for AR transactions.
 */

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction
{
    private IPDCurrency           pdCurrency;
    private IPDCustomer           pdCustomer;
    private IPDARTransactionType  pdARTransactionType;
    private IPDARTransactionDetail pdARTransactionDetail;
    private IPDARTransLedgerAccounts pdARTransLedgerAccounts;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDCreditCardTransaction pdCreditCardTrans;
    private IPDCashApplication pdCashApplication;
    private final DescriptionObjectPDHelper pdDescriptionObject;

    private BillingService billingService;
	
    public PDARTransaction()
    {
        // There are 28 columns and 28 placeholders, and callers must bind values in this column
        // order.
        CREATE = "insert into ARTRANSACTION (artransaction_id, businessunit_id, billtocustomer_link_id, deltocustomer_link_id, artransactiondate, debitcredit " +
        		 "	, artransactiontype_id, currency_id, amount, route_id, paymenttype, remitidentification " +
        		 "	, invoicenumber,  remark, remitbatch_id " +
        		 "	, invoiceheader_id, systemuser_id, timestamp, exportstatus, arbalance_id, parentartransaction_id " +
        		 "	, COMMISSIONCALCULATED, processbusinessunit_id, CLIENT_LINK_ID, originaltransaction_id, origin, totalappliedamount, isopen_yn " +
        		 ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
        		 "	, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " +
        		 "	, ?, ?, ?, ?)";
        
        // The 27 SET values come first, and the transaction id is bound last as parameter 28.
        STORE = "update ARTRANSACTION set businessunit_id = ?, billtocustomer_link_id = ?, deltocustomer_link_id = ?, artransactiondate = ?,  " +
        		"	debitcredit = ?, artransactiontype_id = ?, currency_id = ?, amount = ?, route_id = ?, paymenttype = ?,  " +
        		"	remitidentification = ?, invoicenumber = ?,  remark = ?,  remitbatch_id = ?,  " +
        		"	invoiceheader_id = ?, systemuser_id = ?, timestamp = ?, exportstatus = ?, arbalance_id = ?,  " +
        		"	parentartransaction_id = ?, COMMISSIONCALCULATED = ? ,  processbusinessunit_id = ?, CLIENT_LINK_ID = ?, originaltransaction_id = ?, origin = ?, totalappliedamount = ?, isopen_yn = ? " +
        		" where artransaction_id = ?";
        
        // glexport_id is read here but not written by CREATE or STORE, so result positions after
        // CLIENT_LINK_ID are one higher than the matching STORE parameters.
        LOAD = "select businessunit_id, billtocustomer_link_id, deltocustomer_link_id, artransactiondate, debitcredit " +
			   "	, artransactiontype_id, currency_id, amount, route_id, paymenttype, remitidentification " +
			   "	, invoicenumber, remark, remitbatch_id " +
			   "	, invoiceheader_id, systemuser_id, timestamp, exportstatus, arbalance_id, parentartransaction_id " +
			   "	, COMMISSIONCALCULATED, processbusinessunit_id, CLIENT_LINK_ID, glexport_id, originaltransaction_id, origin " +
			   " , totalappliedamount, isopen_yn" +
			   " from ARTRANSACTION where artransaction_id = ? ";
        
        REMOVE = "delete from ARTRANSACTION where artransaction_id = ?";

        pdDescriptionObject = new DescriptionObjectPDHelper("ARTRANSACTIONTYPE_DESC");
    }

    
    public ArrayList getSimpleCollection(Transaction trans, SelectionCriteria sc, long arTransactionTypeID) 
    	throws ServerArchipelException
    {
    	
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		ARTransaction artransaction;
		
		try
		{
		
			// Bill-to customer and currency are inner joins, so rows without them are dropped. The
			// delivery customer is a left outer join, so its columns are null when there is none.
			String sqlStatement = "SELECT A.ARTRANSACTION_ID, A.BUSINESSUNIT_ID, A.BILLTOCUSTOMER_LINK_ID, A.DELTOCUSTOMER_LINK_ID, A.ARTRANSACTIONDATE, A.CURRENCY_ID, A.AMOUNT, A.PAYMENTTYPE, A.INVOICENUMBER, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
				" CL2.CUSTOMERNUMBER, CL2.NAME, CURRENCY.CODE, CL1.CUSTOMERNUMBER, CL1.NAME, A.PROCESSBUSINESSUNIT_ID, A.CLIENT_LINK_ID, A.originaltransaction_id FROM " +
				"ARTRANSACTION A " +
				"left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID " +
				" , CUSTOMER_LINK CL1, CURRENCY" +
				" WHERE " +
				"A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID AND " +
				" A.CURRENCY_ID = CURRENCY.CURRENCY_ID AND " +
				" A.ARTRANSACTIONTYPE_ID = ? ";
				
		
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				
			sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
						
			stmt=con.prepareStatement(sqlStatement);
			
	        // The transaction type is bind parameter 1, so the selection-criteria parameters must
	        // start at 2.
	        stmt.setLong(1,arTransactionTypeID);
	        
	        // the selection criteria parameters follow the transaction type parameter
	        if (sqlWhere != null)
	        	doBindVariables(2, stmt, sc);
	        
		    rs = stmt.executeQuery();
		    		    
			// The fetch size is only a capacity hint, not the row count, and the list grows as
			// needed.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
		        long id = rs.getLong(1);
		        long id4;
		        
		        artransaction = new ARTransaction(id);
		        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
		        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(3)));
		        // getLong returns 0 for SQL NULL, so wasNull must be checked right after this call
		        // to tell "no delivery customer" from id 0.
		        id4 = rs.getLong(4);
		        artransaction.setDelToCustomerLink(rs.wasNull()? null: new CustomerLink(id4));
		        artransaction.setArtransactionDate(rs.getDate(5));
		        artransaction.setCurrency(new Currency(rs.getLong(6)));
		        artransaction.setAmount(rs.getDouble(7));
		        artransaction.setPaymenttype(rs.getInt(8));
		        artransaction.setInvoiceNumber(rs.getLong(9));
		        artransaction.setSystemUserID(rs.getLong(10));
		        artransaction.setTimestamp(rs.getTimestamp(11));
		        
				// Columns 12 and 13 come from the outer-joined CL2 and are only meaningful when a
				// delivery customer exists.
				if (artransaction.getDelToCustomerLink() != null)
				{
					artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(12));
					artransaction.getDelToCustomerLink().setName(rs.getString(13));
				}

		        artransaction.getCurrency().setCode(rs.getString(14));
		        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(15));
				artransaction.getBillToCustomerLinK().setName(rs.getString(16));
				artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(17)));
				// A null CLIENT_LINK_ID gives a null client link rather than a link with id 0.
				id4 = rs.getLong(18);
				if (rs.wasNull())
					artransaction.setClientLink(null);
				else
					artransaction.setClientLink(new ClientLink(id4));
				
				// There is no wasNull check here, so a null original transaction is stored as 0.
				artransaction.setOriginalArtransaction(rs.getLong(19));
				
				al.add(artransaction);
			}
			
		}
		catch (SQLException e)
		{
		  ExceptionHandlerServer.handle(e);
		  // If the handler returns, the caller gets null when the failure came before the list was
		  // created, otherwise the rows read so far.
		  return al; 
		}
		finally
		{
		  // The result set is closed before its statement, and close errors go to the handler
		  // instead of being rethrown.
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
		
		return al;
    }
    
    @Override
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc)
    	throws ServerArchipelException
    {
    	// Defaults to isCashApplication false.
    	return getCollection(trans,sc,false);
   	}
    
    @Override
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean isCashApplication)
			throws ServerArchipelException
    {
    	// Defaults to no table row helper.
    	return getCollection(trans, sc, isCashApplication, null);
    }
    
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean isCashApplication, ITableRowHelper tableRowHelper)
			throws ServerArchipelException
    {
    	// Passes true for the last argument of the full overload.
    	return getCollection(trans, sc, isCashApplication, tableRowHelper, true);
    }
}
