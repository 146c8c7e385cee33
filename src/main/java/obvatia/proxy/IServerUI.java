/*
 * Display calls with no checked exceptions: title and version, a state code, the user list keyed
 * by session ID, messages, and the single and full connection counts against their maximums.
 */
package obvatia.proxy;

/**
 * The server's window as the server manager sees it.
 */
public interface IServerUI {

	void setTitle(String hostName, int portNumber, String dbSID, String dbUser);

	void setServerVersion(String serverVersion);

	void showState(int state);

	void addUser(String userName, long sessionID, boolean isSingleTask, String stationName);

	void updateUser(long sessionID, String stationName);

	void removeUser(long sessionID);

	void addMessage(String msg);

	void updateUI();

	void setConnectionsSingleOpened(long openedConnections);

	void setConnectionsFullOpened(long openedConnections);

	void setMaxConnectionsSingle(long maxConnections);

	void setMaxConnectionsFull(long maxConnections);
}
