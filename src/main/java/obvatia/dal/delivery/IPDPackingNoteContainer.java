/*
 * Persistence contract for packing note containers, adding a raw-ArrayList lookup of the
 * containers for one stop ID.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPackingNoteContainer extends IPersistenceDelegate<PackingNoteContainer> {

	ArrayList getPackingNoteContainersForStop(Transaction trans, long stopID) throws ServerArchipelException;
}
