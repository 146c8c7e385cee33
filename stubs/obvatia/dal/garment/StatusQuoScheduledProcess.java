// Stand-in for the status quo processes (the periodic snapshots of items in circulation that the
// status quo and invoicing runs build, and the Etra invoice export, an outside system). Their
// rules are given by no part of this server: a run logs the process it stands for.
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class StatusQuoScheduledProcess {

	private static final Logger logger = Logger.getLogger(StatusQuoScheduledProcess.class);

	private final Session session;

	public StatusQuoScheduledProcess(Session session) {
		this.session = session;
	}

	public void runSQ(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("Status quo run for plant process " + plantProcess.getID() + " of plant "
				+ (plantProcess.getPlant() == null ? -1 : plantProcess.getPlant().getID())
				+ (session == null ? "" : " by user " + session.getSysUserProfile().getID()) + ": no snapshot built");
	}

	public void runExportInvoicesToEtra(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("Etra invoice export for plant process " + plantProcess.getID() + ": no Etra system connected");
	}
}
