package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.io.PrintWriter;
import obvatia.bl.MethodObject;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;

/**
 * Scan processing for scans that reach the server outside the scan stations, such as the soil
 * scans a driver makes on site.
 */
public class ScanProcesses extends MethodObject {

	private final Session session;
	private final CallbackObject pl;
	private final Transaction trans;

	public ScanProcesses(Session session, CallbackObject pl, Transaction trans) {
		this.session = session;
		this.pl = pl;
		this.trans = trans;
	}

	public void processOnSiteSoilScan(Transaction trans, PrintWriter log, ArrayList soilScans, long stopID, String mobileDeviceCode)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
