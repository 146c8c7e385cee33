package obvatia.bl.session;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;


public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge,
		IAppServerMgr {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res"); // Localization
	private static transient Session serverSession = null; // Unique session of the server
	//Contains server conection parameteres

	private String hostName; // name of this server
	private int serverport = 0; // port of this server

	// Registered database object for this server
	private ApplicationServer registeredDBObject; // registered database object for this server

	// Timers for Scheduled Processes
	private transient Timer timerServer = null; // Timer for Scheduled Processes
	private transient ArrayList<TaskScheduledProcess> scheduledProcesses = null; //Timers for Scheduled Processes

	private transient ISlaveAppServer loadBalancer; //Load Balancer on AppServer side

	/**
	 * -1 means not set, so the getter falls back to databaseSettingsReferenceYear.
	 */
	private int referenceYear = -1; // Reference ("current") year for this server
	private int referenceWeek = -1; // Reference ("current") week for this server

	//Synchronization flags for the following hashtables and arrays
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	//	Database Settings data DAL
	private String databaseSettingsServerLanCode = null;
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;

	// Database Access Layer objects
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDPeakUsers pdPeakUsers;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDSysUserProfile pdSYSUser;

	/**
	 * Tells if settlement is activated for the plant (through SYSTEMSETTINGS)
	 * @param s The user session
	 * @return true if the system setting SETTLEMENTACTIVE is Y for the user's plant
	 */
	public boolean isSettlementActive(Session s) throws ServerArchipelException {
		// Conversion sessions always report settlement as inactive.
		if (s.isConversion())
			return false;
		try {
			return getBooleanSettingValue(s.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
		} catch (Exception ex) {
			// XXX default if system setting is not found is false!
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! ");
			// Any lookup failure is logged only, and false is returned.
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
		// A session without a business unit or plant counts as not US.
		if (s.getCurrentBusinessUnit() != null && s.getCurrentBusinessUnit().getPlant() != null) {
			try {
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
			// The message is localized to the caller's locale, not the server's default bundle in
			// res.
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
		// Reads of system settings are serialized on the same lock object that guards the settings
		// data.
		synchronized (flagSynchronizedSystemSettingsHT) {
			try {
				SystemSettingMin ssMin = getSystemSetting(plant, settingName);
				return ssMin.isUsedAsDefault();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system") + " " + settingName + " "
						+ res.getString("msgfor_plant") + plant.getCode(), null, Locale.getDefault());
				// After the error is handled, false is returned, so a missing setting reads as
				// "not default".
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
			stmt = conn.prepareStatement(" select l.language_id, l.code from  " + " languages l"
					+ " order by l.language_id");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Languages are read in ascending ID order, so the lowest-ID code that starts with
				// the database server language code wins. For example, "EN" matches "EN_US". A
				// null code makes startsWith throw, which leads to the fallback below.
				if (rs.getString(2).startsWith(lanCode)) {
					Language lan = new Language(rs.getLong(1));
					lan.setCode(rs.getString(2));
					return lan;
				}
			}
			// This is caught by the catch below, so having no matching code also ends in the
			// lowest-ID fallback.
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
				// Any failure in the fallback, including an empty languages table, is reported as
				// "No languages defined!".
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
		// This requires serverSession to be set before it is called.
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
		// An explicitly set reference year above 0 overrides the database setting. The initial -1
		// means not set.
		if (referenceYear > 0)
			return referenceYear;
		return databaseSettingsReferenceYear;
	}

	/**
	 * Get reference (current) Week for this server
	 */
	public int getReferenceWeek() {
		doCheck();
		// An explicitly set reference week above 0 overrides the database setting. The initial -1
		// means not set.
		if (referenceWeek > 0)
			return referenceWeek;
		return databaseSettingsReferenceWeek;
	}

	/**
	 * doCheck runs before the sequence is read, as in the other public getters.
	 */
	public long getSequenceNextVal(String seqName) throws RemoteException, Exception {
		doCheck();
		return pdSYSUser.getSequenceNextVal(seqName);
	}

	// -----------------------------------------------------------------------------------
	//									 LICENSE MANAGEMENT
	// -----------------------------------------------------------------------------------

	public void storeLicenses(long stl, long ftl, Transaction trans) throws Exception {
		// This commits the caller's transaction but never releases it. Release stays with the
		// caller.
		try {
			pdPeakUsers.storeLicenses(trans, stl, ftl);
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
			pdPeakUsers.storeUsers(trans, singleUsers, fullUsers);
			trans.commit();
		} catch (Exception ex) {
			// A failure is passed to ExceptionHandlerServer.handle instead of being rethrown here.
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
		// ID 0 marks the object as not yet stored. getRegisteredServer fills it in if this host
		// and port are already registered.
		ApplicationServer as = new ApplicationServer(0L);
		as.setServerName(hostName.toUpperCase());
		as.setServerPort(serverport);
		as.setServerKey(hardwareKey);
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			pdApplicationServer.getRegisteredServer(trans, as);
			// The key is set again after the lookup so the saved row carries the given hardware
			// key, whatever the lookup loaded.
			as.setServerKey(hardwareKey);
			// An ID above 0 means a row already exists and is updated. Otherwise a new row is
			// inserted.
			if (as.getID() > 0) {
				pdApplicationServer.store(trans, as);
			} else {
				pdApplicationServer.create(trans, as);
			}
			trans.commit();
			// The field is replaced only after a successful commit. On failure it keeps its
			// previous value.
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
			// The lookup uses the upper-cased host name and the port, matching how the row is
			// written below.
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
		// The cast goes through Object so the instanceof test compiles whatever the declared
		// relation of the two types. -1 is returned when the object is not cluster content or has
		// no cluster.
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
			result = pdPlantProcess.isAnyProcessInProgress(trans);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		// Stays false if the query fails.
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
			pdPlantProcess.setToFailedProcessesInProgress(trans);
			trans.commit();
		} catch (Exception ex) {
			if (trans != null) {
				// The rollback happens before the error is handled, so no process is left partly
				// marked as failed.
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
			// This uses a transaction tied to the server session rather than a plain server
			// transaction, and it is always released.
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
				// The old mechanism selects processes by this server's host name and port. The new
				// one selects by cluster ID, which can be -1 when no cluster is known.
				sc.addCondition("appServerName", 1, getHostName(), 9);
				sc.addCondition("appServerPort", 1, Long.valueOf(getPortNumber()), 9);
			} else {
				// new scheduling mechanism
				sc.addCondition("APPSERVERCLUSTER_ID", 1, Long.valueOf(getAppServerClusterId()), 9);
			}
			sc.addCondition("active", 1, Boolean.valueOf(true), 9);
			al = pdPlantProcess.getCollection(trans, sc);
			// Remove fax processes if there's no FAXMODULE
			for (Iterator<PlantProcess> it = al.iterator(); it.hasNext();) {
				PlantProcess pp = it.next();
				// Only processes attached to a plant are checked. A failed license lookup counts
				// as having no FAXMODULE.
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
			// Any failure returns null rather than an empty list, so callers must test for null.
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
			// With the new mechanism, a server whose load balancer is not the master schedules
			// nothing itself. It only asks the master to refresh.
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}
		// Old scheduling mechanism or this is a MasterAppServer
		synchronized (flagSynchronizedScheduledProcesses) {
			if (scheduledProcesses == null) {
				// The list is created here so createAndScheduleProcess, which throws on a null
				// list, can run.
				scheduledProcesses = new ArrayList<TaskScheduledProcess>(1);
			}
			// 'U' and 'D' cancel the existing task for this plant process, and 'I' and 'U'
			// schedule a new one. So 'U' means cancel and reschedule, and any other op character
			// changes nothing.
			if ((op == 'U' || op == 'D') && scheduledProcesses != null && scheduledProcesses.size() > 0) {
				TaskScheduledProcess process;
				PlantProcess pp;
				for (Iterator<TaskScheduledProcess> it = scheduledProcesses.iterator(); it.hasNext();) {
					process = it.next();
					pp = process.getPlantProcess();
					if (pp.getID() == plantprocess.getID()) {
						process.cancel();
						it.remove();
						// purge removes the cancelled task from the timer queue at once instead of
						// leaving it until its next due time.
						timerServer.purge();
						// Only the first task with a matching ID is cancelled.
						break;
					}
				}
			}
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
		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, loadBalancer, null, null);
		if (scheduledProcesses == null) {
			throw new RuntimeException("Internal error. createTimerScheduledProcess(scheduledProcesses==null,...).");
		}
		Timestamp firstRun = null;
		// A future scheduled time is used as is. A time already past is moved forward and stored,
		// so a missed run is not fired at once on startup.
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
				// The recomputed time is saved through storeInfo so the database shows the same
				// next run as the timer.
				firstRun = plantprocess.computeScheduledDateTime();
				pdPlantProcess.storeInfo(trans, plantprocess);
				trans.commit();
				ExceptionHandlerServer.addToLogOnly(new StringBuilder().append("\t\tProcess ")
						.append(plantprocess.getProcess().getDescription()).append(" ").append(plantprocess.toString())
						.append(" ").append(" ").append("was not run on").append(" ").append(ts).append(". ")
						.append("It will be rescheduled on").append(" ").append(firstRun).append(".").toString(),
						5);
			} catch (Exception ex) {
				trans.rollback();
				ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
			} finally {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		// Fixed-rate scheduling repeats every getMillisecondsScheduledProcessFrequency()
		// milliseconds from firstRun. If the timer falls behind, java.util.Timer runs the missed
		// executions back to back to catch up.
		timerServer.scheduleAtFixedRate(process, new Date(firstRun.getTime()),
				plantprocess.getMillisecondsScheduledProcessFrequency());
		// A task already held for the same plant process ID is cancelled and dropped only after
		// the new task is scheduled. This keeps at most one task per plant process in the list.
		if (scheduledProcesses != null) {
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
		scheduledProcesses.add(process);
	}

}
