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
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransactionExtendedInfo;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.GLExport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.util.ABSArrayList;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.util.ABSUtil;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Day;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;
import obvatia.bl.billing.CashApplication;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ReversePaymentException;
import java.util.Iterator;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.session.AppServer;
import java.util.HashMap;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.LedgerAccount;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ContactPerson;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.billing.ARAgingControlDTO;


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
		        long linkID;
		        
		        artransaction = new ARTransaction(id);
		        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
		        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(3)));
		        // getLong returns 0 for SQL NULL, so wasNull must be checked right after this call
		        // to tell "no delivery customer" from id 0.
		        linkID = rs.getLong(4);
		        artransaction.setDelToCustomerLink(rs.wasNull()? null: new CustomerLink(linkID));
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
				linkID = rs.getLong(18);
				if (rs.wasNull())
					artransaction.setClientLink(null);
				else
					artransaction.setClientLink(new ClientLink(linkID));
				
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

    /**
     * 
     * @param sc
     * @return An ArrayList containing ARTransaction Objects, or an ArrayList containing rows for ITableModel.setMyDataVector if tableRowHelper != null
     */
    @Override
    public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean isCashApplication, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList result = null;
        boolean unapplied = false;
        boolean useDellToCustomer = false;
        long businessUnitId = getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1;
        long billToOrPayByCust_ID = -1;

        if (sc != null && sc.getConditionForField("use_dell_to_customer") != null) {
            useDellToCustomer = true;
            sc.removeCondition("use_dell_to_customer", 1, "true", 9);
        }
        if (sc != null) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
            if (co != null) {
                billToOrPayByCust_ID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("SelectionCriteria for ARTRANSACTION: " + sc);
            }
            String sqlStatement = null;
            String sqlColumns = "SELECT "+" A.ARTRANSACTION_ID, " +
                                                    "A.BUSINESSUNIT_ID, " +
                                                    "A.BILLTOCUSTOMER_LINK_ID, " +
                                                    "A.DELTOCUSTOMER_LINK_ID, " +
                                                    "A.ARTRANSACTIONDATE, " +
                                                    "A.DEBITCREDIT, " +
                                                    "A.ARTRANSACTIONTYPE_ID, " +
                                                    "A.CURRENCY_ID, " +
                                                    "A.AMOUNT, " +
                                                    "A.ROUTE_ID, " +
                                                    "A.PAYMENTTYPE, " +
                                                    "A.REMITIDENTIFICATION, " +
                                                    "A.INVOICENUMBER, " +
                                                    "null, " +
                                                    "A.REMARK, " +
                                                    "null, " +
                                                    "A.REMITBATCH_ID, " +
                                                    "null, " +
                                                    "A.INVOICEHEADER_ID, " +
                                                    "A.SYSTEMUSER_ID, " +
                                                    "A.TIMESTAMP, " +
                                                    " null, " +
                                                    getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID",
                                                                             "ARTRANSACTIONTYPE", " ? ") +" DESCR," +
                                                    " CL2.CUSTOMERNUMBER,CL2.NAME,CURRENCY.CODE,CURRENCY.INVOICEAMOUNTDECIMALS,ROUTE.ROUTENUMBER, " +
                                                    " CL1.CUSTOMERNUMBER,CL1.NAME, A.EXPORTSTATUS, A.ARBALANCE_ID, A.PARENTARTRANSACTION_ID " +
                                                    ", A.COMMISSIONCALCULATED, A.INVOICEHEADER_ID, " +
                                                    "  (case when CC.CLUSTER_ID is null then (select CUSTOMERCLUSTER.CLUSTER_ID \n" +
                                                    "                                         from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n" +
                                                    "                                         where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID  and \n" +
                                                    "                                               CUSTOMERCLUSTER.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and \n" +
                                                    "                                               CUSTOMERSPERCLUSTER.CUSTOMER_ID = C1.CUSTOMER_ID) \n" +
                                                    "                                   else CC.CLUSTER_ID end), " +
                                                    "  (case when CC.CLUSTER_ID is null then (select CUSTOMERCLUSTER.CODE\n"+
                                                    "                                        from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n"+
                                                    "                                       where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID  and\n"+
                                                    "                                             CUSTOMERCLUSTER.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and\n"+
                                                    "                                             CUSTOMERSPERCLUSTER.CUSTOMER_ID = C1.CUSTOMER_ID)" +
                                                    "                                   else CC.CODE end), " +
                                                    " A.PROCESSBUSINESSUNIT_ID, " +
                                                    " A.CLIENT_LINK_ID  " +
                                                    " , IHC.CLIENT_LINK_ID, IHC.CLIENTNUMBER, IHC.NAME, IHC.ROOMNUMBER, IHC.SENDINVOICETO, IHC.CLIENTTYPE, cbi.debtornumber " +
                                                    ", H.TOTALAMOUNTEXCLVAT, H.PREBILLAMOUNT " + "\n"+
                                                    ", VDELTOCUST.MACCUSTID, VDELTOCUST.MACCUSTNR, VDELTOCUST.MACCUSTNAME " + "\n"+
                                                    ", INVBU.CODE, INVBU.DESCRIPTION" + "\n"+
                                                    ", A.PROCESSBUSINESSUNIT_ID, PROCBU.CODE, PROCBU.DESCRIPTION" + "\n"+
                                                    ", VDELTOCUST.CHAIN_ID, VDELTOCUST.CHCODE, VDELTOCUST.CHNAME" + "\n"+
                                                    ", VDELTOCUST.COMMONCUSTID, VDELTOCUST.COMMONCUSTNR, VDELTOCUST.COMMONCUSTNAME" + "\n"+
                                                    ", VPAYBY.CUSTOMER_ID, VPAYBY.CUSTOMERNUMBER, VPAYBY.NAME " +
                                                    ", IHEXTR.PAYMENTDISCOUNT, IHEXTR.DISCOUNTDAYS, A.GLEXPORT_ID " +
                                                    ", H.PAYTHISAMOUNT, H.INVOICEDATE, H.NETPAYMENTDAYS " +
                                                    ",(  SELECT IHE.PAYMENTTERMSDUEDATE  FROM INVOICEHEADEREXTRAINFO IHE WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ) " +
                                                    ", PLANT.Code, PLANT.Name " +
                                                    " , C.TYPENUMBER "+
                                                    (isCashApplication?", (case    when (select MIN(s.statementline_id)            from statementline s           where s.artransaction_id = a.artransaction_id) > 0 then     (select MIN(s.statementline_id)        from statementline s, invoiceheaderextrainfo ihei       where s.artransaction_id = a.artransaction_id         and ihei.invoiceheader_id = a.invoiceheader_id         and getdatediff(?, (select min(i.invoicedate)                            from invoiceheader i                           where i.invoiceheader_id = s.invoiceheader_id)) <= ihei.discountdays)    else     -1  end) ":"") +
                                                    " ,A.originaltransaction_id "+
                                                    " , (select max(ca.applydate)\n"+
                                                    "       from cashapplication ca\n"+
                                                    "       where ca.creditartransaction_id=a.artransaction_id\n"+
                                                    "       and ca.unapplied_yn='N') lastApplyDate \n"+
                                                    "  , A.ISOPEN_YN "+
                                                    "  , A.TOTALAPPLIEDAMOUNT " +
                                                    "  , CASE \n" +
                                                    "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n" +
                                                    "                     FROM CREDITCARDTRANSACTION CCT \n" +
                                                    "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n" +
                                                    "                      AND CCT.STATUS IN (0, \n" +
                                                    "                                         1, 3)) > 0 THEN \n" +
                                                    "              'Y' \n" +
                                                    "             ELSE \n" +
                                                    "              'N' \n" +
                                                    "       END existcreditcardtransaction, \n" +
                                                    "        (SELECT CCT.STATUS\n" +
                                                	"         FROM CREDITCARDTRANSACTION CCT\n" +
                                                	"         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus";                                                

            String sqlTables = " FROM ARTRANSACTION A " +
                    "    left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID  " +
                    "    left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID " +
                    " LEFT OUTER JOIN \n" +
                    "         (SELECT DELTO.CUSTOMER_ID CUST_ID, DELTO.CUSTOMERNUMBER, DELTO.SEARCHNAME, \n" +
                    "                 DELTO.CHAIN_ID, CH.CODE CHCODE, CH.NAME CHNAME,\n" +
                    "                 MAC.CUSTOMER_ID MACCUSTID, MAC.CUSTOMERNUMBER MACCUSTNR, MAC.NAME MACCUSTNAME, MAC.SEARCHNAME MACSEARCHNAME,\n" +
                    "                 COMMONCUST.CUSTOMER_ID COMMONCUSTID, COMMONCUST.CUSTOMERNUMBER COMMONCUSTNR, COMMONCUST.NAME COMMONCUSTNAME,\n" +
                    "                 COMMONCUST.SEARCHNAME COMMONSEARCHNAME\n" +
                    "          FROM CUSTOMER DELTO \n" +
                    "               LEFT OUTER JOIN CUSTOMeR MAC ON DELTO.MASTERACCOUNT_ID = MAC.CUSTOMER_ID\n" +
                    "               LEFT OUTER JOIN CHAIN CH ON DELTO.CHAIN_ID = CH.CHAIN_ID\n" +
                    "               LEFT OUTER JOIN CUSTOMER COMMONCUST ON COMMONCUST.CUSTOMER_ID = DELTO.COMMONCUSTOMER_ID\n" +
                    "         ) VDELTOCUST\n" +
                    "    ON A.DELTOCUSTOMER_LINK_ID = VDELTOCUST.CUST_ID " +

                    "    left outer join ((INVOICEHEADER H " +
                    "                             left outer join CUSTOMERCLUSTER CC on H.CLUSTER_ID = CC.CLUSTER_ID " +
                    "                             left outer join (INVOICEHEADERCLIENT ihc  " +
                    "                                  left outer join CLIENTBILLINGINFO cbi on ihc.client_link_id = cbi.client_id) " +
                    "                             on H.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID))  " +
                    "    on A.INVOICEHEADER_ID = H.INVOICEHEADER_ID  " +

                    "    left outer join CUSTOMER C1 on A.BILLTOCUSTOMER_LINK_ID = C1.CUSTOMER_ID  " +
                    "    LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID, IEX.Paymentdiscount, IEX.Discountdays, IEX.PAYBYCUSTOMER_LINK_ID " +
                    "    FROM INVOICEHEADEREXTRAINFO IEX) IHEXTR " +
                    "    ON IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID " +
                    "           LEFT   OUTER JOIN \n" +
                    "                      (SELECT PB.CUSTOMER_ID, \n" +
                    "                       PB.CUSTOMERNUMBER,  \n" +
                    "                       PB.NAME,    \n  " +
                    "                       PB.SEARCHNAME  \n" +
                    "                 FROM   CUSTOMER PB) VPAYBY ON IHEXTR.PAYBYCUSTOMER_LINK_ID = VPAYBY.CUSTOMER_ID \n" +

                    ", ARTRANSACTIONTYPE C " +
                    " " +
                    ", CUSTOMER_LINK CL1, CURRENCY " +
                    ", BUSINESSUNIT PROCBU, BUSINESSUNIT INVBU, PLANT " +
                    (billToOrPayByCust_ID > -1?" ,CUSTOMERBILLINGINFO CustBI ":" ");

            String sqlWhereCond = " WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID AND " +
                        (useDellToCustomer ? "COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID)" : "A.BILLTOCUSTOMER_LINK_ID") + " = CL1.CUSTOMER_LINK_ID AND " +
                        "A.CURRENCY_ID = CURRENCY.CURRENCY_ID " +
                        " AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID" +
                        " AND PROCBU.Plant_Id = PLANT.Plant_Id \n"+
                        " AND A.BUSINESSUNIT_ID = INVBU.BUSINESSUNIT_ID " +
                        (!allBu && businessUnitId != -1?" AND A.BUSINESSUNIT_ID =  ? ":" ") +
                        (billToOrPayByCust_ID > -1?" AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id\n"+
                                " AND (CL1.CUSTOMER_ID = ? or ( A.Invoiceheader_Id is not null and VPAYBY.Customer_Id = ?  ) " +
                                "or ( A.Invoiceheader_Id is null and CustBI.Paybycustomer_Link_Id = ?  ) ) "  : " ");

            sqlStatement = sqlColumns + sqlTables + sqlWhereCond;

            // Special handling of cluster-Search, because cluster could be in two places
            String clusterWhere = "";
            SelectionCriteria.ConditionObject co = sc.getConditionForField("cluster");
            if(co != null) {
                sqlStatement = "SELECT "+" A.ARTRANSACTION_ID, " +
                                "A.BUSINESSUNIT_ID, " +
                                "A.BILLTOCUSTOMER_LINK_ID, " +
                                "A.DELTOCUSTOMER_LINK_ID, " +
                                "A.ARTRANSACTIONDATE, " +
                                "A.DEBITCREDIT, " +
                                "A.ARTRANSACTIONTYPE_ID, " +
                                "A.CURRENCY_ID, " +
                                "A.AMOUNT, " +
                                "A.ROUTE_ID, " +
                                "A.PAYMENTTYPE, " +
                                "A.REMITIDENTIFICATION, " +
                                "A.INVOICENUMBER, " +
                                "null, " +
                                "A.REMARK, " +
                                "null, " +
                                "A.REMITBATCH_ID, " +
                                "null, " +
                                "A.INVOICEHEADER_ID, " +
                                "A.SYSTEMUSER_ID, " +
                                "A.TIMESTAMP, " +
                                " null, " +
                                getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID",
                                                        "ARTRANSACTIONTYPE", " ? ") +" DESCR," +
                                " CL2.CUSTOMERNUMBER,CL2.NAME,CURRENCY.CODE,CURRENCY.INVOICEAMOUNTDECIMALS,ROUTE.ROUTENUMBER, " +
                                " CL1.CUSTOMERNUMBER,CL1.NAME, A.EXPORTSTATUS, A.ARBALANCE_ID, A.PARENTARTRANSACTION_ID " +
                                ", A.COMMISSIONCALCULATED, " +
                                "A.INVOICEHEADER_ID, " +
                                "  (case when CC.CLUSTER_ID is null then C2.CLUSTER_ID else CC.CLUSTER_ID end), " +
                                "  (case when CC.CLUSTER_ID is null then C2.CODE else CC.CODE end), " +
                                " A.PROCESSBUSINESSUNIT_ID, " +
                                " A.CLIENT_LINK_ID  " +
                                " , IHC.CLIENT_LINK_ID, IHC.CLIENTNUMBER, IHC.NAME, IHC.ROOMNUMBER, IHC.SENDINVOICETO, IHC.CLIENTTYPE, cbi.debtornumber " +
                                ", H.TOTALAMOUNTEXCLVAT, H.PREBILLAMOUNT" + "\n"+
                                ", VDELTOCUST.MACCUSTID, VDELTOCUST.MACCUSTNR, VDELTOCUST.MACCUSTNAME " + "\n"+
                                ", INVBU.CODE, INVBU.DESCRIPTION" + "\n"+
                                ", A.PROCESSBUSINESSUNIT_ID, PROCBU.CODE, PROCBU.DESCRIPTION" + "\n"+
                                ", VDELTOCUST.CHAIN_ID, VDELTOCUST.CHCODE, VDELTOCUST.CHNAME" + "\n"+
                                ", VDELTOCUST.COMMONCUSTID, VDELTOCUST.COMMONCUSTNR, VDELTOCUST.COMMONCUSTNAME" + "\n"+
                                ", VPAYBY.CUSTOMER_ID, VPAYBY.CUSTOMERNUMBER, VPAYBY.NAME " +
                                ", IHEXTR.PAYMENTDISCOUNT, IHEXTR.DISCOUNTDAYS, A.GLEXPORT_ID " +
                                ", H.PAYTHISAMOUNT, H.INVOICEDATE, H.NETPAYMENTDAYS " +
                                ",(  SELECT IHE.PAYMENTTERMSDUEDATE  FROM INVOICEHEADEREXTRAINFO IHE WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ) " +
                                ", PLANT.Code, PLANT.Name " +
                                " , C.TYPENUMBER "+
                                (isCashApplication?", (case    when (select MIN(s.statementline_id)            from statementline s           where s.artransaction_id = a.artransaction_id) > 0 then     (select MIN(s.statementline_id)        from statementline s, invoiceheaderextrainfo ihei       where s.artransaction_id = a.artransaction_id         and ihei.invoiceheader_id = a.invoiceheader_id         and getdatediff(?, (select min(i.invoicedate)                            from invoiceheader i                           where i.invoiceheader_id = s.invoiceheader_id)) <= ihei.discountdays)    else     -1  end) ":"") +
                                " , A.originaltransaction_id "+
                                " , (select max(ca.applydate)\n"+
                                "       from cashapplication ca\n"+
                                "       where ca.creditartransaction_id=a.artransaction_id\n"+
                                "       and ca.unapplied_yn='N') lastApplyDate "+
                                "  , A.ISOPEN_YN "+
                                "  , A.TOTALAPPLIEDAMOUNT " +
                                "  , CASE\n" +
                                "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n" +
                                "                     FROM CREDITCARDTRANSACTION CCT \n" +
                                "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n" +
                                "                      AND CCT.STATUS IN (0, \n" +
                                "                                         1, 3)) > 0 THEN \n" +
                                "              'Y' \n" +
                                "             ELSE \n" +
                                "              'N' \n" +
                                "       END existcreditcardtransaction,  \n" +
                                "        (SELECT CCT.STATUS\n" +
                                "         FROM CREDITCARDTRANSACTION CCT\n" +
                                "         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus" +
                                " FROM ARTRANSACTION A " +
                                "    left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID  " +
                                "    left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID " +
                                " LEFT OUTER JOIN \n" +
                                "         (SELECT DELTO.CUSTOMER_ID CUST_ID, DELTO.CUSTOMERNUMBER, DELTO.SEARCHNAME, \n" +
                                "                 DELTO.CHAIN_ID, CH.CODE CHCODE, CH.NAME CHNAME,\n" +
                                "                 MAC.CUSTOMER_ID MACCUSTID, MAC.CUSTOMERNUMBER MACCUSTNR, MAC.NAME MACCUSTNAME, MAC.SEARCHNAME MACSEARCHNAME,\n" +
                                "                 COMMONCUST.CUSTOMER_ID COMMONCUSTID, COMMONCUST.CUSTOMERNUMBER COMMONCUSTNR, COMMONCUST.NAME COMMONCUSTNAME,\n" +
                                "                 COMMONCUST.SEARCHNAME COMMONSEARCHNAME\n" +
                                "          FROM CUSTOMER DELTO \n" +
                                "               LEFT OUTER JOIN CUSTOMeR MAC ON DELTO.MASTERACCOUNT_ID = MAC.CUSTOMER_ID\n" +
                                "               LEFT OUTER JOIN CHAIN CH ON DELTO.CHAIN_ID = CH.CHAIN_ID\n" +
                                "               LEFT OUTER JOIN CUSTOMER COMMONCUST ON COMMONCUST.CUSTOMER_ID = DELTO.COMMONCUSTOMER_ID\n" +
                                "         ) VDELTOCUST\n" +
                                "    ON A.DELTOCUSTOMER_LINK_ID = VDELTOCUST.CUST_ID " +
                                "    left outer join ((INVOICEHEADER H " +
                                "                             left outer join CUSTOMERCLUSTER CC on H.CLUSTER_ID = CC.CLUSTER_ID " +
                                "                             left outer join (INVOICEHEADERCLIENT ihc  " +
                                "                                  left outer join CLIENTBILLINGINFO cbi on ihc.client_link_id = cbi.client_id) " +
                                "                             on H.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID))  " +
                                "    on A.INVOICEHEADER_ID = H.INVOICEHEADER_ID  " +
                                "    left outer join CUSTOMER C1 on A.BILLTOCUSTOMER_LINK_ID = C1.CUSTOMER_ID  " +
                                "    left outer join (select CUSTOMERCLUSTER.CLUSTER_ID, CUSTOMERCLUSTER.CODE, CUSTOMERSPERCLUSTER.CUSTOMER_ID, CUSTOMERCLUSTER.INVOICEFREQUENCY_ID\n" +
                                "                     from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n" +
                                "                     where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID ) C2  on C2.CUSTOMER_ID = C1.CUSTOMER_ID " +
                                "    LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID, IEX.Paymentdiscount, IEX.Discountdays, IEX.PAYBYCUSTOMER_LINK_ID " +
                                "    FROM INVOICEHEADEREXTRAINFO IEX) IHEXTR " +
                                "    ON IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID " +
                                "           LEFT   OUTER JOIN \n" +
                                "                      (SELECT PB.CUSTOMER_ID, \n" +
                                "                       PB.CUSTOMERNUMBER,  \n" +
                                "                       PB.NAME,    \n  " +
                                "                       PB.SEARCHNAME  \n" +
                                "                 FROM   CUSTOMER PB) VPAYBY ON IHEXTR.PAYBYCUSTOMER_LINK_ID = VPAYBY.CUSTOMER_ID \n" +
                                ", ARTRANSACTIONTYPE C " +
                                ", CUSTOMER_LINK CL1, CURRENCY " +
                                ", BUSINESSUNIT PROCBU, BUSINESSUNIT INVBU, PLANT " +
                                "WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID AND " +
                                (useDellToCustomer ? "COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID)" : "A.BILLTOCUSTOMER_LINK_ID") + " = CL1.CUSTOMER_LINK_ID AND " +
                                "A.CURRENCY_ID = CURRENCY.CURRENCY_ID " +
                                " AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID \n" +
                                " AND PROCBU.Plant_Id = PLANT.Plant_Id \n" +
                                " AND A.BUSINESSUNIT_ID = INVBU.BUSINESSUNIT_ID \n" +
                                " AND C2.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID " +
                                (!allBu && businessUnitId != -1?" AND A.BUSINESSUNIT_ID =  ?":"") +
                                ""+
                                 "";

                // quotes in the search value are doubled because it is placed inside an SQL literal
                String clusterValue = co.value.toString().replace("'", "''");
                clusterWhere = " AND ( " + getOneWhereClause( "cluster", "CC.CODE", co.relOperator, "'" + (co.relOperator == 12 ? "%" : "") + clusterValue +(co.relOperator == 11 ? "%" : "") + (co.relOperator == 12 ? "%" : "") + "'");

                // depending on the relation-Operator we need to treat it as or (if its an equal-operation) or as and
                if(co.relOperator == 13 || co.relOperator == 14) {
                    clusterWhere += " AND ";
                 }
                else {
                    clusterWhere += " OR ";
                }

                // now add the condition for the customer's own cluster
                clusterWhere += getOneWhereClause( "ARTRANSACTION.CLUSTER", "C2.CODE", co.relOperator, "'" + (co.relOperator == 12 ? "%" : "") + clusterValue +(co.relOperator == 11 ? "%" : "") + (co.relOperator == 12 ? "%" : "") + "'")+" ) ";

                sc.removeCondition(co);
                sqlStatement = sqlStatement + clusterWhere;
            }

            if (sc != null && sc.getField(0).equals("open")) {
                sqlStatement = sqlStatement + " and A.isopen_yn = 'Y' ";
                sc.removeCondition("open", 1,"null", 9);
            }

            if (sc != null && sc.getField(0).equals("unapplied")) {
                unapplied = true;
                sc.removeCondition("unapplied", 1,"null", 9);
            }

            if (sc != null && sc.getField(0).equals("closed")) {
                sqlStatement = sqlStatement + " and A.isopen_yn = 'N' ";
                sc.removeCondition("closed", 1,"null", 9);
            }
            if (sc != null && sc.getField(0).equals("remit_null")) {
                sqlStatement = sqlStatement + " and nvl(A.REMITIDENTIFICATION, ' ') = ' ' ";
                sc.removeCondition("remit_null", 1,"null", 9);
            }

            if (sc != null && sc.getConditionForField("not_child_consolid") != null) {
                sqlStatement = sqlStatement + " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
                sc.removeCondition("not_child_consolid", 1,"null", 9);
            }

            co = sc.getConditionForField("extendedInvoiceType");
            if (sc != null && co != null) {
                if (((Integer)co.value).intValue() == 2) {
                    sqlStatement = sqlStatement + " and H.NEXTPERIODSTARTDATE IS NOT NULL ";
                }
                if (((Integer)co.value).intValue() == 1) {
                    sqlStatement = sqlStatement + " and nvl(H.NEXTPERIODSTARTDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
                }
                sc.removeCondition(co);
            }

            // restrict to refundable transactions
            if (sc != null && sc.getConditionForField("refundTransaction") != null) {
                sqlStatement = sqlStatement + " and ( (C.TYPENUMBER = 5 AND A.DEBITCREDIT = 'C') " +
                        "OR (A.DEBITCREDIT = 'D' and C.USAGE in (2, 3)) ) ";
                sc.removeCondition("refundTransaction", 1,"null", 9);
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");

            stmt = con.prepareStatement(sqlStatement);
            // Binding variables
            int index = 1;
            stmt.setString ( index++, String.valueOf(getSession().getCurrentLanguage().getID()) );
            if(isCashApplication) {
                //date of today for qyery InvoiceInEarlyPaymentTerm
                stmt.setDate( index++, new java.sql.Date(System.currentTimeMillis()) );
            }
            // Businessunit
            if (!allBu && businessUnitId != -1) {
                stmt.setLong(index++, businessUnitId );
            }
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(index++, billToOrPayByCust_ID ); // - customer
                stmt.setLong(index++, billToOrPayByCust_ID ); // - payby customer from invoiceheader
                stmt.setLong(index++, billToOrPayByCust_ID ); // - payby customer from customerbillinginfo
            }
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            // execute the query and receive the result set
            rs = stmt.executeQuery();

            result = new ABSArrayList(ExceptionHandlerServer.getErrorLog(), rs.getFetchSize());
            long arTransactionId;
            ARTransaction artransaction;
            while (rs.next()) {
                    arTransactionId = rs.getLong(1);
                    artransaction = new ARTransaction(arTransactionId,null);
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(2)) );
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(3)));
                    arTransactionId = rs.getLong(4);
                    if (rs.wasNull()) artransaction.setDelToCustomerLink (null);
                    else artransaction.setDelToCustomerLink(new CustomerLink(arTransactionId, -1));

                    artransaction.setArtransactionDate(rs.getDate(5));
                    artransaction.setDebitCredit(rs.getString(6));
                    artransaction.setARTransactionType(
                                        new ARTransactionType(rs.getLong(7)) );
                    artransaction.setCurrency(new Currency(rs.getLong(8), false));
                    artransaction.setAmount(rs.getDouble(9));
                    arTransactionId = rs.getLong(10);
                    if (rs.wasNull()) artransaction.setRoute (null);
                    else artransaction.setRoute(new Route(arTransactionId, false));
                    artransaction.setPaymenttype(rs.getInt(11));
                    artransaction.setRemitIdentification(rs.getString(12));
                    artransaction.setInvoiceNumber (rs.getLong(13));
                    artransaction.setRemark(rs.getString(15));
                    arTransactionId = rs.getLong(17);
                    if (rs.wasNull()) artransaction.setRemitBatch (null);
                    else artransaction.setRemitBatch(new RemitBatch(arTransactionId, false));
                    arTransactionId = rs.getLong(19);
                    if (rs.wasNull()) artransaction.setInvoiceHeader (null);
                    else artransaction.setInvoiceHeader(new InvoiceHeader(arTransactionId, false));
                    artransaction.setSystemUserID(rs.getLong(20));
                    artransaction.setTimestamp(rs.getTimestamp(21));
                    // descriptions
                    ArrayList allDescriptions = new ArrayList();
                    allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(23)) );
                    artransaction.getARTransactionType().setAllDescriptions(allDescriptions);


                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(24));
                        artransaction.getDelToCustomerLink().setName(rs.getString(25));
                    }
                    artransaction.getCurrency().setCode(rs.getString(26));
                    artransaction.getCurrency().setInvoiceAmountDecimals (rs.getInt(27));
                    if (artransaction.getRoute() != null)
                        artransaction.getRoute().setRouteNumber(rs.getInt(28));
                    artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(29));
                    artransaction.getBillToCustomerLinK().setName(rs.getString(30));
                    artransaction.setExportStatus(rs.getInt(31));
                    arTransactionId = rs.getLong(32);
                    if (rs.wasNull()) artransaction.setARBalance (null);
                    else artransaction.setARBalance(new ARBalance(arTransactionId, false));
                    arTransactionId = rs.getLong(33);
                    if (rs.wasNull()) artransaction.setParentARTransaction (null);
                    else artransaction.setParentARTransaction(new ARTransaction(arTransactionId, null));
                    artransaction.setCommissionCalculated("Y".equals(rs.getString(34)));

                    arTransactionId = rs.getLong(35);
                    if (!rs.wasNull()) {
                        InvoiceHeader h = new InvoiceHeader(arTransactionId, false);
                        arTransactionId = rs.getLong(36);
                        if(!rs.wasNull()) {
                            Cluster c = new Cluster(arTransactionId);
                            c.setCode(rs.getString(37));
                            h.setCluster(c);
                        }
                        artransaction.setInvoiceHeader(h);
                    } else {
                       artransaction.setInvoiceHeader(null);
                    }
                    artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(38)));
                    arTransactionId = rs.getLong(39);
                    if (rs.wasNull()) artransaction.setClientLink (null);
                    else artransaction.setClientLink(new ClientLink(arTransactionId, false));

                    if (artransaction.getInvoiceHeader() != null) {
                        arTransactionId = rs.getLong(40);
                        if (rs.wasNull()) artransaction.getInvoiceHeader().setInvoiceHeaderClient(null);
                        else {
                            artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID(), false));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(arTransactionId, false));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(41));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(42));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setRoomNumber(rs.getString(43));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(44));
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(45));
                            arTransactionId = rs.getLong(46);
                            if (rs.wasNull()) artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setBillingInfo (null);
                            else {
                                artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setBillingInfo(new ClientBillingInfo());
                                artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getBillingInfo().setDebtorNr(arTransactionId);
                            }
                        }
                    }
                    int idx=47;
                    // totalAmountExclVAT
                    if (artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setTotalAmountExclVAT(rs.getDouble(idx++));
                        artransaction.getInvoiceHeader().setPreBilledAmount(rs.getDouble(idx++));
                    } else { idx++; idx++; }
                    // delToMasterAccount
                    artransaction.setARTransactionExtendedInfo(new ARTransactionExtendedInfo(-1, false));
                    arTransactionId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getARTransactionExtendedInfo().setDelToMasterAccountNumber(rs.getLong(idx++));
                        artransaction.getARTransactionExtendedInfo().setDelToMasterAccountName(rs.getString(idx++));
                    } else { idx++; idx++; }
                    // businessUnit
                    if (artransaction.getBusinessUnit() == null) artransaction.setBusinessUnit(new BusinessUnit(-1, ""));
                    artransaction.getBusinessUnit().setCode(rs.getString(idx++));
                    artransaction.getBusinessUnit().setDescription(rs.getString(idx++));
                    // processBusinessUnit
                    artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++), ""));
                    artransaction.getProcessBusinessUnit().setCode(rs.getString(idx++));
                    artransaction.getProcessBusinessUnit().setDescription(rs.getString(idx++));
                    // delToChain
                    arTransactionId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getARTransactionExtendedInfo().setDelToChainCode(rs.getString(idx++));
                        artransaction.getARTransactionExtendedInfo().setDelToChainName(rs.getString(idx++));
                    } else { idx++; idx++; }
                    // commonCustomer
                    arTransactionId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getARTransactionExtendedInfo().setDelToCommonCustomerNumber(rs.getLong(idx++));
                        artransaction.getARTransactionExtendedInfo().setDelToCommonCustomerName(rs.getString(idx++));
                    } else { idx++; idx++; }
                    // payByCustomer
                    if (artransaction.getInvoiceHeader() != null) {
                        arTransactionId = rs.getLong(idx++);
                        if (!rs.wasNull()) {
                            artransaction.getInvoiceHeader().setPayByCustomer(new Customer(arTransactionId, 0));
                            artransaction.getInvoiceHeader().getPayByCustomer().setNumber(rs.getLong(idx++));
                            artransaction.getInvoiceHeader().getPayByCustomer().setName(rs.getString(idx++));
                        } else { idx++; idx++; }
                    } else { idx++; idx++; idx++; }
                    // discount:
                    if (artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));
                        artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
                    } else { idx++; idx++; }
                    arTransactionId = rs.getLong(idx++);
                    if (rs.wasNull()) artransaction.setGlexport(null);
                    else artransaction.setGlexport(new GLExport(arTransactionId));
                    double paythisamount = rs.getDouble(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setPayThisAmount(paythisamount);
                    }
                    //InvoiceDate
                    Date invoiceDate = rs.getDate(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setInvoiceDate(invoiceDate);
                    }
                    //NetPaymentDays
                    int netPaymentDays = rs.getInt(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setNetPaymentDays(netPaymentDays);
                    }
                    // payment terms due date
                    Date dueDate = rs.getDate(idx++);
                    if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                        artransaction.getInvoiceHeader().setPaymentTermsDueDate(dueDate);
                    }
                    artransaction.getProcessBusinessUnit().setPlant(new Plant());
                    artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                    artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));
                    artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
                    if (isCashApplication) {
                        long statementlineID = rs.getLong(idx++);
                        artransaction.setInvoiceInEarlyPaymentTerm((statementlineID==-1)?true:false);
                    }
                    artransaction.setOriginalArtransaction(rs.getLong(idx++));
                    artransaction.setLastApplyDate(rs.getDate(idx++));
                    artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
                    artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                    artransaction.setExistcreditcardtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                    artransaction.setCreditCardTransactionStatus(rs.getInt(idx++));
                    try {
                        lockAndGetUpdateInfo(trans, artransaction);
                    }
                    catch(ServerArchipelException e) {
                        // no db-lock recvd ...
                    }

                    if (tableRowHelper != null) {
                        result.add(tableRowHelper.mapObjectToRow(artransaction));
                        artransaction = null;
                    } else if (unapplied) {
                        if (artransaction.isIsOpen_YN()) {
                            result.add(artransaction);
                        }
                    } else {
                        result.add(artransaction);
                    }
            }

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                if (rs != null) rs.close ();
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }

    @Override
    public void setLockAndGetUpdateInfo(final boolean notNull) {
        // A false argument clears the locking query. Otherwise Oracle locks the row with FOR
        // UPDATE and SQL Server holds a row lock through the transaction with HOLDLOCK and
        // ROWLOCK.
        if (!notNull) {
            LOCK_AND_GET_UPD_INFO = null;
        } else if (this.isOracleServer()) {
            LOCK_AND_GET_UPD_INFO =
                    "select systemuser_id, timestamp from artransaction where artransaction_id  = ? "
                            + "for update ";
        } else {
            LOCK_AND_GET_UPD_INFO =
                    "select systemuser_id, timestamp from artransaction "
                            + "with (updlock,holdlock,rowlock) where artransaction_id = ? ";
        }
    }

    @Override
    public void loadInfo(final Connection conn, final PreparedStatement stmt, final ARTransaction po)
            throws Exception {

        ResultSet rs = null;
        try {
            final ARTransaction artransaction = po;
            stmt.setLong(1, artransaction.getID());
            rs =  stmt.executeQuery();

            if(!rs.next()) {
                // A missing row is raised as an SQLException carrying NO_DATA_FOUND, so callers
                // see it the same way as a failed update.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Columns are read by position, so this sequence must match the select list column for
            // column. Adding or moving a column shifts every later read.
            int idx = 1;

            artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
            artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
            // getLong returns 0 for SQL NULL, so wasNull is checked right after each read to keep
            // an empty link as null rather than an object with ID 0.
            long delToCustomerLinkId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setDelToCustomerLink(null);
            } else {
                artransaction.setDelToCustomerLink(new CustomerLink(delToCustomerLinkId));
            }
            artransaction.setArtransactionDate(rs.getDate(idx++));
            artransaction.setDebitCredit(rs.getString(idx++));
            artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
            artransaction.setCurrency(new Currency(rs.getLong(idx++)));
            artransaction.setAmount(rs.getDouble(idx++));
            long routeId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setRoute(null);
            } else {
                artransaction.setRoute(new Route(routeId));
            }
            artransaction.setPaymenttype(rs.getInt(idx++));
            artransaction.setRemitIdentification(rs.getString(idx++));
            artransaction.setInvoiceNumber(rs.getLong(idx++));
            artransaction.setRemark(rs.getString(idx++));
            long remitBatchId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setRemitBatch(null);
            } else {
                artransaction.setRemitBatch(new RemitBatch(remitBatchId));
            }
            long invoiceHeaderId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setInvoiceHeader(null);
            } else {
                artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
            }
            artransaction.setSystemUserID(rs.getLong(idx++));
            artransaction.setTimestamp(rs.getTimestamp(idx++));
            artransaction.setExportStatus(rs.getInt(idx++));
            long arBalanceId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setARBalance(null);
            } else {
                artransaction.setARBalance(new ARBalance(arBalanceId));
            }
            long parentArTransactionId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setParentARTransaction(null);
            } else {
                artransaction.setParentARTransaction(new ARTransaction(parentArTransactionId));
                // Child amounts are only summed when a parent exists. This issues a further query
                // on the same connection while the result set is still open.
                artransaction.setAmountChildRecords(getAmountChildRecords(conn, artransaction.getID()));
            }

            // Only an exact "Y" counts here, while the open flag below accepts either case.
            artransaction.setCommissionCalculated("Y".equals(rs.getString(idx++)));
            artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
            long clientLinkId = rs.getLong(idx++);
            if(rs.wasNull()){
                artransaction.setClientLink(null);
            }else{
                artransaction.setClientLink(new ClientLink(clientLinkId));
            }

            long glExportId = rs.getLong(idx++);
            if(rs.wasNull()){
                artransaction.setGlexport(null);
            }else{
                artransaction.setGlexport(new GLExport(glExportId));
            }
            artransaction.setOriginalArtransaction(rs.getLong(idx++));
            artransaction.setOrigin(rs.getInt(idx++));
            artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
            artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));


        } finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
        }
    }

    @Override
    public void loadDetails(final Transaction trans, final ARTransaction po)
            throws ServerArchipelException {
        final ARTransaction artransaction = po;
        // The currency, customer links and transaction type were created in loadInfo holding only
        // an ID, and are filled in here.
        pdCurrency.loadInfo(trans, artransaction.getCurrency());

        Customer customer =
                pdCustomer.getCustomerMinimalInfo(trans,artransaction.getBillToCustomerLinK().getID());
        artransaction.getBillToCustomerLinK().setCustomerNumber(customer.getNumber());
        artransaction.getBillToCustomerLinK().setName(customer.getName());
        if(artransaction.getDelToCustomerLink()!=null) {
            // When both links point to the same customer, the customer already fetched is reused
            // instead of being queried a second time.
            if(artransaction.getBillToCustomerLinK().getID()!=artransaction.getDelToCustomerLink().getID()) {
                customer =
                        pdCustomer.getCustomerMinimalInfo(trans, artransaction.getDelToCustomerLink().getID());
            }
            artransaction.getDelToCustomerLink().setCustomerNumber(customer.getNumber());
            artransaction.getDelToCustomerLink().setName(customer.getName());
        }

        if(artransaction.getClientLink()!=null){
            loadAdditionalPwbMinimalInfo(trans, artransaction);
        }
        pdARTransactionType.loadInfo(trans, artransaction.getARTransactionType());
        // Details are replaced by a fresh load for this transaction ID on every call.
        artransaction.setAllARTransactionDetails(pdARTransactionDetail.loadAll(trans,artransaction.getID()));


    }

    public long createOrStore(final Connection conn, final PreparedStatement stmt,
                              final PersistentObject po, final long sysUserID,
                              final boolean createOperation)
            throws Exception {
        long id = 0;
        final ARTransaction artransaction = (ARTransaction) po;
        int idx = 1;
        if(createOperation) {
            id = getTableNextID(conn,"ARTRANSACTION");
            // The new ID is bound as the first parameter on create, while store binds the ID last
            // for the WHERE clause. Every bind in between must keep the statement's column order
            // in both cases.
            stmt.setLong(idx++,id);
            po.setID(id);
        }
        stmt.setLong(idx++,artransaction.getBusinessUnit().getID());
        stmt.setLong(idx++,artransaction.getBillToCustomerLinK().getID());
        if(artransaction.getDelToCustomerLink() != null) {
            stmt.setLong(idx++,artransaction.getDelToCustomerLink().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        stmt.setDate(idx++,artransaction.getArtransactionDate());
        stmt.setString(idx++,artransaction.getDebitCredit());
        stmt.setLong(idx++,artransaction.getARTransactionType().getID());
        stmt.setLong(idx++, artransaction.getCurrency().getID());
        stmt.setDouble(idx++,artransaction.getAmount());
        if(artransaction.getRoute() != null) {
            stmt.setLong(idx++,artransaction.getRoute().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        stmt.setInt(idx++,artransaction.getPaymenttype());
        stmt.setString(idx++,artransaction.getRemitIdentification());
        stmt.setLong(idx++,artransaction.getInvoiceNumber());
        stmt.setString(idx++,artransaction.getRemark());
        if(artransaction.getRemitBatch() != null) {
            stmt.setLong(idx++,artransaction.getRemitBatch().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        if(artransaction.getInvoiceHeader() != null) {
            stmt.setLong(idx++,artransaction.getInvoiceHeader().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        stmt.setLong(idx++,sysUserID);
        // The timestamp is always the server's current time, not whatever value the object holds.
        stmt.setTimestamp(idx++,new Timestamp(System.currentTimeMillis()));
        // The export status is an int, widened to a long for binding.
        stmt.setLong(idx++,artransaction.getExportStatus());

        if(artransaction.getARBalance()==null){
            stmt.setNull(idx++,Types.NUMERIC);
        }else{
            stmt.setLong(idx++,artransaction.getARBalance().getID());
        }
        if(artransaction.getParentARTransaction()==null) {
            stmt.setNull(idx++,Types.NUMERIC);
        }else{
            stmt.setLong(idx++,artransaction.getParentARTransaction().getID());
        }

        stmt.setString(idx++, artransaction.isCommissionCalculated() ? "Y":"N");
        stmt.setLong(idx++, artransaction.getProcessBusinessUnit().getID());
        if(artransaction.getClientLink() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, artransaction.getClientLink().getID());
        }
        // 0 means no original transaction, -1 means the transaction is its own original
        if(artransaction.getOriginalArtransaction() == 0) {
            stmt.setNull(idx++,Types.NUMERIC);
        } else if (artransaction.getOriginalArtransaction() == -1) {
            // On create this reads the ID assigned a few lines earlier by getTableNextID, so that
            // assignment must stay before this point. Otherwise a new self-original row would
            // store 0 as its own original.
            stmt.setLong(idx++, po.getID());
        } else {
            stmt.setLong(idx++,artransaction.getOriginalArtransaction());
        }
        stmt.setInt(idx++,artransaction.getOrigin());
        stmt.setDouble(idx++,artransaction.getTotalAppliedAmount());
        stmt.setString(idx++,artransaction.isIsOpen_YN()?"Y":"N");

        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touches no row means the record is gone, and this is reported the same
        // way as a failed load. Create relies on the insert itself and returns the new ID, while
        // store always returns 0.
        if(!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(final Connection conn, final PreparedStatement stmt,
                       final ARTransaction po, final long sysUserID) throws Exception {
        return createOrStore(conn, stmt, po, sysUserID,true);
    }

    @Override
    public void  store(final Connection conn, final PreparedStatement stmt,
                       final ARTransaction po, final long sysUserID) throws Exception {
        createOrStore(conn, stmt, po, sysUserID,false);
    }
    @Override
    protected void actionsAfterCreatePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        // Create and store share the same follow-up. Details are written after the header so that
        // the header ID already exists.
        actionsAfterStorePO(trans, obj);
    }

    @Override
    protected void actionsAfterStorePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        ARTransaction artrans = obj;
        pdARTransactionDetail.storeAll(trans,
                artrans.getID(),
                artrans.getAllARTransactionDetails());
    }

    @Override
    protected void actionsBeforeCreatePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        // Create and store both pass false, so the stored-amount check never runs from these two
        // callers.
        actionsBeforeStorePO(trans, obj,false);
    }

    @Override
    protected void actionsBeforeStorePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        actionsBeforeStorePO(trans, obj,false);
    }

    protected void actionsBeforeStorePO(final Transaction trans, final PersistentObject obj, boolean verifyExistingAr)
            throws ServerArchipelException {
        ARTransaction artrans = (ARTransaction) obj;
        try {
            if (verifyExistingAr) {
                ARTransaction storedArtrans = new ARTransaction();
                storedArtrans.setID(obj.getID());
                load(trans, storedArtrans);
                // Only debit records are checked. A changed amount writes the old amount into the
                // remark and logs the exception built here, and saving continues either way.
                if ("D".equals(storedArtrans.getDebitCredit()) && storedArtrans.getAmount() != artrans.getAmount()) {
                    try {
                        String s = "OldAmount:" + storedArtrans.getAmount() + "/D:" + new Date(System.currentTimeMillis());
                        // The remark is cut to at most 29 characters, so a 35-character text keeps
                        // its first 29.
                        artrans.setRemark(s.substring(0, s.length() < 30 ? s.length() : 29));
                        throw new ServerArchipelException("Amount changed for arTransaction id:" + artrans.getID()
                                + "oldAmount:" + storedArtrans.getAmount());
                    } catch (Exception e) {
                        ExceptionHandlerServer.addToLogOnly(e.getMessage() + ABSUtil.formatStackTrace(e));
                    }
                }
            }
        } catch (Exception e) {

        }

        // A missing process business unit defaults to a new object carrying the ID of the
        // transaction's own business unit.
        if(artrans.getProcessBusinessUnit()==null){
            artrans.setProcessBusinessUnitID(new BusinessUnit(artrans.getBusinessUnit().getID()));
        }
    }



    private String getSqlForInvoicesTabFromCustFinDetail(Date date, long businessUnitID, boolean selectOnlyInvoiceTransactions) {

        // PWB transactions are included by default.
        return getSqlForInvoicesTabFromCustFinDetail(date, businessUnitID, selectOnlyInvoiceTransactions, true);
    }

    private String getSqlForInvoicesTabFromCustFinDetail(Date date, long businessUnitID, boolean selectOnlyInvoiceTransactions,
                                                         boolean includePwbTransactions){

        // The ORDER BY refers to select-list positions 1, 21 and 26 of the generated query.
        // Reordering its columns changes the sort.
        return getSqlForInvoicesTabFromCustFinDetail(date, businessUnitID, true,
                selectOnlyInvoiceTransactions, includePwbTransactions) + " order by 1, 21, 26 ";
    }
  /**
   * Builds a UNION of two selects over debit AR transactions: those billed to the customer and
   * those whose invoice header extra info names the customer as payer. Placeholders, in order, are
   * the date (only when non-null), the customer link id and the business unit id (only when not
   * -1), and that sequence occurs once per half, so the caller binds it twice.
   */
  private String getSqlForInvoicesTabFromCustFinDetail(java.sql.Date date,
                                                       long businessUnitID, boolean withInvoiceHeaderExtraInfo,
                                                       boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions)
  {
    // debit transactions billed to the customer
    String sqlStatement =
            "select a.invoicenumber, a.totalappliedamount, a.amount, a.artransaction_id, " +
                    "a.businessunit_id, a.billtocustomer_link_id,  a.deltocustomer_link_id, a.artransactiondate, " +
                    "a.debitcredit,  a.artransactiontype_id, a.currency_id,  " +
                    "a.route_id, a.paymenttype, a.remitidentification, " +
                    "null, a.remark, " +
                    "null, a.timestamp, a.systemuser_id, " +
                    "a.remitbatch_id, a.invoiceheader_id, ih.parentinvoiceheader_id, ih.splitupcode, ih.splitupdescription, ih.deltocity, a1.typenumber, "
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, "
                    + "cl.customernumber, cl.name ";
    sqlStatement += ", (select c.invoiceamountdecimals " +
            "from currency c where a.currency_id = c.currency_id) invoiceamountdecimals";
    sqlStatement += ", (select c.debtor_id from customer c where c.customer_id = a.deltocustomer_link_id) newDebtorID, ifq.invoicefrequencynumber ";
    sqlStatement += ", ihe.paymenttermsduedate ";
    // The routeinfo column is the route number, driving day id and description joined by '*'. The
    // discount column sums applied credits of type number 4 and is null when there are none. The
    // unnamed CASE column is 'Y' when at least one applied cash application exists, otherwise 'N'.
    sqlStatement += ",(select r.Routenumber||'*'||r.drivingday_id||'*'||r.description from route r where r.route_id = a.route_id) routeinfo," +
            " (select billTo.Customernumber from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToCustomernumber,\n" +
            " (select billTo.Name from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToName, \n" +
            " (select p.code from  businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
            "                                                            and  processedBU.Plant_Id = p.plant_id) plantCode,\n " +
            " (select p.name from businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
            "                                                            and processedBU.Plant_Id = p.plant_id) plantName \n"

            + "       ,(select sum(ac.amount) \n" +
            "         from cashapplication c, artransaction ac, artransactiontype art \n" +
            "         where art.artransactiontype_id = ac.artransactiontype_id \n" +
            "         and ac.artransaction_id = c.creditartransaction_id\n" +
            "         and  art.typenumber = 4 and art.debitcredit = 'C'\n" +
            "         and c.debitartransaction_id = a.artransaction_id " +
            "         and c.unapplied_yn = 'N' ) discount, " +
            "          a.isopen_yn," +
            " case (select count(ca.cashapplication_id)\n" +
            "              from cashapplication ca\n" +
            "             where ca.debitartransaction_id = a.artransaction_id\n" +
            "               and ca.unapplied_yn = 'N') when 0 then 'N'\n" +
            "               else 'Y' end, " +
            "ih.documenttype ";

    // The invoice header, its extra info and its frequency are inner-joined as a group and then
    // outer-joined. If either of the latter two rows is missing, all ih, ihe and ifq columns come
    // back null, but the transaction is still returned.
    sqlStatement += "from artransaction a  " +
            "   left outer join (route join day on day.day_id = route.drivingday_id) on a.route_id = route.route_id " +
            "   left outer join customer_link cl on a.deltocustomer_link_id = cl.customer_link_id " +
            "   left outer join (invoiceheader ih join invoiceheaderextrainfo ihe on ihe.invoiceheader_id = ih.invoiceheader_id \n" +
            "   join invoicefrequency ifq on ifq.invoicefrequency_id = ih.invoicefrequency_id) on ih.invoiceheader_id = a.invoiceheader_id " +
            ", artransactiontype a1 ";

    // without a date only open transactions are selected
    sqlStatement += " where ";
    // With a date, every debit on or after it is returned, whether open or closed. Without a date,
    // only open transactions are returned, regardless of their date.
    if (date != null)
      sqlStatement += " a.artransactiondate >= ? and  ";
    else
      sqlStatement += " a.isopen_yn = 'Y' and ";
    sqlStatement += "  a.billtocustomer_link_id = ? and";
    // A business unit id of -1 means all units. Both the filter and its placeholder are left out.
    if (businessUnitID != -1)
      sqlStatement += " a.businessunit_id = ? and  ";

    // With selectOnlyInvoiceTransactions, only type number 1 is kept. Otherwise every type except
    // 2 and 4 is kept. Child rows are dropped unless they point to themselves as parent.
    sqlStatement += " a.artransactiontype_id = a1.artransactiontype_id and " +
            " a.debitcredit = 'D' and " +
            (selectOnlyInvoiceTransactions ?
                    " a1.typenumber = 1 and " :
                    " a1.typenumber <> 4 and a1.typenumber <> 2 and ") +
            " (a.parentartransaction_id is null or a.parentartransaction_id = a.artransaction_id)  ";

    // Only transactions that are their own original are kept.
    sqlStatement += " and  a.originaltransaction_id = a.artransaction_id ";
    if (!includePwbTransactions) {
      // Without includePwbTransactions, rows that carry a client link are left out.
      sqlStatement += " and a.client_link_id IS NULL ";
    }

    // Both halves must keep the same number, order and types of columns. UNION, not UNION ALL,
    // collapses a transaction found by both halves into one row only when every column value
    // matches.
    sqlStatement += " union ";

    // debit transactions paid by the customer through the invoice header extra info
    sqlStatement += "select a.invoicenumber, " +
            "a.totalappliedamount, a.amount, " +
            "a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id,  " +
            "a.deltocustomer_link_id, a.artransactiondate, a.debitcredit,  " +
            "a.artransactiontype_id, a.currency_id,  " +
            "a.route_id, a.paymenttype, a.remitidentification, " +
            "null, a.remark, " +
            "null, a.timestamp, a.systemuser_id, " +
            "a.remitbatch_id, a.invoiceheader_id, ih.parentinvoiceheader_id, ih.splitupcode, ih.splitupdescription, ih.deltocity, " +
            "a1.typenumber, "
            + "" + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, "
            + "cl.customernumber, cl.name ";
    sqlStatement += ", (select c.invoiceamountdecimals " +
            "from currency c where a.currency_id = c.currency_id) invoiceamountdecimals ";
    // The frequency number comes from a subselect because ifq is not joined in this half. A
    // missing frequency row gives null for this column only.
    sqlStatement += ", (select c.debtor_id from customer c where c.customer_id = a.deltocustomer_link_id) newDebtorID," +
            " (select ifg.invoicefrequencynumber from invoicefrequency ifg where ifg.invoicefrequency_id = ih.invoicefrequency_id) invoicefrequencynumber ";
    sqlStatement += ", ihe.paymenttermsduedate ";
    sqlStatement += ",(select r.Routenumber||'*'||r.drivingday_id||'*'||r.description from route r where r.route_id = a.route_id) routeinfo," +
            " (select billTo.Customernumber from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToCustomernumber, " +
            " (select billTo.Name from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToName,\n" +
            " (select p.code from  businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
            "                                                            and  processedBU.Plant_Id = p.plant_id) plantCode," +
            " (select p.name from businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
            "                                                            and processedBU.Plant_Id = p.plant_id) plantName \n" +

            "       ,(select sum(ac.amount) \n" +
            "         from cashapplication c, artransaction ac, artransactiontype art \n" +
            "         where art.artransactiontype_id = ac.artransactiontype_id \n" +
            "         and ac.artransaction_id = c.creditartransaction_id\n" +
            "         and  art.typenumber = 4 and art.debitcredit = 'C'\n" +
            "         and c.debitartransaction_id = a.artransaction_id \n" +
            "         and c.unapplied_yn = 'N' ) discount, " +
            "          a.isopen_yn,"
            + " case (select count(ca.cashapplication_id)\n" +
            "              from cashapplication ca\n" +
            "             where ca.debitartransaction_id = a.artransaction_id\n" +
            "               and ca.unapplied_yn = 'N') when 0 then 'N'\n" +
            "               else 'Y' end, "
            + "ih.documenttype ";

    // Here ih and ihe are plain comma joins, so this half only returns transactions that have both
    // an invoice header and an extra-info row.
    sqlStatement += "from artransaction a  " +
            "   left outer join (route join day on day.day_id = route.drivingday_id) on a.route_id = route.route_id " +
            "   left outer join customer_link cl on a.deltocustomer_link_id = cl.customer_link_id, " +
            "   invoiceheader ih, " +
            "   invoiceheaderextrainfo ihe, " +
            "   artransactiontype a1 ";


    sqlStatement += " where ";
    if (date != null)
      sqlStatement += " a.artransactiondate >= ? and  ";
    else
      sqlStatement += " a.isopen_yn = 'Y' and ";
    // This is the second customer placeholder. The same customer link id is bound here as in the
    // first half.
    sqlStatement += " ih.invoiceheader_id = a.invoiceheader_id " +
            " and ihe.invoiceheader_id = ih.invoiceheader_id " +
            " and ihe.paybycustomer_link_id = ? and ";

    if (businessUnitID != -1)
      sqlStatement += " a.businessunit_id = ? and  ";

    sqlStatement += " a.artransactiontype_id = a1.artransactiontype_id and " +
            " a.debitcredit = 'D' and " +
            (selectOnlyInvoiceTransactions ?
                    " a1.typenumber = 1 and " :
                    " a1.typenumber <> 4 and a1.typenumber <> 2 and ") +
            " (a.parentartransaction_id is null or a.parentartransaction_id = a.artransaction_id)  ";

    sqlStatement += " and  a.originaltransaction_id = a.artransaction_id ";
    if (!includePwbTransactions) {
      sqlStatement += " and a.client_link_id IS NULL ";
    }

    // Only the SQL text is returned. Parameter binding and execution are left to the caller.
    return sqlStatement;
  }

  @Override
  public ArrayList getFromDateDebitARTransactions(Transaction trans,
                                                  long customerLinkID,
                                                  java.sql.Date date,
                                                  boolean allBu,
                                                  boolean memoryImprove)
          throws ServerArchipelException
  {
    // For all business units, -1 is passed so the query skips the unit filter. Otherwise the
    // session's current unit restricts it.
    if (allBu)
      return getFromDateDebitARTransactions(trans, customerLinkID, date, -1L, memoryImprove);
    else
      return getFromDateDebitARTransactions(trans,
              customerLinkID, date, getSession().getCurrentBusinessUnit().getID(), memoryImprove);
  }

  public ArrayList getFromDateDebitARTransactions(Transaction trans,
                                                  long customerLinkID,
                                                  java.sql.Date date,
                                                  long businessUnitID
  )
          throws ServerArchipelException {
    // Omitted flags default to false.
    return getFromDateDebitARTransactions(trans, customerLinkID, date, businessUnitID,false, false);
  }

  public ArrayList getFromDateDebitARTransactions(Transaction trans,
                                                  long customerLinkID,
                                                  java.sql.Date date,
                                                  long businessUnitID,
                                                  boolean memoryImprove)
          throws ServerArchipelException {
    return getFromDateDebitARTransactions(trans, customerLinkID, date, businessUnitID,memoryImprove, false);
  }

  public ArrayList getFromDateDebitARTransactions(Transaction trans,
                                                  long customerLinkID,
                                                  java.sql.Date date,
                                                  long businessUnitID,
                                                  boolean memoryImprove,
                                                  boolean selectOnlyInvoiceTransactions)
          throws ServerArchipelException {
    return getFromDateDebitARTransactions(trans, customerLinkID, date, businessUnitID,memoryImprove, selectOnlyInvoiceTransactions, true);
  }

	/**
	 * Gets open debit transactions from the selection date.
	 * With memoryImprove, lightweight DTO objects are used for business units, customers,
	 * routes and invoice headers instead of full business objects.
	 */
	@Override
	public ArrayList getFromDateDebitARTransactions(
		Transaction trans,
		long customerLinkID,
		java.sql.Date date,
		long businessUnitID,
		boolean memoryImprove,
		boolean selectOnlyInvoiceTransactions,
		boolean includePwbTransactions
		) throws ServerArchipelException {
		Connection con = trans.getConnection();
		java.sql.PreparedStatement stmt = null;
		java.sql.PreparedStatement stmtForPaidAmount = null;
		java.sql.ResultSet rs = null;
		java.sql.ResultSet rsForPaidAmount = null;
		ArrayList al = null;

		try{
			// The bindings assume the statement holds two identical groups of placeholders, each
			// ordered date, customer link and then business unit. The business unit placeholder
			// exists only when businessUnitID is not -1, and -1 means all business units.
			String sqlStatement = getSqlForInvoicesTabFromCustFinDetail(date, businessUnitID,
				selectOnlyInvoiceTransactions,
				includePwbTransactions);
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setDate(index++,date);
			stmt.setLong(index++,customerLinkID);
			if (businessUnitID != -1) {
				stmt.setLong(index++, businessUnitID);
			}
			stmt.setDate(index++,date);
			stmt.setLong(index++,customerLinkID);
			if (businessUnitID != -1) {
				stmt.setLong(index++, businessUnitID);
			}
			rs = stmt.executeQuery();

			al = new ABSArrayList<ARTransaction>(ExceptionHandlerServer.getErrorLog());
			long id = -1, invNo = -1, invHeader_id = -1;
			ARTransaction artrans = new ARTransaction(-1);
			while (rs.next()) {
				invNo = rs.getLong(1);

				invHeader_id = rs.getLong(21);
					ARTransaction artransaction = new ARTransaction(-1,null);
					artransaction.setInvoiceNumber(invNo);
					artransaction.setTotalAppliedAmount(rs.getDouble(2));
					artransaction.setAmount(rs.getDouble(3));
					artransaction.setID(rs.getLong(4));
					if (memoryImprove) {
						DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
						artransaction.setBusinessUnit(bu);
					} else {
						artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
					}
					if (memoryImprove) {
						DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
						artransaction.setBillToCustomerLinK(billCustomer);
					} else {
						artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
					}
					id = rs.getLong(7);
					// wasNull must follow the getLong of the same column directly. getLong returns
					// 0 for SQL NULL, so only wasNull tells a missing link apart from id 0.
					if (rs.wasNull()) {
						artransaction.setDelToCustomerLink(null);
					} else if (memoryImprove) {
						DTOCustomer delCustomer = new DTOCustomer(id);
						artransaction.setDelToCustomerLink(delCustomer);
					} else {
						artransaction.setDelToCustomerLink(new CustomerLink(id));
					}
					artransaction.setArtransactionDate(rs.getDate(8));
					artransaction.setDebitCredit(rs.getString(9));
					artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
					artransaction.setCurrency(new Currency(rs.getLong(11)));
					id = rs.getLong(12);
					if (rs.wasNull()) {
						artransaction.setRoute(null);
					} else if (memoryImprove) {
						DTORoute route = new DTORoute(id, 0);
						artransaction.setRoute(route);
					} else {
						artransaction.setRoute(new Route(id));
					}
					artransaction.setPaymenttype(rs.getInt(13));
					artransaction.setRemitIdentification(rs.getString(14));
					artransaction.setRemark(rs.getString(16));
					artransaction.setTimestamp(rs.getTimestamp(18));
					artransaction.setSystemUserID(rs.getLong(19));
					id = rs.getLong(20);
					if (rs.wasNull()) {
						artransaction.setRemitBatch(null);
					} else {
						artransaction.setRemitBatch(new RemitBatch(id));
					}
					id = rs.getLong(21);
					if (rs.wasNull()) {
						artransaction.setInvoiceHeader(null);
					} else if (memoryImprove) {
						DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);
						// id is reused here, so from this point it holds the parent invoice header
						// id from column 22, not the header id.
						id = rs.getLong(22);
						if (rs.wasNull()) {
							// -1 marks an invoice header without a parent.
							invoiceHeader.setParentInvoiceHeaderID(-1);
						} else {
							invoiceHeader.setParentInvoiceHeaderID(id);
						}
						invoiceHeader.setSplitUpCode(rs.getString(23));
						invoiceHeader.setSplitUpDesc(rs.getString(24));
						invoiceHeader.setCityAddress(rs.getString(25));
						artransaction.setInvoiceHeader(invoiceHeader);
					} else {
						artransaction.setInvoiceHeader(new InvoiceHeader(id));
						id = rs.getLong(22);
						if (rs.wasNull()) {
							artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
						} else {
							artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
						}
						artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
						artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));
						artransaction.getInvoiceHeader().setDeliveryAddress(new Address());
						artransaction.getInvoiceHeader().getDeliveryAddress().setCity(rs.getString(25));
					}
					artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));
					ArrayList allDescriptions = new ArrayList();
					allDescriptions.add(new DescriptionObject('U',
						getSession().getCurrentLanguage(),
						rs.getString(27)));
					artransaction.getARTransactionType().setAllDescriptions (allDescriptions);
					if (memoryImprove) {
						if (artransaction.getDTODelToCustomerLink() != null) {
							artransaction.getDTODelToCustomerLink().setNumber(rs.getLong(28));
							artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
						}
					} else {
						if (artransaction.getDelToCustomerLink() != null) {
							artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(28));
							artransaction.getDelToCustomerLink().setName(rs.getString(29));
							// The new debtor id is set only in this branch and only when a
							// delivery customer exists. -999 marks a NULL in column 31.
							id = rs.getLong(31);
							if (rs.wasNull()) {
								artransaction.setNewDebtorID(-999);
							} else {
								artransaction.setNewDebtorID(id);
							}
						}
					}
					int noOfDecimals = rs.getInt(30);
					artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);
					if (memoryImprove) {
						if (artransaction.getDTORoute() != null) {
							// route_number*drivingday_id*routedescription
							String s = rs.getString(34);
							int firstpoz = s.indexOf('*');
							int secondpoz = s.indexOf('*',firstpoz+1);
							artransaction.getDTORoute().setNumber(Integer.parseInt(s.substring(0,firstpoz)));
							artransaction.getDTORoute().setDrivingDay(new DTOCodeDesc(Long.parseLong(s.substring(firstpoz+1,secondpoz)),""));
							artransaction.getDTORoute().setDescription(s.substring(secondpoz+1,s.length()));
						}
					} else {
						if (artransaction.getRoute() != null) {
							// route_number*drivingday_id*routedescription
							String s = rs.getString(34);
							int firstpoz = s.indexOf('*');
							int secondpoz = s.indexOf('*',firstpoz+1);
							artransaction.getRoute().setRouteNumber(Integer.parseInt(s.substring(0,firstpoz)));
							artransaction.getRoute().setDrivingDay(new Day(Long.parseLong(s.substring(firstpoz+1,secondpoz))));
							artransaction.getRoute().setDescription(s.substring(secondpoz+1,s.length()));
						}
					}
					// From column 35 on, columns are read by a running index. The bill-to link was
					// set just above, so the customer number and name take 35 and 36, and plant
					// code, plant name and discount take 37 to 39. If the bill-to getter returned
					// null, every later column would shift by two.
					int idx_paramX=35;
					if (memoryImprove) {
						if (artransaction.getDTOBillToCustomerLinK() != null) {
							artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx_paramX++));
							artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx_paramX++));
						}
					} else {
						if (artransaction.getBillToCustomerLinK() != null) {
							artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx_paramX++));
							artransaction.getBillToCustomerLinK().setName(rs.getString(idx_paramX++));

						}
					}
					// The process business unit is a new object that carries only the plant code
					// and name from this row.
					artransaction.setProcessBusinessUnitID(new BusinessUnit());
					artransaction.getProcessBusinessUnit().setPlant(new Plant());
					artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx_paramX++));
					artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx_paramX++));
					artransaction.setDiscount(rs.getDouble(idx_paramX++));
					artrans = artransaction;
				// Invoice frequency, due date and document type (columns 32, 33 and 42) are filled
				// only when the row has an invoice header.
				if (memoryImprove) {
					if (artrans.getDTOInvoiceHeader() != null) {
						artrans.getDTOInvoiceHeader().setInvoiceFrequency(rs.getInt(32));
						artrans.getDTOInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
						artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
					}
				} else {
					if (artrans.getInvoiceHeader() != null) {
						artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
						artrans.getInvoiceHeader().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(32));
						artrans.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
						artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
					}
				}
				artrans.setDiscount(rs.getDouble(39));
				// Only "Y", in any case, gives true. "N", any other value and NULL give false.
				artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(40)));
				artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(41)));
				al.add(artrans);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the caller gets null when the failure
			// came before the list was created, and otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The result set is closed before its statement.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				} catch(Exception e) {
					ExceptionHandlerServer.handle(e);
				}
		}

		return al;
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(
		Transaction trans,
		long customerLinkID,
		java.sql.Date date,
		boolean allBu,
		boolean memoryImpr
	) throws ServerArchipelException {
		// The current business unit filters the rows only when allBu is false and the session has
		// one. Otherwise -1 selects all business units.
		return getFromDateCreditARTransactions(trans,
			customerLinkID,
			date,
			((getSession().getCurrentBusinessUnit() != null && !allBu)?
				 getSession().getCurrentBusinessUnit().getID(): -1),
				memoryImpr);
	}

	@Override
	public ArrayList getFromDateCreditARTransactions(
		 Transaction trans,
		 long customerLinkID,
		 java.sql.Date date,
		 long businessUnitID
		 ) throws ServerArchipelException{
		// Defaults to full business objects rather than lightweight DTOs.
		return getFromDateCreditARTransactions(trans, customerLinkID, date, businessUnitID, false);
	 }

	 /**
	  * Reads credit transactions of the bill-to customer dated on or after date. Only transactions
	  * that are their own original are included, and only those with type number 5 or a type that
	  * is not predefined. Rows are ordered by transaction id and then by type number descending.
	  */
	 public ArrayList getFromDateCreditARTransactions(
		 Transaction trans,
		 long customerLinkID,
		 java.sql.Date date,
		 long businessUnitID,
		 boolean memoryImpr
		 ) throws ServerArchipelException{
		 Connection con = trans.getConnection();
		 java.sql.PreparedStatement stmt = null;
		 java.sql.PreparedStatement stmtForOpenAmount = null;
		 java.sql.ResultSet rs = null;
		 ArrayList al = null;
		 try {
			 String sqlStatement =
				 "select a.invoicenumber, a.totalappliedamount, a.amount,  a.artransaction_id, " +
				 "a.businessunit_id, a.billtocustomer_link_id,  a.deltocustomer_link_id, a.artransactiondate, " +
				 "a.debitcredit,  a.artransactiontype_id, a.currency_id,  a.route_id, " +
				 "a.paymenttype, a.remitidentification,  null, a.remark,  null, a.timestamp, " +
				 "a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, a1.typenumber, " +
				 getCFsDescriptionSubSelect(
					 "A.ARTRANSACTIONTYPE_ID",
					 "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID()
				 )) + " DESCR " +
				 " ,cc.invoiceamountdecimals, remitbatch.batchnumber \n" +
				 ", a1.predefined, a.isopen_yn " +
				 "from artransaction a " +
				 "   left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id,\n" +
				 " artransactiontype a1, currency cc\n" +
				 " where a.debitcredit = 'C'\n" +
				 "   and a.billtocustomer_link_id = ?\n" +
				 "   and cc.currency_id = a.currency_id\n" +
					 "   and a.artransactiondate >= ?\n" +
				 "   and a.artransactiontype_id = a1.artransactiontype_id\n" +
					 "   and (a1.typenumber = 5 "+
					 " or a1.predefined = 'N') \n" +
					 "   and a.artransaction_id = a.originaltransaction_id ";

			 if (businessUnitID != -1) {
				 sqlStatement += " and a.businessunit_id = ?   ";
			 }
			 sqlStatement += "order by a.artransaction_id, a1.typenumber desc ";
			 stmt = con.prepareStatement(sqlStatement);
			 // The binding order follows the placeholders in the SQL: customer link, date, then
			 // the optional business unit.
			 stmt.setLong(1, customerLinkID);

			 int index=2;
			 stmt.setDate(index++, date);
			 if (businessUnitID != -1) {
				 stmt.setLong(index++, businessUnitID);
			 }
			 rs = stmt.executeQuery();

			 al = new ABSArrayList<ARTransaction>(ExceptionHandlerServer.getErrorLog());
			 long idd=-1;
			 ARTransaction artransaction;
			 while (rs.next()) {
				 artransaction = new ARTransaction(-1);
				 artransaction.setInvoiceNumber(rs.getLong(1));
				 artransaction.setTotalAppliedAmount(rs.getDouble(2));
				 artransaction.setAmount(rs.getDouble(3));
				 artransaction.setID(rs.getLong(4));
				 artransaction.setAmount(rs.getDouble(3));
				 if (memoryImpr) {
					 DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
					 artransaction.setBusinessUnit(bu);
				 } else {
					 artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
				 }
				 if (memoryImpr) {
					 DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
					 artransaction.setBillToCustomerLinK(billCustomer);
				 } else {
					 artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
				 }
				 idd = rs.getLong(7);
				 if (rs.wasNull()) {
					 artransaction.setDelToCustomerLink(null);
				 } else if (memoryImpr) {
					 DTOCustomer delCustomer = new DTOCustomer(idd);
					 artransaction.setDelToCustomerLink(delCustomer);
				 } else {
					 artransaction.setDelToCustomerLink(new CustomerLink(idd));
				 }
				 artransaction.setArtransactionDate(rs.getDate(8));
				 artransaction.setDebitCredit(rs.getString(9));
				 artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
				 artransaction.setCurrency(new Currency(rs.getLong(11), false));
				 idd = rs.getLong(12);
				 if (rs.wasNull()) {
					 artransaction.setRoute(null);
				 } else if (memoryImpr) {
					 DTORoute route = new DTORoute(idd, 0);
					 artransaction.setRoute(route);
				 } else {
					 artransaction.setRoute(new Route(idd));
				 }
				 artransaction.setPaymenttype(rs.getInt(13));
				 artransaction.setRemitIdentification(rs.getString(14));
				 artransaction.setRemark(rs.getString(16));
				 artransaction.setTimestamp(rs.getTimestamp(18));
				 artransaction.setSystemUserID(rs.getLong(19));
				 idd = rs.getLong(20);
				 if (rs.wasNull()) {
					 artransaction.setRemitBatch(null);
				 } else {
					 artransaction.setRemitBatch(new RemitBatch(idd, false));
				 }
				 idd = rs.getLong(21);
				 if (rs.wasNull()) {
					 artransaction.setInvoiceHeader(null);
				 } else if (memoryImpr) {
					 DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader =
						 new DTOInvoiceHeaderForCustomerFinancialDetails(idd);
					 artransaction.setInvoiceHeader(invoiceHeader);
				 } else {
					 artransaction.setInvoiceHeader(new InvoiceHeader(idd));
				 }
				 // Credit transactions always carry a discount of zero.
				 artransaction.setDiscount(0.);
				 ArrayList allDescriptions = new ArrayList();

				 allDescriptions.add(new DescriptionObject('U',
					 getSession().getCurrentLanguage(),
					 rs.getString(23)));
				 artransaction.getARTransactionType().setAllDescriptions (allDescriptions);
				 artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(24));
				 // The batch number comes from a left outer join and is NULL without a remit
				 // batch, so it is read only when one exists.
				 if(artransaction.getRemitBatch()!= null) {
					 artransaction.getRemitBatch().setBatchNumber(rs.getLong(25));
				 }
				 artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(27)));
				 al.add(artransaction);
			 }
		 } catch (Exception e) {
			 // Any exception, not only SQLException, goes to the handler. If the handler returns,
			 // the caller gets null or a partial list.
			 ExceptionHandlerServer.handle(e);
		 } finally {
			 try {
				 if (rs != null) {
					 rs.close();
				 }
				 if (stmt != null) {
					 stmt.close();
				 }
			 } catch(Exception e) {
				 ExceptionHandlerServer.handle(e);
			 }
		 }
		 return al;
	 }

	 @Override
	 public ArrayList getOpenDebitARTransactions(
			 Transaction trans,
			 long customerLinkID,
			 boolean allBu,
			 boolean memoryImpr
	 )throws ServerArchipelException {
		// With allBu false and no current business unit in the session, -1 still selects all
		// business units.
		if (allBu) {
			return getOpenDebitARTransactions(trans, customerLinkID, -1, memoryImpr);
		}
		return getOpenDebitARTransactions(trans, customerLinkID,
			getSession().getCurrentBusinessUnit() != null?
				getSession().getCurrentBusinessUnit().getID(): -1,
			memoryImpr);
	 }

	 public ArrayList getOpenDebitARTransactions(
		Transaction trans,
		long customerLinkID,
		long businessUnitID
	) throws ServerArchipelException {
		// Defaults to full business objects.
		return getOpenDebitARTransactions(trans,customerLinkID, businessUnitID, false);
	}

	 public ArrayList getOpenDebitARTransactions(
			 Transaction trans,
			 long customerLinkID,
			 long businessUnitID,
			 boolean memoryImprove
	 ) throws ServerArchipelException {
		 // Defaults to all transaction kinds, not only invoice transactions.
		 return getOpenDebitARTransactions(trans,customerLinkID, businessUnitID, memoryImprove, false);
	 }

	 public ArrayList getOpenDebitARTransactions(
			 Transaction trans,
			 long customerLinkID,
			 long businessUnitID,
			 boolean memoryImprove,
			 boolean selectOnlyInvoiceTransactions
	 ) throws ServerArchipelException {
		 // Defaults to including PWB transactions.
		 return getOpenDebitARTransactions(trans,customerLinkID, businessUnitID, memoryImprove, selectOnlyInvoiceTransactions, true);
	 }

    @Override
    public ArrayList getOpenDebitARTransactions(Transaction trans, long customerLinkID, long businessUnitID,
            boolean memoryImprove, boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions)
            throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForPaidAmount = null;
        ResultSet rs = null;
        ResultSet rsForPaidAmount = null;

        String sqlStatement;
        ArrayList al = null;

        try {

            sqlStatement = getSqlForInvoicesTabFromCustFinDetail(null, businessUnitID, selectOnlyInvoiceTransactions, includePwbTransactions);
            stmt = con.prepareStatement(sqlStatement);

            int indx = 1;

            // Placeholders are bound in the order the generated SQL expects: customer link, then
            // business unit only when one is given, and the same pair again for the second part of
            // the query. A businessUnitID of -1 adds no business unit placeholder, so both
            // optional binds must stay in step with that condition.
            stmt.setLong(indx++, customerLinkID);

            if (businessUnitID != -1) {

                stmt.setLong(indx++, businessUnitID);

            }

            stmt.setLong(indx++, customerLinkID);

            if (businessUnitID != -1) {

                stmt.setLong(indx++, businessUnitID);

            }

            rs = stmt.executeQuery();

            al = new ArrayList();
            long invNo = -1;
            long invHeader_id = -1;
            int typeNo = 0;
            long arTransID = -1;
            java.sql.Date arTransDate = ABSUtil.getABSMinDate();
            int noOfDecimals = 0;
            long id = -1;

            // Placeholder so artrans is never null. Every row replaces it before it is added to
            // the list.
            ARTransaction artrans = new ARTransaction(-1);

            while (rs.next()) {

                invNo = rs.getLong(1);
                invHeader_id = rs.getLong(21);
                arTransID = rs.getLong(4);
                arTransDate = rs.getDate(8);
                ARTransaction artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(invNo);
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));
                artransaction.setID(arTransID);

                // With memoryImprove the links are lightweight DTO objects, and without it they
                // are full business objects. Later reads use the getter of the matching kind, so
                // both branches must be changed together.
                if (memoryImprove) {
                    DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }
                if (memoryImprove) {
                    DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }

                // wasNull() reports on the most recent get, so each nullable id must be tested
                // straight after its own getLong. The shared variable id is reused for columns 7,
                // 12, 20, 21, 22 and 31.
                id = rs.getLong(7);

                if (rs.wasNull()) {

                    artransaction.setDelToCustomerLink(null);

                } else if (memoryImprove) {
                    DTOCustomer delCustomer = new DTOCustomer(id);
                    artransaction.setDelToCustomerLink(delCustomer);
                } else {
                    artransaction.setDelToCustomerLink(new CustomerLink(id));
                }

                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
                id = rs.getLong(12);

                if (rs.wasNull()) {

                    artransaction.setRoute(null);

                } else if (memoryImprove) {
                    DTORoute route = new DTORoute(id, 0);
                    artransaction.setRoute(route);
                } else {
                    artransaction.setRoute(new Route(id));
                }

                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));
                id = rs.getLong(20);

                if (rs.wasNull()) {

                    artransaction.setRemitBatch(null);

                } else {

                    artransaction.setRemitBatch(new RemitBatch(id, false));

                }

                id = rs.getLong(21);

                if (rs.wasNull()) {

                    artransaction.setInvoiceHeader(null);

                } else if (memoryImprove) {
                    // A null parent invoice header id is stored as -1.
                    DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);
                    
                    id = rs.getLong(22);
                    if(rs.wasNull()) {                        
                        invoiceHeader.setParentInvoiceHeaderID(-1);
                    } else {
                        invoiceHeader.setParentInvoiceHeaderID(id);
                    }
                    
                    invoiceHeader.setSplitUpCode(rs.getString(23));
                    invoiceHeader.setSplitUpDesc(rs.getString(24));
                    
                    invoiceHeader.setCityAddress(rs.getString(25));                    
                    artransaction.setInvoiceHeader(invoiceHeader);   
                    
                } else {

                    artransaction.setInvoiceHeader(new InvoiceHeader(id));
                    
                    id = rs.getLong(22);
                    if(rs.wasNull()) {                        
                        artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
                    } else {
                        artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
                    }
                    
                    artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
                    artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));
                    
                    artransaction.getInvoiceHeader().setDeliveryAddress(new Address(-1, false));
                    artransaction.getInvoiceHeader().getDeliveryAddress().setCity(rs.getString(25));

                }

                // The type was created from its id alone. Its number and a single 'U' description
                // in the session's current language come from columns 26 and 27.
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));
                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(27)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);

                // Customer number and name are filled in only when a deliver-to link exists, which
                // is when column 7 was not null.
                if (memoryImprove) {
                    if (artransaction.getDTODelToCustomerLink() != null) {
                        artransaction.getDTODelToCustomerLink().setNumber(rs.getLong(28));
                        artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
                    }
                } else {
                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(28));
                        artransaction.getDelToCustomerLink().setName(rs.getString(29));
                    }
                }

                noOfDecimals = rs.getInt(30);
                artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);

                // The new debtor id is only set when there is a deliver-to customer. A null column
                // 31 is stored as -999, not as -1.
                if(artransaction.getDelToCustomerLink() != null) {
                    id = rs.getLong(31);

                    if (rs.wasNull()) {

                        artransaction.setNewDebtorID(-999);

                    } else {

                        artransaction.setNewDebtorID(id);

                    }
                }

                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                }

                // Column 34 holds the route as "number*drivingDayId*description"
                if (memoryImprove) {
                    if (artransaction.getDTORoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);
                        artransaction.getDTORoute().setNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getDTORoute().setDrivingDay(new DTOCodeDesc(Long.parseLong(s.substring(firstpoz + 1, secondpoz)), ""));
                        artransaction.getDTORoute().setDescription(s.substring(secondpoz + 1, s.length()));

                    }
                } else {
                    if (artransaction.getRoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);
                        artransaction.getRoute().setRouteNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getRoute().setDrivingDay(new Day(Long.parseLong(s.substring(firstpoz + 1, secondpoz))));
                        artransaction.getRoute().setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                }

                // Columns 35 and 36 hold the bill-to customer number and name. The bill-to link is
                // always set above, so idx always reaches 37 before the plant code and name are
                // read. Reordering these reads shifts every later column.
                int idx = 35;

                if (memoryImprove) {
                    if (artransaction.getDTOBillToCustomerLinK() != null) {
                        artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx++));
                        artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                } else {
                    if (artransaction.getBillToCustomerLinK() != null) {
                        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
                        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                }

                artransaction.setProcessBusinessUnitID(new BusinessUnit());
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

                artrans = artransaction;

                // Columns 32, 33 and 42 complete the invoice header only when column 21 was not
                // null. In the non-DTO branch, the payment terms due date set earlier is written
                // again with the same value.
                if (memoryImprove) {
                    if (artrans.getDTOInvoiceHeader() != null) {
                        artrans.getDTOInvoiceHeader().setInvoiceFrequency(rs.getInt(32));
                        artrans.getDTOInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                        artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                } else {
                    if (artrans.getInvoiceHeader() != null) {
                        artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
                        artrans.getInvoiceHeader().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(32));
                        artrans.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                        artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                }

                artrans.setDiscount(rs.getDouble(39));
                // Open and applied flags are true only for "Y" in either case. Any other value, or
                // null, gives false.
                artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(40)));
                artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(41)));

                al.add(artrans);
            }

        } catch (SQLException e) {
            // If the handler returns instead of throwing, the method returns null when the failure
            // happens before the list is created, and otherwise the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed here. The connection comes from trans
            // and stays open.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }

        }

        return al;
    }

    public ArrayList getOpenDebitARTransactionsForASCIIReport(Transaction trans, long invoiceNumber) throws ServerArchipelException {

        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        ArrayList al = null;

        try {
            // The literal null keeps positions fixed, so invoiceheader_id stays column 13 and
            // typenumber column 14. Column 12 is never read.
            sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount,          a.artransaction_id,         a.artransactiondate, a.debitcredit,   \t\t\t  a.artransactiontype_id,  \t\t\t  a.route_id, a.paymenttype, a.remitidentification,  \t\t\t  a.isopen_yn, \t\t\t  null, a.invoiceheader_id, a1.typenumber from artransaction a, artransactiontype a1, INVOICEHEADER H where a.debitcredit = 'D' and    \t\t\ta.billtocustomer_link_id = H.BILLTOCUSTOMER_LINK_ID and   \t\t\ta.businessunit_id = H.INVOICEBUSINESSUNIT_ID and         (nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) and  \t\t\t a.artransactiontype_id = a1.artransactiontype_id and  \t\t\t\t(          ((nvl(a.closingtransaction_id, 0) = 0) and            a.artransactiontype_id in (select artransactiontype_id  from artransactiontype                                     where typenumber = 1 or typenumber = 2 and debitcredit = 'D')  \t\t\t\t ) or          (a.closingtransaction_id is not null and   \t\t\t\t\ta.invoicenumber in ( select b.invoicenumber from artransaction b \t\t\t\t\t\t\t                 where b.debitcredit = 'D' and   \t\t\t\t\t\t\t                       b.billtocustomer_link_id = H.BILLTOCUSTOMER_LINK_ID and   \t\t\t\t                             b.businessunit_id = H.INVOICEBUSINESSUNIT_ID and    \t\t\t\t\t\t\t                       nvl(b.closingtransaction_id, 0) = 0 and  \t\t\t\t\t\t\t                       b.artransactiontype_id in  (select d.artransactiontype_id from artransactiontype d  \t\t\t\t\t\t\t\t                                                 where d.typenumber = 1 or d.typenumber = 2                                                                         and d.debitcredit = 'D')   \t\t\t\t\t\t) and  \t\t\t\t\t\ta.artransactiontype_id in  \t\t\t\t\t\t\t(select artransactiontype_id from artransactiontype  \t\t\t\t\t\t\twhere (typenumber = 1 or typenumber = 2 or typenumber > 4 and debitcredit = 'D') or                      (typenumber = 4 and debitcredit = 'C'))  \t\t\t      )          )           AND H.INVOICEHEADER_ID = A.INVOICEHEADER_ID          and H.invoicenumber = ? order by a.invoicenumber, a1.typenumber ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceNumber);
            rs = stmt.executeQuery();

            al = new ArrayList();
            long no = -1;
            long id = -1;
            double amount = 0;
            int typeNo = 0;
            // Placeholder with ID -1. The check after the loop relies on that ID to leave it out
            // when no rows are read.
            ARTransaction artrans = new ARTransaction(-1);

            // Rows arrive ordered by invoice number and then type number. Consecutive rows with
            // the same invoice number are folded into one ARTransaction, and the group is added to
            // the list when the next invoice number starts.
            while (rs.next()) {
                id = rs.getLong(1);

                if (no != id) {
                    // no starts at -1, so the first row opens a group without adding the
                    // placeholder transaction.
                    if (no != -1) {
                        al.add(artrans);
                    }

                    no = id;
                    ARTransaction artransaction = new ARTransaction(-1);
                    artransaction.setInvoiceNumber(id);
                    artransaction.setTotalAppliedAmount(rs.getDouble(2));
                    artransaction.setAmount(rs.getDouble(3));
                    artransaction.setID(rs.getLong(4));
                    artransaction.setArtransactionDate(rs.getDate(5));
                    artransaction.setDebitCredit(rs.getString(6));
                    artransaction.setARTransactionType(new ARTransactionType(rs.getLong(7)));

                    id = rs.getLong(8);

                    if (rs.wasNull()) {

                        artransaction.setRoute(null);

                    } else {

                        artransaction.setRoute(new Route(id));

                    }

                    artransaction.setPaymenttype(rs.getInt(9));
                    artransaction.setRemitIdentification(rs.getString(10));
                    // Only an exact "Y" marks the transaction as open.
                    artransaction.setIsOpen_YN("Y".equals(rs.getString(11)));

                    id = rs.getLong(13);

                    if (rs.wasNull()) {

                        artransaction.setInvoiceHeader(null);

                    } else {

                        artransaction.setInvoiceHeader(new InvoiceHeader(id));

                    }

                    artransaction.setDiscount(0);
                    artransaction.getARTransactionType().setTypeNumber(rs.getInt(14));

                    artrans = artransaction;
                    continue;

                }
                typeNo = rs.getInt(14);
                amount = rs.getDouble(3);

                // Within a group, the amount and ID are taken from the row with the largest
                // amount. For example, rows of 100 and 250 give amount 250 and the second row's
                // ID.
                if (artrans.getAmount() < amount) {
                    artrans.setAmount(amount);
                    artrans.setID(rs.getLong(4));
                }

                // Only type 4 rows add to the discount, which collects their column 2 values. For
                // example, two type 4 rows with 5 and 7 give a discount of 12.
                if (typeNo != 4) {
                    continue;
                }

                if (typeNo == 1) {
                    artrans.setArtransactionDate(rs.getDate(5));
                } else {
                    artrans.setDiscount(artrans.getDiscount() + rs.getDouble(2));
                }
            }

            // The last group is added after the loop. When the query returns no rows, artrans is
            // still the placeholder with ID -1, so it is left out and the list stays empty.
            if (artrans.getID() > 0) {
                al.add(artrans);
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
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }

        return al;
    }

  /**
   * Gets all open original credit ARTransactions with type number 5 or a
   * non-predefined type.
   * 
   * @param trans the Transaction
   * @param customerLinkID the CustomerLink ID
   * @param allBu true when the open credit transactions for all business units
   *        have to be retrieved; otherwise only for the current business unit
   * @param memoryImpr true to fill lightweight DTO references instead of
   *        business objects
   * @return the open credit ArrayList
   * @throws ServerArchipelException if the statement could not be executed
   */
  @Override
  public ArrayList getOpenCreditARTransactions(Transaction trans,
                                               long customerLinkID,
                                               boolean allBu,
                                               boolean memoryImpr) throws
      ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtForOpenAmount = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // The two literal nulls hold positions 15 and 17 so that remark stays at 16 and timestamp at
      // 18; the reader skips those indexes. Only original credits are returned, that is rows whose
      // artransaction_id equals originaltransaction_id. The business unit placeholder is present
      // only when allBu is false.
      String sqlStatement =
          "select a.invoicenumber, a.totalappliedamount, a.amount, " +
          " a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id, " +
          " a.deltocustomer_link_id, a.artransactiondate, a.debitcredit, " +
          " a.artransactiontype_id, a.currency_id,  a.route_id," +
          " a.paymenttype, a.remitidentification, null, a.remark, null," +
          " a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id," +
          " a1.typenumber, " +
          getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE",
                                    String.valueOf(getSession().getCurrentLanguage().
      getID())) +
          " DESCR, " +
          " remitbatch.batchnumber,currency.invoiceamountdecimals " +
          ",a1.predefined,  a.isopen_yn " +
          "from artransaction a\n" +
          "  left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id,\n" +
          " artransactiontype a1, currency\n" +
          " where a.debitcredit = 'C'\n" +
          "   and a.billtocustomer_link_id = ? \n" +
          "   and a.currency_id = currency.currency_id\n" +
          "   and a.artransactiontype_id = a1.artransactiontype_id\n" +
          (allBu ? " " :
           "and a.businessunit_id = ?   ") +
          "   and (a1.typenumber = 5 or a1.predefined = 'N') \n" +
          "   and a.artransaction_id = a.originaltransaction_id\n" +
                "   and a.isopen_yn = 'Y' "
          + " order by a.artransaction_id ";


      stmt = con.prepareStatement(sqlStatement);

      // Placeholders are bound in text order: the customer link first, then the business unit only
      // when its clause was added. Binding it when allBu is true would fail with a parameter index
      // error.
      int idx = 1;
      stmt.setLong(idx++, customerLinkID);
      if (!allBu) {
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
      }

      rs = stmt.executeQuery();
      // The list is created only after the query runs, so a failure while preparing or executing
      // leaves al null at the return, unless the handler throws.
      al = new ABSArrayList(ExceptionHandlerServer.getErrorLog());
      int typeNo = 0;
      long idd = -1;
      while (rs.next()) {
        typeNo = rs.getInt(22);
        ARTransaction artransaction = new ARTransaction( -1, null);
        artransaction.setInvoiceNumber(rs.getLong(1));
        artransaction.setTotalAppliedAmount(rs.getDouble(2));
        artransaction.setAmount(rs.getDouble(3));
        artransaction.setID(rs.getLong(4));
        // With memoryImpr, the business unit, customer links, route and invoice header become
        // lightweight DTOs. The remit batch and currency are always business objects.
        if (memoryImpr) {
          DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
          artransaction.setBusinessUnit(bu);
        }
        else {
          artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
        }
        if (memoryImpr) {
          DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
          artransaction.setBillToCustomerLinK(billCustomer);
        }
        else {
          artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
        }
        // getLong yields 0 for SQL NULL, so wasNull must be checked right after reading the same
        // column. Any read placed between them would make wasNull test the wrong column.
        idd = rs.getLong(7);
        if (rs.wasNull()) {
          artransaction.setDelToCustomerLink(null);
        }
        else if (memoryImpr) {
          DTOCustomer delCustomer = new DTOCustomer(idd);
          artransaction.setDelToCustomerLink(delCustomer);
        }
        else {
          artransaction.setDelToCustomerLink(new CustomerLink(idd));
        }
        artransaction.setArtransactionDate(rs.getDate(8));
        artransaction.setDebitCredit(rs.getString(9));
        idd = rs.getLong(10);
        artransaction.setARTransactionType(new ARTransactionType(idd));
        artransaction.setCurrency(new Currency(rs.getLong(11), false));
        idd = rs.getLong(12);
        if (rs.wasNull()) {
          artransaction.setRoute(null);
        }
        else if (memoryImpr) {
          DTORoute route = new DTORoute(idd, 0);
          artransaction.setRoute(route);
        }
        else {
          artransaction.setRoute(new Route(idd));
        }

        artransaction.setPaymenttype(rs.getInt(13));
        artransaction.setRemitIdentification(rs.getString(14));
        artransaction.setRemark(rs.getString(16));
        artransaction.setTimestamp(rs.getTimestamp(18));
        artransaction.setSystemUserID(rs.getLong(19));
        idd = rs.getLong(20);
        if (rs.wasNull()) {
          artransaction.setRemitBatch(null);

        }
        else {
          // The remit batch comes from a left outer join, so the batch number at 24 is copied only
          // when the batch id was not null.
          artransaction.setRemitBatch(new RemitBatch(idd, false));
        }
        idd = rs.getLong(21);
        if (rs.wasNull()) {
          artransaction.setInvoiceHeader(null);
        }
        else if (memoryImpr) {
          DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader =
              new
              DTOInvoiceHeaderForCustomerFinancialDetails(idd);
          artransaction.setInvoiceHeader(invoiceHeader);
        }
        else {
          artransaction.setInvoiceHeader(new InvoiceHeader(idd));
        }
        artransaction.setDiscount(0);
        ArrayList allDescriptions = new ArrayList();
        // Only one description is kept, in the session's current language, taken from the DESCR
        // subselect at position 23.
        allDescriptions.add(new DescriptionObject('U',
            getSession().getCurrentLanguage(), rs.getString(23)));
        artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
        if (artransaction.getRemitBatch() != null) {
          artransaction.getRemitBatch().setBatchNumber(rs.getLong(24));
        }
        // Position 25 is currency.invoiceamountdecimals. Positions 26 and 27 (predefined,
        // isopen_yn) are selected but not read here.
        artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(25));
        al.add(artransaction);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      // The result set is closed before its statement. A close failure goes to the same handler,
      // and the list built so far is still returned.
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  @Override
  public ArrayList getCreditsForDebit(Transaction trans, long arTransactionID) throws ServerArchipelException {
      // Uses the session's current language for the type descriptions.
      return getCreditsForDebit(trans, arTransactionID, getSession().getCurrentLanguage().getID());
  }
  
  /**
   * Gets all credit applications for the given debit ar transaction.
   * @param trans         The Transaction.
   * @param arTransactionID the ID of the debit ar transaction.
   * @param languageID    the language for the transaction type descriptions.
   * @return an ArrayList of CashApplications or an empty array.
   * @throws ServerArchipelException if statement couldn't be executed.
   */
  @Override
  public ArrayList getCreditsForDebit(Transaction trans, long arTransactionID, long languageID) throws
      ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    String sqlStatement;

    try {
      // Credits are matched through cashapplication.creditartransaction_id, so one credit applied
      // several times to this debit yields one row per application. There is no order by, so row
      // order is whatever the database returns.
      sqlStatement =
          " select a.invoicenumber,\n" +
          "       a.totalappliedamount " +
          ",\n" +
          "       a.amount,\n" +
          "       a.artransaction_id,\n" +
          "       a.businessunit_id,\n" +
          "       a.billtocustomer_link_id,\n" +
          "       a.deltocustomer_link_id,\n" +
          "       a.artransactiondate,\n" +
          "       a.debitcredit,\n" +
          "       a.artransactiontype_id,\n" +
          "       a.currency_id,\n" +
          "       a.route_id,\n" +
          "       a.paymenttype,\n" +
          "       a.remitidentification,\n" +
          "       null,\n" +
          "       a.remark,\n" +
          "       null,\n" +
          "       a.timestamp,\n" +
          "       a.systemuser_id,\n" +
          "       a.remitbatch_id,\n" +
          "       a.invoiceheader_id,\n" +
          "       a1.typenumber,\n" +
          getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE",
                                    String.valueOf(languageID)) +
          " DESCR, a1.factorydescription "+
          "       ,c.customernumber,\n" +
          "       c.name, " +
          "       ca.cashapplication_id, ca.applydate,\n" +
          "       ca.amount,\n" +
          "       ca.unapplied_yn," +
          "       ca.applytimestamp,\n" +
          "       ca.applysystemuser_id,\n" +
          "       ca.unapplydate,\n" +
          "       ca.unapplysystemuser_id,\n" +
          "       ca.unapplytimestamp,\n" +
          "       ca.origin \n" +
          "  from artransaction a \n" +
          "  left outer join customer_link c on c.customer_link_id =\n" +
          "                                     a.billtocustomer_link_id,\n" +
          " artransactiontype a1, cashapplication ca\n" +
          " where a.debitcredit = 'C'\n" +
          "   and a.artransactiontype_id = a1.artransactiontype_id\n" +
          "   and a.artransaction_id = ca.creditartransaction_id" +
          "   and ca.debitartransaction_id = ?";


      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, arTransactionID);

      rs = stmt.executeQuery();
      al = new ArrayList();
      int typeNo = 0;
      long idd = -1;
      ARTransaction artransaction = new ARTransaction(-1);
      while (rs.next()) {
        typeNo = rs.getInt(22);
        CashApplication ca = new CashApplication(-1);
        // A new ARTransaction is built for each row, so two applications of the same credit get
        // separate objects rather than a shared instance.
        artransaction = new ARTransaction(-1);
        artransaction.setInvoiceNumber(rs.getLong(1));
        artransaction.setAmount(rs.getDouble(3));
        artransaction.setTotalAppliedAmount(rs.getDouble(2));
        idd = rs.getLong(4);
        artransaction.setID(idd);
        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
        idd = rs.getLong(7);
        if (rs.wasNull()) {
          artransaction.setDelToCustomerLink(null);
        }
        else {
          artransaction.setDelToCustomerLink(new CustomerLink(idd));
        }
        artransaction.setArtransactionDate(rs.getDate(8));
        artransaction.setDebitCredit(rs.getString(9));
        artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
        artransaction.setCurrency(new Currency(rs.getLong(11)));
        idd = rs.getLong(12);
        if (rs.wasNull()) {
          artransaction.setRoute(null);
        }
        else {
          artransaction.setRoute(new Route(idd));
        }

        artransaction.setPaymenttype(rs.getInt(13));
        artransaction.setRemitIdentification(rs.getString(14));
        artransaction.setRemark(rs.getString(16));
        artransaction.setTimestamp(rs.getTimestamp(18));
        artransaction.setSystemUserID(rs.getLong(19));
        idd = rs.getLong(20);
        if (rs.wasNull()) {
          artransaction.setRemitBatch(null);

        }
        else {
          artransaction.setRemitBatch(new RemitBatch(idd));
        }
        idd = rs.getLong(21);
        if (rs.wasNull()) {
          artransaction.setInvoiceHeader(null);
        }
        else {
          artransaction.setInvoiceHeader(new InvoiceHeader(idd));
        }
        artransaction.setDiscount(0);
        ArrayList allDescriptions = new ArrayList();
        allDescriptions.add(new DescriptionObject('U', getSession().
                                                  getCurrentLanguage(),
                                                  rs.getString(23)));
        artransaction.getARTransactionType().setAllDescriptions(
            allDescriptions);
        // Positions 24 to 26 are factorydescription, customernumber and name. The customer comes
        // from a left outer join on the bill-to link, so when no row matches, the number reads as
        // 0 and the name as null.
        artransaction.getARTransactionType().setFactoryDescription(rs.getString(24)); 
        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(25));
        artransaction.getBillToCustomerLinK().setName(rs.getString(26));
        
        // Cash application columns start at 27 and follow the select order; the idx++ reads depend
        // on that order exactly.
        int idx = 27;
        ca.setID(rs.getLong(idx++));
        ca.setApplyDate(rs.getDate(idx++));
        ca.setAmount(rs.getDouble(idx++));
        // Only "Y", in any case, counts as unapplied; null or any other value gives false.
        ca.setUnapplied_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
        ca.setApplyTimestamp(rs.getTimestamp(idx++));
        ca.setApplySystemUserID(rs.getLong(idx++));
        ca.setUnapplyDate(rs.getDate(idx++));
        // A null unapply user id reads as 0 because no wasNull check follows.
        ca.setUnapplySystemUserID(rs.getLong(idx++));
        ca.setUnapplyTimestamp(rs.getTimestamp(idx++));
        ca.setOrigin(rs.getByte(idx++));
        ca.setCreditARTransaction(artransaction);
        al.add(ca);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  @Override
  public ArrayList getDebitsForCredit(Transaction trans, long paymentID,
                                      long custID, String remitID, Date date)
      throws ServerArchipelException {
    // Filters on the session's current business unit. Pass -1 to the other overload to include all
    // business units.
    return getDebitsForCredit(trans, paymentID, custID, remitID, date, getSession().getCurrentBusinessUnit().getID());
  }

  /**
   * Gets all debit applications for the specified payment.
   * @param trans      The transaction.
   * @param paymentID  The original transaction ID of the payment.
   * @param custID     The link id of the customer.
   * @param businessUnitID the business unit to filter on, or -1 for all.
   * @return an ArrayList of CashApplications or an empty Arraylist
   * @throws ServerArchipelException if statement couldn't be executed.
   */
  @Override
  public ArrayList getDebitsForCredit(Transaction trans, long paymentID, long custID,
                                      String remitID, Date date, long businessUnitID) throws ServerArchipelException {

    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // Credits are joined through their originaltransaction_id, so this returns applications made
      // from any credit transaction whose original is paymentID, not only those made from
      // paymentID itself. Column 22 is ih.parentinvoiceheader_id, which moves the later columns
      // compared with the other two queries: typenumber is at 23, DESCR at 24, customer number and
      // name at 25 and 26, isopen_yn at 27, and the cash application fields start at 28. Here the
      // customer join uses the deliver-to link.
      String sqlStatement =
    	  "select a.invoicenumber, a.totalappliedamount, a.amount,  " +
    	  " a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id, " +
    	  " a.deltocustomer_link_id, a.artransactiondate, a.debitcredit,  " +
    	  " a.artransactiontype_id, a.currency_id,  a.route_id," +
    	  " a.paymenttype, a.remitidentification, null, a.remark, null," +
    	  " a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, ih.parentinvoiceheader_id, " +
    	  " a1.typenumber, " +
    	  getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE",
                                    String.valueOf(getSession().getCurrentLanguage().
    	                                           getID())) +
    	  " DESCR " +
    	  " , c.customernumber, c.name  " +
          " , a.isopen_yn, \n" +
          "       ca.cashapplication_id, ca.applydate,\n" +
          "       ca.amount,\n" +
          "       ca.unapplied_yn," +
          "       ca.applytimestamp,\n" +
          "       ca.applysystemuser_id,\n" +
          "       ca.unapplydate,\n" +
          "       ca.unapplysystemuser_id,\n" +
          "       ca.unapplytimestamp,\n" +
          "       ca.origin \n" +
    	  "  from artransaction a\n" +
    	  "  left outer join customer_link c on c.customer_link_id =\n" +
    	  "                                     a.deltocustomer_link_id\n" +
    	  "  left outer join invoiceheader ih on ih.invoiceheader_id =\n" +
    	  "                                      a.invoiceheader_id,\n" +
          " artransaction creditArTrans,\n" +
    	  " artransactiontype a1, cashapplication ca\n" +
    	  " where a.debitcredit = 'D'\n" +
    	  "   and a.artransactiontype_id = a1.artransactiontype_id\n" +
    	  "   and a.artransaction_id = ca.debitartransaction_id " +
          "   and ca.creditartransaction_id = creditArTrans.Artransaction_Id\n" +
          "   and creditArTrans.Originaltransaction_Id = ? ";
      // The business unit clause is appended before the order by and bound second, after
      // paymentID.
      if (businessUnitID != -1) {
        sqlStatement += " and a.businessunit_id = ?  ";
      }
      // Rows are ordered by invoice number, then by type number within an invoice.
      sqlStatement += " order by a.invoicenumber, a1.typenumber ";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, paymentID);
      if (businessUnitID != -1) {
        stmt.setLong(index++, businessUnitID);
      }

      rs = stmt.executeQuery();
      al = new ArrayList();
      int typeNo = 0;
      while (rs.next()) {
        // id first holds the invoice number and is then reused for each nullable id column below.
        long id = rs.getLong(1);
        ARTransaction artransaction = new ARTransaction(-1);
        CashApplication ca = new CashApplication(-1);
        artransaction.setInvoiceNumber(id);
        artransaction.setTotalAppliedAmount(rs.getDouble(2));
        artransaction.setAmount(rs.getDouble(3));
        artransaction.setID(rs.getLong(4));
        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
        id = rs.getLong(7);
        if (rs.wasNull()) {
          artransaction.setDelToCustomerLink(null);
        }
        else {
          artransaction.setDelToCustomerLink(new CustomerLink(id));
          // Customer number and name go onto the deliver-to link, matching the join, and are set
          // only when that link is present.
          artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(25));
          artransaction.getDelToCustomerLink().setName(rs.getString(26));
        }
        artransaction.setArtransactionDate(rs.getDate(8));
        artransaction.setDebitCredit(rs.getString(9));
        artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
        artransaction.setCurrency(new Currency(rs.getLong(11)));
        id = rs.getLong(12);
        if (rs.wasNull()) {
          artransaction.setRoute(null);
        }
        else {
          artransaction.setRoute(new Route(id));
        }
        artransaction.setPaymenttype(rs.getInt(13));
        artransaction.setRemitIdentification(rs.getString(14));
        artransaction.setRemark(rs.getString(16));
        artransaction.setTimestamp(rs.getTimestamp(18));
        artransaction.setSystemUserID(rs.getLong(19));
        id = rs.getLong(20);
        if (rs.wasNull()) {
          artransaction.setRemitBatch(null);
        }
        else {
          artransaction.setRemitBatch(new RemitBatch(id));
        }
        id = rs.getLong(21);
        if (rs.wasNull()) {
          artransaction.setInvoiceHeader(null);
        }
        else {
          artransaction.setInvoiceHeader(new InvoiceHeader(id));
          // The parent invoice header id is read only when an invoice header exists; a null parent
          // is stored as -1.
          id = rs.getLong(22);
          if (rs.wasNull()) {
            artransaction.getInvoiceHeader().setParentInvoiceHeaderID( -1);
          }
          else {
            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
          }
        }
        artransaction.setDiscount(0);
        artransaction.getARTransactionType().setTypeNumber(rs.getInt(23));
        ArrayList allDescriptions = new ArrayList();
        allDescriptions.add(new DescriptionObject('U', getSession().
                                                  getCurrentLanguage(),
                                                  rs.getString(24)));
        artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
        artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(27)));
        int idx = 28;
        ca.setID(rs.getLong(idx++));
        ca.setApplyDate(rs.getDate(idx++));
        ca.setAmount(rs.getDouble(idx++));
        ca.setUnapplied_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
        ca.setApplyTimestamp(rs.getTimestamp(idx++));
        ca.setApplySystemUserID(rs.getLong(idx++));
        ca.setUnapplyDate(rs.getDate(idx++));
        ca.setUnapplySystemUserID(rs.getLong(idx++));
        ca.setUnapplyTimestamp(rs.getTimestamp(idx++));
        ca.setOrigin(rs.getByte(idx++));
        ca.setDebitARTransaction(artransaction);
        al.add(ca);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }
		
	@Override
	public ArrayList getWriteOffTransaction(Transaction trans, long artransactionID, boolean findDebitTrans) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ARTransaction artransaction = null;
		int paramIndex = 0;
		ArrayList ar = new ArrayList();

		try {
			String sqlStatement = " SELECT WRITEOFF.ARTRANSACTION_ID \n          FROM CASHAPPLICATION   CA, \n                ARTRANSACTION     WRITEOFF, \n                ARTRANSACTIONTYPE ARTYPE  \n          WHERE WRITEOFF.ARTRANSACTION_ID = CA.CREDITARTRANSACTION_ID  \n            AND CA.UNAPPLIED_YN = 'N'  \n            AND ARTYPE.ARTRANSACTIONTYPE_ID = WRITEOFF.ARTRANSACTIONTYPE_ID  \n            AND ARTYPE.PREDEFINED = 'N'  \n            AND WRITEOFF.ARTRANSACTION_ID <> WRITEOFF.ORIGINALTRANSACTION_ID  \n            AND CA.DEBITARTRANSACTION_ID = ?  \n            AND WRITEOFF.DEBITCREDIT = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(++paramIndex, artransactionID);
			stmt.setString(++paramIndex, findDebitTrans?"D":"C");

			rs = stmt.executeQuery();

			while (rs.next()) {
				artransaction = new ARTransaction(rs.getLong(1));
				// Each matching row is fully loaded with a separate load call, so cost grows with
				// the number of matches.
				load(trans, artransaction);
				ar.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return ar;
	}
	
		@Override
		public ArrayList getAppliedDebits(Transaction trans, long artransactionID, long remitbatchID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		int paramIndex = 0;

		try {
			String sqlStatement = "SELECT D.ARTRANSACTION_ID \n" +
				                  "," +
				                  "CA.APPLYDATE " +
								  "," +
								  "CA.AMOUNT " +
				                  "             FROM ARTRANSACTION   D, \n                 CASHAPPLICATION CA \n           WHERE D.ARTRANSACTION_ID = CA.DEBITARTRANSACTION_ID\n             AND CA.CREDITARTRANSACTION_ID = ? \n             AND CA.UNAPPLIED_YN = 'N' \n";
			// The extra placeholder is added and bound under the same remitbatchID > 0 test. Zero
			// or negative means no remit batch filter.
			if (remitbatchID > 0)
				sqlStatement += " AND D.REMITBATCH_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(++paramIndex, artransactionID);

			if(remitbatchID > 0) {
				stmt.setLong(++paramIndex, remitbatchID);
			}
			rs = stmt.executeQuery();
			data = new ArrayList();
			while (rs.next()) {
				ARTransaction artransaction = new ARTransaction(rs.getLong(1));
				load(trans, artransaction);
				// The apply date and amount come from the cash application row, not from the debit
				// itself.
				artransaction.setLastApplyDate(rs.getDate(2));
				artransaction.setAppliedAmount(rs.getDouble(3));
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;
	} 
	
    public ArrayList getAllOpenTransactions(
        Transaction trans,
		long billToCustomerLinkID,
		Date cutOffDate
    ) throws ServerArchipelException {
		// Delegates with isAmm false.
		return getAllOpenTransactions(trans, billToCustomerLinkID, cutOffDate, false);
	}	
	
    public ArrayList getAllOpenTransactions(
        Transaction trans,
		long billToCustomerLinkID,
		Date cutOffDate,
		boolean isAmm
    ) throws ServerArchipelException {
		// A delivery customer ID of -1 means no delivery-customer filter, since only values above
		// 0 are applied.
		return getAllOpenTransactions(trans, billToCustomerLinkID,-1,cutOffDate,isAmm);
	}
	
    @Override
    public ArrayList getAllOpenTransactions(
        Transaction trans,
		long billToCustomerLinkID,
		long delTocustomerLinkID,
		Date cutOffDate,
		boolean isAmm
    ) throws ServerArchipelException {
		// Delegates with no period-statement restriction.
		return getAllOpenTransactions(trans, billToCustomerLinkID, delTocustomerLinkID, cutOffDate, isAmm, false);
	}
	
    @Override
    public ArrayList getAllOpenTransactions(
        Transaction trans,
		long billToCustomerLinkID,
		long delTocustomerLinkID,
		Date cutOffDate,
		boolean isAmm,
		boolean hasPeriodStatment
    ) throws ServerArchipelException {
  
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList data = null;
        int idx = 1;
        
        try {
            // With hasPeriodStatment, customerbillinginfo is put in the FROM list ahead of
            // artransaction, so the outer join still attaches to artransaction.
            String sqlStatement = "select a.artransaction_id, a.debitcredit, a.artransactiontype_id, a.artransactiondate, "+
			   "       a.remitidentification, a.invoicenumber, a.deltocustomer_link_id, a.amount, "+
			   "      ihex.invoiceheader_id, ihex.paymenttermsduedate, a.totalappliedamount from  "+(hasPeriodStatment?"customerbillinginfo cbi , ":"")+" artransaction a"+
			   "     left outer join invoiceheaderextrainfo ihex on a.invoiceheader_id = ihex.invoiceheader_id, "+
			   " ARTRANSACTIONTYPE ARTYPE "+
			   "where "+	
			   "a.isOpen_yn = 'Y' and "+	
			   "a.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID and "+			   
                                  "ARTYPE.typenumber <> 2 and " +
			   "(nvl(a.parentartransaction_id, 0) = 0 "+ 
			   "or a.parentartransaction_id = a.artransaction_id) "; 
            // With isAmm, the customer filter is on the delivery customer instead of the bill-to
            // customer, but the first bound value is still billToCustomerLinkID.
            if (isAmm) {
                sqlStatement += "and a.deltocustomer_link_id = ? ";
            } else {
				sqlStatement += "and a.billtocustomer_link_id = ? ";
				if(delTocustomerLinkID > 0) 
                    sqlStatement += "and a.deltocustomer_link_id = ? ";
            }
			if(cutOffDate != null) {
				sqlStatement += "and a.artransactiondate <= ? ";
			}
			// This clause has no trailing space, so it must remain the last one appended. It
			// limits results to debits dated after the customer's statement cutoff.
			if(hasPeriodStatment)
				sqlStatement += "and a.artransactiondate > cbi.statementcutoffdate and  a.billtocustomer_link_id = cbi.customer_id and a.debitcredit = 'D'";
            stmt = con.prepareStatement(sqlStatement);
			// Values are bound in the same order as the conditional clauses were appended above.
			// Any new clause must be bound at the matching position.
			idx = 1;
			stmt.setLong(idx++,billToCustomerLinkID);
            if(delTocustomerLinkID > 0) {
				stmt.setLong(idx++,delTocustomerLinkID);
            }
			if (cutOffDate != null)
                stmt.setDate(idx++, cutOffDate);
	    
			rs = stmt.executeQuery();
			data = new ArrayList();
			long id = -1;
			while (rs.next()) {
				ARTransaction artransaction = new ARTransaction(rs.getLong(1));
				artransaction.setDebitCredit(rs.getString(2));
				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(3)));
				artransaction.setArtransactionDate(rs.getDate(4));
				artransaction.setRemitIdentification(rs.getString(5));	
				artransaction.setInvoiceNumber(rs.getLong(6));
				id = rs.getLong(7);
				// getLong returns 0 for SQL NULL, so wasNull tells a missing delivery customer
				// apart from ID 0.
				if (rs.wasNull())
					artransaction.setDelToCustomerLink(null);
				else
					artransaction.setDelToCustomerLink(new CustomerLink(id));
				artransaction.setAmount(rs.getDouble(8));
				long invoiceHeader_id = rs.getLong(9);
				// With no invoice header row from the outer join, the due date is not read at all.
				if(rs.wasNull()) {
					artransaction.setInvoiceHeader(null);
				} else {
					artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeader_id));
					artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(10));
				}
				artransaction.setTotalAppliedAmount(rs.getDouble(11));
				data.add(artransaction);
			}
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return data;
    }
	
	public void closeTransactions(Transaction trans, ArrayList arTransactions, InvoiceHeader invoiceHeader) throws ServerArchipelException {  
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        int paramIndex = 0;
        // One timestamp is taken before the loop, so every row closed in this call gets the same
        // TIMESTAMP value.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        
        try {	
            // Null or empty input returns before any statement is prepared. Otherwise
            // invoiceHeader must be non-null, because its ID is read for every row.
            if (arTransactions == null || arTransactions.size() == 0)
                return;
			// Each transaction becomes its own closing transaction and is linked to the given
			// invoice header. Nothing is committed here; the caller's transaction owns the
			// changes.
			String sqlStatement = 
				"update ARTRANSACTION set CLOSINGTRANSACTION_ID = ARTRANSACTION_ID, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                "where ARTRANSACTION_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            for (Iterator it = arTransactions.iterator(); it.hasNext();) {
                ARTransaction arTrans = (ARTransaction)it.next();
                paramIndex = 0;
				stmt.setLong(++paramIndex, invoiceHeader.getID());
                stmt.setLong(++paramIndex, trans.getSysUserID());
                stmt.setTimestamp(++paramIndex, timestamp);
                stmt.setLong(++paramIndex, arTrans.getID());
                
				stmt.executeUpdate();
            }
        } catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
	
	
	@Override
	public ArrayList getOutstandCashDelayTransactions(Transaction trans, long billToCustomerLinkID, long dellToCustomerLinkID)throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList data = null;
        int idx = 1;
        
        try {
            // On SQL Server the table hints hold row locks on the matched rows, and on Oracle the
            // trailing FOR UPDATE does the same, so these open transactions stay locked until the
            // caller's transaction ends.
            String sqlStatement = new StringBuilder().append("select AR.ARTRANSACTION_ID, AR.INVOICENUMBER, AR.AMOUNT, AR.ARTRANSACTIONDATE, ARTYPE.CODE, AR.DEBITCREDIT, AR.TOTALAPPLIEDAMOUNT from ARTRANSACTION AR ").append(isOracleServer() ? "" : " with (updlock,holdlock,rowlock) ").append(", ARTRANSACTIONTYPE ARTYPE ").
					append("where ((AR.BILLTOCUSTOMER_LINK_ID = ? and ARTYPE.DEBITCREDIT = 'C' and (ARTYPE.TYPENUMBER = 1  or (ARTYPE.TYPENUMBER = 5 ))) or ").
					append("(AR.DELTOCUSTOMER_LINK_ID = ? and ARTYPE.DEBITCREDIT = 'D' and (ARTYPE.TYPENUMBER = 1 ))) and ").
					append("AR.BUSINESSUNIT_ID = ? and ").
					append("AR.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID and ").
					append("AR.ISOPEN_YN = 'Y' ").
					append(isOracleServer() ? "for update of AR.ARTRANSACTION_ID" : "").toString();
            stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(idx++,billToCustomerLinkID);
			stmt.setLong(idx++,dellToCustomerLinkID);
			// The binding order must follow the placeholder order: bill-to, delivery customer,
			// then business unit.
			stmt.setLong(idx++,getSession().getCurrentBusinessUnit().getID());
			
			rs = stmt.executeQuery();
			data = new ArrayList();
			while (rs.next()) {
				ARTransaction arTrans = new ARTransaction(rs.getLong(1));
				arTrans.setInvoiceNumber(rs.getLong(2));
				arTrans.setAmount(rs.getDouble(3));
				arTrans.setArtransactionDate(rs.getDate(4));
				// The type object carries only the code read here, with no ID set.
				arTrans.setARTransactionType(new ARTransactionType());
				arTrans.getARTransactionType().setCode(rs.getString(5));
                arTrans.setDebitCredit(rs.getString(6));
				arTrans.setTotalAppliedAmount(rs.getDouble(7));
				data.add(arTrans);
			}
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return data;
    }	
		
    @Override
    public boolean isPaymentReversed(Transaction trans, long arTransactionID) throws ServerArchipelException {
		boolean isPaymentReversed = false;
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
		long id;

        try {
            String sqlStatement = " SELECT CA.CASHAPPLICATION_ID \n" +
           "  FROM CASHAPPLICATION   CA, \n" +
           "       ARTRANSACTION     AR, \n" +
           "       ARTRANSACTIONTYPE ARTYPE \n" +
           " WHERE AR.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID \n" +
           "   AND ARTYPE.USAGE = ? \n" +
           "   AND CA.CREDITARTRANSACTION_ID = ? \n" +
           "   AND CA.UNAPPLIED_YN = 'N' \n" +
           "   AND CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID \n" +
           "   AND AR.DEBITCREDIT = 'D' ";

            stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is the ARTRANSACTIONTYPE.USAGE value matched against the debit's type.
            stmt.setInt(1, 4);
            stmt.setLong(2, arTransactionID);

            rs = stmt.executeQuery();
			// Only the first matching application is checked. No row at all leaves the result
			// false.
			if(rs.next()) {
				id = rs.getLong(1);
				if(rs.wasNull())
					isPaymentReversed = false;
				else 
					isPaymentReversed = id > 0;
			}
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return isPaymentReversed;
    }
	
	@Override
	public void reversePayment(long artransactionID, long transactionTypeID, boolean recordNsfFee, String remark) throws ReversePaymentException, ServerArchipelException {
		Transaction trans = null;
		try {
			// This overload opens, commits and releases its own transaction.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ARTransaction cat = new ARTransaction(artransactionID);
			loadInfo(trans, cat);
			Date cDate = new Date(System.currentTimeMillis());
			// The undo entry is a debit that mirrors the loaded credit's customer, currency,
			// amount and remit identification, dated today.
			ARTransaction undoTrans = new ARTransaction();
			undoTrans.setBusinessUnit(cat.getBusinessUnit());
			undoTrans.setBillToCustomerLinK(cat.getBillToCustomerLinK());
			undoTrans.setDelToCustomerLink(null);
			undoTrans.setArtransactionDate(cDate);
			undoTrans.setDebitCredit("D");
			undoTrans.setARTransactionType(new ARTransactionType(transactionTypeID));
			undoTrans.setCurrency(cat.getCurrency());
			undoTrans.setAmount(cat.getAmount());
			undoTrans.setRoute(null);
			undoTrans.setPaymenttype(cat.getPaymenttype());
			undoTrans.setRemitIdentification(cat.getRemitIdentification());
			undoTrans.setInvoiceNumber(0);
			undoTrans.setRemark(remark);
			undoTrans.setRemitBatch(null);
			undoTrans.setInvoiceHeader(null);
			undoTrans.setExportStatus(0);
			undoTrans.setARBalance(null);	
			undoTrans.setParentARTransaction(null);	
			undoTrans.setClientLink(null);
			undoTrans.setCommissionCalculated(false);		
			undoTrans.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());
			undoTrans.setOriginalArtransaction(cat.getOriginalArtransaction());			
			undoTrans.setOrigin(6);
			
			// The undo transaction is created first, so it has an ID before the reversal links to
			// it.
			undoTrans.setID(create(trans, undoTrans));
			
			reversePayment(trans, cat, undoTrans, cDate, recordNsfFee, remark, true);

			trans.commit();
		} catch (Exception e) {
			// A ReversePaymentException is rethrown unchanged without the rollback below. The
			// transaction is still released in finally.
			if (e instanceof ReversePaymentException)
				throw (ReversePaymentException) e;
			trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}		
	}	
	
	/**
	 * Runs inside the caller's transaction and never commits. The NSF fee is not recorded and no
	 * remark is passed.
	 */
	public void reversePayment(Transaction trans, long artransactionID, ARTransaction neutralizingARTrans, Date cDate) throws ReversePaymentException, ServerArchipelException {
		try {
			ARTransaction cat = new ARTransaction(artransactionID);
			loadInfo(trans, cat);
			// The amount is copied from the reversed transaction before store, so the stored
			// neutralizing entry matches it.
			neutralizingARTrans.setAmount(cat.getAmount());
			store(trans, neutralizingARTrans);
			reversePayment(trans, cat, neutralizingARTrans, cDate, false, null, false);
		} catch (Exception e) {
			if (e instanceof ReversePaymentException)
				throw (ReversePaymentException) e;
			ExceptionHandlerServer.handle(e);
		}	
    }

	public void reversePayment(Transaction trans, ARTransaction payment, ARTransaction neutralizingARTrans, Date cDate,
			boolean recordNsfFee, String remark, boolean calledFromCashApp)
			throws ReversePaymentException, ServerArchipelException {
		// Stays -1 unless a duplicate NSF fee is found (then 1). It is thrown only at the end, so
		// the unapply, the undo application and the card status update all run first within trans.
		int throwReversePaymentExceptionType = -1;
		try {
			// unapply all cash applications for given payment
			unapplyPayment(trans, payment.getID(), remark);

			// undo payment
			Timestamp timestampcDate = new Timestamp(cDate.getTime());
			long currentSystemUserID = getSession().getSysUserProfile().getID();
			// This runs after unapplyPayment has released the payment's applications. It applies
			// the whole payment amount as credit against the neutralizing debit, so the payment is
			// used up by the reversal.
			CashApplication caUndo = new CashApplication();
			caUndo.setCreditARTransaction(payment);
			caUndo.setDebitARTransaction(neutralizingARTrans);
			caUndo.setApplyDate(cDate);
			caUndo.setApplyTimestamp(timestampcDate);
			caUndo.setApplySystemUserID(currentSystemUserID);
			caUndo.setAmount(payment.getAmount());
			caUndo.setUnapplyDate(null);
			caUndo.setUnapplyTimestamp(null);
			// A -1 user with unapplied false marks an application that is still active. The other
			// application records in this class use the same pair.
			caUndo.setUnapplySystemUserID(-1);
			caUndo.setUnapplied_YN(false);
			caUndo.setOrigin((byte) 1);
			pdCashApplication.create(trans, caUndo);

			if (recordNsfFee) {
				// add NSF Fee for the business unit
				ARTransactionType nsfFeeTransType = pdARTransactionType.getARTransactionTypeForUsage(trans, 5, null,
						(long) -1);
				Float f = AppServer.getFloatSettingValue("NSFFEE");
				// If the NSFFEE setting is missing, the fee amount is 0, and the fee record is
				// still created.
				float nsfFeeSysSetting = f == null ? (float) 0 : f.floatValue();
				ARTransaction nsfFee = new ARTransaction();
				nsfFee.setBusinessUnit(getSession().getCurrentBusinessUnit());
				nsfFee.setBillToCustomerLinK(payment.getBillToCustomerLinK());
				nsfFee.setDelToCustomerLink(null);
				nsfFee.setArtransactionDate(cDate);
				nsfFee.setDebitCredit("D");
				nsfFee.setARTransactionType(nsfFeeTransType);
				nsfFee.setCurrency(payment.getCurrency());
				nsfFee.setAmount(nsfFeeSysSetting);
				nsfFee.setRoute(null);
				nsfFee.setPaymenttype(payment.getPaymenttype());
				nsfFee.setRemitIdentification(payment.getRemitIdentification());
				nsfFee.setInvoiceNumber((long) 0);
				nsfFee.setRemark(remark);
				nsfFee.setRemitBatch(null);
				nsfFee.setInvoiceHeader(null);
				nsfFee.setExportStatus(0);
				nsfFee.setARBalance(null);
				nsfFee.setParentARTransaction(null);
				nsfFee.setClientLink(null);
				nsfFee.setCommissionCalculated(false);
				nsfFee.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());
				nsfFee.setIsOpen_YN(true);
				// check for duplicates!
				long existingNsfFeeID = getUnique(trans, nsfFee);
				// getUnique returns the ID of a matching fee, if one exists, so reversing the
				// payment twice does not record a second fee.
				if (existingNsfFeeID > 0) {
					// duplicate
					throwReversePaymentExceptionType = 1;
				} else {
					nsfFee.setID(create(trans, nsfFee));
				}
			}

			if (hasCreditCardInterface()) {
				CreditCardTransaction cct = null;
				// A failed lookup is only logged, and cct stays null. The card status is then left
				// unchanged and the reversal continues.
				try {
					cct = billingService.findCreditCardTransaction(trans, payment.getID());
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
				// Only statuses 0 and 3 move to 4; any other status is left as it is.
				if (cct != null && (cct.getStatus() == 0 || cct.getStatus() == 3)) {
					pdCreditCardTrans.updateCreditCardTransactionStatus(trans, cct.getID(), 4);
				}
			}

			if (throwReversePaymentExceptionType > 0) {
				throw new ReversePaymentException(throwReversePaymentExceptionType);
			}
		} catch (Exception e) {
			// ReversePaymentException reaches the caller unchanged; every other failure goes to
			// ExceptionHandlerServer.handle.
			if (e instanceof ReversePaymentException) {
				throw (ReversePaymentException) e;
			}
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			unapplyPayment(trans, artransactionID, null, debitTransWithNeutralizingWriteOffs);
		} catch (Exception e) {
			trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			trans.commit();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public void unapplyPayment(Transaction trans, long artransactionID) throws Exception {
		unapplyPayment(trans, artransactionID, null, null);
	}

	public void unapplyPayment(Transaction trans, long artransactionID, String newRemark) throws Exception {
		unapplyPayment(trans, artransactionID, newRemark, null);
	}

	/**
	 * The payment is stored with origin 6 before its applications are walked. A null or blank
	 * newRemark keeps the stored remark.
	 */
	private void unapplyPayment(Transaction trans, long artransactionID, String newRemark,
			HashMap debitTransWithNeutralizingWriteOffs) throws Exception {
		ARTransaction artrans = new ARTransaction(artransactionID);
		loadInfo(trans, artrans);

		if (newRemark != null && !newRemark.trim().equals(""))
			artrans.setRemark(newRemark);

		artrans.setOrigin(6);
		store(trans, artrans);

		// get all cash applications for this payment
		ArrayList appliedCashApplications = pdCashApplication.getAppliedCashApplications(trans, artransactionID);
		Iterator it = appliedCashApplications.iterator();
		double am = 0;
		while (it.hasNext()) {
			CashApplication ca = (CashApplication) it.next();
			// Reset for each application, so write-off amounts found for one debit do not carry
			// over to the next.
			am = 0;

			ARTransaction at = ca.getDebitARTransaction();
			load(trans, at);

			// The unapply date, time and user are read again for each application, so their
			// timestamps can differ slightly.
			Date applyDateToday = new Date(System.currentTimeMillis());
			Timestamp applyTimestampToday = new Timestamp(System.currentTimeMillis());
			long currentSystemUserID = getSession().getSysUserProfile().getID();

			// mark current ca as unapplied & update record
			ca.setUnapplied_YN(true);
			ca.setUnapplyDate(applyDateToday);
			ca.setUnapplyTimestamp(applyTimestampToday);
			ca.setUnapplySystemUserID(currentSystemUserID);
			pdCashApplication.store(trans, ca);

			// check also if there is write off transaction - neutralize write off
			// records are sent through a hashmap
			am += checkWriteOffTransAndNeutralizeThem(trans, debitTransWithNeutralizingWriteOffs, at.getID());

			// compensate credit discount
			compensateCreditDiscount(trans, at, am, false, 4);

			// check if debit has discount application; if yes, undo the discount
			if (at.getARTransactionType().getTypeNumber() == 4)
				compensateDebitDiscount(trans, at, false, 4);

			// clear the remittance batch of the debited transaction
			if (at.getARTransactionType().getTypeNumber() == 1) {
				loadInfo(trans, at);
				at.setRemitBatch(null);
				try {
					store(trans, at);
				} catch (Exception e) {
					throw e;
				}
			}

		}
	}

	/**
	 * Outer map: debit ID (a long, autoboxed for the lookup, so keys must be Long) to an inner map
	 * of write-off transaction to neutralizing type. A null outer map, or a missing ID, returns 0.
	 */
	private double checkWriteOffTransAndNeutralizeThem(Transaction trans, HashMap debitTransWithNeutralizingWriteOffs,
			long at_ID) throws Exception {
		if (debitTransWithNeutralizingWriteOffs == null)
			return 0;
		double amount = 0;
		if (debitTransWithNeutralizingWriteOffs.containsKey(at_ID)) {
			HashMap neutralizingWriteOffARTrans = (HashMap) debitTransWithNeutralizingWriteOffs.get(at_ID);
			if (neutralizingWriteOffARTrans != null && neutralizingWriteOffARTrans.size() > 0) {
				Iterator ithm = neutralizingWriteOffARTrans.keySet().iterator();
				while (ithm.hasNext()) {
					ARTransaction writeOffRTrans = (ARTransaction) ithm.next();
					ARTransactionType neutralizingArTransType = (ARTransactionType) neutralizingWriteOffARTrans
							.get(writeOffRTrans);
					loadInfo(trans, writeOffRTrans);
					// A fresh copy of the write-off's stored fields. Side, amount, type and
					// invoice links are overridden below before it is created as the neutralizing
					// debit.
					ARTransaction artNeu = new ARTransaction(writeOffRTrans.getID());
					loadInfo(trans, artNeu);

					if (writeOffRTrans.getDebitCredit().equals("C")) {
						// check if it was actually applied
						CashApplication ca = pdCashApplication.getWriteOffCashApplicationTransaction(trans, at_ID,
								writeOffRTrans.getID(), true);
						// Only a write-off credit with an application record is neutralized: that
						// application is unapplied and the credit is reapplied to the new debit.
						if (ca != null) {
							// neutralize the write off record - when payment is unapplied
							artNeu.setDebitCredit("D");
							artNeu.setAmount(writeOffRTrans.getAmount());
							artNeu.setARTransactionType(neutralizingArTransType);
							artNeu.setInvoiceNumber((long) 0);
							artNeu.setInvoiceHeader(null);
							artNeu.setOriginalArtransaction(-1);
							artNeu.setTotalAppliedAmount(0);
							artNeu.setIsOpen_YN(true);
							create(trans, artNeu);

							// Now unapply the cash application between the original write off credit
							// transaction
							// and the original cash payment transaction
							Date dateToday = new Date(System.currentTimeMillis());
							Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
							long currentSystemUserID = getSession().getSysUserProfile().getID();
							ca.setUnapplied_YN(true);
							ca.setUnapplyDate(dateToday);
							ca.setUnapplySystemUserID(currentSystemUserID);
							ca.setUnapplyTimestamp(timestampToday);
							pdCashApplication.store(trans, ca);

							// Now apply the new neutralizing debit to the given writeOffRTrans
							CashApplication caNew = new CashApplication();
							caNew.setCreditARTransaction(writeOffRTrans);
							caNew.setDebitARTransaction(artNeu);
							caNew.setApplyDate(dateToday);
							caNew.setApplyTimestamp(timestampToday);
							caNew.setApplySystemUserID(currentSystemUserID);
							caNew.setAmount(artNeu.getAmount());
							caNew.setUnapplyDate(null);
							caNew.setUnapplyTimestamp(null);
							caNew.setUnapplySystemUserID(-1);
							caNew.setUnapplied_YN(false);
							caNew.setOrigin((byte) 1);
							pdCashApplication.create(trans, caNew);

							// set original transaction
							writeOffRTrans.setOriginalArtransaction(writeOffRTrans.getID());
							// clear invoice header & invoice number
							writeOffRTrans.setInvoiceNumber((long) 0);
							writeOffRTrans.setInvoiceHeader(null);
							store(trans, writeOffRTrans);
						}
					}
					// Every write-off in the inner map is summed, including debit ones and ones
					// skipped above. For example, 10.00 and 5.50 return 15.50.
					amount += writeOffRTrans.getAmount();
				}
			}
		}
		return amount;
	}

	/**
	 * Unapplies only the applications between this debit and this payment, narrowed by
	 * cashApplicationID. The steps then repeat the per-debit steps of unapplyPayment for this one
	 * debit.
	 */
	@Override
	public void unapplySelectedPayment(Transaction trans, long artransactionID, long paymentID,
			HashMap debitTransWithNeutralizingWriteOffs, long cashApplicationID) throws ServerArchipelException {
		ARTransaction arDebit = new ARTransaction(artransactionID);
		// Replaced by the getMinInfo result; the new ARTransaction above is not kept.
		arDebit = getMinInfo(trans, artransactionID);

		ARTransaction payment = new ARTransaction(paymentID);
		loadInfo(trans, payment);

		ArrayList cashApplications = null;
		try {
			cashApplications = pdCashApplication.getCashApplicationsForSelectedPayment(trans, artransactionID,
					paymentID, cashApplicationID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Captured once, so every application unapplied here shares the same unapply stamp.
		Date applyDateToday = new Date(System.currentTimeMillis());
		Timestamp applyTimestampToday = new Timestamp(System.currentTimeMillis());
		long currentSystemUserID = getSession().getSysUserProfile().getID();
		Iterator it = cashApplications.iterator();
		while (it.hasNext()) {
			CashApplication ca = (CashApplication) it.next();
			// mark current ca as unapplied & update record
			ca.setUnapplied_YN(true);
			ca.setUnapplyDate(applyDateToday);
			ca.setUnapplyTimestamp(applyTimestampToday);
			ca.setUnapplySystemUserID(currentSystemUserID);
			pdCashApplication.store(trans, ca);
		}
		// check also if there is write off transaction - neutralize write off records
		double am = 0;
		try {
			am += checkWriteOffTransAndNeutralizeThem(trans, debitTransWithNeutralizingWriteOffs, artransactionID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// compensate credit discount
		compensateCreditDiscount(trans, arDebit, am, true, 4);

		// define now the debit discount (if any) to this specific payment
		CashApplication debitDiscount = null;
		try {
			debitDiscount = pdCashApplication.getDiscountDebit(trans, paymentID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		if (debitDiscount != null) {
			ARTransaction atDD = debitDiscount.getDebitARTransaction();
			load(trans, atDD);
			// compensate debit discount
			compensateDebitDiscount(trans, atDD, false, 4);
			debitDiscount.setUnapplied_YN(true);
			debitDiscount.setUnapplyDate(applyDateToday);
			debitDiscount.setUnapplyTimestamp(applyTimestampToday);
			debitDiscount.setUnapplySystemUserID(currentSystemUserID);
			pdCashApplication.store(trans, debitDiscount);
		}

		// clear the remittance batch of the debited transaction
		if (arDebit.getARTransactionType().getTypeNumber() == 1) {
			loadInfo(trans, arDebit);
			arDebit.setRemitBatch(null);
			try {
				store(trans, arDebit);
			} catch (Exception e) {
				throw e;
			}
		}
	}

	public void compensateDebitDiscount(Transaction trans, ARTransaction at, boolean updateDebitWithTheDiscount,
			int typeNo) throws ServerArchipelException {
		// Returns without doing anything unless the transaction is a debit of type 4.
		if (!at.getDebitCredit().equals("D") || at.getARTransactionType().getTypeNumber() != 4)
			return;

		ARTransaction atDC = new ARTransaction();
		atDC.setDebitCredit("C");
		atDC.setARTransactionType(pdARTransactionType.getARTransactionType(trans, "C", typeNo));
		atDC.setAmount(at.getAmount());
		atDC.setInvoiceNumber((long) 0);
		atDC.setInvoiceHeader(null);
		atDC.setBusinessUnit(at.getBusinessUnit());
		atDC.setBillToCustomerLinK(at.getBillToCustomerLinK());
		atDC.setCurrency(at.getCurrency());
		atDC.setArtransactionDate(at.getArtransactionDate());
		atDC.setPaymenttype(4);
		atDC.setExportStatus(0);

		// first verify if it is already defined the discount credit for the specific
		// debt
		long otherArTransactionSimilarWithArDebitID = verifyIfAnyOtherTransactionExist(trans,
				atDC.getBusinessUnit().getID(), atDC.getArtransactionDate(), atDC.getBillToCustomerLinK().getID(),
				atDC.getARTransactionType().getID(), atDC.getInvoiceNumber(), atDC.getRemitIdentification(),
				atDC.getDebitCredit());

		// -1 means no matching discount credit exists yet for this business unit, date, customer,
		// type, invoice number, remit identification and side.
		if (otherArTransactionSimilarWithArDebitID == -1) {
			// create discount credit record
			create(trans, atDC);
		} else {
			// reuse the existing discount credit and update its open amount
			atDC.setID(otherArTransactionSimilarWithArDebitID);
			ArrayList ar = new ArrayList();
			ar.add(otherArTransactionSimilarWithArDebitID);
			// The existing credit is reused, and its ID is what the application lookup below uses.
			updateAmountForOpenDiference(trans, atDC.getAmount(), ar);
		}

		// apply the discount credit only if it is not yet applied to this debit
		ArrayList cashApplications = null;
		try {
			cashApplications = pdCashApplication.getCashApplicationsForSelectedPayment(trans, at.getID(), atDC.getID(),
					-1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Applies the credit only when no application links it to this debit yet, so calling this
		// again does not apply it twice.
		if (cashApplications == null || cashApplications.size() == 0) {
			Date dateToday = new Date(System.currentTimeMillis()); // apply date
			Timestamp timestampToday = new Timestamp(System.currentTimeMillis()); // apply timestamp
			long currentSystemUserID = getSession().getSysUserProfile().getID(); // apply system user

			// create cash application record to apply the discount
			CashApplication caDC = new CashApplication();
			caDC.setCreditARTransaction(atDC);
			caDC.setDebitARTransaction(at);
			caDC.setApplyDate(dateToday);
			caDC.setApplyTimestamp(timestampToday);
			caDC.setApplySystemUserID(currentSystemUserID);
			// The full debit amount is applied.
			caDC.setAmount(at.getAmount());
			caDC.setUnapplyDate(null);
			caDC.setUnapplyTimestamp(null);
			caDC.setUnapplySystemUserID(-1);
			caDC.setUnapplied_YN(false);
			caDC.setOrigin((byte) 1);
			pdCashApplication.create(trans, caDC);
		}
	}

	/**
	 * The discount is compensated only when the debit's open amount, less the write-off amount am,
	 * is zero or more. For example, amount 100, applied 80 and am 15 leave 5, so it runs; am 25
	 * leaves -5, so it is skipped.
	 */
	public void compensateCreditDiscount(Transaction trans, ARTransaction at, double am,
			boolean updateDebitWithTheDiscount, int typeNo) throws ServerArchipelException {
		// undo the discount credit applied to the debit, if its open amount allows it
		if ((at.getAmount() - at.getTotalAppliedAmount() - am) >= 0) {
			CashApplication ca = null;
			try {
				ca = pdCashApplication.getDiscountCredit(trans, at.getID());
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			if (ca != null) {
				// create new debit transaction with the amount of the discount credit
				ARTransaction atDC = ca.getCreditARTransaction();
				load(trans, atDC);
				// A new debit equal to the discount credit absorbs that credit. The credit's old
				// application is unapplied and the credit is reapplied to this debit.
				ARTransaction atDD = new ARTransaction();
				atDD.setDebitCredit("D");
				atDD.setARTransactionType(pdARTransactionType.getARTransactionType(trans, "D",
						typeNo));
				atDD.setAmount(atDC.getAmount());
				atDD.setInvoiceNumber((long) 0);
				atDD.setInvoiceHeader(null);
				atDD.setBusinessUnit(atDC.getBusinessUnit());
				atDD.setBillToCustomerLinK(atDC.getBillToCustomerLinK());
				atDD.setCurrency(atDC.getCurrency());
				atDD.setArtransactionDate(atDC.getArtransactionDate());
				atDD.setPaymenttype(4);
				atDD.setExportStatus(0);
				create(trans, atDD);

				// then unapply cash application associated with atDC
				Date dateToday = new Date(System.currentTimeMillis());
				Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
				long currentSystemUserID = getSession().getSysUserProfile().getID();
				ca.setUnapplied_YN(true);
				ca.setUnapplyDate(dateToday);
				ca.setUnapplySystemUserID(currentSystemUserID);
				ca.setUnapplyTimestamp(timestampToday);
				pdCashApplication.store(trans, ca);

				// next apply atDC to new atDD debit transaction - create new ca from atDC to
				// atDD
				CashApplication caDD = new CashApplication();
				caDD.setCreditARTransaction(atDC);
				caDD.setDebitARTransaction(atDD);
				caDD.setApplyDate(dateToday);
				caDD.setApplyTimestamp(timestampToday);
				caDD.setApplySystemUserID(currentSystemUserID);
				caDD.setAmount(atDC.getAmount());
				caDD.setUnapplyDate(null);
				caDD.setUnapplyTimestamp(null);
				caDD.setUnapplySystemUserID(-1);
				caDD.setUnapplied_YN(false);
				caDD.setOrigin((byte) 1);
				pdCashApplication.create(trans, caDD);

				// Setting the original transaction to the credit's own ID follows the same rule as
				// for write-offs in checkWriteOffTransAndNeutralizeThem.
				atDC.setOriginalArtransaction(atDC.getID());
				store(trans, atDC);
			}
		}
	}

	/**
	 * Perform some exportable view mappings to database column names
	 */
	public String getDBColumnByProperty(String property)
	{
		// Matching is exact and case-sensitive. The returned text is raw SQL and relies on the
		// table aliases of the query it is placed in. An unknown property throws at the end.
		if ( property.equals("BillToCustomerLinK"))
		{
			return "A.BILLTOCUSTOMER_LINK_ID";
		}
		if ( property.equals("customer"))	
		{
			return "CL1.CUSTOMER_ID";
		}
		else if(property.equals("deltocustomer_number"))
		{
			return "CL2.CUSTOMERNUMBER";
		}	
		else if(property.equals("deltocustomer_name"))
		{
			return "CL2.NAME";
		}		
		else if(property.equals("currency_code"))
		{
			return "CURRENCY.CODE";
		}	
		else if(property.equals("route_number"))
		{
			return "ROUTE.ROUTENUMBER";
		}	
		else if(property.equals("closingtrans_remit"))
		{
			return "B.REMITIDENTIFICATION";
		}			
		else if ( property.equals("ArtransactionDate"))
		{
			return "A.ARTRANSACTIONDATE";
		}
		else if ( property.equals("DebitCredit"))
		{
			return "A.DEBITCREDIT";
		}		
		else if ( property.equals("Amount"))
		{
			return "A.AMOUNT";
		}	
		else if ( property.equals("RemitIdentification"))
		{
			return "A.REMITIDENTIFICATION";
		}		
		else if ( property.equals("Paymenttype"))
		{
			return "A.PAYMENTTYPE";
		}		
		else if ( property.equals("InvoiceNumber"))
		{
			return "A.INVOICENUMBER";
		}	
		else if ( property.equals("Remark"))
		{
			return "A.REMARK";
		}			
		else if ( property.equals("ARTransactionType"))
		{
			return "C.TYPENUMBER";
		}		
		else if ( property.equals("RemitBatch"))
		{
			return "A.REMITBATCH_ID";
		}			
		else if ( property.equals("BusinessUnit"))
		{
			return "A.BUSINESSUNIT_ID";
		}		
		else if( property.equals("type_predefined"))
		{
			return "C.PREDEFINED";
		}
		else if(property.equals("id"))
		{
			return "A.ARTRANSACTION_ID";
		}
		else if(property.equals("exportStatus"))
		{
			return "A.EXPORTSTATUS";
		}		
		else if ( property.equals("ArtransactionDate_trunc"))
		{
			// Oracle calls GETDATEONLY without a schema prefix; the other server needs the "dbo."
			// prefix.
			return (isOracleServer() ? "" : "dbo.")+"GETDATEONLY(A.ARTRANSACTIONDATE)";
		}
		else if(property.equals("billtocustomer_number"))
		{
			return "CL1.CUSTOMERNUMBER";
		}	
		else if(property.equals("billtocustomer_name"))
		{
			return "CL1.NAME";
		}			
		else if(property.equals("cluster"))
		{
			return "CC.CODE";
		}
		else if(property.equals("CLIENT_NR"))
		{
			return "IHC.CLIENTNUMBER";
		}
		else if(property.equals("CLIENT_NAME"))
		{
			return "IHC.NAME";
		}
		else if(property.equals("CLIENT_ROOM"))
		{
			return "IHC.ROOMNUMBER";
		}
		else if(property.equals("CLIENT_TYPE"))
		{
			return "IHC.CLIENTTYPE";
		}
		else if(property.equals("CLIENT_DEBITOR_NR"))
		{
			return "CBI.DEBTORNUMBER";
		}	
		else if(property.equals("dueDate"))
		{
			return 	"(SELECT IHE.PAYMENTTERMSDUEDATE\n" +
					 	"         FROM INVOICEHEADEREXTRAINFO IHE\n" +
					 	"         WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID)";
		}	
		else if(property.equals("DaysPastDue"))
		{
			return 	"abs(getDateDiff(sysdate, (SELECT IHE.PAYMENTTERMSDUEDATE\n" +
					 	"         FROM INVOICEHEADEREXTRAINFO IHE\n" +
					 	"         WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID))-1)";
		}	
		else if(property.equals("EXTENDED_DELTO_NUMBER"))
		{
			return "CL2.CUSTOMERNUMBER";
		}	
		else if(property.equals("EXTENDED_DELTO_SEARCHANAME"))
		{
			return "VDELTOCUST.SEARCHNAME";
		}	
		else if(property.equals("EXTENDED_BILLTO_NUMBER"))
		{
			return "CL1.CUSTOMERNUMBER";
		}	
		else if(property.equals("EXTENDED_BILLTO_SEARCHANAME"))
		{
			return "(SELECT BILLTOCUST.SEARCHNAME FROM CUSTOMER BILLTOCUST WHERE BILLTOCUST.CUSTOMER_ID = A.BILLTOCUSTOMER_LINK_ID)";
		}	
		else if(property.equals("EXTENDED_PAYBY_NUMBER"))
		{
			return "VPAYBY.CUSTOMERNUMBER";
		}		
		else if(property.equals("EXTENDED_PAYBY_SEARCHANAME"))
		{
			return "VPAYBY.SEARCHNAME";
		}	
		else if(property.equals("EXTENDED_COMMON_NUMBER"))
		{
			return "VDELTOCUST.COMMONCUSTNR";
		}	
		else if(property.equals("EXTENDED_COMMON_SEARCHANAME"))
		{
			return "VDELTOCUST.COMMONSEARCHNAME";
		}	
		else if(property.equals("EXTENDED_MASTERACC_NUMBER"))
		{
			return "VDELTOCUST.MACCUSTNR";
		}	
		else if(property.equals("EXTENDED_MASTERACC_SEARCHANAME"))
		{
			return "VDELTOCUST.MACSEARCHNAME";
		}	
		else if(property.equals("EXTENDED_CHAIN_CODE"))
		{
			return "VDELTOCUST.CHCODE";
		}	
		else if(property.equals("EXTENDED_INVOICE_FREQUENCY"))
		{
			return "H.INVOICEFREQUENCY_ID";
		}											
		
		// Callers get an exception for any unmapped property, never a null column.
		throw new IllegalArgumentException("Wrong property : " + property);
	}		

	
	
	
	/**
	 * Get total tax amount for given artransaction object
	 * 
	 * @param trans
	 * @param artrans
	 * @return
	 * @throws ServerArchipelException
	 */
	public double getTaxAmount(Transaction trans, ARTransaction artrans) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double taxAmount = 0.;		
		
		artrans.getCurrency().getInvoiceAmountDecimals();
		String sqlStatement = null;
		try
		{
			// DISTINCT keeps a turnover group that sits in several tax groups from being counted
			// more than once. If no detail matches, SUM yields NULL and getDouble turns that into
			// 0.
			sqlStatement =     "SELECT sum(AD.AMOUNT) " + 
					 		"FROM ARTRANSACTIONDETAIL AD, " +
					 		"(select distinct taxgroup.turnovergroup_id from taxgroup) tg " +
					 		"WHERE AD.TURNOVERGROUP_ID = tg.turnovergroup_id and " +
					 		"AD.ARTRANSACTION_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artrans.getID());						
			rs = stmt.executeQuery();
			if ( rs.next())
			{
				taxAmount = rs.getDouble(1);
			}
			else
			{
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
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
			catch (Exception ignore)
			{
				ExceptionHandlerServer.handle(ignore);
			}
		}
		
		return taxAmount;		
	}
	
	
	/**
	 * Process the given ARTransaction object. This will create corresponding records in
	 * ARTransLedgerAccounts table.
	 * 
	 * The amount of the artranasction will automatically be split according to the weight
	 * connected to the found Ledgeraccount
	 * 
	 * @param trans
	 * @param artrans
	 * @return
	 * @throws ServerArchipelException
	 */
	public double processTransaction(Transaction trans, ARTransaction artrans) throws ServerArchipelException
	{
		// Returns the sum of all ledger account shares written, kept to 6 decimals.
		double retValue = 0.;
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
				
		ArrayList arTransLedgerAccounts = new ArrayList();
		ARTransLedgerAccounts tla = null;
		
		// -1 never matches a real group ID, so the first row always starts a new turnover group.
		long previousTournoverGroup = -1;
		
		// Part of the current turnover group's amount not yet given to a ledger account.
		double X = 0.;
		
		double amount = 0.;
		int noOfDecimals = artrans.getCurrency().getInvoiceAmountDecimals();
		String sqlStatement = null;
		try
		{
			
			// collect the turnover groups of this transaction that have no ledger accounts
			String msg = "";
			// Turnover groups used by this transaction with neither general ledger accounts nor a
			// link specific to the delivery customer's country and market segment. Codes can
			// repeat when several details share a group.
			sqlStatement = "select t.code " +
					 	"\tfrom artransactiondetail a, turnovergroup t " +
					 	"\twhere a.turnovergroup_id = t.turnovergroup_id and " +
					 	"\t\t\t\ta.artransaction_id = ? and " +
					 	"\t\t\t\tnot exists (select l.turnovergroup_id " +
					 	"from LEDGERACCTSPERTURNOVERGROUP l " +
					 	"\t\t\t\t\t\t\t\t\t\t\twhere l.turnovergroup_id = a.turnovergroup_id  " +
					 	"\t\t\t\t\t\t\t\t\t\tunion all " +
					 	"\t\t\t\t\t\t\t\t\t\tselect s.turnovergroup_id " +
					 	"from SPECIFICLEDGERACCOUNTLINK s, customer c, artransaction aa " +
					 	"\t\t\t\t\t\t\t\t\t\twhere s.turnovergroup_id = a.turnovergroup_id and " +
					 	"\t\t\t\t\t\t\t\t\t\t\t\t\ta.artransaction_id = aa.artransaction_id and " +
					 	"\t\t\t\t\t\t\t\t\t\t\t\t\taa.deltocustomer_link_id = c.customer_id and " +
					 	"\t\t\t\t\t\t\t\t\t\t\t\t\ts.country_id = c.country_id and " +
					 	"\t\t\t\t\t\t\t\t\t\t\t\t\ts.marketsegment_id = c.marketsegment_id)";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artrans.getID());
			rs = stmt.executeQuery();
			while ( rs.next())
			{
				msg += rs.getString(1) + ", "; 
			}
			stmt.close();
			if (! msg.equals(""))
			{
				// Cuts the trailing ", " from the collected codes. Nothing is distributed when any
				// group lacks accounts.
				throw new ServerArchipelException(getResourceBundle().getString("msgNo_LedgerAccounts_are_defined") + " " + msg.substring(0, msg.length()-2) + "!", "");
			}
			
			// Tax is stored rounded to the currency's invoice decimals before the split.
			artrans.setTaxAmount(ABSUtil.round(getTaxAmount(trans, artrans), noOfDecimals));
			
			// General accounts apply only when no specific link matches the delivery customer's
			// country and market segment. The outer join keeps a transaction without a delivery
			// customer on the general accounts. ORDER BY is required: the remainder logic below
			// expects all rows of a turnover group to arrive together.
			sqlStatement =
				"SELECT AD.ARTRANSACTION_ID, " +
						"AD.TURNOVERGROUP_ID turnoverGroupID, "+
						"AD.AMOUNT, " +
						"LA.LEDGERACCOUNTS_ID, " +
						"LA.PERCENTAGE, " +
						"AD.BUSINESSUNIT_ID" +

				" FROM ARTRANSACTIONDETAIL AD, LEDGERACCTSPERTURNOVERGROUP LA " +
						" , ARTRANSACTION AT left outer join CUSTOMER C" + 
							" on C.CUSTOMER_ID = AT.DELTOCUSTOMER_LINK_ID" +
				" WHERE AD.TURNOVERGROUP_ID = LA.TURNOVERGROUP_ID AND "+
						"        AD.ARTRANSACTION_ID = ?" + 
				" and        AD.ARTRANSACTION_ID = AT.ARTRANSACTION_ID" +
				" and        NOT EXISTS (" +
					"SELECT SLA.LEDGERACCOUNTS_ID" +
					" FROM SPECIFICLEDGERACCOUNTLINK SLA WHERE " + 
									" SLA.TURNOVERGROUP_ID = AD.TURNOVERGROUP_ID AND " +
									"SLA.COUNTRY_ID = C.COUNTRY_ID AND " + 
									" SLA.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID" +
				")  UNION ALL " +
				"SELECT AD.ARTRANSACTION_ID, " +
						"AD.TURNOVERGROUP_ID turnoverGroupID, "+
						"AD.AMOUNT, " +
						"SLA.LEDGERACCOUNTS_ID, " +
						"SLA.PERCENTAGE, " +
						"AD.BUSINESSUNIT_ID" +
				" FROM ARTRANSACTIONDETAIL AD, SPECIFICLEDGERACCOUNTLINK SLA" +
						" , ARTRANSACTION AT" +
						", CUSTOMER C" +
				" WHERE AD.TURNOVERGROUP_ID = SLA.TURNOVERGROUP_ID AND "+
						"        AD.ARTRANSACTION_ID = ?" + 
				" and        AD.ARTRANSACTION_ID = AT.ARTRANSACTION_ID" +
				" and C.CUSTOMER_ID = AT.DELTOCUSTOMER_LINK_ID" +
				" and        SLA.COUNTRY_ID = C.COUNTRY_ID AND SLA.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID" +
				" ORDER BY turnoverGroupID " +

			" " ;
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artrans.getID());
			stmt.setLong(2, artrans.getID());						
			rs = stmt.executeQuery();
			double percX = 100.0;
			
			while ( rs.next())
			{
				long tournoverGroup = rs.getLong(2);
				amount = rs.getDouble(3);
				long ledgerAccId = rs.getLong(4);
				// Percentages are whole numbers. The last share is detected by percX reaching
				// exactly 0, so this relies on a group's shares adding up to 100.
				int percentage = rs.getInt(5);
				
				long buID = rs.getInt(6);
				
				tla = new ARTransLedgerAccounts();				
				boolean bExist = false;
				
				// Shares are merged per ledger account and business unit. Rows from different
				// turnover groups that hit the same pair add up into one record.
				Iterator it = arTransLedgerAccounts.iterator();				
				
				while(it.hasNext())
				{
					ARTransLedgerAccounts tlacc = (ARTransLedgerAccounts)it.next();
					
					if (tlacc.getLedgerAccount().getID() == ledgerAccId && tlacc.getBusinessUnit().getID() == buID)
					{
						tla = tlacc;
						bExist = true;
						break;
					}
				}
				
				if ( !bExist)
				{
					tla.setArtransaction(artrans);
					tla.setLedgerAccount(new LedgerAccount(ledgerAccId));
					tla.setBusinessUnit(new BusinessUnit(buID));
					arTransLedgerAccounts.add(tla);
				} 
				tla.setDbFlag('I');
				
				double lX = ABSUtil.round((amount * percentage) /100.0, noOfDecimals);
				
				// the last share of a turnover group takes the remainder to avoid rounding gaps
				if (tournoverGroup != previousTournoverGroup)
				{
					percX = 100.0;					
					X = amount;
				}
				else if (percX - percentage == 0)
				{					
					lX = X;					
				}

				// Accumulated with 6 decimals so that adding shares across groups does not add
				// rounding of its own.
				tla.setAmount(ABSUtil.round((tla.getAmount() + lX),6));
				
				X = X - lX;				
				percX = percX - percentage;
				
				previousTournoverGroup = tournoverGroup;
			}
			
			Iterator it = arTransLedgerAccounts.iterator();
			while (it.hasNext())
			{
				tla = (ARTransLedgerAccounts)it.next();				
				
				pdARTransLedgerAccounts.create(trans, tla);
				
				retValue = ABSUtil.round(retValue + tla.getAmount(),6);	
				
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
			catch (Exception ignore)
			{
				ExceptionHandlerServer.handle(ignore);
			}
		}
		
		return retValue;
	}


	/**
	 * Uses its own transaction: for every given transaction, deletes its ledger account records
	 * and sets the export status back to 0. All rows are committed together or rolled back
	 * together, and the transaction is always released. An empty list commits nothing.
	 */
	public void resetProcessedFlag(ArrayList transactions) throws ServerArchipelException
	{
		Transaction trans = null;
		PreparedStatement stmtDel = null;	
		PreparedStatement stmtUpd = null;
		try
		{			
			trans = TransactionManager.getInstance().getTransaction(getSession());
			Connection con = trans.getConnection();
			
			stmtDel = con.prepareStatement("DELETE FROM artransledgeraccounts WHERE " + 
				"artransaction_id = ?");
			
			stmtUpd = con.prepareStatement("UPDATE artransaction SET " + 		
				"exportstatus = " + String.valueOf(0) + " WHERE " +
				" artransaction_id = ? ");
			Iterator it = transactions.iterator();
			while(it.hasNext())
			{
				ARTransaction at = (ARTransaction)it.next();				
				
				stmtDel.setLong(1, at.getID());
				stmtDel.execute();
				stmtUpd.setLong(1, at.getID());
				stmtUpd.execute();
				
									
			}
			
			
			trans.commit();
		}			
		catch (Exception e)
		{
			if (trans != null)
			{
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if ( stmtDel != null)
				{
					stmtDel.close();	
				}
				if ( stmtUpd != null)
				{
					stmtUpd.close();	
				}				
			} catch (Exception ignore)
			{
				ExceptionHandlerServer.handle(ignore);
			}
			if ( trans != null)
			{
				TransactionManager.getInstance().releaseTransaction(trans);		
			}
		}

	}
	
	/**
	 * Resets the export status flag
	 * 
	 * Bookkeeping systems 2 and 3 use the Fibu handling, all others the generic one.
	 */
	public void	resetExportedFlag(Transaction trans, ArrayList transactions, boolean updateStatusToProcessed) throws ServerArchipelException
	{
		// Settings 2 and 3 take the Fibu handling; any other value takes the generic one.
		int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");

		if ( bookKeepingSystem != 2 && bookKeepingSystem != 3 )
		{
			resetExportedFlagOther(trans, transactions, bookKeepingSystem, updateStatusToProcessed);
		}
		else
		{
			resetExportedFlagFibu(trans, transactions);
		}
	}




	/**
	 * Resets the export status flag of the given transactions and of the
	 * transactions of their child invoices
	 */
	private void	resetExportedFlagFibu(Transaction trans, ArrayList transactions) throws ServerArchipelException
	{

		// Commits or rolls back the caller's transaction, so the caller must not rely on it
		// staying open.
		PreparedStatement stmt = null;
		PreparedStatement stmtChild = null;
		try
		{			
			
			Connection con = trans.getConnection();
			// Sets status 1 only on transactions whose invoice is not a child invoice, that is,
			// whose header is its own parent or which have no invoice. Child invoices are handled
			// through their parent by the next statement.
			stmt = con.prepareStatement
			(
				"UPDATE artransaction " +
				" SET exportstatus = " + String.valueOf(1) + 
				" WHERE artransaction_id = ? " +
				"\t\t\t  and not exists (select ar.artransaction_id " + 
				"                       from artransaction ar, invoiceheader ih " +
     			"     \t\t\t\t\t\t\t\t\twhere ar.artransaction_id = artransaction.artransaction_id and " +
     			"     \t\t\t\t\t\t\t\t\t\t\t\tar.invoiceheader_id = ih.invoiceheader_id and " +
     			"     \t\t\t\t\t\t\t\t\t\t\t\tih.invoiceheader_id != ih.parentinvoiceheader_id)"
			)
			;
			
			// Sets status 1 on the transactions of all child invoices whose parent header is the
			// given transaction's invoice header.
			stmtChild = con.prepareStatement
			(
				"UPDATE artransaction  " +
				" SET exportstatus = " + String.valueOf(1) + 
				" where exists (select arc.artransaction_id " +
				"\t\t\t\t\t\t\t\t\tfrom artransaction ar, invoiceheader ih, artransaction arc " +
				"\t\t\t\t\t\t\t\t\twhere ar.artransaction_id = ? and " +
     			"\t\t\t\t\t\t\t\t\t\t\t\tar.invoiceheader_id = ih.parentinvoiceheader_id and " +
     			"\t\t\t\t\t\t\t\t\t\t\t\tih.invoiceheader_id != ih.parentinvoiceheader_id and " +
     			"\t\t\t\t\t\t\t\t\t\t\t\tih.invoiceheader_id = arc.invoiceheader_id and " +
     			"\t\t\t\t\t\t\t\t\t\t\t\tarc.artransaction_id = artransaction.artransaction_id)"
			)
			;
			Iterator it =  transactions.iterator();
			int rows = 0;
			while(it.hasNext())
			{
				ARTransaction at = (ARTransaction)it.next();				
				
				stmt.setLong(1, at.getID());
				rows = stmt.executeUpdate();
				
				stmtChild.setLong(1, at.getID());
				rows = stmtChild.executeUpdate();
								
			}
			
			
			trans.commit();
		}			
		catch (Exception e)
		{
			if (trans != null)
			{
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if ( stmtChild != null)
				{
					stmtChild.close();
				}
			} catch (Exception ignore)
			{
				ExceptionHandlerServer.handle(ignore);
			}

		}

	}

	
	/**
	 * Resets the export status flag without updating the status to processed
	 */
	public void	resetExportedFlagOther(Transaction trans, ArrayList transactions, int bookKeepingSystem) throws ServerArchipelException
	{
		// Defaults updateStatusToProcessed to false.
		resetExportedFlagOther(trans, transactions, bookKeepingSystem, false);
	}

	public void resetExportedFlagOther(Transaction trans, ArrayList transactions, int bookKeepingSystem, boolean updateStatusToProcessed) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = trans.getConnection();

			// The SET list and the parameter binding below must agree. Only when bookKeepingSystem
			// is 7 or 8 and updateStatusToProcessed is false does the statement gain systemuser_id
			// and timestamp, which moves the ID placeholder from 2 to 4. Change this condition and
			// the one below together.
			String sqlStatement = "UPDATE artransaction SET exportstatus = ? " + ((bookKeepingSystem == 7 || bookKeepingSystem == 8) && !updateStatusToProcessed ? ", systemuser_id = ?, timestamp = ? " : "") + "WHERE  artransaction_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 2;
			if (((bookKeepingSystem == 7) || (bookKeepingSystem == 8)) && !updateStatusToProcessed) {
				// System 7 writes exportstatus -2 and system 8 writes -1. Every other call writes
				// 1.
				stmt.setInt(1, (bookKeepingSystem == 7 ? -2 : -1));
				stmt.setLong(2, trans.getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				idx = 4;
			} else
				stmt.setInt(1, 1);

			// The statement is prepared once and run once per transaction. The status, user and
			// timestamp stay bound, and only the ID at idx is rebound each time. An empty list
			// runs no update.
			for (Iterator it = transactions.iterator(); it.hasNext();) {
				ARTransaction at = (ARTransaction) it.next();
				stmt.setLong(idx, at.getID());
				stmt.execute();
			}
		} catch (Exception e) {
			// Rows already updated earlier in the loop are undone along with the failing one.
			if (trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	public double getSumOfCashDelays(Transaction trans, long customerID, long arTypeD1, long arTypeD2) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		double amount = 0d;

		try {
			String sqlStatement = "select sum(amount) " + "\tfrom artransaction a " + "\twhere a.billtocustomer_link_id = ? and " + "\t\t\t\ta.debitcredit = 'D' and " + "\t\t\t\t(a.artransactiontype_id = ? or a.artransactiontype_id = ?) and "
					+ "\t\t\t\ta.paymenttype = 0 and " + "\t\t\t\tnvl(a.closingtransaction_id, 0) = 0";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, arTypeD1);
			stmt.setLong(3, arTypeD2);

			rs = stmt.executeQuery();

			// An aggregate without GROUP BY always yields one row. With no matching debits the sum
			// is NULL, which getDouble reads as 0.
			if (rs.next())
				amount = rs.getDouble(1);
			else
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return amount;
	}

	@Override
	public boolean canCloseCashDelaysTransactions(Transaction trans, long customerID, long arTypeD1, double amount, long debitTransID, ArrayList cashDelays) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ARTransaction ar = null;

		// A null argument gets a local list, so the rows collected are not visible to the caller.
		if (cashDelays == null)
			cashDelays = new ArrayList();

		try {

			String sqlStatement = "select artransaction_id, amount, totalAppliedAmount  \n" + "from artransaction  \n" + "\twhere billtocustomer_link_id = ? and " + "\t\t\t\tdebitcredit = 'D' and "
					+ "\t\t\t\t(artransactiontype_id = ? ) and " + "\t\t\t\tisOpen_yn = 'Y' and " + "      paymenttype = 0 and " + "      artransaction_id <> ? and " + "      paymentType = 0 ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, arTypeD1);
			stmt.setLong(idx++, debitTransID);

			rs = stmt.executeQuery();
			double remainingValueToPay = 0d;
			while (rs.next()) {
				ar = new ARTransaction();
				ar.setID(rs.getLong(1));
				ar.setAmount(rs.getDouble(2));
				ar.setTotalAppliedAmount(rs.getDouble(3));

				remainingValueToPay += (ar.getAmount() - ar.getTotalAppliedAmount());
				cashDelays.add(ar);
			}
			return (remainingValueToPay == amount);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return false;

	}

	@Override
	public boolean isVATLineFIBU(Transaction trans, long atLedgerAccID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = "select taxgroup.taxgroup_id from taxgroup \n" + "where taxgroup.turnovergroup_id in \n" + "(select ledgeracctsperturnovergroup.turnovergroup_id \n" + "from ledgeraccounts, ledgeracctsperturnovergroup \n" + "where ledgeraccounts.ledgeraccounts_id = ledgeracctsperturnovergroup.ledgeraccounts_id \n"
					+ "and ledgeraccounts.ledgeraccounts_id = ?)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAccID);

			rs = stmt.executeQuery();

			if (rs.next())
				result = true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public ArrayList getTaxInfo(Transaction trans, long arTransactionId, long ledgerAccountId, boolean isConsolidated) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList taxInfo = new ArrayList();

		// The tg2 subselects are scalar, so each code and country pair must match at most one
		// taxgroup row or the query fails.
		String sqlStatement = "select la.taxgroup_id, " + "      c.country_id, " + "      tg1.exportcode, " + "      tg1.taxrate, " + "      tg1.country_id, " + "      (select tg2.exportcode "
				+ "         from taxgroup tg2 " + "        where tg2.code = tg1.code " + "          and tg2.country_id = c.country_id) foreign_cust_tgCode, " + "      (select tg2.taxrate "
				+ "         from taxgroup tg2 " + "        where tg2.code = tg1.code " + "          and tg2.country_id = c.country_id) foreign_cust_tgRate, " + "       (select 1 "
				+ "         from taxgroup tg3, ledgeracctsperturnovergroup latg " + "         where latg.ledgeraccounts_id = la.ledgeraccounts_id " + "           and latg.turnovergroup_id = tg3.turnovergroup_id and rownum = 1) isVATLine "
				+ "    from artransaction         ar, " + "      artransledgeraccounts atla, " + "      customer              c, " + "      ledgeraccounts        la " + " left outer join taxgroup tg1 on " + "tg1.taxgroup_id = la.taxgroup_id "
				+ "where ar.artransaction_id = atla.artransaction_id " + "  and atla.ledgeraccounts_id = la.ledgeraccounts_id " + "  and ar.billtocustomer_link_id = c.customer_id" + (isConsolidated ? "   and ar.parentartransaction_id = ?" : " and ar.artransaction_id = ?")
				+ "   and la.ledgeraccounts_id = ?";

		try {
			stmt = con.prepareStatement(sqlStatement);
			// Parameter 1 is the parent transaction ID when isConsolidated is true, and the
			// transaction's own ID otherwise.
			stmt.setLong(1, arTransactionId);
			stmt.setLong(2, ledgerAccountId);
			rs = stmt.executeQuery();

			if (rs.next()) {

				long taxId = rs.getLong(1);
				// customer in another country than the tax group: use the tax group of the customer's country
				if (!rs.wasNull() && (taxId != 0) && (rs.getLong(2) != rs.getLong(5))) {
					String exportCode = rs.getString(6);
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(rs.getDouble(7));
				} else {
					String exportCode = rs.getString(3);
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(rs.getDouble(4));
				}
				taxInfo.add(rs.getInt(8));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return taxInfo;
	}

	/**
	 * Returns [export code, rate] from the ledger account's own tax group, or null when it has
	 * none.
	 */
	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts atLedgerAcc, Transaction trans) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = " select  taxgroup.exportcode, taxgroup.taxrate from taxgroup";
		sqlStatement += ", ledgeraccounts where ledgeraccounts.ledgeraccounts_id = ? ";
		sqlStatement += "and ledgeraccounts.taxgroup_id = taxgroup.taxgroup_id ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				ArrayList taxInfo = new ArrayList(2);
				String code = rs.getString(1);
				double rate = rs.getDouble(2);
				taxInfo.add(0, code);
				taxInfo.add(1, Double.valueOf(rate));
				return taxInfo;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return null;
	}

	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts atLedgerAcc, Transaction trans) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Only the first row is used. With several turnover-group tax groups, which one comes
		// first is not fixed.
		String sqlStatement = " select tx.exportcode, tx.taxrate  from taxgroup tx " + " where tx.turnovergroup_id in " + "       (select lat.turnovergroup_id " + "           from ledgeracctsperturnovergroup lat "
				+ "          where lat.ledgeraccounts_id = ?)";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				ArrayList taxInfo = new ArrayList(2);
				String code = rs.getString(1);
				double rate = rs.getDouble(2);
				taxInfo.add(0, code);
				taxInfo.add(1, Double.valueOf(rate));
				return taxInfo;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return null;
	}

	@Override
	public double getNotInBalanceAmount(Transaction trans, long arTransactionID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		double result = 0;
		try {
			// Amount minus the sum of the details, e.g. 100 - (60 + 39.99) = 0.01. The HAVING
			// tolerance drops rounding noise, so a balanced transaction, or one with no details,
			// returns 0.
			String sqlStatement = "select a.amount - sum(ad.amount) " + "\tfrom artransaction a, artransactiondetail ad " + "\twhere a.artransaction_id = ad.artransaction_id and " + "       a.artransaction_id = ? "
					+ "\tgroup by a.artransaction_id, a.amount " + "\thaving abs(a.amount - sum(ad.amount)) > 0.0000001";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	/**
	 * Uses the given connection directly instead of a Transaction.
	 */
	public double getAmountChildRecords(Connection con, long arTransactionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		double result = 0;
		try {
			// Excludes a parent that points to itself. With no children the sum is NULL and reads
			// as 0.
			String sqlStatement = "select sum(a.amount) " + "\tfrom artransaction a " + "\twhere a.parentartransaction_id <> a.artransaction_id and " + " a.parentartransaction_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(Transaction trans, long parentARTransactionID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		ARTransaction arTrans = null;

		try {
			// Locks the child transactions of a consolidated invoice. Oracle uses FOR UPDATE and
			// other servers use updlock,holdlock,rowlock hints. The locks last only as long as the
			// caller's transaction. Invoice headers that are their own parent are skipped.
			String sqlStatement = "select ar.artransaction_id " + "\tfrom artransaction arp, invoiceheader ih, artransaction ar " + "\twhere arp.invoiceheader_id = ih.parentinvoiceheader_id and "
					+ "\t\t\t\tih.parentinvoiceheader_id != ih.invoiceheader_id and " + "\t\t\t\tih.invoiceheader_id = ar.invoiceheader_id and " + "\t\t\t\tarp.artransaction_id = ? for update of ar.artransaction_id";
			if (!isOracleServer())
				sqlStatement = "select ar.artransaction_id " + "\tfrom artransaction arp, invoiceheader ih, artransaction ar with (updlock,holdlock,rowlock) " + "\twhere arp.invoiceheader_id = ih.parentinvoiceheader_id and "
						+ "\t\t\t\tih.parentinvoiceheader_id != ih.invoiceheader_id and " + "\t\t\t\tih.invoiceheader_id = ar.invoiceheader_id and " + "\t\t\t\tarp.artransaction_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentARTransactionID);
			rs = stmt.executeQuery();
			data = new ArrayList();
			while (rs.next()) {
				// Only the ID is set on these objects.
				arTrans = new ARTransaction(rs.getLong(1));
				data.add(arTrans);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;
	}

	public ArrayList getAllForCreditCardTransaction(Transaction trans, long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		ARTransaction artransaction;

		try {
			// Ordered by statement line date, oldest first. loadInfo runs for each row through the
			// same transaction while this result set is still open.
			String sqlStatement = "select a.artransaction_id from artransaction a, statementline b where b.invoiceheader_id = ? and b.artransaction_id = a.artransaction_id and nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? order by b.transactiondate asc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);

			rs = stmt.executeQuery();

			data = new ArrayList();
			while (rs.next()) {
				artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artransaction);
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;
	}

	public ArrayList getAllOpenForInvoiceHeader(Transaction trans, long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;
		ARTransaction artransaction;

		try {
			// Open (no closing transaction) entries of one side for the invoice, in no fixed
			// order.
			String sqlStatement = "select a.artransaction_id from artransaction a where a.invoiceheader_id = ? and nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);

			rs = stmt.executeQuery();

			data = new ArrayList();
			while (rs.next()) {
				artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artransaction);
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;
	}

	/**
	 * True only when the customer has a type-5 credit in this business unit and also any open
	 * transaction there, whether debit or credit. Errors are handled and reported as false.
	 */
	public boolean existsOpenCreditsDebits(Transaction trans, long customerID, long buID) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT AR.ARTRANSACTION_ID FROM  ARTRANSACTION AR, ARTRANSACTIONTYPE ART " +
					"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? AND AR.BUSINESSUNIT_ID = ? AND AR.DEBITCREDIT = 'C' AND " + 
					"AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID AND ART.TYPENUMBER = ? AND ART.DEBITCREDIT = 'C' ";
		stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, buID);
			stmt.setInt(3, 5);
			rs = stmt.executeQuery();
			if (rs.next())  {
				long n = rs.getLong(1);
				if (n <= 0) {
					return false;
				}
				else  {
					// Closing the statement also closes its result set, so only the second pair
					// needs closing in finally.
					stmt.close();
					// look if an open transaction exists
						sqlStatement = "SELECT AR.ARTRANSACTION_ID FROM  ARTRANSACTION AR  " +
							"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? AND AR.BUSINESSUNIT_ID = ?  " +
							"AND AR.ISOPEN_YN = 'Y' ";
						stmt = con.prepareStatement(sqlStatement);
							stmt.setLong(1, customerID);
							stmt.setLong(2, buID);
							rs = stmt.executeQuery();
							if (rs.next())  {
								n = rs.getLong(1);
								if (n > 0) {
									return true;
								}
								else {
									return false;
								}
							}
							else {
								return false;						
							}
				}
			}		
			else {
				return false;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;	
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		
	}

	public ARTransaction getLastCollectedARTransaction(Transaction trans, long customerID) throws ServerArchipelException {
		return getLastCollectedARTransaction(trans, customerID, false);
	}

	/**
	 * Returns null when no credit exists or on error.
	 */
	public ARTransaction getLastCollectedARTransaction(Transaction trans, long customerID, boolean isWMU) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select a.artransaction_id " +
				 "from artransaction a,artransactiontype b,customer_link cl " +
				 "where a.billtocustomer_link_id = cl.customer_link_id and cl.customer_id = ? and a.artransactiontype_id = b.artransactiontype_id and  "+
				 "b.typenumber = 5 and  a.debitcredit = 'C' ";
			// Newest date first and the highest id within the same date, so the first row is the
			// latest collected credit. It matches all customer links of the customer.
			sqlStatement +=	" order by a.artransactiondate desc, a.artransaction_id desc ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);

			rs = stmt.executeQuery();
			if (rs.next())  {
				long artransaction_id = rs.getLong(1);
				ARTransaction artrans = new ARTransaction(artransaction_id);
				loadInfo(trans, artrans);
				return artrans;
			}
			else  {
				return null;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;	
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		

	}

	
	public void exportInvoicesToAxapta(Transaction trans, PlantProcess plantprocess)
	throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;
		ScheduledProcessLogFile logOk = null;
		ScheduledProcessLogFile logFailed = null;
		File exportFile = null;
		BufferedWriter buf = null;
		String msgError = ""; // message logged when the export fails
		int explines = 0;
		try {
			conn = trans.getConnection();
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3,
					ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3,
					ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			String exportDirName = null;
			String exportFileName;
			SimpleDateFormat sdf1;

			logOk.addMessageLine("");
			try {
				exportDirName = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "FINEXPORTDIRECTORY");
			}
			catch (Exception ex) {
				logFailed.addMessageLine(getResourceBundle().getString("msgError_getting_system") + " " + "FINEXPORTDIRECTORY");
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
				// The return still runs the finally block, which ends both log files.
				return;
			}
			sdf1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
			exportFileName = "INV_" + plantprocess.getPlant().getCode() + "_" + sdf1.format(new Timestamp(System.currentTimeMillis())) + ".csv";
			File dir = new File(exportDirName);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			exportFile = new File(dir.getPath() + File.separatorChar + exportFileName);
			try {
				buf = new BufferedWriter(new FileWriter(exportFile));
			}
			catch (Exception ex) {
				logFailed.addMessageLine(getResourceBundle().getString("msgFail_to_create_export_file") + " " + exportFile.getPath());
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
				return;
			}
			
			// EXPORT INVOICES TO AXAPTA
						
			String sqlStatement = "select distinct bu.code, a.artransaction_id, a.billtocustomer_link_id, "+					
				" COALESCE( (SELECT h.invoicedate FROM invoiceheader h WHERE h.invoiceheader_id = a.invoiceheader_id), A.ARTRANSACTIONDATE)  " +					
				", a.invoicenumber, a.amount, p.code " +
				", c.customernumber " +
				"   from artransaction a, plantprocess pp, businessunit bu " +
				", plant p, customer c " +
				"  where p.plant_id = pp.plant_id and pp.plant_id = bu.plant_id and " +
				" bu.businessunit_id = a.businessunit_id and " + 
				" a.debitcredit = ? and " + 
				" a.exportstatus = 1 and pp.plant_id = ? and " +
				"a.artransactiondate <= ? and " +
				" c.customer_id = a.billtocustomer_link_id  and ( nvl(a.parentartransaction_id, 0) = 0 OR a.parentartransaction_id = a.artransaction_id)  " + // only root transactions
				" and a.amount <> 0";
				
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, "D");

			stmt.setLong(2, plantprocess.getPlant().getID());
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			String strDouble;

			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			while (rs.next()) {
				// msgError is set just before each step, so the failed log names the step that
				// failed. A failure in the query itself logs the empty initial message.
				msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta")  + " " + exportFile.getPath();
				String line = "";
				strDouble = ABSUtil.getDouble(rs.getDouble(6), '.', 2);
				// The amount uses a comma as decimal mark. For example 1234.5 becomes "1234,50",
				// which cannot clash with the ';' separator.
				strDouble = strDouble.replace('.', ',');
				
				// Each line is customer number;invoice number;amount;date;plant code. The plant
				// code is read as a long, so a non-numeric code makes the row fail.
				line += rs.getLong(8) + ";" + rs.getLong(5) + ";" + strDouble + ";" + 
					sdf.format(rs.getDate(4)) + ";" + rs.getLong(7);
				buf.write(line);
				buf.newLine();
				explines++;
			} 
			buf.flush();
			logOk.addMessageLine(getResourceBundle().getString("msgExportInvLines") + explines);			
            // update status
			
			if (explines > 0) {
				msgError = getResourceBundle().getString("msgFailToUpdateARTransaction");
				// The update filter is wider than the export query: it has no root-transaction or
				// non-zero-amount condition, so child transactions and zero amounts of the plant
				// are set to status 2 as well, and no later run picks them up.
				stmtUpdate = conn.prepareStatement("update artransaction set exportstatus = 2 " +  
						",  systemuser_id = ?, timestamp = ? " + 
						" where  debitcredit = ? and artransactiondate <= ? and "+
						"exportstatus =1 and "+
						"businessunit_id in (select b.businessunit_id from  plant p, plantprocess pp, businessunit b where  p.plant_id = pp.plant_id and p.plant_id = b.plant_id and p.plant_id = ?)" );
				stmtUpdate.setLong(1,trans.getSysUserID());
				stmtUpdate.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmtUpdate.setString(3, "D");
				stmtUpdate.setDate(4,new java.sql.Date(System.currentTimeMillis()));
				stmtUpdate.setLong(5, plantprocess.getPlant().getID());
				stmtUpdate.execute();
				trans.commit();
			}
			
		} 
		catch (Exception e) {
			logFailed.addMessageLine(msgError);
			ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
			trans.rollback();
			
		}
		finally {
			try {
				if (buf != null) {
					buf.close();
				}
				// Runs after the writer is closed, so the empty file can be removed. A run without
				// rows leaves no file behind, including the early return after the writer failed
				// to open.
				if (explines == 0 && exportFile != null) {
					exportFile.delete();
				}
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
				if (logFailed != null) {
					logFailed.end();
				}
				if (logOk != null) {
					logOk.end();
				}
			} 
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			}		
		}		
	}


	/**
	 * 1 - invoice
	 * 2 - parent of existing credits
	 * 3 - child of parent order 2
	 * 11 - payment transaction
	 * 
	 */
	@Override
	public ArrayList getAllChildTransactions(Transaction trans, long parentID, int status) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList allChilds = new ArrayList();
		try {
			String sqlStatement = "SELECT a.artransaction_id FROM artransaction a WHERE a.parentartransaction_id = ? ";
			// A status of -1 means no filter on export status. A parent stored as its own parent
			// is returned among its children.
			if (status != -1) {
				sqlStatement += " and a.exportstatus = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, parentID);
			if (status != -1) {
				stmt.setLong(idx++, status);
			}
			
			long artransaction_id = -1;	
			rs = stmt.executeQuery();
			// Errors are handled, not thrown, so the caller may receive a partial list.
			while (rs.next())  {
				artransaction_id = rs.getLong(1);
				ARTransaction artrans = new ARTransaction(artransaction_id);
				load(trans, artrans);
				allChilds.add(artrans);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		
		return allChilds;
	}

	/**
	 * Loads a reduced set of information about client and contact person.
	 * @param trans
	 * @param artransaction
	 * @throws ServerArchipelException
	 */
	private void loadAdditionalPwbMinimalInfo(Transaction trans, ARTransaction artransaction) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (artransaction.getClientLink() == null && artransaction.getInvoiceHeader() == null) {
				return;
			}
				String sqlStatement = "";
				int idx = 1;
				if (artransaction.getClientLink() != null) {
				 sqlStatement = "select cl.clientnumber, cl.name from client_link cl where cl.client_link_id = ? " ;
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getClientLink().getID());

				rs = stmt.executeQuery();
				if (rs.next())  {
					idx = 1;
					artransaction.getClientLink().setClientNumber(rs.getLong(idx++));
					artransaction.getClientLink().setClientName(rs.getString(idx++));
				}
					// Closed here so the invoice-header query below can reuse stmt and rs. The
					// finally block closes them again.
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
				if (artransaction.getInvoiceHeader() != null) {
				 sqlStatement = "select ihc.CLIENT_LINK_ID, ihc.CLIENTNUMBER, ihc.NAME, ihc.SENDINVOICETO, ihc.CLIENTTYPE, " +
				             "ih.contactpersonname from INVOICEHEADERCLIENT ihc, invoiceheader ih where ihc.INVOICEHEADER_ID = ih.invoiceheader_id " +  
				             "and ih.invoiceheader_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getInvoiceHeader().getID());

				rs = stmt.executeQuery();
				// Only the first invoice header client row is used.
				if (rs.next())  {
			
					idx = 1;
					artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID()));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(rs.getLong(idx++)));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(idx++));
						
					artransaction.getInvoiceHeader().setContactPerson(new ContactPerson());
					artransaction.getInvoiceHeader().getContactPerson().setName(rs.getString(idx++));

				}
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		

	}

	public ArrayList getCreditTransactionsForPosImport(Transaction trans, Date transDate, long debtorID, String ref, long type1, long type2) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			String sqlStatement =
				" select a.artransaction_id, bu.plant_id, p.code, bu.code \n " + 
				"from artransaction a, artransactiontype t, businessunit bu, plant p \n " +
				"where a.artransactiontype_id = t.artransactiontype_id and a.artransactiontype_id in (?, ?) and \n " +
				"      a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n " +
				"      a.debitcredit = 'C' and \n " +
				"      a.invoicenumber = 0 and \n " +
				"      a.artransactiondate = ? and \n " +
				(ref == null ? 
				"      nvl(a.remitidentification, ' ') = ' ' and \n " : "      a.remitidentification = ? and \n " ) +
				"      a.billtocustomer_link_id = ? \n " +				
				"order by t.typenumber desc, a.closingtransaction_id desc ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, type1);
			stmt.setLong(idx++, type2);
			stmt.setDate(idx++, transDate);
			if (ref != null) {
				stmt.setString(idx++, ref);
			}
				
			stmt.setLong(idx++, debtorID);
			rs = stmt.executeQuery();
			while (rs.next())  {
				ARTransaction artrans = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artrans);
				// Plant and codes from this query are set on the business unit after loadInfo, so
				// these values override whatever loadInfo set there.
				artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
				artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));
				artrans.getBusinessUnit().setCode(rs.getString(4));
				all.add(artrans);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
        }
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}		
		}		
		return all;
	}

	/**
	 * Returns the debit AR transactions with the given invoice number for one bill-to customer,
	 * limited to the two transaction types given. Rows come ordered by type number, then by
	 * closing transaction id descending.
	 */
	public ArrayList getDebitTransactionsForPosImport(Transaction trans, long debtorID, long invoiceNr, long type1, long type2) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList all = new ArrayList();

		try {
			String sqlStatement =
				" select a.artransaction_id, bu.plant_id, p.code, bu.code \n" +
				" from artransaction a, artransactiontype t, businessunit bu, plant p \n" + 
				" where a.artransactiontype_id = t.artransactiontype_id and \n" + 
				"       a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n" +
				"       a.artransactiontype_id in (?, ?) and \n" +
				"       a.debitcredit = 'D' and \n" +
				"       a.invoicenumber = ? and \n" +
				"       a.billtocustomer_link_id = ? \n" +
				" order by t.typenumber asc, a.closingtransaction_id desc ";
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			// Bind order must follow the placeholder order in the query: both types, then invoice
			// number, then debtor.
			stmt.setLong(idx++, type1);
			stmt.setLong(idx++, type2);
			stmt.setLong(idx++, invoiceNr);
			stmt.setLong(idx++, debtorID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				ARTransaction artrans = new ARTransaction(rs.getLong(1));
				loadInfo(trans, artrans);

				// Plant and business unit code come from the joined row. They are set after
				// loadInfo so that loadInfo does not overwrite them.
				artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
				artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));

				artrans.getBusinessUnit().setCode(rs.getString(4));

				all.add(artrans);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return all;
	}



	@SuppressWarnings({ "unused", "resource" })
	@Override
	public Customer updateForTransferBillTo(Transaction trans, ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Customer cust = null;
		Customer customer = null;

		long paybyCustOfNewDebtor_id = -1l;

		try {
			String sqlStatement = 
				" select c.customernumber, c.name, cbi.paybycustomer_link_id \n" +
				"  from customer c, customerbillinginfo cbi \n" + 
				" where c.customer_id = ? \n" + 
				"   and c.customer_id = cbi.customer_id ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, newDebtorID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				cust = new Customer(newDebtorID);

				idx = 1;

				cust.setNumber(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				// getLong yields 0 for SQL NULL, so a missing pay-by customer ends up as 0 here
				// and is written as NULL below.
				paybyCustOfNewDebtor_id = rs.getLong(idx++);
			}

			if (cust == null)
				return null;



			String ARTRANSACTIONIDList = "(";
			if (arTransactionIDs != null && arTransactionIDs.size() > 0) {
				// The lookup's cursor and statement are closed before the variables are reused for
				// the update.
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}

				Iterator it = arTransactionIDs.iterator();
				while (it.hasNext()) {
					// Elements must be Long; any other type fails the cast. The IN list is built
					// as text, e.g. [5, 8] gives "(5,8,", and the trailing comma is then replaced
					// by ")".
					ARTRANSACTIONIDList = ARTRANSACTIONIDList + ((Long)it.next()).toString() + ",";
				}
				ARTRANSACTIONIDList = ARTRANSACTIONIDList.substring(0, ARTRANSACTIONIDList.length() - 1) + ")";

				sqlStatement =
						"update artransaction set billtocustomer_link_id = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where artransaction_id in " + ARTRANSACTIONIDList;

				stmt = con.prepareStatement(sqlStatement);

				idx = 1;
				stmt.setLong(idx++, newDebtorID);
				stmt.setLong(idx++, trans.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

				stmt.executeUpdate();
			}





			String IHIDList = "(";
			if (invoiceheader_ids != null && invoiceheader_ids.size() > 0) {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}

				Iterator it = invoiceheader_ids.iterator();
				while (it.hasNext()) {
					IHIDList = IHIDList + ((Long)it.next()).toString() + ",";
				}
				IHIDList = IHIDList.substring(0, IHIDList.length() - 1) + ")";

				sqlStatement = 
						"   update invoiceheaderextrainfo ihe \n" +
						"      set ihe.paybycustomer_link_id = ? " +
						"    where ihe.invoiceheader_id in " + IHIDList;

				stmt = con.prepareStatement(sqlStatement);

				// Anything not positive, including the -1 default, is stored as NULL.
				if (paybyCustOfNewDebtor_id <= 0l)
					stmt.setNull(1, Types.NUMERIC);
				else
					stmt.setLong(1, paybyCustOfNewDebtor_id);

				stmt.executeUpdate();
			}

			// Set only after both updates have run, so the method returns null if the catch block
			// is reached.
			customer = cust;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return customer;
	}

	@Override
	public ArrayList getARTransactionViaReferenceNumber(Transaction trans, long referenceNumber) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList all = new ArrayList();

		try {
			long bu_ID = getSession().getCurrentBusinessUnit().getID();
			String sqlStatement = 
					" select distinct(a.billtocustomer_link_id) " +
					"  from artransaction a" + 
					" where a.businessunit_id = " + bu_ID +
					" and a.remitidentification = ? " + 
					"  order by a.billtocustomer_link_id ";
			stmt = con.prepareStatement(sqlStatement);
			// The column is compared as text, so the number is bound as its decimal string.
			stmt.setString(1, ""+referenceNumber);

			rs = stmt.executeQuery();

			while (rs.next()) {
				long billtocustomer_link_id = rs.getLong(1);

				Customer cust = new Customer(billtocustomer_link_id);

				pdCustomer.loadInfo(trans, cust);

				CustomerBillingInfo cbi = new CustomerBillingInfo(cust.getID());
				pdCustomerBillingInfo.loadInfo(trans, cbi);

				cust.setCustomerBillingInfo(cbi);

				// Relies on the customer loadInfo above having set a currency object.
				pdCurrency.loadInfo(trans, cust.getCurrency());

				all.add(cust);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return all;
	}

	@Override
	public boolean existsARTransactionsForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = false;
		String sqlStatement = 
				"  select count(1) " +  
						"    from artransaction art " + 
						"   where art.deltocustomer_link_id = ? " + 
						"     and art.exportstatus >= 0 and art.exportstatus < 2 ";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			// count(1) always returns one row, so this check only guards against a driver
			// returning none.
			if (rs.next())
				result = (rs.getLong(1) > 0);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return result;
	}


	@SuppressWarnings("unused")
	private boolean invoiceInEarlyPaymentTerm(Transaction trans, long artransactionID, long invoiceheaderID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = false;
		String sqlStatement = 
				"select s.statementline_id " + 
						" from statementline  s, artransaction a " + 
						" where a.artransaction_id = ? and s.artransaction_id = a.artransaction_id ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artransactionID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				result = true;

			} else {
				rs.close();
				stmt.close();

				sqlStatement = 
						"select s.statementline_id " + 
								" from statementline  s, artransaction a, invoiceheaderextrainfo ihei " + 
								" where a.artransaction_id = ? and a.invoiceheader_id = ? and s.artransaction_id = a.artransaction_id " + 
								"and ihei.invoiceheader_id = a.invoiceheader_id " + 
								"and getdatediff(?, (select min(i.invoicedate) from invoiceheader i " + 
								"  where i.invoiceheader_id = s.invoiceheader_id) ) <= ihei.discountdays";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, artransactionID);
				stmt.setLong(2, invoiceheaderID);
				stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));

				rs = stmt.executeQuery();

				if (rs.next())
					result = (rs.getLong(1) > 0);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return result;
	}

	@Override
	public long getUnique(Transaction trans, ARTransaction po) throws ServerArchipelException {
		ARTransaction ar = po;
		if (ar == null)
			return -1;

		long id = -1;

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement =
					"SELECT A.ARTRANSACTION_ID \n" +
							"FROM ARTRANSACTION A \n" +
							"WHERE A.BUSINESSUNIT_ID = ? \n" +
							"      AND A.BILLTOCUSTOMER_LINK_ID = ? \n" +
							"      AND A.ARTRANSACTIONDATE = ? \n" +
							"      AND A.DEBITCREDIT = ? \n" +
							"      AND A.ARTRANSACTIONTYPE_ID = ? \n" +
							"      AND A.REMITIDENTIFICATION = ? \n" +
							"      AND A.INVOICENUMBER = ? \n";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, ar.getBusinessUnit().getID());
			stmt.setLong(idx++, ar.getBillToCustomerLinK().getID());
			stmt.setDate(idx++, ar.getArtransactionDate());
			stmt.setString(idx++, ar.getDebitCredit());
			stmt.setLong(idx++, ar.getARTransactionType().getID());

			stmt.setString(idx++, ar.getRemitIdentification());
			stmt.setLong(idx++, ar.getInvoiceNumber());

			rs = stmt.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
				if (rs.wasNull())
					id = -1;
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {rs.close();} if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return id;
	}

	/**
	 * Sets the transaction date for all AR transactions of the given invoice headers. Unlike the
	 * other methods, any error rolls back the Transaction and is rethrown.
	 */
	public void updateInvoiceDateForArTransaction(Transaction trans, ArrayList invoiceHeadersID, Date invoiceDate) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;

		try {
			if (invoiceHeadersID != null && invoiceHeadersID.size() > 0) {
				String sqlStatement1 =
						"UPDATE artransaction SET ARTRANSACTIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?   WHERE invoiceheader_ID in (? ";
				String sqlStatement = null;

				// itVar counts placeholders for a chunk and itValue binds the values. Both advance
				// by the same count, so the placeholders and values in each chunk stay in step.
				Iterator itVar = invoiceHeadersID.iterator();
				Iterator itValue = invoiceHeadersID.iterator();
				int j;

				// the IN list is split into chunks of at most 900 bind parameters
				for (int k = 0; k <= (invoiceHeadersID.size() / 900); k++) {
					sqlStatement = sqlStatement1;

					if (!itVar.hasNext())
						break;

					itVar.next();
					j = 1;

					while (itVar.hasNext() && j < 900) {
						itVar.next();
						j++;
						sqlStatement += ",? ";
					}

					sqlStatement += " )";

					if (logger.isDebugEnabled()) {
						logger.debug("sqlStatement = " + sqlStatement);
					}

					stmt = con.prepareStatement(sqlStatement);
					stmt.setDate(1, invoiceDate);
					stmt.setLong(2, trans.getSysUserID());
					stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));

					// Parameters 1 to 3 are the date, user and timestamp, so the ids start at
					// index 4.
					int i = 4;

					for (j = 0; itValue.hasNext() && j < 900; j++) {
						long invoiceHeaderID = ((Long) itValue.next());
						if (logger.isDebugEnabled()) {
							logger.debug("invoiceHeaderID = " + i + " " + invoiceHeaderID);
						}
						stmt.setLong(i, invoiceHeaderID);
						i++;
					}
					stmt.executeUpdate();
					// Closed on every pass because stmt is reassigned for the next chunk. The
					// finally block only closes the last one.
					stmt.close();
				}
			}

		} catch (Exception e) {
			trans.rollback();
			throw new ServerArchipelException(e.getMessage());
		} finally {
			try {
				if (stmt != null) {stmt.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * 
	 * @param trans
	 *            Transaction
	 * @param invoiceNr
	 *            long
	 * @param loadArtrans
	 *            boolean
	 * @param forCurrentUser
	 *            int (0 restricts the result to the business units of the
	 *            current user)
	 * @return the new ARTransaction with the filled Invoiceheader, Customer,
	 *         Debtor.
	 * @throws ServerArchipelException
	 */
	@Override
	public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(
	        Transaction trans, final long invoiceNr,
	        int documentType,
	        long buID,
	        boolean loadArtrans, int forCurrentUser) throws ServerArchipelException {
		final Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InvoiceHeader ih = null;
		ARTransaction ar = null;
		boolean isPayByCust = true;
		// Open debit transactions of this type are kept out of the AR join, so they never supply
		// the amount or the ARTRANSACTION_ID.
		final long arTransactionTypeID = pdARTransactionType.getARTransactionTypeID(
		        trans, "D", 2);
		try {

			// Column order is fixed. The reads below count on it, from 1 (invoice header id) to 14
			// (isOpenArOnStatementLine). Column 3 is the open debit's remaining amount when one is
			// joined, for example 100 - 30 = 70, and otherwise IH.PAYTHISAMOUNT. Column 14 can
			// only be 'Y' when no open AR row was joined.
			String sqlStatement = new StringBuilder()
			        .append(" SELECT IH.INVOICEHEADER_ID, \n")
			        .append("       IH.INVOICEBUSINESSUNIT_ID,\n")
			        .append("       COALESCE((AR.AMOUNT - AR.TOTALAPPLIEDAMOUNT), IH.PAYTHISAMOUNT),\n")
			        .append("       IHE.PAYBYCUSTOMER_LINK_ID,\n")
			        .append("       CU.CUSTOMER_ID,\n")
			        .append("       CU.defaultbusinessunit_id,\n")
			        .append("       ih.deltocustomer_link_id delto,\n")
			        .append("       DELTO.defaultbusinessunit_id,\n")
			        .append("       AR.ARTRANSACTION_ID,\n")
			        .append("       IH.PREBILLAMOUNT ,\n")
			        .append("       IHE.DISCOUNTDAYS,\n")
			        .append("       IHE.PAYMENTDISCOUNT,"
			                + "       AR.ISOPEN_YN "
               + ",      \n   (CASE\n"
               + "             WHEN (SELECT COUNT(SL.ARTRANSACTION_ID)\n"
               + "                     FROM STATEMENTLINE SL,\n"
               + "                          ARTRANSACTION AR_STATEMENTLINE\n"
               + "                    WHERE SL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n"
               + "                      AND AR_STATEMENTLINE.ARTRANSACTION_ID = SL.ARTRANSACTION_ID\n"
               + "                      AND AR_STATEMENTLINE.ISOPEN_YN = 'Y'\n"
               + "                      AND AR_STATEMENTLINE.DEBITCREDIT = 'D'\n"
               + "                      AND AR.ARTRANSACTION_ID IS NULL) > 0 THEN\n"
               + "              'Y'\n"
               + "             ELSE\n"
               + "              'N'\n"
               + "       END) isOpenArOnStatementLine")
			        .append(" \n").append("   FROM INVOICEHEADER IH\n")
			        .append("         LEFT OUTER JOIN ARTRANSACTION AR on ")
			        .append("(AR.INVOICEHEADER_ID = IH.INVOICEHEADER_ID AND ")
			        .append("AR.ISOPEN_YN = 'Y' ").append(
					                "AND AR.DEBITCREDIT = 'D' ")
			        .append("AND AR.ARTRANSACTIONTYPE_ID <> ")
			        .append(arTransactionTypeID).append(" ) \n")
			        .append("         LEFT OUTER JOIN customer DELTO on ih.deltocustomer_link_id = DELTO.customer_id\n")
			        .append("        , CUSTOMER CU, CUSTOMERBILLINGINFO CBI\n")
			        .append("        , INVOICEHEADEREXTRAINFO IHE  \n")
			        .toString();
			// The three forCurrentUser == 0 blocks must change together. This one adds the user's
			// business units to FROM, the block at 115 filters on them, and the one at 127 binds
			// the user id.
			if (forCurrentUser == 0)
				sqlStatement = sqlStatement
				        + new StringBuilder()
				                .append(" ,  (SELECT BUPUG.BUSINESSUNIT_ID\n")
				                .append("                               FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n")
				                .append("                                    USERGROUP                 UG,\n")
				                .append("                                    SYSTEMUSER                SU\n")
				                .append("                              WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n")
				                .append("                                AND SU.USERGROUP_ID = UG.USERGROUP_ID\n")
				                .append("                                AND SU.SYSTEMUSER_ID = ?) BUFORCURRENTUSER ")
				        .toString();
			sqlStatement = sqlStatement
			        + new StringBuilder()
			                .append(" WHERE IH.BILLTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID\n")
			                .append("     AND IHE.INVOICEHEADER_ID = IH.INVOICEHEADER_ID \n")
			                .append("     AND CU.CUSTOMER_ID = CBI.CUSTOMER_ID\n")
			                .append("     AND IH.INVOICENUMBER = ? \n")
			                .append("     AND IH.DOCUMENTTYPE = ?  \n")
			                .toString();
			if (forCurrentUser == 0)

				sqlStatement = sqlStatement
				        + new StringBuilder()
				                .append("  AND (IH.INVOICEBUSINESSUNIT_ID = BUFORCURRENTUSER.BUSINESSUNIT_ID OR CU.DEFAULTBUSINESSUNIT_ID = BUFORCURRENTUSER.BUSINESSUNIT_ID OR\n")
				                .append("       (SELECT CC.DEFAULTBUSINESSUNIT_ID\n")
				                .append("           FROM CUSTOMER CC\n")
				                .append("          WHERE CC.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) = BUFORCURRENTUSER.BUSINESSUNIT_ID)")
				                .toString();
			// Only the first row is read, so the highest invoice header id wins when the number,
			// document type or user business units give several rows.
			sqlStatement = sqlStatement + "   order by IH.Invoiceheader_Id desc ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The user id must be bound first, because its placeholder comes in the FROM clause
			// before the WHERE placeholders.
			if (forCurrentUser == 0)

				stmt.setLong(idx++, getSession().getSysUserProfile().getID());

			stmt.setLong(idx++, invoiceNr);
			stmt.setInt(idx++, documentType);

			rs = stmt.executeQuery();
			// With no row, ar is still null, so null is returned.
			if (rs.next()) {
				final long id = rs.getLong(1);
				if (!rs.wasNull()) {
					idx = 2;
					ih = new InvoiceHeader(id);
					final long invBU = rs.getLong(idx++);
					if (!rs.wasNull())
						ih.setInvoiceBusinessUnit(new BusinessUnit(invBU));
					ih.setPayThisAmount(rs.getDouble(idx++));
					long payBy_id = rs.getLong(idx++);

					long debtor_id = -1;
					// Column 5 (CU.CUSTOMER_ID) is the debtor in both branches. A null pay-by link
					// only stops the pay-by customer from being loaded.
					if (rs.wasNull()) {
						debtor_id = rs.getLong(idx++);
						isPayByCust = false;
					} else {
						debtor_id = rs.getLong(idx++);
					}

					ih.setDebtor(new Debtor(debtor_id));
					ih.getDebtor().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));

					long delto_id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						ih.setCustomer(new Customer(delto_id));
						ih.getCustomer()
						        .setDefaultBU(new BusinessUnit(rs.getLong(idx++)));

					} else {
						// Skip the delivery customer's business unit column so idx stays on
						// ARTRANSACTION_ID.
						idx++;
					}
					// getLong gives 0 for SQL NULL, so 0 means no open debit was joined. The
					// wasNull test below depends on this being the last column read.
					long arTransactionID = rs.getLong(idx++);

					// For document type 1, the invoice counts as paid when no open debit exists.
					// For type 2, statement lines decide instead.
					if (documentType == 1) {
						if (rs.wasNull())
							ih.setAlreadyPaid(true);
						else
							ih.setAlreadyPaid(false);
					} else
						if (documentType == 2) {

							checkStatementForApply(trans, ih);
						}
					ih.setPreBilledAmount(rs.getDouble(idx++));
					ih.setPaymentDiscountDays(rs.getInt(idx++));
					ih.setPaymentDiscount(rs.getDouble(idx++));
					ih.setDocumentType(documentType);
					// The early payment term check needs a real open debit, so it is skipped when
					// the id is 0.
					if (arTransactionID != 0) {

						final boolean isInvoiceInEarlyPaymentTerm = invoiceInEarlyPaymentTerm(
						        trans, arTransactionID,
						        ih.getID());
						ih.setNotLastFinalInvoice(isInvoiceInEarlyPaymentTerm);
					}
					// An ARTransaction is returned even when the id is 0. It is loaded from the
					// database only when the id is real and loadArtrans is set.
					ar = new ARTransaction(arTransactionID);
					if (arTransactionID != 0 && loadArtrans)
						load(trans, ar);
					ar.setInvoiceHeader(ih);
					// Columns 13 and 14 must be read before the result set is closed below.
					ar.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
					ar.setIsOpenArOnStatementLine("Y".equalsIgnoreCase(rs.getString(idx++)));
					// The first query is closed here because stmt and rs are reused for the
					// customer lookups. The finally block closes them again.
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					final String sqlStatementForDebtor = "SELECT CU.CUSTOMER_ID, CU.CUSTOMERNUMBER, CU.NAME, CUR.CURRENCY_ID, CUR.INVOICEAMOUNTDECIMALS, CU.PAYMENTTYPE, CU.defaultbusinessunit_id   FROM CUSTOMER CU , CURRENCY CUR WHERE CU.CUSTOMER_ID = ?   "
					        + " AND CU.CURRENCY_ID = CUR.CURRENCY_ID";
					// One statement serves both the pay-by and debtor lookups. Only parameter 1
					// changes between them.
					stmt = con.prepareStatement(sqlStatementForDebtor);
					if (isPayByCust) {
						stmt.setLong(1, payBy_id);
						idx = 1;
						rs = stmt.executeQuery();
						if (rs.next()) {
							ih.setPayByCustomer(new Customer(rs.getLong(idx++)));
							ih.getPayByCustomer().setNumber(rs.getLong(idx++));
							ih.getPayByCustomer().setName(rs.getString(idx++));
							ih.getPayByCustomer().setCurrency(
							        new Currency(rs.getLong(idx++)));
							ih.getPayByCustomer()
							        .getCurrency()
							        .setInvoiceAmountDecimals(rs.getInt(idx++));
							ih.getPayByCustomer().setPaymentType(rs.getInt(idx++));
							ih.getPayByCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
						}
					}
					// If this lookup finds a row, it replaces the debtor set at 154 with a fully
					// filled one. Otherwise the bare Debtor keeps only its id and business unit.
					stmt.setLong(1, debtor_id);
					idx = 1;
					rs = stmt.executeQuery();
					if (rs.next()) {
						ih.setDebtor(new Debtor(rs.getLong(idx++)));
						ih.getDebtor().setNumber(rs.getLong(idx++));
						ih.getDebtor().setName(rs.getString(idx++));
						ih.getDebtor().setCurrency(new Currency(rs.getLong(idx++)));
						ih.getDebtor()
						        .getCurrency()
						        .setInvoiceAmountDecimals(rs.getInt(idx++));
						ih.getDebtor().setPaymentType(rs.getInt(idx++));
						ih.getDebtor().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
					}
					// ownDebtor means the debtor has its own customer billing info.
					if (pdCustomerBillingInfo.existsCBIForCustomer(trans, ih
					        .getDebtor().getID()))
						ih.getDebtor().setOwnDebtor(true);
					else
						ih.getDebtor().setOwnDebtor(false);
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					// Statement payments are loaded only for document type 2 when loadArtrans is
					// set.
					if (documentType == 2) {
						if (loadArtrans)
							ar.setPayments(findPaymentsForStatement(trans, invoiceNr));
					}
					return ar;
				} else {
					return null;
				}

			} else {
				return ar;
			}

		} catch (final SQLException ex) {
			// If handle returns, the method returns ar. That is null unless the failure came after
			// line 189.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return ar;

	}

	/**
	 * checks whether a statement has been generated for this invoice and, if
	 * not, whether it has already been paid
	 * 
	 * @param trans
	 *            Transaction
	 * @param ih
	 *            InvoiceHeader
	 * @throws ServerArchipelException
	 */
	@Override
	public void checkStatementForApply(Transaction trans, InvoiceHeader ih)
	        throws ServerArchipelException {
		PreparedStatement stmtLine = null;
		ResultSet rsStmt = null;
		try {
			final Connection con = trans.getConnection();
			// Credit statement lines for the invoice mark the statement as generated.
			String sqlStatementLine = " select count(stl.debitcredit)\n"
			        + "  from statementline stl \n" + " where stl.invoiceheader_id = ? \n"
			        + "and stl.debitcredit = 'C' ";
			stmtLine = con.prepareStatement(sqlStatementLine);
			stmtLine.setLong(1, ih.getID());
			rsStmt = stmtLine.executeQuery();
			// COUNT always yields one row. The else branch resets any earlier flag.
			if (rsStmt.next()) {
				if (rsStmt.getInt(1) >= 1) {
					ih.setStatementGenerated(true);
				} else {
					ih.setStatementGenerated(false);
				}
			}

			if (rsStmt != null) {
				rsStmt.close();
			}
			if (stmtLine != null) {
				stmtLine.close();
			}
			// Paid status is derived only when no statement was generated. Otherwise alreadyPaid
			// keeps its earlier value.
			if (!ih.isStatementGenerated()) {
				// The invoice counts as paid when any AR transaction on its statement lines is
				// closed.
				sqlStatementLine = "select count(a.artransaction_id) \n"
				        + "  from statementline stl, artransaction a\n"
				        + " where stl.invoiceheader_id = ? \n"
				        + "   and a.artransaction_id = stl.artransaction_id   \n"
				        + "   and a.Isopen_Yn = 'N' ";
				stmtLine = con.prepareStatement(sqlStatementLine);
				stmtLine.setLong(1, ih.getID());
				rsStmt = stmtLine.executeQuery();
				if (rsStmt.next()) {
					if (rsStmt.getInt(1) >= 1) {
						ih.setAlreadyPaid(true);
					} else {
						ih.setAlreadyPaid(false);
					}
				}

				if (rsStmt != null) {
					rsStmt.close();
				}
				if (stmtLine != null) {
					stmtLine.close();
				}
			}

		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rsStmt != null) {
					rsStmt.close();
				}
				if (stmtLine != null) {
					stmtLine.close();
				}
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Get the payments that will apply to this statement open ARtransactions
	 * There can be more ARtransactions for an invoiceHeader
	 * 
	 * @param trans
	 *            Transaction
	 * @param invoiceNr
	 *            long
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList findPaymentsForStatement(Transaction trans, final long invoiceNr)
	        throws ServerArchipelException {
		ArrayList payments = null;
		final Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The rows are open debit transactions on statement lines of every invoice header with
			// this number, each with the line amount to apply.
			final String sqlDebits = "select sl.artransaction_id, sl.amount \n"
			        + "from invoiceheader ih , statementline sl, artransaction ar\n"
			        + "where sl.invoiceheader_id = ih.invoiceheader_id\n"
			        + "and ar.debitcredit = 'D'\n"
			        + "and sl.artransaction_id  = ar.artransaction_id\n"
			        + "and ar.Isopen_Yn = 'Y' \n" + "and ih.invoicenumber = ?";
			stmt = con.prepareStatement(sqlDebits);

			stmt.setLong(1, invoiceNr);
			int idx = 1;
			rs = stmt.executeQuery();
			ARTransaction arDebit;
			// load runs one more query per row.
			while (rs.next()) {
				arDebit = new ARTransaction(rs.getLong(1));
				load(trans, arDebit);
				arDebit.setAppliedAmount(rs.getDouble(2));
				// The list is created lazily, so null, not an empty list, is returned when nothing
				// matches.
				if (payments == null)
					payments = new ArrayList();
				payments.add(arDebit);

			}

		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {

				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();

			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return payments;
	}

	/**
     * @param stmt
     * @param ih
     * @param customer_id
     * @param customerType
     * @throws SQLException
     */
	private void getCustomerInfo(PreparedStatement stmt, InvoiceHeader ih,
	        long customer_id, final int customerType) throws SQLException {
		stmt.setLong(1, customer_id);
		int idx = 1;
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				ih.setPayByCustomer(new Customer(rs.getLong(idx++)));
				ih.getPayByCustomer().setNumber(rs.getLong(idx++));
				ih.getPayByCustomer().setName(rs.getString(idx++));
				ih.getPayByCustomer().setCurrency(new Currency(rs.getLong(idx++)));
				ih.getPayByCustomer().getCurrency()
				        .setInvoiceAmountDecimals(rs.getInt(idx++));
				ih.getPayByCustomer().setPaymentType(rs.getInt(idx++));
				ih.getPayByCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
			}
			if (rs != null)
				rs.close();
		} finally {
			if (rs != null)
				rs.close();
		}
	}

    /**
     *
     * Function to get all debit transactions that the given credit transaction
     * is applied to and that can be unapplied.
     *
     *
     */
    @Override
    public ArrayList getPaymentForUnapply(Transaction trans, long arTransactionID) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList ar = new ArrayList();
        try {
            // Each row is one cash application of the given credit that has not been unapplied. A
            // debit applied more than once by the same credit therefore appears once per
            // application, because DISTINCT also covers CA.CASHAPPLICATION_ID.
            String sqlStatement = " select distinct AR.ARTRANSACTION_ID,                 AR.Originaltransaction_Id,\n"
                    + "                ART.ARTRANSACTIONTYPE_ID,\n"
                    + "                ART.TYPENUMBER,\n"
                    + "                ARTD.DESCRIPTION,\n"
                    + "                ART.PREDEFINED,\n"
                    + "                AR.INVOICENUMBER,\n"
                    + "                AR.ARTRANSACTIONDATE,\n"
                    + "                CU.CUSTOMER_ID,\n"
                    + "                CU.CUSTOMERNUMBER,\n"
                    + "                R.ROUTE_ID,\n"
                    + "                R.ROUTENUMBER,\n"
                    + "                AR.AMOUNT,\n"
                    + "                CU.NAME,\n"
                    + "                AR.DEBITCREDIT, \n"
                    + "                CA.AMOUNT,\n"
                    + "                       CA.APPLYDATE,  \n"
                    + "                     CA.CASHAPPLICATION_ID   from ARTRANSACTION AR\n"
                    + "  left outer join ROUTE R on AR.ROUTE_ID = R.ROUTE_ID\n"
                    + "  left outer join ARTRANSACTIONTYPE_DESC ARTD on ARTD.ARTRANSACTIONTYPE_ID =\n"
                    + "                                                AR.ARTRANSACTIONTYPE_ID\n"
                    + "                                            and ARTD.LANGUAGE_ID = ?,\n"
                    + " ARTRANSACTIONTYPE ART ,CUSTOMER CU, CASHAPPLICATION CA \n"
                    + " where \n"
                    + " AR.ORIGINALTRANSACTION_ID = AR.ARTRANSACTION_ID -- EXCLUDE DISCOUNT AND WRITE OFF TRANSACTIONS \n"
                    + " AND CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID \n"
                    + " AND CA.CREDITARTRANSACTION_ID = ? \n"
                    + " AND CA.UNAPPLIED_YN = 'N' \n"
                    + "   and AR.DEBITCREDIT = 'D' \n"
                    + "   and AR.BILLTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID \n"
                    + "   and AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID  \n"
                    + "     order by ar.originaltransaction_id, art.artransactiontype_id, ar.artransaction_id  \n ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            // The language placeholder sits in the outer-join condition, ahead of the credit
            // transaction placeholder, so the binding order must stay language first, then credit
            // transaction ID.
            stmt.setLong(idx++, arTransactionID);

            rs = stmt.executeQuery();
            long originalTrans_ID = -1;
            long artransType_ID = -1;
            boolean predefined = true;
            ARTransaction arTrans = null;
            while (rs.next()) {
                // Column 1 is read here. The idx++ below skips column 2, which was already read
                // into originalTrans_ID, so columns 3 to 6 go to the transaction type.
                idx =1;
                originalTrans_ID = rs.getLong(2);
                artransType_ID = rs.getLong(3);
                // A null PREDEFINED makes equals throw here. The catch block then returns null for
                // the whole call.
                predefined = (rs.getString(6).equals("Y"));
                arTrans = new ARTransaction(rs.getLong(idx++));
                arTrans.setOriginalArtransaction(originalTrans_ID);

                idx++;
                ARTransactionType arTransType = new ARTransactionType(rs.getLong(idx++));
                arTransType.setTypeNumber(rs.getInt(idx++));
                arTransType.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));
                arTransType.setPredefined((rs.getString(idx++).equals("Y")));
                arTrans.setARTransactionType(arTransType);
                arTrans.setInvoiceNumber(rs.getLong(idx++));
                arTrans.setArtransactionDate(rs.getDate(idx++));
                CustomerLink cu = new CustomerLink(rs.getLong(idx++));
                arTrans.setBillToCustomerLinK(cu);
                cu.setCustomerNumber(rs.getLong(idx++));
                Route route =new Route(rs.getLong(idx++));
                // ROUTE_ID comes from an outer join and may be null. In that case the else branch
                // skips the ROUTENUMBER column, so that amount, name and the cash application
                // columns still land on their own indexes.
                if (!rs.wasNull())
                {
                    arTrans.setRoute(route);
                    route.setRouteNumber(rs.getInt(idx++));
                }
                else 
                {
                    idx++;
                }
                arTrans.setAmount(rs.getDouble(idx++));
                cu.setName(rs.getString(idx++));

                arTrans.setDebitCredit(rs.getString(idx++));
                // Columns 16 to 18 come from the cash application, not from the debit itself. They
                // give the amount, date and ID of that single application.
                arTrans.setAppliedAmount(rs.getDouble(idx++));
                arTrans.setLastApplyDate(rs.getDate(idx++));
                arTrans.setCashApplicationID(rs.getLong(idx++));


                ar.add(arTrans);
            }

        } catch (Exception ex) {
            // Any failure is passed to the handler and yields null, not an empty list. Callers
            // must tell "no applications", which is an empty list, apart from a failed read.
            ExceptionHandlerServer.handle(ex);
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

        return ar;
    }

    /**
     * Adds invAmount to AMOUNT on every listed transaction, the same amount for each. A negative
     * invAmount lowers them. Items may be ARTransaction or Long; any other item binds -1. Errors
     * go to the handler and are not rethrown, so the caller gets no sign that the update failed.
     */
    public void updateAmountForOpenDiference(Transaction trans, double invAmount, ArrayList openDiffs) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update artransaction \nset artransaction.amount = artransaction.amount + ?\nwhere artransaction.artransaction_id in (?";
            Iterator it = openDiffs.iterator();
            // nothing to update
            if (!it.hasNext()) {
                return;
            }
            // The base string already holds the first "?", so the first element adds nothing. For
            // three elements the list becomes "(?,?,?)".
            it.next();
            while (it.hasNext()) {
                it.next();
                sqlStatement = sqlStatement + ",?";
            }
            sqlStatement = sqlStatement + ")";
            stmt = con.prepareStatement(sqlStatement);

            Object item;
            Iterator valueIt = openDiffs.iterator();
            // Parameter 1 is the amount. The IDs follow from index 2 in list order. With three
            // elements they fill 2, 3 and 4.
            stmt.setDouble(1, invAmount);
            int paramIndex = 2;
            while (valueIt.hasNext()) {
                item = valueIt.next();
                long arId = -1;
                if (item instanceof ARTransaction) {
                    arId = ((ARTransaction) item).getID();
                } else if (item instanceof Long) {
                    arId = ((Long) item).longValue();
                }
                stmt.setLong(paramIndex, arId);
                paramIndex++;
            }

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
     * Returns the ID of an ARTransaction with the given business unit, date,
     * bill-to customer, debit/credit flag, transaction type, invoice number
     * and, if given, remit identification; -1 if none is found.
     */
    public long verifyIfAnyOtherTransactionExist(Transaction trans, long buID, Date transDate, long custID, long transTypeID, long invoiceNR, String remit, String debCred) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select a.artransaction_id\n"
                    + "from artransaction a\n"
                    + "where a.businessunit_id = ?\n"
                    + "and a.artransactiondate = ?\n"
                    + "and a.billtocustomer_link_id = ?\n"
                    + "and a.debitcredit = ? \n"
                    + "and a.artransactiontype_id = ?\n"
                    + "and a.invoicenumber = ?\n";
            // The remit condition is added only for a non-empty remit. The binding further down
            // repeats the same test, so the placeholder count and the bound values stay equal.
            if (remit != null && !"".equals(remit)) {
                sqlStatement += "and (a.remitidentification = ? )\n";
            }
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, buID);
            stmt.setDate(index++, transDate);
            stmt.setLong(index++, custID);
            stmt.setString(index++, debCred);
            stmt.setLong(index++, transTypeID);
            stmt.setLong(index++, invoiceNR);

            if (remit != null && !"".equals(remit)) {
                stmt.setString(index++, remit);
            }

            rs = stmt.executeQuery();
            // Without ORDER BY, when several rows match, it is undefined which ID is returned. The
            // method only tells whether one exists.
            if (rs.next()) {
                return rs.getLong(1);
            }
        } catch (Exception e) {
            // A failed query also ends in -1, the same as "not found".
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
        return -1;
    }

    /**
     * Looks up a transaction of the given type and debit/credit flag that derives from
     * originalTrans_ID within the business unit. Returns the first ID found, or -1 when nothing
     * matches or the query fails.
     */
    @Override
    public long verifyIfAnyOtherTransactionExist(Transaction trans, long buID, long transTypeID, String debCred, long originalTrans_ID) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = " select a.artransaction_id\n"
                    + "    from artransaction a\n"
                    + "   where a.businessunit_id = ?\n"
                    + "     and a.debitcredit = ?\n"
                    + "     and a.artransactiontype_id = ?\n"
                    + "     and a.originaltransaction_id = ? ";
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, buID);
            stmt.setString(index++, debCred);
            stmt.setLong(index++, transTypeID);
            stmt.setLong(index++, originalTrans_ID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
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

        return -1;
    }

    /**
     * Loads a flat list of AR transactions, leaving out TYPENUMBER 2, ordered by transaction date.
     * Returns null when the query fails, otherwise a list that may be empty.
     */
    @Override
    public ArrayList getARTransSimpleCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long billToOrPayByCust_ID = -1;
        try {
            if (sc != null) {
                SelectionCriteria.ConditionObject condition = sc.getConditionForField("debtorOrPayByCust");
                if (condition != null) {
                    // The condition must hold a Long, or the cast fails and null is returned. It
                    // is removed from sc so that getSQLWhere does not render it as an ordinary
                    // column condition. Its value is written into the SQL as a number literal
                    // rather than bound.
                    billToOrPayByCust_ID = (Long) condition.value;
                    sc.removeCondition(condition);
                }
            }
            // With a customer given, a transaction matches when it is billed to that customer, or
            // when it has no invoice header and its bill-to customer's billing info names that
            // customer as pay-by customer.
            String sqlStatement = "SELECT A.ARTRANSACTION_ID,\n"
                    + "       A.BUSINESSUNIT_ID,\n"
                    + "       A.PROCESSBUSINESSUNIT_ID,\n"
                    + "       A.ARTRANSACTIONDATE,\n"
                    + "       A.REMITIDENTIFICATION,\n"
                    + "       A.BILLTOCUSTOMER_LINK_ID,\n"
                    + "       A.AMOUNT,\n"
                    + "       A.TOTALAPPLIEDAMOUNT, \n"
                    + "       A.PAYMENTTYPE,\n"
                    + "       A.INVOICENUMBER,\n"
                    + "       A.Debitcredit,\n"
                    + "       A.ARTRANSACTIONTYPE_ID,\n"
                    + "       C.TYPENUMBER,\n"
                    + "       A.Arbalance_Id,"
                    + "        A.REMARK,   \n"
                    + "       A.SYSTEMUSER_ID,\n"
                    + "       A.TIMESTAMP, \n"
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, \n"
                    + "       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID=A.BUSINESSUNIT_ID),\n"
                    + "       (SELECT BU.DESCRIPTION FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID=A.BUSINESSUNIT_ID), \n"
                    + "      A.ORIGINALTRANSACTION_ID ,                    \n"
                    + " CASE\n"
                    + "             WHEN (A.DEBITCREDIT = 'C' AND\n"
                    + "                  (SELECT COUNT(CA.CASHAPPLICATION_ID)\n"
                    + "                      FROM CASHAPPLICATION CA\n"
                    + "                     WHERE CA.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                       AND CA.UNAPPLIED_YN = 'N') > 0) THEN\n"
                    + "              'Y'\n"
                    + "             WHEN (A.DEBITCREDIT = 'D' AND\n"
                    + "                  (SELECT COUNT(CA.CASHAPPLICATION_ID)\n"
                    + "                      FROM CASHAPPLICATION CA\n"
                    + "                     WHERE CA.DEBITARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                       AND CA.UNAPPLIED_YN = 'N') > 0) THEN\n"
                    + "              'Y'\n"
                    + "             ELSE\n"
                    + "              'N'\n"
                    + "       END existsAppliedCashApplication "
                    + "      , CASE \n"
                    + "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n"
                    + "                     FROM CREDITCARDTRANSACTION CCT \n"
                    + "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n"
                    + "                      AND CCT.STATUS IN (0, \n"
                    + "                                         1, 3)) > 0 THEN \n"
                    + "              'Y' \n"
                    + "             ELSE \n"
                    + "              'N' \n"
                    + "       END existcreditcardtransaction, \n"
                    + "        (SELECT CCT.STATUS\n"
                    + "         FROM CREDITCARDTRANSACTION CCT\n"
                    + "         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus"
                    + "  FROM ARTRANSACTION A "
                    + "      ,ARTRANSACTIONTYPE C "
                    + ((billToOrPayByCust_ID > -1) ? " ,CUSTOMER_LINK CL1"
                    + " ,CUSTOMERBILLINGINFO CustBI " : " ")
                    + " WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID \n"
                    + "   AND C.TYPENUMBER != 2 "
                    + ((billToOrPayByCust_ID > -1)
                    ? "  AND A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID "
                    + "  AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id "
                    + "  AND (CL1.CUSTOMER_ID = " + billToOrPayByCust_ID + " or ( A.Invoiceheader_Id is null and CustBI.Paybycustomer_Link_Id = " + billToOrPayByCust_ID + " ) ) " : " ");

            // Only the first condition of sc is checked. Each branch removes it, so the next check
            // sees the new first field. The order of these checks decides which special fields get
            // handled when several are given.
            if (sc != null && sc.getField(0).equals("open")) {
                sqlStatement += " and A.ISOPEN_YN='Y' ";
                sc.removeCondition("open", 1, "null", 9);
            }
            if (sc != null && sc.getField(0).equals("closed")) {
                sqlStatement += " and A.ISOPEN_YN='N' ";
                sc.removeCondition("closed", 1, "null", 9);
            }

           if (sc != null && (sc.getField(0).equals("applied_payments"))) 
            {
                // Keeps only original credit transactions, whether user-defined or predefined
                // TYPENUMBER 5, and leaves out the transactions derived from them.
                sqlStatement += " AND A.DEBITCREDIT = 'C' AND (C.PREDEFINED <> 'Y' OR (C.PREDEFINED = 'Y' and C.TYPENUMBER = 5 ) )"; 
                sqlStatement += " AND A.OriginalTransaction_ID = A.ARTransaction_ID \n";
                sc.removeCondition("applied_payments", 1, "null", 9);
            }
           
            if (sc != null && sc.getField(0).equals("exists_cash_application"))
            {
                sqlStatement += " AND EXISTS (SELECT 1 \n"
                             +   "          FROM CASHAPPLICATION CA \n"
                             +   "         WHERE CA.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID \n"
                             +   "           AND CA.UNAPPLIED_YN = 'N') \n";  
                sc.removeCondition("exists_cash_application", 1, "null", 9);
            }

           String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {

                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
               
            }
            sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
            stmt = con.prepareStatement(sqlStatement);
            // Binding starts at 1 because every earlier value is inlined as a literal. Adding a
            // "?" to the fixed part would shift all bindings from getSQLWhere.
            if (sqlWhere != null) {
                doBindVariables(1, stmt, sc);
            }

            rs = stmt.executeQuery();
            // The list is created only after the query succeeds, so any earlier failure leaves al
            // null.
            al = new ABSArrayList(ExceptionHandlerServer.getErrorLog());
            int idx = 1;
            // The reads follow the SELECT column order 1 to 24: description at 18, business unit
            // code and description at 19 and 20, original transaction at 21, then the two flags
            // and the status.
            while (rs.next()) {
                idx = 1;
                long id = rs.getLong(idx++);
                ARTransaction artransaction = new ARTransaction(id);
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setArtransactionDate(rs.getDate(idx++));
                artransaction.setRemitIdentification(rs.getString(idx++));
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
                artransaction.setAmount(rs.getDouble(idx++));
                artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                artransaction.setPaymenttype(rs.getInt(idx++));
                artransaction.setInvoiceNumber(rs.getLong(idx++));
                artransaction.setDebitCredit(rs.getString(idx++));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
                // getLong returns 0 for SQL NULL, so wasNull is what separates "no balance", which
                // sets null, from a real ID.
                long arBalance_id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setARBalance(null);
                } else {
                    artransaction.setARBalance(new ARBalance(arBalance_id));
                }

                artransaction.setRemark(rs.getString(idx++));
                artransaction.setSystemUserID(rs.getLong(idx++));
                artransaction.setTimestamp(rs.getTimestamp(idx++));

                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);


                // open diferences set to null
                artransaction.setOpenDifference(null);
                artransaction.setAmountOpenDifference(0.0);
                artransaction.getBusinessUnit().setCode(rs.getString(idx++));
                artransaction.getBusinessUnit().setDescription(rs.getString(idx++));
                artransaction.setOriginalArtransaction(rs.getLong(idx++));

                // "Y" means at least one cash application is still applied on the side that
                // matches the transaction's debit/credit flag.
                artransaction.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                artransaction.setExistcreditcardtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                // The status comes from a scalar subquery, so it needs at most one credit card
                // transaction per AR transaction. When there is none, the NULL reads as 0.
                artransaction.setCreditCardTransactionStatus(rs.getInt(idx++));

                al.add(artransaction);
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

    // Conditions on debtorOrPayByCust and customer are taken out of the criteria and bound separately
    public ArrayList getARTransForAragingControl(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long billToOrPayByCust_ID = -1;
        long cust_ID = -1;
        boolean useDellToCustomer = false;

        String sqlStatement = "";
        try {
            if (sc != null) {
                SelectionCriteria.ConditionObject co;
                // These conditions are removed before getSQLWhere, so they become fixed joins with
                // their own placeholders and do not also appear in the generic where clause. Their
                // values must be Long. A value of -1 means no filter, so 0 is still a valid id to
                // filter on.
                co = sc.getConditionForField("debtorOrPayByCust");
                if (co != null) {
                    billToOrPayByCust_ID = ((Long) co.value).longValue();
                    sc.removeCondition(co);
                }
                co = sc.getConditionForField("customer");
                if (co != null) {
                    cust_ID = ((Long) co.value).longValue();
                    sc.removeCondition(co);
                }
            }
            // With this flag, the delivery customer link is matched, falling back to the bill-to
            // link when it is null.
            if (sc != null && sc.getConditionForField("use_dell_to_customer") != null) {
                useDellToCustomer = true;
                sc.removeCondition("use_dell_to_customer", 1, "true", 9);
            }
            String sqlStmtDateNull = "";
            String sqlStmtDateNotNull = "";
            String sqlStmtBillToOrPayByCust = "";
            sqlStatement = "SELECT A.ARTRANSACTION_ID, \n"
                    + "       A.BUSINESSUNIT_ID, \n"
                    + "       A.ARTRANSACTIONDATE, \n"
                    + "       A.BILLTOCUSTOMER_LINK_ID, \n"
                    + "       A.AMOUNT, \n"
                    + "       A.TOTALAPPLIEDAMOUNT, \n"
                    + "       A.PAYMENTTYPE, \n"
                    + "       A.INVOICEHEADER_ID, \n"
                    + "       A.INVOICENUMBER, \n"
                    + "       A.Debitcredit, \n"
                    + "       A.ARTRANSACTIONTYPE_ID, \n";
            // Transactions with an invoice take the pay-by customer and due date from
            // INVOICEHEADEREXTRAINFO. With a customer id, any CUSTOMER_LINK of that customer
            // matches.
            sqlStmtDateNotNull = sqlStatement
                    + "       IHE.PAYMENTTERMSDUEDATE PAYTERMSDUEDATE, \n"
                    + "       A.SYSTEMUSER_ID, \n" + "       A.TIMESTAMP \n"
                    + "  FROM ARTRANSACTION A, INVOICEHEADEREXTRAINFO IHE, "
                    + " ARTRANSACTIONTYPE ART "
                    + (cust_ID > -1 ? " ,CUSTOMER_LINK CL1 \n" : "")
                    + "  WHERE IHE.INVOICEHEADER_ID = A.INVOICEHEADER_ID and \n"
                    + "        ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and "
                    + "        ART.TYPENUMBER <> 2 and "
                    + "        a.originaltransaction_id = a.artransaction_id \n"
                    + (billToOrPayByCust_ID > -1
                            ? ((useDellToCustomer ? " and (COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID) = ? " : "and (A.BILLTOCUSTOMER_LINK_ID = ? ")
                            + " "
                            + " or IHE.PAYBYCUSTOMER_LINK_ID = ?) \n"
                            )
                            : "")
                    + (cust_ID > -1
                            ? (((useDellToCustomer ? " and COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID) = CL1.CUSTOMER_LINK_ID  " : " and (A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID  or IHE.PAYBYCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID)") + " and CL1.CUSTOMER_ID = ? \n")
                            )
                            : "");

            // Transactions without an invoice take the pay-by customer from CUSTOMERBILLINGINFO,
            // and the due date is null.
            sqlStmtDateNull = sqlStatement
                    + "       null PAYTERMSDUEDATE, \n"
                    + "       A.SYSTEMUSER_ID, \n" + "       A.TIMESTAMP \n"
                    + "  FROM ARTRANSACTION A , ARTRANSACTIONTYPE ART, CUSTOMERBILLINGINFO CUSTBI"
                    + (cust_ID > -1 ? " ,CUSTOMER_LINK CL1 \n" : "")
                    + "  WHERE A.INVOICEHEADER_ID IS NULL and "
                    + "        ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and "
                    + "        ART.TYPENUMBER <> 2 and "
                    + "        a.originaltransaction_id = a.artransaction_id and\n"
                    + "        A.BILLTOCUSTOMER_LINK_ID = CUSTBI.CUSTOMER_ID\n"
                    + (billToOrPayByCust_ID > -1
                            ? " AND A.BILLTOCUSTOMER_LINK_ID = ? " : "")
                    + (cust_ID > -1
                            ? " and (A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID OR CUSTBI.PAYBYCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID) and CL1.CUSTOMER_ID = ? \n" : "");

            // Also transactions without invoice whose billing info names the given customer as pay-by customer
            if (billToOrPayByCust_ID > -1) {
                sqlStmtBillToOrPayByCust = "\n union \n" + sqlStatement
                        + "       NULL PAYTERMSDUEDATE,\n"
                        + "       A.SYSTEMUSER_ID,\n"
                        + "       A.TIMESTAMP\n"
                        + "  FROM ARTRANSACTION       A,\n"
                        + "       ARTRANSACTIONTYPE   ART,\n"
                        + "       CUSTOMERBILLINGINFO CUSTBI\n"
                        + " WHERE A.INVOICEHEADER_ID IS NULL\n"
                        + "   AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
                        + "   AND ART.TYPENUMBER <> 2 "
                        + "   AND a.originaltransaction_id = a.artransaction_id\n"
                        + "   AND A.BILLTOCUSTOMER_LINK_ID = CUSTBI.CUSTOMER_ID\n"
                        + "   AND CUSTBI.PAYBYCUSTOMER_LINK_ID = ? \n ";
            } else {
                sqlStmtBillToOrPayByCust = "";
            }

            // The column prefix has already been copied into each branch. From here sqlStatement
            // holds only the extra filter suffix, which is appended to every branch.
            sqlStatement = "";
            // Only the first condition is checked, so "open" or "closed" takes effect only when it
            // is at index 0. After "open" is removed, "closed" is tested at index 0 again.
            if (sc != null && sc.getField(0).equals("open")) {
                sqlStatement += " and A.ISOPEN_YN = 'Y' ";
                sc.removeCondition("open", 1,
                        "null",
                        9);
            }
            if (sc != null && sc.getField(0).equals("closed")) {
                sqlStatement += " and A.ISOPEN_YN = 'N' ";
                sc.removeCondition("closed", 1,
                        "null",
                        9);
            }
            if (sc != null && sc.getConditionForField("not_child_consolid") != null) {
                sqlStatement += " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
                sc.removeCondition("not_child_consolid", 1,
                        "null",
                        9);
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStmtDateNotNull += sqlStatement;
            sqlStmtDateNull += sqlStatement;
            if (billToOrPayByCust_ID > -1) {
                sqlStmtBillToOrPayByCust += sqlStatement;
            }

            // UNION drops duplicate rows, so a transaction matched by more than one branch is
            // returned once. The branches share one column prefix, so their select lists line up.
            // The ordering applies to the whole union.
            sqlStatement = (sqlStmtDateNotNull + "\n union \n" + sqlStmtDateNull
                    + sqlStmtBillToOrPayByCust).concat(" order by ARTRANSACTIONDATE ");

            stmt = con.prepareStatement(sqlStatement);

            // Placeholders are bound in the order they appear across the union. First comes the
            // invoice branch: bill-to/pay-by twice, then customer, then the criteria. Next comes
            // the no-invoice branch: bill-to, then customer, then the criteria. The pay-by branch
            // follows.
            int idx = 1;
            int condNo = 0;
            if (sc != null && sc.getNoConditions() > 0) {
                for (int i = 0; i < sc.getNoConditions(); i++) {
                    // Conditions with operator 13 or 14 are not counted as bind slots.
                    if (sc.getRelOperator(i) != 14 && sc.getRelOperator(i) != 13) {
                        condNo++;
                    }
                }
            }
            // parameters of the query on INVOICEHEADEREXTRAINFO - IHE
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);
                stmt.setLong(idx++, billToOrPayByCust_ID);
            }
            if (cust_ID > -1) {
                stmt.setLong(idx++, cust_ID);
            }
            if (condNo > 0) {
                doBindVariables(idx, stmt, sc);
            }

            // doBindVariables does not advance idx, so the criteria placeholders of the first
            // branch are skipped here by their count.
            idx += condNo;
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);
            }
            if (cust_ID > -1) {
                stmt.setLong(idx++, cust_ID);
            }
            if (condNo > 0) {
                doBindVariables(idx, stmt, sc);
            }
            idx += condNo;
            // This binds the pay-by customer placeholder of the third select.
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);
                if (condNo > 0) {
                    doBindVariables(idx, stmt, sc);
                }
            }

            rs = stmt.executeQuery();
            al = new ABSArrayList(ExceptionHandlerServer.getErrorLog());
            idx = 1;
            long invh_id;
            long id;
            while (rs.next()) {
                idx = 1;
                id = rs.getLong(idx++);

                ARTransaction artransaction = new ARTransaction(id);
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setArtransactionDate(rs.getDate(idx++));
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
                artransaction.setAmount(rs.getDouble(idx++));
                artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                artransaction.setPaymenttype(rs.getInt(idx++));

                invh_id = rs.getLong(idx++);
                // getLong returns 0 for SQL NULL, so wasNull tells a missing invoice header from
                // id 0.
                if (!rs.wasNull()) {
                    artransaction.setInvoiceHeader(new InvoiceHeader(invh_id));
                } else {
                    artransaction.setInvoiceHeader(null);
                }
                artransaction.setInvoiceNumber(rs.getLong(idx++));
                artransaction.setDebitCredit(rs.getString(idx++));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
                // The payment terms due date is kept on the invoice header, if there is one
                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(idx++));
                } else {
                    idx++;
                }
                artransaction.setSystemUserID(rs.getLong(idx++));
                artransaction.setTimestamp(rs.getTimestamp(idx++));

                al.add(artransaction);
            }
        } catch (Exception e) {
            // On failure the error is handled and al is returned. al is null if the failure
            // happened before the list was created.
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
            };
        }
        return al;
    }

    @Override
    public boolean existsARTransactions(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        String sqlStatement = " SELECT count(*) FROM ARTRANSACTION A WHERE ";
        try {
            if (sc != null && sc.getConditionForField("remit_null") != null) {
                sqlStatement += "nvl(A.REMITIDENTIFICATION, ' ') = ' ' ";
                sc.removeCondition("remit_null", 1,
                        "null",
                        9);
                sqlStatement += " AND ";
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                // The remit_null clause has no placeholder, so the criteria bind from index 1.
                doBindVariables(1, stmt, sc);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                // This returns true when at least one transaction matches.
                result = (rs.getLong(1) > 0);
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
            };
        }
        return result;
    }
  @Override
  public ArrayList getARTransactionsForCustomerFinancialDetails(Transaction trans, SelectionCriteria sc, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    long billToOrPayByCust_ID = -1L;
    long businessUnitId = getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1L;
    try {
      if (sc != null) {
        // The customer condition is taken out of the criteria so getSQLWhere does not render it.
        // It is applied through the X join and its own bind variable instead.
        SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
        if (co != null) {
          billToOrPayByCust_ID = ((Long) co.value).longValue();
          sc.removeCondition(co);
        }
      }

      boolean isOpenSet = false;
      boolean isOpen = true;

      // Only the first condition is checked. Removing it shifts the next condition to position 0,
      // so the "closed" test below sees what follows.
      if ((sc != null) && (sc.getField(0).equals("open"))) {
        isOpen = true;
        isOpenSet = true;
        sc.removeCondition("open", 1, "null", 9);
      }

      if ((sc != null) && (sc.getField(0).equals("closed"))) {
        isOpen = false;
        isOpenSet = true;
        sc.removeCondition("closed", 1, "null", 9);
      }

      // Placeholders appear in a fixed order: the business unit id, then the selected customer id,
      // then whatever getSQLWhere adds. The binding code after prepareStatement must follow that
      // order.
      String sqlStatement = 
        "SELECT A.ARTRANSACTION_ID,\n" +
        "       A.BUSINESSUNIT_ID,\n" +
        "       A.PROCESSBUSINESSUNIT_ID,\n" +
        "       A.ARTRANSACTIONDATE,\n" +
        "       A.REMITIDENTIFICATION,\n" +
        "       A.BILLTOCUSTOMER_LINK_ID,\n" +
        "       A.AMOUNT,\n" +
        "       A.TOTALAPPLIEDAMOUNT, \n" +
        "       A.PAYMENTTYPE,\n" +
        "       A.INVOICENUMBER,\n" +
        "       A.Debitcredit,\n" +
        "       A.ARTRANSACTIONTYPE_ID,\n" +
        "       C.TYPENUMBER,\n" +
        "       A.Arbalance_Id," + "        A.REMARK,   \n" + 
        "       A.SYSTEMUSER_ID,\n" +
        "       A.TIMESTAMP, \n" +
        getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, " + 
        
        "       CURRENCY.CODE,\n" +
        "       CURRENCY.INVOICEAMOUNTDECIMALS, " + "       A.ROUTE_ID, \n" + 
        "       ROUTE.ROUTENUMBER,\n" + "       A.BILLTOCUSTOMER_LINK_ID, \n" + 
        "       CL1.CUSTOMERNUMBER,\n" + "       CL1.NAME,\n" + 
        "       A.DELTOCUSTOMER_LINK_ID,\n" + "       CL2.CUSTOMERNUMBER,\n" + 
        "       CL2.NAME,\n" + "       PROCBU.CODE,\n" + 
        "       PROCBU.DESCRIPTION,\n" + "       PLANT.Code,\n" + 
        "       PLANT.Name," +
        "      (SELECT IHE.PAYMENTTERMSDUEDATE  " +
        "FROM INVOICEHEADEREXTRAINFO IHE WHERE A.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ), " +
        
                                                                                             "       originalArTrans.artransaction_id, " +
                                                                                             "originalArTrans.ARTRANSACTIONDATE," + 
                                                                                             "" + 
                                                                                             getCFsDescriptionSubSelect("originalArTrans.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + 
                                                                                             " DESCR " + " , remitbatch.batchnumber \n" + 
                                                                                             "  FROM ARTRANSACTION A " + 
                                                                                             "   \n" + 
                                                                                             "  left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID \n" + 
                                                                                             "  left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID \n " + 
                                                                                             "  left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id\n" + 
        (billToOrPayByCust_ID > -1L ? 
         
         "    ,(select a.artransaction_id, a.billtocustomer_link_id as selected_customer_id\n      from artransaction a" + 
         "" + "\n" + 
         "     where (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + 
         (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : 
          " ") + "\n" + "    union\n" + 
         "    select a.artransaction_id, c.paybycustomer_link_id as selected_customer_id\n" + 
         "      from artransaction a, customerbillinginfo c\n" + 
         "     where a.billtocustomer_link_id = c.customer_id\n" + 
         "       and c.customer_id <> c.paybycustomer_link_id\n" + 
         "       and a.invoiceheader_id is null\n" + 
         "       and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + 
         (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : 
          " ") + "\n" + "    union\n" + 
         "    select a.artransaction_id, ihe.paybycustomer_link_id as selected_customer_id\n" + 
         "      from artransaction a, invoiceheaderextrainfo ihe\n" + 
         "     where a.invoiceheader_id = ihe.invoiceheader_id \n" + 
         "       and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + 
         (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : 
          " ") + "\n" + "    ) X" : " ") + ", CUSTOMER_LINK CL1, ARTRANSACTIONTYPE C, CURRENCY, BUSINESSUNIT PROCBU," + 
         " ARTRANSACTION originalArTrans, PLANT \n " + (billToOrPayByCust_ID > -1L ? " ,CUSTOMERBILLINGINFO CustBI " : " ") + " WHERE A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID\n" + 
         "   AND A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID\n" + 
         "   AND A.CURRENCY_ID = CURRENCY.CURRENCY_ID" + 
         "   AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID " + 
         "   AND A.ORIGINALTRANSACTION_ID = originalArTrans.Artransaction_Id \n" + "   AND PROCBU.Plant_Id = PLANT.Plant_Id \n" + "   AND C.TYPENUMBER <> 2 \n" + (
        
        
        !allBu && businessUnitId != -1L ? " AND A.BUSINESSUNIT_ID =  ? " : 
        " ") + (billToOrPayByCust_ID > -1L ? "  AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id\n" + "  AND A.ARTRANSACTION_ID = X.ARTRANSACTION_ID\n" + 
        "  AND x.selected_customer_id = ?  " : " ");
      // Keeps credits whose type is not predefined, plus predefined types with type number 5. No
      // bind variables are added, so the placeholder order is unchanged.
      if ((sc != null) && (sc.getField(0).equals("applied_payments"))) {
        sqlStatement = 
          sqlStatement + 
          " AND A.DEBITCREDIT = 'C' AND (C.PREDEFINED <> 'Y' OR (C.PREDEFINED = 'Y' and C.TYPENUMBER = 5 ) ) \n";
        sc.removeCondition("applied_payments", 1, "null", 9);
      }
      // Drops child rows of a consolidation: only rows with no parent, or rows that are their own
      // parent, remain.
      if ((sc != null) && (sc.getConditionForField("not_child_consolid") != null)) {
        sqlStatement = 
          sqlStatement + 
          " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
        sc.removeCondition("not_child_consolid", 1, "null", 9);
      }
      // Built after the special conditions are removed, so only ordinary criteria remain for
      // getSQLWhere and doBindVariables.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // This must mirror the condition that added the business unit placeholder. -1 means there is
      // no current business unit, so no filter is applied.
      if ((!allBu) && (businessUnitId != -1L))
        stmt.setLong(idx++, businessUnitId);
      if (billToOrPayByCust_ID > -1L) {
        stmt.setLong(idx++, billToOrPayByCust_ID);
      }
      if (sqlWhere != null) {
        doBindVariables(idx, stmt, sc);
      }
      rs = stmt.executeQuery();
      al = new ABSArrayList(ExceptionHandlerServer.getErrorLog());
      ARTransaction artransaction = null;

      while (rs.next()) {
        idx = 1;
        long artrans_id = rs.getLong(idx++);
        artransaction = new ARTransaction(artrans_id);
        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));

        artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
        artransaction.setArtransactionDate(rs.getDate(idx++));
        artransaction.setRemitIdentification(rs.getString(idx++));
        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));

        artransaction.setAmount(rs.getDouble(idx++));
        artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
        artransaction.setPaymenttype(rs.getInt(idx++));
        artransaction.setInvoiceNumber(rs.getLong(idx++));
        artransaction.setDebitCredit(rs.getString(idx++));
        artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
        artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));

        long arBalance_id = rs.getLong(idx++);
        if (rs.wasNull())
          artransaction.setARBalance(null);
        else {
          artransaction.setARBalance(new ARBalance(arBalance_id));
        }
        artransaction.setRemark(rs.getString(idx++));

        artransaction.setSystemUserID(rs.getLong(idx++));
        artransaction.setTimestamp(rs.getTimestamp(idx++));

        ArrayList allDescriptions = new ArrayList();
        allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
        artransaction.getARTransactionType().setAllDescriptions(allDescriptions);

        artransaction.setCurrency(new Currency());
        artransaction.getCurrency().setCode(rs.getString(idx++));
        artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));

        // A null route skips the route number column so that idx stays aligned with the SELECT
        // list.
        long id = rs.getLong(idx++);
        if (rs.wasNull()) {
          artransaction.setRoute(null);
          idx++;
        } else {
          artransaction.setRoute(new Route(id));
          artransaction.getRoute().setRouteNumber(rs.getInt(idx++));
        }
        // BILLTOCUSTOMER_LINK_ID is selected twice. This replaces the link set earlier with one
        // that also carries the number and name.
        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
        // A null delivery-to link skips its number and name columns (idx += 2).
        id = rs.getLong(idx++);
        if (rs.wasNull()) {
          artransaction.setDelToCustomerLink(null);
          idx += 2;
        } else {
          artransaction.setDelToCustomerLink(new CustomerLink(id, -1L));
          artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(idx++));
          artransaction.getDelToCustomerLink().setName(rs.getString(idx++));
        }

        artransaction.getProcessBusinessUnit().setCode(rs.getString(idx++));
        artransaction.getProcessBusinessUnit().setDescription(rs.getString(idx++));
        artransaction.getProcessBusinessUnit().setPlant(new Plant());
        artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
        artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

        java.sql.Date dueDate = rs.getDate(idx++);
        if (!rs.wasNull()) {
          artransaction.setInvoiceHeader(new InvoiceHeader());
          artransaction.getInvoiceHeader().setPaymentTermsDueDate(dueDate);
        } else {
          artransaction.setInvoiceHeader(null);
        }
        // The inner join on ORIGINALTRANSACTION_ID keeps this id non-null. A transaction that is
        // its own original gets no original date or description, but both columns are still
        // skipped.
        long originalArTrans_id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          if (originalArTrans_id != artrans_id) {
            artransaction.setOriginalArtransactionDate(rs.getDate(idx++));
            artransaction.setOriginalArtransTypeDesc(rs.getString(idx++));
          } else {
            artransaction.setOriginalArtransactionDate(null);
            artransaction.setOriginalArtransTypeDesc(null);
            idx++;
            idx++;
          }
        }
        long remitBatchNo = rs.getLong(idx++);
        if (!rs.wasNull()) {
          artransaction.setRemitBatch(new RemitBatch());
          artransaction.getRemitBatch().setBatchNumber(remitBatchNo);
        }
        // With a row helper, the list holds mapped rows instead of ARTransaction objects.
        if (tableRowHelper != null) {
          al.add(tableRowHelper.mapObjectToRow(artransaction));
          artransaction = null;
        } else {
          al.add(artransaction);
        }
      }
    }
    catch (SQLException e)
    {
      // If handle returns, al is null when the failure came before the list was created, and
      // otherwise holds the rows read so far.
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }

  @Override
  public boolean existsARTransactions(Transaction trans, SelectionCriteria sc, ARTransaction ar) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    // Counts matching transactions. Special clauses are placed before the ordinary criteria, and
    // their bind positions come first.
    String sqlStatement = " SELECT count(*) FROM ARTRANSACTION A WHERE ";
    boolean remitIdentificationORinvoiceNo = false;

    try {
      if ((sc != null) && (sc.getConditionForField("remitIdentificationORinvoiceNo") != null)) {
        // For credits, the remit id is matched with a null column read as a single space. For
        // debits, the invoice header id is matched with null read as -1, together with the invoice
        // number. ar must be non-null whenever this condition is present.
        if (ar.getDebitCredit().equals("C")) {
          sqlStatement = sqlStatement + " nvl2(A.REMITIDENTIFICATION , A.REMITIDENTIFICATION, ' ') = ? AND A.DEBITCREDIT = 'C' ";
        }
        else if (ar.getDebitCredit().equals("D")) {
          sqlStatement = sqlStatement + " nvl2(A.INVOICEHEADER_ID, A.INVOICEHEADER_ID, -1) = ? AND A.INVOICENUMBER = ? AND A.DEBITCREDIT = 'D' ";
        }
        remitIdentificationORinvoiceNo = true;
        sc.removeCondition("remitIdentificationORinvoiceNo", 1, "null", 9);
        // The trailing AND joins the special clause to the remaining criteria from getSQLWhere.
        sqlStatement = sqlStatement.concat(" AND ");
      }

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);
      // This is the next free bind position: 2 after the credit clause, 3 after the debit clause.
      int index = 1;
      if (remitIdentificationORinvoiceNo) {
        if (ar.getDebitCredit().equals("C")) {
          // A null or empty remit id becomes " ", which matches the nvl2 mapping of a null column.
          // Without it, transactions with no remit id could not match each other.
          stmt.setString(1, (ar.getRemitIdentification() != null) && (!ar.getRemitIdentification().equals("")) ? ar.getRemitIdentification() : " ");
          index++;
        }
        else if (ar.getDebitCredit().equals("D")) {
          // A missing invoice header binds -1, which matches the nvl2 default for a null
          // INVOICEHEADER_ID.
          stmt.setLong(1, ar.getInvoiceHeader() == null ? -1L : ar.getInvoiceHeader().getID());
          stmt.setLong(2, ar.getInvoiceNumber());
          index = 3;
        }
      }
      if (sqlWhere != null) {
        doBindVariables(index, stmt, sc);
      }
      rs = stmt.executeQuery();
      // count(*) always returns one row; any count above 0 means a match exists.
      if (rs.next())
        result = rs.getLong(1) > 0L;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return result;
  }

  @Override
  public ARTransaction getMinInfo(Transaction trans, long artransactionID) throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = 
        "  select b.artransaction_id,\n" + "       b.amount,\n" + 
        "       b.DEBITCREDIT,\n" + "       b.businessunit_id,\n" + 
        "       b.billtocustomer_link_id,\n" + "       b.artransactiondate," + 
        "       b.currency_id,\n" + "       b.invoiceheader_id, b.invoicenumber," + 
        "       ARTYPE.ARTRANSACTIONTYPE_ID,\n" + "  \n" + 
        "       ARTYPE.Typenumber,\n" + "       ARTYPE.Predefined, \n" + 
        "       b.originaltransaction_id, \n" + 
        "       b.totalappliedamount" + "   from ARTRANSACTION B, ARTRANSACTIONTYPE ARTYPE\n" + 
        " where B.ARTRANSACTION_ID = ? \n" + 
        "   and B.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID\n" + 
        " order by b.artransaction_id desc\n ";

      int idx = 1;
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, artransactionID);
      long id = -1L;

      rs = stmt.executeQuery();

      if (rs.next()) {
        ARTransaction at = new ARTransaction(rs.getLong(idx++));
        at.setAmount(rs.getDouble(idx++));
        at.setDebitCredit(rs.getString(idx++));
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          at.setBusinessUnit(new BusinessUnit(id));
        }
        else {
          at.setBusinessUnit(null);
        }
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          at.setBillToCustomerLinK(new CustomerLink(id));
        }
        else {
          at.setBillToCustomerLinK(null);
        }
        at.setArtransactionDate(rs.getDate(idx++));
        at.setCurrency(new Currency(rs.getLong(idx++)));
        // The invoice number is read only when an invoice header exists. It is then set both on
        // the header and on the transaction. With no header, the column is skipped and the invoice
        // number is left unset.
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          at.setInvoiceHeader(new InvoiceHeader(id));
          id = rs.getLong(idx++);
          at.getInvoiceHeader().setInvoiceNumber(id);
          at.setInvoiceNumber(id);
        } else {
          at.setInvoiceHeader(null);
          idx++;
        }
        at.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
        at.getARTransactionType().setTypeNumber(rs.getInt(idx++));
        // Only 'Y' marks the type as predefined.
        at.getARTransactionType().setPredefined(rs.getString(idx++).equals("Y"));
        // getLong reads a null original transaction id as 0.
        at.setOriginalArtransaction(rs.getLong(idx++));

        at.setTotalAppliedAmount(rs.getDouble(idx++));

        return at;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return null;
  }

	/**
	 * Loads the open debit AR transactions that cash for one customer can be applied to, ordered
	 * by transaction date. The customer comes from the "custToApply" condition in sc. Four UNION
	 * branches cover: invoiced rows where the customer is pay-by, invoiced rows where the customer
	 * is bill-to, non-invoiced rows of a bill-to that is not its own debtor, and non-invoiced rows
	 * whose billing info names the customer as bill-to or pay-by.
	 */
	@Override
	public ArrayList getARTransactionsForOpenChargesInApplyCash(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {

		// The connection belongs to trans and is never closed here; only the result set and
		// statement are released in the finally block.
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null until the query has run. If an exception is thrown before the list is created
		// and handle returns normally, this method returns null rather than an empty list.
		ArrayList al = null;
		int noOfDecimals = 0;
		// -1 marks "no customer given"; any value above -1 is treated as a real customer ID when
		// binding.
		long cust_ID = -1;

		try {

			//======================================================
			// Look for the customer ID
			if (sc != null) {
				// The condition is removed from the caller's SelectionCriteria, so the caller's
				// object no longer holds "custToApply" after this call. Its value must be a Long;
				// any other type throws ClassCastException, which the catch below passes to
				// ExceptionHandlerServer.
				SelectionCriteria.ConditionObject co = sc.getConditionForField("custToApply");
				if (co != null) {
					cust_ID = (Long) co.value;
					sc.removeCondition(co);
				}
			}

			//======================================================
			// First select all the AR Transactions
			String sqlStatement = " SELECT *\n" + "  FROM (\n" + "        -- PART 1 TRANSACTIONS WITH LINK TO INVOICEHEADER\n" + "        SELECT /*+INDEX(A XIE4ARTRANSACTION)*/\n" + "         A.ARTRANSACTION_ID,\n" + "          A.ARTRANSACTIONDATE,\n" + "          A.DEBITCREDIT,\n"
					+ "          A.CURRENCY_ID,\n" + "          (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n" + "             FROM CURRENCY\n" + "            WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n" + "          A.AMOUNT,\n" + "          A.INVOICENUMBER,\n"
					+ "          A.TOTALAPPLIEDAMOUNT,\n" + "          A.ISOPEN_YN,\n" + "          A.ARTRANSACTIONTYPE_ID,\n" + "          ART.TYPENUMBER,\n" + "          (SELECT DESCRIPTION\n" + "             FROM ARTRANSACTIONTYPE_DESC\n" + "            WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
					+ "                  A.ARTRANSACTIONTYPE_ID\n" + "              AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n"

					+ "          DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n" + "          DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n" + "          DCL.NAME DEL_TO_CUSTOMER_NAME,\n" + "          A.ROUTE_ID,\n" + "          (SELECT ROUTE.ROUTENUMBER\n" + "             FROM ROUTE\n" + "            WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
					+ "          BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n" + "          BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n" + "          BCL.NAME BILL_TO_CUSTOMER_NAME,\n" + "          A.INVOICEHEADER_ID,\n" + "          IHEXTR.PAYMENTDISCOUNT,\n" + "          IHEXTR.DISCOUNTDAYS,\n"
					+ "          IHEXTR.PAYBYCUSTOMER_LINK_ID PAYBY_CUSTOMER_ID,\n" + "          (SELECT PB.CUSTOMERNUMBER\n" + "             FROM CUSTOMER_LINK PB\n" + "            WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_CUSTOMERNUMBER,\n"
					+ "          (SELECT PB.NAME\n" + "             FROM CUSTOMER_LINK PB\n" + "            WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_NAME,\n" + "          A.PROCESSBUSINESSUNIT_ID,\n" + "          (SELECT PL.CODE FROM PLANT PL WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n"
					+ "          (SELECT PL.NAME FROM PLANT PL WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n" + "          A.BUSINESSUNIT_ID,\n" + "          (CASE\n" + "            WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n" + "                    FROM STATEMENTLINE S\n" + "                   WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n"
					+ "             (SELECT MIN(S.STATEMENTLINE_ID)\n" + "                FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n" + "               WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n" + "                 AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
					+ "                 AND GETDATEDIFF(SYSDATE,\n" + "                                 (SELECT MIN(I.INVOICEDATE)\n" + "                                    FROM INVOICEHEADER I\n" + "                                   WHERE I.INVOICEHEADER_ID = S.INVOICEHEADER_ID)) >\n"
					+ "                     IHEI.DISCOUNTDAYS)\n" + "            ELSE\n" + "             -1\n" + "          END) INVOICEINEARLPPAYMENTTERM,\n" + "          A.ORIGINALTRANSACTION_ID,\n" + "          A.PAYMENTTYPE\n" + "          FROM ARTRANSACTION A\n"
					+ "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n" + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID, CUSTOMER_LINK BCL,\n" + "         BUSINESSUNIT PROCBU,\n" + "         INVOICEHEADEREXTRAINFO IHEXTR, ARTRANSACTIONTYPE ART\n"
					+ "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n" + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n" + "           AND IHEXTR.PAYBYCUSTOMER_LINK_ID = ? -- SELECT INVOICES OF THAT HAVE THIS CUSTOMER AS PAY BY\n"
					+ "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n" + "           AND A.INVOICEHEADER_ID IS NOT NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITH LINK TO INVOICE\n" + "           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
					+ "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n" + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + "           AND A.DEBITCREDIT = 'D'\n" + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n" + "           AND ART.TYPENUMBER != 2\n"
					+ "        UNION\n" + "        -- PART 1.1 TRANSACTIONS WITH LINK TO INVOICEHEADER\n" + "        SELECT A.ARTRANSACTION_ID,\n" + "               A.ARTRANSACTIONDATE,\n" + "               A.DEBITCREDIT,\n" + "               A.CURRENCY_ID,\n"
					+ "               (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n" + "                  FROM CURRENCY\n" + "                 WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n" + "               A.AMOUNT,\n" + "               A.INVOICENUMBER,\n" + "               A.TOTALAPPLIEDAMOUNT,\n"
					+ "               A.ISOPEN_YN,\n" + "               A.ARTRANSACTIONTYPE_ID,\n" + "               ART.TYPENUMBER,\n" + "               (SELECT DESCRIPTION\n" + "                  FROM ARTRANSACTIONTYPE_DESC\n" + "                 WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
					+ "                       A.ARTRANSACTIONTYPE_ID\n" + "                   AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n" + "               DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n" + "               DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n"
					+ "               DCL.NAME DEL_TO_CUSTOMER_NAME,\n" + "               A.ROUTE_ID,\n" + "               (SELECT ROUTE.ROUTENUMBER\n" + "                  FROM ROUTE\n" + "                 WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
					+ "               BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n" + "               BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n" + "               BCL.NAME BILL_TO_CUSTOMER_NAME,\n" + "               A.INVOICEHEADER_ID,\n" + "               IHEXTR.PAYMENTDISCOUNT,\n"
					+ "               IHEXTR.DISCOUNTDAYS,\n" + "               IHEXTR.PAYBYCUSTOMER_LINK_ID PAYBY_CUSTOMER_ID,\n" + "               (SELECT PB.CUSTOMERNUMBER\n" + "                  FROM CUSTOMER_LINK PB\n" + "                 WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_CUSTOMERNUMBER,\n"
					+ "               (SELECT PB.NAME\n" + "                  FROM CUSTOMER_LINK PB\n" + "                 WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_NAME,\n" + "               A.PROCESSBUSINESSUNIT_ID,\n" + "               (SELECT PL.CODE\n" + "                  FROM PLANT PL\n"
					+ "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n" + "               (SELECT PL.NAME\n" + "                  FROM PLANT PL\n" + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n" + "               A.BUSINESSUNIT_ID,\n" + "               (CASE\n"
					+ "                 WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n" + "                         FROM STATEMENTLINE S\n" + "                        WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n" + "                  (SELECT MIN(S.STATEMENTLINE_ID)\n"
					+ "                     FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n" + "                    WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n" + "                      AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
					+ "                      AND GETDATEDIFF(SYSDATE,\n" + "                                      (SELECT MIN(I.INVOICEDATE)\n" + "                                         FROM INVOICEHEADER I\n" + "                                        WHERE I.INVOICEHEADER_ID =\n"
					+ "                                              S.INVOICEHEADER_ID)) >\n" + "                          IHEI.DISCOUNTDAYS)\n" + "                 ELSE\n" + "                  -1\n" + "               END) INVOICEINEARLPPAYMENTTERM,\n"
					+ "               A.ORIGINALTRANSACTION_ID,\n" + "               A.PAYMENTTYPE\n" + "          FROM ARTRANSACTION A\n" + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n" + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID, CUSTOMER_LINK BCL,\n"
					+ "         BUSINESSUNIT PROCBU,\n" + "         INVOICEHEADEREXTRAINFO IHEXTR, ARTRANSACTIONTYPE ART\n" + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n" + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
					+ "           AND BCL.CUSTOMER_ID = ?            -- SELECT INVOICES OF THIS BILL TO CUSTOMER OR\n" + "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n" + "           AND A.INVOICEHEADER_ID IS NOT NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITH LINK TO INVOICE\n"
					+ "           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n" + "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n" + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + "           AND A.DEBITCREDIT = 'D'\n"
					+ "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n" + "           AND ART.TYPENUMBER != 2\n" + "        UNION\n" + "        -- PART 2 TRANSACTIONS WITHOUT LINK TO INVOICEHEADER, CUSTOMER IS NOT A BILL TO\n" + "        SELECT A.ARTRANSACTION_ID,\n"
					+ "               A.ARTRANSACTIONDATE,\n" + "               A.DEBITCREDIT,\n" + "               A.CURRENCY_ID,\n" + "               (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n" + "                  FROM CURRENCY\n" + "                 WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n"
					+ "               A.AMOUNT,\n" + "               A.INVOICENUMBER,\n" + "               A.TOTALAPPLIEDAMOUNT,\n" + "               A.ISOPEN_YN,\n" + "               A.ARTRANSACTIONTYPE_ID,\n" + "               ART.TYPENUMBER,\n" + "               (SELECT DESCRIPTION\n"
					+ "                  FROM ARTRANSACTIONTYPE_DESC\n" + "                 WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n" + "                       A.ARTRANSACTIONTYPE_ID\n" + "                   AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n"
					+ "               DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n" + "               DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n" + "               DCL.NAME DEL_TO_CUSTOMER_NAME,\n" + "               A.ROUTE_ID,\n" + "               (SELECT ROUTE.ROUTENUMBER\n" + "                  FROM ROUTE\n"
					+ "                 WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n" + "               BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n" + "               BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n" + "               BCL.NAME BILL_TO_CUSTOMER_NAME,\n" + "               A.INVOICEHEADER_ID,\n"
					+ "               0 PAYMENTDISCOUNT,\n" + "               0 DISCOUNTDAYS,\n" + "               NULL PAYBY_CUSTOMER_ID,\n" + "               NULL PAYBY_CUSTOMERNUMBER,\n" + "               NULL PAYBY_NAME,\n" + "               A.PROCESSBUSINESSUNIT_ID,\n" + "               (SELECT PL.CODE\n"
					+ "                  FROM PLANT PL\n" + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n" + "               (SELECT PL.NAME\n" + "                  FROM PLANT PL\n" + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n" + "               A.BUSINESSUNIT_ID,\n"
					+ "               (CASE\n" + "                 WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n" + "                         FROM STATEMENTLINE S\n" + "                        WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n" + "                  (SELECT MIN(S.STATEMENTLINE_ID)\n"
					+ "                     FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n" + "                    WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n" + "                      AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
					+ "                      AND GETDATEDIFF(SYSDATE,\n" + "                                      (SELECT MIN(I.INVOICEDATE)\n" + "                                         FROM INVOICEHEADER I\n" + "                                        WHERE I.INVOICEHEADER_ID =\n"
					+ "                                              S.INVOICEHEADER_ID)) >\n" + "                          IHEI.DISCOUNTDAYS)\n" + "                 ELSE\n" + "                  -1\n" + "               END) INVOICEINEARLPPAYMENTTERM,\n" + "               A.ORIGINALTRANSACTION_ID,\n"
					+ "               A.PAYMENTTYPE\n" + "          FROM ARTRANSACTION A\n" + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n" + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID, CUSTOMER_LINK BCL,\n" + "         CUSTOMER BC,\n"
					+ "         BUSINESSUNIT PROCBU,\n" + "         ARTRANSACTIONTYPE ART\n" + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n" + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
					+ "           AND BCL.CUSTOMER_ID = ? -- SELECT FROM THIS BILL TO CUSTOMER\n" + "           AND BC.CUSTOMER_ID = BCL.CUSTOMER_LINK_ID\n" + "           AND BC.DEBTOR_ID <> BC.CUSTOMER_ID -- NOT A BILL TO\n"
					+ "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n" + "           AND A.INVOICEHEADER_ID IS NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITHOUT LINK TO INVOICE\n" + "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"
					+ "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + "           AND A.DEBITCREDIT = 'D'\n" + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n" + "           AND ART.TYPENUMBER != 2\n" + "        UNION\n"
					+ "        -- PART 3 TRANSACTIONS WITHOUT LINK TO INVOICEHEADER,  CUSTOMER IS A BILL TO\n" + "        SELECT A.ARTRANSACTION_ID,\n" + "               A.ARTRANSACTIONDATE,\n" + "               A.DEBITCREDIT,\n" + "               A.CURRENCY_ID,\n"
					+ "               (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n" + "                  FROM CURRENCY\n" + "                 WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n" + "               A.AMOUNT,\n" + "               A.INVOICENUMBER,\n" + "               A.TOTALAPPLIEDAMOUNT,\n"
					+ "               A.ISOPEN_YN,\n" + "               A.ARTRANSACTIONTYPE_ID,\n" + "               ART.TYPENUMBER,\n" + "               (SELECT DESCRIPTION\n" + "                  FROM ARTRANSACTIONTYPE_DESC\n" + "                 WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
					+ "                       A.ARTRANSACTIONTYPE_ID\n" + "                   AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n" + "               DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n" + "               DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n"
					+ "               DCL.NAME DEL_TO_CUSTOMER_NAME,\n" + "               A.ROUTE_ID,\n" + "               (SELECT ROUTE.ROUTENUMBER\n" + "                  FROM ROUTE\n" + "                 WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
					+ "               BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n" + "               BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n" + "               BCL.NAME BILL_TO_CUSTOMER_NAME,\n" + "               A.INVOICEHEADER_ID,\n" + "               0 PAYMENTDISCOUNT,\n" + "               0 DISCOUNTDAYS,\n"
					+ "               CBI.PAYBYCUSTOMER_LINK_ID PAYBY_CUSTOMER_ID,\n" + "               (SELECT PB.CUSTOMERNUMBER\n" + "                  FROM CUSTOMER_LINK PB\n" + "                 WHERE PB.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) PAYBY_CUSTOMERNUMBER,\n"
					+ "               (SELECT PB.NAME\n" + "                  FROM CUSTOMER_LINK PB\n" + "                 WHERE PB.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) PAYBY_NAME,\n" + "               A.PROCESSBUSINESSUNIT_ID,\n" + "               (SELECT PL.CODE\n" + "                  FROM PLANT PL\n"
					+ "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n" + "               (SELECT PL.NAME\n" + "                  FROM PLANT PL\n" + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n" + "               A.BUSINESSUNIT_ID,\n" + "               (CASE\n"
					+ "                 WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n" + "                         FROM STATEMENTLINE S\n" + "                        WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n" + "                  (SELECT MIN(S.STATEMENTLINE_ID)\n"
					+ "                     FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n" + "                    WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n" + "                      AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
					+ "                      AND GETDATEDIFF(SYSDATE,\n" + "                                      (SELECT MIN(I.INVOICEDATE)\n" + "                                         FROM INVOICEHEADER I\n" + "                                        WHERE I.INVOICEHEADER_ID =\n"
					+ "                                              S.INVOICEHEADER_ID)) >\n" + "                          IHEI.DISCOUNTDAYS)\n" + "                 ELSE\n" + "                  -1\n" + "               END) INVOICEINEARLPPAYMENTTERM,\n" + "               A.ORIGINALTRANSACTION_ID,\n"
					+ "               A.PAYMENTTYPE\n" + "          FROM ARTRANSACTION A\n" + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n" + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID,\n" + "         CUSTOMERBILLINGINFO CBI, CUSTOMER_LINK BCL,\n"
					+ "         BUSINESSUNIT PROCBU,\n" + "         ARTRANSACTIONTYPE ART\n" + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n" + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
					+ "           AND A.BILLTOCUSTOMER_LINK_ID = CBI.CUSTOMER_ID -- INNER JOIN WITH CUSTOMER BILLING INFO\n" + "           AND (BCL.CUSTOMER_ID = ? OR -- SELECT FROM THIS BILL TO CUSTOMER\n" + "               CBI.PAYBYCUSTOMER_LINK_ID = ?) -- SELECT ROWS FOR PAY BY\n"
					+ "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n" + "           AND A.INVOICEHEADER_ID IS NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITHOUT LINK TO INVOICE\n"
					+ "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n" + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + "           AND A.DEBITCREDIT = 'D'\n" + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
					+ "           AND ART.TYPENUMBER != 2) X\n" + " ORDER BY X.ARTRANSACTIONDATE\n";

			// The statement has five "?" placeholders, in this order: pay-by in part 1, bill-to in
			// part 1.1, bill-to in part 2, then bill-to and pay-by in part 3. The language ID is
			// concatenated into the text in four places and takes no placeholder. UNION (not UNION
			// ALL) removes identical rows, so an invoice where the customer is both bill-to and
			// pay-by appears once. Every branch must keep the same column list and order, because
			// the reader below depends on position.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			// All five placeholders get the same customer ID, and they are bound only when a
			// "custToApply" condition was found. Adding or removing a "?" in the SQL means
			// changing this count.
			if (cust_ID > -1) {
				stmt.setLong(idx++, cust_ID);
				stmt.setLong(idx++, cust_ID);
				stmt.setLong(idx++, cust_ID);
				stmt.setLong(idx++, cust_ID);
				stmt.setLong(idx++, cust_ID);
			}

			rs = stmt.executeQuery();

			// Each row becomes one ARTransaction. The unnumbered line near the end of the loop
			// sets the applied amount to amount minus total applied, for example 100.00 - 40.00 =
			// 60.00 still open.
			al = new ABSArrayList(ExceptionHandlerServer.getErrorLog());
			ARTransaction artransaction = null;
			while (rs.next()) {

				// Columns are read by position, so every read below must follow the SELECT order
				// exactly. Each branch that reads nothing must still advance idx by the number of
				// columns it skips.
				idx = 1;
				long artrans_id = rs.getLong(idx++);
				artransaction = new ARTransaction(artrans_id);
				artransaction.setArtransactionDate(rs.getDate(idx++));
				artransaction.setDebitCredit(rs.getString(idx++));

				//Currency
				artransaction.setCurrency(new Currency(rs.getLong(idx++)));
				// A NULL decimals column reads as 0, so amounts are then rounded to whole units.
				artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
				noOfDecimals = artransaction.getCurrency().getInvoiceAmountDecimals();
				// Amounts are rounded to the currency's invoice decimals. For example, with 2
				// decimals 12.3449 becomes 12.34.
				artransaction.setAmount(ABSUtil.round(rs.getDouble(idx++), noOfDecimals));

				// A NULL invoice number reads as 0, which is normal for rows from parts 2 and 3.
				artransaction.setInvoiceNumber(rs.getLong(idx++));
				artransaction.setTotalAppliedAmount(ABSUtil.round(rs.getDouble(idx++), noOfDecimals));
				// The SQL only selects ISOPEN_YN = 'Y', so this is true unless the column is NULL.
				artransaction.setIsOpen_YN("Y".equals(rs.getString(idx++)));

				//Artransaction type
				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
				artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				ArrayList allDescriptions = new ArrayList();
				// DESCR is NULL when the type has no description row for the session's current
				// language.
				allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				artransaction.getARTransactionType().setAllDescriptions(allDescriptions);

				//Deliver to customer
				long id = rs.getLong(idx++);
				// With no deliver-to link, the customer number and name columns (two) are skipped
				// to keep idx aligned.
				if (rs.wasNull()) {
					artransaction.setDelToCustomerLink(null);
					idx++;
					idx++;
				} else {
					artransaction.setDelToCustomerLink(new CustomerLink(id));
					artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(idx++));
					artransaction.getDelToCustomerLink().setName(rs.getString(idx++));
				}

				//Route
				id = rs.getLong(idx++);
				// With no route, the route number column (one) is skipped.
				if (rs.wasNull()) {
					artransaction.setRoute(null);
					idx++;
				} else {
					artransaction.setRoute(new Route(id, false));
					artransaction.getRoute().setRouteNumber(rs.getInt(idx++));
				}

				//Bill to customer
				artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
				artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
				artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));

				//IF BILL TRANSACTION IS LINKED ON AN INVOCEHEADER, LOAD CHECK PAYMENT DISCOUNT STUFF
				//IF NOT AVAILABBLE LEAVE EMPTY
				id = rs.getLong(idx++);
				// Parts 2 and 3 require INVOICEHEADER_ID IS NULL, so their rows always take this
				// branch. As a result the pay-by columns that part 3 selects from
				// CUSTOMERBILLINGINFO are skipped below and never read.
				if (rs.wasNull()) {
					artransaction.setInvoiceHeader(null);//trans has no invoiceheader
				} else {
					artransaction.setInvoiceHeader(new InvoiceHeader(id));
				}
				//discounts, paybycustomer
				if (artransaction.getInvoiceHeader() != null) {
					// A NULL discount reads as 0 and NULL discount days read as 0.
					artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));//paymentdiscount
					artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));//discountdays
				} else {
					// These two columns are skipped so that the pay-by block starts at the right
					// position.
					idx++;//paymentdiscount
					idx++;//discountdays
				}
				//paybycustomer
				if (artransaction.getInvoiceHeader() != null) {
					id = rs.getLong(idx++);// paybycustomer
					// wasNull refers to the last getLong, which is the pay-by ID read just above;
					// it must stay directly after that read.
					if (!rs.wasNull()) {
						artransaction.getInvoiceHeader().setPayByCustomer(new Customer(id, 0L));
						artransaction.getInvoiceHeader().getPayByCustomer().setNumber(rs.getLong(idx++));
						artransaction.getInvoiceHeader().getPayByCustomer().setName(rs.getString(idx++));
					} else {
						// The pay-by number and name are skipped when the pay-by ID is NULL,
						// keeping the three-column block aligned.
						idx++;// paybycustomer nr
						idx++;// name
					}
				} else {
					// All three pay-by columns (ID, number, name) are skipped when there is no
					// invoice header.
					idx++;// paybycustomer
					idx++;// paybycustomer nr
					idx++;// name
				}
				//Process business unit
				artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
				// The plant is created without an ID; only its code and name from the subqueries
				// are filled in.
				artransaction.getProcessBusinessUnit().setPlant(new Plant());
				artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
				artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

				//Business unit
				artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));

				// The SQL gives -1 when the transaction has no statement line. Otherwise it gives
				// the lowest statement line ID whose invoice is older than its discount days, or
				// NULL if there is none. getLong turns NULL into 0, so wasNull is checked. The
				// transaction is in the early-payment term only for NULL or -1; any real statement
				// line ID means the discount period has passed.
				long statementlineID = rs.getLong(idx++);
				artransaction.setInvoiceInEarlyPaymentTerm(rs.wasNull() || statementlineID == -1);

				//original ar transaction
				artransaction.setOriginalArtransaction(rs.getLong(idx++));
				artransaction.setPaymenttype(rs.getInt(idx++));

				//applied amount
				artransaction.setAppliedAmount(artransaction.getAmount() - artransaction.getTotalAppliedAmount());

				//Add charge to list
				al.add(artransaction);
			}
		} catch (Exception e) {
			// Any exception, including SQL errors and a wrong condition value type, is passed to
			// ExceptionHandlerServer. If handle returns normally, the rows collected so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set is closed before its statement. Both closes share one try, so if
			// rs.close throws, stmt.close is not reached.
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
		} //end finally

		return al;
	}
	
	/**
	 * Loads the accounts-receivable transaction of one invoice header with its invoice, bill-to
	 * customer (debtor), delivery customer and client data. Only the first row is read, so the
	 * list holds at most one entry and is empty when nothing matches.
	 */
	public ArrayList getRevenueInvoices(Transaction trans, long invoiceID) throws ServerArchipelException{
		Connection con = trans.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  ArrayList all = new ArrayList();
		  InvoiceHeader ih = null;
		  ARTransaction ar = null;
		  boolean isClient = false;
		  int settingInternalBU = 0;
		try {
			// A failure to read the setting is only logged and treated as 0, so the sales-area
			// columns and joins are left out.
			settingInternalBU = AppServer.getIntSettingValue("INTERNALBUSINESSUNIT");
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting INTERNALBUSINESSUNIT");
			settingInternalBU = 0;
		}
		  try {
			  String sqlStatement = 
				
				  "select ar.artransaction_id,\n" + 
			      "       ar.artransactiondate,\n" + 
			      "       ar.client_link_id,\n" + 
				  "(select bu.code from businessunit bu where bu.businessunit_id = ar.processbusinessunit_id)," +
			      "        ih.billtocustomer_link_id,\n" + 
			      "       ih.billtocustomernumber,\n" + 
			      "       ih.deltocustomer_link_id,\n" + 
			      "       ih.deltocustomernumber,\n" +
			      "       (select bu.code\n" + 
			      "          from businessunit bu\n" + 
			      "         where bu.businessunit_id = ar.businessunit_id),\n" + 
			      "       clientbi.debtornumber,\n" + 
			      "       debtor.legacycustomernumber,\n" + 
			      "       debtor.taxable,\n" + 
			      "       debtor.country_id,\n" + 
			      "       ih.invoicedate,\n" + 
			      "       ih.paythisamount,\n" + 
			      "       cc.code,\n" + 
			      "       cc.invoiceamountdecimals,\n" + 
			      "       payterm.paymentterms_id,\n" + 
			      "       payterm.code,\n" + 
			      "       (case\n" + 
			      "         when ar.client_link_id is not null and cat.creditsqueezeperc > 0 then\n" + 
			      "          cat.creditsqueezeperc\n" + 
			      "         else\n" + 
			      "          (case\n" + 
			      "         when cbi.creditsqueezeperc > 0 then\n" + 
			      "          cbi.creditsqueezeperc\n" + 
			      "         else\n" + 
			      "          payterm.paymentdiscount\n" + 
			      "       end) end),\n" + 
			      "       p.discountdays,\n" + 
			      "       p.discountdays2,\n" + 
			      "       p.netpaymentdays,\n" + 
			      "       payterm.discountdays,\n" + 
			      "       payterm.discountdays2,\n" + 
			      "       payterm.netpaymentdays,\n" + 
			      "       (case\n" + 
			      "         when cat.invoiceto <> 0 and ar.client_link_id is not null then\n" + 
			      "          clientbi.paymenttype\n" + 
			      "         else\n" + 
			      "          debtor.paymenttype\n" + 
			      "       end),\n" + 
			      "       ih.splitupcode,\n" + 
			      "       ih.splitupdescription,\n" + 
			      "       ih.startdate,\n" + 
			      "       ih.enddate,\n" + 
			      "       ih.invoicetype,\n" + 
			      "       (select b.code\n" + 
			      "          from businessunit b\n" + 
			      "         where b.businessunit_id =\n" + 
			      "               (select cust.defaultbusinessunit_id\n" + 
			      "                  from customer cust\n" + 
			      "                 where cust.customer_id = ih.deltocustomer_link_id))\n" ;
					  // With the setting at 1 the select gets two extra trailing columns. The
					  // reads at the end of the row depend on them being last.
					  if(settingInternalBU == 1) {
						  sqlStatement += ", sa.salesarea_id, sa.code ";
					  }
					  sqlStatement += "  from invoiceheader       ih,\n" ;
					  if(settingInternalBU == 1) {
						  // These are inner joins, so with the setting at 1 an invoice whose
						  // delivery customer has no sales area returns no row.
						  sqlStatement += " salesarea sa, customer            delto, ";
					  }
					  sqlStatement +=  "       currency            cc,\n" + 
					  "       customer            debtor,\n" + 
					  "       customerbillinginfo cbi,\n" + 
					  "       paymentterms        payterm,\n" + 
					  "       artransaction       ar\n" + 
					  "  left outer join clientbillinginfo clientbi on clientbi.client_id =\n" + 
					  "                                                ar.client_link_id\n" + 
					  "  left outer join clientinvoicecategory cat on cat.clientinvoicecategory_id =\n" + 
					  "                                               clientbi.clientinvoicecategory_id\n" + 
					  "  left outer join paymentterms p on p.paymentterms_id = cat.paymentterms_id\n" + 
					  " where ar.invoiceheader_id = ih.invoiceheader_id\n" + 
					  "   and ih.billtocustomer_link_id = debtor.customer_id\n" + 
					  "   and cbi.customer_id = debtor.customer_id\n" + 
					  "   and cc.currency_id = ih.currency_id\n" + 
					  "   and payterm.paymentterms_id = cbi.paymentterms_id\n";
					  if(settingInternalBU == 1) {
						  sqlStatement += "  and ih.deltocustomer_link_id = delto.customer_id\n" +
						                  "  and delto.salesarea_id = sa.salesarea_id ";
					  }
					  // This is the only bind parameter, whatever the setting.
					  sqlStatement += "   and ih.invoiceheader_id = ? \n" ; 
				 

			stmt =  con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setLong(idx++, invoiceID);
			rs = stmt.executeQuery();
			// Column reads follow the select list order exactly. Any change to the select must be
			// mirrored here, including the skips below.
			if (rs.next()) {
				idx = 1;
				ih = new InvoiceHeader(invoiceID);
				ar = new ARTransaction(rs.getLong(idx++));
				ar.setArtransactionDate(rs.getDate(idx++));
				long clientID = rs.getLong(idx++);
				// getLong gives 0 for SQL NULL, so wasNull tells whether a client link exists. The
				// client branches further down depend on this flag.
				if (!rs.wasNull()) {
					ar.setClientLink(new ClientLink(clientID));
					isClient = true;
					ih.setInvoiceHeaderClient(new InvoiceHeaderClient());
					ih.getInvoiceHeaderClient().setClient(new Client(clientID));
				}
				ar.setProcessBusinessUnitID(new BusinessUnit());
				ar.getProcessBusinessUnit().setCode(rs.getString(idx++));
				Customer debtor = new Customer(rs.getLong(idx++));
				debtor.setNumber(rs.getLong(idx++));
				ih.setBillToCustomer(debtor);
				Customer customer = new Customer(rs.getLong(idx++));
				customer.setNumber(rs.getLong(idx++));
			    ih.setCustomer(customer);
				ar.setBusinessUnit(new BusinessUnit());
				ar.getBusinessUnit().setCode(rs.getString(idx++));
				if (isClient) {
					ClientBillingInfo clientBI = new ClientBillingInfo();
					clientBI.setDebtorNr(rs.getLong(idx++));
					ih.getInvoiceHeaderClient().getClient().setBillingInfo(clientBI);
				} else {
					// clientbi.debtornumber is always selected. It is skipped here so later
					// columns stay aligned.
					idx++;
				}
				debtor.setLegacyCustomerNumber(rs.getString(idx++));
				debtor.setTaxable("Y".equals(rs.getString(idx++)));
				debtor.setCountry(new Country(rs.getLong(idx++)));
				ih.setInvoiceDate(rs.getDate(idx++));
				ih.setPayThisAmount(rs.getDouble(idx++));
				Currency currency = new Currency();
				ih.setCurrency(currency);
				ih.getCurrency().setCode(rs.getString(idx++));
				ih.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
				debtor.setCustomerBillingInfo(new CustomerBillingInfo());
				debtor.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(idx++)));
				debtor.getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(idx++));
				// This is the resolved credit squeeze, not the customer's own value. It is the
				// client category percentage when positive and a client link exists, otherwise the
				// customer billing percentage when positive, otherwise the payment terms discount.
				debtor.getCustomerBillingInfo().setCreditSqueezePerc(rs.getDouble(idx++));
				if (isClient) {
					ih.getInvoiceHeaderClient().getClient().getBillingInfo()
							.setInvoiceCategory(new ClientInvoiceCategory());
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().setPaymentTerms(new PaymentTerms());
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms()
							.setDiscountDays(rs.getInt(idx++));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms()
							.setDiscountDays2(rs.getInt(idx++));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms()
							.setNetPaymentDays(rs.getInt(idx++));
				} else {
					// These skip the three client-category payment-term columns (p.*) so the index
					// stays aligned.
					idx++;
					idx++;
					idx++;
				}
				debtor.getCustomerBillingInfo().getPaymentTerms()
						 .setDiscountDays(rs.getInt(idx++));
				debtor.getCustomerBillingInfo().getPaymentTerms()
						 .setDiscountDays2(rs.getInt(idx++));
				debtor.getCustomerBillingInfo().getPaymentTerms()
						 .setNetPaymentDays(rs.getInt(idx++));
				// This is the client billing payment type when the category has invoiceto set and
				// a client link exists, otherwise the debtor's.
				debtor.setPaymentType(rs.getInt(idx++));
				ih.setSplitUpCode(rs.getString(idx++));
				ih.setSplitUpDesc(rs.getString(idx++));
				ih.setStartDate(rs.getDate(idx++));
				ih.setEndDate(rs.getDate(idx++));
				ih.setInvoiceType(rs.getInt(idx++));
				ih.getCustomer().setDefaultBU(new BusinessUnit());
				ih.getCustomer().getDefaultBU().setCode(rs.getString(idx++));
				if(settingInternalBU == 1){
				    SalesArea sa = new SalesArea(rs.getLong(idx++));
				    sa.setCode(rs.getString(idx++));
				    customer.setSalesArea(sa);
				}
				ar.setInvoiceHeader(ih);
				all.add( ar);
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
		return all;
	}
	
	
	/**
	 * Any failure while checking the module counts as "no credit card interface".
	 */
	private boolean hasCreditCardInterface() {
		boolean hasCreditCardInterface = false;
		try {
			hasCreditCardInterface = AppServer.getInstance().hasModule("CREDITCARDINTERFACE");
		}catch(Exception e) {
			hasCreditCardInterface = false;
		}
		return hasCreditCardInterface;
	}
	
	@Override
	public void updateARTransWithClosingInfo(Transaction trans, long arTrans_ID, String remark) throws ServerArchipelException {

			  Connection con = trans.getConnection();
			  PreparedStatement stmt = null;

			try {
				     // When remark is null the REMARK column is left unchanged rather than set to
				     // NULL. The bind count drops from 4 to 3.
				     String sqlStatement =
		
			    		"update ARTRANSACTION \n" +
			                 "set " +
			                 (remark != null ? "    ARTRANSACTION.REMARK = ?,  \n" : " ") +
	  
				                 "    ARTRANSACTION.TIMESTAMP = ?, ARTRANSACTION.SYSTEMUSER_ID = ? " +
				                 "where ARTRANSACTION.ARTRANSACTION_ID = ? ";
				     
				     stmt = con.prepareStatement(sqlStatement);
					  
					  int idx = 1;
					  
					  // The remark is bound only when its placeholder was put into the statement,
					  // so the following indexes shift by one.
					  if (remark != null) {
						  stmt.setString(idx++, remark);
					  }
					
					  stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
					  stmt.setLong(idx++, trans.getSysUserID());
					  stmt.setLong(idx++, arTrans_ID);
					  
			          stmt.executeUpdate();
			   
	
			} catch (Exception e) {
			   ExceptionHandlerServer.handle(e);
			   
			} finally {
			  try {
			    if (stmt != null) 
			      stmt.close();
			  } catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			  }
			}
			 
	}
	
    public void updateRemitBatchForARTrans(Transaction trans, long arTrans_ID, long remitbatch_ID) 
		throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		
		try {
	
			// Bind order must match: batch, timestamp, user, transaction id.
			String sqlStatement = " update ARTRANSACTION \n" +
					"    set Remitbatch_Id = ?, " +
					"        TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
					"   where ARTRANSACTION_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			// -1 clears the remittance batch
			if (remitbatch_ID == -1) {
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			} else {
				stmt.setLong(idx++, remitbatch_ID);
			}
			
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, trans.getSysUserID());
			stmt.setLong(idx++, arTrans_ID);
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
	}
 
   public ArrayList getOpenDebitArtransForCCTAcceptPayment(Transaction trans, long invoiceHeader_ID) throws  ServerArchipelException {
	   // This defaults to the invoice-header mode and does not go through statement lines.
	   return this.getOpenDebitArtransForCCTAcceptPayment(trans, invoiceHeader_ID, false);
   }

   /**
    * In the default mode this returns open debit transactions with a positive amount for the
    * invoice header. With isStatement it returns open transactions linked by debit statement lines
    * of that header, ordered by ascending amount. The list stays null if the query fails before it
    * is created and the handler returns.
    */
   public ArrayList getOpenDebitArtransForCCTAcceptPayment(Transaction trans, long invoiceHeader_ID, boolean isStatement)
   throws  ServerArchipelException {
   	
       Connection con = trans.getConnection();
	   PreparedStatement stmt = null;
	   ResultSet rs = null;
	   ArrayList al = null;
	    
	  
	   
	     
	   try {

	     	 String sqlStatement = " SELECT A.ARTRANSACTION_ID,\n" +
	     			 "       A.ARTRANSACTIONDATE,\n" +
	     			 "       A.DEBITCREDIT,\n" +
	     	         "       A.CURRENCY_ID,\n" +
	     			 "       CURRENCY.INVOICEAMOUNTDECIMALS,\n" +
	     			 "       A.AMOUNT,\n" +
	     			 "       A.INVOICENUMBER,\n" +
    			     "       A.ARTRANSACTIONTYPE_ID,\n"+
    			     "       art.typenumber,\n" +
    			     getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE",  String.valueOf(getSession().getCurrentLanguage().getID()))+" DESCR, " +
	     			 "       A.ROUTE_ID,\n" +
	     	         "       A.INVOICEHEADER_ID,\n" +
	     	         
	     	         "       IHEXTR.PAYMENTDISCOUNT,\n" + 
			         "       IHEXTR.DISCOUNTDAYS,\n" +
			         "       A.PROCESSBUSINESSUNIT_ID,\n" +   
			         "       A.BUSINESSUNIT_ID,\n" +  
			         "       A.originaltransaction_id,\n" +
			         "       A.paymenttype, " +
			         		 
		             "       (CASE\n" +
			         "         WHEN (SELECT MIN(s.statementline_id)\n" +
			         "                 FROM statementline s\n" +
			         "                WHERE s.artransaction_id = a.artransaction_id) > 0 THEN\n" +
			         "          (SELECT MIN(s.statementline_id)\n" +
			         "             FROM statementline s, invoiceheaderextrainfo ihei\n" +
			         "            WHERE s.artransaction_id = a.artransaction_id\n" +
			         "              AND ihei.invoiceheader_id = a.invoiceheader_id\n" +
			         "              AND getdatediff(SYSDATE,\n" +
			         "                              (SELECT MIN(i.invoicedate)\n" +
			         "                                 FROM invoiceheader i\n" +
			         "                                WHERE i.invoiceheader_id = s.invoiceheader_id)) >\n" +
			         "                  ihei.discountdays)\n" +
			         "         ELSE -1\n" +
			         "       END) invoiceInEarlPpaymentterm, \n " +
			         "     A.TOTALAPPLIEDAMOUNT \n";
			         
			         
	     	         
			sqlStatement +=  "  FROM ARTRANSACTION          A,\n" +
	     	         "       CURRENCY,\n" +
			         "       INVOICEHEADEREXTRAINFO IHEXTR,\n" + 
			         "       ARTRANSACTIONTYPE      ART\n" +
			        (isStatement ? " ,STATEMENTLINE SL " : " ") +
	       	        " WHERE A.CURRENCY_ID = CURRENCY.CURRENCY_ID\n" +
					 "   AND A.ISOPEN_YN='Y' \n" +
			         "   AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n" +
			         "   AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n " ;
			
			if(!isStatement){
				sqlStatement += " AND A.INVOICEHEADER_ID =  ? and A.AMOUNT > 0 \n";
				sqlStatement += " AND A.DEBITCREDIT = 'D' \n ";
			}
			else{
				sqlStatement += " AND SL.INVOICEHEADER_ID = ? \n";
				sqlStatement += " AND SL.ARTRANSACTION_ID = A.ARTRANSACTION_ID ";
				sqlStatement += " AND SL.DEBITCREDIT = 'D' ";
				
				sqlStatement += " order by A.AMOUNT ASC ";
			}
		    
			  stmt =  con.prepareStatement(sqlStatement);
		  
			// Both query shapes take exactly one parameter, the invoice header id.
			stmt.setLong(1, invoiceHeader_ID);
		     rs = stmt.executeQuery();
		     al = new ABSArrayList(ExceptionHandlerServer.getErrorLog());
		     ARTransaction artransaction = null;
		     
		     int idx = 1;
		     while (rs.next()) {
		    	  // Column reads follow the select list order. The language description (DESCR) is
		    	  // read right after typenumber.
		    	  idx = 1; 
		    	  long artrans_id = rs.getLong(idx++);
		    	  artransaction = new ARTransaction(artrans_id);
		    	  artransaction.setArtransactionDate(rs.getDate(idx++));
		    	  artransaction.setDebitCredit(rs.getString(idx++));
		    	  artransaction.setCurrency(new Currency(rs.getLong(idx++)));
		    	  artransaction.getCurrency().setInvoiceAmountDecimals( rs.getInt(idx++));
		    	  artransaction.setAmount( rs.getDouble(idx++));
		    	  artransaction.setInvoiceNumber( rs.getLong(idx++));

		    	  artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
			      artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				  ArrayList allDescriptions = new ArrayList();
			      // Only the description in the session's current language is loaded.
			      allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(),rs.getString(idx++)));
			      artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
	
		    	  long id = rs.getLong(idx++);
 		    	  if(rs.wasNull()){
		    		  artransaction.setRoute(null);
		    	  }else{
		    		  artransaction.setRoute( new Route( id, false));
		    	  }

		    	  id = rs.getLong(idx++);
		    	  if(rs.wasNull()){
		    		  artransaction.setInvoiceHeader( null);
		    	  }else{
		    		  artransaction.setInvoiceHeader( new InvoiceHeader(id));
		    	  }
		    		    	 
		    	  // When there is no invoice header, the two discount columns are skipped to keep
		    	  // the index aligned.
		    	  if(artransaction.getInvoiceHeader() != null){
		    		  artransaction.getInvoiceHeader().setPaymentDiscount( rs.getDouble(idx++));
		    		  artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
		    	  }else{
		    		  idx++;
		    		  idx++;
		    	  }
		    	  
		    	  artransaction.setProcessBusinessUnitID(new BusinessUnit( rs.getLong(idx++)));
		    	  artransaction.setBusinessUnit( new BusinessUnit( rs.getLong(idx++)));
		    	  
		    	  artransaction.setOriginalArtransaction(rs.getLong(idx++));
		    	  artransaction.setPaymenttype( rs.getInt(idx++));
		    	  // The subselect yields -1 when the transaction has no statement line. It yields
		    	  // NULL when statement lines exist but none has passed the discount days.
		    	  // Otherwise it yields a statement line id.
		    	  long statementlineID = rs.getLong(idx++);
		    	  // Either NULL or -1 counts as inside the early payment term. For example, an
		    	  // invoice dated 10 days ago with 14 discount days gives NULL, so the flag is
		    	  // true.
		    	  artransaction.setInvoiceInEarlyPaymentTerm(rs.wasNull() || statementlineID == -1 );
		    	  
		    	  double totalAppliedAmount = rs.getDouble(idx++);
		    	  // The value stored is the amount still open, not the amount applied. For
		    	  // example, an amount of 100 with 30 applied stores 70.
		    	  artransaction.setAppliedAmount(artransaction.getAmount()-totalAppliedAmount);

		    	  
		    	  al.add(artransaction);
		     }
	 
	   } catch (Exception e) {
	     ExceptionHandlerServer.handle(e);
	   } finally {
	     try {
	         if (rs != null) 
		         rs.close();
	         if (stmt != null) 
	    	  stmt.close();
	     } catch (Exception e) {
	    	 ExceptionHandlerServer.handle(e);
	     }
	   }
	 
	   return al;
	 }

    /**
     * Retrieves the debit AR transactions that a credit card transaction was
     * applied to.
     *
     * @param trans , a Transaction object.
     * @param cct_artransID, credit card transaction id
     * @return list of ARTransaction objects.
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getARTransactionForComboBox(Transaction trans, long cct_artransID) throws ServerArchipelException {

        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement = " SELECT CA.DEBITARTRANSACTION_ID,\n"
                    + "             AR.INVOICENUMBER,\n"
                    + "             AR.INVOICEHEADER_ID,\n"
                    + "             AR.ARTRANSACTIONTYPE_ID,\n"
                    + "             CA.AMOUNT \n"
                    + "              FROM CASHAPPLICATION CA,\n"
                    + "             ARTRANSACTION AR, CREDITCARDTRANSACTION CCT \n"
                    + "             WHERE CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID\n"
                    + "                  AND CA.CREDITARTRANSACTION_ID = CCT.ARTRANSACTION_ID\n"
                    + "                  AND CCT.CREDITCARDTRANSACTION_ID = ?\n"
                    + "                  AND CA.UNAPPLIED_YN = 'N'";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cct_artransID);
            rs = stmt.executeQuery();

            al = new ArrayList();
            ARTransaction artransaction = null;

            int i = 0;

            while (rs.next()) {
                // The counter restarts at 1 for each row and the getters below consume columns
                // strictly in select-list order, so reordering or inserting a column in the SELECT
                // shifts every following read.
                i = 1;

                artransaction = new ARTransaction(rs.getLong(i++));
                artransaction.setInvoiceNumber(rs.getLong(i++));

                long invID = rs.getLong(i++);
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
                // value from 0; the invoice header stays unset in that case.
                if (!rs.wasNull()) {
                    artransaction.setInvoiceHeader(new InvoiceHeader(invID));
                }

                long artransType_id = rs.getLong(i++);
                artransaction.setARTransactionType(new ARTransactionType(artransType_id));
                // Descriptions are loaded once per row, so each returned row costs one extra
                // lookup.
                artransaction.getARTransactionType().setAllDescriptions(pdDescriptionObject.loadDescriptions(trans, artransType_id));

                artransaction.setAppliedAmount(rs.getDouble(i++));

                al.add(artransaction);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method returns null when the failure
            // came before the list was created, or the rows read so far.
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

    public long getMaxInvNumberForDebitsInApplyCash(Transaction trans, ArrayList arDebitIDs) throws ServerArchipelException {

        // An empty list would produce "IN ()", which is invalid SQL, so -1 is returned without
        // querying.
        if (arDebitIDs == null || arDebitIDs.size() == 0) {
            return -1;
        }

        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String debitArtransactionIDs = "";

            // Builds a placeholder list "( ?, ?, ...)" with one entry per debit id
            StringBuilder str = new StringBuilder("(");
            // Example: three ids give "( ?, ?, ?)"; the string is rebuilt on every pass and only
            // the last pass's value is used.
            for (int i = 0; i < arDebitIDs.size(); i++) {
                ABSUtil.concatenateStringsToStringBuilder(str, new String[]{" ", "?", i == arDebitIDs.size() - 1 ? "" : ", "});
                debitArtransactionIDs = str.toString() + ")";
            }

            String sqlStatement = " SELECT MAX(AR.INVOICENUMBER)\n"
                    + " FROM ARTRANSACTION AR\n"
                    + " WHERE AR.ARTRANSACTION_ID IN " + debitArtransactionIDs;

            stmt = con.prepareStatement(sqlStatement);
            for (int i = 0; i < arDebitIDs.size(); i++) {
                // JDBC parameters are 1-based and bound in list order, matching the placeholders
                // built above.
                stmt.setObject(i + 1, arDebitIDs.get(i));
            }
            rs = stmt.executeQuery();

            // MAX always yields one row; when no id matches it is NULL, which getLong reads as 0,
            // so 0 rather than -1 means "no matching transactions".
            if (rs.next()) {
                return (rs.getLong(1));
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
        return -1;
    }

    /**
     * Retrieves the commission-payable driver id of the route passed in, when
     * an invoice header references that route.
     *
     * @param trans , a Transaction object.
     * @param routeID, route id
     * @return driver id, or -1 if none is found.
     * @throws ServerArchipelException
     */
    @Override
    public long getDriverForInvoiceHeaderRoute(Transaction trans, long routeID) throws ServerArchipelException {

        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays -1 when no commission-payable route matches or the query fails.
        long driverID = -1;

        try {
            String sqlStatement = " select r.driver_id\n"
                    + "  from route r, invoiceheader ih\n"
                    + " where r.route_id = ih.route_id\n"
                    + "   and r.commissionpayabledriver = 'Y'\n"
                    + "   and ih.route_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeID);
            rs = stmt.executeQuery();

            // Every row shares the same route id and so the same driver; several invoice headers
            // on one route only repeat it.
            if (rs.next()) {
                driverID = rs.getLong(1);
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
        return driverID;
    }

    /**
     * Retrieves driver id from the corresponding routestop record for the
     * customer passed in, active on the given date.
     *
     * @param delToCustomerID, delivery to customer id
     * @param arTransactionDate, date the route stop must be active on
     * @return driver id.
     * @throws ServerArchipelException
     */
    @Override
    public long getDriverForRoute(Transaction trans, long delToCustomerID, Date arTransactionDate) throws ServerArchipelException {

        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        long driverID = -1;

        try {
            // The stop must be active on the date within a half-open range: dateactive <= date <
            // dateinactive. A stop whose dateinactive is NULL never matches, since comparing with
            // NULL is not true in SQL.
            String sqlStatement = " select r.driver_id\n"
                    + "  from route r, routestop rs\n"
                    + " where r.route_id = rs.route_id\n"
                    + "   and r.commissionpayabledriver = 'Y'\n"
                    + "   and rs.customer_id = ?\n"
                    + "   and rs.dateactive <= ?\n"
                    + "   and rs.dateinactive > ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, delToCustomerID);
            stmt.setDate(2, arTransactionDate);
            stmt.setDate(3, arTransactionDate);
            rs = stmt.executeQuery();

            // With no ORDER BY, if several stops match, which row comes first is not fixed.
            if (rs.next()) {
                driverID = rs.getLong(1);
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
        return driverID;
    }

    public ARAgingControlDTO getAgingAmountsForAUS(Transaction trans, long debtorID) throws ServerArchipelException {

        Connection con = trans.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARAgingControlDTO arAgingDTO = null;
        try {
            // Column names starting with a digit need double quotes. The 120-day and 120-plus
            // buckets are summed into one amount, e.g. 50 + 25 = 75. If either is NULL the sum is
            // NULL and is read as 0.
            String sqlStatement = " select earb.current_balance,\n"
                    + "       earb.\"30DAYS\",\n"
                    + "       earb.\"60DAYS\",\n"
                    + "       earb.\"90DAYS\",\n"
                    + "        earb.\"120DAYS\" + earb.\"120DAYSPLUS\",\n"
                    + "       earb.open_balance \n"
                    + "  from external_ar_balances earb\n"
                    + " where earb.customer_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, debtorID);
            rs = stmt.executeQuery();

            // A debtor with no balance row returns null, not a zeroed DTO.
            if (rs.next()) {
                arAgingDTO = new ARAgingControlDTO();
                arAgingDTO.setAmountCurrent(rs.getDouble(1));
                arAgingDTO.setAmount30(rs.getDouble(2));
                arAgingDTO.setAmount60(rs.getDouble(3));
                arAgingDTO.setAmount90(rs.getDouble(4));
                arAgingDTO.setAmount120(rs.getDouble(5));
                // The open balance is stored as the unapplied amount.
                arAgingDTO.setAmountUnapplied(rs.getDouble(6));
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
        return arAgingDTO;
    }
}
