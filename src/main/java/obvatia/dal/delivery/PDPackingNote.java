/*
 * Maps packing notes to PACKINGNOTE rows: the insert, update, load and delete statements set in
 * the constructor share one 27-column order, which bind writes and loadInfo reads. Foreign keys
 * travel as ids that become SQL NULL when absent and come back as null references. Collection and
 * stop queries first gather ids, close their result set, then load each note separately. Further
 * methods read a delivery date, draw note numbers from a per-business-unit sequence, and detach or
 * sign all notes of a stop in one update.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PACKINGNOTE: the delivery (packing) notes of a distribution point. Note numbers come from the
 * business unit's sequence SEQ_DELIVERYNOTE_<business unit code>.
 */
@Repository
public class PDPackingNote extends PersistenceDelegate<PackingNote> implements IPDPackingNote {
	/**
	 * Notes of a stop come back in note number order.
	 */
	private static final String PACKINGNOTES_OF_STOP = "select PACKINGNOTE_ID from PACKINGNOTE where STOP_ID = ? order by NOTENUMBER";
	/**
	 * Detaches every note from the stop and also from its route control.
	 */
	private static final String CANCEL_PACKINGNOTES_OF_STOP = "update PACKINGNOTE set STOP_ID = null, ROUTECONTROL_ID = null where STOP_ID = ?";
	/**
	 * Marks all notes of the stop as signed; nothing here resets the flag.
	 */
	private static final String SIGN_PACKINGNOTES_OF_STOP = "update PACKINGNOTE set SIGNATURE = 'Y' where STOP_ID = ?";


	/**
	 * Column order fixes positions 1 to 27 in bind and loadInfo; STORE adds the key again as
	 * parameter 28.
	 */
	private static final String FIELDS = "PACKINGNOTE_ID, NOTENUMBER, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, "
			+ "DELIVERYPOINT_ID, PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, SEQUENCENUMBER, ROUTE_ID, ROUTECONTROL_ID, PRODUCTIONDATE, DELIVERYDATE, "
			+ "ORIGINALDATE, STATUS_ID, EMPLOYEE_ID, DEADLINE, DELIVERYREMARK, ORIGIN, CONSIGNMENTNOTE_ID, STRAIGHTEVENRETURN, "
			+ "SHOWONINVOICEAPPENDIX, STOP_ID, OCCUPANCY, REMARK, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Query text held per instance and assigned once in the constructor.
	 */
	private final String DELIVERY_DATE;

	public PDPackingNote() {
		super();
		CREATE = "insert into PACKINGNOTE (" + FIELDS + ") values (" + getParams(27) + ")";
		// The key is set to itself at position 1 and matched at position 28.
		STORE = "update PACKINGNOTE set PACKINGNOTE_ID = ?, NOTENUMBER = ?, PROCESSBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, "
				+ "DISTRIBUTIONPOINT_ID = ?, DELIVERYPOINT_ID = ?, PLANTDEPARTMENT_ID = ?, TRANSPORTARTICLE_ID = ?, SEQUENCENUMBER = ?, ROUTE_ID = ?, "
				+ "ROUTECONTROL_ID = ?, PRODUCTIONDATE = ?, DELIVERYDATE = ?, ORIGINALDATE = ?, STATUS_ID = ?, EMPLOYEE_ID = ?, DEADLINE = ?, "
				+ "DELIVERYREMARK = ?, ORIGIN = ?, CONSIGNMENTNOTE_ID = ?, STRAIGHTEVENRETURN = ?, SHOWONINVOICEAPPENDIX = ?, STOP_ID = ?, "
				+ "OCCUPANCY = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?";
		LOAD = "select " + FIELDS + " from PACKINGNOTE where PACKINGNOTE_ID = ?";
		REMOVE = "delete from PACKINGNOTE where PACKINGNOTE_ID = ?";
		DELIVERY_DATE = "select DELIVERYDATE from PACKINGNOTE where PACKINGNOTE_ID = ?";
	}

