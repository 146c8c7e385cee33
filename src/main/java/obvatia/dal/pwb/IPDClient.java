/*
 * Client persistence contract, implemented by PDClient. It covers loading a client with its
 * subtype and customer, and attaching department, delivery point, distribution point and billing
 * info for invoicing. It also has single-ID lookups of those references, the text an outscan sorts
 * by, and a criteria-filtered list ordered by client number.
 */
package obvatia.dal.pwb;

import java.util.ArrayList;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDClient extends IPersistenceDelegate<Client> {

	void loadClientExtraInfoForInvoicing(Transaction trans, Client c) throws ServerArchipelException;

	DistributionPoint getDipAndCC(Transaction trans, long cID) throws ServerArchipelException;

	DeliveryPoint getClientDeliveryPoint(Transaction trans, long cID) throws ServerArchipelException;

	Client getClientByID(Transaction trans, long newClientID) throws ServerArchipelException;

	String getClientSortingInfo(Transaction trans, int outScanSortBatchInfoType, long clientID, boolean isPrivatePerson) throws ServerArchipelException;

	ArrayList getCollectionForCombo(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	long getClientDepartmentID(Transaction trans, long clientID) throws ServerArchipelException;
}
