/*
 * Turns the plant's module flags and settings into key/value pairs that the mobile app reads. The
 * constructor takes the plant from the caller, and readPlantSettings needs that plant to be set.
 */
package obvatia.bl.webservices.ra;

import java.io.PrintWriter;
import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ConfigurationDTO;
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

	public ArrayList<ConfigurationDTO> exportConfigurationInfoForMobileUser(Transaction trans) throws ServerArchipelException {
		// The flags are read again from AppServer on each call, so the export reflects the current
		// settings.
		readPlantSettings();
		ArrayList<ConfigurationDTO> list = new ArrayList<ConfigurationDTO>();
		// Booleans go out as "true" or "false" and ints as decimal text, all through
		// String.valueOf.
		list.add(new ConfigurationDTO("KNT", String.valueOf(hasKNTModuleActive)));
		list.add(new ConfigurationDTO("RACONTAINER", String.valueOf(hasRAContainerModule)));
		list.add(new ConfigurationDTO("RAS", String.valueOf(hasRASModule)));
		list.add(new ConfigurationDTO("NAV", String.valueOf(moduleNav)));
		list.add(new ConfigurationDTO("SETTLEMENT", String.valueOf(settlementActive)));
		list.add(new ConfigurationDTO("CONTAINERRECORDING", String.valueOf(containerRecordingActive)));
		list.add(new ConfigurationDTO("SOILCOUNTINSTREVENEXCH", String.valueOf(isSOILCOUNTINSTREVENEXCH)));
		list.add(new ConfigurationDTO("GARMENTORDERING", String.valueOf(garmentOrdering)));
		list.add(new ConfigurationDTO("USEROUTECHECKINSCREEN", String.valueOf(useRouteCheckInScreen)));
		list.add(new ConfigurationDTO("ACTIVATEREPLACEMENTFLAG", String.valueOf(settingActivateReplacementFlag)));
		list.add(new ConfigurationDTO("DEFAULTWEARERNR", String.valueOf(defaultWearerNr)));
		list.add(new ConfigurationDTO("MAXWEARERSPDA", String.valueOf(maxWearersPDA)));
		// Level 6 is above the default debugLevel of 1, so this line normally goes only to log4j
		// debug.
		writeMessage("Exported " + list.size() + " configuration values", 6);
		return list;
	}
}
