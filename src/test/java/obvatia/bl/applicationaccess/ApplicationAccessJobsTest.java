/*
 * Integration tests that drive the application-access manager bean against the server
 * ServerTestSupport starts once. Each test seeds its own rows with plain SQL under IDs in the
 * 579xxx range, distinct per test, then checks the effect both through the manager and by querying
 * the tables directly. Before each test the server session is bound to the thread and the manager
 * is fetched from the Spring context, and it is unbound again afterwards. The sql, column and
 * number helpers each take and release their own server transaction.
 */
package obvatia.bl.applicationaccess;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDMenu;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.util.ABSCripto;
import obvatia.util.ABSFolders;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One job of the application-access part each, run through the manager a client calls. */
class ApplicationAccessJobsTest {

	/**
	 * Looked up afresh for each test after the session is bound.
	 */
	private IApplicationAccessMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		// Starts the shared server on first use, so only the first test pays for the startup.
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IApplicationAccessMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * First column of the first row as a long, going through Number so any numeric column type
	 * compares; a query with no rows throws IndexOutOfBoundsException.
	 */
	private static long number(String query, Object... params) throws Exception {
		return ((Number) column(query, params).get(0)).longValue();
	}

	@Test
	void menusAreLinkedToAUserGroupAndItsTreeKeepsOnlyLicensedDialogs() throws Exception {
		// Builds a minimal menu chain: a dialog, a menu on plant 1, one group, one item pointing
		// at the dialog, and a user group to link the menu to.
		sql("insert into DIALOGS (DIALOG_ID, CODE) values (579101, 'TestMenuDialog')");
		sql("insert into MENU (MENU_ID, SEQUENCE, PLANT_ID) values (579102, 1, 1)");
		sql("insert into MENUGROUP (MENUGROUP_ID, MENU_ID, SEQUENCE) values (579103, 579102, 1)");
		sql("insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID, SEQUENCE) values (579104, 579103, 579101, 1)");
		sql("insert into USERGROUP (USERGROUP_ID, PLANT_ID, CODE) values (579105, 1, 'MENUS')");

		ArrayList<Menu> menus = new ArrayList<Menu>();
		// Takes the stored menu from plant 1's tree rather than building one, keeps only this
		// test's menu and flags it with 'I' before saving the link.
		for (Object o : Main.applicationContext.getBean(IPDMenu.class).getMenuTree(1)) {
			Menu m = (Menu) o;
			if (m.getID() == 579102) {
				m.setDbUserFlag('I');
				menus.add(m);
			}
		}
		mgr.updateAllMenusPerUserGroup(579105, menus);
		// Saving the list writes exactly one MENUSPERUSERGROUP row for the pair.
		assertEquals(1L, number("select count(*) from MENUSPERUSERGROUP where USERGROUP_ID = 579105 and MENU_ID = 579102"));

		ArrayList<Menu> tree = mgr.getMenuTreePerUserGroup(579105, 1);
		assertEquals(List.of(579102L), tree.stream().map(Menu::getID).toList());
		// no licence: the item's dialog is not licensed for the plant, so the item is left out
		assertTrue(tree.get(0).getMenuGroups().stream().allMatch(g -> g.getMenuItems().isEmpty()));
		// Without the licence no item is returned for the dialog's code, and an empty code also
		// yields nothing.
		assertTrue(mgr.getAllLicensedMenuItemsForCode(579105, 1, "TestMenuDialog").isEmpty());
		assertTrue(mgr.getAllLicensedMenuItemsForCode(579105, 1, "").isEmpty());
	}

