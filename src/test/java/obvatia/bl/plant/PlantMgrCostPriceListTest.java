/*
 * Checks how the plant manager picks the cost price list detail of a product for a plant and date
 * from several lists of one price type. It also checks how lists, their details and their usage
 * are read back. Helper methods insert a list with its per-plant row and a detail row, so the test
 * builds its priority case in a few calls.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static obvatia.ServerTestSupport.sql;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cost price lists: the detail of an item comes from the first active list of the plant, by priority. */
class PlantMgrCostPriceListTest {

	private IPlantMgr mgr;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		mgr = Main.applicationContext.getBean(IPlantMgr.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * The list and its per-plant row share the ID. Every list has price type 7, belongs to plant
	 * 9181 and is valid from 2000 through 2999, so today always falls in range.
	 */
	private static void list(long id, String active, int priority) throws Exception {
		sql("insert into COSTPRICELIST (COSTPRICELIST_ID, PRICETYPE, ACTIVE) values (?, 7, ?)", id, active);
		sql("insert into COSTPRICELISTPERPLANT (COSTPRICELISTPERPLANT_ID, PLANT_ID, COSTPRICELIST_ID, PRICETYPE, PRIORITY, STARTDATE, ENDDATE) "
				+ "values (?, 9181, ?, 7, ?, DATE '2000-01-01', DATE '2999-12-31')", id, id, priority);
	}

	private static void detail(long id, long listID, long productID, double pool) throws Exception {
		sql("insert into COSTPRICELISTDETAIL (COSTPRICELISTDETAIL_ID, COSTPRICELIST_ID, PRODUCT_ID, DEPRECIATIONPERCENTAGEPOOL, "
				+ "DEPRECIATIONSTARTWEEK) values (?, ?, ?, ?, 4)", id, listID, productID, pool);
	}

	@Test
	void theDetailOfAnItemComesFromTheActiveListWithTheHighestPriority() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (9181, 'K1', 'Cost plant')");
		// Active list 9182 has priority 1, active 9181 has priority 2, and inactive 9183 has
		// priority 0.
		list(9181, "Y", 2);
		list(9182, "Y", 1);
		list(9183, "N", 0);
		detail(9181, 9181, 9181, 10);
		detail(9182, 9182, 9181, 20);
		detail(9183, 9183, 9181, 30);
		detail(9184, 9181, 9182, 40);
		long today = System.currentTimeMillis();

		// Product 9181 has a detail in all three lists. The result 20 comes from 9182, so among
		// active lists the lower priority number wins, and inactive 9183 is skipped despite its 0.
		assertEquals(20, mgr.getCostPriceListDetail(9181, 9181, 1, 1, today, 7).getDepreciationPercentagePool());
		// Product 9182 appears only in list 9181, giving 40; product 9189 has no detail anywhere
		// and gives null.
		CostPriceListDetail second = mgr.getCostPriceListDetail(9181, 9182, 1, 1, today, 7);
		assertEquals(40, second.getDepreciationPercentagePool());
		assertEquals(9181, second.getCostPriceList().getID());
		assertNull(mgr.getCostPriceListDetail(9181, 9189, 1, 1, today, 7));

		CostPriceList cpl = (CostPriceList) mgr.getCostPriceList(9181);
		assertTrue(cpl.isActive());
		assertEquals(2, cpl.getCostPriceListDetails().size());
		// Every list of price type 7 is returned in ID order, the inactive one included.
		assertEquals(List.of(9181L, 9182L, 9183L), mgr.getAllCostPriceLists(7).stream().map(o -> ((CostPriceList) o).getID()).toList());
		assertTrue(mgr.existsCostPriceListDetail(9183));
		assertFalse(mgr.existsCostPriceListDetail(9189));
		assertEquals(1, mgr.getAllInUseByCostPriceList(9182).size());
	}
}
