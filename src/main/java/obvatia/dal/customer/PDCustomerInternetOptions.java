/*
 * Maps one customer's row in CUSTOMERINTERNETOPTIONS, keyed by customer ID, to and from a
 * CustomerInternetOptions object. The constructor builds the CREATE, LOAD, STORE and REMOVE
 * statements. The create, store and loadInfo methods fill these through the statements passed in,
 * binding by position. Boolean options are written as "Y"/"N" strings and read back as true only
 * for "Y". The web wearers password is written encrypted, and store checks the currently stored
 * value so that an unchanged password is not encrypted a second time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate class for CustomerInternetOptions class
 */

@Repository
public class PDCustomerInternetOptions extends
		PersistenceDelegate<CustomerInternetOptions> implements IPDCustomerInternetOptions {

	public PDCustomerInternetOptions() {
		// This column order fixes the parameter indexes in create and the result indexes in
		// loadInfo, so a new column must be added here, in STORE, in both binders and in the
		// getParams count.
		String fields = "customer_id, ordersalesitems, ordergarments, orderlinen, "
				+ "maintainstocklevels, maintainstddel , systemuser_id, timestamp, garmentsusefunctions, garmentswebportal, "
				+ "stockcountwebportal, residentialwebportal, orderbydatewebportal, autoApproveWebWorkOrder, allowWebWearers, webWearersEmailAddress, webWearersPassword";
		// The 17 passed to getParams must equal the number of names in fields.
		CREATE = "insert into CUSTOMERINTERNETOPTIONS (" + fields + ") values ("
				+ getParams(17) + ")";
		LOAD = "select " + fields + " from CUSTOMERINTERNETOPTIONS where customer_id = ? ";
		// Parameters 1 to 17 follow the order of fields and parameter 18 is the key in the where
		// clause. Store binds the customer ID to both 1 and 18, so the key is rewritten with its
		// own value.
		STORE = "update CUSTOMERINTERNETOPTIONS set customer_id = ?, ordersalesitems = ?, "
				+ "ordergarments = ?, orderlinen = ?, maintainstocklevels = ?, maintainstddel = ?, "
				+ "systemuser_id = ?, timestamp = ?, garmentsusefunctions = ?, garmentswebportal = ?," 
				+ " stockcountwebportal = ?, residentialwebportal = ?, orderbydatewebportal = ?" 
				+ ", autoApproveWebWorkOrder = ?, allowWebWearers = ?, webWearersEmailAddress = ?, webWearersPassword = ? where customer_id = ? ";
		REMOVE = "delete from CUSTOMERINTERNETOPTIONS where customer_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerInternetOptions obj, long sysUserID) throws Exception {
		CustomerInternetOptions cio = (CustomerInternetOptions) obj;
		// The customer ID is both the row key and the returned value, so no generated key is read
		// back.
		stmt.setLong(1, cio.getID());
		stmt.setString(2, (cio.isOrderSalesItems()) ? "Y" : "N");
		stmt.setString(3, (cio.isOrderGarments()) ? "Y" : "N");
		stmt.setString(4, (cio.isOrderLinen()) ? "Y" : "N");
		stmt.setString(5, (cio.isMaintainStockLevels()) ? "Y" : "N");
		stmt.setString(6, (cio.isMaintainStdDeliv()) ? "Y" : "N");
		stmt.setLong(7, sysUserID);
		// The current time is always written here and in store; the object's own timestamp is
		// ignored.
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setString(9, (cio.isGarmentsUseFunctions()) ? "Y" : "N");
		stmt.setString(10, (cio.isGarmentsWebPortal()) ? "Y" : "N");
		stmt.setString(11, (cio.isStockCountWebPortal()) ? "Y" : "N");
		stmt.setString(12, (cio.isResidentialWebPortal()) ? "Y" : "N");
		stmt.setString(13, (cio.isOrderByDateWebPortal()) ? "Y" : "N");
		// Auto approval is an int column, unlike the Y/N flags around it.
		stmt.setInt(14, cio.getAutoApproveWebWorkOrder());
		stmt.setString(15, (cio.isWearerWebPortal()) ? "Y" : "N");
		stmt.setString(16, cio.getWebWearersEmailAddress());
		// The password given on create is encrypted before insert.
		stmt.setString(17, ABSCripto.encryptPassword(cio.getWebWearersPassword()));
		stmt.execute();
		return cio.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CustomerInternetOptions obj, long sysUserID) throws Exception {
		CustomerInternetOptions cio = (CustomerInternetOptions) obj;
		stmt.setLong(1, cio.getID());
		stmt.setString(2, (cio.isOrderSalesItems()) ? "Y" : "N");
		stmt.setString(3, (cio.isOrderGarments()) ? "Y" : "N");
		stmt.setString(4, (cio.isOrderLinen()) ? "Y" : "N");
		stmt.setString(5, (cio.isMaintainStockLevels()) ? "Y" : "N");
		stmt.setString(6, (cio.isMaintainStdDeliv()) ? "Y" : "N");
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setString(9, (cio.isGarmentsUseFunctions()) ? "Y" : "N");
		stmt.setString(10, (cio.isGarmentsWebPortal()) ? "Y" : "N");
		stmt.setString(11, (cio.isStockCountWebPortal()) ? "Y" : "N");
		stmt.setString(12, (cio.isResidentialWebPortal()) ? "Y" : "N");
		stmt.setString(13, (cio.isOrderByDateWebPortal()) ? "Y" : "N");
		stmt.setInt(14, cio.getAutoApproveWebWorkOrder());
		stmt.setString(15, (cio.isWearerWebPortal()) ? "Y" : "N");
		stmt.setString(16, cio.getWebWearersEmailAddress());
		String password = cio.getWebWearersPassword();
		// This must run before executeUpdate so that it reads the value from before this update.
		String storedPassword = loadStoredPassword(conn, obj.getID());
		// If the object's password equals the stored column, as it does right after loadInfo
		// copied the encrypted value in, it is written back unchanged. Any other value, including
		// null, goes through encryptPassword. For example, loaded "X1" with stored "X1" writes
		// "X1", while a newly typed password is encrypted.
		stmt.setString(17, (password != null && password.equals(storedPassword)) ? password : ABSCripto.encryptPassword(password));
		stmt.setLong(18, obj.getID());
		int rows = stmt.executeUpdate();
		// Zero updated rows means there is no record for this customer. This is reported as an
		// SQLException carrying the NO_DATA_FOUND code rather than ignored.
		if(rows == 0){
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

	}

	/**
	 * Opens and closes its own statement on the caller's connection. It returns null when no row
	 * exists, so any non-null password is then encrypted.
	 */
	private String loadStoredPassword(Connection conn, long customerID) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select webWearersPassword from CUSTOMERINTERNETOPTIONS where customer_id = ? ");
		try {
			ps.setLong(1, customerID);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("Method PDCustomerInternetOptions.getCollection not implemented yet");
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CustomerInternetOptions obj) throws Exception {
		ResultSet rs = null;
		try{
			CustomerInternetOptions cio = obj;
			stmt.setLong(1, cio.getID());
			rs = (ResultSet) stmt.executeQuery();
			if(rs.next()){
				// Indexes follow the column order of LOAD. Column 1, the customer ID, is the key
				// already set and is not read back. Any value other than "Y" reads as false.
				cio.setOrderSalesItems(rs.getString(2).equals("Y"));
				cio.setOrderGarments(rs.getString(3).equals("Y"));
				cio.setOrderLinen(rs.getString(4).equals("Y"));
				cio.setMaintainStockLevels(rs.getString(5).equals("Y"));
				cio.setMaintainStdDeliv(rs.getString(6).equals("Y"));
				cio.setSystemUserID(rs.getLong(7));
				cio.setTimestamp(rs.getTimestamp(8));
				cio.setGarmentsUseFunctions(rs.getString(9).equals("Y"));
				cio.setGarmentsWebPortal(rs.getString(10).equals("Y"));
				cio.setStockCountWebPortal(rs.getString(11).equals("Y"));
				cio.setResidentialWebPortal(rs.getString(12).equals("Y"));
				cio.setOrderByDateWebPortal(rs.getString(13).equals("Y"));
				cio.setAutoApproveWebWorkOrder(rs.getInt(14));
				cio.setWearerWebPortal(rs.getString(15).equals("Y"));
				cio.setWebWearersEmailAddress(rs.getString(16));
				// The password is kept in its stored, encrypted form, which is what lets store
				// recognise it as unchanged.
				cio.setWebWearersPassword(rs.getString(17));
			}else{
				// A missing row raises the same NO_DATA_FOUND error that store uses.
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}finally{
			if(rs != null){
				rs.close();
			}
		}
	}

	@Override
	public boolean existsInternetOptionsForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		// The connection belongs to the transaction and is not closed here; only the statement and
		// result set are.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays false when no row matches, or when an exception goes to the handler and the
		// handler returns.
		boolean result = false;
		try {
			String sqlStatement = "SELECT 1"
				+" FROM CUSTOMERINTERNETOPTIONS C"
				+ " WHERE C.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// SELECT 1 only tests presence, so finding a first row is enough.
			result = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				
				if (rs != null)
					rs.close();
				
				if (stmt != null)
					stmt.close();
				
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

}
