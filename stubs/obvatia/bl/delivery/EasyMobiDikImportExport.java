// Stand-in for the exchange with the EasyMobiDik stock count devices: their files can't be had
// here. The export reports to the caller what it would send and the import logs the run; no
// device file is written or read.
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;

import org.apache.log4j.Logger;

public class EasyMobiDikImportExport {

	private static final Logger logger = Logger.getLogger(EasyMobiDikImportExport.class);

	private final Session session;

	public EasyMobiDikImportExport(Session session) {
		this.session = session;
	}

	public void exportStockCountScheduleToEasyMobiDik(Transaction trans, CallbackObject progress, long customerID,
			String minStockCountSchedule, String maxStockCountSchedule, Date countDate) throws ServerArchipelException {
		String message = "Stock count schedules " + minStockCountSchedule + " to " + maxStockCountSchedule + " of customer " + customerID
				+ " for " + countDate + ": no EasyMobiDik device connected";
		logger.info(message);
		if (progress != null) {
			ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
			proxyPL.startProcess();
			proxyPL.setMessage(message);
			proxyPL.endProcess();
		}
	}

	public void importStockCounts(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("EasyMobiDik stock count import for plant process " + plantProcess.getID() + " by "
				+ (session == null || session.getSysUserProfile() == null ? "-" : session.getSysUserProfile().getName())
				+ ": no EasyMobiDik device connected");
	}
}
