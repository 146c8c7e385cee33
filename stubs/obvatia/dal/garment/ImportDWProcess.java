// Stand-in for the DW import (data from an outside system). It only logs the run.
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ImportDWProcess {

	private static final Logger logger = Logger.getLogger(ImportDWProcess.class);

	private final Session session;

	public ImportDWProcess(Session session) {
		this.session = session;
	}

	public void importDW(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("DW import for plant process " + plantProcess.getID() + ": no DW source connected");
	}
}
