// Stand-in for the scheduled inactivation of customer delivery schemes: the tables and rules it
// works on have no other user in the code, so it only records the request in the log.
package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessInactivateCustomerDeliverySchemes {

	private static final Logger logger = Logger.getLogger(ProcessInactivateCustomerDeliverySchemes.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public ProcessInactivateCustomerDeliverySchemes(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		logger.info("Inactivation of customer delivery schemes requested by plant process "
				+ (plantProcess == null ? "-" : String.valueOf(plantProcess.getID())));
	}
}
