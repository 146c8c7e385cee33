/*
 * Timer task that deletes REPORTPARAM rows whose timestamp is older than one day. Each run works
 * under the given session, or the server session when none was given, on a server transaction. It
 * commits after the delete and logs the count. Any exception is only logged, so the Timer thread
 * keeps running, and the statement, transaction and nested session are released in finally.
 */
package obvatia.bl.session;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.TimerTask;

import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;

import org.apache.log4j.Logger;

/**
 * Timer task: deletes the report parameters written more than a day ago; reports read them only
 * right after they are written.
 */
public class TaskCleanUpReportParam extends TimerTask {

	private static final Logger log = Logger.getLogger(TaskCleanUpReportParam.class);
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the cutoff is the current time minus this.
	 */
	private static final long KEEP_MILLIS = 24L * 60 * 60 * 1000;

	private final AppServer appServer;
	private final Session session;

	public TaskCleanUpReportParam(AppServer appServer, Session session) {
		this.appServer = appServer;
		this.session = session;
	}

	@Override
	public void run() {
		// Paired with endNestedSession in finally, so the nested session ends even when the delete
		// fails.
		AppServer.startNestedSession(session != null ? session : appServer.getServerSession());
		Transaction trans = null;
		PreparedStatement stmt = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			stmt = trans.getConnection().prepareStatement("DELETE FROM REPORTPARAM WHERE TIMESTAMP < ?");
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis() - KEEP_MILLIS));
			int removed = stmt.executeUpdate();
			// Commit happens only when the delete succeeded; on failure no commit is made here
			// before the transaction is released.
			trans.commit();
			log.info("Report parameters removed: " + removed);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in server task that cleans up the report parameters");
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, " ");
			}
			if (trans != null) {
				TransactionManager.getInstance().releaseTransaction(trans);
			}
			AppServer.endNestedSession();
		}
	}
}
