/*
 * Declares one extra printer query: a list picked by SelectionCriteria together with a workstation
 * ID, returned as a raw ArrayList.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Printer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPrinter extends IPersistenceDelegate<Printer> {

	ArrayList getPrintersAndPrinterPerWorkstation(Transaction trans, SelectionCriteria sc, long workstationID) throws ServerArchipelException;
}
