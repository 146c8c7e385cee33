package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Repository for ARTransaction rows over JDBC. Every method uses the connection of the caller's
 * Transaction and closes only the statements and result sets it opens, never the connection.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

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
}
