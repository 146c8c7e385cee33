/*
 * Declares the server-side operations of the application-access area as one contract. It covers
 * menu and dialog licensing per user group, system users and contacts, label printers and their
 * print queues, scheduled plant processes, reports, web users and dialogs, saved grid views,
 * access rights and logs. Callers pass plain ids, SelectionCriteria filters or PersistentObject
 * records. Many results come back as raw ArrayList or HashMap, so only the implementation fixes
 * the element type and callers must cast. Records mostly follow an add/update/delete pattern in
 * which add returns the new long id that later calls take, and a few operations come in pairs,
 * such as a data container get with its destroy.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.ws.WinWashRequest;
import obvatia.ws.WinWashResponse;

/**
 * The three destroy...DataContainer methods declare no checked exception, the two
 * import-registration methods declare plain Exception, and every other method declares
 * ServerArchipelException.
 */
public interface IApplicationAccessMgr {

	/**
	 * Takes a menu list as input as well as returning one; both are raw ArrayList, so element
	 * types are not checked at compile time.
	 */
	ArrayList getAllMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	/**
	 * Unlike the neighbouring raw lists this result is typed as Menu, and it is scoped by both
	 * user group and plant.
	 */
	ArrayList<Menu> getMenuTreePerUserGroup(long userGroupID, long plantID) throws ServerArchipelException;

	ArrayList updateAllMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	ArrayList getMenuCollectionPerSystemUser(long userGroupID, long plantID) throws ServerArchipelException;

	ArrayList getMenuGroupCollectionPerSystemUser() throws ServerArchipelException;

	ArrayList getMenuItemCollectionPerSystemUser() throws ServerArchipelException;

	/**
	 * Typed as MenuItem and narrowed by a dialog code string on top of user group and plant.
	 */
	ArrayList<MenuItem> getAllLicensedMenuItemsForCode(long userGroupID, long plantID, String dialogCode) throws ServerArchipelException;

	ArrayList getAllLicensedDialogs(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * add returns the long id of the stored user, update takes the whole object and delete takes
	 * only that id; the same shape recurs below for contacts, printers, plant processes and other
	 * records.
	 */
	long addSystemUser(PersistentObject obj) throws ServerArchipelException;

	void updateSystemUser(PersistentObject obj) throws ServerArchipelException;

	void deleteSystemUser(long id) throws ServerArchipelException;

	SysUserProfile getABSSysUser() throws ServerArchipelException;

	ArrayList getUserGroupsForPlant(long plantID) throws ServerArchipelException;

	UserGroup getUserGroup(long userGroupID) throws ServerArchipelException;

	boolean isUserGroupAllowInvoicedTill(long systemUserID) throws ServerArchipelException;

	/**
	 * The onlyCount flag is passed with the plant id, and the result is an ArrayList whichever way
	 * the flag is set.
	 */
	ArrayList getAvailablePurgeTablesForPlant(long plantID, boolean onlyCount) throws ServerArchipelException;

	/**
	 * The single id passed names a plant to leave out of the result.
	 */
	ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded) throws ServerArchipelException;

	/**
	 * Source and destination plants are separate ids and an int action is passed through; the
	 * implementation sets what the returned int means.
	 */
	int copyPurgeTableConfigurationPerPlant(long sourcePlantID, long destinationPlantId, int action) throws ServerArchipelException;

	PersistentObject getAbsLogStackTrace(long absLogId) throws ServerArchipelException;

	ArrayList getAllBusinessUnitPerUserGroup(long userGroupID) throws ServerArchipelException;

	ArrayList<Long> getAllBusinessUnitIdsPerUserGroup(long userGroupID) throws ServerArchipelException;

	void updateBusinessUnitPerUserGroup(long userGroupID, ArrayList allBUPerUserGroup) throws ServerArchipelException;

	void deleteBusinessUnitPerUserGroup(long userGroupID, long businessUnitID) throws ServerArchipelException;

	long addContact(Contact obj) throws ServerArchipelException;

	void updateContact(Contact obj) throws ServerArchipelException;

	void deleteContact(long id) throws ServerArchipelException;

