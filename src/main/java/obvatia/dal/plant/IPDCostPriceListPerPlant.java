/*
 * Declares the lookups for cost price lists tied to a plant, on top of the generic persistence
 * operations for CostPriceListPerPlant.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDCostPriceListPerPlant extends IPersistenceDelegate<CostPriceListPerPlant>
{
   public ArrayList<CostPriceListPerPlant> getActiveCostPriceLists( Transaction trans, long plantID, Date date, int priceType ) throws ServerArchipelException;

   public CostPriceListDetail getCostPriceListDetail( Transaction trans, long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, int priceType ) throws ServerArchipelException;

   /**
    * Searches an already resolved list of CostPriceListPerPlant entries, while the overload above
    * resolves that list itself from plantID, date and priceType.
    */
   public CostPriceListDetail getCostPriceListDetail( Transaction trans, ArrayList priceLists, long productID, long sizeDefinitionID, long finishingMethodID, Date date ) throws ServerArchipelException;

}
