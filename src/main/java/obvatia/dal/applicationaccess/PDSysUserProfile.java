/*
 * Persists system user profiles in the SYSTEMUSER table through positional JDBC statements,
 * building on the generic PersistenceDelegate. The constructor sets the insert, update, delete and
 * single-row select texts, and create, store and loadInfo bind or read columns by position in
 * exactly those orders, so a column added to one text must be added to the matching code as well.
 * loadInfo fills related records only as ID shells; loadDetails and getCollection then load
 * language, user group, workstation, application server, employee and access rights through the
 * delegate fields. Empty passwords are written as the encrypted NULL_PASSWORD sentinel and read
 * back as null, and the login lookup and the group password queries depend on that same encoding.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralAccessRightsList;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.IPDSelectionCriteria;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository. Every query runs on the connection taken from the Transaction
 * passed in, or on a statement handed in already prepared, so this class never opens or commits a
 * connection itself.
 */
@Repository
public class PDSysUserProfile extends PersistenceDelegate<SysUserProfile> implements IPDSysUserProfile {
  /**
   * Login lookup: it matches the exact username and the stored encrypted text, so the password has
   * to be encrypted the same way create and store encrypt it before it is bound.
   */
  private static final String FIND = "select SYSTEMUSER_ID from SYSTEMUSER where USERNAME=? and PASSWORD=? ";
  private static final String FIND_BY_NAME = "select SYSTEMUSER_ID from SYSTEMUSER where USERNAME=? ";
  /**
   * Sentinel stored, encrypted, in place of a null or empty password. On reading, a decrypted
   * value equal to it turns back into null, so a real password spelled exactly like this also
   * reads back as null.
   */
  public static final String NULL_PASSWORD = "EMPTY";
  /**
   * Username of the administrative account that getABSSysUser looks up.
   */
  private static final String ABSADM_USER = "ABSADM";
  
  /**
   * Delegates for related records. getCollection, loadDetails, the after-create and after-store
   * hooks and the remove hook call through them for languages, groups, workstations, servers,
   * employees, rights and saved criteria.
   */
  private IPDLanguage pdLanguage;
  private IPDUserGroup pdUserGroup;
  private IPDWorkstation pdWorkstation;
  private IPDApplicationServer pdApplicationServer;
  private IPDSelectionCriteria pdSelectionCriteria;
  private IPDEmployee pdEmployee;
  private IPDUserAccessRightsList pdUserAccessRightsList;
  private IPDBusinessUnit pdBusinessUnit;
  
  /**
   * Sets the inherited SQL texts. Their column order is the contract that create, store and
   * loadInfo bind or read by position.
   */
  public PDSysUserProfile() {
    // 33 columns, matched by getParams(33) placeholders. create binds positions 1 to 33 in this
    // same order, starting with the new ID.
    CREATE = "insert into SYSTEMUSER (systemuser_id, usergroup_id, language_id, username, password, fullname " 
        + "\t, active, sysadmin, remark, contactmgrfullrights, creditcardauthorised, showcontactlogin, LASTLOGINTIMESTAMP,  "
        + "passwordchangetimestamp, lockedout, lastloginatworkstation, lastloginatappserver, lastincorrectlogintimestamp, "
        + "incorrectloginssincepwchange, loggedin, passwordexpires, changepasswordnexlogin, employee_id,  "
        + "maychangedeliverywo, maychangedeliverysn, maychangestockroomforwo, maychangestockroomformo, maychangepriorityforwo,"
        + "weightoverride,mayundostockreception, debugonserver, mayrundbscripts, oosallowed ) values (" + getParams(33) + ") ";
    REMOVE = "delete from SYSTEMUSER where systemuser_id = ? "; 
    // 32 assignments followed by the key, so the ID is the 33rd parameter. store must bind the
    // fields in this order and put po's ID last.
    STORE = "update SYSTEMUSER set  " 
        + " usergroup_id = ?, language_id = ?, username = ?, password = ?,  "
        + "\tfullname = ?, active = ?, sysadmin = ?, remark = ?, contactmgrfullrights = ?, creditcardauthorised = ?, showcontactlogin = ?, LASTLOGINTIMESTAMP = ?, " 
        + "passwordchangetimestamp = ?, lockedout = ?, lastloginatworkstation = ?, lastloginatappserver = ?, lastincorrectlogintimestamp = ?, " 
        + "incorrectloginssincepwchange = ?, loggedin = ?, passwordexpires = ?, changepasswordnexlogin = ?, employee_id = ?,  "
        + "maychangedeliverywo = ?, maychangedeliverysn = ?, maychangestockroomforwo = ?, maychangestockroomformo = ? , maychangepriorityforwo = ?,"
        + "weightoverride = ?, mayundostockreception = ?, debugonserver = ?, mayrundbscripts = ?,  "
        + "oosallowed = ? "
        + "  where systemuser_id = ? "; 
    // loadInfo reads this row by position: password is column 5 and fullname is column 6. That is
    // the reverse of getCollection's select list, so the two readers cannot share index constants.
    LOAD = "select systemuser_id, usergroup_id, language_id, username, password, fullname " 
        + "\t, active, sysadmin, remark, contactmgrfullrights, creditcardauthorised, showcontactlogin, LASTLOGINTIMESTAMP,  "
        + "passwordchangetimestamp, lockedout, lastloginatworkstation, lastloginatappserver, lastincorrectlogintimestamp, "
        + "incorrectloginssincepwchange, loggedin, passwordexpires, changepasswordnexlogin, employee_id,  "
        + "maychangedeliverywo, maychangedeliverysn, maychangestockroomforwo, maychangestockroomformo, maychangepriorityforwo,"
        + "weightoverride, mayundostockreception, debugonserver, mayrundbscripts, oosallowed  from SYSTEMUSER where systemuser_id = ? "; 
  }
  
