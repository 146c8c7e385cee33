/*
 * Acts as the single remote entry point of the application server. It dispatches remote
 * invocations to target objects, logs desktop, web and mobile users in and out, and keeps their
 * Session objects in two synchronized lists that the counting, locking and lookup methods scan.
 * Each thread's current session sits on a ThreadLocal stack that invoke, the timer task and nested
 * helpers push and pop. Plant-independent data is cached in tables that startUp builds and a
 * five-minute timer refreshes. startUp starts the timers, the cluster load balancer and the
 * scheduled plant processes, shutDown stops them, and process logs go to the database over a
 * separate logging transaction.
 */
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
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.dal.applicationaccess.AbsLogProcessJobLineSingleton;
import obvatia.exceptions.ChangePasswordException;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.util.ABSCripto;
import java.text.MessageFormat;
import obvatia.api.ManifestApiDummy;
import obvatia.bl.HelperService;
import obvatia.bl.garment.MobileDevice;
import obvatia.common.ManifestCommonDummy;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.WebServicesException;
import obvatia.exceptions.JarNotFoundException;
import obvatia.util.ABSVersions;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.customer.Language;
import java.sql.PreparedStatement;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.license.LicInfo;
import obvatia.util.ABSFolders;
import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import javax.swing.JOptionPane;
import obvatia.bl.garment.SoundConfiguration;
import java.util.Arrays;
import obvatia.bl.applicationaccess.PredefinedReport;
import java.sql.SQLException;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.webservice.ProcessRequestHelper;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.spring.DependencyInjector;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.ReportServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.exceptions.DbConnectionClose;
import java.util.Random;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.TimerTask;



/**
 * Lifecycle: the constructor publishes the singleton, loads DATABASESETTINGS, creates the server
 * session and injects the persistence delegates. setContext must then bind a naming context,
 * because doCheck treats a null context as a stopped server, and startUp builds the caches and
 * starts the timers. shutDown undoes these steps in reverse and clears the singleton.
 */
