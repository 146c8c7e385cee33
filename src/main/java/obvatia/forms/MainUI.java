/*
 * Starts a Swing console that manages a server through RMI. main reads the host and port
 * (localhost and 1099 by default), shows a FrameServer and calls connect. connect looks up
 * "RemoteBridge" on a daemon thread, wraps it in a dynamic IServerMgr proxy and tests it with
 * getServerState. On success connected builds a CallbackThreadFrameServer and starts it on the
 * event dispatch thread; on error failed resets the GUI and shows a dialog. The connecting and
 * callbackThread fields are guarded by this object's lock, and every callback first checks that it
 * still belongs to the current attempt.
 */
package obvatia.forms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;

import javax.swing.SwingUtilities;

import obvatia.bl.IServerMgr;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;

/**
 * The remote console: a server window driving a server on another machine through its
 * "RemoteBridge". Usage: java obvatia.forms.MainUI host port.
 */
public class MainUI {

	/**
	 * Poll interval in milliseconds passed to each CallbackThreadFrameServer.
	 */
	private static final long POLL_MILLIS = 2000L;

	private final String hostName;
	private final int portNumber;
	private final String version;
	private final FrameServer frame;
	/**
	 * Non-null only while a connect attempt runs; connected and failed compare their thread
	 * against it to tell whether their attempt still counts.
	 */
	private Thread connecting;
	/**
	 * The poller of the current connection, or null when there is no connection.
	 */
	private CallbackThreadFrameServer callbackThread;

	public MainUI(String hostName, int portNumber, String version) {
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.version = version;
		this.frame = new FrameServer(this, version);
	}

	public static void main(String[] args) {
		final String host = args.length > 0 ? args[0] : "localhost";
		// A non-numeric port makes parseInt throw here in main, before any window is created.
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 1099;
		// The window is built and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainUI console = new MainUI(host, port, "console");
				console.frame.setVisible(true);
				console.connect();
			}
		});
	}

	public synchronized void connect() {
		// A call while an attempt is already running is ignored.
		if (connecting != null) {
			return;
		}
		frame.setGuiState(4);
		connecting = new Thread(new Runnable() {
			public void run() {
				try {
					IRemoteBridge bridge = (IRemoteBridge) LocateRegistry.getRegistry(hostName, portNumber).lookup("RemoteBridge");
					final IServerMgr serverManager = createServerManager(bridge);
					// A first remote call, so an unreachable or failing server ends in failed
					// instead of reaching the poller.
					serverManager.getServerState();
					connected(Thread.currentThread(), serverManager);
				} catch (Exception ex) {
					failed(Thread.currentThread(), ex);
				}
			}
		}, "ConsoleConnect");
		// As a daemon, a lookup that is still blocked does not keep the JVM running on its own.
		connecting.setDaemon(true);
		connecting.start();
	}

	public synchronized void cancel() {
		if (connecting != null) {
			// Interrupting may not end a blocked RMI call; clearing connecting is what makes
			// connected and failed drop that thread's result.
			connecting.interrupt();
			connecting = null;
		}
		if (callbackThread != null) {
			callbackThread.stopThread();
			callbackThread = null;
		}
		frame.setServerManager(null);
		frame.setGuiState(5);
	}

	private synchronized void connected(Thread thread, final IServerMgr serverManager) {
		// Drops the result of an attempt that cancel or a later connect has replaced.
		if (connecting != thread) {
			return;
		}
		connecting = null;
		// Created under the lock but started only on the event dispatch thread below.
		callbackThread = new CallbackThreadFrameServer(frame, serverManager, hostName, portNumber, version, POLL_MILLIS);
		final CallbackThreadFrameServer poller = callbackThread;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (MainUI.this) {
					// cancel can run between scheduling and this point; if it cleared or replaced
					// callbackThread, this poller is never started.
					if (callbackThread != poller) {
						return;
					}
					// The frame gets the manager and poller before the poller starts.
					frame.setServerManager(serverManager);
					frame.setCallbackThreadFrameServer(poller);
					poller.start();
				}
			}
		});
	}

	private synchronized void failed(Thread thread, final Exception ex) {
		// Ignores a failure from an attempt that has already been cancelled or replaced.
		if (connecting != thread) {
			return;
		}
		connecting = null;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.setGuiState(5);
				ExceptionHandlerServer.handleWithDialog(frame, ex, "Cannot connect to " + hostName + ":" + portNumber);
			}
		});
	}

	/**
	 * Builds an IServerMgr proxy that sends every interface call through the bridge as a
	 * RemoteInvocation and returns recreate() of the reply. Object methods stay local: equals
	 * compares identity, hashCode is the identity hash, and the rest, such as toString, run on the
	 * handler itself. A checked exception is rethrown when the called method declares it; any
	 * other checked exception is wrapped in IllegalStateException, because a proxy that throws an
	 * undeclared checked exception surfaces it as UndeclaredThrowableException.
	 */
	private static IServerMgr createServerManager(final IRemoteBridge bridge) {
		return (IServerMgr) Proxy.newProxyInstance(IServerMgr.class.getClassLoader(), new Class<?>[] { IServerMgr.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							if ("equals".equals(method.getName())) {
								return proxy == args[0];
							}
							if ("hashCode".equals(method.getName())) {
								return System.identityHashCode(proxy);
							}
							return method.invoke(this, args);
						}
						try {
							return bridge.invoke(new RemoteInvocation(IServerMgr.class, method, args, null)).recreate();
						} catch (RuntimeException ex) {
							// Runtime exceptions pass through unchanged.
							throw ex;
						} catch (Exception ex) {
							boolean declared = false;
							for (Class<?> type : method.getExceptionTypes()) {
								declared |= type.isInstance(ex);
							}
							if (declared) {
								throw ex;
							}
							throw new IllegalStateException(ex);
						}
					}
				});
	}
}
