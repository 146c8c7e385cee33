/*
 * Maps STOP rows to Stop objects and back, and answers the stop queries of a route control.
 * create, store and loadInfo work on a statement handed in, and they keep the one column order set
 * by TABLE_FIELDS, which bindValues, read and readContactPerson share. The query methods open and
 * close their own statements on the transaction's connection. They find a customer's stop on a
 * route control, load a route control's stops with customer, address and delivery point data in
 * one pass, write and read delivery signatures, switch stops to a replacement contact person, and
 * set and test the stops' container usage report e-mail status.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStop extends PersistenceDelegate<Stop> implements IPDStop {

	/**
	 * Selects every STOP column, so read and readContactPerson together can fill a whole Stop from
	 * it.
	 */
	private final String STOP_FOR_CDN;
	/**
	 * Left joins keep a stop whose customer, delivery point, address, country, ranking or route
	 * info is missing; those columns then come back NULL. Columns 1 to 11 follow TABLE_FIELDS, so
	 * read can fill the stop. Customer data starts at 12, and the delivery point with its address
	 * fills 30 to 36.
	 */
	private final String STOP_INFO_FOR_HHT;
	private final String MOST_RECENT_DELIV_SIGNATURE;
	private final String CREATE_STOP_SIGNATURE;
	private final String UPDATE_CONTACT_PERSON;
	private final String CUSTOMER_OF_STOP;
	private final String RESET_EMAIL_STATUS;
	private final String STOPS_NEED_PDF;

	/**
	 * Used only by getCustomerForStop, to load a stop's customer in full.
	 */
	private IPDCustomer pdCustomer;

	/**
	 * The order of TABLE_FIELDS is shared by bindValues, read, readContactPerson and STORE, so
	 * moving a column here needs the same change in all four.
	 */
	public PDStop() {
		TABLE_FIELDS = "STOP_ID,ROUTECONTROL_ID,ROUTESTOP_ID,CUSTOMER_LINK_ID,DELIVERYPOINT_ID,STOPNUMBER,ARRIVALTIME,DEPARTURETIME,"
				+ "SYSTEMUSER_ID,TIMESTAMP,REASONCODE_ID,CONTACTPERSON_ID,EMAILSTATUSCNTUSAGERPT";
		CREATE = "insert into STOP (" + TABLE_FIELDS + ") values (" + getParams(13) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOP where STOP_ID = ?";
		STORE = "update STOP set ROUTECONTROL_ID = ?, ROUTESTOP_ID = ?, CUSTOMER_LINK_ID = ?, DELIVERYPOINT_ID = ?, STOPNUMBER = ?, "
				+ "ARRIVALTIME = ?, DEPARTURETIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, REASONCODE_ID = ?, CONTACTPERSON_ID = ?, EMAILSTATUSCNTUSAGERPT = ? where STOP_ID = ?";
		REMOVE = "delete from STOP where STOP_ID = ?";
		STOP_FOR_CDN = "select " + TABLE_FIELDS + " from STOP where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = ?"
				+ " order by STOPNUMBER, STOP_ID";
		STOP_INFO_FOR_HHT = "select s.STOP_ID, s.ROUTECONTROL_ID, s.ROUTESTOP_ID, s.CUSTOMER_LINK_ID, s.DELIVERYPOINT_ID, s.STOPNUMBER, "
				+ "s.ARRIVALTIME, s.DEPARTURETIME, s.SYSTEMUSER_ID, s.TIMESTAMP, s.REASONCODE_ID, c.CUSTOMERNUMBER, c.NAME, c.PAYMENTMETHOD, "
				+ "c.LOCKERMANAGEMENT, c.SUPPRESSPRINTDELNOTE, c.SIGNATUREREQUIRED, c.ROUTEASSISTANTONSITESOILSCAN, a.ADDRESS_ID, a.STREET, "
				+ "a.STREET2, a.ZIPCODE, a.CITY, a.STATE, co.COUNTRY_ID, co.CODE, cr.CUSTOMERRANKING_ID, cr.RANKING, ri.ROUTEDESCRIPTION, "
				+ "dp.DESCRIPTION, da.ADDRESS_ID, da.STREET, da.STREET2, da.ZIPCODE, da.CITY, da.STATE "
				+ "from STOP s left join CUSTOMER c on c.CUSTOMER_ID = s.CUSTOMER_LINK_ID "
				+ "left join DELIVERYPOINT dp on dp.DELIVERYPOINT_ID = s.DELIVERYPOINT_ID left join ADDRESS da on da.ADDRESS_ID = dp.DELIVERYADDRESS_ID "
				+ "left join ADDRESS a on a.ADDRESS_ID = c.VISITADDRESS_ID left join COUNTRY co on co.COUNTRY_ID = c.COUNTRY_ID "
				+ "left join CUSTOMERRANKING cr on cr.CUSTOMERRANKING_ID = c.CUSTOMERRANKING_ID "
				+ "left join CUSTOMERROUTEINFO ri on ri.CUSTOMER_ID = c.CUSTOMER_ID "
				+ "where s.ROUTECONTROL_ID = ? order by s.STOPNUMBER, s.STOP_ID";
		// The base query has no ordering and no delivery point filter; getMostRecentDelivSignature
		// appends both. The SIGNATURE image column is left out, so signatures read through it
		// carry no image.
		MOST_RECENT_DELIV_SIGNATURE = "select ds.DELIVERYSIGNATURE_ID, ds.STOP_ID, ds.BARCODE, ds.PERSONIDENTIFICATION, ds.SCANNEDYN, "
				+ "ds.SCANTIMESTAMP, ds.GPSLENGTH, ds.GPSWIDTH, ds.GPSTIME from DELIVERYSIGNATURE ds, STOP s "
				+ "where ds.STOP_ID = s.STOP_ID and s.CUSTOMER_LINK_ID = ?";
		// Twelve placeholders in the listed column order, the SIGNATURE image included;
		// createStopSignature binds them by position 1 to 12.
		CREATE_STOP_SIGNATURE = "insert into DELIVERYSIGNATURE (DELIVERYSIGNATURE_ID, STOP_ID, BARCODE, PERSONIDENTIFICATION, SCANNEDYN, "
				+ "SCANTIMESTAMP, SIGNATURE, GPSLENGTH, GPSWIDTH, GPSTIME, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		// Switches every stop that references the old contact person, whatever its route control.
		UPDATE_CONTACT_PERSON = "update STOP set CONTACTPERSON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSON_ID = ?";
		CUSTOMER_OF_STOP = "select CUSTOMER_LINK_ID from STOP where STOP_ID = ?";
		// The exists subquery is evaluated for each stop against that stop's own delivery point,
		// so one statement sets the status of every stop of the route control.
		RESET_EMAIL_STATUS = "update STOP s set s.EMAILSTATUSCNTUSAGERPT = case when exists (select 1 from DELIVERYPOINT dp "
				+ "where dp.DELIVERYPOINT_ID = s.DELIVERYPOINT_ID and dp.CNTUSAGEREPORTTOEMAIL = 'Y') then 1 else 0 end "
				+ "where s.ROUTECONTROL_ID = ?";
		// count(*) always returns one row, which hasRCStopsWithEmailStatusNeedsToCreatePDF relies
		// on.
		STOPS_NEED_PDF = "select count(*) from STOP where ROUTECONTROL_ID = ? and EMAILSTATUSCNTUSAGERPT = 1";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Stop obj, long sysUserID) throws Exception {
		// The ID is set on obj before the insert runs. Parameter 1 takes it and bindValues fills 2
		// to 13.
		long id = getTableNextID(conn, "STOP");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Stop obj, long sysUserID) throws Exception {
		// STORE has the twelve columns in the same order with STOP_ID last: bindValues fills 1 to
		// 12 and returns 13. An update of zero rows means the ID does not exist and is raised as
		// NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the twelve non-key columns in TABLE_FIELDS order from idx on and returns the next
	 * index. Stop number and e-mail status are bound as plain ints, so they are never NULL. The
	 * timestamp is the current time, and it is not copied back onto obj.
	 */
	private static int bindValues(PreparedStatement stmt, int idx, Stop obj, long sysUserID) throws SQLException {
		setID(stmt, idx++, obj.getRouteControl());
		setID(stmt, idx++, obj.getRouteStop());
		setID(stmt, idx++, obj.getCustomer());
		setID(stmt, idx++, obj.getDeliveryPoint());
		stmt.setInt(idx++, obj.getStopNumber());
		stmt.setTimestamp(idx++, obj.getArrivalTime());
		stmt.setTimestamp(idx++, obj.getDepartureTime());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		setID(stmt, idx++, obj.getReasonCode());
		setID(stmt, idx++, obj.getContactPerson());
		stmt.setInt(idx++, obj.getEmailStatusCNTUsageRpt());
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		// Writes SQL NULL both for a missing object and for an ID of 0 or below. An object with ID
		// 0 is therefore stored as no link and comes back from read as null.
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Stop obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// LOAD selects every column of TABLE_FIELDS, so both readers apply to its row. The
			// result set is closed here; the passed statement is left to the caller.
			read(rs, obj);
			readContactPerson(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Fills columns 1 to 11, which have the same order in LOAD, STOP_FOR_CDN and
	 * STOP_INFO_FOR_HHT. Each foreign key is read with getLong and then tested with wasNull,
	 * because getLong gives 0 for SQL NULL. A NULL key thus becomes a null reference rather than
	 * an object with ID 0.
	 */
	private static Stop read(ResultSet rs, Stop stop) throws SQLException {
		stop.setID(rs.getLong(1));
		long id = rs.getLong(2);
		stop.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(3);
		stop.setRouteStop(rs.wasNull() ? null : new RouteStop(id));
		id = rs.getLong(4);
		stop.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(5);
		stop.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		stop.setStopNumber(rs.getInt(6));
		stop.setArrivalTime(rs.getTimestamp(7));
		stop.setDepartureTime(rs.getTimestamp(8));
		stop.setSystemUserID(rs.getLong(9));
		stop.setTimestamp(rs.getTimestamp(10));
		id = rs.getLong(11);
		stop.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		return stop;
	}

	/**
	 * Columns 12 and 13 hold contact person and e-mail status only in queries that select all of
	 * TABLE_FIELDS. In STOP_INFO_FOR_HHT those positions hold the customer number and name, so
	 * that loader must not call this method.
	 */
	private static Stop readContactPerson(ResultSet rs, Stop stop) throws SQLException {
		long id = rs.getLong(12);
		stop.setContactPerson(rs.wasNull() ? null : new ContactPerson(id));
		stop.setEmailStatusCNTUsageRpt(rs.getInt(13));
		return stop;
	}

	/** The first stop of the route control at the delivery note's customer; null when there is none. */
	@Override
	public Stop getStopForCDN(Transaction transaction, RouteControl routeControl, ClientDeliveryNote clientDeliveryNote)
			throws ServerArchipelException {
		// A note without a customer has nothing to match, so no query runs.
		if (clientDeliveryNote.getCustomer() == null) {
			return null;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = transaction.getConnection().prepareStatement(STOP_FOR_CDN);
			stmt.setLong(1, routeControl.getID());
			stmt.setLong(2, clientDeliveryNote.getCustomer().getID());
			rs = stmt.executeQuery();
			// Only the first row is used. The ordering by STOPNUMBER and then STOP_ID makes it the
			// stop with the lowest number, with the lowest ID breaking ties.
			if (rs.next()) {
				return readContactPerson(rs, read(rs, new Stop()));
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
			} catch (SQLException e) {
				// Errors on closing go to handleWithLogOnly rather than handle, as in the other
				// queries of this class. The result set is closed before its statement.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return null;
	}

	@Override
	public ArrayList<Stop> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadStopInfoForHHT(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createStopsForRouteControl(Transaction transaction, RouteControl routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsActiveStop(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getMoveOutStop(Transaction transaction, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getCollectionToAutoOrder(Transaction transaction, long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsPerRouteStop(Transaction transaction, long firstId, long secondId, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsPerRouteStop(Transaction transaction, long firstId, long secondId, long thirdId, long fourthId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllMoveInStops(Transaction transaction, long id, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForDate(Transaction transaction, long customerId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForDate(Transaction transaction, long customerId, Date date, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteStop> getStopListOfCustomerAndDeliveryPoint(Transaction transaction, long firstId, long secondId, long thirdId, Date date, long fourthId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForCustomerAndPlant(Transaction transaction, long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getFirstStopForCostCenter(Transaction transaction, long firstId, long secondId, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForASCIIOrderForm(Transaction transaction, long firstId, long secondId, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForASCIIOrderForm(Transaction transaction, long firstId, long secondId, int value, ArrayList list) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForCustomer(Transaction transaction, long customerId, int value, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForCustomerInRouteControl(Transaction transaction, long firstId, long secondId, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getFirstStopForDeliveryPoint(Transaction transaction, long firstId, long secondId, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStopsInactive(ProxyCallbackProgressListener progressListener, Connection connection, Customer customer, Date date) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadStopInfoForHHT(Transaction transaction, RouteControl routeControl, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadStopInfoForHHT(Transaction transaction, RouteControl routeControl, boolean firstFlag, boolean secondFlag) throws ServerArchipelException {
		ArrayList<Stop> stops = new ArrayList<Stop>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Builds one Stop per result row, in stop number order, taking customer and delivery
			// point data from that same row, so no further query runs for each stop.
			stmt = transaction.getConnection().prepareStatement(STOP_INFO_FOR_HHT);
			stmt.setLong(1, routeControl.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// read creates customer and delivery point objects only for non-NULL keys. The
				// blocks below fill in those objects and are skipped when they are null.
				Stop stop = read(rs, new Stop());
				long id = rs.getLong(11);
				stop.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
				// The delivery address is built without a wasNull check. A point with no address
				// therefore gets an Address with ID 0 and null fields.
				if (stop.getDeliveryPoint() != null) {
					stop.getDeliveryPoint().setDescription(rs.getString(30));
					Address deliveryAddress = new Address(rs.getLong(31));
					deliveryAddress.setStreet(rs.getString(32));
					deliveryAddress.setStreet2(rs.getString(33));
					deliveryAddress.setZipCode(rs.getString(34));
					deliveryAddress.setCity(rs.getString(35));
					deliveryAddress.setState(rs.getString(36));
					stop.getDeliveryPoint().setDeliveryAddress(deliveryAddress);
				}
				Customer customer = stop.getCustomer();
				// Customer number and payment method are read as primitives, so NULL columns give
				// 0, and a NULL name gives null.
				if (customer != null) {
					customer.setNumber(rs.getLong(12));
					customer.setName(rs.getString(13));
					customer.setPaymentMethod(rs.getInt(14));
					// Each flag is true only for the exact string "Y"; NULL or any other value
					// gives false.
					customer.setLockerManagement("Y".equals(rs.getString(15)));
					customer.setSuppressPrintDelNote("Y".equals(rs.getString(16)));
					customer.setSignatureRequired("Y".equals(rs.getString(17)));
					customer.setRouteAssistantOnSiteSoilScan("Y".equals(rs.getString(18)));
					id = rs.getLong(19);
					// Visit address, country and ranking each come from a left join. Each ID is
					// tested with wasNull, and the object is attached only when the join found a
					// row, since getLong alone would give 0.
					if (!rs.wasNull()) {
						Address address = new Address(id);
						address.setStreet(rs.getString(20));
						address.setStreet2(rs.getString(21));
						address.setZipCode(rs.getString(22));
						address.setCity(rs.getString(23));
						address.setState(rs.getString(24));
						customer.setVisitAddress(address);
					}
					id = rs.getLong(25);
					if (!rs.wasNull()) {
						Country country = new Country(id);
						country.setCode(rs.getString(26));
						customer.setCountry(country);
					}
					id = rs.getLong(27);
					if (!rs.wasNull()) {
						CustomerRanking ranking = new CustomerRanking(id);
						ranking.setRanking(rs.getString(28));
						customer.setCustomerRanking(ranking);
					}
					// A loaded customer always receives a CustomerRouteInfo. Its description is
					// null when the left join finds no route info row.
					CustomerRouteInfo routeInfo = new CustomerRouteInfo();
					routeInfo.setRouteDescription(rs.getString(29));
					customer.setCustomerRouteInfo(routeInfo);
				}
				stops.add(stop);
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return stops;
	}

	@Override
	public void createStopSignature(Transaction transaction, long stopId, String text, InternalImage image) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllStopsForExternalRouteOptimization(Transaction transaction, Date date, int firstValue, int secondValue, boolean flag, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForOptimizingStatusImport(Transaction transaction, long id, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopForInscan(Transaction transaction, long firstId, long secondId, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopsForCompleteSoilCount(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForVisits(Transaction transaction, SelectionCriteria selectionCriteria, StandardDelivery standardDelivery, Customer customer, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStatusFromStopsForDateField(Transaction transaction, long firstId, long secondId, int value, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStatusFromStopsForDateField(Transaction transaction, long firstId, long secondId, int value, boolean flag, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getRecentStopForPDA(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollection(Transaction transaction, SelectionCriteria selectionCriteria, boolean firstFlag, long id, boolean secondFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForPendingDeliveries(Transaction transaction, Date date, long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unlinkFromStop(Transaction transaction, long id, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unlinkFromStop(Transaction transaction, ArrayList list, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForLinkOrdersToRouteControl(Transaction transaction, ArrayList list) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(Transaction transaction, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getActiveStop(Transaction transaction, long firstId, Date date, long secondId, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForRoute(Transaction transaction, long firstId, long secondId, long thirdId, long fourthId, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForRoute(Transaction transaction, long firstId, long secondId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeliverySignature getMostRecentDelivSignature(Transaction transaction, long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createStopSignature(Transaction transaction, DeliverySignature deliverySignature) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The ID is drawn through the transaction before the statement is prepared. It is set
			// on the passed signature even if the insert later fails.
			deliverySignature.setID(getTableNextID(transaction, "DELIVERYSIGNATURE"));
			stmt = transaction.getConnection().prepareStatement(CREATE_STOP_SIGNATURE);
			stmt.setLong(1, deliverySignature.getID());
			// Through setID, a missing stop, or a stop with an ID of 0 or below, is stored as a
			// NULL STOP_ID.
			setID(stmt, 2, deliverySignature.getStop());
			stmt.setString(3, deliverySignature.getBarcode());
			stmt.setString(4, deliverySignature.getPersonIdentification());
			stmt.setString(5, deliverySignature.isScannedYN() ? "Y" : "N");
			stmt.setTimestamp(6, deliverySignature.getScanTimestamp());
			// The image bytes come from getInternalImageData, and a null signature writes a NULL
			// column. GPS length, width and time are stored as strings, exactly as given.
			stmt.setBytes(7, deliverySignature.getSignature() != null ? deliverySignature.getSignature().getInternalImageData() : null);
			stmt.setString(8, deliverySignature.getGpsLength());
			stmt.setString(9, deliverySignature.getGpsWidth());
			stmt.setString(10, deliverySignature.getGpsTime());
			stmt.setLong(11, transaction.getSysUserID());
			stmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@Override
	public void updateVisitAndTranvelMinutesForRC(Transaction transaction, long routeControlId) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopDeliveryNotesForExportPDS(Transaction transaction, RouteControl routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopForMovedRouteStop(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createStopForCustomer(CallbackObject callbackObject, Transaction transaction, long firstId, Date date, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getAllStopsForConsignmentNoteGeneration(Transaction transaction, long id, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeliverySignature getMostRecentDelivSignature(Transaction transaction, long deliveryPointId, long customerId, boolean onlyWithGps) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The optional filters are appended before the order by. Sorting newest scan first,
			// then highest ID, makes the first row the one returned. Example: a deliveryPointId of
			// 0 with onlyWithGps true leaves one placeholder, the customer, and keeps only
			// signatures that have both GPS values.
			stmt = transaction.getConnection().prepareStatement(MOST_RECENT_DELIV_SIGNATURE
					+ (deliveryPointId > 0 ? " and s.DELIVERYPOINT_ID = ?" : "")
					+ (onlyWithGps ? " and ds.GPSLENGTH is not null and ds.GPSWIDTH is not null" : "")
					+ " order by ds.SCANTIMESTAMP desc, ds.DELIVERYSIGNATURE_ID desc");
			stmt.setLong(1, customerId);
			// The delivery point is bound only when its filter was appended, so the bound values
			// always match the placeholders.
			if (deliveryPointId > 0) {
				stmt.setLong(2, deliveryPointId);
			}
			rs = stmt.executeQuery();
			// Only the first row is read. The stop is a shell that holds only its ID.
			if (rs.next()) {
				DeliverySignature signature = new DeliverySignature();
				signature.setID(rs.getLong(1));
				signature.setStop(new Stop(rs.getLong(2)));
				signature.setBarcode(rs.getString(3));
				signature.setPersonIdentification(rs.getString(4));
				signature.setScannedYN("Y".equals(rs.getString(5)));
				signature.setScanTimestamp(rs.getTimestamp(6));
				signature.setGpsLength(rs.getString(7));
				signature.setGpsWidth(rs.getString(8));
				signature.setGpsTime(rs.getString(9));
				return signature;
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return null;
	}

	@Override
	public void removeStops(Transaction transaction, ArrayList stops) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopsStatus(Transaction transaction, ArrayList stops, int status) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForContainerShippingScan(Transaction transaction, long firstId, long secondId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void processScanBagTag(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void quitScanBagTag(Transaction transaction, Date date, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isStopVisited(Transaction transaction, long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForDate(Transaction transaction, long customerId, Date date, boolean flag, long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createStopForCustomer(CallbackObject callbackObject, Transaction transaction, long firstId, Date date, long secondId, boolean firstFlag, boolean secondFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getNextAvailableStopForCustomerForDate(Transaction transaction, long customerId, Date date, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getOriginalMovedOutStop(Transaction transaction, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFinalMovedInStop(Transaction transaction, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getRouteDescAndRCDrivingDateForStop(Transaction transaction, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopsForMoveStopLogging(Transaction transaction, Date date, long id, String text, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStopNumberAndRouteForDelDateCustDelPoint(Transaction transaction, Date date, long firstId, long secondId, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isStopMovedOutForDrivingDate(Transaction transaction, long id, int value, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getMovedInStopsPerRouteControl(Transaction transaction, long firstId, long secondId, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsMovedStopsForRouteControl(Transaction transaction, long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInactiveStopsForInactiveCustomers(Transaction transaction, RouteControl routeControl, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Stop> getStopsPerRouteForCheckInScreen(Transaction transaction, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getFirstStopForRouteControlAndCustomer(Transaction transaction, long routeControlId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/** The stop with its customer loaded (null customer when the stop has none). */
	@Override
	public Stop getCustomerForStop(Transaction transaction, long stopId) throws ServerArchipelException {
		Stop stop = new Stop(stopId);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = transaction.getConnection().prepareStatement(CUSTOMER_OF_STOP);
			stmt.setLong(1, stopId);
			rs = stmt.executeQuery();
			// A missing stop row is raised as NO_DATA_FOUND and passed to handle. If handle
			// returns, the stop comes back with only its ID.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long customerID = rs.getLong(1);
			// A NULL CUSTOMER_LINK_ID leaves the stop without a customer. Otherwise pdCustomer
			// loads the customer in full, in the same transaction, before it is attached.
			if (!rs.wasNull()) {
				Customer customer = new Customer(customerID);
				pdCustomer.loadInfo(transaction, customer);
				stop.setCustomer(customer);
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		// Only the ID and the customer are set; every other stop field keeps the value a new Stop
		// starts with.
		return stop;
	}

	@Override
	public void updateStopsForReplacedPerson(Transaction transaction, long oldContactPersonID, long newContactPersonID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The replaced stops are stamped with the transaction's user and the current time.
			stmt = transaction.getConnection().prepareStatement(UPDATE_CONTACT_PERSON);
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, transaction.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, oldContactPersonID);
			// The update count is ignored, so finding no stop with the old contact person is not
			// an error.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@Override
	public void deleteStopsForCustomer(Transaction transaction, Date date, long customerId, ArrayList list) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Stop getStopForCustomerForRoute(Transaction transaction, long firstId, long secondId, Date date, long thirdId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollection(Transaction transaction, SelectionCriteria selectionCriteria, boolean firstFlag, long id, boolean secondFlag, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Resets the container usage report e-mail status of the route control's stops: 1 (PDF to create) where the stop's
	 * delivery point wants the report by e-mail, else 0.
	 */
	@Override
	public void updateEmailStatusForStops(Transaction transaction, long routeControlId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// A stop without a delivery point, or whose point has CNTUSAGEREPORTTOEMAIL other than
			// 'Y', gets 0.
			stmt = transaction.getConnection().prepareStatement(RESET_EMAIL_STATUS);
			stmt.setLong(1, routeControlId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	/** Whether a stop of the route control still has e-mail status 1 (container usage report PDF to create). */
	@Override
	public boolean hasRCStopsWithEmailStatusNeedsToCreatePDF(Transaction transaction, long routeControlId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = transaction.getConnection().prepareStatement(STOPS_NEED_PDF);
			stmt.setLong(1, routeControlId);
			rs = stmt.executeQuery();
			// The result is true only when the count is above 0. After an error, false is returned
			// if handle returns.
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return false;
	}

	@Override
	public void updateAllStopsWithReasonCode(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<SendReportsByEmail.POEmailEntity> getStopsForContainerUsageReport(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStopForPDFCntUsageReportGeneration(Transaction transaction, long stopId, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
