/*
 * Maps Batch objects to BATCH rows through the base class's statement strings and the create,
 * store and loadInfo hooks filled in here. bind writes the fifteen columns after BATCH_ID in one
 * fixed order shared by insert and update. read maps the sixteen selected columns back.
 * TABLE_FIELDS, STORE and both helpers must therefore keep the same column order. A related object
 * is stored by its ID: a missing object or a non-positive ID becomes NULL, and NULL reads back as
 * null. The class also lists batches by selection criteria and checks whether an item was
 * in-scanned on a note in a batch.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchColor;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the residential wash batches (BATCH).
 */
@Repository
public class PDBatch extends PersistenceDelegate<Batch> implements IPDBatch {

	/**
	 * Joins the item's line scan through INSCANCLIENTDELNOTELINE_ID to its note line, then to the
	 * note and its batch. Parameter 1 is the item ID and parameter 2 the batch ID.
	 */
	private static final String UI_SCANNED_IN_BATCH = "select count(*) from CLIENTDELIVERYNOTELINESCAN s, "
			+ "CLIENTDELIVERYNOTELINE l, CLIENTDELIVERYNOTE n where s.UNIQUERESIDENTIALITEM_ID = ? "
			+ "and l.CLIENTDELIVERYNOTELINE_ID = s.INSCANCLIENTDELNOTELINE_ID "
			+ "and n.CLIENTDELIVERYNOTE_ID = l.CLIENTDELIVERYNOTE_ID and n.BATCH_ID = ?";

	public PDBatch() {
		// This column order is the position order that read uses, from 1 (BATCH_ID) to 16
		// (TIMESTAMP).
		TABLE_FIELDS = "BATCH_ID,PRESORTBATCH,BATCHDATE,BATCHCOLOR_ID,YEAR,WEEK,DAY_ID,CUSTOMER_ID,BATCHNUMBER,STATUS,"
				+ "BULKMASTERBATCH_ID,ORIGIN,ROUTE_ID,NUMBEROFITEMS,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into BATCH (" + TABLE_FIELDS + ") values (" + getParams(16) + ")";
		LOAD = "select " + TABLE_FIELDS + " from BATCH where BATCH_ID = ?";
		// The fifteen SET columns take parameters 1 to 15 from bind, so the BATCH_ID key is
		// parameter 16.
		STORE = "update BATCH set PRESORTBATCH = ?, BATCHDATE = ?, BATCHCOLOR_ID = ?, YEAR = ?, WEEK = ?, DAY_ID = ?, "
				+ "CUSTOMER_ID = ?, BATCHNUMBER = ?, STATUS = ?, BULKMASTERBATCH_ID = ?, ORIGIN = ?, ROUTE_ID = ?, "
				+ "NUMBEROFITEMS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BATCH_ID = ?";
		REMOVE = "delete from BATCH where BATCH_ID = ?";
		// Reads the audit columns while taking a row lock with "for update".
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BATCH where BATCH_ID = ? for update";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Batch obj, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller sees it even though bind
		// does not use it.
		long id = getTableNextID(conn, "BATCH");
		obj.setID(id);
		stmt.setLong(1, id);
		// Position 1 holds the ID, so bind fills positions 2 to 16.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Batch obj, long sysUserID) throws Exception {
		bind(stmt, 1, obj, sysUserID);
		// bind started at 1 and filled positions 1 to 15, which leaves 16 for the WHERE key.
		stmt.setLong(16, obj.getID());
		// Zero updated rows means no batch has this ID; it is raised as an SQLException carrying
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the fifteen non-key columns from position i onward. Each call advances i except the
	 * last one, so the timestamp lands at i + 14: position 16 when i is 2, position 15 when i is
	 * 1.
	 */
	private static void bind(PreparedStatement stmt, int i, Batch b, long sysUserID) throws SQLException {
		// Stored as "Y" or "N"; read treats any value other than "Y" as false.
		stmt.setString(i++, b.isPresortBatch() ? "Y" : "N");
		stmt.setDate(i++, b.getBatchDate());
		// A missing related object becomes 0 here, and setID turns 0 into NULL.
		setID(stmt, i++, b.getBatchColor() == null ? 0 : b.getBatchColor().getID());
		stmt.setInt(i++, b.getYear());
		stmt.setInt(i++, b.getWeek());
		setID(stmt, i++, b.getDay() == null ? 0 : b.getDay().getID());
		setID(stmt, i++, b.getCustomer() == null ? 0 : b.getCustomer().getID());
		stmt.setLong(i++, b.getBatchNumber());
		stmt.setInt(i++, b.getStatus());
		setID(stmt, i++, b.getBulkMasterBatch() == null ? 0 : b.getBulkMasterBatch().getID());
		stmt.setInt(i++, b.getOrigin());
		setID(stmt, i++, b.getRoute() == null ? 0 : b.getRoute().getID());
		stmt.setInt(i++, b.getNumberOfItems());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Any ID of 0 or below, including the 0 used for a missing object, is written as SQL NULL.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, id);
		}
	}

	/**
	 * Reads by position and assumes the TABLE_FIELDS order; related objects come back as stubs
	 * holding only their ID.
	 */
	private static void read(ResultSet rs, Batch b) throws SQLException {
		b.setID(rs.getLong(1));
		b.setPresortBatch("Y".equals(rs.getString(2)));
		b.setBatchDate(rs.getDate(3));
		// getLong returns 0 for NULL, so wasNull right after it decides between a stub and null.
		long id = rs.getLong(4);
		b.setBatchColor(rs.wasNull() ? null : new BatchColor(id));
		b.setYear(rs.getInt(5));
		b.setWeek(rs.getInt(6));
		id = rs.getLong(7);
		b.setDay(rs.wasNull() ? null : new Day(id));
		id = rs.getLong(8);
		b.setCustomer(rs.wasNull() ? null : new Customer(id));
		b.setBatchNumber(rs.getLong(9));
		b.setStatus(rs.getInt(10));
		id = rs.getLong(11);
		b.setBulkMasterBatch(rs.wasNull() ? null : new Batch(id));
		b.setOrigin(rs.getInt(12));
		id = rs.getLong(13);
		b.setRoute(rs.wasNull() ? null : new Route(id));
		b.setNumberOfItems(rs.getInt(14));
		b.setSystemUserID(rs.getLong(15));
		b.setTimestamp(rs.getTimestamp(16));
	}

	/**
	 * stmt is the prepared LOAD; a missing row is reported as an SQLException carrying
	 * NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Batch obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Only bulkMasterBatch maps to a column here; every other property gives null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("bulkMasterBatch".equals(property)) {
			return "BULKMASTERBATCH_ID";
		}
		return null;
	}

	/**
	 * Builds the WHERE clause from the selection criteria and binds its variables only when a
	 * clause exists. Results are ordered by BATCH_ID. If the exception handler returns after a
	 * failure, the list holds the rows read so far.
	 */
	@Override
	public ArrayList<Batch> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Batch> result = new ArrayList<Batch>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from BATCH";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by BATCH_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Batch b = new Batch();
				read(rs, b);
				result.add(b);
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
		return result;
	}

	@Override
	public boolean isUIScannedInBatch(Transaction trans, long batchID, long uniqueResidentialItemID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(UI_SCANNED_IN_BATCH);
			stmt.setLong(1, uniqueResidentialItemID);
			stmt.setLong(2, batchID);
			rs = stmt.executeQuery();
			// An empty result or a zero count gives false; finally still closes the result set and
			// statement before the method returns.
			return rs.next() && rs.getInt(1) > 0;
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
		return false;
	}
}