	/**
	 * A missing reference, or one with id 0 or below, is written as SQL NULL rather than as a zero
	 * key.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Turns SQL NULL into -1, because getLong alone returns 0 for NULL and could not be told apart
	 * from a stored 0.
	 */
	private static long id(ResultSet rs, int idx) throws SQLException {
		long id = rs.getLong(idx);
		return rs.wasNull() ? -1 : id;
	}

	/**
	 * Positions follow FIELDS; the user comes from the argument and the timestamp is the current
	 * time, so every store overwrites both.
	 */
	private void bind(PreparedStatement stmt, PackingNote pn, long sysUserID) throws SQLException {
		stmt.setLong(1, pn.getID());
		stmt.setLong(2, pn.getNoteNumber());
		setID(stmt, 3, pn.getProcessBU());
		setID(stmt, 4, pn.getInvoiceBU());
		setID(stmt, 5, pn.getDistributionPoint());
		setID(stmt, 6, pn.getDeliveryPoint());
		setID(stmt, 7, pn.getPlantDepartment());
		setID(stmt, 8, pn.getTransportArticle());
		stmt.setInt(9, pn.getSequenceNumber());
		setID(stmt, 10, pn.getRoute());
		setID(stmt, 11, pn.getRouteControl());
		stmt.setDate(12, pn.getProductionDate());
		stmt.setDate(13, pn.getDeliveryDate());
		stmt.setDate(14, pn.getOriginalDate());
		setID(stmt, 15, pn.getStatus());
		setID(stmt, 16, pn.getEmployee());
		// The deadline is a time of day stored as a timestamp; loadInfo turns it back into a Time.
		stmt.setTimestamp(17, pn.getDeadline() != null ? new Timestamp(pn.getDeadline().getTime()) : null);
		// Flags are stored as Y or N; on load only Y counts as true, so NULL reads as false.
		stmt.setString(18, pn.isDeliveryRemark() ? "Y" : "N");
		stmt.setInt(19, pn.getOrigin());
		// A consignment note id of 0 or below is stored as NULL and reads back as -1, not 0.
		if (pn.getConsignmentNoteID() > 0) {
			stmt.setLong(20, pn.getConsignmentNoteID());
		} else {
			stmt.setNull(20, Types.NUMERIC);
		}
		stmt.setString(21, pn.isStraightEvenReturn() ? "Y" : "N");
		stmt.setString(22, pn.isShowOnInvoiceAppendix() ? "Y" : "N");
		setID(stmt, 23, pn.getStop());
		stmt.setShort(24, pn.getOccupancy());
		stmt.setString(25, pn.getRemark());
		stmt.setLong(26, sysUserID);
		stmt.setTimestamp(27, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PackingNote pn, long sysUserID) throws Exception {
		// Only the key comes from the table counter; the note number is bound as it stands on the
		// object.
		long id = getTableNextID(conn, "PACKINGNOTE");
		pn.setID(id);
		bind(stmt, pn, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PackingNote pn, long sysUserID) throws Exception {
		bind(stmt, pn, sysUserID);
		stmt.setLong(28, pn.getID());
		// No updated row means the id does not exist and is reported with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PackingNote pn) throws Exception {
		ResultSet rs = null;
		try {
			// The statement comes from the caller; only the result set is closed here.
			stmt.setLong(1, pn.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			pn.setNoteNumber(rs.getLong(2));
			// Each reference is rebuilt as an id-only object when the id is positive, else null,
			// so a reference stored as NULL reads back as null.
			long id = id(rs, 3);
			pn.setProcessBU(id > 0 ? new BusinessUnit(id) : null);
			id = id(rs, 4);
			pn.setInvoiceBU(id > 0 ? new BusinessUnit(id) : null);
			id = id(rs, 5);
			pn.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
			id = id(rs, 6);
			pn.setDeliveryPoint(id > 0 ? new DeliveryPoint(id) : null);
			id = id(rs, 7);
			pn.setPlantDepartment(id > 0 ? new PlantDepartment(id) : null);
			id = id(rs, 8);
			pn.setTransportArticle(id > 0 ? new TransportArticle(id) : null);
			// Sequence number and occupancy are read directly, so a NULL column arrives as 0.
			pn.setSequenceNumber(rs.getInt(9));
			id = id(rs, 10);
			pn.setRoute(id > 0 ? new Route(id) : null);
			id = id(rs, 11);
			pn.setRouteControl(id > 0 ? new RouteControl(id) : null);
			pn.setProductionDate(rs.getDate(12));
			pn.setDeliveryDate(rs.getDate(13));
			pn.setOriginalDate(rs.getDate(14));
			id = id(rs, 15);
			pn.setStatus(id > 0 ? new Status(id) : null);
			id = id(rs, 16);
			pn.setEmployee(id > 0 ? new Employee(id) : null);
			Timestamp deadline = rs.getTimestamp(17);
			pn.setDeadline(deadline != null ? new Time(deadline.getTime()) : null);
			pn.setDeliveryRemark("Y".equals(rs.getString(18)));
			pn.setOrigin(rs.getInt(19));
			pn.setConsignmentNoteID(id(rs, 20));
			pn.setStraightEvenReturn("Y".equals(rs.getString(21)));
			pn.setShowOnInvoiceAppendix("Y".equals(rs.getString(22)));
			id = id(rs, 23);
			pn.setStop(id > 0 ? new Stop(id) : null);
			pn.setOccupancy(rs.getShort(24));
			pn.setRemark(rs.getString(25));
			pn.setSystemUserID(rs.getLong(26));
			pn.setTimestamp(rs.getTimestamp(27));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	public Date getDeliveryDate(Transaction trans, long packingNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Uses its own statement on the transaction's connection and closes it in finally.
			stmt = trans.getConnection().prepareStatement(DELIVERY_DATE);
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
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
		// Reached when no note has this id; a note with an empty delivery date also yields null,
		// from getDate.
		return null;
	}

	/**
	 * The next delivery note number of the business unit.
	 */
	public long getNoteNumber(Transaction trans, String businessUnitCode) throws ServerArchipelException {
		// The code is appended as given, so code 01 reads from SEQ_DELIVERYNOTE_01; each business
		// unit needs its own sequence.
		return getSequenceNextVal(trans, "SEQ_DELIVERYNOTE_" + businessUnitCode);
	}

	@Override
	public ArrayList<PackingNote> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PackingNote> list = new ArrayList<PackingNote>();
		// A null where clause selects every note, and bind variables are applied only when a
		// clause exists.
		String where = getSQLWhere(sc);
		try (PreparedStatement stmt = trans.getConnection().prepareStatement("select PACKINGNOTE_ID from PACKINGNOTE"
				+ (where != null ? " where " + where : "") + " order by NOTENUMBER")) {
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			// Ids are collected and the result set closed before the loads, so each load runs its
			// own query with no cursor of this query still open.
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new PackingNote(rs.getLong(1)));
				}
			}
			for (PackingNote o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public ArrayList<PackingNote> getPackingNotesForStop(Transaction trans, Stop stop) throws ServerArchipelException {
		ArrayList<PackingNote> list = new ArrayList<PackingNote>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(PACKINGNOTES_OF_STOP)) {
			// Only the stop's id is used.
			stmt.setLong(1, stop.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new PackingNote(rs.getLong(1)));
				}
			}
			for (PackingNote o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public void updatePackingNotesForCancelStop(Transaction trans, long stopID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(CANCEL_PACKINGNOTES_OF_STOP)) {
			stmt.setLong(1, stopID);
			// Zero matching notes is not treated as an error, unlike store.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public void updatePackingNoteSignature(Transaction trans, long stopID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SIGN_PACKINGNOTES_OF_STOP)) {
			stmt.setLong(1, stopID);
			// A stop with no notes updates nothing and raises no error.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
