/*
 * Persistence contract for TemporaryDeliveryStop with only the inherited IPDPOChild operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPDPOChild;

public interface IPDTemporaryDeliveryStop extends IPDPOChild<TemporaryDeliveryStop> {
}
