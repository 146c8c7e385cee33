/*
 * Persistent record of licence and user counts for one date: single and full licences, current
 * single and full users, the peak of each, and a total peak. Nothing is computed here, so
 * totalPeakUsers holds whatever its setter was given and is never checked against the two peak
 * counts.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class PeakUsers extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Date, the JDBC type for a date without a time of day.
	 */
	private Date peakDate;
	/**
	 * The counts are plain longs, and negative values are not rejected.
	 */
	private long singleLicenses;
	private long fullLicenses;
	private long singleUsers;
	private long fullUsers;
	private long peakSingleUsers;
	private long peakFullUsers;
	private long totalPeakUsers;

	public PeakUsers() {
	}

	public PeakUsers(long id) {
		super(id);
	}

	public Date getPeakDate() {
		return peakDate;
	}

	public void setPeakDate(Date peakDate) {
		this.peakDate = peakDate;
	}

	public long getSingleLicenses() {
		return singleLicenses;
	}

	public void setSingleLicenses(long singleLicenses) {
		this.singleLicenses = singleLicenses;
	}

	public long getFullLicenses() {
		return fullLicenses;
	}

	public void setFullLicenses(long fullLicenses) {
		this.fullLicenses = fullLicenses;
	}

	public long getSingleUsers() {
		return singleUsers;
	}

	public void setSingleUsers(long singleUsers) {
		this.singleUsers = singleUsers;
	}

	public long getFullUsers() {
		return fullUsers;
	}

	public void setFullUsers(long fullUsers) {
		this.fullUsers = fullUsers;
	}

	public long getPeakSingleUsers() {
		return peakSingleUsers;
	}

	public void setPeakSingleUsers(long peakSingleUsers) {
		this.peakSingleUsers = peakSingleUsers;
	}

	public long getPeakFullUsers() {
		return peakFullUsers;
	}

	public void setPeakFullUsers(long peakFullUsers) {
		this.peakFullUsers = peakFullUsers;
	}

	public long getTotalPeakUsers() {
		return totalPeakUsers;
	}

	public void setTotalPeakUsers(long totalPeakUsers) {
		this.totalPeakUsers = totalPeakUsers;
	}

}
