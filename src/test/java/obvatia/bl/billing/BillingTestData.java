package obvatia.bl.billing;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;

/** Own plant, business unit, debtor and plant processes of the billing tests. */
final class BillingTestData {

	private BillingTestData() {
	}

	/** A plant with one business unit (same id and code) that the server's user group may use. */
	static void plantWithBusinessUnit(long id, String code, String... settings) throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE, LANGUAGE_ID, FINANCECHARGEPERCENTAGE) values (?, ?, 'Billing plant', 'Y', 1, 1.5)",
				id, code);
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, DIVISION_ID, REGION_ID, PLANT_ID) values (?, ?, 'Billing BU', 1, 1, ?)",
				id, code, id);
		sql("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (?, 1, ?)", id, id);
		for (int i = 0; i < settings.length; i += 2) {
			sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE, MAXVALUE) values (?, ?, ?, ?, ?, 0)",
					id * 100 + i, id, settings[i], settings[i + 1], settings[i + 1].matches("-?[0-9]+") ? "I" : settings[i + 1].matches("[0-9.]+") ? "F" : "S");
		}
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(id));
	}

	/** A customer that is its own debtor, invoiced by the business unit, in currency 2 decimals. */
	static void debtor(long id, long buID, int financeChargeDays, int financeChargePutOn) throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (?, 'EUR', 2, 2)", id);
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CURRENCY_ID, LANGUAGE_ID, DEFAULTINVOICEBUSINESSUNIT_ID) "
				+ "values (?, ?, 'Debtor', 'Y', ?, 1, ?)", id, id, id, buID);
		sql("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?, 'Debtor')", id, id, id);
		sql("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON) values (?, ?, ?)", id,
				financeChargeDays, financeChargePutOn);
	}

	/** An open AR transaction of the debtor, dated daysAgo days before today. */
	static void arTransaction(long id, long buID, long debtorID, long typeID, String debitCredit, double amount, int daysAgo)
			throws Exception {
		sql("insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, "
				+ "ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, INVOICENUMBER, TOTALAPPLIEDAMOUNT, ISOPEN_YN) "
				+ "values (?, ?, ?, DATEADD('DAY', ?, CURRENT_DATE), ?, ?, ?, ?, ?, 0, 'Y')",
				id, buID, debtorID, -daysAgo, debitCredit, typeID, debtorID, amount, id);
	}

	/**
	 * Runs the plant process now the way the server's scheduler runs it (its TaskScheduledProcess,
	 * not rescheduled), in the calling thread.
	 */
	static void runNow(long plantProcessID, long processID, long plantID) throws Exception {
		if (column("select PROCESS_ID from PROCESS where PROCESS_ID = ?", processID).isEmpty()) {
			sql("insert into PROCESS (PROCESS_ID, CODE, DESCRIPTION) values (?, ?, ?)", processID, "P" + processID, "Process " + processID);
		}
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, SYSTEMUSER_ID) "
				+ "values (?, ?, ?, 1, CURRENT_TIMESTAMP, 0, 'N', 2)", plantProcessID, plantID, processID);
		PlantProcess pp = new PlantProcess(plantProcessID);
		Main.applicationContext.getBean(IPDPlantProcess.class).load(pp);
		TaskScheduledProcess task = new TaskScheduledProcess(pp, null, null, null);
		task.setRescheduleProcess(false);
		task.run();
		if (task.getException() != null) {
			throw task.getException();
		}
	}
}
