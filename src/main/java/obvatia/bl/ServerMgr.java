/*
 * The constructor reads the settings once, makes this object the process-wide instance and sets
 * the static flags that other code reads through static getters. startServer runs doStart on its
 * own thread and waits for it. doStart checks versions, applies locale and time zone, reads and
 * stores the licence, registers the machine, starts the application server, hands it a naming
 * context and registers it as a Spring bean; any failure undoes what already ran and rethrows. The
 * licence lives in one volatile field that checkLicense replaces as a whole, and queries such as
 * hasModule copy it into a local first, so one answer never mixes two licences. Messages are
 * always logged, and they and user events reach the window only while one is set.
 */
package obvatia.bl;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.DialogNotFoundException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.license.LicenseDecoder;
import obvatia.proxy.IServerUI;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.HelperTools;

import org.apache.log4j.Logger;

/**
 * Hosts the application server: starts and stops it, binds it in the RMI registry, keeps the
 * licence, and passes user and message events on to the server window when there is one.
 */
public class ServerMgr implements IServerMgr, IABSServer {

	private static final Logger log = Logger.getLogger(ServerMgr.class);

	/**
	 * The values getServerState reports; a new manager starts in STATE_STOPPED.
	 */
	public static final int STATE_STARTED = 0;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_CLOSING = 6;

	/**
	 * Chosen by getServerType from the text of the JDBC URL.
	 */
	public static final int SERVER_TYPE_ORACLE = 0;
	public static final int SERVER_TYPE_MSSQL = 1;

	/** Bit of {@link #getSelfTestStatus()}: the versions of the jars were not checked. */
	public static final int SELFTEST_VERSION_UNCHECKED = 1;
	/** Bit of {@link #getSelfTestStatus()}: no valid licence. */
	public static final int SELFTEST_NO_LICENSE = 2;

	/**
	 * JNDI factory for a naming context backed by an RMI registry; createContext points it at the
	 * registry on rmiPort.
	 */
	private static final String REGISTRY_CONTEXT_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";

	/** The server keeps a transaction of its own for its log lines in the database. */
	public static boolean databaseLogging = false;

	/**
	 * Set by the latest constructor call, so building a second ServerMgr replaces what getInstance
	 * returns and also resets the static flags below.
	 */
	private static ServerMgr instance;
	private static boolean noRevision;
	private static boolean howLogging;

	/**
	 * Kept for later reads of license.file and db.home.
	 */
	private final Properties settings;
	private final String dbUrl;
	private final String dbUser;
	private final String dbPassword;
	private final String hostName;
	private final int rmiPort;
	private final int sessionTimeoutMin;
	private final boolean noCommit;
	private final boolean keyCheck;
	private final int serverLogLevel;

	private volatile int serverState = STATE_STOPPED;
	private volatile AppServer appServer;
	private volatile LicInfo licInfo;
	private volatile IServerUI serverUI;
	/**
	 * Stays -1 until doStart resets it to 0, after which failed checks OR their SELFTEST_* bits
	 * into it.
	 */
	private volatile int selfTestStatus = -1;
	/**
	 * Lets checkLicense report the same problem only once across repeated checks.
	 */
	private String lastLicenseMessage;
	/**
	 * Created or found once, then reused by every later start of the server.
	 */
	private Registry registry;

	public ServerMgr(Properties settings) {
		this.settings = settings;
		this.dbUrl = settings.getProperty("db.url");
		this.dbUser = settings.getProperty("db.user");
		this.dbPassword = settings.getProperty("db.password");
		this.hostName = settings.getProperty("server.host", "localhost");
		// A non-numeric value throws NumberFormatException here and stops construction.
		// Surrounding blanks are trimmed: " 2000 " gives 2000, and a missing key gives 1099.
		this.rmiPort = Integer.parseInt(settings.getProperty("rmi.port", "1099").trim());
		this.sessionTimeoutMin = Integer.parseInt(settings.getProperty("session.timeout", "0").trim());
		this.noCommit = flag("server.nocommit", false);
		this.keyCheck = flag("server.keycheck", true);
		this.serverLogLevel = Integer.parseInt(settings.getProperty("server.loglevel", "0").trim());
		noRevision = flag("server.norevision", false);
		howLogging = flag("server.howlogging", false);
		databaseLogging = flag("db.logging", false);
		// Assigned last, once every final field is set.
		instance = this;
	}

