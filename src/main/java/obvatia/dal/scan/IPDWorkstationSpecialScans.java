package obvatia.dal.scan;

import obvatia.bl.scan.SpecialScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkstationSpecialScans extends IPersistenceDelegate<SpecialScan> {

	/**
	 * The special scans assigned to the workstation, in their order.
	 */
	ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException;

	/**
	 * Replaces the workstation's special scans with the given ones.
	 */
	void storeAll(Transaction trans, long workstationID, ArrayList specialScans) throws ServerArchipelException;

	SpecialScan getSpecialScan(Transaction trans, long specialScanID) throws ServerArchipelException;
}
