/*
 * Finds a country's default postal code definition, meaning a row flagged defaultmask 'Y', and
 * maps it into a new PostalCodeDefinition. loadPostalCodeDef is the only lookup. getCollection
 * throws UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPostalCodeDefinition extends PersistenceDelegate<PostalCodeDefinition> implements IPDPostalCodeDefinition {

	/**
	 * The rows are ordered by ID, so when several rows of a country carry 'Y', the one with the
	 * lowest ID is returned.
	 */
	private final String LOAD_DEFAULT_MASK;

	public PDPostalCodeDefinition() {
		super();
		LOAD_DEFAULT_MASK = "select POSTALCODEDEFINITION_id, definition_id, country_id, defaultmask, pclength, pcmask, code, description, "
				+ "systemuser_id, timestamp from POSTALCODEDEFINITION where country_id = ? and defaultmask = 'Y' order by POSTALCODEDEFINITION_id";
	}

	@Override
	public PostalCodeDefinition loadPostalCodeDef(Transaction trans, long countryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LOAD_DEFAULT_MASK);
			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A country without a default mask yields null, not an exception.
				return null;
			}
			PostalCodeDefinition def = new PostalCodeDefinition(rs.getLong(1));
			def.setDefinitionID(rs.getLong(2));
			def.setCountryID(rs.getLong(3));
			// Only 'Y' reads as true.
			def.setDefaultMask("Y".equals(rs.getString(4)));
			// The length is read as a byte, and NULL yields 0.
			def.setPcLength(rs.getByte(5));
			def.setPcMask(rs.getString(6));
			def.setCode(rs.getString(7));
			def.setDescription(rs.getString(8));
			def.setSystemUserID(rs.getLong(9));
			def.setTimestamp(rs.getTimestamp(10));
			// The finally block still closes the result set and statement before this value
			// reaches the caller.
			return def;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		// This is reached only when an exception was handled and handle returned.
		return null;
	}

	@Override
	public ArrayList<PostalCodeDefinition> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
