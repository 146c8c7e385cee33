/*
 * Types the generic IPersistenceDelegate to ActivityPerInvoice, adding no members.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDActivityPerInvoice extends IPersistenceDelegate<ActivityPerInvoice> {
}
