/*
 * Persistence contract for legal entities that adds no methods to the generic
 * IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LegalEntity;
import obvatia.dal.IPersistenceDelegate;

public interface IPDLegalEntity extends IPersistenceDelegate<LegalEntity> {
}
