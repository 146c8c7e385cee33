package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for accounts-receivable transactions.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {
	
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
	
	
}
