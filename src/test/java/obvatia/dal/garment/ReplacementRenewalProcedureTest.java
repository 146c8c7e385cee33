/*
 * Runs the replacement procedure for a customer's wearers inside one transaction bound to a nested
 * session, and checks both its refusal message and the work order it writes. Each test builds a
 * session for plant 1, binds it with AppServer.startNestedSession and takes a transaction for it.
 * Teardown gives the transaction back before ending the nested session, the reverse of the setup
 * order. The first test leaves the plant without automatic flags and expects a one-line message.
 * The second seeds flags, a setting, a wearer with one inventory line and an issued garment on
 * plant 610900, then reads the resulting rows back with SQL.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The replacement run of a customer's wearers, built for a session the way its callers build it.
 */
class ReplacementRenewalProcedureTest {

	private Session session;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		// The session takes the server session's system user profile and, below, its current
		// language, so the procedure runs as that user and in that language.
		session = new Session(10099L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		// Must come before getTransaction, which takes the session this test has just bound.
		AppServer.startNestedSession(session);
		trans = TransactionManager.getInstance().getTransaction(session);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		AppServer.endNestedSession();
	}

	@Test
	void replacementRunStopsWhenThePlantHasNoFlagToMarkTheReplacedGarments() throws Exception {
		Date today = new Date(System.currentTimeMillis());
		// No flag rows are inserted for plant 1 here, so the run stops on the missing event-20
		// flag even with an empty selection list; the outcome comes back as a list of messages
		// rather than as an exception.
		ArrayList result = new ReplacementRenewalProcedure(session).replaceSelectionsOnTransProcess(null, trans, false, 9780, new ArrayList(), true,
				"ref", today, today, null, 2, false, false, 0, "", false, "ReplacementRenewal", -1, -1, false, null, false, 1, false, -1, -1, null, null,
				today);
		assertEquals(1, result.size());
		assertEquals("No automatic flag \"before replacement\" (20) is defined for the plant.", result.get(0));
	}

	@Test
	void replacementRunOrdersTheSelectedProductForItsWearerAndFlagsTheReplacedGarment() throws Exception {
		obvatia.bl.scan.ScanTestData.status("WO", "05");
		obvatia.bl.scan.ScanTestData.status("UI", "20");
		obvatia.bl.scan.ScanTestData.status("WO", "10");
		// Flag 610901 is tied to event '20' and flag 610902 to event '4', both on plant 610900,
		// which is the plant the session is switched to below.
		sql("insert into FLAG (FLAG_ID, CODE) values (610901, 'F20')");
		sql("insert into FLAG (FLAG_ID, CODE) values (610902, 'F4')");
		sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (610903, '20', 610901, 610900)");
		sql("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (610904, '4', 610902, 610900)");
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (610906, 610900, 'REPLACEMENTWORKORDER', '2', 'I')");
		// Reloads the settings list of plant 610900 after the REPLACEMENTWORKORDER row is
		// inserted, before the run that follows.
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(610900));
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY) values (610921, 'Q6109', 31990)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, QUALITYGRADE_ID) values (610905, 610905, 'Replacement customer', 610921)");
		sql("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE, DATEINACTIVE, DUMMYFORPOOL) values (610910, 610905, 1, 'Ann Example', date '2020-01-01', date '2099-12-31', 'N')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID) values (610912)");
		sql("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (610911, 610910, 1, 610912)");
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (610913, 'P6109')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (610914, 'S6109')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (610915, 'F6109')");
		sql("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PERSONALIZEDGARMENT, MAXINVENTORY, CHANGESPERWEEK, DATEACTIVE, DATEINACTIVE)"
				+ " values (610916, 610911, 610913, 610914, 610915, 'Y', 1, 1, date '2020-01-01', date '2099-12-31')");
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (610922, 610905, 610913, 610914, 610915, date '2020-01-01')");
		sql("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE) values (610917, 610916, date '2021-01-01')");
		// Moves the session from plant 1 to the seeded plant; the code "01" matches the suffix of
		// the work order sequence checked just below.
		session.getCurrentBusinessUnit().setPlant(new Plant(610900));
		session.getCurrentBusinessUnit().setCode("01");
		// A sequence outlives a single test, so it is created only when USER_SEQUENCES lacks it;
		// creating an existing name again would fail.
		if (obvatia.ServerTestSupport.column("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = 'SEQ_WORKORDER_01'").isEmpty()) {
			sql("create sequence SEQ_WORKORDER_01 start with 70000");
		}
		sql("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (610920, 'R6109', 0)");
		ReplacementRenewal replace = new ReplacementRenewal();
		replace.setProduct(new obvatia.bl.product.Product(610913));
		// Destination modification slots 0, 1 and 2 each get their own object before the run.
		for (int i = 0; i < 3; i++) {
			replace.setDestModification(i, new obvatia.bl.garment.WearerInventoryModification(-2));
		}
		Date today = new Date(System.currentTimeMillis());
		ArrayList result = new ReplacementRenewalProcedure(session).replaceSelectionsOnTransProcess(null, trans, true, 610905, new ArrayList(List.of(replace)), false,
				"ref", today, today, new obvatia.bl.garment.ReasonCode(610920), 2, false, false, 0, "", false, "ReplacementRenewal", -1, -1, false, null, false, 1, false, -1, -1, null, null,
				today);
		// A null first entry is what a successful run returns, where the first test got a message
		// instead.
		assertEquals(null, result.get(0));
		// Expects exactly one joined row: the order line for product 610913 with quantity 1, and
		// garment 610917 linked to that line and carrying flag 610902, the event-4 flag, not the
		// event-20 flag 610901.
		assertEquals(List.of("610913/1/610902"), obvatia.ServerTestSupport.column("select WOL.PRODUCT_LINK_ID || '/' || WOL.QUANTITYORDERED || '/' || NUI.FLAG_ID"
				+ " from WORKORDER WO, WORKORDERLINE WOL, NONUNIQUEITEM NUI where WO.WEAREREMPLOYMENT_LINK_ID = 610911 and WO.REASONCODE_ID = 610920"
				+ " and WOL.WORKORDER_ID = WO.WORKORDER_ID and NUI.REPLACEMENTWORKORDERLINE_ID = WOL.WORKORDERLINE_ID and NUI.NONUNIQUEITEM_ID = 610917"));
	}
}
