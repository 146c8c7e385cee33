/*
 * Reads and writes consignment notes in the CONSIGNMENTNOTE table over JDBC, and runs the special
 * queries that list notes per customer, route, web user or e-mail run. The constructor sets the
 * insert, update, load, delete and lock SQL, and the inherited persistence flow fills their
 * parameters through createOrStore and reads rows back through loadInfo, so column order in those
 * strings and the bind or read order in the methods must stay in step. After each create or store,
 * a note number that turns out to be duplicated is replaced from a per-business-unit sequence. The
 * list queries read the integer settings CONSNOTEPERBU and SENDEMAILCONSIGNMENTNOTE and the
 * boolean setting CORRTICKETONCONSNOTE to decide which filters to add, and they share one row
 * mapper for the route and customer searches.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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

/**
 *	This is the Persistence Delegate for the persistent class ConsignmentNote.
 */

@Repository
public final class PDConsignmentNote extends PersistenceDelegate<ConsignmentNote> implements IPDConsignmentNote {
	
	/**
	 * Persistence delegates used only by loadDetails to fill the customer, department and delivery
	 * point that a loaded note refers to by ID.
	 */
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDeliveryPoint pdDeliveryPoint;
	
	/**
	 * Constructor
	 */
	public PDConsignmentNote() {
		// The 17 columns here must match, in order, the 17 parameters bound by createOrStore;
		// STORE repeats the same list and adds an 18th parameter for the where clause, and LOAD
		// reads them back in the same order in loadInfo.
		CREATE = "insert into CONSIGNMENTNOTE ("
			+ "consignmentnote_id, consignmentnotenumber, businessunit_id, customer_link_id, deliverydate, year \t"
			+ ", week, daynumber, route_id, stopnumber, department_link_id, deliverypoint_link_id, externalordernumber, systemuser_id, timestamp"
			+ ", \tstatus, emailstatus "
			+ ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		// The primary key is set again to itself, so createOrStore can bind the ID at position 1
		// for both insert and update.
		STORE = "update CONSIGNMENTNOTE set "
			+ "consignmentnote_id = ?, consignmentnotenumber = ?, businessunit_id = ?, customer_link_id = ?, deliverydate = ?, "
			+ " \tyear = ?, week = ?, daynumber = ?, route_id = ?, stopnumber = ?, department_link_id = ?, deliverypoint_link_id = ?, "
			+ " externalordernumber = ?, systemuser_id = ?, "
			+ " timestamp = ?, status = ?, emailstatus = ?  "
			+ " where consignmentnote_id = ?";
		LOAD= "select consignmentnote_id, consignmentnotenumber, businessunit_id, customer_link_id, deliverydate, year \t"
			+ ", week, daynumber, route_id, stopnumber, department_link_id, deliverypoint_link_id, externalordernumber, systemuser_id, timestamp "
			+ " , status, emailstatus "
			+ " from CONSIGNMENTNOTE where consignmentnote_id = ? ";
		REMOVE = "delete from CONSIGNMENTNOTE where consignmentnote_id = ?";
		// The lock statement depends on the database type, so it is built by a static helper at
		// construction time.
		LOCK_AND_GET_UPD_INFO = PDConsignmentNote.getLockAndGetUpdateInfo();
	}
	
