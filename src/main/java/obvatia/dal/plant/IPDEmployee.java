/*
 * Persistence of employees with lookups by plant, criteria, workspot and dialog: listing a plant's
 * employees, selecting RC drivers, fetching one employee's name, number and date, resolving the
 * plant for an employee at a workspot, and checking an employee number against a dialog.
 */
package obvatia.dal.plant;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDEmployee extends IPersistenceDelegate<Employee> {

	/**
	 * Two overloads list a plant's employees, one by plant ID and one by criteria; neither takes a
	 * Transaction.
	 */
	ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getRCDrivers(Transaction trans, long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException;

	/**
	 * This overload narrows the criteria query with two flags.
	 */
	ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean justCollectionResponsibles, boolean justDrivers)
			throws ServerArchipelException;

	Employee getEmployeeNameNumberDate(Transaction trans, long employeeID) throws ServerArchipelException;

	ArrayList getCollectionForSearchField(Transaction trans, SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	Plant getPlantForEmployeeAndWorkspot(Transaction trans, long plantID, long employeeNumber, int workspotType, long employeeID)
			throws ServerArchipelException;

	long checkEmployeeDialog(Transaction trans, String employeeNumber, long plantId, Date theDate, String dialogCode)
			throws ServerArchipelException;
}
