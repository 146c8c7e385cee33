/*
 * Persistent record of one script run: an int result code, a reference and comment, the
 * DatabaseScript it belongs to, and its own script string.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;

public class DatabaseScriptExecution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int result;
	private String reference;
	private String comment;
	private DatabaseScript databaseScript;
	/**
	 * A field separate from the linked DatabaseScript's text, so later calls to that script's
	 * setScript do not change what this record holds.
	 */
	private String script;

	public DatabaseScriptExecution() {
	}

	public DatabaseScriptExecution(long id) {
		super(id);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public DatabaseScript getDatabaseScript() {
		return databaseScript;
	}

	public void setDatabaseScript(DatabaseScript databaseScript) {
		this.databaseScript = databaseScript;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
