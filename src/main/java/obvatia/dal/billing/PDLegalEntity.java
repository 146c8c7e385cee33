/*
 * Loads a legal entity from LEGALENTITY by its id; the constructor sets only the load query.
 * Besides the id, the row carries just the system user and the timestamp, and loadInfo copies both
 * onto the object in place.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LegalEntity;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDLegalEntity extends PersistenceDelegate<LegalEntity> implements IPDLegalEntity {

	public PDLegalEntity() {
		TABLE_FIELDS = "LEGALENTITY_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from LEGALENTITY where LEGALENTITY_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, LegalEntity obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException carrying NO_DATA_FOUND instead of leaving the
			// object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setSystemUserID(rs.getLong(2));
			obj.setTimestamp(rs.getTimestamp(3));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Listing legal entities is not supported, and this method always throws.
	 */
	@Override
	public ArrayList<LegalEntity> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
