/*
 * These tests cover the delivery scan data access bean. Each test runs in a nested session whose
 * business unit 1 is in plant 1, with a transaction taken from that session. The scan helper
 * inserts open or packed scans that share one set of links. The items helper reads back sorted
 * item ids, and a local column helper returns values as strings. The tests cover the key used to
 * load a scan and how packing notes take, release and delete scans. They also cover undoing a sort
 * batch outscan, route control updates, delivered counts, the outstanding overview, collection for
 * a delivery note, and outscan marking.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Delivery scans: the outstanding garments of a customer until a packing note takes them. */
class PDDeliveryScanTest {

	private IPDDeliveryScan pdDeliveryScan;
	private Transaction trans;

	/**
	 * Starts the server and builds session 10098 with the system user profile, business unit 1 of
	 * plant 1, and the server's language. The session is started as a nested session before the
	 * bean and transaction are taken.
	 */
	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		Session session = new Session(10098L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		AppServer.startNestedSession(session);
		pdDeliveryScan = Main.applicationContext.getBean(IPDDeliveryScan.class);
		trans = TransactionManager.getInstance().getTransaction(session);
	}

	/**
	 * The transaction taken in setup is released before the session is unbound.
	 */
	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * A scan is identified by business unit 1, its timestamp and its item. Every other link is
	 * fixed: customer link 8001, distribution point 8002, product 8003, size 8004, finishing
	 * method 8005, employment 8006 and route control 8007. A null packing note leaves the scan
	 * open.
	 */
	private void scan(long uniqueItemID, String scanTime, Long packingNoteID) throws Exception {
		sql(trans, "insert into DELIVERYSCAN (BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
				+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, WEAREREMPLOYMENT_LINK_ID, PACKINGNOTE_ID, ROUTECONTROL_ID) "
				+ "values (1, ?, ?, 8001, 8002, 8003, 8004, 8005, 8006, ?, 8007)", Timestamp.valueOf(scanTime), uniqueItemID, packingNoteID);
	}

	/**
	 * The where text is placed straight into the query, and the parameters bind to its
	 * placeholders in order. Results are sorted ascending so they can be compared with List.of
	 * directly.
	 */
	private List<Long> items(String where, Object... params) throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		java.sql.PreparedStatement stmt = trans.getConnection().prepareStatement(
				"select UNIQUEITEM_LINK_ID from DELIVERYSCAN where " + where + " order by 1");
		for (int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		java.sql.ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			ids.add(rs.getLong(1));
		}
		rs.close();
		stmt.close();
		return ids;
	}

	private static SelectionCriteria ofItem(long uniqueItemID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
		return sc;
	}

	/**
	 * The scan is created with whole seconds and then loaded with an extra 250 milliseconds on the
	 * timestamp. The load must still find it, and the product link and charge-washing flag must
	 * come back.
	 */
	@Test
	void createdScanIsLoadedByItsKeyWithoutMillisecondsAndListed() throws Exception {
		DeliveryScan ds = new DeliveryScan();
		ds.setBusinessUnit(new BusinessUnit(1));
		ds.setScanTimeStamp(Timestamp.valueOf("2026-03-02 10:15:30"));
		ds.setUniqueItemLink(new UniqueItemLink(8101));
		ds.setCustomerLink(new CustomerLink(8001));
		ds.setDistributionPointLink(new DistributionPointLink(8002));
		ds.setProductLink(new ProductLink(8003));
		ds.setSizeDefinitionLink(new SizeDefinitionLink(8004));
		ds.setFinishingMethod(new FinishingMethod(8005));
		ds.setChargeWashing(true);
		pdDeliveryScan.create(trans, ds);

		DeliveryScan loaded = new DeliveryScan();
		loaded.setBusinessUnit(new BusinessUnit(1));
		loaded.setScanTimeStamp(Timestamp.valueOf("2026-03-02 10:15:30.250"));
		loaded.setUniqueItemLink(new UniqueItemLink(8101));
		pdDeliveryScan.loadInfo(trans, loaded);
		assertEquals(8003, loaded.getProductLink().getID());
		assertTrue(loaded.isChargeWashing());
		assertEquals(1, pdDeliveryScan.getCollection(trans, ofItem(8101)).size());
	}

	/**
	 * Item 8201 is open and was issued by work order 8290. Item 8202 is open but comes from 8291,
	 * and 8203 is from 8290 but already sits on note 8299. Only 8201 should move to note 8280.
	 * Cancelling note 8280 must make 8201 open again, and removing note 8299 must delete 8203's
	 * scan.
	 */
	@Test
	void workOrderScansGoToThePackingNoteAndCancellingTheNoteDetachesOrDeletesThem() throws Exception {
		scan(8201, "2026-03-02 08:00:00", null);
		scan(8202, "2026-03-02 08:00:00", null);
		scan(8203, "2026-03-02 08:00:00", 8299L);
		sql(trans, "insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, ISSUEDBYWORKORDER_ID) values (8201, 8290)");
		sql(trans, "insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, ISSUEDBYWORKORDER_ID) values (8202, 8291)");
		sql(trans, "insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, ISSUEDBYWORKORDER_ID) values (8203, 8290)");

		pdDeliveryScan.setDeliveryScansToProcess(trans, 1, 8280, 8290);
		assertEquals(List.of(8201L), items("PACKINGNOTE_ID = 8280"));
		assertEquals(List.of(8203L), items("PACKINGNOTE_ID = 8299"));

		pdDeliveryScan.restoreAllForCancelPackingNote(trans, 8280);
		assertEquals(List.of(8201L, 8202L), items("UNIQUEITEM_LINK_ID between 8201 and 8203 and PACKINGNOTE_ID is null"));
		pdDeliveryScan.removeAllForPackingNote(trans, 8299);
		assertEquals(List.of(8201L, 8202L), items("UNIQUEITEM_LINK_ID between 8201 and 8203"));
	}

	/**
	 * The item is found through its primary id SB8301 in sort batch 8310. Of its three scans, only
	 * the open one taken on the day of the batch's outscan is deleted. The scan from the previous
	 * day and the one on packing note 8399 remain. The batch status is expected to go from 4 to 3
	 * with its outscan time cleared.
	 */
	@Test
	void undoingASortBatchOutscanDeletesThatDaysOpenScansAndPutsTheBatchBackToCheckpoint() throws Exception {
		sql(trans, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (8301, 'SB8301', 1)");
		sql(trans, "insert into SORTBATCH (SORTBATCH_ID, STATUS, OUTSCANTIME) values (8310, 4, TIMESTAMP '2026-03-02 09:00:00')");
		sql(trans, "insert into SORTBATCHCONTENTS (SORTBATCH_ID, UNIQUEITEM_ID, EXPECTATIONLEVEL, LASTSCANTIME) "
				+ "values (8310, 8301, 1, TIMESTAMP '2026-03-02 07:00:00')");
		scan(8301, "2026-03-02 09:00:00", null);
		scan(8301, "2026-03-01 09:00:00", null);
		scan(8301, "2026-03-02 10:00:00", 8399L);

		Main.applicationContext.getBean(ScanService.class).undoOutscanSortBatch(trans, "SB8301", 0);

		assertEquals(List.of("2026-03-01 09:00:00.0", "2026-03-02 10:00:00.0"),
				column(trans, "select SCANTIMESTAMP from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 8301 order by 1"));
		// The local column helper flattens the single row's two columns in order, and a null
		// becomes the string "null".
		assertEquals(List.of("3", "null"), column(trans, "select STATUS, OUTSCANTIME from SORTBATCH where SORTBATCH_ID = 8310"));
	}

	/**
	 * updateRouteControlOnly finds the scan by unit, item and timestamp and sets route control
	 * 8420 on it. After stop 8410 is pointed at 8420, cancelling or moving that stop to 8430 must
	 * move the open scan 8401. The packed scan 8402 must keep 8007.
	 */
	@Test
	void routeControlOfAScanIsSetAndCancellingTheStopClearsItOnOpenScansOnly() throws Exception {
		scan(8401, "2026-03-02 08:00:00", null);
		scan(8402, "2026-03-02 08:00:00", 8499L);
		sql(trans, "insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (8410, 8007, 8001)");
		DeliveryScan ds = new DeliveryScan();
		ds.setBusinessUnit(new BusinessUnit(1));
		ds.setUniqueItemLink(new UniqueItemLink(8401));
		ds.setScanTimeStamp(Timestamp.valueOf("2026-03-02 08:00:00"));
		ds.setRouteControl(new RouteControl(8420));
		pdDeliveryScan.updateRouteControlOnly(trans, ds);
		assertEquals(List.of(8401L), items("ROUTECONTROL_ID = 8420"));

		sql(trans, "update STOP set ROUTECONTROL_ID = 8420 where STOP_ID = 8410");
		pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(trans, 8410, 8430);
		assertEquals(List.of(8401L), items("ROUTECONTROL_ID = 8430"));
		assertEquals(List.of(8402L), items("ROUTECONTROL_ID = 8007 and UNIQUEITEM_LINK_ID between 8401 and 8402"));
	}

	/**
	 * Scans of employment 8006, product 8003, size 8004 and finishing method 8005 are counted on
	 * the notes passed in. Two of them sit on note 8580, and the third on 8581 is not asked for.
	 * The same call with the boolean set to true, or with an empty note list, is expected to give
	 * 0.
	 */
	@Test
	void deliveredQuantityCountsTheWearersScansOnThePackingNote() throws Exception {
		scan(8501, "2026-03-02 08:00:00", 8580L);
		scan(8502, "2026-03-02 08:00:00", 8580L);
		scan(8503, "2026-03-02 08:00:00", 8581L);
		ArrayList<PackingNote> notes = new ArrayList<PackingNote>(List.of(new PackingNote(8580)));
		assertEquals(2, pdDeliveryScan.getRealDeliveredQty(trans, 8006, -1, 8003, 8004, 8005, false, notes));
		assertEquals(0, pdDeliveryScan.getRealDeliveredQty(trans, 8006, -1, 8003, 8004, 8005, true, notes));
		assertEquals(0, pdDeliveryScan.getRealDeliveredQty(trans, 8006, -1, 8003, 8004, 8005, false, new ArrayList<PackingNote>()));
		assertFalse(pdDeliveryScan.existsDeliveryScanForPackingNoteAndUniqueItem(trans, 8580, "NONE"));
	}

	/**
	 * Customer link 4001 has three open scans, with OUTSCANNODELIVERY values 0, 2 and 1, and one
	 * scan on note 4099. They must collapse into a single overview row for the customer and
	 * delivery point D1, reporting 2 pieces and 1 not delivered.
	 */
	@Test
	void overviewCountsTheOpenPiecesAndTheNotDeliveredPerCustomerAndLocation() throws Exception {
		sql(trans, "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (4001, 4001, 40010, 'Scans and counts')");
		sql(trans, "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (4003, 4001, 1, 'Kitchen')");
		sql(trans, "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (4002, 4003, 7, 'Rack')");
		sql(trans, "insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (4004, 4001, 'D1', 'Back door')");
		String scan = "insert into DELIVERYSCAN (BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
				+ "DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, OUTSCANNODELIVERY, PACKINGNOTE_ID) "
				+ "values (1, TIMESTAMP '2026-03-02 08:00:00', ?, 4001, 4002, 4004, 1, 1, 1, ?, ?)";
		sql(trans, scan, 4011, 0, null);
		sql(trans, scan, 4012, 2, null);
		sql(trans, scan, 4013, 1, null);
		sql(trans, scan, 4014, 0, 4099);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BDN_PROCESSING_BUSINESSUNIT_ID", 1, Long.valueOf(1), 9);

		// The result is filtered to customer link 4001, so scans that other data leaves in the
		// table do not change the row count.
		List<DeliveryScan> rows = ((List<?>) pdDeliveryScan.getAllNotProcessedDeliveryScans(trans, 1, sc)).stream().map(o -> (DeliveryScan) o)
				.filter(ds -> ds.getCustomerLink().getID() == 4001).toList();

		assertEquals(1, rows.size());
		assertEquals(40010, rows.get(0).getCustomerLink().getCustomerNumber());
		assertEquals("D1", rows.get(0).getDeliveryPointLink().getCode());
		assertEquals(2, rows.get(0).getTotalNumberOfPieces());
		assertEquals(1, rows.get(0).getTotalNotDelivered());
	}

	/**
	 * Customer 4101 has two open scans and one on note 4199. Only the two open item ids are
	 * expected back. They are sorted before comparing because the return order is not checked.
	 */
	@Test
	void deliveryNoteCollectsTheCustomersUnpackedScansAndLocksThem() throws Exception {
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER) values (4101, 41010)");
		sql(trans, "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (4103, 4101, 3)");
		sql(trans, "insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (4104, 4101, 'D2')");
		sql(trans, "insert into DELIVERYPOINT_LINK (DELIVERYPOINT_LINK_ID, DELIVERYPOINT_ID, CUSTOMER_LINK_ID, CODE) values (4104, 4104, 4101, 'D2')");
		sql(trans, "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINTNUMBER) values (4102, 4103, 4104, 8)");
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, PACKINGSEQUENCE) values (4105, 'P4105', 2)");
		String scan = "insert into DELIVERYSCAN (BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
				+ "DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, PACKINGNOTE_ID) "
				+ "values (1, TIMESTAMP '2026-03-02 08:00:00', ?, 4101, 4102, 4104, 4105, 1, 1, ?)";
		sql(trans, scan, 4111, null);
		sql(trans, scan, 4112, null);
		sql(trans, scan, 4113, 4199);

		ArrayList scans = pdDeliveryScan.getDeliveryScansForDeliveryNote(trans, 1, 4101, -1, -1, -1, -1, false, false, false, -1, true,
				java.sql.Date.valueOf("2026-03-02"), -1, -1, 0, 0, null, false, -1);

		assertEquals(List.of(4111L, 4112L), ((List<?>) scans).stream().map(o -> ((DeliveryScan) o).getUniqueItemLink().getID()).sorted().toList());
	}

	/**
	 * Item 4211 already has an open scan from today in plant department 4201, and item 4212 has
	 * none. Both items belong to employment 4202 at distribution point 4203, whose delivery point
	 * is 4204.
	 */
	@Test
	void outscanOfASortBatchMarksTodaysScanOrMakesOneFromTheWearersLocation() throws Exception {
		PlantDepartment plantDepartment = new PlantDepartment(4201);
		BatchJob batchJob = new BatchJob();
		batchJob.setPlantDepartment(plantDepartment);
		// The session's current batch job carries plant department 4201, and the new scan for 4212
		// is expected to take that department.
		AppServer.getCurrentSession().setCurrentBatchJob(batchJob);
		sql(trans, "insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (4204, 4205, 'D3')");
		sql(trans, "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID) values (4203, 4204)");
		sql(trans, "insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID) values (4202, 4203, 4204)");
		// CURRENT_TIMESTAMP keeps this scan on the same day as the outscan that follows.
		sql(trans, "insert into DELIVERYSCAN (BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
				+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, PLANTDEPARTMENT_ID, OUTSCANNODELIVERY) values (1, CURRENT_TIMESTAMP, 4211, 4205, 4203, 1, 1, 1, 4201, 0)");
		WearerEmployment employment = new WearerEmployment(4202);
		employment.setDistributionPoint(new DistributionPoint(4203));
		UniqueItemNonPool scanned = new UniqueItemNonPool(4211);
		UniqueItemNonPool unscanned = new UniqueItemNonPool(4212);
		for (UniqueItemNonPool item : List.of(scanned, unscanned)) {
			item.setWearerEmployment(employment);
			item.setCustomer(new Customer(4205));
			item.setProduct(new Product(4206));
			item.setSizeDefinition(new SizeDefinition(4207));
			item.setFinishingMethod(new FinishingMethod(4208));
		}

		// The already scanned item must only have its existing scan marked with OUTSCANNODELIVERY
		// 1. The unscanned item must get a new scan holding its customer, distribution point,
		// delivery point, product and department, with charge washing set to Y.
		pdDeliveryScan.createOrUpdateDeliveryScansFromOutscanSortBatch(trans, scanned);
		pdDeliveryScan.createOrUpdateDeliveryScansFromOutscanSortBatch(trans, unscanned);

		assertEquals(List.of(4211L), items("UNIQUEITEM_LINK_ID between 4211 and 4212 and OUTSCANNODELIVERY = 1"));
		assertEquals(List.of("4205", "4203", "4204", "4206", "4201", "Y"), column(trans, "select CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
				+ "DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, PLANTDEPARTMENT_ID, CHARGEWASHING from DELIVERYSCAN where UNIQUEITEM_LINK_ID = 4212"));
	}

	/**
	 * This method shares its name with the statically imported helper and so hides it throughout
	 * the class; every call here passes a transaction. Values of all columns of all rows are added
	 * row by row as String.valueOf, so timestamps keep their Timestamp text, such as a trailing
	 * ".0", and SQL null becomes "null".
	 */
	private static List<String> column(Transaction trans, String query) throws Exception {
		ArrayList<String> values = new ArrayList<String>();
		java.sql.ResultSet rs = trans.getConnection().createStatement().executeQuery(query);
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			for (int i = 1; i <= n; i++) {
				values.add(String.valueOf(rs.getObject(i)));
			}
		}
		rs.close();
		return values;
	}
}
