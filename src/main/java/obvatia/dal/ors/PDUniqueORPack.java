package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * OR packs: pool items packed for a customer's operating rooms. A pack goes to the distribution
 * point of its latest delivery scan.
 */
@Repository
public class PDUniqueORPack extends PersistenceDelegate<PersistentObject> implements IPDUniqueORPack {

	private final String sqlDestination;

	public PDUniqueORPack() {
		sqlDestination = "select DEP.CUSTOMER_ID, DEP.DEPARTMENT_ID, DP.DISTRIBUTIONPOINT_ID "
				+ "from DELIVERYSCAN DS join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = DS.DISTRIBUTIONPOINT_LINK_ID "
				+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "where DS.UNIQUEITEM_LINK_ID = ? order by DS.SCANTIMESTAMP desc";
	}

	@Override
	public ArrayList<PersistentObject> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The customer, department and distribution point (in that order) the pack goes to; an empty
	 * list when the pack has no delivery scan.
	 */
	@Override
	public ArrayList getCustDepDistribPointForUniqueORPack(Transaction trans, long uiID) throws ServerArchipelException {
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>(3);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlDestination);
			stmt.setLong(1, uiID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result.add(new Customer(rs.getLong(1)));
				result.add(new Department(rs.getLong(2)));
				result.add(new DistributionPoint(rs.getLong(3)));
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
