// Stand-in for the dispatch of finalized invoices by e-mail and fax (processes 21 to 28), which
// needs the report server for the invoice PDFs and the mail and fax servers. None of them can be
// reached here: a run logs the dispatch it stands for and sends nothing. getEmailAddresses is the
// address-list split the invoice job uses for its own mails.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class EmailInvoicesProcess {
	private static final Logger logger = Logger.getLogger(EmailInvoicesProcess.class);

	public EmailInvoicesProcess(Session session) {
	}

	public void sendInvoicesByEmail(Transaction trans, PlantProcess plantProcess, int processID) throws ServerArchipelException {
		logger.warn("EmailInvoicesProcess: invoices by e-mail (process " + processID + ") for plant "
				+ plantProcess.getPlant().getCode() + ": no report or mail server is connected here, nothing sent");
	}

	public void sendInvoicesByFax(Transaction trans, PlantProcess plantProcess, int processID) throws ServerArchipelException {
		logger.warn("EmailInvoicesProcess: invoices by fax (process " + processID + ") for plant "
				+ plantProcess.getPlant().getCode() + ": no report or fax server is connected here, nothing sent");
	}

	/**
	 * Splits a list of addresses separated by ';' or ',' into the trimmed, non-empty addresses.
	 * A null list gives an empty array.
	 */
	public static String[] getEmailAddresses(String addresses) {
		ArrayList<String> result = new ArrayList<String>();
		if (addresses != null) {
			StringTokenizer st = new StringTokenizer(addresses, ";,");
			while (st.hasMoreTokens()) {
				String address = st.nextToken().trim();
				if (address.length() > 0) {
					result.add(address);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
