package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.AbsLogProcessJobLineSingleton;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import javax.naming.NamingException;

/**
 * This class is used to provide the template for the remote application server.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private transient PlantService plantService;
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private static AppServer appServer = null;
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());
    private static transient Session serverSession = null;
    private ApplicationServer registeredDBObject;
    private transient Timer timerServer = null;
    private transient TaskUpdateServerCache timerUpdateServerCache = null;
    private transient TaskUpdateServerShutDownTime timerUpdateServerShutDownTime = null;
    private transient TaskCleanUpReportParam timerCleanUpReportParam = null;
    private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo = null;
    private transient ArrayList<TaskScheduledProcess> scheduledProcesses = null;
    private IABSServer serverManager;
		private transient ISlaveAppServer loadBalancer; 
    private Hashtable<Long, String> sysUsersInfo = null;  //all loaded SysUsers indexed by ID: id and name (needed when logging)
    private static Hashtable systemSettingsHT = null;  //system settings per plant: plant -> (setting code -> setting)
    private final transient Object flagSynchronizedSysUsersInfo = new Object();
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private final transient Object flagSynchronizedScheduledProcesses = new Object();
    private transient IPDApplicationServer pdApplicationServer;
    private transient IPDLanguage pdLanguage;
    private transient IPDPlant pdPlant;
    private transient IPDSystemSetting pdSystemSetting;
    private transient IPDSysUserProfile pdSYSUser;
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient Transaction transactionForDBLogging;

    /**
     * Override to disconnect all sessions and unregister the server in RMI registry.
     *
     */
    @Override
    public synchronized void shutDown() throws NamingException, RemoteException, ServerArchipelException {

        setContext(null);

        if (ServerMgr.isLicenseCummulative()) {
            storeUsers(0, 0);
        }

        // disconnecting removes the session from the list
        while (allSessions.size() > 0) {

            Session s = allSessions.get(0);
            serverManager.disconnect(s.getObjectID());
        }

        allSessions.clear();
        while (allMobileUserSessions.size() > 0) {

            Session s = allMobileUserSessions.get(0);
            logoutMobileUser(s.getObjectID());
        }

        allMobileUserSessions.clear();
        stopTimers();
        stopLoadBalancer();
        stopUpdateFailoverProcesses();
        resetAppServerLists();

        AbsLogProcessJobLineSingleton.getInstance().closeDBLoggingStatement();
        try {
            if (transactionForDBLogging != null) {
                TransactionManager.getInstance().releaseTransaction(transactionForDBLogging);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        appServer = null;

        ABSUtil.tryToRunGc();

    }

    /**
     * Update the application server cache. Here are the refresh : System
     * settings, Languages, SysUserProfiles
     */
    public void updateServerCache() throws ServerArchipelException {

        cleanUpSessions();
        buildSystemSettingsList();
        buildLanguagesList();
        buildSysUsersInfoList();
        buildAutoFlagsList();
        if (isNewSchedulingMechanism()) {
            refreshAppicationServerInfo();
            refreshLoadBalancerService();
        }
        updateServerScheduledProcessesList();
    }

    public void updateServerTimestamp() throws ServerArchipelException {

        if ((registeredDBObject != null && registeredDBObject.getID() > 0)) {

            doCheck();
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(serverSession);

                pdApplicationServer.updateServerTimestamp(trans, registeredDBObject.getID());

                trans.commit();

            } catch (Exception ex) {
                throw new ServerArchipelException("", res.getString("msgFail_to_load"));
            } finally {
                if (trans != null) {
                    TransactionManager.getInstance().releaseTransaction(trans);
                }
            }
        }
    }

    /**
     * Start periodical updating of application server runtime information.
     * Starts a timer to periodically refresh the server info(shutdown time, CPU
     * usage, Memory usage) and the cache(maintained with daily scheduled
     * processes, system setting data , languages and sys user profiles)
     */
    public void startTimers() throws ServerArchipelException {

        timerServer = new Timer(true);

        boolean startProcesses = true;
        if (isNewSchedulingMechanism()) {
            startProcesses = ((loadBalancer != null ) && (loadBalancer instanceof IMasterAppServer));
        }

        if (startProcesses) {
            startScheduledProcesses();

        }

        timerUpdateServerCache = new TaskUpdateServerCache();
        timerServer.scheduleAtFixedRate(timerUpdateServerCache, 5 * 60 * 1000L, 5 * 60 * 1000L);//run process every 5 minutes

        timerUpdateServerShutDownTime = new TaskUpdateServerShutDownTime(this, null);
        timerServer.scheduleAtFixedRate(timerUpdateServerShutDownTime, 5 * 60 * 1000L, 5 * 60 * 1000L);//run process every 5 minutes

        //Clean up report parameters table
        timerCleanUpReportParam = new TaskCleanUpReportParam(this, null);
        //Run process once a day at 1AM
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        Date runDate = cal.getTime();
        if (runDate.before(now)) {
            cal.add(Calendar.DATE, 1);
            runDate = cal.getTime();
        }
        timerServer.scheduleAtFixedRate(timerCleanUpReportParam, runDate, 60 * 60 * 24 * 1000L);//run process once a day at 1AM

        //Logging/Tracing in database
        timerUpdateDatabaseLoggingInfo = new TaskUpdateDatabaseLoggingInfo(this, null);
        timerServer.scheduleAtFixedRate(timerUpdateDatabaseLoggingInfo, 5 * 60 * 1000L, 5 * 60 * 1000L);//run process every 5 minutes
    }

    private void setPlantsTimezoneHrsDiff() throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(serverSession);
            SelectionCriteria sc = new SelectionCriteria();
            ArrayList allPlants = pdPlant.getCollection(trans, sc);
            if (allPlants != null){
                Iterator it = allPlants.iterator();
                while (it.hasNext()) {
                    Plant plant = (Plant) it.next();
                    if (plant.getTimezoneHrsDiff() == -999) {
                            plantService.updatePlant(trans, plant);
                    }
                }
            }
            trans.commit();
        } catch (Exception ex) {
            //don't throw any exception here
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            return;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }
    private void startScheduledProcesses() throws ServerArchipelException {
        this.stopScheduledProcesses();

        synchronized (flagSynchronizedScheduledProcesses) {
            try {
                ArrayList processes = getAllServerProcesses();
                if (processes != null && processes.size() > 0) {
                    scheduledProcesses = new ArrayList<TaskScheduledProcess>(processes.size());
                    Iterator it = processes.iterator();
                    while (it.hasNext()) {
                        PlantProcess plantprocess = (PlantProcess) it.next();
                        createAndScheduleProcess(plantprocess);
                    }
                }
            } catch (Exception ex) {
                //Don't rethrow the exception
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());

            }
        }
    }

    /**
     * Stop timers on the application server runtime.
     *
     */
    public void stopTimers() throws ServerArchipelException {
        timerUpdateServerCache.cancel();// Cancel timer process
        timerCleanUpReportParam.cancel();
        timerUpdateDatabaseLoggingInfo.cancel();

        timerServer.cancel(); // Terminate the timer thread

        stopScheduledProcesses();

    }

    public void stopScheduledProcesses(){
        synchronized (flagSynchronizedScheduledProcesses) {
            if (scheduledProcesses != null) {
                Iterator<TaskScheduledProcess> it = scheduledProcesses.iterator();
                while (it.hasNext()) {
                    TaskScheduledProcess process = it.next();
                    process.cancel();
                }
                timerServer.purge();//removes all cancelled tasks
                scheduledProcesses = null;
            }
        }
    }

    /**
     * Method that builds each of the arrayList parameters required by some
     * application server functions.
     */
    private void buildAppServerLists() throws ServerArchipelException {
        buildLanguagesList();
        buildSysUsersInfoList();
        buildSystemSettingsList();
        buildTransactionTypesList();
        buildStatusesList();
        buildStaysList();
        buildAutoFlagsList();
    }

    /**
     * Method used to build languages array
     */
    private void buildLanguagesList() throws ServerArchipelException {

        Transaction trans = null;

        try {
            // open new transaction
            trans = TransactionManager.getInstance().getTransaction(serverSession);

            // build array
            pdLanguage.getCollection(trans, null);

        } catch (Exception ex) {

            throw new ServerArchipelException("", res.getString("msgFail_to_load"));

        } finally {
            // release transaction
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    public void testAllPrices() throws ServerArchipelException {

        Transaction trans = null;

        try {
            // open new transaction
            trans = TransactionManager.getInstance().getServerTransaction();

            pdProductListPerCustomer.testAllPrices(trans);
        } catch (Exception ex) {

            throw new ServerArchipelException("", res.getString("msgFail_to_load"));

        } finally {
            // release transaction
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Return true if system setting CHANGEPASSWORDINMENU value is 1 or System
     * setting CHANGEPASSWORDINMENU is 2 and the SysUserProfile belongs to a
     * UserGroup with attribute PasswordChangeAllowed==true
     *
     * @param userName
     * @param forMenu
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException {
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            SysUserProfile su = pdSYSUser.findSysUser(trans, userName);
            if (su == null) {
                return false;
            }
            if (!forMenu && su.isChangePasswordNexLogin()) {
                return true;
            }
            Plant firstPlant = pdPlant.getFirstPlantForSystemUser(trans, su.getID());
            int allowChangePwdSysSetting = getIntSettingValue(firstPlant, "CHANGEPASSWORDINMENU");
            if (allowChangePwdSysSetting == 2) {
                return su.getUserGroup().isPasswordChangeAllowed();
            } else {
                return allowChangePwdSysSetting == 1;
            }
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Gets the full name of the user with the given login name. The system user
     * with given login name can be a single-plant user or multiple-plant user
     * or a multi-plant type user. Note: In case of multi-plant user, the name
     * of the first plant in which he is found to be active and belongs to will
     * be used.
     *
     * @param userName
     * @return the full name of the system user or null
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public String getSysUserFullName(String userName) throws ServerArchipelException {
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            SysUserProfile su = pdSYSUser.findSysUser(trans, userName);
            return su.getFullName();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Changes the password of the currently logged in user If the password can
     * be changed, new password must confirm to the above rules and entered
     * properly. Altogether, the user must go through the following validations:
     * 1. User of the given login name must exist and be active. (Applies to
     * orgnaizational, multi-plant and single-plant users) 2. Old password must
     * match to the user password stored in the database. If these validations
     * fail, the following messages are reported appropriately: Validation 1
     * fails: "Invalid login name or password." Validation 2 fails: "Invalid
     * login name or password."
     *
     * @param userName - name of the system user
     * @param oldPassword - old password of system user
     * @param newPassword - new password for system user
     * @param retypePassword - retyped confirmation of new password
     * @throws obvatia.exceptions.ChangePasswordException
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void changeSystemUserPassword(String userName, String oldPassword,
        String newPassword, String retypePassword) throws ChangePasswordException, ServerArchipelException {

        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            SysUserProfile su = pdSYSUser.findSysUser(trans, userName);
            if (su == null) {
                throw new ChangePasswordException(3, res.getString("msgChangePwdInvalidUserOrPassword"));
            }
            String oldPwd = oldPassword;// empty -> null
            if ((oldPwd != null) && "".equalsIgnoreCase(oldPwd)) {
                oldPwd = null;
            }
            String newPwd = newPassword;// empty -> null
            if (newPwd != null && "".equalsIgnoreCase(newPwd)) {
                newPwd = null;
            }
            String retypePwd = retypePassword;// empty -> null
            if (retypePwd != null && "".equalsIgnoreCase(retypePwd)) {
                retypePwd = null;
            }
            if (((su.getPassword() != null) || (oldPwd != null)) && (
                (su.getPassword() == null && oldPwd != null) || (
                    su.getPassword() != null && oldPwd == null) || (
                    !su.getPassword().equals(oldPwd)))) {
                throw new ChangePasswordException(3,
                    res.getString("msgChangePwdInvalidUserOrPassword"));
            }
            if ((newPwd != null && !newPwd.equals(retypePwd)) || (retypePwd != null && !retypePwd.equals(newPwd))) {
                throw new ChangePasswordException(4,
                    res.getString("msgChangePwdMismatchNewPassword"));
            }
            //The new password must differ from the old one.
            //A null old password replaced with a null new password is not allowed either.
            if ((oldPwd == null && newPwd == null) || (newPwd != null && oldPwd != null) && newPwd.equals(oldPwd)) {
                throw new ChangePasswordException(5,
                    res.getString("msgChangePwdSamePassword"));
            }

            //validate new password against password complexity settings
            String errorMessage = validatePassword(newPwd, userName, su.getUserGroup().getPasswordComplexity(), su.getUserGroup().getMinPasswordLength());
            if (errorMessage != null) {
                throw new ChangePasswordException(6, errorMessage);
            }
            su.setPassword(newPwd);
            su.setIncorrectLoginsSincePwChange((short) 0);
            su.setPasswordChangeTimeStamp(new Timestamp(System.currentTimeMillis()));
            su.setLockedOut(false);
            su.setChangePasswordNexLogin(false);
            pdSYSUser.store(trans, su);
            trans.commit();
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Validates the password following the password rules given in the user
     * group of the user changing the password.
     *
     * @param password
     * @return null if the password is valid, otherwise the error message.
     */
    public String validatePassword(String password, String loginName,
        int userGroupPasswordComplexity, int userGroupMinPasswordLength) {
        String errMsg = null;
        // Possible password complexity levels:
        // 1 - min length given by the user group
        // 2 - min length 8 chars, has uppper case char(s), has lower case chars, contains some digits, and, user has not supplied username as part of password
        switch (userGroupPasswordComplexity) {
            case 1:
                if (userGroupMinPasswordLength > 0 && (password == null || password.length() < userGroupMinPasswordLength)) {

                    errMsg = res.getString("validatePasswordMinLength1") + " " + userGroupMinPasswordLength + " " + res.getString("validatePasswordMinLength2");
                }
                break;
            case 2:
                if (password == null || password.length() < 8) {
                    errMsg = res.getString("validatePasswordMinLength1") + " " + 8 + " " + res.getString("validatePasswordMinLength2");
                    break;
                }
                boolean hasDigits = false;
                boolean hasUpperChars = false;
                boolean hasLowerChars = false;
                boolean containsAlpha = false;
                char c;
                for (int i = 0; i < password.length(); i++) {
                    c = password.charAt(i);
                    hasDigits = hasDigits || Character.isDigit(c);
                    hasUpperChars = hasUpperChars || Character.isUpperCase(c);
                    hasLowerChars = hasLowerChars || Character.isLowerCase(c);
                    containsAlpha = containsAlpha || !Character.isDigit(c);
                }
                String base = "validatePassword";
                if (!hasUpperChars || !hasLowerChars) {
                    errMsg = res.getString(base + "UpperAndLowerChars");
                } else if (!containsAlpha || !hasDigits) {
                    errMsg = res.getString(base + "DigitsAndAlpha");
                } else if (password.toLowerCase().indexOf(loginName.toLowerCase()) >= 0) {
                    errMsg = res.getString(base + "ContainsUserName");
                }
                break;
            default:
                errMsg = null;//no validation on password content
                break;
        }
        return errMsg;
    }

    /**
     * Build the cached Hashtable of SysUserProfile's information
     */
    private void buildSysUsersInfoList() throws ServerArchipelException {

        Hashtable<Long, String> list = getSysUsersInfoList();
        if (list == null) {
            list = new Hashtable<Long, String>();
        }
        synchronized (flagSynchronizedSysUsersInfo) {
            sysUsersInfo = list;
        }
    }

    /**
     * Return the Hashtable of SysUserProfile's information
     */
    private Hashtable<Long, String> getSysUsersInfoList() throws ServerArchipelException {

        Hashtable<Long, String> sysUsersInfoLocal = null;
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(serverSession);

            ArrayList<SysUserProfile> c = pdSYSUser.getCollection(trans, null);

            Iterator<SysUserProfile> it = c.iterator();
            sysUsersInfoLocal = new Hashtable<Long, String>(c.size());

            while (it.hasNext()) {
                SysUserProfile sysUserProfile = it.next();
                sysUsersInfoLocal.put(sysUserProfile.getID(), sysUserProfile.getName());
            }

        } catch (Exception ex) {
            throw new ServerArchipelException("", res.getString("msgFail_to_load_system"));
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return sysUsersInfoLocal;
    }

    /**
     * This method updates the information( ID, Name) of a sysUserProfile.
     * referenced by sysUserID in the cached HashTable referenced by
     * sysUsersInfo(needed httpSession logging).
     *
     * @param sysUserID
     * @param sysUserProfile - in case is null the entry referenced by sysUserID
     * value is removed
     */
    public void updateSysUsersInfo(long sysUserID, SysUserProfile sysUserProfile) throws ServerArchipelException {
        synchronized (flagSynchronizedSysUsersInfo) {

            if (sysUserProfile == null) {
                //remove entry 
                sysUsersInfo.remove(sysUserID);
            } else {
                //add or update existing entry
                if (sysUsersInfo.containsKey(sysUserID)) {
                    sysUsersInfo.remove(sysUserID);
                }
                sysUsersInfo.put(sysUserID, sysUserProfile.getName());
            }
        }
    }

    /**
     * Update a the default plant systemsettings list. If the default plant is
     * null then creates the hastable with each plant mantaining all the system
     * setings for all the active plants if we don't have plants just the default
     * settings
     *
     */
    public void buildSystemSettingsList() throws ServerArchipelException {

        synchronized (flagSynchronizedSystemSettingsHT) {
            systemSettingsHT = getSystemSettingsListFromDB(null);
        }
    }

    /*
     *return reference to Hashtable containing:
     * keys: plants
     * values: Hashtable having as keys system settings codes and system settings as
     * values
     */
    public Hashtable getSystemSettingsList() throws ServerArchipelException {
        doCheck();
        Hashtable systemSettingsHT;
        synchronized (flagSynchronizedSystemSettingsHT) {
            systemSettingsHT = AppServer.systemSettingsHT;
        }
        return systemSettingsHT;
    }

    /**
     * Gets the SystemSettingMin object from systemSettingsHT .
     *
     */
    private SystemSettingMin getSystemSetting(Plant plant, String settingName) throws ServerArchipelException {

        try {
            if (systemSettingsHT == null) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_settings_list"));
                return null;
            }
            if (!systemSettingsHT.containsKey(plant)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + " " + plant.getCode());
                return null;
            }


            Hashtable systemSettingsPerPlantHT = (Hashtable) systemSettingsHT.get(plant);
            if (!systemSettingsPerPlantHT.containsKey(settingName)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_setting") + " " + settingName + res.getString("msgfor_plant") + " " + plant.getCode() + res.getString("msgdoesnotexist"));
                return null;
            }

            return (SystemSettingMin) systemSettingsPerPlantHT.get(settingName);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + " " + settingName + " " + res.getString("msgfor_plant") + plant.getCode(), null, Locale.getDefault());
            return null;
        }
    }

    /**
     * Gets the value of the given system setting.
     *
     * @param plant
     * @param settingName
     * @return the object value of the system setting or null
     */
    public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
        doCheck();

        synchronized (flagSynchronizedSystemSettingsHT) {
            SystemSettingMin ssMin = getSystemSetting(plant, settingName);
            if (ssMin != null) {
                return ssMin.getValue();
            }
            return null;
        }
    }

    public Hashtable getSystemSettingsList(Plant plant) throws ServerArchipelException {
        Hashtable hashtable;
        synchronized (flagSynchronizedSystemSettingsHT) {
            if (!systemSettingsHT.containsKey(plant)) {
                throw new ServerArchipelException("System setting list for plant " + plant.getCode() + " not loaded !", "");
            }
            hashtable = (Hashtable) systemSettingsHT.get(plant);
        }
        return hashtable;
    }

    /*
     *return reference to Hashtable containing:
     * keys: plants
     * values: Hashtable having as keys system settings codes and system settings as
     * values
     */
    private Hashtable getSystemSettingsListFromDB(Plant plant) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(serverSession);
            Hashtable ht = pdSystemSetting.getSystemSettingList(trans, plant);
            trans.commit();
            return ht;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }
}
