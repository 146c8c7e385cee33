package obvatia.bl.session;

import obvatia.bl.IABSServer;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppServer
    extends ABSUnicastRemoteObject
    implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private transient List<Session> allSessions =
        Collections.synchronizedList(new ArrayList<>());
    private ApplicationServer registeredDBObject;
    private IABSServer serverManager;
    private Timestamp serverShutDownTime = null;
    private transient IPDPeakUsers pdPeakUsers;
    private transient IPDPlant pdPlant;
    private transient IPDSysUserProfile pdSYSUser;
    private transient IPDWorkstation pdWorkstation;
    private static int serverLogLevel = 0;
    private HashMap<Long, Integer> invalidLoginCounter;
    private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
        String stationNumber, String ipAddress, int portClient, String clientVersion,
        boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin,
        boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect) throws RemoteException,
            InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException,
            ServerArchipelException, SysAdminException, ServerShutDownException {
        doCheck();
        Transaction trans = null;
        Session session = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, userName);
            boolean isAbsAdmUser = sysUserProfile != null && sysUserProfile.getName().equals("ABSADM");

            Workstation ws = null;

            try {
                ws =
                        (Workstation) pdWorkstation.getWorkstation(trans, stationNumber,
                            searchSettingsByComputerName, true);
                pdPlant.loadInfo(trans, ws.getBusinessUnit().getPlant());
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " +
                        stationNumber);
            }

            if (ws == null && checkChangePassword && loginPlantId <= 0) {
                throw new InvalidWorkstationException();
            }

            Plant firstPlant = null;

            if (loginPlantId > 0) {
                firstPlant = new Plant(loginPlantId);
                pdPlant.loadInfo(trans, firstPlant);
            } else if (ws != null) {
                firstPlant = ws.getBusinessUnit().getPlant();
            } else {
                firstPlant =
                        pdPlant.getFirstPlantForSystemUser(trans, sysUserProfile.getID());
            }

            getServerShutDownTime(true);

            if (serverShutDownTime != null) {
                throw new ServerShutDownException(res.getString("msgServerShutDown"),
                    res.getString("msgServerShutDownDetails"));
            }

            if (!isAbsAdmUser && sysUserProfile.isLockedOut()) {
                int maxInvalidRetries;
                maxInvalidRetries = getInstance().getIntSettingValue(firstPlant,
                        "MAXINVALIDPASSWRETRIES");
                String strMessage = res.getString("msgUserLockedOut") + " ";
                strMessage += res.getString("msgContactSystemAdministrator");

                String pattern = res.getString("msgReasonUserLockedOut");
                MessageFormat messageForm = new MessageFormat("");
                messageForm.applyPattern(pattern);

                String strOriginalMessage =
                    messageForm.format(new String[] {
                            String.valueOf (maxInvalidRetries)
                        });
                strOriginalMessage += "\r\n";
                strOriginalMessage +=
                        res.getString("msgContactSystemAdministrator");
                throw new SysUserLockedOutException(strMessage,
                    strOriginalMessage);
            }

            if (isAutoLogin) {
                boolean isAutoLoginAllowed;

                isAutoLoginAllowed =
                        getInstance ().getBooleanSettingValue (
                    ws.getBusinessUnit ().getPlant (), "ALLOWAUTOLOGIN");

                if (!isAutoLoginAllowed || isAbsAdmUser) {
                    throw new InvalidSysUserException(
                        "Automatic login not allowed!");
                }

                // on auto login the password should be null
                if (sysUserProfile.getPassword() != null) {
                    invalidLogin(trans, firstPlant, sysUserProfile);
                    throw new InvalidSysUserException("");
                }

                if (sysUserProfile.isChangePasswordNexLogin()) {
                    throw new ChangePasswordException(7);
                }
            } else {
                try {
                    if (!touchScreen) {
                        sysUserProfile =
                                pdSYSUser.findSysUser(trans, userName,
                            ABSCripto.decryptPassword(password));
                    } else {
                        String pwInput = ABSCripto.decryptPassword(password);
                        if (pwInput != null) {
                            pwInput = pwInput.toUpperCase();
                        } else {
                            pwInput = "";
                        }
                        String pwDB = sysUserProfile.getPassword();
                        if (pwDB != null) {
                            pwDB = pwDB.toUpperCase();
                        } else {
                            pwDB = "";
                        }

                        if (!pwInput.equals(pwDB)) {
                            throw new InvalidSysUserException();
                        }
                    }
                } catch (InvalidSysUserException iue) {
                    invalidLogin(trans, firstPlant, userName);
                    throw iue;
                }
            }

            if (onlySysAdmin && !sysUserProfile.isSysadmin()) {
                throw new SysAdminException(res.getString("msgUser_is_not_system"));
            }

            if (!isAbsAdmUser && !sysUserProfile.isActive()) {
                throw new InactiveSysUserException(res.getString("msgUser_is_not_active_"));
            }

            // multiple logins: the system setting of the plant is the default,
            // with value 2 the user group decides
            if (!isAbsAdmUser) {
                int multipleLoginSysSetting =
                        getInstance().getIntSettingValue(firstPlant, "MULTIPLELOGINALLOWED");
                boolean shouldCheckMultipleLogins = (multipleLoginSysSetting == 1) ? true : false;
                if (multipleLoginSysSetting == 2) {
                    shouldCheckMultipleLogins = !sysUserProfile.getUserGroup().isMultipleLoginAllowed();
                }
                if (shouldCheckMultipleLogins && sysUserProfile.getLoggedIn() > 0) {
                    Workstation newWorkstation = null;
                    if (sysUserProfile.getLastLoginWorkStation() != null) {
                        newWorkstation =
                                new Workstation(sysUserProfile.getLastLoginWorkStation().getID());
                        pdWorkstation.loadInfo(trans, newWorkstation);
                    }
                    if (sysUserProfile.getLastLoginWorkStation() != null &&
                        (ws == null ||
                         sysUserProfile.getLastLoginWorkStation().getID() != ws.getID())) {
                        throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null
                                                                                         : newWorkstation.getCode());
                    } else if (sysUserProfile.getLastLoginWorkStation() != null && ws != null &&
                             sysUserProfile.getLastLoginWorkStation().getID() == ws.getID()) {
                        // the same user on the same workstation is only let in when reconnecting
                        // to an existing session from the same address and port
                        boolean reconnect = false;
                        for (Iterator it = allSessions.iterator(); it.hasNext(); ) {

                                Session session2 = (Session)it.next();

                                if (session2.getWorkstation() != null &&
                                    session2.getSysUserProfile().getID() ==
                                    sysUserProfile.getID() &&
                                    session2.getWorkstation().getID() == ws.getID()
                                    && session2.getIPAddress().equals(ipAddress) &&
                                    session2.getPortClient() == portClient &&
                                    isReconnect

                                    ) {
                                    reconnect = true;
                                    break;
                                }
                        } // for

                        if (!reconnect) {
                            throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null
                                                                                             : newWorkstation.getCode());
                        }
                    }
                }
            }

            // check for expiration of password only if it is not the ABSADM user
            if (!isAbsAdmUser && checkChangePassword) {
                if (sysUserProfile.isChangePasswordNexLogin()) {
                    throw new ChangePasswordException(7);
                }

                if (sysUserProfile.getPasswordExpires() > 0) {
                    java.sql.Date d1 =
                        (sysUserProfile.getPasswordChangeTimeStamp() == null) ? ABSUtil.getABSMinDate() : new java.sql.Date(sysUserProfile.getPasswordChangeTimeStamp().getTime());
                    java.sql.Date expirationDate =
                        ABSUtil.getDatePlusDays(d1,
                            sysUserProfile.getPasswordExpires());
                    java.sql.Date currentDate =
                            new java.sql.Date(Calendar.getInstance().getTimeInMillis());

                    if (ABSUtil.compareSQLDates(currentDate, expirationDate) >= 0) {
                        throw new ChangePasswordException(8);
                    } else {
                        int sysSettingPwdExpirDateWarning;
                        sysSettingPwdExpirDateWarning =
                                getInstance()
                                        .getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION");
                        java.sql.Date warningDate =
                            ABSUtil.getDatePlusDays(expirationDate,
                                -1 * sysSettingPwdExpirDateWarning);

                        if (ABSUtil.compareSQLDates(currentDate, warningDate) >= 0) {
                            ChangePasswordException cpe =
                                new ChangePasswordException(1);
                            int days =
                                ABSUtil.getDaysBetween(currentDate,
                                    expirationDate) + 1;

                            if (days < 0) {
                                days = -1 * days;
                            }

                            cpe.setNumberOfExpirationDays(days);
                            throw cpe;
                        }
                    }
                }
            }

            sysUserProfile.setSingleTaskSysUser(sysUserProfile.getUserGroup().isSingleTask());

            for (Iterator it = allSessions.iterator(); it.hasNext(); ) {
                Session session2 = (Session)it.next();

                // a session of the same user with the same workstation, IP and port client
                // is reused on reconnect, otherwise it is logged out
                if (session2.getWorkstation() != null && ws != null &&
                    session2.getSysUserProfile().getID() == sysUserProfile.getID() &&
                    session2.getWorkstation().getID() == ws.getID() &&
                    session2.getIPAddress().equals(ipAddress) &&
                    session2.getPortClient() == portClient) {

                    if (isReconnect) {
                        session2.setReused(true);
                        session2.setLogout(false);
                        session2.updateTimer();

                        if (serverLogLevel == 1) {
                            ExceptionHandlerServer.displayTimeAndMemory(false,
                                "USER REUSED--> ");
                        }

                        // Fire an event that the session was reused
                        serverManager.addUserMsgReused(userName,
                            session2.getObjectID());

                        return session2.toUserSession();
                    } else {
                        this.logout(session2, false);
                        sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);

                        it.remove();
                    }
                }
            }

            if (!isAbsAdmUser) {
                cleanUpSessions();


                // check if login is allowed regarding licensing
                if(!ServerMgr.isLicenseCummulative()){
                    long activeConnections = getActiveConnectionsCount();
                    long activeConnectionsFull = getConnectionsFullCount();
                    if (!sysUserProfile.getSingleTaskSysUser() &&
                        activeConnectionsFull ==
                        this.serverManager.getMaxConnectionsFull()) {
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                    }

                    if (activeConnections ==
                        this.serverManager.getMaxActiveConnectionsCount()) {
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                    }
                    pdPeakUsers.updateTotalPeakUsers(trans);
                }
            } else {
                for (Iterator it = allSessions.iterator(); it.hasNext(); ) {
                    Session session2 = (Session)it.next();

                    if (session2.getSysUserProfile().getName().equals(sysUserProfile.getName())) {
                        throw new ServerArchipelException("ABSADM user is already connected! You are not allowed to login.",
                            "");
                    }
                }
            }

            Timestamp lastLoginTimestamp = new Timestamp(System.currentTimeMillis ());
            sysUserProfile.setLastLoginTimeStamp (lastLoginTimestamp);

            // the last login workstation is stored as a reference
            if (ws != null) {
                sysUserProfile.setLastLoginWorkStation(new Workstation(ws.getID()));
            }

            sysUserProfile.setLastLoginAppServer(new ApplicationServer(registeredDBObject.getID()));
            sysUserProfile.setLoggedIn((byte)(sysUserProfile.getLoggedIn() + 1));
            clearInvalidLoginCounter(sysUserProfile.getID());

            pdSYSUser.store(trans, sysUserProfile);

            long sessionID = generateSessionID();

            session = new Session(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);
            session.setSingleTaskSysUser(sysUserProfile.getSingleTaskSysUser());

            Calendar expireDate = Calendar.getInstance();
            expireDate.clear();
            expireDate.setTime(ServerMgr.getInstance().getExpireDate ());
            expireDate.add(Calendar.DAY_OF_YEAR, 1);

            Calendar today = Calendar.getInstance();
            session.setExpired(today.after(expireDate));

            this.allSessions.add(session);

            String stationName = "";

            if (ws != null) {
                stationName = ws.getDescription();
            }

            if (AppServer.serverLogLevel == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
            }

            // Fire an event that user has logged on
            serverManager.addUser(userName, sessionID, session.getSessionUUID(),
                sysUserProfile.getSingleTaskSysUser(), stationName);

            session.setWorkstation(ws);

            if (session.getWorkstation() != null) {
                pdWorkstation.updateDateLastUsed(trans, session.getWorkstation().getID());

                // timezone check start
                if(session.getWorkstation().getTimezone() == null) {

                    pdPlant.loadInfo(trans, session.getWorkstation().getPlant());
                    pdWorkstation.updateColumn(trans, "WORKSTATION", "TIMEZONE", session.getWorkstation().getID(), session.getWorkstation().getPlant().getTimezone());
                }

            }

            // if users are counted cummulative, check if we can login.
            // on NoDataFoundException the current licenses are stored first
            // and the check is repeated

            if(!isAbsAdmUser && ServerMgr.isLicenseCummulative()){
                int res1;
                try {
                    res1 = pdPeakUsers.checkLogin(trans, sysUserProfile.getSingleTaskSysUser());
                } catch (NoDataFoundException ex) {
                    trans.rollback();
                    ServerMgr.getInstance().storeLicenses(trans);
                    res1 = pdPeakUsers.checkLogin(trans, sysUserProfile.getSingleTaskSysUser());
                }

                switch (res1) {
                    case -1:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                    case -2:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                    case -3:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this2"));
                }
            }

            unblockOtherUsedObjects(session);
            trans.commit();

            return (session.toUserSession());
        } catch (Exception ex) {
            if(session != null){
                trans.rollback();
                allSessions.remove(session);
                logout(session);
            }

            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            return null;
        } finally {
            if(trans != null){
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    private void clearInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            this.invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        } finally {
            this.invalidLoginCounterLock.writeLock().unlock();
        }
    }

    private synchronized void incrementInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            this.invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter == null) {
                this.invalidLoginCounter = new HashMap<>();
            }

            Integer actualCounter = this.invalidLoginCounter.get(key);
            if (actualCounter == null) {
                actualCounter = 1;
                this.invalidLoginCounter.put(key, actualCounter);
            } else {
                actualCounter += 1;
                this.invalidLoginCounter.put(key, actualCounter);
            }
        } finally {
            this.invalidLoginCounterLock.writeLock().unlock();
        }
    }

    private synchronized int getInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        Integer actualCounter = null;
        try {
            this.invalidLoginCounterLock.readLock().lock();
            if (invalidLoginCounter != null) {
                actualCounter = invalidLoginCounter.get(key);
            }
        } finally {
            this.invalidLoginCounterLock.readLock().unlock();
        }

        if (actualCounter == null)
            actualCounter = 0;
        return actualCounter;
    }

    private void invalidLogin(Transaction trans, Plant plantForSystemSetting, String userName)
            throws ServerArchipelException {
        try {
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, userName);

            if (sysUserProfile == null) {
                return;
            }
            invalidLogin(trans, plantForSystemSetting, sysUserProfile);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    private void invalidLogin(Transaction trans, Plant plantForSystemSetting, SysUserProfile sysUserProfile)
            throws ServerArchipelException {

        boolean isAbsAdmUser = (sysUserProfile != null) && (sysUserProfile.getName() != null) &&
                sysUserProfile.getName().equals("ABSADM");

        if (sysUserProfile == null || isAbsAdmUser) {
            return;
        }

        sysUserProfile.setLastIncorrectLoginTimeStamp (new Timestamp(System.currentTimeMillis ()));

        if (plantForSystemSetting == null) {
            pdSYSUser.store(trans, sysUserProfile);
            trans.commit();
            return;
        }

        int maxInvalidRetries =
                getInstance().getIntSettingValue(plantForSystemSetting, "MAXINVALIDPASSWRETRIES");

        sysUserProfile.setIncorrectLoginsSincePwChange((short)(sysUserProfile.getIncorrectLoginsSincePwChange() + 1));

        if (maxInvalidRetries == 0) {
            pdSYSUser.store(trans, sysUserProfile);
            trans.commit();
            return;
        }

        incrementInvalidLoginCounter(sysUserProfile.getID());

        if (getInvalidLoginCounter(sysUserProfile.getID()) >= maxInvalidRetries) {
            sysUserProfile.setLockedOut (true);
            clearInvalidLoginCounter(sysUserProfile.getID());
        }

        pdSYSUser.store(trans, sysUserProfile);
        trans.commit();
    }

}
