package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerBudgetTransaction extends IPersistenceDelegate<WearerBudgetTransaction> {

	/**
	 * Plant process: books the wearer garment budgets of the plant.
	 */
	void processWearerBudget(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException;
}
