/*
 * Holds one named step of an AbsLogProcessJob with its own start time. Lines in
 * AbsLogProcessJobLine point to a part and the part points to its job, with no references kept in
 * the other direction.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class AbsLogProcessJobPart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJob absLogProcessJob;
	private String processName;
	/**
	 * Only a start is kept here, while the job keeps both a start and an end.
	 */
	private Timestamp startTimestamp;

	public AbsLogProcessJobPart() {
	}

	public AbsLogProcessJobPart(long id) {
		super(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

}
