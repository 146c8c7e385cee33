/*
 * Persistent schedule entry that runs one Process for one Plant, with references to servers, a
 * cluster, three DatabaseScript slots and a log job. It turns the numeric frequency code into a
 * period in milliseconds and advances scheduledDateTime by whole periods past a given moment.
 * computeScheduledDateTime reads frequency, startTime and scheduledDateTime and writes
 * scheduledDateTime back, so frequency and startTime need to be set before it is called.
 */
package obvatia.bl.applicationaccess;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.loadbalancer.IPlantProcess;

public class PlantProcess extends PersistentObject implements IPlantProcess {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Process process;
	/**
	 * A frequency code, not a count of minutes. getMillisecondsScheduledProcessFrequency maps each
	 * code to a period.
	 */
	private int frequency;
	/**
	 * The next run moment. When it is null, computeScheduledDateTime derives it from today's date
	 * and startTime.
	 */
	private Timestamp scheduledDateTime;
	/**
	 * Only its hour, minute and second are used, and only while scheduledDateTime is null.
	 */
	private Time startTime;
	private Timestamp lastRun;
	private int status;
	private boolean active;
	private String parameters;
	private ApplicationServer applicationServer;
	private AppServerCluster appServerCluster;
	private ApplicationServer processedByAppSrv;
	private DatabaseScript preScript;
	private DatabaseScript scheduledScript;
	private DatabaseScript postScript;
	private AbsLogProcessJob absLogProcessJob;

	public PlantProcess() {
	}

	public PlantProcess(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public Timestamp getScheduledDateTime() {
		return scheduledDateTime;
	}

	public void setScheduledDateTime(Timestamp scheduledDateTime) {
		this.scheduledDateTime = scheduledDateTime;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public void setLastRun(Timestamp lastRun) {
		this.lastRun = lastRun;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public ApplicationServer getProcessedByAppSrv() {
		return processedByAppSrv;
	}

	public void setProcessedByAppSrv(ApplicationServer processedByAppSrv) {
		this.processedByAppSrv = processedByAppSrv;
	}

	public DatabaseScript getPreScript() {
		return preScript;
	}

	public void setPreScript(DatabaseScript preScript) {
		this.preScript = preScript;
	}

	public DatabaseScript getScheduledScript() {
		return scheduledScript;
	}

	public void setScheduledScript(DatabaseScript scheduledScript) {
		this.scheduledScript = scheduledScript;
	}

	public DatabaseScript getPostScript() {
		return postScript;
	}

	public void setPostScript(DatabaseScript postScript) {
		this.postScript = postScript;
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	/**
	 * Frequency codes: 1 every minute, 2 every 5 minutes, 3 every 10, 4 every 15, 5 every 30
	 * minutes, 6 hourly, 7 every 2 hours, 8 every 3, 9 every 4, 10 every 6, 11 every 8, 12 every
	 * 12 hours, 13..20 daily, 21..25 daily except given weekdays (the run decides), 26 weekly,
	 * 27 every 2 weeks, 28 and above monthly (the timer period is 30 days, the scheduled date
	 * moves one calendar month).
	 */
	private static final long MINUTE = 60000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Codes 13 to 25, and zero, negative or other unlisted codes, fall to the default branch and
	 * give one day. Code 30 gives 30 * 86,400,000 = 2,592,000,000 ms. That value fits because
	 * MINUTE, and so HOUR and DAY, are long.
	 */
	public long getMillisecondsScheduledProcessFrequency() {
		switch (frequency) {
			case 1:
				return MINUTE;
			case 2:
				return 5 * MINUTE;
			case 3:
				return 10 * MINUTE;
			case 4:
				return 15 * MINUTE;
			case 5:
				return 30 * MINUTE;
			case 6:
				return HOUR;
			case 7:
				return 2 * HOUR;
			case 8:
				return 3 * HOUR;
			case 9:
				return 4 * HOUR;
			case 10:
				return 6 * HOUR;
			case 11:
				return 8 * HOUR;
			case 12:
				return 12 * HOUR;
			case 26:
				return 7 * DAY;
			case 27:
				return 14 * DAY;
			default:
				// Monthly codes return a fixed 30 days here, while addOnePeriod moves the date by
				// one calendar month, so the two can differ.
				if (frequency >= 28) {
					return 30 * DAY;
				}
				return DAY;
		}
	}

	/**
	 * Steps the calendar one period for computeScheduledDateTime. Monthly codes use Calendar.add,
	 * so 31 January moves to the last day of February instead of landing 30 days later in early
	 * March.
	 */
	private void addOnePeriod(Calendar cal) {
		if (frequency >= 28) {
			cal.add(Calendar.MONTH, 1);
		} else {
			// Other codes add a fixed span of milliseconds. A daily run at 06:00 local time can
			// therefore shift by an hour across a daylight saving change in the default time zone.
			cal.setTimeInMillis(cal.getTimeInMillis() + getMillisecondsScheduledProcessFrequency());
		}
	}

	/**
	 * Moves the scheduled date/time forward by whole periods until it lies after now, stores it
	 * on this object and returns it. Without a scheduled date/time the start time of today is
	 * the base.
	 */
	public Timestamp computeScheduledDateTime(Calendar now) {
		Calendar cal = Calendar.getInstance();
		if (scheduledDateTime != null) {
			cal.setTimeInMillis(scheduledDateTime.getTime());
		} else {
			// Takes today's date from now. Without a start time, the hour, minute and second of
			// now are kept and only the milliseconds are cleared.
			cal.setTimeInMillis(now.getTimeInMillis());
			if (startTime != null) {
				Calendar st = Calendar.getInstance();
				st.setTimeInMillis(startTime.getTime());
				// Copies only the time-of-day fields of startTime onto today; the date part of
				// startTime is ignored.
				cal.set(Calendar.HOUR_OF_DAY, st.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, st.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, st.get(Calendar.SECOND));
			}
			cal.set(Calendar.MILLISECOND, 0);
		}
		// The not-after test means a time equal to now still advances one period. Example:
		// frequency 4 (15 minutes), base 08:00 and now 08:40 step through 08:15, 08:30 and 08:45,
		// and 08:45 is returned. An old base time loops once for every missed period.
		while (!cal.after(now)) {
			addOnePeriod(cal);
		}
		// Overwrites the field, so a second call with the same now returns the same value without
		// moving on.
		scheduledDateTime = new Timestamp(cal.getTimeInMillis());
		return scheduledDateTime;
	}

	public Timestamp computeScheduledDateTime() {
		return computeScheduledDateTime(Calendar.getInstance());
	}

	/**
	 * Processes whose run uses the session's business unit without setting it (98, 99).
	 */
	public boolean requiresBusinessUnitInSession() {
		// A null process maps to -1, so it never matches 98 or 99.
		long processID = process == null ? -1 : process.getID();
		return processID == 98 || processID == 99;
	}

	public String smallInfo() {
		return "[" + getID() + " " + (process == null ? "" : process.getDescription()) + "]";
	}

	@Override
	public String toString() {
		// Shows the plant id rather than the plant object. An unset scheduled time or start time
		// prints as null.
		return "[id=" + getID() + " process=" + (process == null ? "" : process.getID() + " " + process.getDescription())
				+ " plant=" + (plant == null ? "" : plant.getID()) + " frequency=" + frequency
				+ " scheduled=" + scheduledDateTime + " startTime=" + startTime + " status=" + status
				+ " active=" + active + "]";
	}
}
