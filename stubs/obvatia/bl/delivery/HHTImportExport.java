// Stand-in for the hand-held terminals (HHT) used for stock counts: the devices can't be had here,
// the files exchanged with them are real (see CountFileExchange). The fixed-info export writes
// <log folder>/hht/FIXED_<customer id>.txt, one product of a counted distribution point a line
// (distribution point id;product id;size id;finishing method id;norm stock); the schedule export
// writes SCHEDULE_<customer id>.txt, one distribution point of a schedule in the code range a line
// (schedule id;schedule code;distribution point id). Plant process 14 books the COUNT_*.txt files.
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

/**
 * Devices are never contacted here: each export gathers rows through the injected DAO fields and
 * writes them to a file with CountFileExchange, and the import has CountFileExchange book the
 * COUNT files through StockCountingService.
 */
public class HHTImportExport {

	static final String DEVICE = "hht";

	private static final Logger logger = Logger.getLogger(HHTImportExport.class);

	private final Session session;

	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDInternetOrder pdInternetOrder;

	public HHTImportExport(Session session) {
		this.session = session;
		DependencyInjector.injectDependencies(this);
	}

	public void exportFixedInfoToHHT(Transaction trans, CallbackObject progress, long customerID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		proxyPL.startProcess();
		try {
			Set<Long> points = new LinkedHashSet<Long>();
			for (LAReplenishmentScheduleDeptDTO dto : pdStockCountSchedule.getReplenishmentScheduleDeptForCustomerLA(trans, customerID)) {
				points.add(dto.getConsumptionPointID());
			}
			// The fixed info uses the current date, because this export takes no count date.
			Date today = new Date(System.currentTimeMillis());
			List<String> lines = new ArrayList<String>();
			for (Long dpID : points) {
				for (Object o : pdInternetOrder.getCollectionForSCS(trans, today, dpID, -1)) {
					InternetOrderLine line = (InternetOrderLine) o;
					lines.add(dpID + ";" + line.getProduct().getID() + ";" + line.getSizeDefinition().getID() + ";"
							+ line.getFinishingMethod().getID() + ";" + line.getNormStockAmount());
				}
			}
			String message = "Fixed info of customer " + customerID + ": " + lines.size() + " line(s) in "
					+ CountFileExchange.write(DEVICE, "FIXED_" + customerID + ".txt", lines);
			logger.info(message);
			proxyPL.setMessage(message);
		} finally {
			proxyPL.endProcess();
		}
	}

	public void exportStockCountScheduleToHHT(Transaction trans, CallbackObject progress, long customerID, String minStockCountSchedule,
			String maxStockCountSchedule) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		proxyPL.startProcess();
		try {
			ArrayList<LAReplenishmentScheduleDeptDTO> points = pdStockCountSchedule.getReplenishmentScheduleDeptForCustomerLA(trans, customerID);
			List<String> lines = new ArrayList<String>();
			for (LAReplenishmentScheduleDTO schedule : pdStockCountSchedule.getReplenishmentScheduleForCustomerLA(trans, customerID)) {
				if (!CountFileExchange.inRange(schedule.getCode(), minStockCountSchedule, maxStockCountSchedule)) {
					continue;
				}
				for (LAReplenishmentScheduleDeptDTO point : points) {
					// Schedules and points are matched by schedule id in a nested scan, so a point
					// whose schedule is outside the code range gives no line.
					if (point.getReplenishmentScheduleID() == schedule.getReplenishmentScheduleID()) {
						lines.add(schedule.getReplenishmentScheduleID() + ";" + schedule.getCode() + ";" + point.getConsumptionPointID());
					}
				}
			}
			String message = "Stock count schedules " + minStockCountSchedule + " to " + maxStockCountSchedule + " of customer " + customerID
					+ ": " + lines.size() + " line(s) in " + CountFileExchange.write(DEVICE, "SCHEDULE_" + customerID + ".txt", lines);
			logger.info(message);
			proxyPL.setMessage(message);
		} finally {
			proxyPL.endProcess();
		}
	}

	public void importCountsFromHHT(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		int booked = CountFileExchange.importCounts(trans, DEVICE, 14, plantProcess, Main.applicationContext.getBean(StockCountingService.class));
		logger.info("Stock count import of plant process " + plantProcess.getID() + " by "
				+ (session == null || session.getSysUserProfile() == null ? "-" : session.getSysUserProfile().getName()) + ": " + booked
				+ " count(s) booked");
	}
}
