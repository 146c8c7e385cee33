/*
 * Calls LinenAssistantEndpoint directly for the garment ID, product and customer downloads, and
 * for count transactions whose type decides what is written: an internet order, a confirmed order,
 * or allocation transactions for moved, emergency and returned linen. The @BeforeAll adds its own
 * system user LAAPP2 and workstation LAPHONE2, with IDs in the 820000 range, keeping its rows
 * apart from the other Linen Assistant test class on the same server. customerWithPoint and
 * product give each test a customer, web user, department, consumption point and product that
 * share one ID, and count builds the transaction that is sent.
 */
package obvatia.bl.webservices.la;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.stream.Collectors;

import obvatia.ServerTestSupport;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Linen Assistant's downloads of garment IDs and products, and the counts that make internet
 * orders or move, add and take back linen, through the SOAP endpoint class.
 */
class LinenAssistantMoreTest {

	private final LinenAssistantEndpoint endpoint = new LinenAssistantEndpoint("LAAPP2", "app", "LAPHONE2");

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (820000, 1, 1, 'LAAPP2', ?, 'Linen Assistant app', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("app"));
		sql("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, TIMEZONE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (820000, 1, 'LAPHONE2', 'Linen Assistant', 1, 'UTC', 1, CURRENT_TIMESTAMP)");
	}

	/** A web user with one customer, a department and a consumption point, all numbered id. */
	private static void customerWithPoint(long id) throws Exception {
		// Here the customer number equals the ID, so refresh can expect 820011 back.
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, ?, 'Y', 1)", id, id, "LA customer " + id);
		sql("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, ACTIVE, READONLY, PLANT_ID) values (?, ?, ?, 'Y', 'N', 1)", id, "la" + id,
				ABSCripto.encryptPassword("secret"));
		sql("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (?, ?, ?)", id, id, id);
		// Department and point take the customer's ID, which is what lets the tests pass one
		// number as customer, point and product.
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, OCCUPANCY) values (?, ?, 1, 'Ward', 'Y', 0)", id, id);
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (?, ?, 7, 'Linen room', 'Y')",
				id, id);
	}

	/** A product (code P + id) on the customer's product list and on the consumption point's count list. */
	private static void product(long id, long customerID, long pointID) throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (?, ?, 'Y')", id, "P" + id);
		sql("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, 'Sheet')", id);
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
				+ "values (?, ?, ?, 1, 1, DATE '2020-01-01')", id, customerID, id);
		// Both list rows use the product's ID as their own, so a count can pass the same number as
		// product and as count-list entry.
		sql("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, NORMSTOCKAMOUNT, COUNTSEQUENCE) values (?, ?, ?, 1, 1, 20, 1)", id, pointID, id);
	}

	private static LACountTransactionDTO count(int type, long customerID, long pointID, long productID, long quantity) {
		LACountTransactionDTO count = new LACountTransactionDTO();
		count.setTransactionType(type);
		count.setCustomerID(customerID);
		count.setConsumptionPointID(pointID);
		count.setProductListPerDistributionPointID(productID);
		// product() gives the count-list row and the product the same ID, so one value fills both
		// fields.
		count.setProductID(productID);
		count.setTransactionTimestamp(Timestamp.valueOf("2026-04-01 09:00:00").getTime());
		// Delivery is requested for the day after the count, and the order test looks for its
		// order under that date.
		count.setRequestedDelDate(Date.valueOf("2026-04-02").getTime());
		count.setEnteredQuantity(quantity);
		// Norm stock 20 matches the count-list row; the overrule flag N is the value the confirmed
		// order test replaces with "-".
		count.setNormStockQty(20);
		count.setStandardDelQty(10);
		count.setOverruleStandardDelQty("N");
		return count;
	}

	@Test
	void garmentIDsDownloadGivesThePoolItemsPerProduct() throws Exception {
		customerWithPoint(820001);
		// Two pool items of the same product and customer; the download groups them into one entry
		// that lists both primary IDs comma-separated.
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID, POOLITEM) values (820001, 'E28201A', 820001, 820001, 1)");
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID, POOLITEM) values (820002, 'E28201B', 820001, 820001, 1)");

		LAResponseDTO response = endpoint.downloadUIDataLA("1.00", 820001, 820001);

		assertEquals("OK", response.getErrorCode());
		assertEquals(1, response.getUniqueItems().size());
		assertEquals("E28201A,E28201B", response.getUniqueItems().get(0).getUniqueItems());
	}

	@Test
	void productDownloadGivesTheCustomersProducts() throws Exception {
		customerWithPoint(820002);
		product(820002, 820002, 820002);

		LAResponseDTO response = endpoint.downloadCustomerProductDataLA("1.00", 820002, 820002);

		assertEquals("OK", response.getErrorCode());
		assertEquals(1, response.getProducts().size());
		assertEquals(820002L, response.getProducts().get(0).getProductID());
	}

	@Test
	void orderCountCreatesAnInternetOrderWithItsLine() throws Exception {
		customerWithPoint(820003);
		product(820003, 820003, 820003);

		// Type 2 sent without confirmation leaves the new order at status 2, with one line for the
		// entered 4.
		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(count(2, 820003, 820003, 820003, 4)), 820003, false);

		assertEquals("OK", response.getErrorCode());
		assertEquals(2, ((Number) column("select STATUS from INTERNETORDER where DISTRIBUTIONPOINT_ID = 820003 and ORDERDATE = DATE '2026-04-02'")
				.get(0)).intValue());
		assertEquals(4, ((Number) column("select l.QUANTITY from INTERNETORDERLINE l, INTERNETORDER o where l.INTERNETORDER_ID = o.INTERNETORDER_ID "
				+ "and o.DISTRIBUTIONPOINT_ID = 820003 and l.PRODUCT_ID = 820003").get(0)).intValue());
	}

	@Test
	void confirmedOrderIsProcessed() throws Exception {
		customerWithPoint(820004);
		product(820004, 820004, 820004);

		LACountTransactionDTO order = count(2, 820004, 820004, 820004, 5);
		// With "-" as overrule flag and confirmation on, the order reaches status 3, and a
		// delivery variation of 15 is written for entered 5, standard delivery 10 and norm stock
		// 20.
		order.setOverruleStandardDelQty("-");

		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(order), 820004, true);

		assertEquals("OK", response.getErrorCode());
		assertEquals(3, ((Number) column("select STATUS from INTERNETORDER where DISTRIBUTIONPOINT_ID = 820004").get(0)).intValue());
		assertEquals(15, ((Number) column("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 820004 and PRODUCT_ID = 820004")
				.get(0)).intValue());
	}

	@Test
	void reallocationIsRecordedAsAnAllocationTransaction() throws Exception {
		customerWithPoint(820005);
		product(820005, 820005, 820005);
		// A second department with its own point gives the move a source in another department.
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, OCCUPANCY) values (820006, 820005, 2, 'Store', 'Y', 0)");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (820006, 820006, 8, 'Store', 'Y')");
		LACountTransactionDTO move = count(3, 820005, 820005, 820005, 6);
		move.setFromConsumptionPointID(820006);

		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(move), 820005, false);

		assertEquals("OK", response.getErrorCode());
		// The moved 6 is stored as STOCKED on an allocation transaction of TRANSACTIONTYPE 1 at
		// the target point.
		assertEquals(6, ((Number) column("select STOCKED from ALLOCATIONTRANSACTION where DISTRIBUTIONPOINT_ID = 820005 and TRANSACTIONTYPE = 1").get(0)).intValue());
		// Sorted by department descending, the source department 820006 comes first with -6 and
		// the target 820005 follows with +6, so the move books equal and opposite deliveries.
		assertEquals(Arrays.asList(-6L, 6L), column("select AMOUNTDELIVERED from DELIVERYHISTORY where CUSTOMER_ID = 820005 order by DEPARTMENT_ID desc")
				.stream().map(v -> ((Number) v).longValue()).collect(Collectors.toList()));
		assertEquals(2, ((Number) column("select STATUS from ALLOCATIONSTATUS where DISTRIBUTIONPOINT_ID = 820005").get(0)).intValue());
	}

	@Test
	void emergencyIsRecordedAsAnAllocationTransaction() throws Exception {
		customerWithPoint(820007);
		product(820007, 820007, 820007);

		// This source point sits in the same department as the target, so no second department is
		// added.
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (820009, 820007, 8, 'Store', 'Y')");
		LACountTransactionDTO emergency = count(6, 820007, 820007, 820007, 3);
		emergency.setFromConsumptionPointID(820009);

		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(emergency), 820007, false);

		assertEquals("OK", response.getErrorCode());
		// The emergency quantity 3 goes to the EMERGENCY column, with TRANSACTIONTYPE 2.
		assertEquals(3, ((Number) column("select EMERGENCY from ALLOCATIONTRANSACTION where DISTRIBUTIONPOINT_ID = 820007 and TRANSACTIONTYPE = 2").get(0)).intValue());
	}

	@Test
	void returnIsRecordedAsAnAllocationTransaction() throws Exception {
		customerWithPoint(820008);
		product(820008, 820008, 820008);

		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (820010, 820008, 8, 'Store', 'Y')");
		LACountTransactionDTO back = count(7, 820008, 820008, 820008, 2);
		back.setFromConsumptionPointID(820010);

		LAResponseDTO response = endpoint.processCountTransactions(1, Arrays.asList(back), 820008, false);

		assertEquals("OK", response.getErrorCode());
		// The returned 2 goes to the RETURNED column, with TRANSACTIONTYPE 3; the three allocation
		// tests differ in column and in type.
		assertEquals(2, ((Number) column("select RETURNED from ALLOCATIONTRANSACTION where DISTRIBUTIONPOINT_ID = 820008 and TRANSACTIONTYPE = 3").get(0)).intValue());
	}

	@Test
	void refreshGivesTheWebUsersCustomersAndAUserWithoutCustomersIsRefused() throws Exception {
		customerWithPoint(820011);

		LAResponseDTO response = endpoint.refreshCustomerDataLA(820011);

		assertEquals("OK", response.getErrorCode());
		assertEquals(820011L, response.getWebUser().getCustomers().get(0).getCustomerNumber());
		// 820099 has no web user or customer rows, so the refresh is refused with WU004.
		assertEquals("WU004", endpoint.refreshCustomerDataLA(820099).getErrorCode());
	}
}
