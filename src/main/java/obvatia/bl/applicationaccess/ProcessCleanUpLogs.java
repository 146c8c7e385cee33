/*
 * Works on the Transaction and PlantProcess given to the constructor. run reads the day setting,
 * computes the cutoff time, then issues three deletes on the transaction's connection in
 * child-to-parent order.
 */
package obvatia.bl.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Deletes the process log jobs of the plant (with their parts and lines) that started more than
 * the plant's CLEANUPLOGSDAYS setting ago (90 days when the setting is absent). The caller
 * commits.
 */
public class ProcessCleanUpLogs {

	public static final String SETTING_DAYS = "CLEANUPLOGSDAYS";
	private static final int DEFAULT_DAYS = 90;

	private final Transaction trans;
	private final PlantProcess plantProcess;

	public ProcessCleanUpLogs(Transaction trans, PlantProcess plantProcess) {
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		int days = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), SETTING_DAYS);
		// A negative value is treated as an absent setting. A value of 0 is accepted and puts the
		// cutoff at now, which removes every job started before this moment.
		if (days < 0) {
			days = DEFAULT_DAYS;
		}
		// The 24L makes the product long. With 90 days the span is 90 * 86,400,000 = 7,776,000,000
		// ms, which is beyond int range.
		Timestamp limit = new Timestamp(System.currentTimeMillis() - days * 24L * 3600L * 1000L);
		long plantID = plantProcess.getPlant().getID();
		String jobs = "select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where PLANT_ID = ? and STARTTIMESTAMP < ?";
		// Lines are deleted first, then parts, then jobs, so no row is removed while rows
		// referring to it still exist. Every statement binds the plant id as parameter 1 and the
		// cutoff as parameter 2, because the shared job subquery holds the only placeholders.
		String[] deletes = {
				"delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBPART_ID in (select ABSLOGPROCESSJOBPART_ID from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID in (" + jobs + "))",
				"delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID in (" + jobs + ")",
				"delete from ABSLOGPROCESSJOB where PLANT_ID = ? and STARTTIMESTAMP < ?" };
		Connection conn = trans.getConnection();
		for (String sql : deletes) {
			PreparedStatement stmt = null;
			try {
				stmt = conn.prepareStatement(sql);
				stmt.setLong(1, plantID);
				stmt.setTimestamp(2, limit);
				stmt.executeUpdate();
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
	}
}
