/*
 * Lists container types with their descriptions in two steps. First it reads the CONTAINERTYPE
 * rows that match the selection criteria, ordered by ID. Then it runs one prepared statement,
 * reused for each type, to read that type's rows from CONTAINERTYPE_DESC. Errors are passed to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ContainerType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The types of containers (CONTAINERTYPE, descriptions in CONTAINERTYPE_DESC).
 */
@Repository
public class PDContainerType extends PersistenceDelegate<ContainerType> implements IPDContainerType {

	private final String LOAD_DESCRIPTIONS;

	public PDContainerType() {
		TABLENAME = "CONTAINERTYPE";
		TABLENAME_ID = "CONTAINERTYPE_ID";
		TABLE_FIELDS = "CONTAINERTYPE_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from CONTAINERTYPE_DESC where CONTAINERTYPE_ID = ?";
	}

	@Override
	public ArrayList<ContainerType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContainerType> result = new ArrayList<ContainerType>();
		// A null criteria object means no where clause, so every type is returned.
		String where = sc == null ? null : getSQLWhere(sc);
		try {
			Connection conn = trans.getConnection();
			try (PreparedStatement stmt = conn.prepareStatement("select " + TABLE_FIELDS + " from CONTAINERTYPE"
					+ (where != null ? " where " + where : "") + " order by CONTAINERTYPE_ID")) {
				// Without a where clause the query has no parameters, so nothing is bound.
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ContainerType ct = new ContainerType(rs.getLong(1));
						ct.setSystemUserID(rs.getLong(2));
						ct.setTimestamp(rs.getTimestamp(3));
						result.add(ct);
					}
				}
			}
			// The first statement and its result set are closed before this one opens. One
			// descriptions query runs per type, and a type with no description rows is left
			// without descriptions.
			try (PreparedStatement stmt = conn.prepareStatement(LOAD_DESCRIPTIONS)) {
				for (ContainerType ct : result) {
					stmt.setLong(1, ct.getID());
					try (ResultSet rs = stmt.executeQuery()) {
						while (rs.next()) {
							ct.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
