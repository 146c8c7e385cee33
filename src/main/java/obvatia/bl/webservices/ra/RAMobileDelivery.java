package obvatia.bl.webservices.ra;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * The delivery part of the Route Assistant: the deliveries and pick-ups of the stops sent to the
 * device, and the delivery transactions that come back.
 */
public class RAMobileDelivery extends RouteAssistantMobileBasicWS {

	public RAMobileDelivery(Session session, Plant plant, PrintWriter raLog) throws ServerArchipelException {
		super(session);
		this.plant = plant;
		this.raLog = raLog;
	}

	public ArrayList<StraightEvenReturn> exportDelPickUpInfo(Transaction trans, String stopIDs) throws ServerArchipelException {
		ArrayList<StraightEvenReturn> list = pdStraightEvenReturn.getStraightEvenReturnsForStops(trans, stopIDs);
		writeMessage("Exported " + list.size() + " deliveries and pick-ups for stops " + stopIDs, 6);
		return list;
	}

	public void processDeliveryTransactions(Transaction trans, List<TransactionDTO> deliveryTransactions) throws ServerArchipelException {
		if (deliveryTransactions == null || deliveryTransactions.isEmpty()) {
			writeMessage("No delivery transactions found to import!", 1);
			return;
		}
		throw new UnsupportedOperationException();
	}
}
