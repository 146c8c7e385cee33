/*
 * Marks invoice headers as sent by e-mail or by fax for export. One batch update sets either
 * EMAILSTATUS or FAXSTATUS to 1 for each listed invoice id, and stamps each row with the
 * transaction's system user and a single shared timestamp. Reading collections through this
 * delegate is not supported, so getCollection always throws UnsupportedOperationException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDGenericInvoiceHeaderForExport extends PersistenceDelegate<InvoiceHeader> implements IPDGenericInvoiceHeaderForExport {

	/**
	 * Sets the e-mail status (email true) or the fax status of the invoices to 1, sent.
	 */
	@Override
	public void updateInvoiceHeaderEmailFaxStatus(Transaction trans, ArrayList invoiceHeaderIDs, boolean email)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The column name is fixed by concatenation before the statement is prepared, so one
			// prepared statement serves the whole loop and only the three values are rebound for
			// each id.
			stmt = trans.getConnection().prepareStatement("update INVOICEHEADER set " + (email ? "EMAILSTATUS" : "FAXSTATUS")
					+ " = 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?");
			// One timestamp is taken for the whole batch, so every header updated in this call
			// carries the same TIMESTAMP.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (Iterator it = invoiceHeaderIDs.iterator(); it.hasNext();) {
				stmt.setLong(1, trans.getSysUserID());
				stmt.setTimestamp(2, now);
				// Each list element must be a Long; any other element raises ClassCastException,
				// which the catch passes to ExceptionHandlerServer.
				stmt.setLong(3, ((Long) it.next()).longValue());
				// An id with no matching row updates nothing and raises no error.
				stmt.executeUpdate();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
