/*
 * Builds a parameterised customer search query, runs its result rows into Customer objects, and
 * exposes a few values of the last query built. createAndPrepareStatement takes each condition it
 * recognises out of the SelectionCriteria and turns it into a SQL fragment plus bind values. It
 * then passes the remaining conditions to PDCustomer, picks the column list, may add a UNION over
 * unlinked CUSTOMER_LINK rows, adds ordering and binds parameters in placeholder order.
 * getArrayCollection reads the rows through fillCustomer_ForVisibleColumns or
 * fillCustomer_ForAllColumns. The column index fields and the connection are set while the
 * statement is prepared, so the same instance must prepare the statement before it reads the rows.
 */
package obvatia.bl.customer;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.session.Session;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.customer.DTOCustomerAssembler;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements IDynamicSqlHelper so that createAndPrepareStatement can pass itself to
 * PersistenceDelegateHelper.prepareDynamicSql, which can then call back into
 * getDBColumnNameByIndex and the override getters at the end of this class.
 */
public class CustomerPDHelper implements IDynamicSqlHelper {
  /**
   * Visibility flags for numbered list columns, filled by extractVisibilityOfColumns. There is no
   * flag for 13 because setUpNeededColumns always selects the default business unit id and code
   * whatever the spec says.
   */
  private boolean SHOWCOLUMN1 = false;
  private boolean SHOWCOLUMN2 = false;
  private boolean SHOWCOLUMN3 = false;
  private boolean SHOWCOLUMN4 = false;
  private boolean SHOWCOLUMN5 = false;
  private boolean SHOWCOLUMN6 = false;
  private boolean SHOWCOLUMN7 = false;
  private boolean SHOWCOLUMN8 = false;
  private boolean SHOWCOLUMN9 = false;
  private boolean SHOWCOLUMN10 = false;
  private boolean SHOWCOLUMN11 = false;
  private boolean SHOWCOLUMN12 = false;
  private boolean SHOWCOLUMN14 = false;
  private boolean SHOWCOLUMN15 = false;

  /**
   * 1-based ResultSet positions of each field in the visible-column query, where -1 means the
   * column is not selected. setUpNeededColumns assigns only the fields whose columns are visible
   * and leaves the others at their current value. getNeededColumnNames,
   * getNeededColumnNames_NotExisting and fillCustomer_ForVisibleColumns all test these fields
   * against -1.
   */
  private int NUMBER = -1;
  private int CUST_ACTIVE = -1;
  private int CUST_DATEINACTIVE = -1;
  private int NAME = -1;
  private int VISITADDRESS_ID = -1;
  private int SEARCHNAME = -1;
  private int DELIVERYADRESS = -1;
  private int ZIPCODE = -1;
  private int CITY = -1;
  private int PHONENO = -1;
  private int DEBTOR_ID = -1;
  private int DEBTOR = -1;
  private int DATEACTIVE = -1;
  private int DATEINACTIVE = -1;
  private int MASTERACCOUNT = -1;
  private int MASTERACCOUNT_ID = -1;  
  private int ACTIVE = -1;
  private int COCNUMBER = -1;
  private int DEFAULTBUCODE = -1;
  private int DEFAULTBUDESCRIPTION = -1;
  private int DEFAULTBU_ID = -1;
  private int COMMONCUSTOMER = -1;
  private int COMMONCUSTOMER_ID = -1;

  /**
   * Taken from the transaction in createAndPrepareStatement and reused by getArrayCollection for
   * its per-customer quality grade and rag reason queries, so a statement must be prepared on this
   * instance before those lookups run.
   */
  java.sql.Connection con = null;
  /**
   * The base WHERE text of the last statement built: the join conditions plus the date, debtor,
   * survey, criteria and category filters. It is read back through getSqlWhere.
   */
  String sqlWhere;
  /**
   * The date bound three times for the CUSTOMERFUTUREACTIVE filter. createAndPrepareStatement sets
   * it to null on every call before looking at that condition, so a date from an earlier call does
   * not carry over.
   */
  Date futureDate;

  /**
   * Builds the row-loading SQL when the criteria specify visible or ordered columns. It also
   * supplies the additional and duplicate column overrides returned by the last two methods.
   */
  private PersistenceDelegateHelper persistenceDelegateHelper =
    new PersistenceDelegateHelper(this.getClass());

