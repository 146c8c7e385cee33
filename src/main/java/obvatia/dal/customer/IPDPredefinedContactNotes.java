/*
 * Persistence contract for PredefinedContactNotes with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPredefinedContactNotes extends IPersistenceDelegate<PredefinedContactNotes> {
}
