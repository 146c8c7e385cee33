/*
 * Keeps cost centers in the COSTCENTER table and keeps a COSTCENTER_LINK row beside each one, with
 * the same id and copies of the code, description and customer. The constructor gives the parent
 * class PDPOChild the insert, update and delete SQL. The create and store overloads then bind
 * those statements' parameters from a CostCenter and write the link row after the main row. The
 * before-create and before-store hooks save the invoice address first, so its ID is ready to be
 * written. Read methods build CostCenter objects from result sets and can fill in address, contact
 * person and benchmark category details through the three collaborator DAOs. Further queries
 * answer overview, history, web and special-charge questions; most send exceptions to
 * ExceptionHandlerServer.handle instead of throwing them directly.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; the field DAOs below must be set before any method that saves or loads
 * related objects is called.
 */
@Repository
public class PDCostCenter extends PDPOChild<CostCenter> implements IPDCostCenter {

  /**
   * Saves the invoice address before the cost center row is written, and loads its details when a
   * cost center is read.
   */
  private IPDAddress pdAddress;

  /**
   * Used only on reads, to load the contact person's details; the contact person is never saved
   * from this class.
   */
  private IPDContactPerson pdContactPerson;

  /**
   * Used only on reads, to load the benchmark category's details; only its ID is ever written.
   */
  private IPDBenchmarkCategory pdBenchmarkCategory;

  /**
   * Seven placeholders; createLink binds the cost center ID to both COSTCENTER_LINK_ID and
   * COSTCENTER_ID, so the link row shares the cost center's id.
   */
  private static final String CREATELINK = "insert into COSTCENTER_LINK(COSTCENTER_LINK_ID, COSTCENTER_ID, CODE, DESCRIPTION, " +
      "                            CUSTOMER_LINK_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";

  /**
   * Matches on COSTCENTER_ID, not on the link id; storeLink does not check the update count, so a
   * missing link row goes unnoticed.
   */
  private static final String STORELINK = "update COSTCENTER_LINK set CODE = ?, " +
      "    DESCRIPTION = ?, " +
      "    CUSTOMER_LINK_ID = ?, " +
      "    SYSTEMUSER_ID = ?, " +
      "    TIMESTAMP = ? where COSTCENTER_ID = ? ";

  /**
   * Insert, update and delete SQL for the parent class; the insert has 16 placeholders from
   * getParams(16), and the update has 17, the last one being the where-clause id.
   */
  public PDCostCenter() {
    super(
        "insert into COSTCENTER (" +
                "costcenter_id, code, description, customer_id, systemuser_id, timestamp " +
                "	, invoiceaddress_id, contactperson_id, benchmarkcategory_id, budgetRelevant " +
                " , exportedi, requisitionnumber, accountingstring, eannumber, ponumber, specificSpecialCharge" +
                " ) values (" + getParams(16) + ")",
        "update COSTCENTER set " +
                "costcenter_id = ?, code = ?, description = ?, customer_id = ?, systemuser_id = ?, " +
                "	timestamp = ?, invoiceaddress_id = ?, contactperson_id = ?, benchmarkcategory_id = ? " +
                " , budgetRelevant = ? " +
                " , exportedi = ?, requisitionnumber = ?, accountingstring = ?, eannumber = ?, ponumber = ?, specificSpecialCharge = ? where costcenter_id = ? ",
        "delete from COSTCENTER where costcenter_id = ?");

        // Selects the same 16 columns in the same order as the insert, so the column index in load
        // equals the parameter index in create.
        LOAD =
               "select costcenter_id, code, description, customer_id, systemuser_id, timestamp " +
                        "	, invoiceaddress_id, contactperson_id, benchmarkcategory_id, budgetRelevant " +
                        " , exportedi, requisitionnumber, accountingstring, eannumber, ponumber, specificSpecialCharge" +
                        " from COSTCENTER where costcenter_id = ? ";
  }

  /**
   * An invoice address with a positive ID is updated; one with ID zero or below is created.
   * Contact person and benchmark category are not saved here; only their IDs are written later.
   */
  @Override
  protected void actionsBeforeCreate(Transaction trans, CostCenter po) throws ServerArchipelException {
    CostCenter cc = ( CostCenter )po;

	  // A null address saves nothing, and parameter 7 becomes SQL NULL.
	  if (cc.getInvoiceAddress() != null) {
      if (cc.getInvoiceAddress().getID() > 0)
        pdAddress.store(trans, cc.getInvoiceAddress());
      else
        pdAddress.create(trans, cc.getInvoiceAddress());
    }
  }

  /**
   * Store reuses the create hook, so an edited invoice address is saved on both paths.
   */
  @Override
  protected void actionsBeforeStore(Transaction trans, CostCenter po) throws ServerArchipelException {
    this.actionsBeforeCreate(trans, po);
  }

