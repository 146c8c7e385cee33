/*
 * Loads and removes delivery terms by ID. Besides the ID already set on the object, only the
 * system user and time stamp are read. Collection queries throw UnsupportedOperationException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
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

/**
 * DELIVERYTERM: the delivery terms a customer is delivered under.
 */
@Repository
public class PDDeliveryTerm extends PersistenceDelegate<DeliveryTerm> implements IPDDeliveryTerm {

	public PDDeliveryTerm() {
		super();
		// Column 1 is the ID, which loadInfo skips; the user comes from column 2 and the time
		// stamp from column 3.
		LOAD = "select DELIVERYTERM_ID, SYSTEMUSER_ID, TIMESTAMP from DELIVERYTERM where DELIVERYTERM_ID = ?";
		REMOVE = "delete from DELIVERYTERM where DELIVERYTERM_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DeliveryTerm term) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, term.getID());
			rs = stmt.executeQuery();
			// When no row has the ID, the SQLException carries NO_DATA_FOUND, and the finally
			// block still closes the result set.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			term.setSystemUserID(rs.getLong(2));
			term.setTimestamp(rs.getTimestamp(3));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<DeliveryTerm> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
