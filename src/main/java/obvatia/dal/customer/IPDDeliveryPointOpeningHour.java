/*
 * Persistence contract for DeliveryPointOpeningHour; it inherits everything from IPDPOChild and
 * declares nothing itself.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDeliveryPointOpeningHour extends IPDPOChild<DeliveryPointOpeningHour> {

}
