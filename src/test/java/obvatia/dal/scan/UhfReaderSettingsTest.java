/*
 * Tests the lookups for UHF regions and reader models, where a boolean argument decides whether a
 * missing row is created. For each lookup the test asks once without creating, expecting null,
 * then twice with creating, expecting the same ID both times.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** UHF regions and reader models, looked up by the client and created once when asked. */
class UhfReaderSettingsTest {

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
	}

	@AfterEach
	void unbind() {
		ServerTestSupport.unbindSession();
	}

	@Test
	void regionAndReaderModelAreCreatedOnceWhenAskedFor() throws Exception {
		ApplicationAccessMgr mgr = Main.applicationContext.getBean(ApplicationAccessMgr.class);
		UhfRegion asked = new UhfRegion();
		asked.setName("TEST-EU");
		asked.setDisableFixedFreqMode(true);
		// With false the call only looks up, and no region of that name exists yet.
		assertNull(mgr.getUniqueUhfRegionByName(asked, false));
		UhfRegion created = mgr.getUniqueUhfRegionByName(asked, true);
		// The second call with true finds the row that the first one made instead of adding
		// another.
		assertEquals(created.getID(), mgr.getUniqueUhfRegionByName(asked, true).getID());
		// The created region keeps the flag set on the template passed in.
		assertEquals(true, created.isDisableFixedFreqMode());

		// The reader model is keyed by the two numbers and behaves the same way: null without
		// creating, then one row shared by both calls.
		assertNull(mgr.getUniqueUhfReaderModel(9901, 7, false));
		UhfReaderModel model = mgr.getUniqueUhfReaderModel(9901, 7, true);
		assertEquals(model.getID(), mgr.getUniqueUhfReaderModel(9901, 7, true).getID());
		assertEquals(9901, model.getBrandNumber());
	}
}
