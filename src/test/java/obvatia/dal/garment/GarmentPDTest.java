/*
 * Tests the garment PD beans against the server database: storing work-order lines with their
 * modifications and the executor derived from them, the purchase-order address, purchase request
 * and order links of reserved stock, pick-list links, sales employee lookup, finishing-method
 * changes, sales-order invoicing and issue loading. Each test seeds rows with plain SQL over one
 * server transaction opened in bind and released in unbind, then calls the bean and checks
 * results, often re-reading columns through longs. Status ids come from ScanTestData.status by
 * type and code, so tests refer to statuses by code rather than by fixed ids.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Work-order lines stored with their modifications (the line is executed by the highest executor of
 * its modifications), and the address of a purchase order.
 */
class GarmentPDTest {

	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Runs a query with one long parameter and returns its first column in row order, with an
	 * empty list when no row matches. Statement and result set close even when a read fails.
	 */
	private List<Long> longs(String query, long id) throws Exception {
		List<Long> values = new ArrayList<Long>();
		try (java.sql.PreparedStatement stmt = trans.getConnection().prepareStatement(query)) {
			stmt.setLong(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getLong(1));
				}
			}
		}
		return values;
	}

	/**
	 * Builds a modification reference with only its id and sequence number set. The sequence is
	 * narrowed to short, so values must fit that range.
	 */
	private static WorkOrderLineModification modification(long id, int sequence) {
		WorkOrderLineModification modification = new WorkOrderLineModification(id);
		modification.setSequenceNumber((short) sequence);
		return modification;
	}

	@Test
	void workOrderLineIsStoredWithItsModificationsAndExecutedByTheirHighestExecutor() throws Exception {
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		// Modification 9701 is executed by 2 and 9702 by 3. The line's executor is expected to be
		// the higher of its modifications' values.
		sql(trans, "insert into MODIFICATION (MODIFICATION_ID, CODE, EXECUTEDBY) values (9701, 'HEM', 2)");
		sql(trans, "insert into MODIFICATION (MODIFICATION_ID, CODE, EXECUTEDBY) values (9702, 'NAME', 3)");
		WorkOrderLine line = new WorkOrderLine();
		line.setWorkOrder(new WorkOrder(9700));
		line.setProduct(new Product(9703));
		line.setSizeDefinition(new SizeDefinition(9704));
		line.setFinishingMethod(new FinishingMethod(9705));
		line.setRequestedGrade(new QualityGrade(9706));
		line.setQuantityOrdered(4);
		line.setAllWorkOrderLineModification(new ArrayList<Object>(List.of(modification(9701, 1), modification(9702, 2))));
		// Flag 'I' makes storeAll insert the line, and 'U' further down makes it update.
		line.setDbFlag('I');
		pdWorkOrderLine.storeAll(trans, 9700, new ArrayList<Object>(List.of(line)));

		// storeAll sets the new id on the line object itself, which later queries use.
		long id = line.getID();
		assertEquals(List.of(id), longs("select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?", 9700));
		assertEquals(List.of(9701L, 9702L), longs("select MODIFICATION_ID from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ? order by SEQUENCENUMBER", id));
		// Executors 2 and 3 give 3.
		assertEquals(List.of(3L), longs("select EXECUTEDBY from WORKORDERLINE where WORKORDERLINE_ID = ?", id));
		// Product, size and finishing codes are added only for the listing query, because storeAll
		// above already wrote the line without them.
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE) values (9703, 'P9703')");
		sql(trans, "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9704, 'S9704')");
		sql(trans, "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9705, 'F9705')");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("product", 9703);
		WorkOrderLine listed = (WorkOrderLine) pdWorkOrderLine.getCollection(trans, sc).get(0);
		assertEquals(List.of(id, 4L), List.of(listed.getID(), (long) listed.getQuantityOrdered()));

		// Storing with only 9701 replaces the modification rows instead of adding to them, and the
		// executor drops to 2.
		line.setAllWorkOrderLineModification(new ArrayList<Object>(List.of(modification(9701, 1))));
		line.setDbFlag('U');
		pdWorkOrderLine.storeAll(trans, 9700, new ArrayList<Object>(List.of(line)));
		assertEquals(List.of(9701L), longs("select MODIFICATION_ID from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?", id));
		assertEquals(List.of(2L), longs("select EXECUTEDBY from WORKORDERLINE where WORKORDERLINE_ID = ?", id));

		line.setAllWorkOrderLineModification(new ArrayList<Object>(List.of(modification(9702, 1))));
		// create inserts a new row even though the line object already has an id, and returns the
		// new id. Its modifications are stored under that id, and 9702 alone gives executor 3.
		long own = pdWorkOrderLine.create(trans, line);
		assertEquals(List.of(9702L), longs("select MODIFICATION_ID from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?", own));
		assertEquals(List.of(3L), longs("select EXECUTEDBY from WORKORDERLINE where WORKORDERLINE_ID = ?", own));
	}

	@Test
	void purchaseOrderAddressIsSavedLoadedAndUpdatedUnderItsHeaderAndAnUnknownHeaderIsRefused() throws Exception {
		IPDPurchaseOrderAddressInfo pdAddress = Main.applicationContext.getBean(IPDPurchaseOrderAddressInfo.class);
		// The address is keyed by the purchase order header id, and create returns that same id,
		// 9710.
		PurchaseOrderAddressInfo address = new PurchaseOrderAddressInfo(9710);
		address.setName("Laundry North");
		address.setCity("Ghent");
		assertEquals(9710, pdAddress.create(trans, address));

		PurchaseOrderAddressInfo loaded = new PurchaseOrderAddressInfo(9710);
		pdAddress.load(trans, loaded);
		assertEquals("Laundry North", loaded.getName());
		assertEquals("Ghent", loaded.getCity());

		loaded.setCity("Bruges");
		// storeAll under header 9710 updates the existing address, and a fresh load sees the new
		// city.
		pdAddress.storeAll(trans, 9710, new ArrayList<Object>(List.of(loaded)));
		PurchaseOrderAddressInfo reloaded = new PurchaseOrderAddressInfo(9710);
		pdAddress.load(trans, reloaded);
		assertEquals("Bruges", reloaded.getCity());

		// Header 9711 has no address. Loading it throws NoDataFoundException, and so does an
		// update flagged 'U', rather than changing nothing quietly.
		assertThrows(NoDataFoundException.class, () -> pdAddress.load(trans, new PurchaseOrderAddressInfo(9711)));
		PurchaseOrderAddressInfo unknown = new PurchaseOrderAddressInfo(9711);
		unknown.setDbFlag('U');
		assertThrows(NoDataFoundException.class, () -> pdAddress.storeAll(trans, 9711, new ArrayList<Object>(List.of(unknown))));
	}

	@Test
	void stockReservedForOpenWorkOrderLinesIsRequestedAndThenOrderedOnAPurchaseOrderLine() throws Exception {
		// Only the id of work-order status 10 is kept for the order below. The other statuses are
		// registered but their ids are not used.
		long approved = obvatia.bl.scan.ScanTestData.status("WO", "10");
		obvatia.bl.scan.ScanTestData.status("WO", "20");
		obvatia.bl.scan.ScanTestData.status("WO", "25");
		obvatia.bl.scan.ScanTestData.status("PO", "40");
		obvatia.bl.scan.ScanTestData.status("PO", "50");
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		sql(trans, "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID, DELIVERFROM, APPROVALUSER_ID) values (9720, 9720, ?, 2, 1)", approved);
		// Ordered 5, filled 1 and cancelled 0 leave 4 outstanding, matching the reservation
		// quantity of 4 on reservation 9722.
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (9721, 9720, 5, 1, 0)");
		sql(trans, "insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY) values (9721, 1, 9722, 1, 4)");

		// Linking reservation 9722 to purchase request 9723 touches one work-order line and
		// records the 4 reserved pieces as requested stock.
		assertEquals(1, pdWorkOrderLine.updateWOLPurchaseRequest(trans, 9722, 9723));
		assertEquals(List.of(4L), longs("select REQUESTEDSTOCK from WORKORDERLINEPURCHREQ where PURCHASEREQUEST_ID = ?", 9723));
		assertEquals(true, pdWorkOrderLine.linkedToPurchReqOrPurchOrder(trans, 9720, 9721, true, false, false));
		pdWorkOrderLine.updateWOLPurchaseOrderLine(trans, 9723, 9724);
		assertEquals(List.of(4L), longs("select QTYORDEREDSTOCK from WORKORDERLINEPURCHORDLINE where PURCHASEORDERLINE_ID = ?", 9724));
		// Once the stock is on order, a new request for the same reservation links no lines.
		assertEquals(0, pdWorkOrderLine.updateWOLPurchaseRequest(trans, 9722, 9725));
		// Header and line rows let getPurchaseWorkOrderLines find the line by header 9726. The
		// approval user 1 set on the work order is expected to load with the name ABSADM.
		sql(trans, "insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID) values (9726)");
		sql(trans, "insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID) values (9724, 9726)");
		WorkOrderLine onOrder = (WorkOrderLine) pdWorkOrderLine.getPurchaseWorkOrderLines(trans, 9726, 9720).get(0);
		assertEquals(List.of(9721L, 9724L, "ABSADM"), List.of(onOrder.getID(), onOrder.getPurchaseOrderLine().getID(),
				onOrder.getWorkOrder().getApprovalUser().getName()));
	}

	@Test
	void workOrderLineOnAnOpenPickListIsLinkedAndKeepsWhatIsNeitherPickedNorCancelledOutstanding() throws Exception {
		long open = obvatia.bl.scan.ScanTestData.status("PL", "10");
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		// Ordered 10, picked 4, and 2 cancelled on the origin row that links the pick-list line to
		// the work-order line.
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED) values (610101, 610100, 10)");
		sql(trans, "insert into PICKLIST (PICKLIST_ID, STATUS_ID, ORIGIN) values (610102, ?, 2)", open);
		sql(trans, "insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, QTYTOPICK, QTYPICKED) values (610103, 610102, 10, 4)");
		sql(trans, "insert into PICKLISTLINEORIGIN (PICKLISTLINEORIGIN_ID, PICKLISTLINE_ID, BASELINETABLE, BASELINETABLE_LINK_ID, BASELINETYPE, QTYCANCELLED)"
				+ " values (610104, 610103, 'WORKORDERLINE', 610101, 0, 2)");

		// The list filters which pick-list statuses count. With 10 the open pick list is found,
		// and with only 40 it isn't.
		assertEquals(true, pdWorkOrderLine.isWorkOrderLineLinkedToPickList(trans, 610101, new ArrayList<Object>(List.of(10))));
		assertEquals(false, pdWorkOrderLine.isWorkOrderLineLinkedToPickList(trans, 610101, new ArrayList<Object>(List.of(40))));
		// Outstanding is ordered minus picked minus cancelled: 10 - 4 - 2 = 4.
		assertEquals(4, pdWorkOrderLine.getOutstandingQuantitiesForCancelWOL(trans, 610101));
	}

	@Test
	void salesEmployeeComesFromTheAdjustmentAndElseFromTheCustomerOfItsDistributionPoint() throws Exception {
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		sql(trans, "insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME) values (610201, 610201, 'Adjustment seller')");
		sql(trans, "insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME) values (610202, 610202, 'Customer seller')");
		// The customer's first sales employee is the fallback seller. It is reached through
		// department, distribution point and product list.
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SALESEMPLOYEE1_ID) values (610203, 610203, 'Seller customer', 610202)");
		sql(trans, "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (610204, 610203)");
		sql(trans, "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (610205, 610204)");
		sql(trans, "insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (610206, 610205, 610207, 610208, 610209)");
		// Adjustment 610210 names its own seller. Adjustment 610211 on the same product list names
		// none.
		sql(trans, "insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, SALESEMPLOYEE_ID) values (610210, 610206, 610201)");
		sql(trans, "insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (610211, 610206)");

		// The adjustment's own employee wins, and its PDA number is expected to be 1.
		obvatia.bl.plant.Employee fromAdjustment = pdWorkOrderLine.findSalesEmployee(trans, 610210, -1, -1, -1, -1, 1);
		assertEquals(List.of(610201L, 1L), List.of(fromAdjustment.getID(), (long) fromAdjustment.getPDANumber()));
		// With no seller on the adjustment, the employee comes from the customer of the product
		// list's distribution point, with PDA number 4.
		obvatia.bl.plant.Employee fromCustomer = pdWorkOrderLine.findSalesEmployee(trans, 610211, -1, -1, -1, -1, 1);
		assertEquals(List.of(610202L, 4L), List.of(fromCustomer.getID(), (long) fromCustomer.getPDANumber()));
	}

	@Test
	void finishingMethodChangesOnlyOnTheOpenWorkOrderLinesOfTheCustomer() throws Exception {
		long approved = obvatia.bl.scan.ScanTestData.status("WO", "10");
		obvatia.bl.scan.ScanTestData.status("WO", "20");
		long completed = obvatia.bl.scan.ScanTestData.status("WO", "30");
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		sql(trans, "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID) values (610301, 610301, 610300, ?)", approved);
		sql(trans, "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID) values (610302, 610302, 610300, ?)", completed);
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID) values (610303, 610301, 610305, 610306, 610307)");
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID) values (610304, 610302, 610305, 610306, 610307)");

		// Of the two matching lines for customer 610300, only the one on the approved order
		// changes finishing method, so the result counts are 1 and 0. The line on the completed
		// order keeps 610307.
		assertEquals(List.of(1, 0), pdWorkOrderLine.changeFinishingMethod(trans, 610399, 610300, 610305, 610306, 610307, 610308, -1));
		assertEquals(List.of(610308L), longs("select FINISHINGMETHOD_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", 610303));
		assertEquals(List.of(610307L), longs("select FINISHINGMETHOD_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", 610304));
	}

	@Test
	void salesOrderLineToInvoiceSumsItsUninvoicedSalesHistoryOnDeliveredPackingNotes() throws Exception {
		long delivered = obvatia.bl.scan.ScanTestData.status("PN", "30");
		obvatia.bl.scan.ScanTestData.status("WO", "30");
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		// The order allows partial invoicing. The line's three sales-history rows on the delivered
		// packing note hold 5, 3 and 4, and the 4 already has an invoice header.
		sql(trans, "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, ORIGIN, ALLOWPARTIALINVOICING) values (610401, 610401, 610400, 0, 'Y')");
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, SALESPRICE) values (610402, 610401, 7)");
		sql(trans, "insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID) values (610403, ?)", delivered);
		sql(trans, "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID) values (610404, 610403)");
		sql(trans, "insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, WORKORDERLINE_ID, PACKINGNOTELINE_ID, QUANTITY) values (610405, 610402, 610404, 5)");
		sql(trans, "insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, WORKORDERLINE_ID, PACKINGNOTELINE_ID, QUANTITY) values (610406, 610402, 610404, 3)");
		sql(trans, "insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, WORKORDERLINE_ID, PACKINGNOTELINE_ID, QUANTITY, INVOICEHEADER_ID) values (610407, 610402, 610404, 4, 610408)");

		// A null list and a null first argument leave the selection to the customer alone.
		ArrayList<?> lines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(trans, null, new obvatia.bl.customer.Customer(610400), (ArrayList) null, false);
		assertEquals(1, lines.size());
		WorkOrderLine line = (WorkOrderLine) lines.get(0);
		// Only uninvoiced history counts: 5 + 3 = 8 goes into the quantity-returned field, and
		// only rows 610405 and 610406 are listed.
		assertEquals(List.of(610402L, 8L), List.of(line.getID(), (long) line.getQuantityReturned()));
		assertEquals(List.of(610405L, 610406L), line.getGarmentSalesHistoryIDs());
	}

	@Test
	void linesOfAnApprovedWorkOrderAreLoadedForIssueInProductAndSizeOrder() throws Exception {
		sql(trans, "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, STATUS_ID) values (610901, 610901, ?)", obvatia.bl.scan.ScanTestData.status("WO", "10"));
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE) values (610902, 'JACKET')");
		sql(trans, "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (610903, 'M')");
		sql(trans, "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (610904, 'L')");
		sql(trans, "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (610905, 'HANG')");
		sql(trans, "insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (610906, 'NEW')");
		sql(trans, "insert into REASONCODE (REASONCODE_ID, CODE) values (610907, 'START')");
		for (long[] line : new long[][] { { 610908, 610903, 3 }, { 610909, 610904, 2 } }) {
			sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID,"
					+ " REASONCODE_ID, QUANTITYORDERED) values (?, 610901, 610902, ?, 610905, 610906, 610907, ?)", line[0], line[1], line[2]);
		}

		// With one product, the lines come back sorted by size code: L before M. The line inserted
		// second is therefore first.
		ArrayList<?> lines = Main.applicationContext.getBean(PDWorkOrderLine.class).loadAllForIssue(trans, 610901, -1);
		assertEquals(List.of(610909L, 610904L, 2L), List.of(((WorkOrderLine) lines.get(0)).getID(),
				((WorkOrderLine) lines.get(0)).getSizeDefinition().getID(), (long) ((WorkOrderLine) lines.get(0)).getQuantityOrdered()));
		assertEquals(List.of(610908L, 610903L, 3L), List.of(((WorkOrderLine) lines.get(1)).getID(),
				((WorkOrderLine) lines.get(1)).getSizeDefinition().getID(), (long) ((WorkOrderLine) lines.get(1)).getQuantityOrdered()));
	}
}
