/*
 * Tests the non-unique item data access bean: the numbered pieces of a wearer inventory, their
 * automatic flags, and charging for loss. Each test works in the server transaction bound before
 * it, seeds NONUNIQUEITEM rows through the item helper, and either reads the results back through
 * the bean or reads columns directly with SQL. One test covers sequence bookkeeping and another
 * the flag check. The last two cover undoing a loss charge and ragging a whole inventory, which
 * also lowers its circulation count.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Non-unique items: the numbered pieces of a wearer inventory, their flags and loss charging. */
class PDNonUniqueItemTest {

	private IPDNonUniqueItem pdNonUniqueItem;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdNonUniqueItem = Main.applicationContext.getBean(IPDNonUniqueItem.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Inserts one item through the parameterised sql helper; chargedForLoss is the raw column
	 * value, such as "Y" or "N".
	 */
	private void item(long id, long wearerInventoryID, int sequence, String chargedForLoss) throws Exception {
		sql(trans, "insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, SEQUENCENUMBER, CHARGEDFORLOSS) values (?, ?, ?, ?)", id,
				wearerInventoryID, sequence, chargedForLoss);
	}

	/**
	 * Reads the column straight from the table, bypassing the bean, so the assertion sees what was
	 * actually written.
	 */
	private String chargedForLoss(long id) throws Exception {
		ResultSet rs = trans.getConnection().createStatement().executeQuery("select CHARGEDFORLOSS from NONUNIQUEITEM where NONUNIQUEITEM_ID = " + id);
		rs.next();
		return rs.getString(1);
	}

	@Test
	void usedSequencesAndTheFreeNumberAfterEachRun() throws Exception {
		item(7301, 7300, 1, "N");
		item(7302, 7300, 2, "N");
		item(7303, 7300, 5, "N");
		assertEquals(List.of(1, 2, 5), pdNonUniqueItem.getUsedSequencesWI(trans, 7300));
		// Worked example for used sequences 1, 2 and 5: the run 1–2 leaves 3 free, and the run 5
		// leaves 6 free, giving [3, 6].
		assertEquals(List.of(3, 6), pdNonUniqueItem.getAvailableSequencesWI(trans, 7300));
		SelectionCriteria sc = new SelectionCriteria();
		// This condition names the property "wearerInventory" rather than a column; all three
		// seeded items match it.
		sc.addCondition("wearerInventory", 1, Long.valueOf(7300), 9);
		assertEquals(3, pdNonUniqueItem.getCollection(trans, sc).size());
	}

	@Test
	void flaggedItemIsRecognisedByItsAutomaticFlagOnly() throws Exception {
		item(7401, 7400, 1, "N");
		sql(trans, "insert into FLAG (FLAG_ID, CODE) values (7410, 'F7410')");
		sql(trans, "insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (7411, '4', 7410, 1)");
		// Before updateFlag the item carries no flag, so the automatic flag linked to 7410 does
		// not match yet.
		assertFalse(pdNonUniqueItem.existsAutomaticFlagForNonUnique(trans, 7411, 7401));

		pdNonUniqueItem.updateFlag(trans, 7401, 7410, Date.valueOf("2026-03-02"));
		// Once flag 7410 is on the item, automatic flag 7411, which points to that flag, matches;
		// 7412 has no row, so it does not.
		assertTrue(pdNonUniqueItem.existsAutomaticFlagForNonUnique(trans, 7411, 7401));
		assertFalse(pdNonUniqueItem.existsAutomaticFlagForNonUnique(trans, 7412, 7401));
	}

	@Test
	void lossChargeIsTakenBackOnlyForInventoriesWithALossToUndo() throws Exception {
		item(7501, 7500, 1, "Y");
		item(7502, 7510, 1, "Y");
		WearerInventory withLoss = new WearerInventory(7500);
		withLoss.setDummyFlagStartDate(Date.valueOf("2026-03-02"));
		// withLoss gets a dummy flag start date equal to the update date and a decrease of 1;
		// withoutLoss has neither, so its item keeps "Y".
		withLoss.setDecreaseInventory(1);
		WearerInventory withoutLoss = new WearerInventory(7510);

		pdNonUniqueItem.updateChargedForLossToNo(trans, new ArrayList<WearerInventory>(List.of(withLoss, withoutLoss)), Date.valueOf("2026-03-02"));

		assertEquals("N", chargedForLoss(7501));
		assertEquals("Y", chargedForLoss(7502));
	}

	@Test
	void raggingInBatchRemovesTheInventorysChargedItemsAndLowersItsCirculation() throws Exception {
		// Builds the chain customer → wearer → employment → inventory, with circulation and
		// maximum both at 3, then three items of which two are charged for loss.
		sql(trans, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, DEFAULTBUSINESSUNIT_ID) values (7601, 76010, 1)");
		sql(trans, "insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (7602, 7601, 1)");
		sql(trans, "insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (7603, 7602)");
		sql(trans, "insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "CIRCINVENTORY, MAXINVENTORY) values (7600, 7603, 7604, 7605, 7606, 3, 3)");
		item(7611, 7600, 1, "Y");
		item(7612, 7600, 2, "Y");
		item(7613, 7600, 3, "N");

		// The inventory is passed by ID in a list; the last two arguments are left null.
		pdNonUniqueItem.ragInBatch(trans, new ArrayList<Long>(List.of(7600L)), null, null);

		assertEquals(List.of(3), pdNonUniqueItem.getUsedSequencesWI(trans, 7600));
		ResultSet rs = trans.getConnection().createStatement().executeQuery("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 7600");
		rs.next();
		// Only the uncharged item 3 is left, and circulation drops from 3 to 1, one for each of
		// the two removed items.
		assertEquals(1, rs.getInt(1));
	}
}
