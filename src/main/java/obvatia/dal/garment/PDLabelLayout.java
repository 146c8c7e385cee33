/*
 * Loads label layouts by ID and finds the default layout for a print engine and plant.
 * getDefaultConfiguredLabelLayout takes the first ID from DEFAULT_LAYOUT and then loads that
 * layout.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Reads the label layouts (LABELLAYOUT) of the label print engines. A layout marked as default serves its engine in
 * its plant, or in every plant when it names none.
 */
@Repository
public class PDLabelLayout extends PersistenceDelegate<LabelLayout> implements IPDLabelLayout {

	/**
	 * Plant-specific defaults sort before plant-less ones, then by lowest ID. Example: with engine
	 * defaults 12 without a plant and 15 for plant 3, plant 3 gets 15 and plant 4 gets 12.
	 */
	private static final String DEFAULT_LAYOUT = "select LABELLAYOUT_ID from LABELLAYOUT where LABELPRINTENGINE_ID = ? and DEFAULTLAYOUT = 'Y'"
			+ " and (PLANT_ID = ? or PLANT_ID is null) order by PLANT_ID nulls last, LABELLAYOUT_ID";

	public PDLabelLayout() {
		TABLE_FIELDS = "LABELLAYOUT_ID,CODE,DESCRIPTION,LABELTYPE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from LABELLAYOUT where LABELLAYOUT_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, LabelLayout obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException with NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setCode(rs.getString(2));
			obj.setDescription(rs.getString(3));
			obj.setLabelType(rs.getInt(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<LabelLayout> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public LabelLayout getDefaultConfiguredLabelLayout(Transaction trans, long plantID, long labelPrintEngineID)
			throws ServerArchipelException {
		// Arguments go in query order, engine then plant, which is the reverse of this method's
		// parameters.
		long id = GarmentSQL.number(trans, 0, DEFAULT_LAYOUT, labelPrintEngineID, plantID);
		// No usable ID means no default layout, so the caller gets null.
		if (id <= 0) {
			return null;
		}
		LabelLayout layout = new LabelLayout(id);
		loadInfo(trans, layout);
		return layout;
	}
}
