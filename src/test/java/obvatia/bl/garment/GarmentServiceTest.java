/*
 * Calls GarmentService methods one at a time on rows inserted with SQL, then reads the changed
 * rows back through number() and column(). Each test runs in a nested session with id 10097 for
 * business unit 1 on plant 1, which bind builds together with one transaction. Many tests commit
 * before they read, and unbind releases the transaction. Status ids come from ScanTestData.status
 * by object type and code; sequences and system settings are created where a test needs them. The
 * cases span work orders, purchase orders, wearers and lockers, stock and delivery bookings, and
 * mail.
 */
package obvatia.bl.garment;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanTestData;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The garment jobs of GarmentService run on the bean as the program builds it.
 */
class GarmentServiceTest {

	private Transaction trans;
	private GarmentService garmentService;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		// The session takes the server session's system user profile and language; business unit 1
		// gets plant 1 before it is set on the session.
		Session session = new Session(10097L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		AppServer.startNestedSession(session);
		// The transaction belongs to this session, and trans.getSession() later supplies the
		// approving user's id.
		trans = TransactionManager.getInstance().getTransaction(session);
		garmentService = Main.applicationContext.getBean(GarmentService.class);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Reads the first value of a one-column query as a long; get(0) throws when no row comes back,
	 * which fails the test.
	 */
	private static long number(String query, Object... params) throws Exception {
		List<Object> values = column(query, params);
		return ((Number) values.get(0)).longValue();
	}

	@Test
	void qualityGradeIsFoundByItsPriorityAndAnUnknownPriorityIsRefused() throws Exception {
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT) values (9601, 'Q97', 97, 'N')");
		// Priority 97 matches the grade inserted above. No grade is inserted with priority 96, and
		// that lookup is expected to throw rather than return null.
		assertEquals("Q97", garmentService.getQualityGradeForPriority(trans, 97).getCode());
		assertThrows(ServerArchipelException.class, () -> garmentService.getQualityGradeForPriority(trans, 96));
	}

