package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDHFReaderConfiguration extends IPersistenceDelegate<HFReaderConfiguration> {

	/**
	 * The HF reader configuration of the workstation, or null when it has none.
	 */
	HFReaderConfiguration findHFConfigurationForWorkstation(Transaction trans, Workstation workstation) throws ServerArchipelException;

	void updateHFConfigurationForWorkstation(Transaction trans, Workstation workstation) throws ServerArchipelException;
}
