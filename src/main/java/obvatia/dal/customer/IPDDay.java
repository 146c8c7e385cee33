/*
 * Persistence contract for Day with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;

public interface IPDDay extends IPersistenceDelegate<Day> {
}
