/*
 * Checks country persistence under a nested session whose business unit sits on plant 1, so the
 * plant's system settings apply to the data layer. The first test switches TAXDEFINITION to EU for
 * that plant. It then shows that saving a second taxable country leaves it as the only one
 * returned. The second test stores a country's phone details, which must be created before they
 * can be stored. It also checks that the postal-code look-up picks the definition marked as
 * default.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CountryCommInfo;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.NoDataFoundException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Countries: with TAXDEFINITION=EU one taxable country at a time; the postal and phone details behind their modules. */
class PDCountryTest {

	/**
	 * Plant 1 matches the PLANT_ID of the SYSTEMSETTING rows the tests insert, so refreshing this
	 * plant's settings list brings them into effect.
	 */
	private static final Plant PLANT_01 = new Plant(1);

	private Transaction trans;
	private IPDCountry pdCountry;

	@BeforeEach
	void bind() throws Exception {
		// Unlike a plain server session, a nested session with business unit 1 on plant 1 is
		// started, and the transaction is taken from it. This lets plant-scoped settings such as
		// TAXDEFINITION reach the data layer.
		ServerTestSupport.start();
		Session session = new Session(10099L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(PLANT_01);
		session.setBusinessUnit(businessUnit);
		AppServer.startNestedSession(session);
		trans = TransactionManager.getInstance().getTransaction(session);
		pdCountry = Main.applicationContext.getBean(IPDCountry.class);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	/**
	 * Creates a taxable country whose description repeats its code and whose default currency is
	 * 97950. The calling test inserts that currency row before its first call.
	 */
	private Country country(String code) throws Exception {
		Country country = new Country();
		country.setCode(code);
		country.setDescription(code);
		country.setDefaultCurrency(new Currency(97950));
		country.setDefineTax(true);
		pdCountry.create(trans, country);
		return country;
	}

	@Test
	void withTaxDefinitionEUTheLastSavedTaxableCountryIsTheOnlyOne() throws Exception {
		sql("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (97950, 'CT1', 2)");
		// The setting alone changes nothing until the plant's settings list is refreshed on the
		// next line.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (97951, 1, 'TAXDEFINITION', 'EU', 'S')");
		AppServer.getInstance().updateSystemSettingsListForPlant(PLANT_01);
		try {
			Country first = country("CT1");
			Country second = country("CT2");

			// Both countries were created with tax defined, but only the last saved one, CT2, is
			// returned as the taxable country.
			assertEquals(second.getID(), pdCountry.getTaxableCountry(trans).getID());
			// The earlier country CT1 is no longer taxable, so asking for it by id gives null.
			assertNull(pdCountry.getTaxableCountry(trans, first.getID(), false));
			// Plant 979519 has no country, and the look-up answers -1 instead of throwing.
			assertEquals(-1, pdCountry.getCountryIdForPlant(trans, 979519));
		} finally {
			sql("delete from SYSTEMSETTING where SYSTEMSETTING_ID = 97951");
			AppServer.getInstance().updateSystemSettingsListForPlant(PLANT_01);
		}
	}

	@Test
	void phoneDetailsAreStoredPerCountryAndTheDefaultPostalMaskIsFound() throws Exception {
		IPDCountryCommInfo pdCommInfo = Main.applicationContext.getBean(IPDCountryCommInfo.class);
		IPDPostalCodeDefinition pdPostalCodeDef = Main.applicationContext.getBean(IPDPostalCodeDefinition.class);
		CountryCommInfo commInfo = new CountryCommInfo(97952);
		commInfo.setNationalPrefix("0");
		commInfo.setNationalPhoneLength((byte) 10);
		// Storing the comm info for country 97952 before it exists throws NoDataFoundException, so
		// create must come first.
		assertThrows(NoDataFoundException.class, () -> pdCommInfo.store(trans, commInfo, true, false));
		pdCommInfo.create(trans, commInfo);
		CountryCommInfo loaded = new CountryCommInfo(97952);
		pdCommInfo.loadInfo(trans, loaded, false);
		assertEquals(10, loaded.getNationalPhoneLength());

		sql(trans, "insert into POSTALCODEDEFINITION (POSTALCODEDEFINITION_ID, COUNTRY_ID, DEFAULTMASK, PCLENGTH, PCMASK) values (97953, 97952, 'N', 4, '9999')");
		// Of the two definitions for country 97952, only 97954 has DEFAULTMASK 'Y', so the look-up
		// returns its mask, 9999AA, not the 9999 of 97953.
		sql(trans, "insert into POSTALCODEDEFINITION (POSTALCODEDEFINITION_ID, COUNTRY_ID, DEFAULTMASK, PCLENGTH, PCMASK) values (97954, 97952, 'Y', 6, '9999AA')");
		assertEquals("9999AA", pdPostalCodeDef.loadPostalCodeDef(trans, 97952).getPcMask());
		// Country 979529 has no postal definitions, which gives null rather than an exception.
		assertNull(pdPostalCodeDef.loadPostalCodeDef(trans, 979529));
	}
}
