/*
 * Checks a customer's web options, keyed by the customer id, through the server transaction. The
 * options must be created before they can be stored. The wearer password is never read back as it
 * was set. Storing loaded options unchanged leaves the stored password as it was. Setting a new
 * plain password stores a value that differs both from that password and from the old stored
 * value.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.NoDataFoundException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A customer's web options, keyed by the customer, with the web-wearer password stored encrypted. */
class PDCustomerInternetOptionsTest {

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
	void webOptionsAreSavedPerCustomerWithAnEncryptedPassword() throws Exception {
		IPDCustomerInternetOptions pd = Main.applicationContext.getBean(IPDCustomerInternetOptions.class);
		// The options take the customer id, 9860, as their key. loadInfo and the exists check
		// below use the same id.
		CustomerInternetOptions options = new CustomerInternetOptions(9860);
		options.setOrderLinen(true);
		options.setWearerWebPortal(true);
		options.setWebWearersPassword("secret");
		// Storing options that have no row yet throws NoDataFoundException, so create has to run
		// first.
		assertThrows(NoDataFoundException.class, () -> pd.store(trans, options, true, false));
		pd.create(trans, options);

		CustomerInternetOptions loaded = new CustomerInternetOptions(9860);
		pd.loadInfo(trans, loaded);
		assertTrue(loaded.isOrderLinen());
		// Order garments was never set, so it loads as false.
		assertFalse(loaded.isOrderGarments());
		// The loaded password differs from the plain text that was set, which shows it is held in
		// encrypted form.
		assertNotEquals("secret", loaded.getWebWearersPassword());
		assertEquals(true, pd.existsInternetOptionsForCustomer(trans, 9860));
		// Customer 98609 has no options row, so the exists check answers false.
		assertEquals(false, pd.existsInternetOptionsForCustomer(trans, 98609));
	}

	@Test
	void storingLoadedOptionsKeepsThePasswordAndANewPasswordIsEncrypted() throws Exception {
		IPDCustomerInternetOptions pd = Main.applicationContext.getBean(IPDCustomerInternetOptions.class);
		CustomerInternetOptions options = new CustomerInternetOptions(9861);
		options.setWebWearersPassword("secret");
		pd.create(trans, options);
		CustomerInternetOptions loaded = new CustomerInternetOptions(9861);
		pd.loadInfo(trans, loaded);
		// This is the encrypted value as read back. Storing it unchanged must not encrypt it a
		// second time.
		String stored = loaded.getWebWearersPassword();

		loaded.setOrderLinen(true);
		pd.store(trans, loaded);
		CustomerInternetOptions reloaded = new CustomerInternetOptions(9861);
		pd.loadInfo(trans, reloaded);
		assertTrue(reloaded.isOrderLinen());
		// After store, the password is still the same stored value, while the changed order-linen
		// flag was saved.
		assertEquals(stored, reloaded.getWebWearersPassword());

		reloaded.setWebWearersPassword("other");
		pd.store(trans, reloaded);
		pd.loadInfo(trans, reloaded);
		// A new plain password is encrypted on store. It differs from the text set and from the
		// earlier stored value.
		assertNotEquals("other", reloaded.getWebWearersPassword());
		assertNotEquals(stored, reloaded.getWebWearersPassword());
	}
}
