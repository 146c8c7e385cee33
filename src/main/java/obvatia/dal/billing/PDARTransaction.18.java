package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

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

}