@SuppressWarnings("serial")
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge,
		IAppServerMgr {
	/**
	 * Used only for debug traces of remote invocations and target lookups, each guarded by
	 * isDebugEnabled so the argument text is built only when debug is on.
	 */
	private static final Logger log = Logger.getLogger(AppServer.class);
	/**
	 * Used by setPlantsTimezoneHrsDiff to update plants whose stored time zone offset still holds
	 * the -999 marker.
	 */
	private transient PlantService plantService;
	
	/**
	 * Passed as the message argument to the exception handler when the constructor fails.
	 */
	private static final String SPACE = " ";
	private static final String NEWLINE = "\r\n";

	/**
	 * Bundle for server messages in the default locale; methods that receive a caller locale open
	 * their own bundle instead so the text matches that locale.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	/**
	 * Static singleton. The constructor sets it first and shutDown clears it last; getInstance
	 * throws a NullPointerException while it is null.
	 */
	private static AppServer appServer = null;

	private static final long MAX_SESSION_NUMBER = 10000L; // max Session number

	/**
	 * Naming context this object is bound in under "RemoteBridge". doCheck reads null here as
	 * "server stopped" and throws AppServerStoppedException.
	 */
	private transient Context context = null;
	/**
	 * Holds the server session, added by the constructor, plus every desktop and web session. The
	 * counting methods subtract one for the server session. Code that scans it live either holds
	 * the list's own lock or runs inside a method synchronized on this object; the others iterate
	 * a copy.
	 */
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
	/**
	 * Mobile sessions are kept apart from allSessions, so the license counts based on allSessions
	 * do not include them; getSessionByUUID and generateSessionID search both lists.
	 */
	private transient List<Session> allMobileUserSessions = Collections.synchronizedList(new ArrayList<Session>());

	/**
	 * Static session with number 10001 under which all background transactions, timers and startup
	 * loads run; invoke also uses it for calls that carry no session UUID.
	 */
	private static transient Session serverSession = null;
	private String hostName;
	/**
	 * Port, together with the upper-cased host name, identifies this server's row in the
	 * application server table and its processes under the old scheduling mechanism.
	 */
	private int serverport;
	/**
	 * Idle minutes after which cleanUpSessions logs a session out; 0 turns the cleanup off.
	 */
	private int appConnTimeoutMin;
	/**
	 * This server's row in the application server table, set by registerApplicationServer and
	 * re-read by refreshAppicationServerInfo. Its cluster decides cluster membership under the new
	 * scheduling mechanism, and login stores its ID as the user's last server.
	 */
	private ApplicationServer registeredDBObject;

	// Timers
	private transient Timer timerServer = null;
	/**
	 * Timer tasks created by startTimers on the shared timerServer thread; stopTimers cancels
	 * them.
	 */
	private transient TaskUpdateServerCache timerUpdateServerCache = null;
	private transient TaskUpdateServerShutDownTime timerUpdateServerShutDownTime = null;
	private transient TaskCleanUpReportParam timerCleanUpReportParam = null;
	private transient TaskUpdateDatabaseLoggingInfo timerUpdateDatabaseLoggingInfo = null;
	/**
	 * Tasks for the active plant processes of this server. Null while nothing is scheduled; it is
	 * guarded by flagSynchronizedScheduledProcesses.
	 */
	private transient ArrayList<TaskScheduledProcess> scheduledProcesses = null;

	/**
	 * Receives user add, remove and reuse events, and supplies the license limits and module
	 * checks.
	 */
	private IABSServer serverManager;
	/**
	 * A LoadBalancerMaster or a LoadBalancerSlave under the new scheduling mechanism; null when
	 * the server is in no cluster or the old mechanism is used.
	 */
	private transient ISlaveAppServer loadBalancer;
	/**
	 * ID of the cluster master seen when this server last started as a slave; tryToBecomeMaster
	 * lets this server take over only from that master. -1 means none is remembered.
	 */
	private long previousMasterApplicationServerId;
	/**
	 * Thread that keeps failover processes current; started the first time a load balancer is
	 * started for a cluster.
	 */
	private transient UpdateFailoverProcesses updateFailoverProcesses;

	// Server Versions info
	private Timestamp serverShutDownTime = null;
	/**
	 * Versions read at startup by retrieveDBVersions and retrieveVersions and compared against
	 * each other by checkVersion.
	 */
	private Version dbVersion = null;
	/**
	 * A patch version is present only when the matching version list has a second entry;
	 * checkVersion then requires all three patch versions to agree.
	 */
	private Version serverApiVersion = null, patchServerApiVersion = null;
	private Version serverCommonVersion = null, patchServerCommonVersion = null;
	private Version serverImplVersion = null, patchServerImplVersion = null;

	private Version resourcesVersion = null;
	/**
	 * Version lists for optional components. Entry 0 is the base version and entry 1 the patch, as
	 * read by Version.compareBaseAndPatchVersions.
	 */
	private ArrayList<Version> snmpVersion;
	private ArrayList<Version> faxApiVersion, mailApiVersion;
	private ArrayList<Version> toolsVersion;
	private Version oracleVersion = null;
	/**
	 * Overrides for the reference year and week; getReferenceYear and getReferenceWeek use them
	 * only when they are positive and otherwise fall back to the DATABASESETTINGS values.
	 */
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
	/**
	 * Guards both the reference swap and the lookups in systemSettingsHT, which is static and
	 * shared by all callers.
	 */
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	/**
	 * Guards the 24-slot automatic flag array during rebuilds and single-slot updates.
	 */
	private final transient Object flagSynchronizedAutomticFlags = new Object();
	/**
	 * Guards scheduledProcesses against concurrent rebuilds by timers, refreshes and process
	 * kills.
	 */
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	/**
	 * Columns of the single DATABASESETTINGS row, filled by loadDatabaseSettings.
	 */
	private String databaseSettingsCode = null;
	/**
	 * Prefix that getLanguageFromHiddenTable matches against language codes when choosing the
	 * server session's language.
	 */
	private String databaseSettingsServerLanCode = null;
	private String databaseSettingsMenuLanCode = null;
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;
	private String databaseSettingsABSHomePage = "www.vendor.example";
	/**
	 * True only when the stored column value is exactly "Y"; a NULL column gives false.
	 */
	private boolean databaseSettingsOverAllUniqueGarmentID = false;
	private String databaseSettingsLocale = null;
	private String databaseSettingsTimeZone = null;
	private boolean databaseSettingsPrintLabelsDirectly = false;
	/**
	 * Read by getEnvironment; updateDatabaseEnvironmentSetting writes the column without changing
	 * this field.
	 */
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
	/**
	 * Switched by enableScansExtralogging and read by isScansExtraloggingEnabled.
	 */
	private boolean scansLoggingEnabled = false;

	/**
	 * Filled lazily by getCustomerLocale with the JVM default locale.
	 */
	private Locale customerLocale = null;

	// Persistence Delegates used for fetching plant-independent information
	private transient IPDApplicationServer pdApplicationServer;
	/**
	 * Persistence delegates injected by DependencyInjector in initPersistenceDelegates; only part
	 * of them are checked for null there.
	 */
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

	/**
	 * Static level shared by all instances; 1 makes login, reuse and logout write time-and-memory
	 * lines to the log.
	 */
	private static int serverLogLevel = 0;

	/**
	 * Maps a session number to the packing note line that session is working on; only one line per
	 * session is held.
	 */
	private transient HashMap<Long, Long> packingNoteLineProcessedBySession = new HashMap<Long, Long>();
	// transaction used for logging at database level
	private transient Transaction transactionForDBLogging;

	/**
	 * In-memory count of failed logins per system user ID, created on the first failure. It is
	 * cleared on a successful login and when the user is locked out, so it is separate from the
	 * stored counter of incorrect logins.
	 */
	private HashMap<Long, Integer> invalidLoginCounter;
	/**
	 * Protects invalidLoginCounter; writers take the write lock, getInvalidLoginCounter takes the
	 * read lock.
	 */
	private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

	/**
	 * Stores the container in the session bound to the calling thread, so a session must be bound
	 * by invoke or startSession first.
	 */
	public static void registerRemoteDataContainer(String uuid, Object value) {
		getCurrentSession().registerRemoteDataContainer(uuid, value);
	}

	/**
	 * Reads from the thread's current session; getCurrentSession fails when no session is bound.
	 */
	public static IRemoteDataContainer<PersistentObject> retrieveRemoteDataContainer(String uuid) {
		return getCurrentSession().retrieveRemoteDataContainer(uuid);
	}

	/**
	 * Does nothing when no container is registered under the key.
	 */
	public static void deleteObjectInRemoteDataContainer(String key, long id) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.deleteObject(id);
		}
	}

	/**
	 * Adds the object only when a container exists under the key.
	 */
	public static void addObjectInRemoteDataContainer(String key, PersistentObject po) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.addObject(po);
		}
	}

	/**
	 * Updates the object only when a container exists under the key.
	 */
	public static void updateObjectInRemoteDataContainer(String key, PersistentObject po) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.updateObject(po);
		}
	}

	/**
	 * Frees the container's memory, then registers null under the same key so the old container is
	 * no longer reachable through it.
	 */
	public static void destroyRemoteDataContainer(String key) {
		IRemoteDataContainer<PersistentObject> rdc = retrieveRemoteDataContainer(key);
		if (rdc != null) {
			rdc.releaseMemory();
			rdc = null;
			registerRemoteDataContainer(key, null);
		}
	}

	/**
	 * Per-thread stack of session holders. The head is the current session; nested helpers push on
	 * top of it and must pop in a finally block to restore the outer session.
	 */
	private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			// Each new thread starts with an empty stack, so getCurrentSession on such a thread
			// finds no session.
			return new LinkedList<Holder<Session>>();
		}

	};
	static {
		// Gives the thread that loads this class its own empty stack at class initialisation.
		CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
	};

	public static Session getCurrentSession() {
		// Returns the most recently pushed session; with an empty stack getFirst throws
		// NoSuchElementException.
		return CURRENT_SESSION.get().getFirst().value;
	}

	public static void startSession(Session session) {
		// The outermost binding requires an empty stack; use startNestedSession to bind on top of
		// an existing session.
		if (CURRENT_SESSION.get().size() > 0) {
			throw new IllegalStateException("Session already bound to current thread");
		}
		CURRENT_SESSION.get().push(new Holder<Session>(session));
	}

	public static void endSession() {
		// Pops only when exactly one session is bound, so an unbalanced nested push makes this
		// throw instead of silently leaving a session behind.
		if (CURRENT_SESSION.get().size() != 1) {
			throw new IllegalStateException("No unique session bound to current thread");
		}
		CURRENT_SESSION.get().pop();
	}

	public static void startNestedSession(Session session) {
		// Pushes without checks; callers pair it with endNestedSession in a finally block, as
		// logout and getActiveConnectionsCount do.
		CURRENT_SESSION.get().push(new Holder<Session>(session));
	}

	public static void endNestedSession() {
		// Pops whatever is on top; an empty stack makes LinkedList.pop throw
		// NoSuchElementException.
		CURRENT_SESSION.get().pop();
	}

	public AppServer(String hostName, int serverport, int appConnTimeoutMin, IABSServer serverManager,
			boolean dataSourceCreated) throws RemoteException, SingletonException, ServerArchipelException {
		try {
			// The singleton is published before anything else so code reached from here through
			// getInstance finds this object.
			appServer = this;
			this.hostName = hostName;
			this.serverport = serverport;
			this.appConnTimeoutMin = appConnTimeoutMin;
			this.serverManager = serverManager;

			// Without a data source the object only keeps its connection data: no server session,
			// cached settings or persistence delegates exist afterwards.
			if (!dataSourceCreated)
				return;

			try {
				// Database settings must be loaded before createServerSession, which picks the
				// server language from databaseSettingsServerLanCode. Failures here are only
				// logged so construction continues.
				loadDatabaseSettings();
				updateDBLoggingSettings();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			
			synchronized (AppServer.class) {
				// The lock is the class monitor because serverSession is a static field shared
				// across instances.
				serverSession = createServerSession();
			}
			// The server session is counted in allSessions, which is why the connection counts
			// subtract one.
			allSessions.add(serverSession);
			try {
				// The dedicated logging transaction is opened under the server session's user ID,
				// which createServerSession has set to the first system user.
				if (ServerMgr.databaseLogging) {
					transactionForDBLogging = TransactionManager.getInstance().getTransactionForDBLogging(
							serverSession.getSysUserProfile().getID());
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			// Injection runs after the server session exists; createServerSession uses plain JDBC
			// helpers only and needs no delegate.
			initPersistenceDelegates();

		} catch (Exception ex) {
			// Any failure in construction goes to the full handler, which decides whether to
			// rethrow.
			ExceptionHandlerServer.handle(ex, "", SPACE, false, true, null, Locale.getDefault());
		}
	}

	public Session createDummySession(Plant plant) {
		// The dummy session has number -1, reuses the server user, workstation, address and port,
		// and gets a fresh BusinessUnit pointing to the given plant, so plant-dependent settings
		// resolve for that plant.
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
		// Upper-cased, matching how registerApplicationServer stores the server name and how the
		// old scheduling mechanism selects processes.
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
		// Unlike getHostName, the name is returned exactly as passed to the constructor.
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
		// Fails fast before construction and after shutDown, both of which leave the singleton
		// null.
		if (appServer == null) {
			throw new NullPointerException("AppServer not created");
		}
		return appServer;
	}

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation i) throws Exception {
		Session session = null;
		Object target;
		// Calls without a session UUID run as the server and may only reach the three fixed
		// targets of getTarget(Class).
		if (i.getSessionUUID() == null) {
			// calls without a session UUID run in the server session
			session = serverSession;
			target = getTarget(i.getTargetInterface());
		} else {
			// An unknown UUID throws UserDisconnectedException here, before any target is
			// resolved.
			session = getSessionByUUID(i.getSessionUUID());

			// For a user session the target is a Spring bean, resolved only after checkLogin
			// passes.
			target = getTarget(i.getTargetInterface(), session);
		}
		if (log.isDebugEnabled())
			log.debug(String.format(Thread.currentThread().getName()
					+ " - invoking %s.%s [client sessionId: %s, matched sessionId: %s] with arguments: %s", i
					.getLocalMethod().getDeclaringClass().getSimpleName(), i.getLocalMethod().getName(),
					i.getSessionUUID(), Long.valueOf(session == null ? -123L : session.getObjectID()), getArguementsAsString(i
							.getArguments())));
		// The thread's stack is replaced, not pushed onto, so the call runs with exactly one
		// session whatever a pooled RMI thread held before.
		CURRENT_SESSION.set(new LinkedList<Holder<Session>>());
		CURRENT_SESSION.get().push(new Holder<Session>(session));

		try {

			// Application exceptions come back inside the result rather than being thrown, so the
			// remote caller receives them as data.
			return tryInvokeTargetMethod(target, i.getLocalMethod(), i.getArguments());
		} finally {
			// Removing the ThreadLocal keeps the session from leaking into the next call served by
			// the same pooled thread.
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
		// Null arguments give "!NULL!", an empty list "!EMPTY LIST!", and otherwise the list's own
		// toString, such as "[42, abc]".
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
			// The argument list must not be null, since toArray is called on it before the
			// reflective call.
			Object returnValue = localMethod.invoke(beanInstance, arguments.toArray());
			return new RemoteInvocationResult(returnValue);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// A checked or runtime exception from the target becomes the result, while an Error is
			// wrapped and thrown because it is not an Exception.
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
		// Only IAppServerMgr, IAppServer and IServerMgr can be reached without a session; any
		// other interface throws UserDisconnectedException.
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
			// checkLogin runs on every call, so a session that is no longer valid is rejected
			// before its bean is fetched.
			session.checkLogin();
			// The bean is looked up by type, so exactly one bean must implement the target
			// interface in the Spring context.
			return Main.applicationContext.getBean(targetClass);
		} catch (NoSuchBeanDefinitionException e) {
			e.printStackTrace();
			throw e; // TODO return NULL Bean
		}
	}

	public void setContext(Context context) throws NamingException, RemoteException {
		// A non-null context rebinds this object under "RemoteBridge", replacing any earlier
		// binding of that name.
		if (context != null) {
			this.context = context;
			context.rebind("RemoteBridge", this);
		} else if (this.context != null) {
			this.context.unbind("RemoteBridge");
			this.context = null;
		}
	}

	public Session getSessionByUUID(String uuid) throws UserDisconnectedException {
		// A null UUID returns null, which invoke never passes, since it handles null UUIDs itself.
		if (uuid == null)
			return null;
		// Desktop and web sessions are searched before mobile sessions, each while holding that
		// list's own lock.
		synchronized (allSessions) {
			for (Session s : allSessions) {
				if (uuid.equals(s.getSessionUUID())) {
					return s;
				}
			}
		}
		synchronized (allMobileUserSessions) {
			for (Session s : allMobileUserSessions) {
				if (uuid.equals(s.getSessionUUID())) {
					return s;
				}
			}
		}
		// Reaching this point means no list holds the UUID, typically because the session was
		// logged out or cleaned up.
		throw new UserDisconnectedException("No Session found for UUID: " + uuid);
	}

	/**
	 * Stops the load balancer and kills all currently running processes.
	 */
	private void stopLoadBalancer() {
		// Under the old scheduling mechanism there is no load balancer and this method does
		// nothing.
		if (isNewSchedulingMechanism()) {
			if (loadBalancer != null) {
				// Running processes are killed before the service stops, so no process keeps
				// running without a balancer.
				loadBalancer.killAllRunningProcesses();
				loadBalancer.stopService();
				loadBalancer = null;
			}
			if (updateFailoverProcesses != null) {
				// The failover thread stays alive but loses its balancer;
				// stopUpdateFailoverProcesses ends it.
				updateFailoverProcesses.setLoadBalancer(null);
			}
			// Forgetting the previous master means a later tryToBecomeMaster only succeeds when
			// the cluster has no master or this server is already master.
			previousMasterApplicationServerId = -1;
		}
	}

	/**
	 * Restarts the load balancer when the cluster of this server changed; stops it when the
	 * server belongs to no cluster.
	 */
	private void refreshLoadBalancerService() {
		if (isNewSchedulingMechanism()) {
			// The cluster ID comes from registeredDBObject, which updateServerCache re-reads from
			// the database just before calling this.
			long clusterId = getAppServerClusterId();
			if (clusterId > 0) {
				if (loadBalancer != null) {
					// A balancer bound to a different cluster is stopped and replaced, always as a
					// slave.
					if (loadBalancer.getAppServerClusterId() != clusterId) {
						stopLoadBalancer();
						reStartLoadBalancerService(true);
					}

				} else {
					// With no balancer yet and a positive cluster ID, a slave balancer is started;
					// a balancer of the same cluster is left running.
					reStartLoadBalancerService(true);
				}
			} else {
				// A server taken out of its cluster, where the ID is -1 or 0, loses its balancer.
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
			// Re-reading the registration picks up a cluster the server was moved to since the
			// last read.
			refreshAppicationServerInfo();
			long clusterId = getAppServerClusterId();
			if (loadBalancer != null) {
				// An existing balancer is stopped here without killing its processes, unlike
				// stopLoadBalancer.
				loadBalancer.stopService();
				loadBalancer = null;
			} else if (clusterId > 0) {
				// The failover thread is started only when no balancer existed before, which
				// happens on the first start in a cluster.
				startUpdateFailoverProcesses();
			}
			if (clusterId > 0) {
				// startUp and refreshLoadBalancerService pass true, so both always start a slave;
				// only a caller passing false tries to take the master role first.
				if (!asSlave && tryToBecomeMaster(clusterId)) {
					loadBalancer = new LoadBalancerMaster(clusterId);
					loadBalancer.startService();
					previousMasterApplicationServerId = -1;
				} else {
					loadBalancer = new LoadBalancerSlave(clusterId);
					loadBalancer.startService();
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					// Remembering the current master lets tryToBecomeMaster take over from exactly
					// that server later. For example, with master 7 remembered and the cluster
					// still listing 7, this server may claim the role.
					previousMasterApplicationServerId = applicationServer == null ? -1 : applicationServer.getID();
				}
			} else {
				stopLoadBalancer();
			}
			// The failover thread is handed the new balancer, or null when none was started.
			if (updateFailoverProcesses != null) {
				updateFailoverProcesses.setLoadBalancer(loadBalancer);
			}
		}
	}

	/**
	 * Starts the thread that keeps the failover processes of this server updated.
	 */
	private void startUpdateFailoverProcesses() {
		// The thread works under the server session because it runs outside any client call.
		updateFailoverProcesses = new UpdateFailoverProcesses(serverSession);
		updateFailoverProcesses.start();
	}

	/**
	 * Stops the update failover thread.
	 */
	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			// stopUpdate asks the thread to finish and join waits for it, so the field is cleared
			// only after the thread has ended or the wait was interrupted.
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
		// Requires the failover thread to exist, which is true only after a balancer was started
		// for a cluster; otherwise this throws a NullPointerException.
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
		// Same precondition as addProcessForUpdateFailover: the failover thread must have been
		// started.
		updateFailoverProcesses.removeService(pp);
	}

	public synchronized void startUp() throws ServerArchipelException {
		// Processes left "in progress" by an earlier run are marked failed first, so they are not
		// treated as running.
		setToFailedProcessesInProgress();
		// Caches are built before the balancer and the timers, which read system settings and auto
		// flags.
		buildAppServerLists();
		// The balancer is started before startTimers, which schedules processes only when the
		// balancer is a master.
		reStartLoadBalancerService(true);
		// Predefined report rows are refreshed on every start; see storeFixedInfoPredefinedReport.
		storeFixedInfoPredefinedReport();
		startTimers();
		// Runs last; its errors are logged only, so a failure here does not undo the startup.
		setPlantsTimezoneHrsDiff();
	}

    /**
     * Override to disconnect all sessions and unregister the server in RMI registry.
     *
     */
    @Override
    public synchronized void shutDown() throws NamingException, RemoteException, ServerArchipelException {

        // Unbinding first makes every doCheck from now on throw, so no new call is served during
        // the shutdown.
        setContext(null);

        // With cumulative licensing, zero users are stored so the license table no longer counts
        // this server's sessions.
        if (ServerMgr.isLicenseCummulative()) {
            storeUsers(0, 0);
        }

        // disconnecting removes the session from the list
        while (allSessions.size() > 0) {

            Session s = allSessions.get(0);
            serverManager.disconnect(s.getObjectID());
        }

        allSessions.clear();
        // Mobile sessions are ended through logoutMobileUser, which removes each entry before the
        // next pass.
        while (allMobileUserSessions.size() > 0) {

            Session s = allMobileUserSessions.get(0);
            logoutMobileUser(s.getObjectID());
        }

        allMobileUserSessions.clear();
        // Timers go before the balancer so no cache or process task runs against a half-stopped
        // server.
        stopTimers();
        stopLoadBalancer();
        stopUpdateFailoverProcesses();
        // Clearing the caches makes later lookups return nothing instead of stale data.
        resetAppServerLists();

        // The shared logging statement is closed before the logging transaction is released.
        AbsLogProcessJobLineSingleton.getInstance().closeDBLoggingStatement();
        try {
            if (transactionForDBLogging != null) {
                TransactionManager.getInstance().releaseTransaction(transactionForDBLogging);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        // Cleared last, so the code above can still use getInstance.
        appServer = null;

        ABSUtil.tryToRunGc();

    }

    /**
     * Update the application server cache. Here are the refresh : System
     * settings, Languages, SysUserProfiles
     */
    public void updateServerCache() throws ServerArchipelException {

        // Idle sessions are removed before the reload so their license seats and locks are freed.
        cleanUpSessions();
        buildSystemSettingsList();
        buildLanguagesList();
        buildSysUsersInfoList();
        // Statuses, stays and transaction types are not reloaded here; they are read only by
        // buildAppServerLists at startup.
        buildAutoFlagsList();
        if (isNewSchedulingMechanism()) {
            // Under the new scheduling mechanism the registration is re-read so a changed cluster
            // takes effect within one refresh.
            refreshAppicationServerInfo();
            refreshLoadBalancerService();
        }
        // Runs on every refresh; under a slave balancer each change is forwarded to the master by
        // refreshServerProcess.
        updateServerScheduledProcessesList();
    }

    public void updateServerTimestamp() throws ServerArchipelException {

        // Runs only for a registered server, meaning one whose row ID is positive.
        if ((registeredDBObject != null && registeredDBObject.getID() > 0)) {

            // A stopped server throws AppServerStoppedException here, before any transaction is
            // opened.
            doCheck();
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(serverSession);

                pdApplicationServer.updateServerTimestamp(trans, registeredDBObject.getID());

                trans.commit();

            } catch (Exception ex) {
                // Any database failure is reported as a load failure; the release in finally runs
                // either way.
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

        // A daemon timer does not keep the JVM alive once the other threads end.
        timerServer = new Timer(true);

        boolean startProcesses = true;
        if (isNewSchedulingMechanism()) {
            // Under the new mechanism only a master runs scheduled processes; under the old one
            // every server runs its own.
            startProcesses = ((loadBalancer != null ) && (loadBalancer instanceof IMasterAppServer));
        }

        if (startProcesses) {
            startScheduledProcesses();

        }

        timerUpdateServerCache = new TaskUpdateServerCache();
        // The cache task first runs 5 minutes after start and then every 300,000 ms.
        timerServer.scheduleAtFixedRate(timerUpdateServerCache, 5 * 60 * 1000L, 5 * 60 * 1000L);//run process every 5 minutes

        // Refreshes the cluster shutdown time at the same 5-minute rhythm.
        timerUpdateServerShutDownTime = new TaskUpdateServerShutDownTime(this, null);
        timerServer.scheduleAtFixedRate(timerUpdateServerShutDownTime, 5 * 60 * 1000L, 5 * 60 * 1000L);//run process every 5 minutes

        //Clean up report parameters table
        timerCleanUpReportParam = new TaskCleanUpReportParam(this, null);
        //Run process once a day at 1AM
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        // Hour and minute fields are cleared and the hour set to 1, so runDate is 01:00 today.
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        Date runDate = cal.getTime();
        // If 01:00 today has already passed, the first run moves to 01:00 tomorrow: at 14:30 the
        // run is tomorrow at 01:00, at 00:30 it is today at 01:00.
        if (runDate.before(now)) {
            cal.add(Calendar.DATE, 1);
            runDate = cal.getTime();
        }
        // 86,400,000 ms makes the cleanup repeat daily at the same wall-clock time.
        timerServer.scheduleAtFixedRate(timerCleanUpReportParam, runDate, 60 * 60 * 24 * 1000L);//run process once a day at 1AM

        //Logging/Tracing in database
        timerUpdateDatabaseLoggingInfo = new TaskUpdateDatabaseLoggingInfo(this, null);
        // Reloads the database logging flags every 5 minutes so changes made on other servers take
        // effect.
        timerServer.scheduleAtFixedRate(timerUpdateDatabaseLoggingInfo, 5 * 60 * 1000L, 5 * 60 * 1000L);//run process every 5 minutes
    }

    private void setPlantsTimezoneHrsDiff() throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(serverSession);
            SelectionCriteria sc = new SelectionCriteria();
            // All plants are read with empty selection criteria.
            ArrayList allPlants = pdPlant.getCollection(trans, sc);
            if (allPlants != null){
                Iterator it = allPlants.iterator();
                while (it.hasNext()) {
                    Plant plant = (Plant) it.next();
                    // -999 marks a plant whose time zone offset has not been computed; only those
                    // plants go to plantService.updatePlant.
                    if (plant.getTimezoneHrsDiff() == -999) {
                            plantService.updatePlant(trans, plant);
                    }
                }
            }
            // One commit covers all plant updates.
            trans.commit();
        } catch (Exception ex) {
            //don't throw any exception here
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            // Errors are reported but not thrown, so startUp does not fail here.
            return;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }
    private void startScheduledProcesses() throws ServerArchipelException {
        // Existing tasks are cancelled first so the same process is never scheduled twice.
        this.stopScheduledProcesses();

        synchronized (flagSynchronizedScheduledProcesses) {
            try {
                // A null or empty result leaves scheduledProcesses null, since
                // stopScheduledProcesses has just cleared it.
                ArrayList processes = getAllServerProcesses();
                if (processes != null && processes.size() > 0) {
                    // The list is created before createAndScheduleProcess, which requires it to be
                    // non-null.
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
        // Requires startTimers to have run; the task fields are dereferenced without null checks.
        timerUpdateServerCache.cancel();// Cancel timer process
        timerCleanUpReportParam.cancel();
        timerUpdateDatabaseLoggingInfo.cancel();

        // Cancelling the Timer ends its thread and drops every task still scheduled on it,
        // including the shutdown-time task.
        timerServer.cancel(); // Terminate the timer thread

        stopScheduledProcesses();

    }

    public void stopScheduledProcesses(){
        synchronized (flagSynchronizedScheduledProcesses) {
            // Null means nothing is scheduled; otherwise each task is cancelled and the list
            // dropped.
            if (scheduledProcesses != null) {
                Iterator<TaskScheduledProcess> it = scheduledProcesses.iterator();
                while (it.hasNext()) {
                    TaskScheduledProcess process = it.next();
                    process.cancel();
                }
                // purge removes the cancelled tasks from the timer queue so they no longer hold
                // memory.
                timerServer.purge();//removes all cancelled tasks
                // A null list also tells refreshServerProcess to create a new one on its next
                // insert or update.
                scheduledProcesses = null;
            }
        }
    }

    /**
     * Method that builds each of the arrayList parameters required by some
     * application server functions.
     */
    private void buildAppServerLists() throws ServerArchipelException {
        // The language, user and settings loaders throw and stop startUp, while the transaction
        // type, status and stay loaders log the error and fall back to empty tables.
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
            // An unknown login name answers false without further checks.
            SysUserProfile su = pdSYSUser.findSysUser(trans, userName);
            if (su == null) {
                return false;
            }
            // A forced change at next login always permits the change, except when the request
            // comes from the menu.
            if (!forMenu && su.isChangePasswordNexLogin()) {
                return true;
            }
            Plant firstPlant = pdPlant.getFirstPlantForSystemUser(trans, su.getID());
            // The setting comes from the user's first plant. 2 lets the user group decide, 1
            // allows every user, and any other value, including -1 for a missing setting, denies.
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
            // An unknown user leaves su null; the exception this raises is logged and null is
            // returned.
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
            // Unknown users get code 3 with the same message as a wrong password, so the two cases
            // look alike to the caller.
            if (su == null) {
                throw new ChangePasswordException(3, res.getString("msgChangePwdInvalidUserOrPassword"));
            }
            // Empty strings are turned into null so that "" and null compare as equal in the
            // checks below.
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
            // The old password fails when exactly one of the stored and given values is null, or
            // both are set and differ. The equals call is reached only when both are non-null. For
            // example, stored "abc" with an empty old password gives code 3.
            if (((su.getPassword() != null) || (oldPwd != null)) && (
                (su.getPassword() == null && oldPwd != null) || (
                    su.getPassword() != null && oldPwd == null) || (
                    !su.getPassword().equals(oldPwd)))) {
                throw new ChangePasswordException(3,
                    res.getString("msgChangePwdInvalidUserOrPassword"));
            }
            // The retyped password must match exactly; both null passes, while one null and one
            // set gives code 4.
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
            // A successful change resets the failure counter, unlocks the account and clears the
            // forced change, all stored in one commit.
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
                // A minimum length of 0 or less disables the check, so even a null password passes
                // level 1.
                if (userGroupMinPasswordLength > 0 && (password == null || password.length() < userGroupMinPasswordLength)) {

                    errMsg = res.getString("validatePasswordMinLength1") + " " + userGroupMinPasswordLength + " " + res.getString("validatePasswordMinLength2");
                }
                break;
            case 2:
                // Level 2 has a fixed minimum of 8 characters, whatever the user group says.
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
                    // Each flag latches once a matching character is seen; containsAlpha becomes
                    // true for any non-digit character, including symbols.
                    hasDigits = hasDigits || Character.isDigit(c);
                    hasUpperChars = hasUpperChars || Character.isUpperCase(c);
                    hasLowerChars = hasLowerChars || Character.isLowerCase(c);
                    containsAlpha = containsAlpha || !Character.isDigit(c);
                }
                String base = "validatePassword";
                // Only the first failing rule is reported, checked in this order: both cases,
                // digits plus a non-digit, then the login name. For example, "Summer2024" passes
                // for login "smith" but fails for login "summer".
                if (!hasUpperChars || !hasLowerChars) {
                    errMsg = res.getString(base + "UpperAndLowerChars");
                } else if (!containsAlpha || !hasDigits) {
                    errMsg = res.getString(base + "DigitsAndAlpha");
                } else if (password.toLowerCase().indexOf(loginName.toLowerCase()) >= 0) {
                    errMsg = res.getString(base + "ContainsUserName");
                }
                break;
            default:
                // Any level other than 1 or 2 applies no rules.
                errMsg = null;//no validation on password content
                break;
        }
        return errMsg;
    }

    /**
     * Build the cached Hashtable of SysUserProfile's information
     */
    private void buildSysUsersInfoList() throws ServerArchipelException {

        // The table is built from the database outside the lock; only the reference swap is
        // locked, so readers are not blocked by the query.
        Hashtable<Long, String> list = getSysUsersInfoList();
        if (list == null) {
            // An empty table, rather than null, keeps updateSysUsersInfo and getSysUserName safe
            // to call.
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
            // Sized to the user count; each entry maps the user ID to the login name.
            sysUsersInfoLocal = new Hashtable<Long, String>(c.size());

            while (it.hasNext()) {
                SysUserProfile sysUserProfile = it.next();
                sysUsersInfoLocal.put(sysUserProfile.getID(), sysUserProfile.getName());
            }

        } catch (Exception ex) {
            // Any read failure is reported as a system load failure, and the caller keeps its
            // previous table.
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

            // A null profile means the user was deleted, so only the entry is removed.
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
            // Null asks the delegate for the settings of all plants. The database read runs inside
            // the lock, so readers of settings wait while the table reloads.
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
        // Throws when the server is stopped; the result is the live shared table, so in-place
        // updates made later are visible to the caller.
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
            // The outer table is keyed by Plant, so the plant passed in must match the cached key;
            // isSettingUsedAsDefault(long) passes a Plant built from an ID only.
            if (!systemSettingsHT.containsKey(plant)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + " " + plant.getCode());
                return null;
            }


            Hashtable systemSettingsPerPlantHT = (Hashtable) systemSettingsHT.get(plant);
            // Missing plant or setting is logged and answered with null, so the typed getters fall
            // back to their defaults.
            if (!systemSettingsPerPlantHT.containsKey(settingName)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_setting") + " " + settingName + res.getString("msgfor_plant") + " " + plant.getCode() + res.getString("msgdoesnotexist"));
                return null;
            }

            return (SystemSettingMin) systemSettingsPerPlantHT.get(settingName);
        } catch (Exception e) {
            // A null plant would fail on the containsKey call; the exception is logged and null
            // returned.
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
            // The lookup runs under the settings lock so a concurrent rebuild cannot swap the
            // table midway.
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
            // Unlike getSettingValue, a missing plant throws here instead of returning null; the
            // inner table returned is live.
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
            // The commit after a read leaves the server transaction in a committed state before
            // release.
            trans.commit();
            return ht;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    public void updateSystemSettingsList(SystemSetting ss) throws ServerArchipelException {
        doCheck();

        synchronized (flagSynchronizedSystemSettingsHT) {
            // A setting for a plant not yet cached creates that plant's inner table.
            Hashtable systemSettingsHTPerPlant = new Hashtable();
            if (systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = (Hashtable) systemSettingsHT.get(ss.getPlant());
                systemSettingsHT.remove(ss.getPlant());
            }
            if (systemSettingsHTPerPlant.containsKey(ss.getName()))
                systemSettingsHTPerPlant.remove(ss.getName());
            // The setting is wrapped in SystemSettingMin with the server error log, the form
            // stored for every cached setting.
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss));
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void updateSystemSettingsListForPlant(Plant plant) throws ServerArchipelException {
        doCheck();

        // The database read runs outside the lock; only the swap of that plant's entry is locked.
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
            // On failure an empty table is kept, so later getTransactionTypeID calls fail per code
            // instead of on a null table.
            transactionTypesHT = new Hashtable(0);
        } finally {
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public long getTransactionTypeID(String code, Locale locale) throws ServerArchipelException {
        doCheck();

        try {
            // The code string is parsed as a number, e.g. "12" becomes key 12L. A non-numeric or
            // unknown code makes the handler report "not defined", and -1 is returned if the
            // handler does not throw.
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
            // Two levels: status type to an inner table, then status code to the ID. A miss at
            // either level fails and gives -1 after handling.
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
            // stayType and stayNr are boxed to Integer here, so the lookup matches only Integer
            // keys in both tables.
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

            // The database read happens outside the lock; the array is rebuilt below under it.
            result = pdAutomaticFlag.getCollection(trans, sc);

        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        synchronized (flagSynchronizedAutomticFlags) {
            // A fresh array is built while holding the lock, so readers, who also take the lock,
            // never see a half-filled array.
            automticFlags = new Flag[24];
            for (int i = 0; i < 24; i++) automticFlags[i] = null;

            // With no automatic flags all 24 slots stay null, and getAutoFlag falls back to null.
            if (result == null || result.size() == 0) {
                return;
            }

            AutomaticFlag autoFlag;
            Iterator it = result.iterator();
            while (it.hasNext()) {
                autoFlag = (AutomaticFlag) it.next();
                // A flag with ID n fills slot n-1, so ID 5 goes to slot 4; IDs of 25 or more are
                // skipped.
                if (autoFlag.getID() - 1 < 24)
                    automticFlags[(int) autoFlag.getID() - 1] = autoFlag.getFlag();
            }
        }
    }

    public Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException {
        // A null transaction makes getAutoFlag open and release its own transaction.
        return getAutoFlag(null, autoFlagType, plantID);
    }

    public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
        Transaction trans = null;
        // If loading fails the error is handled and the plant is returned with only its ID set.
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
            // Returns the new workstation ID, or 0 when creation failed and the handler did not
            // throw.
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
            // Null is returned when the workstation is not found or loading fails.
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
            // Same as the two-argument form with the computer-name search off.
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
        // The flag type is translated to its event string, which the plant-specific lookup uses.
        String eventStr = AutomaticFlag.getEvent(autoFlagType);

        boolean transCreated = false;

        Flag flag = null;

        // -1 skips the plant lookup and goes straight to the global cache.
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
                // Only a transaction opened here is released; a caller's transaction stays open.
                if (trans != null && transCreated)
                    TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        // A plant-specific flag wins over the global one; lookup errors were only logged, so they
        // fall through to the cache.
        if (flag != null) {
            return flag;
        }

        synchronized (flagSynchronizedAutomticFlags) {
            // Before startup or after shutdown the array is null and the answer is null.
            if (automticFlags == null) {
                return null;
            }
            // Types run from 1 to 24 and map to slots 0 to 23, so type 3 reads slot 2.
            if (autoFlagType < 1 || autoFlagType > 24)
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");

            return automticFlags[autoFlagType - 1];
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void updateAutoFlag(int autoFlagType, Flag flag) {
        synchronized (flagSynchronizedAutomticFlags) {
            // Only the in-memory cache changes; the database is not written.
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
        // Settings and flags are set to null, while the user name table becomes empty rather than
        // null so updateSysUsersInfo keeps working.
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

        // The login overloads chain inward with defaults: no auto login, no password-change check,
        // no touchscreen, no plant (-1) and no reconnect.
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion,
                                          boolean searchSettingsByComputerName, boolean isAutoLogin)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        // Adds the password-change check, off by default.
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion,
                                          boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        // Adds the touchscreen mode, off by default.
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber,
                                          String ipAddress, int portClient, String clientVersion, boolean isConversion,
                                          boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen)
            throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException {

        // Adds the login plant, -1 meaning none given, and the reconnect flag, false by default.
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, -1, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin,
        String stationNumber, String ipAddress, int portClient, String clientVersion,
        boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin,
        boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect) throws RemoteException,
            InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException,
            ServerArchipelException, SysAdminException, ServerShutDownException {
        // All login overloads are synchronized on this object, so logins, logouts and session
        // cleanup run one at a time.
        doCheck();
        Transaction trans = null;
        Session session = null;

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // This first lookup is by name only; it serves the lock, admin and auto-login checks
            // before the password is verified below.
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, userName);
            // ABSADM is exempt from the lockout, active, multiple-login, password-expiry and
            // license checks, but may have only one session at a time.
            boolean isAbsAdmUser = sysUserProfile != null && sysUserProfile.getName().equals("ABSADM");

            Workstation ws = null;

            try {
                ws =
                        (Workstation) pdWorkstation.getWorkstation(trans, stationNumber,
                            searchSettingsByComputerName, true);
                // A workstation that cannot be found or loaded is only logged; login may go on
                // with ws null.
                pdPlant.loadInfo(trans, ws.getBusinessUnit().getPlant());
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " +
                        stationNumber);
            }

            // With the password-change check on, the workstation is required unless a login plant
            // was given.
            if (ws == null && checkChangePassword && loginPlantId <= 0) {
                throw new InvalidWorkstationException();
            }

            Plant firstPlant = null;

            // Plant precedence: an explicit login plant, then the workstation's plant, then the
            // user's first plant. A workstation of plant A with loginPlantId B uses plant B.
            if (loginPlantId > 0) {
                firstPlant = new Plant(loginPlantId);
                pdPlant.loadInfo(trans, firstPlant);
            } else if (ws != null) {
                firstPlant = ws.getBusinessUnit().getPlant();
            } else {
                firstPlant =
                        pdPlant.getFirstPlantForSystemUser(trans, sysUserProfile.getID());
            }

            // The shutdown time is re-read from the database so a shutdown planned on another
            // server blocks new logins here at once.
            getServerShutDownTime(true);

            if (serverShutDownTime != null) {
                throw new ServerShutDownException(res.getString("msgServerShutDown"),
                    res.getString("msgServerShutDownDetails"));
            }

            // A locked user is refused whatever password was given; the detail message includes
            // MAXINVALIDPASSWRETRIES.
            if (!isAbsAdmUser && sysUserProfile.isLockedOut()) {
                int maxInvalidRetries;
                maxInvalidRetries = getInstance().getIntSettingValue(firstPlant,
                        "MAXINVALIDPASSWRETRIES");
                String strMessage = res.getString("msgUserLockedOut") + " ";
                strMessage += res.getString("msgContactSystemAdministrator");

                String pattern = res.getString("msgReasonUserLockedOut");
                MessageFormat messageForm = new MessageFormat("");
                messageForm.applyPattern(pattern);

                // MessageFormat fills the first placeholder of the pattern with the retry limit.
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

                // Requires a workstation; the setting is read from the workstation's plant, not
                // from firstPlant.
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

                // Code 7 makes the client ask for a new password.
                if (sysUserProfile.isChangePasswordNexLogin()) {
                    throw new ChangePasswordException(7);
                }
            } else {
                try {
                    if (!touchScreen) {
                        // Throws InvalidSysUserException when the name and password do not match;
                        // the catch below counts the failure.
                        sysUserProfile =
                                pdSYSUser.findSysUser(trans, userName,
                            ABSCripto.decryptPassword(password));
                    } else {
                        // Touchscreen mode compares case-insensitively, with null on either side
                        // treated as empty: "abc1" matches a stored "ABC1".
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
                    // The failure is counted by user name, which reloads the profile so the stored
                    // counters are current.
                    invalidLogin(trans, firstPlant, userName);
                    throw iue;
                }
            }

            if (onlySysAdmin && !sysUserProfile.isSysadmin()) {
                throw new SysAdminException(res.getString("msgUser_is_not_system"));
            }

            // An inactive account is refused only after a correct password.
            if (!isAbsAdmUser && !sysUserProfile.isActive()) {
                throw new InactiveSysUserException(res.getString("msgUser_is_not_active_"));
            }

            // multiple logins: the system setting of the plant is the default,
            // with value 2 the user group decides
            if (!isAbsAdmUser) {
                // MULTIPLELOGINALLOWED: 1 forbids multiple logins, 2 defers to the user group, and
                // any other value skips the check.
                int multipleLoginSysSetting =
                        getInstance().getIntSettingValue(firstPlant, "MULTIPLELOGINALLOWED");
                boolean shouldCheckMultipleLogins = (multipleLoginSysSetting == 1) ? true : false;
                if (multipleLoginSysSetting == 2) {
                    shouldCheckMultipleLogins = !sysUserProfile.getUserGroup().isMultipleLoginAllowed();
                }
                if (shouldCheckMultipleLogins && sysUserProfile.getLoggedIn() > 0) {
                    Workstation newWorkstation = null;
                    // The last workstation is loaded only to put its code into the error message.
                    if (sysUserProfile.getLastLoginWorkStation() != null) {
                        newWorkstation =
                                new Workstation(sysUserProfile.getLastLoginWorkStation().getID());
                        pdWorkstation.loadInfo(trans, newWorkstation);
                    }
                    // A login from a different workstation, or without one, while still logged in
                    // is refused and names the other workstation.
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
                        // On the same workstation, entry is allowed only with isReconnect and an
                        // open session that matches user, workstation, address and port.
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

                    // Expiration is the last change date plus getPasswordExpires days; on or after
                    // that date the login ends with code 8.
                    if (ABSUtil.compareSQLDates(currentDate, expirationDate) >= 0) {
                        throw new ChangePasswordException(8);
                    } else {
                        int sysSettingPwdExpirDateWarning;
                        sysSettingPwdExpirDateWarning =
                                getInstance()
                                        .getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION");
                        // The warning window opens WARNPERIODPASSWEXPIRATION days before expiry.
                        // With expiry on 31 March and a 5-day warning, logins from 26 March get
                        // code 1.
                        java.sql.Date warningDate =
                            ABSUtil.getDatePlusDays(expirationDate,
                                -1 * sysSettingPwdExpirDateWarning);

                        if (ABSUtil.compareSQLDates(currentDate, warningDate) >= 0) {
                            ChangePasswordException cpe =
                                new ChangePasswordException(1);
                            // The day count sent to the client is the difference plus one, made
                            // positive.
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

            // The single-task flag comes from the user group and decides which license pool the
            // session counts against.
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

                    // On reconnect the old session is revived and returned at once, skipping the
                    // license checks and the login counter update below.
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
                        // Without reconnect the matching session is logged out without a log
                        // entry, the in-memory login count goes down and the entry is removed
                        // through the iterator.
                        this.logout(session2, false);
                        sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);

                        it.remove();
                    }
                }
            }

            if (!isAbsAdmUser) {
                // Idle sessions are dropped before counting so they do not use license seats.
                cleanUpSessions();


                // check if login is allowed regarding licensing
                if(!ServerMgr.isLicenseCummulative()){
                    long activeConnections = getActiveConnectionsCount();
                    long activeConnectionsFull = getConnectionsFullCount();
                    // The full-task limit applies only to users that are not single-task; the
                    // active limit applies to everyone. With a limit of 10 and 10 full sessions,
                    // an 11th full user is refused.
                    if (!sysUserProfile.getSingleTaskSysUser() &&
                        activeConnectionsFull >=
                        this.serverManager.getMaxConnectionsFull()) {
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                    }

                    if (activeConnections >=
                        this.serverManager.getMaxActiveConnectionsCount()) {
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                    }
                    // Records the peak user count in the same transaction, committed at the end of
                    // the login.
                    pdPeakUsers.updateTotalPeakUsers(trans);
                }
            } else {
                for (Iterator it = allSessions.iterator(); it.hasNext(); ) {
                    Session session2 = (Session)it.next();

                    // Sessions are compared by user name, so a second ABSADM login is refused
                    // while one is connected.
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
                // Only a reference holding the workstation ID is stored as the last login
                // workstation.
                sysUserProfile.setLastLoginWorkStation(new Workstation(ws.getID()));
            }

            // Requires the server to be registered; registeredDBObject supplies the server ID.
            sysUserProfile.setLastLoginAppServer(new ApplicationServer(registeredDBObject.getID()));
            // The logged-in counter is incremented; the multiple-login check above reads it.
            sysUserProfile.setLoggedIn((byte)(sysUserProfile.getLoggedIn() + 1));
            // A successful login resets the in-memory failure count, so lockout needs consecutive
            // failures.
            clearInvalidLoginCounter(sysUserProfile.getID());

            pdSYSUser.store(trans, sysUserProfile);

            // The lowest free session number is used, so numbers of ended sessions are reused.
            long sessionID = generateSessionID();

            session = new Session(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);
            session.setSingleTaskSysUser(sysUserProfile.getSingleTaskSysUser());

            Calendar expireDate = Calendar.getInstance();
            expireDate.clear();
            expireDate.setTime(ServerMgr.getInstance().getExpireDate ());
            // The session expires from the day after the license expiry date: with expiry on 10
            // May, logins on 10 May are not expired and later ones are.
            expireDate.add(Calendar.DAY_OF_YEAR, 1);

            Calendar today = Calendar.getInstance();
            session.setExpired(today.after(expireDate));

            // The session is listed before the cumulative license check, so the catch below can
            // remove it again.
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
                    // checkLogin returns a negative code when the login would exceed a license
                    // limit.
                    res1 = pdPeakUsers.checkLogin(trans, sysUserProfile.getSingleTaskSysUser());
                } catch (NoDataFoundException ex) {
                    // No license row yet: the transaction is rolled back, the licenses stored and
                    // the check repeated once.
                    trans.rollback();
                    ServerMgr.getInstance().storeLicenses(trans);
                    res1 = pdPeakUsers.checkLogin(trans, sysUserProfile.getSingleTaskSysUser());
                }

                // Each negative code has its own message; any other value lets the login go on.
                switch (res1) {
                    case -1:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                    case -2:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                    case -3:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this2"));
                }
            }

            // Clears objects still blocked at this workstation by earlier sessions; this runs in
            // its own transaction.
            unblockOtherUsedObjects(session);
            // One commit covers the profile update, peak users and workstation changes.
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
            // The write lock guards the lazily created map; a missing map means there is nothing
            // to clear.
            this.invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        } finally {
            this.invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * Synchronized on this and also under the write lock. The first failure stores 1 and each
     * further one adds 1.
     */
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
            // Only the read is locked; a missing map or entry counts as 0.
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
            // The profile is reloaded so the stored counters are current; unknown names are
            // ignored.
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, userName);

            if (sysUserProfile == null) {
                return;
            }
            invalidLogin(trans, plantForSystemSetting, sysUserProfile);
        } catch (Exception ex) {
            // Errors are only logged, so the caller's own InvalidSysUserException is what
            // surfaces.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    private void invalidLogin(Transaction trans, Plant plantForSystemSetting, SysUserProfile sysUserProfile)
            throws ServerArchipelException {

        boolean isAbsAdmUser = (sysUserProfile != null) && (sysUserProfile.getName() != null) &&
                sysUserProfile.getName().equals("ABSADM");

        // Null profiles and ABSADM are never counted or locked out.
        if (sysUserProfile == null || isAbsAdmUser) {
            return;
        }

        sysUserProfile.setLastIncorrectLoginTimeStamp (new Timestamp(System.currentTimeMillis ()));

        // Without a plant there is no retry limit, so only the failure time is stored.
        if (plantForSystemSetting == null) {
            pdSYSUser.store(trans, sysUserProfile);
            // This commits the caller's transaction, including anything the caller wrote before.
            trans.commit();
            return;
        }

        int maxInvalidRetries =
                getInstance().getIntSettingValue(plantForSystemSetting, "MAXINVALIDPASSWRETRIES");

        // The stored counter of incorrect logins rises on every counted failure, independent of
        // the lockout counter.
        sysUserProfile.setIncorrectLoginsSincePwChange((short)(sysUserProfile.getIncorrectLoginsSincePwChange() + 1));

        // A limit of 0 disables lockout; the stored counter still rises.
        if (maxInvalidRetries == 0) {
            pdSYSUser.store(trans, sysUserProfile);
            trans.commit();
            return;
        }

        incrementInvalidLoginCounter(sysUserProfile.getID());

        // With a limit of 3, the third failure in a row since the last successful login on this
        // server locks the account and resets the in-memory count.
        if (getInvalidLoginCounter(sysUserProfile.getID()) >= maxInvalidRetries) {
            sysUserProfile.setLockedOut (true);
            clearInvalidLoginCounter(sysUserProfile.getID());
        }

        pdSYSUser.store(trans, sysUserProfile);
        trans.commit();
    }

    @Override
    public synchronized UserSession loginMobileUser(String appVersion, String mobileUser, String password, String plantCode,
            String mobileDeviceCode) throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
            SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException,
            SysAdminException, WebServicesException, Exception {
        String userName = mobileUser;

        // The password arrives encrypted and is decrypted before any check.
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

            // Missing user name or password ends the login before any database access.
            if (mobileUser == null || mobileUser.equals("") || password == null || password.equals("")) {
                throw new WebServicesException("ERR_LOGIN_001");
            }

            trans = TransactionManager.getInstance().getServerTransaction();
            SysUserProfile sysUserProfile = this.pdSYSUser.findSysUser(trans, userName);
            //find plant

            try {
                // Unknown plant codes, device codes and missing employee assignments each end the
                // login with their own error code.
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
                // The employee ID is only a check: a device without an assigned employee ends the
                // login with ERR_LOGIN_004.
                employeeID = HelperService.getIDByCode(trans, "EMPLOYEE",
                        "EMPLOYEE_ID", "PLANT_ID", plantId,
                        "MOBILEDEVICE_ID", mobileDeviceID);
            } catch (ExhaustedResultSetException exh) {
                throw new WebServicesException("ERR_LOGIN_004");
            }

            try {
                //check validity of user and password
                sysUserProfile = this.pdSYSUser.findSysUser(trans, userName, passwordDecrypted);
            } catch (InvalidSysUserException iue) {
                // The failed password is counted against the device's plant, so that plant's retry
                // limit applies.
                invalidLogin(trans, mobileDevice.getPlant(), userName);
                throw iue;
            }

            // check if the user is already logged in
            Iterator<?> it = new ArrayList<Session>(this.allMobileUserSessions).iterator();
            while (it.hasNext()) {
                Session s = (Session) it.next();
                MobileUserSession mbSession = (MobileUserSession) s;
                if (mbSession.getMobileDevice() != null && mobileDevice != null && mbSession.getSysUserProfile().getID() == sysUserProfile.getID()
                        && mbSession.getMobileDevice().getID() == mobileDevice.getID()) {
                    // An open session for the same user and device is returned instead of creating
                    // a second one.
                    return mbSession.toUserSession();
                }
            }
            long sessionID = generateSessionID();
            session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
            if (session.toUserSession().getBusinessUnit() == null) {//daca nu are business unit, incerc sa iau unul default
                // The device's business unit is used when it has one, otherwise the plant's first
                // business unit.
                if (mobileDevice.getBusinessUnit() != null) {
                    this.pdBusinessUnit.loadInfo(trans, mobileDevice.getBusinessUnit());
                }
                session.setBusinessUnit(mobileDevice.getBusinessUnit() != null ? mobileDevice.getBusinessUnit() : this.pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantId));
            }
            // Listed before the commit; the catch below removes it again on failure.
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
                // logoutMobileUser already removes the session, so the following remove finds
                // nothing.
                this.logoutMobileUser(session.getObjectID());
                this.allMobileUserSessions.remove(session);
            }
            throw ex;
        } finally {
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
        // The password is used as given; unlike loginMobileUser it is not decrypted.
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
                // ws is set to null inside the try so it is definitely assigned on every path.
                ws = null;
            } catch (InvalidSysUserException iue) {
                ExceptionHandlerServer.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
                // Counted without a plant, so only the failure time is stored and no lockout
                // occurs.
                invalidLogin(trans, null, userName);
                throw iue;
            }
            try {
                // The workstation is optional here; if it cannot be found the session simply has
                // no business unit.
                ws = (Workstation) pdWorkstation.getWorkstation(trans, stationNo, false, true);
                this.pdPlant.loadInfo(trans, ws.getBusinessUnit().getPlant());
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
            }

            long sessionID = generateSessionID();

            // The two-argument Session has no workstation, address or port, so login's reconnect
            // and multiple-login matching do not apply to it.
            session = new Session(sessionID, sysUserProfile);
            if (ws != null) {
                session.setBusinessUnit(ws.getBusinessUnit());
            }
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
                this.logout(session.getObjectID());
                this.allSessions.remove(session);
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
        // The eight-argument login turns the computer-name search off.
        return this.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, false);
    }

    @Override
    public synchronized void logout(long sessionID) {
        final Iterator<?> it = this.allSessions.iterator();

        // The live list is iterated inside a synchronized method; the break right after remove
        // keeps the iterator from being advanced over the changed list.
        while (it.hasNext()) {
            Session sessionNext = (Session) it.next();
            if (sessionNext.getObjectID() == sessionID) {
                this.allSessions.remove(sessionNext);
                this.logout(sessionNext);
                break;
            }
        }
    }

    private void updateSystemUserOnLogOut(long sysUserID) {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // The user's logged-out state is written in its own committed transaction; errors are
            // only logged.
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
        // Logs out and writes the event to the log.
        logout(session, true);
    }

    private void logout(Session session, boolean writeInLog) {
        try {
            // The logged-out session is bound as current while its cleanup runs, so the code
            // called below sees it; endNestedSession restores the previous one.
            AppServer.startNestedSession(session);
            
            updateSystemUserOnLogOut(session.getSysUserProfile().getID());

            // The server session, number 10001, is never reported to the server manager.
            if (session.getObjectID() != 10001)
            {
                this.serverManager.removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog);
            }

            //log the logout event
            if (writeInLog && serverLogLevel == 1)
                                          {
                                           ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                                          }

            // The logout flag is set before the license count is stored.
            session.setLogout(true);

            if (ServerMgr.isLicenseCummulative()) {
                // Counts are taken from allSessions as it stands now; some callers have already
                // removed the session and some have not.
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            }

            // Unblocks the workstation's work orders and drops the session's packing note line
            // before its used objects are released.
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
            // A copy is iterated so the list can be modified inside the loop.
            final Iterator<?> it = new ArrayList<Session>(this.allMobileUserSessions).iterator();
            while (it.hasNext()) {
                Session s = (Session) it.next();
                MobileUserSession mbSession = (MobileUserSession) s;
                if (mbSession.getObjectID() == sessionID) {
                    // The entry is removed before the database and server manager updates.
                    this.allMobileUserSessions.remove(mbSession);
                    updateSystemUserOnLogOut(mbSession.getSysUserProfile().getID());
                    this.serverManager.removeUser(mbSession.getObjectID(), mbSession.getSessionUUID(), true);
                    // Unlike logout(Session), this line is written whatever serverLogLevel is.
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
        // Only sessions with a workstation can hold work orders at a workstation; sessions without
        // one skip straight to the packing note release.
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
        // Runs for every session, with or without a workstation.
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
                // An unknown station number is handled and the method returns without changing any
                // session.
                ws = (Workstation) this.pdWorkstation.getWorkstation(trans, stationNumber);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }
            if (ws == null) {
                return;
            }
            ws.getDescription();
            Session session = null;

            // A copy is iterated so concurrent logins and logouts do not disturb the search.
            final Iterator<?> it = new ArrayList<Session>(this.allSessions).iterator();
            while (it.hasNext()) {
                Session next = (Session) it.next();
                if (next.getObjectID() == sessionID) {
                    session = next;
                    session.setWorkstation(ws);
                    break;
                }
            }
            // The date of last use is written only when the session was found.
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
        Iterator<?> it = new ArrayList<Session>(this.allSessions).iterator();
        while (it.hasNext()) {
            session = (Session) it.next();
            // The server session is skipped; every other session is announced again.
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

        // A timeout of 0 disables the cleanup entirely.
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

                // The server session never times out.
                if (session.getObjectID() != AppServer.serverSession.getObjectID()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(session.getLastUseTimeMillis());
                    cal.add(Calendar.MINUTE, this.appConnTimeoutMin);

                    inactiveTimeMillis = System.currentTimeMillis() - session.getLastUseTimeMillis();
                    // With a 30-minute timeout the limit is 1,800,000 ms; a session unused for 31
                    // minutes is logged out.
                    appConnTimeoutMinMilles = this.appConnTimeoutMin * 60 * 1000;

                    if (inactiveTimeMillis > appConnTimeoutMinMilles) {
                        userName = session.getSysUserProfile().getName();

                        // logout does not touch the list, so the iterator removes the entry
                        // afterwards.
                        this.logout(session);
                        //remove it also
                        it.remove();
                        ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID() + " user name " + userName);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception ends the sweep; the remaining sessions are checked on the next run.
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }
    }

    @Override
    public long getActiveConnectionsCount() {
        doCheck();

        try {
            // refresh runs under the server session, bound on top of whatever the caller has
            // bound.
            AppServer.startNestedSession(AppServer.serverSession);

            this.serverManager.refresh();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            AppServer.endNestedSession();
        }
        // With the server session and 4 users listed, the result is 4.
        final long activeConnections = this.allSessions.size() - 1;// exclude serverSession  
        return activeConnections;

    }
   
    @Override
    public long getConnectionsSingleCount() {
        long nSingleConnections = 0;

        // The list's own lock keeps the indexed walk consistent while other threads log in or out.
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
            // Total minus the server session minus single-task sessions, floored at 0: 6 entries
            // with 2 single-task sessions give 3. The inner call takes the same list lock again,
            // which is allowed.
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
        synchronized (this.flagSynchronizedSysUsersInfo) {
            // The live table is returned, so later updateSysUsersInfo changes are visible to the
            // caller.
            return this.sysUsersInfo;
        }
    }

    @Override
    public String getSysUserName(long sysUserID) {
        // Null before the first build; Hashtable.get itself is synchronized, so no further lock is
        // taken.
        if (this.sysUsersInfo == null) {
            return null;
        }
        return this.sysUsersInfo.get(sysUserID);
    }

    public SysUserProfile getServerSysUserInfo() {
        return this.getServerSession().getSysUserProfile();
    }

    @Override
    public Session getServerSession() {
        return AppServer.serverSession;
    }

    /**
     * Returns the smallest positive ID not held by any entry in allSessions or allMobileUserSessions.
     * For example, with IDs 1, 2 and 4 in use it returns 3. Each candidate rescans both lists.
     */
    private long generateSessionID() {
        // Callers are the synchronized login methods, so two logins cannot claim the same free
        // number at once.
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
            it = new ArrayList<Session>(this.allMobileUserSessions).iterator();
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
            // The next identifier is the last one used plus one; on failure "0" is returned.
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
        // Both versions come from database queries; on failure they are empty Version objects.
        this.dbVersion = fillDatabaseVersion();
        this.oracleVersion = fillOracleVersion();
    }

    /**
     * Retrieves all the versions of the server components
     *
     */
    public void retrieveVersions() throws ServerArchipelException {

        // Without a manual version argument each component's version is read; entry 0 is the base
        // version and entry 1, when present, the patch.
        if (Version.getVersionManualArgument() == null) {
            ArrayList<Version> verImpl = Version.fillServerImplVersion(ExceptionHandlerServer.getErrorLog());
            // The two dummy objects are created before the API and common versions are read.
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
            // With a manual argument only the implementation version is set; the API and common
            // versions are not read.
            this.setServerVersion(Version.getVersionManualArgument());
        }
        this.resourcesVersion = Version.fillResourcesVersion(
                ExceptionHandlerServer.getErrorLog(), Version.getVersionManualArgument());
        // Component 13 is stored as the SNMP version and 16 as the tools version; the fax and mail
        // lists, 14 and 15, load lazily in their own checks.
        this.snmpVersion = Version.fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
        this.toolsVersion = Version.fillVersion(ExceptionHandlerServer.getErrorLog(), 16);
    }

  

  public void checkVersion (boolean noRevision)throws InvalidVersionException, JarNotFoundException
   {
    try
    {
     // The result of loading this class is not used, and a failure is ignored; the version is read
     // from the package below.
     Class.forName ("com.borland.jbcl.layout.VerticalFlowLayout");
    }
    
    catch (Exception e)
    {
    }

    String jarJbclVersion = getJbclVersion ();

    // The jbcl package must report exactly the required version; a missing jar throws
    // JarNotFoundException from getJbclVersion.
    if (jarJbclVersion == null || jarJbclVersion.equals (ABSVersions.getJbclVersion ()) == false)
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Jbcl_version_") + "\n" + res.getString ("msgExisting_") + " " + 
      (jarJbclVersion != null ? jarJbclVersion : res.getString ("msgJbcl_version_not")) + "\n" +
       res.getString ("msgRequired_") + " " + ABSVersions.getJbclVersion ());
    }

    // The checks run in a fixed order and the first failure throws: database, resources, API,
    // common, patches, SNMP agent, tools.
    if (serverImplVersion.equals (dbVersion) == false)
    {
     throw new InvalidVersionException (res.getString ("msgDatabase_version") + " " + dbVersion.toString () + "\n " + res.getString ("msgServer_version") + 
      " " + serverImplVersion.toString ());
    }

    // Resources must equal the server version and, unless noRevision is set, have the same
    // revision number.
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

    // A present API patch must match the base API version, and the other two patches must exist
    // and agree with it.
    if (patchServerApiVersion != null)
    {
     if (patchServerApiVersion.equals (serverApiVersion) == false ||
       (noRevision == false &&  serverApiVersion.getRevision () >= serverApiVersion.getRevisionOfPatch ()))
     {
      throw new InvalidVersionException (res.getString ("msgInvalid_Patch_version_") + "\n" +
       res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + "\n" +
       res.getString ("msgCheckVersion_2") + " " + patchServerApiVersion.toString ());
     }
     
     // checkBetweenPatchVersions throws when the other patch is null, so either all three patches
     // are installed or none.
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

    // The server version list holds the base version and, when present, the patch, and is compared
    // against each optional component.
    ArrayList<Version> verArray = new ArrayList<Version> (2);

    verArray.add (serverImplVersion);

    if (patchServerImplVersion != null)
    {
     verArray.add (patchServerImplVersion);
    }

    boolean displayPatchInfo = false;

    // The SNMP agent is checked only when its version was found; the tools check below always
    // runs.
    if (snmpVersion != null)
    {
     if (!Version.compareBaseAndPatchVersions (snmpVersion, noRevision))
     {
      throw new InvalidVersionException (res.getString ("msgInvalid_ABSSnmpAgent_version_") + "\n" + 
       res.getString ("msgCheckVersion_4") + " " + snmpVersion.get (0).toString () + "\n" +
       res.getString ("msgCheckVersion_13") + " " + snmpVersion.get (1).toString ());
     }

     if (!Version.compareVersions (verArray, snmpVersion, noRevision))
     {
      // Patch details are printed only when both sides have a base and a patch entry.
      displayPatchInfo = (verArray.size () == 2 && snmpVersion.size () == 2);

      throw new InvalidVersionException (res.getString ("msgInvalid_ABSSnmpAgent_version_") + "\n" +
       res.getString ("msgCheckVersion_4") + " " + snmpVersion.get (0).toString () + 
       (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_13") + " " + snmpVersion.get (1).toString () : "") + "\n" +
       res.getString ("msgCheckVersion_1") + " " + serverImplVersion.toString () + 
       (displayPatchInfo ? "\n" + res.getString ("msgCheckVersion_2") + " " + patchServerImplVersion.toString () : ""));
     }
    }

    // Tools must agree with themselves, base against patch, and then with the server versions.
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

  
  private void checkBetweenPatchVersions (boolean noRevision, Version version1, Version version2)throws InvalidVersionException
   {
    // A null second patch means the set is incomplete.
    if (version2 == null)
    {
     throw new InvalidVersionException (res.getString ("msgAllPatchesNeedsToBeAdded"));
    }
    
    // Patches must be equal and, unless noRevision is set, have the same revision number.
    if (version1.equals (version2) == false ||
        (noRevision == false && version2.getRevision () != version1.getRevision ()))
    {
     throw new InvalidVersionException (res.getString ("msgInvalid_Patch_version_") + "\n" + res.getString ("msgCheckVersion_1") + " " + version1.toString () + "\n" +
      res.getString ("msgCheckVersion_2") + " " + version2.toString ());
    }
   }

  public void checkFaxApiVersion (boolean noRevision)throws InvalidVersionException, JarNotFoundException, ServerArchipelException
   {
    // Loaded on first use and kept for later checks.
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

    // First the fax API's base and patch must agree, then the fax API must match the server
    // versions.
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
    // Shares the lazy load with checkFaxApiVersion and returns the base entry's text.
    if (faxApiVersion == null)
    {
     faxApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 14);
    }

    return faxApiVersion.get (0).toString ();
   }


  public void checkMailApiVersion (boolean noRevision)throws InvalidVersionException, JarNotFoundException, ServerArchipelException
   {
    if (mailApiVersion == null)
    {
     // Loaded on first use, like the fax API version.
     mailApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 15);
    }

    ArrayList<Version> verArray = new ArrayList<Version> (2);

    verArray.add (serverImplVersion);

    if (patchServerImplVersion != null)
    {
     verArray.add (patchServerImplVersion);
    }

    boolean displayPatchInfo = false;

    // Same two-step check as the fax API: base against patch, then against the server versions.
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
     // Shares the lazy load with checkMailApiVersion.
     mailApiVersion = Version.fillVersion (ExceptionHandlerServer.getErrorLog (), 15);
    }

    return mailApiVersion.get (0).toString ();
   }

  
  public String getDatabaseVersion ()
   {
    return dbVersion.toString ();
   }

  
  public String getServerVersion (boolean checkPatch, boolean addRevision)
   {
    return getServerVersion (checkPatch, addRevision, false);
   }
  
  public String getServerVersion (boolean checkPatch, boolean addRevision, boolean shortRevision)
   {
    // The patch version is preferred when one exists and the caller asks for it.
    if (patchServerImplVersion != null && checkPatch)
    {
     return patchServerImplVersion.toString (true, addRevision, shortRevision);
    }

    return serverImplVersion.toString (true, addRevision, shortRevision);
   }

  
  public String getServerVersion ()
   {
    // Prefers the patch version and includes the revision.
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
     // The version is taken from the column names of ABSSOLUTEDBVERSION, not from its rows; the
     // third column name is used only when the table has exactly three columns.
     rset = stmt.executeQuery ("select * from ABSSOLUTEDBVERSION");

     rsmd = rset.getMetaData ();

     dbVersion.setDBVersion (rsmd.getColumnName (1), rsmd.getColumnName (2), rsmd.getColumnCount () == 3 ? rsmd.getColumnName (3) : null);
    }
    
    catch (Exception ex)
    {
     // A failed read is handled and an empty Version is returned.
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
    
     // Only the statement and result set are closed here; the connection belongs to the
     // transaction, which is released.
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
     // The first product row whose lower-cased name starts with "oracle database " supplies the
     // version; with no such row the version stays empty.
     rset = stmt.executeQuery ("select pc.version from product_component_version pc where lower(pc.product) like 'oracle database %'");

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
     // The version comes from the package metadata; any failure is reported as a missing Jbcl.jar.
     return ABSUtil.getVersionPackage ("com.borland.jbcl.layout", false);
    }
    
    catch (Exception ex)
    {
     throw new JarNotFoundException ("Jbcl.jar");
    }
   }

  
  /**
   * Synchronized on this, so two callers in this server cannot get the same next value.
   */
  public synchronized long getSSNextVal (Transaction trans, Plant plant, String settingName, Locale locale)throws ServerArchipelException
   {
    try
    {
     SystemSetting ss = new SystemSetting ();
     ss.setPlant (plant);
     ss.setName (settingName);
     pdSystemSetting.loadInfo (trans, ss);

     // The stored value is a numeric string: "41" with a maximum of 99 stores and returns 42,
     // while a stored 99 gives 100 and fails.
     long val = Long.valueOf (ss.getValue ());
     val ++;
     
     if (val > ss.getMaxValue ())
     {
      ABSResourceBundle res = ABSResourceBundle.getBundle ("ServerMessages_Res", locale);
      // This exception is raised inside the try, so the generic catch below handles it like any
      // other error.
      throw new ServerArchipelException (settingName + ": " + res.getString ("msgMaxValueReached"), settingName + ": " + res.getString ("msgMaxValueReached"));
     }
     
     ss.setValue (val + "");
     pdSystemSetting.store (trans, ss);
     
     // Commits the caller's transaction along with the new value.
     trans.commit ();
    
     return val;
    }
    
    catch (NoDataFoundException ndfe)
    {
     ABSResourceBundle res = ABSResourceBundle.getBundle ("ServerMessages_Res", locale);
     // A missing setting is rethrown with a localized message naming it.
     throw new NoDataFoundException (settingName + " " + res.getString ("msgNotFound"), settingName +  " " + res.getString ("msgNotFound"));
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, "SSNextVAL " + settingName, null, locale);
    }
    
    // Reached when the handler returns instead of throwing.
    return -1;
   }

  
  public boolean isSettingUsedAsDefault (long plantID, String settingName)throws ServerArchipelException
   {
    doCheck ();

    // A Plant built from the ID alone must match the cached key for the lookup to succeed.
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
  

  
  public boolean getBooleanSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    // A missing setting reads as false.
    if (obj == null)
    {
     return false;
    }

    boolean b = false;
     
    try
    {
     // A value of another type is handled and false is returned.
     b = (Boolean) obj;
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not boolean", null, Locale.getDefault ());
    }
    
    return b;
   }

  
  public char getCharSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     // Missing settings and values of another type both give a space.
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

  
  public int getIntSettingValue (Plant plant, String settingName)throws ServerArchipelException
   {
    Object obj = getSettingValue (plant, settingName);
    
    if (obj == null)
    {
     // Missing settings give -1, so callers that test for 1 or 2 treat them as neither.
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
     // String.valueOf accepts any non-null value, so every type is converted to text.
     s = String.valueOf (obj);
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not string", null, Locale.getDefault ());
    }
    
    return s;
   }

  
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
     // Missing settings give null; a value that is not a Float is handled and null returned.
     f = (Float)obj;
    }
    
    catch (Exception ex)
    {
     ExceptionHandlerServer.handle (ex, settingName + " is not float", null, Locale.getDefault ());
    }
    
    return f;
   }

	/**
	 * Tells if settlement is activated for the plant (through SYSTEMSETTINGS)
	 * @param s The user session
	 * @return true if the system setting SETTLEMENTACTIVE is Y for the user's plant
	 */
	public boolean isSettlementActive(Session s) throws ServerArchipelException {
		// Conversion sessions always answer false without reading the setting.
		if (s.isConversion())
			return false;
		try {
			// Failures are logged only and give false.
			return getBooleanSettingValue(s.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
		} catch (Exception ex) {
			// XXX default if system setting is not found is false!
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! ");
			return false;
		}
	}

	/**
	 * Tells if tax definition is US (through SYSTEMSETTINGS)
	 * @param s The user session
	 * @return true if the system setting TAXDEFINITION is US for the user's plant
	 */
	public boolean isTaxDefinitionUS(Session s) {
		if (s.isConversion())
			return false;
		// Without a business unit or plant the answer is false.
		if (s.getCurrentBusinessUnit() != null && s.getCurrentBusinessUnit().getPlant() != null) {
			try {
				// Only the exact text "US" counts.
				return "US".equals(getStringSettingValue(s.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"));
			} catch (Exception ex) {
				// XXX default if system setting is not found is false!
				ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 *  Get the plant department id. If there is more than one plant department, we choose the one with flag "Use as Default".
	 *
	 * @param trans     transaction ID of SQL transaction
	 * @param plant	    the plant
	 * @param language  locale of the user
	 * @return		   long - id of the plant department
	 * @throws ServerArchipelException
	 */
	public long getDefaultPlantDepartmentID(Transaction trans, Plant plant, Locale language) throws ServerArchipelException {
		long plantDepID = 0;
		try {
			// get the id of the plant department that is marked as default for the current plant
			plantDepID = HelperService
					.getIDByCode(trans, "PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", Long.valueOf(plant.getID()),
							"DEFAULTPLANTDEPARTMENT", "Y");
		} catch (ExhaustedResultSetException erse) {
			// No default department raises a localized ServerArchipelException.
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", language);
			throw new ServerArchipelException(res.getString("msgDefault_Plant"), erse.getMessage());
		}

		return plantDepID;
	}

	/**
	 * Gets the default ID for a given table
	 *
	 * @param trans  Id of SQL transaction
	 * @param table  Table to return default value
	 * @return long - id of the default object of the table
	 * @throws ServerArchipelException
	 */
	public long getDefaultForTable(Transaction trans, String table, Locale language) throws ServerArchipelException {
		long objectID = 0;
		try {
			// get the id of the object that is marked as default for its table
			objectID = HelperService.getIDByCode(trans, table, "DEFAULT" + table, table + "_ID", "Y");
		} catch (ExhaustedResultSetException sae) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", language);
			throw new ServerArchipelException(res.getString("msgDefault_for") + " " + table + " " + res.getString("msgnot_found_1"),
					sae.getMessage());
		}
		return objectID;
	}

	/**
	 * Gets the default ID for a given table (open a transaction)
	 *
	 * @param table  Table to return default value
	 * @return long - id of the default object of the table
	 * @throws ServerArchipelException
	 */
	public long getDefaultForTable(String table, Locale language) throws ServerArchipelException {
		// Same lookup as the transaction overload, with a transaction opened and released here.
		doCheck();
		long objectID = 0;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// get the id of the object that is marked as default for its table
			objectID = HelperService.getIDByCode(trans, table, "DEFAULT" + table, table + "_ID", "Y");
		} catch (ExhaustedResultSetException sae) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", language);
			throw new ServerArchipelException(res.getString("msgDefault_for") + " " + table + " " + res.getString("msgnot_found_1"),
					sae.getMessage());
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		return objectID;
	}

	// ---------------------------------------------------------------------------------------
	//                                       SYSTEM SETTINGS
	// ---------------------------------------------------------------------------------------

	/**
	 * Tells if a system setting is marked as default ("Use as Default" flag is 'Y')
	 * Returns false in case of error!!!
	 */
	public boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException {
		synchronized (flagSynchronizedSystemSettingsHT) {
			try {
				SystemSettingMin ssMin = getSystemSetting(plant, settingName);
				// A missing setting leaves ssMin null; the exception this raises is handled and
				// false is returned.
				return ssMin.isUsedAsDefault();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system") + " " + settingName + " "
						+ res.getString("msgfor_plant") + plant.getCode(), null, Locale.getDefault());
				return false;
			}
		}
	}

	private Language getLanguageFromHiddenTable(Transaction trans) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String lanCode = databaseSettingsServerLanCode;
			conn = trans.getConnection();
			// Languages are scanned in ID order and the first code starting with the server
			// language code wins, so "EN" matches "EN_US".
			stmt = conn.prepareStatement(" select l.language_id, l.code from  " + " languages l"
					+ " order by l.language_id");
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (rs.getString(2).startsWith(lanCode)) {
					Language lan = new Language(rs.getLong(1));
					lan.setCode(rs.getString(2));
					return lan;
				}
			}
			// Thrown inside the try so that the fallback below also covers the no-match case.
			throw (new ServerArchipelException("No languages defined!", ""));
		} catch (Exception e) {
			// fall back to the language with the lowest id
			try {
				if (rs != null)
					rs.close();
				stmt.close();
				stmt = conn.prepareStatement(" select language_id, code from languages where language_id = "
						+ "(select min(language_id) from languages)");
				rs = stmt.executeQuery();
				if (rs.next()) {
					Language lan = new Language(rs.getLong(1));
					lan.setCode(rs.getString(2));
					return lan;
				}
				throw (new ExhaustedResultSetException("No data found !"));
			} catch (Exception ex) {
				// Only when the fallback query also fails is "No languages defined!" thrown.
				throw (new ServerArchipelException("No languages defined!", ""));
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Get server language code
	 */
	public String getServerLanguageCode() {
		// Requires the server session to have a language; createServerSession sets it from
		// getLanguageFromHiddenTable.
		return serverSession.getCurrentLanguage().getCode();
	}

	/**
	 * Get server language
	 */
	public Language getServerLanguage() {
		return serverSession.getCurrentLanguage();
	}

	/**
	 * Get reference (current) Year for this server
	 */
	public int getReferenceYear() {
		doCheck();
		// A positive override wins; otherwise the DATABASESETTINGS value is used.
		if (referenceYear > 0)
			return referenceYear;
		return databaseSettingsReferenceYear;
	}

	/**
	 * Get reference (current) Week for this server
	 */
	public int getReferenceWeek() {
		doCheck();
		if (referenceWeek > 0)
			return referenceWeek;
		return databaseSettingsReferenceWeek;
	}

	public long getSequenceNextVal(String seqName) throws RemoteException, Exception {
		doCheck();
		// Throws when the server is stopped; the delegate supplies the sequence value.
		return pdSYSUser.getSequenceNextVal(seqName);
	}

	// -----------------------------------------------------------------------------------
	//									 LICENSE MANAGEMENT
	// -----------------------------------------------------------------------------------

	public void storeLicenses(long stl, long ftl, Transaction trans) throws Exception {
		try {
			pdPeakUsers.storeLicenses(trans, stl, ftl);
			// Commits the caller's transaction; the overload without one commits again before
			// releasing its own.
			trans.commit();
		} catch (Exception ex) {
			throw ex;
		}
	}

	public void storeLicenses(long stl, long ftl) throws Exception {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			storeLicenses(stl, ftl, trans);
			trans.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
	}

	//	-----------------------------------------------------------------------------------
	//									 USERS
	//	-----------------------------------------------------------------------------------

	public void addPeakUsersTotalsRow() throws Exception {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			pdPeakUsers.addPeakUsersTotalsRow(trans);
			trans.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
	}

	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// Records single-task and full-task user counts; errors are handled, not thrown.
			pdPeakUsers.storeUsers(trans, singleUsers, fullUsers);
			trans.commit();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	//                                 APPLICATION SERVERS
	// ---------------------------------------------------------------------------------------

	/**
	 * 	Register (insert or update depending on the each case) the current
	 *  application server as an used resource for the database for the purpose of monitoring
	 *
	 */
	public void registerApplicationServer(String hardwareKey) throws ServerArchipelException {
		Transaction trans = null;
		ApplicationServer as = new ApplicationServer(0L);
		// The row is keyed by the upper-cased host name and port, the same key
		// refreshAppicationServerInfo uses.
		as.setServerName(hostName.toUpperCase());
		as.setServerPort(serverport);
		as.setServerKey(hardwareKey);
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// The lookup fills the ID when a row for this name and port exists.
			pdApplicationServer.getRegisteredServer(trans, as);
			// The key is set again after the lookup so the stored row carries the current hardware
			// key.
			as.setServerKey(hardwareKey);
			// An existing row is updated, otherwise a new one is inserted.
			if (as.getID() > 0) {
				pdApplicationServer.store(trans, as);
			} else {
				pdApplicationServer.create(trans, as);
			}
			trans.commit();
			// Set only after a successful commit; on failure the previous registration stays in
			// place.
			registeredDBObject = as;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"), null, Locale.getDefault());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public void registerApplicationServerNew(String hardwareKey) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// This variant gets the row back from the lookup, or null when none exists, and starts
			// from a new object in that case.
			ApplicationServer as = pdApplicationServer.getRegisteredServer(trans, this.hostName.toUpperCase(), this.serverport);
			if (as == null) {
				as = new ApplicationServer();
			}
			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverport);
			as.setServerKey(hardwareKey);
			if (as.getID() > 0) {
				pdApplicationServer.store(trans, as);
			} else {
				pdApplicationServer.create(trans, as);
			}
			trans.commit();
			registeredDBObject = as;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"), null, Locale.getDefault());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Returns the current application server cluster id
	 * We use ApplicationServer and AppServerClusterContent interfaces
	 * to handle both the "old" scheduling mehcanism and the new one
	 * (with application servers clusters)
	 * @return long - the current application server cluster id
	 */
	public long getAppServerClusterId() {
		// The casts to Object allow the instanceof test against AppServerClusterContent; a server
		// outside a cluster gives -1.
		if (registeredDBObject != null && (Object) registeredDBObject instanceof AppServerClusterContent) {
			AppServerClusterContent appServerClusterContent = (AppServerClusterContent) (Object) registeredDBObject;
			if (appServerClusterContent.getAppServerCluster() != null) {
				return appServerClusterContent.getAppServerCluster().getID();
			}
		}
		return -1;
	}

	/**
	 * Tells if a process is running with status "in progress" for any server
	 *
	 * @throws ServerArchipelException
	 */
	public boolean isAnyProcessInProgress() throws ServerArchipelException {
		Transaction trans = null;
		boolean result = false;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// Errors are handled and false is returned.
			result = pdPlantProcess.isAnyProcessInProgress(trans);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		return result;
	}

	/**
	 * Sets to  "failed" any process with status "in progress" for this server (should be just one)
	 *
	 * @throws ServerArchipelException
	 */
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// Marks as failed every process left "in progress"; on error the change is rolled
			// back.
			pdPlantProcess.setToFailedProcessesInProgress(trans);
			trans.commit();
		} catch (Exception ex) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
	}

	/**
	 * Loads all processes associated to this server and return them
	 */
	public ArrayList<PlantProcess> getAllServerProcesses() throws ServerArchipelException {
		Transaction trans = null;
		try {
			// Opens a server-session transaction and releases it after delegating.
			trans = TransactionManager.getInstance().getTransaction(serverSession);
			return getAllServerProcesses(trans);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
	}

	/**
	 * Loads all processes associated to this server and return them
	 * To make a call to this method, the calling service needs to get a transaction first.
	 */
	public ArrayList<PlantProcess> getAllServerProcesses(Transaction trans) throws ServerArchipelException {
		ArrayList<PlantProcess> al = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// old scheduling mechanism
			if (!isNewSchedulingMechanism()) {
				sc.addCondition("appServerName", 1, getHostName(), 9);
				sc.addCondition("appServerPort", 1, Long.valueOf(getPortNumber()), 9);
			} else {
				// new scheduling mechanism
				sc.addCondition("APPSERVERCLUSTER_ID", 1, Long.valueOf(getAppServerClusterId()), 9);
			}
			// Only active processes are returned.
			sc.addCondition("active", 1, Boolean.valueOf(true), 9);
			al = pdPlantProcess.getCollection(trans, sc);
			// Remove fax processes if there's no FAXMODULE
			for (Iterator<PlantProcess> it = al.iterator(); it.hasNext();) {
				PlantProcess pp = it.next();
				// Processes 26, 27 and 28 of a plant are dropped when the plant lacks FAXMODULE or
				// the module check fails.
				if (pp.getPlant() != null
						&& (pp.getProcess().getID() == 28 || pp.getProcess().getID() == 26 || pp.getProcess().getID() == 27)) {
					boolean hasFaxLicense = false;
					try {
						hasFaxLicense = hasModule(pp.getPlant().getCode(), "FAXMODULE");
					} catch (Exception ex) {
						hasFaxLicense = false;
					}
					if (!hasFaxLicense) {
						it.remove();
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("msgFail_to_load"), null, Locale.getDefault());
			// On error null is returned; startScheduledProcesses then schedules nothing and
			// updateServerScheduledProcessesList stops all tasks.
			al = null;
		}
		return al;
	}

	// ---------------------------------------------------------------------------------------
	//										Process Scheduling
	// ---------------------------------------------------------------------------------------

	/**
	 * See if there is any processes running or executed on this server 
	 * that may needs another thread start or restart.
	 * Schedule them if needed.
	 */
	public void refreshServerProcess(PlantProcess plantprocess, char op) throws ServerArchipelException {

		// Redirect to MasterAppServer - new scheduling mechanism and this is not a MasterAppServer
		if (isNewSchedulingMechanism() && loadBalancer != null && (!(loadBalancer instanceof IMasterAppServer))) {
			// A slave does not schedule; it asks the master to refresh and returns.
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}
		// Old scheduling mechanism or this is a MasterAppServer
		synchronized (flagSynchronizedScheduledProcesses) {
			// Created on demand after stopScheduledProcesses has set the list to null.
			if (scheduledProcesses == null) {
				scheduledProcesses = new ArrayList<TaskScheduledProcess>(1);
			}
			// 'U' and 'D' first cancel the task with the same plant process ID and purge it from
			// the timer.
			if ((op == 'U' || op == 'D') && scheduledProcesses != null && scheduledProcesses.size() > 0) {
				TaskScheduledProcess process;
				PlantProcess pp;
				for (Iterator<TaskScheduledProcess> it = scheduledProcesses.iterator(); it.hasNext();) {
					process = it.next();
					pp = process.getPlantProcess();
					if (pp.getID() == plantprocess.getID()) {
						process.cancel();
						it.remove();
						timerServer.purge();
						break;
					}
				}
			}
			// 'I' and 'U' schedule the process only if it is active and belongs to this server or
			// cluster; an update that deactivates a process just cancels it.
			if (op == 'I' || op == 'U') {
				// see if the process is meant to run for this server
				if (!isNewSchedulingMechanism()) {
					// old scheduling mechanism				
					if (plantprocess.isActive() && 
							plantprocess.getApplicationServer().getServerName().equals(getHostName())
							&& plantprocess.getApplicationServer().getServerPort() == getPortNumber()) {
						createAndScheduleProcess(plantprocess);
					}
				} else {
					// new scheduling mechanism
					if (plantprocess.isActive() && 
							(plantprocess.getAppServerCluster().getID() == getAppServerClusterId())) {
						createAndScheduleProcess(plantprocess);
					}
				}
			}
		}
	}

	/**
	 * Create a new task scheduled process for the this plant pocess end schedule it
	 * @param plantprocess PlantProcess
	 * @throws ServerArchipelException
	 */
	private void createAndScheduleProcess(PlantProcess plantprocess) throws ServerArchipelException {
		// The task keeps the balancer current at creation; a later balancer change does not reach
		// already scheduled tasks.
		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, loadBalancer, null, null);
		if (scheduledProcesses == null) {
			throw new RuntimeException("Internal error. createTimerScheduledProcess(scheduledProcesses==null,...).");
		}
		Timestamp firstRun = null;
		// A future scheduled time is used as is.
		if (plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			ExceptionHandlerServer.addToLogOnly(new StringBuilder().append("\t\tProcess ")
					.append(plantprocess.getProcess().getDescription()).append(" ").append(plantprocess.toString()).append(" ")
					.append(" ").append("is scheduled on").append(" ").append(firstRun).append(".").toString(), 5);
		} else {
			Transaction trans = null;
			try {
				trans = TransactionManager.getInstance().getTransaction(serverSession);
				Timestamp ts = plantprocess.getScheduledDateTime();
				// A time in the past is moved to the next due time, which is stored in the
				// database and logged.
				firstRun = plantprocess.computeScheduledDateTime();
				pdPlantProcess.storeInfo(trans, plantprocess);
				trans.commit();
				ExceptionHandlerServer.addToLogOnly(new StringBuilder().append("\t\tProcess ")
						.append(plantprocess.getProcess().getDescription()).append(" ").append(plantprocess.toString())
						.append(" ").append(" ").append("was not run on").append(" ").append(ts).append(". ")
						.append("It will be rescheduled on").append(" ").append(firstRun).append(".").toString(),
						5);
			} catch (Exception ex) {
				if (trans != null)
					trans.rollback();
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			} finally {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		// Fixed-rate scheduling runs missed executions back to back after a delay, to keep the
		// long-run rate.
		timerServer.scheduleAtFixedRate(process, new Date(firstRun.getTime()),
				plantprocess.getMillisecondsScheduledProcessFrequency());
		if (scheduledProcesses != null) {
			// An older task for the same plant process is cancelled; the new task is not yet in
			// the list, so it is not matched.
			for (Iterator<TaskScheduledProcess> iit = scheduledProcesses.iterator(); iit.hasNext();) {
				TaskScheduledProcess currentTaskScheduledProcess = iit.next();
				if (currentTaskScheduledProcess.getPlantProcess().getID() == process.getPlantProcess().getID()) {
					currentTaskScheduledProcess.cancel();
					iit.remove();
					timerServer.purge();
					break;
				}
			}
		}
		// The list ends with exactly one task per plant process ID.
		scheduledProcesses.add(process);
	}

    public void storeAllFromLicFile(LicInfo licInfo) throws Exception {
        // Nothing is done without license info or a database code.
        if (licInfo == null || licInfo.getDatabaseCode() == null) {
            return;
        }
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // In debug mode the language and plant writes and the deactivations are skipped;
            // dialogs are still written.
            boolean release = !ExceptionHandlerBase.isDebugWorkingMode();
            boolean newPlantExist = false;
            String fileSystemSettings = null;
            ArrayList addedObjectList = new ArrayList();
            SysUserProfile firstUserProfile = null;
            long firstUserID = 0;
            try {
                // Work done for the license is stamped with the lowest system user ID other than
                // ABSADM.
                firstUserProfile = getFirstSysUserID(trans);
                firstUserID = firstUserProfile.getID();
                Language langLic = new Language(0L);
                langLic.fillDefaultValues();
                // Language codes become locale codes: "EN" becomes "EN_US", "DE" becomes "DE_DE",
                // and a missing code becomes empty.
                if (licInfo.getLanguageCode() == null) {
                    langLic.setCode("");
                } else if (licInfo.getLanguageCode().equals("EN")) {
                    langLic.setCode(licInfo.getLanguageCode() + "_US");
                } else {
                    langLic.setCode(licInfo.getLanguageCode() + "_" + licInfo.getLanguageCode());
                }//end-else
                if (release) {
                    langLic.setDescription(licInfo.getLanguageCode());
                    langLic.setTranslateDescription(true);
                    try {
                        TransactionManager.getInstance().releaseTransaction(trans);
                        // The transaction is swapped for one bound to the first user ID, and later
                        // writes use it.
                        trans = TransactionManager.getInstance().getServerTransactionForSysUserID(firstUserID);
                        Language lang = getLanguage(trans, langLic.getCode());
                        if (lang != null) {
                            langLic.setID(lang.getID());
                        } else {
                            langLic.setID(pdLanguage.createInfo(trans, langLic));
                            trans.commit();
                            addedObjectList.add(langLic);
                        }//end-else
                    } catch (Exception exc) {
                        // On failure the language with the lowest ID is used.
                        langLic = getLanguage(trans, null);
                    }//end_catch
                }//end-if(release)
                if (release) {
                    // Plants absent from the license are deactivated and committed before the
                    // plants are processed.
                    setInactivePlants(trans, licInfo);
                    trans.commit();
                }//end-if(release)
                if (release) {
                    // Dialogs absent from every licensed module are deactivated and committed.
                    setInactiveDialogs(trans, licInfo);
                    trans.commit();
                }//end-if(release)
                // Existing dialogs are loaded once and kept up to date in memory as new ones are
                // created.
                ArrayList allDlgs = getAllDialogs(trans, pdDlg);
                ArrayList allDlgsSaved = new ArrayList(allDlgs.size());
                // All plants are read once and used by the catch below to find the ID of a plant
                // that could not be written.
                ArrayList plants = pdPlant.getCollection(null);
                for (int i = 0; i < licInfo.getPlants().size(); i++) {
                    //save plants and set plant ID
                    PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
                    Plant blPlant = new Plant(0);
                    blPlant.fillDefaultValues();
                    blPlant.setCode(plantInfo.getCode());
                    blPlant.setName(plantInfo.getName());
                    try {
                        // In debug mode this jumps straight to the catch, which only looks up the
                        // existing ID.
                        if (!release) {
                            throw new Exception("exc disable insert/update Plant");
                        }
                        Plant plant = getPlant(trans, blPlant.getCode());
                        // getPlant returns ID 0 or less when no plant has the code, leading to the
                        // add-plant question.
                        if (plant.getID() > 0) {
                            blPlant.setID(plant.getID());
                            plantInfo.setID(blPlant.getID());
                        } else {
                            // A confirmation dialog appears on the server machine; only "Yes",
                            // value 0, adds the plant.
                            if (0 == JOptionPane.showConfirmDialog(null, res.getString("msgAddPlant1") + " " + blPlant.getCode() + " " + res.getString("msgAddPlant2") + ",\n" + res.getString("msgAddPlant3") + "?", res.getString("titleAddPlant4"), JOptionPane.YES_NO_OPTION)) {
                                if (!newPlantExist) {
                                    // The System_Settings script is searched for once, first in
                                    // the create-database folder and then in the SQL scripts
                                    // folder.
                                    File dirSqlScripts = getDirectoryName(false);
                                    File dirCreateDatabase = getDirectoryName(true);
                                    String filename = "System_Settings";
                                    try {
                                        fileSystemSettings = getFileName(dirCreateDatabase, filename);
                                        newPlantExist = true;
                                    } catch (Exception ex) {
                                        try {
                                            fileSystemSettings = getFileName(dirSqlScripts, filename);
                                            newPlantExist = true;
                                        } catch (Exception e) {
                                            JOptionPane.showMessageDialog(null, "System_Settings.sql script not found in emptydatabase folder.\nPlant can not be added in database.", "", JOptionPane.ERROR_MESSAGE);
                                        }//end_second_catch
                                    }//end_first_catch
                                }//end-if(exist)
                                // The plant is created only when the script was found, so the
                                // script can be run for it afterwards.
                                if (newPlantExist) {
                                    blPlant.setID(pdPlant.createPlantFromLicense(trans, blPlant, firstUserProfile));
                                    plantInfo.setID(blPlant.getID());
                                    trans.commit();
                                    addedObjectList.add(blPlant);
                                }//end-if(exist)
                            }//end-if(showConfirmDialog)
                        }//end-else
                    } catch (Exception ex) {
                        // The failed write is rolled back in release mode.
                        if (release) {
                            trans.rollback();
                        }//end-if(release)
                        //plant code should be unique!
                        for (int p = 0; p < plants.size(); p++) {
                            Plant plant = (Plant) plants.get(p);
                            if (plant.getCode().equals(blPlant.getCode())) {
                                plantInfo.setID(plant.getID());
                                break;
                            }//end-if
                        }//end-for(p)
                        // Without a resolved ID the plant is logged and its modules skipped.
                        if (plantInfo.getID() == 0) {
                            ExceptionHandlerServer.addToLogOnly("License module internal error or you run in DEBUG mode! Plant Code "
                                    + plantInfo.getCode() + " cannot be inserted. Retrieving existing ID failed.");
                            continue;
                        }//end-if
                        // An existing plant named in the license is reactivated and gets the
                        // licensed name.
                        if (release) {
                            Plant oldPlant = new Plant(plantInfo.getID());
                            pdPlant.loadInfo(trans, oldPlant);
                            oldPlant.setActive(true);
                            oldPlant.setName(plantInfo.getName());
                            pdPlant.storeInfo(trans, oldPlant);
                            trans.commit();
                        }//end-if(release)
                    }//end_catch
                    // Dialogs are matched by code: unknown codes are created, known ones updated
                    // once.
                    for (int j = 0; j < plantInfo.getModuleList().size(); j++) {
                        Module module = plantInfo.getModule(j);
                        for (int k = 0; k < module.getDialogList().size(); k++) {
                            Dialogs dlg = module.getDialog(k);
                            Dialogs oldDlg = findDialogByCode(allDlgs, dlg.getCode());
                            if (oldDlg == null) {
                                dlg.setID(pdDlg.createInfo(trans, dlg));
                                trans.commit();
                                addedObjectList.add(dlg);
                                //update in memory allDlgs
                                allDlgsSaved.add(dlg.getCode());
                                allDlgs.add(dlg);
                            } else {
                                dlg.setID(oldDlg.getID());
                                // The report server cluster is kept from the stored dialog so the
                                // license update does not clear it.
                                dlg.setReportServerCluster(oldDlg.getReportServerCluster());
                                //avoid double update for dialogs for same module
                                if (!allDlgsSaved.contains(dlg.getCode())) {
                                    pdDlg.storeInfo(trans, dlg);
                                    trans.commit();
                                    allDlgsSaved.add(dlg.getCode());
                                }//end-if
                            }//end-else
                        }//end-for(k)
                    }//end-for(j)
                }//end-for(i)
            } catch (Exception ex) {
                // An error aborts the rest of the license processing; the summary below still
                // reports what was added.
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            }//end_catch
            ExceptionHandlerServer.addToLog(res.getString("msgServerLocale") + ": " + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
            // Nothing new means no summary and no settings script.
            if (addedObjectList.size() == 0) {
                addedObjectList = null;
                return ;
            }
            StringBuilder msgLanguage = new StringBuilder();
            StringBuilder msgPlants = new StringBuilder();
            StringBuilder msgDialogs = new StringBuilder();
            for (int i = 0; i < addedObjectList.size(); i++) {
                Object obj = addedObjectList.get(i);
                if (obj instanceof Language) {
                    if (msgLanguage.length() > 0) {
                        ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{","});
                    }
                    // Each code gets a leading space and entries are comma-separated, giving " P1,
                    // P2" for two plants.
                    ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{" " + ((Language) obj).getCode()});
                } else if (obj instanceof Plant) {
                    if (msgPlants.length() > 0) {
                        ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{","});
                    }
                    ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{" " + ((Plant) obj).getCode()});
                } else if (obj instanceof Dialogs) {
                    if (msgDialogs.length() > 0) {
                        ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{","});
                    }
                    ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{" " + ((Dialogs) obj).getCode()});
                }//end_else
            }//end-for(i)
            if (msgLanguage.length() > 0) {
                ExceptionHandlerServer.addToLog("Added Language: " + msgLanguage.toString());
            }//end-if
            if (msgPlants.length() > 0) {
                ExceptionHandlerServer.addToLog("Added Plants: " + msgPlants.toString());
            }//end-if
            if (msgDialogs.length() > 0) {
                ExceptionHandlerServer.addToLog("Added Dialogs: " + msgDialogs.toString());
            }//end-if
            addedObjectList.clear();
            addedObjectList = null;
            if (newPlantExist) {
                // Runs the System_Settings script once after all new plants were created.
                updateSystemSettingsForNewPlants(getDirectoryName(true).getAbsolutePath(), fileSystemSettings);
            }//end-if(exist)
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }//end-if
        }//end_finally
    }

    private void updateSystemSettingsForNewPlants(String dirCreateDatabase, String fileSystemSettings) {
        File f = null;
        OutputStreamWriter fileOutput = null;
        try {
            String[] line = new String[11];
            String logName = dirCreateDatabase + File.separatorChar + "insertnewplantsfromlicense.log";
            int i = 0;
            // The 11 lines make sqlplus stop on SQL errors, spool to a log file, run the
            // System_Settings script and exit.
            line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
            line[i++] = "set echo on\r\n";
            line[i++] = "set define off\r\n";
            line[i++] = "spool " + logName + "\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "@" + fileSystemSettings + "\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "set define on\r\n";
            line[i++] = "set echo off\r\n";
            line[i++] = "spool off\r\n";
            line[i++] = "exit\r\n";
            //create the files and delete if already exit
            String commandFileName = "command.file";
            // Any existing command.file in the folder is deleted and replaced.
            f = new File(dirCreateDatabase + File.separator + commandFileName);
            boolean deleted = f.delete();
            boolean created = f.createNewFile();
            fileOutput = new OutputStreamWriter((new FileOutputStream(f)));
            for (i = 0; i < line.length; i++) {
                fileOutput.write(line[i]);
            }//end-for(i)
            fileOutput.flush();
            //run sqlplus with the command file
            String dbName = ServerMgr.getInstance().getDBSid();
            String selectedUserName = ServerMgr.getInstance().getDBUser();
            String selectedUserPassword = ServerMgr.getInstance().getDBPassword();
            // The command calls sqlplus from the database home's bin folder with the configured
            // user, password and SID, and passes the command file.
            String command = ServerMgr.getInstance().getDatabaseHomeDir() + File.separator + "bin" + File.separator + "sqlplus " + selectedUserName + "/" + selectedUserPassword + "@" + dbName + " @" + commandFileName;
            ABSUtil.executeCommand(ExceptionHandlerServer.getErrorLog(), command);
        } catch (Exception ex) {
            // A failure is shown in a dialog on the server machine.
            ExceptionHandlerServer.handleWithDialog((Dialog) null, ex, "Failed to run System Settings script on new plants!");
        }//end_catch
        finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                    fileOutput = null;
                }
                f = null;
            } catch (IOException ex) {
            }
        }//end_finally        
    }

    private File getDirectoryName(boolean forCreateDatabase) throws ServerArchipelException {
        String dirName;
        File dir = new File("");
        try {
            // The SQL scripts folder is used unless the create-database folder is requested.
            dirName = ABSFolders.getInstance().getSQLScriptsFolder();
            if (forCreateDatabase) {
                dirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
            }//end-if(forCreateDatabase)
            dir = new File(dirName);
            // A missing folder is handled and the File is still returned, so callers go on with a
            // path that is not a directory.
            if (!dir.isDirectory()) {
                throw new ServerArchipelException("Directory " + dirName + " " + "not found.", "");
            }//end-if
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        }//end_catch
        return dir;
    }

    private String getFileName(File dir, String templateFileName) throws ServerArchipelException {
        String fileName = null;
        String template = templateFileName;
        try {
            //accept files whose name starts with the template
            FilenameFilter ff = new FilenameFilter() {
                public boolean accept(File directory, String name) {
                    // Matches every file name that starts with the template.
                    return name.startsWith(template);
                }
            };
            String[] files = dir.list(ff);

            if (files == null || files.length <= 0) {
                throw new ServerArchipelException("No file starting with " + templateFileName + " " + "found.", "");
            }//end-if
            // The last entry of the listing is used, joined to the folder path with the platform
            // separator.
            fileName = dir + String.valueOf(File.separatorChar) + files[files.length - 1];
        } catch (Exception ex) {
            // No match is handled and null is returned.
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        }//end_catch
        return fileName;
    }

    private SysUserProfile getFirstSysUserID(Transaction trans) throws ServerArchipelException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        SysUserProfile sysUserProfile = new SysUserProfile(-1L);
        try {
            conn = trans.getConnection();
            stmt = conn.createStatement();
            //get first sysUserID in database
            rs = stmt.executeQuery("select min(systemuser_id), min(usergroup_id) from systemuser where username != 'ABSADM' ");
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No sysuser found !");
            }//end-if(!next()
            sysUserProfile.setID(rs.getLong(1));
            sysUserProfile.setUserGroup(new UserGroup(rs.getLong(2)));
            return sysUserProfile;
        } catch (Exception e) {
            // Errors leave the ID at -1.
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return sysUserProfile;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    private Language getLanguage(Transaction trans, String code) throws ServerArchipelException {
        Language lang = new Language();
        lang.fillDefaultValues();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = null;
            // A null code asks for the lowest language ID, a given code for an exact match.
            if (code == null) {
                sqlStatement = "select min(language_id) from languages";
            } else {
                sqlStatement = "select language_id from languages where code=?";
            }
            stmt = conn.prepareStatement(sqlStatement);
            if (code != null) {
                stmt.setString(1, code);
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No language found !");
            }//end-if(!next()
            lang.setID(rs.getLong(1));
            return lang;
        } catch (Exception e) {
            // Not found or failed lookups return the default-filled language.
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return lang;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    private Plant getPlant(Transaction trans, String code) throws ServerArchipelException {
        Plant plant = new Plant();
        plant.fillDefaultValues();
        plant.setCode(code);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = null;
            sqlStatement = "select PLANT_ID from PLANT where CODE=?";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, code);
            rs = stmt.executeQuery();
            // An unknown code is handled and the plant is returned with its default ID, which
            // callers test with getID() > 0.
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No plant " + code + " found !");
            }//end-if(!next()
            plant.setID(rs.getLong(1));
            return plant;
        } catch (Exception e) {
            try {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            } catch (ExhaustedResultSetException ex) {
            }//end_catch
            return plant;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    private Address getFirstAddress(Transaction trans) throws ServerArchipelException {
        Address firstAddress = new Address(0L);
        firstAddress.fillDefaultValues();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            // Returns the address with the lowest ID, or the default-filled address when the query
            // fails.
            stmt = conn.prepareStatement("select min(address_id) from address");
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No address found !");
            }//end-if(!next()
            firstAddress.setID(rs.getLong(1));
            return firstAddress;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return firstAddress;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    private Country getFirstCountry(Transaction trans) throws ServerArchipelException {
        Country firstCountry = new Country(0L);
        firstCountry.fillDefaultValues();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            // Returns the country with the lowest ID, or the default-filled country when the query
            // fails.
            stmt = conn.prepareStatement("select min(country_id) from country");
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No country found !");
            }//end-if(!next()
            firstCountry.setID(rs.getLong(1));
            return firstCountry;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return firstCountry;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }
    
    /**
     * Sets inactive all plants that are not listed in the license info.
     */
    private void setInactivePlants(Transaction trans, LicInfo licInfo) throws Exception {
        ArrayList plants = licInfo.getPlants();
        // An empty license plant list leaves all plants unchanged.
        if (plants.size() <= 0)
            return;
        
        StringBuilder strCodes = new StringBuilder();
        // Codes are quoted and comma-joined for the NOT IN list: codes A1 and B2 give 'A1','B2'.
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{"'" + ((PlantInfo) plants.get(0)).getCode() + "'"});
        
        for (int i = 1; i < plants.size(); i++) {
            ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{
                    ",'" + ((PlantInfo) plants.get(i)).getCode() + "'"});
        }
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = "update Plant set Active='N', systemuser_id=?, timestamp=? where CODE not in (" +
                    strCodes.toString() + ")";
            stmt = conn.prepareStatement(sqlStatement);
            // The change is stamped with the transaction's user ID and the current time.
            stmt.setObject(1, Long.valueOf(trans.getSysUserID()));
            stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
            stmt.executeUpdate();
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1, " ", null, Locale.getDefault());
            }
        }
    }
    
    /**
     * Sets inactive all dialogs that are not listed in the modules of the license info.
     */
    private void setInactiveDialogs(Transaction trans, LicInfo licInfo) throws Exception {
        ArrayList dlgs = new ArrayList();
        // Dialogs of every module of every licensed plant are collected, duplicates included.
        for (int i = 0; i < licInfo.getPlants().size(); i++) {
            PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
            for (int j = 0; j < plantInfo.getModuleList().size(); j++) { // all modules
                Module module = plantInfo.getModule(j);
                dlgs.addAll(module.getDialogList());
            }
        }
        
        if (dlgs.size() <= 0)
            return;
        
        boolean isDeliveryNote = false;
        
        StringBuilder strCodes = new StringBuilder();
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{
                "'" + ((Dialogs) dlgs.get(0)).getCode() + "'"});
        
        // Duplicates are dropped by comparing each code with all earlier ones, so each code
        // appears once in the list.
        for (int i = 1; i < dlgs.size(); i++) {
            String dlgCode = ((Dialogs) dlgs.get(i)).getCode();
            boolean found = false;
            
            for (int j = 0; j < i; j++)
                if (dlgCode.equals(((Dialogs) dlgs.get(j)).getCode())) {
                    found = true;
                    break;
                }
            
            if (!found) {
                ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{",'" + dlgCode + "'"});
                if (!isDeliveryNote)
                    isDeliveryNote = dlgCode.equals("DeliveryNote");
            }
        }
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = "update Dialogs set Active='N', systemuser_id=?, timestamp=? where CODE not in (" +
                    strCodes.toString() + ")";
            
            // A debug entry is logged when DeliveryNote is not among the codes kept active.
            if (!isDeliveryNote) { //debug
                ExceptionHandlerServer.handleWithLogOnly(new Exception("AppServer.setInactiveDialogs() DeliveryNote is turned to INACTIVE sqlStatement=" +
                        sqlStatement), "sqlStatement=" + sqlStatement);
            }
            
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setObject(1, Long.valueOf(trans.getSysUserID()));
            stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
            stmt.executeUpdate();

            // After dialogs have been set inactive clean up the options related to these dialogs
            if(stmt != null)
                stmt.close();
            // Flag options of every inactive dialog are deleted after the deactivation.
            stmt =  conn.prepareStatement( "delete from flagoptions where dialog_id in (select Dialog_id from Dialogs where Active='N')" );
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1, " ", null, Locale.getDefault());
            }
        }
    }
    
    private ArrayList getAllDialogs(Transaction trans, IPDDialogs pdDlg) {
        ArrayList allDlgs = new ArrayList();
        try {
            // Failures give an empty list, which makes every licensed dialog look new.
            allDlgs = pdDlg.getCollection(trans, null);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return allDlgs;

    }
    
    private Dialogs findDialogByCode(ArrayList allDlgs, String code) {
        // Linear search by exact code; null when absent.
        for (int i = 0; i < allDlgs.size(); i++) {
            Dialogs dlg = (Dialogs) allDlgs.get(i);
            if (dlg.getCode().equals(code)) {
                return dlg;
            }
        }
        return null;
    }
    
    public String getDatabaseCode(){
        return ServerMgr.getInstance().getDatabaseCode();
    }

    /**
     * Returns list of Dialog objects for a given plant.
     */
    public ArrayList getDialogsPerPlant(long plantID) throws RemoteException {
        return ServerMgr.getInstance().getDialogsPerPlant( plantID );
    }
    
    /**
     * Returns list of Dialogs objects for all plants
     */
    public ArrayList getDialogsForAllPlants() throws RemoteException {
        return ServerMgr.getInstance().getDialogsForAllPlants();
    }
    
    public ArrayList getModulesPerPlant(long plantID) {
        return ServerMgr.getInstance().getModulesPerPlant(plantID);
    }
    
    /**
     * Synchronizes the internal collection of scheduled processes with the list of server
     * processes stored in the database: processes missing from the database are deleted,
     * changed ones are updated and new ones are inserted.
     */
    public void updateServerScheduledProcessesList() {
        try {
            // Null means the database read failed, and every scheduled task is then cancelled.
            ArrayList dbServerProcessesList = getAllServerProcesses();
            if (dbServerProcessesList == null) {
                stopScheduledProcesses();
                return;
            }
            // Marks database entries already matched, so the insert pass at the end skips them.
            boolean[] dbServerProcessesListProcessed = new boolean[dbServerProcessesList.size()];
            for (int i = 0; i < dbServerProcessesList.size(); i++) {
                dbServerProcessesListProcessed[i] = false;//initializing the array
            }
            synchronized (flagSynchronizedScheduledProcesses) {//scheduled process database list synchronization
                if (scheduledProcesses != null) {
                    // A copy is iterated because refreshServerProcess removes entries from the
                    // live list.
                    ArrayList<TaskScheduledProcess> copyOfScheduledProcesses = new ArrayList<TaskScheduledProcess>(scheduledProcesses);
                    
                    for (int i = 0; i < copyOfScheduledProcesses.size(); i++) {//iterating over a copy of the actual timer scheduled processes list while modifying actual list (removing scheduled process)
                        TaskScheduledProcess oldTimerScheduledProcess = copyOfScheduledProcesses.get(i);
                        PlantProcess oldPlantProcess = oldTimerScheduledProcess.getPlantProcess();
                        boolean inProgress = oldPlantProcess.getStatus() == 1/*in progress status*/;
                        PlantProcess newPlantProcess = null;
                        boolean isDeletedProcess = true;//assuming that the process has been deleted, then no serverProcessesList element should be found below
                        int j = 0;//will be used to store index of iterating, while declared here as we need to reuse it below
                        for (j = 0; j < dbServerProcessesList.size(); j++) {//finding if the external list element is present in the retrieved list (it is not present if has been deleted)
                            if (!dbServerProcessesListProcessed[j]) {//if this item has not yet been synchronized
                                newPlantProcess = (PlantProcess) dbServerProcessesList.get(j);
                                //newPlantProcess != null if scheduled process has been found in database list, don't need the same process in database list to be compared twice
                                //using unique Id to compare processes
                                if (oldPlantProcess.getID() == newPlantProcess.getID()) {
                                    isDeletedProcess = false;
                                    break;
                                } else
                                    newPlantProcess = null;
                            }
                        }
                        // A process in progress keeps its timer; its database entry is marked
                        // matched so it is not inserted again.
                        if (inProgress && newPlantProcess != null) {//don't want to reset scheduler timer on in progress processes!
                            dbServerProcessesListProcessed[j] = true;//will not be processed below
                            continue;
                        }
                        // A task with no matching database entry is cancelled.
                        if (isDeletedProcess) {
                            refreshServerProcess(oldPlantProcess, 'D');
                        } else {
                            dbServerProcessesListProcessed[j] = true;//will not be processed below
                            // With both start times null, only a change of frequency or scheduled
                            // time triggers 'U'. With exactly one start time null the task is
                            // always rescheduled; with both set, a change of frequency, scheduled
                            // time or start time does.
                            if (oldPlantProcess.getFrequency() != newPlantProcess.getFrequency() ||
                                    (oldPlantProcess.getStartTime() != null || newPlantProcess.getStartTime() != null ||
                                    ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) != 0) &&
                                    (oldPlantProcess.getStartTime() == null || newPlantProcess.getStartTime() == null ||
                                    ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess.getScheduledDateTime(), false) != 0 ||
                                    ABSUtil.compareTimes(oldPlantProcess.getStartTime(), newPlantProcess.getStartTime()) != 0))
                                refreshServerProcess(newPlantProcess, 'U');
                        }
                    }
                    copyOfScheduledProcesses.clear();
                    copyOfScheduledProcesses = null;
                }
                if (scheduledProcesses == null)
                    scheduledProcesses = new ArrayList<TaskScheduledProcess>();
                // Unmatched database entries are new and are scheduled with 'I';
                // refreshServerProcess takes the same lock again.
                for (int j = 0; j < dbServerProcessesList.size(); j++) {
                    if (!dbServerProcessesListProcessed[j]) {
                        PlantProcess newPlantProcess = (PlantProcess) dbServerProcessesList.get(j);
                        refreshServerProcess(newPlantProcess, 'I');
                    }
                }
            }
        } catch (ServerArchipelException exc) {
            ExceptionHandlerServer.handleWithLogOnly(exc, "Failed to updateServerScheduledProcessesList.");
        }
    }
    
    /**
     * Collection of module collections.
     */
    public HashMap<String, HashMap<String, String>> retrieveModuleLists() throws ServerArchipelException {
        return serverManager.cacheModuleLists();
    }
    
    /**
     * Checks if the plant of the current business unit has the module and if this module is not expired
     */
    public boolean hasModule(String moduleCode) throws ServerArchipelException {
        // Uses the plant of the current thread's session, so a session with a business unit must
        // be bound.
        return hasModule(getCurrentSession().getCurrentBusinessUnit().
                getPlant().getCode(), moduleCode);
    }
    
    /**
     * Checks if plant has module and if this module is not expired
     */
    public boolean hasModule(String plantCode, String moduleCode) throws ServerArchipelException {
        // 0 means licensed, 1 licensed but expired (logged); any other value means not licensed.
        switch (serverManager.hasModule(plantCode, moduleCode)) {
            case 0:
                return true;
            case 1:
                ExceptionHandlerServer.addToLogOnly(
                        "Module " + moduleCode + " for plant " + plantCode + " is expired!");
                break;
        }
        return false;
    }
    
    public boolean hasOneOfModules(String ... modules) {
        String plantCode = getCurrentSession().getCurrentBusinessUnit().
                getPlant().getCode();
        
        // Same codes as hasModule, for a whole set of modules.
        switch (serverManager.hasOneOfModules(plantCode, modules)) {
            case 0:
                return true;
            case 1:
                ExceptionHandlerServer.addToLogOnly(
                        "Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
                break;
        }
        return false;
    }
    
    /**
     * Returns the module state of the plant, or -1 for a negative state
     */
    public int isExpiredModule(String plantCode, String moduleCode) throws ServerArchipelException {
        int result = serverManager.hasModule(plantCode, moduleCode);
        // Non-negative states are returned unchanged; any negative one becomes -1.
        if (result >= 0)
            return result;
        else
            return -1;
    }
    
    public String getModuleValue(String moduleCode) throws ServerArchipelException {
        return serverManager.getModuleValue(getCurrentSession().getCurrentBusinessUnit().
                getPlant().getCode(), moduleCode);
    }
    
    public String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException {
        return serverManager.getModuleValue(plantCode, moduleCode);
    }
    
    public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
        doCheck();
        // Loaded without a transaction.
        SoundConfiguration soundConfiguration = new SoundConfiguration(id);
        pdSoundConfiguration.load(soundConfiguration);
        return soundConfiguration;
    }

    /**
     * Stores the predefined report versions. The entries come in groups of five:
     * screen, report class, Dutch, English and German name.
     */
    public void storeFixedInfoPredefinedReport() throws
            ServerArchipelException {
        String[] fixedInfo = {
                "Batch", "BatchSortList", "Sorteerlijst",
                "Batch sort list", "Lot sortier liste",
                "Batch", "ClientDeliveryNote", "Wasbon", "Client delivery note",
                "Bewohner Lieferschein",
                "Batch", "DeliveryNote",
                "Afleveringsbon", "Delivery note",
                "Lieferschein",
                "Batch", "Invoice",
                "Faktuur", "Invoice",
                "Rechnung",
                "BatchDeliveryNote",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "BatchDeliveryNote",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "BulkDeliveryNote",
                "ConsignmentNote", "Uitleveringsoverzicht",
                "Consignment note", "Sammel Lieferschein",
                "BulkDeliveryNote",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "BoxLabel",
                "DeliveryNote", "\u2019Doos Label",
                "Box Label", "Packung Label",
                "ComplenenessCheckScansAndCounts",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance",
                "Voraus Container Kleber",
                "ComplenenessCheckScansAndCounts",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "ComplenenessCheckScansAndCounts",
                "ContainerSticker", "Container stickers",
                "Container stickers", "Container Kleber",
                "ConfirmSterilization",
                "Sterilization", "Sterilisatie",
                "Sterilization", "Sterivorgang",
                "ConsolidatedInvoices",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "ConsolidatedInvoices",
                "AppendixAcceptGiro_CH", "Acceptgiro",
                "Acceptgiro", "Zahlschein",
                "ConsolidatedInvoices",
                "ConsolidatedInvoice", "Verzamelfaktuur",
                "Consolidated invoice", "Sammel Rechnung",
                "ConsolidatedInvoices",
                "Invoice", "Faktuur",
                "Invoice", "Rechnung",
                "ConsolidatedInvoices",
                "InvoiceCoverPage", "Factuur Voorblad",
                "Invoice Cover Page", "Rechnung Deckblatt",
                "ConsolidatedInvoices",
                "Separator", "Scheidingsblad",
                "Separator Sheet", "Trennungsseite",
                "CorrectionTicket", "CorrectionTicket",
                "Correctie bon", "Correction Ticket",
                "Korrektur Zettel",
                "CorrectionTicket",
                "WeightCorrectionTicket",
                "Weegcorrectie bon", "Weight Correction Ticket",
                "Korrektur Wiegezettel",
                "DeliveryNote", "ContainerSticker",
                "Container sticker", "Container Sticker",
                "Container Etikett",
                "DeliveryNote", "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "DeliveryNote",
                "OrderForm", "Bestellijst",
                "OrderForm", "Abholschein",
                "DeliveryNote",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "DeliveryNote",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "DeliveryNote",
                "ConsignmentNote", "Uitleveringsoverzicht",
                "Consignment note", "Sammel Lieferschein",
                "DeliveryNote",
                "Invoice", "Faktuur",
                "DirectInvoice", "Rechnung",
                "DeliveryNote",
                "AppendixAcceptGiro_CH", "Acceptgiro",
                "Acceptgiro", "Zahlschein",
                "DeliveryVariations",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "DeliveryVariations",
                "Packingnote", "Inpakadvies",
                "Packing note", "Packzettel",
                "DeliveryVariations",
                "PackerLinen", "PackerLinen",
                "PackerLinen", "PackerLinen",
                "DeliveryVariations",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "GarmentBatch",
                "BatchCards", "Partij kaart",
                "Batch Card", "Charge Karte",
                "GarmentBatch",
                "BoxDeliveryNote", "Doos Aflever bon",
                "Box Delivery Note", "Packung Lieferscheine",
                "GeneratePackingNote",
                "PackingNote", "Inpakadvies",
                "Packing note", "Packzettel",
                "GeneratePackingNote",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "GenerateStatements",
                "Statement", "Openstaande posten overzicht",
                "Statement", "\u00dcbersicht Offene Posten",
                "GenerateStatements",
                "Invoice", "Faktuur",
                "DirectInvoice", "Rechnung",
                "InScan",
                "ReportBatchCards",
                "Partij kaart", "Batch Card",
                "Charge Karte",
                "IssueGarmentsWODirect",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "IssueGarmentsWODirect",
                "WorkOrder", "Inzetopdracht",
                "WorkOrder", "Kundenauftrag einzeln",
                "IssueGarmentsWOFromStock",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "IssueGarmentsWOFromStock",
                "WorkOrder", "Inzetopdracht",
                "WorkOrder", "Kundenauftrag einzeln",
                "MaintainClientInvoices",
                "Invoice", "Cli\u00ebnt faktuur",
                "Client invoice", "Bewohner Rechnung",
                "MaintainClientInvoices",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "MaintainDeliveryNotes",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "MaintainDeliveryNotes",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "MaintainDeliveryNotes",
                "CorrectionTicket", "Correctiebon",
                "Correction Tickets", "Korrekturzettel",
                "MaintainDeliveryNotes",
                "PackingNote", "Inpakadvies",
                "Packing note", "Packzettel",
                "MaintainDeliveryNotes",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "MaintainDeliveryNotes",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "MaintainDeliveryNotes",
                "OrderForm", "Bestellijst",
                "OrderForm", "Abholschein",
                "MaintainDeliveryNotes",
                "Invoice", "Faktuur (Direct)",
                "Direct Invoice", "Rechnung (Direkt)",
                "MaintainInvoices",
                "AppendixAcceptGiro_CH", "Acceptgiro",
                "Acceptgiro", "Zahlschein",
                "MaintainInvoices",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "MaintainInvoices",
                "Invoice", "Faktuur",
                "Invoice", "Rechnung",
                "OutScan",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "OutScan",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "OutScan",
                "BoxDeliveryNote", "Doos Aflever bon",
                "Box Delivery Note", "Packung Lieferscheine",
                "OutscanSort",
                "BatchSortList", "Sorteerlijst",
                "Batch sort list", "Lot sortier liste",
                "OutscanSort",
                "BoxLoad", "Vak inhoud",
                "Box Load", "Fach Inhalt",
                "OutscanSort",
                "ClientDeliveryNote", "Wasbon",
                "Client delivery note", "Bewohner Lieferschein",
                "OutscanSort",
                "CustomerSticker", "Klant sticker",
                "Customer sticker", "Kunde Etikett",
                "OutscanSort",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "OutScanSortBatch",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "OutscanSort",
                "FinMethodSticker",
                "Afleverwijze sticker",
                "Finishing method sticker", "Auslieferungsart Etikett",
                "OutScanSortBatch",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "PickListStatusControl",
                "OptimizedPickList", "Geoptimaliseerde Paklijst",
                "Optimized Pick List", "Optimitierte Packliste",
                "PrintAppendixes",
                "AppendixAcceptGiro_CH", "Accept Giro Appendix",
                "Accept Giro Appendix", "Zahlschein",
                "PrintAppendixes",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "PrintEUInvoices",
                "AppendixAcceptGiro_CH", "Acceptgiro",
                "Acceptgiro", "Zahlschein",
                "PrintEUInvoices",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "PrintEUInvoices",
                "Invoice", "Faktuur",
                "Invoice", "Rechnung",
                "PrintEUInvoices",
                "InvoiceCoverPage", "Factuur Voorblad",
                "Invoice Cover Page", "Rechnung Deckblatt",
                "PrintEUInvoices",
                "Separator", "Scheidingsblad",
                "Separator Sheet", "Trennungsseite",
                "ReportConsignmentNote",
                "ConsignmentNote", "Uitleveringsoverzicht",
                "Consignment note", "Sammel Lieferschein",
                "ReprintDeliveryNotes",
                "DeliveryNote", "Afleveringsbon",
                "Delivery note", "Lieferschein",
                "ReprintDeliveryVariations",
                "DeliveryVariations", "Openstaande Mutaties",
                "Delivery Variations", "Offene Lieferungsvariationen",
                "ReprintPackingNote",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "ReprintPackingNote",
                "PackingNote", "Inpakadvies",
                "Packing note", "Packzettel",
                "ReprintWeighingTicket",
                "WeighingTicket", "Weegbrief",
                "Weighing ticket", "Wiegezettel",
                "RouteStatusControl",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "RouteStatusControl",
                "Bagtags", "Bagtags",
                "Bagtags", "Bagtags",
                "RouteStatusControl",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "RouteStatusControl",
                "Invoice", "Faktuur",
                "Invoice", "Rechnung",
                "RouteStatusControl",
                "PackerLinen", "PackerLinen",
                "PackerLinen", "PackerLinen",
                "RouteStatusControl",
                "PackerLooseLinen", "PackerLooseLinen",
                "PackerLooseLinen", "PackerLooseLinen",
                "RouteStatusControl",
                "OrderForm", "Bestel formulier",
                "Order form", "Bestellschein",
                "RouteStatusControl",
                "RouteList", "Routelijst",
                "Route List", "Tourenliste",
                "RouteStatusControl",
                "PackingNote", "Inpakadvies",
                "Packing Note", "Packzettel",
                "RouteStatusControl",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "RouteStatusControl",
                "OrderForm", "Bestellijst",
                "OrderForm", "Abholschein",
                "RouteStatusControl",
                "OnsiteSoilScan", "Op locatie vuil scan lijst",
                "Onsite Soil Scan List", "Am Standort Schmutzig Scan Liste",
                "RouteStatusControl",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "RouteStatusControl",
                "SoilTicket", "Vuilontvangst bon",
                "Soil Ticket", "Abholzettel",
                "RouteStatusControl",
                "BulkPutUp", "Bulkaantallen",
                "Bulk Put Up", "Bulk aufstellen",
                "RouteStatusControl",
                "RouteStopPutUp", "Inpakdocument per route",
                "Route Stop Put Up", "Touren-Stopp Packliste",
                "SpecialOrders",
                "AppendixAcceptGiro_CH", "Acceptgiro",
                "Acceptgiro", "Zahlschein",
                "SpecialOrders",
                "PackerLinen", "PackerLinen",
                "PackerLinen", "PackerLinen",
                "SpecialOrders",
                "Invoice", "Faktuur",
                "DirectInvoice", "Rechnung",
                "SpecialOrders",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "StockCountOrderStatus",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "StockCountOrderStatus",
                "PackingNote", "Inpakadvies",
                "Packing note", "Packzettel",
                "StockCountOrderStatus",
                "OptimizedLoadPackingDoc",
                "Geoptimaliseerd Inpakadvies",
                "Load Packing Document",
                "Optimiertes Packzettel",
                "SortDeviceScan",
                "ClientDeliveryNote", "Wasbon",
                "Client delivery note", "Bewohner Lieferschein",
                "UniqueBundle",
                "UniqueBundleSticker", "Bundel sticker",
                "Bundle Sticker", "B\u00fcndel Etikett",
                "ReportPayByList",
                "PayByList", "Pay-By lijsten",
                "Pay-By Lists", "Pay-By Liste",
                "ReportPayByList",
                "AppendixAcceptGiroPayBy", "Pay-By Accept Giro",
                "Pay-By Accept Giro", "Pay-By Accept Giro",
                "ReportPayByList",
                "Invoice", "Faktuur",
                "Invoice", "Rechnung",
                "ReportPayByList",
                "ConsolidatedInvoice", "Verzamelfaktuur",
                "Consolidated invoice", "Sammel Rechnung",
                "ReportPayByList",
                "AppendixAcceptGiro_CH", "Accept Giro Appendix",
                "Accept Giro Appendix", "Zahlschein",
                "ReportPayByList",
                "Appendixes", "Bijlages",
                "Appendixes", "Anlagen",
                "GeneratePackingNote",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "DeliveryVariations",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "StockCountOrderStatus",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "SoilReceiving",
                "ClientDeliveryNote", "Wasbon",
                "Client delivery note", "Bewohner Lieferschein",
                "SoilReceiving",
                "ReportBatchCards", "Partij kaart",
                "Batch Card", "Charge Karte",
                "PrintContainerStickers",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "PrintContainerStickers",
                "ContainerStickersInAdvance",
                "Voorgeprinte container stickers",
                "Container stickers in advance", "Voraus Container Kleber",
                "ReceiveItemsInStockNoPO",
                "StockReceptionSticker", "Stock Ontvangst Sticker",
                "StockReceptionSticker", "Lager Empfang Sticker",
                "ReceiveItemsFromPO",
                "StockReceptionSticker", "Stock Ontvangst Sticker",
                "StockReceptionSticker", "Lager Empfang Sticker",
                "ReturnToStock",
                "StockReceptionSticker", "Stock Ontvangst Sticker",
                "StockReceptionSticker", "Lager Empfang Sticker",
                "UniqueItem",
                "StockReceptionSticker", "Stock Ontvangst Sticker",
                "StockReceptionSticker", "Lager Empfang Sticker",
                "MoveStockWithinStockroom",
                "StockReceptionSticker", "Stock Ontvangst Sticker",
                "StockReceptionSticker", "Lager Empfang Sticker",
                "ReceiveItemsFromSDOPush",
                "StockReceptionSticker", "Voorraad ontvangst stickers",
                "Stock Reception Stickers", "Lager Eingang Kleber",
                "WorkOrderStatusControl",
                "OptimizedPickList", "Geoptimaliseerde Paklijst",
                "Optimized Pick List", "Optimitierte Packliste",
                "WorkOrderStatusControl",
                "WorkOrder", "Inzetopdracht",
                "WorkOrder", "Kundenauftrag einzeln",
                "WorkOrderStatusControl",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "SalesOrder",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "SalesOrder",
                "DirectInvoice", "Faktuur (Direct)",
                "Direct Invoice", "Rechnung (Direkt)",
                "SalesOrder",
                "Invoice", "Faktuur",
                "Invoice", "Rechnung",
                "ShipmentListStatusControl",
                "ShipmentList", "Verzendingslijst",
                "Shipment List", "Versand Liste",
                "ShipmentListStatusControl",
                "ReportTransportUnitSticker", "Transporteenheid Sticker",
                "Transport Unit Sticker", "Transporteinheit Aufkleber",
                "ShipmentListStatusControl",
                "ReportWOTransportSticker", "Inzetopdacht Transport Sticker",
                "Work Order Transport Sticker", "Kundenauftrag Transport Aufkleber",
                "StockRoomLocation",
                "StockroomLocationLabel", "Magazijnlocatie label",
                "Stockroom Location Label", "Lagerort Etikett",
                "TSRouteCollection",
                "ContainerSticker", "Container sticker",
                "Container Sticker", "Container Etikett",
                "ProductsPerPlant",
                "StockroomLocationLabel", "Magazijnlocatie label",
                "Stockroom Location Label", "Lagerort Etikett",
                "TSPacking",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "TSCleanRoom",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "TSSorting",
                "DeliveryNote", "Afleveringsbon",
                "Delivery Note", "Lieferschein",
                "TSAssembleORPacks",
                "PackingNote", "Inpakadvies",
                "Packing note", "Packzettel"
        };
        // The fixed array must hold a multiple of five entries; storeFixedInfo ignores any
        // incomplete group at the end.
        Transaction trans = null;
        long systemUserID = -1L;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // Rows are stamped with the lowest system user ID other than ABSADM.
            systemUserID = getFirstSysUserID(trans).getID();

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            storeFixedInfo(trans, fixedInfo, systemUserID, timestamp);

            // A null company code makes equalsIgnoreCase throw; the error is handled and nothing
            // is committed.
            String companyCode = getCompanyShortName();

            // company specific report versions
            if (companyCode.equalsIgnoreCase("SMG")) {
                String[] fixedInfoSMG = {
                        "UniqueItem",
                        "ContainerStickersInAdvance",
                        "Voorgeprinte container stickers",
                        "Container stickers in advance", "Voraus Container Kleber"
                };
                storeFixedInfo(trans, fixedInfoSMG, systemUserID, timestamp);
            }
            if (companyCode.equalsIgnoreCase("BDE")) {
                String[] fixedInfoBDE = {
                        "WorkOrderStatusControl",
                        "ContainerStickersInAdvance",
                        "Voorgeprinte container stickers",
                        "Container stickers in advance", "Voraus Container Kleber",
                        "IssueGarmentsWODirect",
                        "ContainerStickersInAdvance",
                        "Voorgeprinte container stickers",
                        "Container stickers in advance", "Voraus Container Kleber",
                        "IssueGarmentsWOFromStock",
                        "ContainerStickersInAdvance",
                        "Voorgeprinte container stickers",
                        "Container stickers in advance", "Voraus Container Kleber"
                };
                storeFixedInfo(trans, fixedInfoBDE, systemUserID, timestamp);
            }

            if (companyCode.equalsIgnoreCase("LLG")) {

                String[] fixedInfoLLG = {
                        "ReceiveBags" ,
                        "Packingnote", "Inpakadvies" ,
                        "Packing note", "Packzettel"
                };
                storeFixedInfo(trans, fixedInfoLLG, systemUserID, timestamp);
            }

            // The only commit here; it covers every group stored above.
            trans.commit();
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            // Called from startUp, so the report rows are refreshed on every server start.
            return;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    private void storeFixedInfo(Transaction trans, String[] fixedInfo, long systemUserID, Timestamp currentTime) throws ServerArchipelException {
        long dialogID = -1;
        long predefinedReportID = -1;

        ArrayList list = null;
        // One object is reused for all groups; its ID is reset for each one.
        PredefinedReport predefs = new PredefinedReport();
        predefs.setDialogs(new Dialogs(-1));
        predefs.setSystemUserID(systemUserID);
        predefs.setTimestamp(currentTime);


        SelectionCriteria sc = new SelectionCriteria();
        String msg;
        // fixedInfo holds groups of 5: dialog, report file name, NL, EN and GE description
        for (int i = 0; i < fixedInfo.length / 5; i++) {
            // Group i uses entries 5i to 5i+4, so group 2 reads entries 10 to 14.
            predefs.setRptFileName(fixedInfo[i * 5 + 1]);
            predefs.setNlDescription(fixedInfo[i * 5 + 2]);
            predefs.setEnDescription(fixedInfo[i * 5 + 3]);
            predefs.setGeDescription(fixedInfo[i * 5 + 4]);
            dialogID = pdDlg.getDialogID(trans, fixedInfo[i * 5 + 0]);
            // A report whose dialog does not exist is logged and skipped.
            if (dialogID < 0) {
                msg = "Predefined report " + fixedInfo[i * 5 + 1] + " " + "not inserted because dialog" + " " + fixedInfo[i * 5 + 0] + " " + "not found" + ".";
                ExceptionHandlerServer.addToLogOnly(msg, 2);
                continue;
            }

            predefs.getDialogs().setID(dialogID);
            predefs.setID(-1);

            try {
                sc.resetConditions();
                sc.addCondition("dialogs", 1, Long.valueOf(dialogID), 9);
                sc.addCondition("rptFileName", 1, fixedInfo[i * 5 + 1], 9);
                list = pdPredefinedReport.getCollection(trans, sc);
                // Exactly one match by dialog and file name is updated; none or several lead to an
                // insert.
                if (list.size() == 1) {
                    predefinedReportID = ((PredefinedReport)(list.get(0))).getID();
                    predefs.setID(predefinedReportID);
                }
            } catch (NoDataFoundException e) {
            }

            if (predefs.getID() > 0)
                pdPredefinedReport.storeInfo(trans, predefs);
            else
                pdPredefinedReport.createInfo(trans, predefs);

        }
    }

    public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException {
        doCheck();
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // Runs the caller's count statement and returns its result.
            return pdApplicationServer.getResult(trans, sqlCountStatement);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    private static ABSResourceBundle getBundle(Locale locale) {
        return ABSResourceBundle.getBundle("ServerMessages_Res", locale);
    }

    public ArrayList getDatabaseSettingsLocaleAndTimezone() {
        ArrayList result = new ArrayList(2);
        // Index 0 is the locale, index 1 the time zone.
        result.add(databaseSettingsLocale);
        result.add(databaseSettingsTimeZone);
        return result;
    }

    public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();
            // Only plants whose time zone is null or a single space are filled.
            stmt = conn.prepareStatement("update plant set timezone = ? where nvl(timezone, ' ') = ' '");
            stmt.setString(1, timezone);
            stmt.executeUpdate();
            trans.commit();
        } catch(Exception e) {
            if(trans!=null)
                trans.rollback();
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try{
                if(stmt!=null)
                    stmt.close();
            }catch(Exception e)    {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }
            if(trans!=null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public void loadDatabaseSettings() throws ServerArchipelException {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();

            try {
                stmt = conn.prepareStatement("select code, lancode, menubaselanguage, referenceyear, referenceweek, " +
                        "       abshomepage, overalluniquegarmentid, locale, timezone, PRINTLABELSDIRECTLY, " +
                        "      environment, tablespacename, datatblspacename, nls_territory " +
                        "\tfrom databasesettings ");


                rs = stmt.executeQuery();

                // Only the first row of DATABASESETTINGS is read; no row is reported as
                // ExhaustedResultSetException.
                if (!rs.next()) {
                    throw new ExhaustedResultSetException("No databasesettings found!");
                }

                // The index must follow the column order of the SELECT exactly.
                int i = 1;
                databaseSettingsCode = rs.getString(i++);
                databaseSettingsServerLanCode = rs.getString(i++);
                databaseSettingsMenuLanCode = rs.getString(i++);
                databaseSettingsReferenceYear = rs.getInt(i++);
                databaseSettingsReferenceWeek = rs.getInt(i++);
                databaseSettingsABSHomePage = rs.getString(i++);
                String str = rs.getString(i++);
                // NULL reads as false, otherwise only "Y" is true.
                if (rs.wasNull()) {
                    databaseSettingsOverAllUniqueGarmentID = false;
                } else {
                    databaseSettingsOverAllUniqueGarmentID = str.equals("Y");
                }
                databaseSettingsLocale = rs.getString(i++);
                databaseSettingsTimeZone = rs.getString(i++);
                str = rs.getString(i++);
                if (rs.wasNull()) {
                    databaseSettingsPrintLabelsDirectly = false;
                } else {
                    databaseSettingsPrintLabelsDirectly = str.equals("Y");
                }
                databaseSettingsEnvironment = rs.getString(i++);

                databaseSettingsTablespaceName = rs.getString(i++);
                databaseSettingsDataTblspaceName = rs.getString(i++);

                databaseSettingsNlsTerritory = rs.getString(i++);
            } catch(SQLException sqle) {
                // 904: invalid identifier, i.e. an older table without the newer columns
                if (sqle.getErrorCode() == 904) {
                    // Error 904 means a newer column is missing, so the ten older columns are read
                    // first.
                    if (stmt != null)
                        stmt.close();
                    if (rs != null)
                        rs.close();

                    boolean environmentMissing = false;
                    stmt = conn.prepareStatement("select code, lancode, menubaselanguage, referenceyear, referenceweek, " +
                            "       abshomepage, overalluniquegarmentid, locale, timezone, PRINTLABELSDIRECTLY " +
                            "from databasesettings ");
                    rs = stmt.executeQuery();

                    if (!rs.next()) {
                        throw new ExhaustedResultSetException("No databasesettings found!");
                    }

                    int i = 1;
                    databaseSettingsCode = rs.getString(i++);
                    databaseSettingsServerLanCode = rs.getString(i++);
                    databaseSettingsMenuLanCode = rs.getString(i++);
                    databaseSettingsReferenceYear = rs.getInt(i++);
                    databaseSettingsReferenceWeek = rs.getInt(i++);
                    databaseSettingsABSHomePage = rs.getString(i++);
                    String str = rs.getString(i++);
                    if (rs.wasNull()) {
                        databaseSettingsOverAllUniqueGarmentID = false;
                    } else {
                        databaseSettingsOverAllUniqueGarmentID = str.equals("Y");
                    }
                    databaseSettingsLocale = rs.getString(i++);
                    databaseSettingsTimeZone = rs.getString(i++);
                    str = rs.getString(i++);
                    if (rs.wasNull()) {
                        databaseSettingsPrintLabelsDirectly = false;
                    } else {
                        databaseSettingsPrintLabelsDirectly = str.equals("Y");
                    }

                    // Each newer column is then read alone, and a missing one is left null.
                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select environment from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsEnvironment = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsEnvironment = null;
                        }
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select tablespacename from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsTablespaceName = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsTablespaceName = null;
                        }
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select datatblspacename from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsDataTblspaceName = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsDataTblspaceName = null;
                        }
                    }

                    try {
                        if (stmt != null)
                            stmt.close();
                        stmt = conn.prepareStatement("select nls_territory from databasesettings ");
                        rs = stmt.executeQuery();
                        rs.next();
                        databaseSettingsNlsTerritory = rs.getString(1);
                    } catch (SQLException sqle2) {
                        if (sqle.getErrorCode() == 904) {
                            databaseSettingsNlsTerritory = null;
                        }

                        // The NLS territory column is added on the fly when it is missing.
                        try {
                            stmt.close();
                            stmt = conn.prepareStatement("ALTER TABLE DATABASESETTINGS ADD (NLS_TERRITORY VARCHAR2(160) NULL)");
                            stmt.execute();
                        } catch (Exception e) {
                            ExceptionHandlerServer.handleWithLogOnly(e,
                                    "Error creating DatabaseSettings.nls_territory!");
                        }
                    }

                }
            }



        } catch(SQLException sqle) {
            // Other SQL and application errors are handled; fields not yet read keep their earlier
            // values.
            ExceptionHandlerServer.handle(sqle, " ", null, Locale.getDefault());
        } catch(ServerArchipelException e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            try{
                if(rs!=null)
                    rs.close();
                if(stmt!=null)
                    stmt.close();
            }catch(SQLException e)    {
            }
            if(trans!=null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public void updateDBLoggingSettings() {
        // retrieveDatabaseLoggingSettings already sets the singleton; it is set again here with
        // the same object.
        DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
        DatabaseLoggingInfo dli = DatabaseLoggingInfo.getInstance();
        dli.setDatabaseSettingsLoggingInfo(dsli);
    }

    public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DatabaseSettingsLoggingInfo dsli = new DatabaseSettingsLoggingInfo();

        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();
            stmt = conn.prepareStatement(" SELECT LOGDBSESSIONAPPSERV, LOGDBSESSIONREPSERV, LOGSTACKTRACEAPPSERV, LOGSTACKTRACEREPSERV " +
                    " FROM DATABASESETTINGS ");
            rs = stmt.executeQuery();

            // With no row the new object's defaults are returned; the finally block still
            // publishes them.
            if (!rs.next())
                return dsli;

            int idx = 1;
            // Only "Y", ignoring case, enables a flag.
            dsli.setLogDBSessionAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
            dsli.setLogDBSessionRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
            dsli.setLogStackTraceAppServer("Y".equalsIgnoreCase(rs.getString(idx++)));
            dsli.setLogStackTraceRepServer("Y".equalsIgnoreCase(rs.getString(idx++)));
        } catch (Exception ex) {
            // 904: logging columns missing, add them with their defaults
            if (ex instanceof SQLException && ((SQLException)ex).getErrorCode() == 904) {
                try {
                    stmt.close();
                    stmt = conn.prepareStatement("ALTER TABLE DATABASESETTINGS ADD (LOGDBSESSIONAPPSERV  VARCHAR2(1) DEFAULT 'Y' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew188 CHECK (LOGDBSESSIONAPPSERV IN ('Y', 'N')),\n" +
                            "LOGDBSESSIONREPSERV  VARCHAR2(1) DEFAULT 'Y' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew189 CHECK (LOGDBSESSIONREPSERV IN ('Y', 'N')),\n" +
                            "LOGSTACKTRACEAPPSERV VARCHAR2(1) DEFAULT 'N' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew190 CHECK (LOGSTACKTRACEAPPSERV IN ('Y', 'N')),\n" +
                            "LOGSTACKTRACEREPSERV VARCHAR2(1) DEFAULT 'N' NOT NULL\n" +
                            "                                   CONSTRAINT YN_ValidationNew191 CHECK (LOGSTACKTRACEREPSERV IN ('Y', 'N')))");
                    stmt.execute();
                } catch (Exception ex2) {
                    ExceptionHandlerServer.handleWithLogOnly(ex2, "Error reading Database(Logging)Settings!");
                }
            } else {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error reading Database(Logging)Settings!");
            }
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, " ");
            }
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
            // The settings are published even when reading failed.
            DatabaseLoggingInfo.getInstance().setDatabaseSettingsLoggingInfo(dsli);
        }
        return dsli;
    }

    public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) {
        Transaction trans = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            conn = trans.getConnection();
            stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS  " +
                                         "SET LOGDBSESSIONAPPSERV = ?, LOGDBSESSIONREPSERV = ?,      " +
                                         "LOGSTACKTRACEAPPSERV = ?, LOGSTACKTRACEREPSERV = ? ");
            int idx = 1;
            // Flags are written as "Y" or "N" to every DATABASESETTINGS row.
            stmt.setString(idx++, dsli.isLogDBSessionAppServer() ? "Y" : "N");
            stmt.setString(idx++, dsli.isLogDBSessionRepServer() ? "Y" : "N");
            stmt.setString(idx++, dsli.isLogStackTraceAppServer() ? "Y" : "N");
            stmt.setString(idx++, dsli.isLogStackTraceRepServer() ? "Y" : "N");
            stmt.executeUpdate();
            trans.commit();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error updating Database(Logging)Settings!");
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, " ");
            }
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
        // The in-memory settings change even when the database write failed.
        DatabaseLoggingInfo.getInstance().setDatabaseSettingsLoggingInfo(dsli);
    }

    public int getServerSelfTestStatus() throws Exception {
        return ServerMgr.getInstance().getSelfTestStatus();
    }

    public void testDatabaseConnection() throws Exception {
        try {
            // The check runs under the server session, bound on top of the caller's; failures
            // propagate to the caller.
            startNestedSession(serverSession);
            Transaction trans = null;
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                trans = TransactionManager.getInstance().getServerTransaction();
                conn = trans.getConnection();
                stmt = conn.prepareStatement(
                        " SELECT CODE FROM DATABASESETTINGS ");
                rs = stmt.executeQuery();
                if (rs.next()) {
                    // Reading one value proves the connection and the table work.
                    rs.getString(1);
                }
            } finally {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (trans != null)
                    TransactionManager.getInstance().releaseTransaction(trans);
            }
        } finally {
            endNestedSession();
        }
    }

    public String getCompanyShortName() {
        return databaseSettingsCode;
    }

    public String getCompanyCodeAndLanguage() throws ServerArchipelException {
        // The code and menu language are joined without separator: "ABC" and "EN" give "ABCEN".
        return databaseSettingsCode + databaseSettingsMenuLanCode;
    }

    public void refreshSessions() throws RemoteException {
        cleanUpSessions();
    }

    private Session createServerSession() throws ServerArchipelException {
        SysUserProfile serverSysUserProfile = new SysUserProfile();
        serverSysUserProfile.fillDefaultValues();
        serverSysUserProfile.setSingleTaskSysUser(false);
        serverSysUserProfile.setID(0);
        serverSysUserProfile.setName("Server");
        serverSysUserProfile.setServerSession(true);
        // 10001 is the session number used for the server's own session
        Session session = new Session(10001L, serverSysUserProfile, false, new Workstation(), "127.0.0.1", 0);
        // On a thread with nothing bound, such as the constructor's, the server session becomes
        // that thread's current session.
        if (CURRENT_SESSION.get().size() == 0) {
            startSession(session);
        }
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(session);
            // The profile ID is replaced by the first real system user, so server transactions
            // carry that user.
            serverSysUserProfile.setID(getFirstSysUserID(trans).getID());
            session.setCurrentLanguage(getLanguageFromHiddenTable(trans));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            // On failure the session keeps ID 0 and has no language.
            return session;
        } finally {
            if (trans != null)
                TransactionManager.getInstance().releaseTransaction(trans);
        }
        return session;
    }
    //</editor-fold>

    private void initPersistenceDelegates() {
        // do injection
        DependencyInjector.injectDependencies(this);

        // check if everything has been wired up right
        if (pdLanguage == null) {
            // Delegates not checked here, such as pdContact or pdReportServer, get no null check.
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
        // A null context means setContext has not bound one yet or shutDown has unbound it.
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
        // Under the old mechanism there is no balancer and the result is null.
        if (!isNewSchedulingMechanism()) {
            return null;
        }
        return (loadBalancer != null ? loadBalancer.startProcess(startedTime, pp, startedFromClient) : null);
    }

    public IHeartBeat killProcess(long plantProcessId) {
        if (!isNewSchedulingMechanism()) {
            return null;
        }
        // Kills through the balancer, then reloads the process and reschedules it on this server
        // as an update.
        IHeartBeat hb = (loadBalancer != null ? loadBalancer.killProcess(plantProcessId) : null);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            PlantProcess plantProcess = new PlantProcess(plantProcessId);
            pdPlantProcess.load(trans, plantProcess);
            refreshServerProcess(plantProcess, 'U');
        } catch (ServerArchipelException e) {
            // Errors after the kill are logged; the heartbeat is still returned.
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
        if (!isNewSchedulingMechanism()) {
            return null;
        }
        // Null under the old mechanism or without a balancer.
        return (loadBalancer != null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null);
    }

    private void refreshAppicationServerInfo() {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // Errors are logged only and the old registration is kept.
            refreshAppicationServerInfo(trans);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    private void refreshAppicationServerInfo(Transaction trans) throws ServerArchipelException {
        // The row is re-read by upper-cased host name and port; the server key is kept from the
        // current registration.
        ApplicationServer as = pdApplicationServer.getRegisteredServer(trans, hostName.toUpperCase(), serverport);
        as.setServerName(hostName.toUpperCase());
        as.setServerPort(serverport);
        as.setServerKey(registeredDBObject.getServerKey());
        registeredDBObject = as;
    }

    public boolean tryToBecomeMaster(long clusterId) {
        // A server outside a cluster cannot become master.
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
            long newClusterId = getAppServerClusterId();
            // If the cluster changed while the row was locked, this server does not claim the old
            // cluster.
            if (clusterId == newClusterId) {
                pdAppServerCluster.loadInfo(trans, appServerCluster);
                // Another server remains master unless it is the master remembered from this
                // server's last start as a slave: with 7 remembered and 9 listed the attempt
                // fails, with 7 listed it succeeds.
                if (appServerCluster.getMasterApplicationServer() != null
                        && appServerCluster.getMasterApplicationServer().getID() != registeredDBObject.getID()
                        && previousMasterApplicationServerId != appServerCluster.getMasterApplicationServer().getID()) {
                    masterOk = false;
                } else {
                    //set me to master
                    appServerCluster.setMasterApplicationServer(getRegisteredDBObject());
                    pdAppServerCluster.storeInfo(trans, appServerCluster);
                    // The commit stores this server as master and ends the row lock.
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
        // The live list is returned; changes made under the process lock are visible to the
        // caller.
        return scheduledProcesses;
    }

    public ISlaveAppServer getLoadBalancer() {
        return loadBalancer;
    }

    public java.sql.Timestamp getServerShutDownTime(boolean refreshNow) {
        // Without a refresh the last value read is returned.
        if (refreshNow) {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getServerTransaction();
                // A non-null time means the cluster has a planned shutdown, which blocks logins
                // and balancer starts.
                serverShutDownTime = pdAppServerCluster.getClusterShutDownTimeForServer(trans, registeredDBObject.getID());

            } catch (ServerArchipelException e) {
                // On error the previous value is kept.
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
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    if (session.getCurrentBatchJob().getID() == bj.getID()) {
                        // Another session holding the same batch job is tolerated only when its
                        // workstation code equals the job's use-at workstation.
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
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            // The excluded session, normally the caller's own, is skipped.
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    if (session.getCurrentBatchJob().getID() == bj.getID()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ArrayList getBatchJobLockedByAnotherSession(Session excludeSession) throws ServerArchipelException {
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        ArrayList batches = new ArrayList();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getCurrentBatchJob() != null) {
                    // Returns the current batch job of every other session that has one.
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
        // Requires the unique-garment setting, no BATCHJOB module and the INTERNALCALC module.
        return (isDatabaseSettingsOverAllUniqueGarmentID() && !getInstance().hasModule(currentPlant, "BATCHJOB") && getInstance().hasModule(currentPlant, "INTERNALCALC"));
    }

    public void registerFormName(long currentSysUserID, boolean register, String formName) {
        // The line names the form and whether it was opened or closed.
        String msg = Calendar.getInstance().getTime() + ": SessionID " + currentSysUserID + ((register) ? (", opened form: ") : (", closed form: ")) + formName;
        ExceptionHandlerServer.addToLogOnly(msg);
    }

    public void setServerLogLevel(int serverLogLevelx) {
        // Static, so it applies to every instance and to all later logins and logouts.
        AppServer.serverLogLevel = serverLogLevelx;
    }

    public int getServerLogLevel() {
        return AppServer.serverLogLevel;
    }

    public boolean isBatchAddLocked(Batch masterBatch, Session excludeSession) throws ServerArchipelException {
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // masterBatch is not consulted; any other session with the add-batch flag counts.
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

    public Batch getAddedBatchByAnotherSession(Session excludeSession, Batch forBulkMaster) throws ServerArchipelException {
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                if (session.getAddedBatch() != null) {
                    // Without a bulk master the first other session's added batch is returned;
                    // otherwise only one whose bulk master has the same ID.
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
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session.getObjectID() != excludeSession.getObjectID()) {
                // Any other session with the soil report lock makes this true.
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
        return (hasModule(plantCode, "BDE") || hasModule(plantCode, "CORRECTIONSINVOICESINADVANCE"));
    }

    public WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest) throws
            RemoteException, ServerArchipelException, Exception {
        // The session is found by workstation number; none means no response.
        Session session = getSessionByWorkStation(webServiceRequest.getWorkStationNumber());
        if (session == null) {
            return null;
        }
        ProcessRequestHelper processRequestHelper = new ProcessRequestHelper(session, webServiceRequest);
        // The helper runs on its own thread and is awaited with join, so the call is synchronous;
        // the session is passed explicitly because the new thread does not share this thread's
        // session stack.
        processRequestHelper.start();
        processRequestHelper.join();
        return processRequestHelper.getWebServiceResponse();
    }

    public Session getSessionByWorkStation(String code) {
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            // The first session in list order whose workstation code matches exactly is returned.
            if (session.getWorkstation() != null) {
                if (session.getWorkstation().getCode().equals(code)) {
                    return session;
                }
            }
        }
        return null;
    }

    public boolean isUseWebServices() {
        // True only for two fixed company codes; any other code, or none, gives false.
        if (databaseSettingsCode != null) {
            if (databaseSettingsCode.equals("BNL") ||
                    databaseSettingsCode.equals("BDE")) {
                return true;
            }
        }
        return false;
    }

    public void registerImportProcessForBusinessUnit(Session userSession, long businessUnitID) throws Exception {
        // Guards a null list, which can only occur during construction.
        if (allSessions == null) {
            return;
        }
        Iterator it = new ArrayList<Session>(allSessions).iterator();
        long buID = -1;
        while (it.hasNext()) {
            Session session = (Session) it.next();
            // Any session, the caller's own included, already locking this business unit blocks a
            // second import.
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
        // Logs with priority 1 and no user ID, -1.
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
                // The old logging transaction is released under the connection checks below.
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
    }
	
	@Override
	public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, 
			String msg, 
			int priority, 
			long systemUser_ID) throws ServerArchipelException {
		recreateTransactionForDBLogging();
		// Zero or negative part IDs and empty messages are ignored.
		if (absLogProcessJobPartID > 0 && msg != null && !msg.equals("")) {
			// -1 stands for the default priority, 1.
			if (priority == -1) {
				priority = 1;
			}
			try {
				AbsLogProcessJobLine absLogProcessJobLine = new AbsLogProcessJobLine();
				absLogProcessJobLine.setPriority(priority);
				absLogProcessJobLine.setAbsLogProcessJobPart(new AbsLogProcessJobPart(absLogProcessJobPartID));
				absLogProcessJobLine.setSystemUserID(systemUser_ID);
				// messages longer than maxLength are stored as several lines
				String remainingMsg = msg;
				int remainingLength = remainingMsg.length();
				// Messages are stored in chunks of 1000 characters: 2500 characters become rows of
				// 1000, 1000 and 500, while exactly 1000 is one row.
				int maxLength = 1000;
				boolean previousSplit = true;
				while (remainingLength > maxLength) {
					if (remainingLength > maxLength) {
						String chunk = remainingMsg.substring(0, maxLength);
						remainingMsg = remainingMsg.substring(maxLength, remainingMsg.length());
						// One line object is reused for every chunk, changing only the message.
						absLogProcessJobLine.setMessage(chunk);
						previousSplit = true;
					} else {
						if (!previousSplit)
							absLogProcessJobLine.setMessage("");
						previousSplit = false;
					}
					pdAbsLogProcessJobLine.create(transactionForDBLogging, absLogProcessJobLine);
					remainingLength = remainingMsg.length();
				}
				// A remainder that is only whitespace is not written.
				if (remainingMsg != null && remainingMsg.trim().length() > 0) {
					absLogProcessJobLine.setMessage(remainingMsg);
					pdAbsLogProcessJobLine.create(transactionForDBLogging, absLogProcessJobLine);
				}
			} catch (Exception ex) {
				// A closed connection is recreated, but the failed record is not written again.
				if (ex instanceof DbConnectionClose) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
					closeCreateTransactionForDBLogging();
				} else {
					ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
				}
			}
		}
	}

	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) throws ServerArchipelException {
		return createAbsLogProcessJobPart(absLogProcessJobPart, -1);
	}

	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart, long systemUser_ID) throws ServerArchipelException {
		long absLogProcessJobPart_id = -1;
		recreateTransactionForDBLogging();
		try {
			try {
				// The parent job is loaded to copy its user ID; a load failure is logged and
				// processing continues.
				pdAbsLogProcessJob.loadInfo(transactionForDBLogging, absLogProcessJobPart.getAbsLogProcessJob());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
			}
			absLogProcessJobPart.setSystemUserID(absLogProcessJobPart.getAbsLogProcessJob().getSystemUserID());
			absLogProcessJobPart_id = pdAbsLogProcessJobPart.create(transactionForDBLogging, absLogProcessJobPart);
			absLogProcessJobPart.setID(absLogProcessJobPart_id);
		} catch (Exception ex) {
			// On failure the part is returned without a new ID assigned here.
			absLogProcessJobPart_id = -1;
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid, this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			}
		}
		return absLogProcessJobPart;
	}

	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) {
		recreateTransactionForDBLogging();
		// The connection check runs even when the ID is invalid.
		if (absLogProcessJobID <= 0) return;
		try {
			pdAbsLogProcessJob.updateAbsLogProcessJobForEndTimestamp(transactionForDBLogging, absLogProcessJobID);
		} catch (Exception ex) {
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		}
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id, long workstation_id) {
		// Chains to the full form with no user, -1, and no plant process.
		return createAbsLogProcessJobObject(dialogCode, plant_id, workstation_id, -1, "");
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation contextAbsLogProcessJob) {
		recreateTransactionForDBLogging();
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
		try {
			// The dialog is linked only when its code resolves; lookup errors are logged.
			if (contextAbsLogProcessJob.getDialogCode() != null) {
				long dialog_id = -1;
				try {
					dialog_id = pdDialogs.getDialogID(transactionForDBLogging, contextAbsLogProcessJob.getDialogCode());
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
				}
				if (dialog_id > -1) {
					absLogProcessJob.setDialog(new Dialogs(dialog_id));
				}
			}
			// Without a start date the current time is used.
			if (contextAbsLogProcessJob.getStartdate() != null) {
				absLogProcessJob.setStartTimestamp(contextAbsLogProcessJob.getStartdate());
			} else {
				absLogProcessJob.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
			}
			absLogProcessJob.setPlant(new Plant(contextAbsLogProcessJob.getPlant_id()));
			// -999 means no workstation and, below, no plant process.
			if (contextAbsLogProcessJob.getWorkstation_id() != -999) {
				absLogProcessJob.setWorkstation(new Workstation(contextAbsLogProcessJob.getWorkstation_id()));
			}
			absLogProcessJob.setSystemUserID(contextAbsLogProcessJob.getSystemUser_ID());

			if (contextAbsLogProcessJob.getPlantprocess_id() != -999) {
				absLogProcessJob.setPlantProcess(new PlantProcess(contextAbsLogProcessJob.getPlantprocess_id()));
			}

			// On any error the job is null, so callers must check before use.
			long absLogProcessJob_id = pdAbsLogProcessJob.create(transactionForDBLogging, absLogProcessJob);
			absLogProcessJob.setID(absLogProcessJob_id);
		} catch (Exception ex) {
			absLogProcessJob = null;
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		}
		return absLogProcessJob;
	}
	
	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id, long workstation_id, long systemUser_ID) {
		return createAbsLogProcessJobObject(dialogCode, plant_id, workstation_id, systemUser_ID, null);
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id, long workstation_id, long systemUser_ID, String mobileDeviceCode) {
		// A plant process ID of -1 means none is linked.
		return createAbsLogProcessJobObject(dialogCode, plant_id, -1, workstation_id, systemUser_ID, mobileDeviceCode);
	}

	public AbsLogProcessJob createAbsLogProcessJobObject(String dialogCode, long plant_id,long plantProcess_id, long workstation_id, long systemUser_ID, String mobileDeviceCode) {
		recreateTransactionForDBLogging();
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
		try {
			if (dialogCode != null) {
				long dialog_id = -1;
				try {
					dialog_id = pdDialogs.getDialogID(transactionForDBLogging, dialogCode);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
				}
				if (dialog_id > -1) {
					absLogProcessJob.setDialog(new Dialogs(dialog_id));
				}
			}
			long mobileDeviceID = -1l;
			if (mobileDeviceCode != null) {
				try {
					// The device ID is looked up by code; a failed lookup is logged and no device
					// is linked.
					mobileDeviceID = HelperService.getIDByCode(transactionForDBLogging, "MOBILEDEVICE", "CODE", "MOBILEDEVICE_ID", mobileDeviceCode);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "MOBILE DEVICE CODE not found " + mobileDeviceCode);
				}
			}
			absLogProcessJob.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
			absLogProcessJob.setPlant(new Plant(plant_id));
			// Plant process and workstation are linked only for positive IDs.
			if (plantProcess_id >0) {
				absLogProcessJob.setPlantProcess(new PlantProcess(plantProcess_id));
			}
			if (workstation_id > 0) {
				absLogProcessJob.setWorkstation(new Workstation(workstation_id));
			}
			absLogProcessJob.setSystemUserID(systemUser_ID);
			if (mobileDeviceID > 0l) {
				absLogProcessJob.setMobileDevice(new MobileDevice(mobileDeviceID));
			}
			long absLogProcessJob_id = pdAbsLogProcessJob.create(transactionForDBLogging, absLogProcessJob);
			// The stored ID is set on the returned job; on error the job is null.
			absLogProcessJob.setID(absLogProcessJob_id);
		} catch (Exception ex) {
			absLogProcessJob = null;
			if (ex instanceof DbConnectionClose) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "connection was found closed/ invalid , this record is not logged in database!");
				closeCreateTransactionForDBLogging();
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		}
		return absLogProcessJob;
	}

	/**
	 * Checks whether the BU code is one of the fixed LST business unit codes.
	 * @param buCode The code of the BU to check.
	 * @return TRUE if this BU must be managed for LST, FALSE otherwise.
	 */
	public boolean isBUCodeFromLST(String buCode) {
		// Eleven fixed codes count; any other code gives false.
		if ((!buCode.equals("2430")) && (!buCode.equals("2440")) && (!buCode.equals("3210")) &&
			(!buCode.equals("3610")) && (!buCode.equals("3910")) && 
			(!buCode.equals("8600")) && (!buCode.equals("8700")) &&
			(!buCode.equals("8900")) && (!buCode.equals("8400")) &&
			(!buCode.equals("8300")) && (!buCode.equals("7410"))) {
			return false;
		}
		return true;
	}

