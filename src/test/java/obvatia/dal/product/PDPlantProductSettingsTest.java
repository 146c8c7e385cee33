/*
 * These tests cover saving, reading and copying plant product settings. Saving and copying go
 * through the concrete PDPlantProductSettings bean, and reads go through the
 * IPDPlantProductSettings interface. Each test binds the server session and opens one server
 * transaction, and all inserts and checks run on that transaction. The tests check that rows
 * without content are dropped, that repeat saves update, that copy type 1 adds only missing
 * products, that copy type 2 keeps the washing process, and how a product group update fills
 * values from each product.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import static obvatia.ServerTestSupport.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plant product settings: saving updates or inserts and drops empty rows; a copy of type 1 adds only missing products. */
class PDPlantProductSettingsTest {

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
	 * Builds an unsaved setting for one plant and product. packingSequence may be null, and the
	 * tests use that to make a row with no content.
	 */
	private static PlantProductSettings settings(long plantID, long productID, Integer packingSequence, int putUpType) {
		PlantProductSettings pps = new PlantProductSettings();
		pps.setPlant(new Plant(plantID));
		pps.setProduct(new Product(productID));
		pps.setPackingSequence(packingSequence);
		pps.setPutUpType(putUpType);
		return pps;
	}

	/**
	 * The first save holds three rows. Product 9252 has no sequence and put-up type 0, so it is
	 * not stored and getUnique returns null for it. The second save of product 9251 changes its
	 * sequence from 3 to 5.
	 */
	@Test
	void settingsAreSavedUpdatedAndCopiedToAnotherPlant() throws Exception {
		sql(trans, "insert into PLANT (PLANT_ID, CODE, NAME) values (9251, 'S1', 'From plant')");
		sql(trans, "insert into PLANT (PLANT_ID, CODE, NAME) values (9252, 'S2', 'To plant')");
		PDPlantProductSettings pdBean = Main.applicationContext.getBean(PDPlantProductSettings.class);
		IPDPlantProductSettings pd = Main.applicationContext.getBean(IPDPlantProductSettings.class);

		pdBean.saveAllPlantProductSettings(trans, new ArrayList<>(List.of(settings(9251, 9251, 3, 1), settings(9251, 9252, null, 0),
				settings(9251, 9253, 7, 1))));
		assertEquals(3, pd.getUnique(trans, 9251, 9251).getPackingSequence());
		assertNull(pd.getUnique(trans, 9251, 9252));

		pdBean.saveAllPlantProductSettings(trans, new ArrayList<>(List.of(settings(9251, 9251, 5, 1))));
		assertEquals(5, pd.getUnique(trans, 9251, 9251).getPackingSequence());

		// The target plant 9252 already has product 9251 with sequence 9. After the type 1 copy,
		// it keeps 9 instead of taking the source's 5, and it gains product 9253 with 7. Product
		// 9252 was never stored at the source, so there is nothing to copy for it.
		pdBean.saveAllPlantProductSettings(trans, new ArrayList<>(List.of(settings(9252, 9251, 9, 1))));
		pdBean.copyPlantProductSettings(trans, 9251, 9252, 1);
		assertEquals(9, pd.getUnique(trans, 9252, 9251).getPackingSequence());
		assertEquals(7, pd.getUnique(trans, 9252, 9253).getPackingSequence());
	}

	/**
	 * Reads the first column of the first row. The query is expected to return at least one row.
	 */
	private static Object value(Transaction trans, String query) throws Exception {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(query); ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getObject(1);
		}
	}

	/**
	 * A row whose only value is packing group 4 is still stored, even with no sequence and put-up
	 * type 0. A washing process set by SQL on the source survives a type 2 copy to plant 9262.
	 */
	@Test
	void packingGroupRowsAndWashingProcessesStayAndAGroupUpdateTakesEachProductsOwnDefaults() throws Exception {
		sql(trans, "insert into PLANT (PLANT_ID, CODE, NAME) values (9261, 'S3', 'From plant')");
		sql(trans, "insert into PLANT (PLANT_ID, CODE, NAME) values (9262, 'S4', 'To plant')");
		PDPlantProductSettings pdBean = Main.applicationContext.getBean(PDPlantProductSettings.class);
		IPDPlantProductSettings pd = Main.applicationContext.getBean(IPDPlantProductSettings.class);

		PlantProductSettings packingGroupOnly = settings(9261, 9261, null, 0);
		packingGroupOnly.setPackingGroup(4);
		pdBean.saveAllPlantProductSettings(trans, new ArrayList<>(List.of(packingGroupOnly)));
		assertEquals(4, pd.getUnique(trans, 9261, 9261).getPackingGroup());

		sql(trans, "update PLANTPRODUCTSETTINGS set WASHINGPROCESS_ID = 9263 where PLANT_ID = 9261 and PRODUCT_ID = 9261");
		pdBean.copyPlantProductSettings(trans, 9261, 9262, 2);
		assertEquals(9263, ((Number) value(trans, "select WASHINGPROCESS_ID from PLANTPRODUCTSETTINGS where PLANT_ID = 9262 and PRODUCT_ID = 9261")).longValue());

		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, PRODUCTGROUP_ID, PACKINGSEQUENCE, TYPEOFMERCHANDISE, FIXEDSTOCKROOM) "
				+ "values (9265, 'P9265', 'Y', 9264, 4, 1, 'N')");
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, PRODUCTGROUP_ID, PACKINGSEQUENCE, TYPEOFMERCHANDISE, FIXEDSTOCKROOM) "
				+ "values (9266, 'P9266', 'N', 9264, 8, 1, 'N')");
		// A settings object with put-up type -1 is applied to product group 9264 at plant 9261.
		// Each product then gets its own PACKINGSEQUENCE, 4 and 8, and ACTIVE flag, 'Y' and 'N',
		// and the inactive product 9266 is included.
		PlantProductSettings group = new PlantProductSettings();
		group.setPutUpType(-1);
		pdBean.updatePlantProduct(trans, group, 9264, 9261, false);
		assertEquals(4, pd.getUnique(trans, 9261, 9265).getPackingSequence());
		assertEquals(8, pd.getUnique(trans, 9261, 9266).getPackingSequence());
		assertEquals("Y", value(trans, "select ACTIVE from PLANTPRODUCTSETTINGS where PLANT_ID = 9261 and PRODUCT_ID = 9265"));
		assertEquals("N", value(trans, "select ACTIVE from PLANTPRODUCTSETTINGS where PLANT_ID = 9261 and PRODUCT_ID = 9266"));
	}
}
