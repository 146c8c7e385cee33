/*
 * Declares SorTexx device config lookups for workstations. Both methods take an ID to exclude, so
 * the config being edited can be left out of the search.
 */
package obvatia.dal.applicationaccess;

import java.util.List;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSorTexxDeviceConfig extends IPersistenceDelegate<SorTexxDeviceConfig> {

	/**
	 * loadDetails decides how much of the config is filled in.
	 */
	SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(Transaction trans, long excludeSorTexxDeviceConfigID, long workstationID, boolean loadDetails) throws ServerArchipelException;

	/**
	 * Unlike the raw lists in the other interfaces, this returns a typed List<Workstation>, keyed
	 * by plant.
	 */
	List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(Transaction trans, long exceptSorTexxDeviceConfigID, long plantID) throws ServerArchipelException;
}