	@Test
	void cancelledWorkOrderCancelsItsOpenQuantityAndGivesBackItsReservations() throws Exception {
		// Work order status id for code 50, which the cancelled order is expected to carry.
		long cancelled = ScanTestData.status("WO", "50");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9610, 'R96', 0)");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, REASONCODE_ID, DELIVERFROM, ORIGIN) values (9611, 9611, 9610, 2, 0)");
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (9612, 9611, 5, 2, 0)");
		// The stock reservation holds 7 reserved, and 3 of them are held through the line's
		// reservation row.
		sql("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, QTYNONUNIQUERESERVED) values (9613, 7)");
		sql("insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY) values (9612, 1, 9613, 1, 3)");

		// Worked case: ordered 5, filled 2 and cancelled 0 leaves 3 open. Cancelling books those 3
		// as cancelled, gives the 3 reserved back (7 - 3 = 4) and deletes the line's reservation
		// rows.
		garmentService.updateWorkOrderStatusToCancel(trans, 9611, false);
		trans.commit();

		assertEquals(cancelled, number("select STATUS_ID from WORKORDER where WORKORDER_ID = 9611"));
		assertEquals(3, number("select QUANTITYCANCELLED from WORKORDERLINE where WORKORDERLINE_ID = 9612"));
		assertEquals(4, number("select QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 9613"));
		assertEquals(0, number("select count(*) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 9612"));
	}

	@Test
	void newLockerIsActiveForItsEmploymentAndTheSameBankAndNumberIsRefused() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9620, 9620, 'Locker customer')");
		Locker locker = new Locker();
		locker.setBank("B1");
		locker.setLocker("17");
		locker.setDeliveryPoint(new DeliveryPoint(9621));
		locker.setConnectedWearerEmp(new WearerEmployment(9622));
		// Storing the new locker with a connected employment gives LOCKERSTATUS 2 and puts that
		// employment on the locker row.
		garmentService.updateLockerStatus(trans, locker, new Customer(9620), null, null);
		trans.commit();
		assertEquals(2, number("select LOCKERSTATUS from LOCKER where LOCKER_ID = ?", locker.getID()));
		assertEquals(9622, number("select WEAREREMPLOYMENT_ID from LOCKER where LOCKER_ID = ?", locker.getID()));

		// Same bank, number and delivery point as the stored locker, so storing it is refused with
		// LockerAlreadyExistsException.
		Locker same = new Locker();
		same.setBank("B1");
		same.setLocker("17");
		same.setDeliveryPoint(new DeliveryPoint(9621));
		assertThrows(LockerAlreadyExistsException.class,
				() -> garmentService.updateLockerStatus(trans, same, new Customer(9620), null, null));
		// The refused call runs after the commit, so the rollback only drops whatever that call
		// left in the transaction.
		trans.rollback();
	}

	@Test
	void deletedEmploymentFreesItsLockerAndTheLaterEmploymentsMoveUp() throws Exception {
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9630, 9620, 1)");
		// Employment 9632 (sequence 1) holds locker 9631 at status 2, and employment 9633 follows
		// it with sequence 2.
		sql("insert into LOCKER (LOCKER_ID, CUSTOMER_ID, BANK, LOCKER, LOCKERSTATUS, WEAREREMPLOYMENT_ID) values (9631, 9620, 'B2', '1', 2, 9632)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, LOCKER_ID) values (9632, 9630, 1, 9631)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9633, 9630, 2)");

		// Deleting 9632 is expected to remove its row, set the locker back to status 1 and move
		// 9633 from sequence 2 to 1.
		garmentService.deleteWearerEmployment(trans, 9632);
		trans.commit();

		assertEquals(0, number("select count(*) from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 9632"));
		assertEquals(1, number("select LOCKERSTATUS from LOCKER where LOCKER_ID = 9631"));
		assertEquals(1, number("select SEQUENCENUMBER from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 9633"));
	}

	@Test
	void newWearerNumberIsTheFirstFreeNumberOfTheCustomer() throws Exception {
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9640, 9641, 1)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9642, 9641, 2)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9643, 9641, 4)");
		// Numbers 1, 2 and 4 are taken for customer 9641, so the first gap, 3, is proposed.
		assertEquals(3, garmentService.getDefaultNewWearerNumber(trans, 9641, true));
	}

	@Test
	void recalculatedWorkOrderReservesItsOpenQuantityAgainOnTheStockOfItsBusinessUnit() throws Exception {
		// Work order status id for code 10, the status the recalculated order is stored with.
		long approved = ScanTestData.status("WO", "10");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, RECORDPASSIVESTOCK, TYPEOFMERCHANDISE) values (9650, 'P9650', 'Y', 1)");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9651, 'S9651')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9659, 'F9659')");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9660, 'R9660', 0)");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT) values (9652, 'Q95', -95, 'Y')");
		sql("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME) values (9653, 'SR9653', 'Central')");
		// Stock room 9653 serves business unit 9654, the unit of work order 9657, so the line
		// reserves on that room's stock.
		sql("insert into STOCKROOMSERVICINGBU (BUSINESSUNIT_ID, STOCKROOM_ID, PURCHASESTOCKROOM) values (9654, 9653, 'Y')");
		sql("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9655, 9653, 9650, 9651, 'N')");
		// 10 on hand for the grade, 2 of them already reserved by the line's reservation row
		// below.
		sql("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (9656, 9655, 9652, 10, 2)");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID, DELIVERFROM, ORIGIN) values (9657, 9657, 9654, ?, 2, 0)", approved);
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REASONCODE_ID, REQUESTEDGRADE_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (9658, 9657, 9650, 9651, 9659, 9660, 9652, 5, 1, 0)");
		sql("insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY) values (9658, 1, 9656, 1, 2)");

		// Worked case: ordered 5 and filled 1 leaves 4 open. The old reservation of 2 is given
		// back and 4 reserved again, so the grade ends at 2 - 2 + 4 = 4 reserved. The line's
		// reservation rows sum to 4, and the order gets a reservation timestamp.
		garmentService.recalculateReservations(trans, null, new ArrayList<Object>(List.of(new WorkOrder(9657))), false, "RecalculateReservations");
		trans.commit();

		assertEquals(4, number("select QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 9656"));
		assertEquals(4, number("select sum(QUANTITY) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 9658"));
		assertEquals(1, number("select count(*) from WORKORDER where WORKORDER_ID = 9657 and RESERVATIONTIMESTAMP is not null"));
	}

	@Test
	void newWorkOrderIsApprovedAndAnAlreadyApprovedOneIsLeftAsItIs() throws Exception {
		// Codes 05 and 10 give the two work order statuses this test moves between.
		long ordered = ScanTestData.status("WO", "05");
		long approved = ScanTestData.status("WO", "10");
		// 9670 is at the ordered status with DELIVERFROM 0, while 9671 is already approved with
		// DELIVERFROM 3.
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, DELIVERFROM, ORIGIN, TIMESTAMP) values (9670, 9670, ?, 0, 0, current_timestamp)", ordered);
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, DELIVERFROM, ORIGIN) values (9671, 9671, ?, 3, 0)", approved);

		// Both orders go through one approval call, and only the unapproved one is expected to
		// change.
		garmentService.approveWorkOrders(trans, new ProxyCallbackProgressListener(null),
				new ArrayList<Object>(List.of(new WorkOrder(9670), new WorkOrder(9671))), 1L, 0, System.currentTimeMillis(), null, false,
				0, false, true);

		// 9670 reaches the approved status with DELIVERFROM 1, an approval timestamp and the
		// session user as approver, while 9671 keeps DELIVERFROM 3.
		assertEquals(approved, number("select STATUS_ID from WORKORDER where WORKORDER_ID = 9670"));
		assertEquals(1, number("select DELIVERFROM from WORKORDER where WORKORDER_ID = 9670 and APPROVALTIMESTAMP is not null and APPROVALUSER_ID = ?",
				trans.getSession().getSysUserProfile().getID()));
		assertEquals(3, number("select DELIVERFROM from WORKORDER where WORKORDER_ID = 9671"));
	}

	@Test
	void approvedPurchaseOrderGetsItsNumberAndAddsItsLinesToTheOrderedStock() throws Exception {
		long approved = ScanTestData.status("PO", "10");
		ScanTestData.status("WO", "10");
		ScanTestData.status("WO", "20");
		// The number sequence is created only when the schema lacks it, so reruns on the same
		// database do not fail on create.
		if (column("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = 'SEQ_PURCHASEORDER_01'").isEmpty()) {
			sql("create sequence SEQ_PURCHASEORDER_01 start with 5000");
		}
		sql("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERTYPE) values (9680, 1)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, RECORDPASSIVESTOCK) values (9681, 'P9681', 'Y')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9682, 'S9682')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (9683, 'Q9683', -94)");
		sql("insert into STOCKROOM (STOCKROOM_ID, CODE) values (9684, 'SR9684')");
		// Header with supplier, business unit 1 and stock room, but no purchase order number yet.
		sql("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, SUPPLIER_ID, BUSINESSUNIT_ID, STOCKROOM_ID, TIMESTAMP)"
				+ " values (9685, 9680, 1, 9684, current_timestamp)");
		// Ordered 6, of which 2 are for direct issue, on a non-unique item.
		sql("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID,"
				+ " QUANTITYORDERED, QUANTITYORDEREDDIRECTISSUE, UNIQUEITEM) values (9686, 9685, 9681, 9682, 9683, 6, 2, 'N')");

		// Approval gives the header the approved status and a sequence number of at least 5000. It
		// adds the full 6 ordered to the grade's ordered quantity for that stock room and product;
		// the direct-issue 2 is not taken off.
		garmentService.approvePurchaseOrder(trans, new PurchaseOrderHeader(9685));
		trans.commit();

		assertEquals(approved, number("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 9685"));
		assertEquals(1, number("select count(*) from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 9685 and PURCHASEORDERNUMBER >= 5000"));
		assertEquals(6, number("select SRG.QTYNONUNIQUEORDERED from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKROOM_ID = 9684 and SDI.PRODUCT_ID = 9681 and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"));
		// A second approval of the now-approved order throws.
		assertThrows(ServerArchipelException.class, () -> garmentService.approvePurchaseOrder(trans, new PurchaseOrderHeader(9685)));
	}

	@Test
	void purchaseOrderSentByFileIsConfirmedOnItsLinesAndWorkOrders(@TempDir java.nio.file.Path exportFolder) throws Exception {
		long sent = ScanTestData.status("PO", "20");
		long confirmed = ScanTestData.status("PO", "25");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (9690, 'P9690')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9691, 'S9691')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (9692, 'Q9692', -93)");
		// Approved header whose confirmed date, like its line's, is the ABS maximum date.
		sql("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STATUS_ID, CONFIRMEDDATE, APPROVALDATE, TIMESTAMP)"
				+ " values (9693, 9693, ?, ?, current_date, current_timestamp)", ScanTestData.status("PO", "10"), ABSUtil.getABSMaxDate());
		sql("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID,"
				+ " QUANTITYORDERED, QUANTITYCANCELLED, CONFIRMEDDATE, TIMESTAMP) values (9694, 9693, 9690, 9691, 9692, 7, 1, ?, current_timestamp)",
				ABSUtil.getABSMaxDate());
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER) values (9695, 9695)");
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PURCHASEORDERLINE_ID, QUANTITYORDERED) values (9696, 9695, 9694, 6)");
		IPDPurchaseOrderHeader pdPurchaseOrderHeader = Main.applicationContext.getBean(IPDPurchaseOrderHeader.class);

		PurchaseOrderHeader po = new PurchaseOrderHeader(9693);
		pdPurchaseOrderHeader.load(trans, po);
		// Sending writes a file named after 9693 into the temporary folder and moves the header to
		// the sent status.
		garmentService.sendPurchaseOrdersByFile(trans, null, new ArrayList<Object>(List.of(po)), false, exportFolder.toString());
		trans.commit();
		assertEquals(sent, number("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 9693"));
		assertTrue(exportFolder.resolve("PO_9693.txt").toFile().exists());

		java.sql.Date confirmDate = java.sql.Date.valueOf("2031-05-06");
		// The header is reloaded after the commit before the confirm date is set on it.
		po = new PurchaseOrderHeader(9693);
		pdPurchaseOrderHeader.load(trans, po);
		po.setConfirmDate(confirmDate);
		// Worked case: 7 ordered minus 1 cancelled gives 6 confirmed. The confirm date becomes the
		// expected date of the linked work order line and the expected complete date of its work
		// order.
		garmentService.confirmPurchaseOrder(trans, po);
		trans.commit();

		assertEquals(confirmed, number("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 9693"));
		assertEquals(6, number("select QUANTITYCONFIRMED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 9694"));
		assertEquals(confirmDate, column("select EXPECTEDDATE from WORKORDERLINE where WORKORDERLINE_ID = 9696").get(0));
		assertEquals(confirmDate, column("select EXPECTEDCOMPLETEDATE from WORKORDER where WORKORDER_ID = 9695").get(0));
	}

	@Test
	void salesOrderFiguresComeFromTheOpenQuantitiesOfItsLines() throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE, THEORETICALWEIGHT) values (9700, 'P9700', 0.5)");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER) values (9701, 9701)");
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, QUANTITYCANCELLED, SALESPRICE, DISCOUNTPERCENTAGE)"
				+ " values (9702, 9701, 9700, 5, 1, 10, 25)");
		sql("insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, QTYREQUESTED, SALESPRICE) values (9703, 9702, 4, 2)");
		// Worked case for 4 open pieces (5 ordered, 1 cancelled): weight 4 x 0.5 = 2, amount 4 x
		// 10 = 40, discount 25% of 40 = 10. The emblem row gives 4 x 2 = 8 and a discount of 2,
		// which equals 25% of 8.
		assertEquals(2.0, garmentService.getSalesOrderLinesWeight(trans, 9701));
		assertEquals(40.0, garmentService.getSalesOrderLinesTotalAmount(trans, 9701));
		assertEquals(10.0, garmentService.getSalesOrderLinesTotalDiscount(trans, 9701));
		assertEquals(8.0, garmentService.getSalesOrderLinesEmblemTotalAmount(trans, 9701));
		assertEquals(2.0, garmentService.getSalesOrderLinesEmblemTotalDiscount(trans, 9701, 1));
	}

	@Test
	void wearerInventoryToIssueIsFoundWithTheDispenserOfItsEmployment() throws Exception {
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, GARMENTDISPENSER_ID) values (9710, 9711, 0, 9712)");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, CIRCINVENTORY) values (9713, 9710, 9714, 9715, 3)");
		// The lookup by employment, product and size finds inventory 9713 with circulating
		// inventory 3, and fills in the employment's dispenser 9712.
		WearerInventory wi = garmentService.getWearerInvMinInfoToIssue(trans, 9710, 9714, 9715);
		assertEquals(9713, wi.getID());
		assertEquals(3, wi.getCircInventory());
		assertEquals(9712, wi.getWearerEmployment().getGarmentDispenser().getID());
	}

	@Test
	void quittingWearerReleasesHisLockerAndEndsHisInventory() throws Exception {
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, TIMESTAMP) values (9730, 9731, 1, current_timestamp)");
		// Locker 9732 is at status 2 with delivery point 9733 and is held by employment 9734, the
		// wearer's only employment.
		sql("insert into LOCKER (LOCKER_ID, CUSTOMER_ID, BANK, LOCKER, LOCKERSTATUS, DELIVERYPOINT_ID, WEAREREMPLOYMENT_ID) values (9732, 9731, 'B3', '5', 2, 9733, 9734)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, LOCKER_ID) values (9734, 9730, 0, 9732)");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9735, 9734, 1, 1)");
		IPDWearer pdWearer = Main.applicationContext.getBean(IPDWearer.class);
		Wearer wearer = new Wearer(9730);
		// The wearer is loaded before the inactive date is set, so the update carries the stored
		// employments.
		pdWearer.load(trans, wearer);
		java.sql.Date quitDate = java.sql.Date.valueOf("2030-03-31");
		wearer.setDateInactive(quitDate);

		// Storing the quit is expected to free the locker (status 1) and copy its delivery point
		// onto the employment while clearing LOCKER_ID. It also dates both the wearer and the
		// inventory row inactive with the quit date.
		garmentService.updateWearer(wearer, true, trans, true, 0);

		assertEquals(1, number("select LOCKERSTATUS from LOCKER where LOCKER_ID = 9732"));
		assertEquals(9733, number("select DELIVERYPOINT_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 9734 and LOCKER_ID is null"));
		assertEquals(quitDate, column("select DATEINACTIVE from WEARER where WEARER_ID = 9730").get(0));
		assertEquals(quitDate, column("select DATEINACTIVE from WEARERINVENTORY where WEARERINVENTORY_ID = 9735").get(0));
	}

	@Test
	void workOrderMailGoesToTheWebUserWithTheExportedWorkOrdersAttached(@TempDir java.nio.file.Path folder) throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME, LANGUAGE_ID) values (9742, 'M9742', 'Mail plant', 1)");
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, LANGUAGE_ID, PLANT_ID, EMAILADDRESS) values (9740, 'web9740', 1, 9742, 'buyer@example.org')");
		sql("insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCTYPE, FROMACCOUNT, SUBJECT, BODY) values (9743, 9742, 5, 'orders@example.org', 'Your work orders', 'See attached')");
		String setting = "insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (?, 9742, ?, ?, ?)";
		sql(setting, 9744, "PDFEXPORTPATH", folder.resolve("pdf").toString(), "S");
		sql(setting, 9745, "SMTPSERVERNAME", "smtp.example.org", "S");
		sql(setting, 9746, "MAILPORT", "25", "I");
		// Reloading plant 9742's settings makes the PDF path and mail server settings inserted
		// above visible to the service.
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(9742));
		// The mail outbox folder comes from this system property, and the test reads the first
		// file found there.
		System.setProperty("obvatia.mail.outbox", folder.resolve("outbox").toString());
		WorkOrder wo = new WorkOrder(9741);
		wo.setWorkOrderNumber(9741);

		garmentService.sendWorkOrderViaEmail(trans, new ArrayList<Object>(List.of(wo)), 9740);

		String mail = java.nio.file.Files.readString(java.nio.file.Files.list(folder.resolve("outbox")).findFirst().get());
		// The mail must carry the web user's address, the subject from the email setting, and the
		// exported work order PDF under the PDF export path; the whole mail text is the failure
		// message.
		assertTrue(mail.contains("To: buyer@example.org") && mail.contains("Subject: Your work orders")
				&& mail.contains("X-Attachment: " + folder.resolve("pdf").resolve("WorkOrder_9741.pdf")), mail);
	}

	@Test
	void newProductConversionIsDeletedAtOnce() throws Exception {
		sql("insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, SOURCEPRODUCT_ID, STATUS, PRODUCTCATEGORY, TIMESTAMP) values (9750, 1, 0, '0', current_timestamp)");
		// A conversion at status 0 is deleted outright.
		garmentService.deleteProductConversion(trans, 9750);
		trans.commit();
		assertEquals(0, number("select count(*) from PRODUCTCONVERSION where PRODUCTCONVERSION_ID = 9750"));
	}

	@Test
	void wearerStoredWithANewLockerGetsItAndHisNewWorkOrdersAreCancelled() throws Exception {
		long cancelled = ScanTestData.status("WO", "50");
		long ordered = ScanTestData.status("WO", "05");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9760, 9760, 'Wearer customer')");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9761, 'R9761', 0)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9762, 9760, 1)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9763, 9762, 0)");
		// Work order 9764 is at the ordered status for employment 9763.
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, REASONCODE_ID, WEAREREMPLOYMENT_LINK_ID, DELIVERFROM, ORIGIN)"
				+ " values (9764, 9764, ?, 9761, 9763, 2, 0)", ordered);
		IPDWearer pdWearer = Main.applicationContext.getBean(IPDWearer.class);
		Wearer wearer = new Wearer(9762);
		pdWearer.load(trans, wearer);
		Locker locker = new Locker();
		locker.setBank("B4");
		locker.setLocker("9");
		locker.setCustomer(new Customer(9760));
		// The new locker has no id yet and is attached to the loaded employment, so storing the
		// wearer has to create it.
		locker.setDeliveryPoint(new DeliveryPoint(9765));
		((WearerEmployment) wearer.getWearerEmployments().get(0)).setLocker(locker);

		garmentService.updateWearerAndLockerOnTrans(trans, wearer, true, false, true, false, false);

		// After the store, the employment points to a new B4 locker at status 2, and its ordered
		// work order is at the cancelled status.
		long lockerID = number("select LOCKER_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = 9763");
		assertEquals(2, number("select LOCKERSTATUS from LOCKER where LOCKER_ID = ? and BANK = 'B4'", lockerID));
		assertEquals(cancelled, number("select STATUS_ID from WORKORDER where WORKORDER_ID = 9764"));
	}

	@Test
	void confirmedMountingOrderGetsASalesNoteForItsMountedSalesLines() throws Exception {
		long completed = ScanTestData.status("WO", "30");
		if (column("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = 'SEQ_WORKORDER_01'").isEmpty()) {
			sql("create sequence SEQ_WORKORDER_01 start with 70000");
		}
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9790, 'MOS97', 0)");
		// REASONCODEFORMOSALES names MOS97, the reason code the mounting order carries; plant 1's
		// settings are reloaded so the service sees it.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (9791, 1, 'REASONCODEFORMOSALES', 'MOS97', 'S')");
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9792, 9792, 'Mounting customer')");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (9793, 'P9793')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9794, 'S9794')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9795, 'F9795')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (9799, 'Q9799', 31999)");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (9796, 9792, 9793, 9794, 9795, date '2020-01-01')");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, REASONCODE_ID, DELIVERFROM, ORIGIN) values (9797, 9797, 1, 9792, 9790, 2, 0)");
		// A sales line with 3 ordered and 3 mounted, at price 12.
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REASONCODE_ID,"
				+ " REQUESTEDGRADE_ID, QUANTITYORDERED, SALESITEM, QUANTITYMOUNTED, SALESPRICE) values (9798, 9797, 9793, 9794, 9795, 9790, 9799, 3, 'Y', 3, 12)");
		WorkOrder mountingOrder = new WorkOrder(9797);
		Main.applicationContext.getBean(IPDWorkOrder.class).load(trans, mountingOrder);

		// The sales note is expected as a new work order linked by MOUNTINGORDER_ID, with origin 6
		// and a sequence number of at least 70000. It is completed, and its line is filled with
		// the 3 mounted.
		garmentService.createSalesNoteForConfirmMountingOrder(trans, java.sql.Date.valueOf("2031-02-03"), mountingOrder);
		trans.commit();

		long salesNote = number("select WORKORDER_ID from WORKORDER where MOUNTINGORDER_ID = 9797 and ORIGIN = 6 and WORKORDERNUMBER >= 70000");
		assertEquals(completed, number("select STATUS_ID from WORKORDER where WORKORDER_ID = ?", salesNote));
		assertEquals(3, number("select QUANTITYFILLED from WORKORDERLINE where WORKORDER_ID = ? and PRODUCT_LINK_ID = 9793", salesNote));
	}

	@Test
	void purchaseOrderLineForTheSameProductSizeAndGradeIsFoundOnItsOrder() throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (9800, 'P9800')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9801, 'S9801')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (9802, 'Q9802', 31998)");
		sql("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID) values (9803)");
		sql("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID, UNIQUEITEM)"
				+ " values (9804, 9803, 9800, 9801, 9802, 'N')");
		PurchaseOrderLine pol = new PurchaseOrderLine(9805);
		pol.setPurchaseOrderHeader(new PurchaseOrderHeader(9803));
		pol.setProduct(new obvatia.bl.product.Product(9800));
		pol.setSizeDefinition(new obvatia.bl.product.SizeDefinition(9801));
		pol.setQualityGrade(new QualityGrade(9802));
		assertEquals(9804, garmentService.existsPOL(trans, pol));
		pol.setUniqueitem(true);
		assertEquals(-1, garmentService.existsPOL(trans, pol));
	}

	@Test
	void dismountedRentalLinesAreTakenOffTheOnSiteInventory() throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9811, 9811, 'Dismounting customer')");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (9813, 'P9813')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9814, 'S9814')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9815, 'F9815')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (9816, 'Q9816', 31997)");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9817, 'R9817', 0)");
		sql("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (9818, 9812, 9813, 9814, 9815)");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, REASONCODE_ID) values (9810, 9810, 9811, 9812, 9817)");
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REASONCODE_ID,"
				+ " REQUESTEDGRADE_ID, QUANTITYORDERED, SALESITEM, QUANTITYMOUNTED) values (9819, 9810, 9813, 9814, 9815, 9817, 9816, 2, 'N', 2)");
		// RECORDONSITEINVENTORY is on for plant 1 only inside the try. finally deletes the setting
		// and reloads plant 1's settings even if the call fails, so later tests run without it.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (9820, 1, 'RECORDONSITEINVENTORY', 'Y', 'B')");
		try {
			AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
			WorkOrder dismountingOrder = new WorkOrder(9810);
			Main.applicationContext.getBean(IPDWorkOrder.class).load(trans, dismountingOrder);
			// The 2 mounted on a rental line (SALESITEM N) of distribution point 9812 are expected
			// as -2 on its product-list row, with the work order number as reference.
			garmentService.updateOnSiteInventoryForDismountingOrder(trans, dismountingOrder, java.sql.Date.valueOf("2031-04-05"));
			trans.commit();
		} finally {
			sql("delete from SYSTEMSETTING where SYSTEMSETTING_ID = 9820");
			AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		}
		assertEquals(-2, number("select QUANTITY from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = 9818 and REFERENCE = '9810'"));
	}

	@Test
	void mountedLinesPickedForTheRouteLeaveTheTruckStockAsStockTransactions() throws Exception {
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (610001, 610001, 1)");
		// The route control names truck code TR61, and truck TR61 sits on stockroom location
		// 610004, which is the location the stock is expected to leave from.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, TRUCKCODE) values (610002, 610001, 1, 'TR61')");
		sql("insert into TRUCK (TRUCK_ID, CODE, PLANT_ID, STOCKROOMLOCATION_ID) values (610003, 'TR61', 1, 610004)");
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (610005, 'R6105', 0)");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ROUTECONTROL_ID, ORIGIN) values (610006, 610006, 610002, 10)");
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, REASONCODE_ID, QUANTITYORDERED, CODEUNIQUELY, SALESITEM, QUANTITYMOUNTED)"
				+ " values (610007, 610006, 610005, 4, 'N', 'Y', 3)");
		sql("insert into PICKLISTLINE (PICKLISTLINE_ID, STOCKRESERVATIONPERGRADE_ID, QTYTOPICK, QTYPICKED) values (610008, 610009, 3, 3)");
		sql("insert into PICKLISTLINEORIGIN (PICKLISTLINEORIGIN_ID, PICKLISTLINE_ID, BASELINETABLE, BASELINETABLE_LINK_ID, BASELINETYPE)"
				+ " values (610010, 610008, 'WORKORDERLINE', 610007, 10)");

		// Of the two transaction types passed, the expected stock transaction carries the second,
		// 610012.
		garmentService.registerStockMovements(trans, 610006, false, new obvatia.bl.scan.TransactionType(610011),
				new obvatia.bl.scan.TransactionType(610012), java.sql.Date.valueOf("2031-05-06"));
		trans.commit();

		// One stock transaction of quantity 3 is linked to the line. It holds -3, type 610012,
		// reservation 610009, location 610004, work order number 610006 and origin 10.
		long stockTransaction = number("select STOCKTRANSACTION_ID from WORKORDERSTOCKTRANSACTION where WORKORDERLINE_ID = 610007 and QUANTITY = 3");
		assertEquals(List.of("-3/610012/610009/610004/610006/10"), column("select QUANTITY || '/' || TRANSACTIONTYPE_ID || '/' || STOCKRESERVATIONPERGRADE_ID"
				+ " || '/' || FROMSTOCKROOMLOCATION_ID || '/' || WORKORDERNUMBER || '/' || ORIGIN from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?", stockTransaction));
	}

	@Test
	void activeGarmentConversionWithAnOpenWorkOrderForItsPhaseInProductIsNotDeleted() throws Exception {
		sql("insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, SOURCEPRODUCT_ID, STATUS, PRODUCTCATEGORY, TIMESTAMP) values (610501, 1, 1, '0', current_timestamp)");
		sql("insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID) values (610502, 610501)");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID) values (610503, 610504, 610505)");
		sql("insert into PHASEOUTWEARERINVENTORY (PHASEOUTWEARERINVENTORY_ID, PHASEINWEARERINVENTORY_ID, PRODUCTCONVERSIONSIZE_ID) values (610506, 610503, 610502)");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, WEAREREMPLOYMENT_LINK_ID) values (610507, 610507, 610504)");
		// Active conversion (status 1) whose size row leads to a phase-in inventory for product
		// 610505, while work order 610507 for the same employment orders that product.
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED) values (610508, 610507, 610505, 1)");

		obvatia.exceptions.DeleteProductConversionException refused = assertThrows(obvatia.exceptions.DeleteProductConversionException.class,
				() -> garmentService.deleteProductConversion(trans, 610501));
		// The refusal has type 3, and the conversion row is still there.
		assertEquals(3, refused.getType());
		assertEquals(1, number("select count(*) from PRODUCTCONVERSION where PRODUCTCONVERSION_ID = 610501"));
	}

	@Test
	void deliveryHistoryOfAMountedLineIsCreatedAndThenAddsTheNextLineOfTheSameDay() throws Exception {
		obvatia.bl.delivery.PackingNote packingNote = new obvatia.bl.delivery.PackingNote(610601);
		packingNote.setProcessBU(new BusinessUnit(1));
		packingNote.setInvoiceBU(new BusinessUnit(1));
		obvatia.bl.delivery.PackingNoteLine line = new obvatia.bl.delivery.PackingNoteLine(610602);
		line.setPackingNote(packingNote);
		line.setProduct(new obvatia.bl.product.Product(610603));
		line.setSizeDefinition(new obvatia.bl.product.SizeDefinition(610604));
		line.setFinishingMethod(new obvatia.bl.product.FinishingMethod(610605));
		// Packing note line with standard 4, variation 1, 5 to deliver and 3 delivered.
		line.setStandardAmount(4);
		line.setVariationAmount(1);
		line.setToBeDeliveredAmount(5);
		line.setDeliveredAmount(3);
		java.sql.Date date = java.sql.Date.valueOf("2031-06-07");
		Customer customer = new Customer(610606);
		obvatia.bl.customer.Department department = new obvatia.bl.customer.Department(610607);
		obvatia.bl.customer.DistributionPoint distributionPoint = new obvatia.bl.customer.DistributionPoint(610608);

		// Worked case: the first call creates the history row, and the second for the same day and
		// point adds to it. Delivered becomes 3 + 3 = 6, shortage (5 - 3) x 2 = 4 and standard 4 +
		// 4 = 8, while ordered stays at the 10 passed in; one row results.
		garmentService.createOrUpdateDeliveryHistory(trans, date, customer, department, distributionPoint, line, null, false, 10);
		garmentService.createOrUpdateDeliveryHistory(trans, date, customer, department, distributionPoint, line, null, false, 10);
		trans.commit();

		assertEquals(List.of("10/6/4/8/610602"), column("select AMOUNTORDERED || '/' || AMOUNTDELIVERED || '/' || AMOUNTSHORTAGE || '/' || AMOUNTSTANDARD"
				+ " || '/' || PACKINGNOTELINE_ID from DELIVERYHISTORY where CUSTOMER_ID = 610606 and DISTRIBUTIONPOINT_ID = 610608 and PACKINDICATION = 1"));
	}

	@Test
	void confirmedMountingOrderAddsItsMountedQuantityAboveTheFirstDeliveryToItsRentalAdjustment() throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE, PERCENTAGEFIRSTDELIVERY) values (610701, 'P6107', 50)");
		// Adjustment with quantity 2 that the mounted line refers to; the product has
		// first-delivery percentage 50.
		sql("insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, STARTSERVICE)"
				+ " values (610702, 610703, date '2031-07-01', 2, 'N')");
		sql("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN) values (610704, 610704, 10)");
		sql("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, RENTALQTYADJUSTMENT_ID, QUANTITYMOUNTED, QUANTITYFIRSTDELIVERY)"
				+ " values (610705, 610704, 610701, 610702, 6, 3)");

		// Worked case: the 6 mounted are added to quantity 2, giving 8, and the first-delivery
		// quantity ends at 6.
		garmentService.updateRentalQuantitiesForConfirmMountingOrder(trans, 610704, java.sql.Date.valueOf("2031-07-02"), 610704, false);
		trans.commit();
		assertEquals(List.of("8/6"), column("select QUANTITY || '/' || QUANTITYFIRSTDELIVERY from RENTALQUANTITYADJUSTMENT where RENTALQUANTITYADJUSTMENT_ID = 610702"));

		obvatia.exceptions.ConfirmMountingOrderException refused = assertThrows(obvatia.exceptions.ConfirmMountingOrderException.class,
				() -> garmentService.updateRentalQuantitiesForConfirmMountingOrder(trans, 610706, java.sql.Date.valueOf("2031-07-02"), 610706, false));
		assertEquals(1, refused.getErrorType());
	}

	@Test
	void confirmedMountingOrderGetsADeliveredPackingNoteWithALinePerMountedRentalLine() throws Exception {
		long delivered = ScanTestData.status("PN", "30");
		// The code is set to G2 to match the SEQ_DELIVERYNOTE_G2 sequence created below when it is
		// missing.
		trans.getSession().getCurrentBusinessUnit().setCode("G2");
		if (column("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = 'SEQ_DELIVERYNOTE_G2'").isEmpty()) {
			sql("create sequence SEQ_DELIVERYNOTE_G2 start with 610800");
		}
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (610801, 'P6108')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (610802, 610803, 610801, 610804, 610805, date '2020-01-01')");
		// The work order exists only in memory: a distribution point on delivery point 610809 and
		// one line with 4 mounted for the customer's product-list item.
		WorkOrder wo = new WorkOrder(610806);
		wo.setWorkOrderNumber(610806);
		wo.setCustomer(new Customer(610803));
		wo.setDepartment(new obvatia.bl.customer.Department(610807));
		obvatia.bl.customer.DistributionPoint distributionPoint = new obvatia.bl.customer.DistributionPoint(610808);
		distributionPoint.setDeliveryPoint(new DeliveryPoint(610809));
		wo.setDistributionPoint(distributionPoint);
		WorkOrderLine line = new WorkOrderLine(610810);
		line.setProduct(new obvatia.bl.product.Product(610801));
		line.setSizeDefinition(new obvatia.bl.product.SizeDefinition(610804));
		line.setFinishingMethod(new obvatia.bl.product.FinishingMethod(610805));
		line.setQtyMounted(4);
		wo.setAllWorkOrderLines(new ArrayList<Object>(List.of(line)));

		// Expected result: a packing note at the delivered status with a line of 4 delivered and
		// origin 10, plus a delivery history row with 4 delivered and no shortage.
		garmentService.createPackingNoteAndDeliveryHistoriesForConfirmMountingOrder(trans, java.sql.Date.valueOf("2031-08-09"), wo, 1,
				new obvatia.bl.customer.StandardDelivery());
		trans.commit();

		long packingNote = number("select PACKINGNOTE_ID from PACKINGNOTE where DISTRIBUTIONPOINT_ID = 610808 and STATUS_ID = ?", delivered);
		assertEquals(List.of("4/10"), column("select DELIVEREDAMOUNT || '/' || ORIGIN from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = 610801", packingNote));
		assertEquals(List.of("4/0"), column("select AMOUNTDELIVERED || '/' || AMOUNTSHORTAGE from DELIVERYHISTORY where DISTRIBUTIONPOINT_ID = 610808 and PRODUCT_ID = 610801"));
	}
}
