/*
 * Checks cost-centre persistence through the server session's transaction, which each test takes
 * before it runs and hands back after it. The data-layer calls and the values helper both go
 * through that same transaction. The test creates a cost centre and reads it back per customer. It
 * then checks the mirrored COSTCENTER_LINK row and the history look-up. Finally it removes the
 * cost centre and checks that the link row is kept with its COSTCENTER_ID cleared.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cost centres of a customer, with their mirror in COSTCENTER_LINK and the history look-up. */
class PDCostCenterTest {

	/**
	 * Taken in bind and released in unbind, so every statement of a test runs in one transaction.
	 */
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
	 * Runs a query with one long parameter on the test's own connection, so it sees what the data
	 * layer wrote through the same transaction. It returns the first column of each row in row
	 * order. No match gives an empty list, not null.
	 */
	private List<Object> values(String query, long id) throws Exception {
		List<Object> values = new ArrayList<Object>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(query)) {
			stmt.setLong(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getObject(1));
				}
			}
		}
		return values;
	}

	@Test
	void costCentreIsCreatedWithItsLinkFoundInHistoryAndDetachedOnDelete() throws Exception {
		IPDCostCenter pd = Main.applicationContext.getBean(IPDCostCenter.class);
		// Category 9870 is inserted so the cost centre's benchmark category refers to a stored
		// row, which getInfoCollection then reports back as 9870.
		sql(trans, "insert into BENCHMARKCATEGORY (BENCHMARKCATEGORY_ID) values (9870)");
		CostCenter cc = new CostCenter();
		cc.setCode("CC1");
		cc.setDescription("Kitchen");
		cc.setCustomer(new Customer(9871));
		cc.setBenchmarkCategory(new BenchmarkCategory(9870));
		long id = pd.create(trans, cc);

		ArrayList<CostCenter> all = pd.getInfoCollection(trans, 9871);
		assertEquals(1, all.size());
		assertEquals(9870, all.get(0).getBenchmarkCategory().getID());
		assertEquals(List.of("CC1"), values("select CODE from COSTCENTER_LINK where COSTCENTER_ID = ?", id));
		assertEquals(List.of("CC1", "Kitchen"), pd.getHistoryCostCenter(trans, 0, 9871));
		// Customer 98719 has no cost centre, so the history look-up gives an empty list rather
		// than null.
		assertTrue(pd.getHistoryCostCenter(trans, 0, 98719).isEmpty());

		pd.remove(trans, id);
		assertTrue(pd.getInfoCollection(trans, 9871).isEmpty());
		// The query matches COSTCENTER_LINK_ID against the cost centre's id, so the link row
		// shares that id. After remove, exactly one such row remains with a null COSTCENTER_ID.
		assertEquals(1, values("select COSTCENTER_LINK_ID from COSTCENTER_LINK where COSTCENTER_LINK_ID = ? and COSTCENTER_ID is null", id).size());
	}
}
