package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmployeeFunctionAuthDefDet extends IPersistenceDelegate<EmployeeFunctionAuthDefDet> {
}
