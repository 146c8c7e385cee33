/*
 * Persistence contract for ClientBillingInfo, which PDClient uses to attach billing data to a
 * client.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.IPersistenceDelegate;

public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {
}
