/*
 * Writes and lists rows of BUPREWASHDAYSDEFINITION, each holding a business unit, a start date and
 * seven prewash day values. create and store share one bind step. This works because CREATE and
 * STORE both place the nine data columns first and the definition ID tenth. getCollection reads
 * the same order back. If the handler returns after a read error, the rows read so far are
 * returned.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDBUPreWashDaysDefinition extends PersistenceDelegate<BUPreWashDaysDefinition> implements IPDBUPreWashDaysDefinition {

	/**
	 * Nine data columns in the order bind and the reader use, positions 1 to 9; every statement
	 * appends the ID as column 10.
	 */
	private static final String FIELDS = "BUSINESSUNIT_ID, STARTDATE, PREWASH_DAY1, PREWASH_DAY2, PREWASH_DAY3, PREWASH_DAY4, "
			+ "PREWASH_DAY5, PREWASH_DAY6, PREWASH_DAY7";

	public PDBUPreWashDaysDefinition() {
		TABLENAME = "BUPREWASHDAYSDEFINITION";
		TABLENAME_ID = "BUPREWASHDAYSDEFINITION_ID";
		CREATE = "insert into BUPREWASHDAYSDEFINITION (" + FIELDS + ", BUPREWASHDAYSDEFINITION_ID) values (" + getParams(10) + ")";
		STORE = "update BUPREWASHDAYSDEFINITION set BUSINESSUNIT_ID = ?, STARTDATE = ?, PREWASH_DAY1 = ?, PREWASH_DAY2 = ?, "
				+ "PREWASH_DAY3 = ?, PREWASH_DAY4 = ?, PREWASH_DAY5 = ?, PREWASH_DAY6 = ?, PREWASH_DAY7 = ? where BUPREWASHDAYSDEFINITION_ID = ?";
		REMOVE = "delete from BUPREWASHDAYSDEFINITION where BUPREWASHDAYSDEFINITION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, BUPreWashDaysDefinition obj, long sysUserID) throws Exception {
		// The ID must be on the object before bind runs, since bind writes obj.getID() into the
		// tenth placeholder.
		long id = getTableNextID(conn, "BUPREWASHDAYSDEFINITION");
		obj.setID(id);
		bind(stmt, obj);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, BUPreWashDaysDefinition obj, long sysUserID) throws Exception {
		bind(stmt, obj);
		// An update count of zero means no row has that ID and is reported as the NO_DATA_FOUND
		// SQLException.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * The object needs a business unit and a start date, as both are dereferenced; the start date
	 * is passed on as a java.sql.Date built from its epoch milliseconds.
	 */
	private void bind(PreparedStatement stmt, BUPreWashDaysDefinition obj) throws SQLException {
		stmt.setLong(1, obj.getBusinessUnit().getID());
		stmt.setDate(2, new java.sql.Date(obj.getStartDate().getTime()));
		stmt.setInt(3, obj.getPrewashDay1());
		stmt.setInt(4, obj.getPrewashDay2());
		stmt.setInt(5, obj.getPrewashDay3());
		stmt.setInt(6, obj.getPrewashDay4());
		stmt.setInt(7, obj.getPrewashDay5());
		stmt.setInt(8, obj.getPrewashDay6());
		stmt.setInt(9, obj.getPrewashDay7());
		stmt.setLong(10, obj.getID());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// property must be non-null, as equals is called on it; businessUnit and startDate are the
		// only properties mapped, and others give null.
		if (property.equals("businessUnit")) {
			return "BUSINESSUNIT_ID";
		} else if (property.equals("startDate")) {
			return "STARTDATE";
		}
		return null;
	}

	@Override
	public ArrayList<BUPreWashDaysDefinition> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<BUPreWashDaysDefinition> list = new ArrayList<BUPreWashDaysDefinition>();
		String sqlWhere = getSQLWhere(sc);
		// Sorting by business unit and then start date lists each unit's definitions in date
		// order.
		String sql = "select " + FIELDS + ", BUPREWASHDAYSDEFINITION_ID from BUPREWASHDAYSDEFINITION"
				+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BUSINESSUNIT_ID, STARTDATE";
		// try-with-resources closes the result set and the statement even when reading fails.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Column 10 is the ID, matching the column order of the select.
					BUPreWashDaysDefinition def = new BUPreWashDaysDefinition(rs.getLong(10));
					def.setBusinessUnit(new BusinessUnit(rs.getLong(1)));
					def.setStartDate(rs.getDate(2));
					def.setPrewashDay1(rs.getInt(3));
					def.setPrewashDay2(rs.getInt(4));
					def.setPrewashDay3(rs.getInt(5));
					def.setPrewashDay4(rs.getInt(6));
					def.setPrewashDay5(rs.getInt(7));
					def.setPrewashDay6(rs.getInt(8));
					def.setPrewashDay7(rs.getInt(9));
					list.add(def);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
