/*
 * Ragged residential item contract, with a lookup of an item's ID from its ID code string.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRaggedResidentialItem extends IPersistenceDelegate<RaggedResidentialItem> {

	long getRaggedResidentialItemID(Transaction trans, String idCode) throws ServerArchipelException;
}
