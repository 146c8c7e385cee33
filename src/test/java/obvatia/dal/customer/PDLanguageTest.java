/*
 * Checks language persistence through calls that take no transaction, with only the server session
 * bound around each test. The tests cover create, load, listing by code, store and remove. A
 * second language with a code already in use is refused with ServerArchipelException, and nothing
 * of it is kept. The same operations still show their effect when reset is called between them.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PDLanguageTest {

	/**
	 * Fetched from the application context in bind. Every call on it runs without a transaction
	 * from the test.
	 */
	private IPDLanguage pdLanguage;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdLanguage = Main.applicationContext.getBean(IPDLanguage.class);
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	/**
	 * Builds a criteria set selecting languages by code, in the same form the other tests use for
	 * their equality conditions.
	 */
	private static SelectionCriteria codeIs(String code) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, code, 9);
		return sc;
	}

	@Test
	void createLoadListStoreAndRemove() throws Exception {
		Language lang = new Language();
		lang.setCode("T1");
		lang.setDescription("Test language");
		lang.setLegacyLanguageCode("TL");
		long id = pdLanguage.create(lang);
		// A positive id shows the row was stored and the new id returned.
		assertTrue(id > 0);

		Language loaded = new Language();
		loaded.setID(id);
		pdLanguage.load(loaded);
		assertEquals("Test language", loaded.getDescription());

		ArrayList<Language> found = pdLanguage.getCollection(codeIs("T1"));
		assertEquals(1, found.size());
		assertEquals(id, found.get(0).getID());

		loaded.setDescription("Renamed");
		pdLanguage.store(loaded);
		assertEquals("Renamed", pdLanguage.getCollection(codeIs("T1")).get(0).getDescription());

		pdLanguage.remove(id);
		assertTrue(pdLanguage.getCollection(codeIs("T1")).isEmpty());
	}

	@Test
	void failingStatementRaisesServerExceptionAndRollsBack() throws Exception {
		Language first = new Language();
		first.setCode("T2");
		first.setDescription("First");
		pdLanguage.create(first);

		Language twin = new Language();
		twin.setCode("T2");
		twin.setDescription("Twin");
		// The twin reuses code T2. Its create fails with ServerArchipelException instead of adding
		// a second row.
		assertThrows(ServerArchipelException.class, () -> pdLanguage.create(twin));

		ArrayList<Language> found = pdLanguage.getCollection(codeIs("T2"));
		assertEquals(1, found.size());
		assertEquals("First", found.get(0).getDescription());
		// Null criteria list every language. No row is described as Twin, so the failed create
		// left nothing behind.
		assertTrue(pdLanguage.getCollection((SelectionCriteria) null).stream().noneMatch(l -> "Twin".equals(l.getDescription())));
		// The test removes the row it created, as the first test does.
		pdLanguage.remove(first.getID());
	}

	@Test
	void languagesCanBeCreatedStoredAndRemovedWhileTheCacheIsReset() throws Exception {
		// Each reset happens just before an operation. A following getCollection must still show
		// the create, the new description and the removal.
		pdLanguage.reset();
		Language lang = new Language();
		lang.setCode("T3");
		lang.setDescription("After reset");
		long id = pdLanguage.create(lang);
		assertEquals(1, pdLanguage.getCollection(codeIs("T3")).size());

		pdLanguage.reset();
		lang.setDescription("Renamed after reset");
		pdLanguage.store(lang);
		assertTrue(pdLanguage.getCollection((SelectionCriteria) null).stream()
				.anyMatch(l -> "Renamed after reset".equals(l.getDescription())));

		pdLanguage.reset();
		pdLanguage.remove(id);
		assertTrue(pdLanguage.getCollection((SelectionCriteria) null).stream().noneMatch(l -> l.getID() == id));
	}
}
