/*
 * Finds the ID of a ragged residential item by its primary ID code with a single aggregate query,
 * returning -1 when no row has that code.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Finds residential items taken out of circulation (RAGGEDRESIDENTIALITEM).
 */
@Repository
public class PDRaggedResidentialItem extends PersistenceDelegate<RaggedResidentialItem> implements IPDRaggedResidentialItem {

	/**
	 * max picks the highest ID among the rows with this code. Being an aggregate, the query always
	 * returns one row, which holds NULL when nothing matches.
	 */
	private static final String ID_BY_CODE = "select max(RAGGEDRESIDENTIALITEM_ID) from RAGGEDRESIDENTIALITEM where PRIMARYID = ?";

	@Override
	public long getRaggedResidentialItemID(Transaction trans, String idCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(ID_BY_CODE);
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				// wasNull tells an actual ID apart from the NULL of an empty match, which falls
				// through to -1.
				if (!rs.wasNull()) {
					return id;
				}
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
		return -1;
	}

	@Override
	public ArrayList<RaggedResidentialItem> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