	/**
	 * Returns a Collection that contains all the consignment notes matching the selection criteria.
	 * @param trans The transaction.
	 * @param sc The selection criteria.
	 * @return ArrayList Collection that contains all the found objects.
	 * @throws ServerArchipelException When the method fails.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {		
		// Builds an open-ended query, appends the criteria as a where clause, and maps each row to
		// a ConsignmentNote with only IDs set on the referenced business unit, customer, route,
		// department and delivery point.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		try {
		    // "0=0" lets the optional criteria be appended with a plain " AND " whether or not any
		    // exist.
		    String sqlStatement = "SELECT *  FROM CONSIGNMENTNOTE WHERE 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement =  sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause; with null criteria the
			// statement has no placeholders.
			if (sqlWhere != null) doBindVariables(stmt, sc); 
		    rs = stmt.executeQuery();
			// The fetch size is only a driver hint, used here as the initial capacity, not as the
			// number of rows.
			list = new ArrayList(rs.getFetchSize());
			while (rs.next()) { 
				long id = rs.getLong(1);
				int index = 1;
		        index++;	
				ConsignmentNote consignmentnote = new ConsignmentNote(id);
    		    consignmentnote.setNoteNumber(rs.getLong(index++));
    			consignmentnote.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
    			consignmentnote.setCustomer(new Customer(rs.getLong(index++)));
    			consignmentnote.setDeliveryDate(rs.getDate(index++));
				long linkID = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing link
				// apart from ID 0 and to leave the reference null.
				if (rs.wasNull()){
		            consignmentnote.setRoute(null);
				}
	            else{
	                consignmentnote.setRoute(new Route(linkID));
			    }
			    consignmentnote.setStopNumber(rs.getInt(index++));
				linkID = rs.getLong(index++);
				if (rs.wasNull()){
		            consignmentnote.setDepartment(null);
 				}
 	            else{
		            consignmentnote.setDepartment(new Department(linkID));
				}
				linkID = rs.getLong(index++);
				if (rs.wasNull()){
		            consignmentnote.setDeliveryPoint(null);
 				}
 	            else{
		            consignmentnote.setDeliveryPoint(new DeliveryPoint(linkID));
				}
    			consignmentnote.setExternalOrder(rs.getString(index++));
                consignmentnote.setSystemUserID(rs.getLong(index++));
                consignmentnote.setTimestamp(rs.getTimestamp(index++));
	            consignmentnote.setStatus(rs.getInt(index++));
	            consignmentnote.setEmailStatus(rs.getInt(index++));
	            list.add(consignmentnote);
			}
		}
		catch(Exception e) {
			// Errors go to the server exception handler; if it returns instead of throwing, list
			// may still be null or partly filled.
			ExceptionHandlerServer.handle(e);
		}
		finally {
	        // Closing happens in finally so the result set and statement are released even when
	        // mapping fails.
	        try {
	            if (rs != null) 
	                rs.close();
	            if (stmt != null) 
	                stmt.close();
	        }
	        catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
	        }
		}
	    return list;
	}
	
	/**
	 * Looks for the basedata of the object that is specified by the primary key, as it could be stored in the database.
	 * This method retrieves the data from all levels and stores it into an object at the highest level.
	 * @param conn Connection to the database.
	 * @param stmt Prepared statement to be used.
	 * @param po The consignment note whose id is used and whose data is filled in.
	 * @throws Exception When the method fails.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ConsignmentNote po) 
	    throws Exception 
	{ 
		
		int index = 1;
		ResultSet rs = null;
		try {
			ConsignmentNote consignmentnote = po;
			// Only the ID placeholder is bound; the note object passed in is both the key source
			// and the target that gets filled.
			stmt.setLong(1, consignmentnote.getID());
		    index++;
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Column 1 is the ID already known from the object, so reading starts at column 2.
				index = 2;
	            consignmentnote.setNoteNumber(rs.getLong(index++));
    			consignmentnote.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
    			consignmentnote.setCustomer(new Customer(rs.getLong(index++)));
    			consignmentnote.setDeliveryDate(rs.getDate(index++));
				// year, week and daynumber are not read
				index++;
				index++;
				index++;
				// As in the other mappers, a NULL link column leaves the reference null instead of
				// creating an object with ID 0.
				long linkID = rs.getLong(index++);
				if (rs.wasNull()){
		            consignmentnote.setRoute(null);
				}
	            else{
	                consignmentnote.setRoute(new Route(linkID));
			    }
			    consignmentnote.setStopNumber(rs.getInt(index++));
				linkID = rs.getLong(index++);
				if (rs.wasNull()){
		            consignmentnote.setDepartment(null);
 				}
 	            else{
		            consignmentnote.setDepartment(new Department(linkID));
				}
				linkID = rs.getLong(index++);
				if (rs.wasNull()){
		            consignmentnote.setDeliveryPoint(null);
 				}
 	            else{
		            consignmentnote.setDeliveryPoint(new DeliveryPoint(linkID));
				}
    			consignmentnote.setExternalOrder(rs.getString(index++));
                consignmentnote.setSystemUserID(rs.getLong(index++));
                consignmentnote.setTimestamp(rs.getTimestamp(index++));
	            consignmentnote.setStatus(rs.getInt(index++));
	            consignmentnote.setEmailStatus(rs.getInt(index++));
			}
			else 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally {
			// Only the result set is closed here; the statement belongs to the caller that passed
			// it in.
			if (rs != null) rs.close();
		}
	}
	

	/**
	 * Loads the details (customer, department, delivery point) of the given consignment note.
	 * @param trans The transaction.
	 * @param po The consignment note.
	 * @throws ServerArchipelException When the method fails.
	 */
	@Override
	public void loadDetails(Transaction trans, ConsignmentNote po) throws ServerArchipelException {
	    ConsignmentNote consignmentnote = po;
		// The customer is loaded unconditionally, so a note is expected to always carry a
		// customer; department and delivery point are optional and are loaded only when set.
		pdCustomer.load(trans, consignmentnote.getCustomer());
	    if (consignmentnote.getDepartment() != null) 
	        pdDepartment.load(trans, consignmentnote.getDepartment());
		if (consignmentnote.getDeliveryPoint() != null) 
		    pdDeliveryPoint.load(trans, consignmentnote.getDeliveryPoint());
	}

	/**
	 * Binds either the CREATE or the STORE statement from the note and executes it, returning the
	 * new ID on create and 0 on store.
	 */
	public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		
		int index = 1;
		
