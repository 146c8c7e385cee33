/*
 * Reads service teams as ServiceTeam objects holding the ID, code, description and business unit
 * ID. Public lookups pass their SQL and parameters to the private query helper, which binds them,
 * runs the query and maps the rows. getCollection is not supported.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.ServiceTeam;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDServiceTeam extends PersistenceDelegate<ServiceTeam> implements IPDServiceTeam {

	private static final String SELECT = "select distinct D.SERVICETEAM_ID, D.CODE, D.DESCRIPTION, D.BUSINESSUNIT_ID from SERVICETEAM D ";

	public PDServiceTeam() {
		TABLENAME = "SERVICETEAM";
		TABLENAME_ID = "SERVICETEAM_ID";
	}

	@Override
	public ArrayList<ServiceTeam> getAllServiceTeamsForCustomersBU(Transaction trans, long customerID, long defaultBusinessUnitID)
			throws ServerArchipelException {
		// Returns the teams of the given default business unit plus those of every process
		// business unit the customer has in CUSTOMERACTIVITIES. Parameters follow placeholder
		// order: default unit first, then customer.
		return query(trans, SELECT + "where D.BUSINESSUNIT_ID = ? or D.BUSINESSUNIT_ID in (select CA.PROCESSBUSINESSUNIT_ID "
				+ "from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?) order by D.CODE", defaultBusinessUnitID, customerID);
	}

	@Override
	public ArrayList<ServiceTeam> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Binds each param by position with setObject, so the order must match the placeholders. The
	 * long arguments arrive boxed as Long. Failures go to the exception handler, and if it
	 * returns, the list read so far is returned.
	 */
	private ArrayList<ServiceTeam> query(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<ServiceTeam> list = new ArrayList<ServiceTeam>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ServiceTeam serviceTeam = new ServiceTeam(rs.getLong(1));
					serviceTeam.setCode(rs.getString(2));
					serviceTeam.setDescription(rs.getString(3));
					serviceTeam.setBusinessUnit(new BusinessUnit(rs.getLong(4)));
					list.add(serviceTeam);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