  /**
   * Binds all 17 update parameters. Parameters 1 and 17 are both the cost center ID, so the key
   * column is set to its own value. The object's customer must be set, because both this update
   * and storeLink read its ID.
   */
  @Override
  public void store(Connection conn, PreparedStatement stmt, CostCenter obj, long sysUserID) throws Exception {
    CostCenter cc = (CostCenter)obj;

    stmt.setLong(1, cc.getID());
    stmt.setString(2, cc.getCode());
    stmt.setString(3, cc.getDescription());
    stmt.setLong(4, cc.getCustomer().getID());
    stmt.setLong(5, sysUserID);
    // The timestamp is the server clock at bind time; the object's own timestamp is ignored.
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
    // Each optional reference is written as a NUMERIC NULL when absent and as the referenced
    // object's ID otherwise.
    if(cc.getInvoiceAddress() == null){
      stmt.setNull(7, Types.NUMERIC);
    }else{
      stmt.setLong(7, cc.getInvoiceAddress().getID());
    }
    if(cc.getContactPerson()== null){
      stmt.setNull(8, Types.NUMERIC);
    }else{
      stmt.setLong(8, cc.getContactPerson().getID());
    }
    if(cc.getBenchmarkCategory() == null){
      stmt.setNull(9, Types.NUMERIC);
    }else{
      stmt.setLong(9, cc.getBenchmarkCategory().getID());
    }

    // Booleans are stored as "Y" or "N"; load maps only an exact "Y" back to true.
    stmt.setString(10, cc.isBudgetRelevant()?"Y":"N");

    stmt.setInt( 11, cc.getExportEdi() );
    stmt.setString( 12, cc.getRequisitionNumber() );
    stmt.setString( 13, cc.getAccountingString() );
    stmt.setString( 14, cc.getEanNumber() );
    stmt.setString( 15, cc.getPONumber() );
    stmt.setString( 16, cc.isSpecificSpecialCharge()?"Y":"N" );

    stmt.setLong(17, obj.getID());

    int rows = stmt.executeUpdate();
    // No row matched the ID, for example because the cost center was deleted meanwhile; this is
    // reported as NO_DATA_FOUND.
    if(rows == 0){
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    PreparedStatement stmtLink = null;
    try {
      // Prepared on the same connection as the main update, so the link update goes through the
      // same connection.
      stmtLink = stmt.getConnection().prepareStatement( STORELINK );

      // storeLink closes stmtLink itself; the finally block then closes it again, which JDBC
      // treats as having no effect on a closed statement.
      storeLink( stmtLink, cc, sysUserID );
    }
    finally {
      if (stmtLink != null)
        stmtLink.close();
    }
  }

  /**
   * Same as the overload above, except that the customer column comes from customerID. storeLink
   * still reads cc.getCustomer().getID(), so the object's customer must be set too.
   */
  @Override
  public void store(PreparedStatement stmt, long customerID, CostCenter obj, long sysUserID) throws Exception {
    CostCenter cc = (CostCenter)obj;

    stmt.setLong(1, cc.getID());
    stmt.setString(2, cc.getCode());
    stmt.setString(3, cc.getDescription());
    stmt.setLong(4, customerID);
    stmt.setLong(5, sysUserID);
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
    if(cc.getInvoiceAddress() == null){
      stmt.setNull(7, Types.NUMERIC);
    }else{
      stmt.setLong(7, cc.getInvoiceAddress().getID());
    }
    if(cc.getContactPerson()== null){
      stmt.setNull(8, Types.NUMERIC);
    }else{
      stmt.setLong(8, cc.getContactPerson().getID());
    }
    if(cc.getBenchmarkCategory() == null){
      stmt.setNull(9, Types.NUMERIC);
    }else{
      stmt.setLong(9, cc.getBenchmarkCategory().getID());
    }

    stmt.setString(10, cc.isBudgetRelevant()?"Y":"N");

    stmt.setInt( 11, cc.getExportEdi() );
    stmt.setString( 12, cc.getRequisitionNumber() );
    stmt.setString( 13, cc.getAccountingString() );
    stmt.setString( 14, cc.getEanNumber() );
    stmt.setString( 15, cc.getPONumber() );
    stmt.setString( 16, cc.isSpecificSpecialCharge()?"Y":"N" );

    stmt.setLong(17, obj.getID());

    int rows = stmt.executeUpdate();
    if(rows == 0){
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    PreparedStatement stmtLink = null;
    try {
      stmtLink = stmt.getConnection().prepareStatement( STORELINK );

      storeLink( stmtLink, cc, sysUserID );
    }
    finally {
      if (stmtLink != null)
        stmtLink.close();
    }
  }

  /**
   * Fills an existing object whose ID is already set. Related objects are first created holding
   * only their ID and then filled by their DAO's loadInfo; the customer gets only its ID. A
   * missing row raises NO_DATA_FOUND, which goes to ExceptionHandlerServer.handle.
   */
  @Override
  public void load(Transaction trans, CostCenter obj) throws ServerArchipelException {
    Connection conn = null;
    PreparedStatement stmt = null;
    long sysUserID = 0;
    ResultSet rs = null;

    try {
      conn = trans.getConnection();
      stmt = conn.prepareStatement(LOAD);

      CostCenter cc = obj;

      stmt.setLong(1, cc.getID());

      rs = stmt.executeQuery();
      if(!rs.next()){
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

      cc.setCode(rs.getString(2));
      cc.setDescription(rs.getString(3));
      cc.setCustomer(new Customer(rs.getLong(4)));
      cc.setSystemUserID(rs.getLong(5));
      cc.setTimestamp(rs.getTimestamp(6));

      // getLong returns 0 for NULL, so wasNull is what tells "no address" apart from an ID of 0.
      long invoiceAddressID = rs.getLong(7);
      if(rs.wasNull()){
        cc.setInvoiceAddress(null);
      } else {
        cc.setInvoiceAddress(new Address(invoiceAddressID));

		pdAddress.loadInfo(trans, cc.getInvoiceAddress());
      }

      long contactPersonID = rs.getLong(8);
      if(rs.wasNull()){
        cc.setContactPerson(null);
      } else {
        cc.setContactPerson(new ContactPerson(contactPersonID));

		pdContactPerson.loadInfo(trans, cc.getContactPerson());
      }

      long benchmarkCategoryID = rs.getLong(9);
      if(rs.wasNull()){
        cc.setBenchmarkCategory(null);
      } else {
        cc.setBenchmarkCategory(new BenchmarkCategory(benchmarkCategoryID));

		pdBenchmarkCategory.loadInfo(trans, cc.getBenchmarkCategory());
      }
      // Only the exact value "Y" gives true; "N" or any other value gives false.
      cc.setBudgetRelevant(rs.getString(10).equals("Y"));

      cc.setExportEdi( rs.getInt( 11 ) );
      cc.setRequisitionNumber( rs.getString( 12 ) );
      cc.setAccountingString( rs.getString( 13 ) );
      cc.setEanNumber( rs.getString( 14 ) );
      cc.setPONumber( rs.getString( 15 ) );
      cc.setSpecificSpecialCharge( rs.getString( 16 ).equals( "Y" ) );
    } catch(Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        if(stmt != null){
          stmt.close();
        }
        if(rs != null){
          rs.close();
				}
			} catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Takes the next COSTCENTER ID, binds the 16 insert parameters and inserts the row, then writes
   * the link row. Returns the new ID.
   */
  @Override
  public long create(Connection conn, PreparedStatement stmt, CostCenter obj, long sysUserID) throws Exception {
    CostCenter cc = (CostCenter)obj;
    long id = 0;

    id = getTableNextID(conn, "COSTCENTER");

    stmt.setLong(1, id);
    // The ID is set on the object before the insert runs, so the object already holds the new ID
    // even if the insert fails.
    obj.setID(id);
    stmt.setString(2, cc.getCode());
    stmt.setString(3, cc.getDescription());
    stmt.setLong(4, cc.getCustomer().getID());
    stmt.setLong(5, sysUserID);
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()) );

    if(cc.getInvoiceAddress() == null){
      stmt.setNull(7, Types.NUMERIC);
    }else{
      stmt.setLong(7, cc.getInvoiceAddress().getID());
    }
    if(cc.getContactPerson()== null){
      stmt.setNull(8, Types.NUMERIC);
    }else{
      stmt.setLong(8, cc.getContactPerson().getID());
    }
    if(cc.getBenchmarkCategory() == null){
      stmt.setNull(9, Types.NUMERIC);
    }else{
      stmt.setLong(9, cc.getBenchmarkCategory().getID());
    }

    stmt.setString(10, cc.isBudgetRelevant()?"Y":"N");

    stmt.setInt( 11, cc.getExportEdi() );
    stmt.setString( 12, cc.getRequisitionNumber() );
    stmt.setString( 13, cc.getAccountingString() );
    stmt.setString( 14, cc.getEanNumber() );
    stmt.setString( 15, cc.getPONumber() );
    stmt.setString( 16, cc.isSpecificSpecialCharge()?"Y":"N" );

    stmt.execute();

    // The Connection overload of createLink sends its own exceptions to
    // ExceptionHandlerServer.handle instead of throwing them from here.
    createLink(conn, cc, sysUserID);

    return id;
  }

  /**
   * Variant that takes its connection from the statement and the customer column from customerID;
   * createLink still reads the object's customer for the link row.
   */
  @Override
  public long create(PreparedStatement stmt, long customerID, CostCenter obj, long sysUserID) throws SQLException {
    CostCenter cc = (CostCenter)obj;
    long id = 0;

    try {
      id = getTableNextID( stmt.getConnection(), "COSTCENTER" );
    }
    catch( Exception ex ) {
      // A failure to get the next ID becomes an SQLException that carries only the localized
      // message from the resource bundle.
      throw new SQLException( this.getResourceBundle().getString( "msgFail_to_get_nextID" ) );
    }

    stmt.setLong(1, id);
    obj.setID(id);
    stmt.setString(2, cc.getCode());
    stmt.setString(3, cc.getDescription());
    stmt.setLong(4, customerID);
    stmt.setLong(5, sysUserID);
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()) );

    if(cc.getInvoiceAddress() == null){
      stmt.setNull(7, Types.NUMERIC);
    }else{
      stmt.setLong(7, cc.getInvoiceAddress().getID());
    }
    if(cc.getContactPerson()== null){
      stmt.setNull(8, Types.NUMERIC);
    }else{
      stmt.setLong(8, cc.getContactPerson().getID());
    }
    if(cc.getBenchmarkCategory() == null){
      stmt.setNull(9, Types.NUMERIC);
    }else{
      stmt.setLong(9, cc.getBenchmarkCategory().getID());
    }

    stmt.setString(10, cc.isBudgetRelevant()?"Y":"N");

    stmt.setInt( 11, cc.getExportEdi() );
    stmt.setString( 12, cc.getRequisitionNumber() );
    stmt.setString( 13, cc.getAccountingString() );
    stmt.setString( 14, cc.getEanNumber() );
    stmt.setString( 15, cc.getPONumber() );
    stmt.setString( 16, cc.isSpecificSpecialCharge()?"Y":"N" );

    stmt.execute();

    // Uses the PreparedStatement overload of createLink, so an SQLException from the link insert
    // reaches this method's caller directly.
    PreparedStatement stmtLink = null;
    try {
      stmtLink = stmt.getConnection().prepareStatement( CREATELINK );

      createLink( stmtLink, cc, sysUserID );
    }
    finally {
      if (stmtLink != null)
        stmtLink.close();
    }

    return id;
  }

