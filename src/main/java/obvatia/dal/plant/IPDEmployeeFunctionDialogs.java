/*
 * Persistence of dialogs per employee function, adding one call that fills the
 * dialogs-per-function table for a function and one that lists the dialogs for a new function.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmployeeFunctionDialogs extends IPersistenceDelegate<EmployeeFunctionDialogs> {

	void fillDialogsPerEmployeeFunctionTable(Transaction trans, long employeeFunctionID) throws ServerArchipelException;

	ArrayList<EmployeeFunctionDialogs> getDialogsForNewEmployeeFunction(Transaction trans, long employeeFunctionID) throws ServerArchipelException;
}
