/*
 * Reads and updates DEPARTMENT rows and returns them as Department objects or as ID-only web
 * entries. The constructor sets the inherited TABLE_FIELDS and LOAD. loadInfo and getCollection
 * both map full rows through read, so the column order of SELECT and the positions in read must
 * stay in step. getAllDepartmentsForRA first collects IDs and then calls load for each one. The
 * two updates run a single statement and do not check how many rows changed.
 */
package obvatia.dal.customer;

import java.util.List;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDDepartment extends PersistenceDelegate<Department> implements IPDDepartment {
	/**
	 * Department IDs of one customer, ordered by department number. getAllDepartmentsForRA runs
	 * this once per customer on the same prepared statement.
	 */
	private static final String DEPARTMENTS_OF_CUSTOMER = "select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ? order by DEPARTMENTNUMBER";
	/**
	 * Moves every department from the old contact person to the new one. The first placeholder is
	 * the new ID and the second is the old ID.
	 */
	private static final String REPLACE_DEPT_CONTACTPERSON = "update DEPARTMENT set CONTACTPERSON_ID = ? where CONTACTPERSON_ID = ?";


	/**
	 * Selects eight DEPARTMENT columns plus a ninth derived one: the smallest COSTCENTER_ID among
	 * the department's distribution points. The ninth column is null when the department has no
	 * points or none has a cost center. For example, points with cost centers 12 and 7 give the
	 * department 7. The trailing space lets a where or order by clause be appended directly.
	 */
	private static final String SELECT = "select D.DEPARTMENT_ID, D.CUSTOMER_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, D.OCCUPANCY, D.CONSIGNMENTNOTETOEMAIL, D.SYSTEMUSER_ID, D.TIMESTAMP, "
			+ "(select min(DP.COSTCENTER_ID) from DISTRIBUTIONPOINT DP where DP.DEPARTMENT_ID = D.DEPARTMENT_ID) from DEPARTMENT D ";
	/**
	 * Sets the occupancy of one department. An unknown ID updates no rows and raises nothing.
	 */
	private static final String UPDATE_OCCUPANCY = "update DEPARTMENT set OCCUPANCY = ? where DEPARTMENT_ID = ?";
	/**
	 * Active departments of a customer that the web user may see. If the user has no
	 * WEBUSERDEPARTMENT rows for this customer, the first subquery finds nothing and every active
	 * department qualifies. Once any such row exists, only the departments listed there qualify.
	 * The web user ID fills both the second and the third placeholder.
	 */
	private static final String WEB_DEPARTMENTS = "select D.DEPARTMENT_ID from DEPARTMENT D where D.CUSTOMER_ID = ? and D.ACTIVE = 'Y' "
			+ "and (not exists (select 1 from WEBUSERDEPARTMENT WD, WEBUSERCUSTOMER WC where WD.WEBUSERCUSTOMER_ID = WC.WEBUSERCUSTOMER_ID and WC.WEBUSER_ID = ? and WC.CUSTOMER_ID = D.CUSTOMER_ID) "
			+ "or exists (select 1 from WEBUSERDEPARTMENT WD, WEBUSERCUSTOMER WC where WD.WEBUSERCUSTOMER_ID = WC.WEBUSERCUSTOMER_ID and WC.WEBUSER_ID = ? and WC.CUSTOMER_ID = D.CUSTOMER_ID and WD.DEPARTMENT_ID = D.DEPARTMENT_ID)) "
			+ "order by D.DEPARTMENTNUMBER";

	public PDDepartment() {
		TABLE_FIELDS = "DEPARTMENT_ID,CUSTOMER_ID,DEPARTMENTNUMBER,DESCRIPTION,OCCUPANCY,CONSIGNMENTNOTETOEMAIL,SYSTEMUSER_ID,TIMESTAMP";
		// LOAD is SELECT narrowed to one DEPARTMENT_ID.
		LOAD = SELECT + "where D.DEPARTMENT_ID = ?";
	}

	/**
	 * Copies one SELECT row into dep by position. Column 6 counts as true only for exactly Y, so
	 * null or any other value gives false.
	 */
	private void read(ResultSet rs, Department dep) throws SQLException {
		dep.setID(rs.getLong(1));
		dep.setCustomer(new Customer(rs.getLong(2)));
		dep.setNumber(rs.getLong(3));
		dep.setDescription(rs.getString(4));
		dep.setOccupancy(rs.getShort(5));
		dep.setConsignmentnoteToEmail("Y".equals(rs.getString(6)));
		dep.setSystemUserID(rs.getLong(7));
		dep.setTimestamp(rs.getTimestamp(8));
		// getLong returns 0 for SQL null, so wasNull, checked straight after it, separates a
		// missing cost center from ID 0. Without one, the department's cost center is left
		// untouched.
		long costCenterID = rs.getLong(9);
		if (!rs.wasNull()) {
			dep.setCostCenter(new CostCenter(costCenterID));
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Department obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// No row means the ID does not exist. The SQLException carries NO_DATA_FOUND as its
			// vendor code, with an empty reason and state.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps customer, number and description to columns qualified with the D alias that SELECT
		// uses. Any other name yields null. A null property throws NullPointerException, because
		// equals is called on it.
		if (property.equals("customer")) {
			return "D.CUSTOMER_ID";
		} else if (property.equals("number")) {
			return "D.DEPARTMENTNUMBER";
		} else if (property.equals("description")) {
			return "D.DESCRIPTION";
		}
		return null;
	}

	@Override
	public ArrayList<Department> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Department> list = new ArrayList<Department>();
		String sqlWhere = getSQLWhere(sc);
		// The where keyword is added only when the criteria produce text. With no criteria, every
		// department is listed, sorted by customer and then department number.
		String sql = SELECT + (sqlWhere != null && sqlWhere.length() > 0 ? "where " + sqlWhere : "") + " order by D.CUSTOMER_ID, D.DEPARTMENTNUMBER";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			// Binding is skipped under the same condition, because without a where clause the
			// statement has no placeholders.
			if (sqlWhere != null && sqlWhere.length() > 0) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					Department dep = new Department();
					read(rs, dep);
					list.add(dep);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Wraps each visible department ID in a DepartmentStockForWeb without loading the department.
	 * The list keeps the department-number order and is empty when nothing matches.
	 */
	private ArrayList<DepartmentStockForWeb> getWebDepartments(Transaction trans, long customerID, long webUserID) throws ServerArchipelException {
		ArrayList<DepartmentStockForWeb> list = new ArrayList<DepartmentStockForWeb>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(WEB_DEPARTMENTS)) {
			stmt.setLong(1, customerID);
			stmt.setLong(2, webUserID);
			stmt.setLong(3, webUserID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new DepartmentStockForWeb(rs.getLong(1)));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(Transaction trans, long customerID, long webUserID, long webOrderID, int webOrderStatus) throws ServerArchipelException {
		return getWebDepartments(trans, customerID, webUserID);
	}

	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(Transaction trans, long stockCountID, long customerID, long webUserID, java.sql.Date date) throws ServerArchipelException {
		return getWebDepartments(trans, customerID, webUserID);
	}

	public ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(Transaction trans, long stockCountID, long customerID, long webUserID, java.util.Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updateOccupancy(Transaction trans, long departmentID, short occupancy) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(UPDATE_OCCUPANCY)) {
			stmt.setShort(1, occupancy);
			stmt.setLong(2, departmentID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public ArrayList<Department> getAllDepartmentsForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		ArrayList<Department> list = new ArrayList<Department>();
		// A null list gives an empty result. An empty list does too, with the statement prepared
		// but never executed.
		if (customers == null) {
			return list;
		}
		// If a customer appears twice, add returns false for its department IDs the second time.
		// Each department is therefore listed and loaded once, in first-seen order.
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DEPARTMENTS_OF_CUSTOMER)) {
			for (Customer customer : customers) {
				// The single statement is rebound for each customer. A null entry throws
				// NullPointerException here, which lands in the catch block.
				stmt.setLong(1, customer.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						if (ids.add(rs.getLong(1))) {
							Department o = new Department(rs.getLong(1));
							list.add(o);
						}
					}
				}
			}
			// Loading starts only after every result set of this method is closed. Until then each
			// department holds just its ID.
			for (Department o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Repoints departments to a replacement contact person within the caller's transaction. If no
	 * department used the old person, zero rows change and no error follows.
	 */
	public void updateDepartmentsForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(REPLACE_DEPT_CONTACTPERSON)) {
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, oldContactPersonID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
