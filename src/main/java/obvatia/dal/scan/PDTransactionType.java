/*
 * Creates, loads, updates, removes and lists TRANSACTIONTYPE rows. Descriptions are only read:
 * loadInfo reads them after the main row, and getCollection after all rows; create and store write
 * no descriptions. getInnitialCollection builds a table from numeric code to ID.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.scan.TransactionType;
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
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

/**
 * Persists the scan transaction types (TRANSACTIONTYPE, descriptions in TRANSACTIONTYPE_DESC).
 * The code of a transaction type is a number, e.g. "89" for moving a garment back.
 */
@Repository
public class PDTransactionType extends PersistenceDelegate<TransactionType> implements IPDTransactionType {

	/**
	 * Every description of one transaction type, with its language ID.
	 */
	private static final String LOAD_DESCRIPTIONS = "select LANGUAGE_ID, DESCRIPTION from TRANSACTIONTYPE_DESC where TRANSACTIONTYPE_ID = ?";

	public PDTransactionType() {
		TABLE_FIELDS = "TRANSACTIONTYPE_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into TRANSACTIONTYPE (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS + " from TRANSACTIONTYPE where TRANSACTIONTYPE_ID = ?";
		STORE = "update TRANSACTIONTYPE set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRANSACTIONTYPE_ID = ?";
		REMOVE = "delete from TRANSACTIONTYPE where TRANSACTIONTYPE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, TransactionType obj, long sysUserID) throws Exception {
		// A new ID is always taken and written back to the object before the insert.
		long id = getTableNextID(conn, "TRANSACTIONTYPE");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, TransactionType obj, long sysUserID) throws Exception {
		// Parameters follow the STORE order, with the ID last at index 4.
		stmt.setString(1, obj.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, TransactionType obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readTransactionType(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Runs only after the main row was found, since a missing row throws first; the
		// descriptions use a statement of their own.
		loadDescriptions(conn, obj);
	}

	private static void readTransactionType(ResultSet rs, TransactionType obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setSystemUserID(rs.getLong(3));
		obj.setTimestamp(rs.getTimestamp(4));
	}

	/**
	 * Adds one description per TRANSACTIONTYPE_DESC row, built with the character ' ' and a
	 * Language holding only its ID; no rows add nothing.
	 */
	private static void loadDescriptions(Connection conn, TransactionType obj) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(LOAD_DESCRIPTIONS);
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				obj.addDescription(new DescriptionObject(' ', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Transaction types whose code is not a number are left out: the cache is looked up by the
	 * numeric code.
	 */
	@Override
	public Hashtable getInnitialCollection(Transaction trans) throws ServerArchipelException {
		// Keys are the numeric codes as Long and values the IDs as Long, e.g. code " 89 " becomes
		// key 89. Rows come in no set order, so when two codes parse to the same number, such as
		// "089" and "89", whichever row comes later overwrites the other.
		Hashtable result = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select TRANSACTIONTYPE_ID, CODE from TRANSACTIONTYPE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				String code = rs.getString(2);
				try {
					// A null code throws NullPointerException at trim and a non-numeric one
					// NumberFormatException; both are logged and the row is skipped.
					result.put(Long.valueOf(code.trim()), Long.valueOf(rs.getLong(1)));
				} catch (NumberFormatException | NullPointerException e) {
					logger.warn("Transaction type " + rs.getLong(1) + " has no numeric code: " + code);
				}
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("code".equals(property)) {
			return "CODE";
		}
		return null;
	}

	@Override
	public ArrayList<TransactionType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<TransactionType> result = new ArrayList<TransactionType>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from TRANSACTIONTYPE";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement(sql + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TransactionType t = new TransactionType();
				readTransactionType(rs, t);
				result.add(t);
			}
			// Descriptions are loaded in a second pass once all rows are read, with one query per
			// transaction type.
			for (TransactionType t : result) {
				loadDescriptions(conn, t);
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
