/*
 * Logs throwables to the obvatia.server log4j logger and, unless told only to log, rethrows them
 * as ServerArchipelException. Every handle overload funnels into the seven-argument one, which
 * resolves a locale, builds the text, logs it and then returns or throws. ServerArchipelException
 * and ProcessCancelledException pass through unchanged; anything else goes through translate,
 * which picks a subtype from the SQL error code and attaches the throwable as cause. The remaining
 * methods write to the same logger at a chosen level or show a dialog.
 */
package obvatia.exceptions;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.sql.SQLException;
import java.util.Locale;

import javax.swing.JOptionPane;

import obvatia.bl.session.Session;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ExceptionHandlerServer extends ExceptionHandlerBase {

	/**
	 * Compared against SQLException.getErrorCode(). DUP_VAL_ON_INDEX and PRIMARY_KEY_VIOLATED
	 * share 23505, so the switch in translate can use only one of them as a case label.
	 */
	public static final int NO_DATA_FOUND = 2000;
	public static final int DUP_VAL_ON_INDEX = 23505;
	public static final int PRIMARY_KEY_VIOLATED = 23505;
	public static final int DEADLOCK_DETECTED = 40001;
	public static final int SEQ_NOT_FOUND = 90036;
	public static final int SEQ_NEXTVAL_FAILURE = 90006;
	public static final int COLUMN_NOT_FOUND = 42122;
	public static final int CHILD_RECORD_FOUND = 23503;
	public static final int PARENT_KEY_NOT_FOUND = 23506;

	private static final String BUNDLE_NAME = "PersistenceDelegateMessages_Res";
	private static final Logger errorLog = Logger.getLogger("obvatia.server");

	public static Logger getErrorLog() {
		return errorLog;
	}

	public static void handle(Throwable ex) throws ServerArchipelException {
		handle(ex, "", "", false, true, null, Locale.getDefault());
	}

	public static void handle(Throwable ex, String userName, Session session) throws ServerArchipelException {
		handle(ex, userName, "", false, true, session, null);
	}

	public static void handle(Throwable ex, boolean rethrow, Session session) throws ServerArchipelException {
		handle(ex, session == null || session.getSysUserProfile() == null ? "" : session.getSysUserProfile().getName(), "", false,
				rethrow, session, null);
	}

	public static void handle(Throwable ex, String userName, Session session, Locale locale) throws ServerArchipelException {
		handle(ex, userName, "", false, true, session, locale);
	}

	public static void handle(Throwable ex, String userName, String message, boolean logOnly, boolean rethrow, Session session,
			Locale locale) throws ServerArchipelException {
		// An explicit locale wins, then the session's locale, then the JVM default. So handle(ex,
		// userName, session) with a session uses that session's locale.
		if (locale == null) {
			locale = session != null ? session.getLocale() : Locale.getDefault();
		}
		String text = buildMessage(ex, message, locale);
		// Logs before deciding whether to throw, so each call leaves one error entry even when the
		// throwable is passed on. A blank user name adds no prefix, while " clerk " is trimmed to
		// "clerk: ".
		errorLog.error((userName == null || userName.trim().isEmpty() ? "" : userName.trim() + ": ") + text, ex);
		if (logOnly || !rethrow) {
			return;
		}
		if (ex instanceof ServerArchipelException) {
			throw (ServerArchipelException) ex;
		}
		if (ex instanceof ProcessCancelledException) {
			throw (ProcessCancelledException) ex;
		}
		// Reached only by throwables of neither type above. A null ex also ends up here, as a
		// plain ServerArchipelException with no cause.
		ServerArchipelException sae = translate(ex, text);
		if (ex != null) {
			sae.initCause(ex);
		}
		throw sae;
	}

	private static ServerArchipelException translate(Throwable ex, String text) {
		String original = ex == null ? null : ex.toString();
		if (ex instanceof SQLException) {
			SQLException sqle = (SQLException) ex;
			// Checked before the switch because 42122 has no case of its own. A 42122 error whose
			// upper-cased message contains .NEXTVAL becomes SequenceNotFound; any other 42122
			// falls through to the generic exception.
			if (sqle.getErrorCode() == COLUMN_NOT_FOUND && sqle.getMessage() != null
					&& sqle.getMessage().toUpperCase().contains(".NEXTVAL")) {
				return new SequenceNotFound(text, original);
			}
			switch (sqle.getErrorCode()) {
			case DUP_VAL_ON_INDEX:
				return new UniqueConstrainedException(text, original);
			case NO_DATA_FOUND:
				return new NoDataFoundException(text, original);
			case SEQ_NOT_FOUND:
				return new SequenceNotFound(text, original);
			case SEQ_NEXTVAL_FAILURE:
				return new SeqNextValFailure(text, original);
			case CHILD_RECORD_FOUND:
			case PARENT_KEY_NOT_FOUND:
				return new IntegrityConstraintException(text, original);
			default:
				break;
			}
		}
		return new ServerArchipelException(text, original);
	}

	private static String buildMessage(Throwable ex, String message, Locale locale) {
		StringBuilder sb = new StringBuilder();
		// Example: message " Save failed " with an SQLException of code 23505 and message M gives
		// "Save failed ", the bundle's msgDatabaseError text, then " 23505. M". For other
		// throwables, the exception message or, if that is null, its toString follows.
		if (message != null && !message.trim().isEmpty()) {
			sb.append(message.trim()).append(' ');
		}
		if (ex instanceof SQLException) {
			SQLException sqle = (SQLException) ex;
			sb.append(getBundle(locale).getString("msgDatabaseError")).append(' ').append(sqle.getErrorCode()).append('.');
			if (sqle.getMessage() != null && !sqle.getMessage().isEmpty()) {
				sb.append(' ').append(sqle.getMessage());
			}
		} else if (ex != null) {
			sb.append(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		}
		return sb.toString();
	}

	private static ABSResourceBundle getBundle(Locale locale) {
		return ABSResourceBundle.getBundle(BUNDLE_NAME, locale);
	}

	public static void handleWithLogOnly(Throwable ex, String message) {
		errorLog.error(message == null ? String.valueOf(ex) : message, ex);
	}

	public static void handleWithDialog(Component parent, Throwable ex, String message) {
		errorLog.error(message, ex);
		// Always logs, but shows the dialog only when a display is available.
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(parent, message + "\n" + (ex == null ? "" : String.valueOf(ex.getMessage())), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void addToLog(String message) {
		errorLog.info(message);
	}

	public static void addToLog(String message, int level) {
		// Levels 1 and below log at INFO, 2 at WARN, and 3 and above at ERROR. addToLogOnly below
		// maps 1 and below to DEBUG and everything else to INFO, so it never reaches WARN.
		errorLog.log(level <= 1 ? Level.INFO : level == 2 ? Level.WARN : Level.ERROR, message);
	}

	public static void addToLogOnly(String message) {
		errorLog.debug(message);
	}

	public static void addToLogOnly(String message, int level) {
		errorLog.log(level <= 1 ? Level.DEBUG : Level.INFO, message);
	}

	public static void displayTimeAndMemory(boolean gc, String label) {
		Runtime rt = Runtime.getRuntime();
		if (gc) {
			rt.gc();
		}
		// Integer division floors to whole megabytes, so 1,572,864 used bytes report as 1 MB. gc
		// runs first only when asked.
		long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
		errorLog.info(label + new java.util.Date() + " used memory " + used + " MB of " + rt.maxMemory() / (1024 * 1024) + " MB");
	}
}
