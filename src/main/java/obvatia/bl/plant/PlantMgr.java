/*
 * Serves plants, plant departments, depots, district plants, business units and their activities,
 * employees, employee-function dialogs and authorisation details, cost price lists, and
 * ordering-customer and pre-wash-day definitions, mostly by passing each request through to one of
 * the data-access fields. The usual shape asks the TransactionManager for a Transaction tied to
 * the current session, makes one or a few data-access calls on it, commits where the method
 * writes, and releases the transaction in finally so it is handed back on every exit path. Some
 * methods let ServerArchipelException propagate to the caller; others route any exception to
 * ExceptionHandlerServer and then fall back to null, false or true. A static map of sequence names
 * per business unit, guarded by synchronizing on the map itself, is shared by every instance and
 * is checked by createSequenceAndUpdateBU before it opens its transaction.
 */
package obvatia.bl.plant;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Currency;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.plant.IPDBUPreWashDaysDefinition;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.plant.IPDBusinessUnitInternalCalcInfo;
import obvatia.dal.plant.IPDBusinessUnitOrderingCustomer;
import obvatia.dal.plant.IPDCostPriceList;
import obvatia.dal.plant.IPDCostPriceListDetail;
import obvatia.dal.plant.IPDCostPriceListPerPlant;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDDistrictPlant;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDEmployeeFunction;
import obvatia.dal.plant.IPDEmployeeFunctionAuthDef;
import obvatia.dal.plant.IPDEmployeeFunctionAuthDefDet;
import obvatia.dal.plant.IPDEmployeeFunctionDialogs;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantCompany;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.plant.IPDPlantDepartmentFinMethod;
import obvatia.dal.plant.IPDPlantPDFExport;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; the scope annotation asks for a class-based proxy, so callers
 * hold a generated subclass and reach these methods through it rather than through the interface
 * alone.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class PlantMgr extends GenericManager implements IPlantMgr {

	/**
	 * Data-access objects that the methods below delegate to, one per entity family; marking them
	 * transient keeps them out of Java serialization of this manager.
	 */
	private transient IPDEmployee pdEmployee;
	private transient IPDPlant pdPlant;
	private transient IPDPlantDepartment pdPlantDepartment;
	private transient IPDDepot pdDepot;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDBusinessUnitActivities pdBusinessUnitActivities;
	private transient IPDServiceTeam pdServiceTeam;
	private transient IPDPlantCompany pdPlantCompany;
	private transient IPDCostPriceList pdCostPriceList;
	private transient IPDCostPriceListDetail pdCostPriceListDetail;	
	private transient IPDCostPriceListPerPlant pdCostPriceListPerPlant;
	private transient IPDEmployeeFunction pdEmployeeFunction;
	private transient IPDEmployeeFunctionDialogs pdEmployeeFunctionDialogs;
	private transient IPDDistrictPlant pdDistrictPlant;
	private transient IPDBusinessUnitInternalCalcInfo pdBusinessUnitInternalCalcInfo;
	private transient IPDPlantDepartmentFinMethod pdPlantDepartmentFinMethod;
	private transient IPDPlantPDFExport pdPlantPDFExport;
	private transient IPDBusinessUnitOrderingCustomer pdBusinessUnitOrderingCustomer;
	private transient IPDBUPreWashDaysDefinition pdBUPreWashDaysDefinition;
	private transient IPDCurrency pdCurrency;
	private transient IPDEmployeeFunctionAuthDefDet pdEmployeeFunctionAuthDefDet;
	private transient IPDEmployeeFunctionAuthDef pdEmployeeFunctionAuthDef;

	/**
	 * Shared by every instance because it is static: maps a BusinessUnit key to an ArrayList of
	 * sequence names. Every read and write synchronizes on this map, so the get-or-create in
	 * lockBUSequence and the contains check in isBUSequenceLocked never interleave. Lookups go
	 * through BusinessUnit's equals and hashCode, so a name added for one BusinessUnit object is
	 * visible through another only if those two methods treat them as equal.
	 */
	private static final HashMap hMapSequencesPerBU = new HashMap();

	/**
	 * Calls the data-access layer without opening a transaction here, unlike the SelectionCriteria
	 * overloads further down that take one explicitly.
	 */
	public ArrayList getAllEmployeesForPlant(long plantID)
			throws ServerArchipelException {
	    return pdEmployee.getAllEmployeesForPlant(plantID);
	}
	
	public ArrayList getAllEmployeesForPlant(SelectionCriteria sc)
			throws ServerArchipelException {
	    return pdEmployee.getAllEmployeesForPlant(sc);
	}

	/**
	 * Shortcut that always passes true for includeWebServiceTransfer, so getRCDrivers(5) returns
	 * the same list as getRCDrivers(5, true).
	 */
	public ArrayList getRCDrivers(long plantID)
			throws ServerArchipelException {
	    return getRCDrivers(plantID, true);
	}    
	    
	/**
	 * Any exception, checked or not, goes to ExceptionHandlerServer; if the handler returns
	 * instead of throwing, control falls past the finally block and the method answers null, so
	 * callers must handle a null list.
	 */
	public ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdEmployee.getRCDrivers(trans, plantID, includeWebServiceTransfer);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	/**
	 * Both flags are passed straight to the data-access query; the narrowing they apply is decided
	 * there, not here.
	 */
	public ArrayList getAllEmployees(SelectionCriteria sc,
			boolean justCollectionResponsibles, boolean justDrivers)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdEmployee.getCollection(trans, sc, justCollectionResponsibles,justDrivers);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}
	
	/**
	 * No catch clause: a ServerArchipelException from the lookup reaches the caller unchanged, and
	 * the finally block still releases the transaction.
	 */
	public Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException 
	{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdEmployee.getEmployeeNameNumberDate(trans, employeeID);
		} finally {			
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	public ArrayList getRelatedEmployeesPerEmployeeFunction(long employeeFunctionID, boolean onlyActiveEmployees)
	throws ServerArchipelException {
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
        return pdEmployeeFunction.getRelatedEmployees(trans, employeeFunctionID, onlyActiveEmployees);
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    }

	}
	
	/**
	 * Read-only lookup; the transaction is only released, never committed.
	 */
	public ArrayList getAllDialogsPerEmployeeFunction(SelectionCriteria sc)
	throws ServerArchipelException {
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
        return pdEmployeeFunctionDialogs.getCollection(trans, sc);
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    } 
	}
	
	/**
	 * Commit runs only after store returns; if store throws, the commit is skipped, the exception
	 * propagates, and the transaction is released without being committed.
	 */
	public void updateEmployeeFunctionDialogs(EmployeeFunctionDialogs obj) throws ServerArchipelException{
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
        pdEmployeeFunctionDialogs.store(trans,obj);
        trans.commit() ;
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    } 
}
	
	/**
	 * Same create-then-commit order as the update above; a failing create leaves nothing committed
	 * by this method.
	 */
	public void addEmployeeFunctionDialogs(EmployeeFunctionDialogs obj) throws ServerArchipelException{
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
        pdEmployeeFunctionDialogs.create(trans,obj);
        trans.commit() ;
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    } 
}
	
	/**
	 * Builds a key object holding only the employee function and dialog IDs, lets load fill the
	 * rest into that same instance, and returns it.
	 */
	public PersistentObject getEmployeeFunctionDialogs(long dialogID, long employeeFunctionID) throws ServerArchipelException{
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
        EmployeeFunctionDialogs obj = new EmployeeFunctionDialogs();
        obj.setEmployeeFunction(new EmployeeFunction(employeeFunctionID));
        obj.setDialogs(new Dialogs(dialogID));
        pdEmployeeFunctionDialogs.load(trans,obj);
        return obj;
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    } 
}

	/**
	 * Writes rows for the given employee function through the data-access layer and commits them
	 * in one transaction.
	 */
	public void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException{
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
        pdEmployeeFunctionDialogs.fillDialogsPerEmployeeFunctionTable(trans,employeeFunctionID);
        trans.commit();
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    } 
}
	
	/**
	 * Passes -1 where other calls pass an employee function ID.
	 */
	public ArrayList getDialogsForNewEmployeeFunction() throws ServerArchipelException{
    Transaction trans = null;
    try {
        trans = TransactionManager.getInstance().getTransaction(getSession());
      return  pdEmployeeFunctionDialogs.getDialogsForNewEmployeeFunction(trans,-1);
    } finally {
        TransactionManager.getInstance().releaseTransaction(trans);
    } 
}

	/**
	 * Delegates to plantService, which this class does not declare, and commits only if that call
	 * returns normally.
	 */
	public void updatePlant(PersistentObject obj)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			plantService.updatePlant(trans, obj);
			trans.commit();
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Makes the same data-access call as getDetailsAllPlants below, so both return the same list
	 * for the same criteria.
	 */
	public ArrayList getPlantCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlant.getCollection(sc);
	}

	/**
	 * Shares getInfoCollection with getAllHeadOffices; the two differ only in the boolean passed,
	 * false here and true there.
	 */
	public ArrayList getAllPlants(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlant.getInfoCollection(false);
	}

	public ArrayList getAllHeadOffices() throws ServerArchipelException {
		return pdPlant.getInfoCollection(true);
	}

	public ArrayList getDetailsAllPlants(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlant.getCollection(sc);
	}

	/**
	 * Uses the loadAll overload that takes no Transaction, so no transaction is opened in this
	 * method.
	 */
	public ArrayList getAllPlantDepartments(long plantID)
			throws ServerArchipelException {
		return pdPlantDepartment.loadAll(plantID);
	}
	
	/**
	 * Typed variant returning PlantDepartment elements, read through an explicit transaction.
	 */
	public ArrayList<PlantDepartment> getAllPlantDepartmentsForCombo(long plantID) throws ServerArchipelException{
	    Transaction trans = null;
	    try {
	        trans = TransactionManager.getInstance().getTransaction(getSession());
	        return pdPlantDepartment.loadAllForCombo(trans, plantID);
	    } finally {
	        TransactionManager.getInstance().releaseTransaction(trans);
	    }        
	}
	
	/**
	 * The plant ID is handed to the data-access method, which decides how rows of other plants are
	 * chosen.
	 */
	public ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException{
	    Transaction trans = null;
	    try {
	        trans = TransactionManager.getInstance().getTransaction(getSession());
	        return pdPlantDepartment.getAllFromOtherPlants(trans, plantID);
	    } finally {
	        TransactionManager.getInstance().releaseTransaction(trans);
	    }        
	}
    /**
     * Takes no arguments; the business-unit check is applied inside the data-access method.
     */
    public ArrayList getPlantDepartmentsWithBUCheck() throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdPlantDepartment.loadAllWithBUCheck(trans);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }        
    }

	/**
	 * The argument must be a BusinessUnitActivities or the cast throws ClassCastException; load
	 * fills the caller's own object, which is then returned as the same reference.
	 */
	public PersistentObject getBusinessUnitActivities(PersistentObject obj)
			throws ServerArchipelException {
		pdBusinessUnitActivities.load((BusinessUnitActivities) obj);
		return obj;
	}

	/**
	 * Returns whatever value create produces, with no transaction opened here; the same cast
	 * requirement as above applies.
	 */
	public long addBusinessUnitActivities(PersistentObject obj)
			throws ServerArchipelException {
		return pdBusinessUnitActivities.create(((BusinessUnitActivities) obj));
	}

	/**
	 * The parent ID is passed alongside the object, so store can place the activity under its
	 * business unit.
	 */
	public void updateBusinessUnitActivity(PersistentObject obj, long parentID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			pdBusinessUnitActivities.store(trans,
					(BusinessUnitActivities) obj, parentID);
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				trans.commit();
			}
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Loads a single activity by its own ID and its parent business unit ID; if the handler
	 * returns after a failure, the method answers null.
	 */
	public PersistentObject getBusinessUnitActivity(long activityID,
			long parentID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnitActivities.loadBUA(trans, activityID, parentID);
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				trans.commit();
			}
			TransactionManager.getInstance().releaseTransaction(trans);

		}
		return null;
	}

	/**
	 * Sends the whole list for one business unit in a single storeAll call, so all activity rows
	 * are written within the same transaction.
	 */
	public void updateBusinessUnitActivities(long buID, ArrayList allActivities)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			pdBusinessUnitActivities.storeAll(trans, buID, allActivities);
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				trans.commit();
			}
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Identifies the activity by parent business unit ID and activity ID together.
	 */
	public void deleteBusinessUnitActivities(long parentID, long id)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			pdBusinessUnitActivities.remove(trans, parentID, id);
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				trans.commit();
			}
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Returns null only when the handler returns after a failure; otherwise the list comes back
	 * exactly as loadAll built it.
	 */
	public ArrayList getAllBusinessUnitActivities(long buID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnitActivities.loadAll(trans, buID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);			
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	/**
	 * Release is guarded by a null check, so if getTransaction itself throws, releaseTransaction
	 * is not called.
	 */
	public ArrayList getAllBusinessUnitActivitiesForCombo(long businessUnitID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnitActivities.getAllBusinessUnitActivities(trans,
					businessUnitID);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
	}

	public ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getAllBUDefinedAsInvoiceForPlant(trans, plantID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		return null;
	}

	/**
	 * Returns business units chosen by the data-access layer from the session's system user; no
	 * user ID is passed explicitly.
	 */
	public ArrayList<BusinessUnit> getBusinessUnitPerSystemUser() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getCollectionPerSystemUser(trans);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
	}

	/**
	 * Same query as getBusinessUnitPerSystemUser but through the overload that takes an extra true
	 * flag.
	 */
	public ArrayList getBusinessUnitPerSystemUserCheckOR()
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getCollectionPerSystemUser(trans, true);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
	}

	public ArrayList getBusinessUnitPerSystemUserForSelectionField()
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit
					.getCollectionPerSystemUserForSelectionField(trans);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
	}

	/**
	 * Combines the system-user filter with one plant ID.
	 */
	public ArrayList getBusinessUnitPerSystemUserAndPlant(long plantID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getCollectionPerSystemUserAndPlant(trans, plantID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
	}

	/**
	 * The four code bounds are passed as strings in the order plant min, plant max, business unit
	 * min, business unit max; the data-access method applies them.
	 */
	public ArrayList getAllBUPerSystemUser(String minPlantCode,
			String maxPlantCode, String minBUCode, String maxBUCode)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getAllBUPerSystemUser(trans, 
					minPlantCode, maxPlantCode, minBUCode,
					maxBUCode);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
	}

	/**
	 * bu stays null until the transaction is obtained, so a failure in getTransaction leads to a
	 * null return if the handler returns. A failure during loadInfo leads instead to the already
	 * created object being returned, with only its ID set for certain.
	 */
	public PersistentObject getBusinessUnitInfo(long id)
			throws ServerArchipelException {
		Transaction trans = null;
		BusinessUnit bu = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			bu = new BusinessUnit();
			bu.setID(id);
			pdBusinessUnit.loadInfo(trans, bu);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return bu;
	}

	/**
	 * Both reads share one transaction: loadInfo fills the business unit, then its ID is used to
	 * load the activities that are attached to it. Failure handling follows getBusinessUnitInfo: a
	 * null or a partly filled object can come back if the handler returns.
	 */
	public PersistentObject getBusinessUnitInfoAndActivities(long id)
			throws ServerArchipelException {
		Transaction trans = null;
		BusinessUnit bu = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			bu = new BusinessUnit();
			bu.setID(id);
			pdBusinessUnit.loadInfo(trans, bu);

			bu.setAllActivities(pdBusinessUnitActivities
					.loadAll(trans, bu.getID()));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return bu;
	}

	public ArrayList getAllDepots(SelectionCriteria sc)
			throws ServerArchipelException {
		return null;
	}

	/**
	 * Refuses to start while the named sequence is registered for this business unit in the static
	 * map, throwing with the same resource message as both exception arguments. Otherwise it
	 * stores the business unit and creates the sequence, using bu.getCode() and the given min and
	 * max values, and commits both together. The lock check runs before any transaction is opened,
	 * so a refused call leaves trans null in the finally block.
	 */
	public void createSequenceAndUpdateBU(String sequenceName, long minSeqValue,
			long maxSeqValue, BusinessUnit bu) throws ServerArchipelException {
		Transaction trans = null;
		try {
			if (isBUSequenceLocked(bu, sequenceName)) {
				throw new ServerArchipelException(getResourceBundle().getString(
								"msgThere_is_a_generation"),
						getResourceBundle().getString(
								"msgThere_is_a_generation"));
			}

			trans = TransactionManager.getInstance().getTransaction(
					getSession());

			// The business unit is stored first and the sequence created second, and the single
			// commit below covers both steps.
			pdBusinessUnit.store(trans, bu);
			pdBusinessUnit.createSequence(trans, sequenceName, bu.getCode(),
					minSeqValue, maxSeqValue);

			trans.commit();
		} catch (ServerArchipelException sae) {
			throw sae;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Adds the sequence name for this business unit, creating the list on first use. The list
	 * accepts duplicates, so locking the same name twice stores it twice.
	 */
	public static void lockBUSequence(BusinessUnit bu, String sequenceName) {
		synchronized (hMapSequencesPerBU) {
			ArrayList sequences = (ArrayList) hMapSequencesPerBU
					.get(bu);
			if (sequences == null) {
				sequences = new ArrayList();
				hMapSequencesPerBU.put(bu, sequences);
			}
			sequences.add(sequenceName);
		}
	}

	/**
	 * Removes one occurrence of the name, because ArrayList.remove(Object) drops only the first
	 * match. Example: lock "S1" twice, unlock once, and the list still holds one "S1", so
	 * isBUSequenceLocked keeps answering true. A list emptied by unlocking stays in the map.
	 */
	public static void unlockBUSequence(BusinessUnit bu, String sequenceName) {
		synchronized (hMapSequencesPerBU) {
			ArrayList sequences = (ArrayList) hMapSequencesPerBU
					.get(bu);
			if (sequences != null) {
				sequences.remove(sequenceName);
			}
		}
	}

	/**
	 * Answers false when the business unit has no list yet, and otherwise whether the list
	 * contains the name; it runs under the same lock as the lock and unlock methods.
	 */
	private static boolean isBUSequenceLocked(BusinessUnit bu,
			String sequenceName) {
		synchronized (hMapSequencesPerBU) {
			ArrayList sequences = (ArrayList) hMapSequencesPerBU
					.get(bu);
			if (sequences == null) {
				return false;
			}

			return sequences.contains(sequenceName);
		}
	}

	/**
	 * No transaction is opened; if the handler returns after a failure, the method answers null.
	 */
	public ArrayList getCollectionPerSystemUser()
			throws ServerArchipelException {
		try {
			return pdPlant.getCollectionPerSystemUser();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * The flag is passed straight to the data-access call, which decides how servicing business
	 * units are taken into account.
	 */
	public ArrayList getCollectionPerSystemUser(boolean checkforservicingBU)
			throws ServerArchipelException {
		try {
			return pdPlant.getCollectionPerSystemUser(checkforservicingBU);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	/**
	 * To determine if there are any sequences defined for this Business Unit
	 * @param buCode
	 * @return true if there are sequences
	 */
	public boolean hasSequences(String buCode) throws ServerArchipelException{
	    Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdBusinessUnit.hasSequences(trans, buCode);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
        // Reached only when the handler returns after a failure, in which case the method answers
        // true.
        return true;
	}

	public ArrayList getAllPlantCompanys(long plantID)
			throws ServerArchipelException {
		return pdPlantCompany.loadAll(plantID);
	}

	/**
	 * Fills the header through loadInfo and then the detail rows through loadDetails with false,
	 * both on the same transaction and the same object.
	 */
	public PersistentObject getCostPriceList(long id)
			throws ServerArchipelException {
		CostPriceList costPriceList = new CostPriceList();
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());

			costPriceList.setID(id);
			pdCostPriceList.loadInfo(trans, costPriceList);
			pdCostPriceList.loadDetails(trans, costPriceList, false);
			return costPriceList;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	/**
	 * result starts as null and is set only when the query succeeds, so a handled failure returns
	 * null.
	 */
	public ArrayList getCostPriceListDetails(SelectionCriteria sc)
			throws ServerArchipelException {
		Transaction trans = null;
		ArrayList result = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			result = pdCostPriceListDetail.dynamicGetCollection(trans, sc);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return result;
	}

	/**
	 * Builds fresh criteria holding only the price type condition and lets the inherited
	 * genericGetAll read CostPriceList rows; no transaction is opened here.
	 */
	public ArrayList getAllCostPriceLists(int priceType)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("pricetype", 1, Integer.valueOf(
				priceType), 9);
		return genericGetAll(sc, CostPriceList.class);
	}
	
	/**
	 * Passes the list ID and the caller's criteria together; exceptions propagate, since there is
	 * no catch clause.
	 */
	public ArrayList getAllCostPriceListDetails(long costPriceList_ID, SelectionCriteria sc) 
		throws ServerArchipelException 
	{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdCostPriceListDetail.loadAll(trans, costPriceList_ID, sc);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Looks up the per-plant assignments that point at the given cost price list, using new
	 * criteria with that one condition.
	 */
	public ArrayList getAllInUseByCostPriceList(long costPriceList_ID)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("costPriceList", 1, Long.valueOf(
				costPriceList_ID), 9);
		return genericGetAll(sc, CostPriceListPerPlant.class);
	}

	/**
	 * Adds the plant condition to the caller's own criteria object instead of a copy, so reusing
	 * that object for a second call keeps the first plant condition as well.
	 */
	public ArrayList getAllCostPriceListPerPlant(long plant_ID,
			SelectionCriteria sc) throws ServerArchipelException {

		sc.addCondition("plant", 1, Long.valueOf(plant_ID),
				9);
		return genericGetAll(sc, CostPriceListPerPlant.class);
	}
	
	/**
	 * Returns true when genericGetAll finds at least one CostPriceListPerPlant row for the built
	 * conditions, and false for an empty list. This overload is picked only when the last argument
	 * has type long; a call such as isThereAnotherCostPriceListPerPlantCount(1L, 2L, 3, 5) passes
	 * int 5 and resolves to the priority overload below.
	 */
	public boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplant_ID,
			long plant_ID, int priceType, long costPriceList_ID) throws ServerArchipelException
	{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ID", 2, Long.valueOf(costpricelistperplant_ID),
				9);
		sc.addCondition("plant", 1, Long.valueOf(plant_ID),
				9);
		sc.addCondition("plant", 1, Long.valueOf(plant_ID),
				9);
		sc.addCondition("priceType", 1, Integer.valueOf(priceType),
				9);
		sc.addCondition("costPriceList", 1, Long.valueOf(costPriceList_ID),
				9);
		ArrayList data = genericGetAll(sc, CostPriceListPerPlant.class);
		return !data.isEmpty();
	}

	/**
	 * Same shape as the overload above, with a priority condition in place of the cost price list
	 * one; an int last argument selects this version.
	 */
	public boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplant_ID,
			long plant_ID, int priceType, int priority) throws ServerArchipelException
	{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ID", 2, Long.valueOf(costpricelistperplant_ID),
				9);
		sc.addCondition("plant", 1, Long.valueOf(plant_ID),
				9);
		sc.addCondition("priceType", 1, Integer.valueOf(priceType),
				9);
		sc.addCondition("priority", 1, Integer.valueOf(priority),
			9);
		ArrayList data = genericGetAll(sc, CostPriceListPerPlant.class);
		return !data.isEmpty();
	}

	/**
	 * The date arrives as a long and is converted with ABSUtil.fromLongToDate before the lookup,
	 * which returns one detail for the given plant, product, size definition, finishing method and
	 * price type.
	 */
	public CostPriceListDetail getCostPriceListDetail(long plantID,
			long productID, long sizeDefinitionID, long finishingMethodID,
			long date, int priceType) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdCostPriceListPerPlant.getCostPriceListDetail(trans, plantID,
					productID, sizeDefinitionID, finishingMethodID, ABSUtil
							.fromLongToDate(date), priceType);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public ArrayList getAllPlantDepartmentPerCustomer(long customerID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdPlantDepartment.getAllPlantDepartmentPerCustomer(trans,
					customerID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * The current system user is applied inside the data-access method; nothing user-specific is
	 * passed from here.
	 */
	public ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdDepot.getAllDepotsPerSystemUser(trans);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * The day ID, plant ID and packing-day flag all go to one data-access call.
	 */
	public ArrayList getAllDepotsForDay(long dayID, long plantID,
			boolean isPackingDay) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdDepot.getAllDepotsForDay(trans, dayID, plantID, isPackingDay);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public ArrayList getAllDepotsPerBU(long selectedBusinessUnit_ID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdDepot.getAllDepotsPerBU(trans, selectedBusinessUnit_ID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	/**
	 * Passes the criteria and dialog code on to the employee data-access search.
	 */
	public ArrayList getAllEmployeesForSearchField(CallbackObject pl, SelectionCriteria sc,
			String dialogCode) throws ServerArchipelException {
			Transaction trans = null;
			try {
				trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdEmployee.getCollectionForSearchField(trans, sc, dialogCode);
			} finally {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
	}
	
	/**
	 * Runs the employee search, wraps the result in a RemoteDataContainer that uses
	 * EmployeeSRCTableRowHelper for its rows, registers it on AppServer under the fixed name
	 * "employeeSearchDataContainer", and returns the DTO info for that name.
	 * destroyEmployeeSRCDataContainer uses the same name, so the two strings must stay identical.
	 */
	public DTORemoteDataContainerInfo getEmployeeSRCDataContainer(
			CallbackObject pl, SelectionCriteria sc, String dialogCode) throws ServerArchipelException {

		ITableRowHelper tableRowHelper = new EmployeeSRCTableRowHelper();
		ArrayList foundEmployees = getAllEmployeesForSearchField(pl, sc,
				dialogCode);

		RemoteDataContainer employeeSearchDataContainer = new RemoteDataContainer(
				foundEmployees, tableRowHelper, false);
		AppServer.registerRemoteDataContainer("employeeSearchDataContainer",
				employeeSearchDataContainer);

		return employeeSearchDataContainer
				.getDTORemoteDataContainerInfo("employeeSearchDataContainer");
	}

	/**
	 * Removes the container registered by getEmployeeSRCDataContainer; it names the container by
	 * the same fixed string.
	 */
	public void destroyEmployeeSRCDataContainer() {
		AppServer.destroyRemoteDataContainer("employeeSearchDataContainer");
	}

	/**
	 * Both the employee number and the employee ID are passed, together with the plant and
	 * workspot type, to one data-access call.
	 */
	public Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdEmployee.getPlantForEmployeeAndWorkspot(trans, plantID,
					employeeNumber, workspotType,  employeeID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	/**
	 * Converts the long date with ABSUtil.fromLongToDate before the check and returns the long
	 * that the data-access call produces.
	 */
	public long checkEmployeeDialog(String employeeNumber, long plantId, long theDate, String dialogCode)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdEmployee.checkEmployeeDialog(trans, employeeNumber, plantId,
					ABSUtil.fromLongToDate(theDate), dialogCode);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * The district-plant methods up to updateDistrictPlant call the data-access object without
	 * opening a transaction here.
	 */
	public ArrayList getAllDistrictPlants(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdDistrictPlant.getCollection(sc);
	}
        
        /**
         * Builds a key object from the district ID and a Plant holding only plantID, fills it
         * through load and returns it.
         */
        public PersistentObject getDistrictPlant(long id, long plantID) throws ServerArchipelException {
		DistrictPlant districtPlant = new DistrictPlant();
                districtPlant.setID(id);
                districtPlant.setPlant(new Plant(plantID));
		pdDistrictPlant.load(districtPlant);
		return districtPlant;
	}
        
        public long addDistrictPlant(DistrictPlant obj) throws ServerArchipelException {
            return pdDistrictPlant.create(obj);
	}
        
	public void updateDistrictPlant(DistrictPlant obj) throws ServerArchipelException {
            pdDistrictPlant.store(obj);
	}
	
        /**
         * Deletes by district ID and plant ID within one transaction; a failure is rolled back and
         * passed to the handler.
         */
        public void deleteDistrictPlant(long id, long plantID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdDistrictPlant.remove(trans, id, plantID);
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        /**
         * Read-only check; exceptions propagate to the caller because there is no catch clause.
         */
        public boolean checkExistRoute(long id, long plantID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdDistrictPlant.checkExistRoute(trans, id, plantID);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
       
        public ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdDistrictPlant.getDistrictPlantsForBU(trans, buID);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }            
        }
        
        public ArrayList getAllPlantDepForCustomersDefOrProcBU(long custID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdPlantDepartment.getAllPlantDepForCustomersDefOrProcBU(trans, custID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
        
        public ArrayList getPlantsForWebUserDialog() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
                        return pdPlant.getPlantsForWebUserDialog(trans);                        
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
        }
        
        /**
         * Makes two reads on the same transaction: the code and description first, then the
         * inquiry flag, which is copied onto the returned object.
         */
        public BusinessUnit getBusinessUnitCodeAndDesc(long buID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
                        BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(trans, buID);
                        bu.setInquiryAllowedForSwitchboard(pdBusinessUnit.isInquiryAllowed(trans, buID));
                        return bu;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
        }

	/**
	 * Resolves the code to an ID through HelperService.getIDByCode, naming the BUSINESSUNIT table,
	 * its CODE column and its BUSINESSUNIT_ID column, then fills a new BusinessUnit with that ID
	 * through loadInfo.
	 */
	public BusinessUnit getBusinessUnitPerCode(String buCode) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			long buID = HelperService.getIDByCode(trans, "BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", buCode);
			BusinessUnit bu = new BusinessUnit(buID);
			pdBusinessUnit.loadInfo(trans, bu);

			return bu;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
        
        
        public ArrayList getAllBUDefinedForActivity(long buID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getAllBUDefinedForActivity(trans, buID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
        }
        
        /**
         * Builds a key object from its own ID and a BusinessUnit holding only parentID, and loads
         * into it without a transaction here.
         */
        public PersistentObject getBusinessUnitInternalCalcInfo(long parentID, long id) throws ServerArchipelException {
		BusinessUnitInternalCalcInfo buici = new BusinessUnitInternalCalcInfo();
                buici.setID(id);
                buici.setBusinessUnit(new BusinessUnit(parentID));
                pdBusinessUnitInternalCalcInfo.load(buici);
		return buici;
	}

        /**
         * The argument must be a BusinessUnitInternalCalcInfo or the cast throws
         * ClassCastException.
         */
        public long addBusinessUnitInternalCalcInfo(PersistentObject obj) throws ServerArchipelException {
            return pdBusinessUnitInternalCalcInfo.create(((BusinessUnitInternalCalcInfo) obj));
	}
        
        public void updateBusinessUnitInternalCalcInfo(PersistentObject obj) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			pdBusinessUnitInternalCalcInfo.store(trans, (BusinessUnitInternalCalcInfo) obj);
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				trans.commit();
			}
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
        
        /**
         * Removes by parent business unit ID and record ID; a failure is rolled back and passed to
         * the handler.
         */
        public void deleteBusinessUnitInternalCalcInfo(long parentID, long id) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdBusinessUnitInternalCalcInfo.remove(trans, parentID, id);
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        
        /**
         * Release is guarded by a null check, as in the other business-unit list methods above.
         */
        public ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(
					getSession());
			return pdBusinessUnit.getAllBUsManagingStockForSysUser(trans);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}

		}
		return null;
        }
        
        /**
         * Answers false when the handler returns after a failure, the same answer as when no
         * detail exists.
         */
        public boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(
					getSession());
                return pdCostPriceListDetail.existsCostPriceListDetail(trans, priceListID);
            } catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		return false;
        }
        
        public ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdServiceTeam.getAllServiceTeamsForCustomersBU(trans, customerID, defaultBusinessUnitID);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        /**
         * Returns null when the handler returns after a failure.
         */
        public ArrayList getAllPlantDepartmentFinMethod(long plantDepartmentID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdPlantDepartmentFinMethod.loadAll(trans, plantDepartmentID);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
        }
	
        /**
         * Replaces the finishing methods of one department through storeAll and commits in the
         * same try block, so a failure in storeAll or in the commit reaches the catch and is
         * rolled back.
         */
        public void updatePlantDepartmentFinMethod(long plantDepartmentID, ArrayList allfinMethod) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdPlantDepartmentFinMethod.storeAll(trans, plantDepartmentID, allfinMethod);
                if (trans != null) {
			trans.commit();
		}
            } catch (Exception e) {
                if (trans != null) {
			trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
	}
        
	/**
	 * Commit follows the remove inside the try block, so it is skipped when remove throws, and
	 * that case is rolled back instead.
	 */
	public void deletePlantDepartmentFinMethod(long plantDepartmentID, long finMethodID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdPlantDepartmentFinMethod.remove(trans, plantDepartmentID, finMethodID);
                trans.commit();
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
      
	/**
	 * A failed read is rolled back before the exception goes to the handler, after which the
	 * method answers null.
	 */
	public ArrayList getAllPlantPDFExports(SelectionCriteria sc)
			throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdPlantPDFExport.getCollection(trans, sc);
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
	}
        

        /**
         * Unlike most methods here, the null fallback is returned from inside the catch block,
         * after the rollback and the handler call; the finally block still releases the
         * transaction.
         */
        public ArrayList getAllScrutinyMinNominal(long BUID)
            throws ServerArchipelException {
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdBusinessUnit.getAllScrutinyMinNominal(trans, BUID);

        } catch (Exception e) {
            if (trans != null) {
                trans.rollback();
            }

            ExceptionHandlerServer.handle(e);
			
            return null;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
	}
        
        /**
         * Returns null when the handler returns after a failure.
         */
        public ArrayList getBUsFromCustomerActivities(long customerID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdBusinessUnit.getBUsFromCustomerActivities(trans, customerID);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
            
        }

        /**
         * The customer and product IDs together choose the business units that the data-access
         * layer returns.
         */
        public ArrayList getBUsForResidentialRent(long customerID, long productID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdBusinessUnit.getBUsForResidentialRent(trans, customerID, productID);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
            
        }

        
        /**
         * The internal business unit ID and the default-BU flag go unchanged to the data-access
         * query.
         */
        public ArrayList getProcessingBUsFromCustomerActivities(long customerID, long internalBUID, boolean checkDefaultBU)
                throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdBusinessUnit.getProcessingBUsFromCustomerActivities(trans, customerID, internalBUID, checkDefaultBU);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
        }

        
        /**
         * Mirror of the method above, with the processing business unit as the known side.
         */
        public ArrayList getInternalBUsFromCustomerActivities(long customerID, long processingBUID, boolean checkDefaultBU)
                throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdBusinessUnit.getInternalBUsFromCustomerActivities(trans, customerID, processingBUID, checkDefaultBU);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
        }

        
        /**
         * Loads invoice business units for the customer, processing and internal business units,
         * passing true as the last flag, and picks one. Null or empty gives null, a single entry
         * is returned directly, and with several the one whose ID matches the session's current
         * business unit wins, falling back to the first. Example: IDs 7, 12, 15 with current
         * business unit 12 gives 12; with current business unit 9 it gives 7.
         */
        public BusinessUnit getInvoiceBusinessUnitByProcessingAndInternalBUs(long customerID, long processingBUID, long internalBUID)
                throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                ArrayList<BusinessUnit> invoiceBUs = pdBusinessUnit.getInvoiceBUsFromCustomerActivities(trans, customerID, 
                                                                                                           processingBUID, internalBUID, true);
                if (invoiceBUs != null && invoiceBUs.size() > 0) {
                    if (invoiceBUs.size() == 1 ) {
                        return invoiceBUs.get(0);
                    }
                    // Reads the session's current business unit once per entry while comparing
                    // IDs.
                    for (BusinessUnit bu : invoiceBUs) {
                        if (bu.getID() == getSession().getCurrentBusinessUnit().getID()) {
                            return bu;
                        }
                    }
                    // current BU was not found:
                    return invoiceBUs.get(0);
                }
                return null;
                
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
        }

        /**
         * Returns null when the handler returns after a failure.
         */
        public String getPlantCodeByID(long plant_ID) throws ServerArchipelException {
            Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdPlant.getPlantCodeByID(trans, plant_ID);
		} catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}
        
        /**
         * Returns null when the handler returns after a failure.
         */
        public ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		try {
                    trans = TransactionManager.getInstance().getTransaction(getSession());
                    return pdBusinessUnitOrderingCustomer.getCollectionForBUOrderingCustomersTable(trans, sc);
		} catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
		} finally {
                    TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

        public void removeBUOrderingCustomers(long id) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdBusinessUnitOrderingCustomer.remove(id);
                trans.commit();
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
		TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        
        /**
         * Stores the object and commits it inside the try block; a failure is rolled back and
         * passed to the handler.
         */
        public void storeBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdBusinessUnitOrderingCustomer.store(trans, obj);
			trans.commit() ;
		} catch (Exception e) {
                    if (trans != null) {
			trans.rollback();
                    }
                    ExceptionHandlerServer.handle(e);
		} finally {
                    if (trans != null) {
			trans.commit();
                    }
                    TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

        /**
         * The value returned is obj.getID() read after create has run, not a value returned by
         * create itself.
         */
        public long createBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdBusinessUnitOrderingCustomer.create(trans, obj);
                trans.commit();
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return obj.getID();         
        }
        
        /**
         * Returns null when the handler returns after a failure.
         */
        public ArrayList getCollectionForBUPreWashDaysDefinitionTable(SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		try {
                    trans = TransactionManager.getInstance().getTransaction(getSession());
                    return pdBUPreWashDaysDefinition.getCollection(trans, sc);
		} catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
		} finally {
                    TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

        public void removeBUPreWashsDayDefinition(long id) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdBUPreWashDaysDefinition.remove(id);
                trans.commit();
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
		TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        
        public void storeBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdBUPreWashDaysDefinition.store(trans, obj);
			trans.commit() ;
		} catch (Exception e) {
                    if (trans != null) {
			trans.rollback();
                    }
                    ExceptionHandlerServer.handle(e);
		} finally {
                    if (trans != null) {
			trans.commit();
                    }
                    TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

        /**
         * As with createBUOrderingCustomers, the ID comes from the passed object once create has
         * run.
         */
        public long createBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                pdBUPreWashDaysDefinition.create(trans, obj);
                trans.commit();
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return obj.getID();         
        }

        /**
         * Converts the long start date with ABSUtil.fromLongToDate and asks whether another
         * definition has that start date; if the handler returns after a failure, the answer is
         * false.
         */
        public boolean existsEFADWithSameStartDate(long startDate, long efaID) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                return pdEmployeeFunctionAuthDef.existsEFADWithSameStartDate(trans,
                                                          ABSUtil.fromLongToDate(startDate), efaID);
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return false;
        }

        /**
         * Loads the authorisation details for the criteria and every currency, passing null
         * criteria to the currency query, then appends a new detail with ID -1 for each currency
         * that no detail refers to. Example: currencies 1, 2 and 3 with details for currencies 1
         * and 3 return those two details followed by one new detail for currency 2. Existing
         * details keep their order and the added ones follow in currency-list order.
         */
        public ArrayList<EmployeeFunctionAuthDefDet> getAllEmployeeFunctionsAuthDefDet(SelectionCriteria sc) throws ServerArchipelException {
            Transaction trans = null;
            try {
                trans = TransactionManager.getInstance().getTransaction(getSession());
                
                // get authdefs
                ArrayList<EmployeeFunctionAuthDefDet> efaddList = pdEmployeeFunctionAuthDefDet.getCollection(trans, sc);
                
                // get all currencies
                ArrayList<Currency> currencyList = pdCurrency.getCollection(trans, null);
                
                // check if all currencies exists in the desclist if not add one
                for(final Iterator it = currencyList.iterator();it.hasNext();) {
                    // Each currency is compared with every detail, so the work grows with the
                    // number of currencies times the number of details.
                    Currency currency = (Currency) it.next();
                    boolean exists = false;
                    if (efaddList != null && efaddList.size() > 0) {
                        for(final Iterator itEfadd = efaddList.iterator();itEfadd.hasNext();) {
                            EmployeeFunctionAuthDefDet efadd = (EmployeeFunctionAuthDefDet) itEfadd.next();
                            // Currencies are matched by ID, not by object identity, so a detail
                            // counts as covering a currency when their IDs are equal.
                            if (currency.getID() == efadd.getCurrency().getID()) {
                                exists = true;
                                break;
                            }
                        }
                    }
                    if (!exists) {
                        // add currency
                        EmployeeFunctionAuthDefDet rec = new EmployeeFunctionAuthDefDet(-1);
                        rec.setCurrency(currency);
                        efaddList.add(rec);
                    }
                }
                
                return efaddList;
            } catch (Exception e) {
                if (trans != null) {
                    trans.rollback();
                }
                ExceptionHandlerServer.handle(e);
            } finally {
                if (trans != null) {
                    trans.commit();
                }
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            return null;
        }
        
       /**
        * Uses the three-argument ExceptionHandlerServer.handle, passing true and the session, and
        * returns null from inside the catch block if that call returns.
        */
       public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int subcontractorValue) throws ServerArchipelException {
		Transaction trans = null;		
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdBusinessUnit.getCollectionForComboSubcontractor(trans, subcontractorValue);			
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e,true,getSession());
			return null;
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
		}
		}
	}
        
}
