/*
 * Runs one timed sampling session at a time through a lazily created shared instance. start
 * cancels any running timer through stop, stores the run's id, user, flags and end time, then
 * schedules sample on a daemon Timer at once and every SAMPLE_PERIOD_MS after that. Each sample
 * logs heap figures, a thread dump or both according to the flags. The first sample past the end
 * time calls stop, which cancels and clears the timer. start, stop and sample all lock the
 * instance, so callers and the timer thread never change the shared fields at the same time.
 */
package obvatia.diagnostics;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * One diagnostics run at a time, started by an administrator: for the given duration (in
 * milliseconds) it writes samples of the server's threads and heap to the "diagnostics" log.
 */
public class ServerDiagnostics {

	private static final Logger log = Logger.getLogger("diagnostics");
	private static final long SAMPLE_PERIOD_MS = 10000L;
	private static ServerDiagnostics instance;

	private Timer timer;
	private String id;
	private String user;
	private boolean threads;
	private boolean serverHeap;
	private long endTime;

	private ServerDiagnostics() {
	}

	public static synchronized ServerDiagnostics getInstance() {
		if (instance == null) {
			instance = new ServerDiagnostics();
		}
		return instance;
	}

	public synchronized void start(String id, String user, long duration, boolean threadStart, boolean serverHeapStart,
			boolean transactionLogStart, boolean scansLoggingStart) {
		// The previous run's stop line is logged with its own id and user, because the fields are
		// replaced only after this call.
		stop();
		this.id = id;
		this.user = user;
		this.threads = threadStart;
		this.serverHeap = serverHeapStart;
		// Negative durations count as zero. With 25000 ms, samples run at about 0, 10 and 20
		// seconds, and the tick at about 30 seconds finds the end time passed and stops the run.
		this.endTime = System.currentTimeMillis() + Math.max(0L, duration);
		log.info("Diagnostics " + id + " started by " + user + " for " + duration + " ms (threads=" + threadStart
				+ ", heap=" + serverHeapStart + ", transactions=" + transactionLogStart + ", scans=" + scansLoggingStart + ")");
		// A daemon thread, so an unfinished run does not keep the JVM from exiting.
		timer = new Timer("ServerDiagnostics-" + id, true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sample();
			}
		}, 0L, SAMPLE_PERIOD_MS);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			log.info("Diagnostics " + id + " of " + user + " stopped");
		}
	}

	private synchronized void sample() {
		// Returns if stop cleared the timer while this call waited for the lock.
		if (timer == null) {
			return;
		}
		if (System.currentTimeMillis() > endTime) {
			stop();
			return;
		}
		if (serverHeap) {
			MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
			MemoryUsage heap = memory.getHeapMemoryUsage();
			log.info("Diagnostics " + id + " heap used/committed/max: " + heap.getUsed() + "/" + heap.getCommitted() + "/"
					+ heap.getMax() + ", non-heap used: " + memory.getNonHeapMemoryUsage().getUsed());
		}
		if (threads) {
			ThreadInfo[] infos = ManagementFactory.getThreadMXBean().dumpAllThreads(false, false);
			StringBuilder sb = new StringBuilder("Diagnostics ").append(id).append(" threads: ").append(infos.length);
			for (ThreadInfo info : infos) {
				// trim drops the trailing line breaks of each ThreadInfo text, so entries are
				// separated by one newline only.
				sb.append("\n").append(info.toString().trim());
			}
			log.info(sb.toString());
		}
	}
}
