/*
 * Lists the PDF export settings stored per plant in PLANTPDFEXPORT, ordered by code.
 * SelectionCriteria can filter the list by plant or code. Each result carries the ID, plant, code
 * and path.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantPDFExport;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantPDFExport extends PersistenceDelegate<PlantPDFExport> implements IPDPlantPDFExport {

	public PDPlantPDFExport() {
		TABLENAME = "PLANTPDFEXPORT";
		TABLENAME_ID = "PLANTPDFEXPORT_ID";
	}

	/**
	 * Column names are unqualified because getCollection queries this table alone. Unknown
	 * properties map to null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("plant")) {
			return "PLANT_ID";
		} else if (property.equals("code")) {
			return "CODE";
		}
		return null;
	}

	@Override
	public ArrayList<PlantPDFExport> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantPDFExport> list = new ArrayList<PlantPDFExport>();
		String sqlWhere = getSQLWhere(sc);
		// The where clause is added, and variables bound, only when getSQLWhere returns non-null.
		// Empty criteria therefore list every export.
		String sql = "select PLANTPDFEXPORT_ID, PLANT_ID, CODE, PATH from PLANTPDFEXPORT" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by CODE";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					PlantPDFExport export = new PlantPDFExport(rs.getLong(1));
					export.setPlant(new Plant(rs.getLong(2)));
					export.setCode(rs.getString(3));
					export.setPath(rs.getString(4));
					list.add(export);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