//------------------------------- Report Server Methods----------------------------	
	public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {		
		Transaction trans = null; 
		try{			
			// Binds the server session for the duration and wraps any failure in a system load
			// error.
			startNestedSession(serverSession);

			trans = TransactionManager.getInstance().getTransaction(serverSession);
			return buildListOfReportServers(trans);
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			throw new ServerArchipelException("",res.getString("msgFail_to_load_system"));
		}finally{
			if (trans != null){				
				TransactionManager.getInstance().releaseTransaction(trans); //release transaction
			}			
			endNestedSession();
		}
	}
	
	public HashMap<Long, ReportServerCluster> buildListOfReportServers(Transaction trans) throws ServerArchipelException {
		HashMap<Long, ReportServerCluster> allReportServerClustersByID  = new HashMap<Long, ReportServerCluster>();
		//----------
		//Criteria for the active report servers of active clusters
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("reportserverclusteractive", 1, Boolean.valueOf(true), 9);
		sc.addCondition("active", 1, Boolean.valueOf(true), 9);
		//----------
		//Obtain default Report Server Cluster
		SelectionCriteria sc2 = new SelectionCriteria();
		// The default cluster for report type 0 is seeded first with an empty server list, so it
		// is present even without active servers.
		sc2.addCondition("defaultservercluster", 1, Boolean.valueOf(true), 9);
		sc2.addCondition("reporttype", 1, Integer.valueOf(0), 9);
		ArrayList clusters = pdReportServerCluster.getCollection(trans, sc2);
		if (clusters != null && clusters.size() >= 1) {
			ReportServerCluster def = (ReportServerCluster)clusters.get(0);
			def.setAllReportServers(new ArrayList<ReportServer>());
			allReportServerClustersByID.put(def.getID(), def);
		}

		//----------
		//We obtain all the Report Server objects			
		ArrayList rsList = pdReportServer.getCollection(trans, sc);			
		Iterator it = rsList.iterator();			
		while (it.hasNext()) {				
			ReportServer rs = (ReportServer)it.next();				
			//Check if the cluster with this id already exists				
			ReportServerCluster rsc = rs.getReportServerCluster();				
			// Servers of the same cluster are pointed at one shared cluster object, so each server
			// list is complete.
			ReportServerCluster aux = allReportServerClustersByID.get(rsc.getID());				
				
			if (aux == null){						
				rsc.setAllReportServers(new ArrayList<ReportServer>());						
				allReportServerClustersByID.put(rsc.getID(), rsc);	
			}else{						
				rsc = aux;						
				rs.setReportServerCluster(rsc);					
			}				
	
			//Just add the report server to the cluster								
			rsc.getAllReportServers().add(rs);				
		}			

		//----------
		//Pick a random initial RoundRobin point for each cluster,
		//so it does not always start from the same server
		it = allReportServerClustersByID.values().iterator();			
		Random gen = new Random();
		while (it.hasNext()) {				
			ReportServerCluster rcs = (ReportServerCluster)it.next();				
			if (rcs.getAllReportServers().size() > 0) {
				// The round robin starts at a random server: a cluster of 3 starts at index 0, 1
				// or 2.
				rcs.setRoundRobin(gen.nextInt(rcs.getAllReportServers().size()));
			}
			
			//Must populate the rest of the details
			pdReportServerCluster.loadInfo(trans, rcs);			
		}			
		//----------------------------------------
				
		return allReportServerClustersByID;
	}
