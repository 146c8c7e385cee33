/*
 * Keeps the set of finishing methods linked to a plant department in PLANTDEPARTMENTFINMETHOD.
 * loadAll reads the links, storeAll replaces the whole set by deleting and reinserting, and remove
 * deletes one link. Every method works on the caller's Transaction connection and commits nothing
 * itself. Rows are addressed by the department and finishing method ID pair, so only TABLENAME is
 * set.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantDepartmentFinMethod extends PersistenceDelegate<PlantDepartmentFinMethod> implements IPDPlantDepartmentFinMethod {

	private static final String LOAD_ALL = "select PLANTDEPARTMENT_ID, FINISHINGMETHOD_ID from PLANTDEPARTMENTFINMETHOD "
			+ "where PLANTDEPARTMENT_ID = ? order by FINISHINGMETHOD_ID";
	private static final String INSERT = "insert into PLANTDEPARTMENTFINMETHOD (PLANTDEPARTMENT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (?, ?, ?, ?)";
	private static final String DELETE_ALL = "delete from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID = ?";
	private static final String DELETE_ONE = "delete from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID = ? and FINISHINGMETHOD_ID = ?";

	public PDPlantDepartmentFinMethod() {
		TABLENAME = "PLANTDEPARTMENTFINMETHOD";
	}

	@Override
	public ArrayList<PlantDepartmentFinMethod> loadAll(Transaction trans, long plantDepartmentID) throws ServerArchipelException {
		ArrayList<PlantDepartmentFinMethod> list = new ArrayList<PlantDepartmentFinMethod>();
		// Each result carries just the department ID and the finishing method ID. No other fields
		// are read.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(LOAD_ALL)) {
			stmt.setLong(1, plantDepartmentID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					PlantDepartmentFinMethod pdfm = new PlantDepartmentFinMethod();
					pdfm.setPlantDepartment(new PlantDepartment(rs.getLong(1)));
					pdfm.setFinishingMethodID(rs.getLong(2));
					list.add(pdfm);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public void storeAll(Transaction trans, long plantDepartmentID, ArrayList allFinMethods) throws ServerArchipelException {
		try {
			// Existing links are deleted first, so storeAll is a full replacement. A null or empty
			// list leaves the department with no finishing methods.
			try (PreparedStatement stmt = trans.getConnection().prepareStatement(DELETE_ALL)) {
				stmt.setLong(1, plantDepartmentID);
				stmt.executeUpdate();
			}
			if (allFinMethods == null) {
				return;
			}
			try (PreparedStatement stmt = trans.getConnection().prepareStatement(INSERT)) {
				// One timestamp is taken before the loop, so all inserted rows share it.
				Timestamp now = new Timestamp(System.currentTimeMillis());
				for (Object o : allFinMethods) {
					stmt.setLong(1, plantDepartmentID);
					// Every element must be a PlantDepartmentFinMethod or the cast throws. The
					// element's own department is ignored, and plantDepartmentID is written
					// instead.
					stmt.setLong(2, ((PlantDepartmentFinMethod) o).getFinishingMethodID());
					stmt.setLong(3, trans.getSysUserID());
					stmt.setTimestamp(4, now);
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public void remove(Transaction trans, long plantDepartmentID, long finMethodID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DELETE_ONE)) {
			stmt.setLong(1, plantDepartmentID);
			stmt.setLong(2, finMethodID);
			// No deleted row means the link did not exist, which is reported with the vendor code
			// NO_DATA_FOUND.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public ArrayList<PlantDepartmentFinMethod> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
