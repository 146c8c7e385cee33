// Stand-in for the WinWash SOAP service configuration (an outside service): the WSDL location
// comes from the plant's setting WINWASHWSDLLOCATION.
package obvatia.ws;

import java.net.MalformedURLException;
import java.net.URL;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public class WinWashConfiguration {

	private static final WinWashConfiguration INSTANCE = new WinWashConfiguration();

	public static WinWashConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * The plant's trimmed WINWASHWSDLLOCATION setting becomes the URL; the transaction argument is
	 * ignored.
	 */
	public URL getWsdlLocation(Transaction trans, long plantID) throws ServerArchipelException {
		String location = AppServer.getInstance().getStringSettingValue(new Plant(plantID), "WINWASHWSDLLOCATION");
		if (location == null || location.trim().length() == 0) {
			throw new ServerArchipelException("No WinWash WSDL location set for plant " + plantID);
		}
		try {
			return new URL(location.trim());
		} catch (MalformedURLException e) {
			throw new ServerArchipelException("Invalid WinWash WSDL location: " + location);
		}
	}
}
