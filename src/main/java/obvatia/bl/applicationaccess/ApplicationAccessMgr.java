/*
 * Server-side manager for application access. It serves menus and dialogs, system users and user
 * groups, purge and log data, print queues and label printers, plant processes, user-defined
 * reports, web portal users and dialogs, and saved grid views. Most methods follow one pattern.
 * They take a Transaction from the TransactionManager for the current session and call one or more
 * pd data-access fields with it. They commit only when something was written, roll back on failure
 * where they do, and release the transaction in finally. Failures mostly go to
 * ExceptionHandlerServer.handle, after which the method returns null, false, -1, 0 or an empty
 * list, so callers must check for these values. Several methods also keep AppServer singleton
 * state in step with the database: the system-user info, the list of scheduled server processes,
 * and named remote data containers that a get method registers and a matching destroy method
 * removes.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPDSelectionCriteria;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDAbsLogStackTrace;
import obvatia.dal.applicationaccess.IPDAccessRightFieldLists;
import obvatia.dal.applicationaccess.IPDAccessRightsList;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDDwh_Settings;
import obvatia.dal.applicationaccess.IPDDwh_SettingsPerTable;
import obvatia.dal.applicationaccess.IPDDwh_String;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDFieldsPerDialog;
import obvatia.dal.applicationaccess.IPDGeneralUserInstructionPerCust;
import obvatia.dal.applicationaccess.IPDGrid;
import obvatia.dal.applicationaccess.IPDGridColumn;
import obvatia.dal.applicationaccess.IPDGridView;
import obvatia.dal.applicationaccess.IPDLabelPrintEngine;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDLastUsedGridView;
import obvatia.dal.applicationaccess.IPDMenu;
import obvatia.dal.applicationaccess.IPDMenuGroup;
import obvatia.dal.applicationaccess.IPDMenuItem;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDPrinter;
import obvatia.dal.applicationaccess.IPDProcess;
import obvatia.dal.applicationaccess.IPDPurgePlantConfig;
import obvatia.dal.applicationaccess.IPDPurgeTable;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDReportServer;
import obvatia.dal.applicationaccess.IPDReportServerCluster;
import obvatia.dal.applicationaccess.IPDSorTexxDeviceConfig;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserAccessRightsList;
import obvatia.dal.applicationaccess.IPDUserDefinedReport;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDUserGroupPerUserDefinedRpt;
import obvatia.dal.applicationaccess.IPDUserInstructionPerScreen;
import obvatia.dal.applicationaccess.IPDViewColumn;
import obvatia.dal.applicationaccess.IPDViewFilter;
import obvatia.dal.applicationaccess.IPDViewMiscFilter;
import obvatia.dal.applicationaccess.IPDWebMenuDialog;
import obvatia.dal.applicationaccess.IPDWebMenuGroup;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.IPDWorkstationPrinter;
import obvatia.dal.billing.IPDInvoiceAppendixDefinition;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.uhf.IPDUhfReaderModel;
import obvatia.dal.uhf.IPDUhfRegion;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.IPOTableRowHelper;
import obvatia.util.IRemoteDataContainer;
import obvatia.util.PORemoteDataContainer;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;
import obvatia.ws.WinWashConfiguration;
import obvatia.ws.WinWashRequest;
import obvatia.ws.WinWashResponse;
import obvatia.ws.WinWashSoapClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.StringReader;
import java.net.URL;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * With no scope name given, Spring's default singleton scope applies. TARGET_CLASS proxy mode
 * means callers that receive this bean through Spring hold a class-based proxy rather than the
 * instance itself.
 */
