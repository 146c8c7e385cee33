/*
 * Tests the repair history data access bean: listing the repairs of one item, listing through the
 * link tables, filtering, and invoicing. The repair helper creates rows through the bean with a
 * fixed business unit, repair type, product and duration. repairType ensures the shared repair
 * type row exists before each test uses it. The invoicing test picks the lines due by a cut-off
 * date and marks them invoiced with a header and amount. It then checks that those lines are not
 * offered again.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Repairs done on a garment, and their invoicing. */
class PDRepairHistoryTest {

	private IPDRepairHistory pdRepairHistory;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdRepairHistory = Main.applicationContext.getBean(IPDRepairHistory.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Sets business unit 1 both as the repair's unit and as the invoiced unit, repair type 6110,
	 * product 6120, 12 minutes and quantity 1, with the time fixed at 10:00 on the given day. It
	 * returns the ID from create.
	 */
	private long repair(long uniqueItemID, long customerID, String date) throws Exception {
		RepairHistory rh = new RepairHistory();
		rh.setBusinessUnit(new BusinessUnit(1));
		rh.setInvoicedBusinessUnit(new BusinessUnit(1));
		rh.setRepairType(new RepairType(6110));
		rh.setUniqueItem(new UniqueItemNonPool(uniqueItemID));
		rh.setCustomer(new Customer(customerID));
		rh.setProduct(new Product(6120));
		rh.setRepairDate(Timestamp.valueOf(date + " 10:00:00"));
		rh.setMinutes(12);
		rh.setQuantity(1);
		return pdRepairHistory.create(trans, rh);
	}

	/**
	 * Unlike the other inserts, this one uses the helper overloads that take no test transaction,
	 * so it checks for the row first and inserts it only when absent.
	 */
	private static void repairType() throws Exception {
		if (ServerTestSupport.column("select REPAIRTYPE_ID from REPAIRTYPE where REPAIRTYPE_ID = 6110").isEmpty()) {
			sql("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, CATEGORY) values (6110, 'R6110', 1)");
		}
	}

	@Test
	void repairsOfAnItemAreListedNewestFirstWithTheirWeek() throws Exception {
		repairType();
		// Two repairs of item 6101 a week apart and one of item 6102, which must not appear in the
		// list for 6101.
		repair(6101, 6130, "2026-03-02");
		repair(6101, 6130, "2026-03-09");
		repair(6102, 6130, "2026-03-09");

		// Arguments are business unit 1, item 6101 and no date limit; the raw list is cast per
		// element below.
		ArrayList list = pdRepairHistory.getRepairsForUniqueItem(trans, 1, 6101, null);
		assertEquals(2, list.size());
		RepairHistory newest = (RepairHistory) list.get(0);
		assertEquals(Timestamp.valueOf("2026-03-09 10:00:00"), newest.getRepairDate());
		// The later repair is first, and its week number is 11.
		assertEquals(11, newest.getWeek());
		// Passing the earlier repair's date narrows the two repairs to one.
		assertEquals(1, pdRepairHistory.getRepairsForUniqueItem(trans, 1, 6101, Date.valueOf("2026-03-02")).size());
	}

	@Test
	void repairsAreListedWithTheirItemOrRaggedItemAndProductThroughTheLinkTables() throws Exception {
		repairType();
		sql(trans, "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER) values (6330, 6330, 63300)");
		sql(trans, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (6301, 'RH6301', 1)");
		sql(trans, "insert into RAGGEDITEM (RAGGEDITEM_ID, PRIMARYID) values (6302, 'RG6302')");
		// One link row points to the unique item and the other to the ragged item; the repairs
		// below use the link IDs 6301 and 6302.
		sql(trans, "insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID, RAGGEDITEM_ID) values (6301, 6301, null), (6302, null, 6302)");
		sql(trans, "insert into PRODUCT_LINK (PRODUCT_LINK_ID, PRODUCT_ID, CODE) values (6120, 6120, 'P6120')");
		repair(6301, 6330, "2026-03-02");
		repair(6302, 6330, "2026-03-09");

		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer", 6330);
		List<RepairHistory> list = pdRepairHistory.getCollection(trans, sc);
		// Sorted by repair date so the assertions do not depend on the order the collection
		// returns.
		list.sort((a, b) -> a.getRepairDate().compareTo(b.getRepairDate()));
		// The primary ID comes from the unique item for the first repair and from the ragged item
		// for the second; both read the product code through PRODUCT_LINK.
		assertEquals(List.of("RH6301", "RG6302"), list.stream().map(r -> r.getUniqueItem().getPrimaryID()).toList());
		assertEquals(List.of("P6120", "P6120"), list.stream().map(r -> r.getProduct().getCode()).toList());
	}

	@Test
	void linesUpToTheInvoiceDateAreInvoicedOnce() throws Exception {
		repairType();
		long first = repair(6201, 6230, "2026-03-02");
		repair(6202, 6230, "2026-03-20");
		// The first repair is eight days before the cut-off and the second ten days after it, so
		// only the first is due.
		ArrayList lines = pdRepairHistory.getLinesToInvoice(trans, new BusinessUnit(1), new Customer(6230), Date.valueOf("2026-03-10"));
		assertEquals(1, lines.size());
		assertEquals(first, ((RepairHistory) lines.get(0)).getID());

		InvoiceHeader header = new InvoiceHeader(6240);
		header.setCurrency(new Currency(6250));
		((RepairHistory) lines.get(0)).setAmount(7.5);
		// The amount set on the line object is written to the AMOUNT column together with the
		// header's ID.
		pdRepairHistory.setLinesToInvoiced(trans, lines, header);

		ResultSet rs = trans.getConnection().createStatement().executeQuery("select INVOICEHEADER_ID, AMOUNT from REPAIRHISTORY where REPAIRHISTORY_ID = " + first);
		rs.next();
		assertEquals(6240, rs.getLong(1));
		assertEquals(7.5, rs.getDouble(2));
		// After being marked invoiced, the same query with the same cut-off returns nothing.
		assertEquals(0, pdRepairHistory.getLinesToInvoice(trans, new BusinessUnit(1), new Customer(6230), Date.valueOf("2026-03-10")).size());
	}

	@Test
	void repairsAreFilteredByRepairTypeNullTestsAndCategoryTogether() throws Exception {
		repairType();
		sql(trans, "insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER) values (6430, 6430, 64300)");
		repair(6401, 6430, "2026-03-02");

		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer", 6430);
		sc.addEqualCondition("repairtype_id", 6110);
		// The repairDate and invoiceHeaderID conditions carry null values and regularRepair
		// carries a Boolean; combined with customer and repair type, they still match the one
		// uninvoiced repair.
		sc.addCondition("repairDate", 14, null, 9);
		sc.addCondition("invoiceHeaderID", 13, null, 9);
		sc.addCondition("regularRepair", 1, Boolean.TRUE, 9);
		assertEquals(1, pdRepairHistory.getCollection(trans, sc).size());
	}
}
