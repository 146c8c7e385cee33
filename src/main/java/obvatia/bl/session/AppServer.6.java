package obvatia.bl.session;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.JarNotFoundException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ABSVersions;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Remote server object that checks component versions against the server and database, and serves
 * system settings and sequence values.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr
{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

  private Version dbVersion = null;
  private Version serverApiVersion = null;
  private Version patchServerApiVersion = null;
  private Version serverCommonVersion = null;
  private Version patchServerCommonVersion = null;
  private Version serverImplVersion = null;
  private Version patchServerImplVersion = null;
  private Version resourcesVersion = null;
  private ArrayList<Version> snmpVersion;
  private ArrayList<Version> faxApiVersion;
  private ArrayList<Version> mailApiVersion;
  private ArrayList<Version> toolsVersion;
  private Version oracleVersion = null;

  // Lock guarding access to the cached system settings
  private final transient Object flagSynchronizedSystemSettingsHT = new Object ();
  private transient IPDSystemSetting pdSystemSetting;

  

  /**
   * The base versions (database, resources, server api, common, impl and tools) are dereferenced
   * unconditionally, so they must be filled before this is called. Patch versions and snmpVersion
   * are optional; null skips their checks. With noRevision false, revisions must match as well.
   */
  public void checkVersion (boolean noRevision)throws InvalidVersionException, JarNotFoundException
   {
    // The class is loaded first and any failure is ignored here. A missing jar is reported by
    // getJbclVersion as JarNotFoundException, and an unreadable version arrives as null and is
    // rejected below.
    try
    {
     Class.forName ("com.borland.jbcl.layout.VerticalFlowLayout");
    }
    
    catch (Exception e)
    {
    }

    String jarJbclVersion = getJbclVersion ();

    if (jarJbclVersion == null || jarJbclVersion.equals (ABSVersions.getJbclVersion ()) == false)
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Jbcl_version_") + "\n" + res.getString ("msgExisting_") + " " + 
      (jarJbclVersion != null ? jarJbclVersion : res.getString ("msgJbcl_version_not")) + "\n" +
       res.getString ("msgRequired_") + " " + ABSVersions.getJbclVersion ());
    }

    if (serverImplVersion.equals (dbVersion) == false)
    {
     throw new InvalidVersionException (res.getString ("msgDatabase_version") + " " + dbVersion.toString () + "\n " + res.getString ("msgServer_version") + 
      " " + serverImplVersion.toString ());
    }

    if (false == resourcesVersion.equals (serverImplVersion) ||
     (noRevision == false && resourcesVersion.getRevision () != serverImplVersion.getRevision ()))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Resources_version_") + "\n" + res.getString ("msgCheckVersion_3") + " " + resourcesVersion.toString () + "\n" +
      res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString ());
    }

    if (false == serverImplVersion.equals (serverApiVersion))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Resources_version_") + "\n" + res.getString ("msgCheckVersion_3") + " " + serverImplVersion.toString () + "\n" +
      res.getString ("msgCheckVersion_1") + " " + serverApiVersion.toString ());
    }

    if (false == serverImplVersion.equals (serverCommonVersion))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Resources_version_") + "\n" + res.getString ("msgCheckVersion_3") + " " + serverImplVersion.toString () + "\n" +
      res.getString ("msgCheckVersion_1") + " " + serverCommonVersion.toString ());
    }

    // Once any patch is present, all three patches (api, common, impl) must be present and equal
    // to each other. checkBetweenPatchVersions rejects a missing one.
    if (patchServerApiVersion != null)
    {
     // When revisions are checked, the base revision must be lower than its patch revision.
     if (patchServerApiVersion.equals (serverApiVersion) == false ||
       (noRevision == false &&  serverApiVersion.getRevision () >= serverApiVersion.getRevisionOfPatch ()))
     {
      throw new InvalidVersionException (res.getString ("msgInvalid_Patch_version_") + "\n" +
       res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + "\n" +
       res.getString ("msgCheckVersion_2") + " " + patchServerApiVersion.toString ());
     }
     
     checkBetweenPatchVersions (noRevision, patchServerApiVersion, patchServerCommonVersion);
     checkBetweenPatchVersions (noRevision, patchServerApiVersion, patchServerImplVersion);
    }

    if (patchServerCommonVersion != null)
    {
     if (patchServerCommonVersion.equals (serverCommonVersion) == false ||
       (noRevision == false && serverCommonVersion.getRevision () >= serverCommonVersion.getRevisionOfPatch ()))
     {
      throw new InvalidVersionException (res.getString ("msgInvalid_Patch_version_") + "\n" +
       res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + "\n" +
       res.getString ("msgCheckVersion_2") + " " + patchServerCommonVersion.toString ());
     }
     
     checkBetweenPatchVersions (noRevision, patchServerCommonVersion, patchServerApiVersion);
     checkBetweenPatchVersions (noRevision, patchServerCommonVersion, patchServerImplVersion);
    }
    
    if (patchServerImplVersion != null)
    {
     if (patchServerImplVersion.equals (serverImplVersion) == false ||
       (noRevision == false && serverImplVersion.getRevision () >= serverImplVersion.getRevisionOfPatch ()))
     {
      throw new InvalidVersionException (res.getString ("msgInvalid_Patch_version_") + "\n" + 
       res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + "\n" +
       res.getString ("msgCheckVersion_2") + " " + patchServerImplVersion.toString ());
     }
     
     checkBetweenPatchVersions (noRevision, patchServerImplVersion, patchServerApiVersion);
     checkBetweenPatchVersions (noRevision, patchServerImplVersion, patchServerCommonVersion);
    }    

    // Holds the base impl version, plus the patch when one is present. Other components are
    // compared against this list.
    ArrayList<Version> verArray = new ArrayList<Version> (2);

    verArray.add (serverImplVersion);

    if (patchServerImplVersion != null)
    {
     verArray.add (patchServerImplVersion);
    }

    boolean displayPatchInfo = false;

    if (snmpVersion != null)
    {
     // The component's own base and patch entries must agree before it is compared with the
     // server.
     if (!Version.compareBaseAndPatchVersions (snmpVersion, noRevision))
     {
      throw new InvalidVersionException (res.getString ("msgInvalid_ABSSnmpAgent_version_") + "\n" + 
       res.getString ("msgCheckVersion_4") + " " + snmpVersion.get (0).toString () + "\n" +
       res.getString ("msgCheckVersion_13") + " " + snmpVersion.get (1).toString ());
     }

     if (!Version.compareVersions (verArray, snmpVersion, noRevision))
     {
      // The patch lines are printed only when both sides have two entries. The list has two
      // entries only when patchServerImplVersion is set, so it has a value to print.
      displayPatchInfo = (verArray.size () == 2 && snmpVersion.size () == 2);

      throw new InvalidVersionException (res.getString ("msgInvalid_ABSSnmpAgent_version_") + "\n" +
       res.getString ("msgCheckVersion_4") + " " + snmpVersion.get (0).toString () + 
       (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_13") + " " + snmpVersion.get (1).toString () : "") + "\n" +
       res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + 
       (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_2") + " " + patchServerImplVersion.toString () : ""));
     }
    }

    // Unlike snmpVersion, toolsVersion is always checked and must be non-null.
    if (!Version.compareBaseAndPatchVersions (toolsVersion, noRevision))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_AbsTools_version_") + "\n" + 
      res.getString ("msgCheckVersion_11") + " " + toolsVersion.get (0).toString () + "\n" +
      res.getString ("msgCheckVersion_12") + " " + toolsVersion.get (1).toString ());
    }

    if (!Version.compareVersions (verArray, toolsVersion, noRevision))
    {
     displayPatchInfo = (verArray.size () == 2 && toolsVersion.size () == 2);

     throw new InvalidVersionException (res.getString ("msgInvalid_AbsTools_version_") + "\n" +
      res.getString ("msgCheckVersion_11") + " " + toolsVersion.get (0).toString () +
      (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_12") + " " + toolsVersion.get (1).toString () : "") + "\n" +
      res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () +
      (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_2") + " " + patchServerImplVersion.toString () : ""));
    }
   }

  
  /**
   * version1 is the patch being checked and version2 is a sibling patch, which must not be null.
   */
  private void checkBetweenPatchVersions (boolean noRevision, Version version1, Version version2)throws InvalidVersionException
   {
    if (version2 == null)
    {
     throw new InvalidVersionException (res.getString ("msgAllPatchesNeedsToBeAdded"));
    }
    
    if (version1.equals (version2) == false ||
        (noRevision == false && version2.getRevision () != version1.getRevision ()))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Patch_version_") + "\n" + res.getString ("msgCheckVersion_1") + " " + version1.toString () + "\n" +
      res.getString ("msgCheckVersion_2") + " " + version2.toString ());
    }
   }

  public void checkFaxApiVersion (boolean noRevision)throws InvalidVersionException, JarNotFoundException, ServerArchipelException
   {
    // Filled on first use and kept for later calls. checkFaxApiVersion and getFaxApiVersion share
    // this cached list.
    if (faxApiVersion == null)
    {
     faxApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 14);
    }

    ArrayList<Version> verArray = new ArrayList<Version> (2);

    verArray.add (serverImplVersion);

    if (patchServerImplVersion != null)
    {
     verArray.add (patchServerImplVersion);
    }

    boolean displayPatchInfo = false;

    if (!Version.compareBaseAndPatchVersions (faxApiVersion, noRevision))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_ABSFaxAPI_version_") + "\n" + 
      res.getString ("msgCheckVersion_7") + " " + faxApiVersion.get (0).toString () + "\n" +
      res.getString ("msgCheckVersion_8") + " " + faxApiVersion.get (1).toString ());
    }

    if (!Version.compareVersions (verArray, faxApiVersion, noRevision))
    {
     displayPatchInfo = (verArray.size () == 2 && faxApiVersion.size () == 2);

     throw new InvalidVersionException (res.getString ("msgInvalid_ABSFaxAPI_version_") + "\n" +
      res.getString ("msgCheckVersion_7") + " " + faxApiVersion.get (0).toString () + 
      (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_8") + " " + faxApiVersion.get (1).toString () : "") + "\n" +
      res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + 
      (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_2") + " " + patchServerImplVersion.toString () : ""));
    }
   }

  
  public String getFaxApiVersion ()throws ServerArchipelException
   {
    if (faxApiVersion == null)
    {
     faxApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 14);
    }

    return faxApiVersion.get (0).toString ();
   }


  public void checkMailApiVersion (boolean noRevision)throws InvalidVersionException, JarNotFoundException, ServerArchipelException
   {
    // Filled on first use and kept for later calls. checkMailApiVersion and getMailApiVersion
    // share this cached list.
    if (mailApiVersion == null)
    {
     mailApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 15);
    }

    ArrayList<Version> verArray = new ArrayList<Version> (2);

    verArray.add (serverImplVersion);

    if (patchServerImplVersion != null)
    {
     verArray.add (patchServerImplVersion);
    }

    boolean displayPatchInfo = false;

    if (!Version.compareBaseAndPatchVersions (mailApiVersion, noRevision))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_ABSMailAPI_version_") + "\n" + 
      res.getString ("msgCheckVersion_9") + " " + mailApiVersion.get (0).toString () + "\n" +
      res.getString ("msgCheckVersion_10") + " " + mailApiVersion.get (1).toString ());
    }

    if (!Version.compareVersions (verArray, mailApiVersion, noRevision))
    {
     displayPatchInfo = (verArray.size () == 2 && mailApiVersion.size () == 2);

     throw new InvalidVersionException (res.getString ("msgInvalid_ABSMailAPI_version_") + "\n" +
      res.getString ("msgCheckVersion_9") + " " + mailApiVersion.get (0).toString () + 
      (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_10") + " " + mailApiVersion.get (1).toString () : "") + "\n" +
      res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + 
      (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_2") + " " + patchServerImplVersion.toString () : ""));
    }
   }

  
  public String getMailApiVersion ()throws ServerArchipelException
   {
    if (mailApiVersion == null)
    {
     mailApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 15);
    }

    return mailApiVersion.get (0).toString ();
   }

  
  public String getDatabaseVersion ()
   {
    return dbVersion.toString ();
   }

  
  /**
   * Same as the three-argument form with shortRevision false.
   */
  public String getServerVersion (boolean checkPatch, boolean addRevision)
   {
    return getServerVersion (checkPatch, addRevision, false);
   }
  
  /**
   * When checkPatch is set and a patch exists, the patch version is reported instead of the base
   * impl version.
   */
  public String getServerVersion (boolean checkPatch, boolean addRevision, boolean shortRevision)
   {
    if (patchServerImplVersion != null && checkPatch)
    {
     return patchServerImplVersion.toString (true, addRevision, shortRevision);
    }

    return serverImplVersion.toString (true, addRevision, shortRevision);
   }

  
  /**
   * Reports the patch version when present, with its revision.
   */
  public String getServerVersion ()
   {
    return getServerVersion (true, true);
   }

  
  public String getResourcesVersion ()
   {
    return resourcesVersion.toString ();
   }

  
  public Version getDatabaseVer ()
   {
    return dbVersion;
   }

  
  public Version getServerVer ()
   {
    return serverImplVersion;
   }

  
  public Version getPatchServerVer ()
   {
    return patchServerImplVersion;
   }

  
  public Version getResourcesVer ()
   {
    return resourcesVersion;
   }

  
  public Version getOracleVer ()throws RemoteException
   {
    return oracleVersion;
   }
  
  public String getOracleVersion ()throws RemoteException
   {
    return oracleVersion.toString ();
   }


  private Version fillDatabaseVersion ()throws ServerArchipelException
   {
    Version dbVersion = new Version ();

    Transaction trans = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    ResultSetMetaData rsmd = null;
    
    try
    {
     trans = TransactionManager.getInstance ().getServerTransaction ();
     conn = trans.getConnection ();

     stmt = conn.createStatement ();
     rset = stmt.executeQuery ("select * from ABSSOLUTEDBVERSION");

     rsmd = rset.getMetaData ();

     // The version comes from the column names of ABSSOLUTEDBVERSION, not from row data. The third
     // part is read only when there are exactly three columns, otherwise null is passed.
     dbVersion.setDBVersion (rsmd.getColumnName (1), rsmd.getColumnName (2), rsmd.getColumnCount () == 3 ? rsmd.getColumnName (3) : null);
    }
    
    catch (Exception ex)
    {
     // If the handler returns, the blank Version created above is returned.
     ExceptionHandlerServer.handle (ex, res.getString ("msgCan_not_read_database"), null, Locale.getDefault ());
    }
    
    finally
    {
     // Close failures are ignored so that the transaction below is always released.
     try
     {
      if (rset != null)
      {
       rset.close ();
      }
    
      if (stmt != null)
      {
       stmt.close ();
      }
     }
     
     catch (Exception ex)
     {
     }
    
     if (trans != null)
     {
      TransactionManager.getInstance ().releaseTransaction (trans);
     }
    }

    return dbVersion;
   }

  private Version fillOracleVersion ()throws ServerArchipelException
   {
    Version oracleVersion = new Version ();

    Transaction trans = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    ResultSetMetaData rsmd = null;
    
    try
    {
     trans = TransactionManager.getInstance ().getServerTransaction ();
     conn = trans.getConnection ();

     stmt = conn.createStatement ();
     rset = stmt.executeQuery ("select pc.version from product_component_version pc where lower(pc.product) like 'oracle database %'");

     // Only the first matching row is used. With no row, the returned Version is left as created.
     if (rset.next ())
     {
      oracleVersion.setOracleVersion (rset.getString (1));
     }
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, res.getString ("msgCan_not_read_database"), null, Locale.getDefault ());
    }
    
    finally
    {
     try
     {
      if (rset != null)
      {
       rset.close ();
      }
    
      if (stmt != null)
      {
       stmt.close ();
      }
     }
     
     catch (Exception ex)
     {
     }
    
     if (trans != null)
     {
      TransactionManager.getInstance ().releaseTransaction (trans);
     }
    }

    return oracleVersion;
   }

  
  private String getJbclVersion ()throws JarNotFoundException
   {
    try
    {
     return ABSUtil.getVersionPackage ("com.borland.jbcl.layout", false);
    }
    
    catch (Exception ex)
    {
     throw new JarNotFoundException ("Jbcl.jar");
    }
   }

  
  /**
   * Synchronized on this instance, so two calls through this server cannot read the same stored
   * value and hand out the same number. The caller's transaction is committed here, which also
   * commits anything else the caller has done in it. Example: stored "41" with max 50 stores and
   * returns 42; stored "50" with max 50 throws because 51 exceeds the max.
   */
  public synchronized long getSSNextVal (Transaction trans, Plant plant, String settingName, Locale locale)throws ServerArchipelException
   {
    try
    {
     SystemSetting ss = new SystemSetting ();
     ss.setPlant (plant);
     ss.setName (settingName);
     pdSystemSetting.loadInfo (trans, ss);

     long val = Long.valueOf (ss.getValue ());
     val ++;
     
     if (val > ss.getMaxValue ())
     {
      // Messages here use the caller's locale, not the default bundle held in the field.
      ABSResourceBundle res = ABSResourceBundle.getBundle ("ServerMessages_Res", locale);
      throw new ServerArchipelException (settingName + ": " + res.getString ("msgMaxValueReached"), settingName + ": " + res.getString ("msgMaxValueReached"));
     }
     
     ss.setValue (val + "");
     pdSystemSetting.store (trans, ss);
     
     trans.commit ();
    
     return val;
    }
    
    catch (NoDataFoundException ndfe)
    {
     ABSResourceBundle res = ABSResourceBundle.getBundle ("ServerMessages_Res", locale);
     throw new NoDataFoundException (settingName + " " + res.getString ("msgNotFound"), settingName +  " " + res.getString ("msgNotFound"));
    }
    
    catch (Exception ex)
    {
     // A non-numeric stored value fails in Long.valueOf and ends up here. If the handler returns
     // instead of throwing, the method returns -1.
     ExceptionHandlerServer.handle (ex, "SSNextVAL " + settingName, null, locale);
    }
    
    return -1;
   }

  
  /**
   * The lookup runs under the settings lock. A setting that is not found yields false.
   */
  public boolean isSettingUsedAsDefault (long plantID, String settingName)throws ServerArchipelException
   {
    doCheck ();

    Plant plant = new Plant (plantID);

    SystemSettingMin ss = null;

    synchronized (flagSynchronizedSystemSettingsHT)
    {
     ss = getSystemSetting (plant, settingName);
    }

    if (ss != null)
    {
     return ss.isUsedAsDefault ();    
    }
    
    return false;
   }
  

  
  /**
   * A missing setting yields false. A value that is not a Boolean goes to the handler and also
   * yields false if the handler returns.
   */
  public boolean getBooleanSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     return false;
    }

    boolean b = false;
     
    try
    {
     b = (Boolean) obj;
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not boolean", null, Locale.getDefault ());
    }
    
    return b;
   }

  
  /**
   * A missing setting yields a blank. A value that is not a Character goes to the handler and also
   * yields a blank if the handler returns.
   */
  public char getCharSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     return ' ';
    }
    
    try
    {
     return (Character) obj;
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not char", null, Locale.getDefault ());
    }
    
    return ' ';
   }

  
  /**
   * A missing setting and a value that is not an Integer both yield -1, which cannot be told apart
   * from a stored -1.
   */
  public int getIntSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     return -1;
    }
    
    try
    {
     return (Integer) obj;
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not integer", null, Locale.getDefault ());
    }
    
    return -1;
   }

  
  /**
   * A missing setting yields null. Any other value is turned into its string form.
   */
  public String getStringSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     return null;
    }
    
    String s = null;
    
    try
    {
     s = String.valueOf (obj);
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not string", null, Locale.getDefault ());
    }
    
    return s;
   }

  
  /**
   * A missing setting yields null. A value that is not a Float goes to the handler and also yields
   * null if the handler returns.
   */
  public Float getFloatSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     return null;
    }
    
    Float f = null;
    
    try
    {
     f = (Float)obj;
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not float", null, Locale.getDefault ());
    }
    
    return f;
   }
}
