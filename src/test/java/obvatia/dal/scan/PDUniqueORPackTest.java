/*
 * Tests where an OR pack's label sends it: the customer, department and distribution point of the
 * latest delivery scan for the pack's item link. The test seeds one department with two
 * distribution points and scans the same link to each, a week apart. It then reads the destination
 * and also checks a link that has no scans.
 */
package obvatia.dal.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.ors.IPDUniqueORPack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Where an OR pack goes, for its pack label. */
class PDUniqueORPackTest {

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

	@Test
	void packGoesToTheLocationOfItsLatestDeliveryScan() throws Exception {
		sql(trans, "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (5503, 5501)");
		// Both distribution points belong to department 5503 of customer 5501, so only the point
		// tells the two scans apart.
		sql(trans, "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (5504, 5503)");
		sql(trans, "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (5505, 5503)");
		// Shared insert whose placeholders are the scan time and the distribution point link.
		String scan = "insert into DELIVERYSCAN (BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, DISTRIBUTIONPOINT_LINK_ID) values (1, ?, 5510, ?)";
		sql(trans, scan, java.sql.Timestamp.valueOf("2026-03-02 08:00:00"), 5504);
		sql(trans, scan, java.sql.Timestamp.valueOf("2026-03-09 08:00:00"), 5505);
		IPDUniqueORPack pd = Main.applicationContext.getBean(IPDUniqueORPack.class);

		List<?> destination = pd.getCustDepDistribPointForUniqueORPack(trans, 5510);

		// The later scan points to 5505, so it wins over 5504; the list holds customer, department
		// and point, in that order.
		assertEquals(List.of(5501L, 5503L, 5505L), destination.stream().map(o -> ((PersistentObject) o).getID()).toList());
		// A link with no delivery scans gives an empty list.
		assertTrue(pd.getCustDepDistribPointForUniqueORPack(trans, 5599).isEmpty());
	}
}
