/*
 * Persistence contract for on-site inventory adjustments keyed by inventory date, customer,
 * distribution point, product, size definition, finishing method and origin. It adds quantity
 * updates and separate source and target updates that also take a type and an on-hand count. It
 * also adds a lookup of one line by product list per distribution point ID.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

	void updateOnSiteInventoryAdjustment(Transaction trans, Date inventoryDate, long customerID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, int origin, String reference, int quantity) throws ServerArchipelException;

	/**
	 * Takes the same key as the shorter overload, plus a replace flag and a remark.
	 */
	void updateOnSiteInventoryAdjustment(Transaction trans, Date inventoryDate, long customerID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, int origin, String reference, int quantity, boolean replace, String remark)
			throws ServerArchipelException;

	/**
	 * The source and target variants take the same parameters in the same order.
	 */
	void updateOnSiteInventoryAdjustmentSource(Transaction trans, int type, long onHand, int quantity, long distributionPointID,
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date inventoryDate, int origin)
			throws ServerArchipelException;

	void updateOnSiteInventoryAdjustmentTarget(Transaction trans, int type, long onHand, int quantity, long distributionPointID,
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date inventoryDate, int origin)
			throws ServerArchipelException;

	OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDPAndOrigin(Transaction trans, long productListPerDistributionPointID, Date inventoryDate,
			int origin) throws ServerArchipelException;
}
