/*
 * Checks that generateIdCode skips sequence values whose code a unique item or a ragged item
 * already holds. The test draws the sequence value itself and gives the next two codes to items.
 * The service must then land on the third.
 */
package obvatia.bl.scan;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ID codes: code type plus the zero-padded sequence number, skipping codes items already carry. */
class ScanServiceTest {

	private ScanService scanService;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		scanService = Main.applicationContext.getBean(ScanService.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void generatedCodeSkipsCodesOfUniqueAndRaggedItems() throws Exception {
		// Codes are the type digit plus eleven zero-padded digits. If last were 42, the items take
		// 700000000043 and 700000000044 and the expected code is 700000000045. This holds only if
		// SEQ_IDCODE steps by one.
		long last = ((Number) ServerTestSupport.column("select SEQ_IDCODE.nextval from dual").get(0)).longValue();
		sql(trans, "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (9801, ?)", String.format("7%011d", last + 1));
		sql(trans, "insert into RAGGEDITEM (RAGGEDITEM_ID, PRIMARYID) values (9802, ?)", String.format("7%011d", last + 2));

		assertEquals(String.format("7%011d", last + 3), scanService.generateIdCode(trans, 7));
	}
}