  /**
   * Binds every STORE parameter in the order of the SET list, using an incrementing index. Any
   * field inserted or removed here must also move in STORE, or every later value lands in the
   * wrong column.
   */
  @Override
  public void store(Connection con, PreparedStatement stmt, SysUserProfile po,
      long sysUserID) throws Exception {
    int idx;
    SysUserProfile user = po;
    int rows;
    
    idx = 1;
    stmt.setLong(idx++,user.getUserGroup().getID());

    stmt.setLong(idx++,user.getLanguage().getID());
    
    stmt.setString(idx++,user.getName());
    
    // The sentinel is written back into the caller's object, so after a store a user created with
    // a blank password holds "EMPTY" rather than null until it is reloaded.
    if(user.getPassword() == null || user.getPassword().equals(""))
      user.setPassword(PDSysUserProfile.NULL_PASSWORD);
    stmt.setString(idx++,ABSCripto.encryptPassword(user.getPassword()));
    
    stmt.setString(idx++,user.getFullName());

    // Boolean fields are stored as "Y" or "N" strings. The readers below count only "Y" as true.
    if( user.isActive() ){
      stmt.setString(idx++,"Y");
    }
    else {
      stmt.setString(idx++,"N");
    }
        
    stmt.setString(idx++, user.isSysadmin() == true ? "Y" : "N");
        
    stmt.setString(idx++,user.getRemark());

    stmt.setString(idx++,user.isContactManagerFullRights() == true ? "Y" : "N");
    stmt.setString(idx++,user.isCreditCardAuthorised() == true ? "Y" : "N");
    stmt.setString(idx++,user.isShowContactAtLogin() == true ? "Y" : "N");
    // Nullable timestamps and foreign keys are bound with setNull and an explicit SQL type rather
    // than skipped, because each placeholder must be filled to keep the positions aligned.
    if(user.getLastLoginTimeStamp() != null) {
      stmt.setTimestamp(idx++,user.getLastLoginTimeStamp());
    }
    else {
      stmt.setNull(idx++,Types.TIMESTAMP);
    }
        
    if(user.getPasswordChangeTimeStamp() != null) {
      stmt.setTimestamp(idx++,user.getPasswordChangeTimeStamp());
    }
    else {
      stmt.setNull(idx++,Types.TIMESTAMP);
    }
    stmt.setString(idx++,user.isLockedOut() == true ? "Y" : "N");
    if(user.getLastLoginWorkStation() == null) {
      stmt.setNull(idx++, Types.NUMERIC);
    }
    else {
      stmt.setLong(idx++, user.getLastLoginWorkStation().getID());
    }
    if(user.getLastLoginAppServer() == null) {
      stmt.setNull(idx++, Types.NUMERIC);
    }
    else {
      stmt.setLong(idx++, user.getLastLoginAppServer().getID());
    }
    if(user.getLastIncorrectLoginTimeStamp() != null) {
      stmt.setTimestamp(idx++, user.getLastIncorrectLoginTimeStamp());
    }
    else {
      stmt.setNull(idx++, Types.TIMESTAMP);
    }
    // The login counter and password expiry are bound as shorts, the logged-in count as a long.
    stmt.setShort(idx++, user.getIncorrectLoginsSincePwChange());
    stmt.setLong(idx++, user.getLoggedIn());
    stmt.setShort(idx++, user.getPasswordExpires());
    stmt.setString(idx++,user.isChangePasswordNexLogin() == true ? "Y" : "N");
    if(user.getEmployee() != null) {
      stmt.setLong(idx++,user.getEmployee().getID());
    }
    else {
      stmt.setNull(idx++,Types.NUMERIC);
    }
    stmt.setString(idx++,user.isMayChangeDeliveryWO() == true ? "Y" : "N");
    stmt.setString(idx++,user.isMayChangeDeliverySN() == true ? "Y" : "N");
    stmt.setString(idx++,user.isMayChangeStockroomForWO() == true ? "Y" : "N");
    stmt.setString(idx++,user.isMayChangeStockroomForMO() == true ? "Y" : "N");
    stmt.setString(idx++,user.isMayChangePriorityForWO() == true ? "Y" : "N");
    stmt.setInt(idx++,user.getWeightOverride());
    stmt.setString(idx++,user.isMayUndoStockReception() == true ? "Y" : "N");
    stmt.setString(idx++,user.isMayDebugOnServer() == true ? "Y" : "N");
    stmt.setString(idx++,user.isMayRunDBScripts() == true ? "Y" : "N");
    stmt.setInt(idx++,user.getOosAllowed());
    
    // The key comes after all 32 assignments, so it binds to the WHERE systemuser_id placeholder.
    stmt.setLong(idx++,po.getID());
    
    rows = stmt.executeUpdate();
    // An update that touches no row means the ID does not exist. It is reported as a SQLException
    // carrying the NO_DATA_FOUND code instead of passing silently.
    if( rows == 0 ) 
      throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
  }

