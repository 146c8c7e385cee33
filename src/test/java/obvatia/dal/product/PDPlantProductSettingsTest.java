package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import static obvatia.ServerTestSupport.sql;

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

	private static PlantProductSettings settings(long plantID, long productID, Integer packingSequence, int putUpType) {
		PlantProductSettings pps = new PlantProductSettings();
		pps.setPlant(new Plant(plantID));
		pps.setProduct(new Product(productID));
		pps.setPackingSequence(packingSequence);
		pps.setPutUpType(putUpType);
		return pps;
	}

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

		pdBean.saveAllPlantProductSettings(trans, new ArrayList<>(List.of(settings(9252, 9251, 9, 1))));
		pdBean.copyPlantProductSettings(trans, 9251, 9252, 1);
		assertEquals(9, pd.getUnique(trans, 9252, 9251).getPackingSequence());
		assertEquals(7, pd.getUnique(trans, 9252, 9253).getPackingSequence());
	}
}
