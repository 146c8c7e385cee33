/*
 * Persistence of EmployeeFunctionAuthDef records, adding a check whether one with a given start
 * date exists, which also takes a record ID.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;

public interface IPDEmployeeFunctionAuthDef extends IPersistenceDelegate<EmployeeFunctionAuthDef> {

	boolean existsEFADWithSameStartDate(Transaction trans, Date startDate, long employeeFunctionAuthDefID) throws ServerArchipelException;
}
