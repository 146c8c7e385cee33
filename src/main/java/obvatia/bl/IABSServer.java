package obvatia.bl;

import java.util.HashMap;

/**
 * What the application server reports to, and asks of, the server that hosts it: connected
 * users, the licensed connection counts and the licensed modules.
 */
public interface IABSServer {

	void addUser(String userName, long sessionID, String sessionUUID, boolean singleTask, String stationName);

	void addUserMsgReused(String userName, long sessionID);

	void removeUser(long sessionID, String sessionUUID, boolean writeInLog);

	void updateUser(long sessionID, String stationName);

	/**
	 * Ends the session: the application server logs it out.
	 */
	void disconnect(long sessionID);

	void refresh();

	long getMaxConnectionsFull();

	long getMaxActiveConnectionsCount();

	/**
	 * 0 licensed, 1 expired, negative absent.
	 */
	int hasModule(String plantCode, String moduleCode);

	/**
	 * 0 when one of the modules is licensed, else 1 when one is expired, else negative.
	 */
	int hasOneOfModules(String plantCode, String... moduleCodes);

	String getModuleValue(String plantCode, String moduleCode);

	/**
	 * Plant code to (module code to module value) of the licensed modules.
	 */
	HashMap<String, HashMap<String, String>> cacheModuleLists();
}
