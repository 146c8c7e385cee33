package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WEBUserDepartment;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * <p>Title: PDWEBUserCustomer</p>
 * <p>Description: This class is used to store and retrieve WEBUserCustomer objects</p>
 */
@Repository
public final class PDWEBUserCustomer extends PDPOChild<WEBUserCustomer>	implements IPDWEBUserCustomer {

	/**
	 * Used by the loaders to fill in customer data. It must be set before load, getInfoCollection
	 * or getAllCustomersRelated run.
	 */
	private IPDCustomer pdCustomer;

	/********************************* INITIALIZATION SECTION *********************************/
	public PDWEBUserCustomer() {
		// Insert has five placeholders, update six with the key last, delete one. The bindings in
		// store and create follow this order.
		super("insert into WEBUSERCUSTOMER (webusercustomer_id, webuser_id, customer_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?)",
			"update WEBUSERCUSTOMER set webusercustomer_id = ?, webuser_id = ?, customer_id = ?, systemuser_id = ?, "
			+ "timestamp = ?   where webusercustomer_id = ? ",
			"delete from WEBUSERCUSTOMER where webusercustomer_id = ? ");
		// The column order here matches the indexes read in load. Column 1 is not read back
		// because the ID is already known.
		LOAD = "select webusercustomer_id, webuser_id, customer_id, systemuser_id, timestamp from WEBUSERCUSTOMER where webusercustomer_id = ? ";
	}


	/********************************* DB SECTION *******************************************/

	/***
	 * Customizable method
	 * @param conn Connection
	 * @param stmt PreparedStatement
	 * @param obj PersistentObject
	 * @param sysUserID long
	 * @throws Exception
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, WEBUserCustomer obj, long sysUserID) throws Exception {
		WEBUserCustomer po = (WEBUserCustomer) obj;
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, po.getWebUserID());
		stmt.setLong(3, po.getCustomer().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		// The update statement also rewrites webusercustomer_id, so it has six placeholders. The
		// sixth is the WHERE key and gets the same ID as the first, which keeps the primary key
		// unchanged.
		stmt.setLong(6, obj.getID());

		int rows = stmt.executeUpdate();
		// Zero updated rows means the row no longer exists under this ID. This is reported as
		// NO_DATA_FOUND rather than ignored.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/***
	 * Customizable method
	 * @param stmt PreparedStatement
	 * @param parentID long
	 * @param obj PersistentObject
	 * @param sysUserID long
	 * @throws SQLException
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, WEBUserCustomer obj, long sysUserID) throws SQLException {
		WEBUserCustomer cc = (WEBUserCustomer) obj;
		stmt.setLong(1, cc.getID());
		// The parent ID is written as webuser_id, so the caller's parentID wins over any webUserID
		// held by the object.
		stmt.setLong(2, parentID);
		stmt.setLong(3, cc.getCustomer().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());

		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/***
	 * Customizable method
	 * @param trans Transaction
	 * @param obj PersistentObject
	 * @throws ServerArchipelException
	 */
	@Override
	public void load(Transaction trans, WEBUserCustomer obj) throws ServerArchipelException {
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    try {
		conn = trans.getConnection();
		stmt = conn.prepareStatement(LOAD);
		WEBUserCustomer cc = (WEBUserCustomer) obj;
		stmt.setLong(1,  cc.getID());

		rs = stmt.executeQuery();

		if (rs.next()) {

			cc.setWebUserID(rs.getLong(2));
			// Each loaded row triggers a customer lookup and a department query on the same
			// transaction, so the cost grows with the number of rows.
			cc.setCustomer(pdCustomer.getCustomerMinimalInfo(trans, rs.getLong(3)));
			cc.setSystemUserID(rs.getLong(4));
			cc.setTimestamp(rs.getTimestamp(5));

			// setAllDepartments is called with both a list and a boolean. The boolean is only ever
			// set to false here, when at least one department exists. An empty or null list leaves
			// the flag as it already was on the object.
			cc.setAllDepartments(getAllDepartments(trans, cc.getID()));
			if (cc.getAllDepartments() != null && cc.getAllDepartments().size() > 0) {
				cc.setAllDepartments(false);
			}

		} else {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
	    } catch (Exception ex) {
		ExceptionHandlerServer.handle(ex);
	    } finally {
		try {
		    if (stmt != null) stmt.close();
		    if (rs != null) rs.close();
		} catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
		}
	    }
	}