@Service @Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

	/**
	 * Separator placed between the localized parts and version numbers of the mail-version error
	 * text built in sendTestMail.
	 */
	private static final String SPACE = " ";
	/**
	 * Each pd field is a data-access object for one table or table family. Methods call it either
	 * with a Transaction of their own or through overloads that take none. Being transient, these
	 * references are left out when the manager is serialized with Java serialization.
	 */
	private transient IPDMenu pdMenu;
	private transient IPDMenuGroup pdMenuGroup;
	private transient IPDMenuItem pdMenuItem;
	private transient IPDDialogs pdDialogs;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDUserGroup pdUserGroup;
	private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	private transient IPDContact pdContact;
	private transient IPDSorTexxDeviceConfig pdSorTexxDeviceConfig;
	private transient IPDLabelPrintEngine pdEngine;
	private transient IPDLabelPrinter pdLabelPrinter;
	private transient IPDPrintQueue pdPrintQueue;
	private transient IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private transient IPDWorkstationPrinter pdWorkstationPrinter;
	private transient IPDProcess pdProcess;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDReportParam pdReportParam;
	private transient IPDPrinter pdPrinter;
	private transient IPDUserDefinedReport pdUserDefinedReport;
	private transient IPDUserGroupPerUserDefinedRpt pdUserGroupPerUserDefinedRpt;
	private transient IPDEmailSetting pdEmailSetting;
	private transient IPDUhfReaderModel pdUhfReaderModel;
	private transient IPDUhfRegion pdUhfRegion;
	private transient IPDLabelLayout pdLabelLayout;
	private transient IPDProduct pdProduct;
	private transient IPDUniqueBundle pdUniqueBundle;
	private transient IPDUserInstructionPerScreen pdUserInstructionPerScreen;
	private transient IPDGeneralUserInstructionPerCust pdGeneralUserInstructionPerCust;
	private transient IPDPlant pdPlant;
	private transient IPDDatabaseScriptExecution pdDatabaseScriptExecution;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDDwh_Settings pdDwh_Settings;
	private transient IPDDwh_SettingsPerTable pdDwh_SettingsPerTable;
	private transient IPDAbsLog pdAbsLog;
	private transient IPDAbsLogStackTrace pdAbsLogStackTrace;
	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;
	private transient IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private transient IPDPurgeTable pdPurgeTable;
	private transient IPDPurgePlantConfig pdPurgePlantConfig;
	private transient IPDLanguage pdLanguage;

	private transient IPDReportServerCluster pdReportServerCluster;
	private transient IPDReportServer pdReportServer;
	private transient IPDDwh_String pdDwh_String;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDInvoiceAppendixDefinition pdInvoiceAppendixDefinition;
	private transient IPDWebUserDialog pdWebUserDialog;
	private transient IPDWEBUser pdWebUser;
	private transient IPDWebMenuGroup pdWebMenuGroup;
	private transient IPDWebMenuDialog pdWebMenuDialog;
	private transient IPDWebPortalEvent pdWebPortalEvent;
	private transient IPDWebUserGridSettings pdWebUserGridSettings;
	private transient IPDWebUserSearchSettings pdWebUserSearchSettings;

	private transient IPDGrid pdGrid;
	private transient IPDGridColumn pdGridColumn;
	private transient IPDGridView pdGridView;
	private transient IPDViewColumn pdViewColumn;
	private transient IPDViewFilter pdViewFilter;
	private transient IPDViewMiscFilter pdViewMiscFilter;
	private transient IPDLastUsedGridView pdLastUsedGridView;

	private transient IPDSelectionCriteria pdSelectionCriteria;
	private transient IPDAppServerClusterContent pdAppServerClusterContent;
	private transient IPDAppServerCluster pdAppServerCluster;

	private transient IPDAccessRightsList pdAccessRightsList;
	private transient IPDAccessRightFieldLists pdAccessRightFieldLists;
	private transient IPDFieldsPerDialog pdFieldsPerDialog;
	private transient IPDUserAccessRightsList pdUserAccessRightsList;

	// -- MENUS AND DIALOGS --//
	@Override
	public ArrayList getAllMenusPerUserGroup(long userGroupID,
			ArrayList menus) throws ServerArchipelException {
		// Plain delegation with no transaction opened here. The menu data-access object works with
		// the list passed in and returns the list the caller receives.
		return pdMenu.getMenusPerUserGroup(userGroupID, menus);
	}

	@Override
	public ArrayList<Menu> getMenuTreePerUserGroup(long userGroupID, long plantID) throws ServerArchipelException {
		// Returns the Menu, MenuGroup, MenuItem tree that getAllLicensedMenuItemsForCode walks.
		// The same call with the same arguments feeds both methods.
		return pdMenu.getMenuTreeForUserGroup(userGroupID, plantID);
	}

	@Override
	public ArrayList updateAllMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException {
		return pdMenu.updateMenusPerUserGroup(userGroupID, menus);
	}

	public ArrayList getMenuTree(long plantID) throws ServerArchipelException {
		// Whole menu tree for the plant, not limited to a user group, unlike
		// getMenuTreePerUserGroup.
		return pdMenu.getMenuTree(plantID);
	}

	@Override
	public ArrayList getMenuCollectionPerSystemUser(long userGroupID, long plantID) throws ServerArchipelException {
		// we return a list of menus for user use
		return pdMenu.getCollectionPerSystemUser(userGroupID, plantID);
	}

	@Override
	public ArrayList getMenuGroupCollectionPerSystemUser() throws ServerArchipelException {
		return pdMenuGroup.getCollectionPerSystemUser();
	}

	@Override
	public ArrayList getMenuItemCollectionPerSystemUser() throws ServerArchipelException {
		return pdMenuItem.getCollectionPerSystemUser();
	}

	@Override
	public ArrayList<MenuItem> getAllLicensedMenuItemsForCode(long userGroupID, long plantID, String dialogCode) throws ServerArchipelException {
		ArrayList<MenuItem> ret = new ArrayList<MenuItem>();
		// A null or empty code returns the empty list at once, without reading the menu tree.
		if(dialogCode == null || "".equals(dialogCode))
			return ret;
		try {
			// Walks every menu, group and item of the group's tree for the plant. Each item whose
			// dialog code equals dialogCode is collected, so a dialog reachable from two menu
			// items yields two entries.
			ArrayList<Menu> items = pdMenu.getMenuTreeForUserGroup(userGroupID, plantID);
			for(Menu m : items) {
				for(MenuGroup mg : m.getMenuGroups()) {
					for(MenuItem mi : mg.getMenuItems()) {
						if(dialogCode.equals(mi.getDialogs().getCode()))
							ret.add(mi);
					}
				}
			}
		} catch(Exception e) {
			// If handle returns, the items gathered before the failure are still returned, so a
			// partial list is possible.
			ExceptionHandlerServer.handle(e);
		}
		return ret;
	}

	@Override
	public ArrayList getAllLicensedDialogs(SelectionCriteria sc) throws ServerArchipelException {
		// trans starts as null so that finally can always release it. When getTransaction itself
		// fails, releaseTransaction is called with null.
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDialogs.getCollectionLicensed(trans, sc);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		// Reached only when the read failed and handle returned without throwing.
		return null;
	}

	public ArrayList getAllLicensedDialogsForPlant(SelectionCriteria sc, long plantID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Same read as getAllLicensedDialogs, narrowed to the dialogs licensed for the given
			// plant.
			return pdDialogs.getCollectionLicensedForPlant(trans, sc, plantID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	public void setDialogsToInactive(ArrayList idList) throws ServerArchipelException {
		// Passes the list of dialog IDs to the data-access object without opening a transaction
		// here.
		pdDialogs.setDialogsToInactive(idList);
	}


	// -- SYSTEM USERS -- //
	/**
	 * return the Plants IDs connected with the given user group
	 * @param userGroupID -> the id of the user group
	 */
	@Override
	public ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList plantsIDs = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			plantsIDs = pdSysUserProfile.getPlantsForUserGroup(trans, userGroupID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure this reader returns an empty list instead of null, unlike most readers in
			// this class, so callers can iterate the result directly.
			plantsIDs = new ArrayList();
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return plantsIDs;
	}

	@Override
	public long addSystemUser(PersistentObject obj) throws ServerArchipelException {
		SysUserProfile user = (SysUserProfile)obj;
		// The cast fails with ClassCastException for anything but a SysUserProfile. When create
		// returns 0, the AppServer's system-user info is left alone. Any other ID is pushed there
		// together with the new profile.
		long id = pdSysUserProfile.create(user);
		//add the systemUser into the application server
		if (id != 0)
			AppServer.getInstance().updateSysUsersInfo(id, user);
		return id;
	}

	@Override
	public void updateSystemUser(PersistentObject obj) throws ServerArchipelException {
		SysUserProfile user = (SysUserProfile)obj;
		// After the row is stored, the AppServer's system-user info for this ID is refreshed with
		// the same object. This keeps it in step with the database without a reload.
		pdSysUserProfile.store(user);
		//refresh the system user info
		if(user != null)
			AppServer.getInstance().updateSysUsersInfo(user.getID(), user);
	}

	@Override
	public void deleteSystemUser(long id) throws ServerArchipelException {
		//remove the user and update the application server system users info
		pdSysUserProfile.remove(id);
		// The row is removed first. The AppServer info for the ID is then updated with a null
		// profile, except for ID 0, which skips that step.
		if (id != 0)
			AppServer.getInstance().updateSysUsersInfo(id, null);
	}

	/**
	 * get the default ABS user
	 * @return --> the system user named ABS
	 */
	@Override
	public SysUserProfile getABSSysUser() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The return inside try and the return null in catch both run finally first, so the
			// transaction is released on either path.
			return pdSysUserProfile.getABSSysUser(trans);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
 // -- USER GROUPS -- //

	/**
	 * return the user Groups for the given plant
	 * @param plantID
	 * @return
	 */
	@Override
	public ArrayList getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Reads the user groups of one plant. A failure leads to null once handle returns.
			return pdUserGroup.getUserGroupsForPlant(trans, plantID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;

	}

	@Override
	public UserGroup getUserGroup(long userGroupID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			// The UserGroup is created holding only its ID. load then fills the remaining fields
			// from the database inside the transaction.
			UserGroup ug = new UserGroup(userGroupID);
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdUserGroup.load(trans, ug);
			return ug;
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public boolean isUserGroupAllowInvoicedTill(long systemUserID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The argument is a system user ID, not a group ID. A failed query gives false, the
			// same as a group that does not allow it.
			return pdUserGroup.isUserGroupAllowInvoicedTill(trans, systemUserID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

 // -- PURGE utilities-- //
	@Override
	public ArrayList getAvailablePurgeTablesForPlant(long plantID, boolean onlyCount) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// With onlyCount true, the data-access object is asked for counts instead of full
			// rows. The list it returns is passed through, or null after a failure.
			data = pdPurgeTable.getAvailableTablesForPlant(trans, plantID, onlyCount);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	/**
	 * Get all plants for the copy configuration feature.
	 * @param plantIdToBeExcluded
	 */
	@Override
	public ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Lists the plants offered as copy targets, leaving out the source plant given by the
			// caller.
			data = pdPurgePlantConfig.getAllPlantsForCopyPurgeConfiguration(trans, plantIdToBeExcluded);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	/**
	 * Copy purge configuration feature - copies the configurations of the source plant
	 * to the destination plant. Configurations missing in the destination plant are inserted.
	 *
	 * action 2 = the existing destination configurations are updated as well;
	 * action 3 = all destination configurations are deleted before inserting.
	 * @param sourcePlantID
	 * @param destinationPlantId
	 * @param action
	 * @return int = no of rows updated/inserted
	 */
	@Override
	public int copyPurgeTableConfigurationPerPlant(long sourcePlantID, long destinationPlantId, int action) throws ServerArchipelException {
		Transaction trans = null;
		int noOfRows = 0;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Action 3 clears every purge configuration of the destination plant first, so each
			// source row is then inserted fresh. The delete is part of the same transaction and is
			// undone by the rollback below.
			if(action == 3) {
				pdPurgePlantConfig.deleteAllConfigurationsForPlant(trans, destinationPlantId);
			}
			SelectionCriteria sc = new SelectionCriteria();
			// Selects the purge configuration rows that belong to the source plant.
			sc.addCondition("purgePlantConfig.plant", 1, Long.valueOf(sourcePlantID), 9);
			ArrayList sourceData = pdPurgePlantConfig.getCollection(trans, sc);
			// No source rows is not an error: the loop does nothing, the empty transaction is
			// committed, and 0 is returned.
			if(sourceData == null)
				sourceData = new ArrayList();
			PurgePlantConfig sourcePpc, destPpc;
			for(Iterator it = sourceData.iterator(); it.hasNext();) {
				sourcePpc = (PurgePlantConfig)it.next();
				// Source and destination rows are matched by purge table ID within the destination
				// plant.
				destPpc = pdPurgePlantConfig.getUnique(trans, destinationPlantId, sourcePpc.getPurgeTable().getID());
				if(destPpc != null) {
					// Only action 2 overwrites the weeks-to-keep of a row that already exists, and
					// counts it. With action 1 or any other value, an existing row is left as it
					// is and not counted.
					if(action == 2) {
						destPpc.setNumberOfWeeksToKeep(sourcePpc.getNumberOfWeeksToKeep());
						pdPurgePlantConfig.store(trans, destPpc);
						noOfRows++;
					}
					continue;
				}
				// A missing row is a copy of the source row moved to the destination plant. For
				// example, source has tables A and B and destination has A: action 1 inserts B and
				// returns 1; action 2 updates A, inserts B and returns 2; action 3 deletes A,
				// inserts A and B and returns 2.
				destPpc = (PurgePlantConfig)sourcePpc.makeCopy();
				destPpc.setPlant(new Plant(destinationPlantId));
				pdPurgePlantConfig.create(trans, destPpc);
				noOfRows++;
			}
			// One commit covers the delete, the updates and the inserts. A failure part way
			// triggers the rollback in catch, so none of them stay.
			trans.commit();
		} catch (Exception ex) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(ex);
		} finally {
			if(trans != null)
				TransactionManager.getInstance().releaseTransaction(trans);
		}
		// After a rollback, the count still holds the rows handled before the failure rather than
		// 0.
		return noOfRows;
	}

 // -- LOG utilities -- //
	@Override
	public PersistentObject getAbsLogStackTrace(long absLogId) throws ServerArchipelException {
		// The stack-trace object is keyed by its parent AbsLog ID only. loadInfo fills it from
		// that key.
		AbsLogStackTrace absLogStackTrace = new AbsLogStackTrace();
		absLogStackTrace.setAbsLog(new AbsLog(absLogId));
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Errors here are neither logged nor rethrown. The caller then gets an object that may
			// hold nothing but the AbsLog reference.
			pdAbsLogStackTrace.loadInfo(trans, absLogStackTrace, false);
		} catch(Exception e) {
			//do nothing
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return absLogStackTrace;
	}
 // -- BUSINESS UNITS PER USER GROUPS --//
	@Override
	public ArrayList getAllBusinessUnitPerUserGroup(long userGroupID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdBusinessUnitPerUserGroup.loadAll(trans, userGroupID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList<Long> getAllBusinessUnitIdsPerUserGroup(long userGroupID) throws ServerArchipelException {
		ArrayList<Long> ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Unlike getAllBusinessUnitPerUserGroup, only the business unit IDs are returned. The
			// result is null when the read failed.
			ret = pdBusinessUnitPerUserGroup.getAllBusinessUnitIdsForUserGroup(trans, userGroupID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public void updateBusinessUnitPerUserGroup(long userGroupID, ArrayList allBUPerUserGroup) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The whole list of business units for the group is handed over in one call and
			// committed once, so either all of it is stored or the rollback undoes all of it.
			pdBusinessUnitPerUserGroup.storeAll(trans, userGroupID, allBUPerUserGroup);
			if(trans != null)
				trans.commit();
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void deleteBusinessUnitPerUserGroup(long userGroupID, long businessUnitID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Removes the single link between one user group and one business unit, identified by
			// the pair of IDs.
			pdBusinessUnitPerUserGroup.remove(trans, userGroupID, businessUnitID);
			trans.commit();
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
 // -- CONTACT -- //
	@Override
	public long addContact(Contact obj) throws ServerArchipelException {
		long id = pdContact.create(obj);
		return id;
	}

	@Override
	public void updateContact(Contact obj) throws ServerArchipelException {
		pdContact.store(obj);
	}

	@Override
	public void deleteContact(long id) throws ServerArchipelException {
		pdContact.remove(id);
	}

	@Override
	public ArrayList getDetailsContacts(SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList result = null;
		try {
			 trans = TransactionManager.getInstance().getTransaction(getSession());
			 // The selection criteria are applied dynamically by the contact data-access object.
			 // null comes back after a failure.
			 result = pdContact.dynamicGetCollection(trans, sc);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return result;
	}

 // -- BUNDLE PRODUCTS -- //
	@Override
	public DTORemoteDataContainerInfo getBundleProductsDataContainer(long customerID, long productID, boolean distinct
			, String shortDesc, boolean lav)
			throws ServerArchipelException {
		Transaction trans = null;
		PORemoteDataContainer bundleProductDataContainer = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// There is no catch here, so a failure propagates to the caller and finally only
			// releases the transaction. The row helper formats rows in the session's current
			// language, and lav is passed to it.
			IPOTableRowHelper tableRowHelper = new BundleProductsRowHelper(getSession().getCurrentLanguage(), lav);
			bundleProductDataContainer = new PORemoteDataContainer(pdProduct.getAllBundleProducts(trans, customerID, productID,
					shortDesc, distinct), tableRowHelper, true);
			// Registered under the fixed name that destroyBundleProductsDataContainer removes. The
			// returned info describes the container under that same name.
			AppServer.registerRemoteDataContainer("bundleProductDataContainer", bundleProductDataContainer);
			return bundleProductDataContainer.getDTORemoteDataContainerInfo("bundleProductDataContainer");
		} finally {
			if(trans != null)
				TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void destroyBundleProductsDataContainer() {
		AppServer.destroyRemoteDataContainer("bundleProductDataContainer");
	}

 // -- UNIQUE BUNDLES -- //
	@Override
	public DTORemoteDataContainerInfo getUniqueBundlesDataContainer(SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		PORemoteDataContainer uniqueBundleDataContainer;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			IPOTableRowHelper tableRowHelper = new UniqueBundlesRowHelper(getSession().getCurrentLanguage());
			// Same register-and-describe steps as the bundle products container, under the name
			// that destroyUniqueBundlesDataContainer removes.
			uniqueBundleDataContainer = new PORemoteDataContainer(pdUniqueBundle.getCollectionPerf(trans, sc), tableRowHelper, true);
			AppServer.registerRemoteDataContainer("uniqueBundleDataContainer", uniqueBundleDataContainer);
			return uniqueBundleDataContainer.getDTORemoteDataContainerInfo("uniqueBundleDataContainer");
		} finally {
			if(trans != null)
				TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void destroyUniqueBundlesDataContainer() {
		AppServer.destroyRemoteDataContainer("uniqueBundleDataContainer");
	}

 // -- PRINT QUEUE / LABELS -- //

	@Override
	public ArrayList getAllPrintQueue(SelectionCriteria sc) throws ServerArchipelException {
		// useDTO acts as a flag, not a filter. When present, it is removed from the caller's
		// SelectionCriteria in place, and the DTO collection is read within a transaction.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("useDTO");
		if(co != null) {
			sc.removeCondition(co);
			Transaction trans = null;
			try{
				trans = TransactionManager.getInstance().getTransaction(getSession());
				return pdPrintQueue.getDTOCollection(trans, sc);
			}
			catch(Exception e){
				if(trans != null)
					trans.rollback();
				ExceptionHandlerServer.handle(e);
			}
			finally{
				if(trans != null)
					trans.commit();
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		// This read runs without the flag, and also after a failed DTO read once handle returns.
		// It goes through the overload that takes no transaction.
		return pdPrintQueue.getCollection(sc);
	}

	@Override
	public DTORemoteDataContainerInfo getPrintQueueDataContainer(SelectionCriteria sc, int rdcNr) throws ServerArchipelException {
		// rdcNr picks one of two container slots: 1 uses labelQueueDataContainer1, and any other
		// value, such as 0 or 2, uses labelQueueDataContainer2. This lets two queue lists be
		// registered side by side. destroyPrintQueueDataContainer follows the same rule.
		IPOTableRowHelper tableRowHelper = new LabelQueueTableRowHelper(AppServer.getInstance(), getSession().getCurrentLanguage());
		if(rdcNr == 1) {
			IRemoteDataContainer labelQueueDataContainer1 = new PORemoteDataContainer(pdPrintQueue.getCollection(sc), tableRowHelper);
			AppServer.registerRemoteDataContainer("labelQueueDataContainer1", labelQueueDataContainer1);
			return labelQueueDataContainer1.getDTORemoteDataContainerInfo("labelQueueDataContainer1");
		}
		PORemoteDataContainer labelQueueDataContainer2 = new PORemoteDataContainer(pdPrintQueue.getCollection(sc), tableRowHelper);
		AppServer.registerRemoteDataContainer("labelQueueDataContainer2", labelQueueDataContainer2);
		return labelQueueDataContainer2.getDTORemoteDataContainerInfo("labelQueueDataContainer2");
	}

	@Override
	public void destroyPrintQueueDataContainer(int rdcNr) {
		if(rdcNr == 1)
			AppServer.destroyRemoteDataContainer("labelQueueDataContainer1");
		else
			AppServer.destroyRemoteDataContainer("labelQueueDataContainer2");
    }

	@Override
	public PersistentObject getPrintQueue(long id) throws ServerArchipelException {
		PrintQueue pq = new PrintQueue(id);
		// The PrintQueue starts with only its ID, and load fills it without a transaction.
		pdPrintQueue.load(pq);
		return pq;
	}

	@Override
	public void updatePrintQueue(PrintQueue obj) throws ServerArchipelException {
		// After storing, the same object is passed to both registered label queue containers,
		// since either list may be showing it.
		pdPrintQueue.store(obj);
		AppServer.updateObjectInRemoteDataContainer("labelQueueDataContainer1", obj);
		AppServer.updateObjectInRemoteDataContainer("labelQueueDataContainer2", obj);
	}

	@Override
	public void deletePrintQueue(long id) throws ServerArchipelException {
		pdPrintQueue.remove(id);
	}

	@Override
	public ArrayList getAllPrintQueueResidentialItem(SelectionCriteria sc) throws ServerArchipelException {
		// Same useDTO flag handling as getAllPrintQueue. It changes the caller's criteria in place
		// and falls back to the plain read after a failed DTO read.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("useDTO");
		if(co != null) {
			sc.removeCondition(co);
			Transaction trans = null;
			try{
				trans = TransactionManager.getInstance().getTransaction(getSession());
				return pdPrintQueueResidentialItem.getDTOCollection(trans, sc);
			}
			catch(Exception e){
				if(trans != null)
					trans.rollback();
				ExceptionHandlerServer.handle(e);
			}
			finally{
				if(trans != null)
					trans.commit();
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		return pdPrintQueueResidentialItem.getCollection(sc);
	}

	@Override
	public PersistentObject getPrintQueueResidentialItem(long id) throws ServerArchipelException {
		PrintQueueResidentialItem pq = new PrintQueueResidentialItem(id);
		pdPrintQueueResidentialItem.load(pq);
		return pq;
	}

	@Override
	public void updatePrintQueueResidentialItem(PrintQueueResidentialItem obj) throws ServerArchipelException {
		pdPrintQueueResidentialItem.store(obj);
	}

	@Override
	public void deletePrintQueueResidentialItem(long id) throws ServerArchipelException {
		pdPrintQueueResidentialItem.remove(id);
	}


	/**
	 * @param workstation_id
	 * @param labelprinter_id
	 * @return basic WorkstationPrinter object
	 * @throws ServerArchipelException
	 */
	@Override
	public PersistentObject getWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException
	{
		// The result always carries the workstation and label printer references. Its ID stays at
		// the default unless a row for this pair exists; when several rows match, the first one's
		// ID is taken. load then runs with whatever ID was set.
		WorkstationPrinter wp = new WorkstationPrinter();
		wp.setWorkstation(new Workstation(workstation_id));
		wp.setLabelPrinter(new LabelPrinter(labelprinter_id));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("workstation", 1, Long.valueOf(workstation_id), 9);
		sc.addCondition("labelprinter", 1, Long.valueOf(labelprinter_id), 9);
		ArrayList list = pdWorkstationPrinter.getCollection(sc);
		if (!list.isEmpty()) {
			wp.setID(((WorkstationPrinter) list.get(0)).getID());
		}
		pdWorkstationPrinter.load(wp);
		return wp;
	}

	@Override
	public long addWorkstationPrinter(WorkstationPrinter obj) throws ServerArchipelException {
		return pdWorkstationPrinter.create(obj);
    }

	@Override
	public void updateWorkstationPrinter(WorkstationPrinter obj) throws ServerArchipelException{
		pdWorkstationPrinter.store(obj);
	}

	@Override
	public void deleteWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException{
		// Deletion is by the pair of workstation and label printer IDs, not by row ID.
		pdWorkstationPrinter.remove(workstation_id, labelprinter_id);
	}

	@Override
	public ArrayList getAllWorkstationPrinters(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkstationPrinter.getCollection(sc);
	}

	public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The three menu flags are written for one workstation in a single data-access call.
			pdWorkstation.updateWorkstationMenuSettings(trans, workstationId, startAbssoluteMaximized, autoOpenLastUsedDialogUponStart, confirmClosingAbssolute);
			trans.commit();
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			if(trans != null)
				trans.commit();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Update workstation printers and reload those.
	 * @param workstationPrinters
	 */
	@Override
	public void updateWorkstationPrinters(long workstationID, ArrayList workstationPrinters) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// storeAll receives the full printer list for the workstation, so a single call
			// carries the whole new printer set for that workstation.
			pdWorkstationPrinter.storeAll(trans, workstationID, workstationPrinters);
			workstationPrinters = pdWorkstationPrinter.loadAll(trans, workstationID);
		}catch(Exception e){
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		}finally{
			if(trans != null)
				trans.commit();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity,
			long lissueDate, int garmentSequenceNumber, boolean freeOfCharge) throws ServerArchipelException {
		// Forwards to the nine-argument overload with no invoice business unit.
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, lissueDate, garmentSequenceNumber, null, freeOfCharge);
	}

	@Override
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity,
			long lissueDate, int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge) throws ServerArchipelException {
		// The issue date arrives as a long and is turned into a java.sql.Date by ABSUtil. The
		// shorter overload below passes -999 for it.
		Date issueDate = ABSUtil.fromLongToDate(lissueDate);
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The record is built by the shared service inside this transaction and committed only
			// when the service returns. On failure the rollback undoes it, and null is returned
			// once handle returns.
			PrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(trans, po, labelTypePrintQueue, labelPrinterID,
					labelLayoutID, quantity, issueDate, garmentSequenceNumber, invoiceBU, freeOfCharge);
			trans.commit();
			return printQueue;
		}catch(Exception e){
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList createPrinterQueueRecord(ArrayList pos, int labelTypeCodeOrName, long labelPrinterID, long labelLayoutID, int quantity
			, boolean freeofCharge)
			throws ServerArchipelException {
		// A null list returns null. An empty list opens a transaction, commits nothing and returns
		// an empty list.
		if(pos == null){
			return null;
		}
		Transaction trans = null;
		ArrayList strBuffsAndPos = new ArrayList();
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			int labelTypePrintQueue;
			PersistentObject po;
			for(Iterator it = pos.iterator(); it.hasNext();){
				po = (PersistentObject)it.next();
				// The label type is worked out per object from labelTypeCodeOrName, so one call
				// can mix objects of different kinds.
				labelTypePrintQueue = PrintQueue.getLabelTypePrintQueue(po, labelTypeCodeOrName);
				// Every record shares one transaction. A failure on any element rolls back all
				// records created before it and leads to null, not to a partial list.
				strBuffsAndPos.add(
					applicationAccessService.createPrinterQueueRecord(trans, po, labelTypePrintQueue, labelPrinterID, labelLayoutID
							, quantity, freeofCharge));
			}
			trans.commit();
			return strBuffsAndPos;
		}catch(Exception e){
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

    public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity,
            boolean freeOfCharge)
            throws ServerArchipelException {
        // Supplies -999 as the issue date and 0 as the garment sequence number. The call then
        // passes through the eight-argument overload into the nine-argument one, which ends with a
        // null invoice business unit.
        return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, -999, 0, freeOfCharge);
    }

	@Override
	public PrintQueue createPrinterQueueTestRecord(long labelPrinterID, long labelLayoutID) throws ServerArchipelException
	{
		Transaction trans = null;
		PrintQueue printQueue = new PrintQueue();
		try
		{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
			// The label printer is loaded in full because its generate-print-file setting decides
			// below how the test label is output.
			pdLabelPrinter.load(trans, labelPrinter);

			printQueue.fillDefaultValues();
			printQueue.setLabelPrinter(labelPrinter);
			printQueue.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));;
			printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
			// The label type is fixed to 5, so the check below always falls to the else branch and
			// a test record gets print queue type 1.
			printQueue.setLabelType(5);
			printQueue.setProcessed(false);
			printQueue.setInvoiceNumber(0L);
			printQueue.setQuantity(1);
			printQueue.setStationNumber(getSession().getWorkstationCode());
			printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
			printQueue.setStatus(1);

			if(printQueue.getLabelType() == 6
				|| printQueue.getLabelType() == 7
				|| printQueue.getLabelType() == 10
				|| printQueue.getLabelType() == 9
				) {
				printQueue.setPrintQueueType(3);
			} else {
				printQueue.setPrintQueueType(1);
			}


			// The record is stored and committed before any output is produced, so it stays in the
			// queue even if the printing step afterwards fails.
			printQueue.setID(pdPrintQueue.create(trans, printQueue));
			trans.commit();

			// When the printer's setting is 1, the printable line is built and attached to the
			// returned record. Any other value makes the server print the label itself through the
			// label printers manager.
			if(labelPrinter.getGeneratePrintFile() == 1) {
				// generate the line to print the label and store it in the print queue
				StringBuffer strBuff = applicationAccessService.getLineToPrintLabel(trans, printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			}
			else {
				//print the label on the server
				applicationAccessService.getLabelPrintersManager().printLabelOnServer(trans, printQueue, labelPrinter, true);
			}
			return printQueue;
		}catch(Exception e){

			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
        return null;
	}

	@Override
	public ArrayList getAllLabelPrinterEngines(SelectionCriteria sc) throws ServerArchipelException
	{
		ArrayList ret = null;
		try {
			// Errors are reported and null is returned instead of a list once handle returns.
			ret = pdEngine.getCollection(sc);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return ret;
	}

	@Override
	public PersistentObject getLabelPrinteEngine(long id) throws ServerArchipelException {
		LabelPrintEngine eng = new LabelPrintEngine(id);
		pdEngine.load(eng);
		return eng;
	}

	@Override
	public PersistentObject getLabelPrinter(long id) throws ServerArchipelException {
		LabelPrinter lp = new LabelPrinter(id);
		pdLabelPrinter.load(lp);
		return lp;
	}

	@Override
	public long addLabelPrinter(LabelPrinter obj) throws ServerArchipelException {
		long id = pdLabelPrinter.create(obj);
		return id;
	}

	@Override
	public void updateLabelPrinter(LabelPrinter obj) throws ServerArchipelException {
		pdLabelPrinter.store(obj);
	}

	@Override
	public void deleteLabelPrinter(long id) throws ServerArchipelException {
		pdLabelPrinter.remove(id);
	}

	@Override
	public ArrayList getAllLabelPrinters(SelectionCriteria sc) throws ServerArchipelException {
		return pdLabelPrinter.getCollection(sc);
	}

	@Override
	public boolean isAnyLabelPrinterDefined(SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// false is returned both when no label printer matches the criteria and when the check
			// failed.
			return pdLabelPrinter.isAnyLabelPrinterDefined(trans, sc);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

 // -- APPLICATIONSERVER PLANT PROCESS -- //
	@Override
	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int type) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<ApplicationServer> ret = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Lists application servers that can still join a cluster of the given type. The list
			// is null after a failure.
			ret = pdApplicationServer.getAllAvailableApplicationServersForCluster(trans, type);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

 // -- PROCESS -- //
	@Override
	public PersistentObject getProcess(long processID) throws ServerArchipelException {
		Process process = new Process(processID);
		pdProcess.load(process);
		return process;
	}

	@Override
	public ArrayList getAllProcesss(SelectionCriteria sc) throws ServerArchipelException {
		return pdProcess.getCollection(sc);
	}

 // -- PLANT PROCESS -- //
	@Override
	public long addPlantProcess(PlantProcess obj) throws ServerArchipelException {
		Transaction trans = null;
		// Stays -1 when create itself fails.
		long id = -1;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			id = pdPlantProcess.create(trans, obj);
			// Under the new scheduling mechanism, the cluster content status is updated in the
			// same transaction as the insert, so both are committed or rolled back together.
			if(AppServer.getInstance().isNewSchedulingMechanism()) {
				applicationAccessService.updateAppServerClusterContentStatus(trans, obj);
			}
			trans.commit();
			// The AppServer's scheduled process list is refreshed only after the commit. The code
			// is 'I' for an insert; update and delete use 'U' and 'D'.
			AppServer.getInstance().refreshServerProcess(obj, 'I');
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return id;
	}

	@Override
	public void updatePlantProcess(PersistentObject obj) throws ServerArchipelException {
		Transaction trans = null;
		PlantProcess plantprocess = (PlantProcess)obj;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A process whose stored status is 1 may not be changed. The exception is thrown
			// inside try, so it is caught below, the transaction is rolled back, and it is passed
			// to handle.
			if(pdPlantProcess.getPlantProcessStatus(trans, plantprocess.getID()) == 1) {
				throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_change_progress_process"), "");
			}
			pdPlantProcess.store(trans, plantprocess);
			// A separate copy is loaded by ID, and this copy, not the caller's object, is what the
			// cluster content status update receives.
			PlantProcess plantProcess = new PlantProcess(plantprocess.getID());
			pdPlantProcess.load(plantProcess);
			if(AppServer.getInstance().isNewSchedulingMechanism()) {
				applicationAccessService.updateAppServerClusterContentStatus(trans, plantProcess);
			}
			trans.commit();
			// The refresh uses the caller's object with code 'U', after the commit.
			AppServer.getInstance().refreshServerProcess(plantprocess, 'U');
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void deletePlantProcess(long plantProcessID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Same status-1 guard as in updatePlantProcess, using the delete-specific message.
			if(pdPlantProcess.getPlantProcessStatus(trans, plantProcessID) == 1) {
				throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_delete_progress_process"), "");
			}
			// The process is loaded before removal, because both the cluster status update and the
			// refresh after commit need its data once the row is gone.
			PlantProcess plantProcess = new PlantProcess(plantProcessID);
			pdPlantProcess.load(plantProcess);
			if(AppServer.getInstance().isNewSchedulingMechanism()) {
				applicationAccessService.updateAppServerClusterContentStatus(trans, plantProcess);
			}
			pdPlantProcess.remove(trans, plantProcessID);
			trans.commit();
			AppServer.getInstance().refreshServerProcess(plantProcess, 'D');
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getAllPlantProcesss(SelectionCriteria sc) throws ServerArchipelException {
		return pdPlantProcess.getCollection(sc);
	}

	/** get the host name for the application server
	 */
	public String getApplicationServerHostName()
	{
		// Host name and port of this server are what startNowProcess compares against a process's
		// own server under the older scheduling.
		return AppServer.getInstance().getHostName();
	}

	public int getApplicationServerPortNumber()
	{
		return AppServer.getInstance().getPortNumber();
	}


	public UhfRegion getUniqueUhfRegionByName(UhfRegion regionArgument, boolean createIfNotExists) throws ServerArchipelException  {
		UhfRegion region = null;
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The lookup is by name only. regionArgument supplies the name and, when a new row is
			// made, the fixed-frequency flag.
			region = pdUhfRegion.getUniqueUhfRegionByName(trans, regionArgument.getName());
			if(createIfNotExists && region == null) {
				region = new UhfRegion(-1);
				region.setName(regionArgument.getName());

				// A region created here starts with a max power of 0.0, whatever the argument
				// holds.
				region.setMaxPower(0.0);
				region.setDisableFixedFreqMode(regionArgument.isDisableFixedFreqMode());
				long id = pdUhfRegion.create(trans, region);
				// The new row is reloaded by its ID, so the caller gets the region as stored.
				region = new UhfRegion(id);
				pdUhfRegion.loadInfo(trans, region);
				// The commit happens only on the create path. A plain lookup writes nothing.
				trans.commit();
			}
		}catch(Exception e){
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		// null when the name is unknown and createIfNotExists is false, or when the lookup failed.
		return region;
	}

	public UhfRegion createUhfRegionIfNotExists(UhfReaderConfiguration actualConfig) throws ServerArchipelException  {
		// A configuration without a region returns null without touching the database.
		if (actualConfig.getUhfRegion() == null)
			return null;
		UhfRegion region = null;
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			region = pdUhfRegion.getUniqueUhfRegionByName(trans, actualConfig.getUhfRegion().getName());
			if (region == null) {
				//insert a new region with only the actual max power
				region = new UhfRegion(-1);
				region.setName(actualConfig.getUhfRegion().getName());
				// Unlike getUniqueUhfRegionByName, a new region here takes its max power from the
				// reader configuration and is created with the disable-fixed-frequency flag set to
				// false.
				region.setMaxPower(actualConfig.getMaxPower());
				region.setDisableFixedFreqMode(false);
				long id = pdUhfRegion.create(trans, region);
				region = new UhfRegion(id);
				pdUhfRegion.loadInfo(trans, region);
				trans.commit();
			}
		}catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return region;
	}
	public UhfReaderModel getUniqueUhfReaderModel(long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException  {
		UhfReaderModel model = null;
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The data-access object may create the model itself. The commit is issued only when
			// creation was allowed; otherwise the transaction is released without one.
			model = pdUhfReaderModel.getUniqueUhfReaderModel(trans, brandNumber, modelNumber, createIfNotExists);
			if(createIfNotExists){
				trans.commit();
			}
		}catch(Exception e){
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}

		return model;
	}

	@Override
	public void startNowProcess(PersistentObject obj, String reference, String comment
			, long sysUserID, boolean updateScheduledTime) throws ServerArchipelException {
		// With updateScheduledTime set, the caller's new schedule is stored first, so the load
		// that follows reads it back.
		if(updateScheduledTime) {
			pdPlantProcess.store((PlantProcess)obj);
		}
		pdPlantProcess.load((PlantProcess)obj);
		PlantProcess pp = (PlantProcess)obj;
		// A sysUserID of -1 or lower keeps the system user of the loaded process. Any other value
		// overrides it on the object only.
		if(sysUserID > -1) {
			pp.setSystemUserID(sysUserID);
		}

		boolean newScheduling = AppServer.getInstance().isNewSchedulingMechanism();
		// Under the older scheduling, only the application server named in the process may start
		// it. It is matched by host name, ignoring case, and by port; any other server gets the
		// not-allowed message.
		if(!newScheduling &&
		   (!(pp.getApplicationServer().getServerName().equalsIgnoreCase(AppServer.getInstance().getHostName())
				&& pp.getApplicationServer().getServerPort()== AppServer.getInstance().getPortNumber()))){
			throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_start_process"), "");
		}
		// Under the new scheduling, the process must belong to this server's cluster, compared by
		// cluster ID.
		if(newScheduling && pp.getAppServerCluster().getID() != AppServer.getInstance().getAppServerClusterId()){
			throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_start_process"), "");
		}

		if(newScheduling) {
			// Without a load balancer, a process cannot be started under the new scheduling.
			ISlaveAppServer loadBalancer = AppServer.getInstance().getLoadBalancer();
			if(loadBalancer == null) {
				throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process"), "");
			}
			// The server's process list is refreshed with the stored schedule before the start
			// request is made.
			if(updateScheduledTime) {
				AppServer.getInstance().refreshServerProcess(pp, 'U');
			}
			try {
				// A master starts the process itself. A slave looks up the master of its cluster
				// and asks it remotely, so under the new scheduling the start request is always
				// carried out by the cluster's master.
				if(loadBalancer instanceof IMasterAppServer) {
					loadBalancer.startProcess(new java.sql.Timestamp(System.currentTimeMillis()), pp, true);
				} else {
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					if(applicationServer == null) {
						throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process"), "");
					}
					IAppServer a = loadBalancer.getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(applicationServer);
					a.startProcess(new java.sql.Timestamp(System.currentTimeMillis()), pp, true);
				}
			} catch(Exception e) {
				// Any failure in the start request, including the missing-master exception thrown
				// just above, ends as the same generic start error without the original cause.
				throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process"), "");
			}
		} else {
			//use the older approach
			TaskScheduledProcess timerScheduledProcess =
				new TaskScheduledProcess((PlantProcess)obj, null, reference, comment);
			timerScheduledProcess.setRescheduleProcess(false);// run once now, without rescheduling
			new Thread(timerScheduledProcess).start();
		}
	}

	@Override
	public void runProcess(PersistentObject obj, boolean rescheduleProcess) throws ServerArchipelException{
		Transaction trans = null;
		long absLogProcessJob_id = -1;
		PlantProcess plantprocess = (PlantProcess)obj;

		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A rescheduled run is attributed to the system user PROCESSSCHEDULER, falling back to
			// PROCESS. An InvalidSysUserException from either lookup is ignored. If neither gives
			// an ID of 0 or more, ID 0 is used; for example, PROCESSSCHEDULER missing and PROCESS
			// with ID 12 gives 12.
			if (rescheduleProcess){
				//use system user == PROCESSSCHEDULER
				long sysUserId = 0;
				SysUserProfile findSysUser = null;
				try {
					findSysUser = pdSysUserProfile.findSysUser(trans, "PROCESSSCHEDULER");
				} catch(InvalidSysUserException e) {

				}
				try {
					if(findSysUser == null || findSysUser.getID() < 0) {
						findSysUser = pdSysUserProfile.findSysUser(trans, "PROCESS");
					}
				} catch(InvalidSysUserException e) {

				}

				if(findSysUser != null && findSysUser.getID() >= 0) {
					sysUserId = findSysUser.getID();
				}
				plantprocess.setSystemUserID(sysUserId);
				// The transaction gets the same system user ID as the process, so both carry it
				// through the run.
				trans.setSysUserID(sysUserId);
			}

			absLogProcessJob_id = applicationAccessService.runProcessWithinTrans(trans, plantprocess, rescheduleProcess, null, null);
			trans.commit();
		} catch(Throwable e) {
			// Throwable is caught, so errors as well as exceptions roll the run back and go to
			// onProcessException with the transaction. They are then rethrown as a
			// ServerArchipelException that carries only the message.
			if(trans != null) {
				trans.rollback();
				applicationAccessService.onProcessException(e, trans, plantprocess);
			}
			throw new ServerArchipelException(e.getMessage());
		} finally {
			// onProcessExecFinally runs on every path. It receives -1 when the run never produced
			// a job log ID. Caching on the transaction is stopped before it is released.
			applicationAccessService.onProcessExecFinally(absLogProcessJob_id);
			if(trans != null) {
				trans.stopCaching();
			}
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public void emailProofOfDelivery(CallbackObject callbackObj, long[] packingNoteIds, String dialogCode) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The proof-of-delivery worker is built for this session and runs inside this
			// transaction. Its writes are committed once, after it returns.
			new ProcessEmailPOD(getSession(), null).runOnUserRequest(trans, callbackObj, packingNoteIds, dialogCode);
			trans.commit();
		} catch (Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A name containing ERP_I calls the database procedure and returns its result, with no
			// commit issued here. A name containing both ERP_O and _LOG is reprocessed, committed
			// and returns true. Any other name returns false. ERP_I is tested first, so a name
			// containing both ERP_I and ERP_O takes the first branch.
			if(erpTableName.indexOf("ERP_I")>-1) {
				return pdAbsLog.callErpProcedure(trans, erpTableName, transferID);
			} else if(erpTableName.indexOf("ERP_O")>-1 &&
					erpTableName.indexOf("_LOG")>-1) {
				pdAbsLog.reprocess_ERP_O_tables(trans, erpTableName, transferID);
				trans.commit();
				return true;
			}
			return false;
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	// -- ABSSERVER --//

	/*
	 * Returns a bit mask:
	 * 1 if there are failed processes,
	 * 2 if there are processes scheduled in the past,
	 * 3 if both, 0 if none.
	 */
	@Override
	public int queryScheduledProcessesStatus(long userGroupID) throws ServerArchipelException {
		Transaction trans = null;
		int query=0;

		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Each count adds its bit only when it is non-zero. Three failed and none in the past
			// gives 1; none failed and two in the past gives 2; both gives 3. A failure on the
			// second count keeps the bit already set.
			if (pdPlantProcess.getCountFailedProcesses(trans, userGroupID) !=0 )
				query ++;
			if (pdPlantProcess.getCountScheduledInThePastProcesses(trans, userGroupID) != 0)
				query += 2;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return query;
	}



 // -- REPORT PARAMS -- //
	@Override
	public long createReportParams(ArrayList reportParams) throws ServerArchipelException {
		// A null or empty list returns -1 without opening a transaction.
		if(reportParams == null || reportParams.size() <=0){
			return -1;
		}
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The ID produced by the shared service is passed straight through. -1 means the call
			// failed and handle returned.
			return applicationAccessService.createReportParams(trans, reportParams);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return -1L;
	}

	@Override
	public void deleteReportParams(long reportParamID) throws ServerArchipelException {
		pdReportParam.remove(reportParamID);
	}
 // -- Printer Definition -- //

	@Override
	public ArrayList getPrinterAndPrinterPerWorkstation(SelectionCriteria sc, long id) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdPrinter.getPrintersAndPrinterPerWorkstation(trans, sc, id);
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

 // -- INBOUND CALL -- //
	@Override
	public WinWashResponse executeWinWashService(WinWashRequest request) throws ServerArchipelException {
		URL wsdlLocation = null;

		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The WSDL location is read for the plant of the session's current business unit. The
			// transaction is released before the remote call, so it is not held while the service
			// answers.
			long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
			wsdlLocation = WinWashConfiguration.getInstance().getWsdlLocation(trans, plantID);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}

		// The SOAP request runs outside any transaction, and its exceptions propagate to the
		// caller.
		WinWashSoapClient client = new WinWashSoapClient(getSession(), wsdlLocation);
		return client.processRequest(request);
	}

 // -- PRINT TEST -- //
	@Override
	public boolean printTestFile(String printer) throws ServerArchipelException{
		try{
			String PRINTTESTFILENAME = "PRINTERTEST";
			// The file name comes from ABSUtil, built from the fixed job type and the session
			// workstation's code.
			String fileName = ABSUtil.getReportFileNameTemp(PRINTTESTFILENAME, getSession().getWorkstation().getCode());
			String line  = this.getResourceBundle().getString("msgFileAscii") + "\r\n";

			String folder =
				ABSFolders.getInstance().getPrintJobsFolder(getSession().getCurrentBusinessUnit().getPlant().getCode());
			// makeFolder is called first so the file can be created inside the current plant's
			// print-jobs folder.
			HelperTools.makeFolder(folder);

			File file = new File(folder, fileName);
			// createNewFile returns false when a file with that name already exists. In that case
			// nothing is printed and false is returned.
			if(!file.createNewFile()){
				return false;
			}
			// The file holds one line: the localized msgFileAscii text ended by CR LF.
			FileWriter writter = new FileWriter(file);
			try{
				writter.write(line);
				writter.flush();
			}finally{
				writter.close();
			}
			// After writing, the file is renamed to a .TXT name. Names ending in .txt are what
			// getAllPrintJob lists as print jobs.
			fileName = fileName.replaceAll(".~~~", ".TXT");
			File fdest = new File(folder, fileName);
			file.renameTo(fdest);
			file = null;

			String printBatchPath = null;
			try {
				// A failure to read PRINTBATCHPATH is only logged, and printing goes on with a
				// null path.
				printBatchPath = AppServer.getStringSettingValue("PRINTBATCHPATH");
			}
			catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
				printBatchPath = null;
			}

			// The result of printAsciiFile2 becomes the method's result. Any other exception gives
			// false once handle returns.
			return ABSUtil.printAsciiFile2(ExceptionHandlerServer.getErrorLog(), printBatchPath, getSession().getWorkstation().getCode(), PRINTTESTFILENAME
					, fileName, getSession().getCurrentBusinessUnit().getPlant().getCode(), printer, this.getResourceBundle().getString("msgnot_found_1"));
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
        return false;
	}

 // -- PRINT JOBS -- //

	@Override
	public ArrayList getAllPrintJob(SelectionCriteria selectioncriteria) throws ServerArchipelException{
         ArrayList al = new ArrayList();
        try{
            String folder =
          	 ABSFolders.getInstance().getPrintJobsFolder(getSession().getCurrentBusinessUnit().getPlant().getCode());
            File files = new File(folder);
            // Only names ending in .txt, in any letter case, are accepted, since the name is
            // lower-cased before the test.
            File[] filesToPrint = files.listFiles(new FilenameFilter(){
        		@Override
				public boolean accept(File dir, String name){
        			try{
	        			name = name.toLowerCase();

	        			if(name.endsWith(".txt")){// only .txt files are print jobs
	        				return true;
	        			}
	        			return false;
        			}catch(Exception e){
        				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        			}
        			return true;
        		}
        	});

            // listFiles returns null when the folder does not exist or cannot be listed. An empty
            // list is returned then.
            if(filesToPrint == null){// the folder could not be read
            	return al;
            }

	        PrintJob pj = null;
	        //reusable objects
            SelectionCriteria sc = new SelectionCriteria();
            // The workstations of the current plant are read once and reused for every file found.
            sc.addCondition("plant", 1,
            				Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()), 9);
            ArrayList workstations = pdWorkstation.getCollection(sc);
            Workstation ws;
            String fileName;
            for(int i =0;i<filesToPrint.length;i++){
            	fileName = filesToPrint[i].getName();
            	// PrintJob takes its job type, timestamp and owner code from the file name. A file
            	// for which any of the three is null is skipped, not listed.
            	pj = new PrintJob(fileName);
            	String jobtype = pj.getJobtype();
            	Timestamp timestamp = pj.getTimestamp();
            	String workstationCode = pj.getOwnerCode();
            	if(jobtype == null || timestamp == null || workstationCode == null){
            		continue;
            	}
            	else{
            		// The owner shows the workstation code, unless a workstation of this plant has
            		// that exact code, in which case its description is shown instead.
            		pj.setOwner(workstationCode);

                    for(int w = 0; w<workstations.size();w++){
                    	ws = (Workstation)workstations.get(w);
                    	if(workstationCode.equals(ws.getCode())){
                    		pj.setOwner(ws.getDescription());
                    		break;
                    	}
                    }
            		al.add(pj);
            	}
            }
        }catch(Exception e){
        	ExceptionHandlerServer.handle(e);
        }
        return al;
    }

	public boolean deletePrintJob(String fileName) throws ServerArchipelException{
         File file;
         String folderPath =
          ABSFolders.getInstance().getPrintJobsFolder(getSession().getCurrentBusinessUnit().getPlant().getCode());
         try{
            file = new File(folderPath + fileName);
            File baseFolder = new File(folderPath).getCanonicalFile();
            // The canonical path of the file must start with the canonical print-jobs folder. A
            // name whose '..' parts lead outside it is refused with false, and nothing is deleted.
            if(!file.getCanonicalFile().toPath().startsWith(baseFolder.toPath())){
            	return false;
            }
            return file.delete();
         }catch(Exception ex){
        	 ExceptionHandlerServer.handleWithLogOnly(ex, this.getResourceBundle().getString("msgCannotDelete")
        			 + " " + folderPath + fileName + "!");
         }
         return false;
    }

	public void printJobs(CallbackObject pl, ArrayList printJobList, String printer) throws ServerArchipelException{

        // Progress goes to the caller's callback through the proxy. endProcess in finally closes
        // it on every path, including the early return for an empty list.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try{
        	// A ProcessCancelledException raised anywhere in this block ends it without an error
        	// message. Other exceptions are logged and their message is shown through the proxy.
        	proxyPL.startProcess();

        	String printBatchPath = null;
			try {
				printBatchPath = AppServer.getStringSettingValue("PRINTBATCHPATH");
			}
			catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
				printBatchPath = null;
			}

        	String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
            String folder = ABSFolders.getInstance().getPrintJobsFolder(plantCode);
            if(printJobList == null || printJobList.size() == 0){
            	return;
            }

            // The message joins two localized parts around the number of jobs, for example "… 3
            // …".
            proxyPL.setMessage(getResourceBundle().getString("msgSending1") + " " + printJobList.size() + " " + getResourceBundle().getString("msgSending2") + ".");
            PrintJob pj;
            for(Iterator it = printJobList.iterator();it.hasNext();){
                // Each element of printJobList is a file name string. PrintJob reads the owner
                // code and job type from it for the print call.
                String fileName = (String)it.next();
                pj = new PrintJob(fileName);

                boolean success =
                	ABSUtil.printAsciiFile2(ExceptionHandlerServer.getErrorLog(), printBatchPath, pj.getOwnerCode(), pj.getJobtype(),
                			fileName, plantCode, printer, getResourceBundle().getString("msgnot_found_1"));

                // A file that fails to print is reported with its full path, and the loop goes on
                // to the next file.
                if(success){
                	proxyPL.setMessage(getResourceBundle().getString("msgFilePrinted1") + " " + folder +
                			fileName + " " + getResourceBundle().getString("msgFilePrinted2") + ".");
                }
                else{
                	proxyPL.setMessage(getResourceBundle().getString("msgFileError") + " " + folder +
                			fileName + "!");
                }

                // The bar advances once per file, whether it printed or not.
                proxyPL.incrementBar();
            }
        }catch(ProcessCancelledException pce){
        	//DO nothing - the user canceled the process
        }catch(Exception ex){
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        	proxyPL.setErrorMessage(ex.getMessage());
        } 
        finally{
        	proxyPL.endProcess(getSession());
        }
    }
    /**
     * Reports
     */

	@Override
	public long addUserDefinedReport(PersistentObject obj) throws ServerArchipelException{
		Transaction trans = null;
		long id = -1;
		// The argument is an InvoiceAppendixDefinition wrapping the report. The report row is
		// always created, while the appendix definition is created only for reports used as
		// invoice appendices.
		InvoiceAppendixDefinition iad = (InvoiceAppendixDefinition) obj;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			id = pdUserDefinedReport.create(trans, iad.getUserDefinedReport());
			if (iad.getUserDefinedReport().isUseAsInvoiceAppendix()){
				// ID and appendix type are set to -1 on the caller's object before create inserts
				// the appendix definition.
				iad.setID(-1);
				iad.setInvoiceAppendixType(-1);
				pdInvoiceAppendixDefinition.create(trans, iad);
			}
			trans.commit();
		} catch(Exception e){
			// Any failure makes the result -1, even if the report insert ran before it.
			id = -1;
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return id;
    }

	@Override
	public void updateUserDefinedReport(PersistentObject obj) throws ServerArchipelException{
		Transaction trans = null;
		InvoiceAppendixDefinition iad = (InvoiceAppendixDefinition) obj;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdUserDefinedReport.store(trans, iad.getUserDefinedReport());
			// With the appendix flag on, the definition is stored when it has a positive ID and
			// created otherwise. With the flag off, it is left untouched.
			if (iad.getUserDefinedReport().isUseAsInvoiceAppendix()){
				if (iad.getID() > 0)
					pdInvoiceAppendixDefinition.store(trans, iad);
				else
					pdInvoiceAppendixDefinition.create(trans,iad);
			}
			trans.commit();
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
    }

	@Override
	public ArrayList getAllUserGroupPerUserDefinedReport(long userDefinedReportID) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdUserGroupPerUserDefinedRpt.loadAll(trans, userDefinedReportID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public void updateUserGroupPerUserDefinedReport(long userDefinedReportID, ArrayList allUserGroupPerUserDefinedReport) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The full list of user groups for the report is stored in one call and committed
			// once.
			pdUserGroupPerUserDefinedRpt.storeAll(trans, userDefinedReportID, allUserGroupPerUserDefinedReport);
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void deleteUserGroupPerUserDefinedReport(long userDefinedReportID, long userGroupID) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdUserGroupPerUserDefinedRpt.remove(trans, userDefinedReportID, userGroupID);
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getAllDialogsPredefinedReport() throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDialogs.getAllDialogsPredefinedReport(trans);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDialogs.getAllPredefinedReportForDialog(trans, dialogID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public LabelLayout getDefaultConfiguredLabelLayout(LabelPrinter labelprinter) throws ServerArchipelException{
		LabelLayout labelLayout = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The default layout is chosen by the printer's plant and its print engine. Both must
			// be set on the printer passed in.
			labelLayout = pdLabelLayout.getDefaultConfiguredLabelLayout(trans, labelprinter.getPlant().getID(),
					labelprinter.getLabelPrintEngine().getID());
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return labelLayout;
	}

	@Override
	public ArrayList getAllPredefinedScreens() throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			SelectionCriteria sc = new SelectionCriteria();
			// Returns the licensed dialogs of the session's current plant whose
			// DEFINEUSERINSTRUCTIONS field matches 1.
			sc.addCondition("DEFINEUSERINSTRUCTIONS", 1, Integer.valueOf(1), 9);
			return pdDialogs.getCollectionLicensedForPlant(trans, sc, getSession().getCurrentBusinessUnit().getPlant().getID());
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}


	@Override
	public void deleteUserInstructionPerScreen(long id) throws ServerArchipelException{
		pdUserInstructionPerScreen.remove(id);
	}

	@Override
	public long addGeneralUserInstructionPerCust(GeneralUserInstructionPerCust obj)
	throws ServerArchipelException{
		return pdGeneralUserInstructionPerCust.create(obj);
	}

	@Override
	public void deleteGeneralUserInstructionPerCust(long generalUserInstructionID, long customerID) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdGeneralUserInstructionPerCust.remove(trans, generalUserInstructionID, customerID);
			trans.commit();
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getAllGeneralUserInstructionPerCust(SelectionCriteria sc) throws ServerArchipelException{
		return pdGeneralUserInstructionPerCust.getCollection(sc);
	}

	@Override
	public HashMap getInstructionsPerScreen(Customer customer, String dialogName) throws ServerArchipelException {
		// A null customer is looked up as customer ID -1, with checkIfExists false.
		long customerId = customer != null ? customer.getID() : -1L;
    	return getInstructionsPerScreen(customerId, dialogName, false);
    }

	public HashMap getInstructionsPerScreen(long customerId, String dialogName, boolean checkIfExists) throws ServerArchipelException {
		HashMap results = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			results = pdUserInstructionPerScreen.getInstructionsPerScreen(trans, customerId, dialogName, checkIfExists);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			results = null;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return results;
	}

	public boolean hasUserInstructionsDefinedForDialog(long customerId, String dialogName) throws ServerArchipelException {
		boolean result = false;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			result = pdUserInstructionPerScreen.hasUserInstructionsDefinedForDialog(trans, customerId, dialogName);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			result = false;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return result;
	}

    public long getInstructionsPerScreenNo(String dialogName) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
    	// The count is the size of whatever collection comes back for this dialog code.
    	// justFirstRecord is added with a null value and read by the data-access object.
    	sc.addCondition("code", 1, dialogName, 9);
    	sc.addCondition("justFirstRecord", 1, null, 9);

    	return pdUserInstructionPerScreen.getCollection(sc).size();
    }

	@Override
	public boolean isAutomaticDisplay(Customer customer, String dialogName) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdUserInstructionPerScreen.isAutomaticDisplay(trans, customer, dialogName);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public void sendTestMail(long plantID, String smtpServerName, int mailPort, String mailUserName
			, String mailUserPass, String toEmail) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());

			MailSender mailSender = new MailSender();

			try {
				// The mail API version check runs first. If it fails, the error text names the
				// mail API version and the server version.
				AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
			} catch (Exception e ) {
				throw new ServerArchipelException(getResourceBundle().getString("msgEmail3")
						+ SPACE + AppServer.getInstance().getMailApiVersion() + SPACE
						+ getResourceBundle().getString("msgEmail4") + SPACE
						+ AppServer.getInstance().getServerVersion());
			}

			// Debug output is turned on for any DEBUG_LEVEL other than 0.
			mailSender.setDebug(AppServer.getIntSettingValue("DEBUG_LEVEL") != 0);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("PLANT_ID", 1, Long.valueOf(plantID), 9);
			sc.addCondition("documentType", 1, Long.valueOf(1L), 9);

			ArrayList alEmailSettings = pdEmailSetting.getCollection(trans, sc);
			// Exactly one email setting of document type 1 must exist for the plant. Zero or
			// several raise an error naming the plant's code, which is loaded just for that text.
			if(alEmailSettings == null || alEmailSettings.size() != 1) {
				Plant plant = new Plant(plantID);
				pdPlant.loadInfo(trans, plant);
				throw new Exception(getResourceBundle().getString("msgEmail1") + " " + plant.getCode() + " "
						+ getResourceBundle().getString("msgEmail2"));
			}

			// Server, port, user name and password come from the arguments, not from the stored
			// setting. Only the sender account is taken from it.
			EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);

			// Set host
			mailSender.setSmtpServer(smtpServerName);
			//set Port
			mailSender.setMailPort(mailPort);
			// Set user name / password
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);

			// The test mail goes to toEmail with a fixed subject. Throwable is caught below, so
			// errors as well as exceptions reach handle. Nothing is written, so there is no
			// commit.
			mailSender.sendEmail(toEmail, emailSetting.getFromAccount()
					, "Testing E-mail settings from ABSSolute", null);
		} catch (Throwable ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getCounterPendingContacts() throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// There is no catch here, so a failure propagates to the caller after the transaction
			// is released.
			return pdContact.getCountersPendingContacts(trans);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID
			, long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException {

		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The shared service builds the residential record within this transaction. It is
			// committed on success; on failure it is rolled back and null is returned.
			PrintQueueResidentialItem pq =
				applicationAccessService.createResidentialPrinterQueueRecord(trans, po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice);
			trans.commit();
			return pq;
		}catch(Exception e){
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public void setLockedRptSoil(boolean bLockRpt) throws ServerArchipelException {
		// The soil report lock is set on the AppServer together with the current session.
		// isRptSoilLocked reads it back for the same session.
		AppServer.getInstance().setRptSoilLocked(getSession(), bLockRpt);
	}

	@Override
	public boolean isRptSoilLocked() throws ServerArchipelException {
		return AppServer.getInstance().isRptSoilLocked(getSession());
	}

	@Override
	public void actionsAfterPrintLabelDirectly(IPrintQueue printQueue, boolean printedOK) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			applicationAccessService.getLabelPrintersManager().actionsAfterPrintLabelDirectly(trans, printQueue, printedOK);
			trans.commit();
		}catch(Exception e){
			if(trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(e);
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public int getChSet() throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The setting is read for the first plant the data-access object returns, not for the
			// session's plant. 0 is returned when the read fails.
			Plant pl = pdPlant.getFirstPlant(trans);
			return AppServer.getInstance().getIntSettingValue(pl, "EXPORTCHARSET");
		}
		catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		finally{
			if(trans != null)
				TransactionManager.getInstance().releaseTransaction(trans);
		}
		return 0;
	}

	@Override
	public int getChSetForLabels() throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			Plant pl = pdPlant.getFirstPlant(trans);
			int chset = AppServer.getInstance().getIntSettingValue(pl, "EXPORTCHARSETSPARK");
            // A label charset of 0 counts as not configured and falls back to EXPORTCHARSET. For
            // example, 0 and 3 give 3, while a label value of 5 is used as is.
            if (chset == 0) // not configured for spark
                chset = AppServer.getInstance().getIntSettingValue(pl, "EXPORTCHARSET");

			return chset;
		}
		catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		finally{
			if(trans != null)
				TransactionManager.getInstance().releaseTransaction(trans);
		}
		return 0;
	}

	@Override
	public ArrayList getLabelPrinterEngines(SelectionCriteria sc, boolean hasSpark)
			throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdEngine.getLabelPrinterEngines(trans, sc, hasSpark);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}
	/**
	 * Get the number of users that havn't a password set for the user group with the ID userGroupID
	 * @param userGroupID long
	 * @return int the number of users
	 * @throws ServerArchipelException
	 */
	@Override
	public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException {
		Transaction trans = null;
		int noOfUsers = 0;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// 0 is returned both when no user lacks a password and when the count failed.
			noOfUsers = pdSysUserProfile.getNumberOfUsersWithNoPasswordSetForUserGroup(trans, userGroupID);
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			noOfUsers = 0;
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return noOfUsers;
	}

	@Override
	public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Flags the users of the group to change their password at next login, in one commit.
			pdSysUserProfile.updateUsersForChangePasswordNextLogin(trans, userGroupID);
			trans.commit();
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			if(trans != null)
				trans.rollback();
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public boolean isDialogDefinedForUserGroup(String dialogCode) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Uses the user group of the session's system user, not a group passed in.
			return pdMenu.isDialogDefinedForUserGroup
			(trans, getSession().getSysUserProfile().getUserGroup().getID(), dialogCode);
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public boolean isDialogAccessibleForUserGroup(String dialogCode) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList menuItemsIDs = new ArrayList();
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A dialog is accessible only if at least one menu item links it for the session
			// user's group and none of those items is read-only. For example, items 4 and 9 with 9
			// read-only give false.
			menuItemsIDs = pdMenu.getMenuItemsIDsIfDialogDefinedForUserGroup
			(trans, getSession().getSysUserProfile().getUserGroup().getID(), dialogCode);
			if (menuItemsIDs == null || menuItemsIDs.size()==0) return false;
			for (Iterator it = menuItemsIDs.iterator(); it.hasNext();) {
				boolean isROnly = pdMenuItem.isMenuItemReadOnly
				                  (trans, getSession().getSysUserProfile().getUserGroup().getID(), (Long)it.next());
				if (isROnly) return false;
			}
			return true;
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public int countSparkPrinterEngines(long plantID)
			throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// -1 signals that the count failed, as distinct from 0 engines.
			return pdEngine.countSparkPrinterEngines(trans, plantID);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return -1;
	}

	@Override
	public ArrayList getAllDwh_SettingsPerTable(long id)
			throws ServerArchipelException {
		return pdDwh_SettingsPerTable.loadAll(id);
	}

	@Override
	public void updateAllDwh_SettingsPerTable(ArrayList changedDwh_SettingsPerTable)
			throws ServerArchipelException {
		// A null or empty list returns before any transaction is opened.
		if(changedDwh_SettingsPerTable == null || changedDwh_SettingsPerTable.size() <= 0){
			return;
		}
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// storeAll receives -1 as its ID argument together with the changed rows, and commits
			// them once.
			pdDwh_SettingsPerTable.storeAll(trans, -1L, changedDwh_SettingsPerTable);
			trans.commit();
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void updateDwh_Settings(Dwh_Settings obj)
			throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// When the update finds no row, a NoDataFoundException is raised, and the settings are
			// then created in the same transaction. Other exceptions propagate to the caller after
			// release.
			pdDwh_Settings.store(trans, obj);
			trans.commit();
		}catch(NoDataFoundException e){
			pdDwh_Settings.create(trans, obj);
			trans.commit();
		}finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void registerImportProcessForBusinessUnit(long businessUnitID) throws Exception {
		AppServer.getInstance().registerImportProcessForBusinessUnit(getSession(), businessUnitID);
	}

	@Override
	public void unregisterImportProcessForBusinessUnit(long businessUnitID) throws Exception {
		// The business unit ID is not used. The session's locked import business unit is reset to
		// -1.
		getSession().setLockedImportBusinessUnitID(-1L);
	}

	@Override
	public ArrayList getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException{
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Criteria carrying an OnlySecurityDialogs or FLEXFIELDS condition use the general
			// collection read, without the transaction. All other criteria, including null, use
			// the combo-box query.
			if(sc != null && (sc.getConditionForField("OnlySecurityDialogs") != null || sc.getConditionForField("FLEXFIELDS") != null)) {
				return pdDialogs.getCollection(sc);
			} else {
				return pdDialogs.getDialogsForComboBox(trans, sc);
			}
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList getWebDialogsForComboBox(int type) throws ServerArchipelException{
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDialogs.getWebDialogsForComboBox(trans, type);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException{
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDialogs.getAllWebDialogsForComboBox(trans);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList getProcessesForProcessLog(Timestamp fromDate) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdProcess.getProcessesForProcessLog(trans, fromDate);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public PersistentObject getAbsLogProcessJobPart(long id) throws ServerArchipelException {
		// The part is loaded without the transaction. Its parent job, when set, is then loaded in
		// full inside one.
		AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart(id);
		pdAbsLogProcessJobPart.load(absLogProcessJobPart);
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			if(absLogProcessJobPart.getAbsLogProcessJob() != null) {
				pdAbsLogProcessJob.load(trans, absLogProcessJobPart.getAbsLogProcessJob());
			}
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return absLogProcessJobPart;
	}

	@Override
	public long getAbsProcessLogForPlantProcess(long plantID) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdPlantProcess.getAbsProcessLogForPlantProcess(trans, plantID);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return -1L;
	}

	@Override
	public ArrayList getSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdAbsLogProcessJobPart.getSubProcessNameForLog(trans, dialog_id, process_id, mobiledevice_id, fromDate);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public File writeAbsLogProcessJob(CallbackObject pl, long abslogprocessjob_id) throws ServerArchipelException {
		// -1 as the part ID requests the log of the whole job rather than of one part.
		return writeAbsLogProcessJob(pl, abslogprocessjob_id, -1L);
	}

	@Override
	public File writeAbsLogProcessJob(CallbackObject pl, long abslogprocessjob_id, long abslogprocessjobpart_id) throws ServerArchipelException {
		Transaction trans = null;
		File fileToSave = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ViewProcessLog viewProcessLog = new ViewProcessLog();
			// ViewProcessLog builds the file for the job, or for one part, and reports progress to
			// pl. null is returned after a failure.
			fileToSave = viewProcessLog.viewProcessLog(trans, pl, abslogprocessjob_id, abslogprocessjobpart_id);
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return fileToSave;
	}

	@Override
	public boolean canBeReportServerClusterDisconnected(long repServerClusterID, boolean isDefault)
			throws ServerArchipelException {
		Transaction trans = null;
		// true is the starting value, so a failed check reports the cluster as one that can be
		// disconnected.
		boolean disconnect = true;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			disconnect = pdReportServerCluster.canBeDisconected(trans, repServerClusterID, isDefault);
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return disconnect;
	}

	@Override
	public long countRSCDefault() throws ServerArchipelException {
		Transaction trans = null;
		long defaultCounted = 0;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			defaultCounted = pdReportServerCluster.countRSCDefault(trans);
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return defaultCounted;
	}

	@Override
	public void storeDialogs(ArrayList<Dialogs> objList) throws ServerArchipelException {
		// A null list returns at once. Otherwise every dialog is stored in one transaction and
		// committed together.
		if(objList == null)
			return;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			Iterator<Dialogs> itList = objList.iterator();
			Dialogs obj;
			while(itList.hasNext()) {
				obj = itList.next();
				pdDialogs.store(trans, obj);
			}
			trans.commit();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public long addReportServerIfNotExists(ReportServer rs) throws ServerArchipelException {
		Transaction trans = null;
		long id = -1;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A positive ID from getUnique means the server already exists, and -1 is returned
			// without creating anything.
			id = pdReportServer.getUnique(trans, rs);
			if(id > 0) {
				return -1;
			}
			SelectionCriteria sc = new SelectionCriteria();
			// A null server, or one without a report server cluster, is not created and gives -1.
			if(rs == null || rs.getReportServerCluster() == null)
				return -1;
			sc.addCondition("reportservercluster_id"
					, 1, Long.valueOf(rs.getReportServerCluster().getID())
						, 9);
			ArrayList servers = pdReportServer.getCollection(trans, sc);
			// When the cluster has no servers yet, its active column is set to N before the first
			// server is added.
			if (servers == null || servers.size() == 0) {
    			pdReportServerCluster.updateColumn(trans
    				, "reportservercluster"
    				, "active"
    				, rs.getReportServerCluster().getID(), "N");
			}
			// The new server's ID is returned after commit. It is -1 after any failure.
			id = pdReportServer.create(trans, rs);
			trans.commit();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			id = -1;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return id;
	}

	@Override
	public void removeRSCOnDialogs(long id) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The dialog is loaded in full, so storing it with a null report server cluster keeps
			// its other fields.
			Dialogs dlg = new Dialogs(id);
			pdDialogs.load(trans, dlg);
			dlg.setReportServerCluster(null);
			pdDialogs.store(trans, dlg);
			trans.commit();
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getNlsValue(String nlsParameter) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDwh_Settings.getNlsValue(trans, nlsParameter);
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public String getDateCurrentFormat(String dateFormat) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdDwh_Settings.getDateCurrentFormat(trans, dateFormat);
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdAbsLog.getAbsLogMessagesStatistics(trans, sc, noOfMessages);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public ArrayList getAllDwh_StringDesc(SelectionCriteria sc) throws ServerArchipelException {
		return pdDwh_String.getCollection(sc);
	}

	@Override
	public void updateAllDwh_StringDesc(ArrayList changedDataTranslations) throws ServerArchipelException {
		if(changedDataTranslations == null || changedDataTranslations.size() <= 0){
			return;
		}
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdDwh_String.storeAllStringDesc(trans, changedDataTranslations);
			trans.commit();
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void updateStatusForPlantProcess(long plantID, int oldStatus, int newStatus) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdPlantProcess.updateStatusForPlantProcess(trans, plantID, oldStatus, newStatus);
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void executeDatabaseScriptScript(CallbackObject pl, DatabaseScript databaseScript, long plantID, int scriptType)
	throws ServerArchipelException
	{
		Transaction trans = null;
		try {

			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A transient PlantProcess with ID -1 carries the plant and the script into
			// ProcessDatabaseScript.
			PlantProcess plantProcess = new PlantProcess(-1);
			plantProcess.setPlant(new Plant(plantID));
			plantProcess.setScheduledScript(databaseScript);
			DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
			// A run failure only sets result 1 on the execution record. The history row and the
			// commit still follow.
			try {
				new ProcessDatabaseScript(getSession(), trans, pl, plantProcess, scriptType).run();
			} catch (Exception e) {
				//if an exception occurs - we set result to 1 and try to continue
				databaseScriptExecution.setResult(1);
			}
			//at this point will create a DatabaseScriptExecution in db
			if(plantProcess.getScheduledScript()!=null && plantProcess.getScheduledScript().isExecutionHistory()) {
				// History is written only when the script's execution-history flag is set.
				// Reference, comment and script text are copied from the argument.
				databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
				databaseScriptExecution.setReference(databaseScript.getReference());
				databaseScriptExecution.setComment(databaseScript.getComment());
				databaseScriptExecution.setScript(databaseScript.getScript());
				pdDatabaseScriptExecution.create(trans, databaseScriptExecution);
			}
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public String validateDatabaseScript(String script) throws ServerArchipelException {
		// Trims every line, drops blank ones and joins the rest with a newline. For example, "  a
		// \n\n b " becomes "a\nb". An empty or all-blank script gives "".
		String rez = new String("");
		try{
			BufferedReader br = new BufferedReader(new StringReader(script));
			boolean firstLine = true;
			String line;
			while((line = br.readLine()) != null){
				line = line.trim();
				if(!line.equals("")){
					if(!firstLine){
						rez = rez.concat("\n").concat(line);
					}
					else{
						rez = rez.concat(line);
					}
					firstLine = false;
				}
			}
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		return rez;
	}

	@Override
	public ArrayList<PlantProcess> restartProcesses() throws ServerArchipelException {
		Transaction trans = null;
		try {
			long masterAppServerId = -1;
			// Without a load balancer, the master ID stays -1 and an empty list is returned below.
			ISlaveAppServer loadBalancer = AppServer.getInstance().getLoadBalancer();
			if(loadBalancer != null) {
				try {
					// A master uses its own server ID. A slave asks for its cluster's master and
					// fails with the restart message when none is found.
					if(loadBalancer instanceof IMasterAppServer) {
						masterAppServerId = loadBalancer.getActualApplicationServerId();
					} else {
						IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
						if(applicationServer == null) {
							throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_restart_processes"), "");
						}
						masterAppServerId = applicationServer.getID();
					}
				} catch(Exception e) {
					throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_restart_processes"), "");
				}
			}

			// A master ID of 0 or less returns an empty list without writing anything.
			if (masterAppServerId <= 0) {
				return new ArrayList<PlantProcess>();
			}

			trans = TransactionManager.getInstance().getTransaction(getSession());
			AppServerCluster appServerCluster = new AppServerCluster(AppServer.getInstance().getAppServerClusterId());
			// The cluster content row keyed by the master's ID gets actual status 4, with this
			// server's cluster set, and is committed.
			AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
			appServerClusterContent.setAppServerCluster(appServerCluster);
			appServerClusterContent.setActualStatus(4);
			pdAppServerClusterContent.store(trans, appServerClusterContent);
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
		}
		// After the write, or after a failure that handle returns from, the AppServer's current
		// list of server processes is returned.
		return AppServer.getInstance().getAllServerProcesses();
	}

	@Override
	public InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(long rptID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdInvoiceAppendixDefinition.getInvoiceAppendixDefinitionByReport(trans, rptID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public int getNrOfBUPerUserGroup(long userGroupID) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdBusinessUnitPerUserGroup.getNrOfBUPerUserGroup(trans, userGroupID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		// -1 signals a failed count, as distinct from 0 business units.
		return -1;
	}

	@Override
	public ArrayList getAllLicensedWebDialogs(WEBUser webUser) throws ServerArchipelException{
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWebUserDialog.getAllLicensedWebDialogs(trans, webUser);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	/**
	 * Creates the web menu group together with its web menu dialogs and their descriptions.
	 * @param webMenuGroup
	 */
	@Override
	public long addWebMenuGroup(WebMenuGroup webMenuGroup) throws ServerArchipelException {
		Transaction trans = null;
		long id = -1;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			id = pdWebMenuGroup.create(trans, webMenuGroup);
			// The group's new ID is set before its dialogs are created, since each dialog refers
			// to the group.
			webMenuGroup.setID(id);
			if(webMenuGroup.getAllMenuDialogs() != null) {
				Iterator it2 = null;
				DescriptionObject descrObject = null;
				for(Iterator it = webMenuGroup.getAllMenuDialogs().iterator();it.hasNext(); ) {
					WebMenuDialog wmd = (WebMenuDialog)it.next();
					wmd.setWebMenuGroup(webMenuGroup);
					//we will create descriptions of the new web menu dialog
					for(it2 = wmd.getAllDescriptions().iterator();it2.hasNext(); ) {
						descrObject =  (DescriptionObject)it2.next();
						// Every description of a new dialog is flagged 'I' so that it is inserted
						// together with the dialog.
						descrObject.setDbFlag('I');
					}
					wmd.setID(pdWebMenuDialog.create(trans, wmd));
					// An auto-add value above 1 adds the dialog to web users: 2 passes allWebUsers
					// false, 3 passes true, and 1 or less adds it to none. All of this shares the
					// group's single commit.
					if (wmd.getActionAutoAddToWebUsers() > 1) {
						//we have to apply at least one of the option to add dialog to web users
						pdWebUserDialog.addDialogToWebUsers(trans, id, wmd.getID()
								, wmd.getActionAutoAddToWebUsers() == 3);
					}
				}
			}
			trans.commit();
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return id;
	}

	@Override
	public void deleteWebUserDialog(long webUserID, long webMenuDialogID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdWebUserDialog.deleteWebUserDialog(trans, webUserID, webMenuDialogID);
			trans.commit();
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void updateWebUserDialog(WebUserDialog wud) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdWebUserDialog.updateWebUserDialog(trans, wud);
			trans.commit();
		} catch(Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public WebUserDialog loadWebUserDialog(WebUserDialog wud) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWebUserDialog.loadWebUserDialog(trans, wud);
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(long webMenuDialogID, boolean onlyActive) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWebUserDialog.getWebUsersPerWebDialog(trans, webMenuDialogID, onlyActive);
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWebMenuGroup.getWebMenuGroup(trans, webMenuGroupID);
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdWebMenuGroup.updateWebMenuGroup(trans, po, updateSequences);
			trans.commit();
		} catch(Exception ex) {
			if (trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void updateAllWebMenuGroupsSequences(ArrayList all) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdWebMenuGroup.updateAllWebMenuGroupsSequences(trans, all);
			trans.commit();
		} catch(Exception ex) {
			if (trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public int setInactiveWebMenuDialogs() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Returns the count reported by the data-access object, or 0 after a failure.
			int dialogsFound = pdWebMenuDialog.setInactiveWebMenuDialogs(trans);
			trans.commit();
			return dialogsFound;
		} catch(Exception ex) {
			if (trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void addDialogToWebUsers(long webMenuGroupID, long webMenuDialogID, boolean allWebUsers) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdWebUserDialog.addDialogToWebUsers(trans, webMenuGroupID, webMenuDialogID, allWebUsers);
			trans.commit();
		} catch(Exception ex) {
			if (trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(ex);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getActiveWebUserSessions(boolean onlyCurrentPlant) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdWebPortalEvent.getActiveWebUserSessions(trans, onlyCurrentPlant);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdWebPortalEvent.dynamicGetCollection(trans, sc);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public ArrayList getAllWebDialogs(long webUserID) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdWebUserDialog.getAllWebDialogs(trans, webUserID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public ArrayList getWebUsersPerCustomer(long customerID) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdWebUser.getWebUsersPerCustomer(trans, customerID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public ArrayList getAllLabelPrintersForPlant(long plantID) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdLabelPrinter.getAllLabelPrintersForPlant(trans, plantID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdAbsLog.getAllERPLogMessages(trans, sc);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdAbsLog.getDynamicCollection(trans, sc);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	/**
	 * Checks if the sequence existis
	 * @param sequenceName
	 * @return with value true if sequence exists, false otherwise
	 */
	@Override
	public boolean existsSequence(String sequenceName) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdBusinessUnit.existsSequence(trans, sequenceName);
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public void markToDeleteERPLogMessage(String erpTableName, long tranferID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdAbsLog.markToDeleteERPLogMessage(trans, erpTableName, tranferID);
			trans.commit();
		} catch (Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public Workstation getWorkstationForSpecialScan(long workstationID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWorkstation.getWorkstationForSpecialScan(trans, workstationID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public void updateLastSpecialScan(long workstationID, long specialScanID)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			pdWorkstation.updateLastSpecialScan(trans, workstationID, specialScanID);
			trans.commit();
		} catch (Exception e) {
			if(trans != null)
				trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public boolean existsNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException {
		Transaction trans = null;
		try{
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWebUserDialog.existsNotLicensedDialogsForPlant(trans, webUser);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public void reassignContactsToAnotherSystemUser(CallbackObject pl, long fromSystemUserID, long toSystemUserID
			, long customerID, long contactCategoryID, boolean isStatusNew
				, boolean isStatusFollowUp, boolean isStatusInProgress
				, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow
				, boolean canCommit)
		throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		// The callback is optional. Without it, no progress is shown and null is passed to the
		// worker as its listener.
		if (pl != null)
			proxyPL = new ProxyCallbackProgressListener(pl);
		Transaction trans = null;
		try{
			if (proxyPL != null)
				proxyPL.startProcess();
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// No commit is issued here. canCommit is forwarded and the worker handles its own
			// writes within this transaction.
			new ReassignContacts(getSession())
				.reassignContacts(trans, proxyPL, fromSystemUserID, toSystemUserID, customerID, contactCategoryID
						, isStatusNew, isStatusFollowUp, isStatusInProgress
						, isPriorityHigh, isPriorityMedium, isPriorityLow
						, canCommit);
		}
		catch(ProcessCancelledException e){
			// Cancellation returns quietly. Other exceptions are only logged, so the caller sees
			// no error in either case.
			return;// do nothing - the progress bar is canceled
		}
		catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return;
		}
		finally{
			if(trans != null)
				TransactionManager.getInstance().releaseTransaction(trans);
			if (proxyPL != null)
				proxyPL.endProcess(getSession());
		}
	}

	@Override
	public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdContact.hasSystemUserConnectedContacts(trans, systemUserID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWorkstation.isWorkstationAssignedToPDA(trans, workstationID);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}

	@Override
	public SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId
			, boolean loadDetails) throws ServerArchipelException {
		SorTexxDeviceConfig ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdSorTexxDeviceConfig.getSorTexxDeviceConfigForWorkstation(trans, excludeSorTexxDeviceConfigId, workstationId, loadDetails);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId)
			throws ServerArchipelException {
		List<Workstation> ret = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			ret = pdSorTexxDeviceConfig.getWorkstationsNotConnectedToSorTexxDeviceConfig(trans, exceptSorTexxDeviceConfigId, plantId);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return ret;
	}

	@Override
	public Language getLanguageFromSystemUser(String userName) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdSysUserProfile.getLanguageFromSystemUser(trans, userName);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return null;
	}

	@Override
	public void saveWebUserGridSettingsLaundryDefault(String page, String value) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Settings saved under the LAUNDRYDEFAULT web user are the fallback that
			// getSavedWebUserGridSettings reads when a user has none for a page.
			WEBUser defaultLaundry = pdWebUser.getWEBUserByLoginName(trans, "LAUNDRYDEFAULT");
			applicationAccessService.saveWebUserGridSettings(trans, defaultLaundry.getID(), page, value);
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void saveWebUserGridSettings(ArrayList<WebUserGridSettings> list) throws ServerArchipelException {
		// A null or empty list returns before any transaction is opened.
		if (list == null || list.size() == 0)
			return;
		Transaction trans = null;
		HashMap<String, Long> webUserData = new HashMap<String, Long>();
		Long webUserID = null;
		WEBUser wu = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			for(WebUserGridSettings wugs : list) {
				// Entries without a web user, or with a null or blank login name, are logged and
				// skipped.
				if (wugs.getWebUser() == null || wugs.getWebUser().getLoginName() == null || wugs.getWebUser().getLoginName().trim().equals("")) {
					ExceptionHandlerServer.addToLog("WebUserGridSettings with no web user received");
					continue;
				}

				// A missing ID is resolved by login name. The map caches each resolved ID, so
				// repeated names need only one lookup.
				if (wugs.getWebUser().getID() <= 0) {
					webUserID = webUserData.get(wugs.getWebUser().getLoginName());
					if (webUserID != null && webUserID > 0) {
						wugs.getWebUser().setID(webUserID);
					} else {
						wu = pdWebUser.getWEBUserByLoginName(trans, wugs.getWebUser().getLoginName());
						if (wu != null) {
							wugs.getWebUser().setID(wu.getID());
							webUserData.put(wugs.getWebUser().getLoginName(), wu.getID());
						}
					}
				}

				// An entry whose user still has no ID is logged and skipped. The remaining entries
				// are saved and committed together.
				if (wugs.getWebUser().getID() <= 0) {
                    ExceptionHandlerServer.addToLog("Could not find the web user ID for property. Propery not stored for web user: " + wugs.getWebUser().getLoginName());
                    continue;
                }

				applicationAccessService.saveWebUserGridSettings(trans, wugs.getWebUser().getID(), wugs.getPage(), wugs.getValue());
			}
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			applicationAccessService.saveWebUserGridSettings(trans, webUserID, page, value);
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public WebUserGridSettings getSavedWebUserGridSettings(long webUserID, String page) throws ServerArchipelException {
		WebUserGridSettings wugs = null;
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			wugs = pdWebUserGridSettings.getByWebUserIDAndPage(trans, webUserID, page);
			// if no settings found for this web user, we try to return the default setting
			if (wugs == null) {
				// When the user has no settings for the page, the LAUNDRYDEFAULT user's settings
				// for that page are returned. If that also finds nothing, null is returned.
				WEBUser wu = pdWebUser.getWEBUserByLoginName(trans, "LAUNDRYDEFAULT");
				if (wu != null) {
					wugs = pdWebUserGridSettings.getByWebUserIDAndPage(trans, wu.getID(), page);
				}
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return wugs;
	}

	@Override
	public void saveWebUserSearchSettings(ArrayList<WebUserSearchSettings> propertiesToBeSaved) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Each entry needs a web user with an ID. All entries are saved in one commit.
			for (WebUserSearchSettings wuss : propertiesToBeSaved) {
				applicationAccessService.saveWebUserSearchSettings(trans, wuss.getWebUser().getID(), wuss.getPage(), wuss.getProperty(), wuss.getValue());
			}
			trans.commit();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList<WebUserSearchSettings> getSearchSettingsForPage(long webUserID, String page) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdWebUserSearchSettings.getSearchSettingsForPage(trans, webUserID, page);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		// An empty list, not null, is returned when the read fails.
		return new ArrayList<WebUserSearchSettings>();
	}

	@Override
	public boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdEmailSetting.existEmailSettingForDocType(trans, plantID, docType);
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return false;
	}


	@Override
	public GridView getLastGridView(long gridId) throws ServerArchipelException {
		Transaction trans = null;
		GridView data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			data = pdGridView.getLastGridView(trans, gridId);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	@Override
	public ArrayList<GridView> getAllGridViewsForGrid(long gridId)
			throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<GridView> data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			data = pdGridView.getAllGridViewsForGrid(trans, gridId);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	@Override
	public void updateLastUsedGridView(long gridId, long gridViewId)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			long systemUserId = getSession().getSysUserProfile().getID();
			GridView gridView = new GridView(gridViewId);
			// Insert or update: the user's existing entry for the grid is pointed at the new view;
			// otherwise a new entry is created for this user and grid.
			LastUsedGridView lastUsedGridView = pdLastUsedGridView.getLastUsedGridViewForGrid(trans, gridId, systemUserId);
			if (lastUsedGridView != null) {
				lastUsedGridView.setView(gridView);
				pdLastUsedGridView.store(trans, lastUsedGridView);
			} else {
				lastUsedGridView = new LastUsedGridView();
				lastUsedGridView.setGrid(new Grid(gridId));
				lastUsedGridView.setView(gridView);
				lastUsedGridView.setSystemUserID(systemUserId);
				pdLastUsedGridView.create(trans, lastUsedGridView);
			}
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void storeGridAndRelatedData(String gridName, ArrayList<String> columnNames, ArrayList<ViewColumn> visibleColumns, Hashtable headerInfo) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// An unknown grid is created with its columns, a shared All view and one view per
			// saved selection criteria. For a known grid, only the missing columns, the default
			// view's columns when it has none, and the missing misc filters are added.
			Grid grid = pdGrid.findGridByName(trans, gridName);
			SelectionCriteria selectionCriteria = new SelectionCriteria();
			selectionCriteria.addCondition("translatedescription", 1, Boolean.TRUE, 9);
			// Only languages flagged for translated descriptions are read. Every new view gets one
			// description per such language.
			ArrayList<Language> allLanguages = pdLanguage.getCollection(trans, selectionCriteria);
			if (grid == null) {
				grid = new Grid();
				grid.setName(gridName);
				if (columnNames != null) {
					GridColumn col = null;
					for (String column : columnNames) {
						col = new GridColumn();
						col.setName(column);
						col.setGrid(grid);
						// Columns are flagged 'I' and added to the grid, so pdGrid.create receives
						// them together with the grid.
						col.setDbFlag('I');
						grid.addColumn(col);
					}
				}
				// The grid ID must be set before the views are built, since each view refers to
				// the grid.
				grid.setID(pdGrid.create(trans, grid));
				GridView sharedViewAll = new GridView();
				sharedViewAll.setShared(true);
				sharedViewAll.setGrid(grid);
				sharedViewAll.setOwnerUser(null);
				// The shared view is named with the localized All text in every language.
				for (Language lang : allLanguages)
					sharedViewAll.addDescription(new DescriptionObject('I', lang, getResourceBundle().getString("All")));
				if (visibleColumns != null && visibleColumns.size()>0) {
					for (int i = 0; i < visibleColumns.size(); i++) {
						ViewColumn gridViewColumn = visibleColumns.get(i);
						gridViewColumn.setGridView(sharedViewAll);
						// A visible column is matched by name against the grid's columns. When
						// none matches, a message is printed and the view column keeps a null grid
						// column.
						GridColumn gridCol = grid.getGridColumnByName(gridViewColumn.getGridColumn().getName());
						if (gridCol == null) {
							System.out.println("SEARCH FAILED for " + gridViewColumn.getGridColumn().getName());
						}
						gridViewColumn.setGridColumn(gridCol);
						gridViewColumn.setDbFlag('I');
						sharedViewAll.addViewColumn(gridViewColumn);
					}
				}
				// Each header entry becomes a misc filter named by its key. String.valueOf turns
				// the value into text, giving "null" for a null value.
				if(headerInfo != null) {
					// store misc filters for grid view
					Set<String> compNames = headerInfo.keySet();
					for(String cn : compNames){
						ViewMiscFilter vmf = new ViewMiscFilter();
						vmf.setDbFlag('I');
						vmf.setComponentName(cn);
						vmf.setGridView(sharedViewAll);
						vmf.setValue(String.valueOf(headerInfo.get(cn)));
						sharedViewAll.addViewMiscFilter(vmf);
					}
				}
				sharedViewAll.setID(pdGridView.create(trans, sharedViewAll));
				// The new All view becomes the grid's default view.
				pdGrid.updateDefaultGridView(trans, grid.getID(), sharedViewAll.getID());
				// Each saved selection criteria of the grid becomes a view of its own. It is
				// shared when IsGlobal is Y in any case; otherwise it is owned by the criteria's
				// system user.
				ArrayList<SelectionCriteria> gridSelectionCriterias = pdSelectionCriteria.getSelectionCriteriasForGrid(trans, gridName);
				if (gridSelectionCriterias != null) {
					GridView sharedViewSC = null;
					for (SelectionCriteria sc : gridSelectionCriterias) {
						sharedViewSC = new GridView();
						sharedViewSC.setShared("Y".equalsIgnoreCase(sc.getIsGlobal()));
						sharedViewSC.setGrid(grid);
						if (sharedViewSC.isShared())
							sharedViewSC.setOwnerUser(null);
						else
							sharedViewSC.setOwnerUser(new SysUserProfile(sc.getSystemUserID()));
						for (Language lang : allLanguages)
							sharedViewSC.addDescription(new DescriptionObject('I', lang, sc.getName()));
						ArrayList<SelectionCondition> selectionConditionList = pdSelectionCriteria.getSelectionConditionsForSelectionCriteriaByID(trans, sc.getID());
						if (selectionConditionList != null) {
							ViewFilter vf = null;
							for (SelectionCondition scc : selectionConditionList) {
								vf = new ViewFilter();
								vf.setGridView(sharedViewSC);
								vf.setOperator(scc.getOperator());
								vf.setValue(scc.getValue());
								// Conditions whose field is not a column of the grid are dropped
								// from the view.
								GridColumn gridCol = grid.getGridColumnByName(scc.getField());
								if (gridCol == null)
									continue;
								vf.setGridColumn(gridCol);
								vf.setDbFlag('I');
								sharedViewSC.addViewFilter(vf);
							}
						}
						if (visibleColumns != null && visibleColumns.size()>0) {
							for (int i = 0; i < visibleColumns.size(); i++) {
								ViewColumn gridViewColumn = visibleColumns.get(i);
								// The same ViewColumn objects are reused for every view, so their
								// grid view and grid column are reset each time before they are
								// added.
								gridViewColumn.setGridView(sharedViewSC);
								GridColumn gridCol = grid.getGridColumnByName(gridViewColumn.getGridColumn().getName());
								if (gridCol == null) {
									System.out.println("SEARCH FAILED for " + gridViewColumn.getGridColumn().getName());
								}
								gridViewColumn.setGridColumn(gridCol);
								gridViewColumn.setDbFlag('I');
								sharedViewSC.addViewColumn(gridViewColumn);
							}
						}
						if(headerInfo != null) {
							// store misc filters for grid view
							Set<String> compNames = headerInfo.keySet();
							for(String cn : compNames){
								ViewMiscFilter vmf = new ViewMiscFilter();
								vmf.setDbFlag('I');
								vmf.setComponentName(cn);
								vmf.setGridView(sharedViewSC);
								vmf.setValue(String.valueOf(headerInfo.get(cn)));
								sharedViewSC.addViewMiscFilter(vmf);
							}
						}
						sharedViewSC.setID(pdGridView.create(trans, sharedViewSC));
						// The criteria is converted by ID only, without passing the transaction.
						pdSelectionCriteria.convertSelectionCriteria(sc.getID());
					}
				}
			} else {
				// Get all grid columns for the grid
				ArrayList<GridColumn> gridColumns = pdGridColumn.loadAll(trans, grid.getID());
				// Columns already present are matched by exact name, and only new names are
				// inserted.
				grid.setGridColumns(gridColumns);

				if (columnNames != null) {
					GridColumn col = null;
					for (String column : columnNames) {
						boolean columnExists = false;
						if(gridColumns != null) {
							for(GridColumn gc : gridColumns){
								// The inner loop checks every existing column, so a duplicate name
								// in the database still counts as present.
								if(gc.getName().equals(column)){
									columnExists = true;
								}
							}
						}
						if(!columnExists){
							col = new GridColumn();
							col.setName(column);
							col.setGrid(grid);
							grid.addColumn(col);

							col.setID(pdGridColumn.create(trans, col));
						}
					}
					if (visibleColumns != null && visibleColumns.size() > 0) {
						GridView defaultGridView = grid.getDefaultGridView();
						if (defaultGridView != null && defaultGridView.getID() > 0) {
							pdGridView.load(trans, defaultGridView);
							boolean shouldUpdateDefaultGridView = false;
							// Visible columns are written to the default view only when its loaded
							// view columns are null. Existing rows are removed first.
							if (defaultGridView.getViewColumns() == null) {
								shouldUpdateDefaultGridView = true;
							}
							if(shouldUpdateDefaultGridView) {
								pdViewColumn.removeAll(trans, defaultGridView.getID(), false);
								for (int i = 0; i < visibleColumns.size(); i++) {
									ViewColumn gridViewColumn = visibleColumns.get(i);
									gridViewColumn.setGridView(defaultGridView);
									GridColumn gridCol = pdGridColumn.getGridColumnByName(trans, gridViewColumn.getGridColumn().getName(), grid.getID());
									gridViewColumn.setGridColumn(gridCol);
									pdViewColumn.create(trans, gridViewColumn);
								}
							}
						}
					}
				}
				// Misc filters are added for header entries that no view of the grid has. Each new
				// filter goes to every view returned for the grid, with -1 passed as the user
				// argument.
				if(headerInfo != null && headerInfo.size()>0) {
					ArrayList<ViewMiscFilter> miscFilters = pdViewMiscFilter.getViewMiscFiltersForGrid(trans, grid.getID());
					ArrayList<GridView> gridViews = pdGridView.getGridViewsForGrid(trans, grid.getID(), -1);
					Set<String> compNames = headerInfo.keySet();
					for(String cn : compNames) {
						boolean exists = false;
						for(ViewMiscFilter vmf : miscFilters) {
							// When any misc filter exists, a name longer than 30 characters is cut
							// to its first 30 characters before comparing, and the cut name is
							// used from then on.
							if (cn.length() > 30)
								cn = cn.substring(0, 30);
							if(vmf.getComponentName().equals(cn)) {
								exists = true;
							}
						}
						ViewMiscFilter vmf = null;
						// An entry already stored for any view counts as present, so it is not
						// added to views that lack it.
						if(!exists) {
							if (gridViews != null && gridViews.size() > 0) {
								for (GridView gv : gridViews) {
									vmf = new ViewMiscFilter();
									vmf.setComponentName(cn);
									vmf.setGridView(gv);
									vmf.setValue(String.valueOf(headerInfo.get(cn)));
									pdViewMiscFilter.create(trans, vmf);
								}
							}
						}
					}
				}
			}
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void storeGridAndRelatedDataFromFile(String gridName, ArrayList<ViewColumn> visibleColumnsFromFile, Hashtable headerInfo, String lastUsedSelectionCriteria) throws ServerArchipelException {
		Transaction trans = null;
		Grid grid = null;
		LastUsedGridView lastUsedGridView = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			SelectionCriteria selectionCriteria = new SelectionCriteria();
			selectionCriteria.addCondition("translatedescription", 1, Boolean.TRUE, 9);
			ArrayList<Language> allLanguages = pdLanguage.getCollection(trans, selectionCriteria);
			grid = pdGrid.findGridByName(trans, gridName);
			// The grid must already exist under this name. The last used view is looked up for the
			// session's system user.
			lastUsedGridView = pdLastUsedGridView.getLastUsedGridViewForGrid(trans, grid.getID(), getSession().getSysUserProfile().getID());
			GridView gridViewAll = null;
			// Nothing is written when the user already has a last used view for the grid. The
			// commit then covers no changes.
			if(lastUsedGridView == null) {
				// we didn't store a grid view for All or the last selection criteria, so we have to create "All" grid view
				// get all grid views for the current grid anyway
				ArrayList<GridView> gridViewsForGrid = pdGridView.getGridViewsForGrid(trans, grid.getID(), getSession().getSysUserProfile().getID());
				for(GridView gv : gridViewsForGrid) {
					// The All view is found by comparing each view's description, in the user's
					// language, with the localized All text. If several match, the last one wins.
					if(gv.getDescription(getSession().getSysUserProfile().getLanguage()) != null && gv.getDescription(getSession().getSysUserProfile().getLanguage()).toString().equals(getResourceBundle().getString("All"))) {
						gridViewAll = gv;
					}
				}
				// When no All view exists, a personal, non-shared All view is created for the
				// user.
				if(gridViewAll == null) {
					// create grid view for all
					gridViewAll = new GridView();
					gridViewAll.setShared(false);
					gridViewAll.setGrid(grid);
					gridViewAll.setOwnerUser(getSession().getSysUserProfile());
					for(Language lang : allLanguages)
						gridViewAll.addDescription(new DescriptionObject('I', lang, getResourceBundle().getString("All")));
					gridViewAll.setID(pdGridView.create(trans, gridViewAll));
				}
				// delete the columns and misc filters of the personal not shared grid views
				ArrayList<GridView> personalNonSharedGridViews = pdGridView.getPersonalNonSharedGridViews(trans, grid.getID(), getSession().getSysUserProfile().getID());
				if(personalNonSharedGridViews != null) {
					for(GridView gv : personalNonSharedGridViews) {
						pdViewColumn.deleteViewColumnsForGridView(trans, gv.getID());
						pdViewMiscFilter.deleteViewMiscFiltersForGridView(trans, gv.getID());
					}
					// create columns from file
					for(GridView gv : personalNonSharedGridViews) {
						// store the visible columns from imported file into the database
						if (visibleColumnsFromFile != null && visibleColumnsFromFile.size()>0) {
							for (ViewColumn vc : visibleColumnsFromFile) {
								vc.setGridView(gv);
								GridColumn gridCol = pdGridColumn.getGridColumnByName(trans, vc.getGridColumn().getName(), grid.getID());
								vc.setGridColumn(gridCol);
								pdViewColumn.create(trans, vc);
							}
						}
						if (headerInfo != null && headerInfo.size()>0) {
							Set<String> compNames = headerInfo.keySet();
							ViewMiscFilter vmf = null;
							for(String cn : compNames){
								vmf = new ViewMiscFilter();
								vmf.setComponentName(cn);
								vmf.setGridView(gv);
								vmf.setValue(String.valueOf(headerInfo.get(cn)));
								pdViewMiscFilter.create(trans, vmf);
							}
						}
					}
				}
				long lastUsedGridViewID = gridViewAll.getID();
				// The last used view is All unless lastUsedSelectionCriteria names another view of
				// the grid, which is then found by that name.
				if (lastUsedSelectionCriteria != null && !lastUsedSelectionCriteria.equals(getResourceBundle().getString("All"))) {
					// get the grid view by name
					GridView gv = pdGridView.findGridViewByName(trans, lastUsedSelectionCriteria, grid.getID());
					lastUsedGridViewID = gv.getID();
				}
				LastUsedGridView lugv = new LastUsedGridView();
				lugv.setGrid(grid);
				lugv.setView(new GridView(lastUsedGridViewID));
				// The new last used entry records the grid and the chosen view.
				pdLastUsedGridView.create(trans, lugv);
			}
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public Grid findGridByName(String gridName)
			throws ServerArchipelException {
		Transaction trans = null;
		Grid grid = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			grid = pdGrid.findGridByName(trans, gridName);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return grid;
	}

	@Override
	public LastUsedGridView getLastUsedGridViewForGrid(long gridID) throws ServerArchipelException {
		Transaction trans = null;
		LastUsedGridView data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			data = pdLastUsedGridView.getLastUsedGridViewForGrid(trans, gridID, getSession().getSysUserProfile().getID());
			// The view behind the entry is loaded in full, so the caller gets its details along
			// with the ID.
			if (data != null)
				pdGridView.loadInfo(trans, data.getView());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	@Override
	public ArrayList<ViewColumn> getViewColumnsForGridView(long gridview_id)
			throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<ViewColumn> data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			data = pdViewColumn.loadAll(trans, gridview_id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	@Override
	public ArrayList<ViewFilter> getViewFiltersForGridView(long gridview_id)
			throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<ViewFilter> data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			data = pdViewFilter.loadAll(trans, gridview_id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	@Override
	public ArrayList<ViewMiscFilter> getViewMiscFiltersForGridView(long gridview_id)
			throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<ViewMiscFilter> data = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			data = pdViewMiscFilter.loadAll(trans, gridview_id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return data;
	}

	@Override
	public void deleteGridView(long gridview_id) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A view that is recorded as some user's last used view cannot be deleted. The
			// exception is thrown inside try and reported through handle, so the view stays.
			if (pdLastUsedGridView.existsLastUsedGridView(trans, gridview_id)){
				throw new ServerArchipelException(getResourceBundle().getString("msgGvInUse"));
			}
			pdGridView.remove(trans, gridview_id);
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public HashMap<String, Integer> getFormControls(long userId,
			String dialogCode) throws ServerArchipelException {
		Transaction trans = null;
		HashMap<String, Integer> controls = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The map of control names to access values comes from the user's access rights for
			// the dialog. null is returned after a failure.
			controls = pdUserAccessRightsList.getAccessRights(trans, userId, dialogCode);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return controls;
	}

	@Override
	public ArrayList<AccessRightsList> getAccessRightsList(
			SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<AccessRightsList> list = new ArrayList<AccessRightsList>();
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The list starts empty, but a successful read replaces it with whatever the
			// data-access object returns.
			list = pdAccessRightsList.getCollection(sc);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return list;
	}

	@Override
	public ArrayList<AccessRightFieldLists> getAccessRightFieldLists(
			SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<AccessRightFieldLists> list = new ArrayList<AccessRightFieldLists>();
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			list = pdAccessRightFieldLists.getCollection(sc);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return list;
	}

	@Override
	public ArrayList<FieldsPerDialog> getFieldsPerDialog(
			SelectionCriteria sc) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<FieldsPerDialog> list = new ArrayList<FieldsPerDialog>();
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			list = pdFieldsPerDialog.getCollection(sc);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return list;
	}

	@Override
	public void deleteAccessRightsList(long id) throws ServerArchipelException {
		pdAccessRightsList.remove(id);
	}

	@Override
	public ArrayList<GeneralAccessRightsList> getGeneralAccessRightListForUserGroup(
			long userGroup_id) throws ServerArchipelException {
		Transaction trans = null;
		ArrayList<GeneralAccessRightsList> list = new ArrayList<GeneralAccessRightsList>();
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			list = pdAccessRightsList.getAllForUserGroup(trans, userGroup_id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return list;
	}

    /**
     * Writes an AbsLog (message) to the database in its own transaction.
     * @param absLog
     * @throws ServerArchipelException
     */
	@Override
	public void writeMessageToDatabase(AbsLog absLog) throws ServerArchipelException {
    	Transaction trans = null;
    	try{
    		trans = TransactionManager.getInstance().getTransaction(this.getSession());
    		// The message is written and committed in its own transaction, independent of any
    		// caller transaction.
    		this.pdAbsLog.create(trans, absLog);
    		trans.commit();
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
    }

	@Override
	public Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException {
		Transaction trans = null;
    	Timestamp shutDownTime = null;
    	try {
    		trans = TransactionManager.getInstance().getTransaction(getSession());
    		// The shutdown time is read from the cluster of the given application server. null is
    		// returned when it is not found or the read fails.
    		shutDownTime = pdAppServerCluster.getClusterShutDownTimeForServer(trans, applicationServerId);
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
    	return shutDownTime;
	}

	@Override
	public boolean isClusterUp(long appServerClusterID) throws ServerArchipelException  {
		Transaction trans = null;
    	boolean isClusterUp = false;
    	try {
    		trans = TransactionManager.getInstance().getTransaction(getSession());
    		isClusterUp = pdAppServerCluster.isClusterUp(trans, appServerClusterID);
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
    	return isClusterUp;
	}
}
