/*
 * Drives ReserveProductSizeGradeOnStock against seeded stock rows and reads the outcome back
 * through the test transaction. Setup binds a plant-1 session and takes a transaction; teardown
 * releases it and ends the nested session. One test has a reservation refused as out of service
 * and checks that nothing was reserved. It then writes a reservation row itself and reads it back
 * both through the engine and through the PDWorkOrderLine query. The other test lowers the
 * reserved quantities of a line that has two reservation rows. Both tests roll the transaction
 * back at the end, so rows written through it do not remain.
 */
package obvatia.dal.garment;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.OutOfServiceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Stock reservation of a work order line, as GarmentService builds the engine for its session.
 */
class ReserveProductSizeGradeOnStockTest {

	private Session session;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		session = new Session(10098L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		AppServer.startNestedSession(session);
		trans = TransactionManager.getInstance().getTransaction(session);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		AppServer.endNestedSession();
	}

	@Test
	void stockOutOfServiceWhereTheStockroomNeverAllowsReservingIsRefused() throws Exception {
		// Stock for product 9720, size 9721 and grade 9722 sits in stockroom 9723, which serves
		// business unit 9724, the unit the work order is given below; 10 non-unique pieces are on
		// hand.
		sql("insert into PRODUCT (PRODUCT_ID, CODE, RECORDPASSIVESTOCK, TYPEOFMERCHANDISE) values (9720, 'P9720', 'Y', 1)");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9721, 'S9721')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT) values (9722, 'Q9722', -32000, 'Y')");
		sql("insert into STOCKROOM (STOCKROOM_ID, CODE) values (9723, 'SR9723')");
		sql("insert into STOCKROOMSERVICINGBU (BUSINESSUNIT_ID, STOCKROOM_ID, PURCHASESTOCKROOM) values (9724, 9723, 'Y')");
		sql("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9725, 9723, 9720, 9721, 'N')");
		sql("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (9726, 9725, 9722, 10)");
		// Marks the grade's stock row as out of service, and the next insert gives stockroom 9723
		// an out-of-service action row; together they are what makes the reservation below fail.
		sql("insert into OUTOFSERVICEPRODUCT (OUTOFSERVICEPRODUCT_ID, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, STATUS) values (9727, 9726, 1, 1)");
		sql("insert into STOCKROOMOOSACTIONS (STOCKROOM_ID, OOSACTION_ID, OOSRESTRICTION_ID) values (9723, 1, 2)");

		// The work order and its line exist only in memory here; nothing is inserted for them
		// before the reservation attempt.
		WorkOrder wo = new WorkOrder(9728);
		wo.setBusinessUnit(new BusinessUnit(9724));
		wo.setDeliverFrom(2L);
		Status approved = new Status(1);
		approved.setCode("10");
		wo.setStatus(approved);
		WorkOrderLine wol = new WorkOrderLine(9729);
		wol.setProduct(new Product(9720));
		wol.setSizeDefinition(new SizeDefinition(9721));
		wol.setRequestedGrade(new QualityGrade(9722));
		wol.setQuantityOrdered(3);

		ReserveProductSizeGradeOnStock reserve = new ReserveProductSizeGradeOnStock(session);
		assertThrows(OutOfServiceException.class, () -> reserve.makeWorkOrderLineReservation(trans, wol, wo, true));
		assertEquals(0L, ((Number) queryInTrans("select QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 9726")).longValue());
		assertEquals(0L, ((Number) queryInTrans("select count(*) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 9729")).longValue());

		// The order, the line and a reservation of 2 are written through trans, so the reads that
		// go through that transaction see them.
		sql(trans, "insert into WORKORDER (WORKORDER_ID, BUSINESSUNIT_ID) values (9728, 9724)");
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID) values (9729, 9728, 9720, 9721, 9722)");
		sql(trans, "insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY) values (9729, 1, 9726, 1, 2)");
		assertEquals(2L, ((WorkOrderLineReservation) reserve.getWorkOrderLineReservations(trans, 9729).get(0)).getQuantity());
		// Each result row is a list; positions 0, 1, 5, 6 and 12 hold the stockroom code, grade
		// code, reserved quantity, size code and product code, as the next assertion pins.
		List<?> stock = (List<?>) ((PDWorkOrderLine) Main.applicationContext.getBean(IPDWorkOrderLine.class)).getReservationsPerWorkOrderLine(trans, 9729, false, -1, false, 9720, 9721).get(0);
		assertEquals(List.of("SR9723", "Q9722", 2L, "S9721", "P9720"), List.of(stock.get(0), stock.get(1), stock.get(5), stock.get(6), stock.get(12)));
		// Discards the rows written through trans in this test.
		trans.rollback();
	}

	@Test
	void releaseShortensTheLaterReservationRowsOnlyByWhatIsLeftOfTheCancelledQuantity() throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE) values (9740, 'P9740')");
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9741, 'S9741')");
		sql("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT) values (9742, 'Q9742', -32000, 'Y')");
		sql("insert into STOCKROOM (STOCKROOM_ID, CODE) values (9743, 'SR9743')");
		sql("insert into STOCKROOMSERVICINGBU (BUSINESSUNIT_ID, STOCKROOM_ID, PURCHASESTOCKROOM) values (9744, 9743, 'Y')");
		sql("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9745, 9743, 9740, 9741, 'N')");
		// 9 of the 20 pieces start out as reserved.
		sql("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (9746, 9745, 9742, 20, 9)");
		sql(trans, "insert into WORKORDER (WORKORDER_ID, BUSINESSUNIT_ID) values (9748, 9744)");
		sql(trans, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID) values (9749, 9748, 9740, 9741, 9742)");
		sql(trans, "insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY) values (9749, 1, 9746, 2, 5)");
		sql(trans, "insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKTYPE, STOCKRESERVATIONPERGRADE_ID, SEQUENCENUMBER, QUANTITY) values (9749, 1, 9746, 1, 4)");

		new ReserveProductSizeGradeOnStock(session).decreaseQuantityReserved(trans, 9749, 7, true, true, 2);

		// Only 2 comes off, although 7 was passed: the sequence-2 row drops from 5 to 3 and the
		// sequence-1 row keeps its 4.
		assertEquals(3L, ((Number) queryInTrans("select QUANTITY from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 9749 and SEQUENCENUMBER = 2")).longValue());
		assertEquals(4L, ((Number) queryInTrans("select QUANTITY from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 9749 and SEQUENCENUMBER = 1")).longValue());
		trans.rollback();
	}

	/**
	 * Reads the first column of the first row through the test transaction's connection, so rows
	 * written through trans but not committed are visible. On an empty result, getObject throws
	 * SQLException because the cursor is not on a row. Try-with-resources closes the statement and
	 * the result set, but not the connection, which belongs to trans.
	 */
	private Object queryInTrans(String query) throws Exception {
		try (java.sql.PreparedStatement stmt = trans.getConnection().prepareStatement(query); java.sql.ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getObject(1);
		}
	}
}
