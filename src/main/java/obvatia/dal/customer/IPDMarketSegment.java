/*
 * Persistence contract for MarketSegment with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.dal.IPersistenceDelegate;

public interface IPDMarketSegment extends IPersistenceDelegate<MarketSegment> {
}
