/*
 * Checks two soil paths of the Route Assistant. The first is the upload of on-site scans (type
 * 803), which become SCAN rows. The second is the download, which prepares a SOILCOUNT for each
 * distribution point of the driver's stop on the day. The class fixture makes sure transaction
 * type code '1' exists, restarting the server's startup when it first inserts it. It then adds
 * driver RASOIL with device RAS87 and its employee. The helpers build customers and their link
 * rows, create scan transactions, and read several single values as one list.
 */
package obvatia.bl.webservices.ra;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Route Assistant's on-site soil scans (upload 803) and the soil counts its download prepares, through the endpoint. */
class RouteAssistantSoilTest {

	private final RouteAssistantEndpoint endpoint = new RouteAssistantEndpoint();

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.start();
		// The type is inserted only if no type with code '1' exists. The server is then stopped
		// and started again under a bound server session so that startup reads the new type;
		// getTransactionTypeID later resolves code '1' through the server.
		if (column("select 1 from TRANSACTIONTYPE where CODE = '1'").isEmpty()) {
			sql("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE) values (870001, '1')");
			ServerTestSupport.bindServerSession();
			AppServer.getInstance().stopTimers();
			AppServer.getInstance().startUp();
			ServerTestSupport.unbindSession();
		}
		sql("insert into SYSTEMUSER (SYSTEMUSER_ID, USERGROUP_ID, LANGUAGE_ID, USERNAME, PASSWORD, FULLNAME, ACTIVE, SYSADMIN, LOCKEDOUT, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, WEIGHTOVERRIDE, OOSALLOWED) "
				+ "values (870000, 1, 1, 'RASOIL', ?, 'Soil driver', 'Y', 'N', 'N', 0, 0, 0, 'N', 0, 0)", ABSCripto.encryptPassword("soil"));
		sql("insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (870000, 1, 'RAS87', 'Soil phone', 1)");
		sql("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (870000, 8700, 'Soil driver', 1, 870000)");
	}

	/**
	 * CUSTOMER and CUSTOMER_LINK get the same id and number, so a stop's CUSTOMER_LINK_ID can be
	 * the customer id.
	 */
	private static void customer(long id) throws Exception {
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Soil customer', 'Y', 1)", id, id);
		sql("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?, 'Soil customer')", id, id, id);
	}

	/**
	 * Runs each ';'-separated query and takes the first value of its first row. Numbers become
	 * Long so they compare equal to the Long literals in the assertions. Checked exceptions are
	 * wrapped because the lambda cannot throw them.
	 */
	private static List<Object> row(String query) throws Exception {
		return Arrays.stream(query.split(";")).map(q -> {
			try {
				Object value = column(q).get(0);
				return value instanceof Number ? (Object) ((Number) value).longValue() : value;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).collect(Collectors.toList());
	}

	@Test
	void garmentsScannedAtAStopAreBookedAsInscansOfTheDrivingDayWithTheDeviceAsStation() throws Exception {
		customer(870010L);
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, POCKETPCSTATUS) values (870010, 1, DATE '2026-03-02', 1)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (870010, 870010, 870010, 1)");
		// Garment S870011 is non-pool, tied to wearer employment 870012. The second scan's code
		// S870099 has no UNIQUEITEM row.
		sql("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, BUSINESSUNIT_ID) values (870011, 'S870011', 0, 1)");
		sql("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID) values (870011, 870012)");
		TransactionDTO known = soilScan("S870011", 8711L);
		TransactionDTO unknown = soilScan("S870099", 8712L);

		assertEquals("OK", endpoint.uploadRouteData("4.00", "upload", "RASOIL", ABSCripto.encryptPassword("soil"), "01", "RAS87",
				Arrays.asList(known, unknown)));

		// One scan is expected for the known garment, typed with code '1' and timed 2026-03-02
		// 10:15:30. Its WORKSTATIONCODE is the device code RAS87, it carries the garment's wearer
		// employment 870012 and it sits in business unit 1.
		assertEquals(Arrays.asList(1L, AppServer.getInstance().getTransactionTypeID("1", java.util.Locale.ENGLISH),
				Timestamp.valueOf("2026-03-02 10:15:30"), "RAS87", 870012L, 1L), row(
				"select count(*) from SCAN where UNIQUEITEM_ID = 870011;select TRANSACTIONTYPE_ID from SCAN where UNIQUEITEM_ID = 870011;"
						+ "select SCANTIMESTAMP from SCAN where UNIQUEITEM_ID = 870011;select WORKSTATIONCODE from SCAN where UNIQUEITEM_ID = 870011;"
						+ "select WEAREREMPLOYMENT_ID from SCAN where UNIQUEITEM_ID = 870011;select BUSINESSUNIT_ID from SCAN where UNIQUEITEM_ID = 870011"));
		// Only one scan carries workstation RAS87, so the unknown code left no SCAN row while the
		// upload still answered OK.
		assertEquals(1, column("select 1 from SCAN where WORKSTATIONCODE = 'RAS87'").size());
	}

	/**
	 * Every scan is at route and stop 870010. deviceID keeps the two transactions apart.
	 */
	private static TransactionDTO soilScan(String idCode, long deviceID) {
		TransactionDTO dto = new TransactionDTO();
		dto.setType(803);
		dto.setRouteID(870010L);
		dto.setStopID(870010L);
		dto.setTransactionDtoID(deviceID);
		dto.setString1(idCode);
		// Unlike the other uploads, the creation timestamp is given as the digits 20260302101530,
		// and the test expects it to be read as 2026-03-02 10:15:30.
		dto.setCreationTimestamp(20260302101530L);
		return dto;
	}

	@Test
	void downloadPreparesTheSoilCountOfTheDayWithTheStraightEvenExchangeProductsOfTheStopsCustomer() throws Exception {
		customer(870020L);
		sql("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (870020, 870020, 1, 'Y')");
		sql("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (870020, 870020, 1, 'Y')");
		sql("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (870020, 87, 'Soil route', 1)");
		// Route control for driver 870000, the employee on RAS87, dated today with status 0, so
		// the download picks it up.
		sql("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS) "
				+ "values (870020, 870020, 1, 870000, CURRENT_DATE, 0)");
		sql("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (870020, 870020, 870020, 1)");
		// Each row is a product id, a straight-even-exchange flag held as a char code, and a soil
		// count method. Only 870021 (flag 'Y', method 2) is expected on the soil count line.
		long[][] productList = { { 870021, 'Y', 2 }, { 870022, 'N', 2 }, { 870023, 'Y', 3 } };
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (870024, 'M')");
		sql("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (870025, 'FOLD')");
		for (long[] plpc : productList) {
			sql("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (?, ?, 'Y')", plpc[0], "P" + plpc[0]);
			sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "DATEACTIVE, DATEINACTIVE, STRAIGHTEVENEXCHANGE, SOILCOUNTMETHOD) values (?, 870020, ?, 870024, 870025, CURRENT_DATE - 10, "
					+ "CURRENT_DATE + 10, ?, ?)", plpc[0], plpc[0], String.valueOf((char) plpc[1]), plpc[2]);
		}
		// The plant 1 setting turns on soil counts for straight even exchange. The settings list
		// is reloaded so the server sees it.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (870020, 1, 'SOILCOUNTINSTREVENEXCH', 'Y', 'B')");
		AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		try {
			// Downloads twice. The assertion below expects one SOILCOUNT for the distribution
			// point today, so the second download adds no second count.
			endpoint.downloadAllData("4.00", "download", "RASOIL", ABSCripto.encryptPassword("soil"), "01", "RAS87");
			endpoint.downloadAllData("4.00", "download", "RASOIL", ABSCripto.encryptPassword("soil"), "01", "RAS87");
		} finally {
			// The setting is removed and the list reloaded in finally, so later tests see plant 1
			// without it even if a download throws.
			sql("delete from SYSTEMSETTING where SYSTEMSETTING_ID = 870020");
			AppServer.getInstance().updateSystemSettingsListForPlant(new Plant(1));
		}

		// The count is for today's date with process business unit 1.
		assertEquals(Arrays.asList(1L, 1L), row("select count(*) from SOILCOUNT where DISTRIBUTIONPOINT_LINK_ID = 870020 and COUNTDATE = CURRENT_DATE;"
				+ "select PROCESSBUSINESSUNIT_ID from SOILCOUNT where DISTRIBUTIONPOINT_LINK_ID = 870020"));
		assertEquals(Arrays.asList(870021L), column("select l.PRODUCT_LINK_ID from SOILCOUNTLINE l, SOILCOUNT s where l.SOILCOUNT_ID = s.SOILCOUNT_ID "
				+ "and s.DISTRIBUTIONPOINT_LINK_ID = 870020").stream().map(o -> ((Number) o).longValue()).collect(Collectors.toList()));
	}
}
