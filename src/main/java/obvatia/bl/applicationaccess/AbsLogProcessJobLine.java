/*
 * Holds one message line with a priority and links it to an AbsLogProcessJobPart, which in turn
 * points to its AbsLogProcessJob, so a line reaches its job only through two references.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AbsLogProcessJobLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJobPart absLogProcessJobPart;
	private String message;
	/**
	 * An int with no range check; a priority that is never set reads 0.
	 */
	private int priority;

	public AbsLogProcessJobLine() {
	}

	public AbsLogProcessJobLine(long id) {
		super(id);
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
