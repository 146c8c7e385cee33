package obvatia.dal.billing;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence for ARTransaction: maps view properties to SQL columns, splits transaction amounts
 * over ledger accounts, and resets the processed and exported status of transactions.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction
{
	/**
	 * Must be set before processTransaction runs, because every collected ledger account share is
	 * written through it.
	 */
	private IPDARTransLedgerAccounts pdARTransLedgerAccounts = null;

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
		
		double amountPerTournoverGroup = 0.;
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
				
				double lX = ABSUtil.round(((double)amount * percentage) /100.0, noOfDecimals);
				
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


}
