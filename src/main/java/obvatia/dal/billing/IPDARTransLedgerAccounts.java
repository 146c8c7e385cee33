/*
 * Declares the persistence contract for ARTransLedgerAccounts, adding nothing beyond the generic
 * delegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.dal.IPersistenceDelegate;

public interface IPDARTransLedgerAccounts extends IPersistenceDelegate<ARTransLedgerAccounts> {
}
