/*
 * Stand-in for the mail API (the SMTP client library the server sends its e-mails with). No mail
 * server can be reached here: the message is checked like the real sender would check it and then
 * written as an RFC 822 text file into the outbox folder (system property "obvatia.mail.outbox",
 * default <java.io.tmpdir>/obvatia-mail-outbox) instead of being sent.
 */
package obvatia.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Checks the server, port, sender, recipients and attachment paths, and then, rather than
 * contacting the SMTP server as a real sender does, writes each message as a UTF-8 text file with
 * CRLF line ends into an outbox folder, so nothing is ever delivered and a normal return only
 * means the file was written.
 */
public class MailSender {

	private static final Logger log = Logger.getLogger(MailSender.class);
	private static final AtomicLong counter = new AtomicLong();

	private boolean debug;
	private String smtpServer;
	private int mailPort = 25;
	private String userName;
	private String password;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void sendEmail(String to, String from, String subject, String body) throws SendEmailException {
		sendEmail(new String[] { to }, null, null, from, subject, body, null);
	}

	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body,
			String[] attachments) throws SendEmailException {
		if (smtpServer == null || smtpServer.trim().length() == 0) {
			throw new SendEmailException("No SMTP server set");
		}
		if (mailPort <= 0) {
			throw new SendEmailException("Invalid SMTP port " + mailPort);
		}
		checkAddress(from, "from");
		if (to == null || to.length == 0) {
			throw new SendEmailException("No recipient");
		}
		for (String address : to) {
			checkAddress(address, "to");
		}
		checkAddresses(cc, "cc");
		checkAddresses(bcc, "bcc");
		if (attachments != null) {
			for (String attachment : attachments) {
				if (attachment != null && !new File(attachment).isFile()) {
					throw new SendEmailException("Attachment not found: " + attachment);
				}
			}
		}

		File outbox = new File(System.getProperty("obvatia.mail.outbox",
				new File(System.getProperty("java.io.tmpdir"), "obvatia-mail-outbox").getPath()));
		if (!outbox.isDirectory() && !outbox.mkdirs()) {
			throw new SendEmailException("Cannot create outbox " + outbox);
		}
		File message = new File(outbox, System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".eml");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(message), StandardCharsets.UTF_8)) {
			// The password never reaches the file and only marks the header as authenticated;
			// attachments are listed by path and size and are never embedded.
			w.write("X-SMTP-Server: " + smtpServer + ":" + mailPort + (userName == null ? "" : " user " + userName)
					+ (password == null || password.isEmpty() ? "" : " (authenticated)") + "\r\n");
			w.write("Date: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date()) + "\r\n");
			w.write("From: " + from + "\r\n");
			w.write("To: " + String.join(", ", to) + "\r\n");
			if (cc != null && cc.length > 0) {
				w.write("Cc: " + String.join(", ", cc) + "\r\n");
			}
			if (bcc != null && bcc.length > 0) {
				w.write("Bcc: " + String.join(", ", bcc) + "\r\n");
			}
			w.write("Subject: " + (subject == null ? "" : subject) + "\r\n");
			if (attachments != null) {
				for (String attachment : attachments) {
					if (attachment != null) {
						w.write("X-Attachment: " + new File(attachment).getAbsolutePath() + " ("
								+ new File(attachment).length() + " bytes)\r\n");
					}
				}
			}
			w.write("\r\n");
			w.write(body == null ? "" : body);
			w.write("\r\n");
		} catch (IOException e) {
			throw new SendEmailException("Cannot write message " + message, e);
		}
		if (debug) {
			log.info("Mail to " + String.join(", ", to) + " written to " + message);
		}
	}

	private static void checkAddresses(String[] addresses, String field) throws SendEmailException {
		if (addresses != null) {
			for (String address : addresses) {
				checkAddress(address, field);
			}
		}
	}

	private static void checkAddress(String address, String field) throws SendEmailException {
		if (address == null || !address.trim().matches("[^@\\s]+@[^@\\s]+")) {
			throw new SendEmailException("Invalid " + field + " address: " + address);
		}
	}
}
