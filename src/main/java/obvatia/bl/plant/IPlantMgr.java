/*
 * Declares the service operations for plants, employees, employee functions and their dialogs,
 * business units and their activities, depots, district plants, cost price lists and related
 * settings. Every method except destroyEmployeeSRCDataContainer declares ServerArchipelException,
 * so callers must catch it or pass it on. Most lists come back as raw ArrayList, so their elements
 * need a cast. Only a few methods declare element types: PlantDepartment, BusinessUnit or
 * EmployeeFunctionAuthDefDet. No argument is a Date object; dates travel as long values, and many
 * lookups take a SelectionCriteria to narrow the result.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPlantMgr {

	/**
	 * This overload selects by plant id and the next one by SelectionCriteria. A null argument can
	 * only match the SelectionCriteria form, because a long cannot be null.
	 */
	ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getRCDrivers(long plantID) throws ServerArchipelException;

	/**
	 * The one-argument overload above does not take includeWebServiceTransfer, so which value it
	 * uses is left to the implementation.
	 */
	ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException;

	/**
	 * The two booleans sit next to each other, so swapping justCollectionResponsibles and
	 * justDrivers still compiles.
	 */
	ArrayList getAllEmployees(SelectionCriteria sc, boolean justCollectionResponsibles, boolean justDrivers) throws ServerArchipelException;

	Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException;

	ArrayList getRelatedEmployeesPerEmployeeFunction(long employeeFunctionID, boolean onlyActiveEmployees) throws ServerArchipelException;

	ArrayList getAllDialogsPerEmployeeFunction(SelectionCriteria sc) throws ServerArchipelException;

	void updateEmployeeFunctionDialogs(EmployeeFunctionDialogs obj) throws ServerArchipelException;

	void addEmployeeFunctionDialogs(EmployeeFunctionDialogs obj) throws ServerArchipelException;

	/**
	 * Takes dialogID first and employeeFunctionID second, the reverse of the field order in
	 * EmployeeFunctionDialogs. Both are long, so a swap is not caught by the compiler.
	 */
	PersistentObject getEmployeeFunctionDialogs(long dialogID, long employeeFunctionID) throws ServerArchipelException;

	/**
	 * Returns nothing, so its effect can only be seen through later reads such as
	 * getAllDialogsPerEmployeeFunction.
	 */
	void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException;

	ArrayList getDialogsForNewEmployeeFunction() throws ServerArchipelException;

	/**
	 * Takes the plant as a PersistentObject. PlantService.updatePlant casts the same kind of
	 * argument to Plant, so any other subtype fails there with a ClassCastException.
	 */
	void updatePlant(PersistentObject obj) throws ServerArchipelException;

	ArrayList getPlantCollection(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPlants(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllHeadOffices() throws ServerArchipelException;

	ArrayList getDetailsAllPlants(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPlantDepartments(long plantID) throws ServerArchipelException;

	ArrayList<PlantDepartment> getAllPlantDepartmentsForCombo(long plantID) throws ServerArchipelException;

	ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException;

	ArrayList getPlantDepartmentsWithBUCheck() throws ServerArchipelException;

	PersistentObject getBusinessUnitActivities(PersistentObject obj) throws ServerArchipelException;

	long addBusinessUnitActivities(PersistentObject obj) throws ServerArchipelException;

	void updateBusinessUnitActivity(PersistentObject obj, long parentID) throws ServerArchipelException;

	/**
	 * Takes the activity id before the parent id, while deleteBusinessUnitActivities takes the
	 * parent id first. All of these are long, so mixing up the order compiles.
	 */
	PersistentObject getBusinessUnitActivity(long activityID, long parentID) throws ServerArchipelException;

	/**
	 * Takes the whole list of activities for one business unit, next to the single-record
	 * updateBusinessUnitActivity above.
	 */
	void updateBusinessUnitActivities(long buID, ArrayList allActivities) throws ServerArchipelException;

	void deleteBusinessUnitActivities(long parentID, long id) throws ServerArchipelException;

	ArrayList getAllBusinessUnitActivities(long buID) throws ServerArchipelException;

	ArrayList getAllBusinessUnitActivitiesForCombo(long businessUnitID) throws ServerArchipelException;

	ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException;

	ArrayList<BusinessUnit> getBusinessUnitPerSystemUser() throws ServerArchipelException;

	ArrayList getBusinessUnitPerSystemUserCheckOR() throws ServerArchipelException;

	ArrayList getBusinessUnitPerSystemUserForSelectionField() throws ServerArchipelException;

	ArrayList getBusinessUnitPerSystemUserAndPlant(long plantID) throws ServerArchipelException;

	/**
	 * Plant code bounds come first and business unit code bounds second. All four are String, so
	 * passing them in the wrong order compiles.
	 */
	ArrayList getAllBUPerSystemUser(String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode) throws ServerArchipelException;

	PersistentObject getBusinessUnitInfo(long id) throws ServerArchipelException;

	PersistentObject getBusinessUnitInfoAndActivities(long id) throws ServerArchipelException;

	ArrayList getAllDepots(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The sequence limits come as two longs in min, max order, and the BusinessUnit object itself
	 * is passed rather than its id.
	 */
	void createSequenceAndUpdateBU(String sequenceName, long minSeqValue, long maxSeqValue, BusinessUnit bu) throws ServerArchipelException;

	ArrayList getCollectionPerSystemUser() throws ServerArchipelException;

	/**
	 * This overload adds the checkforservicingBU flag; the no-argument form above leaves that
	 * choice to the implementation.
	 */
	ArrayList getCollectionPerSystemUser(boolean checkforservicingBU) throws ServerArchipelException;

	boolean hasSequences(String buCode) throws ServerArchipelException;

	ArrayList getAllPlantCompanys(long plantID) throws ServerArchipelException;

	PersistentObject getCostPriceList(long id) throws ServerArchipelException;

	ArrayList getCostPriceListDetails(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllCostPriceLists(int priceType) throws ServerArchipelException;

	ArrayList getAllCostPriceListDetails(long costPriceList_ID, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllInUseByCostPriceList(long costPriceList_ID) throws ServerArchipelException;

	ArrayList getAllCostPriceListPerPlant(long plant_ID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * This overload and the next differ only in the type of the last argument. For example,
	 * passing 5 (an int) picks the priority form below, while 5L or a long variable picks this
	 * costPriceList_ID form.
	 */
	boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplant_ID, long plant_ID, int priceType, long costPriceList_ID) throws ServerArchipelException;

	boolean isThereAnotherCostPriceListPerPlantCount(long costpricelistperplant_ID, long plant_ID, int priceType, int priority) throws ServerArchipelException;

	/**
	 * Takes five longs in a row, the date among them as a long, then an int price type. Swapping
	 * plantID and productID compiles and asks for a different record.
	 */
	CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID, long finishingMethodID, long date, int priceType) throws ServerArchipelException;

	ArrayList getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException;

	ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException;

	ArrayList getAllDepotsPerBU(long selectedBusinessUnit_ID) throws ServerArchipelException;

	ArrayList getAllEmployeesForSearchField(CallbackObject pl, SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	/**
	 * The getter takes a callback, criteria and dialog code, while destroyEmployeeSRCDataContainer
	 * takes no argument and declares no checked exception. Which container it releases therefore
	 * depends on state kept by the implementation.
	 */
	DTORemoteDataContainerInfo getEmployeeSRCDataContainer( CallbackObject pl, SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	void destroyEmployeeSRCDataContainer();

	/**
	 * employeeNumber and employeeID are both long and sit apart in the list, so passing one for
	 * the other compiles.
	 */
	Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID) throws ServerArchipelException;

	/**
	 * Takes the employee number as a String, whereas Employee stores it as a long and
	 * getPlantForEmployeeAndWorkspot takes it as a long. The date is a long.
	 */
	long checkEmployeeDialog(String employeeNumber, long plantId, long theDate, String dialogCode) throws ServerArchipelException;

	ArrayList getAllDistrictPlants(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The district id comes first and the plant id second here and in deleteDistrictPlant.
	 */
	PersistentObject getDistrictPlant(long id, long plantID) throws ServerArchipelException;

	long addDistrictPlant(DistrictPlant obj) throws ServerArchipelException;

	void updateDistrictPlant(DistrictPlant obj) throws ServerArchipelException;

	void deleteDistrictPlant(long id, long plantID) throws ServerArchipelException;

	boolean checkExistRoute(long id, long plantID) throws ServerArchipelException;

	ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException;

	ArrayList getAllPlantDepForCustomersDefOrProcBU(long custID) throws ServerArchipelException;

	ArrayList getPlantsForWebUserDialog() throws ServerArchipelException;

	BusinessUnit getBusinessUnitCodeAndDesc(long buID) throws ServerArchipelException;

	BusinessUnit getBusinessUnitPerCode(String buCode) throws ServerArchipelException;

	ArrayList getAllBUDefinedForActivity(long buID) throws ServerArchipelException;

	/**
	 * The parent id comes first here and in deleteBusinessUnitInternalCalcInfo, the reverse of
	 * getBusinessUnitActivity.
	 */
	PersistentObject getBusinessUnitInternalCalcInfo(long parentID, long id) throws ServerArchipelException;

	long addBusinessUnitInternalCalcInfo(PersistentObject obj) throws ServerArchipelException;

	void updateBusinessUnitInternalCalcInfo(PersistentObject obj) throws ServerArchipelException;

	void deleteBusinessUnitInternalCalcInfo(long parentID, long id) throws ServerArchipelException;

	ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException;

	boolean existsCostPriceListDetail(long priceListID) throws ServerArchipelException;

	ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID) throws ServerArchipelException;

	ArrayList getAllPlantDepartmentFinMethod(long plantDepartmentID) throws ServerArchipelException;

	/**
	 * Takes the whole finishing method list for one plant department, while
	 * deletePlantDepartmentFinMethod removes a single finishing method id.
	 */
	void updatePlantDepartmentFinMethod(long plantDepartmentID, ArrayList allfinMethod) throws ServerArchipelException;

	void deletePlantDepartmentFinMethod(long plantDepartmentID, long finMethodID) throws ServerArchipelException;

	ArrayList getAllPlantPDFExports(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllScrutinyMinNominal(long BUID) throws ServerArchipelException;

	ArrayList getBUsFromCustomerActivities(long customerID) throws ServerArchipelException;

	ArrayList getBUsForResidentialRent(long customerID, long productID) throws ServerArchipelException;

	ArrayList getProcessingBUsFromCustomerActivities(long customerID, long internalBUID, boolean checkDefaultBU) throws ServerArchipelException;

	ArrayList getInternalBUsFromCustomerActivities(long customerID, long processingBUID, boolean checkDefaultBU) throws ServerArchipelException;

	/**
	 * The processing business unit id comes before the internal one, which is the order its
	 * arguments appear in the method name. All three ids are long.
	 */
	BusinessUnit getInvoiceBusinessUnitByProcessingAndInternalBUs(long customerID, long processingBUID, long internalBUID) throws ServerArchipelException;

	String getPlantCodeByID(long plant_ID) throws ServerArchipelException;

	ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Removal takes only an id, while store and create take the whole
	 * BusinessUnitOrderingCustomer. Only create returns a long.
	 */
	void removeBUOrderingCustomers(long id) throws ServerArchipelException;

	void storeBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException;

	long createBUOrderingCustomers(BusinessUnitOrderingCustomer obj) throws ServerArchipelException;

	ArrayList getCollectionForBUPreWashDaysDefinitionTable(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Follows the same remove, store and create pattern as the ordering customer methods above,
	 * for BUPreWashDaysDefinition.
	 */
	void removeBUPreWashsDayDefinition(long id) throws ServerArchipelException;

	void storeBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException;

	long createBUPreWashDaysDefinition(BUPreWashDaysDefinition obj) throws ServerArchipelException;

	/**
	 * The start date is a long here, while EmployeeFunctionAuthDef holds it as a java.util.Date,
	 * so callers must convert it first.
	 */
	boolean existsEFADWithSameStartDate(long startDate, long efaID) throws ServerArchipelException;

	ArrayList<EmployeeFunctionAuthDefDet> getAllEmployeeFunctionsAuthDefDet(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int subcontractorValue) throws ServerArchipelException;
}