  // doubles single quotes so the value stays inside its SQL string literal
  private static String escapeSqlLiteral(String value) {
    // For example O'Neil becomes O''Neil. A null value is returned as null, and Java string
    // concatenation then writes it into the query as the text null.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Turns a comma-separated list of column numbers into the SHOWCOLUMN flags. Spaces are stripped
   * first, so "1, 7" behaves like "1,7". createAndPrepareStatement calls this only with a
   * non-empty spec and then calls setUpNeededColumns, which depends on these flags.
   */
  private void extractVisibilityOfColumns(String visibleColumnsSpecification) {
    // The leading and trailing commas let every number be matched with a comma on both sides. For
    // example, "1,7" becomes ",1,7,", which matches ",1," and "7,".
    visibleColumnsSpecification = visibleColumnsSpecification.equals("") ? "," :
                                  ","+visibleColumnsSpecification.replace(" ", "")+",";
    // An empty spec becomes "," and turns every column on. Columns 1, 2, 4 and 5 are matched with
    // the leading comma too, so a spec of "11" sets SHOWCOLUMN11 but not SHOWCOLUMN1.
    SHOWCOLUMN1 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf(",1,")>=0;
    SHOWCOLUMN2 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf(",2,")>=0;
    SHOWCOLUMN3 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("3,")>=0;
    SHOWCOLUMN4 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf(",4,")>=0;
    SHOWCOLUMN5 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf(",5,")>=0;
    SHOWCOLUMN6 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("6,")>=0;
    SHOWCOLUMN7 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("7,")>=0;
    SHOWCOLUMN8 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("8,")>=0;
    SHOWCOLUMN9 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("9,")>=0;
    SHOWCOLUMN10 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("10,")>=0;
    SHOWCOLUMN11 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("11,")>=0;
    SHOWCOLUMN12 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("12,")>=0;
    SHOWCOLUMN14 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("14,")>=0;
    SHOWCOLUMN15 = visibleColumnsSpecification.equals(",") ||
                  visibleColumnsSpecification.indexOf("15,")>=0;
  }

  /**
   * Gives each selected field the next ResultSet position, in exactly the order
   * getNeededColumnNames writes the columns, so the two must change together. For spec "1,7":
   * NUMBER=2, CUST_ACTIVE=3, CUST_DATEINACTIVE=4, NAME=5, DEBTOR_ID=6, DEBTOR=7, DEFAULTBU_ID=8
   * and DEFAULTBUCODE=9.
   */
  private void setUpNeededColumns() {
    int resultSetOffsetIndex = 2;//first column is the id
    // Number, active flag and inactive date are always selected, whatever the spec says, so every
    // visible-column row carries them after the id.
    NUMBER = resultSetOffsetIndex++;
    CUST_ACTIVE = resultSetOffsetIndex++;
    CUST_DATEINACTIVE = resultSetOffsetIndex++;

    if (SHOWCOLUMN1)
      NAME = resultSetOffsetIndex++;

    if (SHOWCOLUMN2)
      SEARCHNAME = resultSetOffsetIndex++;

    // The address id is needed whenever street, zip code or city is shown, because
    // fillCustomer_ForVisibleColumns creates the Address from it before filling those fields. It
    // takes the slot just ahead of them.
    if (SHOWCOLUMN3 || SHOWCOLUMN4 || SHOWCOLUMN5)
      VISITADDRESS_ID = resultSetOffsetIndex++;

    if (SHOWCOLUMN3)
      DELIVERYADRESS = resultSetOffsetIndex++;

    if (SHOWCOLUMN4)
      ZIPCODE = resultSetOffsetIndex++;

    if (SHOWCOLUMN5)
      CITY = resultSetOffsetIndex++;

    if (SHOWCOLUMN6)
      PHONENO = resultSetOffsetIndex++;

    // The debtor id and debtor number are allocated as a pair, id first, matching
    // "CUSTOMER.DEBTOR_ID, A.CUSTOMERNUMBER debtor" in getNeededColumnNames.
    if (SHOWCOLUMN7) {
      DEBTOR_ID = resultSetOffsetIndex++;
      DEBTOR = resultSetOffsetIndex++;
    }

    if (SHOWCOLUMN8)
      DATEACTIVE = resultSetOffsetIndex++;

    if (SHOWCOLUMN9)
      DATEINACTIVE = resultSetOffsetIndex++;

    // The master account id comes before the master account number taken from alias B, mirroring
    // the pair order in both column-name builders.
    if (SHOWCOLUMN10) {
      MASTERACCOUNT_ID = resultSetOffsetIndex++;
      MASTERACCOUNT = resultSetOffsetIndex++;
    }

    if (SHOWCOLUMN11)
      ACTIVE = resultSetOffsetIndex++;

    if (SHOWCOLUMN12)
      COCNUMBER = resultSetOffsetIndex++;

    // The default business unit id and code are always given positions. The description from the
    // BU join is added only when column 14 is visible.
    DEFAULTBU_ID = resultSetOffsetIndex++;

    DEFAULTBUCODE = resultSetOffsetIndex++;

    if (SHOWCOLUMN14)
      DEFAULTBUDESCRIPTION = resultSetOffsetIndex++;

    // The common customer id comes before the C2 number. Its alias COMMONCUSTOMER in the column
    // list makes createAndPrepareStatement add the C2 outer join.
    if (SHOWCOLUMN15) {
      COMMONCUSTOMER_ID = resultSetOffsetIndex++;
      COMMONCUSTOMER = resultSetOffsetIndex++;
    }

  }

  /**
   * Builds a customer from the current row, reading only the visible columns.
   **/
  public Customer fillCustomer_ForVisibleColumns(ResultSet rs, Session session) throws
      ServerArchipelException {


    // Each field is read only when its index is not -1. Any exception is passed to
    // ExceptionHandlerServer and null is returned, so callers can receive null for a row.
    try {
      //first column is usually the primary key
      long id = rs.getLong(1);
      Customer customer = new Customer(id);

      if (NUMBER != -1)
        customer.setNumber(rs.getLong(NUMBER));

      // JDBC getString returns null for a SQL NULL, so a NULL ACTIVE raises NullPointerException
      // here, which the catch below handles by returning null.
      if (CUST_ACTIVE != -1)
        customer.setActive(rs.getString(CUST_ACTIVE).equals("Y"));

      // Both CUST_DATEINACTIVE and DATEINACTIVE read CUSTOMER.DATEINACTIVE. When column 9 is
      // visible, the later read writes the same value again.
      if (CUST_DATEINACTIVE != -1)
        customer.setDateInactive(rs.getDate(CUST_DATEINACTIVE));

      if (NAME != -1)
        customer.setName(rs.getString(NAME));

      if (SEARCHNAME != -1)
        customer.setSearchName(rs.getString(SEARCHNAME));

      // setUpNeededColumns allocates VISITADDRESS_ID whenever street, zip code or city is
      // allocated, so the address object exists before the three guarded setters below run.
      if (VISITADDRESS_ID != -1) {
        Address address = new Address(rs.getLong(VISITADDRESS_ID));
        customer.setVisitAddress(address);
      }

      if (DELIVERYADRESS != -1 && customer.getVisitAddress() != null) {
        customer.getVisitAddress().setStreet(rs.getString(DELIVERYADRESS));
      }

      if (ZIPCODE != -1 && customer.getVisitAddress() != null)
        customer.getVisitAddress().setZipCodeNotNull(rs.getString(ZIPCODE));

      if (CITY != -1 && customer.getVisitAddress() != null)
        customer.getVisitAddress().setCity(rs.getString(CITY));

      if (PHONENO != -1)
        customer.setPhoneNo(rs.getString(PHONENO));

      // Keyed on DEBTOR alone, because DEBTOR_ID is always allocated in the same step just before
      // it.
      if (DEBTOR != -1) {
        Debtor debtor = new Debtor(rs.getLong(DEBTOR_ID));
        debtor.setNumber(rs.getLong(DEBTOR));
        customer.setDebtor(debtor);
      }

      if (DATEACTIVE != -1)
        customer.setDateActive(rs.getDate(DATEACTIVE));
      if (DATEINACTIVE != -1)
        customer.setDateInactive(rs.getDate(DATEINACTIVE));
      
      if (MASTERACCOUNT != -1) {
        customer.setMasterAccount(new MasterAccount(rs.getLong(MASTERACCOUNT_ID)));
        customer.getMasterAccount().setNumber(rs.getLong(MASTERACCOUNT));  
      }
      
      // Column 11 reads CUSTOMER.ACTIVE again under the alias active and sets the same flag that
      // CUST_ACTIVE set earlier.
      if (ACTIVE != -1)
        customer.setActive(rs.getString(ACTIVE).equals("Y"));
        
      if (COCNUMBER != -1)
        customer.setCocNumber(rs.getString(COCNUMBER));

      // setUpNeededColumns always allocates DEFAULTBU_ID, so every visible-column customer gets a
      // BusinessUnit carrying at least its id and code.
      if (DEFAULTBU_ID != -1) {
        BusinessUnit bu = new BusinessUnit(rs.getLong(DEFAULTBU_ID));
        customer.setDefaultBU(bu);
      }
      if (DEFAULTBUCODE != -1 && customer.getDefaultBU() != null)
        customer.getDefaultBU().setCode(rs.getString(DEFAULTBUCODE));

      if (DEFAULTBUDESCRIPTION != -1 && customer.getDefaultBU() != null)
        customer.getDefaultBU().setDescription(rs.getString(
            DEFAULTBUDESCRIPTION));

      // Builds a stub common customer from the C2 join, holding only its id and number.
      if (COMMONCUSTOMER != -1) {
        customer.setCommonCustomer(new Customer(rs.getLong(COMMONCUSTOMER_ID)));
        customer.getCommonCustomer().setNumber(rs.getLong(COMMONCUSTOMER));
      }

      return customer;
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      return null;
    }
  }

  /**
   * Builds a customer from the current row, reading all search columns.
   **/
  public Customer fillCustomer_ForAllColumns(ResultSet rs, Session session,
                                             IPDBusinessUnit pdBusinessUnit,
                                             IPDCurrency pdCurrency,
                                             IPDDeliveryTerm pdDeliveryTerm,
                                             Transaction trans,
                                             boolean bPayByCust,
                                             boolean hasBDE,
                                             boolean hasMasterAccountManagement,
                                             boolean hasDirectInvoiceAllServices,
                                             boolean loadInformPriceUpdate,
                                             boolean hasTrade,
                                             boolean loadMainLockerCustomer,
                                             boolean hasCUSTOMERBONUS,
                                             boolean hasWebPlannedData) throws
      ServerArchipelException {

    // Reads fixed positions 1 to 41 laid out by getAllSqlColumnsSearchField with emptyColumns
    // false, then a running index for the optional groups. Every flag passed here must equal the
    // flag used to build the query, or each later column is read from the wrong position.
    Customer cust = new Customer();
    try {
      long id = rs.getLong(1);      
      cust.setID(id);

      // Positions 2 to 8 are custNumber, name, searchname, the visit address id and the address
      // street, zip code and city aliases.
      cust.setNumber(rs.getLong(2));

      cust.setName(rs.getString(3));

      cust.setSearchName(rs.getString(4));
      Address visitAddress = new Address(rs.getLong(5));
      visitAddress.setStreet(rs.getString(6));

      visitAddress.setZipCodeNotNull(rs.getString(7));

      visitAddress.setCity(rs.getString(8));
      cust.setVisitAddress(visitAddress);

      cust.setDefaultBU(new BusinessUnit(rs.getLong(9)));
      // Looks up the default business unit's details through pdBusinessUnit in the same
      // transaction, which costs one extra lookup per row.
      pdBusinessUnit.loadInfo(trans, cust.getDefaultBU());

      cust.setLockerManagement(rs.getString(10).equals("Y"));

      // JDBC getLong returns 0 for SQL NULL, so wasNull is what tells a missing layout apart from
      // id 0.
      long codeLabelLayoutID = rs.getLong(11);
      if (rs.wasNull())
        cust.setCodeLabelLayout(null);
      else
        cust.setCodeLabelLayout(new LabelLayout(codeLabelLayoutID));

      long nameLabelLayoutID = rs.getLong(12);
      if (rs.wasNull())
        cust.setNameLabelLayout(null);
      else
        cust.setNameLabelLayout(new LabelLayout(nameLabelLayoutID));

      cust.setSplitInvoices(rs.getInt(13));

      cust.setPaymentType(rs.getInt(14));

      // The currency is loaded through pdCurrency in the caller's transaction, one lookup per row.
      Currency currency = new Currency(rs.getLong(15));
      pdCurrency.loadInfo(trans, currency);
      cust.setCurrency(currency);

      cust.setLegalName(rs.getString(16));

      cust.setConsignmentNoteLevel(rs.getInt(17));
      cust.setEdiMethod(rs.getInt(18));
      cust.setOwnedContainer(rs.getInt(19));
      cust.setCustomerRelated(rs.getInt(20));

      // Position 21 is a scalar subquery returning the CUSTOMER_ID of a
      // CUSTOMERRESIDENTIALSETTINGS row. The settings object is created only for a non-null value
      // greater than 0.
      long crSettingsID = rs.getLong(21);
      if (!rs.wasNull() && crSettingsID > 0)
        cust.setCustomerResidentialSettings(new CustomerResidentialSettings(crSettingsID));
      else
        cust.setCustomerResidentialSettings(null);

      // Unlike the "Y".equals checks below, this calls equals on the column value, so
      // CHARGELOSSCHARGE must not be NULL for the row to load.
      cust.setChargeLossCharge(rs.getString(22).equals("Y"));
      cust.setDateInactive(rs.getDate(23));
      cust.setDateActive(rs.getDate(24));
      cust.setPhoneNo(rs.getString(25));
      cust.setActive("Y".equals(rs.getString(26)));

      // Positions 27 to 30 come from the aliases A (debtor) and B (master account), which are
      // joined inner in the FROM list.
      cust.setDebtor(new Debtor(rs.getLong(27)));
      cust.getDebtor().setNumber(rs.getLong(28));

      cust.setMasterAccount(new MasterAccount(rs.getLong(29)));
      cust.getMasterAccount().setNumber( rs.getLong(30));

      cust.setCocNumber(rs.getString(31));
      
      // Position 32 is CUSTOMER.MASTERACCOUNT.
      cust.setUseMasterAccount(rs.getInt(32));
      
      cust.setContractUsage(rs.getInt(33));
      
      cust.setSuppressPrintDelNote("Y".equals(rs.getString(34)));
      
      // Position 35 is a ranking subquery. Only the ranking text is selected, so the
      // CustomerRanking is created with id -1.
      String ranking = rs.getString(35);
      if (ranking != null && !ranking.isEmpty()) {
        CustomerRanking cr = new CustomerRanking(-1L);
        cr.setRanking(ranking);
        cust.setCustomerRanking(cr);
      }

      cust.setExtraname1(rs.getString(36));
      
      // The allocation method is read again from the fixed block after the optional groups, which
      // sets the same CUSTOMER.ALLOCATIONMETHOD value a second time.
      cust.setAllocationMethod(rs.getInt(37));
      
      cust.setAutoLoadPacking("Y".equals(rs.getString(38)));
      
      cust.setPrintLoadOptimizerDocument(rs.getByte(39));
      
      cust.setCustomerType(rs.getInt(40));
      
      // getInt is widened to long. A NULL ORDERINGSTOCKROOM_ID gives no stock room.
      long idOrderingStockRoom = rs.getInt(41);
      cust.setOrderingStockRoom(rs.wasNull() ? null : new StockRoom(idOrderingStockRoom));
      
      // 42 is the first position after the 41 fixed columns. From here each read advances idx, so
      // the order must follow the optional groups in getAllSqlColumnsSearchField.
      int idx = 42;
      
      // The pay-by group holds three columns: link id, number and name. When the link id is NULL,
      // idx is advanced past the other two. For example, 42 is read, idx becomes 45, and later
      // columns stay aligned.
      if (bPayByCust) {
        long paybycustiID = rs.getLong(idx++);
        if (!rs.wasNull() ) {
          // The billing info is keyed by this customer's own id, and the pay-by customer is a stub
          // holding only id, number and name.
          cust.setCustomerBillingInfo(new CustomerBillingInfo(id));
          cust.getCustomerBillingInfo().setPayByCustomer(new Customer(paybycustiID));
          cust.getCustomerBillingInfo().getPayByCustomer().setNumber(rs.getLong(idx++));
          cust.getCustomerBillingInfo().getPayByCustomer().setName(rs.getString(idx++));
        }
        else {
          idx++; idx++;
        }
      }

      // One column, C2.CUSTOMERNUMBER, selected only when hasBDE is set. The common customer's ID
      // is selected as the last column and read at the end.
      if (hasBDE) {
        long commoncustNumber = rs.getLong(idx++);
        if (!rs.wasNull()) {
          cust.setCommonCustomer(new Customer());
          cust.getCommonCustomer().setNumber(commoncustNumber);
        }
      }

      // The two master account management columns come from alias B, the master account row, not
      // from the customer itself.
      if (hasMasterAccountManagement){
        cust.getMasterAccount().setUseMasterAccount(rs.getInt(idx++));
        cust.getMasterAccount().setMasterAccountRelation(rs.getInt(idx++));
      }

      // These eight columns are always selected after the optional groups: allocation method,
      // phased delivery WO, default invoice BU, partial invoicing, phased sales note, customer
      // related, delivery term and customer type.
      cust.setAllocationMethod(rs.getInt(idx++));

      cust.setPhasedDeliveryWO(rs.getInt(idx++));

      cust.setDefaultInvoiceBU(new BusinessUnit(rs.getLong(idx++)));

      cust.setAllowPartialInvoicing("Y".equals(rs.getString(idx++)));

      cust.setPhasedDeliverySalesNotes(rs.getInt(idx++));

      cust.setCustomerRelated(rs.getInt(idx++));
      
      // A delivery term is created only for a non-null id, and it is fully loaded through
      // pdDeliveryTerm only when hasTrade is set. Otherwise it holds only its id.
      long idDeliveryTerms = rs.getLong(idx++);
      if (!rs.wasNull()) {
        cust.setDeliveryTerm(new DeliveryTerm(idDeliveryTerms));
        if (hasTrade)
          pdDeliveryTerm.load(trans, cust.getDeliveryTerm());
      }
      
      cust.setCustomerType(rs.getInt(idx++));
      
      if (hasDirectInvoiceAllServices) {
        cust.setDirectInvAllServices("Y".equals(rs.getString(idx++)));
      }
        
      if (loadInformPriceUpdate) {
        cust.setInformPriceUpdate("Y".equals(rs.getString(idx++)));      }
      
      // Three columns: main customer type, sort customer id, and a "number*name" string from
      // CUSTOMER_LINK. For example "1042*Main depot" gives number 1042 and name "Main depot". A
      // non-numeric prefix throws NumberFormatException, which the catch turns into a null result.
      if (loadMainLockerCustomer) {
        cust.setMainCustomerType(rs.getInt(idx++));

        long sortID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          cust.setSortCustomer(new Customer(sortID));
          String s = rs.getString(idx++);
          cust.getSortCustomer().setNumber(Long.valueOf(s.substring(0, s.indexOf('*'))));
          cust.getSortCustomer().setName(s.substring(s.indexOf('*') + 1, s.length()));
        }
        else
          idx++;
      }

			// Three bonus columns: payable flag, amount and interval.
			if (hasCUSTOMERBONUS) {
				cust.setBonusPayable("Y".equals(rs.getString(idx++)));
				cust.setBonus(rs.getDouble(idx++));
				cust.setBonusInterval(rs.getInt(idx++));
			}
			// Always selected. The CUSTOMER_LINK branch supplies the literal 'N' here.
			cust.setChargeResidualValue("Y".equals(rs.getString(idx++)));
			
			if (hasWebPlannedData) cust.setAllowRecalcPlannedData(rs.getInt(idx++));
			
			cust.setSalesOrderDisc(rs.getDouble(idx++));
			// COMMONCUSTOMER_ID is the last column, so it is read only when the C2 number produced
			// a common customer. Leaving it unread shifts nothing.
			if (hasBDE && cust.getCommonCustomer() != null)
				cust.getCommonCustomer().setID(rs.getLong(idx++));

      return cust;
    } catch (SQLException | NumberFormatException ex) {
      ExceptionHandlerServer.handle(ex);
      return null;
    }
  }

