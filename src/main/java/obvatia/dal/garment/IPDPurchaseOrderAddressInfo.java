/*
 * Declares the PurchaseOrderAddressInfo contract through IPDPOChild, adding no members of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.dal.IPDPOChild;

public interface IPDPurchaseOrderAddressInfo extends IPDPOChild<PurchaseOrderAddressInfo> {
}
