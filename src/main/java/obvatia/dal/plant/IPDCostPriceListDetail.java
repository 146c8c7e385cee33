/*
 * Persistence of cost price list details with four lookups: a dynamic criteria query, all details
 * of one price list filtered by criteria, an existence check per price list, and one detail found
 * by price list, product, size definition, finishing method and date.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCostPriceListDetail extends IPersistenceDelegate<CostPriceListDetail> {

	ArrayList dynamicGetCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, long costPriceList_ID, SelectionCriteria sc) throws ServerArchipelException;

	boolean existsCostPriceListDetail(Transaction trans, long priceListID) throws ServerArchipelException;

	CostPriceListDetail getCostPriceListDetail(Transaction trans, long costPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date) throws ServerArchipelException;
}
