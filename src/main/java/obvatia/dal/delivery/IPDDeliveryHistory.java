package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDDeliveryHistory extends IPersistenceDelegate<DeliveryHistory> {

	/**
	 * The delivery history row of the customer's department (and distribution point, -1 for any)
	 * for the product, size and finishing method on the date, or null.
	 */
	DeliveryHistory findDH(Transaction trans, long customerID, long departmentID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException;

	/**
	 * The delivery history row with this full key (customer, department, distribution point,
	 * product, size, finishing method, date, processing business unit, parent product and pack
	 * indication), or null.
	 */
	DeliveryHistory getUnique(Transaction trans, long customerID, long departmentID, long distributionPointID,
			long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID,
			long parentProductID, short packIndication) throws ServerArchipelException;

	void updateRellocatedDeliveryForWeb(Transaction trans, DeliveryHistory deliveryHistory, long quantity) throws ServerArchipelException;
}
