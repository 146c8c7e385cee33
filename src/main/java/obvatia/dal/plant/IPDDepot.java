/*
 * Persistence of depots with three list queries: per system user taking only the transaction, for
 * one day and plant with a packing-day flag, and for one business unit.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.Depot;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDepot extends IPersistenceDelegate<Depot> {

	ArrayList<Depot> getAllDepotsPerSystemUser(Transaction trans) throws ServerArchipelException;

	ArrayList<Depot> getAllDepotsForDay(Transaction trans, long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException;

	ArrayList<Depot> getAllDepotsPerBU(Transaction trans, long businessUnitID) throws ServerArchipelException;
}
