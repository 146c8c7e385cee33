package obvatia.bl;

import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.la.LinenAssistantEndpoint;
import obvatia.bl.webservices.ra.RouteAssistantEndpoint;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.forms.FrameServer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the server: java obvatia.bl.Main [settings file] [key=value ...]. The settings come from
 * obvatia-server.properties on the classpath, then from the file given, then from the key=value
 * arguments.
 */
public final class Main {

	private static final Logger log = Logger.getLogger(Main.class);

	public static final String SETTINGS_RESOURCE = "obvatia-server.properties";
	public static final String SCAN_PACKAGE = "obvatia";

	private static final String APP_SERVER_BEAN = "appServer";
	private static final String SERVER_MGR_BEAN = "serverMgr";

	public static ApplicationContext applicationContext;

	private Main() {
	}

	public static void main(String[] args) {
		try {
			Properties settings = readSettings(args);
			ServerMgr serverMgr = prepare(settings);
			Runtime.getRuntime().addShutdownHook(new Thread(serverMgr::stopServer, "ServerShutdown"));
			if (GraphicsEnvironment.isHeadless() || openFrameServer(serverMgr).getAutoStart()) {
				serverMgr.startServer();
			}
			publishWebServices(settings);
		} catch (Exception ex) {
			log.fatal("The server could not be started", ex);
			System.exit(1);
		}
	}

	/**
	 * Publishes the mobile apps' SOAP services on ws.port (not when it is empty or 0):
	 * http://server.host:ws.port/la (Linen Assistant) and /ra (Route Assistant).
	 */
	public static List<Endpoint> publishWebServices(Properties settings) {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		String port = settings.getProperty("ws.port", "").trim();
		if (port.isEmpty() || port.equals("0")) {
			return endpoints;
		}
		String address = "http://" + settings.getProperty("server.host", "localhost") + ":" + port;
		endpoints.add(Endpoint.publish(address + "/la", new LinenAssistantEndpoint(settings.getProperty("ws.la.user"),
				settings.getProperty("ws.la.password", ""), settings.getProperty("ws.la.station"))));
		endpoints.add(Endpoint.publish(address + "/ra", new RouteAssistantEndpoint()));
		log.info("Mobile web services published on " + address);
		return endpoints;
	}

	/**
	 * Everything the start needs before the application server is built: debug mode, the version
	 * given by hand, the database (its schema on an empty one), the server manager (the
	 * repositories ask it for the database type when they are built) and the Spring context.
	 */
	public static ServerMgr prepare(Properties settings) throws Exception {
		ExceptionHandlerBase.setDebugWorkingMode(Boolean.parseBoolean(settings.getProperty("server.debug", "false").trim()));
		String version = settings.getProperty("server.version", "").trim();
		Version.setVersionManualArgument(version.isEmpty() ? null : new Version(version));
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", settings.getProperty("server.host", "localhost"));
		}
		TransactionManager.initialize(settings.getProperty("db.url"), settings.getProperty("db.user"),
				settings.getProperty("db.password"));
		ServerMgr serverMgr = new ServerMgr(settings);
		createApplicationContext();
		return serverMgr;
	}

	public static Properties readSettings(String[] args) throws IOException {
		Properties settings = new Properties();
		InputStream in = Main.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
		if (in != null) {
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		}
		if (args != null) {
			for (String arg : args) {
				int eq = arg.indexOf('=');
				if (eq > 0) {
					settings.setProperty(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
				} else {
					FileInputStream file = new FileInputStream(arg);
					try {
						settings.load(file);
					} finally {
						file.close();
					}
				}
			}
		}
		return settings;
	}

	/**
	 * The Spring context of the repositories and services under obvatia; it must stand before the
	 * application server is built. Without a server manager yet, one is made from the default
	 * settings.
	 */
	public static synchronized ApplicationContext createApplicationContext() {
		if (!ServerMgr.isCreated()) {
			try {
				new ServerMgr(readSettings(null));
			} catch (IOException ex) {
				throw new IllegalStateException("Cannot read " + SETTINGS_RESOURCE, ex);
			}
		}
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.scan(SCAN_PACKAGE);
		context.refresh();
		applicationContext = context;
		return context;
	}

	/**
	 * Calls with a session may name IAppServer or IServerMgr: the running instances become their
	 * beans.
	 */
	static synchronized void registerServerBeans(AppServer appServer, ServerMgr serverMgr) {
		if (!(applicationContext instanceof ConfigurableApplicationContext)) {
			return;
		}
		ConfigurableListableBeanFactory factory = ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
		if (factory instanceof DefaultListableBeanFactory) {
			((DefaultListableBeanFactory) factory).destroySingleton(APP_SERVER_BEAN);
			((DefaultListableBeanFactory) factory).destroySingleton(SERVER_MGR_BEAN);
		}
		factory.registerSingleton(APP_SERVER_BEAN, appServer);
		factory.registerSingleton(SERVER_MGR_BEAN, serverMgr);
	}

	private static FrameServer openFrameServer(final ServerMgr serverMgr) throws Exception {
		final FrameServer[] frame = new FrameServer[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				frame[0] = new FrameServer(serverMgr, serverMgr.getServerVersion());
				serverMgr.setServerUI(frame[0]);
				frame[0].enableButtons(true);
				frame[0].setVisible(true);
			}
		});
		return frame[0];
	}
}
