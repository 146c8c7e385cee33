package obvatia.bl.session;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class AppServer
        extends ABSUnicastRemoteObject
        implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    private static transient Session serverSession = null;
    private Hashtable<Long, String> sysUsersInfo = null;
    private static Hashtable systemSettingsHT = null;
    private Hashtable transactionTypesHT = null;
    private Hashtable statusesHT = null;
    private Hashtable staysHT = null;
    private Flag[] automticFlags = null;
    // Used in synchronized blocks to modify the above lists.
    private final transient Object flagSynchronizedSysUsersInfo = new Object();
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private final transient Object flagSynchronizedAutomticFlags = new Object();

    private transient IPDAutomaticFlag pdAutomaticFlag;
    private transient IPDLanguage pdLanguage;
    private transient IPDPlant pdPlant;
    private transient IPDStatus pdStatus;
    private transient IPDStay pdStay;
    private transient IPDTransactionType pdTransactionType;
    private transient IPDWorkstation pdWorkstation;

    public void updateSystemSettingsList(SystemSetting ss) throws ServerArchipelException {
        doCheck();

        synchronized (flagSynchronizedSystemSettingsHT) {
            Hashtable systemSettingsHTPerPlant = new Hashtable();
            if (systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = (Hashtable) ((Hashtable) systemSettingsHT.get(ss.getPlant()));
                systemSettingsHT.remove(ss.getPlant());
            }
            if (systemSettingsHTPerPlant.containsKey(ss.getName()))
                systemSettingsHTPerPlant.remove(ss.getName());
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss));
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void updateSystemSettingsListForPlant(Plant plant) throws ServerArchipelException {
        doCheck();

        Hashtable systemSettingsHTPerPlant = getSystemSettingsListFromDB(plant);
        synchronized (flagSynchronizedSystemSettingsHT) {
            if (systemSettingsHT.containsKey(plant))
                systemSettingsHT.remove(plant);
            systemSettingsHT.put(plant, systemSettingsHTPerPlant);
        }
    }

    private void buildTransactionTypesList() throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            transactionTypesHT = pdTransactionType.getInnitialCollection(trans);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, res.getString("msgTransaction_types"), null, Locale.getDefault());
            transactionTypesHT = new Hashtable(0);
        } finally {
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public long getTransactionTypeID(String code, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            Long id = (Long) transactionTypesHT.get(Long.valueOf(code));
            return id.longValue();
        } catch (Exception e) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, res.getString("msgTransaction_Type") + " " + code + " "
                    + res.getString("msgnot_defined_"), null, locale);
        }
        return -1;
    }

    private void buildStatusesList() throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            statusesHT = pdStatus.getInnitialCollection(trans);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, res.getString("msgStatus_collection_not"), null, Locale.getDefault());
            statusesHT = new Hashtable(0);
        } finally {
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public long getStatusID(String statusType, String statusCode, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            Hashtable innerHT = (Hashtable) statusesHT.get(statusType);
            Long id = (Long) innerHT.get(statusCode);
            return id.longValue();
        } catch (Exception e) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, res.getString("msgStatus_type") + " " + statusType + " "
                    + res.getString("_code") + " " + statusCode + " " + res.getString("msgnot_defined_"), null, locale);
        }
        return -1;
    }

    private void buildStaysList() throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            staysHT = pdStay.getInnitialCollection(trans);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, res.getString("msgStay_collection_not"), null, Locale.getDefault());
            staysHT = new Hashtable(0);
        } finally {
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            Hashtable innerHT = (Hashtable) staysHT.get(stayType);
            Long id = (Long) innerHT.get(stayNr);
            return id.longValue();
        } catch (Exception e) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, res.getString("msgStay_type") + " " + stayType + " "
                    + res.getString("_code") + " " + stayNr + " " + res.getString("msgnot_defined_"), null, locale);
        }
        return -1;
    }

    private void buildAutoFlagsList() throws ServerArchipelException {

        ArrayList result = null;
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getTransaction(serverSession);

            SelectionCriteria sc = new SelectionCriteria();

            // only the automatic flags not bound to a plant
            sc.addCondition("plant", 13,
                    null, 9);

            result = pdAutomaticFlag.getCollection(trans, sc);

        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        synchronized (flagSynchronizedAutomticFlags) {
            automticFlags = new Flag[24];
            for (int i = 0; i < 24; i++) automticFlags[i] = null;

            if (result == null || result.size() == 0) {
                return;
            }

            AutomaticFlag autoFlag;
            Iterator it = result.iterator();
            while (it.hasNext()) {
                autoFlag = (AutomaticFlag) it.next();
                if (autoFlag.getID() - 1 < 24)
                    automticFlags[(int) autoFlag.getID() - 1] = autoFlag.getFlag();
            }
        }
    }

    public Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException {
        return getAutoFlag(null, autoFlagType, plantID);
    }

    public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
        Transaction trans = null;
        Plant plant = new Plant(plantID);

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            pdPlant.load(trans, plant);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return plant;
    }

    public long addWorkstationForLogin(Workstation obj) throws ServerArchipelException {
        Transaction trans = null;
        long id = 0;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            id = pdWorkstation.create(trans, obj);
            trans.commit();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return id;
    }

    public void updateWorkstationForLogin(Workstation obj) throws ServerArchipelException {
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            pdWorkstation.store(trans, obj);
            trans.commit();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        Transaction trans = null;
        Workstation ws = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            ws = (Workstation) pdWorkstation.getWorkstation(trans, code, searchSettingsByComputerName);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return ws;
    }

    public Workstation getWsInfoForLogin(String code) throws ServerArchipelException {
        Transaction trans = null;
        Workstation ws = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            ws = (Workstation) pdWorkstation.getWorkstation(trans, code, false);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return ws;
    }

    // ---------------------------------------------------------------------------------------------
    public Flag getAutoFlag(Transaction trans, int autoFlagType, long plantID) throws ServerArchipelException {
        doCheck();
        String eventStr = AutomaticFlag.getEvent(autoFlagType);

        boolean transCreated = false;

        Flag flag = null;

        if (plantID != -1) {
            if (trans == null) {
                trans = TransactionManager.getInstance().getServerTransaction();
                transCreated = true;
            }
            try {
                flag = (Flag) pdAutomaticFlag.getFlagForAutomaticFlag(trans, eventStr, plantID);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            } finally {
                if (trans != null && transCreated)
                    TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        if (flag != null) {
            return flag;
        }

        synchronized (flagSynchronizedAutomticFlags) {
            if (automticFlags == null) {
                return null;
            }
            if (autoFlagType < 1 || autoFlagType > 24)
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");

            return automticFlags[autoFlagType - 1];
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void updateAutoFlag(int autoFlagType, Flag flag) {
        synchronized (flagSynchronizedAutomticFlags) {
            if (automticFlags == null) {
                return;
            }
            if (autoFlagType < 1 || autoFlagType > 24)
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");

            automticFlags[autoFlagType - 1] = flag;
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void resetAppServerLists() {
        pdLanguage.reset();
        synchronized (flagSynchronizedSysUsersInfo) {
            sysUsersInfo = new Hashtable();
        }
        synchronized (flagSynchronizedSystemSettingsHT) {
            systemSettingsHT = null;
        }
        transactionTypesHT = null;
        statusesHT = null;
        staysHT = null;
        synchronized (flagSynchronizedAutomticFlags) {
            automticFlags = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // User authentification
    // ---------------------------------------------------------------------------------------------
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion, 
                                          boolean searchSettingsByComputerName)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion,
                                          boolean searchSettingsByComputerName, boolean isAutoLogin)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion,
                                          boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion,
                                          boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, -1, false);
    }

}
