/*
 * Declares the workstation operations beyond IPersistenceDelegate. There are four getWorkstation
 * overloads keyed by code, which return a PersistentObject and differ in whether they take a
 * Transaction and in the searchSettingsByComputerName and fromLogin flags. The rest are queries
 * and updates keyed by workstation or plant ID, including special scan tracking and menu settings.
 * Only the first overload and isSortingSystemAtached take no Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkstation extends IPersistenceDelegate<Workstation> {

	/**
	 * The only getWorkstation overload without a Transaction.
	 */
	PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName) throws ServerArchipelException;

	PersistentObject getWorkstation(Transaction trans, String code) throws ServerArchipelException;

	PersistentObject getWorkstation(Transaction trans, String code, boolean searchSettingsByComputerName) throws ServerArchipelException;

	/**
	 * The fullest overload; fromLogin is the only extra over the three-argument form.
	 */
	PersistentObject getWorkstation(Transaction trans, String code, boolean searchSettingsByComputerName, boolean fromLogin) throws ServerArchipelException;

	long getPlantDepartmentIdForWorkstation(Transaction trans, long workstationId) throws ServerArchipelException;

	void updateDateLastUsed(Transaction trans, long workstationID) throws ServerArchipelException;

	boolean isSortingSystemAtached(long workstationID) throws ServerArchipelException;

	/**
	 * Returns only a code String for the plant, not a workstation object.
	 */
	String getFirstWorkstationCode(Transaction trans, long plantID) throws ServerArchipelException;

	Workstation getWorkstationForSpecialScan(Transaction trans, long workstationID) throws ServerArchipelException;

	void updateLastSpecialScan(Transaction trans, long workstationID, long specialScanID) throws ServerArchipelException;

	void unblockAllWOinProcessAtWorkstation(Transaction trans, long workstationID) throws ServerArchipelException;

	boolean isWorkstationAssignedToPDA(Transaction trans, long workstationID) throws ServerArchipelException;

	/**
	 * The three booleans are positional and share a type, so swapping arguments would not be
	 * caught by the compiler.
	 */
	void updateWorkstationMenuSettings(Transaction trans, long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute) throws ServerArchipelException;

}
