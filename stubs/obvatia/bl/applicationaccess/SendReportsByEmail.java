// Stand-in for sending reports (delivery notes, consignment notes, container usage reports) by
// e-mail: the report server export and the mail server are outside systems here. A run only
// writes to the process log what it would send; POEmailEntity is the data the PDs hand over.
package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public abstract class SendReportsByEmail {

	protected final Logger log = Logger.getLogger(getClass());
	protected final Session session;

	public static class POEmailEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private final long id;
		private final long noteNumber;
		private final long customerNumber;
		private final String customerName;
		private final long contactPersonNumber;
		private final String contactPersonName;
		private final String email;
		private final boolean allowEmail;
		private final long groupID;

		public POEmailEntity(long id, long noteNumber, long customerNumber, String customerName, long contactPersonNumber,
				String contactPersonName, String email, boolean allowEmail, long groupID) {
			this.id = id;
			this.noteNumber = noteNumber;
			this.customerNumber = customerNumber;
			this.customerName = customerName;
			this.contactPersonNumber = contactPersonNumber;
			this.contactPersonName = contactPersonName;
			this.email = email;
			this.allowEmail = allowEmail;
			this.groupID = groupID;
		}

		@Override
		public String toString() {
			return "note " + noteNumber + " (id " + id + ") customer " + customerNumber + " " + customerName + " contact "
					+ contactPersonNumber + " " + contactPersonName + " <" + email + "> allowed=" + allowEmail + " group=" + groupID;
		}
	}

	protected SendReportsByEmail(Session session) {
		this.session = session;
	}

	protected abstract String getReportName();

	public void sendReportsByEmail(Transaction trans, PlantProcess plantProcess, AbsLogProcessJob absLogProcessJob)
			throws ServerArchipelException {
		log.info(getReportName() + " by e-mail (stand-in): plant process " + plantProcess.getID() + ", log job "
				+ (absLogProcessJob == null ? -1 : absLogProcessJob.getID()) + ": no mail server, nothing sent");
	}
}
