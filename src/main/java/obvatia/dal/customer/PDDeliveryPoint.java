/*
 * Persists delivery points in the DELIVERYPOINT table and keeps a DELIVERYPOINT_LINK row in step
 * with every insert and update, using the same id for both rows. The create and store overrides
 * bind the statements built in the constructor, while the before and after hooks save the delivery
 * address first and write the opening hours afterwards through the address and opening hour
 * delegates. Loading reads one row and then pulls in the address, contact person, main customer
 * delivery point, opening hours and current route stops. It uses transaction cache 5 for whole
 * objects and cache 4 for route stop lists. The other methods are standalone queries and bulk
 * updates that each take a Transaction and use its connection.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.ContainersPerStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.DeliveryPointDTO;
import obvatia.exceptions.DelPointAlreadyExistsException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.IntegrityConstraintException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @see IPDDeliveryPoint
 */
@Repository
public class PDDeliveryPoint extends PDPOChild<DeliveryPoint> implements IPDDeliveryPoint
{
	/**
	 * Address delegate: it loads the delivery address, creates or stores it before the delivery
	 * point row is written, and removes the replaced address after a store.
	 */
	private IPDAddress pdAddress;
	/**
	 * Opening hour delegate: load and the export query read the hours by delivery point id, and
	 * storeAll writes them after every create and store.
	 */
	private IPDDeliveryPointOpeningHour pdDeliveryPointOpeningHour;
	/**
	 * Contact person delegate, used only by load to fill in the contact person's details once its
	 * id has been read.
	 */
	private IPDContactPerson pdContactPerson;
	/**
	 * Seven placeholders in column order. createLink binds the delivery point id both as the link
	 * id and as DELIVERYPOINT_ID, so a link row's key always equals the id of the delivery point
	 * it was created for.
	 */
	private static final String CREATELINK = "insert into DELIVERYPOINT_LINK(         DELIVERYPOINT_LINK_ID, DELIVERYPOINT_ID, CUSTOMER_LINK_ID,         CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) values (? , ? , ? , ? , ? , ?, ? ) ";
	/**
	 * Six SET values and then the link id in the WHERE clause. storeLink binds the delivery point
	 * id there, so it finds the link row that createLink keyed with the same id.
	 */
	private static final String STORELINK = "update DELIVERYPOINT_LINK set         DELIVERYPOINT_ID = ?,         CUSTOMER_LINK_ID = ?,         CODE = ?,         DESCRIPTION = ?,         SYSTEMUSER_ID = ?,         TIMESTAMP = ?     where DELIVERYPOINT_LINK_ID = ? ";
	
	
	
	/**
	 * Constructor PDDeliveryPoint.
	 */
	public PDDeliveryPoint()
	{
		// The column order of the insert and update texts is the bind order that create and store
		// follow by position. The insert lists 19 columns to match the 19 passed to getParams, and
		// the update has 19 SET columns plus the key in the WHERE clause, 20 parameters in all.
		// Adding a column means changing both texts, that count and every binding method together.
		super( "insert into DELIVERYPOINT (deliverypoint_id, customer_id, code, description, deliveryaddress_id, systemuser_id \t"+
						", timestamp, sortaddress, active, breakstarttime, breakendtime, contactperson_id, consignmentnotetoemail, maincustomerdeliverypoint_id, signaturebarcode" +
						", gpslatitude, gpslongitude, gpstimestamp, CNTUsageReportToEmail) values (" + getParams(19) + ") ",
				"update DELIVERYPOINT set deliverypoint_id = ?, customer_id = ?, code = ?, description = ?, deliveryaddress_id = ?, \t"+
						"systemuser_id = ?, timestamp = ?, sortaddress = ? , active = ?, breakstarttime = ?,  breakendtime = ?,  contactperson_id = ?, consignmentnotetoemail = ?, maincustomerdeliverypoint_id = ?, signaturebarcode = ?" +
						",  gpslatitude = ?, gpslongitude = ?, gpstimestamp = ?, CNTUsageReportToEmail = ?   where deliverypoint_id = ? ",
						"delete from DELIVERYPOINT where deliverypoint_id = ? ");
		// Same columns as the insert, beginning with deliverypoint_id. load reads the results with
		// the counter it used for binding, so reading starts at column 2.
		LOAD = "select deliverypoint_id, customer_id, code, description, deliveryaddress_id, systemuser_id \t"+
					", timestamp, sortaddress, active, breakstarttime, breakendtime, contactperson_id, consignmentnotetoemail, maincustomerdeliverypoint_id, signaturebarcode" +
					"  , gpslatitude, gpslongitude, gpstimestamp, CNTUsageReportToEmail " +
					" from DELIVERYPOINT where deliverypoint_id = ? ";
	}	
	

	/**
	 * @see obvatia.dal.PDPOChild#getCollection(Transaction, SelectionCriteria)
	 */
	@Override
	public ArrayList getCollection( Transaction trans, SelectionCriteria obj) throws ServerArchipelException
	{
		throw new UnsupportedOperationException("Method getCollection() not yet implemented.");
	}
	
	
	
	/**
	 * @see obvatia.dal.PDPOChild#store(Connection, PreparedStatement, PersistentObject, long)
	 */
	@Override
	public void store( java.sql.Connection conn, java.sql.PreparedStatement stmt, DeliveryPoint obj, long sysUserID) throws Exception
	{
		// Takes the customer id from the object itself, so the delivery point must have its
		// customer set before this overload is used.
		store(stmt, obj.getCustomer().getID(), obj, sysUserID);
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#store(PreparedStatement, long, DeliveryPoint, long)
	 */
	@Override
	public void store( PreparedStatement stmt, long customerID, DeliveryPoint obj, long sysUserID) throws Exception
	{
		DeliveryPoint dp = (DeliveryPoint) obj;
		int idx = 1;

		// Parameters 1 to 19 follow the SET list of the update text. The last parameter, bound at
		// the end, is the key of the WHERE clause.
		stmt.setLong(idx++, dp.getID());
		stmt.setLong(idx++, customerID);
		stmt.setString(idx++, dp.getCode());
		stmt.setString(idx++, dp.getDescription()); 
		stmt.setLong(idx++, dp.getDeliveryAddress().getID()); 
		stmt.setLong(idx++, sysUserID); 
		// The row is stamped with the server's current time, not with the timestamp held by the
		// object. The create methods and the link methods do the same.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis())); 
		stmt.setString(idx++, dp.getSortAddress());
		// Booleans are stored as "Y" or "N". The readers treat only "Y" as true, so any other
		// stored value reads back as false.
		stmt.setString(idx++, (dp.isActive() ? "Y" : "N"));

		stmt.setTime(idx++, dp.getBreakStartTime());
		stmt.setTime(idx++, dp.getBreakEndTime());
		
		// A missing contact person is written as a numeric NULL. load then sees wasNull and leaves
		// the contact person unset instead of building one with id 0.
		if( dp.getContactPerson() != null)
		{
			stmt.setLong(idx++, dp.getContactPerson().getID());
		}
		else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}

		stmt.setString(idx++, (dp.isConsignmentnoteToEmail() ? "Y" : "N" ));

		// The main customer delivery point gets the same NULL treatment as the contact person, and
		// load and the collection queries check it with wasNull.
		if( dp.getMainCustomerDeliveryPoint() != null)
		{
			stmt.setLong(idx++, dp.getMainCustomerDeliveryPoint().getID());
		}
		else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}

		stmt.setString(idx++, dp.getSignatureBarcode());
		
		stmt.setString(idx++, dp.getGpsLatitude());
		stmt.setString(idx++, dp.getGpsLongitude());
		stmt.setTimestamp(idx++, dp.getGpsTimestamp());
		
		stmt.setString(idx++, (dp.iscNTUsageReportToEmail() ? "Y" : "N" ));

		// The same id fills parameter 1 (deliverypoint_id in SET) and the WHERE key, so the update
		// writes the key back unchanged.
		stmt.setLong(idx++, obj.getID());
		
		
		int rows = stmt.executeUpdate();
		
		// Zero rows updated means no row has this id. The SQLException carries NO_DATA_FOUND as
		// its vendor code, the third constructor argument, so the exception handler can tell this
		// case apart from other SQL errors.
		if ( rows == 0 )
		{
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
		
		PreparedStatement stmtLink = null;
		try
		{
			// The link update is prepared on the statement's own connection, so it runs on the
			// same connection as the delivery point update it follows.
			stmtLink = stmt.getConnection().prepareStatement(STORELINK);
			
			storeLink(stmtLink, dp, sysUserID);
		}
		finally
		{
			// storeLink already closes the statement after executing. This close also covers the
			// case where binding or executing throws first, and closing a statement that is
			// already closed has no effect under JDBC.
			if ( stmtLink != null)
				stmtLink.close();
		}		
	}
	
	
	
