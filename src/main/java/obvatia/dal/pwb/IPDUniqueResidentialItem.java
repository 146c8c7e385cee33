/*
 * Unique residential item contract. An ID code resolves to an item ID through three overloads;
 * each adds options in turn, first whether a missing code is logged, then whether secondary or all
 * IDs are searched. Other methods take an item ID and return its business unit as a string, its
 * last in-scan delivery note, and its production information as a line scan. The last two fill
 * batch info into a URIScanInfo or outscan info into an item.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueResidentialItem extends IPersistenceDelegate<UniqueResidentialItem> {

	long getUniqueResidentialItemID(Transaction trans, String idCode) throws ServerArchipelException;

	long getUniqueResidentialItemID(Transaction trans, String idCode, boolean logNoDataFound) throws ServerArchipelException;

	long getUniqueResidentialItemID(Transaction trans, String idCode, boolean logNoDataFound, boolean searchSecondaryID,
			boolean searchAllIDs) throws ServerArchipelException;

	String getBusinessUnit(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException;

	ClientDeliveryNote getLastInScanDeliveryNote(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException;

	ClientDeliveryNoteLineScan getProductionInformation(Transaction trans, long uniqueResidentialItemID)
			throws ServerArchipelException;

	void loadBatchInfo(Transaction trans, URIScanInfo scanInfo) throws ServerArchipelException;

	void loadInfoForOUTSCAN(Transaction trans, UniqueResidentialItem uri) throws ServerArchipelException;
}
