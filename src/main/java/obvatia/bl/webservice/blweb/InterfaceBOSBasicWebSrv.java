/*
 * Writes one WEBSERVICEMESSAGELOG row per answered request inside the caller's transaction and
 * never commits it. The row ID comes first from SEQ_WEBSERVICEMESSAGELOG, then the insert stores
 * the header's message ID and function, the session's workstation code, the codes, the error text,
 * the response as a CLOB, the transaction's user and the current time.
 */
package obvatia.bl.webservice.blweb;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;


import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

/**
 * Log of the web service messages: one WEBSERVICEMESSAGELOG row per answered request, written in
 * the request's transaction (the caller commits).
 */
public class InterfaceBOSBasicWebSrv {


	private static final String CREATE = "insert into WEBSERVICEMESSAGELOG (WEBSERVICEMESSAGELOG_ID, MESSAGEID, FUNCTIONCODE, "
			+ "WORKSTATIONCODE, RESPONSECODE, ERRORCODE, MESSAGE, RESPONSE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private final Session session;
	private final boolean logOnlyErrors;

	/**
	 * @param logOnlyErrors when true, answers with response code OK are not logged
	 */
	public InterfaceBOSBasicWebSrv(Session session, boolean logOnlyErrors) {
		this.session = session;
		this.logOnlyErrors = logOnlyErrors;
	}

	/**
	 * Logs the answer to the request of the header.
	 * 
	 * @return true when a row was written (the caller then commits the transaction)
	 */
	public boolean setWebServiceLogAndMessageResponse(ABSServiceHeader header, Transaction trans, String code,
			String additionalMessage, String responseCode, String response) {
		// Nothing is written without a transaction or header, or when only errors are logged and
		// the response code is exactly "OK"; a null code counts as an error.
		if (trans == null || header == null || (logOnlyErrors && "OK".equals(responseCode))) {
			return false;
		}
		// Example: a code whose text is "X" and additional message "abc" give "X abc"; a null or
		// empty additional message adds nothing.
		String message = ErrorMessages.getInstance().getMessage(code)
				+ (additionalMessage == null || additionalMessage.length() == 0 ? "" : " " + additionalMessage);
		try {
			Connection conn = trans.getConnection();
			long id;
			// If the sequence query returns no row, getLong throws, and the catch below returns
			// false.
			try (PreparedStatement stmt = conn.prepareStatement("select SEQ_WEBSERVICEMESSAGELOG.nextval from DUAL");
					ResultSet rs = stmt.executeQuery()) {
				rs.next();
				id = rs.getLong(1);
			}
			try (PreparedStatement stmt = conn.prepareStatement(CREATE)) {
				int idx = 1;
				stmt.setLong(idx++, id);
				stmt.setString(idx++, header.getMessageID());
				stmt.setString(idx++, header.getFunction());
				stmt.setString(idx++, session == null || session.getWorkstation() == null ? null : session.getWorkstation().getCode());
				stmt.setString(idx++, responseCode);
				stmt.setString(idx++, code);
				// Cut to its first 4000 characters, so a 4500-character text keeps 4000.
				stmt.setString(idx++, message.length() > 4000 ? message.substring(0, 4000) : message);
				// A null response is stored as SQL NULL of type CLOB; otherwise it is streamed as
				// characters with its length.
				if (response == null) {
					stmt.setNull(idx++, java.sql.Types.CLOB);
				} else {
					stmt.setCharacterStream(idx++, new StringReader(response), response.length());
				}
				stmt.setLong(idx++, trans.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Web service message " + header.getMessageID() + " not logged");
			return false;
		}
	}
}
