/*
 * Holds a stack trace as one string and links it to its AbsLog entry; AbsLog keeps no reference
 * back to it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AbsLogStackTrace extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLog absLog;
	private String stackTrace;

	public AbsLogStackTrace() {
	}

	public AbsLogStackTrace(long id) {
		super(id);
	}

	public AbsLog getAbsLog() {
		return absLog;
	}

	public void setAbsLog(AbsLog absLog) {
		this.absLog = absLog;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
