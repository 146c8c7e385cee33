/*
 * Persistence contract for BUPreWashDaysDefinition, adding nothing to the base interface.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.dal.IPersistenceDelegate;

public interface IPDBUPreWashDaysDefinition extends IPersistenceDelegate<BUPreWashDaysDefinition> {
}
