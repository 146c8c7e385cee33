// Stand-in for e-mailing proofs of delivery (report server export and mail server are outside
// systems here): a run only logs which packing notes it was asked to send.
package obvatia.bl.applicationaccess;

import java.util.Arrays;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessEmailPOD {

	private static final Logger log = Logger.getLogger(ProcessEmailPOD.class);

	private final Session session;
	private final PlantProcess plantProcess;

	public ProcessEmailPOD(Session session, PlantProcess plantProcess) {
		this.session = session;
		this.plantProcess = plantProcess;
	}

	public void runScheduledProcess(Transaction trans) throws ServerArchipelException {
		log.info("Proof of delivery e-mail (stand-in): plant process " + (plantProcess == null ? -1 : plantProcess.getID())
				+ ": no mail server, nothing sent");
	}

	public void runOnUserRequest(Transaction trans, CallbackObject callbackObj, long[] packingNoteIds, String dialogCode)
			throws ServerArchipelException {
		log.info("Proof of delivery e-mail (stand-in) from " + dialogCode + " for packing notes " + Arrays.toString(packingNoteIds)
				+ ": no mail server, nothing sent");
	}
}
