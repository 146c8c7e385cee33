/*
 * Holds one snapshot of the server's state for the remote console. A producer fills a fresh
 * instance through the setters, and the window reads it through the getters. The user, log and
 * process lists are created empty with the object and have no setters, so entries are added to the
 * list each getter returns.
 */
package obvatia.callback.server;

import java.util.ArrayList;

public class CallbackObjectServerElements implements ICallbackObjectServerElements {

	private static final long serialVersionUID = 1L;

	private String serverVersion;
	private long connectionsSingleOpened;
	private long connectionsFullOpened;
	private long maxConnectionsSingle;
	private long maxConnectionsFull;
	private boolean enterpriseMode;
	/**
	 * Starts at 5, the same value CallbackThreadFrameServer sets when reading the server fails, so
	 * an instance nobody has filled shows that state.
	 */
	private int guiState = 5;
	private String hostName;
	/**
	 * Stays -1 until a port is set.
	 */
	private int portNumber = -1;
	private String dbSID;
	private String user;
	private boolean enableButtons;
	/**
	 * Each entry carries its own added, updated or removed code, so the list holds changes, not
	 * the full set of users.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private ArrayList<String> logs = new ArrayList<String>();
	private ArrayList<PlantProcessSrv> processes = new ArrayList<PlantProcessSrv>();

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public long getConnectionsSingleOpened() {
		return connectionsSingleOpened;
	}

	public void setConnectionsSingleOpened(long connectionsSingleOpened) {
		this.connectionsSingleOpened = connectionsSingleOpened;
	}

	public long getConnectionsFullOpened() {
		return connectionsFullOpened;
	}

	public void setConnectionsFullOpened(long connectionsFullOpened) {
		this.connectionsFullOpened = connectionsFullOpened;
	}

	public long getMaxConnectionsSingle() {
		return maxConnectionsSingle;
	}

	public void setMaxConnectionsSingle(long maxConnectionsSingle) {
		this.maxConnectionsSingle = maxConnectionsSingle;
	}

	public long getMaxConnectionsFull() {
		return maxConnectionsFull;
	}

	public void setMaxConnectionsFull(long maxConnectionsFull) {
		this.maxConnectionsFull = maxConnectionsFull;
	}

	public boolean isEnterpriseMode() {
		return enterpriseMode;
	}

	public void setEnterpriseMode(boolean enterpriseMode) {
		this.enterpriseMode = enterpriseMode;
	}

	public int getGuiState() {
		return guiState;
	}

	public void setGuiState(int guiState) {
		this.guiState = guiState;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getDbSID() {
		return dbSID;
	}

	public void setDbSID(String dbSID) {
		this.dbSID = dbSID;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Uses the get prefix rather than is because the interface declares it that way.
	 */
	public boolean getEnableButtons() {
		return enableButtons;
	}

	public void setEnableButtons(boolean enableButtons) {
		this.enableButtons = enableButtons;
	}

	/**
	 * Returns the live list, not a copy, so adding through it changes this snapshot before it is
	 * sent.
	 */
	public ArrayList<User> getUsers() {
		return users;
	}

	public ArrayList<String> getLogs() {
		return logs;
	}

	public ArrayList<PlantProcessSrv> getProcesses() {
		return processes;
	}
}
