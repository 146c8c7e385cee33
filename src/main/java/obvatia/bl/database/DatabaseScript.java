/*
 * Persistent definition of a database script: a code, comment, reference, the script text and two
 * flags, active and executionHistory. Both flags default to false. The class neither runs the
 * script nor records runs; DatabaseScriptExecution points back to it.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;

public class DatabaseScript extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String comment;
	private String reference;
	/**
	 * Held as one String; nothing here splits or validates it.
	 */
	private String script;
	private boolean active;
	private boolean executionHistory;

	public DatabaseScript() {
	}

	public DatabaseScript(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isExecutionHistory() {
		return executionHistory;
	}

	public void setExecutionHistory(boolean executionHistory) {
		this.executionHistory = executionHistory;
	}
}
