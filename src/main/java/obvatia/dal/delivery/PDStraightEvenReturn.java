/*
 * Reads and writes STRAIGHTEVENRETURN rows for the PersistenceDelegate framework and adds queries
 * tied to stops. One binder and one reader share the column order of FIELDS, so create, store,
 * loadInfo and getCollection all use the same seventeen positions. A reference that is missing, or
 * whose ID is not above zero, is stored as NULL and read back as null. The stop-related methods
 * open their own statements on the transaction's connection: they list returns by stop, sum the
 * quantities to pick, and detach rows from a stop.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
 * STRAIGHTEVENRETURN: the quantities to pick up at a distribution point in exchange for a
 * delivery (straight even exchange).
 */
@Repository
public class PDStraightEvenReturn extends PersistenceDelegate<StraightEvenReturn> implements IPDStraightEvenReturn {
	/**
	 * Takes one long parameter, the stop ID; getStraightEvenReturnsForStops runs it once for each
	 * ID.
	 */
	private static final String SER_OF_STOP = "select STRAIGHTEVENRETURN_ID from STRAIGHTEVENRETURN where STOP_ID = ? order by STRAIGHTEVENRETURN_ID";

	/**
	 * Takes six parameters in this order: customer, stop, product, size definition, finishing
	 * method and pick-up date. The customer is reached through the distribution point's
	 * department.
	 */
	private static final String QTY_TO_PICK = "select sum(SER.QTYEXPECTED) from STRAIGHTEVENRETURN SER, DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = SER.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? and SER.STOP_ID = ? and SER.PRODUCT_ID = ? and SER.SIZEDEFINITION_ID = ? and SER.FINISHINGMETHOD_ID = ? and SER.PICKUPDATE = ?";

	/**
	 * Detaches every row from the given stop by clearing its STOP_ID; the rows themselves are
	 * kept.
	 */
	private static final String RELEASE_SER_OF_STOP = "update STRAIGHTEVENRETURN set STOP_ID = null where STOP_ID = ?";


	/**
	 * This column order fixes the indexes used by bind and read, and it must match STORE as well.
	 * A new column has to be added at the same position in all of them.
	 */
	private static final String FIELDS = "STRAIGHTEVENRETURN_ID, PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, PICKUPDATE, QTYEXPECTED, ENDCONTRACT, "
			+ "QTYRETURNED, PACKINGNOTELINE_ID, STOP_ID, STATUS_ID, INYEARLYSTOP, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
			+ "DELIVERYSCHEME_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Prefixes every column with the SER alias: the literal covers the first column and the
	 * replace covers each column after a comma. For example, "STRAIGHTEVENRETURN_ID,
	 * PROCESSBUSINESSUNIT_ID" becomes "SER.STRAIGHTEVENRETURN_ID, SER.PROCESSBUSINESSUNIT_ID". The
	 * left join keeps rows that have no stop and makes S.STOPNUMBER available for sorting.
	 */
	private static final String SER_WITH_STOP = "select SER." + FIELDS.replace(", ", ", SER.")
			+ " from STRAIGHTEVENRETURN SER left join STOP S on S.STOP_ID = SER.STOP_ID";

	public PDStraightEvenReturn() {
		super();
		CREATE = "insert into STRAIGHTEVENRETURN (" + FIELDS + ") values (" + getParams(17) + ")";
		STORE = "update STRAIGHTEVENRETURN set STRAIGHTEVENRETURN_ID = ?, PROCESSBUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?, PICKUPDATE = ?, "
				+ "QTYEXPECTED = ?, ENDCONTRACT = ?, QTYRETURNED = ?, PACKINGNOTELINE_ID = ?, STOP_ID = ?, STATUS_ID = ?, INYEARLYSTOP = ?, "
				+ "PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, DELIVERYSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where STRAIGHTEVENRETURN_ID = ?";
		LOAD = "select " + FIELDS + " from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = ?";
		REMOVE = "delete from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = ?";
	}

