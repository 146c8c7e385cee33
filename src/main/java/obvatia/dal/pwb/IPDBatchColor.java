/*
 * Persistence contract for BatchColor, with nothing beyond the generic delegate.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.dal.IPersistenceDelegate;

public interface IPDBatchColor extends IPersistenceDelegate<BatchColor> {
}
