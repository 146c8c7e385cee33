package obvatia.dal.plant;
import obvatia.bl.PersistentObject;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

	/**
	 * Six placeholders, bound in this order: parent BU, deliver-to BU, service days, department or
	 * NULL, system user, timestamp.
	 */
	private final static String INSERT_ORDELIVERBU =
		"insert into ORDELIVERBUSINESSUNIT( ORBUSINESSUNIT_ID, DELIVERTOBUSINESSUNIT_ID, SERVICEDAYS, ORPLANTDEPARTMENT_ID, SYSTEMUSER_ID,TIMESTAMP ) values (" + getParams( 6 ) + ") ";

	/**
	 * Inserts or updates one ORDELIVERBUSINESSUNIT row for parentID. The connection belongs to the
	 * transaction, so only the statement is closed here.
	 */
	private void insertUpdateORDeliverToBU( Transaction trans, PersistentObject po, long parentID, boolean insert ) throws ServerArchipelException {
		ORDeliverBusinessUnit deliverBU = (ORDeliverBusinessUnit) po;

		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = trans.getConnection();
			long sysUserID = trans.getSysUserID();
			stmt = conn.prepareStatement((insert ? INSERT_ORDELIVERBU : UPDATE_ORDELIVERBU) );

			int idx = 1;
			stmt.setLong( idx++, parentID );
			stmt.setLong( idx++, deliverBU.getDeliverToBU().getID() );
			stmt.setInt( idx++, deliverBU.getServiceDays() );
			// A missing department, or one with an ID of zero or less, is bound as SQL NULL. The
			// slot is still filled, so later parameter positions stay aligned.
			if (deliverBU.getOrPlantDepartment() != null && deliverBU.getOrPlantDepartment().getID() > 0)
				stmt.setLong( idx++, deliverBU.getOrPlantDepartment().getID() );
			else
				stmt.setNull( idx++, Types.NUMERIC );
			stmt.setLong( idx++, sysUserID );
			stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );
			// The update path binds the key pair again after the six values. UPDATE_ORDELIVERBU
			// must therefore take the parent BU and the deliver-to BU as its last two parameters,
			// in that order.
			if (!insert) {
				stmt.setLong( idx++, parentID );
				stmt.setLong( idx++, deliverBU.getDeliverToBU().getID() );
			}

			stmt.execute();
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception ex1) {
				ExceptionHandlerServer.handle( ex1 );
			}
		}
	}

	@Override
	public void removeORDeliverToBU( Transaction trans, long orBUID, long deliverToBUID ) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = trans.getConnection();
			stmt = conn.prepareStatement( "delete from ORDELIVERBUSINESSUNIT where ORBUSINESSUNIT_ID=? and DELIVERTOBUSINESSUNIT_ID=? " );
			stmt.setLong( 1, orBUID );
			stmt.setLong( 2, deliverToBUID );

			stmt.executeUpdate();
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception ex1) {
				ExceptionHandlerServer.handle( ex1 );
			}
		}
	}

	/**
	 * Applies each child's DB flag: 'D' deletes, 'I' inserts and 'U' updates. Any other flag
	 * leaves the row untouched. The checks are separate ifs, but one flag value can match only one
	 * of them.
	 */
	private void storeAllORDeliverToBU( Transaction trans, PersistentObject po ) throws ServerArchipelException {

		BusinessUnit bu = (BusinessUnit) po;

		// A null list and an empty list take the same fallback branch.
		if (bu.getAllOrDeliverToBU() != null && bu.getAllOrDeliverToBU().size() > 0) {

			for (Iterator it = bu.getAllOrDeliverToBU().iterator(); it.hasNext(); ) {
				ORDeliverBusinessUnit deliverBU = (ORDeliverBusinessUnit) it.next();

				if (deliverBU.getDbFlag() == 'D')
					this.removeORDeliverToBU( trans, bu.getID(), deliverBU.getDeliverToBU().getID() );

				if (deliverBU.getDbFlag() == 'I')
					this.insertUpdateORDeliverToBU( trans, deliverBU, bu.getID(), true );

				if (deliverBU.getDbFlag() == 'U')
					this.insertUpdateORDeliverToBU( trans, deliverBU, bu.getID(), false );

			}
		}
		else {
			// Se não existe nenhuma, faz um delete para garantir.
			this.removeORDeliverToBU( trans, bu.getID(), bu.getID() );
		}
	}

	@Override
	public ArrayList getAllBusinessUnits( Transaction trans ) throws ServerArchipelException {

		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "SELECT B.BUSINESSUNIT_ID," +
			"B.CODE," +
			"B.DESCRIPTION," +
			"B.PLANT_ID," +
			" P.CODE," +
			" P.NAME " +
			"FROM BUSINESSUNIT B, PLANT P " +
			"WHERE B.PLANT_ID = P.PLANT_ID";

		try {
			stmt = con.prepareStatement( sqlStatement );
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( 1 ) );
				bu.setCode( rs.getString( 2 ) );
				bu.setDescription( rs.getString( 3 ) );
				bu.setPlant( new Plant( rs.getLong( 4 ) ) );
				bu.getPlant().setCode( rs.getString( 5 ) );
				bu.getPlant().setName( rs.getString( 6 ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
			}
		}
		// Reached only when the handler returns instead of throwing. The rows read before the
		// failure are returned.
		return dataArray;
	}

	/**
	 * Any failure while asking the app server is read as "module absent".
	 */
	private boolean hasORS() {
		boolean hasORS = false;
		try {
			hasORS = AppServer.getInstance().hasModule( "ORS" );
		}
		catch (Exception e) {
			hasORS = false;
		}

		return hasORS;
	}

	@Override
	public ArrayList getAllBusinessUnitsOfPlant( Transaction trans, long plantID ) throws ServerArchipelException {

		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = " SELECT b.businessunit_id, b.code, b.description, b.plant_id \n" +
			" FROM businessunit b \n" +
			" WHERE b.plant_id = ? \n" +
			" ORDER BY b.code ";

		try {
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, plantID );
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( index++ ) );
				bu.setCode( rs.getString( index++ ) );
				bu.setDescription( rs.getString( index++ ) );
				bu.setPlant( new Plant( rs.getLong( index++ ) ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e, getSession().getSysUserProfile().getName(), getSession() );
			}
		}
		return dataArray;
	}

	@Override
	public boolean changePasswordForSFTPAccount( Transaction trans, long bu_id, String password, String oldPassword, Timestamp currentTimestamp ) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		String sqlStatement = null;
		try {
			if (oldPassword != null) {
				sqlStatement = "update businessunit \n" + "   set oldpassword = ?, sftppassword = ?, passwordtimestamp = ?, systemuser_id = ?, timestamp = ? where businessunit_id = ? ";
			}
			else {
				sqlStatement = "update businessunit \n" + "   set sftppassword = ?, systemuser_id = ?, timestamp = ? where businessunit_id = ? ";
			}
			stmt = con.prepareStatement( sqlStatement );

			int index = 1;
			// The bind order must match whichever SQL text was chosen above. Both branches test
			// the same condition for that reason.
			if (oldPassword != null) {
				// encrypt old password
				stmt.setString( index++, ABSCripto.encryptPassword( oldPassword ) );
			}
			// encrypt new password
			stmt.setString( index++, ABSCripto.encryptPassword( password ) );
			if (oldPassword != null)
				stmt.setTimestamp( index++, currentTimestamp );
			stmt.setLong( index++, trans.getSysUserID() );
			stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
			stmt.setLong( index++, bu_id );
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return true;
	}

	@Override
	public BusinessUnit getBusinessUnitOfDistrPoint( Transaction trans, long distrPointID ) throws ServerArchipelException {
		BusinessUnit businessUnit = null;
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "  select ca.processbusinessunit_id " + " from distributionpoint_link dpLink, " + " distributionpoint dp, department d, customer c,   " + " customeractivities ca " + " where dpLink.Distributionpoint_Id = dp.distributionpoint_id and\n" + "            dp.department_id = d.department_id and\n" + "            d.customer_id = c.customer_id \n" + "           and  dpLink.distributionpoint_id = ?  and c.customer_id = ca.customer_id   " + "and ca.processbusinessunit_id = bu.businessunit_id ";

			stmt = con.prepareStatement( sqlStatement );

			stmt.setLong( 1, distrPointID );

			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong( 1 );
				if (!rs.wasNull()) {
					businessUnit = new BusinessUnit( id );
					load( trans, businessUnit );
				}
				break;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return businessUnit;
	}

	@Override
	public ArrayList getBUWithSFTPSettingsFilled( Transaction trans, long plant_id ) throws ServerArchipelException {
		ArrayList arr = new ArrayList();
		BusinessUnit businessUnit = null;
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			ArrayList allBuPerPlant = getAllBusinessUnitsOfPlant( trans, plant_id );
			if (allBuPerPlant == null || allBuPerPlant.size() == 0) {
				return null;
			}

			String sqlStatement = " select bu.businessunit_id from Businessunit bu\n"
				+ "where bu.sftpprimaryaddress is not null\n"
				+ "  and bu.sftpsecundaryaddress is not null\n"
				+ "  and bu.sftpusername is not null\n"
				+ "  and bu.sftppassword is not null\n"
				+ "  and bu.zippassword is not null\n"
				+ "  and bu.businessunit_id = ? ";

			// Prepared once and re-executed with a new ID for each business unit.
			stmt = con.prepareStatement( sqlStatement );

			for (Iterator itVar = allBuPerPlant.iterator(); itVar.hasNext(); ){

				BusinessUnit bu = (BusinessUnit) itVar.next();
				stmt.setLong( 1, bu.getID() );

				rs = stmt.executeQuery();

				while (rs.next()) {
					long id = rs.getLong( 1 );
					if (!rs.wasNull()) {
						businessUnit = new BusinessUnit( id );
						load( trans, businessUnit );
						arr.add( businessUnit );
						break;
					}
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return arr;
	}

	@Override
	public BusinessUnit loadBUforCreditCard( Transaction trans, long bu_ID ) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;

		try {
			String sqlStatement = " select bu.merchantid from businessunit bu where bu.businessunit_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, bu_ID );

			rs = stmt.executeQuery();
			if (rs.next()) {
				bu = new BusinessUnit( bu_ID );
				bu.setMerchantId( rs.getLong( 1 ) );
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return bu;
	}

	/**
	 * Mostra uma lista de bus que tem uma atividade em cômum com a BU passada
	 */
	@Override
	public ArrayList getAllBUDefinedForActivity( Transaction trans, long buID ) throws ServerArchipelException {

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList dataArray = new ArrayList();
		try {
			String sqlStatement = "select distinct(bu.businessunit_id), bu.code, bu.description\n" + "from businessunitactivities ba, businessunit bu\n" + "where ba.activity_id in (select a.activity_id from businessunitactivities a where a.businessunit_id = ?)\n" + "and bu.businessunit_id = ba.businessunit_id\n";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, buID );
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( 1 ) );
				bu.setCode( rs.getString( 2 ) );
				bu.setDescription( rs.getString( 3 ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return dataArray;
	}

	/**
	 * Load a list of BUs managing any stockroom
	 */
	@Override
	public ArrayList getAllBUsManagingStockForSysUser( Transaction trans ) throws ServerArchipelException {
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList dataArray = new ArrayList();
		try {
			String sqlStatement = "SELECT DISTINCT BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION " +
				"  FROM BUSINESSUNIT BU, STOCKROOM S " +
				"  WHERE S.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID ";

			stmt = con.prepareStatement( sqlStatement );

			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID( rs.getLong( 1 ) );
				bu.setCode( rs.getString( 2 ) );
				bu.setDescription( rs.getString( 3 ) );
				dataArray.add( bu );
			}
			return dataArray;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return dataArray;
	}

	@Override
	public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl( Transaction trans, long rcID ) throws ServerArchipelException {
		BusinessUnit businessUnit = null;
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = " select bu.businessunit_id \n" + "   from plant pl, businessunit bu, route r, routecontrol rc \n" + "  where pl.plant_id = bu.plant_id \n" + "    and r.plant_id = pl.plant_id \n" + "    and rc.route_id = r.route_id \n" + "    and rc.routecontrol_id = ? \n" + "  order by bu.code";

			stmt = con.prepareStatement( sqlStatement );

			stmt.setLong( 1, rcID );

			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong( 1 );
				if (!rs.wasNull()) {
					businessUnit = new BusinessUnit( id );
					load( trans, businessUnit );
				}
				// Only the first row counts, since the ORDER BY makes it the lowest code.
				break;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return businessUnit;
	}
}
