// Stand-in for the garment dispenser interface: the exchange of wearer and garment data with the
// dispensing machines (a device outside this server). It only logs what a run would exchange.
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class GarmentDispenserInterface {

	private static final Logger logger = Logger.getLogger(GarmentDispenserInterface.class);

	private final Session session;

	public GarmentDispenserInterface(Session session) {
		this.session = session;
	}

	public void exportToGarmentDispenser(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("Garment dispenser export for plant process " + plantProcess.getID() + " of plant "
				+ (plantProcess.getPlant() == null ? -1 : plantProcess.getPlant().getID()) + ": no dispenser connected");
	}

	public void importFromGarmentDispenser(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("Garment dispenser import for plant process " + plantProcess.getID() + " of plant "
				+ (plantProcess.getPlant() == null ? -1 : plantProcess.getPlant().getID()) + ": no dispenser connected");
	}
}
