// Stand-in for the export of delivery notes to an outside system. It only logs the run.
package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ExportDeliveryNotes {

	private static final Logger logger = Logger.getLogger(ExportDeliveryNotes.class);

	private final Session session;
	private final Transaction trans;
	private final Plant plant;

	public ExportDeliveryNotes(Session session, Transaction trans, Plant plant) {
		this.session = session;
		this.trans = trans;
		this.plant = plant;
	}

	public void exportDeliveryNote() throws ServerArchipelException {
		logger.info("Delivery note export for plant " + (plant == null ? -1 : plant.getID()) + ": no outside system connected");
	}
}
