/*
 * Stores links between a business unit and a customer in BUSINESSUNITORDERINGCUSTOMER, and reads
 * them back joined to CUSTOMER for the customer number and name. create and store share bind
 * because the insert and the update take the same five values in the same positions, with the row
 * ID last. getCollection builds its filter from SelectionCriteria, using getDBColumnByProperty to
 * map property names onto aliased columns.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitOrderingCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnitOrderingCustomer extends PersistenceDelegate<BusinessUnitOrderingCustomer>
		implements IPDBusinessUnitOrderingCustomer {

	/**
	 * The text ends with the join condition and a space, so filters are appended as "and ...".
	 */
	private static final String SELECT = "select BOC.BUSINESSUNITORDERINGCUST_ID, BOC.BUSINESSUNIT_ID, BOC.CUSTOMER_ID, "
			+ "C.CUSTOMERNUMBER, C.NAME from BUSINESSUNITORDERINGCUSTOMER BOC, CUSTOMER C where BOC.CUSTOMER_ID = C.CUSTOMER_ID ";

	public PDBusinessUnitOrderingCustomer() {
		TABLENAME = "BUSINESSUNITORDERINGCUSTOMER";
		TABLENAME_ID = "BUSINESSUNITORDERINGCUST_ID";
		// The insert lists the ID column last so that bind's placeholder 5 serves both this
		// statement and the update's where clause.
		CREATE = "insert into BUSINESSUNITORDERINGCUSTOMER (BUSINESSUNIT_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP, "
				+ "BUSINESSUNITORDERINGCUST_ID) values (?, ?, ?, ?, ?)";
		STORE = "update BUSINESSUNITORDERINGCUSTOMER set BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where BUSINESSUNITORDERINGCUST_ID = ?";
		REMOVE = "delete from BUSINESSUNITORDERINGCUSTOMER where BUSINESSUNITORDERINGCUST_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, BusinessUnitOrderingCustomer obj, long sysUserID) throws Exception {
		// The new ID must be set before bind, which writes it into placeholder 5.
		obj.setID(getTableNextID(conn, "BUSINESSUNITORDERINGCUSTOMER"));
		bind(stmt, obj, sysUserID);
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, BusinessUnitOrderingCustomer obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		// An update matching no row is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private void bind(PreparedStatement stmt, BusinessUnitOrderingCustomer obj, long sysUserID) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getBusinessUnit().getID());
		stmt.setLong(2, obj.getCustomerID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.setLong(5, obj.getID());
		// The audit fields are copied onto obj before the statement runs, so they change even if
		// executeUpdate later fails.
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names are compared case-sensitively; an unknown property yields null.
		if (property.equals("businessUnit")) {
			return "BOC.BUSINESSUNIT_ID";
		} else if (property.equals("customerID")) {
			return "BOC.CUSTOMER_ID";
		} else if (property.equals("customerNumber")) {
			return "C.CUSTOMERNUMBER";
		} else if (property.equals("customerName")) {
			return "C.NAME";
		}
		return null;
	}

	@Override
	public ArrayList<BusinessUnitOrderingCustomer> getCollectionForBUOrderingCustomersTable(Transaction trans, SelectionCriteria sc)
			throws ServerArchipelException {
		return getCollection(trans, sc);
	}

	@Override
	public ArrayList<BusinessUnitOrderingCustomer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<BusinessUnitOrderingCustomer> list = new ArrayList<BusinessUnitOrderingCustomer>();
		String sqlWhere = getSQLWhere(sc);
		// For example, a filter of "BOC.CUSTOMER_ID = ?" gives SELECT + "and BOC.CUSTOMER_ID = ?
		// order by C.CUSTOMERNUMBER"; with no filter, only the join and the ordering remain.
		String sql = SELECT + (sqlWhere != null ? "and " + sqlWhere : "") + " order by C.CUSTOMERNUMBER";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null) {
				// Variables are bound only when a where fragment was produced, since otherwise the
				// SQL has no placeholders.
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Number and name come from the joined CUSTOMER row; the user and timestamp
					// are not read.
					BusinessUnitOrderingCustomer boc = new BusinessUnitOrderingCustomer(rs.getLong(1));
					boc.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
					boc.setCustomerID(rs.getLong(3));
					boc.setCustomerNumber(rs.getString(4));
					boc.setCustomerName(rs.getString(5));
					list.add(boc);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
