/*
 * Polls a server manager on a daemon thread and hands each result to the Swing window on the event
 * thread. Each pass builds a new CallbackObjectServerElements, so the window never holds an object
 * the next poll changes. refreshNow and stopThread lock the same monitor as the wait in run, so
 * both cut the current interval short.
 */
package obvatia.callback.server;

import javax.swing.SwingUtilities;

import obvatia.bl.IServerMgr;
import obvatia.forms.FrameServer;

/**
 * The remote console's poller: at each interval it reads the remote server's state and hands it
 * to the window. A failed read leaves the window in the not-connected state and ends the thread.
 */
public class CallbackThreadFrameServer extends Thread {

	private final FrameServer frame;
	private final IServerMgr serverManager;
	private final String hostName;
	private final int portNumber;
	private final String serverVersion;
	private final long intervalMillis;
	/**
	 * Volatile because stopThread writes it from the caller's thread while run reads it on this
	 * one.
	 */
	private volatile boolean stopped;

	public CallbackThreadFrameServer(FrameServer frame, IServerMgr serverManager, String hostName, int portNumber,
			String serverVersion, long intervalMillis) {
		super("CallbackThreadFrameServer");
		setDaemon(true);
		this.frame = frame;
		this.serverManager = serverManager;
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.serverVersion = serverVersion;
		this.intervalMillis = intervalMillis;
	}

	@Override
	public void run() {
		while (!stopped) {
			final CallbackObjectServerElements state = new CallbackObjectServerElements();
			state.setServerVersion(serverVersion);
			state.setHostName(hostName);
			state.setPortNumber(portNumber);
			try {
				int serverState = serverManager.getServerState();
				state.setGuiState(serverState);
				// The buttons are enabled only when the server reports state 0.
				state.setEnableButtons(serverState == 0);
				state.setEnterpriseMode(serverManager.isEnterpriseModuleEnabled());
			} catch (RuntimeException ex) {
				state.setGuiState(5);
				state.setEnableButtons(false);
				stopped = true;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.processCallbackObjectsServerElements(state);
					// After a failure the window also drops its server manager.
					if (state.getGuiState() == 5) {
						frame.setServerManager(null);
					}
				}
			});
			// Skips the wait after a failure so the loop exits at once.
			if (!stopped) {
				synchronized (this) {
					try {
						// Returns early when refreshNow or stopThread notifies. An interrupt ends
						// the thread.
						wait(intervalMillis);
					} catch (InterruptedException ex) {
						stopped = true;
					}
				}
			}
		}
	}

	public synchronized void refreshNow() {
		notifyAll();
	}

	public synchronized void stopThread() {
		stopped = true;
		notifyAll();
	}
}