  // Not supported: always returns null.
  @Override
  public ArrayList getCollection(Transaction trans, SelectionCriteria obj) throws ServerArchipelException {
    return null;
  }

  /**
   * Borrows a transaction for the current session and releases it in finally, whether the query
   * succeeds or fails.
   */
  @Override
  public ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException{
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(this.getSession());
      return getInfoCollection(trans, customerID);
    } finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  /**
   * Loads the full related-object details by default.
   */
  @Override
  public ArrayList<CostCenter> getInfoCollection(Transaction trans, long customerID) throws ServerArchipelException{
    return getInfoCollection(trans, customerID, true);
  }

  /**
   * Lists all cost centers of a customer, ordered by code descending. The returned objects have no
   * customer set. With loadAddInfo false, the related objects carry only their IDs.
   */
  @Override
  public ArrayList<CostCenter> getInfoCollection(Transaction trans, long customerID, boolean loadAddInfo) throws ServerArchipelException{
    Connection con = trans.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList al = null;

    try{
      String sqlStatement = "SELECT COSTCENTER_ID, CODE, DESCRIPTION, " +
              "INVOICEADDRESS_ID, CONTACTPERSON_ID, BENCHMARKCATEGORY_ID," +
              " budgetRelevant, " +
              " EXPORTEDI, REQUISITIONNUMBER, ACCOUNTINGSTRING, EANNUMBER, ponumber, specificSpecialCharge" +
              " FROM COSTCENTER WHERE CUSTOMER_ID = ? " +
              "ORDER BY CODE DESC";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);

      rs = stmt.executeQuery();

      // getFetchSize is only a driver hint and serves here as the initial capacity; a value of 0
      // is allowed.
      al = new ArrayList(rs.getFetchSize());

      while(rs.next()){
        CostCenter cc = new CostCenter(rs.getLong(1));
        cc.setCode(rs.getString(2));
        cc.setDescription(rs.getString(3));

        // Column indexes here are shifted from load, because this select leaves out customer, user
        // and timestamp: 4 to 6 are the references, and 7 to 13 are the flags and texts.
        long invoiceAddressID = rs.getLong(4);
        if(rs.wasNull()){
          cc.setInvoiceAddress(null);
        }else{
          cc.setInvoiceAddress(new Address(invoiceAddressID));

		  if (loadAddInfo) pdAddress.loadInfo(trans, cc.getInvoiceAddress());
        }
        long contactPersonID = rs.getLong(5);
        if(rs.wasNull()){
          cc.setContactPerson(null);
        }else{
          cc.setContactPerson(new ContactPerson(contactPersonID));

		  if (loadAddInfo) pdContactPerson.loadInfo(trans, cc.getContactPerson());
        }
        long benchmarkCategoryID = rs.getLong(6);
        if(rs.wasNull()){
          cc.setBenchmarkCategory(null);
        }else{
          cc.setBenchmarkCategory(new BenchmarkCategory(benchmarkCategoryID));

		  if (loadAddInfo) pdBenchmarkCategory.loadInfo(trans, cc.getBenchmarkCategory());
        }
        cc.setBudgetRelevant(rs.getString(7).equals("Y"));

        cc.setExportEdi( rs.getInt( 8 ) );
        cc.setRequisitionNumber( rs.getString( 9 ) );
        cc.setAccountingString( rs.getString( 10 ) );
        cc.setEanNumber( rs.getString( 11 ) );
        cc.setPONumber( rs.getString( 12 ) );
        cc.setSpecificSpecialCharge( rs.getString( 13 ).equals( "Y" ) );

        al.add(cc);
      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(rs != null){
          rs.close();
        }
        if(stmt != null){
          stmt.close();
        }
      } catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }

