/*
 * Data access for soil count lines held as children of a soil count and loaded by the parent's ID.
 * The overloads add an optional SelectionCriteria, a straight-even-return flag with the customer,
 * distribution point and date it uses, and a forInternalCalc flag. Lines can also be updated in
 * bulk or one at a time, fetched singly for the contact manager, matched to a delivery scheme, and
 * listed as counted and processed for a customer.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSoilCountLine extends IPDPOChild<SoilCountLine> {

	ArrayList loadAll(Transaction trans, SelectionCriteria sc, long parentID) throws ServerArchipelException;

	/**
	 * The overloads below repeat the same parent, flag, customer, distribution point and date
	 * arguments. Each step adds a SelectionCriteria, forInternalCalc, or both.
	 */
	ArrayList loadAll(Transaction trans, long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, Date date)
			throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, SelectionCriteria sc, long parentID, boolean loadInfoForStrEvenReturn, long custID,
			long dipID, Date date) throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, long parentID, boolean loadInfoForStrEvenReturn, long custID, long dipID, Date date,
			boolean forInternalCalc) throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, SelectionCriteria sc, long parentID, boolean loadInfoForStrEvenReturn, long custID,
			long dipID, Date date, boolean forInternalCalc) throws ServerArchipelException;

	void updateAllSCLines(Transaction trans, ArrayList soilCountLines) throws ServerArchipelException;

	/**
	 * Changes the single line picked by slID using the given col and qty values, and returns a
	 * SoilCountLine.
	 */
	SoilCountLine updateSoilCountLine(Transaction trans, long slID, int col, int qty) throws ServerArchipelException;

	SoilCountLine getLineForContactManager(Transaction trans, long slID) throws ServerArchipelException;

	/**
	 * A product is identified by three IDs together: product, size definition and finishing
	 * method. getCountedAndProcessedForCustomer uses the same three.
	 */
	DeliveryScheme getDeliverySchemeForSoilCountLine(Transaction trans, Date date, long dipID, long prodID, long sizeID,
			long finMethID) throws ServerArchipelException;

	ArrayList getCountedAndProcessedForCustomer(Transaction trans, long customerId, Date countDate, long productId,
			long sizeDefinitionId, long finishingMethodId, boolean unrelatedLoan) throws ServerArchipelException;
}
