/*
 * Maps RESIDUALVALUESCHEME rows onto ResidualValueScheme objects by id; the constructor sets only
 * TABLE_FIELDS and LOAD, no insert, update or delete statement, and loadInfo hands the fetched row
 * to readDataIntoObject to fill the object.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDResidualValueScheme extends PersistenceDelegate<ResidualValueScheme> implements IPDResidualValueScheme {

	public PDResidualValueScheme() {
		TABLE_FIELDS = "RESIDUALVALUESCHEME_ID,CALCULATIONBASIS,INTERNALVALUEMAXWEEKS,INTERNALVALUEMAXWASHES,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ResidualValueScheme obj) throws Exception {
		ResultSet rs = null;
		try {
			// The id is bound to the one placeholder in LOAD; a missing row is raised as an
			// SQLException whose vendor code is NO_DATA_FOUND, with empty reason and state.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, obj, 1);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ResidualValueScheme scheme, int idx) throws SQLException {
		scheme.setID(rs.getLong(idx++));
		scheme.setCalculationBasis(rs.getInt(idx++));
		scheme.setInternalValueMaxWeeks(rs.getDouble(idx++));
		scheme.setInternalValueMaxWashes(rs.getDouble(idx++));
		scheme.setSystemUserID(rs.getLong(idx++));
		scheme.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ResidualValueScheme> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
