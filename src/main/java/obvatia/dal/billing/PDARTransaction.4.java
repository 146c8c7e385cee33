package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction
{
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

}
