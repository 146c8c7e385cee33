/*
 * Adds a per-run text log to the progress relay. When asked in the constructor, it opens a UTF-8
 * file in the processes subfolder of the log folder and appends each message, error, warning and
 * cancel line to it before passing the call on. Bar, unit and processed-object calls are not
 * written. endProcess closes the file after notifying the listener, and any later write is
 * skipped.
 */
package obvatia.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

import org.apache.log4j.Logger;

public class ProxyCallbackProgressListenerWithLogger extends ProxyCallbackProgressListener {

	private static final Logger log = Logger.getLogger(ProxyCallbackProgressListenerWithLogger.class);

	/**
	 * Null when file logging is off, the file could not be opened, or endProcess has already run.
	 */
	private Writer writer;

	public ProxyCallbackProgressListenerWithLogger(CallbackObject callback, String dialogCode, String processName, Session session,
			boolean writeInFile) {
		super(callback);
		if (writeInFile) {
			String folder = ABSFolders.getInstance().getLogFolder() + File.separator + "processes";
			HelperTools.makeFolder(folder);
			// Without a session or profile the user part is left out, e.g. dialog D, process P and
			// user U give a name starting D_P_U_, then the timestamp and .txt, while no user gives
			// D_P_ and the timestamp.
			String user = session == null || session.getSysUserProfile() == null ? "" : "_" + session.getSysUserProfile().getName();
			File file = new File(folder, dialogCode + "_" + processName + user + "_"
					+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
			} catch (IOException ex) {
				log.warn("Cannot open process log " + file, ex);
			}
		}
	}

	private void write(String prefix, String message) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(prefix + message + System.lineSeparator());
			// Flushed per line, so the file holds every message written so far even if the process
			// never reaches endProcess.
			writer.flush();
		} catch (IOException ex) {
			log.warn("Cannot write process log", ex);
		}
	}

	@Override
	public void setMessage(String message) {
		// Written before forwarding because forwarding can throw ProcessCancelledException; the
		// line still reaches the file.
		write("", message);
		super.setMessage(message);
	}

	@Override
	public void setErrorMessage(String message) {
		write("ERROR: ", message);
		super.setErrorMessage(message);
	}

	@Override
	public void setWarningMessage(String message) {
		write("WARNING: ", message);
		super.setWarningMessage(message);
	}

	@Override
	public void setCancelledMessage(String message) {
		write("CANCELLED: ", message);
		super.setCancelledMessage(message);
	}

	@Override
	public void endProcess() {
		super.endProcess();
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException ex) {
				log.warn("Cannot close process log", ex);
			}
			writer = null;
		}
	}
}
