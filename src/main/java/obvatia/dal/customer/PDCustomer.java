package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerPDHelper;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {

	IPDBusinessUnit pdBusinessUnit;
	IPDCurrency pdCurrency;
	IPDDeliveryTerm pdDeliveryTerm;

	public PDCustomer() {
		super();
		TABLENAME = "CUSTOMER";
		TABLENAME_ID = "CUSTOMER_ID";
		CREATE = "insert into CUSTOMER (customer_id, customernumber, name, searchname, active, dateactive, dateinactive, customertype, phoneno, cocnumber, systemuser_id, timestamp) values (" + getParams(12) + ")";
		LOAD = "select customer_id, customernumber, name, searchname, active, dateactive, dateinactive, customertype, phoneno, cocnumber, systemuser_id, timestamp from CUSTOMER where customer_id = ? ";
		STORE = "update CUSTOMER set customernumber = ?, name = ?, searchname = ?, active = ?, dateactive = ?, dateinactive = ?, customertype = ?, phoneno = ?, cocnumber = ?, systemuser_id = ?, timestamp = ? where customer_id = ? ";
		REMOVE = "delete from CUSTOMER where customer_id = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Customer obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMER");
		stmt.setLong(1, id);
		bindFields(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Customer obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private int bindFields(PreparedStatement stmt, int idx, Customer obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getNumber());
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getSearchName());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setDate(idx++, obj.getDateActive());
		stmt.setDate(idx++, obj.getDateInactive());
		stmt.setInt(idx++, obj.getCustomerType());
		stmt.setString(idx++, obj.getPhoneNo());
		stmt.setString(idx++, obj.getCocNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Customer obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setNumber(rs.getLong(2));
			obj.setName(rs.getString(3));
			obj.setSearchName(rs.getString(4));
			obj.setActive("Y".equals(rs.getString(5)));
			obj.setDateActive(rs.getDate(6));
			obj.setDateInactive(rs.getDate(7));
			obj.setCustomerType(rs.getInt(8));
			obj.setPhoneNo(rs.getString(9));
			obj.setCocNumber(rs.getString(10));
			obj.setSystemUserID(rs.getLong(11));
			obj.setTimestamp(rs.getTimestamp(12));
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<Customer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		CustomerPDHelper helper = new CustomerPDHelper();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Customer> result = null;
		try {
			stmt = helper.createAndPrepareStatement(trans, this, new FullRowCriteria(sc), trans.getSession(), "", false, false, false, false,
					false, false, false, false, false, false, false, false, false);
			rs = stmt.executeQuery();
			result = helper.getArrayCollection(rs, trans.getSession(), null, false, false, stmt, false,
					pdBusinessUnit, pdCurrency, pdDeliveryTerm, trans, false, false, false, false, 10,
					false, false, false, false, false, false, false);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return result;
	}

	/**
	 * The search conditions without visible or ordered columns, so that CustomerPDHelper runs its
	 * all-columns statement as built instead of the paged one.
	 */
	private static class FullRowCriteria extends SelectionCriteria {
		private static final long serialVersionUID = 1L;

		FullRowCriteria(SelectionCriteria sc) {
			if (sc != null) {
				for (int i = 0; i < sc.getNoConditions(); i++) {
					addCondition(sc.getField(i), sc.getRelOperator(i), sc.getValue(i), sc.getBoolOperator(i));
				}
			}
		}

		@Override
		public ArrayList<Integer> getVisibleColumns() {
			return null;
		}

		@Override
		public ArrayList<Integer> getOrderedColumns() {
			return null;
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("customernumber".equals(property)) {
			return "CUSTOMER.CUSTOMERNUMBER";
		}
		if ("name".equals(property)) {
			return "CUSTOMER.NAME";
		}
		if ("searchname".equals(property)) {
			return "CUSTOMER.SEARCHNAME";
		}
		if ("active".equals(property)) {
			return "CUSTOMER.ACTIVE";
		}
		return null;
	}

	@Override
	public String getOneWhereClause(String fieldName, String propertyName, int relOperator, String value, boolean buildValue) {
		return super.getOneWhereClause(fieldName, propertyName, relOperator, value, buildValue);
	}

	private static final String DELIVERY_DAYS = "select distinct D.DAYNUMBER from CUSTOMERDELIVERYDAY CDD, DAY D where CDD.DAY_ID = D.DAY_ID and CDD.CUSTOMER_ID = ? order by D.DAYNUMBER";

	private Customer loadByID(Transaction trans, long customerID) throws ServerArchipelException {
		Customer cust = new Customer(customerID);
		loadInfo(trans, cust);
		return cust;
	}

	private Object selectValue(Transaction trans, String sql, long customerID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				return rs.getObject(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	private ArrayList<Integer> loadDeliveryDayNumbers(Transaction trans, long customerID) throws ServerArchipelException {
		ArrayList<Integer> days = new ArrayList<Integer>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DELIVERY_DAYS)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					days.add(Integer.valueOf(rs.getInt(1)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return days;
	}

	public int getVisitDaysOfCustomer(Transaction trans, long customerID, long departmentID, int p3) throws ServerArchipelException {
		int mask = 0;
		for (Integer day : loadDeliveryDayNumbers(trans, customerID)) {
			mask |= 1 << (day.intValue() - 1);
		}
		return mask;
	}

	public ArrayList getAllDeliveryDays(Transaction trans, long customerID, int p2) throws ServerArchipelException {
		return loadDeliveryDayNumbers(trans, customerID);
	}

	public Customer getCustomerRelatedInfo(Transaction trans, long customerID) throws ServerArchipelException {
		return loadByID(trans, customerID);
	}

	public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(Transaction trans, long buID, boolean p2) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getDebtorsForFinanceChargeGeneration(Transaction trans, long buID, boolean p2) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public Customer getCustomerForStatement(Transaction trans, long customerID) throws ServerArchipelException {
		return loadByID(trans, customerID);
	}

	public ArrayList getSelectedCustomersForStatement(Transaction trans, int sortOn, long minCustNo, long maxCustNo, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void loadCustomerInfoForInvoice(Transaction trans, Customer cust) throws ServerArchipelException {
		loadInfo(trans, cust);
	}

	public Customer getCustomerMinimalInfo(Transaction trans, long customerID) throws ServerArchipelException {
		return loadByID(trans, customerID);
	}

	public int getCustomerRelatedValue(Transaction trans, long customerID) throws ServerArchipelException {
		Object value = selectValue(trans, "select NVL(CUSTOMERRELATED, 0) from CUSTOMER where CUSTOMER_ID = ?", customerID);
		return value == null ? 0 : ((Number) value).intValue();
	}

	public boolean isWearerGarmentBudget(Transaction trans, long customerID) throws ServerArchipelException {
		return "Y".equals(selectValue(trans, "select WEARERGARMENTSBUDGET from CUSTOMER where CUSTOMER_ID = ?", customerID));
	}

	public ArrayList getCustomersToInvoice(Transaction trans, long clusterID, boolean p2, ArrayList allowedCustomerRentPeriods, BusinessUnit businessUnit, boolean corrections, boolean p6, boolean p7, boolean p8, boolean p9, boolean p10) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getCustomersToInvoice(Transaction trans, long invoiceFrequencyID, int p2, long p3, boolean p4, boolean excludeCustomersIncluster, ArrayList allowedCustomerRentPeriods, BusinessUnit businessUnit, boolean corrections, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public long getTimeZoneHrsDiff(Transaction trans, long customerID) throws ServerArchipelException {
		Object value = selectValue(trans, "select NVL(TIMEZONEHRSDIFF, 0) from CUSTOMER where CUSTOMER_ID = ?", customerID);
		return value == null ? 0 : ((Number) value).longValue();
	}

	public void loadLACustomer(Transaction trans, LACustomerDTO customer) throws ServerArchipelException {
		Customer cust = loadByID(trans, customer.getCustomerID());
		customer.setCustomerNumber(cust.getNumber());
		customer.setName(cust.getName());
	}
}
