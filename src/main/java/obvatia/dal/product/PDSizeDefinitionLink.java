/*
 * Loads a light view of a size definition from SIZEDEFINITION by id: code, auditing user,
 * timestamp and descriptions from SIZEDEFINITION_DESC. It does not read the unfinished size
 * reference or the length that PDSizeDefinition reads. The constructor sets only TABLE_FIELDS and
 * LOAD among the statement strings, and collection queries are unsupported.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDSizeDefinitionLink extends PersistenceDelegate<SizeDefinitionLink> implements IPDSizeDefinitionLink {

	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("SIZEDEFINITION_DESC");

	public PDSizeDefinitionLink() {
		TABLE_FIELDS = "SIZEDEFINITION_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SizeDefinitionLink obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An id with no row raises an SQLException carrying the vendor code NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the id, is skipped, so obj keeps the id used for the query.
			obj.setCode(rs.getString(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Not supported; callers get an UnsupportedOperationException.
	 */
	@Override
	public ArrayList<SizeDefinitionLink> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
