package obvatia.dal.billing;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reads AR data through the connection owned by the caller's Transaction; each method closes only
 * its own statement and result set, never the connection.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    private final DescriptionObjectPDHelper pdDescriptionObject;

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
                    + "             AR.ARTRANSACTIONTYPE_ID,\n"
                    + "             AR.INVOICEHEADER_ID,\n"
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
