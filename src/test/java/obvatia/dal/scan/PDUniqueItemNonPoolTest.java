/*
 * Tests the data access beans for wearer-owned (non-pool) items and for an item's fixed
 * information. The first test seeds an item with its non-pool row, employment and wearer, then
 * checks loading, listing and a store-and-reload round trip. It also checks the lookups from item
 * to customer and from replacement work order line to item. The other tests update two fixed-info
 * columns, and list a non-pool row that has no UNIQUEITEM row.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Items of a wearer (non-pool) and their fixed information. */
class PDUniqueItemNonPoolTest {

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

	@Test
	void nonPoolItemIsLoadedStoredAndBelongsToItsWearersCustomer() throws Exception {
		IPDUniqueItemNonPool pd = Main.applicationContext.getBean(IPDUniqueItemNonPool.class);
		sql(trans, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (5101, 'NP5101', 1)");
		sql(trans, "insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, GARMENTSEQUENCENUMBER, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, REPLACEMENTWORKORDERLINE_ID) "
				+ "values (5101, 3, 5102, 5103, 5104)");
		sql(trans, "insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (5103, 5105)");
		// The employment leads to wearer 5105, and that wearer to customer 5106, the chain that
		// getCustomerForUINP follows.
		sql(trans, "insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (5105, 5106, 1)");

		UniqueItemNonPool item = new UniqueItemNonPool(5101);
		// loadInfo fills the object passed in rather than returning a new one.
		pd.loadInfo(trans, item);
		assertEquals(3, item.getGarmentSequenceNumber());
		assertEquals(5102, item.getWearerInventory().getID());
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_ID", 1, Long.valueOf(5101), 9);
		assertEquals(5103, pd.getCollection(trans, sc).get(0).getWearerEmployment().getID());
		item.setWashesThisIssue(4);
		// Stores the changed wash count and then loads into a fresh object, so the assertion reads
		// the value back from the table.
		pd.storeInfo(trans, item);
		UniqueItemNonPool again = new UniqueItemNonPool(5101);
		pd.loadInfo(trans, again);
		assertEquals(4, again.getWashesThisIssue());

		assertEquals(5106, pd.getCustomerForUINP(trans, 5101));
		// An item with no row gives -1 instead of a customer ID.
		assertEquals(-1, pd.getCustomerForUINP(trans, 5199));
		assertEquals(5101, pd.getOneUniqueItemNonPoolForReplacementWorkOrderLine(trans, 5104));
	}

	@Test
	void fixedInfoKeepsTheLastIssueDateAndStockRoomLocation() throws Exception {
		IPDUniqueItemFixedInfo pd = Main.applicationContext.getBean(IPDUniqueItemFixedInfo.class);
		// Only NUMBEROFISSUES is seeded; the two updates below must leave it at 2.
		sql(trans, "insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, NUMBEROFISSUES) values (5201, 2)");

		pd.updateLastIssueDate(trans, 5201, Date.valueOf("2026-03-02"));
		pd.updateStockRoomLocation(trans, 5201, 5210);

		UniqueItemFixedInfo info = new UniqueItemFixedInfo(5201);
		pd.loadInfo(trans, info);
		assertEquals(Date.valueOf("2026-03-02"), info.getLastIssueDate());
		assertEquals(5210, info.getStockRoomLocation().getID());
		assertEquals(2, info.getNumberOfIssues());
	}

	@Test
	void collectionGivesTheItemsWearerEmploymentAndWearerInventory() throws Exception {
		IPDUniqueItemNonPool pd = Main.applicationContext.getBean(IPDUniqueItemNonPool.class);
		// Only the non-pool row is inserted, with no UNIQUEITEM row, and the collection still
		// returns it.
		sql(trans, "insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (5301, 5302, 5303)");

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UNIQUEITEM_ID", 1, Long.valueOf(5301), 9);
		UniqueItemNonPool item = pd.getCollection(trans, sc).get(0);
		assertEquals(5303, item.getWearerEmployment().getID());
		assertEquals(5302, item.getWearerInventory().getID());
	}
}
