package obvatia.dal.garment;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.NoDataFoundException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Work-order lines stored with their modifications (the line is executed by the highest executor of
 * its modifications), and the address of a purchase order.
 */
class GarmentPDTest {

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

	private List<Long> longs(String query, long id) throws Exception {
		List<Long> values = new ArrayList<Long>();
		try (java.sql.PreparedStatement stmt = trans.getConnection().prepareStatement(query)) {
			stmt.setLong(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getLong(1));
				}
			}
		}
		return values;
	}

	private static WorkOrderLineModification modification(long id, int sequence) {
		WorkOrderLineModification modification = new WorkOrderLineModification(id);
		modification.setSequenceNumber((short) sequence);
		return modification;
	}

	@Test
	void workOrderLineIsStoredWithItsModificationsAndExecutedByTheirHighestExecutor() throws Exception {
		IPDWorkOrderLine pdWorkOrderLine = Main.applicationContext.getBean(IPDWorkOrderLine.class);
		sql(trans, "insert into MODIFICATION (MODIFICATION_ID, CODE, EXECUTEDBY) values (9701, 'HEM', 2)");
		sql(trans, "insert into MODIFICATION (MODIFICATION_ID, CODE, EXECUTEDBY) values (9702, 'NAME', 3)");
		WorkOrderLine line = new WorkOrderLine();
		line.setWorkOrder(new WorkOrder(9700));
		line.setProduct(new Product(9703));
		line.setSizeDefinition(new SizeDefinition(9704));
		line.setFinishingMethod(new FinishingMethod(9705));
		line.setRequestedGrade(new QualityGrade(9706));
		line.setQuantityOrdered(4);
		line.setAllWorkOrderLineModification(new ArrayList<Object>(List.of(modification(9701, 1), modification(9702, 2))));
		line.setDbFlag('I');
		pdWorkOrderLine.storeAll(trans, 9700, new ArrayList<Object>(List.of(line)));

		long id = line.getID();
		assertEquals(List.of(id), longs("select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?", 9700));
		assertEquals(List.of(9701L, 9702L), longs("select MODIFICATION_ID from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ? order by SEQUENCENUMBER", id));
		assertEquals(List.of(3L), longs("select EXECUTEDBY from WORKORDERLINE where WORKORDERLINE_ID = ?", id));

		line.setAllWorkOrderLineModification(new ArrayList<Object>(List.of(modification(9701, 1))));
		line.setDbFlag('U');
		pdWorkOrderLine.storeAll(trans, 9700, new ArrayList<Object>(List.of(line)));
		assertEquals(List.of(9701L), longs("select MODIFICATION_ID from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?", id));
		assertEquals(List.of(2L), longs("select EXECUTEDBY from WORKORDERLINE where WORKORDERLINE_ID = ?", id));
	}

	@Test
	void purchaseOrderAddressIsSavedLoadedAndUpdatedUnderItsHeaderAndAnUnknownHeaderIsRefused() throws Exception {
		IPDPurchaseOrderAddressInfo pdAddress = Main.applicationContext.getBean(IPDPurchaseOrderAddressInfo.class);
		PurchaseOrderAddressInfo address = new PurchaseOrderAddressInfo(9710);
		address.setName("Laundry North");
		address.setCity("Ghent");
		address.setDbFlag('I');
		pdAddress.storeAll(trans, 9710, new ArrayList<Object>(List.of(address)));

		PurchaseOrderAddressInfo loaded = new PurchaseOrderAddressInfo(9710);
		pdAddress.load(trans, loaded);
		assertEquals("Laundry North", loaded.getName());
		assertEquals("Ghent", loaded.getCity());

		loaded.setCity("Bruges");
		pdAddress.storeAll(trans, 9710, new ArrayList<Object>(List.of(loaded)));
		PurchaseOrderAddressInfo reloaded = new PurchaseOrderAddressInfo(9710);
		pdAddress.load(trans, reloaded);
		assertEquals("Bruges", reloaded.getCity());

		assertThrows(NoDataFoundException.class, () -> pdAddress.load(trans, new PurchaseOrderAddressInfo(9711)));
		PurchaseOrderAddressInfo unknown = new PurchaseOrderAddressInfo(9711);
		unknown.setDbFlag('U');
		assertThrows(NoDataFoundException.class, () -> pdAddress.storeAll(trans, 9711, new ArrayList<Object>(List.of(unknown))));
	}
}