		ConsignmentNote consignmentnote = (ConsignmentNote)po;
		if (createOperation) {
			// A new ID is taken from the table's ID counter and also written back into the object,
			// so the caller holds the stored key after the insert.
			id = getTableNextID(conn, "CONSIGNMENTNOTE");
		    stmt.setLong(1, id);
			po.setID(id);
		}
		else {
		    stmt.setLong(1, consignmentnote.getID());
		}
		// On create, the note number is drawn from a sequence named after the current business
		// unit's code; for example code "A1" uses SEQ_CONSIGNMENT_A1. During a conversion session
		// the number already on the object is kept.
		if (createOperation && !getSession().isConversion()) {
			long noteNumber = getSequenceNextVal(conn, "SEQ_CONSIGNMENT_" + getSession().getCurrentBusinessUnit().getCode());
			consignmentnote.setNoteNumber(noteNumber);
		}
        // Skips position 1, which was bound above with the ID.
        index++;		
	    stmt.setLong(index++, consignmentnote.getNoteNumber());
		// Missing references are bound as typed SQL NULL rather than ID 0, so the link columns
		// stay NULL and the readers' wasNull checks see them as absent.
		if (consignmentnote.getBusinessUnit() == null) stmt.setNull(index, Types.NUMERIC); else stmt.setLong(index, consignmentnote.getBusinessUnit().getID());
		index++;
		if (consignmentnote.getCustomer() == null) stmt.setNull(index, Types.NUMERIC); else stmt.setLong(index, consignmentnote.getCustomer().getID());
		index++;
		stmt.setDate(index++, consignmentnote.getDeliveryDate());
	    // Year, week and day number are written from the object's getters but never read back by
	    // loadInfo.
	    stmt.setInt(index++, consignmentnote.getYear());
	    stmt.setInt(index++, consignmentnote.getWeek());
	    stmt.setInt(index++, consignmentnote.getDayNumber());
	
		if (consignmentnote.getRoute() == null) stmt.setNull(index, Types.NUMERIC); else stmt.setLong(index, consignmentnote.getRoute().getID());
		index++;
	    stmt.setInt(index++, consignmentnote.getStopNumber());
		if (consignmentnote.getDepartment() == null) stmt.setNull(index, Types.NUMERIC); else stmt.setLong(index, consignmentnote.getDepartment().getID());
		index++;
		if (consignmentnote.getDeliveryPoint() == null) stmt.setNull(index, Types.NUMERIC); else stmt.setLong(index, consignmentnote.getDeliveryPoint().getID());
		index++;
		if (consignmentnote.getExternalOrder() == null) stmt.setNull(index, Types.CHAR); else stmt.setString(index, consignmentnote.getExternalOrder());
		index++;
	    // The user and timestamp columns always get the caller's user ID and the current server
	    // time, not the values held in the object.
	    stmt.setLong(index++, sysUserID);
	    stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
	    stmt.setInt(index++, consignmentnote.getStatus());
	    stmt.setInt(index++, consignmentnote.getEmailStatus());
		
