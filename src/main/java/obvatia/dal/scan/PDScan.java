/*
 * Inserts and loads Scan rows and purges old ones. The constructor builds the inherited statements
 * as well as the three purge queries. create fills a row and writes the generated ID, user and
 * timestamp back to the scan, and readDataIntoObject rebuilds a scan whose business unit, item,
 * transaction type and wearer employment hold only IDs. cleanUpScans reads the plant's weeks to
 * keep, derives a cutoff and deletes the older scans of every business unit of the plant, either
 * in one statement or in committed blocks.
 */
package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The scans (SCAN): one row per transaction scanned on a unique item. The plant's scans are kept
 * for the number of weeks of its purge configuration of table SCAN.
 */
@Repository
public class PDScan extends PersistenceDelegate<Scan> implements IPDScan {

	/**
	 * Rows per committed block; the block loop stops once a block deletes fewer rows than this.
	 */
	private static final int DELETE_BLOCK = 1000;

	private final String sqlWeeksToKeep;
	private final String sqlDelete;
	private final String sqlDeleteBlock;

	public PDScan() {
		TABLE_FIELDS = "SCAN_ID,BUSINESSUNIT_ID,UNIQUEITEM_ID,TRANSACTIONTYPE_ID,SCANTIMESTAMP,WEAREREMPLOYMENT_ID,WORKSTATIONCODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SCAN (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		LOAD = "select " + TABLE_FIELDS + " from SCAN where SCAN_ID = ?";
		REMOVE = "delete from SCAN where SCAN_ID = ?";
		// The table name is compared in upper case. Only the first matching configuration row is
		// used.
		sqlWeeksToKeep = "select PPC.NUMBEROFWEEKSTOKEEP from PURGEPLANTCONFIG PPC, PURGETABLE PT "
				+ "where PPC.PURGETABLE_ID = PT.PURGETABLE_ID and PPC.PLANT_ID = ? and upper(PT.TABLENAME) = 'SCAN'";
		// Shared tail of both deletes: a plant's scans are those of its business units, and only
		// scans strictly before the cutoff match.
		String plantScans = "from SCAN where BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) and SCANTIMESTAMP < ?";
		sqlDelete = "delete " + plantScans;
		// ROWNUM caps the subquery, so each execution deletes at most the bound number of rows.
		sqlDeleteBlock = "delete from SCAN where SCAN_ID in (select SCAN_ID " + plantScans + " and ROWNUM <= ?)";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Scan scan, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "SCAN");
		// A single timestamp serves both the row and the object, so they agree.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		// Business unit, unique item and transaction type are required; their IDs are read without
		// null checks.
		stmt.setLong(2, scan.getBusinessUnit().getID());
		stmt.setLong(3, scan.getUniqueItem().getID());
		stmt.setLong(4, scan.getTransactionType().getID());
		stmt.setTimestamp(5, scan.getScanTimestamp());
		if (scan.getWearerEmployment() == null) {
			stmt.setNull(6, Types.NUMERIC);
		} else {
			stmt.setLong(6, scan.getWearerEmployment().getID());
		}
		stmt.setString(7, scan.getWorkstationCode());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, now);
		stmt.executeUpdate();
		// The object is updated only once the insert has succeeded.
		scan.setID(id);
		scan.setSystemUserID(sysUserID);
		scan.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Scan scan) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, scan.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, scan, 1);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads the nine TABLE_FIELDS columns in order from idx on and returns the next index, e.g.
	 * idx 1 returns 10; the unique item is created as a UniqueItemNonPool holding only its ID.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Scan scan, int idx) throws SQLException {
		scan.setID(rs.getLong(idx++));
		scan.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
		scan.setUniqueItem(new UniqueItemNonPool(rs.getLong(idx++)));
		scan.setTransactionType(new TransactionType(rs.getLong(idx++)));
		scan.setScanTimestamp(rs.getTimestamp(idx++));
		long wearerEmploymentID = rs.getLong(idx++);
		// wasNull must follow the getLong directly; a NULL gives no wearer employment.
		scan.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		scan.setWorkstationCode(rs.getString(idx++));
		scan.setSystemUserID(rs.getLong(idx++));
		scan.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<Scan> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Deletes the plant's scans older than its weeks to keep; a plant without a purge
	 * configuration for SCAN keeps them all. With commitPerBlock the rows go in blocks, each
	 * committed.
	 */
	@Override
	public void cleanUpScans(Transaction trans, PlantProcess plantProcess, boolean commitPerBlock) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			long plantID = plantProcess.getPlant().getID();
			stmt = con.prepareStatement(sqlWeeksToKeep);
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// Without a configuration nothing is deleted; the finally block still closes the
			// query.
			if (!rs.next()) {
				logger.info("No purge configuration of table SCAN for plant " + plantID + ": no scans deleted");
				return;
			}
			int weeks = rs.getInt(1);
			// The configuration query is closed and nulled before the variables are reused, so the
			// finally block closes only the delete statement.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;

			// The cutoff is the date from ABSUtil.getTruncSysdate moved back by weeks, e.g. weeks
			// 4 removes scans before the date four weeks earlier.
			Timestamp until = new Timestamp(ABSUtil.getDatePlusWeeks(ABSUtil.getTruncSysdate(), -weeks).getTime());
			int deleted = 0;
			if (commitPerBlock) {
				stmt = con.prepareStatement(sqlDeleteBlock);
				int rows;
				// Each block is committed, so a failure in a later block leaves the earlier ones
				// deleted. For example, 2500 old rows go as 1000, 1000 and 500, with three
				// commits; exactly 2000 rows take a third, empty round because the second block
				// was full.
				do {
					stmt.setLong(1, plantID);
					stmt.setTimestamp(2, until);
					stmt.setInt(3, DELETE_BLOCK);
					rows = stmt.executeUpdate();
					deleted += rows;
					trans.commit();
				} while (rows == DELETE_BLOCK);
			} else {
				// One statement with no commit here; whether the deletion stays is up to the
				// caller's transaction.
				stmt = con.prepareStatement(sqlDelete);
				stmt.setLong(1, plantID);
				stmt.setTimestamp(2, until);
				deleted = stmt.executeUpdate();
			}
			logger.info(deleted + " scans of plant " + plantID + " before " + until + " deleted");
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
	}
}
