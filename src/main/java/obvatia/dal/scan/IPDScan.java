package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.Scan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDScan extends IPersistenceDelegate<Scan> {

	/**
	 * Plant process: removes the plant's scans older than the retention period.
	 */
	void cleanUpScans(Transaction trans, PlantProcess plantProcess, boolean commitPerBlock) throws ServerArchipelException;
}