	private boolean flag(String key, boolean defaultValue) {
		String value = settings.getProperty(key);
		// A missing or blank value gives the default. Anything else goes through
		// Boolean.parseBoolean, so only "true" in any letter case is true: "TRUE" gives true,
		// while "yes" or "1" gives false.
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static ServerMgr getInstance() {
		if (instance == null) {
			throw new IllegalStateException("ServerMgr not created");
		}
		return instance;
	}

	public static boolean isCreated() {
		return instance != null;
	}

	public static boolean isLicenseCummulative() {
		ServerMgr mgr = instance;
		// Reads the instance and its licence once each, so a manager or licence replaced meanwhile
		// cannot give a mixed answer.
		LicInfo li = mgr == null ? null : mgr.licInfo;
		return li != null && li.isCummulative();
	}

	/**
	 * Version checks leave the revisions out.
	 */
	public static boolean isNoRevision() {
		return noRevision;
	}

	/**
	 * Imports log in detail how they handled each record.
	 */
	public static boolean isHowLogging() {
		return howLogging;
	}

	public void setServerUI(IServerUI serverUI) {
		this.serverUI = serverUI;
		if (serverUI != null) {
			// Pushes title, state and connection counts at once, so a window attached after the
			// start still shows current data.
			serverUI.setTitle(hostName, rmiPort, getDBSid(), dbUser);
			serverUI.showState(serverState);
			refresh();
		}
	}

	public AppServer getAppServer() {
		return appServer;
	}

	public String getHostName() {
		return hostName;
	}

	public int getRmiPort() {
		return rmiPort;
	}

	public String getServerVersion() {
		AppServer server = appServer;
		return server == null ? "" : server.getServerVersion();
	}

	// ------------------------------------------------------------------------------------------
	// start and stop
	// ------------------------------------------------------------------------------------------

	/**
	 * Builds and starts the application server and binds it as "RemoteBridge". The start runs on
	 * a thread of its own, since the application server binds its server session to the thread
	 * that creates it.
	 */
	@Override
	public synchronized void startServer() throws Exception {
		// Only a started server returns early. Since stopServer is synchronized on the same
		// object, a start and a stop never overlap.
		if (serverState == STATE_STARTED) {
			return;
		}
		FutureTask<Void> start = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				doStart();
				return null;
			}
		});
		Thread thread = new Thread(start, "ServerStart");
		thread.start();
		try {
			// Blocks the caller until doStart has finished on the ServerStart thread.
			start.get();
		} catch (ExecutionException e) {
			// Exceptions from doStart, checked or unchecked, are rethrown as themselves; an Error
			// leaves still wrapped in the ExecutionException.
			Throwable cause = e.getCause();
			addMessage("Server start failed: " + cause);
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}

	private void doStart() throws Exception {
		// Reset before the checks so the bits describe this start only.
		selfTestStatus = 0;
		HelperTools.makeFolder(ABSFolders.getInstance().getLogFolder() + File.separator + "processes");
		// Published before the checks, so getServerVersion, refresh and getDatabaseCode already
		// see this server during the start; the catch clears it again.
		AppServer server = new AppServer(hostName, rmiPort, sessionTimeoutMin, this, true);
		appServer = server;
		// Becomes true only after startUp has returned, so a failure before that point skips
		// shutDown.
		boolean timersRunning = false;
		try {
			server.retrieveVersions();
			server.retrieveDBVersions();
			checkVersion(server);
			server.checkDatabaseSettingsNlsTerritory();
			applyLocaleAndTimezone(server);
			// An unreadable licence does not throw here: checkLicense leaves licInfo null, and the
			// start goes on with that value.
			checkLicense();
			server.storeAllFromLicFile(licInfo);
			if (server.isNewSchedulingMechanism()) {
				server.registerApplicationServerNew(getHardwareKey());
			} else {
				server.registerApplicationServer(getHardwareKey());
			}
			server.setServerLogLevel(serverLogLevel);
			server.startUp();
			timersRunning = true;
			// The context and the Spring beans come last, so the beans only ever point to a server
			// whose startUp succeeded.
			server.setContext(createContext());
			Main.registerServerBeans(server, this);
		} catch (Exception ex) {
			if (timersRunning) {
				try {
					server.shutDown();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "Server shutdown after a failed start");
				}
			}
			// Unexported on every failure path, whether or not startUp ran.
			ABSUnicastRemoteObject.unexport(server);
			appServer = null;
			throw ex;
		}
		// STARTED is set only after every step above has succeeded.
		serverState = STATE_STARTED;
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.showState(STATE_STARTED);
			ui.setServerVersion(server.getServerVersion());
			ui.setTitle(hostName, rmiPort, getDBSid(), dbUser);
		}
		addMessage("Server " + server.getServerVersion() + " started on " + hostName + ":" + rmiPort);
		refresh();
	}

	/**
	 * The version check. A version given by hand stands for the server jars, whose api, common,
	 * patch and outside component versions are then not read: of AppServer.checkVersion only its
	 * database check can run, and it runs here with the same message.
	 */
	private void checkVersion(AppServer server) throws ServerArchipelException {
		if (Version.getVersionManualArgument() == null) {
			// Without a version given by hand, the application server runs its full check, leaving
			// revisions out when server.norevision is set.
			server.checkVersion(noRevision);
			return;
		}
		Version serverVersion = server.getServerVer();
		Version dbVersion = server.getDatabaseVer();
		// A missing database version counts as a mismatch, and the message shows both versions
		// from the bundle texts.
		if (dbVersion == null || !serverVersion.equals(dbVersion)) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
			throw new InvalidVersionException(res.getString("msgDatabase_version") + " " + dbVersion + "\n "
					+ res.getString("msgServer_version") + " " + serverVersion);
		}
		// The bit is recorded and a warning is shown, but the start goes on.
		selfTestStatus |= SELFTEST_VERSION_UNCHECKED;
		addMessage("WARNING! Server version " + serverVersion + " given by hand: only the database version was checked");
	}

	/**
	 * Locale and time zone of DATABASESETTINGS become the server's; plants without a time zone get
	 * the server's.
	 */
	private void applyLocaleAndTimezone(AppServer server) throws ServerArchipelException {
		ArrayList<?> localeAndTimezone = server.getDatabaseSettingsLocaleAndTimezone();
		// The list must hold the locale at index 0 and the time zone at index 1. A locale "de_CH"
		// becomes the language tag "de-CH".
		String locale = (String) localeAndTimezone.get(0);
		String timezone = (String) localeAndTimezone.get(1);
		if (locale != null && !locale.trim().isEmpty()) {
			Locale.setDefault(Locale.forLanguageTag(locale.trim().replace('_', '-')));
		}
		if (timezone != null && !timezone.trim().isEmpty()) {
			TimeZone.setDefault(TimeZone.getTimeZone(timezone.trim()));
		}
		// Uses the default zone after any change above, so plants get the DATABASESETTINGS zone
		// when one is set and the JVM zone otherwise.
		server.fillTimezoneInPlantTable(TimeZone.getDefault().getID());
	}

	private Context createContext() throws RemoteException, NamingException {
		if (registry == null) {
			try {
				registry = LocateRegistry.createRegistry(rmiPort);
			} catch (ExportException e) {
				registry = LocateRegistry.getRegistry(rmiPort);
			}
		}
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, REGISTRY_CONTEXT_FACTORY);
		// Always points at localhost, whatever server.host says, since the registry is created or
		// found on this machine.
		env.put(Context.PROVIDER_URL, "rmi://localhost:" + rmiPort);
		return new InitialContext(env);
	}

	/**
	 * The key this machine is registered with in APPLICATIONSERVER: the hardware address of its
	 * first network interface, else its host name.
	 */
	private String getHardwareKey() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null) {
				for (NetworkInterface ni : Collections.list(interfaces)) {
					// Loopback interfaces are skipped, and an interface without an address reports
					// null. The first interface in the platform's order that has an address wins.
					byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
					if (mac != null && mac.length > 0) {
						StringBuilder sb = new StringBuilder();
						for (byte b : mac) {
							// Each byte gives two upper-case hex digits, and negative bytes print
							// unsigned: bytes 0x00, 0x1A, 0xFA give "001AFA".
							sb.append(String.format("%02X", b));
						}
						return sb.toString();
					}
				}
			}
			// Reached when no interface had an address; the host name is used upper-cased.
			return InetAddress.getLocalHost().getHostName().toUpperCase();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot read the hardware key");
			// On any failure, the configured server.host is used, upper-cased.
			return hostName.toUpperCase();
		}
	}

	/**
	 * Shuts the application server down: users are logged out, timers stopped, the bridge unbound.
	 */
	@Override
	public synchronized void stopServer() {
		AppServer server = appServer;
		if (server == null) {
			// With nothing running, the state is simply forced to STOPPED.
			serverState = STATE_STOPPED;
			return;
		}
		// CLOSING is shown while the shutdown runs.
		serverState = STATE_CLOSING;
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.showState(STATE_CLOSING);
		}
		// shutDown runs inside the server's own session, and the finally block always ends that
		// nested session again.
		AppServer.startNestedSession(server.getServerSession());
		try {
			server.shutDown();
		} catch (Exception ex) {
			// Shutdown errors are only logged, so the server is still unexported and the state
			// still reaches STOPPED. Main also registers this method as a JVM shutdown hook.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Server shutdown");
		} finally {
			AppServer.endNestedSession();
		}
		ABSUnicastRemoteObject.unexport(server);
		appServer = null;
		serverState = STATE_STOPPED;
		if (ui != null) {
			ui.showState(STATE_STOPPED);
		}
		addMessage("Server stopped");
		refresh();
	}

	@Override
	public int getServerState() {
		return serverState;
	}

	@Override
	public boolean hasInProgressProcesses() throws ServerArchipelException {
		AppServer server = appServer;
		if (server == null) {
			return false;
		}
		// Same nested server session pattern as in stopServer.
		AppServer.startNestedSession(server.getServerSession());
		try {
			return server.isAnyProcessInProgress();
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Override
	public boolean hasConnectedUsers() {
		AppServer server = appServer;
		// Counts single-task and full connections together.
		return server != null && server.getConnectionsSingleCount() + server.getConnectionsFullCount() > 0;
	}

	/**
	 * Closing the server window asks first.
	 */
	@Override
	public boolean isKeyCheck() {
		return keyCheck;
	}

	public boolean isNoCommitParameterSet() {
		return noCommit;
	}

	/**
	 * 0 when the checks of the last start passed, else the SELFTEST_* bits that failed; -1 before
	 * the first start.
	 */
	public int getSelfTestStatus() {
		// The no-licence bit is added only once a start has run: a start with a version given by
		// hand and no licence gives 1 | 2 = 3. Before any start, the result stays -1 even without
		// a licence.
		int status = selfTestStatus;
		if (status >= 0 && licInfo == null) {
			status |= SELFTEST_NO_LICENSE;
		}
		return status;
	}

	// ------------------------------------------------------------------------------------------
	// database
	// ------------------------------------------------------------------------------------------

	/**
	 * 0 Oracle (also for H2 in Oracle mode), 1 SQL Server.
	 */
	public int getServerType() {
		// Case-insensitive: a URL containing "sqlserver" gives 1, and any other URL, or none,
		// gives 0.
		return dbUrl != null && dbUrl.toLowerCase().contains("sqlserver") ? SERVER_TYPE_MSSQL : SERVER_TYPE_ORACLE;
	}

	/**
	 * The database name at the end of the JDBC URL.
	 */
	public String getDBSid() {
		if (dbUrl == null) {
			return null;
		}
		String url = dbUrl;
		// Anything from the first semicolon on is dropped before the last ':', '/' or '\' is
		// looked for.
		int semicolon = url.indexOf(';');
		if (semicolon >= 0) {
			url = url.substring(0, semicolon);
		}
		// For "jdbc:oracle:thin:@host:1521:ORCL" the last ':' gives "ORCL"; for
		// "jdbc:oracle:thin:@//host:1521/SVC" the last '/' gives "SVC".
		int cut = Math.max(url.lastIndexOf(':'), Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\')));
		return url.substring(cut + 1);
	}

	public String getDBUser() {
		return dbUser;
	}

	public String getDBPassword() {
		return dbPassword;
	}

	public String getDatabaseHomeDir() {
		return settings.getProperty("db.home", "");
	}

	/**
	 * The database code of the licence; without a licence the code in DATABASESETTINGS.
	 */
	public String getDatabaseCode() {
		LicInfo li = licInfo;
		// The licence's code wins whenever it is present.
		if (li != null && li.getDatabaseCode() != null) {
			return li.getDatabaseCode();
		}
		AppServer server = appServer;
		// Otherwise the application server's company short name is used, and null when no server
		// is running.
		return server == null ? null : server.getCompanyShortName();
	}

	// ------------------------------------------------------------------------------------------
	// licence
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads the licence file again. A file that cannot be read leaves the server without licence.
	 */
	public void checkLicense() {
		// A relative path such as the default is resolved against the working directory.
		File file = new File(settings.getProperty("license.file", "obvatia.lic"));
		LicInfo li = null;
		String message;
		try {
			li = LicenseDecoder.decode(file);
			// An expired licence, or one without a date, is still kept; only a warning message is
			// built.
			message = isExpired(li.getExpireDate()) ? "WARNING! The licence expired on " + li.getExpireDate() : null;
		} catch (LicenseException ex) {
			// A LicenseException leaves li null, so the assignment below clears any licence loaded
			// earlier. Other exceptions propagate and leave the previous licence in place.
			message = "No valid licence: " + ex.getMessage();
		}
		licInfo = li;
		// Only a message that differs from the last one is shown and logged. A valid licence sets
		// the last message to null, so a later problem is reported again.
		if (message != null && !message.equals(lastLicenseMessage)) {
			addMessage(message);
			ExceptionHandlerServer.addToLogOnly(message);
		}
		lastLicenseMessage = message;
		refresh();
	}

	private static boolean isExpired(Date expireDate) {
		// Compares with the current moment, unlike module expiry, which compares with today's
		// midnight.
		return expireDate == null || expireDate.before(new Date());
	}

	public LicInfo getLicInfo() {
		return licInfo;
	}

	/**
	 * The last day of the licence; without a licence a day long past.
	 */
	public Date getExpireDate() {
		LicInfo li = licInfo;
		// The epoch stands before any real expiry date.
		return li == null || li.getExpireDate() == null ? new Date(0L) : li.getExpireDate();
	}

	/**
	 * Writes the licensed connection counts to the peak users table.
	 */
	public void storeLicenses(Transaction trans) throws Exception {
		AppServer.getInstance().storeLicenses(getMaxConnectionsSingle(), getMaxConnectionsFull(), trans);
	}

	public long getMaxConnectionsSingle() {
		LicInfo li = licInfo;
		return li == null ? 0L : li.getMaxConnectionsSingle();
	}

	@Override
	public long getMaxConnectionsFull() {
		LicInfo li = licInfo;
		return li == null ? 0L : li.getMaxConnectionsFull();
	}

	@Override
	public long getMaxActiveConnectionsCount() {
		// The sum of single-task and full licensed connections.
		return getMaxConnectionsSingle() + getMaxConnectionsFull();
	}

	public boolean isEnterpriseModuleEnabled() {
		LicInfo li = licInfo;
		return li != null && li.isEnterpriseModule();
	}

	public boolean isSnmpAgentEnabled() {
		LicInfo li = licInfo;
		return li != null && li.isSnmpAgent();
	}

	public boolean isUserGroupDialogAccessModuleEnabled() {
		LicInfo li = licInfo;
		return li != null && li.isUserGroupDialogAccessModule();
	}

	@Override
	public int hasModule(String plantCode, String moduleCode) {
		LicInfo li = licInfo;
		if (li == null) {
			// Result codes: -1 no licence, -2 plant not licensed, -3 module not licensed for the
			// plant, 1 expired, 0 valid.
			return -1;
		}
		PlantInfo plant = li.findPlant(plantCode);
		if (plant == null) {
			return -2;
		}
		Module module = plant.findModule(moduleCode);
		if (module == null) {
			return -3;
		}
		// Compared with today's midnight, so a module whose expiry date is today's midnight is
		// still valid for the whole day.
		return module.isExpired(today()) ? 1 : 0;
	}

	@Override
	public int hasOneOfModules(String plantCode, String... moduleCodes) {
		int result = -3;
		if (moduleCodes == null) {
			return result;
		}
		for (String moduleCode : moduleCodes) {
			int state = hasModule(plantCode, moduleCode);
			if (state == 0) {
				return 0;
			}
			// An expired result (1) sticks, and among negatives the one closest to zero is kept.
			// Codes giving -3 and -1 end with -1; codes giving -2, 1 and -3 end with 1; an empty
			// or null array gives -3.
			if (state == 1 || (result < 0 && state > result)) {
				result = state;
			}
		}
		return result;
	}

	@Override
	public String getModuleValue(String plantCode, String moduleCode) {
		LicInfo li = licInfo;
		PlantInfo plant = li == null ? null : li.findPlant(plantCode);
		Module module = plant == null ? null : plant.findModule(moduleCode);
		// Null when the licence, plant or module is missing. An expired module still gives its
		// value.
		return module == null ? null : module.getValue();
	}

	@Override
	public HashMap<String, HashMap<String, String>> cacheModuleLists() {
		HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
		LicInfo li = licInfo;
		if (li == null) {
			return result;
		}
		Date today = today();
		for (PlantInfo plant : li.getPlants()) {
			HashMap<String, String> modules = new HashMap<String, String>();
			for (Module module : plant.getModuleList()) {
				if (!module.isExpired(today)) {
					modules.put(module.getCode(), module.getValue());
				}
			}
			// Every plant gets an entry, an empty map when all its modules have expired, and a
			// later plant with the same code overwrites an earlier one.
			result.put(plant.getCode(), modules);
		}
		return result;
	}

	/**
	 * The modules the licence gives the plant.
	 */
	public ArrayList<Module> getModulesPerPlant(long plantID) {
		LicInfo li = licInfo;
		PlantInfo plant = li == null ? null : li.findPlant(plantID);
		// A new list, so changes by the caller leave the licence's list alone; the Module objects
		// themselves are shared.
		return plant == null ? new ArrayList<Module>() : new ArrayList<Module>(plant.getModuleList());
	}

	/**
	 * The dialogs of the plant's modules that have not expired.
	 */
	public ArrayList<Dialogs> getDialogsPerPlant(long plantID) {
		LicInfo li = licInfo;
		return dialogsOf(li == null ? null : li.findPlant(plantID), today());
	}

	/**
	 * The dialogs of all the plant's modules, expired ones too.
	 */
	public ArrayList<Dialogs> getAllDialogsPerPlant(long plantID) {
		LicInfo li = licInfo;
		// A null day makes dialogsOf skip the expiry test.
		return dialogsOf(li == null ? null : li.findPlant(plantID), null);
	}

	/**
	 * The dialogs of the modules of all licensed plants that have not expired, each code once.
	 */
	public ArrayList<Dialogs> getDialogsForAllPlants() {
		LinkedHashMap<String, Dialogs> byCode = new LinkedHashMap<String, Dialogs>();
		LicInfo li = licInfo;
		if (li != null) {
			Date today = today();
			for (PlantInfo plant : li.getPlants()) {
				for (Dialogs dialog : dialogsOf(plant, today)) {
					// Across plants, the first dialog seen for a code wins, and the insertion
					// order of the LinkedHashMap keeps the plant and module order.
					if (!byCode.containsKey(dialog.getCode())) {
						byCode.put(dialog.getCode(), dialog);
					}
				}
			}
		}
		return new ArrayList<Dialogs>(byCode.values());
	}

	/**
	 * Gives the dialog the code and module of its licence entry in the list.
	 * 
	 * @throws DialogNotFoundException
	 *             when the list has no dialog with its ID
	 */
	public void fillDialogInfo(Dialogs dialog, ArrayList<Dialogs> licensedDialogs) throws DialogNotFoundException {
		if (licensedDialogs != null) {
			for (Dialogs licensed : licensedDialogs) {
				// Matches by ID and copies only the code and module code onto the given dialog. A
				// null list or no match throws.
				if (licensed.getID() == dialog.getID()) {
					dialog.setCode(licensed.getCode());
					dialog.setModuleCode(licensed.getModuleCode());
					return;
				}
			}
		}
		throw new DialogNotFoundException("Dialog " + dialog.getID() + " is not licensed for this plant");
	}

	private static ArrayList<Dialogs> dialogsOf(PlantInfo plant, Date today) {
		LinkedHashMap<String, Dialogs> byCode = new LinkedHashMap<String, Dialogs>();
		if (plant != null) {
			for (Module module : plant.getModuleList()) {
				// A null day means expired modules are included.
				if (today != null && module.isExpired(today)) {
					continue;
				}
				for (Dialogs dialog : module.getDialogList()) {
					// Within a plant, the first module that lists a dialog code supplies it.
					if (!byCode.containsKey(dialog.getCode())) {
						byCode.put(dialog.getCode(), dialog);
					}
				}
			}
		}
		return new ArrayList<Dialogs>(byCode.values());
	}

	private static Date today() {
		// Midnight of the current day in the default time zone, which applyLocaleAndTimezone may
		// have changed.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	// ------------------------------------------------------------------------------------------
	// users and messages
	// ------------------------------------------------------------------------------------------

	@Override
	public void addUser(String userName, long sessionID, String sessionUUID, boolean singleTask, String stationName) {
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.addUser(userName, sessionID, singleTask, stationName);
		}
		// The station part is added only when a station name is given.
		addMessage("User " + userName + " connected, session " + sessionID + (stationName == null || stationName.isEmpty() ? "" : ", station " + stationName));
		refresh();
	}

	@Override
	public void addUserMsgReused(String userName, long sessionID) {
		// Only writes a message: the window's user list and counts stay as they are.
		addMessage("User " + userName + " reconnected to session " + sessionID);
	}

	@Override
	public void removeUser(long sessionID, String sessionUUID, boolean writeInLog) {
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.removeUser(sessionID);
		}
		// The window entry is removed in any case; writeInLog only controls the message.
		if (writeInLog) {
			addMessage("Session " + sessionID + " disconnected");
		}
		refresh();
	}

	@Override
	public void updateUser(long sessionID, String stationName) {
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.updateUser(sessionID, stationName);
		}
	}

	@Override
	public void disconnect(long sessionID) {
		AppServer server = appServer;
		if (server != null) {
			// Without a running server, nothing happens.
			server.logout(sessionID);
		}
	}

	/**
	 * Shows the current and licensed connection counts.
	 */
	@Override
	public void refresh() {
		IServerUI ui = serverUI;
		if (ui == null) {
			return;
		}
		AppServer server = appServer;
		// Shows 0 current connections while no server runs; the licensed maximums are 0 without a
		// licence.
		ui.setConnectionsSingleOpened(server == null ? 0L : server.getConnectionsSingleCount());
		ui.setConnectionsFullOpened(server == null ? 0L : server.getConnectionsFullCount());
		ui.setMaxConnectionsSingle(getMaxConnectionsSingle());
		ui.setMaxConnectionsFull(getMaxConnectionsFull());
	}

	public void updateUI() {
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.updateUI();
		}
		refresh();
	}

	public void addMessage(String message) {
		// Always logged at info level, even when no window is set.
		log.info(message);
		IServerUI ui = serverUI;
		if (ui != null) {
			ui.addMessage(message);
		}
	}
}