    return al;
  }

  /**
   * Same as getInfoCollection with related details loaded.
   */
  public ArrayList loadAll(Transaction trans, long customerID) throws ServerArchipelException {
    return this.getInfoCollection(trans, customerID);
  }

  /**
   * Localized "CostCenter" label followed by the code, for example the label, a space and "4711".
   */
  protected String getErrorMessage(PersistentObject po) {
    CostCenter cc = ( CostCenter )po;

    return getResourceBundle().getString( "CostCenter" ) + " " + cc.getCode();
  }

  /**
   * The parent is the customer, so the object's customer must be set.
   */
  protected long getParentID(PersistentObject po) {
    CostCenter cc = ( CostCenter )po;

    return cc.getCustomer().getID();
  }

  /**
   * Takes the connection and the acting user from the transaction.
   */
  public void storeLink(  Transaction trans, CostCenter cc ) throws ServerArchipelException {
    this.storeLink( trans.getConnection(), cc, trans.getSysUserID() );
  }

  /**
   * Prepares STORELINK and sends any exception to ExceptionHandlerServer.handle instead of
   * throwing it.
   */
  public void storeLink(  Connection con, CostCenter cc, long sysUserID ) throws ServerArchipelException {
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement( STORELINK );

      this.storeLink( stmt, cc, sysUserID );
    }
    catch( Exception e ) {
      ExceptionHandlerServer.handle( e );
    }
    finally {
      try {
        if ( stmt != null )
          stmt.close();
      }
      catch( Exception e ) {
        ExceptionHandlerServer.handle( e );
      }
    }
  }

  /**
   * Binds the six STORELINK parameters, with the cost center ID last in the where clause. The
   * statement is closed on success, so a caller cannot reuse it afterwards.
   */
  public void storeLink(  PreparedStatement stmt, CostCenter cc, long sysUserID ) throws SQLException {
    stmt.setString( 1, cc.getCode() );
    stmt.setString( 2, cc.getDescription() );
    stmt.setLong( 3, cc.getCustomer().getID() );
    stmt.setLong( 4, sysUserID );
    stmt.setTimestamp( 5, new Timestamp( System.currentTimeMillis() ) );
    stmt.setLong( 6, cc.getID() );

    stmt.executeUpdate();

    stmt.close();
  }

  /**
   * Takes the connection and the acting user from the transaction.
   */
  public void createLink(  Transaction trans, CostCenter cc ) throws ServerArchipelException {
    this.createLink( trans.getConnection(), cc, trans.getSysUserID() );
  }

  /**
   * Prepares CREATELINK and sends any exception to ExceptionHandlerServer.handle instead of
   * throwing it.
   */
  public void createLink(  Connection con, CostCenter cc, long sysUserID ) throws ServerArchipelException {
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement( CREATELINK );

      this.createLink( stmt, cc, sysUserID );
    }
    catch( Exception e ) {
      ExceptionHandlerServer.handle( e );
    }
    finally {
      try {
        if ( stmt != null )
          stmt.close();
      }
      catch( Exception e ) {
        ExceptionHandlerServer.handle( e );
      }
    }
  }

  /**
   * The cost center must already have its ID, because parameters 1 and 2 both take it. As with
   * storeLink, the statement is closed on success.
   */
  public void createLink(  PreparedStatement stmt, CostCenter cc, long sysUserID ) throws SQLException {
    stmt.setLong( 1, cc.getID() );
    stmt.setLong( 2, cc.getID() );
    stmt.setString( 3, cc.getCode() );
    stmt.setString( 4, cc.getDescription() );
    stmt.setLong( 5, cc.getCustomer().getID() );
    stmt.setLong( 6, sysUserID );
    stmt.setTimestamp( 7, new Timestamp( System.currentTimeMillis() ) );

    stmt.executeUpdate();

    stmt.close();
  }

  /**
   * Before a cost center is removed, its link rows are detached by setting COSTCENTER_ID to null,
   * and the user and time are stamped, instead of deleting them. After this, STORELINK no longer
   * matches any row for that ID.
   */
  protected void actionsBeforeRemovePO( Transaction trans, long id ) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement = "update COSTCENTER_LINK set COSTCENTER_ID = null, SYSTEMUSER_ID = ? , TIMESTAMP = ? where COSTCENTER_ID = ?";

      stmt = con.prepareStatement( sqlStatement );
      stmt.setLong(1, trans.getSysUserID());
      stmt.setTimestamp(2, new Timestamp( System.currentTimeMillis() ) );
      stmt.setLong( 3, id );

      stmt.executeUpdate();

      stmt.close();
    }
    catch( Exception e ) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if ( stmt != null )
          stmt.close();
      }
      catch( Exception e2 ) {
        ExceptionHandlerServer.handle( e2 );
      }
    }
  }

  /**
   * Builds the overview query for the customer with the given number. custType 2 takes cost
   * centers of all customers sharing its debtor, 3 those sharing its master account, and 1 those
   * of its common customer and of all customers sharing that common customer. Any other value adds
   * no inner query. selectOnly true returns eight columns joined to the default business unit;
   * false wraps the query in an exists test without that join.
   */
  private PreparedStatement prepCostCenterOverviewStmt(Transaction trans, long customerNumber, int custType,
			boolean selectOnly) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		try {
			String sqlStatement = " ";
			// With the exists wrapper, the closing parenthesis is added by the order-by step
			// below.
			if (!selectOnly) sqlStatement += "select 1 from dual where exists ( ";
			if (custType == 2) {
				sqlStatement += "select " + (selectOnly ?
						" cc.code, cc.description, b.code, cc.costcenter_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ") +
						"  from costcenter cc, customer c, customer debt, customer c1 " + (selectOnly ? ", businessunit b " : "") +
						" where c.debtor_id = debt.customer_id " +
						"   and c1.debtor_id = debt.customer_id " +
						"   and c1.customer_id = cc.customer_id " +
						"   and c.customernumber = ? " +
  					(selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
			}
			if (custType == 3) {
				sqlStatement += "select " + (selectOnly ?
						" cc.code, cc.description, b.code, cc.costcenter_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ") +
						"  from costcenter cc, customer c, customer ma, customer c1" + (selectOnly ? ", businessunit b " : "") +
						" where c.masteraccount_id = ma.customer_id " +
						"   and c1.masteraccount_id = ma.customer_id " +
						"   and c1.customer_id = cc.customer_id " +
						"   and c.customernumber = ? " +
  					(selectOnly ? "   and ma.defaultbusinessunit_id = b.businessunit_id " : "");
			}
			if (custType == 1) {
  			// The first branch returns the common customer's own cost centers. It skips them when
  			// that customer is its own common customer, because the second branch already returns
  			// them then: c1 equals coc, since c1.commoncustomer_id equals coc.customer_id. This
  			// avoids duplicates under union all.
  			sqlStatement += " select " + (selectOnly ?
  					" cc.code, cc.description, b.code, cc.costcenter_id, coc.customer_id, b.businessunit_id, coc.customernumber, b.description " : " 1 ") +
  					"  from costcenter cc, customer c, customer coc " + (selectOnly ? ", businessunit b " : "") +
  					" where c.customernumber = ? " +
  					" and c.commoncustomer_id = coc.customer_id " +
  					" and coc.customer_id = cc.customer_id " +
  					" and (nvl(coc.commoncustomer_id, 0) = 0 or coc.commoncustomer_id <> coc.customer_id) " +
  					(selectOnly ? "   and coc.defaultbusinessunit_id = b.businessunit_id " : "") +
  					"union all " +
  					"select " + (selectOnly ?
  	  			" cc.code, cc.description, b.code, cc.costcenter_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ") +
  	  			"  from costcenter cc, customer c, customer coc, customer c1" + (selectOnly ? ", businessunit b " : "") +
  	  			" where c.commoncustomer_id = coc.customer_id " +
  	  			"   and c1.commoncustomer_id = coc.customer_id " +
  	  			"   and c1.customer_id = cc.customer_id " +
  	  			"   and c.customernumber = ? " +
  	  			(selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
  		}
			// Orders by the second and seventh columns, cost center description and customer
			// number.
			sqlStatement += (selectOnly ? " order by 2, 7  " : " ) ");
			stmt = con.prepareStatement(sqlStatement);
			// Binds one customer number for types 2 and 3, and two for type 1, one for each union
			// branch.
			int index = 1;
			if (custType == 2) {
				stmt.setLong(index++, customerNumber);
			}
			if (custType == 3) {
				stmt.setLong(index++, customerNumber);
			}
      if (custType == 1) {
        stmt.setLong(index++, customerNumber);
        stmt.setLong(index++, customerNumber);
      }

			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/**
	 * Returns null rather than an empty list when nothing matches, because the list is created
	 * only for the first row. Each row becomes a CostCenter whose customer holds its ID, its
	 * number and a default business unit with ID, code and description.
	 */
	@Override
	public ArrayList getCostCenterOverview(Transaction trans, long customerNumber, int custType)
  throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList overview = null;
		try {
		  stmt = prepCostCenterOverviewStmt(trans, customerNumber, custType, true);
			if (stmt == null) return null;

			rs = stmt.executeQuery();

			while (rs.next()) {
				CostCenter cc = new CostCenter(rs.getLong(4));
				cc.setCode(rs.getString(1));
				cc.setDescription(rs.getString(2));
				cc.setCustomer(new Customer(rs.getLong(5)));
				cc.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(6)));
				cc.getCustomer().getDefaultBU().setCode(rs.getString(3));
				cc.getCustomer().getDefaultBU().setDescription(rs.getString(8));
				cc.getCustomer().setNumber(rs.getLong(7));

				if (overview == null) overview = new ArrayList();
				overview.add(cc);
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
		return overview;
	}

	/**
	 * True as soon as the exists query returns a row; false when the statement could not be built
	 * or an error was handled.
	 */
	@Override
	public boolean existsCostCenterOverview(Transaction trans, long customerNumber, int custType)
  throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean exists = false;
		try {
		  stmt = prepCostCenterOverviewStmt(trans, customerNumber, custType, false);
			if (stmt == null) return false;

			rs = stmt.executeQuery();

			if (rs.next()) exists = true;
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
		return exists;
	}

  /**
   * Returns either an empty list or a list holding a cost center code at index 0 and its
   * description at index 1. The distribution point link is tried first; then the customer's own
   * cost center is used, for the customer given or for the one found through the link.
   */
  @Override
  public ArrayList getHistoryCostCenter(Transaction trans, long distPointLinkID, long customerLinkID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Room for the two elements, code and description.
    ArrayList result = new ArrayList(2);
    long customerID = -1;

    String sqlStatement = "";
    try {

      customerID = customerLinkID;

      // Ermittlung Customer für die vom User ausgewählte Lieferadresse
      if (distPointLinkID > 0) {
        sqlStatement = "SELECT CC.CODE, CC.DESCRIPTION, CUST.CUSTOMER_ID " +
            "FROM DISTRIBUTIONPOINT_LINK DPL " + "LEFT OUTER JOIN "
            + "(DISTRIBUTIONPOINT DP " + "JOIN COSTCENTER CC ON DP.COSTCENTER_ID = CC.COSTCENTER_ID )"
            + "ON DPL.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " + "LEFT OUTER JOIN "
            + "(DEPARTMENT_LINK DEPL " + "JOIN CUSTOMER_LINK CUST ON DEPL.CUSTOMER_LINK_ID = CUST.CUSTOMER_LINK_ID )"
            +"ON DPL.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_ID " + "WHERE DPL.DISTRIBUTIONPOINT_LINK_ID = ? ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, distPointLinkID);
        rs = stmt.executeQuery();
        // A NULL code means the outer join found no cost center for the distribution point. In
        // that case, a customer found through the department link replaces customerLinkID for the
        // fallback query.
        if (rs.next()) {
          String ccCode = rs.getString(1);
          if (rs.wasNull()) {
            long custID = rs.getLong(3);
            if (!rs.wasNull()) {
              customerID = custID;
            }
          } else {
            result.add(0, ccCode);
            result.add(1, rs.getString(2));
          }
        }
        // Closed before the variables are reused by the fallback query.
        rs.close();
        stmt.close();
      }
      // KSt Adresse für den ermittelten Customer
      if (result.isEmpty()) {
        // The subquery repeats the customer filter, so this picks a cost center of customerID.
        // With no ORDER BY, which row comes first when there are several is not defined.
        sqlStatement = "SELECT CC.CODE, CC.DESCRIPTION " +
            "FROM COSTCENTER CC " +
            "WHERE CC.CUSTOMER_ID = ? " +
            "AND CC.COSTCENTER_ID =  " +
            "(SELECT CC1.COSTCENTER_ID " +
            "FROM COSTCENTER CC1 " +
            "WHERE CC1.COSTCENTER_ID = CC.COSTCENTER_ID " +
            "AND CC1.CUSTOMER_ID = ?) ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, customerID);
        stmt.setLong(2, customerID);
        rs = stmt.executeQuery();
        if (rs.next()) {
          result.add(0, rs.getString(1));
          result.add(1, rs.getString(2));
        }
      }

    } catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(stmt != null){
          stmt.close();
        }
        if(rs != null){
          rs.close();
        }
      } catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return result;
  }

  /**
   * Sets the invoice address of every cost center of the customer; the COSTCENTER_LINK rows are
   * left unchanged.
   */
  @Override
  public void updateCostCenterInvoiceAddressForCustomer(Transaction trans, long invoiceAddressID, long customerID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement = "update costcenter cc " + " set cc.invoiceaddress_id = ? " + " where cc.customer_id = ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, invoiceAddressID);
      stmt.setLong(2, customerID);

      stmt.executeUpdate();
      stmt.close();
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if(stmt != null) {
          stmt.close();
        }
      }
      catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Distinct cost centers of the customer that have at least one active distribution point in an
   * active department. If the web user has department assignments for this customer, only those
   * departments count; if none exist, all departments count. Parameters 2 and 3, and 4 and 5, are
   * each the customer and web user pair for the two subqueries.
   */
  @Override
  public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(Transaction trans, long customerID, long webUserID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<CostCenter> al = null;
    try {
      String sqlStatement = "select distinct cc.costcenter_id,cc.code,cc.description\n" +
          "from costcenter cc, distributionpoint dp, department dpt \n" +
          "where cc.customer_id = ? \n" +
          " and dp.costcenter_id = cc.costcenter_id\n" +
          "and dpt.department_id = dp.department_id\n" +
          "and dpt.active = 'Y'\n" +
          "and dp.active='Y'\n" +
          "and ((dp.department_id in (select wd.department_id\n" +
          "                             from webusercustomer wc, webuserdepartment wd\n" +
          "                            where wd.webusercustomer_id = wc.webusercustomer_id\n" +
          "                              and wc.customer_id = ?\n" +
          "                              and wc.webuser_id = ?))\n" +
          " or  (not exists (select 1\n" +
          "                    from webusercustomer wc, webuserdepartment wd\n" +
          "                   where wd.webusercustomer_id = wc.webusercustomer_id\n" +
          "                     and wc.customer_id = ?\n" +
          "                     and wc.webuser_id = ?)))";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, customerID);
      stmt.setLong(3, webUserID);
      stmt.setLong(4, customerID);
      stmt.setLong(5, webUserID);

      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        CostCenter cc = new CostCenter(rs.getLong(1));
        cc.setCode(rs.getString(2));
        cc.setDescription(rs.getString(3));
        al.add(cc);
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
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return al;
  }

  /**
   * True if any cost center uses the given invoice address.
   */
  @Override
  public boolean existsCostCenterWithAddress(Transaction trans, long invoiceAddressID) throws ServerArchipelException {
    Connection con = trans.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean exists = false;

    try {
      String sqlStatement = "select cc.costcenter_id from costcenter cc " + " where cc.invoiceaddress_id = ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, invoiceAddressID);

      rs = stmt.executeQuery();

      if(rs.next()) {
        exists = true;
      }
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if(rs != null) {
          rs.close();
        }
        if(stmt != null) {
          stmt.close();
        }
      }
      catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }

    return exists;
  }

  /**
   * Selects the first cost center for which valid StandardDeliveryLine entries exist for a plpc object.
   */
  @Override
  public CostCenter getFirstCostCenterForPLPC(Transaction trans, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    CostCenter cc = null;
    try {
      // Matches product, size definition and finishing method on the customer's distribution
      // points that have a standard delivery line active today, with both date bounds inclusive.
      // Rows are ordered by department number and then distribution point number, and the first
      // row wins.
      String sqlStatement =
          "select DIP.COSTCENTER_ID from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
              + " where PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
              + "and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
              + "and DEP.CUSTOMER_ID = ? "
              + "and PLPDP.PRODUCT_ID = ? "
              + "and PLPDP.SIZEDEFINITION_ID = ? "
              + "and PLPDP.FINISHINGMETHOD_ID = ? "
              + "and exists (select 1 from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID  "
              + 					"AND SDL.DATEACTIVE <= ? AND  SDL.DATEINACTIVE >= ? ) "
              + "ORDER BY DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpc.getCustomerID());
      stmt.setLong(2, plpc.getProduct().getID());
      stmt.setLong(3, plpc.getSizeDefinition().getID());
      stmt.setLong(4, plpc.getFinishingMethod().getID());
      // Both bounds take the current date, so today itself satisfies DATEACTIVE <= today <=
      // DATEINACTIVE.
      stmt.setDate(5, new Date(System.currentTimeMillis()));
      stmt.setDate(6, new Date(System.currentTimeMillis()));

      rs = stmt.executeQuery();

      if(rs.next()) {
        // Only the ID is set; null is returned when no row matches.
        cc = new CostCenter(rs.getLong(1));
      }
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if(rs != null) {
          rs.close();
        }
        if(stmt != null) {
          stmt.close();
        }
      }
      catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }

    return cc;
  }

  /**
   * Points every cost center that uses contactPersonID to replaceContactPersonID instead. Only
   * SQLException is caught here.
   */
  @Override
  public void updateCostCenterForReplacedPerson(Transaction trans, long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {
    Connection con = trans.getConnection();
	  PreparedStatement stmt = null;
	  String sqlStatement = null;
	  try {
		  sqlStatement = "update costcenter c\n" +
						 "   set c.contactperson_id = ?\n" +
						 " where c.contactperson_id = ?";
		  stmt = con.prepareStatement(sqlStatement);
		  stmt.setLong(1, replaceContactPersonID);
		  stmt.setLong(2, contactPersonID);
		  stmt.executeUpdate();
	  }
	  catch(SQLException e) {
		  ExceptionHandlerServer.handle(e);
	  }
	  finally {
		  try {
			  if(stmt != null) {
				  stmt.close();
			  }
		  }
		  catch (Exception e) {
			  ExceptionHandlerServer.handle(e);
		  }
	  }
  }

  /**
   * True if at least one of the customer's cost centers has specificSpecialCharge set to 'Y'.
   */
  @Override
  public boolean customerHasCostCenterSpecificSpecialCharge(Transaction trans, long customerID) throws ServerArchipelException {
    Connection con = trans.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean exists = false;

    try {
      String sqlStatement = "select 1 from costcenter cc where cc.customer_id = ? and cc.specificspecialcharge = 'Y'";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);

      rs = stmt.executeQuery();

      if(rs.next()) {
        exists = true;
      }
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if(rs != null) {
          rs.close();
        }
        if(stmt != null) {
          stmt.close();
        }
      }
      catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }

    return exists;
  }

  /**
   * Returns the cost center with the highest code among the customer's cost centers with
   * specificSpecialCharge 'N', with ID, code and description set, or null if there is none.
   */
  public CostCenter getNoSpecificSpecialChargeCostCenter(Transaction trans, long customerID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    CostCenter cc = null;

    try {
      String sqlStatement = "SELECT CC.COSTCENTER_ID, CC.CODE, CC.DESCRIPTION\n" +
                          "  FROM COSTCENTER CC\n" +
                          " WHERE CUSTOMER_ID = ? \n" +
                          "   AND CC.SPECIFICSPECIALCHARGE = 'N'\n" +
                          " ORDER BY CODE DESC";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();

      // nur den ersten Datensatz holen
      boolean firstRecord = false;
      // Only the first row is used; with the descending order, the codes "200" and "100" give
      // "200".
      while ( rs.next() && !firstRecord ) {
        cc = new CostCenter(rs.getLong(1));
        cc.setCode(rs.getString(2));
        cc.setDescription(rs.getString(3));
        firstRecord = true;
      }
    } catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(rs != null) {
          rs.close();
        }
        if(stmt != null) {
          stmt.close();
        }
      } catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return cc;
  }

}
