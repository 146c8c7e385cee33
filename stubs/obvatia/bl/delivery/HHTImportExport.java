// Stand-in for the exchange with the hand-held terminals (HHT) used for stock counts: the files
// the devices read and write can't be had here. Exports report to the caller what they would send
// and imports log the run; no device file is written or read.
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

public class HHTImportExport {

	private static final Logger logger = Logger.getLogger(HHTImportExport.class);

	private final Session session;

	public HHTImportExport(Session session) {
		this.session = session;
	}

	public void exportFixedInfoToHHT(Transaction trans, CallbackObject progress, long customerID) throws ServerArchipelException {
		report(progress, "Fixed info of customer " + customerID + ": no hand-held terminal connected");
	}

	public void exportStockCountScheduleToHHT(Transaction trans, CallbackObject progress, long customerID, String minStockCountSchedule,
			String maxStockCountSchedule) throws ServerArchipelException {
		report(progress, "Stock count schedules " + minStockCountSchedule + " to " + maxStockCountSchedule + " of customer " + customerID
				+ ": no hand-held terminal connected");
	}

	public void importCountsFromHHT(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("Stock count import for plant process " + plantProcess.getID() + " by "
				+ (session == null || session.getSysUserProfile() == null ? "-" : session.getSysUserProfile().getName())
				+ ": no hand-held terminal connected");
	}

	private void report(CallbackObject progress, String message) {
		logger.info(message);
		if (progress != null) {
			ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
			proxyPL.startProcess();
			proxyPL.setMessage(message);
			proxyPL.endProcess();
		}
	}
}
