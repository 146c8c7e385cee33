package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkstationUHFReader extends IPersistenceDelegate<UhfReaderConfiguration> {

	/**
	 * The UHF readers of the workstation.
	 */
	ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException;

	/**
	 * Replaces the workstation's UHF readers with the given ones.
	 */
	void storeAll(Transaction trans, long workstationID, ArrayList readers) throws ServerArchipelException;
}
