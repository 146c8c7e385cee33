/*
 * Drives PwbService's residential scanning steps against seeded rows: product assignment, flags,
 * sort-device export and cancel, in-scans, out-scans, presort, special scans, delivery-note
 * numbering and label generation, plus a few persistence-bean lookups. Statuses, stays and
 * transaction types are merged, and a workstation client is logged in once for the class. Before
 * each test the workstation's session starts as a nested session and a transaction is taken from
 * it; after each test the transaction is released and the nested session ended. Each test seeds
 * its own ID range, runs the service call, commits and checks stored columns.
 */
package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Residential scanning through PwbService, in the session of a scan workstation of business unit 1. */
class PwbServiceTest {

	/**
	 * Logged in once for all tests; the service and transaction are renewed per test.
	 */
	private static UserSession client;
	private PwbService pwbService;
	private Transaction trans;

	@BeforeAll
	static void seedAndLogin() throws Exception {
		ServerTestSupport.bindServerSession();
		// UR statuses: 9201 has code 10 and 9202 has code 20.
		sql("merge into STATUS (STATUS_ID, STATUSTYPE, CODE) key (STATUS_ID) values (9201, 'UR', '10')");
		sql("merge into STATUS (STATUS_ID, STATUSTYPE, CODE) key (STATUS_ID) values (9202, 'UR', '20')");
		// All stays have type 5. By ID, 9201 is number 90, 9281 is 10, 9262 is 20, 9301 is 30 and
		// 9331 is 60, which the test names call Stay5_10 and so on. Merge keeps reruns from
		// failing on existing keys.
		sql("merge into STAY (STAY_ID, STAYTYPE, STAYNR) key (STAY_ID) values (9201, 5, 90)");
		// Transaction type 9201 (code 34) is the one the product assignment logs; 9293 (code 2)
		// and 9302 (code 6) are used by the special-scan and presort tests.
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9201, '34')");
		sql("merge into STAY (STAY_ID, STAYTYPE, STAYNR) key (STAY_ID) values (9281, 5, 10)");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9282, '1')");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9283, '83')");
		sql("merge into STAY (STAY_ID, STAYTYPE, STAYNR) key (STAY_ID) values (9262, 5, 20)");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9291, '5')");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9292, '0')");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9293, '2')");
		sql("merge into STAY (STAY_ID, STAYTYPE, STAYNR) key (STAY_ID) values (9301, 5, 30)");
		sql("merge into STAY (STAY_ID, STAYTYPE, STAYNR) key (STAY_ID) values (9331, 5, 60)");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9302, '6')");
		// Timers are stopped and startUp is called after seeding and before the workstation row
		// and the login.
		AppServer.getInstance().stopTimers();
		AppServer.getInstance().startUp();
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (9201, 1, 'WSPWB', 'Residential scan', 1, 'UTC')");
		client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WSPWB", "127.0.0.1", 0, "", false);
		// The server session is unbound after login; each test runs in the workstation's nested
		// session instead.
		ServerTestSupport.unbindSession();
	}

	@AfterAll
	static void logout() {
		AppServer.getInstance().logout(client.getObjectID());
	}

	@BeforeEach
	void bind() throws Exception {
		Session session = AppServer.getInstance().getSessionByWorkStation("WSPWB");
		AppServer.startNestedSession(session);
		pwbService = Main.applicationContext.getBean(PwbService.class);
		trans = TransactionManager.getInstance().getTransaction(session);
	}

	@AfterEach
	void unbind() {
		// Released before the nested session ends, the reverse of setup.
		TransactionManager.getInstance().releaseTransaction(trans);
		AppServer.endNestedSession();
	}

	/**
	 * Address, customer and client all take the client ID. The item's primary ID is R plus its ID,
	 * in unit 1 with status 9202 (UR 20) and stay 9201 (5/90), and it has no product row.
	 */
	private static void item(long id, long clientID) throws Exception {
		sql("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (?, 'Main street 1', 'Ghent')", clientID);
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (?, ?, 'Residential home', ?)", clientID, clientID,
				clientID);
		sql("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTTYPE, CLIENTNUMBER, NAME) values (?, ?, 1, 1, 'Resident')", clientID, clientID);
		sql("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID, BUSINESSUNIT_ID, STATUS_ID, STAY_ID, "
				+ "TIMESTAMP) values (?, ?, ?, 1, 9202, 9201, CURRENT_TIMESTAMP)", id, "R" + id, clientID);
	}

	@Test
	void assigningAProductGivesTheItemStatusUR10AProductRowAndAScanLog() throws Exception {
		item(9211, 9211);
		// After the item ID come product 9211, which the product row then holds, 9212 and 9213,
		// with -1 for the last two.
		pwbService.assignProduct(trans, 9211, 9211, 9212, 9213, -1, -1);
		trans.commit();

		// The status becomes 9201 (UR 10), and the former status 9202 is kept as the last status.
		assertEquals(List.of(9201L, 9202L), column("select STATUS_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9211 "
				+ "union all select LASTSTATUS_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9211").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(9211L, ((Number) column("select PRODUCT_ID from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 9211").get(0)).longValue());
		assertEquals(List.of("R9211"), column("select PRIMARYID from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 9211 and TRANSACTIONTYPE_ID = 9201"));
		// Item 9219 was never seeded, so assigning a product to it is refused.
		assertThrows(ServerArchipelException.class, () -> pwbService.assignProduct(trans, 9219, 9211, 9212, 9213, -1, -1));
	}

	private static FlagOptions option(long flagID, boolean confirm, boolean remove) {
		FlagOptions fo = new FlagOptions(flagID);
		fo.setConfirm(confirm);
		fo.setRemove(remove);
		return fo;
	}

	@SuppressWarnings("unchecked")
	@Test
	void theAllowedFlagsOfAnItemAreListedInTheirOrderAndARemovableOneWithoutConfirmationIsRemoved() throws Exception {
		item(9221, 9221);
		for (long flag = 9221; flag <= 9223; flag++) {
			sql("insert into FLAG (FLAG_ID, CODE) values (?, ?)", flag, "F" + flag);
			sql("insert into UNIQUERESIDENTIALITEMFLAG (UNIQUERESIDENTIALITEM_ID, FLAG_ID, STARTDATE) values (9221, ?, DATE '2000-01-01')", flag);
		}
		// The allowed order is 9223 then 9221. Flag 9223 needs no confirmation and may be removed,
		// 9221 needs confirmation, and 9222 is not in the list at all.
		ArrayList allowed = new ArrayList(List.of(option(9223, false, true), option(9221, true, true)));

		// Only allowed flags are returned, in the allowed list's order rather than by ID.
		ArrayList flags = pwbService.getFlagsList(trans, 9221, allowed);
		assertEquals(List.of(9223L, 9221L), flags.stream().map(f -> ((UniqueResidentialItemFlag) f).getID()).toList());

		// With null passed before the allowed list, only 9223 is removed: 9221 still needs
		// confirmation and 9222 is untouched, so a listing without an allowed list shows 9221 and
		// 9222.
		pwbService.updateFlagsList(trans, 9221, null, allowed);
		assertEquals(List.of(9221L, 9222L), pwbService.getFlagsList(trans, 9221, null).stream()
				.map(f -> ((UniqueResidentialItemFlag) f).getID()).toList());
	}

	@Test
	void aSortDeviceFileHoldsTheScannedItemAndTheFolderCheckSeesIt(@TempDir File folder) throws Exception {
		// Only the primary ID and the client name are set, the two fields the file checks read.
		URIScanInfo uisi = new URIScanInfo();
		uisi.setUriPrimaryID("R9231");
		uisi.setClientName("Resident");
		// The path check returns 1 for an existing empty folder, 3 once a file is in it, and 0 for
		// a folder that does not exist.
		assertEquals(1, pwbService.checkExportPathForLCTSort(trans, folder.getPath()));
		pwbService.exportLCTSort(trans, uisi, folder.getPath(), "UTF-8");

		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
		// The file's first line is P, the second is the primary ID, and the eleventh (index 10) is
		// the client name.
		assertEquals(List.of("P", "R9231"), lines.subList(0, 2));
		assertEquals("Resident", lines.get(10));
		assertEquals(3, pwbService.checkExportPathForLCTSort(trans, folder.getPath()));
		assertEquals(0, pwbService.checkExportPathForLCTSort(trans, new File(folder, "missing").getPath()));
	}

	@Test
	void theItemsOfAClientAreCountedPerProductAndListedWithTheUnassignedFirst() throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (9241, 'P41')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9242, 'M')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9243, 'FOLD')");
		// Item 9249 belongs to client 9241 but has no product row, so it is the unassigned item.
		item(9249, 9241);
		IPDUniqueResidentialItem pdItem = Main.applicationContext.getBean(IPDUniqueResidentialItem.class);
		IPDUniqueResidentialItemProduct pdItemProduct = Main.applicationContext.getBean(IPDUniqueResidentialItemProduct.class);
		List<Long> ids = new ArrayList<Long>(List.of(9249L));
		// Two items, R9241 and R9242, with the same product, size and finishing are created
		// through the persistence bean, whose create returns the new ID.
		for (int i = 1; i <= 2; i++) {
			UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct();
			urip.setPrimaryid("R924" + i);
			urip.setClient(new Client(9241));
			urip.setBusinessunit(new BusinessUnit(1));
			urip.setStatus(new Status(9201));
			urip.setStay(new Stay(9201));
			urip.setProduct(new Product(9241));
			urip.setSizeDefinition(new SizeDefinition(9242));
			urip.setFinishingMethod(new FinishingMethod(9243));
			urip.setAssignDate(new java.sql.Date(System.currentTimeMillis()));
			ids.add(pdItem.create(trans, urip));
		}

		// Counts are sorted so group order does not matter: the two items with the same product
		// make a quantity of 2, and the unassigned item a quantity of 1.
		List<Integer> counts = ((ArrayList<?>) pdItemProduct.getProductsInfoPerClient(trans, 9241)).stream()
				.map(c -> ((CustomerProdSizeFM) c).getQuantity()).sorted().toList();
		assertEquals(List.of(1, 2), counts);
		// The unassigned item 9249 is listed first, then the created ones in creation order.
		assertEquals(ids, ((ArrayList<?>) pdItemProduct.getAllUniqueResidentialItems(trans, 9241)).stream()
				.map(u -> ((UniqueResidentialItem) u).getID()).toList());
		UniqueResidentialItemProduct loaded = new UniqueResidentialItemProduct(ids.get(1));
		pdItemProduct.loadInfo(trans, loaded);
		assertEquals(9243, loaded.getFinishingMethod().getID());
		assertEquals(pdItem.getUniqueResidentialItemID(trans, "R9241"), ids.get(1));
		// An unknown primary ID returns -1, while loading the product of an unknown item throws.
		assertEquals(-1, pdItem.getUniqueResidentialItemID(trans, "R9248"));
		assertThrows(ServerArchipelException.class, () -> pdItemProduct.loadInfo(trans, new UniqueResidentialItemProduct(9248)));
	}

	@Test
	void cancellingASortDeviceScanTakesTheItemBackOutOfItsNoteLineAndStay() throws Exception {
		item(9261, 9261);
		// The item sits in stay 9262 (5/20) after stay 9201 and has three washes. Its note line
		// counts one in and one out, and the line scan ties the item to that line both ways.
		sql("update UNIQUERESIDENTIALITEM set STAY_ID = 9262, LASTSTAY_ID = 9201, NUMBEROFWASHES = 3 where UNIQUERESIDENTIALITEM_ID = 9261");
		sql("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENT_ID, CUSTOMER_ID, SEQUENCENUMBER) values (9261, 9261, 9261, 1)");
		sql("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, QTYSCANNEDIN, QTYSCANNEDOUT) "
				+ "values (9261, 9261, 9241, 1, 1)");
		sql("insert into CLIENTDELIVERYNOTELINESCAN (CLIENTDELIVERYNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_ID, INSCANCLIENTDELNOTELINE_ID, "
				+ "OUTSCANCLIENTDELNOTELINE_ID) values (9261, 9261, 9261, 9261)");
		sql("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, UNIQUERESIDENTIALITEM_ID, PRIMARYID, BUSINESSUNIT_ID, SCANTIMESTAMP) "
				+ "values (9261, 9261, 'R9261', 1, CURRENT_TIMESTAMP)");

		// Only the item ID is passed; the note line, stay and scan log are reached from it.
		pwbService.cancelSortDeviceScan(trans, 9261);
		trans.commit();

		// The scanned-out count goes from 1 to 0, the stay returns to the last stay 9201, the
		// washes drop from 3 to 2, and the scan-log row is deleted.
		assertEquals(List.of(0), column("select QTYSCANNEDOUT from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = 9261").stream()
				.map(o -> ((Number) o).intValue()).toList());
		assertEquals(List.of(9201L, 2L), column("select STAY_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9261 union all "
				+ "select NUMBEROFWASHES from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9261").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(List.of(), column("select 1 from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 9261"));
	}

	@Test
	void anInscanFindsTheItemForAnOpenBatchAndRefusesAnUnknownCodeOrAnotherCustomersBatch() throws Exception {
		item(9271, 9271);
		// The item gets residential settings, a product with a washing process and a product row;
		// batch 9271 belongs to its customer and batch 9272 to customer 9279.
		sql("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID) values (9271)");
		sql("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (9274, 'W74')");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, WASHINGPROCESS_ID) values (9271, 'P71', 9274)");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9272, 'L')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9273, 'HANG')");
		sql("insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (9271, 9271, 9272, 9273)");
		sql("insert into BATCH (BATCH_ID, CUSTOMER_ID, BATCHDATE, BATCHNUMBER) values (9271, 9271, CURRENT_DATE, 71)");
		sql("insert into BATCH (BATCH_ID, CUSTOMER_ID, BATCHDATE, BATCHNUMBER) values (9272, 9279, CURRENT_DATE, 72)");

		URIScanInfo uisi = pwbService.getURIforINSCAN(trans, "R9271", 9271, false, null);
		// The customer number is 9271 because the item helper seeds customer ID and number alike.
		assertEquals(9271, uisi.getId());
		assertEquals(9271, uisi.getCustomerNumber());
		// Refused both for another customer's batch 9272 and for the unknown code R9279.
		assertThrows(ServerArchipelException.class, () -> pwbService.getURIforINSCAN(trans, "R9271", 9272, false, null));
		assertThrows(ServerArchipelException.class, () -> pwbService.getURIforINSCAN(trans, "R9279", 9271, false, null));
	}

	/** An item with a product, handed in on its client's note (the item's ID) of a batch (the item's ID). */
	private void scannedIn(long id) throws Exception {
		// Every seeded row takes the same ID, and the note gets sequence number 1. The in-scan is
		// committed, so callers start from a stored scanned-in item in stay 9281 (5/10).
		item(id, id);
		sql("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID) values (?)", id);
		sql("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (?, 'W')", id);
		sql("insert into PRODUCT (PRODUCT_ID, CODE, WASHINGPROCESS_ID) values (?, 'P', ?)", id, id);
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'XL')", id);
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, MAXSORT) values (?, 'FLAT', 0)", id);
		sql("insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (?, ?, ?, ?)", id, id, id, id);
		sql("insert into DAY (DAY_ID, DAYNUMBER) values (?, 1)", id);
		sql("insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION) values (?, 3, 'Blue')", id);
		sql("insert into BATCH (BATCH_ID, CUSTOMER_ID, BATCHDATE, BATCHNUMBER, BATCHCOLOR_ID, DAY_ID) values (?, ?, CURRENT_DATE, 1, ?, ?)", id, id,
				id, id);
		sql("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, BATCH_ID, CLIENT_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, SEQUENCENUMBER, "
				+ "TIMESTAMP) values (?, ?, ?, ?, 1, 1, CURRENT_TIMESTAMP)", id, id, id, id);
		pwbService.processURIforINSCANClient(trans, id, id, null, null, false, -1);
		trans.commit();
	}

	@Test
	void anInscanPutsTheItemOnItsClientsNoteLineAndInStay5_10() throws Exception {
		scannedIn(9281);

		// The in-scan created a note line for the product with one item scanned in, plus one
		// line-scan row and one scan-log row.
		assertEquals(List.of(1), column("select QTYSCANNEDIN from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTE_ID = 9281 and PRODUCT_ID = 9281")
				.stream().map(o -> ((Number) o).intValue()).toList());
		assertEquals(List.of(9281L), column("select STAY_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9281").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(1, column("select 1 from CLIENTDELIVERYNOTELINESCAN where UNIQUERESIDENTIALITEM_ID = 9281").size());
		assertEquals(1, column("select 1 from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 9281").size());
	}

	@Test
	void anOutscanTakesTheItemOutOnItsNoteAndInStay5_20AndAnUnknownCodeIsRefused() throws Exception {
		scannedIn(9291);
		// The looked-up item is then processed, and the returned note is the one the in-scan used.
		URIScanInfo uisi = pwbService.getURIforOUTSCAN(trans, "R9291", 9291, false, false, 0, null);
		assertEquals(9291, uisi.getId());
		ClientDeliveryNote cdn = pwbService.processURIForOUTSCAN(trans, 9291, 9291, true, null, false, false, null);
		trans.commit();

		assertEquals(9291, cdn.getID());
		assertEquals(List.of(1), column("select QTYSCANNEDOUT from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTE_ID = 9291").stream()
				.map(o -> ((Number) o).intValue()).toList());
		// The out-scan moves the item to stay 9262 (5/20), and the wash count afterwards is 1.
		assertEquals(List.of(9262L, 1L), column("select STAY_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9291 union all "
				+ "select NUMBEROFWASHES from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9291").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertThrows(ServerArchipelException.class, () -> pwbService.getURIforOUTSCAN(trans, "R9299", 9291, false, false, 0, null));
	}

	@Test
	void anOutscanOfAnItemWithoutAProductIsRefusedAsNotFound() throws Exception {
		item(9581, 9581);
		sql("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID) values (9581)");
		sql("insert into BATCH (BATCH_ID, CUSTOMER_ID, BATCHDATE, BATCHNUMBER) values (9581, 9581, CURRENT_DATE, 81)");

		// An item with customer settings and a batch but no product row is refused with
		// NoDataFoundException.
		assertThrows(NoDataFoundException.class, () -> pwbService.processURIForOUTSCAN(trans, 9581, 9581, true, null, false, false, null));
	}

	@Test
	void aPresortScanMovesAScannedInItemToStay5_30() throws Exception {
		scannedIn(9301);
		URIScanInfo uisi = pwbService.getURIforPRESORT(trans, "R9301", null);
		assertEquals(9301, uisi.getId());
		// Presort moves the item from stay 9281 to 9301 (5/30) and logs transaction type 9302
		// (code 6).
		pwbService.processURIforPRESORT(trans, 9301, null, null);
		trans.commit();

		assertEquals(List.of(9301L), column("select STAY_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9301").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(1, column("select 1 from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 9301 and TRANSACTIONTYPE_ID = 9302").size());
		assertThrows(ServerArchipelException.class, () -> pwbService.getURIforPRESORT(trans, "R9309", null));
	}

	@Test
	void aClientDeliveryNoteGetsTheNextSequenceNumberOfItsBatch() throws Exception {
		scannedIn(9311);
		// Batch, client and residential settings are loaded through persistence beans, and the
		// settings are attached to the client's customer before the note is created.
		Batch batch = new Batch(9311);
		Main.applicationContext.getBean(obvatia.dal.pwb.IPDBatch.class).load(trans, batch);
		Client resident = Main.applicationContext.getBean(obvatia.dal.pwb.IPDClient.class).getClientByID(trans, 9311);
		CustomerResidentialSettings crs = new CustomerResidentialSettings(9311);
		Main.applicationContext.getBean(obvatia.dal.pwb.IPDCustomerResidentialSettings.class).loadInfo(trans, crs);
		resident.getCustomer().setCustomerResidentialSettings(crs);

		ClientDeliveryNote cdn = pwbService.createClientDeliveryNote(trans, batch, resident, 3, false, false);
		trans.commit();

		// scannedIn already gave batch 9311 a note with sequence number 1, so the new note gets 2.
		assertEquals(2, cdn.getSequenceNumber());
		assertEquals(List.of(9311L), column("select BATCH_ID from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?", cdn.getID()).stream()
				.map(o -> ((Number) o).longValue()).toList());
	}

	@Test
	void aSpecialScanPutsTheItemInItsStayAndLogsItsTransactionType() throws Exception {
		scannedIn(9321);
		// The special scan carries stay 9262 and transaction type 9293; afterwards the stay is
		// 9262 and the last stay is the in-scan stay 9281.
		SpecialScan repair = new SpecialScan(9321);
		repair.setStay(new Stay(9262));
		repair.setTransactionType(new TransactionType(9293));
		pwbService.processURIforSpecialScan(trans, 9321, null, null, repair);
		trans.commit();

		assertEquals(List.of(9262L, 9281L), column("select STAY_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9321 union all "
				+ "select LASTSTAY_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9321").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(1, column("select 1 from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 9321 and TRANSACTIONTYPE_ID = 9293").size());
	}

	@Test
	void aLabelForAGivenCodeMakesANewItemWithItsProductInStay5_60() throws Exception {
		item(9339, 9331);
		// The given code L9331 comes back as the single label. A new item with that code is
		// created in stay 9331 (5/60), and its product row holds finishing method 9333.
		ArrayList result = pwbService.generateLabel(trans, -1, 9331, 9331, 9332, 9333, -1, -1, -1, false, "L9331", 20);
		trans.commit();

		assertEquals(List.of("L9331"), result);
		assertEquals(List.of(9331L), column("select U.STAY_ID from UNIQUERESIDENTIALITEM U where U.PRIMARYID = 'L9331'").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(List.of(9333L), column("select P.FINISHINGMETHOD_ID from UNIQUERESIDENTIALITEM U, UNIQUERESIDENTIALITEMPRODUCT P "
				+ "where U.UNIQUERESIDENTIALITEM_ID = P.UNIQUERESIDENTIALITEM_ID and U.PRIMARYID = 'L9331'").stream()
				.map(o -> ((Number) o).longValue()).toList());
	}

	@Test
	void cancellingASortDeviceScanStoresTheLineScanAsNotScannedOut() throws Exception {
		item(9341, 9341);
		// Here the line scan also has in and out timestamps, so the test can check that cancelling
		// clears only the out side.
		sql("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENT_ID, CUSTOMER_ID, SEQUENCENUMBER) values (9341, 9341, 9341, 41)");
		sql("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, QTYSCANNEDIN, QTYSCANNEDOUT) "
				+ "values (9341, 9341, 9241, 1, 1)");
		sql("insert into CLIENTDELIVERYNOTELINESCAN (CLIENTDELIVERYNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_ID, INSCANCLIENTDELNOTELINE_ID, "
				+ "OUTSCANCLIENTDELNOTELINE_ID, INSCANTIMESTAMP, OUTSCANTIMESTAMP) values (9341, 9341, 9341, 9341, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");

		pwbService.cancelSortDeviceScan(trans, 9341);
		trans.commit();

		assertEquals(List.of(9341L), column("select INSCANCLIENTDELNOTELINE_ID from CLIENTDELIVERYNOTELINESCAN where CLIENTDELIVERYNOTELINESCAN_ID = 9341 "
				+ "and OUTSCANCLIENTDELNOTELINE_ID is null and OUTSCANTIMESTAMP is null").stream().map(o -> ((Number) o).longValue()).toList());
	}

	@Test
	void anOutscanOnAGivenNotePutsTheItemOnThatNote() throws Exception {
		scannedIn(9351);
		// A second note, 9352, with sequence 2 on the same batch, plus a billing-info row for the
		// client.
		sql("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, BATCH_ID, CLIENT_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, SEQUENCENUMBER, "
				+ "TIMESTAMP) values (9352, 9351, 9351, 9351, 1, 2, CURRENT_TIMESTAMP)");
		sql("insert into CLIENTBILLINGINFO (CLIENT_ID) values (9351)");

		// PWBProcedures is called directly with the workstation session so that target note 9352
		// can be passed; the item lands on that note, not on 9351 from the in-scan.
		ClientDeliveryNote cdn = new PWBProcedures(trans.getSession()).processURIForOUTSCAN(trans, 9351, 9351, true, null, false, false, null,
				9352, false);
		trans.commit();

		assertEquals(9352, cdn.getID());
		assertEquals(List.of(1), column("select QTYSCANNEDOUT from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTE_ID = 9352").stream()
				.map(o -> ((Number) o).intValue()).toList());
	}
}
