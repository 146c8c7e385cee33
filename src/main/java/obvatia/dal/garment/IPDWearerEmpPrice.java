/*
 * Declares the persistence contract for WearerEmpPrice, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmpPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWearerEmpPrice extends IPersistenceDelegate<WearerEmpPrice> {
}
