/*
 * Reads and writes AR transaction types together with their descriptions, which descHelper keeps
 * apart from the main row. Create and store bind the same seven columns through bindValues and
 * then write the descriptions. loadInfo reads the row and then the descriptions. Lookups by type
 * number or by usage run through first(), which returns the lowest-ID match.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDARTransactionType extends PersistenceDelegate<ARTransactionType> implements IPDARTransactionType {

	/**
	 * Descriptions are handled through a helper keyed to ARTRANSACTIONTYPE_DESC, outside the main
	 * insert, update and select.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("ARTRANSACTIONTYPE_DESC");

	/**
	 * Lookup queries set in the constructor; each one selects TABLE_FIELDS so that first() can
	 * read rows in the same layout.
	 */
	private final String BY_TYPE;
	private final String BY_USAGE;
	private final String BY_USAGE_AND_DEBITCREDIT;

	public PDARTransactionType() {
		TABLE_FIELDS = "ARTRANSACTIONTYPE_ID,CODE,DEBITCREDIT,TYPENUMBER,PREDEFINED,FACTORYDESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into ARTRANSACTIONTYPE (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ARTRANSACTIONTYPE where ARTRANSACTIONTYPE_ID = ?";
		STORE = "update ARTRANSACTIONTYPE set CODE = ?, DEBITCREDIT = ?, TYPENUMBER = ?, PREDEFINED = ?, FACTORYDESCRIPTION = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSACTIONTYPE_ID = ?";
		REMOVE = "delete from ARTRANSACTIONTYPE where ARTRANSACTIONTYPE_ID = ?";
		// The order by ARTRANSACTIONTYPE_ID makes first() pick the lowest ID when several types
		// match.
		BY_TYPE = "select " + TABLE_FIELDS + " from ARTRANSACTIONTYPE where DEBITCREDIT = ? and TYPENUMBER = ?"
				+ " order by ARTRANSACTIONTYPE_ID";
		// USAGE is used only for filtering; it is not in TABLE_FIELDS, so it is never read into
		// the object.
		BY_USAGE = "select " + TABLE_FIELDS + " from ARTRANSACTIONTYPE where USAGE = ? order by ARTRANSACTIONTYPE_ID";
		BY_USAGE_AND_DEBITCREDIT = "select " + TABLE_FIELDS + " from ARTRANSACTIONTYPE where USAGE = ? and DEBITCREDIT = ?"
				+ " order by ARTRANSACTIONTYPE_ID";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ARTransactionType obj, long sysUserID) throws Exception {
		// The descriptions are stored only after the insert has run, under the new ID.
		long id = getTableNextID(conn, "ARTRANSACTIONTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ARTransactionType obj, long sysUserID) throws Exception {
		// bindValues binds seven values from 1 and returns 8, so the row ID goes to parameter 8.
		// In create it starts at 2 and the returned 9 is not used.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that matches no row is raised as NO_DATA_FOUND, and the descriptions are then
		// not written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	private static int bindValues(PreparedStatement stmt, int idx, ARTransactionType obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDebitCredit());
		stmt.setInt(idx++, obj.getTypeNumber());
		// The boolean is stored as the text "Y" or "N".
		stmt.setString(idx++, obj.isPredefined() ? "Y" : "N");
		stmt.setString(idx++, obj.getFactoryDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ARTransactionType obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, obj, 2);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Descriptions are loaded only after the row has been read and its result set closed.
		obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
	}

	/** Reads the TABLE_FIELDS columns after ARTRANSACTIONTYPE_ID, starting at idx. */
	@Override
	public int readDataIntoObject(ResultSet rs, ARTransactionType po, int idx) throws SQLException {
		po.setCode(rs.getString(idx++));
		po.setDebitCredit(rs.getString(idx++));
		po.setTypeNumber(rs.getInt(idx++));
		// Any value other than "Y", null included, gives false.
		po.setPredefined("Y".equals(rs.getString(idx++)));
		po.setFactoryDescription(rs.getString(idx++));
		po.setSystemUserID(rs.getLong(idx++));
		po.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Binds values to the sql's parameters in order with setObject, then returns the first row as
	 * a type. When there are no rows, it raises NO_DATA_FOUND through the exception handler.
	 */
	private ARTransactionType first(Transaction trans, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			ARTransactionType type = new ARTransactionType(rs.getLong(1));
			readDataIntoObject(rs, type, 2);
			return type;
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
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		// Reached only when ExceptionHandlerServer.handle returns without throwing.
		return null;
	}

	/** The type with this debit/credit side and type number; refused with no data found when there is none. */
	@Override
	public ARTransactionType getARTransactionType(Transaction trans, String debitCredit, int typeNo) throws ServerArchipelException {
		// typeNo is boxed because first() takes Object values.
		return first(trans, BY_TYPE, debitCredit, Integer.valueOf(typeNo));
	}

	@Override
	public long getARTransactionTypeID(Transaction trans, String debitCredit, int typeNo) throws ServerArchipelException {
		// Uses getARTransactionType, so a missing type follows the same failure path.
		return getARTransactionType(trans, debitCredit, typeNo).getID();
	}

	/**
	 * The type used for this purpose (USAGE), on the given side when debitCredit is set. The types
	 * are the same for every business unit.
	 */
	@Override
	public ARTransactionType getARTransactionTypeForUsage(Transaction trans, int usage, String debitCredit, long businessUnitID)
			throws ServerArchipelException {
		// A null debitCredit matches the usage on either side. Otherwise the side must match too,
		// for example usage 3 with "D".
		if (debitCredit == null) {
			return first(trans, BY_USAGE, Integer.valueOf(usage));
		}
		return first(trans, BY_USAGE_AND_DEBITCREDIT, Integer.valueOf(usage), debitCredit);
	}

	@Override
	public ArrayList<ARTransactionType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not offered here and always throws.
		throw new UnsupportedOperationException();
	}
}
