package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * The server as its window drives it. States: 0 started, 2 stopped, 6 closing.
 */
public interface IServerMgr {

	boolean isEnterpriseModuleEnabled();

	int getServerState();

	void startServer() throws Exception;

	void stopServer();

	boolean hasInProgressProcesses() throws ServerArchipelException;

	boolean hasConnectedUsers();

	boolean isKeyCheck();
}
