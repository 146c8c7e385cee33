/*
 * Maps currencies to the CURRENCY table: code, description, decimals, exchange rate and invoice
 * amount decimals, plus the audit columns. bindFields serves both insert and update. fill reads
 * every column after the key for loadInfo and getCollection. Each write stamps the system user and
 * the current time. getCollection builds its where clause from SelectionCriteria and orders by
 * code.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.Currency;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCurrency extends PersistenceDelegate<Currency> implements IPDCurrency {

	/**
	 * This order fixes the positions in bindFields and fill and the eight placeholders of CREATE.
	 */
	private static final String COLUMNS = "CURRENCY_ID, CODE, DESCRIPTION, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS, SYSTEMUSER_ID, TIMESTAMP";

	public PDCurrency() {
		super();
		TABLENAME = "CURRENCY";
		TABLENAME_ID = "CURRENCY_ID";
		CREATE = "insert into CURRENCY (" + COLUMNS + ") values (" + getParams(8) + ")";
		LOAD = "select " + COLUMNS + " from CURRENCY where CURRENCY_ID = ? ";
		STORE = "update CURRENCY set CODE = ?, DESCRIPTION = ?, DECIMALS = ?, EXCHANGERATE = ?, INVOICEAMOUNTDECIMALS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CURRENCY_ID = ? ";
		REMOVE = "delete from CURRENCY where CURRENCY_ID = ? ";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Currency obj, long sysUserID) throws Exception {
		// obj receives the new key only after the insert ran without an exception.
		long id = getTableNextID(conn, "CURRENCY");
		stmt.setLong(1, id);
		bindFields(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Currency obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * From 2 for the insert it returns 9; from 1 for the update it returns 8, the key's position
	 * in STORE.
	 */
	private int bindFields(PreparedStatement stmt, int idx, Currency obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getDecimals());
		stmt.setDouble(idx++, obj.getExchangeRate());
		stmt.setInt(idx++, obj.getInvoiceAmountDecimals());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Starts at column 2 and never reads the key. loadInfo therefore relies on obj already holding
	 * it, and getCollection passes column 1 to the constructor.
	 */
	private void fill(ResultSet rs, Currency obj) throws SQLException {
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setDecimals(rs.getInt(4));
		obj.setExchangeRate(rs.getDouble(5));
		obj.setInvoiceAmountDecimals(rs.getInt(6));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Currency obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, obj);
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<Currency> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Currency> al = new ArrayList<Currency>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + COLUMNS + " from CURRENCY ";
			String sqlWhere = getSQLWhere(sc);
			// The where clause is added and bound only when getSQLWhere returns non-null;
			// otherwise every currency is returned, ordered by code.
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Currency currency = new Currency(rs.getLong(1));
				fill(rs, currency);
				al.add(currency);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return al;
	}
}
