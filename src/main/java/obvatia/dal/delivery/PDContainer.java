/*
 * Reads and updates containers by ID, finds one by its ID code, and lists the containers at the
 * customers of a route control for export. Optional references are written through setID as NULL
 * when absent or not positive. They are read back through getID, which maps NULL to 0 so that
 * loadInfo can turn it into a null reference. getContainer finds only the ID, closes its
 * statement, and then fills the object through the inherited loadInfo.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Container;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContainerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The transport containers (carts) known by their ID code (CONTAINER): where they stay, since when, and at which
 * distribution point of a customer they stand.
 */
@Repository
public class PDContainer extends PersistenceDelegate<Container> implements IPDContainer {

	/**
	 * Extra queries, built in the constructor next to the inherited LOAD and STORE.
	 */
	private final String BY_IDCODE;
	private final String AT_CUSTOMERS_OF_ROUTECONTROL;

	public PDContainer() {
		TABLENAME = "CONTAINER";
		TABLENAME_ID = "CONTAINER_ID";
		// loadInfo reads columns by index in this order, 1 to 13.
		TABLE_FIELDS = "CONTAINER_ID,IDCODE,BUSINESSUNIT_ID,LASTBUSINESSUNIT_ID,DISTRIBUTIONPOINT_ID,LASTDISTRIBUTIONPOINT_LINK_ID,STAY_ID,"
				+ "PREVSTAY_ID,STAYCHANGEDATE,LASTOUTSCANDATE,NUMBEROFDAYSATCUSTPREV,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CONTAINER where CONTAINER_ID = ?";
		// Parameters 1 to 12 follow the columns after CONTAINER_ID, and the 13th is the ID in the
		// where clause.
		STORE = "update CONTAINER set IDCODE = ?, BUSINESSUNIT_ID = ?, LASTBUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?, "
				+ "LASTDISTRIBUTIONPOINT_LINK_ID = ?, STAY_ID = ?, PREVSTAY_ID = ?, STAYCHANGEDATE = ?, LASTOUTSCANDATE = ?, "
				+ "NUMBEROFDAYSATCUSTPREV = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?";
		BY_IDCODE = "select CONTAINER_ID from CONTAINER where IDCODE = ?";
		// Joins stop to department by customer, department to distribution point, and distribution
		// point to container. A container appears once for each stop of its customer on the route
		// control. Ordering by stop number puts its earliest stop first, and that is the row
		// getContainersForRAExport keeps.
		AT_CUSTOMERS_OF_ROUTECONTROL = "select c.CONTAINER_ID, c.IDCODE, c.CONTAINERTYPE_ID, s.STOP_ID "
				+ "from STOP s, DEPARTMENT d, DISTRIBUTIONPOINT dp, CONTAINER c "
				+ "where s.ROUTECONTROL_ID = ? and d.CUSTOMER_ID = s.CUSTOMER_LINK_ID and dp.DEPARTMENT_ID = d.DEPARTMENT_ID "
				+ "and c.DISTRIBUTIONPOINT_ID = dp.DISTRIBUTIONPOINT_ID order by s.STOPNUMBER, s.STOP_ID, c.IDCODE";
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Container obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getIdCode());
		// Each reference gives its own getID. A missing reference or an ID of zero or less is
		// written as NULL.
		setID(stmt, 2, obj.getBusinessUnit());
		setID(stmt, 3, obj.getLastBusinessUnit());
		setID(stmt, 4, obj.getDistributionPoint());
		setID(stmt, 5, obj.getLastDistributionPoint());
		setID(stmt, 6, obj.getStay());
		setID(stmt, 7, obj.getPrevStay());
		// Null dates are passed to setTimestamp unchanged.
		stmt.setTimestamp(8, obj.getStayChangeDate());
		stmt.setTimestamp(9, obj.getLastOutScanDate());
		stmt.setInt(10, obj.getNumberOfDaysAtCustPrev());
		stmt.setLong(11, sysUserID);
		stmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(13, obj.getID());
		// No updated row means the ID does not exist, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Accepts any persistent object. A null object, or one with an ID of zero or less, is written
	 * as NULL, so an unsaved object never becomes a stored reference.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * wasNull must be checked right after getLong on the same column. NULL maps to 0, which
	 * loadInfo treats as no reference.
	 */
	private static long getID(ResultSet rs, int idx) throws SQLException {
		long id = rs.getLong(idx);
		return rs.wasNull() ? 0 : id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Container obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			obj.setIdCode(rs.getString(2));
			// id is reassigned inside each line before it is tested, so each reference gets only
			// its own column's value. The last distribution point is built as a
			// DistributionPointLink, the current one as a DistributionPoint.
			obj.setBusinessUnit((id = getID(rs, 3)) > 0 ? new BusinessUnit(id) : null);
			obj.setLastBusinessUnit((id = getID(rs, 4)) > 0 ? new BusinessUnit(id) : null);
			obj.setDistributionPoint((id = getID(rs, 5)) > 0 ? new DistributionPoint(id) : null);
			obj.setLastDistributionPoint((id = getID(rs, 6)) > 0 ? new DistributionPointLink(id) : null);
			obj.setStay((id = getID(rs, 7)) > 0 ? new Stay(id) : null);
			obj.setPrevStay((id = getID(rs, 8)) > 0 ? new Stay(id) : null);
			obj.setStayChangeDate(rs.getTimestamp(9));
			obj.setLastOutScanDate(rs.getTimestamp(10));
			obj.setNumberOfDaysAtCustPrev(rs.getInt(11));
			obj.setSystemUserID(rs.getLong(12));
			obj.setTimestamp(rs.getTimestamp(13));
		}
	}

	@Override
	public ArrayList<Container> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The containers that stand at a distribution point of a customer visited by the route control, each with
	 * the first stop at that customer.
	 */
	@Override
	public ArrayList getContainersForRAExport(Transaction trans, long routeControlID) throws ServerArchipelException {
		ArrayList<ContainerDTO> result = new ArrayList<ContainerDTO>();
		HashSet<Long> ids = new HashSet<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(AT_CUSTOMERS_OF_ROUTECONTROL);
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			// ids holds the containers already taken, so a container repeated for a later stop of
			// the same customer is skipped. Example: container 7 with rows for stops 3 and then 9
			// is exported once, with stop 3.
			while (rs.next()) {
				if (!ids.add(rs.getLong(1))) {
					continue;
				}
				ContainerDTO dto = new ContainerDTO();
				dto.setID(rs.getLong(1));
				dto.setIdCode(rs.getString(2));
				// A NULL container type is read as 0.
				dto.setContainerTypeID(rs.getLong(3));
				dto.setStopID(rs.getLong(4));
				result.add(dto);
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

	/**
	 * The container with the ID code, loaded, or null when there is none.
	 */
	@Override
	public PersistentObject getContainer(Transaction trans, String idCode) throws ServerArchipelException {
		Container container = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(BY_IDCODE);
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			// If several containers share the ID code, the first row returned is used.
			if (rs.next()) {
				container = new Container(rs.getLong(1));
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
		// The container is loaded only after the lookup statement is closed, and only when one was
		// found.
		if (container != null) {
			loadInfo(trans, container);
		}
		return container;
	}
}
