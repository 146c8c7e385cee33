// Stand-in for the automatic billing file interface of a plant (an outside interface that is not
// available here). It only records in the log which plant the run was asked for.
package obvatia.bl.customer;

import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class InterfaceAutomaticBilling {

	private static final Logger logger = Logger.getLogger(InterfaceAutomaticBilling.class);

	private final Transaction trans;
	private final Plant plant;

	public InterfaceAutomaticBilling(Transaction trans, Plant plant) {
		this.trans = trans;
		this.plant = plant;
	}

	public void runProcess() throws ServerArchipelException {
		logger.info("Automatic billing interface requested for plant " + (plant == null ? "-" : plant.getCode())
				+ ": the interface is not available, nothing processed");
	}
}
