/*
 * Declares the operations the application server offers: logins and logouts for desktop, mobile
 * and web mobile users, session and workstation handling, plant process start and stop with
 * heartbeats, diagnostics, log file transfer, system settings and password rules, web service
 * requests, and server and database information. Every method declares RemoteException, so callers
 * must handle a failed remote call on each one. Logins return a UserSession, and session calls
 * such as logout and setStationName name that session by a numeric id.
 */
package obvatia.bl.session;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import com.healthmarketscience.rmiio.RemoteInputStream;

import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.plant.Plant;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IPlantProcess;

/**
 * The application server as clients and peer servers call it through the remote bridge.
 */
public interface IAppServer {

	/**
	 * The login overloads form a chain in which each repeats the previous parameter list and
	 * appends more; this first form is the only login whose throws clause leaves out
	 * ChangePasswordException, so its callers need not catch that exception.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion) throws RemoteException, InvalidSysUserException,
			SysUserAlreadyLoggedInException, SysUserLockedOutException, InvalidVersionException, ServerArchipelException,
			SysAdminException;

	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName)
			throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
			ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException;

	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,
			boolean isAutoLogin) throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
			SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException,
			SysAdminException;

	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,
			boolean isAutoLogin, boolean checkChangePassword) throws RemoteException, InvalidSysUserException,
			SysUserAlreadyLoggedInException, SysUserLockedOutException, ChangePasswordException, InvalidVersionException,
			ServerArchipelException, SysAdminException;

	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,
			boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen) throws RemoteException,
			InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException, ChangePasswordException,
			InvalidVersionException, ServerArchipelException, SysAdminException;

	/**
	 * The widest form adds a login plant id and a reconnect flag, and it is the only login that
	 * declares ServerShutDownException.
	 */
	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,
			boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect)
			throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
			ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException,
			ServerShutDownException;

	/**
	 * Both mobile logins also declare WebServicesException and plain Exception, so callers must
	 * handle any checked exception.
	 */
	UserSession loginMobileUser(String appVersion, String mobileUser, String password, String plantCode,
			String mobileDeviceCode) throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
			SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException,
			SysAdminException, WebServicesException, Exception;

	UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws RemoteException,
			InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException, ChangePasswordException,
			InvalidVersionException, ServerArchipelException, SysAdminException, WebServicesException, Exception;

	/**
	 * Unlike the logins, this yields a long rather than a UserSession, and it takes the
	 * touchScreen and weightOvveride flags as given.
	 */
	long verifyIfUserExists(String username, String password, boolean touchScreen, boolean weightOvveride)
			throws RemoteException, InvalidSysUserException, ServerArchipelException;

	boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation)
			throws RemoteException, Exception;

	/**
	 * The logout-style calls take the numeric session id rather than a UserSession object; only
	 * the web mobile variant returns a boolean.
	 */
	void logout(long sessionID) throws RemoteException;

	void logoutMobileUser(long sessionID) throws RemoteException;

	boolean isLogoutWebMobileUser(long sessionID) throws RemoteException, ServerArchipelException;

	void setStationName(long sessionID, String stationNumber) throws RemoteException, ServerArchipelException;

	void refreshSessions() throws RemoteException;

	String getABSHomePage() throws RemoteException;

	Hashtable<Long, String> getAllSysUsersInfo() throws RemoteException, ServerArchipelException;

	String getSysUserName(long sysUserID) throws RemoteException;

	/**
	 * getOracleVer returns a Version object, while getOracleVersion returns a String.
	 */
	Version getOracleVer() throws RemoteException;

	String getOracleVersion() throws RemoteException;

	/**
	 * Takes a sequence name and returns a long, and it declares plain Exception in addition to
	 * RemoteException.
	 */
	long getSequenceNextVal(String seqName) throws RemoteException, Exception;

	/**
	 * Both dialog lookups return a raw ArrayList, so the element type is not declared and callers
	 * must cast.
	 */
	ArrayList getDialogsPerPlant(long plantID) throws RemoteException;

	ArrayList getDialogsForAllPlants() throws RemoteException;

	/**
	 * Process control works through IHeartBeat objects: starting and killing a process each return
	 * one, and retrieveSlaveHeartBeat takes a master heartbeat and returns another.
	 */
	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
			throws RemoteException, ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId) throws RemoteException;

	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat) throws RemoteException;

	/**
	 * The duration is a long, and four flags select thread, server heap, transaction log and scans
	 * logging; stopDiagnostics takes no arguments.
	 */
	void startDiagnostics(String id, String user, long duration, boolean threadStart, boolean serverHeapStart,
			boolean transactionLogStart, boolean scansLoggingStart) throws RemoteException;

	void stopDiagnostics() throws RemoteException;

	/**
	 * Returns an RMIIO RemoteInputStream, so file content is streamed to the caller rather than
	 * sent as one value; removeFile reports its outcome as a boolean.
	 */
	RemoteInputStream getFile(String fileName) throws RemoteException, Exception;

	boolean removeFile(String fileName) throws RemoteException;

	String getLogFolder() throws RemoteException;

	long addWorkstationForLogin(Workstation obj) throws RemoteException, ServerArchipelException;

	/**
	 * Takes the old password, the new one and a retyped copy, and reports rejection through
	 * ChangePasswordException.
	 */
	void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword)
			throws RemoteException, ChangePasswordException, ServerArchipelException;

	boolean checkForInternalProcessingBU(String currentPlant) throws RemoteException, ServerArchipelException;

	void enableScansExtralogging(boolean enable) throws RemoteException;

	ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws RemoteException, ServerArchipelException;

	String getApplicationServerName() throws RemoteException;

	int getApplicationServerPort() throws RemoteException;

	String getCandidateWorkstationIdentifier() throws RemoteException;

	String getCompanyCodeAndLanguage() throws RemoteException, ServerArchipelException;

	Locale getCustomerLocale() throws RemoteException;

	String getEnvironment() throws RemoteException;

	Workstation getExistingWorkstation(String description) throws RemoteException, ServerArchipelException;

	String getMessageAtLogin() throws RemoteException, ServerArchipelException;

	ArrayList<String> getNLSTerritory() throws RemoteException;

	Plant getPlantInfoForLogin(long plantID) throws RemoteException, ServerArchipelException;

	int getReferenceWeek() throws RemoteException;

	int getReferenceYear() throws RemoteException;

	ArrayList<TaskScheduledProcess> getScheduledProcesses() throws RemoteException;

	String getServerLanguageCode() throws RemoteException;

	int getServerLogLevel() throws RemoteException;

	int getServerSelfTestStatus() throws RemoteException, Exception;

	SysUserProfile getServerSysUserInfo() throws RemoteException;

	/**
	 * Returns a plain Object, so callers must cast the setting to its expected type.
	 */
	Object getSettingValue(Plant plant, String settingName) throws RemoteException, ServerArchipelException;

	SoundConfiguration getSoundConfiguration(long id) throws RemoteException, ServerArchipelException;

	String getSysUserFullName(String userName) throws RemoteException, ServerArchipelException;

	/**
	 * Both overloads return a raw Hashtable, one for all plants and one for a given Plant.
	 */
	Hashtable getSystemSettingsList() throws RemoteException, ServerArchipelException;

	Hashtable getSystemSettingsList(Plant plant) throws RemoteException, ServerArchipelException;

	Workstation getWorkstationByNumber(String stationNumber) throws RemoteException, ServerArchipelException;

	/**
	 * The one-argument overload omits the computer-name search flag.
	 */
	Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName)
			throws RemoteException, ServerArchipelException;

	Workstation getWsInfoForLogin(String code) throws RemoteException, ServerArchipelException;

	boolean hasInvoiceSubscriptions(String plantCode) throws RemoteException, ServerArchipelException;

	boolean isBUCodeFromLST(String buCode) throws RemoteException;

	boolean isDatabaseSettingsOverAllUniqueGarmentID() throws RemoteException;

	boolean isEnterpriseModeEnabled() throws RemoteException;

	/**
	 * Returns an int rather than a boolean, so callers compare against values that this interface
	 * does not define.
	 */
	int isExpiredModule(String plantCode, String moduleCode) throws RemoteException, ServerArchipelException;

	/**
	 * Takes the major and minor version numbers as two separate ints.
	 */
	boolean isOracleVersionGreaterOrEqualWith(int major, int minor) throws RemoteException;

	boolean isUseWebServices() throws RemoteException;

	boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws RemoteException, ServerArchipelException;

	WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest)
			throws RemoteException, ServerArchipelException, Exception;

	void registerFormName(long currentSysUserID, boolean register, String formName) throws RemoteException;

	void testDatabaseConnection() throws RemoteException, Exception;

	void updateAutoFlag(int autoFlagType, Flag flag) throws RemoteException;

	void updateDatabaseEnvironmentSetting(String environment) throws RemoteException;

	/**
	 * Takes the same DatabaseSettingsLoggingInfo type that DatabaseLoggingInfo holds.
	 */
	void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) throws RemoteException;

	void updateSystemSettingsList(SystemSetting ss) throws RemoteException, ServerArchipelException;

	void updateSystemSettingsListForPlant(Plant plant) throws RemoteException, ServerArchipelException;

	void updateWorkstationForLogin(Workstation obj) throws RemoteException, ServerArchipelException;

	/**
	 * Takes the complexity level and minimum length as ints and returns a String rather than a
	 * boolean.
	 */
	String validatePassword(String password, String loginName, int userGroupPasswordComplexity,
			int userGroupMinPasswordLength) throws RemoteException;
}
