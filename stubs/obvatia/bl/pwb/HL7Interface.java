// Stand-in for the HL7 interface that imports resident and client data from an outside care
// system, which is not available here. It only records in the log which plant asked for it.
package obvatia.bl.pwb;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class HL7Interface {

	private static final Logger logger = Logger.getLogger(HL7Interface.class);

	private final Session session;
	private final Transaction trans;
	private final Plant plant;

	public HL7Interface(Session session, Transaction trans, Plant plant) {
		this.session = session;
		this.trans = trans;
		this.plant = plant;
	}

	public void doImport() throws ServerArchipelException {
		logger.info("HL7 import requested for plant " + (plant == null ? "-" : plant.getCode())
				+ ": the HL7 system is not available, nothing imported");
	}
}
