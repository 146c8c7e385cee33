/*
 * Stores soil count lines for one soil count through storeAll, reads them back with loadAll, and
 * writes key pad counts with updateAllSCLines. Each test inserts the soil count, a product with
 * its color, a size and a finishing method. It then builds one line marked with the insert flag
 * and stores it. The loaded lines are passed back to the key pad writer and reloaded, or read from
 * the table, to see which columns changed. The session business unit is the lowest unit of plant
 * 01; it is set in bind and cleared in unbind.
 */
package obvatia.dal.billing;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Soil count lines: created as children of a soil count, loaded back, key pad counts written. */
class PDSoilCountLineTest {

	private IPDSoilCountLine pdSoilCountLine;
	/**
	 * One server transaction per test. Inserts, storeAll, loadAll and the key pad writes all go
	 * through it, so each call sees the rows of the earlier ones.
	 */
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdSoilCountLine = Main.applicationContext.getBean(IPDSoilCountLine.class);
		trans = TransactionManager.getInstance().getServerTransaction();
		AppServer.getInstance().getServerSession()
				.setBusinessUnit(Main.applicationContext.getBean(IPDBusinessUnit.class).getMinBusinessUnitForPlantCode(trans, "01"));
	}

	@AfterEach
	void unbind() {
		AppServer.getInstance().getServerSession().setBusinessUnit(null);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void createdLineLoadsBackAndKeyPadCountIsWritten() throws Exception {
		sql(trans, "insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE) values (9701, DATE '2026-01-05')");
		sql(trans, "insert into COLOR (COLOR_ID, CODE) values (9705, 'SCL-C')");
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, COLOR_ID) values (9702, 'SCL-P', 9705)");
		sql(trans, "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9703, 'SCL-S')");
		sql(trans, "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9704, 'SCL-F')");
		SoilCountLine line = new SoilCountLine();
		line.setSoilCount(new SoilCount(9701));
		line.setProduct(new Product(9702));
		line.setSizeDefinition(new SizeDefinition(9703));
		line.setFinishingMethod(new FinishingMethod(9704));
		// -999 is the value these tests give a key pad count that is left empty. The second test
		// expects it to end up as NULL in the column.
		line.setCountKeyPad(-999);
		line.setCountRejected(2);
		line.setDbFlag('I');
		ArrayList<SoilCountLine> lines = new ArrayList<SoilCountLine>();
		lines.add(line);
		pdSoilCountLine.storeAll(trans, 9701, lines);

		ArrayList loaded = pdSoilCountLine.loadAll(trans, 9701);
		assertEquals(1, loaded.size());
		SoilCountLine found = (SoilCountLine) loaded.get(0);
		// The loaded line carries the product's code as well as its ID, so loadAll brings back the
		// product's own columns.
		assertEquals(line.getID(), found.getID());
		assertEquals("SCL-P", found.getProduct().getCode());
		assertEquals(2, found.getCountRejected());

		// the key pad writer changes only the key pad count of each line
		found.setCountKeyPad(7);
		// 99 is set on the loaded line only to show that updateAllSCLines leaves the stored
		// rejected count of 2 as it was.
		found.setCountRejected(99);
		pdSoilCountLine.updateAllSCLines(trans, loaded);
		SoilCountLine updated = (SoilCountLine) pdSoilCountLine.loadAll(trans, 9701).get(0);
		assertEquals(7, updated.getCountKeyPad());
		assertEquals(2, updated.getCountRejected());
	}

	@Test
	void keyPadCountLeftEmptyStaysEmptyWhenTheKeyPadCountsAreWritten() throws Exception {
		sql(trans, "insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE) values (9751, DATE '2026-01-06')");
		sql(trans, "insert into COLOR (COLOR_ID, CODE) values (9755, 'SCN-C')");
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, COLOR_ID) values (9752, 'SCN-P', 9755)");
		sql(trans, "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9753, 'SCN-S')");
		sql(trans, "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9754, 'SCN-F')");
		SoilCountLine line = new SoilCountLine();
		line.setSoilCount(new SoilCount(9751));
		line.setProduct(new Product(9752));
		line.setSizeDefinition(new SizeDefinition(9753));
		line.setFinishingMethod(new FinishingMethod(9754));
		line.setCountKeyPad(-999);
		line.setDbFlag('I');
		ArrayList<SoilCountLine> lines = new ArrayList<SoilCountLine>();
		lines.add(line);
		pdSoilCountLine.storeAll(trans, 9751, lines);

		// The loaded line still carries the empty key pad count. Writing it back must keep the
		// column NULL rather than store a number.
		pdSoilCountLine.updateAllSCLines(trans, pdSoilCountLine.loadAll(trans, 9751));

		// Read directly from the table through the test's transaction, to see the stored NULL
		// itself.
		try (java.sql.PreparedStatement stmt = trans.getConnection().prepareStatement("select COUNTKEYPAD from SOILCOUNTLINE where SOILCOUNT_ID = 9751");
				java.sql.ResultSet rs = stmt.executeQuery()) {
			rs.next();
			assertNull(rs.getObject(1));
		}
	}
}