	/**
	 * @see obvatia.dal.PDPOChild#load(Transaction, PersistentObject)
	 */
	@Override
	public void load( Transaction trans, DeliveryPoint obj) throws ServerArchipelException
	{
		try
		{
			// On a hit in cache 5, the cached values are copied into obj by id and the method
			// returns without any query. The nested address, route stops and so on then come from
			// the cached copy.
			if (trans.isCaching() && trans.getCacheManager().getCache(5).isCached(obj))
			{
				trans.getCacheManager().getCache(5).copyValues(obj, obj.getID());
				
				return;
			}
		}
		catch ( Exception ex )
		{
			// A failing cache lookup is only logged, and the method falls through to the database
			// read below.
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try
		{
			conn = trans.getConnection();
			stmt = conn.prepareStatement( LOAD);
			DeliveryPoint dp = (DeliveryPoint) obj;
			int idx = 1;

			// The counter is 2 after binding the id, and the reads below keep using it. The first
			// value read is therefore column 2 (customer_id), which skips the id in column 1 that
			// obj already carries.
			stmt.setLong( idx++, dp.getID());
			
			rs = stmt.executeQuery();
			
			if (!rs.next())
			{
				// No row for this id raises NO_DATA_FOUND. The catch below passes it to
				// ExceptionHandlerServer.handle, so obj is neither filled nor handed to the cache
				// lookup again.
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
			
			long custID = rs.getLong(idx++);
			
			// Customer and address are set as objects holding only their ids. The address is
			// filled in later through pdAddress, and the customer stays id-only.
			dp.setCustomer( new Customer(custID) );
			dp.setCode( rs.getString(idx++) );
			dp.setDescription( rs.getString(idx++) );
			dp.setDeliveryAddress( new Address(rs.getLong(idx++)) );
			dp.setSystemUserID( rs.getLong(idx++) );
			dp.setTimestamp( rs.getTimestamp(idx++) );
			dp.setSortAddress( rs.getString(idx++) );
			dp.setActive("Y".equals(rs.getString(idx++)));
			dp.setBreakStartTime( rs.getTime(idx++) );
			dp.setBreakEndTime( rs.getTime(idx++) );

			long contactPersonID = rs.getLong(idx++);
			// wasNull right after getLong separates a NULL column from a stored 0. Only a real id
			// leads to a contact person, which is then loaded through its own delegate.
			if( !rs.wasNull())
			{
				dp.setContactPerson( new ContactPerson(contactPersonID) );
				pdContactPerson.loadInfo(trans, dp.getContactPerson() );
			}			
			dp.setConsignmentnoteToEmail("Y".equals(rs.getString(idx++)));
			long delPointID = rs.getLong(idx++);
			if( !rs.wasNull())
			{
				// The main customer delivery point is loaded through loadInfo of this same
				// delegate, so its details come from a second lookup for that id.
				dp.setMainCustomerDeliveryPoint( new DeliveryPoint(delPointID) );			
				loadInfo(trans, dp.getMainCustomerDeliveryPoint());
			}
			dp.setSignatureBarcode(rs.getString(idx++));
			
			dp.setGpsLatitude(rs.getString(idx++));
			dp.setGpsLongitude(rs.getString(idx++));
			dp.setGpsTimestamp(rs.getTimestamp(idx++));
			
			dp.setcNTUsageReportToEmail("Y".equals(rs.getString(idx++)));
			
			// The address and opening hours are fetched only after the whole row has been read,
			// because each call issues its own statement on the same connection.
			pdAddress.loadInfo(trans, dp.getDeliveryAddress());
			
			dp.setOpeningHours( pdDeliveryPointOpeningHour.loadAll( trans, dp.getID()) );
			
			// Route stops come from getAllRouteStops, which may answer from cache 4 instead of
			// querying.
			dp.setAllRouteStops( getAllRouteStops( trans, dp.getID()));
			
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
		try
		{
			// After a database load the filled object is offered to cache 5, which lets the next
			// load of the same id take the copy path above. As with the lookup, cache errors are
			// only logged.
			if (trans.isCaching())
			{
				trans.getCacheManager().getCache(5).addToCache(obj);
			}
		}
		catch ( Exception ex )
		{
			ExceptionHandlerServer.addToLogOnly(ex.toString());	
		}

	}
	
	
	
	/**
	 * @see obvatia.dal.PDPOChild#create(Transaction, PersistentObject)
	 */
	@Override
	public long create( Transaction trans, DeliveryPoint po) throws ServerArchipelException
	{
		try
		{
			// The superclass create is wrapped so that a UniqueConstrainedException reaches
			// callers as DelPointAlreadyExistsException, keeping both the message and the original
			// message.
			return super.create(trans, po);
		}
		catch (UniqueConstrainedException uce)
		{
			throw new DelPointAlreadyExistsException(uce.getMessage(), uce.getOriginalMessage());
		}
	}
	
	
	
	/**
	 * @see obvatia.dal.PDPOChild#create(Connection, PreparedStatement, PersistentObject, long)
	 */
	@Override
	public long create( java.sql.Connection conn, java.sql.PreparedStatement stmt, DeliveryPoint obj, long sysUserID) throws Exception
	{
		DeliveryPoint dp = obj; 		
		long id = 0;

		// The new key comes from getTableNextID for DELIVERYPOINT on the same connection the
		// insert will use.
		id = getTableNextID( conn, "DELIVERYPOINT");
			
		int idx = 1;

		stmt.setLong( idx++, id);
		// The id is written into the object right away because createLink below reads dp.getID()
		// for both link columns. Callers also see the new id through the object as well as through
		// the return value.
		obj.setID(id);
		// This overload takes the customer from the object. The other create overload takes it as
		// a parameter.
		stmt.setLong( idx++, dp.getCustomer().getID()); 
		stmt.setString( idx++, dp.getCode()); 
		stmt.setString( idx++, dp.getDescription()); 
		stmt.setLong( idx++, dp.getDeliveryAddress().getID()); 
		stmt.setLong( idx++, sysUserID); 
		stmt.setTimestamp( idx++, new java.sql.Timestamp(System.currentTimeMillis())); 
		stmt.setString( idx++, dp.getSortAddress());
		stmt.setString( idx++, (dp.isActive() ? "Y" : "N"));
		
		stmt.setTime(idx++, dp.getBreakStartTime());
		stmt.setTime(idx++, dp.getBreakEndTime());
		
		if( dp.getContactPerson() != null)
		{
			stmt.setLong(idx++, dp.getContactPerson().getID());
		}
		else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}

		stmt.setString( idx++, (dp.isConsignmentnoteToEmail() ? "Y" : "N" ));

		if( dp.getMainCustomerDeliveryPoint() != null)
		{
			stmt.setLong(idx++, dp.getMainCustomerDeliveryPoint().getID());
		}
		else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		
		stmt.setString(idx++, dp.getSignatureBarcode());
		
		stmt.setString(idx++, dp.getGpsLatitude());
		stmt.setString(idx++, dp.getGpsLongitude());
		stmt.setTimestamp(idx++, dp.getGpsTimestamp());

		stmt.setString( idx++, (dp.iscNTUsageReportToEmail() ? "Y" : "N" ));
		
		stmt.execute();

		// The link insert goes through the Connection overload, which prepares and closes its own
		// statement and passes any failure to ExceptionHandlerServer.handle instead of throwing
		// SQLException directly.
		createLink(conn, dp, sysUserID);
		
		return id;
	}
	

	
	/**
	 * @see IPDDeliveryPoint#create(PreparedStatement, long, DeliveryPoint, long)
	 */
	@Override
	public long create( PreparedStatement stmt, long customerID, DeliveryPoint obj, long sysUserID) throws SQLException
	{
		DeliveryPoint dp = (DeliveryPoint) obj;
		long id = 0;

	
		try 
		{
			// Any failure while getting the next id is turned into an SQLException with the
			// resource text msgFail_to_get_nextID, so that callers only have to deal with
			// SQLException.
			id = getTableNextID( stmt.getConnection(), "DELIVERYPOINT");
		}
		catch (Exception ex) 
		{
			throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		
		int idx = 1;

		stmt.setLong( idx++, id);
		obj.setID(id);
		// The row gets the customerID parameter. The link insert at the end binds
		// dp.getCustomer().getID(), so the object's customer must also be set, and it should match
		// this parameter.
		stmt.setLong( idx++, customerID); 
		stmt.setString( idx++, dp.getCode()); 
		stmt.setString( idx++, dp.getDescription()); 
		stmt.setLong( idx++, dp.getDeliveryAddress().getID()); 
		stmt.setLong( idx++, sysUserID); 
		stmt.setTimestamp( idx++, new java.sql.Timestamp(System.currentTimeMillis())); 
		stmt.setString( idx++, dp.getSortAddress());
		stmt.setString( idx++, (dp.isActive() ? "Y" : "N"));
		
		stmt.setTime(idx++, dp.getBreakStartTime());
		stmt.setTime(idx++, dp.getBreakEndTime());

		if( dp.getContactPerson() != null)
		{
			stmt.setLong(idx++, dp.getContactPerson().getID());
		}
		else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}

		stmt.setString( idx++, (dp.isConsignmentnoteToEmail() ? "Y" : "N" ));

		if( dp.getMainCustomerDeliveryPoint() != null)
		{
			stmt.setLong(idx++, dp.getMainCustomerDeliveryPoint().getID());
		}
		else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		
		stmt.setString(idx++, dp.getSignatureBarcode());

		stmt.setString(idx++, dp.getGpsLatitude());
		stmt.setString(idx++, dp.getGpsLongitude());
		stmt.setTimestamp(idx++, dp.getGpsTimestamp());

		stmt.setString( idx++, (dp.iscNTUsageReportToEmail() ? "Y" : "N" ));
		
		stmt.execute();
		
		PreparedStatement stmtLink = null;
		
		try
		{
			// The link statement is prepared on the connection of the passed statement, so both
			// inserts run on one connection, and the finally block closes it even if createLink
			// throws.
			stmtLink = stmt.getConnection().prepareStatement(CREATELINK);
			createLink(stmtLink, dp, sysUserID);
		}
		finally
		{
			if ( stmtLink != null )
				stmtLink.close();
		}
		
		return id;
	}
	
	
	/**
	 * @see IPDDeliveryPoint#getInfoCollection(long, String)
	 */
	@Override
	public ArrayList getInfoCollection( long customerID, String activeYN) throws ServerArchipelException
	{
		// Delegates with withoutRouteStops false, so each returned point carries its route stops.
		return getInfoCollection( customerID, activeYN, false );
	}

	
	
	/**
	 * @see IPDDeliveryPoint#getInfoCollection(long, String, boolean)
	 */
	@Override
	public ArrayList<obvatia.bl.customer.DeliveryPoint> getInfoCollection( long customerID, String activeYN, boolean withoutRouteStops ) 
												throws ServerArchipelException
	{
		Transaction trans = null;
		
		try
		{
			// A transaction is borrowed for the current session and released in finally, so it is
			// returned to TransactionManager on success and on failure alike.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return getInfoCollection(trans, customerID, activeYN, withoutRouteStops);
		}
		finally
		{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	
	
	/**
	 * Loads the delivery points of a customer including their route stops.
	 */
	public ArrayList getInfoCollection(Transaction trans, long customerID, String activeYN) throws ServerArchipelException
	{
		// Uses the caller's transaction and includes route stops.
		return getInfoCollection( trans, customerID, activeYN, false);
	}
	
	
	
	/**
	 * Loads the delivery points of a customer; the route stops are skipped if withoutRouteStops is set.
	 */
	public ArrayList<DeliveryPoint> getInfoCollection( Transaction trans, long customerID, String activeYN, boolean withoutRouteStops ) 
												throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try
		{
			// Left outer joins keep points without a contact person or a main customer delivery
			// point in the result, with NULL in the joined columns. The column positions below
			// depend on this select list.
			String sqlStatement = "SELECT DP.DELIVERYPOINT_ID, DP.CODE, DP.DESCRIPTION, DP.DELIVERYADDRESS_ID, DP.SYSTEMUSER_ID, " + 
								"DP.TIMESTAMP, DP.SORTADDRESS, DP.ACTIVE " +
								", DP.BREAKSTARTTIME, DP.BREAKENDTIME " +
								" , DP.CONTACTPERSON_ID, CP.CONTACTPERSONNUMBER, CP.NAME, CP.ACTIVE " +
								" , DP.CONSIGNMENTNOTETOEMAIL, DP.MAINCUSTOMERDELIVERYPOINT_ID, MDP.CODE, MDP.DESCRIPTION, MDP.customer_id " +
								" FROM DELIVERYPOINT DP LEFT OUTER JOIN CONTACTPERSON CP ON CP.CONTACTPERSON_ID = DP.CONTACTPERSON_ID " + 
								"      LEFT OUTER JOIN DELIVERYPOINT MDP ON MDP.DELIVERYPOINT_ID = DP.MAINCUSTOMERDELIVERYPOINT_ID " +
								" WHERE DP.CUSTOMER_ID = ? ";
			
			// A null or empty activeYN adds no filter, and loadAll relies on this by passing "". A
			// value such as "Y" returns only the points whose ACTIVE column equals it.
			if ( activeYN != null && ! activeYN.equals(""))
			{
				sqlStatement += " AND DP.ACTIVE = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, customerID);  
			// Same test as above, so placeholder 2 is bound only when the filter text was
			// appended.
			if( activeYN != null && ! activeYN.equals(""))
			{
				stmt.setString(2, activeYN);  
			}

			rs = stmt.executeQuery();

			// The fetch size is only used as the list's starting capacity, and the list grows as
			// rows are added.
			al = new ArrayList( rs.getFetchSize());
			
			while (rs.next())
			{
				int idx = 1;
				DeliveryPoint dp = new DeliveryPoint(rs.getLong(idx++));
				dp.setCode(rs.getString(idx++));
				dp.setDescription(rs.getString(idx++));
				dp.setDeliveryAddress( new Address(rs.getLong(idx++)) );
				// Each row triggers its own address lookup through pdAddress, so the number of
				// address reads grows with the number of delivery points.
				pdAddress.loadInfo(trans, dp.getDeliveryAddress());				
				dp.setSystemUserID( rs.getLong(idx++) );
				dp.setTimestamp( rs.getTimestamp(idx++) );
				dp.setSortAddress( rs.getString(idx++) );
				dp.setActive("Y".equals(rs.getString(idx++)));
				dp.setBreakStartTime( rs.getTime(idx++) );
				dp.setBreakEndTime( rs.getTime(idx++) );
				
				// Columns 11 to 14 hold the contact person id, number, name and active flag, in
				// that order.
				long contactPersonID = rs.getLong(idx++);
				if( !rs.wasNull() )
				{
					dp.setContactPerson( new ContactPerson(contactPersonID) );
					dp.getContactPerson().setContactPersonNumber( rs.getInt(idx++) );
					dp.getContactPerson().setName( rs.getString(idx++) );
					dp.getContactPerson().setActive( rs.getString(idx++).equals("Y") );
				}
				else
				{
					// When there is no contact person, the three detail columns are skipped so the
					// counter still lands on CONSIGNMENTNOTETOEMAIL. With the contact id in column
					// 11, the skips cover 12, 13 and 14, and the next read is column 15.
					idx++;
					idx++;
					idx++;
				}
					
				dp.setConsignmentnoteToEmail("Y".equals(rs.getString(idx++)));

				// The main point id is column 16. Its code, description and customer id are
				// columns 17 to 19, and they are skipped in the same way when the id is NULL.
				long delPointId = rs.getLong(idx++);
				if ( !rs.wasNull() )
				{
					dp.setMainCustomerDeliveryPoint( new DeliveryPoint(delPointId) );
					dp.getMainCustomerDeliveryPoint().setCode(rs.getString(idx++) );
					dp.getMainCustomerDeliveryPoint().setDescription(rs.getString(idx++) );
					dp.getMainCustomerDeliveryPoint().setCustomer(new Customer(rs.getLong(idx++)));
				}
				else
				{
					dp.setMainCustomerDeliveryPoint(null);
					idx++;
					idx++;
					idx++;
				}
				
				// Route stops are fetched per point unless the caller asked to skip them, which
				// saves one or two queries per row.
				if ( !withoutRouteStops )
					dp.setAllRouteStops( getAllRouteStops( trans, dp.getID()));
				al.add(dp);
			}
				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}

		}
					
		return al;		
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#loadMainCustomerInfo(Transaction, DeliveryPoint)
	 */
	@Override
	public void loadMainCustomerInfo( Transaction trans, DeliveryPoint dp ) throws ServerArchipelException
	{
		// Does nothing for a null delivery point. For any other point, dp.getCustomer() must be
		// non-null, because the customer fields below are written into it.
		if ( dp == null )
			return;
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// The delivery point is joined to its own customer, with outer joins to the main
			// customer delivery point and to the customer's sort customer, so missing references
			// come back as NULL columns instead of dropping the row.
			String sqlStatement = "SELECT dp.maincustomerdeliverypoint_id, mdp.code, mdp.description " + "\n" +
       							  "       , c.customernumber, c.name " + "\n" +
								  "       , c.sortcustomer_id, mc.customernumber, mc.name " + "\n" +
								  "FROM deliverypoint dp LEFT OUTER JOIN deliverypoint mdp ON mdp.deliverypoint_id = dp.maincustomerdeliverypoint_id " + "\n" +
   								  "     , customer c LEFT OUTER JOIN customer mc ON mc.customer_id = c.sortcustomer_id " + "\n" +
								  "WHERE c.customer_id = dp.customer_id " + "\n" +
								  "      AND dp.deliverypoint_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, dp.getID());

			rs = stmt.executeQuery();

			// The filter is the delivery point id, so at most one row is read. With no row, dp is
			// left as it was.
			if ( rs.next())
			{
				int idx = 1;
				long id = rs.getLong(idx++);
				// Without a main customer delivery point, the reference is cleared and its code
				// and description (columns 2 and 3) are skipped, so that columns 4 and 5 are the
				// customer number and name.
				if ( !rs.wasNull() )
				{
					dp.setMainCustomerDeliveryPoint(new DeliveryPoint(id));
					dp.getMainCustomerDeliveryPoint().setCode(rs.getString(idx++) );
					dp.getMainCustomerDeliveryPoint().setDescription(rs.getString(idx++) );
				}
				else
				{
					dp.setMainCustomerDeliveryPoint( null );
					idx++;
					idx++;
				}
				dp.getCustomer().setNumber(rs.getLong(idx++) );
				dp.getCustomer().setName(rs.getString(idx++) );
				// Column 6 is the sort customer id. When present, its number and name fill a new
				// Customer, and when NULL, columns 7 and 8 are skipped.
				id = rs.getLong(idx++);
				if ( !rs.wasNull() )
				{
					dp.getCustomer().setSortCustomer(new Customer(id));
					dp.getCustomer().getSortCustomer().setNumber(rs.getLong(idx++));
					dp.getCustomer().getSortCustomer().setName(rs.getString(idx++));
				}
				else
				{
					idx++;
					idx++;
				}
				// The main customer delivery point is given the sort customer as its customer.
				// This is null when the customer has no sort customer.
				if ( dp.getMainCustomerDeliveryPoint() != null )
					dp.getMainCustomerDeliveryPoint().setCustomer( dp.getCustomer().getSortCustomer());
			}
				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}		
	}
	
	
	
	/**
	 * @see obvatia.dal.PDPOChild#getDBColumnByProperty(String)
	 */
	public String getDBColumnByProperty( String property )
	{
		// Maps selection property keys to qualified columns. The aliases dp, mdp and mc match the
		// select in getCollectionForMainCustomerDeliveryPoints. Keys are compared
		// case-sensitively, and any key not listed raises IllegalArgumentException.
		if ( property.equals("code"))
			return "dp.code";
		if ( property.equals("description"))
			return "dp.description";
		if ( property.equals("CUSTOMER_ID"))
			return "dp.customer_id";
		if ( property.equals("MAIN_CUSTOMER_ID"))
			return "mdp.customer_id";
		if ( property.equals("MAIN_CUSTOMER_NUMBER"))
			return "mc.customernumber";
		if ( property.equals("MAIN_CUSTOMER_NAME"))
			return "mc.name";
		if ( property.equals("MAIN_CUST_DP_ID"))
			return "dp.maincustomerdeliverypoint_id";
		if ( property.equals("MAIN_CUST_DP_CODE"))
			return "mdp.code";
		if ( property.equals("MAIN_CUST_DP_DESCRIPTION"))
			return "mdp.description";
		
		throw new IllegalArgumentException("Wrong property : " + property );	
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#getCollectionForMainCustomerDeliveryPoints(Transaction, long, SelectionCriteria)
	 */
	@Override
	public ArrayList<DeliveryPoint> getCollectionForMainCustomerDeliveryPoints( Transaction trans, long customerId, SelectionCriteria sc ) 
										   throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryPoint> al = null;
		
		try
		{
			// The parenthesised inner join pairs each main customer delivery point with its
			// customer before the outer join. Points without a main point still appear, with NULL
			// in columns 7 to 12.
			String sqlStatement = "SELECT dp.deliverypoint_id, dp.code, dp.description, dp.active, dp.systemuser_id, dp.timestamp "  + "\n" +
								  "       , dp.maincustomerdeliverypoint_id, mdp.code, mdp.description " + "\n" +
								  "       , mdp.customer_id, mc.customernumber, mc.name " + "\n" +
								  "FROM deliverypoint dp " + "\n" +
								  "        LEFT OUTER JOIN (deliverypoint mdp JOIN customer mc ON mc.customer_id = mdp.customer_id) " + "\n" +
								  "        ON dp.maincustomerdeliverypoint_id = mdp.deliverypoint_id "+ "\n" +
								  "WHERE dp.customer_id = ? " + "\n" ;

			// The extra condition comes from the selection criteria, and null means there is none.
			// It is appended with AND after the customer filter.
			String sqlWhere = super.getSQLWhere( sc );
			
			if ( sqlWhere != null )
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
			}

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			
			// The customer id is parameter 1, and doBindVariables continues binding the criteria
			// values from index 2.
			stmt.setLong(idx++, customerId);  

			if ( sqlWhere != null )
			{
				super.doBindVariables( idx, stmt, sc);
			}
			// One Customer instance is shared by every returned point, so a change to one point's
			// customer is seen through all of them.
			Customer customer = new Customer( customerId );
			
			rs = stmt.executeQuery();
			al = new ArrayList<DeliveryPoint>( rs.getFetchSize() );
			DeliveryPoint dp = null;
			
			while ( rs.next())
			{
				// The counter is reset for reading because the bind phase left it past the
				// customer parameter.
				idx = 1;
				dp = new DeliveryPoint(rs.getLong(idx++));
				dp.setCode(rs.getString(idx++));
				dp.setDescription(rs.getString(idx++));
				dp.setCustomer( customer );
				dp.setActive("Y".equals(rs.getString(idx++)));
				dp.setSystemUserID( rs.getLong(idx++) );
				dp.setTimestamp( rs.getTimestamp(idx++) );
				
				// Column 7 is the main point id. When it is NULL, the five columns 8 to 12 for the
				// main point and its customer are skipped.
				long id = rs.getLong(idx++);
				if ( !rs.wasNull() )
				{
					dp.setMainCustomerDeliveryPoint(new DeliveryPoint(id));
					dp.getMainCustomerDeliveryPoint().setCode(rs.getString(idx++) );
					dp.getMainCustomerDeliveryPoint().setDescription(rs.getString(idx++) );
					dp.getMainCustomerDeliveryPoint().setCustomer(new Customer(rs.getLong(idx++)));
					dp.getMainCustomerDeliveryPoint().getCustomer().setNumber(rs.getLong(idx++) );
					dp.getMainCustomerDeliveryPoint().getCustomer().setName(rs.getString(idx++) );
				}
				else
				{
					idx++;
					idx++;
					idx++;
					idx++;
					idx++;
				}
				al.add(dp);
			}
				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		
		return al;	
	}
	
	
	
	/**
	 * @see IPersistenceDelegator#loadAll(Transaction, long)
	 */
	@Override
	public ArrayList loadAll( Transaction trans, long customerID ) throws ServerArchipelException
	{
		// An empty activeYN means both active and inactive points are returned, and route stops
		// are included.
		return getInfoCollection(trans, customerID, "");
	}



	/**
	 * @see obvatia.dal.PDPOChild#getErrorMessage(PersistentObject)
	 */
	protected String getErrorMessage( PersistentObject po)
	{
		DeliveryPoint dp = (DeliveryPoint) po;
		// Joins the resource text for DeliveryPoint with the point's code. A point with code "A12"
		// gives that text followed by " A12".
		return getResourceBundle().getString("DeliveryPoint") + " " + dp.getCode();
	}
	
	
	
	/**
	 * @see obvatia.dal.PDPOChild#getParentID(PersistentObject)
	 */
	protected long getParentID( PersistentObject po  )
	{
		DeliveryPoint dp = (DeliveryPoint) po;
		// The parent of a delivery point is its customer, so the customer must be set on the
		// object.
		return dp.getCustomer().getID();
	}	



	/**
	 * @see obvatia.dal.PDPOChild#actionsBeforeStore(Transaction, PersistentObject)
	 */
	@Override
	protected void actionsBeforeStore( Transaction trans, DeliveryPoint po)
												 throws ServerArchipelException
	{
		// A negative address id marks an address that is not yet saved, so it is created first,
		// which gives it a real id before the delivery point row binds it. An existing address is
		// rewritten only when the point owns it, as isOwnAddress reports.
		DeliveryPoint dp = (DeliveryPoint) po;
		// Save the address first
		if( dp.getDeliveryAddress().getID() < 0)
			pdAddress.create( trans, dp.getDeliveryAddress());
		else if( dp.isOwnAddress())
			pdAddress.store( trans, dp.getDeliveryAddress());
	}



	/**
	 * @see obvatia.dal.PDPOChild#actionsBeforeCreate(Transaction, PersistentObject)
	 */
	@Override
	protected void actionsBeforeCreate( Transaction trans, DeliveryPoint po)												 
												 throws ServerArchipelException
	{
		// On create, only an unsaved address (negative id) is created, and an existing address is
		// referenced as it is, without being stored.
		DeliveryPoint dp = (DeliveryPoint) po;
		if( dp.getDeliveryAddress().getID() < 0)
			pdAddress.create(trans, dp.getDeliveryAddress());
	}



	/**
	 * @see obvatia.dal.PDPOChild#actionsAfterStore(Transaction, PersistentObject)
	 */
	@Override
	protected void actionsAfterStore(Transaction trans, DeliveryPoint po)
												throws ServerArchipelException
	{
		DeliveryPoint dp = (DeliveryPoint) po;
		// Opening hours are written after the delivery point row, keyed by its id.
		pdDeliveryPointOpeningHour.storeAll( trans, dp.getID(), dp.getOpeningHours());
		// commit before the previous address is removed
		trans.commit();
		// The previous address is removed only when both addresses are known and the id has
		// changed. For example, moving from address 10 to address 11 removes 10, while storing
		// with address 10 again removes nothing.
		if ( dp.getPrevAddress() != null && dp.getDeliveryAddress() != null && 
			 dp.getPrevAddress().getID() != dp.getDeliveryAddress().getID() )
		{
			try
			{
				pdAddress.remove( trans, dp.getPrevAddress().getID() ); 
			}
			catch ( ServerArchipelException ex )
			{
				// The commit above has already made the store permanent, so this rollback only
				// undoes the failed removal. An IntegrityConstraintException, where the old
				// address is still referenced, is silently accepted, other errors are only logged,
				// and none is rethrown.
				trans.rollback();
				if ( !( ex instanceof IntegrityConstraintException ) )
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
	}
	
	
	
	/**
	 * Updates the delivery point link with the connection and user of the transaction.
	 */
	public void storeLink( Transaction trans, DeliveryPoint dp ) throws ServerArchipelException
	{
		// Uses the transaction's connection and system user for the link update.
		storeLink( trans.getConnection(), dp, trans.getSysUserID() );
	}
	
	
	
	/**
	 * Updates the delivery point link.
	 */
	public void storeLink( Connection con, DeliveryPoint dp, long sysUserID ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// The statement is prepared here, and any failure is passed to
			// ExceptionHandlerServer.handle instead of being thrown as SQLException.
			stmt = con.prepareStatement(STORELINK);
			
			storeLink(stmt, dp, sysUserID);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
	}
	
	
	
	/**
	 * Binds and executes the link update, then closes the statement.
	 */
	public void storeLink( PreparedStatement stmt, DeliveryPoint dp, long sysUserID ) throws SQLException
	{
		// The delivery point id is bound both as the new DELIVERYPOINT_ID and, in parameter 7, as
		// the link id. Parameter 2 fills CUSTOMER_LINK_ID with the customer's id.
		stmt.setLong(1, dp.getID() );
		stmt.setLong(2, dp.getCustomer().getID() );
		stmt.setString(3, dp.getCode() );		
		stmt.setString(4, dp.getDescription() );		
		stmt.setLong(5, sysUserID );
		stmt.setTimestamp( 6, new java.sql.Timestamp(System.currentTimeMillis()) );
		stmt.setLong(7, dp.getID() ); // where
		
		stmt.executeUpdate();
		// The statement is closed here, so callers must not reuse it after this call.
		stmt.close();
	}
	

	
	/**
	 * @see obvatia.dal.PDPOChild#actionsAfterCreate(Transaction, PersistentObject)
	 */
	@Override
	protected void actionsAfterCreate( Transaction trans, DeliveryPoint po)
						 throws ServerArchipelException
	{
		DeliveryPoint dp = (DeliveryPoint) po;
		// After a create, the opening hours are written with the id that the create assigned.
		pdDeliveryPointOpeningHour.storeAll( trans, dp.getID(), dp.getOpeningHours());
	}
	
	
	
	/**
	 * Creates the delivery point link with the connection and user of the transaction.
	 */
	public void createLink( Transaction trans, DeliveryPoint dp ) throws ServerArchipelException
	{
		// Uses the transaction's connection and system user for the link insert.
		createLink( trans.getConnection(), dp, trans.getSysUserID() );
	}
	
	
	
	/**
	 * Creates the delivery point link.
	 */
	public void createLink( Connection con, DeliveryPoint dp, long sysUserID ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// The statement is prepared here, and any failure is passed to
			// ExceptionHandlerServer.handle.
			stmt = con.prepareStatement(CREATELINK);
			createLink(stmt, dp, sysUserID);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
	}
	
	
	
	/**
	 * Binds and executes the link insert, then closes the statement.
	 * @throws SQLException
	 */
	public void createLink( PreparedStatement stmt, DeliveryPoint dp, long sysUserID ) throws SQLException
	{
		stmt.setLong(1, dp.getID() );
		stmt.setLong(2, dp.getID() ); // dp_link_id == dp_id
		// CUSTOMER_LINK_ID gets the customer id, so the point's customer must be set.
		stmt.setLong(3, dp.getCustomer().getID() );
		stmt.setString(4, dp.getCode() );		
		stmt.setString(5, dp.getDescription() );		
		stmt.setLong(6, sysUserID );
		stmt.setTimestamp( 7, new java.sql.Timestamp(System.currentTimeMillis()) );
		
		// Both link columns hold dp.getID(), so the delivery point must already have its final id
		// when this runs.
		stmt.executeUpdate();
		stmt.close();
	}
	
	
	/**
	 * Detaches the delivery point links before the delivery point is removed.
	 */
	protected void actionsBeforeRemovePO( Transaction trans, long id) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;

		try
		{
			// Link rows are detached, not deleted. Every link pointing at this delivery point gets
			// a NULL DELIVERYPOINT_ID and the current user and time.
			String sqlStatement = "update DELIVERYPOINT_LINK set" + 
								"    DELIVERYPOINT_ID = null , " + 
								"    SYSTEMUSER_ID = ? , " +  
								"    TIMESTAMP = ? " +
								"where DELIVERYPOINT_ID = ? ";
								
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong( 1, trans.getSysUserID() );
			stmt.setTimestamp( 2, new java.sql.Timestamp(System.currentTimeMillis()) );
			stmt.setLong(3, id);			
			
			stmt.executeUpdate();
			// Closed on success here, and the finally block closes it again on every path. A
			// second close has no effect under JDBC.
			stmt.close();
				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}	
	}
	
	
	
	/**
	 * Returns the route stops active today, or else those that become active next.
	 */
	public ArrayList getAllRouteStops( Transaction trans, long deliveryPointID) throws ServerArchipelException
	{
		// The key combines the class and the id. Example: id 42 gives "#class
		// obvatia.dal.customer.PDDeliveryPoint#42#".
		Object cacheKey = (new StringBuilder().append("#").append(PDDeliveryPoint.class).append("#").append(deliveryPointID).append("#")).toString();
		try
		{
			// On a hit in cache 4, the cached list is returned as the same instance, so callers
			// share it.
			if (trans.isCaching() && trans.getCacheManager().getCache(4).isCached(cacheKey))
			{
				return (ArrayList) trans.getCacheManager().getCache(4).get(cacheKey);
			}
		}
		catch ( Exception ex )
		{
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;		


		// Today's date is bound to both window limits of the first query and to the lower limit of
		// the second.
		Date currentDate = new java.sql.Date(System.currentTimeMillis());
		
		try
		{
			// A stop counts as current when dateactive is on or before today and dateinactive is
			// after today. A stop active from day 1 with dateinactive day 10 is returned on day 9
			// but not on day 10.
			String sqlStatement = "select b.routestop_id, b.stopnumber, a.routenumber, a.description, a.drivingday_id " +
								"from route a, routestop b where a.route_id = b.route_id " +
								"and b.deliverypoint_id = ? " +
								"and b.dateactive <= ? " + 
								"and b.dateinactive > ? ";
	
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong( 1, deliveryPointID );
			stmt.setDate( 2, currentDate );
			stmt.setDate( 3, currentDate );
			
			rs = stmt.executeQuery();

			// This call consumes the first row. With no current stop, both resources are closed
			// before the variables are reused for the second query.
			if( !rs.next())
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
				// The fallback finds the earliest dateactive after today among this point's stops
				// and returns every stop of the point starting on that day. If there is none, the
				// list stays empty.
				sqlStatement = "SELECT b.routestop_id, b.stopnumber, a.routenumber, a.description, a.drivingday_id " +
								"FROM route a, routestop b " +
								"WHERE a.route_id = b.route_id " +
								"AND b.dateactive =  (" +
								"SELECT MIN(c.dateactive) " +
								"FROM routestop c, route d  " +
								"WHERE c.route_id        = d.route_id  " +
								"AND c.dateactive        > ?  " +
								"AND c.deliverypoint_id = ?  " +
								")  " +
								"AND b.deliverypoint_id = ? ";	
				stmt = con.prepareStatement(sqlStatement);

				stmt.setDate( 1,currentDate);
				stmt.setLong( 2, deliveryPointID );
				stmt.setLong( 3, deliveryPointID );
				rs = stmt.executeQuery();
				al = new ArrayList( rs.getFetchSize());
				while( rs.next())
					al.add( createRouteStop( rs.getLong(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getLong(5)));			
			}
			else
			{
				// The first row was already consumed by the test above, so a do-while adds it
				// before moving on.
				al = new ArrayList( rs.getFetchSize());
				do
					al.add( createRouteStop( rs.getLong(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getLong(5)));			
				while( rs.next());
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}

		}
		try
		{
			if (trans.isCaching())
			{
				// The result is cached under the key even when it is empty, so later calls in a
				// caching transaction skip both queries.
				trans.getCacheManager().getCache(4).addToCache(cacheKey, al);
			}
		}
		catch ( Exception ex )
		{
			ExceptionHandlerServer.addToLogOnly(ex.toString());	
		}
		
		
		return al;		
	}
	
	

	/**
	 * Method createRouteStop.
	 * @param id
	 * @param stopNo
	 * @param routeNo
	 * @param descr
	 * @param day
	 * @return RouteStop
	 */
	private RouteStop createRouteStop( long id, int stopNo, int routeNo, String descr, long day)
	{
		// Builds a route stop whose Route carries only the number, description and driving day id
		// read from the query, not a full route.
		RouteStop ros = new RouteStop(id);

		ros.setStopNumber( stopNo);
		ros.setRoute( new Route());
		ros.getRoute().setRouteNumber( routeNo);
		ros.getRoute().setDescription( descr);
		ros.getRoute().setDrivingDay( new Day( day));

		return ros;
	}



	/**
	 * Method getDeliveryPointsForContainerStickerInAdvance.
	 * @param trans
	 * @param custoemrID
	 * @param deliverypointID
	 * @param stopID
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getDeliveryPointsForContainerStickerInAdvance( Transaction trans, long custoemrID, 
																long deliverypointID, long stopID, long distributionPointID, long departmentId)
					throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// The database code decides which query is built. Only "BDE" and "BNL" get the sticker
		// variant with counts and transport articles.
		boolean isBDE = "BDE".equals(AppServer.getInstance().getDatabaseCode());
		boolean isBNL = "BNL".equals(AppServer.getInstance().getDatabaseCode());
		
		try
		{
			String sqlStatement = null;
			if ( isBDE || isBNL )
			{
				// The first branch lists stored sticker counts per distribution point for the
				// given stop, through containersperstop, limited to active departments,
				// distribution points and delivery points of the customer.
				sqlStatement = "select dp.distributionpoint_id,        dp.distributionpointnumber dipnumber,        dp.description,        d.department_id,        d.departmentnumber depnumber,        d.description,        dvp.deliverypoint_id,        dvp.code dvpcode,        dvp.description,        cps.numberstickers,        cps.remark,        cps.transportarticle_id,        (select ta.code           from transportarticle ta          where cps.transportarticle_id = ta.transportarticle_id)   from department        d,        distributionpoint dp,        deliverypoint     dvp,        containersperstop cps  where d.customer_id = ?    and d.active = 'Y'    and d.department_id = dp.department_id    and dp.active = 'Y'    and dp.deliverypoint_id = dvp.deliverypoint_id    and dvp.active = 'Y'    and cps.distributionpoint_link_id = dp.distributionpoint_id    and cps.stop_id = ? ";
				if ( distributionPointID > 0 )
					sqlStatement += " and dp.distributionpoint_id = ? ";
				if ( deliverypointID > 0 )
					sqlStatement += " and dvp.deliverypoint_id = ? ";
				if ( departmentId > 0 )
					sqlStatement += " and d.department_id = ? ";
				// The second branch adds the standard deliveries of the same customer and stop
				// that have no containersperstop row for that transport article, with 0 stickers
				// and a null remark. As a result, each standard delivery is also listed when no
				// count has been stored.
				sqlStatement = sqlStatement +
								"union all " +
								"select dp.distributionpoint_id, " +
								"       dp.distributionpointnumber dipnumber, " +
								"       dp.description, "+
								"       d.department_id, " +
								"       d.departmentnumber depnumber, " +
								"       d.description, " +
								"       dvp.deliverypoint_id, " +
								"       dvp.code dvpcode, " +
								"       dvp.description, "+
								"       0, "+
								"       null, "+
								"       sd.transportarticle_id, "+
								"       (select ta.code " +
								"          from transportarticle ta " +
								"         where sd.transportarticle_id = ta.transportarticle_id) " +
								"  from department        d, "+
								"       distributionpoint dp, "+
								"       deliverypoint     dvp, "+
								"       standarddelivery  sd, "+
								"       stop              s "+
								"where d.customer_id = ? "+
								"   and d.customer_id = s.customer_link_id " +
								"   and s.stop_id = ? " +
								"   and d.active = 'Y' "+
								"   and d.department_id = dp.department_id "+
								"   and dp.active = 'Y' "+
								"   and dp.deliverypoint_id = dvp.deliverypoint_id "+
								"   and dvp.active = 'Y' " +
								"   and sd.distributionpoint_id = dp.distributionpoint_id " +
								"   and not exists(select 1 "+
								"                    from containersperstop cps "+
								"                   where cps.distributionpoint_link_id = dp.distributionpoint_id "+
								"                     and cps.stop_id = ? "+
								"                     and cps.transportarticle_id = sd.transportarticle_id) ";
				if ( distributionPointID > 0 )
					sqlStatement = sqlStatement + " and dp.distributionpoint_id = ? ";
			}
			else
			{
				// The other databases get a plain nine-column list of active distribution points
				// with their department and delivery point, with no stop involved.
				sqlStatement = "select dp.distributionpoint_id, dp.distributionpointnumber, dp.description        , d.department_id, d.departmentnumber, d.description        , dvp.deliverypoint_id, dvp.code, dvp.description from department d, distributionpoint dp, deliverypoint dvp where d.customer_id = ? " +
							   "      and d.active = 'Y'       and d.department_id = dp.department_id       and dp.active = 'Y'       and dp.deliverypoint_id = dvp.deliverypoint_id       and dvp.active = 'Y' ";
				if ( distributionPointID > 0 )
					sqlStatement += " and dp.distributionpoint_id = ? ";
			}

			// These filters go at the end of the text, which for BDE/BNL is inside the second
			// branch of the union. The first branch received its own copies earlier.
			if ( deliverypointID > 0 )
				sqlStatement += "      and dvp.deliverypoint_id = ? ";
			if ( departmentId > 0 )
				sqlStatement += "and d.department_id = ?";												
			// The group by refers to the sd alias, so it belongs to the second branch. The order
			// by then sorts the whole union by the column aliases depnumber, dipnumber and
			// dvpcode.
			if ( isBDE || isBNL )
				sqlStatement += "  group by dp.distributionpoint_id, " +
								"          dp.distributionpointnumber, "+
								"          dp.description, "+
								"          d.department_id, " +
								"          d.departmentnumber, " +
								"          d.description, " +
								"          dvp.deliverypoint_id, " +
								"          dvp.code, " +
								"          dvp.description, " +
								"          sd.transportarticle_id "+
								" order by depnumber, dipnumber, dvpcode ";
			else
				sqlStatement += "order by d.departmentnumber, dp.distributionpointnumber, dvp.code";
	
			stmt = con.prepareStatement(sqlStatement);

			// Bind order must follow the placeholders in the text as built: customer; the
			// distribution point only outside BDE/BNL; then for BDE/BNL: stop, optional
			// distribution point, optional delivery point and department, customer, stop, stop,
			// optional distribution point; then the optional delivery point and department.
			// Example for BDE with distributionPointID and departmentId > 0: 1 customer, 2 stop,
			// 3 distribution point, 4 department, 5 customer, 6 stop, 7 stop, 8 distribution
			// point, 9 department.
			int idx = 1;
			stmt.setLong( idx++, custoemrID);
			if ( !( isBDE || isBNL ) && distributionPointID > 0 )
				stmt.setLong(idx++, distributionPointID );
			
			if ( isBDE || isBNL )
			{
				stmt.setLong(idx++, stopID );
				if ( distributionPointID > 0 )
					stmt.setLong(idx++, distributionPointID );
				if ( deliverypointID > 0 )
					stmt.setLong(idx++, deliverypointID );
				if ( departmentId > 0 )
					stmt.setLong(idx++, departmentId );
				stmt.setLong( idx++, custoemrID);
				stmt.setLong(idx++, stopID );
				stmt.setLong(idx++, stopID );
				if ( distributionPointID > 0 )
					stmt.setLong(idx++, distributionPointID );				
			}
			if ( deliverypointID > 0 )
				stmt.setLong(idx++, deliverypointID );
			if ( departmentId > 0 )
				stmt.setLong(idx++, departmentId );				

			rs = stmt.executeQuery();

			al = new ArrayList( rs.getFetchSize());
			DistributionPoint dp = null;
			ContainersPerStop cps = null;
			while( rs.next())
			{
				// Each row becomes a ContainersPerStop holding a DistributionPoint with its
				// department and delivery point. Columns 1 to 9 have the same layout in both
				// queries.
				idx = 1;
				cps = new ContainersPerStop();
				dp = new DistributionPoint(rs.getLong(idx++));
				dp.setDistributionPointNumber( rs.getLong(idx++));
				dp.setDescription( rs.getString(idx++));
				dp.setDepartment( new Department(rs.getLong(idx++)));
				dp.getDepartment().setNumber( rs.getLong(idx++));
				dp.getDepartment().setDescription( rs.getString(idx++));
				dp.setDeliveryPoint( new DeliveryPoint(rs.getLong(idx++)));
				dp.getDeliveryPoint().setCode( rs.getString(idx++));
				dp.getDeliveryPoint().setDescription( rs.getString(idx++));
				cps.setDistributionPoint( dp );
				if ( isBDE || isBNL )
				{
					// Columns 10 to 13 (sticker count, remark, transport article id and code)
					// exist only in the BDE/BNL query, so they are read only there.
					cps.setNumberStickers( rs.getLong(idx++) );
					cps.setRemark( rs.getString(idx++) );
					cps.setTransportArticle( new TransportArticle(rs.getLong(idx++)));
					cps.getTransportArticle().setCode( rs.getString(idx++)); 
				}
				al.add(cps);
			}
				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
					
		return al;		
	}
	
	

	/**
	 * Method prepDeliveryPointOverviewStmt.
	 * @param trans
	 * @param customerNumber
	 * @param custType
	 * @return PreparedStatement
	 * @throws ServerArchipelException
	 */
	public PreparedStatement prepDeliveryPointOverviewStmt( Transaction trans, long customerNumber, int custType, boolean selectOnly) throws ServerArchipelException 
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = " ";
			// Without selectOnly, the query is wrapped as an existence test that returns one row,
			// "select 1 from dual where exists (", and the closing parenthesis is added at the
			// end.
			if ( !selectOnly )
				sqlStatement = sqlStatement + "select 1 from dual where exists ( ";
			
			// debtor
			if ( custType == 2 )
			{
			 sqlStatement = sqlStatement + "select " + ( selectOnly ? " d.code, d.description, b.code, d.deliverypoint_id, c1.customer_id, b.businessunit_id, d.active, c1.customernumber, b.description " : " 1 " ) +
									"  from deliverypoint d, customer c, customer debt, customer c1" + (selectOnly ? ", businessunit b " : "" ) +
                                    " where c.debtor_id = debt.customer_id " +
                                    "   and c1.debtor_id = debt.customer_id " +
									"   and c1.customer_id = d.customer_id " +
                                    "   and c.customernumber = ? "+
                                    ( selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "" );
			}

			// master account
			if ( custType == 3 )
			{
			 sqlStatement = sqlStatement + "select " + ( selectOnly ? " d.code, d.description, b.code, d.deliverypoint_id, c1.customer_id, b.businessunit_id, d.active, c1.customernumber, b.description " : " 1 " ) +
									"  from deliverypoint d, customer c, customer ma, customer c1" + (selectOnly ? ", businessunit b " : "" ) +
                                    " where c.masteraccount_id = ma.customer_id " +
                                    "   and c1.masteraccount_id = ma.customer_id " +
									"   and c1.customer_id = d.customer_id " +
                                    "   and c.customernumber = ? "+
                                    ( selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "" );
			}
			
			// common customer
			if ( custType == 1 )
			{
			 sqlStatement = sqlStatement + " select " + ( selectOnly ? " d.code, d.description, b.code, d.deliverypoint_id, coc.customer_id, b.businessunit_id, d.active, coc.customernumber, b.description " : " 1 " ) +
									"  from deliverypoint d, customer c, customer coc" + (selectOnly ? ", businessunit b " : "" ) +
									" where c.commoncustomer_id = coc.customer_id "+
									" and coc.customer_id = d.customer_id " +
									"   and c.customernumber = ? "+
									" and (nvl(coc.commoncustomer_id, 0) = 0 or coc.commoncustomer_id <> coc.customer_id) " +
									( selectOnly ? "   and coc.defaultbusinessunit_id = b.businessunit_id " : "" ) +
									"union all " +
									"select " + ( selectOnly ? " d.code, d.description, b.code, d.deliverypoint_id, c1.customer_id, b.businessunit_id, d.active, c1.customernumber, b.description " : " 1 " ) +
									"  from deliverypoint d, customer c, customer coc, customer c1" + (selectOnly ? ", businessunit b " : "" ) +
									" where c.commoncustomer_id = coc.customer_id " +
									"   and c1.commoncustomer_id = coc.customer_id " +
									"   and c1.customer_id = d.customer_id " +
									"   and c.customernumber = ? "+
									( selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "" );
			}
			
			// With selectOnly, the rows are sorted by column 2 (description) and then column 8
			// (customer number). Otherwise the exists wrapper is closed.
			sqlStatement = sqlStatement + ( selectOnly ? " order by 2, 8  " : " ) " );
			
			stmt = con.prepareStatement(sqlStatement);

			// One customer number is bound for types 2 and 3, and two for type 1, one per union
			// branch.
			int index = 1;
			if ( custType == 2 )
				stmt.setLong( index++, customerNumber);  
			if ( custType == 3 )
				stmt.setLong( index++, customerNumber);  
			if ( custType == 1 )
			{
				stmt.setLong( index++, customerNumber);  
				stmt.setLong( index++, customerNumber);  
			}

			// The statement is handed over open, and the caller must execute it and close it.
			return stmt;				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		// Reached only when building the statement failed and ExceptionHandlerServer.handle
		// returned.
		return null;

	}



	/**
	 * @see IPDDeliveryPoint#getDeliveryPointOverview(Transaction, long, int)
	 */
	@Override
	public ArrayList getDeliveryPointOverview( Transaction trans, long customerNumber, int custType)  throws ServerArchipelException
	{
		PreparedStatement stmt = null;		
		ResultSet rs = null;
		ArrayList al = null;
		
		try
		{
			// Asks for the full column list, and a null statement makes the method return null.
			stmt = prepDeliveryPointOverviewStmt( trans, customerNumber, custType, true);
			if ( stmt == null )
				return null;
			rs = stmt.executeQuery();

			while( rs.next())
			{
				// Columns by position: 1 code, 2 description, 3 business unit code, 4 delivery
				// point id, 5 customer id, 6 business unit id, 7 active, 8 customer number, 9
				// business unit description.
				DeliveryPoint dp = new DeliveryPoint( rs.getLong( 4 ));
				dp.setCode( rs.getString( 1 ));
				dp.setDescription( rs.getString( 2 ));
				dp.setCustomer( new Customer( rs.getLong( 5 )));
				dp.getCustomer().setDefaultBU( new BusinessUnit (rs.getLong( 6 )));
				dp.getCustomer().getDefaultBU().setCode( rs.getString( 3 ));
				dp.getCustomer().getDefaultBU().setDescription( rs.getString( 9 ));
				dp.setActive( rs.getString( 7 ).equals("Y"));
				dp.getCustomer().setNumber( rs.getLong( 8 ));
				// The list is created only on the first row, so an empty result returns null
				// rather than an empty list.
				if ( al == null )
					al = new ArrayList();
				al.add( dp );
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		return al;		
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#existsDeliveryPointOverview(Transaction, long, int)
	 */
	@Override
	public boolean existsDeliveryPointOverview( Transaction trans, long customerNumber, int custType)  throws ServerArchipelException
	{
		PreparedStatement stmt = null;		
		ResultSet rs = null;
		
		try
		{
			// Runs the full listing query and reports whether it yields at least one row, so it
			// depends on the same customer type rules.
			stmt = prepDeliveryPointOverviewStmt( trans, customerNumber, custType, true);
			if ( stmt == null )
				return false;
			rs = stmt.executeQuery();

			return rs.next(); 
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		return false;		
	}





	/**
	 * @see IPDDeliveryPoint#ExistsDeliveryPoint(Transaction, long, String) 
	 */
	@Override
	public long ExistsDeliveryPoint( Transaction trans, long custID, String dpCode ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = trans.getConnection();
		
		try 
		{
			// Returns the id of the customer's delivery point with this code, or -1 when there is
			// none. If several rows match, the first one returned by the database wins.
			String sqlStatement = "select DELIVERYPOINT_ID from DELIVERYPOINT where CUSTOMER_ID = ? and CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, custID);
			stmt.setString( 2, dpCode );		
			
			rs = stmt.executeQuery();
			if (rs.next())
			{
				return rs.getLong(1);
			}
			return -1;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}

		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		return -1;		
	}


	
	/**
	 * @see IPDDeliveryPoint#getDeliveryPointForRoutePlanningInfoExport(Transaction, long)
	 */
	@Override
	public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport( Transaction trans, long customerID ) 
								 throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryPoint dp = null;
		
		try
		{
			// Joins the address, and the order by code means only the first point of the customer
			// is used. It is returned with its address fields and opening hours, or null when the
			// customer has no delivery point with an address.
			String sqlStatement = "select dp.deliverypoint_id, dp.code, dp.description, dp.active, dp.sortaddress, \n" + 
								  "        dp.deliveryaddress_id, a.street, a.city, a.zipcode \n" +
								  " from deliverypoint dp, address a \n" +
								  " where dp.customer_id = ? \n" +
								  "       and dp.deliveryaddress_id = a.address_id \n" +
								  " order by dp.code ";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong( 1, customerID );
			
			rs = stmt.executeQuery();

			if ( rs.next() )
			{
				int idx = 1;
				dp = new DeliveryPoint( rs.getLong(idx++) );
				dp.setCode( rs.getString(idx++) );
				dp.setDescription( rs.getString(idx++) );
				dp.setActive( "Y".equals( rs.getString(idx++) ));
				dp.setSortAddress( rs.getString(idx++) );
				dp.setDeliveryAddress( new Address( rs.getLong(idx++) ));
				dp.getDeliveryAddress().setStreet( rs.getString(idx++) );
				dp.getDeliveryAddress().setCity( rs.getString(idx++) );
				dp.getDeliveryAddress().setZipCodeNotNull( rs.getString(idx++) );
			    dp.setOpeningHours( pdDeliveryPointOpeningHour.loadAll( trans, dp.getID()));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		
		return dp;
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#getFirstDEliveryPoint(Transaction, long)
	 */
	@Override
	public DeliveryPoint getFirstDEliveryPoint( Transaction trans, long customerID ) 
												throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryPoint dp = null;
		
		try
		{
			// Returns only the id and code of the customer's point with the lowest code, or null
			// when the customer has none.
			String sqlStatement = "select dp.deliverypoint_id, dp.code " + "\n" +
								  " from deliverypoint dp " + "\n" +
								  " where dp.customer_id = ? " + "\n" +
								  " order by dp.code ";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong( 1, customerID );
			
			rs = stmt.executeQuery();

			if ( rs.next() )
			{
				dp = new DeliveryPoint( rs.getLong(1) );
				dp.setCode( rs.getString(2) );
			}
			else 
				return null;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		
		return dp;
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#getMainCustDelPointForDelPoint(Transaction, long, String)
	 */
	@Override
	public ArrayList getMainCustDelPointForDelPoint ( Transaction trans, long delPointID, String activeYN) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try
		{
			// Follows the point's main customer delivery point reference. Since the filter is one
			// delivery point id, the list holds at most one entry, and the activeYN rule works as
			// in getInfoCollection.
			String sqlStatement = "select maindp.deliverypoint_id, maindp.code, maindp.description\n" +
								  "from deliverypoint dp, deliverypoint maindp\n" +
								  "where dp.maincustomerdeliverypoint_id = maindp.deliverypoint_id\n" +
								  "and dp.deliverypoint_id = ? ";
			
			if ( activeYN != null && ! activeYN.equals(""))
			{
				sqlStatement += " AND maindp.ACTIVE = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, delPointID);  
			if( activeYN != null && ! activeYN.equals(""))
			{
				stmt.setString(2, activeYN);  
			}

			rs = stmt.executeQuery();

			al = new ArrayList( rs.getFetchSize());
			
			while (rs.next())
			{
				int idx = 1;
				DeliveryPoint dp = new DeliveryPoint(rs.getLong(idx++));
				dp.setCode(rs.getString(idx++));
				dp.setDescription(rs.getString(idx++));
				al.add(dp);
			}
				
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}

		}
					
		return al;				
	}
 
	
	
	/**
	 * @see IPDDeliveryPoint#getDeliveryPointForDistribPoint(Transaction, long)
	 */
	@Override
	public DeliveryPoint getDeliveryPointForDistribPoint( Transaction trans, long distribPointID )
	 								throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryPoint dp = null;
		
		try
		{
			// Finds the delivery point that owns the distribution point and then fills it
			// completely through load, which may answer from cache 5.
			String sqlStatement = "select dp.deliverypoint_id\n" +
								  "  from deliverypoint dp, distributionpoint dip\n" +
								  " where dp.deliverypoint_id = dip.deliverypoint_id\n" +
	 							  "   and dip.distributionpoint_id = ?\n";
				   
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong( 1, distribPointID );

			rs = stmt.executeQuery();

			if ( rs.next() )
			{
				dp = new DeliveryPoint( rs.getLong(1) );
				load( trans, dp );
			}
			else 
				return null;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		
		return dp;
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#getDeliveryPointForWebCustomer(Transaction, long, long)
	 */
	@Override
	public ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer( Transaction trans, long custID, long webUserId)
					throws ServerArchipelException
	{
		ArrayList al = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = trans.getConnection();

		try
		{	
			// Returns the customer's active points only if the web user is linked to that customer
			// in webusercustomer. Otherwise the list is empty.
			String sqlStatement = "select dp.deliverypoint_id, dp.code, dp.maincustomerdeliverypoint_id, \n" +
								  "dp.description from deliverypoint dp, webusercustomer wuc \n" +
								  "where dp.customer_id = wuc.customer_id\n" +
								  "and dp.active = 'Y'\n" +
								  "and wuc.customer_id = ?\n" +
								  "and wuc.webuser_id = ?"; 

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong( 1, custID);			
			stmt.setLong( 2, webUserId);			

			rs = stmt.executeQuery();

			while ( rs.next() ) 
			{	
				DeliveryPoint deliveryPoint = new DeliveryPoint( rs.getLong(1) );
				deliveryPoint.setCode( rs.getString(2) );
				// getLong gives 0 for a NULL column, so every point gets a main customer delivery
				// point object, with id 0 when it has none.
				deliveryPoint.setMainCustomerDeliveryPoint( new DeliveryPoint (rs.getLong(3))); 
				deliveryPoint.setDescription( rs.getString(4) );
				al.add( deliveryPoint );
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);			
		}

		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
		return al;	
	}
	
	
	
	/**
	 * @see IPDDeliveryPoint#updateDeliveryPointForReplacedPerson(Transaction, long, long)
	 */
	@Override
	public void updateDeliveryPointForReplacedPerson( Transaction trans, long contactPersonID, long replaceContactPersonID) 
				throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		
		try
		{
			// Moves every delivery point from the old contact person to the replacement in one
			// statement.
			sqlStatement = "update deliverypoint d\n" +
                    "   set d.contactperson_id = ?\n" +
                    " where d.contactperson_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1,replaceContactPersonID);
			stmt.setLong(2,contactPersonID);
			stmt.executeUpdate();					
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
		}

		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
	}

	
	
	/**
	 * @see IPDDeliveryPoint#updateGPSCoordinates(Transaction, long, long, RouteTransaction)
	 */
	@Override
	public void updateGPSCoordinates( Transaction trans, long deliveryPoint_ID, long customer_ID, RouteTransaction routeTrans) 
				throws ServerArchipelException
	{		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		
		try
		{
			// The coordinates come from the route transaction's first and second string values,
			// with its PDA creation time as the GPS timestamp. The row is also stamped with the
			// transaction's user and the current time.
			sqlStatement = "update deliverypoint d\n" +
                    " set d.gpslatitude = ?, d.gpslongitude = ?," +
                    "d.gpstimestamp = ?, d.systemuser_id = ?, d.timestamp = ? " ;
			String sqlWhere = "";		
			// A delivery point id above zero updates that single point, and it takes precedence
			// over the customer id. Otherwise a customer id above zero updates all of that
			// customer's points.
			if (deliveryPoint_ID > 0)
				sqlWhere = " where d.deliverypoint_id = ? ";
			else if (customer_ID > 0)
				sqlWhere = " where d.customer_id = ? ";						
			sqlStatement = sqlStatement + sqlWhere;
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1,routeTrans.getStringValue1());
			stmt.setString(2,routeTrans.getStringValue2());
			stmt.setTimestamp(3, routeTrans.getPdaCreationTimestamp());
			stmt.setLong(4, routeTrans.getSystemUserID());
			stmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
			if (deliveryPoint_ID > 0)
				stmt.setLong(6,deliveryPoint_ID);
			else if (customer_ID > 0)
				stmt.setLong(6,customer_ID);
				
			stmt.executeUpdate();					
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
		}

		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
	}



	/**
	 * @see IPDDeliveryPoint#getAllDeliveryPointsForRA(Transaction, java.util.List)
	 */
	@Override
	public ArrayList<DeliveryPointDTO> getAllDeliveryPointsForRA( Transaction trans, List<Customer> customerList) 
	throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryPointDTO> list = null;
		String sqlStatement = null;

		try
		{
			
			// A null or empty customer list returns null without querying.
			if (customerList == null || customerList.size() < 1)
			{
				return null;
			}
			
			sqlStatement = "select d.deliverypoint_id, \r\n" + 
					   "       d.customer_id, \r\n" +
					   "       d.code, \r\n" +
					   "       d.description, \r\n" + 
					   "       d.active\t\r\n" +
					   "  from deliverypoint d\r\n" +
					   " where d.customer_id in ";

			// The ids are written into the text as an IN list. Customers with ids 7 and 9 give
			// "(7, 9)", because each id is followed by ", " except the last, which gets ")".
			StringBuilder customerIDs = new StringBuilder("(");

			int index = 1;
			// index starts at 1 and is raised after each customer, so it equals the list size
			// exactly at the last element.
			for (Iterator<Customer> it=customerList.iterator();it.hasNext();index++)
			{		
				Customer cust = it.next();
				ABSUtil.concatenateStringsToStringBuilder(customerIDs,new String[]{ cust.getID()
																				+ ((index == customerList.size()) ? ")" : ", ")
																			});										  
			}
			sqlStatement = sqlStatement + customerIDs.toString();
						
			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			list = new ArrayList<DeliveryPointDTO>( rs.getFetchSize());
		
			while (rs.next())
			{
				DeliveryPointDTO dpDTO = new DeliveryPointDTO();
				dpDTO.setDeliveryPointID(rs.getLong(1));
				dpDTO.setCustomerID(rs.getLong(2));
				dpDTO.setDeliveryPointCode(rs.getString(3));
				dpDTO.setDeliveryPointDescription(rs.getString(4));
				dpDTO.setActiveYN("Y".equals(rs.getString(5)));
				list.add(dpDTO);
			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			// A failing query returns null after ExceptionHandlerServer.handle, the same result as
			// an empty input.
			return null;
		}

		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}	
		
		return list;
	}
	
	
	
	
	/**
	 * @see IPDDeliveryPoint#inactivateAllContainerUsageReportsByEmail( Transaction, long)
	 */
	@Override
	public void inactivateAllContainerUsageReportsByEmail( Transaction trans, long customerID) 
				throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		
		try
		{
			// Turns off the container usage report by email for every delivery point of the
			// customer. This is the flag that create and store write as CNTUsageReportToEmail.
			sqlStatement = "UPDATE DELIVERYPOINT DP SET DP.CNTUSAGEREPORTTOEMAIL = 'N' WHERE DP.CUSTOMER_ID = ?";  

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1,customerID);
			
			stmt.executeUpdate();					
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
		}

		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);			
			}
		}
	}
		
}
