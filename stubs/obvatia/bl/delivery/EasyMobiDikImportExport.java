// Stand-in for the EasyMobiDik stock count devices: the devices can't be had here, the files
// exchanged with them are real (see CountFileExchange). The export writes
// <log folder>/easymobidik/ORDERS_<customer id>_<yyyyMMdd>.txt: one product a line for each
// distribution point that a schedule in the code range counts on the count date's weekday
// (distribution point id;yyyy-MM-dd;product id;size id;finishing method id;norm stock), the form in
// which the device returns its counts. Plant process 16 books the COUNT_*.txt files.
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

public class EasyMobiDikImportExport {

	static final String DEVICE = "easymobidik";

	private static final Logger logger = Logger.getLogger(EasyMobiDikImportExport.class);

	private final Session session;

	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDInternetOrder pdInternetOrder;

	public EasyMobiDikImportExport(Session session) {
		this.session = session;
		DependencyInjector.injectDependencies(this);
	}

	public void exportStockCountScheduleToEasyMobiDik(Transaction trans, CallbackObject progress, long customerID,
			String minStockCountSchedule, String maxStockCountSchedule, Date countDate) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		proxyPL.startProcess();
		try {
			List<String> lines = new ArrayList<String>();
			for (LAReplenishmentScheduleDTO schedule : pdStockCountSchedule.getReplenishmentScheduleForCustomerLA(trans, customerID)) {
				if (!CountFileExchange.inRange(schedule.getCode(), minStockCountSchedule, maxStockCountSchedule)) {
					continue;
				}
				for (StockCountScheduleDist scsd : pdStockCountSchedule.getDistributionPointsToCount(trans, customerID,
						schedule.getReplenishmentScheduleID(), -1, ABSUtil.getABSDayOfWeek(countDate), -1, -1)) {
					long dpID = scsd.getDistributionPoint().getID();
					for (Object o : pdInternetOrder.getCollectionForSCS(trans, countDate, dpID, -1)) {
						InternetOrderLine line = (InternetOrderLine) o;
						lines.add(dpID + ";" + countDate + ";" + line.getProduct().getID() + ";" + line.getSizeDefinition().getID() + ";"
								+ line.getFinishingMethod().getID() + ";" + line.getNormStockAmount());
					}
				}
			}
			String message = "Stock count schedules " + minStockCountSchedule + " to " + maxStockCountSchedule + " of customer " + customerID
					+ " for " + countDate + ": " + lines.size() + " line(s) in " + CountFileExchange.write(DEVICE, "ORDERS_" + customerID + "_"
					+ countDate.toString().replace("-", "") + ".txt", lines);
			logger.info(message);
			proxyPL.setMessage(message);
		} finally {
			proxyPL.endProcess();
		}
	}

	public void importStockCounts(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		int booked = CountFileExchange.importCounts(trans, DEVICE, 16, plantProcess, Main.applicationContext.getBean(StockCountingService.class));
		logger.info("EasyMobiDik stock count import of plant process " + plantProcess.getID() + " by "
				+ (session == null || session.getSysUserProfile() == null ? "-" : session.getSysUserProfile().getName()) + ": " + booked
				+ " count(s) booked");
	}
}
