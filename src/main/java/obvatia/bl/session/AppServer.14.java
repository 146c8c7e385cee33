package obvatia.bl.session;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSCripto;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Singleton class that represents the application server.
 * The business executed by clients goes through the application server.
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());

	/**
	 * @uml.property  name="serverSession"
	 */
	transient private static Session serverSession = null;

	/**
	 * The registeredDBObject is linked to the database.
	 * @uml.property  name="registeredDBObject"
	 * @uml.associationEnd
	 */
	private ApplicationServer registeredDBObject;
	/**
	 * The load balancer.
	 * @uml.property  name="loadBalancer"
	 * @uml.associationEnd
	 */
	transient private ISlaveAppServer loadBalancer;

	/**
	 * @uml.property  name="serverShutDownTime"
	 */
	private Timestamp serverShutDownTime = null;

	/**
	 * @uml.property  name="oracleVersion"
	 */
	private Version oracleVersion = null;

	/**
	 * Customer Locale. It'll be set to Locale.getDefault() if not set otherwise.
	 * @uml.property  name="customerLocale"
	 */
	private Locale customerLocale = null;

	/**
	 * The IPD for the app server cluster.
	 * @uml.property  name="pdAppServerCluster"
	 * @uml.associationEnd
	 */
	transient private IPDAppServerCluster pdAppServerCluster;
	/**
	 * The IPD for the business unit.
	 * @uml.property  name="pdBusinessUnit"
	 * @uml.associationEnd
	 */
	transient private IPDBusinessUnit pdBusinessUnit;
	/**
	 * The IPD for the plant.
	 * @uml.property  name="pdPlant"
	 * @uml.associationEnd
	 */
	transient private IPDPlant pdPlant;
	/**
	 * The IPD for the Sys user profile.
	 * @uml.property  name="pdSYSUser"
	 * @uml.associationEnd
	 */
	transient private IPDSysUserProfile pdSYSUser;
	/**
	 * The IPD for the Workstation.
	 * @uml.property  name="pdWorkstation"
	 * @uml.associationEnd
	 */
	transient private IPDWorkstation pdWorkstation;
	/**
	 * The IPD for the Report parameters.
	 * @uml.property  name="pdReportParam"
	 * @uml.associationEnd
	 */
	transient private IPDReportParam pdReportParam;

	/**
	 * the packing note line currently processed by each session, keyed by session id,
	 * so that the same packing note line is used by a single session at a time.
	 * Example: (SessionId, PackingNoteLineId)
	 * @uml.property  name="packingNoteLineProcessedBySession"
	 */
	transient private HashMap<Long, Long> packingNoteLineProcessedBySession = new HashMap<Long, Long>();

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

			stmt = conn.prepareStatement("select (select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = 'NLS_TERRITORY')"
										 + ",  (select NLS_TERRITORY from DATABASESETTINGS), sys_context('USERENV', 'SID') from dual");
			rs = stmt.executeQuery();
			if (rs.next()) {
				nlsTerritory = rs.getString(1);
				nlsTerritoryDS = rs.getString(2);
				sid = rs.getString(3);
			}
			if (nlsTerritoryDS == null || nlsTerritoryDS.equals("")) {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

				stmt = conn.prepareStatement(" UPDATE DATABASESETTINGS SET NLS_TERRITORY = ? ");
				stmt.setString(1,  nlsTerritory);
				stmt.executeUpdate();
				trans.commit();

				nlsTerritoryDS = nlsTerritory;
			}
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

			if (sysUserProfile == null) {
				throw new InvalidSysUserException();
			}

			if (weightOvveride && sysUserProfile.getWeightOverride() != 1) {
				throw new InvalidSysUserException();
			}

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
		if (oracleVersion == null) {
			return false;
		}

		int oracleMajor = Integer.valueOf(oracleVersion.getMajor());
		int oracleMinor = Integer.valueOf(oracleVersion.getMinor());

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
			istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			result = istream.export();
			istream = null;

			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			if (istream != null) {
				istream.close();
			}
		}
	}

	public boolean removeFile(String fileName) {
		File file = new File(fileName);

		if (file.exists()) {
			return file.delete();
		}

		return false;
	}

	public String getLogFolder() {
		return ABSFolders.getInstance().getLogFolder();
	}

	public DTOCode getBatchLockedInfo(Session excludeSession) throws ServerArchipelException {
		Iterator it = allSessions.iterator();

		while (it.hasNext()) {
			Session crtSession = (Session)it.next();

			if (crtSession.getObjectID() != excludeSession.getObjectID() && crtSession.isLockedAddBatch()) {
				return new DTOCode(-1L, crtSession.getSysUserProfile().getName(), crtSession.getWorkstationCode());
			}
		}

		return new DTOCode("");
	}

	public boolean isNewSchedulingMechanism() {
		return ABSUtil.newSchedulingMechanism;
	}

	public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
		packingNoteLineProcessedBySession.put(session.getObjectID(), packingNoteLineId);
	}

	public synchronized void unregisterPackingNoteLinePerSession(Session session) {
		try {
			packingNoteLineProcessedBySession.remove(session.getObjectID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	// check whether packing note line is processed by other session (other than provided one)
	public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined) {
		if (allSessions != null) {
			Iterator<Session> it = allSessions.iterator();

			while (it.hasNext()) {
				Session s = it.next();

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
		return null;
	}

	public static boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {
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

		if (customerLocale != null) {
			return customerLocale;
		}

		customerLocale = Locale.getDefault();
		return customerLocale;
	}

	public boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation) throws RemoteException, Exception {
		String userName = systemuser;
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
				invalidLogin(trans, null, userName);
				valid = false;

				throw iue;
			}

			Workstation ws = null;
			ws = (Workstation) pdWorkstation.getWorkstation(trans, workstation, false);

			pdPlant.loadInfo(trans, ws.getBusinessUnit().getPlant());
		} catch (Exception ex) {
			valid = false;

			ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.", null);

			throw ex;
		} finally {
			if (trans != null) TransactionManager.getInstance().releaseTransaction(trans);
		}

		return valid;
	}

	public synchronized boolean isLogoutWebMobileUser(long sessionID) throws ServerArchipelException {
		Iterator it = allSessions.iterator();

		while (it.hasNext()) {
			Session sessionNext = (Session)it.next();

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
			try {
				startSession(serverSession);

				ABSUtil.tryToRunGc();

				// update server timestamp
				try {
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

				if (inactiveTimeMillis >= TIMEOUT) {
					try {
						ServerMgr.getInstance().updateUI();
						updateServerCache();
						ServerMgr.getInstance().checkLicense();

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
				endSession();
			}
		}
	}
}
