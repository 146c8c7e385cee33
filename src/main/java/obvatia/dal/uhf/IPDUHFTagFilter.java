/*
 * Persistence contract for UHF tag filters, adding nothing to the generic delegate.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.IPersistenceDelegate;

public interface IPDUHFTagFilter extends IPersistenceDelegate<UHFTagFilter> {
}
