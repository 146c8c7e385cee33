package obvatia.bl.scan;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import java.util.Locale;

import obvatia.bl.session.AppServer;

/** Reference rows the scan tests share: item statuses and transaction types the server caches at its start. */
public final class ScanTestData {

	private ScanTestData() {
	}

	/** The id of the status of this type and code; a new row is read into the server's caches. */
	public static synchronized long status(String type, String code) throws Exception {
		if (column("select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?", type, code).isEmpty()) {
			long id = ((Number) column("select SEQ_STATUS.nextval from dual").get(0)).longValue() + 97000;
			sql("insert into STATUS (STATUS_ID, STATUSTYPE, CODE) values (?, ?, ?)", id, type, code);
			AppServer.startNestedSession(AppServer.getInstance().getServerSession());
			try {
				AppServer.getInstance().stopTimers();
				AppServer.getInstance().startUp();
			} finally {
				AppServer.endNestedSession();
			}
		}
		return AppServer.getInstance().getStatusID(type, code, Locale.ENGLISH);
	}

	public static void productAndSize(long productID, String productCode, long sizeID, String sizeCode) throws Exception {
		sql("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (?, ?, 'Y')", productID, productCode);
		sql("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", sizeID, sizeCode);
	}
}
