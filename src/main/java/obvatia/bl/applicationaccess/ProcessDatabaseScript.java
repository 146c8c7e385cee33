/*
 * Runs one of a plant process's database scripts statement by statement on the caller's
 * transaction. The constructor captures the session, the transaction, an optional progress
 * listener and the process. run picks the script through getScript, cuts it up with
 * splitStatements, and executes each piece through a single Statement on the transaction's
 * connection. It reports the start, the script code, any error and the end to the listener, and it
 * issues no commit itself.
 */
package obvatia.bl.applicationaccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Runs the pre (type 1), scheduled (type 2) or post (type 3) database script of a plant process
 * in the caller's transaction. The script text is split into statements at each ';' that ends a
 * line (or the text). An inactive or missing script does nothing; a failing statement throws.
 */
public class ProcessDatabaseScript {

	public static final int PRE_SCRIPT = 1;
	public static final int SCHEDULED_SCRIPT = 2;
	public static final int POST_SCRIPT = 3;

	private final Session session;
	private final Transaction trans;
	private final ProxyCallbackProgressListener progress;
	private final PlantProcess plantProcess;
	private final int scriptType;

	public ProcessDatabaseScript(Session session, Transaction trans, CallbackObject callback, PlantProcess plantProcess, int scriptType) {
		this.session = session;
		this.trans = trans;
		// Without a callback there is no progress reporting, and every progress call in run is
		// guarded by a null check.
		this.progress = callback == null ? null : new ProxyCallbackProgressListener(callback);
		this.plantProcess = plantProcess;
		this.scriptType = scriptType;
	}

	private DatabaseScript getScript() {
		switch (scriptType) {
			case PRE_SCRIPT:
				return plantProcess.getPreScript();
			case POST_SCRIPT:
				return plantProcess.getPostScript();
			// Any type other than 1 or 3 selects the scheduled script, including unknown values.
			default:
				return plantProcess.getScheduledScript();
		}
	}

	/**
	 * Whole lines that are blank or start with "--" are dropped, and a ';' ends a statement only
	 * as the last character of a trimmed line, so "a; b" stays one statement. Example: "select
	 * 1\nfrom x;\n-- c\nupdate y" gives "select 1\nfrom x" and "update y".
	 */
	static ArrayList<String> splitStatements(String script) {
		ArrayList<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (String line : script.split("\r?\n")) {
			String trimmed = line.trim();
			if (trimmed.length() == 0 || trimmed.startsWith("--")) {
				continue;
			}
			if (trimmed.endsWith(";")) {
				// The trailing ';' is not stored, and a line holding only ';' adds nothing because
				// the empty result is skipped.
				current.append(trimmed, 0, trimmed.length() - 1);
				if (current.toString().trim().length() > 0) {
					statements.add(current.toString().trim());
				}
				current.setLength(0);
			} else {
				current.append(trimmed).append('\n');
			}
		}
		// Keeps a final statement that has no closing ';'.
		if (current.toString().trim().length() > 0) {
			statements.add(current.toString().trim());
		}
		return statements;
	}

	public void run() throws ServerArchipelException {
		DatabaseScript script = getScript();
		// splitStatements is never reached with null text.
		if (script == null || !script.isActive() || script.getScript() == null) {
			return;
		}
		if (progress != null) {
			progress.startProcess();
			progress.setMessage(script.getCode());
		}
		Connection conn = trans.getConnection();
		Statement stmt = null;
		// Holds the statement being executed so the error names it; it stays null if
		// createStatement fails.
		String current = null;
		try {
			stmt = conn.createStatement();
			for (String sql : splitStatements(script.getScript())) {
				current = sql;
				stmt.execute(sql);
			}
		} catch (SQLException ex) {
			if (progress != null) {
				progress.setErrorMessage(ex.getMessage());
			}
			// The first failing statement stops the run; statements already executed stay in the
			// transaction for the caller to commit or roll back.
			throw new ServerArchipelException("Database script " + script.getCode() + " failed on: " + current + " (" + ex.getMessage() + ")",
					ex.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				// A close failure is only logged, so it never replaces the SQLException thrown
				// above.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			if (progress != null) {
				// The listener is closed on both success and failure.
				progress.endProcess(session);
			}
		}
	}
}
