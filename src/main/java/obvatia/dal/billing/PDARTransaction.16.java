package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction
        extends PersistenceDelegate<ARTransaction>
        implements IPDARTransaction {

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
            // This binds the pay-by customer placeholder of the third select.
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);
            }
            if (condNo > 0) {
                doBindVariables(idx, stmt, sc);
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

}