	/**
	 * Binds NULL for a missing reference, or for one whose ID is zero or below, so such a
	 * reference never reaches the table as a number.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Booleans are stored as the strings Y and N, and read maps anything but Y back to false.
	 * Parameter order follows FIELDS, and the timestamp is always the current time.
	 */
	private void bind(PreparedStatement stmt, StraightEvenReturn ser, long sysUserID) throws SQLException {
		stmt.setLong(1, ser.getID());
		setID(stmt, 2, ser.getProcessBusinessUnit());
		setID(stmt, 3, ser.getDistributionPoint());
		stmt.setDate(4, ser.getPickUpDate());
		stmt.setInt(5, ser.getQtyExpected());
		stmt.setString(6, ser.isEndContract() ? "Y" : "N");
		stmt.setInt(7, ser.getQtyReturned());
		setID(stmt, 8, ser.getPackingNoteLine());
		setID(stmt, 9, ser.getStop());
		setID(stmt, 10, ser.getStatus());
		stmt.setString(11, ser.isInYearlyStop() ? "Y" : "N");
		setID(stmt, 12, ser.getProduct());
		setID(stmt, 13, ser.getSizeDefinition());
		setID(stmt, 14, ser.getFinishingMethod());
		setID(stmt, 15, ser.getDeliveryScheme());
		stmt.setLong(16, sysUserID);
		stmt.setTimestamp(17, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StraightEvenReturn ser, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "STRAIGHTEVENRETURN");
		ser.setID(id);
		bind(stmt, ser, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StraightEvenReturn ser, long sysUserID) throws Exception {
		bind(stmt, ser, sysUserID);
		// Parameter 18 is the where clause; parameter 1 sets the ID column to that same value.
		// Zero updated rows is raised as NO_DATA_FOUND.
		stmt.setLong(18, ser.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Returns -1 for SQL NULL. A NULL column would otherwise read as 0; either way the value fails
	 * read's id > 0 test and the reference becomes null.
	 */
	private static long id(ResultSet rs, int idx) throws SQLException {
		long id = rs.getLong(idx);
		return rs.wasNull() ? -1 : id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StraightEvenReturn ser) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ser.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, ser);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private static void read(ResultSet rs, StraightEvenReturn ser) throws SQLException {
		ser.setID(rs.getLong(1));
		// Each reference is rebuilt as a bare object holding only its ID, or as null when the
		// column is NULL or not above zero.
		long id = id(rs, 2);
		ser.setProcessBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		id = id(rs, 3);
		ser.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
		ser.setPickUpDate(rs.getDate(4));
		ser.setQtyExpected(rs.getInt(5));
		ser.setEndContract("Y".equals(rs.getString(6)));
		ser.setQtyReturned(rs.getInt(7));
		id = id(rs, 8);
		ser.setPackingNoteLine(id > 0 ? new PackingNoteLine(id) : null);
		id = id(rs, 9);
		ser.setStop(id > 0 ? new Stop(id) : null);
		id = id(rs, 10);
		ser.setStatus(id > 0 ? new Status(id) : null);
		ser.setInYearlyStop("Y".equals(rs.getString(11)));
		id = id(rs, 12);
		ser.setProduct(id > 0 ? new Product(id) : null);
		id = id(rs, 13);
		ser.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		id = id(rs, 14);
		ser.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null);
		id = id(rs, 15);
		ser.setDeliveryScheme(id > 0 ? new DeliveryScheme(id) : null);
		ser.setSystemUserID(rs.getLong(16));
		ser.setTimestamp(rs.getTimestamp(17));
	}

	@Override
	public ArrayList<StraightEvenReturn> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<StraightEvenReturn> result = new ArrayList<StraightEvenReturn>();
		// When there are no criteria, or the criteria give no where clause, every row is returned.
		// Rows are ordered by stop number, then by ID.
		String where = sc == null ? null : getSQLWhere(sc);
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SER_WITH_STOP + (where != null ? " where " + where : "")
				+ " order by S.STOPNUMBER, SER.STRAIGHTEVENRETURN_ID")) {
			if (where != null) {
				// Values are bound only when a where clause was built.
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					StraightEvenReturn ser = new StraightEvenReturn();
					read(rs, ser);
					result.add(ser);
				}
			}
		} catch (Exception e) {
			// On failure the handler is called; if it returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	public void updateStraightEvenReturnForUndeliverableStop(Transaction trans, long stopID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(RELEASE_SER_OF_STOP)) {
			// How many rows were detached is not reported, and a stop with no rows is not an
			// error.
			stmt.setLong(1, stopID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public long getQtyToPick(Transaction trans, long customerID, long stopID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date pickUpDate) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(QTY_TO_PICK)) {
			stmt.setLong(1, customerID);
			stmt.setLong(2, stopID);
			stmt.setLong(3, productID);
			stmt.setLong(4, sizeDefinitionID);
			stmt.setLong(5, finishingMethodID);
			stmt.setDate(6, pickUpDate);
			// A sum always yields one row, and over no matching rows that row holds NULL, which
			// getLong reads as 0. So no match returns 0, and the final return 0 covers a missing
			// row or a failure after which the handler returns.
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					return rs.getLong(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;
	}

	public ArrayList<StraightEvenReturn> getStraightEvenReturnsForStops(Transaction trans, String stopIDs) throws ServerArchipelException {
		ArrayList<StraightEvenReturn> list = new ArrayList<StraightEvenReturn>();
		// Takes stop IDs as one comma-separated string; a null string gives an empty list.
		if (stopIDs == null) {
			return list;
		}
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SER_OF_STOP)) {
			// For example, "12, ,15" queries stops 12 and 15 and skips the blank entry. A repeated
			// ID adds that stop's rows twice.
			for (String id : stopIDs.split(",")) {
				if (id.trim().length() > 0) {
					// A non-numeric entry throws NumberFormatException, which the catch below
					// passes to the handler.
					stmt.setLong(1, Long.parseLong(id.trim()));
					try (ResultSet rs = stmt.executeQuery()) {
						while (rs.next()) {
							list.add(new StraightEvenReturn(rs.getLong(1)));
						}
					}
				}
			}
			// Every ID is collected first; each object is then filled through the inherited load,
			// in the order the stops were listed and, within a stop, by ID.
			for (StraightEvenReturn o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
