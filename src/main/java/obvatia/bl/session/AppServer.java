package obvatia.bl.session;
import obvatia.bl.IABSServer;
import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDReportServer;
import obvatia.dal.applicationaccess.IPDReportServerCluster;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDSoundConfiguration;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.loadbalancer.LoadBalancerMaster;
import obvatia.loadbalancer.LoadBalancerSlave;
import obvatia.loadbalancer.UpdateFailoverProcesses;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.IRemoteDataContainer;
import obvatia.util.SingletonException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.xml.ws.Holder;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

@SuppressWarnings("serial")
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge,
		IAppServerMgr {
	private static final Logger log = Logger.getLogger(AppServer.class);
	private transient PlantService plantService;
	
	private static final String SPACE = " ";
	private static final String NEWLINE = "\r\n";

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private static AppServer appServer = null;

	private static final long MAX_SESSION_NUMBER = 10000L; // max Session number

	private transient Context context = null;
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
	private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());

	private static transient Session serverSession = null;
	private String hostName;
	private int serverport;
	private int appConnTimeoutMin;
	private ApplicationServer registeredDBObject;

	// Timers
	private transient Timer timerServer = null;
	private transient TaskUpdateServerCache timerUpdateServerCache = null;
	private transient TaskUpdateServerShutDownTime timerUpdateServerShutDownTime = null;
	private transient TaskCleanUpReportParam timerCleanUpReportParam = null;
	private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo = null;
	private transient ArrayList<TaskScheduledProcess> scheduledProcesses = null;

	private IABSServer serverManager;
	private transient ISlaveAppServer loadBalancer;
	private long previousMasterApplicationServerId;
	private transient UpdateFailoverProcesses updateFailoverProcesses;

	// Server Versions info
	private Timestamp serverShutDownTime = null;
	private Version dbVersion = null;
	private Version serverApiVersion = null, patchServerApiVersion = null;
	private Version serverCommonVersion = null, patchServerCommonVersion = null;
	private Version serverImplVersion = null, patchServerImplVersion = null;

	private Version resourcesVersion = null;
	private ArrayList<Version> snmpVersion;
	private ArrayList<Version> faxApiVersion, mailApiVersion;
	private ArrayList<Version> toolsVersion;
	private Version oracleVersion = null;
	private int referenceYear = -1;
	private int referenceWeek = -1;

	/**
	 * Cached information about the system users, stored by user id.
	 */
	private Hashtable<Long, String> sysUsersInfo = null;
	/**
	 * Hashtable containing all SystemSetting objects.
	 */
	private static Hashtable systemSettingsHT = null;
	/**
	 * Hashtable containing all TransactionType objects.
	 */
	private Hashtable transactionTypesHT = null;
	/**
	 * Hashtable containing all Status objects.
	 */
	private Hashtable statusesHT = null;
	/**
	 * Hashtable containing all Stay objects.
	 */
	private Hashtable staysHT = null;
	/**
	 * All automatic Flag objects.
	 */
	private Flag[] automticFlags = null;

	// flags to ensure thread safety
	private final transient Object flagSynchronizedSysUsersInfo = new Object();
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	private final transient Object flagSynchronizedAutomticFlags = new Object();
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	private String databaseSettingsCode = null;
	private String databaseSettingsServerLanCode = null;
	private String databaseSettingsMenuLanCode = null;
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;
	private String databaseSettingsABSHomePage = "www.vendor.example";
	private boolean databaseSettingsOverAllUniqueGarmentID = false;
	private String databaseSettingsLocale = null;
	private String databaseSettingsTimeZone = null;
	private boolean databaseSettingsPrintLabelsDirectly = false;
	private String databaseSettingsEnvironment = null;

	/**
	 * The name of the Tablespace.
	 */
	private String databaseSettingsTablespaceName = null;

	/**
	 * The name of the Data Tablespace.
	 */
	private String databaseSettingsDataTblspaceName = null;

	/**
	 * NLS territory of the database
	 */
	private String databaseSettingsNlsTerritory = null;
	private boolean scansLoggingEnabled = false;

	private Locale customerLocale = null;

	// Persistence Delegates used for fetching plant-independent information
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDAppServerCluster pdAppServerCluster;
	private transient IPDContact pdContact;
	private transient IPDAutomaticFlag pdAutomaticFlag;
	private transient IPDBusinessUnit pdBusinessUnit;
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
	private transient IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;
	private transient IPDDialogs pdDialogs;
	private transient IPDReportParam pdReportParam;
	private transient IPDReportServer pdReportServer;
	private transient IPDReportServerCluster pdReportServerCluster;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;

	private static int serverLogLevel = 0;

	private transient HashMap<Long, Long> packingNoteLineProcessedBySession = new HashMap<Long, Long>();
	// transaction used for logging at database level
	private transient Transaction transactionForDBLogging;

	private HashMap<Long, Integer> invalidLoginCounter;
	private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

	public static void registerRemoteDataContainer(String uuid, Object value) {
		getCurrentSession().registerRemoteDataContainer(uuid, value);
	}

	public static IRemoteDataContainer<PersistentObject> retrieveRemoteDataContainer(String uuid) {
		return getCurrentSession().retrieveRemoteDataContainer(uuid);
	}

	public static void deleteObjectInRemoteDataContainer(String key, long id) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.deleteObject(id);
		}
	}

	public static void addObjectInRemoteDataContainer(String key, PersistentObject po) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.addObject(po);
		}
	}

	public static void updateObjectInRemoteDataContainer(String key, PersistentObject po) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.updateObject(po);
		}
	}

	public static void destroyRemoteDataContainer(String key) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.releaseMemory();
			rdc = null;
			registerRemoteDataContainer(key, null);
		}
	}

	private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<Holder<Session>>();
		}

	};
	static {
		CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
	};

	public static Session getCurrentSession() {
		return CURRENT_SESSION.get().getFirst().value;
	}

	public static void startSession(Session session) {
		if (CURRENT_SESSION.get().size() > 0) {
			throw new IllegalStateException("Session already bound to current thread");
		}
		CURRENT_SESSION.get().push(new Holder<Session>(session));
	}

	public static void endSession() {
		if (CURRENT_SESSION.get().size() != 1) {
			throw new IllegalStateException("No unique session bound to current thread");
		}
		CURRENT_SESSION.get().pop();
	}

	public static void startNestedSession(Session session) {
		CURRENT_SESSION.get().push(new Holder<Session>(session));
	}

	public static void endNestedSession() {
		CURRENT_SESSION.get().pop();
	}

	public AppServer(String hostName, int serverport, int appConnTimeoutMin, IABSServer serverManager,
			boolean dataSourceCreated) throws RemoteException, SingletonException, ServerArchipelException {
		try {
			appServer = this;
			this.hostName = hostName;
			this.serverport = serverport;
			this.appConnTimeoutMin = appConnTimeoutMin;
			this.serverManager = serverManager;

			if (!dataSourceCreated)
				return;

			try {
				loadDatabaseSettings();
				updateDBLoggingSettings();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			
			synchronized (AppServer.class) {
				serverSession = createServerSession();
			}
			allSessions.add(serverSession);
			try {
				if (ServerMgr.databaseLogging) {
					transactionForDBLogging = TransactionManager.getInstance().getTransactionForDBLogging(
							serverSession.getSysUserProfile().getID());
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			initPersistenceDelegates();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "", SPACE, false, true, null, Locale.getDefault());
		}
	}

	public Session createDummySession(Plant plant) {
		try {
			Session dummy = new Session(-1L, serverSession.getSysUserProfile(), false, serverSession.getWorkstation(),
					serverSession.getIPAddress(), serverSession.getPortClient());
			dummy.setBusinessUnit(new BusinessUnit());
			dummy.setCurrentLanguage(serverSession.getCurrentLanguage());
			dummy.getCurrentBusinessUnit().setPlant(plant);
			return dummy;
		} catch (SessionLockedException e) {
			// should not happen
			throw new RuntimeException(e);
		}
	}

	public static Session createTestSession() {
		return new Session();
	}

	public String getHostName() {
		return hostName.toUpperCase();
	}

	public int getPortNumber() {
		return serverport;
	}

	/**
	 * Return the name of this application server
	 * 
	 * @return a String containing the name of this application server
	 */
	public String getApplicationServerName() {
		return hostName;
	}

	/**
	 * Return the port number of this application server
	 * 
	 * @return the port number of this application server
	 */
	public int getApplicationServerPort() {
		return serverport;
	}

	/**
	 * Return the registered DB object for this application server
	 * 
	 * @return the registered DB object for this application server
	 */
	public ApplicationServer getRegisteredDBObject() {
		return registeredDBObject;
	}

	public static AppServer getInstance() {
		if (appServer == null) {
			throw new NullPointerException("AppServer not created");
		}
		return appServer;
	}

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation i) throws Exception {
		Session session = null;
		Object target;
		if (i.getSessionUUID() == null) {
			// calls without a session UUID run in the server session
			session = serverSession;
			target = getTarget(i.getTargetInterface());
		} else {
			session = getSessionByUUID(i.getSessionUUID());

			target = getTarget(i.getTargetInterface(), session);
		}
		if (log.isDebugEnabled())
			log.debug(String.format(Thread.currentThread().getName()
					+ " - invoking %s.%s [client sessionId: %s, matched sessionId: %s] with arguments: %s", i
					.getLocalMethod().getDeclaringClass().getSimpleName(), i.getLocalMethod().getName(),
					i.getSessionUUID(), Long.valueOf(session == null ? -123L : session.getObjectID()), getArguementsAsString(i
							.getArguments())));
		CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
		CURRENT_SESSION.get().push(new Holder<Session>(session));

		try {

			return tryInvokeTargetMethod(target, i.getLocalMethod(), i.getArguments());
		} finally {
			CURRENT_SESSION.remove();

		}
	}

	/**
	 * This is potentially expensive and thus is done only on debug level.
	 * 
	 * @param args
	 *            the invocation arguments
	 * @return the arguments as text
	 */
	public static String getArguementsAsString(List<Object> args) {
		if (args == null)
			return "!NULL!";
		if (args.size() == 0)
			return "!EMPTY LIST!";
		StringBuilder sb = new StringBuilder();
		sb.append(args);
		return sb.toString();
	}

	public static RemoteInvocationResult tryInvokeTargetMethod(Object beanInstance, Method localMethod,
			List<Object> arguments) throws Exception {
		try {
			Object returnValue = localMethod.invoke(beanInstance, arguments.toArray());
			return new RemoteInvocationResult(returnValue);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				// the exception thrown by the target method is passed back to the caller
				if (log.isDebugEnabled()) {
					log.debug("Call ended with exception: " + cause);
				}
				return new RemoteInvocationResult(cause);
			} else {
				// Shouldn't happen
				throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
			}
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getTarget(Class<T> targetClass) {
		if (IAppServerMgr.class.equals(targetClass)) {
			return (T) this;
		} else if (IAppServer.class.equals(targetClass)) {
			return (T) this;
		} else if (IServerMgr.class.equals(targetClass)) {
			return (T) ServerMgr.getInstance();
		}
		throw new UserDisconnectedException("Could not locate target instance! " + targetClass);
	}

	public <T> T getTarget(Class<T> targetClass, Session session) {
		try {
			if (log.isDebugEnabled())
				log.debug("Get target4session; " + targetClass);
			session.checkLogin();
			return Main.applicationContext.getBean(targetClass);
		} catch (NoSuchBeanDefinitionException e) {
			e.printStackTrace();
			throw e; // TODO return NULL Bean
		}
	}

	public void setContext(Context context) throws NamingException, RemoteException {
		if (context != null) {
			this.context = context;
			context.rebind("RemoteBridge", this);
		} else if (this.context != null) {
			this.context.unbind("RemoteBridge");
			this.context = null;
		}
	}

	private Session getSessionByUUID(String uuid) throws UserDisconnectedException {
		if (uuid == null)
			return null;
		for (Session s : allSessions) {
			if (uuid.equals(s.getSessionUUID())) {
				return s;
			}
		}
		for (Session s : allMobileUserSessions) {
			if (uuid.equals(s.getSessionUUID())) {
				return s;
			}
		}
		throw new UserDisconnectedException("No Session found for UUID: " + uuid);
	}

	/**
	 * Stops the load balancer and kills all currently running processes.
	 */
	private void stopLoadBalancer() {
		if (isNewSchedulingMechanism()) {
			if (loadBalancer != null) {
				loadBalancer.killAllRunningProcesses();
				loadBalancer.stopService();
				loadBalancer = null;
			}
			if (updateFailoverProcesses != null) {
				updateFailoverProcesses.setLoadBalancer(null);
			}
			previousMasterApplicationServerId = -1;
		}
	}

	/**
	 * Restarts the load balancer when the cluster of this server changed; stops it when the
	 * server belongs to no cluster.
	 */
	private void refreshLoadBalancerService() {
		if (isNewSchedulingMechanism()) {
			long clusterId = getAppServerClusterId();
			if (clusterId > 0) {
				if (loadBalancer != null) {
					if (loadBalancer.getAppServerClusterId() != clusterId) {
						stopLoadBalancer();
						reStartLoadBalancerService(true);
					}

				} else {
					reStartLoadBalancerService(true);
				}
			} else {
				stopLoadBalancer();
			}
		}
	}

	/**
	 * Creates a load balancer instance and starts it. Will be started only if the server belongs
	 * to a cluster.
	 */
	public void reStartLoadBalancerService(boolean asSlave) {
		if (isNewSchedulingMechanism()) {
			// first check if is safe to start the load balancer again
		    getServerShutDownTime(true);
		    if (serverShutDownTime != null) {
		        return;
		    }
			refreshAppicationServerInfo();
			long clusterId = getAppServerClusterId();
			if (loadBalancer != null) {
				loadBalancer.stopService();
				loadBalancer = null;
			} else if (clusterId > 0) {
				startUpdateFailoverProcesses();
			}
			if (clusterId > 0) {
				if (!asSlave && tryToBecomeMaster(clusterId)) {
					loadBalancer = new LoadBalancerMaster(clusterId);
					loadBalancer.startService();
					previousMasterApplicationServerId = -1;
				} else {
					loadBalancer = new LoadBalancerSlave(clusterId);
					loadBalancer.startService();
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					previousMasterApplicationServerId = applicationServer == null ? -1 : applicationServer.getID();
				}
			} else {
				stopLoadBalancer();
			}
			if (updateFailoverProcesses != null) {
				updateFailoverProcesses.setLoadBalancer(loadBalancer);
			}
		}
	}

	/**
	 * Starts the thread that keeps the failover processes of this server updated.
	 */
	private void startUpdateFailoverProcesses() {
		updateFailoverProcesses = new UpdateFailoverProcesses(serverSession);
		updateFailoverProcesses.start();
	}

	/**
	 * Stops the update failover thread.
	 */
	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.stopUpdate();
			try {
				updateFailoverProcesses.join();
			} catch (InterruptedException ex) {
				// do nothing
			} finally {
				updateFailoverProcesses = null;
			}
		}
	}

	/**
	 * Add a process service to failover service, executed by
	 * <code>UpdateFailoverProcesses</code>.
	 * 
	 * @param pp
	 *            a <code>IPlantProcess</code> value
	 */
	public void addProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.addService(pp);
	}

	/**
	 * Remove a process service from failover service, executed by
	 * <code>UpdateFailoverProcesses</code>.
	 * 
	 * @param pp
	 *            a <code>IPlantProcess</code> value
	 */
	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

	public synchronized void startUp() throws ServerArchipelException {
		setToFailedProcessesInProgress();
		buildAppServerLists();
		reStartLoadBalancerService(true);
		storeFixedInfoPredefinedReport();
		startTimers();
		setPlantsTimezoneHrsDiff();
	}
}
