package obvatia.bl.scan;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Scan jobs: undoing the outscan of a sort batch, generating new ID codes and the client's
 * recalculation of the rent end dates.
 */
@Service
public class ScanService extends GenericService {

	private static final int SORTBATCH_STATUS_CHECKPOINT = 3;
	private static final int SORTBATCH_STATUS_OUTSCAN = 4;
	private static final int IDCODE_DIGITS = 11;

	private IPDDeliveryScan pdDeliveryScan;

	/**
	 * Undoes the outscan of the sort batches holding the item with this ID code: the delivery
	 * scans the outscan made for the batch contents are deleted (outScanNoDelivery 0) or marked
	 * with that no-delivery reason, and each batch goes back from outscanned (4) to status 3
	 * with no outscan time.
	 */
	public void undoOutscanSortBatch(Transaction trans, String primaryID, int outScanNoDelivery)
			throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("SELECT DISTINCT SB.SORTBATCH_ID, SB.OUTSCANTIME "
					+ "FROM UNIQUEITEM UI, SORTBATCHCONTENTS SBC, SORTBATCH SB "
					+ "WHERE UI.PRIMARYID = ? AND SBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "AND SB.SORTBATCH_ID = SBC.SORTBATCH_ID AND SB.STATUS = ?");
			stmt.setString(1, primaryID);
			stmt.setInt(2, SORTBATCH_STATUS_OUTSCAN);
			rs = stmt.executeQuery();
			ArrayList<Object[]> batches = new ArrayList<Object[]>();
			while (rs.next()) {
				batches.add(new Object[] { Long.valueOf(rs.getLong(1)), rs.getTimestamp(2) });
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;

			for (Object[] batch : batches) {
				long sortBatchID = ((Long) batch[0]).longValue();
				Timestamp outscanTime = (Timestamp) batch[1];
				stmt = con.prepareStatement("SELECT UNIQUEITEM_ID, LASTSCANTIME FROM SORTBATCHCONTENTS "
						+ "WHERE SORTBATCH_ID = ? AND EXPECTATIONLEVEL > 0");
				stmt.setLong(1, sortBatchID);
				rs = stmt.executeQuery();
				ArrayList<Object[]> contents = new ArrayList<Object[]>();
				while (rs.next()) {
					Timestamp scanTime = rs.getTimestamp(2);
					contents.add(new Object[] { Long.valueOf(rs.getLong(1)), scanTime != null ? scanTime : outscanTime });
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;

				for (Object[] content : contents) {
					pdDeliveryScan.deleteOrUpdateDeliveryScansFromOutscanSortBatch(trans,
							((Long) content[0]).longValue(), (Timestamp) content[1], outScanNoDelivery);
				}

				stmt = con.prepareStatement("UPDATE SORTBATCH SET STATUS = ?, OUTSCANTIME = NULL, SYSTEMUSER_ID = ?, "
						+ "TIMESTAMP = ? WHERE SORTBATCH_ID = ?");
				stmt.setInt(1, SORTBATCH_STATUS_CHECKPOINT);
				stmt.setLong(2, trans.getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, sortBatchID);
				stmt.executeUpdate();
				stmt.close();
				stmt = null;
				logger.info("Outscan of sort batch " + sortBatchID + " undone for item " + primaryID);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * A new ID code of the given code type: the type followed by the next number of SEQ_IDCODE,
	 * zero-padded; numbers whose code is already used by a unique or ragged item are skipped.
	 */
	public String generateIdCode(Transaction trans, int idCodeType) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement seqStmt = null;
		PreparedStatement checkStmt = null;
		ResultSet rs = null;
		String idCode = null;
		try {
			seqStmt = con.prepareStatement("SELECT SEQ_IDCODE.NEXTVAL FROM DUAL");
			checkStmt = con.prepareStatement("SELECT 1 FROM UNIQUEITEM WHERE PRIMARYID = ? "
					+ "UNION ALL SELECT 1 FROM RAGGEDITEM WHERE PRIMARYID = ?");
			boolean used = true;
			while (used) {
				rs = seqStmt.executeQuery();
				rs.next();
				String number = String.valueOf(rs.getLong(1));
				rs.close();
				rs = null;
				StringBuilder sb = new StringBuilder(String.valueOf(idCodeType));
				for (int i = number.length(); i < IDCODE_DIGITS; i++) {
					sb.append('0');
				}
				idCode = sb.append(number).toString();
				checkStmt.setString(1, idCode);
				checkStmt.setString(2, idCode);
				rs = checkStmt.executeQuery();
				used = rs.next();
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (seqStmt != null)
					seqStmt.close();
				if (checkStmt != null)
					checkStmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return idCode;
	}

	/**
	 * The client's recalculation of the end date of the full rent, reporting its progress to the
	 * callback. A test run writes the same report and leaves the dates as they are.
	 */
	public void recalculateEndDateForRent(CallbackObject pl, long minCustomer, long maxCustomer, String minProduct,
			String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, boolean isTestRun,
			long residualValueSchemeID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			new RecalculateEndDateForRentProcedures().doRecalculate(trans, pl, minCustomer, maxCustomer, minProduct,
					maxProduct, minSize, maxSize, minDate, maxDate, isTestRun, residualValueSchemeID);
			if (!isTestRun) {
				trans.commit();
			}
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
