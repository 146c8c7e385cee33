/*
 * Loads days of the week. getCollection selects day ids, optionally filtered by the selection
 * criteria and ordered by day number, then loads each day through loadInfo. loadInfo reads the DAY
 * row and attaches one description per DAY_DESC row of that day, each tied to a language.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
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
 * The days of the week (DAY), with their per-language codes in DAY_DESC.
 */
@Repository
public class PDDay extends PersistenceDelegate<Day> implements IPDDay {

	/**
	 * NVL returns the code when a language row has no description, so such a row still yields a
	 * text.
	 */
	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, NVL(DESCRIPTION, CODE) from DAY_DESC where DAY_ID = ?";

	public PDDay() {
		TABLE_FIELDS = "DAY_ID,DAYNUMBER,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from DAY where DAY_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Day obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the id the object already has, so reading starts at the day number.
			obj.setDayNumber(rs.getInt(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// The description query gets its own statement, closed here, while stmt belongs to the
		// caller; rs is reused only after the day row's result set was closed above.
		PreparedStatement dstmt = null;
		try {
			dstmt = conn.prepareStatement(LOAD_DESCRIPTIONS);
			dstmt.setLong(1, obj.getID());
			rs = dstmt.executeQuery();
			while (rs.next()) {
				// Each language is built from its id alone, and the description object gets a
				// blank character as its first argument.
				obj.addCode(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (dstmt != null) {
				dstmt.close();
			}
		}
	}

	@Override
	public ArrayList<Day> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select DAY_ID from DAY";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			// doBindVariables runs only when getSQLWhere produced a clause, keeping placeholders
			// and bound values in step.
			stmt = trans.getConnection().prepareStatement(sql + " order by DAYNUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(new Day(rs.getLong(1)));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		// Full loading happens after the id query's statement is closed, one loadInfo per day, so
		// seven days mean seven further loads besides the id query.
		for (Day day : days) {
			loadInfo(trans, day);
		}
		return days;
	}
}
