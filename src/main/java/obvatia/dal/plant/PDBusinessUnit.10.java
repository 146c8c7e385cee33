package obvatia.dal.plant;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ScrutinyMinNominal;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.plant.Division;
import obvatia.bl.product.Color;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * This class reads business units and their scrutiny minimum nominals over the connection of the
 * Transaction it is given. Only getAllAvailableBusinessUnitsForColor takes a raw Connection.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

	private static final String INSERT_SCRUTINYMINNOMINAL = "insert into SCRUTINYMINNOMINAL( BUSINESSUNIT_ID, DELIVERIESPERWEEK, MINIMUMNOMINAL ) " + "values (" + getParams(3) + ") ";

	private static final String UPDATE_SCRUTINYMINNOMINAL = "update SCRUTINYMINNOMINAL set BUSINESSUNIT_ID = ?, DELIVERIESPERWEEK = ?, MINIMUMNOMINAL = ? " + "where BUSINESSUNIT_ID = ? and DELIVERIESPERWEEK = ? ";

	@Override
	public BusinessUnit loadMinimalInfo(Transaction trans, long bu_ID) throws ServerArchipelException {

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		String sqlStatement;

		try {
			sqlStatement = " select bu.division_id, bu.code from businessunit bu " + "where bu.businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, bu_ID);
			rs = stmt.executeQuery();

			// No matching row leaves bu null, so callers get null for an unknown ID.
			if (rs.next()) {

				bu = new BusinessUnit(bu_ID);
				// The division carries only its ID. Its other fields are not loaded here.
				bu.setDivision(new Division(rs.getLong(1)));
				bu.setCode(rs.getString(2));

			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return bu;

	}

	@Override
	public BusinessUnit loadMinimalInfoWithDescription(Transaction trans, long bu_ID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		String sqlStatement;
		try {
			sqlStatement = " select bu.division_id, bu.code, bu.description from businessunit bu " + "where bu.businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, bu_ID);
			rs = stmt.executeQuery();

			// As above, an unknown ID returns null and the division holds only its ID.
			if (rs.next()) {
				bu = new BusinessUnit(bu_ID);
				bu.setDivision(new Division(rs.getLong(1)));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return bu;
	}

	@Override
	public ArrayList getAllAvailableBusinessUnitsForColor(Connection conn, long colorID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String sqlStatement;
		try {
			sqlStatement = "select bupc.color_id,\n" + "       bupc.businessunit_id,\n" + "       bupc.systemuser_id,\n" + "       bupc.timestamp,\n" + "       bu.code,\n" + "       bu.description\n" + "  from BUSINESSUNITSPERCOLOR bupc, BUSINESSUNIT bu\n" + " where bupc.businessunit_id = bu.businessunit_id\n" + " and bupc.color_id = ?";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, colorID);
			rs = stmt.executeQuery();

			// The fetch size is a driver hint, not a row count, and serves only as the starting
			// capacity. A value of 0 is valid.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				BusinessUnitsPerColor businessUnitPerColor = new BusinessUnitsPerColor();
				businessUnitPerColor.setColor(new Color(rs.getLong(1)));
				businessUnitPerColor.setID(rs.getLong(2));
				businessUnitPerColor.setSystemUserID(rs.getLong(3));
				businessUnitPerColor.setTimestamp(rs.getTimestamp(4));
				businessUnitPerColor.setCode(rs.getString(5));
				businessUnitPerColor.setDescription(rs.getString(6));
				al.add(businessUnitPerColor);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();

			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		// If the handler returns instead of throwing, al stays null when the failure happens
		// before the list is created.
		return al;
	}

	@Override
	public ArrayList getAllScrutinyMinNominal(Transaction trans, long BUID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		String sqlStatement;
		try {
			sqlStatement = "SELECT SCM.DELIVERIESPERWEEK, SCM.MINIMUMNOMINAL FROM SCRUTINYMINNOMINAL SCM " + "WHERE SCM.BUSINESSUNIT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, BUID);
			rs = stmt.executeQuery();

			// The fetch size is only a capacity hint, as above.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {

				ScrutinyMinNominal scm = new ScrutinyMinNominal();

				// BUID comes from the argument, because the query does not select it.
				scm.setBUID(BUID);
				scm.setDelPerWeek(rs.getInt(1));
				scm.setMinNominal(rs.getInt(2));

				al.add(scm);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {

				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	private boolean hasSCRUTINY() {
		boolean hasSCRUTINY = false;
		try {
			// Any failure while checking the module counts as the module being absent.
			hasSCRUTINY = AppServer.getInstance().hasModule("SCRUTINY");
		} catch (Exception ex) {
			hasSCRUTINY = false;
		}
		return hasSCRUTINY;
	}

	private void createScrutinyNominalBU(Transaction trans, PersistentObject po, boolean insert) throws ServerArchipelException {

		BusinessUnit bu = (BusinessUnit) po;

		// A null or empty list writes nothing.
		if (bu.getBusinessUnitScrutiny() != null && bu.getBusinessUnitScrutiny().size() > 0) {

			Iterator it = bu.getBusinessUnitScrutiny().iterator();

			while (it.hasNext()) {

				ScrutinyMinNominal scm = (ScrutinyMinNominal) it.next();

				// On insert the row takes the owning unit's ID, which must already be set on bu.
				// On update each row keeps the BUID it already holds.
				if (insert) scm.setBUID(bu.getID());// Recuperar o ID gerado

				insertORUpdateScrutinyNominalBU(trans, scm, insert);
			}
		}

	}

	// insert or update scrutiny minimum nominal
	private void insertORUpdateScrutinyNominalBU(Transaction trans, PersistentObject po, boolean insert) throws ServerArchipelException {

		ScrutinyMinNominal scm = (ScrutinyMinNominal) po;

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = trans.getConnection();
			stmt = conn.prepareStatement((insert) ? INSERT_SCRUTINYMINNOMINAL : UPDATE_SCRUTINYMINNOMINAL);

			stmt.setLong(1, scm.getBUID());
			stmt.setInt(2, scm.getDelPerWeek());
			stmt.setInt(3, scm.getMinNominal());
			// The update's WHERE clause keys on business unit and deliveries per week. It rebinds
			// the same two values, so the update can only change MINIMUMNOMINAL and never moves a
			// row to another key.
			if (!insert) {
				stmt.setLong(4, scm.getBUID());
				stmt.setLong(5, scm.getDelPerWeek());
			}

			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public boolean checkBUForUserGroup(Transaction trans, long processBU, long internalBU) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean ret = false;
		try {
			long sysUserID = trans.getSysUserID();
			Connection con = trans.getConnection();
			String sqlStatement = "select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION " + "from BUSINESSUNIT B," + "BUSINESSUNITSPERUSERGROUP BB," + "SYSTEMUSER S " + " where S.SYSTEMUSER_ID = ? " + " and S.USERGROUP_ID = BB.USERGROUP_ID " + " and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID ";

			// The IN list is added only when at least one ID is positive, and line 269 tests the
			// same condition so the placeholder count matches. If only one ID is positive, the
			// other is still bound into the IN list as given.
			if (processBU > 0 || internalBU > 0) sqlStatement += " AND B.BUSINESSUNIT_ID IN ( ?, ? ) ";

			sqlStatement += "order by B.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sysUserID);

			if (processBU > 0 || internalBU > 0) {
				stmt.setLong(2, processBU);
				stmt.setLong(3, internalBU);
			}
			rs = stmt.executeQuery();

			// Only the existence of a matching row matters, so any accessible unit returns true.
			if (rs.next()) {
				ret = true;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return ret;
	}

	@Override
	public boolean updateSFTPPasswordWithOldPassword(Transaction trans, long businessUnitID, String oldPassword) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "update businessunit \n" + "   set sftppassword = ? " + " where businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			// The value passed as oldPassword is encrypted and stored as the current SFTP
			// password.
			stmt.setString(1, ABSCripto.encryptPassword(oldPassword));
			stmt.setLong(2, businessUnitID);

			// The update count is ignored, so a missing business unit still returns true. False is
			// returned only when the handler returns after a failure.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return true;
	}

	@Override
	public ArrayList getBUsFromCustomerActivities(Transaction trans, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList dataArray = new ArrayList();

		try {
			Connection con = trans.getConnection();
			// DISTINCT collapses activities that share the same processing unit into one entry.
			String sqlStatement = "select distinct ca.processbusinessunit_id, bu.code, bu.description\n" + "  from customeractivities ca, businessunit bu\n" + " where ca.processbusinessunit_id = bu.businessunit_id\n" + "   and ca.customer_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	@Override
	public ArrayList getBUsForResidentialRent(Transaction trans, long customerID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList dataArray = new ArrayList();

		try {
			Connection con = trans.getConnection();
			// The subquery is compared with "=", so it must yield at most one activity. A product
			// with no group match gives an empty list.
			String sqlStatement = "select distinct ca.processbusinessunit_id, \n" + "       bu.code,\n" + "       bu.description\n" + "  from customeractivities ca, \n" + "       businessunit bu\n" + " where ca.processbusinessunit_id = bu.businessunit_id\n" + "   and ca.customer_id = ?\n" + "   and ca.activity_id = (select pg.activity_id\n" + "                           from productgroup pg, product pro\n" + "                          where pg.productgroup_id = pro.productgroup_id\n" + "                            and pro.product_id = ?)\n" + "";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}

	@Override
	public boolean isBusinessUnitForCustomer(Transaction trans, long bu_ID, long customerID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		String sqlStatement;
		try {
			// The join to CUSTOMERACTIVITIES means a customer with no activities returns false,
			// even when the default business unit matches.
			sqlStatement = "SELECT 1 " + "  FROM CUSTOMER C, CUSTOMERACTIVITIES CA " + " WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID " + "   AND C.CUSTOMER_ID = ? " + "   AND (C.DEFAULTBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?) ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, bu_ID);
			stmt.setLong(3, bu_ID);
			stmt.setLong(4, bu_ID);
			rs = stmt.executeQuery();

			// Returning inside try still runs the finally block, so the result set and statement
			// are closed.
			if (rs.next()) { return true; }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return false;
	}

	@Override
	public ArrayList getProcessingBUsFromCustomerActivities(Transaction trans, long customerID, long internalBUID, boolean checkDefaultBU) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList dataArray = new ArrayList();

		// This is read before the try, so a failure getting the session's unit is not routed
		// through ExceptionHandlerServer.
		long currentBUID = getSession().getCurrentBusinessUnit().getID();

		try {
			Connection con = trans.getConnection();
			String sqlStatement = "select distinct ca.processbusinessunit_id, bu.code, bu.description\n"
					+ "  from customeractivities ca, businessunit bu "
					+ " where ca.processbusinessunit_id = bu.businessunit_id "
					+ "   and ca.customer_id = ? "
					+ (internalBUID > 0 ? " and ca.internalprocessingbu_id = ? " : "")
					+ (checkDefaultBU && internalBUID != currentBUID ? " and (ca.processbusinessunit_id = ? or ca.internalprocessingbu_id = ? or ca.invoicebusinessunit_id = ?) " : "");

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;

			stmt.setLong(idx++, customerID);

			if (internalBUID > 0) {
				stmt.setLong(idx++, internalBUID);
			}

			// The current-unit filter is dropped when internalBUID equals the session's unit. It
			// is also dropped when both are 0 and checkDefaultBU is true.
			if (checkDefaultBU && internalBUID != currentBUID) {
				stmt.setLong(idx++, currentBUID);
				stmt.setLong(idx++, currentBUID);
				stmt.setLong(idx++, currentBUID);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
			}
		}
		return dataArray;
	}
}
