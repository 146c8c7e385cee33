/*
 * Uploads Route Assistant transactions through RouteAssistantEndpoint to check how contact person
 * replacements change contracts, stops and persons, and calls the private invoice export to check
 * the special charge data on invoice lines. The @BeforeAll adds the driver user RA880000, mobile
 * device 880000 and the employee that links them, and makes sure route transaction types 214 and
 * 216 exist with APPROVEMANUALLY N. Each upload runs as that user and device.
 * stopWithContactPerson gives customer, contact person, route control, stop and contract one
 * shared ID, and stopEvent builds a transaction for that stop.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Contact persons replaced on the route (216, also by a person the device added with a 214) through
 * the Route Assistant endpoint, and the special charges of an invoice in the download.
 */
class RouteAssistantContactTest {

	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (880000, 1, 1, 'RA880000', ?, 'Contact driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("cp"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (880000, 1, '880000', 'Contact phone', 1)");
		// The employee ties the driver to device 880000, the device code that each upload passes.
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (880000, 8800, 'Contact driver', 1, 880000)");
		for (int type : new int[] { 214, 216 }) {
			// The merge is keyed on the ID, so both types end up with APPROVEMANUALLY N whether or
			// not they already existed, and a rerun does not fail on duplicates.
			sql("merge into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY) key (ROUTETRANSACTIONTYPE_ID) values (?, 'N')", type);
		}
	}

	private String upload(TransactionDTO... transactions) throws Exception {
		// Version 4.00, action upload, plant code 01 and device code 880000 go with the driver's
		// encrypted password, and the endpoint answers with a status string that is OK on success.
		return endpoint.uploadRouteData("4.00", "upload", "RA880000", ABSCripto.encryptPassword("cp"), "01", "880000", Arrays.asList(transactions));
	}