  /**
   * Walks the result set and builds the list, up to one entry per row, or stops after one when
   * justFirstRecord is set. In visible mode the list holds DTOs; in all-columns mode it holds
   * Customer objects. Rows with id 0 are CUSTOMER_LINK rows from the UNION branch and are stored
   * as minimal customers. The caller's flags must equal those used to build the statement. stmt1
   * is closed in finally; rs is not.
   */
  public ArrayList getArrayCollection(ResultSet rs, Session session,
                                      ProxyCallbackProgressListener proxyPL,
                                      boolean alsoNotExisting, boolean justFirstRecord, 
                                      PreparedStatement stmt1,
                                      boolean visibleColumnsSpecification,
                                      IPDBusinessUnit pdBusinessUnit,
                                      IPDCurrency pdCurrency,
                                      IPDDeliveryTerm pdDeliveryTerm,
                                      Transaction trans,
                                      boolean bPayByCust,
                                      boolean hasBDE,
                                      boolean hasMasterAccountManagement,
                                      boolean hasTrade,
                                      int noRecord,
                                      boolean hasDirectInvoiceAllServices,
                                      boolean loadInformPriceUpdate,
                                      boolean searchForQualityGrade,
                                      boolean loadMainLockerCustomer,
                                      boolean hasCUSTOMERBONUS,
                                      boolean hasWebPlannedData,
                                      boolean customerRagReason
                                      ) throws ServerArchipelException {

    ArrayList al = null;

    ResultSet rs1 = null;
    try {
      // noRecord is only the initial capacity of the list. The list grows past it as rows are
      // added.
      al = new ArrayList(noRecord);
      Customer cust;
      while (rs.next()) {
        if (visibleColumnsSpecification) { // visible columns specified
          long id = rs.getLong(1);
          Customer customer = new Customer(id);
          if (NUMBER != -1) {
            customer.setNumber(rs.getLong(NUMBER));
          }
          // Only the UNION branch over CUSTOMER_LINK yields id 0. Its last column carries the link
          // id, while real customer rows carry a literal 0 there. Such rows keep only the link id,
          // number and name.
          if (alsoNotExisting && id == 0) {
            customer.setID(rs.getLong(rs.findColumn(
                "CUSTOMER_LINK_ID")));
            customer.setName(NAME != -1 ? rs.getString(NAME) : null);
            al.add(customer);
            if (proxyPL != null) {
              proxyPL.incrementBar();
              proxyPL.setMessage("");
            }
            continue;
          }
          // The customer built above only served the link-row case and is replaced by the fully
          // filled one.
          customer = fillCustomer_ForVisibleColumns(rs, session);
          al.add(DTOCustomerAssembler.createDTOCustomer(customer));

        }
        else { // all columns
          // Number and name are read up front only for the link-row case. For real customers
          // fillCustomer_ForAllColumns creates a fresh object.
          cust= new Customer();
          long id = rs.getLong(1);
          cust.setID(id);
          cust.setNumber(rs.getLong(2));
          cust.setName(rs.getString(3));
          
          if (alsoNotExisting && id == 0) {
            cust.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
            al.add(cust);
            if (proxyPL != null) {
              proxyPL.incrementBar();
              proxyPL.setMessage("");
            }
            continue;
          }

          cust = fillCustomer_ForAllColumns(rs,
                                          session,
                                          pdBusinessUnit,
                                          pdCurrency,
                                          pdDeliveryTerm,
                                          trans,
                                          bPayByCust,
                                          hasBDE,
                                          hasMasterAccountManagement,
                                          hasDirectInvoiceAllServices,
                                          loadInformPriceUpdate,
                                          hasTrade,
                                          loadMainLockerCustomer,
                                          hasCUSTOMERBONUS,
                                          hasWebPlannedData);

          // Runs one extra query per customer on the connection stored by
          // createAndPrepareStatement. A NULL quality grade id leaves no grade. Otherwise the
          // grade carries the priority from the left-joined QUALITYGRADE row.
          if (searchForQualityGrade) {
            String newSql =
                "select  c.qualitygrade_id, q.priority "
              + " FROM CUSTOMER C LEFT OUTER JOIN  QUALITYGRADE Q ON "
              + "C.QUALITYGRADE_ID = Q.QUALITYGRADE_ID WHERE C.CUSTOMER_ID = ? ";
            PreparedStatement stmt2 = null;
            ResultSet rs2 = null;
            try {
              stmt2 = con.prepareStatement(newSql);
              stmt2.setLong(1, cust.getID());
              rs2 = stmt2.executeQuery();
              if (rs2.next()) {
                long idQG = rs2.getLong(1);
                if (rs2.wasNull())
                  cust.setQualityGrade(null);
                else
                  cust.setQualityGrade(new QualityGrade(idQG));
                if (cust.getQualityGrade() != null)
                  cust.getQualityGrade().setPriority(rs2.getInt(2));

              }

            } finally {
              if (rs2 != null)
                rs2.close();
              if (stmt2 != null)
                stmt2.close();
            }
          }

          // Selects the literal 1, which is never NULL. So any matching row sets hasRagReasons to
          // true, and with no rows the flag is left as the customer already had it.
          if (customerRagReason) {
            String newSql =
                    "select 1 from customerragreason cr\n"
              + "where cr.customer_id = ? ";
            
            PreparedStatement stmt2 = null;
            ResultSet rs2 = null;
            try {
              stmt2 = con.prepareStatement(newSql);
              stmt2.setLong(1, cust.getID());
              rs2 = stmt2.executeQuery();
              if (rs2.next()) {
                rs2.getLong(1);
                if (rs2.wasNull())
                  cust.setHasRagReasons(false);
                else
                  cust.setHasRagReasons(true);
              }

            } finally {
              if (rs2 != null)
                rs2.close();
              if (stmt2 != null)
                stmt2.close();
            }
          }

          al.add(cust);
        }
        // The link-row branches above continue before reaching this point, which is why they
        // increment the progress bar themselves.
        if (proxyPL != null) {
          proxyPL.incrementBar();
          proxyPL.setMessage("");
        }
        if (justFirstRecord)
          break;
      }
    } catch (ProcessCancelledException | ServerArchipelException ex) {
      ExceptionHandlerServer.handle(ex);
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        if (stmt1 != null)
          stmt1.close();
        if (rs1 != null)
          rs1.close();
      } catch (Exception ex1) {
        ExceptionHandlerServer.handle(ex1);
      }
    }
    return al;
  }

  public ArrayList getCollection(Transaction trans,
                                 SelectionCriteria sc) throws
      ServerArchipelException {
    // Always returns null. Customer searches in this class go through createAndPrepareStatement
    // and getArrayCollection.
    return null;
  }

  public PreparedStatement createAndPrepareStatement(Transaction trans, PDCustomer pdCustomer,
                                                     SelectionCriteria sc,
                                                     Session session,
                                                     String visibleColumnsSpecification,
                                                     boolean onlyDebtors,
                                                     boolean haveSoilWCateg,
                                                     boolean haveCleanWCateg,
                                                     boolean alsoNotExisting,
                                                     boolean hasBDE,
                                                     boolean hasMasterAccountManagement,
                                                     boolean hasInternalCalc,
                                                     boolean hasDirectInvoiceAllServices,
                                                     boolean loadInformPriceUpdate,
                                                     boolean loadLockerMainCustomer,
                                                     boolean hasCUSTOMERBONUS,
                                                     boolean hasGarmentsWearersPortal,
                                                     boolean hasWebPlannedData
                                                     ) throws ServerArchipelException, 
                                                              SQLException {    
    // Same as the full overload, with returnOnlyNumberOfRecords false, so it builds a row query
    // with ordering rather than a count.
    return createAndPrepareStatement(trans,pdCustomer, sc,
                                     session, visibleColumnsSpecification,
                                     onlyDebtors, haveSoilWCateg, haveCleanWCateg,
                                     alsoNotExisting, hasBDE, hasMasterAccountManagement,
                                     hasInternalCalc, hasDirectInvoiceAllServices, 
                                     loadInformPriceUpdate, loadLockerMainCustomer, hasCUSTOMERBONUS,
                                     hasGarmentsWearersPortal,hasWebPlannedData, false);
  }

  
  public PreparedStatement createAndPrepareStatement(Transaction trans, PDCustomer pdCustomer,
                                                     SelectionCriteria sc,
                                                     Session session,
                                                     String visibleColumnsSpecification,
                                                     boolean onlyDebtors,
                                                     boolean haveSoilWCateg,
                                                     boolean haveCleanWCateg,
                                                     boolean alsoNotExisting,
                                                     boolean hasBDE,
                                                     boolean hasMasterAccountManagement,
                                                     boolean hasInternalCalc,
                                                     boolean hasDirectInvoiceAllServices,
                                                     boolean loadInformPriceUpdate,
                                                     boolean loadLockerMainCustomer,
                                                     boolean hasCUSTOMERBONUS,
                                                     boolean hasGarmentsWearersPortal,
                                                     boolean hasWebPlannedData,
                                                     boolean returnOnlyNumberOfRecords
                                                     ) throws ServerArchipelException, 
                                                              java.sql.SQLException {

    // Every filter fragment starts as "" so that concatenating an absent filter adds nothing.
    // Every id starts at 0 or -1, and the binding code binds only values greater than 0. Each
    // handled condition is removed from sc so that getSQLWhere does not render it a second time.
    String sqlFiltersBU = "";
    String sqlFiltersConsInv = "";
    long filterForBUID = 0;
    int numberOfBUBindings = 0;
    int numberOfPlantBindings = 0;
    long filterForPlantID = 0;
    String remitIdentification = null;
    String referenceNo = null;
    boolean searchJustForInactive = false;
    String filterForConsolidatedInvoice = null;
    UserGroup filterForBUPerUserGroup = null;
    String sqlFiltersBUPerUserGroup = "";
    String sqlFiltersOnCustDelDays = "";
    String sqlFiltersFutureActive = "";
    String sqlFilterForNotDebtors = "";
    String sqlFiltersPlant = "";
    String sqlFilterForCluster = "";
    String sqlFilterForRegularOrInternalCustomersOnly = "";
    String sqlFilterCAInternalProcessBU = "";
    String sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = "";
    String sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = "";
    String sqlFilterCAInternalProcessBU_StandAlone = "";
    String sqlFilterCAInternalOrProcessBU = "";
    String sqlCommonForFiltersBUandFilterCAInternalProcessBU = "";
    String sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = "";

    long filterForCluster = -1;
    boolean selectBUSSINESSUNIT_ID_DorPorI = false;
    boolean selectBUSSINESSUNIT_ID_DorI = false;
    boolean selectBUSSINESSUNIT_ID_DorP = false;
    boolean selectBUSSINESSUNIT_ID_DorPorInternal = false;
    boolean selectBUSSINESSUNIT_ID_DorPandPD = false;
    boolean selectBUSSINESSUNIT_ID_DorP_SR = false;
    boolean selectBUSSINESSUNIT_ID_PorI = false;
    boolean selectBUSSINESSUNIT_ID_PorIorDandnotCA = false;
    boolean selectBUSSINESSUNIT_ID_CAPBUinORDBUforBU = false;
    boolean selectExistsInSortBatchContents = false;
    boolean selectIsLinkedToWebUser = false;
    boolean selectPLANT_ID_DorP = false;
    boolean selectPLANT_ID_Default = false;
    boolean selectBUSSINESSUNIT_ID_AndNotCA = false;
    boolean selectFutureDate = false;
    boolean filterHasSurveyType = false;
    Boolean filterForPWB = null;
    Integer filterForPWBScannedOut = null;
    String orderByColumn = null;
    String orderType = null;
    String sqlFilterForEDIFAKTOIO = "";
    String sqlFilterForRemitIdentification = "";
    String sqlFilterForReferenceNoPayByOrBillToCust = "";
    String sqlFilterInvoicesPerActivity = "";
    String sqlFilterForDeliveryDayID = "";
    String sqlFilterForPackingDayID = "";
    String sqlFilterForORDeliveryBU = "";
    String sqlFilterForORProcessingBU = "";
    
    long invFreqNrForInvoiceFrequencyPerAcitvity = -1;
    long filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU = -1;
    long filterCUST_ACTIVITIES_INTERNAL_PROCESS = -1;
    long filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = -1;
    long filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = -1;
    long filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = -1;
    long filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = -1;
    boolean filterForRegularOrInternalCustomersOnly = false;
    long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = -1;
    long filterForDefaultOrProcessingOrInvoicingBusinessUnitId = -1;
    long filterForDeliveryDayID = -1;
    long filterForPackingDayID = -1;
    long filterForORDeliveryBU = -1;
    long filterForORProcessingBU = -1;
    String filterForNationalAccount = null;
    String filterForChain = null;
    long filterForBelongsToMA = -1;
    long filterForBelongsToDebtor = -1;
    String sqlFilterForNationalAccount = "";
    String sqlFilterForChain = "";
    String sqlFilterForBelongsToMA = "";
    String sqlFilterForBelongsToDebtor = "";
    
    PreparedStatement stmt = null;
    try {
      // Stored in the field so that getArrayCollection can run its follow-up queries on the same
      // connection.
      con = trans.getConnection();

      // set what columns to visible
      if (!visibleColumnsSpecification.equals("")) {
        extractVisibilityOfColumns(visibleColumnsSpecification);
        setUpNeededColumns();
      }
      SelectionCriteria.ConditionObject co=null;
      co = sc.getConditionForField("orderByColumnName");
      if (co!=null) {
        orderByColumn = (String)co.value;
        // Maps the property name to the SQL alias. For example "deliveryaddress.street" becomes
        // "a_street", and "customernumber" becomes "custNumber". replaceFirst takes a regular
        // expression, in which the dot matches any character.
        if (orderByColumn.startsWith("deliveryaddress.")) {
          orderByColumn = orderByColumn.replaceFirst("deliveryaddress.", "a_");
        } else if (orderByColumn.equals("customernumber")) orderByColumn="custNumber";
        sc.removeCondition(co);
        co = sc.getConditionForField("orderType");
        if (co!=null) {
          // Only ASC or DESC, in any case, is kept, with a leading space. Any other direction is
          // dropped, but the condition is still removed.
          String direction = co.value == null ? "" : ((String)co.value).trim();
          if (direction.equalsIgnoreCase("ASC") || direction.equalsIgnoreCase("DESC"))
            orderType = " "+direction;
          sc.removeCondition(co);
        }
      }
      co = sc.getConditionForField("filterForEDIFAKTOIO");
      if (co!=null) {
        sc.removeCondition(co);
        // Keeps customers whose own billing info has SENDINVOICEBY 3, or whose pay-by customer's
        // billing info does. No values are bound.
        sqlFilterForEDIFAKTOIO = " AND ((select c.sendinvoiceby from customerbillinginfo c "
          +"where c.customer_id = CUSTOMER.Customer_Id) = 3 OR "
          +"CUSTOMER.CUSTOMER_ID In "
          +"(SELECT CUSTOMERBILLINGINFO.CUSTOMER_ID   FROM CUSTOMERBILLINGINFO, "
          +"CUSTOMER payByCust, CUSTOMERBILLINGINFO cbi  WHERE CUSTOMERBILLINGINFO.PAYBYCUSTOMER_LINK_ID = payByCust.CUSTOMER_id AND "
          +"cbi.CUSTOMER_id = payByCust.CUSTOMER_id AND        cbi.sendinvoiceby  = 3 ))";
      }

      co = sc.getConditionForField("INVOICEFREQUENCYPERACTIVITY");
      if (co != null) {
        // A null value gives -1. The fragment is built only for a value above 0, with the number
        // written into the SQL. For example, 5 requires split customers to have an activity with
        // frequency 5, and other customers to have frequency 5 themselves.
        invFreqNrForInvoiceFrequencyPerAcitvity =co.value!=null?(Long)co.value:-1;
        if (invFreqNrForInvoiceFrequencyPerAcitvity>0) {
          sqlFilterInvoicesPerActivity =
              " AND ( (CUSTOMER.SPLITINVOICESPERACTIVITY = 'Y' AND \n"
            + "          EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA \n"
            + "                  WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n"
            + "                     AND CA.INVOICEFREQUENCY_ID = "
            + invFreqNrForInvoiceFrequencyPerAcitvity + ") \n"
            + "        ) \n" +
            "      OR \n" + "        (CUSTOMER.SPLITINVOICESPERACTIVITY = 'N' AND "
            + "         CUSTOMER.INVOICEFREQUENCY_ID = "
            + invFreqNrForInvoiceFrequencyPerAcitvity + ") \n"
            + "      ) ";
        }
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("filterForRemitIdentification");
      if (co!=null) {
        // The current business unit id is written in as a number, and the remit identification as
        // a quoted literal passed through escapeSqlLiteral.
        long bu_ID = session.getCurrentBusinessUnit().getID();
        remitIdentification = (String)co.value;
        sqlFilterForRemitIdentification = " AND CUSTOMER.CUSTOMER_ID IN ( select distinct(a.billtocustomer_link_id)  from artransaction a where a.businessunit_id = "+bu_ID+" and a.remitidentification = '"+escapeSqlLiteral(remitIdentification)+"' )";
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("filterForReferenceNoPayByOrBillToCust");
      if (co!=null) {
        // The system user's id is written in three times. Matching transactions count only when
        // the bill-to customer's, or the pay-by customer's, default business unit belongs to that
        // user's user group.
        long systemUser_ID = session.getSysUserProfile().getID();
        referenceNo = (String)co.value;

        sqlFilterForReferenceNoPayByOrBillToCust =
                      " AND CUSTOMER.CUSTOMER_ID IN ( select distinct "
                    + "(nvl(VPAYBY.CUSTOMER_ID, a.billtocustomer_link_id))\n"
                    + "  from artransaction a\n"
                    + "  LEFT OUTER JOIN((INVOICEHEADER H\n"
                    + "  LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID,\n"
                    + "                          PB.CUSTOMER_ID,\n"
                    + "                          PB.DEFAULTBUSINESSUNIT_ID\n"
                    + "                     FROM INVOICEHEADEREXTRAINFO IEX, CUSTOMER PB\n"
                    + "                    WHERE IEX.PAYBYCUSTOMER_LINK_ID = PB.CUSTOMER_ID\n"
                    + "                      AND PB.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n"
                    + "                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
                    + "                                         USERGROUP                 UG,\n"
                    + "                                         SYSTEMUSER                SU\n"
                    + "                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
                    + "                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
                    + "                                     AND SU.SYSTEMUSER_ID = "+systemUser_ID+")) VPAYBY ON VPAYBY.INVOICEHEADER_ID =\n"
                    + "                                                                     H.INVOICEHEADER_ID)) ON A.INVOICEHEADER_ID = H.INVOICEHEADER_ID\n"
                    + " where (  (select billTo.Defaultbusinessunit_Id\n"
                    + "            from customer billTo\n"
                    + "            where billTo.Customer_Id = a.billtocustomer_link_id) IN (SELECT BUPUG.BUSINESSUNIT_ID\n"
                    + "                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
                    + "                                         USERGROUP                 UG,\n"
                    + "                                         SYSTEMUSER                SU\n"
                    + "                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
                    + "                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
                    + "                                     AND SU.SYSTEMUSER_ID = "+systemUser_ID+" ) \n"
                    + "        OR VPAYBY.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n"
                    + "                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n"
                    + "                                         USERGROUP                 UG,\n"
                    + "                                         SYSTEMUSER                SU\n"
                    + "                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n"
                    + "                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n"
                    + "                                     AND SU.SYSTEMUSER_ID = "+systemUser_ID+" ) )\n"
                    + "   and a.remitidentification = '"+escapeSqlLiteral(referenceNo)+"' )\n";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForDeliveryDayID");
      if (co != null) {
        filterForDeliveryDayID = (Long)co.value;
        // Matches customers with a route stop on a route driving on the given day id. The id is
        // written in, not bound. The packing day filter below is the same but uses PACKINGDAY_ID.
        sqlFilterForDeliveryDayID = " AND CUSTOMER.CUSTOMER_ID IN\n       (SELECT RS.CUSTOMER_ID\n"
          +"          FROM ROUTESTOP RS, ROUTE R\n         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n"
          +"           AND RS.ROUTE_ID = R.ROUTE_ID\n           AND R.DRIVINGDAY_ID = "+
          filterForDeliveryDayID+" )\n";
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("filterForPackingDayID");
      if (co != null) {
        filterForPackingDayID = (Long)co.value;
        sqlFilterForPackingDayID = " AND CUSTOMER.CUSTOMER_ID IN\n       (SELECT RS.CUSTOMER_ID\n"
          +"          FROM ROUTESTOP RS, ROUTE R\n         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n"
          +"           AND RS.ROUTE_ID = R.ROUTE_ID\n           AND R.PACKINGDAY_ID = "+
          filterForPackingDayID+" )\n";
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("filterForORDeliveryBU");
      if (co != null) {
        filterForORDeliveryBU = (Long)co.value;
        sqlFilterForORDeliveryBU = " AND CUSTOMER.CUSTOMER_ID IN\n"
          +" (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n"
          +" WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n";

        // With internal calculation, OD is matched on the activity's internal processing unit, and
        // a value above -1 also pins that unit to the value. Without it, the OR business unit
        // itself is pinned. All ids are written in as numbers.
        if (hasInternalCalc){
          sqlFilterForORDeliveryBU += "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n";
        }
        else
          sqlFilterForORDeliveryBU += " AND OD.ORBUSINESSUNIT_ID = "+filterForORDeliveryBU;

        if (filterForORDeliveryBU> -1 && hasInternalCalc){
          sqlFilterForORDeliveryBU +=
              "  AND CA.Internalprocessingbu_Id = "+filterForORDeliveryBU;
        }
          
        sqlFilterForORDeliveryBU += " ) ";
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("filterForORProcessingBU");
      if (co != null) {
        filterForORProcessingBU =(Long)co.value;
        sqlFilterForORProcessingBU = " AND CUSTOMER.CUSTOMER_ID IN\n"
          +" (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n"
          +" WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n";

        // Mirrors the delivery BU filter, except that with internal calculation the value pins the
        // activity's processing business unit instead.
        if (hasInternalCalc){
          sqlFilterForORProcessingBU += "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n";
        }
        else
          sqlFilterForORProcessingBU += " AND OD.ORBUSINESSUNIT_ID = "+filterForORProcessingBU;

        if (filterForORProcessingBU > -1 && hasInternalCalc){
          sqlFilterForORProcessingBU +=
              "  AND CA.PROCESSBUSINESSUNIT_ID = "+filterForORProcessingBU;
        }

        sqlFilterForORProcessingBU += " ) ";
        sc.removeCondition(co);
      }
      
      co = sc.getConditionForField("businessunit_id");
      if (co != null) {
        // Each business unit condition below replaces sqlFiltersBU, so the last one present wins.
        // Each sets numberOfBUBindings to its own count of ? placeholders. For example, id 12 here
        // binds 12 four times later in the method.
        sqlFiltersBU =
            " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or "
            + "CUSTOMER.CUSTOMER_ID IN "
            +
            "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 4;
        selectBUSSINESSUNIT_ID_DorPorI = true;
      }      
      co = sc.getConditionForField("PIbusinessunit_id");
      if (co != null) {
        // Two placeholders: the activity's invoice or processing business unit.
        sqlFiltersBU =
            " AND   "
            + "CUSTOMER.CUSTOMER_ID IN "
            + "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?) ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 2;
        selectBUSSINESSUNIT_ID_PorI = true;
      }
      co = sc.getConditionForField("DIbusinessunit_id");
      if (co != null) {
        // Three placeholders: the default BU, the default invoice BU, or an activity's invoice BU.
        sqlFiltersBU =
            " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or "
            +"CUSTOMER.CUSTOMER_ID IN "
            + "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";

        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 3;
        selectBUSSINESSUNIT_ID_DorI = true;
      }
      co = sc.getConditionForField("DPbusinessunit_id");
      if (co != null) {
        // Two placeholders: the default BU, or an activity's processing BU.
        sqlFiltersBU =
                " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ?"
                + " or CUSTOMER.CUSTOMER_ID IN "
                +
                "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 2;
        selectBUSSINESSUNIT_ID_DorP = true;
      }
      co = sc.getConditionForField("BUSSINESSUNIT_ID_DorPorInternal");
      if (co != null) {
        // Three placeholders: the default BU, or an activity whose processing or internal
        // processing BU matches.
        sqlFiltersBU =
                " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or "
                +
                "      CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
                +
                "                               WHERE CA.PROCESSBUSINESSUNIT_ID = ? or CA.INTERNALPROCESSINGBU_ID = ?)) ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 3;
        selectBUSSINESSUNIT_ID_DorPorInternal = true;

      }      
      co = sc.getConditionForField("DPbusinessunit_idAndPlantDepartment");
      if (co != null) {
        // Two bound placeholders. The current plant department id is written into the SQL twice:
        // once on CUSTOMER and once in the DEPARTMENT exists check, with the two parts joined by
        // OR.
        sqlFiltersBU =
                                          " AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? "
            + "or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
                + "WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) AND (CUSTOMER.PLANTDEPARTMENT_ID = "
                +session.getCurrentPlantDepartmentID()+") \n"+
                "OR (EXISTS\n"+
                "  (SELECT \n"+
                "    DEPARTMENT.PLANTDEPARTMENT_ID\n"+
                "  FROM DEPARTMENT\n"+
                "  LEFT OUTER JOIN CONTACTPERSON\n"+
                "  ON DEPARTMENT.CONTACTPERSON_ID = CONTACTPERSON.CONTACTPERSON_ID\n"+
                "  LEFT OUTER JOIN PLANTDEPARTMENT PD\n"+
                "  ON DEPARTMENT.PLANTDEPARTMENT_ID  = PD.PLANTDEPARTMENT_ID\n"+
                "  WHERE DEPARTMENT.CUSTOMER_ID      = CUSTOMER.CUSTOMER_ID \n" +
                "  AND DEPARTMENT.PLANTDEPARTMENT_ID = "+
                session.getCurrentPlantDepartmentID()+"\n"+
                "  ))\n"
                + ") ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 2;
        selectBUSSINESSUNIT_ID_DorPandPD = true;
      }
      co = sc.getConditionForField("DPbusinessunit_id_sr");
      if (co != null) {
        // Also matches business units managed by the given one through V_STOCKROOMBUSINESSUNITS.
        // That gives four placeholders, or five when hasInternalCalc adds the internal processing
        // check.
        sqlFiltersBU =
                " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTBUSINESSUNIT_ID "
              + "IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM        V_STOCKROOMBUSINESSUNITS "
              + "WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ?) "
              + "OR CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
              + "WHERE   CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND ( "
              + "CA.PROCESSBUSINESSUNIT_ID = ? or CA.PROCESSBUSINESSUNIT_ID IN "
              + "(SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM V_STOCKROOMBUSINESSUNITS "
              + "WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ? ) ) )"
              + (hasInternalCalc ? " OR        CUSTOMER.CUSTOMER_ID IN        (SELECT CUSTOMER_ID            FROM CUSTOMERACTIVITIES CA           WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INTERNALPROCESSINGBU_ID = ?)        " : "")
              + ") ";
                filterForBUID = ((Long) co.value).longValue();
                sc.removeCondition(co);
                numberOfBUBindings = hasInternalCalc ? 5 : 4;
                selectBUSSINESSUNIT_ID_DorP_SR = true;
      }
      co = sc.getConditionForField("CPInotCAbusinessunit_id");
      if (co != null) {
        // Six placeholders. It matches customers with an activity in the invoice or processing BU,
        // or customers with a matching default or default invoice BU when no such activity exists.
        sqlFiltersBU =
          " AND ( exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
          + "              WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and "
          + "                    (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?))"
          + "      \tor ( (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?)"
          + "      \t  \t and not exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA"
          + "      \t            \t \t\t\t\tWHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and "
          + "                             (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) \t\t\t\t\t ) \t\t) ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 6;
        selectBUSSINESSUNIT_ID_PorIorDandnotCA = true;
      }
      co = sc.getConditionForField("CAPBUinORDBUforBUbusinessunit_id");
      if (co != null) {
        // One placeholder. It matches customers with an activity processed in a deliver-to
        // business unit of the given OR business unit.
        sqlFiltersBU = " AND exists (SELECT CA.CUSTOMER_ID\n          FROM CUSTOMERACTIVITIES CA\n"+
          "         WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID\n           and CA.PROCESSBUSINESSUNIT_ID IN\n"+
          "               (SELECT ORBU.DELIVERTOBUSINESSUNIT_ID\n                  FROM ORDELIVERBUSINESSUNIT ORBU\n"+
          "                 WHERE ORBU.ORBUSINESSUNIT_ID = ?))";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 1;
        selectBUSSINESSUNIT_ID_CAPBUinORDBUforBU = true;
      }
      co = sc.getConditionForField("ExistsInSortBatchContents");
      if (co != null) {
        // No placeholders and no id. It only requires the customer to appear in SORTBATCHCONTENTS.
        sqlFiltersBU = " AND CUSTOMER.CUSTOMER_ID IN\n" +
          "(SELECT DISTINCT S.CUSTOMER_ID\n FROM SORTBATCHCONTENTS S)";
        sc.removeCondition(co);
        selectExistsInSortBatchContents = true;
      }
      co = sc.getConditionForField("IsLinkedToWebUser");
      if (co != null) {
        // Two placeholders for the activity's invoice or processing BU, plus a check that the
        // customer is linked in WEBUSERCUSTOMER.
        sqlFiltersBU =
          " AND (CUSTOMER.CUSTOMER_ID IN "
          + "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?))\n" +
          "  AND CUSTOMER.CUSTOMER_ID IN \n" +
          "(SELECT DISTINCT WUC.CUSTOMER_ID \n" +
          " FROM WEBUSERCUSTOMER WUC)";
        sc.removeCondition(co);
        numberOfBUBindings = 2;
        selectIsLinkedToWebUser = true;
      }
      co = sc.getConditionForField("DPplant_id");
      if (co != null) {
        // Uses the BUSINESSUNIT table, which is added to the FROM list further down whenever
        // sqlFiltersPlant is not empty. Two plant placeholders.
        sqlFiltersPlant = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ? or CUSTOMER.CUSTOMER_ID IN "
            + "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, BUSINESSUNIT BUP WHERE CA.PROCESSBUSINESSUNIT_ID = BUP.BUSINESSUNIT_ID "
            + "AND BUP.PLANT_ID = ? )) ";
        filterForPlantID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfPlantBindings = 2;
        selectPLANT_ID_DorP = true;
      }
      co = sc.getConditionForField("DefaultPlant_id");
      if (co != null) {
        sqlFiltersPlant = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ?) ";
        filterForPlantID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfPlantBindings = 1;
        selectPLANT_ID_Default = true;
      }
      co = sc.getConditionForField("inactive");
      if (co != null) {
        // Adds the inactive test to sqlWhere below, with today's date bound twice.
        searchJustForInactive = true;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("consolidatedinvoice");
      if (co != null) {
        filterForConsolidatedInvoice = (String) co.value;
        // The value is written into the SQL as a quoted literal through escapeSqlLiteral and is
        // matched against the debtor's billing info.
        sqlFiltersConsInv = " AND CUSTOMER.DEBTOR_ID IN (SELECT CBI.CUSTOMER_ID FROM CUSTOMERBILLINGINFO CBI WHERE "
            + "CBI.CUSTOMER_ID = CUSTOMER.DEBTOR_ID AND CBI.CONSOLIDATEDINVOICE = '" +
            escapeSqlLiteral(filterForConsolidatedInvoice) + "') ";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("userGroupForFilterBU");
      if (co != null) {
        // The user group id is written in, not bound. This condition assigns the fragment, and the
        // three user group variants below append to it, so combined conditions apply together with
        // AND.
        filterForBUPerUserGroup = (UserGroup) session.getSysUserProfile().
            getUserGroup();
        sqlFiltersBUPerUserGroup =
            " AND CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
            +String.valueOf(filterForBUPerUserGroup.getID()) + " ) ";

        sc.removeCondition(co);
      }
      
      co = sc.getConditionForField("userGroupForFilterBU_orPBU_orI");
      if (co != null) {

        long filterForBUPerUserGroupID = session.getSysUserProfile().
            getUserGroup().getID();
        // Allows the user group's business units as the default BU, or as an activity's invoice or
        // processing BU.
        sqlFiltersBUPerUserGroup +=
            " AND ( ( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN "
          + "(SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE "
            + "BUUG.USERGROUP_ID = " +
            String.valueOf(filterForBUPerUserGroupID) + " ))  OR "+
          "( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE "+
          " CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND "+
          " (CA.INVOICEBUSINESSUNIT_ID IN   "+
          " (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE "
          + "BUUG.USERGROUP_ID = " + String.valueOf(filterForBUPerUserGroupID) +
          " ))"
          +" OR (CA.PROCESSBUSINESSUNIT_ID IN "+
          " (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE "
          + "BUUG.USERGROUP_ID = " + String.valueOf(filterForBUPerUserGroupID) +
          " )) ) ) ) ";
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("userGroupForFilterBU_orIBU");
      if (co != null) {
        long filterForBUPerUserGroupID = session.getSysUserProfile().
                                         getUserGroup().getID();
        // Allows the user group's business units as the default BU, or as an activity's invoice BU
        // only.
        sqlFiltersBUPerUserGroup += "    AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID IN " +
                                    "        (SELECT BUUG.BUSINESSUNIT_ID "+
                                    "             FROM BUSINESSUNITSPERUSERGROUP BUUG "+
                                    "            WHERE BUUG.USERGROUP_ID = "+
                                    String.valueOf(filterForBUPerUserGroupID) + ")) OR "+
                                    "        (CUSTOMER.CUSTOMER_ID IN "+
                                    "        (SELECT CUSTOMER_ID "+
                                    "             FROM CUSTOMERACTIVITIES CA "+
                                    "            WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
                                    "              AND (CA.INVOICEBUSINESSUNIT_ID IN "+
                                    "                  (SELECT BUUG.BUSINESSUNIT_ID "+
                                    "                      FROM BUSINESSUNITSPERUSERGROUP BUUG "+
                                    "                     WHERE BUUG.USERGROUP_ID = "+
                                    String.valueOf(filterForBUPerUserGroupID) + "))))) ";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("userGroupForFilterBU_orPBU");
      if (co != null) {
        long filterForBU_orPBUPerUserGroupID = session.getSysUserProfile().
                                               getUserGroup().getID();
        // Allows the user group's business units as the default BU, or as an activity's processing
        // BU only.
        sqlFiltersBUPerUserGroup += " AND ( ( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN "
          + "(SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE "
            + "BUUG.USERGROUP_ID = " +
            String.valueOf(filterForBU_orPBUPerUserGroupID) + " ))  OR "+
          "( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE "+
          " CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND "+

          " (CA.PROCESSBUSINESSUNIT_ID IN "+
          " (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE "
          + "BUUG.USERGROUP_ID = " + String.valueOf(filterForBU_orPBUPerUserGroupID) +
          " )) ) ) ) ";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("selectgarmentcustomers");
      if (co != null) {
        // Requires a CUSTOMERDELIVERYDAY row with TYPEOFMERCHADISE 2. No values are bound.
        sqlFiltersOnCustDelDays =
            " AND (CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERDELIVERYDAY CD "
            +
            "WHERE CD.TYPEOFMERCHADISE = 2))";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("CUSTOMERFUTUREACTIVE");
      futureDate = null;
      if (co != null) {
        // Three placeholders, all bound with futureDate after the two inactive dates.
        sqlFiltersFutureActive =
            " AND ((CUSTOMER.ACTIVE = 'Y' AND CUSTOMER.DATEACTIVE <= ? AND CUSTOMER.DATEINACTIVE >= ?)    "
            + "OR    (CUSTOMER.ACTIVE = 'Y' AND "
            + "CUSTOMER.DATEACTIVE >= ? )) ";
        futureDate = (Date) co.value;
        sc.removeCondition(co);
        selectFutureDate = true;
      }
      co = sc.getConditionForField("hassurveytype");
      if (co != null) {
        filterHasSurveyType = (Boolean)co.value;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("");
      if (co != null) {
        filterHasSurveyType = (Boolean)co.value;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForPWB");
      if (co != null) {
        // Null means no filter. TRUE requires a CUSTOMERRESIDENTIALSETTINGS row and FALSE requires
        // its absence.
        filterForPWB = (Boolean)co.value;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForPWBScannedOut");
      if (co != null) {
        // The integer is written into the SQL and compared with the settings row's
        // OUTREGISTRATION.
        filterForPWBScannedOut = (Integer)co.value;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForNotDebtors");
      if (co != null) {
        sqlFilterForNotDebtors =
            " AND CUSTOMER.CUSTOMER_ID <> CUSTOMER.DEBTOR_ID";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("contactpersonname");
      String stmpWhereCP = "";
      if (co != null) {
        // pdCustomer.getOneWhereClause renders the name test against cp.name. The phone condition
        // below appends a second subquery, so both conditions must hold.
        stmpWhereCP =
            " AND ( CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where "
            +
            "cp.customer_id = customer.customer_id and " +
            pdCustomer.
            getOneWhereClause("contactpersonname",
                              "cp.name",
                              co.relOperator,
                              co.value.toString(), true)
            +
            " ) ) ";
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("contactpersonphone");
      if (co != null) {
        stmpWhereCP = stmpWhereCP +
            " AND ( CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where "
            +
            "cp.customer_id = customer.customer_id and " +
            pdCustomer.
            getOneWhereClause("contactpersonphone",
                              "cp.phone",
                              co.relOperator,
                              co.value.toString(), true)
            +
            " ) )";
        sc.removeCondition(co);
      }      
      co = sc.getConditionForField("BUSSINESSUNIT_ID_AndNotCA");
      if (co != null) {
        // Replaces sqlFiltersBU with two placeholders: the default BU when the customer has no
        // activities, or an activity's invoice BU.
        sqlFiltersBU =
            " AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? and not exists                      (SELECT CA.activity_id FROM CUSTOMERACTIVITIES CA WHERE \n" +
                    "                     CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID) )" +
                    " or CUSTOMER.CUSTOMER_ID IN "
            +
            "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";
        filterForBUID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        numberOfBUBindings = 2;
        selectBUSSINESSUNIT_ID_AndNotCA = true;
      }
      co = sc.getConditionForField("cluster_id");
      if (co != null) {
        // One placeholder, bound only when the cluster id is above 0.
        sqlFilterForCluster =
            " AND EXISTS (SELECT 1          FROM CUSTOMERSPERCLUSTER CPC          WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
            +
            "          AND CPC.CLUSTER_ID = ?) ";

        filterForCluster = ( (Long) co.value).longValue();
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForRegularOrInternalCustomersOnly");
      if (co != null) {
        // Two placeholders for customertype, bound with 1 and 0 when the Boolean is true.
        sqlFilterForRegularOrInternalCustomersOnly =
            "  AND (CUSTOMER.customertype = ? or CUSTOMER.customertype = ? ) ";
        filterForRegularOrInternalCustomersOnly = ( (Boolean) co.value).
            booleanValue();
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("CAinternalprocesssingbu_id");
      if (co != null) {
        // Sets the internal processing fragment and also the current-BU id. That id later decides
        // whether processedbu_id is consumed and whether the fragment is merged with sqlFiltersBU.
        sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA " +
                "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
                "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";

        filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU = ( (Long) co.value);
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("CAinternalProcesssBU_id");
      // The value -1 means no filter: the condition is removed without adding SQL. Any other value
      // overwrites the same fragment as the condition above. The two StandAlone and EXIST_CA
      // conditions below follow the same -1 rule.
      if (co != null && ((Long) co.value).longValue() != -1) {
        sqlFilterCAInternalProcessBU =
            " AND EXISTS (SELECT 1          " +
            "FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
            +
            "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";

        filterCUST_ACTIVITIES_INTERNAL_PROCESS = ( (Long) co.value).longValue();
        sc.removeCondition(co);
      }
      else if (co != null && ((Long) co.value).longValue() == -1)
        sc.removeCondition(co);

      co = sc.getConditionForField(
          "BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern");
      if (co != null) {
        // Four placeholders, bound four times near the end of the method.
        sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit =
          " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n " +
          "    OR \n     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n             "+
          "AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ? OR CA.INTERNALPROCESSINGBU_ID = ?))) \n";

        filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId =
            ( (Long) co.value);
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv");
      if (co != null) {
        // Three placeholders: the default BU, or an activity's processing or invoice BU.
        sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit =
          " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n " +
          "    OR \n     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n             "+
          "AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?))) \n";

          filterForDefaultOrProcessingOrInvoicingBusinessUnitId =
            ( (Long) co.value);
          sc.removeCondition(co);
        }
      
      co = sc.getConditionForField("CAinternalProcesssBU_id_StandAlone");
      if (co != null && ((Long) co.value).longValue() != -1) {
        // Kept separate from sqlFilterCAInternalProcessBU, so it is never merged into the OR
        // combination with sqlFiltersBU.
        sqlFilterCAInternalProcessBU_StandAlone =
            " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
            + "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";

        filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = ( (Long) co.
            value).longValue();
        sc.removeCondition(co);
      }
      else if (co != null && ((Long) co.value).longValue() == -1)
        sc.removeCondition(co);


      co = sc.getConditionForField("EXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU");
      if (co != null && ((Long) co.value).longValue() != -1) {
        // Four placeholders. It also sets numberOfBUBindings to 4 and binds its own id that many
        // times later.
        sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU =
            " AND (EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          "+
            "WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
            "          AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?)) " +
            "OR CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR " +
            "CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?)";

        filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = ( (Long) co.
            value).longValue();
        numberOfBUBindings = 4;
        sc.removeCondition(co);
      }
      else if (co != null && ((Long) co.value).longValue() == -1)
        sc.removeCondition(co);

      co = sc.getConditionForField("processedbu_id");
      // processedbu_id is consumed only together with an internal processing id. The placeholders
      // are bound in the order processing BU, then internal BU, matching both fragments. With
      // neither id positive, the condition stays in sc and reaches getSQLWhere.
      if (co != null) {
        if (filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU >0) {
          sqlFilterCAInternalProcessBU =
            " AND (\t\t\t\t\t" +
            "EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          " +
            "WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
            "          AND CA.PROCESSBUSINESSUNIT_ID = ?) \t\t\t\t\t"+
            "OR\t\t\t\t\tEXISTS (SELECT 1 \t          FROM CUSTOMERACTIVITIES CA \t\t        " +
            "WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \t\t          AND CA.INTERNALPROCESSINGBU_ID = ?)        )";
          filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ( (Long) co.value).longValue();
          sc.removeCondition(co);
        }
        if (filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) {
          sqlFilterCAInternalProcessBU =
            " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA         " +
            "WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
            "          AND ( CA.PROCESSBUSINESSUNIT_ID = ? and CA.INTERNALPROCESSINGBU_ID = ? ) ) ";
          filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ( (Long) co.value).longValue();
          sc.removeCondition(co);
        }
      }
      // When both a default-or-processing BU filter and an internal processing filter apply, they
      // are joined with OR instead of AND. substring(4) strips each leading " AND". The BU
      // placeholders still come first, so the binding order is unchanged.
      if (filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU >0 ||
        filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0){
        if (selectBUSSINESSUNIT_ID_DorPorI ||
            selectBUSSINESSUNIT_ID_DorP ||
            selectBUSSINESSUNIT_ID_DorPandPD ||
            selectBUSSINESSUNIT_ID_DorPorInternal) {
          sqlCommonForFiltersBUandFilterCAInternalProcessBU = " AND ( "+sqlFiltersBU.substring(4)+" OR "+
          sqlFilterCAInternalProcessBU.substring(4)+")";
        }
      }
      co = sc.getConditionForField("CAinternalOrProcesssBU_id");
      if (co != null && ((Long) co.value).longValue() != -1) {
        // Two placeholders, bound with the same value.
        sqlFilterCAInternalOrProcessBU =
            " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
            "          AND ( CA.INTERNALPROCESSINGBU_ID = ? or CA.PROCESSBUSINESSUNIT_ID = ? ) ) ";
        filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS =
            ( (Long) co.value).longValue();
        sc.removeCondition(co);
      }
      else if (co != null && ((Long)co.value).longValue()==-1) sc.removeCondition(co);
      co = sc.getConditionForField("filterForNationalAccount");
      if (co != null) {
        // The national account and chain are looked up by code, and the master account and debtor
        // filters below by customer number. Each uses one placeholder.
        sqlFilterForNationalAccount =
          " AND CUSTOMER.NATIONALACCOUNT_ID =\n"+
          "       (SELECT NA.NATIONALACCOUNT_ID FROM NATIONALACCOUNT NA WHERE NA.CODE = ?)";
          filterForNationalAccount = (String)co.value;
          sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForChain");
      if (co != null) {
        sqlFilterForChain =
            " AND CUSTOMER.CHAIN_ID = (SELECT CHAIN.CHAIN_ID FROM CHAIN CHAIN WHERE CHAIN.CODE = ?) ";
        filterForChain = (String) co.value;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForBelongsToMA");
      if (co!=null) {
        sqlFilterForBelongsToMA =
          " AND CUSTOMER.MASTERACCOUNT_ID =\n"+
          "       (SELECT CUST.CUSTOMER_ID\n          FROM CUSTOMER CUST\n"+
          "         WHERE CUST.CUSTOMERNUMBER = ?)";
        filterForBelongsToMA = (Long)co.value;
        sc.removeCondition(co);
      }
      co = sc.getConditionForField("filterForBelongsToDebtor");
      if (co!=null) {
        sqlFilterForBelongsToDebtor =
          "AND CUSTOMER.DEBTOR_ID =\n"+
          "       (SELECT CUST.CUSTOMER_ID\n          FROM CUSTOMER CUST\n"+
          "         WHERE CUST.CUSTOMERNUMBER = ?)";
        filterForBelongsToDebtor = (Long)co.value;
        sc.removeCondition(co);
      }
      // Only the conditions not removed above reach PDCustomer. Its placeholders are bound through
      // doBindVariables right after the date bindings.
      String whereClause = pdCustomer.getSQLWhere(sc);

      // These two conditions are left in sc. bPayByCust adds the three pay-by columns and the
      // join, while isPayByCust adds only the join.
      boolean bPayByCust = sc.getConditionForField("paybycustomer") != null;
      boolean isPayByCust = sc.getConditionForField("isPayByCustomer")!=null;

      String sqlColumns;
      // Count mode selects only COUNT(1), and no ORDER BY is added further down.
      if (returnOnlyNumberOfRecords)
        sqlColumns = "SELECT DISTINCT COUNT(1) ";
      else
      if (!visibleColumnsSpecification.equals(""))
      {
        // The address index hint is added only when a street, zip code or city column is visible.
        if (DELIVERYADRESS==-1 && ZIPCODE==-1 && CITY==-1)
          sqlColumns = "SELECT DISTINCT " + getNeededColumnNames();
        else
          sqlColumns = "SELECT /*+index(address XPKADDRESS)*/ DISTINCT " + getNeededColumnNames();
      } else
        sqlColumns = getAllSqlColumnsSearchField(bPayByCust, hasBDE, hasMasterAccountManagement,
                                                 hasDirectInvoiceAllServices,
                                                 loadInformPriceUpdate, loadLockerMainCustomer,
                                                 false, hasCUSTOMERBONUS, hasWebPlannedData);

      // CUSTOMER comes first, so the ANSI outer joins below attach to it before the
      // comma-separated tables follow.
      String sqlTables = " from CUSTOMER  ";
      
      sqlTables = sqlTables + getTablesSearchField(isPayByCust, bPayByCust);

      // The column list contains COMMONCUSTOMER when column 15 is visible, or in all-columns mode
      // with hasBDE set. The join is also needed when the criteria filter on commoncustomernr.
      if (sqlColumns.indexOf("COMMONCUSTOMER") > 0 ||
          sc.getConditionForField("commoncustomernr") != null) {
        sqlTables = sqlTables + " left outer join CUSTOMER C2 on CUSTOMER.COMMONCUSTOMER_ID = C2.CUSTOMER_ID ";
      }
      sqlTables = sqlTables + " , ADDRESS , CUSTOMER A, CUSTOMER B, BUSINESSUNIT BU "+
      (hasGarmentsWearersPortal?", CUSTOMERINTERNETOPTIONS CIO   ":" ");

      // These inner joins require every returned customer to have its visit address, debtor row A,
      // master account row B and default business unit BU.
      sqlWhere = " where ADDRESS.ADDRESS_ID = CUSTOMER.VISITADDRESS_ID AND CUSTOMER.DEBTOR_ID = A.CUSTOMER_ID "+
            "AND CUSTOMER.MASTERACCOUNT_ID = B.CUSTOMER_ID AND BU.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID ";

      // Two placeholders, both bound with today's date: a customer is inactive when flagged 'N' or
      // outside its active date range.
      if (searchJustForInactive)
        sqlWhere += " AND (CUSTOMER.ACTIVE = 'N' OR " +"CUSTOMER.DATEACTIVE > ? OR CUSTOMER.DATEINACTIVE < ?) ";
        
      if (hasGarmentsWearersPortal) {
        sqlWhere = sqlWhere + " AND CUSTOMER.CUSTOMER_ID = CIO.CUSTOMER_ID \n AND "+
                   "CIO.GARMENTSWEBPORTAL = 'Y' AND CIO.ALLOWWEBWEARERS = 'Y' AND EXISTS \n"+
                   "(SELECT 1 FROM CUSTOMERDELIVERYDAY CD WHERE CD.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
                   "AND CD.TYPEOFMERCHADISE = "+2+") ";
      }
        
      if (selectFutureDate )
        sqlWhere += sqlFiltersFutureActive;

      if (onlyDebtors)
        sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID ";

      if (filterHasSurveyType) {
        sqlWhere += " AND CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERSURVEYTYPE GROUP BY CUSTOMER_ID) ";
      }
      
      if (whereClause != null) {
        sqlWhere += " and " + whereClause;
        // PDCustomer may render tests on the aliases CUSTOMERACTIVITIESI or CUSTOMERACTIVITIESP.
        // Each alias found is added to FROM and joined to the customer.
        if (whereClause.indexOf("CUSTOMERACTIVITIESI.") != -1) {
          sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESI ");
          sqlWhere = sqlWhere.concat( " and CUSTOMERACTIVITIESI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
        }
        if (whereClause.indexOf("CUSTOMERACTIVITIESP.") != -1) {
          sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESP ");
          sqlWhere = sqlWhere.concat( " and CUSTOMERACTIVITIESP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
        }
        if (whereClause.indexOf("B.CUSTOMERNUMBER") != -1)
          sqlWhere = sqlWhere.concat(" AND CUSTOMER.MASTERACCOUNT <> 1 ");
      }

      if (haveSoilWCateg)
        sqlWhere=sqlWhere.concat(" and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC.WEIGHTSOILED = 'Y') ");
      if (haveCleanWCateg)
        sqlWhere=sqlWhere.concat(" and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC.WEIGHTCLEAN = 'Y') ");
      if (filterForPWB!=null) {
        sqlWhere=sqlWhere.concat(" and "+
                (filterForPWB.booleanValue()?"":" not ")+
                                 " exists (select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS "+
                                 "WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
      }
      if (filterForPWBScannedOut!=null) {
        sqlWhere=sqlWhere.concat(" and "+
                                 filterForPWBScannedOut +" = "+
                                 " (select CRS.OUTREGISTRATION FROM CUSTOMERRESIDENTIALSETTINGS CRS "+
                                 "WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");

      }
      if (!sqlFilterForNotDebtors.equals(""))
        sqlWhere = sqlWhere.concat(sqlFilterForNotDebtors);
      if (!sqlFiltersPlant.equals("")) {
        sqlTables += ", BUSINESSUNIT ";
      }

      if (alsoNotExisting) {
        // The CUSTOMER_LINK branch only reapplies number and name conditions. Searches on search
        // name, zip code or city therefore drop unlinked rows.
        if (sqlWhere.indexOf("CUSTOMER.SEARCHNAME") > 0 ||
            sqlWhere.indexOf("ADDRESS.ZIPCODE") > 0 ||
            sqlWhere.indexOf("ADDRESS.CITY") > 0)
          alsoNotExisting = false;
      }
      if (alsoNotExisting && !returnOnlyNumberOfRecords) {
        // The UNION branch selects CUSTOMER_LINK_ID last, so real rows carry a literal 0 in the
        // same position. This keeps the branches equal in width and lets getArrayCollection find
        // the column by name.
        sqlColumns += ", 0 CUSTOMER_LINK_ID";
      }

      // The order of this concatenation fixes the order of the ? placeholders. The binding code
      // below follows it, so a new fragment with placeholders must be bound at the matching point.
      String sqlStatement =
          sqlColumns + sqlTables + sqlWhere + stmpWhereCP +
          (sqlCommonForFiltersBUandFilterCAInternalProcessBU.length()==0?
          sqlFiltersBU + sqlFilterCAInternalProcessBU:
          sqlCommonForFiltersBUandFilterCAInternalProcessBU) +
          sqlFilterCAInternalProcessBU_StandAlone +
          sqlFiltersConsInv + sqlFiltersBUPerUserGroup +
          sqlFiltersOnCustDelDays + sqlFiltersPlant + sqlFilterForEDIFAKTOIO
          + sqlFilterForRemitIdentification 
          + sqlFilterForReferenceNoPayByOrBillToCust
          + sqlFilterForDeliveryDayID+sqlFilterForPackingDayID
          + sqlFilterForORDeliveryBU+sqlFilterForORProcessingBU
          +sqlFilterInvoicesPerActivity + sqlFilterForCluster + sqlFilterForRegularOrInternalCustomersOnly
          + sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU
          + sqlFilterCAInternalOrProcessBU+sqlFilterForNationalAccount+sqlFilterForChain
          +sqlFilterForBelongsToMA+sqlFilterForBelongsToDebtor + sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit
          + sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit;

      if (alsoNotExisting) {
        // In visible mode, getNeededColumnNames_NotExisting gives the same column count as the
        // main select. In all-columns mode, getAllSqlColumnsSearchField with emptyColumns true
        // writes its own " UNION ALL select ".
        if (returnOnlyNumberOfRecords)
          sqlStatement += " UNION ALL select distinct COUNT(1) ";
        else {
          if (!visibleColumnsSpecification.equals(""))
          {
            sqlStatement += " UNION ALL select distinct  ";
            sqlStatement += getNeededColumnNames_NotExisting();
          } else
            sqlStatement = sqlStatement + getAllSqlColumnsSearchField(bPayByCust,
                                                                      hasBDE, hasMasterAccountManagement,
                                                                      hasDirectInvoiceAllServices, loadInformPriceUpdate,
                                                                      loadLockerMainCustomer,
                                                                      true, hasCUSTOMERBONUS,hasWebPlannedData);
          sqlStatement += ", CUSTOMER_LINK_ID ";
        }
        // Picks link rows that have no customer and whose number is not used by any CUSTOMER row.
        sqlStatement += " from CUSTOMER_LINK where nvl(CUSTOMER_LINK.CUSTOMER_ID, 0) = 0 and "
            + " CUSTOMER_LINK.CUSTOMERNUMBER NOT IN (SELECT CUSTOMER.CUSTOMERNUMBER from CUSTOMER)";
        StringBuilder builder = new StringBuilder(sqlStatement);
        // Reapplies each customernumber or name condition to the CUSTOMER_LINK columns. Their
        // values are bound last, since these placeholders end the statement.
        if (whereClause != null && whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1) {
          if (sc != null)
            for (int i = 0; i < sc.getNoConditions(); i++)
              if (sc.getField(i).equals("customernumber"))
                ABSUtil.
                    concatenateStringsToStringBuilder(builder,
                                                      new String[]
                                                      {" AND ",
                                                      pdCustomer.getOneWhereClause("customernumber",
                     "CUSTOMER_LINK.CUSTOMERNUMBER", sc.getRelOperator(i))});
        }
        if (whereClause != null && whereClause.indexOf("CUSTOMER.NAME") != -1) {
          if (sc != null)
            for (int i = 0; i < sc.getNoConditions(); i++)
              if (sc.getField(i).equals("name"))
                ABSUtil.
                    concatenateStringsToStringBuilder(builder,
                                                      new String[]
                                                      {" AND ",
                                                      pdCustomer.getOneWhereClause("name",
                     "CUSTOMER_LINK.NAME", sc.getRelOperator(i))});
        }
        sqlStatement = builder.toString();
      }
      if (!returnOnlyNumberOfRecords){
        // An explicit column is used only when it looks like an identifier and appears after a
        // space in the statement. custNumber is then appended as a tie-breaker unless it is
        // already the sort column.
        if (orderByColumn!=null && orderByColumn.matches("[A-Za-z0-9_.#$]+") &&
            sqlStatement.toUpperCase().indexOf(" "+orderByColumn.toUpperCase())>0){
          sqlStatement = sqlStatement + " ORDER BY "+orderByColumn+
           (orderType!=null?orderType:"");
          if (orderByColumn.toUpperCase().indexOf("CUSTNUMBER")<0)
            sqlStatement = sqlStatement+", custNumber";
        }
        else if (sc.getOrderedColumns() != null && sc.getOrderedColumns().size() >
            0) {
          // Maps each ordered column number to its alias, with negative numbers sorting
          // descending. For example [1, -6] gives " ORDER BY custNumber ,a_city DESC" once the
          // trailing comma is cut.
          Iterator orderedCols = sc.getOrderedColumns().iterator();
          StringBuilder orderedStr = new StringBuilder(" ORDER BY ");
          while (orderedCols.hasNext()) {
            int idxCol = ( (Integer) orderedCols.next()).intValue();
            orderedStr.append(getDBColumnNameByIndex(Math.abs(idxCol)) +
                              (idxCol < 0 ? " DESC," : ","));
          }
          sqlStatement += orderedStr.toString().substring(0,
              orderedStr.length() - 1);
        }
        else
          sqlStatement = sqlStatement + " ORDER BY custNumber ";
      }
      boolean isSqlDynamic = false;

      // With neither visible nor ordered columns in the criteria, the statement is prepared as
      // built. Otherwise the FROM through WHERE part, cut before ORDER BY, is handed to
      // prepareDynamicSql, keyed on distinct CUSTOMER.customer_id.
      if (sc.getVisibleColumns() == null && sc.getOrderedColumns() == null)
        stmt = con.prepareStatement(sqlStatement,
                                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                                    ResultSet.CONCUR_READ_ONLY);
      else {
        int idxFrom = sqlStatement.toUpperCase().indexOf(sqlTables.toUpperCase());
        int idxOrder = sqlStatement.toUpperCase().indexOf("ORDER BY");
        if (idxOrder < 0)
          idxOrder = sqlStatement.length();
        String fromAndWhereClause = sqlStatement.substring(idxFrom, idxOrder);
        String sqlDynamic = persistenceDelegateHelper.prepareDynamicSql(sc,
            fromAndWhereClause,
            "",
            "distinct CUSTOMER.customer_id",
            this, sqlStatement);

        stmt = con.prepareStatement(sqlDynamic, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                    ResultSet.CONCUR_READ_ONLY);
        isSqlDynamic = true;
      }

      // j is the next placeholder position, starting at 1 and moving in the same order as the
      // fragments were concatenated.
      int j = 1;

      if (searchJustForInactive) {
        stmt.setDate(j++, new java.sql.Date(System.currentTimeMillis()));
        stmt.setDate(j++, new java.sql.Date(System.currentTimeMillis()));
      }
      if (selectFutureDate) {
        stmt.setDate(j++, futureDate) ;
        stmt.setDate(j++, futureDate) ;
        stmt.setDate(j++, futureDate) ;

      }

      if (whereClause != null) {
        pdCustomer.doBindVariables(j, stmt, sc);
        // Recomputed on the assumption of one placeholder per remaining condition. For example,
        // the inactive filter plus three conditions give j = 3 + 2 + 0 + 1 = 6.
        j = sc.getNoConditions() + (searchJustForInactive?2:0)+(selectFutureDate?3:0)+1;
      }

      // Binds the id once per placeholder in sqlFiltersBU. When the fragments are merged, the BU
      // placeholders still come first.
      if (filterForBUID > 0) {
        for (int iBU = 0; iBU < numberOfBUBindings; iBU++) {
          stmt.setLong(j, filterForBUID);
          j++;
        }
      }
      // Processing BU before internal BU, matching the placeholder order of both processedbu_id
      // fragments.
      if (filterCUST_ACTIVITIES_PROCESS_CURRENT_BU>0){
      stmt.setLong(j,filterCUST_ACTIVITIES_PROCESS_CURRENT_BU);
      j++;
    }
    if (filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU>0){
      stmt.setLong(j,filterCUST_ACTIVITIES_INTERNALL_PROCESS_CURRENT_BU);
      j++;
    }
    if (filterCUST_ACTIVITIES_INTERNAL_PROCESS>0){
      stmt.setLong(j,filterCUST_ACTIVITIES_INTERNAL_PROCESS);
      j++;
    }      
    if (filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE > 0) {
       stmt.setLong(j, filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE);
       j++;
    }
    // Plant placeholders follow the business unit and internal processing fragments in the
    // statement, so they are bound here.
    if (filterForPlantID > 0) {
       for (int iBU = 0; iBU < numberOfPlantBindings; iBU++) {
         stmt.setLong(j, filterForPlantID);
         j++;
       }
     }
     if (filterForCluster > 0) {
       stmt.setLong(j++, filterForCluster);
     }

     if (filterForRegularOrInternalCustomersOnly) {
       stmt.setLong(j++, 1L);
       stmt.setLong(j++, 0L);
     }
      if (filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU>0){
        for (int iBU = 0; iBU < numberOfBUBindings; iBU++) {
          stmt.setLong(j, filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU);
          j++;
        }

      }
     if (filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS>0){
       stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS);
       stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS); 
     }
     if (filterForNationalAccount!=null){
          stmt.setString(j++, filterForNationalAccount);
        }
        if (filterForChain!=null){
          stmt.setString(j++, filterForChain);
        }
        if(filterForBelongsToMA>0){
           stmt.setLong(j++, filterForBelongsToMA);
        }
        if(filterForBelongsToDebtor>0){
           stmt.setLong(j++, filterForBelongsToDebtor);
        }
        if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId >
        0) {
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
    }
    if (filterForDefaultOrProcessingOrInvoicingBusinessUnitId >
        0) {
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
      stmt.setLong(j++,
                   filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
    }
      // Binds the customernumber and name values that were reapplied to CUSTOMER_LINK, in criteria
      // order, matching the order in which their tests were appended.
      if (whereClause != null) {
        if (alsoNotExisting && sc != null &&
            whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1) {
          for (int i = 0; i < sc.getNoConditions(); i++) {
            if (sc.getField(i).equals("customernumber")) {
              stmt.setObject(j, pdCustomer.getBinding(i, sc));
              j++;
            }
          }
        }
        if (alsoNotExisting && sc != null &&
            whereClause.indexOf("CUSTOMER.NAME") != -1) {
          for (int i = 0; i < sc.getNoConditions(); i++) {
            if (sc.getField(i).equals("name")) {
              stmt.setObject(j, pdCustomer.getBinding(i, sc));
              j++;
            }
          }
        }
      }
      if (isSqlDynamic) {
        // Row-load variables of the dynamic SQL are bound last, after all the search placeholders.
        PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
      }
      return stmt;
    } catch (java.lang.Exception ex) {
      // On any failure the half-built statement is closed, and the error is passed to
      // ExceptionHandlerServer. Callers then get null rather than an exception.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException ex1) {
          ExceptionHandlerServer.handle(ex1);
        }
      }
      ExceptionHandlerServer.handle(ex);
      return null;
    }
  }

  public String getSqlWhere() {
    // Returns the base WHERE of the last statement built. It excludes the contact person, business
    // unit and other filters that were concatenated afterwards.
    return sqlWhere;
  }

  public java.sql.Date getFutureDate() {
    // Returns the date bound for CUSTOMERFUTUREACTIVE by the last call, or null when that
    // condition was absent.
    return futureDate;
  }

  public String getAllSqlColumnsSearchField(boolean bPayByCust, boolean hasBDE,
                                            boolean hasMasterAccountManagement,
                                            boolean hasDirectInvoiceAllServices,
                                            boolean loadInformPriceUpdate,
                                            boolean loadLockerMainCustomer,
                                            boolean emptyColumns,
                                            boolean hasCUSTOMERBONUS,
                                            boolean hasWebPlannedData) 
  {
    // With emptyColumns false this builds the full search select, whose 41 fixed columns match the
    // positions read by fillCustomer_ForAllColumns. With emptyColumns true it builds a " UNION ALL
    // select " of literals and CUSTOMER_LINK number and name, with the same count and order.
    String sqlColumns = (!emptyColumns?" select /*+ordered index(address XPKADDRESS)*/ ":" UNION ALL select ")

            +(!emptyColumns?" distinct CUSTOMER.CUSTOMER_ID, ":" 0, ")

            +(!emptyColumns?"CUSTOMER.CUSTOMERNUMBER custNumber, ":" CUSTOMER_LINK.CUSTOMERNUMBER custNumber, ")
            +(!emptyColumns?"CUSTOMER.NAME name, ":" CUSTOMER_LINK.NAME, ")

            +(!emptyColumns?" CUSTOMER.SEARCHNAME searchname, ":" '', ")
            +(!emptyColumns?" CUSTOMER.VISITADDRESS_ID, ":" 0, ")
            +(!emptyColumns?" ADDRESS.STREET a_street , ":" '', ")
            +(!emptyColumns?" ADDRESS.ZIPCODE a_zipcode , ":" '', ")
            +(!emptyColumns?" ADDRESS.CITY a_city , ":" '', ")

            +(!emptyColumns?" CUSTOMER.DEFAULTBUSINESSUNIT_ID, ":" 0, ")
            +(!emptyColumns?" CUSTOMER.LOCKERMANAGEMENT, ":" '', ")
            +(!emptyColumns?" CUSTOMER.CODELABELLAYOUT_ID, ":" 0, ")
            +(!emptyColumns? "CUSTOMER.NAMELABELLAYOUT_ID, ":" 0, ")

            +(!emptyColumns? "CUSTOMER.SPLITINVOICES , " : " 0, ")
            +(!emptyColumns? "CUSTOMER.PAYMENTTYPE, " : " 0, ")
            +(!emptyColumns? "CUSTOMER.CURRENCY_ID, ":" 0, ")
            +(!emptyColumns? "CUSTOMER.LEGALNAME,":" '', ")
            +(!emptyColumns? "CUSTOMER.CONSIGNMENTNOTELEVEL, " : " 0, ")
            +(!emptyColumns? " CUSTOMER.EDIMETHOD, " : " 0, ")
            +(!emptyColumns? "CUSTOMER.OWNEDCONTAINER, " : " 0, ")
            +(!emptyColumns? "CUSTOMER.CUSTOMERRELATED, " : " 0, ")
            +(!emptyColumns? "(select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID), ": " 0, ")
            +(!emptyColumns? " CUSTOMER.CHARGELOSSCHARGE, " : " '', ")
            +(!emptyColumns? "CUSTOMER.DATEINACTIVE,": " null, ")
            +(!emptyColumns? "CUSTOMER.DATEACTIVE, ":" null, ")
            +(!emptyColumns? "CUSTOMER.PHONENO , ":" '', ")
            +(!emptyColumns? "CUSTOMER.ACTIVE ,":" '', ")

            +(!emptyColumns?" CUSTOMER.DEBTOR_ID,  ":" 0, ")
            +(!emptyColumns?" A.CUSTOMERNUMBER debtor":" 0, ")
            +(!emptyColumns?", CUSTOMER.MASTERACCOUNT_ID, ":" 0, ")
            +(!emptyColumns?" B.CUSTOMERNUMBER masteraccountnumber, ":" 0, ")

            +(!emptyColumns?" CUSTOMER.COCNUMBER COC#,  ":" '', ")
            +(!emptyColumns?" CUSTOMER.MASTERACCOUNT, ":" 0, ")

            +(!emptyColumns?"CUSTOMER.CONTRACTUSAGE, ":" 0, ")

            +(!emptyColumns?"CUSTOMER.SUPPRESSPRINTDELNOTE, ":" '', ")
            +(!emptyColumns?"(SELECT CR.RANKING FROM CUSTOMERRANKING CR WHERE CR.CUSTOMERRANKING_ID = CUSTOMER.CUSTOMERRANKING_ID),":" '', ")

            +(!emptyColumns?" CUSTOMER.EXTRANAME1, ":" '', ")

            +(!emptyColumns?"CUSTOMER.ALLOCATIONMETHOD, ":" 0, ")

            +(!emptyColumns?"customer.autoloadpacking, ":" '', ")
            +(!emptyColumns?"customer.printLoadOptimizerDocument, ":" 0, ")
            +(!emptyColumns?"customer.customertype, ":" 0, ")
            +(!emptyColumns?"customer.orderingstockroom_id  ":" null ")
            ;

    // Three pay-by columns from CBI and C1. Both aliases come from the outer join added by
    // getTablesSearchField.
    if (bPayByCust){
    	sqlColumns += (!emptyColumns?" , CBI.PAYBYCUSTOMER_LINK_ID , ":", 0, ")
    	   +(!emptyColumns?"C1.CUSTOMERNUMBER, ":" 0, ")
    	   + (!emptyColumns ? "C1.NAME  ": " '' ");    	   
    }
    
    if (hasBDE)
      sqlColumns += (!emptyColumns ? ", C2.CUSTOMERNUMBER  COMMONCUSTOMER " : " , 0 ");
    
    if (hasMasterAccountManagement)
      sqlColumns += (!emptyColumns ? ", B.MASTERACCOUNT " : " ,0 ")
                  + (!emptyColumns ? ", B.MASTERACCOUNTRELATION " : " ,0 ");

    // These eight columns are always present and are read by fillCustomer_ForAllColumns after the
    // optional pay-by, common customer and master account groups.
    sqlColumns +=
          (!emptyColumns ? ", CUSTOMER.ALLOCATIONMETHOD " : " ,0 ")
        + (!emptyColumns ? ", CUSTOMER.PHASEDDELIVERYWO " : " ,0 ")
        + (!emptyColumns ? ", CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID  " : " ,0 ")
        + (!emptyColumns ? ", CUSTOMER.ALLOWPARTIALINVOICING " : " ,'' ")
        + (!emptyColumns ? ", CUSTOMER.PHASEDDELIVERYSALESNOTE " : " ,0 ")
        + (!emptyColumns ? " ,CUSTOMER.CUSTOMERRELATED " : " ,0 ")        
        + (!emptyColumns ? " , CUSTOMER.DELIVERYTERM_ID " : " ,0 ")
        + (!emptyColumns ? " , CUSTOMER.CUSTOMERTYPE "    : " ,0 ");
    if (hasDirectInvoiceAllServices) {
      sqlColumns += (!emptyColumns ? ", CUSTOMER.DIRECTINVALLSERVICES " : " ,'' ");
    }
    if (loadInformPriceUpdate) {
      sqlColumns += (!emptyColumns ? ", CUSTOMER.INFORMPRICEUPDATE " : " ,'' ");
    }
    if (loadLockerMainCustomer) {
      // The sort customer's number and name are packed into one "number*name" string.
      // fillCustomer_ForAllColumns splits it at the first '*'.
      sqlColumns +=(!emptyColumns ? ", CUSTOMER.MAINCUSTOMERTYPE" : " ,0 ")
        +(!emptyColumns ? ", CUSTOMER.SORTCUSTOMER_ID" : " ,0 ")
        + (!emptyColumns ?
           " , case when CUSTOMER.SORTCUSTOMER_ID is not null  then (select cc.customernumber || '*' || cc.name from customer_link cc where cc.customer_id = CUSTOMER.SORTCUSTOMER_ID)      \n        end "
        : " ,'' ");
    }
		if (hasCUSTOMERBONUS) {
			sqlColumns += (!emptyColumns ? ", CUSTOMER.BONUSPAYABLE " : " ,'' ")
              + (!emptyColumns ? ", CUSTOMER.BONUS " : " ,0 ")
              + (!emptyColumns ? ", CUSTOMER.BONUSINTERVAL  " : " ,0 ");
		}
    sqlColumns += (!emptyColumns ? ", CUSTOMER.CHARGERESIDUALVALUE  " : " , 'N' ");
    if (hasWebPlannedData) 
      sqlColumns += (!emptyColumns ? ", CUSTOMER.ALLOWRECALCPLANNEDDATA  " : " , 0 ");
    sqlColumns += (!emptyColumns ? ", CUSTOMER.SALESORDERDISCOUNT  " : " , 0 ");
    // Kept last so that fillCustomer_ForAllColumns can skip it when there is no common customer
    // without shifting any other column.
    if (hasBDE)
      sqlColumns += (!emptyColumns ? ", CUSTOMER.COMMONCUSTOMER_ID " : " , 0 ");

    return sqlColumns;
  }

  private String getTablesSearchField(boolean isPayByCust, boolean bPayByCust) {
    String sqlTables = "";
    // Either flag adds the same outer join, so rows without billing info or a pay-by customer are
    // kept.
    if (bPayByCust || isPayByCust){
      sqlTables += "  left outer join  "
                 + "          ( CUSTOMERBILLINGINFO CBI left outer join CUSTOMER C1  "
                 +"                                 on C1.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID ) "
                 +"            on CBI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ";
    }
    return sqlTables;
  }

  /**
   * Returns the column alias used for ordering by the given table column index
   * @param i int
   * @return String
   */
  @Override
  public String getDBColumnNameByIndex(int i) {
    // Numbers 1 to 16 map to select aliases. Any other number returns null, which would be
    // appended to the ORDER BY as the text null. Spaces inside some aliases are harmless in SQL.
    switch (i) {
      case 1:
        return "custNumber ";
      case 2:
        return "custName";
      case 3:
        return " searchName ";
      case 4:
        return " a_street";
      case 5:
        return "a_zipcode";
      case 6:
        return "a_city";
      case 7:
        return "phoneNo";
      case 8:
        return "debtor";
      case 9:
        return "dateActive";
      case 10:
        return "dateInactive";
      case 11:
        return "masteraccountnumber";
      case 12:
        return "active";
      case 13:
        return "COC#"; 
      case 14:
        return "buCode";
      case 15:
        return "buDesc";
      case 16:
        return "COMMONCUSTOMER";        
    }
    return null;
  }

  private String getNeededColumnNames() {
    // Writes columns in the same order setUpNeededColumns assigns positions. For spec "1,7" this
    // gives CUSTOMER_ID, custNumber, custActive, custDateInactive, custName, DEBTOR_ID, debtor,
    // DEFAULTBUSINESSUNIT_ID and buCode.
    String neededColumnNames = "CUSTOMER.CUSTOMER_ID , " +
                               (NUMBER != -1?
                                "CUSTOMER.CUSTOMERNUMBER custNumber, ":"")+
                               (CUST_ACTIVE != -1?
                                "CUSTOMER.ACTIVE custActive, ":"")+
                               (CUST_DATEINACTIVE != -1?
                                "CUSTOMER.DATEINACTIVE custDateInactive, ":"")+
                               (NAME != -1?
                                "CUSTOMER.NAME custName, ":"")+
                               (SEARCHNAME != -1?
                                "CUSTOMER.SEARCHNAME searchName, ":"")+
                               (VISITADDRESS_ID != -1?
                                "CUSTOMER.VISITADDRESS_ID , ":"")+
                               (DELIVERYADRESS != -1?
                                "ADDRESS.STREET  a_street , ":"")+
                               (ZIPCODE != -1?
                                " ADDRESS.ZIPCODE  a_zipcode , ":"")+
                               (CITY != -1?
                                "ADDRESS.CITY  a_city, ":"")+
                               (PHONENO != -1?
                                "CUSTOMER.PHONENO phoneNo, ":"")+
                               (DEBTOR_ID != -1?
                                "CUSTOMER.DEBTOR_ID, ":"")+
                               (DEBTOR != -1?
                                "A.CUSTOMERNUMBER  debtor, ":"")+
                               (DATEACTIVE != -1?
                                "CUSTOMER.DATEACTIVE dateActive, ":"")+
                               (DATEINACTIVE != -1?
                                "CUSTOMER.DATEINACTIVE dateInactive, ":"")+
                               (MASTERACCOUNT_ID != -1?
                                "CUSTOMER.MASTERACCOUNT_ID, ":"")+                                
                               (MASTERACCOUNT != -1?
                                "B.CUSTOMERNUMBER masteraccountnumber, ":"")+
                               (ACTIVE != -1?
                                "CUSTOMER.ACTIVE active, ":"")+
                               (COCNUMBER != -1?
                                "CUSTOMER.COCNUMBER COC#, ":"")+
                               (DEFAULTBU_ID != -1?
                                "CUSTOMER.DEFAULTBUSINESSUNIT_ID, ":"")+
                               (DEFAULTBUCODE != -1?
                                " BU.CODE buCode, ":"")+
                               (DEFAULTBUDESCRIPTION != -1?
                                "BU.DESCRIPTION buDesc, ":"")+
                               (COMMONCUSTOMER_ID != -1?
                                "CUSTOMER.COMMONCUSTOMER_ID, ":"")+
                               (COMMONCUSTOMER != -1?
                                "C2.CUSTOMERNUMBER COMMONCUSTOMER, ":"");

    // Each piece ends in ", ", so the last separator is cut. Since CUSTOMER_ID and the
    // always-selected columns are present, the list is never left empty.
    if (neededColumnNames.endsWith(", "))
      neededColumnNames = neededColumnNames.substring(0,
          neededColumnNames.length() - 2);

    return neededColumnNames;
  }

  private String getNeededColumnNames_NotExisting() {
    String neededColumnNames = "0 , "+
                               (NUMBER != -1?
                                "CUSTOMER_LINK.CUSTOMERNUMBER custNumber, ":"")+
                               (CUST_ACTIVE != -1?"null custActive, ":"")+
                               (CUST_DATEINACTIVE != -1?
                                "null custDateInactive, ":"")+
                               (NAME != -1?
                                "CUSTOMER_LINK.NAME custName, ":"")+
                               (SEARCHNAME != -1?
                                " '' searchname, ":"")+
                               (VISITADDRESS_ID != -1?
                                "0, ":"")+
                               (DELIVERYADRESS != -1?
                                "''  a_street , ":"")+
                               (ZIPCODE != -1?
                                " ''  a_zipcode , ":"")+
                               (CITY != -1?
                                "' '  a_city, ":"")+
                               (PHONENO != -1?
                                " '' phoneNo, ":"")+
                               (DEBTOR != -1?
                                "0, ":"")+
                               (DEBTOR != -1?
                                "0 debtor, ":"")+
                               (DATEACTIVE != -1?
                                " null dateActive, ":"")+
                               (DATEINACTIVE != -1?
                                " null dateInactive, ":"")+
                               (MASTERACCOUNT_ID != -1?
                                "0 , ":"")+
                               (MASTERACCOUNT != -1?
                                "0 masteraccountnumber, ":"")+
                               (ACTIVE != -1?
                                "'N' active, ":"")+
                               (COCNUMBER != -1?
                                "'' COC#, " :"")+
                               (DEFAULTBU_ID != -1?
                                "0, ":"")+
                               (DEFAULTBUCODE != -1?
                                " '' buCode, ":"")+
                               (DEFAULTBUDESCRIPTION != -1?
                                "'' buDesc, ":"")+
                               (COMMONCUSTOMER_ID != -1?
                                "0, ":"")+
                               (COMMONCUSTOMER != -1?
                                "0  COMMONCUSTOMER, ":"");
    if (neededColumnNames.endsWith(", "))
      neededColumnNames = neededColumnNames.substring(0,
          neededColumnNames.length() - 2);

    return neededColumnNames;
  }

  @Override
  public String getDBColumnByProperty(String property) {
    // Always returns null.
    return null;
  }

  @Override
  public Object[][] getAdditionalColumnsByRowNumOverride() {
    // Delegates to persistenceDelegateHelper.
    return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
  }

  public int[][] getDuplicateColumnsByRowNumOverride() {
    // Delegates to persistenceDelegateHelper.
    return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
  }
}