	@Test
	void systemUserWithoutPasswordIsCountedAndMustChangeItAtNextLogin() throws Exception {
		sql("insert into USERGROUP (USERGROUP_ID, PLANT_ID, CODE) values (579111, 1, 'USERS')");
		// A new user with no password set, in its own user group.
		SysUserProfile user = new SysUserProfile();
		user.setName("TESTUSER9111");
		user.setFullName("Test user");
		user.setUserGroup(new UserGroup(579111));
		user.setLanguage(new Language(1));
		user.setActive(true);
		long id = mgr.addSystemUser(user);
		// Adding the same user a second time is refused with UniqueConstrainedException.
		assertThrows(UniqueConstrainedException.class, () -> mgr.addSystemUser(user));
		// Links the group to business unit 1, which getPlantsForUserGroup is then expected to
		// report as plant 1.
		sql("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (579112, 579111, 1)");

		assertEquals(1, mgr.getNumberOfUsersWithNoPasswordSetForUserGroup(579111));
		// Sets CHANGEPASSWORDNEXLOGIN to Y for the group's users, the one user here included.
		mgr.updateUsersForChangePasswordNextLogin(579111);
		assertEquals("Y", column("select CHANGEPASSWORDNEXLOGIN from SYSTEMUSER where SYSTEMUSER_ID = ?", id).get(0));
		assertEquals(1L, mgr.getLanguageFromSystemUser("TESTUSER9111").getID());
		assertEquals(List.of(1L), ((List<?>) mgr.getPlantsForUserGroup(579111)).stream().map(v -> ((Number) v).longValue()).toList());

		// After deletion the data-access lookup by name throws instead of returning null; the
		// transaction goes back to the manager even if the assertion fails.
		mgr.deleteSystemUser(id);
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			assertThrows(InvalidSysUserException.class,
					() -> Main.applicationContext.getBean(IPDSysUserProfile.class).findSysUser(trans, "TESTUSER9111"));
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	@Test
	void businessUnitsOfAUserGroupAreReplacedCountedAndRemoved() throws Exception {
		sql("insert into USERGROUP (USERGROUP_ID, PLANT_ID, CODE, ALLOWINVOICEDTILL) values (579121, 1, 'BUS', 'Y')");
		BusinessUnitPerUserGroup link = new BusinessUnitPerUserGroup();
		link.setBusinessUnit(new BusinessUnit(1));
		// Replaces the group's business-unit links with a single link to unit 1.
		mgr.updateBusinessUnitPerUserGroup(579121, new ArrayList<Object>(List.of(link)));

		assertEquals(List.of(1L), mgr.getAllBusinessUnitIdsPerUserGroup(579121));
		assertEquals(1, mgr.getNrOfBUPerUserGroup(579121));
		assertTrue(((List<?>) mgr.getUserGroupsForPlant(1)).stream().anyMatch(g -> ((UserGroup) g).getID() == 579121));
		assertEquals("BUS", mgr.getUserGroup(579121).getCode());

		// Removing the link by group and unit brings the count back to 0.
		mgr.deleteBusinessUnitPerUserGroup(579121, 1);
		assertEquals(0, mgr.getNrOfBUPerUserGroup(579121));
	}

	/**
	 * Creates an active printer on plant 1 with the given code and returns its new ID; a second
	 * call with the same code is refused.
	 */
	private long labelPrinter(String code, int generatePrintFile) throws Exception {
		LabelPrinter printer = new LabelPrinter();
		printer.setCode(code);
		printer.setDescription("Printer " + code);
		printer.setPlant(new Plant(1));
		printer.setGeneratePrintFile(generatePrintFile);
		printer.setActive(true);
		return mgr.addLabelPrinter(printer);
	}

	@Test
	void nameLabelForAWearerIsQueuedWithItsPrintLineAndAWrongObjectIsRefused() throws Exception {
		long printerID = labelPrinter("LP9131", 1);
		assertThrows(UniqueConstrainedException.class, () -> labelPrinter("LP9131", 1));
		// The chain employment, wearer, customer is built from bare IDs; the queued row must carry
		// both the employment and the customer reached through it.
		Customer customer = new Customer(579132);
		Wearer wearer = new Wearer(579133);
		wearer.setCustomer(customer);
		WearerEmployment employment = new WearerEmployment(579134);
		employment.setWearer(wearer);

		// Queued with 2 and 3 among the arguments; the print line must begin 2||3|, while
		// ISSUEDATE stays null.
		PrintQueue queued = mgr.createPrinterQueueRecord(employment, 2, printerID, 0, 3, -999, 0, false);

		assertEquals(printerID, number("select LABELPRINTER_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()));
		assertEquals(579134L, number("select WEAREREMPLOYMENT_LINK_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()));
		assertEquals(579132L, number("select CUSTOMER_LINK_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()));
		assertTrue(queued.getStringBufferToPrint().toString().startsWith("2||3|"), queued.getStringBufferToPrint().toString());
		assertNull(column("select ISSUEDATE from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()).get(0));

		// A plant is not an object a name label can be queued for, so the call is refused.
		assertThrows(ServerArchipelException.class, () -> mgr.createPrinterQueueRecord(new Plant(1), 2, printerID, 0, 1, -999, 0, false));
	}

	@Test
	void labelPrinterIsStoredListedForItsPlantAndPrintsATestLabel() throws Exception {
		long printerID = labelPrinter("LP9141", 1);
		LabelPrinter loaded = (LabelPrinter) mgr.getLabelPrinter(printerID);
		assertEquals("Printer LP9141", loaded.getDescription());
		assertTrue(((List<?>) mgr.getAllLabelPrintersForPlant(1)).stream().anyMatch(p -> ((LabelPrinter) p).getID() == printerID));

		// A test record is typed 5 both in its print line, which starts 5||1|, and in the
		// LABELTYPE column.
		PrintQueue test = mgr.createPrinterQueueTestRecord(printerID, 0);
		assertTrue(test.getStringBufferToPrint().toString().startsWith("5||1|"), test.getStringBufferToPrint().toString());
		assertEquals(5L, number("select LABELTYPE from PRINTQUEUE where PRINTQUEUE_ID = ?", test.getID()));
		// The workstation link is inserted directly and then found by workstation and printer ID.
		sql("insert into WORKSTATIONPRINTER (WORKSTATIONPRINTER_ID, WORKSTATION_ID, LABELPRINTER_ID) values (579142, 579143, ?)", printerID);
		assertEquals(printerID, ((WorkstationPrinter) mgr.getWorkstationPrinter(579143, printerID)).getLabelPrinter().getID());

		// Once deleted, loading the printer throws rather than returning null.
		mgr.deleteLabelPrinter(printerID);
		assertThrows(ServerArchipelException.class, () -> mgr.getLabelPrinter(printerID));
	}

	@Test
	void workstationIsCreatedFoundByCodeAndKeepsItsMenuSettings() throws Exception {
		// Created through the data-access bean, not the manager, and looked up by its code on a
		// server transaction.
		IPDWorkstation pdWorkstation = Main.applicationContext.getBean(IPDWorkstation.class);
		Workstation ws = new Workstation();
		ws.setCode("WS9151");
		ws.setDescription("Packing table");
		ws.setPlant(new Plant(1));
		ws.setBusinessUnit(new BusinessUnit(1));
		ws.setAddOutscans(1);
		long id = pdWorkstation.create(ws);

		assertEquals(1L, number("select ADDOUTSCANS from WORKSTATION where WORKSTATION_ID = ?", id));
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try {
			assertEquals(id, pdWorkstation.getWorkstation(trans, "WS9151").getID());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		// Called on the concrete manager class; the three flags end up stored as Y, Y and N.
		Main.applicationContext.getBean(ApplicationAccessMgr.class).updateWorkstationMenuSettings(id, true, true, false);
		// The query concatenates the three flag columns into one string such as YYN, which is
		// split into single characters for comparison.
		assertEquals(List.of("Y", "Y", "N"), column("select STARTCLIENTMAXIMIZED || PREFERENCEOPENLASTUSED || CONFIRMCLOSINGCLIENT from WORKSTATION "
				+ "where WORKSTATION_ID = ?", id).stream().flatMap(v -> ((String) v).chars().mapToObj(c -> String.valueOf((char) c))).toList());
		assertFalse(mgr.isWorkstationAssignedToPDA(id));
	}

	@Test
	void printJobFilesOfThePlantAreListedAndDeletedButNotOutsideItsFolder() throws Exception {
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		BusinessUnit bu = new BusinessUnit(1);
		// Loads business unit 1 and its plant fully so the plant code for the print-jobs folder is
		// known.
		try {
			Main.applicationContext.getBean(IPDBusinessUnit.class).loadInfo(trans, bu);
			Main.applicationContext.getBean(IPDPlant.class).loadInfo(trans, bu.getPlant());
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		BusinessUnit before = AppServer.getInstance().getServerSession().getCurrentBusinessUnit();
		// Swaps the server session's business unit for the loaded one; the finally block puts the
		// previous one back.
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
		File folder = new File(ABSFolders.getInstance().getPrintJobsFolder(bu.getPlant().getCode()));
		folder.mkdirs();
		String name = "DELNOTE_WS9161_20260101120000000.txt";
		try {
			Files.writeString(new File(folder, name).toPath(), "label");
			// A second file whose name does not follow the job pattern must not show up in the
			// listing.
			Files.writeString(new File(folder, "notajob.txt").toPath(), "x");
			ApplicationAccessMgr bean = Main.applicationContext.getBean(ApplicationAccessMgr.class);

			List<String> jobs = ((List<?>) mgr.getAllPrintJob(null)).stream().map(j -> ((PrintJob) j).getFileName()).toList();
			assertEquals(List.of(name), jobs);

			// A name that climbs out of the folder with ../ is refused with false; the plain job
			// name is deleted.
			assertFalse(bean.deletePrintJob("../" + folder.getName() + "x.txt"));
			assertTrue(bean.deletePrintJob(name));
			assertFalse(new File(folder, name).exists());
		} finally {
			AppServer.getInstance().getServerSession().setBusinessUnit(before);
			new File(folder, name).delete();
			new File(folder, "notajob.txt").delete();
			// Deleting the folder and its parent only succeeds when they are empty, so folders
			// holding other files stay.
			folder.delete();
			folder.getParentFile().delete();
		}
	}

	@Test
	void plantProcessIsRefusedWhileRunningAndOutsideThisServersClusterAndCountsAsFailed() throws Exception {
		// merge keyed on PROCESS_ID inserts or updates, so the row is there whatever ran before.
		sql("merge into PROCESS (PROCESS_ID, CODE, DESCRIPTION) key (PROCESS_ID) values (90, 'SCRIPT', 'Database script')");
		// A second cluster, coded OTHER, for the process to be scheduled on.
		sql("insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE) values (579171, 'OTHER')");
		PlantProcess pp = new PlantProcess();
		pp.setPlant(new Plant(1));
		pp.setProcess(new Process(90));
		pp.setFrequency(13);
		// Scheduled one hour ahead: 3600000 ms after now.
		pp.setScheduledDateTime(new Timestamp(System.currentTimeMillis() + 3600000L));
		pp.setAppServerCluster(new AppServerCluster(579171));
		long id = mgr.addPlantProcess(pp);
		assertEquals(579171L, number("select APPSERVERCLUSTER_ID from PLANTPROCESS where PLANTPROCESS_ID = ?", id));

		sql("update PLANTPROCESS set STATUS = 1 where PLANTPROCESS_ID = ?", id);
		// With STATUS 1 the delete is refused.
		assertThrows(ServerArchipelException.class, () -> mgr.deletePlantProcess(id));
		sql("update PLANTPROCESS set STATUS = 3, ACTIVE = 'Y' where PLANTPROCESS_ID = ?", id);
		// With STATUS 3 and active, the result of queryScheduledProcessesStatus for plant 1 has
		// its lowest bit set.
		assertEquals(1, mgr.queryScheduledProcessesStatus(1) & 1);
		sql("update PLANTPROCESS set ACTIVE = 'N' where PLANTPROCESS_ID = ?", id);

		// Starting the process now is refused and leaves STATUS at 3; the refusal's message serves
		// as the assertion message.
		ServerArchipelException refused = assertThrows(ServerArchipelException.class,
				() -> mgr.startNowProcess(new PlantProcess(id), "ref", "now", -1, false));
		assertEquals(3L, number("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = ?", id), refused.getMessage());

		sql("update PLANTPROCESS set STATUS = 7 where PLANTPROCESS_ID = ?", id);
		// The call with 1, 7 and 0 moves this process from status 7 to 0, after which the delete
		// is allowed.
		mgr.updateStatusForPlantProcess(1, 7, 0);
		assertEquals(0L, number("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = ?", id));
		mgr.deletePlantProcess(id);
		assertTrue(column("select PLANTPROCESS_ID from PLANTPROCESS where PLANTPROCESS_ID = ?", id).isEmpty());
	}
	@Test
	void residentialLabelRecordIsListedAsDtoMarkedPrintedAndDeleted() throws Exception {
		long printerID = labelPrinter("LP9181", 1);
		sql("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID) values (579182, 'R-9182')");
		// A pending queue row for the new printer: PROCESSED N, CHARGEABLE Y, quantity 2.
		sql("insert into PRINTQUEUERESIDENTIALITEM (PRINTQUEUERESIDENTIALITEM_ID, LABELPRINTER_ID, UNIQUERESIDENTIALITEM_ID, QUANTITY, PROCESSED, CHARGEABLE) "
				+ "values (579183, ?, 579182, 2, 'N', 'Y')", printerID);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("uniqueResidentialItem", 1, Long.valueOf(579182), 9);
		// With the useDTO condition the list holds DTOs, read back as ID, primary ID, printer code
		// and quantity.
		sc.addCondition("useDTO", 1, Boolean.TRUE, 9);
		List<?> dtos = mgr.getAllPrintQueueResidentialItem(sc);
		DTOPrintQueueResidentialItem dto = (DTOPrintQueueResidentialItem) dtos.get(0);
		assertEquals(List.of(579183L, "R-9182", "LP9181", 2), List.of(dto.getId(), dto.getPrimaryID(), dto.getLabelPrinterCode(), dto.getQuantity()));

		PrintQueueResidentialItem item = (PrintQueueResidentialItem) mgr.getPrintQueueResidentialItem(579183);
		// Marking the item as printed sets PROCESSED to Y.
		mgr.actionsAfterPrintLabelDirectly(item, true);
		assertEquals("Y", column("select PROCESSED from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = 579183").get(0));

		// A deleted row can no longer be loaded; the load throws.
		mgr.deletePrintQueueResidentialItem(579183);
		assertThrows(ServerArchipelException.class, () -> mgr.getPrintQueueResidentialItem(579183));
	}
	@Test
	void databaseScriptRunOnDemandKeepsItsHistoryAndAFailureIsRecordedAsResult1() throws Exception {
		DatabaseScript script = new DatabaseScript(579191);
		script.setCode("S9191");
		script.setActive(true);
		// With execution history on, every run is recorded in DATABASESCRIPTEXECUTION under the
		// script's reference.
		script.setExecutionHistory(true);
		script.setReference("ticket 1");
		script.setScript("insert into PROCESS (PROCESS_ID, CODE) values (579192, 'BYSCRIPT');");
		mgr.executeDatabaseScriptScript(null, script, 1, ProcessDatabaseScript.SCHEDULED_SCRIPT);
		assertEquals("BYSCRIPT", column("select CODE from PROCESS where PROCESS_ID = 579192").get(0));

		script.setScript("insert into NO_SUCH_TABLE values (1)");
		// The second script fails on a table that does not exist without throwing out of the call;
		// the history then holds results 0 and 1, sorted.
		mgr.executeDatabaseScriptScript(null, script, 1, ProcessDatabaseScript.SCHEDULED_SCRIPT);
		assertEquals(List.of(0L, 1L), column("select RESULT from DATABASESCRIPTEXECUTION where DATABASESCRIPT_ID = 579191 and REFERENCE = 'ticket 1' order by 1")
				.stream().map(v -> ((Number) v).longValue()).toList());
		// Validation trims each line and drops empty ones, turning two padded lines with a blank
		// between them into a\nb.
		assertEquals("a\nb", mgr.validateDatabaseScript("  a \n\n b "));
	}

	@Test
	void purgeConfigurationIsCopiedToAnotherPlantInsertingOrAlsoUpdating() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE) values (579200, '91', 'Plant 91', 'Y')");
		sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE) values (579201, '92', 'Plant 92', 'Y')");
		sql("insert into PURGETABLE (PURGETABLE_ID, TABLENAME) values (579202, 'SCAN')");
		sql("insert into PURGETABLE (PURGETABLE_ID, TABLENAME) values (579203, 'ABSLOG')");
		// Source plant 579200 keeps 10 weeks of SCAN and 20 of ABSLOG; target 579201 already keeps
		// 5 weeks of SCAN.
		sql("insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP) values (579204, 579200, 579202, 10)");
		sql("insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP) values (579205, 579200, 579203, 20)");
		sql("insert into PURGEPLANTCONFIG (PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP) values (579206, 579201, 579202, 5)");
		String weeks = "select NUMBEROFWEEKSTOKEEP from PURGEPLANTCONFIG where PLANT_ID = 579201 order by PURGETABLE_ID";

		// Mode 1 only adds what the target lacks, so ABSLOG arrives with 20 while SCAN keeps 5,
		// read in table-ID order as 5, 20; the call returns 1.
		assertEquals(1, mgr.copyPurgeTableConfigurationPerPlant(579200, 579201, 1));
		assertEquals(List.of(5L, 20L), column(weeks).stream().map(v -> ((Number) v).longValue()).toList());
		// Mode 2 also overwrites existing rows, so SCAN becomes 10; the call returns 2.
		assertEquals(2, mgr.copyPurgeTableConfigurationPerPlant(579200, 579201, 2));
		assertEquals(List.of(10L, 20L), column(weeks).stream().map(v -> ((Number) v).longValue()).toList());
		// ABSLOG, now configured for the target, is no longer offered as available.
		assertFalse(((List<?>) mgr.getAvailablePurgeTablesForPlant(579201, false)).stream().anyMatch(t -> ((PurgeTable) t).getID() == 579203));
	}

	@Test
	void webGridSettingsFallBackToTheLaundryDefaultUserAndSearchSettingsArePerPage() throws Exception {
		// LAUNDRYDEFAULT is the web user whose grid settings stand in for users without their own.
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID, ACTIVE) values (579211, 'LAUNDRYDEFAULT', 1, 'Y')");
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID, ACTIVE) values (579212, 'nurse9212', 1, 'Y')");
		mgr.saveWebUserGridSettingsLaundryDefault("orders", "cols=a,b");
		assertEquals("cols=a,b", mgr.getSavedWebUserGridSettings(579212, "orders").getValue());
		// Saving twice for the same page overwrites rather than adding, leaving one row with the
		// last value.
		mgr.saveWebUserGridSettings(579212, "orders", "cols=b");
		mgr.saveWebUserGridSettings(579212, "orders", "cols=c");
		assertEquals("cols=c", mgr.getSavedWebUserGridSettings(579212, "orders").getValue());
		assertEquals(1L, number("select count(*) from WEBUSERGRIDSETTINGS where WEBUSER_ID = 579212"));

		WebUserSearchSettings setting = new WebUserSearchSettings();
		setting.setWebUser(new WEBUser(579212));
		setting.setPage("orders");
		setting.setProperty("fromDate");
		setting.setValue("2026-01-01");
		mgr.saveWebUserSearchSettings(new ArrayList<WebUserSearchSettings>(List.of(setting)));
		// Search settings are read back per page, shown here as property=value pairs, and another
		// page has none.
		assertEquals(List.of("fromDate=2026-01-01"), mgr.getSearchSettingsForPage(579212, "orders").stream().map(w -> w.getProperty() + "=" + w.getValue()).toList());
		assertTrue(mgr.getSearchSettingsForPage(579212, "invoices").isEmpty());
	}

	@Test
	void reportParamsShareOneRunAndAUserDefinedReportGetsItsUserGroups() throws Exception {
		ReportParam first = new ReportParam();
		first.setParamValue(5);
		ReportParam second = new ReportParam();
		second.setParamValue(6);
		// Both parameters are stored under one new run ID, which the query reads back as 5 and 6;
		// an empty list returns -1.
		long runID = mgr.createReportParams(new ArrayList<ReportParam>(List.of(first, second)));
		assertEquals(List.of(5L, 6L), column("select PARAMVALUE from REPORTPARAM where REPORTRUN_ID = ? order by 1", runID)
				.stream().map(v -> ((Number) v).longValue()).toList());
		assertEquals(-1L, mgr.createReportParams(new ArrayList<ReportParam>()));

		sql("insert into USERGROUP (USERGROUP_ID, PLANT_ID, CODE) values (579221, 1, 'RPT')");
		UserDefinedReport report = new UserDefinedReport();
		report.setCode("RPT9221");
		report.setDescription("Soil per ward");
		report.setFileName("soil.rpt");
		InvoiceAppendixDefinition definition = new InvoiceAppendixDefinition();
		definition.setUserDefinedReport(report);
		// The report is added through an appendix definition wrapping it, and its new ID is copied
		// back so the link below refers to it.
		long reportID = mgr.addUserDefinedReport(definition);
		report.setID(reportID);
		UserGroupPerUserDefinedRpt link = new UserGroupPerUserDefinedRpt();
		link.setUserDefinedReport(report);
		link.setUserGroup(new UserGroup(579221));
		mgr.updateUserGroupPerUserDefinedReport(reportID, new ArrayList<Object>(List.of(link)));
		assertEquals(List.of(579221L), ((List<?>) mgr.getAllUserGroupPerUserDefinedReport(reportID)).stream()
				.map(l -> ((UserGroupPerUserDefinedRpt) l).getUserGroup().getID()).toList());
		mgr.deleteUserGroupPerUserDefinedReport(reportID, 579221);
		assertTrue(((List<?>) mgr.getAllUserGroupPerUserDefinedReport(reportID)).isEmpty());

		// A predefined report on an active dialog makes that dialog appear in the dialog list and
		// the report in that dialog's list.
		sql("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (579222, 'TSReport9222', 'Y')");
		sql("insert into PREDEFINEDREPORT (PREDEFINEDREPORT_ID, DIALOG_ID, RPTFILENAME) values (579223, 579222, 'delnote.rpt')");
		assertTrue(((List<?>) mgr.getAllDialogsPredefinedReport()).stream().anyMatch(d -> ((Dialogs) d).getID() == 579222));
		assertEquals(List.of(579223L), ((List<?>) mgr.getAllPredefinedReportForDialog(579222)).stream().map(r -> ((PredefinedReport) r).getID()).toList());
	}

	@Test
	void testMailIsWrittenFromThePlantsSenderThroughTheGivenServer(@TempDir java.nio.file.Path outbox) throws Exception {
		sql("insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCTYPE, FROMACCOUNT) values (579231, 1, 1, 'laundry@example.org')");
		// Points the mail outbox at the temporary folder, from which the written mail is read back
		// as a file.
		System.setProperty("obvatia.mail.outbox", outbox.toString());
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		BusinessUnit bu = new BusinessUnit(1);
		Main.applicationContext.getBean(IPDBusinessUnit.class).loadInfo(trans, bu);
		// The test mail is sent with business unit 1 on the server session, which the finally
		// block resets to none; the transaction stays open until then.
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
		try {
			mgr.sendTestMail(1, "smtp.example.org", 25, "u", "p", "to@example.org");
		} finally {
			AppServer.getInstance().getServerSession().setBusinessUnit(null);
			TransactionManager.getInstance().releaseTransaction(trans);
		}

		String mail = Files.readString(Files.list(outbox).findFirst().get());
		// The written mail must name the given server, port and user as authenticated, the plant's
		// configured sender, and the given recipient.
		assertTrue(mail.contains("X-SMTP-Server: smtp.example.org:25 user u (authenticated)") && mail.contains("From: laundry@example.org")
				&& mail.contains("To: to@example.org"), mail);
	}

	@Test
	void userInstructionsOfAScreenIncludeTheGeneralOnesAndTheCustomersOwn() throws Exception {
		// One general instruction with no customer and automatic display off, and one for customer
		// 579243 with it on.
		sql("insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, CUSTOMER_ID, DIALOGNAME, INSTRUCTION, AUTOMATICDISPLAY) "
				+ "values (579241, null, 'TSSorting', 'Wear gloves', 'N')");
		sql("insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, CUSTOMER_ID, DIALOGNAME, INSTRUCTION, AUTOMATICDISPLAY) "
				+ "values (579242, 579243, 'TSSorting', 'Count twice', 'Y')");
		// That customer sees both, any other customer only the general one; automatic display
		// follows the customer's own instruction.
		assertEquals(2, mgr.getInstructionsPerScreen(new Customer(579243), "TSSorting").size());
		assertEquals(1, mgr.getInstructionsPerScreen(new Customer(579244), "TSSorting").size());
		assertTrue(mgr.isAutomaticDisplay(new Customer(579243), "TSSorting"));
		assertFalse(mgr.isAutomaticDisplay(new Customer(579244), "TSSorting"));
		// Removing the customer's instruction leaves it the general one alone.
		mgr.deleteUserInstructionPerScreen(579242);
		assertEquals(1, mgr.getInstructionsPerScreen(new Customer(579243), "TSSorting").size());
	}
	@Test
	void webMenuGroupAddsItsDialogToAllWebUsersAndOneUserCanLoseIt() throws Exception {
		sql("insert into DIALOGS (DIALOG_ID, CODE) values (579251, 'WebOrders')");
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID, LANGUAGE_ID, ACTIVE, SYSTEMUSER_ID) values (579252, 'ward9252', 1, 1, 'Y', 1)");
		WebMenuDialog dialog = new WebMenuDialog();
		dialog.setDialog(new Dialogs(579251));
		// The dialog is set active with auto-add action 3; adding the group is then expected to
		// give the existing web user ward9252 this dialog.
		dialog.setActionAutoAddToWebUsers(3);
		dialog.setActive(true);
		WebMenuGroup group = new WebMenuGroup();
		group.setFactoryDescription("Orders");
		group.setActive(true);
		group.setAllMenuDialogs(new ArrayList<WebMenuDialog>(List.of(dialog)));

		// Adding the group also stores its dialogs and sets their IDs on the passed objects, which
		// the assertions then use.
		long groupID = mgr.addWebMenuGroup(group);
		assertEquals(groupID, number("select WEBMENUGROUP_ID from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?", dialog.getID()));
		assertTrue(mgr.getWebUsersPerWebDialog(dialog.getID(), true).stream().anyMatch(u -> "ward9252".equals(u.getWebUserLoginName())));
		assertEquals(1, mgr.getAllWebDialogs(579252).size());

		// Removing one user's dialog deletes that user's WEBUSERDIALOG row.
		mgr.deleteWebUserDialog(579252, dialog.getID());
		assertTrue(column("select WEBUSERDIALOG_ID from WEBUSERDIALOG where WEBUSER_ID = 579252").isEmpty());
	}
	@Test
	void loggedMessagesAreCountedMostFrequentFirstAndKeepTheirStackTrace() throws Exception {
		// Three ERROR logs from one source, two of them with the same message.
		for (String message : new String[] {"disk full", "printer offline", "printer offline"}) {
			AbsLog log = new AbsLog();
			log.setLogLevel("ERROR");
			log.setSource("SRC9261");
			log.setMessage(message);
			log.setPlantID(1);
			mgr.writeMessageToDatabase(log);
		}
		long logID = number("select min(ABSLOG_ID) from ABSLOG where SOURCE = 'SRC9261'");
		// A stack trace is attached to the lowest ABSLOG_ID of the source.
		sql("insert into ABSLOGSTACKTRACE (ABSLOGSTACKTRACE_ID, ABSLOG_ID, STACKTRACE) values (579262, ?, 'at x.y(Z.java:1)')", logID);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("source", 1, "SRC9261", 9);
		// Only one row comes back here: the more frequent message with its source and count 2.
		List<?> stats = mgr.getAbsLogMessagesStatistics(sc, 1);
		assertEquals(1, stats.size());
		assertEquals(List.of("SRC9261", "printer offline", 2L), List.of((Object[]) stats.get(0)));
		assertEquals("at x.y(Z.java:1)", ((AbsLogStackTrace) mgr.getAbsLogStackTrace(logID)).getStackTrace());
		// An unknown log ID gives an empty stack-trace object, not an exception.
		assertNull(((AbsLogStackTrace) mgr.getAbsLogStackTrace(-1)).getStackTrace());
	}

	@Test
	void activeWebSessionsAreTheLoginsWithoutALogout() throws Exception {
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID, ACTIVE) values (579271, 'ward9271', 1, 'Y')");
		// Session a logs in and out, session b only logs in, so b alone is active.
		String event = "insert into WEBPORTALEVENT (WEBPORTALEVENT_ID, WEBUSER_ID, SESSIONID, EVENTTYPE, EVENTDATE) values (?, 579271, ?, ?, CURRENT_TIMESTAMP)";
		sql(event, 579272, "S9271-a", "LOGIN");
		sql(event, 579273, "S9271-a", "LOGOUT");
		sql(event, 579274, "S9271-b", "LOGIN");
		// Filtered to this web user, since WEBPORTALEVENT may hold rows of other tests.
		List<String> sessions = ((List<?>) mgr.getActiveWebUserSessions(false)).stream().map(e -> (WebPortalEvent) e)
				.filter(e -> e.getWebUser().getID() == 579271).map(e -> e.getSessionID() + " " + e.getWebUser().getLoginName()).toList();
		assertEquals(List.of("S9271-b ward9271"), sessions);
	}

	@Test
	void printersOfThePlantComeWithThePrintersSetUpForAWorkstation() throws Exception {
		sql("insert into PRINTER (PRINTER_ID, NAME, PLANT_ID) values (579281, 'Office laser', 1)");
		sql("insert into PRINTERPERWORKSTATION (PRINTERPERWORKSTATION_ID, WORKSTATION_ID, PRINTERNAME, PRINTERTYPE) values (579282, 579283, 'Office laser', 1)");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("name", 1, "Office laser", 9);
		// Returns a two-element list: the plant printers matching the criteria, then the printers
		// set up for workstation 579283.
		List<?> both = mgr.getPrinterAndPrinterPerWorkstation(sc, 579283);
		assertEquals(List.of(579281L), ((List<?>) both.get(0)).stream().map(p -> ((Printer) p).getID()).toList());
		assertEquals(List.of(579282L), ((List<?>) both.get(1)).stream().map(p -> ((PrinterPerWorkstation) p).getID()).toList());
	}
	@Test
	void contactsOfTheChosenStatusAndPriorityMoveToAnotherUser() throws Exception {
		String contact = "insert into CONTACT (CONTACT_ID, FOLLOWUPBYUSER_ID, STATUS, PRIORITY) values (?, 1, ?, ?)";
		// Contacts of user 1 with status and priority 1/1, 3/1 and 1/3.
		sql(contact, 579291, 1, 1);
		sql(contact, 579292, 3, 1);
		sql(contact, 579293, 1, 3);
		assertTrue(mgr.hasSystemUserConnectedContacts(1));
		// With the flags given, only the contact with status 1 and priority 1 moves to user 2; the
		// other two stay with user 1.
		mgr.reassignContactsToAnotherSystemUser(null, 1, 2, -1, -1, true, false, false, true, false, false, true);
		assertEquals(List.of(2L, 1L, 1L), column("select FOLLOWUPBYUSER_ID from CONTACT where CONTACT_ID between 579291 and 579293 order by CONTACT_ID")
				.stream().map(v -> ((Number) v).longValue()).toList());
		// The moved contact also gets the follow-up user name stored as Process scheduler.
		assertEquals("Process scheduler", column("select FOLLOWUPBYUSERNAME from CONTACT where CONTACT_ID = 579291").get(0));
	}

	@Test
	void erpLogMessagesAreListedSentBackToTheErpOrReprocessedAndMarkedToDelete() throws Exception {
		sql("insert into ERP_I_TRANSFER_LOG (TRANSFER_ID, TRANSFERDATE, MESSAGE) values (579301, CURRENT_TIMESTAMP, 'Customer 12 unknown')");
		sql("insert into ERP_O_TRANSFER_LOG (TRANSFER_ID, TRANSFERDATE, PROCESSED, MESSAGE) values (579302, CURRENT_TIMESTAMP, 'Y', 'Timeout')");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("TRANSFER_ID", 1, Long.valueOf(579301), 9);
		// Each row is an array holding the table name, the transfer ID and, at index 4, the
		// message.
		Object[] message = (Object[]) mgr.getAllERPLogMessages(sc).get(0);
		assertEquals(List.of("ERP_I_TRANSFER_LOG", 579301L, "Customer 12 unknown"), List.of(message[0], message[1], message[4]));

		// Calling back an inbound message marks it processed Y; an unknown ID returns false; an
		// outbound one is reset to N.
		assertTrue(mgr.callErpProcedure("ERP_I_TRANSFER_LOG", 579301));
		assertEquals("Y", column("select PROCESSED from ERP_I_TRANSFER_LOG where TRANSFER_ID = 579301").get(0));
		assertFalse(mgr.callErpProcedure("ERP_I_TRANSFER_LOG", 579399));
		assertTrue(mgr.callErpProcedure("ERP_O_TRANSFER_LOG", 579302));
		assertEquals("N", column("select PROCESSED from ERP_O_TRANSFER_LOG where TRANSFER_ID = 579302").get(0));

		// A message marked for deletion no longer appears in the full list, and a table that is
		// not an ERP log is refused.
		mgr.markToDeleteERPLogMessage("ERP_O_TRANSFER_LOG", 579302);
		assertTrue(((List<?>) mgr.getAllERPLogMessages(null)).stream().noneMatch(m -> ((Object[]) m)[1].equals(579302L)));
		assertThrows(ServerArchipelException.class, () -> mgr.markToDeleteERPLogMessage("PLANT", 1));
	}

	@Test
	void residentialLabelIsQueuedForTheClientAndInvoicedByTheBusinessUnitOfItsCustomersActivity() throws Exception {
		long printerID = labelPrinter("LP579160", 1);
		// Customer 579161 with one client and an activity processed by business unit 1 but
		// invoiced by 579164.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (579161, 579161, 'Residential home')");
		sql("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTTYPE, CLIENTNUMBER, NAME) values (579162, 579161, 1, 1, 'Resident')");
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) "
				+ "values (579163, 579161, 1, 1, 579164)");
		sql("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID) values (579165, 'R-579165', 579162)");
		obvatia.bl.pwb.UniqueResidentialItem item = new obvatia.bl.pwb.UniqueResidentialItem(579165);
		item.setClient(new obvatia.bl.pwb.Client(579162));
		// a client of business unit 1 logs in from its workstation
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (579166, 1, 'WS579166', 'Labels', 1, 'UTC')");
		// Logs in on the new workstation and binds that session for the call, ending it and
		// logging out even if the call throws.
		UserSession client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WS579166", "127.0.0.1", 0, "", false);
		AppServer.startNestedSession(AppServer.getInstance().getSessionByWorkStation("WS579166"));
		PrintQueueResidentialItem queued;
		try {
			queued = mgr.createResidentialPrinterQueueRecord(item, printerID, 0, 0, 2, false, true);
		} finally {
			AppServer.endNestedSession();
			AppServer.getInstance().logout(client.getObjectID());
		}

		// Four single-column selects of the same row joined by union all read client, invoice
		// unit, unit and quantity into one list.
		String row = "select %s from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
		// Expected: the client, invoice unit 579164 from the customer's activity, business unit 1
		// and quantity 2.
		assertEquals(List.of(579162L, 579164L, 1L, 2L), column(String.join(" union all ", String.format(row, "CLIENT_ID"), String.format(row, "INVOICEBUSINESSUNIT_ID"),
				String.format(row, "BUSINESSUNIT_ID"), String.format(row, "QUANTITY")), queued.getID(), queued.getID(), queued.getID(), queued.getID())
				.stream().map(v -> ((Number) v).longValue()).toList());
		// The record is stored as not chargeable.
		assertEquals("N", column(String.format(row, "CHARGEABLE"), queued.getID()).get(0));
		assertTrue(queued.getStringBufferToPrint().length() > 0);
	}
}
