/*
 * Persistence contract for ARTransactionDetail, adding no methods to IPDPOChild.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionDetail;
import obvatia.dal.IPDPOChild;

public interface IPDARTransactionDetail extends IPDPOChild<ARTransactionDetail> {
}
