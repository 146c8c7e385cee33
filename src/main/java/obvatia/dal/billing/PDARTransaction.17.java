package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reads ARTransaction rows through the caller's Transaction connection. Only statements and result
 * sets are closed here; the connection is left open.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {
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
}
