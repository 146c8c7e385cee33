/*
 * Provides an abstract JDBC base for delegates that persist one kind of PersistentObject.
 * Subclasses set the SQL text fields and override the per-statement hooks, and this class supplies
 * the create, load, store and remove flows around them. Each entry point without a Transaction
 * gets one from TransactionManager for the current session, calls the Transaction overload and
 * releases it in finally; the write paths commit on success and roll back on
 * ServerArchipelException. Loads read through the transaction's caches 0 and 1 when caching is on,
 * and stores evict first. Per-class session variables hold the flags that choose between logging
 * and rethrowing unique-constraint and no-data errors.
 */
package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.garment.Flag;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;

public abstract class PersistenceDelegate<T extends PersistentObject>
  implements IPersistenceDelegate<T>, IDynamicSqlHelper
{
  /**
   * Name of the message bundle; getResourceBundle() passes the same literal text rather than this
   * constant.
   */
  public static final String BUNDLE_NAME = "PersistenceDelegateMessages_Res";
  /**
   * Created with getClass(), so log output is attributed to the concrete subclass, not to this
   * base class.
   */
  protected final Logger logger = Logger.getLogger(getClass());
  /**
   * SQL used by remove(Transaction, long, boolean, boolean); the row id is bound as parameter 1
   * and at least one row must be affected. REMOVE, CREATE, STORE and LOAD stay null until a
   * subclass assigns them.
   */
  protected String REMOVE = null;
  /**
   * SQL prepared by getPrepareStatement for createInfo; the subclass create(Connection,
   * PreparedStatement, T, long) binds and runs it.
   */
  protected String CREATE = null;
  /**
   * SQL prepared by getPrepareStatement for storeInfo; the subclass store(Connection,
   * PreparedStatement, T, long) binds and runs it.
   */
  protected String STORE = null;
  /**
   * SQL prepared by loadInfo and handed to the subclass loadInfo(Connection, PreparedStatement,
   * T); reload also prints it in its log lines.
   */
  protected String LOAD = null;
  /**
   * Comma-separated column list; getTableFieldsCount counts entries by splitting on commas, and
   * getTableFields can strip fragments from it or prefix each entry with an alias.
   */
  protected String TABLE_FIELDS;
  /**
   * Text fragments removed from TABLE_FIELDS by plain string replacement when getTableFields is
   * called with all set to false.
   */
  protected String[] TABLE_FIELDS_NOTLOADED;
  /**
   * Locking query that binds the object id as parameter 1 and returns the system user id and
   * timestamp in columns 1 and 2. When it is null, store skips the timestamp check and
   * lockAndGetUpdateInfo throws.
   */
  protected String LOCK_AND_GET_UPD_INFO = null;
  /**
   * Table used by checkLifeSpan and getPOUpdateInfo; getPOUpdateInfo requires it to be non-blank
   * and derives the key column as TABLENAME + "_ID".
   */
  protected String TABLENAME = null;
  /**
   * Key column that checkLifeSpan uses to exclude the record being checked from its overlap count.
   */
  protected String TABLENAME_ID = null;
  /**
   * Column names for the start and end of a record's validity period in checkLifeSpan; subclasses
   * can replace the defaults.
   */
  protected String DATEACTIVE = "DATEACTIVE";
  protected String DATEINACTIVE = "DATEINACTIVE";
  /**
   * Each row holds a column index followed by indexes that duplicate it; removeDuplicateColumns
   * drops the followers whenever the first one is present. A session override from
   * getDuplicateColumnsByRowNumOverride takes precedence over this field.
   */
  protected int[][] duplicateColumnsByRowNum;
  /**
   * Each row lists column indexes and ends with one further entry; getVisibleAdditionalColumns
   * reads every entry except the last as an Integer index.
   */
  protected Object[][] additionalColumnsByRowNum;
  /**
   * Built with the concrete subclass, and used for WHERE-clause text and bind-variable work for
   * this delegate.
   */
  protected final PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());

  /**
   * Changes the given list in place. For each duplicate row whose first index is in the list,
   * every other index in that row is removed. Example: row {2, 5, 7} and list [2, 5, 9] give [2,
   * 9]; if 2 were absent the list would be left as it is.
   */
  protected void removeDuplicateColumns(ArrayList visibleColumns)
  {
    // With no session override and no field value there is nothing to remove, so the list is left
    // unchanged.
    if ((getDuplicateColumnsByRowNumOverride() == null) || (getDuplicateColumnsByRowNumOverride().length < 0)) {
      return;
    }
    for (int i = 0; i < getDuplicateColumnsByRowNumOverride().length; i++) {
      // The int is boxed so that contains compares it against the Integer elements of the list.
      Integer first = getDuplicateColumnsByRowNumOverride()[i][0];
      if (visibleColumns.contains(first)) {
        // The index is wrapped with Integer.valueOf so that ArrayList.remove(Object) drops that
        // value, not the element at that position.
        for (int j = 1; j < getDuplicateColumnsByRowNumOverride()[i].length; j++)
          visibleColumns.remove(Integer.valueOf(getDuplicateColumnsByRowNumOverride()[i][j]));
      }
    }
  }

  /**
   * Adds the alias plus the entry's position to each name. Example: "A&&B" with alias "x" gives "A
   * x0,B x1".
   */
  private String injectAliasesOnColumnNames(String names, String alias)
  {
    return injectOnColumnNames(names, alias, true);
  }

  /**
   * Splits names on "&&" and joins the parts with commas, each followed by a space and the alias.
   * When additionalAlias is true the part's position is appended as well. Example: "A&&B" with "x"
   * and false gives "A x,B x".
   */
  private String injectOnColumnNames(String names, String alias, boolean additionalAlias) {
    String[] str = names.split("&&");
    String result = "";
    for (int i = 0; i < str.length; i++) {
      result = result + ","
        + str[i] + " " + alias
        + (additionalAlias ? "" + i : "");
    }
    // Each part is written with a leading comma, so dropping the first character removes the extra
    // comma. split always returns at least one element, so result is never empty here.
    return result.substring(1);
  }

  /**
   * Returns the visible column indexes as text with a comma before each one. Example: visible [3,
   * 7] gives ",3,7". When the criteria hold no visible list, the result is the empty string.
   */
  protected String getVisibleColumns(SelectionCriteria sc)
  {
    StringBuilder result = new StringBuilder("");
    ArrayList visible = sc.getVisibleColumns();
    if (visible != null) {
      Iterator it = visible.iterator();
      while (it.hasNext()) {
        int idx = ((Integer)it.next()).intValue();
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { ",", String.valueOf(idx) });
      }
    }
    return result.toString();
  }

  /**
   * Returns a mask of length maxCol in which result[i] is true when column i is visible.
   * Duplicates are stripped first, and this changes the criteria's own list. Every remaining index
   * has to be below maxCol, or the array write throws.
   */
  public boolean[] getVisibleColumns(SelectionCriteria sc, int maxCol) {
    ArrayList visible = sc.getVisibleColumns();
    removeDuplicateColumns(visible);
    boolean[] result = new boolean[maxCol];
    Iterator it = visible.iterator();
    while (it.hasNext()) {
      int idx = ((Integer)it.next()).intValue();
      result[idx] = true;
    }
    return result;
  }

  /**
   * One flag per row of the additional-columns table; a row's flag is true when any of its indexes
   * other than the final entry is visible. Example: rows {{4, 6, x}, {8, y}} with visible [6] give
   * {true, false}.
   */
  public boolean[] getVisibleAdditionalColumns(SelectionCriteria sc)
  {
    ArrayList visible = sc.getVisibleColumns();
    removeDuplicateColumns(visible);
    boolean[] result = new boolean[getAdditionalColumnsByRowNumOverride().length];
    for (int i = 0; i < getAdditionalColumnsByRowNumOverride().length; i++) {
      for (int j = 0; j < getAdditionalColumnsByRowNumOverride()[i].length - 1; j++) {
        Integer columnIndex = (Integer)getAdditionalColumnsByRowNumOverride()[i][j];
        if (visible.contains(columnIndex)) {
          result[i] = true;
        }
      }
    }
    return result;
  }

  /**
   * Base mapping from a column index to a database column name is the empty string; subclasses can
   * override it.
   */
  public String getDBColumnNameByIndex(int index) {
    return "";
  }

  /**
   * A beginRow of 0 marks a count query; doBindRowLoadVariables relies on this to skip the
   * row-range bind variables.
   */
  public static boolean isCountSelect(SelectionCriteria sc)
  {
    return sc.getBeginRow() == 0L;
  }

  /**
   * Sequence names follow the "SEQ_" + table convention; for example, table ORDERS uses
   * SEQ_ORDERS.
   */
  public long getTableNextID(String tableName)
    throws Exception
  {
    return getSequenceNextVal("SEQ_" + tableName);
  }

  /**
   * Runs in its own transaction and commits before returning, so the value is reserved
   * independently of any caller transaction.
   */
  public long getSequenceNextVal(String seqName)
    throws Exception
  {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getSequenceNextVal for seqName=" + seqName);
    }
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      long nextID = getSequenceNextVal(trans, seqName);
      // On the MSSQL path the sequence row is updated and held under a lock, so the commit makes
      // the new last_number durable and ends the lock.
      trans.commit();
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("getSequenceNextVal returns " + nextID);
      }
      return nextID;
    } finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  public long getTableNextID(Transaction trans, String tableName) throws Exception
  {
    return getSequenceNextVal(trans, "SEQ_" + tableName);
  }

  /**
   * Reads the next value on the caller's transaction connection without committing. Any failure
   * goes to ExceptionHandlerServer.handle; if that returns normally, -1 is returned.
   */
  public long getSequenceNextVal(Transaction trans, String seqName) throws ServerArchipelException {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getSequenceNextValOnTrans seqName=" + seqName);
    }
    Connection conn = null;
    long id = -1L;
    try {
      conn = trans.getConnection();
      id = getSequenceNextVal(conn, seqName);
      if (this.logger.isDebugEnabled()) {
        this.logger.debug("getSequenceNextValOnTrans returns " + id);
      }
      return id;
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }return id;
  }

  public long getTableNextID(Connection conn, String tableName) throws SQLException
  {
    return getSequenceNextVal(conn, "SEQ_" + tableName);
  }

  /**
   * Server type 0 is Oracle and uses native sequences. Every other type goes to the emulated
   * sequence table.
   */
  public long getSequenceNextVal(Connection conn, String seqName) throws SQLException
  {
    if (ServerMgr.getInstance().getServerType() == 0)
    {
      return getSequenceNextValOracle(conn, seqName);

    }

    return getSequenceNextValMSSql(conn, seqName);
  }

  /**
   * Returns the next value of a native sequence, or -1 when the query yields no row.
   */
  public long getSequenceNextValOracle(Connection conn, String seqName) throws SQLException
  {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug("getSequenceNextValOracle seqName=" + seqName);
    }
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The sequence name is concatenated because a JDBC bind parameter cannot stand in for an
    // object name.
    String sqlStatement = "select " + seqName + ".nextval from DUAL";
    try {
      stmt = conn.prepareStatement(sqlStatement);
      rs = stmt.executeQuery();

      if (rs.next()) {
        long id = rs.getLong(1);
        if (this.logger.isDebugEnabled()) {
          this.logger.debug("getSequenceNextValOracle returns=" + id);
        }
        return id;
      }
      return -1L;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Emulates a sequence with one row per name in mssql_sequence. The row is read under update and
   * hold locks, so concurrent callers wait until this transaction ends. The next value is
   * last_number + 1, raised to min_value when below it and refused above max_value. Example: last
   * 41, min 1, max 99 gives 42; last 0 with min 100 gives 100; last 99 with max 99 fails.
   */
  public long getSequenceNextValMSSql(Connection conn, String seqName)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // UPDLOCK with HOLDLOCK keeps the row locked from the read until commit, so two callers cannot
    // read the same last_number.
    String lock = "WITH (UPDLOCK, HOLDLOCK, ROWLOCK)";
    String sqlStatement = "select last_number, max_value, min_value from mssql_sequence " + lock + " where sequence_name = ? ";
    try
    {
      stmt = conn.prepareStatement(sqlStatement);
      stmt.setString(1, seqName);
      rs = stmt.executeQuery();
      // An unknown sequence name is reported as an SQLException carrying the SEQ_NOT_FOUND error
      // code.
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.SEQ_NOT_FOUND);
      }
      long value = rs.getLong(1) + 1L;
      long max_value = rs.getLong(2);
      long min_value = rs.getLong(3);
      // When the sequence is exhausted the call fails instead of wrapping around to min_value.
      if (value > max_value) {
        throw new SQLException("", "", ExceptionHandlerServer.SEQ_NEXTVAL_FAILURE);
      }
      if (value < min_value) {
        value = min_value;
      }
      // Both are closed here because the stmt variable is reused for the update below.
      rs.close();
      stmt.close();
      sqlStatement = "update mssql_sequence set last_number = ? where sequence_name = ? ";
      stmt = conn.prepareStatement(sqlStatement);
      stmt.setLong(1, value);
      stmt.setString(2, seqName);
      int rows = stmt.executeUpdate();
      // If no row is updated, the reserved value was not stored, so the call fails with
      // NO_DATA_FOUND.
      if (rows < 1) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      return value;
    } catch (SQLException e) {
      // On a deadlock the resources are closed, the thread pauses for 1 ms and the whole
      // read-and-update is tried again through getSequenceNextVal. Each further deadlock leads to
      // another attempt.
      if (e.getErrorCode() == ExceptionHandlerServer.DEADLOCK_DETECTED) {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }

        try
        {
          Thread.sleep(1L);
        } catch (Exception ignored) {
        }
        return getSequenceNextVal(conn, seqName);
      }
      // Any other SQL error goes to the caller unchanged.
      throw e;
    }
    finally
    {
      // Runs after both the normal and the deadlock path, so rs and stmt may already be closed at
      // this point; close failures are only logged.
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }
  }

  /**
   * Turns on transaction object caching (CacheManager.OBJECTS) while the collection is read, so
   * that loadInfo and loadDetailsWrapper can reuse objects already loaded in the same call.
   * Caching is stopped before the transaction is released. If handle does not throw, the result is
   * null.
   */
  public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    ArrayList<T> array = null;
    Transaction trans = null;
    try
    {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      trans.startCaching(CacheManager.OBJECTS);
      array = getCollection(trans, sc);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      if (trans != null) {
        trans.stopCaching();
      }
      TransactionManager.getInstance().releaseTransaction(trans);
    }
    return array;
  }

  /**
   * Commits only when create finished; a ServerArchipelException rolls back and is rethrown, and
   * the transaction is released in every case.
   */
  public long create(T obj)
    throws ServerArchipelException
  {
    Transaction trans = null;
    long id = 0L;
    try {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      id = create(trans, obj);
      trans.commit();
      return id; } catch (ServerArchipelException ex) {
      if (trans != null) {
        trans.rollback();
      }
      throw ex;
    }
    finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }
  /**
   * Logs unique-constraint violations through the handler instead of raising
   * UniqueConstrainedException.
   */
  public long create(Transaction trans, T obj) throws ServerArchipelException {
    return create(trans, obj, true);
  }

  /**
   * The before and after hooks are skipped while the session is in conversion mode. The
   * unique-constraint flag is a session variable read by createInfo, so it is set just before the
   * insert and put back to true in finally. That way a failed insert cannot leave later calls in
   * this session with logging off.
   */
  public long create(Transaction trans, T obj, boolean logUniqueConstrainedException) throws ServerArchipelException {
    long id = -1L;

    if (!getSession().isConversion()) {
      actionsBeforeCreatePO(trans, obj);
    }

    setLogUniqueConstrainedException(logUniqueConstrainedException);

    try {
      id = createInfo(trans, obj);
    } finally {
      setLogUniqueConstrainedException(true);
    }

    if (!getSession().isConversion()) {
      actionsAfterCreatePO(trans, obj);
    }

    return id;
  }

  /**
   * Same flow as the other create, but it leaves the unique-constraint flag as it is and calls the
   * after-hook overload that receives withExtraInfoSet.
   */
  public long create(Transaction trans, boolean withExtraInfoSet, T obj) throws ServerArchipelException
  {
    long id = -1L;

    if (!getSession().isConversion()) {
      actionsBeforeCreatePO(trans, obj);
    }

    id = createInfo(trans, obj);

    if (!getSession().isConversion()) {
      actionsAfterCreatePO(trans, obj, withExtraInfoSet);
    }

    return id;
  }

  /**
   * Prepares CREATE for an insert and STORE for an update. If preparation fails and handle returns
   * normally, null is returned.
   */
  protected PreparedStatement getPrepareStatement(Connection conn, PersistentObject obj, boolean createOperation) throws ServerArchipelException
  {
    try
    {
      if (createOperation) {
        return conn.prepareStatement(this.CREATE);
      }

      return conn.prepareStatement(this.STORE);
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    return null;
  }

  /**
   * Prepares CREATE and lets the subclass create(Connection, PreparedStatement, T, long) bind and
   * execute it with the transaction's system user id. The returned id is then stored on the
   * object. The statement is closed in finally; the connection belongs to the transaction and
   * stays open.
   */
  public long createInfo(Transaction trans, T obj)
    throws ServerArchipelException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    long sysUserID = 0L;
    long id = -1L;

    try
    {
      conn = trans.getConnection();
      sysUserID = trans.getSysUserID();
      stmt = getPrepareStatement(conn, obj, true);

      id = create(conn, stmt, obj, sysUserID);
      // The id is written back here, so callers and the after-create hooks see the object with its
      // new key.
      obj.setID(id);
      return id; } catch (Exception ex) {
      // When the session flag turns logging off, duplicate-value and primary-key errors are raised
      // as UniqueConstrainedException carrying the error code, so the caller can react to them.
      // Every other failure goes to the handler.
      if ((!isLogUniqueConstrainedException()) && ((ex instanceof SQLException)) && ((((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) || (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)))
      {
        throw new UniqueConstrainedException(((SQLException)ex).getErrorCode() + "", ex.getMessage());
      }

      ExceptionHandlerServer.handle(ex);
    }
    finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return id;
  }

  /**
   * Base insert does nothing and returns -1; subclasses bind the fields, execute the statement and
   * return the new id.
   */
  public long create(Connection conn, PreparedStatement stmt, T obj, long sysUserID)
    throws Exception
  {
    return -1L;
  }

  /**
   * Hook run before the insert unless the session is in conversion mode; empty by default.
   */
  protected void actionsBeforeCreatePO(Transaction trans, T obj)
    throws ServerArchipelException
  {
  }

  /**
   * Hook run after the insert and after the id has been set on the object, unless in conversion
   * mode; empty by default.
   */
  protected void actionsAfterCreatePO(Transaction trans, T obj)
    throws ServerArchipelException
  {
  }

  /**
   * After-insert hook used by the create overload that receives withExtraInfoSet; empty by
   * default.
   */
  protected void actionsAfterCreatePO(Transaction trans, T obj, boolean withExtraInfoSet)
    throws ServerArchipelException
  {
  }

  /**
   * Optimistic concurrency check: locks the row, then compares the stored timestamp with the one
   * on obj. Example: if the object was read at 10:00 and another user saved at 10:05, the
   * timestamps differ and RecordChangedException reports that user and time. Skipped in conversion
   * mode.
   */
  public void checkTimestamp(Transaction trans, T obj)
    throws ServerArchipelException
  {
    if (getSession().isConversion())
    {
      return;
    }
    POUpdateInfo poUpdateInfo = lockAndGetUpdateInfo(trans, obj);
    if (!poUpdateInfo.getTimestamp().equals(obj.getTimestamp())) {
      throw new RecordChangedException(poUpdateInfo);
    }
  }

  /**
   * Like checkTimestamp(trans, obj), except that waitForLock text is appended to the locking SQL.
   */
  public void checkTimestamp(Transaction trans, T obj, String waitForLock)
    throws ServerArchipelException
  {
    if (getSession().isConversion())
    {
      return;
    }
    POUpdateInfo poUpdateInfo = lockAndGetUpdateInfo(trans, obj, waitForLock);
    if (!poUpdateInfo.getTimestamp().equals(obj.getTimestamp())) {
      throw new RecordChangedException(poUpdateInfo);
    }
  }

  public POUpdateInfo lockAndGetUpdateInfo(Transaction trans, T obj)
    throws ServerArchipelException
  {
    return lockAndGetUpdateInfo(trans, obj, "");
  }

  /**
   * Runs LOCK_AND_GET_UPD_INFO for obj's id and returns the system user and timestamp it reports.
   * A missing row becomes a NO_DATA_FOUND SQLException passed to handle. Null is returned only
   * when handle does not throw.
   */
  public POUpdateInfo lockAndGetUpdateInfo(Transaction trans, T obj, String waitForLock)
    throws ServerArchipelException
  {
    if (this.LOCK_AND_GET_UPD_INFO == null) {
      throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + getClass().getName(), null);
    }

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      conn = trans.getConnection();
      // The suffix is added after a space; a null or empty value leaves the statement as
      // configured.
      if ((waitForLock != null) && (!waitForLock.equals("")))
        stmt = conn.prepareStatement(this.LOCK_AND_GET_UPD_INFO + " " + waitForLock);
      else {
        stmt = conn.prepareStatement(this.LOCK_AND_GET_UPD_INFO);
      }
      stmt.setLong(1, obj.getID());
      rs = stmt.executeQuery();

      if (rs.next()) {
        return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
      }
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }return null;
  }

  /**
   * Read-only, so the transaction is released without a commit.
   */
  public void load(T obj) throws ServerArchipelException {
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      load(trans, obj);
    } finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  public void load(T obj, boolean logNoDataFoundException) throws ServerArchipelException {
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      load(trans, obj, logNoDataFoundException);
    } finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  /**
   * loadInfo runs first so that the object has its main fields before loadDetailsWrapper consults
   * cache 1 or calls loadDetails.
   */
  public void load(Transaction trans, T obj)
    throws ServerArchipelException
  {
    loadInfo(trans, obj);
    loadDetailsWrapper(trans, obj);
  }

  public void load(Transaction trans, T obj, boolean logNoDataFoundException)
    throws ServerArchipelException
  {
    loadInfo(trans, obj, logNoDataFoundException);
    loadDetailsWrapper(trans, obj);
  }

  /**
   * Uses cache 1 of the transaction for details: a cached copy is copied into obj by id and
   * loadDetails is skipped. Otherwise the details are loaded and the object is added to that
   * cache. Cache failures are only logged, so a broken cache falls back to a database load.
   */
  private void loadDetailsWrapper(Transaction trans, T obj) throws ServerArchipelException {
    try {
      if ((trans.isCaching()) && (trans.getCacheManager().getCache(1).isCached(obj)))
      {
        trans.getCacheManager().getCache(
          1).copyValues(obj, obj.getID());
        return;
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.addToLogOnly(ex.toString());
    }
    loadDetails(trans, obj);
    try {
      if (trans.isCaching())
        trans.getCacheManager().getCache(1).addToCache(obj);
    }
    catch (Exception ex) {
      ExceptionHandlerServer.addToLogOnly(ex.toString());
    }
  }
  public void loadInfo(Transaction trans, T obj) throws ServerArchipelException {
    loadInfo(trans, obj, true);
  }

  /**
   * Copies from cache 0 when caching is on and the object is cached there. Otherwise it prepares
   * LOAD, lets the subclass loadInfo(Connection, PreparedStatement, T) fill obj and adds it to
   * cache 0. A NO_DATA_FOUND error goes to the handler when logNoDataFoundException is true; when
   * false, a NoDataFoundException with a localized message is thrown.
   */
  public void loadInfo(Transaction trans, T obj, boolean logNoDataFoundException) throws ServerArchipelException
  {
    try {
      if ((trans.isCaching()) && (trans.getCacheManager().getCache(0).isCached(obj)))
      {
        trans.getCacheManager().getCache(
          0).copyValues(obj, obj.getID());
        return;
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.addToLogOnly(ex.toString());
    }
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = trans.getConnection();
      stmt = conn.prepareStatement(this.LOAD);
      loadInfo(conn, stmt, obj);

      // Failing to add the object to the cache is only logged and does not undo the successful
      // load.
      try {
        if (trans.isCaching())
          trans.getCacheManager().getCache(0).addToCache(obj);
      }
      catch (Exception ex) {
        ExceptionHandlerServer.addToLogOnly(ex.toString());
      }
    } catch (SQLException ndfex) {
      if (ndfex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
        if (logNoDataFoundException) {
          ExceptionHandlerServer.handle(ndfex);
        }
        else
          throw new NoDataFoundException("\n" + getResourceBundle().getString("msgDatabaseError") + " " + ndfex.getErrorCode() + ".", ndfex.getMessage());
      }
      else {
        ExceptionHandlerServer.handle(ndfex);
      }
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Counts entries by splitting on commas. Example: "A,B,C" gives 3; a null TABLE_FIELDS gives 0.
   */
  public int getTableFieldsCount()
  {
    int x_result = 0;
    if (this.TABLE_FIELDS != null)
      x_result = this.TABLE_FIELDS.split(",").length;
    return x_result;
  }

  public String getTableFields(boolean all)
  {
    return getTableFields(null, all);
  }

  public String getTableFields()
  {
    return getTableFields(null);
  }

  public String getTableFields(String alias)
  {
    return getTableFields(alias, true);
  }

  /**
   * Starts from TABLE_FIELDS. When all is false, every non-null fragment of TABLE_FIELDS_NOTLOADED
   * is removed wherever it appears. Example: "A,B,C" without ",B" becomes "A,C". With an alias,
   * each entry is then prefixed. Example: "A,C" with alias "t" gives "t.A, t.C".
   */
  public String getTableFields(String alias, boolean all)
  {
    String x_table_fields = this.TABLE_FIELDS;

    if (alias == null) {
      if ((!all) && (this.TABLE_FIELDS_NOTLOADED != null) && (this.TABLE_FIELDS_NOTLOADED.length > 0))
      {
        for (int i = 0; i < this.TABLE_FIELDS_NOTLOADED.length; i++) {
          // The indexOf test only skips a replace that would change nothing; the alias branch
          // below calls replace directly with the same result.
          if ((this.TABLE_FIELDS_NOTLOADED[i] != null) && (x_table_fields.indexOf(this.TABLE_FIELDS_NOTLOADED[i]) >= 0)) {
            x_table_fields = x_table_fields.replace(this.TABLE_FIELDS_NOTLOADED[i], "");
          }
        }
      }

    }
    else if ((!all) && (this.TABLE_FIELDS_NOTLOADED != null) && (this.TABLE_FIELDS_NOTLOADED.length > 0))
    {
      for (int i = 0; i < this.TABLE_FIELDS_NOTLOADED.length; i++) {
        if (this.TABLE_FIELDS_NOTLOADED[i] != null) {
          x_table_fields = x_table_fields.replace(this.TABLE_FIELDS_NOTLOADED[i], "");
        }
      }

    }

    if (alias != null) {
      // The alias is placed before the first entry and after every comma, and a space is added
      // after each comma.
      x_table_fields = alias + "." + 
        x_table_fields.replaceAll(",", ", " + alias + ".");
    }

    return x_table_fields;
  }

  /**
   * Base implementation reads nothing from the result set and returns 0; subclasses override it.
   */
  public int readDataIntoObject(ResultSet rs, T po, int idx) throws SQLException
  {
    return 0;
  }

  public int readDataIntoObject(ResultSet rs, T po, int idx, boolean loadAll) throws SQLException
  {
    return 0;
  }

  /**
   * Base implementation does nothing; subclasses bind the id, run LOAD and copy the columns into
   * obj.
   */
  public void loadInfo(Connection conn, PreparedStatement stmt, T obj) throws Exception
  {
  }

  /**
   * Loads dependent data after loadInfo; empty by default. loadDetailsWrapper calls it only on a
   * cache-1 miss.
   */
  public void loadDetails(Transaction trans, T obj) throws ServerArchipelException
  {
  }

  /**
   * Commits after a successful delete, rolls back and rethrows on ServerArchipelException, and
   * always releases the transaction.
   */
  public void remove(long id)
    throws ServerArchipelException
  {
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      remove(trans, id);
      trans.commit();
    } catch (ServerArchipelException ex) {
      if (trans != null) {
        trans.rollback();
      }
      throw ex;
    }
    finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  public void remove(Transaction trans, long id) throws ServerArchipelException {
    remove(trans, id, true);
  }

  public void remove(Transaction trans, long id, boolean logNoDataFoundException) throws ServerArchipelException {
    remove(trans, id, logNoDataFoundException, true);
  }

  /**
   * Deletes by id with REMOVE. The before hook runs first and the after hook only after at least
   * one row was deleted; executeActions false skips both. When logNoDataFoundException is false, a
   * missing row is thrown as NoDataFoundException; otherwise it goes to the handler.
   */
  public void remove(Transaction trans, long id, boolean logNoDataFoundException, boolean executeActions) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    try
    {
      if (executeActions) {
        actionsBeforeRemovePO(trans, id);
      }
      stmt = con.prepareStatement(this.REMOVE);

      stmt.setLong(1, id);
      int result = stmt.executeUpdate();
      // Zero affected rows are raised as NO_DATA_FOUND so that the catch below handles them the
      // same way as a missing row.
      if (result < 1) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      if (executeActions)
        actionsAfterRemovePO(trans, id);
    }
    catch (SQLException sqle) {
      if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
        if (logNoDataFoundException) {
          ExceptionHandlerServer.handle(sqle);
        }
        else
          throw new NoDataFoundException("\n" + getResourceBundle().getString("msgDatabaseError") + " " + sqle.getErrorCode() + ".", sqle.getMessage());
      }
      else {
        ExceptionHandlerServer.handle(sqle);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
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
   * Hook run before the delete statement when executeActions is true; empty by default.
   */
  protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
  }
  /**
   * Hook run after a delete that affected at least one row, when executeActions is true; empty by
   * default.
   */
  protected void actionsAfterRemovePO(Transaction trans, long id) throws ServerArchipelException {
  }
  /**
   * Commits after a successful store, rolls back and rethrows on ServerArchipelException, and
   * always releases the transaction.
   */
  public void store(T obj) throws ServerArchipelException {
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(
        getSession());
      store(trans, obj);
      trans.commit();
    } catch (ServerArchipelException ex) {
      if (trans != null) {
        trans.rollback();
      }
      throw ex;
    }
    finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  /**
   * Prepares STORE and lets the subclass store(Connection, PreparedStatement, T, long) bind and
   * execute it. When the session flags turn logging off, duplicate-value and primary-key errors
   * become UniqueConstrainedException and NO_DATA_FOUND becomes NoDataFoundException. Everything
   * else goes to the handler.
   */
  public void storeInfo(Transaction trans, T obj)
    throws ServerArchipelException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    long sysUserID = 0L;
    try
    {
      conn = trans.getConnection();
      sysUserID = trans.getSysUserID();
      stmt = getPrepareStatement(conn, obj, false);
      store(conn, stmt, obj, sysUserID);
    }
    catch (Exception ex) {
      if ((!isLogUniqueConstrainedException()) && ((ex instanceof SQLException)) && ((((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) || (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)))
      {
        throw new UniqueConstrainedException(((SQLException)ex).getErrorCode() + "", ex.getMessage());
      }

      // Unlike loadInfo, the NoDataFoundException here carries the error code as its first
      // argument instead of a localized message.
      if ((!isLogNoDataFoundException()) && ((ex instanceof SQLException)) && (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND))
      {
        throw new NoDataFoundException(((SQLException)ex).getErrorCode() + "", ex.getMessage());
      }

      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Both log flags stay true, so constraint and no-data errors go to the handler.
   */
  public void store(Transaction trans, T obj) throws ServerArchipelException {
    store(trans, obj, true);
  }

  public void store(Transaction trans, T obj, boolean logUniqueConstrainedException) throws ServerArchipelException {
    store(trans, obj, logUniqueConstrainedException, true);
  }

  /**
   * The object is evicted from the caches first, so that a later cached load cannot return the old
   * values. The timestamp check runs next when a lock query is set, before the before hook, so the
   * hook never runs on a record changed elsewhere. The two session flags are set around storeInfo
   * and put back to true in finally.
   */
  public void store(Transaction trans, T obj, boolean logUniqueConstrainedException, boolean logNoDataFoundException) throws ServerArchipelException {
    try {
      if ((trans.isCaching()) && (obj.isCached()))
        trans.getCacheManager().removeFromCaches(obj);
    }
    catch (Exception ex) {
      ExceptionHandlerServer.addToLogOnly(ex.toString());
    }

    if (this.LOCK_AND_GET_UPD_INFO != null) {
      checkTimestamp(trans, obj);
    }
    if (!getSession().isConversion()) {
      actionsBeforeStorePO(trans, obj);
    }
    setLogUniqueConstrainedException(logUniqueConstrainedException);
    setLogNoDataFoundException(logNoDataFoundException);
    try {
      storeInfo(trans, obj);
    } finally {
      setLogUniqueConstrainedException(true);
      setLogNoDataFoundException(true);
    }
    if (!getSession().isConversion())
      actionsAfterStorePO(trans, obj);
  }

  /**
   * Base update does nothing; subclasses bind the fields and execute stmt.
   */
  public void store(Connection conn, PreparedStatement stmt, T obj, long sysUserID)
    throws Exception
  {
  }

  protected void actionsBeforeStorePO(Transaction trans, T obj) throws ServerArchipelException {
  }
  protected void actionsAfterStorePO(Transaction trans, T obj) throws ServerArchipelException {
  }

  /**
   * Base mapping from a property name to a column name is null; subclasses can override it.
   */
  public String getDBColumnByProperty(String property) {
    return null;
  }

  /**
   * Left-pads values of a field named "code", or ending in ".code", with zeros to the session code
   * length (default 10). Example: "42" becomes "0000000042". Other fields keep their value.
   */
  protected Object lpadForCode(String fieldName, Object value) {
    if ((fieldName.endsWith(".code")) || (fieldName.equals("code"))) {
      return ABSUtil.LeftPad(value.toString(), getCodeLength(), '0');
    }
    return value;
  }

  /**
   * Converts a criteria value into the value to bind for its relational operator. Booleans become
   * "Y" or "N". Operators 3 to 6 pad code fields, operators 13 and 14 give "", and the LIKE
   * operators add wildcards. Example: operator 7 with "abc" gives "%abc%", 8 gives "abc%", 15
   * gives "%abc". Operators 16, 11 and 12 upper-case the value with
   * ABSUtil.getUpperValueSpecialCasing first.
   */
  public Object getBinding(int index, SelectionCriteria sc) {
    Object value = sc.getValue(index);
    if ((value instanceof Boolean)) {
      boolean bValue = ((Boolean)value).booleanValue();
      value = bValue ? "Y" : "N";
    }
    String fieldName = sc.getField(index);
    switch (sc.getRelOperator(index)) {
    case 1:
      return value;
    case 2:
      return value;
    case 3:
      return lpadForCode(fieldName, value);
    case 4:
      return lpadForCode(fieldName, value);
    case 5:
      return lpadForCode(fieldName, value);
    case 6:
      return lpadForCode(fieldName, value);
    case 13:
      return "";
    case 14:
      return "";
    case 8:
      return value.toString() + "%";
    case 7:
      return "%" + value.toString() + "%";
    case 15:
      return "%" + value.toString();
    case 16:
      return ABSUtil.getUpperValueSpecialCasing(value.toString());
    case 11:
      return ABSUtil.getUpperValueSpecialCasing(value.toString()) + "%";
    case 12:
      return "%" + ABSUtil.getUpperValueSpecialCasing(value.toString()) + "%";
    }

    return value;
  }

  /**
   * Maps an operator code to its SQL text; every LIKE code relies on getBinding to supply the
   * wildcards. Any code not listed throws IllegalArgumentException.
   */
  public String getRelationalOperator(int index) {
    switch (index) {
    case 1:
      return "=";
    case 2:
      return "<>";
    case 3:
      return ">";
    case 4:
      return ">=";
    case 5:
      return "<=";
    case 6:
      return "<";
    case 13:
      return "IS NULL";
    case 14:
      return "IS NOT NULL";
    case 8:
      return "LIKE";
    case 7:
      return "LIKE";
    case 15:
      return "LIKE";
    case 16:
      return "LIKE";
    case 11:
      return "LIKE";
    case 12:
      return "LIKE";
    }
    throw new IllegalArgumentException("Wrong relational operator " + index);
  }

  /**
   * Builds one condition with a "?" placeholder, leaving the value to be bound later.
   */
  public String getOneWhereClause(String fieldName, String propertyName, int relOperator)
  {
    return this.persistenceDelegateHelper.getOneWhereClause(fieldName, propertyName, relOperator, "?", false);
  }

  protected String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value) {
    return this.persistenceDelegateHelper.getOneWhereClause(fieldName, propertyName, relOperator, value, false);
  }

  protected String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value, boolean buildValue) {
    return this.persistenceDelegateHelper.getOneWhereClause(fieldName, propertyName, relOperator, value, buildValue);
  }

  /**
   * Passes this delegate to the helper as the IDynamicSqlHelper, so the helper can call back into
   * methods overridden here.
   */
  public String getSQLWhere(SelectionCriteria sc) {
    return this.persistenceDelegateHelper.getSQLWhere(sc, this);
  }

  public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException
  {
    doBindVariables(1, stmt, sc);
  }

  /**
   * startBindingFrom lets callers bind their own parameters first and begin the criteria values
   * after them.
   */
  public void doBindVariables(int startBindingFrom, PreparedStatement stmt, SelectionCriteria sc) throws SQLException
  {
    this.persistenceDelegateHelper.doBindVariables(startBindingFrom, stmt, sc);
  }

  /**
   * For row-range queries, beginRow is bound to the last parameter and endRow to the one before
   * it. Example: with 5 parameters, parameter 5 gets beginRow and parameter 4 gets endRow. Null
   * criteria and count queries bind nothing.
   */
  public static void doBindRowLoadVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException
  {
    if (sc == null) {
      return;
    }
    if (!isCountSelect(sc)) {
      int parameterCount = stmt.getParameterMetaData().getParameterCount();
      stmt.setLong(parameterCount--, sc.getBeginRow());
      stmt.setLong(parameterCount--, sc.getEndRow());
    }
  }

  /**
   * Read-only check; the transaction is released without a commit.
   */
  public boolean checkLifeSpan(long id, Date startDate, Date endDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues)
    throws ServerArchipelException
  {
    Transaction trans = null;
    try {
      trans = TransactionManager.getInstance().getTransaction(getSession());
      return checkLifeSpan(trans, id, startDate, endDate, additionalWhereFields, additionalWhereValues);
    }
    finally {
      TransactionManager.getInstance().releaseTransaction(trans);
    }
  }

  /**
   * Counts other records, with an id different from the given one, whose validity period overlaps
   * startDate to endDate. Each extra field adds "and FIELD = ?", bound from parameter 8 on in the
   * same order. It returns true when no overlap exists. Example: one other record valid from March
   * to June overlaps a check for May to August, so the result is false.
   */
  public boolean checkLifeSpan(Transaction trans, long id, Date startDate, Date endDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues)
    throws ServerArchipelException
  {
    boolean found = false;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      Connection con = trans.getConnection();

      // The three tests cover an end date inside the range, a start date inside the range, and a
      // period that encloses the whole range.
      String sqlStatement = "select count(*) from " + this.TABLENAME + " where " + this.TABLENAME_ID + " != ? and ((" + this.DATEINACTIVE + " >= ? and " + this.DATEINACTIVE + " <= ?) or (" + this.DATEACTIVE + " >= ? and " + this.DATEACTIVE + " <= ?)" + "or (" + this.DATEACTIVE + " <= ? and " + this.DATEINACTIVE + " >= ?)" + ")";

      if (additionalWhereFields != null) {
        int nrFields = additionalWhereFields.size();
        StringBuilder result = new StringBuilder(sqlStatement);
        for (int i = 0; i < nrFields; i++) {
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " and ", additionalWhereFields.get(i).toString(), " = ? " });
        }

        sqlStatement = result.toString();
      }

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, id);
      stmt.setDate(2, startDate);
      stmt.setDate(3, endDate);
      stmt.setDate(4, startDate);
      stmt.setDate(5, endDate);
      stmt.setDate(6, startDate);
      stmt.setDate(7, endDate);

      if (additionalWhereValues != null) {
        int nrValues = additionalWhereValues.size();

        for (int i = 0; i < nrValues; i++) {
          // Parameters 1 to 7 are fixed, so the first extra value goes to parameter 8.
          stmt.setObject(7 + i + 1, additionalWhereValues.get(i));
        }
      }

      rs = stmt.executeQuery();

      // count(*) always yields exactly one row, so the result of next() is not checked.
      rs.next();
      long nr = rs.getLong(1);
      if (nr > 0L)
        found = true;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
    }
    finally
    {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    // found means a conflict exists, so the result is inverted: true means the period is free.
    return !found;
  }

  /**
   * Builds a placeholder list for an IN or VALUES clause. Example: 3 gives "?,?,?", 0 gives "",
   * and a negative count gives "?".
   */
  public static String getParams(int noParams) {
    if (noParams == 0) {
      return "";
    }
    StringBuilder result = new StringBuilder("?");
    for (int i = 1; i < noParams; i++) {
      ABSUtil.concatenateStringsToStringBuilder(result, new String[] { ",?" });
    }
    return result.toString();
  }

  /**
   * Runs sqlStatement with parentID as parameter 1 and creates one instance of childrenClassName
   * per row through its no-argument constructor. Column 2 is read as the child id, the child is
   * loaded with loadInfo, and columns 3 and 4 then set its system user and timestamp. Null is
   * returned only if handle does not throw.
   */
  public ArrayList loadRelatedChildren(Transaction trans, String sqlStatement, long parentID, String childrenClassName)
    throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    try {
      Class childrenClass = Class.forName(childrenClassName);
      stmtLoadAll = con.prepareStatement(sqlStatement);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      ArrayList allChildren = new ArrayList();
      while (rs.next()) {
        T po = (T)childrenClass.newInstance();
        po.setID(rs.getLong(2));
        loadInfo(trans, po);
        // A ' ' flag matches neither 'D' nor 'I', so updateRelatedChildren will leave a freshly
        // loaded child untouched.
        if ((po instanceof IPOChild)) {
          ((IPOChild)po).setDbFlag(' ');
        }
        // These values are set after loadInfo, so the link row's user and timestamp replace those
        // loaded for the child itself.
        po.setSystemUserID(rs.getLong(3));
        po.setTimestamp(rs.getTimestamp(4));
        allChildren.add(po);
      }
      return allChildren; } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      try {
        if (stmtLoadAll != null) {
          stmtLoadAll.close();
        }
        if (rs != null)
          rs.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return null;
  }

  /**
   * The CREATE and REMOVE parameters hide the fields of the same names, so the link SQL comes from
   * the caller. The list is sorted in place with PDPOChild.ChildComparator before any statement
   * runs. Children flagged 'D' have their (parent, child) link deleted, 'I' inserts one with the
   * current user and time, and any other flag is skipped. Null or empty lists do nothing.
   */
  public void updateRelatedChildren(Transaction trans, String CREATE, String REMOVE, long parentID, ArrayList objectList)
    throws ServerArchipelException
  {
    if ((objectList == null) || (objectList.size() < 1)) {
      return;
    }
    Collections.sort(objectList, new PDPOChild.ChildComparator());
    Connection con = trans.getConnection();
    long sysUserID = trans.getSysUserID();
    PreparedStatement stmtCreate = null;
    PreparedStatement stmtRemove = null;
    IPOChild poChild = null;
    try {
      stmtCreate = con.prepareStatement(CREATE);
      stmtRemove = con.prepareStatement(REMOVE);
      Iterator it = objectList.iterator();
      while (it.hasNext()) {
        poChild = (IPOChild)it.next();
        PersistentObject po = (PersistentObject)poChild;
        switch (poChild.getDbFlag()) {
        case 'D':
          stmtRemove.setLong(1, parentID);
          stmtRemove.setLong(2, po.getID());
          stmtRemove.executeUpdate();
          break;
        case 'I':
          stmtCreate.setLong(1, parentID);
          stmtCreate.setLong(2, po.getID());
          stmtCreate.setLong(3, sysUserID);
          stmtCreate.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
          stmtCreate.executeUpdate();
        }
      }
    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle); return;
    }
    finally {
      try {
        if (stmtCreate != null) {
          stmtCreate.close();
        }
        if (stmtRemove != null)
          stmtRemove.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }
  }

  public double getSumAmount(Transaction trans, String amountColumn, String tableName, SelectionCriteria sc)
    throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // "0 = 0" is always true and lets the criteria condition be appended with a plain AND.
      String sqlStatement = " SELECT SUM ( " + amountColumn + " ) FROM " + tableName + " WHERE 0 = 0 ";
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);

      }

      rs = stmt.executeQuery();
      // SUM over no matching rows yields SQL NULL, which ResultSet.getDouble returns as 0.
      if (rs.next())
        return rs.getDouble(1); return 0.0D;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return 0.0D;
  }

  /**
   * Sets STATUS_ID for the record whose key column is tableName + "_ID", and also stamps the user
   * and time.
   */
  public void updateStatus(Transaction trans, String tableName, long id, long newStatusID)
    throws ServerArchipelException
  {
    updateColumn(trans, tableName, "STATUS_ID", id, Long.valueOf(newStatusID));
  }

  /**
   * Null is refused because a null bind needs an SQL type; the sqlType passed on is only used for
   * a null value, which is already excluded here.
   */
  public void updateColumn(Transaction trans, String tableName, String columnName, long id, Object value)
    throws ServerArchipelException
  {
    if (value == null) {
      throw new IllegalArgumentException("Value is null, please use method with sqlType ");
    }
    updateColumn(trans, tableName, columnName, id, value, 1);
  }

  /**
   * The key column name is derived as tableName + "_ID". Example: table ORDERS uses ORDERS_ID.
   */
  public void updateColumn(Transaction trans, String tableName, String columnName, long id, Object value, int sqlType)
    throws ServerArchipelException
  {
    updateColumn(trans, tableName, tableName + "_ID", Long.valueOf(id), columnName, value, sqlType);
  }

  /**
   * Updates one column and also stamps SYSTEMUSER_ID and TIMESTAMP. Example: "UPDATE T SET C = ?,
   * SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE K = ?". A null valueWhere becomes "K is null" with only
   * three parameters. Only Long, Integer, String, Double, Date and Timestamp can be bound; any
   * other type throws, and the catch passes it to the handler.
   */
  public void updateColumn(Transaction trans, String tableName, String columnWhere, Object valueWhere, String columnToUpdate, Object value, int sqlType)
    throws ServerArchipelException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    try {
      con = trans.getConnection();
      String sqlStatement = "UPDATE " + tableName + " SET " + columnToUpdate + " = ?, " + "SYSTEMUSER_ID = ?, " + "TIMESTAMP = ? " + " WHERE " + columnWhere;
      if (valueWhere == null)
        sqlStatement = sqlStatement + " is null ";
      else {
        sqlStatement = sqlStatement + " = ? ";
      }
      stmt = con.prepareStatement(sqlStatement);
      // For a null value the caller's sqlType tells the driver the column type.
      if (value == null) {
        stmt.setNull(1, sqlType);
      } else {
        if ((value instanceof Long))
          stmt.setLong(1, ((Long)value).longValue());
        else if ((value instanceof Integer))
          stmt.setInt(1, ((Integer)value).intValue());
        else if ((value instanceof String))
          stmt.setString(1, (String)value);
        else if ((value instanceof Double))
          stmt.setDouble(1, ((Double)value).doubleValue());
        else if ((value instanceof Date))
          stmt.setDate(1, (Date)value);
        else if ((value instanceof Timestamp))
          stmt.setTimestamp(1, (Timestamp)value);
        else {
          throw new IllegalArgumentException("Wrong value class: " + value + " for column " + columnToUpdate);
        }
      }

      stmt.setLong(2, trans.getSysUserID());
      stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      if (valueWhere != null) {
        if ((valueWhere instanceof Long))
          stmt.setLong(4, ((Long)valueWhere).longValue());
        else if ((valueWhere instanceof Integer))
          stmt.setInt(4, ((Integer)valueWhere).intValue());
        else if ((valueWhere instanceof String))
          stmt.setString(4, (String)valueWhere);
        else if ((valueWhere instanceof Double))
          stmt.setDouble(4, ((Double)valueWhere).doubleValue());
        else if ((valueWhere instanceof Date))
          stmt.setDate(4, (Date)valueWhere);
        else if ((valueWhere instanceof Timestamp))
          stmt.setTimestamp(4, (Timestamp)valueWhere);
        else {
          throw new IllegalArgumentException("Wrong value Where class: " + valueWhere + " for  column " + columnWhere);
        }
      }

      stmt.execute();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Expresses membership as OR-ed equality tests. Example: column ID with values [5, 9] and no
   * bind variables gives " ( (ID - 5) = 0  or (ID - 9) = 0  ) ". Null or empty lists return null.
   */
  protected String getEquivalentORStatement(String idColumn, ArrayList possibleValues, boolean useBindVariable)
  {
    String sqlOR = "";
    if ((possibleValues == null) || (possibleValues.size() <= 0))
      return null;
    boolean firstTime = true;
    StringBuilder result = new StringBuilder(sqlOR);
    for (int i = 0; i < possibleValues.size(); i++)
    {
      if (firstTime) {
        firstTime = false;
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " ( " });
      }
      else {
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " or " });
      }
      ABSUtil.concatenateStringsToStringBuilder(result, new String[] { getSmallSql(idColumn, possibleValues.get(i), useBindVariable) });
      ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " = 0 " });
    }
    ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " ) " });
    sqlOR = result.toString();
    return sqlOR;
  }

  /**
   * Example: column ID with [5, 9] gives "ID IN (5 , 9) ", or "ID IN (? , ?) " with bind
   * variables, or NOT IN when in is false. Strings are inserted as written without quotes, and
   * PersistentObjects contribute their id. Null or empty lists return null.
   */
  protected String getEquivalentINStatement(String idColumn, ArrayList possibleValues, boolean useBindVariable, boolean in)
  {
    String sqlOR = "(";
    if ((possibleValues == null) || (possibleValues.size() <= 0))
      return null;
    boolean firstTime = true;
    StringBuilder result = new StringBuilder(sqlOR);
    for (int i = 0; i < possibleValues.size(); i++) {
      if (firstTime)
        firstTime = false;
      else {
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " , " });
      }
      if (useBindVariable) {
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { "?" });
      } else {
        Object possibleValue = possibleValues.get(i);
        if ((possibleValue instanceof String))
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { (String)possibleValue });
        else if ((possibleValue instanceof Long))
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { String.valueOf(possibleValue) });
        else if ((possibleValue instanceof Integer))
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { String.valueOf(possibleValue) });
        else if ((possibleValue instanceof Character))
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { String.valueOf(possibleValue) });
        else if ((possibleValue instanceof Double))
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { String.valueOf(possibleValue) });
        else if ((possibleValue instanceof PersistentObject)) {
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { String.valueOf(((PersistentObject)possibleValue).getID()) });
        }
      }
    }
    ABSUtil.concatenateStringsToStringBuilder(result, new String[] { ") " });
    sqlOR = result.toString();
    return idColumn + (in ? " IN " : " NOT IN ") + sqlOR;
  }

  protected String getEquivalentINStatement(String idColumn, ArrayList possibleValues, boolean useBindVariable)
  {
    return getEquivalentINStatement(idColumn, possibleValues, useBindVariable, true);
  }

  /**
   * Builds one "(column - value)" term. Example: ("ID", 5L, false) gives "(ID - 5)" and with bind
   * variables "(ID - ? )".
   */
  protected String getSmallSql(String idColumn, Object possibleValue, boolean useBindVariable)
  {
    String sqlOR = "(" + idColumn + " - ";
    if (useBindVariable) {
      sqlOR = sqlOR + "? ";
    } else {
      if ((possibleValue instanceof String))
        sqlOR = sqlOR + (String)possibleValue;
      else if ((possibleValue instanceof Long))
        sqlOR = sqlOR + possibleValue;
      else if ((possibleValue instanceof Integer))
        sqlOR = sqlOR + possibleValue;
      else if ((possibleValue instanceof Character))
        sqlOR = sqlOR + possibleValue;
      else if ((possibleValue instanceof Double))
        sqlOR = sqlOR + possibleValue;
      else if ((possibleValue instanceof PersistentObject)) {
        sqlOR = sqlOR + ((PersistentObject)possibleValue).getID();
      }
    }
    sqlOR = sqlOR + ")";

    return sqlOR;
  }

  /**
   * The long is boxed so that the Object overload handles it like any other integral value.
   */
  protected boolean realValueMatchWantedValue(int relOperator, Object wantedValue, long dbObj)
  {
    return realValueMatchWantedValue(relOperator, wantedValue, Long.valueOf(dbObj));
  }

  /**
   * Evaluates a relational operator in memory, for a database value against a wanted value. Codes
   * 13 and 14 test for null, and a null database value fails any other operator. Dates, integral
   * numbers and Doubles support codes 1 to 6, while Strings and other types support only 1 and 2.
   * An operator a type does not handle counts as a match. Example: db 7L, wanted Integer 5,
   * operator 3 gives true.
   */
  protected boolean realValueMatchWantedValue(int relOperator, Object wantedValue, Object dbObj)
  {
    if (relOperator == 13)
      return dbObj == null;
    if (relOperator == 14) {
      return dbObj != null;
    }
    if (dbObj == null) {
      return false;
    }
    if ((dbObj instanceof Date)) {
      Date wantedDate = (Date)wantedValue;
      Date dbDate = (Date)dbObj;

      // For Dates: 3 needs after, 4 not before, 6 before and 5 not after the wanted date.
      if (((relOperator == 1) && (!dbDate.equals(wantedDate))) || ((relOperator == 2) && (dbDate.equals(wantedDate))) || ((relOperator == 3) && (!dbDate.after(wantedDate))) || ((relOperator == 4) && (dbDate.before(wantedDate))) || ((relOperator == 6) && (!dbDate.before(wantedDate))) || ((relOperator == 5) && (dbDate.after(wantedDate))))
      {
        return false;
      }
    } else {
      if ((dbObj instanceof Integer) || (dbObj instanceof Long)) {
        // For integral values the wanted value has to be a Long or an Integer, or the cast throws
        // ClassCastException.
        long wantedLong = (wantedValue instanceof Long) ? ((Long)wantedValue).longValue() : ((Integer)wantedValue).longValue();
        long dbLong = (dbObj instanceof Long) ? ((Long)dbObj).longValue() : ((Integer)dbObj).longValue();

        return ((relOperator != 1) || (dbLong == wantedLong)) && ((relOperator != 2) || (dbLong != wantedLong)) && ((relOperator != 3) || (dbLong > wantedLong)) && ((relOperator != 4) || (dbLong >= wantedLong)) && ((relOperator != 6) || (dbLong < wantedLong)) && ((relOperator != 5) || (dbLong <= wantedLong));
      }if ((dbObj instanceof Double)) {
        double wantedDouble = ((Double)wantedValue).doubleValue();
        double dbDouble = ((Double)dbObj).doubleValue();

        if (((relOperator == 1) && (dbDouble != wantedDouble)) || ((relOperator == 2) && (dbDouble == wantedDouble)) || ((relOperator == 3) && (dbDouble <= wantedDouble)) || ((relOperator == 4) && (dbDouble < wantedDouble)) || ((relOperator == 6) && (dbDouble >= wantedDouble)) || ((relOperator == 5) && (dbDouble > wantedDouble)))
        {
          return false;
        }
      } else if ((dbObj instanceof String)) {
        String dbString = (String)dbObj;
        String wantedString;
        // A Boolean wanted value is compared as "Y" or "N", the same encoding getBinding uses.
        if ((wantedValue instanceof Boolean)) {
          boolean wantedBoolean = ((Boolean)wantedValue).booleanValue();
          wantedString = wantedBoolean ? "Y" : "N";
        } else {
          wantedString = (String)wantedValue;
        }
        if (((relOperator == 1) && (!dbString.equals(wantedString))) || ((relOperator == 2) && (dbString.equals(wantedString))))
        {
          return false;
        }
      } else if (((relOperator == 1) && (!dbObj.equals(wantedValue))) || ((relOperator == 2) && (dbObj.equals(wantedValue))))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Base implementation returns -1; subclasses can override it.
   */
  public long getUnique(Transaction trans, T po) throws ServerArchipelException
  {
    return -1L;
  }

  /**
   * Reads the sequence's current state without consuming a value. The MSSQL branch computes what
   * getSequenceNextValMSSql would hand out next: last_number + 1, or min_value when that is
   * larger. The result is returned as text, or "" when the sequence is unknown.
   */
  public String getSequenceNextNumber(Transaction trans, String seqName) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Connection conn = trans.getConnection();

    String sqlStatement = "";

    if (isOracleServer()) {
      sqlStatement = "select to_char(last_number)from user_sequences where sequence_name = ? ";
    }
    else {
      sqlStatement = "select cast((case when (last_number+1) > min_value then (last_number+1) else min_value end) as varchar) from mssql_sequence where sequence_name = ? ";
    }
    try
    {
      stmt = conn.prepareStatement(sqlStatement);
      stmt.setString(1, seqName);
      rs = stmt.executeQuery();
      if (rs.next()) {
        return rs.getString(1);
      }
      return "";
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Builds a LEFT OUTER JOIN to a description table for one language. A languageID of 0 or more is
   * written in as a literal; -1 leaves "? " for the caller to bind. Example: ("P.COLOR_ID",
   * "COLOR_DESC.COLOR_ID", "COLOR_DESC", 2) joins on COLOR_DESC.LANGUAGE_ID = 2.
   */
  protected static String getCFsDescription(String columnIDName, String columnIDNameDesc, String tableNameDesc, long languageID)
  {
    String bind = "? ";
    if (languageID > -1L) {
      bind = String.valueOf(languageID);
    }
    return " LEFT OUTER JOIN " + tableNameDesc + " ON (" + columnIDName + " = " + columnIDNameDesc + " AND " + tableNameDesc + ".LANGUAGE_ID = " + bind + " ) ";
  }

  /**
   * The description table and its key are derived from tableName: table COLOR gives COLOR_DESC
   * joined on COLOR_DESC.COLOR_ID.
   */
  public static String getCFsDescription(String columnIDName, String tableName, long languageID)
  {
    return getCFsDescription(columnIDName, tableName + "_DESC." + tableName + "_ID", tableName + "_DESC", languageID);
  }

  /**
   * Uses -1, so the language stays a "? " placeholder to be bound by the caller.
   */
  public static String getCFsDescription(String columnIDName, String tableName)
  {
    return getCFsDescription(columnIDName, tableName + "_DESC." + tableName + "_ID", tableName + "_DESC", -1L);
  }

  /**
   * Scalar subselect for the description in one language; the language id is left as a bind
   * parameter.
   */
  public static String getCFsDescriptionSubSelect(String columnIDName, String tableName)
  {
    return "(select DESCRIPTION from " + tableName + "_DESC " + "where " + tableName + "_DESC." + tableName + "_ID=" + columnIDName + " and LANGUAGE_ID = ?)";
  }

  /**
   * Same subselect, with languageID placed into the SQL text as given.
   */
  public static String getCFsDescriptionSubSelect(String columnIDName, String tableName, String languageID)
  {
    return "(select DESCRIPTION from " + tableName + "_DESC " + "where " + tableName + "_DESC." + tableName + "_ID=" + columnIDName + " and LANGUAGE_ID = " + languageID + ")";
  }

  /**
   * Like the description subselect but returns LONGDESCRIPTION, with languageID placed into the
   * text.
   */
  public static String getCFsLongDescriptionSubSelect(String columnIDName, String tableName, String languageID)
  {
    return "(select " + tableName + "_DESC.LONGDESCRIPTION" + " from " + tableName + "_DESC " + "where " + tableName + "_DESC." + tableName + "_ID=" + columnIDName + " and LANGUAGE_ID = " + languageID + ")";
  }

  /**
   * Reads SYSTEMUSER_ID and TIMESTAMP of one row by tableName + "_ID". Errors go to the handler
   * with the given locale, and null is returned when the handler returns normally.
   */
  public static POUpdateInfo getPOUpdateInfo(Transaction trans, String tableName, long id, Locale locale)
    throws ServerArchipelException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn = trans.getConnection();
      stmt = conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from " + tableName + " where " + tableName + "_ID = ? ");
      stmt.setLong(1, id);
      rs = stmt.executeQuery();
      rs.next();
      return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ", null, locale);
    }
    finally
    {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex, " ", null, locale);
      }
    }
    return null;
  }

  /**
   * Instance form of the lookup above, using TABLENAME and the session locale; a blank TABLENAME
   * fails at once with IllegalArgumentException.
   */
  public POUpdateInfo getPOUpdateInfo(Transaction trans, long id) throws ServerArchipelException {
    if ((this.TABLENAME == null) || ("".equalsIgnoreCase(this.TABLENAME.trim()))) {
      throw new IllegalArgumentException("TABLENAME was not set in " + getClass().getName());
    }

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    POUpdateInfo po = null;
    try {
      conn = trans.getConnection();
      stmt = conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from " + this.TABLENAME + " where " + this.TABLENAME + "_ID = ? ");
      stmt.setLong(1, id);
      rs = stmt.executeQuery();
      rs.next();
      po = new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
    } catch (Exception ex) {
      po = null;
      ExceptionHandlerServer.handle(ex, " ", null, getSession().getLocale());
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex, " ", null, getSession().getLocale());
      }
    }
    return po;
  }

  /**
   * Deletes rows that match every column/value pair, matched by position in the two lists. A null
   * value becomes "COL is null" and binds nothing; others become "COL = ?". Example: columns [A,
   * B] give "DELETE T WHERE A = ? AND B = ?". Only Long, Integer, String and Double values can be
   * bound.
   */
  public void removeRecords(Transaction trans, String tableName, ArrayList columnsWhere, ArrayList valuesWhere) throws ServerArchipelException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    try {
      con = trans.getConnection();
      String sqlStatement = "DELETE " + tableName + " WHERE ";

      StringBuilder result = new StringBuilder(sqlStatement);
      for (int i = 0; i < columnsWhere.size(); i++) {
        if (i > 0) {
          ABSUtil.concatenateStringsToStringBuilder(result, new String[] { " AND " });
        }
        Object valueWhere = valuesWhere.get(i);
        ABSUtil.concatenateStringsToStringBuilder(result, new String[] { (String)columnsWhere.get(i), valueWhere == null ? " is null " : " = ? " });
      }

      sqlStatement = result.toString();
      stmt = con.prepareStatement(sqlStatement);
      for (int i = 0; i < columnsWhere.size(); i++) {
        Object valueWhere = valuesWhere.get(i);
        if (valueWhere != null) {
          if ((valueWhere instanceof Long))
            stmt.setLong(i + 1, ((Long)valueWhere).longValue());
          else if ((valueWhere instanceof Integer))
            stmt.setInt(i + 1, ((Integer)valueWhere).intValue());
          else if ((valueWhere instanceof String))
            stmt.setString(i + 1, (String)valueWhere);
          else if ((valueWhere instanceof Double))
            stmt.setDouble(i + 1, ((Double)valueWhere).doubleValue());
          else {
            throw new IllegalArgumentException("Wrong value Where class: " + valueWhere + " for  column " + (String)columnsWhere.get(i));
          }
        }

      }

      stmt.execute();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Single-condition form; it wraps the column and value into one-element lists.
   */
  public void removeRecords(Transaction trans, String tableName, String columnWhere, Object valueWhere)
    throws ServerArchipelException
  {
    ArrayList<String> columnsWhere = new ArrayList();
    ArrayList<Object> valuesWhere = new ArrayList();
    columnsWhere.add(columnWhere);
    valuesWhere.add(valueWhere);
    removeRecords(trans, tableName, columnsWhere, valuesWhere);
  }

  /**
   * Two-condition form; both conditions are joined with AND.
   */
  public void removeRecords(Transaction trans, String tableName, String columnWhere, Object valueWhere, String columnWhere2, Object valueWhere2)
    throws ServerArchipelException
  {
    ArrayList<String> columnsWhere = new ArrayList();
    ArrayList<Object> valuesWhere = new ArrayList();
    columnsWhere.add(columnWhere);
    valuesWhere.add(valueWhere);
    columnsWhere.add(columnWhere2);
    valuesWhere.add(valueWhere2);
    removeRecords(trans, tableName, columnsWhere, valuesWhere);
  }
  /**
   * Server type 0 is treated as Oracle and 1 as MSSQL; getSequenceNextVal routes every non-zero
   * type to the MSSQL table.
   */
  public static boolean isOracleServer() {
    return ServerMgr.getInstance().getServerType() == 0;
  }

  public static boolean isMSSqlServer()
  {
    return ServerMgr.getInstance().getServerType() == 1;
  }

  /**
   * Returns the dialect's string-length function name, or null for a server type that is neither
   * of the two.
   */
  public static String getSQLLenghtFunction() {
    if (isOracleServer())
      return "length";
    if (isMSSqlServer())
      return "len";
    return null;
  }

  /**
   * Returns the dialect's substring function name, or null for any other server type.
   */
  public static String getSQLSubstringFunction()
  {
    if (isOracleServer())
      return "substr";
    if (isMSSqlServer()) {
      return "substring";
    }
    return null;
  }

  /**
   * Checks user_sequences on Oracle and the emulated sequence table elsewhere; true when at least
   * one row matches the name.
   */
  public boolean existsSequence(Transaction trans, String seqName) throws SQLException {
    Connection conn = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement = "";

    if (ServerMgr.getInstance().getServerType() == 0)
      sqlStatement = "select * from user_sequences where sequence_name = ? ";
    else {
      sqlStatement = "select * from mssql_sequence where sequence_name = ? ";
    }
    try {
      stmt = conn.prepareStatement(sqlStatement);
      stmt.setString(1, seqName);

      rs = stmt.executeQuery();
      if (rs.next()) {
        return true;
      }
      return false;
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Returns a localized wording for operator codes 1 to 6 and "?" for any other code.
   */
  protected String getMsgShouldBe(int relOp)
  {
    switch (relOp) {
    case 1:
      return getResourceBundle().getString("msgEqual");
    case 2:
      return getResourceBundle().getString("msgNotEqual");
    case 6:
      return getResourceBundle().getString("msgLessThan");
    case 3:
      return getResourceBundle().getString("msgGreaterThan");
    case 4:
      return getResourceBundle().getString("msgGreaterOrEqualThan");
    case 5:
      return getResourceBundle().getString("msgLessOrEqualThan");
    }
    return "?";
  }

  public Object selectOneColumnGeneric(Transaction trans, String sqlStatement)
    throws ServerArchipelException
  {
    Connection conn = trans.getConnection();
    return selectOneColumnGeneric(conn, sqlStatement, null);
  }

  public Object selectOneColumnGeneric(Transaction trans, String sqlStatement, SelectionCriteria sc)
    throws ServerArchipelException
  {
    Connection conn = trans.getConnection();
    return selectOneColumnGeneric(conn, sqlStatement, sc);
  }

  public Object selectOneColumnGeneric(Connection conn, String sqlStatement)
    throws ServerArchipelException
  {
    return selectOneColumnGeneric(conn, sqlStatement, null);
  }

  /**
   * Appends the criteria conditions directly to sqlStatement, so the statement has to end where a
   * leading AND or OR fits. It returns the first column of the first row as an Object, or null
   * when there is no row. Query errors are only logged, so a failure also returns null.
   */
  public Object selectOneColumnGeneric(Connection conn, String sqlStatement, SelectionCriteria sc)
    throws ServerArchipelException
  {
    Object ret = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlWhere = "";
    try
    {
      if (sc != null) {
        sqlWhere = getSQLWhereForOneColumnGeneric(sc);
        if (sqlWhere != null)
          sqlStatement = sqlStatement + sqlWhere + " ";
      }

      stmt = conn.prepareStatement(sqlStatement);
      if (sc != null)
        doBindVariables(stmt, sc);
      rs = stmt.executeQuery();
      if (rs.next()) {
        ret = rs.getObject(1);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
    finally
    {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null)
          stmt.close();
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return ret;
  }

  /**
   * Every condition, including the first, starts with its own boolean operator and uses an empty
   * field name. Example: two conditions give "  AND <clause> OR <clause>". Null criteria or no
   * conditions give null.
   */
  public String getSQLWhereForOneColumnGeneric(SelectionCriteria sc)
  {
    if (sc == null) {
      return null;
    }
    int noOfConditions = sc.getNoConditions();
    if (noOfConditions == 0) {
      return null;
    }
    String sqlWhere = "  " + getBooleanOperator(sc.getBoolOperator(0)) + " " + getOneWhereClause("", sc.getField(0), sc.getRelOperator(0));

    for (int i = 1; i < noOfConditions; i++) {
      sqlWhere = sqlWhere.concat(" " + getBooleanOperator(sc.getBoolOperator(i)) + " " + getOneWhereClause("", sc.getField(i), sc.getRelOperator(i)));
    }

    return sqlWhere;
  }

  /**
   * Runs stmt again after a failed load: up to two attempts, each logged and preceded by a 500 ms
   * pause. It returns the result set positioned on the first row once one appears. An id of 0 or
   * less is logged and fails at once with NO_DATA_FOUND, as does a second empty attempt. stmt must
   * already have its parameters bound.
   */
  public ResultSet reload(PreparedStatement stmt, PersistentObject obj)
    throws Exception
  {
    ResultSet rs = null;
    if (obj.getID() > 0L) {
      boolean statusLoad = false;
      for (int i = 0; (i < 2) && (!statusLoad); i++) {
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        ExceptionHandlerServer.addToLog("Time : " + currentTimestamp + " SQL : " + this.LOAD + " for id =  " + obj.getID() + " FAILED!!");
        try
        {
          Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
        }
        rs = stmt.executeQuery();
        if (rs.next()) {
          statusLoad = true;
          ExceptionHandlerServer.addToLog("Time : " + currentTimestamp + " id : " + obj.getID() + " loaded OK after reload nr : " + i);
        }

      }

      if (!statusLoad) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      return rs;
    }

    ExceptionHandlerServer.addToLog(this.LOAD + " for id =  " + obj.getID() + " not found!!");
    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  /**
   * A string of just "," means every column is visible; otherwise the index has to appear between
   * two commas. Example: ",3,7," with 7 gives true.
   */
  public boolean isVisibleCol(String visibleColumns, int col1) {
    String tmp = "," + String.valueOf(col1) + ",";
    return (visibleColumns.equals(",")) || (visibleColumns.indexOf(tmp) >= 0);
  }

  /**
   * Reads the whole reader line by line and adds "\n" after each line. An IOException is only
   * logged and the text read so far is returned. The reader is closed in every case. A null reader
   * gives null.
   */
  public static StringBuffer saveReader(Reader body) {
    if (body == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    String line = "";
    try {
      try {
        BufferedReader b = new BufferedReader(body);
        while ((line = b.readLine()) != null)
          sb.append(line + "\n");
      }
      catch (IOException e) {
        ExceptionHandlerServer.handleWithLogOnly(e, ""); } return sb;
    }
    finally
    {
      try {
        body.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  public static String getStrFromReader(Reader body)
  {
    if (body == null) {
      return null;
    }

    StringBuffer result = saveReader(body);
    if (result == null) {
      return null;
    }

    return result.toString();
  }

  /**
   * Adds value to the current column value in the database ("C = ? + C") and stamps the user and
   * time. The where value is bound as parameter 4. Only Long, Integer, String, Double, Date and
   * Timestamp can be bound.
   */
  public void updateByAddingToColumn(Transaction trans, String tableName, String columnWhere, Object valueWhere, String columnToUpdate, Object value)
    throws ServerArchipelException
  {
    if (value == null) {
      throw new IllegalArgumentException("Value is null, please use method with sqlType ");
    }
    Connection con = null;
    PreparedStatement stmt = null;
    try {
      con = trans.getConnection();
      String sqlStatement = "UPDATE " + tableName + " SET " + columnToUpdate + " = ? + " + columnToUpdate + ", " + "SYSTEMUSER_ID = ?, " + "TIMESTAMP = ? " + " WHERE " + columnWhere + " = ? ";

      stmt = con.prepareStatement(sqlStatement);
      if ((value instanceof Long))
        stmt.setLong(1, ((Long)value).longValue());
      else if ((value instanceof Integer))
        stmt.setInt(1, ((Integer)value).intValue());
      else if ((value instanceof String))
        stmt.setString(1, (String)value);
      else if ((value instanceof Double))
        stmt.setDouble(1, ((Double)value).doubleValue());
      else if ((value instanceof Date))
        stmt.setDate(1, (Date)value);
      else if ((value instanceof Timestamp))
        stmt.setTimestamp(1, (Timestamp)value);
      else {
        throw new IllegalArgumentException("Wrong value class: " + value + " for column " + columnToUpdate);
      }

      stmt.setLong(2, trans.getSysUserID());
      stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      if (valueWhere != null) {
        if ((valueWhere instanceof Long))
          stmt.setLong(4, ((Long)valueWhere).longValue());
        else if ((valueWhere instanceof Integer))
          stmt.setInt(4, ((Integer)valueWhere).intValue());
        else if ((valueWhere instanceof String))
          stmt.setString(4, (String)valueWhere);
        else if ((valueWhere instanceof Double))
          stmt.setDouble(4, ((Double)valueWhere).doubleValue());
        else if ((valueWhere instanceof Date))
          stmt.setDate(4, (Date)valueWhere);
        else if ((valueWhere instanceof Timestamp))
          stmt.setTimestamp(4, (Timestamp)valueWhere);
        else {
          throw new IllegalArgumentException("Wrong value Where class: " + valueWhere + " for  column " + columnWhere);
        }
      }

      stmt.execute();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      try {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Returns a mask of length maxCol + 1 of the ordered columns. The sign of an index is dropped,
   * so -3 and 3 both set entry 3. Duplicates are stripped first, and this changes the criteria's
   * own list.
   */
  protected boolean[] getOrdereredColumns(SelectionCriteria sc, int maxCol)
  {
    ArrayList<Integer> orderedColumns = sc.getOrderedColumns();
    removeDuplicateColumns(orderedColumns);
    boolean[] result = new boolean[maxCol + 1];
    Iterator<Integer> it = orderedColumns.iterator();
    while (it.hasNext()) {
      int idx = ((Integer)it.next()).intValue();
      result[Math.abs(idx)] = true;
    }
    return result;
  }

  protected ABSResourceBundle getResourceBundle()
  {
    return getResourceBundle("PersistenceDelegateMessages_Res");
  }

  /**
   * Uses the session locale, or the JVM default locale when there is no current session.
   */
  protected ABSResourceBundle getResourceBundle(String bundleName) {
    return ABSResourceBundle.getBundle(bundleName, getSession() == null ? Locale.getDefault() : getSession().getLocale());
  }

  /**
   * Every session-dependent method reads its session through this call, so subclasses can override
   * it.
   */
  protected Session getSession()
  {
    return AppServer.getCurrentSession();
  }

  /**
   * Session variables are keyed by the concrete class, so each delegate subclass keeps its own
   * flags and overrides within a session.
   */
  protected void setSessionVariable(String key, Object value)
  {
    SessionCache.setSessionVariable(getClass(), key, value);
  }

  protected <U> U getSessionVariable(String key)
  {
    return (U)SessionCache.getSessionVariable(getClass(), key);
  }

  protected <U> U getSessionVariable(String key, U defaultValue)
  {
    return (U)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Byte getSessionVariableByteType(String key, Byte defaultValue)
  {
    return (Byte)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Short getSessionVariableShortType(String key, Short defaultValue)
  {
    return (Short)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Integer getSessionVariableIntegerType(String key, Integer defaultValue)
  {
    return (Integer)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Long getSessionVariableLongType(String key, Long defaultValue)
  {
    return (Long)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Float getSessionVariableFloatType(String key, Float defaultValue)
  {
    return (Float)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Double getSessionVariableDoubleType(String key, Double defaultValue)
  {
    return (Double)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Character getSessionVariableCharacterType(String key, Character defaultValue)
  {
    return (Character)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  protected Boolean getSessionVariableBooleanType(String key, Boolean defaultValue)
  {
    return (Boolean)SessionCache.getSessionVariable(getClass(), key, defaultValue);
  }

  /**
   * Defaults to true, so constraint violations are logged by the handler unless a caller has
   * switched the flag off.
   */
  protected boolean isLogUniqueConstrainedException()
  {
    return getSessionVariableBooleanType("logUniqueConstrainedException", Boolean.valueOf(true)).booleanValue();
  }

  protected void setLogUniqueConstrainedException(boolean logUniqueConstrainedException)
  {
    setSessionVariable("logUniqueConstrainedException", Boolean.valueOf(logUniqueConstrainedException));
  }

  protected void setCodeLength(int codeLength)
  {
    setSessionVariable("codeLength", Integer.valueOf(codeLength));
  }

  /**
   * Length used by lpadForCode; defaults to 10 when not set for this session.
   */
  protected int getCodeLength()
  {
    return getSessionVariableIntegerType("codeLength", Integer.valueOf(10)).intValue();
  }

  /**
   * Defaults to true; only storeInfo reads this flag, while load and remove take it as a parameter
   * instead.
   */
  protected boolean isLogNoDataFoundException()
  {
    return getSessionVariableBooleanType("logNoDataFoundException", Boolean.valueOf(true)).booleanValue();
  }

  protected void setLogNoDataFoundException(boolean logNoDataFoundException)
  {
    setSessionVariable("logNoDataFoundException", Boolean.valueOf(logNoDataFoundException));
  }

  /**
   * A per-session override set through setDuplicateColumnsByRowNumOverride takes precedence over
   * the field.
   */
  public int[][] getDuplicateColumnsByRowNumOverride() {
    int[][] overrideValue = (int[][])getSessionVariable("duplicateColumnsByRowNum", null);
    if (overrideValue != null) {
      return overrideValue;
    }
    return this.duplicateColumnsByRowNum;
  }

  protected void setDuplicateColumnsByRowNumOverride(int[][] overrideValue)
  {
    setSessionVariable("duplicateColumnsByRowNum", overrideValue);
  }

  /**
   * A session value under "additionalColumnsByRowNum" takes precedence over the field.
   */
  public Object[][] getAdditionalColumnsByRowNumOverride() {
    Object[][] overrideValue = (Object[][])getSessionVariable("additionalColumnsByRowNum", null);
    if (overrideValue != null) {
      return overrideValue;
    }
    return this.additionalColumnsByRowNum;
  }

  /**
   * Code 9 joins conditions with AND and 10 with OR; any other code throws
   * IllegalArgumentException.
   */
  protected String getBooleanOperator(int index) {
    switch (index) {
    case 9:
      return "AND";
    case 10:
      return "OR";
    }
    throw new IllegalArgumentException("Wrong boolean operator " + index);
  }

  /**
   * Passes the plant id of the session's current business unit, or -1 when the session, unit or
   * plant is missing. Errors are only logged, and null is then returned.
   */
  public Flag getAutoFlag(Transaction trans, int type)
  {
    Flag flag = null;
    try
    {
      flag = AppServer.getInstance().getAutoFlag(trans, type, (getSession() == null) || (getSession().getCurrentBusinessUnit() == null) || (getSession().getCurrentBusinessUnit().getPlant() == null) ? -1L : getSession().getCurrentBusinessUnit().getPlant().getID());
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    return flag;
  }
}
