// Stand-in for the export of a plant's customer data to the Cobra CRM system (an outside system
// that is not available here). It only records in the log which plant the export was asked for.
package obvatia.bl.customer;

import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ExportToCobra {

	private static final Logger logger = Logger.getLogger(ExportToCobra.class);

	private final Plant plant;

	public ExportToCobra(Plant plant) {
		this.plant = plant;
	}

	public void createExportFile(Transaction trans) throws ServerArchipelException {
		logger.info("Cobra export requested for plant " + (plant == null ? "-" : plant.getCode() + " (" + plant.getID() + ")")
				+ ": the CRM interface is not available, nothing exported");
	}
}
