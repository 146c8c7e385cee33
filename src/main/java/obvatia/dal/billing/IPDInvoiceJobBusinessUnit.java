/*
 * Persistence contract for invoice job business units that adds no methods to the generic
 * IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.dal.IPersistenceDelegate;

public interface IPDInvoiceJobBusinessUnit extends IPersistenceDelegate<InvoiceJobBusinessUnit> {
}
