/*
 * Exercises desktop, mobile and web mobile login on a running server, both by direct calls on
 * AppServer and through the RMI registry's RemoteBridge. On the bridge a RemoteInvocation carries
 * the interface, method name, parameter types, arguments and an optional session UUID. The server
 * starts once for the class, and each test runs bound to the server session and unbound
 * afterwards. Tests add their own users, groups, devices and settings under fixed ids, and put
 * shared rows such as the lockout setting and the login message back in finally blocks. Opened
 * desktop sessions are logged out, since a second login of a connected user is refused.
 */
package obvatia.bl.session;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Desktop login and logout through the remote bridge, the licence and password rules of
 * AppServer.login and the password change.
 */
class AppServerLoginTest {

	/**
	 * Signature of the eight-argument login overload; the bridge picks the method by name plus
	 * these types, so they must match the argument array element for element.
	 */
	private static final Class<?>[] LOGIN_TYPES = { String.class, String.class, boolean.class, String.class, String.class,
			int.class, String.class, boolean.class };

	/**
	 * Static because it is set once in start() and shared by all tests, and reassigned after the
	 * server restart in stoppedServerRefusesLoginUntilStartedAgain.
	 */
	private static AppServer appServer;

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		appServer = AppServer.getInstance();
	}

	/** Calls without a session UUID run in the server session, as AppServer.invoke binds it. */
	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Direct call of the same eight-argument login the bridge test uses; the password goes in
	 * encrypted, as a client sends it.
	 */
	private static UserSession login(String user, String password) throws Exception {
		return appServer.login(user, ABSCripto.encryptPassword(password), false, "NOSTATION", "127.0.0.1", 0, "", false);
	}

	/** An active user of the given group (1 is the seeded group ADMIN, without password rules). */
	private static void createUser(long id, String name, String password, long groupID) throws Exception {
		// Inserts a user that is active, not locked out, with no failed logins, no forced password
		// change and stored encrypted password; tests change single columns afterwards, such as
		// CHANGEPASSWORDNEXLOGIN.
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, "
				+ "LOCKEDOUT, INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (?, ?, 1, ?, ?, ?, 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", id, groupID, name,
				ABSCripto.encryptPassword(password), name);
	}

	@Test
	void clientLogsInThroughRemoteBridgeReachesBeanAndLogsOut() throws Throwable {
		// A fresh registry lookup on the server's RMI port, the same path a desktop client takes.
		IRemoteBridge bridge = (IRemoteBridge) LocateRegistry.getRegistry("localhost", ServerMgr.getInstance().getRmiPort())
				.lookup("RemoteBridge");
		// The session UUID is null because no session exists before login; recreate() turns the
		// reply into the returned UserSession.
		UserSession session = (UserSession) bridge.invoke(new RemoteInvocation(IAppServer.class, "login", LOGIN_TYPES,
				new Object[] { "ABSADM", ABSCripto.encryptPassword(""), false, "EXAMPLE", "127.0.0.1", 0, "", false }, null))
				.recreate();
		// Later bridge calls pass this UUID so they run in the new session rather than the server
		// session.
		String uuid = session.getSessionUUID();
		try {
			ArrayList<?> plants = (ArrayList<?>) bridge.invoke(new RemoteInvocation(IPDPlant.class, "getCollection",
					new Class<?>[] { SelectionCriteria.class }, new Object[] { new SelectionCriteria() }, uuid)).recreate();
			// Plant code 01 belongs to the seeded plant, so a successful call through the session
			// must return it.
			assertTrue(plants.stream().anyMatch(p -> "01".equals(((Plant) p).getCode())));

			// While the bridge session is open, a direct login of the same user fails with a
			// message that starts with the user name and already connected.
			ServerArchipelException twice = assertThrows(ServerArchipelException.class, () -> login("ABSADM", ""));
			assertTrue(twice.getMessage().startsWith("ABSADM user is already connected"));
		} finally {
			// Logged out in finally so ABSADM stays free for the other tests that log it in.
			bridge.invoke(new RemoteInvocation(IAppServer.class, "logout", new Class<?>[] { long.class },
					new Object[] { session.getSessionID() }, null)).recreate();
		}
		// After logout the UUID no longer resolves, and the bridge call itself throws
		// UserDisconnectedException with the UUID in its message.
		UserDisconnectedException gone = assertThrows(UserDisconnectedException.class,
				() -> bridge.invoke(new RemoteInvocation(IPDPlant.class, "getCollection", new Class<?>[] { SelectionCriteria.class },
						new Object[] { new SelectionCriteria() }, uuid)));
		assertEquals("No Session found for UUID: " + uuid, gone.getMessage());
	}

	@Test
	void onlyAbsadmLogsInWithoutLicence() throws Exception {
		createUser(9101, "TLICENCE", "pw", 1);
		// A user other than ABSADM is refused for the licence both before and while ABSADM holds a
		// session.
		assertThrows(LicenseException.class, () -> login("TLICENCE", "pw"));

		UserSession admin = login("ABSADM", "");
		try {
			assertThrows(LicenseException.class, () -> login("TLICENCE", "pw"));
		} finally {
			appServer.logout(admin.getSessionID());
		}
		// Row 1 is read as ABSADM's row; logout must reset its LOGGEDIN flag to 0.
		assertEquals(0L, ((Number) column("select LOGGEDIN from SYSTEMUSER where SYSTEMUSER_ID = 1").get(0)).longValue());
	}

	@Test
	void wrongPasswordsAreRefusedAndLockTheUserAtTheSetting() throws Exception {
		createUser(9102, "TLOCKED", "right", 1);
		// Plant 1 setting allowing two wrong passwords; the cache reload on the next line is
		// needed because login reads settings from it.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE, MAXVALUE) values (9102, 1, 'MAXINVALIDPASSWRETRIES', '2', 'I', 0)");
		appServer.updateSystemSettingsListForPlant(new Plant(1));
		try {
			// Traced: the first wrong password leaves LOCKEDOUT at N, the second sets it to Y, and
			// after that even the right password gets SysUserLockedOutException.
			assertThrows(InvalidSysUserException.class, () -> login("TLOCKED", "wrong"));
			assertEquals("N", column("select LOCKEDOUT from SYSTEMUSER where SYSTEMUSER_ID = 9102").get(0));
			assertThrows(InvalidSysUserException.class, () -> login("TLOCKED", "wrong"));
			assertEquals("Y", column("select LOCKEDOUT from SYSTEMUSER where SYSTEMUSER_ID = 9102").get(0));
			SysUserLockedOutException locked = assertThrows(SysUserLockedOutException.class, () -> login("TLOCKED", "right"));
			assertNotNull(locked.getMessage());
		} finally {
			// Removing the row and reloading the cache keeps the lockout limit from reaching users
			// of other tests.
			sql("delete from SYSTEMSETTING where SYSTEMSETTING_ID = 9102");
			appServer.updateSystemSettingsListForPlant(new Plant(1));
		}
	}

	/** A call of the application server through the bridge without a session, as a client makes it before its login. */
	private static Object viaBridge(String method, Class<?>[] types, Object... args) throws Throwable {
		IRemoteBridge bridge = (IRemoteBridge) LocateRegistry.getRegistry("localhost", ServerMgr.getInstance().getRmiPort())
				.lookup("RemoteBridge");
		return bridge.invoke(new RemoteInvocation(IAppServer.class, method, types, args, null)).recreate();
	}

	@Test
	void passwordChangeAtNextLoginThroughRemoteBridge() throws Throwable {
		// A group with complexity level 2 and no minimum length, so only the complexity rule can
		// reject the new passwords below.
		sql("insert into USERGROUP (USERGROUP_ID, PLANT_ID, CODE, DESCRIPTION, PASSWORDCOMPLEXITY, MINPASSWORDLENGTH) values (9103, 1, 'STRICT', 'Strict', 2, 0)");
		createUser(9103, "TCHANGE", "Old1pass", 9103);
		sql("update SYSTEMUSER set CHANGEPASSWORDNEXLOGIN = 'Y' where SYSTEMUSER_ID = 9103");
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (9103, 1, 'WSPWD', 'Desk', 1, 'UTC')");
		// Signature of the eleven-argument login overload, distinct from LOGIN_TYPES; the last of
		// the three extra flags is passed as true in both login calls.
		Class<?>[] login = { String.class, String.class, boolean.class, String.class, String.class, int.class, String.class,
				boolean.class, boolean.class, boolean.class, boolean.class };
		Class<?>[] change = { String.class, String.class, String.class, String.class };
		// With CHANGEPASSWORDNEXLOGIN set to Y, login with the right password is refused with
		// reason 7 rather than opening a session.
		assertEquals(7, assertThrows(ChangePasswordException.class, () -> viaBridge("login", login, "TCHANGE",
				ABSCripto.encryptPassword("Old1pass"), false, "WSPWD", "127.0.0.1", 0, "", false, false, false, true)).getReason());

		// Reason codes as the service returns them: 3 for a wrong old password, 4 for new and
		// confirmation differing, 5 for a new password equal to the old one, 6 for a password the
		// group's complexity rejects.
		assertEquals(3, assertThrows(ChangePasswordException.class,
				() -> viaBridge("changeSystemUserPassword", change, "TCHANGE", "bad", "New1pass", "New1pass")).getReason());
		assertEquals(4, assertThrows(ChangePasswordException.class,
				() -> viaBridge("changeSystemUserPassword", change, "TCHANGE", "Old1pass", "New1pass", "New2pass")).getReason());
		assertEquals(5, assertThrows(ChangePasswordException.class,
				() -> viaBridge("changeSystemUserPassword", change, "TCHANGE", "Old1pass", "Old1pass", "Old1pass")).getReason());
		assertEquals(6, assertThrows(ChangePasswordException.class,
				() -> viaBridge("changeSystemUserPassword", change, "TCHANGE", "Old1pass", "newpass1", "newpass1")).getReason());

		// The valid change stores the new password encrypted, as the decryption below shows, and
		// clears the forced-change flag.
		viaBridge("changeSystemUserPassword", change, "TCHANGE", "Old1pass", "New1pass", "New1pass");
		assertEquals("New1pass", ABSCripto.decryptPassword((String) column("select PASSWORD from SYSTEMUSER where SYSTEMUSER_ID = 9103").get(0)));
		assertEquals("N", column("select CHANGEPASSWORDNEXLOGIN from SYSTEMUSER where SYSTEMUSER_ID = 9103").get(0));
		// With the change done, the next login gets past the password step and fails only on the
		// licence, as any non-ABSADM user does.
		assertThrows(LicenseException.class, () -> viaBridge("login", login, "TCHANGE", ABSCripto.encryptPassword("New1pass"), false,
				"WSPWD", "127.0.0.1", 0, "", false, false, false, true));
	}

	@Test
	void loginMessageAndPlantComeFromTheDatabaseThroughRemoteBridge() throws Throwable {
		// The login message comes from DATABASESETTINGS and is reset to null in finally so other
		// tests see none.
		sql("update DATABASESETTINGS set MESSAGEATLOGIN = 'Closed on Sunday'");
		try {
			assertEquals("Closed on Sunday", viaBridge("getMessageAtLogin", new Class<?>[0]));
		} finally {
			sql("update DATABASESETTINGS set MESSAGEATLOGIN = null");
		}
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (9104, 'P9104', 'Login plant')");
		// Reads a plant by id without any session, as the login dialog needs it before a user
		// exists.
		Plant plant = (Plant) viaBridge("getPlantInfoForLogin", new Class<?>[] { long.class }, 9104L);
		assertEquals("P9104", plant.getCode());
		assertEquals("Login plant", plant.getName());
	}

	@Test
	void validatePasswordAppliesTheGroupComplexity() {
		// validatePassword returns null when it accepts a password and a non-null message
		// otherwise. With level 1 and minimum length 5, three characters fail and five pass.
		assertNotNull(appServer.validatePassword("abc", "USER", 1, 5));
		assertNull(appServer.validatePassword("abcde", "USER", 1, 5));
		// At level 2 with no minimum length, only Good12pass among these is accepted.
		assertNotNull(appServer.validatePassword("Ab1", "USER", 2, 0));
		assertNotNull(appServer.validatePassword("abcdefg1", "USER", 2, 0));
		assertNotNull(appServer.validatePassword("Abcdefgh", "USER", 2, 0));
		assertNotNull(appServer.validatePassword("Xuser12Ab", "USER", 2, 0));
		assertNull(appServer.validatePassword("Good12pass", "USER", 2, 0));
		// A null password passes when neither complexity nor length is required.
		assertNull(appServer.validatePassword(null, "USER", 0, 0));
	}

	/**
	 * Runs a mobile login of MOBILE1 that must fail and returns its error code for comparison.
	 */
	private static String mobileLoginError(String appVersion, String plantCode, String device) {
		WebServicesException ex = assertThrows(WebServicesException.class,
				() -> appServer.loginMobileUser(appVersion, "MOBILE1", ABSCripto.encryptPassword("pw1"), plantCode, device));
		return ex.getErrorCode();
	}

	@Test
	void mobileLoginNeedsPlantDeviceAndEmployee() throws Exception {
		createUser(95, "MOBILE1", "pw1", 1);
		// The checks come in order. The app version is refused first with 998. Then come an
		// unknown plant code (ERR_LOGIN_002), an unknown device (ERR_LOGIN_003) and a device with
		// no employee (ERR_LOGIN_004).
		assertEquals("998", mobileLoginError("0.90", "01", "VAN1"));
		assertEquals("ERR_LOGIN_002", mobileLoginError("1.00", "NOPLANT", "VAN1"));
		assertEquals("ERR_LOGIN_003", mobileLoginError("1.00", "01", "VAN1"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (95, 1, 'VAN1', 'Van 1', 1)");
		assertEquals("ERR_LOGIN_004", mobileLoginError("1.00", "01", "VAN1"));
		// Links an employee of plant 1 to device 95, the last missing piece for the login below.
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (95, 95, 'Driver', 1, 95)");

		UserSession session = appServer.loginMobileUser("1.00", "MOBILE1", ABSCripto.encryptPassword("pw1"), "01", "VAN1");
		// Business unit 1 is the one set on the device row inserted above.
		assertEquals(1L, session.getBusinessUnit().getID());
		// A second login of the same user on the same device returns the existing session, as the
		// equal UUID shows.
		assertEquals(session.getSessionUUID(),
				appServer.loginMobileUser("1.00", "MOBILE1", ABSCripto.encryptPassword("pw1"), "01", "VAN1").getSessionUUID());
		appServer.logoutMobileUser(session.getObjectID());
	}

	@Test
	void stoppedServerRefusesLoginUntilStartedAgain() throws Exception {
		ServerMgr serverMgr = ServerMgr.getInstance();
		// Unbound before stopping so no session of the old server stays bound to the test thread.
		ServerTestSupport.unbindSession();
		try {
			serverMgr.stopServer();
			// The state reads 2 after stopServer, and the RemoteBridge is no longer in the
			// registry.
			assertEquals(2, serverMgr.getServerState());
			assertThrows(Exception.class, () -> LocateRegistry.getRegistry("localhost", serverMgr.getRmiPort()).lookup("RemoteBridge"));
			serverMgr.startServer();
			assertEquals(0, serverMgr.getServerState());
			// Read again after the restart so the static field the other tests use holds whatever
			// getInstance returns now.
			appServer = AppServer.getInstance();
		} finally {
			ServerTestSupport.bindServerSession();
		}
		// A desktop login works again after the restart; logging out keeps ABSADM free.
		UserSession session = login("ABSADM", "");
		appServer.logout(session.getObjectID());
	}

	@Test
	void mobileUsersGetSessionsOfTheirOwnAndAWebMobileUserWithAnUnknownStationLogsIn() throws Exception {
		createUser(9611, "MOBILE11", "pw11", 1);
		createUser(9612, "MOBILE12", "pw12", 1);
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9611, 1, 'VAN11', 'Van 11', 1)");
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (9612, 1, 'VAN12', 'Van 12', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (9611, 9611, 'Driver 11', 1, 9611)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (9612, 9612, 'Driver 12', 1, 9612)");

		UserSession first = appServer.loginMobileUser("1.00", "MOBILE11", ABSCripto.encryptPassword("pw11"), "01", "VAN11");
		UserSession second = appServer.loginMobileUser("1.00", "MOBILE12", ABSCripto.encryptPassword("pw12"), "01", "VAN12");
		// A web mobile login with a station code that does not exist still opens a session.
		UserSession web = appServer.loginWebMobileUser("MOBILE11", "pw11", "NOSUCHSTATION");
		try {
			// All three logins yield different session ids.
			assertTrue(first.getSessionID() != second.getSessionID() && first.getSessionID() != web.getSessionID()
					&& second.getSessionID() != web.getSessionID());
			// Logging out one mobile user must not end the other's session; only the logged-out
			// UUID becomes unresolvable.
			appServer.logoutMobileUser(second.getObjectID());
			assertEquals(first.getSessionUUID(), appServer.getSessionByUUID(first.getSessionUUID()).getSessionUUID());
			assertThrows(UserDisconnectedException.class, () -> appServer.getSessionByUUID(second.getSessionUUID()));
		} finally {
			appServer.logoutMobileUser(first.getObjectID());
			appServer.logoutMobileUser(second.getObjectID());
			appServer.logout(web.getObjectID());
		}
	}
}
