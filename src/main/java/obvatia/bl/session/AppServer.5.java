package obvatia.bl.session;

import obvatia.api.ManifestApiDummy;
import obvatia.bl.HelperService;
import obvatia.bl.IABSServer;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.common.ManifestCommonDummy;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSCripto;
import obvatia.util.ABSUtil;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Remote entry point for logging users in and out. It keeps two in-memory session lists:
 * allSessions for login and loginWebMobileUser, which also holds the server's own session, and
 * allMobileUserSessions for loginMobileUser.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    /**
     * The wrapper locks each single call only. Iterating these lists needs a lock on the list
     * itself.
     */
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
    private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<>());
    private static transient Session serverSession = null;
    private int appConnTimeoutMin;
    private IABSServer serverManager;
    private Version dbVersion = null;
    private Version serverApiVersion = null;
    private Version patchServerApiVersion = null;
    private Version serverCommonVersion = null;
    private Version patchServerCommonVersion = null;
    private Version serverImplVersion = null;
    private Version patchServerImplVersion = null;
    private Version resourcesVersion = null;
    private ArrayList<Version> snmpVersion;
    private ArrayList<Version> toolsVersion;
    private Version oracleVersion = null;
    private Hashtable<Long, String> sysUsersInfo = null;
    private final transient Object flagSynchronizedSysUsersInfo = new Object();

    private String databaseSettingsABSHomePage = "www.homepage.example";
    private transient IPDBusinessUnit pdBusinessUnit;
    private transient IPDPlant pdPlant;
    private transient IPDSysUserProfile pdSYSUser;
    private transient IPDMobileDevice pdMobileDevice;
    private transient IPDWorkstation pdWorkstation;
    private static int serverLogLevel = 0;

    @Override
    public synchronized UserSession loginMobileUser(String appVersion, String mobileUser, String password, String plantCode,
            String mobileDeviceCode) throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException,
            SysAdminException, WebServicesException, Exception {
        String userName = mobileUser;

        // The password arrives encrypted and is decrypted before the checks. loginWebMobileUser
        // uses its password as received.
        String passwordDecrypted = ABSCripto.decryptPassword(password);

        doCheck();

        Transaction trans = null;
        Session session = null;

        long plantId = -1;
        long mobileDeviceID = -1;
        long employeeID = -1;

        try {
            //Check appVersion
            if (appVersion != null && !appVersion.equals("") && appVersion.compareToIgnoreCase("1.00") < 0) {
                throw new WebServicesException("998");
            }

            if (mobileUser == null || mobileUser.equals("") || password == null || password.equals("")) {
                throw new WebServicesException("ERR_LOGIN_001");
            }

            trans = TransactionManager.getInstance().getServerTransaction();
            SysUserProfile sysUserProfile = this.pdSYSUser.findSysUser(trans, userName);
            //find plant

            try {
                // A lookup that finds no row raises ExhaustedResultSetException, mapped to its own
                // code: 002 for the plant, 003 for the device in that plant, 004 for an employee
                // at that device. The order matters because each lookup is narrowed by the ID
                // found before it.
                plantId = HelperService.getIDByCode(trans, "PLANT",
                        "CODE", "PLANT_ID",
                        plantCode);
            } catch (ExhaustedResultSetException exh) {
                throw new WebServicesException("ERR_LOGIN_002");
            }

            try {
                mobileDeviceID = HelperService.getIDByCode(trans, "MOBILEDEVICE",
                        "MOBILEDEVICE_ID", "PLANT_ID", plantId,
                        "CODE", mobileDeviceCode);
            } catch (ExhaustedResultSetException exh) {
                throw new WebServicesException("ERR_LOGIN_003");
            }

            //find mobile device
            MobileDevice mobileDevice = new MobileDevice(mobileDeviceID);
            this.pdMobileDevice.loadInfo(trans, mobileDevice);

            //is the sysUser assigned to an employee at the mobile device
            try {
                // employeeID is only checked for existence and is not used afterwards.
                employeeID = HelperService.getIDByCode(trans, "EMPLOYEE",
                        "EMPLOYEE_ID", "PLANT_ID", plantId,
                        "MOBILEDEVICE_ID", mobileDeviceID);
            } catch (ExhaustedResultSetException exh) {
                throw new WebServicesException("ERR_LOGIN_004");
            }

            // The password is checked only after plant, device and employee are confirmed. A wrong
            // password is recorded against the device's plant before the exception is rethrown.
            try {
                //check validity of user and password
                sysUserProfile = this.pdSYSUser.findSysUser(trans, userName, passwordDecrypted);
            } catch (InvalidSysUserException iue) {
                invalidLogin(trans, mobileDevice.getPlant(), userName);
                throw iue;
            }

            // check if the user is already logged in
            Iterator<?> it = this.allMobileUserSessions.iterator();
            while (it.hasNext()) {
                Session s = (Session) it.next();
                MobileUserSession mbSession = (MobileUserSession) s;
                if (mbSession.getMobileDevice() != null && mobileDevice != null && mbSession.getSysUserProfile().getID() == sysUserProfile.getID()
                        && mbSession.getMobileDevice().getID() == mobileDevice.getID()) {
                    return mbSession.toUserSession();
                }
            }
            long sessionID = generateSessionID();
            session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
            if (session.toUserSession().getBusinessUnit() == null) {//daca nu are business unit, incerc sa iau unul default
                if (mobileDevice.getBusinessUnit() != null) {
                    this.pdBusinessUnit.loadInfo(trans, mobileDevice.getBusinessUnit());
                }
                // If the device has a business unit, it is loaded first so its data is filled in.
                // Otherwise the first business unit of the plant is used.
                session.setBusinessUnit(mobileDevice.getBusinessUnit() != null ? mobileDevice.getBusinessUnit() : this.pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantId));
            }
            // The session is registered before serverManager.addUser and the commit. If either
            // fails, the catch block removes it so a retry does not find it.
            this.allMobileUserSessions.add(session);

            String stationName = "";
            if (mobileDevice != null) {
                stationName = mobileDevice.getDescription();
            }
            if (AppServer.serverLogLevel == 1)
                ExceptionHandlerServer.displayTimeAndMemory(false, "MOBILE USER LOGGED IN--> ");
            this.serverManager.addUser(userName, sessionID, session.getSessionUUID(),
                                                                                                                                       sysUserProfile.getSingleTaskSysUser(),
                                                                                                                                       stationName);
            
            trans.commit();
            return session.toUserSession();

        } catch (Exception ex) {
            if (session != null) {
                this.allMobileUserSessions.remove(session);
                this.logoutMobileUser(session.getObjectID());
            }
            throw ex;
        } finally {
            // Runs on every path, including the early return of an existing session.
            if (trans != null)
            {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    @Override
    public synchronized UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException, WebServicesException, Exception {

        String userName = mobileUser;
        // The password is used as received, without decryption.
        String passwordDecrypted = password;

        doCheck();

        Transaction trans = null;
        Session session = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // verify validity of login .. no validations, check user name and password only.
            SysUserProfile sysUserProfile = this.pdSYSUser.findSysUser(trans, userName);
            Workstation ws;
            try {
                //check validity of user and password
                sysUserProfile = this.pdSYSUser.findSysUser(trans, userName, passwordDecrypted);
                ws = null;
            } catch (InvalidSysUserException iue) {
                ExceptionHandlerServer.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
                invalidLogin(trans, null, userName);
                throw iue;
            }
            // A workstation that cannot be loaded is only logged here and not rethrown.
            try {
                ws = (Workstation) pdWorkstation.getWorkstation(trans, stationNo, false, true);
                this.pdPlant.loadInfo(trans, ws.getBusinessUnit().getPlant());
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
            }

            long sessionID = generateSessionID();

            session = new Session(sessionID, sysUserProfile);
            session.setBusinessUnit(ws.getBusinessUnit());
            this.allSessions.add(session);

            String stationName = (ws != null) ? ws.getDescription() : "";
            if (AppServer.serverLogLevel == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
            }
            this.serverManager.addUser(userName, sessionID, session.getSessionUUID(), sysUserProfile.getSingleTaskSysUser(), stationName);
            trans.commit();
            return session.toUserSession();
        } catch (Exception ex) {
            if (session != null) {
                this.allSessions.remove(session);
                this.logout(session.getObjectID());
            }
            ExceptionHandlerServer.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
            throw ex;
        } finally {
            if (trans != null)
            {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    @Override
    public synchronized UserSession login(String userName, final String password, final boolean onlySysAdmin,
            final String stationNumber, String ipAddress, int portClient, String clientVersion,
            boolean isConversion) throws RemoteException, InvalidSysUserException,
            SysUserAlreadyLoggedInException, SysUserLockedOutException,
            InvalidVersionException, ServerArchipelException, SysAdminException {
        // Delegates to the full overload with the last flag set to false.
        return this.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, false);
    }

    @Override
    public synchronized void logout(long sessionID) {
        final Iterator<?> it = this.allSessions.iterator();

        while (it.hasNext()) {
            Session sessionNext = (Session) it.next();
            if (sessionNext.getObjectID() == sessionID) {
                // The session leaves the list before logout runs, so the license counts stored
                // during logout no longer include it. The break is required because this iterator
                // can fail with ConcurrentModificationException once the list has changed.
                this.allSessions.remove(sessionNext);
                this.logout(sessionNext);
                break;
            }
        }
    }

    /**
     * Failures are only logged, so logout goes on even if the user record is not updated.
     */
    private void updateSystemUserOnLogOut(long sysUserID) {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            this.pdSYSUser.updateUserForLogOut(trans, sysUserID);
            trans.commit();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            if (trans != null)
            {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    private void logout(Session session) {
        logout(session, true);
    }

    private void logout(Session session, boolean writeInLog) {
        try {
            // The session being closed becomes the nested session for the whole logout. The
            // finally block always ends it, even when a step fails. Exceptions are only logged, so
            // callers never see a failed logout.
            AppServer.startNestedSession(session);
            
            updateSystemUserOnLogOut(session.getSysUserProfile().getID());

            if (session.getObjectID() != 10001)
            {
                this.serverManager.removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog);
            }

            //log the logout event
            if (writeInLog && serverLogLevel == 1)
                                          {
                                           ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                                          }

            session.setLogout(true);

            // With a cumulative license, the single-task and full connection counts are stored on
            // every logout.
            if (ServerMgr.isLicenseCummulative()) {
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            }

            // Objects the user blocked at a workstation are unblocked in the database before the
            // in-memory used objects and the cache are released.
            unblockOtherUsedObjects(session);
            //destroy any object blocked or in memory until now
            session.releaseUsedObjects();
            //destroy the cache
            session.emptyCache();

            session = null;
            ABSUtil._runGC();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        } finally {
            AppServer.endNestedSession();
        }
    }

    @Override
    public void logoutMobileUser(long sessionID) throws RemoteException {
        try {
            final Iterator<?> it = this.allMobileUserSessions.iterator();
            while (it.hasNext()) {
                Session s = (Session) it.next();
                MobileUserSession mbSession = (MobileUserSession) s;
                if (mbSession.getObjectID() == sessionID) {
                    // The entry is removed before the database and server manager updates. The
                    // break that follows is needed because the iterator cannot go on after the
                    // list has changed.
                    this.allMobileUserSessions.remove(mbSession);
                    updateSystemUserOnLogOut(mbSession.getSysUserProfile().getID());
                    this.serverManager.removeUser(mbSession.getObjectID(), mbSession.getSessionUUID(), true);
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    mbSession = null;
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout mobile user session");
        }
    }

    /**
     * Metoda care unblocheaza alte obiecte blocate de session Se ocupa de
     * cazul/cazurile particular/e in care un sysuser blocheaza in mod
     * intentionat un obiect, de ex. un wo la un ws. Cand acest sysuser face un
     * logout, marcam obiectele ca nefiind blocate, pt ca userul nu mai e activ.
     */
    private void unblockOtherUsedObjects(Session session) throws ServerArchipelException {
        if (session.getWorkstation() != null) {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getServerTransaction();
                this.pdWorkstation.unblockAllWOinProcessAtWorkstation(trans, session.getWorkstation().getID());
                trans.commit();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            } finally {
                if (trans != null) {
                    TransactionManager.getInstance().releaseTransaction(trans);
                }
            }
        }
        unregisterPackingNoteLinePerSession(session);

    }

    
    @Override
    public void setStationName(long sessionID, String stationNumber)
            throws ServerArchipelException {
        doCheck();
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            Workstation ws = null;
            try {
                ws = (Workstation) this.pdWorkstation.getWorkstation(trans, stationNumber);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }
            // An unknown station number ends the call quietly and leaves the server manager
            // unchanged.
            if (ws == null) {
                return;
            }
            ws.getDescription();
            Session session = null;

            final Iterator<?> it = this.allSessions.iterator();
            while (it.hasNext()) {
                Session next = (Session) it.next();
                if (next.getObjectID() == sessionID) {
                    session = next;
                    session.setWorkstation(ws);
                    break;
                }
            }
            // The last-used date is written and committed only when the ID matches an entry in
            // allSessions. The server manager gets the station number either way.
            if (session != null) {
                this.pdWorkstation.updateDateLastUsed(trans, session.getWorkstation().getID());
                trans.commit();
            }
            //update client also
            this.serverManager.updateUser(sessionID, stationNumber);

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } 
        finally {
            if (trans != null)
            {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    @Override
    public void showSessionsToUI() {
        Session session;
        SysUserProfile sup;
        Iterator<?> it = this.allSessions.iterator();
        while (it.hasNext()) {
            session = (Session) it.next();
            // Re-registers every user session with the server manager and skips the server's own
            // session.
            if (session.getObjectID() != AppServer.serverSession.getObjectID()) {
                sup = session.getSysUserProfile();
                this.serverManager.addUser(
                        sup.getName(),
                        session.getObjectID(), session.getSessionUUID(), sup.getSingleTaskSysUser(), session.getWorkstationCode());
            }
        }
    }

    @Override
    public synchronized void cleanUpSessions() {

        // A timeout of zero turns cleanup off, so sessions never expire.
        if (this.appConnTimeoutMin == 0) {
            return;
        }
        try {
            long inactiveTimeMillis;
            long appConnTimeoutMinMilles;

            Session session;
            String userName;
            final Iterator<?> it = this.allSessions.iterator();
            while (it.hasNext()) {
                session = (Session) it.next();

                // The server's own session never expires. serverSession must be set before this
                // runs.
                if (session.getObjectID() != AppServer.serverSession.getObjectID()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(session.getLastUseTimeMillis());
                    cal.add(Calendar.MINUTE, this.appConnTimeoutMin);

                    inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
                    appConnTimeoutMinMilles = this.appConnTimeoutMin * 60 * 1000;

                    // Idle time is measured from the session's last use. A 30 minute timeout gives
                    // 30 * 60 * 1000 = 1,800,000 ms, and the session is dropped only once its idle
                    // time exceeds that.
                    if (inactiveTimeMillis > appConnTimeoutMinMilles) {
                        userName = session.getSysUserProfile().getName();

                        this.logout(session);
                        //remove it also
                        it.remove();
                        ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID() + " user name " + userName);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }
    }

    @Override
    public long getActiveConnectionsCount() {
        doCheck();

        try {
            AppServer.startNestedSession(AppServer.serverSession);

            this.serverManager.refresh();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            AppServer.endNestedSession();
        }
        // One is subtracted for the server session kept in allSessions. For example, 6 entries
        // give 5 user connections.
        final long activeConnections = this.allSessions.size() - 1;// exclude serverSession  
        return activeConnections;

    }
   
    @Override
    public long getConnectionsSingleCount() {
        long nSingleConnections = 0;

        // Indexed access across a synchronized list stays consistent only while the list's own
        // lock is held.
        synchronized (this.allSessions) {
            Session session;
            for (int i = 0;
                    i < this.allSessions.size();
                    i++) {
                session = this.allSessions.get(i);

                if (session.isSingleTaskSysUser()) {
                    nSingleConnections++;
                }
            }
        }
        return nSingleConnections;
    }

    @Override
    public long getConnectionsFullCount() {
        long fullTaskConnection = 0;

        synchronized (this.allSessions) {
            // Every session that is neither the server session nor single-task counts as full. For
            // example, 6 entries with 2 single-task give 3. The result is floored at 0, so a list
            // holding only the server session cannot give a negative count.
            // getConnectionsSingleCount takes the same lock again, which Java monitors allow.
            fullTaskConnection = this.allSessions.size() - 1 - this.getConnectionsSingleCount();
            if (fullTaskConnection < 0) {
                fullTaskConnection = 0;
            }
        }
        return fullTaskConnection;
    }

    @Override
    public String getABSHomePage() {
        return this.databaseSettingsABSHomePage;
    }

    @Override
    public Hashtable<Long, String> getAllSysUsersInfo() throws ServerArchipelException {
        doCheck();
        // The lock only covers reading the field; callers receive the table itself.
        synchronized (this.flagSynchronizedSysUsersInfo) {
            return this.sysUsersInfo;
        }
    }

    @Override
    public String getSysUserName(long sysUserID) {
        // Returns null both before the table is loaded and for an unknown ID.
        if (this.sysUsersInfo == null) {
            return null;
        }
        return (String) this.sysUsersInfo.get(sysUserID);
    }

    public SysUserProfile getServerSysUserInfo() {
        return this.getServerSession().getSysUserProfile();
    }

    @Override
    public Session getServerSession() {
        return AppServer.serverSession;
    }

    /**
     * Returns the smallest positive ID not held by any entry in allSessions. For example, with IDs
     * 1, 2 and 4 in use it returns 3. Only allSessions is scanned, so IDs in allMobileUserSessions
     * are not considered. Each candidate rescans the whole list.
     */
    private long generateSessionID() {
        long candidateSessionID = 0;
        Session session;
        Iterator<?> it;
        boolean found;

        do {
            candidateSessionID++;
            it = this.allSessions.iterator();
            found = false;

            while (!found && it.hasNext()) {
                session = (Session) it.next();
                if (session.getObjectID() == candidateSessionID) {
                    found = true;
                }
            }
        } while (found);
        return candidateSessionID;
    }

    public String getCandidateWorkstationIdentifier() {
        doCheck();

        try {
            // The candidate is one past the last identifier, so 41 gives "42". Any failure is
            // logged and "0" is returned.
            return String.valueOf(PDWorkstation.getLastCandidateWorkstationIdentifier(AppServer.serverSession) + 1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot get candidate workstation identifier");
            return "0";
        }
    }

    /**
     * Seteaza versiunea de server
     */
    public void setServerVersion(Version serverVers) {
        this.serverImplVersion = serverVers;
    }

    /**
     * Seteaza versiunea de baza de date si ORACLE
     */
    public void retrieveDBVersions() throws ServerArchipelException {
        this.dbVersion = fillDatabaseVersion();
        this.oracleVersion = fillOracleVersion();
    }

    /**
     * Retrieves all the versions of the server components
     *
     */
    public void retrieveVersions() throws ServerArchipelException {

        // A manual version argument replaces the implementation version and skips the API and
        // common lookups. Otherwise index 0 of each list is the base version and index 1, when
        // present, is the patch version.
        if (Version.getVersionManualArgument() == null) {
            ArrayList<Version> verImpl = Version.fillServerImplVersion(ExceptionHandlerServer.getErrorLog());
            new ManifestApiDummy();
            new ManifestCommonDummy();
            this.setServerVersion(verImpl.get(0));
            if (verImpl.size() > 1) {
                this.patchServerImplVersion = verImpl.get(1);
            }
            ArrayList<Version> verAPI = Version.fillServerApiVersion(ExceptionHandlerServer.getErrorLog());
            this.serverApiVersion = verAPI.get(0);
            if (verAPI.size() > 1) {
                this.patchServerApiVersion = verAPI.get(1);
            }
            ArrayList<Version> verCommon = Version.fillServerCommonVersion(ExceptionHandlerServer.getErrorLog());
            this.serverCommonVersion = verCommon.get(0);
            if (verCommon.size() > 1) {
                this.patchServerCommonVersion = verCommon.get(1);
            }
        } else {
            this.setServerVersion(Version.getVersionManualArgument());
        }
        this.resourcesVersion = Version.fillResourcesVersion(
                ExceptionHandlerServer.getErrorLog(), Version.getVersionManualArgument());
        this.snmpVersion = Version.fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
        this.toolsVersion = Version.fillVersion(ExceptionHandlerServer.getErrorLog(), 16);
    }

}