	/** A stop (id) at a customer (id) whose person (id) is on the stop and on a contract (id). */
	private static void stopWithContactPerson(long id) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Contact customer', 'Y', 1)", id, id);
		sql("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, ACTIVE) values (?, ?, 1, 'Leaving', 'Y')", id, id);
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (?, 1, DATE '2026-03-02', 1)", id);
		// Route control and stop share the ID, which is why stopEvent can pass the stop ID as the
		// route ID as well.
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, CONTACTPERSON_ID) values (?, ?, ?, 1, ?)", id, id, id, id);
		sql("insert into CONTRACT (CONTRACT_ID, CUSTOMER_ID, CONTACTPERSON_ID, STARTDATE) values (?, ?, ?, DATE '2026-01-01')", id, id, id);
	}

	private static TransactionDTO stopEvent(int type, long stopID, long deviceID) {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(type);
		dto.setRouteID(stopID);
		dto.setStopID(stopID);
		// This is the device's own ID for the transaction; a later transaction in the same upload
		// can refer by it to a person that an earlier one added.
		dto.setTransactionDtoID(deviceID);
		dto.setCreationSystemUserID(880000L);
		dto.setCreationTimestamp(Timestamp.valueOf("2026-03-02 10:00:00").getTime());
		return dto;
	}

	private static long number(String query, Object... params) throws Exception {
		return ((Number) column(query, params).get(0)).longValue();
	}

	@Test
	void replacedContactPersonLeavesContractAndStopAndIsInactive() throws Exception {
		stopWithContactPerson(880010L);
		sql("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, ACTIVE) values (880011, 880010, 2, 'Coming', 'Y')");
		TransactionDTO replace = stopEvent(216, 880010L, 880810L);
		// long1 names the person being replaced, and long3 names the one taking over.
		replace.setLong1(880010L);
		replace.setLong3(880011L);

		assertEquals("OK", upload(replace));

		assertEquals(880011L, number("select CONTACTPERSON_ID from CONTRACT where CONTRACT_ID = 880010"));
		assertEquals(880011L, number("select CONTACTPERSON_ID from STOP where STOP_ID = 880010"));
		// The old person is deactivated, and both the contract and the stop now point to 880011.
		assertEquals("N", column("select ACTIVE from CONTACTPERSON where CONTACTPERSON_ID = 880010").get(0));
	}

	@Test
	void personAddedOnTheDeviceAsReplacementGetsItsServerId() throws Exception {
		stopWithContactPerson(880020L);
		sql("insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE) values (880020, '880020')");
		TransactionDTO added = stopEvent(214, 880020L, 880820L);
		// For the 214, long3 is 880020, the CONTACTPERSONFUNCTION row added above, and string1 is
		// the new person's name.
		added.setLong3(880020L);
		added.setString1("New housekeeper");
		TransactionDTO replace = stopEvent(216, 880020L, 880821L);
		replace.setLong1(880020L);
		// The 216 names its successor as 880820, the device ID of the 214, because the person has
		// no server ID when the upload is built.
		replace.setLong3(880820L);

		assertEquals("OK", upload(added, replace));

		long newID = number("select CONTACTPERSON_ID from CONTACTPERSON where NAME = 'New housekeeper' and CUSTOMER_ID = 880020");
		// The stored 216 holds the new person's server ID in NUMBERVALUE3 in place of the device
		// ID, and the contract moves to that same ID.
		assertEquals(newID, number("select NUMBERVALUE3 from ROUTETRANSACTION where DEVICETRANSACTION_ID = 880821 and ROUTECONTROL_ID = 880020"));
		assertEquals(newID, number("select CONTACTPERSON_ID from CONTRACT where CONTRACT_ID = 880020"));
		assertEquals("N", column("select ACTIVE from CONTACTPERSON where CONTACTPERSON_ID = 880020").get(0));
	}

	@Test
	@SuppressWarnings("unchecked")
	void invoiceSpecialChargesComeWithTheirLimitsAndTheLinesTheyAreChargedOn() throws Exception {
		// Invoice line type 16 is made sure to have TYPE SC, the type of both charge lines below.
		sql("merge into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE) key (INVOICELINETYPE_ID) values (16, 'SC')");
		sql("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION) values (880200, 'RENT', 'Rent')");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (880200, 880200, 'Charged hotel', 'Y', 1)");
		sql("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (880200, 'SC880200')");
		sql("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (880201, 'SC880201')");
		sql("insert into CUSTOMERSPECIALCHARGE (CUSTOMERSPECIALCHARGE_ID, SPECIALCHARGE_ID, HASMINIMUM, MINIMUMAMOUNT, HASMAXIMUM, MAXIMUMAMOUNT) "
				+ "values (880200, 880200, 'Y', 5, 'N', 0)");
		// Charge 880201 has a generic row with FIXEDAMOUNT N and a row for this customer with Y;
		// the third line's expected result shows that the customer row decides.
		sql("insert into CUSTOMERSPECIALCHARGE (CUSTOMERSPECIALCHARGE_ID, SPECIALCHARGE_ID, FIXEDAMOUNT) values (880201, 880201, 'N')");
		sql("insert into CUSTOMERSPECIALCHARGE (CUSTOMERSPECIALCHARGE_ID, CUSTOMER_ID, SPECIALCHARGE_ID, FIXEDAMOUNT) values (880202, 880200, 880201, 'Y')");
		sql("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, CODE, INVOICELINETYPE_ID, AMOUNT) values (880200, 880200, 1, '880200', 880200, 40)");
		sql("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, CODE, INVOICELINETYPE_ID, AMOUNT) values (880201, 880200, 2, 'SC880200', 16, 2)");
		sql("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, CODE, INVOICELINETYPE_ID, AMOUNT) values (880202, 880200, 3, 'SC880201', 16, 3)");
		// Links the rent line to charge SC880200, which the export reports as that line's first
		// special charge code.
		sql("insert into INVOICELINESPECIALCHARGE (INVOICELINE_ID, SPECIALCHARGE_ID) values (880200, 880200)");
		InvoiceDTO invoice = new InvoiceDTO();
		invoice.setOriginal_id(880200L);
		invoice.setCustomerID(880200L);

		// The mobile login returns a session UUID, and the session found by it is entered as a
		// nested session so that the transaction belongs to it.
		Session session = AppServer.getInstance().getSessionByUUID(AppServer.getInstance()
				.loginMobileUser("4.00", "RA880000", ABSCripto.encryptPassword("cp"), "01", "880000").getSessionUUID());
		AppServer.startNestedSession(session);
		Transaction trans = TransactionManager.getInstance().getTransaction(session);
		List<InvoiceDTO> exported;
		try {
			RouteAssistantMobileWS ra = new RouteAssistantMobileWS(session);
			// validateRequest runs before the export, as a download request for the same plant,
			// device and user.
			ra.validateRequest(trans, "01", "880000", "RA880000", "download");
			// The invoices of a stop go out only behind the RAS module and settlement: the code behind that check.
			Method export = RouteAssistantMobileWS.class.getDeclaredMethod("exportAllInvoicesPerStop", Transaction.class, List.class);
			export.setAccessible(true);
			exported = (List<InvoiceDTO>) export.invoke(ra, trans, Arrays.asList(invoice));
		} finally {
			// The transaction is released and the nested session ended in finally, in the reverse
			// order they were taken, even when the export throws.
			TransactionManager.getInstance().releaseTransaction(trans);
			AppServer.endNestedSession();
		}

		List<InvoiceLineDTO> lines = exported.get(0).getInvoiceLineList();
		assertEquals(Arrays.asList("SC880200", ""), Arrays.asList(lines.get(0).getSpecialChargeCode1(), lines.get(0).getSpecialChargeCode2()));
		assertEquals(Arrays.asList(5.0, -999.0), Arrays.asList(lines.get(1).getMinAmount(), lines.get(1).getMaxAmount()));
		assertEquals(Arrays.asList(false, true), Arrays.asList(lines.get(1).isIsFixedAmountSpecialCharge(), lines.get(2).isIsFixedAmountSpecialCharge()));
	}
}
