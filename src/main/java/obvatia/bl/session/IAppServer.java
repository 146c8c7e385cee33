package obvatia.bl.session;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import com.healthmarketscience.rmiio.RemoteInputStream;

import obvatia.bl.Version;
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

	UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName,
			boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect)
			throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException,
			ChangePasswordException, InvalidVersionException, ServerArchipelException, SysAdminException,
			ServerShutDownException;

	UserSession loginMobileUser(String appVersion, String mobileUser, String password, String plantCode,
			String mobileDeviceCode) throws RemoteException, InvalidSysUserException, SysUserAlreadyLoggedInException,
			SysUserLockedOutException, ChangePasswordException, InvalidVersionException, ServerArchipelException,
			SysAdminException, WebServicesException, Exception;

	UserSession loginWebMobileUser(String mobileUser, String password, String stationNo) throws RemoteException,
			InvalidSysUserException, SysUserAlreadyLoggedInException, SysUserLockedOutException, ChangePasswordException,
			InvalidVersionException, ServerArchipelException, SysAdminException, WebServicesException, Exception;

	long verifyIfUserExists(String username, String password, boolean touchScreen, boolean weightOvveride)
			throws RemoteException, InvalidSysUserException, ServerArchipelException;

	boolean checkIfCanLoginToAppServer(String systemuser, String password, String workstation)
			throws RemoteException, Exception;

	void logout(long sessionID) throws RemoteException;

	void logoutMobileUser(long sessionID) throws RemoteException;

	boolean isLogoutWebMobileUser(long sessionID) throws RemoteException, ServerArchipelException;

	void setStationName(long sessionID, String stationNumber) throws RemoteException, ServerArchipelException;

	void refreshSessions() throws RemoteException;

	String getABSHomePage() throws RemoteException;

	Hashtable<Long, String> getAllSysUsersInfo() throws RemoteException, ServerArchipelException;

	String getSysUserName(long sysUserID) throws RemoteException;

	Version getOracleVer() throws RemoteException;

	String getOracleVersion() throws RemoteException;

	long getSequenceNextVal(String seqName) throws RemoteException, Exception;

	ArrayList getDialogsPerPlant(long plantID) throws RemoteException;

	ArrayList getDialogsForAllPlants() throws RemoteException;

	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
			throws RemoteException, ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId) throws RemoteException;

	IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat) throws RemoteException;

	void startDiagnostics(String id, String user, long duration, boolean threadStart, boolean serverHeapStart,
			boolean transactionLogStart, boolean scansLoggingStart) throws RemoteException;

	void stopDiagnostics() throws RemoteException;

	RemoteInputStream getFile(String fileName) throws RemoteException, Exception;

	boolean removeFile(String fileName) throws RemoteException;

	String getLogFolder() throws RemoteException;
}
