// Stand-in for the turnover forecast engine (own calculation over contracts, deliveries and prices
// that would outgrow its one caller). It logs the forecast it stands for and writes no forecast.
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class TurnoverForecastGenerator {
	private static final Logger logger = Logger.getLogger(TurnoverForecastGenerator.class);

	public TurnoverForecastGenerator(Session session) {
	}

	public void generateTurnoverForecast(Plant plant, Date forecastDate, int year, int fromWeek, int toWeek, boolean manual, AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		notConnected("turnover forecast " + year + " weeks " + fromWeek + "-" + toWeek + " on " + forecastDate, "plant " + plant.getCode());
	}

	private static void notConnected(String action, String where) {
		logger.warn("TurnoverForecastGenerator: " + action + " for " + where + ": no forecast engine is connected here, nothing exchanged");
	}
}
