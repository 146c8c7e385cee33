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
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.UserSession;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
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

	private static UserSession client;
	private PwbService pwbService;
	private Transaction trans;

	@BeforeAll
	static void seedAndLogin() throws Exception {
		ServerTestSupport.bindServerSession();
		sql("merge into STATUS (STATUS_ID, STATUSTYPE, CODE) key (STATUS_ID) values (9201, 'UR', '10')");
		sql("merge into STATUS (STATUS_ID, STATUSTYPE, CODE) key (STATUS_ID) values (9202, 'UR', '20')");
		sql("merge into STAY (STAY_ID, STAYTYPE, STAYNR) key (STAY_ID) values (9201, 5, 90)");
		sql("merge into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) key (TRANSACTIONTYPE_ID) values (9201, '34')");
		AppServer.getInstance().stopTimers();
		AppServer.getInstance().startUp();
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE) values (9201, 1, 'WSPWB', 'Residential scan', 1, 'UTC')");
		client = AppServer.getInstance().login("ABSADM", ABSCripto.encryptPassword(""), false, "WSPWB", "127.0.0.1", 0, "", false);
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
		TransactionManager.getInstance().releaseTransaction(trans);
		AppServer.endNestedSession();
	}

	private static void item(long id, long clientID) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, 'Residential home')", clientID, clientID);
		sql("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTTYPE, CLIENTNUMBER, NAME) values (?, ?, 1, 1, 'Resident')", clientID, clientID);
		sql("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID, CLIENT_ID, BUSINESSUNIT_ID, STATUS_ID, STAY_ID, "
				+ "TIMESTAMP) values (?, ?, ?, 1, 9202, 9201, CURRENT_TIMESTAMP)", id, "R" + id, clientID);
	}

	@Test
	void assigningAProductGivesTheItemStatusUR10AProductRowAndAScanLog() throws Exception {
		item(9211, 9211);
		pwbService.assignProduct(trans, 9211, 9211, 9212, 9213, -1, -1);
		trans.commit();

		assertEquals(List.of(9201L, 9202L), column("select STATUS_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9211 "
				+ "union all select LASTSTATUS_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 9211").stream()
				.map(o -> ((Number) o).longValue()).toList());
		assertEquals(9211L, ((Number) column("select PRODUCT_ID from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 9211").get(0)).longValue());
		assertEquals(List.of("R9211"), column("select PRIMARYID from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 9211 and TRANSACTIONTYPE_ID = 9201"));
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
		ArrayList allowed = new ArrayList(List.of(option(9223, false, true), option(9221, true, true)));

		ArrayList flags = pwbService.getFlagsList(trans, 9221, allowed);
		assertEquals(List.of(9223L, 9221L), flags.stream().map(f -> ((UniqueResidentialItemFlag) f).getID()).toList());

		pwbService.updateFlagsList(trans, 9221, null, allowed);
		assertEquals(List.of(9221L, 9222L), pwbService.getFlagsList(trans, 9221, null).stream()
				.map(f -> ((UniqueResidentialItemFlag) f).getID()).toList());
	}

	@Test
	void aSortDeviceFileHoldsTheScannedItemAndTheFolderCheckSeesIt(@TempDir File folder) throws Exception {
		URIScanInfo uisi = new URIScanInfo();
		uisi.setUriPrimaryID("R9231");
		uisi.setClientName("Resident");
		assertEquals(1, pwbService.checkExportPathForLCTSort(trans, folder.getPath()));
		pwbService.exportLCTSort(trans, uisi, folder.getPath(), "UTF-8");

		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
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
		item(9249, 9241);
		IPDUniqueResidentialItem pdItem = Main.applicationContext.getBean(IPDUniqueResidentialItem.class);
		IPDUniqueResidentialItemProduct pdItemProduct = Main.applicationContext.getBean(IPDUniqueResidentialItemProduct.class);
		List<Long> ids = new ArrayList<Long>(List.of(9249L));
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

		List<Integer> counts = ((ArrayList<?>) pdItemProduct.getProductsInfoPerClient(trans, 9241)).stream()
				.map(c -> ((CustomerProdSizeFM) c).getQuantity()).sorted().toList();
		assertEquals(List.of(1, 2), counts);
		assertEquals(ids, ((ArrayList<?>) pdItemProduct.getAllUniqueResidentialItems(trans, 9241)).stream()
				.map(u -> ((UniqueResidentialItem) u).getID()).toList());
		UniqueResidentialItemProduct loaded = new UniqueResidentialItemProduct(ids.get(1));
		pdItemProduct.loadInfo(trans, loaded);
		assertEquals(9243, loaded.getFinishingMethod().getID());
		assertEquals(pdItem.getUniqueResidentialItemID(trans, "R9241"), ids.get(1));
		assertEquals(-1, pdItem.getUniqueResidentialItemID(trans, "R9248"));
		assertThrows(ServerArchipelException.class, () -> pdItemProduct.loadInfo(trans, new UniqueResidentialItemProduct(9248)));
	}
}
