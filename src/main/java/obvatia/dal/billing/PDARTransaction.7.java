package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository that loads AR transactions and their cash applications. Every method reads
 * columns by position, so any change to a select list must be matched in the getter indexes below
 * it.
 */
@Repository
public final class PDARTransaction
    extends PersistenceDelegate<ARTransaction>
    implements IPDARTransaction {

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
    ResultSet rsForOpenAmount = null;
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
    PreparedStatement closingAmtStmt = null;
    ResultSet rs = null;
    ResultSet closingAmtRs = null;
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

}
