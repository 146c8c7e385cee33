package obvatia.callback.server;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's state as the remote console receives it: the window's state and the users, log
 * lines and plant processes changed since the previous one.
 */
public interface ICallbackObjectServerElements extends Serializable {

	String getServerVersion();

	long getConnectionsSingleOpened();

	long getConnectionsFullOpened();

	long getMaxConnectionsSingle();

	long getMaxConnectionsFull();

	boolean isEnterpriseMode();

	int getGuiState();

	void setGuiState(int guiState);

	String getHostName();

	void setHostName(String hostName);

	int getPortNumber();

	String getDbSID();

	void setDbSID(String dbSID);

	String getUser();

	void setUser(String user);

	boolean getEnableButtons();

	void setEnableButtons(boolean enableButtons);

	ArrayList<User> getUsers();

	ArrayList<String> getLogs();

	ArrayList<PlantProcessSrv> getProcesses();
}
