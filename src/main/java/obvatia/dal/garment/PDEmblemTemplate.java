/*
 * Loads emblem templates and their lines. loadInfo fills a template's header from the LOAD row,
 * and loadDetails attaches its lines read with PDEmblemTemplateLine.read.
 * getAllEmblemTemplatesForRA gathers the distinct templates of several customers and then loads
 * each through the inherited load.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import java.util.List;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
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
 * Reads the emblem templates (EMBLEMTEMPLATE) with their lines (EMBLEMTEMPLATELINE).
 */
@Repository
public class PDEmblemTemplate extends PersistenceDelegate<EmblemTemplate> implements IPDEmblemTemplate {
	private static final String EMBLEMTEMPLATES_OF_CUSTOMER = "select EMBLEMTEMPLATE_ID from EMBLEMTEMPLATE where CUSTOMER_ID = ? order by CODE";


	/**
	 * Selects PDEmblemTemplateLine.FIELDS so that its read can map columns by position; lines come
	 * back in ID order.
	 */
	private static final String LINES = "select " + PDEmblemTemplateLine.FIELDS + " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ?"
			+ " order by EMBLEMTEMPLATELINE_ID";

	public PDEmblemTemplate() {
		TABLE_FIELDS = "EMBLEMTEMPLATE_ID,CODE,DESCRIPTION,PRINTNAMELABEL,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, EmblemTemplate obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as an SQLException carrying NO_DATA_FOUND instead of
				// leaving the template half filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setCode(rs.getString(2));
			obj.setDescription(rs.getString(3));
			// Only the exact text Y counts as true; null or any other value gives false.
			obj.setPrintNameLabel("Y".equals(rs.getString(4)));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void loadDetails(Transaction trans, EmblemTemplate obj) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LINES);
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemTemplateLine line = new EmblemTemplateLine();
				PDEmblemTemplateLine.read(rs, line);
				lines.add(line);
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Runs after cleanup on every path that does not throw, so if the handler returns after a
		// failure, the template gets the lines read up to that point.
		obj.setAllEmblems(lines);
	}

	@Override
	public ArrayList<EmblemTemplate> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Not supported; any call fails.
		throw new UnsupportedOperationException();
	}

	public ArrayList<EmblemTemplate> getAllEmblemTemplatesForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		ArrayList<EmblemTemplate> list = new ArrayList<EmblemTemplate>();
		// A null list gives an empty result, and an empty list does too, because no query runs.
		if (customers == null) {
			return list;
		}
		// Keeps a template found for more than one customer only once, at the place of its first
		// customer. Example: if customers A then B both own template 7, it appears once, among A's
		// templates in code order.
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		// One statement serves every customer, and the customer ID is rebound before each run.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(EMBLEMTEMPLATES_OF_CUSTOMER)) {
			for (Customer customer : customers) {
				stmt.setLong(1, customer.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						if (ids.add(rs.getLong(1))) {
							EmblemTemplate o = new EmblemTemplate(rs.getLong(1));
							list.add(o);
						}
					}
				}
			}
			// Full loads run only after all ID queries, so none of their result sets is open while
			// loading.
			for (EmblemTemplate o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
