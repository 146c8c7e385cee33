// Stand-in (see SendReportsByEmail): sending delivery notes by e-mail.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;

/**
 * Grouping changes only the logged report name here.
 */
public class SendDeliveryNotesByEmail extends SendReportsByEmail {

	private boolean grouppingUsed;

	public void setGrouppingUsed(boolean grouppingUsed) {
		this.grouppingUsed = grouppingUsed;
	}

	public SendDeliveryNotesByEmail(Session session) {
		super(session);
	}

	@Override
	protected String getReportName() {
		return grouppingUsed ? "delivery notes (grouped)" : "delivery notes";
	}
}
