/*
 * Drives a real server window against a server started for the test, through the Swing event
 * thread. Each test begins with open, which starts the server, builds the frame, registers it as
 * the server's UI and shows it. Each test ends with close, which clears that registration before
 * disposing the frame. Clients log in and out over the RMI bridge, and buttons are clicked or
 * window events sent. Empty invokeAndWait calls let queued UI updates finish before the pages,
 * state or dialogs are checked.
 */
package obvatia.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.UserSession;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The local server window as Main opens it (run under a display, as .ci/run does with Xvfb): its
 * users and log pages follow a client's login, its button stops and starts the server, and
 * closing it asks first.
 */
class FrameServerTest {

	private ServerMgr serverMgr;
	private FrameServer frame;

	@BeforeEach
	void open() throws Exception {
		// Without a display no window can be shown, so the tests are skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		serverMgr = ServerTestSupport.start();
		SwingUtilities.invokeAndWait(() -> {
			frame = new FrameServer(serverMgr, "1.0");
			// Registering the frame is what lets the server update its users and log pages; close
			// undoes this before disposing.
			serverMgr.setServerUI(frame);
			frame.enableButtons(true);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		if (frame != null) {
			serverMgr.setServerUI(null);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * Depth-first walk that also searches inside matching components, so nested matches are found,
	 * parents listed before their children.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	private static AbstractButton button(Container root, String text) {
		// get() throws when no button has exactly this text, which fails the test.
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static IRemoteBridge bridge() throws Exception {
		// Looks the bridge up afresh on each call, in the registry at the running server's RMI
		// port.
		return (IRemoteBridge) LocateRegistry.getRegistry("localhost", ServerMgr.getInstance().getRmiPort()).lookup("RemoteBridge");
	}

	private static UserSession login() throws Throwable {
		// The Class array selects the login overload through the generic bridge, and the value
		// array must match it position by position.
		return (UserSession) bridge().invoke(new RemoteInvocation(IAppServer.class, "login",
				new Class<?>[] { String.class, String.class, boolean.class, String.class, String.class, int.class, String.class, boolean.class },
				new Object[] { "ABSADM", ABSCripto.encryptPassword(""), false, "EXAMPLE", "127.0.0.1", 0, "", false }, null)).recreate();
	}

	private static void logout(UserSession session) throws Throwable {
		bridge().invoke(new RemoteInvocation(IAppServer.class, "logout", new Class<?>[] { long.class },
				new Object[] { session.getSessionID() }, null)).recreate();
	}

	@Test
	void usersAndLogPagesFollowALogin() throws Throwable {
		// The title must end in ":port:sid:user" taken from the running server.
		assertTrue(frame.getTitle().endsWith(":" + serverMgr.getRmiPort() + ":" + serverMgr.getDBSid() + ":" + serverMgr.getDBUser()));
		UserSession session = login();
		try {
			// Waits for updates the login queued on the event thread before the pages are read.
			SwingUtilities.invokeAndWait(() -> { });
			ServerPage1Users users = find(frame.getContentPane(), ServerPage1Users.class).get(0);
			assertEquals("ABSADM", users.getUsers().get(0).getName());
			String log = find(frame.getContentPane(), JTextArea.class).get(0).getText();
			assertTrue(log.contains("User ABSADM connected, session " + session.getSessionID()), log);
		} finally {
			// Logging out in finally keeps a failed assertion from leaving a session that the stop
			// test would then have to confirm.
			logout(session);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(find(frame.getContentPane(), ServerPage1Users.class).get(0).getUsers().isEmpty());
	}

	/** The question the window shows, waited for a few seconds; null when none comes. */
	private static JDialog question() throws Exception {
		// Polls fifty times at 100 ms, about five seconds, and returns the first showing dialog of
		// any owner.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
		}
		return null;
	}

	private static void answer(JDialog question, String button) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(question.getContentPane(), AbstractButton.class).stream()
				.filter(b -> button.equals(b.getText())).findFirst().get().doClick());
		// Lets events caused by the click run before the caller checks anything.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void buttonStopsAndStartsTheServer() throws Throwable {
		// invokeLater, because a click that opens a modal question would block an invokeAndWait
		// until it is answered.
		SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Stop").doClick());
		if (serverMgr.hasConnectedUsers()) {
			// other tests' sessions still connected: the window asks first
			answer(question(), "Yes");
		}
		// Stopping completes on the event thread, so this waits up to about ten seconds for the
		// stopped state.
		for (int i = 0; i < 100 && serverMgr.getServerState() != 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, serverMgr.getServerState());
		// Once stopped, a login over the bridge must fail.
		assertThrows(Exception.class, FrameServerTest::login);

		// Start runs synchronously here, so the state is already 0 when checked, and a fresh login
		// proves clients connect again.
		SwingUtilities.invokeAndWait(() -> button(frame.getContentPane(), "Start").doClick());
		assertEquals(0, serverMgr.getServerState());
		logout(login());
	}

	@Test
	void closingAsksAndNoKeepsTheServerRunning() throws Exception {
		// invokeLater, because the closing handler shows a modal question that would block an
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		JDialog question = question();
		assertEquals("Question", question.getTitle());
		answer(question, "No");
		// Answering No must leave the frame undisposed and the server running.
		assertTrue(frame.isDisplayable());
		assertEquals(0, serverMgr.getServerState());
	}
}
