/*
 * Checks two customer-interface paths on the server transaction. The first is that a chain coming
 * from the CRM with a code not yet known is created on the first call. A second call with the same
 * code then finds that chain instead of adding another. The second path is the bill-to export.
 * With EXPDIRAXAPTA pointed at a temporary folder for plant 1, one XML file is written for a
 * customer that is its own debtor. Nothing is written once its debtor is another customer.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CRM interface: a new chain is created once and then found; the bill-to XML goes to the EXPDIRAXAPTA folder. */
class PDCustomerInterfaceExportTest {

	/**
	 * Plant 1 matches the PLANT_ID of the export settings, so refreshing its settings list puts
	 * the temporary folder into effect.
	 */
	private static final Plant PLANT_01 = new Plant(1);

	private IPDCustomerInterface pd;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pd = Main.applicationContext.getBean(IPDCustomerInterface.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void chainFromTheCrmIsCreatedOnceAndThenFound() throws Exception {
		CustomerInterface first = new CustomerInterface();
		first.setChainCode("CRM97");
		first.setChainDesc("CRM chain");
		pd.AddChainAndNationalAccount(trans, first);
		CustomerInterface second = new CustomerInterface();
		second.setChainCode("CRM97");
		second.setChainDesc("CRM chain");
		// The second row carries the same chain code, CRM97, so it is given the chain created by
		// the first call.
		pd.AddChainAndNationalAccount(trans, second);

		assertEquals(first.getChain().getID(), second.getChain().getID());
		// Exactly one CHAIN row has code CRM97, which proves the second call did not insert again.
		assertEquals(1, column("select CHAIN_ID from CHAIN where CODE = 'CRM97'").size());
	}

	@Test
	void billToCustomerIsExportedAsXmlOnlyWhenItIsItsOwnDebtor() throws Exception {
		File folder = Files.createTempDirectory("axapta").toFile();
		// The temporary folder's path becomes the EXPDIRAXAPTA setting, and EXPORTCHARSET is
		// stored as an integer setting. Both take effect only after the refresh below.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (97980, 1, 'EXPDIRAXAPTA', ?, 'S')", folder.getPath());
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE) values (97981, 1, 'EXPORTCHARSET', '0', 'I')");
		AppServer.getInstance().updateSystemSettingsListForPlant(PLANT_01);
		try {
			Debtor customer = new Debtor(97982);
			customer.setNumber(979820);
			// Making the customer its own debtor is what lets the export run. The second half of
			// the test breaks that link.
			customer.setDebtor(customer);
			customer.setLegalName("Export & Co");
			Currency currency = new Currency(97983);
			currency.setCode("EUR");
			customer.setCurrency(currency);
			Country country = new Country(97984);
			country.setCode("NL");
			customer.setCountry(country);
			MarketSegment segment = new MarketSegment(97985);
			segment.setCode("A");
			customer.setMarketSegment(segment);

			pd.exportCustomerInterface(trans, PLANT_01, customer, new CustomerInterface(), "N");
			File[] files = folder.listFiles();
			assertEquals(1, files.length);
			// The file name starts with BTC_, then the customer number 979820 set above, then an
			// underscore.
			assertTrue(files[0].getName().startsWith("BTC_979820_"));
			String xml = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
			// The account number attribute carries the number from setNumber. The xml is passed as
			// the failure message so a mismatch shows the whole file.
			assertTrue(xml.contains("ACCOUNTNR=\"979820\""), xml);
			assertTrue(xml.contains("KEYAMIND=\"REG\""), xml);

			Debtor other = new Debtor(97986);
			other.setNumber(979860);
			customer.setDebtor(other);
			pd.exportCustomerInterface(trans, PLANT_01, customer, new CustomerInterface(), "N");
			// With its debtor now 97986, the customer is no longer its own debtor. No second file
			// appears, so the count stays at one.
			assertEquals(1, folder.listFiles().length);
		} finally {
			// Removing the settings and refreshing keeps later tests off this folder. The folder
			// is emptied first because it must be empty before it can be deleted.
			sql("delete from SYSTEMSETTING where SYSTEMSETTING_ID in (97980, 97981)");
			AppServer.getInstance().updateSystemSettingsListForPlant(PLANT_01);
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}
}
