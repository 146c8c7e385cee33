// Stand-in for the PDS import (files from an outside system). It only logs the run.
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

/**
 * Imports nothing, and when howLogging is false a run does not even write a log line.
 */
public class PDSImportScheduledProcess {

	private static final Logger logger = Logger.getLogger(PDSImportScheduledProcess.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;
	private final boolean howLogging;

	public PDSImportScheduledProcess(Session session, Transaction trans, PlantProcess plantProcess, boolean howLogging) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
		this.howLogging = howLogging;
	}

	public void importPDS() throws ServerArchipelException {
		if (howLogging) {
			logger.info("PDS import for plant process " + plantProcess.getID() + ": no PDS files connected");
		}
	}
}