//------------------------------- Report Server Method end ----------------		
	
	public long testOverhead(){
		// Does no work, so the result is about 0 ms; the cost of the remote call lies outside this
		// measurement.
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		return (endTime - startTime);		
	}
	
	public boolean isSnmpAgentEnabled() {
		boolean result = false;
		try {
			// Failures are logged and read as false.
			result = ServerMgr.getInstance().isSnmpAgentEnabled();
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			result = false;
		}
		return result;
	}
	
	public boolean isEnterpriseModeEnabled() {
		boolean result = false;
		try {
			// Failures are logged and read as false.
			result = ServerMgr.getInstance().isEnterpriseModuleEnabled();
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			result = false;
		}
		return result;
	}
	
	public boolean isUserGroupDialogAccessModuleEnabled() {
		boolean result = false;
		try {
			// Failures are logged and read as false.
			result = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			result = false;
		}
		return result;
	}
	
	public String getEnvironment() {
		return databaseSettingsEnvironment;
	}
	
	public String getTablespaceName() {
		return databaseSettingsTablespaceName;
	}
	
	public void setTablespaceName(String indxTS) {
		databaseSettingsTablespaceName = indxTS;
	}
	
	public String getDataTblspaceName() {
		return databaseSettingsDataTblspaceName;
	}
	
	public void setDataTblspaceName(String dataTS) {
		databaseSettingsDataTblspaceName = dataTS;
	}
	
	public ArrayList getCounterPendingContacts() throws ServerArchipelException  {
		Transaction trans = null; 
		try{
			trans = TransactionManager.getInstance().getTransaction(serverSession);
			return pdContact.getCountersPendingContacts(trans);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public void updateDatabaseEnvironmentSetting(String environment)
	{
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();
			// Updates every DATABASESETTINGS row; databaseSettingsEnvironment keeps its old value
			// until loadDatabaseSettings runs again.
			stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS  SET ENVIRONMENT = ? ");
			int idx = 1;
			stmt.setString(idx++, environment);
			stmt.executeUpdate();
			trans.commit();
		} catch(Exception ex)  {
			 ExceptionHandlerServer.handleWithLogOnly(ex,"Error updating DatabaseSettings!");
			 return;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex," ");
			}
			if (trans!= null) TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	public void enableScansExtralogging(boolean enable) {
		scansLoggingEnabled = enable;
	}

	public boolean isScansExtraloggingEnabled() {
		return scansLoggingEnabled;
	}

	/**
	 * checks NLS_TERRITORY value from DATABASESETTINGS table vs. NLS_TERRITORY of the database session;
	 * fills the DATABASESETTINGS value if it is empty.
	 */
	public void checkDatabaseSettingsNlsTerritory() {
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String nlsTerritory = null;
		String nlsTerritoryDS = null;
		String sid = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();

			// Reads the session's NLS territory and the stored one in one query.
			stmt = conn.prepareStatement("select (select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = 'NLS_TERRITORY')"
										 + ",  (select NLS_TERRITORY from DATABASESETTINGS), sys_context('USERENV', 'SID') from dual");
			rs = stmt.executeQuery();
			if (rs.next()) {
				nlsTerritory = rs.getString(1);
				nlsTerritoryDS = rs.getString(2);
				sid = rs.getString(3);
			}
			// An empty stored value is filled with the session's territory and committed.
			if (nlsTerritoryDS == null || nlsTerritoryDS.equals("")) {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

				stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS SET NLS_TERRITORY = ? ");
				stmt.setString(1,  nlsTerritory);
				stmt.executeUpdate();
				trans.commit();

				nlsTerritoryDS = nlsTerritory;
			}
			// A mismatch is reported as a warning only; nothing is changed.
			if (!nlsTerritory.equals(nlsTerritoryDS)) {
				String str = "WARNING! Incompatible Databasesetting.NLS_TERRITORY value = " + nlsTerritoryDS
							 + ". Session is using NLS_TERRITORY = " + nlsTerritory;
				ServerMgr.getInstance().addMessage(str);
				ExceptionHandlerServer.addToLogOnly(str, 1);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking DatabaseSettings!");
			return;
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, " ");
			}
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public ArrayList<String> getNLSTerritory() {
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> nlsTerritories = new ArrayList<String>();

		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();

			stmt = conn.prepareStatement("select (select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = 'NLS_TERRITORY')"
										 + ",  (select NLS_TERRITORY from DATABASESETTINGS) from dual");
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Index 0 holds the session value and index 1 the stored value; on error the list
				// is empty.
				nlsTerritories.add(rs.getString(1));
				nlsTerritories.add(rs.getString(2));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, " ");
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, " ");
			}
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
		return nlsTerritories;
	}

	/**
	 * gets the message that will be shown at login time
	 * @return database entry DatabaseSettings.MESSAGEATLOGIN
	 */
	public String getMessageAtLogin() throws ServerArchipelException {
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String s = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();

			stmt = conn.prepareStatement(" SELECT messageatlogin FROM DATABASESETTINGS ");
			rs = stmt.executeQuery();

			// Null when the table has no row or the column is empty.
			if (rs.next()) {
				s = rs.getString(1);
			}

			return s;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("msgCan_not_read_database"), null, Locale.getDefault());
			return null;
		} finally {
			try {
				if (stmt != null) stmt.close();
				if (rs != null) rs.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, res.getString("msgCan_not_read_database"), null, Locale.getDefault());
			}
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * checks if a workstation exists in database.
	 *
	 * @param description Workstation description (e.g. TV1, TV2)
	 * @return Workstation object or null
	 */
	public Workstation getExistingWorkstation(String description) throws ServerArchipelException {
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Workstation workstation = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();
			// Among workstations with this description, the one used most recently is returned.
			String sqlStatement = " SELECT w.workstation_id FROM workstation w WHERE w.description = ? ORDER BY w.datelastused DESC ";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, description);
			rs = stmt.executeQuery();
			DTOBusinessUnit bu = null;

			if (rs.next()) {
				workstation = new Workstation(rs.getLong(1));
				pdWorkstation.load(trans, workstation);
			}
		} catch (Exception ex) {
			workstation = null;
			ExceptionHandlerServer.handle(ex, "", null, Locale.getDefault());
		} finally {
			try {
				if (stmt != null) stmt.close();
				if (rs != null) rs.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, "", null, Locale.getDefault());
			}
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
		return workstation;
	}


	/**
	 * gets all the businessunits that are to be shown in Login client.
	 *
	 * @return list of DTOBusinessUnit
	 */
	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		Transaction trans = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOBusinessUnit> data = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			conn = trans.getConnection();
			// Sorted by description; null on error.
			stmt = conn.prepareStatement(" SELECT bu.businessunit_id, bu.code, bu.description, bu.plant_id FROM businessunit bu ORDER BY bu.description ");
			rs = stmt.executeQuery();
			DTOBusinessUnit bu = null;
			data = new ArrayList<DTOBusinessUnit>();
			while (rs.next()) {
				int idx = 1;
				bu = new DTOBusinessUnit(rs.getLong(idx++), rs.getString(idx++), rs.getString(idx++), rs.getLong(idx++));
				data.add(bu);
			}
		} catch (Exception ex) {
			data = null;
			ExceptionHandlerServer.handle(ex, "", null, Locale.getDefault());
		} finally {
			try {
				if (stmt != null) stmt.close();
				if (rs != null) rs.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, "", null, Locale.getDefault());
			}
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}


	/**
	 * checks if a SysUser exists in database.
	 *
	 * @param username
	 * @param password
	 * @param weightOvveride
	 * @param touchScreen boolean value that specifies whether using mobile touchscreen or no
	 * @throws RemoteException
	 * @throws InvalidSysUserException
	 * @throws ServerArchipelException
	 * @return the id of the SysUserProfile, or -1 on error
	 */
	public long verifyIfUserExists(String username, String password, boolean touchScreen, boolean weightOvveride) throws RemoteException, InvalidSysUserException, ServerArchipelException {
		Transaction trans = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();

			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, username);

			// Unknown users, missing weight override rights and wrong passwords all end with
			// InvalidSysUserException.
			if (sysUserProfile == null) {
				throw new InvalidSysUserException();
			}

			// With weightOvveride set, the user's weight override value must be exactly 1.
			if (weightOvveride && sysUserProfile.getWeightOverride() != 1) {
				throw new InvalidSysUserException();
			}

			// Unlike login, failures here are not counted toward lockout.
			if (!touchScreen) {
				sysUserProfile = pdSYSUser.findSysUser(trans, username, ABSCripto.decryptPassword(password));

				if (sysUserProfile == null) {
					throw new InvalidSysUserException();
				}

			} else {

				// touchscreen: compare the passwords case-insensitively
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

			return sysUserProfile.getID();
		} catch (InvalidSysUserException iue) {
			// Rethrown unchanged so the caller can tell a bad login from other errors, which give
			// -1.
			throw iue;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			return -1;
		} finally {
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * gets a workstation given the Workstationnumber.
	 *
	 * @param stationNumber (e.g. Y4801)
	 * @throws ServerArchipelException
	 */
	public Workstation getWorkstationByNumber(String stationNumber) throws ServerArchipelException {
		Transaction trans = null;
		Workstation ws = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			ws = (Workstation) pdWorkstation.getWorkstation(trans, stationNumber);
			// The workstation's plant is loaded too; on failure the workstation found so far,
			// possibly null, is returned.
			pdPlant.load(trans, ws.getBusinessUnit().getPlant());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			return ws;
		} finally {
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ws;
	}

	/**
	 * finds out if the machine on which the application servers runs has started with the noCommit parameter
	 */
	public boolean isNoCommitParameterSet() {
		return ServerMgr.getInstance().isNoCommitParameterSet();
	}

	/**
	 *  tests if the version of ORACLE used is greater or equal to the parameters sent here
	 */
	public boolean isOracleVersionGreaterOrEqualWith(int major, int minor) {
		// No known version gives false.
		if (oracleVersion == null) {
			return false;
		}

		int oracleMajor = Integer.valueOf(oracleVersion.getMajor());
		int oracleMinor = Integer.valueOf(oracleVersion.getMinor());

		// A higher major always passes; an equal major needs minor ≥ the requested one. Version
		// 12.2 passes (12,1) and (12,2) but fails (19,0).
		if (oracleMajor <= major) {
			if (oracleMajor == major && oracleMinor >= minor) {
			} else {
				return false;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	public void startDiagnostics(String id, String user, long duration, boolean threadStart, boolean serverHeapStart, boolean transactionLogStart, boolean scansLoggingStart) {
		// The flags choose which diagnostics start; duration limits the run.
		ServerDiagnostics.getInstance().start(id, user, duration, threadStart, serverHeapStart, transactionLogStart, scansLoggingStart);
	}

	/** {@inheritDoc} */
	public void stopDiagnostics() {
		ServerDiagnostics.getInstance().stop();
	}

	/**
	 * reads a file from the server and transfers it to the client as a gzip compressed remote stream.
	 */
	public RemoteInputStream getFile(String fileName) throws Exception {

		RemoteInputStreamServer istream = null;
		RemoteInputStream result = null;

		try {
			// The file is sent compressed through a remote stream.
			istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			result = istream.export();
			// After export the client owns the stream, so the field is cleared to keep finally
			// from closing it.
			istream = null;

			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			// The stream is closed here only when the export did not complete.
			if (istream != null) {
				istream.close();
			}
		}
	}

	public boolean removeFile(String fileName) {
		File file = new File(fileName);

		// False when the file is missing or cannot be deleted.
		if (file.exists()) {
			return file.delete();
		}

		return false;
	}

	public String getLogFolder() {
		return ABSFolders.getInstance().getLogFolder();
	}

	public DTOCode getBatchLockedInfo(Session excludeSession) throws ServerArchipelException {
		Iterator it = new ArrayList<Session>(allSessions).iterator();

		while (it.hasNext()) {
			Session crtSession = (Session)it.next();

			// The first other session holding the add-batch lock is reported with ID -1, its user
			// name and its workstation code.
			if (crtSession.getObjectID() != excludeSession.getObjectID() && crtSession.isLockedAddBatch()) {
				return new DTOCode(-1L, crtSession.getSysUserProfile().getName(), crtSession.getWorkstationCode());
			}
		}

		// No lock gives a DTOCode built from an empty string.
		return new DTOCode("");
	}

	public boolean isNewSchedulingMechanism() {
		// Read on every call, so a change to the static flag takes effect at once.
		return ABSUtil.newSchedulingMechanism;
	}

	public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
		// A newer registration replaces the session's earlier line.
		packingNoteLineProcessedBySession.put(session.getObjectID(), packingNoteLineId);
	}

	public synchronized void unregisterPackingNoteLinePerSession(Session session) {
		try {
			// Errors are only logged.
			packingNoteLineProcessedBySession.remove(session.getObjectID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	// check whether packing note line is processed by other session (other than provided one)
	public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined) {
		// Only sessions still in allSessions count; entries of removed sessions and of mobile
		// sessions are ignored.
		if (allSessions != null) {
			Iterator<Session> it = allSessions.iterator();

			while (it.hasNext()) {
				Session s = it.next();

				// The excluded session is skipped; a null exclusion checks every session.
				if (excludedSession != null && s.getObjectID() == excludedSession.getObjectID()) {
					continue;
				} else {
					Long value = packingNoteLineProcessedBySession.get(s.getObjectID());

					if (value != null && value.longValue() == packingNoteLined) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public UserSession getUserSession() {
		// The server side has no user session of its own.
		return null;
	}

	public static boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {
		// The static getters read the plant of the current thread's session, so a session with a
		// business unit must be bound.
		return getInstance().getBooleanSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static int getIntSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getIntSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static String getStringSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getStringSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static Float getFloatSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getFloatSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public static char getCharSettingValue(String settingName) throws ServerArchipelException {
		return getInstance().getCharSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
	}

	public BusinessUnit getFirstBusinessUnitOfPlant(PlantProcess plantprocess) throws ServerArchipelException {
		Transaction trans = null;

		try {
			// Uses a server-session transaction and the process's plant ID.
			trans = TransactionManager.getInstance().getTransaction(getServerSession());
			return pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * @return  the customerLocale
	 * @uml.property  name="customerLocale"
	 */
	public Locale getCustomerLocale() {
		doCheck();

		// Set once on first call to the JVM default locale and reused afterwards.
		if (customerLocale != null) {
			return customerLocale;
		}

		customerLocale = Locale.getDefault();
		return customerLocale;
	}

	public boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws RemoteException, Exception {
		String userName = systemuser;
		// The password is used as given, without decryption.
		String passwordDecrypted = password;
		boolean valid = true;

		doCheck();

		Transaction trans = null;

		try {
			trans = TransactionManager.getInstance().getServerTransaction();

			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, userName);

			try {
				sysUserProfile = pdSYSUser.findSysUser(trans, userName, passwordDecrypted);
			} catch (InvalidSysUserException iue) {
				// A failed password is counted without a plant, so only the failure time is
				// stored.
				invalidLogin(trans, null, userName);
				valid = false;

				throw iue;
			}

			Workstation ws = null;
			// The workstation must exist and load with its plant; otherwise the login is reported
			// invalid and the exception rethrown.
			ws = (Workstation) pdWorkstation.getWorkstation(trans, workstation, false);

			pdPlant.loadInfo(trans, ws.getBusinessUnit().getPlant());
		} catch (Exception ex) {
			valid = false;

			ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.", null);

			throw ex;
		} finally {
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}

		// Reaching this line means every check passed.
		return valid;
	}

	public synchronized boolean isLogoutWebMobileUser(long sessionID) throws ServerArchipelException {
		Iterator it = allSessions.iterator();

		while (it.hasNext()) {
			Session sessionNext = (Session)it.next();

			// True once the session number is no longer among the desktop sessions.
			if (sessionNext.getObjectID() == sessionID) {
				return false;
			}
		}
		return true;
	}

	/**
	 * the maintenance tasks that are repeated at a certain interval:
	 * <li> the task of timestamping the server <br>
	 * <li> the task of updating the cached lists <br>
	 */
	private class TaskUpdateServerCache extends TimerTask {

		/**
		 * minimum time (in milliseconds) between successive cache updates.
		 * 5 min
		 */
		private static final long TIMEOUT = 300000L;

		/**
		 * the last time when cache was refreshed to contain the most recent data
		 */
		private long lastUseTimeMillis = 0;

		/**
		 * called by scheduler in order to execute the <code>run</code> method every
		 * fixed amount of time.
		 */
		@Override
		public void run() {
			// startSession requires the timer thread to have no session bound; endSession in
			// finally unbinds it after each run.
			try {
				startSession(serverSession);

				ABSUtil.tryToRunGc();

				// update server timestamp
				try {
					// The timestamp is updated on every run; a failure is reported and the cache
					// refresh below is still attempted.
					updateServerTimestamp();
				} catch (Exception ex) {
					try {
						ExceptionHandlerServer.handle(ex, "", "Exception in Server Maintenance Task That Update Server Timestamp " + ex.toString(),
													  false, true, null, Locale.getDefault());
					} catch (Exception e) {
						// do nothing
					}
				}

				// if needed update cached data
				long inactiveTimeMillis = System.currentTimeMillis() - lastUseTimeMillis;

				// Refreshes only when at least 300,000 ms have passed since the last successful
				// refresh; the first run always refreshes because the start time is 0.
				if (inactiveTimeMillis >= TIMEOUT) {
					try {
						// The user list is refreshed first, then the cached data, then the
						// license.
						ServerMgr.getInstance().updateUI();
						updateServerCache();
						ServerMgr.getInstance().checkLicense();

						// Advanced only after success, so a failed refresh is retried on the next
						// run.
						lastUseTimeMillis += inactiveTimeMillis;
					} catch (Exception ex) {
						try {
							ExceptionHandlerServer.handle(ex, "", "Exception in Server Maintenance Task That Update Cached Lists thread " + ex.toString(),
														  false, true, null, Locale.getDefault());
						} catch (Exception e) {
							// do nothing
						}
					}
				}
			} finally {
				// Runs even when a step above failed, so the thread is free of sessions for the
				// next task.
				endSession();
			}
		}
	}
}
