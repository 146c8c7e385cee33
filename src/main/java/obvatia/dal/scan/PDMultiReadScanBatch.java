/*
 * Persists MultiReadScanBatch rows in the MULTIREADSCANBATCH table over JDBC, and starts
 * database-side processing of a batch through stored functions. The instance initializer fills the
 * inherited statement fields with SQL from the private static builders. create, store and loadInfo
 * receive an already prepared statement and must bind and read columns in exactly the builders'
 * order. The Transaction-based methods take their connection from the Transaction and close only
 * the statements and result sets they open. Their failures go to ExceptionHandlerServer.handle; if
 * that returns, they fall through to the list built so far, 0 for the delete, or -1 for the calls.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

  {
    // Runs for every new instance, so the dialect of the lock query is chosen from isOracleServer
    // at construction, not per call.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  @Override
  public ArrayList<MultiReadScanBatch> getCollection(Transaction trans, SelectionCriteria sc)
      throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<MultiReadScanBatch> al = null;

    try {
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);

      // getSQLSelectAll ends in where 0=0, so a filter can always be joined with AND. Binding runs
      // only when a filter was added, because the base query has no placeholders.
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);

      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      al = new ArrayList<>(rs.getFetchSize());

      int index;
      MultiReadScanBatch multireadscanbatch;

      while (rs.next()) {
        // index restarts at 1 for every row: the ID comes first, and the remaining reads must
        // follow the SELECT list order.
        index = 1;
        long id = rs.getLong(index++);
        multireadscanbatch = new MultiReadScanBatch(id);

        multireadscanbatch.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
        multireadscanbatch.setWorkstation(new Workstation(rs.getLong(index++)));

        long relatedOID;
        relatedOID = rs.getLong(index++); //OID_PackingNote
        // getLong yields 0 for SQL NULL, so wasNull is what tells a batch with no packing note,
        // left as null, from a real ID; loadInfo repeats the same check.
        if (rs.wasNull()) {
          multireadscanbatch.setPackingNote(null);
        } else {
          multireadscanbatch.setPackingNote(new PackingNote(relatedOID));
        }

        multireadscanbatch.setSystemUserID(rs.getLong(index++));
        multireadscanbatch.setTimestamp(rs.getTimestamp(index++));
        al.add(multireadscanbatch);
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
    // al is still null if the failure came before the list was created and handle did not throw.
    return al;
  }

  @Override
  public void loadInfo(Connection conn, PreparedStatement stmt, MultiReadScanBatch po) throws Exception {
    ResultSet rs = null;
    int index = 1;
    MultiReadScanBatch multireadscanbatch = po;
    try {
      stmt.setLong(index++, multireadscanbatch.getID());
      rs = stmt.executeQuery();

      if (rs.next()) {
        // Column 1 is the ID the object already holds, so reading starts at column 2 and
        // overwrites the fields of po in place.
        index = 2;
        multireadscanbatch.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
        multireadscanbatch.setWorkstation(new Workstation(rs.getLong(index++)));

        long relatedOID;
        relatedOID = rs.getLong(index++); //OID_PackingNote
        if (rs.wasNull()) {
          multireadscanbatch.setPackingNote(null);
        } else {
          multireadscanbatch.setPackingNote(new PackingNote(relatedOID));
        }

        multireadscanbatch.setSystemUserID(rs.getLong(index++));
        multireadscanbatch.setTimestamp(rs.getTimestamp(index++));
      } else {
        // A missing row is raised as an SQLException carrying NO_DATA_FOUND, so callers see an
        // unknown ID as an error rather than an untouched object.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }

  /**
   * Shared by create and store, which differ in bind order. On create, parameter 1 is the new ID
   * and the fields fill 2 to 6. On store, the fields fill 1 to 5 and the ID goes to 6 for the
   * WHERE clause, matching getSQLInsert and getSQLUpdate.
   */
  public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long OID_SystemUser, boolean createOperation) throws Exception {
    long newOID = 0;
    int index = 1;
    MultiReadScanBatch multireadscanbatch = (MultiReadScanBatch) po;

    if (createOperation) {
      try {
        // The new ID comes from getTableNextID and is set on the object before the insert. Any
        // failure getting it is rethrown as an SQLException with the localized message.
        newOID = getTableNextID(conn, "MULTIREADSCANBATCH");
      } catch (Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      multireadscanbatch.setID(newOID);
      stmt.setLong(index++, multireadscanbatch.getID());
    }

    // Business unit and workstation must be set, since their IDs are read without a null check;
    // only the packing note may be absent, and it is written as NUMERIC NULL.
    stmt.setLong(index++, multireadscanbatch.getBusinessUnit().getID());
    stmt.setLong(index++, multireadscanbatch.getWorkstation().getID());

    if (multireadscanbatch.getPackingNote() == null) {
      stmt.setNull(index++, Types.NUMERIC);//OID_PackingNote
    } else {
      stmt.setLong(index++, multireadscanbatch.getPackingNote().getID()); //OID_PackingNote
    }

    stmt.setLong(index++, OID_SystemUser); //OID_SystemUser

    // The timestamp comes from the application server's clock at write time, not from po, so every
    // create or store restamps the row.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();

    // An update that matched no row raises NO_DATA_FOUND; an insert does not check the count. The
    // method returns the new ID on create and 0 on store.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return newOID;
  }

  @Override
  public long create(Connection conn, PreparedStatement stmt, MultiReadScanBatch po, long OID_SystemUser) throws Exception {
    return createOrStore(conn, stmt, po, OID_SystemUser, true);
  }

  @Override
  public void store(Connection conn, PreparedStatement stmt, MultiReadScanBatch po, long OID_SystemUser) throws Exception {
    createOrStore(conn, stmt, po, OID_SystemUser, false);
  }

  @Override
  public int deleteMultiReadBatchesConnectedTo(Transaction trans, long oidWorkstation)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    // Deletes this workstation's batches stamped before the database's current time. The stamps
    // themselves come from the application server's clock in createOrStore.
    String statement = "delete from multireadscanbatch\n"
        + " where workstation_id = ?\n"
        + "   and timestamp < " + (isOracleServer() ? "sysdate" : "getdate()");
    try {
      stmt = con.prepareStatement(statement);
      stmt.setLong(1, oidWorkstation);
      // Returns the number of rows deleted, or 0 below when a failure is handled without being
      // rethrown.
      return stmt.executeUpdate();
    } catch (SQLException sqe) {
      ExceptionHandlerServer.handle(sqe);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException sqe) {
        ExceptionHandlerServer.handle(sqe);
      }
    }
    return 0;
  }

  @Override
  public int callMultiReadScanProcessingForCounts(Transaction trans, long multiReadScanBatchID) throws Exception {
    CallableStatement stmt = null;
    try {
      Connection conn = trans.getConnection();
      // JDBC call escape with a return value: parameter 1 is the function's integer result. It is
      // registered before the batch ID is bound at 2, and read back by index after execute.
      stmt = conn.prepareCall("{? = call pack_multiread.f_domultireadonsiteinventscan(?)}");
      // A null statement yields 0, kept apart from the -1 returned after a handled failure; the
      // two calls below follow the same pattern.
      if (stmt == null) {
        return 0;
      }

      int i = 1;
      stmt.registerOutParameter(i++, Types.INTEGER);

      stmt.setLong(i++, multiReadScanBatchID);

      stmt.execute();
      return stmt.getInt(1);
    } catch (Exception thr) {
      ExceptionHandlerServer.handle(thr);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception thr) {
        ExceptionHandlerServer.handle(thr);
      }
    }
    return -1;
  }

  @Override
  public int callMultiReadScanProcessingForSendToLaundry(Transaction trans, long multiReadScanBatchID) throws Exception {
    CallableStatement stmt = null;
    try {
      Connection conn = trans.getConnection();
      // Like the counts call, but the function takes three inputs: the batch ID, then the fixed
      // values 1 and 3. The receive call passes these identically and differs only in the function
      // name.
      stmt = conn.prepareCall("{? = call pack_multiread.f_domultireadsendscanbatch(?,?,?)}");
      if (stmt == null) {
        return 0;
      }

      int i = 1;
      stmt.registerOutParameter(i++, Types.INTEGER);
      stmt.setLong(i++, multiReadScanBatchID); //multiread_scan_batch
      stmt.setLong(i++, 1);
      stmt.setLong(i++, 3);
      stmt.execute();

      return stmt.getInt(1);
    } catch (Exception thr) {
      ExceptionHandlerServer.handle(thr);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception thr) {
        ExceptionHandlerServer.handle(thr);
      }
    }
    return -1;
  }

  @Override
  public int callMultiReadScanProcessingForReceiveFromLaundry(Transaction trans, long multiReadScanBatchID) throws Exception {
    CallableStatement stmt = null;
    try {
      Connection conn = trans.getConnection();
      stmt = conn.prepareCall("{? = call pack_multiread.f_domultireadreceivescanbatch(?,?,?)}");
      if (stmt == null) {
        return 0;
      }

      int i = 1;
      stmt.registerOutParameter(i++, Types.INTEGER);
      stmt.setLong(i++, multiReadScanBatchID); //multiread_scan_batch
      stmt.setLong(i++, 1);
      stmt.setLong(i++, 3);
      stmt.execute();

      return stmt.getInt(1);
    } catch (Exception thr) {
      ExceptionHandlerServer.handle(thr);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception thr) {
        ExceptionHandlerServer.handle(thr);
      }
    }
    return -1;
  }

  //
  // SQL statements definitions
  //
  private static String getSQLSelectAll() {
    // Keep this column order in step with the positional reads in getCollection and loadInfo.
    return " select MULTIREADSCANBATCH_ID, " // OID MULTIREADSCANBATCH (Primary Key)
        + "BUSINESSUNIT_ID, " // Related OID BusinessUnit
        + "WORKSTATION_ID, " // Related OID Workstation
        + "PACKINGNOTE_ID, " // Related OID PackingNote
        + "SYSTEMUSER_ID, " // Related OID SystemUser
        + "TIMESTAMP " // Last time object is changed
        + " from MULTIREADSCANBATCH "
        + " where 0=0";
  }

  private static String getSQLSelectOneRecord() {
    return " select MULTIREADSCANBATCH_ID, " // OID MULTIREADSCANBATCH (Primary Key)
        + "BUSINESSUNIT_ID, " // Related OID BusinessUnit
        + "WORKSTATION_ID, " // Related OID Workstation
        + "PACKINGNOTE_ID, " // Related OID PackingNote
        + "SYSTEMUSER_ID, " // Related OID SystemUser
        + "TIMESTAMP " // Last time object is changed
        + " from MULTIREADSCANBATCH "
        + " where MULTIREADSCANBATCH_ID = ? ";
  }

  private static String getSQLInsert() {
    return " insert into MULTIREADSCANBATCH "
        + " (MULTIREADSCANBATCH_ID, " // OID MULTIREADSCANBATCH (Primary Key)
        + "BUSINESSUNIT_ID, " // Related OID BusinessUnit
        + "WORKSTATION_ID, " // Related OID Workstation
        + "PACKINGNOTE_ID, " // Related OID PackingNote
        + "SYSTEMUSER_ID, " // Related OID SystemUser
        + "TIMESTAMP ) " // Last time object is changed
        + " values ( " + getParams(6) + " )";
  }

  private static String getSQLUpdate() {
    // The ID is the last placeholder, which is why createOrStore binds it after the timestamp when
    // storing.
    return " update MULTIREADSCANBATCH "
        + " set  BUSINESSUNIT_ID = ?, " // Related OID BusinessUnit
        + "WORKSTATION_ID = ?, " // Related OID Workstation
        + "PACKINGNOTE_ID = ?, " // Related OID PackingNote
        + "SYSTEMUSER_ID = ?, " // Related OID SystemUser
        + "TIMESTAMP = ? " // Last time object is changed
        + " where MULTIREADSCANBATCH_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from MULTIREADSCANBATCH"
        + " where MULTIREADSCANBATCH_ID = ? ";
  }

  private static String getLockAndGetUpdateInfo() {
    // Both forms read the row's user and timestamp while taking an update lock on it: Oracle
    // through FOR UPDATE, the other branch through SQL Server's updlock, holdlock and rowlock
    // hints.
    if (isOracleServer()) {
      return " select SYSTEMUSER_ID, TIMESTAMP" // Related OID SystemUser
          + " from MULTIREADSCANBATCH"
          + " where MULTIREADSCANBATCH_ID = ? for update ";
    } else {
      return " select SYSTEMUSER_ID, TIMESTAMP" // Related OID SystemUser
          + " from MULTIREADSCANBATCH with (updlock,holdlock,rowlock)" // to lock this row with an update lock
          + " where MULTIREADSCANBATCH_ID = ? ";
    }
  }
}
