/*
 * Tests the multi-read scan batch data access bean against the database, within one server
 * transaction per test. Each test binds a server session and takes the server transaction before
 * it runs, then releases both afterwards, so rows seeded with raw SQL and rows written through the
 * bean share that transaction. The first test creates a batch next to older seeded batches and
 * checks the listing and the per-workstation clean-up. The second seeds a batch holding one
 * scanned code plus a matching item, then checks send-to-laundry processing and removal.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Multi-read scan batches: created per workstation; the clean-up drops only that workstation's older batches. */
class PDMultiReadScanBatchTest {

	/**
	 * Looked up from the application context in bind before each test.
	 */
	private IPDMultiReadScanBatch pdMultiReadScanBatch;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdMultiReadScanBatch = Main.applicationContext.getBean(IPDMultiReadScanBatch.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		// Undoes bind in reverse order: the transaction goes back to the manager before the
		// session is unbound.
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Criteria with a single condition on the WORKSTATION_ID column set to the given ID; every
	 * listing in this class filters through it.
	 */
	private static SelectionCriteria ofWorkstation(long workstationID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(workstationID), 9);
		return sc;
	}

	@Test
	void createdBatchIsListedAndOnlyOlderBatchesOfTheWorkstationAreDeleted() throws Exception {
		// Two batches a day old, one for workstation 9711 and one for 9712; the 9712 batch must
		// survive the clean-up of 9711.
		sql(trans, "insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, TIMESTAMP) values (9701, 1, 9711, sysdate - 1)");
		sql(trans, "insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, TIMESTAMP) values (9702, 1, 9712, sysdate - 1)");
		MultiReadScanBatch batch = new MultiReadScanBatch();
		batch.setBusinessUnit(new BusinessUnit(1));
		batch.setWorkstation(new Workstation(9711));
		// create returns the ID of the new row, which the listing below is searched for.
		long id = pdMultiReadScanBatch.create(trans, batch);

		ArrayList<MultiReadScanBatch> listed = pdMultiReadScanBatch.getCollection(trans, ofWorkstation(9711));
		// Two rows for 9711: the seeded day-old batch and the one just created.
		assertEquals(2, listed.size());
		MultiReadScanBatch created = listed.stream().filter(b -> b.getID() == id).findFirst().get();
		assertEquals(1, created.getBusinessUnit().getID());
		// The batch was created without a packing note, so it must come back null.
		assertNull(created.getPackingNote());

		// Exactly one row is deleted, the day-old seeded batch; the two assertions after it show
		// that the new batch and the other workstation's batch remain.
		assertEquals(1, pdMultiReadScanBatch.deleteMultiReadBatchesConnectedTo(trans, 9711));
		assertEquals(id, pdMultiReadScanBatch.getCollection(trans, ofWorkstation(9711)).get(0).getID());
		assertEquals(1, pdMultiReadScanBatch.getCollection(trans, ofWorkstation(9712)).size());
	}

	@Test
	void sendToLaundryRegistersTheBatchsScansOnTheItemsAndRefusesAnUnknownBatch() throws Exception {
		sql(trans, "insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, TIMESTAMP) values (9721, 1, 9722, sysdate)");
		// One content line whose scanned code equals the primary ID of the item inserted next,
		// carrying the scan time that must end up on that item.
		sql(trans, "insert into MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCHCONTENTS_ID, MULTIREADSCANBATCH_ID, SUBBATCHNUMBER, IDCODE, TIMESTAMP) "
				+ "values (9723, 9721, 1, 'MR9724', TIMESTAMP '2026-03-02 08:30:00')");
		sql(trans, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID) values (9724, 'MR9724', 1)");

		// A known batch returns 0, while an ID with no batch (9729 below) returns 1.
		assertEquals(0, pdMultiReadScanBatch.callMultiReadScanProcessingForSendToLaundry(trans, 9721));
		java.sql.ResultSet rs = trans.getConnection().createStatement().executeQuery("select LASTSCANDATE from UNIQUEITEM where UNIQUEITEM_ID = 9724");
		rs.next();
		// The item's last scan date is taken from the content line's timestamp.
		assertEquals(java.sql.Timestamp.valueOf("2026-03-02 08:30:00"), rs.getTimestamp(1));
		assertEquals(1, pdMultiReadScanBatch.callMultiReadScanProcessingForSendToLaundry(trans, 9729));
		// Removing the batch also deletes its content rows, as the count query checks.
		pdMultiReadScanBatch.remove(trans, 9721);
		rs = trans.getConnection().createStatement().executeQuery("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = 9721");
		rs.next();
		assertEquals(0, rs.getInt(1));
	}
}
