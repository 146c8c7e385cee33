// Stand-in (see SendReportsByEmail): sending consignment notes by e-mail.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;

public class SendConsignmentNotesByEmail extends SendReportsByEmail {

	public SendConsignmentNotesByEmail(Session session) {
		super(session);
	}

	@Override
	protected String getReportName() {
		return "consignment notes";
	}
}
