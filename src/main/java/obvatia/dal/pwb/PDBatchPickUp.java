/*
 * Answers one question: the latest pick-up date recorded in BATCHPICKUP for a batch and a
 * customer. getCollection throws, so no other reads are offered.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchPickUp;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reads the pick-up dates of a customer's items in a batch (BATCHPICKUP).
 */
@Repository
public class PDBatchPickUp extends PersistenceDelegate<BatchPickUp> implements IPDBatchPickUp {

	/**
	 * max() with no matching rows still returns one row, holding NULL.
	 */
	private static final String PICKUP_DATE = "select max(PICKUPDATE) from BATCHPICKUP where BATCH_ID = ? and CUSTOMER_ID = ?";

	@Override
	public Date determinePickUpDateForBPU(Transaction trans, long batchID, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(PICKUP_DATE);
			stmt.setLong(1, batchID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// The aggregate always returns a row, so when nothing matches, getDate gives null
			// rather than skipping to the end.
			if (rs.next()) {
				return rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Reached only when an exception was passed to the handler and the handler returned.
		return null;
	}

	@Override
	public ArrayList<BatchPickUp> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
