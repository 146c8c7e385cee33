/*
 * Log of one scheduled process run that can write to a file, to the database, or to both. Every
 * constructor leads to the private one, which builds the file name, opens an appending file writer
 * when writesFile holds, and creates a log job part when writesDB holds. A failure in either step
 * is only logged and leaves that output off. Each write goes to whichever outputs exist, and end
 * closes only the file.
 */
package obvatia.bl.applicationaccess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import org.apache.log4j.Logger;

/**
 * Log of one run of a scheduled process. Depending on the plant's log destination setting the
 * lines go to a file in the log folder (destinations 1 and 2, and -1 for callers without a log
 * job), to the process log tables through a log job part of the given log job (destinations 0
 * and 2), or both. Lines with a priority above maxPriority are left out.
 */
public class ScheduledProcessLogFile implements IScheduledProcessLogFile {

	public static final String SETTING_LOG_DESTINATION = "SCHEDULEDPROCESSLOGDESTINATION";

	private static final Logger log = Logger.getLogger(ScheduledProcessLogFile.class);
	private static final String NEWLINE = System.getProperty("line.separator");

	private final String logFileName;
	private final int maxPriority;
	private final int settingLogDestination;
	private final long absLogProcessJobID;
	/**
	 * Stays -1 unless the database part is created; write checks > 0 before logging to the
	 * database.
	 */
	private long absLogProcessJobPartID = -1;
	private File file;
	/**
	 * Null when no file is wanted, when opening failed, or after end, and write then skips the
	 * file.
	 */
	private BufferedWriter writer;

	public ScheduledProcessLogFile(String logFileName, String timestamp, String suffix, int maxPriority,
			int settingLogDestination) {
		// A job ID of -1 means writesDB is false, so this log goes to the file only.
		this(logFileName, timestamp, suffix, maxPriority, -1, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String logFileName, String timestamp, String suffix, int maxPriority,
			long absLogProcessJobID, int settingLogDestination) {
		this(logFileName, timestamp, suffix, maxPriority, absLogProcessJobID, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String processName, String timestamp, long absLogProcessJobID,
			int settingLogDestination, String folder) {
		// Uses no suffix, a fixed maxPriority of 3, and a folder that overrides the log folder
		// when it is non-empty.
		this(processName, timestamp, null, 3, absLogProcessJobID, settingLogDestination, folder);
	}

	private ScheduledProcessLogFile(String name, String timestamp, String suffix, int maxPriority,
			long absLogProcessJobID, int settingLogDestination, String folder) {
		this.logFileName = buildFileName(name, timestamp, suffix);
		this.maxPriority = maxPriority;
		this.absLogProcessJobID = absLogProcessJobID;
		this.settingLogDestination = settingLogDestination;
		if (writesFile()) {
			// Falls back to the configured log folder, and to the current directory if that is
			// null.
			String dir = folder != null && folder.length() > 0 ? folder : ABSFolders.getInstance().getLogFolder();
			try {
				File d = new File(dir == null ? "." : dir);
				// The result of mkdirs is ignored; a missing folder shows up as an IOException
				// when the stream is opened.
				d.mkdirs();
				file = new File(d, logFileName + ".log");
				// Opens in append mode, so a reused name adds to the existing file.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot open log file " + logFileName);
			}
		}
		if (writesDB()) {
			AbsLogProcessJobPart part = new AbsLogProcessJobPart();
			part.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
			part.setProcessName(name);
			part.setStartTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			try {
				part = AppServer.getInstance().createAbsLogProcessJobPart(part);
				// On failure the ID stays -1, so database lines are skipped for this log.
				absLogProcessJobPartID = part.getID();
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot create the log job part of " + logFileName);
			}
		}
	}

	/**
	 * Example: name "Purge", timestamp "12:30:05" and suffix "_a" give "Purge_123005_a". A null
	 * name becomes "process", and a null or empty timestamp adds nothing.
	 */
	private static String buildFileName(String name, String timestamp, String suffix) {
		StringBuilder sb = new StringBuilder(name == null ? "process" : name);
		if (timestamp != null && timestamp.length() > 0) {
			sb.append('_').append(timestamp.replaceAll("[^0-9A-Za-z]", ""));
		}
		if (suffix != null) {
			sb.append(suffix);
		}
		return sb.toString();
	}

	private boolean writesFile() {
		// True for any destination other than 0, including -1.
		return settingLogDestination != 0;
	}

	private boolean writesDB() {
		// A positive job ID is also required.
		return absLogProcessJobID > 0 && (settingLogDestination == 0 || settingLogDestination == 2);
	}

	/**
	 * Log destination of the plant's scheduled processes: -1 none, 0 database, 1 file, 2 both.
	 */
	public static int getSettingLogDestination(Plant plant) throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(plant, SETTING_LOG_DESTINATION);
	}

	@Override
	public void addMessageLine(String message) throws ServerArchipelException {
		// Messages without a priority get priority 1.
		addMessageLine(message, 1);
	}

	@Override
	public void addMessageLine(String message, int priority) throws ServerArchipelException {
		write(message, priority, false);
	}

	@Override
	public void addMessageLinePlusNewLine(String message) throws ServerArchipelException {
		addMessageLinePlusNewLine(message, 1);
	}

	@Override
	public void addMessageLinePlusNewLine(String message, int priority) throws ServerArchipelException {
		write(message, priority, true);
	}

	/**
	 * Synchronized with end, so lines from concurrent callers do not interleave and the file
	 * cannot close in the middle of a write.
	 */
	private synchronized void write(String message, int priority, boolean newLine) throws ServerArchipelException {
		// A null message is dropped silently. With maxPriority 3, priority 3 is written and
		// priority 4 is dropped.
		if (message == null || priority > maxPriority) {
			return;
		}
		if (writer != null) {
			try {
				writer.write(message);
				// Every message ends with the line separator; the newLine variant adds an empty
				// line to the file only.
				writer.write(NEWLINE);
				if (newLine) {
					writer.write(NEWLINE);
				}
				// Each line is flushed as soon as it is written, rather than waiting for end.
				writer.flush();
			} catch (IOException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		if (absLogProcessJobPartID > 0) {
			AppServer.getInstance().writeAbsProcessLogLineToDB(absLogProcessJobPartID, message, priority, -1L);
		}
	}

	@Override
	public String getLogFileName() {
		return logFileName;
	}

	@Override
	public synchronized void end() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException ex) {
				log.warn("Cannot close log file " + logFileName, ex);
			} finally {
				writer = null;
			}
		}
	}
}
