// Stand-in (see SendReportsByEmail): sending container usage reports by e-mail.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;

public class SendContainerUsageReportsByEmail extends SendReportsByEmail {

	public SendContainerUsageReportsByEmail(Session session) {
		super(session);
	}

	@Override
	protected String getReportName() {
		return "container usage reports";
	}
}
