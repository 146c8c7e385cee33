/*
 * Exports a stored process log to a text file. viewProcessLog loads the job header and then either
 * the one requested part or every part of the job. For each part it queries that part's lines
 * through the three data-access fields and writes everything, in the order the collections return
 * it, to a file in the log folder. An optional callback receives a progress bar with one unit per
 * part.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Writes the parts and lines of one process log job (or of one part of it, when a part id > 0
 * is given) to a text file in the log folder and returns that file.
 */
public class ViewProcessLog {

	/**
	 * No line in this class assigns these three fields; the constructor hands the instance to
	 * DependencyInjector.injectDependencies, and viewProcessLog calls methods on all three.
	 */
	private IPDAbsLogProcessJob pdAbsLogProcessJob;
	private IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;

	public ViewProcessLog() {
		DependencyInjector.injectDependencies(this);
	}

	/**
	 * A part id of 0 or less selects the whole job. Example: job 42 with part 7 yields
	 * ProcessLog_42_7.log holding one part, while job 42 with part 0 yields ProcessLog_42.log
	 * holding every part. An IOException is rethrown as a ServerArchipelException that carries
	 * only its message.
	 */
	public File viewProcessLog(Transaction trans, CallbackObject pl, long absLogProcessJobID, long absLogProcessJobPartID)
			throws ServerArchipelException {
		// A null callback leaves proxyPL null, and every progress call below checks for that, so
		// progress reporting is simply skipped.
		ProxyCallbackProgressListener proxyPL = pl == null ? null : new ProxyCallbackProgressListener(pl);
		AbsLogProcessJob job = new AbsLogProcessJob(absLogProcessJobID);
		pdAbsLogProcessJob.loadInfo(trans, job);
		ArrayList<AbsLogProcessJobPart> parts;
		if (absLogProcessJobPartID > 0) {
			AbsLogProcessJobPart part = new AbsLogProcessJobPart(absLogProcessJobPartID);
			pdAbsLogProcessJobPart.loadInfo(trans, part);
			parts = new ArrayList<AbsLogProcessJobPart>();
			parts.add(part);
		} else {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("abslogprocessjob", 1, Long.valueOf(absLogProcessJobID), 9);
			parts = pdAbsLogProcessJobPart.getCollection(trans, sc);
		}
		if (proxyPL != null) {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(parts.size());
		}
		String folder = ABSFolders.getInstance().getLogFolder();
		HelperTools.makeFolder(folder);
		// The name depends only on the ids, and FileWriter without an append flag truncates, so a
		// second call for the same ids overwrites the earlier file.
		File file = new File(folder, "ProcessLog_" + absLogProcessJobID
				+ (absLogProcessJobPartID > 0 ? "_" + absLogProcessJobPartID : "") + ".log");
		try {
			FileWriter writer = new FileWriter(file);
			try {
				// A null reference or end timestamp prints as empty text, so a job with reference
				// R1 and no end gives "Job 42 R1 <start> - ". The start timestamp is concatenated
				// as is, so a null start prints "null".
				writer.write("Job " + job.getID() + " " + (job.getReference() == null ? "" : job.getReference()) + " "
						+ job.getStartTimestamp() + " - " + (job.getEndTimestamp() == null ? "" : job.getEndTimestamp().toString())
						+ "\r\n");
				if (job.getComment() != null) {
					writer.write(job.getComment() + "\r\n");
				}
				for (AbsLogProcessJobPart part : parts) {
					writer.write("\r\n" + part.getProcessName() + " " + part.getStartTimestamp() + "\r\n");
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("abslogprocessjobpart", 1, Long.valueOf(part.getID()), 9);
					ArrayList<AbsLogProcessJobLine> lines = pdAbsLogProcessJobLine.getCollection(trans, sc);
					for (AbsLogProcessJobLine line : lines) {
						// One line per entry, the priority and the message separated by a tab;
						// \r\n is written whatever the platform.
						writer.write(line.getPriority() + "\t" + line.getMessage() + "\r\n");
					}
					if (proxyPL != null) {
						proxyPL.incrementBar();
					}
				}
			} finally {
				// The inner finally closes the file even when a write fails; an IOException thrown
				// by close reaches the same catch, and the outer finally then ends the progress
				// run.
				writer.close();
			}
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess();
			}
		}
		return file;
	}
}
