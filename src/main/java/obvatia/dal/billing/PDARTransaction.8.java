package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ReversePaymentException;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction
{
		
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
		// Delegates with no delivery-customer filter and no period-statement restriction.
		return getAllOpenTransactions(trans, billToCustomerLinkID, -1, cutOffDate, isAmm, false);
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
            String sqlStatement = new StringBuilder().append("select AR.ARTRANSACTION_ID, AR.INVOICENUMBER, AR.AMOUNT, AR.ARTRANSACTIONDATE, ARTYPE.CODE, AR.DEBITCREDIT, AR.TOTALAPPLIEDAMOUNT from ARTRANSACTION AR ").append(isOracleServer() ? "" : " with (holdlock,rowlock) ").append(", ARTRANSACTIONTYPE ARTYPE ").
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
	
}
