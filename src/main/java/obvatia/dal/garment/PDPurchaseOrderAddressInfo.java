/*
 * Maps a purchase-order address object to and from the PURCHASEORDERADDRESSINFO table, whose row
 * key PURCHASEORDERHEADER_ID is the object's own ID. The constructor passes the insert, update and
 * delete statements to PDPOChild and sets the LOAD query. load fills an object by column position,
 * and create and store both run createOrStore, which binds values in the column order of those
 * statements. Failures in load and in the ID-based remove go through
 * ExceptionHandlerServer.handle, while the statement-level methods let SQLException reach their
 * caller.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.dal.PDPOChild;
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

@Repository
public final class PDPurchaseOrderAddressInfo extends PDPOChild<PurchaseOrderAddressInfo> implements IPDPurchaseOrderAddressInfo{
	public PDPurchaseOrderAddressInfo(){
		super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
		// LOAD lists all 13 columns, but load reads only positions 2 to 11: the key is already on
		// the object, and SYSTEMUSER_ID and TIMESTAMP are not copied back.
		LOAD = "select PURCHASEORDERHEADER_ID, NAME, EXTRANAME1, EXTRANAME2, CONTACTPERSON, STREET1, STREET2, ZIPCODE, CITY, COUNTY, STATE, SYSTEMUSER_ID, TIMESTAMP " 
				+ "\t from PURCHASEORDERADDRESSINFO where PURCHASEORDERHEADER_ID = ? ";
	}

	public void load(Transaction trans, PurchaseOrderAddressInfo po )
			throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			conn = trans.getConnection();
			stmt = conn.prepareStatement( LOAD );
			PurchaseOrderAddressInfo poAddressInfo = po;
			stmt.setLong(1,poAddressInfo.getID());
			rs = stmt.executeQuery();
			// Only the first row is read. If there is none, an SQLException carrying NO_DATA_FOUND
			// is raised and passed to the handler in the catch below.
			if( rs.next() ){
				int i=2;
				poAddressInfo.setName(rs.getString(i++));
				poAddressInfo. setExtraName1(rs.getString(i++));
				poAddressInfo.setExtraName2(rs.getString(i++));
				poAddressInfo.setContactPerson(rs.getString(i++));
				poAddressInfo.setStreet1(rs.getString(i++));
				poAddressInfo.setStreet2(rs.getString(i++));
				poAddressInfo.setZipCode(rs.getString(i++));
				poAddressInfo.setCity(rs.getString(i++));
				poAddressInfo.setCounty(rs.getString(i++));
				poAddressInfo.setState(rs.getString(i++));
				poAddressInfo.setDbFlag('U');
			} 
			else{
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch ( Exception ex ){
			ExceptionHandlerServer.handle( ex );
		} finally{
			// Only the result set and statement are closed; the connection came from the
			// Transaction and is left open.
			try{
				if( rs != null )
					rs.close();
				if( stmt != null )
					stmt.close();
			} catch ( Exception ex ){
				ExceptionHandlerServer.handle( ex );
			}
		}		
	}

	public ArrayList loadAll(Transaction trans, long purchaseorderline_id)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Delegates to the inherited getCollection with a single condition on purchaseOrderHeader,
		// using the supplied ID as its value.
		sc.addCondition("purchaseOrderHeader", 1, Long.valueOf(purchaseorderline_id), 9);
		return getCollection(trans, sc);
	}

	public long createOrStore(PreparedStatement stmt, long parent_id,
			PersistentObject po, long user,  boolean create) throws SQLException {
		PurchaseOrderAddressInfo poAddressInfo = (PurchaseOrderAddressInfo)po;
		// Positions depend on the mode. On create the ID is bound first, so name is 2, state 11,
		// user 12 and timestamp 13. On store the ID goes last, so name is 1, state 10, user 11,
		// timestamp 12 and ID 13, matching the update's WHERE clause.
		int i = 1;
		if(create)
		stmt.setLong(i++,poAddressInfo.getID());
		stmt.setString(i++, poAddressInfo.getName());
		stmt.setString(i++, poAddressInfo.getExtraName1());
		stmt.setString(i++, poAddressInfo.getExtraName2());				
		stmt.setString(i++, poAddressInfo.getContactPerson());
		stmt.setString(i++, poAddressInfo.getStreet1());
		stmt.setString(i++, poAddressInfo.getStreet2());
		// A null zip code is bound as an explicit VARCHAR null; the other strings go to setString
		// as they are.
		if( poAddressInfo.getZipCode() != null )
				stmt.setString(i++, poAddressInfo.getZipCode());
		else
				stmt.setNull(i++, Types.VARCHAR); 						

		stmt.setString(i++, poAddressInfo.getCity());
		stmt.setString(i++, poAddressInfo.getCounty());
		stmt.setString(i++, poAddressInfo.getState());
		stmt.setLong(i++, user);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if(!create)
			stmt.setLong(i++, poAddressInfo.getID());
			
		int rows = stmt.executeUpdate();
		// Only an update that touches no row is an error. An insert's row count is not checked,
		// and this SQLException propagates to the caller instead of being handled here.
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return poAddressInfo.getID();

	}

	public long create(PreparedStatement stmt, long parent_id, PurchaseOrderAddressInfo po, long user) throws SQLException {
			return createOrStore(stmt, parent_id,po, user, true);
	}
	public void store(PreparedStatement stmt, long parent_id,PurchaseOrderAddressInfo po, long user) throws SQLException {
		createOrStore(stmt, parent_id,po,user, false);
	}

	protected void remove(PreparedStatement stmt, long parent_id, PurchaseOrderAddressInfo po) throws SQLException {
		PurchaseOrderAddressInfo poAddressInfo = po;
		// Runs the delete for this object's ID without checking how many rows it removed, unlike
		// the Transaction-based remove.
		stmt.setLong( 1, poAddressInfo.getID());
		stmt.execute();		
	}

	public void remove(Transaction trans, long purchaseorderline_id)
		throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try{
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, purchaseorderline_id);
			int rows = stmt.executeUpdate();
			// Zero deleted rows is reported as a missing record with NO_DATA_FOUND.
			if( rows == 0 ){
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch( Exception e ){
			ExceptionHandlerServer.handle( e );
		} finally{
			try{
				if( stmt != null )
					stmt.close();
			} catch( Exception e ){
				ExceptionHandlerServer.handle( e );
			}
		}			
	}

	public long getParentID(PersistentObject po) {
		PurchaseOrderAddressInfo poAddressInfo = (PurchaseOrderAddressInfo)po;
		// Returns the object's own ID, since the header ID serves both as this row's key and as
		// its parent reference.
		return poAddressInfo.getID();
	}

	public String getErrorMessage(PersistentObject po) {
		PurchaseOrderAddressInfo poAddressInfo = (PurchaseOrderAddressInfo)po;
        return poAddressInfo.toString();
	}

	private static String getSQLInsert(){
		// The count passed to getParams equals the 13 columns listed, which matches the 13 values
		// the create path binds.
		return 	"insert into PURCHASEORDERADDRESSINFO (PURCHASEORDERHEADER_ID, NAME, EXTRANAME1, EXTRANAME2, CONTACTPERSON, STREET1, STREET2, ZIPCODE, CITY, COUNTY, STATE, SYSTEMUSER_ID, TIMESTAMP ) " +  
		"\tvalues ( " + getParams( 13 ) + " )";
	}
	private static String getSQLUpdate(){
		return 	"update PURCHASEORDERADDRESSINFO  set NAME = ?, EXTRANAME1 = ?, EXTRANAME2 = ?, CONTACTPERSON = ?,  " +
				"\tSTREET1 = ?, STREET2 = ?, ZIPCODE = ?, CITY = ?, COUNTY = ?, STATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where PURCHASEORDERHEADER_ID = ? ";
	}
	private static String getSQLDelete(){
		return 	"delete from PURCHASEORDERADDRESSINFO where PURCHASEORDERHEADER_ID = ? ";
	}	
}