	ArrayList getDetailsContacts(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns only info about a remote data container, which the matching
	 * destroyBundleProductsDataContainer releases.
	 */
	DTORemoteDataContainerInfo getBundleProductsDataContainer(long customerID, long productID, boolean distinct, String shortDesc, boolean lav) throws ServerArchipelException;

	void destroyBundleProductsDataContainer();

	DTORemoteDataContainerInfo getUniqueBundlesDataContainer(SelectionCriteria sc) throws ServerArchipelException;

	void destroyUniqueBundlesDataContainer();

	ArrayList getAllPrintQueue(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes an int rdcNr, as does destroyPrintQueueDataContainer, so the caller passes the same
	 * number to destroy the container it got.
	 */
	DTORemoteDataContainerInfo getPrintQueueDataContainer(SelectionCriteria sc, int rdcNr) throws ServerArchipelException;

	void destroyPrintQueueDataContainer(int rdcNr);

	PersistentObject getPrintQueue(long id) throws ServerArchipelException;

	void updatePrintQueue(PrintQueue obj) throws ServerArchipelException;

	void deletePrintQueue(long id) throws ServerArchipelException;

	ArrayList getAllPrintQueueResidentialItem(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getPrintQueueResidentialItem(long id) throws ServerArchipelException;

	void updatePrintQueueResidentialItem(PrintQueueResidentialItem obj) throws ServerArchipelException;

	void deletePrintQueueResidentialItem(long id) throws ServerArchipelException;

	/**
	 * Workstation printers are addressed by the pair of workstation id and label printer id rather
	 * than by one id, both for lookup and for delete.
	 */
	PersistentObject getWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException;

	long addWorkstationPrinter(WorkstationPrinter obj) throws ServerArchipelException;

	void updateWorkstationPrinter(WorkstationPrinter obj) throws ServerArchipelException;

	void deleteWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException;

	ArrayList getAllWorkstationPrinters(SelectionCriteria sc) throws ServerArchipelException;

	void updateWorkstationPrinters(long workstationID, ArrayList workstationPrinters) throws ServerArchipelException;

	/**
	 * First of three overloads: one object with an issue date as a long and a garment sequence
	 * number; the next adds an invoicing BusinessUnit, and the third takes a raw list of objects
	 * without date or sequence and returns a raw list.
	 */
	PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, long lissueDate, int garmentSequenceNumber, boolean freeOfCharge) throws ServerArchipelException;

	PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, long lissueDate, int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge) throws ServerArchipelException;

	ArrayList createPrinterQueueRecord(ArrayList pos, int labelTypeCodeOrName, long labelPrinterID, long labelLayoutID, int quantity, boolean freeofCharge) throws ServerArchipelException;

	/**
	 * Needs only the printer and layout ids, with no labelled object, quantity or date.
	 */
	PrintQueue createPrinterQueueTestRecord(long labelPrinterID, long labelLayoutID) throws ServerArchipelException;

	ArrayList getAllLabelPrinterEngines(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getLabelPrinteEngine(long id) throws ServerArchipelException;

	PersistentObject getLabelPrinter(long id) throws ServerArchipelException;

	long addLabelPrinter(LabelPrinter obj) throws ServerArchipelException;

	void updateLabelPrinter(LabelPrinter obj) throws ServerArchipelException;

	void deleteLabelPrinter(long id) throws ServerArchipelException;

	ArrayList getAllLabelPrinters(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Answers with a boolean for the same kind of SelectionCriteria that getAllLabelPrinters
	 * takes.
	 */
	boolean isAnyLabelPrinterDefined(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int type) throws ServerArchipelException;

	PersistentObject getProcess(long processID) throws ServerArchipelException;

	ArrayList getAllProcesss(SelectionCriteria sc) throws ServerArchipelException;

	long addPlantProcess(PlantProcess obj) throws ServerArchipelException;

	void updatePlantProcess(PersistentObject obj) throws ServerArchipelException;

	void deletePlantProcess(long plantProcessID) throws ServerArchipelException;

	ArrayList getAllPlantProcesss(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a reference, a comment, a system user id and a flag on updating the scheduled time;
	 * runProcess below takes only a reschedule flag instead.
	 */
	void startNowProcess(PersistentObject obj, String reference, String comment, long sysUserID, boolean updateScheduledTime) throws ServerArchipelException;

	void runProcess(PersistentObject obj, boolean rescheduleProcess) throws ServerArchipelException;

	boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException;

	int queryScheduledProcessesStatus(long userGroupID) throws ServerArchipelException;

	/**
	 * Stores a raw list of report parameters under one long id, which is the id deleteReportParams
	 * takes.
	 */
	long createReportParams(ArrayList reportParams) throws ServerArchipelException;

	void deleteReportParams(long reportParamID) throws ServerArchipelException;

	ArrayList getPrinterAndPrinterPerWorkstation(SelectionCriteria sc, long id) throws ServerArchipelException;

	WinWashResponse executeWinWashService(WinWashRequest request) throws ServerArchipelException;

	boolean printTestFile(String printer) throws ServerArchipelException;

	ArrayList getAllPrintJob(SelectionCriteria selectioncriteria) throws ServerArchipelException;


	long addUserDefinedReport(PersistentObject obj) throws ServerArchipelException;

	void updateUserDefinedReport(PersistentObject obj) throws ServerArchipelException;

	ArrayList getAllUserGroupPerUserDefinedReport(long userDefinedReportID) throws ServerArchipelException;

	void updateUserGroupPerUserDefinedReport(long userDefinedReportID, ArrayList allUserGroupPerUserDefinedReport) throws ServerArchipelException;

	void deleteUserGroupPerUserDefinedReport(long userDefinedReportID, long userGroupID) throws ServerArchipelException;

	ArrayList getAllDialogsPredefinedReport() throws ServerArchipelException;

	ArrayList getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException;

	/**
	 * The whole LabelPrinter object is passed, not its id, and a LabelLayout comes back.
	 */
	LabelLayout getDefaultConfiguredLabelLayout(LabelPrinter labelprinter) throws ServerArchipelException;

	ArrayList getAllPredefinedScreens() throws ServerArchipelException;

	void deleteUserInstructionPerScreen(long id) throws ServerArchipelException;

	long addGeneralUserInstructionPerCust(GeneralUserInstructionPerCust obj) throws ServerArchipelException;

	void deleteGeneralUserInstructionPerCust(long generalUserInstructionID, long customerID) throws ServerArchipelException;

	ArrayList getAllGeneralUserInstructionPerCust(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a raw HashMap for a customer and a dialog name; isAutomaticDisplay below takes the
	 * same two arguments.
	 */
	HashMap getInstructionsPerScreen(Customer customer, String dialogName) throws ServerArchipelException;

	boolean isAutomaticDisplay(Customer customer, String dialogName) throws ServerArchipelException;

	/**
	 * Every mail connection setting is passed in on each call, along with the plant id and one
	 * recipient address.
	 */
	void sendTestMail(long plantID, String smtpServerName, int mailPort, String mailUserName, String mailUserPass, String toEmail) throws ServerArchipelException;

	ArrayList getCounterPendingContacts() throws ServerArchipelException;

	PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException;

	/**
	 * Paired with isRptSoilLocked, which takes no arguments and returns the lock as a boolean.
	 */
	void setLockedRptSoil(boolean bLockRpt) throws ServerArchipelException;

	boolean isRptSoilLocked() throws ServerArchipelException;

	/**
	 * Takes any IPrintQueue and the print outcome but no transaction; LabelPrintersManager has a
	 * method of the same name that adds a Transaction parameter.
	 */
	void actionsAfterPrintLabelDirectly(IPrintQueue printQueue, boolean printedOK) throws ServerArchipelException;

	/**
	 * Two separate int settings, one general and one for labels, both read without arguments.
	 */
	int getChSet() throws ServerArchipelException;

	int getChSetForLabels() throws ServerArchipelException;

	ArrayList getLabelPrinterEngines(SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException;

	int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException;

	void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException;

	boolean isDialogDefinedForUserGroup(String dialogCode) throws ServerArchipelException;

	boolean isDialogAccessibleForUserGroup(String dialogCode) throws ServerArchipelException;

	int countSparkPrinterEngines(long plantID) throws ServerArchipelException;

	ArrayList getAllDwh_SettingsPerTable(long id) throws ServerArchipelException;

	void updateAllDwh_SettingsPerTable(ArrayList changedDwh_SettingsPerTable) throws ServerArchipelException;

	void updateDwh_Settings(Dwh_Settings obj) throws ServerArchipelException;

	/**
	 * This pair declares plain Exception rather than ServerArchipelException, so callers must
	 * handle the broader type.
	 */
	void registerImportProcessForBusinessUnit(long businessUnitID) throws Exception;

	void unregisterImportProcessForBusinessUnit(long businessUnitID) throws Exception;

	ArrayList getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getWebDialogsForComboBox(int type) throws ServerArchipelException;

	ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException;

	/**
	 * The only filter is a start Timestamp.
	 */
	ArrayList getProcessesForProcessLog(Timestamp fromDate) throws ServerArchipelException;

	PersistentObject getAbsLogProcessJobPart(long id) throws ServerArchipelException;

	long getAbsProcessLogForPlantProcess(long plantID) throws ServerArchipelException;

	ArrayList getSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate) throws ServerArchipelException;

	/**
	 * Both overloads take a CallbackObject and a job id and return a File; the second also names
	 * one job part id.
	 */
	File writeAbsLogProcessJob(CallbackObject pl, long abslogprocessjob_id) throws ServerArchipelException;

	File writeAbsLogProcessJob(CallbackObject pl, long abslogprocessjob_id, long abslogprocessjobpart_id) throws ServerArchipelException;

	/**
	 * The isDefault flag is passed with the cluster id; countRSCDefault below returns its count as
	 * a long.
	 */
	boolean canBeReportServerClusterDisconnected(long repServerClusterID, boolean isDefault) throws ServerArchipelException;

	long countRSCDefault() throws ServerArchipelException;

	void storeDialogs(ArrayList<Dialogs> objList) throws ServerArchipelException;

	long addReportServerIfNotExists(ReportServer rs) throws ServerArchipelException;

	void removeRSCOnDialogs(long id) throws ServerArchipelException;

	ArrayList getNlsValue(String nlsParameter) throws ServerArchipelException;

	String getDateCurrentFormat(String dateFormat) throws ServerArchipelException;

	ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException;

	ArrayList getAllDwh_StringDesc(SelectionCriteria sc) throws ServerArchipelException;

	void updateAllDwh_StringDesc(ArrayList changedDataTranslations) throws ServerArchipelException;

	void updateStatusForPlantProcess(long plantID, int oldStatus, int newStatus) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject with the script, plant id and an int script type;
	 * validateDatabaseScript takes only the script text and returns a String.
	 */
	void executeDatabaseScriptScript(CallbackObject pl, DatabaseScript databaseScript, long plantID, int scriptType) throws ServerArchipelException;

	String validateDatabaseScript(String script) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a list typed as PlantProcess.
	 */
	ArrayList<PlantProcess> restartProcesses() throws ServerArchipelException;

	InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(long rptID) throws ServerArchipelException;

	int getNrOfBUPerUserGroup(long userGroupID) throws ServerArchipelException;

	ArrayList getAllLicensedWebDialogs(WEBUser webUser) throws ServerArchipelException;

	long addWebMenuGroup(WebMenuGroup webMenuGroup) throws ServerArchipelException;

	void deleteWebUserDialog(long webUserID, long webMenuDialogID) throws ServerArchipelException;

	void updateWebUserDialog(WebUserDialog wud) throws ServerArchipelException;

	WebUserDialog loadWebUserDialog(WebUserDialog wud) throws ServerArchipelException;

	ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(long webMenuDialogID, boolean onlyActive) throws ServerArchipelException;

	WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException;

	/**
	 * The updateSequences flag is passed with the record; updateAllWebMenuGroupsSequences below
	 * takes a whole raw list instead.
	 */
	void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException;

	void updateAllWebMenuGroupsSequences(ArrayList all) throws ServerArchipelException;

	int setInactiveWebMenuDialogs() throws ServerArchipelException;

	/**
	 * The allWebUsers flag is passed with the group and dialog ids.
	 */
	void addDialogToWebUsers(long webMenuGroupID, long webMenuDialogID, boolean allWebUsers) throws ServerArchipelException;

	ArrayList getActiveWebUserSessions(boolean onlyCurrentPlant) throws ServerArchipelException;

	ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllWebDialogs(long webUserID) throws ServerArchipelException;

	ArrayList getWebUsersPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllLabelPrintersForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException;

	boolean existsSequence(String sequenceName) throws ServerArchipelException;

	void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException;

	Workstation getWorkstationForSpecialScan(long workstationID) throws ServerArchipelException;

	void updateLastSpecialScan(long workstationID, long specialScanID) throws ServerArchipelException;

	boolean existsNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException;

	/**
	 * Takes a CallbackObject, source and target system user ids, customer and category ids, three
	 * status flags, three priority flags and a canCommit flag.
	 */
	void reassignContactsToAnotherSystemUser(CallbackObject pl, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws ServerArchipelException;

	boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException;

	boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException;

	SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId, boolean loadDetails) throws ServerArchipelException;

	List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId) throws ServerArchipelException;

	Language getLanguageFromSystemUser(String userName) throws ServerArchipelException;

	/**
	 * First of three save variants: a laundry default keyed only by page, a typed list of
	 * settings, and one web user's value for one page; getSavedWebUserGridSettings reads by the
	 * same user id and page.
	 */
	void saveWebUserGridSettingsLaundryDefault(String page, String value) throws ServerArchipelException;

	void saveWebUserGridSettings(ArrayList<WebUserGridSettings> list) throws ServerArchipelException;

	void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException;

	WebUserGridSettings getSavedWebUserGridSettings(long webUserID, String page) throws ServerArchipelException;

	void saveWebUserSearchSettings(ArrayList<WebUserSearchSettings> propertiesToBeSaved) throws ServerArchipelException;

	ArrayList<WebUserSearchSettings> getSearchSettingsForPage(long webUserID, String page) throws ServerArchipelException;

	boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException;

	GridView getLastGridView(long gridId) throws ServerArchipelException;

	ArrayList<GridView> getAllGridViewsForGrid(long gridId) throws ServerArchipelException;

	void updateLastUsedGridView(long gridId, long gridViewId) throws ServerArchipelException;

	/**
	 * Both store methods take a grid name, visible columns and a raw Hashtable of header info;
	 * this one also takes all column names, the next a last-used selection criteria string
	 * instead.
	 */
	void storeGridAndRelatedData(String gridName, ArrayList<String> columnNames, ArrayList<ViewColumn> visibleColumns, Hashtable headerInfo) throws ServerArchipelException;

	void storeGridAndRelatedDataFromFile(String gridName, ArrayList<ViewColumn> visibleColumnsFromFile, Hashtable headerInfo, String lastUsedSelectionCriteria) throws ServerArchipelException;

	Grid findGridByName(String gridName) throws ServerArchipelException;

	LastUsedGridView getLastUsedGridViewForGrid(long gridID) throws ServerArchipelException;

	ArrayList<ViewColumn> getViewColumnsForGridView(long gridview_id) throws ServerArchipelException;

	ArrayList<ViewFilter> getViewFiltersForGridView(long gridview_id) throws ServerArchipelException;

	ArrayList<ViewMiscFilter> getViewMiscFiltersForGridView(long gridview_id) throws ServerArchipelException;

	void deleteGridView(long gridview_id) throws ServerArchipelException;

	/**
	 * Returns a map from String to Integer for one user id and dialog code.
	 */
	HashMap<String, Integer> getFormControls(long userId, String dialogCode) throws ServerArchipelException;

	ArrayList<AccessRightsList> getAccessRightsList(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<AccessRightFieldLists> getAccessRightFieldLists(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<FieldsPerDialog> getFieldsPerDialog(SelectionCriteria sc) throws ServerArchipelException;

	void deleteAccessRightsList(long id) throws ServerArchipelException;

	ArrayList<GeneralAccessRightsList> getGeneralAccessRightListForUserGroup(long userGroup_id) throws ServerArchipelException;

	void writeMessageToDatabase(AbsLog absLog) throws ServerArchipelException;

	/**
	 * Returns a Timestamp for one application server id; isClusterUp returns a boolean for one
	 * cluster id.
	 */
	Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException;

	boolean isClusterUp(long appServerClusterID) throws ServerArchipelException;
}
