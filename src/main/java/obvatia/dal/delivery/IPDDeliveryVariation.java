package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.DeliveryVariation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDeliveryVariation extends IPersistenceDelegate<DeliveryVariation> {

	/**
	 * Removes the variations of this origin for the distribution point and delivery date that no
	 * packing note has processed yet; returns how many were removed.
	 */
	int deleteNotProcessed(Transaction trans, long distributionPointID, Date deliveryDate, int origin)
			throws ServerArchipelException;
}
