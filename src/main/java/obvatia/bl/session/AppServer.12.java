package obvatia.bl.session;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.webservice.ProcessRequestHelper;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.AbsLogProcessJobLineSingleton;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDSoundConfiguration;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;

/**
 * An application server provides access to all business logic and data.
 */
public class AppServer extends ABSUnicastRemoteObject
        implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private transient Context context = null;
    /**
     * Each single call on this list is synchronized, because sessions are added and removed while
     * other sessions scan it.
     */
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    /**
     * Static, so it is shared by all instances in the JVM. The DB logging transaction is opened
     * for this session's user.
     */
    private static transient Session serverSession = null;
    private String hostName;
    private int serverport;
    private ApplicationServer registeredDBObject;
    private transient ArrayList<TaskScheduledProcess> scheduledProcesses = null;
    private transient ISlaveAppServer loadBalancer;
    /**
     * Compared in tryToBecomeMaster: a cluster that still names this id as master may be taken
     * over.
     */
    private long previousMasterApplicationServerId;
    /**
     * Cached shutdown time, null until getServerShutDownTime(true) has loaded it.
     */
    private Timestamp serverShutDownTime = null;
    private String databaseSettingsCode = null;
    private boolean databaseSettingsOverAllUniqueGarmentID = false;
    private transient IPDApplicationServer pdApplicationServer;
    private transient IPDAppServerCluster pdAppServerCluster;
    private transient IPDAutomaticFlag pdAutomaticFlag;
    private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
    private transient IPDDialogs pdDlg;
    private transient IPDLanguage pdLanguage;
    private transient IPDPeakUsers pdPeakUsers;
    private transient IPDPlantProcess pdPlantProcess;
    private transient IPDPlant pdPlant;
    private transient IPDPredefinedReport pdPredefinedReport;
    private transient IPDSoundConfiguration pdSoundConfiguration;
    private transient IPDStatus pdStatus;
    private transient IPDStay pdStay;
    private transient IPDSystemSetting pdSystemSetting;
    private transient IPDSysUserProfile pdSYSUser;
    private transient IPDMobileDevice pdMobileDevice;
    private transient IPDTransactionType pdTransactionType;
    private transient IPDWorkstation pdWorkstation;
    private transient IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;
    private static int serverLogLevel = 0;
    /**
     * Long-lived transaction for DB logging. It is rebuilt by recreateTransactionForDBLogging when
     * its connection is no longer usable.
     */
    private transient Transaction transactionForDBLogging;
    //</editor-fold>

    private void initPersistenceDelegates() {
        // do injection
        DependencyInjector.injectDependencies(this);

        // check if everything has been wired up right
        if (pdLanguage == null) {
            // Injection must fill every delegate. The first missing one aborts with a
            // NullPointerException naming it, and the later checks are not reached.
            throw new NullPointerException("PDLanguage could not be instantiated");
        }
        if (pdSYSUser == null) {
            throw new NullPointerException("PDSysUser could not be instantiated");
        }
        if (pdMobileDevice == null) {
            throw new NullPointerException("PDMobileDevice could not be instantiated");
        }
        if (pdSystemSetting == null) {
            throw new NullPointerException("PDSystemSetting could not be instantiated");
        }
        if (pdStay == null) {
            throw new NullPointerException("PDStay could not be instantiated");
        }
        if (pdStatus == null) {
            throw new NullPointerException("PDStatus could not be instantiated");
        }
        if (pdTransactionType == null) {
            throw new NullPointerException("PDTransactionType could not be instantiated");
        }
        if (pdAutomaticFlag == null) {
            throw new NullPointerException("PDAutomaticFlag could not be instantiated");
        }
        if (pdPlantProcess == null) {
            throw new NullPointerException("PDPlantProcess could not be instantiated");
        }
        if (pdPeakUsers == null) {
            throw new NullPointerException("PDPeakUsers could not be instantiated");
        }
        if (pdWorkstation == null) {
            throw new NullPointerException("PDWorkstation could not be instantiated");
        }
        if (pdPlant == null) {
            throw new NullPointerException("PDPlant could not be instantiated");
        }
        if (pdDlg == null) {
            throw new NullPointerException("PDDialogs could not be instantiated");
        }
        if (pdSoundConfiguration == null) {
            throw new NullPointerException("PDSoundConfiguration could not be instantiated");
        }
        if (pdApplicationServer == null) {
            throw new NullPointerException("PDApplicationServer could not be instantiated");
        }
        if (pdBusinessUnitPerUserGroup == null) {
            throw new NullPointerException("PDBusinessUnitPerUserGroup could not be instantiated");
        }
        if (pdPredefinedReport == null) {
            throw new NullPointerException("PDPredefinedReport could not be instantiated");
        }
        if (pdAbsLogProcessJobLine == null) {
            throw new NullPointerException("PDAbsLogProcessJobLine could not be instantiated");
        }
        if (pdAbsLogProcessJobLine == null) {
            throw new NullPointerException("PDAbsLogProcessJobPart could not be instantiated");
        }
    }

    // Prüft, ob die Server laufen.
    private void doCheck() {
        // A null context marks the server as stopped. Every guarded call then fails with
        // AppServerStoppedException.
        if (context == null) {
            throw new AppServerStoppedException();
        }
    }

    /**
    * Setzt die Transaction für das DB-Logging.
    * @param transactionForDBLogging
    */
    public void setTransactionForDBLogging(Transaction transactionForDBLogging) {
        this.transactionForDBLogging = transactionForDBLogging;
    }

    public Transaction getTransactionForDBLogging() {
        return this.transactionForDBLogging;
    }

    @Override
    public IHeartBeat startProcess(java.sql.Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
            throws ServerArchipelException {
        // On the old scheduling mechanism this is a no-op returning null. It also returns null
        // when no load balancer is set.
        if (!isNewSchedulingMechanism()) {
            return null;
        }
        return (loadBalancer != null ? loadBalancer.startProcess(startedTime, pp, startedFromClient) : null);
    }

    public IHeartBeat killProcess(long plantProcessId) {
        // Returns null on the old scheduling mechanism.
        if (!isNewSchedulingMechanism()) {
            return null;
        }
        // The load balancer is asked first. The plant process is then reloaded and refreshed, and
        // if loading fails the heartbeat is still returned.
        IHeartBeat hb = (loadBalancer != null ? loadBalancer.killProcess(plantProcessId) : null);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            PlantProcess plantProcess = new PlantProcess(plantProcessId);
            pdPlantProcess.load(trans, plantProcess);
            refreshServerProcess(plantProcess, 'U');
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return hb;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return hb;
    }

    public IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat) {
        // Returns null on the old scheduling mechanism or without a load balancer.
        if (!isNewSchedulingMechanism()) {
            return null;
        }
        return (loadBalancer != null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null);
    }

    private void refreshAppicationServerInfo() {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            refreshAppicationServerInfo(trans);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    private void refreshAppicationServerInfo(Transaction trans) throws ServerArchipelException {
        // The host name is upper-cased for the lookup, so the stored name has to be upper case to
        // be found.
        ApplicationServer as = pdApplicationServer.getRegisteredServer(trans, hostName.toUpperCase(), serverport);
        as.setServerName(hostName.toUpperCase());
        as.setServerPort(serverport);
        // The freshly loaded row replaces registeredDBObject but keeps the server key of the old
        // object. Name and port are forced to the upper-cased host and the configured port.
        as.setServerKey(registeredDBObject.getServerKey());
        registeredDBObject = as;
    }

    public boolean tryToBecomeMaster(long clusterId) {
        // Non-positive cluster ids are refused without opening a transaction.
        if (clusterId <= 0) {
            return false;
        }
        boolean masterOk = false;
        Transaction trans = null;
        try {
            //transaction  is needed
            trans = TransactionManager.getInstance().getServerTransaction();
            AppServerCluster appServerCluster = new obvatia.bl.applicationaccess.AppServerCluster(clusterId);

            //lock for update without waiting
            pdAppServerCluster.lockAndGetUpdateInfo(trans, appServerCluster, "NOWAIT");
            //get actual cluster and server
            refreshAppicationServerInfo(trans);
            // The server info was just reloaded under the lock. If this server now belongs to
            // another cluster, it gives up instead of claiming the one asked for.
            long newClusterId = getAppServerClusterId();
            if (clusterId == newClusterId) {
                pdAppServerCluster.loadInfo(trans, appServerCluster);
                // Mastership is taken only when the cluster has no master, already names this
                // server, or still names previousMasterApplicationServerId. Any other master in
                // place makes this server back off.
                if (appServerCluster.getMasterApplicationServer() != null
                        && appServerCluster.getMasterApplicationServer().getID() != registeredDBObject.getID()
                        && previousMasterApplicationServerId != appServerCluster.getMasterApplicationServer().getID()) {
                    masterOk = false;
                } else {
                    //set me to master
                    appServerCluster.setMasterApplicationServer(getRegisteredDBObject());
                    pdAppServerCluster.storeInfo(trans, appServerCluster);
                    // Only this branch commits. The other branches release the transaction without
                    // a commit.
                    trans.commit();
                    masterOk = true;
                }
            } else {
                masterOk = false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
        return masterOk;
    }

    public ArrayList<TaskScheduledProcess> getScheduledProcesses() {
        return scheduledProcesses;
    }

    public ISlaveAppServer getLoadBalancer() {
        return loadBalancer;
    }

    public java.sql.Timestamp getServerShutDownTime(boolean refreshNow) {
        // Without refreshNow the cached value is returned, which stays null until the first
        // refresh. A failed refresh keeps the previous value.
        if (refreshNow) {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getServerTransaction();
                serverShutDownTime = pdAppServerCluster.getClusterShutDownTimeForServer(trans, registeredDBObject.getID());

            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            } finally {
                if (trans != null) {
                    TransactionManager.getInstance().releaseTransaction(trans);
                }
            }
        }
        return serverShutDownTime;
    }

    /**
     * Prüft, ob unter den gespeicherten Sessions eine mit obigem Batch dabei ist und schmeisst ggf. eine Exception.
     * @param bj
     */
    public void checkIfBatchJobIsLockedByAnotherSession(BatchJob bj, Session excludeSession) throws ServerArchipelException {
        Iterator it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            // Sessions are matched by object id to skip the caller's own entry. excludeSession
            // must not be null.
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    if (session.getCurrentBatchJob().getID() == bj.getID()) {
                        // Unlike isBatchJobLockedByAnotherSession, a lock held at the batch job's
                        // own workstation is tolerated here. The message names the other session's
                        // id and user.
                        if (!session.getWorkstationCode().equals(bj.getUseAtWorkstation())) { //wenn es "mein" BJ ist an "meiner" WS -> Änderungen ok
                            throw new ServerArchipelException(res.getString("msgBatchJobLocked") + " " + session.getObjectID() + " " + res.getString("msgErrUser") + session.getSysUserProfile().getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Prüft, ob unter den gespeicherten Sessions eine mit obigem Batch dabei ist.
     * @param bj
     */
    public boolean isBatchJobLockedByAnotherSession(BatchJob bj, Session excludeSession) throws ServerArchipelException {
        Iterator it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    // Any other session holding the same batch job counts, whatever its
                    // workstation.
                    if (session.getCurrentBatchJob().getID() == bj.getID()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty list when no other session holds a batch job. A job held by several
     * sessions appears once per session.
     */
    public ArrayList getBatchJobLockedByAnotherSession(Session excludeSession) throws ServerArchipelException {
        Iterator it = allSessions.iterator();
        ArrayList batches = new ArrayList();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    batches.add(session.getCurrentBatchJob());
                }
            }
        }
        return batches;
    }

    public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
        return databaseSettingsOverAllUniqueGarmentID;
    }

    public boolean checkForInternalProcessingBU(String currentPlant) throws ServerArchipelException {
        // True only when the over-all unique garment id setting is on and the plant has
        // INTERNALCALC but not BATCHJOB.
        return (isDatabaseSettingsOverAllUniqueGarmentID() && !getInstance().hasModule(currentPlant, "BATCHJOB") && getInstance().hasModule(currentPlant, "INTERNALCALC"));
    }

    public void registerFormName(long currentSysUserID, boolean register, String formName) {
        String msg = Calendar.getInstance().getTime() + ": SessionID " + currentSysUserID + ((register) ? (", opened form: ") : (", closed form: ")) + formName;
        ExceptionHandlerServer.addToLogOnly(msg);
    }

    public void setServerLogLevel(int serverLogLevelx) {
        // Static, so the level applies to every AppServer instance in the JVM.
        AppServer.serverLogLevel = serverLogLevelx;
    }

    public int getServerLogLevel() {
        return AppServer.serverLogLevel;
    }

    public boolean isBatchAddLocked(Batch masterBatch, Session excludeSession) throws ServerArchipelException {
        Iterator it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // True as soon as any other session holds the add-batch lock.
                if (session.isLockedAddBatch()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBatchAddLocked(Session session, Batch masterBatch, boolean lock) throws ServerArchipelException {
        session.setLockedAddBatch(masterBatch, lock);
    }

    public void setAddedBatch(Session session, Batch b, Batch mb) throws ServerArchipelException {
        session.setAddedBatch(b, mb);
    }

    public Batch getAddedBatchByAnotherSession(Session excludeSession) throws ServerArchipelException {
        return getAddedBatchByAnotherSession(excludeSession, null);
    }

    /**
     * With forBulkMaster null, the first added batch of any other session is returned. Otherwise
     * only batches whose bulk master has the same ID match, and batches without a bulk master are
     * skipped.
     */
    public Batch getAddedBatchByAnotherSession(Session excludeSession, Batch forBulkMaster) throws ServerArchipelException {
        Iterator it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getAddedBatch() != null) {
                    if (forBulkMaster == null
                        || (session.getAddedBatch().getBulkMasterBatch() != null
                            && session.getAddedBatch().getBulkMasterBatch().getID() == forBulkMaster.getID())) {
                        return session.getAddedBatch();
                    }
                }
            }
        }
        return null;
    }

    public void setRptSoilLocked(Session session, boolean lockRpt) throws ServerArchipelException {
        session.setLockedRptSoil(lockRpt);
    }

    public boolean isRptSoilLocked(Session excludeSession) throws ServerArchipelException {
        Iterator it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // True as soon as any other session holds the soil report lock.
                if (session.isLockedRptSoil()) {
                    return true;
                }
            }
        }
        return false;
    }

    public ICallbackManager getCallbackManager() {
        return CallbackManager.getInstance();
    }

    /**
     * returns true if one of the modules 'BDE' or 'CORRECTIONSINVOICESINADVANCE' is setup
     * for the plant
     * @param plantCode plant code
     * @return true if one of the modules is set up
     */
    public boolean hasInvoiceSubscriptions(String plantCode) throws ServerArchipelException {
        // Either module alone is enough.
        return (hasModule(plantCode, "BDE") || hasModule(plantCode, "CORRECTIONSINVOICESINADVANCE"));
    }

    public WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest) throws
            RemoteException, ServerArchipelException, Exception {
        // Returns null when no session is bound to the request's workstation number.
        Session session = getSessionByWorkStation(webServiceRequest.getWorkStationNumber());
        if (session == null) {
            return null;
        }
        ProcessRequestHelper processRequestHelper = new ProcessRequestHelper(session, webServiceRequest);
        // The request runs on its own thread, but the caller blocks in join until it ends. The
        // response is read only after that. An interrupt while waiting propagates to the caller.
        processRequestHelper.start();
        processRequestHelper.join();
        return processRequestHelper.getWebServiceResponse();
    }

    public Session getSessionByWorkStation(String code) {
        Iterator it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getWorkstation() != null) {
                // Sessions without a workstation are skipped. The first session in list order with
                // a matching code wins.
                if (session.getWorkstation().getCode().equals(code)) {
                    return session;
                }
            }
        }
        return null;
    }

    public boolean isUseWebServices() {
        if (databaseSettingsCode != null) {
            // Only the codes BNL and BDE enable web services. A null code yields false.
            if (databaseSettingsCode.equals("BNL") ||
                    databaseSettingsCode.equals("BDE")) {
                return true;
            }
        }
        return false;
    }

    public void registerImportProcessForBusinessUnit(Session userSession, long businessUnitID) throws Exception {
        if (allSessions == null) {
            return;
        }
        Iterator it = allSessions.iterator();
        long buID = -1;
        while (it.hasNext()) {
            Session session = (Session) it.next();
            // The caller's own session is also checked, so registering the same business unit
            // twice from one session throws as well.
            if (session.getLockedImportBusinessUnitID() == businessUnitID) {
                // business unit is already locked by another import
                throw new ImportShuttleProcessException("");
            }
        }
        //save as my import process
        userSession.setLockedImportBusinessUnitID(businessUnitID);
    }

    @Override
    public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String msg) throws ServerArchipelException {
        writeAbsProcessLogLineToDB(absLogProcessJobPartID, msg, 1, -1);
    }

    public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String msg, long systemUser_ID) throws ServerArchipelException {
        writeAbsProcessLogLineToDB(absLogProcessJobPartID, msg, 1, systemUser_ID);
    }

    private void closeCreateTransactionForDBLogging() {
        try {
            ExceptionHandlerServer.addToLogOnly("recreate Transaction For DBLogging");
            //check connection
            try {
                if (this.transactionForDBLogging != null) {
                    ExceptionHandlerServer.addToLogOnly("transaction is releasable " + TransactionManager.getInstance().isReleasable(this.transactionForDBLogging));
                    if (this.transactionForDBLogging.getConnection() != null) {
                        if (!this.transactionForDBLogging.getConnection().isClosed()
                                || (!TransactionManager.getInstance().isValidConnection(this.transactionForDBLogging.getConnection()))) {
                            TransactionManager.getInstance().releaseTransaction(this.transactionForDBLogging);
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            //now create new transaction connection
            transactionForDBLogging = TransactionManager.getInstance().getTransactionForDBLogging(serverSession.getSysUserProfile().getID());
            //close the shared prepared statement
            AbsLogProcessJobLineSingleton.getInstance().closeDBLoggingStatement();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "error on method closeCreateTransactionForDBLogging");
        }
    }

    private void recreateTransactionForDBLogging() {
        try {
            //check if the connection is still usable
            if (transactionForDBLogging == null
                    || transactionForDBLogging.getConnection() == null
                    || transactionForDBLogging.getConnection().isClosed()
                    || (!TransactionManager.getInstance().isValidConnection(transactionForDBLogging.getConnection()))) {
                closeCreateTransactionForDBLogging();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on method recreateTransactionForDBLogging");
        }
    } // end of recreateTransactionForDBLogging

} // end of class
