/*
 * Tests consignment notes, packing notes and sort batches through their Spring-provided PD beans,
 * all inside one server transaction per test. bind loads business unit 1 and puts it on the server
 * session before any note is created, and unbind clears it again before releasing the transaction.
 * The consignment tests read the numbering sequence and the packing rows directly over the
 * transaction's JDBC connection to check side effects. The sort batch test seeds its definition
 * and contents with plain SQL and then flips the batch status to change the sorted answer.
 */
package obvatia.dal.delivery;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Consignment notes (numbered from the session business unit's sequence, state by number) and sort
 * batches (create, load, and a route stop is sorted once no open batch holds it).
 */
class DeliveryPDTest {

	/**
	 * Built from the current clock; where dates are compared, only the day part is checked,
	 * through toString.
	 */
	private static final Date TODAY = new Date(System.currentTimeMillis());

	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
		// Loading business unit 1 fills in its details before it goes on the session, so note
		// creation sees a full business unit rather than a bare id.
		BusinessUnit bu = new BusinessUnit(1);
		Main.applicationContext.getBean(IPDBusinessUnit.class).loadInfo(trans, bu);
		AppServer.getInstance().getServerSession().setBusinessUnit(bu);
	}

	@AfterEach
	void unbind() {
		// Cleared before the transaction is released so the server session doesn't carry this
		// business unit into other tests.
		AppServer.getInstance().getServerSession().setBusinessUnit(null);
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void consignmentNoteTakesItsNumberFromTheBusinessUnitSequenceAndStateFollowsStatusAndInvoicing() throws Exception {
		IPDConsignmentNote pdConsignmentNote = Main.applicationContext.getBean(IPDConsignmentNote.class);
		ConsignmentNote note = new ConsignmentNote();
		note.setBusinessUnit(new BusinessUnit(1));
		note.setCustomer(new Customer(9201));
		note.setDeliveryDate(TODAY);
		note.setRoute(new Route(9203));
		note.setStopNumber(4);
		note.setDeliveryPoint(new DeliveryPoint(9204));
		// create fills the note's number on the passed object, which is read back on the next
		// line.
		long id = pdConsignmentNote.create(trans, note);
		long number = note.getNoteNumber();
		// Reading nextval consumes a value, so a number one above the note's shows create took its
		// number from this sequence with nothing in between.
		try (ResultSet rs = trans.getConnection().createStatement().executeQuery("select SEQ_CONSIGNMENT_01.nextval from dual")) {
			rs.next();
			assertEquals(number + 1, rs.getLong(1));
		}

		ConsignmentNote loaded = new ConsignmentNote(id);
		pdConsignmentNote.loadInfo(trans, loaded);
		assertEquals(number, loaded.getNoteNumber());
		// An empty SelectionCriteria lists notes without a filter; the stream picks the created
		// note by id to check that route, stop number and delivery point come back.
		ConsignmentNote listed = pdConsignmentNote.getCollection(trans, new SelectionCriteria()).stream().filter(n -> n.getID() == id).findFirst().get();
		assertEquals(List.of(9203L, 4L, 9204L), List.of(listed.getRoute().getID(), (long) listed.getStopNumber(), listed.getDeliveryPoint().getID()));

		// For an existing note with no invoiced lines and default status, the state lookup returns
		// the note's id.
		assertEquals(id, pdConsignmentNote.getConsignmentStateFroNoteNumber(trans, number));
		assertTrue(pdConsignmentNote.getConsignmentNotesToBeSendByEmail(trans, 1).toString().contains("(id " + id + ")"));
		// A negated number matches no note, and the lookup answers -1.
		assertEquals(-1, pdConsignmentNote.getConsignmentStateFroNoteNumber(trans, -number));

		// Packing note 9201 points at the consignment note, and its line carries invoice header
		// 77, which makes the note count as invoiced and gives -3.
		sql(trans, "insert into PACKINGNOTE (PACKINGNOTE_ID, CONSIGNMENTNOTE_ID) values (9201, ?)", id);
		sql(trans, "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, INVOICEHEADER_ID) values (9202, 9201, 77)");
		assertEquals(-3, pdConsignmentNote.getConsignmentStateFroNoteNumber(trans, number));

		// With the invoiced line still in place, status 1 yields -2, so the status is checked
		// before invoicing.
		loaded.setStatus(1);
		pdConsignmentNote.store(trans, loaded);
		assertEquals(-2, pdConsignmentNote.getConsignmentStateFroNoteNumber(trans, number));

		// Cancelling unlinks the packing note: its CONSIGNMENTNOTE_ID becomes null, which wasNull
		// detects after getLong has returned 0.
		pdConsignmentNote.cancelConsignmentNote(trans, id);
		try (ResultSet rs = trans.getConnection().createStatement().executeQuery("select CONSIGNMENTNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = 9201")) {
			rs.next();
			rs.getLong(1);
			assertTrue(rs.wasNull());
		}
	}

	@Test
	void sortBatchLoadsAndItsStopIsSortedOnlyAfterTheBatchLeavesStatusOneOrTwo() throws Exception {
		IPDSortBatch pdSortBatch = Main.applicationContext.getBean(IPDSortBatch.class);
		// Definition 9301 uses the same plant 1, day 3 and batch number 7 as the batch below, so
		// the loaded batch can be checked against matching values.
		sql(trans, "insert into SORTBATCHDEFINITION (SORTBATCHDEFINITION_ID, PLANT_ID, DAY_ID, BATCHNUMBER) values (9301, 1, 3, 7)");
		SortBatch batch = new SortBatch();
		batch.setStatus(1);
		batch.setBatchDate(TODAY);
		batch.setPlant(new Plant(1));
		batch.setDay(new Day(3));
		batch.setBatchNumber(7);
		batch.setSortBatchDefinition(new SortBatchDefinition(9301));
		long id = pdSortBatch.create(trans, batch);
		// Puts route stop 9303 into the new batch.
		sql(trans, "insert into SORTBATCHCONTENTS (SORTBATCH_ID, UNIQUEITEM_ID, ROUTESTOP_ID, EXPECTATIONLEVEL) values (?, 9302, 9303, 1)", id);

		SortBatch loaded = new SortBatch(id);
		pdSortBatch.loadInfo(trans, loaded);
		assertEquals(7, loaded.getBatchNumber());
		assertEquals(3, loaded.getDay().getID());
		assertEquals(9301, loaded.getSortBatchDefinition().getID());

		// Stop 9303 sits in batch 9301's open status-1 batch, so it isn't sorted yet. Stop 9304 is
		// in no batch and counts as sorted.
		assertFalse(pdSortBatch.isSortBatchSorted(trans, 9303, 9301));
		assertTrue(pdSortBatch.isSortBatchSorted(trans, 9304, 9301));

		// Status 3 is outside 1 and 2, so after the store the same stop reads as sorted.
		loaded.setStatus(3);
		pdSortBatch.store(trans, loaded);
		assertTrue(pdSortBatch.isSortBatchSorted(trans, 9303, 9301));
	}

	@Test
	void packingNoteIsNumberedFromTheBusinessUnitsDeliveryNoteSequenceAndItsLinesLoadWithIt() throws Exception {
		IPDPackingNote pdPackingNote = Main.applicationContext.getBean(IPDPackingNote.class);
		IPDPackingNoteLine pdPackingNoteLine = Main.applicationContext.getBean(IPDPackingNoteLine.class);
		PackingNote pn = new PackingNote();
		// The "01" sequence serves both calls, and the number taken here goes on the note before
		// create.
		pn.setNoteNumber(pdPackingNote.getNoteNumber(trans, "01"));
		pn.setDeliveryDate(TODAY);
		pn.setProcessBU(new BusinessUnit(1));
		pdPackingNote.create(trans, pn);
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setPackingNote(pn);
		pnl.setProduct(new Product(9311));
		pnl.setSizeDefinition(new SizeDefinition(1));
		pnl.setFinishingMethod(new FinishingMethod(1));
		pnl.setDeliveredAmount(12);
		pdPackingNoteLine.create(trans, pnl);

		// Each call takes the next value, so the call after create returns one above the note's
		// number.
		assertEquals(pn.getNoteNumber() + 1, pdPackingNote.getNoteNumber(trans, "01"));
		// Both sides are compared as strings, so only the date part counts and not the time of day
		// in TODAY.
		assertEquals(TODAY.toString(), pdPackingNote.getDeliveryDate(trans, pn.getID()).toString());
		// loadAll is keyed by packing note id, and the single line comes back with its delivered
		// amount of 12.
		assertEquals(12, ((PackingNoteLine) pdPackingNoteLine.loadAll(trans, pn.getID()).get(0)).getDeliveredAmount());
	}
	/**
	 * Two notes get consecutive numbers from create. The second is then stored with the first's
	 * number, and the test expects the store to give it a different number, updating both the
	 * database row and the stored object.
	 */
	@Test
	void storedNoteWithTheNumberOfAnotherNoteIsRenumberedInTheDatabase() throws Exception {
		IPDConsignmentNote pdConsignmentNote = Main.applicationContext.getBean(IPDConsignmentNote.class);
		ConsignmentNote first = new ConsignmentNote();
		first.setBusinessUnit(new BusinessUnit(1));
		first.setDeliveryDate(TODAY);
		pdConsignmentNote.create(trans, first);
		ConsignmentNote created = new ConsignmentNote();
		created.setBusinessUnit(new BusinessUnit(1));
		created.setDeliveryDate(TODAY);
		long id = pdConsignmentNote.create(trans, created);
		// The second note is reloaded so that store works on a fully loaded object, as it would in
		// the application.
		ConsignmentNote second = new ConsignmentNote(id);
		pdConsignmentNote.loadInfo(trans, second);

		second.setNoteNumber(first.getNoteNumber());
		pdConsignmentNote.store(trans, second);

		ConsignmentNote loaded = new ConsignmentNote(id);
		pdConsignmentNote.loadInfo(trans, loaded);
		// The stored row no longer shares the first note's number, and the number written back
		// onto second is the one now in the database.
		assertTrue(loaded.getNoteNumber() != first.getNoteNumber());
		assertEquals(second.getNoteNumber(), loaded.getNoteNumber());
	}
}