  /**
   * Builds a filtered list of users ordered by username, fully resolving the language and the last
   * workstation, application server and employee for each row. The user group gets only its ID and
   * description.
   */
  @Override
  public ArrayList<SysUserProfile> getCollection(Transaction trans, SelectionCriteria sc)
      throws ServerArchipelException {
    ArrayList<SysUserProfile> dataArray = new ArrayList<SysUserProfile>();
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Column order read below: FULLNAME is 5, PASSWORD is 6 and USERGROUP.DESCRIPTION is 11.
    // Columns 17 and 18 are subqueries that return the workstation or server ID only when that row
    // exists, and NULL otherwise.
    String sqlStatement = "select distinct SYSTEMUSER.SYSTEMUSER_ID, SYSTEMUSER.USERGROUP_ID, SYSTEMUSER.LANGUAGE_ID, "
        + "USERNAME, FULLNAME, PASSWORD, SYSTEMUSER.ACTIVE, SYSTEMUSER.SYSADMIN, SYSTEMUSER.REMARK, CONTACTMGRFULLRIGHTS,  "
        + "USERGROUP.DESCRIPTION, CREDITCARDAUTHORISED, SYSTEMUSER.SHOWCONTACTLOGIN, SYSTEMUSER.LASTLOGINTIMESTAMP, "
        + "SYSTEMUSER.passwordchangetimestamp, SYSTEMUSER.lockedout,  ( SELECT WS.WORKSTATION_ID FROM WORKSTATION WS "
        + "WHERE SYSTEMUSER.LASTLOGINATWORKSTATION = WS.WORKSTATION_ID ),  "
        + "( SELECT APPS.APPLICATIONSERVER_ID FROM APPLICATIONSERVER APPS "
        + "WHERE SYSTEMUSER.LASTLOGINATAPPSERVER = APPS.APPLICATIONSERVER_ID ),  SYSTEMUSER.lastincorrectlogintimestamp, "
        + "SYSTEMUSER.incorrectloginssincepwchange, SYSTEMUSER.loggedin, SYSTEMUSER.passwordexpires, SYSTEMUSER.changepasswordnexlogin,  "
        + "SYSTEMUSER.employee_id,  "
        + "SYSTEMUSER.MAYCHANGEDELIVERYWO, SYSTEMUSER.MAYCHANGEDELIVERYSN, SYSTEMUSER.MAYCHANGESTOCKROOMFORWO, "
        + "SYSTEMUSER.MAYCHANGESTOCKROOMFORMO, SYSTEMUSER.MAYCHANGEPRIORITYFORWO,SYSTEMUSER.weightoverride, "
        +"SYSTEMUSER.MAYUNDOSTOCKRECEPTION, SYSTEMUSER.debugonserver, SYSTEMUSER.mayrundbscripts, "
        + " SYSTEMUSER.OOSALLOWED ";
    // The left join to BUSINESSUNITSPERUSERGROUP lets criteria filter on business unit, but it can
    // repeat a user once per unit of its group. The select distinct collapses those repeats.
    String tables = " SYSTEMUSER left outer join EMPLOYEE on SYSTEMUSER.EMPLOYEE_ID = EMPLOYEE.EMPLOYEE_ID, "
        +"USERGROUP left outer join BUSINESSUNITSPERUSERGROUP on  USERGROUP.USERGROUP_ID = BUSINESSUNITSPERUSERGROUP.USERGROUP_ID ";
    // USERGROUP is listed with a comma, so this condition is the join and must stay first in the
    // WHERE clause.
    String linkWhere = " WHERE USERGROUP.USERGROUP_ID = SYSTEMUSER.USERGROUP_ID ";

    // A null result means no criteria, so the fixed join condition is the whole WHERE clause and
    // nothing gets bound.
    String sqlWhere = getSQLWhere(sc);
    if( sqlWhere != null ) {
      linkWhere = linkWhere.concat(" AND ");
      // LANGUAGES is joined only when a criterion names it. For example, a where text of
      // "LANGUAGES.CODE = ?" adds ", LANGUAGES" to the tables and "LANGUAGES.LANGUAGE_ID =
      // SYSTEMUSER.LANGUAGE_ID AND " before the criterion.
      if( sqlWhere.indexOf("LANGUAGES") > -1 ) {
        tables = tables.concat(", LANGUAGES ");
        linkWhere = linkWhere.concat(" LANGUAGES.LANGUAGE_ID = SYSTEMUSER.LANGUAGE_ID AND ");
      }
      linkWhere = linkWhere.concat(sqlWhere);
    }
    sqlStatement = sqlStatement.concat(" from ").concat(tables).concat(linkWhere).concat(" ORDER BY USERNAME ");

    try {
      stmt = con.prepareStatement(sqlStatement);
      // Bind variables exist only when criteria produced a where text, so binding is skipped
      // otherwise.
      if( sqlWhere != null )
        doBindVariables(stmt,sc);
      rs = stmt.executeQuery();
      
      while (rs.next() ) {
        SysUserProfile user = new SysUserProfile();
        user.setID(rs.getLong(1));
        user.setUserGroup(new UserGroup(rs.getLong(2)));
        user.getUserGroup().setDescription(rs.getString(11));
        Language lan = new Language(rs.getLong(3));
        // The language is loaded once per row through pdLanguage, which adds one extra lookup for
        // each user returned.
        pdLanguage.load(lan);
        user.setLanguage(lan);
        
        user.setName(rs.getString(4));
        user.setFullName(rs.getString(5));
        // The stored text is decrypted, and the sentinel maps back to null, the reverse of store
        // and create.
        String pwd = ABSCripto.decryptPassword(rs.getString(6));
        if(pwd.equals(PDSysUserProfile.NULL_PASSWORD))
          pwd = null;
        user.setPassword(pwd);
        
        // Flag columns must be non-null, because equals is called on the fetched string. Any value
        // other than "Y" reads as false.
        if( rs.getString(7).equals("Y") ) {
          user.setActive(true);
        }
        else {
          user.setActive(false);
        }
        user.setSysadmin(rs.getString(8).equals("Y"));
        user.setRemark(rs.getString(9));
        
        user.setContactManagerFullRights(rs.getString(10).equals("Y"));
        user.setCreditCardAuthorised(rs.getString(12).equals("Y"));
        user.setShowContactAtLogin(rs.getString(13).equals("Y"));
        user.setLastLoginTimeStamp(rs.getTimestamp(14));
        user.setPasswordChangeTimeStamp(rs.getTimestamp(15));
        user.setLockedOut(rs.getString(16).equals("Y"));
        long lastLoginWorkstationID = rs.getLong(17);
        // wasNull separates a NULL from the subquery from a real ID. Together with the check for a
        // positive value, a missing or zero ID leaves the reference null.
        if(rs.wasNull() == false && lastLoginWorkstationID > 0) {
          user.setLastLoginWorkStation(new Workstation(lastLoginWorkstationID));
          // If the workstation cannot be loaded, the error is logged and the reference is cleared,
          // so one dangling ID does not drop the user from the list.
          try {
            pdWorkstation.loadInfo(trans, user.getLastLoginWorkStation(), false);
          } catch (Exception e) {
            logger.error("ERROR on pdWorkstation.loadInfo() method. ID " 
                + user.getLastLoginWorkStation().getID() + " does not exist on WORKSTATION table!!!");
            user.setLastLoginWorkStation(null);
          }
        }
        else {
          user.setLastLoginWorkStation(null);
        }
        long lastLoginAppServerID = rs.getLong(18);
        if(rs.wasNull() == false && lastLoginAppServerID > 0) {
          user.setLastLoginAppServer(new ApplicationServer(lastLoginAppServerID));
          try {
            pdApplicationServer.loadInfo(trans, user.getLastLoginAppServer(), false);
          } catch (Exception e) {
            logger.error("ERROR on pdApplicationServer.loadInfo() method. ID " 
                + user.getLastLoginAppServer().getID() + " does not exist on APPLICATIONSERVER table!!!");
            user.setLastLoginAppServer(null);
          }
        }
        else {
          user.setLastLoginAppServer(null);
        }
        
        user.setLastIncorrectLoginTimeStamp(rs.getTimestamp(19));
        user.setIncorrectLoginsSincePwChange(rs.getShort(20));
        user.setLoggedIn(rs.getLong(21));
        user.setPasswordExpires(rs.getShort(22));
        user.setChangePasswordNexLogin(rs.getString(23).equals("Y"));
        long emp_id = rs.getLong(24);
        // The employee ID comes straight from SYSTEMUSER with no existence subquery, so a dangling
        // ID is caught only by the loadInfo failure below, which clears the reference.
        if(rs.wasNull() == false && emp_id > 0) {
          user.setEmployee(new Employee(emp_id));
          try {
            pdEmployee.loadInfo(trans, user.getEmployee(), false);
          } catch (Exception e) {
            logger.error("ERROR on pdEmployee.loadInfo method. ID " 
                + user.getEmployee().getID() + " does not exist on EMPLOYEE table!!!");
            user.setEmployee(null);
          }
        }
        else {
          user.setEmployee(null);
        }

        user.setMayChangeDeliveryWO(rs.getString(25).equals("Y"));
        user.setMayChangeDeliverySN(rs.getString(26).equals("Y"));
        user.setMayChangeStockroomForWO(rs.getString(27).equals("Y"));
        user.setMayChangeStockroomForMO(rs.getString(28).equals("Y"));
        user.setMayChangePriorityForWO(rs.getString(29).equals("Y"));
        user.setWeightOverride(rs.getInt(30));
        user.setMayUndoStockReception(rs.getString(31).equals("Y"));
        user.setMayDebugOnServer(rs.getString(32).equals("Y"));
        user.setMayRunDBScripts(rs.getString(33).equals("Y"));
        user.setOosAllowed(rs.getInt(34));
 
        dataArray.add(user);
      }
    } catch(Exception e) {
      // Errors go to the shared handler. If it returns rather than throws, the users collected
      // before the failure are returned.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      // The result set and statement are closed whether or not the query failed, and close errors
      // go to the same handler.
      try {
        if( rs != null )
          rs.close();
        if( stmt != null )
          stmt.close();
      } catch(Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return dataArray;
  }

  /**
   * Reads one SYSTEMUSER row through a statement prepared with LOAD. It fills scalar fields and
   * leaves language, group, workstation, server and employee as ID-only objects for loadDetails to
   * complete.
   */
  @Override
  public void loadInfo(Connection con, PreparedStatement stmt, SysUserProfile po)
      throws Exception {
    SysUserProfile user = po;
    ResultSet rs = null;
    // The single parameter of LOAD is the user's ID, which must already be set on po.
    stmt.setLong(1,user.getID());
    
    try {
      rs = stmt.executeQuery();
      // A missing row is reported with the NO_DATA_FOUND code, the same signal store uses.
      if( !rs.next() ) 
        throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

      // Only IDs are set here. The description and other group and language data stay empty until
      // loadDetails runs.
      user.setUserGroup(new UserGroup(rs.getLong(2)));
      Language lan = new Language(rs.getLong(3));
      user.setLanguage(lan);
      user.setName(rs.getString(4));
      // Password is column 5 in LOAD, followed by fullname as column 6.
      String pwd = ABSCripto.decryptPassword(rs.getString(5));
      if(pwd.equals(PDSysUserProfile.NULL_PASSWORD))
        pwd = null;
      user.setPassword(pwd);
      user.setFullName(rs.getString(6));
      if( rs.getString(7).equals("Y") ) {
        user.setActive(true);
      }
      else {
        user.setActive(false);
      }
      user.setSysadmin(rs.getString(8).equals("Y"));
      user.setRemark(rs.getString(9));
      user.setContactManagerFullRights(rs.getString(10).equals("Y"));
      user.setCreditCardAuthorised(rs.getString(11).equals("Y"));
      user.setShowContactAtLogin(rs.getString(12).equals("Y"));
      user.setLastLoginTimeStamp(rs.getTimestamp(13));
      user.setPasswordChangeTimeStamp(rs.getTimestamp(14));
      user.setLockedOut(rs.getString(15).equals("Y"));
      // A NULL or non-positive ID leaves the reference null. Otherwise a shell with just the ID is
      // set, and nothing checks here whether that row exists.
      long lastLoginWorkstationID = rs.getLong(16);
      if(rs.wasNull() == false && lastLoginWorkstationID > 0) {
        user.setLastLoginWorkStation(new Workstation(lastLoginWorkstationID));
      }
      else {
        user.setLastLoginWorkStation(null);
      }
      long lastLoginAppServerID = rs.getLong(17);
      if(rs.wasNull() == false && lastLoginAppServerID > 0) {
        user.setLastLoginAppServer(new ApplicationServer(lastLoginAppServerID));
      }
      else {
        user.setLastLoginAppServer(null);
      }
      
      user.setLastIncorrectLoginTimeStamp(rs.getTimestamp(18));
      user.setIncorrectLoginsSincePwChange(rs.getShort(19));
      user.setLoggedIn(rs.getLong(20));
      user.setPasswordExpires(rs.getShort(21));
      user.setChangePasswordNexLogin(rs.getString(22).equals("Y"));
      long emp_id = rs.getLong(23);
      if(rs.wasNull() == false && emp_id > 0) {
        user.setEmployee(new Employee(emp_id));
      }
      else {
        user.setEmployee(null);
      }
      
      user.setMayChangeDeliveryWO(rs.getString(24).equals("Y"));
      user.setMayChangeDeliverySN(rs.getString(25).equals("Y"));
      user.setMayChangeStockroomForWO(rs.getString(26).equals("Y"));
      user.setMayChangeStockroomForMO(rs.getString(27).equals("Y"));
      user.setMayChangePriorityForWO(rs.getString(28).equals("Y"));
      user.setWeightOverride(rs.getInt(29));
      user.setMayUndoStockReception(rs.getString(30).equals("Y"));
      user.setMayDebugOnServer(rs.getString(31).equals("Y"));
      user.setMayRunDBScripts(rs.getString(32).equals("Y"));
      user.setOosAllowed(rs.getInt(33));
    }
    finally {
      if( rs != null )
        rs.close();
    }
  }

  /**
   * Completes a user that loadInfo has filled. It loads language and group, then the optional
   * workstation, server and employee, and finally the access rights list.
   */
  @Override
  public void loadDetails(Transaction trans, SysUserProfile obj) throws ServerArchipelException {
    SysUserProfile user = obj;
    
    // Language and group are loaded outside any try block. Their failures reach the caller, unlike
    // the optional references below.
    Language lan = user.getLanguage();
    pdLanguage.load(trans, lan);
    UserGroup userGroup = user.getUserGroup();
    pdUserGroup.loadInfo(trans, userGroup);
    try {
      // Each optional reference is loaded only if loadInfo set it. A failed load is logged and the
      // reference is cleared, so the user still loads.
      if(user.getLastLoginWorkStation() != null) {
        try {
          pdWorkstation.loadInfo(trans, user.getLastLoginWorkStation(), false);
        } catch (Exception e) {
          logger.error("ERROR on pdWorkstation.loadInfo() method. ID " 
              + user.getLastLoginWorkStation().getID() + " does not exist on WORKSTATION table!!!");
          user.setLastLoginWorkStation(null);
        }
      }
      if(user.getLastLoginAppServer() != null) {
        try {
          pdApplicationServer.loadInfo(trans, user.getLastLoginAppServer());
        } catch (Exception ex) {
          logger.error("ERROR on pdApplicationServer.loadInfo() method. ID " 
              + user.getLastLoginAppServer().getID() + " does not exist on APPLICATIONSERVER table!!!");
          user.setLastLoginAppServer(null);
        }
      }
      
      if(user.getEmployee() != null) { 
        try {
          pdEmployee.loadInfo(trans, user.getEmployee(), false);
        } catch (Exception e) {
          logger.error("ERROR on pdEmployee.loadInfo method. ID " 
              + user.getEmployee().getID() + " does not exist on EMPLOYEE table!!!");
          user.setEmployee(null);
        }
      }
    } catch (Exception e) {
      logger.error("ERROR on system ueser.loadDetails() ");
    }
    
    // The rights list is replaced with whatever pdUserAccessRightsList holds for this user ID.
    user.setGeneralAccessRightsList(pdUserAccessRightsList.loadAll(trans, user.getID()));
  }

  /**
   * Inserts a new row. It takes the next key from getTableNextID, writes it into po before
   * binding, and returns it, so the caller's object carries its new ID even if it ignores the
   * return value.
   */
  @Override
  public long create(Connection con, PreparedStatement stmt,
      SysUserProfile po, long sysUserID) throws Exception {
    SysUserProfile user = po;
    long id = 0;
   
    // The ID is fetched first because it is the first INSERT column and is also needed by the
    // after-create hook that stores access rights.
    id = getTableNextID(con,"SYSTEMUSER");
    stmt.setLong(1,id);
    po.setID(id);
    
    stmt.setLong(2,user.getUserGroup().getID());

    stmt.setLong(3,user.getLanguage().getID());
    
    stmt.setString(4,user.getName());
    
    // As in store, a blank password is replaced in the caller's object by the sentinel and stored
    // encrypted.
    if(user.getPassword() == null || user.getPassword().equals(""))
      user.setPassword(PDSysUserProfile.NULL_PASSWORD);
    stmt.setString(5,ABSCripto.encryptPassword(user.getPassword()));
    stmt.setString(6,user.getFullName());

    if( user.isActive() ){
      stmt.setString(7,"Y");
    }
    else {
      stmt.setString(7,"N");
    }
        
    stmt.setString(8, user.isSysadmin() == true ? "Y" : "N");
        
    stmt.setString(9,user.getRemark());

    stmt.setString(10,user.isContactManagerFullRights() == true ? "Y" : "N");
    stmt.setString(11,user.isCreditCardAuthorised() == true ? "Y" : "N");
    stmt.setString(12,user.isShowContactAtLogin() == true ? "Y" : "N");
    if(user.getLastLoginTimeStamp() != null) {
      stmt.setTimestamp(13,user.getLastLoginTimeStamp());
    }
    else {
      stmt.setNull(13,Types.TIMESTAMP);
    }
        
    if(user.getPasswordChangeTimeStamp() != null) {
      stmt.setTimestamp(14,user.getPasswordChangeTimeStamp());
    }
    else {
      stmt.setNull(14,Types.TIMESTAMP);
    }
    
    stmt.setString(15,user.isLockedOut() == true ? "Y" : "N");
    // Missing workstation, server and employee references become typed NULLs at their fixed
    // positions 16, 17 and 23.
    if(user.getLastLoginWorkStation() == null) {
      stmt.setNull(16, Types.NUMERIC);
    }
    else {
      stmt.setLong(16, user.getLastLoginWorkStation().getID());
    }
    if(user.getLastLoginAppServer() == null) {
      stmt.setNull(17, Types.NUMERIC);
    }
    else {
      stmt.setLong(17, user.getLastLoginAppServer().getID());
    }
    if(user.getLastIncorrectLoginTimeStamp() != null) {
      stmt.setTimestamp(18, user.getLastIncorrectLoginTimeStamp());
    }
    else {
      stmt.setNull(18, Types.TIMESTAMP);
    }
    stmt.setShort(19, user.getIncorrectLoginsSincePwChange());
    stmt.setLong(20, user.getLoggedIn());
    stmt.setShort(21, user.getPasswordExpires());
    stmt.setString(22,user.isChangePasswordNexLogin() == true ? "Y" : "N");
    if(user.getEmployee() == null) {
      stmt.setNull(23, Types.NUMERIC);
    }
    else {
      stmt.setLong(23,user.getEmployee().getID());
    }
    stmt.setString(24,user.isMayChangeDeliveryWO() == true ? "Y" : "N");
    stmt.setString(25,user.isMayChangeDeliverySN() == true ? "Y" : "N");
    stmt.setString(26,user.isMayChangeStockroomForWO() == true ? "Y" : "N");
    stmt.setString(27,user.isMayChangeStockroomForMO() == true ? "Y" : "N");
    stmt.setString(28,user.isMayChangePriorityForWO() == true ? "Y" : "N");
    stmt.setInt(29,user.getWeightOverride());
    stmt.setString(30,user.isMayUndoStockReception() == true ? "Y" : "N");
    stmt.setString(31,user.isMayDebugOnServer() == true ? "Y" : "N");
    stmt.setString(32,user.isMayRunDBScripts() == true ? "Y" : "N");
    stmt.setInt(33,user.getOosAllowed());
    
    // Unlike store, no row count is checked here. Failures appear only as exceptions from execute.
    stmt.execute();
    
    return ( user.getID() );
  }

  /**
   * Authenticates by username and password and returns the fully loaded user. A blank password is
   * treated as the sentinel, so a user stored without a password logs in with an empty one.
   */
  @Override
  public SysUserProfile findSysUser(Transaction trans, String userName, String password) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try {
      stmt = con.prepareStatement(FIND);
      stmt.setString(1,userName);
      if(password == null || password.equals(""))
        password = PDSysUserProfile.NULL_PASSWORD;
      // The WHERE clause compares encrypted text, so a match requires encryptPassword to give the
      // same output for the same input.
      stmt.setString(2,ABSCripto.encryptPassword(password));
      rs = stmt.executeQuery();
      // With no matching row the ID stays -1, and loading that ID is what produces the failure.
      long id = -1;
      if (rs.next() ) {
        id = rs.getLong(1);
      }
      // The lookup's resources are closed before loadInfo runs another query. Closing them again
      // in finally has no effect under JDBC.
      rs.close();
      stmt.close();
      
      SysUserProfile user = new SysUserProfile();
      user.setID(id);
      loadInfo(trans, user, false);
      // loadDetails runs only when loadInfo actually filled the name.
      if(user.getName() != null) {
        loadDetails(trans, user);
      }
      
      return user;
    } catch(Exception sqle) {
      if(!(sqle instanceof NoDataFoundException)) {
        logger.error("ERROR on findSysUser() method", sqle);
      }
      throw new InvalidSysUserException("");
    }
    finally {
      try {
        if(stmt != null)
          stmt.close();
        if(rs != null)
          rs.close();
      } catch (SQLException sqle) { }
    }
  }

  /**
   * Same as the password lookup but matching on username alone. It shows the same -1 fallback and
   * the same conversion of every exception into InvalidSysUserException.
   */
  @Override
  public SysUserProfile findSysUser(Transaction trans, String userName) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try {
      stmt = con.prepareStatement(FIND_BY_NAME);
      stmt.setString(1,userName);
      rs = stmt.executeQuery();
      long id = -1;
      if (rs.next() ) {
        id = rs.getLong(1);
      }
      rs.close();
      stmt.close();
      
      SysUserProfile user = new SysUserProfile();
      user.setID(id);
      loadInfo(trans, user, false);
      if(user.getName() != null) {
        loadDetails(trans,user);
      }
      return user;
    
    } catch(Exception sqle) {
      if(!(sqle instanceof NoDataFoundException)) {
        logger.error("ERROR on findSysUser() method", sqle);
      }
      throw new InvalidSysUserException("");
    }
    finally {
      try {
          if(stmt != null) stmt.close();
          if(rs != null) rs.close();
      } catch (SQLException sqle) { }
    }
  }
  
