/*
 * Read-only finders for depots. Each public finder appends a join or filter to SELECT and passes
 * its values to query, which binds them in order and maps each row to a Depot with code,
 * description and a business unit holding only its ID.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDDepot extends PersistenceDelegate<Depot> implements IPDDepot {

	/**
	 * distinct drops repeats when a join matches one depot more than once; the trailing alias and
	 * space let callers append either ", table ..." or "where ...".
	 */
	private static final String SELECT = "select distinct D.DEPOT_ID, D.CODE, D.DESCRIPTION, D.BUSINESSUNIT_ID from DEPOT D ";

	public PDDepot() {
		TABLENAME = "DEPOT";
		TABLENAME_ID = "DEPOT_ID";
	}

	@Override
	public ArrayList<Depot> getAllDepotsPerSystemUser(Transaction trans) throws ServerArchipelException {
		// Keeps the depots whose business unit is linked to the user group of the transaction's
		// system user, with that user ID bound as the only value.
		return query(trans, SELECT + ", BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S where S.SYSTEMUSER_ID = ? "
				+ "and S.USERGROUP_ID = BB.USERGROUP_ID and BB.BUSINESSUNIT_ID = D.BUSINESSUNIT_ID order by D.CODE", trans.getSysUserID());
	}

	@Override
	public ArrayList<Depot> getAllDepotsForDay(Transaction trans, long dayID, long plantID, boolean isPackingDay)
			throws ServerArchipelException {
		// isPackingDay picks which route day column is compared; the column name is put into the
		// SQL text, while plantID and dayID are bound in that order.
		return query(trans, SELECT + ", ROUTE R where D.ROUTE_ID = R.ROUTE_ID and R.PLANT_ID = ? and R."
				+ (isPackingDay ? "PACKINGDAY_ID" : "DRIVINGDAY_ID") + " = ? order by D.CODE", plantID, dayID);
	}

	@Override
	public ArrayList<Depot> getAllDepotsPerBU(Transaction trans, long businessUnitID) throws ServerArchipelException {
		return query(trans, SELECT + "where D.BUSINESSUNIT_ID = ? order by D.CODE", businessUnitID);
	}

	@Override
	public ArrayList<Depot> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Criteria-based lookup is not offered for depots; this always throws.
		throw new UnsupportedOperationException();
	}

	private ArrayList<Depot> query(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Depot> list = new ArrayList<Depot>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// Values are bound by position, so params must follow the order of the
				// placeholders in sql.
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					Depot depot = new Depot(rs.getLong(1));
					depot.setCode(rs.getString(2));
					depot.setDescription(rs.getString(3));
					depot.setBusinessUnit(new BusinessUnit(rs.getLong(4)));
					list.add(depot);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