	/***
	 * Customizable method
	 * @param conn Connection
	 * @param stmt PreparedStatement
	 * @param obj PersistentObject
	 * @param sysUserID long
	 * @throws Exception
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, WEBUserCustomer obj, long sysUserID) throws Exception {

		WEBUserCustomer cc = (WEBUserCustomer) obj;
		long id = 0;

		// The key comes from getTableNextID, not from the database on insert. The insert binds
		// only five values because it has no WHERE clause.
		id = getTableNextID(conn,"WEBUSERCUSTOMER");

		stmt.setLong(1,id);
		// The new ID is written to the object before the insert runs, so actionsAfterCreate can
		// use it as the department parent. If execute throws, the object still carries the unused
		// ID.
		obj.setID(id);
		stmt.setLong(2, cc.getWebUserID());
		stmt.setLong(3, cc.getCustomer().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

		stmt.execute();
		return id;
	}

	/***
	 * Customizable method
	 * @param stmt PreparedStatement
	 * @param parentID long
	 * @param obj PersistentObject
	 * @param sysUserID long
	 * @throws SQLException
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, WEBUserCustomer obj, long sysUserID) throws SQLException {

		WEBUserCustomer cc = (WEBUserCustomer) obj;
		long id = 0;
		try {
			id = getTableNextID(stmt.getConnection(),"WEBUSERCUSTOMER");
		} catch (Exception ex) {
			// Any failure to get the next ID surfaces as a SQLException carrying only the bundle
			// message.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		stmt.setLong(1,id);
		obj.setID(id);
		stmt.setLong(2, parentID);
		stmt.setLong(3, cc.getCustomer().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

		stmt.execute();
		return id;
	}

	/**
	 * This method is used to load all WEBUserCustomer objects of a web user and their departments
	 * @param trans transaction object
	 * @param webUserID long
	 * @throws ServerArchipelException
	 * @return A collection of WEBUserCustomer objects
	 */
	public ArrayList getInfoCollection(Transaction trans, long webUserID) throws ServerArchipelException {
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList al = null;
	    
	    try {
		String sqlStatement = "SELECT WEBUSERCUSTOMER_ID,WEBUSER_ID,CUSTOMER_ID,SYSTEMUSER_ID,TIMESTAMP"+
				      " FROM WEBUSERCUSTOMER WHERE WEBUSER_ID = ? ";		        
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, webUserID);
		rs = stmt.executeQuery();

		// The fetch size only sets the starting capacity; the list grows as rows are added. A
		// fetch size of 0 is a valid capacity.
		al = new ArrayList(rs.getFetchSize());
		while (rs.next()) {
			WEBUserCustomer obj = new WEBUserCustomer(rs.getLong(1));
			obj.setWebUserID(rs.getLong(2));	
			obj.setCustomer(pdCustomer.getCustomerMinimalInfo(trans, rs.getLong(3)));
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
			obj.setAllDepartments(getAllDepartments(trans, obj.getID()));
			if (obj.getAllDepartments() != null && obj.getAllDepartments().size() > 0) {
				obj.setAllDepartments(false);
			}
			al.add(obj);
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
	    // If handle returns instead of throwing, the caller may get null (failure before the list
	    // existed) or a partial list.
	    return al;
	}

	/**
	 * Loads all WEBUserCustomer objects of the given web user
	 * @param trans transaction object
	 * @param webUserID long
	 * @throws ServerArchipelException
	 * @return A collection of WEBUserCustomer objects
	 */
	@Override
	public ArrayList loadAll(Transaction trans, long webUserID) throws ServerArchipelException {
		return getInfoCollection(trans, webUserID);
	}

	/**
	 * Customizable method
	 * @param po PersistentObject
	 * @return errorMessage String
	 */
	protected String getErrorMessage(PersistentObject po) {
		WEBUserCustomer obj = (WEBUserCustomer) po;
		// String concatenation prints "null" when no customer is set, so this message never throws
		// for a missing customer.
		return "WEBUserCustomer "+obj.getCustomer();
	}

	/**
	 * Customizable method
	 * @param po PersistentObject
	 * @return parentID long
	 */
	protected long getParentID(PersistentObject po) {
		WEBUserCustomer obj = (WEBUserCustomer) po;
		// The parent of a WEBUserCustomer is the web user, not the customer.
		return obj.getWebUserID();
	}
	
	/**
	 * Method used to load all the WEBUserDepartments objects from the DB
	 * @param trans Transaction
	 * @param webUserCustomerID long
	 * @throws ServerArchipelException
	 * @return ArrayList
	 */
	public ArrayList getAllDepartments(Transaction trans, long webUserCustomerID) throws ServerArchipelException {
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList al = null;
	    
	    try {
		String sqlStatement = "select A.DEPARTMENT_ID,A.SYSTEMUSER_ID,A.TIMESTAMP, DEPARTMENT.DEPARTMENTNUMBER,"				
				           +" DEPARTMENT.DESCRIPTION "
				           +" from WEBUSERDEPARTMENT A, DEPARTMENT where WEBUSERCUSTOMER_ID = ? "
					   +" AND A.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, webUserCustomerID);
		rs = stmt.executeQuery();

		// Departments are matched to DEPARTMENT by an inner join, so a link whose department row
		// is missing is not returned.
		al = new ArrayList(rs.getFetchSize());
		while (rs.next()) {		
			WEBUserDepartment dep = new WEBUserDepartment();
			// Only the department ID, number and description are filled in. The WEBUserDepartment
			// itself gets no ID and no dbFlag here.
			dep.setDepartment(new Department(rs.getLong(1)));
			dep.setSystemUserID(rs.getLong(2));
			dep.setTimestamp(rs.getTimestamp(3));
			dep.getDepartment().setNumber(rs.getLong(4));
			dep.getDepartment().setDescription(rs.getString(5));
			al.add(dep);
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
	
	/**
	 * Removes a single department link, keyed by the customer link and the department. Matching no
	 * row is not treated as an error.
	 */
	private static final String REMOVE_DEP =
		"delete from WEBUSERDEPARTMENT where WEBUSERCUSTOMER_ID=? and DEPARTMENT_ID=? ";
	
	   /**
	    * Method used to delete a department from the DB.
	    * @param trans Transaction
	    * @param parentID long
	    * @param depID long
	    * @throws ServerArchipelException
	    */
	   @Override
	   public void removeDepartment(Transaction trans, long parentID, long depID) throws ServerArchipelException {
	       Connection  conn = null;
		   PreparedStatement stmt = null;
		   try {
			   conn = trans.getConnection();
			   stmt = conn.prepareStatement(REMOVE_DEP);
			   stmt.setLong(1, parentID);
			   stmt.setLong(2, depID);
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
	   
	private static final String INSERT_DEP =
	        "insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?,?,?,?) ";
	
	   /**
	    * Method used to store a department into the DB.
	    * @param trans Transaction
	    * @param parentID long
	    * @param depID long
	    * @throws ServerArchipelException
	    */
	   public void insertDepartment(Transaction trans, long parentID, long depID) throws ServerArchipelException {
	       Connection  conn = null;
		   PreparedStatement stmt = null;
		   try {
			   conn = trans.getConnection();
			   // The audit user comes from the transaction, unlike store and create, which receive
			   // it as a parameter.
			   long sysUserID = trans.getSysUserID();
			   stmt = conn.prepareStatement(INSERT_DEP);
			   stmt.setLong(1, parentID);
			   stmt.setLong(2, depID);
			   stmt.setLong(3, sysUserID);
			   stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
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
	   
	   /**
	    * Method used to delete the departments of the WEBUser from the DB.
	    * @param trans transaction object
	    * @param webUserCustomerID long
	    * @throws ServerArchipelException
	    */
	   @Override
	   public void removeAllDepartments(Transaction trans, long webUserCustomerID)  throws ServerArchipelException {
		Connection con = trans.getConnection(); 
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Removes every department link of one customer link at once. Zero deleted rows is
			// accepted.
			sqlStatement = " delete from webuserdepartment where webusercustomer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserCustomerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
			    if (stmt != null) stmt.close();
			} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			}
		}
	   }

		/**
		 * Method used to check if there is any type of WEBUserDepartment registered for the given 
		 * web user and customer
		 * @param trans Transaction
		 * @param webUserID long
		 * @param customerID long
		 * @throws ServerArchipelException
		 * @return boolean
		 */
		@Override
		public boolean hasWEBUserDepartments(Transaction trans, long webUserID, long customerID) throws ServerArchipelException {
		    Connection con = trans.getConnection();
		    PreparedStatement stmt = null;
		    ResultSet rs = null;
		    try {
			String sqlStatement = 	" select count(*) from WEBUSERDEPARTMENT WUD, WEBUSERCUSTOMER WUC"+ 
						" where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID and WUC.WEBUSER_ID = ?"+ 
						" and WUC.CUSTOMER_ID = ? ";			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			rs  = stmt.executeQuery();
			// count(*) without GROUP BY returns exactly one row, so the answer depends only on
			// whether the count is nonzero.
			if (rs.next()) return rs.getInt(1)!= 0;
			else throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
		    } catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		    } finally {
			try {
			    if (stmt != null) stmt.close();
			    if (rs != null) rs.close();
			} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			}
		    }
		    // This line is reached only when ExceptionHandlerServer.handle returns after a
		    // SQLException instead of throwing.
		    return false;
		}

	/**
	 * Customizable method
	 * @param trans Transaction
	 * @param po parent PersistentObject
	 * @throws ServerArchipelException
	 */
	@Override
	protected void actionsAfterCreate(Transaction trans, WEBUserCustomer po) throws ServerArchipelException {
	   // Creation reuses the store logic, so departments flagged for insert are written right
	   // after the new row exists.
	   actionsAfterStore(trans, po);
	}

	/**
	 * Customizable method
	 * @param trans Transaction
	 * @param po parent PersistentObject
	 * @throws ServerArchipelException
	 */
	@Override
	protected void actionsAfterStore(Transaction trans, WEBUserCustomer po) throws ServerArchipelException {
	    WEBUserCustomer obj = (WEBUserCustomer) po;
		// A null or empty department list does nothing. Each department runs at most one
		// statement. Flags other than 'D' and 'I' are skipped and leave the table unchanged.
		if (obj.getAllDepartments() != null && obj.getAllDepartments().size()>0){
		    Iterator it = obj.getAllDepartments().iterator();
		    while (it.hasNext()){
		        WEBUserDepartment dep = (WEBUserDepartment) it.next();
		        // 'D' marks a department to delete, 'I' one to insert
		        if (dep.getDbFlag() == 'D'){
		        	removeDepartment(trans, obj.getID(), dep.getID());
		        }
		        if (dep.getDbFlag() == 'I'){
		        	insertDepartment(trans, obj.getID(), dep.getID());		        	
		        }
		    }
		}	
	}
	
	/**
	 * Checks whether the customer's default, process or invoice business unit belongs to the given plant
	 * @param trans Transaction
	 * @param customerID long
	 * @param plantID long
	 * @throws ServerArchipelException
	 * @return boolean
	 */
	@Override
	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(Transaction trans, long customerID, long plantID) throws ServerArchipelException {
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;	    
	    try {
		// All joins are inner joins. A customer with no customeractivities row, or a missing
		// business unit, counts as 0 and yields false. A plant matching any one of the three units
		// is enough for true.
		String sqlStatement = " select count(c.customer_id) "+ 
				      " from customer c, customeractivities ca, businessunit b1, businessunit b2, businessunit b3 "+
				      " where c.customer_id = ca.customer_id "+
				      " and c.customer_id = ? "+
				      " and c.defaultbusinessunit_id = b1.businessunit_id "+
				      " and ca.processbusinessunit_id = b2.businessunit_id "+
				      " and ca.invoicebusinessunit_id = b3.businessunit_id "+ 
				      " and ? in (b1.plant_id, b2.plant_id, b3.plant_id)";				
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, plantID);
		rs = stmt.executeQuery();
		if (rs.next()) return rs.getInt(1)!= 0;
		else throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
	    } catch (SQLException e) {
		ExceptionHandlerServer.handle(e);
	    } finally {
		try {
		    if (stmt != null) stmt.close();
		    if (rs != null) rs.close();
		} catch (Exception e) {
		    ExceptionHandlerServer.handle(e);
		}
	    }
	    return false;
	}

	/**
	 * Method used to load the webuser customers for the LA module
	 * @param trans Transaction
	 * @param webUserID long
	 * @throws ServerArchipelException
	 * @return ArrayList<LACustomerDTO>
	 */
	@Override
	public ArrayList<LACustomerDTO> getWebUserCustomersForLA(Transaction trans, long webUserID) throws ServerArchipelException {
		
		// Only the customer ID is filled in. No rows yields an empty list, not null.
		ArrayList<LACustomerDTO> customers = new ArrayList<LACustomerDTO>();
		Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		try {
			String sqlStatement = 
				"select wc.customer_id\n" + 
				"  from webusercustomer wc\n" + 
				" where wc.webuser_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			rs  = stmt.executeQuery();
			LACustomerDTO cust = null;
			while (rs.next()){
				cust = new LACustomerDTO();
				cust.setCustomerID(rs.getLong(1));
				customers.add(cust);
			}					
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    try {
			    if (stmt != null) stmt.close();
			    if (rs != null) rs.close();
			} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			}
		}
		return customers;
	}

	/**
	 * Method used to load the webuser customers for the GA module
	 * @param trans Transaction
	 * @param webUserID long
	 * @throws ServerArchipelException
	 * @return ArrayList<GACustomerDTO>
	 */
	@Override
	public ArrayList<GACustomerDTO> getWebUserCustomersForGA(Transaction trans, long webUserID) throws ServerArchipelException {
		
		// Same query as the LA variant; only the DTO type differs.
		ArrayList<GACustomerDTO> customers = new ArrayList<GACustomerDTO>();
		Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		try {
			String sqlStatement = 
				"select wc.customer_id\n" + 
				"  from webusercustomer wc\n" + 
				" where wc.webuser_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			rs  = stmt.executeQuery();
			GACustomerDTO cust = null;
			while (rs.next()){
				cust = new GACustomerDTO();
				cust.setCustomerID(rs.getLong(1));
				customers.add(cust);
			}					
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    try {
			    if (stmt != null) stmt.close();
			    if (rs != null) rs.close();
			} catch (Exception e) {
			    ExceptionHandlerServer.handle(e);
			}
		}
		return customers;
	}

	/**
	 * Method used to return all the customers related with the current one in the master account (if masterAccount is true) or with the same debtor (if masterAccount is false)
	 * @param trans Transaction
	 * @param customerID long
	 * @param webUserID long
	 * @param masterAccount boolean
	 * @throws ServerArchipelException
	 * @return ArrayList<Customer>
	 */
	@Override
	public ArrayList<Customer> getAllCustomersRelated(Transaction trans, long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException {
	    Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<Customer> al = new ArrayList<Customer>();
	    
	    try {
		// The result leaves out customers already linked to this web user, and customers linked to
		// any other web user whose useforwearerweb is 1. In the debtor branch the debtor customer
		// itself is also left out.
		String sqlStatement = new StringBuilder()
			.append("SELECT C.CUSTOMER_ID ")
			.append("  FROM CUSTOMER C, CUSTOMERINTERNETOPTIONS CI WHERE CI.CUSTOMER_ID = C.CUSTOMER_ID")
			.append(masterAccount ? " AND C.MASTERACCOUNT = ? AND C.MASTERACCOUNT_ID = ?" : " AND C.DEBTOR_ID = ? AND C.CUSTOMER_ID != C.DEBTOR_ID") 
			.append("   AND NOT EXISTS (SELECT 1")
			.append("          FROM WEBUSERCUSTOMER WUC")
			.append("         WHERE WUC.CUSTOMER_ID = C.CUSTOMER_ID")
			.append("           AND WUC.WEBUSER_ID = ?) ")			
			.append("   and not exists (select 1")
			.append("          from webusercustomer wuc, webuser wu")
			.append("         where wu.webuser_id = wuc.webuser_id")
			.append("           and wuc.customer_id = c.customer_id")
			.append("           and wuc.webuser_id <> ?")
			.append("           and wu.useforwearerweb = 1) ")
			.toString();
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		if (masterAccount) {
			// Placeholder order must follow the SQL text. The master-account branch adds one
			// leading placeholder for C.MASTERACCOUNT, so every later index shifts by one. With
			// masterAccount the bindings are 1=3, 2=customerID, 3=webUserID, 4=webUserID. Without
			// it they are 1=customerID, 2=webUserID, 3=webUserID.
			stmt.setLong(idx++, 3L);
		}
		stmt.setLong(idx++, customerID);
		stmt.setLong(idx++, webUserID);
		stmt.setLong(idx++, webUserID);
		rs  = stmt.executeQuery();
		while (rs.next()) {
			Customer customer = new Customer(rs.getLong(1));
			// Each returned ID is loaded in full, with one call per row.
			pdCustomer.load(customer);			
			al.add(customer);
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

}
