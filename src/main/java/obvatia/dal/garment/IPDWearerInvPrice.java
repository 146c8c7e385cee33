/*
 * Declares the WearerInvPrice contract through IPDPOChild, adding no members of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvPrice;
import obvatia.dal.IPDPOChild;

public interface IPDWearerInvPrice extends IPDPOChild<WearerInvPrice> {
}
