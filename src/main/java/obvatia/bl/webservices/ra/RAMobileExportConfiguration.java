package obvatia.bl.webservices.ra;

import java.io.PrintWriter;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

/**
 * The Route Assistant's configuration for a mobile user: the plant's settings that the app reads.
 */
public class RAMobileExportConfiguration extends RouteAssistantMobileBasicWS {

	public RAMobileExportConfiguration(Session session, Plant plant, PrintWriter raLog) throws ServerArchipelException {
		super(session);
		this.plant = plant;
		this.raLog = raLog;
	}
}
