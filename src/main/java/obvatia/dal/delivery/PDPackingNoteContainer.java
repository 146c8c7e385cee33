/*
 * Maps PackingNoteContainer objects onto PACKINGNOTECONTAINER rows. The constructor gives the base
 * PersistenceDelegate the table name, key column and LOAD and STORE SQL, and store and loadInfo
 * bind values into statements built from them. A shared read helper fills a record from columns 2
 * to 5, which LOAD and the stop query both select in the same order.
 * getPackingNoteContainersForStop reads the container records of all packing notes of one stop and
 * also copies each container's ID code from the joined CONTAINER row.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The containers that carry a packing note (PACKINGNOTECONTAINER) and when they were scanned as delivered.
 */
@Repository
public class PDPackingNoteContainer extends PersistenceDelegate<PackingNoteContainer> implements IPDPackingNoteContainer {

	/**
	 * Query for all container records of one stop. Column 6 adds CONTAINER.IDCODE through a left
	 * join, so a record whose container has no CONTAINER row is still returned, with a null code.
	 * Rows are ordered by note number, then by record ID.
	 */
	private final String OF_STOP;

	public PDPackingNoteContainer() {
		TABLENAME = "PACKINGNOTECONTAINER";
		TABLENAME_ID = "PACKINGNOTECONTAINER_ID";
		TABLE_FIELDS = "PACKINGNOTECONTAINER_ID,CONTAINER_ID,DELIVERYSCANTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ?";
		STORE = "update PACKINGNOTECONTAINER set CONTAINER_ID = ?, DELIVERYSCANTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PACKINGNOTECONTAINER_ID = ?";
		OF_STOP = "select pnc.PACKINGNOTECONTAINER_ID, pnc.CONTAINER_ID, pnc.DELIVERYSCANTIMESTAMP, pnc.SYSTEMUSER_ID, pnc.TIMESTAMP, c.IDCODE "
				+ "from PACKINGNOTE pn, PACKINGNOTECONTAINER pnc left join CONTAINER c on c.CONTAINER_ID = pnc.CONTAINER_ID "
				+ "where pn.STOP_ID = ? and pnc.PACKINGNOTE_ID = pn.PACKINGNOTE_ID order by pn.NOTENUMBER, pnc.PACKINGNOTECONTAINER_ID";
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PackingNoteContainer obj, long sysUserID) throws Exception {
		// A record without a container writes NULL into CONTAINER_ID, and read turns that NULL
		// back into a null container.
		if (obj.getContainer() != null) {
			stmt.setLong(1, obj.getContainer().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		stmt.setTimestamp(2, obj.getDeliveryScanTimestamp());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		// Zero updated rows means no record has this ID, and that is raised as NO_DATA_FOUND
		// instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PackingNoteContainer obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// The try-with-resources closes the result set on every path, including the missing-row
		// exception; the statement belongs to the caller and stays open.
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	private static void read(ResultSet rs, PackingNoteContainer obj) throws SQLException {
		// wasNull refers to the last column fetched, so it must follow getLong(2) directly,
		// because a NULL CONTAINER_ID reads as 0. The record's own ID is not touched here, since
		// callers set it beforehand.
		long containerID = rs.getLong(2);
		obj.setContainer(rs.wasNull() ? null : new Container(containerID));
		obj.setDeliveryScanTimestamp(rs.getTimestamp(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public ArrayList<PackingNoteContainer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The containers of the packing notes delivered at the stop, each with its container's ID code.
	 */
	@Override
	public ArrayList getPackingNoteContainersForStop(Transaction trans, long stopID) throws ServerArchipelException {
		ArrayList<PackingNoteContainer> result = new ArrayList<PackingNoteContainer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Unlike the statements passed to store and loadInfo, this one is prepared here and
			// closed in finally.
			stmt = trans.getConnection().prepareStatement(OF_STOP);
			stmt.setLong(1, stopID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNoteContainer pnc = new PackingNoteContainer(rs.getLong(1));
				read(rs, pnc);
				// With no container the IDCODE column is NULL as well, so there is nothing to
				// attach it to.
				if (pnc.getContainer() != null) {
					pnc.getContainer().setIdCode(rs.getString(6));
				}
				result.add(pnc);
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
}
