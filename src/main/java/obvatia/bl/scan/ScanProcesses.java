package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;

/**
 * Scan processing for scans that reach the server outside the scan stations, such as the soil
 * scans a driver makes on site.
 */
public class ScanProcesses extends MethodObject {

	private final Session session;
	private final CallbackObject pl;
	private final Transaction trans;

	private IPDStop pdStop;
	private IPDRouteControl pdRouteControl;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDScan pdScan;

	public ScanProcesses(Session session, CallbackObject pl, Transaction trans) {
		this.session = session;
		this.pl = pl;
		this.trans = trans;
	}

	/**
	 * Books every garment scanned at the stop as a soil (in)scan (transaction type 1) on the
	 * driving day of the stop's route at the scanned time, under the business unit of the stop's
	 * customer, with the mobile device as the scan station. Each entry of soilScans holds the ID
	 * code and the time as HHmmss. An unknown code is written to the log and skipped.
	 */
	public void processOnSiteSoilScan(Transaction trans, PrintWriter log, ArrayList soilScans, long stopID, String mobileDeviceCode)
			throws ServerArchipelException {
		Stop stop = new Stop(stopID);
		pdStop.loadInfo(trans, stop);
		java.util.Date day = new java.util.Date();
		if (stop.getRouteControl() != null) {
			RouteControl rc = stop.getRouteControl();
			pdRouteControl.loadInfo(trans, rc);
			if (rc.getDrivingDate() != null) {
				day = rc.getDrivingDate();
			}
		}
		BusinessUnit businessUnit = pdBusinessUnit.getBusinessUnitOfStop(trans, stopID);
		if (businessUnit == null) {
			businessUnit = session.getCurrentBusinessUnit();
		}
		long transactionTypeID = AppServer.getInstance().getTransactionTypeID("1", session.getLocale());
		String dayText = new SimpleDateFormat("yyyyMMdd").format(day);

		for (Object entry : soilScans) {
			ArrayList values = (ArrayList) entry;
			String idCode = (String) values.get(0);
			String time = (String) values.get(1);
			UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(trans, businessUnit.getID(), idCode);
			if (ui == null) {
				if (log != null) {
					log.println("Soil scan at stop " + stopID + ": " + idCode + " " + getResourceBundle().getString("msgNotFound"));
					log.flush();
				}
				continue;
			}
			Scan scan = new Scan();
			scan.setUniqueItem(ui);
			scan.setTransactionType(new TransactionType(transactionTypeID));
			try {
				scan.setScanTimestamp(new Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(dayText + time).getTime()));
			} catch (java.text.ParseException e) {
				throw new ServerArchipelException("Soil scan " + idCode + ": time " + time, e.getMessage());
			}
			if (ui instanceof UniqueItemNonPool) {
				pdUniqueItemNonPool.loadInfo(trans, (UniqueItemNonPool) ui);
				scan.setWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment());
			}
			scan.setBusinessUnit(businessUnit);
			scan.setWorkstationCode(mobileDeviceCode);
			pdScan.create(trans, scan);
		}
	}
}
