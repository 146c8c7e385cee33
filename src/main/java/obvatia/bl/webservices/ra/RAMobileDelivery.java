package obvatia.bl.webservices.ra;

import java.io.PrintWriter;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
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
}