  /**
   * Throws on every call, so callers cannot depend on any result from it.
   */
  public boolean isSingleTaskSysUser(Transaction trans, long sysUserID, long plantID) throws ServerArchipelException {
    throw new ServerArchipelException("Do not call obsolete function PDSysUserProfile.isSingleTaskSysUser()", "");
  }
  
  /**
   * Returns true only when a dialog with this ID is in the list and is not single-task. A missing
   * ID returns false, as does a single-task dialog.
   */
  private boolean isFullTaskDialog(ArrayList dialogs, long dialogID) {
    for(int i=0; i<dialogs.size(); i++) {
      Dialogs dlg = (Dialogs)dialogs.get(i);
      if(dialogID == dlg.getID()) {
        return dlg.isSingleTask() ? false : true;
      }
    }
    return false;
  }
  
  /**
   * Returns the first unit from pdBusinessUnit's per-user list. An empty list makes get(0) throw
   * IndexOutOfBoundsException.
   */
  public BusinessUnit firstBusinessUnit(Transaction trans) throws ServerArchipelException {
    ArrayList businessUnits = pdBusinessUnit.getCollectionPerSystemUser(trans);
    return ((BusinessUnit)businessUnits.get(0));
  }
  
  /**
   * Returns a profile holding only the ID and group ID of the ABSADM account. When that account
   * does not exist, both stay 0.
   */
  @Override
  public SysUserProfile getABSSysUser(Transaction trans) throws ServerArchipelException {
    SysUserProfile absUser = new SysUserProfile(0);
    UserGroup obvaTia = new UserGroup(0);
    absUser.setUserGroup(obvaTia);
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement("select SYSTEMUSER_ID, USERGROUP_ID from SYSTEMUSER where USERNAME = ?");
      stmt.setString(1,PDSysUserProfile.ABSADM_USER);
      rs = stmt.executeQuery();
      // This exception is thrown only to reach the catch below that ignores it, so a missing
      // ABSADM row gives the zero-ID profile instead of an error.
      if(rs.next() == false) {
        throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
      }
      absUser.setID(rs.getLong(1));
      obvaTia.setID(rs.getLong(2));
    } catch (ExhaustedResultSetException e) {
      //exception ignored - ABSADM user does not exist in system. absUser.id = 0, absUser.groupid = 0
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(rs != null) {
          rs.close();
        }
        if(stmt != null) {
          stmt.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return absUser;
  }

  
  /**
   * Decrements the user's logged-in counter for one logout.
   */
  @Override
  public void updateUserForLogOut(Transaction trans, long systemUserID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    
    try {
      // The CASE keeps the counter from going below zero. For example, 2 becomes 1, 1 becomes 0,
      // and 0 or a negative value becomes 0.
      stmt = con.prepareStatement("update SYSTEMUSER set LOGGEDIN = (case when LOGGEDIN < 1 then 0 else LOGGEDIN - 1 end) where SYSTEMUSER_ID = ?");
      stmt.setLong(1,  systemUserID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(stmt != null) {
          stmt.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Maps a sort or filter property name to its SQL column. The match is case-sensitive, so
   * "active" is known but "ACTIVE" is not. Some names map to unqualified columns.
   */
  public static String getDBColumnByPropertyName(String property) {
    if(property.equals("fullname"))
      return "SYSTEMUSER.FULLNAME";
    if(property.equals("loginname"))
      return "SYSTEMUSER.USERNAME";
    if(property.equals("active"))
      return "SYSTEMUSER.ACTIVE";
    if(property.equals("sysadmin"))
      return "SYSTEMUSER.SYSADMIN";
    if(property.equals("lastLogin"))
      return "SYSTEMUSER.LASTLOGINTIMESTAMP";
    if(property.equals("contactmanagerfullrights"))
      return "CONTACTMGRFULLRIGHTS";
    // Only queries that join BUSINESSUNITSPERUSERGROUP can use this column, as getCollection does.
    if(property.equals("businessunit")) 
      return "BUSINESSUNITSPERUSERGROUP.BUSINESSUNIT_ID";
    if(property.equals("creditcardauthorised"))
      return "CREDITCARDAUTHORISED";
    if(property.equals("showcontactatlogin"))
      return "SHOWCONTACTLOGIN";
    if(property.equals("empName"))
      return "EMPLOYEE.NAME";
    if(property.equals("empNumber"))
      return "EMPLOYEE.EMPLOYEENUMBER";
    if(property.equals("MAYCHANGEDELIVERYWO")) 
      return "SYSTEMUSER.MAYCHANGEDELIVERYWO";
    if(property.equals("MAYCHANGEDELIVERYSN"))
      return "SYSTEMUSER.MAYCHANGEDELIVERYSN";
    if(property.equals("MAYCHANGESTOCKROOMFORWO"))
      return "SYSTEMUSER.MAYCHANGESTOCKROOMFORWO";
    if(property.equals("MAYCHANGESTOCKROOMFORMO"))
      return "SYSTEMUSER.MAYCHANGESTOCKROOMFORMO";
    if(property.equals("MAYCHANGEPRIORITYFORWO"))
      return "SYSTEMUSER.MAYCHANGEPRIORITYFORWO";
    if(property.equals("WEIGHTOVERRIDE"))
      return "SYSTEMUSER.WEIGHTOVERRIDE";
    if(property.equals("MAYUNDOSTOCKRECEPTION"))
      return "SYSTEMUSER.MAYUNDOSTOCKRECEPTION";
    if(property.equals("DEBUGONSERVER"))
      return "SYSTEMUSER.DEBUGONSERVER";
    // An unknown property fails at once instead of producing broken SQL.
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * Prefixed properties are handed on with the prefix removed. For example, "language.code" goes
   * to PDLanguage.getDBColumnByPropertyName("code"), and anything unprefixed uses the local
   * mapping.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    if(property.startsWith("usergroup."))
      return PDUserGroup.getDBColumnByPropertyName(property.substring("usergroup.".length()));
    if(property.startsWith("language."))
      return PDLanguage.getDBColumnByPropertyName(property.substring("language.".length()));
    return getDBColumnByPropertyName(property);
  }

  /**
   * Counts the users in a group whose stored password is the encrypted sentinel, meaning users
   * saved without a password.
   */
  @Override
  public int getNumberOfUsersWithNoPasswordSetForUserGroup(Transaction trans, long userGroupID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int noOfUsers = 0;
    try {
      stmt = con.prepareStatement(
          "select count(su.systemuser_id) \n"
          + "from systemuser su \n"
          + "where su.usergroup_id = ? and su.password = ? ");
      stmt.setLong(1, userGroupID);
      stmt.setString(2, ABSCripto.encryptPassword(PDSysUserProfile.NULL_PASSWORD));
      rs = stmt.executeQuery();
      if(rs.next()) {
        noOfUsers = rs.getInt(1);
        // A count normally comes back non-null. The wasNull check still forces 0 in that case.
        if(rs.wasNull()) {
          noOfUsers = 0;
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // If the handler returns after a failure, the count is reported as 0.
      noOfUsers = 0;
    } finally {
      try {
        if(rs != null) {rs.close();}
        if(stmt != null) {stmt.close();}
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return noOfUsers;
  }
  
  /**
   * Returns the distinct plant IDs, as boxed Long values, of the business units linked to a user
   * group.
   */
  @Override
  public ArrayList getPlantsForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList plantIDs = new ArrayList();
    try {
      // The join through systemuser means a group with no users returns an empty list, even if
      // business units are linked to it.
      stmt = con.prepareStatement(
          "select distinct bu.plant_id \n"
          + "from businessunitsperusergroup bug, businessunit bu, systemuser su\n"
          + "where bug.businessunit_id = bu.businessunit_id\n"
          + "and bug.usergroup_id = su.usergroup_id\n"
          + "and su.usergroup_id = ?");
      stmt.setLong(1, userGroupID);
      rs = stmt.executeQuery();
      while(rs.next()) {
        plantIDs.add(rs.getLong(1));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(rs != null) {rs.close();}
        if(stmt != null) {stmt.close();}
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return plantIDs;
  }

  /**
   * Flags every user in the group whose password is still the sentinel so that they must change it
   * at the next login.
   */
  @Override
  public void updateUsersForChangePasswordNextLogin(Transaction trans, long userGroupID)
      throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(
          "update systemuser \n"
          + "set systemuser.changepasswordnexlogin = 'Y' \n"
          + "where systemuser.systemuser_id in \n "
          + "     (select su.systemuser_id from systemuser su \n "
          + "      where su.usergroup_id = ? and su.password = ?) ");
      stmt.setLong(1, userGroupID);
      stmt.setString(2, ABSCripto.encryptPassword(PDSysUserProfile.NULL_PASSWORD));
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(stmt != null) {stmt.close();}
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }
  
  /**
   * Storing and creating share one rights-saving routine.
   */
  @Override
  protected void actionsAfterStorePO(Transaction trans, SysUserProfile obj) throws ServerArchipelException {
    this.actionsAfterCreatePO(trans, obj);
  }
  
  /**
   * Replaces the user's stored access rights with the list held in the object.
   */
  @Override
  protected void actionsAfterCreatePO(Transaction trans, SysUserProfile obj) throws ServerArchipelException {
    SysUserProfile systemUser = obj;
    // A null list means the rights were never loaded, so the stored rights are left as they are.
    // An empty list, by contrast, deletes them all.
    if(systemUser.getGeneralAccessRightsList() == null) {
      return;
    }
    pdUserAccessRightsList.removeAll(trans, systemUser.getID());  
    Iterator<GeneralAccessRightsList> it = systemUser.getGeneralAccessRightsList().iterator();
    while(it.hasNext()) {
      // Every entry's dbFlag is overwritten with 'I' before storeAll, whatever flag it carried,
      // since all stored rows for this user were deleted just above.
      it.next().setDbFlag('I');
    }
    pdUserAccessRightsList.storeAll(trans, systemUser.getID(), systemUser.getGeneralAccessRightsList());
  }
  /**
   * Deletes the saved selection-criteria records tied to the user ID as part of removing the user.
   */
  @Override
  protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
    pdSelectionCriteria.removeRecordsForSystemUser(trans, id);
  }
  
  /**
   * Returns the ID of a system user linked to the given employee, with -1 passed to ABSUtil.toLong
   * as the fallback.
   */
  public long findSysUserForEmployee(Transaction trans, long employeeID) throws ServerArchipelException {
    long sysUserID = -1;
    // MAX picks the highest user ID when several users share the same employee.
    String sqlString = " SELECT MAX(SU.SYSTEMUSER_ID) FROM SYSTEMUSER SU, EMPLOYEE EMP " +
       "WHERE EMP.EMPLOYEE_ID=SU.EMPLOYEE_ID ";
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("EMP.EMPLOYEE_ID", 1, employeeID, 9);
    sysUserID = ABSUtil.toLong(selectOneColumnGeneric(trans.getConnection(), sqlString, sc), -1);
    return sysUserID;
  }
  
  @Override
  public String getUserNameByID(Transaction trans, long sysUserID) throws ServerArchipelException {
    return getUserNameByID(trans,  sysUserID, false);
  }

  /**
   * Returns the login name, or the full name when fullName is true, of the user with the given ID.
   * The value is cast from the single selected column.
   */
  public String getUserNameByID(Transaction trans, long sysUserID, boolean fullName) throws ServerArchipelException {
    String sqlString = "SELECT " + (fullName ? "FULLNAME " : "USERNAME ") + 
      "FROM SYSTEMUSER \n" + 
      "WHERE 1 = 1 \n";
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("SYSTEMUSER_ID", 1, sysUserID, 9);
    return (String)selectOneColumnGeneric(trans.getConnection(), sqlString, sc);
  }
  
  
  
  /**
   * Returns only the employee ID of the user, converted with -1 as the fallback, not a loaded
   * Employee.
   */
  public long getEmployeeByID(Transaction trans, long sysUserID) throws ServerArchipelException {
    String sqlString = "SELECT employee_id \n" +
      "FROM SYSTEMUSER \n" + 
      "WHERE 1 = 1 \n";
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("SYSTEMUSER_ID", 1, sysUserID, 9);
    return ABSUtil.toLong(selectOneColumnGeneric(trans.getConnection(), sqlString, sc),-1);
  }

  /**
   * Updates password, active flag and lockout flag independently. A null argument leaves that
   * column untouched, and the password must arrive already encrypted.
   */
  public void updateUsersForChangePasswordForWebService(Transaction trans, long userID, String newPasswordEncryped, Boolean active, Boolean lockedOut) 
      throws ServerArchipelException
  {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(
          "update systemuser \n"      
          + "set systemuser.username = systemuser.username \n"
          + (newPasswordEncryped != null ? " , systemuser.password = ? , systemuser.passwordchangetimestamp = ? " : "")
          + (active != null ? " , systemuser.active = ? " : "")
          +  (lockedOut != null ? " , systemuser.lockedout = ? " : "")
          + "where systemuser.systemuser_id = ? ");
      int idx=1;
      // Parameters are bound in the same order the optional clauses were appended, and the user ID
      // always comes last. A new password also stamps the current time as the change time.
      if(newPasswordEncryped != null) {
        stmt.setString(idx++, newPasswordEncryped);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      }
      if(active != null) {
        stmt.setString(idx++, active.booleanValue() ? "Y" :"N");
      }
      if(lockedOut != null ) {
        stmt.setString(idx++, lockedOut.booleanValue() ? "Y" :"N");
      }
      stmt.setLong(idx++, userID);
      int rows = stmt.executeUpdate();
      // The message gains an "un-" prefix when no row matched, which happens for an unknown user
      // ID.
      this.logger.debug((rows <= 0 ? "un-" : "") + "successfuly changed pasword for userID = " + userID);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(stmt != null) {stmt.close();}
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Returns the language assigned to the named user. If there is no match or the query fails, it
   * returns a new, unfilled Language object rather than null.
   */
  @Override
  public Language getLanguageFromSystemUser(Transaction trans, String userName) throws ServerArchipelException {
    Connection con = trans.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlString = "";
    Language language = new Language();
    try {
      sqlString = " SELECT L.LANGUAGE_ID, \n"
        + " L.CODE, L.DESCRIPTION, L.LEGACYLANGUAGECODE, L.TRANSLATEDESCRIPTION, \n"
        + " L.SYSTEMUSER_ID, L.TIMESTAMP, L.USEFORSYSTEMUSER \n"    
        + "  FROM SYSTEMUSER SU, LANGUAGES L \n"
        + "  WHERE UPPER(SU.USERNAME) = UPPER(?) \n"
        + "  AND L.LANGUAGE_ID = SU.LANGUAGE_ID ";
      stmt = con.prepareStatement(sqlString);
      stmt.setString(1, userName);
      rs = stmt.executeQuery();
      // Only the first row is read when the case-insensitive match hits several users.
      if(rs.next()) {
          language.setID(rs.getLong(1));
          language.setCode(rs.getString(2));
          language.setDescription(rs.getString(3));
          language.setLegacyLanguageCode(rs.getString(4));
          language.setTranslateDescription(rs.getString(5).equals("Y"));
          language.setSystemUserID(rs.getLong(6));
          language.setTimestamp(rs.getTimestamp(7));
          language.setUseForSystemUser(rs.getString(8).equals("Y"));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if(rs != null) {rs.close();}
        if(stmt != null) {stmt.close();}
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return language;

  }
  
  /**
   * Finds the user linked to an employee, matching the value against the mobile device ID when
   * checkMobileDevice is true and against the employee number otherwise. It returns null when
   * there is no match.
   */
  @Override
  public SysUserProfile getSystemUserByEmployee(Transaction trans, long value, boolean checkMobileDevice) throws ServerArchipelException {
    SysUserProfile systemUser = null;
    long systemUserID = -1;
    
    String sqlString = "SELECT SU.SYSTEMUSER_ID\n" + 
      "FROM SYSTEMUSER SU, EMPLOYEE E\n" +
      "WHERE SU.EMPLOYEE_ID = E.EMPLOYEE_ID\n";    
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition(checkMobileDevice ? "E.MOBILEDEVICE_ID" : "E.EMPLOYEENUMBER", 1, value, 9);
    
    systemUserID = ABSUtil.toLong(selectOneColumnGeneric(trans.getConnection(), sqlString, sc), -1);
    // -1 means the lookup found no user. Any other ID is loaded in full through the inherited
    // load.
    if(systemUserID != -1) {
      systemUser = new SysUserProfile(systemUserID);
      this.load(trans, systemUser);  
    }
    return systemUser;
  }
}
