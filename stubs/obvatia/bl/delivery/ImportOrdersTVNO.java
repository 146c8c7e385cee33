// Stand-in for the TVNO order import (order files from an outside system). It only logs the run.
package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ImportOrdersTVNO {

	private static final Logger logger = Logger.getLogger(ImportOrdersTVNO.class);

	private final Session session;
	private final Transaction trans;
	private final Plant plant;

	public ImportOrdersTVNO(Session session, Transaction trans, Plant plant) {
		this.session = session;
		this.trans = trans;
		this.plant = plant;
	}

	public void doImport() throws ServerArchipelException {
		logger.info("TVNO order import for plant " + (plant == null ? -1 : plant.getID()) + ": no TVNO files connected");
	}
}
