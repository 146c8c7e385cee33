/*
 * Reads the company rows of one plant from PLANTCOMPANY into PlantCompany objects, ordered by
 * code. loadAll borrows its own transaction from the session and gives it back when done.
 * getCollection is not supported and throws.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCompany;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantCompany extends PersistenceDelegate<PlantCompany> implements IPDPlantCompany {

	/**
	 * The selected column order (ID, plant ID, code, name) is what loadAll reads by index 1 to 4,
	 * so the query and the reads must change together.
	 */
	private static final String LOAD_ALL = "select PLANTCOMPANY_ID, PLANT_ID, CODE, NAME from PLANTCOMPANY where PLANT_ID = ? order by CODE";

	public PDPlantCompany() {
		TABLENAME = "PLANTCOMPANY";
		TABLENAME_ID = "PLANTCOMPANY_ID";
	}

	@Override
	public ArrayList<PlantCompany> loadAll(long plantID) throws ServerArchipelException {
		ArrayList<PlantCompany> list = new ArrayList<PlantCompany>();
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			try (PreparedStatement stmt = trans.getConnection().prepareStatement(LOAD_ALL)) {
				stmt.setLong(1, plantID);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						PlantCompany company = new PlantCompany(rs.getLong(1));
						company.setPlant(new Plant(rs.getLong(2)));
						company.setCode(rs.getString(3));
						company.setName(rs.getString(4));
						list.add(company);
					}
				}
			}
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer.handle. If that returns, the rows read so
			// far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			// This runs on success and on failure, so the borrowed transaction is always handed
			// back. trans is still null here if getTransaction threw.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return list;
	}

	@Override
	public ArrayList<PlantCompany> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
