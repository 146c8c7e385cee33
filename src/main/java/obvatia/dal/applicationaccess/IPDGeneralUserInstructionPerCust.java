/*
 * Extends the GeneralUserInstructionPerCust persistence delegate with a removal keyed by both a
 * general user instruction ID and a customer ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGeneralUserInstructionPerCust extends IPersistenceDelegate<GeneralUserInstructionPerCust> {

	void remove(Transaction trans, long generalUserInstructionID, long customerID) throws ServerArchipelException;
}
