/*
 * Runs GarmentService.exportKardexShuttle in a nested session for business unit 1 on plant 1, then
 * checks which purchase order lines the data-access layer hands to the export. bind builds the
 * session with id 10098, starts it as a nested session and opens a transaction for it. unbind
 * releases that transaction and unbinds the session. The one test stores a purchase order with two
 * lines and expects only the line whose product records passive stock, reported with its legacy
 * code and open quantity.
 */
package obvatia.bl.garment;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.garment.PDPurchaseOrderLine;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Garment jobs run on GarmentService as the program builds it, in a session of business unit 1. */
class GarmentMoreTest {

	private Transaction trans;
	private GarmentService garmentService;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		// The session takes the server session's system user profile and language, and gets
		// business unit 1 with plant 1.
		Session session = new Session(10098L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		AppServer.startNestedSession(session);
		trans = TransactionManager.getInstance().getTransaction(session);
		garmentService = Main.applicationContext.getBean(GarmentService.class);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void kardexExportHandsOverTheOpenQuantityOfTheShuttleProductsOfAStoredPurchaseOrder() throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE, LEGACYPRODUCTCODE, ACTIVE, RECORDPASSIVESTOCK, VOLUMEUNITS) values (840001, 'P8401', 'L8401', 'Y', 'Y', '2')");
		sql("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, RECORDPASSIVESTOCK, VOLUMEUNITS) values (840002, 'P8402', 'Y', 'N', '2')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (840003, 'XL')");
		sql("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER) values (840010, 840010)");
		sql("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
				+ "QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED) values (840011, 840010, 840001, 840003, 10, 3, 2)");
		sql("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
				+ "QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED) values (840012, 840010, 840002, 840003, 10, 0, 0)");
		PurchaseOrderHeader po = new PurchaseOrderHeader(840010);

		// A stored order gives true, while a fresh header without an id gives false.
		assertTrue(garmentService.exportKardexShuttle(trans, po));
		assertFalse(garmentService.exportKardexShuttle(trans, new PurchaseOrderHeader()));

		ArrayList lines = Main.applicationContext.getBean(PDPurchaseOrderLine.class).getPurchaseOrderLinesForExportKardexShuttle(trans, 840010);
		assertEquals(1, lines.size());
		PurchaseOrderLine line = (PurchaseOrderLine) lines.get(0);
		// Worked case: ordered 10, received 3 and cancelled 2 leaves 5 open, and the product code
		// read is the legacy code L8401.
		assertEquals("L8401 XL 5", line.getProduct().getCode() + " " + line.getSizeDefinition().getCode() + " " + line.getQuantityOrdered());
	}
}
