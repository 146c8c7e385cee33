/*
 * Runs the application access manager against a test database. Each test seeds rows with raw SQL
 * through ServerTestSupport, calls the manager and then reads the stored rows back to check them.
 * The manager is fetched in bind after a server session is bound, and unbind releases that session
 * after every test. The tests cover print queue records for a pool item and a workstation label,
 * report servers joining a cluster, DWH settings and UHF region lookup.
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
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.UhfRegion;
import obvatia.dto.DTOPrintQueue2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Label queue records of pool items, report-server clusters and DWH settings, run through the manager a client calls. */
class ApplicationAccessMoreJobsTest {

	/**
	 * Looked up again for every test in bind, so no manager instance carries over between tests.
	 */
	private IApplicationAccessMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		// Binding comes before the bean lookup, so every manager call in a test runs inside this
		// server session.
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IApplicationAccessMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Reads the first row of a one-column query and widens it through Number, whatever numeric
	 * type the driver returns. An empty result or a null value makes this throw, so null columns
	 * are checked with column() directly.
	 */
	private static long number(String query, Object... params) throws Exception {
		return ((Number) column(query, params).get(0)).longValue();
	}

	@Test
	void nameLabelOfAPoolItemIsAnOrsLabelPrintedOnTheServerAndAPoolTypeRefusesAWearer() throws Exception {
		sql("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (580101, 'G5801', 580102)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (580103, 'P5801', 580101)");
		// Links activity 580102 to invoice business unit 1; the queue row is later expected to
		// carry INVOICEBUSINESSUNIT_ID 1.
		sql("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (580104, 580105, 580102, 1)");
		LabelPrinter printer = new LabelPrinter();
		printer.setCode("LP5801");
		printer.setPlant(new Plant(1));
		printer.setGeneratePrintFile(0);
		printer.setActive(true);
		long printerID = mgr.addLabelPrinter(printer);
		UniqueItemPool item = new UniqueItemPool(580106);
		item.setPrimaryID("POOL5801");
		Product product = new Product(580103);
		product.setCode("P5801");
		item.setProduct(product);
		item.setSizeDefinition(new SizeDefinition(580107));
		ArrayList<Object> items = new ArrayList<Object>(List.of(item));

		// Label kind 2 is passed in, yet the assertions below expect the stored record to have
		// label type 7 and queue type 3.
		PrintQueue queued = (PrintQueue) mgr.createPrinterQueueRecord(items, 2, printerID, 0, 1, false).get(0);

		assertEquals(7, queued.getLabelType());
		assertEquals(3, queued.getPrintQueueType());
		// Four columns are read separately and compared as one list, so a failure shows all four
		// values together.
		assertEquals(List.of(7L, 580106L, 580103L, 1L), List.of(
				number("select LABELTYPE from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()),
				number("select UNIQUEITEM_LINK_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()),
				number("select PRODUCT_LINK_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()),
				number("select INVOICEBUSINESSUNIT_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID())));
		// PROCESSED is Y and the printer file already holds the label, so the record was printed
		// on the server within the same call.
		assertEquals(List.of("Y"), column("select PROCESSED from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()));
		File printed = new File(ABSFolders.getInstance().getPrintJobsFolder(), "labelprinter_LP5801.txt");
		// A printed line starts with label type 7, an empty field and 1. It also carries the pool
		// primary ID and the product code as neighbouring fields.
		assertTrue(Files.readAllLines(printed.toPath()).stream().anyMatch(l -> l.startsWith("7||1|") && l.contains("|POOL5801|P5801|")));
		// The item, link and layout rows are seeded only after queuing, so that the read-back
		// query can resolve them. The layout row reuses whatever LABELLAYOUT_ID the queue row
		// received.
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM) values (580106, 'POOL5801', 1)");
		sql("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID) values (580106, 580106)");
		sql("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE) values (?, 'LL5801')", number("select LABELLAYOUT_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("labelPrinter", 1, "LP5801", 9);
		assertEquals("POOL5801", ((PrintQueue) mgr.getAllPrintQueue(sc).get(0)).getUniqueItem().getPrimaryID());
		// The condition is added to the same criteria. The same query then returns DTOPrintQueue2
		// objects instead of PrintQueue entities.
		sc.addCondition("useDTO", 1, "Y", 9);
		assertEquals("POOL5801", ((DTOPrintQueue2) mgr.getAllPrintQueue(sc).get(0)).getUniqueItemPrimaryID());

		WearerEmployment employment = new WearerEmployment(580108);
		employment.setWearer(new Wearer(580109));
		// Rows are counted before and after the call to show that the refused wearer request
		// stores nothing.
		long before = number("select count(*) from PRINTQUEUE");
		assertThrows(ServerArchipelException.class, () -> mgr.createPrinterQueueRecord(employment, 6, printerID, 0, 1, -999, 0, false));
		assertEquals(before, number("select count(*) from PRINTQUEUE"));
	}

	@Test
	void orsLabelOfAWorkstationTakesItsFinishingMethodIntoTheProductAndKeepsItsSterilizationRun() throws Exception {
		LabelPrinter printer = new LabelPrinter();
		printer.setCode("LP5811");
		printer.setPlant(new Plant(1));
		printer.setActive(true);
		long printerID = mgr.addLabelPrinter(printer);
		FinishingMethod method = new FinishingMethod(580111);
		method.setCode("FM11");
		// The description uses the session's current language, so it is the text that reaches the
		// queued product.
		method.addDescription(new DescriptionObject('I', AppServer.getInstance().getServerSession().getCurrentLanguage(), "Folded"));
		OrLabelsPerWorkstation labels = new OrLabelsPerWorkstation(580112);
		labels.setProduct(new Product(580113));
		labels.setFinishingMethod(method);
		labels.setSterilizationRun(new SterilizationRun(580114));

		PrintQueue queued = mgr.createPrinterQueueRecord(labels, 10, printerID, 0, 2, -999, 0, false);

		// The finishing method's code ends up as the ABC code and its description as the legacy
		// product code of the queued product.
		assertEquals(List.of("FM11", "Folded"), List.of(queued.getProduct().getABCCode(), queued.getProduct().getLegacyProductCode()));
		assertEquals(List.of(580111L, 580114L, 580113L), List.of(
				number("select FINISHINGMETHOD_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()),
				number("select STERILIZATIONRUN_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()),
				number("select PRODUCT_LINK_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID())));
		// A workstation label has no unique item link, so the column is null.
		assertNull(column("select UNIQUEITEM_LINK_ID from PRINTQUEUE where PRINTQUEUE_ID = ?", queued.getID()).get(0));
	}

	@Test
	void reportServersAreAddedOnceToTheirClusterAndListedPerActiveCluster() throws Exception {
		// The cluster is seeded as active.
		sql("insert into REPORTSERVERCLUSTER (REPORTSERVERCLUSTER_ID, CODE, DEFAULTSERVERCLUSTER, REPORTTYPE, ACTIVE) values (580201, 'RSC5802', 'N', 0, 'Y')");
		ReportServerCluster cluster = new ReportServerCluster(580201);

		assertTrue(mgr.addReportServerIfNotExists(server("rs5802a", cluster)) > 0);
		// After the first server is added, the cluster reads N.
		assertEquals(List.of("N"), column("select ACTIVE from REPORTSERVERCLUSTER where REPORTSERVERCLUSTER_ID = 580201"));
		assertTrue(mgr.addReportServerIfNotExists(server("rs5802b", cluster)) > 0);
		// A second server with the same name in the same cluster returns -1 and stores no row, so
		// the count stays at 2.
		assertEquals(-1, mgr.addReportServerIfNotExists(server("rs5802a", cluster)));
		assertEquals(2L, number("select count(*) from REPORTSERVER where REPORTSERVERCLUSTER_ID = 580201"));

		// The map is keyed by cluster ID and leaves out the cluster while it is inactive.
		assertFalse(AppServer.getInstance().buildListOfReportServers().containsKey(580201L));
		sql("update REPORTSERVERCLUSTER set ACTIVE = 'Y' where REPORTSERVERCLUSTER_ID = 580201");
		// Once the cluster is active, its servers are listed in the order a, then b.
		assertEquals(List.of("rs5802a", "rs5802b"), AppServer.getInstance().buildListOfReportServers().get(580201L)
				.getAllReportServers().stream().map(ReportServer::getServerName).toList());

		assertTrue(mgr.canBeReportServerClusterDisconnected(580201, false));
		sql("insert into DIALOGS (DIALOG_ID, CODE, REPORTSERVERCLUSTER_ID) values (580202, 'RSC5802Dialog', 580201)");
		// A DIALOGS row that references the cluster is enough to block disconnecting it.
		assertFalse(mgr.canBeReportServerClusterDisconnected(580201, false));
	}

	/**
	 * Builds an active server on port 8080 in the given cluster, with no ID set.
	 */
	private static ReportServer server(String name, ReportServerCluster cluster) {
		ReportServer rs = new ReportServer();
		rs.setServerName(name);
		rs.setServerPort(8080);
		rs.setReportServerCluster(cluster);
		rs.setActive(true);
		return rs;
	}

	@Test
	void dwhSettingsAreCreatedWhenMissingWithTheirTablesAndAUhfRegionIsCreatedOnlyWhenAsked() throws Exception {
		Dwh_Settings settings = new Dwh_Settings(580301);
		settings.setNlsLanguage("DUTCH");
		settings.setNlsTerritory("BELGIUM");
		settings.setDateFormat("DD/MM/YYYY");
		// The settings row is read back by territory rather than by 580301, so the test does not
		// depend on the ID it ends up with.
		mgr.updateDwh_Settings(settings);
		long settingsID = number("select DWH_SETTINGS_ID from DWH_SETTINGS where NLSTERRITORY = 'BELGIUM'");

		Dwh_SettingsPerTable table = new Dwh_SettingsPerTable();
		table.setDwhSettingsID(settingsID);
		table.setTableName("INVOICEHEADER");
		table.setExport(true);
		// The saved list holds one table entry, and reading it back for this settings ID returns
		// exactly that entry.
		mgr.updateAllDwh_SettingsPerTable(new ArrayList<Object>(List.of(table)));
		ArrayList<?> tables = mgr.getAllDwh_SettingsPerTable(settingsID);
		assertEquals(1, tables.size());
		assertEquals("INVOICEHEADER", ((Dwh_SettingsPerTable) tables.get(0)).getTableName());

		// getUniqueUhfRegionByName is called on the concrete ApplicationAccessMgr bean rather than
		// through the interface.
		ApplicationAccessMgr accessMgr = Main.applicationContext.getBean(ApplicationAccessMgr.class);
		UhfRegion asked = new UhfRegion();
		asked.setName("REGION5803");
		// With false, a missing name gives null. With true, the region is created, and a later
		// lookup with false returns that same ID.
		assertNull(accessMgr.getUniqueUhfRegionByName(asked, false));
		UhfRegion created = accessMgr.getUniqueUhfRegionByName(asked, true);
		assertTrue(created.getID() > 0);
		assertEquals(created.getID(), accessMgr.getUniqueUhfRegionByName(asked, false).getID());
	}
}
