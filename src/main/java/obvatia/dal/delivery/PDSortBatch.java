/*
 * Reads and writes SORTBATCH rows over JDBC for the delivery layer, and runs the scan-driven
 * status and count updates on them. The constructor stores SQL texts in inherited fields.
 * loadInfo, create and store then bind and read by column position, so each SQL builder must stay
 * in step with the method that uses it. getCollection builds the list view from a wider select and
 * runs extra per-row lookups for the day and the customer label. Every method that takes a
 * Transaction uses its connection and passes exceptions to ExceptionHandlerServer; loadInfo and
 * createOrStore let exceptions propagate instead.
 */
package obvatia.dal.delivery;

import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDay;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * PDSortBatch class implements the data store access for sortbatch
 * 
 */
@Repository
public final class PDSortBatch extends PersistenceDelegate<SortBatch> implements IPDSortBatch {


  /**
   * Day delegate that getCollection uses to fill in each batch's Day after creating it from
   * DAY_ID; loadInfo does not use it.
   */
  private IPDDay pdDay;
  
  /**
   * Assigns the inherited SQL fields once per instance. The lock query's database dialect is
   * therefore fixed when the delegate is constructed.
   */
  public PDSortBatch() {
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**
   * Builds the list query from getSQLSelectAll, adds an optional customer filter and the generic
   * criteria, then maps each row into a SortBatch. The reads below follow the 21 select columns in
   * order, so adding a column means changing both places.
   */
  @Override
  public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
     Connection con = trans.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     ArrayList al = null;
     try {
       String sqlStatement = getSQLSelectAll();
       
       // selection on customer is done through the sortbatch contents
       SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMER");
       // CUSTOMER is not a SORTBATCH column, so it is turned into an EXISTS subquery on the
       // contents table instead of going through the generic where builder.
       if (co != null) {
         long customerID = ((Long) co.value).longValue();
         // The customer id is a long, so it is written into the SQL text as a numeric literal
         // rather than bound; it correlates through the S alias of the outer select.
         sqlStatement = sqlStatement.concat(" AND EXISTS (SELECT 1\n"
                 +"          FROM SORTBATCHCONTENTS SC\n"
                 +"         WHERE SC.CUSTOMER_ID = " + customerID + "\n"
                 +"           AND SC.SORTBATCH_ID = S.SORTBATCH_ID)\n");
         // Removes the condition from the caller's criteria object, so the same object no longer
         // carries CUSTOMER after this call, and getSQLWhere does not see it;
         // getDBColumnByProperty has no CUSTOMER entry.
         sc.removeCondition(co);
       }
       
       String sqlWhere = getSQLWhere(sc);
       if (sqlWhere != null) {
           // The base select ends in "where 0=0", so the generic clause can always be added with a
           // leading AND.
           sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
       }
       // Batches come back by date, then number, with the id as a final tie-breaker so the order
       // is stable.
       sqlStatement += " ORDER BY S.BATCHDATE, S.BATCHNUMBER, S.SORTBATCH_ID ";
       stmt = con.prepareStatement(sqlStatement);
       // Binding happens only when a where clause was produced; the customer id needs no binding
       // because it is already in the text.
       if (sqlWhere != null) {
         doBindVariables(stmt, sc);
       }
       rs = stmt.executeQuery();
       // The fetch size is only a driver hint and may be 0; it sets the initial capacity, not the
       // result length.
       al = new ArrayList(rs.getFetchSize());
       while (rs.next()) {
         long sortBatchID =rs.getLong(1);
         // Column 1 was read into sortBatchID above, so reading resumes at column 2.
         int index = 1;
         index++;
         SortBatch sortbatch = new SortBatch(sortBatchID);
         sortbatch.setStatus(rs.getInt(index++));
         sortbatch.setBatchDate(rs.getDate(index++));
         long plantID = rs.getLong(index++);
         // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing plant from
         // id 0.
         if (rs.wasNull())
           sortbatch.setPlant(null);
         else {
           sortbatch.setPlant(new Plant(plantID));
         }
         long dayID = rs.getLong(index++);
         if (rs.wasNull())
           sortbatch.setDay(null);
         else {
           Day day = new Day(dayID);
           // Runs one extra day lookup per row on the same transaction, so a list of N batches
           // with days costs N further queries.
           pdDay.loadInfo(trans, day);
           sortbatch.setDay(day);
         }
         sortbatch.setBatchNumber(rs.getLong(index++));
         sortbatch.setDescription(rs.getString(index++));
         // The flags are stored as "Y"/"N"; any other value, including lowercase, reads as false.
         sortbatch.setSharedBufferRail(rs.getString(index++).equals("Y"));
         sortbatch.setByPasssorting(rs.getString(index++).equals("Y"));
         sortbatch.setNumberOfGarmentsTotal(rs.getLong(index++));
         sortbatch.setNumberOfGarmentsNoInscan(rs.getLong(index++));
         sortbatch.setNumberOfGarmentsInscan(rs.getLong(index++));
         // The same wasNull pattern is used for the three optional timestamps.
         java.sql.Timestamp time = rs.getTimestamp(index++);
         if (rs.wasNull())
           sortbatch.setExportTime(null);
         else {
           sortbatch.setExportTime(time);
         }
         time = rs.getTimestamp(index++);
         if (rs.wasNull())
           sortbatch.setClosingTime(null);
         else {
           sortbatch.setClosingTime(time);
         }
         time = rs.getTimestamp(index++);
         if (rs.wasNull())
           sortbatch.setOutscanTime(null);
         else {
           sortbatch.setOutscanTime(time);
         }
         sortbatch.setSystemUserID(rs.getLong(index++));
         sortbatch.setTimestamp(rs.getTimestamp(index++));
         // Column 18 is the subquery maximum of lastscantime over this batch's contents, and it is
         // null when there are no contents.
         sortbatch.setMaxLastScanDateTime(rs.getTimestamp(index++));

         // Runs a separate query per row to get the customer label; it reads no column, so index
         // still points at column 19.
         sortbatch.setMultipleCustomer(getCustomerSelection(trans,sortBatchID));
         
         // Column 19 is COLOR; column 20 is the optional definition id, left unset on the batch
         // when NULL.
         sortbatch.setColor(rs.getString(index++));
         long idSortBatchDef = rs.getLong(index++);
         if (!rs.wasNull()) {  //only if there is info
           sortbatch.setSortBatchDefinition(new SortBatchDefinition(idSortBatchDef));
         }

         // The garment count is inscan plus no-inscan. For example, inscan 30 and no-inscan 10
         // give 40.
         long numbergarments = sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsNoInscan();
         sortbatch.setNumberOfGarments(numbergarments);
         // The denominator is inscan plus total. With the numbers above and total 60, this is
         // 4000/90. Long division gives 44 before widening to double. A zero denominator yields
         // 0.0 instead of dividing.
         if ( (sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsTotal()) != 0) {
           sortbatch.setPercentage((numbergarments*100)/(sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsTotal()));
         }
         else {
             sortbatch.setPercentage(0.0D);
         }
         // Column 21 is the distinct wearer count from the contents subquery.
         sortbatch.setNoOfDistinctWearers(rs.getInt(index++));

         al.add(sortbatch);
       }
     }
     catch (Exception e) {
       // If the handler returns instead of throwing, the method returns the rows collected so far,
       // or null when the failure came before the list was created.
       ExceptionHandlerServer.handle(e);
     }
     finally {
       try {
         if (rs != null)
           rs.close();
         if (stmt != null)
           stmt.close();
       }
       catch (Exception e) {
         ExceptionHandlerServer.handle(e);
       }
     }
     return al;
  }
  /**
   * Get the customer number of the customers in this sortbatch,
   * or a 'multiple' marker when there is more than one customer.
   * @param trans
   * @param batchID
   * @return String
   */
  public String getCustomerSelection(Transaction trans, long batchID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    // The marker text comes from the resource bundle key "Multiple" wrapped in angle brackets.
    String multiple = "<" + getResourceBundle().getString("Multiple") + ">";
    String custname = "";
    try {

      String sqlStatement =
          "SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER FROM CUSTOMER C WHERE EXISTS " +
          "(SELECT 1 FROM SORTBATCHCONTENTS S WHERE S.CUSTOMER_ID = C.CUSTOMER_ID AND S.SORTBATCH_ID = ?) ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, batchID);
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      // No rows leaves the empty string. One row returns that customer number. A second row
      // returns the marker at once; the finally block still closes the statement on that early
      // return.
      while (rs.next()) {
        rs.getLong(1);
        if (!custname.equals("")) {
          return multiple;
        }
        else {
          custname = rs.getString(2);
        }
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return custname;
  }

/**
 * Fills an existing SortBatch from a statement prepared from getSQLSelectOneRecord. It binds the
 * batch id as parameter 1 and reads columns 2 to 19 in select order.
 */
@Override
public void loadInfo(Connection conn, PreparedStatement stmt, SortBatch po) throws Exception {
  int index = 1;
  ResultSet rs = null;
  try {
    SortBatch sortbatch = po;
    stmt.setLong(index, sortbatch.getID());
    rs = stmt.executeQuery();
    // A missing row is reported as an SQLException carrying the handler's no-data code, which
    // callers can tell apart from other SQL errors.
    if (rs.next() == false)
      throw new SQLException("", "",ExceptionHandlerServer.NO_DATA_FOUND);
    else {
      // Column 1 is the id, which the object already holds, so reading starts at 2.
      index = 2;
      sortbatch.setStatus(rs.getInt(index++));
      sortbatch.setBatchDate(rs.getDate(index++));
      long plantID = rs.getLong(index++);
      if (rs.wasNull())
        sortbatch.setPlant(null);
      else {
        sortbatch.setPlant(new Plant(plantID));
      }
      long dayID = rs.getLong(index++);
      if (rs.wasNull())
        sortbatch.setDay(null);
      else {
        // Only the day id is set here; unlike getCollection, the Day's own fields are not loaded.
        Day day = new Day(dayID);
        sortbatch.setDay(day);
      }
      sortbatch.setBatchNumber(rs.getLong(index++));
      sortbatch.setDescription(rs.getString(index++));
      sortbatch.setSharedBufferRail(rs.getString(index++).equals("Y"));
      sortbatch.setByPasssorting(rs.getString(index++).equals("Y"));
      sortbatch.setNumberOfGarmentsTotal(rs.getLong(index++));
      sortbatch.setNumberOfGarmentsNoInscan(rs.getLong(index++));
      sortbatch.setNumberOfGarmentsInscan(rs.getLong(index++));
      // getTimestamp already returns null for SQL NULL, so no wasNull check is needed for these.
      sortbatch.setExportTime(rs.getTimestamp(index++));
      sortbatch.setClosingTime(rs.getTimestamp(index++));
      sortbatch.setOutscanTime(rs.getTimestamp(index++));
      sortbatch.setSystemUserID(rs.getLong(index++));
      sortbatch.setTimestamp(rs.getTimestamp(index++));
      sortbatch.setColor(rs.getString(index++));
      long idSortBatchDef = rs.getLong(index++);
      if (!rs.wasNull()) {  //only if there is info
        sortbatch.setSortBatchDefinition(new SortBatchDefinition(idSortBatchDef));
      }

    }
  }
  finally {
    // Only the result set is closed; the statement was passed in and stays with the caller.
    if (rs != null)
      rs.close();
  }
}

/**
 * Binds all SortBatch fields in one fixed order shared by insert and update. For create, the new
 * id goes first (19 parameters). For store, the 18 columns come first and the id fills parameter
 * 19 in the where clause.
 */
public long createOrStore(Connection conn, PreparedStatement stmt, SortBatch po, long sysUserID, boolean createOperation)
      throws Exception {
    long id = 0;
    int index = 1;
    SortBatch sortbatch = po;
    if (createOperation) {
      try {
        // get an id for the table
        id = getTableNextID(conn, "SORTBATCH");
      }
      catch (Exception ex) {
        // Any failure to get the next id is replaced by an SQLException with a localized message,
        // so the original cause is not carried on.
        throw new SQLException(
            getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // The id is stored on the object before execution, so the caller's SortBatch already holds
      // it when this method returns.
      sortbatch.setID(id);
      stmt.setLong(index, sortbatch.getID());
      index++;
    }
    stmt.setInt(index, sortbatch.getStatus()); index++;
    stmt.setDate(index, sortbatch.getBatchDate()); index++;
    // The trailing index++ is outside the if/else, so the position advances whether NULL or a
    // value was bound.
    if (sortbatch.getPlant() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, sortbatch.getPlant().getID()); index++;
    if (sortbatch.getDay() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, sortbatch.getDay().getID()); index++;
    stmt.setLong(index, sortbatch.getBatchNumber()); index++;
    stmt.setString(index, sortbatch.getDescription()); index++;
    stmt.setString(index, (sortbatch.isSharedBufferRail() ? "Y" : "N")); index++;
    stmt.setString(index, (sortbatch.isByPasssorting() ? "Y" : "N")); index++;
    stmt.setLong(index, sortbatch.getNumberOfGarmentsTotal()); index++;
    stmt.setLong(index, sortbatch.getNumberOfGarmentsNoInscan()); index++;
    stmt.setLong(index, sortbatch.getNumberOfGarmentsInscan()); index++;
    // A null time is bound with Types.DATE, while a set time is bound as a timestamp.
    if (sortbatch.getExportTime() == null)
      stmt.setNull(index, Types.DATE);
    else
      stmt.setTimestamp(index, sortbatch.getExportTime()); index++;
    if (sortbatch.getClosingTime() == null)
      stmt.setNull(index, Types.DATE);
    else
      stmt.setTimestamp(index, sortbatch.getClosingTime()); index++;
    if (sortbatch.getOutscanTime() == null)
        stmt.setNull(index, Types.DATE);
    else
        stmt.setTimestamp(index, sortbatch.getOutscanTime()); index++;
    // The audit user comes from the sysUserID parameter, not from the object.
    stmt.setLong(index, sysUserID);index++;
    // TIMESTAMP is always set to the current time here, whatever value the object holds.
    stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis())); index++;
    stmt.setString(index, sortbatch.getColor()); index++;
    if (sortbatch.getSortBatchDefinition() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, sortbatch.getSortBatchDefinition().getID()); index++;

    // Only for update: the id goes into the where placeholder after the 18 set columns.
    if (!createOperation)
      stmt.setLong(index, po.getID());
    /*
     * Check how many rows were affected by the above update/insert statement.
     * An update that affects no rows means the record was not found.
     */
    int rows = stmt.executeUpdate();
    // An update that matches no row raises the same no-data code as loadInfo.
    if (!createOperation && rows == 0)
      throw new SQLException("", "",ExceptionHandlerServer.NO_DATA_FOUND);
    // Returns the new id for create and 0 for store.
    return id;
  }

  /**
   * Delegates to createOrStore in insert mode and returns the generated id.
   */
  @Override
  public long create(Connection conn, PreparedStatement stmt, SortBatch po, long sysUserID) throws Exception {
    return createOrStore(conn, stmt, po, sysUserID, true);
  }

  /**
   * Delegates to createOrStore in update mode; the returned 0 is dropped.
   */
  @Override
  public void store(Connection conn, PreparedStatement stmt, SortBatch po, long sysUserID) throws Exception  {
    createOrStore(conn, stmt, po, sysUserID, false);
  }

  /**
   * Select for getCollection, using table alias S. It adds two correlated subqueries: column 18,
   * the latest scan time, and column 21, the distinct wearer count.
   */
  private static String getSQLSelectAll() {
    return
    "select S.SORTBATCH_ID, " +
    "S.STATUS, " +               //2
    "S.BATCHDATE, " +
    "S.PLANT_ID, " +
    "S.DAY_ID, " +
    "S.BATCHNUMBER, " +          //6
    "S.DESCRIPTION, " +
    "S.SHAREBUFFERRAIL, " +
    "S.BYPASSSORTING, " +                //9
    "S.NUMBEROFGARMENTSTOTAL, " +
    "S.NUMBEROFGARMENTSNOINSCAN, " +
    "S.NUMBEROFGARMENTSINSCAN, " +
    "S.EXPORTTIME, " +               //13
    "S.CLOSINGTIME, " +
    "S.OUTSCANTIME, " +
    "S.SYSTEMUSER_ID, " +
    "S.TIMESTAMP, " +
    " (select max(c.lastscantime) from sortbatchcontents c where c .sortbatch_id = s.sortbatch_id ) , " +   //18
    "COLOR, " +
    "SORTBATCHDEFINITION_ID, " +   //20
    "(select count(distinct sbc.wearer_id) from sortbatchcontents sbc where sbc.sortbatch_id = s.sortbatch_id) " +  //21
    "from SORTBATCH " +
    " S where 0=0 ";
  }

  /**
   * Single-row select for loadInfo. It has 19 columns with no subqueries, so it gives no last scan
   * time or wearer count.
   */
  private static String getSQLSelectOneRecord() {
    return
    "select SORTBATCH_ID, " +
    "STATUS, " +                                          //2
    "BATCHDATE, " +
    "PLANT_ID, " +
    "DAY_ID, " +                         //5
    "BATCHNUMBER, " +
    "DESCRIPTION, " +
    "SHAREBUFFERRAIL, " +
    "BYPASSSORTING, " +                           //9
    "NUMBEROFGARMENTSTOTAL, " +
    "NUMBEROFGARMENTSNOINSCAN, " +
    "NUMBEROFGARMENTSINSCAN, " +
    "EXPORTTIME, " +
    "CLOSINGTIME, " +
    "OUTSCANTIME, " +
    "SYSTEMUSER_ID, " +                       //16
    "TIMESTAMP, " +
    "COLOR, " +
    "SORTBATCHDEFINITION_ID   " +   //19
    "from SORTBATCH where SORTBATCH_ID = ?";
    }

  /**
   * The 19 listed columns must match the 19 values bound by createOrStore in create mode, starting
   * with the id.
   */
  private static String getSQLInsert() {
    return
    "insert into SORTBATCH (SORTBATCH_ID, " +
    "STATUS, " +
    "BATCHDATE, " +
    "PLANT_ID, " +
    "DAY_ID, " +    //5
    "BATCHNUMBER, " +
        "DESCRIPTION, " +
    "SHAREBUFFERRAIL, " +
    "BYPASSSORTING, " +                    //9
    "NUMBEROFGARMENTSTOTAL, " +
    "NUMBEROFGARMENTSNOINSCAN, " +
    "NUMBEROFGARMENTSINSCAN, " +
    "EXPORTTIME, " +
    "CLOSINGTIME, " +   //14
    "OUTSCANTIME, " +
    "SYSTEMUSER_ID, " +
        "TIMESTAMP, " +
    "COLOR, " +
        "SORTBATCHDEFINITION_ID  " +  //19
    " ) values ( " + getParams(19) + " )";
    }

  /**
   * The 18 set columns and then the where id must match createOrStore's binding order in store
   * mode.
   */
  private static String getSQLUpdate() {
    return
    "update SORTBATCH set " +
    "STATUS = ?, " +
    "BATCHDATE = ?, " +
    "PLANT_ID = ?, " +
    "DAY_ID = ?, " +
    "BATCHNUMBER = ?, " +
    "DESCRIPTION = ?, " +
    "SHAREBUFFERRAIL = ?, " +
    "BYPASSSORTING = ?, " +
    "NUMBEROFGARMENTSTOTAL = ?, " +
    "NUMBEROFGARMENTSNOINSCAN = ?, " +
    "NUMBEROFGARMENTSINSCAN = ?, " +
    "EXPORTTIME = ?, " +
    "CLOSINGTIME = ?, " +
    "OUTSCANTIME = ?, " +
    "SYSTEMUSER_ID = ?, " +
    "TIMESTAMP = ? " +
    ", color = ?" +
    ", sortBatchDefinition_id = ? " +
        " where SORTBATCH_ID = ? " ;
    }

  private static String getSQLDelete() {
    return "delete from SORTBATCH where SORTBATCH_ID = ? ";
    }

  /**
   * Selects the audit columns with a row lock. Oracle uses FOR UPDATE; otherwise it uses the SQL
   * Server table hints updlock, holdlock and rowlock, which keep the update lock until the
   * transaction ends.
   */
  private static String getLockAndGetUpdateInfo() {
    if (isOracleServer()) {
    return "select SYSTEMUSER_ID, TIMESTAMP from SORTBATCH where SORTBATCH_ID = ? for update ";
    }
    return "select SYSTEMUSER_ID, TIMESTAMP from SORTBATCH with (updlock,holdlock,rowlock) where SORTBATCH_ID = ? ";
    }

  /**
   * Maps criteria property names to columns qualified with the S alias of getSQLSelectAll, so the
   * results fit only that query.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    if (property.equals("PLANT")) {
      return "S.PLANT_ID";
    }
    else if (property.equals("DAY")) {
      return "S.DAY_ID";
    }
    else if (property.equals("BATCHNUMBER")) {
      return "S.BATCHNUMBER";
    }
    else if (property.equals("DESCRIPTION")) {
      return "S.DESCRIPTION";
    }
    else if (property.equals("SHAREDBUFFERRAIL")) {
      return "S.SHAREBUFFERRAIL";
    }
    else if (property.equals("BYPASSSORTING")) {
      return "S.BYPASSSORTING";
    }
    else if (property.equals("STATUS")) {
      return "S.STATUS";
    }
    else if (property.equals("BATCHDATE")) {
      return "S.BATCHDATE";
    }
    else {
      // Any name not listed, including CUSTOMER, throws IllegalArgumentException.
      throw new IllegalArgumentException("Wrong property : " + property + " in PDSortBatch");
    }
  }



  /**
   * Select the open sortbatch for inscan for the given sortbatch definition and date.
   * @param trans
   * @param sortBatchDefinitionID
   * @param date
   * @return SortBatch, or null when none is found
   */
  @Override
  public SortBatch getSortBatchForInscan(Transaction trans, long sortBatchDefinitionID, Date date)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      // Matches batches to the definition on plant, day and batch number, with status 0. A null
      // date uses nvl with a fixed sentinel date, so it matches batches whose date is NULL or
      // equals that sentinel.
      sqlStatement = "select b.sortbatch_id from sortbatchdefinition a ,sortbatch b " +
          "where a.sortbatchdefinition_id = ? " +
          "and a.plant_id = b.plant_id and a.day_id = b.day_id and a.batchnumber = b.batchnumber  and b.status = 0 " +
        //Oracle specific null check on the batch date.
          (date==null ? " and nvl(b.batchdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') " :
           " and b.batchdate = ? ") +
           "order by b.sortbatch_id ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, sortBatchDefinitionID);
      // Parameter 2 exists only in the dated form of the query, so it is bound only then.
      if (date != null) {
        stmt.setDate(2,date);
      }
      rs = stmt.executeQuery();
      // The query is ordered by id, so the first row is the batch with the lowest id; it is then
      // fully loaded through loadInfo.
      if (rs.next()) {   //just retrieve 1 sortbatch, the one with the lowest id
        SortBatch sortBatch = new SortBatch(rs.getLong(1));
        this.loadInfo(trans, sortBatch);
        return sortBatch;
      }
      else {
        return null;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // If the handler returns, a failure looks the same to the caller as finding no batch.
      return null;
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }
  /**
   * CALLS THE SORTBATCH PREPARATION PLSQL.
   */
  @Override
public void runSortBatchPreparation(Transaction trans, long plantID) throws ServerArchipelException {
    // When the server type is 1, the method returns at once and the procedure is not called.
    if (ServerMgr.getInstance().getServerType() == 1)
      return;

    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    String sqlStatement = null;
    try {
        float forecastCorrection = 0.0F;
        Plant plant = new Plant(plantID);
        // Reads the plant's FORECASTCORRECTION float setting; it is widened to double when bound.
        forecastCorrection = AppServer.getInstance().getFloatSettingValue(plant, "FORECASTCORRECTION");
        // Calls the stored procedure through an anonymous PL/SQL block, passing the plant id and
        // the correction.
        stmt = conn.prepareCall("begin SORTBATCHPREPARATION(?, ?); end;");
        stmt.setLong(1, plantID);
        stmt.setDouble(2, forecastCorrection);
        stmt.executeUpdate();
    }
    catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }
  /**
   * CHECKS IF THE SORTBATCHES FOR THIS ROUTESTOP AND SORTBATCHDEFINITION HAVE BEEN PROCESSED.
   */
  @Override
public boolean isSortBatchSorted(Transaction trans, long routeStopID, long sortBatchDefinitionID) throws ServerArchipelException {
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      try {
          // Counts this route stop's contents in batches that match the definition on plant, day
          // and batch number and have status 1 or 2.
          sqlStatement = "select count(*)" +
          " from SORTBATCHCONTENTS SBC, SORTBATCH SB, SORTBATCHDEFINITION SBD" +
          " where SBC.Routestop_Id = ?" +
          " and SBC.Sortbatch_Id = SB.Sortbatch_Id" +
          " and SB.Plant_Id = SBD.Plant_Id and SB.Day_Id = SBD.Day_Id and SB.Batchnumber = SBD.Batchnumber" +
          " and SB.Status in (2, 1)" +
          " and SBD.Sortbatchdefinition_Id = ? ";

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, routeStopID);
          stmt.setLong(2, sortBatchDefinitionID);
          rs = stmt.executeQuery();
          // count(*) always returns exactly one row, so the result of next is not checked.
          rs.next();
          int n = rs.getInt(1);
          // True means no such contents remain.
          return n == 0;
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // On a handled error the answer is false, the same as when contents remain.
        return false;
      }
      finally {
        try {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }

  }

  /**
   * Recalculates the inscan and total garment counts from the sortbatch contents
   * and adds the moved garments to the no-inscan count.
   */
  public void updateSortBatchMoveStop(Transaction trans, long sortBatchID, int movedNoInscan)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;
    try {
      // Both counts are recomputed from the contents table by expectation level: 2 for inscan, 1
      // for total. The no-inscan count is adjusted by the argument instead; for example, 5 plus 3
      // moved gives 8, and a negative argument lowers it.
      sqlStatement =
            "update SORTBATCH set " +
            "Numberofgarmentsinscan = " +
            "(select count(*) from SORTBATCHCONTENTS where Sortbatch_Id = SORTBATCH.Sortbatch_Id and Expectationlevel=2), " +
            "Numberofgarmentstotal = " +
            "(select count(*) from SORTBATCHCONTENTS where Sortbatch_Id = SORTBATCH.Sortbatch_Id and Expectationlevel=1), " +
            "Numberofgarmentsnoinscan = Numberofgarmentsnoinscan + ? where SORTBATCH_ID = ?";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setInt(1, movedNoInscan);
        stmt.setLong(2, sortBatchID);
        stmt.execute();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Update SORTBATCH based on items in the sortbatch that
   * are scanned in an OUTSCAN.
   * All sortbatches with this uniqueitem and a status below 4
   * receive status 4 and an outscan time.
   * @param trans Transaction
   * @param uniqueItemID long
   * @param filterOnExpectationLevel boolean only consider contents with an expectation level above 0
   */
  @Override
public void updateSortBatchForOutscan(Transaction trans, long uniqueItemID,
                                        boolean filterOnExpectationLevel)
      throws ServerArchipelException {
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      try {
        // Finds the distinct batches holding this item with status below 4; when the flag is set,
        // only contents with an expectation level above 0 count.
        sqlStatement =
            " select distinct sb.sortbatch_id \n " +
            " from sortbatchcontents sbc, sortbatch sb \n" +
            " where sbc.uniqueitem_id = ? \n " +
            (filterOnExpectationLevel ? " and sbc.expectationlevel > 0 \n " : " ") +
            "       and sbc.sortbatch_id = sb.sortbatch_id \n " +
            "       and sb.status < ? " ;
        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        stmt.setLong(idx++, uniqueItemID);
        // Both the item and the status limit 4 are bound as parameters.
        stmt.setInt(idx++, 4);

        // collect the found ids first, then update them one by one
    	ArrayList<Long> ids = new ArrayList<Long>();
    	rs = stmt.executeQuery();
    	while(rs.next()){
    		ids.add(rs.getLong(1));
    	}

        // The first statement and result set are closed here because the variables are reused for
        // the update; the finally block then closes the update statement.
        if (stmt != null)stmt.close();
        if (rs != null) rs.close();
        
        if(ids != null && ids.size() > 0) {
        	

	        // One timestamp is taken before the loop, so all batches updated in this call get the
	        // same outscan time.
	        Timestamp cDate = new Timestamp(Calendar.getInstance().getTime().getTime());
	        sqlStatement = " update sortbatch \n " +
	        		       " set status = ?, outscantime = ? \n " +
	        		       " where sortbatch_id = ? ";
	        stmt = con.prepareStatement(sqlStatement);
	        Iterator<Long> it = ids.iterator();
	        while(it.hasNext()){
	        	stmt.setInt(1, 4);
	        	stmt.setTimestamp(2, cDate);
	        	stmt.setLong(3, it.next());
	        	stmt.executeUpdate();
	        }
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      finally {
        try {
          if (stmt != null)
            stmt.close();
          if (rs != null)
            rs.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }
  }

  /**
   * Reset the given sortbatches to status 0 and clear their export time.
   * @param trans Transaction
   * @param ids ids of the sortbatches to reset
   */
  @Override
  public void resetSortBatchExportFlag(Transaction trans, ArrayList ids) throws ServerArchipelException {
      // Returns before touching the connection when there is nothing to reset.
      if(ids == null || ids.size() == 0) return;
      
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement = null;
      try {
        sqlStatement = " update sortbatch \n " +
        		       " set status = ?, EXPORTTIME = ?, systemuser_id = ?, timestamp = ? \n " +
        		       " where sortbatch_id = ? ";
        stmt = con.prepareStatement(sqlStatement);
        Iterator it = ids.iterator();
        while(it.hasNext()){
        	stmt.setInt(1, 0);
        	stmt.setNull(2, Types.TIMESTAMP); 
        	// The audit user comes from the current session on each row, and the timestamp is the
        	// current time.
        	stmt.setLong(3,getSession().getSysUserProfile().getID());
        	stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        	// Each element must be a Long; any other type fails the cast and goes to the handler,
        	// stopping the remaining updates.
        	stmt.setLong(5, (Long)it.next());
        	stmt.executeUpdate();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      finally {
        try {
          if (stmt != null)
            stmt.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }
  }

  /**
   * Update SORTBATCH based on items in the sortbatch that are
   * scanned in a CHECKPOINT SCANNING.
   * All sortbatches with this uniqueitem and status 2
   * receive status 3 and an outscan time.
   * @param trans Transaction
   * @param uniqueItemID long
   */
  @Override
public void updateSortBatchForCheckPointScan(Transaction trans, long uniqueItemID)
      throws ServerArchipelException {
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      int rows = 0;
      String sqlStatement = null;
      try {
        Timestamp cDate = new Timestamp(Calendar.getInstance().getTime().getTime());
        // A single statement moves every batch holding this item from status 2 to 3 and stamps the
        // outscan time; batches in any other status are left as they are.
        sqlStatement = " update sortbatch " +
        		       "   set status = ?, outscantime = ? " +
        		       "   where sortbatch_id in ( " +
        		       " select distinct sb.sortbatch_id " +
        		       "   from sortbatchcontents sbc, sortbatch sb " +
        		       "  where sbc.uniqueitem_id = ? " +
        		       "         and sbc.sortbatch_id = sb.sortbatch_id " +
        		       "         and sb.status = ? )";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setInt(1, 3);
        stmt.setTimestamp(2, cDate);
        stmt.setLong(3, uniqueItemID);
        stmt.setInt(4, 2);
        rows = stmt.executeUpdate();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      finally {
        try {
          if (stmt != null)
            stmt.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }
  }

  /**
   * Get a free sort batch number for a given plant and date that is greater than the same
   * sort batch number for other parts of the day:
   * i.e. batchnumber = 1010
   * will return a batchnumber 1011  etc.
   */
  public long getNextAvailableSortBatchNumber(Transaction trans, long plantID, Date batchDate, 
          long originalBatchNumber)
      throws ServerArchipelException {
      Connection con = trans.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      long foundNumber = -1;
      try {
        // Searches batch numbers from the original number up to, but not including,
        // (original+1)*100-1 for this plant and date, then returns the highest found plus one.
        sqlStatement = " SELECT MAX ( SB.BATCHNUMBER ) FROM SORTBATCH SB " +
            " WHERE SB.PLANT_ID = ? AND SB.BATCHDATE = ? " +
            " AND SB.BATCHNUMBER > = ? and SB.BATCHNUMBER < ? ";
        int idx = 1;
        stmt = con.prepareStatement(sqlStatement);
        //plant, date, batchnumber.
        stmt.setLong(idx++,plantID);
        stmt.setDate(idx++,batchDate);
        stmt.setLong(idx++,originalBatchNumber);
        // For example, original 1010 gives the range 1010 to 101098. If 1010 is the highest found,
        // the result is 1011.
        stmt.setLong(idx++,((originalBatchNumber+1)*100)-1);

        rs = stmt.executeQuery();
        if (rs.next()) {
            // MAX over no matching rows still returns one row holding NULL. getLong reads that as
            // 0, so the result is then 1.
            foundNumber = rs.getLong(1);
            foundNumber++; //next free one is intended
        }
        return foundNumber;
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // -1 is returned when the handler deals with an exception and returns.
        return foundNumber;
      }

      finally {
        try {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }
  }
  @Override
  public ArrayList getWearerCountPerSortBatch(Transaction trans, long sortBatchID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    ArrayList retList = new ArrayList();
    try {
        // Groups the batch's distinct wearers by their customer. Each DTONumber holds the customer
        // id and its wearer count, and a batch without contents gives an empty list.
        sqlStatement = " select w.customer_id, count(distinct sbc.wearer_id) " +
                        "  from sortbatchcontents sbc, wearer w " +
                       " where sbc.sortbatch_id = ? " +
                           "   and w.wearer_id = sbc.wearer_id " +
                           " group by w.customer_id ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, sortBatchID);
        rs = stmt.executeQuery();
        while (rs.next()) {
            DTONumber dtoNum = new DTONumber(rs.getLong(1), rs.getLong(2));
            retList.add(dtoNum);
        }
        return retList;
    }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // A handled failure returns null, not an empty list.
        return null;
      }
      finally {
        try {
          if (rs != null)
            rs.close();
          if (stmt != null)
            stmt.close();
        }
        catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        }
      }

  }

}
