/*
 * Persistent value of one report parameter, linked to its report run by the run's ID number rather
 * than by an object reference.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ReportParam extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long reportRunID;
	private long paramValue;

	public long getReportRunID() {
		return reportRunID;
	}

	public void setReportRunID(long reportRunID) {
		this.reportRunID = reportRunID;
	}

	public long getParamValue() {
		return paramValue;
	}

	public void setParamValue(long paramValue) {
		this.paramValue = paramValue;
	}

	public ReportParam() {
	}

	/**
	 * Sets the parameter value, not the persistent ID the one-argument constructors of the other
	 * classes set.
	 */
	public ReportParam(long paramValue) {
		this.paramValue = paramValue;
	}
}