		// Only STORE has the 18th placeholder, the where-clause ID.
		if (!createOperation)
		    stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation) {
			// An update that touched no row means the note no longer exists, reported as
			// NO_DATA_FOUND.
			if (rows == 0) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		return id;
	}
	
	@Override
	public long create(Connection conn, PreparedStatement stmt, ConsignmentNote po, long sysUserID) throws Exception {
		// Insert path; the number check in actionsAfterCreatePO runs afterwards through the
		// inherited flow.
		return createOrStore(conn, stmt, po, sysUserID, true);
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ConsignmentNote po, long sysUserID) throws Exception {
		// Update path; the returned 0 is discarded.
		createOrStore(conn, stmt, po, sysUserID, false);
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, ConsignmentNote consignmentnote)
			throws ServerArchipelException {
		
		// Counts rows that share this note's number; a count above 1 means another note already
		// holds it, and only this note is renumbered.
		try {
			long countCN = 0;
			String sqlString = " SELECT count(cn.consignmentnotenumber) FROM ConsignmentNote cn WHERE 1=1 ";
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("cn.consignmentnotenumber", 1, consignmentnote.getNoteNumber(), 9);
			// toInt falls back to 0, so an empty or unreadable count is treated as no duplicate.
			countCN = ABSUtil.toInt(selectOneColumnGeneric(trans.getConnection(), sqlString, sc ), 0);
			// a duplicate note number gets a new number from the sequence
			if (countCN > 1) {
				// The new number comes from the same per-business-unit sequence used on create, so
				// it is one the sequence has not handed out before.
				long newNoteNumber = getSequenceNextVal(trans.getConnection(), "SEQ_CONSIGNMENT_" + getSession().getCurrentBusinessUnit().getCode());
				ExceptionHandlerServer.addToLogOnly("PDConsignmentNote.actionsAfterStorePO, duplicate cn.consignmentnotenumber" + consignmentnote.getNoteNumber() + ",\n" 
		        		+ "newNoteNumber=" + newNoteNumber 
		        		+ ",  stack:" + ABSUtil.getPrintStackTrace(0, -1));	
				// Only this note's row is changed, by ID; the other holder keeps the original
				// number.
				PreparedStatement updStmt = trans.getConnection().prepareStatement("update CONSIGNMENTNOTE set consignmentnotenumber = ? where consignmentnote_id = ?");
				try {
					updStmt.setLong(1, newNoteNumber);
					updStmt.setLong(2, consignmentnote.getID());
					updStmt.executeUpdate();
				}
				finally {
					updStmt.close();
				}
		        // The object is updated as well so the caller sees the number that is now stored.
		        consignmentnote.setNoteNumber(newNoteNumber);
			}
		}
		catch (Exception e) {
		}
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, ConsignmentNote consignmentnote)
			throws ServerArchipelException {
		// New notes go through the same duplicate check as updated ones.
		actionsAfterStorePO(trans, consignmentnote);
	}

	public ArrayList getConsignmentNotesForCustomerAndDate(Transaction trans, Date date, long customerID) 
	throws ServerArchipelException
    {
        // Passes no business-unit range, so the setting alone decides the business-unit filter.
        return getConsignmentNotesForCustomerAndDate(trans, date, customerID, null, null);
    }

	/**
	 * 
	 * @param trans
	 * @param date
	 * @param customerID
	 * @param minBU
	 * @param maxBU
	 * 
	 * @return ArrayList of ConsignmentNote's
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getConsignmentNotesForCustomerAndDate(Transaction trans, Date date, long customerID, String minBU, String maxBU) 
            throws ServerArchipelException
	{
		// Lists notes for one customer on one date with the e-mail flags of customer, department
		// and delivery point, mapped by getConsignmentNotesFromRS.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int consNotePerBU;

        try {
            // Missing or unreadable setting is logged and treated as 0, which filters on the
            // session's business unit.
            consNotePerBU = AppServer.getIntSettingValue("CONSNOTEPERBU");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");			
            consNotePerBU = 0;
        }
            
		try {
			
			// The select list order must match what getConsignmentNotesFromRS reads: note ID,
			// number, customer ID, number, e-mail flag, communication method ID and code,
			// department ID and flag, delivery point ID and flag.
			String sqlStatement = "SELECT DISTINCT CN.CONSIGNMENTNOTE_ID, CN.CONSIGNMENTNOTENUMBER, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.CONSIGNMENTNOTETOEMAIL, c.communicationmethod_id, (select cm.code from communicationmethod cm where cm.communicationmethod_id = c.communicationmethod_id), "
				+ " DEP.DEPARTMENT_ID, DEP.CONSIGNMENTNOTETOEMAIL, DP.DELIVERYPOINT_ID, DP.CONSIGNMENTNOTETOEMAIL "
				+ "FROM CONSIGNMENTNOTE CN LEFT OUTER JOIN (DEPARTMENT_LINK DEPL LEFT OUTER JOIN DEPARTMENT DEP ON DEPL.DEPARTMENT_ID = DEP.DEPARTMENT_ID ) ON CN.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID "
				+ "LEFT OUTER JOIN (DELIVERYPOINT_LINK DPL LEFT OUTER JOIN DELIVERYPOINT DP ON DPL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID ) ON CN.DELIVERYPOINT_LINK_ID = DPL.DELIVERYPOINT_LINK_ID "
				+ ", PACKINGNOTE PN, CUSTOMER C ";
            // This test is repeated when adding the where clause and when binding; all three must
            // agree or the placeholder count will not match the values bound.
            if (consNotePerBU == 2 && minBU != null && maxBU != null && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
                sqlStatement += " , BUSINESSUNIT BU ";
				
			// Joining PACKINGNOTE means only notes with at least one packing note are returned;
			// the date may match either the packing note or the note itself, and DISTINCT removes
			// the duplicates caused by several packing notes.
			sqlStatement += "WHERE C.CUSTOMER_ID = ? and CN.CUSTOMER_LINK_ID = C.CUSTOMER_ID AND "
				+ "(PN.DELIVERYDATE = ? OR CN.DELIVERYDATE = ?) and CN.CONSIGNMENTNOTE_ID = PN.CONSIGNMENTNOTE_ID ";
            // Setting 2 with a real range filters on business-unit codes between minBU and maxBU;
            // settings 0 and 1 filter on the session's business-unit ID; any other value adds no
            // business-unit filter, and so does setting 2 when the range is null, a single space
            // or the all-Z upper bound.
            if (consNotePerBU == 2 && minBU != null && maxBU != null && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
                sqlStatement += " and CN.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.CODE between ? and ? ";
            else if (consNotePerBU == 0 || consNotePerBU == 1)
                sqlStatement += " and CN.BUSINESSUNIT_ID = ? ";
			
			sqlStatement += "ORDER BY CN.CONSIGNMENTNOTENUMBER";
			
			stmt = con.prepareStatement(sqlStatement);
			// Positions 1 to 3 are fixed: customer ID, then the same date twice for the two date
			// columns.
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
            
            if (consNotePerBU == 2 && minBU != null && maxBU != null 
                && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU)) 
            {
                if (minBU != null && maxBU != null) {
                    try {
                        stmt.setString(4, minBU);
                        stmt.setString(5, maxBU); 
                    }
                    catch (Exception e) {
                        // If binding the given range fails, both bounds fall back to the session's
                        // business-unit code.
                        stmt.setString(4, getSession().getCurrentBusinessUnit().getCode());
                        stmt.setString(5, getSession().getCurrentBusinessUnit().getCode()); 
                    }
                }
                else {
                    // de gebruiker zijn bu
                        stmt.setString(4, getSession().getCurrentBusinessUnit().getCode());
                        stmt.setString(5, getSession().getCurrentBusinessUnit().getCode());
                }
            }
            else if (consNotePerBU == 0 || consNotePerBU == 1) {
                    // Position 4 holds the session's business-unit ID for settings 0 and 1.
                    stmt.setLong(4, getSession().getCurrentBusinessUnit().getID()); 
            }
				
			rs = stmt.executeQuery();
			return getConsignmentNotesFromRS(rs);
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try
            {
	            if (rs != null) 
	                rs.close();
	            if (stmt != null) 
	                stmt.close();
            }
            
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }            
		}
		// Reached only when the exception handler returns without throwing.
		return null;
	}

	public ArrayList getConsignmentNotesForRouteAndDate(Transaction trans, Date date, long routeID) 
            throws ServerArchipelException
    {
        // With no range given, setting 2 still filters on the session's business unit here,
        // because this method's range test does not check for null.
        return getConsignmentNotesForRouteAndDate(trans, date, routeID, null, null);
    }

	/**
	 * 
	 * @param trans
	 * @param date
	 * @param routeID
	 * @param minBU
	 * @param maxBU
	 * 
	 * @return ArrayList of ConsignmentNote's
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getConsignmentNotesForRouteAndDate(Transaction trans, Date date, long routeID, String minBU, String maxBU) throws ServerArchipelException
	{
		// Lists notes on one route and date, matching the route on either the note or one of its
		// packing notes, and maps the rows with getConsignmentNotesFromRS.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int consNotePerBU;

		try {
            consNotePerBU = AppServer.getIntSettingValue("CONSNOTEPERBU");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");			
            consNotePerBU = 0;
        }
		
		try {
			
			String sqlStatement = "SELECT DISTINCT CN.CONSIGNMENTNOTE_ID, CN.CONSIGNMENTNOTENUMBER, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.CONSIGNMENTNOTETOEMAIL, c.communicationmethod_id, (select cm.code from communicationmethod cm where cm.communicationmethod_id = c.communicationmethod_id), "
				+ "DEP.DEPARTMENT_ID, DEP.CONSIGNMENTNOTETOEMAIL, DP.DELIVERYPOINT_ID, DP.CONSIGNMENTNOTETOEMAIL "
				+ "FROM CONSIGNMENTNOTE CN LEFT OUTER JOIN (DEPARTMENT_LINK DEPL LEFT OUTER JOIN DEPARTMENT DEP ON DEPL.DEPARTMENT_ID = DEP.DEPARTMENT_ID ) ON CN.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID "
				+ "LEFT OUTER JOIN (DELIVERYPOINT_LINK DPL LEFT OUTER JOIN DELIVERYPOINT DP ON DPL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID ) ON CN.DELIVERYPOINT_LINK_ID = DPL.DELIVERYPOINT_LINK_ID "
				+ ", PACKINGNOTE PN, CUSTOMER C ";
                                // Unlike the customer search, null bounds pass this test, so
                                // setting 2 with minBU null still adds the business-unit join and
                                // range filter.
                                if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
                                    sqlStatement += " , BUSINESSUNIT BU ";
            // The status is bound as 0 below, so only notes with status 0 are listed.
            sqlStatement += "WHERE (CN.ROUTE_ID = ? OR PN.ROUTE_ID = ?) and CN.STATUS = ? and "
				+ "(PN.DELIVERYDATE = ? OR CN.DELIVERYDATE = ?) and CN.CUSTOMER_LINK_ID = C.CUSTOMER_ID AND "
				+ "PN.CONSIGNMENTNOTE_ID = CN.CONSIGNMENTNOTE_ID ";
			
			if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
                sqlStatement += " and CN.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.CODE between ? and ? ";
			else if (consNotePerBU == 0 || consNotePerBU == 1)
                sqlStatement += " and CN.BUSINESSUNIT_ID = ? ";
            
			sqlStatement += "ORDER BY CN.CONSIGNMENTNOTENUMBER";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, routeID);
			stmt.setLong(idx++, routeID);
			// The positions count up through idx so the optional business-unit values land right
			// after the two dates, at 6 and 7, or at 6 alone.
			stmt.setInt(idx++, 0);
			stmt.setDate(idx++, date);
			stmt.setDate(idx++, date);
            
            if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU)) 
            {
                if (minBU != null && maxBU != null) {
                    try {
                        stmt.setString(idx++, minBU);
                        stmt.setString(idx++, maxBU); 
                    }
                    catch (Exception e) {
                        stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
                        stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode()); 
                    }
                }
                else {
                    // de gebruiker zijn bu
                        stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
                        stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
                }
            }
            else if (consNotePerBU == 0 || consNotePerBU == 1) {
                    // Settings 0 and 1 bind the session's business-unit ID at the next free
                    // position.
                    stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID()); 
            }
				
			rs = stmt.executeQuery();
			return getConsignmentNotesFromRS(rs);
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try
            {
	            if (rs != null) 
	                rs.close();
	            if (stmt != null) 
	                stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }            
		}
		return null;
	}
    

	/**
	 * 
	 * @param trans
	 * @param sc
	 * @param customerID
	 * @return ArrayList of ConsignmentNote's
	 * @throws ServerArchipelException
	 */
	public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(Transaction trans, SelectionCriteria sc, long customerID) throws ServerArchipelException
	{
		// Lists a customer's status-0 notes for a web view, newest number first, with department
		// and delivery point descriptions and per-note counts of containers and colli and the net
		// weight.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// When the setting is false, packing notes with origin 3 are left out of all three
		// aggregates; if it cannot be read, it is treated as false.
		boolean sysSettingCorrTicketOnConsNote = true;
		try {
            sysSettingCorrTicketOnConsNote = AppServer.getBooleanSettingValue("CORRTICKETONCONSNOTE");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex); 
            sysSettingCorrTicketOnConsNote = false;
        }	
		try {
			
			String sqlStatement = "select cn.consignmentnote_id,\n"
			   + "       cn.consignmentnotenumber,\n"
			   + "       cn.deliverydate,\n"
			   + "       (select d.description\n"
			   + "          from department d\n"
			   + "         where d.department_id = cn.department_link_id) dep_description,\n"
			   + "       (select dp.description\n"
			   + "          from deliverypoint dp\n"
			   + "         where dp.deliverypoint_id = cn.deliverypoint_link_id) dp_description,\n"
			   + "       (select count(pnc.packingnotecontainer_id)\n"
			   + "          from packingnotecontainer pnc\n"
			   + "         where pnc.packingnote_id in\n"
			   + "               (select pn.packingnote_id\n"
			   + "                  from packingnote pn\n"
			   + "                 where pn.consignmentnote_id = cn.consignmentnote_id \n"
			   + (sysSettingCorrTicketOnConsNote ? "" : " and pn.origin <> 3 ")
			   + ")),\n"
			   + "       (select sum(pn.numberofcolli)\n"
			   + "          from packingnote pn\n"
			   + "         where pn.consignmentnote_id = cn.consignmentnote_id\n"
			   + (sysSettingCorrTicketOnConsNote ? "" : " and pn.origin <> 3 ")
			   + "),\n"
			   + "       (select sum(pnc.grossweight - pnc.tareweight)\n"
			   + "          from packingnotecontainer pnc\n"
			   + "         where pnc.packingnote_id in\n"
			   + "               (select pn.packingnote_id\n"
			   + "                  from packingnote pn\n"
			   + "                 where pn.consignmentnote_id = cn.consignmentnote_id \n"
			   + (sysSettingCorrTicketOnConsNote ? "" : " and pn.origin <> 3 ")
			   + "))\n"
			   + "  from consignmentnote cn\n"
			   + " where cn.customer_link_id = ?\n"
			   + " and cn.status = 0\n"
			   ;
			 
            // Extra criteria are appended after the fixed filters and bound starting at position
            // 2, after the customer ID.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) 
            {
                sqlStatement =  sqlStatement.concat(" and " + sqlWhere);
            }
            sqlStatement += " order by cn.consignmentnotenumber desc";

			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(idx++, customerID);			
			 if (sqlWhere != null) {
	                // The criteria binding starts at position 2.
	                doBindVariables(idx++, stmt, sc);
	            }     
				
			ArrayList list = new ArrayList();
			rs = stmt.executeQuery();
			while (rs.next())
			{
			    idx = 1;
                ConsignmentNote cn = new ConsignmentNote(rs.getLong(idx++));
                cn.setNoteNumber(rs.getLong(idx++));
                cn.setDeliveryDate(rs.getDate(idx++));
                // The department and delivery point here are unsaved placeholders carrying only a
                // description for display.
                cn.setDepartment(new Department());
                cn.getDepartment().setDescription(rs.getString(idx++));
                cn.setDeliveryPoint(new DeliveryPoint());
                cn.getDeliveryPoint().setDescription(rs.getString(idx++));
                // Both counts are read before deciding: the container count is stored when it is
                // above 0, otherwise the colli sum; for example 0 containers and 5 colli gives 5.
                // The stop number field is used to carry this count.
                int noOfPNCs = rs.getInt(idx++);
                int noOfColli = rs.getInt(idx++);
                if (noOfPNCs > 0) {
                	cn.setStopNumber(noOfPNCs);
                } else {
                    cn.setStopNumber(noOfColli);
                }
                // The eighth column, the summed gross minus tare weight, is carried in the
                // system-user field as a whole number; a NULL sum reads as 0.
                cn.setSystemUserID(rs.getLong(idx++));

                list.add(cn);
			}
			return list;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try
            {
	            if (rs != null) 
	                rs.close();
	            if (stmt != null) 
	                stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }            
		}
		return null;
	}

	/**
	 * 
	 * @param trans
	 * @param noteNumber
	 * @return id, or -1 when not found, -2 when the status is 1, -3 when already invoiced
	 * @throws ServerArchipelException
	 */
	@Override
	public long getConsignmentStateFroNoteNumber(Transaction trans, long noteNumber) 
	    throws ServerArchipelException
	{
		// Looks up a note by number within the session's business unit and returns its ID, or -1
		// when not found, -2 when its status is 1, or -3 when any of its packing note lines has an
		// invoice header.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			String sqlStatement = 
					"  select cn.consignmentnote_id, "
					+ "\t\t\t\t\tcn.status, "
					+ "         (select count(1) "
					+ "            from packingnote pn, packingnoteline pnl "
					+ "           where pn.consignmentnote_id = cn.consignmentnote_id "
					+ "             and pnl.packingnote_id = pn.packingnote_id "
					+ "             and pnl.invoiceheader_id is not null "
					+ "         ) "
					+ "    from consignmentnote cn "
					+ "   where cn.consignmentnotenumber = ? "
					+ "     and cn.businessunit_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, noteNumber);
			// The same note number may exist in other business units, so the lookup is limited to
			// the session's one.
			stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Status is checked before invoicing, so a status-1 note returns -2 even if it is
				// also invoiced; only the first matching row is examined.
				if (rs.getLong(2) == 1)
					return -2;
			} else {
				return -1;
			}
				
			// Column 3 counts packing note lines linked to an invoice; any count above 0 returns
			// -3.
			if (rs.getLong(3) > 0)
				return -3;

			return rs.getLong(1);
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try
            {
	            if (rs != null) 
	                rs.close();
	            if (stmt != null) 
	                stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }            
		}
		// Reached only after an exception that the handler did not rethrow.
		return -1;
	}

	@Override
	public void cancelConsignmentNote(Transaction trans, long id) throws ServerArchipelException {
		// Detaches every packing note from the note by clearing its link; the consignment note row
		// itself is neither deleted nor changed.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		try {

			String sqlStatement = "    update packingnote pn"
								  + "      set pn.consignmentnote_id = null"
								  + "    where pn.consignmentnote_id = ? " ;
			
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try
            {
	            if (stmt != null) 
	                stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }            
		}
	}
	
	/**
	 * 
	 * @param rs
	 * 
	 * @return ArrayList of ConsignmentNote's
	 * 
	 * @throws SQLException
	 */
	private ArrayList getConsignmentNotesFromRS(ResultSet rs) throws SQLException {
		// Maps rows from the route and customer searches, whose column order is fixed by their
		// select lists; the customer, communication method, department and delivery point are
		// built with IDs plus the few columns the query returns.
		ArrayList list = new ArrayList();
		while (rs.next()) {
			int index = 1;
			ConsignmentNote consignmentnote = new ConsignmentNote(rs.getLong(index++));
			consignmentnote.setNoteNumber(rs.getLong(index++));
			consignmentnote.setCustomer(new Customer(rs.getLong(index++)));
			consignmentnote.getCustomer().setNumber(rs.getLong(index++));
			// The e-mail flag is true only for "Y" in either case; NULL or any other value gives
			// false.
			consignmentnote.getCustomer().setConsignmentnoteToEmail("Y".equalsIgnoreCase(rs.getString(index++)));
            consignmentnote.getCustomer().setCommunicationMethod(new CommunicationMethod(rs.getLong(index++)));
            consignmentnote.getCustomer().getCommunicationMethod().setCode(rs.getString(index++));
            
			// When the department ID is NULL, its flag column is skipped without reading so the
			// index still lands on the delivery point ID.
			long idDep = rs.getLong(index++);
			if (!rs.wasNull()) {
				consignmentnote.setDepartment(new Department(idDep));
				consignmentnote.getDepartment().setConsignmentnoteToEmail("Y".equalsIgnoreCase(rs.getString(index++)));
			} else {
				index++;
			}	
					
			long idDp = rs.getLong(index++);
			if (!rs.wasNull()) {
				consignmentnote.setDeliveryPoint(new DeliveryPoint(idDp));
				consignmentnote.getDeliveryPoint().setConsignmentnoteToEmail("Y".equalsIgnoreCase(rs.getString(index++)));
			} else {
				// Skips the delivery point flag column to keep the index in step.
				index++;
			}			
			list.add(consignmentnote);
		}
		return list;
	}
	
	/**
	 * Helper method for the constructor
	 */
	private static String getLockAndGetUpdateInfo() {
		// Oracle locks the row with FOR UPDATE; other servers get SQL Server style table hints
		// that take and hold an update lock on the row until the transaction ends.
		if (isOracleServer())
			return "select systemuser_id, timestamp from CONSIGNMENTNOTE" +
				" where consignmentnote_id = ? for update ";
		else
			return "select systemuser_id, timestamp from CONSIGNMENTNOTE with (updlock,holdlock,rowlock)" +
				" where consignmentnote_id = ? "; 	
	}

	/**
	 * Returns database fields used for specified persistent object properties.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two properties map to columns, with the "cn." alias, so queries using them
		// must alias CONSIGNMENTNOTE as cn; any other name throws IllegalArgumentException.
		if (property.equals("noteNumber")) {
			return "cn.consignmentnotenumber";
		} else if (property.equals("deliveryDate")) {
			return "cn.deliverydate";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * 
	 * @param trans
	 * @param plantID
	 * 
	 * @return ArrayList of POEmailEntity's
	 * 
	 * @throws ServerArchipelException
	 */
	public ArrayList<SendReportsByEmail.POEmailEntity> getConsignmentNotesToBeSendByEmail(Transaction trans, long plantID) throws ServerArchipelException
    {
        // Lists notes waiting to be e-mailed for all business units of one plant, with the contact
        // person and e-mail flag taken from the most specific level that has them.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SendReportsByEmail.POEmailEntity> data = null;
        int sendEmailCN;
        
        try {
            // Value 1 limits the list to notes delivered today or earlier; any other value,
            // including 0 when the setting cannot be read, adds no date filter.
            sendEmailCN = AppServer.getIntSettingValue("SENDEMAILCONSIGNMENTNOTE");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");          
            sendEmailCN = 0;
        }
		
		try {
			
			// Each nested COALESCE prefers the department's contact person, then the delivery
			// point's, then the customer's consignment contact person; the e-mail flag falls back
			// in the same order.
			String sqlStatement = "SELECT t.consignmentnote_id, t.notenumber, c.customernumber, c.name, \n"
					+ "       COALESCE(cpd.contactpersonnumber, COALESCE(cpdp.contactpersonnumber, cpc.contactpersonnumber)), \n"
					+ "       COALESCE(cpd.name, COALESCE(cpdp.name, cpc.name)),\n"
					+ "       COALESCE(cpd.email, COALESCE(cpdp.email, cpc.email)),\n"
					+ "       COALESCE(d.consignmentnotetoemail, COALESCE(dp.consignmentnotetoemail, c.consignmentnotetoemail)) \n" 
					+ "FROM V_CONSIGNMENTNOTES2SEND t \n"
					+ "     LEFT OUTER JOIN department d \n"
					+ "          LEFT OUTER JOIN contactperson cpd ON cpd.contactperson_id = d.contactperson_id \n"
					+ "     ON d.department_id = t.department_link_id \n"
					+ "     LEFT OUTER JOIN deliverypoint dp \n"
					+ "          LEFT OUTER JOIN contactperson cpdp ON cpdp.contactperson_id = dp.contactperson_id \n"
					+ "     ON t.deliverypoint_link_id = dp.deliverypoint_id \n"
					+ "     LEFT OUTER JOIN customer c \n"
					+ "          LEFT OUTER JOIN contactperson cpc ON cpc.contactperson_id = c.consignmentcontactperson_id \n"
					+ "     ON t.customer_link_id = c.customer_id \n"
					+ "WHERE t.businessunit_id IN (SELECT bu.businessunit_id FROM businessunit bu WHERE bu.plant_id = ?) \n";
					
			if (sendEmailCN == 1) {
				sqlStatement += " AND t.deliverydate <= ? ";
			}
				
			sqlStatement += " ORDER BY t.code, t.consignmentnote_id ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, plantID);
			
			if (sendEmailCN == 1) {
				// Today's date from the server clock is the inclusive upper bound for the delivery
				// date.
				stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			}
			
			data = new ArrayList<SendReportsByEmail.POEmailEntity>();
			SendReportsByEmail.POEmailEntity pn = null;
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				
				idx = 1;
				long id = rs.getLong(idx++); 
				long noteNumber = rs.getLong(idx++);
				
				long custNr = rs.getLong(idx++);
				String custName = rs.getString(idx++);
				long cpNumber = rs.getLong(idx++);
				String cpName = rs.getString(idx++);
				String email = rs.getString(idx++);
				// E-mail is allowed only for a "Y" flag in either case; a NULL at every level
				// gives false.
				boolean allowEmail = "Y".equalsIgnoreCase(rs.getString(idx++));
				
				pn = new SendReportsByEmail.POEmailEntity(id, noteNumber, custNr, custName, cpNumber, cpName, email, allowEmail, -1);
				
				data.add(pn);
			}
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
            try
            {
	            if (rs != null) 
	                rs.close();
	            if (stmt != null) 
	                stmt.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }            
		}
        
        // Returns null when the query failed before the list was created and the exception handler
        // did not throw.
        return data;
    }
	
}
