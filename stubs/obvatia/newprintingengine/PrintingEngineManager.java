/*
 * Stand-in for the report engine manager (the client library of the outside report servers that
 * render and print the reports). It keeps what the server hands it (the application server and the
 * report server clusters) and checks it; the rendering itself is outside
 * this code base.
 */
package obvatia.newprintingengine;

import java.util.HashMap;

import org.apache.log4j.Logger;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

public class PrintingEngineManager {

	private static final Logger log = Logger.getLogger(PrintingEngineManager.class);
	private static PrintingEngineManager instance;

	private AppServer appServer;
	private HashMap<Long, ReportServerCluster> allReportServerClusters;

	private PrintingEngineManager() {
	}

	public static synchronized PrintingEngineManager getInstance() {
		if (instance == null) {
			instance = new PrintingEngineManager();
		}
		return instance;
	}

	public void setAppServer(AppServer appServer) {
		this.appServer = appServer;
	}

	public HashMap<Long, ReportServerCluster> getAllReportServerClusters() {
		return allReportServerClusters;
	}

	public synchronized void setAllReportServerClusters(HashMap<Long, ReportServerCluster> allReportServerClusters) {
		this.allReportServerClusters = allReportServerClusters;
	}

	public void readSystemSettings() throws ServerArchipelException {
		if (appServer == null) {
			throw new ServerArchipelException("Printing engine manager has no application server");
		}
		if (log.isDebugEnabled()) {
			log.info("Report server clusters: " + (allReportServerClusters == null ? 0 : allReportServerClusters.size()));
		}
	}
}
